/*
 * Holds the desktop background settings that a script applies when it runs: a solid color or a
 * stored image, plus a tiling mode that can use a text block as the tile. Editing runs through the
 * layout script. The two choice fields read and cycle backgroundType and backgroundTileOption, the
 * color chooser reads and sets backgroundColor, and the group visibility method shows only the
 * groups that the current choices need. execute hands every setting, with the image's asset name,
 * to the local office object. Fields are written in a fixed order, and readStatementData
 * dispatches on the version to read them back in that same order.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fev.FevField;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * FevOfficeBackgroundStatement - Sets the background for the desktop.
 */
public class FevOfficeBackgroundStatement extends FevStatement
{
	private static final byte CURRENT_VERSION = 0;
	
	public static final int BACKGROUND_TYPE_NOT_SET = -1;
	public static final int BACKGROUND_TYPE_COLOR = 0;
	public static final int BACKGROUND_TYPE_IMAGE = 1;	
	
	public static final int BACKGROUND_TILE_OPTION_NONE = 0;
	public static final int BACKGROUND_TILE_OPTION_ACCOUNTING_PERIOD = 1;
	public static final int BACKGROUND_TILE_OPTION_TEXT_BLOCK = 2;
		
	/**
	 * handleStateEventChoiceClick cycles this between COLOR and IMAGE only; NOT_SET never comes
	 * out of that cycle, though readInt may load any stored int.
	 */
	private int backgroundType = BACKGROUND_TYPE_COLOR;
	private FevColor backgroundColor = FevColor.Color_Fev_White;
	private FevAccountAssetMetaData backgroundImageAccountAssetMetaData;
	/**
	 * Returned as is for tilingChoice, so its values 0 to 2 line up with the order of the
	 * tilingChoice options in LAYOUT_SCRIPT.
	 */
	private int backgroundTileOption = BACKGROUND_TILE_OPTION_ACCOUNTING_PERIOD;
	/**
	 * Drawn as the tile when tiling is TEXT_BLOCK, and laid out under the tileLayout subordinate.
	 */
	private FevTextBlockExpression textBlockExpression;

	/**
	 * The constructor gives the tile text block this default size of 400 by 200 pixels.
	 */
	private static final int DEFAULT_TILE_WIDTH = 400;
	private static final int DEFAULT_TILE_HEIGHT = 200;
	
	/**
	 * The group IDs are matched in getGroupVisibilityFromLayoutableObject, and the choice, chooser
	 * and subordinate IDs in the handlers below, so renaming one means renaming the other.
	 */
	private static final String LAYOUT_SCRIPT =
		"^layout:OfficeBackgroundStatement^" +
			"^view:init^" +
				"^group:marginGroup:indent;4:backgroundColor;transparent^\n" +

				" BackGround: ^choice:backgroundChoice:color;background image^\n" +
				"^group:backgroundColorGroup^" +
					"    Background color: ^colorChooser:backgroundColorChooser^\n" +
				"^/group^" + 
				"^group:backgroundImageGroup^" + 
					"    Background image: ^subordinateLayout:backgroundImageAssetMetaData^\n\n" +
				"^/group^" + 
				" Tiling: ^choice:tilingChoice:no tiling;accounting period;formatted tile^" +
				"^group:tileLayoutGroup^" + 
					"Tile layout: ^subordinateLayout:tileLayout:static^\n" +
				"^/group^" + 
				"^/group^" +				

			"^/view^" +
		"^/layout^";
	
	private static final int ERROR_FORM_STACK_NOT_CHOSEN = 1;
	private static final int ERROR_AMOUNT_NOT_CHOSEN = 2;
	private static final int ERROR_PRORATING_AMOUNT_NOT_CHOSEN = 3;
	private static final int ERROR_PRORATION_AMOUNT_NOT_CHOSEN = 4;
	
	private static final String MESSAGE_SCRIPT =
		"^layout:OfficeBackgroundStatementMessages^" +

			"^view:messages^" +

				"^message:OfficeBackgroundStatementDescription:Sets the background for the desktop.^" +

			"^/view^" +

		"^/layout^";
	
	public FevOfficeBackgroundStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		
		handle = 20026;
		setVersion(CURRENT_VERSION);

		// The image metadata starts out with an account-level asset ID for the current account;
		// the backgroundImageAssetMetaData subordinate layout edits it.
		FevAccountAssetID accountAssetID = FevAccountAssetID.getAccountLevelAccountAssetID(FevCommonMain.getCommonMain().getAccountName(), FevString.EMPTY);
		backgroundImageAccountAssetMetaData = new FevAccountAssetMetaData(accountAssetID, "");

