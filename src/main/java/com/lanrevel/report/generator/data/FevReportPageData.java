/*
 * One report page: an ordered list of text blocks stacked from the top of the page, plus an
 * optional index into the parent report data's shared page-graphics store. When a text block is
 * added, its own page graphics are moved into that shared store and replaced by an index, so pages
 * and blocks both hold only indices the parent resolves. handleClick and draw walk the blocks in
 * the same order and add up their pixel heights, so a click maps to the block drawn at that
 * height. Page graphics are painted separately by drawGraphics. The stream format has three
 * versions: an unversioned layout read as version 0, version 1 whose page graphics are read and
 * dropped, and version 2 with the index.
 */
package com.lanrevel.report.generator.data;

import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

//======================================================================
public class FevReportPageData extends FevObject implements FevStreamable {
//======================================================================
    private static final byte    CURRENT_VERSION             = 2;
    /**
     * OLD_HANDLE ends the unversioned layout; HANDLE brackets every versioned layout on both write
     * and read.
     */
    private static final int     OLD_HANDLE                  = 1379;
    private static final int     HANDLE                      = 1380;

    /**
     * Holds the version read while reading, then is reset so write always emits CURRENT_VERSION.
     */
    private byte                 version                     = CURRENT_VERSION;

    /**
     * The parent owns the graphics store, so this page and its text blocks resolve their graphics
     * indices only through it.
     */
    private FevReportData        parentReportData;
    /**
     * A negative value means the page has no graphics; getPageGraphics then returns null and
     * drawGraphics returns without drawing.
     */
    private int                  pageGraphicsIndex           = -1;     // see FevReportData.getPageGraphics(int)
    /**
     * List order is top-to-bottom order on the page, which handleClick and draw both depend on.
     */
    private ArrayList<FevTextBlock> pageTextBlocks           = new ArrayList<FevTextBlock>();

    //-----------------------------------------------------------------------
    public FevReportPageData(                            FevReportData              parentReportData){
    //-----------------------------------------------------------------------
        this.parentReportData = parentReportData;
    }
    //-----------------------------------------------------------------------
    public void setPageGraphicsIndex(                    int                        pageGraphicsIndex){
    //-----------------------------------------------------------------------
        this.pageGraphicsIndex = pageGraphicsIndex;
    }
    //-----------------------------------------------------------------------
    public FevPageGraphics getPageGraphics() {
    //-----------------------------------------------------------------------
        if (pageGraphicsIndex < 0)
            return null;
        // The index must be valid in the parent's store; otherwise the list lookup throws
        // IndexOutOfBoundsException.
        return parentReportData.getPageGraphics(pageGraphicsIndex);
    }
    //-----------------------------------------------------------------------
    public FevPageGraphics getPageGraphics(          int                        pageGraphicsIndexInReportDataStore) {
    //-----------------------------------------------------------------------
        return parentReportData.getPageGraphics(pageGraphicsIndexInReportDataStore);
    }
    //-----------------------------------------------------------------------
    public void addTextBlock(                            FevTextBlock               textBlock      ) {
    //-----------------------------------------------------------------------
        FevPageGraphics pageGraphics = textBlock.getTextBlockPageGraphics();
        // A block with graphics has them moved into the shared store, where equal graphics map to
        // one existing index.
        if (pageGraphics != null) {
            int pageGraphicsIndexOfTextBlock = parentReportData.addPageGraphicsToStore(pageGraphics);
            // The block keeps only the index from here on, so it needs the parent link set next to
            // reach its graphics.
            textBlock.setPageGraphicsIndexInReportDataAndRemoveTextBlockPageGraphics(pageGraphicsIndexOfTextBlock);
        }
        // The link is set on every block, with or without graphics, so each block can reach this
        // page.
        textBlock.setParentReportPageData(this);
        pageTextBlocks.add(textBlock);
    }

