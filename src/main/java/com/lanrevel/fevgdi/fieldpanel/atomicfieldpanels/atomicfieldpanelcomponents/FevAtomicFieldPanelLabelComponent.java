/*
 * Shows and edits a field's label as one component of an atomic field panel. specializedSetup
 * builds a single simple text layout pane that holds the label text, and the style setters restyle
 * that pane from the atomic field's settings. Label text changes arrive in two ways. Raw input in
 * expanded state runs through a label edit spec, a letter check and a master-form check.
 * Layout-script data entry is checked only for emptiness. Both paths store the text through
 * setCursoredTextAndUpdateLabel on the label component data. The remaining methods answer the
 * layout script's choice, proxy, font and subordinate requests for the ids named in LAYOUT_SCRIPT
 * and MESSAGE_SCRIPT.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.editor.dataentry.text.FevGenericStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.clerk.fieldcomponent.FevFieldPanelLabelComponentClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Derived components of a master form like this one (in fact all
 * FevAtomicFieldPanelComponent derived classes) manage a part of the
 * presentation of an AtomicFieldPanel like this one. In other words a
 * AtomicFieldPanel gets built up from many FevAtomicFieldPanelComponent
 * components.
 * 
 */
public class FevAtomicFieldPanelLabelComponent extends FevAtomicFieldPanelTextComponent {

    /**
     * Installs the label clerk first and then sets the component text to the data's label text.
     */
    public FevAtomicFieldPanelLabelComponent(FevAtomicFieldPanel parentAtomicFieldPanel, FevLabelComponentData labelComponentData) {
        super(parentAtomicFieldPanel, labelComponentData);
        this.setFevClerk(new FevFieldPanelLabelComponentClerk(this));

        labelComponentData.getComponentFont();
        labelComponentData.getLabelText();
        this.setText(labelComponentData.getLabelText());
    }

    @Override
    protected FevDataEntryDisplay createSingleLineTextLayout(boolean showSpecialUtilityLines, int lineWidth,
        FevStatefulText statefulText) {
        // This component never builds its layout through this hook, because specializedSetup
        // creates the pane directly; the null return is reached only if Log.fatal returns.
        Log.fatal("Method createSingleLineTextLayout not used in class: FevAtomicFieldPanelLabelComponent");
        return null;
    }

    /**
     * Narrows the inherited component data to label data; a mismatch is logged as fatal before the
     * cast, and the cast then throws ClassCastException if execution continues.
     */
    public FevLabelComponentData getLabelComponentData() {
        FevComponentData componentData = getComponentData();
        if (!(componentData instanceof FevLabelComponentData)) {
            Log.fatal("Expecting FevLabelComponentData. Found: %s", componentData.getClass());
        }
        return (FevLabelComponentData) componentData;
    }

    /**
     * After the base class enters edit state, the simple pane is switched to the label font, so
     * the text being edited shows in the label's own font.
     */
    @Override
    public void enterEditState(int previousState) {
        super.enterEditState(previousState);
        FevSimpleTextLayoutPane layoutPane = getSimpleTextLayoutPane();
        {
            layoutPane.setFont(getLabelComponentData().getLabelFont());
        }
    }

    /**
     * Takes the label ink color from the atomic field, builds a font from the pane's current font
     * with that color, and sets it back, so the other font attributes are kept.
     */
    public void setInkColor() {
        FevColor inkColor = getAtomicField().getLabelInkColor();
        FevTextLayoutPane textPane = getTextLayoutPane();
        textPane.setFont(textPane.getFont().getCopyWithChangedColor(inkColor));
    }

    /**
     * Same pattern as setInkColor, but only the underline flag changes; it uses the textLayoutPane
     * field directly, so specializedSetup must have run first.
     */
    public void setUnderlining() {
        boolean labelUnderlined = getAtomicField().isLabelUnderlined();
        this.textLayoutPane.setFont(textLayoutPane.getFont().getCopyWithChangedUnderlining(labelUnderlined));
    }

    /**
     * Outlining is only ever switched on here, and a false flag leaves the pane as it is, so an
     * outline set earlier stays in place.
     */
    public void setOutlining() {
        boolean labelOutlined = getAtomicField().isLabelOutlined();
        if (labelOutlined) {
            this.textLayoutPane.setOutlined();
        }
    }

