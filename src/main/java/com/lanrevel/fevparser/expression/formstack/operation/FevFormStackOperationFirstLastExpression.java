/*
 * Picks the first or the last data entry form out of a form stack and returns it as a form-typed
 * result. A nested form stack expression supplies the stack at run time and also the master form
 * spec that types the result. The integer operation type selects which end of the stack is taken.
 * The layout script drives editing: its group, choice and form stack chooser entries call back
 * into the layout methods here, which read or replace the operation type and the nested
 * expression. Serialization writes the operation type and then the nested expression between start
 * and end markers of this expression's handle, and reading expects the same order.
 */
package com.lanrevel.fevparser.expression.formstack.operation;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevErrorExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevErrorExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFormStackOperationFirstLastExpression extends FevExpression
{
   /**
    * Version stamped on each new instance by setVersion in the constructor.
    */
   private static final byte CURRENT_VERSION = 0;

   /**
    * Operation codes kept in operationType; they are written to the stream as plain ints, so their
    * values must stay stable.
    */
   private static final int FORM_STACK_OPERATION_FIRST = 0;
   private static final int FORM_STACK_OPERATION_LAST = 1;
   /**
    * Upper bound at which a choice click wraps the operation type back to zero.
    */
   private static final int MAXIMUM_FORM_STACK_OPERATION_TYPE = FORM_STACK_OPERATION_LAST;
   private static final FevUnitValueTextBlockTermReportFormatSpec defaultCountUnitValueTextBlockTermReportFormatSpec = new FevUnitValueTextBlockTermReportFormatSpec(
            3, 0, 0, 0, 0, new ArrayList<FevUnit>(), 0, false, 1, -1, false, 0);

   /**
    * Owned by this expression: it is created with this instance as its parent and replaced on
    * copy, read and form stack selection.
    */
   private FevFormStackExpression formStackExpression;

   private int operationType;

   /**
    * The layout tags name the IDs handled below: formStack for the chooser, haveFormStack and
    * ifField for group visibility, and operation for the choice, whose two options are listed in
    * the same order as the operation codes.
    */
   private static final String LAYOUT_SCRIPT = "^layout:FormStackOperation^^view:init^Go through all forms in the stack of forms:  ^formStackChooser:formStack:dependent:no form stack selected^ ^group:haveFormStack^ ^choice:operation:((click to select type of operation));first ;last  \n ^group:ifField:update parse context^   ^fieldChooser:operand:references allowed:no field defined^  ^/group^^/group^^/view^^/layout^";
   /**
    * Last chosen path that pointed at a selected form stack, handed back by
    * getPreviousMasterFormFormStackPath.
    */
   private FevMasterFormFormStackPath previousMasterFormFormStackPath;

   public FevFormStackOperationFirstLastExpression(FevParseElement parentParseElement)
   {
      super(parentParseElement);

      // A new expression starts with an empty nested form stack expression and the first
      // operation.
      formStackExpression = new FevFormStackExpression(this);
      operationType = FORM_STACK_OPERATION_FIRST;

      setVersion(CURRENT_VERSION);

      // Handle written as the start and end marker around this expression's stream data.
      handle = 1020;
   }

   @Override
   public FevString getLayoutScript()
   {
      return new FevString(LAYOUT_SCRIPT);
   }

   @Override
   public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException
   {
      // Dispatches on operationType; any value other than the two codes, such as one read from a
      // stream, is logged as fatal and yields null.
      switch (operationType)
      {
         case FORM_STACK_OPERATION_FIRST:
            return evaluateFirst(executionContext);
         case FORM_STACK_OPERATION_LAST:
            return evaluateLast(executionContext);
         default:
            Log.fatal("Unknown operation type: %d", operationType);
            return null;
      }
   }

   @Override
   public void fixMasterFormVersions(long masterFormDBVersion)
   {
      formStackExpression.fixMasterFormVersions(masterFormDBVersion);
   }

   @Override
   public boolean isDependentOn(FevString formType, int controlIndex, FevDBState dbState)
   {
      return formStackExpression.isDependentOn(formType, controlIndex, dbState);
   }

   @Override
   public FevParseTraceInfo getDependentInfo(FevString formType, int controlIndex, FevDBState dbState)
   {
      // Dependency is decided entirely by the nested form stack, since the operation adds no field
      // references of its own.
      if (formStackExpression.isDependentOn(formType, controlIndex, dbState))
      {
         return new FevParseTraceInfo(getDescription(), formStackExpression);
      }

      return null;
   }

   /**
    * Evaluates the nested expression to a stack and takes index 0. A null form becomes an error
    * result; otherwise the form is wrapped with a type built from the master form spec for the
    * execution context's database state.
    */
   public FevExpressionResult evaluateFirst(FevExecutionContext executionContext)
   {
      FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
      FevDataEntryForm form = formStack.getDataEntryForm(0);

      if (form == null)
      {
         return new FevErrorExpressionResult(new FevErrorExpressionResultType(), new FevEditingMessages(new FevString(
                  "I18N this")));
      }
      else
      {
         return new FevFormExpressionResult(new FevFormExpressionResultType(formStackExpression
                  .getMasterFormSpec(executionContext.getDBState())), form);
      }
   }

   /**
    * Works like evaluateFirst but takes index size minus one, so for a stack of three forms it
    * reads index 2.
    */
   public FevExpressionResult evaluateLast(FevExecutionContext executionContext)
   {
      FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
      FevDataEntryForm form = formStack.getDataEntryForm(formStack.size() - 1);

      if (form == null)
      {
         return new FevErrorExpressionResult(new FevErrorExpressionResultType(), new FevEditingMessages(new FevString(
                  "I18N this")));
      }
      else
      {
         return new FevFormExpressionResult(new FevFormExpressionResultType(formStackExpression
                  .getMasterFormSpec(executionContext.getDBState())), form);
      }
   }

   @Override
   public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState)
   {
      // Both operations yield a form of the nested stack's master form, so this type matches the
      // one built in evaluateFirst and evaluateLast.
      switch (operationType)
      {
         case FORM_STACK_OPERATION_FIRST:
            return new FevFormExpressionResultType(formStackExpression.getMasterFormSpec(dbState));
         case FORM_STACK_OPERATION_LAST:
            return new FevFormExpressionResultType(formStackExpression.getMasterFormSpec(dbState));
         default:
            Log.fatal("Unknown operation type: %d", operationType);
            return null;
      }
   }

   @Override
   public FevTextBlock getTextBlockModel(FevDBState dbState,
         FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec)
   {
      switch (operationType)
      {
         case FORM_STACK_OPERATION_FIRST:
            Log.fatal("not implemented");
            return null;
         case FORM_STACK_OPERATION_LAST:
            Log.fatal("not implemented");
            return null;
         default:
            Log.fatal("Unknown operation type: %d", operationType);
            return null;
      }
   }

   @Override
   public FevFormStackOperationFirstLastExpression copy(FevParseElement parentParseElement)
   {
      // The constructor builds a fresh nested expression, which copyData then overwrites.
      FevFormStackOperationFirstLastExpression formStackOperationFirstLastExpression = new FevFormStackOperationFirstLastExpression(
               parentParseElement);

      formStackOperationFirstLastExpression.copyData(this);

      return formStackOperationFirstLastExpression;
   }

   private void copyData(FevFormStackOperationFirstLastExpression sourceExpression)
   {
      // The copied nested expression gets this new instance as its parent, so the copy holds no
      // nested state shared with the source.
      super.copyData(sourceExpression);

      operationType = sourceExpression.operationType;
      formStackExpression = sourceExpression.formStackExpression.copy(this);
   }

   @Override
   public void writeExpressionData(FevOutputStream outputStream) throws FevStreamException
   {
      // The order of these writes must match readExpressionData exactly.
      outputStream.writeHandleStartMarker(handle);
      outputStream.writeInt(operationType);
      formStackExpression.write(outputStream);
      outputStream.writeHandleEndMarker(handle);
   }

   @Override
   public void readExpressionData(FevInputStream inputStream) throws FevStreamException
   {
      inputStream.readHandleStartMarker(handle);
      operationType = inputStream.readInt();
      // Replaces the nested expression built by the constructor with one constructed from the
      // stream and parented to this instance.
      formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, inputStream);
      inputStream.readHandleEndMarker(handle);
   }

   public static FevString getStaticLayoutScript()
   {
      return new FevString(LAYOUT_SCRIPT);
   }

   @Override
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
   {
      // haveFormStack hides the operation choice until a form stack is chosen; ifField is visible
      // for both valid operation codes.
      if (groupID.equalsIgnoreCase("haveFormStack"))
         return formStackExpression.isPointingToAFormStack();
      else if (groupID.equalsIgnoreCase("ifField"))
         return (operationType == FORM_STACK_OPERATION_FIRST) || (operationType == FORM_STACK_OPERATION_LAST);
      else
      {
         Log.fatal("Unknown groupID: %s", groupID);
         return false;
      }
   }

   @Override
   public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
   {
      // Only the operation choice exists, and its selected index is the operation code itself.
      checkID(stateID, "operation");
      return operationType;
   }

   @Override
   public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState stateObject,
            FevPoint clickedCharacterPoint)
   {
      String stateID = stateObject.getID();

      if (stateID.equalsIgnoreCase("operation"))
      {
         // cycle through the operation types
         operationType++;
         // Advances by one and wraps past the maximum, so with two codes each click toggles first
         // to last and last back to first.
         if (operationType > MAXIMUM_FORM_STACK_OPERATION_TYPE)
         {
            operationType = 0;
         }
      }
      else
      {
         Log.fatal("Unknown state id: %s", stateID);
      }

      return FevEditingMessages.NO_MESSAGE;
   }

   @Override
   public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID,
            FevMasterFormFormStackPath masterFormFormStackPath)
   {
      // Any form stack offered by the chooser is accepted.
      return true;
   }

   @Override
   public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateObjectID)
   {
      if (stateObjectID.equalsIgnoreCase("formStack"))
      {
         return formStackExpression.getMasterFormFormStackPath();
      }
      else
      {
         Log.fatal("Invalid ID for getCurrentMasterFormFormStackPath : %s", stateObjectID);
         return null;
      }
   }

   @Override
   public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext,
            FevDIFormStackChooserState stateObject, FevMasterFormFormStackPath masterFormFormStackPath)
   {
      checkID(stateObject, "formStack");

      // The previous path only remembers choices that point at a selected stack, while the nested
      // expression is rebuilt from whatever path was clicked.
      if (masterFormFormStackPath.isPointingToASelectedFormStack())
      {
         previousMasterFormFormStackPath = masterFormFormStackPath;
      }
      formStackExpression = new FevFormStackExpression(this, masterFormFormStackPath);

      return FevEditingMessages.NO_MESSAGE;
   }

   @Override
   public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID)
   {
      return previousMasterFormFormStackPath;
   }
}
