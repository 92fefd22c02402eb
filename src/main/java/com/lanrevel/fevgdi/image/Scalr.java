package com.lanrevel.fevgdi.image;

import java.awt.image.BufferedImage;

/**
 * The imgscalr Scalr, with scaleImage made public for FevImage.getScaledImage.
 */
public class Scalr extends org.imgscalr.Scalr {

	/**
	 * One scaling step straight to the target size with the given RenderingHints interpolation
	 * value. It hands on to imgscalr's protected scaleImage.
	 */
	public static BufferedImage scaleImage(BufferedImage src, int targetWidth, int targetHeight,
			Object interpolationHintValue) {
		return org.imgscalr.Scalr.scaleImage(src, targetWidth, targetHeight, interpolationHintValue);
	}

}
