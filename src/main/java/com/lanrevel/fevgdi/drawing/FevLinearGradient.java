/*
 * Pairs an area size with a start and end color and turns them into AWT linear gradients running
 * top to bottom or left to right across that area, or into an equivalent FevFill. The static
 * factories fix the top and bottom color pairs used for several button styles.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.object.FevObject;

import java.awt.Color;
import java.awt.LinearGradientPaint;

public class FevLinearGradient extends FevObject
{
    private FevDimension panelSize;
    private FevColor startColor;
    private FevColor endColor;
    
    public static FevLinearGradient getHeaderButtonGradient(FevDimension buttonSize)
    {
    	return new FevLinearGradient(buttonSize, FevColor.getHeaderButtonGradientTopColor(), FevColor.getHeaderButtonGradientBottomColor());
    }
    
    public static FevLinearGradient getBlueGridButtonGradient(FevDimension buttonSize)
    {
    	return new FevLinearGradient(buttonSize, FevColor.getBlueGridButtonGradientTopColor(), FevColor.getBlueGridButtonGradientBottomColor());
    }
    
    public static FevLinearGradient getPaperButtonGradient(FevDimension buttonSize)
    {
    	return new FevLinearGradient(buttonSize, FevColor.getPaperButtonGradientTopColor(), FevColor.getPaperButtonGradientBottomColor());
    }
        
    public static FevLinearGradient getErrorButtonGradient(FevDimension buttonSize)
    {
    	return new FevLinearGradient(buttonSize, FevColor.getErrorButtonGradientTopColor(), FevColor.getErrorButtonGradientBottomColor());
    }
    
    public FevLinearGradient(FevDimension panelSize, FevColor startColor, FevColor endColor)
    {
        this.panelSize = panelSize;
        this.startColor = startColor;
        this.endColor = endColor;
    }
    
    /**
     * Produces a non-opaque horizontal-gradient fill with no solid color. FevFill accepts the null
     * color because both ends are set, and it rebuilds its paint from the size passed to getPaint,
     * not from panelSize.
     */
    public FevFill getFevFill()
    {
    	return new FevFill(false, null, FevFill.FILL_TYPE_LINEAR_GRADIENT_HORIZONTAL, startColor, endColor);
    }

    /**
     * Runs from the origin down to the area's height, with the start color at the top. The height
     * must be nonzero, because LinearGradientPaint rejects equal start and end points.
     */
    public LinearGradientPaint getVerticalAWTLinearGradient()
    {
        float [] fractions = {0.f,1.f};
        Color [] colors = {startColor.getAWTColor(),endColor.getAWTColor()};
        return new LinearGradientPaint(0,0,0,panelSize.getHeight(),fractions,colors);
    }

    /**
     * Same as the vertical form but across the width, with the start color at the left edge.
     */
    public LinearGradientPaint getHorizontalAWTLinearGradient()
    {
        float [] fractions = {0.f,1.f};
        Color [] colors = {startColor.getAWTColor(),endColor.getAWTColor()};
        return new LinearGradientPaint(0,0,panelSize.getWidth(),0,fractions,colors);
    }
}
