package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevAncillaryData;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editstate.FevListFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelViewPortClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.button.FevSVGIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * <p>
 * A FevListPanel is the field panel for a list field. It holds a panel for
 * each visible member (detail line) of the list, a scroll bar and an add
 * button.
 * </p>
 * <p>
 * In a data entry form the detail lines are shown through a view port. In a
 * master form a FevMasterSubFormPanel is created for each visible member so
 * that the member sub-form can be designed.
 * </p>
 */
public class FevListPanel extends FevFieldPanel {

	/**
	 * These IDs are the cases switched on in handleButtonPress and
	 * handleButtonPressWhenInDisplayState. Only the add button is created in this class.
	 */
	public static final int BUTTON_ID_ADD = 100;
	public static final int BUTTON_ID_UP = 101;
	public static final int BUTTON_ID_DOWN = 102;
	public static final int BUTTON_ID_PAGE_UP = 103;
	public static final int BUTTON_ID_PAGE_DOWN = 104;
	public static final int BUTTON_ID_DELETE = 105;
	public static final int BUTTON_ID_UNVOID = 106;

	/**
	 * This is the pixel inset of the header, the view port and the member panels from the panel's
	 * edge.
	 */
	public static final int BORDER_ALLOWANCE = 3;

	/**
	 * This is the pixel gap between the right edge of a member sub-form and the scroll bar.
	 */
	public static final int GAP_BETWEEN_SUB_FORM_AND_SCROLL_BAR = 3;

	/**
	 * The panel containing the detail line panels. If there is a header it
	 * appears above the listPanel.
	 */
	private FevListPanelViewPort listPanelViewPort;

	/**
	 * The button used to add a new detail line.
	 */
	private FevSVGIconButton addButton;

	/**
	 * The text block for the header row.
	 */
	private FevTextBlock headerTextBlock;

	/**
	 * The container for all the FevMasterSubFormPanels that make up this
	 * field. These are used when the list field is in a FevMasterForm.
	 */
	private ArrayList<FevMasterSubFormPanel> memberEditMasterSubFormPanels;

	/**
	 * The color to use for this panel's border when it does not have the focus.
	 */
	private static final FevColor UNHIGHLIGHTED_BORDER_COLOR = FevColor.getListPanelUnHighlightedBorderColor();

	/**
	 * The color to use for this panel's border when it has the focus.
	 */
	private static final FevColor HIGHLIGHTED_BORDER_COLOR = FevColor.getListPanelHighlightedBorderColor();

	/**
	 * The color to use for the outline of this panel - color can be changed on
	 * the fly depending on focus state.
	 */
	private FevColor borderColor = UNHIGHLIGHTED_BORDER_COLOR;

	/**
	 * Class constructor.
	 * 
	 * @param parentFormPanel
	 *            the form panel holding this panel
	 * @param fevListField
	 *            the list field this panel represents
	 * 
	 */
	public FevListPanel(FevFormPanel parentFormPanel, FevListField fevListField) {
		super(parentFormPanel, fevListField);

		initialize();
	}

	/**
	 * Return the parent master form from the field.
	 * 
	 * @return the parent master form
	 */
	@Override
	public FevMasterForm getMasterForm() {
		// This is a fatal check that the owning form is a master form before the cast.
		FevForm parentForm = getListField().getParentForm();
		if (!parentForm.isMasterForm()) {
			Log.fatal("Expecting FevMasterForm. Found: %s", parentForm.getClass());
		}
		return (FevMasterForm) parentForm;
	}

	/**
	 * Get the parent master form panel for this field.
	 * 
	 * @return the parent master form panel
	 */
	@Override
	public FevMasterMainFormPanel getParentMasterFormPanel() {
		// This is a fatal check that the master form panel is the main panel type before the cast.
		FevMasterFormPanel masterFormPanel = getParentMasterForm().getMasterFormPanel();
		if (!(masterFormPanel instanceof FevMasterMainFormPanel)) {
			Log.fatal("Expecting FevMasterMainFormPanel. Found: %s", masterFormPanel.getClass());
		}
		return (FevMasterMainFormPanel) masterFormPanel;
	}

	/**
	 * Do the work of initialization.
	 * 
	 */
	private void initialize() {
		FevSVGIcon listControlBarAddIcon = new FevSVGIcon(this, "list_control_bar_add");

		// set the icon scale factor to give an appropriate size of image
		float scaleFactor = 15.0f / listControlBarAddIcon.getSize().getHeight();
		listControlBarAddIcon.setScaleFactor(scaleFactor);

		addButton = new FevSVGIconButton(this, getFevClerk(), listControlBarAddIcon);
		addButton.setVisible(true);
		addButton.setOpaque(true);
		addButton.setButtonID(BUTTON_ID_ADD);

		// get a reference to the actual field represented
		FevListField fevListField = getListField();
		fevListField.setFieldPanel(this);

		// we do not want the background color to be visible because we want to
		// see the main form background color.
		setOpaque(false);

		FevListPanelClerk fevListClerk = new FevListPanelClerk(this);
		setFevClerk(fevListClerk);

		// addButton must exist before this call, because createScrollBar positions it. The clerk
		// is also set just before the member panels are laid out.
		layoutMemberPanels();

		// need to update the size now that the size adjusted for panel additions
		setSize(getListField().getAncillarySize().resize(9, 6));
		setBorderStroke(new FevStroke(2.0F, FevColor.getListControlBarOutlineColor()));

		setVisible(true);

	}

	/**
	 * Return the list field model object that this field panel represents / renders.
	 * 
	 * @return the field model object that this field panel represents / renders.
	 */
	public FevListField getListField() {
		// This is a fatal check on the field type, used by almost every method in this class.
		FevField field = getField();
		if (!(field instanceof FevListField)) {
			Log.fatal("Expecting FevListField. Found: %s", field.getClass());

		}
		return (FevListField) field;
	}

	/**
	 * Return the FevStatefulText to be used to provide a label for this list field.
	 * 
	 * @return the FevStatefulText to use for a label of this list field.
	 */
	public FevStatefulText getLabelStatefulText() {
		return getListFieldAncillaryData().getLabelStatefulText();
	}

	/**
	 * Set the label for the list field.
	 * 
	 * @param statefulText
	 *            the text to use for the label.
	 */
	public void setLabelStatefulText(FevStatefulText statefulText) {
		// we set the label here and the member master form title.
		getListFieldAncillaryData().setLabelStatefulText(statefulText);
		// The member master form's name is kept in step with the list label. The form is looked up
		// with editMode false.
		FevMasterForm masterForm = getListFieldAncillaryData().getMemberMasterForm(false);
		masterForm.setFormName(statefulText.getText());
	}

	/**
	 * Return the FevListFieldAncillaryData associated with the list field
	 * 
	 * @return the FevListFieldAncillaryData associated with the list field
	 */
	public FevListFieldAncillaryData getListFieldAncillaryData() {
		// This is a fatal check on the ancillary data type, which every color, stroke and
		// visibility getter relies on.
		FevAncillaryData ancillaryData = getListField().getAncillaryData();
		if (!(ancillaryData instanceof FevListFieldAncillaryData)) {
			Log.fatal("Expecting FevListFieldAncillaryData. Found: %s ", ancillaryData);
		}
		return (FevListFieldAncillaryData) ancillaryData;
	}

