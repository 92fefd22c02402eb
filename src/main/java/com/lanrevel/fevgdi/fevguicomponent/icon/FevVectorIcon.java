package com.lanrevel.fevgdi.fevguicomponent.icon;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

/**
 * Icon drawn from coordinates in a fixed base size and scaled uniformly when painted.
 */
public abstract class FevVectorIcon extends FevIcon {

	private float scaleFactor = 1.0f;

	public FevVectorIcon(FevClerkedPanel fevGDIParentClerked) {
		super(fevGDIParentClerked);
	}

	@Override
	public FevDimension getSize() {
		// This reports the scaled size, while the panel itself keeps its base size.
		return super.getSize().scale(scaleFactor);
	}

	public abstract FevVectorIcon copy(FevClerkedPanel parent);

	public void copyData(FevVectorIcon source) {
		scaleFactor = source.scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	@Override
	public FevVectorIcon scaleToSpecifiedSize(FevDimension size) {
		// The ratio is taken from the width only, and only the copy takes it; this icon keeps its
		// own factor. A target 188 wide on a 94-wide base gives 2.0.
		float scaleFactor = (float) size.getWidth() / (float) super.getSize().getWidth();
		FevVectorIcon vectorIcon = copy(getFevGDIParent());
		vectorIcon.setScaleFactor(scaleFactor);
		return vectorIcon;
	}

	@Override
	public void paintFevPanel(FevG2D g2D) {
		g2D.pushState();
		try {
			// Subclasses paint in base coordinates. popState removes the scaling again even if
			// painting throws.
			g2D.scale(scaleFactor, scaleFactor);
			paintVectorIcon(g2D);
		} finally {
			g2D.popState();
		}
	}

	public abstract void paintVectorIcon(FevG2D g2D);

}