    /**
     * Replaces only the style of the pane's font with the atomic field's font style number.
     */
    public void setFontStyle() {
        int fontStyle = getAtomicField().getFontStyle();
        this.textLayoutPane.setFont(textLayoutPane.getFont().getCopyWithChangedFontStyle(fontStyle));
    }

    @Override
    protected void specializedExpand(int xCharacterPositionRightOfOperatingComponent, int yScrollPanelPixelPositionUnderOperatingComponent) {
        // The base expansion runs first, then the label pane is hidden for the expanded state;
        // specializedSetup is where it is made visible.
        super.specializedExpand(xCharacterPositionRightOfOperatingComponent, yScrollPanelPixelPositionUnderOperatingComponent);
        FevTextLayoutPane textLayoutPane = getTextLayoutPane();
        textLayoutPane.setVisible(false);
    }

    /**
     * FevAtomicFieldPanelLabelComponent needs to use a single line text input
     * layout in text input state so we create one here.
     */
    @Override
    protected void specializedSetup() {
        // The pane starts with the data's label text, so the label shows before any edit.
        textLayoutPane = new FevSimpleTextLayoutPane(this, getLabelComponentData().getLabelText());
        // The size comes from the component data, calculated from its spec and layout for the
        // atomic field's current database state.
        textLayoutPane.setSize(componentData.getSizeCalculatedFromSpecAndLayout(getAtomicField().getDBState()));
        this.textLayoutPane.setVisible(true);
        ((FevSimpleTextLayoutPane) textLayoutPane).setComponentLayoutPane(true);

        // Placed at the component's own origin, so the pane covers the component exactly and
        // setSize keeps the two equal.
        textLayoutPane.setPosition(0, 0);
        // Registers the pane as a managed sub-panel so that it takes part in the component's
        // clerked handling.
        addManagedClerkedSubPanelWhenClerked(textLayoutPane);
    }

    @Override
    public void setSizeInNominalCharacters(FevDimension sizeInNominalCharacters) {
        // Only delegates; the pane is resized through setSize, not here.
        super.setSizeInNominalCharacters(sizeInNominalCharacters);
    }