	/**
	 * Check if this list panel is in a master form - i.e. it is not in a data entry form.
	 * 
	 * @return true if the list panel is in a master form.
	 */
	public boolean isInMasterForm() {
		return getListField().isInMasterForm();
	}

	/**
	 * Return the parent form of the list field as a master form.
	 * 
	 * @return the parent master form
	 */
	public FevMasterForm getParentMasterForm() {
		FevForm parentForm = getListField().getParentForm();
		if (!(parentForm instanceof FevMasterForm)) {
			Log.fatal("Expecting FevMasterForm. Found: %s", parentForm);
		}
		return (FevMasterForm) parentForm;
	}

	/**
	 * Create the scroll bar at the given position and position the add button above it.
	 * 
	 * @param scrollBarPosition
	 *            the position of the scroll bar
	 */
	private void createScrollBar(FevPoint scrollBarPosition) {
		// The scroll bar has one item per list member and a page of getNumberVisibleMembers()
		// items, each as tall as a member sub-form.
		createScrollBar(this, getMemberSubFormPanelSize().getHeight(), getListFieldAncillaryData().getNumberVisibleMembers(), true,
				getScrollBarColor());
		getScrollBar().setPosition(scrollBarPosition);
		getScrollBar().setButtonAllowance(0);
		getScrollBar().setNumberItems(getListField().size());

		// position the add button
		int x = getScrollBar().getX() + ((getScrollBar().getScaledWidth() - addButton.getScaledWidth()) / 2);
		// The add button is centred over the scroll bar horizontally. Vertically it is centred in
		// a 30 pixel band, using its width as its height. For example, a width of 15 gives y = (30
		// - 15) / 2 = 7 with integer division.
		addButton.setPosition(x, (30 - addButton.getScaledWidth()) / 2);
	}

	/**
	 * Currently does nothing.
	 */
	private void createStatusLabel() {
	}

	/**
	 * Enter the display state.
	 * 
	 * @param previousState
	 *            the previous state, before this call was actioned.
	 */
	@Override
	public void enterDisplayState(int previousState) {
		setOpaque(false);
	}

	/**
	 * Enter the display with focus state.
	 * 
	 * @param previousState
	 *            the previous state, before this call was actioned.
	 */
	public void enterDisplayWithFocusState(int previousState) {
		setOpaque(false);
	}

	/**
	 * Enter the edit state.
	 * 
	 * @param previousState
	 *            the previous state, before this call was actioned.
	 */
	@Override
	public void enterEditState(int previousState) {
		// Member panels are rebuilt before the superclass handles the state change.
		layoutMemberPanels();
		super.enterEditState(previousState);
	}

	@Override
	public void enterDataEntryState(int previousState) {
		// render the data entry list in a focused state.
		highlight(true);
		// listPanelViewPort exists only after a data entry layout. In a master form this field is
		// null, and so are the tower methods that go through it.
		listPanelViewPort.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
	}

	@Override
	public void enterDataEntryNoFocusState(int previousState) {
		// render the data entry list in a non-focused state.
		highlight(false);
		// This is the counterpart of enterDataEntryState: the outline is unhighlighted and the
		// view port clerk is set to 13.
		listPanelViewPort.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
	}

	@Override
	public void enterExpandedState(int previousState) {
		super.enterExpandedState(previousState);
	}

	@Override
	public void enterFocusSetupState(int previousState) {
		super.enterFocusSetupState(previousState);
	}

	/**
	 * Enter the expanded sub panel state. The member master form must already have been created.
	 * 
	 * @param previousState
	 *            the previous state, before this call was actioned.
	 */
	@Override
	public void enterExpandedSubPanelState(int previousState) {
		// This panel only checks that the member master form exists. It does nothing else on
		// entering this state.
		if (!getListField().getListFieldAncillaryData().hasMemberMasterFormBeenCreated()) {
			Log.fatal("Entering expanded sub panel state, but no member master form has been created");
		}
	}

	@Override
	public void enterAnimationState(int previousState) {
		Log.fatal("not implemented yet");
	}

	/**
	 * Do any work specific to this panel.
	 * 
	 * @param deltaX
	 *            the distance to move panels right
	 * @param deltaY
	 *            the distance to move panels down
	 */
	@Override
	protected void specializedExpand(int deltaX, int deltaY) {
		// create the member panels before translating their location.
		layoutMasterFormMemberPanels();
		for (FevMasterSubFormPanel subFormPanel : memberEditMasterSubFormPanels) {
			subFormPanel.translatePosition(deltaX, deltaY);

			// entering master sub form edit state...
			subFormPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		}

		// The add button and scroll bar get the same offset, so they stay beside the member
		// panels.
		addButton.translatePosition(deltaX, deltaY);
		getScrollBar().translatePosition(deltaX, deltaY);
	}

	/**
	 * Layout the panels that make up the list panel - i.e. for master forms this is the list header and the sub-form panels. For data
	 * entry forms it is the view port and the scroll bar.
	 * 
	 */
	private void layoutMemberPanels() {
		if (isInMasterForm()) {
			layoutMasterFormMemberPanels();
		} else {
			layoutMemberPanelsForDataEntry();
		}
	}

	/**
	 * Creates sub form panels that represent one line in a list, together with the header and the scroll bar.
	 */
	private void layoutMasterFormMemberPanels() {
		// dispose any previously created member panels
		disposeMemberPanels();

		// In a master form the header is built from the master form's DB state. The data entry
		// layout instead evaluates the header against the top-level data entry form's execution
		// context.
		if (hasHeader()) {
			headerTextBlock = getListFieldAncillaryData().getHeaderTextBlockExpression().getTextBlockModel(
					getMasterForm().getDBState(), null);
		}

		FevListFieldAncillaryData listFieldAncillaryData = getListFieldAncillaryData();
		boolean editMode = getParentMasterFormPanel().isEditMode();
		memberEditMasterSubFormPanels = new ArrayList<FevMasterSubFormPanel>();

		int numberVisibleMembers = listFieldAncillaryData.getNumberVisibleMembers();
		FevMasterForm memberMasterForm = getMemberMasterForm(editMode);
		FevDimension memberSizeInPixels = memberMasterForm.getAncillarySize();

		int headerHeightAllowance = BORDER_ALLOWANCE;
		if (hasHeader()) {
			headerHeightAllowance += headerTextBlock.getSizeInPixels().getHeight();
		}

		float memberSubFormX = BORDER_ALLOWANCE;

		for (int i = 0; i < numberVisibleMembers; ++i) {
			// All member panels come from the same member master form, one createMasterFormPanel
			// call per visible line.
			memberMasterForm.createMasterFormPanel(this, editMode);
			FevMasterSubFormPanel memberEditPanel = memberMasterForm.getMasterSubFormPanel();
			memberEditMasterSubFormPanels.add(memberEditPanel);

			// Member i sits at i * member height + header allowance + BORDER_ALLOWANCE. The header
			// allowance already includes one BORDER_ALLOWANCE. For example, with a 20 pixel header
			// and 40 pixel members, line 0 is at y = 26 and line 1 at y = 66, while the scroll bar
			// starts at y = 23.
			memberEditPanel.setPosition((int) memberSubFormX, (i * memberSizeInPixels.getHeight()) + headerHeightAllowance
					+ BORDER_ALLOWANCE);

			memberEditPanel.setVisible(true);
			memberEditPanel.setOpaque(true);

			// add ManagedClerkedSubPanel for each member
			addManagedClerkedSubPanel(memberEditPanel);

			memberEditPanel.setBorderStroke(new FevStroke(true));

			// State 7 is the value specializedExpand sets again after translating the panels.
			memberEditPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		}

		int scrollBarY = headerHeightAllowance;
		// The scroll bar goes just right of the first member panel: BORDER_ALLOWANCE + panel width
		// + GAP. For a 300 pixel wide panel that is x = 306. This needs at least one visible
		// member, because element 0 is read.
		FevPoint scrollBarPosition = new FevPoint(BORDER_ALLOWANCE + memberEditMasterSubFormPanels.get(0).getSize().getWidth()
				+ GAP_BETWEEN_SUB_FORM_AND_SCROLL_BAR, scrollBarY);

		createScrollBar(scrollBarPosition);
		getScrollBar().setVisible(true);

		setSize(listFieldAncillaryData.getSize());
	}

