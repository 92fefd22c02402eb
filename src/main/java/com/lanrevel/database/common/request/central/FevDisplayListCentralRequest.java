/*
 * Builds a display list on the central server: a table of contents with one text-block entry per
 * form in an evaluated form stack, plus sort keys and selection flags taken from optional header
 * and footer expressions. The requesting side sends the form-stack expression, the per-row
 * description expression and the execution context. The central side evaluates the stack and
 * records it as the session's display list. It then evaluates the description once per form with
 * that form pushed onto the context, filling in a generic name-and-code text where a row's
 * description is blank. The reply carries the TOC and both maps as keyed pairs, so the requesting
 * side rebuilds them without needing the expressions.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <p/>
 * This class abstracts the process of building a display list.
 * A display list consists of a series of items, one for each form row in the selection.
 * <p/>
 * Each item consists of a text block identifying that row.
 * <p/>
 * This class builds that display list based on various components.
 * <p/>
 * The top level components includes:
 * <p/>
 * The form selection
 */

public class FevDisplayListCentralRequest extends FevCentralRequest {

    /**
     * Expression that yields the form stack whose members become the display list rows.
     */
    private FevFormStackExpression contentsFormStackExpression;
    /**
     * Evaluated once per row, with that row's form pushed on the context, to produce the row's
     * description text block.
     */
    private FevTextBlockExpression contentsDescriptionExpression;
    /**
     * Optional; when present, it supplies indexed sort and selection field expressions, as
     * footerExpression does.
     */
    private FevTextBlockExpression headerExpression;
    private FevTextBlockExpression footerExpression;
    /**
     * Context for all evaluations; form contexts are pushed onto it and popped off while the rows
     * are described.
     */
    private FevExecutionContext executionContext;
    /**
     * Filled on the central side by processRequestOnFormeverCentral and rebuilt from the reply on
     * the requesting side.
     */
    private FevDisplayListTOC TOC;

    /**
     * Maps an index to its sort text, merged from header and footer sort expressions; footer
     * entries replace header entries with the same index.
     */
    private HashMap<Integer, FevString> sortKeyMap;
    /**
     * Maps an index to its boolean selection flag, merged the same way from the header and footer
     * selection expressions.
     */
    private HashMap<Integer, Boolean> selectionFlagMap;

    public FevDisplayListCentralRequest() {
        // Handle 15 identifies display list requests, and the other constructors chain here.
        this.requestHandle = 15;
    }


    public FevDisplayListCentralRequest(FevFormStackExpression contentsFormStackExpression,
                                        FevTextBlockExpression contentsDescriptionExpression,
                                        FevTextBlockExpression headerExpression,
                                        FevTextBlockExpression footerExpression,
                                        FevExecutionContext executionContext) {


        this();

        // Master form versions in both contents expressions are fixed to the context's database
        // version before they are stored, so these two expressions and the context must not be
        // null.
        contentsFormStackExpression.fixMasterFormVersions(executionContext.getDBState().getDBVersion());
        contentsDescriptionExpression.fixMasterFormVersions(executionContext.getDBState().getDBVersion());


        this.contentsFormStackExpression = contentsFormStackExpression;
        this.contentsDescriptionExpression = contentsDescriptionExpression;

        this.headerExpression = headerExpression;
        this.footerExpression = footerExpression;

        this.executionContext = executionContext;
    }


