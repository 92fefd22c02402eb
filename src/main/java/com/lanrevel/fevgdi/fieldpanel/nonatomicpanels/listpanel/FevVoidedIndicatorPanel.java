/*
 * Paints the word from VOIDED_STRING as a coloured watermark over whatever panel hosts it, with
 * the font sized to the panel's current width on every paint.
 */
package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;

public class
FevVoidedIndicatorPanel
    extends FevPanel
{
    /**
     * Shared by getVoidedString and paint, so callers measure the same text that is drawn.
     */
    private static final FevString VOIDED_STRING = new FevString("VOID");

    public static
    FevString getVoidedString()
    {
        return VOIDED_STRING;
    }

    public
    FevVoidedIndicatorPanel(FevClerkedPanel parent)
    {
        super(parent);
    }

    @Override
    public void
    setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

    @Override
    public void
    paint(FevG2D g2D)
    {
        // The font is rescaled on each paint, so the text tracks width changes. For example, a
        // width of 200 makes the text span 100.
        FevFont voidedFont =
                getFont().scaleFontToFitWidth(VOIDED_STRING, (getWidth() / 2));
        voidedFont = voidedFont.getCopyWithChangedColor(FevColor.getVoidWatermarkColor());
        // Starting at a quarter of the width centres the half-width text. For example, a width of
        // 200 draws it from x 50 to x 150.
        g2D.drawString(VOIDED_STRING, voidedFont, getWidth() /4, getHeight() / 2, -20);
    }
}
