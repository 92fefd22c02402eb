/*
 * Shows a bitmap as a panel. The constructor sizes the panel to the image's pixels, and each paint
 * copies the image at the origin, clipped to rounded corners unless rounding is turned off.
 * Scaling leaves this icon untouched: scaleToSpecifiedSize and scale resample the bitmap into a
 * new FevRasterIcon that takes over the parent, rounding, visibility and ID string.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.Scalr;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

public class FevRasterIcon extends FevIcon {

	private FevImage image;
	private boolean rounded = true;

	public FevRasterIcon(FevClerkedPanel fevGDIParentClerked, FevImage fevImage) {
		super(fevGDIParentClerked);
		this.image = fevImage;
		initializeFromImageIcon();
	}

	private void initializeFromImageIcon() {
		// Must run after image is assigned, since the size is read from it.
		setSize(image.getImageWidth(), image.getImageHeight());
		setOpaque(true);
	}

	public void setRounded(boolean rounded) {
		this.rounded = rounded;
	}

	@Override
	public FevRasterIcon scaleToSpecifiedSize(FevDimension size) {
		// The resampled pixels go into a fresh FevImage, so the new icon's constructor sets its
		// size from the resampled image, not from the requested size.
		BufferedImage scaledImage = Scalr.resize(image.getBufferedImage(), Scalr.Method.ULTRA_QUALITY,
				Scalr.Mode.FIT_TO_WIDTH, size.getWidth(), size.getHeight(),
				new BufferedImageOp[] { Scalr.OP_ANTIALIAS });
		FevRasterIcon scaledRasterIcon = new FevRasterIcon(getFevGDIParent(), new FevImage(scaledImage));
		scaledRasterIcon.setRounded(rounded);
		scaledRasterIcon.setVisible(visible);
		scaledRasterIcon.setIDString(getIDString());
		return scaledRasterIcon;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public FevRasterIcon scale(double scaleFactor) {
		// The cast truncates toward zero: a width of 95 at factor 0.5 gives 47.5, which becomes
		// 47.
		int width = (int) (size.getWidth() * scaleFactor);
		int height = (int) (size.getHeight() * scaleFactor);
		return scaleToSpecifiedSize(new FevDimension(width, height));
	}

	private void iconPaint(FevG2D g2D) {
		// Pushing state keeps the rounded clip from leaking into later painting.
		g2D.pushState();
		try {
			FevRectangle imageRectangle = new FevRectangle(0, 0, image.getImageWidth(), image.getImageHeight());
			if (rounded) {
				// The corner arc is a seventh of the image width, so an image 70 wide gets arc 10.
				float arc = image.getImageWidth() / 7;
				RoundRectangle2D roundRectangle2D = new RoundRectangle2D.Float(0, 0, image.getImageWidth(),
						image.getImageHeight(), arc, arc);

				g2D.clip(roundRectangle2D);
			}
			g2D.copyImageRectangle(image.getBufferedImage(), imageRectangle);
		} finally {
			g2D.popState();
		}
	}

	@Override
	protected void paintFevPanel(FevG2D g2D) {
		iconPaint(g2D);
	}

}
