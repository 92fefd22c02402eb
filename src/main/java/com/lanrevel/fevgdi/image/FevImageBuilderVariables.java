/*
 * Holds named variables of four kinds (ints, colors, image file names and rectangles) in separate
 * maps, so one name can hold a value of each kind at once. Setting an existing name replaces its
 * value. Int, color and image names are lower-cased on both set and get, which makes them
 * case-insensitive, while rectangle names are used exactly as given.
 */
package com.lanrevel.fevgdi.image;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * Variables which are scoped to a FevImageBuilder instance.
 */
public class FevImageBuilderVariables
{
	private HashMap<String,Integer> intVariables;
	private HashMap<String,FevColor> colorVariables;
	private HashMap<String,String> imageVariables;
	private HashMap<String,Rectangle2D.Float> rectangleVariables;
	public FevImageBuilderVariables()
	{
		intVariables = new HashMap<String,Integer>();
		colorVariables = new HashMap<String,FevColor>();
		imageVariables = new HashMap<String,String>();
		rectangleVariables = new HashMap<String,Rectangle2D.Float>();
	}

    public void setIntValue(String intVariableName, int value)
    {
        intVariables.put(intVariableName.toLowerCase(), value);
    }

    /**
     * The stored value is unboxed, so a name that was never set throws NullPointerException; call
     * isIntVariable first when the name may be unknown.
     */
    public int getIntValue(String intVariableName)
    {
    	return intVariables.get(intVariableName.toLowerCase()).intValue();
    }
    
    public boolean isIntVariable(String intVariableName)
    {
    	return (intVariables.get(intVariableName.toLowerCase()) != null);
    }

    public void setColorValue(String colorVariableName, FevString colorName)
    {
    	// The description is resolved to a FevColor when it is set, so getColorValue returns the
    	// resolved color rather than the name.
    	FevColor color = FevColor.getColorFromDescription(colorName);
    	if (color == null)
    	{
    		Log.fatal("%s is not the colorVariableName of a registered FevColor.", colorName);
   		}
    	colorVariables.put(colorVariableName.toLowerCase(), color);
    }

    public FevColor getColorValue(String colorVariableName)
    {
    	return colorVariables.get(colorVariableName.toLowerCase());
    }

    public void setImageValue(String imageVariableName, String imageFileName)
    {
    	imageVariables.put(imageVariableName.toLowerCase(), imageFileName);
    }

    public String getImageFileName(String imageVariableName)
    {
    	return imageVariables.get(imageVariableName.toLowerCase());
    }

    public void setRectangleValue(String rectangleVariableName, Rectangle2D.Float rectangle)
    {
    	// Unlike the other kinds, this name is not lower-cased here or in getRectangle, so "Box"
    	// and "box" are two different variables.
    	rectangleVariables.put(rectangleVariableName, rectangle);
    }

    public Rectangle2D.Float getRectangle(String rectangleName)
    {
    	return rectangleVariables.get(rectangleName);
    }
}
