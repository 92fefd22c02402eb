/*
 * Shows multi-line text held in a stateful attributed text object, exposing its length, line
 * count, edit state, edit spec and layout boundaries. No layout is cached. Each getTextLayout
 * call, and so each draw, builds a new FevMultiLineTextLayout from the current text and the base
 * font, so edits appear on the next draw.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fevguicomponent.FevMultiLineTextDataEntryLayoutPane;
import com.lanrevel.text.displaytext.layout.FevMultiLineTextLayout;
import com.lanrevel.util.FevPair;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;

public class FevMultiLineTextDataEntryDisplay extends FevTextDataEntryDisplay
{
	protected FevStatefulAttributedText multiLineStatefulText;
	protected boolean valid;
	protected int mode;

	private FevMultiLineTextDataEntryDisplay()
	{
		// This is to allow the copy code to call a private constructor and to then copy the data into it.
	}

	public FevMultiLineTextDataEntryDisplay( FevStatefulAttributedText multiLineStatefulText, boolean valid, int mode, FevFont baseFont )
	{
		super( valid, mode, baseFont );
		this.multiLineStatefulText = multiLineStatefulText;
	}

	/**
	 * Pairs of integers taken from the text's layout-state and proxy boundaries.
	 */
	public ArrayList<FevPair<Integer, Integer>> getForbiddenZones()
	{
		return multiLineStatefulText.getAttributedText().getText().getLayoutStateAndProxyBoundaries();
	}

	public AttributedCharacterIterator getAttributedCharacterIterator()
	{
		return multiLineStatefulText.getAttributedText().getAttributedCharacterIterator();
	}

	public int length()
	{
		return multiLineStatefulText.length();
	}

	public int getNumberLines()
	{
		return multiLineStatefulText.getNumberLines();
	}

	public FevMultiLineTextFieldEditState getFieldEditState()
	{
		return multiLineStatefulText.getEditState();
	}

	public FevMultiLineTextEditSpec getEditSpec()
	{
		return multiLineStatefulText.getEditSpec();
	}

	@Override
	public FevMultiLineTextLayout getTextLayout()
	{
		return new FevMultiLineTextLayout( multiLineStatefulText, getBaseFont() );
	}

	/**
	 * Draws the whole layout; the x, y and parent panel arguments are not used here.
	 */
	public void draw( FevG2D g2D, float x, float y, FevMultiLineTextDataEntryLayoutPane parentPanel )
	{
		FevMultiLineTextLayout textLayout = getTextLayout();
		textLayout.draw( g2D );
	}

	/**
	 * Draws only the lines from firstLine to lastLine at the given origin.
	 */
	public void draw( FevG2D g2D, int firstLine, int lastLine, float x, float y )
	{
		FevMultiLineTextLayout textLayout = getTextLayout();
		if ( textLayout != null )
		{
			textLayout.draw( g2D, firstLine, lastLine, x, y );
		}
	}

	/**
	 * copyData carries over the base fields, then the stateful text is replaced with its own copy
	 * so the new display does not share it with this one.
	 */
	@Override
	public FevMultiLineTextDataEntryDisplay copy()
	{
		FevMultiLineTextDataEntryDisplay copy = new FevMultiLineTextDataEntryDisplay();
		copy.copyData( this );

		copy.multiLineStatefulText = multiLineStatefulText.copy();

		return copy;
	}
}
