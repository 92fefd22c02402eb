/*
 * Abstract base for the pieces of a text block: it holds each element's top-left position, ink
 * color index, element and column formats, layout info, scale factor and action info, and gives
 * ID-based equality and hashing, ordering by x and a rectangle overlap test. Subclasses supply
 * size, bounding rectangle, bottom-right corner, drawing, copying and their own stream data.
 * Writing goes write, then writeData, then the subclass's writeSpecializedData, with the shared
 * fields placed between two markers. Reading enters either through read, which reads the version
 * byte and then read_Vn reads the type byte, or through the static factory, which reads both bytes
 * and picks the subclass by type. Both routes reach readData, which picks the readData_Vn that
 * knows that version's fields before the subclass reads its part.
 */
package com.lanrevel.text.block;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fundamental pieces of a Fev TextBlock (FevTextBlock) are represented by a FevTextBlockElement.  This abstract
 * class implements serialization, comparing to other FevTextBlockElements objects, and checking
 * whether it overlaps other elements.
 *
 */
@SuppressWarnings("rawtypes")//ToDo Should implement Comparable<FevTextBlockElement>
public abstract class FevTextBlockElement extends FevLayoutAdapter implements
    FevStreamable, Comparable {

    /**
     * Version given to every new element and restored after each read; writeData always writes the
     * layout that readData_V10 reads. A new version needs a case in both switches and its own
     * readData_Vn.
     */
    protected static byte TEXT_BLOCK_ELEMENT_CURRENT_VERSION = 10;

    /**
     * Shared by all elements; getAndIncrement is atomic, so constructors running on different
     * threads still get distinct IDs, counting up from 0.
     */
    private static AtomicInteger NEXT_TEXT_BLOCK_ELEMENT_ID = new AtomicInteger(0);

    /**
     * The type byte is written right after the version byte;
     * constructFevTextBlockElementFromInputStream uses it to pick which subclass to create.
     */
    public static final byte TEXT_BLOCK_ELEMENT_TYPE_BLOCK = 100;
    public static final byte TEXT_BLOCK_ELEMENT_TYPE_TEXT = 101;
    public static final byte TEXT_BLOCK_ELEMENT_TYPE_IMAGE = 102;

    /**
     * Checks whether the two rectangles given by their top-left and bottom-right corners intersect.
     */
    public static boolean isOverlapping(final FevPoint currentUleft, final FevPoint currentLright,
                                        final FevPoint priorUleft, final FevPoint priorLright)
    {
        // Each rectangle comes from its top-left and bottom-right corners; whether rectangles that
        // only touch at an edge count as overlapping is decided by FevRectangle.intersects.
        final FevRectangle currRect = new FevRectangle(currentUleft, currentLright);
        final FevRectangle prevRect = new FevRectangle(priorUleft, priorLright);
        return currRect.intersects(prevRect);
    }

    /**
     * The stream format version of this element.
     */
    private byte version;

    /**
     * The variety of text block element, one of the TEXT_BLOCK_ELEMENT_TYPE_* constants.
     */
    protected byte type;

    /**
     * The top-left position of this element.
     */
    protected FevPoint position;

    /**
     * The text block to which this element belongs.
     */
    protected FevTextBlock parentTextBlock;

    /**
     * Identifies this TextBlockElement; used for equality and hashing.
     */
    private int textBlockElementID;

    /**
     * -1 means no index is set; getInkColorIndex uses the same value to decide when the parent's
     * index is ignored. Streams of version 0 and 1 carry no index, so reading one leaves this
     * value unchanged.
     */
    protected int inkColorIndex = -1;

    /**
     * Read from the stream since version 3 and may be null.
     */
    protected FevTextBlockElementFormat textBlockElementFormat;

    /**
     * Read from the stream since version 3 and may be null; written through the possibly-null
     * stream helper.
     */
    private FevTextBlockColumnFormat textBlockColumnFormat;

    /**
     * The Text Block Layout Info of this element, read since version 8.
     */
    private FevTextBlockLayoutInfo textBlockLayoutInfo;

    /**
     * The scale of this element, read since version 9.
     */
    private float scaleFactor = 1.0f;

    /**
     * The action info of this element, read since version 10.
     */
    private FevActionInfo actionInfo;

    /**
     * Core constructor, only calls will be from subclasses.
     */
    protected FevTextBlockElement(final byte incomingType,
                                  final FevTextBlock incomingParentTextBlock)
    {
        super();
        // A new element starts at the current version, so writing it right away uses the current
        // layout.
        version = TEXT_BLOCK_ELEMENT_CURRENT_VERSION;
        type = incomingType;
        // Every constructor call draws a fresh ID. Since equals compares only IDs, an element
        // built through a constructor never equals any element built before it.
        textBlockElementID = NEXT_TEXT_BLOCK_ELEMENT_ID.getAndIncrement();
        parentTextBlock = incomingParentTextBlock;
    }

    /**
     * Preferred constructor, presumably you know your type and position.
     */
    protected FevTextBlockElement(final byte incomingType, final FevTextBlock incomingParentTextBlock,
                                  final FevPoint incomingUpperLeftPosition)
    {
        this(incomingType, incomingParentTextBlock);
        // With the two-argument constructor, position stays null until readData or a copy method
        // sets it. writeData calls position.write, so the position must be set before writing.
        position = incomingUpperLeftPosition;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        // read and readData call this after parsing to reset the version to the current one.
        this.version = version;
    }

    public FevTextBlock getParentTextBlock() {
        return parentTextBlock;
    }

    /**
     * The scale factor of this FevTextBlockElement.  A value of 1.0 means no scaling.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * What's the identifier of this FevTextBlockElement?  This will be a unique ID.
     *
     * @return The unique integer id of this FevTextBlockElement
     */
    public int getTextBlockElementID() {
        return textBlockElementID;
    }

    /**
     * Does this element contain all whitespace?
     *
     * @return true if this element is comprised all from invisible/nonexistent chars.
     */
    public abstract boolean isAllWhiteSpace();

    public FevRectangle getClickRectangle(){
        // By default the clickable area is the same as the subclass's bounding rectangle.
        return getBoundingRectangle();
    }

    public FevTextBlockElementFormat getTextBlockElementFormat() {
        return textBlockElementFormat;
    }

    /**
     * Sets the element format; always returns null.
     */
    protected FevDimension setTextBlockElementFormat(final FevTextBlockElementFormat incomingTextBlockElementFormat) {
        textBlockElementFormat = incomingTextBlockElementFormat;
        return null;
    }

    public FevTextBlockColumnFormat getTextBlockColumnFormat() {
        return textBlockColumnFormat;
    }

    public void setTextBlockColumnFormat(final FevTextBlockColumnFormat textBlockColumnFormat) {
        this.textBlockColumnFormat = textBlockColumnFormat;
    }

    public FevTextBlockLayoutInfo getTextBlockLayoutInfo() {
        return textBlockLayoutInfo;
    }

    public FevTextBlockElement getCopyWithUpdatedTextBlockLayoutInfo(
        final FevTextBlockLayoutInfo incomingTextBlockLayoutInfo
        ) 
    {
        // The getCopyWithUpdated methods leave this element unchanged. They build a copy through
        // the subclass's copy with the same parent, then overwrite one private field on the copy.
        // Which other fields the copy carries depends on the subclass's copy, for which copyData
        // is available.
        final FevTextBlockElement toReturn = copy(getParentTextBlock());
        toReturn.textBlockLayoutInfo = incomingTextBlockLayoutInfo;
        return toReturn;
    }

    public FevTextBlockElement getCopyWithUpdatedScaleFactor(final float incomingScaleFactor)
    {
        final FevTextBlockElement toReturn = copy(getParentTextBlock());
        toReturn.scaleFactor = incomingScaleFactor;
        return toReturn;
    }

    public FevTextBlockElement getCopyWithUpdatedActionInfo(final FevActionInfo actionInfo) {
        // Unlike setActionInfo, which changes this element in place, this returns a copy with the
        // new action info.
        final FevTextBlockElement toReturn = copy(getParentTextBlock());
        toReturn.actionInfo = actionInfo;
        return toReturn;
    }

    public void setActionInfo(FevActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public FevActionInfo getActionInfo() {
        return actionInfo;
    }

    /**
     * Gets the index of the ink color as opposed to the color itself.  The parent text block's index wins
     * when it is set.
     *
     * @return The integer index into the ink colors.
     */
    public int getInkColorIndex() {
        // The parent's index wins when it is set. For example, own index 5 and parent index 3
        // gives 3; own 5 and parent -1 gives 5; with no parent the result is also 5.
        final FevTextBlock parentTextBlock = getParentTextBlock();
        if(parentTextBlock==null) {
            return inkColorIndex;
        }
        final int parentTBInkColor = parentTextBlock.getInkColorIndex();
        if(parentTBInkColor == -1){
            return inkColorIndex;
        }else{
            return parentTBInkColor;
        }

    }

    /**
     * Define the ink color.
     *
     * @param incomingInkColorIndex      The color, as an integer, of this element's ink.
     */
    public void setInkColorIndex(final int incomingInkColorIndex) {
        inkColorIndex = incomingInkColorIndex;
    }

    public abstract FevPoint getBottomRightPixelPositionInParentTextBlock();

    public abstract FevTextBlockElement copy(final FevTextBlock incomingParentTextBlock);

    public void copyData(final FevTextBlockElement copyFrom) {
        // Copies only the layout info, scale factor and action info. Position, ink index, formats,
        // type and ID are not touched, and the copied object references are shared with the source
        // rather than cloned.
        textBlockLayoutInfo = copyFrom.textBlockLayoutInfo;
        scaleFactor= copyFrom.scaleFactor;
        actionInfo= copyFrom.actionInfo;
    }

    public boolean equals(final Object compareTo){
        // Equality rests only on the ID. Two elements with the same position and content but
        // different IDs are unequal, and non-elements, including null, are never equal.
        if(!(compareTo instanceof FevTextBlockElement)){
            return false;
        }
        final FevTextBlockElement castComparee=(FevTextBlockElement)compareTo;
        return (castComparee.textBlockElementID==this.textBlockElementID);
    }

    public int hashCode(){
        // Returning the ID keeps hashCode consistent with equals.
        return textBlockElementID;
    }

    public FevPoint getPosition() {
        return position;
    }

    public abstract FevDimension getSizeInPixels();
    public abstract FevRectangle getBoundingRectangle();

    public boolean isOverlapping() {
        // Asks the parent to test this element against its other elements, so this needs a
        // non-null parentTextBlock.
        return parentTextBlock.hasElementsThatThisElementOverlaps(this);
    }

    public boolean isOverlapping(final FevTextBlockElement thisOne) {
        // Both rectangles run from an element's position as top-left corner to the bottom-right
        // pixel position its subclass reports.
        return isOverlapping(
            position, getBottomRightPixelPositionInParentTextBlock(),
            thisOne.getPosition(), thisOne.getBottomRightPixelPositionInParentTextBlock()
            );
    }

    public boolean isParent(final FevTextBlock thisOne) {
        // FevTextBlock is itself a FevTextBlockElement, so unless it overrides equals this
        // compares element IDs. A null parent fails here.
        return parentTextBlock.equals(thisOne);
    }

    /**
     * Returns a copy of this element belonging to the given parent text block.
     */
    public FevTextBlockElement getCopyWithUpdatedParentTextBlock(final FevTextBlock incomingParentTextBlock) {
        return copy(incomingParentTextBlock);
    }

    public FevTextBlockElement getCopyWithUpdatedPosition(final FevPoint incomingPosition) {
        // The copy keeps this parent; only its position is replaced after copy returns.
        final FevTextBlockElement updatedElement = copy(parentTextBlock);
        updatedElement.position = incomingPosition;
        return updatedElement;
    }

    public void write(final FevOutputStream outputStream)
        throws FevStreamException
    {
        // The version byte and type byte come first, because both read paths consume these two
        // bytes before readData is called.
        outputStream.writeByte(version);
        outputStream.writeByte(type);
        writeData(outputStream);
    }

    public void read(final FevInputStream inputStream)
        throws FevStreamException
    {
        // This byte drives both switches. Versions 0 and 1 share one layout.
        version = inputStream.readByte();
        switch (version) {
            case 0:
            case 1:
            {
                read_V0(inputStream);
                break;
            }
            case 2:
            {
                read_V2(inputStream);
                break;
            }
            case 3:
            {
                read_V3(inputStream);
                break;
            }
            case 4:
            {
                read_V4(inputStream);
                break;
            }
            case 5:
            {
                read_V5(inputStream);
                break;
            }
            case 6:
            {
                read_V6(inputStream);
                break;
            }
            case 7:
            {
                read_V7(inputStream);
                break;
            }
            case 8:
            {
                read_V8(inputStream);
                break;
            }
            case 9:
            {
                read_V9(inputStream);
                break;
            }
            case 10:
            {
                read_V10(inputStream);
                break;
            }
            default:
            {
                // For a version without a case, no read_V method runs, so this method reads no
                // further bytes.
                Log.fatal("Unknown version for Text Block Element: %d", version);
            }
        }
        // Resetting to the current version means a later write uses the current layout, whatever
        // version was read.
        setVersion(TEXT_BLOCK_ELEMENT_CURRENT_VERSION);
    }

    public void read_V0(final FevInputStream in) throws FevStreamException {
        // Every read_V method does the same thing: it reads the type byte, then calls readData,
        // which picks the field layout from the version already stored by read.
        type = in.readByte();
        readData(in);
    }

    public void read_V2(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V3(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V4(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V5(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V6(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V7(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V8(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V9(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void read_V10(final FevInputStream in) throws FevStreamException {
        type = in.readByte();
        readData(in);
    }

    public void readData(final FevInputStream inputStream)
        throws FevStreamException
    {
        // Dispatches on the version field, so that field must be set first, either by read or by
        // the factory.
        switch (version) {
            case 0:
            case 1:
            {
                readData_V0(inputStream);
                break;
            }
            case 2:
            {
                readData_V2(inputStream);
                break;
            }
            case 3:
            {
                readData_V3(inputStream);
                break;
            }
            case 4:
            {
                readData_V4(inputStream);
                break;
            }
            case 5:
            {
                readData_V5(inputStream);
                break;
            }
            case 6:
            {
                readData_V6(inputStream);
                break;
            }
            case 7:
            {
                readData_V7(inputStream);
                break;
            }
            case 8:
            {
                readData_V8(inputStream);
                break;
            }
            case 9:
            {
                readData_V9(inputStream);
                break;
            }
            case 10:
            {
                readData_V10(inputStream);
                break;
            }
            default:
            {
                Log.fatal("Unknown version: %d", version);
            }
        }
        setVersion(TEXT_BLOCK_ELEMENT_CURRENT_VERSION);
    }

    public void readData_V0(final FevInputStream inputStream)
        throws FevStreamException
    {
        // Layout for versions 0 and 1: start marker, position, subclass data, end marker. Ink
        // index, formats, layout info, scale and action info are not read, so they keep their
        // current values.
        inputStream.readMarker((short) 12010);
        position = FevPoint.constructFevPointFromInputStream(inputStream);
        readSpecializedData(inputStream);
        inputStream.readMarker((short) 12011);
    }

    public void readData_V2(final FevInputStream inputStream)
        throws FevStreamException
    {
        inputStream.readMarker((short) 12010);
        position = FevPoint.constructFevPointFromInputStream(inputStream);
        // Version 2 adds the ink color index right after the position.
        inkColorIndex = inputStream.readInt();
        readSpecializedData(inputStream);
        inputStream.readMarker((short) 12011);
    }

    public void readData_V3(final FevInputStream inputStream)
        throws FevStreamException
    {
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        // Version 3 adds the element and column formats, each possibly null, between the ink index
        // and the subclass data.
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    public void readData_V4(final FevInputStream inputStream)
        throws FevStreamException
    {
        // Versions 4 through 7 use exactly the layout of version 3.
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    public void readData_V5(final FevInputStream inputStream)
        throws FevStreamException
    {
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    public void readData_V6(final FevInputStream inputStream)
            throws FevStreamException
    {
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    public void readData_V7(final FevInputStream inputStream)
        throws FevStreamException
    {
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    public void readData_V8(final FevInputStream inputStream)
        throws FevStreamException
    {
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();
        // Version 8 adds the possibly-null layout info after the column format.
        textBlockLayoutInfo = inputStream.readPossiblyNullFevTextBlockLayoutInfo();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    public void readData_V9(final FevInputStream inputStream)
            throws FevStreamException
    {
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();
        textBlockLayoutInfo = inputStream.readPossiblyNullFevTextBlockLayoutInfo();
        // Version 9 adds the scale factor as a float after the layout info.
        scaleFactor = inputStream.readFloat();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    public void readData_V10(final FevInputStream inputStream)
        throws FevStreamException
    {
        inputStream.readMarker((short) 12010);

        position = FevPoint.constructFevPointFromInputStream(inputStream);
        inkColorIndex = inputStream.readInt();
        textBlockElementFormat = inputStream.readPossiblyNullFevTextBlockElementFormat();
        textBlockColumnFormat = inputStream.readPossiblyNullFevTextBlockColumnFormat();
        textBlockLayoutInfo = inputStream.readPossiblyNullFevTextBlockLayoutInfo();
        scaleFactor = inputStream.readFloat();
        // Version 10 adds the possibly-null action info last. This order matches writeData field
        // for field.
        actionInfo = inputStream.readPossiblyNullFevActionInfo();

        readSpecializedData(inputStream);

        inputStream.readMarker((short) 12011);
    }

    // Must have knowledge about subclass details.
    public abstract void readSpecializedData(final FevInputStream inputStream)
        throws FevStreamException;

    public void writeData(final FevOutputStream outputStream)
        throws FevStreamException
    {
        // Always writes the version 10 field order, with the subclass data between the two
        // markers. Any change here needs a new version and a matching readData_Vn, or older
        // readers lose alignment with the stream.
        outputStream.writeMarker((short) 12010);
        position.write(outputStream);
        outputStream.writeInt(inkColorIndex);
        outputStream.writePossiblyNullFevTextBlockElementFormat(textBlockElementFormat);
        outputStream.writePossiblyNullFevTextBlockColumnFormat(textBlockColumnFormat);
        outputStream.writePossiblyNullFevTextBlockLayoutInfo(textBlockLayoutInfo);
        outputStream.writeFloat(scaleFactor);
        outputStream.writePossiblyNullFevActionInfo(actionInfo);
        writeSpecializedData(outputStream);
        outputStream.writeMarker((short) 12011);
    }

    // Must have knowledge about subclass details.
    public abstract void writeSpecializedData(final FevOutputStream outputStream)
        throws FevStreamException;

    public static FevTextBlockElement constructFevTextBlockElementFromInputStream(
            final FevInputStream inputStream, final FevTextBlock incomingParentTextBlock
        ) 
    throws FevStreamException
    {
        // The factory reads the version and type bytes itself instead of going through read, then
        // calls readData directly.
        final byte version = inputStream.readByte();
        final byte type = inputStream.readByte();
        FevTextBlockElement textBlockElement = null;
        switch (type) {
            case TEXT_BLOCK_ELEMENT_TYPE_BLOCK:
            {
                textBlockElement = new FevTextBlock(incomingParentTextBlock);
                break;
            }
            case TEXT_BLOCK_ELEMENT_TYPE_TEXT:
            {
                textBlockElement = new FevTextBlockTextElement(incomingParentTextBlock);
                break;
            }
            case TEXT_BLOCK_ELEMENT_TYPE_IMAGE:
            {
                textBlockElement = new FevTextBlockImageElement(incomingParentTextBlock);
                break;
            }
            default:
            {
                // Only the three type constants are recognized here; any other type byte is
                // reported through Log.fatal.
                Log.fatal("Unknown text block element type: %d", type);
            }
        }

        // Type and version must be stored before readData, because readData picks its layout from
        // the stored version.
        textBlockElement.type = type;
        textBlockElement.version = version;

        textBlockElement.readData(inputStream);

        return textBlockElement;
    }

    /**
     * Orders elements by the x coordinate of their position.
     */
 public int compareTo(final Object o)
    {
        if(!(o instanceof FevTextBlockElement)) {
            // Any argument that is not a FevTextBlockElement is reported through Log.fatal before
            // the cast.
            Log.fatal("Attempt to compare an object of class %s to a FevTextBlockElement", o.getClass());
        }
        final FevTextBlockElement toCompare = (FevTextBlockElement)o;
        // Compares only x, so elements with the same x compare as 0 even when they are not equal.
        // For example, x = 30 against x = 10 gives 20, so this element sorts after the other.
        return (getPosition().getX() - toCompare.getPosition().getX());
    }

    public abstract void draw(final FevG2D g2d, float leftGap, float top);

    /**
     * Looks for known pitfalls in this element.
     */
    public abstract void checkValidity();

}
