package com.lanrevel.fev.ancillary.component;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

/**
 * Base class for all field components.
 *
 * Holds the data common to all field components of an atomic field: position,
 * size, background fills, outline stroke and font. Subclasses add their own
 * specialized data, which is streamed together with the common data.
 */
public abstract class FevComponentData extends FevLayoutAdapter implements FevStreamable
    {
    // Constants
    public static final int DEFAULT_GAP = 20;

    /**
     * Background colors for components.
     */
    public static FevColor [] backgroundColors =
	{
	FevColor.Color_Fev_White,
	FevColor.Color_Fev_Pink,
	FevColor.Color_Fev_PaperGreen,
	FevColor.Color_Fev_PaperBlue
	};

    // Background colors
    public static int getIndexOfBackgroundColor(FevColor backgroundColor)
	{
	// The first equal entry wins. An unknown color logs a fatal message and yields -1, which is
	// not a valid index for getBackgroundColorFromIndex.
	for (int backgroundColorIndex = 0; backgroundColorIndex < backgroundColors.length; backgroundColorIndex++)
	    {
	    if (backgroundColors[backgroundColorIndex].equals(backgroundColor))
		{
		return backgroundColorIndex;
		}
	    }
	Log.fatal("Unknown background color: %s", backgroundColor);
	return -1;
	}

    public static FevColor getBackgroundColorFromIndex(int index)
	{
	return backgroundColors[index];
	}

    /**
     * With the four colors listed, this is 3.
     */
    public static int getMaximumBackgroundColorIndex()
	{
	return (backgroundColors.length - 1);
	}

    /**
     * Component instance ink colors.
     */
    public static final int INK_COLOR_INDEX_BLACK = 0;
    public static final int INK_COLOR_INDEX_RED = 1;
    public static final int INK_COLOR_INDEX_BLUE = 2;
    public static final int INK_COLOR_INDEX_GREEN = 3;
    /**
     * -1 means no ink chosen. Its message name is "Use existing colors", and getInkColorFromIndex
     * maps it to black.
     */
    public static final int UNSET_INK_COLOR = -1;

    /**
     * Colors for component instances.
     */
    public static FevColor [] inkColors =
	{
	FevColor.getInkColorBlack(),
	FevColor.getInkColorRed(),
	FevColor.getInkColorBlue(),
	FevColor.getInkColorGreen()
	};

    public static FevString getNameOfInkColorFromIndex(int inkColorIndex)
	{
	// Each message key must exist in MESSAGE_SCRIPT. An unknown index logs a fatal message and
	// returns null.
	switch (inkColorIndex)
	    {
	    case UNSET_INK_COLOR:
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "unsetInkColorName");
	    case INK_COLOR_INDEX_BLACK:
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "blackInkColorName");
	    case INK_COLOR_INDEX_RED:
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "redInkColorName");
	    case INK_COLOR_INDEX_BLUE:
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "blueInkColorName");
	    case INK_COLOR_INDEX_GREEN:
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "greenInkColorName");
	    }
	Log.fatal("Unknown ink color index: %d", inkColorIndex);
	return null;
	}

    public static int getIndexOfInkColor(FevColor inkColor)
	{
	// A null ink color counts as black.
	if (inkColor == null)
	    {
	    return  INK_COLOR_INDEX_BLACK;
	    }

	for (int inkColorIndex = 0; inkColorIndex < inkColors.length; inkColorIndex++)
	    {
	    if (inkColors[inkColorIndex].equals(inkColor))
		{
		return inkColorIndex;
		}
	    }
	Log.fatal("Unknown ink color: %s", inkColor);
	return -1;
	}

    public static int getMaximumInkColorIndex()
	{
	return (inkColors.length - 1);
	}

    public static FevColor getInkColorFromIndex(int index)
	{
	// The unset marker -1 maps to black. Any other index outside 0 to 3 throws
	// ArrayIndexOutOfBoundsException.
	if (index == UNSET_INK_COLOR)
	    {
	    return inkColors[0];
	    }
	return inkColors[index];
	}

    public static int getInkColorIndexOfBlack()
	{
	return INK_COLOR_INDEX_BLACK;
	}

    // Private data
    private byte version;
    /**
     * This value is written as the base version byte, and read sets it back to 4 at the end.
     */
    private byte baseComponentVersion = 4; // Current version
    private FevAtomicFieldAncillaryData parentAtomicFieldAncillaryData;
    private FevPoint position;
    private FevDimension size;
    private FevFill backgroundFill = new FevFill(FevColor.Color_Fev_White);
    private FevFill dataEntryFocusBackgroundFill = new FevFill(FevColor.COLOR_PAPER_FORMEVER_SOFT_GREEN);
    private FevFill dataEntryNoFocusBackgroundFill = new FevFill(FevColor.COLOR_PAPER_FORMEVER_SHY_VIOLET);
    private FevStroke outlineStroke = new FevStroke(false);
    private FevFont componentFont = FevFont.getDefaultFont();
    // Select button color
    private FevColor selectButtonColor = FevColor.Color_Fev_LightGray;

    // Fev Component Data Constructor
    public FevComponentData(FevAtomicFieldAncillaryData argParentAtomicFieldAncillaryData)
	{
	// The parent is stored as given. isImmutable, getParentMasterFormAtomicField and getSize all
	// dereference it.
	this.parentAtomicFieldAncillaryData = argParentAtomicFieldAncillaryData;
	}

    public FevColor getSelectButtonColor()
	{
	return selectButtonColor;
	}

    public void setSelectButtonColor(FevColor argSelectButtonColor)
	{
	selectButtonColor = argSelectButtonColor;
	}

    /**
     * Set default values for the fields of this field component subclass.
     */
    public abstract void setDefaultValues(FevDBState dbState);

    /**
     * Test if this field cannot be modified.
     *
     * @return True, if it is immutable (cannot be changed).
     */
    public boolean isImmutable()
	{
	return parentAtomicFieldAncillaryData.isImmutable();
	}

    /**
     * Places this component on the same row, 20 pixels past the other component's computed width.
     * For example, a component at (100, 50) with width 80 gives (200, 50). The other component's
     * position must already be set.
     */
    public void setToRightOf(FevComponentData positioningComponent, FevDBState dbState)
	{
	int positioningComponentWidth = positioningComponent.getSize().getWidth();
	position = positioningComponent.getPosition().translate(positioningComponentWidth + 20, 0);
	}

    /**
     * Places this component DEFAULT_GAP pixels below the other component's computed height. For
     * example, a component at (100, 50) with height 40 gives (100, 110).
     */
    public void setBelow(FevComponentData positioningComponent, FevDBState dbState)
	{
	int positioningComponentHeight = positioningComponent.getSize().getHeight();
	position = positioningComponent.getPosition().translate(0, positioningComponentHeight + DEFAULT_GAP);
	}

    protected byte getVersion()
	{
	return version;
	}

    protected void setVersion(byte newVersion)
	{
	version = newVersion;
	}

    public FevAtomicFieldAncillaryData getParentAtomicFieldAncillaryData()
	{
	return parentAtomicFieldAncillaryData;
	}

    public FevAtomicField getParentMasterFormAtomicField()
	{
	return parentAtomicFieldAncillaryData.getParentAtomicField();
	}

    /**
     * Converts character cells to pixels at 10 by 20. For example, (3, 2) becomes (30, 40).
     */
    public void setPositionInCharacters(FevPoint newPositionInCharacters)
	{
	position = newPositionInCharacters.scale(10, 20);
	}

    public void setPosition(FevPoint newPositionInPixels)
	{
        position = newPositionInPixels;
	}

    public abstract FevFieldEditState getDefaultEditState();

    public abstract FevDimension getSizeCalculatedFromSpec(FevDBState dbState);

    /**
     * Takes the spec size through resize(10, 10). getSize and the positioning helpers rely on this
     * value.
     */
    public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState)
	{
	FevDimension sizeFromSpec = getSizeCalculatedFromSpec(dbState);
	return sizeFromSpec.resize(10, 10);
	}

    public FevPoint getPosition()
	{
	return position;
	}

    public FevFill getBackgroundFill()
	{
	return backgroundFill;
	}

    public void setBackgroundFill(FevFill argBackgroundFill)
	{
	backgroundFill = argBackgroundFill;
	}

    public FevFill getDataEntryFocusBackgroundFill()
	{
	return dataEntryFocusBackgroundFill;
	}

    public FevFill getDataEntryNoFocusBackgroundFill()
	{
	return dataEntryNoFocusBackgroundFill;
	}

    public FevStroke getOutlineStroke()
	{
	return outlineStroke;
	}

    public void setOutlineStroke(FevStroke argOutlineStroke)
	{
	outlineStroke = argOutlineStroke;
	}

    public FevFont getComponentFont()
	{
	return componentFont;
	}

    public void setComponentFont(FevFont argComponentFont)
	{
	componentFont = argComponentFont;
	}

    /**
     * Get the stored pixel size converted to nominal characters.
     *
     * @return dimension in nominal characters, or null if no size is set.
     */
    public FevDimension getSizeInNominalCharacters()
	{
	// Check size
	if (size == null)
	    {
	    return null;
	    }

	// Uses the stored pixel size, unlike getSize.
	return FevFont.convertPixelDimensionToNominalCharacterDimension(size);
	}

    /**
     * The stored size is ignored here, and the size is computed from the spec and layout. setSize
     * only affects streaming and getSizeInNominalCharacters.
     */
    public FevDimension getSize()
	{
	// Size is calculated from the spec and layout, not taken from the stored size
	FevDBState dbState = getParentMasterFormAtomicField().getDBState();
	return getSizeCalculatedFromSpecAndLayout(dbState);
	}

    public void setSize(FevDimension newSizeInPixels)
	{
        size = newSizeInPixels;
	}

    public abstract void addComponentToComponentCollection(
	FevAtomicFieldPanel atomicFieldPanel,
	FevAtomicFieldPanelComponentCollection atomicFieldPanelComponentCollection);

    /**
     * Write subclass-specific information.
     *
     * @param out
     * @throws FevStreamException
     */
    protected abstract void writeSpecializedData(
	FevOutputStream out)
	throws FevStreamException;

    /**
     * Set this component data instance to the data of another instance.
     */
    public void copyData(FevComponentData otherComponentData)
	{
	version = otherComponentData.getVersion();
	position = otherComponentData.position;
	size = otherComponentData.size;
	backgroundFill = otherComponentData.getBackgroundFill();
	outlineStroke = otherComponentData.getOutlineStroke();
	dataEntryFocusBackgroundFill = otherComponentData.getDataEntryFocusBackgroundFill();
	dataEntryNoFocusBackgroundFill = otherComponentData.getDataEntryNoFocusBackgroundFill();
	componentFont = otherComponentData.getComponentFont();
	}

    /**
     * Write component info to an output stream.
     *
     * This method contains the logic to write the common information of all field
     * component instances to an output stream.
     *
     * @param out
     * @throws FevStreamException
     */
    @Override
    public void write(FevOutputStream out)
	throws FevStreamException
	{
	// Common field component data (begin marker)
        out.writeMarker((short) 11010);

	// Write the (component's specialized) field component data version
        out.writeByte(getVersion());

	// Write the base component version
	out.writeByte(baseComponentVersion);

	// Data that is common to all fev component instances
        out.writePossiblyNullFevPoint(position);
        // This sequence must match read_baseClassData_V4 field for field. The subclass data
        // follows it.
        out.writePossiblyNullFevDimension(size);
        out.writePossiblyNullFevFill(backgroundFill);
        out.writePossiblyNullFevFill(dataEntryFocusBackgroundFill);
        out.writePossiblyNullFevFill(dataEntryNoFocusBackgroundFill);
        out.writePossiblyNullFevStroke(outlineStroke);
        out.writePossiblyNullFevFont(componentFont);

	// Let the specialized component write its component specific data
	writeSpecializedData(out);

	// End marker
        out.writeMarker((short) 11011);
	}

	/**
     * Read subclass-specific information.
     *
     * @param in
     * @throws FevStreamException
     */
    public abstract void readSpecializedData(FevInputStream in)
	 throws FevStreamException;

    /**
     * Final so that every subclass goes through the same marker and version handling. Subclasses
     * hook in only through readSpecializedData.
     */
    @Override
    public final void read(FevInputStream in) throws FevStreamException
	{
	// Common field component data (begin marker)
        in.readMarker((short) 11010);

	// Read in the FevAtomicFieldComponentData version
	version = in.readByte();

	// Do version-specific stuff for <= v3
	switch(version)
	    {
	    // Read versions 0 to 3
	    case 1:
	    case 2:
	    case 3:
	    case 0:
		read_V0_to_V3(in);
	    break;
	    // Read versions 4 and 5
	    case 4:
	    case 5:
		read_V4_V5(in);
	    break;
	    default:
		Log.fatal("Unknown version for %s: %d", getClassName(), version);
	    break;
	    }
	// Scale from character widths and heights (10 x 20) to pixel coordinates and sizes
	if (baseComponentVersion < 4)
	    {
	    // Base layouts before version 4 stored position and size in character cells of 10 by 20
	    // pixels. Reading subclass versions 0 to 3 sets the base version to 2, so those values are
	    // scaled as well. For example, a stored position of (3, 2) becomes (30, 40). Null values
	    // stay null.
	    if (position != null)
		{
		position = position.scale(10, 20);
		}
	    if (size != null)
		{
		size = size.scale(10, 20);
		}
	    }

	// Reset after scaling so that a later write records base version 4, which matches the pixel
	// values now held.
	baseComponentVersion = 4;
	}


    /**
     * Read (component data) versions 0 to 3 base class data
     *
     * @param in
     * @throws FevStreamException
     */
    public final void read_V0_to_V3(FevInputStream in) throws FevStreamException
	{
	    {
	    position = in.readPossiblyNullFevPoint();
	    size = in.readPossiblyNullFevDimension();

	    readSpecializedData(in);
	    in.readMarker((short) 11011);
	    baseComponentVersion = 2;
	    }
	}

    public final void read_V4_V5(FevInputStream in) throws FevStreamException
	{
	// This is the second byte after the begin marker in write. It decides which common fields
	// follow.
	baseComponentVersion = in.readByte();

	switch(baseComponentVersion)
	    {
	    case 1:
		read_baseClassData_V1(in);
	    break;
	    case 2:
		read_baseClassData_V2(in);
	    break;
	    case 3:
		read_baseClassData_V3(in);
	    break;
	    case 4:
		read_baseClassData_V4(in);
	    break;
	    default:
		Log.fatal("Unknown base component version for FevComponentData: %d", baseComponentVersion);
	    break;
	    }
	}

    /**
     * Each base reader also reads the subclass data and the end marker, so read itself never
     * consumes 11011. The field order here must mirror the writer of that version.
     */
    public final void read_baseClassData_V1(FevInputStream in) throws FevStreamException
	{
	position = in.readPossiblyNullFevPoint();
	size = in.readPossiblyNullFevDimension();

	readSpecializedData(in);
	in.readMarker((short) 11011);
	}

    /**
     * Version 2 has no focus fills, so those keep their field initializers.
     */
    public final void read_baseClassData_V2(FevInputStream in) throws FevStreamException
	{
	position = in.readPossiblyNullFevPoint();
	size = in.readPossiblyNullFevDimension();
	backgroundFill = in.readPossiblyNullFevFill();
	outlineStroke = in.readPossiblyNullFevStroke();
	componentFont = in.readPossiblyNullFevFont();

	readSpecializedData(in);
	in.readMarker((short) 11011);
	}

    public final void read_baseClassData_V3(FevInputStream in) throws FevStreamException
	{
	position = in.readPossiblyNullFevPoint();
	size = in.readPossiblyNullFevDimension();
	backgroundFill = in.readPossiblyNullFevFill();
	dataEntryFocusBackgroundFill = in.readPossiblyNullFevFill();
	dataEntryNoFocusBackgroundFill = in.readPossiblyNullFevFill();
	outlineStroke = in.readPossiblyNullFevStroke();
	componentFont = in.readPossiblyNullFevFont();

	readSpecializedData(in);
	in.readMarker((short) 11011);
	}

    /**
     * Same order as write, from position through font. Changing either side alone breaks existing
     * streams.
     */
    public final void read_baseClassData_V4(FevInputStream in) throws FevStreamException
	{
	position = in.readPossiblyNullFevPoint();
	size = in.readPossiblyNullFevDimension();
	backgroundFill = in.readPossiblyNullFevFill();
	dataEntryFocusBackgroundFill = in.readPossiblyNullFevFill();
	dataEntryNoFocusBackgroundFill = in.readPossiblyNullFevFill();
	outlineStroke = in.readPossiblyNullFevStroke();
	componentFont = in.readPossiblyNullFevFont();

	readSpecializedData(in);
	in.readMarker((short) 11011);
	}

    /*
     * Layout code for FevComponentData
     */
    /**
     * Component data layout view name.
     */
    private static final String LAYOUT_SCRIPT =
    "^layout:AtomicFieldComponentData^" +
    "^view:init^";

    public static FevString getStaticLayoutScript()
	{
	return new FevString(
	LAYOUT_SCRIPT +
	"\n" +
	"^group:marginGroup:indent;3:backgroundColor;transparent^" +
	"\n" +
	"                     Font: ^subordinateLayout:componentFont^" +
	"\n" +
	"          Background Fill: ^subordinateLayout:backgroundFill^" +
	"\n" +
	"    Focus Background Fill: ^subordinateLayout:dataEntryFocusBackgroundFill^" +
	"\n" +
	" No Focus Background Fill: ^subordinateLayout:dataEntryNoFocusBackgroundFill^" +
	"\n" +
	"           Outline Stroke: ^subordinateLayout:outlineStroke^" +
	"\n" +
	"^/group^" +
	"^/view^" +
	"^/layout^");
	}

    @Override
    public FevString getLayoutScript()
	{
	return getStaticLayoutScript();
	}

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(
	FevParseContext parseContext,
	String groupName)
	{
	return super.getGroupVisibilityFromLayoutableObject(parseContext, groupName);
	}

    /**
     * Layout method for all field component subclasses.
     *
     * Based on the subordinate identifier, adds the state of the matching font,
     * fill or stroke to the layout. Unknown identifiers are delegated to the
     * layout adapter's general layout mapping method.
     *
     * @param argLayout
     * @param subordinateLayoutID
     * @return Layout editing messages from the subsidiary object's layout operation.
     */
    @Override
    public FevEditingMessages layoutSubordinate(
	FevDirectLayout argLayout,
	String subordinateLayoutID)
	{
	// Identifiers are matched ignoring case and must equal the subordinateLayout names in the
	// layout script. The font is wrapped in a mutable copy that replaces the field, so layout
	// edits land in that mutable object.
	if (subordinateLayoutID.equalsIgnoreCase("componentFont"))
	    {
	    FevMutableFont mutableFont = new FevMutableFont(componentFont);
	    mutableFont.addStateToLayout(argLayout);
	    setComponentFont(mutableFont);
	    return FevEditingMessages.NO_MESSAGE;
	    }
	else if (subordinateLayoutID.equalsIgnoreCase("backgroundFill"))
	    {
	    // Fills are handed to the layout as they are, without a copy.
	    backgroundFill.addStateToLayout(argLayout);
	    return FevEditingMessages.NO_MESSAGE;
	    }
	else if (subordinateLayoutID.equalsIgnoreCase("dataEntryFocusBackgroundFill"))
	    {
	    dataEntryFocusBackgroundFill.addStateToLayout(argLayout);
	    return FevEditingMessages.NO_MESSAGE;
	    }
	else if (subordinateLayoutID.equalsIgnoreCase("dataEntryNoFocusBackgroundFill"))
	    {
	    dataEntryNoFocusBackgroundFill.addStateToLayout(argLayout);
	    return FevEditingMessages.NO_MESSAGE;
	    }
	else if (subordinateLayoutID.equalsIgnoreCase("outlineStroke"))
	    {
	    // Uses the same mutable-copy replacement as the font.
	    FevMutableStroke mutableStroke = new FevMutableStroke(outlineStroke);
	    mutableStroke.addStateToLayout(argLayout);
	    outlineStroke = mutableStroke;
	    return FevEditingMessages.NO_MESSAGE;
	    }
	else // Call the super class's layout mapping method
	    {
	    return super.layoutSubordinate(argLayout, subordinateLayoutID);
	    }
	}

    /*
     * Message layout definitions for FevComponentData.
     */

    /**
     * Static component data message view name.
     *
     * This view is used to reference generic messages about field component usage.
     *
     * @return Name of the component data message layout.
     */
    public static String getMessageLayoutID()
	{
	// Must equal the layout name in MESSAGE_SCRIPT, or the ink color name lookups find nothing.
	return "componentDataMessages";
	}

    /**
     * Message layout script for component data messages.
     */
    private static final String MESSAGE_SCRIPT =
    "^layout:componentDataMessages^" +
    "^view:messages^" +

    "^message:unsetInkColorName:Use existing colors^" +
    "^message:blackInkColorName:Black^" +
    "^message:redInkColorName:Red^" +
    "^message:blueInkColorName:Blue^" +
    "^message:greenInkColorName:Green^" +

    "^/view^" +
    "^/layout^";

    /**
     * Return layout script providing messages used by documents using FevComponentData.
     */
    public static FevString getStaticMessageScript()
	{
	return new FevString(MESSAGE_SCRIPT);
	}

    public void addSpecializedJSONEncoding(FevJSONObjectValue componentObjectValue)
	{
	// Nothing to do at the base component data level.
	}
    }
