/*
 * Represents a run of text at a pixel position inside a parent FevTextBlock, taking its font from
 * the parent block's element format. getSizeInPixels measures the text with that font, scales it
 * by the font multiplier and clips it to the parent's size, and the bounding rectangle builds on
 * that size. draw shrinks text that is wider than the parent so that it fits, and restores the
 * graphics state afterwards.
 */
package com.lanrevel.text.block;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * An element of a FevTextBlock that holds a text string. Its font is taken
 * from the format of the parent text block.
 */
public class FevTextBlockTextElement extends FevTextBlockElement implements FevStreamable {
   private FevString text;

   /**
   * Package local use only
   */
   protected FevTextBlockTextElement ( FevTextBlock parentTextBlock){
      super ( (byte) 101, parentTextBlock);
   }
   
   public FevTextBlockTextElement( FevTextBlock parentTextBlock, FevPoint position, FevString text){
      super ( (byte) 101, parentTextBlock, position);
      this.text = text;
   }
   
   public boolean isAllWhiteSpace(){
      return text.isAllWhiteSpace();
   }
   
   public FevString getText(){
      return text;
   }
   
   public FevDimension getSizeInPixels(){
      FevTextBlockElementFormat elementFormat = parentTextBlock.getTextBlockElementFormat();
      FevDimension size;
      if ( elementFormat == null){
         // Fallback when the parent has no element format: 10 pixels per character by 20 high, so
         // a 6-character string gives 60 x 20.
         size = new FevDimension ( text.length() * 10, 20);
      }else{
         FevFont font = elementFormat.getFont();
         size = font.getIntegerBoundingDimensionOfString(text);
         float multiplier = font.getFontMultiplier();
         size = size.scale(multiplier);   
      }
      FevDimension parentSize = parentTextBlock.getSizeInPixels();
      // Clips each axis to the parent block; continuing the example, a 50 x 30 parent turns 60 x
      // 20 into 50 x 20.
      size = new FevDimension ( Math.min( parentSize.getWidth(), size.getWidth()), Math.min(parentSize.getHeight(), size.getHeight()) );
      return size;            
   }

   public FevPoint getBottomRightPixelPositionInParentTextBlock(){
      FevDimension size = getSizeInPixels();
      return position.translate(size.getWidth(), size.getHeight());
   }
   
   public FevRectangle getBoundingRectangle(){
      return new FevRectangle ( position, getBottomRightPixelPositionInParentTextBlock());
   }
   
   public FevTextBlockTextElement copy ( FevTextBlock textBlockParent ){
      // The copy shares the same FevString and takes its position and ink color from the source
      // through copyData.
      FevTextBlockTextElement textBlockTextElement = new FevTextBlockTextElement ( textBlockParent );
      textBlockTextElement.copyData( this);
      return  textBlockTextElement;
   }
   
   /**
    * Package local use only
    */
   protected void copyData ( FevTextBlockTextElement source){
      super.copyData((FevTextBlockElement)source);
      
      position = source.position;
      text = source.text;
      inkColorIndex = source.inkColorIndex;
      
      FevTextBlockElementFormat textBlockElementFormat = source.getTextBlockElementFormat();
      if ( textBlockElementFormat != null){
         setTextBlockElementFormat ( source.getTextBlockElementFormat());
      }

   }

   
   public FevDimension setTextBlockElementFormat(
         FevTextBlockElementFormat textBlockElementFormat) {
      // For now, this makes no sense within FevTextBlockTextElement since the format is
      // derived from the block directly.
      Log.fatal ( "FevTextBlockElementFormat should never be set on FevTextBlockTextElement." );
      return null;
   }
   
   public FevFont getFont(){
      // Needs the parent block to have an element format; unlike getSizeInPixels, there is no
      // fallback when it is null.
      return parentTextBlock.getTextBlockElementFormat().getFont();
   }

   public void checkValidity(){
      // TODO: FevTextBlockTextElement: Check Validity
   
   }
   
   public void readSpecializedData(FevInputStream in)
   throws FevStreamException {
      text = FevString.constructFevStringFromInputStream(in);
   
   }
   
   public void writeSpecializedData(FevOutputStream out)
   throws FevStreamException {
      text.write(out);
   
   }
   
   public static FevTextBlockTextElement constructFevTextBlockElementFromInputStream (FevInputStream in, FevTextBlock parentTextBlock) throws FevStreamException{
      FevTextBlockTextElement textBlockTextElement = new FevTextBlockTextElement ( parentTextBlock);
      textBlockTextElement.read(in);
      return textBlockTextElement;
   }
   
   public void draw ( FevG2D g2D, float x, float y ){
      getTextBlockElementFormat();
      FevFont textBlockElementFont = getFont();
      
      // Pushing here and popping in finally means the scale set below does not leak into later
      // drawing, even if drawString throws.
      g2D.pushState();
      try{
         float parentWidth = parentTextBlock.getSizeInPixels().getWidth();
         float textWidth = textBlockElementFont.getFloatBoundingDimensionOfSingleLineString( text).getWidth();
         // Shrink the text to fit when it is wider than the parent block.
         if ( textWidth - parentWidth > 1e-05F){
            double scaleFactor = parentWidth/textWidth;
            // Dividing by the factor keeps the on-screen position unchanged once the scale
            // applies: with a parent of 100 and text of 200, the factor is 0.5, and x = 10 becomes
            // 20, which scales back to 10.
            x = (float)(x/scaleFactor);
            y = (float)(y/scaleFactor);
            g2D.scale( scaleFactor, scaleFactor);
         }
         
         // Adds the ascent because drawString takes a baseline, while y is the top of the element.
         g2D.drawString(text, textBlockElementFont, x, y + textBlockElementFont.getAscent());
      }finally{
         g2D.popState();
      }
   }
   
   public FevString toFevString(){
      return super.toFevString();
   }

}