	/**
	 * Disposes the member sub form edit panels and destroys the scroll bar.
	 * 
	 */
	private void disposeMemberPanels() {
		// The list is null before the first master layout, in data entry forms, and after a
		// dispose. destroyScrollBar runs in every case.
		if (memberEditMasterSubFormPanels != null) {
			for (int panelNum = 0; panelNum < memberEditMasterSubFormPanels.size(); ++panelNum) {
				FevMasterSubFormPanel childSubPanel = memberEditMasterSubFormPanels.get(panelNum);
				childSubPanel.dispose();
			}
			// Setting the list to null means a second dispose does not dispose the same panels
			// again.
			memberEditMasterSubFormPanels = null;
		}
		destroyScrollBar();
	}

	/**
	 * Get the position of the viewPort at the top left of the list panel, below any header.
	 * 
	 * @return the position of the viewPort.
	 */
	public FevPoint getViewPortPosition() {
		int x = BORDER_ALLOWANCE;
		int headerHeight = 0;
		// headerTextBlock is only built by a layout pass while hasHeader() is true, so this relies
		// on such a pass having run.
		if (hasHeader()) {
			headerHeight = headerTextBlock.getSizeInPixels().getHeight();
		}
		int y = headerHeight + BORDER_ALLOWANCE;
		return new FevPoint(x, y);
	}

	/**
	 * Return the subform container tower that is held by the view port.
	 * 
	 * @return the subform container tower.
	 */
	public FevSubFormContainerTower getSubFormContainerTower() {
		return listPanelViewPort.getSubFormContainerTower();
	}

	/**
	 * Return the member master form of the list field.
	 * 
	 * @param editMode
	 *            passed on to the list field to select the member master form.
	 * @return the member master form
	 */
	public FevMasterForm getMemberMasterForm(boolean editMode) {
		return getListField().getMemberMasterForm(editMode);
	}

	/**
	 * Return the member sub form size held in the list field ancillary data.
	 * 
	 * @return the size of the sub form
	 */
	public FevDimension getMemberSubFormPanelSize() {
		return getListField().getListFieldAncillaryData().getMemberSize();
	}

	/**
	 * Set a highlight on or off. When highlighted the outline is drawn in a bright color to show it has the focus.
	 * 
	 * @param state
	 *            if true this panel is highlighted.
	 */
	@Override
	public void highlight(boolean state) {
		highlighted = state;
		if (state) {
			borderColor = HIGHLIGHTED_BORDER_COLOR;
		} else {
			borderColor = UNHIGHLIGHTED_BORDER_COLOR;
		}
		repaint();
	}

	/**
	 * Return the view port holding all the sub forms.
	 * 
	 * @return the view port holding all the sub forms.
	 */
	public FevListPanelViewPort getListPanelViewPort() {
		return listPanelViewPort;
	}

	/**
	 * Return the view port clerk holding all the sub forms.
	 * 
	 * @return the view port clerk holding all the sub forms.
	 */
	public FevListPanelViewPortClerk getListPanelViewPortClerk() {
		FevClerk clerk = listPanelViewPort.getFevClerk();
		if (!(clerk instanceof FevListPanelViewPortClerk)) {
			Log.fatal("Expecting FevListPanelViewPortClerk. Found: %s", clerk.getClassName());

		}
		return (FevListPanelViewPortClerk) clerk;
	}

	/**
	 * Return the ancillary data used for colors and strokes. Currently the list field ancillary data.
	 * 
	 * @return the ancillary data
	 */
	private FevListFieldAncillaryData getActiveListFieldAncillaryData() {
		return getListFieldAncillaryData();
	}

	/**
	 * Does this list need a header.
	 * 
	 * @return true if this list needs a header.
	 */
	public boolean hasHeader() {
		return getListFieldAncillaryData().isHasHeader();
	}

	/**
	 * Return the Scroll bar color
	 * 
	 * @return The Scroll bar color
	 */
	public FevColor getScrollBarColor() {
		return getActiveListFieldAncillaryData().getScrollBarColor();
	}

	/**
	 * Return the border Stroke
	 * 
	 * @return The border Stroke
	 */
	public FevStroke getListPanelBorderStroke() {
		return getActiveListFieldAncillaryData().getBorderStroke();
	}

	/**
	 * Return the add button color
	 * 
	 * @return The add button color
	 */
	public FevColor getAddButtonColor() {
		return getActiveListFieldAncillaryData().getAddButtonColor();
	}

	/**
	 * Return the add button text color
	 * 
	 * @return The add button text color
	 */
	public FevColor getAddButtonTextColor() {
		return getActiveListFieldAncillaryData().getAddButtonTextColor();
	}

	/**
	 * Return the void confirm color
	 * 
	 * @return The void confirm color
	 */
	public FevColor getVoidConfirmColor() {
		return getActiveListFieldAncillaryData().getVoidConfirmationColor();
	}

	/**
	 * Return the delete Confirmation color
	 * 
	 * @return The delete Confirmation color
	 */
	public FevColor getDeleteConfirmationColor() {
		return getActiveListFieldAncillaryData().getDeleteConfirmationColor();
	}

	/**
	 * Return the Scroll Bar Color
	 * 
	 * @return The Scroll Bar Color
	 */
	public FevColor getScollBarColor() {
		return getActiveListFieldAncillaryData().getScrollBarColor();
	}

	/**
	 * Return the Focus Stroke Color
	 * 
	 * @return The Focus Stroke Color
	 */
	public FevColor getFocusStrokeColor() {
		return getActiveListFieldAncillaryData().getFocusStrokeColor();
	}

