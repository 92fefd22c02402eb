/*
 * Wraps a page text graphic format as an editable panel with four corner resize handles that
 * follow its position and size. The constructor sizes the panel from the format, places the
 * handles on the format's corners in parent coordinates, registers them with the parent at layer
 * 3999 and puts the clerk into edit state. Handle drags arrive in
 * updateSizeAndPositionFromResizeHandle, which builds a new rectangle, checks it against a minimum
 * size and the edit rectangle, then stores the new size and display position in the format and
 * repositions the handles. Gaining focus shows the handles and losing focus hides them and
 * repaints the master panel, and painting goes to the format unless the panel is expanded.
 */
package com.lanrevel.fevgdi.graphicformatpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.resizehandle.FevGraphicResizeHandle;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevTextGraphicFormatPanel extends FevGraphicFormatPanel 
{	
   /**
    * A drag that would make the width or height smaller than 10 is ignored by
    * isUpdatedRectangleAcceptable.
    */
   public static final int MINIMUM_WIDTH   = 10;
   public static final int MINIMUM_HEIGHT  = 10;

   /**
    * The id given at construction (0 to 3), not the field name, selects the corner branch in
    * updateSizeAndPositionFromResizeHandle.
    */
   private FevGraphicResizeHandle resizeHandleNW;
   private FevGraphicResizeHandle resizeHandleNE;
   private FevGraphicResizeHandle resizeHandleSE;
   private FevGraphicResizeHandle resizeHandleSW;
    
   public FevTextGraphicFormatPanel(final FevMasterFormPanel parent, 
                                                 final FevPageTextGraphicFormat pageTextGraphicFormat) 
   {
      super(parent, 
            pageTextGraphicFormat);
      
      setSize(getPanelSizeFromFormat());
      setOpaque(false);
      
      FevPoint  editRectanglePosition  = getMasterFormPanel().getEditRectangle().getPosition();
          
      // The positioned rectangle is translated by the edit rectangle's position to give parent
      // coordinates; the reverse offset is applied when the display position is stored.
      FevRectangle  rectangle       = getTextGraphicFormat().getPositionedRectangle();
      rectangle                     = rectangle.translate(editRectanglePosition);
                  
      resizeHandleNW                = new FevGraphicResizeHandle(parent, this, 1);
      resizeHandleNE                = new FevGraphicResizeHandle(parent, this, 0);
      resizeHandleSE                = new FevGraphicResizeHandle(parent, this, 3);
      resizeHandleSW                = new FevGraphicResizeHandle(parent, this, 2);
      
      // Each handle starts on the corner it moves: id 0 top-left, 1 top-right, 2 bottom-right, 3
      // bottom-left.
      resizeHandleNE.setPosition(rectangle.getTopLeft());
      resizeHandleNW.setPosition(rectangle.getTopRight());
      resizeHandleSE.setPosition(rectangle.getBottomLeft());
      resizeHandleSW.setPosition(rectangle.getBottomRight());
      
      resizeHandleNE.setVisible(true);
      resizeHandleNW.setVisible(true);
      resizeHandleSE.setVisible(true);
      resizeHandleSW.setVisible(true);
         
      // Handles are registered at the fixed layer 3999, the same number showResizeHandles sets on
      // focus.
      parent.addManagedClerkedSubPanel(resizeHandleNE, 3999);
      parent.addManagedClerkedSubPanel(resizeHandleNW, 3999);
      parent.addManagedClerkedSubPanel(resizeHandleSE, 3999);
      parent.addManagedClerkedSubPanel(resizeHandleSW, 3999);
      
      // Edit state is set only after all four handles are created and registered.
      getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
   }
   
   public FevPageTextGraphicFormat getTextGraphicFormat() 
   {
      FevPageGraphicsFormat pageGraphicsFormat = getGraphicFormat();
      // The cast below is only valid for a text format, so any other format type is logged as
      // fatal first.
      if (!(pageGraphicsFormat instanceof FevPageTextGraphicFormat)) 
      {
         Log.fatal("Expecting FevPageTextGraphicFormat. Found: %s", pageGraphicsFormat.getClassName());
      }
      
      return (FevPageTextGraphicFormat) pageGraphicsFormat;
   }
   
   /**
    * Set position
    * 
    * @param position
    */
   @Override
   public void setPosition(final FevPoint position) 
   {
      // Handles are placed from the format's current width and height, so the size must be updated
      // before this is called. Example: position (10,20) with an 80 by 30 rectangle gives (10,20),
      // (90,20), (10,50) and (90,50).
      FevPageTextGraphicFormat textGraphicFormat = getTextGraphicFormat();
      FevRectangle  rectangle     = textGraphicFormat.getRectangle();

      resizeHandleNE.setPosition(position);
      resizeHandleNW.setPosition(position.translate(rectangle.getWidth(), 0));
      resizeHandleSE.setPosition(position.translate(0, rectangle.getHeight()));
      resizeHandleSW.setPosition(position.translate(rectangle.getWidth(), rectangle.getHeight()));
      
      super.setPosition(position);
   }

   @Override   
   public void gettingFocus() 
   {
      // Unlike the rectangle panel, this panel's own layer is left unchanged here; only the
      // handles are moved to 3999.
      showResizeHandles();
      
      super.gettingFocus();
   }
   
   @Override
   public void losingFocus() 
   {
      hideResizeHandles();
      // The master panel is repainted after the handles are hidden and before the superclass
      // handles focus loss.
      getMasterFormPanel().repaint();
      super.losingFocus();
   }
   
   /**
    * Hide resize handles
    */
   private void hideResizeHandles() 
   {
      resizeHandleNE.setVisible(false);
      resizeHandleNW.setVisible(false);
      resizeHandleSE.setVisible(false);
      resizeHandleSW.setVisible(false);
   }
   
   /**
    * Show resize handles
    */
   private void showResizeHandles() 
   {
      resizeHandleNE.setVisible(true);
      resizeHandleNW.setVisible(true);
      resizeHandleSE.setVisible(true);
      resizeHandleSW.setVisible(true);
          
      getFevGDIParent().setLayer(resizeHandleNE, 3999);
      getFevGDIParent().setLayer(resizeHandleNW, 3999);
      getFevGDIParent().setLayer(resizeHandleSE, 3999);
      getFevGDIParent().setLayer(resizeHandleSW, 3999);
   }
   
   /**
    * Dispose of resize handles
    */
   @Override
   public void disposeResizeHandles() 
   {
      // Releases all four handles; the fields still point to the disposed objects afterwards.
      resizeHandleNE.dispose();
      resizeHandleNW.dispose();
      resizeHandleSE.dispose();
      resizeHandleSW.dispose();
   }

   /**
    * Update size and position based on handle dragging
    * 
    * @param resizeHandle
    * @param dx
    * @param dy
    */
   @Override
   public void updateSizeAndPositionFromResizeHandle(FevGraphicResizeHandle resizeHandle, int dx, int dy) 
   {
      // All corner arithmetic below is in parent coordinates, using the stored rectangle
      // translated by the edit rectangle's position.
      FevPoint editRectanglePostion     = getMasterFormPanel().getEditRectangle().getPosition();
      FevRectangle   rectangle         = getTextGraphicFormat().getPositionedRectangle();
      rectangle                        = rectangle.translate(editRectanglePostion);

      FevRectangle updatedRectangle      = null;
      
      int resizeHandleID = resizeHandle.getResizeHandleID();
      
      FevPoint updatedResizeHandlePosition = resizeHandle.getPosition().translate(dx, dy);
      // Example: a handle at (200,80) dragged by dx -4, dy 6 gives (196,86), so the pointer corner
      // used below is (206,96).
      FevPoint pixelPosition         = updatedResizeHandlePosition.translate(10, 10);
      
      // The dragged corner moves to the pointer position and the opposite corner of the current
      // rectangle is kept.
      switch (resizeHandleID) 
      {
         // dragged corner becomes the top-left
         case 0: 
            // With (30,40)-(130,100) and pointer (25,35), the result is (25,35)-(130,100).
            FevPoint bottomRight  = rectangle.getBottomRight();
            updatedRectangle   = new FevRectangle(pixelPosition, bottomRight);
         break;
         
         // dragged corner becomes the top-right
         case 1:
            // Combines x from the fixed bottom-left with y from the pointer, and x from the
            // pointer with y from the fixed bottom-left; (30,40)-(130,100) with pointer (160,20)
            // gives (30,20) to (160,100).
            FevPoint topRight    = pixelPosition;
            FevPoint bottomLeft  = rectangle.getBottomLeft();  
            updatedRectangle   = new FevRectangle(
                                                            new FevPoint(bottomLeft.getX(), topRight.getY()),
                                                            new FevPoint(topRight.getX(), bottomLeft.getY()));
         break;
         
         // dragged corner becomes the bottom-right
         case 2:
            // Top-left stays fixed and the pointer becomes the opposite corner.
            FevPoint topLeft = rectangle.getTopLeft();
            updatedRectangle   = new FevRectangle(topLeft, pixelPosition);
         break;
         
         // dragged corner becomes the bottom-left
         case 3:
            // Top-right stays fixed; (30,40)-(130,100) with pointer (20,120) gives (20,40) to
            // (130,120).
            FevPoint topRight2   = rectangle.getTopRight();
            FevPoint bottomLeft2  = pixelPosition;        
            updatedRectangle   = new FevRectangle(
                                                            new FevPoint(bottomLeft2.getX(), topRight2.getY()),
                                                            new FevPoint(topRight2.getX(), bottomLeft2.getY()));
         break;         
        
         default:
            Log.fatal("Unexpected and unknown graphic resize handle id: %d", resizeHandleID);
         break;
      }
      
      // On rejection nothing is written, so format, panel position and handles keep their previous
      // values.
      if (!isUpdatedRectangleAcceptable(updatedRectangle)) 
      {
         return;
      }
      
      // The format stores only the new size, as a rectangle anchored at (0,0); its location goes
      // through setDisplayPosition below.
      getTextGraphicFormat().setRectangle(
          new FevRectangle(new FevPoint(0,0),
                                      updatedRectangle.getDimension()));
      
      // Must come after setRectangle, since setPosition reads the new width and height to place
      // the handles.
      setPosition(updatedRectangle.getTopLeft());
      // Stored relative to the edit rectangle: an edit rectangle at (40,60) and a top-left of
      // (140,160) give (100,100).
      getTextGraphicFormat().setDisplayPosition(updatedRectangle.getTopLeft().translate(-editRectanglePostion.getX(), -editRectanglePostion.getY()));
   }   

   /**
    * Is updated rectangle acceptable?
    *  
    * @param updatedRectangle
    */
   private boolean isUpdatedRectangleAcceptable(FevRectangle updatedRectangle) 
   {
      // A 50 by 8 result fails on height here, before the edit rectangle check runs.
      FevDimension updatedSize = updatedRectangle.getDimension();
      
      if (updatedSize.getWidth() < MINIMUM_WIDTH || updatedSize.getHeight() < MINIMUM_HEIGHT) 
      {
         return false;
      }
      
      // The edit rectangle's isSubset test against the updated rectangle decides the remaining
      // case.
      FevRectangle editRectangle = getMasterFormPanel().getEditRectangle();      
      if (!editRectangle.isSubset(updatedRectangle)) 
      {
         return false;
      }

      return true;
   }

    /**
    * Set up controlling of sub-panel visibility
    * 
    * @param totallyControllingOfSubPanelVisibility
    */
   @Override
   public void setTotallyControllingOfSubPanelVisibility(boolean totallyControllingOfSubPanelVisibility) 
   {
      super.setTotallyControllingOfSubPanelVisibility(totallyControllingOfSubPanelVisibility);
   }
    
   /**
    * Adjust size of panel to accommodate borders, etc.
    * 
    * @param deltaX
    * @param deltaY
    */
   @Override
   public void adjustSize(int deltaX, int deltaY) 
   {
   }
   
   /**
    * Paint GraphicFormatPanel
    * 
    * @param g2D
    */
   @Override
   public void paintGraphicFormatPanel(FevG2D g2D) 
   {
      // Nothing is painted while expanded; otherwise the text format paints itself.
      if (!isExpanded()) 
      {
         FevPageTextGraphicFormat textGraphicFormat = getTextGraphicFormat();
         textGraphicFormat.paint(g2D);
      }      
   }
   
   /**
    * Besides the subordinate layout, the group holds a literal heading line framed by blank lines.
    */
   private static final String LAYOUT_SCRIPT =
            "^layout:" + "TextGraphicFormatPanel" + "^" +
                  "^view:" + "init" + "^\n\n\n" +
                  "^group:"   + "marginGroup" + ":"   + "indent"     + ";"  + "3"             + ":" + "backgroundColor" + ";"   + "transparent" + "^" +
                     "\n\n" + 
                     "PAGE TEXT GRAPHIC FORMAT PANEL" +
                     "\n\n^subordinateLayout:textGraphicFormat^" +
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
   
   public static FevString getStaticLayoutScript() 
   {
      return new FevString(LAYOUT_SCRIPT);      
   }   
   
   @Override
   public FevString getLayoutScript() 
   {
      // Instance and static accessors both build a new FevString from the same script.
      return new FevString(LAYOUT_SCRIPT);      
   }  
   
   @Override
   public FevEditingMessages layoutSubordinate(FevDirectLayout layout,
                                        String subordinateID) 
   {
      // The ID must equal the subordinateLayout tag in LAYOUT_SCRIPT; the text format then adds
      // its own state to the layout.
      checkID(subordinateID, "textGraphicFormat");
      
      getTextGraphicFormat().addStateToLayout(layout);
      
      return FevEditingMessages.NO_MESSAGE;
   }

   /**
    * The layout name in this script is the same string getMessageLayoutID returns.
    */
   private static final String MESSAGE_SCRIPT =
            "^layout:" + "TextGraphicFormatPanelMessages" + "^" +
                  "^view:" + "messages" + "^" +
                     "^message:" + "testMessage" + ":" + "TEST" + "^" +
                  "^/view^" +
                  "^/layout^";
   
   public static FevString getStaticMessageScript() 
   {
      return new FevString(MESSAGE_SCRIPT);      
   }
   
   public static String getMessageLayoutID() 
   {
      return "TextGraphicFormatPanelMessages"; 
   }
}
