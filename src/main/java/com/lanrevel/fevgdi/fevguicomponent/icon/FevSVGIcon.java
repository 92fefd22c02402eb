/*
 * Draws an SVG image loaded by name, under the vector scaling of FevVectorIcon. copy rebuilds the
 * image from the stored name and carries only the vector scale factor, so changes made through
 * changeAttributeValue are not replayed on copies.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.image.FevSVGImage;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

public class FevSVGIcon extends FevVectorIcon {

	protected FevSVGImage svgImage;
	private String svgImageName;

	public FevSVGIcon(FevClerkedPanel parentClerkedPanel, String svgImageName) {
		super(parentClerkedPanel);
		svgImage = new FevSVGImage(svgImageName);
		this.svgImageName = svgImageName;
	}

	@Override
	public FevSVGIcon copy(FevClerkedPanel parent) {
		FevSVGIcon copy = new FevSVGIcon(parent, svgImageName);
		copy.copyData(this);
		return copy;
	}

	public void changeAttributeValue(String attributeName, String value) {
		svgImage.changeAttributeValue(attributeName, value);
	}

	protected void iconPaint(FevG2D g2D) {
		g2D.pushState();
		try {
			svgImage.draw(g2D);
		} finally {
			g2D.popState();
		}
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		iconPaint(g2D);
	}

	/**
	 * Overrides FevVectorIcon.setScaleFactor, so a factor set here, including the one
	 * scaleToSpecifiedSize gives a copy, goes to the SVG image rather than to the canvas scale.
	 */
	public void setScaleFactor(float scaleFactor) {
		svgImage.setScaleFactor(scaleFactor);
	}

	@Override
	public FevDimension getSize() {
		return svgImage.getImageSize();
	}
}
