package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.actionpanel;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevActionFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevActionPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.util.ArrayList;

/**
 * An FevActionPanel allows performing an action field within a form. An action field is a field that performs an action in the data entry of the form,
 * instead of entering data. Some examples of action fields are buttons that
 * are pressed to set off a procedure, or a sub-form delete button which is used to remove a line from a list of sub-forms.
 */
public class FevActionPanel extends FevFieldPanel {
    private static final int EXPANDED_WIDTH_INCREASE_IN_CHARACTERS = 50;
    private static final int EXPANDED_HEIGHT_INCREASE_IN_CHARACTERS = 15;

    /**
     * This is the value indicating the action key number is set. It is negative because -1 means that no action key number is set.
     */
    private static final int ACTION_KEY_NUMBER_IS_SET = -100;

    /**
     * The amount of horizontal space in pixels left on each side of the action button within the rectangle that makes up the size of the action panel.
     */
    public static final int LEFT_RIGHT_PADDING = 8;

    /**
     * The amount of vertical space in pixels left above and below the action button
     * within the rectangle that makes up the size of the action panel.
     */
    public static final int TOP_BOTTOM_PADDING = 8;

    private FevTextButton button;

    /**
     * Creates an FevActionPanel for the given FevActionField and parent FevClerkedPanel.
     *
     * @param parentClerkedPanel the parent FevClerkedPanel into which this action panel is inserted
     * @param actionField        an FevActionField for which the FevActionPanel is created
     */
    public FevActionPanel(FevClerkedPanel parentClerkedPanel,
                          FevActionField actionField) {
        // Initialize the parent class with the parent FevClerkedPanel and the FevActionField being displayed.

        super(parentClerkedPanel, actionField);

        // Set the current FevActionPanel to be the field panel of the FevActionField
        actionField.setFieldPanel(this);

        // The action panel is never opaque
        setOpaque(false);

        // Use a white border stroke for the panel
        setBorderStroke(new FevStroke(2.0f, new FevColor(Color.white)));

        // Now set the FevPanelClerk for the panel, which determines its states
        FevActionPanelClerk actionPanelClerk = new FevActionPanelClerk(this);
        // The clerk is set before any button exists, so from here on getSize takes the clerk
        // branches rather than the button branch.
        setFevClerk(actionPanelClerk);

        // see if the field is marked as a sub-form delete button
        if (!getActionFieldAncillaryData().isSubFormDeleteButton()) {
            // Get the button corresponding to the FevActionPanel
            button = getButton();

            // Make the scale factor of the FevTextButton a bit smaller than the form format would have it be.
            button.applyTextScaleFactor(0.8f);

            // The button starts at (2, 2) here and in destroyAndRecreateButton. specializedExpand
            // offsets it from that point.
            button.setPosition(2, 2);
            button.setVisible(true);

            // Set the size of the field panel to the scaled size of the button
            setSize(button.getScaledWidth(), button.getScaledHeight());
        }

        // Set the initial machine state of the clerk
        actionPanelClerk.setMachineStateExplicitly(FevClerk.STATE_DISPLAY);

        // Set the position of the FevActionPanel from the position of the action field
        FevPoint position = actionField.getPosition();
        setPosition(position);

        // Show the field panel
        setVisible(true);
    }

    /**
     * @return a FevDimension which represents the size, in unmagnified pixels, of
     * the panel in its ancillary state
     */
    @Override
    public FevDimension getAncillarySize() {
        return getSize();
    }

    /**
     * @return the size of the field panel, taking into account the current
     * states of the panel.
     * If the field has a non-null FevPanelClerk, the clerked size is returned.
     * Otherwise the button size, or the padded text size, is returned.
     */
    @Override
    public FevDimension getSize() {
        // With a clerk and not expanded, the size comes from the button text and font, not from
        // the button. Example: text bounds of 60 x 14 give 76 x 30 after 8 pixels of padding on
        // every side.
        if (getFevClerk() != null && !isExpanded()) {
            // Compute the actual size of the panel, based on the size of the text
            FevFont buttonTextFont = getActionFieldAncillaryData().getButtonTextFont();
            FevDimension textSize =
                    buttonTextFont.getIntegerBoundingDimensionOfString(
                            getActionFieldAncillaryData().getButtonText());

            // Return the actual size of the panel, which is the size of the text, plus the padding on both sides.
            return textSize.resize(LEFT_RIGHT_PADDING * 2, TOP_BOTTOM_PADDING * 2);

        } else if (getFevClerk() != null && isExpanded()) {
            // the panel is expanded, so use the size of the field panel
            return super.getSize();
        } else if (button != null) {
            // There is no field clerk, but we have a button that we can get the size from
            return button.getSize();
        } else {
            // There is no field clerk and we don't have a button. Get size from font and string
            FevFont buttonTextFont = getActionFieldAncillaryData().getButtonTextFont();
            FevDimension textSize =
                    buttonTextFont.getIntegerBoundingDimensionOfString(
                            getActionFieldAncillaryData().getButtonText());

            // return the actual size of the panel, which is the size of the text, plus the padding on both sides.
            return textSize.resize(LEFT_RIGHT_PADDING * 2, TOP_BOTTOM_PADDING * 2);
        }
    }

