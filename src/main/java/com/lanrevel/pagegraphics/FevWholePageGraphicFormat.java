/*
 * Describes a page background that covers the whole page with either an account image asset or a
 * fill, optionally alternating fills between odd and even iterations and framing the page with a
 * border. The paint method with a page size picks the image, alternate fill or main fill from
 * hasBackgroundImage and the iteration count, then draws the border on top. An editor panel is
 * built from LAYOUT_SCRIPT, and the layout hooks map its groups, choice and subordinate IDs onto
 * the same fields. writeSpecializedData and the versioned readers serialize those fields between
 * two markers, and copy gives a new instance its own copies of the mutable parts.
 */
package com.lanrevel.pagegraphics;

import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevWholePageGraphicFormatPanel;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A graphic that fills the entire page. The values are:
 * 
 * + A FevFill fill.
 * + A FevStroke border.
 */
public class FevWholePageGraphicFormat extends FevPageGraphicsFormat
{
	/**
	 * Border drawn inside the page edge by paint when visible; edited in place through its
	 * subordinate layout.
	 */
	private FevMutableStroke border = new FevMutableStroke(new FevStroke(false));
	/**
	 * Main fill, used for even iterations or whenever alternation is not allowed; starts out
	 * white.
	 */
	private FevFill fill = new FevFill(true, FevColor.Color_Fev_White, 0, FevColor.Color_Fev_White, 
			FevColor.Color_Fev_White);
	/**
	 * Fill for odd iterations when allowsBackgroundAlternation() is true; also starts out white.
	 */
	private FevFill alternateFill = new FevFill(true, FevColor.Color_Fev_White, 0, FevColor.Color_Fev_White, 
			FevColor.Color_Fev_White);
	/**
	 * Chooses the background image asset; its asset name is checked for zero length before the
	 * image is loaded.
	 */
	private FevAccountAssetMetaData backGroundAccountAssetImageMetaData;
	/**
	 * Selects the image branch in paint and switches the editor between the image group and the
	 * fill groups.
	 */
	private boolean hasBackgroundImage = false;
	/**
	 * Carries an int through copy, the V2 and later readers and the writer, so the stream layout
	 * stays the same.
	 */
	private int unused;
	
	/**
	 * A cached copy of the scaled image associated with this page graphic.
	 * This is used to avoid scaling the image again on each request.
	 */
	private FevImage cachedImage;
	/**
	 * Together with cachedHeight and cachedAssetName, the key under which cachedImage stays valid
	 * in getScaledImage.
	 */
	private int cachedWidth;
	private int cachedHeight;
	private FevString cachedAssetName;
	
	/**
	 * Group IDs fillGroup, alternateFillGroup and imageGroup, choice imageOrFill and the four
	 * subordinateLayout IDs must match the names tested in the layout hook methods below;
	 * alternateFillGroup sits inside fillGroup, so it is hidden whenever an image is chosen.
	 */
	private static final String LAYOUT_SCRIPT =
			"^layout:WholePageGraphicFormat^" +
				"^view:init^" +
					"\n\n" +
					"\n"+
					"^group:marginGroup:indent;3:backgroundColor;transparent^" +
						"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^BACKGROUND GRAPHICS DESIGNER^/group^" +
						"\n" +
						"\n" + "^subordinateLayout:border^" +
						"\n" + " Background: ^choice:imageOrFill:background image;background fill^" +
						"\n" + 
						"\n" +
						"\n" + "Block name: ^dataEntry:blockName:label^" +
						"\n" + 
						"\n" + "^group:fillGroup^  Background fill: ^subordinateLayout:backgroundFill^" +
								"\n" + "^group:alternateFillGroup^   Alternate fill: ^subordinateLayout:alternateFill^" +
								"\n" + "^/group^" +
						"^/group^" +
						"^group:imageGroup^  ^subordinateLayout:accountAssetMetaData^^/group^" +
					"^/group^" +
				"^/view^" +
			"^/layout^";
	
