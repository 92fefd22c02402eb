package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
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
 * This state is used for managing choice lists: lists of selectable options that appear
 * in the layout (with or without choice styling) and that are clickable. Clicks are passed
 * to the layoutable parent together with the index of the clicked choice.
 */
public class FevDIChoiceListState extends FevDIState {
    /**
     * Script keyword constants
     */
    public final static String USE_LAYOUT_COLOR = "useLayoutColor";

    public final static String NUMBER_COLUMNS = "numberColumns";

    /**
     * Value that marks a choice list value as not set.
     */
    public static final int CHOICE_LIST_VALUE_NOT_SET = -100;

    /**
     * Pairs a description with the index reported back on a click. A null color keeps the panel's
     * default font color.
     */
    public static class FevChoiceListElement {

        private FevString description;

        private int index;

        private FevColor color = null;

        public FevChoiceListElement(FevString description, int index, FevColor color) {
            this(description, index);
            this.color = color;
        }

        public FevChoiceListElement(FevString description, int index) {

            this.description = description;
            this.index = index;
        }

        public FevString getDescription() {

            return description;
        }

        public int getIndex() {

            return index;
        }

        public FevColor getColor() {

            return color;
        }
    }

    private boolean useLayoutColor = false;

    /**
     * Default column count when the script gives no numberColumns option.
     */
    private int numberColumns = 3;

    public FevDIChoiceListState(FevLayoutable layoutableParent) {

        super(layoutableParent);
        type = 332;
    }

    @Override
    public void loadFromString(FevString unit) {

        super.loadFromString(unit);

        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        // Attribute 2 is used as an option only when there are three attributes. When there are
        // four, attribute 3 is the only option read here. The option is either useLayoutColor,
        // matched without regard to case, or the pair numberColumns and an integer, where the name
        // must match exactly.
        if (!(numberAttributes >= 2 && numberAttributes <= 4)) {
            Log.fatal("Invalid choice unit. Must be either 2,3 or 4 attributes. Found: %d. %s", numberAttributes,
                    unit);
        }

        if (numberAttributes == 3) {
            String attribute = parsedScriptUnit.getAttribute(2).toString();
            if (attribute.equalsIgnoreCase(USE_LAYOUT_COLOR)) {
                useLayoutColor = true;
            } else if (parsedScriptUnit.getNumberValuesInAttribute(2) == 2) {
                if (parsedScriptUnit.getValue(2, 0).equals(NUMBER_COLUMNS)) {
                    numberColumns = parsedScriptUnit.getValueAsInt(2, 1);
                } else {
                    Log.fatal("Invalid choice list script. %s", unit);
                }
            } else {
                Log.fatal("Invalid choice list script. %s", unit);
            }
        }

        if (numberAttributes == 4) {
            String attribute = parsedScriptUnit.getAttribute(3).toString();
            if (attribute.equalsIgnoreCase(USE_LAYOUT_COLOR)) {
                useLayoutColor = true;
            } else if (parsedScriptUnit.getNumberValuesInAttribute(3) == 2) {
                if (parsedScriptUnit.getValue(3, 0).equals(NUMBER_COLUMNS)) {
                    numberColumns = parsedScriptUnit.getValueAsInt(3, 1);
                } else {
                    Log.fatal("Invalid choice list script. %s", unit);
                }
            } else {
                Log.fatal("Invalid choice list script. %s", unit);
            }
        }
    }

    /**
     * Add the choice list to the layout. A single choice is added inline; several choices
     * are added on a new line in columns.
     *
     * @param inputableLayout the layout to add to
     */
    @Override
    public void specializedAddToLayout(FevDirectLayout inputableLayout) {
        FevInputPanel inputPanel;
        FevString choice;

        ArrayList<FevChoiceListElement> choiceList = getCurrentChoiceList(inputableLayout);

        boolean showSelectedChoice = false;

        // A single choice goes inline and always gets choice style, even when useLayoutColor is
        // set. An empty list falls through to the multi-choice branch.
        if (choiceList.size() == 1) {
            // The element's own index is used, not its position in the list.
            int selectedIndex = choiceList.get(0).getIndex();

            FevChoiceListElement element = choiceList.get(0);
            choice = element.getDescription();
            FevString replacedText = replaceProxies(choice, inputableLayout.getParseContext());
            inputPanel = new FevInputPanel(inputableLayout.getParentLayoutClerkedPanel(),
                    inputableLayout.getParseContext(),
                    this, replacedText, selectedIndex);

            inputPanel.setCurrentLayoutCharacteristics(inputableLayout);

            inputPanel.setChoiceStyle();

            if (element.getColor() != null) {
                inputPanel.setFontColor(element.getColor());
            }

            inputableLayout.add(inputPanel);
        } else {
            // Several choices start on a new line and are laid out in numberColumns columns.
            inputableLayout.newLine();

            ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();

            for (int index = 0; index < choiceList.size(); index++) {

                FevChoiceListElement element = choiceList.get(index);
                int choiceIndex = element.getIndex();
                choice = element.getDescription();
                FevString replacedText = replaceProxies(choice, inputableLayout.getParseContext());

                inputPanel = new FevInputPanel(inputableLayout.getParentLayoutClerkedPanel(),
                        inputableLayout.getParseContext(), this, replacedText,
                        choiceIndex);

                inputPanel.setCurrentLayoutCharacteristics(inputableLayout);

                // The choice style comes after the layout characteristics are copied, and the
                // element color is set last of all.
                if (!useLayoutColor) {
                    inputPanel.setChoiceStyle();
                }

                if (element.getColor() != null) {
                    inputPanel.setFontColor(element.getColor());
                }

                inputPanels.add(inputPanel);
            }
            inputableLayout.add(inputPanels, numberColumns);
        }
    }

    private ArrayList<FevChoiceListElement> getCurrentChoiceList(FevDirectLayout inputableLayout) {

        return getLayoutableParent().getChoiceListTextFromLayoutableObject(inputableLayout.getParseContext(), getID());
    }

    /**
     * Handle a click on one of the choices by passing the clicked choice's index to the layoutable parent.
     *
     * @param clickCellGridPoint         The point that was clicked.
     * @param currentEditingInputPanel   The input panel of the clicked choice.
     * @param currentFevClerk            The clerk currently in use.
     * @return The editing message returned by the layoutable parent
     */
    @Override
    public FevEditingMessages handleClickEvent(FevPoint clickCellGridPoint, FevInputPanel currentEditingInputPanel,
                                               FevClerk currentFevClerk) {

        // Passes the element index stored in the panel, not the list position. This lets the
        // parent use its own numbering.
        return getLayoutableParent().handleStateEventChoiceListClick(currentEditingInputPanel.getParseContext(), this,
                currentEditingInputPanel.getIndex());
    }

    /**
     * Choice list states never handle keyboard events; this method only exists because the base state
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
