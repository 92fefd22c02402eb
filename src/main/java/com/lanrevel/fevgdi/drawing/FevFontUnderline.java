/*
 * Describes an underline by an unscaled offset, thickness and color. It keeps cached copies scaled
 * by a font scale factor, whole-pixel versions of them, and a stroke of the scaled thickness.
 * computeStoredMetrics rebuilds all cached values and runs at the end of every constructor, read
 * and copy method, because the getters return only the cache. Streams carry the unscaled numbers
 * and color alone, so a read underline starts at scale 1.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;

public class FevFontUnderline extends FevObject implements FevStreamable
{
	/**
	 * Tolerance subtracted before rounding up, so a scaled value within 0.001 above a whole number
	 * is treated as that number.
	 */
	private static final float FUZZ_FACTOR = 0.001f;
	private float    underlineOffset;
	private float    underlineThickness;
        private int      integerUnderlineOffset;
        private int      integerUnderlineThickness;
        
        private float    scaledUnderlineOffset;
	private float    scaledUnderlineThickness;
	
	private FevColor underlineColor;
	
	/**
	 * Multiplier for the raw offset and thickness; it is 1 unless a copy method sets it.
	 */
	private float fontScaleFactor = 1.0f;
        private FevStroke underlineStroke;
        
	private FevFontUnderline(){}
	
	/**
	 * Copies the raw values, color and stroke, but computeStoredMetrics then rebuilds the stroke
	 * at scale 1, since the scale factor is not copied.
	 */
	public FevFontUnderline(FevFontUnderline fevFontUnderline)
	{
            underlineOffset = fevFontUnderline.underlineOffset;
            underlineThickness  = fevFontUnderline.underlineThickness;
            underlineColor  = fevFontUnderline.underlineColor;
            underlineStroke = fevFontUnderline.underlineStroke;
            computeStoredMetrics();
        }
	
        public FevFontUnderline(float underlineOffset,float underlineThickness,FevColor underlineColor)
	{
            this.underlineOffset = underlineOffset;
            this.underlineThickness = underlineThickness;
            this.underlineColor = underlineColor;
            computeStoredMetrics();
        }
        
        public FevFontUnderline getCopyWithChangedScaledFactor(float fontScaleFactor)
        {
            FevFontUnderline copyFevFontUnderline = new FevFontUnderline(this);
            copyFevFontUnderline.fontScaleFactor = fontScaleFactor;
            copyFevFontUnderline.computeStoredMetrics();
            
            return copyFevFontUnderline;
        }
        
        /**
         * Sets the scale factor again on the copy, because the copy constructor leaves it at 1.
         */
        public FevFontUnderline getCopyWithChangedColor(FevColor newColor)
        {
            FevFontUnderline copyFevFontUnderline = new FevFontUnderline(this);
            copyFevFontUnderline.underlineColor = newColor;
            copyFevFontUnderline.fontScaleFactor = fontScaleFactor;
            copyFevFontUnderline.computeStoredMetrics();
            
            return copyFevFontUnderline;
        }

        private void computeStoredMetrics()
        {
            scaledUnderlineOffset = underlineOffset*fontScaleFactor;
            scaledUnderlineThickness = underlineThickness*fontScaleFactor;
            // Rounds the scaled values up to whole pixels: 1.5 gives 2 and 1.0 gives 1; a
            // thickness of zero gives 1.
            integerUnderlineThickness = (int)(scaledUnderlineThickness-FUZZ_FACTOR)+1;
            integerUnderlineOffset = (int)(scaledUnderlineOffset-FUZZ_FACTOR)+1;
            // The stroke takes the scaled thickness.
            underlineStroke = new FevStroke(scaledUnderlineThickness,underlineColor);
        }

        public FevStroke getUnderlineStroke() {return underlineStroke;}
        
	public int getIntegerUnderlineOffset()     {return integerUnderlineOffset;}
	public int getIntegerUnderlineThickness()  {return integerUnderlineThickness;}
	
	public float getUnderlineOffset()       {return scaledUnderlineOffset;}
	public float getUnderlineThickness()    {return scaledUnderlineThickness;}	
	
	/**
	 * Stores only the unscaled offset, thickness and color; the scale factor is lost on a round
	 * trip.
	 */
	public void write(FevOutputStream out) throws FevStreamException
	{
		out.writeFloat(underlineOffset);
		out.writeFloat(underlineThickness);
                underlineColor.write(out);
	}

	public void read(FevInputStream in) throws FevStreamException
	{
		underlineOffset = in.readFloat();
		underlineThickness = in.readFloat();
                underlineColor = FevColor.constructFevColorFromInputStream(in);
                computeStoredMetrics();
	}
	
	/**
	 * Reading fills the bare object and recomputes its cached metrics before returning it.
	 */
	public static FevFontUnderline constructFevUnderlineFromInputStream(FevInputStream in) throws FevStreamException
	{
            FevFontUnderline fevFontUnderline = new FevFontUnderline();
            fevFontUnderline.read(in);
            return fevFontUnderline;
	}	
}