	/**
	 * The layout script containing the messages for this class, kept separate
	 * from {@link #LAYOUT_SCRIPT LAYOUT_SCRIPT}.
	 */
	private static final String MESSAGE_SCRIPT =
			"^layout:WholePageGraphicFormatMessages^" +
				"^view:messages^" +
					"^message:wholeFormGraphicName:WHOLE FORM GRAPHIC^" +
				"^/view^" +
			"^/layout^";
	
	public FevWholePageGraphicFormat()
	{
		// The constructor leaves hasBackgroundImage false and gives the metadata an account-level
		// ID with an empty asset name, so the zero-length checks in paint and
		// ensureAllAssetsAreLoaded skip loading until an asset is picked.
		super(895);
		FevAccountAssetID accountAssetID = FevAccountAssetID.getAccountLevelAccountAssetID(
				FevCommonMain.getCommonMain().getAccountName(), FevString.EMPTY);
		backGroundAccountAssetImageMetaData = new FevAccountAssetMetaData(accountAssetID, "");
	}
	
	public void setInitialState(FevMasterFormPanel masterFormPanel)
	{
		super.setInitialState(masterFormPanel);
	}

	/**
	 * @see com.lanrevel.pagegraphics.FevPageGraphicsFormat#isDroppable(FevPoint, FevMasterFormPanel)
	 */
	public boolean isDroppable(FevPoint position, FevMasterFormPanel masterFormPanel)
	{
		// A whole-page graphic is not placed by dragging, so reaching this is logged as fatal and
		// the drop is refused.
		Log.fatal("FevWholePageGraphicFormat should never be dropped");
		return false;
	}

	/**
	 * @see com.lanrevel.pagegraphics.FevPageGraphicsFormat#createPageGraphicFormatPanel(com.lanrevel.fevgdi.formpanel.FevMasterFormPanel)
	 */
	public FevGraphicFormatPanel createPageGraphicFormatPanel(FevMasterFormPanel parent)
	{
		graphicFormatPanel = new FevWholePageGraphicFormatPanel(parent, this);
		return graphicFormatPanel;
	}
	
	/**
	 * @see com.lanrevel.pagegraphics.FevPageGraphicsFormat#getDefaultNamePrefix()
	 */
	public FevString getDefaultNamePrefix()
	{
		// Same text as the wholeFormGraphicName message, but returned as a literal rather than
		// looked up.
		return new FevString("WHOLE FORM GRAPHIC");
	}

	public FevFill getFill()			{return fill;}
	public FevFill getAlternateFill()	{return alternateFill;}
	public FevMutableStroke getBorder()	{return border;}
	public boolean isHasBackgroundImage() {return hasBackgroundImage;}
	
	/**
	 * @see com.lanrevel.pagegraphics.FevPageGraphicsFormat#ensureAllAssetsAreLoaded()
	 */
	public void ensureAllAssetsAreLoaded()
	{
		// Applies the same condition as paint and asks the office for the image ahead of painting,
		// discarding the returned image.
		if (hasBackgroundImage && backGroundAccountAssetImageMetaData.getAssetName().length() > 0)
		{
			FevLocalMain.getLocalMain().getFevOffice().getAccountAssetAsImage(
				backGroundAccountAssetImageMetaData.getAssetName());
		}
	}
	
	public FevActionInfo handleMouseClick(FevPoint relativeMousePoint)
	{
		// Clicking a whole-page background triggers no action.
		return null;
	}

	public FevDimension getPanelSizeFromFormat()
	{
		Log.fatal("Method getPanelSizeFromFormat not implemented yet in class: " +
			"com.lanrevel.pagegraphics.FevWholePageGraphicFormat");
		return null;
	}

	public int getIterationCount()
	{
		FevPageGraphics parentPageGraphics = getParentPageGraphics();
		// With no text block on the parent page graphics there is no iteration, and 0 makes paint
		// choose the main fill.
		if (parentPageGraphics.getTextBlock() != null)
		{
			return parentPageGraphics.getTextBlock().getIterationCount();
		}
		return 0;
	}
	
