/*
 * Draws a 50-pixel diagonal double-arrow handle off the master form panel's bottom-right corner
 * and resizes the form as it is dragged. Each translatePosition adds its raw delta to an unsnapped
 * point and snaps that point to the pixel grid. Only when the snapped spot differs from the
 * current position does it move the handle and have the form take its size from it. During the
 * drag only the form outline plus the handle's square is invalidated, while startDrag and stopDrag
 * repaint the whole form and its field panels. getRestrictedMove clips a move through the base
 * class and then through the form's own size limits.
 */
package com.lanrevel.fevgdi.resizehandle;

import com.lanrevel.fevgdi.clerk.FevMasterFormPanelResizeHandleClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevMasterFormResizeHandle extends FevClerkedPanel 
{	
	/**
	 * Side length in pixels; drag also adds it to the outline's bottom-right so the invalidated
	 * area covers the handle.
	 */
	public final static int S = 50;
	
	public final static float P = 0.5f;
	public final static float Q = 0.3f;
	
	public static final FevColor arrowColor = FevColor.getResizeHandleColor(); 
	
	/**
	 * Same closed ten-point double-arrow outline from (0,0) to (S,S), with PS = 25 and QPS = 7.5
	 * for S = 50.
	 */
	public static final FevPoint points[] = new FevPoint[10];
	
	static
	{
		float PS = P * S;
		float QPS = Q * P * S;
		
		points[0] = new FevPoint(0,0);							
		points[1] = new FevPoint(PS,0);							
		points[2] = new FevPoint(PS-QPS, QPS);					
		points[3] = new FevPoint(S-QPS, S-PS+QPS);
		points[4] = new FevPoint(S, S-PS);					
		points[5] = new FevPoint(S, S);							
		points[6] = new FevPoint(S-PS, S);						
		points[7] = new FevPoint(S-PS+QPS, S-QPS);					
		points[8] = new FevPoint(QPS, PS-QPS);							
		points[9] = new FevPoint(0, PS);			
	}
	
	public FevMasterFormResizeHandle(FevMasterFormPanel parentMasterFormPanel)
	{		
		super(parentMasterFormPanel);
		setFevClerk(new FevMasterFormPanelResizeHandleClerk(this));
		
		setSize(S,S);
		setOpaque(false);
		setIDString(new FevString("Master Form Resize Handle"));
	}
	
	public FevMasterFormPanel getParentMasterFormPanel()
	{
		FevClerkedPanel parent = getFevGDIParent();
		if (!(parent instanceof FevMasterFormPanel))
		{
			Log.fatal("Expecting FevMasterFormPanel. Found %s", parent.getClass()); 
		}
		return (FevMasterFormPanel) parent; 
	}
	
	/**
	 * Drag position before snapping, set in startDrag and advanced by translatePosition so
	 * sub-grid deltas accumulate; translatePosition before any startDrag would dereference null
	 * here.
	 */
	private FevPoint unsnappedDragPosition;
	private boolean beingDragged;
	public boolean isBeingDragged()
	{
		return beingDragged;
	}
	
	/**
	 * The flag is set before super.startDrag and cleared after super.stopDrag, so it reads true
	 * during both base calls.
	 */
	public  void startDrag()
	{
		unsnappedDragPosition = getPosition();	
		beingDragged = true;
		super.startDrag();

		getParentMasterFormPanel().repaint();
		getParentMasterFormPanel().repaintAllFieldPanels();
	}	
	
	public FevPoint drag(int deltaX, int deltaY)
	{
			FevPoint delta = super.drag(deltaX, deltaY);
			
			// invalidate the form outline including the handle hanging off its bottom right corner
			FevRectangle outlineRectangle = getParentMasterFormPanel().getOutlineRectangle();
			FevRectangle expandedRectangle = new FevRectangle(outlineRectangle.getTopLeft(), outlineRectangle.getBottomRight().translate(S, S));
			getParentMasterFormPanel().invalidate(expandedRectangle);
			return delta;
	}
	
	public void stopDrag()
	{
		super.stopDrag();
		beingDragged = false;
		
		getParentMasterFormPanel().repaint();
		getParentMasterFormPanel().repaintAllFieldPanels();
	}
	
	/**
	 * Unlike startDrag and stopDrag, this repaints nothing itself.
	 */
	public void translatePosition(int deltaX, int deltaY)
	{
		unsnappedDragPosition = unsnappedDragPosition.translate(deltaX, deltaY);			
		updatePositionFromPixelPosition(unsnappedDragPosition);
	}
	
	/**
	 * The snapped point serves both as the handle's new position and as the form's new size
	 * source; an unchanged snap leaves both alone.
	 */
	private void updatePositionFromPixelPosition(FevPoint pixelPosition)
	{		
		FevMasterFormPanel masterFormPanel = getParentMasterFormPanel();
		FevPoint restrictedPosition = FevPanel.getClosestGridPointInPixelsToPixelPoint(pixelPosition);		
		if (!getPosition().equals(restrictedPosition))		
		{
			setPosition(restrictedPosition);
			
			masterFormPanel.updateSizeFromResizeHandlePosition(restrictedPosition);			
		}						
	}

	/**
	 * The base class clips the move first; the handle's position after that move is passed to the
	 * form as its new bottom-right, with the clipped delta as the size change, and the form's
	 * answer is returned.
	 */
	public FevPoint getRestrictedMove(FevPanel parentPanel, int deltaX, int deltaY)
	{
		if (!getParentMasterFormPanel().equals(parentPanel))
		{
			Log.fatal("Expecting parent panel to be the master form panel. Found: %s", parentPanel);
		}

		// ask the parent first
		FevPoint restricted = super.getRestrictedMove(parentPanel, deltaX, deltaY);						
		
		// ask the master form panel if its bottom right corner has
		// to be restricted
		FevPoint updatedBottomRightPosition = getPosition().translate(restricted);
		FevPoint requestedChangeInSize = restricted;
		return getParentMasterFormPanel().getRestrictedChangeInSize(updatedBottomRightPosition, requestedChangeInSize);
	}
	
	/**
	 * Fills the arrow outline, so the handle's square is drawn only where the arrow is.
	 */
	public void paintFevPanel(FevG2D g2D)
	{
		g2D.fillPolygon(arrowColor, points);		
	}
}