	/**
	 * Return the deleteButtonColor Color
	 * 
	 * @return The deleteButtonColor
	 */
	public FevColor getDeleteButtonColor() {
		return getActiveListFieldAncillaryData().getDeleteButtonColor();
	}

	/**
	 * Return the deleteButtonTextColor Color
	 * 
	 * @return The deleteButtonTextColor
	 */
	public FevColor getDeleteButtonTextColor() {
		return getActiveListFieldAncillaryData().getDeleteButtonTextColor();
	}

	/**
	 * Layout the non-master form member panels. I.e the listPanelViewPort and the scroll bar.
	 * 
	 */
	private void layoutMemberPanelsForDataEntry() {
		int headerHeight = 0;
		if (hasHeader()) {
			headerTextBlock = getListFieldAncillaryData().getHeaderTextBlockExpression().evaluateToTextBlock(
					getListField().getContainingTopLevelDataEntryForm().getExecutionContext(), null);
			headerHeight = headerTextBlock.getSizeInPixels().getHeight();
		}

		listPanelViewPort = new FevListPanelViewPort(this);
		listPanelViewPort.setTotallyControllingOfOwnVisibility(true);
		listPanelViewPort.setPosition(getViewPortPosition());
		listPanelViewPort.setVisible(true);

		// position scroll Bar
		FevPoint scrollBarPostion = new FevPoint(BORDER_ALLOWANCE + getMemberSubFormPanelSize().getWidth()
				+ GAP_BETWEEN_SUB_FORM_AND_SCROLL_BAR, headerHeight);
		createScrollBar(scrollBarPostion);
	}

	/**
	 * Handle creating a new detail line at end of the list and switch the edit point to it.
	 * 
	 * @return The movement type that should be done.
	 */
	public int handleAdd() {
		int index = getListField().size();
		// The index is the list size before the append, so the new line goes at the end. The
		// scroll bar's item count is refreshed after the append because appendSubForm changes the
		// size.
		int returnCode = listPanelViewPort.getSubFormContainerTower().appendSubForm(index);

		// we need to update the scroll bar
		getScrollBar().setNumberItems(getListField().size());
		getScrollBar().update(getListField().size());
		getScrollBar().updateThumb();
		return returnCode;
	}

	/**
	 * handle the case where the user clicks on a list's next sub-form button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int handleNextSubForm() {
		return listPanelViewPort.getSubFormContainerTower().nextSubForm();
	}

	/**
	 * handle the case where the user clicks on a list's previous sub-form button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int handlePreviousSubForm() {
		return listPanelViewPort.getSubFormContainerTower().previousSubForm();
	}

	/**
	 * Handle the case where the use clicks on the next pages button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int handleNextPage() {
		FevListFieldAncillaryData listFieldAncillaryData = getListFieldAncillaryData();
		int numberVisibleMembers = listFieldAncillaryData.getNumberVisibleMembers();
		int selectedIndex = getListField().getListFieldEditState().getCurrentlySelectedListItem();
		int firstVisibleListItem = getSubFormContainerTower().getFirstVisibleListItemFromListEditState();
		int nextInvisibleListItem = firstVisibleListItem + numberVisibleMembers;
		// Page down moves the selection to the first line below the current page. For example,
		// with 5 visible lines, first visible item 10 and selection 12, the next unseen item is
		// 15, so the selection moves down 3.
		int numberToMove = nextInvisibleListItem - selectedIndex;
		int returnCode = listPanelViewPort.getSubFormContainerTower().moveDown(numberToMove);
		// A null scroll bar skips only the scroll bar update. The move itself still takes place.
		if (getScrollBar() != null) {
			getScrollBar().update(numberToMove);
			getScrollBar().updateThumb();
		}
		return returnCode;
	}

	/**
	 * Handle the case where the use clicks on the previous pages button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int handlePreviousPage() {
		FevListFieldAncillaryData listFieldAncillaryData = getListFieldAncillaryData();
		int numberVisibleMembers = listFieldAncillaryData.getNumberVisibleMembers();
		int selectedIndex = getListField().getListFieldEditState().getCurrentlySelectedListItem();
		int firstVisibleListItem = getSubFormContainerTower().getFirstVisibleListItemFromListEditState();

		// Page up moves the selection to the top of the previous page. For example, with 5 visible
		// lines, first visible item 10 and selection 12, the previous page starts at 5, so the
		// selection moves up 7. The scroll bar gets the negated count.
		int previousInvisibleListItem = firstVisibleListItem - numberVisibleMembers;
		int numberToMove = selectedIndex - previousInvisibleListItem;
		int returnCode = listPanelViewPort.getSubFormContainerTower().moveUp(numberToMove);
		if (getScrollBar() != null) {
			getScrollBar().update(-numberToMove);
			getScrollBar().updateThumb();
		}
		return returnCode;
	}

	/**
	 * Handle the case where the use clicks on the delete button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int handleDelete() {
		FevListFieldEditState listFieldEditState = getListField().getListFieldEditState();
		int currentlySelectedListItem = listFieldEditState.getCurrentlySelectedListItem();
		// Delete and unvoid always act on the item currently selected in the list field's edit
		// state.
		return listPanelViewPort.getSubFormContainerTower().deleteOrVoidSubForm(currentlySelectedListItem);
	}

	/**
	 * Handle the case where the use clicks on the unVoid button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int handleUnvoid() {
		FevListFieldEditState listFieldEditState = getListField().getListFieldEditState();
		int currentlySelectedListItem = listFieldEditState.getCurrentlySelectedListItem();
		return listPanelViewPort.getSubFormContainerTower().unVoidSubForm(currentlySelectedListItem);
	}

	/**
	 * Give the focus to the sub form container tower, by way of the view port clerk.
	 * 
	 */
	public void giveFocusToSubFormContainerTower() {
		// The active sub-clerk chain is built from the top down: this panel's clerk to the view
		// port clerk, then the view port clerk to the tower clerk.
		getFevClerk().setActiveSubClerk(listPanelViewPort.getFevClerk());
		listPanelViewPort.getFevClerk().setActiveSubClerk(listPanelViewPort.getSubFormContainerTowerClerk());
	}

