/*
 * Holds one assignment of a create-form statement: a target field expression, resolved inside the
 * newly created form, and a source field expression whose value is copied into that target. At run
 * time setFieldValue pushes the new form container onto the execution context to resolve the
 * target, pops it, evaluates the source in the surrounding context, stores the value, and can
 * optionally fire the target's validity and change procedures. In the editor, the layout script
 * drives two field choosers. isFieldAppropriateForChoosing filters their candidates,
 * handleFieldSelectedClick stores each pick, and the "targetGroup" state pushes and pops the
 * created form's master form on the parse context. Both expressions are streamed between handle
 * markers, and reading dispatches on the stored version.
 */
package com.lanrevel.fevparser.statement.createformstatement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The FevCreateFormStatementAssignmentClause class stores one field entry that a
 * FevCreateFormStatement uses to fill in a field of the newly created form.  Each
 * FevCreateFormStatementAssignmentClause establishes an assignment of the form:<br><br>
 *
 * <I>target field expression</I> = <I>source field expression</I><br><br>
 *
 * The target field is evaluated in the context of the newly created form and is assigned
 * the result of evaluating the source field expression.<br><br>
 */
public class FevCreateFormStatementAssignmentClause extends FevStatementClause
{
   /**
    * Version stamped by the constructor; readStatementClauseData accepts only version 0 and then
    * resets the version to this value.
    */
   private static final byte CURRENT_VERSION = 0;

   /**
    * Resolved while the created form's container is on top of the execution context, so its path
    * names a field of the new form.
    */
   private FevFieldExpression targetFieldExpression;

   /**
    * Evaluated after the created form's context has been popped, so it reads values from whatever
    * context the statement runs in.
    */
   private FevFieldExpression sourceFieldExpression;

   /**
    * Set through its setter and carried over by copyData, but it is not part of the data written
    * by writeStatementClauseData or read back by readStatementClauseData_V0.
    */
   private int createFormStatementAssignmentClauseUniqueErrorMessageID;

   /**
    * The group IDs "targetGroup", "sourceGroup" and "expandGroup" and the chooser IDs
    * "targetFieldChooser" and "sourceFieldChooser" are the same strings that the layout callbacks
    * below compare case-insensitively, so renaming one here requires renaming it there.
    */
   private static final String LAYOUT_SCRIPT = "^layout:CreateFormStatementAssignmentClause^^view:init^^group:targetGroup:update parse context^Set value of:  ^fieldChooser:targetFieldChooser:data entry field but not top:Select field to setup;THERE ARE NO APPROPRIATE FIELDS TO CHOOSE FROM:offer choices^ ^/group^^group:sourceGroup^to: ^fieldChooser:sourceFieldChooser:references allowed and as value:Select value;THERE ARE NO APPROPRIATE FIELDS TO CHOOSE FROM:offer choices^ ^/group^^group:expandGroup^^/group^^/view^^/layout^";

   /**
    * These hold the last chooser selections that pointed to a field and are returned by
    * getPreviousMasterFormFieldPath. They are neither copied nor streamed, so each instance starts
    * with null.
    */
   private FevMasterFormFieldPath targetPreviousMasterFormFieldPath;
   private FevMasterFormFieldPath sourcePreviousMasterFormFieldPath;

   /**
    * Its layout name must match getMessageLayoutID, and its "unselectedField" message is what
    * getTargetFieldLabel shows before a target is chosen.
    */
   private static final String MESSAGE_SCRIPT = "^layout:CreateFormStatementAssignmentClauseMessages^^view:messages^^message:unselectedField:Field not selected^^/view^^/layout^";

   /**
    * Creates a new FevCreateFormStatementAssignmentClause object.
    *
    * @param  parentStatementElement The parent FevStatementElement of the new FevCreateFormStatementAssignmentClause.
    */
   public FevCreateFormStatementAssignmentClause(FevStatementElement parentStatementElement)
   {
      super(parentStatementElement);
      setVersion(CURRENT_VERSION);
      // The same handle is written as the start and end marker around the streamed data, and
      // reading checks for it, so both sides must agree on this value.
      handle = 16008;
      // Both expressions start as fresh, empty expressions with this clause as their parent, so
      // they are non-null before any read, copy or selection replaces them.
      targetFieldExpression = new FevFieldExpression(this);
      sourceFieldExpression = new FevFieldExpression(this);
   }