		// The text block is created with this statement as its parent and sized to the default
		// tile.
		textBlockExpression = new FevTextBlockExpression(this);
		textBlockExpression.setPixelSize(new FevDimension(DEFAULT_TILE_WIDTH, DEFAULT_TILE_HEIGHT));
	}
	
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
	}

	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
	{
		return false;
	}
	
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
	{
		return null;
	}
	
	public void execute(FevExecutionContext executionContext)
	{
		// Only the image's asset name is passed on, and the color and image are both sent whatever
		// backgroundType is.
		FevString backgroundImageName = backgroundImageAccountAssetMetaData.getAssetName();
		FevLocalMain.getLocalMain().getFevOffice().setBackgroundInfo(backgroundType, backgroundColor, backgroundImageName, backgroundTileOption, textBlockExpression);
	}


	public FevOfficeBackgroundStatement copy(FevParseElement parentParseElement)
	{
		FevOfficeBackgroundStatement copy = new FevOfficeBackgroundStatement((FevStatementElement)parentParseElement);
		copy.copyData(this);
		return copy;
	}	

	private void copyData(FevOfficeBackgroundStatement source)
	{
		super.copyData(source);

		backgroundType = source.backgroundType;
		backgroundColor = source.backgroundColor;
		// The color is assigned, as a new choice replaces it rather than changing it. The asset
		// metadata, which its image choice changes in place, gets one of its own. The text block is
		// copied with the new statement as its owner.
		backgroundImageAccountAssetMetaData = source.backgroundImageAccountAssetMetaData == null ? null
				: new FevAccountAssetMetaData(source.backgroundImageAccountAssetMetaData.getAccountAssetID(), source.backgroundImageAccountAssetMetaData.getOriginalFileName());
		backgroundTileOption = source.backgroundTileOption;
		// Assumes textBlockExpression is not null, which the constructor ensures for new
		// statements.
		textBlockExpression = source.textBlockExpression.copy(this);
	} // copyData(FevOfficeBackgroundStatement)

	
	public void writeStatementData(FevOutputStream out) throws FevStreamException
	{
		out.writeHandleStartMarker(handle);
		
		// Must match readStatementData_V0 field by field: type, color, image metadata, tiling
		// option, then text block.
		out.writeInt(backgroundType);
		out.writePossiblyNullFevColor(backgroundColor);
		out.writePossiblyNullFevAccountAssetMetaData(backgroundImageAccountAssetMetaData);
		out.writeInt(backgroundTileOption);
		out.writePossiblyNullExpression(textBlockExpression);
		
		out.writeHandleEndMarker(handle);
	}
	
	public void readStatementData(FevInputStream in) throws FevStreamException
	{
		// Dispatches on the version held before reading, and an unknown version is logged as
		// fatal. Afterwards the version is set to CURRENT_VERSION, as the fields now hold data in
		// the current form.
		switch (getVersion())
		{
			case 0:
				readStatementData_V0(in);
				break;
				
			default:
				Log.fatal("Unknown version for FevOfficeBackgroundStatement: %d", getVersion());
		}
		
		setVersion(CURRENT_VERSION);
	}

	public void readStatementData_V0(FevInputStream in) throws FevStreamException
	{
		// Ignore version number
		
		in.readHandleStartMarker(handle);
		
		backgroundType = in.readInt();
		backgroundColor = in.readPossiblyNullFevColor();
		backgroundImageAccountAssetMetaData = in.readPossiblyNullFevAccountAssetMetaData();
		backgroundTileOption = in.readInt();
		// The cast assumes the stored expression is a text block; this statement is passed as its
		// parent.
		textBlockExpression = (FevTextBlockExpression)in.readPossiblyNullExpression(this);
		
		in.readHandleEndMarker(handle);
	}

	static public FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}

	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Example: with backgroundType 1 (image) and tiling 2 (text block), the image and tile groups
	 * show and the color group is hidden.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		if (groupID.equalsIgnoreCase("marginGroup"))
		{
			return true;
		}
		else if (groupID.equalsIgnoreCase("backgroundColorGroup"))
		{
			return backgroundType == FevOfficeBackgroundStatement.BACKGROUND_TYPE_COLOR;
		}
		else if (groupID.equalsIgnoreCase("backgroundImageGroup"))
		{
			return backgroundType == FevOfficeBackgroundStatement.BACKGROUND_TYPE_IMAGE;
		}
		else if (groupID.equalsIgnoreCase("tileLayoutGroup"))
		{
			return backgroundTileOption == FevOfficeBackgroundStatement.BACKGROUND_TILE_OPTION_TEXT_BLOCK;
		}
		else
		{
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}

	/**
	 * An unknown ID is logged as fatal, and -1 is returned if logging comes back.
	 */
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("backgroundChoice"))
		{
			return backgroundType;
		}
		else if (stateID.equalsIgnoreCase("tilingChoice"))
		{
			return backgroundTileOption;
		}
		else
		{
			Log.fatal("Unknown stateID: %s", stateID);
		}

		return -1;
	}

	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("backgroundChoice"))
		{
			// Cycles the type: 0 becomes 1, and 1 becomes 2, which is above IMAGE and wraps back
			// to COLOR (0).
			backgroundType++;
			if (backgroundType > FevOfficeBackgroundStatement.BACKGROUND_TYPE_IMAGE)
			{
				backgroundType = FevOfficeBackgroundStatement.BACKGROUND_TYPE_COLOR;
			}
		}
		else if (stateID.equalsIgnoreCase("tilingChoice"))
		{
			// Cycles 0, 1, 2 and back: from TEXT_BLOCK (2) the increment gives 3, which wraps to
			// NONE (0).
			backgroundTileOption++;
			if (backgroundTileOption > FevOfficeBackgroundStatement.BACKGROUND_TILE_OPTION_TEXT_BLOCK)
			{
				backgroundTileOption = FevOfficeBackgroundStatement.BACKGROUND_TILE_OPTION_NONE;
			}
		}
		else
		{
			Log.fatal("Unknown stateID: %s", stateID);
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	public FevColor getColor(FevParseContext parseContext, FevDIState colorChooserState)
	{
		String stateID = colorChooserState.getID();
		if (stateID.equalsIgnoreCase("backgroundColorChooser"))
		{
			return backgroundColor;
		}
		else
		{
			Log.fatal("Unknown color chooser state: %s", stateID);
		}
		
		return null;
	}
	
	public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color)
	{
		String stateID = colorChooserState.getID();
		if (stateID.equalsIgnoreCase("backgroundColorChooser"))
		{
			// A null color keeps the current one. Any other chooser ID is ignored without a log,
			// unlike in getColor.
			if (color != null)
			{
				backgroundColor = color;
			}
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Each subordinate adds its own state to the given layout; an unknown ID is logged as fatal.
	 */
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		if (subordinateID.equalsIgnoreCase("tileLayout"))
		{
			textBlockExpression.addStateToLayout(layout);
		}
		else if (subordinateID.equalsIgnoreCase("backgroundImageAssetMetaData"))
		{
			backgroundImageAccountAssetMetaData.addStateToLayout(layout);
		}
		else
		{
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		}

		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Every path returns false, so no field is offered for choosing; the earlier checks only
	 * return sooner.
	 */
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID)
	{
		if (field.isVoided())
		{
			return false; // Don't allow voided fields to be chosen
		}
		
		if (field.isChoice())
		{
			return false;
		}
		
		if (field.isTextField())
		{
			return false;
		}

		if (field.getLabel().equalsIgnoreCase(FevFormAndFieldCharacteristics.FORM_NAME_LABEL))
		{
			return false;
		}

		return false;
	}

	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		// Both checks read isBeingEdited before the base class changes it, so each branch runs
		// only when the editing state actually changes.
		if (beingEdited == false && isBeingEdited())
		{
			removeAllMessages();
		}
		else if (beingEdited == true && isBeingEdited() == false)
		{
			handleMessages();
		}

		super.setBeingEdited(beingEdited, dbState);
	}

	private void handleMessages()
	{
		removeAllMessages();
	}
	
	/**
	 * Always true, since the constructor gives every setting a value.
	 */
	public boolean isCompletelyDefined(FevDBState dbState)
	{
		return true;
	}
	
	private void removeAllMessages()
	{
	}
	
	static public FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}
	
	static public String getMessageLayoutID()
	{
		return "OfficeBackgroundStatementMessages";
	}
	
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}

	public static FevString getStaticStatementDescription()
	{
		// Resolves the OfficeBackgroundStatementDescription message from the layout named by
		// getMessageLayoutID.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "OfficeBackgroundStatementDescription");
	}
}
