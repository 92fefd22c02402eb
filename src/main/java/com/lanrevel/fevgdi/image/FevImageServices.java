/*
 * Loads images and serves them through image libraries, each kept in a static field that is
 * created on first request and reused afterwards. readImage loads a classpath resource, and
 * readImageFromFile loads a file path. Both go through AWT's Toolkit and wait on a MediaTracker
 * tied to the application's main frame, then convert the result to a BufferedImage. The main frame
 * from FevLocalMain must therefore exist before either is called. The remaining factories build
 * plain-colour and placeholder FevImages through FevImageProcessor and FevG2D, or fetch named icon
 * and splash images from new libraries.
 */
package com.lanrevel.fevgdi.image;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

public class FevImageServices extends FevObject {
	private static final String FILING_CABINET_SUB_DIRECTORY = "filingcabinet";
	private static final String CURRENCY_FLAGS_SUB_DIRECTORY = "flags";
	private static final String SCROLL_BAR_SUB_DIRECTORY = "scrollbar";
	private static final String LIST_CONTROL_BAR_SUB_DIRECTORY = "list";
	private static final String WIDGET_ICON_SUB_DIRECTORY= "widget_icons";
	private static final String FOLDERS_SUB_DIRECTORY = "folders";
	private static final String MEMO_ICON_SUB_DIRECTORY = "memo_icons";
	private static final String WELCOME_BOOK_SUB_DIRECTORY = "welcomebook";



	private static final String help = "/help";
	/**
	 * Written in the form readImage expects, starting with "/" and without the "/images" root,
	 * which readImage prepends.
	 */
	private static final String HELP_ICON_RESOURCE_NAME = help+"/help_icon_yellow.png";

	private static FevImageLibrary currencyFlagsImageLibrary;
	private static FevImageLibrary scrollBarImageLibrary;
	private static FevImageLibrary widgetIconImageLibrary;
	private static FevImageLibrary foldersImageLibrary;
	private static FevImageLibrary listControlBarImageLibrary;
	private static FevImageLibrary memoIconImageLibrary;
	private static FevImageLibrary welcomeBookIconImageLibrary;
	private static FevSVGImageLibrary svgImageLibrary;

	public static FevSVGImageLibrary getSVGImageLibrary () {
		// Any exception from the constructor is passed to Log.fatal instead of reaching the
		// caller.
		if (svgImageLibrary==null) {
			try {
				svgImageLibrary = new FevSVGImageLibrary ();	
			}
			catch (Exception e) {
				Log.fatal("Exception getting the svg image library: %s ", e);
			}
		}
		
		return svgImageLibrary;
	}
	
	/**
	 * Unconditionally replaces the cached SVG library, even one that does not exist yet. Unlike
	 * the getter, it does not catch exceptions from the constructor.
	 */
	public static void reloadSVGImageLibrary () {
		svgImageLibrary = new FevSVGImageLibrary ();	
	}
	
	public static FevImageLibrary getCurrencyFlagsImageLibrary() {
		// Each of these getters creates its library on the first call, keyed by its subdirectory
		// name, and returns that same instance on later calls.
		if (currencyFlagsImageLibrary==null) {
			currencyFlagsImageLibrary = new FevImageLibrary(CURRENCY_FLAGS_SUB_DIRECTORY);
		}

		return currencyFlagsImageLibrary;
	}

	public static FevImageLibrary getScrollBarImageLibrary() {
		if (scrollBarImageLibrary==null) {
			scrollBarImageLibrary = new FevImageLibrary(SCROLL_BAR_SUB_DIRECTORY);
		}

		return scrollBarImageLibrary;
	}


	public static FevImageLibrary getListControlBarImageLibrary() {
		if (listControlBarImageLibrary==null) {
			listControlBarImageLibrary = new FevImageLibrary(LIST_CONTROL_BAR_SUB_DIRECTORY);
		}

		return listControlBarImageLibrary;
	}