    //-----------------------------------------------------------------------
    public FevPair<FevDataFormSpec, FevActionInfo>
                                       handleClick(      final FevPoint               mousePoint     ) {
    //-----------------------------------------------------------------------
        int textBlockY = 0;
        int mouseY = mousePoint.getY();
        // Stays null if no block covers mouseY, which the check after the loop turns into a null
        // result.
        FevTextBlock clickedTextBlock = null;
        for (FevTextBlock textBlock : pageTextBlocks) {
            // Each block covers an interval that includes its top edge and excludes its bottom
            // edge. For example, with heights 100 and 50, y = 99 hits the first block, y = 100
            // hits the second at relative y 0, and y = 0 hits the first block.
            if (textBlockY <= mouseY && mouseY < textBlockY + textBlock.getSizeInPixels().getHeight()) {
                clickedTextBlock = textBlock;
                break;
            }
            // textBlockY adds up the heights of the blocks passed over, so after a hit it is the
            // top edge of the clicked block.
            textBlockY += textBlock.getSizeInPixels().getHeight();
        }
        // A click at y < 0 or at or below the bottom edge of the last block returns null.
        if (clickedTextBlock == null)
            return null;
        // Shifts the click into the block's own coordinates. For example, with heights 100 and 50
        // and y = 120, the second block is hit with textBlockY = 100, so it receives y = 20.
        FevPoint textBlockRelativeMousePoint = mousePoint.translate(0, -textBlockY);

        // The clicked block decides what the click does; its result, which may be null, is
        // returned unchanged.
        return clickedTextBlock.handleActiveReportMouseClick(textBlockRelativeMousePoint);
    }

    //-----------------------------------------------------------------------
    public void drawGraphics(                          final FevDimension                pageSize,
                                                                               final FevG2D               g2D            ) {
    //-----------------------------------------------------------------------
        if (pageGraphicsIndex < 0)
            return;
        // The state is pushed so the scale and clip below do not leak to later drawing; finally
        // pops it even when painting throws.
        g2D.pushState();
        try {
            FevPageGraphics pageGraphics = parentReportData.getPageGraphics(pageGraphicsIndex);
            if (!g2D.isScreen()) {
                // Scale the page graphics down when not drawing to the screen.
                g2D.scale(0.72,0.72);
                // On the Mac, use a very large clipping region when not drawing to the screen.
                if (FevLocalMain.isMac())
                    g2D.setClip(new FevRectangle(0,0,5000,5000));
            }
            // Painted after any scaling and clipping, at the full page size, with 0 as the last
            // argument.
            pageGraphics.paintGraphics(pageSize, g2D, 0);
        } finally {
            g2D.popState();
        }
    }

    //-----------------------------------------------------------------------
    public void draw(                                   final FevG2D               g2D            ) {
    //-----------------------------------------------------------------------
        Log.isReportMargin();
        // Blocks are drawn at x 0 and stacked by height from y 0, the same layout handleClick
        // assumes, so clicks line up with what is drawn.
        final float x = 0.0f;
        float y = 0.0f;

        for (int iteration = 0; iteration < pageTextBlocks.size(); iteration++) {
            // A copy is drawn, so the parent link and iteration count set below change only the
            // copy and never the stored block.
            FevTextBlock textBlock = pageTextBlocks.get(iteration).copy(null);
            textBlock.setParentReportPageData(this);
            // The iteration count is the block's position on this page, starting at 0.
            textBlock.setIterationCount(iteration);
            textBlock.draw(g2D, x, y);

            // Moves down by the copy's height so the next block starts at its bottom edge.
            y+=textBlock.getSizeInPixels().getHeight();
        }
    }

