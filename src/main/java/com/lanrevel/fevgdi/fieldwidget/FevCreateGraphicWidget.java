package com.lanrevel.fevgdi.fieldwidget;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.pagegraphicformatpanel.FevCreateGraphicWidgetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * A widget that is dragged onto a master form panel to create a new page
 * graphic.
 */
public class FevCreateGraphicWidget extends FevLayoutClerkedPanel
{
	/**
	 * This is the distance per axis, in the units of getX() and getY(), that the widget must move
	 * from its lock-down point before it counts as torn off.
	 */
	public static final int TEAR = 150;

	public final static int WIDTH = 60;
	public final static int HEIGHT = 60;

	public final static FevColor CREATE_FIELD_WIDGET_COLOR_DROP_FORBIDDEN = FevColor
			.getCreateFieldWidgetDropForbiddenColor();
	public final static FevColor CREATE_FIELD_WIDGET_COLOR_DROP_ALLOWED = FevColor
			.getCreateFieldWidgetDropAllowedColor();
	public final static FevColor FONT_COLOR = FevColor
			.getCreateFieldWidgetFontColor();

	protected FevPoint lockDownPosition;
	protected FevDimension savedSize;

	/**
	 * Handle of the page graphic format this widget creates.
	 */
	private int graphicFormat;
	private FevDimension graphicPageSizeInCharacters;
	private FevPageGraphicsFormat pageGraphicsFormat;

	/**
	 * @param parentMasterFormPanel the parent master form panel in whose
	 *        context the graphic is being created.
	 */
	public FevCreateGraphicWidget( FevMasterFormPanel parentMasterFormPanel,
			int graphicFormat )
	{
		super( parentMasterFormPanel );

		this.graphicFormat = graphicFormat;
		setOpaque( true );
		setBorderStroke( new FevStroke( 2.0F, FevColor
				.getCreateFieldWidgetBorderColor() ) );

		setFevClerk( new FevCreateGraphicWidgetClerk( this ) );
		setIDString( FevString.format( "Create Graphics Widget: %s",
				getDescription() ) );

		graphicPageSizeInCharacters = FevFont
				.convertPixelDimensionToNominalCharacterDimension( getMasterFormPanel()
						.getGraphicsPageSizeInPixels() );
		// This format is kept only for drop tests, sizing and nothing else. doOperation constructs
		// a fresh format for each drop, so no two drops share one.
		pageGraphicsFormat = FevPageGraphicsFormat
				.constructInitialFevReportPageGraphicsFormatFromHandle( graphicFormat,
						parentMasterFormPanel );

		// The 60 by 60 size is kept in savedSize so that restoreSize can return to it after a drop
		// has enlarged the widget.
		savedSize = new FevDimension( WIDTH, HEIGHT );
		setSize( savedSize );
	}

	public FevMasterForm getParentMasterForm()
	{
		return getMasterFormPanel().getMasterForm();
	}

	public FevMasterFormPanel getMasterFormPanel()
	{
		// The parent must be a FevMasterFormPanel; anything else is logged as fatal before the
		// cast.
		if ( !( fevGDIParentClerked instanceof FevMasterFormPanel ) )
		{
			Log.fatal( "Expecting FevMasterFormPanel. Found: %s",
					fevGDIParentClerked.getClass() );
		}
		return (FevMasterFormPanel)fevGDIParentClerked;
	}

	/**
	 * Description of the page graphic format this widget creates.
	 */
	public FevString getDescription()
	{
		return FevPageGraphicsFormat.getPageGraphicFormatDescription( graphicFormat );
	}

	public FevColor getDockedFontColor()
	{
		return FONT_COLOR;
	}

	/**
	 * Color used while the widget cannot be dropped.
	 */
	public FevColor getDropForbiddenColor()
	{
		return CREATE_FIELD_WIDGET_COLOR_DROP_FORBIDDEN;
	}

	/**
	 * Color used while the widget can be dropped.
	 */
	public FevColor getDroppableColor()
	{
		return CREATE_FIELD_WIDGET_COLOR_DROP_ALLOWED;
	}

