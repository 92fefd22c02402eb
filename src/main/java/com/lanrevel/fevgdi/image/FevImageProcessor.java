/*
 * Builds and edits ARGB images pixel by pixel, one scanline at a time, through int[] row buffers
 * passed to getRGB/setRGB. The blend paths are chained: blendRectangularArea checks bounds, copies
 * the covered part of the base with extractImageRectangle, combines it with the layer through
 * blend(image, image, ImageBlend), and writes the result back with pasteImageRectangle. That chain
 * changes the base image in place, while the two-image blend, copyImage and mergeImages return new
 * images. Every image created here is TYPE_INT_ARGB. The remaining methods fill, tile, print alpha
 * or red histograms, or fold pixels into an int hash.
 */
package com.lanrevel.fevgdi.image;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.image.blends.ImageBlend;
import com.lanrevel.util.Log;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class FevImageProcessor {
	public FevImageProcessor() {
	}
	
	/**
	 * Both inputs must be the same size; the result is always a new image, and the inputs are only
	 * read. Each row is read into arrayARGB1 and arrayARGB2, combined per pixel by the ImageBlend,
	 * and written from arrayARGB3, so only three row-sized buffers are used whatever the height.
	 * The buffers are reused on every row, which is correct because each getRGB call overwrites
	 * all width entries.
	 */
	public static BufferedImage blend(BufferedImage bufferedImage1, BufferedImage bufferedImage2, ImageBlend blend) {
		BufferedImage blendedImage;
		if (bufferedImage1 == null)
			Log.fatal("bufferedImage1 is null");
		
		if (bufferedImage2 == null)
			Log.fatal("bufferedImage2 is null");
		
		int width = bufferedImage1.getWidth();
		if (width!=bufferedImage2.getWidth())
			Log.fatal("buffered image 1 width does not equal buffered image 2 width");
		
		int height = bufferedImage1.getHeight();
		if (height!=bufferedImage2.getHeight())
			Log.fatal("buffered image 1 height does not equal buffered image 2 height");

		// Create a new buffered image
		blendedImage = new BufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
		
		// Calculate the blended values
		int[] arrayARGB1 = new int[width];
		int[] arrayARGB2 = new int[width];
		int[] arrayARGB3 = new int[width];
		for (int row = 0; row < height; row++) {
			bufferedImage1.getRGB(0, row, width, 1, arrayARGB1, 0, width);
			bufferedImage2.getRGB(0, row, width, 1, arrayARGB2, 0, width);
			for (int col = 0; col < width; col++) {
				int argb1 = arrayARGB1[col];
				int argb2 = arrayARGB2[col];
				
				arrayARGB3[col] = blend.blend(argb1, argb2);
			}
			blendedImage.setRGB(0, row, width, 1, arrayARGB3, 0, width);
		}
		
		return blendedImage;
	}
	
	/**
	 * Unlike the other blend overload, this one modifies baseImage in place and returns that same
	 * object rather than a copy.
	 */
	public static BufferedImage blend(BufferedImage baseImage, BufferedImage overlayImage, ImageBlend blend, FevPoint position) {
		ArrayList<FevPoint> positions = new ArrayList<FevPoint>();
		positions.add(position);
		blendRectangularArea(baseImage, overlayImage, blend, positions);
		
		return baseImage;
	}
	
	/*
	 * This routine performs a blending of the baseImage and the layerImage, using blend operator passed in on the positions points specified.
	 * The layerImage is assumed to be rectangular and defined by the (width, height) of the layerImage 
	 */
	public static void blendRectangularArea(BufferedImage baseImage, BufferedImage layerImage, ImageBlend blend, ArrayList<FevPoint> overlayPositions) {
		// Positions are handled in list order against the same base image. Where two overlay areas
		// overlap, the later one blends onto pixels that the earlier one already changed.
		for (FevPoint overlayPosition : overlayPositions) {
			blendRectangularArea(baseImage, layerImage, blend, overlayPosition);
		}
	}
	
	/*
	 * This routine performs a blending of the baseImage and the layerImage, using blend operator passed in on the position point specified.
	 * The layerImage is assumed to be rectangular and defined by the (width, height) of the layerImage 
	 */
	public static void blendRectangularArea(BufferedImage baseImage, BufferedImage layerImage, ImageBlend blend, FevPoint overlayPosition) {
		// Extracting the covered area first keeps the blend overload's equal-size rule satisfied,
		// because the extracted part has exactly the layer's width and height.
		if (baseImage==null)
			Log.fatal("baseImage is null");
		
		if (layerImage==null)
			Log.fatal("layerImage is null");
					
		// Create a rectangle of the area of the base rectangle
		int baseWidth = baseImage.getWidth();
		int baseHeight = baseImage.getHeight();
		FevRectangle baseRectangle = new FevRectangle(0, 0, baseWidth, baseHeight);

		// Create a rectangle of the overlay rectangle
		int layerWidth = layerImage.getWidth();
		int layerHeight = layerImage.getHeight();
		FevDimension overlaySize = new FevDimension(layerWidth, layerHeight);
		FevRectangle overlayRectangle = new FevRectangle(overlayPosition, overlaySize);
				
		// Test for consistency
		if (!baseRectangle.isSubset(overlayRectangle)) {
			Log.fatal("Overlay rectangle must be fully contained in area of base rectangle");
		}
		
		// Extract the section of base rectangle to be used in the blend operation
		BufferedImage extractedImage = extractImageRectangle(baseImage, overlayRectangle);
		
		// Blend the operation
		BufferedImage blendedImageRectangle = blend(extractedImage, layerImage, blend);
		
		// Paste the new section to the base image
		pasteImageRectangle(baseImage, overlayPosition, blendedImageRectangle);
	}
	
	/**
	 * Copies rows from rectangle.getY() up to, but not including, rectangle.getY1() into a new
	 * image the size of the rectangle. Each base row is shifted up by getY(), so base row 20 of a
	 * rectangle at y=20 lands in row 0. Only one row is transferred per call, so the scansize
	 * argument has no effect on where the pixels go.
	 */
	public static BufferedImage extractImageRectangle(BufferedImage baseImage, FevRectangle rectangle) {
		BufferedImage extractedImage = new BufferedImage(rectangle.getWidth(), rectangle.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		int[] arrayARGB = new int[rectangle.getWidth()];
		for (int row = rectangle.getY(); row < rectangle.getY1(); row++) {
			baseImage.getRGB(rectangle.getX(), row, rectangle.getWidth(), 1, arrayARGB, 0, baseImage.getWidth());
			extractedImage.setRGB(0, row-rectangle.getY(), rectangle.getWidth(), 1, arrayARGB, 0, rectangle.getWidth());
		}
		
		return extractedImage;
	}
	
	/**
	 * The reverse of extractImageRectangle: pasteImage row 0 goes to target row pastePosition's y,
	 * and each row starts at its x. The whole paste area must lie inside targetImage.
	 */
	public static void pasteImageRectangle(BufferedImage targetImage, FevPoint pastePosition, BufferedImage pasteImage) {
		FevDimension pasteSize = new FevDimension(pasteImage.getWidth(), pasteImage.getHeight());
		FevRectangle rectangle = new FevRectangle(pastePosition, pasteSize);
		
		int[] arrayARGB = new int[rectangle.getWidth()];
		for (int row = rectangle.getY(); row < rectangle.getY1(); row++) {
			pasteImage.getRGB(0, row-rectangle.getY(), rectangle.getWidth(), 1, arrayARGB, 0, rectangle.getWidth());
			targetImage.setRGB(rectangle.getX(), row, rectangle.getWidth(), 1, arrayARGB, 0, targetImage.getWidth());
		}
	}
	
	/**
	 * This will fill the target bufferedImage with the color parameter.
	 */
	public static void fillImageWithColor(BufferedImage bufferedImage, FevColor color) {
		int alpha = color.getAWTColor().getAlpha();
		int red = color.getAWTColor().getRed();
		int green = color.getAWTColor().getGreen();
		int blue = color.getAWTColor().getBlue();
		// Packs the four 0-255 channels into one ARGB int. For example, opaque red (255, 255, 0,
		// 0) becomes 0xFFFF0000.
		int colorValue = (alpha << 24) | (red << 16) | (green << 8) | blue;
				
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		int[] arrayARGB = new int[width];
		// One prefilled row is written to every row, which avoids a per-pixel setRGB call.
		for (int col = 0; col < width; col++) {
			arrayARGB[col] = colorValue;
		}
		
		for (int row = 0; row < height; row++) {
			bufferedImage.setRGB(0, row, width, 1, arrayARGB, 0, width);
		}
	}
	
	/**
	 * Always produces a TYPE_INT_ARGB copy, whatever the source type, by reading each pixel as
	 * default ARGB. The copy shares no pixel storage with the source.
	 */
	public static BufferedImage copyImage(BufferedImage bufferedImage) {
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		for (int row = 0; row < height; row++) {
			int[] arrayARGB = new int[width];
			for (int col = 0; col < width; col++) {
				arrayARGB[col] = bufferedImage.getRGB(col, row);
			}
			copy.setRGB(0, row, width, 1, arrayARGB, 0, width);
		}
		
		return copy;
	}
	
	
	public static void tile(BufferedImage bufferedImage, BufferedImage tileImage) {
		Graphics2D g2D = bufferedImage.createGraphics();
		Rectangle rect = new Rectangle(new Point(0,0), new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight()));
		Rectangle2D anchorRect = new Rectangle2D.Float(0,0, tileImage.getWidth(), tileImage.getHeight());
		// Anchoring the texture at (0,0) with the tile's own size repeats the tile from the
		// top-left corner. Copies that run past the right or bottom edge are clipped by the fill
		// rectangle.
		TexturePaint texturePaint = new TexturePaint(tileImage, anchorRect);
		g2D.setPaint(texturePaint);
		g2D.fill(rect);
		g2D.dispose();
	}
	
	/**
	 * Places the left image, then repeated copies of the centre image across centerWidth columns,
	 * then the right image, all at a shared height. The right image always starts at widthLeft +
	 * centerWidth, however many centre copies fit.
	 */
	public static FevImage mergeImages(BufferedImage leftImage, BufferedImage centreImage, BufferedImage rightImage, int centerWidth) {
		// Make sure the left, center and right images are of the same height
		int heightLeft = leftImage.getHeight();
		int heightCenter = centreImage.getHeight();
		int heightRight = rightImage.getHeight();
		if (heightLeft!=heightCenter)
			Log.fatal("Left image height(%d) not equal to center height (%d)", heightLeft, heightCenter);
		
		if (heightCenter!=heightRight)
			Log.fatal("Center image height(%d) not equal to right height (%d)", heightCenter, heightRight);
		
		int widthLeft = leftImage.getWidth();
		int widthCenter = centreImage.getWidth();
		int widthRight = rightImage.getWidth();
		
		int width = widthLeft + centerWidth + widthRight;
		int height = heightLeft;
		BufferedImage mergedBufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		// Left
		int arrayARGBLeft[] = new int[widthLeft];
		for (int row = 0; row < height; row++) {
			leftImage.getRGB(0, row, widthLeft, 1, arrayARGBLeft, 0, widthLeft);
			mergedBufferedImage.setRGB(0, row, widthLeft, 1, arrayARGBLeft, 0, width);
		}
		
		// Centre: only whole copies of the centre image are drawn
		int arrayARGBCenter[] = new int[widthCenter];
		for (int row = 0; row < height; row++) {
			centreImage.getRGB(0, row, widthCenter, 1, arrayARGBCenter, 0, widthCenter);

			// The copy count uses integer division. With centerWidth 50 and a centre image 16
			// wide, three copies cover 48 columns, and the last 2 columns stay fully transparent,
			// as in any new ARGB image.
			for (int colCenter=0; colCenter<centerWidth/widthCenter; colCenter++) {
				mergedBufferedImage.setRGB(widthLeft+colCenter*widthCenter, row, widthCenter, 1, arrayARGBCenter, 0, width);	
			}
		}
		
		// Right
		int arrayARGBRight[] = new int[widthRight];
		for (int row = 0; row < height; row++) {
			rightImage.getRGB(0, row, widthRight, 1, arrayARGBRight, 0, widthRight);
			mergedBufferedImage.setRGB(widthLeft+centerWidth, row, widthRight, 1, arrayARGBRight, 0, width);
		}
		
		return new FevImage(mergedBufferedImage);
	}
	
	/**
	 * Prints a 16-bucket histogram of alpha values as percentages of all pixels, along with the
	 * minimum and maximum alpha.
	 */
	public static void analyseAlpha(BufferedImage bufferedImage, String imageName) {
		final int BUCKET_COUNT = 16;
		
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		int[] arrayARGB = new int[width];
		// The value -1 means no pixel has been seen yet. For an empty image, min and max are
		// logged as -1 and every percentage is 0/0, which as a float is NaN.
		int minAlpha = -1;
		int maxAlpha = -1;
		int[] alphaCountBuckets = new int[BUCKET_COUNT];
		for (int i=0; i<BUCKET_COUNT; i++) {
			alphaCountBuckets[i] = 0;
		}
		
		int alphaCount = 0;
		for (int row = 0; row < height; row++) {
			bufferedImage.getRGB(0, row, width, 1, arrayARGB, 0, width);
			for (int col = 0; col < width; col++) {
				int argb = arrayARGB[col];
				int alpha = (argb >> 24) & 0xFF;
				// Each bucket spans 256/16 = 16 alpha levels, so an alpha of 200 goes to bucket 12
				// and an alpha of 255 goes to bucket 15, the last one.
				int bucket = alpha /(256 / BUCKET_COUNT);
				
				alphaCountBuckets[bucket]++;
				alphaCount++;
				
				// Set the max and the min
				if (minAlpha==-1)
					minAlpha = alpha;
				else
					minAlpha = Math.min(alpha, minAlpha);
				
				if (maxAlpha==-1)
					maxAlpha = alpha;
				else
					maxAlpha = Math.max(alpha, maxAlpha);
			}
		}
		
		// Display alpha info
		Log.info("Alpha analysis of %s. Min: %d  Max: %d", imageName, minAlpha, maxAlpha);
		for (int i=0; i<BUCKET_COUNT; i++) {
			float percentage = ((float) alphaCountBuckets[i])/(float) alphaCount;
			percentage = 100 * percentage;
			System.out.print(percentage);
			System.out.print("% ");
		}
		System.out.println();
	}
	
	/**
	 * Same histogram as analyseAlpha, but it takes bits 16-23 of each pixel, the red channel,
	 * instead of the alpha byte.
	 */
	public static void analyseR(BufferedImage bufferedImage, String imageName) {
		final int BUCKET_COUNT = 16;
		
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		int[] arrayARGB = new int[width];
		int minR = -1;
		int maxR = -1;
		int[] rCountBuckets = new int[BUCKET_COUNT];
		for (int i=0; i<BUCKET_COUNT; i++) {
			rCountBuckets[i] = 0;
		}
		
		int rCount = 0;
		for (int row = 0; row < height; row++) {
			bufferedImage.getRGB(0, row, width, 1, arrayARGB, 0, width);
			for (int col = 0; col < width; col++) {
				int argb = arrayARGB[col];
				int r = (argb >> 16) & 0xFF;
				int bucket = r /(256 / BUCKET_COUNT);
				
				rCountBuckets[bucket]++;
				rCount++;
				
				// Set the max and the min
				if (minR==-1)
					minR = r;
				else
					minR = Math.min(r, minR);
				
				if (maxR==-1)
					maxR = r;
				else
					maxR = Math.max(r, maxR);
			}
		}
		
		// Display r info
		Log.info("Red analysis of %s. Min: %d  Max: %d", imageName, minR, maxR);
		for (int i=0; i<BUCKET_COUNT; i++) {
			float percentage = ((float) rCountBuckets[i])/(float) rCount;
			percentage = 100 * percentage;
			System.out.print(percentage);
			System.out.print("% ");
		}
		System.out.println();
	}
	
	/**
	 * The row and column weights make the result depend on where each pixel is. For a 1x1 image
	 * whose pixel value is 5, the sum is (0+1)*(0+1+5) = 6.
	 */
	public static int hash(BufferedImage bufferedImage) {
		final int BUCKET_COUNT = 16;
		
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		int[] arrayARGB = new int[width];
		int minR = -1;
		int maxR = -1;
		int[] rCountBuckets = new int[BUCKET_COUNT];
		for (int i=0; i<BUCKET_COUNT; i++) {
			rCountBuckets[i] = 0;
		}
		
		long hash = 0;
		for (int row = 0; row < height; row++) {
			bufferedImage.getRGB(0, row, width, 1, arrayARGB, 0, width);
			for (int col = 0; col < width; col++) {
				int argb = arrayARGB[col];
				hash += (row+1) * (col+1+argb);
			}
		}
		
		// Clearing the sign bit keeps the returned int between 0 and Integer.MAX_VALUE.
		return (int) (hash & 0x7FFFFFFF);
	}
}
