/*
 * Wraps an existing font so a layout-script form can edit its family, style, underlining, point
 * size and ink color. The layout code reads current values through the get...FromLayoutableObject
 * methods and reports user edits through the handle... methods. Each of these dispatches on a
 * state or group ID named in LAYOUT_SCRIPT. Choice values are positions in the script's option
 * lists, so family and style clicks step through 0–2 and 0–3 and wrap around. Family and style
 * changes swap baseFont for one of twelve preloaded base fonts and recompute stored metrics. Size
 * edits must pass a 3–150 pt range check and a text-block overlap check before fontScaleFactor is
 * committed, and a rejected edit returns a message named in MESSAGE_SCRIPT.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/** A font whose family, style, underlining, size and ink color
 * can be changed by the user through its layout script.
 */
public class FevMutableFont extends FevFont
{
	/**
	 * Upper bound for the size entry; also substituted for ~maximumFontPointSize~ in the
	 * size-limit message.
	 */
	public static final int MAXIMUM_FONT_POINT_SIZE = 150;

	/**
	 * Starts false, so until a caller enables it the size group is shown only for text inside a
	 * report field.
	 */
	private boolean fontSizeChangeAllowed = false;

	/**
	 * Option order in each choice matters: an option's index is the integer the choice methods
	 * read and write, e.g. fontFamily 1 is serif and underlined 0 means underlined.
	 */
	private static final String LAYOUT_SCRIPT 
		= "^layout:Font^" +
			"^view:init^" +
			"Family: ^choice:fontFamily:monospace ;serif     ;sans serif^ " +
			"Style: ^choice:fontStyle:regular    ;bold       ;italic     ;bold italic^ " +
			"Underlined: ^choice:underlined:underlined    ;not underlined^ " +
			"^group:setSizeGroup^Size: ^numberEntry:fontSize^ ^/group^" +
			"Ink color: ^colorChooser:inkColorChooser^ " +
			"^/view^" +
			"^/layout^";

	private static final String MESSAGE_SCRIPT 
		= "^layout:FontMessages^" +
			"^view:messages^" +
				"^message:maximumFontSizeExceeded:" +
					"Font size cannot exceed ~maximumFontPointSize~ pts.^" +
				"^message:minimumFontSizeExceeded:" +
					"Font size cannot be less than 3 pts.^" +
			"^/view^" +
			"^/layout^";

	public FevMutableFont( FevFont font )
	{
		super( font );
	}

	/**
	 * Keeps the current style code and swaps in the base font for the new family, then records the
	 * family in fontFamilyType.
	 */
	private void changeFamily( int familyType )
	{
		int fontStyle = baseFont.getStyle();
		changeFamilyAndStyle( familyType, fontStyle );
		fontFamilyType = familyType;
	}

	/**
	 * Keeps the current family and swaps in the base font for the new style; no separate style
	 * value is stored, because the style is read back from baseFont.
	 */
	private void changeStyle( int style )
	{
		int family = getFontFamilyType();
		changeFamilyAndStyle( family, style );
	}

	// family: 0 monospace, 1 serif, 2 sans serif
	// style: 0 regular, 1 bold, 2 italic, 3 bold italic
	private void changeFamilyAndStyle( int family, int style )
	{
		// Selects one of twelve preloaded base fonts by family, then by style, e.g. family 2 with
		// style 3 gives the bold italic sans serif font; an out-of-range code goes to Log.fatal
		// without assigning baseFont.
		switch ( family )
		{
			case 0:
				switch ( style )
				{
					case 0:
						baseFont = formeverRegularMonospaceBaseFont;
						break;
					case 1:
						baseFont = formeverBoldMonospaceBaseFont;
						break;
					case 2:
						baseFont = formeverItalicMonospaceBaseFont;
						break;
					case 3:
						baseFont = formeverBoldItalicMonospaceBaseFont;
						break;
					default:
						Log.fatal( "Unknown font style: %d", style );
				}
				break;

			case 1:
				switch ( style )
				{
					case 0:
						baseFont = formeverRegularSerifBaseFont;
						break;
					case 1:
						baseFont = formeverBoldSerifBaseFont;
						break;
					case 2:
						baseFont = formeverItalicSerifBaseFont;
						break;
					case 3:
						baseFont = formeverBoldItalicSerifBaseFont;
						break;
					default:
						Log.fatal( "Unknown font style: %d", style );
				}
				break;

			case 2:
				switch ( style )
				{
					case 0:
						baseFont = formeverRegularSansSerifBaseFont;
						break;
					case 1:
						baseFont = formeverBoldSansSerifBaseFont;
						break;
					case 2:
						baseFont = formeverItalicSansSerifBaseFont;
						break;
					case 3:
						baseFont = formeverBoldItalicSansSerifBaseFont;
						break;
					default:
						Log.fatal( "Unknown font style: %d", style );
				}
				break;

			default:
				Log.fatal( "Unknown font family: %d", family );
		}
		// Recomputes the stored metrics from the base font just chosen.
		computeStoredMetrics();
	}

	public boolean isFontSizeChangeAllowed() 
	{
		return fontSizeChangeAllowed;
	}

	public void setFontSizeChangeAllowed( boolean fontSizeChangeAllowed ) 
	{
		this.fontSizeChangeAllowed = fontSizeChangeAllowed;
	}

	//////////////////////////////
	// LayoutableObject methods //
	//////////////////////////////

