/*
 * Wraps an existing stroke so a layout-script form can switch it on or off and set its color and
 * width. The Stroke layout reads state through the get...FromLayoutableObject methods and reports
 * edits through the handle... methods. Hiding the stroke also hides its color and width controls
 * through hasStrokeGroup. Width edits are checked against the range 0 to MAXIMUM_STROKE_WIDTH, and
 * an out-of-range value returns a message from MESSAGE_SCRIPT without changing the stroke.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.BasicStroke;

public final class FevMutableStroke extends FevStroke
{
	/**
	 * Largest width accepted; also substituted for ~maximumStrokeWidth~ in the width message.
	 */
	private static final int MAXIMUM_STROKE_WIDTH = 20;

	/**
	 * In hasStrokeChoice, option 0 is yes and option 1 is no; the color and width controls sit in
	 * hasStrokeGroup, inside the always-visible indented marginGroup.
	 */
	private static final String LAYOUT_SCRIPT = 
		"^layout:Stroke^" +
			"^view:init^" +
				"^group:marginGroup:indent;3:backgroundColor;transparent^" + 
					" Show stroke: ^choice:hasStrokeChoice:yes;no^ " +
				"^group:hasStrokeGroup^" + " Stroke color: ^colorChooser:strokeColorChooser^ Stroke width: ^numberEntry:strokeWidth^\n " + "^/group^^/group^" +
			"^/view^" +
		"^/layout^";

	private static final String MESSAGE_SCRIPT
		= "^layout:StrokeMessages^" +
			"^view:messages^" +
				"^message:strokeWidthCannotBeNegative:stroke width must be greater than zero^" +
				"^message:strokeWidthTooLarge:stroke width cannot be larger than ~maximumStrokeWidth~^" +
			"^/view^" +
		"^/layout^";

	public FevMutableStroke( FevStroke stroke )
	{
		super( stroke );
	}

	public static FevString getStaticLayoutScript()
	{
		return new FevString( LAYOUT_SCRIPT );
	}

	//////////////////////////////
	// LayoutableObject methods //
	//////////////////////////////

	@Override
	public FevString getLayoutScript()
	{
		return new FevString( LAYOUT_SCRIPT );
	}

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext,
			String groupID
	)
	{
		if ( groupID.equalsIgnoreCase( "marginGroup" ) )
			return	true;
		// Color and width controls are shown only while the stroke is visible.
		if ( groupID.equalsIgnoreCase( "hasStrokeGroup" ) )
			return	visible;

		return super.getGroupVisibilityFromLayoutableObject(
				parseContext,
				groupID
			);
	}

	@Override
	public int getChoiceValueFromLayoutableObject(
			FevParseContext parseContext,
			String stateID
	)

	{
		// Option 0 ("yes") means the stroke is visible.
		if ( stateID.equalsIgnoreCase( "hasStrokeChoice" ) )
			return isVisible() ? 0 : 1;

		Log.fatal(
			"Unexpected choice state ID in FevMutableStroke: %s",
			stateID
		);
		return -1;
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick( 
		FevParseContext parseContext,
		FevDIState choiceStateObject,
		FevPoint clickedCharacterPoint
	)
	{
		String stateID = choiceStateObject.getID();

		// The choice has two options, so a click toggles visibility.
		if ( stateID.equalsIgnoreCase( "hasStrokeChoice" ) )
			visible = ! visible;
		else
			Log.fatal(
				"Unexpected choice state ID in FevMutableStroke: %s",
				stateID
			);
		
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevColor getColor( FevParseContext parseContext, FevDIState diState )
	{
		// Returns the stroke color whichever color chooser asks, since the layout declares only
		// one.
		return color;
	}

	@Override
	public FevEditingMessages handleColorSelectedClick( 
		FevDIColorChooserState colorChooserState,
		FevColor color
	)
	{
		// A null color keeps the current stroke color.
		if ( color != null )
			this.color = color;
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages handleStateEventNumberEntryChange(
		FevParseContext parseContext,
		FevDINumberEntryState numberEntryStateObject,
		int listMemberIndex,
		int updatedValue,
		int numberDecimalPlaces
	)
	{
		if ( numberEntryStateObject.getID().equalsIgnoreCase( "strokeWidth" ) )
		{
			// Zero is accepted; only negative widths and widths above 20 are rejected, and a
			// rejected width leaves the stroke unchanged.
			if ( updatedValue < 0 )
				return new FevEditingMessages(
					getMessageLayoutID(),
					"strokeWidthCannotBeNegative"
				);
			if ( updatedValue > MAXIMUM_STROKE_WIDTH )
				return new FevEditingMessages(
					getMessageLayoutID(),
					"strokeWidthTooLarge"
				);

			// A java.awt.BasicStroke cannot be modified, so a new one is built with the new width,
			// round caps, bevel joins and a miter limit of 4. It keeps the old dash array and
			// phase, so dashed strokes stay dashed.
			basicStroke
				= new BasicStroke(
					(float) updatedValue,
					BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_BEVEL,
					4.0f,
					basicStroke.getDashArray(),
					basicStroke.getDashPhase()
				);

		}
		else
			Log.fatal(
				"Unknown number entry state id: %s",
				numberEntryStateObject.getID()
			);

		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevString getNumberValueFromLayoutableObject( 
			FevParseContext parseContext,
			String stateID
	)
	{
		FevString numberString = null;	
		if ( stateID.equalsIgnoreCase( "strokeWidth" ) )
			return new FevString( (int) ( basicStroke.getLineWidth() + 0.00001 ) );
		else
			Log.fatal( "Unknown number entry state id: %s", stateID );

		return numberString;
	}

	@Override
	public FevString getProxyFromLayoutableObject(
			FevParseContext parseContext,
			String proxyName
	)
	{
		// Supplies the value quoted in the strokeWidthTooLarge message; any other proxy name goes
		// to the superclass.
		if ( proxyName.equalsIgnoreCase( "~maximumStrokeWidth~" ) )
			return new FevString( MAXIMUM_STROKE_WIDTH );

		return super.getProxyFromLayoutableObject( parseContext, proxyName );
	}

	/////////////////////////////
	// Message script methods //
	/////////////////////////////

	public static FevString getStaticMessageScript()
	{
		return new FevString( MESSAGE_SCRIPT );
	}

	public static String getMessageLayoutID()
	{
		return "StrokeMessages";
	}
}
