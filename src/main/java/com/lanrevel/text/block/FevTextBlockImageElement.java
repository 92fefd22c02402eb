/*
 * Represents an image placed at a pixel position inside a parent FevTextBlock. Its size comes from
 * the image itself, and its bounding rectangle runs from the position to the position shifted by
 * that size. Streaming of the image is handed to FevImage through the specialized read and write
 * hooks, while the font is borrowed from the parent block's element format.
 */
package com.lanrevel.text.block;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * An element of a FevTextBlock that holds an image.
 */
public class FevTextBlockImageElement extends FevTextBlockElement implements FevStreamable {
   private FevImage image;

   /**
   * Package local use only
   */
   protected FevTextBlockImageElement ( FevTextBlock parentTextBlock){
      // Both constructors pass the same type byte, 102, to the superclass, so keep them in step if
      // it changes.
      super ( (byte) 102, parentTextBlock);
   }
   
   public FevTextBlockImageElement( FevTextBlock parentTextBlock, FevPoint position, FevImage image ){
      super ( (byte) 102, parentTextBlock, position);
      this.image = image;
   }
   
   public boolean isAllWhiteSpace(){
      return false;
   }
   
   public FevImage getImage(){
      return image;
   }
   
   
   public FevDimension getSizeInPixels(){
      return image.getImageSize();
   }

   /**
    * Moves position by the image's width and height, so the result depends on the image being set.
    */
   public FevPoint getBottomRightPixelPositionInParentTextBlock(){
      FevDimension size = getSizeInPixels();
      return position.translate(size.getWidth(), size.getHeight());
   }
   
   public FevRectangle getBoundingRectangle(){
      return new FevRectangle ( position, getBottomRightPixelPositionInParentTextBlock());
   }
   
   /**
    * Builds an element with no image through the package-local constructor, then copyData fills in
    * the position, image and ink color; the FevImage reference is shared, not duplicated.
    */
   public FevTextBlockImageElement copy ( FevTextBlock textBlockParent ){
      FevTextBlockImageElement textBlockTextElement = new FevTextBlockImageElement ( textBlockParent );
      textBlockTextElement.copyData( this);
      return  textBlockTextElement;
   }
   
   /**
    * Package local use only
    */
   protected void copyData ( FevTextBlockImageElement source){
      super.copyData((FevTextBlockElement)source);
      
      position = source.position;
      image = source.image;
      inkColorIndex = source.inkColorIndex;
      
      FevTextBlockElementFormat textBlockElementFormat = source.getTextBlockElementFormat();
      if ( textBlockElementFormat != null){
         setTextBlockElementFormat ( source.getTextBlockElementFormat());
      }

   }

   
   public FevDimension setTextBlockElementFormat(
         FevTextBlockElementFormat textBlockElementFormat) {
      // For now, this makes no sense within FevTextBlockImageElement since the format is
      // derived from the block directly.
      Log.fatal ( "FevTextBlockElementFormat should never be set on FevTextBlockImageElement." );
      return null;
   }
   
   public FevFont getFont(){
      // Needs the parent block to have an element format, and reads it on each call, so the result
      // follows later changes to the parent.
      return parentTextBlock.getTextBlockElementFormat().getFont();
   }

   public void checkValidity(){
      // TODO: FevTextBlockImageElement: Check Validity
   
   }
   
   public void readSpecializedData(FevInputStream in)
   throws FevStreamException {
      image = new FevImage(in);
   
   }
   
   public void writeSpecializedData(FevOutputStream out)
   throws FevStreamException {
      image.write(out);
   
   }
   
   public static FevTextBlockImageElement constructFevTextBlockElementFromInputStream (FevInputStream in, FevTextBlock parentTextBlock) throws FevStreamException{
      // Binds the new element to its parent before the inherited read fills it from the stream.
      FevTextBlockImageElement textBlockTextElement = new FevTextBlockImageElement ( parentTextBlock);
      textBlockTextElement.read(in);
      return textBlockTextElement;
   }
   
   public void draw ( FevG2D g2D, float x, float y ){
      // Offsets are negated and truncated to int before the copy; for example, x = 12.7 becomes
      // -12.
      g2D.copyImageArea(image.getBufferedImage(), -(int) x, -(int) y);
   }
   
   public FevString toFevString(){
      return super.toFevString();
   }

}
