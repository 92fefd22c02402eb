/*
 * Holds one produced report: its production metadata, its pages in order, and a store of page
 * graphics that pages and text blocks reference by index. In memory it is built by calling newPage
 * and then addTextBlock, which always appends to the most recent page. addPageGraphicsToStore
 * removes duplicates so equal graphics are stored once. The stream format is a start handle, a
 * version byte, the metadata, the page count and pages, the graphics count and graphics, and an
 * end handle. Reading also accepts an older unversioned layout that has no graphics store.
 */
package com.lanrevel.report.generator.data;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

//===========================================================================
public class FevReportData extends FevObject implements FevStreamable {
//===========================================================================
    private static final byte    CURRENT_VERSION             = 1;

    /**
     * Holds the version just read while reading and is reset to CURRENT_VERSION afterwards, so it
     * is always the current one when write runs.
     */
    private byte                 version                     = CURRENT_VERSION;
    /**
     * Starts as error metadata until addMetaData replaces it, so write always has a metadata
     * object to serialize.
     */
    private FevReportProductionMetaData metaData
                                                             = FevReportProductionMetaData.getErrorReportProductionMetaData();
    /**
     * In report order; the last element is the page that addTextBlock fills, so newPage must have
     * been called at least once before it.
     */
    private ArrayList<FevReportPageData> pages               = new ArrayList<FevReportPageData>();
    /**
     * Page graphics shared by the pages and text blocks, referenced by index.
     * Stored in the report data since version 1; version 0 data has none.
     */
    private ArrayList<FevPageGraphics> pageGraphicsStore     = new ArrayList<FevPageGraphics>();

    /**
     * Handle 0 ends the older unversioned layout; handle 1 brackets the versioned layout on both
     * write and read.
     */
    private static final int SERIALIZATION_HANDLE_0 = 9871;
    private static final int SERIALIZATION_HANDLE_1 = 9872;

    /**
     * Builds empty report data to be filled by newPage, addTextBlock and addMetaData.
     */
    public FevReportData() {
    }

