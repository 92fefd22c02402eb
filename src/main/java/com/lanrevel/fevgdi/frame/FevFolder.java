/*
 * Manages a folder widget on the office desktop that holds iconified data entry selection pages as
 * small icons in a sorted grid, and that can switch to a settings view instead. The grid view and
 * the control panel view are swapped by toggleControlPanel; showControlPanel, numberColumns and
 * the number of held panels together decide the size that setFixedSize computes. The layout engine
 * reads and writes the folder's settings through the layoutable callbacks, matching the IDs in
 * LAYOUT_SCRIPT, MESSAGE_SCRIPT and the help memo script. Panels enter through drop,
 * reinsertWidgetPanelIntoFolder or putNewWidgetPanelIntoFolder; each path converts the panel to a
 * sub panel, sorts all held panels by name key, places them on the grid and resizes the folder.
 * controlPanelButton must exist before any color change, because setUpFolderColor uses it without
 * a null check.
 */
package com.lanrevel.fevgdi.frame;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.FevLayoutParameters;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.folder.FevFolderClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevRectangularArea;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevShredCommandEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevSVGIconButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevFolderCustomVectorIcon;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// This widget works as a folder for groups of FevDataEntryFormSets
//
public class FevFolder extends FevWidgetPanel
{
	/**
	 * Style values cycle from 0 up to MAXIMUM_FOLDER_STYLE; paintFolderBorder draws a plain
	 * rectangle for FOLDER_STYLE_SQUARE and a rounded rectangle for any other value.
	 */
	public static final int FOLDER_STYLE_SQUARE = 0;
	public static final int FOLDER_STYLE_ROUND = 1;
	public static final int MAXIMUM_FOLDER_STYLE = 1;

	/**
	 * Indices below FOLDER_COLOR_CUSTOM are resolved through FevColor.getFileFolderColor, while
	 * FOLDER_COLOR_CUSTOM makes getFolderColor return customColor; the order matches the
	 * "red;green;blue;purple;yellow;custom" choice list in the layout script.
	 */
	public static final int FOLDER_COLOR_RED = 0;
	public static final int FOLDER_COLOR_GREEN = 1;
	public static final int FOLDER_COLOR_BLUE = 2;
	public static final int FOLDER_COLOR_PURPLE = 3;
	public static final int FOLDER_COLOR_YELLOW = 4;
	public static final int FOLDER_COLOR_CUSTOM = 5;
	public static final int MAXIMUM_FOLDER_COLOR = 5;
	
	// special scale factors are used for some widgets that are not default.
	public static final double STARTING_SCALE_FACTOR = 0.5;
	/**
	 * These limits are handed to the base panel in the constructor; the iconification boundary is
	 * the scale passed to setIconificationScaleBoundary.
	 */
	public static final double MINIMUM_SCALE_FACTOR = 0.3;
	public static final double MAXIMUM_SCALE_FACTOR = 3.0;
	public static final double ICONIFICATION_SCALE_BOUNDARY = 0.6;
	
	public static final double ICONIFIED_SCALE_FACTOR = 0.4;
	public static final double MAXIMIZED_SCALE_FACTOR = 0.8;
	
	private static final int WIDTH = 800;
	private static final int HEIGHT = 500;
	/**
	 * Border stroke width in pixels; it also sets the inset of the background fill in
	 * paintFevPanel and is subtracted from the rounded border size in paintFolderBorder.
	 */
	private static final int BORDER_STROKE_WIDTH = 10;
	
	private static final int BUTTON_GAP = 10;
	
	// default widget and icon scale factor for folder.
	public static final float DEFAULT_SCALE_FACTOR = 0.1f;
	
	/**
	 * Set as this widget's ID string in the constructor.
	 */
	public static final FevString FOLDER_WIDGET_ID = new FevString("FOLDER");

	/**
	 * Upper bound that handleStateEventNumberEntryChange enforces for the column count, shown to
	 * the user through the ~maximumNumberColumns~ proxy.
	 */
	private static final int MAXIMUM_NUMBER_COLUMNS = 8;
	
	/**
	 * Passed to FevLabelEditSpec as the limit for the title data entry.
	 */
	private static final int MAXIMUM_TITLE_WIDTH = 20;
	
	/**
	 * IDs given to the gear button and the close button so that their clicks can be told apart.
	 */
	public static final int TOGGLE_CONTROL_PANEL = 100;
	public static final int CLOSE_BUTTON_ID = 101;
	
	/**
	 * Pixels left between the close button and the right edge of the folder.
	 */
	private static final int CLOSE_BUTTON_PADDING = 3;
	
	// --------------  INSTANCE VARIABLES ----------------------------
	
	private int folderIndex; // index of this folder in folder list
	/**
	 * Title shown in the header, used as the only line of iconified text, and edited through the
	 * "title" data entry of the control panel.
	 */
	private FevStatefulText titleStatefulText;
	/**
	 * Font used to draw the title; its ascent sets getHeaderHeight, and it is configured through
	 * the "titleFont" subordinate layout.
	 */
	private FevMutableFont titleFont;
	private FevSVGIconButton controlPanelButton;
	private FevVectorIconButton closeButton;
	
	public static final float BUTTON_TEXT_SCALE_FACTOR = 3.0f;
	
	// ------------------------ CONTROL PANEL -----------------------------
	
	private boolean showControlPanel;
	private int folderColorIndex = FOLDER_COLOR_RED;
	private FevColor customColor = FevColor.getFileFolderColor(FOLDER_COLOR_RED);
	
	/**
	 * Column count of the icon grid; setFixedSize and setPositionByIndex divide by it, so it must
	 * stay positive.
	 */
	private int numberColumns = 3;
	private int folderStyle = FOLDER_STYLE_SQUARE;
	
	/**
	 * Rebuilt on every color change, since the stroke carries the folder color.
	 */
	private FevStroke folderBorderStroke;
	private FevColor folderBackgroundColor = FevColor.getFolderWidgetBackgroundColor();
	
	// **************** constants for the folder tab ******************************************
	// tab occupies only TAB_FRACTION of half width.
	public static final double TAB_FRACTION = 0.5;
	public static final double TAB_START_FRACTION = 0.08;
	public static final double TAB_LEFT_INSET_FRACTION = 0.05;
	public static final double TAB_RIGHT_INSET_FRACTION = 0.05;
	
	//------------------class member variables-----------------------------------------
	
	private FevParseContext parseContext;
	
	// ---------------- Layout Script --------------------------
	
