/*
 * Describes how an area is filled: with one solid color, or with a vertical, horizontal or
 * circular gradient between a start and a stop color. getPaint turns that choice into an AWT Paint
 * sized to the area. The same object streams itself in a versioned, marker-delimited format. It
 * also serves as the model behind an editing layout: the layout script names a fill-type choice
 * and three color choosers, and the override methods answer the layout's queries and apply its
 * clicks by reading and changing the fill's fields. Shared static fills supply the default look of
 * selection lists and check boxes.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.awt.Paint;
import java.awt.RadialGradientPaint;

public class FevFill extends FevLayoutAdapter implements FevStreamable
{
    /**
     * Version byte that write emits; read accepts it and also version 0, which lacks the opaque
     * flag.
     */
    private static final byte CURRENT_VERSION = 1;

    private byte version = CURRENT_VERSION;

    /**
     * Fill type codes run from 0 to MAXIMUM_FILL_TYPE without gaps, which both the choice cycling
     * in handleStateEventChoiceClick and the order of options in the layout script rely on.
     */
    public static final int FILL_TYPE_COLOR                     =   0;
    public static final int FILL_TYPE_LINEAR_GRADIENT_VERTICAL  =   1;
    public static final int FILL_TYPE_LINEAR_GRADIENT_HORIZONTAL=   2;
    public static final int FILL_TYPE_CIRCULAR_GRADIENT         =   3;
    public static final int MAXIMUM_FILL_TYPE                   =   FILL_TYPE_CIRCULAR_GRADIENT;

    /**
     * These shared default fills are built once at class load and handed out as the same instance,
     * so changing one through the editing methods changes it for every caller.
     */
    private static final FevFill defaultSelectionListBackgroundFill = new FevFill(FevColor.getDefaultSelectionListBackgroundFillColor());
    public static FevFill getDefaultSelectionListBackgroundFill() {return defaultSelectionListBackgroundFill;}
    
    private static final FevFill defaultSelectionListHeaderFill = new FevFill(FevColor.getDefaultSelectionListHeaderFillColor());
    public static FevFill getDefaultSelectionListHeaderFill() {return defaultSelectionListHeaderFill;}
    
    private static final FevFill defaultSelectionListHighlightFill = new FevFill(FevColor.getDefaultSelectionListHighlightFillColor());
    public static FevFill getDefaultSelectionListHighlightFill() {return defaultSelectionListHighlightFill;}
    
    private static final FevFill defaultCheckBoxBackgroundFill = new FevFill(FevColor.COLOR_BACKGROUND_FORMEVER_SKY_BLUE);
    public static FevFill getDefaultCheckBoxBackgroundFill() {return defaultCheckBoxBackgroundFill;}
    
    /**
     * These defaults hold only until a constructor or read sets the fields; the opaque default of
     * true is what remains after reading version 0 data through the stream constructor.
     */
    private FevColor color                  =   FevColor.Color_Fev_White;
    private int      fillType               =   FILL_TYPE_COLOR;
    private FevColor gradientStartColor     =   FevColor.Color_Fev_White;
    private FevColor gradientStopColor      =   FevColor.Color_Fev_White;
    private boolean  opaque                 =   true;

    /**
     * Builds a solid fill that is not opaque, with both gradient ends set to the same color, so a
     * later switch to a gradient type paints uniformly until an end color is changed.
     */
    public FevFill(FevColor color)
    {
        this(false,color, FILL_TYPE_COLOR,color,color);
    }

    public FevFill(boolean opaque,FevColor color,int fillType,FevColor startColor,FevColor stopColor)
    {
        this.opaque = opaque;
        this.color = color;
        this.fillType = fillType;
        gradientStartColor = startColor;
        gradientStopColor  = stopColor;

        // Only a fill with no solid color and a missing gradient end is rejected. Otherwise a null
        // end falls back to the solid color, so a gradient fill may carry a null color, as
        // FevLinearGradient.getFevFill builds it.
        if((startColor==null || stopColor==null) && color==null) Log.fatal("Invalid fill construction.");
        
        if(startColor==null)
        	gradientStartColor = color;
        
        if(stopColor==null)
        	gradientStopColor = color;
    }

    /**
     * Copies field by field, sharing the same FevColor objects rather than duplicating them.
     */
    public FevFill(FevFill fill)
    {
        this(fill.opaque,fill.color,fill.fillType,fill.gradientStartColor,fill.gradientStopColor);
    }

    public FevColor getColor()
    {
        return color;
    }

    /**
     * Builds a new paint on every call from the current fields; size is the area being painted and
     * matters only for the gradient types.
     */
    public Paint getPaint(FevDimension size)
    {
        switch(fillType)
        {
            case FILL_TYPE_COLOR:
            	// A solid fill with no color paints white, the same value write stores for it.
            	if(color==null)
            		return FevColor.Color_Fev_White.getAWTColor();
            	else
            		return color.getAWTColor();
            	
            case FILL_TYPE_LINEAR_GRADIENT_VERTICAL:
                FevLinearGradient linearGradient = new FevLinearGradient(size, gradientStartColor,gradientStopColor);
                return linearGradient.getVerticalAWTLinearGradient();
            case FILL_TYPE_LINEAR_GRADIENT_HORIZONTAL:
                linearGradient = new FevLinearGradient(size, gradientStartColor,gradientStopColor);
                return linearGradient.getHorizontalAWTLinearGradient();
            case FILL_TYPE_CIRCULAR_GRADIENT:

                // Centers the circle in the area with a radius of half the height, at least 1
                // because RadialGradientPaint rejects a zero radius. For 100 by 40 the center is
                // (50, 20) and the radius 20; for 10 by 1, integer halving gives cy 0 and the
                // radius becomes 1.
                int cx = size.getWidth()/2;
                int cy = size.getHeight()/2;
                float [] fractions = {0.f,1.f};
                Color [] colors = {gradientStartColor.getAWTColor(), gradientStopColor.getAWTColor()};
                return new RadialGradientPaint(cx,cy,Math.max(cy,1),fractions,colors);
            default:
            	// Reached only for a fillType outside 0 to MAXIMUM_FILL_TYPE, such as one read
            	// from a stream.
            	Log.fatal("Unknown fillType: %d",fillType);
            	return null;
        }
    }

    /**
     * Builds through the single-color constructor, then overwrites every other field, so the copy
     * matches this fill, including its opaque flag.
     */
    public FevFill copy()
    {
        FevFill copy = new FevFill(color);
        copy.fillType = fillType;
        copy.gradientStartColor = gradientStartColor;
        copy.gradientStopColor = gradientStopColor;
        copy.opaque = opaque;
        return copy;
    }

    @Override
    public void write(FevOutputStream out) throws FevStreamException
	{
        // Layout is: begin marker, version byte, solid color, fill type as an int, the two
        // gradient ends (each possibly null), the opaque flag, end marker. read must consume
        // fields in this same order.
        out.writeMarker((short) 12010);
        out.writeByte(version);
		// A null color is written as white, which is what a solid fill with no color paints,
		// while the gradient ends may be null.
		(color==null ? FevColor.Color_Fev_White : color).write(out);
		out.writeInt(fillType);
		out.writePossiblyNullFevColor(gradientStartColor);
		out.writePossiblyNullFevColor(gradientStopColor);
        out.writeBoolean(opaque);
        out.writeMarker((short) 12011);
	}
	
    @Override
	public void read(FevInputStream in) throws FevStreamException
	{
        // The markers are checked around the body, and the body layout is picked by the version
        // byte just read.
        in.readMarker((short) 12010);
        version = in.readByte();

        switch((int)version)
        {
            case 0:
                read_V0(in);
                break;
            case 1:
                read_V1(in);
                break;
            default:
                Log.fatal("Unknown version %d",version);
                break;
        }
        in.readMarker((short) 12011);

        // Resets the version so a later write emits the current layout, including the opaque flag,
        // even when the data read was version 0.
        version = CURRENT_VERSION;

		// Gradient types need both ends in getPaint, so a missing end takes the solid color, or
		// white when that is also null; a solid fill keeps null ends.
		if(fillType!=FILL_TYPE_COLOR)
		{
			if(gradientStartColor==null)
			{
				if(color==null)
					gradientStartColor = FevColor.Color_Fev_White;
				else
					gradientStartColor = color;
			}
			
			if(gradientStopColor==null)
			{
				if(color==null)
					gradientStopColor = FevColor.Color_Fev_White;
				else
					gradientStopColor = color;
			}
		}		
	}

	/**
	 * Version 0 body has no opaque flag, so opaque keeps whatever value the object held before the
	 * read.
	 */
	public void read_V0(FevInputStream in) throws FevStreamException
	{
		color = FevColor.constructFevColorFromInputStream(in);
		fillType = in.readInt();
		gradientStartColor = in.readPossiblyNullFevColor();
		gradientStopColor = in.readPossiblyNullFevColor();
	}

    /**
     * Version 1 body matches exactly what write produces after the version byte.
     */
    public void read_V1(FevInputStream in) throws FevStreamException
	{
		color = FevColor.constructFevColorFromInputStream(in);
		fillType = in.readInt();
		gradientStartColor = in.readPossiblyNullFevColor();
		gradientStopColor = in.readPossiblyNullFevColor();
        opaque = in.readBoolean();
	}

	/**
	 * Field initializers run before read, so defaults such as opaque true apply to anything the
	 * stream's version does not carry.
	 */
	public FevFill(FevInputStream in) throws FevStreamException
	{
		read(in);
	}

    /**
     * Layout markup for the editor. The override methods below match its ids fillType, colorGroup,
     * gradientGroup, colorChooser, startColorChooser and stopColorChooser case-insensitively, and
     * the choice options are listed in fill type code order.
     */
    private static final String LAYOUT_SCRIPT = "^layout:Fill^"+
                                                "^view:init^"+
                                                    "^group:marginGroup:indent;3:backgroundColor;transparent^"+
                                                        " Fill type: ^choice:fillType:color;vertical gradient;horizontal gradient;circular gradient^ "+
                                                        "^group:colorGroup^"+
                                                            "   Fill color: ^colorChooser:colorChooser^"+
                                                        "^/group^"+
                                                        "^group:gradientGroup^"+
                                                            "  Start: ^colorChooser:startColorChooser^  Stop: ^colorChooser:stopColorChooser^"+
                                                        "^/group^"+
                                                    "^/group^"+
                                                "^/view^"+
                                            "^/layout^";
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Shows the single color chooser only for a solid fill and the start and stop choosers only
     * for gradients; any other group defers to the parent.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,String groupID)
    {
        if(groupID.equalsIgnoreCase("colorGroup"))
        {
            return fillType==FILL_TYPE_COLOR;
        }
        else if(groupID.equalsIgnoreCase("gradientGroup"))
        {
            return fillType!=FILL_TYPE_COLOR;
        }
        else
            return super.getGroupVisibilityFromLayoutableObject(parseContext,groupID);
    }

    /**
     * Returns the fill type code as the index of the selected option, which works because the
     * options are listed in code order.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,String stateID)
    {
        if(stateID.equalsIgnoreCase("fillType"))
        {
            return fillType;
        }
        else
        {
            Log.fatal("Unknown state id: %s",stateID);
            return -1;
        }
    }

    /**
     * Each click advances to the next fill type and wraps after the last: 3 becomes 4, which
     * reaches MAXIMUM_FILL_TYPE + 1, so it goes back to 0.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,FevDIState choiceStateObject,FevPoint clickedCharacterPoint)
    {
        String stateID = choiceStateObject.getID();
        if(stateID.equalsIgnoreCase("fillType"))
        {
            fillType++;
            if(fillType>=FevFill.MAXIMUM_FILL_TYPE+1)
            {
                fillType = 0;
            }

            // On entering any gradient type, a missing end takes the solid color so that getPaint
            // has both ends.
            if(fillType>0)
            {
                if(gradientStartColor==null) gradientStartColor = color;
                if(gradientStopColor==null) gradientStopColor = color;
            }
        }
        else
        {
            Log.fatal("Unknown state id: %s",stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Supplies the current value each color chooser shows, matched by its state id.
     */
    @Override
    public FevColor getColor(FevParseContext parseContext,FevDIState diState)
    {
        String stateID = diState.getID();
        if(stateID.equalsIgnoreCase("colorChooser"))
        {
            return color;
        }
        else if(stateID.equalsIgnoreCase("startColorChooser"))
        {
            return gradientStartColor;
        }
        else if(stateID.equalsIgnoreCase("stopColorChooser"))
        {
            return gradientStopColor;
        }
        else
        {
            Log.fatal("Unknown state id for getting color: %s",stateID);
            return null;
        }
    }

    /**
     * The color parameter hides the field, hence this.color. A null selection changes nothing and
     * still returns NO_MESSAGE, while an unknown id logs and returns null instead.
     */
    @Override
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState,FevColor color)
    {
        String stateID  = colorChooserState.getID();
        if(color!=null)
        {
            if(stateID.equalsIgnoreCase("colorChooser"))
            {
                this.color = color;
            }
            else if(stateID.equalsIgnoreCase("startColorChooser"))
            {
                this.gradientStartColor = color;
            }
            else if(stateID.equalsIgnoreCase("stopColorChooser"))
            {
                this.gradientStopColor = color;
            }
            else
            {
                Log.fatal("Unknown state id for getting color: %s",stateID);
                return null;
            }
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Message layout whose id, FillMessages, is also returned by getMessageLayoutID; the two
     * strings must be changed together.
     */
    private static final String MESSAGE_SCRIPT = "^layout:FillMessages^"+
                                                 "^view:messages^"+
                                                    "^message:testMessage:TEST^"+
                                                 "^/view^"+
                                                 "^/layout^";

    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        return "FillMessages";
    }
}
