/*
 * Draws tab-order arrows over a master form panel, but only while that panel is in its focus-setup
 * state; in any other state it paints nothing. One arrow runs from the start tab-navigation panel
 * to the form's first focus field, and one is drawn for each rectangle pair the panel reports.
 * Every arrow goes from the middle of the first rectangle's right side to the middle of the
 * second's left side. All arrows share a single static 5-wide stroke.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevMasterFormPanelGlassPane extends FevGlassPane
{
    /**
     * Static, so every glass pane instance draws arrows with the same color and stroke.
     */
    private static final FevColor arrowColor = new FevColor(0x00f95023);
    private static final FevStroke arrowStroke = new FevStroke(5.0f, arrowColor);

    public FevMasterFormPanelGlassPane(FevMasterFormPanel parentMasterFormPanel)
    {
        super(parentMasterFormPanel);
    }

    public FevMasterFormPanel getParentMasterFormPanel()
    {
        // The parent is whatever panel the superclass constructor was given.
        FevClerkedPanel clerkedPanel = getFevGDIParent();
        if (!(clerkedPanel instanceof FevMasterFormPanel))
        {
            Log.fatal("Expecting FevMasterFormPanel. Found %s", clerkedPanel.getClass());
        }
        return (FevMasterFormPanel) clerkedPanel;
    }

    @Override
    protected void paintFevPanel(FevG2D g2D)
    {
        FevMasterFormPanel parentMasterFormPanel = getParentMasterFormPanel();
        FevMasterForm masterForm = parentMasterFormPanel.getMasterForm();

        // state 15: tab navigation arrows are shown
        if (parentMasterFormPanel.getState() == FevClerk.STATE_FOCUS_SETUP)
        {
            ArrayList<FevPair<FevRectangle, FevRectangle>> tabNavigationPairs = parentMasterFormPanel.getTabNavigationPairs();

            int firstFocusFieldIndex = masterForm.getFormAncillaryData().getFirstFocusFieldIndex();
            // An index of -1 skips the start arrow, while the pair arrows below are still drawn.
            if (firstFocusFieldIndex != -1)
            {
                FevField firstField = masterForm.getFieldFromForm(firstFocusFieldIndex);
                FevRectangle firstFieldRectangle = firstField.getFieldPanel().getPanelRectangle();
                // Both rectangles come from panels, so the arrow follows their current positions
                // each time this pane is painted.
                FevRectangle startTabNavigationRectangle = parentMasterFormPanel.getStartTabNavigationPanel().getPanelRectangle();

                FevPoint center1 = startTabNavigationRectangle.getMiddleOfRightSide();
                FevPoint center2 = firstFieldRectangle.getMiddleOfLeftSide();
                g2D.drawArrow(arrowStroke, center1, center2);
            }

            // Each pair is drawn independently; an empty list draws no pair arrows.
            for (FevPair<FevRectangle, FevRectangle> navigationPair : tabNavigationPairs)
            {
                FevRectangle rectangle1 = navigationPair.getFirst();
                FevRectangle rectangle2 = navigationPair.getSecond();

                FevPoint center1 = rectangle1.getMiddleOfRightSide();
                FevPoint center2 = rectangle2.getMiddleOfLeftSide();
                g2D.drawArrow(arrowStroke, center1, center2);
            }
        }
    }

    private double getAngle(FevPoint start, FevPoint end)
    {
        double rise = end.getY() - start.getY();
        double run = end.getX() - start.getX();

        double theta;

        if (run != 0.0)
        {
            theta = Math.atan(rise / run);
            if (run < 0.0)
            {
                theta = -theta;
            }
        }
        else
        {
            if (rise >= 0.0)
            {
                theta = Math.PI / 2.0;
            }
            else
            {
                theta = -Math.PI / 2.0;
            }
        }

        return theta;
    }
}
