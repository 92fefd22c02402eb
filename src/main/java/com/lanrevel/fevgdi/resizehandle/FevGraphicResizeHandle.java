/*
 * Shows a round 20-pixel handle on the master form panel for a point of a graphic format panel and
 * forwards drags of it to that panel. The handle neither snaps nor restricts itself:
 * translatePosition passes each delta straight to the graphic format panel, and getRestrictedMove
 * returns the delta untouched. setPosition takes the graphic panel's corner point and centres the
 * handle on it. stopDrag resets and repaints the graphic panel and places the handle on layer 9 of
 * the form.
 */
package com.lanrevel.fevgdi.resizehandle;

import com.lanrevel.fevgdi.clerk.pagegraphicformatpanel.FevGraphicResizeHandleClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.geom.Ellipse2D;

public class FevGraphicResizeHandle extends FevClerkedPanel
{			
	/**
	 * Values for resizeHandleID; this class stores the value and returns it from getResizeHandleID
	 * but does not act on it itself.
	 */
	public static final int RESIZE_HANDLE_NE = 0;
	public static final int RESIZE_HANDLE_NW = 1;
	public static final int RESIZE_HANDLE_SW = 2;
	public static final int RESIZE_HANDLE_SE = 3;
	public static final int RESIZE_HANDLE_0 = 4;
	public static final int RESIZE_HANDLE_1 = 5;
	
	/**
	 * Diameter in pixels of the round handle; the constructor sizes the panel to S by S and
	 * setPosition shifts by half of it.
	 */
	public final static int S = 20;
	
	public final static float P = 0.5f;
	public final static float Q = 0.3f;
	
	public static final FevColor arrowColor = FevColor.getResizeHandleColor(); 
	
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
	
	/**
	 * The panel this handle resizes; it is separate from the GDI parent, which is the master form
	 * panel passed to super.
	 */
	private FevGraphicFormatPanel graphicFormatPanel;
	private int resizeHandleID;
	
	/**
	 * parentMasterFormPanel becomes the GDI parent that is repainted, while graphicFormatPanel
	 * receives the drag deltas.
	 */
	public FevGraphicResizeHandle(FevMasterFormPanel parentMasterFormPanel, FevGraphicFormatPanel graphicFormatPanel, int resizeHandleID)
	{
		super(parentMasterFormPanel);
		this.graphicFormatPanel = graphicFormatPanel;
		this.resizeHandleID = resizeHandleID;
		
		setFevClerk(new FevGraphicResizeHandleClerk(this));
		
		setSize(S,S);
		setOpaque(false);
		setIDString(new FevString("Graphic Resize Handle"));

	}
	
	public int getResizeHandleID()
	{
		return resizeHandleID;
	}
	
	/**
	 * With S = 20 a corner at (100,60) puts the handle's top-left at (90,50), so the circle is
	 * centred on the corner.
	 */
	public void setPosition(FevPoint positionOfTheGraphicPanelCorner)
	{
		// center the handle on the corner
		int deltaX = -S / 2;
		int deltaY = -S / 2;
		FevPoint topLeft = positionOfTheGraphicPanelCorner.translate(deltaX, deltaY);
		super.setPosition(topLeft);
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
	
	private boolean beingDragged;
	public boolean isBeingDragged()
	{
		return beingDragged;
	}
	
	/**
	 * The flag is set before super.startDrag, so it already reads true during that call; the form
	 * and all its field panels are then repainted.
	 */
	public  void startDrag()
	{
		beingDragged = true;
		super.startDrag();
		getParentMasterFormPanel().repaint();
		getParentMasterFormPanel().repaintAllFieldPanels();
	}	
	
	public FevPoint drag(int deltaX, int deltaY)
	{
		FevPoint delta = super.drag(deltaX, deltaY);
		getParentMasterFormPanel().repaint();
		return delta;
		
	}
	
	/**
	 * After the base drag ends, the graphic panel is reset and repainted and the handle is put on
	 * layer 9 of the form before the form repaints.
	 */
	public void stopDrag()
	{
		super.stopDrag();
		beingDragged = false;
		
		graphicFormatPanel.reset();
		graphicFormatPanel.repaint();
		getParentMasterFormPanel().setLayer(this, 9);	
		getParentMasterFormPanel().repaint();
	}
	
	/**
	 * The handle does not move itself here; the raw delta and this handle go to the graphic panel,
	 * which updates its size and position from them.
	 */
	public void translatePosition(int deltaX, int deltaY)
	{
		graphicFormatPanel.updateSizeAndPositionFromResizeHandle(this, deltaX, deltaY);
	}

	/**
	 * Returns the requested delta unchanged: neither the base class nor any panel clips it here,
	 * unlike the other resize handles.
	 */
	public FevPoint getRestrictedMove(FevPanel parentPanel, int deltaX, int deltaY) 
	{
		return new FevPoint(deltaX, deltaY);
	}

	/**
	 * Fills a circle S pixels across inside the handle's square.
	 */
	public void paintFevPanel(FevG2D g2D)
	{
		g2D.fill(arrowColor, new Ellipse2D.Double(0, 0, S, S));
	}
	
}
