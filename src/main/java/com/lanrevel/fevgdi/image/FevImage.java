package com.lanrevel.fevgdi.image;

import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
   Container for images.  Offers routines to determine image size and scale.
 */
public class FevImage extends FevObject implements FevStreamable
{
    /**
     * Both read and write bracket the image bytes with this handle, so the two must keep using the
     * same value.
     */
    private final static int SERIALIZATION_HANDLE=1295;
    public static Component IMAGE_MEDIA_TRACKER;
    static{    // figure out the media tracker to use for images
        // Image loading needs a component to act as MediaTracker owner and image observer. When
        // the local main has no frame, a bare Frame is created so this is never null.
        IMAGE_MEDIA_TRACKER=FevLocalMain.getLocalMain().getFevLocalFrame();
    	if(IMAGE_MEDIA_TRACKER==null){
    		IMAGE_MEDIA_TRACKER=new Frame();
    	}
    }
    // for images, the convention is to store them in a directory called images (case sensitive) below assets
    public final static String RESOURCE_LOCATION = "/images";

    /**
       The bufferedImage that stores the bit map information.
    */
    private BufferedImage bufferedImage;

    /**
       Metadata associated with the bufferedImage.
       Can be stuff like semantically meaningful rectangles, polygons or points.
    */
    private FevImageMetadata imageMetadata;

    /**
       Constructs an image from a resource name.
       @param resourceName The name of the resource.
    */
    public FevImage(String resourceName)
    {
    	// The name is appended directly after "/images", so it needs its own leading slash:
    	// "/logo.png" becomes "/images/logo.png".
    	resourceName = RESOURCE_LOCATION + resourceName;
        bufferedImage = readBufferedImage(resourceName);
    }