	/**
	 * Move the list of visible items by some number of lines.
	 * 
	 * @param numberOfLinesToMove
	 *            the number of lines to move. This may be positive(to move down) or negative(to move up).
	 */
	@Override
	public void moveVisibleItems(int numberOfLinesToMove) {
		FevScrollBar scrollBar = getScrollBar();
		if (scrollBar == null) {
			Log.fatal("Attempt to move visible items with a null scroll bar.");
		}

		int firstVisibleItem = getScrollBar().getFirstVisibleItem();
		int numberItems = getScrollBar().getNumberItems();

		// the number items showing in the view should not be more than the
		// number of items.
		int numberItemsShowing = Math.min(getScrollBar().getNumberVisibleItems(), numberItems);
		int lastVisibleItem = firstVisibleItem + numberItemsShowing - 1;

		// Clamp example: with 10 items, 4 showing and the first visible item 5, the last visible
		// item is 8. Moving by +3 gives 11, which is past item 9, so the move is cut by 2 to +1
		// and items 6 to 9 are shown. Going up works the same way: a first item of 2 with a move
		// of -5 becomes a move of -2, which lands on item 0.
		int updatedLastVisibleItem = lastVisibleItem + numberOfLinesToMove;
		if (updatedLastVisibleItem > numberItems - 1) {
			// if we move down by that many then we will be off the end of the
			// items so limit the amount to move.
			numberOfLinesToMove -= (updatedLastVisibleItem - numberItems + 1);
			Log.logIfScrollBarDebugOn("Updated last visible item (%d)>= number items(%d). Number lines to move set to %d",
					Integer.valueOf(updatedLastVisibleItem), Integer.valueOf(numberItems), Integer.valueOf(numberOfLinesToMove));
		} else if (firstVisibleItem + numberOfLinesToMove < 0) {
			// if we move up by that many then we will be off the top of the
			// items so limit the amount to move (in this case to the first
			// line).
			numberOfLinesToMove = -firstVisibleItem;
			Log.logIfScrollBarDebugOn("Updated first visible item + number lines to move < 0. Set to %d", Integer.valueOf(
					numberOfLinesToMove));
		}

		int updatedFirstVisibleItem = firstVisibleItem + numberOfLinesToMove;

		// The edit state's first visible item is updated before layoutSubFormContainers runs, so
		// the new layout is placed from the scrolled position. The scroll bar is told about the
		// clamped move, not the requested one.
		listPanelViewPort.getSubFormContainerTower().setFirstVisibleListItemInListEditState(updatedFirstVisibleItem);

		scrollBar.update(numberOfLinesToMove);
		scrollBar.updateThumb();

		listPanelViewPort.layoutSubFormContainers();

		// cause the repaint to pick up any label position changes for visible
		// detail lines.
		this.repaint();
	}

	/**
	 * Handle the case where the use clicks on the previous pages button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int displayPreviousPage() {
		FevListFieldAncillaryData listFieldAncillaryData = getListFieldAncillaryData();
		int numberVisibleMembers = listFieldAncillaryData.getNumberVisibleMembers();
		// Paging in display state moves by a whole page of visible members. displayMoveUp and
		// displayMoveDown move by one line.
		return listPanelViewPort.getSubFormContainerTower().displayMoveUp(numberVisibleMembers);
	}

	/**
	 * handle the case where the use clicks on the next pages button.
	 * 
	 * @return The movement type that should be done.
	 */
	public int displayNextPage() {
		FevListFieldAncillaryData listFieldAncillaryData = getListFieldAncillaryData();
		int numberVisibleMembers = listFieldAncillaryData.getNumberVisibleMembers();
		return listPanelViewPort.getSubFormContainerTower().displayMoveDown(numberVisibleMembers);
	}

	/**
	 * Display moving up - one line only.
	 * 
	 * @return The movement type that should be done.
	 */
	public int displayMoveUp() {
		return listPanelViewPort.getSubFormContainerTower().displayMoveUp(1);
	}

	/**
	 * Display moving down - one line only.
	 * 
	 * @return The movement type that should be done.
	 */
	public int displayMoveDown() {
		return listPanelViewPort.getSubFormContainerTower().displayMoveDown(1);
	}

	/**
	 * Return an array of message strings representing this fields editing messages, including those of each data entry sub form,
	 * prefixed with the list label and line number.
	 * 
	 * @return - an array of message strings representing this fields editing messages.
	 */
	@Override
	public ArrayList<FevString> getResolvedDataEntryEditingMessages() {
		// These messages are only gathered for a list in a top-level data entry form.
		if (!getListField().isInTopLevelDataEntryForm()) {
			Log.fatal("Expected the list field of this list panel to be in a data entry form. Found: %s", getListField().getParentForm()
					.getClassName());
		}

		// basic field type messages
		FevEditingMessages messages = getField().getEditingMessagesFromInstanceProperties();
		ArrayList<FevString> resolvedEditingMessages = messages.getResolvedMessageStrings(this);

		// now we do our recursions into sub-forms for any editing messages they have...
		ArrayList<FevDataEntrySubFormPanel> dataEntrySubFormPanels = getSubFormContainerTower().getDataEntrySubFormPanels();

		// Line numbers are 1-based and follow the order of the tower's data entry sub-form panels.
		// The number advances for every panel, including panels with no messages.
		int lineNumber = 1;
		for (FevDataEntrySubFormPanel dataEntrySubFormPanel : dataEntrySubFormPanels) {

			ArrayList<FevString> resolvedSubFormEditingMessages = dataEntrySubFormPanel.getResolvedDataEntryEditingMessages();
			ArrayList<FevString> resolvedSubFormEditingMessagesWithLineNumbers = new ArrayList<FevString>();

			FevString listName = getListField().getLabel();
			for (final FevString message : resolvedSubFormEditingMessages) {
				// Each sub-form message is prefixed with the list label and the line number,
				// separated by single spaces, in the form "<label> <line> <message>".
				FevString messageWithLineNumber = new FevString(listName).concat(" ").concat(new FevString(lineNumber)).concat(" ")
						.concat(message);
				resolvedSubFormEditingMessagesWithLineNumbers.add(messageWithLineNumber);
			}

			resolvedEditingMessages.addAll(resolvedSubFormEditingMessagesWithLineNumbers);
			lineNumber++;
		}
		return resolvedEditingMessages;
	}

	/**
	 * Return an array of message strings representing this fields editing messages, including those of the first member sub form
	 * panel.
	 * 
	 * @return - an array of message strings representing this fields editing messages.
	 */
	@Override
	public ArrayList<FevString> getResolvedMasterFormEditingMessages() {
		// These messages are only gathered for a list in a master form.
		if (!getListField().isInMasterForm()) {
			Log.fatal("Expected the list field of this list panel to be in a master form. Found: %s", getListField().getParentForm()
					.getClassName());
		}

		// basic field type messages
		FevEditingMessages messages = getField().getEditingMessagesFromInstanceProperties();
		ArrayList<FevString> resolvedEditingMessages = messages.getResolvedMessageStrings(this);

		// now we do our recursions into sub-forms for any editing messages they have...
		if (memberEditMasterSubFormPanels.size() > 0) {
			FevMasterSubFormPanel masterSubFormPanel = memberEditMasterSubFormPanels.get(0);
			ArrayList<FevString> resolvedSubFormEditingMessages = masterSubFormPanel.getResolvedMasterFormEditingMessages();
			resolvedEditingMessages.addAll(resolvedSubFormEditingMessages);
		}
		return resolvedEditingMessages;
	}

	/**
	 * Do specialized tasks associated with painting the master form field panels.
	 * 
	 * @param g
	 *            the graphics context to draw in.
	 */
	@Override
	protected void paintMasterFormFieldPanel(FevG2D g) {
		// When expanded, the header is drawn relative to outlinePosition. Otherwise it is drawn at
		// the plain border inset.
		if (isExpanded()) {
			paintExpandedListPanel(g);
			if (hasHeader()) {
				headerTextBlock.draw(g, getOutlinePosition().getX() + BORDER_ALLOWANCE, getOutlinePosition().getY() + BORDER_ALLOWANCE);
			}
		} else if (hasHeader()) {
			headerTextBlock.draw(g, BORDER_ALLOWANCE, BORDER_ALLOWANCE);
		}
	}