    //-----------------------------------------------------------------------
    public FevReportProductionMetaData getMetaData() {
    //-----------------------------------------------------------------------
        return metaData;
    }
    //-----------------------------------------------------------------------
    public int getNumberPages() {
    //-----------------------------------------------------------------------
        return pages.size();
    }
    //-----------------------------------------------------------------------
    public void ensureAllAssetsAreLoaded() {
    //-----------------------------------------------------------------------
        for (FevPageGraphics pageGraphics: pageGraphicsStore)
            pageGraphics.ensureAllAssetsAreLoaded();
    }
    //-----------------------------------------------------------------------
    public void addMetaData(                             FevReportProductionMetaData metaData){
    //-----------------------------------------------------------------------
        this.metaData = metaData;
    }
    //-----------------------------------------------------------------------
    public void addTextBlock(                            FevTextBlock               textBlock       ) {
    //-----------------------------------------------------------------------
        pages.get(pages.size()-1).addTextBlock(textBlock);
    }
    //-----------------------------------------------------------------------
    public void newPage(                                 FevPageGraphics            pageGraphics    ) {
    //-----------------------------------------------------------------------
        FevReportPageData pageData = new FevReportPageData(this);
        // A page created without graphics keeps the page data's default index, which means it has
        // no graphics.
        if (pageGraphics != null) {
            // Equal graphics reuse an existing slot, so many pages can share one stored entry.
            int pageGraphicsIndex = addPageGraphicsToStore(pageGraphics);
            pageData.setPageGraphicsIndex(pageGraphicsIndex);
        }
        // The new page goes to the end of the list and becomes the target of every following
        // addTextBlock.
        pages.add(pageData);
    }
    //-----------------------------------------------------------------------
    public int addPageGraphicsToStore(                   FevPageGraphics            pageGraphics    ) {
    //-----------------------------------------------------------------------
        // Try to find a matching page graphics
        for (int pageGraphicsIndex = 0; pageGraphicsIndex < pageGraphicsStore.size(); pageGraphicsIndex++) {
            // Linear scan using equals. For example, with store [A, B], adding a value equal to B
            // returns 1 and leaves the store at two entries, while adding a new C returns 2.
            FevPageGraphics probePageGraphics = pageGraphicsStore.get(pageGraphicsIndex);
            if (probePageGraphics.equals(pageGraphics))
                return pageGraphicsIndex;
        }
        // If we still haven't found a match, add the specified pageGraphics to the report data store
        pageGraphicsStore.add(pageGraphics);
        // The index of the entry just appended, which pages and text blocks keep in place of the
        // graphics object.
        return pageGraphicsStore.size() - 1;
    }
    //-----------------------------------------------------------------------
    public FevPageGraphics getPageGraphics(              int                         pageGraphicsIndex) {
    //-----------------------------------------------------------------------
        return pageGraphicsStore.get(pageGraphicsIndex);
    }
    //-----------------------------------------------------------------------
    public Iterator<FevReportPageData> pageIterator() {
    //-----------------------------------------------------------------------
        return pages.iterator();
    }
    //-----------------------------------------------------------------------
    @Override
    public void write(                                FevOutputStream                  out) throws FevStreamException {
    //-----------------------------------------------------------------------
        out.writeHandleStartMarker(SERIALIZATION_HANDLE_1);
        // This is CURRENT_VERSION, so output is always read back through the versioned branch and
        // read_V1.
        out.writeByte(version);

        // The field order here must match read_V1 exactly: metadata, page count and pages, then
        // graphics count and graphics.
        metaData.write(out);

        out.writeInt(pages.size());
        for (FevReportPageData reportPageData : pages)
            reportPageData.write(out);

        // Pages hold only indices into this store, so the store can follow the pages in the
        // stream.
        out.writeInt(pageGraphicsStore.size());
        for (FevPageGraphics pageGraphics : pageGraphicsStore)
            pageGraphics.write(out);

        out.writeHandleEndMarker(SERIALIZATION_HANDLE_1);
    }
    //-----------------------------------------------------------------------
    @Override
    public void read(                                  FevInputStream                   in) throws FevStreamException {
    //-----------------------------------------------------------------------
        final short MARKER_FIRST = 25870 + 1;
        final short MARKER_SECOND = 25870 + 2;
        // readMarker is given both accepted markers and returns the one it finds, which selects
        // the layout below.
        short marker = in.readMarker(MARKER_FIRST, MARKER_SECOND);
        // The first marker is the older layout: no version byte and no graphics store, with its
        // end checked against handle 0.
        if (marker == MARKER_FIRST) {
            read_V0(in);
            in.readHandleEndMarker(SERIALIZATION_HANDLE_0);
        } else if (marker == MARKER_SECOND) {
            // The second marker means a version byte follows, then the body and the handle-1 end
            // marker.
            readVersionedData(in);
        } else {
            // Any other marker value is logged as fatal.
            Log.fatal("Invalid marker for FevReportData: %d", marker);
        }

        // Resetting the version means a later write always uses the current format. For example,
        // data read in the older layout is written back with version byte 1 and a graphics count
        // of 0, because read_V0 never fills the store.
        version = CURRENT_VERSION;
    }
    //-----------------------------------------------------------------------
    private void readVersionedData(                    FevInputStream                   in) throws FevStreamException {
    //-----------------------------------------------------------------------
        version = in.readByte();

        // Version 1 is the only version handled; any other byte is logged as fatal.
        switch (version) {
        case 1 :
            read_V1(in);
            break;
        // NOTE: Add new cases when writing new versions
        default :
            Log.fatal("Unknown version for Report Data: %s", version);
        }

        // The end handle is checked after the body for that version, so the body must consume
        // exactly the bytes it wrote.
        in.readHandleEndMarker(SERIALIZATION_HANDLE_1);
    }
    //-----------------------------------------------------------------------
    private void read_V0(                              FevInputStream                   in) throws FevStreamException {
    //-----------------------------------------------------------------------
        metaData = new FevReportProductionMetaData(in);

        // Only the pages are replaced; the graphics store keeps its current contents, which are
        // empty for an instance built from a stream.
        pages = new ArrayList<FevReportPageData>();

        int numberPages = in.readInt();
        for (int i = 0; i < numberPages; i++) {
            // Each page gets this object as its parent, so the graphics indices it reads resolve
            // against this report's store.
            FevReportPageData reportPageData = new FevReportPageData(in, this);
            pages.add(reportPageData);
        }
    }
    //-----------------------------------------------------------------------
    private void read_V1(                               FevInputStream                   in) throws FevStreamException {
    //-----------------------------------------------------------------------
        metaData = new FevReportProductionMetaData(in);

        pages = new ArrayList<FevReportPageData>();

        int numberPages = in.readInt();
        for (int i = 0; i < numberPages; i++) {
            FevReportPageData reportPageData = new FevReportPageData(in, this);
            pages.add(reportPageData);
        }

        // The store is rebuilt after the pages. Pages hold only indices, so nothing is looked up
        // while the pages are read.
        pageGraphicsStore = new ArrayList<FevPageGraphics>();

        int numberPageGraphics = in.readInt();
        for (int i = 0; i < numberPageGraphics; i++) {
            // Entries are added in stream order, so their positions match the indices written by
            // the pages.
            FevPageGraphics pageGraphics = new FevPageGraphics(in);
            pageGraphicsStore.add(pageGraphics);
        }
    }
    //-----------------------------------------------------------------------
    public FevReportData(                              FevInputStream                   in) throws FevStreamException {
    //-----------------------------------------------------------------------
        read(in);
    }

}