	@Override
	public boolean isDroppable()
	{
		if ( !isBeyondTearDistance() )
		{
			return false;
		}

		FevMasterFormPanel masterFormPanel = getMasterFormPanel();
		FevRectangle newFieldPanelRectangle = new FevRectangle( getPosition(),
				getSize() );
		// This line is reached only when the widget is torn off, so lockDownPosition is set and
		// the rectangle has the format's panel size. X1 must lie more than 40 left of the
		// lock-down X.
		if ( lockDownPosition.getX() - newFieldPanelRectangle.getX1() <= 40 )
		{
			return false;
		}

		// The final decision passes the widget's position field to the format, not the rectangle
		// built above.
		return pageGraphicsFormat.isDroppable( position, masterFormPanel );
	}

	@Override
	public FevDimension getSize()
	{
		// Once torn off, the reported size is the format's panel size rather than the stored size,
		// so isDroppable tests the size of the graphic to be created.
		if ( isBeyondTearDistance() )
		{
			return pageGraphicsFormat.getPanelSizeFromFormat();
		}
		else
		{
			return super.getSize();
		}
	}

	public void setLockDownPosition()
	{
		// The recorded point is the reference for both the tear distance and the X1 check in
		// isDroppable.
		lockDownPosition = getPosition();
	}

	/**
	 * Reset the position of the Create Widget to its natural position.
	 */
	public void restoreCreateGraphicsWidgetPosition()
	{
		FevMasterFormPanel masterMainFormPanel = getMasterFormPanel();
		masterMainFormPanel.positionCreateGraphicWidgets();
	}

	/**
	 * Indicate when the widget has been dragged beyond the tear distance from
	 * its locked down position.
	 */
	public boolean isBeyondTearDistance()
	{
		// Until setLockDownPosition has been called, the widget never counts as torn off, so it is
		// never droppable and reports its normal size.
		if ( lockDownPosition == null )
		{
			return false;
		}

		int x = getX();
		int y = getY();

		// Either axis alone counts, and the move must exceed TEAR. From a lock-down of (100, 100),
		// (251, 100) is torn off but (250, 250) is not.
		return Math.abs( x - lockDownPosition.getX() ) > TEAR
				|| Math.abs( y - lockDownPosition.getY() ) > TEAR;
	}

	/**
	 * Perform the operation such that a new page graphic is created. Simply
	 * returns if the operation could not be completed.
	 */
	public void tearOffField()
	{
		// Nothing is created when the widget cannot be dropped, and the caller gets no signal of
		// that.
		if ( isDroppable() )
		{
			doOperation();
		}
	}

	/**
	 * Restore the size of this widget, in particular after being resized
	 * because of a completed drag operation.
	 */
	public void restoreSize()
	{
		setSize( savedSize );
	}

