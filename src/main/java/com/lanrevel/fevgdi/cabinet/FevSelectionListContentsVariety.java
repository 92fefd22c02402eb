/*
 * Holds a selection list's display settings (theme, scrollbar and button colors, header and button
 * fonts, background, alternate, highlight and header fills, a two-value style and the visible item
 * count), saves and restores them, and lets a layout script edit them. write stores the fields
 * between two markers in the current format. read takes the version byte first and sends the rest
 * to the reader for that format, then resets the version so the next write uses the current
 * format. During editing, the layout engine asks for values by state or group ID through the
 * getValue-style overrides, and reports edits back through the handle methods, which change the
 * fields in place. The optional owner field decides whether the reference group is shown and has
 * its invalid-count message cleared when the count changes.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fev.FevField;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * The layout adapter supplies the fallbacks: every override here deals with its own IDs and passes
 * any other ID to super, except the choice, number-entry and number-value methods, which log
 * unknown IDs instead.
 */
public class FevSelectionListContentsVariety extends FevLayoutAdapter implements FevStreamable {
    /**
     * Both constructors leave this at CURRENT_VERSION, and read resets it to that value once the
     * stored format has been read, so write emits the newest format.
     */
    private byte version;
    private static final byte CURRENT_VERSION = 4;
    
    private FevColor themeColor = FevColor.getDataEntryFormPageHeaderColor();
    /**
     * Field initializers run in declaration order, so this starts as the same object as
     * themeColor. It changes separately only after a later assignment.
     */
    private FevColor scrollBarColor = themeColor;
    
    private FevFont headerFont;
    
    /**
     * Toggled between 0 and 1 by handleStateEventChoiceClick.
     */
    private int selectionListStyle = 0;
    
    /**
     * These bounds appear in the layout script text and gate handleStateEventNumberEntryChange.
     * The message script writes the same 5 and 25 as literals, so a change to the bounds must also
     * be made there.
     */
    private static final int MINIMUM_NUMBER_VISIBLE_ITEMS = 5;
    private static final int MAXIMUM_NUMBER_VISIBLE_ITEMS = 25;
    
    private FevFill backgroundFill = FevFill.getDefaultSelectionListBackgroundFill().copy();
    private FevFill alternateFill = FevFill.getDefaultSelectionListBackgroundFill().copy();
    private FevFill highlightFill = FevFill.getDefaultSelectionListHighlightFill().copy();
    
    public FevColor highlightFontColor = null;

    private FevColor buttonColor = FevColor.getDataEntryFormPageHeaderButtonColor();
    private FevFont buttonFont;
    
    private int iconStyle = 0;
    /**
     * Built from themeColor as it is when the object is constructed. It is what write stores,
     * while getIconFill builds a fresh fill from the current themeColor.
     */
    private FevFill iconFill = new FevFill(true, themeColor, 0, null, null);
    /**
     * headerFont has no initializer and is assigned only in the constructor body, which runs after
     * this line, so iconFont starts as null.
     */
    private FevFont iconFont = headerFont;
    
    /**
     * Kept when a stored format-0 record is read, because that format has no count.
     */
    private int numberVisibleItems = 20;
    
    private FevFill headerFill = FevFill.getDefaultSelectionListHeaderFill().copy();

    /**
     * May be null. Each use checks it first.
     */
    private FevField ownerField;
 
    /**
     * Text between caret tags declares the view, groups, number entry, color choosers and
     * subordinate layouts. Each ID named here must match one that the overrides below compare
     * against; case does not matter because they use equalsIgnoreCase. The reference group shows
     * only when getGroupVisibilityFromLayoutableObject returns true.
     */
    private static final String LAYOUT_SCRIPT = "^layout:FolderContentsVariety^" +
            "^view:init^\n" +
            "^group:marginGroup:backgroundColor;transparent^\n" +
            "  Visible items: ^numberEntry:numberVisibleItems^ (between " + MINIMUM_NUMBER_VISIBLE_ITEMS + " and " + MAXIMUM_NUMBER_VISIBLE_ITEMS + ")\n" +  
            "     Icon color: ^colorChooser:themeColorChooser^\n" +  
            "Scrollbar color: ^colorChooser:scrollBarColorChooser^\n" +  
            "    Header font: ^subordinateLayout:headerFont^\n" +
            "    Header fill: ^subordinateLayout:headerFill^\n\n" +
            "^group:referenceSelectionListGroup^" +
            "Background fill: ^subordinateLayout:backgroundFill^\n" + 
            " Alternate fill: ^subordinateLayout:alternateFill^\n" + 
            " Highlight fill: ^subordinateLayout:highlightFill^\n" + 
            "^/group^" +
            "   Button Color: ^colorChooser:buttonColorChooser^\n" + 
            "    Button font: ^subordinateLayout:buttonFont^\n" + 
            "^/group^" +
            "^/view^" +
            "^/layout^";