	public FevWholePageGraphicFormat copy()
	{
		// The new instance starts with constructor defaults and an empty image cache, so its first
		// getScaledImage call rebuilds the scaled image.
		FevWholePageGraphicFormat wholeFormGraphicFormat = new FevWholePageGraphicFormat();
		wholeFormGraphicFormat.copyData(this);
		return wholeFormGraphicFormat;
	}
	
	/**
	 * Copy the data from a source object to this WholePageGraphicFormat.
	 */
	private void copyData(FevWholePageGraphicFormat source)
	{
		super.copyData(source);
		// The border, fills and asset metadata are edited in place by their layouts, so the copy
		// gets its own of each.
		backGroundAccountAssetImageMetaData = source.backGroundAccountAssetImageMetaData == null ? null
			: new FevAccountAssetMetaData(source.backGroundAccountAssetImageMetaData.getAccountAssetID(), source.backGroundAccountAssetImageMetaData.getOriginalFileName());
		border = new FevMutableStroke(source.border);
		fill = source.fill.copy();
		alternateFill = source.alternateFill.copy();
		hasBackgroundImage = source.hasBackgroundImage;
		unused = source.unused;
	}
	
	/**
	 * @see com.lanrevel.pagegraphics.FevPageGraphicsFormat#paint(FevG2D)
	 */
	public void paint(FevG2D g2D)
	{
		Log.fatal("paint(g2D) Not used for FevWholePageGraphicFormat.");
	}
	
	/**
	 * Fill the background of this graphic with this graphic's fill.
	 * 
	 * @param pageSize. The available page to fill.
	 * @param g2D. The drawing canvas.
	 * @param iterationCount. The current iteration, used to select between odd 
	 * and even pages.
	 */
	public void paint(FevDimension pageSize, FevG2D g2D, int iterationCount)
	{
		// The matching popState in finally restores the canvas state even if image loading or
		// drawing throws.
		g2D.pushState();
		try
		{
			// The image takes priority over both fills; if the office returns null for the asset,
			// nothing is filled and only the border may be drawn.
			if (hasBackgroundImage && backGroundAccountAssetImageMetaData.getAssetName().length() > 0)
			{
				FevImage backgroundImage = FevLocalMain.getLocalMain().getFevOffice().
					getAccountAssetAsImage(backGroundAccountAssetImageMetaData.getAssetName());
				if (backgroundImage != null)
				{
					g2D.copyImageArea(backgroundImage.getBufferedImage());
				}
			}
			else if (iterationCount % 2 != 0 && allowsBackgroundAlternation())
			{
				g2D.fill(alternateFill.getPaint(pageSize), new FevRectangle(new FevPoint(0, 0),
					pageSize).getAWTRectangle());
			}
			else
			{
				g2D.fill(fill.getPaint(pageSize), new FevRectangle(new FevPoint(0, 0),
					pageSize).getAWTRectangle());
			}
			// The border is drawn after the background so it sits on top of the image or fill.
			if (border.isVisible())
			{
				FevRectangle pageFormRectangle = new FevRectangle(new FevPoint(0, 0), pageSize);
				// The small addition keeps a float width just under a whole number from truncating
				// down: 1.9999999 becomes 2.0000099 and casts to 2 rather than 1.
				g2D.draw(border, pageFormRectangle.getInsideRectangle(
						(int) (border.getWidth() + 0.00001f)));
			}
		}
		finally
		{
			g2D.popState();
		}
	}

