/*
 * Fetches the contents of a reference field's selector list from the central machine and waits for
 * the reply instead of handling it later. initialize sends the display list request through the
 * top-level panel's clerical assignment and reads the reply's TOC at once, so the TOC and the
 * assignment exist only after an initialize call. The no-argument form takes the execution context
 * from the form set holding the field and keeps it. The lookup, size and DB version methods all
 * dereference state that initialize sets.
 */
package com.lanrevel.fevgdi.displaylist;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevDisplayListCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormStackExpressionResultType;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevCentralReferenceSelectorDisplayList extends FevObject {

    private FevDisplayListTOC TOC;  //  This is the contents of the display list
                                    //  itself - stored here for fast access
    protected FevField fevField;
    protected FevClericalAssignment clericalAssignment;
    private FevFormStackExpression contentsFormStackExpression;
    private FevTextBlockExpression contentsDescriptionExpression;
    private FevExecutionContext executionContext;

    public FevCentralReferenceSelectorDisplayList(
            FevField fevField,
            FevFormStackExpression contentsFormStackExpression,
            FevTextBlockExpression contentsDescriptionExpression) {

        this.fevField  = fevField;
        this.contentsFormStackExpression = contentsFormStackExpression;
        this.contentsDescriptionExpression = contentsDescriptionExpression;
    }

    /**
     * Initializes using the execution context of the form set that contains the field.
     */
    public void initialize () {

        FevTopLevelDataEntryForm topLevelDataEntryForm =
                fevField.getContainingTopLevelDataEntryForm ();
        FevDataEntryFormSet formSet = topLevelDataEntryForm.getParentFormSet();
        // The context is kept on the object, unlike the overload, which uses the passed context
        // without storing it.
        this.executionContext = formSet.getExecutionContext ();
        initialize(this.executionContext);
    }

    public void initialize (FevExecutionContext executionContext){
    	FevTopLevelDataEntryForm topLevelDataEntryForm =
                fevField.getContainingTopLevelDataEntryForm ();
        // Uses the panel assignment from the context given, not one created by this list.
        this.clericalAssignment =
                executionContext.getTopLevelDataEntryFormPanelAssignment();
            //  The assistant we need here is a tld panel clerk

        fevField.getFieldPath();
        topLevelDataEntryForm.getFormType();
        FevDisplayListCentralRequest displayListCentralRequest =
                new FevDisplayListCentralRequest(
                        this.contentsFormStackExpression,
                        this.contentsDescriptionExpression,
                        executionContext
                );
        // Asks for notification on reply, and the reply is then read straight back from the same
        // assignment.
        displayListCentralRequest.setNotifyUponReply (true);
        clericalAssignment.assignRequest (
                displayListCentralRequest
        );
        FevDisplayListCentralRequest replyDisplayListCentralRequest =
                (FevDisplayListCentralRequest)
                clericalAssignment.getReplyRequest ();
        // The TOC is taken from the reply request, so size and form code lookups work as soon as
        // initialize returns.
        TOC = replyDisplayListCentralRequest.getTOC();
    }

    public FevDisplayListTOC getTOC () { return TOC; }

    public int getIndexFromFormCode (FevString formCode) {
        return TOC.getIndexFromFormCode(formCode);
    }

    public int size () {
        return TOC.size();
    }

    public FevString getFormType() {
        FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
        // Gives null when the contents expression is not completely defined for the current DB
        // state, instead of resolving its result type.
        if ( ! this.contentsFormStackExpression.isCompletelyDefined (dbState))
            return null;
        FevFormStackExpressionResultType formStackExpressionResultType =
                this.contentsFormStackExpression.getTypeOfExpressionResult (dbState);
        return formStackExpressionResultType.getFormType();
    }


    public void dispose() {
        //  Nothing to dispose here.
    }

    /**
     * Needs initialize to have run, since the clerical assignment is null until then.
     */
    public long getDBVersion () {
        return this.clericalAssignment.getLocalSession().getDBVersion();
    }
}
