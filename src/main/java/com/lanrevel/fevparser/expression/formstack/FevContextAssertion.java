package com.lanrevel.fevparser.expression.formstack;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Checks a candidate test form against a form already on the execution stack by comparing the form
 * codes reached from each. A mismatch means the test form violates this assertion.
 */
public class FevContextAssertion extends FevObject {


  /**
   * the master form field path to a formref that
   * establishes the context of the stack that this particular
   * context assertion applies to.
   */
  private FevMasterFormFieldPath fieldPathToContextReference;
  /**
   * The master form field path to the form ref
   * that follows the reference formref that establishes the context
   * of this assertion
   */
  private FevMasterFormFieldPath fieldPathToReferenceOnTestForm;

  /**
   * index to the context form in the
   * execution stack
   */
  private int indexToContextForm;

  /**
   * Constructs a context assertion
   *
   * @param indexToContextForm                - index to the context form in the execution context's
   *                                          form stack
   * @param fieldPathToContextReference       - the master form field path to a formref that
   *                                          establishes the context of the stack that this particular
   *                                          context assertion applies to.
   * @param fieldPathToReferenceOnTestForm    - The master form field path to the form ref
   *                                          that follows the reference formref that establishes the context
   *                                          of this assertion
   */
  public FevContextAssertion(int indexToContextForm,
                             FevMasterFormFieldPath fieldPathToContextReference,
                             FevMasterFormFieldPath fieldPathToReferenceOnTestForm) {
    // The index is later passed to popToIndex on the execution context's form stack, so it has to
    // fit the stacks this assertion is checked against.
    this.indexToContextForm = indexToContextForm;
    this.fieldPathToContextReference = fieldPathToContextReference;
    this.fieldPathToReferenceOnTestForm = fieldPathToReferenceOnTestForm;
  }

  /**
   * Returns true only when both form codes are obtained and they differ. A reference exception on
   * either path, or a null code from the test form path, lets the test form pass. Every return
   * path leaves the execution context's stack in the order it had on entry.
   */
  public boolean contextFormViolatesContext(FevExecutionContext executionContext, FevFormContainer testFormContainer) {

    Log.logIfContextDebugOn("CA: %s. TestForm: %s. ",  this,testFormContainer.getMasterForm().getFormType());

    FevString referencedFormCode, testFormReferencedFormCode;

    Log.logIfContextDebugOn("++++Pushing form context %s for master form field path evaluating target field", testFormContainer.getMasterForm().getFormType());

    // The test form path is resolved with the test container on top of the stack. The finally pops
    // it even when the catch returns, so every push here is matched by exactly one pop.
    executionContext.pushFormContext(testFormContainer);

    try {
      testFormReferencedFormCode = fieldPathToReferenceOnTestForm.getTargetFormCode(executionContext);
    } catch (FevReferenceException e) {
      Log.logIfContextDebugOn("Form PASSES context assertions as there was a reference exception getting form code of test form in test context assertion: %s", e);
      return false;
    } finally {
      Log.logIfContextDebugOn("----Popping sub form context %s for master form field path evaluating target field", testFormContainer.getMasterForm().getFormType());
      executionContext.popFormContext();
    }

    // if the reference is null, the form passes the context
    if (testFormReferencedFormCode == null) return false;


    // pop the execution context until the index to the context form
    ArrayList<FevFormContainer> containersPoppedFromStack = executionContext.popToIndex(indexToContextForm);

    // The context path is resolved with the stack cut back to indexToContextForm. The containers
    // removed by popToIndex are held in the list and restored in the finally, including when the
    // catch returns. They are pushed back in list order, so that order must be the one that
    // rebuilds the stack as it was before the cut.
    try {

      // get the target form code
      referencedFormCode = fieldPathToContextReference.getTargetFormCode(executionContext);

    } catch (FevReferenceException e) {
      // there was a reference exception
      Log.logIfContextDebugOn("Reference exception getting context form code context assertion: %s", e);
      // the test form passes the context assertion
      return false;
    } finally {
      // push all the containers on the stack again
      for (int containerIndex = 0; containerIndex < containersPoppedFromStack.size(); ++containerIndex) {
        executionContext.pushFormContext(containersPoppedFromStack.get(containerIndex));
      }
    }

    // else indicate if the reference form codes do not match
    boolean testFormViolatesContext = !testFormReferencedFormCode.equals(referencedFormCode);

    // if the code doesnt match then this particular context assertion fails
    if (testFormViolatesContext) {
      // Form types are looked up only when context debugging is on, so the non-debug path skips
      // the extra lookups.
      if (Log.isContextDebug()) {
        FevString sourcePathFormType = fieldPathToContextReference.getFormType();
        FevString testPathFormType = fieldPathToReferenceOnTestForm.getFormType();
        Log.info("Form VIOLATES context. %s(%s) <> %s(%s)",  referencedFormCode,sourcePathFormType,testFormReferencedFormCode,testPathFormType);


      }
    } else {
      if (Log.isContextDebug()) {
        FevString sourcePathFormType = fieldPathToContextReference.getFormType();
        FevString testPathFormType = fieldPathToReferenceOnTestForm.getFormType();
        Log.info("Form PASSES context assertion. %s(%s) == %s(%s)",  referencedFormCode,sourcePathFormType,testFormReferencedFormCode,testPathFormType);

      }
    }


    return testFormViolatesContext;
  }


