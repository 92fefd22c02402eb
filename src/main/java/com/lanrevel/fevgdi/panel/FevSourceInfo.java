package com.lanrevel.fevgdi.panel;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/** Keeps track of the path to a clicked on panel. Also keeps track of the location of a clicked on point in the coordinate system
 *      of all previous panels. */
public class FevSourceInfo extends FevObject {
   /**
    * Both lists always grow together through addItem, so sourcePoints[i] belongs to
    * sourcePanels[i]. The constructor adds one item, so neither list is ever empty.
    */
   private ArrayList<FevPanel> sourcePanels;    // From FevOffice to current panel
   private ArrayList<FevPoint> sourcePoints;    // First is point relative to panel
                                                   // after FevOffice.  Then, each point
                                                   // is relative to next panel.
                                                   
   public FevSourceInfo(FevPanel sourcePanel, FevPoint sourcePoint) {
      sourcePanels = new ArrayList<FevPanel>();
      sourcePoints = new ArrayList<FevPoint>();
      addItem(sourcePanel, sourcePoint);
   }
   
   public void addItem(FevPanel sourcePanel, FevPoint sourcePoint) {
      sourcePanels.add(sourcePanel);
      sourcePoints.add(sourcePoint);
   }
   
   /** The last panel in this source info chain */
   public FevPanel getSourcePanel() {
      // Never fails on an empty list, since the constructor always adds the first item.
      return sourcePanels.get(sourcePanels.size()-1);
   }
   
   /**
    * Index 0 is FevOffice, so index 1 is the topmost panel on it. Returns null when the chain
    * holds only FevOffice or that panel is not clerked.
    */
   public FevClerkedPanel getTopClerkedPanelOnFevOffice() {
      if(sourcePanels.size() < 2) {
         return null;
      }
      FevPanel panel = sourcePanels.get(1);
      if(! (panel instanceof FevClerkedPanel)) {
         return null;
      }
      return (FevClerkedPanel)panel;
   }

   public FevPoint getClickLocationInTopClerkedPanelOnFevOffice() {
      if(sourcePanels.size() < 2) {
         return null;
      }
      FevPanel panel = sourcePanels.get(1);
      if(! (panel instanceof FevClerkedPanel)) {
         return null;
      }
      return sourcePoints.get(1);
   }
   
   /** The last actual clerked panel in this source info chain. This could be somewhere back on the panel path
    *      if the last panel in the source info chain is not a clerked panel. For instance, it might be a scroller. */
   public FevClerkedPanel getSourceClerkedPanel() {
      FevPanel sourcePanel;
      // Walks back from the leaf, so the deepest clerked panel on the path wins.
      for(int i=sourcePanels.size()-1; i >= 0; i--) {
         sourcePanel = sourcePanels.get(i);
         if(sourcePanel instanceof FevClerkedPanel) {
            return (FevClerkedPanel) sourcePanel;
         }
      }
      return null;
   }
   
   public FevPoint getSourcePoint() {
      return sourcePoints.get(sourcePoints.size()-1);
   }

   /** Returns true if sourcePoint is within the sourcePanel. Should always be true if the sourcePanel
    *       is returned on a mouse click event. */
   public boolean isSourcePointInsideSourcePanel() {
      FevPoint sourcePoint = getSourcePoint();
      FevPanel sourcePanel = getSourcePanel();
      return sourcePanel.getBoundingRectangle().contains(sourcePoint);
   }
   
   /** The point in the drag panel that was left button clicked in order to get the drag action.
    * 
    * @param dragPanel
    * @return the drag panel coordinates
    */
   public FevPoint getDragContainerCoordinates(FevPanel dragPanel) {
      // Returns the point stored one step up the chain, which is in the coordinate system of the
      // drag panel's parent.
      for(int i=0; i<sourcePanels.size(); i++) {
         FevPanel sourcePanel = sourcePanels.get(i);
         if(sourcePanel.equals(dragPanel)) {
            if(i==0) {
               Log.fatal("Drag panel cannot be FevOffice.");
            }
            return sourcePoints.get(i-1);
         }
      }
      return null;
   }
   