	/**
	 * Create a new page graphic format and its panel, add them to the page
	 * graphics and the master form panel, and give the new panel focus.
	 */
	protected void doOperation()
	{
		FevMasterFormPanel masterFormPanel = getMasterFormPanel();
		FevPageGraphics pageGraphics = masterFormPanel.getPageGraphics();

		getMasterFormPanel()
				.translateArtBoardCharacterPositionToFormCharacterPosition( getPosition() );
		getMasterFormPanel().getAncillarySize();

		// The new report page graphics format
		FevPageGraphicsFormat pageGraphicsFormat = FevPageGraphicsFormat
				.constructInitialFevReportPageGraphicsFormatFromHandle( graphicFormat,
						masterFormPanel );

		// (1) Add the new graphic format to the report
		pageGraphics.addPageGraphic( pageGraphicsFormat );

		// (2) Get a suitable name for the graphic and set its graphic name
		int id = pageGraphics.getNextPageGraphicFormatNameSuffix( pageGraphicsFormat );
		// The suffix is requested after the new format has already been added to the page
		// graphics.
		FevString graphicNamePrefix = pageGraphicsFormat
				.getDefaultNamePrefix();
		FevString graphicName = graphicNamePrefix.concat( new FevString( id ) );
		// The graphic name is the default prefix with the text of id appended.
		pageGraphicsFormat.setGraphicNameStatefulText( graphicName );

		// (3) Create the graphic format panel, give focus
		FevRectangle editRectangle = masterFormPanel.getEditRectangle();
		FevGraphicFormatPanel graphicFormatPanel = pageGraphicsFormat
				.createPageGraphicFormatPanel( masterFormPanel );
		// The position, display position and unsnapped drag position all start from the same
		// widget position.
		graphicFormatPanel.setPosition( getPosition() );
		// The display position is relative to the edit rectangle's origin. At (300, 200) with the
		// edit rectangle at (50, 40), it is (250, 160).
		graphicFormatPanel.setDisplayPosition( getPosition().translate(
				-editRectangle.getX(), -editRectangle.getY() ) );
		graphicFormatPanel.setUnsnappedDragPosition( getPosition() );

		masterFormPanel.addManagedClerkedSubPanel( graphicFormatPanel );
		// The panel is added to the form panel before it takes focus and before setInitialState
		// runs.
		masterFormPanel
				.setCurrentPageGraphicFormatPanelWithFocus( graphicFormatPanel );
		getMasterFormPanel().setDeleteGraphicFormatButtonVisiblity( true );
		pageGraphicsFormat.setInitialState( masterFormPanel );

		graphicFormatPanel.setVisible( true );

		// (4) Repaint the form panel
		masterFormPanel.repaint();

		// (5) Log the new page graphic creation
		Log.logIfGDIDebugOn( "Page Graphic Created : "
				+ FevPageGraphicsFormat
						.getPageGraphicFormatDescription( graphicFormat ) );
	}

	@Override
	public void paintFevPanel( FevG2D g2D )
	{
		FevPageGraphicsFormat.paintPageGraphicsCreateWidget( g2D, graphicFormat, this );
	}

	public void displayBriefingText()
	{
		String memoID = "";
		switch ( graphicFormat )
		{
		// Each handle selects the layout name of one briefing script below, so the memo ID must
		// match that script's layout line.
		case 891:
		{
			memoID = "ImageGraphicWidgetBriefing";
			break;
		}
		case 892:
		{
			memoID = "RectangleGraphicWidgetBriefing";
			break;
		}
		case 893:
		{
			memoID = "LineGraphicWidgetBriefing";
			break;
		}
		case 894:
		{
			memoID = "RoundedRectangleGraphicWidgetBriefing";
			break;
		}
		case 895:
		{
			// A whole-form format has no create widget, so this case is logged as fatal.
			Log.fatal( "FevCreateGraphicsWidget should not have a whole form format." );
			break;
		}
		default:
		{
			Log.fatal( "Unknown graphic format for create graphics widget: %d",
					graphicFormat );
			memoID = null;
			break;
		}
		}

		FevLayoutMemo memo = new FevLayoutMemo( this, memoID );
		FevLocalMain.getLocalMain().getFevOffice().displayMemo( memo, 13 );
		FevLocalMain.getLocalMain().getFevOffice().setLayer( memo, 4500 );
		getMasterFormPanel().invalidateAllOffScreenBuffers();
	}

	// ===================================
	// Image Graphic Widget Briefing Script
	// ===================================
	public static String MEMO_SCRIPT_IMAGE_GRAPHIC_WIDGET_BRIEFING = ""
			+ "^layout:ImageGraphicWidgetBriefing"
			+ "^^"
			+ "view:memo"
			+ "^"
			+ "^group:body:indent;3:backgroundColor;transparent"
			+ "^"
			+ "\nImage Graphic\n-------------\n\n"
			+ "Drag this widget with the RIGHT button onto the form\n"
			+ "to place an image.\n\n"
			+ "This is used for logos, image backgrounds or other adornments.\n "
			+ "^"
			+ "/group"
			+ "^"
			+ "^"
			+ "/view"
			+ "^"
			+ "^"
			+ "/layout"
			+ "^";

