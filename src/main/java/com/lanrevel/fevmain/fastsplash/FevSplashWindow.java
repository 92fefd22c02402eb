/*
 * Shows a centered splash window with a base image and a loading indicator of one lit dot. A
 * ticker thread increments a tick counter every 750 ms and repaints, and paint picks the lit dot
 * from that counter. splash creates a single static window, waiting for its first paint only on a
 * single-processor machine off the event thread. disposeSplash interrupts the ticker and disposes
 * the window through its owner frame. In closing mode a separate thread exits the JVM three
 * seconds after splash is called. invokeFevMain calls FevMain.main2 by reflection.
 */
package com.lanrevel.fevmain.fastsplash;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevsystem.FevSystemProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;

public class FevSplashWindow extends Window
{
	/**
	 * The lit dot is drawn at y 193, with x starting at 57 and growing by 67 per position. For
	 * example, position 2 is at x 191.
	 */
	private static final int DOT_Y = 193;
	private static final int DOT_X = 57;
	private static final int DOT_BETWEEN_GAP = 67;
	private static final String MESSAGE_TEXT = "LOADING";
	/**
	 * Milliseconds between ticks; each tick moves the lit dot one position.
	 */
	private static final int INDICATOR_TICK = 750;
	/**
	 * splash creates a window only while this is null, and disposeSplash clears it, so at most one
	 * window exists through these methods.
	 */
	private static FevSplashWindow splashWindow;
	private Image splashImage;
	private Image dotOnImage;
	private int numberTicks = 0;
	private boolean opening = true;
	private boolean paintCalled = false;
	private int messageX;
	private int messageY;
	private long savedTime;
	private static Thread tickerThread;
	private double scaleFactor = 1.0;
	private boolean scaled = false;

	private static final int START_WINDOW_X = 27;
	private static final int START_WINDOW_Y = 185;
	private static final int WINDOW_GAP = 28;
	private static final int SIDE_WINDOW_GAP = 18;
	private static final int FLOOR_HEIGHT = 32;
	private static final int START_SIDE_WINDOW = 86;
	private static final int SIDE_WINDOW_ADJ = 8;

	/**
	 * Sets up the splash screen window, centers it on the screen and starts the ticker thread.
	 */
	private FevSplashWindow(Frame parent, Image splashImageIn, Image dotOnImage, boolean opening)
	{
		super(parent);
		Dimension screenDim = FevSystemProperties.getScreenSize().getAWTDimension();

		setBackground(FevColor.Color_Fev_White.getAWTColor());

		splashImage = splashImageIn;
		this.dotOnImage = dotOnImage;
		this.opening = opening;
		this.savedTime = new Date().getTime();

		// Both images are awaited so that getWidth and getHeight below return the loaded size
		// rather than -1. An interrupt just ends the wait early.
		MediaTracker mt0 = new MediaTracker(this);
		mt0.addImage(splashImage, 0);
		try
		{
			mt0.waitForID(0);
		}
		catch(InterruptedException ie)
		{
		}
		MediaTracker mt2 = new MediaTracker(this);
		mt2.addImage(dotOnImage, 0);
		try
		{
			mt2.waitForID(0);
		}
		catch(InterruptedException ie)
		{
		}

		int imgWidth = splashImage.getWidth(this);
		int imgHeight = splashImage.getHeight(this);
		setSize(imgWidth, imgHeight);
		// Centers the window on screen. For example, a 600x400 image on a 1920x1080 screen is
		// placed at (660, 340).
		this.setLocation((screenDim.width - imgWidth) / 2, (screenDim.height - imgHeight) / 2);

		messageX = (imgWidth / 2) - 20;
		messageY = (imgHeight / 2) + 20;

		Ticker ticker = new Ticker(this);
		// Kept static so that disposeSplash can interrupt it.
		tickerThread = new Thread(ticker);

		tickerThread.start();
	}

	public void incrementTime()
	{
		numberTicks++;
	}

	public int getNumberTicks()
	{
		return this.numberTicks;
	}

	private static class Ticker implements Runnable
	{
		private FevSplashWindow splashWindow;
		private int numberTicks = 0;

		public Ticker(FevSplashWindow splashWindow)
		{
			this.splashWindow = splashWindow;
		}

