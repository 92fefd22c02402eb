/*
 * Describes a multi-line text input field: its pixel size, its ink, background and scroll-bar
 * colours, which side the scroll bar is on, and its scrollable, underlined and outlined flags.
 * Size is kept in pixels and exposed as columns and lines at 10 and 20 pixels each. getEditSpec
 * turns that size into nominal character dimensions for an edit spec. Instances are copied field
 * by field and streamed in a versioned layout. Writing always uses the version 4 layout, while
 * readSpecializedData picks a reader for versions 0 to 4 and then marks the object as version 4.
 */
package com.lanrevel.fev.fevatomic.inputspecification;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevMultiLineTextFieldInputSpecification extends FevInputSpecification {
    /**
     * Format version used by writeSpecializedData. Any older version read from a stream is
     * upgraded to this value once readSpecializedData finishes, so the next write always uses the
     * version 4 layout.
     */
    private static final byte MULTI_LINE_TEXT_INPUT_SPECIFICATION_VERSION = 4;
    /**
     * The defaults give 400 by 100 pixels, which the getters report as 40 columns and 5 lines at
     * 10 pixels per column and 20 per line.
     */
    private static final int DEFAULT_HEIGHT = 100;
    private static final int DEFAULT_WIDTH = 400;

    private int widthInPixels;
    private int heightInPixels;
    private FevColor backgroundColor;
    private FevColor inkColor;
    /**
     * Field initializers set only the scroll-bar colour and side. Sizes stay zero, the other
     * colours stay null and scrollable stays false until setDefaultValues, a setter or a read
     * assigns them.
     */
    private FevColor scrollBarColor = FevColor.getMasterFormPageHeaderColor();
    private boolean scrollBarOnRight=true;
    private boolean scrollable;
    private boolean underlined;
    private boolean outlined;

    /**
     * Leaves fields at their initializers, so sizes are zero here. writeSpecializedData logs a
     * zero width or height as fatal, so setDefaultValues, the size setters or a read must supply a
     * size first.
     */
    public FevMultiLineTextFieldInputSpecification() {

        setVersion(MULTI_LINE_TEXT_INPUT_SPECIFICATION_VERSION);
    }


    /**
     * Builds a fresh instance and copies every field, including the inherited ones through
     * super.copyData. FevColor references are assigned, so they are shared with the source rather
     * than duplicated.
     */
    public FevMultiLineTextFieldInputSpecification copy() {
        FevMultiLineTextFieldInputSpecification copy = new FevMultiLineTextFieldInputSpecification();
        copy.copyData(this);
        return copy;
    }
    private void copyData(FevMultiLineTextFieldInputSpecification source) {
        super.copyData(source);

        heightInPixels = source.heightInPixels;
        widthInPixels = source.widthInPixels;
        backgroundColor = source.backgroundColor;
        inkColor = source.inkColor;
        underlined = source.underlined;
        outlined = source.outlined;
        scrollBarColor = source.scrollBarColor;
        scrollBarOnRight = source.scrollBarOnRight;
        scrollable = source.scrollable;

    }

    /**
     * Resets every field of this class. The background colour becomes null, which the
     * possibly-null colour writer and reader carry through the stream.
     */
    public void setDefaultValues() {

        heightInPixels = DEFAULT_HEIGHT;
        widthInPixels = DEFAULT_WIDTH;
        backgroundColor = null;
        inkColor = FevColor.getInkColorBlack();
        underlined = false;
        outlined = false;
        scrollBarOnRight = true;
        scrollBarColor = FevColor.getMasterFormPageHeaderColor();
        scrollable = true;

    }

    /**
     * A fixed limit that does not depend on the field's pixel size.
     */
    public int getMaximumDataLength() {
        return 32000;
    }

    /**
     * Integer division truncates: a width of 405 pixels reports 40 columns, and
     * setNumberColumns(40) then stores 400, so a round trip can shrink the width to a multiple of
     * 10.
     */
    public int getNumberColumns() {
        return widthInPixels / 10;
    }

    public void setNumberColumns(int numberColumns) {
        // Zero or negative counts are reported through Log.fatal before the width is computed.
        if (numberColumns <= 0) {
            Log.fatal("Cannot set number of columns to <= zero (%d)", numberColumns);
        }
        widthInPixels = numberColumns * 10;

    }

    /**
     * Uses the same 20-pixel line height as setNumberLines and the version 1 and 2 readers, so a
     * height of 110 reports 5 lines.
     */
    public int getNumberLines() {
        return heightInPixels / 20;
    }

    public void setNumberLines(int numberLines) {
        if (numberLines <= 0) {
            Log.fatal("Cannot set number of lines to <= zero (%d)", numberLines);
        }
        heightInPixels = numberLines * 20;
    }

    public FevColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(FevColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public FevColor getScrollBarColor() {
        return scrollBarColor;
    }

    public void setScrollBarColor(FevColor scrollBarColor) {
        this.scrollBarColor = scrollBarColor;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollBarOnRight() {
        return scrollBarOnRight;
    }

    public void setScrollBarOnRight(boolean scrollBarOnRight) {
        this.scrollBarOnRight = scrollBarOnRight;
    }

    public void setInkColor(FevColor inkColor) {
        this.inkColor = inkColor;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    /**
     * The database state is ignored, and the result is the same as getEditSpec().
     */
    public FevEditSpec getEditSpec(FevDBState dbState) {

        return getEditSpec();
    }

    /**
     * FevFont converts the pixel size to the nearest nominal character grid. That character width
     * and height, together with the scrollable flag, build the edit spec.
     */
    public FevEditSpec getEditSpec() {
        FevDimension size = new FevDimension(widthInPixels, heightInPixels);
        FevDimension sizeInNominalCharacters = FevFont.convertPixelDimensionToNearestNominalCharacterDimension(size);
        return new FevMultiLineTextEditSpec( sizeInNominalCharacters.getWidth()
                                          , sizeInNominalCharacters.getHeight()
                                          , scrollable
                                          , 0
                                          );
    }

    /**
     * Field order here must match readSpecializedData_V4 exactly, between the same markers 12010
     * and 12011 that the reader expects.
     */
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        out.writeMarker((short) 12010);
        out.writeInt(widthInPixels);
        out.writeInt(heightInPixels);
        if (widthInPixels == 0 || heightInPixels == 0) {
            Log.fatal("Cannot have multi line text of size (%d,%d)", widthInPixels, heightInPixels);
        }
        // Colours may be null, so the possibly-null writer is used to pair with
        // readPossiblyNullFevColor on the read side.
        out.writePossiblyNullFevColor(backgroundColor);
        out.writePossiblyNullFevColor(inkColor);
        out.writeBoolean(underlined);
        out.writeBoolean(outlined);
        out.writePossiblyNullFevColor(scrollBarColor);
        out.writeBoolean(scrollBarOnRight);
        out.writeBoolean(scrollable);
        out.writeMarker((short) 12011);
    }

    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        // Chooses the reader by the version currently held, so that version must already describe
        // the stream's data. An unrecognised version is logged as fatal and no fields are read.
        switch (getVersion()) {
            case 0:
                readSpecializedData_V0(in);
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            case 2:
                readSpecializedData_V2(in);
                break;
            case 3:
                readSpecializedData_V3(in);
                break;
            case 4:
                readSpecializedData_V4(in);
                break;
            default:
                Log.fatal("Unrecognized version: %d", getVersion());
                break;
        }
        setVersion(MULTI_LINE_TEXT_INPUT_SPECIFICATION_VERSION);
    }

    public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
        // version 0 carries no specialized data
    }

    /**
     * Versions 1 to 3 start with a boolean that is read and discarded to keep the stream aligned.
     * In version 1 the size is stored in columns and lines, so 40 and 5 become 400 by 100 pixels
     * after scaling. Colours, flags and scroll-bar settings keep their current values.
     */
    public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
        in.readBoolean();
        widthInPixels = in.readInt();
        heightInPixels = in.readInt();
        if (widthInPixels == 0 || heightInPixels == 0) {
            Log.fatal("Cannot have mulitline line text of size (%d,%d)", widthInPixels, heightInPixels);
        }
        // Scaling happens after the zero check, so the check sees the stored character counts
        // rather than pixels.
        heightInPixels *= 20;
        widthInPixels *= 10;
    }

    /**
     * Adds the colours and the underline and outline flags to version 1's layout. Sizes are still
     * in columns and lines and are scaled the same way.
     */
    public void readSpecializedData_V2(FevInputStream in) throws FevStreamException {
        in.readBoolean();
        widthInPixels = in.readInt();
        heightInPixels = in.readInt();
        if (widthInPixels == 0 || heightInPixels == 0) {
            Log.fatal("Cannot have mulitline line text of size (%d,%d)", widthInPixels, heightInPixels);
        }
        backgroundColor = in.readPossiblyNullFevColor();
        inkColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
        heightInPixels *= 20;
        widthInPixels *= 10;
    }

    /**
     * Same layout as version 2, but sizes are already in pixels, so no scaling is applied. The
     * scroll-bar settings and scrollable are not in this format and keep their current values.
     */
    public void readSpecializedData_V3(FevInputStream in) throws FevStreamException {
        in.readBoolean();
        widthInPixels = in.readInt();
        heightInPixels = in.readInt();
        if (widthInPixels == 0 || heightInPixels == 0) {
            Log.fatal("Cannot have mulitline line text of size (%d,%d)", widthInPixels, heightInPixels);
        }
        backgroundColor = in.readPossiblyNullFevColor();
        inkColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
    }

    /**
     * The current layout, mirroring writeSpecializedData field for field between the two markers.
     */
    public void readSpecializedData_V4(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 12010);
        widthInPixels = in.readInt();
        heightInPixels = in.readInt();
        if (widthInPixels == 0 || heightInPixels == 0) {
            Log.fatal("Cannot have mulitline line text of size (%d,%d)", widthInPixels, heightInPixels);
        }
        backgroundColor = in.readPossiblyNullFevColor();
        inkColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
        scrollBarColor = in.readPossiblyNullFevColor();
        scrollBarOnRight = in.readBoolean();
        scrollable = in.readBoolean();
        in.readMarker((short) 12011);

    }

    /**
     * Creates an instance at the current version and fills it from the stream through the
     * inherited read.
     */
    public static FevMultiLineTextFieldInputSpecification constructFevMultiLineTextFieldInputSpecificationFromInputStream(FevInputStream in) throws FevStreamException {
        FevMultiLineTextFieldInputSpecification multiLineTextFieldInputSpecification = new FevMultiLineTextFieldInputSpecification();
        multiLineTextFieldInputSpecification.read(in);
        return multiLineTextFieldInputSpecification;
    }




}
