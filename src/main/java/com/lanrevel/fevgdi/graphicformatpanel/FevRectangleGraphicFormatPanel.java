/*
 * Wraps a page rectangle graphic format as an editable panel with four corner resize handles that
 * follow its position and size. The constructor sizes the panel from the format, places the
 * handles on the rectangle's corners in parent coordinates, registers them with the parent and
 * puts the clerk into edit state. Handle drags arrive in updateSizeAndPositionFromResizeHandle,
 * which builds a new rectangle, checks it against a minimum size and the edit rectangle, then
 * writes size and display position back to the format and repositions the handles. Focus changes
 * show or hide the handles, and painting is left to the format unless the panel is expanded.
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
import com.lanrevel.pagegraphics.FevPageRectangleGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Wrapper for a graphic rectangle
 */
public class FevRectangleGraphicFormatPanel extends FevGraphicFormatPanel  
{
   /**
    * A drag that would make the width or height smaller than 10 is ignored by
    * isUpdatedRectangleAcceptable.
    */
   public static final int MINIMUM_WIDTH   = 10;
   public static final int MINIMUM_HEIGHT  = 10;

   /**
    * Each handle gets an id from 0 to 3 at construction, and that id, not the field name, picks
    * the branch in updateSizeAndPositionFromResizeHandle and so which corner of the rectangle the
    * handle moves.
    */
   private FevGraphicResizeHandle resizeHandleNW;
   private FevGraphicResizeHandle resizeHandleNE;
   private FevGraphicResizeHandle resizeHandleSE;
   private FevGraphicResizeHandle resizeHandleSW;

   /**
    * The subordinateLayout tag names the ID that layoutSubordinate checks, so the two strings must
    * stay in step.
    */
   private static final String LAYOUT_SCRIPT =
            "^layout:" + "RectangleGraphicFormatPanel" + "^" +
                  "^view:" + "init" + "^\n" +
                  "^group:"   + "marginGroup" + ":"   + "indent"     + ";"  + "3"             + ":" + "backgroundColor" + ";"   + "transparent" + "^" +
                     "^subordinateLayout:rectangleGraphicFormat^" +
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";

   /**
    * Constructor
    * 
    * @param parent
    * @param pageRectangleGraphicFormat
    */
   public FevRectangleGraphicFormatPanel(final FevMasterFormPanel parent, 
                                         final FevPageRectangleGraphicFormat pageRectangleGraphicFormat) 
   {
      super(parent, 
            pageRectangleGraphicFormat);
      
      setSize(getPanelSizeFromFormat());
      setOpaque(false);
      
      //  edit rectangle position
      FevPoint editRectanglePosition = getMasterFormPanel().getEditRectangle().getPosition();
          
      // The positioned rectangle is offset by the edit rectangle's position so the handles land in
      // the parent's coordinates; updateSizeAndPositionFromResizeHandle subtracts the same offset
      // before storing the display position.
      FevRectangle  rectangle        = getRectangleGraphicFormat().getPositionedRectangle();
      rectangle                      = rectangle.translate(editRectanglePosition);

      resizeHandleNW                 = new FevGraphicResizeHandle(parent, this, 1);
      resizeHandleNE  = new FevGraphicResizeHandle(parent, this, 0);
      resizeHandleSE           = new FevGraphicResizeHandle(parent, this, 3);
      resizeHandleSW           = new FevGraphicResizeHandle(parent, this, 2);
       
      // Each handle starts on the corner it moves when dragged: id 0 top-left, 1 top-right, 2
      // bottom-right, 3 bottom-left.
      resizeHandleNE.setPosition(rectangle.getTopLeft());
      resizeHandleNW.setPosition(rectangle.getTopRight());
      resizeHandleSE.setPosition(rectangle.getBottomLeft());
      resizeHandleSW.setPosition(rectangle.getBottomRight());
      
      resizeHandleNE.setVisible(true);
      resizeHandleNW.setVisible(true);
      resizeHandleSE.setVisible(true);
      resizeHandleSW.setVisible(true);
      
      // The handles are registered one layer number below this panel's own layer.
      parent.addManagedClerkedSubPanel(resizeHandleNE,getLayer() - 1);
      parent.addManagedClerkedSubPanel(resizeHandleNW,getLayer() - 1);
      parent.addManagedClerkedSubPanel(resizeHandleSE,getLayer() - 1);
      parent.addManagedClerkedSubPanel(resizeHandleSW,getLayer() - 1);
         
      // Edit state is set only after all four handles exist and are registered with the parent.
      getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
   }
   
