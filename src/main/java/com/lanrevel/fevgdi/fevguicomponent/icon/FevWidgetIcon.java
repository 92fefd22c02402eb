/*
 * Fits an SVG symbol into a fixed 1028 by 1370 tile with 154-wide side margins. It replaces the
 * plain SVG draw of FevSVGIcon with a background followed by the offset symbol.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.geom.RoundRectangle2D;

/* SVG symbol drawn on a coloured rounded rectangle */
public class FevWidgetIcon extends FevSVGIcon {

	private static final int WIDTH = 1028;
	private static final int HEIGHT = 1370;
	private static final int LEFT_RIGHT_SYMBOL_PADDING = 154;
	private static final int ROUND_RECTANGLE_ARC = 50;
	private FevColor iconColor;

	public FevWidgetIcon(FevClerkedPanel parentPanel, String svgImageName, FevColor iconColor) {
		super(parentPanel, svgImageName);
		this.iconColor = iconColor;
		setOpaque(false);
		// 1028 minus two margins of 154 leaves 720, so an SVG 360 wide gets factor 2.0.
		int symbolWidth = WIDTH - 2 * LEFT_RIGHT_SYMBOL_PADDING;
		float symbolScaleFactor = (float) symbolWidth / (float) svgImage.getImageSize().getWidth();
		svgImage.setScaleFactor(symbolScaleFactor);
	}

	public void scaleIcon(float scaleFactor) {
		svgImage.scale(scaleFactor);
	}

	@Override
	public FevDimension getSize() {
		return new FevDimension(WIDTH, HEIGHT);
	}

	@Override
	protected void iconPaint(FevG2D g2D) {
		// Clears to fully transparent first, so the corners outside the rounded rectangle stay
		// see-through, matching setOpaque(false) in the constructor.
		g2D.fill(new FevColor(0, 0, 0, 0));
		// Uses the panel's current width and height, not the constant size that getSize reports.
		RoundRectangle2D roundRectangle2D = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(),
				ROUND_RECTANGLE_ARC, ROUND_RECTANGLE_ARC);
		g2D.fill(iconColor, roundRectangle2D);

		g2D.pushState();
		try {
			// The symbol sits 154 in from the left and also from the top.
			g2D.translate(LEFT_RIGHT_SYMBOL_PADDING, LEFT_RIGHT_SYMBOL_PADDING);
			svgImage.draw(g2D);
		} finally {
			g2D.popState();
		}
	}
}
