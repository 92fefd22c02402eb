/*
 * Keeps an ordered list of page graphic formats whose index is the drawing layer: paintGraphics
 * paints the whole-form graphic first and the rest in list order, so later entries cover earlier
 * ones. Formats are appended, moved between layers, shown or hidden by group name, and copied with
 * heights adjusted from text block rectangle changes. adjustPageGraphicsForReportDisplay drops
 * formats that are not report-visible and records their former indices. write and read_V3 stream
 * those indices with the formats, description and type. IDs come from a shared counter, and
 * equality rests on the ID and the recorded indices.
 */
package com.lanrevel.pagegraphics;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements FevStreamable through write and read; the record is bracketed by SERIALIZATION_HANDLE
 * markers and carries a version byte so older layouts still load.
 */
public class FevPageGraphics extends FevObject implements FevStreamable
{
    /**
     * Version byte that write emits; read accepts 0 through this value, and each version's layout
     * extends the previous one with fields at the end.
     */
    private static final int CURRENT_VERSION = 3;
    
    /**
     * Shared by all instances; getAndIncrement hands out each value once, starting at 0, so IDs
     * from separate allocations differ within a run.
     */
    private static AtomicInteger pageGraphicsIDAtomicInteger = new AtomicInteger(0);
    
    /**
     * Values stored in formOrReportType and passed to a newly created whole-form graphic; nothing
     * here checks that a stored value is one of these ten.
     */
    public static final int PAGE_GRAPHICS_TYPE_REPORT_HEADER = 0;
    public static final int PAGE_GRAPHICS_TYPE_REPORT_LEVEL_TEXT_BLOCK = 1;
    public static final int PAGE_GRAPHICS_TYPE_REPORT_DETAIL_TEXT_BLOCK = 2;
    public static final int PAGE_GRAPHICS_TYPE_FORM = 3;
    public static final int PAGE_GRAPHICS_TYPE_SUB_FORM = 4;
    public static final int PAGE_GRAPHICS_TYPE_SELECTION_LIST = 5;
    public static final int PAGE_GRAPHICS_TYPE_DETAIL_LINES_HEADER = 6;
    public static final int PAGE_GRAPHICS_TYPE_DEFINITION = 7;
    public static final int PAGE_GRAPHICS_TYPE_REPORT_PAGE_HEADER_FOOTER = 8;
    public static final int PAGE_GRAPHICS_TYPE_SELECTION_LIST_HEADER_FOOTER = 9;
    
    /**
     * Holds the stream version only while read dispatches; read resets it to CURRENT_VERSION
     * afterwards.
     */
    private byte version = CURRENT_VERSION;
    
    /**
     * Index 0 is painted first and the highest index last, so the last entry is the top layer.
     */
    private ArrayList<FevPageGraphicsFormat> pageGraphicsFormats;
    private FevPageFormat pageFormat;
    /**
     * When set, this decides getGraphicPageSizeInPixels ahead of pageFormat.
     */
    private FevTextBlock textBlock;
    
    /**
     * Reached only through isSave and setSave here; write does not stream it and copyData does not
     * copy it.
     */
    private boolean save = true;
    private FevString description;
    private int formOrReportType;
    
    // local identifier for this instance; reassigned for layout-adjusted copies and after reading:
    private int pageGraphicsID;
    
    // entries are indices into pageGraphicsFormats where format should be invisible:
    private ArrayList<Integer> invisibleFormats = new ArrayList<Integer>();
    
    /**
     * Marker value written before and after the record; read expects the same value at both ends.
     */
    private static final int SERIALIZATION_HANDLE = 2369;
    
    /**
     * Gives a fresh ID and an empty list; copy uses it too, and copyData then replaces the ID with
     * the source's.
     */
    private FevPageGraphics(){
        this.pageGraphicsFormats = new ArrayList<FevPageGraphicsFormat>();
        this.pageGraphicsID = pageGraphicsIDAtomicInteger.getAndIncrement();
    }
    
    public FevPageGraphics(FevString description, int formOrReportType)
    {
        this();
        this.description = description;
        this.formOrReportType = formOrReportType;
    }
    
