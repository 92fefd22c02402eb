/*
 * Paints a 94-square tile from iconFill with a stroked X near its centre. FevVectorIcon supplies
 * the scaling, and copies share this icon's stroke and fill objects.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.Rectangle;

public class FevCloseXVectorIcon extends FevVectorIcon {

	private FevStroke stroke;
	private static final int ICON_WIDTH = 94;
	private static final int ICON_HEIGHT = 94;
	private static final float STROKE_WIDTH = 15;
	private static final int PADDING = 20;
	private FevFill iconFill;

	public FevCloseXVectorIcon(FevClerkedPanel fevGDIParentClerked, FevFill iconFill, FevColor strokeColor) {
		super(fevGDIParentClerked);
		this.iconFill = iconFill;
		stroke = new FevStroke(STROKE_WIDTH, strokeColor);
		setSize(ICON_WIDTH, ICON_HEIGHT);
		setOpaque(false);
	}

	public void setIconFill(FevFill iconFill) {
		this.iconFill = iconFill;
	}

	@Override
	public FevCloseXVectorIcon copy(FevClerkedPanel parent) {
		FevCloseXVectorIcon copy = new FevCloseXVectorIcon(parent, iconFill, stroke.getFevColor());
		copy.copyData(this);
		return copy;
	}

	/**
	 * This overloads FevVectorIcon.copyData rather than overriding it. copy reaches it because
	 * both sides are typed FevCloseXVectorIcon, while a call with a FevVectorIcon argument copies
	 * only the scale factor.
	 */
	protected void copyData(FevCloseXVectorIcon source) {
		super.copyData(source);
		this.stroke = source.stroke;
		this.iconFill = source.iconFill;
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		g2D.pushState();
		try {
			// Painted in base coordinates, so the base size is used, not the scaled getSize.
			g2D.fill(iconFill.getPaint(new FevDimension(ICON_WIDTH, ICON_HEIGHT)), new Rectangle(ICON_WIDTH, ICON_HEIGHT));
			// The shift is 94/4 = 23, then everything is halved, so lines drawn from 20 to 74 land
			// at 33 to 60 in tile coordinates, an X about 27 wide.
			g2D.translate(ICON_WIDTH / 4, ICON_WIDTH / 4);
			g2D.scale(.5, .5);
			g2D.drawLine(stroke, PADDING, PADDING, ICON_WIDTH - PADDING, ICON_HEIGHT - PADDING);
			g2D.drawLine(stroke, ICON_WIDTH - PADDING, PADDING, PADDING, ICON_HEIGHT - PADDING);
		} finally {
			g2D.popState();
		}
	}
}
