/*
 * Uses the same tile and transform as the scroll-down icon, with the triangle turned to point up.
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

public class FevScrollUpTriangleCustomVectorIcon extends FevVectorIcon {

	private static final int ICON_WIDTH = 94;
	private static final int ICON_HEIGHT = 78;
	private FevFill iconFill;

	private static FevPoint[] triangleVertices = new FevPoint[3];
	private static int[] xPoints;
	private static int[] yPoints;

	static {

		// The apex is at the top midpoint (47, 0) and the base runs along the bottom edge at y 78,
		// so the shape fills the base tile before painting shrinks it.
		triangleVertices[0] = new FevPoint(47, 0);
		triangleVertices[1] = new FevPoint(94, 78);
		triangleVertices[2] = new FevPoint(0, 78);
		xPoints = new int[3];
		yPoints = new int[3];

		for (int i = 0; i < 3; i++) {
			xPoints[i] = triangleVertices[i].getX();
			yPoints[i] = triangleVertices[i].getY();
		}
	}

	public FevScrollUpTriangleCustomVectorIcon(FevClerkedPanel fevGDIParentClerked, FevFill iconFill) {
		super(fevGDIParentClerked);
		this.iconFill = iconFill;
		// This base size is what FevVectorIcon scales for getSize and divides by in
		// scaleToSpecifiedSize.
		setSize(ICON_WIDTH, ICON_HEIGHT);
		setOpaque(false);
	}

	public void setIconFill(FevFill iconFill) {
		this.iconFill = iconFill;
	}

	@Override
	public FevScrollUpTriangleCustomVectorIcon copy(FevClerkedPanel parent) {
		FevScrollUpTriangleCustomVectorIcon copy = new FevScrollUpTriangleCustomVectorIcon(parent, iconFill);
		copy.copyData(this);
		return copy;
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		g2D.pushState();
		try {
			// Painted in base coordinates, so the base size is used, not the scaled getSize.
			g2D.fill(iconFill.getPaint(new FevDimension(ICON_WIDTH, ICON_HEIGHT)), new Rectangle(ICON_WIDTH, ICON_HEIGHT));
			// Both offsets are 94/4 = 23, so after halving the apex lands at (46.5, 23) and the
			// base at y 62 from x 23 to 70, leaving 16 below it in the 78-tall tile.
			g2D.translate(ICON_WIDTH / 4, ICON_WIDTH / 4);
			g2D.scale(.5, .5);
			Polygon polygon = new Polygon(xPoints, yPoints, 3);
			g2D.fill(FevColor.Color_Fev_White, polygon);
		} finally {
			g2D.popState();
		}
	}
}