	public static FevString getStaticLayoutScript()
	{
		return new FevString( LAYOUT_SCRIPT );
	}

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
		// The size field is shown whenever size changes are allowed; otherwise it is shown only
		// when the edited text lies in a report field, and it is hidden when there is no text
		// block term.
		if ( groupID.equalsIgnoreCase( "setSizeGroup" ) )
		{
			if ( isFontSizeChangeAllowed() )
				return true;

			FevTextBlockTerm textBlockTerm = parseContext.getTextBlockTerm();
			if ( textBlockTerm == null )
				return     false;

			return textBlockTerm.getParentTextBlockExpression().isContainedInReportField();
		}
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
		if ( stateID.equalsIgnoreCase( "fontFamily" ) )
			return getFontFamilyType();

		// Reads the style code back from baseFont and relies on it using the same 0–3 numbering as
		// the fontStyle options.
		if ( stateID.equalsIgnoreCase( "fontStyle" ) )
			return baseFont.getStyle();

		// Inverted because option 0 in the script is "underlined".
		if ( stateID.equalsIgnoreCase( "underlined" ) )
			return isUnderlined() ? 0 : 1;

		Log.fatal( "Unknown state id: %s", stateID );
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

		// Each click advances to the next option and wraps, e.g. family 2 (sans serif) becomes 0
		// (monospace) and style 3 (bold italic) becomes 0 (regular).
		if ( stateID.equalsIgnoreCase( "fontFamily" ) )
		{
			int familyType = getFontFamilyType();
			if ( ++familyType > 2 )
				familyType = 0;

			changeFamily( familyType );
		}
		else if ( stateID.equalsIgnoreCase( "fontStyle" ) )
		{
			int style = baseFont.getStyle();
			if ( ++style > 3 )
				style = 0;

			changeStyle( style );
		}
		else if ( stateID.equalsIgnoreCase( "underlined" ) )
		{
			// Underlining has two options, so a click toggles it.
			underlined = ! underlined;
		}
		else
		{
			Log.fatal( "Unknown state id: %s", stateID );
		}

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
		if ( numberEntryStateObject.getID().equalsIgnoreCase( "fontSize" ) )
		{
			// Both bounds are checked before anything changes, so a rejected size leaves the font
			// as it was; 3 and 150 themselves are accepted.
			if ( updatedValue > MAXIMUM_FONT_POINT_SIZE )
				return new FevEditingMessages(
					getMessageLayoutID(),
					"maximumFontSizeExceeded"
				);
			if ( updatedValue < 3 )
				return new FevEditingMessages(
					getMessageLayoutID(),
					"minimumFontSizeExceeded"
				);
			// Point sizes are relative to a 16 pt base, so 24 pts gives a scale factor of 1.5 and
			// 8 pts gives 0.5.
			float scaleFactor = ((float) updatedValue) / 16.0f;
			// The overlap check runs on a scaled copy so this font stays untouched if the new size
			// would make text overlap; with no text block term the check is skipped.
			FevFont copy = getCopyWithChangedScaleFactor( scaleFactor );

			FevTextBlockTerm textBlockTerm = parseContext.getTextBlockTerm();
			if ( textBlockTerm != null )
			{
				FevEditingMessages editingMessages
					= parseContext.getTextBlockTerm().
						willFontCauseOverlaps(
							copy,
							parseContext
					);
				if ( editingMessages.hasError() )
					return editingMessages;
			}

			// Committed only after the range and overlap checks have both passed.
			fontScaleFactor = scaleFactor;
		}
		else
		{
			Log.fatal(
				"Unknown number entry state id: %s",
				numberEntryStateObject.getID()
			);
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevString getNumberValueFromLayoutableObject( 
			FevParseContext parseContext,
			String stateID
	)
	{
		FevString numberString = null;	
		if ( stateID.equalsIgnoreCase( "fontSize" ) )
		{
			float scaleFactor = getFontScaleFactor();
			// Reverses the size conversion with truncation, so a scale factor of 1.5 reads back as
			// 24.
			int pointSize = (int) ( scaleFactor * 16.0f );
			numberString = new FevString( pointSize );
		}
		else
			Log.fatal( "Unknown number entry state id: %s", stateID );

		return numberString;
	}

	@Override
	public FevColor getColor( FevParseContext parseContext, FevDIState diState )
	{
		String stateID = diState.getID();
		if ( stateID.equalsIgnoreCase( "inkColorChooser" ) )
			return color;

		Log.fatal( "Unknown state id for getting color: %s", stateID );
		return null;
	}

	@Override
	public FevEditingMessages handleColorSelectedClick( 
		FevDIColorChooserState colorChooserState,
		FevColor color
	)
	{
		String stateID = colorChooserState.getID();
		if ( stateID.equalsIgnoreCase( "inkColorChooser" ) )
		{
			// A null color leaves the ink color unchanged and still returns no message.
			if ( color != null )
				setColor( color );
			return FevEditingMessages.NO_MESSAGE;
		}

		Log.fatal( "Unknown state id for getting color: %s", stateID );
		return null;
	}

	@Override
	public FevString getProxyFromLayoutableObject(
			FevParseContext parseContext,
			String proxyName
	)
	{
		// Supplies the value quoted in the maximumFontSizeExceeded message.
		if ( proxyName.equalsIgnoreCase( "~maximumFontPointSize~" ) )
			return new FevString( MAXIMUM_FONT_POINT_SIZE );

		super.getProxyFromLayoutableObject( parseContext, proxyName );
		Log.fatal( 
			"Class: %s. Has not implemented getProxyFromLayoutableObject. Needed for: %s",
			getClass(),
			proxyName
		);
		return null;
	}

	/////////////////////////////
	// Message script methods //
	/////////////////////////////

	public static FevString getStaticMessageScript()
	{
		return new FevString( MESSAGE_SCRIPT );
	}

	/**
	 * Must match the layout name in MESSAGE_SCRIPT, because rejected size edits build their
	 * messages from this ID.
	 */
	public static String getMessageLayoutID()
	{
		return "FontMessages";
	}

}
