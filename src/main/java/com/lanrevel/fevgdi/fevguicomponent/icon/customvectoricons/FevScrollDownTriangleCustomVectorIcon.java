/*
 * Paints a 94 by 78 tile from iconFill with a white downward triangle at half size on it.
 * FevVectorIcon supplies the scaling, and copies share the same fill object.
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

public class FevScrollDownTriangleCustomVectorIcon extends FevVectorIcon {

	private static final int ICON_WIDTH = 94;
	private static final int ICON_HEIGHT = 78;
	@SuppressWarnings("unused")
	private static final int INSET = 22;
	private FevFill iconFill;
	private static FevPoint[] triangleVertices = new FevPoint[3];
	private static int[] xPoints;
	private static int[] yPoints;

	static {
		// The triangle spans the whole base tile, from the two top corners down to the bottom
		// midpoint (47, 78); painting then shrinks it.
		triangleVertices[0] = new FevPoint(0, 0);
		triangleVertices[1] = new FevPoint(94, 0);
		triangleVertices[2] = new FevPoint(47, 78);
		xPoints = new int[3];
		yPoints = new int[3];
		for (int i = 0; i < 3; i++) {
			xPoints[i] = triangleVertices[i].getX();
			yPoints[i] = triangleVertices[i].getY();
		}
	}

	public FevScrollDownTriangleCustomVectorIcon(FevClerkedPanel fevGDIParentClerked, FevFill iconFill) {
		super(fevGDIParentClerked);
		this.iconFill = iconFill;
		// This base size is what FevVectorIcon scales for getSize; a target width of 47 gives
		// factor 0.5.
		setSize(ICON_WIDTH, ICON_HEIGHT);
		setOpaque(false);
	}

	public void setIconFill(FevFill iconFill) {
		this.iconFill = iconFill;
	}

	@Override
	public FevScrollDownTriangleCustomVectorIcon copy(FevClerkedPanel parent) {
		FevScrollDownTriangleCustomVectorIcon copy = new FevScrollDownTriangleCustomVectorIcon(parent, iconFill);
		copy.copyData(this);
		return copy;
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		g2D.pushState();
		try {
			// The background covers the whole base tile before the triangle is drawn on top. It is
			// painted in base coordinates, so the base size is used, not the scaled getSize.
			g2D.fill(iconFill.getPaint(new FevDimension(ICON_WIDTH, ICON_HEIGHT)), new Rectangle(ICON_WIDTH, ICON_HEIGHT));
			// Both offsets use ICON_WIDTH, so x and y each move by 94/4 = 23. After halving, the
			// triangle covers x 23 to 70 and y 23 to 62, leaving 23 above it and 16 below it in
			// the 78-tall tile.
			g2D.translate(ICON_WIDTH / 4, ICON_WIDTH / 4);
			g2D.scale(.5, .5);
			// The count 3 must match the length of the coordinate arrays.
			Polygon polygon = new Polygon(xPoints, yPoints, 3);
			g2D.fill(FevColor.Color_Fev_White, polygon);
		} finally {
			g2D.popState();
		}
	}
}