    //-----------------------------------------------------------------------
    @Override
    public void write(                                   final FevOutputStream out) throws FevStreamException {
    //-----------------------------------------------------------------------
        out.writeHandleStartMarker(HANDLE);
        // Always CURRENT_VERSION at this point, so the output is always the version-2 layout that
        // read_V2 parses.
        out.writeByte(version);

        // A value of -1 is written as is, and after reading it again means no graphics.
        out.writeInt(pageGraphicsIndex);    // not in version 0

        // The block count comes before the blocks; read_V0, read_V1 and read_V2 each read it
        // before looping.
        out.writeInt(pageTextBlocks.size());
        for (FevTextBlock textBlock : pageTextBlocks)
            textBlock.write(out);

        out.writeHandleEndMarker(HANDLE);
    }
    //-----------------------------------------------------------------------
    @Override
    public void read(                                    final FevInputStream in) throws FevStreamException {
    //-----------------------------------------------------------------------
        final short OLD_MARKER = 17378 + 1;
        short MARKER = 17378 + 2;
        // readMarker returns whichever of the two accepted markers it finds.
        short marker = in.readMarker(OLD_MARKER, MARKER);
        // The old marker means no version byte follows; the data is read as version 0 and its end
        // is checked against OLD_HANDLE.
        if (marker == OLD_MARKER) {
            version = 0;
            read_V0(in);
            in.readHandleEndMarker(OLD_HANDLE);
        } else {
            version = in.readByte();

            switch (version) {
            // Version 0 data only arrives through the old marker, so a version byte of 0 here is
            // logged as fatal.
            case 0:
                Log.fatal("Should not happen.");
                break;
            // Version 1 page graphics are skipped in read_V1, so the page keeps its default index
            // of -1.
            case 1 :
                read_V1(in);
                break;
            case 2 :
                read_V2(in);
                break;
            // NOTE: Add new cases when writing new versions
            default :
                // Any version byte above 2 is logged as fatal.
                Log.fatal("Unknown version for FevReportPageData: %d", version);
            }

            // All versioned layouts share HANDLE as their end marker.
            in.readHandleEndMarker(HANDLE);
        }

        // Resetting the version means a later write always uses version 2. For example, a page
        // read as version 1 is written back with index -1 because its graphics were dropped.
        version = CURRENT_VERSION;
    }
    //-----------------------------------------------------------------------
    public void read_V0(                               final FevInputStream in) throws FevStreamException {
    //-----------------------------------------------------------------------
        int numberPageGraphicFormats = in.readInt();   // DEPRECATED
        // Older data must contain zero page graphic formats; any other count is logged as fatal.
        if (numberPageGraphicFormats != 0)
            Log.fatal("Expecting 0 page graphic formats from old data. Found: %d", numberPageGraphicFormats);

        // The list is replaced so any blocks held before the read are dropped.
        pageTextBlocks = new ArrayList<FevTextBlock>();

        int numberPageTextBlocks = in.readInt();
        for (int i = 0; i < numberPageTextBlocks; i++) {
            FevTextBlock textBlock = FevTextBlock.constructFevTextBlockFromInputStream(in, null);
            pageTextBlocks.add(textBlock);
            // Each block read from the stream is linked to this page, as addTextBlock does for
            // blocks added in memory.
            textBlock.setParentReportPageData(this);
        }
    }
    //-----------------------------------------------------------------------
    public void read_V1(                               final FevInputStream in) throws FevStreamException {
    //-----------------------------------------------------------------------
        // Page graphics of version 1 are read and discarded
        in.readPossiblyNullFevPageGraphics();

        // After the dropped graphics the layout matches version 0: a block count, then the blocks.
        pageTextBlocks = new ArrayList<FevTextBlock>();

        int numberPageTextBlocks = in.readInt();
        for (int i = 0; i < numberPageTextBlocks; i++) {
            FevTextBlock textBlock = FevTextBlock.constructFevTextBlockFromInputStream(in, null);
            pageTextBlocks.add(textBlock);
            textBlock.setParentReportPageData(this);
        }
    }
    //-----------------------------------------------------------------------
    public void read_V2(                              final FevInputStream in) throws FevStreamException {
    //-----------------------------------------------------------------------
        pageGraphicsIndex = in.readInt();

        pageTextBlocks = new ArrayList<FevTextBlock>();

        int numberPageTextBlocks = in.readInt();
        for (int i = 0; i < numberPageTextBlocks; i++) {
            FevTextBlock textBlock = FevTextBlock.constructFevTextBlockFromInputStream(in, null);
            pageTextBlocks.add(textBlock);
            // Blocks read in every version get the same parent link, so their stored graphics
            // indices resolve through this page's parent.
            textBlock.setParentReportPageData(this);
        }
    }
    //-----------------------------------------------------------------------
    public FevReportPageData(                            final FevInputStream in,
                                                                   final FevReportData        parentReportData) throws FevStreamException {
    //-----------------------------------------------------------------------
        this.parentReportData = parentReportData;
        // FevReportData passes itself here while reading its pages, and the parent is set before
        // reading so this page is always attached to that report's graphics store.
        read(in);
    }
}