   /**
    * This is a helper function to avoid messing with casting
    * when wanting to get the FevCreateFormStatement parent that
    * contains this FevCreateFormStatementAssignmentClause.
    *
    * @return  The FevCreateFormStatement that is the parent of this FevCreateFormStatementAssignmentClause.
    */
   public FevCreateFormStatement getParentCreateFormStatement()
   {
      // The parent is checked against FevCreateFormStatement before the cast, and a mismatch is
      // logged with the parent's class name.
      FevParseElement parentParseElement = getParentParseElement();
      if (!(parentParseElement instanceof FevCreateFormStatement))
      {
         Log.fatal("Parent of create form statement assignment clause must be FevCreateFormStatement. Found: %s", parentParseElement.getClassName());
      }

      return (FevCreateFormStatement) parentParseElement;
   }

   /**
    * The stored ID is copied along with the clause by copyData.
    */
   public void setCreateFormStatementAssignmentClauseUniqueErrorMessageID(int createFormStatementAssignmentClauseUniqueErrorMessageID)
   {
      this.createFormStatementAssignmentClauseUniqueErrorMessageID = createFormStatementAssignmentClauseUniqueErrorMessageID;
   }

   /**
    * Only checks that both expressions point to a field. Type compatibility between target and
    * source is enforced when choosing fields, not here, and dbState is not consulted.
    */
   @Override
   public boolean isCompletelyDefined(FevDBState dbState)
   {
      // We assume the line is completely defined if both the target and the source
      //    contain field expressions pointing to a field in their respective master
      //    forms

      if (!targetFieldExpression.isPointingToAField())
      {
         return false;
      }

      if (!sourceFieldExpression.isPointingToAField())
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   /**
    * This function is called when performing a create form statement.  The target field is
    * evaluated in the context of the given form container and is set to the value of the
    * source field expression.
    *
    * @param  formContainer The container of the newly created form.
    * @param  executionContext The execution context used to evaluate the expressions.
    */
   public void setFieldValue(FevFormContainer formContainer, FevExecutionContext executionContext)
   {
      // Assigns the value without running any change or validity procedures on the target.
      setFieldValue(formContainer, executionContext, false);
   }

   /**
    * The order of steps matters: the target resolves inside the new form, while the source must
    * resolve outside it.
    */
   private void setFieldValue(FevFormContainer formContainer, FevExecutionContext executionContext, boolean runOnChange)
   {
      FevField targetField = null;
      try
      {
         // The push sits inside the try so that the finally block always pops, keeping the
         // execution context stack balanced even when target evaluation throws.
         executionContext.pushFormContext(formContainer);
         targetField = targetFieldExpression.evaluateToField(executionContext);
      }
      catch (FevReferenceException e)
      {
         Log.fatal("Reference exception evaluating create form statement clause target field expression to a field. %s", e);
      }
      finally
      {
         executionContext.popFormContext();
      }

      FevExpressionResult sourceExpressionResult = null;
      try
      {
         // Because the pop has already happened, a source path is resolved relative to the
         // caller's context, not the created form.
         sourceExpressionResult = sourceFieldExpression.eval(executionContext);
      }
      catch (FevReferenceException e)
      {
         Log.fatal("Reference exception evaluating create form statement clause source field expression to an expression result. %s", e);
      }
      targetField.setValueFromExpressionResult(executionContext, sourceExpressionResult);

      // With runOnChange, a form reference target first runs its validity or invalidity procedure,
      // chosen by isValid, and then every target runs its change procedure after the new value is
      // already in place.
      if (runOnChange)
      {
         if (targetField.isFormRef())
         {
            FevFormRef formRef = (FevFormRef) targetField;
            if (formRef.isValid())
            {
               formRef.executeOnValidityProcedure();
            }
            else
            {
               formRef.executeOnInValidityProcedure();
            }
         }

         targetField.executeOnChangeProcedure();
      }
   }

   /**
    * Same assignment as setFieldValue, but the target's procedures run afterwards.
    */
   public void setFieldValueAndRunOnChange(FevFormContainer formContainer, FevExecutionContext executionContext)
   {
      setFieldValue(formContainer, executionContext, true);
   }

   /**
    * Exposed as the general FevExpression type, although the field is always a FevFieldExpression.
    */
   public FevExpression getTargetFieldExpression()
   {
      return targetFieldExpression;
   }

   /**
    * Replaces the target expression, which changes what isCompletelyDefined, the choosers and the
    * dependency checks see from then on.
    */
   public void setTargetFieldExpression(FevFieldExpression targetFieldExpression)
   {
      this.targetFieldExpression = targetFieldExpression;
   }

   public FevExpression getSourceFieldExpression()
   {
      return sourceFieldExpression;
   }

   public void setSourceFieldExpression(FevFieldExpression sourceFieldExpression)
   {
      this.sourceFieldExpression = sourceFieldExpression;
   }

   /**
    * Both expressions get the same master form database version.
    */
   @Override
   public void fixMasterFormVersions(long masterFormDBVersion)
   {
      targetFieldExpression.fixMasterFormVersions(masterFormDBVersion);
      sourceFieldExpression.fixMasterFormVersions(masterFormDBVersion);
   }

   /**
    * True when either side refers to the given form type and field index.
    */
   @Override
   public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
   {
      return targetFieldExpression.isDependentOn(formType, fieldIndex, dbState) ||
             sourceFieldExpression.isDependentOn(formType, fieldIndex, dbState);
   }

   @Override
   public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
   {
      // The target is checked first, so when both sides depend on the field, the trace names the
      // target expression. Null means neither side depends on it.
      if (targetFieldExpression.isDependentOn(formType, fieldIndex, dbState))
      {
         return new FevParseTraceInfo(getDescription(), targetFieldExpression);
      }
      else if (sourceFieldExpression.isDependentOn(formType, fieldIndex, dbState))
      {
         return new FevParseTraceInfo(getDescription(), sourceFieldExpression);
      }
      else
      {
         return null;
      }
   }

   /**
    * If the target points to a field, this returns that master form field's label. Otherwise it
    * returns the "unselectedField" text from the message layout.
    */
   public FevString getTargetFieldLabel(FevParseContext parseContext)
   {
      if (targetFieldExpression.isPointingToAField())
      {
         return targetFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).getLabel();
      }
      else
      {
         return new FevString(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "unselectedField"));
      }
   }

   @Override
   public FevCreateFormStatementAssignmentClause copy(FevParseElement parentParseElement)
   {
      // The parent is cast to FevStatementElement because the constructor requires one. copyData
      // then replaces the fresh expressions.
      FevCreateFormStatementAssignmentClause copy = new FevCreateFormStatementAssignmentClause((FevStatementElement) parentParseElement);
      copy.copyData(this);
      return copy;
   }

   /**
    * Each expression is copied with this clause as the new parent, so the copy shares no
    * expression objects with the source. The previously chosen paths are not copied.
    */
   public void copyData(FevCreateFormStatementAssignmentClause source)
   {
      super.copyData(source);
      targetFieldExpression = source.targetFieldExpression.copy(this);
      sourceFieldExpression = source.sourceFieldExpression.copy(this);
      createFormStatementAssignmentClauseUniqueErrorMessageID = source.createFormStatementAssignmentClauseUniqueErrorMessageID;
   }

   @Override
   public void writeStatementClauseData(FevOutputStream out)
      throws FevStreamException
   {
      // Layout: start marker, target, source, end marker. readStatementClauseData_V0 consumes them
      // in exactly this order.
      out.writeHandleStartMarker(handle);

      targetFieldExpression.write(out);
      sourceFieldExpression.write(out);

      out.writeHandleEndMarker(handle);
   }

   @Override
   public void readStatementClauseData(FevInputStream in)
      throws FevStreamException
   {
      // Only version 0 has a reader. Any other version is logged as fatal without reading the
      // stream.
      switch (getVersion())
      {
         case 0:
            readStatementClauseData_V0(in);
            break;
         default:
            Log.fatal("Invalid Version for FevCreateFormStatementAssignmentClause: %d", getVersion());
            break;
      }

      /* Always set the version read in to the CURRENT_VERSION */
      setVersion(CURRENT_VERSION);
   }

   /**
    * Replaces both expressions with newly built ones parented to this clause, reading target
    * before source to mirror the write order.
    */
   public void readStatementClauseData_V0(FevInputStream in)
      throws FevStreamException
   {
      in.readHandleStartMarker(handle);

      targetFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
      sourceFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);

      in.readHandleEndMarker(handle);
   }

   //----------------------Layout Implementation----------------------//

   public static FevString getStaticLayoutScript()
   {
      // Builds a new FevString on each call from the constant script.
      return (new FevString(LAYOUT_SCRIPT));
   }

   @Override
   public FevString getLayoutScript()
   {
      return getStaticLayoutScript();
   }

   /**
    * The source chooser group is shown only once the target points to a field, since source
    * filtering compares against the target's type. The expand group follows isExpanded, and any
    * other group defers to the superclass.
    */
   @Override
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
   {
      if (groupID.equalsIgnoreCase("sourceGroup"))
      {
         return targetFieldExpression.isPointingToAField();
      }
      else if (groupID.equalsIgnoreCase("expandGroup"))
      {
         return isExpanded();
      }
      else
      {
         return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
      }
   }

   @Override
   public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
   {
      // The "~test~" proxy yields an empty string, and every other proxy name is handled by the
      // superclass.
      if (proxyName.equals("~test~"))
      {
         return FevString.EMPTY;
      }
      else
      {
         return super.getProxyFromLayoutableObject(parseContext, proxyName);
      }
   }

   /**
    * Filters the candidates for both choosers, selected by stateID. The target side limits what
    * can receive a value, and the source side checks compatibility with the already chosen target.
    */
   @Override
   public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID)
   {
      if (stateID.equalsIgnoreCase("targetFieldChooser"))
      {
         // Voided fields, code fields, and fields labelled as the form name, entry director or
         // entry timestamp are never offered as targets.
         if (field.isVoided())
         {
            return false;
         }
         else if (field.isCode())
         {
            return false;
         }
         else if (field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL) ||
                  field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR) ||
                  field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP))
         {
            return false;
         }
         else if (field.isFormRef())
         {
            // A form reference is rejected as a target when the parse context already has its
            // referenced form type on its stack.
            FevFormRef formRef = (FevFormRef) field;
            FevMasterForm referencedMasterForm = formRef.getMasterFormOfReferencedDataForm(parseContext.getDBState());
            if (parseContext.isFormTypeOnContextStack(referencedMasterForm.getFormType()))
            {
               return false;
            }
            else
            {
               return true;
            }
         }
         else if (field.isDefinitionField())
         {
            FevDefinitionField definitionField = (FevDefinitionField) field;
            // A definition field qualifies only if its definition is complete and its result type
            // is one of six kinds: accounting period, boolean, date, fiscal year, unit value or
            // pattern part.
            if (!definitionField.getDefinitionExpression().isCompletelyDefined(parseContext.getDBState()))
            {
               return false;
            }
            FevExpressionResultType fieldResultType = definitionField.getExpressionResultType(parseContext.getDBState());
            return (fieldResultType.isAccountingPeriodType() ||
                    fieldResultType.isBooleanType() ||
                    fieldResultType.isDateType() ||
                    fieldResultType.isFiscalYearType() ||
                    fieldResultType.isUnitValueType() ||
                    fieldResultType.isPatternPartType());
         }
         else
         {
            // Plain fields qualify only as description, pattern text, quantity or date.
            return (field.isDescription() ||
                    field.isPatternText() ||
                    field.isQuantity() ||
                    field.isDate());
         }
      }
      else if (stateID.equalsIgnoreCase("sourceFieldChooser"))
      {
         // Voided sources are rejected and form references are always offered. Every later branch
         // compares against the target, so an incomplete target rejects all remaining candidates.
         if (field.isVoided())
         {
            return false;
         }
         else if (field.isFormRef())
         {
            return true;
         }
         else if (!targetFieldExpression.isCompletelyDefined(parseContext.getDBState()))
         {
            // Since we can't determine on what we would use to compare, then we will return false
            return false;
         }

         // The target's master form field, resolved once and used by the type tests below.
         FevField targetField = targetFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());

         // If the field passed is a definition field then we have to do the
         //    stuff to get at its definition expression
         if (field.isDefinitionField())
         {
            FevDefinitionField definitionField = (FevDefinitionField) field;
            if (!definitionField.getDefinitionExpression().isCompletelyDefined(parseContext.getDBState()))
            {
               return false;
            }
            FevExpressionResultType expressionResultType = field.getExpressionResultType(parseContext.getDBState());

            if (expressionResultType.isFormType())
            {
               // The form expression type can't be checked here, so wait till runtime to see if the value is copied or not
               return true;
            }

            FevExpressionResultType fieldExpressionResultType = targetFieldExpression.getTypeOfExpressionResult(parseContext.getDBState());

            if (fieldExpressionResultType.getResultTypeConstant() != expressionResultType.getResultTypeConstant())
            {
               return false;
            }
            else if (fieldExpressionResultType instanceof FevUnitValueExpressionResultType &&
                     expressionResultType instanceof FevUnitValueExpressionResultType)
            {
               FevUnitValueExpressionResultType fieldUnitValueExpressionResultType = (FevUnitValueExpressionResultType) fieldExpressionResultType;
               FevUnitValueExpressionResultType expressionUnitValueExpressionResultType = (FevUnitValueExpressionResultType) expressionResultType;
               // For example, a target dimension of 2 against a source dimension of 3 rejects the
               // source even though both are unit values.
               if (fieldUnitValueExpressionResultType.getUnitDimension() != expressionUnitValueExpressionResultType.getUnitDimension())
               {
                  return false;
               }
            }

            if (targetField.isDate() &&
                !expressionResultType.isDateType() &&
                !expressionResultType.isTimestampType())
            {
               return false;
            }

            if (targetField.isTimestampField() &&
                !expressionResultType.isDateType() &&
                !expressionResultType.isTimestampType())
            {
               return false;
            }

            if (targetField.isFormRef() &&
                !expressionResultType.isFormType())
            {
               return false;
            }

            // A pattern text target compares masks. For example, source internal masks
            // ["AA","-","99"] concatenate to "AA-99", and the source is accepted only if the
            // target's masks also concatenate to "AA-99".
            if (targetField.isPatternText())
            {
               FevPatternText patternText = (FevPatternText) targetField;
               if (!fieldExpressionResultType.isPatternPartType())
               {
                  return false;
               }

               FevPatternPartExpressionResultType patternPartExpressionResultType = (FevPatternPartExpressionResultType) expressionResultType;
               ArrayList<FevString> valueInternalMaskStrings = patternPartExpressionResultType.getEditSpec(parseContext.getDBState()).getInternalMaskStrings();
               ArrayList<FevString> targetInternalMaskStrings = patternText.getEditSpec().getInternalMaskStrings();

               FevString valueMask = FevString.concatAll(valueInternalMaskStrings);
               FevString targetMask = FevString.concatAll(targetInternalMaskStrings);

               return valueMask.equals(targetMask);
            }

            // Description and text targets accept a definition source only when the target's
            // result type is a text block.
            if (targetField.isDescription() &&
                !fieldExpressionResultType.isTextBlockType())
            {
               return false;
            }

            if (targetField.isTextField() &&
                !fieldExpressionResultType.isTextBlockType())
            {
               return false;
            }

            return true;
         }
         else if (targetField.isDate())
         {
            if (field.isDate() || field.isTimestampField())
            {
               return true;
            }
            else
            {
               return false;
            }
         }
         else if (targetField.isTimestampField())
         {
            if (field.isDate() || field.isTimestampField())
            {
               return true;
            }
            else
            {
               return false;
            }
         }
         else if (field.isFormRef())
         {
            // If there is no restriction on the form type ref then return true
            return true;
         }
         else if (field.isQuantity())
         {
            // A quantity source needs a unit value target whose dimension equals the quantity's
            // unit input dimension. For example, a target dimension of 1 against a quantity
            // dimension of 1 is accepted, and against 4 it is rejected.
            FevExpressionResultType fieldExpressionResultType = targetFieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
            if (!fieldExpressionResultType.isUnitValueType())
            {
               return false;
            }

            FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType) fieldExpressionResultType;
            FevQuantity quantity = (FevQuantity) field;
            int unitDimensionOfValue = quantity.getFevQuantityAncillaryData().getUnitValueInputSpecification().getUnitInputSpecification().getUnitDimension();
            if (unitValueExpressionResultType.getUnitDimension() != unitDimensionOfValue)
            {
               return false;
            }
            else
            {
               return true;
            }
         }
         else if (targetField.isDescription() && (field.isDescription() || field.isTextField()))
         {
            return true;
         }
         else if (targetField.isTextField() && (field.isDescription() || field.isTextField()))
         {
            return true;
         }
         else if (field.isPatternText())
         {
            FevPatternText patternText = (FevPatternText) field;
            FevExpressionResultType fieldExpressionResultType = targetFieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
            if (fieldExpressionResultType.isTextBlockType())
            {
               return true;
            }
            else if (!fieldExpressionResultType.isPatternPartType())
            {
               return false;
            }

            FevPatternPartExpressionResultType patternPartExpressionResultType = (FevPatternPartExpressionResultType) fieldExpressionResultType;
            ArrayList<FevString> valueInternalMaskStrings = patternPartExpressionResultType.getEditSpec(parseContext.getDBState()).getInternalMaskStrings();
            ArrayList<FevString> targetInternalMaskStrings = patternText.getEditSpec().getInternalMaskStrings();

            FevString valueMask = FevString.concatAll(valueInternalMaskStrings);
            FevString targetMask = FevString.concatAll(targetInternalMaskStrings);

            return valueMask.equals(targetMask);
         }
         else if (field.isCode())
         {
            FevExpressionResultType fieldExpressionResultType = targetFieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
            if (fieldExpressionResultType.isTextBlockType())
            {
               return true;
            }
            else
            {
               return false;
            }
         }
         else if (field.isActionField())
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else
      {
         // Any stateID other than the two chooser IDs is logged as fatal, and the method yields
         // false.
         Log.fatal("Unknown stateID for isFieldAppropriateForChoosing: %s", stateID);
         return false;
      }
   }

   @Override
   public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateID)
   {
      // Returns the chooser's current path straight from the expression, which may not yet point
      // to a field.
      if (stateID.equalsIgnoreCase("targetFieldChooser"))
      {
         return targetFieldExpression.getMasterFormFieldPath();
      }
      else if (stateID.equalsIgnoreCase("sourceFieldChooser"))
      {
         return sourceFieldExpression.getMasterFormFieldPath();
      }
      else
      {
         Log.fatal("Unknown stateID for handling getCurrentMasterFormFieldPath: %s", stateID);
         return null;
      }
   }

   @Override
   public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath)
   {
      // The expression's path is always updated, even to a path without a field, so clearing the
      // target also hides the source group and makes isCompletelyDefined false. The previous path
      // is only overwritten by a selection that points to a field.
      String stateID = fieldChooserStateObject.getID();
      if (stateID.equalsIgnoreCase("targetFieldChooser"))
      {
         if (masterFormFieldPath.isPointingToAField())
         {
            targetPreviousMasterFormFieldPath = masterFormFieldPath;
         }
         targetFieldExpression.setMasterFormFieldPath(masterFormFieldPath);
         return FevEditingMessages.NO_MESSAGE;
      }
      else if (stateID.equalsIgnoreCase("sourceFieldChooser"))
      {
         if (masterFormFieldPath.isPointingToAField())
         {
            sourcePreviousMasterFormFieldPath = masterFormFieldPath;
         }
         sourceFieldExpression.setMasterFormFieldPath(masterFormFieldPath);
         return FevEditingMessages.NO_MESSAGE;
      }
      else
      {
         Log.fatal("Unknown stateID for handling field selected click: %s", stateID);
         return null;
      }
   }

   @Override
   public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID)
   {
      // Returns null for a chooser that has not yet had a field selected in this instance.
      if (stateID.equalsIgnoreCase("targetFieldChooser"))
      {
         return targetPreviousMasterFormFieldPath;
      }
      else if (stateID.equalsIgnoreCase("sourceFieldChooser"))
      {
         return sourcePreviousMasterFormFieldPath;
      }
      else
      {
         Log.fatal("Unknown stateID for getting previous master form field path: %s", stateID);
         return null;
      }
   }

   @Override
   public void pushStateIntoParseContext(String stateID, FevParseContext parseContext)
   {
      if (stateID.equalsIgnoreCase("targetGroup"))
      {
         // The created form's master form is pushed only when the parent statement can supply one,
         // so a statement without a chosen form type pushes nothing.
         FevMasterForm referencedMasterForm = getParentCreateFormStatement().getMasterFormOfCreatedForm(parseContext);
         if (referencedMasterForm != null)
         {
            parseContext.pushMasterForm(referencedMasterForm);
         }
      }
      else
      {
         Log.fatal("Unknown state to push parse context: %s", stateID);
      }
   }

   @Override
   public void popStateFromParseContext(String stateID, FevParseContext parseContext)
   {
      // Pops to the previous mark whether or not the matching push actually added a master form.
      if (stateID.equalsIgnoreCase("targetGroup"))
      {
         parseContext.popMasterFormStackToPreviousMark();
      }
      else
      {
         Log.fatal("Unknown state to pop parse context: %s", stateID);
      }
   }

   /**
    * Builds a new FevString on each call from the constant message script.
    */
   public static FevString getStaticMessageScript()
   {
      return (new FevString(MESSAGE_SCRIPT));
   }

   /**
    * This is the ID of the layout that is to be used to generate the messages to be displayed to the user
    * in the FevCreateFormStatementAssignmentClause mini display.
    *
    * @return  The ID of the layout to be used to generate the messages for the FevCreateFormStatementAssignmentClause to the user.
    */
   public static String getMessageLayoutID()
   {
      // Must stay identical to the layout name declared in MESSAGE_SCRIPT, otherwise
      // getTargetFieldLabel cannot find the "unselectedField" text.
      return ("CreateFormStatementAssignmentClauseMessages");
   }
}