    /**
     * Same count as getNumberPageGraphics.
     */
    public int size()
    {
        return pageGraphicsFormats.size();
    }
    
    /**
     * The index is the layer; an out-of-range index throws from ArrayList.get.
     */
    public FevPageGraphicsFormat get(int index)
    {
        return pageGraphicsFormats.get(index);
    }
    
    public FevString getDescription()
    {
        return description;
    }
    
    public void setDescription(FevString description)
    {
        this.description = description;
    }
    
    public int getFormOrReportType()
    {
        return formOrReportType;
    }

    public void setFormOrReportType(int formOrReportType)
    {
        this.formOrReportType = formOrReportType;
    }

    public int getNumberPageGraphics()
    {
        return pageGraphicsFormats.size();
    }
    
    /**
     * Linear search with each entry's equals, returning the first matching index as the layer;
     * when nothing matches, Log.fatal is called and -1 is returned.
     */
    public int getLayer(FevPageGraphicsFormat pageGraphicsFormat)
    {
        if( pageGraphicsFormat == null )
        {
            Log.fatal("pageGraphicsFormat should not be null.");
        }
        
        for(int index = 0; index < pageGraphicsFormats.size(); index++)
        {
            FevPageGraphicsFormat probeGraphicsFormat = pageGraphicsFormats.get(index);
            if( probeGraphicsFormat.equals(pageGraphicsFormat) )
            {
                return index;
            }
        }
        
        Log.fatal("Could not find page graphic format (%s) in page graphic formats.", pageGraphicsFormat.getGraphicName());
        return -1;
    }
    
    /**
     * Removes the format and reinserts it one index higher, so it paints after its former upper
     * neighbour. Example with five entries and layer 3: four remain after removal, 3 + 1 = 4 is
     * not below 4, so it is appended at index 4; with layer 2 it is inserted at index 3.
     */
    public void moveGraphicsFormatUp(FevPageGraphicsFormat pageGraphicsFormat)
    {
        int layer = getLayer(pageGraphicsFormat);
        
        if( layer == pageGraphicsFormats.size() - 1)
        {
            Log.fatal("Cannot move last graphic format up a layer. Already at top.");
        }
        
        pageGraphicsFormats.remove(layer);
        if( (layer + 1) >= pageGraphicsFormats.size())
        {
            pageGraphicsFormats.add(pageGraphicsFormat);
        }
        else
        {
            pageGraphicsFormats.add(layer+1, pageGraphicsFormat);
        }
    }
    
    /**
     * Removes the format and reinserts it one index lower, so it paints before its former lower
     * neighbour; layer 3 becomes 2.
     */
    public void moveGraphicsFormatDown(FevPageGraphicsFormat pageGraphicsFormat)
    {
        int layer = getLayer(pageGraphicsFormat);
    
        // Log.fatal is called when the layer is 0 or 1.
        if( layer <= 1)
        {
            Log.fatal("Cannot move last graphic format down a layer. Already at bottom.");
        }
        
        pageGraphicsFormats.remove(layer);
        pageGraphicsFormats.add(layer-1, pageGraphicsFormat);
    }
    
    /**
     * Builds one line per format from the top layer (last index) down to index 0, each followed by
     * a newline. Whole-form graphics are left out, and a name that is blank after aggressiveTrim
     * is shown as "<Unnamed " plus the format's default name prefix plus ">".
     */
    public FevString getLayerPicture()
    {
    	FevStringBuilder sb = new FevStringBuilder();
    	for(int i = pageGraphicsFormats.size() - 1; i >= 0; i--)
    	{
    		FevPageGraphicsFormat pageGraphicsFormat = pageGraphicsFormats.get(i);
    		if( pageGraphicsFormat.isWholeFormGraphic() ) // don't show in layer picture
    		{
    			continue;
    		}
    		FevString graphicName = pageGraphicsFormat.getGraphicName().toFevString();
    		if( graphicName.aggressiveTrim().length() == 0 )
    		{
    			FevString prefix = pageGraphicsFormat.getDefaultNamePrefix();
    			graphicName = FevString.format("<Unnamed %s>", prefix);
    		}
    		
    		sb.append(graphicName);
    		sb.append("\n");
    	}
    	return sb.toFevString();
    }
    
