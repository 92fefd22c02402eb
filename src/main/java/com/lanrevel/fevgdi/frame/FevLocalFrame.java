/*
 * Creates and manages the application's main AWT window. The constructor sizes the window to a
 * scaled share of the screen (capped at 1200x1000), centres it and sets its icon. Then
 * `initialize()` builds the office and canvas and routes mouse, key and focus input to the event
 * dispatcher that `FevLocalMain` holds. Then `initializeFontsAndSplash(Graphics)` sets up fonts
 * and, outside test graphics mode, the splash. Static helpers change the cursor and beep on the
 * frame that `FevLocalMain` returns, and title builders compose the session's window title.
 * Closing the window either posts an exit event or ends the JVM.
 */
package com.lanrevel.fevgdi.frame;

import com.lanrevel.database.local.localthread.FevLocalThread;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevEventDispatcher;
import com.lanrevel.fevgdi.event.fevevent.FevExitEvent;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsystem.FevFormeverVersion;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.RepaintManager;

public class FevLocalFrame extends Frame implements WindowListener, ComponentListener, FevStringable 
{

	/**
	 * Read once when the class loads and used by `getFormeverVersionDescriptionForTitle()`, so
	 * every title built through it carries the same version text.
	 */
	private static FevFormeverVersion formeverVersion = FevFormeverVersion.getCurrentVersion();
	
	
	public static FevString getFrameTitle()
	{
		return new FevString("FORMEVER " + getFormeverVersionDescriptionForTitle());
	}
	
	public static FevString getFormeverVersionDescriptionForTitle()
	{
		return formeverVersion.getDisplayTitle();
	}
	
	
	/**
	 * Offset used by `getCenterOfScreen()`; only its initial (0,0) value is set here.
	 */
	private FevPoint position = new FevPoint(0,0);
	
	
	private FevSplash splashScreen;
	private boolean initializedFlag = false;
	
	/**
	 * Volatile so a thread other than the one calling the setter sees the latest start-up thread
	 * reference.
	 */
	private volatile FevLocalThread startUpThread;
	
	private FevEventDispatcher fevEventDispatcher;
	
	private FevCanvas fevCanvas;
	private FevOffice fevOffice;
	
	/**
	 * Target window size; the snap-back listener, `getPreferredSize()` and the splash all read it.
	 */
	private FevDimension currentSize;
	