	/**
	 * Do specialized tasks associated with painting the data entry form field panels.
	 * 
	 * @param g
	 *            the graphics context to draw in.
	 */
	@Override
	protected void paintDataEntryFormElementPanel(FevG2D g) {
		// the outline is painted differently depending on the focus state.
		if (getFevClerk().getCurrentMachineState() == FevClerk.STATE_DATA_ENTRY_NO_FOCUS) {
			FevStroke borderStroke = getBorderStroke();
			g.draw(borderStroke, getBoundingRectangle().getInnerRectangle());
		} else if (getFevClerk().getCurrentMachineState() == FevClerk.STATE_DATA_ENTRY) {
			FevStroke borderStroke = getBorderStroke();

			// an alternate stroke is constructed in order to draw a focused outline.
			borderStroke = new FevStroke(borderStroke.getWidth(), getFocusStrokeColor());
			g.draw(borderStroke, getBoundingRectangle().getInnerRectangle());
		}

		if (hasHeader()) {
			headerTextBlock.draw(g, BORDER_ALLOWANCE, BORDER_ALLOWANCE);
		}
	}

	/**
	 * Paint the outline and header of this list field panel while in the expanded state.
	 * 
	 * @param g
	 *            the graphics context to draw in.
	 */
	private void paintExpandedListPanel(FevG2D g) {
		// outlinePosition is set by doSpecializedPostLayoutProcessing, which must run before the
		// expanded state is painted.
		FevRectangle outlineRectangle = new FevRectangle(outlinePosition, getAncillarySize());
		g.draw(new FevStroke(2.0F, FevColor.Color_Fev_Red), outlineRectangle);

		if (hasHeader()) {
			headerTextBlock.draw(g, outlinePosition.getX() + BORDER_ALLOWANCE, outlinePosition.getY() + BORDER_ALLOWANCE);
		}
	}

	/**
	 * Do work in a derived FevFieldPanel that is specific to that class.
	 * 
	 * @param layoutSizeInCharacters
	 *            the character size of the rectangle that this layable object thinks it occupied during the layout.
	 */
	@Override
	public void doSpecializedPostLayoutProcessing(FevDimension layoutSizeInCharacters) {
		// Width example: a layout 40 characters wide gives 400, and against an ancillary width of
		// 300 the larger is 400. Adding 200 gives 600, and adding 600 more gives 1200. The panel
		// then starts at x = (1200 - 300) / 2 = 450.
		int maxDesignerFormWidth = layoutSizeInCharacters.getWidth() * 10;

		int width = Math.max(maxDesignerFormWidth, getAncillarySize().getWidth()) + 200;

		// add to the width because we want extra width for the popup edit area.
		width += 600;

		// centre ourselves in the box causing the embedded panels to be relatively
		// positioned
		int initialX = (width - getAncillarySize().getWidth()) / 2;

		// move the panel down by the designer text block area height, plus a small
		// gap.
		int initialY = FevFont.convertDimensionInNominalCharactersToPixels(layoutSizeInCharacters).getHeight() + 40;

		// round the outline position to the grid.
		outlinePosition = new FevPoint(initialX, initialY);
		// Rounding to the character grid can shift the point, so initialX and initialY are read
		// back here. The frame, the expansion deltas and the height then all use the grid-aligned
		// values.
		outlinePosition = getFont().roundUpPixelPositionToCharacterGrid(outlinePosition);
		initialX = outlinePosition.getX();
		initialY = outlinePosition.getY();

		// The edit area is 100 pixels taller than the bottom of the grid-aligned outline.
		int height = initialY + getAncillarySize().getHeight() + 100;

		setUpFrame();

		// we align the outlined panel with the top left of the edit rectangle.
		frame = frame.translate(outlinePosition);

		// Member panels are rebuilt at their unexpanded positions before they are translated. This
		// means the deltas are measured from the base layout each time and do not build up.
		specializedExpand(initialX, initialY);
		setEditSize(new FevDimension(width, height));
		updateFieldData();
	}

	/**
	 * Customise what happens when the user clicks on the button when in display state only.
	 * 
	 * @param buttonID
	 *            - The ID of the button involved
	 * @return The movement type that should be done.
	 */
	public int handleButtonPressWhenInDisplayState(int buttonID) {
		int returnCode = -1;
		// In display state only the movement buttons act, and they move the view without moving
		// the selection. Add, delete and unvoid fall through and return -1.
		switch (buttonID) {
			case BUTTON_ID_ADD: {
				break;
			}
			case BUTTON_ID_UP: {
				returnCode = displayMoveUp();
				break;
			}
			case BUTTON_ID_DOWN: {
				returnCode = displayMoveDown();
				break;
			}
			case BUTTON_ID_PAGE_UP: {
				returnCode = displayPreviousPage();
				break;
			}
			case BUTTON_ID_PAGE_DOWN: {
				returnCode = displayNextPage();
				break;
			}
			case BUTTON_ID_DELETE: {
				break;
			}
			case BUTTON_ID_UNVOID: {
				break;
			}
			default:
				Log.fatal("Unknown button id : %d", Integer.valueOf(buttonID));
				return -1;
		}
		return returnCode;
	}

	/**
	 * Customise what happens when the user clicks on the button.
	 * 
	 * @param buttonID
	 *            - the ID of the button pressed
	 * @return The movement type that should be done.
	 */
	public int handleButtonPress(int buttonID) {
		int returnCode = -1;
		// Every known button maps to a handler that changes the list or the selection. An unknown
		// ID is logged as fatal and gives -1.
		switch (buttonID) {
			case BUTTON_ID_ADD: {
				returnCode = handleAdd();
				break;
			}
			case BUTTON_ID_UP: {
				returnCode = handlePreviousSubForm();
				break;
			}
			case BUTTON_ID_DOWN: {
				returnCode = handleNextSubForm();
				break;
			}
			case BUTTON_ID_PAGE_UP: {
				returnCode = handlePreviousPage();
				break;
			}
			case BUTTON_ID_PAGE_DOWN: {
				returnCode = handleNextPage();
				break;
			}
			case BUTTON_ID_DELETE: {
				returnCode = handleDelete();
				break;
			}
			case BUTTON_ID_UNVOID: {
				returnCode = handleUnvoid();
				break;
			}

			default:
				Log.fatal("Unknown button id : %d", Integer.valueOf(buttonID));
				return -1;
		}
		return returnCode;
	}

	/*
	 * Layoutable object implementation
	 */