    /**
     * A convenience method that returns the FevActionField corresponding to the field panel.
     */
    public FevActionField getFevAction() {
        FevField field = getField();
        if (!(field instanceof FevActionField)) {
            // The cast below still runs after the log call. A null field fails the instanceof test
            // but passes the cast, so null is returned.
            Log.fatal("Expecting FevActionField found: %s", field);
        }
        return (FevActionField) field;
    }

    //=============================================================================
    // Convenience methods for FevFieldPanel (because these functions are useful
    // for parameterization of the layout of the FevActionField object)
    //=============================================================================

    @Override
    public FevMasterForm getMasterForm() {
        return getFevAction().getMasterForm();
    }

    public FevActionFieldAncillaryData getActionFieldAncillaryData() {
        return getFevAction().getActionFieldAncillaryData();
    }

    public FevStatefulText getLabelStatefulText() {
        return getActionFieldAncillaryData().getLabelStatefulText();
    }

    public void setLabelStatefulText(FevStatefulText statefulText) {
        getActionFieldAncillaryData().setLabelStatefulText(statefulText);
    }

    public FevStatefulText getButtonTextStatefulText() {
        return getActionFieldAncillaryData().getButtonTextStatefulText();
    }

    public void setButtonTextStatefulText(FevStatefulText statefulText) {
        getActionFieldAncillaryData().setButtonTextStatefulText(statefulText);
    }

    private FevTextButton getButton() {
        FevActionFieldAncillaryData actionFieldAncillaryData = getFevAction().getActionFieldAncillaryData();
        FevString buttonText = actionFieldAncillaryData.getButtonText();
        FevFont buttonTextFont = actionFieldAncillaryData.getButtonTextFont();
        FevStroke buttonBorderStroke = actionFieldAncillaryData.getButtonBorderStroke();
        FevColor buttonBackgroundColor = actionFieldAncillaryData.getButtonBackgroundColor();
        int buttonStyle = actionFieldAncillaryData.getButtonStyle();
        FevTextButton textButton = new FevTextButton(this, buttonText, buttonTextFont, buttonBorderStroke, buttonBackgroundColor,
                buttonStyle, null, null);
        return textButton;
    }

    //=============================================================================
    // State specific methods
    //=============================================================================

    @Override
    public void enterEditState(int previousState) {
        // The superclass enters the state first; the button is rebuilt afterwards.
        super.enterEditState(previousState);
        // destroy and recreate the action button
        destroyAndRecreateButton();
    }

    /**
     * Disposes the old button before building the new one, so only one button is attached at a
     * time. After this method button is never null, and the nominal-character size is stored in
     * both the ancillary data and the panel.
     */
    public void destroyAndRecreateButton() {
        if (button != null) {
            button.dispose();
            button = null;
        }

        // create a new replacement button and update the size in nominal characters
        FevActionFieldAncillaryData actionFieldAncillaryData = getFevAction().getActionFieldAncillaryData();
        button = getButton();

        // The text scale is 0.8 of the font's own scale factor; a font scale of 1.5 gives 1.2.
        button.setTextScaleFactor(0.8f*getActionFieldAncillaryData().getButtonTextFont().getFontScaleFactor());
        FevPoint buttonPosition = new FevPoint(2, 2);
        button.setPosition(buttonPosition);
        button.setVisible(true);
        FevDimension sizeInCharacters = button.getSizeInNominalCharacters();
        actionFieldAncillaryData.setSizeInNominalCharacters(sizeInCharacters);
        setSizeInNominalCharacters(sizeInCharacters);
    }

