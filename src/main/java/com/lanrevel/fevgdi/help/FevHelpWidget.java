/*
 * Provides a help panel with two looks tied to its clerk's machine state: a small help icon, and
 * an expanded, bordered, white panel built from the embedded markup script. enterDisplayState
 * shrinks the panel back to the icon at the remembered scale. enterExpandedState lays out the
 * script, sizes the panel from the layout result and then scales it to fit the screen.
 * savedScaleFactor is shared between the two looks: scaleFactorChanging records it and
 * enterDisplayState reapplies it. The group-visibility and dynamic-font callbacks answer the group
 * and font names used in the script, so only the section for the current or overridden operating
 * system is shown.
 */
package com.lanrevel.fevgdi.help;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.help.FevHelpWidgetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;

public class FevHelpWidget extends FevLayoutClerkedPanel
{
	/**
	 * Base multiplier for the body font; header text uses 0.9 of it.
	 */
	private static final float SCALE = 1.0f;
	/**
	 * Height of the top bar painted in the expanded state.
	 */
	public static final int DRAG_BAR_HEIGHT = 40;

	/**
	 * Width of the expanded border, and also the inset of the top bar from the left, top and right
	 * edges.
	 */
	private static final float BORDER_STROKE_WIDTH = 4.0f;

	private FevSVGIcon helpWidgetIcon;
	private FevImage scaledBackgroundImage;		

	/**
	 * Scale the icon returns to when the display state is entered.
	 */
	private float savedScaleFactor;

	private FevColor closeButtonColor = FevColor.getLogoRedColor();

	private FevVectorIconButton closeButton;	
	private FevSVGIcon closeIcon;