  /**
   * Indicates if both field paths of this context assertion pass through
   * form refs that are part of a reference or OR group, and a pair of them
   * sits on the same master form type and references the same form type.
   *
   * @param context an execution context
   * @return true if the context is non violating
   */
  public boolean isNonViolating(FevExecutionContext context) {

    int componentCount, referenceFormComponentCount, refCompIdx;
    FevMasterFormFieldPathComponent masterFormPathComponent;
    FevMasterForm masterFormOfComponent;
    FevField fieldReferencedByPathComponent;
    FevFormRef formRefOfPathComponent;

    // Both paths are scanned by the same rule. A component is kept only if it is a field on a
    // form, that field is a form ref, and its master form counts it as part of a reference or OR
    // group. Master forms are resolved against the context's DB state, so the result can change
    // with that state.
    componentCount = fieldPathToContextReference.getNumberComponents();
    referenceFormComponentCount = fieldPathToReferenceOnTestForm.getNumberComponents();


    // create a list of the mapping between the form ref indices in the master form field path and the actual form refs
    ArrayList<FevPair<Integer, FevFormRef>> componentAndFormRefMapForFieldPathToContextReference = new ArrayList<FevPair<Integer, FevFormRef>>();


    // for each form refs, find the component indices that match them
    for (refCompIdx = 0; refCompIdx < componentCount; ++refCompIdx) {
      masterFormPathComponent = fieldPathToContextReference.getComponent(refCompIdx);

      if (masterFormPathComponent.isFieldOnForm()) {
        masterFormOfComponent = masterFormPathComponent.getMasterForm(context.getDBState());
        fieldReferencedByPathComponent = masterFormOfComponent.getFieldFromForm(masterFormPathComponent.getIndex());

        if (fieldReferencedByPathComponent.isFormRef()) {
          formRefOfPathComponent = (FevFormRef) fieldReferencedByPathComponent;

          // if the form is part of a reference or group
          if (masterFormOfComponent.isPartOfReferenceORGroup(formRefOfPathComponent)) {
            componentAndFormRefMapForFieldPathToContextReference.add(new FevPair<Integer, FevFormRef>(refCompIdx, formRefOfPathComponent));
          }

        }


      }
    }

    // create a list of the mapping between the form ref indices in the master form field path and the actual form refs for the field reference of the test context assertions
    ArrayList<FevPair<Integer, FevFormRef>> componentAndFormRefMapForFieldPathToReferenceOnTestForm = new ArrayList<FevPair<Integer, FevFormRef>>();


    // for each form refs, find the component indices that match them
    for (refCompIdx = 0; refCompIdx < referenceFormComponentCount; ++refCompIdx) {
      masterFormPathComponent = fieldPathToReferenceOnTestForm.getComponent(refCompIdx);

      if (masterFormPathComponent.isFieldOnForm()) {
        masterFormOfComponent = masterFormPathComponent.getMasterForm(context.getDBState());
        fieldReferencedByPathComponent = masterFormOfComponent.getFieldFromForm(masterFormPathComponent.getIndex());

        if (fieldReferencedByPathComponent.isFormRef()) {

          formRefOfPathComponent = (FevFormRef) fieldReferencedByPathComponent;

          // if the form is part of a reference or group
          if (masterFormOfComponent.isPartOfReferenceORGroup(formRefOfPathComponent)) {
            componentAndFormRefMapForFieldPathToReferenceOnTestForm.add(new FevPair<Integer, FevFormRef>(refCompIdx, formRefOfPathComponent));
          }

        }


      }
    }


    // if either of the mappings are empty, there is nothing to match
    if (componentAndFormRefMapForFieldPathToContextReference.size() == 0 ||
            componentAndFormRefMapForFieldPathToReferenceOnTestForm.size() == 0) {

      // With no qualifying form ref on either path, no pair can exist, so the assertion is not
      // treated as non-violating.
      return false;
    } else {


      // for each of the entries in the list for the field path
      // determine if there are matching ones in the list for the field reference
      for (FevPair<Integer, FevFormRef> formRefIndiceMapOne : componentAndFormRefMapForFieldPathToContextReference) {
        // One pair is enough: the two form refs must sit on master forms of equal form type and
        // reference equal form types. Every entry of one list is tried against every entry of the
        // other, so 3 and 4 kept refs give up to 12 comparisons before false.
        FevFormRef formRefOfOne = formRefIndiceMapOne.getSecond();
        FevMasterForm masterFormForOne = formRefOfOne.getMasterForm();

        for (FevPair<Integer, FevFormRef> formRefIndiceMapTwo : componentAndFormRefMapForFieldPathToReferenceOnTestForm) {
          FevFormRef formRefOfTwo = formRefIndiceMapTwo.getSecond();
          FevMasterForm masterFormForTwo = formRefOfTwo.getMasterForm();
          // if the master forms of the form refs are the same and the referenced
          // master forms are also the same
          if (masterFormForOne.getFormType().equals(masterFormForTwo.getFormType()) &&
                  formRefOfOne.getFormTypeOfReferencedForm().equals(formRefOfTwo.getFormTypeOfReferencedForm())) {
            return true;
          }
        }
      }
      return false;
    }


  }





