/*
 * Shows text that is either a single plain line or XML content laid out by a page node, with an
 * optional block cursor. setText sends XML strings to the XML path and all others to the
 * single-line path. The singleLine flag set there chooses the painter in paintFevPanel. The valid
 * flag picks the normal or the error font color. The cursor is placed from a column and row
 * position, with the column scaled by the font's kerned character width.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevXMLText;
import com.lanrevel.text.xml.dom.FevPageNode;
import com.lanrevel.util.Log;

public class FevClerkedTextPanel extends FevClerkedPanel {

    private int cursorWidth;
    private int cursorHeight;
    private boolean cursorInitialized = false;
    private FevString displayText;
    private FevXMLText xmlText;
    private boolean singleLine = true;
    private FevPoint cursorPosition;
    private boolean dataEntryMode = false;
    private boolean valid = true;

    public FevClerkedTextPanel(FevClerkedPanel fevGDIParentClerked) {
        super(fevGDIParentClerked);
        displayText = FevString.EMPTY;
        setOpaque(false);
    }

    /**
     * The cursor is 2 pixels wide and as tall as the current font; drawCursor calls this lazily on
     * the first draw, so a later font change does not resize it.
     */
    public void intializeCursor() {

        this.cursorWidth = 2;
        this.cursorHeight = (int) (getFont().getHeight());
        cursorInitialized = true;

    }

    /**
     * No repaint is triggered here, so a change of validity shows at the next paint.
     */
    public void setValid (boolean valid) {
        this.valid = valid;
    }

    public void setDataEntryMode (boolean dataEntryMode) {
        // The text cursor is drawn only in data entry mode.
        this.dataEntryMode = dataEntryMode;
        repaint();
    }

    /**
     * Sets the size to the given width in characters by one line, in nominal character units.
     */
    public void setSingleLineWidthInCharacters(int widthInCharacters) {
        setSizeInNominalCharacters(new FevDimension (widthInCharacters, 1));
    }

    /**
     * For plain text, only the point's x is kept, as the column.
     */
    public void setText (FevString text, FevPoint cursorPosition) {
        if (text.isXML()) {
            setXMLText (text, cursorPosition);
        } else {
            setSingleLineText(text, cursorPosition.getX());
        }
    }

    /**
     * Row 1 is passed along, but the single-line path resets the row to 0; only XML text keeps it.
     */
    public void setText (FevString text, int cursorPosition) {
        setText(text, new FevPoint(cursorPosition, 1));
    }

    private void setSingleLineText(FevString text, int cursorColumn) {
        // A column equal to the text length is allowed and puts the cursor after the last
        // character; only a larger one is logged as fatal.
        if(cursorColumn > text.length()) {
            Log.fatal("Cursor position beyond end of string. " +
                    cursorColumn + "  " + text.length() +  " " + text);
        }
        cursorPosition = new FevPoint(cursorColumn, 0);
        displayText = text;
        singleLine = true;
        repaint();
    }

    public void setXMLText(FevXMLText xmlText, FevPoint cursorPosition) {
        this.xmlText = xmlText;
        this.cursorPosition = cursorPosition;
        // Setting plain text sets singleLine back to true.
        singleLine = false;
        repaint();
    }

    private void setXMLText(FevString text, FevPoint cursorPosition) {
        xmlText = new FevXMLText(text);
        singleLine = false;
        this.cursorPosition = cursorPosition;
        repaint();

    }

    /**
     * Places the cursor at the end of the text.
     */
    public void setText (FevString text) {
        setText(text, text.length());
    }

    /**
     * Returns only the plain text; the XML setters leave it at the last plain value, or empty.
     */
    public FevString getText () {
        return displayText;
    }

    @Override
    public void paintFevPanel(FevG2D g2D) {


        FevFont displayFont;

        if (valid) {
            displayFont = getFont().getCopyWithChangedColor(FevColor.getNormalFontColor());
        } else {
            displayFont = getFont().getCopyWithChangedColor(FevColor.getFieldErrorColor());
        }

        if(singleLine) {
            paintSingleLineText(g2D, displayFont);
        } else {
            paintXMLText(g2D, displayFont);
        }

    }

    private void paintSingleLineText(FevG2D g2D, FevFont displayFont) {
        // The baseline is set at the font ascent so that the tops of the glyphs sit at y 0.
        g2D.drawString(displayText, displayFont, 0.0f, displayFont.getAscent());
        if (dataEntryMode) {
            drawCursor(g2D);
        }
    }

    private void paintXMLText(FevG2D g2D, FevFont displayFont) {
        // Only the first page of the XML text is drawn.
        FevPageNode pageNode = xmlText.getPageNode(0);
        pageNode.draw(g2D, displayFont);
        if (dataEntryMode) {
            drawCursor(g2D);
        }
    }

    private void drawCursor(FevG2D g2D) {
        //todo: this is unlikely to be reliable.
        if(!cursorInitialized) {
            intializeCursor();
        }
        // The column times the kerned width gives x, so column 3 with width 8 gives 24; y is the
        // position's row value used directly as a pixel offset.
        float cursorX = cursorPosition.getX() *
                getFont().getWidthWithKerning();
        float cursorY = cursorPosition.getY();
        g2D.fillRect(FevColor.getDefaultTextCursorColor(), (int) cursorX,
                (int) cursorY, cursorWidth, cursorHeight);
    }


}
