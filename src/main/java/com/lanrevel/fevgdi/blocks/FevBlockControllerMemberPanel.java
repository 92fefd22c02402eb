/*
 * Shows one block controller member as a draggable panel labelled with the member's description.
 * The panel is tinted by the member's visibility and outlined when the parent block controller
 * gives it focus. The constructor sizes the panel from the description text in a triple-scale
 * font, and painting reuses that font and the BORDER offset so the text sits inside that size.
 * Dragging needs startDrag before translatePosition, because startDrag seeds the position that
 * each translation then moves.
 */
package com.lanrevel.fevgdi.blocks;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.blocks.FevBlockControllerMemberPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevBlockControllerMemberPanel extends FevLayoutClerkedPanel 
	{

	/**
	 * Padding in pixels around the description: the constructor passes twice this value to resize,
	 * and painting starts the text this far in from the left and top.
	 */
	public static final int BORDER=20;
	
	private static final FevColor blockVisibleColor=FevColor.COLOR_BACKGROUND_OFFICE_GREEN;
	private static final FevColor blockNotVisibleColor=FevColor.COLOR_BACKGROUND_OFFICE_SALMON;
	private FevBlockControllerMember blockControllerMember;
	/**
	 * Drag position built up from translatePosition deltas; it is null until startDrag first runs.
	 */
	private  FevPoint unsnappedDragPosition;
	private boolean beingDragged;
	

	
    public FevBlockControllerMemberPanel(FevBlockController parentBlockController,FevBlockControllerMember blockControllerMember) 
    	{
    	super(parentBlockController);
    	
        this.blockControllerMember=blockControllerMember;
        
    	setFevClerk
    		(
    		new FevBlockControllerMemberPanelClerk(this)
    		);
    	
    	FevMasterFormPanel blockControllerOwner=parentBlockController.getParentMasterFormPanel();
        FevMasterForm parentMasterForm=blockControllerOwner.getMasterForm();
        parentMasterForm.getFormType();
    	FevString panelDescription=null;
    	panelDescription=blockControllerMember.getPanelDescription();

    	
    	// The font must be set before measuring, since the size below is measured with getFont().
    	setFont(FevFont.getDefaultFont().getCopyWithChangedScaleFactor((float)3.0));
    	FevDimensionFloat descriptionSize=getFont().getFloatBoundingDimensionOfSingleLineString(panelDescription);
    	setSize(descriptionSize.resize((float)(BORDER*2.0),(float)(BORDER*2.0)).getDimension());
    	}
    
    
    public FevBlockControllerMember getBlockControllerMember()
        {
        return blockControllerMember;
        }

    public FevBlockController getParentBlockController()
        {
        FevClerkedPanel clerkedPanel=getFevGDIParent();
        if(!(clerkedPanel instanceof FevBlockController))
            {
            // This only logs; the cast below still requires the parent to be a FevBlockController.
            Log.fatal("Expecting FevBlockController. Found: %s",clerkedPanel.getClassName());
            }
        return (FevBlockController)clerkedPanel;
        }

    
    public boolean hasBlockControllerFocus()
        {
        // Focus is held by the parent controller, so the panel asks it whether this panel is the
        // focused one.
        return getParentBlockController().hasBlockControllerFocus(this);
        }
    
    @Override
    public void startDrag()
        {
        FevLocalFrame.setMoveCursor();

        unsnappedDragPosition=getPosition();
        fevGDIParentClerked.setLayer(this,4000);
        beingDragged=true;
        getFevGDIParent().repaint();
        }

    public void enterDisplayState(int previousState)
        {
        }

    

    @Override
    public void translatePosition(int dx,int dy)
    	{
    	// The old rectangle is taken before moving so the area the panel leaves is repainted too;
    	// e.g. a panel at (100,50) moved by (5,-3) invalidates both its rectangle at (100,50) and
    	// its new one at (105,47).
    	FevRectangle currentRectangle=new FevRectangle(unsnappedDragPosition,getSize());
    	// Moves the stored position rather than re-reading getPosition, so any change setPosition
    	// makes to the position is not carried into the next step.
    	unsnappedDragPosition=unsnappedDragPosition.translate(dx,dy);
    	setPosition(unsnappedDragPosition);
    	getFevGDIParent().invalidate(getPanelRectangle());
    	getFevGDIParent().invalidate(currentRectangle);
    	}

    
    @Override
    public void paintFevPanel(FevG2D g2D)
        {
        boolean hasFocus=hasBlockControllerFocus();
        // draw background box
        if(getBlockControllerMember().isVisible())
            {
            // Green fill marks a visible member, salmon below a hidden one.
            g2D.fill(blockVisibleColor,getBoundingRectangle());
            }
        else
            {
            g2D.fill(blockNotVisibleColor,getBoundingRectangle());
            }
        // now draw border if focus
        if(hasFocus)
            {
            // A 2-pixel black stroke, drawn on the inner rectangle of the bounds, marks the
            // focused member.
            g2D.draw(new FevStroke((float)2.0,FevColor.Color_Fev_Black),getBoundingRectangle().getInnerRectangle());
            }
        // now draw string
        FevString panelDescription=getBlockControllerMember().getPanelDescription();
        // The y value is the text baseline, so BORDER plus the font ascent puts the top of the
        // text about BORDER pixels below the panel top, matching the padding added in the
        // constructor.
        g2D.drawString
            (
            panelDescription,
            getFont(),
            (float)BORDER,
            (int)(BORDER+getFont().getAscent())
            );     
        }
    }