	private static final String LAYOUT_SCRIPT = 
		"^layout:FolderLayout^" +
		"^view:init^" +
			"^group:marginGroup:indent;" + "10" + ":backgroundColor;transparent" + ":fontSize;" + "2" + "^" +
				"^group:controlPanelGroup^" +
					"\n" + "\n" + "\n" + 
					"\n" + "\n" + "\n" + 
					"\n" + "\n" + "\n" + "\n" +
					
					"Folder color: " +
					"^choice:folderColor:" +
						"red;green;blue;purple;yellow;custom" + 
					"^" +
					"^group:customColorGroup^" + "\n" +
						"        Choose custom color: ^colorChooser:colorChooser^" +
					"^/group^" + "\n" + // end custom color group
					
					"Background color: " +
					"^colorChooser:backgroundColorChooser^" +  "\n" +
					
					"Title: ^dataEntry:title:label:dynamicFont^ " + "\n" +
					"^subordinateLayout:titleFont^ " + "\n" +
					
					"Columns:      ^numberEntry:numberColumns^" + " (maximum: ~maximumNumberColumns~)" + "\n" +
					
					"Style  : " +
							"^choice:styleChoice:" +
								"square;round" + 	
							"^" +
							"^group:deleteGroup^" + "\n" +
						"         " +
						"^choice:deleteChoice:" +
							"Delete this folder" + 
							"^" +
					"^/group^" + // end delete group
				"^/group^" + "\n" + // end control panel group
			"^/group^" + // end indented margin group
		"^/view^" +
	"^/layout^";
	
	/**
	 * Supplies the default folder title under the TITLE key, which the constructor looks up
	 * through getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT = 
		"^layout:" + "FolderMessages" + "^" +
		"^view:messages^" +
			"^message:IconifiedText0:" + "FOLDER" + "^" +
			"^message:IconifiedText1:" + "WIDGET" + "^" +
			"^message:TITLE:" + "FOLDER" + "^" +
		"^/view^" +
	"^/layout^";
	
	// ---------------------- CONSTRUCTOR ---------------------------------------------------------------
	
	public FevFolder(FevClerkedPanel parent, int folderIndex)
	{
		// The steps run in a fixed order: the clerk is set before setUpButtons because both
		// buttons are built with getFevClerk(), and the folder finishes by being iconified.
		super(parent);
		
		this.folderIndex = folderIndex;
		
		// set up font
		FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getFolderWidgetHeaderFontColor());
		// The header font is bold sans serif at twice the normal scale; the title font wraps it in
		// a separate mutable font object so it can be edited on its own.
		headerFont = headerFont.getCopyWithChangedScaleFactor(2.0f);
		setHeaderFont(headerFont);
		titleFont = new FevMutableFont(headerFont);
		titleStatefulText = new FevStatefulText(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TITLE"), 0);
		
		// init iconified text
		ArrayList<FevString> iconText = new ArrayList<FevString>();
		iconText.add(titleStatefulText.getText());
		// Only the title is shown as iconified text.
		iconifiedText = titleStatefulText.getText(); // just title
		
		setUpIcon("folder_icon_red", iconText);
		
		setFevClerk(new FevFolderClerk(this));
		setHasButtonArea(false);
		
		// This first sizing runs before the buttons exist; setButtonPosition skips null buttons,
		// so it is harmless here.
		setFixedSize();
		setOpaque(false);
		setOpaqueWhenNonIconified(false);
		
		setBackgroundFill(null);
		highlight(false);
		// Red is the starting color, since folderColorIndex begins at FOLDER_COLOR_RED.
		folderBorderStroke = new FevStroke(BORDER_STROKE_WIDTH, getFolderColor());
		
		// set scaling factors
		setScaleFactor(STARTING_SCALE_FACTOR);
		setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
		setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
		
		// init title text
		titleStatefulText = new FevStatefulText(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TITLE"), 0);
		setIDString(FOLDER_WIDGET_ID);
		
		// The buttons are created here, and the second setFixedSize below puts them at their final
		// corners.
		setUpButtons();
		setUpParseContext();
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_OPEN);
		setFixedSize();
		
		// Calls becomingIconified, which also clears the visible bounds, so every new folder
		// appears as its icon.
		becomingIconified(); // always want to start out iconifed
		
		setVisible(true);
		
	} // end of constructor
	
	// getters and setters
	
	public int getFolderIndex()
	{
		return(folderIndex);
	}
	
	
	public FevStatefulText getTitleStatefulText()
	{
		return(titleStatefulText);
	}
	
	/**
	 * Called from handleStateEventTextChange; it updates the iconified text and the icon label and
	 * invalidates only the header area so the new title is repainted.
	 */
	public void setTitleStatefulText(FevStatefulText titleStatefulText)
	{
		this.titleStatefulText = titleStatefulText;
		iconifiedText = titleStatefulText.getText(); // just title
		
		ArrayList<FevString> iconText = new ArrayList<FevString>();
		iconText.add(titleStatefulText.getText());
		changeIconText(iconText);
		
		invalidate(new FevRectangle(getHeaderShape().getBounds()));
	}
	
	public int getFolderColorIndex()
	{
		return(folderColorIndex);
	}
	
	/**
	 * The cast expects the folder's icon to be a FevFolderCustomVectorIcon; setFolderStyle relies
	 * on this.
	 */
	private FevFolderCustomVectorIcon getFolderCustomIcon()
	{
		FevIcon icon = getIcon();
		return((FevFolderCustomVectorIcon)icon);
	}
	
	/**
	 * Stores the index and applies the resolved color, so a custom index applies customColor.
	 */
	public void setFolderColorIndex(int folderColorIndex)
	{
		this.folderColorIndex = folderColorIndex;
		setUpFolderColor(getFolderColor());
	}
	
	
	public FevColor getCustomColor()
	{
		return(customColor);
	}
	
	public void setCustomColor(FevColor customColor)
	{
		// Called when the custom color chooser picks a non-null color; the color is applied to the
		// button, border and icon at once.
		this.customColor = customColor;
		setUpFolderColor(customColor);
		// the close button is rebuilt so that it picks up the folder color
		setUpCloseButton();
		setButtonPosition();
	}
	
	public void setFolderBackgroundColor(FevColor backgroundColor)
	{
		// Read by paintFevPanel as the fill behind the icon grid; nothing is invalidated here.
		folderBackgroundColor = backgroundColor;
	}
	
	public FevColor getFolderBackgroundColor()
	{
		return(folderBackgroundColor);
	}
	