    @Override
    public void enterExpandedSubPanelState(int previousState) {
        // An action panel has no sub panel, so entering this state is always treated as fatal.
        Log.fatal("Action panel does not have a sub panel state");
    }

    @Override
    public void enterFocusSetupState(int previousState) {
        super.enterFocusSetupState(previousState);
    }

    @Override
    public void enterAnimationState(int previousState) {
    }

    @Override
    public void enterDisplayState(int previousState) {
        // Keep the background of the FevActionPanel not opaque.
        setOpaque(false);
    }

    @Override
    public void enterDataEntryState(int previousState) {
    }

    @Override
    public void enterDataEntryNoFocusState(int previousState) {
    }

    @Override
    public void doSpecializedPostLayoutProcessing(FevDimension layoutSizeInCharacters) {
        // Recreate the action button, which also updates the size of the panel in nominal characters
        destroyAndRecreateButton();

        // Compute the expanded rectangle for the action panel, which allows us to place the text
        int width = Math.max(layoutSizeInCharacters.getWidth() * 10,
                getAncillarySize().getWidth());
        // Example: a layout 30 characters wide gives 300; against an ancillary width of 120 the
        // larger, 300, is kept, then 200 and 16 of padding are added for a width of 516.
        width += 200;     // TODO : MUST FIX. DO NOT USE HARD CODED VALUE
        width += LEFT_RIGHT_PADDING * 2;

        // center the text horizontally
        int x = (width - getAncillarySize().getWidth()) / 2;
        int y = FevFont.convertDimensionInNominalCharactersToPixels(layoutSizeInCharacters).getHeight() + TOP_BOTTOM_PADDING;
        y += (10 * 10);     // TODO : MUST FIX. DO NOT USE HARD CODED VALUE

        // get the outline position of the action panel,which makes sense only if the panel is expanded.
        outlinePosition = new FevPoint(x, y);
        // Rounding up can only move the point right or down. The x and y used below are read back
        // from the rounded point, not from the values computed above.
        outlinePosition = getFont().roundUpPixelPositionToCharacterGrid(outlinePosition);

        // Expand the action field panel from the position rounded to the character grid
        x = outlinePosition.getX();
        y = outlinePosition.getY();

        // compute the height of the expanded panel
        float height = y
                + getAncillarySize().getHeight()
                + (10f * 20);    // TODO : MUST FIX. DO NOT USE HARD CODED VALUE

        // Drops the frame built for the previous size. setUpFrame assigns a new one from the
        // current bounding rectangle.
        frame = null;
        // translatePosition moves the button relative to where it is. Because
        // destroyAndRecreateButton has just put it back at (2, 2), it ends at (2 + x, 2 + y).
        // Calling this again without recreating the button would add the offset twice.
        specializedExpand(x, y);

        // set the size that will be tested for collisions, etc.
        setEditSize(new FevDimension(width, height));

        // update the field data
        updateFieldData();
    }

    // Executes the procedure of the action field
    public void handleClick() {
        FevActionField action = getFevAction();
        action.executeActionProcedure();
    }

    //=============================================================================
    // Methods that override corresponding methods in the FevPanel object
    //=============================================================================

    @Override
    protected void specializedExpand(int x, int y) {
        // Move the button by the expansion offset
        button.translatePosition(x, y);
    }

    @Override
    protected void setUpFrame() {
        getFont();
        frame = getBoundingRectangle().getFrame(2, 3, 2);
    }

    public boolean isSubFormDeleteButton() {
        return getActionFieldAncillaryData().isSubFormDeleteButton();
    }

