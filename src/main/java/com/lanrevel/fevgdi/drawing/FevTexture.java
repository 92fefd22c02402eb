/*
 * Loads a texture image from the asset resources under /textures, optionally rescales it with
 * bilinear interpolation, and keeps one cached texture per stripe orientation. getStripes and
 * getVerticalStripes return the last texture they built when the requested scale factor is within
 * 0.00001 of the previous one; otherwise they load and scale a new texture and replace the cache
 * entry. A texture can also wrap an existing FevImage's buffered image without scaling.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Used for the backgrounds of FevDrawableComponents. For example, in a grip,
 * the stripes are drawn as repeating patterns of FevTextures.
 */

public final class FevTexture extends FevObject {

	private static final FevString textureResourceLocation = new FevString(
			"/textures");

	private static final FevString TEXTURE_RESOURCE_NAME_STRIPES = new FevString(
			"/grip_stripes_white.png");

	private static final FevString TEXTURE_RESOURCE_NAME_ROTATED_STRIPES = new FevString(
			"/grip_stripes_white_rotated.png");

	/**
	 * Built during class initialisation and kept apart from the getStripes cache, so
	 * getStripes(0.2) still loads its own copy.
	 */
	public static final FevTexture STRIPES = new FevTexture(
			TEXTURE_RESOURCE_NAME_STRIPES, 0.2);

	/**
	 * These one-entry caches are shared by all callers, so alternating between two scale factors
	 * reloads the resource on every call.
	 */
	private static FevTexture previousTexture = null;

	private static FevTexture previousVerticalTexture = null;

	private static double previousScaleFactor = 0.0;

	private static double previousRotatedScaleFactor = 0.0;

	private BufferedImage textureImage;

	/**
	 * @param scaleFactor
	 *            Lower scale factor means stripes are closer together.
	 * @return The horizontal striped texture, this is used on grips.
	 */
	public static FevTexture getStripes(double scaleFactor) {
		if (previousTexture != null
				&& Math.abs(scaleFactor - previousScaleFactor) < 0.00001) {
			return previousTexture;
		}
		previousTexture = new FevTexture(TEXTURE_RESOURCE_NAME_STRIPES,
				scaleFactor);
		previousScaleFactor = scaleFactor;
		return previousTexture;
	}

	/**
	 * @param scaleFactor
	 *            Lower scale factor means stripes are closer together.
	 * @return The vertical striped texture, this is used on grips.
	 */

	public static FevTexture getVerticalStripes(double scaleFactor) {
		if (previousVerticalTexture != null
				&& Math.abs(scaleFactor - previousRotatedScaleFactor) < 0.00001) {
			return previousVerticalTexture;
		}
		previousVerticalTexture = new FevTexture(
				TEXTURE_RESOURCE_NAME_ROTATED_STRIPES, scaleFactor);
		previousRotatedScaleFactor = scaleFactor;
		return previousVerticalTexture;
	}

	private FevTexture(FevString textureResourceName, double scaleFactor) {
		FevString textureResourcePathName = textureResourceLocation
				.concat(textureResourceName);
		// try-with-resources closes the asset stream even when decoding fails; a failure is
		// reported only through Log.fatal.
		try (InputStream in = FevAssets
				.getAssetInputStream(textureResourcePathName.toString())) {
			textureImage = ImageIO.read(in);
		} catch (Exception e) {
			Log.fatal("Error reading textured image:%s. Exception: %s ",
					textureResourceName, e);
		}

		scaleTextureImage(scaleFactor);
	}

	public FevTexture(FevString textureResourceName) {
		this(textureResourceName, 1.0);
	}

	/**
	 * Uses the image's BufferedImage as it is, with no scaling.
	 */
	public FevTexture(FevImage fevImage) {
		textureImage = fevImage.getBufferedImage();
	}

	public BufferedImage getTextureImage() {
		return textureImage;
	}

	private void scaleTextureImage(double scaleFactor) {
		// Factors within 0.00001 of 1.0 keep the loaded image as is; any other factor produces a
		// new image, so 0.2 turns a 100 by 100 tile into 20 by 20.
		if (Math.abs(scaleFactor - 1.0) > 0.00001) {
			AffineTransform tx = new AffineTransform();
			tx.scale(scaleFactor, scaleFactor);
			AffineTransformOp op = new AffineTransformOp(tx,
					AffineTransformOp.TYPE_BILINEAR);
			textureImage = op.filter(textureImage, null);
		}
	}
}
