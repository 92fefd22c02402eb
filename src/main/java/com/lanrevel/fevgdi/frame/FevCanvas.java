/*
 * Provides the AWT canvas on which the whole office is drawn inside FevLocalFrame, and routes
 * mouse, key, focus, input-method and drag-and-drop input to the shared event dispatcher. Changed
 * regions build up in invalidAreaQueuedForCopyingToScreen through
 * combineInvalidAreaForScreenCopying or scheduleTotalRepaint. repaint() asks AWT for an update
 * only while that area is non-empty, and update then copies the office image to the screen,
 * clipped to the queued area, and clears it. paint copies the AWT clip region under the GDI lock
 * and the panel paint lock. Resizing stores the new size multiplied by the integer part of the
 * display scale, resizes the office buffer and queues the whole canvas. The canvas reports that
 * stored size as its preferred, minimum and maximum size, so currentDimension must be set first.
 */
package com.lanrevel.fevgdi.frame;

import com.lanrevel.fevgdi.drawing.FevAffineTransform;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevRectangularArea;
import com.lanrevel.fevgdi.event.FevEventDispatcher;
import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.fastsplash.FevSplashWindow;
import com.lanrevel.util.Log;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.im.InputMethodRequests;
import java.awt.image.BufferStrategy;
import java.awt.image.VolatileImage;
import java.util.Iterator;

public class FevCanvas extends Canvas implements ComponentListener
{
	private FevLocalFrame fevLocalFrame;
	/**
	 * While false, repaint and actualUpdate do nothing and componentResized skips the buffer
	 * resize; the queued area is kept, so a later repaint still copies it.
	 */
	public boolean repaintAllowed = true;
	/**
	 * Holds the union of regions changed since the last screen copy; the update path clears it
	 * after copying, and paint leaves it untouched.
	 */
	private FevRectangularArea invalidAreaQueuedForCopyingToScreen = new FevRectangularArea();
	/**
	 * Pixel size multiplied by the truncated display scale; it stays null until
	 * initializeCurrentDimension or componentResized sets it.
	 */
	private FevDimension currentDimension;
	/**
	 * True until the first paint after the frame is initialized, and that paint closes the splash
	 * window.
	 */
	private boolean fastSplashShowing = true;
	private BufferStrategy bufferStrategy;
	/**
	 * Captured from the first paint's Graphics2D and stays null before then.
	 */
	private FontRenderContext fontRenderContext;