    /**
     * The layout name here is the value getMessageLayoutID returns, and the message ID is the one
     * handleStateEventNumberEntryChange clears on the owner field.
     */
    private static final String MESSAGE_SCRIPT = "^layout:FolderContentsVarietyMessages^" +
            "^view:messages^" +
            "^message:invalidNumberVisibleItems:The number of visible items must be between 5 and 25^" +
            "^/view^" + 
            "^/layout^";
            
    //-------------------------------------------------- FevSelectionListContentsVariety methods
    public FevSelectionListContentsVariety() {
        this.version = CURRENT_VERSION;
        // With no default font, both fonts stay null and the readers and layoutSubordinate receive
        // them as null.
        if (FevFont.getDefaultFont() != null) {
            this.headerFont = FevFont.getDefaultFont().getCopyWithChangedColor(FevColor.Color_Fev_Black);
            this.buttonFont = FevFont.getDefaultFont().getCopyWithChangedColor(FevColor.getDataEntryFormPageHeaderButtonFontColor());
        }
    }
    
    public FevField getOwnerField() {
        return ownerField;
    }

    public void setOwnerField(FevField ownerField) {
        this.ownerField = ownerField;
    }
    
    public FevColor getThemeColor() {
        return themeColor;
    }
    
    public FevColor getScrollBarColor() {
        return scrollBarColor;
    }
    
    public FevFont getHeaderFont() {
        return headerFont;
    }
    
    public int getSelectionListStyle() {
        return selectionListStyle;
    }
    
    public FevColor getButtonColor() {
        return buttonColor;
    }
    
    public FevFont getButtonFont() {
        return buttonFont;
    }
    
    public FevFill getBackgroundFill() {
        return backgroundFill;
    }
    
    public FevFill getAlternateFill() {
        return alternateFill;
    }
    
    public FevFill getHighlightFill() {
        return highlightFill;
    }
        
    public FevFill getIconFill() {
        // Builds a new fill from the current themeColor on each call, so theme changes show up
        // here even though the iconFill field keeps its construction-time value.
        return new FevFill(true, this.themeColor, 0, null, null);
    }
    
    public FevFont getIconFont() {
        return this.headerFont;
    }
    
    public int getIconStyle() {
        return iconStyle;
    }
    
    public int getNumberVisibleItems() {
        return this.numberVisibleItems;
    }
    
    public void setNumberVisibleItems(int numberVisibleItems) {
        this.numberVisibleItems = numberVisibleItems;
    }

    public FevFill getHeaderFill() {
        return this.headerFill;
    }
    
    public void setBackgroundFill(FevFill backgroundFill) {
        this.backgroundFill = backgroundFill;
    }

    /**
     * The new object starts with constructor defaults, and copyData then replaces everything it
     * assigns. The icon fill and font and the owner field are not copied, so they keep the new
     * object's defaults.
     */
    public FevSelectionListContentsVariety copy() {
        FevSelectionListContentsVariety copy = new FevSelectionListContentsVariety();
        copy.copyData(this);
        return copy;
    }
    
    /**
     * Each assignment copies a reference. The copy therefore shares its color, font and fill
     * objects with the source, and edits made to a shared fill through addStateToLayout show in
     * both.
     */
    private void copyData(FevSelectionListContentsVariety source) {
        this.version = source.version;
        this.themeColor = source.themeColor;
        this.scrollBarColor = source.scrollBarColor;
        
        this.headerFont = source.headerFont;
        
        this.selectionListStyle = source.selectionListStyle;
        
        this.backgroundFill = source.backgroundFill;
        this.alternateFill = source.alternateFill;
        this.highlightFill = source.highlightFill;
        this.highlightFontColor = source.highlightFontColor;
        
        this.buttonColor = source.buttonColor;
        this.buttonFont = source.buttonFont;
        
        this.numberVisibleItems = source.numberVisibleItems;
        this.headerFill = source.headerFill;
    }

