/*
 * Draws a selection-list marker icon that is 94 by 156 base pixels: a rectangle painted with the
 * caller's fill, with a white downward-pointing triangle at half size on top of it. The triangle's
 * integer coordinate arrays are built once in static initializers and shared by every instance.
 * paintVectorIcon saves the graphics state and restores it in a finally block, so its translate
 * and scale never leak to later painting.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.Polygon;
import java.awt.Rectangle;

public class FevSelectionListCustomVectorIcon extends FevVectorIcon {
	private static final int ICON_WIDTH = 94;
	private static final int ICON_HEIGHT = 156;
	private static final int INSET = 22;
	/**
	 * Corners of the full-size triangle: the two top corners and the bottom middle point, at (47,
	 * 156).
	 */
	private static FevPoint[] triangleVertices = new FevPoint[3];
	static {
		triangleVertices[0] = new FevPoint(0, 0);
		triangleVertices[1] = new FevPoint(ICON_WIDTH, 0);
		triangleVertices[2] = new FevPoint(ICON_WIDTH / 2, ICON_HEIGHT);

	}

	private static int[] xPoints = new int[3];
	private static int[] yPoints = new int[3];
	static {
		for (int i = 0; i < 3; i++) {
			xPoints[i] = triangleVertices[i].getX();
			yPoints[i] = triangleVertices[i].getY();
		}
	}
	private FevFill iconFill;

	/**
	 * The icon size is fixed at the base dimensions, and the icon is not opaque so that areas it
	 * leaves unpainted show what lies behind it.
	 */
	public FevSelectionListCustomVectorIcon(FevClerkedPanel fevGDIParentClerked, FevFill iconFill) {
		super(fevGDIParentClerked);
		this.iconFill = iconFill;
		setSize(ICON_WIDTH, ICON_HEIGHT);
		setOpaque(false);

	}

	public void setIconFill(FevFill iconFill) {
		this.iconFill = iconFill;
	}

	@Override
	public FevSelectionListCustomVectorIcon copy(FevClerkedPanel parent) {
		// The new icon shares the same iconFill reference; copyData then carries over the
		// base-class data.
		FevSelectionListCustomVectorIcon copy = new FevSelectionListCustomVectorIcon(parent, iconFill);
		copy.copyData(this);
		return copy;
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		g2D.pushState();
		try {
			
			// Painted in base coordinates, so the base size is used, not the scaled getSize.
			g2D.fill(iconFill.getPaint(new FevDimension(ICON_WIDTH, ICON_HEIGHT)), new Rectangle(ICON_WIDTH, ICON_HEIGHT));
			// Translating before scaling puts the offset in base units: 94/4 = 23 pixels. The
			// half-size triangle (0,0),(47,0),(23.5,78) therefore covers x 23 to 70 and y 23 to
			// 101.
			g2D.translate(ICON_WIDTH/4, ICON_WIDTH/4);
			g2D.scale(0.5, 0.5);
			Polygon polygon = new Polygon(xPoints, yPoints, 3);
			g2D.fill(FevColor.Color_Fev_White, polygon);
		} finally {
			g2D.popState();
		}

	}
}
