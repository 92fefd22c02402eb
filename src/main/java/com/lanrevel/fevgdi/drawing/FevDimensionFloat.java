/*
 * Holds a width and height as floats in public fields, and derives new sizes by adding deltas or
 * multiplying by factors; each derived size is a new object and this one is left unchanged.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.object.FevObject;

public final class FevDimensionFloat extends FevObject 
{
	public float width = 0.0f;
	public float height = 0.0f;
	
	public FevDimensionFloat(){}

	public FevDimensionFloat(float width,float height)
	{
		this.width = width;
		this.height = height;
	}	
	
	public float getWidth() {return width;}

	public float getHeight() {return height;}
	
	public FevDimension getDimension()
	{
		// Rounds each side up, so 10.2 by 3.0 becomes 11 by 3.
		return new FevDimension(Math.ceil(width),Math.ceil(height));
	}	
	
	public FevDimensionFloat resize(float dx,float dy)
	{
		return new FevDimensionFloat(width+dx,height+dy);
	}
	
	public FevDimensionFloat scale(float scaleX,float scaley)
	{
		return new FevDimensionFloat(width*scaleX,height*scaley);
	}
}
