/*
 * Draws a rotated text mark across a whole parent panel, both on screen and when printing. The
 * constructor covers the parent, scales the screen font to 70% of the panel width, and fixes the
 * start point at 10% of the width, with a height chosen by the position constant. Printing builds
 * a separate printer font on the first call: it fits the font to 80% of the page's imageable width
 * and gives it a fixed translucent grey. It then caches that font and its coordinates, and later
 * calls reuse them even if a different page format is passed.
 */
package com.lanrevel.fevgdi.stamp;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevWatermark extends FevPanel {
	/*************************************************************************
	* CLASS CONSTANTS
	**************************************************************************/

	public  static final int WATERMARK_POSITION_TOP    = 0;
	/**
	 * The position constants are read by both the screen and the print layout switches.
	 */
	public  static final int WATERMARK_POSITION_CENTER = 1;
	public  static final int WATERMARK_POSITION_BOTTOM = 2;

	/*************************************************************************
	* DATA
	**************************************************************************/

	private FevString                markText;
	private FevFont                  watermarkScreenFont;
	/**
	 * Stays null until the first print call, which builds it and reuses it from then on.
	 */
	private FevFont                  watermarkPrinterFont;
	private float                   textX;
	private float                   textY;
	/**
	 * Computed together with the printer font and kept while that font is cached.
	 */
	private float                   printTextX;
	private float                   printTextY;
	private int                     position;
	/**
	 * Rotation passed to every drawString call; the shorter constructors use -45.
	 */
	private int                     angle;

	/*************************************************************************
	* ACCESSORS
	**************************************************************************/

	public FevString                 getMarkText()                    { return markText;    }
	public FevFont                   getWatermarkPrinterFont()         { return watermarkPrinterFont; }
	/*************************************************************************
	* CREATION
	**************************************************************************/

	public FevWatermark(FevClerkedPanel parent, FevString markText, FevColor markColor, int angle, int position) {
		super(parent);
		this.markText = markText;
		this.setPosition(0, 0);
		this.setSize(parent.getSize());
		this.setOpaque(false);
		this.angle     = angle;
		watermarkScreenFont = FevFont.getFormeverFont();
		watermarkScreenFont = watermarkScreenFont.getCopyWithChangedColor(markColor);
		// The colour is applied before scaling, so the scaled copy carries it. A panel 1000 wide
		// targets 700 for the text.
		watermarkScreenFont = watermarkScreenFont.scaleFontToFitWidth(markText, getWidth() * 0.7f);

		this.position   = position;
		// For that 1000-wide panel, the text starts at x = 100.
		textX          = (this.getWidth() * .1f);
		switch (position) {
			case WATERMARK_POSITION_TOP:
				// Top places the baseline one font height below the top edge, and bottom places it
				// one font height above the bottom edge.
				textY = watermarkScreenFont.getHeight();
				break;
			case WATERMARK_POSITION_CENTER:
				textY = this.getHeight()/2;
				break;
			case WATERMARK_POSITION_BOTTOM:
				textY = this.getHeight() - watermarkScreenFont.getHeight();
				break;
			default:
				Log.fatal("Unknown watermarkText position spec: %d", position);
				break;
		}

		// Null marks that the printer font and print coordinates are not yet computed.
		watermarkPrinterFont  = null;
	}

	public FevWatermark(FevClerkedPanel parent, FevString markText, FevColor markColor) {
		this(parent, markText, markColor, -45, WATERMARK_POSITION_CENTER);
	}

	public FevWatermark(FevClerkedPanel parent, FevString markText, FevColor markColor, int position) {
		this(parent, markText, markColor, -45, position);
	}


	/*************************************************************************
	* PUBLIC METHODS
	**************************************************************************/

	public void paintFevPanel(FevG2D g2D) {
		g2D.drawString(markText, watermarkScreenFont, textX, textY, angle);
	}

	public void print(FevG2D g2D, FevPageFormat pageFormat, boolean screen) {
			// Only the first call lays out; afterwards pageFormat is ignored and the cached font
			// and coordinates are reused.
			if (watermarkPrinterFont == null) {
				watermarkPrinterFont  = new FevFont(FevFont.getFormeverFont());
				// The printer font is derived for the print surface rather than copied from the
				// screen font, so its metrics match the printer graphics.
				watermarkPrinterFont  = watermarkPrinterFont.createFontForGraphicsSurface(g2D);
				// RGBA 200, 200, 200 with alpha 130 is a light, partly transparent grey; markColor
				// is not used when printing.
				FevColor printColor = new FevColor(200, 200, 200, 130);
				watermarkPrinterFont = watermarkPrinterFont.getCopyWithChangedColor(printColor);
				// With an imageable width of 500, the text is fitted to 400 and starts at x = 50.
				watermarkPrinterFont = watermarkPrinterFont.scaleFontToFitWidth(markText, (float) pageFormat.getPrinterImageableWidth() * .80f);
				printTextX = (float) pageFormat.getPrinterImageableWidth()* .10f;
				switch (position) {
					case WATERMARK_POSITION_TOP:
						printTextY = watermarkPrinterFont.getHeight();
						break;
					case WATERMARK_POSITION_CENTER:
						printTextY = (float) pageFormat.getPrinterImageableHeight()/2.0f;
						break;
					case WATERMARK_POSITION_BOTTOM:
						printTextY = (float) pageFormat.getPrinterImageableHeight() - watermarkPrinterFont.getHeight();
						break;
					default:
						Log.fatal("Unknown watermarkText position spec: %d", position);
						break;
				}
			}
		g2D.drawString(markText, watermarkPrinterFont, printTextX, printTextY, angle);
	}

}
