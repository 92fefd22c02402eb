package com.lanrevel.fevgdi.clerk.pagegraphicformatpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldwidget.FevCreateGraphicWidget;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevCreateGraphicWidgetClerk extends FevClerk
{
    /**
     * No state rules are given to the machine. The constructor forces start state 3 instead.
     */
    static FevStateRule[] rules = {};

    public FevCreateGraphicWidgetClerk(FevCreateGraphicWidget clerkedPanel)
    {
        super(clerkedPanel);
        setFevStateMachine(new FevStateMachine(this, rules, this));
        setMachineStateExplicitly(STATE_ACTIVE);
    }
    public FevCreateGraphicWidget getCreateGraphicsWidget()
    {
        // Logs fatally if the clerked panel is any other type, before the cast. getDesc also goes
        // through this check.
        if (!(clerkedPanel instanceof FevCreateGraphicWidget)) {
            Log.fatal("Expecting FevCreateGraphicWidget found %s", clerkedPanel.getClass());
        }
        return (FevCreateGraphicWidget)clerkedPanel;
    }

    /**
     * getName() - Return the name of the clerk
     *
     * @return FevString
     */
    public FevString getName()
    {
        return new FevString("CreateGraphicWidget");
    }
    /**
     * getDesc() - Return the description of the clerk
     *
     * @return FevString
     */
    public FevString getDesc()
    {
        return new FevString("Create Graphic Widget Clerk. Type: ").concat(getCreateGraphicsWidget().getDescription());
    }
    /**
     * getDragPanelInfo() - When a mouse left button down is received the enforcer
     * will ask the clerk which panel should be dragged.  The clerks panel must always
     * be returned from this method along with a DragType which describes what type of drag
     * the panel will be going through.
     *
     * @return dragInfo - Consisting of the panel that will be
     * dragged along with the type of drag that should be performed.
     */
    public FevDragPanelInfo getDragPanelInfo()
    {
        // Always drag type 1, whatever the state.
        return new FevDragPanelInfo( clerkedPanel, 1 );
    }
    /**
     * specializedAllowsLeftButtonDrag( source ) - Allows left button drags.
     *
     * This method is called by the clerk.  Specialized clerks can override this method
     * to prevent a panel from being dragged with the left mouse button.
     *
     * @param sourceInfo - The source info for the event.
     * @return boolean
     */
    public boolean specializedAllowsLeftButtonDrag( FevSourceInfo sourceInfo )
    {
        // Left button drags are allowed for every source.
        return true;
    }
    /**
     * doAction( int, FevEvent) - Performs the action passed down from the event enforcer.
     *
     * @param action int The action code which has been determined by the event enforcer.
     * @param fevEvent FevEvent The event that is triggering the action
     * @return int The return value from the action
     */
    public int doAction(int action, FevEvent fevEvent)
    {
        // First check in the super class
        int returnValue = super.doAction( action, fevEvent );
        if( returnValue != UNHANDLED ) {
            return returnValue;
        }
        switch (action)
        {
            case ACTION_CLICK:
                return actionClick(fevEvent );
        }
        return UNHANDLED;
    }

    /**
     * actionClick( FevEvent fevEvent ) - The user just clicked on the widget.
     * @param fevEvent
     * @return 0
     */
    protected int actionClick(FevEvent fevEvent)
    {
        // A click shows the widget's briefing text and always reports 0.
        getCreateGraphicsWidget().displayBriefingText();
        return ACCEPT;
    }
    /**
     * startingDrag() - When a drag is initiated the widget position is locked down and
     * the widget is shown as not droppable.
     */
    protected void startingDrag()
    {
        // The position is locked down first. Font and border then take the drop-forbidden color,
        // so the widget shows as forbidden until dragging() first checks droppability.
        getCreateGraphicsWidget().setLockDownPosition();
        getCreateGraphicsWidget().setFont(getCreateGraphicsWidget().getFont().getCopyWithChangedColor(FevColor.getCreateFieldWidgetDropForbiddenColor()));
        getCreateGraphicsWidget().setBorderStroke(new FevStroke( 2.0f, FevColor.getCreateFieldWidgetDropForbiddenColor()));
    }
    /**
     * dragging() - The widget is being dragged.
     *
     * This method is called from the enforcer when it is processing drags.
     * The widget is colored to show whether it can be dropped here.
     */
    protected void dragging()
    {
        // Called for each drag step. Font, border and background are set on every call so the
        // colors follow isDroppable(): allowed color on green when droppable, otherwise forbidden
        // color on red.
        if( getCreateGraphicsWidget().isDroppable() ) {
            getCreateGraphicsWidget().setFont(getCreateGraphicsWidget().getFont().getCopyWithChangedColor(FevColor.getCreateFieldWidgetDropAllowedColor()));
            getCreateGraphicsWidget().setBorderStroke(new FevStroke( 2.0f, FevColor.getCreateFieldWidgetDropAllowedColor()));
            getCreateGraphicsWidget().setBackgroundColor(FevColor.Color_Fev_Green);
        } else {
            getCreateGraphicsWidget().setFont(getCreateGraphicsWidget().getFont().getCopyWithChangedColor(FevColor.getCreateFieldWidgetDropForbiddenColor()));
            getCreateGraphicsWidget().setBorderStroke(new FevStroke( 2.0f, FevColor.getCreateFieldWidgetDropForbiddenColor()));
            getCreateGraphicsWidget().setBackgroundColor(FevColor.Color_Fev_Red);
        }
        // The parent is repainted as well as the widget, so the old drag position is redrawn too.
        getCreateGraphicsWidget().repaint();
        getCreateGraphicsWidget().getFevGDIParent().repaint();
    }
    /**
     * stoppingDrag() - The drag point on the enforcer is being stopped.
     *
     * This method is called from the enforcer when it is stopping a drag point.
     * A clerk can give the panel a chance to get back to a non-drag state.
     */
    protected void stoppingDrag()
    {
        FevCreateGraphicWidget createGraphicsWidget = getCreateGraphicsWidget();

        // Order: tear off the field, restore size, restore position, restore size again. After
        // that, font, border and background go back to their docked colors.
        createGraphicsWidget.tearOffField();
        createGraphicsWidget.restoreSize();
        createGraphicsWidget.restoreCreateGraphicsWidgetPosition();
        createGraphicsWidget.restoreSize();
        createGraphicsWidget.setFont(createGraphicsWidget.getFont().getCopyWithChangedColor(createGraphicsWidget.getDockedFontColor()));
        createGraphicsWidget.setBorderStroke( new FevStroke( 2.0f, FevColor.getCreateFieldWidgetBorderColor()));
        createGraphicsWidget.setBackgroundColor(null);
    }
}