   /** methods that work with dragging */
   public void updatePosition(FevPoint dragPoint) {
      // sourcePanels.size() == sourcePoints.size().
      
      // Set the index 0 of sourcePoints to dragPoint.
      sourcePoints.set(0, dragPoint);
      
      // Each following point is the previous point converted into that panel's coordinate system.
      FevPoint sourcePoint;
      FevPoint previousPoint;
      // Each point is derived from the one before it, so the points must be recomputed in order
      // from index 1. A new point at index 0 shifts every later point through each panel's own
      // conversion.
      for(int i=1; i<sourcePoints.size(); i++) {
         previousPoint = sourcePoints.get(i-1);
         sourcePoint = sourcePanels.get(i).getParentPointInThisCoordinateSystem(previousPoint);
         sourcePoints.set(i, sourcePoint);
      }
      
   }
   
   /** Get the panel coords in the local coordinate system of the panel of interest. If the panel of interest is not
    *      on the path after FevOffice, return null. */
   public FevPoint getCoordinatesForPanel(FevPanel panel) {
      FevPanel sourcePanel;
      // Starts at 1, so FevOffice itself never matches.
      for(int i=1; i<sourcePanels.size(); i++) {
         sourcePanel = sourcePanels.get(i);
         if(sourcePanel.equals(panel)) {
            return sourcePoints.get(i);
         }
      }
      return null;
   }
   
   /**
    * Returns the child of containingPanel on the clicked path. Returns null when containingPanel
    * is the leaf or is not on the path.
    */
   public FevPanel getPanelImmediatelyBelow(FevPanel containingPanel) {
      FevPanel sourcePanel;
      // index 0 is FevOffice, so index 1 starts it off.
      for(int i=1; i<sourcePanels.size(); i++) {
         sourcePanel = sourcePanels.get(i);
         if(sourcePanel.equals(containingPanel)) {
            // if containing panel is a leaf panel, return null.
            if(i < sourcePanels.size()-1) {
               return sourcePanels.get(i+1);
            }
            else {
               return null;
            }
         }
      }
      return null;
   }

   public FevInputPanel getSourceInputPanel() {
      FevPanel sourcePanel;
      // index 0 is FevOffice, so index 1 starts it off.
      for(int i=1; i<sourcePanels.size(); i++) {
         sourcePanel = sourcePanels.get(i);
         if(sourcePanel instanceof FevInputPanel) {
            return (FevInputPanel) sourcePanel;
         }
      }
      return null;
   }
   
   /**
    * True only for panels on the path after FevOffice.
    */
   public boolean isClickInsidePanel(FevPanel panel) {
      FevPanel sourcePanel;
      // index 0 is FevOffice, so index 1 starts it off.
      for(int i=1; i<sourcePanels.size(); i++) {
         sourcePanel = sourcePanels.get(i);
         if(sourcePanel.equals(panel)) {
            return true;
         }
      }
      return false;
   }
   
   /** Get the clerked panel with the clerk that grabs the left button drag */
   public FevClerkedPanel getLeftButtonDragPanel() {
      FevPanel sourcePanel;
      FevClerkedPanel sourceClerkedPanel;
      // index 0 is FevOffice, so index 1 starts it off.
      for(int i=1; i<sourcePanels.size(); i++) {
         sourcePanel = sourcePanels.get(i);
         if(sourcePanel instanceof FevClerkedPanel) {
            sourceClerkedPanel = (FevClerkedPanel)sourcePanel;
            if((sourceClerkedPanel.getFevClerk() != null) && 
                        sourceClerkedPanel.getFevClerk().grabLeftButtonDrag())
            {
               return sourceClerkedPanel;
            }
         }
      }
      // base on the source panel.
      return getSourceClerkedPanel();
   }
   
}