    //-------------------------------------------------- Implementation of FevStreamable interface
    @Override
    public void write(FevOutputStream oStream) throws FevStreamException {
        // Readers match this opening marker and the closing one at the end. Fields must be written
        // in exactly the order read_V4 reads them.
        oStream.writeMarker((short) 12010);
        oStream.writeByte(this.version);
        
        oStream.writePossiblyNullFevColor(this.themeColor);
        oStream.writePossiblyNullFevColor(this.scrollBarColor);
        
        oStream.writePossiblyNullFevFont(this.headerFont);
        
        oStream.writeInt(this.selectionListStyle);
        
        oStream.writePossiblyNullFevFill(this.headerFill);
        
        oStream.writePossiblyNullFevFill(this.backgroundFill);
        oStream.writePossiblyNullFevFill(this.alternateFill);
        oStream.writePossiblyNullFevFill(this.highlightFill);

        oStream.writePossiblyNullFevColor(this.highlightFontColor);

        oStream.writePossiblyNullFevColor(this.buttonColor);
        oStream.writePossiblyNullFevFont(this.buttonFont);
        
        // The icon fill and font are still written to keep the format, even though getIconFill and
        // getIconFont derive their values from themeColor and headerFont instead.
        oStream.writePossiblyNullFevFill(this.iconFill);
        oStream.writePossiblyNullFevFont(this.iconFont);
        
        oStream.writeInt(this.numberVisibleItems);
        
        oStream.writeMarker((short) 12011);
    }

    @Override
    public void read(FevInputStream iStream) throws FevStreamException {
        iStream.readMarker((short) 12010);
        // Decides which reader runs. For example, a stored 2 routes to read_V2, which expects
        // alternate and highlight fills but no header fill.
        this.version = iStream.readByte();
        
        switch (this.version) {
        
        case 0: read_V0(iStream); break;
        case 1: read_V1(iStream); break;
        case 2: read_V2(iStream); break;
        case 3: read_V3(iStream); break;
        case 4: read_V4(iStream); break;
        
        default: Log.fatal("Unknown version for FevFolderContentsVariety: %d", this.version);
        }
        
        iStream.readMarker((short) 12011);
        // Marks the object as current so that a later write uses the format-4 layout whatever
        // version was read.
        this.version = CURRENT_VERSION;
    }
        
    /**
     * Format 0 carries neither an icon fill, icon font nor count, so those keep their initializer
     * values; numberVisibleItems stays 20.
     */
    public void read_V0(FevInputStream iStream) throws FevStreamException {
        this.themeColor = iStream.readPossiblyNullFevColor();
        this.scrollBarColor = iStream.readPossiblyNullFevColor();
        
        this.headerFont = iStream.readPossiblyNullFevFont();
                        
        this.selectionListStyle = iStream.readInt();
                
        this.backgroundFill = iStream.readPossiblyNullFevFill();
                
        this.buttonColor = iStream.readPossiblyNullFevColor();
        this.buttonFont = iStream.readPossiblyNullFevFont();
    }
    
    /**
     * Adds the icon fill, icon font and count to format 0. A stored count of 0 is accepted here as
     * it is.
     */
    public void read_V1(FevInputStream iStream) throws FevStreamException {
        this.themeColor = iStream.readPossiblyNullFevColor();
        this.scrollBarColor = iStream.readPossiblyNullFevColor();
        
        this.headerFont = iStream.readPossiblyNullFevFont();
                        
        this.selectionListStyle = iStream.readInt();
                
        this.backgroundFill = iStream.readPossiblyNullFevFill();
                
        this.buttonColor = iStream.readPossiblyNullFevColor();
        this.buttonFont = iStream.readPossiblyNullFevFont();
        
        this.iconFill = iStream.readPossiblyNullFevFill();        
        this.iconFont = iStream.readPossiblyNullFevFont();
        
        this.numberVisibleItems = iStream.readInt();
    }
    