	public int getFolderStyle()
	{
		return(folderStyle);
	}
	
	public void setFolderStyle(int folderStyle)
	{
		this.folderStyle = folderStyle;

		// The style is passed to the icon. The border reads folderStyle directly when
		// it is painted.
		getFolderCustomIcon().setStyle(folderStyle);
	}
	
	public FevFont getTitleFont()
	{
		return(titleFont);
	}
	
	public void setTitleFont(FevFont titleFont)
	{
		// The new font is wrapped in a fresh mutable font for the title, while iconFont refers to
		// the font that was passed in, so the iconified label uses the same look.
		this.titleFont = new FevMutableFont(titleFont);
		iconFont = titleFont;
	}
	
	//------------------------------------- utility funcitons ---------------------------------------------
	
	private void setUpFolderColor(FevColor folderColor)
	{
		// Recolors the gear button, builds a new border stroke and icon, and clears cached
		// off-screen images so nothing keeps the old color; the close button is then rebuilt with
		// the new fill and placed again.
		controlPanelButton.setBackgroundColor(folderColor);
		controlPanelButton.repaint();
		
		folderBorderStroke = new FevStroke(BORDER_STROKE_WIDTH, folderColor);
		changeIcon(folderColor);
		
		invalidateAllOffScreenBuffers();
		
		setUpCloseButton();
		setButtonPosition();
	}
	
	public int getNumberColumns()
	{
		return(numberColumns);
	}
	
	
	public void setNumberColumns(int numberColumns)
	{
		// Stores the count, then places the sorted panels on the new grid and resizes to match.
		this.numberColumns = numberColumns;
		// need to reposition widget panels
		ArrayList<FevWidgetPanel> widgetPanels = getWidgetPanels();
		sortWidgetPanelsByName(widgetPanels);
		setPositionByIndex(widgetPanels);	
		
		setFixedSize();
	}
	
	@Override
	protected void setUpIconFont()
	{
		// The icon label follows the title font.
		iconFont = getTitleFont();
	}
	
	@Override
	public void setFixedSize()
	{
		// There are three cases: iconified takes the icon's size, the control panel uses a fixed
		// 1800 by 620, and the grid is sized from the icon count and numberColumns.
		if (isIconified())
		{
			setSize(getIcon().getSize());
		}
		else
		{	
			if (showControlPanel)
			{
				setSize(1800, 620);
				setButtonPosition();
				setVisibleBounds();
			}
			else
			{
				// Rows round up and are at least one. For example, 5 icons in 3 columns give
				// (5-1)/3+1 = 2 rows, and 0 icons give 1 row.
				int numberIcons = getWidgetPanels().size();
				
				// must have at least one row
				int numberRows = (numberIcons == 0)
									? 1
									: ((numberIcons - 1) / this.numberColumns) + 1;
				
				// grid of icons plus borders and separations between icons
				double width = 
					(102.8f * numberColumns) + 
					20.0f + 40.0f + 
					((numberColumns - 1) * 20);
				
				// Each column is 102.8 wide with 20 between columns, plus 60 of margin: 3 columns
				// give 308.4+40+60 = 408.4. Each row is 137 tall with 20 between rows, plus header
				// and 60: 2 rows give 294+60+header height.
				double height =  
					(137.0f * numberRows) +
					((numberRows - 1) * 20) + 
					20.0f + 
					getHeaderHeight() + 
					40.0f;
				
				FevDimension size = new FevDimension(width, height);
				setSize(size);
				setButtonPosition();
				setVisibleBounds();
			}	
		} // end else not iconifed case
		
		// Invalidates after resizing so the new area is repainted.
		invalidate();
		
	}
	
	private void setButtonPosition()
	{
		// Both buttons can still be null while the constructor is running. The gear button goes to
		// the bottom right corner, inset by one pixel.
		if (controlPanelButton != null)
		{
			int offset = 0;
			controlPanelButton.setPosition(getWidth() - offset - controlPanelButton.getWidth() - 1, getHeight() - offset - controlPanelButton.getHeight() - 1);
		}
		
		if (closeButton != null)
		{
			// The close button sits at the top edge, and its scaled width keeps its right side
			// CLOSE_BUTTON_PADDING pixels from the folder's edge.
			closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
		}
	}
	
