/*
 * Describes one entry in a flat layout sequence. An integer type code marks the entry as a line
 * start or end, a group or inline-group start or end, a tab stop, or a panel that wraps an input
 * panel. Static factories build the marker kinds, and the two-argument constructor builds panel
 * entries. Both paths run through the three-argument constructor, which checks the justification
 * and that panel entries carry a panel. Font, colour, scale, indent, tab column and note are plain
 * mutable fields set after construction, and the type predicates and description let callers
 * branch on and print the kind.
 */
package com.lanrevel.fevgdi.layout;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevLayoutElement {

    /**
     * Type codes stored in layoutElementType. getLayoutElementTypeDescription maps each of these
     * eight values to text, and any other value goes to Log.fatal.
     */
    public static final int LAYOUT_ELEMENT_TYPE_START_LINE = 0;
    public static final int LAYOUT_ELEMENT_TYPE_END_LINE = 1;
    public static final int LAYOUT_ELEMENT_TYPE_START_GROUP = 2;
    public static final int LAYOUT_ELEMENT_TYPE_END_GROUP = 3;
    public static final int LAYOUT_ELEMENT_TYPE_START_INLINE_GROUP = 4;
    public static final int LAYOUT_ELEMENT_TYPE_END_INLINE_GROUP = 5;
    public static final int LAYOUT_ELEMENT_TYPE_PANEL = 6;
    public static final int LAYOUT_ELEMENT_TYPE_TAB_STOP = 7;
    /**
     * The constructor does not check this against the type codes. Only
     * getLayoutElementTypeDescription rejects unknown values, so a bad code surfaces when toString
     * runs.
     */
    private int layoutElementType;
    private int justification;
    /**
     * Must be non-null only for the panel type. The marker kinds built by the factories pass null.
     */
    private FevInputPanel inputPanel;
    /**
     * Holds a line's indent for start-line entries and, for tab stops, the absolute pixel offset
     * passed to getTabStop.
     */
    private int indent;

    /**
     * Defaults to 0.0f, and font colour and font default to null, until their setters are called;
     * nothing in this class fills them in.
     */
    private float fontScaleFactor;
    private FevColor fontColor;
    private FevFont font;

    private int tabStop;
    /**
     * Starts empty rather than null, so toString prints nothing for the note unless setNote is
     * called; setNote(null) would make it print "null".
     */
    private String note = "";
    /**
     * JUSTIFIED_NONE is -1 so the three real alignments keep the codes 0 to 2. checkJustification
     * accepts exactly these four values.
     */
    public static final int JUSTIFIED_NONE = -1;
    public static final int JUSTIFIED_LEFT = 0;
    public static final int JUSTIFIED_CENTER = 1;
    public static final int JUSTIFIED_RIGHT = 2;

    /**
     * Package-private validator called by the constructor. For example, 3 or -2 is passed to
     * Log.fatal with the value in the message.
     */
    static void checkJustification(int justification) {
        if (justification != JUSTIFIED_LEFT && justification != JUSTIFIED_CENTER && justification != JUSTIFIED_RIGHT && justification != JUSTIFIED_NONE) {
            Log.fatal("Invalid justification constant: %d", justification);
        }
    }

    public static FevLayoutElement getStartGroup() {
        return new FevLayoutElement(LAYOUT_ELEMENT_TYPE_START_GROUP,
                JUSTIFIED_LEFT,
                null);
    }

    public static FevLayoutElement getEndGroup() {
        return new FevLayoutElement(LAYOUT_ELEMENT_TYPE_END_GROUP,
                JUSTIFIED_LEFT,
                null);
    }

    /**
     * Only the inline group start takes a caller-supplied alignment, which the constructor
     * validates. Every other factory fixes JUSTIFIED_LEFT.
     */
    public static FevLayoutElement getStartInlineGroup(int alignment) {
        return new FevLayoutElement(FevLayoutElement.LAYOUT_ELEMENT_TYPE_START_INLINE_GROUP,
                alignment,
                null);
    }

    public static FevLayoutElement getEndInlineGroup() {
        return new FevLayoutElement(FevLayoutElement.LAYOUT_ELEMENT_TYPE_END_INLINE_GROUP,
                FevLayoutElement.JUSTIFIED_LEFT,
                null);
    }

    public static FevLayoutElement getStartLine(int indent, FevColor backgroundColor) {
        FevLayoutElement startLineLayoutElement = new FevLayoutElement(FevLayoutElement.LAYOUT_ELEMENT_TYPE_START_LINE,
                FevLayoutElement.JUSTIFIED_LEFT,
                null);
        startLineLayoutElement.setIndent(indent);
        startLineLayoutElement.setBackgroundColor(backgroundColor);

        return startLineLayoutElement;
    }

    public static FevLayoutElement getEndLine() {
        return new FevLayoutElement(FevLayoutElement.LAYOUT_ELEMENT_TYPE_END_LINE,
                FevLayoutElement.JUSTIFIED_LEFT,
                null);
    }

    /**
     * The column goes into tabStop, while absolutePixels reuses the indent field, so getIndent on
     * a tab stop returns the pixel offset.
     */
    public static FevLayoutElement getTabStop(int column, int absolutePixels) {
        FevLayoutElement tabStopLayoutElement = new FevLayoutElement(FevLayoutElement.LAYOUT_ELEMENT_TYPE_TAB_STOP,
                FevLayoutElement.JUSTIFIED_LEFT,
                null);
        tabStopLayoutElement.setTabStop(column);
        tabStopLayoutElement.setIndent(absolutePixels);
        return tabStopLayoutElement;
    }

    public FevLayoutElement(int layoutElementType, int justification, FevInputPanel inputPanel) {
        this.layoutElementType = layoutElementType;
        this.justification = justification;
        this.inputPanel = inputPanel;
        // Panel entries must carry a panel because getInputPanel, setBackgroundColor and toString
        // dereference it for that type.
        if (layoutElementType == LAYOUT_ELEMENT_TYPE_PANEL && inputPanel == null) {
            Log.fatal("Cannot set a null inputPanel in a inputPanel type layout element");
        }
        checkJustification(justification);
    }

    public FevLayoutElement(FevInputPanel inputPanel, int justification) {
        this(LAYOUT_ELEMENT_TYPE_PANEL, justification, inputPanel);
    }

    public int getJustification() {
        return this.justification;
    }

    public float getFontScaleFactor() {
        return fontScaleFactor;
    }

    public void setFontScaleFactor(float scaleFactor) {
        this.fontScaleFactor = scaleFactor;
    }

    public FevColor getFontColor() {
        return this.fontColor;
    }

    public void setFontColor(FevColor fontColor) {
        this.fontColor = fontColor;
    }

    public FevFont getFont() {
        return this.font;
    }

    public void setFont(FevFont font) {
        this.font = font;
    }

    public boolean isInlineGroupEnd() {
        return this.layoutElementType == LAYOUT_ELEMENT_TYPE_END_INLINE_GROUP;
    }

    public boolean isLineStart() {
        return this.layoutElementType == LAYOUT_ELEMENT_TYPE_START_LINE;
    }

    public boolean isLineEnd() {
        return this.layoutElementType == LAYOUT_ELEMENT_TYPE_END_LINE;
    }

    public boolean isPanelType() {
        return this.layoutElementType == LAYOUT_ELEMENT_TYPE_PANEL;
    }

    public boolean isTabStop() {
        return this.layoutElementType == LAYOUT_ELEMENT_TYPE_TAB_STOP;
    }

    public int getTabStop() {
        return tabStop;
    }

    public void setTabStop(int tabStop) {
        this.tabStop = tabStop;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * Forwards the colour to the wrapped panel only for panel entries. For every other type the
     * call stores nothing in this object.
     */
    public void setBackgroundColor(FevColor backgroundColor) {
        if (isPanelType()) {
            this.inputPanel.setBackgroundColor(backgroundColor);
        }
    }

    public FevInputPanel getInputPanel() {
        // Non-panel entries have a null inputPanel, so this reports the misuse through Log.fatal
        // before returning the field.
        if (!isPanelType()) {
            Log.fatal("Attempt to get a inputPanel from a non-inputPanel layout element type.");
        }
        return inputPanel;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * Panel entries get their text wrapped in apostrophes after the type description and note. For
     * example, a panel showing Hi with an empty note formats as "LAYOUT ELEMENT PANEL  'Hi'", with
     * two spaces where the empty note sits.
     */
    public String toString() {
        FevString text = FevString.EMPTY;
        if (isPanelType()) {
            final FevInputPanel inputPanel = getInputPanel();
            text = FevString.EMPTY.concat(FevChar.APOSTROPHE).concat(inputPanel.getText()).concat(FevChar.APOSTROPHE);
        }
        return String.format("%s %s %s", getLayoutElementTypeDescription(layoutElementType), note, text);
    }

    public int getLayoutElementType() {
        return layoutElementType;
    }

    /**
     * Static so callers can label raw codes as well as entries. Unknown codes reach Log.fatal in
     * the default branch with the description still unassigned.
     */
    public static String getLayoutElementTypeDescription(int layoutElementType) {
        String layoutElementTypeDescription = null;
        switch (layoutElementType) {
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_START_LINE:
                layoutElementTypeDescription = "LAYOUT ELEMENT START LINE";
                break;
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_END_LINE:
                layoutElementTypeDescription = "LAYOUT ELEMENT END LINE";
                break;
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_START_GROUP:
                layoutElementTypeDescription = "LAYOUT ELEMENT START GROUP";
                break;
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_END_GROUP:
                layoutElementTypeDescription = "LAYOUT ELEMENT END GROUP";
                break;
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_START_INLINE_GROUP:
                layoutElementTypeDescription = "LAYOUT ELEMENT START INLINE GROUP";
                break;
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_END_INLINE_GROUP:
                layoutElementTypeDescription = "LAYOUT ELEMENT END INLINE GROUP";
                break;
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_PANEL:
                layoutElementTypeDescription = "LAYOUT ELEMENT PANEL";
                break;
            case FevLayoutElement.LAYOUT_ELEMENT_TYPE_TAB_STOP:
                layoutElementTypeDescription = "LAYOUT ELEMENT TAB STOP";
                break;
            default:
                Log.fatal("Unknown layout element type: %d", layoutElementType);
        }
        return layoutElementTypeDescription;
    }
}
