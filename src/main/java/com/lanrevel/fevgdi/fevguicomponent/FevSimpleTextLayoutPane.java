package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevColoredRectangle;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Pane that displays plain, non-editable text.
 */
public class FevSimpleTextLayoutPane extends FevTextLayoutPane {
	protected boolean outlined;

	protected FevColor outlineColor = FevColor.getFieldOutlineColor();

	protected ArrayList<FevColoredRectangle> coloredRectangles;

	private FevString text;

	private boolean componentLayoutPane = false;

	/**
	 * Clerked constructor.
	 * 
	 * @param fevGDIParentClerked
	 *            the clerk panel
	 */
	public FevSimpleTextLayoutPane(final FevClerkedPanel fevGDIParentClerked) {
		super(fevGDIParentClerked);
	}

	/**
	 * Clerked constructor with the text to display.
	 * 
	 * @param fevGDIParentClerked
	 *            the clerk panel
	 * @param aText
	 *            the text to display
	 */
	public FevSimpleTextLayoutPane(final FevClerkedPanel fevGDIParentClerked, final FevString aText) {
		super(fevGDIParentClerked);
		this.text = aText;
	}

	/**
	 * Returns a Rectangle2D object representing the laid out text.
	 * 
	 * @return laid out text rectangle 2D.
	 */
	@Override
	public Rectangle2D getBoundingRectangleOfLayedOutText() {

		FevDimension textSize = getFont().getIntegerBoundingDimensionOfString(text);
		return new Rectangle2D.Double(0.0, 0.0, textSize.getWidth(), textSize.getHeight());
	}

	public boolean isComponentLayoutPane() {
		return componentLayoutPane;
	}

	public void setComponentLayoutPane(boolean componentLayoutPane) {
		this.componentLayoutPane = componentLayoutPane;
	}

	/**
	 * This method returns the laid out text in terms of nominal characters. For
	 * example, if the width of the laid out text is 10 pixels and a nominal
	 * width of 10 pixels per character is being used, the number of horizontal
	 * nominal characters is 1. If the width of the laid out text is 11 pixels,
	 * the number of horizontal nominal characters is 2. Vertically a nominal
	 * character is 20 pixels.
	 * 
	 * @return nominal character size of laid out text
	 */
	public FevDimension getLaidOutTextSizeInNominalCharacters() {
		double w = getBoundingRectangleOfLayedOutText().getWidth();
		double h = getBoundingRectangleOfLayedOutText().getHeight();

		// Rounds up to whole nominal characters, 10 pixels wide and 20 high. For example, w=10
		// gives (9/10)+1=1 and w=11 gives (10/10)+1=2. A zero width gives (int)(-0.1)+1=1, so the
		// result is never below 1.
		int widthInNominalCharacters = (int) ((w - 1d) / 10d) + 1;
		int heightInNominalCharacters = (int) ((h - 1d) / 20d) + 1;

		return new FevDimension(widthInNominalCharacters, heightInNominalCharacters);
	}

	public FevDimension getLaidOutTextSizeWithHeightTruncatedToCells() {

		ArrayList<FevString> tokens = text.getFevStringTokens(FevChar.NL);

		float w = 0.0f;
		float h = 0.0f;

		for (FevString token : tokens) {
			FevDimensionFloat boundingRectangleOfToken = getFont().getFloatBoundingDimensionOfSingleLineString(token);

			float wd = boundingRectangleOfToken.getWidth();
			boundingRectangleOfToken.getHeight();

			w = Math.max(wd, w);

			// Every line adds the full font height, whatever the token's own measured height.
			h += getFont().getHeight();
		}

		// Width is rounded up to a multiple of 5. The cast applies to w before the division, so
		// w=23.4 gives 20, and the remainder 3.4 adds 5 to make 25. w=20.0 stays 20.
		int width = (int) w / 5 * 5;

		if (w % 5 > 0) {
			width += 5;
		}

		// Height is truncated down to a multiple of 5, not rounded up. Three lines of font height
		// 13.5 give 40.5, which becomes 40.
		int height = (int) h / 5 * 5;

		return new FevDimension(width, height);
	}

	public void setHalfColors(FevColor topColor, FevColor bottomColor) {

		// Replaces any earlier rectangles. They are sized from the pane's size at this moment, and
		// a later setSize or setText does not resize them.
		coloredRectangles = new ArrayList<FevColoredRectangle>();

		FevColoredRectangle coloredCharacterRectangleTop = new FevColoredRectangle(0, 0, this.getWidth(),
				this.getHeight() / 2, topColor);

		coloredRectangles.add(coloredCharacterRectangleTop);

		FevColoredRectangle coloredCharacterRectangleBottom = new FevColoredRectangle(0, this.getHeight() / 2,
				this.getWidth(), this.getHeight() / 2, bottomColor);

		coloredRectangles.add(coloredCharacterRectangleBottom);
	}

