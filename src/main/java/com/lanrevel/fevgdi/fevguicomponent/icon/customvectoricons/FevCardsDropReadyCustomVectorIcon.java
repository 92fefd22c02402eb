/*
 * Adds a white downward arrow below the cards of FevCardsCustomVectorIcon. It is drawn after the
 * inherited tile and cards, so it lies on top of them.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.Polygon;

public class FevCardsDropReadyCustomVectorIcon extends FevCardsCustomVectorIcon {

	/**
	 * The seven vertices form a 150-wide shaft from x 440 to 590 that runs down from y 926 to
	 * 1112. A head then spans x 296 to 732 and meets at the tip (514, 1305), 63 above the bottom
	 * of the 1368-tall tile.
	 */
	private static FevPoint[] arrowVertices = new FevPoint[7];
	private static int[] xPoints;
	private static int[] yPoints;

	static {
		arrowVertices[0] = new FevPoint(440, 926);
		arrowVertices[1] = new FevPoint(590, 926);
		arrowVertices[2] = new FevPoint(590, 1112);
		arrowVertices[3] = new FevPoint(732, 1112);
		arrowVertices[4] = new FevPoint(514, 1305);
		arrowVertices[5] = new FevPoint(296, 1112);
		arrowVertices[6] = new FevPoint(440, 1112);

		xPoints = new int[7];
		yPoints = new int[7];

		for (int i = 0; i < 7; i++) {
			xPoints[i] = arrowVertices[i].getX();
			yPoints[i] = arrowVertices[i].getY();
		}
	}

	public FevCardsDropReadyCustomVectorIcon(FevClerkedPanel fevGDIParentClerked, FevFill iconFill) {
		super(fevGDIParentClerked, iconFill);
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		// The arrow is drawn inside the scaling that FevVectorIcon applies, like the cards, so its
		// base coordinates are multiplied by the scale factor.
		super.paintVectorIcon(g2D);
		g2D.pushState();
		try {
			// The count 7 must match the length of both coordinate arrays.
			Polygon polygon = new Polygon(xPoints, yPoints, 7);
			g2D.fill(FevColor.Color_Fev_White, polygon);
		} finally {
			g2D.popState();
		}
	}
}
