/*
 * Models one case clause of a case statement: a condition expression, which starts as an empty
 * field expression, and a procedure statement nested under it. A FevTrueExpression as the
 * condition turns the clause into the OTHERWISE branch. Both parts are written between handle
 * markers, read back in the same order, deep-copied with this clause as their parent, and checked
 * in turn by the dependency queries. The layout script and its callbacks show either the condition
 * chooser or the OTHERWISE label. The chooser only offers boolean definition fields, form
 * references and choices, and stores the picked path back into the field expression before asking
 * the parent case statement to refresh its messages.
 */
package com.lanrevel.fevparser.statement.casestatement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevTrueExpression;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevConditionCaseClause extends FevStatementClause
    {
    /**
     * The constructor stores this version, and readStatementClauseData only knows version 0, so
     * raising it needs a matching read branch.
     */
    private static final byte CURRENT_VERSION = 0;

    /**
     * Several chooser callbacks cast this to FevFieldExpression without checking, so they are only
     * valid while the clause is not the OTHERWISE branch.
     */
    private FevExpression caseExpression;
    private FevProcedureStatement conditionProcedureStatement;

    /**
     * Set through the setter and carried over by copyData, but not written by
     * writeStatementClauseData, so it is not restored by a read.
     */
    private int caseClauseUniqueErrorMessageID = 0;

    /**
     * Names here are matched elsewhere: the three groups by
     * getGroupVisibilityFromLayoutableObject, caseFieldChooser by isFieldAppropriateForChoosing,
     * and caseProcedureStatement by layoutSubordinate. Both groups embed the same procedure
     * layout, so the body shows in either mode.
     */
    private static final String LAYOUT_SCRIPT =
        "^layout:CaseClause^" + "^view:init^"
            + "^group:marginGroup:backgroundColor;transparent^" + "^group:conditionGroup^" + "case: ^"
            + "fieldChooser:caseFieldChooser:"
            + "references allowed:Select case condition;"
            + "THERE ARE NO CONDITIONS TO CHOOSE FROM:offer choices^ "
            + "^group:indentGroup:indent;2^\n"
            + "     ^subordinateLayout:caseProcedureStatement^ "
            + "^/group^" + "^/group^" + "^group:otherwiseGroup^" + "OTHERWISE ^group:indentGroup:indent;2^\n"
            + "     ^subordinateLayout:caseProcedureStatement^ "
            + "^/group^" + "^/group^" + "^/group^" + "^/view^" + "^/layout^";

    /**
     * Holds the last chosen path that pointed to a field; it is neither copied nor serialized.
     */
    private FevMasterFormFieldPath previousMasterFormFieldPath;

    /**
     * The layout name here must equal the string returned by getMessageLayoutID.
     */
    private static final String MESSAGE_SCRIPT = "^layout:CaseClauseMessages^" + "^view:messages^" + "^/view^" + "^/layout^";

    // Constructor
    //
    public FevConditionCaseClause(final FevStatementElement parentStatementElement)
        {
        super(parentStatementElement);
        setVersion(CURRENT_VERSION);
        // Both the write and read methods use this handle as the start and end marker, so the two
        // must stay in step.
        handle = 12002;

        caseExpression = new FevFieldExpression(this);
        // The procedure statement takes its error message ID from getUniqueErrorMessageID, not
        // from caseClauseUniqueErrorMessageID.
        setUpProcedureStatement();
        }

    public FevCaseStatement getParentCaseStatement()
        {
        final FevParseElement parseElement = getParentParseElement();

        // If Log.fatal returns instead of stopping, the cast below fails with ClassCastException.
        if (!(parseElement instanceof FevCaseStatement))
            {
            Log.fatal(
                "Parent of condition case clause must be FevParentCaseStatement. Found: %s",
                parseElement.getClassName() );
            }

        return (FevCaseStatement) parseElement;
        }

    public void setCaseClauseUniqueErrorMessageID(final int caseClauseUniqueErrorMessageID)
        {
        this.caseClauseUniqueErrorMessageID = caseClauseUniqueErrorMessageID;
        }

    private void setUpProcedureStatement()
        {
        conditionProcedureStatement = new FevProcedureStatement(this);
        conditionProcedureStatement.setUniqueErrorMessageID(getUniqueErrorMessageID());

        // Only statement kinds in this list can be placed inside the clause body.
        final ArrayList<Integer> acceptableStatementHandles =
            FevStatement.getListOfChoosableStatementHandles();
        conditionProcedureStatement.setAcceptableStatementHandles(acceptableStatementHandles);
        }

    @Override
    public boolean isCompletelyDefined(final FevDBState dbState)
        {
        // Only an empty field expression makes the clause incomplete; any other expression, such
        // as the OTHERWISE FevTrueExpression, counts as defined, and the procedure body is not
        // checked.
        if (caseExpression instanceof FevFieldExpression)
            {
            if (!((FevFieldExpression) caseExpression).isPointingToAField())
                {
                return false;
                }
            }

        return true;
        }

    public FevExpression getCaseExpression()
        {
        return caseExpression;
        }

    public void setCaseExpression(final FevExpression caseExpression)
        {
        this.caseExpression = caseExpression;
        }

    public FevProcedureStatement getConditionProcedureStatement()
        {
        return conditionProcedureStatement;
        }

    @Override
    public void fixMasterFormVersions(final long masterFormDBVersion)
        {
        conditionProcedureStatement.fixMasterFormVersions(masterFormDBVersion);
        }

    @Override
    public boolean isDependentOn(
        final FevString masterFormName,
        final int index,
        final FevDBState dbState)
        {
        // The expression is checked before the procedure, and getDependentInfo uses the same
        // order, so when both depend the trace names the expression.
        if (caseExpression.isDependentOn(masterFormName, index, dbState))
            {
            return true;
            }
        if (conditionProcedureStatement.isDependentOn(masterFormName, index, dbState))
            {
            return true;
            }
        return false;
        }

    @Override
    public FevParseTraceInfo getDependentInfo(
        final FevString masterFormName,
        final int index,
        final FevDBState dbState)
        {
        if (caseExpression.isDependentOn(masterFormName, index, dbState))
            {
            return new FevParseTraceInfo(getDescription(), caseExpression);
            }

        if (conditionProcedureStatement.isDependentOn(masterFormName, index, dbState))
            {
            return new FevParseTraceInfo(getDescription(), conditionProcedureStatement);
            }

        // Null matches the case where isDependentOn would return false.
        return null;
        }

    public boolean isSuitableForActiveReportAction()
        {
        return conditionProcedureStatement.isSuitableForActiveReportAction();
        }

    public ArrayList<FevPostStatement> getPostStatements()
        {
        // A fresh list is built on each call, so adding to or removing from the result leaves the
        // procedure's own list unchanged.
        final ArrayList<FevPostStatement> postStatements = new ArrayList<FevPostStatement>();
        postStatements.addAll(conditionProcedureStatement.getPostStatements());
        return postStatements;
        }

    public ArrayList<FevAttachStatement> getAttachStatements()
        {
        ArrayList<FevAttachStatement> attachStatements = new ArrayList<FevAttachStatement>();
        attachStatements.addAll(conditionProcedureStatement.getAttachStatements());
        return attachStatements;
        }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.FevParseElement#copy(com.lanrevel.fevparser.FevParseElement)
     */
    @Override
    public FevConditionCaseClause copy(final FevParseElement parentParseElement)
        {
        // The constructor builds default parts, then copyData replaces them with copies whose
        // parent is the new clause.
        final FevConditionCaseClause copy =
            new FevConditionCaseClause((FevStatementElement) parentParseElement);
        copy.copyData(this);
        return copy;
        }

    public void copyData(final FevConditionCaseClause original)
        {
        super.copyData(original);
        caseExpression = original.caseExpression.copy(this);
        conditionProcedureStatement =
            original.conditionProcedureStatement.copy(this);
        caseClauseUniqueErrorMessageID = original.caseClauseUniqueErrorMessageID;
        }

    @Override
    public void writeStatementClauseData(final FevOutputStream out) throws FevStreamException
        {
        // The order here (marker, expression, procedure, marker) is the order
        // readStatementClauseData_V0 expects.
        out.writeHandleStartMarker(handle);
        caseExpression.write(out);
        conditionProcedureStatement.write(out);
        out.writeHandleEndMarker(handle);
        }

    // Read
    //
    @Override
    public void readStatementClauseData(final FevInputStream in) throws FevStreamException
        {
        // Any version other than 0 is logged as fatal and nothing is read.
        switch (getVersion())
            {
                case 0:
                    readStatementClauseData_V0(in);
                    break;

                default:
                    Log.fatal(
                        "Invalid Version for EntityFolderClause: %d",
                        Byte.valueOf(getVersion()) );
                    break;
            }

        }

    // Version 0
    //
    public void readStatementClauseData_V0(final FevInputStream in) throws FevStreamException
        {
        in.readHandleStartMarker(handle);
        // These replace the default objects made by the constructor with ones built from the
        // stream and parented to this clause.
        caseExpression = FevExpression.constructExpressionFromInputStream(this, in);
        conditionProcedureStatement =
            FevProcedureStatement.constructFevProcedureStatementFromInputStream(this, in);
        in.readHandleEndMarker(handle);
        }

    public static FevString getStaticLayoutScript()
        {
        return new FevString(LAYOUT_SCRIPT);
        }

    @Override
    public FevString getLayoutScript()
        {
        return getStaticLayoutScript();
        }

    // A true case expression marks the otherwise clause
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(
        final FevParseContext parseContext,
        final String groupID)
        {
        // marginGroup is always shown, while the other two are exclusive. For example, a
        // FevFieldExpression shows conditionGroup and hides otherwiseGroup, and a
        // FevTrueExpression does the opposite.
        if (groupID.equalsIgnoreCase("marginGroup"))
            {
            return true;
            }
        else if (groupID.equalsIgnoreCase("conditionGroup"))
            {
            return !(caseExpression instanceof FevTrueExpression);
            }
        else if (groupID.equalsIgnoreCase("otherwiseGroup"))
            {
            return caseExpression instanceof FevTrueExpression;
            }

        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }

    @Override
    public FevEditingMessages layoutSubordinate(final FevDirectLayout layout, final String subordinateID)
        {

        // Any other ID is logged as fatal, and the result is NO_MESSAGE in every branch.
        if (subordinateID.equalsIgnoreCase("conditionExpression"))
            {
            caseExpression.addStateToLayout(layout);
            }
        else if (subordinateID.equalsIgnoreCase("caseProcedureStatement"))
            {
            conditionProcedureStatement.addStateToLayout(layout);
            }
        else
            {
            Log.fatal("Unknown subordinate ID: %s", subordinateID);
            }

        return FevEditingMessages.NO_MESSAGE;
        }

    @Override
    public FevString getProxyFromLayoutableObject(
        final FevParseContext parseContext,
        final String proxyID)
        {
        return super.getProxyFromLayoutableObject(parseContext, proxyID);
        }

    @Override
    public boolean isFieldAppropriateForChoosing(
        final FevParseContext parseContext,
        final FevField field,
        final String stateID)
        {
        // A voided field is rejected before its kind is looked at, so even a voided form reference
        // cannot be chosen.
        if (stateID.equalsIgnoreCase("caseFieldChooser"))
            {
            if (field.isVoided())
                {
                return false;
                }
            if (field.isDefinitionField())
                {
                final FevDefinitionField definitionField = (FevDefinitionField) field;

                // The result type is only taken from a definition whose expression is completely
                // defined, so a half-built definition is never offered.
                if (!definitionField.getDefinitionExpression().isCompletelyDefined(
                    parseContext.getDBState()))
                    {
                    return false;
                    }

                final FevExpressionResultType resultType =
                    definitionField.getExpressionResultType(parseContext.getDBState());
                return resultType.isBooleanType();
                }
            else if (field.isFormRef())
                {
                return true;
                }
            else if (field.isChoice())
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
            Log.fatal("Unknown stateID for isFieldAppropriateForChoosing: %s", stateID);
            return false;
            }
        }

    @Override
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(
        final FevParseContext parseContext,
        final String ID)
        {
        // The cast throws ClassCastException if called while the clause holds a FevTrueExpression.
        return ((FevFieldExpression) caseExpression).getMasterFormFieldPath();
        }

    @Override
    public FevEditingMessages handleFieldSelectedClick(
        final FevParseContext parseContext,
        final FevDIFieldChooserState fieldChooserStateObject,
        final FevMasterFormFieldPath masterFormFieldPath)
        {
        // The expression always takes the new path, but the remembered path changes only for one
        // that points to a field. So a selection that clears the chooser still leaves the last
        // real field for getPreviousMasterFormFieldPath.
        if (masterFormFieldPath.isPointingToAField())
            {
            previousMasterFormFieldPath = masterFormFieldPath;
            }

        ((FevFieldExpression) caseExpression).setMasterFormFieldPath(masterFormFieldPath);

        // The parent recomputes its messages so they reflect the newly chosen condition.
        getParentCaseStatement().handleMessages(parseContext.getDBState());

        return FevEditingMessages.NO_MESSAGE;
        }

    @Override
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(final String ID)
        {
        return previousMasterFormFieldPath;
        }

    @Override
    public void setBeingEdited(final boolean isBeingEdited, final FevDBState dbState)
        {
        // Editing state goes to the body first, then to this clause through the one-argument super
        // method, which does not receive dbState.
        conditionProcedureStatement.setBeingEdited(isBeingEdited, dbState);
        super.setBeingEdited(isBeingEdited);
        }

    public static FevString getStaticMessageScript()
        {
        return new FevString(MESSAGE_SCRIPT);
        }

    public static String getMessageLayoutID()
        {
        // This must match the layout name in MESSAGE_SCRIPT.
        return "CaseClauseMessages";
        }
    }
