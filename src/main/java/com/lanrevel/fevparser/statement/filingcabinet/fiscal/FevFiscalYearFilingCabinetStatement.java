/*
 * Holds an ordered list of fiscal folder clauses and a column count, saves and loads them, lets
 * the user edit them through a layout-script list, and on execution builds one filing cabinet
 * panel for each fiscal year in the fiscal calendar. The clause list and
 * folderListOpsDisplayedFlags are parallel lists: every method that adds, removes or moves a
 * clause changes both at the same index, so they stay the same length. Layout callbacks find the
 * folder they act on through the parse context's current list member index. After loading,
 * readStatementData rebuilds the flags and the folder error IDs, which are not stored.
 */
package com.lanrevel.fevparser.statement.filingcabinet.fiscal;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.cabinet.FevFilingDrawerTransactionFolder;
import com.lanrevel.fevgdi.cabinet.FevFiscalYearFilingCabinet;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The statement's own data is the column count, the default-cabinet flag and the folder clauses;
 * per-folder details are delegated to each FevFiscalFolderClause.
 */
public class FevFiscalYearFilingCabinetStatement extends FevStatement {
    private static final byte CURRENT_VERSION = 0;
    private static final int FISCAL_FILING_CABINET_DEFAULT_NUMBER_COLUMNS = 3;
    /**
     * Each created cabinet panel is drawn at one fifth of its size.
     */
    private static final double DEFAULT_SCALE_FACTOR = .2;
    /**
     * Cabinets are laid out from this origin; see createFiscalYearFilingCabinets for the step and
     * wrap values.
     */
    private static final int DEFAULT_X_POSITION = 0;
    private static final int DEFAULT_Y_POSITION = 0;

    // base unique error message ID for this statement; folder clause IDs are derived from it
    private static final int FISCAL_YEAR_FILING_CABINET_UNIQUE_ERROR_MESSAGE_ID = 9000;

    // number of columns must be written, so the layout of the filing cabinet can be determined
    private int numberColumns = FISCAL_FILING_CABINET_DEFAULT_NUMBER_COLUMNS;

    // a list of the fiscal folder clauses that describes the fiscal folders for a fiscal year in a fiscal filing cabinet.
    // each clause represents one folder
    private ArrayList<FevFiscalFolderClause> fiscalFolderClauses = new ArrayList<FevFiscalFolderClause>();

    /**
     * Copied by copyData but not written to the stream, so it returns to false after a load.
     */
    private boolean showFolderList = false;
    /**
     * One flag per clause, in clause order, marking whether that folder shows its list operations;
     * not persisted and rebuilt as all false by setUpNonPersistentState.
     */
    private ArrayList<Boolean> folderListOpsDisplayedFlags = new ArrayList<Boolean>();
    /**
     * Counter added to the statement's error ID to number folder error IDs; each call to
     * getNextUniqueFiscalFolderErrorID advances it by one.
     */
    private int fiscalFolderUniqueErrorMessageID = 0;
    /**
     * Persisted only as the sign of the written column count, not as a separate value.
     */
    private boolean defaultFiscalYearFilingCabinet = false;

    // folder scripts:
    // ^choice:expand:\u25ba;\u25bc^ is the choice to expand the folder
    // ^dataEntry:folderLabel:label;32:prompt;<enter selection list label here>^ is the data entry object for the folder label
    // ^group:folderGroup:indent;4^ indents the folder's data slightly
    private static final String LAYOUT_SCRIPT =
            "^layout:FiscalYearFilingCabinetStatement^" +
                    "^view:init^" +
                    "^group:marginGroup:backgroundColor;transparent^" +
                    "^Group:Collapsed^" +
                    "^/Group^" +
                    "^Group:Expanded^" +
                    "^messageDisplay:folderMessages^" +
                    "^List:FolderList^" +
                    "^empty^ \n" +
                    "No selection lists have been set up. ^Choice:addFolder:click here to add a selection list^\n" +
                    "^/empty^" +
                    "^each^\n" +
                    "   ^tab:82^^buttonBar:drawerBar:T;T;T;T;A^^tab:2^" +
                    "^choice:expand:\u25ba;\u25bc^ ^choice:folder:Selection list ~fiscal folder number~^: ^dataEntry:folderLabel:label;32:prompt;<enter selection list label here>^ ^group:folderGroup:indent;4^" +
                    "\n^listItem^" +
                    "^/group^" +
                    "^/each^" +
                    "^/list^" +
                    "^/group^" +
                    "^/group^" +
                    "^/view^" +
                    "^/layout^";

