/*
 * Drives an export stack panel that stays in its active state, and handles paging, scrolling,
 * zoom, print, input, button and close actions on top of the widget panel clerk. The constructor
 * installs a state machine from the static rule table and then forces the active state. doAction
 * offers each action to the superclass first. Saved state is written by
 * storeSpecializedWidgetPanelState and read back by createExportStackFromProperty, which rebuilds
 * the stack from its export specification and then reloads its data.
 */
package com.lanrevel.fevgdi.clerk.export;

import com.lanrevel.database.common.request.central.FevExportDataCentralRequest;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevExportStackClerk extends FevWidgetPanelClerk
{
    /**
     * Property key for the top index, shared by the store hook and the static factory so that the
     * saved value and the restored value match.
     */
    private static String TOP_INDEX_STRING = "Top Index";
    public FevExportStackClerk (FevExportStack exportStack)
    {
        super(exportStack);

        setFevStateMachine(new FevStateMachine(this, rules, this));
        
        // The state can only be set after the machine has been installed on the line above.
        setMachineStateExplicitly(STATE_ACTIVE);
    }
    
    public FevExportStack getExportStack()
    {
        if (!(clerkedPanel instanceof FevExportStack))
        {
            Log.fatal("Expecting FevExportStack. Found: %s",clerkedPanel.getClass());
        }
        
        return  (FevExportStack)clerkedPanel;
    }
    
    // **********************************************************************
    // Name, Description, State Related methods
    // **********************************************************************
    public FevString getName()
    {
        return new FevString("ExportStack:").concat (((FevExportStack)clerkedPanel).getExportSpecification().getUniqueName());
    }

    public FevString getDesc()
    {
        return new FevString("Export Stack Clerk ");
    }

    public void clerkStateHasChanged(int previousState)
    {
        // Only active and waiting are valid for this clerk, and any other state is logged as
        // fatal.
        switch (getCurrentMachineState())
        {
        case STATE_ACTIVE:

            break;

        case STATE_WAITING:
            break;
        default: Log.fatal("Clerk : " + getDesc() +
                   " Changing to invalid state for this clerk: " + FevClerk.stateDesc(getCurrentMachineState()));
        }
        
        // The repaint is skipped while the stack has no parent.
        if (getExportStack().getFevGDIParent() != null)
        {
            getExportStack().repaint();
        }
    }

    public boolean grabLeftButtonDrag()
    {
        return true;
    }
    
    @Override
    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) 
    {
        // An iconified stack can be dragged from anywhere. An open one can be dragged only by its
        // header, and only when no sub-clerk is active. Example: with a header height of 20, a
        // press at y=15 allows the drag and a press at y=20 does not.
        if (getExportStack().isIconified())
        {
            return true;
        }
        else
        {
            FevPoint sourcePoint = sourceInfo.getSourcePoint();
            if (getActiveSubClerk() == null && (sourcePoint.getY() < getExportStack().getHeaderHeight())) 
            {
                return true;
            }
            else 
            {
                return false;
            }
        }
    }  

    // **********************************************************************
    // Overall Input state machine related methods.
    // **********************************************************************
    public int doAction(int action, FevEvent fevEvent)
    {
        // Shared actions go to the superclass first, and only its UNHANDLED result reaches the
        // cases below.
        int state = super.doAction(action, fevEvent);
        if (state != UNHANDLED)
            return state;
        
        switch(action)
        {
        case ACTION_DOUBLE_CLICK:
            return actionDoubleClick(fevEvent);
            
        case ACTION_CLOSE:
            return actionClose(fevEvent);
            
        case ACTION_PRINT:
            return actionPrint(fevEvent);
            
        case ACTION_INPUT:
            return actionInput(fevEvent);
            
        case ACTION_NEXT_PAGE:
        	return actionNextPage(fevEvent);
        	
        case ACTION_PREVIOUS_PAGE:
        	return actionPreviousPage(fevEvent);
        	

        case ACTION_NEXT:
        	return actionNext(fevEvent);
        	
        case ACTION_PREVIOUS:
        	return actionPrevious(fevEvent);
        	
        case ACTION_ZOOM_IN:
        	return actionZoomIn(fevEvent);
        	
        case ACTION_ZOOM_OUT:
        	return actionZoomOut(fevEvent);
        	
        case ACTION_BUTTON_PUSH:
            return actionButtonPush(fevEvent);
            
        }
        return UNHANDLED;
    }

    @Override
    protected int actionPrint(FevEvent fevEvent)
    {
    	// The finally block restores the normal cursor even if printing throws.
    	FevLocalFrame.setWaitCursor();
    	try
    	{
    		getExportStack().print();
    	}
    	finally
    	{
        	FevLocalFrame.setNormalCursor();
    	}
        return ACCEPT;
    }
    
    protected int actionNextPage(FevEvent fevEvent)
    {
    	getExportStack().nextPage();
    	return ACCEPT;
    }
    
    protected int actionPreviousPage(FevEvent fevEvent)
    {
    	getExportStack().previousPage();
    	return ACCEPT;
    }
    
    protected int actionNext(FevEvent fevEvent)
    {
    	// The scroll amount is the event's wheel-click count. The scroll bar may be absent, so it
    	// is checked before its thumb is updated.
    	getExportStack().moveVisibleItems(((FevCommandEvent)fevEvent).getNumberWheelClicks());
        if (getExportStack().getScrollBar() != null)
        {
        	getExportStack().getScrollBar().updateThumb();
        }
        return ACCEPT;
    	
    }
    
    protected int actionPrevious(FevEvent fevEvent)
    {           
    	// Moves only when the stack has data; otherwise the action is accepted with nothing
    	// changed.
    	if (getExportStack().hasData())
    	{
        	getExportStack().moveVisibleItems(((FevCommandEvent)fevEvent).getNumberWheelClicks());
        	getExportStack().getScrollBar().updateThumb();
    	}
        return ACCEPT;
    }
    
    @Override
    protected int actionClose(FevEvent fevEvent)
    {
        // Returns STATE_WAITING after disposing, so the clerk leaves its active state.
        getExportStack().dispose();
        return STATE_WAITING;
    }
    
    @Override
    protected int handleExportDataRequestReply(FevExportDataCentralRequest exportDataRequest)
    {
    	// The reply goes straight to the stack, and this clerk always accepts.
    	getExportStack().handleExportDataRequestReply(exportDataRequest);
    	return ACCEPT;
    }
    
    public int actionButtonPush(FevEvent fevEvent)
    {
        FevButtonPushEvent buttonPushFevEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);
        FevExportStack exportStack = getExportStack();
        FevButton sourceButton = buttonPushFevEvent.getSourceButton();
        // The stack chooses the result from the pushed button's ID, and that value is returned
        // unchanged.
        return exportStack.handleButtonPress(sourceButton.getButtonID());
    }
    @Override
    public boolean isStateStored()
    {
        // Marks this clerk's state as stored. The hook below writes it, and the static factory
        // reads it back.
        return true;
    }

    /**
     * Restoring does nothing here, because the values saved below are read back by
     * createExportStackFromProperty.
     */
    @Override
    protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty)
    {}

    @Override
    protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty)
    {
        FevExportStack exportStack = getExportStack();
        // Writes the top index under its key, then the export specification, then the panel
        // parameters, all into the same property.
        thisProperty.putPropertyValue(exportStack.getTopIndex(), new String[]{TOP_INDEX_STRING});
        exportStack.getExportSpecification().store(thisProperty);

        exportStack.storePanelParameters(thisProperty);    
    }

    public static FevExportStack createExportStackFromProperty (FevClerkedPanel parent, FevComplexProperty thisProperty)
    {
        FevExportSpecification exportSpecification = FevExportSpecification.createExportSpecificationFromProperty(thisProperty);
        // Every rebuilt stack gets a fresh execution context.
        FevExportStack exportStack = exportSpecification.createNewExportStack(new FevExecutionContext());
        int topIndex = thisProperty.getIntValue(TOP_INDEX_STRING);
        exportStack.setTopIndex(topIndex);
        exportStack.restorePanelParameters(thisProperty);
        // Top index and panel parameters are applied before the data loads. If loading fails the
        // factory returns null, so callers must handle a missing stack.
        boolean success = exportStack.addExportDataFromCentral(exportSpecification);
        if (success)
        {
            return exportStack;
        }
        else
        {
            return null;
        }
    }

    /**
     * Rule table for the state machine; every rule except the last keeps the clerk in the state it
     * starts from.
     */
    static FevStateRule [] rules = 
    {
        new FevStateRule(3, 40004, 3, 17300),
        new FevStateRule(3, 40005, 3, 17400),
        new FevStateRule(3, 30013, 3, 11700),
        new FevStateRule(3, 30021, 3, 13300),
        new FevStateRule(3, 40021, 3, 11000),
        new FevStateRule(3, 40022, 3, 10900),
        new FevStateRule(3, 30025, 3, 17500),
        new FevStateRule(3, 30026, 3, 17600),
        new FevStateRule(3, 30029, 3, 7700),
        new FevStateRule(3, 30007, 3, 16400),
        
        new FevStateRule(22, 30032, 22, 19500),
        new FevStateRule(22, 30033, 3, 19600),

    };
}
