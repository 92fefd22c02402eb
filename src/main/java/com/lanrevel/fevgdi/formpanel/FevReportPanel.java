/*
 * Provides the design board for a single report master form: it names a new report or copies
 * another report's statement into it, lays out and paints that statement, and feeds its texts to a
 * translation pane. The clerk installed in the constructor drives the state changes, and each
 * enter*State method in turn sets the parent report set's buttons, the colours and the panel size
 * from a fresh doLayout. While it lays out LAYOUT_SCRIPT, the layout engine calls back into the
 * get*FromLayoutableObject and handleStateEvent* methods. Those callbacks read and change
 * currentReportName, reportCopyInProgress and selectedReportMasterForm, and these fields in turn
 * decide which script groups are shown. Undo and redo swap whole report statements taken from
 * undoRedoStack. The FevTranslatable methods build categories and translatable items from the
 * report statement's text paths.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevFormFlags;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.translation.FevMasterFormReportGraphicTextTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormReportSpecialTextTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormReportTextBlockTextTranslatableItem;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevReportPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevgdi.translation.FevTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportSpecialTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

public class FevReportPanel extends FevFormPanel implements FevTranslatable {
	private static final double STARTING_SCALE_FACTOR = .75; // must be < 1
	private static final double MINIMUM_SCALE_FACTOR = .3;
	private static final double MAXIMUM_SCALE_FACTOR = 1.5;

	/**
	 * Board size in nominal characters, applied in the constructor. getNumberVisibleLines returns
	 * its height, so the board reports 60 visible lines until something changes this size.
	 */
	private static final int REPORT_DESIGN_BOARD_WIDTH_IN_CHARACTERS = 150;
	private static final int REPORT_DESIGN_BOARD_HEIGHT_IN_CHARACTERS = 60;

	/**
	 * Prefixes the name with REPORT_FORM_PREFIX and has the local main make the result unique. For
	 * new forms, handleStateEventTextChange passes the result through uniquifyFormType a second
	 * time before storing it.
	 */
	public static FevString getReportFormType(FevString reportName) {
		FevString baseFormType = FevFormAndFieldCharacteristics.REPORT_FORM_PREFIX
				.concat(reportName);
		return FevLocalMain.getLocalMain().uniquifyFormType(baseFormType);
	}

	/**
	 * Starts as empty text so that a new report shows a blank name field. initialize replaces it
	 * with the stored form name only when the master form is not new.
	 */
	private FevStatefulText currentReportName = new FevStatefulText(
			FevString.EMPTY, 0);
	/**
	 * The last name that was accepted and reserved. It stays null until the first valid name is
	 * entered, and it lets the next accepted rename release the old reservation before reserving
	 * the new name.
	 */
	private FevStatefulText previousReportName;
	private boolean copyOfOriginal = false;

	private FevTranslationPane translationPane;

	/**
	 * Set from outside; getParseContext hands it out only in the states that method allows.
	 */
	private FevParseContext parseContext;

	private boolean editMode;

	private static final FevColor STATUS_TEXT_BACKGROUND_COLOR = FevColor.Color_Fev_LimeGreen;

	private static final int BUTTON_GAP_IN_CHARACTER_UNITS = 1;

	/**
	 * The copy workflow's state. getGroupVisibilityFromLayoutableObject reads both fields to
	 * decide which script groups appear, and the choice handlers below change them.
	 */
	private boolean reportCopyInProgress = false;
	private FevMasterForm selectedReportMasterForm = null;

	/**
	 * Holds whole report statements rather than single edits, which is why addToUndoRedoStack has
	 * nothing to do.
	 */
	private FevUndoRedoStack<FevReportStatement> undoRedoStack = new FevUndoRedoStack<FevReportStatement>();

	/**
	 * Reset to false each time the panel enters edit or translate state.
	 */
	private boolean changesSinceLastSave = false;

	public FevReportPanel(FevReportSet parentReportSet, FevMasterForm reportForm) {
		super(parentReportSet, reportForm);

		// The clerk has to be installed before anything that queries panel state, because
		// getParseContext and isDisplayState read state through it.
		FevReportPanelClerk reportPanelClerk = new FevReportPanelClerk(this);
		setFevClerk(reportPanelClerk);

		this.setSizeInNominalCharacters(new FevDimension(
				REPORT_DESIGN_BOARD_WIDTH_IN_CHARACTERS,
				REPORT_DESIGN_BOARD_HEIGHT_IN_CHARACTERS));

		// Seeds the stack with a copy of the report field's statement as it stands at
		// construction, so the first undo has a base entry to return to.
		undoRedoStack.push(this.getReportStatement().copy(null));

		this.setIDString(new FevString(reportForm.getFormType()));
		this.setBorderStroke(new FevStroke(1.0f, FevColor
				.getDefaultBorderColor()));

		// Bounds handed to createScrollBar, minimum first, along with the report set header
		// colour.
		final int MAXGRAYDELTA = 55;
		final int MINGRAYDELTA = 20;
		this.createScrollBar(this, MINGRAYDELTA, MAXGRAYDELTA, false,
				FevColor.getReportSetPageHeaderColor());
		// Puts the scroll bar on the left edge of the panel.
		this.getScrollBar().setOnRight(false);
		this.getScrollBar().setScrollBarColor(
				FevColor.getReportSetPageHeaderColor());
	}

	public FevReportSet getParentReportSet() {
		return (FevReportSet) this.getFevGDIParent();
	}

	/**
	 * Sizes the panel to its ancillary size, which also records that size on the master form
	 * through the setSize override. It then scrolls to the origin and loads the stored report name
	 * for forms that already exist.
	 */
	public void initialize() {
		this.setSize(this.getAncillarySize());
		this.setFontSizeBasedOnReportWidth();

		this.getScrollBar().setPosition(0, 0);

		if (!this.getMasterForm().isNewMasterForm())
			currentReportName = new FevStatefulText(this.getMasterForm()
					.getFormName(), 0);
		else {
			// do nothing because currentReportName is set to FevString.EMPTY,
			// see above
		}
	}

	public void setFontSizeBasedOnReportWidth() {
	}

	@Override
	public int getNumberVisibleLines() {
		return getSizeInNominalCharacters().getHeight();
	}

	/**
	 * Finds the report field on the master form by its fixed label. A field of any other type is
	 * reported through Log.fatal before the cast is made.
	 */
	public FevReportField getReportField() {
		FevString reportProcedureFieldLabel = FevReportField
				.getReportFieldLabel();
		FevField field = this.getMasterForm().getFieldFromForm(
				reportProcedureFieldLabel);
		if (!(field instanceof FevReportField)) {
			Log.fatal("Expecting FevReportField. Found: %s", field
					.getClassName());
		}
		return (FevReportField) field;
	}

	/**
	 * Every statement accessor below fetches through getReportField on each call. They therefore
	 * see whatever statement was last installed by undo, redo or a report copy.
	 */
	public FevReportStatement getReportStatement() {
		return this.getReportField().getReportStatement();
	}

	private boolean isPortrait() {
		return this.getReportStatement().isPortrait();
	}

	private int getNumberLinesPerPage() {
		return this.getReportStatement().getNumberNominalLinesPerPage();
	}

	private int getNumberCharactersPerLine() {
		return this.getReportStatement().getNumberNominalCharactersPerLine();
	}

	private void setReportStatement(FevReportStatement reportStatement) {
		this.getReportField().setReportStatement(reportStatement);
	}

	public boolean hasChangesSinceLastSave() {
		return changesSinceLastSave;
	}

	public void setChangesSinceLastSave(boolean changesSinceLastSave) {
		this.changesSinceLastSave = changesSinceLastSave;
	}

	@Override
	public FevMasterForm getMasterForm() {
		FevForm form = this.getForm();
		if (!(form instanceof FevMasterForm)) {
			Log.fatal("Expecting FevMasterForm. Found: %s",
					form.getClass());
		}
		return (FevMasterForm) form;
	}

	/**
	 * The parse context is handed out only in edit, expanded sub panel, new, translate or waiting
	 * state. Any other state, display for example, goes to Log.fatal.
	 */
	@Override
	public FevParseContext getParseContext() {
		if (this.getState() != FevClerk.STATE_EDIT
				&& this.getState() != FevClerk.STATE_EXPANDED_SUB_PANEL
				&& this.getState() != FevClerk.STATE_NEW
				&& this.getState() != FevClerk.STATE_TRANSLATE
				&& this.getState() != FevClerk.STATE_WAITING) {
			Log.fatal(
					"Cannot get the parse context for a main master form panel not in edit or expanded sub panel state. State: %d",
					this.getState());
		}
		return parseContext;
	}

	public void setParseContext(FevParseContext parseContext) {
		this.parseContext = parseContext;
	}

	/**
	 * Runs a layout and grows the panel so the board and the laid-out statement both fit, with
	 * resize(10, 0) applied to the combined character size. It then stores the layout's editing
	 * messages on the master form.
	 */
	public void enterNewState(int previousState) {
		this.destroyEditModeControls();
		this.getParentReportSet().getEditButton().setVisible(false);
		this.setOpaque(true);
		this.getParentReportSet().setTestButtonVisibility(true);
		this.setBackgroundColor(FevColor.Color_Fev_White);
		FevLayoutReturnInfo layoutReturnInfo = this.doLayout();

		// The layout's own size in characters is combined with the board size, so a layout larger
		// than the board still fits inside the panel.
		FevDimension sizeInCharacters = layoutReturnInfo
				.getLayoutSizeInCharacters();
		FevDimension sizeInCharactersForPanel = this
				.getSizeInNominalCharacters().union(sizeInCharacters).resize(10,
						0);

		@SuppressWarnings("unused")
		FevFont font = this.getFont();
		FevDimension editSizeInPixels = FevFont
				.convertDimensionInNominalCharactersToPixels(sizeInCharactersForPanel);
		this.setEditSize(editSizeInPixels);

		// Storing the messages here lets getResolvedMasterFormEditingMessages resolve them later.
		this.getMasterForm().putEditingMessagesIntoInstanceProperties(
				layoutReturnInfo.getEditingMessages());
	}

	public void enterExpandedSubPanelState(int previousState) {
		this.setBackgroundColor(FevColor.getMasterFormEditModeSelectedColor());
		this.getParentReportSet().hideCloseButton();
	}

	@Override
	public void enterDisplayState(int previousState) {
		if (translationPane != null) {
			translationPane.setVisible(false);
		}
		for (FevFieldPanel fieldPanel : fieldPanels) {
			fieldPanel.getFevClerk()
					.setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		}

		this.getParentReportSet().setTestButtonVisibility(false);

		this.setBackgroundColor(FevColor.getReportBackgroundColor());

		this.destroyEditModeControls();

	}

	public boolean isDisplayState() {
		return this.getFevClerk().getCurrentMachineState() == FevClerk.STATE_DISPLAY;
	}

	/**
	 * Hides the translation pane and shows the translate button only when the dictionary manager
	 * is multilingual. It then shows the post and test buttons, hides edit, lays out the
	 * statement, sizes the panel and forces the clerk into edit state.
	 */
	@Override
	public void enterEditState(int previousState) {
		this.destroyEditModeControls();
		if (translationPane != null) {
			translationPane.setVisible(false);
		}
		if (FevLayoutScriptManager.getDictionaryManger().isMultiLingual())
			this.getParentReportSet().setTranslateButtonVisibility(true);

		this.getParentReportSet().getPostButton().setVisible(true);
		this.getParentReportSet().setTestButtonVisibility(true);
		this.getParentReportSet().getEditButton().setVisible(false);

		this.setOpaque(true);
		this.setBackgroundColor(FevColor.getArtBoardBackgroundColor());

		FevLayoutReturnInfo layoutReturnInfo = this.doLayout();
		FevDimension sizeInCharacters = layoutReturnInfo
				.getLayoutSizeInCharacters();
		FevDimension sizeInCharactersForPanel = this
				.getSizeInNominalCharacters().union(sizeInCharacters).resize(10,
						0);

		FevDimension minimumPixelSize = this.getAncillarySize();

		@SuppressWarnings("unused")
		FevFont font = this.getFont();
		FevDimension editSizeInPixels = FevFont
				.convertDimensionInNominalCharactersToPixels(sizeInCharactersForPanel);

		FevDimension size;
		// Coming back from waiting state keeps the current size. Any other entry computes a size
		// of at least the ancillary size, and the width also gets a 25-pixel margin. For example,
		// an ancillary size of 800x600 and a layout of 900x500 pixels give 925x600.
		if (previousState == FevClerk.STATE_WAITING) {
			size = this.getSize();
			this.setEditSize(this.getSize());
		} else {
			int editPanelWidth = Math.max(minimumPixelSize.getWidth(),
					editSizeInPixels.getWidth()) + 25;
			int editPanelHeight = Math.max(minimumPixelSize.getHeight(),
					editSizeInPixels.getHeight());

			size = new FevDimension(editPanelWidth, editPanelHeight);
			this.setEditSize(size);
		}
		this.getMasterForm().putEditingMessagesIntoInstanceProperties(
				layoutReturnInfo.getEditingMessages());

		// The clerk is set to edit only after sizing is done. Clearing the change flag afterwards
		// means the freshly entered layout does not count as an unsaved change.
		this.getFevClerk()
				.setMachineStateExplicitly(FevClerk.STATE_EDIT);
		this.invalidateAllOffScreenBuffers();
		this.setChangesSinceLastSave(false);
	}

	/**
	 * Resizes this panel first and then asks the parent report set to size itself to the top, so
	 * the parent always works from the new panel size.
	 */
	public void setEditSize(FevDimension editSize) {
		this.setSize(editSize);
		this.getParentReportSet().setSizeToTop();
	}

	/**
	 * The translation pane is created once, at the origin, and added as a managed sub panel. Later
	 * entries only reuse it and show it again.
	 */
	public void enterTranslateState(int previousState) {
		if (translationPane == null) {
			translationPane = new FevTranslationPane(this, this,
					FevTranslationPane.getDefaultTranslationPaneSize(),
					new FevPoint(0, 0));
			translationPane.setOpaque(true);
			translationPane.setBackgroundColor(FevColor.Color_Fev_White);

			this.addManagedClerkedSubPanel(translationPane);
		}

		this.destroyEditModeControls();

		this.getParentReportSet().setTestButtonVisibility(false);
		this.getParentReportSet().getEditButton().setVisible(false);
		this.getParentReportSet().getPostButton().setVisible(false);

		// size translation pane
		int width = 40;
		int height = width + this.getParentReportSet().getHeaderHeight();
		this.getParentReportSet().setSize(
				this.translationPane.getSize().resize(width, height));
		this.setSize(translationPane.getSize());
		translationPane.setVisible(true);
		// Brought to the front so it paints over the board and field panels in the same layer.
		translationPane.moveToFrontOfCurrentLayer();
		this.setOpaque(true);

		this.getParentReportSet().invalidateAllOffScreenBuffers();
		this.setChangesSinceLastSave(false);
	}

	/**
	 * Copies the master form and gives the copy the local DB state stamped with the current
	 * central version. Only then does it fix references and build a new panel in the same report
	 * set. The DB state has to be set before createReportPanel so that the new panel's getDBState
	 * already returns the stamped version.
	 */
	public FevReportPanel getEditCopy() {
		FevMasterForm copyOfReportMasterForm = this.getMasterForm()
				.getCopyOfMasterFormForEditing();
		long version = FevLocalMain.getLocalMain()
				.getCurrentVersionFromCentral();
		FevDBState newDBState = FevLocalMain.getLocalMain().getDBState()
				.copyWithDBVersion(version);
		copyOfReportMasterForm.setDBState(newDBState);

		copyOfReportMasterForm.fixReferences();
		FevReportPanel editCopy = copyOfReportMasterForm
				.createReportPanel(this.getParentReportSet(), true);
		return editCopy;
	}

	public Comparator<FevReportPanel> getComparator() {
		return new FevMasterFormComparator();
	}

	/**
	 * Orders panels by ascending DB version, and a form with an unset version sorts after every
	 * versioned one. For example, versions 3 and 7 give -1, and unset against 5 gives 1. Two unset
	 * versions go to Log.fatal.
	 */
	private static class FevMasterFormComparator implements
			Comparator<FevReportPanel> {
		@Override
		public int compare(FevReportPanel panel0, FevReportPanel panel1) {
			long version0 = panel0.getDBState().getDBVersion();
			long version1 = panel1.getDBState().getDBVersion();

			if ((version0 == FevDBState.UNSET_DBVERSION) && (version1 == FevDBState.UNSET_DBVERSION))
				Log.fatal("Comparing two new forms. i.e. both have version -1.");

			if (version0 == FevDBState.UNSET_DBVERSION)
				return 1;
			if (version1 == FevDBState.UNSET_DBVERSION)
				return -1;
			if (version0 < version1)
				return -1;
			if (version0 > version1)
				return 1;
			return 0;
		}
	}

	/**
	 * Report panels have no data entry state, so any attempt to enter one goes to Log.fatal.
	 */
	@Override
	public void enterDataEntryState(int previousState) {
		Log.fatal("A report panel cannot be placed into data entry statel");
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public FevDBState getDBState() {
		return this.getMasterForm().getDBState();
	}

	/**
	 * Mirrors every size change on the master form before applying it to the panel, so the form's
	 * stored panel size follows initialize, setEditSize and translate sizing.
	 */
	@Override
	public void setSize(FevDimension size) {
		this.getMasterForm().setPanelSize(size);
		super.setSize(size);
	}

	/**
	 * The border stroke is visible exactly when the panel is highlighted.
	 */
	@Override
	public void highlight(boolean highlighted) {
		this.highlighted = highlighted;
		if (highlighted == true) {
			this.setBorderStrokeVisibility(true);
		} else
			this.setBorderStrokeVisibility(false);
	}

	public short getFlags() {
		return this.getMasterForm().getFlags();
	}

	public boolean isCopyOfOriginal() {
		return copyOfOriginal;
	}

	public void setCopyOfOriginal(boolean copyOfOriginal) {
		this.copyOfOriginal = copyOfOriginal;
	}

	/**
	 * Voided status comes from the master form's flag bits through FevFormFlags.
	 */
	public boolean isVoided() {
		short flags = this.getFlags();
		return FevFormFlags.isVoided(flags);
	}

	@Override
	protected void removeReferences() {
		this.getMasterForm().removeReferenceToMasterFormPanel();
	}

	protected void destroyEditModeControls() {
	}

	/**
	 * Resolves the master form's own stored messages first and then appends each field panel's
	 * messages, in fieldPanels order.
	 */
	@Override
	public ArrayList<FevString> getResolvedMasterFormEditingMessages() {
		FevEditingMessages editingMessages = this.getMasterForm()
				.getEditingMessagesFromInstanceProperties();
		ArrayList<FevString> resolvedMasterFormEditingMessages = editingMessages
				.getResolvedMessageStrings(this);

		for (FevFieldPanel fieldPanel : this.fieldPanels) {
			ArrayList<FevString> resolvedFieldPanelMasterFormEditingMessages = fieldPanel
					.getResolvedMasterFormEditingMessages();
			resolvedMasterFormEditingMessages
					.addAll(resolvedFieldPanelMasterFormEditingMessages);
		}
		return resolvedMasterFormEditingMessages;
	}

	@Override
	public ArrayList<FevString> getResolvedDataEntryEditingMessages() {
		Log.fatal("getResolvedDataEntryEditingMessages() should never be called on FevMasterFormPanel");
		return null;
	}

	/**
	 * Every group ID here must be known to getGroupVisibilityFromLayoutableObject. The reportName
	 * data entry, the three choices, reportChoiceList and the ReportStatement subordinate must
	 * also match the IDs checked in the callbacks below, so renaming one side means renaming the
	 * other.
	 */
	private static String LAYOUT_SCRIPT = "^layout:ReportDesign^"
			+ "^view:init^"

			+ "^group:body:indent;5:backgroundcolor;transparent^"

			+ "^group:showNameChangeGroup^" + "\n\nReport Name: "
			+ "^DataEntry:reportName:label:prompt;"
			+ "<enter name of new report here>:focusColor;white^"
			+ "^/group^"

			+ "^group:offerReportCopyGroup^"
			+ "     ^choice:copyReportChoice:copy report^" + "^/group^"

			+ "^group:copyReportGroup^"
			+ "\n\n\n Select report to copy: "
			+ "   ^choiceList:reportChoiceList^"

			+ "^group:copyReportChosenGroup^"
			+ "\n\n\n    ^choice:confirmCopyChoice:DO THE COPY^"
			+ "                  " + "^choice:cancelCopyChoice:CANCEL^"
			+ "^/group^" + "^/group^"

			+ "^group:statementGroup^"
			+ "^messageDisplay:formStackMemberDisplayMessages^"
			+ " ^SubordinateLayout:ReportStatement^"
			+ "\n\n\n^messageDisplay:ReportDesignMessages^"
			+ "\n----------------  REPORT END ----------------" + "^/group^"

			+ "^/group^" + "^/view^" + "^/layout^";

	/**
	 * Messages are looked up under the layout ID returned by getMessageLayoutID. The ~...~ proxies
	 * inside them are resolved by getProxyFromLayoutableObject.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:ReportPanelMessages^"
			+ "^view:messages^"
			+ "^message:DuplicateReportName:A million apologies, but the report '~report name~' \nis already used by another report.\nAccording to your standing orders we cannot use it on a new report.^"
			+ "^message:ReportNameCannotBeEmpty:Sorry but your report name cannot be blank.^"
			+ "^message:PostButtonLabel:FILE REPORT AT YOUR CENTRAL OFFICE^"
			+ "^message:ChangeReportNameButtonLabel:CHANGE REPORT NAME^"
			+ "^message:DefaultReportNamePrefix:Report^" + ""
			+ "^message:ReportNameDisplayTitle:        Report Name"
			+ "~COLON~" + "^" + ""
			+ "^message:portrait:Portrait^" + "^message:landscape:Landscape^"
			+ ""
			+ "^message:ReportInfoText0:     Orientation"
			+ "   "
			+ "~COLON~"
			+ " "
			+ "~portraitOrLandscape~"
			+ "^"
			+ ""
			+ "^message:ReportInfoText1:     Lines per Page"
			+ "~COLON~ "
			+ "~linesPerPage~"
			+ "^"
			+ ""
			+ "^message:ReportInfoText2:Characters per Line"
			+ "~COLON~ "
			+ "~charactersPerLine~"
			+ "^"

			+ "^/view^" + "^/layout^";

	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public void doSpecializedPreLayoutProcessing(FevParseContext parseContext) {
		this.getReportStatement().setUpColumns(parseContext);

	}

	@Override
	public void doSpecializedPostLayoutProcessing(FevDimension layoutSize) {
		// nothing to do here
	}

	/**
	 * Header and body groups are always visible. The name and statement groups hide while a copy
	 * is in progress, and the copy offer appears only on a new form that is not copying. The copy
	 * group shows during a copy, and the confirm/cancel group only once a report is selected. For
	 * example, clicking copy on a new form hides the name, offer and statement groups and shows
	 * the report list.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {
		if (groupID.equalsIgnoreCase("header")
				|| groupID.equalsIgnoreCase("body"))
			return true;
		else if (groupID.equals("showNameChangeGroup"))
			return !reportCopyInProgress;
		else if (groupID.equals("statementGroup"))
			return !reportCopyInProgress;
		else if (groupID.equals("offerReportCopyGroup")) {
			return this.getMasterForm().isNewMasterForm()
					&& !reportCopyInProgress;
		} else if (groupID.equals("copyReportGroup"))
			return reportCopyInProgress;
		else if (groupID.equals("copyReportChosenGroup"))
			return selectedReportMasterForm != null;
		else
			Log.fatal("Unknown groupID: %s", groupID);
		return false;
	}

	/**
	 * Supplies the current text for each proxy name used in the scripts. Lines per page and
	 * characters per line are read from the installed report statement at the moment of the call.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
			String proxyName) {
		if (proxyName.equalsIgnoreCase("~report name~")) {
			return currentReportName.getText();
		} else if (proxyName.equalsIgnoreCase("~portraitOrLandscape~")) {
			if (this.isPortrait())
				return FevLayoutScriptManager.getMessageText(
						this.getMessageLayoutID(), "portrait");
			else
				return FevLayoutScriptManager.getMessageText(
						this.getMessageLayoutID(), "landscape");

		} else if (proxyName.equalsIgnoreCase("~linesPerPage~")) {
			return new FevString(this.getNumberLinesPerPage());
		} else if (proxyName.equalsIgnoreCase("~charactersPerLine~")) {
			return new FevString(this.getNumberCharactersPerLine());
		} else if (proxyName.equalsIgnoreCase("~maximumFontPointSize~")) {
			// A fixed value of 150, whatever the report.
			return new FevString(150);
		} else if (proxyName.equalsIgnoreCase("~COLON~")) {
			// The message script uses colons as field separators, so a literal colon in message
			// text has to be written as this proxy.
			return new FevString(FevChar.COLON); // this is a silent proxy
		} else
			Log.fatal("Unrecognized proxy name: %s", proxyName);
		return null;
	}

	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		// The report name field gets no edit spec. Any other state ID is reported through
		// Log.fatal.
		if (stateID.equalsIgnoreCase("ReportName")) {
			return null;
		} else {
			Log.fatal("getEditSpecFromLayoutableObject event not handled by this layoutable object (%s). State ID: %s",
					this.getClass(), stateID);
		}
		return null;
	}

	@Override
	public FevEditingMessages isValid(String stateID,
			FevParseContext parseContext, FevString value) {
		// Always accepts the report name here. The emptiness and duplicate checks happen in
		// handleStateEventTextChange.
		if (stateID.equalsIgnoreCase("reportName")) {
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal(
					"Unknown stateID(%s) requesting isValid()."
							+ "Class: %s",
					stateID, this.getClass());
			return null;
		}
	}

	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("reportName"))
			return currentReportName;
		else {
			Log.fatal("Unknown stateID for getStatefulTextFromLayoutableObject: %s",
					stateID);
			return null;
		}
	}

	/**
	 * An empty name returns ReportNameCannotBeEmpty at once and changes nothing. A disallowed name
	 * returns DuplicateReportName but still keeps the typed text in the field. An allowed name
	 * moves the name reservation and updates the statement, the form name and, for new forms, the
	 * form type.
	 */
	@Override
	public FevEditingMessages handleStateEventTextChange(
			FevParseContext parseContext,
			FevDIDataEntryState dataEntryStateObject,
			FevStatefulText statefulText) {
		FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
		if (dataEntryStateObject.getID().equalsIgnoreCase("reportName")) {
			if (statefulText.length() == 0)
				return new FevEditingMessages(this.getMessageLayoutID(),
						"ReportNameCannotBeEmpty");
			if (isAllowableReportName(statefulText.getText()) == false) {
				editingMessages = new FevEditingMessages(
						this.getMessageLayoutID(), "DuplicateReportName");
				// The field keeps showing what was typed, while the form name, form type and
				// reservation stay unchanged.
				currentReportName = statefulText;
			} else {
				currentReportName = statefulText;
				FevMasterForm reportMasterForm = this.getMasterForm();

				FevString reportFormName = statefulText.getText();

				this.getReportStatement().setEnglishReportName(
						statefulText.getText());
				this.getMasterForm().clearEditingMessage(
						"DuplicateReportName");

				// Releasing the old reservation before reserving the new one stops a renamed
				// report from holding both names. For example, renaming "Sales" to "Sales Q" frees
				// "Sales" and then reserves "Sales Q".
				if (previousReportName != null
						&& previousReportName.length() > 0) {
					// we already have/had a name reservation on this report
					// name - there can be many changes
					FevLocalMain.getLocalMain().removeMasterFormNameReservation(
							this.getPanelID(), previousReportName.getText());
				}

				reportMasterForm.setFormName(reportFormName);

				FevString reportFormType = FevReportPanel
						.getReportFormType(reportFormName);

				// previousReportName now points to the same stateful text object that was just
				// accepted.
				previousReportName = currentReportName;
				// Only new forms get a new form type. An existing form keeps its type even when
				// its name changes.
				if (reportMasterForm.isNewMasterForm()) {
					reportFormType = FevLocalMain.getLocalMain()
							.uniquifyFormType(reportFormType);
					this.getMasterForm().setFormType(reportFormType);
					this.getParentReportSet().setFormType(reportFormType);
				}
				FevLocalMain.getLocalMain().reserveMasterFormName(
						this.getPanelID(), reportFormName);
			}
		} else {
			Log.fatal("Unknown stateID for stateful text: %s",
					dataEntryStateObject.getID());
			return null;
		}

		return editingMessages;
	}

	/**
	 * All three copy choices report 0. Any other ID goes to Log.fatal.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
			String stateID) {
		if (stateID.equals("copyReportChoice"))
			return 0;
		if (stateID.equals("confirmCopyChoice"))
			return 0;
		if (stateID.equals("cancelCopyChoice"))
			return 0;

		Log.fatal("Unknown state Id for choice: %s",
				stateID);
		return -1;
	}

	/**
	 * Copy switches the layout to the report list. Confirm copies the selected report's first
	 * statement into this form's first report field, clears the name and ends the copy, and cancel
	 * just ends the copy.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {
		String stateID = choiceStateObject.getID();
		if (stateID.equals("copyReportChoice")) {
			reportCopyInProgress = true;
		} else if (stateID.equals("confirmCopyChoice")) {
			// copy the statement of the chosen report into this report
			FevReportStatement reportStatement = selectedReportMasterForm
					.getReportFields().get(0).getReportStatement();
			FevReportField reportField = this.getMasterForm()
					.getReportFields().get(0);
			FevReportStatement copyOfReportStatement = reportStatement
					.copy(null);
			// The copy is attached to this form's report field before it is installed, so the
			// copied statement belongs to this form.
			copyOfReportStatement.setOwnerField(reportField);
			reportField.setReportStatement(copyOfReportStatement);
			currentReportName = new FevStatefulText(FevString.EMPTY, 0);
			reportCopyInProgress = false;

		} else if (stateID.equals("cancelCopyChoice")) {
			reportCopyInProgress = false;
		} else
			Log.fatal("Unknown state Id for choice: %s",
					choiceStateObject.getID());
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("reportChoiceList")) {
			return getReportChoiceList();
		} else
			Log.fatal("Unknown stateID : %s", stateID);
		return null;
	}

	/**
	 * With a report already selected, the list holds only that report, tagged with index -100.
	 * Otherwise it holds one entry per latest report form of the current period, tagged with its
	 * list position.
	 */
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getReportChoiceList() {
		ArrayList<FevDIChoiceListState.FevChoiceListElement> reportChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();

		if (selectedReportMasterForm != null) {
			FevString reportName = selectedReportMasterForm
					.getReportFields().get(0)
					.getReportStatement()
					.getReportName(
							FevLayoutScriptManager.getDictionaryManger()
									.getCurrentlyActiveLocale());
			reportChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(reportName, -100));
		} else {
			ArrayList<FevMasterForm> reportMasterForms = getReportMasterForms();
			for (int i = 0; i < reportMasterForms.size(); i++) {
				FevMasterForm reportMasterForm = reportMasterForms
						.get(i);
				FevString reportName = reportMasterForm
						.getReportFields().get(0).getReportStatement()
						.getReportName(
								FevLayoutScriptManager.getDictionaryManger()
										.getCurrentlyActiveLocale());
				reportChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(reportName, i));
			}
		}
		return reportChoiceList;
	}

	private ArrayList<FevMasterForm> getReportMasterForms() {
		return FevLocalMain.getLocalMain().getLatestReportMasterFormsForPeriod(
				FevLocalMain.getLocalMain().getCurrentPeriodIndex());
	}

	@Override
	public FevEditingMessages handleStateEventChoiceListClick(
			FevParseContext parseContext, FevDIState choiceStateObject,
			int choiceIndex) {
		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("reportChoiceList")) {
			if (choiceIndex == -100) { // -100 marks the entry of the already
				// selected report; clicking it clears the selection
				selectedReportMasterForm = null;
			} else {
				// The list is fetched again here and indexed by the clicked position. This relies
				// on getReportMasterForms returning the same order it did when getReportChoiceList
				// built the entries.
				selectedReportMasterForm = getReportMasterForms()
						.get(choiceIndex);
			}
		} else
			Log.fatal("Unknown stateID: %s", stateID);
		return FevEditingMessages.NO_MESSAGE;

	}

	/**
	 * Accepts only the ReportStatement subordinate named in LAYOUT_SCRIPT and lets the statement
	 * add its own state to the layout.
	 */
	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout,
			String subordinateID) {
		this.checkID(subordinateID, "ReportStatement");
		this.getReportStatement().addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * A name is refused when it is empty, or when it matches another latest report form's name by
	 * humanEquals. A match is allowed only for an existing form whose own form type is the one
	 * found. A name reserved by a different panel is also refused. For example, a new form named
	 * "Sales" while another report already has that name returns false.
	 */
	private boolean isAllowableReportName(FevString reportName) {
		if (reportName.length() == 0)
			return false;

		FevMasterForm reportMasterForm = this.getMasterForm();

		// a name already used by another report is only allowed when it is
		// an existing report keeping its own name
		ArrayList<FevMasterForm> reportMasterForms = FevLocalMain
				.getLocalMain().getPeriodLatestReportMasterForms();
		for (FevMasterForm probeReportMasterForm : reportMasterForms) {
			FevString probeFormType = probeReportMasterForm.getFormType();
			FevString probeFormName = probeReportMasterForm.getFormName();

			if (probeFormName.humanEquals(reportName)) {
				if (this.getMasterForm().isNewMasterForm())
					return false;
				else {
					if (probeFormType.equals(reportMasterForm.getFormType()))
						continue;
					else
						return false;
				}
			}
		}

		if (FevLocalMain.getLocalMain()
				.isMasterFormNameReservedByAnotherMasterFormPanel(
						this.getPanelID(), reportName)) {
			return false;
		}

		return true;
	}

	/**
	 * The grid is painted in every state; the name and orientation text only in display state.
	 */
	@Override
	public void paintFormPanel(FevG2D g2D) {
		drawGrid(g2D);
		if (this.isDisplayState())
			drawDisplayInfo(g2D);
	}

	/**
	 * Uses fixed cells of 40x20 pixels. For an 800x400 panel this gives 20 rows and 20 columns.
	 * The loop draws 21 horizontal lines at y = 0, 20, …, 400, including both edges, and 19
	 * vertical lines at x = 40 through 760, leaving out the left and right edges.
	 */
	private void drawGrid(FevG2D g2D) {
		FevDimension size = this.getSize();
		int fontHeight = 10;
		int fontWidth = 10;
		int gridCellWidth = 4 * fontWidth;
		int gridCellHeight = 2 * fontHeight;
		int numberRows = size.getHeight() / gridCellHeight;
		int numberColumns = size.getWidth() / gridCellWidth;

		FevStroke gridStroke = new FevStroke(1f, FevColor.getReportGridColor());
		for (int row = 0; row <= numberRows; row++) {
			g2D.drawLine(gridStroke, 0, row * gridCellHeight, size.getWidth(),
					row * gridCellHeight);
		}

		for (int col = 1; col <= numberColumns - 1; col++) {
			g2D.drawLine(gridStroke, col * gridCellWidth, 0, col
					* gridCellWidth, size.getHeight());
		}
	}

	/**
	 * Draws the title and name on one line starting at (30, 200), using the panel font scaled by
	 * 2.0, with three info lines below, each one font height further down.
	 */
	private void drawDisplayInfo(FevG2D g2D) {
		int x = 30;
		int y = 200;

		FevString reportNameString = this.getReportField()
				.getReportNameForEnglish();

		FevString reportNameDisplayTitle = FevLayoutScriptManager
				.getMessageTextWithProxiesReplaced(this.getMessageLayoutID(),
						"reportNameDisplayTitle", this);

		FevString reportInfoText0 = FevLayoutScriptManager
				.getMessageTextWithProxiesReplaced(this.getMessageLayoutID(),
						"reportInfoText0", this);

		FevString reportInfoText1 = FevLayoutScriptManager
				.getMessageTextWithProxiesReplaced(this.getMessageLayoutID(),
						"reportInfoText1", this);

		FevString reportInfoText2 = FevLayoutScriptManager
				.getMessageTextWithProxiesReplaced(this.getMessageLayoutID(),
						"reportInfoText2", this);

		FevFont font = this.getFont().getCopyWithChangedScaleFactor(2.0f);

		g2D.drawString(reportNameDisplayTitle, font, x, y);
		// The name starts one character width past the title. For example, a title 20 characters
		// wide with a kerning width of 14 gives x1 = 30 + 21 * 14 = 324.
		float x1 = x
				+ (reportNameDisplayTitle.getSizeInCharacters().getWidth() + 1)
				* font.getWidthWithKerning();
		g2D.drawString(reportNameString, font, x1, y);

		y += font.getHeight();
		g2D.drawString(reportInfoText0, font, x, y);

		y += font.getHeight();
		g2D.drawString(reportInfoText1, font, x, y);

		y += font.getHeight();
		g2D.drawString(reportInfoText2, font, x, y);
	}

	/**
	 * Counts the combined form and field messages held by the master form.
	 */
	public int getNumberEditingIssues() {
		FevEditingMessages editingMessages = this
				.getFormAndFieldEditingMessages();
		return editingMessages.size();
	}

	public FevEditingMessages getFormAndFieldEditingMessages() {
		FevMasterForm masterForm = this.getMasterForm();
		return masterForm.getFormAndFieldEditingMessages();
	}

	@Override
	public void addToUndoRedoStack() {
		// nothing is added here; the report statement as a whole is kept on
		// the undo/redo stack
	}

	/**
	 * A null from the stack means there is nothing to redo, and -1 is returned with nothing
	 * changed. Otherwise the statement is installed, laid out again and its messages are stored on
	 * the report field.
	 */
	@Override
	public int handleRedoEvent() {
		FevReportStatement reportStatement = undoRedoStack.redo();
		if (reportStatement == null)
			return -1;

		setReportStatement(reportStatement);

		FevLayoutReturnInfo layoutReturnInfo;
		layoutReturnInfo = doLayout();

		this.getReportField().putEditingMessagesIntoInstanceProperties(
				layoutReturnInfo.getEditingMessages());
		return 0;
	}

	/**
	 * Mirrors handleRedoEvent: 0 after installing and laying out the earlier statement, -1 when
	 * the stack has nothing to undo.
	 */
	@Override
	public int handleUndoEvent() {
		FevReportStatement reportStatement = undoRedoStack.undo();
		if (reportStatement != null) {
			setReportStatement(reportStatement);
			FevLayoutReturnInfo layoutReturnInfo = doLayout();
			this.getReportField().putEditingMessagesIntoInstanceProperties(
					layoutReturnInfo.getEditingMessages());
			return 0;
		}

		return -1;
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must equal the layout name in MESSAGE_SCRIPT, since every message lookup in this class
	 * passes this ID.
	 */
	public static String getMessageLayoutID() {
		return "ReportPanelMessages";
	}

	/**
	 * The ~report name~ proxy in this memo resolves to currentReportName through
	 * getProxyFromLayoutableObject.
	 */
	public static String MEMO_SCRIPT_REPORT_CLOSE_CONFIRMATION = "^layout:reportCloseConfirmation^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^\n"
			+ "To:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
			+ "Subject: Request to close report definition\n\n"
			+ "You have requested that we close this report definition: ~report name~.\n"
			+ "PLEASE NOTE this will mean that any changes you have done so far will be discarded.\n\n"
			+ "^/group^" + "^/view^" + "^/layout^";

	public static FevString getStaticMemoScriptReportCloseConfirmation() {
		return new FevString(MEMO_SCRIPT_REPORT_CLOSE_CONFIRMATION);
	}

	// translation stuff begin

	public static FevString MAJOR_TRANSLATION_CATEGORY_REPORT_TEXT_BLOCK_TEXT = new FevString(
			"REPORT_TEXT_BLOCK_TEXT");
	public static FevString MAJOR_TRANSLATION_CATEGORY_REPORT_GRAPHIC_TEXT = new FevString(
			"REPORT_GRAPHIC_TEXT");
	public static FevString MAJOR_TRANSLATION_CATEGORY_REPORT_SPECIAL = new FevString(
			"REPORT_SPECIAL");
	
	public static FevString MINOR_TRANSLATION_CATEGORY_REPORT_TEXT_BLOCK_TEXT = new FevString(
                        "REPORT_TEXT_BLOCK_TEXT");

	/**
	 * getMajorCategories returns this shared list itself, so callers all see the same instance.
	 */
	private static ArrayList<FevString> MASTER_FORM_MAJOR_REPORT_TRANSLATION_CATEGORIES = new ArrayList<FevString>();
	private static ArrayList<FevString> MASTER_FORM_MINOR_REPORT_TRANSLATION_CATEGORIES;

	static {
		MASTER_FORM_MAJOR_REPORT_TRANSLATION_CATEGORIES
				.add(MAJOR_TRANSLATION_CATEGORY_REPORT_TEXT_BLOCK_TEXT);
		MASTER_FORM_MAJOR_REPORT_TRANSLATION_CATEGORIES
				.add(MAJOR_TRANSLATION_CATEGORY_REPORT_GRAPHIC_TEXT);
		MASTER_FORM_MAJOR_REPORT_TRANSLATION_CATEGORIES
				.add(MAJOR_TRANSLATION_CATEGORY_REPORT_SPECIAL);

		MASTER_FORM_MINOR_REPORT_TRANSLATION_CATEGORIES = new ArrayList<FevString>();
		MASTER_FORM_MINOR_REPORT_TRANSLATION_CATEGORIES
				.add(MAJOR_TRANSLATION_CATEGORY_REPORT_TEXT_BLOCK_TEXT);
	};

	public FevString getNameOfPathToGraphicText(
			FevReportGraphicTextPath reportGraphicTextPath) {
		return this.getReportStatement().getNameOfPathToGraphicText(
				reportGraphicTextPath);
	}

	public FevString getNameOfPathToTextBlockTextText(
			FevReportTextBlockTextPath reportTextBlockTextPath) {
		return this.getReportStatement().getNameOfPathToTextBlockTextText(
				reportTextBlockTextPath);
	}

	@Override
	public ArrayList<FevString> getMajorCategories() {
		return MASTER_FORM_MAJOR_REPORT_TRANSLATION_CATEGORIES;
	}

	/**
	 * Text blocks get one fixed minor category, and the special category gets "REPORT NAME".
	 * Graphic texts get one category per graphic text path, named through the master form. An
	 * unknown major category goes to Log.fatal and leaves the returned list empty.
	 */
	@Override
	public ArrayList<FevString> getMinorCategories(FevString majorCategory) {
		FevReportStatement reportStatement = this.getReportField().getReportStatement();
		ArrayList<FevString> minorCategories = new ArrayList<FevString>();
		if (majorCategory
				.equals(FevReportPanel.MAJOR_TRANSLATION_CATEGORY_REPORT_TEXT_BLOCK_TEXT)) {

			minorCategories.add(new FevString("Block Text")); //TODO: this probably should be configurable

		} else if (majorCategory
				.equals(FevReportPanel.MAJOR_TRANSLATION_CATEGORY_REPORT_GRAPHIC_TEXT)) {

			ArrayList<FevReportGraphicTextPath> listOfGraphicTextPaths = reportStatement
					.getListOfGraphicTextPaths();
			for (FevReportGraphicTextPath graphicTextPath : listOfGraphicTextPaths)
				// cleaner to go through master form version
				minorCategories.add(this.getMasterForm()
						.getNameOfPathToGraphicText(graphicTextPath));
		} else if (majorCategory
				.equals(FevReportPanel.MAJOR_TRANSLATION_CATEGORY_REPORT_SPECIAL)) {
			minorCategories.add(new FevString("REPORT NAME"));
		} else
			Log.fatal("Unknown major category: %s",
					majorCategory);

		return minorCategories;
	}

	/**
	 * Text block and graphic categories build one item per matching path in the current statement.
	 * minorCategory is passed on to each item and is not used to choose paths. The special
	 * category builds a single item for special path 0.
	 */
	@Override
	public ArrayList<FevTranslatableItem> getTranslatableItems(
			FevString majorCategory, FevString minorCategory,
			FevTranslationPane translationPane) {
		FevReportStatement reportStatement = this.getReportField().getReportStatement();
		ArrayList<FevTranslatableItem> translatableItems = new ArrayList<FevTranslatableItem>();
		if (majorCategory
				.equals(MAJOR_TRANSLATION_CATEGORY_REPORT_TEXT_BLOCK_TEXT)) {
			ArrayList<FevReportTextBlockTextPath> textBlockTextPaths = reportStatement
					.getListOfTextBlockTextPaths();
			for (FevReportTextBlockTextPath reportTextBlockTextPath : textBlockTextPaths) {
				FevMasterFormReportTextBlockTextTranslatableItem textBlockTextTranslatableItem = new FevMasterFormReportTextBlockTextTranslatableItem(
						this.getMasterForm(), minorCategory,
						reportTextBlockTextPath, translationPane);
				translatableItems.add(textBlockTextTranslatableItem);
			}
		} else if (majorCategory
				.equals(MAJOR_TRANSLATION_CATEGORY_REPORT_GRAPHIC_TEXT)) {
			ArrayList<FevReportGraphicTextPath> textBlockTextPaths = reportStatement
					.getListOfGraphicTextPaths();
			for (FevReportGraphicTextPath reportGraphicTextPath : textBlockTextPaths) {
				FevMasterFormReportGraphicTextTranslatableItem graphicTextTranslatableItem = new FevMasterFormReportGraphicTextTranslatableItem(
						this.getMasterForm(), minorCategory,
						reportGraphicTextPath, translationPane);
				translatableItems.add(graphicTextTranslatableItem);
			}
		} else if (majorCategory
				.equals(MAJOR_TRANSLATION_CATEGORY_REPORT_SPECIAL)) {
			FevReportSpecialTextPath reportSpecialTextPath = new FevReportSpecialTextPath(
					0);
			FevMasterFormReportSpecialTextTranslatableItem specialTextTranslatableItem = new FevMasterFormReportSpecialTextTranslatableItem(
					this.getMasterForm(), minorCategory, reportSpecialTextPath,
					translationPane);
			translatableItems.add(specialTextTranslatableItem);
		} else
			Log.fatal("Unknown major category: %s",
					majorCategory);

		return translatableItems;
	}

	/**
	 * Walks every major and minor category and replaces each item's text with the result of its
	 * getTranslatedLayoutTextFromGoogle. Because graphic items are built per path for every
	 * graphic minor category, two graphic paths give two minors of two items each, and four items
	 * are processed.
	 */
	@Override
	public void translateAllWithGoogle(FevTranslationPane translationPane) {
		ArrayList<FevString> majorCategories = this.getMajorCategories();
		for (FevString majorCategory : majorCategories) {
			ArrayList<FevString> minorCategories = this
					.getMinorCategories(majorCategory);
			for (FevString minorCategory : minorCategories) {
				ArrayList<FevTranslatableItem> translatableItems = this
						.getTranslatableItems(majorCategory, minorCategory,
								translationPane);
				for (FevTranslatableItem translatableItem : translatableItems) {
					// TODO: we need to only get if not already done

					FevString targetText = translatableItem.getSourceText();
					FevString translatedText = translatableItem
							.getTranslatedLayoutTextFromGoogle(targetText);

					translatableItem.setTranslatedText(translatedText);
				}
			}
		}
	}
	 // translation stuff end
}