	public static FevString getStaticMemoScriptImageGraphicWidgetBriefing()
	{
		return new FevString( MEMO_SCRIPT_IMAGE_GRAPHIC_WIDGET_BRIEFING );
	}

	// ===================================
	// Line Graphic Widget Briefing Script
	// ===================================
	public static String MEMO_SCRIPT_LINE_GRAPHIC_WIDGET_BRIEFING = ""
			+ "^layout:LineGraphicWidgetBriefing"
			+ "^^"
			+ "view:memo"
			+ "^"
			+ "^group:body:indent;3:backgroundColor;transparent"
			+ "^"
			+ "\nLine Graphic\n------------\n\n"
			+ "Drag this widget with the RIGHT button onto the form\n"
			+ "to create a line.\n\n"
			+ "^"
			+ "/group"
			+ "^"
			+ "^"
			+ "/view"
			+ "^"
			+ "^"
			+ "/layout"
			+ "^";

	public static FevString getStaticMemoScriptLineGraphicWidgetBriefing()
	{
		return new FevString( MEMO_SCRIPT_LINE_GRAPHIC_WIDGET_BRIEFING );
	}

	// ===================================
	// Rectangle Graphic Widget Briefing Script
	// ===================================
	public static String MEMO_SCRIPT_RECTANGLE_GRAPHIC_WIDGET_BRIEFING = ""
			+ "^layout:RectangleGraphicWidgetBriefing"
			+ "^^"
			+ "view:memo"
			+ "^"
			+ "^group:body:indent;3:backgroundColor;transparent"
			+ "^"
			+ "\nRectangle Graphic\n-----------------\n\n"
			+ "Drag this widget with the RIGHT button onto the form\n"
			+ "to create a rectangle graphic.\n\n"
			+ "^"
			+ "/group"
			+ "^"
			+ "^"
			+ "/view"
			+ "^"
			+ "^"
			+ "/layout"
			+ "^";

	public static FevString getStaticMemoScriptRectangleGraphicWidgetBriefing()
	{
		return new FevString( MEMO_SCRIPT_RECTANGLE_GRAPHIC_WIDGET_BRIEFING );
	}

	// ===================================
	// Rounded Rectangle Graphic Widget Briefing Script
	// ===================================
	public static String MEMO_SCRIPT_ROUNDED_RECTANGLE_GRAPHIC_WIDGET_BRIEFING = ""
			+ "^layout:RoundedRectangleGraphicWidgetBriefing"
			+ "^^"
			+ "view:memo"
			+ "^"
			+ "^group:body:indent;3:backgroundColor;transparent"
			+ "^"
			+ "\nRounded Rectangle Graphic\n-------------------------\n\n"
			+ "Drag this widget with the RIGHT button onto the form\n"
			+ "to create a rounded rectangle graphic.\n\n"
			+ "^"
			+ "/group"
			+ "^"
			+ "^"
			+ "/view"
			+ "^"
			+ "^"
			+ "/layout"
			+ "^";

	public static FevString getStaticMemoScriptRoundedRectangleGraphicWidgetBriefing()
	{
		return new FevString( MEMO_SCRIPT_ROUNDED_RECTANGLE_GRAPHIC_WIDGET_BRIEFING );
	}

	// Messages
	private static final String MESSAGE_SCRIPT = ""
			+ "^layout:CreateGraphicWidgetMessages"
			+ "^^"
			+ "view:messages"
			+ "^"
			+ "^message:defaultNamePrefix:GRAPHIC"
			+ "^"
			+ "^/view"
			+ "^"
			+ "^/layout"
			+ "^";

	public static FevString getStaticMessageScript()
	{
		return new FevString( MESSAGE_SCRIPT );
	}

	/**
	 * Layout ID of the message script.
	 */
	public static String getMessageLayoutID()
	{
		// This must match the layout name in MESSAGE_SCRIPT.
		return "CreateGraphicWidgetMessages";
	}
}
