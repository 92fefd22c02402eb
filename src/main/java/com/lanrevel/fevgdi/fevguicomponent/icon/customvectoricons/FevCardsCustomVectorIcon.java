/*
 * Draws a 1024 by 1368 tile filled from iconFill with rounded corners and eight white cards on it.
 * FevVectorIcon supplies the scaling, so all layout is in these base coordinates, and copies share
 * the same fill object.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.geom.RoundRectangle2D;

public class FevCardsCustomVectorIcon extends FevVectorIcon {
	private static final int ICON_WIDTH = 1024;
	private static final int ICON_HEIGHT = 1368;
	private static final int CARD_WIDTH = 174;
	private static final int CARD_HEIGHT = 220;
	/**
	 * Top-left corners of the cards, shared by all instances. The columns are at x 80, 310, 540
	 * and 770, 230 apart, so a 174-wide card leaves a gap of 56 and 80 at each edge (770 + 174 =
	 * 944, and 1024 - 944 = 80). Card 2 is raised to y 158 above the top row at 340. The bottom
	 * row at 616 sits 56 below the 220-tall top row.
	 */
	private static FevPoint[] cardPositions = new FevPoint[8];

	private FevFill iconFill;

	static {
		cardPositions[0] = new FevPoint(80, 340);
		cardPositions[1] = new FevPoint(310, 340);
		cardPositions[2] = new FevPoint(540, 158);
		cardPositions[3] = new FevPoint(770, 340);
		cardPositions[4] = new FevPoint(80, 616);
		cardPositions[5] = new FevPoint(310, 616);
		cardPositions[6] = new FevPoint(540, 616);
		cardPositions[7] = new FevPoint(770, 616);
	}

	public FevCardsCustomVectorIcon(FevClerkedPanel fevGDIParentClerked, FevFill iconFill) {
		super(fevGDIParentClerked);
		this.iconFill = iconFill;
		// The base size that FevVectorIcon scales and divides by: a target width of 512 gives
		// factor 0.5.
		setSize(ICON_WIDTH, ICON_HEIGHT);
		setOpaque(false);
	}

	public void setIconFill(FevFill iconFill) {
		this.iconFill = iconFill;
	}

	@Override
	public FevCardsCustomVectorIcon copy(FevClerkedPanel parent) {
		FevCardsCustomVectorIcon copy = new FevCardsCustomVectorIcon(parent, iconFill);
		copy.copyData(this);
		return copy;
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		g2D.pushState();
		try {
			// The tile is painted in base coordinates, so it takes the base size, not the scaled
			// getSize.
			g2D.fill(iconFill.getPaint(new FevDimension(ICON_WIDTH, ICON_HEIGHT)),
					new RoundRectangle2D.Double(0, 0, ICON_WIDTH, ICON_HEIGHT, ICON_WIDTH / 10, ICON_WIDTH / 10));
			FevDimension cardSize = new FevDimension(174, 220);
			// The bound 8 must match the length of cardPositions.
			for (int card = 0; card < 8; card++) {
				FevRectangle cardRectangle = new FevRectangle(cardPositions[card], cardSize);
				g2D.fill(FevColor.Color_Fev_White, cardRectangle);
			}
		} finally {
			g2D.popState();
		}
	}

}
