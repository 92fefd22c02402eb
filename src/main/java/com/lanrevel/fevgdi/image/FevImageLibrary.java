package com.lanrevel.fevgdi.image;

import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A library of images, stored as a directory.
 * Each directory will have a file in it named after the directory with the extension .dir.
 * The .dir file lists each of the images in the directory, and may include the directory file itself.
 * The file has the following signature:
 <p><code><pre>
 
 file:directoryName.dir
 -----------------
 directoryName.dir
 file1.jpg
 file2.png
 ...

 </pre></code></p>
 Note that any string is valid as a line in an image directory file.  Lines with file names which aren't
 .png, .jpg or .ico files are skipped when iterating through an image
 collection directory.
 */
public class FevImageLibrary extends FevObject
{
    /**
     * endsWith is case-sensitive, so "PHOTO.JPG" is skipped when loading a library.
     */
    public final static String PNG_EXTENSION=".png";
    public final static String JPG_EXTENSION=".jpg";
    public final static String ICO_EXTENSION=".ico";
	private String directoryName;
	private HashMap<String,BufferedImage> imageLibrary;
	private boolean debug=false;

	/**
	 * Reads the listing at /images/<directoryName>/<directoryName>.dir and loads each listed
	 * image. Each image is keyed by the lower-cased part of its file name before the first period.
	 */
	public FevImageLibrary(String directoryName)
	{
		this.directoryName = directoryName;
		imageLibrary = new HashMap<String,BufferedImage>();
		String imageDirectoryFileName = directoryName + ".dir";
		StringBuilder imageDirectoryPath = new StringBuilder(FevImage.RESOURCE_LOCATION + "/" + directoryName);
		String[] fileNames = null;
		
		StringBuilder imageDirectoryFilePath = new StringBuilder(imageDirectoryPath + "/" + imageDirectoryFileName);
    	InputStream directoryInputStream=FevAssets.getAssetInputStream(imageDirectoryFilePath.toString());
    	BufferedReader br=new BufferedReader(new InputStreamReader(directoryInputStream));

    	ArrayList<String> libraryImageNames=new ArrayList<String>();
    	String libraryImageName="";
		// The empty starting value only gets the loop going. It stops when readLine returns null
		// at end of file.
		while(libraryImageName!=null){
    		try {
				libraryImageName=br.readLine();
				// The listing may name itself, and that line is dropped.
				if(libraryImageName!=null && !libraryImageName.equals(imageDirectoryFileName.toString())){
					libraryImageNames.add(libraryImageName);
				}
			} catch (IOException e) {
				Log.fatal("Exception not handled " + e);
			}
    	}
		
		try {
			br.close();
		} catch (IOException e) {
			Log.fatal("Exception not handled " + e);
		}
		
		URL directoryUrl = this.getClass().getResource(imageDirectoryPath.toString());
		if (debug) {
			Log.info("Files loaded from directory");
			Log.info("===========================");
			Log.info("");
		}
		
		for (String fileName : libraryImageNames)
		{
        	// Blank lines and names without a supported extension are skipped.
        	if (fileName != null && fileName.length()>0 && (fileName.endsWith(PNG_EXTENSION) || fileName.endsWith(JPG_EXTENSION) || fileName.endsWith(ICO_EXTENSION)))
        	{
        		 StringBuilder path = new StringBuilder(imageDirectoryPath + "/" + fileName);
                 BufferedImage bufferedImage = readImage(path.toString());
                 // The key ends at the first period: "btc.small.png" gives "btc". Names that
                 // collapse to the same key, such as "a.png" and "A.jpg", overwrite each other,
                 // and the later line wins.
                 int periodIndex = fileName.indexOf(".");
        		 String imageName = fileName.substring(0, periodIndex);
                 imageLibrary.put(imageName.toLowerCase(), bufferedImage);
                 if (debug) Log.info("Image: %s", imageName);
              }
		}
	}

	/**
	 * Reads in an image from an asset source.
	 * @param resourcePathName  The path name of the resource, relative to (and excluding) the assets directory (e.g. /images/callsigns/btc.png).
	 * @return  An image, as read from the resource.
	 */
    public BufferedImage readImage(String resourcePathName) {
    	Toolkit toolKit = Toolkit.getDefaultToolkit();
        Image image = null;
        MediaTracker mediaTracker = null;
        try {
            mediaTracker = new MediaTracker(FevImage.IMAGE_MEDIA_TRACKER);
            
            if (FevAssets.isAssetInDebugLocation()) {
            	image = toolKit.getImage(FevAssets.getDebugAssetLocation() + resourcePathName);
            }
            else {
                URL imageURL = this.getClass().getResource("/assets" + resourcePathName);
                if(imageURL == null) {
                    Log.fatal("Couldn't find image: %s", resourcePathName);
                }
                image = toolKit.getImage(imageURL);
            }
            mediaTracker.addImage(image, 0);
            mediaTracker.waitForAll();
            int imageWidth = image.getWidth(FevImage.IMAGE_MEDIA_TRACKER);
            if (imageWidth == -1)
            	Log.fatal("Image width not determined for image: %s", resourcePathName);
            int imageHeight = image.getHeight(FevImage.IMAGE_MEDIA_TRACKER);
            if (imageHeight == -1)
            	Log.fatal("Image width not determined for image: %s", resourcePathName);
        }
        catch(Exception e) {
            Log.fatal("Exception while trying to load image: %s (%s)", resourcePathName, e);
        }
        // Decode failures are reported here rather than thrown by waitForAll.
        if (mediaTracker.isErrorAny()) 
        {
            Log.fatal("Error encountered trying to laod image: %s", resourcePathName);
        }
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

	public FevImage getFevImage(String imageName)
	{
		BufferedImage bufferedImage = getBufferedImage(imageName);
		return new FevImage(bufferedImage);
	}

	public BufferedImage getBufferedImage(String imageName)
	{
		// Lookup is lower-cased to match the keys built in the constructor.
		BufferedImage bufferedImage = imageLibrary.get(imageName.toLowerCase());
		{
			if (bufferedImage == null)
			{
				Log.fatal("Could not find image: %s in image library %s", imageName, directoryName);
			}
		}
		return bufferedImage;
	}
	
	public void putBufferedImage(String imageName, BufferedImage bufferedImage) {
		// The name is stored lower-cased, to match the lookup in getBufferedImage.
		imageLibrary.put(imageName.toLowerCase(), bufferedImage);
	}
}
