/*
 * Implements a statement that, when run, opens a selection list of the forms in a chosen form
 * stack, and that also drives its own editing layout, stream format and error messages. During
 * editing, state IDs from the layout script reach the layoutable callbacks below. Those callbacks
 * read or replace the two titles, the form stack expression, the description, header and footer
 * expressions, and the contents variety. After each edit, handleMessages re-evaluates the "form
 * stack must be defined" message. At execution the stored expressions go to an entity or a
 * transaction selection page, unless a page started from the same button is already open. Reading
 * accepts stream versions 0 to 2 and then marks the statement as current.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevEntityDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevTransactionDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFormSelectionListStatement extends FevStatement {
    /**
     * Version set on new statements and restored after every read; readStatementData dispatches on
     * the stored version, so raising this needs a matching reader case.
     */
    private static final byte CURRENT_VERSION = 2;

    public static int MAXIMUM_NUMBER_COLUMNS_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK = 70;

    public static int MAXIMUM_NUMBER_LINES_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK = 5;

    /**
     * Added to the statement's unique error message ID to form the ID of the missing form stack
     * message; with a unique ID of 3000 the message is registered and removed as 3100.
     */
    public static int FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID = 100;

    /**
     * Passed as the icon title to both page types and used for the "~folder label~" proxy; editing
     * it through the folderLabel state also overwrites listTitle.
     */
    private FevStatefulText iconTitle;
    /**
     * Becomes the folder title when execute builds a page; the listTitle state is the only edit
     * that changes it without touching iconTitle.
     */
    private FevStatefulText listTitle;

    /**
     * Selects the forms the list shows; its master form decides between an entity and a
     * transaction page at execution, and it is replaced whenever a new stack is chosen.
     */
    private FevFormStackExpression contentsFormStackExpression;

    /**
     * Parsed against the chosen stack's path, which pushStateIntoParseContext supplies; it is
     * reset to empty whenever the stack changes.
     */
    private FevTextBlockExpression contentsDescriptionExpression;

    private FevSelectionListContentsVariety folderContentsVariety;

    /**
     * The header and footer flags decide whether their expressions are fixed, written, copied and
     * checked for dependencies. They also set the visibility of the header and footer groups, and
     * the two choice states toggle them.
     */
    private boolean hasHeader;
    private boolean hasFooter;
    private FevTextBlockExpression headerExpression;
    private FevTextBlockExpression footerExpression;

    /**
     * The state, choice and subordinate IDs named here are the IDs the layoutable methods below
     * must recognise, matched ignoring case. The contentDescription group is marked to update the
     * parse context, which matches the push and pop handling for that ID.
     */
    private static final String LAYOUT_SCRIPT = "^layout:FevFormSelectionListStatement^^view:init^\n^group:marginGroup:backgroundColor;transparent^ List Title: ^dataEntry:FolderLabel:label:prompt;No title set^\n Form Stack: ^formStackChooser:contentsFormStackExpression:top level and dependent:Select form stack^\n" + "^group:contentDescription:update parse context^^choice:headerChoice:No header;Has header^^group:headerGroup^Header: ^subordinateLayout:header:static^\n^/group^ ContentDescription: ^subordinateLayout:contentDescription:static^\n\n^SubordinateLayout:ContentsVariety^\n^choice:footerChoice:No footer;Has footer^^group:footerGroup^Footer: ^subordinateLayout:footer:static^\n^/group^\n\n^messageDisplay:EntityFolderMessages^ ^/group^^/group^^/view^^/layout^";

    /**
     * Last chosen path that pointed to a selected form stack, returned by
     * getPreviousMasterFormFormStackPath; null until such a path is chosen.
     */
    private FevMasterFormFormStackPath previousMasterFormFormStackPath;

    public FevFormSelectionListStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        setVersion(CURRENT_VERSION);

        // Written as the start and end marker around this statement's stream data, and expected at
        // both ends when reading.
        super.handle = 20018;

        this.iconTitle = FevStatefulText.EMPTY_STATEFUL_TEXT;
        this.listTitle = FevStatefulText.EMPTY_STATEFUL_TEXT;
        this.contentsFormStackExpression = new FevFormStackExpression(this);
        // Voided forms are excluded; handleFormStackSelectedClick sets the same flag on each
        // replacement expression.
        this.contentsFormStackExpression.setIncludeVoidsFlag(false);
        this.contentsDescriptionExpression = new FevTextBlockExpression(this);

        this.folderContentsVariety = new FevSelectionListContentsVariety();

        // Header and footer exist as empty expressions even while their flags are false, so
        // layoutSubordinate and the page constructors receive an object in every case.
        this.headerExpression = new FevTextBlockExpression(this);
        this.footerExpression = new FevTextBlockExpression(this);
    }

    public FevString getIconTitle() {
        return iconTitle.getText();
    }

    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
        contentsFormStackExpression.fixMasterFormVersions(masterFormDBVersion);
        contentsDescriptionExpression.fixMasterFormVersions(masterFormDBVersion);
        if (hasHeader)
            headerExpression.fixMasterFormVersions(masterFormDBVersion);
        if (hasFooter)
            footerExpression.fixMasterFormVersions(masterFormDBVersion);
    }

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex,
            FevDBState dbState) {
        // Tests the description, then the form stack, then the header and footer only when
        // enabled, returning true on the first match; getDependentInfo tests in the same order and
        // must stay in step with it.
        boolean dependent = contentsDescriptionExpression.isDependentOn(
                formType, fieldIndex, dbState)
                || contentsFormStackExpression.isDependentOn(formType,
                        fieldIndex, dbState);
        if (dependent)
            return true;

        if (hasHeader)
            dependent = headerExpression.isDependentOn(formType,
                    fieldIndex, dbState);
        if (dependent)
            return true;

        if (hasFooter)
            dependent = footerExpression.isDependentOn(formType,
                    fieldIndex, dbState);

        return dependent;
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType,
            int fieldIndex, FevDBState dbState) {
        // Builds the trace for the first dependent expression, in the same order isDependentOn
        // uses, so a true result there gives a non-null trace here; returns null when nothing
        // depends on the field.
        if (contentsDescriptionExpression.isDependentOn(formType,
                fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(),
                    contentsDescriptionExpression);
        } else if (contentsFormStackExpression.isDependentOn(formType,
                fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(),
                    contentsFormStackExpression);
        } else if (hasHeader
                && headerExpression.isDependentOn(formType,
                        fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), headerExpression);
        } else if (hasFooter
                && footerExpression.isDependentOn(formType,
                        fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), footerExpression);
        }

        return null;
    }

    @Override
    public boolean isCompletelyDefined(FevDBState dbState) {
        // Returns true whether or not a form stack is chosen; a missing stack is reported only
        // through the editing error message.
        return true;
    }

    @Override
    public void execute(FevExecutionContext executionContext) {
        FevDataEntryFormPanel dataEntryFormPanel = getDataEntryFormPanel(executionContext);

        // Is there already a folder panel open on the current document with the
        // same set of forms? If so, just bring that forward

        FevMasterForm masterFormOfSelectionList = contentsFormStackExpression
                .getMasterFormOfFormStackMembers(executionContext.getDBState());
        FevString formTypeOfList = masterFormOfSelectionList.getFormType();

        ArrayList<FevDataEntryFormSetSelectionPage> dataEntryFormSetSelectionPagesWithGivenFormType =
        FevLocalMain.getLocalMain().getFevOffice()
                .getDataEntryFormSetSelectionPagesWithGivenFormType(
                        formTypeOfList);

        // Identifies the button that started this list: the containing top-level form's code
        // followed by this statement's unique error message ID. New pages store it so a later run
        // can find them.
        FevString currentStartingActionButtonID = dataEntryFormPanel.getContainingTopLevelForm()
                .getFormCode().concat(new FevString(getUniqueErrorMessageID()));

        // Only pages started by an action button are compared. A match is moved to the front and
        // its parent repainted, and execution stops without building a new page.
        for (FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage : dataEntryFormSetSelectionPagesWithGivenFormType) {
            if (dataEntryFormSetSelectionPage.isStartedByActionButton()) {
                FevString id = dataEntryFormSetSelectionPage
                        .getStartingActionButtonID();
                if (currentStartingActionButtonID.equals(id)) {
                    dataEntryFormSetSelectionPage.moveToFrontOfCurrentLayer();
                    dataEntryFormSetSelectionPage.getFevGDIParent()
                            .invalidate();
                    return;
                }
            }
        }

        FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = null;

        // Entity master forms get an entity page; every other master form gets a transaction page,
        // which also needs the transaction type and the current accounting period name.
        if (masterFormOfSelectionList.isEntityMasterForm()) {
            dataEntryFormSetSelectionPage = getEntityFormSetSelectionPage(
                    listTitle.getText(), false);
        } else {
            dataEntryFormSetSelectionPage = getTransactionFormSetSelectionPage(
                    listTitle.getText(),
                    getTransactionType(executionContext.getDBState()),
                    FevLocalMain.getLocalMain().getCurrentAccountingPeriodName(), false);
        }

        // The execution context is set before initialize. The page is then placed to the right of
        // the calling panel, passed through setPositionToMakesSurePanelIsVisible, and shown at
        // half scale.
        dataEntryFormSetSelectionPage.setExecutionContext(executionContext);
        dataEntryFormSetSelectionPage.initialize();

        dataEntryFormSetSelectionPage
                .setPosition(getPreferredSelectionListPosition(executionContext));
        dataEntryFormSetSelectionPage.setPositionToMakesSurePanelIsVisible();
        dataEntryFormSetSelectionPage.setScaleFactor(getSelectionListScaleFactor());

        // The starting ID stored here is what the duplicate check above compares on later runs.
        dataEntryFormSetSelectionPage.setMinimizeOnCloseButtonClick(false);
        dataEntryFormSetSelectionPage.setStartingActionButtonID(currentStartingActionButtonID);

        // The page is attached under the calling panel and its clerk becomes the active sub-clerk
        // before the page is made visible.
        dataEntryFormPanel.makePanelSubordinateAndDisplayOnFevOffice(dataEntryFormSetSelectionPage);
        dataEntryFormPanel.getFevClerk().setActiveSubClerk(
                dataEntryFormSetSelectionPage.getFevClerk());
        dataEntryFormSetSelectionPage.setVisible(true);
    }

    /**
     * Top-level forms and sub-forms each expose their own panel; any other context form leaves the
     * result null.
     */
    private FevDataEntryFormPanel getDataEntryFormPanel(
            FevExecutionContext executionContext) {
        FevDataEntryFormPanel dataEntryFormPanel = null;
        FevDataEntryForm dataEntryForm = executionContext.getContextForm();
        if (dataEntryForm instanceof FevTopLevelDataEntryForm) {
            FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) dataEntryForm;
            dataEntryFormPanel = topLevelDataEntryForm.getDataEntryFormPanel();
        } else if (dataEntryForm instanceof FevDataEntrySubForm) {
            FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm) dataEntryForm;
            dataEntryFormPanel = dataEntrySubForm.getDataEntrySubFormPanel();
        }
        return dataEntryFormPanel;
    }

    private FevPoint getPreferredSelectionListPosition(
            FevExecutionContext executionContext) {
        FevDataEntryFormPanel dataEntryFormPanel = getDataEntryFormPanel(executionContext);
        // Offsets the GDI parent's position by the panel width, then 50 more to the right; a
        // parent at (100, 40) with a panel 600 wide gives (750, 40).
        FevPoint parentRightCornerPosition = dataEntryFormPanel.getFevGDIParent()
                .getPosition()
                .translate(dataEntryFormPanel.getWidth(), 0);
        return parentRightCornerPosition.translate(50, 0);
    }

    private double getSelectionListScaleFactor() {
        return 0.50;
    }

    public FevDataEntryFormSetSelectionPage getEntityFormSetSelectionPage(
            FevString folderTitle, boolean locked) {
        // New pages start at tab position 0 with no tabs and a folder status of 100, the same
        // values the transaction builder uses.
        int tabPosition = 0;
        int numberTabs = 0;
        final int COMPLETE_FOLDER_STATUS = 100;

        FevDataEntryFormSetSelectionPage formSetSelectionPage = new FevEntityDataEntryFormSetSelectionPage(
                FevLocalMain.getLocalMain().getFevOffice(),
                contentsFormStackExpression,
                contentsDescriptionExpression, iconTitle.getText(), folderTitle,
                folderContentsVariety, tabPosition, numberTabs,
                COMPLETE_FOLDER_STATUS, locked,
                headerExpression, footerExpression);
        return formSetSelectionPage;
    }

    public FevDataEntryFormSetSelectionPage getTransactionFormSetSelectionPage(
            FevString folderTitle, FevString transactionType,
            FevString periodName, boolean locked) {
        int tabPosition = 0;
        int numberTabs = 0;
        final int COMPLETE_FOLDER_STATUS = 100;
        // This constructor takes folderContentsVariety before the icon title, the reverse of the
        // entity page's argument order.
        FevDataEntryFormSetSelectionPage formSetSelectionPage = new FevTransactionDataEntryFormSetSelectionPage(
                FevLocalMain.getLocalMain().getFevOffice(),
                contentsFormStackExpression, contentsDescriptionExpression,
                folderContentsVariety, iconTitle.getText(),
                folderTitle, transactionType, periodName, tabPosition,
                numberTabs, COMPLETE_FOLDER_STATUS,
                locked, headerExpression, footerExpression);

        return formSetSelectionPage;
    }

    /**
     * Reads the type from the master form's transaction type field. With no master form, the fixed
     * string "XX" is returned. A master form that is not top level or is an entity form, or a
     * field of another class, is reported through Log.fatal.
     */
    private FevString getTransactionType(FevDBState dbState) {
        FevMasterForm masterForm = contentsFormStackExpression.getMasterFormOfFormStackMembers(dbState);
        if (masterForm == null) {
            return new FevString("XX");
        }
        if (!masterForm.isTopLevel())
            Log.fatal(
                    "A fiscal folder can only have top level forms. Found:%s",
                    masterForm.getFormType());
        if (masterForm.isEntityMasterForm())
            Log.fatal(
                    "A fiscal folder can only have transaction forms. Found: %s",
                    masterForm.getFormType());

        FevString transactionTypeLabel = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE;
        FevField transactionTypeField = masterForm
                .getFieldFromForm(transactionTypeLabel);
        if (!(transactionTypeField instanceof FevTransactionType))
            Log.fatal("Expecting FevTransactionType. Found: %s",
                    transactionTypeField.getClassName());
        FevTransactionType transactionType = (FevTransactionType) transactionTypeField;
        return transactionType.getTransactionTypeString();
    }

    @Override
    public FevFormSelectionListStatement copy(FevParseElement parentParseElement) {
        // The copy is built under the new parent and then filled from this statement.
        FevFormSelectionListStatement copy = new FevFormSelectionListStatement(
                (FevStatementElement) parentParseElement);
        copy.copyData(this);
        return copy;
    }

    public void copyData(FevFormSelectionListStatement source) {
        super.copyData(source);

        // Titles are shared by reference, while the expressions are copied with the new statement
        // as their parent.
        this.iconTitle = source.iconTitle;
        this.listTitle = source.listTitle;
        this.contentsFormStackExpression = source.contentsFormStackExpression
                .copy(this);
        this.contentsDescriptionExpression = source.contentsDescriptionExpression
                .copy(this);

        // Keeping the unique ID gives the copy the same starting button ID and message IDs as the
        // source.
        setUniqueErrorMessageID(source.getUniqueErrorMessageID());

        this.hasHeader = source.hasHeader;
        this.hasFooter = source.hasFooter;

        // Disabled header and footer are not copied, so the copy keeps the empty expressions from
        // its constructor.
        if (hasHeader)
            this.headerExpression = source.headerExpression.copy(this);
        if (hasFooter)
            this.footerExpression = source.footerExpression.copy(this);
    }

    // =======================================================================

    // FILE WRITING AND READING
    // =======================================================================
    @Override
    public void writeStatementData(FevOutputStream out)
            throws FevStreamException {
        // Version 2 layout: the titles, stack, description and variety, then both flags, then the
        // header and footer only when their flags are set, all between handle markers.
        // readStatementData_V2 reads the fields in exactly this order.
        out.writeHandleStartMarker(handle);

        iconTitle.write(out);
        listTitle.write(out);
        contentsFormStackExpression.write(out);
        contentsDescriptionExpression.write(out);
        folderContentsVariety.write(out);

        out.writeBoolean(hasHeader);
        out.writeBoolean(hasFooter);

        if (hasHeader)
            headerExpression.write(out);
        if (hasFooter)
            footerExpression.write(out);

        out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException {
        // Dispatches on the version stored with the statement; an unknown version goes to
        // Log.fatal.
        switch (getVersion()) {
            case 0:
                readStatementData_V0(in);
                break;
            case 1:
                readStatementData_V1(in);
                break;
            case 2:
                readStatementData_V2(in);
                break;
            default:
                Log.fatal(
                        "Unknown version for form selection list statement: %d",
                        getVersion());
        }
        // After any read the version becomes current, so the next write uses the version 2 layout
        // even for older data.
        setVersion(CURRENT_VERSION);
    }

    public void readStatementData_V0(FevInputStream in)
            throws FevStreamException {
        // Version 0 data has no contents variety, so the default from the constructor stays, and
        // it has no header or footer.
        in.readHandleStartMarker(handle);

        this.iconTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        this.listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        this.contentsFormStackExpression = FevFormStackExpression
                .constructFormStackExpressionFromInputStream(this, in);
        this.contentsDescriptionExpression = FevTextBlockExpression
                .constructFevTextBlockExpressionFromInputStream(this, in);

        in.readHandleEndMarker(handle);

        this.hasHeader = false;
        this.hasFooter = false;
    }

    public void readStatementData_V1(FevInputStream in)
            throws FevStreamException {
        in.readHandleStartMarker(handle);

        this.iconTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        this.listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        this.contentsFormStackExpression = FevFormStackExpression
                .constructFormStackExpressionFromInputStream(this, in);
        this.contentsDescriptionExpression = FevTextBlockExpression
                .constructFevTextBlockExpressionFromInputStream(this, in);

        // Version 1 adds the contents variety after the description and still has no header or
        // footer.
        this.folderContentsVariety = new FevSelectionListContentsVariety(in);

        in.readHandleEndMarker(handle);

        this.hasHeader = false;
        this.hasFooter = false;
    }

    public void readStatementData_V2(FevInputStream in)
            throws FevStreamException {
        in.readHandleStartMarker(handle);

        this.iconTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        this.listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        this.contentsFormStackExpression = FevFormStackExpression
                .constructFormStackExpressionFromInputStream(this, in);
        this.contentsDescriptionExpression = FevTextBlockExpression
                .constructFevTextBlockExpressionFromInputStream(this, in);

        this.folderContentsVariety = new FevSelectionListContentsVariety(in);

        // The flags come before the optional expressions, mirroring writeStatementData.
        this.hasHeader = in.readBoolean();
        this.hasFooter = in.readBoolean();
        // In version 2 data the header and footer expressions are empty whenever their flag is
        // false. In version 0 and 1 data they keep the empty expressions made in the constructor.
        this.headerExpression = new FevTextBlockExpression(this);
        if (hasHeader) {
            this.headerExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(this);
        }
        this.footerExpression = new FevTextBlockExpression(this);
        if (hasFooter) {
            this.footerExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(this);
        }
        in.readHandleEndMarker(handle);
    }

    // LAYOUTABLE
    // ============================================================

    public static FevString getStaticLayoutScript() {
        // Each call builds a new FevString from the same script text.
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(
            FevParseContext parseContext, String stateID) {
        // Matching ignores case, so the layout's "FolderLabel" state reaches this branch; any
        // other ID is reported and yields null.
        if (stateID.equalsIgnoreCase("folderLabel")) {
            return iconTitle;
        } else if (stateID.equalsIgnoreCase("listTitle")) {
            return listTitle;
        } else {
            Log.fatal("Unrecognized state id for getting stateful text: %s",
                    stateID);
            return null;
        }
    }

    @Override
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(
            String stateID) {
        // checkID confirms the ID is the single chooser this statement declares.
        checkID(stateID, "contentsFormStackExpression");
        return contentsFormStackExpression.getMasterFormFormStackPath();
    }

    @Override
    public boolean showOrganizationFormStackChoices(
            FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("contentsFormStackExpression")) {
            return true;
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
            return false;
        }
    }

    @Override
    public boolean isFormStackAppropriateForChoosing(
            FevParseContext parseContext, String stateObjectID,
            FevMasterFormFormStackPath masterFormFormStackPath) {
        checkID(stateObjectID, "contentsFormStackExpression");

        // Rejects sub master forms and then the reports, server, exports, currency and
        // organisation form types. The path must be a backward reference stack. Its last reference
        // must not sit in an attachment list, and inside a code field only sub-component 0 is
        // allowed, so a reference through sub-component 2 returns false.
        FevMasterForm masterFormOfStackMembers = masterFormFormStackPath
                .getMasterFormOfTargetFormStackMembers(parseContext.getDBState());

        if (masterFormOfStackMembers.isSubMasterForm()) {
            return false;
        }

        FevString formType = masterFormOfStackMembers.getFormType();
        if (FevFormAndFieldCharacteristics.isReportsFormType(formType)
                || FevFormAndFieldCharacteristics.isServerFormType(formType)
                || FevFormAndFieldCharacteristics.isExportsFormType(formType)
                || FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE.equals(formType)
                || FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE.equals(formType)) {
            return false;
        }

        if (!masterFormFormStackPath.isBackwardReferenceFormStack())
            return false;

        FevReferenceLocation referenceLocation = masterFormFormStackPath
                .getLastComponent().getReferenceLocation();

        if (referenceLocation.isAttachmentListLocation())
            return false;

        if (referenceLocation.isLocationSubComponentOfCodeField()
                && referenceLocation.getSubComponentIndex() != 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(
            FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("contentDescription")) {
            // The description group appears only once a form stack is chosen; unknown group IDs go
            // to the superclass.
            return contentsFormStackExpression.isPointingToAFormStack();
        } else if (groupID.equalsIgnoreCase("headerGroup")) {
            return hasHeader;
        } else if (groupID.equalsIgnoreCase("footerGroup")) {
            return hasFooter;
        }

        return super.getGroupVisibilityFromLayoutableObject(parseContext,
                groupID);
    }

    @Override
    public int getChoiceValueFromLayoutableObject(
            FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("headerChoice")) {
            // Values index the choice options in the layout script, so 0 is "No header" and 1 is
            // "Has header"; -1 is returned after logging an unknown ID.
            return hasHeader ? 1 : 0;
        } else if (stateID.equalsIgnoreCase("footerChoice")) {
            return hasFooter ? 1 : 0;
        } else {
            Log.fatal("Unknown choice stateID %s", stateID);
        }
        return -1;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(
            FevParseContext parseContext,
            FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("headerChoice")) {
            // A click only flips the flag and keeps the expression. If the statement is written
            // and read back while the flag is off, the expression returns empty.
            hasHeader = !hasHeader;
        } else if (stateID.equalsIgnoreCase("footerChoice")) {
            hasFooter = !hasFooter;
        } else {
            Log.fatal("Unknown choice stateID %s", stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
        if (stateID.equalsIgnoreCase("contentDescription")) {
            // Pushes the chosen stack's path so the description is parsed against it.
            // popStateFromParseContext undoes this with popMasterFormStackToPreviousMark, so the
            // two calls must come in pairs. Header and footer IDs are accepted but push nothing.
            parseContext.push(contentsFormStackExpression.getMasterFormFormStackPath());
        } else if (!stateID.equalsIgnoreCase("header")
                && !stateID.equalsIgnoreCase("footer")) {
            Log.fatal(
                    "Unknown state id for pushing state into parse context: %s",
                    stateID);
        }
    }

    @Override
    public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
        if (stateID.equalsIgnoreCase("contentDescription")) {
            parseContext.popMasterFormStackToPreviousMark();
        } else if (!stateID.equalsIgnoreCase("header")
                && !stateID.equalsIgnoreCase("footer")) {
            Log.fatal(
                    "Unknown state id for pushing state into parse context: %s",
                    stateID);
        }
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(
            FevParseContext parseContext,
            FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        // folderLabel sets both titles to the same stateful text and listTitle sets only the list
        // title; either way, messages are re-evaluated afterwards.
        checkID(dataEntryStateObject, "folderLabel", "listTitle");

        if (dataEntryStateObject.getID().equalsIgnoreCase("folderLabel")) {
            iconTitle = statefulText;
            listTitle = statefulText;
        } else if (dataEntryStateObject.getID().equalsIgnoreCase("listTitle")) {
            listTitle = statefulText;
        } else {
            Log.fatal(
                    "Unknown state ID announcing a state event text change: %s",
                    dataEntryStateObject.getID());
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleFormStackSelectedClick(
            FevParseContext parseContext,
            FevDIFormStackChooserState formStackChooserState,
            FevMasterFormFormStackPath masterFormFormStackPath) {
        checkID(formStackChooserState, "contentsFormStackExpression");

        // Only a path pointing at a selected stack is remembered as the previous one.
        if (masterFormFormStackPath.isPointingToASelectedFormStack()) {
            previousMasterFormFormStackPath = masterFormFormStackPath;
        }

        // The new stack expression again excludes voids, and the description starts empty so it no
        // longer refers to the previous stack's forms.
        this.contentsFormStackExpression = new FevFormStackExpression(this,
                masterFormFormStackPath);
        this.contentsFormStackExpression.setIncludeVoidsFlag(false);

        this.contentsDescriptionExpression = new FevTextBlockExpression(this);
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(
            String ID) {
        // The ID is ignored because this statement declares one chooser.
        return previousMasterFormFormStackPath;
    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // Each subordinate ID from the layout script maps to the object that adds its own state to
        // the layout; any other ID is reported through Log.fatal.
        if (subordinateID.equalsIgnoreCase("contentDescription")) {
            contentsDescriptionExpression.addStateToLayout(layout);
        } else if (subordinateID.equalsIgnoreCase("header")) {
            headerExpression.addStateToLayout(layout);
        } else if (subordinateID.equalsIgnoreCase("footer")) {
            footerExpression.addStateToLayout(layout);
        } else if (subordinateID.equalsIgnoreCase("ContentsVariety")) {
            folderContentsVariety.addStateToLayout(layout);
        } else {
            Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext,
            FevField field, String stateID) {
        // Excludes voided fields, text fields and the form name field; all other fields can be
        // chosen.
        if (field.isVoided())
            return false;

        if (field.isTextField()) {
            return false;
        }

        if (field.getLabel().equalsIgnoreCase(
                FevFormAndFieldCharacteristics.FORM_NAME_LABEL)) {
            return false;
        }

        return true;
    }

    @Override
    public FevString getProxyFromLayoutableObject(
            FevParseContext parseContext, String proxyName) {

        // Fills the "~folder label~" placeholder in the formStackMustBeDefined message from
        // iconTitle; an empty title gives the unsetListTitle text instead.
        if (proxyName.equalsIgnoreCase("~folder label~")) {
            FevString listTitleString = iconTitle.getText();
            if (listTitleString.length() == 0) {
                listTitleString = FevLayoutScriptManager.getMessageText(
                        getMessageLayoutID(), "unsetListTitle");
            }
            return listTitleString;
        } else {
            Log.fatal("Unknown proxy name: %s", proxyName);
        }
        return null;
    }

    // Statement State Management
    // ============================================================

    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState databaseState) {
        // Messages change only when the editing state actually changes. This runs before the
        // superclass records the new state, so isBeingEdited still reports the old one here.
        if (!beingEdited && isBeingEdited()) {
            removeAllMessages();
        } else if (beingEdited && !isBeingEdited()) {
            handleMessages();
        }
        super.setBeingEdited(beingEdited, databaseState);
    }

    private void handleMessages() {
        // Clearing first means repeated calls leave at most one missing-stack message.
        removeAllMessages();

        if (!contentsFormStackExpression.isPointingToAFormStack()) {
            setFormStackMustBeSetUpMessage();
        }
    }

    private void removeAllMessages() {
        removeFormStackMustBeSetUpMessage();
    }

    private void setFormStackMustBeSetUpMessage() {
        // The sum of the unique ID and the offset must match the one used by
        // removeFormStackMustBeSetUpMessage.
        setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeDefined",
                getUniqueErrorMessageID()
                        + FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID);
    }

    private void removeFormStackMustBeSetUpMessage() {
        removeErrorMessageFromField(getUniqueErrorMessageID()
                + FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID);
    }

    /**
     * Its layout ID equals getMessageLayoutID, and its message IDs are the keys that the message,
     * proxy and description code look up.
     */
    private static final String MESSAGE_SCRIPT = "^layout:FormSelectionListStatementMessages^"
            + "^view:messages^"
            + "^message:FormSelectionListStatementDescription:Display a list of associated forms^"
            + "^message:formStackMustBeDefined:Form stack for the \"Display a list of associated forms\"\n statement (~folder label~) must be defined.^"
            + "^message:unsetListTitle:<list title not set>^" + "^/view^^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "FormSelectionListStatementMessages";
    }

    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription() {
        // Looks up the description entry in the message layout defined by MESSAGE_SCRIPT.
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                "FormSelectionListStatementDescription");
    }
}