    public FevDisplayListCentralRequest(FevFormStackExpression contentsFormStackExpression,
                                        FevTextBlockExpression contentsDescriptionExpression,
                                        FevExecutionContext executionContext) {

        // With no header or footer, the sort and selection maps come out empty.
        this(contentsFormStackExpression, contentsDescriptionExpression,
                null, null, executionContext);

    }


    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {


        // A fresh TOC is made on each run, so a failed stack evaluation below leaves an empty TOC
        // rather than one from an earlier run.
        TOC = new FevDisplayListTOC();


        FevFormStack formStack = null;
        try {
            formStack = contentsFormStackExpression.evaluateAndReturnFormStack(executionContext);
        } catch (Exception e) {
            // Any exception while evaluating the stack ends the session, leaving the session's
            // display list and both maps unset.
            return ABORT_SESSION;
        }

        // The evaluated stack is stored on the session before any row is described.
        centralInstanceSession.setDisplayList(formStack);

        // Sort and selection expressions are evaluated once against the context as it stands,
        // before any form is pushed, so they do not vary from row to row.
        sortKeyMap = getSortKeyMap(executionContext);
        selectionFlagMap = getSelectionFlagMap(executionContext);


        Iterator fevIterator = formStack.iterator();
        while (fevIterator.hasNext()) {
            FevFormContainer formContainer = (FevFormContainer) fevIterator.next();


            FevString formType = formContainer.getDataEntryForm().getFormType();
            FevString formCode = formContainer.getDataEntryForm().getFormCode();
            FevString formName = formContainer.getDataEntryTopForm().getFormName();

            Log.logIfContextDebugOn("++++Pushing %s for display list contents description expression.",
                    formContainer.getMasterForm().getFormType());

            // Pushing the container lets the description expression refer to this row's forms. It
            // is popped right after evaluation, so the next row starts from the same context.
            executionContext.pushFormContext(formContainer);

            FevExpressionResult expressionResult =
                    contentsDescriptionExpression.evaluate(executionContext);

            getHeaderSortExpressions();

            FevTextBlockExpressionResult textBlockExpressionResult =
                    expressionResult.getTextBlockExpressionResult();

            executionContext.popFormContext();

            Log.logIfContextDebugOn("----Popping %s for display list contents description expression.",
                    formContainer.getMasterForm().getFormType());

            FevTextBlock description = textBlockExpressionResult.getTextBlockResult();


            // The user didn't code anything for the content description field
            // so just display the form name and form code

            if (description.isAllWhiteSpace()) {

                // The placeholders ~formName~ and ~formCode~ in the blankSelectionDescriptionText
                // message are replaced by this row's top-form name and data-entry form code.
                HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
                proxyMap.put(new FevString("~formName~"), formName);
                proxyMap.put(new FevString("~formCode~"), formCode);

                FevString text = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
                        "DataFormSetSelectionPageMessages",
                        "blankSelectionDescriptionText",
                        proxyMap);

                // The fallback description is shown in the bold sans-serif font.
                description = new FevTextBlock(text, FevFont.getFormeverBoldSansSerifFont());

            }

            // Adds one TOC member per container, in the stack's iteration order, keyed by the
            // data-entry form's code and type.
            TOC.addMember(formCode, formType, description);
        }