    // If the size of this component is set, we also set the size of the text
    // layout pane
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        // Keeps the pane the same size as the component; this dereferences textLayoutPane, so it
        // needs specializedSetup to have run.
        this.textLayoutPane.setSize(w, h);
    }

    @Override
    protected void createTextLayoutPane(FevDataEntryDisplay dataEntryDisplayFormRef, FevDBState dbState) {
        // The pane is built in specializedSetup, so this path is not supported for labels.
        Log.fatal("createTextLayoutPane should not be called on FevAtomicFieldlabelComponent");
    }

    /**
     * Handles one input event against the label's stateful text and returns the messages to show;
     * the label data is updated only if every check passes.
     */
    public FevEditingMessages handleExpandedStateInput(FevInputEvent inputEvent) {
        FevLabelComponentData labelComponentData = getLabelComponentData();
        FevStatefulText statefulText = labelComponentData.getStatefulText();

        FevEditSpec labelEditSpec = new FevLabelEditSpec();
        // A new editor is made for each event over the data's stateful text, so no editor state
        // carries over between events.
        FevGenericStatefulTextEditor labelEditor = new FevGenericStatefulTextEditor(statefulText, labelEditSpec);
        FevEditingMessages editingMessages = labelEditor.handleInputEvent(inputEvent);
        // On an edit spec error the error sound plays and the editor's own messages are returned
        // without touching the label data.
        if (editingMessages.hasError()) {
            FevSound.playErrorSound();
            return editingMessages;
        }

        FevStatefulText labelStatefulText = labelEditor.getStatefulText();
        FevString lowerCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
        FevString upperCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
        // Rejects non-empty text that contains no character from either letter set; for example
        // "123" is rejected, while "a1" and "" both pass this check.
        if (!labelStatefulText.getText().containsACharFrom(lowerCaseLetters) && !labelStatefulText.getText().containsACharFrom(upperCaseLetters)
            && labelStatefulText.getText().length() > 0) {
            FevSound.playErrorSound();
            editingMessages = new FevEditingMessages("LabelComponentMessages", "label must have letter");
            return editingMessages;
        }

        // Let the master form check the label's validity and record any message
        // in the field's instance properties.
        editingMessages = getMasterForm().checkValidityOfLabelForNewFieldAndPutMessageIntoFieldInstanceProperties(getAtomicField(), labelStatefulText.getText());

        // The text is stored whatever messages the master form returned, so those messages are
        // informational and do not block the change.
        labelComponentData.setCursoredTextAndUpdateLabel(labelStatefulText);
        // Re-expands so that the expanded view reflects the new label.
        this.expand();
        return editingMessages;
    }

    @Override
    public String getComponentType() {
        // Type name reported for this component.
        return "Label";
    }

    // //////////////////////////////////////////
    // Beginning of Formever Layout interface stuff
    // //////////////////////////////////////////

    private int getLabelComponentBackgroundColorIndex() {
        // Index 0 means no background color (null); otherwise the palette index is shifted up by
        // one, so palette entry 2 gives 3.
        FevColor backgroundColor = getLabelComponentData().getBackgroundColor();
        if (backgroundColor == null) {
            return 0;
        }

        return FevComponentData.getIndexOfBackgroundColor(backgroundColor) + 1;
    }

    /**
     * Steps the background color one place through "none, palette 0, palette 1, …" and wraps back
     * to none. For example, with a maximum of 5, index 4 steps to 5 and resets to null, so only
     * palette entries 0 to 3 are reached.
     */
    private void incrementLabelComponentBackgroundColorIndex() {
        int backgroundColorIndex = getLabelComponentBackgroundColorIndex();
        backgroundColorIndex += 1;
        if (backgroundColorIndex >= FevComponentData.getMaximumBackgroundColorIndex()) {
            getLabelComponentData().setBackgroundColor(null);
        }
        else {
            FevColor backgroundColor = FevComponentData.getBackgroundColorFromIndex(backgroundColorIndex - 1);
            getLabelComponentData().setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Unlike the background index there is no +1 shift, so a null ink color and palette entry 0
     * both give 0.
     */
    private int getLabelComponentInkColorIndex() {
        FevColor inkColor = getLabelComponentData().getInkColor();
        if (inkColor == null) {
            return 0;
        }

        return FevComponentData.getIndexOfInkColor(inkColor);
    }

    /**
     * Caret-delimited layout directives. subordinateLayout:baseComponentData is answered by
     * layoutSubordinate, DataEntry:textValue by the stateful-text methods with the font from
     * getDynamicFontFromLayoutableObject, and messageDisplay shows messages from
     * LabelComponentMessages.
     */
    private static String LAYOUT_SCRIPT = "^layout:LabelComponent^" + "^view:init^" + "^group:marginGroup:indent;10:backgroundColor;transparent^"
        + "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" + "FIELD LABEL DESIGNER" + "^/group^\n\n"
        + "The field label is very important in Formever as it is the way Directors\n"
        + "identify and select the field in procedures, definitions and reports.\n\n"
        + "  NOTE: The label cannot be blank.\n" + "        Blank labels will prevent filing of a master form."
        + "\n\n\n\n\n"
        + "^subordinateLayout:baseComponentData^\n\n\n^DataEntry:textValue:label:outlined:dynamicFont^\n\n\n"
        + "^messageDisplay:LabelComponentMessages^" + "^/group^" + "^/view^" + "^/layout^";

    /**
     * Message keys used in this class: "label cannot be empty" in handleStateEventTextChange,
     * "label must have letter" in handleExpandedStateInput, and "backgroundSameAsPaper" plus the
     * underline and outline entries in getProxyFromLayoutableObject.
     */
    private static final String MESSAGE_SCRIPT = "^layout:LabelComponentMessages^" + "^view:messages^"
        + "^message:label cannot be empty:We are sorry but you have issued orders\n" + "that the label of a field cannot be blank.^"
        + "^message:label must have letter:We wish to to obey your command but you have issued orders\n"
        + "that the label of a field has to have at least one letter.^" + "^message:backgroundSameAsPaper:no background color^"
        + "^message:labelIsUnderlined:label is underlined^" + "^message:labelIsNotUnderlined:label is NOT underlined^"
        + "^message:labelIsOutlined:label is outlined^" + "^message:labelIsNotOutlined:label is NOT outlined^" + "^/view^" + "^/layout^";

    @Override
    public FevString getLayoutScript() {
        // Each call wraps the same script in a new FevString.
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        // Same script as getLayoutScript, for callers that have no instance.
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        // Ids are matched without regard to case: background clicks cycle the color, and underline
        // and outline clicks toggle their flags.
        if (choiceStateObject.getID().equalsIgnoreCase("backgroundColorChoice")) {
            incrementLabelComponentBackgroundColorIndex();
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("underlinedChoice")) {
            getLabelComponentData().setUnderlined(!getLabelComponentData().isUnderlined());
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("outlinedChoice")) {
            getLabelComponentData().setOutlined(!getLabelComponentData().isOutlined());
        }
        else {
            // Unknown ids are only logged; if Log.fatal returns, NO_MESSAGE is still returned.
            Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Background gives 0 for none or palette index + 1, and the two flags give 1 or 0; an
        // unknown id returns -1 after the fatal log.
        if (stateID.equalsIgnoreCase("backgroundColorChoice")) {
            return getLabelComponentBackgroundColorIndex();
        }
        else if (stateID.equalsIgnoreCase("underlinedChoice")) {
            return getLabelComponentData().isUnderlined() ? 1 : 0;
        }
        else if (stateID.equalsIgnoreCase("outlinedChoice")) {
            return getLabelComponentData().isOutlined() ? 1 : 0;
        }
        else {
            Log.fatal("Unknown stateID for getting choice value: %s", stateID);
            return -1;
        }
    }

    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // The state id is ignored, so every dynamic font request gets the label font.
        return getLabelComponentData().getLabelFont();
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // A null background is described by the "backgroundSameAsPaper" message instead of a color
        // description.
        if (proxyName.equalsIgnoreCase("~backgroundColor~")) {
            FevColor backgroundColor = getLabelComponentData().getBackgroundColor();
            if (backgroundColor == null) {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "backgroundSameAsPaper");
            }
            return backgroundColor.getColorDescription();
        }
        else if (proxyName.equalsIgnoreCase("~inkColor~")) {
            return getLabelComponentData().getInkColor().getColorDescription();
        }
        else if (proxyName.equalsIgnoreCase("~underlineState~")) {
            FevString labelUnderlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LabelIsUnderlined");
            FevString labelNotUnderlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LabelIsNotUnderlined");
            return getLabelComponentData().isUnderlined() ? labelUnderlined : labelNotUnderlined;
        }
        else if (proxyName.equalsIgnoreCase("~outlineState~")) {
            FevString labelOutlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LabelIsOutlined");
            FevString labelNotOutlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LabelIsNotOutlined");
            return getLabelComponentData().isOutlined() ? labelOutlined : labelNotOutlined;
        }
        // Proxy names not handled here fall through to the base class.
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // checkID is given textValue, the id used by the DataEntry directive in LAYOUT_SCRIPT.
        checkID(stateID, "textValue");
        return getLabelComponentData().getStatefulText();
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        // Handles text edits coming from the layout's data entry field.
        checkID(dataEntryStateObject, "textValue");

        // A label may not be empty.
        if (statefulText.getText().length() == 0) {
            // An empty label is refused without storing it, so the data keeps its previous text;
            // unlike handleExpandedStateInput, there is no letter check on this path.
            return new FevEditingMessages(getMessageLayoutID(), "label cannot be empty");
        }
        getLabelComponentData().setCursoredTextAndUpdateLabel(statefulText);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // The baseComponentData subordinate is laid out by the label component data itself; other
        // ids go to the base class.
        if (subordinateID.equalsIgnoreCase("baseComponentData")) {
            getLabelComponentData().addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }
        return super.layoutSubordinate(layout, subordinateID);
    }

    public static FevString getStaticMessageScript() {
        // Returns MESSAGE_SCRIPT wrapped in a new FevString, so callers can read the label
        // messages without an instance.
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must match the ^layout:LabelComponentMessages^ header in MESSAGE_SCRIPT and the
        // messageDisplay directive in LAYOUT_SCRIPT.
        return "LabelComponentMessages";
    }

    // //////////////////////////////////////////
    // End of Formever Layout interface stuff
    // //////////////////////////////////////////
}