	public FevCanvas(FevLocalFrame fevLocalFrame)
	{
		this.fevLocalFrame = fevLocalFrame;
		fevLocalFrame.add(this);
		addComponentListener(this);

		FevEventDispatcher eventDispatcher = FevLocalMain.getLocalMain().getFevEventDispatcher();
		addMouseListener(eventDispatcher);
		addMouseMotionListener(eventDispatcher);
		addMouseWheelListener(eventDispatcher);
		addKeyListener(eventDispatcher);
		addFocusListener(eventDispatcher);

		addInputMethodListener(eventDispatcher.getInputMethodListener());

		// the last argument makes the drop target active
		DropTarget dropTarget = new DropTarget(this,DnDConstants.ACTION_COPY_OR_MOVE,eventDispatcher,true);
		setDropTarget(dropTarget);
		// With traversal keys disabled, keys such as Tab reach the key listener as ordinary key
		// events instead of moving focus.
		setFocusTraversalKeysEnabled(false);
		disableEvents(AWTEvent.FOCUS_EVENT_MASK);
		bufferStrategy = null;

		GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	public FontRenderContext getFontRenderContext()
	{
		return fontRenderContext;
	}

	public InputMethodRequests getInputMethodRequests()
	{
		return FevLocalMain.getLocalMain().getFevEventDispatcher().getInputMethodListener();
	}

	/**
	 * Reads the default screen's default transform on every call; for example, it returns 2.0 on a
	 * display set to 200%.
	 */
	public static double getScaleX()
	{
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		AffineTransform xform = gc.getDefaultTransform();
		return xform.getScaleX();
	}

	public static double getScaleY()
	{
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		AffineTransform xform = gc.getDefaultTransform();
		return xform.getScaleY();
	}

	/**
	 * The threshold is strict: a scale of 1.5 counts as not HiDPI, while 2.0 does.
	 */
	private boolean isHiDPI()
	{
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		AffineTransform xform = gc.getDefaultTransform();
		double scaleX = xform.getScaleX();
		return scaleX > 1.5;
	}

	public FevDimension getCurrentDimension()
	{
		return currentDimension;
	}

	public FevRectangle getCurrentBoundingRectangle()
	{
		return new FevRectangle(new FevPoint(0,0),getCurrentDimension());
	}

	/**
	 * The (int) casts truncate the scale, so at 1.5 an 800x600 canvas stays 800x600, while at 2.0
	 * it becomes 1600x1200; the whole new area is then queued for copying.
	 */
	public void initializeCurrentDimension()
	{
		currentDimension = new FevDimension(getWidth(),getHeight());
		currentDimension = currentDimension.scale((int) getScaleX(),(int) getScaleY());
		FevRectangle boundingRectangle = new FevRectangle(new FevPoint(0,0),currentDimension);
		invalidAreaQueuedForCopyingToScreen = new FevRectangularArea(boundingRectangle);
	}

	/**
	 * Preferred, minimum and maximum size are all the same size, so currentDimension must be set
	 * before layout asks for any of them.
	 */
	public Dimension getPreferredSize()
	{
		return getMaximumSize();
	}

	public Dimension getMinimumSize()
	{
		return getMaximumSize();
	}

	public Dimension getMaximumSize()
	{
		return currentDimension.getAWTDimension();
	}

	public void repaint()
	{
		// Skips the AWT request when nothing is queued, so repeated calls with no changes schedule
		// no update.
		if (repaintAllowed && !invalidAreaQueuedForCopyingToScreen.isEmpty())
		{
			super.repaint();
		}
	}

	/**
	 * A repaint of one region would bypass the queued area, so this override only logs. Callers
	 * queue the region instead and call repaint().
	 */
	public void repaint(int x,int y,int width,int height)
	{
		Log.fatal("Should not be called");
	}

	public void paint(Graphics g)
	{
		Graphics2D g2D = (Graphics2D) g;

		FevLocalFrame localFrame = FevLocalMain.getLocalMain().getFevLocalFrame();
		// Before the frame is initialized nothing is drawn, and the splash window stays open.
		if (!localFrame.isInitializedFlag())
		{
			return;
		}

		if (fastSplashShowing)
		{
			FevSplashWindow.disposeSplash();
			fastSplashShowing = false;
		}

		FevG2D fevG2D = new FevG2D(g);

		if (fontRenderContext == null)
		{
			fontRenderContext = ((Graphics2D) g).getFontRenderContext();
		}
		FevRectangle dirtyRect;
		// A null clip means the whole canvas; otherwise only the AWT clip rectangle is copied, for
		// example an exposed strip of 100x50 at (0,200).
		if (g.getClipBounds() == null)
		{
			dirtyRect = getCurrentBoundingRectangle();
		}
		else
		{
			dirtyRect = new FevRectangle(g.getClipBounds().x,g.getClipBounds().y,g.getClipBounds().width,g.getClipBounds().height);
		}
		fevG2D.setClip(new FevRectangularArea(dirtyRect));
		// The GDI lock is taken first and the paint lock second, and the nested finally blocks
		// release them in the reverse order even if redraw throws.
		FevEventHandler.seizeGDILockIfNecessary();
		try
		{
			FevPanel.paintLock.lock();
			try
			{
				redraw(fevG2D);
			}
			finally
			{
				FevPanel.paintLock.unlock();
			}
		}
		finally
		{
			FevEventHandler.releaseGDILock();
		}
	}

	public void redraw(FevG2D fevG2D)
	{
		// Copies the office's already rendered image rather than rendering it again; redraw2 asks
		// the office to paint instead.
		FevLocalMain.getLocalMain().getFevOffice().copyToGraphic(fevG2D);
	}

	public void redraw2(FevG2D fevG2D)
	{
		FevLocalMain.getLocalMain().getFevOffice().paint(fevG2D);
	}

	public void redraw3(FevG2D g2D)
	{
		// This path dereferences bufferStrategy, so it requires a buffer strategy to have been
		// set.
		copyInvalidAreaToScreenUsingBufferStrategy(g2D);
	}

	public void combineInvalidAreaForScreenCopying(FevRectangularArea combiningInvalidArea)
	{
		// Merging lets several invalidations made before the next update all be copied in a single
		// pass.
		invalidAreaQueuedForCopyingToScreen = invalidAreaQueuedForCopyingToScreen.mergeRectangularAreas(combiningInvalidArea);
	}

	public void update(Graphics g)
	{
		Graphics2D g2D = (Graphics2D) g;
		// The scale transform and the clip are applied before the initialization check, so they
		// are set even when nothing is drawn.
		AffineTransform xform = new AffineTransform();
		xform.scale(getScaleX(),getScaleY());
		g2D.setTransform(xform);
		g2D.setClip(getCurrentBoundingRectangle().getAWTRectangle());

		if (!FevLocalMain.getLocalMain().getFevLocalFrame().isInitializedFlag())
		{
			return;
		}
		FevG2D fevG2D = new FevG2D((Graphics2D) g);

		FevEventHandler.seizeGDILockIfNecessary();
		try
		{
			actualUpdate(fevG2D);
		}
		finally
		{
			FevEventHandler.releaseGDILock();
		}
	}

	public void actualUpdate(FevG2D g2D)
	{
		// When repainting is not allowed, nothing is copied and the queued area is kept for later.
		if (!repaintAllowed)
		{
			return;
		}
		// bufferStrategy is never created here, so this copies straight to the screen
		if (bufferStrategy == null)
		{
			copyInvalidAreaToScreen(g2D);
		}
		else
		{
			copyInvalidAreaToScreenUsingBufferStrategy(g2D);
		}
	}

	/**
	 * Follows the BufferStrategy pattern: the inner loop redraws while the contents are being
	 * restored, and the outer loop repeats after show() while the contents are lost. Either event
	 * re-queues the whole canvas.
	 */
	private void copyInvalidAreaToScreenUsingBufferStrategy(FevG2D screenGraphics)
	{
		do
		{
			do
			{
				if (bufferStrategy.contentsRestored() || bufferStrategy.contentsLost())
				{
					// buffer restored or lost: copy the whole canvas
					invalidAreaQueuedForCopyingToScreen = new FevRectangularArea(getCurrentBoundingRectangle());
				}
				FevG2D volatileImageGraphics = new FevG2D(bufferStrategy.getDrawGraphics());
				this.copyInvalidAreaToScreen2(volatileImageGraphics);
				volatileImageGraphics.dispose();
			}
			while (bufferStrategy.contentsRestored());
			bufferStrategy.show();
		}
		while (bufferStrategy.contentsLost());
		invalidAreaQueuedForCopyingToScreen.clear();
	}

	private void copyInvalidAreadToScreenUsingVolatileBuffer(FevG2D screenGraphics)
	{
		// A new back buffer is created on every call and sized by createBackBuffer to
		// currentDimension.
		VolatileImage volatileImage = createBackBuffer();

		do
		{
			GraphicsConfiguration gc = getGraphicsConfiguration();

			// An incompatible image no longer fits the GraphicsConfiguration
			// and must be recreated.
			int valCode = volatileImage.validate(gc);

			// An incompatible image is rebuilt; a restored image needs no special case, because
			// the queued area is redrawn into it on every pass anyway.
			if (valCode == VolatileImage.IMAGE_INCOMPATIBLE)
			{
				volatileImage = createBackBuffer();
			}

			FevG2D volatileImageGraphics = new FevG2D(volatileImage.getGraphics());

			copyInvalidAreaToScreen2(volatileImageGraphics);

			// Each queued rectangle is drawn from the back buffer onto the screen graphics, and
			// the pass repeats if the image contents were lost meanwhile.
			Iterator<FevRectangle> iterator = invalidAreaQueuedForCopyingToScreen.iterator();

			while (iterator.hasNext())
			{
				FevRectangle rectangle = iterator.next();

				// copy each invalid rectangle from the back buffer to the screen
				screenGraphics.getG2D().drawImage(volatileImage,
						rectangle.getX(),
						rectangle.getY(),
						rectangle.getWidth(),
						rectangle.getHeight(),
						rectangle.getX(),
						rectangle.getY(),
						rectangle.getWidth(),
						rectangle.getHeight(),
						this);
			}
		}
		while (volatileImage.contentsLost());

		invalidAreaQueuedForCopyingToScreen.clear();
	}

	private void copyInvalidAreaToScreen2(FevG2D screenGraphics)
	{
		// pushState and popState keep this clip from leaking into the caller's graphics state.
		screenGraphics.pushState();
		try
		{
			FevLocalMain localMain = FevLocalMain.getLocalMain();
			FevOffice office = localMain.getFevOffice();
			screenGraphics.setClip(invalidAreaQueuedForCopyingToScreen);
			office.copyToGraphic(screenGraphics);
		}
		finally
		{
			screenGraphics.popState();
		}
	}

	private VolatileImage createBackBuffer()
	{
		GraphicsConfiguration gc = getGraphicsConfiguration();

		return gc.createCompatibleVolatileImage(getCurrentDimension().getWidth(),getCurrentDimension().getHeight());
	}

	private void copyInvalidAreaToScreen(FevG2D screenGraphics)
	{
		screenGraphics.pushState();
		try
		{
			FevLocalMain localMain = FevLocalMain.getLocalMain();
			FevOffice office = localMain.getFevOffice();

			// The transform's scale factor comes only from getScaleX.
			FevAffineTransform fevAffineTransform = new FevAffineTransform();
			fevAffineTransform = fevAffineTransform.getCopyWithChangedScaleFactor(getScaleX());

			screenGraphics.setTransform(fevAffineTransform);
			screenGraphics.setClip(invalidAreaQueuedForCopyingToScreen);

			office.copyToGraphic(screenGraphics);
		}
		finally
		{
			screenGraphics.popState();
		}

		// Clearing happens after the try/finally, so if copyToGraphic throws, the queued area
		// survives for the next update.
		invalidAreaQueuedForCopyingToScreen.clear();
	}

	public void scheduleTotalRepaint()
	{
	 // Queues the whole canvas. If repainting is not allowed, repaint does nothing, but the queue
	 // stays filled.
	 invalidAreaQueuedForCopyingToScreen = new FevRectangularArea(getCurrentBoundingRectangle());
		repaint();
	}

	public void repaintEntireFevOffice()
	{
		scheduleTotalRepaint();
	}

	public void componentMoved(ComponentEvent componentEvent)
	{
		// do nothing
	}

	public void componentResized(ComponentEvent e)
	{
		// The panel paint lock is held for the whole resize and released in finally, including on
		// the early return.
		FevPanel.seizePaintLock();
		try
		{
			// A zero or negative size, such as while the window is minimized, leaves the stored
			// size unchanged.
			if (getWidth() <= 0 || getHeight() <= 0)
			{
				return;
			}
			FevDimension newSize = new FevDimension(getWidth(),getHeight());
			// Uses the same truncated integer scaling as initializeCurrentDimension.
			newSize = newSize.scale((int) getScaleX(),(int) getScaleY());
			currentDimension = newSize;

			FevLocalMain.getLocalMain().getFevLocalFrame().invalidate();
			invalidAreaQueuedForCopyingToScreen = new FevRectangularArea(getCurrentBoundingRectangle());
			if (currentDimension != null && repaintAllowed)
			{
				// The office buffer is resized to the scaled size and the splash is rescaled
				// before the repaint request.
				FevLocalMain.getLocalMain().getFevOffice().resizeFevOfficeCanvasBuffer(newSize);
				FevLocalMain.getLocalMain().getFevLocalFrame().scaleSplash();
				repaint();
			}
			currentDimension = newSize;
			FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
			// A new-installation layout that depends on screen size is repositioned after every
			// resize.
			if (fevOffice.isNewInstallationLayoutDependsOnScreenSize())
			{
				fevOffice.setAdminModeInitialPositions();
			}
			if (fevOffice.isInitialized())
			{
				// redraw office background command
				FevCommandEvent redrawOfficeBackgroundEvent = new FevCommandEvent(FevEvent.COMMAND_REDRAW_OFFICE_BACKGROUND);
				// The office background redraw runs through the event handler on the AWT event
				// dispatch thread, and only once the office is initialized.
				FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(redrawOfficeBackgroundEvent);
			}
		}
		finally
		{
			FevPanel.releasePaintLock();
		}
	}

	public void componentShown(ComponentEvent e)
	{
		// do nothing
	}

	public void componentHidden(ComponentEvent e)
	{
		// do nothing
	}
}