   /**
    * Set position
    * 
    * @param position
    */
   @Override
   public void setPosition(final FevPoint position) 
   {
      // Handle positions are derived from the format's current width and height, so the format
      // must already hold the new size when this runs. Example: position (50,40) with a 100 by 60
      // rectangle puts the handles at (50,40), (150,40), (50,100) and (150,100).
      final FevPageRectangleGraphicFormat rectangleGraphicFormat = getRectangleGraphicFormat();
      final FevRectangle rectangle    = rectangleGraphicFormat.getRectangle();

      resizeHandleNE.setPosition(position);
      resizeHandleNW .setPosition(position.translate(rectangle.getWidth(), 0));
      resizeHandleSE         .setPosition(position.translate(0, rectangle.getHeight()));
      resizeHandleSW.setPosition(position.translate(rectangle.getWidth(), rectangle.getHeight()));
      
      super.setPosition(position);
   }

   public FevPageRectangleGraphicFormat getRectangleGraphicFormat() 
   {
      final FevPageGraphicsFormat pageGraphicsFormat = getGraphicFormat();
      
      if (!(pageGraphicsFormat instanceof FevPageRectangleGraphicFormat)) 
      {
         Log.fatal("Expecting FevPageEllipseGraphicFormat. Found: %s", pageGraphicsFormat.getClassName());
      }
      
      return (FevPageRectangleGraphicFormat) pageGraphicsFormat;
   }
   
   @Override
   public void gettingFocus() 
   {
       // The panel goes to layer 4000 and showResizeHandles then puts every handle at 3999,
       // keeping them adjacent to it.
       getFevGDIParent().setLayer(this, 4000);
      
       showResizeHandles();
       
      super.gettingFocus();
   }

