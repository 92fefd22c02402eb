/*
 * Paints an optional icon and a list of text lines, one font height apart, placing each line left,
 * right or centered within the label's width. Text arrives as one string split by a tokenizer, as
 * ready-made lines, or as editing messages fitted to this label. Sizing helpers either rescale the
 * font so the text fits the current size or resize the label to fit the text. Font setters never
 * modify the font in place; they store a changed copy, and setTextScale multiplies onto the font's
 * existing scale, so sizeTextToLabelSize can measure with the current font and apply only the
 * ratio.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevLabel extends FevLayoutClerkedPanel
{
    /**
     * Subtracted from both width and height when fitting text, so scaled text stays slightly
     * inside the label's edges.
     */
    private static final int TEXT_MARGIN = 10;

    private ArrayList<FevString> textLines;
    private FevIcon icon;
    /**
     * Top of the first text line in label coordinates; drawTextLine adds the font ascent to reach
     * the baseline, and only sizeTextToLabelSizeAndCenterVertically changes it.
     */
    private float textStartVerticalPosition = 0;
    private boolean rounded = true;
    /**
     * Applied to the graphics context while painting, so it scales the icon and the text together,
     * independently of the font's own scale factor.
     */
    private float scaleFactor = 1.0f;

    // 0 = left, 1 = right, 2 = center
    private int justification = 2;

    public FevLabel(FevClerkedPanel fevGDIParentClerked)
    {
        super(fevGDIParentClerked);

        setOpaque(true);
    }

    @Override
    public void setFevGDIParent(FevClerkedPanel fevGDIParentClerked)
    {
        super.setFevGDIParent(fevGDIParentClerked);
    }

    public void setJustification(int justification)
    {
        this.justification = justification;
    }

    public void setTextColor(FevColor textColor)
    {
        FevFont font = this.getFont();
        font = font.getCopyWithChangedColor(textColor);
        this.setFont(font);
    }

    public void setUnderlined(boolean underlined)
    {
        FevFont font = this.getFont();
        font = font.getCopyWithChangedUnderlining(underlined);
        this.setFont(font);
    }

    public void setRounded(boolean rounded)
    {
        this.rounded = rounded;
    }

    public void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Relative, not absolute: a font already at scale 2.0 given 0.5 ends at 1.0.
     */
    public void setTextScale(float scaleFactor)
    {
        float currentScaleFactor = getFont().getFontScaleFactor();
        this.setFont(this.getFont().getCopyWithChangedScaleFactor(scaleFactor * currentScaleFactor));
    }

    public void restoreTextColorToDefault()
    {
        setTextColor(FevColor.getNormalFontColor());
    }

    public void setText(FevString text)
    {
        // Replaces any previous lines rather than appending to them.
        textLines = new FevStringTokenizer(text).getTokens();
    }

    public void setTextAndSize(FevString text)
    {
        setText(text);
        sizeTextToLabelSize();
    }

    public void setTextLines(ArrayList<FevString> textLines)
    {
        this.textLines = textLines;
    }

    public void setTextLines(FevEditingMessages editingMessages)
    {
        setTextLines(editingMessages.getFevStringListFittedToWidth(this, this));
    }

    public void sizeTextToLabelSize()
    {
        sizeTextToLabelSize(0, 0);
    }

    public void sizeTextToLabelSize(int horizontalPadding, int verticalPadding)
    {
        // Measures the current lines with the current, possibly already scaled, font; the padding
        // is added to the measured size before computing the fit ratio.
        FevDimensionFloat boundingDimension = getFont().getFloatBoundingDimensionOfStringList(textLines);

        float boundingWidth = boundingDimension.getWidth() + horizontalPadding;
        float boundingHeight = boundingDimension.getHeight() + verticalPadding;

        // Example: label 210 by 60 and text 100 by 40 give widthScale (210-10)/100 = 2.0 and
        // heightScale (60-10)/40 = 1.25.
        float widthScale = (float) (getWidth() - TEXT_MARGIN) / boundingWidth;
        float heightScale = (float) (getHeight() - TEXT_MARGIN) / boundingHeight;

        // Takes the smaller ratio so both dimensions fit; in the example above, 1.25.
        float scale = (heightScale > widthScale ? widthScale : heightScale);

        setTextScale(scale);
    }

    public void sizeTextToLabelSizeAndCenterVertically(int horizontalPadding, int verticalPadding)
    {
        sizeTextToLabelSize(horizontalPadding, verticalPadding);
        // The vertical padding becomes the y offset of the first line.
        textStartVerticalPosition = (float) verticalPadding;
    }

    public void sizeToText()
    {
        FevDimension size = getFont().getIntegerBoundingDimensionOfStringList(textLines);

        // Pads the measured text size with 40 horizontally and nothing vertically, the same as
        // sizeToText(40, 0).
        setSize(size.resize(40, 0));
    }

    public void sizeToText(int horizontalPadding, int verticalPadding)
    {
        FevDimension size = getFont().getIntegerBoundingDimensionOfStringList(textLines);

        setSize(size.resize(horizontalPadding, verticalPadding));
    }

    /**
     * If you do set an icon the label is automatically resized to the icon size.
     */
    public void setIcon(FevIcon icon)
    {
        this.icon = icon;
        // The icon must not be null, since its width and height are read at once.
        setSize(icon.getWidth(), icon.getHeight());
    }

    @Override
    public void paintFevPanel(FevG2D g2D)
    {
        // The finally block pops the state even if painting throws, so the scale never leaks into
        // later drawing.
        g2D.pushState();
        try
        {
            g2D.scale(scaleFactor, scaleFactor);

            if (icon != null)
            {
                icon.paint(g2D);
            }

            // Each drawTextLine call returns the top of the next line, stacking the lines
            // downward.
            float y = textStartVerticalPosition;
            if (textLines != null)
            {
                for (FevString textLine : textLines)
                {
                    y = drawTextLine(g2D, textLine, y);
                }
            }
        }
        finally
        {
            g2D.popState();
        }
    }

    protected float drawTextLine(FevG2D g2D, FevString text, float y)
    {
        float width = getWidth();

        FevDimension textBounds = getFont().getIntegerBoundingDimensionOfSingleLineString(text, g2D);

        float length = textBounds.getWidth();

        float x;
        // A line wider than the label always starts at x = 0 whatever the justification, so its
        // start stays visible and the overflow runs off the right.
        if (length > width)
        {
            x = 0;
        }
        else
        {
            switch (justification)
            {
                case 0: {
                    x = 0;
                    break;
                }
                case 2: {
                    // Example: width 200 and line length 120 give x = 40.
                    x = (width - length) / 2;
                    break;
                }
                case 1: {
                    x = width - length;
                    break;
                }
                default: {
                    Log.fatal("Unknown justification type: %d", justification);
                    x = -1;
                    break;
                }
            }
        }

        // The ascent is added because drawString is given a baseline, while y marks the top of the
        // line.
        g2D.drawString(text, getFont(), x, y + getFont().getAscent());
        y += getFont().getHeight();
        return y;
    }
}
