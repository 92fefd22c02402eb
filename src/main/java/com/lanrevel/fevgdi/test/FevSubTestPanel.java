package com.lanrevel.fevgdi.test;

import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fevgdi.clerk.test.FevSubTestPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;

import java.awt.Color;

public class FevSubTestPanel extends FevClerkedPanel {

	public FevSubTestPanel(FevClerkedPanel parent, FevColor color1) {
		super(parent);
		setFevClerk(new FevSubTestPanelClerk(this));
		FevDescription testString = new FevDescription(null, new FevString("test string for sub test panel"));
		testString.setFieldAncillaryData(new FevDescriptionAncillaryData(testString));
		setBackgroundColor(color1);
	}


	/**
	 * Static, so every instance shares one toggle state; the first call to flip on any instance
	 * sets it to 1, which gives pink.
	 */
	private static int flip = 0;

	public void flip() {
		// The state alternates 0 and 1 with each call.
		flip = 1-flip;
		if (flip==0)
			setBackgroundColor(new FevColor(Color.GREEN));
		else
			setBackgroundColor(new FevColor(Color.PINK));
		repaint();
	}

	/**
	 * Per-instance and starting true, so the first flip2 switches to the invalid colour.
	 */
	boolean flipper = true;
	/**
	 * Uses the immediate setter and calls no repaint, unlike flip.
	 */
	public void flip2() {
		flipper = !flipper;
		if (flipper)
			setBackgroundColorImmediately(FevColor.getValidColor());
		else
			setBackgroundColorImmediately(FevColor.getInvalidColor());
	}

	public void paintFevPanel(FevG2D g2D) {
		// The frame uses width-1 and height-1 so that its right and bottom edges fall on the last
		// pixel inside the panel.
		g2D.drawLine(new FevStroke(1.0f), 0, 0, getWidth()-1, 0);
		g2D.drawLine(new FevStroke(1.0f), getWidth()-1, 0, getWidth()-1, getHeight()-1);
		g2D.drawLine(new FevStroke(1.0f), getWidth()-1, getHeight()-1, 0, getHeight()-1);
		g2D.drawLine(new FevStroke(1.0f), 0, getHeight()-1, 0, 0);


		// Nine lines at each tenth of the size; for a width of 200 they fall at x = 20, 40, ...
		// 180.
		for (int i = 0; i<9; i++)
			g2D.drawLine(new FevStroke(1.0f), (i+1)*getWidth()/10, 0, (i+1)*getWidth()/10, getHeight());
		for (int i = 0; i<9; i++)
			g2D.drawLine(new FevStroke(1.0f), 0, (i+1)*getHeight()/10, getWidth(), (i+1)*getHeight()/10);

			g2D.drawLine(new FevStroke(1.0f), 10, 0, 10, getHeight());
			g2D.drawLine(new FevStroke(1.0f), 0, 10, getWidth(), 10);
	}

}
