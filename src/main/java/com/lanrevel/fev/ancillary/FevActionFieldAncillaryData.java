/*
 * Holds the settings of an action button field: pixel size, border stroke, text font, background
 * color, style, button type, an action key number, per-locale button text, and edit states for the
 * label and button text. The base class read() reads the version byte and then calls
 * readSpecializedData, which sends the stream to the reader for that version. It converts sizes
 * from versions before 7 from nominal characters to pixels, then stamps the current version.
 * writeSpecializedData always writes the version 9 layout. Every change to the button text assigns
 * the map returned by addLocaleText back to localeMap.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary2;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevActionFieldAncillaryData extends FevFieldAncillaryData
{
    // ----- Class Constants

    public static final byte ACTION_FIELD_ANCILLARY_DATA_VERSION = 9;

    public static final int MAXIMUM_NUMBER_COLUMNS = 4;
    
    public static final int BUTTON_STYLE_SQUARE = 0; 
    public static final int MAX_BUTTON_STYLE = 1;
    
    public static final int ACTION_BUTTON_TYPE_NORMAL = 0;
    public static final int ACTION_BUTTON_TYPE_SUB_FORM_DELETE = 1;
    
    public static final int BUTTON_COLOR_RED = 0; 
    public static final int BUTTON_COLOR_GREEN = 1;
    public static final int BUTTON_COLOR_BLUE = 2;
    public static final int BUTTON_COLOR_GOLD = 3;
    /**
     * Highest valid color index, so indices 0 (red) through 3 (gold) name real button colors.
     */
    public static final int MAX_BUTTON_COLOR = BUTTON_COLOR_GOLD;

    /**
     * Sits well outside the 0 to 3 range of real color indices, so it cannot collide with one.
     */
    public static final int BUTTON_COLOR_INACTIVE = 100;
    
    // ------ Instance Variables

    private FevColor buttonBackgroundColor = FevColor.getActionButtonColor(BUTTON_COLOR_RED);
    private FevFont buttonTextFont = FevFont.getFormeverFont();
    private FevStroke buttonBorderStroke = new FevStroke (false);
    private int buttonStyle = BUTTON_STYLE_SQUARE;
    /**
     * Button text keyed by locale. Lookups that miss the requested locale fall back to the US
     * English entry.
     */
    private FevLocaleMappedText localeMap = new FevLocaleMappedText();
    
    /**
     * Stored in pixels. It can be set to null through setSize, in which case getSize and
     * getSizeInNominalCharacters supply defaults that depend on the button type.
     */
    private FevDimension size = new FevDimension (100, 40);
    
    private FevFieldEditState labelEditState = new FevFieldEditState();
    /**
     * Stored and returned by reference through the stateful text accessors. It is not written to
     * the stream.
     */
    private FevFieldEditState buttonTextEditState = new FevFieldEditState();
    /**
     * Chooses between a normal button and a sub-form delete button; the delete type gets smaller
     * default sizes when no size is set.
     */
    private int actionButtonType = ACTION_BUTTON_TYPE_NORMAL;
    
    
    //============================================ PRIVATE VARIABLES ============================================
    
    private int actionButtonActionKeyNumber = -1;

    // ----- Computed Constants

    private static final String MESSAGE_SCRIPT
        = "^layout:ActionAncillaryDataMessages^" +
        "^view:messages^" +
        "^message:default action prefix:Action^" +
        "^/view^" +
        "^/layout^";

    // ----- Constructors

    public FevActionFieldAncillaryData(FevActionField actionField)
    {
        // New objects start at the current version 9. When the object is built for reading, read()
        // replaces this with the stream's version byte before dispatching.
        super(actionField);
        setVersion(ACTION_FIELD_ANCILLARY_DATA_VERSION);
    }
    
    //======================================= Methods overridden from FevAncillarData ==========================
    
    public FevDimension getSizeInNominalCharacters()
    {
        // With no stored size, the defaults are 1 by 1 characters for a delete button and 10 by 2
        // otherwise. 10 by 2 characters corresponds to the 100 by 40 pixel default under the 10
        // and 20 scaling used elsewhere.
        if (size == null)
        {
            if (isSubFormDeleteButton()) return new FevDimension (1, 1);
            else return (new FevDimension (10, 2));
        }
        return FevFont.convertPixelDimensionToNominalCharacterDimension(size);
    }

    @Override
    public FevDimension getSize()
    {
        if (size == null)
        {
            // These pixel defaults are returned as fresh objects, so callers changing them do not
            // affect this data.
            if (isSubFormDeleteButton()) return new FevDimension (10, 10);
            else return (new FevDimension (100, 40));
        }
        
        return (size);
    }

    public void setSizeInNominalCharacters(FevDimension sizeInCharacters)
    {
        // Converts characters to pixels with the same 10 and 20 factors used for old streams; for
        // example, 10 by 2 characters is stored as 100 by 40. The argument must not be null.
        size = sizeInCharacters.scale(10, 20);
    }

    @Override
    public void setSize(FevDimension size)
    {
        // Accepts null, which makes the size getters fall back to their type-dependent defaults;
        // writeSpecializedData calls size.write, so a size must be present again before writing.
        this.size = size;
    }

    //======================================= Methods overridden from FevAncillarData ==========================
    
    /**
     * 
     * @return the master action field that this action field might be derived from
     */
    public FevActionField getMasterFormActionField()
    {
        FevField owner = getMasterFormOwnerField();
        // The owner is expected to be an action field; a different type is logged as fatal before
        // the cast is attempted.
        if (!(owner instanceof FevActionField))
        {
            Log.fatal("Owner of FevActionFieldAncillaryData has to be FevActionField. Found: %s",
                owner.getClass());
        }
        return (FevActionField)owner;
    }
    
    @Override
    public void setDefaultValues(FevString label, FevDBState dbState)
    {
        // Resetting defaults is refused when the object reports itself immutable.
        if (isImmutable())
        {
            Log.fatal("Cannot call setDefaultValues on %s as it is immutable.",
                getClass());
        }

        setLabel(label);
        // Both edit states and the locale map are replaced, so no earlier edits or translations
        // survive the reset.
        labelEditState = new FevFieldEditState();
        buttonTextEditState = new FevFieldEditState();
        localeMap = new FevLocaleMappedText();
        
        // Seeds the button text with the label under the dictionary locale, so a freshly defaulted
        // button shows its label as its text.
        localeMap = localeMap.addLocaleText(FevDictionary2.DICTIONARY_ID.getLocale(), label);
        
        setRequired(false);
    }

    @Override
    public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState)
    {
        /*
         * Someone has called getSizeCalculatedFromSpecAndLayout on an action field, when they should not.
         */
        Log.fatal("Method getSizeCalculatedFromSpecAndLayout should not be called on class: FevactionFieldAncillaryData");
        // Action fields have no size derived from spec and layout; this null is only reached if
        // Log.fatal returns.
        return null;
    }

    @Override
    public FevString getLabel()
    {
        return super.getLabel();
    }

    @Override
    public FevString getDisplayLabel()
    {
        return super.getDisplayLabel();
    }
    
    
    // ---- Accessors

    public FevColor getButtonBackgroundColor()
    {
        return (buttonBackgroundColor);
    }


    public void setButtonBackgroundColor(FevColor buttonBackgroundColor)
    {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public FevFont getButtonTextFont()
    {
        return (buttonTextFont);
    }


    public void setButtonTextFont(FevFont buttonTextFont)
    {
        this.buttonTextFont = buttonTextFont;
    }


    public FevStroke getButtonBorderStroke()
    {
        return (buttonBorderStroke);
    }


    public void setButtonBorderStroke(FevStroke buttonBorderStroke)
    {
        this.buttonBorderStroke = buttonBorderStroke;
    }


    public int getButtonStyle()
    {
        return (buttonStyle);
    }
    
    public void setButtonStyle(int buttonStyle)
    {
        this.buttonStyle = buttonStyle;
    }
    
    public int getActionButtonActionKeyNumber()
    {
        return (actionButtonActionKeyNumber);
    }
    
    public void setActionButtonActionKeyNumber(int actionButtonActionKeyNumber)
    {
        // Stays -1 unless set here or read from a version 9 stream; older streams never carry it.
        this.actionButtonActionKeyNumber = actionButtonActionKeyNumber;
    }
    public FevString getButtonText()
    {
        /**
         * Get the button text mapped to the current locale
         */
        return getButtonText(FevCommonMain.getCommonCentralMain().getCurrentlyActiveLocale());
    }

    public FevString getButtonText(FevLocale locale)
    {
        FevString buttonText = localeMap.getText(locale);
        // A miss for the requested locale falls back to US English, which readers of versions 0 to
        // 7 always fill. If that entry is also absent, the result of that second lookup, possibly
        // null, is returned.
        if (buttonText == null)
        {
            /**
             * No ActionFieldAncillaryData strings were ever created for this locale, so should
             * be get the US English string, which represents the original, non-localized value
             * of this string.
             */
            buttonText = localeMap.getText(FevLocale.getUSEnglish());
        }
        return buttonText;
    }

    public void setButtonText(FevString buttonText)
    {
        // Stores the text only under the currently active locale, leaving other locales' text
        // unchanged.
        setButtonText(FevCommonMain.getCommonCentralMain().getCurrentlyActiveLocale(), buttonText);
    }

    public void setButtonText(FevLocale locale, FevString buttonText)
    {
        // The map returned by addLocaleText is kept, so the change takes effect only through this
        // assignment.
        localeMap = localeMap.addLocaleText(locale, buttonText);
    }

    
    public int getActionButtonType()
    {
        return (actionButtonType);
    }
    
    public void setActionButtonType(int actionButtonType)
    {
        this.actionButtonType = actionButtonType;
    }
    
    //============================================ Public Methods ============================================
    
    public boolean isSubFormDeleteButton()
    {
        return actionButtonType == ACTION_BUTTON_TYPE_SUB_FORM_DELETE;
    }

    public FevActionFieldAncillaryData copy(FevActionField copyOwner)
    {
        // The copy is built for the new owner first, so it starts at the current version before
        // copyData overwrites fields.
        FevActionFieldAncillaryData copy = new FevActionFieldAncillaryData(copyOwner);
        copy.copyData(this);
        return (copy);
    }

    protected void copyData(FevActionFieldAncillaryData source)
    {
        super.copyData(source);

        // Font, background color and stroke are assigned by reference, so the copy shares those
        // objects with the source.
        this.buttonTextFont = source.buttonTextFont;
        this.buttonBackgroundColor = source.buttonBackgroundColor;
        this.buttonBorderStroke = source.buttonBorderStroke;
        // The locale map goes through its own copy(), so translations added later to one object
        // are assigned to that object's map only.
        this.localeMap = source.localeMap.copy();
        this.buttonStyle = source.buttonStyle;
        this.actionButtonType = source.actionButtonType;
        this.actionButtonActionKeyNumber = source.actionButtonActionKeyNumber;
    }

    
    /*
     * Convenience method to pull out text and edit state together
     */
    public FevStatefulText getButtonTextStatefulText()
    {
        // Pairs the text for the active locale with the live edit state object, not a copy.
        return new FevStatefulText(getButtonText(), buttonTextEditState);
    }
    
    /*
     * Convenience method to set text and edit state together
     */
    public void setButtonTextStatefulText(FevStatefulText statefulText)
    {
        setButtonText(statefulText.getText());
        // The caller's edit state object is adopted directly, so later changes to it show up here.
        buttonTextEditState = statefulText.getEditState();
    }

    
    /*
     * Convenience method to pull out text and edit state together
     */
    public FevStatefulText getLabelStatefulText()
    {
        return new FevStatefulText(getLabel(), labelEditState);
    }
    
    /*
     * Convenience method to set label and edit state together
     */
    public void setLabelStatefulText(FevStatefulText statefulText)
    {
        setLabel((statefulText.getText()));
        labelEditState = statefulText.getEditState();
    }
    
    // ---- To and From Streams

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException
    {
        // The superclass reads its own fields first, and the version byte was already read and set
        // by read(), so getVersion here is the stream's version.
        super.readSpecializedData(in);
        // Versions 2, 3 and 4 have no case and fall to the fatal default, as does any version
        // above 9.
        switch (getVersion())
        {
            case (0):
                readVersionedSpecializedData_V0(in);
                break;
            case (1):
                readVersionedSpecializedData_V1(in);
                break;
            case (5):
                readVersionedSpecializedData_V5(in);
                break;
            case (6):
                readVersionedSpecializedData_V6(in);
                break;
            case (7):
                readVersionedSpecializedData_V7(in);
                break;
            case (8):
                readVersionedSpecializedData_V8(in);
                break;
            case (9):
                readVersionedSpecializedData_V9(in);
                break;
            default:
                Log.fatal("Unknown FevActionFieldAncillaryData version: %d", getVersion());
                break;
        }
        // For example, an old size of 10 by 2 characters becomes 100 by 40 pixels, matching the
        // pixel default.
        if (getVersion() < 7)
	  {
        	// Older versions stored the size in nominal characters, so convert it to pixels
            size = size.scale(10, 20);
        
        }

        // Stamping version 9 after reading keeps the version byte in step with
        // writeSpecializedData, which only writes the version 9 layout.
        setVersion(ACTION_FIELD_ANCILLARY_DATA_VERSION);
        // The label edit state is not in the stream, so every read starts it fresh.
        labelEditState = new FevFieldEditState();
    }
    
    private void readVersionedSpecializedData_V0(FevInputStream in) throws FevStreamException
    {
        // Version 0 layout: size, an unused color, and the button text.
        size = new FevDimension(in);
        
        /**
         * The color is read but not kept: it is only skipped over, as it is in the stream
         * but no longer used.
         */
        FevColor.constructFevColorFromInputStream(in);

        /**
         * This is the button text
         */
        FevString buttonText = FevString.constructFevStringFromInputStream(in);
        
        /*
         * Start from a fresh localeMap
         */
        localeMap = new FevLocaleMappedText();
        // Old streams hold a single text, so it becomes the US English entry that getButtonText
        // falls back to.
        localeMap = localeMap.addLocaleText(FevLocale.getUSEnglish(), buttonText);
        
        /**
         * This is a button color index, which was the old way of keeping track of button colors
         */
        int buttonColorIndex = 1;

        // The index is fixed at 1 (green) rather than read, and only the font color changes; the
        // background keeps its red default.
        buttonTextFont = buttonTextFont.getCopyWithChangedColor(FevColor.getActionButtonColor(buttonColorIndex));
    }

    private void readVersionedSpecializedData_V1(FevInputStream in) throws FevStreamException
    {
        // Version 1 layout: size, a color index, and the button text.
        size = new FevDimension(in);
        
        /**
         * This is a button color index, which was the old way of keeping track of button colors
         */
        int buttonColorIndex = in.readInt();

        // The stored int is an index into the action button colors, 0 to 3 for red through gold.
        buttonBackgroundColor = FevColor.getActionButtonColor(buttonColorIndex);
        
        // The text color is set to the fixed action button text color, because these streams hold
        // no font.
        buttonTextFont = buttonTextFont.getCopyWithChangedColor(FevColor.getActionButtonTextColor());

        /**
         * This is the button text
         */
        FevString buttonText = FevString.constructFevStringFromInputStream(in);

        /*
         * Start from a fresh localeMap
         */
        localeMap = new FevLocaleMappedText();
        localeMap = localeMap.addLocaleText(FevLocale.getUSEnglish(), buttonText);

    }
    /**
     * Same stream layout and handling as version 1.
     */
    private void readVersionedSpecializedData_V5(FevInputStream in) throws FevStreamException
    {
        size = new FevDimension(in);
        int buttonColorIndex = in.readInt();

        buttonBackgroundColor = FevColor.getActionButtonColor(buttonColorIndex);
        
        buttonTextFont = buttonTextFont.getCopyWithChangedColor(FevColor.getActionButtonTextColor());

        FevString buttonText = FevString.constructFevStringFromInputStream(in);

        /*
         * Start from a fresh localeMap
         */
        localeMap = new FevLocaleMappedText();
        
        localeMap = 
	  		  localeMap.addLocaleText(FevLocale.getUSEnglish(), buttonText);
      
    }
    
    private void readVersionedSpecializedData_V6(FevInputStream in) throws FevStreamException
    {
        // Versions 6 to 9 wrap their fields in markers 12010 and 12011, so a reader that drifts
        // out of step fails at a marker rather than reading garbage.
        in.readMarker((short) 12010);
        
        size = new FevDimension(in);    
        buttonBorderStroke = new FevStroke(in);
        buttonTextFont = FevFont.constructFevFontFromInputStream(in);
        buttonBackgroundColor = FevColor.constructFevColorFromInputStream(in);
        FevString buttonText = FevString.constructFevStringFromInputStream(in);
        localeMap = new FevLocaleMappedText();
        localeMap = 
  		  localeMap.addLocaleText(FevLocale.getUSEnglish(), buttonText);
        // Version 6 ends after the style, so the button type keeps its normal default.
        buttonStyle = in.readInt();
        
        in.readMarker((short) 12011);
    }
    
    private void readVersionedSpecializedData_V7(FevInputStream in) throws FevStreamException
    {
        in.readMarker((short) 12010);
        
        size = new FevDimension(in);    
        buttonBorderStroke = new FevStroke(in);
        buttonTextFont = FevFont.constructFevFontFromInputStream(in);
        buttonBackgroundColor = FevColor.constructFevColorFromInputStream(in);
        FevString buttonText = FevString.constructFevStringFromInputStream(in);
        localeMap = new FevLocaleMappedText();
        localeMap = 
  		  localeMap.addLocaleText(FevLocale.getUSEnglish(), buttonText);
        buttonStyle = in.readInt();
        // Version 7 adds the button type after the style; sizes from this version on are already
        // in pixels.
        actionButtonType = in.readInt();
        
        in.readMarker((short) 12011);
    }
    
    private void readVersionedSpecializedData_V8(FevInputStream in) throws FevStreamException
    {
        in.readMarker((short) 12010);
        
        size = new FevDimension(in);    
        buttonBorderStroke = new FevStroke(in);
        buttonTextFont = FevFont.constructFevFontFromInputStream(in);
        buttonBackgroundColor = FevColor.constructFevColorFromInputStream(in);

        // From version 8 the full locale map is streamed instead of one US English string.
        localeMap = new FevLocaleMappedText(in);
        buttonStyle = in.readInt();
        actionButtonType = in.readInt();
        
        in.readMarker((short) 12011);
    }
    
    private void readVersionedSpecializedData_V9(FevInputStream in) throws FevStreamException
    {
        in.readMarker((short) 12010);
        
        size = new FevDimension(in);    
        buttonBorderStroke = new FevStroke(in);
        buttonTextFont = FevFont.constructFevFontFromInputStream(in);
        buttonBackgroundColor = FevColor.constructFevColorFromInputStream(in);
        localeMap = new FevLocaleMappedText(in);
        buttonStyle = in.readInt();
        actionButtonType = in.readInt();
        // Version 9 adds the action key number as the last field before the closing marker.
        actionButtonActionKeyNumber = in.readInt();
        
        in.readMarker((short) 12011);
    }

    @Override
    protected void writeSpecializedData(FevOutputStream out)
        throws FevStreamException
    {
        // The order here must match readVersionedSpecializedData_V9 field for field, since the
        // version byte written by write() will be 9.
        super.writeSpecializedData(out);
        out.writeMarker((short) 12010);
        size.write(out);
        buttonBorderStroke.write(out);
        buttonTextFont.write(out);
        buttonBackgroundColor.write(out);

        localeMap.write(out);
        out.writeInt(buttonStyle);
        out.writeInt(actionButtonType);
        out.writeInt(actionButtonActionKeyNumber);
        
        out.writeMarker((short) 12011);
    }
    
    
    public static FevActionFieldAncillaryData constructFevActionFieldAncillaryDataFromInputStream(FevActionField owner, FevInputStream in) throws FevStreamException
    {
        FevActionFieldAncillaryData ancillaryData = new FevActionFieldAncillaryData(owner);
        
        // read() sets the version from the stream and dispatches, so the constructor's version 9
        // stamp only survives if the stream says 9.
        ancillaryData.read(in);
        
        return (ancillaryData);
    }
    

    //============================================ STATIC PUBLIC METHODS ============================================

    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        // Must match the layout name in MESSAGE_SCRIPT for messages to be found under this ID.
        return "ActionAncillaryDataMessages";
    }
 }