    @Override
    protected void paintFevPanel(FevG2D g2D) {

        // A subform delete button is painted as an X; otherwise the panel is painted only when expanded
        if ( isSubFormDeleteButton() ) {
            // This is a subform delete button. We choose the fill and text color from the colors
            // of the delete buttons of the containing list panel
            FevListPanel listPanel = null;
            FevClerkedPanel parent = getFevGDIParent();
            // Only these two parent types supply the list panel whose delete-button colors are
            // used below. For any other parent, listPanel stays null.
            if ( parent instanceof FevDataEntrySubFormPanel) {
                FevDataEntrySubFormPanel dataEntrySubFormPanel = (FevDataEntrySubFormPanel)getFevGDIParent();
                listPanel = dataEntrySubFormPanel.getContainingListPanel();
            }
            else if ( parent instanceof FevMasterSubFormPanel) {
                FevMasterSubFormPanel masterSubFormPanel = (FevMasterSubFormPanel)parent;
                listPanel = masterSubFormPanel.getParentListPanel();
            }
            else {
                Log.fatal("Expecting parent to be FevDataEntrySubFormPanel or FevMasterSubFormPanel");
            }

            g2D.fill(listPanel.getDeleteButtonColor(), getBoundingRectangle());

            // Reset the font size to get the largest possible font size that will show an X within the handle
            // Next reset the scale factor using the max width and height
            // Make the height a few pixels smaller than the size, to leave some space at the bottom of the rectangle.
            int height = getSize().getHeight() - 4;

            // Leave room at the edge on each side of the handle rectangle
            int width = getSize().getWidth() - 2;

            FevFont font = FevFont.getFormeverBoldFont();
            FevString xString = new FevString("X");
            FevDimensionFloat floatXSize = font.getFloatBoundingDimensionOfSingleLineString(xString);
            float scaleFactorV = (float) height / floatXSize.getHeight();
            float scaleFactorH = (float) width / floatXSize.getWidth();
            float scaleFactor = Math.min(scaleFactorH, scaleFactorV);
            font = font.getCopyWithChangedScaleFactor(scaleFactor);
            font = font.getCopyWithChangedColor(listPanel.getDeleteButtonTextColor());
            FevDimension xSize = font.getIntegerBoundingDimensionOfSingleLineString(xString);

            // Center the X horizontally.
            float x = (getSize().getWidth() - xSize.getWidth()) / 2;
            // Integer arithmetic, so a height of 20 places the X at 15 and a height of 22 at 16.
            g2D.drawString(xString, font, x, (getHeight()*3/4) );        // TODO: MUST FIX. DO NOT PUT HARD CODED VALUES HERE
        }
        // Now draw the panel if the action panel does not have to draw an X
        else if (isExpanded()) {
            super.paintFevPanel(g2D);
        }

    }     // end of paintFevPanel method

    @Override
    protected void paintMasterFormFieldPanel(FevG2D g2D ) {
        // Unlike paintFevPanel, this uses the field's own button background color and the regular
        // font, and it does not look up a list panel or change the text color.
        if ( isSubFormDeleteButton() ) {
            // This is a subform delete button. We paint the "X" for the delete button.
            g2D.fill(getActionFieldAncillaryData().getButtonBackgroundColor(), getBoundingRectangle());

            // Reset the font size to get the largest possible font size that will show an X within the handle
            // Next reset the scale factor using the max width and height
            // Make the height a few pixels smaller than the size, to leave some space at the bottom of the rectangle.
            int height = getSize().getHeight() - 4;

            // Leave room at the edge on each side of the handle rectangle
            int width = getSize().getWidth() - 2;

            FevFont font = FevFont.getFormeverFont();
            FevString xString = new FevString("X");
            FevDimensionFloat floatXSize = font.getFloatBoundingDimensionOfSingleLineString(xString);
            float scaleFactorV = (float) height / floatXSize.getHeight();
            float scaleFactorH = (float) width / floatXSize.getWidth();
            float scaleFactor = Math.min(scaleFactorH, scaleFactorV);
            font = font.getCopyWithChangedScaleFactor(scaleFactor);
            FevDimension xSize = font.getIntegerBoundingDimensionOfSingleLineString(xString);

            // Center the X horizontally.
            float x = (getSize().getWidth() - xSize.getWidth()) / 2;
            g2D.drawString(xString, font, x, (getHeight()*3/4) );        // TODO: MUST FIX. DO NOT PUT HARD CODED VALUES HERE

        }
        // Now draw the panel if the action panel does not have to draw an X
        else {
            if (isExpanded()) {
                // paint expanded action panel
                paintExpandedActionPanel(g2D);
            }
        }

    }

    private void paintExpandedActionPanel(FevG2D g2D) {
        // The outline rectangle is built but nothing is drawn
        new FevRectangle(outlinePosition, getAncillarySize());
    }

