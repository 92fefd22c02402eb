/*
 * Presents one export definition as a scrollable design board and drives it through the new, edit,
 * expanded, and display states. Each of these states reconfigures the buttons of the parent export
 * set, recolours and resizes the panel, and reruns the layout. The layout script binds the
 * export-name entry and the export statement's subordinate layout back to this panel's callbacks,
 * which validate names against other exports and reserve them per panel. The export statement
 * lives on the master form's export field, and undo and redo swap whole copies of it in and out
 * before laying out again.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevFormFlags;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.export.FevExportPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class FevExportPanel extends FevFormPanel {

	private static final double STARTING_SCALE_FACTOR = .75;
	private static final double MINIMUM_SCALE_FACTOR = .3;
	private static final double MAXIMUM_SCALE_FACTOR = 1.5;
	/**
	 * Nominal board size in characters; getNumberVisibleLines reports the height, 37, unless the
	 * size is changed later.
	 */
	private static final int EXPORT_DESIGN_BOARD_WIDTH_IN_CHARACTERS = 80;
	private static final int EXPORT_DESIGN_BOARD_HEIGHT_IN_CHARACTERS = 37;
	private static final FevColor STATUS_TEXT_BACKGROUND_COLOR = FevColor.Color_Fev_LimeGreen;
	private static final int BUTTON_GAP_IN_CHARACTER_UNITS = 1;
	/**
	 * Name last accepted by handleStateEventTextChange, kept so its reservation can be released
	 * when a different name is accepted.
	 */
	private FevString previousExportName;

	/**
	 * Prefixes the export name with the export form prefix, then asks the local main to make the
	 * resulting form type unique.
	 */
	public static FevString getExportFormType(final FevString exportName) {
		final FevString baseFormType = FevFormAndFieldCharacteristics.EXPORT_FORM_PREFIX.concat(exportName);
		return FevLocalMain.getLocalMain().uniquifyFormType(baseFormType);
	}

	private boolean copyOfOriginal = false;
	private FevParseContext parseContext;
	private boolean editMode;
	/**
	 * The constructor seeds this stack with a copy of the starting statement, so the first undo
	 * has a state to return to.
	 */
	private FevUndoRedoStack<FevExportStatement> undoRedoStack = new FevUndoRedoStack<FevExportStatement>();
	private boolean changesSinceLastSave = false;

	public FevExportPanel(final FevExportSet parentExportSet, final FevMasterForm exportForm) {
		super(parentExportSet, exportForm);

		final FevExportPanelClerk exportPanelClerk = new FevExportPanelClerk(this);
		setFevClerk(exportPanelClerk);

		// Set nominal size.
		setSizeInNominalCharacters(new FevDimension(EXPORT_DESIGN_BOARD_WIDTH_IN_CHARACTERS, EXPORT_DESIGN_BOARD_HEIGHT_IN_CHARACTERS));

		// Undo redo stack...
		this.undoRedoStack.push(getExportStatement().copy(null));

		// Set ID
		setIDString(new FevString(exportForm.getFormType()));

		// Font
		setFont(FevFont.getFormeverFont());

		// Scroll bar.
		final boolean spaceOnBottomForHorizScrollBar = false;

		// The scroll bar is built with the export page header colour and then moved to the left
		// side.
		createScrollBar(this, 20, 32, spaceOnBottomForHorizScrollBar, FevColor.getExportSetPageHeaderColor());
		getScrollBar().setOnRight(false);
		getScrollBar().setScrollBarColor(FevColor.getExportSetPageHeaderColor());
	}

	public FevExportSet getParentExportSet() {
		return (FevExportSet) getFevGDIParent();
	}

	public void initialize() {
		setSize(getAncillarySize());
		setBorderStroke(new FevStroke(1));
		getScrollBar().setPosition(0, 0);
		// Reserves the export's current name under this panel's ID, so isAllowableExportName in
		// other panels treats it as taken.
		FevLocalMain.getLocalMain().reserveMasterFormName(getMasterForm().getExportPanel().getPanelID(),getExportStatement().getExportName().getText());
	}

	public int getNumberVisibleLines() {
		return getSizeInNominalCharacters().getHeight();
	}

	/**
	 * Looks the field up by the export label first, then falls back to the report-procedure label;
	 * a field of any other type is logged as fatal before the cast.
	 */
	public FevExportField getExportField() {
		final FevString exportProcedureFieldLabel = FevExportField.getExportFieldLabel();
		FevField field = getMasterForm().getPossiblyNullFieldFromForm(exportProcedureFieldLabel);
		if (field == null) field = getMasterForm().getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE);
		if (!(field instanceof FevExportField))
			Log.fatal("Expecting FevExportField. Found: %s", field.getClassName());
		return (FevExportField) field;
	}

	public FevExportStatement getExportStatement() {
		return getExportField().getExportStatement();
	}

	private void setExportStatement(final FevExportStatement exportStatement) {
		getExportField().setExportStatement(exportStatement);
	}

	public boolean hasChangesSinceLastSave() {
		return changesSinceLastSave;
	}

	public void setChangesSinceLastSave(final boolean changesSinceLastSave) {
		this.changesSinceLastSave = changesSinceLastSave;
	}

	@Override
	public FevMasterForm getMasterForm() {
		final FevForm form = getForm();
		if (!(form instanceof FevMasterForm)) {
			Log.fatal("Expecting FevMasterForm. Found: %s", form.getClass());
		}
		return (FevMasterForm) form;
	}

	/**
	 * Only the edit, expanded sub panel and new states may read the context; any other state is
	 * logged as fatal.
	 */
	public FevParseContext getParseContext() {
		// Only available in the edit or expanded sub panel states.
		if (getState() != FevClerk.STATE_EDIT && getState() != FevClerk.STATE_EXPANDED_SUB_PANEL
				&& getState() != FevClerk.STATE_NEW)
			Log.fatal(
					"Cannot get the parse context for a main master form panel not in edit or expanded sub panel state. State: %d",
					getState());
		return parseContext;
	}

	public void setParseContext(final FevParseContext parseContext) {
		this.parseContext = parseContext;
	}

	/**
	 * The new state hides Edit, shows Save, and keeps Save and Test hidden, since a brand-new
	 * export has nothing yet to test.
	 */
	public void enterNewState(final int previousState) {

		destroyEditModeControls();

		// Buttons in parent...
		getParentExportSet().getEditButton().setVisible(false);
		getParentExportSet().getSaveButton().setVisible(true);

		setOpaque(true);

		getParentExportSet().setSaveAndTestButtonVisibility(false);

		setBackgroundColor(FevColor.Color_Fev_White);
		final FevLayoutReturnInfo layoutReturnInfo = doLayout();
		// The layout is run for its editing messages; the size comes from the parent instead of
		// the layout.
		layoutReturnInfo.getLayoutSizeInCharacters(); // we aren't worrying about size at this time...
		final FevDimension parentSize = getParentExportSet().getSize();

		// Fits inside the parent by the deltas -20 wide and minus header height plus 10 high; for
		// example, a 1000x700 parent with a 50-pixel header gives 980x640.
		final FevDimension size = parentSize.resize(-20, -getParentExportSet().getHeaderHeight() - 10);
		setSize(size);

		// Migrate the editing messages into the instance properties...
		getMasterForm().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());

	}

	public void enterExpandedSubPanelState(final int previousState) {

		setBackgroundColor(FevColor.getMasterFormEditModeSelectedColor());
		getParentExportSet().hideCloseButton();
	}

	@Override
	public void enterDisplayState(final int previousState) {
		// Each field panel is forced into display state so none keeps edit-time behaviour.
		for (final FevFieldPanel tabularFormFieldPanel : fieldPanels)
			tabularFormFieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);

		setBackgroundColor(FevColor.getExportBackgroundColor());

		getParentExportSet().setSaveAndTestButtonVisibility(false);
		// The parent is resized before its size is read, so the panel's size is derived from the
		// updated parent.
		getParentExportSet().setSizeToTop();
		final FevDimension parentSize = getParentExportSet().getSize();

		final FevDimension size = parentSize.resize(-20, -getParentExportSet().getHeaderHeight() - 10);
		setSize(size);
		
		destroyEditModeControls();
	}

	public boolean isDisplayState() {
		return getFevClerk().getCurrentMachineState() == FevClerk.STATE_DISPLAY;
	}

	@Override
	public void enterEditState(final int previousState) {

		destroyEditModeControls();

		// Set visibility of buttons on parent. These buttons are handled on parent so they are
		//  at a fixed location at top, and these buttons stay the same
		//  even when user enters and exits a master form panel.
		getParentExportSet().setSaveAndTestButtonVisibility(true);
		getParentExportSet().getEditButton().setVisible(false);
		getParentExportSet().getSaveButton().setVisible(true);

		setOpaque(true);
		setBackgroundColor(FevColor.getArtBoardBackgroundColor());
		// The layout result gives both the content size in characters and the editing messages
		// stored below.
		final FevLayoutReturnInfo layoutReturnInfo = doLayout();
		final FevDimension layoutSizeInCharacters = layoutReturnInfo.getLayoutSizeInCharacters();

		// Takes the larger of the nominal board and the laid-out content in each direction, then
		// adds 10 characters of width; for example, 80x37 united with 90x30 gives 90x37, then
		// 100x37 before conversion to pixels.
		final FevDimension size = getSizeInNominalCharacters().union(layoutSizeInCharacters).resize(10, 0);
		setEditSize(FevFont.convertDimensionInNominalCharactersToPixels(size));

		// Migrate the editing messages into the instance properties...
		getMasterForm().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());

		// Sets the clerk state directly, so the clerk reports edit no matter which state the panel
		// came from.
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
		// Cached drawings from the previous state are dropped so the next paint reflects the new
		// layout and colours.
		invalidateAllOffScreenBuffers();
		
		// Entering edit starts a fresh unsaved-changes count; later edits must set the flag again.
		setChangesSinceLastSave(false);
	}

	public void setEditSize(final FevDimension editSize) {
		setSize(editSize);
		// Any size change is followed by the parent resizing to top, so the export set tracks the
		// panel.
		getParentExportSet().setSizeToTop();
	}

	protected void setButtonPosition() {
	}

	/**
	 * Builds an editable twin: the master form is copied, stamped with the DB state at the current
	 * central version, its references are fixed, and a new export panel is created in the same
	 * export set.
	 */
	public FevExportPanel getEditCopy() {
		final FevMasterForm copyOfExportMasterForm = getMasterForm().getCopyOfMasterFormForEditing();
		final long version = FevLocalMain.getLocalMain().getCurrentVersionFromCentral();
		final FevDBState newDBState = FevLocalMain.getLocalMain().getDBState().copyWithDBVersion(version);
		copyOfExportMasterForm.setDBState(newDBState);
		copyOfExportMasterForm.fixReferences();
		return copyOfExportMasterForm.createExportPanel(getParentExportSet(), true);
	}

	public Comparator<FevExportPanel> getComparator() {
		return new FevMasterFormComparator();
	}

	/**
	 * Orders panels by DB version ascending, placing forms with an unset version after all
	 * versioned ones; for example, versions 7 and unset compare as -1, so 7 sorts first.
	 */
	private static class FevMasterFormComparator implements Comparator<FevExportPanel> {

		@Override
		public int compare(final FevExportPanel fevMainFormSetMember0, final FevExportPanel fevMainFormSetMember1) {
			// Sort by version

			final long version0 = fevMainFormSetMember0.getDBState().getDBVersion();
			final long version1 = fevMainFormSetMember1.getDBState().getDBVersion();

			// Two unset versions cannot be ordered, so that pair is logged as fatal.
			if (version0 == FevDBState.UNSET_DBVERSION && version1 == FevDBState.UNSET_DBVERSION)
				Log.fatal("Comparing two new forms. i.e. both have version -1.");
			if (version0 == FevDBState.UNSET_DBVERSION)
				return 1;
			if (version1 == FevDBState.UNSET_DBVERSION)
				return -1;

			if (version0 < version1) {
				return -1;
			} else if (version0 > version1) {
				return 1;
			} else {
				return 0;
			}

		}

	}

	@Override
	public void enterDataEntryState(final int previousState) {
		Log.fatal("A master form panel cannot be placed into data entry statel");
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	public void setEditMode(final boolean editMode) {
		this.editMode = editMode;
	}

	public FevDBState getDBState() {
		return getMasterForm().getDBState();
	}

	@Override
	public void highlight(final boolean highlighted) {
		// The border stroke is shown exactly when the panel is highlighted.
		this.highlighted = highlighted;
		if (highlighted)
			setBorderStrokeVisibility(true);
		else
			setBorderStrokeVisibility(false);
	}

	public short getFlags() {
		return getMasterForm().getFlags();
	}

	public boolean isCopyOfOriginal() {
		return copyOfOriginal;
	}

	public void setCopyOfOriginal(final boolean copyOfOriginal) {
		this.copyOfOriginal = copyOfOriginal;
	}

	public boolean isVoided() {
		final short flags = getFlags();
		return FevFormFlags.isVoided(flags);
	}

	@Override
	protected void removeReferences() {
		getMasterForm().removeReferenceToMasterFormPanel();
	}

	protected void destroyEditModeControls() {
	}

	public ArrayList<FevString> getResolvedMasterFormEditingMessages() {
		final FevEditingMessages editingMessages = getMasterForm().getEditingMessagesFromInstanceProperties();
		// Resolves form-level messages against this panel, then appends each field panel's
		// resolved messages in field-panel order.
		final ArrayList<FevString> resolvedMasterFormEditingMessages = editingMessages.getResolvedMessageStrings(this);

		for (final FevFieldPanel fieldPanel : fieldPanels) {
			final ArrayList<FevString> resolvedFieldPanelMasterFormEditingMessages = fieldPanel
					.getResolvedMasterFormEditingMessages();
			resolvedMasterFormEditingMessages.addAll(resolvedFieldPanelMasterFormEditingMessages);
		}
		return resolvedMasterFormEditingMessages;
	}

	public ArrayList<FevString> getResolvedDataEntryEditingMessages() {
		Log.fatal("getResolvedDataEntryEditingMessages() should never be called on FevMasterFormPanel");
		return null;
	}

	/**
	 * Caret-delimited layout: the DataEntry item with ID exportName is served by
	 * getStatefulTextFromLayoutableObject, isValid and handleStateEventTextChange;
	 * SubordinateLayout:ExportStatement calls layoutSubordinate; the body group is answered by
	 * getGroupVisibilityFromLayoutableObject.
	 */
	private static String LAYOUT_SCRIPT = "^layout:ExportDesign"
			+ "^^"
			+ "view:init"
			+ "^^"
			+ "group:body:indent;10"
			+ "^"
			+ "\n"
			+ "\nExport Name: ^DataEntry:exportName:label:prompt;<enter name of new export here>:focusColor;white^"
			+ "^" + "messageDisplay:formStackMemberDisplayMessages"
			+ "^"
			+ " "
			+ "\n^SubordinateLayout:ExportStatement^"
			+ "^"
			+ "messageDisplay:ExportDesignMessages"
			+ "^^"
			+ "/group"
			+ "^^"
			+ "/view"
			+ "^^"
			+ "/layout" + "^";

	// Messages
	private static final String MESSAGE_SCRIPT = "^layout:ExportPanelMessages^^view:messages^^message:DuplicateExportName:A million apologies, but the export '~export name~' \nis already used by another export.\nAccording to your standing orders we cannot use it on a new export.^^message:ExportNameCannotBeEmpty:Sorry but your export name cannot be blank.^^message:PostButtonLabel:FILE EXPORT^^message:ChangeExportNameButtonLabel:CHANGE EXPORT NAME^^message:DefaultExportNamePrefix:Export^^message:ExportNameDisplayTitle:     Export Name  ~COLON~^^message:ExportInfoText0:     Form         ~COLON~ ~formName~^^message:ExportInfoText1:     Export format~COLON~ ~exportFormat~^^message:portrait:portrait^^message:landscape:landscape^^/view^^/layout^";

	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public FevString getProxyFromLayoutableObject(final FevParseContext parseContext, final String proxyName) {
		// Proxy names are matched ignoring case; anything unrecognised is passed to the
		// superclass.
		if (proxyName.equalsIgnoreCase("~export name~"))
			return getExportStatement().getExportName().getText();
		else if (proxyName.equalsIgnoreCase("~formName~"))
			return getExportStatement().getFormNameOfExportForm(parseContext.getDBState());
		else if (proxyName.equalsIgnoreCase("~exportFormat~"))
			return getExportStatement().getDescriptionOfExportFormat();
		else if (proxyName.equalsIgnoreCase("~COLON~"))
			return new FevString(FevChar.COLON);
		else
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(final FevParseContext parseContext, final String stateID) {
		// The export name has no edit spec, so null is returned for it; any other state ID is
		// logged as fatal.
		if (stateID.equalsIgnoreCase("ExportName"))
			return null;
		else {
			Log.fatal("getEditSpecFromLayoutableObject event not handled by this layoutable object (%s). State ID: %s",
					this.getClass(), stateID);
			return null;
		}
	}

	public FevEditingMessages isValid(final String stateID, final FevParseContext parseContext, final FevString value) {
		if (stateID.equalsIgnoreCase("exportName"))
			return FevEditingMessages.NO_MESSAGE;
		else {
			Log.fatal("Unknown stateID(%s) requesting isValid().Class: %s", stateID, this.getClass());
			return null;
		}
	}

	/**
	 * The export statement's own stateful text is returned, so typing edits the statement's name
	 * directly.
	 */
	public FevStatefulText getStatefulTextFromLayoutableObject(final FevParseContext parseContext, final String stateID) {
		if (stateID.equalsIgnoreCase("exportName"))
			return getExportStatement().getExportName();
		else {

			Log.fatal("Unknown stateID for getStatefulTextFromLayoutableObject: %s", stateID);
			return null;
		}
	}

	/**
	 * Handles edits to the export name: empty text gives the cannot-be-empty message, a taken name
	 * gives the duplicate message with the name filled in, and an accepted name is written into
	 * the statement and the form and has its reservation moved.
	 */
	public FevEditingMessages handleStateEventTextChange(final FevParseContext parseContext,
			final FevDIDataEntryState dataEntryStateObject, final FevStatefulText statefulText) {

		FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
		if (dataEntryStateObject.getID().equalsIgnoreCase("exportName")) {

			if (statefulText.length() == 0) {
				return new FevEditingMessages(getMessageLayoutID(), "ExportNameCannotBeEmpty");
			} else {
				final FevMasterForm exportMasterForm = getMasterForm();
				final FevString exportFormName = statefulText.getText();
				if (!isAllowableExportName(statefulText.getText())) {
					final HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
					proxyMap.put(new FevString("~export name~"), statefulText.getText());
					final FevString message = FevLayoutScriptManager
							.getMessageTextWithProxiesReplacedImmediately(
							getMessageLayoutID(), "DuplicateExportName",
							proxyMap);
					editingMessages = new FevEditingMessages(message);

					// On rejection the form name still follows the typed text, while the statement
					// name and the reservation stay unchanged.
					exportMasterForm.setFormName(exportFormName);
				} else {
					// Export statement
					getExportStatement().setExportName(statefulText);
					// An earlier duplicate message is cleared once a valid name is accepted.
					getMasterForm().clearEditingMessage("DuplicateExportName");

					// Master form
					if (previousExportName != null) {
						// The old name's reservation is released before the new one is made, so a
						// panel does not keep several names reserved.
						FevLocalMain.getLocalMain().removeMasterFormNameReservation(getPanelID(), previousExportName);
					}
					exportMasterForm.setFormName(exportFormName);

					// The form type is derived from the new name, but only a form that has never
					// been saved has its type replaced, both on the form and on the parent export
					// set.
					FevString exportFormType = getExportFormType(exportFormName);
					previousExportName = exportFormName;
					if (exportMasterForm.isNewMasterForm()) {
						// The type from getExportFormType is passed through uniquifyFormType again
						// before it is assigned.
						exportFormType = FevLocalMain.getLocalMain().uniquifyFormType(exportFormType);
						getMasterForm().setFormType(exportFormType);
						getParentExportSet().setFormType(exportFormType);
					}
					// Reserving the accepted name blocks other panels from choosing it through
					// isAllowableExportName.
					FevLocalMain.getLocalMain().reserveMasterFormName(getPanelID(), exportFormName);

				}

			}
		} else {

			Log.fatal("Unknown stateID for stateful text: %s", dataEntryStateObject.getID());
			return null;
		}

		return editingMessages;
	}

	/**
	 * This panel declares no choice items, so any choice request is logged as fatal.
	 */
	public int getChoiceValueFromLayoutableObject(final FevParseContext parseContext, final String stateID) {
		Log.fatal("Unknown state Id for choice: %s", stateID);
		return -1;
	}

	public FevEditingMessages handleStateEventChoiceClick(final FevParseContext parseContext,
			final FevDIState choiceStateObject, final FevPoint clickedCharacterPoint) {
		Log.fatal("Unknown state Id for choice: %s", choiceStateObject.getID());
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(final FevParseContext parseContext, final String groupID) {
		// Only the header and body groups are known, and both are always visible.
		if (groupID.equalsIgnoreCase("header") || groupID.equalsIgnoreCase("body"))
			return true;
		else {
			Log.fatal("Unknown groupID: %s", groupID);
			return false;
		}
	}

	@Override
	public FevEditingMessages layoutSubordinate(final FevDirectLayout layout, final String subordinateID) {
		// Only the ExportStatement subordinate is accepted; the statement adds its own states into
		// the supplied layout.
		checkID(subordinateID, "ExportStatement");
		getExportStatement().addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * A name is rejected if it is empty, if it matches, by human comparison, the latest export
	 * form for the period while this form is new, or if it matches such a form of a different
	 * type. It is also rejected if another panel has reserved it. A match with the same form type
	 * is this export's own saved form and is allowed.
	 */
	private boolean isAllowableExportName(final FevString exportName) {
		final FevMasterForm exportMasterForm = getMasterForm();
		if (exportName.length() == 0)
			return false;
		final ArrayList<FevMasterForm> exportMasterForms = FevLocalMain.getLocalMain()
				.getPeriodLatestExportMasterForms();
		for (final FevMasterForm probeExportMasterForm : exportMasterForms) {
			final FevString probeFormType = probeExportMasterForm.getFormType();
			final FevString probeFormName = probeExportMasterForm.getFormName();
			if (probeFormName.humanEquals(exportName)) {
				if (getMasterForm().isNewMasterForm()) {
					return false;
				} else {
					if (!probeFormType.equals(exportMasterForm.getFormType()))
						return false;
				}
			}

		}

		if (FevLocalMain.getLocalMain().isMasterFormNameReservedByAnotherMasterFormPanel(getPanelID(), exportName))
			return false;

		return true;
	}

	@Override
	public void paintFormPanel(final FevG2D g2D) {
		drawGrid(g2D);
		if (isDisplayState()) {
			drawDisplayInfo(g2D);
		}
	}

	private void drawGrid(final FevG2D g2D) {
		final FevDimension size = getSize();

		// Nominal character size in pixels.
		final int fontHeight = 20;
		final int fontWidth = 10;

		// Each grid cell is 4 characters wide and 2 lines high, giving 40x40 pixels.
		final int gridCellWidth = 4 * fontWidth;
		final int gridCellHeight = 2 * fontHeight;

		// Integer division counts whole cells, and the inclusive loops add the closing line; for
		// example, an 800x600 panel gives 15 rows and 20 columns, drawn as 16 horizontal and 21
		// vertical lines.
		final int numberRows = size.getHeight() / gridCellHeight;
		final int numberColumns = size.getWidth() / gridCellWidth;

		final FevStroke gridStroke = new FevStroke(1, FevColor.getExportGridColor());
		for (int row = 0; row <= numberRows; row++) {
			g2D.drawLine(gridStroke, 0, row * gridCellHeight, size.getWidth(), row * gridCellHeight);
		}

		for (int col = 0; col <= numberColumns; col++) {
			g2D.drawLine(gridStroke, col * gridCellWidth, 0, col * gridCellWidth, size.getHeight());
		}
	}

	private void drawDisplayInfo(final FevG2D g2D) {
		final FevString exportNameString = getExportField().getExportName();
		final FevString exportNameDisplayTitle = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
				getMessageLayoutID(), "ExportNameDisplayTitle", this);
		final FevString exportInfoText0 = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
				"ExportInfoText0", this);
		final FevString exportInfoText1 = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
				"ExportInfoText1", this);

		// Display text uses the panel font at double scale factor.
		final FevFont font = getFont().getCopyWithChangedScaleFactor(2);

		final int x = 30;
		int y = 200;

		g2D.drawString(exportNameDisplayTitle, font, x, y);

		final FevDimension displayTitleSize = font.getIntegerBoundingDimensionOfSingleLineString(exportNameDisplayTitle);
		// The export name starts 10 pixels past the measured width of its title, so it sits on the
		// same baseline without overlapping.
		final int x1 = x + displayTitleSize.getWidth() + 10;

		g2D.drawString(exportNameString, font, x1, y);

		// Each following info line moves down by one font height.
		y = (int) (y + font.getHeight());
		g2D.drawString(exportInfoText0, font, x, y);

		y = (int) (y + font.getHeight());
		g2D.drawString(exportInfoText1, font, x, y);

		y = (int) (y + font.getHeight());
	}

	public int getNumberEditingIssues() {
		// Counts issues from the master form's combined form and field messages.
		final FevEditingMessages editingMessages = getFormAndFieldEditingMessages();
		return editingMessages.size();
	}

	public FevEditingMessages getFormAndFieldEditingMessages() {
		final FevMasterForm masterForm = getMasterForm();
		return masterForm.getFormAndFieldEditingMessages();
	}

	@Override
	public void addToUndoRedoStack() {
		FevExportStatement exportStatement = getExportStatement();
		exportStatement = getExportStatement().copy(null);
		this.undoRedoStack.push(exportStatement);

	}

	@Override
	public int handleRedoEvent() {
		// Returns 0 when the stack supplies a statement, which replaces the field's statement and
		// is laid out again with its messages stored on the export field; returns -1 when there is
		// nothing to redo.
		final FevExportStatement exportStatement = this.undoRedoStack.redo();
		if (exportStatement != null) {

			setExportStatement(exportStatement);

			final FevLayoutReturnInfo layoutReturnInfo = doLayout();
			getExportField().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());

			return 0;
		}

		return -1;
	}

	@Override
	public int handleUndoEvent() {
		// Mirrors handleRedoEvent: returns 0 after restoring and relaying out an earlier
		// statement, and -1 when the stack yields null.
		final FevExportStatement exportStatement = this.undoRedoStack.undo();

		if (exportStatement != null) {
			setExportStatement(exportStatement);
			final FevLayoutReturnInfo layoutReturnInfo = doLayout();
			getExportField().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());
			return 0;
		}

		return -1;
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		return "ExportPanelMessages";
	}

	/**
	 * Memo layout for confirming the close of an export; ~export name~ is resolved as a proxy, and
	 * the Director and Vemp items are filled by the layout engine.
	 */
	public static String MEMO_SCRIPT_EXPORT_CLOSE_CONFIRMATION = "^layout:exportCloseConfirmation"
			+ "^^" + "view:memo" + "^^" + "group:body:indent;3:backgroundColor;transparent" + "^" + "\n"
			+ "To:      " + "^Director:DirectorName:salutation^ " + "\n"
			+ "From:    " + "^Vemp:vempDepartment:random:Filing Department^ " + "\n"
			+ "Subject: Request to close export definition" + "\n\n"
			+ "You have requested that we close this export definition: ~export name~.\n"
			+ "PLEASE NOTE this will mean that any changes you have done so far will be discarded."
			+ "\n\n" + "^/group" + "^^" + "/view" + "^^" + "/layout" + "^";

	public static FevString getStaticMemoScriptExportCloseConfirmation() {
		return new FevString(MEMO_SCRIPT_EXPORT_CLOSE_CONFIRMATION);
	}

	/**
	 * Memo layout shown when writing the export file fails; ~file name~ is a proxy supplied by
	 * whichever object resolves this memo.
	 */
	public static String MEMO_SCRIPT_EXPORT_SAVING_ERROR = "^layout:exportSavingError"
			+ "^^" + "view:memo" + "^^" + "group:body:indent;3:backgroundColor;transparent" + "^" + "\n"
			+ "To:      " + "^Director:DirectorName:salutation^ " + "\n"
			+ "From:    " + "^Vemp:vempDepartment:random:Filing Department^ " + "\n"
			+ "Subject: Notification " + "\n\n"
			+ "Problem writing the file ~file name~  \n"
			+ "\nMake sure you haven't got it open in another program."
			+ "^/group" + "^^" + "/view" + "^^" + "/layout" + "^";

	public static FevString getStaticMemoScriptExportSavingError() {
		return new FevString(MEMO_SCRIPT_EXPORT_SAVING_ERROR);
	}

}
