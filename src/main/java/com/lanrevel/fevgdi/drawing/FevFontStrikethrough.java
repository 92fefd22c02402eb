/*
 * Describes a strikethrough line by an offset, a thickness and a color, stored unscaled. It caches
 * those values scaled by a font scale factor, whole-pixel versions rounded up, and a stroke built
 * from the scaled thickness. Every constructor, read and copy method ends with
 * computeStoredMetrics, because the getters only return these cached values. The stream form holds
 * just the unscaled numbers and the color, so a freshly read object starts at scale 1.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;

public class FevFontStrikethrough extends FevObject implements FevStreamable
{
	/**
	 * Tolerance subtracted before rounding up, so a scaled value within 0.001 above a whole number
	 * rounds down to it.
	 */
	private static final float FUZZ_FACTOR = 0.001f;
	private float    strikethroughOffset;
	private float    strikethroughThickness;
        private int      integerStrikethroughOffset;
        private int      integerStrikethroughThickness;
        
        private float    scaledStrikethroughOffset;
	private float    scaledStrikethroughThickness;
	
	private FevColor strikethroughColor;
	
	/**
	 * Scale applied to the raw offset and thickness. Objects from the constructors or read start
	 * at 1, and only the copy methods carry another value.
	 */
	private float fontScaleFactor = 1.0f;
        private FevStroke strikethroughStroke;
        
	private FevFontStrikethrough()
	{
        }
	
	/**
	 * Copies the raw values and color but not the scale factor, so the copy is computed at scale 1
	 * until a copy method sets the factor and recomputes.
	 */
	public FevFontStrikethrough(FevFontStrikethrough fevFontStrikethrough)
	{
            strikethroughOffset = fevFontStrikethrough.strikethroughOffset;
            strikethroughThickness  = fevFontStrikethrough.strikethroughThickness;
            strikethroughColor  = fevFontStrikethrough.strikethroughColor;
            computeStoredMetrics();
        }

	public FevFontStrikethrough(float strikethroughOffset,float strikethroughThickness,FevColor strikethroughColor)
	{
            this.strikethroughOffset = strikethroughOffset;
            this.strikethroughThickness  = strikethroughThickness;
            this.strikethroughColor  = strikethroughColor;
            computeStoredMetrics();
        }
        
        public FevFontStrikethrough getCopyWithChangedScaledFactor(float fontScaleFactor)
        {
            FevFontStrikethrough copyFevFontStrikethrough = new FevFontStrikethrough(this);
            copyFevFontStrikethrough.fontScaleFactor = fontScaleFactor;
            copyFevFontStrikethrough.computeStoredMetrics();
            
            return copyFevFontStrikethrough;
        }
        
        /**
         * Carries over this object's scale factor, which the copy constructor alone would reset to
         * 1.
         */
        public FevFontStrikethrough getCopyWithChangedColor(FevColor newColor)
        {
            FevFontStrikethrough copyFevFontStrikethrough = new FevFontStrikethrough(this);
            copyFevFontStrikethrough.strikethroughColor = newColor;
            copyFevFontStrikethrough.fontScaleFactor = fontScaleFactor;
            copyFevFontStrikethrough.computeStoredMetrics();
            
            return copyFevFontStrikethrough;
        }

        private void computeStoredMetrics()
        {
            scaledStrikethroughOffset = strikethroughOffset*fontScaleFactor;
            scaledStrikethroughThickness = strikethroughThickness*fontScaleFactor;
            // Rounds up to whole pixels: 2.3 minus 0.001 truncates to 2, plus 1 gives 3; exactly
            // 2.0 gives 1 plus 1, so 2; a thickness of 0 still gives 1.
            integerStrikethroughThickness = (int)(scaledStrikethroughThickness-FUZZ_FACTOR)+1;
            integerStrikethroughOffset = (int)(scaledStrikethroughOffset-FUZZ_FACTOR)+1;
            // The stroke takes the scaled thickness.
            strikethroughStroke = new FevStroke(scaledStrikethroughThickness,strikethroughColor);
        }
        
        public FevStroke getStrikethroughStroke() {return strikethroughStroke;}
        
	public int getIntegerStrikethroughOffset()     {return integerStrikethroughOffset;}
	public int getIntegerStrikethroughThickness()  {return integerStrikethroughThickness;}
	
	public float getStrikethroughOffset()       {return scaledStrikethroughOffset;}
	public float getStrikethroughThickness()    {return scaledStrikethroughThickness;}	
	
	/**
	 * Writes only the unscaled values and the color, so the scale factor is not stored.
	 */
	public void write(FevOutputStream out) throws FevStreamException
	{
		out.writeFloat(strikethroughOffset);
		out.writeFloat(strikethroughThickness);
		strikethroughColor.write(out);
	}

	public void read(FevInputStream in) throws FevStreamException
	{
		strikethroughOffset = in.readFloat();
		strikethroughThickness = in.readFloat();
		strikethroughColor = FevColor.constructFevColorFromInputStream(in);
		computeStoredMetrics();
	}
		
	/**
	 * The private constructor leaves every field unset, so read must fill them and run
	 * computeStoredMetrics before the object is handed out.
	 */
	public static FevFontStrikethrough constructFevStrikethroughFromInputStream(FevInputStream in) throws FevStreamException
	{
            FevFontStrikethrough fevFontStrikethrough = new FevFontStrikethrough();
            fevFontStrikethrough.read(in);
            return fevFontStrikethrough;
	}	
}
