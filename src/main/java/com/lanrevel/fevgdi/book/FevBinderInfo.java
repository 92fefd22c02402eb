/*
 * Holds one cover style: the two gradient end colours, the outline colour used for the label and
 * stitch border, and the name of the decoration image that FevBinderCover loads from the binder
 * image library.
 */
package com.lanrevel.fevgdi.book;

import com.lanrevel.fevgdi.drawing.FevColor;

public class FevBinderInfo 
	{
	private FevColor startColor;
	private FevColor stopColor;
	private FevColor outlineColor;
	private String cornerGraphicName;
	
	public FevBinderInfo
		(
		FevColor startColor,
		FevColor stopColor,
		FevColor outlineColor,
		String cornerGraphicName
		)
		{
		this.startColor = startColor;
		this.stopColor = stopColor;
		this.outlineColor = outlineColor;
		this.cornerGraphicName = cornerGraphicName;
		}
	
	
	public FevColor getStartColor() {
		return startColor;
		}

	public FevColor getStopColor() {
		return stopColor;
		}

	public FevColor getOutlineColor() {
		return outlineColor;
		}

	public String getCornerGraphicName() {
		return cornerGraphicName;
		}
	}
