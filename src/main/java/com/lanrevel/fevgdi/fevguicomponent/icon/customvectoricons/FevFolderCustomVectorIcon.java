/*
 * Paints a 256 by 177 folder in one colour: a tab polygon along the top and a body rectangle below
 * it, with rounded corners when style is 1. FevVectorIcon supplies the scaling, so all coordinates
 * are in this base size.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class FevFolderCustomVectorIcon extends FevVectorIcon {

	private static final int FOLDER_WIDTH = 256;
	private static final int FOLDER_HEIGHT = 177;
	/**
	 * Only the value 1 changes painting, by adding the rounded clip; any other value gives square
	 * corners.
	 */
	private int style = 0;
	private static FevPoint[] folderVertices = new FevPoint[6];
	private static int[] xPoints;
	private static int[] yPoints;
	private FevColor folderColor;

	static {
		// Tab outline: from the body's top edge at y 24 it rises between x 20 and 28, runs along
		// the top to x 144, and drops between 144 and 150. The polygon then closes back along y
		// 24.
		folderVertices[0] = new FevPoint(0, 24);
		folderVertices[1] = new FevPoint(20, 24);
		folderVertices[2] = new FevPoint(28, 0);
		folderVertices[3] = new FevPoint(144, 0);
		folderVertices[4] = new FevPoint(150, 24);
		folderVertices[5] = new FevPoint(256, 24);
		xPoints = new int[6];
		yPoints = new int[6];

		for (int i = 0; i < 6; i++) {
			xPoints[i] = folderVertices[i].getX();
			yPoints[i] = folderVertices[i].getY();
		}
	}

	public FevFolderCustomVectorIcon(FevClerkedPanel fevGDIParentClerked, FevColor folderColor) {
		super(fevGDIParentClerked);
		this.folderColor = folderColor;
		setSize(FOLDER_WIDTH, FOLDER_HEIGHT);
		setOpaque(false);
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setFolderColor(FevColor folderColor) {
		this.folderColor = folderColor;
	}

	@Override
	public FevFolderCustomVectorIcon copy(FevClerkedPanel parent) {
		// Carries over the colour and the scale factor; style stays at its default 0 on the copy.
		FevFolderCustomVectorIcon copy = new FevFolderCustomVectorIcon(parent, folderColor);
		copy.copyData(this);
		return copy;
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		g2D.pushState();
		try {
			g2D.clear(new FevColor(0, 0, 0, 0));
			if (style == 1) {
				float arc = 36;
				RoundRectangle2D roundRectangle2D = new RoundRectangle2D.Float(0, 0, FOLDER_WIDTH, FOLDER_HEIGHT, arc,
						arc);
				g2D.clip(roundRectangle2D);

			}
			Polygon polygon = new Polygon(xPoints, yPoints, 6);
			g2D.fill(folderColor.getAWTColor(), polygon);

			// Draw the rest
			Rectangle2D.Float rect = new Rectangle2D.Float(xPoints[0], yPoints[0] - 1, FOLDER_WIDTH,
					FOLDER_HEIGHT - yPoints[0] + 1);
			// The body starts at y 23, one row inside the tab, and is 154 tall (177 - 24 + 1), so
			// it overlaps the tab's bottom edge and still ends at 177.
			g2D.fill(folderColor.getAWTColor(), rect);
		} finally {
			g2D.popState();
		}
	}

}
