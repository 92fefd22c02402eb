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

import java.util.ArrayList;

/**
 * This state is used for managing a choice among several options. Only the currently selected
 * choice, as reported by the layoutable parent, is shown in the layout. Clicks on it are passed
 * to the layoutable parent together with the clicked character position.
 */
public class FevDIChoiceState extends FevDIState {
    /**
     * Script keyword constants
     */
    public final static String USE_LAYOUT_COLOR = "useLayoutColor";

    // The list of choices
    private ArrayList<FevString> choices;

    private boolean useLayoutColor = false;

    public FevDIChoiceState(FevLayoutable layoutableParent) {

        super(layoutableParent);
        type = 303;
    }

    @Override
    public void loadFromString(FevString unit) {

        super.loadFromString(unit);

        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        // Attribute 2 holds the choices; an optional attribute 3 may hold useLayoutColor.
        if (!(numberAttributes == 3 || numberAttributes == 4)) {
            Log.fatal("Invalid choice unit. Must be either 3 or 4 attributes. Found: %d. %s", numberAttributes,
                    unit);
        }

        int numberChoices = parsedScriptUnit.getNumberValuesInAttribute(2);

        // An attribute with no separate values is treated as a single choice made of the whole
        // attribute text.
        if (numberChoices < 1) {
            FevString choice = parsedScriptUnit.getAttribute(2);
            choices = new ArrayList<FevString>();
            choices.add(choice);
        } else {
            choices = parsedScriptUnit.getValues(2);
        }

        if (numberAttributes == 4) {
            // Any text other than useLayoutColor, compared without regard to case, is ignored here
            // without an error.
            String attribute = parsedScriptUnit.getAttribute(3).toString();
            if (attribute.equalsIgnoreCase(USE_LAYOUT_COLOR)) {
                useLayoutColor = true;
            }
        }
    }

    /**
     * Add the currently selected choice to the layout.
     *
     * @param inputableLayout the layout to add to
     */
    @Override
    public void specializedAddToLayout(FevDirectLayout inputableLayout) {

        // The parent's value is used directly as a list index. It must lie between 0 and the
        // number of choices minus 1, or choices.get throws IndexOutOfBoundsException.
        int choice = getCurrentSelection(inputableLayout);

        FevString choiceText = choices.get(choice);
        FevString replacedText = replaceProxies(choiceText, inputableLayout.getParseContext());
        FevInputPanel inputPanel = new FevInputPanel(inputableLayout.getParentLayoutClerkedPanel(),
                inputableLayout.getParseContext(),
                this, replacedText);

        inputPanel.setCurrentLayoutCharacteristics(inputableLayout);

        if (!useLayoutColor) {
            inputPanel.setChoiceStyle();
        }

        inputableLayout.add(inputPanel);
    }

    private int getCurrentSelection(FevDirectLayout inputableLayout) {

        return getLayoutableParent().getChoiceValueFromLayoutableObject(inputableLayout.getParseContext(), getID());
    }

    /**
     * Handle a click on the choice by passing the closest cell grid point to the layoutable parent.
     *
     * @param clickCellGridPoint         The point that was clicked.
     * @param currentEditingInputPanel   The inputPanel that was clicked.
     * @param currentFevClerk            The clerk currently in use.
     * @return The editing message returned by the layoutable parent
     */
    @Override
    public FevEditingMessages handleClickEvent(FevPoint clickCellGridPoint, FevInputPanel currentEditingInputPanel,
                                               FevClerk currentFevClerk) {

        // The click is snapped to the nearest character cell, so the parent receives a position
        // inside the choice text.
        FevPoint characterPoint = currentEditingInputPanel.getClosestCellGridPoint(clickCellGridPoint);
        return getLayoutableParent().handleStateEventChoiceClick(currentEditingInputPanel.getParseContext(),
                this, characterPoint);
    }

    /**
     * Choice states never handle keyboard events; this method only exists because the base state
     * requires it.
     *
     * @param inputEvent        The input event.
     * @param formeverContext   The parse context for this activity.
     * @return null
     */
    @Override
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext formeverContext) {

        Log.fatal("FevDIChoiceState objects should never be asked to handle an input event: %s", inputEvent);
        return null;
    }
}