        return OK;
    }

    /**
     * Evaluates each header selection expression and then each footer one, keying each boolean
     * result by its index. For example, header index 2 giving true and footer index 2 giving false
     * leave 2 mapped to false. A result that is not boolean is reported through Log.fatal before
     * the cast.
     */
    private HashMap<Integer, Boolean> getSelectionFlagMap(FevExecutionContext executionContext) {

        HashMap<Integer, Boolean> selectionFlagMap = new HashMap<Integer, Boolean>();

        HashMap<Integer, FevFieldExpression> headerSelectionExpressions = getHeaderSelectionExpressions();

        Iterator<Integer> keyIterator = headerSelectionExpressions.keySet().iterator();
        while (keyIterator.hasNext()) {
            int index = keyIterator.next();
            FevExpressionResult expressionResult = headerSelectionExpressions.get(index).evaluate(executionContext);
            if (!expressionResult.getExpressionResultType().isBooleanType()) {
                Log.fatal("Expecting Boolean expression result. Found: %s", expressionResult.getExpressionResultType());
            }

            FevBooleanExpressionResult booleanExpressionResult = (FevBooleanExpressionResult) expressionResult;
            boolean selection = booleanExpressionResult.getBooleanResult();
            selectionFlagMap.put(index, selection);
        }

        HashMap<Integer, FevFieldExpression> footerSelectionExpressions = getFooterSelectionExpressions();

        keyIterator = footerSelectionExpressions.keySet().iterator();
        while (keyIterator.hasNext()) {
            int index = keyIterator.next();
            FevExpressionResult expressionResult = footerSelectionExpressions.get(index).evaluate(executionContext);
            if (!expressionResult.getExpressionResultType().isBooleanType()) {
                Log.fatal("Expecting Boolean expression result. Found: %s", expressionResult.getExpressionResultType());
            }

            FevBooleanExpressionResult booleanExpressionResult = (FevBooleanExpressionResult) expressionResult;
            boolean selection = booleanExpressionResult.getBooleanResult();
            selectionFlagMap.put(index, selection);
        }


        return selectionFlagMap;
    }

    /**
     * Works like getSelectionFlagMap but requires text-block results and stores each block's
     * sorting text. A footer key again overwrites a header key with the same index.
     */
    private HashMap<Integer, FevString> getSortKeyMap(FevExecutionContext executionContext) {

        HashMap<Integer, FevString> sortKeyMap = new HashMap<Integer, FevString>();

        HashMap<Integer, FevFieldExpression> headerSortExpressions = getHeaderSortExpressions();

        Iterator<Integer> keyIterator = headerSortExpressions.keySet().iterator();
        while (keyIterator.hasNext()) {
            int index = keyIterator.next();
            FevExpressionResult expressionResult = headerSortExpressions.get(index).evaluate(executionContext);

            if (!expressionResult.getExpressionResultType().isTextBlockType()) {
                Log.fatal("Expecting Text Block expression result. Found: %s",
                        expressionResult.getExpressionResultType());
            }
            FevTextBlockExpressionResult textBlockExpressionResult = (FevTextBlockExpressionResult) expressionResult;

            FevString sortKey = textBlockExpressionResult.getTextBlockResult().getSortingText();
            sortKeyMap.put(index, sortKey);
        }

        HashMap<Integer, FevFieldExpression> footerSortExpressions = getFooterSortExpressions();

        keyIterator = footerSortExpressions.keySet().iterator();
        while (keyIterator.hasNext()) {
            int index = keyIterator.next();
            FevExpressionResult expressionResult = footerSortExpressions.get(index).evaluate(executionContext);

            if (!expressionResult.getExpressionResultType().isTextBlockType()) {
                Log.fatal("Expecting Text Block expression result. Found: %s",
                        expressionResult.getExpressionResultType());
            }

            FevTextBlockExpressionResult textBlockExpressionResult = (FevTextBlockExpressionResult) expressionResult;

            FevString sortKey = textBlockExpressionResult.getTextBlockResult().getSortingText();
            sortKeyMap.put(index, sortKey);
        }

        return sortKeyMap;
    }

    /**
     * Returns the header's sort expression map, or a new empty map when there is no header. The
     * three getters below follow the same pattern for header selection, footer sort and footer
     * selection.
     */
    private HashMap<Integer, FevFieldExpression> getHeaderSortExpressions() {
        HashMap<Integer, FevFieldExpression> sortMap = new HashMap<Integer, FevFieldExpression>();
        if (headerExpression != null) {
            sortMap = headerExpression.getSortExpressionMap();
        }
        return sortMap;
    }

    private HashMap<Integer, FevFieldExpression> getHeaderSelectionExpressions() {
        HashMap<Integer, FevFieldExpression> selectionMap = new HashMap<Integer, FevFieldExpression>();
        if (headerExpression != null) {
            selectionMap = headerExpression.getSelectionExpressionMap();
        }
        return selectionMap;
    }

    private HashMap<Integer, FevFieldExpression> getFooterSortExpressions() {
        HashMap<Integer, FevFieldExpression> sortMap = new HashMap<Integer, FevFieldExpression>();
        if (footerExpression != null) {
            sortMap = footerExpression.getSortExpressionMap();
        }
        return sortMap;
    }

    private HashMap<Integer, FevFieldExpression> getFooterSelectionExpressions() {
        HashMap<Integer, FevFieldExpression> selectionMap = new HashMap<Integer, FevFieldExpression>();
        if (footerExpression != null) {
            selectionMap = footerExpression.getSelectionExpressionMap();
        }
        return selectionMap;
    }

    public void processReply(FevLocalSessionForCentralService localSession) {

    }

    /**
     * Null until the request has been processed or its reply has been read.
     */
    public FevDisplayListTOC getTOC() {
        return TOC;
    }

    public HashMap<Integer, FevString> getSortKeyMap() {
        return sortKeyMap;
    }

    public HashMap<Integer, Boolean> getSelectionFlagMap() {
        return selectionFlagMap;
    }

    /**
     * Only the contents expressions and the context are written. Header and footer expressions are
     * not, so a request rebuilt by readRequestData has neither and yields empty sort and selection
     * maps.
     */
    @Override
    protected void writeRequestData(FevOutputStream out) throws FevStreamException {
        contentsFormStackExpression.write(out);
        contentsDescriptionExpression.write(out);
        executionContext.write(out);
    }


    @Override
    public void readRequestData(FevInputStream in) throws FevStreamException {

        // The order must match writeRequestData: form-stack expression, then description
        // expression, then context.
        contentsFormStackExpression = FevFormStackExpression.
                constructFormStackExpressionFromInputStream(null, in);
        contentsDescriptionExpression = FevTextBlockExpression.
                constructFevTextBlockExpressionFromInputStream(null, in);

        executionContext = FevExecutionContext.constructExecutionContextFromInputStream(in);
        // Applied to the rebuilt context right after it is read, before any evaluation uses it.
        setCacheIntoExecutionContext(executionContext);

    }


    @Override
    protected void writeReplyData(FevOutputStream out) throws FevStreamException {

        // Layout is the TOC, then the sort-key count and each int index with its string, then the
        // selection count and each int index with its boolean. Keys travel with their values, so
        // HashMap iteration order does not matter; two sort keys and one flag give counts of 2 and
        // 1.
        TOC.write(out);
        int numberSortKeys = sortKeyMap.size();
        out.writeInt(numberSortKeys);
        Iterator<Integer> keyIterator = sortKeyMap.keySet().iterator();

        while (keyIterator.hasNext()) {
            Integer key = keyIterator.next();
            FevString sortKey = sortKeyMap.get(key);
            out.writeInt(key);
            sortKey.write(out);
        }

        int numberSelectionKeys = selectionFlagMap.size();
        out.writeInt(numberSelectionKeys);
        keyIterator = selectionFlagMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            Integer key = keyIterator.next();
            Boolean flag = selectionFlagMap.get(key);
            out.writeInt(key);
            out.writeBoolean(flag);
        }

    }

    @Override
    protected void readReplyData(FevInputStream in) throws FevStreamException {

        // Mirrors writeReplyData field by field; both maps are replaced, not merged.
        TOC = FevDisplayListTOC.constructFevDisplayListTOCFromInputStream(in);

        int numberSortKeys = in.readInt();

        sortKeyMap = new HashMap<Integer, FevString>();

        for (int i = 0; i < numberSortKeys; i++) {
            int index = in.readInt();
            FevString sortKey = FevString.constructFevStringFromInputStream(in);
            sortKeyMap.put(index, sortKey);
        }

        int numberSelectionKeys = in.readInt();
        selectionFlagMap = new HashMap<Integer, Boolean>();

        for (int i = 0; i < numberSelectionKeys; i++) {
            int index = in.readInt();
            boolean selection = in.readBoolean();
            selectionFlagMap.put(index, selection);
        }

    }

    /**
     * Names the master form shared by the stack members, resolved at the ETERNITY state. The name
     * stays NULL when no description expression is set or no master form is found.
     */
    public String toString() {
        FevString formName = new FevString("NULL");
        if (contentsDescriptionExpression != null) {

            FevMasterForm masterFormOfFormStackMembers =
                    contentsFormStackExpression.getMasterFormOfFormStackMembers(FevDBState.ETERNITY);

            if (masterFormOfFormStackMembers != null) {
                formName = masterFormOfFormStackMembers.getFormName();
            }
        }

        return String.format("Display list request %s", formName);
    }

}
