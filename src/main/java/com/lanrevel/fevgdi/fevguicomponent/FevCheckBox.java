/*
 * Draws a check box: a 10-pixel square outline with a label to its right, a two-stroke check mark
 * when checked, and a background fill while highlighted. The geometry is fixed once in the
 * constructor by calculateMetrics. The panel size comes from calculateSizeBasedOnText, which adds
 * up the box, the label width, the paddings and the gap. When the parent is a FevChoicePanel,
 * stroke colors and the highlight fill come from that panel's choice field ancillary data;
 * otherwise the defaults apply, or colors set through setCheckColor and setBoxStrokeColor.
 * Checking, toggling and highlighting each trigger a repaint.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fevgdi.clerk.FevCheckBoxClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevLineSegment;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel.FevChoicePanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

import java.awt.Paint;

public class FevCheckBox extends FevClerkedPanel {

    /**
     * Fractions of the box side; calculateMetrics uses START_DOWN, END_DOWN and ACROSS to place
     * the corners of the check mark's first stroke.
     */
    private static final float START_DOWN_FRACTION = 0.4F;
    private static final float END_DOWN_FRACTION = 0.7F;
    private static final float ACROSS_FRACTION = 0.3F;
    private static final float UP_FRACTION = 0.15F;

    private FevRectangle box;
    private FevLineSegment lineSegment1;
    private FevLineSegment lineSegment2;
    private boolean checked;
    private FevString text;

    /**
     * Default strokes are a 1-pixel outline and a 3-pixel check; calculateMetrics replaces them
     * with the parent's ancillary strokes when there are any.
     */
    private FevStroke boxStroke =
            new FevStroke(1.0F, FevColor.getDefaultCheckBoxBoxStrokeColor());
    private FevStroke checkStroke =
            new FevStroke(3.0F, FevColor.getDefaultCheckBoxCheckStrokeColor());
    private FevFill backgroundFill = FevFill.getDefaultCheckBoxBackgroundFill();

    /**
     * Paddings and gap are static so that sizing can be computed before an instance exists; they
     * feed both calculateSizeBasedOnText and the label position in paintFevPanel.
     */
    public static int getTopPadding() {
        return 0;
    }

    public static int getBottomPadding() {
        return 0;
    }

    public static int getLeftPadding() {
        return 5;
    }

    public static int getRightPadding() {
        return 5;
    }

    public static int getGap() {
        return 5;
    }

    private static final int DEFAULT_HEIGHT = 20;
    private static final int BOX_SIDE = 10;

    /**
     * Height is the fixed 20 pixels plus zero top and bottom padding. Width is the 10-pixel box
     * side plus the label width plus 5 left, 5 right and a 5 gap, so a label 60 pixels wide gives
     * 85 by 20.
     */
    public static FevDimension calculateSizeBasedOnText(
            FevString text, FevFont font) {

        int topPadding = getTopPadding();
        int bottomPadding = getBottomPadding();
        int leftPadding = getLeftPadding();
        int rightPadding = getRightPadding();
        int gap = getGap();

        int height = DEFAULT_HEIGHT + topPadding + bottomPadding;

        FevDimension textSize = font.getIntegerBoundingDimensionOfString(text);
        int width = BOX_SIDE + textSize.getWidth() + leftPadding + rightPadding + gap;

        return new FevDimension(width, height);
    }

    public FevCheckBox(FevClerkedPanel fevGDIParentClerked, FevString text) {
        this(fevGDIParentClerked, text, FevFont.getDefaultFont());
    }

    public FevCheckBox(FevClerkedPanel fevGDIParentClerked, FevString text,
                       FevFont font) {
        super(fevGDIParentClerked);
        // Font and text are set before calculateMetrics and sizing, which read them; the strokes
        // that calculateMetrics picks depend on the parent passed to super.
        setFont(font);
        setText(text);
        setOpaque(false);
        calculateMetrics();
        setFevClerk(new FevCheckBoxClerk(this));
        FevDimension size = calculateSizeBasedOnText(text, font);
        setSize(size);
    }

    public void setCheckColor(FevColor checkColor) {
        // The stroke is replaced rather than changed: the current width is kept and only the color
        // is swapped.
        checkStroke = new FevStroke(checkStroke.getWidth(), checkColor);
    }

    public void setBoxStrokeColor(FevColor boxStrokeColor) {
        boxStroke = new FevStroke(boxStroke.getWidth(), boxStrokeColor);
    }

    public FevStroke getCheckBoxStroke() {
        // Ancillary data from a FevChoicePanel parent takes precedence over this box's own stroke
        // field.
        FevChoiceFieldAncillaryData choiceFieldAncillaryData = getChoiceFieldAncillaryData();
        if (choiceFieldAncillaryData == null) {
            return boxStroke;
        } else {
            return choiceFieldAncillaryData.getCheckBoxStroke();
        }
    }

    public FevStroke getCheckStroke() {
        FevChoiceFieldAncillaryData choiceFieldAncillaryData = getChoiceFieldAncillaryData();
        if (choiceFieldAncillaryData == null) {
            return checkStroke;
        } else {
            // The check width stays at 3 pixels; only the color comes from the ancillary data.
            return new FevStroke(3.0F, getChoiceFieldAncillaryData().getCheckColor());
        }
    }

    /**
     * State hooks; of these, only the no-focus data entry state changes anything, by making the
     * panel non-opaque.
     */
    public void enterDataEntryState(int previousState) {

    }

    public void enterDataEntryNoFocusState(int previousState) {
        setOpaque(false);
    }

    public void enterDisplayState(int previousState) {

    }

    public void enterEditState(int previousState) {

    }

    private void calculateMetrics() {
        getFont();
        int side = BOX_SIDE;
        // The box sits at (5,5) with side 10, so it spans 5 to 15 in both x and y.
        box = new FevRectangle(5, 5, side, side);
        int lineSegment1x0 = 2;
        int lineSegment1y0 = 5 + (int) (START_DOWN_FRACTION * side);
        int lineSegment1x1 = 5 + (int) (ACROSS_FRACTION * side);
        int lineSegment1y1 = 5 + (int) (END_DOWN_FRACTION * side);
        int lineSegment2x1 = 5 + side + 3;
        int lineSegment2y1 = 2;
        // The first stroke runs from (2,9) down to (8,12), the lower corner of the check. The
        // second rises from that corner to (18,2), ending past the box's right and top edges.
        lineSegment1 = new FevLineSegment(lineSegment1x0, lineSegment1y0, lineSegment1x1, lineSegment1y1);
        lineSegment2 = new FevLineSegment(lineSegment1x1, lineSegment1y1, lineSegment2x1, lineSegment2y1);
        // The resolved strokes are cached in the fields, so paintFevPanel uses what applied at
        // construction until a setter replaces them.
        boxStroke = getCheckBoxStroke();
        checkStroke = getCheckStroke();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setText(FevString text) {
        this.text = text;
    }

    public FevString getText() {
        return text;
    }

    public void check(boolean checked) {
        this.checked = checked;
        repaint();
    }

    public void toggleCheck() {

        checked = !checked;
        repaint();
    }

    @Override
    public void highlight(boolean highlighted) {
        super.highlight(highlighted);
        repaint();
    }

    private FevChoiceFieldAncillaryData getChoiceFieldAncillaryData() {
        // Returns null when the parent is not a FevChoicePanel, which makes callers fall back to
        // the defaults.
        if (getFevGDIParent() instanceof FevChoicePanel) {
            return ((FevChoicePanel) getFevGDIParent()).getChoiceFieldAncillaryData();
        } else {
            return null;
        }

    }

    @Override
    public void paintFevPanel(FevG2D g2D) {
        // While highlighted, the box interior is filled with a paint sized to the box dimension,
        // and the outline is then drawn over it.
        if (isHighLighted()) {
            Paint paint;
            FevChoiceFieldAncillaryData choiceFieldAncillaryData =
                    getChoiceFieldAncillaryData();
            if (choiceFieldAncillaryData == null) {
                paint = FevFill.getDefaultCheckBoxBackgroundFill().getPaint(box.getDimension());
            } else {
                paint = choiceFieldAncillaryData.getCheckBoxFill().getPaint(box.getDimension());
            }
            g2D.fill(paint,
                    box.getAWTRectangle());
        }
        g2D.draw(boxStroke, box);
        FevFont font = getFont();
        //todo: fix this so the underlined space goes past the field
        //todo: properly in order of drawing.
        g2D.drawString(FevString.getCharRepetition(FevChar.SPACE, 40),
                font, getLeftPadding() + 10 + getGap(),
                getTopPadding() + 15);
        // The label x is the left padding 5 plus the 10-pixel box plus the gap 5, giving 20, with
        // the baseline at y 15; the forty spaces above are drawn at the same spot first.
        g2D.drawString(text, font, getLeftPadding() + 10 + getGap(),
                getTopPadding() + 15);
        // The check mark is drawn last, so it lies on top of the box and the label.
        if (checked) {
            g2D.drawLine(checkStroke, lineSegment1);
            g2D.drawLine(checkStroke, lineSegment2);
        }
    }
}