    /**
     * Supplies the description message that getStaticStatementDescription looks up by layout ID
     * and message ID.
     */
    private static final String MESSAGE_SCRIPT = "^layout:FiscalYearFilingCabinetStatementMessages^" +
            "^view:messages^" +
            "^message:FiscalYearFilingCabinetStatementDescription:Specify selection lists for transactions^" +
            "^/view^" +
            "^/layout^";

    public FevFiscalYearFilingCabinetStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        // The handle brackets this statement's data in the stream; write and read both use it as
        // start and end marker.
        super.handle = 20008;
        super.setVersion(CURRENT_VERSION);
    }

    // **************************************************************
    // Public access methods
    // **************************************************************
    public boolean isDefaultFiscalYearFilingCabinet() {
        return defaultFiscalYearFilingCabinet;
    }

    public void setDefaultFiscalYearFilingCabinet(boolean defaultFiscalYearFilingCabinet) {
        this.defaultFiscalYearFilingCabinet = defaultFiscalYearFilingCabinet;
    }

    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
        for (FevFiscalFolderClause folderClause : fiscalFolderClauses)
            folderClause.fixMasterFormVersions(masterFormDBVersion);
    }

    public void configureDefaultFiscalYearFilingCabinet() {
        defaultFiscalYearFilingCabinet = true;
    }

    // returns true if any of this statement's folder clauses depends on the given field of the given form type
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        // Returns true on the first clause that depends on the field, so later clauses are not
        // checked.
        for (FevFiscalFolderClause folderClause : fiscalFolderClauses) {
            if (folderClause.isDependentOn(formType, fieldIndex, dbState))
                return true;
        }
        return false;
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        // Only the first dependent clause is reported; null means no clause depends on the field.
        for (FevFiscalFolderClause folderClause : fiscalFolderClauses) {
            if (folderClause.isDependentOn(formType, fieldIndex, dbState))
                return new FevParseTraceInfo(getDescription(), folderClause);
        }
        return null;
    }

    @Override
    public FevString getSourceText(FevParseElementTextPath parseElementTextPath, FevLocale locale) {
        // The top of the path is the clause index that getPathsToTextBlockText pushed; the popped
        // remainder is resolved by that clause.
        int index = parseElementTextPath.peek();
        return fiscalFolderClauses.get(index).getSourceText(parseElementTextPath.pop(), locale);
    }

    @Override
    public FevString getTargetText(FevParseElementTextPath parseElementTextPath, FevLocale locale) {
        // Same path convention as getSourceText: the top entry picks the clause, the rest is that
        // clause's own path.
        int index = parseElementTextPath.peek();
        return fiscalFolderClauses.get(index).getTargetText(parseElementTextPath.pop(), locale);
    }

    @Override
    public boolean hasTextFor(FevParseElementTextPath parseElementTextPath, FevLocale locale) {
        // An index outside the clause list fails in ArrayList.get, so the path must come from this
        // statement's own path lists.
        int index = parseElementTextPath.peek();
        return fiscalFolderClauses.get(index).hasTextFor(parseElementTextPath.pop(), locale);
    }

    @Override
    public ArrayList<FevParseElementTextPath> getPathsToTextBlockText() {
        ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();

        // Each clause path is prefixed with its clause index so the peek and pop in the text
        // methods can route it back. For example, a path returned by clause 2 is pushed with 2 and
        // later read back with peek() as 2.
        for (int i = 0; i < fiscalFolderClauses.size(); i++) {
            FevFiscalFolderClause fiscalFolderClause = fiscalFolderClauses.get(i);
            ArrayList<FevParseElementTextPath> fiscalFolderPaths = fiscalFolderClause.getPathsToTextBlockText();

            // A clause with no text contributes nothing; the loop alone would handle an empty list
            // the same way.
            if (fiscalFolderPaths.size() > 0)
                for (FevParseElementTextPath path : fiscalFolderPaths) {
                    FevParseElementTextPath updatedTextPath = path.push(i);
                    paths.add(updatedTextPath);
                }
        }

        return paths;
    }

    @Override
    public ArrayList<FevParseElementTextPath> getPathsToGraphicText() {
        ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();

        // Built the same way as the text block paths, with the clause index pushed onto each
        // clause path.
        for (int i = 0; i < fiscalFolderClauses.size(); i++) {
            FevFiscalFolderClause fiscalFolderClause = fiscalFolderClauses.get(i);
            ArrayList<FevParseElementTextPath> fiscalFolderPaths = fiscalFolderClause.getPathsToGraphicText();

            if (fiscalFolderPaths.size() > 0)
                for (FevParseElementTextPath path : fiscalFolderPaths) {
                    FevParseElementTextPath updatedTextPath = path.push(i);
                    paths.add(updatedTextPath);
                }
        }

        return paths;
    }

    @Override
    public void setTranslatedText(FevParseElementTextPath parseElementTextPath, FevString translatedText, FevLocale locale) {
        int index = parseElementTextPath.peek();
        // Routes the translation to the clause named by the path's top index.
        fiscalFolderClauses.get(index).setTranslatedText(parseElementTextPath.pop(), translatedText, locale);
    }

    // **************************************************************
    // Public manipulation methods
    // **************************************************************
    public void addDefaultFolderClauseForMasterFormIfOneNotAlreadyThere(FevMasterForm masterForm) {
        // The form type is compared using the master form's own DB state, so at most one clause is
        // added per form type by this method.
        for (FevFiscalFolderClause fiscalFolderClause : fiscalFolderClauses) {
            if (fiscalFolderClause.getFormType(masterForm.getDBState()).equals(masterForm.getFormType()))
                return; // already have a folder clause for this form type
        }

        FevFiscalFolderClause folderClause = new FevFiscalFolderClause(this, masterForm);
        // The new clause takes the next folder error ID before it is added, and a false flag is
        // added with it to keep the flag list parallel.
        folderClause.setUniqueErrorMessageID(getNextUniqueFiscalFolderErrorID());
        fiscalFolderClauses.add(folderClause);
        folderListOpsDisplayedFlags.add(false);
    }

    @Override
    public void execute(FevExecutionContext executionContext) {
        // Cabinet panels are added to the local office, so execution on the central side is
        // reported as fatal.
        if (FevMain.getFevMain().isCentralExecution())
            Log.fatal("Fiscal filing cabinet statement2 can only run on the local");

        ArrayList<FevFilingDrawerTransactionFolder> folders = new ArrayList<FevFilingDrawerTransactionFolder>();

        // Folders are built in clause order, so cabinet folders follow the order the user set in
        // the list.
        for (FevStatementClause clause : fiscalFolderClauses) {
            FevFiscalFolderClause fiscalFolderClause = (FevFiscalFolderClause) clause;
            FevFilingDrawerTransactionFolder folder = fiscalFolderClause.getFilingDrawerTransactionFolder(executionContext);
            folders.add(folder);
        }

        createFiscalYearFilingCabinets(folders, numberColumns);
    }

    /**
     * Makes one cabinet per fiscal year from the calendar's iterator; all cabinets share the same
     * folder list and column count. An empty calendar creates no cabinets.
     */
    public void createFiscalYearFilingCabinets(ArrayList<FevFilingDrawerTransactionFolder> folders, int numberColumns) {
        FevFiscalCalendar fevFiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
        Iterator<FevFiscalYearRef> fiscalYearRefIterator = fevFiscalCalendar.getFiscalYearRefIterator();
        int y_position = DEFAULT_Y_POSITION;
        int x_position = DEFAULT_X_POSITION;

        while (fiscalYearRefIterator.hasNext()) {
            FevFiscalYearRef fiscalYearRef = fiscalYearRefIterator.next();
            FevFiscalYearFilingCabinet fiscalYearCabinet = new FevFiscalYearFilingCabinet(
                    FevLocalMain.getLocalMain().getFevOffice(), fiscalYearRef, folders, numberColumns);
            fiscalYearCabinet.setPosition(x_position, y_position);
            fiscalYearCabinet.setScaleFactor(DEFAULT_SCALE_FACTOR);
            // Panels step 450 to the right and wrap after the x position passes 1000. Tracing it:
            // the first cabinet is at (0,0), the second at (450,0), the third at (900,0); x then
            // becomes 1350, so the fourth goes to (0,500). That gives three cabinets per row, with
            // rows 500 apart.
            x_position += 450;

            if (x_position > 1000) {
                y_position += 500;
                x_position = DEFAULT_X_POSITION;
            }

            FevString fiscalYearName = fiscalYearRef.getFiscalYearName();
            // The ID string is the fixed prefix followed by the fiscal year name, so each year's
            // panel gets its own ID.
            fiscalYearCabinet.setIDString(new FevString("Fiscal Year Filing Cabinet ").concat(fiscalYearName));
            FevLocalMain.getLocalMain().getFevOffice().addManagedClerkedSubPanel(fiscalYearCabinet);
        }
    }

    // **************************************************************
    // Copying methods
    // **************************************************************
    @Override
    public FevFiscalYearFilingCabinetStatement copy(FevParseElement parentParseElement) {
        // The copy is constructed first so that copyData can make it the parent of each copied
        // clause.
        FevFiscalYearFilingCabinetStatement copy = new FevFiscalYearFilingCabinetStatement(
                (FevStatementElement) parentParseElement);
        copy.copyData(this);
        return copy;
    }

    private void copyData(FevFiscalYearFilingCabinetStatement source) {
        // Base data is copied before this statement's fields, following the superclass's copy
        // order.
        super.copyData(source);

        numberColumns = source.numberColumns;

        for (FevFiscalFolderClause fiscalFolderClause : source.fiscalFolderClauses) {
            // Clauses are copied with the new statement as parent, so the copy owns its own clause
            // objects.
            FevFiscalFolderClause fiscalFolderClauseCopy = fiscalFolderClause.copy(this);
            fiscalFolderClauses.add(fiscalFolderClauseCopy);
        }

        // Flags are copied in order, so the copy's flag list stays parallel to its copied clauses.
        for (Boolean folderListOpsDisplayedFlag : source.folderListOpsDisplayedFlags)
            folderListOpsDisplayedFlags.add(folderListOpsDisplayedFlag);

        showFolderList = source.showFolderList;

        defaultFiscalYearFilingCabinet = source.defaultFiscalYearFilingCabinet;
    }

    /**
     * Called from the addFolder choice in the layout's empty-list section; it appends a folder
     * clause with a fresh error ID and a false flag.
     */
    private void addFirstFolder() {
        FevFiscalFolderClause fiscalFolderClause = new FevFiscalFolderClause(this);
        fiscalFolderClause.setUniqueErrorMessageID(getNextUniqueFiscalFolderErrorID());
        fiscalFolderClauses.add(fiscalFolderClause);
        folderListOpsDisplayedFlags.add(false);
    }

    // **************************************************************
    // File Handling methods
    // **************************************************************
    @Override
    public void writeStatementData(FevOutputStream out) throws FevStreamException {
        out.writeHandleStartMarker(handle);

        // the default fiscal year filing cabinet flag is encoded as a negative number of columns
        int encodedNumberColumns = numberColumns;

        if (defaultFiscalYearFilingCabinet)
            encodedNumberColumns = -encodedNumberColumns;

        out.writeInt(encodedNumberColumns);
        // The clause count is written before the clauses so that reading knows how many to
        // construct.
        out.writeInt(fiscalFolderClauses.size());

        for (FevFiscalFolderClause fiscalFolderClause : fiscalFolderClauses)
            fiscalFolderClause.write(out);

        out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        // The stored column count may be negative; the sign is decoded just below.
        numberColumns = in.readInt();

        // read number columns and default fiscal year information
        if (numberColumns < 0) {
            defaultFiscalYearFilingCabinet = true;
            numberColumns = -numberColumns;
        }

        // The list is replaced, not appended to, so a repeated read does not keep earlier clauses.
        fiscalFolderClauses = new ArrayList<FevFiscalFolderClause>();
        int numberFolders = in.readInt();

        for (int i = 0; i < numberFolders; i++) {
            FevFiscalFolderClause folderClause =
                    FevFiscalFolderClause.constructFevFiscalFolderClauseFromInputStream(this, in);
            fiscalFolderClauses.add(folderClause);
        }

        in.readHandleEndMarker(handle);
        // This must run after the clauses are read, because it sizes the flag list and hands out
        // error IDs from the loaded clause count.
        setUpNonPersistentState();
    }

    /**
     * Restores state that is not stored: one false flag per clause, the statement's error ID, and
     * a fresh folder error ID for each clause.
     */
    private void setUpNonPersistentState() {
        folderListOpsDisplayedFlags = new ArrayList<Boolean>();

        for (int i = 0; i < fiscalFolderClauses.size(); i++)
            folderListOpsDisplayedFlags.add(false);

        // On a freshly constructed statement the counter starts at 0, so three loaded clauses get
        // IDs 9000, 9001 and 9002.
        setUniqueErrorMessageID(FISCAL_YEAR_FILING_CABINET_UNIQUE_ERROR_MESSAGE_ID);

        for (FevFiscalFolderClause fevFiscalFolderClause : fiscalFolderClauses)
            fevFiscalFolderClause.setUniqueErrorMessageID(getNextUniqueFiscalFolderErrorID());
    }

    //**************************************************************
    //  User interface methods
    //**************************************************************
    public static FevString getStaticLayoutScript() {
        // Returns a new FevString on each call, as does getLayoutScript, from the same script.
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Columns 2 to 7 map to choice values 0 to 5; for example, the default of 3 gives 1.
        if (stateID.equalsIgnoreCase("numberColumns"))
            return numberColumns - 2;
        else if (stateID.equalsIgnoreCase("addFolder"))
            return 0;
        else if (stateID.equalsIgnoreCase("folder"))
            return 0;
        else if (stateID.equalsIgnoreCase("expand")) {
            // The expand choice shows its second symbol (value 1) when the current folder is
            // expanded.
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return fiscalFolderClauses.get(listMemberIndex).isExpanded() ? 1 : 0;
        } else {
            // Any state ID not named in the layout is reported as fatal; the -1 is returned only
            // if logging does not stop execution.
            Log.fatal("Unknown state ID: %s", stateID);
            return -1;
        }
    }

    // **************************************************************
    // Choice state event handling methods
    // **************************************************************
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
            FevPoint clickedCharacterPoint) {
        // Read before branching; the folder and expand branches use it to choose the clicked
        // folder.
        int listMemberIndex = parseContext.getCurrentListMemberIndex();

        if (choiceStateObject.getID().equalsIgnoreCase("numberColumns")) {
            // Cycles the column count through 2 to 7: 6 becomes 7, and 7 becomes 8, which wraps to
            // 2.
            numberColumns++;

            if (numberColumns > 7)
                numberColumns = 2;
        } else if (choiceStateObject.getID().equalsIgnoreCase("folder")) {
            // The clicked folder's flag is toggled first; the other flags are then cleared and
            // every folder is collapsed, so at most one folder shows its list operations.
            boolean editMode = folderListOpsDisplayedFlags.get(listMemberIndex);
            folderListOpsDisplayedFlags.set(listMemberIndex, !editMode);

            // turn off all edit mode flags for all but this folder
            turnOffListOpDisplayForAllButThis(listMemberIndex);
            collapseAll();
        } else if (choiceStateObject.getID().equalsIgnoreCase("expand")) {
            // Expanding or collapsing a folder clears all list-operation flags, so operations are
            // hidden while a folder opens.
            fiscalFolderClauses.get(listMemberIndex).toggleExpanded();
            turnOffAllListOpsDisplayFlags();
        } else if (choiceStateObject.getID().equalsIgnoreCase("addFolder")) {
            addFirstFolder();
        } else
            Log.fatal("Unrecognized choice ID : %s", choiceStateObject.getID());

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Passing -1 excludes no index, which is how collapseAll collapses every folder.
     */
    private void collapseAllButThis(int excludedFiscalFolderIndex) {
        // loop through all fiscal folders turning off: expanded
        for (int fiscalFolderIndex = 0; fiscalFolderIndex < fiscalFolderClauses.size(); fiscalFolderIndex++) {
            if (fiscalFolderIndex != excludedFiscalFolderIndex) // skip this fiscal folder
            {
                FevFiscalFolderClause fiscalFolderClause = fiscalFolderClauses.get(fiscalFolderIndex);
                fiscalFolderClause.setExpanded(false);
            }
        }
    }

    private void collapseAll() {
        collapseAllButThis(-1);
    }

    /**
     * Passing -1 as the excluded index clears every flag; see turnOffAllListOpsDisplayFlags.
     */
    private void turnOffListOpDisplayForAllButThis(int excludedFiscalFolderIndex) {
        // loop through all fiscal folders turning off: edit mode
        for (int fiscalFolderIndex = 0; fiscalFolderIndex < fiscalFolderClauses.size(); fiscalFolderIndex++) {
            if (fiscalFolderIndex != excludedFiscalFolderIndex) // skip this fiscal folder
            {
                folderListOpsDisplayedFlags.set(fiscalFolderIndex, false);
            }
        }
    }

    private void turnOffAllListOpsDisplayFlags() {
        turnOffListOpDisplayForAllButThis(-1);
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // The folder count is returned as its decimal text.
        if (proxyName.equalsIgnoreCase("~numberFiscalFoldersPhrase~"))
            return new FevString(fiscalFolderClauses.size());
        else if (proxyName.equalsIgnoreCase("~fiscal folder number~")) {
            // The list index is 0-based, so 1 is added; the number is padded to two characters
            // with a leading space. Index 0 gives " 1" and index 9 gives "10".
            FevString folderNumberText = new FevString(parseContext.getCurrentListMemberIndex() + 1);
            folderNumberText = folderNumberText.prePadToLength(2, FevChar.SPACE);
            return folderNumberText;
        } else
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // Collapsed and Expanded follow the statement's own expanded state, so exactly one of them
        // is visible.
        if (groupID.equalsIgnoreCase("Collapsed"))
            return !isExpanded();
        if (groupID.equalsIgnoreCase("Expanded"))
            return isExpanded();
        else if (groupID.equalsIgnoreCase("folderGroup")) {
            // Each folder's inner group is visible only while that folder clause is expanded.
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return fiscalFolderClauses.get(listMemberIndex).isExpanded();
        } else
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    // **************************************************************
    // Text state event handling methods
    // **************************************************************
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Only the folderLabel data entry is served; the label comes from the folder at the
        // current list member index.
        checkID(stateID, "folderLabel");
        int fiscalFolderIndex = parseContext.getCurrentListMemberIndex();
        return fiscalFolderClauses.get(fiscalFolderIndex).getFolderLabelStatefulText();
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
            FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        checkID(dataEntryStateObject, "folderLabel");
        int drawerIndex = parseContext.getCurrentListMemberIndex();
        // The edited label is stored back into the clause at the current list index.
        fiscalFolderClauses.get(drawerIndex).setFolderLabelStatefulText(statefulText);
        return FevEditingMessages.NO_MESSAGE;
    }

    private void checkFiscalFolderIndex(int index) {
        // The reported range is inclusive; with an empty list it reads [0,-1], and every index
        // fails.
        if (index < 0 || index >= fiscalFolderClauses.size())
            Log.fatal("Fiscal folder index (%d) out of range [0,%d]", index, fiscalFolderClauses.size() - 1);
    }

    //**************************************************************
    //  list event handling methods
    //**************************************************************
    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject,
            String ID, int listMemberIndex) {
        checkID(ID, "itemNumber");
        // Clicking an item shows that folder's list operations; other folders' flags are not
        // changed here.
        folderListOpsDisplayedFlags.set(listMemberIndex, true);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int fiscalFolderIndex) {
        checkID(listState, "FolderList");
        checkFiscalFolderIndex(fiscalFolderIndex);
        // Each clause adds its own states to the layout for its list item.
        fiscalFolderClauses.get(fiscalFolderIndex).addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
        checkID(listState, "FolderList");
        // The list member count is the clause count; 0 makes the layout show its empty section.
        return fiscalFolderClauses.size();
    }

    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int fiscalFolderIndex) {
        checkID(listState, "FolderList");
        checkFiscalFolderIndex(fiscalFolderIndex);
        // List operations are shown only while the flag is set and the folder is collapsed, so
        // expanding a folder hides them.
        return folderListOpsDisplayedFlags.get(fiscalFolderIndex) && !fiscalFolderClauses.get(fiscalFolderIndex).isExpanded();
    }

    @Override
    public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int fiscalFolderIndex) {
        checkID(listState, "folderList");
        checkFiscalFolderIndex(fiscalFolderIndex);

        // The clause and its flag are removed at the same index so the two lists stay aligned.
        fiscalFolderClauses.remove(fiscalFolderIndex);
        folderListOpsDisplayedFlags.remove(fiscalFolderIndex);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int fiscalFolderIndex) {
        checkID(listState, "FolderList");
        checkFiscalFolderIndex(fiscalFolderIndex);

        FevFiscalFolderClause fiscalFolderClause = new FevFiscalFolderClause(this);
        fiscalFolderClause.setUniqueErrorMessageID(getNextUniqueFiscalFolderErrorID());

        // The new clause and its false flag are inserted at the given index. The folder that was
        // there moves to index + 1, and its flag is then cleared.
        fiscalFolderClauses.add(fiscalFolderIndex, fiscalFolderClause);
        folderListOpsDisplayedFlags.add(fiscalFolderIndex, false);

        folderListOpsDisplayedFlags.set(fiscalFolderIndex + 1, false); // turn flag off

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int fiscalFolderIndex) {
        checkID(listState, "FolderList");
        checkFiscalFolderIndex(fiscalFolderIndex);

        FevFiscalFolderClause fiscalFolderClause = new FevFiscalFolderClause(this);
        fiscalFolderClause.setUniqueErrorMessageID(getNextUniqueFiscalFolderErrorID());

        // The new clause goes after the given folder. That folder's flag is cleared before the new
        // false flag is inserted at index + 1, so the clear hits the right entry.
        fiscalFolderClauses.add(fiscalFolderIndex + 1, fiscalFolderClause);
        folderListOpsDisplayedFlags.set(fiscalFolderIndex, false); // turn last flag off

        folderListOpsDisplayedFlags.add(fiscalFolderIndex + 1, false); // new folder starts with flag off

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int fiscalFolderIndex) {
        checkID(listState, "FolderList");
        checkFiscalFolderIndex(fiscalFolderIndex);

        // The folder is removed and reinserted one place up; its flag is replaced with false,
        // while the folder it passes keeps its own flag.
        FevFiscalFolderClause statement = fiscalFolderClauses.remove(fiscalFolderIndex);
        fiscalFolderClauses.add(fiscalFolderIndex - 1, statement);
        folderListOpsDisplayedFlags.remove(fiscalFolderIndex);
        folderListOpsDisplayedFlags.add(fiscalFolderIndex - 1, false); // turn flag off

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int fiscalFolderIndex) {
        checkID(listState, "FolderList");
        checkFiscalFolderIndex(fiscalFolderIndex);

        // Mirrors moveUp one place down: the moved folder's flag is reset to false, and the
        // neighbour it passes keeps its own flag.
        FevFiscalFolderClause statement = fiscalFolderClauses.remove(fiscalFolderIndex);
        fiscalFolderClauses.add(fiscalFolderIndex + 1, statement);
        folderListOpsDisplayedFlags.remove(fiscalFolderIndex);
        folderListOpsDisplayedFlags.add(fiscalFolderIndex + 1, false); // turn flag off

        return FevEditingMessages.NO_MESSAGE;
    }

    //**************************************************************
    //  Misc methods
    //**************************************************************
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        if (!beingEdited && isBeingEdited() || !beingEdited || !isBeingEdited()) {
        }

        super.setBeingEdited(beingEdited, dbState);
    }

    private int getNextUniqueFiscalFolderErrorID() {
        // must return a positive unique ID
        return Math.abs(getUniqueErrorMessageID()) + fiscalFolderUniqueErrorMessageID++;
    }

    //**************************************************************
    //  Getters
    //**************************************************************
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must match the layout name in MESSAGE_SCRIPT so the description lookup finds the
        // message.
        return "FiscalYearFilingCabinetStatementMessages";
    }

    @Override
    public FevString getStatementDescription() {
        return FevFiscalYearFilingCabinetStatement.getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription() {
        // The message ID must match the message name in MESSAGE_SCRIPT.
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FiscalYearFilingCabinetStatementDescription");
    }
}