	public static FevImageLibrary getWidgetIconImageLibrary() {
		if (widgetIconImageLibrary==null) {
			widgetIconImageLibrary = new FevImageLibrary(WIDGET_ICON_SUB_DIRECTORY);
		}

		return widgetIconImageLibrary;
	}



	public static FevImageLibrary getMemoIconImageLibrary() {
		if (memoIconImageLibrary==null) {
			memoIconImageLibrary = new FevImageLibrary(MEMO_ICON_SUB_DIRECTORY);
		}

		return memoIconImageLibrary;
	}
	
	public static FevImageLibrary getFoldersImageLibrary() {
		if (foldersImageLibrary==null) {
			foldersImageLibrary = new FevImageLibrary (FOLDERS_SUB_DIRECTORY);
		}

		return foldersImageLibrary;
	}

	public static FevImageLibrary getWelcomeBookIconImageLibrary() {
		if (welcomeBookIconImageLibrary==null) {
			welcomeBookIconImageLibrary = new FevImageLibrary (WELCOME_BOOK_SUB_DIRECTORY);
		}

		return welcomeBookIconImageLibrary;
	}
	
	public static BufferedImage readImage(String resourceName, Class resourceClass) {
		// The resource name must start with "/". For example, "/help/help_icon_yellow.png" becomes
		// "/images/help/help_icon_yellow.png", which getResource resolves from the classpath root.
		String resourcePathName = "/images"+resourceName;

		URL imageURL = resourceClass.getResource(resourcePathName.toString());
		if (imageURL == null) {
			Log.fatal("Couldn't find bufferedImage: %s", resourcePathName);
		}

		Toolkit toolKit = Toolkit.getDefaultToolkit();
		Image image = null;
		MediaTracker mediaTracker = null;
		try {
			mediaTracker = new MediaTracker(FevLocalMain.getLocalMain().getFevLocalFrame());
			image = toolKit.getImage(imageURL);
			mediaTracker.addImage(image, 0);
			// Blocks until the image has fully loaded or failed. Without this wait, getWidth and
			// getHeight could still return -1, because Toolkit images load asynchronously.
			mediaTracker.waitForAll();
			int imageWidth = image.getWidth(FevLocalMain.getLocalMain().getFevLocalFrame());
			if (imageWidth==-1) {
				Log.fatal("Image width not determined for bufferedImage: %s", resourcePathName);
			}

			int imageHeight = image.getHeight(FevLocalMain.getLocalMain().getFevLocalFrame());
			if (imageWidth==-1) {
				Log.fatal("Image width not determined for bufferedImage: %s", resourcePathName);
			}
		}
		catch (Exception e) {
			Log.fatal("Exception while trying to load bufferedImage: %s (%s)", resourcePathName, e);
		}

		// Test to make sure the image was read
		if (mediaTracker.isErrorAny()) {
			Log.fatal("Error encountered trying to laod bufferedImage: %s", resourcePathName);
		}
		
		// Convert to a buffered image if it is not already
		if (!(image instanceof BufferedImage)) {
			int width = image.getWidth(null); 
			int height = image.getHeight(null);
			BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); 

			// Draw the image on to the buffered image             
			Graphics2D gg = bimg.createGraphics(); 
			gg.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null), null); 
			gg.dispose(); 
			
			return bimg; 
		}
		else
			return (BufferedImage) image;
	}
	
	public static BufferedImage readImageFromFile(String pathName) {
		Toolkit toolKit = Toolkit.getDefaultToolkit();
		Image image = null;
		MediaTracker mediaTracker = null;
		try {
			mediaTracker = new MediaTracker(FevLocalMain.getLocalMain().getFevLocalFrame());
			// createImage takes a filesystem path rather than a classpath resource. Apart from
			// that, the loading, waiting and conversion are the same as in readImage.
			image = toolKit.createImage(pathName);
			mediaTracker.addImage(image, 0);
			mediaTracker.waitForAll();
			int imageWidth = image.getWidth(FevLocalMain.getLocalMain().getFevLocalFrame());
			if (imageWidth==-1) {
				Log.fatal("Image width not determined for bufferedImage: %s", pathName);
			}

			int imageHeight = image.getHeight(FevLocalMain.getLocalMain().getFevLocalFrame());
			if (imageWidth==-1) {
				Log.fatal("Image width not determined for bufferedImage: %s", pathName);
			}
		}
		catch (Exception e) {
			Log.fatal("Exception while trying to load bufferedImage: %s (%s)", pathName, e);
		}

		// Test to make sure the image was read
		if (mediaTracker.isErrorAny()) {
			Log.fatal("Error encountered trying to laod bufferedImage: %s", pathName);
		}
		
		// Convert to a buffered image if it is not already
		if (!(image instanceof BufferedImage)) {
			int width = image.getWidth(null); 
			int height = image.getHeight(null);
			BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); 

			// Draw the image on to the buffered image             
			Graphics2D gg = bimg.createGraphics(); 
			gg.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null), null); 
			gg.dispose(); 
			
			return bimg; 
		}
		else
			return (BufferedImage) image;
	}
	
	public static FevImage getColoredRectangle(FevDimension size, FevColor color) {
		// The image starts fully transparent and is then overwritten with the colour, alpha
		// included.
		BufferedImage bufferImage = new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_INT_ARGB);
		FevImageProcessor.fillImageWithColor(bufferImage, color);
		return new FevImage(bufferImage);
	}
	
	public static FevImage getPlaceHolderImage(FevDimension imageSize) {
		// Make a FevImage
		FevImage image = getColoredRectangle(imageSize, FevColor.Color_Fev_White);
		FevG2D g2D = image.getGraphics();
		try {
			FevRectangle imageRectangle = new FevRectangle(new FevPoint(0,0), imageSize);
			// Two red diagonals, with a border drawn inside the edge, make a white box with a
			// cross through it.
			g2D.drawLine(new FevStroke(1.0f, FevColor.Color_Fev_Red), imageRectangle.getTopLeft(), imageRectangle.getBottomRight());
			g2D.drawLine(new FevStroke(1.0f, FevColor.Color_Fev_Red), imageRectangle.getBottomLeft(), imageRectangle.getTopRight());
			g2D.draw(new FevStroke(true), imageRectangle.getInnerRectangle());
		}
		finally {
			// The finally block releases the graphics context even if a draw call throws.
			g2D.dispose();
		}
		
		return image;
	}
	
	public static Image getIcon() {
		// A new library is created on every call rather than cached, as the splash getters below
		// also do.
		FevImageLibrary iconImageLibrary = new FevImageLibrary("icon");
		return iconImageLibrary.getBufferedImage("favicon");
	}

	public FevImage getSplashWelcomeImage() {
		FevImageLibrary splashImageLibrary = new FevImageLibrary("splash");
		BufferedImage splashWelcomeImage = splashImageLibrary.getBufferedImage("old_ledger");
		return new FevImage(splashWelcomeImage);
	}

	public FevImage getSplashLoginImage() {
		FevImageLibrary splashImageLibrary = new FevImageLibrary("splash");
		BufferedImage splashLoginImage = splashImageLibrary.getBufferedImage("business_sky");
		return new FevImage(splashLoginImage);
	}

	
	// File icons
	public static final String FORMEVER_ICON_16_NAME =  "/images/icon/formever_icon_16.png";
	public static final String FORMEVER_ICON_32_NAME =  "/images/icon/formever_icon_32.png";
	public static final String FORMEVER_ICON_48_NAME =  "/images/icon/formever_icon_48.png";
	public static final String FORMEVER_ICON_256_NAME = "/images/icon/formever_icon_256.png";
	public static final String FORMEVER_ICON_128_NAME = "/images/icon/formever_icon_128.png";

	// Images
	private static final String SHREDDER_RESOURCE_NAME = "/recycle_form.png";
	
	// Icons
	public static final FevImage IMAGE_SHREDDER = new FevImage(SHREDDER_RESOURCE_NAME); 

}
