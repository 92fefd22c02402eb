/*
 * Describes how an image term is laid out in a report, using a single target size. That size
 * drives two builders: one makes a text block holding the real image scaled to the size, the other
 * a model block holding a placeholder image of the same size. Specs are treated as values, so the
 * width and height updates return altered copies and leave the receiver unchanged. The size is the
 * only data this class streams; the base class writes the handle and version first, and readData
 * and writeData wrap the size in handle markers.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevStapledFileFieldAncillaryData;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.image.Scalr;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockImageElement;
import com.lanrevel.util.Log;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class FevImageTextBlockTermReportFormatSpec extends FevTextBlockTermReportFormatSpec{

    private static final byte CURRENT_VERSION = 0;
    
    /**
     * Starts at the default thumbnail size, so a spec built with the no-argument constructor has a
     * usable size until readData replaces it. That includes one built by the base class factory
     * before it reads from a stream.
     */
    private FevDimension imageSize = FevStapledFileFieldAncillaryData.DEFAULT_THUMBNAIL_SIZE;

    public
    FevImageTextBlockTermReportFormatSpec() {
        
        super(TEXT_BLOCK_REPORT_FORMAT_SPEC_IMAGE, CURRENT_VERSION);
    }

    public 
    FevImageTextBlockTermReportFormatSpec(FevDimension imageSize) {
        // Chaining to the no-argument constructor sets the image handle and current version first;
        // only then is the default size overwritten.
        this();
    
        this.imageSize = imageSize;
    }

    public FevDimension 
    getImageSize() {
        
        return imageSize;
    }
    
    public FevImageTextBlockTermReportFormatSpec 
    copy() {
        
        return new FevImageTextBlockTermReportFormatSpec(imageSize);
    }
    
    public FevImageTextBlockTermReportFormatSpec 
    getCopyWithUpdatedWidth(int width) {

        // Copies, then replaces only the width and keeps the height. For a 100x80 spec, width 150
        // gives a 150x80 copy, and this spec stays 100x80.
        FevImageTextBlockTermReportFormatSpec copy = copy();
        copy.imageSize = new FevDimension(width, imageSize.getHeight());
        return copy;
    }
    
    public FevImageTextBlockTermReportFormatSpec 
    getCopyWithUpdatedHeight(int height) {

        // Mirror of the width update: the height changes and the width is kept.
        FevImageTextBlockTermReportFormatSpec copy = copy();
        copy.imageSize = new FevDimension(imageSize.getWidth(), height);
        return copy;
    }
    
    public int 
    getWidth() {
        
        return imageSize.getWidth();
    }
    
    public int 
    getHeight() {
        
        return imageSize.getHeight();
    }
    

    public FevTextBlock 
    getTextBlock(FevImage image) {
        
        // Starts from a block with no parent, sized to imageSize, so the block has the spec's size
        // whatever the incoming image measures.
        FevTextBlock textBlock = new FevTextBlock((FevTextBlock) null, imageSize);

        FevImage scaledImage = image;
        
        // Make sure our memory representation conforms.
        //
        if (! (image.getImageSize().equals(imageSize))) {
            
            // Only a size mismatch triggers a resize; an image already at imageSize is used as is.
            // Otherwise the buffered image is resized toward imageSize's width and height with the
            // ultra-quality method, fit-to-width mode and an antialiasing pass. The result is
            // wrapped in a new FevImage that replaces the reference used below.
            BufferedImage scaledBufferImage = 
                Scalr.resize(
                    image.getBufferedImage(),
                    Scalr.Method.ULTRA_QUALITY,
                    Scalr.Mode.FIT_TO_WIDTH,
                    imageSize.getWidth(),
                    imageSize.getHeight(),
                    Scalr.OP_ANTIALIAS);
        
            scaledImage = new FevImage(scaledBufferImage);
        }

            
        FevTextBlockImageElement textBlockImageElement = 
            new FevTextBlockImageElement(textBlock, new FevPoint(0,0), scaledImage);
        
        // The element sits at the origin. The block returned by the add call, not the one created
        // above, is what this method hands back.
        textBlock = textBlock.getCopyWithAddedTextBlockElement(new FevPoint(0,0), textBlockImageElement);
        
        return textBlock;
    }
    
    public FevTextBlock 
    getTextBlockModel() {
    
        // Same layout as getTextBlock, but with a placeholder image of imageSize, giving a model
        // of the term's appearance without real image data.
        FevTextBlock textBlock = new FevTextBlock((FevTextBlock) null, imageSize);
        
        FevTextBlockImageElement textBlockImageElement = 
            new FevTextBlockImageElement(textBlock, new FevPoint(0,0), FevImageServices.getPlaceHolderImage(imageSize));
        
        textBlock = textBlock.getCopyWithAddedTextBlockElement(new FevPoint(0,0), textBlockImageElement);
        
        return textBlock;
    }

    private int 
    getMaximumChoiceLength(FevChoiceFieldAncillaryData choiceFieldAncillaryData) {
        
        ArrayList<FevString> choiceStrings = choiceFieldAncillaryData.getChoices();
        
        int maxLength = 0;
        
        for (FevString choiceString: choiceStrings) {
            
            maxLength = Math.max(maxLength, choiceString.length());
        }
        
        return maxLength;
    }
    
    @Override
    protected void 
    readData(FevInputStream in) throws FevStreamException {
        
        // Reads the start marker for this spec's handle, pairing with the one writeData emits
        // before the size.
        in.readHandleStartMarker(handle);
        
        // Version zero is the only layout known here and holds just the size; any other version is
        // logged as fatal.
        switch (getVersion()) {
        case 0:
            readData_V0(in);
            break;
            
        default:
            // Should never get here.
            Log.fatal("Illegal version: %d", getVersion());
            break;
        }
        
        in.readHandleEndMarker(handle);
    }
    
    protected void
    readData_V0(FevInputStream in) throws FevStreamException {

        imageSize = new FevDimension(in);
    }

    @Override
    protected void 
    writeData(FevOutputStream out) throws FevStreamException {
        
        out.writeHandleStartMarker(handle);

        // Writes the same layout readData_V0 reads: start marker, size, end marker. The handle and
        // version byte come before it, from the base write.
        imageSize.write(out);
        
        out.writeHandleEndMarker(handle);
    }
    
    public static FevImageTextBlockTermReportFormatSpec
    constructFevChoiceTextBlockTermReportFormatSpecFromInputStream(FevInputStream in) throws FevStreamException {
        
        // Reads the handle, version and data through the base factory, then checks that the result
        // is an image spec before casting. If the stream holds a different kind, it logs fatally.
        FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec =
            FevTextBlockTermReportFormatSpec.constructFevTextBlockTermReportFormatSpecFromInputStream(in);
        
        if (! (textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec)) {
            
            Log.fatal("Expecting FevImageTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClass());
        }
        
        return (FevImageTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
    }
}