	public FevHelpWidget(FevClerkedPanel parent)
	{
		super(parent);

		setFevClerk(new FevHelpWidgetClerk(this));

		helpWidgetIcon = new FevSVGIcon(this, "help_icon_yellow");
		helpWidgetIcon.setOpaque(false);
		helpWidgetIcon.setPosition(0, 0);
		addSubPanel(helpWidgetIcon);

		// The close glyph gets a fully transparent fill, so only its strokes in closeButtonColor
		// show.
		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(new FevColor(0, 0, 0, 0)), closeButtonColor);
		// The widget's clerk is passed to the button.
		closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null); 

		closeButton.setScaleFactor(0.6f);		
		closeButton.setOpaque(false);
		closeButton.setVisibleToMouse(true);
		closeButton.setVisible(true);
		
		// The collapsed widget starts exactly the size of the help icon, which is placed at 0,0.
		setSize(helpWidgetIcon.getSize());

		setVisible(true);		

		//get the current screen dimensions so that the help widget will not be larger
		//than the screen

		FevDimension currentScreenSize = FevLocalMain.getLocalMain().getFevCanvas().getCurrentDimension();

		float desiredWidth = currentScreenSize.getWidth() - 40;
		float desiredHeight = currentScreenSize.getHeight() - 100;

		// Worked example: a 1920x1080 screen and a 200x200 widget give 1880/200 = 9.4 and 980/200
		// = 4.9. The smaller factor wins, so the widget fits both ways.
		float widthScaleFactor = desiredWidth / getWidth();
		float heightScaleFactor = desiredHeight / getHeight();

		float scaleFactor = Math.min(widthScaleFactor, heightScaleFactor);
		setScaleFactor(scaleFactor);

		// Set after the screen-fit scale above, so enterDisplayState applies 1.5 rather than the
		// fitted value unless scaleFactorChanging records another value first.
		savedScaleFactor = 1.5f;		

		// Limits the range of scale factors the panel accepts, from half size to four times.
		setMinimumScaleFactor(0.5);		
		setMaximumScaleFactor(4.0);	

		setFont(FevFont.getFormeverSansSerifFont().getCopyWithChangedScaleFactor(SCALE));

		// The clerk starts in the display state, so the widget first appears as the collapsed
		// icon.
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);		
	}

	/**
	 * Every call through this overload re-anchors the close button, so it follows the right edge
	 * as the widget grows or shrinks.
	 */
	public void setSize(int width, int height)
	{
		super.setSize(width, height);

		//place the close button at the top right corner - X and Y are absolute position
		closeButton.setPosition(width - closeButton.getScaledWidth() - 4, 0);
	}

	/**
	 * Every layout state uses the font set in the constructor.
	 */
	public FevFont getLayoutFont(FevParseContext parseContext, String stateID)
	{
		return getFont();
	}

	/**
	 * Records each new scale so that collapsing back to the icon restores the user's last zoom.
	 */
	public void scaleFactorChanging(double newScaleFactor)
	{
		savedScaleFactor = (float) newScaleFactor;
	}

	/**
	 * Collapses the widget to the icon look.
	 */
	public void enterDisplayState(int stateID)
	{
		// Every subpanel is hidden first, and the icon is shown again afterwards, so no content
		// from the expanded layout stays visible.
		for (FevPanel panel: subPanels)
		{
			panel.setVisible(false);
		}		

		// Scale is restored before sizing, so the size taken from the icon applies at the restored
		// scale.
		setScaleFactor(savedScaleFactor);
		setSize(helpWidgetIcon.getSize());

		helpWidgetIcon.setVisible(true);		
		setBackgroundImage(null);
		setBorderStroke(null);
		setOpaque(false);
		closeButton.setVisible(false);

		// Buffers drawn at the expanded size or style must be discarded, or stale pixels would
		// remain.
		invalidateAllOffScreenBuffers();		
	}

	/**
	 * Builds the expanded help text and fits it to the screen.
	 */
	public void enterExpandedState(int priorMachineState)
	{
		setOpaque(true);
		
		helpWidgetIcon.setVisible(false);
		closeButton.setVisible(true);

		// The layout result gives the content size in characters, which decides the panel size.
		FevLayoutReturnInfo layoutReturnInfo = doLayout();

		FevDimension layoutSizeInCharacters = layoutReturnInfo.getLayoutSizeInCharacters();

		// Converts the character-based size into panel units with factors 10 and 20, then widens
		// it by 10 below.
		layoutSizeInCharacters = layoutSizeInCharacters.scale(10, 20);

		layoutSizeInCharacters = layoutSizeInCharacters.resize(10, 0);
		setSize(layoutSizeInCharacters);
		
		FevDimension currentScreenSize = FevLocalMain.getLocalMain().getFevCanvas().getCurrentDimension();

		float desiredWidth = currentScreenSize.getWidth() - 40;
		// Only 20 is reserved vertically here, against 100 in the constructor, so the expanded
		// panel may use more of the screen height.
		float desiredHeight = currentScreenSize.getHeight() - 20;

		float widthScaleFactor = desiredWidth / getWidth();
		float heightScaleFactor = desiredHeight / getHeight();

		float scaleFactor = Math.min(widthScaleFactor, heightScaleFactor);
		setScaleFactor(scaleFactor);

		// Clears any earlier visible bounds so the whole resized panel can be shown.
		setVisibleBounds(null);		
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getMemoBackgroundColor()));
		setBackgroundColor(FevColor.Color_Fev_White);

		invalidateAllOffScreenBuffers();
	}	

	protected void specializedPrePaintProcessing(FevG2D g2D)
	{
		//always clear with transparent fill or you will get garbage around the edges
		//when the size of the panel changes

		g2D.clear(new FevColor(0,  0,  0,  0));		
	}

	/**
	 * In the display state nothing extra is painted, so only the icon subpanel appears.
	 */
	protected void paintFevPanel(FevG2D g2D)
	{
		if (getFevClerk().getCurrentMachineState() == FevClerk.STATE_EXPANDED)
		{
			//draw the pale-blue bar at the top

			FevRectangle barRectangle = new FevRectangle(BORDER_STROKE_WIDTH, BORDER_STROKE_WIDTH, getWidth() - (2 * BORDER_STROKE_WIDTH), DRAG_BAR_HEIGHT);
			g2D.fill(FevColor.Color_Fev_PaperBlue, barRectangle);
		}
	}	

	/**
	 * Debug flags that replace real operating-system detection; each setter leaves at most one of
	 * them true.
	 */
	private boolean windowsOverride = false;
	private boolean macOverride = false;
	private boolean linuxOverride = false;

	/**
	 * Markup for the help text, written as ^tag^ pairs. Inside the body group, the three
	 * operating-system groups are shown or hidden by getGroupVisibilityFromLayoutableObject, while
	 * the closing section after them shows on every system. Groups marked dynamicFont take their
	 * fonts from getDynamicFontFromLayoutableObject.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:HelpWidgetLayout^" +
		"^view:init^" +
		"^group:body:indent;3:backgroundColor;transparent:dynamicFont^" +
		"\n\n\n" +
		"^group:windowsGroup^" + 
		"^group:headerGroup:dynamicFont^\nTHANK YOU FOR USING FORMEVER ON YOUR WINDOWS MACHINE^/group^" +
		"\n\n     \n" +
		"Formever should start out maximized on your desktop when launched\n" +
		"If not, we recommend that you maximize the window for best results." + 

		"\n\nTo resize the office surface to show more or less of the entire surface \n" + 
		"(and make everything smaller or larger):" +
		"\n\t- Hold the Alt key and use your mouse scroll wheel or track pad to resize.     " +
		"\n\t- To return to the default magnification use the control and 0 (zero) key.      " +
		"\n\nTo open and close an item double-click it or zoom it in or out.   " + 
		"\n\nTo move items:" + 
		"\n\t- Use the left mouse button on the header area of an item and drag it.     " +
		"\n\t- Use the right mouse button anywhere on an item and drag it.      " +
		"\n\nTo resize (zoom) items:" +
		"\n\t- Click on the item. Hold the Control key and use your mouse scroll wheel to resize.      " +
		"\n\t- Or click the item. Hold the Control key and use the  - or  + key to resize.        " +
		"\n\nAlt-click on any object in Formever to get help information." +
		"\n\nFor full information about Formever, including keyboard shortcuts, and info about " +
		"\ngetting started with Formever ^link:samplePage:helpdesk.example/welcome:click here.^   " +
		"\n\n^/group^" +

		"^group:macGroup^" + 
		"^group:headerGroup:dynamicFont^\nTHANK YOU FOR USING FORMEVER ON YOUR MAC^/group^\n" + 	

		"\n\nFormever should start out maximized on your desktop when launched. If not," +
		"\nwe recommend that you maximize the window for best results." + 

		"\n\nTo resize the office surface to show more or less of the entire surface" + 
		"\n(and make everything smaller or larger):" +
		"\n\t- Hold the option key and use your mouse scroll wheel or track pad to resize    " + 
		"\n\t- To return to the default magnification use the control and 0 (zero) key.    " +
		"\n\nTo open and close an item double-click it or zoom it in or out.    " + 
		"\n\nTo move items:" + 
		"\n\t- Use the left mouse button on the header area of an item and drag it.    " + 
		"\n\t- Use the right mouse button anywhere on an item and drag it.    " + 
		"\n\nTo resize (zoom) items:" +
		"\n\t- Click on the item once. Hold the Control key and use your mouse scroll wheel to resize.  " + 
		"\n\t- Or click on the item once. Hold the Control (or Command) key and use the  -  or  + key to resize.  " +
		"\n\noption-click on any object in Formever to get help information.    " + 
		"\n\nFor full information about Formever, including keyboard shortcuts, and info about " +
		"\ngetting started with Formever ^link:samplePage:helpdesk.example/welcome:click here.^   " +	
		"\n\n^/group^" +		

		"^group:linuxGroup^" + 
		"^group:headerGroup:dynamicFont^" +
		"\nTHANK YOU FOR USING FORMEVER ON YOUR LINUX BOX    " +
		"^/group^\n" + 	

		"\nFormever should start out maximized on your desktop when launched. If not," + 
		"\nwe recommend that you maximize the window for best results." + 

		"\n\nTo resize the office surface to show more or less of the entire surface " + 
		"\n(and make everything smaller or larger):" +
		"\n\t- Hold the Alt key and use your mouse scroll wheel or track pad to resize   " + 
		"\n\t- To resize to the default magnification use the control and 0 (zero) key.   " + 
		"\n\nTo open and close an item double-click it or zoom it in or out.     " + 
		"\n\nTo move items:   " + 
		"\n\t- Use the left mouse button on the header area of an item and drag it.    " + 
		"\n\t- Use the right mouse button anywhere on an item and drag it.    " + 
		"\n\nTo resize (zoom) items:    " +
		"\n\t- Click on the item once. Hold the Control key and use your mouse scroll wheel to resize.     " + 
		"\n\t- Or click on the item once. Hold the Control key and use the  -  or  + key to resize.    " +		
		"\n\nAlt-click on any object in Formever to get help information.   " + 
		"\n\n(Note: Some Gnome Classic desktops use alt-click to drag windows around.   " + 
		"\nIf that is turned on you can use SHIFT-CLICK for help.)   " + 
		"\n\nFor full information about Formever, including keyboard shortcuts, and info about " + 
		"\ngetting started with Formever ^link:samplePage:helpdesk.example/welcome:click here.^   " +
		"\n\n^/group^" + 		
		"^group:headerGroup:dynamicFont^\nDIY DESIGN ENVIRONMENT" +
		"^/group^" + 
		"\nYou have installed the Design Environment. This is a DIY tool for cloud business systems (ERP). " +
		"\n\nLike any authoring tool Formever can be challenging to get started even with documentation.   " +  
		"\n\nSo please don't hesitate to contact us for some free consultation. We have probably done" +
		"\n a system similar to yours and can give some tips and advice that will help get you" +
		"\n a better system faster." +
		"\n\nTo set up a free consultation session email us at customer_service@helpdesk.example " +
		"\n\nYOU ARE RUNNING THE LOCAL ACCOUNT. YOU CAN CREATE MORE DIRECTORS," +
		"\nSET PASSWORDS AND ACCESS RIGHTS. EVERYTHING YOU CAN DO IN A CLOUD" +
		"\nACCOUNT EXCEPT YOU CAN ONLY LOGIN ONE DIRECTOR AT A TIME. " + 
		"\n\nYOU MUST CREATE AT LEAST ONE FISCAL YEAR AND CHOOSE YOUR" +  
		"\nHOME CURRENCY BEFORE YOU CAN MOVE TO AN ACCOUNTING PERIOD" +
		"\nAND SET UP DIRECTORS AND YOUR FORMS" + 
		"\n^/group^" + 

		"^/view^" +
		"^/layout^";

	/**
	 * Defines an empty messages view under the layout ID returned by getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:HelpWidgetMessages^" +
		"^view:messages^" +
		"^/view^" +
		"^/layout^";

	public void setLinuxOverride()
	{
		windowsOverride = false;
		macOverride = false;
		linuxOverride = true;
	}

	public void setMacOverride()
	{
		windowsOverride = false;
		macOverride = true;
		linuxOverride = false;
	}

	public void setWindowsOverride()
	{
		windowsOverride = true;
		macOverride = false;
		linuxOverride = false;
	}

	/**
	 * When any override is set, each isX method answers only from the flags, so exactly one
	 * operating-system group is visible; otherwise the check falls through to the real platform
	 * tests.
	 */
	private boolean isOSOverriddenForDebug()
	{
		return (windowsOverride || macOverride || linuxOverride);
	}	

	private boolean isWindows()
	{
		if (isOSOverriddenForDebug())
		{
			return windowsOverride;
		}

		return FevLocalMain.isWindows();
	}

	private boolean isMac()
	{
		if (isOSOverriddenForDebug())
		{
			return macOverride;			
		}

		return FevLocalMain.isMac();
	}

	private boolean isLinux()
	{
		if (isOSOverriddenForDebug())
		{
			return linuxOverride;
		}

		return FevLocalMain.isLinux();
	}

	public FevString getLayoutScript()
	{
		// Each call wraps the same constant in a new FevString, as getStaticLayoutScript does for
		// callers without an instance.
		return new FevString(LAYOUT_SCRIPT);
	}

	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Group IDs are matched case-insensitively; any ID not listed here, such as body or
	 * headerGroup, is decided by the superclass.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		if (groupID.equalsIgnoreCase("macGroup"))
		{
			return isMac();
		}

		if (groupID.equalsIgnoreCase("windowsGroup"))
		{
			return isWindows();
		}

		if (groupID.equalsIgnoreCase("linuxGroup"))
		{
			return isLinux();
		}

		if (groupID.equalsIgnoreCase("privateCentralGroup"))
		{
			// This group is shown only when the application is not running in cloud mode.
			return !FevLocalMain.getLocalMain().isCloudMode();
		}

		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	/**
	 * Keyed by group name: body gets the plain font at SCALE, and headerGroup gets the bold font
	 * at 0.9 of SCALE; other names go to the superclass.
	 */
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("body"))
		{			
			return FevFont.getFormeverSansSerifFont().getCopyWithChangedScaleFactor(SCALE);
		}

		if (stateID.equalsIgnoreCase("headerGroup"))
		{			
			return FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedScaleFactor(SCALE * 0.9f);
		}

		return super.getDynamicFontFromLayoutableObject(parseContext, stateID);
	}

	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}	

	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must match the layout name declared in MESSAGE_SCRIPT.
	 */
	public static String getMessageLayoutID()
	{
		return "HelpWidgetMessages";
	}

	public String getHelpMemoID()
	{		
		return "HelpWidgetHelpMemo";
	}
}