   @Override
   public void losingFocus() 
   {
      // Only visibility changes here; the handles stay registered with the parent until
      // disposeResizeHandles.
      hideResizeHandles();
      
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
      // Releases all four handles; after this the fields still refer to the disposed handles.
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
   public void updateSizeAndPositionFromResizeHandle(final FevGraphicResizeHandle resizeHandle, final int dx, final int dy) 
   {
      // Works in parent coordinates: the stored rectangle is translated by the edit rectangle's
      // position, as in the constructor.
      final FevPoint  editRectanglePosition   = getMasterFormPanel().getEditRectangle().getPosition();
      FevRectangle   rectangle       = getRectangleGraphicFormat().getPositionedRectangle();
      rectangle                      = rectangle.translate(editRectanglePosition);

      FevRectangle updatedRectangle   = null;
      
      final int resizeHandleID = resizeHandle.getResizeHandleID();
      
      final FevPoint updatedResizeHandlePosition = resizeHandle.getPosition().translate(dx, dy);
      // Example: a handle at (100,50) dragged by dx 5, dy -3 gives (105,47), and the pointer
      // corner used below is (115,57).
      final FevPoint pixelPosition       = updatedResizeHandlePosition.translate(10, 10);
      
      // The dragged corner takes the pointer position while the opposite corner of the current
      // rectangle stays fixed.
      switch (resizeHandleID) 
      {
         // dragged corner becomes the top-left
         case 0: 
            // Bottom-right stays fixed; e.g. a rectangle (20,30)-(120,90) with pointer (15,25)
            // becomes (15,25)-(120,90).
            final FevPoint bottomRight = rectangle.getBottomRight();
            updatedRectangle = new FevRectangle(pixelPosition, bottomRight);
         break;
         
         // dragged corner becomes the top-right
         case 1:
            // Mixes coordinates: x from the fixed bottom-left and y from the pointer give one
            // corner, x from the pointer and y from the fixed bottom-left give the other. With
            // (20,30)-(120,90) and pointer (150,10) the result spans (20,10) to (150,90).
            final FevPoint topRight       = pixelPosition;
            final FevPoint bottomLeft = rectangle.getBottomLeft();
            updatedRectangle        = new FevRectangle(new FevPoint(bottomLeft.getX(), topRight.getY()),
                                                                         new FevPoint(topRight.getX(), bottomLeft.getY()));
         break;
         
         // dragged corner becomes the bottom-right
         case 2:
            // Top-left stays fixed and the pointer becomes the far corner.
            final FevPoint topLeft = rectangle.getTopLeft();
            updatedRectangle     = new FevRectangle(topLeft, pixelPosition);
         break;
         
         // dragged corner becomes the bottom-left
         case 3:
            // Top-right stays fixed; with (20,30)-(120,90) and pointer (10,110) the result spans
            // (10,30) to (120,110).
            final FevPoint topRight2  = rectangle.getTopRight();
            final FevPoint bottomLeft2  = pixelPosition;
            updatedRectangle         = new FevRectangle(new FevPoint(bottomLeft2.getX(), topRight2.getY()),
                                                 new FevPoint(topRight2.getX(), bottomLeft2.getY()));
         break;         
        
         default:
            Log.fatal("Unexpected and unknown graphic resize handle id: %d", resizeHandleID);
         break;
      }

      // A rejected drag returns before anything is written, so the format, panel position and
      // handles are left as they were.
      if (!isUpdatedRectangleAcceptable(updatedRectangle)) 
      {
         return;
      }
      
      // The format keeps only the size, as a rectangle anchored at (0,0); its location is stored
      // separately through setDisplayPosition.
      final FevRectangle panelSizedRectangle = new FevRectangle(new FevPoint(0,0),
                                                                           updatedRectangle.getDimension());
      
      getRectangleGraphicFormat().setRectangle(panelSizedRectangle);
      // Must follow setRectangle, because setPosition places the handles from the format's width
      // and height.
      setPosition(updatedRectangle.getTopLeft());

      // Stores the top-left relative to the edit rectangle: an edit rectangle at (40,60) and a new
      // top-left of (140,160) store (100,100).
      getRectangleGraphicFormat().setDisplayPosition(updatedRectangle.getTopLeft().translate(-editRectanglePosition.getX(), -editRectanglePosition.getY()));
   }
   
   /**
    * Is updated rectangle acceptable?
    *  
    * @param updatedRectangle
    */
   private boolean isUpdatedRectangleAcceptable(final FevRectangle updatedRectangle) 
   {
      // Size is checked first; e.g. a 9 by 50 rectangle fails here before the edit rectangle is
      // consulted.
      final FevDimension updatedSize = updatedRectangle.getDimension();
      
      if (updatedSize.getWidth() < MINIMUM_WIDTH || updatedSize.getHeight() < MINIMUM_HEIGHT) 
      {
         return false;
      }
      
      // The edit rectangle's isSubset test against the new rectangle must also pass.
      FevRectangle editRectangle = getMasterFormPanel().getEditRectangle();      
      if (!editRectangle.isSubset(updatedRectangle)) 
      {
         return false;
      }
      
       return true;
   }

    /**
    * Adjust size of panel to accomodate borders, etc.
    * 
    * @param deltaX
    * @param deltaY
    */
   @Override
   public void adjustSize(int deltaX, int deltaY) 
   {
       /* Unused */
   }
   
   /**
    * Enter expanded state
    * 
    * @param previousState
    */
   @Override
   public void enterExpandedState(final int previousState) 
   {
      super.enterExpandedState(previousState);
   }
   
   /**
    * Paint GraphicFormatPanel
    * 
    * @param g2D
    */
   @Override
   public void paintGraphicFormatPanel(final FevG2D g2D) 
   {
      // While expanded nothing is painted here; otherwise the format paints itself with the given
      // graphics.
      if (!isExpanded()) 
      {
         FevPageRectangleGraphicFormat rectangleGraphicFormat = getRectangleGraphicFormat();
         rectangleGraphicFormat.paint(g2D);
      }
   }
   
   public static FevString getStaticLayoutScript() 
   {
      return new FevString(LAYOUT_SCRIPT);      
   }   
   
   /**
    * Instance and static accessors return a new FevString built from the same script.
    */
   @Override
   public FevString getLayoutScript() 
   {
      return new FevString(LAYOUT_SCRIPT);      
   }  
   
   @Override
   public FevEditingMessages layoutSubordinate(final FevDirectLayout layout,
                                        final String subordinateID) 
   {
      // The ID must match the subordinateLayout tag in LAYOUT_SCRIPT; on a match the format adds
      // its own state to the layout.
      checkID(subordinateID, "rectangleGraphicFormat");
      
      getRectangleGraphicFormat().addStateToLayout(layout);
      
      return FevEditingMessages.NO_MESSAGE;
   }

   /**
    * The layout name inside this script is the same string getMessageLayoutID returns.
    */
   private static final String MESSAGE_SCRIPT =
            "^layout:" + "RectangleGraphicFormatPanelMessages" + "^" +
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
      return "RectangleGraphicFormatPanelMessages"; 
   }
}
