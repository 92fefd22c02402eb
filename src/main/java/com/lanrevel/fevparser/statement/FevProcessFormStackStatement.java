/*
 * Runs a set of sub-procedures over the forms of a chosen form stack: one procedure when the stack
 * is empty, otherwise one before the first form, one per form with that form pushed as the current
 * form context, and one after the last form. In the editor, a form-stack chooser picks the stack;
 * each click replaces the form stack expression and toggles whether the procedure details group is
 * shown. While the subordinate procedures are laid out, push and pop calls bracket them with the
 * chosen stack path in the parse context. Serialization writes the defined flag, the stack
 * expression and the four procedures in that order between handle markers.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

// this class is responsible for processing the forms  in the master form
// stack to the procedure statement.
public class FevProcessFormStackStatement extends FevStatement {
	private static final byte CURRENT_VERSION = 0x00;
	/**
	 * Handles that the four sub-procedures are limited to; 20004 is the handle a print statement
	 * sets. The list is static and shared by all instances, so editing it affects every procedure
	 * built here.
	 */
	private static ArrayList<Integer> acceptableStatementHandles = new ArrayList<Integer>();
	
	static{
		acceptableStatementHandles.add(20002);
		acceptableStatementHandles.add(20004);
		acceptableStatementHandles.add(20010);
	}
	
	/**
	 * Set from the last chooser click, and true only when that click pointed at a form stack; it
	 * drives visibility of the processDetails group.
	 */
	private boolean formStackDefined = false;
	private FevFormStackExpression formStackExpression;
	
	private FevProcedureStatement noFormProcedure;
	private FevProcedureStatement beforeFirstProcedure;
	private FevProcedureStatement afterEachProcedure;
	private FevProcedureStatement afterLastProcedure;
	
	private static final String LAYOUT_SCRIPT = "^layout:ProcessFormStackStatement^^view:init^ Do a process on the forms in a form stack ^formStackChooser:formStackChooser:dependent:no form stack set up yet^^group:processDetails^\n   If there are no forms in the stack then do the following: \n    ^SubordinateLayout:noFormProcedure:static:update parse context^\n   case If there are forms in the stack then perform this procedure before starting:\n    ^SubordinateLayout:beforeFirstProcedure:static:update parse context^\n   case For each form perform the following: \n    ^SubordinateLayout:afterEachProcedure:static:update parse context^\n   case After finishing all the forms perform the following: \n    ^SubordinateLayout:afterLastProcedure:static:update parse context^^/group^^/view^^/layout^";
	private static final String MESSAGE_SCRIPT = "^layout:ProcessFormStackStatementMessages^^view:messages^^message:ProcessFormStackStatementDescription:Process a form stack^^/view^^/layout^";
	
	public FevProcessFormStackStatement(FevStatementElement parentStatementElement){
		super(parentStatementElement);
		this.setVersion(CURRENT_VERSION);
		handle = 20006;
		
		// Starts with a default form stack expression and four new procedures, so every field is
		// non-null before any read or copy.
		formStackExpression = new FevFormStackExpression(this);
		
		noFormProcedure = new FevProcedureStatement(this);
		beforeFirstProcedure = new FevProcedureStatement(this);
		afterEachProcedure = new FevProcedureStatement(this);
		afterLastProcedure = new FevProcedureStatement(this);
		
		noFormProcedure.setAcceptableStatementHandles(acceptableStatementHandles);
		beforeFirstProcedure.setAcceptableStatementHandles(acceptableStatementHandles);
		afterEachProcedure.setAcceptableStatementHandles(acceptableStatementHandles);
		afterLastProcedure.setAcceptableStatementHandles(acceptableStatementHandles);
		
	}
	
	@Override
	public FevString getLayoutScript(){
		return getStaticLayoutScript();
	}
	
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		formStackExpression.fixMasterFormVersions(masterFormDBVersion);
	}
	
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		return formStackExpression.isDependentOn(formType, fieldIndex, dbState);
	}
	
	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
		if(formStackExpression.isDependentOn(formType, fieldIndex, dbState)){
			// Only the form stack expression is checked for dependency; the four procedures are
			// not searched.
			return new FevParseTraceInfo(getDescription(), formStackExpression);
		}else{
			return null;
		}
	}
	
	@Override
	public void execute(FevExecutionContext executionContext) {
		// Evaluated once per execution; the four procedures then all run against this single
		// result.
		FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
		
		if(formStack.isEmpty()){
			noFormProcedure.execute(executionContext);
		}else{
			beforeFirstProcedure.execute(executionContext);
			
			// Example: with three forms, beforeFirstProcedure runs once, afterEachProcedure runs
			// three times with each form on top of the form context in the stack's iteration
			// order, and afterLastProcedure runs once.
			for(FevFormContainer formContainer : formStack){
				Log.logIfContextDebugOn("++++Pushing form context %s to evaluate after each procedure expression while processing a form stack", formContainer.getMasterForm().getFormType());
				executionContext.pushFormContext(formContainer);
				
				// The pop sits in finally so that an exception from the procedure cannot leave
				// this form on the context stack for later statements.
				try{
					afterEachProcedure.execute(executionContext);
					Log.logIfContextDebugOn("----Popping form context %s to evaluate after each procedure expression while processing a form stack", formContainer.getMasterForm().getFormType());
				}finally{
					executionContext.popFormContext();
				}
			}
			
			afterLastProcedure.execute(executionContext);
		}
	}
	
	public FevProcessFormStackStatement copy(FevParseElement parentParseElement){
		FevProcessFormStackStatement copy = new FevProcessFormStackStatement((FevStatementElement)parentParseElement);
		copy.copyData(this);
		return copy;
	}
	
	private void copyData(FevProcessFormStackStatement source){
		super.copyData(source);
		
		formStackDefined = source.formStackDefined;
		// Each child is copied through its own copy method with the new statement as its parent,
		// rather than being shared with the source.
		formStackExpression = source.formStackExpression.copy(this);
		
		noFormProcedure = source.noFormProcedure.copy(this);
		beforeFirstProcedure = source.beforeFirstProcedure.copy(this);
		afterEachProcedure = source.afterEachProcedure.copy(this);
		afterLastProcedure = source.afterLastProcedure.copy(this);
	}
	
	@Override
	public FevString getStatementDescription(){
		return getStaticStatementDescription();
	}

	public static FevString getStaticStatementDescription(){
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ProcessFormStackStatementDescription");
	}
	
	@Override
    public void writeStatementData(FevOutputStream out) throws FevStreamException {
		out.writeHandleStartMarker(handle);
		out.writeBoolean(formStackDefined);
		// The procedures are written in the fixed order no-form, before-first, after-each,
		// after-last, which is the order readStatementData_V0 expects.
		formStackExpression.write(out);
		
		noFormProcedure.write(out);
		beforeFirstProcedure.write(out);
		afterEachProcedure.write(out);
		afterLastProcedure.write(out);
		
		out.writeHandleEndMarker(handle);
	}
	
	@Override
    public void readStatementData(FevInputStream in) throws FevStreamException {
		// Only version 0 has a reader; any other version is logged as fatal and no fields are
		// read.
		switch(getVersion()){
		case FevProcessFormStackStatement.CURRENT_VERSION:
			readStatementData_V0(in);
			break;
		default:
			Log.fatal("Invalid version when deserializing %s: %d", getClassName(), getVersion());
			break;
		};
	}
	
	public void readStatementData_V0(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		formStackDefined = in.readBoolean();
		// Each child is rebuilt from the stream with this statement as its parent, replacing the
		// objects the constructor created.
		formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
		
		noFormProcedure = FevProcedureStatement.constructFevProcedureStatementFromInputStream(this, in);
		beforeFirstProcedure = FevProcedureStatement.constructFevProcedureStatementFromInputStream(this, in);
		afterEachProcedure = FevProcedureStatement.constructFevProcedureStatementFromInputStream(this, in);
		afterLastProcedure = FevProcedureStatement.constructFevProcedureStatementFromInputStream(this, in);
		
		in.readHandleEndMarker(handle);
	}
	
	public static FevString getStaticLayoutScript(){
		return new FevString("^layout:ProcessFormStackStatement^" +
				"^view:init^" +
					" Do a process on the forms in a form stack ^formStackChooser:formStackChooser:dependent:no form stack set up yet^" +
					"^group:processDetails^\n" +
					"   If there are no forms in the stack then do the following: \n" +
					"    ^SubordinateLayout:noFormProcedure:static:update parse context^\n" +
					"   case If there are forms in the stack then perform this procedure before starting:\n" +
					"    ^SubordinateLayout:beforeFirstProcedure:static:update parse context^\n" +
					"   case For each form perform the following: \n" +
					"    ^SubordinateLayout:afterEachProcedure:static:update parse context^\n" +
					"   case After finishing all the forms perform the following: \n" +
					"    ^SubordinateLayout:afterLastProcedure:static:update parse context^" +
					"^/group^" +
				"^/view^" +
			"^/layout^");
	}
	
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID){
		// Only the processDetails group is known, and it is visible once a form stack has been
		// chosen; any other ID is logged as fatal and treated as hidden.
		if(groupID.equalsIgnoreCase("processDetails")){
			return formStackDefined;
		}else{
			Log.fatal("Unrecognized group ID: %s", groupID);
			return false;
		}
	}
	
	public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID){
		// The state ID is passed to checkID with the expected name formStackChooser before the
		// path held by the current stack expression is returned.
		checkID(stateID, "formStackChooser");
		return formStackExpression.getMasterFormFormStackPath();
	}

	public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath) {
		// Every form stack is offered to the chooser. The ID is matched ignoring case, and unknown
		// IDs are logged and refused.
		if(stateObjectID.equalsIgnoreCase("formStackChooser")){
			return true;
		}else{
			Log.fatal("Unknown state ID for is form stack appropriate: %s", stateObjectID);
			return false;
		}
	}
	
	public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID){
		if(stateID.equalsIgnoreCase("formStackChooser")){
			return true;
		}else{
			Log.fatal("Unknown state ID for showing organization form stack choices: %s", stateID);
			return false;
		}
		
	}
	
	public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID){
		if(stateID.equalsIgnoreCase("formStackChooser")){
			return true;
		}else{
			Log.fatal("Unknown state ID for showing organization form stack choices: %s", stateID);
			return false;
		}
	}
	
	/**
	 * The last chooser path that pointed at a selected form stack; it stays null until such a
	 * click happens.
	 */
	private FevMasterFormFormStackPath previousMasterFormFormStackPath;
	
	public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext, FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath masterFormFormStackPath){
		checkID(formStackChooserState, "formStackChooser");
		
		// A click that points at no selected stack leaves the remembered path unchanged, while the
		// expression below is still replaced.
		if(masterFormFormStackPath.isPointingToASelectedFormStack()){
			previousMasterFormFormStackPath = masterFormFormStackPath;
		}
		
		formStackDefined = masterFormFormStackPath.isPointingToAFormStack();
		
		// A fresh expression is built from the clicked path on every click, discarding the
		// previous expression.
		formStackExpression = new FevFormStackExpression(this,
														masterFormFormStackPath,
														null,
														2
														);
		
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID){
		return previousMasterFormFormStackPath;
	}
	
	public void pushStateIntoParseContext(String stateID, FevParseContext parseContext){
		checkID(stateID, "noFormProcedure", "beforeFirstProcedure", "afterEachProcedure", "afterLastProcedure");
		// Pushes the chosen stack path so that a subordinate procedure is parsed against this
		// stack. Each push must be matched by popStateFromParseContext.
		parseContext.push(formStackExpression.getMasterFormFormStackPath());
	}

	public void popStateFromParseContext(String stateID, FevParseContext parseContext){
		checkID(stateID, "noFormProcedure", "beforeFirstProcedure", "afterEachProcedure", "afterLastProcedure");
		// Pops the parse context's master form stack back to its previous mark, undoing the
		// matching push.
		parseContext.popMasterFormStackToPreviousMark();
	}
	
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID){
		// Subordinate IDs match the SubordinateLayout names in the layout script and are compared
		// ignoring case; an unknown ID is logged and nothing is laid out.
		if(subordinateID.equalsIgnoreCase("noFormProcedure")){
			noFormProcedure.addStateToLayout(layout);
		}else if(subordinateID.equalsIgnoreCase("beforeFirstProcedure")){
			beforeFirstProcedure.addStateToLayout(layout);
		}else if(subordinateID.equalsIgnoreCase("afterEachProcedure")){
			afterEachProcedure.addStateToLayout(layout);
		}else if(subordinateID.equalsIgnoreCase("afterLastProcedure")){
			afterLastProcedure.addStateToLayout(layout);
		}else{
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public void setBeingEdited(boolean beingEdited, FevDBState dbState){
		if(!beingEdited && isBeingEdited()){
		}else if(beingEdited && isBeingEdited()){
		}
		
		super.setBeingEdited(beingEdited, dbState);
	}
	
	public static FevString getStaticMessageScript(){
		return new FevString("^layout:ProcessFormStackStatementMessages^" +
								"^view:messages^" +
								
								"^message:ProcessFormStackStatementDescription:Process a form stack^" +
								
								"^/view^" +
								"^/layout^");
	}
	
	public static String getMessageLayoutID(){
		// Must match the layout name in getStaticMessageScript, because
		// getStaticStatementDescription looks up the description by this ID.
		return("ProcessFormStackStatementMessages");
	}
	
}