    /**
     * Loads the resource through the Toolkit, blocks until it is fully decoded, and returns it as
     * a BufferedImage. Images that are not already one are copied into an ARGB buffer.
     */
    private BufferedImage readBufferedImage(String resourcePathName) {
        Toolkit toolKit = Toolkit.getDefaultToolkit();
        Image image = null;
        MediaTracker mediaTracker = null;
        try {
            mediaTracker = new MediaTracker(IMAGE_MEDIA_TRACKER);
            if (FevAssets.isAssetInDebugLocation()) {
            	image = toolKit.getImage(FevAssets.getDebugAssetLocation() + resourcePathName);
            }
            else {
                // Outside the debug location, resources are looked up on the classpath below
                // "/assets".
                URL imageURL = this.getClass().getResource("/assets" + resourcePathName);
                if(imageURL == null) {
                    Log.fatal("Couldn't find bufferedImage: %s", resourcePathName);
                }
                image = toolKit.getImage(imageURL);
            }
            mediaTracker.addImage(image, 0);
            // Width and height are only reliable once loading has finished, so this wait must come
            // before the size checks.
            mediaTracker.waitForAll();
            int imageWidth = image.getWidth(IMAGE_MEDIA_TRACKER);
            // AWT reports -1 while a dimension is still unknown.
            if (imageWidth == -1) {
            	Log.fatal("Image width not determined for bufferedImage: %s", resourcePathName);
            }
            int imageHeight = image.getHeight(IMAGE_MEDIA_TRACKER);
            if (imageHeight == -1) {
            	Log.fatal("Image width not determined for bufferedImage: %s", resourcePathName);
            }
        }
        catch(Exception e) {
            Log.fatal("Exception while trying to load bufferedImage: %s (%s)", resourcePathName, e);
        }
        // Load and decode failures show up here rather than as exceptions from waitForAll.
        if (mediaTracker.isErrorAny()) {
            Log.fatal("Error encountered trying to load bufferedImage: %s", resourcePathName);
        }
        // Toolkit images are usually not BufferedImages. Drawing into a TYPE_INT_ARGB buffer keeps
        // transparency and gives callers pixels they can draw on.
        if(!(image instanceof BufferedImage)) {
            int width = image.getWidth(null) ;
            int height = image.getHeight(null);
            BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gg = bimg.createGraphics();
            gg.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null), null);
            gg.dispose();
            return bimg;
        }
        return (BufferedImage) image;
    }
    
    /**
     * Constructs an image based on a bufferedImage that is already in memory.
     * @param bufferedImage;  The bufferedImage that defines the bit map for this image.
     */
    public FevImage(BufferedImage bufferedImage)
    {
        // The buffer is held by reference, so drawing through getGraphics also changes the
        // caller's BufferedImage.
        this.bufferedImage = bufferedImage;
    }

    /**
     * Returns the internal buffer itself; changes to it change this image.
     */
    public BufferedImage getBufferedImage() {
    	return bufferedImage;
    }
    
    /**
       Gets the width of this image.
       @return The number of pixels for the width of the image.
    */
    public int getImageWidth()
    {
        return bufferedImage.getWidth();
    }

    /**
       Gets the height of this image.
       @return The number of pixels for the height of the image.
    */
    public int getImageHeight()
    {
        return bufferedImage.getHeight();
    }
    
    /**
     * Gets the dimensions of this image.
     * @return  The dimensions of the image.
     */
    public FevDimension getImageSize() {
    	return new FevDimension(bufferedImage.getWidth(), bufferedImage.getHeight());
    }

    /**
     * Gets the metadata associated with the bufferedImage.
     * @return  The metadata of the image.
     */
    public FevImageMetadata getImageMetadata() {
    	return imageMetadata;
    }

    /**
     * Sets the metadata associated with an image.
     * @param imageMetadata
     */
    public void setImageMetadata(FevImageMetadata imageMetadata) {
    	this.imageMetadata = imageMetadata;
    }

    /**
     * Gets a Graphics2D for drawing onto the image
     * @return  A Graphics2D object for drawing onto the image.
     */
    public FevG2D getGraphics() {
    	// Each call creates a new Graphics2D, clipped to the image bounds.
    	java.awt.Graphics2D graphics = getBufferedImage().createGraphics();
    	FevG2D g2D = new FevG2D(graphics);
        g2D.setClip(new FevRectangle(0, 0, getImageWidth(), getImageHeight()));
    	return g2D;
    }
    
    /**
     * Gets a scaled copy of the image.
     * @param scaleFactor
     * @return  The scaled image, or this image if a scaled dimension would be zero.
     */
    
    public FevImage getScaledImage(float scaleFactor) {
    	// Sizes are truncated, not rounded. A factor of 0.5 on a 3-pixel width gives 1, and 0.1 on
    	// a 5-pixel side gives 0, which returns this image unscaled.
    	int scaledWidth=(int)(scaleFactor*getImageWidth());
    	int scaledHeight=(int)(scaleFactor*getImageHeight());
    	if(scaledHeight==0 || scaledWidth==0){
    		return this;
    	}
    	BufferedImage scaledImage = null;
    	try {
	    	scaledImage=Scalr.scaleImage(bufferedImage, 
	    			scaledWidth, scaledHeight,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    	}catch(Exception e) {
    		// On failure the original, unscaled image is returned.
    		Log.fatal("Error scaling image(%s). Scale factor",e, scaleFactor);
    		return this;
    	}
    	return new FevImage(scaledImage);
    }
    
    /**
     * Get a scaled copy of the image that is slower to process, but prettier.
     * @param scaleFactor
     * @return  The scaled image, or this image if a scaled dimension would be zero.
     */
    
    public FevImage getQualityScaledImage(float scaleFactor) {
    	// Same truncation and zero-size rule as getScaledImage.
    	int scaledWidth=(int)(scaleFactor*getImageWidth());
    	int scaledHeight=(int)(scaleFactor*getImageHeight());
    	if(scaledHeight==0 || scaledWidth==0){
    		return this;
    	}
    	
    	BufferedImageOp op=Scalr.OP_ANTIALIAS;
    	BufferedImage scaledImage = Scalr.resize(getBufferedImage(), 
    			Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_EXACT, scaledWidth, scaledHeight, op);
    	
    	return new FevImage(scaledImage);
    }

	/**
	 * Must mirror write: start marker, size-prefixed PNG bytes, end marker.
	 */
	public void read(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(SERIALIZATION_HANDLE);
		byte imageBytes[] = in.allocateAndReadByteArray();

	    ByteArrayInputStream bais=new ByteArrayInputStream(imageBytes);
	    BufferedInputStream bis=new BufferedInputStream(bais);
	    Image image = null;
	    try {
			image = ImageIO.read(bis);
		} catch (IOException e) {
			Log.fatal("Exception not handled " + e);
		}
		// ImageIO.read already returns a BufferedImage or null, so this cast cannot fail.
		bufferedImage=(BufferedImage)image;
		in.readHandleEndMarker(SERIALIZATION_HANDLE);
	}

	/**
	 * Always encodes as PNG, whatever format the image was loaded from, so alpha is kept.
	 */
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeHandleStartMarker(SERIALIZATION_HANDLE);
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		BufferedOutputStream bos=new BufferedOutputStream(baos);
        try {
			ImageIO.write(bufferedImage, "png", bos);
		} catch (IOException e) {
			Log.fatal("Exception not handled " + e);
		}
		
        byte imageBytes[] = baos.toByteArray();
		out.writeSizedByteArray(imageBytes);

		out.writeHandleEndMarker(SERIALIZATION_HANDLE);
	}

	/**
	 * Builds an image from the form produced by write.
	 */
	public FevImage(FevInputStream in) throws FevStreamException {
		read(in);
	}
}
