/*
 * Shows a choice field as a grid of check boxes with an optional label, and also answers the
 * callbacks of the designer layout script that edits the field's settings. Static helpers work out
 * geometry: choices fill rows across a given number of columns, each column is as wide as its
 * widest box, and the panel size is the far extent of the boxes plus padding. The constructor and
 * initializeCheckBoxList build the boxes from the ancillary data's permuted choice list, so box
 * index means display position, which differs from the field's choice index; conversions go
 * through the ancillary data. Check and toggle methods change boxes and then push every box state
 * into the field through refreshToChoiceValue, while refreshFromChoiceValue copies the field back
 * onto the boxes. The layout callbacks map state IDs named in LAYOUT_SCRIPT to ancillary data
 * getters and setters, and reject edits with messages from MESSAGE_SCRIPT.
 */
package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevChoicePanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevCheckBox;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.util.ArrayList;

/*
 * A panel for a FevChoice field. A choice field limits the value of
 * the FevField to a choice on a preset list. Checkboxes are used to
 * represent choices. The checkboxes displayed may be arranged in columns.
 * 
 * A choice field can be set up to display a label for user reference.
 */
public class FevChoicePanel extends FevFieldPanel {

    /**
     * Width added to the edit size in setEditSize before it is handed to both the parent master
     * form panel and this panel.
     */
    private static final int EXPANDED_WIDTH_INCREASE = 200;
    private static final int LABEL_LINES_ALLOWANCE = 1;

    /**
     * Left padding is a fixed 5 whatever font is passed. It is the x of the first column in
     * getColumnOffsets, the x of the label, part of the label width in
     * calculateSizeBasedOnChoices, and is added to the total width there.
     */
    public static float getLeftPadding(FevFont checkboxFont) {
        return 5;
    }

    /**
     * Fixed at 5 for any font; only added to the total width in calculateSizeBasedOnChoices.
     */
    public static float getRightPadding(FevFont checkboxFont) {
        return 5;
    }

    /**
     * Fixed at 5 for any font; used as the label's y in initializeCheckBoxList and added to the
     * total height.
     */
    public static float getTopPadding(FevFont checkboxFont) {
        return 5;
    }

    /**
     * Fixed at 5 for any font; only added to the total height in calculateSizeBasedOnChoices.
     */
    public static float getBottomPadding(FevFont checkboxFont) {
        return 5;
    }

    /**
     * Horizontal gap of 5 placed between each pair of adjacent columns by getColumnOffsets.
     */
    public static float getColumnGap(FevFont checkboxFont) {
        return 5;
    }

    /**
     * Vertical gap between rows is 0, so the row pitch in calculateRectangles is just the box
     * height and rows touch.
     */
    public static float getCheckBoxGap(FevFont checkboxFont) {
        return 0;
    }
    
    /**
     * Computes the panel size from the same rectangles initializeCheckBoxList uses to place the
     * boxes, so the boxes fit the size set in the constructor. The widest getX1 and tallest getY1
     * among the box rectangles give the content extent; the width is raised to the label width
     * when the label is wider, then left and right padding (10 in all) and top and bottom padding
     * (10 in all) are added.
     */
    public static FevDimensionFloat calculateSizeBasedOnChoices(
            ArrayList<FevString> choices,
            FevString label,
            int numberColumns,
            boolean showLabel,
            FevFont checkBoxFont,
            FevFont labelFont) {

        // The row count is not kept; the call only matters in that a numberColumns of 0 makes its
        // division throw ArithmeticException before any other work.
        getMaxRowsPerColumn(choices, numberColumns);
        float totalWidth = 0;
        float totalHeight = 0;
        float labelWidth = 0;

        if (showLabel) {
            // The label only counts toward width when it is shown; its width is measured on one
            // line in the label font plus the left padding, e.g. a 120-wide label gives 125.
            labelWidth
                    = labelFont.getFloatBoundingDimensionOfSingleLineString(label).getWidth()
                    + ((int) getLeftPadding(checkBoxFont));
        }
        // When showLabel is set these rectangles already sit 20 lower, which is where the label's
        // height is allowed for in the total.
        ArrayList<FevRectangle> checkBoxRectangles
                = calculateRectangles(choices,
                        numberColumns, showLabel,
                        checkBoxFont, labelFont);
        for (int i = 0; i < checkBoxRectangles.size(); i++) {
            FevRectangle checkBoxRectangle = checkBoxRectangles.get(i);
            totalWidth = Math.max(totalWidth, checkBoxRectangle.getX1());
            totalHeight = Math.max(totalHeight, checkBoxRectangle.getY1());
        }
        // A label longer than the row of columns widens the panel beyond its boxes.
        totalWidth = Math.max(totalWidth, labelWidth);

        return new FevDimensionFloat(totalWidth + getLeftPadding(checkBoxFont) + getRightPadding(checkBoxFont),
                totalHeight + getTopPadding(checkBoxFont) + getBottomPadding(checkBoxFont));
    }

    /**
     * Ceiling division of choices by columns: 7 choices in 3 columns gives 7 / 3 = 2 with
     * remainder 1, so 3 rows.
     */
    private static int getMaxRowsPerColumn(ArrayList<FevString> choices, int numberColumns) {
        int maxRowsPerColumn = choices.size() / numberColumns;
        if (choices.size() % numberColumns > 0) {
            maxRowsPerColumn++;
        }
        return maxRowsPerColumn;
    }

    /**
     * Choices run across a row before moving down: with 3 columns, index 4 gives column 4 % 3 = 1
     * and row 4 / 3 = 1. The point holds column as x and row as y.
     */
    private static FevPoint getColumnRowPosition(int numberColumns, int index) {
        int columnIndex = index % numberColumns;
        int rowIndex = index / numberColumns;
        return new FevPoint(columnIndex, rowIndex);
    }

    /**
     * Places each choice's box: x is its column's offset from getColumnOffsets, y is 5 plus row
     * times (gap plus the height of this choice's own box), plus 20 more when the label is shown.
     * Example: a box of height 18 in row 2 gives y = 5 + 2 × 18 = 41, or 61 with the label. Each
     * rectangle has the size the check box computes from its text and font.
     */
    private static ArrayList<FevRectangle> calculateRectangles(
            ArrayList<FevString> choices,
            int numberColumns, boolean showLabel, FevFont checkBoxFont, FevFont labelFont) {
        // Despite its name this is the fixed top offset of the first row, not a horizontal start.
        float columnStart = 5;

        ArrayList<Integer> columnOffsets = getColumnOffsets(choices, numberColumns, checkBoxFont);

        ArrayList<FevRectangle> choiceRectangles = new ArrayList<>();
        for (int i = 0; i < choices.size(); i++) {
            FevString choice = choices.get(i);
            FevDimension checkBoxSize
                    = FevCheckBox.calculateSizeBasedOnText(choice, checkBoxFont);
            FevPoint rowColumnPosition = getColumnRowPosition(numberColumns, i);
            int column = rowColumnPosition.getX();
            int row = rowColumnPosition.getY();
            int columnOffset = columnOffsets.get(column);
            FevPoint position = new FevPoint(columnOffset,
                    columnStart + row * (getCheckBoxGap(checkBoxFont) + checkBoxSize.getHeight()));
            // A fixed 20 is left for the label above the boxes, whatever the label font's height.
            if (showLabel) {
                position = position.translate(0, 20);
            }
            FevRectangle rectangle = new FevRectangle(position, checkBoxSize);
            choiceRectangles.add(rectangle);
        }
        return choiceRectangles;
    }

