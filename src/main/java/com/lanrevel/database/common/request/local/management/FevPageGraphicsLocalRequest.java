package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevCanvas;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.pagegraphics.FevPageGraphics;

/**
 * Class FevPageGraphicsLocalRequest creates a new master form set set up for editing
 * the page graphics of a report. When editing finishes, the supervising clerk is sent
 * the return to report editing event.
 */
public class FevPageGraphicsLocalRequest extends FevLocalRequest {
	/**
	 * Exposed through getPageGraphics and handed to the form set for editing.
	 */
	private FevPageGraphics pageGraphics = null;
	private FevParseContext parseContext;

	/**
	 * Created once per request. It names the supervising clerk, whose panel also decides where the
	 * new form set is placed.
	 */
	private FevAssignmentFinishedEvent returnToReportEditingEvent;

	/**
	 * Starts false. This class only stores and reports the flag; setting it is up to callers.
	 */
	private boolean graphicsEditingEnded = false;

	/**
	 * Constructor FevPageGraphicsLocalRequest
	 * 
	 * @param pageGraphics
	 * @param parseContext
	 * @param clerk
	 */
	public FevPageGraphicsLocalRequest(FevPageGraphics pageGraphics,
			FevParseContext parseContext, FevClerk clerk) {
		requestHandle = 122;
		this.pageGraphics = pageGraphics;
		this.parseContext = parseContext;
		// Created last, so pageGraphics and parseContext are already stored when the event takes
		// this request.
		returnToReportEditingEvent = new FevAssignmentFinishedEvent(this, clerk,
				FevEvent.COMMAND_ASSIGNMENT_FINISHED);
	}// end constructor

	/**
	 * Method getPageGraphics.
	 * 
	 * @return FevPageGraphics
	 */
	public FevPageGraphics getPageGraphics() {
		return pageGraphics;
	}// end getPageGraphics

	/**
	 * Method getParseContext.
	 * 
	 * @return FevParseContext
	 */
	public FevParseContext getParseContext() {
		return parseContext;
	}// end getParseContext

	/**
	 * This method processLocalRequest
	 * 
	 * @param FevLocalSessionForCentralService localSession
	 * @param FevAssignment                    assistant
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// Get the office
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		// Get the canvas
		FevCanvas canvas = FevLocalMain.getLocalMain().getFevCanvas();
		// The new form is first placed at the canvas centre. For example, an 801 by 600 canvas
		// gives (400, 300), since integer division drops the half.
		FevMasterFormSetSelectionPage masterFormSetSelectionPage = fevOffice
				.getMasterFormSetSelectionPage();
		// Come out on the middle
		FevMasterFormSet masterFormSet = masterFormSetSelectionPage
				.newForm(new FevPoint(canvas.getWidth() / 2, canvas.getHeight() / 2));
		// Get the first form
		FevMasterMainFormPanel masterMainFormPanel = masterFormSet.getTopMember();
		// Get its master form
		FevMasterForm masterForm = masterMainFormPanel.getMasterForm();
		// Set its master form kind
		masterForm.setMasterFormKind(9);
		// Set its fevClerk to start at this juncture specially
		masterFormSet.getTopMember().getFevClerk()
				.setMachineStateExplicitly(FevClerk.STATE_EDIT);
		// Place the form set at the position of the supervisor clerk's panel parent on
		// the office
		FevClerkedPanel clerkedPanel = returnToReportEditingEvent
				.getSupervisorClerk().getClerkedPanel();
		// The centre is only the starting point; the position is replaced by that of the
		// supervisor's panel parent. A null panel or parent throws here.
		FevPanel parentOnFevOffice = clerkedPanel.getParentOnFevOffice();
		// Must come before keepPanelPartiallyVisible, so the visibility check applies to the final
		// position.
		masterFormSet.setPosition(parentOnFevOffice.getPosition());
		// Make sure it is on the screen
		masterFormSet.keepPanelPartiallyVisible();
		// The return event goes to the form set here. This method does not wait for editing to
		// end.
		masterFormSet.setUpForReportPageGraphicsEditing(pageGraphics,
				returnToReportEditingEvent);
		// and back to normal cursor
		FevLocalFrame.setNormalCursor();
		// Returns as soon as editing is set up; the return event reports the end of editing later.
		return -1;
	}// end processLocalRequest

	/**
	 * Method isGraphicsEditingEnded.
	 * 
	 * @return boolean
	 */
	public boolean isGraphicsEditingEnded() {
		return graphicsEditingEnded;
	}// end isGraphicsEditingEnded

	/**
	 * Method setGraphicsEditingEnded.
	 * 
	 * @param graphicsEditingEnded
	 */
	public void setGraphicsEditingEnded(boolean graphicsEditingEnded) {
		this.graphicsEditingEnded = graphicsEditingEnded;
	}// end setGraphicsEditingEnded

}// end FevPageGraphicsLocalRequest