	private static String LAYOUT_SCRIPT = "^layout:ListFieldPanel" + "^" + "^view:init^"
		+ "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^"
		+ "DETAIL LINES DESIGNER^/group^\n\n\n" + "^group:margin:indent;1^ Label: ^dataEntry:labelText:label^ \n\n\n"
		+ "Name of visibility block: ^dataEntry:blockName:label^\n   Visibility blocks allow blocks of fields to be made visible or invisible as a group.\n   Names can be of the form major.minor - only one minor block of the major group will be visible at a time.\n"
			+ "Set the number of lines to show at a time to: ^numberEntry:numberVisibleListItems^\n\nThis is the number of lines that are visible at any one time.\nAt data entry time you can input as many lines as you need. "
		+ "^choice:showVoids:show voided items;setVisibility voided items^"
		+"\n       Focus stroke color: ^colorChooser:focusStrokeColorChooser^"
		+"\n        Add button color: ^colorChooser:addButtonColorChooser^"
		+"\n   Add button text color: ^colorChooser:addButtonTextColorChooser^"
		+"\n     Delete button color: ^colorChooser:deleteButtonColorChooser^"
		+"\nDelete button text color: ^colorChooser:deleteButtonTextColorChooser^"
		+"\n      Void confirm color: ^colorChooser:voidConfirmColorChooser^"
		+"\n    Delete confirm color: ^colorChooser:deleteConfirmColorChooser^"
		+"\n         Scrollbar color: ^colorChooser:scrollBarColorChooser^"
		+"\n    Border stroke: ^subordinateLayout:borderStroke:static^\n\n\n"
		+ "^messageDisplay:LabelComponentMessages^" + "^group:headerGroup:suppressNewLine^\n"
		+ "Header: \n" + "^subordinateLayout:headerText:static^\n" + "^/group^\n\n"
		+ "              CLICK ON THE DISPLAY BELOW TO DESIGN INDIVIDUAL LINES."
		+ "^/group^^/view^^/layout^";

	/**
	 * The ~startItem~, ~endItem~ and ~numberItems~ proxies are resolved by
	 * getProxyFromLayoutableObject. The layout name must equal getMessageLayoutID().
	 */
	private static final String MESSAGE_SCRIPT = "^layout:ListPanelMessages^^view:messages^"
		+ "^message:status text:Showing ~startItem~ to ~endItem~ of ~numberItems~^" 
		+ "^message:empty list status test:No items in list^"
		+"^message:label cannot be empty:We are sorry but you have issued orders\nthat the label of these detail lines cannot be blank.^"
		+"^/view^^/layout^";