    /**
     * Adds alternate and highlight fills after the background fill. headerFill keeps its default
     * copy because this format has no header fill.
     */
    public void read_V2(FevInputStream iStream) throws FevStreamException {
        this.themeColor = iStream.readPossiblyNullFevColor();
        this.scrollBarColor = iStream.readPossiblyNullFevColor();
        
        this.headerFont = iStream.readPossiblyNullFevFont();
                        
        this.selectionListStyle = iStream.readInt();
                
        this.backgroundFill = iStream.readPossiblyNullFevFill();
        this.alternateFill = iStream.readPossiblyNullFevFill();
        this.highlightFill = iStream.readPossiblyNullFevFill();
                
        this.buttonColor = iStream.readPossiblyNullFevColor();
        this.buttonFont = iStream.readPossiblyNullFevFont();
        
        this.iconFill = iStream.readPossiblyNullFevFill();        
        this.iconFont = iStream.readPossiblyNullFevFont();
        
        this.numberVisibleItems = iStream.readInt();
        // A stored 0 becomes 15. Other values are taken as read and are not checked against the
        // 5–25 range.
        if (this.numberVisibleItems == 0) { this.numberVisibleItems = 15; }
    }
    
    /**
     * Same as format 2, plus a header fill read just after the style.
     */
    public void read_V3(FevInputStream iStream) throws FevStreamException {
        this.themeColor = iStream.readPossiblyNullFevColor();
        this.scrollBarColor = iStream.readPossiblyNullFevColor();
        
        this.headerFont = iStream.readPossiblyNullFevFont();
                        
        this.selectionListStyle = iStream.readInt();

        this.headerFill = iStream.readPossiblyNullFevFill();
        
        this.backgroundFill = iStream.readPossiblyNullFevFill();
        this.alternateFill = iStream.readPossiblyNullFevFill();
        this.highlightFill = iStream.readPossiblyNullFevFill();
                
        this.buttonColor = iStream.readPossiblyNullFevColor();
        this.buttonFont = iStream.readPossiblyNullFevFont();
        
        this.iconFill = iStream.readPossiblyNullFevFill();        
        this.iconFont = iStream.readPossiblyNullFevFont();
        
        this.numberVisibleItems = iStream.readInt();
        if (this.numberVisibleItems == 0) { this.numberVisibleItems = 15; }
    }
    
    /**
     * Matches write field for field, adding the highlight font color between the highlight fill
     * and the button color.
     */
    public void read_V4(FevInputStream iStream) throws FevStreamException {
        this.themeColor = iStream.readPossiblyNullFevColor();
        this.scrollBarColor = iStream.readPossiblyNullFevColor();
        
        this.headerFont = iStream.readPossiblyNullFevFont();
                        
        this.selectionListStyle = iStream.readInt();

        this.headerFill = iStream.readPossiblyNullFevFill();
        
        this.backgroundFill = iStream.readPossiblyNullFevFill();
        this.alternateFill = iStream.readPossiblyNullFevFill();
        this.highlightFill = iStream.readPossiblyNullFevFill();

        this.highlightFontColor = iStream.readPossiblyNullFevColor();

        this.buttonColor = iStream.readPossiblyNullFevColor();
        this.buttonFont = iStream.readPossiblyNullFevFont();
        
        this.iconFill = iStream.readPossiblyNullFevFill();        
        this.iconFont = iStream.readPossiblyNullFevFont();
        
        this.numberVisibleItems = iStream.readInt();
        if (this.numberVisibleItems == 0) { this.numberVisibleItems = 15; }
    }
    
    /**
     * Field initializers run, but the default constructor's body does not, so nothing sets the
     * fonts from the default font. Every field that read_V4 covers comes from the stream instead.
     */
    public FevSelectionListContentsVariety(FevInputStream iStream) throws FevStreamException {
        this.read(iStream);
    }
    