		public void run()
		{

			// The loop stops once the tick count reaches 42 (42 / 6 = 7), after about 31.5
			// seconds, or at once when disposeSplash interrupts the sleep.
			do
			{
				try
				{
					Thread.sleep(INDICATOR_TICK);
				}
				catch(InterruptedException e)
				{
					return;
				}

				splashWindow.incrementTime();
				splashWindow.repaint();
			}
			while(splashWindow.getNumberTicks() / 6 <= 6);
		}

	}

	/**
	 * Calls paint directly instead of letting the default update clear the window first, so ticker
	 * repaints do not flash the background.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		Graphics2D g2D = (Graphics2D)g;
		g2D.drawImage(splashImage, 0, 0, this);

		g2D.setColor(Color.WHITE);
		// numberTicks % 6 cycles the lit dot through positions 0 to 5.
		drawDots(numberTicks % 6, g2D);

		if(!paintCalled)
		{
			paintCalled = true;

			// Notify any thread waiting in splash()
			// that the splash has been painted.
			synchronized(this)
			{
				notifyAll();
			}
		}
	}

	// Draws the lit dot for the given phase of the loading indicator.
	private void drawDots(int phase, Graphics2D g2D)
	{
		int firstOn = phase;
		int secondOn = (firstOn + 3) % 6;
		// When closing, the order runs backwards: phase 0 lights position 5 and phase 5 lights
		// position 0.
		if(!opening)
		{
			firstOn = 5 - phase;
		}

		int y = DOT_Y;
		int x = DOT_X;
		for(int i = 0; i < 6; i++)
		{
			if(i == firstOn)
			{
				g2D.drawImage(dotOnImage, x, y, this);
			}
			x = x + DOT_BETWEEN_GAP;
		}
	}

	private static class FevShutDown implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(3000);
			}
			catch(InterruptedException e)
			{
			}
			System.exit(0);
		}
	}

	// Static methods to manage and dismiss the splash screen.
	public static void splash(Image splashImage, Image dotOnImage, boolean opening)
	{
		Thread shutDownThread = null;
		// In closing mode this thread ends the JVM three seconds later, whatever else is running.
		if(!opening)
		{
			shutDownThread = new Thread(new FevShutDown());
			shutDownThread.start();
		}

		// A second call while a window exists creates nothing new; in closing mode it still starts
		// the shutdown thread.
		if(splashWindow == null && splashImage != null)
		{
			Frame f = new Frame();

			splashWindow = new FevSplashWindow(f, splashImage, dotOnImage, opening);
			splashWindow.setVisible(true);

			// Make sure the splash screen is painted
			// before other initialization happens.
			if(!EventQueue.isDispatchThread() && Runtime.getRuntime().availableProcessors() == 1)
			{
				synchronized(splashWindow)
				{
					while(!splashWindow.paintCalled)
					{
						try
						{
							splashWindow.wait();
						}
						catch(InterruptedException e)
						{
						}
					}
				}
			}
		}

	}

	public static void splash(URL splashImageURL, URL dotOnURL, boolean opening)
	{
		// A null splash URL shows nothing; the dot URL is not checked.
		if(splashImageURL != null)
		{
			Image splashImage = Toolkit.getDefaultToolkit().createImage(splashImageURL);
			Image dotOnImage = Toolkit.getDefaultToolkit().createImage(dotOnURL);
			splash(splashImage, dotOnImage, opening);
		}
	}

	public static void disposeSplash()
	{
		if(tickerThread != null)
		{
			tickerThread.interrupt();
		}

		if(splashWindow != null)
		{
			splashWindow.setVisible(false);
			// Disposing the owner frame also disposes the splash window it owns. Clearing the
			// reference lets a later splash call create a new window.
			splashWindow.getOwner().dispose();
			splashWindow = null;
		}
	}

	/**
	 * Invokes FevMain.main2 through reflection.
	 */
	public static void invokeFevMain(String[] args) {
		try {
			Class<?> fevMainClass = Class.forName("com.lanrevel.fevmain.FevMain");
			Method m = fevMainClass.getMethod("main2", String[].class);
			m.invoke(null, (Object) args);  //need to cast to Object in this method to avoid any hassles with VarArgs.
		}
		catch (Exception e) {
			// An exception thrown inside main2 arrives wrapped by the reflective call, so its
			// cause is printed next to it.
			System.out.printf(System.lineSeparator() + "Exception running FevMain. %s(%s)", e, e.getCause());
		}
	}
}
