/*
 * Draws a 50-pixel diagonal double-arrow handle inside an atomic field panel and turns drags of it
 * into resizes of that panel, whose lower-right corner is taken from the handle's top-left
 * position. A drag runs startDrag, then translatePosition and drag for each move, then stopDrag.
 * translatePosition adds each raw delta to a private unsnapped point, snaps that point to the cell
 * grid and resizes the parent only when the snapped spot differs. getRestrictedMove lets the base
 * class clip a move first and then lets the parent panel clip the resulting size change.
 */
package com.lanrevel.fevgdi.resizehandle;

import com.lanrevel.fevgdi.clerk.FevAtomicFieldPanelResizeHandleClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAtomicFieldResizeHandle extends FevClerkedPanel 
{	
	/**
	 * Side length in pixels; the constructor sizes the panel to S by S and the arrow polygon is
	 * scaled from it.
	 */
	public final static int S = 50;
	
	/**
	 * P scales the arrow-head legs and Q, times P, sets how far the shaft corners sit inside them;
	 * with S = 50 the block below gets PS = 25 and QPS = 7.5.
	 */
	public final static float P = 0.5f;
	public final static float Q = 0.3f;
	
	public static final FevColor arrowColor = FevColor.getResizeHandleColor(); 
	
	public static final FevPoint points[] = new FevPoint[10];
	
	/**
	 * Traces a closed ten-point outline of a double-headed arrow from (0,0) to (S,S); with S = 50
	 * the first head spans (0,0), (25,0) and (0,25), and the shaft leaves it at (17.5,7.5) and
	 * (7.5,17.5).
	 */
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
	
	public FevAtomicFieldResizeHandle(FevAtomicFieldPanel atomicFieldPanel)
	{		
		super(atomicFieldPanel);
		setFevClerk(new FevAtomicFieldPanelResizeHandleClerk(this));
		
		setSize(S,S);
		setOpaque(false);
		setIDString(new FevString("Atomic Field Resize Handle"));
	}
	
	public FevAtomicFieldPanel getParentAtomicFieldPanel()
	{
		FevClerkedPanel parent = getFevGDIParent();
		if (!(parent instanceof FevAtomicFieldPanel))
		{
			Log.fatal("Expecting FevAtomicFieldPanel. Found %s", parent.getClass()); 
		}
		return (FevAtomicFieldPanel) parent; 
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}
	
	/**
	 * Drag position before snapping, set in startDrag and advanced by every translatePosition, so
	 * deltas smaller than a grid cell add up instead of being lost; three moves of 4 pixels leave
	 * it 12 pixels further on even if the snapped handle has not moved. translatePosition before
	 * any startDrag would dereference null here.
	 */
	private FevPoint unsnappedDragPosition;
	private boolean beingDragged;
	public boolean isBeingDragged()
	{
		return beingDragged;
	}
	
	/**
	 * The flag is set before super.startDrag and cleared only after super.stopDrag, so
	 * isBeingDragged reads true during both base calls.
	 */
	public  void startDrag()
	{
		unsnappedDragPosition = getPosition();	
		beingDragged = true;
		super.startDrag();

		getParentAtomicFieldPanel().repaint();
		getParentAtomicFieldPanel().repaintAllComponents();
	}	
	
	public FevPoint drag(int deltaX, int deltaY)
	{
			FevPoint delta = super.drag(deltaX, deltaY);
			getParentAtomicFieldPanel().repaint();
			return delta;
	}
	
	public void stopDrag()
	{
		super.stopDrag();
		beingDragged = false;

		getParentAtomicFieldPanel().repaint();
		getParentAtomicFieldPanel().repaintAllComponents();
	}
	
	public void translatePosition(int deltaX, int deltaY)
	{
		unsnappedDragPosition = unsnappedDragPosition.translate(deltaX, deltaY);			
		updatePositionFromPixelPosition(unsnappedDragPosition);
		getParentAtomicFieldPanel().repaintAllComponents();
	}
	
	/**
	 * Converting the pixel point to cells and back yields a grid-aligned point; the handle and the
	 * field panel's lower-right corner change only when that point differs from the current
	 * position, so moves within one cell cause no resize.
	 */
	private void updatePositionFromPixelPosition(FevPoint pixelPosition)
	{		
		FevAtomicFieldPanel atomicFieldPanel = getParentAtomicFieldPanel();
		FevPoint bottomRightInPixels = atomicFieldPanel.getClosestCharacterGridPointInPixels(pixelPosition);
		FevPoint bottomRightInCells = FevPanel.getClosestGridPointInCells(pixelPosition);
		
		// snap the handle to the closest grid cell
		FevPoint restrictedPosition = FevPanel.getPixelPointFromCellPoint(bottomRightInCells);
		if (!getPosition().equals(restrictedPosition))
		{
			setPosition(restrictedPosition);
			atomicFieldPanel.setSizeFromLowerRightPoint(restrictedPosition);			
		}						
	}

	/**
	 * The base class clips the move first; the handle's top-left after that move is then handed to
	 * the field panel as its new lower-right corner, with the clipped delta as the size change,
	 * and the panel's answer is returned.
	 */
	public FevPoint getRestrictedMove(FevPanel parentPanel, int deltaX, int deltaY)
	{
		if (!getParentAtomicFieldPanel().equals(parentPanel))
		{
			Log.fatal("Expecting parent panel to be the master form panel. Found: %s", parentPanel);
		}

		// ask the parent first
		FevPoint restricted = super.getRestrictedMove(parentPanel, deltaX, deltaY);						
		
		// ask the atomic field panel if the bottom right corner of the field panel has
		// to be restricted
		FevPoint updatedBottomRightPosition = getPosition().translate(restricted);
		FevPoint requestedChangeInSize = restricted;
		return getParentAtomicFieldPanel().getRestrictedChangeInSize(updatedBottomRightPosition, requestedChangeInSize);
	}
	
	public void paintFevPanel(FevG2D g2D)
	{
		g2D.fillPolygon(arrowColor, points);		
	}
}
