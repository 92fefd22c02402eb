/*
 * Models a rectangle graphic placed on a page form: it holds an outline stroke, a fill, an
 * undisplaced rectangle and rounding settings, and paints, hit-tests, copies and serializes them.
 * The form panel calls isDroppable before creation, then createPageGraphicFormatPanel and
 * setInitialState, which may stretch the shape to a short edit area. Layout scripts edit the live
 * stroke and fill objects through layoutSubordinate. Placement on the page comes from the
 * inherited display position, not from the rectangle's own x and y.
 */
package com.lanrevel.pagegraphics;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevRectangleGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevPageRectangleGraphicFormat extends FevPageGraphicsFormat
{
	/**
	 * Kept mutable so the stroke's layout state can edit it in place; each setter, copy and read
	 * wraps a new one.
	 */
	private FevMutableStroke stroke;

	private static final int DEFAULT_WIDTH = 100;
	private static final int DEFAULT_HEIGHT = 100;
	public static FevDimension getDefaultSize()
	{
		return new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	private FevRectangle rectangle;
	private FevFill fill;
	private boolean rounded = false; 
	private double arcWidth;
	private double arcHeight;

	/**
	 * Starts as a 100 by 100 rectangle at the origin with a white fill and a default stroke; copy
	 * relies on these values being overwritten by copyData.
	 */
	public FevPageRectangleGraphicFormat()
	{
		super(892);
		rectangle = new FevRectangle(0,0,DEFAULT_WIDTH, DEFAULT_HEIGHT);
		fill = new FevFill(true, FevColor.Color_Fev_White, 0, new FevColor(0,0,0,0), new FevColor(0,0,0,0));
		stroke = new FevMutableStroke(new FevStroke(true));
	}
	
    /**
     * The stroke is reset to the default before any size check, so the panel size below is
     * measured with the default stroke width.
     */
    public void setInitialState(FevMasterFormPanel masterFormPanel)
    {
        stroke = new FevMutableStroke(new FevStroke(true));
        // Only when the edit area is shorter than the shape plus its stroke is the shape pinned to
        // the top and stretched to exactly the edit area's height; otherwise the size is left
        // alone.
        if (masterFormPanel.getEditRectangle().getHeight() < getPanelSizeFromFormat().getHeight())
        {
            final FevRectangle editRect = masterFormPanel.getEditRectangle();
            FevPoint displayPosition = getDisplayPosition();
            setDisplayPosition(new FevPoint(displayPosition.getX(), 0));
            rectangle = new FevRectangle(
                rectangle.getX(),
                0,
                rectangle.getWidth(),
                editRect.getHeight());
    		// The panel is moved to the edit area's top and resized to the rectangle alone,
    		// without the stroke allowance added by getPanelSizeFromFormat.
    		graphicFormatPanel.setPosition(graphicFormatPanel.getX(), editRect.getY());
    		graphicFormatPanel.setSize(rectangle.getDimension());
        }
        super.setInitialState(masterFormPanel);
    }

	public FevStroke getStroke()
	{
		return stroke;
	}

	/**
	 * The given stroke is wrapped rather than stored, so later edits go to the wrapper held here.
	 */
	public void setStroke(FevStroke stroke)
	{
		this.stroke = new FevMutableStroke(stroke);
	}

	public FevRectangle getRectangle()
	{
		return rectangle;
	}

	/**
	 * Combines the inherited display position with the rectangle's size; the rectangle's own x and
	 * y are ignored, so hit-testing follows where the graphic is shown.
	 */
	public FevRectangle getPositionedRectangle()
	{
		return new FevRectangle(super.getDisplayPosition(), rectangle.getDimension());
	}

	public void setRectangle(FevRectangle rectangle)
	{
		this.rectangle = rectangle;
	}

	public FevFill getFill()
	{
		return fill;
	}

	public void setFill(FevFill fill)
	{
		this.fill = fill;
	}

	public boolean isRounded()
	{
		return rounded;
	}

	public void setRounded(boolean rounded)
	{
		this.rounded = rounded;
	}

	public double getArcWidth()
	{
		return arcWidth;
	}

	public void setArcWidth(double arcWidth)
	{
		this.arcWidth = arcWidth;
	}

	public double getArcHeight()
	{
		return arcHeight;
	}

	public void setArcHeight(double arcHeight)
	{
		this.arcHeight = arcHeight;
	}

	/**
	 * Tests a drop at the given point using the default 100 by 100 size, not this instance's
	 * current size.
	 */
	public boolean isDroppable(FevPoint position, FevMasterFormPanel masterFormPanel)
	{
		FevRectangle creationRect = new FevRectangle(position, getDefaultSize());
		FevRectangle editRect = masterFormPanel.getEditRectangle();
		final int editHeight = editRect.getHeight();
		// An edit area shorter than 100 cannot hold a default-size shape, so it gets a looser test
		// that setInitialState later completes by stretching the shape.
		if (editHeight < getDefaultSize().getHeight())
		{
			boolean result;
			boolean beyondLeftEdge = position.getX() < editRect.getX();
			boolean beyondRightEdge = position.getX() + getDefaultSize().getWidth() > editRect.getX1();
			final int panelTopLimit = editRect.getY();
			// Together with the next line, the drop point must not lie below the edit area's top,
			// and the creation rectangle's Y1 must not lie above it; both edges must also hold
			// horizontally.
			boolean panelBeyondBottomEdge = position.getY() > panelTopLimit;
			boolean panelBeyondTopEdge = creationRect.getY1() < panelTopLimit;
			result = !beyondLeftEdge && !beyondRightEdge && !panelBeyondBottomEdge && !panelBeyondTopEdge;
			return result;
		}
		else
		{
			return masterFormPanel.getEditRectangle().isSubset(creationRect);
		}
	}

    public FevGraphicFormatPanel createPageGraphicFormatPanel(
        FevMasterFormPanel parent)
    {
        graphicFormatPanel = new FevRectangleGraphicFormatPanel(parent, this);
        return graphicFormatPanel;

    }
    
	public FevString getDefaultNamePrefix()
	{
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "defaultNamePrefix");
	}
	
	/**
	 * The copy first shares this rectangle, then has its field replaced, so this object is not
	 * changed.
	 */
	public FevPageRectangleGraphicFormat getCopyWithUpdatedRectangle(FevRectangle rect)
	{
		FevPageRectangleGraphicFormat copy = copy();
		copy.rectangle = rect;
		return copy;
	}

	/**
	 * The stroke width is truncated to an int, and the small addition keeps a width such as
	 * 2.9999999 from falling to 2; a width of 3.0 passes 3 for both arguments of resize.
	 */
	public FevDimension getPanelSizeFromFormat()
	{
		return rectangle.getDimension().resize(
				(int)(stroke.getWidth() + 0.00001), 
				(int)(stroke.getWidth() + 0.00001));
	}	
	
	/**
	 * A point outside the positioned rectangle yields null, so callers must check before using the
	 * action info.
	 */
	public FevActionInfo handleMouseClick(FevPoint relativeMousePoint)
	{
		FevRectangle positionedRect = getPositionedRectangle();
		if (positionedRect.contains(relativeMousePoint.getX(), relativeMousePoint.getY()))
		{
			return getActionInfo();
		}
		return null;
	}

	public FevPageRectangleGraphicFormat copy()
	{
		FevPageRectangleGraphicFormat pageRectangleGraphicFormat = 
			new FevPageRectangleGraphicFormat();
		pageRectangleGraphicFormat.copyData(this);
		return pageRectangleGraphicFormat;
	}

	private void copyData(FevPageRectangleGraphicFormat source)
	{
		super.copyData(source);
		// The stroke and fill, which their layouts edit in place, are duplicated; the rectangle is
		// the same object as in the source, and is replaced rather than changed.
		stroke = new FevMutableStroke(source.stroke);
		rectangle = source.rectangle;
		fill = source.fill.copy();
		rounded = source.rounded;
		arcHeight = source.arcHeight;
		arcWidth = source.arcWidth;
	}

	/**
	 * The fill is painted before the outline, so the stroke lies on top of it; a null fill skips
	 * straight to the outline.
	 */
	public void paint(FevG2D g2D)
	{
		if (fill != null)
		{
			g2D.fill(fill.getPaint(getRectangle().getDimension()), rectangle.getAWTRectangle());
		}
		g2D.draw(stroke, rectangle);
	}

	/**
	 * The two markers bracket the fields, and the field order here must match
	 * readSpecializedData_V1_V2_V3_V4_V5_V6 exactly.
	 */
	protected void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		out.writeMarker((short) 12010);
		stroke.write(out);
		fill.write(out);
		rectangle.write(out);
		out.writeBoolean(rounded);
		out.writeDouble(arcHeight);
		out.writeDouble(arcWidth);
		out.writeMarker((short) 12011);
	}

	protected void readSpecializedData(FevInputStream in) throws FevStreamException
	{
		in.readMarker((short) 12010);
		// Versions 1 through 6 share one layout, so each goes to the same reader; a new layout
		// needs its own case.
		switch (getVersion())
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
        case 6:
			readSpecializedData_V1_V2_V3_V4_V5_V6(in);
			break;
		// After logging, the end marker is still read below.
		default:
			Log.fatal("Unknown version: %d", getVersion());
		}
		in.readMarker((short) 12011);
	}

	/**
	 * A fresh mutable stroke, fill and rectangle replace the current ones, in the same order
	 * writeSpecializedData writes them.
	 */
	protected void readSpecializedData_V1_V2_V3_V4_V5_V6(FevInputStream in)
			throws FevStreamException
	{
		stroke = new FevMutableStroke(new FevStroke(in));
		fill = new FevFill(in);
		rectangle = new FevRectangle(in);
		rounded = in.readBoolean();
		arcHeight = in.readDouble();
		arcWidth = in.readDouble();
	}

	/**
	 * Each call builds a new FevString from the constant.
	 */
	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}

	public FevString getLayoutScript()
	{
		return getStaticLayoutScript();
	}

	/**
	 * These three overrides only delegate to the superclass and add no behaviour.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		return super.getChoiceValueFromLayoutableObject(parseContext, stateID);
	}
    
	public FevEditingMessages handleStateEventChoiceClick(
        FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
        return super.handleStateEventChoiceClick(parseContext, choiceStateObject, clickedCharacterPoint); 
	}

	/**
	 * Matching ignores case; "stroke" and "fill" match the subordinateLayout tags in
	 * LAYOUT_SCRIPT, and any other ID, such as actionInfoLayout, goes to the superclass.
	 */
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		if (subordinateID.equalsIgnoreCase("stroke"))
		{
			stroke.addStateToLayout(layout);
		}
		else if (subordinateID.equalsIgnoreCase("fill"))
		{
			fill.addStateToLayout(layout);
		}
		else
		{
			super.layoutSubordinate(layout, subordinateID);
		}
		// Every branch returns NO_MESSAGE; the superclass call's result is not passed on.
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * The layout name must equal getMessageLayoutID, and the defaultNamePrefix key is the one
	 * getDefaultNamePrefix looks up.
	 */
	private static final String MESSAGE_SCRIPT = 
		"^layout:RectangleGraphicFormatMessages^"
		+ "^view:messages^"
		+ "^message:testMessage:TEST^"
		+ "^message:defaultNamePrefix:RECTANGLE^"
		+ "^/view^"
		+ "^/layout^";
    
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID()
	{
		return "RectangleGraphicFormatMessages";
	}
	
    /**
     * The stroke and fill subordinate layouts are filled in by layoutSubordinate, and the name and
     * blockName entries bind to inherited data.
     */
    private static final String LAYOUT_SCRIPT =
    	"^layout:RectangleGraphicFormat^"
    	+ "^view:init^"
    	+ "\n^group:marginGroup:indent;3:backgroundColor;transparent^"
    	+
    		"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^RECTANGLE GRAPHIC DESIGNER^/group^"
    		+ "\n^subordinateLayout:stroke^"
    		+ "\n\n\n^subordinateLayout:fill^"
    			+ "\n\n\n ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ "
    			+ "\n^group:actionInfoGroup^"
    			+ "\n "
    			+ "^subordinateLayout:actionInfoLayout^ "
    			+ "\n\n^/group^"
    		+ "Name of this graphic: ^dataEntry:name:label^"
    		+ "\n\nGroup name: ^dataEntry:blockName:label^"
    		+ "\n\n^group:LayerGroup^"
    		+ "Layer order (highest to lowest):"
    		+ "\n^group:MoveUpGroup^ ^choice:moveUpChoice:move up^ ^/group^"
    		+ "^group:MoveDownGroup^ ^choice:moveDownChoice:move down^ ^/group^"
    		+ "\n~layerPicture~"
    		+ "\n^/group^"
    	+
    	"^/group^"
    	+ "^/view^"
    	+ "^/layout^";        
}
