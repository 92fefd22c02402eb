/*
 * Shows a button labelled "CLICK TO EDIT PAGE GRAPHICS" and turns a click on it into an
 * asynchronous editing assignment. handleClickEvent starts the assignment, sets a wait cursor and
 * marks the state as waiting. handleAssignmentFinishedEvent later takes the edited page graphics
 * from the finished request, passes them to the layoutable parent, and restores the normal cursor.
 * The script unit must have exactly 2 attributes, and keyboard input is rejected as fatal.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDIPageGraphicsState extends FevDIState{


	public FevDIPageGraphicsState(final FevLayoutable layoutableParent) {

		super(layoutableParent);
		type = 331;


	}
	
	public void loadFromString(final FevString unitString) {
		
		super.loadFromString(unitString);
		
		final int numberAttributes = parsedScriptUnit.getNumberAttributes();
		
		if(numberAttributes != 2){
			Log.fatal("Invalid page graphic unit. Must be exactly 2 attributes. Found: %d. %s", numberAttributes, unitString);
		}
		
	}

	public void specializedAddToLayout(FevDirectLayout layout) {

		// Add the button
		FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
				layout.getParseContext(), this, new FevString("CLICK TO EDIT PAGE GRAPHICS"));
		inputPanel.setChoiceStyle();
		layout.add(inputPanel);

	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
		

		// The page graphics being edited come from the parent for this panel's parse context.
		FevPageGraphics pageGraphics = getLayoutableParent().getPageGraphics(inputPanel.getParseContext(), this);
		
		// The assignment is created with a random vemp, then started, then configured, then given
		// the editing work, in that order.
		FevClericalAssignment editPageGraphicsAssignment = new FevClericalAssignment(fevClerk, FevVemp.getRandomVemp(), new FevString("Edit page graphics"));
		editPageGraphicsAssignment.start();
		editPageGraphicsAssignment.setPerformOnFormeverCentral(false);
		editPageGraphicsAssignment.editPageGraphics(fevClerk, pageGraphics, inputPanel.getParseContext());
		
		FevLocalFrame.setWaitCursor();
		// Marks the state as waiting, so the result arrives later through
		// handleAssignmentFinishedEvent, not through this method's return value.
		setWaitingForAssignmentFinish(true);

		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Completes a click: it requires a FevPageGraphicsLocalRequest, hands its page graphics to the
	 * parent, and returns the parent's messages.
	 */
	public FevEditingMessages handleAssignmentFinishedEvent(FevRequest request){
		
		if (!(request instanceof FevPageGraphicsLocalRequest)) {
			Log.fatal("Expecting FevPageGraphicsLocalRequest found: %s", request.getClassName());
		}

		FevPageGraphicsLocalRequest pageGraphicsLocalRequest = (FevPageGraphicsLocalRequest) request;

		FevPageGraphics pageGraphics = pageGraphicsLocalRequest.getPageGraphics();
		
		FevEditingMessages editingMessages = getLayoutableParent().handlePageGraphicsClick(this, pageGraphics);

		// Undoes the wait cursor set in handleClickEvent.
		FevLocalFrame.setNormalCursor();

		return editingMessages;
	}
	

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
			FevParseContext parseContext) {
		// Only clicks drive this state, so a keyboard event reaching here is treated as fatal.
		Log.fatal("FevDIPageGraphicState objects should never be asked to handle an input event: %s", inputEvent);
		return null;
	}

}
