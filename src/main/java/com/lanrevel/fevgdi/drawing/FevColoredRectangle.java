/*
 * A FevRectangle carrying a FevColor; getColoredRectangle returns this same object whatever font
 * is passed.
 */
package com.lanrevel.fevgdi.drawing;

public class FevColoredRectangle extends FevRectangle {
	private FevColor color;
	public FevColoredRectangle(int x,int y,int w,int h,FevColor colorIn) {
		super(x,y,w,h);
		color=colorIn;
		}
			
	public FevColor getColor() {
		return color;
		}
  
	public FevColoredRectangle getColoredRectangle(FevFont font){
    return this;
  }
	
	}
