/*
 * Clerk for a FevFieldWidget that shows the widget's briefing text on click and drives the colour
 * feedback while the widget is dragged. It starts in STATE_ACTIVE with no rules of its own, always
 * allows a left-button drag, and returns drag information that names the widget itself.
 * startingDrag, dragging and stoppingDrag recolour the font and set a border stroke of width 2.
 * The widget starts in the forbidden colour, switches between allowed and forbidden on each drag
 * step according to isDroppable, and takes the docked colours once the field is torn off and its
 * size and positions are restored.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFieldWidgetClerk extends FevClerk
	{
	static FevStateRule[] rules = {

		};
	
	public FevFieldWidgetClerk(FevFieldWidget panel)
		{
		super(panel);	
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_ACTIVE);
		}
	
	public FevFieldWidget getFieldWidget()
		{
		if (!(clerkedPanel instanceof FevFieldWidget))
			Log.fatal("Expecting FevFieldWidget found %s", clerkedPanel.getClass());
		return (FevFieldWidget)clerkedPanel;
		}
	
	public FevString getName()
		{
		return new FevString("FieldWidget");
		}
	
	public FevString getDesc()
		{
		return new FevString("Field Widget Clerk. Type: ").concat(((FevFieldWidget)clerkedPanel).getTypeDesc());
		}
	
	public FevDragPanelInfo getDragPanelInfo()
		{
		return new FevDragPanelInfo(clerkedPanel, 1);
		}
	
	/**
	 * Returns true without looking at info, so a left-button drag is allowed from any source.
	 */
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo info)
		{
		return true;
		}
	
	 
	public int doAction(int action, FevEvent event)
		{
		int status = super.doAction(action, event);
		if (status != FevEvent.UNKNOWN_ACTION) return status;
		switch(action)
			{
		case ACTION_CLICK:
			return actionClick(event);
		
			default:
				return FevEvent.UNKNOWN_ACTION;
			}	
		}
	
	protected int actionClick(FevEvent event)
	 {
		getFieldWidget().displayBriefingText();
		return FevEvent.NO_ERROR;
	 }
	
	/**
	 * Calls setLockDownPosition before recolouring. The widget shows the forbidden colour until
	 * the first dragging call checks isDroppable.
	 */
	protected void startingDrag()
		{
		getFieldWidget().setLockDownPosition();
		getFieldWidget().setFont(	getFieldWidget().getFont().getCopyWithChangedColor(FevColor.getCreateFieldWidgetDropForbiddenColor()));
		getFieldWidget().setBorderStroke(new FevStroke(2f, FevColor.getCreateFieldWidgetDropForbiddenColor()));
		}
	
	protected void dragging()
	{
	// The colour is chosen again from isDroppable on every call, so the feedback follows the
	// widget as it moves over places where it may or may not be dropped.
	if (getFieldWidget().isDroppable())
		{
		getFieldWidget().setFont(	
				getFieldWidget().getFont().getCopyWithChangedColor(FevColor.getCreateFieldWidgetDropAllowedColor()));
		getFieldWidget().setBorderStroke(new FevStroke(2f, FevColor.getCreateFieldWidgetDropAllowedColor()));
		}
	else
		{
		getFieldWidget().setFont(	
				getFieldWidget().getFont().getCopyWithChangedColor(FevColor.getCreateFieldWidgetDropForbiddenColor()));
		getFieldWidget().setBorderStroke(new FevStroke(2f, FevColor.getCreateFieldWidgetDropForbiddenColor()));
		}
	getFieldWidget().repaint();
	getFieldWidget().getFevGDIParent().repaint();
	}
	
	/**
	 * Runs tearOffField first, then restoreSize on both sides of restoreFieldWidgetPositions, then
	 * resets the colours. The whole master form panel is repainted, not just the widget.
	 */
	protected void stoppingDrag()
	{
	FevFieldWidget fieldWidget = getFieldWidget();
	fieldWidget.tearOffField();
	fieldWidget.restoreSize();
	fieldWidget.restoreFieldWidgetPositions();
	fieldWidget.restoreSize();
	fieldWidget.setFont(fieldWidget.getFont().getCopyWithChangedColor(fieldWidget.getDockedFontColor()));
	fieldWidget.setBorderStroke(new FevStroke(2f, FevColor.getCreateFieldWidgetBorderColor()));
	getFieldWidget().getParentMasterForm().getMasterFormPanel().repaint();
	}
}