	/**
	 * Return the layout script to be used to morph the appearance and style of this layoutable item.
	 * 
	 * @return the layout script to be used to morph the appearance and style of this layoutable item.
	 */
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Return the layout script to be used to morph the appearance and style of this layoutable item.
	 * 
	 * @return the layout script to be used to morph the appearance and style of this layoutable item.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Get the visibility of the group with the given group id.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param groupID
	 *            the ID of the group to be checked.
	 * @return true if the group is visible.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// headerGroup is the group around the header editor in LAYOUT_SCRIPT, so that editor is
		// shown only while the list has a header.
		if (groupID.equalsIgnoreCase("headerGroup")) {
			return hasHeader();
		} else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}

	/**
	 * Return the design time text part that replaces the given proxy.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param proxyName
	 *            the name of the proxy to use
	 * @return the design time text part that replaces the given proxy.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		if (proxyName.equalsIgnoreCase("~fieldlabel~")) {
			return getListField().getLabel();
		} else if (proxyName.equalsIgnoreCase("~startItem~")) {
			if (listPanelViewPort == null) {
				// Before a view port exists, the status falls back to showing item 1.
				return new FevString(1);
			} else {
				// The edit state's first visible item is 0-based, so 1 is added for the status
				// text. Before a view port exists, both ends read 1.
				return new FevString(listPanelViewPort.getSubFormContainerTower().getFirstVisibleListItemFromListEditState() + 1);
			}
		} else if (proxyName.equalsIgnoreCase("~endItem~")) {
			if (listPanelViewPort == null) {
				return new FevString(1);
			} else {
				int numberVisibleItems = getListFieldAncillaryData().getNumberVisibleMembers();
				int firstVisibleItem = listPanelViewPort.getSubFormContainerTower().getFirstVisibleListItemFromListEditState();
				int numberItems = getListField().size();
				// endItem is the 1-based number of the last line shown, capped at the list size.
				// For example, first visible item 8 with 5 visible lines and 10 items gives 13,
				// which is capped to 10, so the status reads "Showing 9 to 10 of 10".
				int endItem = firstVisibleItem + numberVisibleItems;
				if (endItem > numberItems) {
					endItem = numberItems;
				}
				return new FevString(endItem);
			}

		} else if (proxyName.equalsIgnoreCase("~numberItems~")) {
			return new FevString(getListField().size());
		} else {
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}
	}

	/**
	 * Return the value of a choice with the given ID.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param stateID
	 *            the ID of the state whose value is desired.
	 * @return the value of the state with the given ID.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// The IDs here must match those handled in handleStateEventChoiceClick.
		if (stateID.equalsIgnoreCase("hasHeader")) {
			return hasHeader() ? 1 : 0;
		} else if (stateID.equalsIgnoreCase("showVoids")) {
			// This returns 0 when voids are shown and 1 otherwise, the reverse of the hasHeader
			// encoding. The same holds for startWithEmptyItem.
			return getListFieldAncillaryData().isShowVoids() ? 0:1;
		} else if (stateID.equalsIgnoreCase("startWithEmptyItem")) {
			return getListFieldAncillaryData().isStartWithEmptyItemShowing() ? 0:1;
		} else {
			Log.fatal("Invalid stateId for choice Value: %s", stateID);
			return -1;
		}
	}

	/**
	 * Respond to the user clicking on an active choice state by toggling the matching setting.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param choiceStateObject
	 *            the choice state object that was clicked on.
	 * @param clickedCharacterPoint
	 *            the character point clicked
	 * @return the no message static object.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {
		String stateID = choiceStateObject.getID();

		// Any click on a choice flips its setting, whichever option was clicked.
		// clickedCharacterPoint is not used.
		if (stateID.equalsIgnoreCase("hasHeader")) {
			getListFieldAncillaryData().setHasHeader(!hasHeader());
		} else if (stateID.equalsIgnoreCase("showVoids")) {
			getListFieldAncillaryData().setShowVoids(!getListFieldAncillaryData().isShowVoids());
		} else if (stateID.equalsIgnoreCase("startWithEmptyItem")) {
			getListFieldAncillaryData().setStartWithEmptyItemShowing(!getListFieldAncillaryData().isStartWithEmptyItemShowing());
		} else {
			Log.fatal("Invalid stateId for choice Value: %s", stateID);

		}

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Return the value of a number entry state with the given ID. This call is made to get the initial state of the number.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param stateID
	 *            the ID of the state whose value is desired.
	 * @return the value of the state with the given ID.
	 */
	@Override
	public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		FevString numberString = null;
		if (stateID.equalsIgnoreCase("numberVisibleListItems")) {
			int numberVisibleMembers = getListField().getListFieldAncillaryData().getNumberVisibleMembers();
			// The visible line count is formatted as a two-digit number for the number entry.
			numberString = new FevString(numberVisibleMembers, true, 2, 2);
		} else {
			Log.fatal("Unknown number entry state id: %s", stateID);
		}
		return numberString;
	}

	/**
	 * Handle the situation where a state event has caused a number entry state change.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param numberEntryStateObject
	 *            the number entry state whose state change needs to be handled.
	 * @param listMemberIndex
	 *            the index of the member of the group which is being edited.
	 * @param updatedValue
	 *            the newly updated value. Values outside 1 to 40 are ignored.
	 * @param numberDecimalPlaces
	 *            the number of decimal places to be used for this entry.
	 * @return the no message static object.
	 */
	@Override
	public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject,
			int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
		if (numberEntryStateObject.getID().equalsIgnoreCase("numberVisibleListItems")) {
			// Only values from 1 to 40 inclusive are stored. Values such as 0 or 41 are dropped
			// silently and NO_MESSAGE is still returned.
			if (updatedValue>= 1 && updatedValue <= 40) {
				getListField().getListFieldAncillaryData().setNumberVisibleMembers(updatedValue);
			}
		}else {
			Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Return the value of a text expression - statefulText state with the given ID.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param stateID
	 *            the ID of the state whose value is desired.
	 * @return the value of the state with the given ID.
	 * 
	 */
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("labelText")) {
			return getLabelStatefulText();
		} else {
			return super.getStatefulTextFromLayoutableObject(parseContext, stateID);
		}
	}

	/**
	 * Handle the situation where a state event has caused a text value changed.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param dataEntryStateObject
	 *            the state whose state change needs to be handled.
	 * @param statefulText
	 *            the new value
	 * @return fevEditingMessages if there is a problem then this will contain the problem details otherwise this will be the no message
	 *         static object. The fevEditingMessages can be understood by a fev message display for display to the user.
	 */
	@Override
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject,
			FevStatefulText statefulText) {

		if (dataEntryStateObject.getID().equalsIgnoreCase("labelText")) {

			// An empty label is refused and the stored label is left unchanged. The message key
			// must match the "label cannot be empty" entry in MESSAGE_SCRIPT, and
			// getMessageLayoutID must match its layout name.
			if (statefulText.getText().length() == 0){
				return new FevEditingMessages(getMessageLayoutID(), "label cannot be empty");
			}
			setLabelStatefulText(statefulText);
			return FevEditingMessages.NO_MESSAGE;

		} else {
			return super.handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
		}

	}

	/**
	 * Return the edit spec that applies to the state with the given ID.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param stateID
	 *            the ID of the state whose edit spec is desired.
	 * @return the edit spec of the state with the given ID.
	 */
	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// The ID is matched without regard to case, so this also catches the labelText state of
		// the layout script.
		if (stateID.equalsIgnoreCase("LabelText")) {
			// the label text has no edit spec
			return null;
		} else {
			return super.getEditSpecFromLayoutableObject(parseContext, stateID);
		}
	}

	/**
	 * Return the color held for the given color chooser state.
	 * 
	 * @param parseContext
	 *            the content used to remember the parse context as layout items are actioned during the parse
	 * @param diState
	 *            the state whose color is desired.
	 * @return the color for the given state.
	 */
	@Override
	public FevColor getColor(FevParseContext parseContext, FevDIState diState) {
		String stateID = diState.getID();

		// The IDs here must match the colorChooser names in LAYOUT_SCRIPT and the IDs used in
		// handleColorSelectedClick.
		if (stateID.equalsIgnoreCase("focusStrokeColorChooser")) {
			return getListFieldAncillaryData().getFocusStrokeColor();
		}else if (stateID.equalsIgnoreCase("addButtonColorChooser")) {
			return getListFieldAncillaryData().getAddButtonColor();
		}else if (stateID.equalsIgnoreCase("addButtonTextColorChooser")) {
			return getListFieldAncillaryData().getAddButtonTextColor();
		}else if (stateID.equalsIgnoreCase("deleteButtonColorChooser")) {
			return getListFieldAncillaryData().getDeleteButtonColor();
		}else if (stateID.equalsIgnoreCase("deleteButtonTextColorChooser")) {
			return getListFieldAncillaryData().getDeleteButtonTextColor();
		}else if (stateID.equalsIgnoreCase("voidConfirmColorChooser")) {
			return getListFieldAncillaryData().getVoidConfirmationColor();
		}else if (stateID.equalsIgnoreCase("deleteConfirmColorChooser")) {
			return getListFieldAncillaryData().getDeleteConfirmationColor();
		}else if (stateID.equalsIgnoreCase("scrollBarColorChooser")) {
			return getListFieldAncillaryData().getScrollBarColor();
		}else {
			return super.getColor(parseContext, diState);
		}
	}

	@Override
	public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color) {
		// The IDs here must match the colorChooser names in LAYOUT_SCRIPT and the IDs used in
		// getColor. This method always returns NO_MESSAGE, even after delegating to the
		// superclass.
		String stateID = colorChooserState.getID();
		
		if (stateID.equalsIgnoreCase("focusStrokeColorChooser")) {
			getListFieldAncillaryData().setFocusStrokeColor(color);
		}else if (stateID.equalsIgnoreCase("addButtonColorChooser")) {
			getListFieldAncillaryData().setAddButtonColor(color);
		}else if (stateID.equalsIgnoreCase("addButtonTextColorChooser")) {
			getListFieldAncillaryData().setAddButtonTextColor(color);
		}else if (stateID.equalsIgnoreCase("deleteButtonColorChooser")) {
			getListFieldAncillaryData().setDeleteButtonColor(color);
		}else if (stateID.equalsIgnoreCase("deleteButtonTextColorChooser")) {
			getListFieldAncillaryData().setDeleteButtonTextColor(color);
		}else if (stateID.equalsIgnoreCase("voidConfirmColorChooser")) {
			getListFieldAncillaryData().setVoidConfirmationColor(color);
		}else if (stateID.equalsIgnoreCase("deleteConfirmColorChooser")) {
			getListFieldAncillaryData().setDeleteConfirmationColor(color);
		}else if (stateID.equalsIgnoreCase("scrollBarColorChooser")) {
			getListFieldAncillaryData().setScrollBarColor(color);
		}else {
			super.handleColorSelectedClick(colorChooserState, color);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		// headerText and borderStroke are the two subordinateLayout IDs in LAYOUT_SCRIPT. Any
		// other ID is fatal.
		if (subordinateID.equalsIgnoreCase("headerText")) {
			getListFieldAncillaryData().getHeaderTextBlockExpression().addStateToLayout(layout);
		} else if (subordinateID.equalsIgnoreCase("borderStroke")) {
			// The current stroke is wrapped in a mutable stroke for the layout to edit. It is then
			// stored back, so the ancillary data holds the stroke the layout changes.
			FevMutableStroke mutableStroke = new FevMutableStroke(getListFieldAncillaryData().getBorderStroke());
			mutableStroke.addStateToLayout(layout);
			getListFieldAncillaryData().setBorderStroke(mutableStroke);
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Return the script holding the messages of this list panel.
	 * 
	 * @return - the script holding the messages of this list panel
	 * 
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);

	}

	/**
	 * Return the layout ID of the list panel message script.
	 * 
	 * @return the layout ID of the message script
	 */
	public static String getMessageLayoutID() {
		return "ListPanelMessages";
	}

}
