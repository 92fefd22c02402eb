/*
 * Clerk for a report action pad, a widget panel whose entries can be selected, checked and
 * executed. Actions go first to the FevWidgetPanelClerk superclass. The rest are routed to the pad
 * for navigation, selection, button pushes and execution, while close is always refused. When an
 * execute-procedure reply arrives, its report specification and data are added to the report stack
 * tagged by the execution context. The pad's running indicator for that report is then removed and
 * the staffer's assignment is halted. The clerk reports its state as stored, and restoring it also
 * rebuilds an iconified layout.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.database.common.request.central.FevExecuteProcedureCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.fevgdi.action.FevReportActionPad;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevCheckBox;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportActionPadClerk extends FevWidgetPanelClerk
{
	public FevReportActionPadClerk(FevReportActionPad reportActionPad, FevString universalName)
	{
		super(reportActionPad);
		
		// The universal name becomes the clerk id and is appended in getName, so a name of Sales
		// gives ReportActionPadClerk:Sales.
		this.id = universalName;
		setFevStateMachine(new FevStateMachine(this,rules,this));
		setMachineStateExplicitly(STATE_DISPLAY);				
	}
	
	public FevReportActionPad getReportActionPad()
	{
		if (!(clerkedPanel instanceof FevReportActionPad))
			Log.fatal("Expecting FevReportActionPad. Found: %s",clerkedPanel.getClassName());
			
		return (FevReportActionPad)clerkedPanel;	
	}
	
	
//---------------------------------------------------------------------------
//										Name
//---------------------------------------------------------------------------
	@Override
	public FevString getName()
	{
		return new FevLogString("ReportActionPadClerk:"+id);
	}
	
//---------------------------------------------------------------------------
//										Desc
//---------------------------------------------------------------------------
	@Override
	public FevString getDesc()
	{
		return new FevString("Report Action Pad Clerk");
	}
	
//---------------------------------------------------------------------------
//									clerkStateHasChanged
//---------------------------------------------------------------------------
	@Override
	protected void clerkStateHasChanged(int previousClerkState)
	{
		// Both STATE_DISPLAY and STATE_WAITING are accepted. Unlike the memo and opt-in clerks, no
		// reordering or repaint happens here.
		switch (getCurrentMachineState())
		{
			case STATE_DISPLAY:
			case STATE_WAITING:
											break;
			default 				: Log.fatal(
											"Clerk : "+ 
											getDesc()+
											" Changing to invalid state for this clerk: "+
											FevClerk.stateDesc(getCurrentMachineState()));			
		}	
	}
	
//---------------------------------------------------------------------------
//								handleOpenSessionReply
//---------------------------------------------------------------------------
	@Override
	protected int handleOpenSessionReply(FevOpenSessionCentralRequest fevOpenSessionCentralRequest)
	{
		// A technical error in the open-session reply is logged as fatal. In every case the
		// handler returns STATE_DISPLAY.
		if(fevOpenSessionCentralRequest.getTechnicalErrorMessage() != null)
		{
			FevString message = fevOpenSessionCentralRequest.getTechnicalErrorMessage().toFevString();
			Log.fatal(message);
		}
		return STATE_DISPLAY;
	}
	
	@Override
	public boolean grabLeftButtonDrag()
	{
		return true;
	}
	
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) 
	{ 
		// An iconified pad can be dragged from anywhere. Otherwise a drag needs no active
		// sub-clerk and a source point above the header height, e.g. header 24 with y=10 drags and
		// y=30 does not.
		if (getReportActionPad().isIconified())
			return true;
			
		// This compares getSourcePoint, not the office click location used by the memo and opt-in
		// clerks.
		FevPoint sourcePoint = sourceInfo.getSourcePoint();
		return getActiveSubClerk()==null &&
			   sourcePoint.getY() < getReportActionPad().getHeaderHeight();
	}
	
	
//---------------------------------------------------------------------------
//										doAction
//---------------------------------------------------------------------------
	@Override
	public int doAction(int actionID, FevEvent currentEvent)
	{
		int actionResult = super.doAction(actionID, currentEvent);
		if (actionResult != UNHANDLED)
			return actionResult;
		
		switch (actionID)
		{
			case ACTION_CLOSE         : return actionClose(currentEvent);
			case ACTION_CLICK         : return actionClick(currentEvent);
			case ACTION_DOUBLE_CLICK         : return actionDoubleClick(currentEvent);
			case ACTION_NEXT          : return actionNext(currentEvent);
			case ACTION_PREVIOUS         : return actionPrevious(currentEvent);
			case ACTION_ZOOM_IN         : return actionZoomIn(currentEvent);
			case ACTION_ZOOM_OUT         : return actionZoomOut(currentEvent);
			case ACTION_BUTTON_PUSH         : return actionButtonPush(currentEvent);
			case ACTION_SEND         : return actionSend(currentEvent);
			default           : return UNHANDLED;
		}		
	}
	
//---------------------------------------------------------------------------
//									actionClick
//---------------------------------------------------------------------------
	@Override
	public int actionClick(FevEvent currentEvent)
	{
		FevMouseEvent fevMouseEvent = FevMouseEvent.getMouseEvent(currentEvent);

		// The check-box and button tests are independent, and any click is accepted, even one on
		// neither.
		if (fevMouseEvent.getSourcePanel() instanceof FevCheckBox)
		{
			getReportActionPad().selectAndCheckFromMouseEvent((FevCheckBox)fevMouseEvent.getSourcePanel());
		}
		
		if (fevMouseEvent.getSourcePanel() instanceof FevButton)
		{
			// Button clicks are relayed through actionRelay rather than handled in this method.
			actionRelay(currentEvent);
		}
		
		return ACCEPT;
	}
	
//---------------------------------------------------------------------------
//							actionButtonPush
//---------------------------------------------------------------------------
	public int actionButtonPush(FevEvent currentEvent)
	{
		// The pushed button's ID is passed to the pad, and the pad's handleButtonPush result
		// becomes the action result.
		FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(currentEvent);
		FevButton sourceButton = buttonPushEvent.getSourceButton();
		int buttonID = sourceButton.getButtonID();
		return getReportActionPad().handleButtonPush(buttonID);
	}
	
//---------------------------------------------------------------------------
//									actionClose
//---------------------------------------------------------------------------
	@Override
	protected int actionClose(FevEvent currentEvent)
	{	 
		// Every close is rejected, so the pad cannot be closed through this clerk.
		return REJECT;
	}
//---------------------------------------------------------------------------
//									actionInput
//---------------------------------------------------------------------------
	@Override
 	protected int actionInput(FevEvent currentEvent)
	{
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(currentEvent);
		FevChar inputChar = inputEvent.getInputChar();
		// Space is tested on the character before the input type is examined, and moves to the
		// next entry. Enter checks the selected entry. Any other input plays the error sound and
		// is rejected.
		if (inputChar.equals(FevChar.SPACE))
		{
			getReportActionPad().next();
			return ACCEPT;
		}
				
		switch (inputEvent.getInputType())
		{
			case FevInputEvent.INPUT_ENTER		:	getReportActionPad().checkSelected();
												return ACCEPT;												
			default 						: 	FevSound.playErrorSound();
										   		return REJECT;		
		}
	}

	protected int actionNext(FevEvent currentEvent)
	{		
		// Explicit next and previous actions move the pad's selection the same way the space key
		// does.
		getReportActionPad().next();
		return ACCEPT;
	}
	
	protected int actionPrevious(FevEvent currentEvent)
	{	
		getReportActionPad().previous();
		return ACCEPT;
	}
	
	protected int actionSend(FevEvent currentEvent)
	{	
		// Asks the pad to execute its selected entries.
		getReportActionPad().executeSelected();
		return STATE_DISPLAY;
	}
	
	@Override
	protected int handleExecuteProcedureReply(FevExecuteProcedureCentralRequest executeProcedureCentralRequest)
	{
		FevExecutionContext executionContext = executeProcedureCentralRequest.getExecutionContext();
		FevReportSpecification reportSpec = executionContext.getReportSpecification();
		FevReportData reportData          = executionContext.getReportData();
		
	
		// The report's base name is logged only when report debugging is on.
		Log.logIfReportDebugOn("Execute procedure reply received. Report: %s",reportSpec.getBaseReportName());
		
		// The result tag from the execution context selects which report stack in the office
		// receives the specification and data.
		FevReportStack reportStack = FevLocalMain.getLocalMain().getFevOffice().findTaggedReportStack(executionContext.getResultTag());
		reportStack.addReportSpecificationAndReportData(reportSpec,reportData);
		
		// The report's tag is turned into an index so that the pad clears the running indicator on
		// the matching entry.
		int indexOfCompletedProcedure = FevReportStack.getIndexFormTag(reportSpec.getTag());
		getReportActionPad().removeReportRunningIndicator(indexOfCompletedProcedure);

		FevVemp assignmentStaffer = executeProcedureCentralRequest.getAssignmentStaffer();
		
		// The staffer that carried out the procedure has its assignment halted once the report has
		// been delivered to its stack.
		haltAssignment(assignmentStaffer);
		
		return ACCEPT;
	}
	
	@Override
	protected void restoreIndividualState(FevComplexProperty thisProperty)
	{
		super.restoreIndividualState(thisProperty);
		
		// After the base restore, an iconified pad has its iconified set-up rebuilt.
		if (clerkedPanel.isIconified())
			clerkedPanel.setUpIconifiedState();
	}
	
	//---------------------------------------------------------------------------
	//									set up state rules 	
	//---------------------------------------------------------------------------
	static FevStateRule[] rules =
	{
	 new FevStateRule(7,60000,7,5000),
	 new FevStateRule(7,30025,7,7500),
	 new FevStateRule(7,30026,7,7600),
	 new FevStateRule(7,30020,7,3100),
	 new FevStateRule(7,30006,7,1100),
	 new FevStateRule(7,30029,7,7700),
	 new FevStateRule(7,40002,7,900),
	 new FevStateRule(7,40003,7,1000),
	 new FevStateRule(7,30013,7,1700),
	 new FevStateRule(7,30007,7,16400),
	 new FevStateRule(7,30005,7,1400),
	 new FevStateRule(7,30032,7,19500),
	 new FevStateRule(7,30033,7,19600)
	};
	
	@Override
	public boolean isStateStored()
	{
		return true;
	}

}
