/*
 * Draws a row of six round indicator dots. The dot whose position equals onDotIndex is white, and
 * the rest use a blue "off" colour. The diameter is 58 and each step is 58 + 108 = 166, so the
 * last dot ends at x = 5 × 166 + 58 = 888, inside the 892-pixel width. If onDotIndex is outside 0
 * to 5, every dot is drawn as off.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.geom.Ellipse2D;

public class FevSplashDotsOffCustomVectorIcon extends FevVectorIcon {
	private static FevColor DOT_OFF_COLOR = new FevColor(0x2C82B7);
	private static FevColor DOT_ON_COLOR = FevColor.Color_Fev_White;
	private static final int ICON_WIDTH = 892;
	private static final int ICON_HEIGHT = 58;
	/**
	 * The position of the highlighted dot. Setting it does not repaint the icon, so the change
	 * shows on the next paint.
	 */
	private int onDotIndex = 0;

	public FevSplashDotsOffCustomVectorIcon(FevClerkedPanel fevGDIParentClerked) {
		super(fevGDIParentClerked);
		
		setSize(ICON_WIDTH, ICON_HEIGHT);
		setOpaque(false);
	}
	
	public void setOnDotIndex(int index) {
		onDotIndex= index;
	}

	@Override
	public FevSplashDotsOffCustomVectorIcon copy(FevClerkedPanel parent) {
		FevSplashDotsOffCustomVectorIcon copy = new FevSplashDotsOffCustomVectorIcon(parent);
		copy.copyData(this);
		// copyData covers only base-class data, so the highlighted index has to be copied by hand.
		copy.onDotIndex = onDotIndex;

		return copy;
	}

	@Override
	public void paintVectorIcon(FevG2D g2D) {
		int DOT_HEIGHT_WIDTH = 58;
		int GAP_SIZE = 108;
		
		g2D.pushState();
		try {
			int x = 0;
			Ellipse2D.Double circle = null;
			for (int i = 0; i < 6; i++) {
				g2D.pushState();
				try {
					
					 // Dot i is drawn at x = 166·i. For example, the third dot (i = 2) starts at x
					 // = 332.
					 circle = new Ellipse2D.Double(x, 0.0, DOT_HEIGHT_WIDTH, DOT_HEIGHT_WIDTH);
					FevColor dotColor = DOT_OFF_COLOR;
					if(i==onDotIndex) {
						dotColor = DOT_ON_COLOR;
					}
					g2D.fill(dotColor, circle);
					x+=DOT_HEIGHT_WIDTH+GAP_SIZE;
				} finally {
					g2D.popState();
				}
				
			}

		} finally {
			g2D.popState();
		}

	}
}
