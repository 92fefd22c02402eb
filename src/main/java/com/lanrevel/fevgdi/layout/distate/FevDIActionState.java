package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * This class manages an input state that shows clickable, link-styled text in a layout.
 * Clicks on it currently produce no editing message.
 */
public class FevDIActionState extends FevDIState {

    /**
     * Script keyword constants
     */
    public final static String USE_LAYOUT_COLOR = "useLayoutColor";

    // The name of the action
    private String actionName;

    // The clickable text
    private FevString text;

    boolean useLayoutColor;

    public FevDIActionState(FevLayoutable layoutableParent) {

        super(layoutableParent);
        type = 328;
    }

    @Override
    public void loadFromString(FevString unit) {

        super.loadFromString(unit);

        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        // Attribute 2 is the action name and attribute 3 is the clickable text, so exactly four
        // attributes are required.
        if (!(numberAttributes == 4)) {
            Log.fatal("Invalid choice unit. Must be exactly 4 attributes. Found: %d. %s", numberAttributes, unit);
        }
        actionName = parsedScriptUnit.getAttribute(2).toString();

        text = parsedScriptUnit.getAttribute(3);
    }

    /**
     * Add the state to the layout as a link-styled input panel.
     *
     * @param inputableLayout the layout to add to
     */
    @Override
    public void specializedAddToLayout(FevDirectLayout inputableLayout) {

        // The panel takes the layout's parse context and this state, so its clicks are routed back
        // to handleClickEvent.
        FevInputPanel inputPanel = new FevInputPanel(inputableLayout.getParentLayoutClerkedPanel(),
                inputableLayout.getParseContext(), this, text);
        inputPanel.setCurrentLayoutCharacteristics(inputableLayout);
        // Link style is applied after the layout characteristics are copied, so it is set last.
        inputPanel.setLinkStyle();
        inputableLayout.add(inputPanel);
    }

    /**
     * States that are actions do not handle keyboard input events.
     *
     * @return false
     */
    @Override
    public boolean acceptsKeyboardFocus() {

        return false;
    }

    @Override
    public FevEditingMessages handleClickEvent(FevPoint clickCellGridPoint, FevInputPanel currentEditingInputPanel,
                                               FevClerk currentFevClerk) {

        // Clicks always return NO_MESSAGE, so they never change the editing state.
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Action states never handle keyboard events; this method only exists because the base state
     * requires it.
     *
     * @return null
     */
    @Override
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext formeverContext) {

        Log.fatal("FevDIActionState objects should never be asked to handle an input event: %s", inputEvent);
        return null;
    }
}
