/*
 * A 400-by-400 red test panel holding a 50-by-50 white child at (100, 100) whose visibility
 * handleClick toggles. Its painting override fills the background only within the clip's invalid
 * area, then paints itself, then paints its sub panels if the paint strategy allows. Its own
 * content is the office scale factor written as text near the top left.
 */
package com.lanrevel.fevgdi.test;

import com.lanrevel.fevgdi.clerk.test.FevTestPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPaintStrategy;
import com.lanrevel.fevgdi.drawing.FevRectangularArea;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;

public class FevTestPanel extends FevClerkedPanel {

	/**
	 * The white child added in the constructor, shown and hidden by handleClick.
	 */
	private FevPanel panel;

	public FevTestPanel(FevClerkedPanel parent) {
		super(parent);
		setFevClerk(new FevTestPanelClerk(this));
		setBackgroundColor(FevColor.Color_Fev_Red);
		setSize(400, 400);

		panel = new FevPanel(this);
		panel.setPosition(100, 100);
		panel.setSize(50, 50);
		panel.setOpaque(true);
		panel.setBackgroundColor(FevColor.Color_Fev_White);
		panel.setVisible(true);

		addSubPanel(panel);
	}


	public void handleClick() {
		panel.setVisible(!panel.isVisible());
	}





	protected void paintNonInconifiedFevPanel(FevG2D g2D) {
		// The strategy is built from the invalid area before the background is painted, so it sees
		// the same area the background uses.
		FevPaintStrategy paintStrategy = new FevPaintStrategy(this, g2D.getClipInvalidArea());
		FevRectangularArea backgroundInvalidArea = g2D.getClipInvalidArea();
		// A null or empty invalid area skips background painting entirely.
		if (backgroundInvalidArea != null && !backgroundInvalidArea.isEmpty()) {
			// Saving and restoring the state keeps the background clip from limiting the later
			// drawing of the panel and its sub panels.
			g2D.pushState();
			g2D.setClip(backgroundInvalidArea);
			paintBackground(g2D);
			g2D.popState();
		}
		paintFevPanel(g2D);
		if (paintStrategy.isPaintSubPanels())
			paintSubPanels(g2D, paintStrategy);
	}


	public void paintFevPanel(FevG2D g2D) {
		int i = 0;
		// The scale factor is read from the office's affine transform on each paint, so a value of
		// 1.5 is drawn as "1.5" at baseline y = 20.
		double officeScaleFactor = FevLocalMain.getLocalMain().getFevOffice().getAffineTransform().getScaleFactor();
		FevString scaleFactorString = new FevString(Double.valueOf(officeScaleFactor).toString());
		g2D.drawString(scaleFactorString, FevFont.getFormeverFont(), 0, 20);
	}

}