    /**
     * Returns the x of each column. The first pass finds the widest box in each column; the second
     * sums, for each column, the left padding plus one gap and one width for every column before
     * it. Example: widths 50, 70, 40 give offsets 5, 5 + 5 + 50 = 60 and 60 + 5 + 70 = 135.
     */
    private static ArrayList<Integer> getColumnOffsets(
            ArrayList<FevString> choices, int numberColumns, FevFont checkBoxFont) {
        ArrayList<Integer> columnOffsets = new ArrayList<>();
        ArrayList<Integer> columnMaxWidths = new ArrayList<>();
        for (int i = 0; i < numberColumns; i++) {
            columnMaxWidths.add(0);
            // Filling one entry per column here lets the later set calls by column index work;
            // these starting values are all replaced in the last loop.
            columnOffsets.add((int) getLeftPadding(checkBoxFont));
        }
        for (int i = 0; i < choices.size(); i++) {
            FevPoint columnRowPosition = getColumnRowPosition(numberColumns, i);
            int column = columnRowPosition.getX();
            int columnWidth = columnMaxWidths.get(column);
            // A column's width is that of its widest box, so a long choice pushes every later
            // column right.
            columnWidth = Math.max(columnWidth,
                    FevCheckBox.calculateSizeBasedOnText(choices.get(i), checkBoxFont).getWidth());
            columnMaxWidths.set(column, columnWidth);
        }
        for (int columnIndex = 0; columnIndex < numberColumns; columnIndex++) {
            float columnStart = getLeftPadding(checkBoxFont);
            // The sum is rebuilt from zero for each column; numberColumns is held to 6 or fewer by
            // handleStateEventNumberEntryChange, so this stays small.
            for (int priorColumnIndex = 0; priorColumnIndex < columnIndex; priorColumnIndex++) {
                columnStart += getColumnGap(checkBoxFont);
                columnStart += columnMaxWidths.get(priorColumnIndex);
            }
            // Offsets are truncated to int because box positions are set with int coordinates.
            columnOffsets.set(columnIndex, (int) columnStart);
        }
        return columnOffsets;
    }

    /**
     * One box per entry of the permuted choice list, indexed by display position. It is replaced
     * by initializeCheckBoxList and set to null by clearCheckBoxList, which callers follow with a
     * rebuild.
     */
    private ArrayList<FevCheckBox> checkBoxes;
    private FevLabel label;

    /**
     * Field found at the same field index on the controlling master form; null when there is none.
     * Looked up lazily by setUpControllingChoiceField and used only by canDeleteChoice.
     */
    private FevChoice controllingChoiceField;
    /**
     * Set once the lookup has run, even when it found nothing, so the lookup is done at most once
     * per panel.
     */
    private boolean controllingChoiceFieldIsSetUp = false;

    /**
     * Registers itself on the field first, installs its clerk, builds the boxes and label, then
     * puts the clerk in display state. The size comes from calculateSizeBasedOnChoices over the
     * ancillary choice list and fonts, and the position is the field's stored position.
     */
    public FevChoicePanel(FevClerkedPanel parentClerkedPanel,
            FevChoice choiceField) {
        super(parentClerkedPanel, choiceField);
        choiceField.setFieldPanel(this);

        FevFont checkboxFont = getChoiceFieldAncillaryData().getChoiceTextFont();
        FevFont labelFont = getChoiceFieldAncillaryData().getLabelFont();

        setOpaque(false);
        setBorderStroke(new FevStroke(2.0F, new FevColor(Color.WHITE)));

        FevChoicePanelClerk choicePanelClerk = new FevChoicePanelClerk(this);
        setFevClerk(choicePanelClerk);
        initializeCheckBoxList();
        // Display state is set explicitly only after initializeCheckBoxList, so the boxes already
        // exist when the panel enters it.
        choicePanelClerk.setMachineStateExplicitly(FevClerk.STATE_DISPLAY);

        ArrayList<FevString> choices = choiceField.getChoiceFieldAncillaryData().getChoices();
        FevString label = choiceField.getChoiceFieldAncillaryData().getLabel();
        int numberColumns = choiceField.getChoiceFieldAncillaryData().getNumberColumns();
        boolean showLabel = choiceField.getChoiceFieldAncillaryData().isShowLabel();

        FevDimension size
                = calculateSizeBasedOnChoices(choices,
                        label,
                        numberColumns,
                        showLabel, checkboxFont, labelFont).getDimension();

        setSize(size);

        FevPoint position = choiceField.getPosition();
        setPosition(position);

        // With this panel in full charge of its sub panels' visibility, the boxes and label are
        // made visible here before the panel itself is shown.
        setTotallyControllingOfSubPanelVisibility(true);
        makeCheckBoxesVisible();
        setVisible(true);
    }

    /**
     * Shows every box, and the label only when showLabel is set; it never hides the label, so an
     * already visible label stays shown even with showLabel off.
     */
    private void makeCheckBoxesVisible() {
        for (FevCheckBox checkBox : checkBoxes) {
            checkBox.setVisible(true);
        }
        if (getFevChoice().getChoiceFieldAncillaryData().isShowLabel()) {
            label.setVisible(true);
        }
    }

    public void hideLabel() {
        label.setVisible(false);
    }
    
    /**
     * Removes the label sub panel and fully disposes each box, but leaves both fields pointing at
     * the old objects; initializeCheckBoxList, its only caller, assigns new ones straight after.
     */
    private void removeCheckBoxesAndLabel() {
        if (label != null) {
            removeSubPanel(label);
        }
        if (checkBoxes != null) {
            for (FevCheckBox checkBox : checkBoxes) {
                checkBox.actualDispose();
            }
        }
    }

    /**
     * Rebuilds the label and all boxes from the ancillary data's current permuted choices, fonts,
     * column count and showLabel flag. The label goes at (left padding, top padding), i.e. (5, 5),
     * with the field's display label as text; each box goes at the top-left of its rectangle from
     * calculateRectangles, so box i is the choice at display position i. New boxes start
     * unchecked; callers that need checks set them afterwards.
     */
    private void initializeCheckBoxList() {
        removeCheckBoxesAndLabel();

        FevFont choiceTextFont = getChoiceFieldAncillaryData().getChoiceTextFont();
        FevFont labelFont = getChoiceFieldAncillaryData().getLabelFont();

        ArrayList<FevString> choices = getFevChoice().getChoiceFieldAncillaryData().getPermutedChoiceList();
        int numberColumns = getFevChoice().getChoiceFieldAncillaryData().getNumberColumns();
        boolean showLabel = getFevChoice().getChoiceFieldAncillaryData().isShowLabel();

        float checkBoxColumnStart = 0;
        if (showLabel) {
            checkBoxColumnStart += getChoiceFieldAncillaryData().getLabelFont().getHeight();
        }

        label = new FevLabel(this);
        FevString labelText = getFevChoice().getDisplayLabel();

        label.setText(labelText);
        label.sizeToText();
        label.setPosition((int) getLeftPadding(choiceTextFont),
                (int) getTopPadding(choiceTextFont));
        label.setOpaque(false);
        label.setFont(labelFont);
        addSubPanel(label);
        // The label is hidden first so that it only ends up visible when showLabel is set.
        label.setVisible(false);
        if (getFevChoice().getChoiceFieldAncillaryData().isShowLabel()) {
            label.setVisible(true);
        }

        ArrayList<FevRectangle> rectangles
                = calculateRectangles(choices,
                        numberColumns, showLabel,
                        choiceTextFont, labelFont);

        checkBoxes = new ArrayList<>();
        for (int choiceIndex = 0; choiceIndex < choices.size(); choiceIndex++) {
            FevCheckBox checkBox = new FevCheckBox(this, choices.get(choiceIndex), choiceTextFont);

            FevPoint checkBoxPosition = rectangles.get(choiceIndex).getTopLeft();
            int x = checkBoxPosition.getX();
            int y = checkBoxPosition.getY();
            checkBox.setPosition(x, y);
            // Each box is added as a managed clerked sub panel, which lets mouse events from it
            // reach selectAndCheckFromMouseEvent.
            addManagedClerkedSubPanel(checkBox);
            checkBox.setVisible(true);
            checkBoxes.add(checkBox);

        }

        repaint();
    }