    /**
     * Returns a new FevString on each call, with the same text as the instance getLayoutScript.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // The reference fill rows show only when an owner field is set and reports isFormRef. Any
        // other group, such as marginGroup, is decided by the adapter.
        if (groupID.equalsIgnoreCase("referenceSelectionListGroup")) {
            return (this.getOwnerField() != null) && (this.getOwnerField().isFormRef());
        }
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }
    
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // After logging an unknown ID this returns -1, which is not a valid style.
        if (stateID.equalsIgnoreCase("selectionListStyle")) {
            return this.selectionListStyle;
        } else {
            Log.fatal("Unknown state id: %s", stateID);
            return -1;
        }
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("selectionListStyle")) {
            // Advances the style and wraps around: 0 becomes 1, and 1 becomes 2, which is over 1,
            // so it resets to 0. The adapter's handler still runs afterwards for every click.
            ++this.selectionListStyle;
            if (this.selectionListStyle > 1) { this.selectionListStyle = 0; }
        } else {
            Log.fatal("Unknown state id: %s", stateID);
        }
        return super.handleStateEventChoiceClick(parseContext, choiceStateObject, clickedCharacterPoint);
    }

    @Override
    public FevColor getColor(FevParseContext parseContext, FevDIState diState) {
        String stateID = diState.getID();
        // "ScrollBarColorChooser" matches the layout's "scrollBarColorChooser" because the
        // comparison ignores case. Any other ID falls through to the adapter.
        if (stateID.equalsIgnoreCase("themeColorChooser")) {
            return this.themeColor;
        } else if (stateID.equalsIgnoreCase("ScrollBarColorChooser")) {
            return this.scrollBarColor;
        } else if (stateID.equalsIgnoreCase("highlightFontColorChooser")) {
            return this.highlightFontColor;
        } else if (stateID.equalsIgnoreCase("buttonColorChooser")) {
            return this.buttonColor;
        } else {
            return super.getColor(parseContext, diState);
        }
    }

    @Override
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color) {
        String stateID = colorChooserState.getID();
        // A null color changes nothing and returns NO_MESSAGE without reaching the adapter, even
        // for an ID this class does not handle.
        if (color != null) {
            if (stateID.equalsIgnoreCase("themeColorChooser")) {
                this.themeColor = color;
            } else if (stateID.equalsIgnoreCase("ScrollBarColorChooser")) {
                this.scrollBarColor = color;
            } else if (stateID.equalsIgnoreCase("highlightFontColorChooser")) {
                this.highlightFontColor = color;
            } else if (stateID.equalsIgnoreCase("buttonColorChooser")) {
                this.buttonColor = color;
            } else {
                return super.handleColorSelectedClick(colorChooserState, color);
            }
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        if (subordinateID.equalsIgnoreCase("headerFont")) {
            // The font is wrapped so the layout can edit it. The wrapper is then stored back, so
            // later edits through the layout reach this object's font and what write stores.
            FevMutableFont mutableFont = new FevMutableFont(this.headerFont);
            mutableFont.addStateToLayout(layout);
            this.headerFont = mutableFont;
            return FevEditingMessages.NO_MESSAGE;
        }
        if (subordinateID.equalsIgnoreCase("buttonFont")) {
            FevMutableFont mutableFont = new FevMutableFont(this.buttonFont);
            mutableFont.addStateToLayout(layout);
            this.buttonFont = mutableFont;
            return FevEditingMessages.NO_MESSAGE;
        }
        if (subordinateID.equalsIgnoreCase("headerFill")) {
            // Fills are given to the layout directly rather than wrapped, so edits apply to the
            // fill object this field holds.
            this.headerFill.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }
        if (subordinateID.equalsIgnoreCase("backgroundFill")) {
            this.backgroundFill.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }
        if (subordinateID.equalsIgnoreCase("alternateFill")) {
            this.alternateFill.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }
        if (subordinateID.equalsIgnoreCase("highlightFill")) {
            this.highlightFill.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }
        return super.layoutSubordinate(layout, subordinateID);
    }
    
    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
        // The invalid-count message is cleared on the owner field whenever this entry changes,
        // before the new value is checked.
        if (numberEntryStateObject.getID().equalsIgnoreCase("numberVisibleItems")) {
            if (this.getOwnerField() != null) {
                this.getOwnerField().clearEditingMessage("invalidNumberVisibleItems");
            }
            // Only values from 5 to 25 inclusive are kept. For example, 30 or 3 leaves the
            // previous count unchanged and still returns NO_MESSAGE.
            if ((updatedValue >= MINIMUM_NUMBER_VISIBLE_ITEMS) && (updatedValue <= MAXIMUM_NUMBER_VISIBLE_ITEMS)) {
                this.numberVisibleItems = updatedValue;
            }
        } else {
            Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Stays null for an unknown ID, so a caller gets null after the log entry.
        FevString numberString = null;
        if (stateID.equalsIgnoreCase("numberVisibleItems")) {
            return new FevString(this.numberVisibleItems);
        } else {
            Log.fatal("Unknown number entry state id: %s", stateID);
        }
        return numberString;
    }
    
        
    //-------------------------------------------------- FevSelectionListContentsVariety class methods
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    /**
     * Must equal the layout name given at the start of MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID() {
        return "FolderContentsVarietyMessages";
    }
}