	@Override
	public float getBaseline() {
		Log.fatal("getBaseline() should not be called on FevSimpleTextLayoutPane.");
		// for compiler.
		return -1;
	}

	@Override
	public void setFont(final FevFont font) {
		super.setFont(font);

		// Changing the font resizes the pane to fit the current text in that font.
		FevDimension sizeInPixels = getFont().getIntegerBoundingDimensionOfString(text);
		setSize(sizeInPixels);
	}

	@Override
	public FevDimension getSizeFromText() {
		FevDimension size = getLaidOutTextSizeWithHeightTruncatedToCells();
		size = size.resize(0, 0);
		return size;
	}

	@Override
	public FevFont getFont() {
		return super.getFont();
	}

	public void setValid(boolean valid) {
		Log.fatal("Method setValid should not be called on class: FevSimpleTextPane");
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(FevString text) {
		// The field is assigned before measuring, so the new size comes from the new text.
		this.text = text;

		FevDimension sizeInPixels = getFont().getIntegerBoundingDimensionOfString(text);
		setSize(sizeInPixels);
	}

	/**
	 * @return the text
	 */
	public FevString getText() {
		return text;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	@Override
	public void setColor(FevColor color) {
		this.color = color;
	}

	@Override
	public void setDataEntryDisplayToDataEntryMode() {
		Log.fatal("Method setDataEntryDisplayToDataEntryMode cannot be called on class: FevSimpleTextLayoutPane");
	}

	@Override
	public void setDataEntryDisplay(FevDataEntryDisplay dataEntryDisplay) {
		Log.fatal("Method setMultiLineTextDataEntryDisplay cannot be called on class: FevSimpleTextLayoutPane");
	}

	@Override
	public void setDataEntryDisplayToDisplayMode() {
		Log.fatal("Method setDataEntryDisplayToDisplayMode cannot be called on class: FevSimpleTextLayoutPane");
	}

	@Override
	public void paintFevPanel(FevG2D g2D) {

		// The state is restored in finally so the textPosition translation does not leak to later
		// painting. The outline is drawn after the restore, in untranslated pane coordinates.
		g2D.pushState();
		try {
			FevFont displayFont = getFont();
			super.paintFevPanel(g2D);
			g2D.translate(textPosition);

			// Null until setHalfColors is called. The rectangles are filled after the translation
			// and before the text, so the text draws on top.
			if (coloredRectangles != null) {
				for (FevColoredRectangle coloredRectangle : coloredRectangles) {
					g2D.fill(coloredRectangle.getColoredRectangle(getFont()));
				}
			}

			float x = 0.0f;
			float y = displayFont.getAscent();

			// Line height from the font
			float height = displayFont.getHeight();

			// Split the text into lines
			ArrayList<FevString> textLines = text.getTextLinesDelimitedByNewLineCharacters(0);

			// Component layout panes ignore font metrics and use a fixed baseline of 15 and a line
			// pitch of 20. This matches the 20-pixel nominal row above and the data entry pane's
			// baseline of 15.
			if (isComponentLayoutPane()) {
				y = 15.0f;
				height = 20.0f;
			}

			for (int line = 0; line < textLines.size(); line++) {

				FevString textLine = textLines.get(line);

				// Line n is drawn at y + n * height. In a component pane the third line sits at 15
				// + 2 * 20 = 55.
				g2D.drawString(textLine, displayFont, x, y + line * height);
			}
		} finally {
			g2D.popState();
		}

		drawOutline(g2D);
	}

	@Override
	public TextHitInfo getTextHitInfo(FevPoint mousePoint) {
		Log.fatal("Method getTextHitInfo(mousePoint) should not be called on class: .FevSimpleTextPane");

		return null;
	}

	@Override
	public Shape getCursorShape() {
		Log.fatal("Method getCursorShape should not be called on class: .FevSimpleTextPane");

		return null;
	}

	@Override
	public boolean isDataEntry() {
		return false;
	}

	@Override
	public Shape getSelectedTextAreaShape() {
		return null;
	}

	@Override
	public void updateSelectionAreaInFieldEditState(int selectedTextAreaStart, int selectedTextAreaStop) {
		Log.fatal("Method updateSelectionAreaInFieldEditState should not be called on class: FevSimpleTextPane");
	}

	@Override
	public void updateSelectionAreaInFieldEditState(FevPoint deltaDrag) {
		Log.fatal("Method updateSelectionAreaInFieldEditState should not be called on class: FevSimpleTextPane");
	}
}