    /**
     * Copies each choice text into the existing box at the same display position and resets the
     * label text from the ancillary label. It indexes the choice list by box count, so the list
     * must have at least as many entries as there are boxes. Both callers follow it with
     * initializeCheckBoxList, which builds the boxes and label again.
     */
    private void setTextValues() {
        ArrayList<FevString> choices = getFevChoice().getChoiceFieldAncillaryData().getPermutedChoiceList();
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).setText(choices.get(i));
        }
        label.setText(getChoiceFieldAncillaryData().getLabel());
    }

    /**
     * Disposes every box and the label and nulls both fields; every caller rebuilds straight after
     * with initializeCheckBoxList, and methods that iterate checkBoxes would throw
     * NullPointerException if called in between.
     */
    private void clearCheckBoxList() {
        if (checkBoxes != null) {
            for (int choiceIndex = 0; choiceIndex < checkBoxes.size(); choiceIndex++) {
                FevCheckBox checkBox = checkBoxes.get(choiceIndex);
                checkBox.dispose();
            }
            checkBoxes = null;
        }
        if (label != null) {
            label.dispose();
            label = null;
        }
    }
    
    /**
     * A none-chosen description is rejected when it equals the text of any current box. Example:
     * with boxes "Yes" and "No", "No" returns false and "Neither" returns true. With no boxes
     * built every text passes.
     */
    private boolean isNoneChosenDescriptionValid(FevString probeDescription) {
        if(checkBoxes != null) {
            for (int choiceIndex = 0; choiceIndex < checkBoxes.size(); choiceIndex++) {
                FevCheckBox checkBox = checkBoxes.get(choiceIndex);
                if(checkBox.getText().equals(probeDescription)) {
                    return false;
                }
            }
            
        }
        return true;
    }

    /**
     * Return the choice field shown by this panel.
     */
    public FevChoice getFevChoice() {
        // If Log.fatal returns instead of ending the program, the cast that follows throws
        // ClassCastException for a field of another type.
        FevField field = getField();
        if (!(field instanceof FevChoice)) {
            Log.fatal("Expecting FevChoice found: %s", field);
        }
        return (FevChoice) field;
    }

    @Override
    public FevMasterForm getMasterForm() {
        return getFevChoice().getMasterForm();
    }

    // Accessors
    public FevChoiceFieldAncillaryData getChoiceFieldAncillaryData() {
        // Each accessor below fetches the field again through getFevChoice, so each one repeats
        // its type check.
        return getFevChoice().getChoiceFieldAncillaryData();
    }

    public int getNumberChoices() {
        // This count bounds the display positions accepted by toggle, check and uncheck.
        return getChoiceFieldAncillaryData().getNumberChoices();
    }

    public FevStatefulText getLabelStatefulText() {
        return getChoiceFieldAncillaryData().getLabelStatefulText();
    }

    public void setLabelStatefulText(FevStatefulText statefulText) {
        getChoiceFieldAncillaryData().setLabelStatefulText(statefulText);
    }

    public FevStatefulText getNoneChosenDescriptionStatefulText() {
        return getChoiceFieldAncillaryData().getNoneChosenDescriptionStatefulText();
    }

    public void setNoneChosenStatefulText(FevStatefulText statefulText) {
        getChoiceFieldAncillaryData().setNoneChosenStatefulText(statefulText);
    }

    /**
     * Addressed by display position, the order shown on screen, not by the field's choice index.
     */
    public FevStatefulText getChoiceStatefulText(int displayPosition) {
        return getChoiceFieldAncillaryData().getChoiceStatefulText(displayPosition);
    }

    public void setChoiceStatefulText(int displayPosition, FevStatefulText statefulText) {
        getChoiceFieldAncillaryData().setChoiceStatefulText(displayPosition, statefulText);
    }

    /**
     * Insert a new choice before or after the choice at the given display
     * position.
     *
     * @param displayPosition Display position of the choice before or after
     * which the new choice should be inserted.
     * @param before If the new choice should be inserted before or after that
     * choice.
     */
    public void insertChoice(int displayPosition, boolean before) {
        // Updates the ancillary list, then lets the field adjust its own data for the new choice;
        // the boxes on screen are not rebuilt by this method.
        getChoiceFieldAncillaryData().insertChoice(displayPosition, before);
        getFevChoice().fixUpAfterAddingChoice();
    }

    /**
     * Move the choice at the given display position up or down.
     *
     * @param displayPosition Display position of the choice to be moved.
     * @param up If the choice should be moved up or down.
     */
    public void moveChoice(int displayPosition, boolean up) {
        getChoiceFieldAncillaryData().moveChoice(displayPosition, up);
        getFevChoice().fixUpAfterMovingChoice(displayPosition, up);
    }

    /**
     * Delete the choice whose display position is displayPosition.
     *
     * @param displayPosition The display position of the choice to be deleted.
     */
    public void deleteChoice(int displayPosition) {
        // The choice index is read before deleting, while the display position still maps to the
        // choice being removed, and is then passed to the field's fix-up.
        int index = getChoiceFieldAncillaryData().getIndexFromDisplayPosition(displayPosition);
        getChoiceFieldAncillaryData().deleteChoice(displayPosition);
        getFevChoice().fixUpAfterDeletingChoice(index);
    }

    private void setNumberColumns(int numberColumns) {
        getChoiceFieldAncillaryData().setNumberColumns(numberColumns);
    }

    private int getNumberColumns() {
        return getChoiceFieldAncillaryData().getNumberColumns();
    }

    public boolean isNewChoice(int displayPosition) {
        getMasterFormUsage();

        return getChoiceFieldAncillaryData().isNewChoice(displayPosition);
    }

    /**
     * Converts the index to a color and applies it to the label widget only; the ancillary label
     * ink color is left unchanged, unlike incrementLabelComponentInkColorIndex.
     */
    public void setLabelInkColor(int inkColorIndex) {
        FevColor inkColor = FevDataComponentData.getInkColorFromIndex(inkColorIndex);
        label.setTextColor(inkColor);
    }

    public void setLabelOutlined(boolean outlined) {
        // A 1.0 stroke draws the outline; null removes the label's border.
        if (outlined) {
            label.setBorderStroke(new FevStroke(1.0F));
        } else {
            label.setBorderStroke(null);
        }
    }

    public void setLabelUnderlined(boolean underlined) {
        label.setUnderlined(underlined);
    }

    public void setFontStyle(int fontStyle) {
        // The style is applied to a copy of the label's current font, so size and family carry
        // over.
        label.setFont(label.getFont().getCopyWithChangedFontStyle(fontStyle));
    }

    /*
     * Rebuild the check boxes and check the box of the first chosen choice.
     */
    @Override
    public void enterEditState(int previousState) {
        // Boxes are rebuilt so they match the current ancillary data, then the box of the first
        // chosen choice is checked after converting its choice index to a display position. Only
        // that one box is checked here, even when several choices are chosen. The base class runs
        // last, after the boxes exist.
        clearCheckBoxList();
        initializeCheckBoxList();

        int checkBoxIndexOfDefault = getFevChoice().getFirstChosenIndex();
        if (checkBoxIndexOfDefault != -1) {
            int displayPositionOfDefault = getFevChoice().getChoiceFieldAncillaryData().getDisplayPositionFromIndex(checkBoxIndexOfDefault);
            checkBoxes.get(displayPositionOfDefault).check(true);
        }

        super.enterEditState(previousState);
    }

    /*
     * Set the state of the panel to expanded mode. Nothing more is done than
     * calling the super method.
     */
    @Override
    public void enterExpandedState(int previousState) {
        super.enterExpandedState(previousState);
    }

    @Override
    public void enterExpandedSubPanelState(int previousState) {
        // Choice panels have no expanded sub panel state, so reaching it is treated as fatal.
        Log.fatal("Choice panel does not have a sub panel state");
    }

    /*
     * Start the focus straight after expansion.
     */
    @Override
    public void enterFocusSetupState(int previousState) {
        super.enterFocusSetupState(previousState);
    }

    /*
     * Nothing to animate for a choice panel.
     */
    @Override
    public void enterAnimationState(int previousState) {
    }

    @Override
    public void enterDisplayState(int previousState) {
        // Makes the panel transparent and puts every box's clerk in display state; unlike
        // enterEditState it does not call the base class.
        setOpaque(false);
        for (FevCheckBox checkBox : checkBoxes) {
            checkBox.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
        }
    }

    @Override
    public void enterDataEntryState(int previousState) {
        // For each box, maps its display position to a choice index, sets the check from the
        // field, switches the box clerk to data entry and paints it opaque with the data entry
        // background color.
        for (int checkBoxIndex = 0; checkBoxIndex < checkBoxes.size(); checkBoxIndex++) {
            FevCheckBox checkBox = checkBoxes.get(checkBoxIndex);
            int index = getFevChoice().getChoiceFieldAncillaryData().getIndexFromDisplayPosition(checkBoxIndex);
            boolean chosen = getFevChoice().isChosen(index);
            checkBox.check(chosen);
            checkBox.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
            checkBox.setOpaque(true);
            checkBox.setBackgroundColor(FevColor.getFevTextComponentDataEntryColor());
        }
    }

    @Override
    public void enterDataEntryNoFocusState(int previousState) {
        // Same syncing of checks from the field as enterDataEntryState, but the box clerks go to
        // the no-focus state and box opacity and background are left as they were; only the panel
        // is made transparent.
        for (int checkBoxIndex = 0; checkBoxIndex < checkBoxes.size(); checkBoxIndex++) {
            FevCheckBox checkBox = checkBoxes.get(checkBoxIndex);
            int index = getFevChoice().getChoiceFieldAncillaryData().getIndexFromDisplayPosition(checkBoxIndex);
            boolean chosen = getFevChoice().isChosen(index);
            checkBox.check(chosen);
            checkBox.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
        }
        setOpaque(false);
    }

    /**
     * Returns false and changes nothing for a single-choice field; otherwise unchecks,
     * unhighlights and clears the field's data, then returns true.
     */
    public boolean clear() {
        if (getFevChoice().isSingleChoice()) {
            // Single choice can't have nothing selected.
            // Do nothing.
            return false;
        }

        internalClear();
        return true;
    }

    /**
     * uncheckAll already writes the unchecked state into the field through refreshToChoiceValue;
     * clearData runs last so the field ends in its cleared state.
     */
    private void internalClear() {
        uncheckAll();
        unselectAll();

        // Now reset values of the choice field.
        getFevChoice().clearData();
    }

    /**
     * Toggle the checkbox that is currently selected.
     */
    public boolean toggleSelected() {
        // The field's selection index holds a display position, since select stores box indices
        // there, so it can go straight to toggle.
        FevChoice choiceField = getFevChoice();
        return toggle(choiceField.getSelectionIndex());
    }

    /**
     * Rejects positions outside 0 to one less than the number of choices, then applies the
     * single-choice or multiple-choice toggle rule. Returns whether anything changed.
     */
    public boolean toggle(int displayIndex) {
        if (displayIndex < 0 || displayIndex >= getNumberChoices()) {
            Log.fatal("Check: Choice out of range [0,"
                    + getNumberChoices() + "] "
                    + displayIndex);
        }
        FevChoice fevChoice = getFevChoice();
        if (fevChoice.isSingleChoice()) {
            return toggleSingleChoice(displayIndex);
        }

        return toggleMultipleChoice(displayIndex);
    }

    /**
     * A checked box is unchecked only when the field allows none; otherwise nothing changes and
     * false is returned. An unchecked box clears everything first, then becomes the only checked
     * box. Example: boxes on, off, off and toggling 2 gives off, off, on, and the field follows.
     */
    private boolean toggleSingleChoice(int checkBoxIndex) {
        if (checkBoxes.get(checkBoxIndex).isChecked()) {
            if (getChoiceFieldAncillaryData().isAllowsNone()) {
                checkBoxes.get(checkBoxIndex).check(false);
                refreshToChoiceValue();
                return true;
            }
            return false;
        }
        internalClear();
        checkBoxes.get(checkBoxIndex).check(true);
        refreshToChoiceValue();
        return true;
    }

    /**
     * Refuses to uncheck the last checked box when the field must have a choice. Example: with
     * only box 1 checked and allowsNone off, toggling 1 returns false; with boxes 1 and 3 checked
     * it unchecks 1 and returns true.
     */
    private boolean toggleMultipleChoice(int choice) {
        if (checkBoxes.get(choice).isChecked()
                && getNumberChecked() == 1
                && !getChoiceFieldAncillaryData().isAllowsNone()) {
            // Can't toggle last choice if can't have nothing chosen.
            return false;
        }
        boolean currentState = checkBoxes.get(choice).isChecked();
        checkBoxes.get(choice).check(!currentState);
        refreshToChoiceValue();
        return true;

    }

    /**
     * Check the choice specified. If this is a single choice then this check will
     * uncheck any others.
     *
     * @param choice The display position of the choice to check.
     */
    public void check(int choice) {
        // For a single-choice field every box is unchecked first, so this box ends as the only
        // checked one. In that case refreshToChoiceValue runs twice, once inside uncheckAll with
        // nothing checked and once here with the final state.
        if (choice < 0 || choice >= getNumberChoices()) {
            Log.fatal("Check: Choice out of range [0,"
                    + getNumberChoices() + "] "
                    + choice);
        }
        if (getFevChoice().isSingleChoice()) {
            uncheckAll();
        }
        checkBoxes.get(choice).check(true);
        refreshToChoiceValue();
    }

    /**
     * Unchecks every box and writes that state into the field at once, whatever the field's
     * allowsNone or single-choice settings.
     */
    public void uncheckAll() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).check(false);
        }
        refreshToChoiceValue();
    }

    /**
     * Counts checked boxes on screen, not chosen values in the field.
     */
    public int getNumberChecked() {
        int numberChecked = 0;
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                numberChecked++;
            }
        }
        return numberChecked;
    }

    /**
     * Uncheck the choice specified.
     *
     * @param choice The display position of the choice to uncheck.
     */
    public void uncheck(int choice) {
        // Unlike toggle, this does not consult allowsNone or the single-choice rule, so it can
        // leave the field with nothing chosen.
        if (choice < 0 || choice >= getNumberChoices()) {
            Log.fatal("Uncheck: Choice out of range [0,"
                    + getNumberChoices() + "] "
                    + choice);
        }
        checkBoxes.get(choice).check(false);
        refreshToChoiceValue();
    }

    /**
     * Do the appropriate action for the mouse event. If the component is not one
     * of our children, then we do nothing. Otherwise the clicked check box is
     * toggled.
     *
     * @param mouseEvent The mouse event.
     */
    public void selectAndCheckFromMouseEvent(FevMouseEvent mouseEvent) {
        // Events whose clerked source is not inside this panel are ignored. The box is then found
        // from the event's source panel; clicks on the panel itself or on anything other than a
        // box give -1 and change nothing.
        FevPanel sourcePanel = mouseEvent.getSourceClerkedPanel();
        boolean descendant = isDescendant(sourcePanel);
        if (!descendant) {
            return;
        }
        int checkBoxIndex = getCheckBoxIndexFromMouseEvent(mouseEvent);
        if (checkBoxIndex != -1) {
            toggle(checkBoxIndex);
        }
    }

    /*
     * Get whether or not each choice is set in the control and set the check
     * boxes accordingly, selecting each chosen one.
     */
    public void refreshFromChoiceValue() {
        // When the field is not set, every box is unhighlighted and unchecked. Otherwise all boxes
        // are unchecked, then each chosen choice index is mapped to its display position, selected
        // and checked. Because select unhighlights the others, with several choices chosen the
        // highlight and selection index end on the last chosen one in choice index order.
        FevChoice fevChoice = getFevChoice();
        if (fevChoice.isNotSet()) {
            unselectAll();
            for (int i = 0; i < checkBoxes.size(); i++) {
                checkBoxes.get(i).check(false);
            }
            return;
        }
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).check(false);
        }
        for (int i = 0; i < fevChoice.getNumberChoices(); i++) {
            int displayIndex = getFevChoice().getChoiceFieldAncillaryData().getDisplayPositionFromIndex(i);
            if (fevChoice.isChosen(i)) {
                select(displayIndex);
                checkBoxes.get(displayIndex).check(true);
            }
        }

        FevFieldEditState fieldEditState = fevChoice.getFieldEditState();
        fieldEditState.getCursorPosition();

    }

    /*
     * Update the value in the control so that it corresponds with which boxes are
     * checked.
     */
    public void refreshToChoiceValue() {
        // Writes every box's state into the field, not just changed ones, mapping each display
        // position to its choice index. Every check, uncheck and toggle path ends here.
        FevChoice fevChoice = getFevChoice();
        for (int i = 0; i < checkBoxes.size(); i++) {
            int choiceIndex = fevChoice.getChoiceFieldAncillaryData().getIndexFromDisplayPosition(i);
            fevChoice.choose(choiceIndex, checkBoxes.get(i).isChecked());
        }
    }

    /**
     * Return the index of the check box that the mouse event came from, or -1 if
     * the event came from the choice panel itself or from something that is not
     * a check box.
     */
    private int getCheckBoxIndexFromMouseEvent(FevMouseEvent mouseEvent) {
        // Returns -1 for clicks on the panel itself and for sources that are not check boxes. A
        // check box not found in this panel's list is treated as fatal.
        if (mouseEvent.getSourcePanel() instanceof FevChoicePanel) {
            return -1;
        }
        if (mouseEvent.getSourcePanel() instanceof FevCheckBox) {
            FevCheckBox selectedCheckBox = (FevCheckBox) mouseEvent.getSourcePanel();

            int index = 0;
            for (FevCheckBox checkBox : checkBoxes) {
                if (checkBox.equals(selectedCheckBox)) {
                    return index;
                }
                index++;
            }
            Log.fatal("Checkbox (%s) clicked. Not on form.",
                    mouseEvent.getSourcePanel());
        }
        return -1;
    }

    // Selecting
    public int getSelectedIndex() {
        // The value is a display position, as stored by select.
        return getFevChoice().getSelectionIndex();
    }

    /**
     * Highlights box 0 and stores 0 as the selection index; with no boxes the get(0) throws
     * IndexOutOfBoundsException.
     */
    public void selectFirst() {
        unselectAll();
        int selectedIndex = 0;
        getFevChoice().setSelectionIndex(selectedIndex);
        FevCheckBox selectedCheckBox = checkBoxes.get(0);
        selectedCheckBox.highlight(true);
    }

    private void unselectAll() {
        for (FevCheckBox fevCheckBox : checkBoxes) {
            fevCheckBox.highlight(false);
        }
    }

    /**
     * Out-of-range indexes are fatal. Only one box is highlighted at a time: all are unhighlighted
     * before this one is.
     */
    public void select(int selectedIndex) {
        if (selectedIndex < 0 || selectedIndex >= checkBoxes.size()) {
            Log.fatal("Selected index out of range for checkboxes "
                    + selectedIndex);
        }
        unselectAll();
        getFevChoice().setSelectionIndex(selectedIndex);
        FevCheckBox selectedCheckBox = checkBoxes.get(selectedIndex);
        selectedCheckBox.highlight(true);
    }

    /**
     * Wraps past the last box to the first: with 4 boxes, selection 3 moves to 0.
     */
    public void selectNext() {
        int selectedIndex = getFevChoice().getSelectionIndex();
        selectedIndex++;
        if (selectedIndex >= checkBoxes.size()) {
            selectedIndex = 0;
        }

        select(selectedIndex);
    }

    /*
     * Specialised expand. Called from base class.
     *
     * This version makes sure that the relevant check boxes and label have been
     * created. Then the objects are translated to the expanded position.
     */
    @Override
    protected void specializedExpand(int x, int y) {
        // Rebuilds the boxes and label, then moves each box and the label by (x, y) to the
        // expanded position, and checks the box of the first chosen choice as enterEditState does.
        clearCheckBoxList();
        initializeCheckBoxList();

        for (FevCheckBox checkBox : checkBoxes) {
            checkBox.translatePosition(x, y);
        }
        int checkBoxIndexOfDefault = getFevChoice().getFirstChosenIndex();
        if (checkBoxIndexOfDefault != -1) {
            int displayPositionOfDefault = getChoiceFieldAncillaryData().getDisplayPositionFromIndex(checkBoxIndexOfDefault);
            checkBoxes.get(displayPositionOfDefault).check(true);
        }
        label.translatePosition(x, y);
    }

    /**
     * Specialized set size. The edit size is widened by
     * EXPANDED_WIDTH_INCREASE, and both the parent master form panel and this
     * panel are given the widened size.
     *
     * @param editSize The size of the panel when being edited.
     */
    @Override
    public void setEditSize(FevDimension editSize) {
        // The widened size is given to the parent master form panel and to this panel alike, so
        // both stay the same size.
        editSize = editSize.resize(EXPANDED_WIDTH_INCREASE, 0);
        getParentMasterFormPanel().setEditSize(editSize);
        setSize(editSize);
    }

    /*
     * Paint this panel, called from class FevFieldPanel. When expanded the
     * outline is created from the outline position and ancillary size rather
     * than from our size and position.
     *
     * Called from base class paint only - call repaint() to repaint the field
     * panel.
     */
    @Override
    protected void paintMasterFormFieldPanel(FevG2D g2D) {
        // When expanded, the outline is the inherited outline position with the ancillary size;
        // otherwise it is the panel's bounding rectangle. The fill paint is sized to the
        // rectangle, and the border is drawn after the fill so it stays on top.
        if (isExpanded()) {
            paintExpandedChoicePanel(g2D);
        } else {
            FevRectangle boundingRectangle = getBoundingRectangle();
            g2D.fill(getChoiceFieldAncillaryData().getBackgroundFill().getPaint(boundingRectangle.getDimension()), boundingRectangle.getAWTRectangle());
            g2D.draw(getChoiceFieldAncillaryData().getBorderStroke(), boundingRectangle);
        }
    }

    private void paintExpandedChoicePanel(FevG2D g2D) {
        FevRectangle outline = new FevRectangle(outlinePosition, getAncillarySize());
        g2D.fill(getChoiceFieldAncillaryData().getBackgroundFill().getPaint(outline.getDimension()), outline.getAWTRectangle());
        g2D.draw(getChoiceFieldAncillaryData().getBorderStroke(), outline);
    }

    /**
     * Only an existing master form with a controlling master form can supply a controlling field.
     * The field index is looked up by this field's label in its own form, and the field at that
     * index in the controlling form must be a choice field or the lookup is fatal. The set-up flag
     * is raised even when nothing is found, so there is no retry.
     */
    private void setUpControllingChoiceField() {
        FevMasterForm controllingMasterForm = getControllingMasterForm();
        if (!getMasterForm().isNewMasterForm()) {
            if (controllingMasterForm != null) {
                int fieldIndex = getMasterForm().getFieldIndex(getFevChoice().getLabel());
                if (controllingMasterForm.doesFieldIndexExist(fieldIndex)) {
                    FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
                    if (!(controllingField instanceof FevChoice)) {
                        Log.fatal("Expecting controlling field to be FevChoice. " + "Found: %s",
                                controllingField.getClassName());
                    }
                    controllingChoiceField = (FevChoice) controllingField;
                }
            }
        }
        controllingChoiceFieldIsSetUp = true;
    }

    /**
     * Adding a choice is never refused, so the cannotAddChoice message is never returned by the
     * insert callbacks.
     */
    private boolean canAddChoice() {
        // No restrictions on adding a choice.
        return true;
    }

    /**
     * A choice cannot be deleted when its choice index falls within the controlling field's
     * choices, or when the master form has parse elements that depend on this field. Example: if
     * the controlling field has 3 choices, choice indexes 0 to 2 are kept and index 3 and above
     * may be deleted.
     */
    private boolean canDeleteChoice(
            int displayIndex,
            FevParseContext parseContext) {

        if(!controllingChoiceFieldIsSetUp) {
            setUpControllingChoiceField();
        }
        
        if (controllingChoiceField != null) {
            int choiceIndex = getChoiceFieldAncillaryData().getIndexFromDisplayPosition(displayIndex);
            if (choiceIndex
                    <= controllingChoiceField
                            .getChoiceFieldAncillaryData()
                            .getNumberChoices() - 1) {
                return false;
            }
        }
        FevChoice choice = getFevChoice();
        getMasterForm().getFormType();
        choice.getIndexInForm();
        parseContext.getDBState();
        if (getMasterForm().hasParseElementsDependentOnField(getFevChoice())) {
            return false;
        }

        return true;
    }
    /**
     * Designer layout for the field. Each ID here is dispatched by the callbacks below: dataEntry
     * IDs to the text methods, choice IDs to the choice value and click methods, groups to
     * getGroupVisibilityFromLayoutableObject, subordinateLayout IDs to layoutSubordinate, and the
     * "choices" list to the list methods. Option order in each choice sets the value returned for
     * it, with the first option as 0.
     */
    private static String LAYOUT_SCRIPT
            = "^layout:ChoiceFieldPanel^"
            + "^view:init^\n\n\n"
            + "^group:margin:indent;3:backgroundColor;transparent^"
            + "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^"
            + "CHOICE FIELD DESIGNER^/group^\n\n"
            + "Label: "
            + "^dataEntry:labelText:label:dynamicFont^ \n\n"
            + "Label display:   ^choice:showLabel:Displayed;Not displayed^"
            + "^group:labelFontGroup^\n"
            + "Label font: ^subordinateLayout:labelFont^^/group^\n\n"
            + "Name of visibility block: ^dataEntry:blockName:label^\n"
            + "   Visibility blocks allow blocks of fields to be made visible or invisible as a group.\n"
            + "   Names can be of the form major.minor - only one minor block of the major group will\n"
            + "   be visible at a time.\n\n"
            + "Data entry: ^Choice:allowsDataEntry:Allowed;Not allowed^ \n\n\n"
            + "Selection:                   ^choice:allowsNone:Can have none selected;Must have one selected^\n"
            + "Multiple Selection Control:  ^choice:multiSelect:Only single selection;Multiple selections allowed^\n"
            + "Default:                     ^DynamicChoice:defaultSelection^\n"
            + "Fill:                        ^subordinateLayout:backgroundFill^\n"
            + "Border:                      ^subordinateLayout:borderStroke^\n"
            + "Checkbox highlight fill:     ^subordinateLayout:checkBoxFill^\n"
            + "Checkbox stroke:             ^subordinateLayout:checkBoxStroke^\n"
            + "CheckColor:                  ^colorChooser:checkColorChooser^\n\n"
            + "Style:                       ^choice:styleChoice:Check box style;Drop down style^"
            + "^group:checkBoxStyleGroup^\n\n"
            + "Number of columns: ^NumberEntry:numberColumns^\n "
            + "^subordinateLayout:choiceTextFont^^/group^"
            + "^group:dropdownStyleGroup^^/group^\n\n"
            + "                 LIST OF CHOICES\n \n"
            + "^list:choices^^each^^buttonBar:fieldBar:T;T;T;T;T^  "
            + "^dataEntry:choiceText:label:dynamicFont^\n"
            + "^/each^"
            + "^/list^"
            + "^group:noneChosenDescriptionGroup^\n"
            + "None chosen description: ^dataEntry:noneChosenDescriptionText:label:dynamicFont^ \n\n"
            + "^/group^\n"
            + "^messageDisplay:ChoiceMessages^"
            + "^/group^"
            + "^/view^"
            + "^/layout^";

    /**
     * Messages returned when an edit is rejected; the layout name matches getMessageLayoutID, and
     * the "~max columns~" placeholder is filled by getProxyFromLayoutableObject.
     */
    private static final String MESSAGE_SCRIPT
            = "^layout:choicePanelMessages^^view:messages^"
            + "^message:exceedsMaximumNumberColumns:"
            + "Apologies - we cannot let the number of columns exceed the maximum of ~max columns~.^"
            + "^message:columnsExceedChoices:We are desolated but we cannot let the number of columns\n"
            + "exceed the number of choices.^"
            + "^message:mustBeAtLeastOneColumn:We strive to do your bidding\n"
            + "but there must be at least one column.^"
            + "^message:labelTextCannotBeBlank:Sorry but a choice cannot have a blank label.^"
            + "^message:noneChosenDescriptionCannotBeBlank:The description when nothing is chosen cannot be blank.^"
            + "^message:noneChosenDescriptionCannotConflict:The description when nothing is chosen cannot be the same as a choice.^"
            + "^message:choiceTextCannotBeBlank:Sorry but a choice cannot have a blank description.^"
            + "^message:cannotDeleteChoice:You cannot delete this choice as it is used in existing definitions.^"
            + "^message:cannotAddChoice:You cannot add a choice as the field is used in existing definitions.^"
            + "^/view^"
            + "^/layout^";

    @Override
    public FevString getLayoutScript() {
        // A new FevString is built on each call from the same script text.
        return new FevString(LAYOUT_SCRIPT);
    }

    
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    /**
     * Style 0 is check box style and 1 is drop-down style, in the order they appear in the
     * styleChoice options. The none-chosen description group shows only while the field allows
     * none; unknown groups go to the base class.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

        if (groupID.equalsIgnoreCase("labelFontGroup")) {
            return getChoiceFieldAncillaryData().isShowLabel();
        }
        if (groupID.equalsIgnoreCase("checkBoxStyleGroup")) {
            return getChoiceFieldAncillaryData().getChoiceStyle() == 0;
        }
        if (groupID.equalsIgnoreCase("dropdownStyleGroup")) {
            return getChoiceFieldAncillaryData().getChoiceStyle() == 1;
        }
        if (groupID.equalsIgnoreCase("noneChosenDescriptionGroup")) {
            return getChoiceFieldAncillaryData().isAllowsNone();
        }
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);

    }


    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
            String proxyName) {

        if (proxyName.equalsIgnoreCase("~fieldlabel~")) {
            return getFevChoice().getLabel();
        }
        if (proxyName.equalsIgnoreCase("~max columns~")) {
            // Returns 6, the same maximum that handleStateEventNumberEntryChange enforces.
            return new FevString(6);
        }
        if (proxyName.equalsIgnoreCase("~inkColor~")) {
            return getChoiceFieldAncillaryData().getLabelInkColor().getColorDescription();
        }

        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {

        if (stateID.equalsIgnoreCase("choiceText")) {
            // Inside the choices list the current list member index is the display position of the
            // row being edited.
            int displayPosition = parseContext.getCurrentListMemberIndex();
            return getChoiceStatefulText(displayPosition);
        } else if (stateID.equalsIgnoreCase("labelText")) {
            return getLabelStatefulText();
        } else if (stateID.equalsIgnoreCase("noneChosenDescriptionText")) {
            return getNoneChosenDescriptionStatefulText();
        }
        return super.getStatefulTextFromLayoutableObject(parseContext, stateID);

    }

    /**
     * Blank text is rejected for each of the three entries. Choice text and label text are stored,
     * pushed to the existing boxes and label, and the boxes are rebuilt. A none-chosen description
     * must also differ from every current box text; it is stored and the boxes rebuilt without
     * setTextValues. Other IDs go to the base class.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
            FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {

        if (dataEntryStateObject
                .getID()
                .equalsIgnoreCase("choiceText")) {
            int displayPosition = parseContext.getCurrentListMemberIndex();
            if (statefulText.length() == 0) {
                return new FevEditingMessages(getMessageLayoutID(), "choiceTextCannotBeBlank");
            }
            setChoiceStatefulText(displayPosition, statefulText);
            setTextValues();
            initializeCheckBoxList();
            return FevEditingMessages.NO_MESSAGE;
        } else if (dataEntryStateObject
                .getID()
                .equalsIgnoreCase("labelText")) {
            if (statefulText.length() == 0) {
                return new FevEditingMessages(getMessageLayoutID(), "labelTextCannotBeBlank");
            }
            setLabelStatefulText(statefulText);
            setTextValues();
            initializeCheckBoxList();
            return FevEditingMessages.NO_MESSAGE;
        } else if (dataEntryStateObject
                .getID()
                .equalsIgnoreCase("noneChosenDescriptionText")) {
            if (statefulText.length() == 0) {
                return new FevEditingMessages(getMessageLayoutID(), "noneChosenDescriptionCannotBeBlank");
            }
            if (!isNoneChosenDescriptionValid(statefulText.getText())) {
                return new FevEditingMessages(getMessageLayoutID(), "noneChosenDescriptionCannotConflict");
            }
            setNoneChosenStatefulText(statefulText);
            initializeCheckBoxList();
            return FevEditingMessages.NO_MESSAGE;
        }
        return super.handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
    }

    /**
     * Returns the position of the current option in the script's option list. Example: showLabel
     * gives 0 for Displayed and 1 for Not displayed; multiSelect gives 0 for single selection.
     * Style is forced to 0 when drop-down is not allowed, and allowsDataEntry is matched
     * case-sensitively. Unknown IDs give 0.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
            String stateID) {
        if (stateID.equalsIgnoreCase("showLabel")) {
            if (getFevChoice().getChoiceFieldAncillaryData().isShowLabel()) {
                return 0;
            } else {
                return 1;
            }
        } else if (stateID.equals("allowsDataEntry")) {
            return getFevChoice().getChoiceFieldAncillaryData().isDataEntryAllowed() ? 0 : 1;
        } else if (stateID.equalsIgnoreCase("inkColorChoice")) {
            // The value shown is the index after the current ink color, from
            // getNextLabelColorIndex.
            return getNextLabelColorIndex();
        } else if (stateID.equalsIgnoreCase("allowsNone")) {
            if (getFevChoice().getChoiceFieldAncillaryData().isAllowsNone()) {
                return 0;
            } else {
                return 1;
            }
        } else if (stateID.equalsIgnoreCase("styleChoice")) {
            if (getChoiceFieldAncillaryData().allowsDropDown()) {
                return getChoiceFieldAncillaryData().getChoiceStyle();
            } else {
                return 0;
            }
        } else if (stateID.equalsIgnoreCase("multiSelect")) {
            if (getFevChoice().getChoiceFieldAncillaryData().isSingleChoice()) {
                return 0;
            } else {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
            FevDIState choiceStateObject,
            FevPoint clickedCharacterPoint) {

        // Each two-option choice is flipped on a click. Unknown IDs are fatal.
        if (choiceStateObject.getID().equalsIgnoreCase("showLabel")) {
            getFevChoice().getChoiceFieldAncillaryData().setShowLabel(
                    !getFevChoice().getChoiceFieldAncillaryData().isShowLabel());
            return FevEditingMessages.NO_MESSAGE;
        } else if (choiceStateObject.getID().equals("allowsDataEntry")) {
            getFevChoice().setAncillaryDataEntryAllowedFlag(
                    !getFevChoice().getAncillaryDataEntryAllowedFlag());
            return FevEditingMessages.NO_MESSAGE;
        } else if (choiceStateObject.getID().equalsIgnoreCase("inkColorChoice")) {
            incrementLabelComponentInkColorIndex();
            return FevEditingMessages.NO_MESSAGE;
        } else if (choiceStateObject.getID().equalsIgnoreCase("allowsNone")) {
            boolean previousAllowsNoneFlag = getFevChoice().getChoiceFieldAncillaryData().isAllowsNone();
            // Before the allowsNone flag is flipped, a field with nothing chosen gets choice index
            // 0 chosen and its box checked, so turning allowsNone off never leaves an empty
            // field.
            int previousChosenIndex = getFevChoice().getFirstChosenIndex();
            if (previousChosenIndex == -1) {
                getFevChoice().choose(0);
                checkBoxes.get(getChoiceFieldAncillaryData().getDisplayPositionFromIndex(0)).check(true);
            }
            getFevChoice().getChoiceFieldAncillaryData().setAllowsNone(!previousAllowsNoneFlag);
            return FevEditingMessages.NO_MESSAGE;
        } else if (choiceStateObject.getID().equalsIgnoreCase("styleChoice")) {

            if (getChoiceFieldAncillaryData().allowsDropDown()) {
                int choiceStyle = getChoiceFieldAncillaryData().getChoiceStyle();
                // Flips between the two styles: 0 becomes 1 and 1 becomes 0.
                int nextChoiceStyle = 1 - choiceStyle;
                getChoiceFieldAncillaryData().setChoiceStyle(nextChoiceStyle);
            } else {
                // Without drop-down support the style is always reset to check box style.
                getChoiceFieldAncillaryData().setChoiceStyle(0);
            }
            return FevEditingMessages.NO_MESSAGE;
        } else if (choiceStateObject.getID().equalsIgnoreCase("multiSelect")) {
            getFevChoice().getChoiceFieldAncillaryData().setSingleChoice(
                    !getFevChoice().getChoiceFieldAncillaryData().isSingleChoice());
            return FevEditingMessages.NO_MESSAGE;

        } else if (choiceStateObject.getID().equalsIgnoreCase("defaultSelection")) {
            // Each click moves the default to the next display position. With nothing chosen,
            // display position 0 is chosen. Past the last position the default is cleared when the
            // field allows none, and otherwise wraps to position 0. Example with 3 choices and
            // allowsNone off: 0, 1, 2, then back to 0. Field and box are updated together each
            // time.
            int previousChosenIndex = getFevChoice().getFirstChosenIndex();
            if (previousChosenIndex == -1) {
                int displayPosition = 0;
                int chosenIndex = getFevChoice().getChoiceFieldAncillaryData().getIndexFromDisplayPosition(displayPosition);
                checkBoxes.get(displayPosition).check(true);
                getFevChoice().choose(chosenIndex);
            } else {
                int previousDisplayPosition = getFevChoice().getChoiceFieldAncillaryData().getDisplayPositionFromIndex(previousChosenIndex);
                int displayPosition = previousDisplayPosition + 1;
                int numberChoices = getFevChoice().getChoiceFieldAncillaryData().getNumberChoices();
                if (displayPosition >= numberChoices) {
                    if (getFevChoice().isAllowsNone()) {
                        // Just uncheck last one.
                        getFevChoice().choose(previousChosenIndex, false);
                        checkBoxes.get(previousDisplayPosition).check(false);
                    } else {
                        // Set up choice to be first one.
                        displayPosition = 0;
                        int chosenIndex = getFevChoice().getChoiceFieldAncillaryData().getIndexFromDisplayPosition(displayPosition);
                        getFevChoice().choose(previousChosenIndex, false);
                        getFevChoice().choose(chosenIndex);
                        checkBoxes.get(previousDisplayPosition).check(false);
                        checkBoxes.get(displayPosition).check(true);
                    }
                } else {
                    int chosenIndex = getFevChoice().getChoiceFieldAncillaryData().getIndexFromDisplayPosition(displayPosition);
                    getFevChoice().choose(previousChosenIndex, false);
                    getFevChoice().choose(chosenIndex);
                    checkBoxes.get(previousDisplayPosition).check(false);
                    checkBoxes.get(displayPosition).check(true);
                }
            }
            return FevEditingMessages.NO_MESSAGE;

        }
        // If Log.fatal returns, the click is treated as handled with no message.
        Log.fatal("Unknown stateID for getting choice value: %s", choiceStateObject.getID());

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext,
            String stateID) {
        // With nothing chosen the text comes from the ancillary data's message layout under
        // "unsetChoiceText"; otherwise it is the display string at the first chosen choice's
        // display position.
        if (stateID.equalsIgnoreCase("defaultSelection")) {
            int chosenIndex = getFevChoice().getFirstChosenIndex();
            if (chosenIndex == -1) {
                return FevLayoutScriptManager.getMessageText(
                        FevChoiceFieldAncillaryData.getMessageLayoutID(), "unsetChoiceText");
            }
            int displayPosition = getFevChoice().getChoiceFieldAncillaryData().getDisplayPositionFromIndex(chosenIndex);
            return getFevChoice().getChoiceFieldAncillaryData().getDisplayChoiceString(displayPosition);
        }
        Log.fatal("Unknown stateID for getting dynamic choice text: %s", stateID);

        return null;
    }

    @Override
    public int getNumberInList(FevParseContext parseContext,
            FevDIListState listState) {

        // Only the "choices" list exists in the layout; any other list ID is fatal. Its length is
        // the number of choices.
        if (!listState.getID().equals("choices")) {
            Log.fatal("Unexpected list id, expecting choices got: %s", listState.getID());
        }
        return getNumberChoices();
    }

    @Override
    public boolean isEditMode(FevParseContext parseContext,
            FevDIListState listState,
            int subComponentIndex) {

        // Every row of the choices list is always editable.
        return true;
    }

    @Override
    public FevEditingMessages insertBeforeInList(FevParseContext parseContext,
            FevDIListState listState,
            int listIndex) {

        // Inserts before the row's display position; as canAddChoice returns true, the refusal
        // message is never reached.
        if (!listState.getID().equals("choices")) {
            Log.fatal("Unexpected list id, expecting choices got: %s", listState.getID());
        }
        if (!canAddChoice()) {
            return new FevEditingMessages(getMessageLayoutID(), "cannotAddChoice");
        }

        insertChoice(listIndex, true);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages insertAfterInList(FevParseContext parseContext,
            FevDIListState listState,
            int listIndex) {
        if (!listState.getID().equals("choices")) {
            Log.fatal("Unexpected list id, expecting choices got: %s", listState.getID());
        }

        if (!canAddChoice()) {
            return new FevEditingMessages(getMessageLayoutID(), "cannotAddChoice");
        }

        // Inserts after the row's display position under the same always-allowed rule.
        insertChoice(listIndex, false);
        return FevEditingMessages.NO_MESSAGE;

    }

    @Override
    public FevEditingMessages moveUp(FevParseContext parseContext,
            FevDIListState listState,
            int listIndex) {
        if (!listState.getID().equals("choices")) {
            Log.fatal("Unexpected list id, expecting choices got: %s", listState.getID());
        }

        // Moves the row's choice up by one display position; no bound check is made here before
        // the ancillary data does the move.
        moveChoice(listIndex, true);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveDown(FevParseContext parseContext,
            FevDIListState listState,
            int listIndex) {
        if (!listState.getID().equals("choices")) {
            Log.fatal("Unexpected list id, expecting choices got: %s", listState.getID());
        }

        // Moves the row's choice down by one display position.
        moveChoice(listIndex, false);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages deleteListMember(FevParseContext parseContext,
            FevDIListState listState,
            int listIndex) {
        if (!listState.getID().equals("choices")) {
            Log.fatal("Unexpected list id, expecting choices got: %s", listState.getID());
        }

        // Deletion is refused with cannotDeleteChoice when canDeleteChoice finds the choice
        // covered by the controlling field or used by dependent parse elements.
        if (!canDeleteChoice(listIndex, parseContext)) {
            return new FevEditingMessages(getMessageLayoutID(), "cannotDeleteChoice");
        }
        deleteChoice(listIndex);

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext,
            FevDINumberEntryState numberEntryStateObject,
            int listMemberIndex,
            int updatedValue,
            int numberDecimalPlaces) {

        // Checks run in order: above 6, above the number of choices, then 0 or less. Example with
        // 4 choices: 7 gives exceedsMaximumNumberColumns, 5 gives columnsExceedChoices, 0 gives
        // mustBeAtLeastOneColumn, and 3 is stored. Only the ancillary value is changed; the boxes
        // are not rebuilt here. Unknown IDs are fatal.
        if (numberEntryStateObject
                .getID()
                .equalsIgnoreCase("numberColumns")) {
            if (updatedValue > 6) {
                return new FevEditingMessages("choicePanelMessages", "exceedsMaximumNumberColumns");
            }
            if (updatedValue > getNumberChoices()) {
                return new FevEditingMessages("choicePanelMessages", "columnsExceedChoices");
            }
            if (updatedValue <= 0) {
                return new FevEditingMessages("choicePanelMessages", "mustBeAtLeastOneColumn");
            }
            setNumberColumns(updatedValue);
        } else {
            Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext,
            String stateID) {

        FevString numberString = null;
        if (stateID.equalsIgnoreCase("numberColumns")) {
            int numberColumns = getNumberColumns();
            // Only numberColumns has a number value; any other ID is fatal and leaves null as the
            // result.
            numberString = new FevString(numberColumns, true, 2, 2);
        } else {
            Log.fatal("Unknown number entry state id: %s", stateID);
        }
        return numberString;

    }

    /**
     * Advances the label ink color to the next index, wrapping to 0 past the maximum index, then
     * stores it in the ancillary data and applies it to the label. Example with a maximum index of
     * 7: 7 becomes 0.
     */
    private void incrementLabelComponentInkColorIndex() {
        int inkColorIndex
                = FevComponentData.getIndexOfInkColor(getChoiceFieldAncillaryData().getLabelInkColor());
        inkColorIndex++;
        if (inkColorIndex > FevComponentData.getMaximumInkColorIndex()) {
            inkColorIndex = 0;
        }
        FevColor inkColor = FevComponentData.getInkColorFromIndex(inkColorIndex);
        getChoiceFieldAncillaryData().setLabelInkColor(inkColor);
        label.setTextColor(inkColor);
    }

    /**
     * Gives the index after the current label ink color with the same wrap to 0, or 0 when no ink
     * color is set; the color itself is not changed.
     */
    private int getNextLabelColorIndex() {

        FevColor inkColor = getChoiceFieldAncillaryData().getLabelInkColor();
        if (inkColor == null) {
            return 0;
        }
        int inkColorIndex
                = FevComponentData.getIndexOfInkColor(inkColor);
        inkColorIndex++;
        if (inkColorIndex > FevComponentData.getMaximumInkColorIndex()) {
            inkColorIndex = 0;
        }
        return inkColorIndex;
    }

    /**
     * For each sub-layout a new mutable font, fill or stroke is built from the current one,
     * registers its state with the layout, and is stored back in the ancillary data so later
     * layout edits change the stored object. The label font is also applied to the label, which is
     * resized to its text. Other IDs go to the base class.
     */
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {

        if (subordinateID.equalsIgnoreCase("choiceTextFont")) {
            FevMutableFont mutableFont = new FevMutableFont(
                    getChoiceFieldAncillaryData().getChoiceTextFont());
            mutableFont.addStateToLayout(layout);
            getChoiceFieldAncillaryData().setChoiceTextFont(mutableFont);
            return FevEditingMessages.NO_MESSAGE;
        } else if (subordinateID.equalsIgnoreCase("labelFont")) {
            FevMutableFont mutableFont = new FevMutableFont(
                    getChoiceFieldAncillaryData().getLabelFont());
            mutableFont.addStateToLayout(layout);
            getChoiceFieldAncillaryData().setLabelFont(mutableFont);
            label.setFont(mutableFont);
            label.sizeToText();
            return FevEditingMessages.NO_MESSAGE;
        } else if (subordinateID.equalsIgnoreCase("backgroundFill")) {
            FevFill backgroundFill = getChoiceFieldAncillaryData().getBackgroundFill();
            backgroundFill = new FevFill(backgroundFill);
            backgroundFill.addStateToLayout(layout);
            getChoiceFieldAncillaryData().setBackgroundFill(backgroundFill);
            return FevEditingMessages.NO_MESSAGE;
        } else if (subordinateID.equalsIgnoreCase("checkBoxFill")) {
            FevFill checkBoxFill = getChoiceFieldAncillaryData().getCheckBoxFill();
            checkBoxFill = new FevFill(checkBoxFill);
            checkBoxFill.addStateToLayout(layout);
            getChoiceFieldAncillaryData().setCheckBoxFill(checkBoxFill);
            return FevEditingMessages.NO_MESSAGE;
        } else if (subordinateID.equalsIgnoreCase("borderStroke")) {
            FevStroke borderStroke = getChoiceFieldAncillaryData().getBorderStroke();
            borderStroke = new FevMutableStroke(borderStroke);
            borderStroke.addStateToLayout(layout);
            getChoiceFieldAncillaryData().setBorderStroke(borderStroke);
            return FevEditingMessages.NO_MESSAGE;
        } else if (subordinateID.equalsIgnoreCase("checkBoxStroke")) {
            FevStroke checkBoxStroke = getChoiceFieldAncillaryData().getCheckBoxStroke();
            checkBoxStroke = new FevMutableStroke(checkBoxStroke);
            checkBoxStroke.addStateToLayout(layout);
            getChoiceFieldAncillaryData().setCheckBoxStroke(checkBoxStroke);
            return FevEditingMessages.NO_MESSAGE;
        }
        return super.layoutSubordinate(layout, subordinateID);
    }

    /**
     * Choice text, the none-chosen description and any other ID use the choice text font; only the
     * label uses the label font.
     */
    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext,
            String stateID) {
        if (stateID.equalsIgnoreCase("choiceText")) {
            return getChoiceFieldAncillaryData().getChoiceTextFont();
        } else if (stateID.equalsIgnoreCase("labelText")) {
            return getChoiceFieldAncillaryData().getLabelFont();
        } else if (stateID.equalsIgnoreCase("noneChosenDescriptionText")) {
            return getChoiceFieldAncillaryData().getChoiceTextFont();
        }
        return getChoiceFieldAncillaryData().getChoiceTextFont();

    }

    @Override
    public FevColor getColor(FevParseContext parseContext,
            FevDIState diState) {
        String stateID = diState.getID();
        // Only the check color chooser has a color; any other ID is fatal and returns null.
        if (stateID.equalsIgnoreCase("checkColorChooser")) {
            return getChoiceFieldAncillaryData().getCheckColor();
        }
        Log.fatal("Unknown state id for getting color: %s", stateID);
        return null;
    }

    @Override
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState,
            FevColor color) {
        String stateID = colorChooserState.getID();
        // A null color leaves the check color unchanged and returns no message; a non-null color
        // for an unknown ID is fatal and returns null.
        if (color != null) {
            if (stateID.equalsIgnoreCase("checkColorChooser")) {
                getChoiceFieldAncillaryData().setCheckColor(color);
            } else {
                Log.fatal("Unknown state id for getting color: %s", stateID);
                return null;
            }
        }
        return FevEditingMessages.NO_MESSAGE;
    }
    
    static public FevString getStaticMessageScript() {
        // Built from the same message text used for this panel's editing messages.
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Matches the layout name in MESSAGE_SCRIPT and the literal used in
        // handleStateEventNumberEntryChange.
        return "choicePanelMessages";
    }
}