    /**
     * Each ID in this script must be answered by the handlers in this class or its superclass. The
     * groups marginGroup and title, the choice buttonStyleChoice, the choice list
     * actionButtonIndex, the subordinates textFont and borderStroke, and the color chooser
     * buttonColorChooser are handled here. A group, choice or choice list added here also needs a
     * branch below, or it reaches Log.fatal.
     */
    private static String LAYOUT_SCRIPT =
            "^layout:ActionFieldPanel^" +
                    "^view:init^" +
                    "\n\n\n" +
                    "^group:marginGroup:indent;3^" +
                    "^group:title:fontcolor;Palette Blue Color:fontsize;3^" +
                    "ACTION FIELD DESIGNER" +
                    "^/group^" +
                    "\n\n" +
                    "Label:        ^dataEntry:labelText:label^ " +
                    "\n\n\n" +
                    "Name of visibility block: ^dataEntry:blockName:label^\n" +
                    "   Visibility blocks allow blocks of fields to be made visible or invisible as a group.\n" +
                    "   Names can be of the form major.minor - only one minor block of the major group will be visible at a time.\n\n" +
                    "Action button key: ^choiceList:actionButtonIndex^\n\n" +
                    "Button text:  ^DataEntry:ButtonText:description^ \n" +
                    "   Text font: ^subordinateLayout:textFont^\n" +
                    "Button color: ^colorChooser:buttonColorChooser^\n" +
                    "       Border: ^subordinateLayout:borderStroke^\n" +
                    "Button style: ^choice:buttonStyleChoice:square;round^\n" +
                    "^messageDisplay:ActionMessages^" +
                    "^/group^" +
                    "^/view^" +
                    "^/layout^";

    private static final String MESSAGE_SCRIPT =
            "^layout:actionPanelMessages^" +
                    "^view:messages^" +
                    "^/view^" +
                    "^/layout^";

    @Override
    public FevString getLayoutScript() {
        // A new FevString is built on every call from the same script text.
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // No groups to hide
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("title")) {
            return true;
        }

