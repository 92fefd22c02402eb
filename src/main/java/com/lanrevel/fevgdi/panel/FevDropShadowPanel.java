/*
 * Draws a flat filled rectangle that mirrors a clerked panel: it takes that panel's size, position
 * and visibility, and is registered with the same parent one layer below it.
 */
package com.lanrevel.fevgdi.panel;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;

public class FevDropShadowPanel extends FevPanel {

   private FevClerkedPanel shadowee;
   
   public FevDropShadowPanel(FevClerkedPanel shadowee) {
      super(shadowee.getFevGDIParent());
      this.shadowee = shadowee;
      // Registered at the shadowee's layer minus one, so its layer sits directly under the
      // shadowee's.
      shadowee.getFevGDIParent().addSubPanel(this, shadowee.getLayer() - 1);
      setOpaque(false);
   }
   
   @Override
   public boolean isDropShadow() {
      return true;
   }

   @Override
   public boolean isVisible() {
      if(shadowee == null || shadowee.getFevGDIParent() == null) {
         return false;
      }
      return shadowee.isVisible();
   }
   
   @Override
   public FevDimension getSize() {
     return shadowee.getSize();
   }

   @Override
   public FevPoint getPosition() {
      return shadowee.getPosition();
   }

   @Override 
   public void paintFevPanel(FevG2D g2D) {
      // Pushing and popping the state keeps the clip limited to this fill and not to later
      // painting.
      g2D.pushState();
      g2D.clip(getBoundingRectangle());
      g2D.fill(new FevColor(0xC9C9C9));
      g2D.popState();
   }

}