	private int executionMode;

	
	public FevLocalFrame() 
	{
		Log.info("Instantiating local frame");
		
		
		// The window stays resizable at the OS level, but the listener below resets its size until
		// `setFormeverResizable(true)` is called. So that flag, not this call, decides whether
		// resizing sticks.
		this.setResizable(true);
		
		formeverResizable = false;
		
		// Snaps the frame back to its fixed size unless resizing has been enabled.
		ComponentAdapter componentAdapter = new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				// The flag is read at event time, so calling `setFormeverResizable()` later
				// changes the behaviour without replacing this listener.
				if(formeverResizable == false)
				{
					FevLocalFrame fevLocalFrame = (FevLocalFrame)e.getComponent();
					fevLocalFrame.setSize(currentSize.getAWTDimension());
				}
			}
		};
		
		addComponentListener(componentAdapter);
		
		toFront();	
		
		currentSize = FevSystemProperties.getScreenSize();
		currentSize = currentSize.scale(0.75f);
		
		// Caps apply after scaling. For example, if a 1920x1080 screen scales to 1440x810, the
		// width is cut to 1200 and the height of 810 stays.
		if(currentSize.getWidth() > 1200)
		{
			currentSize = new FevDimension(1200, currentSize.getHeight());
		}
		if(currentSize.getHeight() > 1000)
		{
			currentSize = new FevDimension(currentSize.getWidth(), 1000);
		}
		
		Dimension screenDim = FevSystemProperties.getScreenSize().getAWTDimension();
		
		Log.info("ScreenDim = %s", screenDim);
		// Integer division centres the window. With the example above, the location is
		// ((1920-1200)/2, (1080-810)/2) = (360,135).
		this.setLocation((screenDim.width - currentSize.getWidth())/2, (screenDim.height - currentSize.getHeight())/2);
		
		this.setLayout(new BorderLayout());
		
		fevEventDispatcher = new FevEventDispatcher();
		

		ArrayList<Image> formeverIconImages = new ArrayList<Image>();
		
    	Image formeverIconImage128 = null;
    	
    	// In the debug layout the icon is read from a file path under the asset folder; otherwise
    	// it is loaded as a resource from the class path.
    	if(FevAssets.isAssetInDebugLocation())
    	{
    		Log.info("Assets in debug location.");
    		
    		formeverIconImage128 = Toolkit.getDefaultToolkit().createImage(FevAssets.getDebugAssetLocation() + "/images/icon/formever_icon_128.png");
    	}
    	else
    	{
    		Log.info("Assets on class path.");
    		
    		URL formeverIconURL_128 = FevLocalFrame.class.getResource("/assets/images/icon/formever_icon_128.png");
    		// `Toolkit.createImage` loads the image lazily, so a missing or broken icon does not
    		// surface here.
    		formeverIconImage128 = Toolkit.getDefaultToolkit().createImage(formeverIconURL_128);
    		
    		Log.info("Icon retrieved: %s %s", formeverIconImage128, formeverIconImage128);
    	}
		
		formeverIconImages.add(formeverIconImage128);
        
		setIconImages(formeverIconImages);
	}
	
	private void showMenuBar()
	{
		
		MenuBar menuBar = new MenuBar();
	
		Menu fileMenu = new Menu("File");
		
		Menu editMenu = new Menu("Edit");
		
		Menu aboutMenu = new Menu("About");
		
		// Each item's action command is the string the dispatcher receives. Only New has a
		// keyboard shortcut.
		final MenuItem newMenuItem = new MenuItem("New", new MenuShortcut(KeyEvent.VK_N));
         
		newMenuItem.setActionCommand("New");
		
		final MenuItem openMenuItem = new MenuItem("Open");
		openMenuItem.setActionCommand("Open");
        		
        final MenuItem saveMenuItem = new MenuItem("Save");
        saveMenuItem.setActionCommand("Save");
        
        final MenuItem exitMenuItem = new MenuItem("Exit");
        exitMenuItem.setActionCommand("Exit");
        
        final MenuItem cutMenuItem = new MenuItem("Cut");
        cutMenuItem.setActionCommand("Cut");
               
        final MenuItem copyMenuItem = new MenuItem("Copy");
        copyMenuItem.setActionCommand("Copy");
        
        final MenuItem pasteMenuItem = new MenuItem("Paste");
        pasteMenuItem.setActionCommand("Paste");
        
        
        // The shared dispatcher from `FevLocalMain` handles these items, not the instance this
        // frame created in its constructor.
        FevEventDispatcher eventDispatcher = FevLocalMain.getLocalMain().getFevEventDispatcher();
        
               
        newMenuItem.addActionListener(eventDispatcher);
        openMenuItem.addActionListener(eventDispatcher);
        saveMenuItem.addActionListener(eventDispatcher);
        exitMenuItem.addActionListener(eventDispatcher);
             
        
        cutMenuItem.addActionListener(eventDispatcher);
        copyMenuItem.addActionListener(eventDispatcher);
        pasteMenuItem.addActionListener(eventDispatcher);
        
        
        final CheckboxMenuItem showWindowMenu = new CheckboxMenuItem("Show About", true);
        
        showWindowMenu.addItemListener(new ItemListener()
        {
        	public void itemStateChanged(ItemEvent e)
        	{
        		// Checked removes or re-adds the About menu. `MenuBar.add` appends, and About is
        		// already last, so it returns to the same place.
        		if(showWindowMenu.getState() == true)
        		{
        			menuBar.add(aboutMenu);
        		}
        		else
        		{
        			menuBar.remove(aboutMenu);
        		}
        	}
        });
        
        fileMenu.add(newMenuItem);
        fileMenu.add(openMenuItem);
        fileMenu.add(saveMenuItem);
        
        fileMenu.addSeparator();
        
        fileMenu.add(showWindowMenu);
        
        fileMenu.addSeparator();
        
        fileMenu.add(exitMenuItem);
        
        
        editMenu.add(cutMenuItem);
        editMenu.add(copyMenuItem);
        editMenu.add(pasteMenuItem);
        
        
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(aboutMenu);
        setMenuBar(menuBar);
	}
	
	
	
	private boolean formeverResizable = false;
	
	/**
	 * Turns the snap-back behaviour of the constructor's component listener off (true) or on
	 * (false).
	 */
	public void setFormeverResizable(boolean resizable)
	{
		formeverResizable = resizable;
	}
	
	public boolean isFormeverResizable()
	{
		return formeverResizable;
	}
	
	
	
	
	private boolean testGraphicsMode = false;
	
	public void initialize()
	{
		
		Log.info("Initializing local frame.");
		
		
		// The office size comes from a static source, so it does not depend on this frame's
		// current size.
		int fevOfficeWidth = FevOffice.getFevOfficeSize().getWidth();
		int fevOfficeHeight = FevOffice.getFevOfficeSize().getHeight();
		
		Log.info("Instantiating FevOffice.");
		
		fevOffice = new FevOffice(fevOfficeWidth, fevOfficeHeight);
		
		Log.info("FevOffice instantiated.");
		
		
		FevLocalMain.getLocalMain().getFevEventDispatcher().initialize();
		
		FevLocalMain.getLocalMain().getFevOffice().setPosition(0,0);
		
		// The canvas fills the `BorderLayout` centre of the frame.
		fevCanvas = new FevCanvas(this);
		add(fevCanvas, "Center");
		
		
		// Laying out first gives the canvas its real size before it records its current dimension.
		this.validate();
		
		fevCanvas.initializeCurrentDimension();
		
		
		addMouseListener(FevLocalMain.getLocalMain().getFevEventDispatcher());
		addMouseMotionListener(FevLocalMain.getLocalMain().getFevEventDispatcher());
		addMouseWheelListener(FevLocalMain.getLocalMain().getFevEventDispatcher());

		addKeyListener(FevLocalMain.getLocalMain().getFevEventDispatcher());
		
		// `addFocusListener` below still registers the dispatcher, and AWT delivers focus events
		// to registered listeners.
		disableEvents(AWTEvent.FOCUS_EVENT_MASK);
		
		addFocusListener(FevLocalMain.getLocalMain().getFevEventDispatcher());
		
		(this).setFocusTraversalKeysEnabled(false);
		
		// Registers this frame so `windowOpened` and `windowClosing` below are called.
		addWindowListener(this);

		Log.info("Finished initializing FevLocalFrame.");
		
	}
	
	/**
	 * Needs a live `Graphics`, so it can only run once painting is possible. It expects
	 * `initialize()` to have run so the office from `FevLocalMain` exists.
	 */
	public void initializeFontsAndSplash(Graphics g)
	{
		FevFont.initializeFormeverMonospaceFont(new FevG2D(g));
		FevFont.initializeFormeverSerifFont(new FevG2D(g));
		FevFont.initializeFormeverSansSerifFont(new FevG2D(g));
		
		// On macOS every font is shrunk to 95% after all three families are set up.
		if(FevLocalMain.isMac() == true)
		{
			FevFont.scaleAllFonts(0.95f);
		}
		Log.info("Fonts initialized.");
		
		if(isTestGraphicsMode() == false)
		{
			// The splash is sized from the same `currentSize` the constructor computed.
			splashScreen = new FevSplash(FevLocalMain.getLocalMain().getFevOffice(), currentSize);
			
			FevLocalMain.getLocalMain().getFevOffice().addManagedClerkedSubPanel(splashScreen, 10000);
			
			scaleSplash();
		}
	}
	
	
	
	
	/**
	 * Calls `paint` directly, skipping AWT's default background clear before painting.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	
	
	public void maximize()
	{
		setExtendedState(Frame.MAXIMIZED_BOTH);
	}
	
	
	
	
	public FevOffice getFevOffice()
	{
		return fevOffice;
	}
	
	public FevCanvas getFevCanvas()
	{
		return fevCanvas;
	}
	
	public FevEventDispatcher getFevEventDispatcher()
	{
		return fevEventDispatcher;
	}
	
	/**
	 * Does nothing when no splash exists, as in test graphics mode or after `removeSplash()`.
	 */
	public void scaleSplash()
	{
		if(splashScreen != null)
		{
			splashScreen.scaleIconsToFevCanvas();
		}
	}
	
	/**
	 * Only drops this frame's reference; the office panel registered in `initializeFontsAndSplash`
	 * is not touched here.
	 */
	public void removeSplash()
	{
		splashScreen = null;
	}
	
	public boolean isTestGraphicsMode()
	{
		return testGraphicsMode;
	}
	
	
	
	public boolean isInitializedFlag() 
	{
		return initializedFlag;
	}

	public void setInitializedFlag(boolean initializedFlag) 
	{
		this.initializedFlag = initializedFlag;
	}
	
	
	
	/**
	 * `pack()` and layout use the computed window size rather than the children's sizes.
	 */
	public Dimension getPreferredSize()
	{
		return currentSize.getAWTDimension();
	}
	
	
	public void disableDoubleBuffering()
	{
		// The `RepaintManager` is shared, so this affects Swing painting beyond this frame.
		RepaintManager currentManager = RepaintManager.currentManager(this);
	
		currentManager.setDoubleBufferingEnabled(false);
	}
	
	public void enableDoubleBuffering()
	{
		RepaintManager currentManager = RepaintManager.currentManager(this);
		
		currentManager.setDoubleBufferingEnabled(true);
	}
	
	
	
	/**
	 * Builds the title in a fixed order: version, account name, debug local number when in local
	 * debug mode, director as name:number, group, period name, and language when the dictionary is
	 * multilingual. Runs of spaces separate the sections.
	 */
	public void setAccountDirectorPeriodFrameTitle()
	{
		FevStringBuilder title = new FevStringBuilder(getFrameTitle());
		
		FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
		
		title.append("                     ");
		

		title.append(accountName.getName());

		if(FevLocalMain.isRunningInLocalDebugMode() == true)
		{
			int localDebugNumber = FevLocalMain.getDebugLocalNumber();
			
			title.append(" Local:");
			title.append(localDebugNumber);
		}
		
		title.append(" ");
	
		FevString directorName = FevLocalMain.getLocalMain().getPrimaryClientSession().getDirectorName();
		FevString directorNumber = new FevString(FevLocalMain.getLocalMain().getPrimaryClientSession().getDirectorNumber());

		title.append("                              ");
		
		title.append(directorName);
		title.append(FevChar.COLON);
		title.append(directorNumber);
		
		
		FevString directorGroupCode = FevLocalMain.getLocalMain().getDirectorGroup();
		title.append(" Group: ");
		title.append(directorGroupCode);
		

		
		FevAccountingPeriodRef currentPeriodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
		
		FevString periodName = currentPeriodRef.getPeriodName();
		
		title.append("                              ");
		title.append(periodName);
		
		if(FevLayoutScriptManager.getDictionaryManger().isMultiLingual() == true)
		{
			title.append("  Language: ");
			String language = FevLayoutScriptManager.getDictionaryManger().getCurrentActiveDictionary().getLanguage();
			
			title.append(FevLocale.getLanguageNameInThatLanguage(language));
		}
		
		
		// The form design notice is added only together with the cloud notice; form design mode
		// alone adds nothing.
		if(FevLocalMain.getLocalMain().isCloudMode() == true)
		{
			title.append("                      ");
			
			title.append("RUNNING ON CLOUD SERVER");
		}
		
		if(FevLocalMain.getLocalMain().isFormDesignMode() == true && FevLocalMain.getLocalMain().isCloudMode() == true)
		{
			title.append("     IN FORM DESIGN MODE");
		}	
		
		setTitle(title.toString());
	}
	
	public void setNotLoggedInTitle()
	{
		getFrameTitle();
		
		// The waiting text comes from the splash's message layout under the key "WaitingTitle",
		// and the version follows it after a run of spaces.
		String titleRef = FevSplash.getMessageLayoutID();
		
		FevString titleMsg = FevLayoutScriptManager.getMessageText(titleRef, "WaitingTitle");
		
		String waitingTitle = titleMsg.toString();
		
		setTitle(String.format("%s                            %s", waitingTitle, FevFormeverVersion.getCurrentVersion().getDisplayTitle()));
	}
	
	
	
	public FevLocalThread getStartUpThread()
	{
		return startUpThread;
	}
	
	public void setStartUpThread(FevLocalThread startUpThread)
	{
		this.startUpThread = startUpThread;
	}
	
	
	public FevSplash getSplash()
	{
		return splashScreen;
	}
	
	
	/**
	 * Adds half the screen size to the offset. With the offset at (0,0) and a 1920x1080 screen, it
	 * returns (960,540).
	 */
	public FevPoint getCenterOfScreen()
	{
		FevDimension screenSize = FevSystemProperties.getScreenSize();
		
		return new FevPoint(position.getX() + screenSize.getWidth()/2, position.getY() + screenSize.getHeight()/2);
	}


	private static int beepCount = 0;
	
	public static void beep()
	{
		// Beeps through the frame that `FevLocalMain` returns, not through a particular instance.
		FevLocalMain.getLocalMain().getFevLocalFrame().getToolkit().beep();
	}

	
	
	private static Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
	private static Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private static Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
	private static Cursor textCursor = new Cursor(Cursor.TEXT_CURSOR);	
	private static Cursor crossHairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);	
	
	
	/**
	 * While true, every setter below leaves the cursor unchanged, whichever one is called.
	 */
	private static boolean cursorLock = false;
	
	public static void setCursorLock(boolean cursorLock)
	{
		FevLocalFrame.cursorLock = cursorLock;
	}
	
	/**
	 * The cursor setters are static and act on the frame that `FevLocalMain` returns. All of them
	 * reuse the shared cursor objects above.
	 */
	public static void setWaitCursor()
	{
		if(cursorLock == false)
		{
			FevLocalMain.getLocalMain().getFevLocalFrame().setCursor(hourglassCursor);
		}
	}
	
	public static void setTextCursor()
	{
		if(cursorLock == false)
		{
			FevLocalMain.getLocalMain().getFevLocalFrame().setCursor(textCursor);
		}
	}
	
	public static void setNormalCursor()
	{
		if(cursorLock == false)
		{
			FevLocalMain.getLocalMain().getFevLocalFrame().setCursor(normalCursor);
		}
	}	
	
	public static void setHandCursor()
	{
		if(cursorLock == false)
		{
			FevLocalMain.getLocalMain().getFevLocalFrame().setCursor(handCursor);
		}
	}
	
	public static void setMoveCursor()
	{
		if(cursorLock == false)
		{
			FevLocalMain.getLocalMain().getFevLocalFrame().setCursor(moveCursor);
		}
	}
	
	public static void setCrossHairCursor()
	{
		if(cursorLock == false)
		{
			FevLocalMain.getLocalMain().getFevLocalFrame().setCursor(crossHairCursor);
		}
	}	
	
	
	public void windowOpened(WindowEvent e) 
	{
		// Runs on the thread delivering window events and hands that thread to the monitoring
		// process as a critical thread.
		FevLocalMain.getLocalMain().getLocalThreadMonitoringProcess().monitorSpecialMissionCriticalThread(Thread.currentThread());
	}
	
	public void windowClosing(WindowEvent e) 
	{
		// When nobody is logged in, the JVM exits at once. Otherwise an exit event is processed on
		// the AWT event thread.
		if(FevLocalMain.getLocalMain().getFevOffice().isLoggedIn())
		{
		
			try
			{
			
				FevLocalMain localMain = FevLocalMain.getLocalMain();
				
				FevExitEvent exitEvent = new FevExitEvent();
			
				localMain.getEventHandler().processEventInAWTEventDispatchThread(exitEvent);
			}
			catch (Exception ex)
			{
				System.exit(0);
			}
			catch (Error eee)
			{
				System.exit(0);
			}
		}
		else
		{
			System.exit(0);
		}
	}
	
	public void windowClosed(WindowEvent e) { }
	
	public void windowIconified(WindowEvent e) {}
	
	public void windowDeiconified(WindowEvent e) 
	{
	
	}
	
	public void windowActivated(WindowEvent e) { }
	
	public void windowDeactivated(WindowEvent e) {}

	
	public void componentHidden(ComponentEvent e) { }
	
	public void componentResized(ComponentEvent e) 
	{
		// Marks the frame's layout invalid so the next validation lays it out again at the new
		// size.
		invalidate();
	}
		
	public void componentMoved(ComponentEvent e) { }
	
	public void componentShown(ComponentEvent e) { }
	
	
	
	
	public FevString toFevString()
	{
		// Wraps AWT's `toString()` output in a `FevString`.
		return new FevString(toString());
	}
	
}
