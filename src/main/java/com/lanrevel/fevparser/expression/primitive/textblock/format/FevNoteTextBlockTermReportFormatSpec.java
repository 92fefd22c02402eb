/*
 * Holds the report layout of a note term: a display size whose height is exposed as a minimum
 * display height, a scale factor and a display font. Like the other format specs it is used as a
 * value, with every setter returning a modified copy built by copy(). Three stream layouts exist,
 * and readData picks one from the version read just before it. It fills the fields that layout
 * carries and leaves the rest at their defaults. It then marks the object current, so that
 * writeData, which always emits the newest layout, agrees with the version byte the base class
 * writes.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevNoteTextBlockTermReportFormatSpec extends FevTextBlockTermReportFormatSpec{

    private static final byte CURRENT_VERSION = 2;
        
    /**
     * Default display size is 200x200, used for new specs and kept by a spec built for streaming
     * until readData replaces it.
     */
    private static final int DEFAULT_REPORT_DISPLAY_WIDTH = 200;
    private static final int DEFAULT_REPORT_DISPLAY_HEIGHT = 200;

    /**
     * Published bounds: display width runs from 50 to 1000, and the minimum display height from 20
     * to 500.
     */
    public static final int MINIMUM_REPORT_DISPLAY_WIDTH = 50;
    public static final int MINIMUM_MINIMUM_REPORT_DISPLAY_HEIGHT = 20;

    public static final int MAXIMUM_REPORT_DISPLAY_WIDTH = 1000;
    public static final int MAXIMUM_MINIMUM_REPORT_DISPLAY_HEIGHT = 500;

    
    /**
     * One shared instance serves as the default for every spec. The update methods build a new
     * FevDimension rather than changing displaySpec, so this class never alters it.
     */
    private static final FevDimension DEFAULT_REPORT_DISPLAY_SIZE = 
        new FevDimension(
            DEFAULT_REPORT_DISPLAY_WIDTH, DEFAULT_REPORT_DISPLAY_HEIGHT);
    
    private FevDimension displaySpec = DEFAULT_REPORT_DISPLAY_SIZE;
    /**
     * These defaults remain in effect for data that older layouts lack. A version 0 read sets only
     * displaySpec, and a version 1 read adds the scale factor but not the font.
     */
    private float scaleFactor = 1.0F;
    private FevFont displayFont = FevFont.getFormeverFont();
    
    public
    FevNoteTextBlockTermReportFormatSpec() {
        
        super(TEXT_BLOCK_REPORT_FORMAT_SPEC_NOTE, CURRENT_VERSION);
    }

    public 
    FevNoteTextBlockTermReportFormatSpec(FevDimension displaySpec) {
        this();
    
        this.displaySpec = displaySpec;
    }
    
    public FevDimension
    getDisplaySpec() {
        
        return displaySpec;
    }
    
    public FevNoteTextBlockTermReportFormatSpec 
    copy() {
        
        // The copy shares the same displaySpec and font objects as this spec; only the scale
        // factor is copied as a primitive value. Every getCopyWithUpdated method starts here, so a
        // new field has to be copied here too, or it resets to its default in every updated copy.
        FevNoteTextBlockTermReportFormatSpec copy = new FevNoteTextBlockTermReportFormatSpec(displaySpec);
        copy.scaleFactor = scaleFactor;
        copy.displayFont = displayFont;
        
        return copy;
    }
    
    public FevNoteTextBlockTermReportFormatSpec 
    getCopyWithUpdatedWidth(int width) {

        FevNoteTextBlockTermReportFormatSpec copy = copy();
        // A 200x200 spec given width 300 yields a 300x200 copy; the height update works the same
        // way on the other axis.
        copy.displaySpec = new FevDimension(width, displaySpec.getHeight());
        return copy;
    }
    
    public FevNoteTextBlockTermReportFormatSpec 
    getCopyWithUpdatedHeight(int height) {

        FevNoteTextBlockTermReportFormatSpec copy = copy();
        copy.displaySpec = new FevDimension(displaySpec.getWidth(), height);
        return copy;
    }
    

    public float 
    getScaleFactor() {
        
        return scaleFactor;
    }

    public FevNoteTextBlockTermReportFormatSpec 
    getCopyWithUpdatedScaleFactor(float scaleFactor) {
        
        FevNoteTextBlockTermReportFormatSpec copy = copy();
        copy.scaleFactor = scaleFactor;
        return copy;
    }
    
    public FevNoteTextBlockTermReportFormatSpec 
    getCopyWithUpdatedDisplayFont(FevFont displayFont) {
        
        FevNoteTextBlockTermReportFormatSpec copy = copy();
        copy.displayFont = displayFont;
        return copy;
    }

    public FevFont 
    getDisplayFont() {
        
        return displayFont;
    }
    
    public int
    getDisplayWidth() {
        
        return displaySpec.getWidth();
    }
    
    /**
     * The height part of displaySpec is what this spec exposes as its minimum display height.
     */
    public int 
    getMinimumDisplayHeight() {
        
        return displaySpec.getHeight();
    }
    
    @Override
    protected void 
    readData(FevInputStream in) throws FevStreamException {
        
        in.readHandleStartMarker(handle);
        
        // The version tested here is the one the base class read from the stream just before
        // calling readData.
        switch (getVersion()) {
        
        // Always read in the old before translating to the current.
        //

        case 0:
            // Each case reads exactly the fields its version wrote, in stream order: V0 the size;
            // V1 the size and scale factor; V2 the size, scale factor and font.
            readData_V0(in);
            break;
            
        case 1:
            readData_V1(in);
            break;

        case 2:
            readData_V2(in);
            break;
            
        default:
            // Should never get here.
            Log.fatal("Illegal version: %d", getVersion());
            break;
        }
        
        // After the end marker the version is raised to 2, because writeData always emits the
        // version 2 layout. Without this, a spec read as version 0 and written back would be
        // labelled 0 yet carry a scale factor and font. Reading it again would then stop after the
        // size and leave those bytes before the end marker.
        in.readHandleEndMarker(handle);
        
        // Update to current version right away;
        //
        setVersion(CURRENT_VERSION);
    }
    
    protected void
    readData_V0(FevInputStream in) throws FevStreamException {

        displaySpec = new FevDimension(in);
    }

    protected void
    readData_V1(FevInputStream in) throws FevStreamException {

        displaySpec = new FevDimension(in);
        scaleFactor = in.readFloat();
    }
    
    protected void
    readData_V2(FevInputStream in) throws FevStreamException {

        displaySpec = new FevDimension(in);
        scaleFactor = in.readFloat();
        displayFont = in.readPossiblyNullFevFont();
    }
    
    @Override
    protected void 
    writeData(FevOutputStream out) throws FevStreamException {
        
        out.writeHandleStartMarker(handle);

        // Size, scale factor and font are written in the order readData_V2 expects.
        displaySpec.write(out);
        out.writeFloat(scaleFactor);
        out.writePossiblyNullFevFont(displayFont);
        
        out.writeHandleEndMarker(handle);
    }
    
    public static FevNoteTextBlockTermReportFormatSpec
    constructFevChoiceTextBlockTermReportFormatSpecFromInputStream(FevInputStream in) throws FevStreamException {
        
        // Reads the handle, version and data through the base factory, then checks that the result
        // is a note spec before casting. If the stream holds another kind, it logs fatally.
        FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec =
            FevTextBlockTermReportFormatSpec.constructFevTextBlockTermReportFormatSpecFromInputStream(in);
        
        if (! (textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec)) {
            
            Log.fatal("Expecting FevNoteTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClass());
        }
        
        return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
    }
}