        Log.fatal("Unknown groupID for FevActionPanel: %s", groupID);
        return false;
    }

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // The style returned here is the value that handleStateEventChoiceClick cycles between 0
        // and 1.
        if (stateID.equalsIgnoreCase("buttonStyleChoice")) {
            return getFevAction().getActionFieldAncillaryData().getButtonStyle();
        } else {
            Log.fatal("Unexpected choice state ID in FevActionPanel: %s", stateID);
            return -1;
        }
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("buttonStyleChoice")) {
            // Cycle through the two button styles
            int buttonStyle = getFevAction().getActionFieldAncillaryData().getButtonStyle();
            // Alternates between the two styles offered by "square;round" in LAYOUT_SCRIPT: 0
            // becomes 1, and 1 becomes 0. A negative style moves up by one per click.
            if (++buttonStyle > 1) {
                buttonStyle = 0;
            }
            getFevAction().getActionFieldAncillaryData().setButtonStyle(buttonStyle);
        } else {
            Log.fatal("Unexpected choice state ID in FevActionPanel: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // The only choice list in LAYOUT_SCRIPT. The entries and their values come from
        // getChoiceListForActionButtonNumber.
        if (stateID.equalsIgnoreCase("actionButtonIndex")) {
            return getChoiceListForActionButtonNumber(parseContext);
        } else {
            Log.fatal("Unknown stateID : %s", stateID);
            return null;
        }
    }

    @Override
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject,
                                                              int index) {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("actionButtonIndex")) {
            // Set the index of the action key command. If this value is -1, no action key will be used.
            getActionFieldAncillaryData().setActionButtonActionKeyNumber(index);
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    // Get the list of choices for the action key
    private ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListForActionButtonNumber(FevParseContext parseContext) {
        ArrayList<FevDIChoiceListState.FevChoiceListElement> choiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();

        int currentActionKeyNumber = getActionFieldAncillaryData().getActionButtonActionKeyNumber();

        // If the current action key number is -1, then there is no action button currently assigned for this procedure.
        if (currentActionKeyNumber == -1) {
            // Only set the first choice as the current key number
            FevString actionKeyChoice = new FevString("No Key");
            // A current key of -1 gives a single "No Key" entry whose value is
            // ACTION_KEY_NUMBER_IS_SET, not -1.
            choiceList.add(new FevDIChoiceListState.FevChoiceListElement(actionKeyChoice, ACTION_KEY_NUMBER_IS_SET));
            return choiceList;
        }

        // If the current action key number is not negative, then there is an action button currently
        // assigned for this procedure.
        else if (currentActionKeyNumber > -1) {
            // Only set the first choice as the current key number
            FevString actionKeyChoice = new FevString("Ctrl + " + currentActionKeyNumber);
            // A current key of 0 or more likewise gives one entry, for example "Ctrl + 3",
            // carrying ACTION_KEY_NUMBER_IS_SET rather than the key number.
            choiceList.add(new FevDIChoiceListState.FevChoiceListElement(actionKeyChoice, ACTION_KEY_NUMBER_IS_SET));
            return choiceList;
        }

        // add a "No Key" option
        choiceList.add(new FevDIChoiceListState.FevChoiceListElement(new FevString("No Key"), -1));

        // We add the list of values of valid action buttons. For a valid button, we use the convention that
        // the  "Ctrl + integer" sequence will be active. The integers will go from 0 to 9 inclusive.
        for (int i = 0; i < 10; i++) {
            FevString actionKeyChoice = new FevString("Ctrl + " + i);
            choiceList.add(new FevDIChoiceListState.FevChoiceListElement(actionKeyChoice, i));
        }

        return choiceList;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~fieldlabel~")) {
            return getFevAction().getLabel();
        } else {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Compared ignoring case, so "ButtonText" in LAYOUT_SCRIPT matches "buttonText". Other
        // IDs, such as blockName, go to the superclass.
        if (stateID.equalsIgnoreCase("labelText")) {
            return getLabelStatefulText();
        } else if (stateID.equalsIgnoreCase("buttonText")) {
            return getButtonTextStatefulText();
        } else {
            return super.getStatefulTextFromLayoutableObject(parseContext, stateID);
        }
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject,
                                                         FevStatefulText statefulText) {
        // Store the edited label or button text in the ancillary object
        if (dataEntryStateObject.getID().equalsIgnoreCase("labelText")) {
            setLabelStatefulText(statefulText);
            return FevEditingMessages.NO_MESSAGE;
        } else if (dataEntryStateObject.getID().equalsIgnoreCase("buttonText")) {
            setButtonTextStatefulText(statefulText);
            return FevEditingMessages.NO_MESSAGE;
        } else {
            return super.handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
        }
    }

    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("labelText")) {
            return new FevDescriptionEditSpec(false, 40);
        } else if (stateID.equalsIgnoreCase("buttonText")) {
            return new FevDescriptionEditSpec(false, 30);
        } else {
            return super.getEditSpecFromLayoutableObject(parseContext, stateID);
        }
    }

    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int subComponentIndex) {
        // All the action panels in the layout area will be in edit mode
        return true;
    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // Compared with equals, unlike the other IDs in this class, so these must match the case
        // used in LAYOUT_SCRIPT exactly.
        if (subordinateID.equals("textFont")) {

            // The mutable copy that is added to the layout is also stored back in the ancillary
            // data, so the ancillary data holds the same object the layout was given.
            FevMutableFont textFont = new FevMutableFont(getActionFieldAncillaryData().getButtonTextFont());
            textFont.setFontSizeChangeAllowed(true);
            textFont.addStateToLayout(layout);
            getActionFieldAncillaryData().setButtonTextFont(textFont);
        } else if (subordinateID.equals("borderStroke")) {
            FevStroke stroke = getActionFieldAncillaryData().getButtonBorderStroke();
            FevMutableStroke mutableStroke = new FevMutableStroke(stroke);
            mutableStroke.addStateToLayout(layout);
            getActionFieldAncillaryData().setButtonBorderStroke(mutableStroke);
        } else {
            return super.layoutSubordinate(layout, subordinateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevColor getColor(FevParseContext parseContext, FevDIState diState) {
        String stateID = diState.getID();
        if (stateID.equalsIgnoreCase("buttonColorChooser")) {
            return getActionFieldAncillaryData().getButtonBackgroundColor();
        } else {
            return super.getColor(parseContext, diState);
        }
    }

    @Override
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color) {
        String stateID = colorChooserState.getID();
        if (stateID.equalsIgnoreCase("buttonColorChooser")) {
            // Set the button background color only when a color was selected
            if (color != null) {
                getActionFieldAncillaryData().setButtonBackgroundColor(color);
            }
            return FevEditingMessages.NO_MESSAGE;
        } else {
            return super.handleColorSelectedClick(colorChooserState, color);
        }
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }
}
