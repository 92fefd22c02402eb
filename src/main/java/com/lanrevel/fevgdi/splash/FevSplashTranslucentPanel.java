/*
 * Paints the translucent rounded backing of a FevSplash, optionally with a blue footer band and
 * red outlines around the splash's login fields. Three flags, changed through the public setters,
 * choose what paintFevPanel draws, and a change shows on the next paint. Each field outline is the
 * splash pane's rectangle, moved into this panel's coordinates and expanded.
 */
package com.lanrevel.fevgdi.splash;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.panel.FevPanel;

import java.awt.geom.RoundRectangle2D;

public class FevSplashTranslucentPanel extends FevPanel {
	/**
	 * Pixels added around each field rectangle before its outline is drawn.
	 */
	public static final int LOGIN_ROUND_RECT_EXPANSION = 4;
	/**
	 * Fixed outline width, used instead of each pane's own width.
	 */
	public static final int LOGIN_FIELD_WIDTH = 320;

	private boolean showBlue = false;
	private boolean showRoundRects = false;
	private boolean localLogin = false;

	public FevSplashTranslucentPanel(FevSplash parent) {
		super(parent);
	}

	public FevSplash getSplash() {
		return (FevSplash) getFevGDIParent();
	}

	@Override
	public void paintFevPanel(FevG2D g2D) {
		// White at alpha 220 of 255 lets the background show through; r1 is reused at the end for
		// the red border.
		RoundRectangle2D r1 = new RoundRectangle2D.Float(0, 0, getWidth() - 2, getHeight() - 2, 10, 10);
		g2D.fill(new FevColor(255, 255, 255, 220), r1);

		if (showBlue) {
			// The band is the bottom quarter: a 400-pixel panel gives a 100-pixel band from y 300,
			// and r3 fills its top 33 pixels so the band's upper corners are square.
			int blueContainerHeight = getHeight() / 4;
			int blueContainerY = getHeight() - blueContainerHeight;
			RoundRectangle2D r2 = new RoundRectangle2D.Float(0, blueContainerY, getWidth() - 2,
					blueContainerHeight - 2, 10, 10);
			FevRectangle r3 = new FevRectangle(0, blueContainerY, getWidth(), blueContainerHeight / 3);

			g2D.fill(FevColor.getLogoBlueColor(), r2);
			g2D.fill(FevColor.getLogoBlueColor(), r3);
		}

		if (showRoundRects) {
			int loginPanelWidth = LOGIN_FIELD_WIDTH;
			FevRectangle panelRectangle = null;
			RoundRectangle2D.Float r = null;
			FevStroke stroke = new FevStroke((float) 1.0, FevColor.Color_Fev_Red);

			// The account name outline is drawn only when the login is not local.
			if (localLogin == false) {
				panelRectangle = getSplash().accountNamePane.getPanelRectangle();
				// Subtracting this panel's position moves the pane rectangle into this panel's own
				// coordinates.
				panelRectangle = panelRectangle.translate(-getX(), -getY());
				panelRectangle = panelRectangle.expand(LOGIN_ROUND_RECT_EXPANSION);
				r = new RoundRectangle2D.Float(panelRectangle.getX(), panelRectangle.getY(),
						loginPanelWidth, panelRectangle.getHeight(), 5, 5);
				g2D.draw(stroke, r);
			}

			panelRectangle = getSplash().directorNumberPane.getPanelRectangle();
			panelRectangle = panelRectangle.translate(-getX(), -getY());
			panelRectangle = panelRectangle.expand(LOGIN_ROUND_RECT_EXPANSION);
			r = new RoundRectangle2D.Float(panelRectangle.getX(), panelRectangle.getY(), loginPanelWidth,
					panelRectangle.getHeight(), 5, 5);
			g2D.draw(stroke, r);

			panelRectangle = getSplash().passwordPane.getPanelRectangle();
			panelRectangle = panelRectangle.translate(-getX(), -getY());
			panelRectangle = panelRectangle.expand(LOGIN_ROUND_RECT_EXPANSION);
			r = new RoundRectangle2D.Float(panelRectangle.getX(), panelRectangle.getY(), loginPanelWidth,
					panelRectangle.getHeight(), 5, 5);
			g2D.draw(stroke, r);
		}
		// The border is drawn last, so it sits over the fill, the blue band and the outlines.
		g2D.draw(new FevStroke(2.0F, FevColor.getLogoRedColor()), r1);
	}

	public void showBlue(boolean showBlue) {
		this.showBlue = showBlue;
	}

	public void setShowRoundRects(boolean showRoundRects) {
		this.showRoundRects = showRoundRects;
	}

	public void setLocalLogin(boolean localLogin) {
		this.localLogin = localLogin;
	}
}