    /**
     * Returns the smallest n from 1 up to the number of formats for which no existing name equals
     * the prefix followed by the FevString built from n. With N formats there are N + 1
     * candidates, so when all of 1..N are taken the loop ends and N + 1 is returned. Example: two
     * formats already named with suffixes 1 and 2 make both probes match, so 3 is returned.
     */
    public int getNextPageGraphicFormatNameSuffix(FevPageGraphicsFormat newPageGraphicsFormat)
    {
        FevString prefix = newPageGraphicsFormat.getDefaultNamePrefix();
        
        int suffix = 1;
        for(; suffix <= getNumberPageGraphics(); suffix++)
        {
            boolean alreadyExists = false;
            FevString probeName = prefix.concat(new FevString(suffix));
            for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats)
            {
                FevString graphicName = pageGraphicsFormat.getGraphicName();
                if( graphicName.equals(probeName) )
                {
                    alreadyExists = true;
                    break;
                }
            }
            
            if(!alreadyExists)
            {
                return suffix;
            }
        }
        
        return suffix;
    }
    
    /**
     * Returns the live list, so changes made by the caller change this object's layers.
     */
    public ArrayList<FevPageGraphicsFormat> getPageGraphicsFormats()
    {
        return pageGraphicsFormats;
    }
    
    /**
     * Returns the first format whose name equals the argument; otherwise Log.fatal is called and
     * null is returned.
     */
    public FevPageGraphicsFormat getPageGraphicFormatByName(FevString graphicName)
    {
        for( FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats )
        {
            if( pageGraphicsFormat.getGraphicName().equals(graphicName) )
            {
                return pageGraphicsFormat;
            }
        }
        
        Log.fatal("Cannot find page graphic format: %s", graphicName);
        return null;
    }
    
    /**
     * Appends at the highest index, so the new format paints last, and links it back to this
     * object as its parent.
     */
    public void addPageGraphic(FevPageGraphicsFormat pageGraphicsFormat) 
    {
        pageGraphicsFormats.add(pageGraphicsFormat);
        pageGraphicsFormat.setParentPageGraphics(this);
    }
    
    /**
     * Walks the given list from its end, inserting a copy of each non-whole-form format at the
     * front of a temporary list, which keeps their given order; each copy's display position is
     * translated by position. The copies then go in at index 0, before every existing format, and
     * the passed formats themselves are left unchanged.
     */
    public void addNonWholeFormPageGraphicsToTop(ArrayList<FevPageGraphicsFormat> pageGraphicFormatsToAdd, FevPoint position) 
    {
        ArrayList<FevPageGraphicsFormat> filteredPageGraphicFormatsToAdd = new ArrayList<FevPageGraphicsFormat>();
        for(int i = pageGraphicFormatsToAdd.size()-1; i >= 0; i--)
        {
            FevPageGraphicsFormat pageGraphicsFormat = pageGraphicFormatsToAdd.get(i);
            if( !pageGraphicsFormat.isWholeFormGraphic() )
            {
                FevPageGraphicsFormat copy = pageGraphicsFormat.copy();
                copy.setDisplayPosition(copy.getDisplayPosition().translate(position));
                filteredPageGraphicFormatsToAdd.add(0, copy);
            }
        }
        pageGraphicsFormats.addAll(0, filteredPageGraphicFormatsToAdd);
    }
    
    public void removePageGraphic(FevPageGraphicsFormat pageGraphicsFormat)
    {
        // The parent link is cleared even when the format was not in the list; Log.fatal reports
        // that case.
        boolean removed = pageGraphicsFormats.remove(pageGraphicsFormat);
        pageGraphicsFormat.setParentPageGraphics(null);
        if( !removed )
        {
            Log.fatal("Attempt to remove page graphic format that is not in the page graphics. ID: %d", pageGraphicsFormat.getPageGraphicID());
        }
    }
    
    /**
     * Showing a block first hides every member of its major block, so it ends up the only visible
     * one among them. Example: showing "Totals.B" hides each format whose group name starts with
     * "Totals." and then shows those whose group name is exactly "Totals.B". Hiding touches only
     * exact matches.
     */
    public void setBlockVisibility(FevString blockName, boolean visible)
    {
        // turn off all other blocks in major block:
        if( visible )
        {
            turnOffAllMajorBlockMembers(blockName);
        }
        
        ArrayList<FevPageGraphicsFormat> graphicFormatsWithBlockName = getGraphicFormatsWithBlockName(blockName);
        for(FevPageGraphicsFormat pageGraphicsFormat : graphicFormatsWithBlockName)
        {
            pageGraphicsFormat.setVisible(visible);
        }
    }

    public void turnOffAllMajorBlockMembers(FevString blockName)
    {
        // The major block is the text before the first period; a name without a period hides
        // nothing.
        int periodIndex = blockName.indexOf(FevChar.PERIOD);
        if( periodIndex == -1 )
        {
            return;
        }
        
        FevString majorBlockName = blockName.substring(0, periodIndex);
        FevString majorBlockNamePrefix = majorBlockName.concat(FevChar.PERIOD);
        for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats)
        {
            if( pageGraphicsFormat.getGroupName().startsWith(majorBlockNamePrefix))
            {
                pageGraphicsFormat.setVisible(false);
            }
        }
    }
    
    /**
     * Exact group name matches, in list order.
     */
    private ArrayList<FevPageGraphicsFormat> getGraphicFormatsWithBlockName(FevString blockName)
    {
        ArrayList<FevPageGraphicsFormat> graphicFormatsWithBlockName = new ArrayList<FevPageGraphicsFormat>();
        for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats)
        {
            if( pageGraphicsFormat.getGroupName().equals(blockName) )
            {
                graphicFormatsWithBlockName.add(pageGraphicsFormat);
            }
        }
        return graphicFormatsWithBlockName;
    }

        
    /**
     * Depends only on the ID; equals also requires equal IDs, so equal objects share a hash code.
     */
    public int hashCode()
    {
        return pageGraphicsID;
    }
    
    /**
     * Equal when IDs match and invisibleFormats hold the same indices in the same order. Because
     * copy keeps the source's ID, a plain copy equals its source while their invisible indices
     * agree; getCopyWithLayoutAdjustments and read assign new IDs.
     */
    public boolean equals(Object o)
    {
        if( !(o instanceof FevPageGraphics))
        {
            return false;
        }
        FevPageGraphics comparee = (FevPageGraphics) o;
        if( comparee.pageGraphicsID != this.pageGraphicsID )
        {
            return false;
        }
        if( comparee.invisibleFormats.size() != this.invisibleFormats.size() )
        {
            return false;
        }
        for(int i=0; i < this.invisibleFormats.size(); i++)
        {
            if( !comparee.invisibleFormats.get(i).equals(this.invisibleFormats.get(i)) )
            {
                return false;
            }
        }
        return true;
    }

    public FevPageFormat getPageFormat()
    {
        return pageFormat;
    }

    public void setPageFormat(FevPageFormat pageFormat)
    {
        this.pageFormat = pageFormat;
    }

    public FevTextBlock getTextBlock()
    {
        return textBlock;
    }

    public void setTextBlock(FevTextBlock textBlock)
    {
        this.textBlock = textBlock;
    }

    public boolean isSave()
    {
        return save;
    }

    public void setSave(boolean save)
    {
        this.save = save;
    }
    
    public Iterator<FevPageGraphicsFormat> iterator()
    {
        return pageGraphicsFormats.iterator();
    }
    
    /**
     * Returns the first FevWholePageGraphicFormat in the list. If there is none, one is created,
     * given this parent and the current formOrReportType, and appended at the highest index, so
     * this getter can grow the list.
     */
    public FevWholePageGraphicFormat getWholeFormGraphicsFormat()
    {
        for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats)
        {
            if(pageGraphicsFormat instanceof FevWholePageGraphicFormat)
            {
                return (FevWholePageGraphicFormat)pageGraphicsFormat;
            }
        }
        
        // need to set up whole form graphics format properly:
        FevWholePageGraphicFormat wholeFormGraphicFormat = new FevWholePageGraphicFormat();
        wholeFormGraphicFormat.setParentPageGraphics(this);
        wholeFormGraphicFormat.setFormOrReportType(formOrReportType);
        pageGraphicsFormats.add(wholeFormGraphicFormat);
        return wholeFormGraphicFormat;
    }
    
    /**
     * A set text block decides the size; otherwise the page format's paper size is used, with
     * Log.fatal called first if no page format is set.
     */
    public FevDimension getGraphicPageSizeInPixels()
    {
        if( textBlock != null )
        {
            return textBlock.getSizeInPixels();
        }
        
        if( pageFormat == null )
        {
            Log.fatal("Page format not set in page graphics.");
        }
        return pageFormat.getPaperSizeInPixels();
    }
    
    public void removeGraphicFormatPanels()
    {
        for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats)
        {
            pageGraphicsFormat.removeGraphicFormatPanel();
        }
    }
    
    public void ensureAllAssetsAreLoaded()
    {
        for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats)
        {
            pageGraphicsFormat.ensureAllAssetsAreLoaded();
        }
    }
    
    /**
     * The result is a copy with a new ID, so it is not equal to this object; indices in
     * rectangleChanges address the copy's formats, which keep this list's order. The first pass
     * applies each non-text change alone; the second gives all members of a named group the same
     * height increase, replacing the first pass's rectangle for grouped rectangles and ellipses.
     */
    public FevPageGraphics getCopyWithLayoutAdjustments(ArrayList<FevTextBlock.FevRectangleChange> rectangleChanges)
    {
        FevPageGraphics copy = copy();
        copy.pageGraphicsID = pageGraphicsIDAtomicInteger.getAndIncrement();
        
        // handle solo graphics:
        for( FevTextBlock.FevRectangleChange rectangleChange : rectangleChanges )
        {
            if( !rectangleChange.istext )
            {
                FevPageGraphicsFormat pageGraphicsFormat = copy.get(rectangleChange.graphicOrTextIndex);
                // The new position is the drawn rectangle's position shifted vertically by the
                // change's position shift; rectangles and ellipses also get a rectangle at the
                // origin whose dimension is the drawn one resized by 0 in width and by the height
                // change.
                pageGraphicsFormat.setDisplayPosition(rectangleChange.drawRectangle.getPosition().translate(0, rectangleChange.getVerticalPositionChange()));
                if( pageGraphicsFormat instanceof FevPageRectangleGraphicFormat )
                {
                    FevPageRectangleGraphicFormat pageRectangleGraphicFormat = (FevPageRectangleGraphicFormat) pageGraphicsFormat;
                    pageRectangleGraphicFormat.setRectangle(new FevRectangle(new FevPoint(0,0), rectangleChange.drawRectangle.getDimension().resize(0, rectangleChange.getHeightChange())));
                }
                if( pageGraphicsFormat instanceof FevPageEllipseGraphicFormat )
                {
                    FevPageEllipseGraphicFormat pageEllipseGraphicFormat = (FevPageEllipseGraphicFormat) pageGraphicsFormat;
                    pageEllipseGraphicFormat.setRectangle(new FevRectangle(new FevPoint(0,0), rectangleChange.drawRectangle.getDimension().resize(0, rectangleChange.getHeightChange())));
                }
            }
        }
        
        // handle grouped graphics:
        // first find groups:
        HashSet<FevString> set = new HashSet<FevString>();
        // Groups are gathered from this object's formats; all-whitespace group names count as
        // ungrouped. HashSet order is unspecified, but each group is handled on its own.
        for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats)
        {
            if( pageGraphicsFormat.getGroupName().isAllWhiteSpace() )
            {
                continue;
            }
            set.add( pageGraphicsFormat.getGroupName() );
        }
        ArrayList<FevString> list = new ArrayList<FevString>(set);
        
        // now for each group, find max height increase:
        for(FevString groupName : list )
        {
            // Starting at 0 means negative height changes never shrink a group; the result is the
            // largest change among members that have an entry in rectangleChanges.
            int maxHeightIncrease = 0;
            for(int i = 0; i < pageGraphicsFormats.size(); i++)
            {
                FevPageGraphicsFormat groupedPageGraphicFormat = pageGraphicsFormats.get(i);
                if( !groupedPageGraphicFormat.getGroupName().equals(groupName) )
                {
                    continue;
                }
                
                // look up specific height change:
                for(FevTextBlock.FevRectangleChange rectangleChange : rectangleChanges)
                {
                    if( rectangleChange.graphicOrTextIndex != i )
                    {
                        continue;
                    }
                    
                    int heightChange = rectangleChange.getHeightChange();
                    maxHeightIncrease = Math.max(maxHeightIncrease, heightChange);
                    // Only the first change entry for an index counts.
                    break;
                }
            }
            
            // now adjust each format in group accordingly:
            for(int i = 0; i < pageGraphicsFormats.size(); i++)
            {
                // Stays 0 when a member has no change entry, so that member's height becomes the
                // group's increase alone.
                int originalHeight = 0;
                FevPageGraphicsFormat groupedPageGraphicFormat = copy.pageGraphicsFormats.get(i);
                if( !groupedPageGraphicFormat.getGroupName().equals(groupName) )
                {
                    continue;
                }
                
                for(FevTextBlock.FevRectangleChange rectangleChange : rectangleChanges)
                {
                    if( rectangleChange.graphicOrTextIndex != i )
                    {
                        continue;
                    }
                    
                    originalHeight = rectangleChange.designRectangle.getHeight();
                    break;
                }
                
                FevPoint position = new FevPoint(0, 0);
                // Width comes from the member's own panel size; height is its design height plus
                // the group's largest increase. Example: members with design heights 40 and 60 and
                // changes 10 and 25 both grow by 25, to 65 and 85.
                FevDimension size = new FevDimension(groupedPageGraphicFormat.getPanelSizeFromFormat().getWidth(), originalHeight + maxHeightIncrease);
                FevRectangle updatedRectangle = new FevRectangle(position, size);
                if( groupedPageGraphicFormat instanceof FevPageRectangleGraphicFormat )
                {
                    FevPageRectangleGraphicFormat pageRectangleGraphicFormat = (FevPageRectangleGraphicFormat) groupedPageGraphicFormat;
                    pageRectangleGraphicFormat.setRectangle(updatedRectangle);
                }
                if( groupedPageGraphicFormat instanceof FevPageEllipseGraphicFormat )
                {
                    FevPageEllipseGraphicFormat pageEllipseGraphicFormat = (FevPageEllipseGraphicFormat) groupedPageGraphicFormat;
                    pageEllipseGraphicFormat.setRectangle(updatedRectangle);
                }
            }
        }
        
        return copy;
    }
 
    /**
     * Every format is offered the click, not just the top one, so overlapping formats can all be
     * returned, in order from index 0; the action info itself is not kept.
     */
    public ArrayList<FevPageGraphicsFormat> handleMouseClick(FevPoint relativeMousePoint)
    {
        ArrayList<FevPageGraphicsFormat> clickedFormats = new ArrayList<FevPageGraphicsFormat>();
        for(FevPageGraphicsFormat format : pageGraphicsFormats)
        {
            FevActionInfo actionInfo = format.handleMouseClick(relativeMousePoint);
            if( actionInfo != null )
            {
                clickedFormats.add(format);
            }
        }
        return clickedFormats;
    }
    
    /**
     * Replaces the list with only the formats report-visible in the given context and records the
     * pre-filter indices of the rest. Example: four formats with indices 1 and 3 hidden leave
     * formats 0 and 2 and invisibleFormats [1, 3]. A later call overwrites the record, and its
     * indices then refer to the already filtered list.
     */
    public void adjustPageGraphicsForReportDisplay( FevExecutionContext executionContext )
    {
        ArrayList<FevPageGraphicsFormat> adjustedPageGraphicFormats = new ArrayList<FevPageGraphicsFormat>();
        invisibleFormats = new ArrayList<Integer>();

        for( int formatIndex = 0; formatIndex < pageGraphicsFormats.size(); formatIndex++ )
        {
            FevPageGraphicsFormat format = pageGraphicsFormats.get(formatIndex);
            boolean visible = format.isReportVisible(executionContext);
            if( visible )
            {
                adjustedPageGraphicFormats.add(format);
            }
            else
            {
                invisibleFormats.add(formatIndex);
            }
        }
        
        pageGraphicsFormats = adjustedPageGraphicFormats;
    }
    
    public void paintGraphics(FevDimension pageOrFormSize, FevG2D g2D, int iterationCount)
    {
        // The outer push and pop restore the graphics state even if a paint throws.
        g2D.pushState();
        try
        {
            // The whole-form graphic paints first, with the page or form size and iteration count,
            // so it lies under every other format; this call can add one to the list.
            if(getWholeFormGraphicsFormat().isVisible())
            {
                getWholeFormGraphicsFormat().paint(pageOrFormSize, g2D, iterationCount);
            }

            for( FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats )
            {
                if( pageGraphicsFormat.isWholeFormGraphic() )
                {
                    continue; // already painted above
                }

                if( pageGraphicsFormat.isVisible())
                {
                    // Each format gets its own push and pop so its translation to its drawing
                    // position does not carry into the next format.
                    g2D.pushState();
                    try
                    {
                        g2D.translate(pageGraphicsFormat.getDrawingPosition());
                        pageGraphicsFormat.paint(g2D);
                    }
                    finally
                    {
                        g2D.popState();
                    }
                }
            }
        }
        finally
        {
            g2D.popState();
        }
    }
    
    /**
     * Goes through copyData, so the copy keeps this object's ID.
     */
    public FevPageGraphics copy()
    {
        FevPageGraphics copy = new FevPageGraphics();
        copy.copyData(this);
        return copy;
    }
    
    /**
     * Each format is copied and reparented to the new object, so editing the copy's formats leaves
     * the source's alone. The description reference and the invisible index values are carried
     * over; pageFormat, textBlock and save keep their constructor defaults.
     */
    private void copyData(FevPageGraphics source)
    {
        version = source.version;
        
        pageGraphicsFormats = new ArrayList<FevPageGraphicsFormat>();
        for(FevPageGraphicsFormat pageGraphicsFormat : source.pageGraphicsFormats)
        {
            FevPageGraphicsFormat copy = pageGraphicsFormat.copy();
            copy.setParentPageGraphics(this);
            pageGraphicsFormats.add(copy);
        }
        
        description = source.description;
        formOrReportType = source.formOrReportType;
        pageGraphicsID = source.pageGraphicsID;
        
        invisibleFormats = new ArrayList<Integer>();
        for(Integer formatIndex : source.invisibleFormats)
        {
            invisibleFormats.add(formatIndex);
        }
    }
    
    @Override
    public void write(FevOutputStream out) throws FevStreamException
    {
        // Layout: start marker, version byte, format count, each format, description, type,
        // invisible index count and indices, end marker; read_V3 reads the fields in this order.
        out.writeHandleStartMarker(SERIALIZATION_HANDLE);
        
        out.writeByte(version);
        out.writeInt(pageGraphicsFormats.size());
        for(FevPageGraphicsFormat reportPageGraphicsFormat : pageGraphicsFormats)
        {
            reportPageGraphicsFormat.write(out);
        }
        description.write(out);
        
        out.writeInt(formOrReportType);

        out.writeInt(invisibleFormats.size());
        for(int i=0; i< invisibleFormats.size(); i++)
        {
            out.writeInt(invisibleFormats.get(i));
        }
        
        out.writeHandleEndMarker(SERIALIZATION_HANDLE);
    }
    
    @Override
    public void read(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(SERIALIZATION_HANDLE);
        
        version = in.readByte();
        // Each older layout is a prefix of the next, so fields it lacks keep their current values,
        // and version 0 sets an empty description.
        switch( version )
        {
        case 0:
            read_V0(in);
            break;

        case 1:
            read_V1(in);
            break;

        case 2:
            read_V2(in);
            break;

        case CURRENT_VERSION:
            read_V3(in);
            break;

        default:
            Log.fatal("Unknown version for FevPageGraphics: %d", version);
        }
        
        in.readHandleEndMarker(SERIALIZATION_HANDLE);

        // only care about it for initial reading:
        version = CURRENT_VERSION;

        // IDs are not streamed; a read object gets a fresh one.
        pageGraphicsID = pageGraphicsIDAtomicInteger.getAndIncrement();
    }
    
    /**
     * Version 0 layout: format count, then the formats, each built from the stream and parented to
     * this object.
     */
    public void read_V0(FevInputStream in) throws FevStreamException
    {
        int numberPageGraphicFormats = in.readInt();
        this.pageGraphicsFormats = new ArrayList<FevPageGraphicsFormat>();
        for(int i=0; i<numberPageGraphicFormats; i++)
        {
            FevPageGraphicsFormat reportPageGraphicsFormat = FevPageGraphicsFormat.constructFevReportPageGraphicsFromInputStream(in);
            pageGraphicsFormats.add(reportPageGraphicsFormat);
            reportPageGraphicsFormat.setParentPageGraphics(this);
        }
        description = FevString.EMPTY;
    }

    /**
     * Adds the description after the formats.
     */
    public void read_V1(FevInputStream in) throws FevStreamException
    {
        int numberPageGraphicFormats = in.readInt();
        this.pageGraphicsFormats = new ArrayList<FevPageGraphicsFormat>();
        for(int i=0; i<numberPageGraphicFormats; i++)
        {
            FevPageGraphicsFormat reportPageGraphicsFormat = FevPageGraphicsFormat.constructFevReportPageGraphicsFromInputStream(in);
            pageGraphicsFormats.add(reportPageGraphicsFormat);
            reportPageGraphicsFormat.setParentPageGraphics(this);
        }
        description = FevString.constructFevStringFromInputStream(in);
    }
    
    /**
     * Adds the form or report type after the description.
     */
    public void read_V2(FevInputStream in) throws FevStreamException
    {
        int numberPageGraphicFormats = in.readInt();
        this.pageGraphicsFormats = new ArrayList<FevPageGraphicsFormat>();
        for(int i=0; i<numberPageGraphicFormats; i++)
        {
            FevPageGraphicsFormat reportPageGraphicsFormat = FevPageGraphicsFormat.constructFevReportPageGraphicsFromInputStream(in);
            pageGraphicsFormats.add(reportPageGraphicsFormat);
            reportPageGraphicsFormat.setParentPageGraphics(this);
        }
        description = FevString.constructFevStringFromInputStream(in);
        formOrReportType = in.readInt();
    }
    
    /**
     * Adds the count and values of invisible indices after the type, in the order write emits
     * them.
     */
    public void read_V3(FevInputStream in) throws FevStreamException
    {
        int numberPageGraphicFormats = in.readInt();
        this.pageGraphicsFormats = new ArrayList<FevPageGraphicsFormat>();
        for(int i=0; i<numberPageGraphicFormats; i++)
        {
            FevPageGraphicsFormat reportPageGraphicsFormat = FevPageGraphicsFormat.constructFevReportPageGraphicsFromInputStream(in);
            pageGraphicsFormats.add(reportPageGraphicsFormat);
            reportPageGraphicsFormat.setParentPageGraphics(this);
        }
        description = FevString.constructFevStringFromInputStream(in);
        formOrReportType = in.readInt();
        
        int numberInvisibleFormats = in.readInt();
        invisibleFormats = new ArrayList<Integer>();
        for(int i=0; i<numberInvisibleFormats; i++)
        {
            invisibleFormats.add(in.readInt());
        }
    }
    
    /**
     * Does not call the private constructor, so the format list exists only once a read_Vn creates
     * it and the ID is set at the end of read; field initializers still run first.
     */
    public FevPageGraphics(FevInputStream in) throws FevStreamException
    {
        read(in);
    }
}
