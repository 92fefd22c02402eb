/*
 * Handles user actions on the export action pad and the replies that come back from central.
 * Keyboard and mouse actions move the pad's selection, check entries or run the selected exports.
 * When an execute-procedure reply arrives, its export data is added to the export stack tagged
 * with the reply's result tag, and the staffer's assignment is halted. The clerk starts in the
 * display state and accepts only the display and waiting states. Dragging is allowed anywhere on
 * an iconified pad, otherwise only in the header while no sub-clerk is active.
 */
package com.lanrevel.fevgdi.clerk.export;

import com.lanrevel.database.common.request.central.FevExecuteProcedureCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.fevgdi.action.FevExportActionPad;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.fevguicomponent.FevCheckBox;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevExportActionPadClerk extends FevWidgetPanelClerk {  

	/**
	 * Transition table for the state machine; every rule has 7 as both its first and third value.
	 */
	static FevStateRule[] rules = {		new FevStateRule(	7, 		60000, 			7,		5000),
										new FevStateRule(	7, 		30025, 			7,		7500),
										new FevStateRule(	7, 		30026, 			7,		7600),

										new FevStateRule(	7, 		30020, 			7,		3100),
										new FevStateRule(	7, 		30006, 			7,		1100),
										new FevStateRule(	7, 		40002, 			7,		900),
										new FevStateRule(	7, 		40003, 			7,		1000),
										new FevStateRule(	7, 		30013, 			7,		1700),
										new FevStateRule(	7,		30007, 			7,		16400),
										new FevStateRule(	7, 		30005, 			7,		1400),
										new FevStateRule(	7, 		30032, 			7,		9500),
										new FevStateRule(   7,		30033, 			7,		9600)	
																										
									};

	public FevExportActionPadClerk(FevExportActionPad a, FevString id)
	{
		super(a);
		
		// The id is appended to getName, so each pad's clerk logs under its own name,
		// "ExportActionPadClerk:" followed by the id.
		this.id = id;
		setFevStateMachine(new FevStateMachine(this, rules, this));
		// Sets the starting state directly to display instead of waiting for a transition.
		setMachineStateExplicitly(STATE_DISPLAY);
	}


	public FevExportActionPad getExportActionPad()
	{
		if (!(clerkedPanel instanceof FevExportActionPad))
            Log.fatal("Expecting FevExportActionPad. Found: %s", clerkedPanel.getClassName());
		return (FevExportActionPad)clerkedPanel;
	}

	public FevString getName()
	{
		return new FevLogString("ExportActionPadClerk:" + id);
	}
	
	public FevString getDesc()
	{
		return new FevString("Export Action Pad Clerk");
	}
	
	protected void clerkStateHasChanged(int oldState)
	{
		
		// Only display and waiting are valid; both need no extra work here, and any other state
		// logs a fatal error.
		switch (getCurrentMachineState())
		{
			case STATE_DISPLAY:break;																				
			case STATE_WAITING:break;																	
			default:	Log.fatal("Clerk : " + getDesc() +" Changing to invalid state for this clerk: " + FevClerk.stateDesc(getCurrentMachineState()));
		}

	}


	protected int handleOpenSessionReply(FevOpenSessionCentralRequest oP)
	{
		// A technical error in the open-session reply is fatal; otherwise the clerk returns to
		// display.
		if (oP.getTechnicalErrorMessage() != null)
			Log.fatal(oP.getTechnicalErrorMessage().toFevString());
		
		
		return STATE_DISPLAY;
	}
	
	public boolean grabLeftButtonDrag() {
		return true;
	}	
	
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		// An iconified pad can be dragged from any point. An open pad can be dragged only from
		// above its header height and only with no active sub-clerk; with a header of 24, y 10
		// drags and y 30 does not.
		if (getExportActionPad().isIconified()) return true;
		FevPoint p = sourceInfo.getSourcePoint();
		return (getActiveSubClerk() == null) && (p.getY() < getExportActionPad().getHeaderHeight());
	}	
	
	
	
	public int doAction(int act, FevEvent e)
	{
		// The base class handles the action first; the switch below runs only for actions it
		// leaves unhandled, and any action not listed stays unhandled.
		int retCode = super.doAction(act, e);
		if (retCode != UNHANDLED) return retCode;

		switch(act)
		{	
			case ACTION_NEXT:							return actionNext(e);
			case ACTION_PREVIOUS:							return actionPrevious(e);
			case ACTION_SEND							:return actionSend(e);
			case ACTION_CLICK: 							return actionClick(e);

			case ACTION_CLOSE: 							return actionClose(e);
			case ACTION_ZOOM_IN:							return actionZoomIn(e);
			case ACTION_ZOOM_OUT:							return actionZoomOut(e);
			case ACTION_DOUBLE_CLICK:							return actionDoubleClick(e);
			default: 							return UNHANDLED;
		}
	}


	public int actionClick(FevEvent e) 
	{
		FevMouseEvent evnt = FevMouseEvent.getMouseEvent(e);

		// A checkbox click selects and checks that entry and a button click is relayed; the click
		// is accepted whatever its source was.
		if (evnt.getSourcePanel() instanceof FevCheckBox)
		{
			getExportActionPad().selectAndCheckFromMouseEvent((FevCheckBox)evnt.getSourcePanel());
		}
		if (evnt.getSourcePanel() instanceof FevButton)
			actionRelay(e);
		
		return ACCEPT;
	}


	protected int actionNext(FevEvent e)
	{
		getExportActionPad().next();
		return ACCEPT;
	}

	protected int actionPrevious(FevEvent e)
	{
		getExportActionPad().previous();
		return ACCEPT;
	}

	/**
	 * Close requests are always rejected.
	 */
	protected int actionClose(FevEvent  e)
	{
		return REJECT;
	}

	protected int actionInput(FevEvent  e)
	{
		// Space is tested before the input type, so it always advances the selection. Enter checks
		// the selected entry, and any other input plays the error sound and is rejected.
		FevInputEvent iEvent = FevInputEvent.getInputEvent(e);

		if (iEvent.getInputChar().equals(FevChar.SPACE)) 
		{
			getExportActionPad().next();
			return ACCEPT;
		}
		
		switch(iEvent.getInputType())
		{
			case FevInputEvent.INPUT_ENTER: 						getExportActionPad().checkSelected(); return ACCEPT;
			default: 							FevSound.playErrorSound();	return REJECT;
		}
	}

	
	protected int actionSend(FevEvent  e)
	{
		// Runs the selected exports and hands back STATE_DISPLAY as the result code.
		getExportActionPad().executeSelected();
		return STATE_DISPLAY;
	}

	
	//When we get a reply, that means that our export spec has been executed on CENTRAL. Time to get the results.
	protected int handleExecuteProcedureReply(FevExecuteProcedureCentralRequest req)
	{

		FevExecutionContext eC = req.getExecutionContext();
		FevExportSpecification expSpec = eC.getExportSpecification();
				
		// The stack is found by the execution context's result tag, so the data lands in the stack
		// carrying that tag; the assignment is halted only after the data has been added.
		FevExportStack stack = FevLocalMain.getLocalMain().getFevOffice().findTaggedExportStack(eC.getResultTag());
		stack.addExportDataFromCentral(expSpec);
	
		FevVemp s = req.getAssignmentStaffer();
		haltAssignment(s);

		return STATE_DISPLAY;

	}
	
	protected void restoreIndividualState(FevComplexProperty p) {
		super.restoreIndividualState(p);
		// After the base restore, a pad restored as iconified has its iconified setup run again.
		if (clerkedPanel.isIconified())
			clerkedPanel.setUpIconifiedState();
	}
	public boolean isStateStored() {
		return true;
	}
}