	private FevFont getFolderButtonFont()
	{
		return(FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getFolderWidgetButtonFontColor()).getCopyWithChangedScaleFactor(2.0f));
	}
	
	private FevColor getFolderColor()
	{
		// The custom color is used only while the custom index is selected; otherwise the index
		// picks a preset folder color.
		if (folderColorIndex == FOLDER_COLOR_CUSTOM)
		{
			return(customColor);
		}
		else
		{
			return(FevColor.getFileFolderColor(folderColorIndex));
		}
	}
	
	
	private void setUpButtons()
	{
		// The gear icon is scaled so that its width becomes 10: an icon 40 wide gets a scale
		// factor of 10/40 = 0.25, and the same factor is used for the height.
		FevSVGIcon folderConfigIcon = new FevSVGIcon(this, "folder_config");
		FevDimension folderConfigIconSize = folderConfigIcon.getSize();
		
		int side = folderConfigIconSize.getWidth(); // should be square
		float scaleFactor = 10.0f / side;
		folderConfigIcon.setScaleFactor(scaleFactor);
		
		controlPanelButton = new FevSVGIconButton(this, getFevClerk(), folderConfigIcon);
		controlPanelButton.setBackgroundColor(getFolderColor());
		controlPanelButton.setButtonID(TOGGLE_CONTROL_PANEL);
		
		// Only the gear button is placed here; the close button does not exist yet and is placed
		// by later setButtonPosition calls.
		setButtonPosition();
		
		controlPanelButton.setVisible(true);
		
		setUpCloseButton();		
	}
	
	private void setUpCloseButton()
	{
		// The old close button is disposed before it is replaced, so each rebuild leaves just one
		// close button.
		if (closeButton != null)
		{
			closeButton.dispose();
		}
		
		// The X icon is filled with the current folder color over the report selector header
		// color.
		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(getFolderColor()), FevColor.getReportPageHeaderButtonColor());
		
		buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));
		
		closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
		closeButton.setScaleFactor(0.4f);
		
		closeButton.setButtonID(CLOSE_BUTTON_ID);
		closeButton.setVisible(true);
		closeButton.setBackgroundColor(getFolderColor());
				
		
	}
	
	/**
	 * This flips the view, shows the icons only in grid mode, lays them out again when returning
	 * to the grid, resizes, keeps the folder partly on screen, and then repaints the office and
	 * reruns the layout.
	 */
	public void toggleControlPanel()
	{
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		
		showControlPanel = !showControlPanel;
		// widget panels are only shown while the control panel is hidden
		setWidgetPanelVisibility(!showControlPanel);
		
		// Leaving the control panel is where a column count entered there takes effect, because
		// handleStateEventNumberEntryChange only stores the value.
		if (!showControlPanel)
		{
			ArrayList<FevWidgetPanel> widgetPanels = getWidgetPanels();
			sortWidgetPanelsByName(widgetPanels);
			setPositionByIndex(widgetPanels);
		}

		setFixedSize();
		
		keepPanelPartiallyVisible();
		fevOffice.repaint();
		doLayout();
	}
	
	
	private void setWidgetPanelVisibility(boolean visible)
	{
		// Sets the same visibility on every widget sub panel.
		ArrayList<FevWidgetPanel> widgetPanels = getWidgetPanels();
		
		for (FevWidgetPanel widgetPanel : widgetPanels)
		{	
			widgetPanel.setVisible(visible);
		}
		
	}
	
	
	// --------------------------------- Implementation of FevLayoutable interface --------------------------------------
	
	@Override // LayoutableObject
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		// Proxies answer ~maximumNumberColumns~ and ~numberDataEntryForms~ in the scripts; any
		// other name is passed on to the superclass.
		if (proxyName.equalsIgnoreCase("~calendar errors~"))
		{
			Log.fatal("Unknown proxy name; %s", proxyName);
			return(null);
		}
		
		if (proxyName.equalsIgnoreCase("~maximumNumberColumns~"))
		{
			return(new FevString(MAXIMUM_NUMBER_COLUMNS));
		}
		
		if (proxyName.equalsIgnoreCase("~numberDataEntryForms~"))
		{
			return(new FevString(getWidgetPanels().size()));
		}
	
		return(super.getProxyFromLayoutableObject(parseContext, proxyName));
	}
	
	// button clicks
	
	private void setNextFolderColor()
	{
		// Cycles through the colors in index order, wrapping around: from custom (5) the index
		// becomes 6, which is over the maximum, so it goes back to red (0).
		folderColorIndex++;
		
		if (folderColorIndex > MAXIMUM_FOLDER_COLOR)
		{
			folderColorIndex = FOLDER_COLOR_RED;
		}
		
		setUpFolderColor(getFolderColor());
	}
	


	
	// ------------------- widget panel functions ---------------------------------------
	
	// checks whether a panel may be dropped into the folder
	@Override // FevPanel
	public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel)
	{
		// Accepts only iconified data entry form set selection pages whose subordinate parent is
		// not another such page.
		if (!(droppingPanel instanceof FevDataEntryFormSetSelectionPage))
		{
			return(false);
		}
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = (FevDataEntryFormSetSelectionPage)droppingPanel;
		// only iconified selection lists can be dropped, and they must not have a selection list
		// as subordinate parent.
		
		if (!dataEntryFormSetSelectionPage.isIconified())
		{
			return(false);
		}
		if (dataEntryFormSetSelectionPage.getSubordinateParent() instanceof FevDataEntryFormSetSelectionPage)
		{
			return(false);
		}
		return(true);
	}
	
	// A widget panel was dropped. If it already belongs to this folder it is collapsed back into it,
	// otherwise it is put in as a new panel.
	@Override
	protected void drop(FevPanel panel) // FevDropTarget
	{
		if (!(panel instanceof FevWidgetPanel))
		{
			// Logs panels that are not widget panels; the cast follows.
			Log.fatal("Attempt to drop non widget panel on FevFolder. Dropping panel: %s", panel.getClassName());
		}
		FevWidgetPanel widgetPanel = (FevWidgetPanel)panel;
		
		// The dropped panel is expected to sit directly on the office.
		FevClerkedPanel widgetPanelParent = widgetPanel.getFevGDIParent();
		if (!widgetPanelParent.isFevOffice())
		{
			Log.fatal("Attempt to drop widget panel that is not a sub panel of FevOffice.");
		}
		
		// A panel that is already subordinate to this folder is treated as returning; any other
		// panel is added as new and gets this folder's index.
		if (isSubordinatePanel(widgetPanel))
		{
			// the panel is already a subordinate panel of this folder
			collapseWidgetPanelIntoFolder(widgetPanel);
		}
		else
		{
			// puts the panel in as a subordinate panel; sets indexOfContainingFolder 
			putNewWidgetPanelIntoFolder(widgetPanel);
		}
		
		// Leaves the control panel so that the dropped icon can be seen on the grid.
		if (showControlPanel)
		{
			toggleControlPanel();
		}
	}
	
	// Moves a widget panel from its current parent back into the folder.
	public void reinsertWidgetPanelIntoFolder(FevWidgetPanel widgetPanel)
	{
		// The list is built before the panel becomes a sub panel, so the panel is added to it by
		// hand before positioning.
		ArrayList<FevWidgetPanel> widgetPanels = getWidgetPanels();
		
		// remove panel from its parent.
		FevClerkedPanel parent = widgetPanel.getFevGDIParent();
		// The panel's clerk moves from its old parent's staff to this folder's staff, while the
		// panel goes from subordinate to sub panel.
		parent.getFevClerk().removeMemberFromStaff(widgetPanel.getFevClerk());
		
		// put icon in folder
		addSubordinatePanel(widgetPanel);
		convertSubordinatePanelToSubPanel(widgetPanel);
		getFevClerk().addMemberToStaff(widgetPanel.getFevClerk());
		
		// set panel size to default icon size for widget panels.
		widgetPanel.setScaleFactor(FevFolder.DEFAULT_SCALE_FACTOR);
		// Scale is set first, then the icon size, so the panel fits one grid cell.
		widgetPanel.setToIconSize();
		
		widgetPanels.add(widgetPanel);
		sortWidgetPanelsByName(widgetPanels);
		setPositionByIndex(widgetPanels);
		widgetPanel.invalidate();
		setFixedSize();
		invalidateAllOffScreenBuffers();
		
		repaint();
	}
	
	// Just update the layout of the widget panels in the folder.
	public void updateLayoutOfWidgetPanels()
	{
		ArrayList<FevWidgetPanel> widgetPanels = getWidgetPanels();
		
		sortWidgetPanelsByName(widgetPanels);
		setPositionByIndex(widgetPanels);	
		setFixedSize();
	}

	
	// Puts a widget panel that already belongs to this folder back into it as an icon.
	public void collapseWidgetPanelIntoFolder(FevWidgetPanel widgetPanel)
	{
		// Only a panel whose containing folder index equals this folder's index may be collapsed
		// into it; a mismatch is logged.
		if (widgetPanel.getIndexOfContainingFolder() != getFolderIndex())
		{
			Log.fatal("Attempt to put widget panel from folder: %d into folder: %d",
					widgetPanel.getIndexOfContainingFolder(), getFolderIndex());
		}
		
		widgetPanel.setToIconSize();
		widgetPanel.setScaleFactor(FevFolder.DEFAULT_SCALE_FACTOR);
		
		ArrayList<FevWidgetPanel> widgetPanels = getWidgetPanels();
		
		convertSubordinatePanelToSubPanel(widgetPanel);
		// Here the clerk's manager is set directly; staff is not added as in the other two
		// insertion paths.
		widgetPanel.getFevClerk().setManager(getFevClerk());
		widgetPanels.add(widgetPanel);
		
		sortWidgetPanelsByName(widgetPanels);
		setPositionByIndex(widgetPanels);
		setFixedSize();
		
		// The whole office is repainted, since the panel leaves the desktop.
		FevLocalMain.getLocalMain().getFevOffice().repaint();
	}
	
	// Moves the selected panel into the folder. Only called when a new panel is being put in.
	public void putNewWidgetPanelIntoFolder(FevWidgetPanel widgetPanel)
	{
		// As in the other insertion paths, this list is taken before the panel is converted and is
		// added to by hand.
		ArrayList<FevWidgetPanel> widgetPanels = getWidgetPanels();
		
		// detach it from the staff of its previous subordinate parent
		FevClerkedPanel subordinateParent = widgetPanel.getSubordinateParent();
		
		if (subordinateParent != null)
		{
			// A panel with no subordinate parent has no staff to leave.
			subordinateParent.getFevClerk().removeMemberFromStaff(widgetPanel.getFevClerk());
		}
		
		widgetPanel.setScaleFactor(FevFolder.DEFAULT_SCALE_FACTOR);
		addSubordinatePanel(widgetPanel);
		
		// the parent is not set here; the panel is added as subordinate panel and then converted to a sub panel
		convertSubordinatePanelToSubPanel(widgetPanel);
		
		getFevClerk().addMemberToStaff(widgetPanel.getFevClerk());
		// Records which folder holds the panel; collapseWidgetPanelIntoFolder later checks this
		// index.
		widgetPanel.setIndexOfContainingFolder(getFolderIndex());
		
		widgetPanels.add(widgetPanel);
		
		sortWidgetPanelsByName(widgetPanels);
		setPositionByIndex(widgetPanels);
		setFixedSize();
		
		// Stores the office state once the folder membership has changed.
		FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
		
		repaint();
	}
	
	// location functions
	
		
	// positions the panels in the order that they appear in the sorted Panel list.
	private void setPositionByIndex(ArrayList<FevWidgetPanel> widgetPanels)
	{	
		// Cells start at x=30, and at y=header height+30. With 3 columns, index 1 is at x=152 and
		// index 2 at x=274, while index 3 starts a new row at x=30 and y=header height+187.
		int
			x = 30,
			y = getHeaderHeight() + 20 + 10;
		
		for (int widgetPanelIndex = 0; widgetPanelIndex < widgetPanels.size(); widgetPanelIndex++)
		{
			FevWidgetPanel widgetPanelInFolder = widgetPanels.get(widgetPanelIndex);
			widgetPanelInFolder.setScaleFactor(DEFAULT_SCALE_FACTOR); // only for default size icons
			int row = widgetPanelIndex / this.numberColumns;
			if (widgetPanelIndex > 0)
			{
				// moving to new row
				if (row > (widgetPanelIndex - 1) / this.numberColumns)
				{
					x = 30;
					y += 157;
						
					// moving within row
				}
				else
				{
					x += 122;
				}
			} // end of widget number index > 0 block
			
			widgetPanelInFolder.setPosition(x, y);
		} // end of widget index loop
	} //end of position by index function
	
	
	private ArrayList<FevWidgetPanel> getWidgetPanels()
	{
		// Builds a new list from the sub panels that are widget panels, sorted by name; changes to
		// the list do not alter the sub panels.
		ArrayList<FevWidgetPanel> widgetPanels = new ArrayList<FevWidgetPanel>();
		ArrayList<FevPanel> subPanels = getSubPanels();
		
		for (FevPanel subPanel : subPanels)
		{
			if (subPanel instanceof FevWidgetPanel)
			{
				widgetPanels.add((FevWidgetPanel)subPanel);
			}
		}
		
		sortWidgetPanelsByName(widgetPanels);
		
		return(widgetPanels);
	}
	
	private boolean isEmpty()
	{
		return(getWidgetPanels().size() == 0);
	}
	
	/**
	 * Orders panels by their name comparison key; Collections.sort is stable, so equal keys keep
	 * their order.
	 */
	private void sortWidgetPanelsByName(ArrayList<FevWidgetPanel> widgetPanels)
	{
		Comparator<FevWidgetPanel> comparator = new Comparator<FevWidgetPanel>()
		{
			@Override
			public int compare(FevWidgetPanel widgetPanel1, FevWidgetPanel widgetPanel2)
			{
				return(widgetPanel1.getNameComparisonKey().compareTo(widgetPanel2.getNameComparisonKey()));
			}
		};
		
		
		Collections.sort(widgetPanels, comparator);
	}
	
	
	// ------------------------------ visibility and size determination methods ----------------------------
	
	private void setVisibleBounds()
	{
		// The rounded folder outline is used as the visible area.
		setVisibleBounds(getFolderShape());
	}
	
	public void restoreState()
	{
		// Reruns the transition for the current state so that the visible bounds and size match
		// it.
		if (isIconified())
		{
			becomingIconified();
		}
		else
		{
			becomingNonIconified();
		}
	}
	
	// ------------------------------ Paint functions --------------------------------------------------------
	
	@Override
	public void invalidate(FevRectangularArea invalidRectangularArea)
	{
		// when iconified the whole bounding rectangle is invalidated
		if (isIconified())
		{
			// While iconified, the requested area is replaced by the whole bounding rectangle.
			super.invalidate(new FevRectangularArea(getBoundingRectangle()));
		}
		else
		{
			super.invalidate(invalidRectangularArea);
		}
	}
	
	@Override
	protected void becomingIconified()
	{
		super.becomingIconified();
		// No visible shape is set while iconified; the folder shape is set again on expanding.
		setVisibleBounds(null);
	}
	
	@Override
	protected void actualBecomingIconified()
	{
		Log.logIfWidgetDebugOn("FosetOpaquelder: %s becoming inconified", this);
		super.actualBecomingIconified();
		
		setVisibleBounds(null);
		
		// keep the iconified panel on screen
		setPositionToMakesSurePanelIsVisible();
	}
	
	@Override
	protected void becomingNonIconified()
	{
		Log.logIfWidgetDebugOn("Folder: has icon: %s becoming NON inconified", this);
		super.becomingNonIconified();
		setVisibleBounds(getFolderShape());
	}
	
	@Override
	protected void actualBecomingNonIconified()
	{
		super.actualBecomingNonIconified();
		setOpaque(false);
		setVisibleBounds(getFolderShape());
	}
	
	@Override
	protected void drawIconifiedText(FevG2D g2D)
	{
		// If the first line is wider than the width minus 20, the font is shrunk to fit: a 240
		// wide line on a 200 wide icon gets 180/240 = 0.75. The line is then centered.
		if (iconifiedTextLines.size() == 0)
		{
			return;
		}
		
		FevDimension textSize = iconFont.getIntegerBoundingDimensionOfSingleLineString(iconifiedTextLines.get(0), g2D);
		FevFont drawingFont = iconFont;
		if (textSize.getWidth() > getWidth() - 20)
		{
			float scaleFactor = (float)(getWidth() - 20) / (float)textSize.getWidth();
			drawingFont = iconFont.getScaledCopy(scaleFactor);
		}
		float x = (getWidth() - drawingFont.getIntegerBoundingDimensionOfSingleLineString(iconifiedTextLines.get(0), g2D).getWidth())/2;
		
		// The first line's baseline is two iconFont line heights above the bottom, and a second
		// line, if there is one, goes one drawingFont line below it.
		float y = getHeight() - (2.0f * iconFont.getHeight());
	
		if (iconifiedTextLines.size() < 1)
		{
			return;
		}
		g2D.drawString(iconifiedTextLines.get(0), drawingFont, x, y);
		if (iconifiedTextLines.size() < 2)
		{
			return;
		}
		y += drawingFont.getHeight();
		g2D.drawString(iconifiedTextLines.get(1), drawingFont, x, y);
	}
	
	@Override
	public void paintFevPanel(FevG2D g2D)
	{
		g2D.pushState();
		try
		{
			// The background fill starts just inside the left border and below the header, so the
			// border and header drawn next cover its edges.
			Shape fillRectangle = new FevRectangle(BORDER_STROKE_WIDTH - 1, getHeaderHeight(), getWidth() -  BORDER_STROKE_WIDTH  + 2, getHeight() - getHeaderHeight() - BORDER_STROKE_WIDTH + 1).getAWTRectangle();
			g2D.fill(folderBackgroundColor, fillRectangle);
			
			// The order matters: background first, then border, then header and title on top.
			paintFolderBorder(g2D);
			drawHeader(g2D);
			
		}
		finally
		{
			g2D.popState();
		}
	}
	
	@Override
	public int getHeaderHeight()
	{
		// The value is cached in savedHeaderHeight, where -1 means not yet computed; it equals the
		// title font ascent plus 20, so an ascent of 30 gives 50.
		if (savedHeaderHeight == -1)
		{
			int headerHeight = 0;
			headerHeight += titleFont.getAscent();
			headerHeight += 20;
				
			savedHeaderHeight = headerHeight;
		}
		return(savedHeaderHeight);
	}
	
	private void drawHeader(FevG2D g2D)
	{
		paintHeader(g2D, getFolderColor());
		drawTitle(g2D);
	}
	
	@Override // FevScrollingPanel
	protected void paintHeader(FevG2D g2D, FevColor headerColor)
	{
		Log.logIfWidgetDebugOn("Widget Panel FOLDER: %s becoming inconified", this);
		// there is an extra few pixels here to ensure that there are no gaps in the picture
		Shape header = getHeaderShape();
		g2D.fill(headerColor, header);
	}
	
	private Shape getHeaderShape()
	{
		// Also used by setTitleStatefulText as the area to invalidate when the title changes.
		return(new RoundRectangle2D.Float(0, 0, getWidth(), getHeaderHeight() + 5, FevLayoutParameters.roundRectangleArcX, FevLayoutParameters.roundRectangleArcY));
	}
	
	private Shape getFolderShape()
	{
		return(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), FevLayoutParameters.roundRectangleArcX, FevLayoutParameters.roundRectangleArcY));
	}
	
	private void drawTitle(FevG2D g2D)
	{
		// The title is scaled by the smaller of two ratios, so it fits both the width left of the
		// close button and the header height.
		Log.logIfWidgetDebugOn("FOLDER : %s drawing title - %s", this, titleStatefulText.getText());
		FevString title = titleStatefulText.getText();
			
		// space available for the title left of the close button
		int textWidth = getWidth() - closeButton.getWidth() - 20;
		// scale if necessary
		FevFont scaledTitleFont = getTitleFont();
		FevDimensionFloat titleSize = scaledTitleFont.getFloatBoundingDimensionOfSingleLineString(title, g2D);
		float actualTitleWidth = titleSize.getWidth();
		float actualTitleHeight = titleSize.getHeight();
		
		float headerHeight = getHeaderHeight();
		// For example, 300 of space for a title 150 wide gives 2.0, and a header 50 high for text
		// 40 high gives 1.25, so the title is drawn at 1.25; the ratios can enlarge as well as
		// shrink.
		float horizontalScaleFactor = textWidth / actualTitleWidth;
		float verticalScaleFactor = headerHeight / actualTitleHeight;
		float scaleFactor = Math.min(horizontalScaleFactor, verticalScaleFactor);
		
		scaledTitleFont = scaledTitleFont.getScaledCopy(scaleFactor);
		
		float x = 10.0f;
		
		g2D.pushState();
		try
		{
			g2D.setClip(new FevRectangularArea()); // prevents bleeding into margins
			// The baseline uses the header font ascent plus 10, and x is fixed at 10.
			g2D.drawString(title, scaledTitleFont, x, getHeaderFont().getAscent() + 10.0f);
		}
		finally
		{
		   g2D.popState();
		}
	}
	
	// Important note: this function MUST give the same rectangular shape mask as bounding box rectangle. Otherwise panels will not
	// paint correctly with this class as a subordinate panel (if they are inflated, then part of the panel won't be painted when scrolling).
	protected void paintFolderBorder(FevG2D g2D)
	{
		// The border is inset by half the stroke width so that the whole stroke falls inside the
		// bounding rectangle: a stroke of 10 gives an inset of 5 and a rectangle 10 smaller each
		// way. A half width of 0 is raised to 1.
		FevRectangle boundingRectangle = getBoundingRectangle();
		int halfStrokeWidth = (int)(this.folderBorderStroke.getWidth()/2);
		if (halfStrokeWidth == 0)
		{
			halfStrokeWidth = 1;
		}
		int borderRectangleWidth = boundingRectangle.getWidth();
		int borderRectangleHeight = boundingRectangle.getHeight();
		
		if (folderStyle == FOLDER_STYLE_SQUARE)
		{
			FevRectangle borderRectangle = 
				new FevRectangle(
					boundingRectangle.getX() + halfStrokeWidth, halfStrokeWidth,
					borderRectangleWidth - 2*halfStrokeWidth, borderRectangleHeight - 2*halfStrokeWidth);
			
			g2D.draw(folderBorderStroke, borderRectangle);
		}
		else
		{
			// The rounded style takes BORDER_STROKE_WIDTH off the size, in place of twice the
			// computed half width.
			RoundRectangle2D roundRectangle2D = 
				new RoundRectangle2D.Float(
					boundingRectangle.getX() + halfStrokeWidth, halfStrokeWidth,
					borderRectangleWidth - BORDER_STROKE_WIDTH, borderRectangleHeight - BORDER_STROKE_WIDTH,
					FevLayoutParameters.roundRectangleArcX, FevLayoutParameters.roundRectangleArcY);
			
			g2D.draw(folderBorderStroke, roundRectangle2D);
		}	
	} // end of paintBorder function
	
	// ------------------------------------ Abstract function implementations -------------------------
	
	@Override // FevScrollingPanel
	public void setUpParseContext()
	{
		// The parse context is built from the application's current database state.
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		
		parseContext = new FevParseContext(dbState);
	}
	
	@Override // FevScrollingPanel
	public FevParseContext getParseContext()
	{
		return(parseContext);
	}
	
	@Override
	public FevString getLayoutScript()
	{
		// Each call returns a new FevString wrapping the same layout script.
		return(new FevString(LAYOUT_SCRIPT));
	}
	
	public static FevString getStaticLayoutScript()
	{	
		return(new FevString(LAYOUT_SCRIPT));
	}
	
	// ---------------------------- specific layoutable interface inplementations ---------------------------
	
	@Override // LayoutableObject (folder)
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		// Answers the group IDs from both scripts: the delete choice appears only when the folder
		// is empty, and the custom chooser only for the custom color. The three help groups cover
		// the three view states, so exactly one of them is visible.
		if (groupID.equalsIgnoreCase("marginGroup"))
		{
			return(true);
		}
		if (groupID.equalsIgnoreCase("controlPanelGroup"))
		{
			return(showControlPanel);
		}
		if (groupID.equalsIgnoreCase("deleteGroup"))
		{
			return(isEmpty());
		}
		if (groupID.equalsIgnoreCase("customColorGroup"))
		{
			return(folderColorIndex == FOLDER_COLOR_CUSTOM);
		}
		
		if (groupID.equalsIgnoreCase("helpMemoIconifiedGroup"))
		{
			return(isIconified());
		}
		if (groupID.equalsIgnoreCase("helpMemoNotIconifiedGroup"))
		{
			return(!isIconified() && !showControlPanel);
		}
		if (groupID.equalsIgnoreCase("helpMemoControlPanelGroup"))
		{
			return(!isIconified() && showControlPanel);
		}
		
		return(super.getGroupVisibilityFromLayoutableObject(parseContext, groupID));
	}
	
	@Override // LayoutableObject (folder)
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Returned values are positions in the script's choice lists; they line up with the color
		// and style constants.
		if (stateID.equalsIgnoreCase("folderColor"))
		{
			return(folderColorIndex);
		}
		if (stateID.equalsIgnoreCase("styleChoice"))
		{
			return(folderStyle);
		}
		if (stateID.equalsIgnoreCase("deleteChoice"))
		{
			// The delete choice has one entry, so it always reports 0.
			return(0);
		}
		Log.fatal("Unknown state id: %s", stateID);
		return(-1);
	}
	
	@Override // LayoutableObject (folder)
	public FevColor getColor(FevParseContext parseContext, FevDIState diState)
	{
		// Reports the current color for each chooser; an unknown ID is logged and gives null.
		FevColor color = null;
		String stateID = diState.getID();
		switch(stateID)
		{
			case "colorChooser":
				color = customColor;
				break;
			case "backgroundColorChooser":
				color = folderBackgroundColor;
				break;
			default:
				Log.fatal("Unknown color chooser: %s", stateID);
		}
		
		return(color);
	}
	
	@Override // LayoutableObject (folder)
	public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color)
	{	
		String stateID = colorChooserState.getID();
		switch(stateID)
		{
			case "colorChooser":
				// A null color leaves the current value unchanged.
				if (color != null)
				{
					setCustomColor(color);
				}
				break;
			case "backgroundColorChooser":
				if (color != null)
				{
					folderBackgroundColor = color;
				}
				break;
			default:
				Log.fatal("Unknown color chooser: %s", stateID);
		}
		return(FevEditingMessages.NO_MESSAGE);
	}
	
	@Override // LayoutableObject (folder)
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		String stateID = choiceStateObject.getID();

		// Each click moves to the next option. For style, round (1)+1 = 2 is over the maximum, so
		// it wraps back to square (0).
		if (stateID.equalsIgnoreCase("folderColor"))
		{
			setNextFolderColor();
		}
		else if (stateID.equalsIgnoreCase("styleChoice"))
		{
			int updatedFolderStyle = folderStyle + 1;
			if (updatedFolderStyle > MAXIMUM_FOLDER_STYLE)
			{
				updatedFolderStyle = FOLDER_STYLE_SQUARE;
			}
			
			setFolderStyle(updatedFolderStyle);
		}
		else if (stateID.equalsIgnoreCase("deleteChoice"))
		{
			// Deleting does not happen here: a shred command for this folder is posted to be
			// processed on the AWT event dispatch thread.
			FevShredCommandEvent shredEvent = new FevShredCommandEvent(this);
			FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(shredEvent);
		}
		else
		{
			Log.fatal("Unknown state ID: %s", stateID);
		}
		return(FevEditingMessages.NO_MESSAGE);
	}
	
	@Override // LayoutableObject (folder)
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("title"))
		{
			return(titleStatefulText);
		}
		
		Log.fatal("Unknown stateID for getting stateful text: %s", stateID);
		return(null);
	}
	
	@Override // LayoutableObject (folder)
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
	{
		String stateID = dataEntryStateObject.getID();

		if (stateID.equalsIgnoreCase("title"))
		{
			// The edited text object replaces the title and refreshes the icon label and header.
			setTitleStatefulText(statefulText);
			return(FevEditingMessages.NO_MESSAGE);
		}
		
		Log.fatal("Unknown stateID for processing stateful text change: %s", stateID);
		return(null);
		
	}
	
	@Override // LayoutableObject (folder)
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Every state ID gets the same label spec limited to MAXIMUM_TITLE_WIDTH.
		return(new FevLabelEditSpec(MAXIMUM_TITLE_WIDTH));
	}
	
	@Override // LayoutableObject (folder)
	public FevEditingMessages handleStateEventNumberEntryChange
	(
		FevParseContext parseContext,
		FevDINumberEntryState numberEntryStateObject, 
		int listMemberIndex, 
		int updatedValue,
		int numberDecimalPlaces
	)
	{
		
		if (numberEntryStateObject.getID().equalsIgnoreCase("numberColumns"))
		{
			// Values from 1 to MAXIMUM_NUMBER_COLUMNS are stored and others are ignored; the grid
			// is laid out again when toggleControlPanel leaves the control panel.
			if ((updatedValue <= MAXIMUM_NUMBER_COLUMNS) && (updatedValue > 0))
			{
				numberColumns = updatedValue;
			}
		}
		else
		{
			Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
		}
		return(FevEditingMessages.NO_MESSAGE);
	}
	
	// gets implemented here, but depends on state ID 
	@Override // LayoutableObject (folder)
	public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		FevString numberString = null;
		if (stateID.equalsIgnoreCase("numberColumns"))
		{
			// Reports the current column count as text for the number entry.
			numberString = new FevString(numberColumns);
		}
		else
		{
			Log.fatal("Unknown number entry state id: %s", stateID);
		}
		return(numberString);
	}
	
	@Override // LayoutableObject (folder)
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		if (subordinateID.equalsIgnoreCase("titleFont"))
		{
			// Adds the title font's editing controls to the subordinate layout, and points
			// iconFont at the same font so the icon label matches the header.
			titleFont.addStateToLayout(layout);
			iconFont = titleFont; // keep these insync
			return(FevEditingMessages.NO_MESSAGE); 
		}
		return(super.layoutSubordinate(layout, subordinateID));
	}
	
	@Override // LayoutableObject (folder)
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("title"))
		{
			// The title entry is drawn in bold at twice the normal scale.
			return(FevFont.getFormeverBoldFont().getCopyWithChangedScaleFactor(2.0f));
		}
		return(super.getDynamicFontFromLayoutableObject(parseContext, stateID));
	}
	
	// ----------------- message layoutable interface implementations
	
	public static FevString getStaticMessageScript()
	{
		// A new FevString wrapping the message script.
		return(new FevString(MESSAGE_SCRIPT));
	}
	
	
	public static String getMessageLayoutID()
	{
		// Must equal the layout name in MESSAGE_SCRIPT, since the constructor looks up the default
		// title under this ID.
		return("FolderMessages");
	}
	
	// -------------------- Help Memo Script ----------------------------------------------------
	
	public static String MEMO_SCRIPT_FOLDER_HELP =
	"^layout:FolderHelpMemo^" +
		"^view:memo^" +
			"^group:body" + ":indent;" + "3" + ":backgroundColor;transparent^" +	"\n" +	"\n" +
			"This is a folder. It holds groups of Data Entry Selection Lists." + "\n" +
			"^group:helpMemoIconifiedGroup^" + "\n" +
				"This folder is currently iconified. If you double click it or zoom out, it" + "\n" +
				"will expand into a folder view that shows icons of the forms it contains." + 
			"^/group^" + // end iconified group
			
			"^group:helpMemoNotIconifiedGroup^" + "\n" +
				"This folder contains ~numberDataEntryForms~ data entry selection lists.   " + "\n" +
				"FOLDER OPERATIONS: " + "\n" +
				"  Create a folder: shift-ctl-click on the background." + "\n" +
				"  Put a data entry form into a folder: drag and drop it (when the folder is expanded)." + "\n" +
				"  Remove a data entry form from a folder: shift-ctl-click the icon in the folder." + "\n" +
				"  Change folder color and other features: click on the 'gear' icon in the bottom" + "\n" +
				"  right corner." + "\n" + "\n" +
				" Double clicking an icon in the folder will put the selection list on the desktop" + "\n" +
				" so that you can create new forms of that type or edit existing ones." + "\n" + "\n" +
				" Double clicking the selection list when it is on the desktop will return it to" + "\n" +
				" the folder." + 
		 	"^/group^" + // end not iconified group
			
			"^group:helpMemoControlPanelGroup^" + "\n" +
			 " This folder is currently showing the folder control panel." + "\n" +
			 " By clicking on the color you can cycle through the 5 folder colors." + "\n" +
			 " You can change the folder title which by default is set to 'FOLDER'" + "\n" +
			 " The number of columns controls the width of the grid that the icons" + "\n" +
			 " are displayed in. By clicking on the green top part of the number you" + "\n" +
			 " will increase the number, clicking on the red bottom part of the number" + "\n" +
			 " will decrease it." + "\n" +
			 " To exit the control panel mode and show the icons just click the 'gear'" + "\n" +
			 " at the bottom right again." + 
			"^/group^" + // end control panel group
		"^/group^" + // end body group
	"^/view^" +
	"^/layout^";
	
	public static FevString getStaticMemoFolderHelp()
	{
		// Returns the help memo; its ~numberDataEntryForms~ proxy and its help groups are resolved
		// by the callbacks above.
		return(new FevString(MEMO_SCRIPT_FOLDER_HELP));
	}
	
	@Override
	public String getHelpMemoID()
	{
			// Must match the layout name of the help memo script.
			return("FolderHelpMemo");
	}
	
	@Override
	public String toString()
	{
		// Describes the folder by its current title text.
		return(String.format("Folder: %s", getTitleStatefulText().getText()));
	}
	
}