	public FevString getGraphicName()
	{
		// Looks up the wholeFormGraphicName message under the layout ID that MESSAGE_SCRIPT
		// declares.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
			"wholeFormGraphicName");
	}

	public FevImage getScaledImage(FevDimension pageSize)
	{
		// The scaled image is reused while the pageSize and the background asset name stay the
		// same, and rebuilt otherwise.
		FevString assetName = backGroundAccountAssetImageMetaData.getAssetName();
		if (cachedImage == null || cachedWidth != pageSize.getWidth()
			|| cachedHeight != pageSize.getHeight() || !assetName.equals(cachedAssetName))
		{
			FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
			FevImage image = fevOffice.getAccountAssetAsImage(
					backGroundAccountAssetImageMetaData.getAssetName());
			int width = image.getImageWidth();
			int height = image.getImageHeight();
			float scaleFactor1 = pageSize.getWidth() / width;
			float scaleFactor2 = pageSize.getHeight() / height;
			// Taking the smaller ratio keeps the whole image within the page: page 600x800 and
			// image 300x200 give ratios 2 and 4, so the image is scaled by 2 to 600x400.
			float scaleFactor = Math.min(scaleFactor1, scaleFactor2);
			cachedImage = image.getScaledImage(scaleFactor);
			cachedWidth = pageSize.getWidth();
			cachedHeight = pageSize.getHeight();
			cachedAssetName = assetName;
		}
		return cachedImage;
	}
	

	private void moveToNextMetaData()
	{
		// Steps the background image to the next supported-format asset, matching on asset name
		// and wrapping around at the end.
		ArrayList<FevAccountAssetMetaData> metaDatas =
			FevLocalMain.getLocalMain().getFevOffice().getAccountAssetMetaDatasOfSupportedImageFormats();
		if (metaDatas.size() == 0) Log.fatal("Should not get here with empty asset list.");
		// With no current selection, the first asset is chosen.
		if (backGroundAccountAssetImageMetaData == null)
			backGroundAccountAssetImageMetaData = metaDatas.get(0);
		else
		{
			for (int i = 0; i < metaDatas.size(); i++)
			{
				FevAccountAssetMetaData accountAssetMetaData = metaDatas.get(i);
				if (backGroundAccountAssetImageMetaData.getAssetName().equals(
					accountAssetMetaData.getAssetName()))
				{
					int next = i + 1; 
					// With three assets and the current one at index 2, next becomes 3 and wraps
					// to 0.
					if (next >= metaDatas.size()) next = 0;
					backGroundAccountAssetImageMetaData = metaDatas.get(next);
					return;
				}
			}
			// The current metadata is not in the list, so reset it to the first element.
			backGroundAccountAssetImageMetaData = metaDatas.get(0);
		}
	}
	
	/**
	 * @return the background image metadata, defaulting to the first asset of a
	 * supported image format.
	 */
	private FevAccountAssetMetaData getImageAccountAssetMetaData()
	{
		// Picks the first supported-format asset lazily; an empty asset list makes get(0) throw
		// here.
		if (backGroundAccountAssetImageMetaData == null)
		{
			ArrayList<FevAccountAssetMetaData> metaDatas =
				FevLocalMain.getLocalMain().getFevOffice().getAccountAssetMetaDatasOfSupportedImageFormats();
			backGroundAccountAssetImageMetaData = metaDatas.get(0);
		}
		return backGroundAccountAssetImageMetaData;
	}

	/**
	 * Field order must match readSpecializedData_V3_V4_V5_V6 exactly, since the readers consume
	 * values positionally between markers 12010 and 12011.
	 */
	protected void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		out.writeMarker((short) 12010);
		out.writeBoolean(hasBackgroundImage);
		fill.write(out);
		alternateFill.write(out);
		out.writePossiblyNullFevStroke(border);
		out.writePossiblyNullFevAccountAssetMetaData(backGroundAccountAssetImageMetaData);
		out.writeInt(unused);
		out.writeMarker((short) 12011);
	}
	
	protected void readSpecializedData(FevInputStream in) throws FevStreamException
	{
		// getVersion() comes from the base class and selects the stream layout; versions 3 to 6
		// share a layout, and any other version is logged as fatal and reads nothing.
		switch (getVersion())
		{
		case 0: readSpecializedData_V0(in); break;
		case 1: readSpecializedData_V1(in); break;
		case 2: readSpecializedData_V2(in); break;
		case 3:
		case 4:
		case 5:
		case 6: readSpecializedData_V3_V4_V5_V6(in); break;
		default: Log.fatal("Unknown version: %d", getVersion()); break;
		}
	}
	
	protected void readSpecializedData_V0(FevInputStream in) throws FevStreamException
	{
		// The oldest layout stores only a possibly null color, which becomes a plain fill; the
		// other fields keep their constructor defaults.
		FevColor backgroundColor = in.readPossiblyNullFevColor();
		fill = new FevFill(true, backgroundColor, 0, null, null);
	}

	protected void readSpecializedData_V1(FevInputStream in) throws FevStreamException
	{
		// Same layout as the current writer except that no trailing int is read.
		in.readMarker((short) 12010);
		hasBackgroundImage = in.readBoolean();
		fill = new FevFill(in);
		alternateFill = new FevFill(in);
		border = new FevMutableStroke(in.readPossiblyNullFevStroke());
		backGroundAccountAssetImageMetaData = in.readPossiblyNullFevAccountAssetMetaData();
		in.readMarker((short) 12011);
	}

	protected void readSpecializedData_V2(FevInputStream in) throws FevStreamException
	{
		in.readMarker((short) 12010);
		hasBackgroundImage = in.readBoolean();
		fill = new FevFill(in);
		alternateFill = new FevFill(in);
		border = new FevMutableStroke(in.readPossiblyNullFevStroke());
		backGroundAccountAssetImageMetaData = in.readPossiblyNullFevAccountAssetMetaData();
		unused = in.readInt();
		in.readMarker((short) 12011);
	}

	protected void readSpecializedData_V3_V4_V5_V6(FevInputStream in) throws FevStreamException
	{
		// Reads the layout writeSpecializedData produces, in the same order.
		in.readMarker((short) 12010);
		hasBackgroundImage = in.readBoolean();
		fill = new FevFill(in);
		alternateFill = new FevFill(in);
		border = new FevMutableStroke(in.readPossiblyNullFevStroke());
		backGroundAccountAssetImageMetaData = in.readPossiblyNullFevAccountAssetMetaData();
		unused = in.readInt();
		in.readMarker((short) 12011);
	}

	public static FevString getStaticLayoutScript()
	{
		// Returns a fresh FevString each call so callers do not share one instance.
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}

	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		// fillGroup and imageGroup are exclusive: exactly one shows, depending on
		// hasBackgroundImage.
		if (groupID.equalsIgnoreCase("fillGroup")) return !hasBackgroundImage;
		if (groupID.equalsIgnoreCase("imageGroup")) return hasBackgroundImage;
		// The alternate fill is offered only when alternation is allowed, mirroring the
		// odd-iteration test in paint.
		if (groupID.equalsIgnoreCase("alternateFillGroup")) return allowsBackgroundAlternation();
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Index 0 is "background image" and 1 is "background fill", in the order the choice lists
		// them in LAYOUT_SCRIPT.
		if (stateID.equalsIgnoreCase("imageOrFill"))	return hasBackgroundImage ? 0 : 1;
		return super.getChoiceValueFromLayoutableObject(parseContext, stateID);
	}

	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
		FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("imageOrFill"))
		{
			// With only two options, any click on the choice flips between image and fill.
			hasBackgroundImage = !hasBackgroundImage;
			return FevEditingMessages.NO_MESSAGE;
		}
		return super.handleStateEventChoiceClick(parseContext, choiceStateObject,
			clickedCharacterPoint);
	}
	
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		// IDs are compared ignoring case against the subordinateLayout names in LAYOUT_SCRIPT;
		// each one hands the matching object's state to the layout so it can be edited in place,
		// and an unknown ID is logged as fatal.
		if (subordinateID.equalsIgnoreCase("border"))					border.addStateToLayout(layout);
		else if (subordinateID.equalsIgnoreCase("backgroundFill"))		fill.addStateToLayout(layout);
		else if (subordinateID.equalsIgnoreCase("alternateFill"))		alternateFill.addStateToLayout(layout);
		else if (subordinateID.equalsIgnoreCase("accountAssetMetaData"))backGroundAccountAssetImageMetaData.addStateToLayout(layout);
		else Log.fatal("Unknown subordinate ID: %s", subordinateID);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * @return the contents of the message script to load messages for 
	 * this class.
	 */
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID()
	{
		// Must equal the layout name in MESSAGE_SCRIPT, or getGraphicName cannot find its message.
		return "WholePageGraphicFormatMessages";
	}
}
