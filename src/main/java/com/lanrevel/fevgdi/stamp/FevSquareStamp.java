/*
 * A bordered text label panel, sized to its text and placed at one of nine anchor points inside a
 * parent panel. The constructor scales the shared font to fit the given width less insets and
 * border, recolours it, sizes the panel from that font, and then places the panel by a numeric
 * position code. Painting draws a border in the stamp colour around the bounding rectangle and the
 * text inside it, using the font stored by setFont.
 */
package com.lanrevel.fevgdi.stamp;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevSquareStamp extends FevPanel {

	private static final int STAMP_WIDTH = 300;
	private static final float BORDER_WIDTH = 4.0f;
	private static final int INSET_WIDTH = 5;
	private static final int BORDER_STROKE_WIDTH = 4;
	private FevColor stampColor;
	private FevString text;
	int width;

	public FevSquareStamp(FevClerkedPanel parent, FevString text, FevColor stampColor, int position, int width) {
		super(parent);
		this.text = text;
		this.width = width;
		this.stampColor = stampColor;
		setOpaque(false);
		setBorderStroke(new FevStroke(4.0f, stampColor));
		FevFont sizedFont = FevFont.getFormeverFont();

		// The text must fit inside both insets and both border strokes; with the default width of
		// 300 the target is 300 - 10 - 8 = 282.
		sizedFont = sizedFont.scaleFontToFitWidth(text, (width - 2 * INSET_WIDTH - 2 * BORDER_STROKE_WIDTH));

		sizedFont = sizedFont.getCopyWithChangedColor(stampColor);
		setFont(sizedFont);
		// Width is the character count times the kerned per-character width plus both insets, and
		// height is the ascent plus both border strokes; 10 characters at 20 each give 210 by
		// ascent + 8.
		setSize((int) ((text.length() * sizedFont.getWidthWithKerning()) + (2 * INSET_WIDTH)), (int) (getFont().getAscent() + (2 * BORDER_STROKE_WIDTH)));
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();
		int height = getHeight();
		// position codes select an anchor within the parent panel
		switch (position) {
		// Codes 7 to 9 sit on the top edge, 10 to 12 on the bottom edge, and 14 to 16 are centred
		// vertically. Horizontal offsets use the width argument, while vertical offsets use the
		// measured height. For example, a parent 800 wide with width 300 centres at x = 400 - 150
		// = 250.
		case 7:
			setPosition(parentWidth - width, 0);
			break;
		case 8:
			setPosition(0, 0);
			break;
		case 9:
			setPosition(parentWidth / 2 - width / 2, 0);
			break;
		case 10:
			setPosition(parentWidth - width, parentHeight - height);
			break;
		case 11:
			setPosition(0, parentHeight - height);
			break;
		case 12:
			setPosition(parentWidth / 2 - width / 2, parentHeight - height);
			break;
		case 14:
			setPosition(0, parentHeight / 2 - height / 2);
			break;
		case 15:
			setPosition(parentWidth - width, parentHeight / 2 - height / 2);
			break;
		case 16:
			setPosition(parentWidth / 2 - width / 2, parentHeight / 2 - height / 2);
			break;
		default:
			// Any other code, 13 included, is reported through Log.fatal and no position is set
			// here.
			Log.fatal("Invalid initial location for floating clerkedPanel. " + position);
		}

	}

	public FevColor getStampColor() {
		return stampColor;
	}

	/**
	 * Uses STAMP_WIDTH (300) as the fitting width.
	 */
	public FevSquareStamp(FevClerkedPanel parent, FevString text, FevColor stampColor, int position) {
		this(parent, text, stampColor, position, STAMP_WIDTH);
	}

	/**
	 * Draws the floating text.<br><br>
	 *
	 * @param g2D The graphics context to draw on.
	 */
	public void paintFevPanel(FevG2D g2D) {
		FevRectangle boundingRectangle = getBoundingRectangle();

		FevStroke stroke = new FevStroke(BORDER_WIDTH, stampColor);
		g2D.draw(stroke, boundingRectangle);

		// The baseline sits one stroke width plus the ascent below the top, raised by 2, and the
		// text starts one inset in from the left.
		g2D.drawString(text, getFont(), INSET_WIDTH, BORDER_STROKE_WIDTH + getFont().getAscent() - 2);
	}

}