  /**
   * A context assertion is nugatory if both field paths are equal
   * and both point to this form
   *
   * @param context an execution context
   * @return true if the context is nugatory
   */
  public boolean isNugatory(FevExecutionContext context) {
    // Equal paths alone are not enough; both must also point to this form.
    boolean fieldPathToContextRefIsThis = fieldPathToContextReference.isPointingToThisForm();
    boolean fieldPathToReferenceOnTestIsThis = fieldPathToReferenceOnTestForm.isPointingToThisForm();

    // if both of them are pointing to this form
    if (fieldPathToContextReference.equals(fieldPathToReferenceOnTestForm) &&
            fieldPathToContextRefIsThis && fieldPathToReferenceOnTestIsThis) {
      return true;
    }
    return false;
  }


  /**
   * Indicates if this context assertion is part of an OR group or reference
   * that contains another context assertion that is passed in
   *
   * @param fevExecutionContext an execution context
   * @param contextAssertion    the other context assertion
   * @return true if both context references reach the same form type through matching
   *         form refs that are part of a reference or OR group
   */
  public boolean contextAssertionIsPartOfOrGroup(FevExecutionContext fevExecutionContext, FevContextAssertion contextAssertion) {

    int componentCount, referenceFormComponentCount, refCompIdx;
    FevMasterFormFieldPathComponent masterFormPathComponent;
    FevMasterForm masterFormOfComponent;
    FevField fieldReferencedByPathComponent;
    FevFormRef formRefOfPathComponent;

    // This compares the context reference path of this assertion with the context reference path
    // of the other assertion. Neither test form path is consulted, unlike in isNonViolating.
    FevDBState dbState = fevExecutionContext.getDBState();

    FevString formTypeOfContextAssertion = contextAssertion.fieldPathToContextReference.getFormTypeOfReferencedMasterForm(dbState);
    FevString formTypeOfThisContextAssertion = fieldPathToContextReference.getFormTypeOfReferencedMasterForm(dbState);

    // if not the same form type they cannot violate the assertion
    if (!formTypeOfContextAssertion.equals(formTypeOfThisContextAssertion)) {
      // Differing referenced form types end the check before either path is scanned for form refs.
      return false;
    } else {


      // This uses the same component filter as isNonViolating, applied to the two context
      // reference paths.
      componentCount = fieldPathToContextReference.getNumberComponents();
      referenceFormComponentCount = contextAssertion.fieldPathToContextReference.getNumberComponents();


      // create a list of the mapping between the form ref indices in the master form field path and the actual form refs
      ArrayList<FevPair<Integer, FevFormRef>> componentAndFormRefMapForFieldPathToContextReference = new ArrayList<FevPair<Integer, FevFormRef>>();


      // for each form refs, find the component indices that match them
      for (refCompIdx = 0; refCompIdx < componentCount; ++refCompIdx) {
        masterFormPathComponent = fieldPathToContextReference.getComponent(refCompIdx);

        if (masterFormPathComponent.isFieldOnForm()) {
          masterFormOfComponent = masterFormPathComponent.getMasterForm(fevExecutionContext.getDBState());
          fieldReferencedByPathComponent = masterFormOfComponent.getFieldFromForm(masterFormPathComponent.getIndex());

          if (fieldReferencedByPathComponent.isFormRef()) {
            formRefOfPathComponent = (FevFormRef) fieldReferencedByPathComponent;

            // if the form is part of a reference or group
            if (masterFormOfComponent.isPartOfReferenceORGroup(formRefOfPathComponent)) {
              componentAndFormRefMapForFieldPathToContextReference.add(new FevPair<Integer, FevFormRef>(refCompIdx, formRefOfPathComponent));
            }

          }


        }
      }

      // create a list of the mapping between the form ref indices in the master form field path and the actual form refs for the field reference of the test context assertions
      ArrayList<FevPair<Integer, FevFormRef>> componentAndFormRefMapForFieldPathToReferenceOnTestForm = new ArrayList<FevPair<Integer, FevFormRef>>();


      // for each form refs, find the component indices that match them
      for (refCompIdx = 0; refCompIdx < referenceFormComponentCount; ++refCompIdx) {
        masterFormPathComponent = contextAssertion.fieldPathToContextReference.getComponent(refCompIdx);

        if (masterFormPathComponent.isFieldOnForm()) {
          masterFormOfComponent = masterFormPathComponent.getMasterForm(fevExecutionContext.getDBState());
          fieldReferencedByPathComponent = masterFormOfComponent.getFieldFromForm(masterFormPathComponent.getIndex());

          if (fieldReferencedByPathComponent.isFormRef()) {

            formRefOfPathComponent = (FevFormRef) fieldReferencedByPathComponent;

            // if the form is part of a reference or group
            if (masterFormOfComponent.isPartOfReferenceORGroup(formRefOfPathComponent)) {
              componentAndFormRefMapForFieldPathToReferenceOnTestForm.add(new FevPair<Integer, FevFormRef>(refCompIdx, formRefOfPathComponent));
            }

          }


        }
      }


      // if either of the mappings are empty, there is nothing to match
      if (componentAndFormRefMapForFieldPathToContextReference.size() == 0 ||
              componentAndFormRefMapForFieldPathToReferenceOnTestForm.size() == 0) {

        return false;
      }

      // for each of the entries in the list for the field path
      // determine if there are matching ones in the list for the field reference
      for (FevPair<Integer, FevFormRef> formRefIndiceMapOne : componentAndFormRefMapForFieldPathToContextReference) {
        // This uses the same pair test as isNonViolating, and the first matching pair returns
        // true.
        FevFormRef formRefOfOne = formRefIndiceMapOne.getSecond();
        FevMasterForm masterFormForOne = formRefOfOne.getMasterForm();

        for (FevPair<Integer, FevFormRef> formRefIndiceMapTwo : componentAndFormRefMapForFieldPathToReferenceOnTestForm) {
          FevFormRef formRefOfTwo = formRefIndiceMapTwo.getSecond();
          FevMasterForm masterFormForTwo = formRefOfTwo.getMasterForm();
          // if the master forms of the form refs are the same and the referenced
          // master forms are also the same
          if (masterFormForOne.getFormType().equals(masterFormForTwo.getFormType()) &&
                  formRefOfOne.getFormTypeOfReferencedForm().equals(formRefOfTwo.getFormTypeOfReferencedForm())) {
            return true;
          }
        }
      }
    }

    return false;

  }
  @Override
  public String toString() {
    return String.format("CA(%d) cx: %s te:%s", indexToContextForm, fieldPathToContextReference, fieldPathToReferenceOnTestForm);
  }
}
