/*
 * Keeps an off-screen image for one panel, repaints into it only the area marked invalid, and
 * copies it out to a target graphics with a translation. The constructor's initialize reads the
 * size and paint transform from the owner panel and marks the whole buffer invalid. The invalidate
 * overloads grow the shared invalid area, update paints the panel clipped to that area and then
 * clears it, and copy draws the image. The image itself is only created on demand in
 * getBufferImage. Most methods take the static FevPanel.paintLock, and nested calls take it again,
 * for example update through getBufferGraphics.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.frame.FevCanvas;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

public class FevOffScreenBuffer extends FevObject {
  // Currently a fatal error is given if any buffer is created that has a height > MAXIMUM_BUFFER_HEIGHT
  private static final int     MAXIMUM_BUFFER_HEIGHT       = 11000;

  // Fields
  private BufferedImage        bufferImage;
  private BufferedImage        permanentBufferImage;

  private int                  bufferImageWidth;
  private int                  bufferImageHeight;

  protected FevPanel           ownerPanel;

  protected FevAffineTransform fevOfficeTransform;
  private FevRectangularArea   invalidArea;

  private static volatile AtomicInteger COUNT = new AtomicInteger ();

  public FevOffScreenBuffer (FevPanel ownerPanel) {
    FevPanel.paintLock.lock ();
    try {
      this.ownerPanel = ownerPanel;

      initialize ();
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  /**
   * Releases any current image and re-reads the transform and size from the owner panel. It takes
   * no lock itself; the constructor calls it while holding paintLock. It ends by invalidating the
   * complete buffer, so the next update repaints everything at the new size.
   */
  public void initialize () {
    if (bufferImage != null) {
      bufferImage.flush ();
      bufferImage = null;
      permanentBufferImage = null;
    }

    fevOfficeTransform = ownerPanel.getOffScreenBufferTransform ();

    FevDimension bufferSize = ownerPanel.getOffScreenBufferSize ();

    bufferImageWidth = bufferSize.getWidth ();
    bufferImageHeight = bufferSize.getHeight ();

    if (bufferImageHeight > MAXIMUM_BUFFER_HEIGHT) {
      Log.fatal ("TOO LARGE BUFFER (height > %d) Owner Panel: %s [%d,%d]", MAXIMUM_BUFFER_HEIGHT, ownerPanel,
            bufferImageWidth, bufferImageHeight);
    }

    // A zero or negative dimension, for example [0,300] from a collapsed panel, is reported as
    // fatal before any image is created.
    if ((bufferImageWidth <= 0) || (bufferImageHeight <= 0)) {
      Log.fatal ("Attempt to create off screen buffer with illegal size [%d,%d]", bufferImageWidth, bufferImageHeight);
    }

    invalidate ();
  }

  /**
   * Returns an estimate at four bytes per pixel, for example 100 x 50 gives 20000, and returns 0
   * while no image has been created yet.
   */
  public int size () {
    FevPanel.paintLock.lock ();
    try {
      if (bufferImage == null) return (0);
      else
        return (bufferImageWidth * bufferImageHeight * 4); // 4 => 4 bytes per pixel
    } finally {
      FevPanel.paintLock.unlock ();
    }                                 
  }                                   

  protected Image getBufferImage () {
    FevPanel.paintLock.lock ();
    try {
      // The image is built here on first use and reused afterwards. An existing larger image is
      // shared through getSubimage, so a 640x480 buffer taken from an 800x600 image draws into its
      // top-left 640x480 pixels.
      if (bufferImage == null) {
        // If bufferImage does not exist, it must have been cleared.

        if (permanentBufferImage == null) {
          createPermanentBufferImage ();
          bufferImage = permanentBufferImage;
        } else {
          if ((bufferImageWidth == permanentBufferImage.getWidth ())
                && (bufferImageHeight == permanentBufferImage.getHeight ())) {
            bufferImage = permanentBufferImage;
          } else if ((bufferImageWidth <= permanentBufferImage.getWidth ())
                && (bufferImageHeight <= permanentBufferImage.getHeight ())) {
            try {
              bufferImage = permanentBufferImage.getSubimage (0, 0, bufferImageWidth, bufferImageHeight);
            } catch (Exception e) {
              Log.fatal ("Exception not handled " + e);
            }
          } else { // need bigger buffer
            createPermanentBufferImage ();
            bufferImage = permanentBufferImage;
          }
        }

        // For a panel that is not opaque the pixels are set to black with alpha zero, so that
        // areas not drawn remain transparent.

        if (ownerPanel.isOpaque ()) {
          // Do nothing, the buffer will be correct as computed
        } else {
          // bufferImage is already assigned at this point, so the nested getBufferImage call made
          // by fill returns it directly instead of building the image again. The fill is clipped
          // to the current invalid area.
          fill (new FevColor (0, 0, 0, 0));
        }

        permanentBufferImage = null;
      } // if bufferImage == null

      return bufferImage;
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  private void createPermanentBufferImage () {
    FevCanvas canvas = FevLocalMain.getLocalMain ().getFevCanvas ();
    GraphicsConfiguration gc = canvas.getGraphicsConfiguration ();
    // TRANSLUCENT requests an alpha channel, which the transparent fill for non-opaque panels
    // depends on.
    permanentBufferImage = gc.createCompatibleImage (bufferImageWidth, bufferImageHeight, BufferedImage.TRANSLUCENT);
  }

  /**
   * No lock is taken and permanentBufferImage is left as it is. The next getBufferImage call
   * rebuilds the image.
   */
  public void removeBufferImage () {
    bufferImage = null;
  }

  /**
   * Compares the size stored at the last initialize with the size the panel reports now. For
   * example, a panel that has been resized from 200x100 to 200x120 gives false.
   */
  public boolean isConformal () {
    FevPanel.paintLock.lock ();
    try {
      FevDimension newBufferSize = ownerPanel.getOffScreenBufferSize ();

      if ((bufferImageWidth == newBufferSize.getWidth ()) && (bufferImageHeight == newBufferSize.getHeight ())) {
        return (true);
      } else
        return (false);
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  /**
   * The buffer is valid only while no invalid area is pending; update clears the area after
   * painting.
   */
  public boolean isValid () {
    return (getInvalidArea () == null);
  }

  /**
   * Invalidate all or a portion of the offscreen buffer Mark the offscreen buffer as invalid and in need of an update
   * before a copy to the screen.
   */
  public void invalidate (FevRectangularArea additionalInvalidArea) {
    if (ownerPanel.isOfDebugInterest ()) Log.info ("FOLDER BEING INVALIDATED: %s", additionalInvalidArea);

    FevPanel.paintLock.lock ();
    try {
      Log.logRepaint ("OSB %s invalidated Invalid Area: %s", ownerPanel, additionalInvalidArea);

      // The first invalidation takes the given area as it is. Later ones are merged into the
      // pending area, so the area only grows until update clears it.
      if (getInvalidArea () == null) {
        setInvalidArea (additionalInvalidArea);
      } else {
        setInvalidArea (getInvalidArea ().mergeRectangularAreas (additionalInvalidArea));
      }
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  public void invalidate (FevRectangle invalidRectangle) {
    if (ownerPanel.isOfDebugInterest ()) Log.info ("FOLDER BEING INVALIDATED: %s", invalidRectangle);

    FevPanel.paintLock.lock ();
    try {
      Log.info ("OSB %s being invalidated: %s", ownerPanel, invalidRectangle);

      if (getInvalidArea () == null) {
        setInvalidArea (new FevRectangularArea (invalidRectangle));
      } else {
        setInvalidArea (getInvalidArea ().combineRectangle (invalidRectangle));
      }
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  public void invalidate () {
    if (ownerPanel.isOfDebugInterest ()) Log.info ("FOLDER BEING INVALIDATED: COMPLETE BUFFER");

    FevPanel.paintLock.lock ();
    try {
      Log.logRepaint ("OSB %s invalidated. Complete buffer.", ownerPanel);

      // Replaces any pending area instead of merging with it. The new area is the panel-to-buffer
      // mapping rectangle grown by expand(2).
      setInvalidArea (new FevRectangularArea (ownerPanel.getPanelToBufferMappingRectangle ()).expand (2));
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  public FevRectangularArea getInvalidArea () {
    return invalidArea;
  }

  /**
   * Update the offscreen buffer and validate the buffer.
   */
  public void update () {
    // Paints the panel into the buffer, clipped to the invalid area, then marks the buffer valid.
    // paintLock is held for the whole update, so no area can be invalidated while painting.
    if (ownerPanel.isOfDebugInterest ()) Log.info ("FOLDER BUFFER BEING UPDATED. Invalid Area: %s", getInvalidArea ());

    FevPanel.paintLock.lock ();

    FevG2D bufferGraphics = null;
    try {
      bufferGraphics = getBufferGraphics ();

      Log.logRepaint ("UPDATING OSB( %s): invalid: %s transform: %s", ownerPanel, getInvalidArea (), fevOfficeTransform);
      ownerPanel.paint (bufferGraphics);

      // The invalid area is cleared only after paint returns. If paint throws, the area stays
      // pending and the next update paints it again.
      setInvalidArea (null);
    } finally {
      // The graphics are disposed even when painting fails, and this happens before the lock is
      // released.
      if (bufferGraphics != null) bufferGraphics.dispose ();

      FevPanel.paintLock.unlock ();
    }
  }

  public void copy (FevG2D targetGraphics, int dx, int dy) {
    if (ownerPanel.isOfDebugInterest ())
      Log.info ("FOLDER BEING COPIED: Translation: (%d,%d) Clip: %s", dx, dy, targetGraphics.getClipInvalidArea ());

    FevPanel.paintLock.lock ();
    try {
      Log.logRepaint ("COPY WITH TRANSLATION OSB( %s):  dx: %s dy: %s invalid: %s transform: %s ", ownerPanel, dx, dy,
            targetGraphics.getClipInvalidArea (), targetGraphics.getTransform ());

      // copy does not call update, so a buffer that is still invalid is copied as it stands.
      // getBufferImage may create the image here if it does not exist yet.
      targetGraphics.copyImageArea (getBufferImage (), dx, dy);
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  public void fill (FevColor color) {
    FevPanel.paintLock.lock ();

    FevG2D bufferGraphics = null;
    try {
      bufferGraphics = getBufferGraphics ();
      bufferGraphics.fill (color);
    } finally {
      if (bufferGraphics != null) bufferGraphics.dispose ();

      FevPanel.paintLock.unlock ();
    }
  }

  private FevG2D getBufferGraphics () {
    Image bufferImage = getBufferImage ();
    return (getBufferGraphics (bufferImage));
  }

  /**
   * Every graphics handed out gets the buffer transform. It is clipped to the invalid area when
   * one is pending; when the buffer is valid no clip is set, so the whole image can be drawn on.
   */
  private FevG2D getBufferGraphics (Image bufferImage) {
    FevPanel.paintLock.lock ();
    try {
      FevG2D bufferGraphics = new FevG2D (bufferImage.getGraphics ());
      bufferGraphics.setIsOnBufferedImage (true);

      bufferGraphics.setTransform (fevOfficeTransform);

      // Set the clip area
      // If the a valid invalidRect is known (i.e. non null); the paint context
      // should be clipped to be within that area.
      //
      FevRectangularArea clip = getInvalidArea ();
      if (clip != null) bufferGraphics.setClip (clip);

      return (bufferGraphics);
    } finally {
      FevPanel.paintLock.unlock ();
    }
  }

  /**
   * Releases the image the same way initialize does, but without taking the lock. The size fields
   * and the invalid area are left unchanged, so a later getBufferImage creates a fresh image of
   * the same size.
   */
  public void dispose () {
    if (bufferImage != null) {
      bufferImage.flush ();
      bufferImage = null;
      permanentBufferImage = null;
    }
  }

  private void setInvalidArea (FevRectangularArea invalidArea) {
    this.invalidArea = invalidArea;
  }

}
