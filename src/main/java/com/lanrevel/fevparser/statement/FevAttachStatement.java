/*
 * Defines a procedure statement that, when executed, resolves a chosen form stack and adds its
 * forms to the top-level data entry form as a named attachment list. Two fields drive everything:
 * the form stack path and the stateful text holding the list name. The editor layout binds its
 * chooser and its data entry field to these fields through the state IDs attachmentFormStack and
 * attachmentName. Each edit handler updates one field and then rebuilds the error messages, which
 * are also cleared or rebuilt when editing stops or starts. Streaming writes the path and then the
 * name between handle markers, and reading must follow the same order.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAttachStatement extends FevStatement  
{
	/**
	 * Stamped by the constructor and again after every read, so a loaded statement always reports
	 * this version.
	 */
	private static byte CURRENT_VERSION = 0;
	
		
	// Data for this statement.
	
	private FevMasterFormFormStackPath masterFormFormStackPath;
	/**
	 * Its text serves twice in execute: as the list name passed to addAttachments, and as the name
	 * given to getAsAttachments. An empty text counts as missing and raises the
	 * listNameMustBeValid message.
	 */
	private FevStatefulText attachmentNameStatefulText;
	
	public FevAttachStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		
		setVersion(CURRENT_VERSION);
		// Written and checked as the start and end markers around this statement's streamed data.
		// The comment and sub procedure statements use 20012 and 20013.
		handle = 	20015;
		
		// A new statement starts with an empty path and an empty name at position 0. It is
		// therefore not completely defined, and both error messages appear once editing starts.
		masterFormFormStackPath = new FevMasterFormFormStackPath();

		attachmentNameStatefulText =  new FevStatefulText(FevString.EMPTY, 0);
	}
	
	/**
	 * Dependency comes only through the form stack path; the list name and dbState play no part.
	 */
	public boolean isDependentOn(FevString formName, int fieldNo, FevDBState dbState)
	{
		if (masterFormFormStackPath.isDependentOn(formName, fieldNo))
			return true;
		
		return false;
	}
	
	/**
	 * When the path depends on the field, the trace carries this statement's description and no
	 * child element; otherwise the result is null.
	 */
	public FevParseTraceInfo getDependentInfo(FevString formName, int fieldNo, FevDBState dbState)
	{
		if (masterFormFormStackPath.isDependentOn(formName, fieldNo))
			return new FevParseTraceInfo(getDescription(), null);
		else
			return null;
	}
	
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
		masterFormFormStackPath.fixMasterFormVersions(masterFormDBVersion);
	}
	
	public FevString getAttachmentListName()
	{
		return attachmentNameStatefulText.getText();
	}
	
	
	public FevMasterFormFormStackPath getMasterFormFormStackPath()
	{
		return masterFormFormStackPath;
	}
	
	public void execute(FevExecutionContext executionContext)
	{
		// Get a form stack to attach.
			
		FevFormStack formsToAttach = masterFormFormStackPath.getFormStack(executionContext);
		
		// The context form is cast to a top-level data entry form, and the cast throws
		// ClassCastException if the context holds another kind of form.
		FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm)executionContext.getPossiblyNullContextForm();
		topLevelDataEntryForm.addAttachments(attachmentNameStatefulText.getText(), formsToAttach.getAsAttachments(attachmentNameStatefulText.getText()));
	}
	
	public FevAttachStatement copy(FevParseElement parentParseElement)
	{
		FevAttachStatement attachStatement = new FevAttachStatement((FevStatementElement)parentParseElement);
		attachStatement.copyData(this);
		return attachStatement;
	}
	private void copyData(FevAttachStatement left)
	{
		super.copyData(left);
		// The path gets its own instance from copy(). The name field is assigned the very same
		// stateful text object as the source, so the two statements share it.
		masterFormFormStackPath = left.masterFormFormStackPath.copy();
		attachmentNameStatefulText = left.attachmentNameStatefulText;
	}
	public void writeStatementData(FevOutputStream outputStream) throws  FevStreamException
	{
				
		outputStream.writeHandleStartMarker(handle);

		masterFormFormStackPath.write(outputStream);
		attachmentNameStatefulText.write(outputStream);
	
		outputStream.writeHandleEndMarker(handle);
	}


	/**
	 * Reads in the same order that writeStatementData writes: start marker, path, name text, end
	 * marker. A mismatch in that order would misread the stream.
	 */
	public void readStatementData(FevInputStream inputStream) throws  FevStreamException
	{
		inputStream.readHandleStartMarker(handle);

		masterFormFormStackPath = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(inputStream);
		attachmentNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(inputStream);
		
		inputStream.readHandleEndMarker(handle);
		
		setVersion(CURRENT_VERSION);		
	}
	
	/**
	 * The chooser ID attachmentFormStack and the data entry ID attachmentName must match the
	 * strings tested in the state handlers below.
	 */
	private static final String LAYOUT_SCRIPT = 
		
		 "^layout:FevAttachStatement^"+
		 "^view:init^"+
		
		 "^group:marginGroup:indent;3:backgroundColor;transparent^\n" +
		
		 " Attach the following form stack to the form upon posting: \n"+
		
		 "   Form stack: ^formStackChooser:attachmentFormStack:dependent:Select a form stack to attach^ \n"+
		 "   Attachment list name: ^dataEntry:attachmentName:label^\n"+
		 "^/group^^/view^^/layout^";
	
	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	} 
	
	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	} 	
	
	/**
	 * Remembers the last path that pointed to a selected form stack. It is null until such a
	 * choice is made, and it survives a later clearing click.
	 */
	private FevMasterFormFormStackPath previousMasterFormFormStackPath;
	
	/**
	 * Added to getUniqueErrorMessageID(), so set and remove address the same message. For example,
	 * a base of 1000 gives 1300 for this message and 1301 for the list name.
	 */
	private static final int ERROR_ID_FORM_STACK_NOT_CHOSEN = 300;
	
	private static final int ERROR_ID_LIST_NAME_NOT_SET = 301;
	
	/**
	 * Works as a toggle. If the field already points to a form stack, the click resets it to an
	 * empty path; otherwise the field adopts the clicked path. The parameter shadows the field, so
	 * this. marks the field.
	 */
	public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext, FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath masterFormFormStackPath)
	{
		// Find the state that needs the form stack.
		
		String stateID = formStackChooserState.getID();
		
		
		if (stateID.equalsIgnoreCase("attachmentFormStack"))
		{
			if (this.masterFormFormStackPath.isPointingToAFormStack())
			{
				// A form stack is already chosen, so clear the choice.
				
				this.masterFormFormStackPath = new FevMasterFormFormStackPath();
			}
			else
			{
				this.masterFormFormStackPath = masterFormFormStackPath;
			}
			
			
			// If they have chosen a form stack, copy it as the previous form stack, just in case they change their mind.
			
			if (masterFormFormStackPath.isPointingToASelectedFormStack())
				previousMasterFormFormStackPath = masterFormFormStackPath;
		}		
		else
		{
			Log.fatal("Unknown state ID: %s", stateID);
		}
		
		// Rebuilds the errors so that a cleared path brings back formStackMustBeChosen, and a
		// chosen path removes it.
		handleMessages();
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID)
	{
		return previousMasterFormFormStackPath;
	}
	
	/**
	 * Rejects the candidate at the first failing check: not a form stack, a report, export,
	 * server, calendar or GL postings form type, an attachment list as the last component, an
	 * unset or currency form, or an organization master form. It then rejects a stack whose form
	 * type matches the owning field's master form, or an owning form that is an organization
	 * master form. Only definition, backward-reference or detail list stacks that pass every check
	 * are accepted.
	 */
	public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath)
	{
		if (stateObjectID.equalsIgnoreCase("attachmentFormStack"))
		{
			if (!masterFormFormStackPath.isPointingToAFormStack())
			{
				return false;
			}

			// We do not support Report, Export, Server, Calendar or GL Postings forms.
			
			FevMasterForm masterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
			
			masterForm.getMasterFormKind();
			FevString formType = masterForm.getFormType();
			
			
			if (FevFormAndFieldCharacteristics.isReportsFormType(formType))
			{
				return false;
			}
			
			if (FevFormAndFieldCharacteristics.isExportsFormType(formType))
			{
				return false;
			}
			
			if (FevFormAndFieldCharacteristics.isServerFormType(formType))
			{
				return false;
			}
			
			if (FevFormAndFieldCharacteristics.isCalendarFormType(formType))
			{
				return false;
			}
			
			if (formType.equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE))
			{
				return false;
			}
			
			// Refuses a path whose last component is itself an attachment list form stack.
			if (masterFormFormStackPath.getLastComponent().isAttachmentListFormStack())
			{
				return false;
			}
			
			// We do not support unset master forms or master forms which are currencies.
			
			if (formType.equals(FevMasterForm.UNSET_FORM_NAME))
			{
				return false;
			}
				
			if (formType.equals(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE))
			{
				return false;
			}
			
			// We do not support Organization Master Forms.
			
			if (masterForm.isOrganizationMasterForm())
			{
				return false;
			}
		
			// The master form cannot be the same as the master form of the field we are in.

			if (!(getOwnerField() instanceof FevFormProcedureField))
				Log.fatal("Expecting FevFormProcedureField. Found: %s", getOwnerField().getClassName());
			
			// The owning field must be a form procedure field; its master form is compared against
			// the candidate.
			FevFormProcedureField formProcedureField = (FevFormProcedureField)getOwnerField();
			
			FevMasterForm containingMasterForm = formProcedureField.getMasterForm();
			
			// Compares by form type. A detail list of the owning form's own type is refused even
			// though detail lists are otherwise accepted.
			if (containingMasterForm.getFormType().equals(formType))
			{
				return false;
			}
			
			// We do not support fields in an Organization Master Form.
			
			if (containingMasterForm.isOrganizationMasterForm())
			{
				return false;
			}
			
			// Each of the three calls below accepts the candidate on its own; a stack of any other
			// kind falls through to false.
			if (masterFormFormStackPath.isBasedOnADefinitionFormStack())
				return true;
			
			if (masterFormFormStackPath.isBackwardReferenceFormStack())
				return true;
			
			if (masterFormFormStackPath.isDetailListFormStack())
				return true;
			
			return false;
		}
		else
		{
			Log.fatal("Unknown state ID: %s", stateObjectID);
			return false;
		}
		

	}
	
	/**
	 * Organization form stacks are offered in the chooser for attachmentFormStack, even though
	 * isFormStackAppropriateForChoosing refuses organization master forms.
	 */
	public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("attachmentFormStack"))
			return true;
		else
		{
			Log.fatal("Unknown stateID: %s", stateID);
			return false;
		}
	}
	
	public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID)
	{
		if (stateID.equalsIgnoreCase("attachmentFormStack"))
			return masterFormFormStackPath;
		else
		{
			Log.fatal("Unknown stateID: %s", stateID);
			return null;
		}
	}
	
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
	{

		// State IDs are matched case-insensitively, like the other handlers.
		if (stateID.equalsIgnoreCase("attachmentName"))
		{
			return attachmentNameStatefulText;

		}
		else
		{
			Log.fatal("Unknown data entry state ID: %s", stateID);
			return null;
		}

	}
	
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
	{
		
		if (dataEntryStateObject.getID().equalsIgnoreCase("attachmentName"))
		{
			// Replaces the field with the editor's text object rather than copying its contents,
			// then rebuilds the messages.
			attachmentNameStatefulText = statefulText;
		}
		else
		{
			Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
			return null;
		}
		
		handleMessages();
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Returns true for any state ID, unlike the other chooser queries.
	 */
	public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID)
	{
		return true;
	}
	
	/**
	 * The layout token ~ownerFieldName~ resolves to the label of the procedure field containing
	 * this statement; any other token goes to the superclass.
	 */
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String dependencyText)
	{
		if (dependencyText.equalsIgnoreCase("~ownerFieldName~"))
			return getContainingProcedureField().getLabel();
		else
			return super.getProxyFromLayoutableObject(parseContext, dependencyText);
	}
	
	/**
	 * Returns true only when the path points to a form stack and the name has at least one
	 * character, the same two conditions that handleMessages reports as errors.
	 */
	public boolean isCompletelyDefined(FevDBState dbState)
	{
		if (masterFormFormStackPath == null)
			return false;
		
		if (masterFormFormStackPath != null)
			if (masterFormFormStackPath.isPointingToAFormStack())
			{
				if (attachmentNameStatefulText.length() == 0)
					return false;
				else
					return true;
			}
			else
				return false;
		else
			return false;
	}
	
	/**
	 * Only the two transitions act: leaving edit mode clears the messages, and entering it
	 * computes them. A call that keeps the same state changes no messages before passing on to the
	 * superclass.
	 */
	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		if ((isBeingEdited() == true) && (beingEdited == false))
		{
			// Clear any errors.
		
			removeAllMessages();
		}
		else
		if ((isBeingEdited() == false) && (beingEdited == true))
		{

			handleMessages();
		}
		
		super.setBeingEdited(beingEdited, dbState);
	}
	
	/**
	 * Removing both messages before re-adding makes repeated calls safe from duplicates. For
	 * example, with a path set and an empty name, only listNameMustBeValid remains.
	 */
	private void handleMessages()
	{
		removeAllMessages();
		
		// A form stack must be chosen and the list must be named.
		
		if (!masterFormFormStackPath.isPointingToAFormStack())
		{
			setFormStackMustBeChosenMessage();
		}
		
		if (attachmentNameStatefulText.length() == 0)
		{
			setListNameMustBeValidMessage();
		}
	}
	
	private void removeAllMessages()
	{
		removeFormStackMustBeChosenMessage();
		
		removeListNameMustBeValidMessage();
	}
	
	
	private void setFormStackMustBeChosenMessage()
	{
		// The key formStackMustBeChosen must exist in MESSAGE_SCRIPT under the layout named by
		// getMessageLayoutID.
		setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeChosen", getUniqueErrorMessageID() + ERROR_ID_FORM_STACK_NOT_CHOSEN);
	}
	
	private void removeFormStackMustBeChosenMessage()
	{
		removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_FORM_STACK_NOT_CHOSEN);
	}
	
	private void setListNameMustBeValidMessage()
	{
		setErrorMessageAgainstField(getMessageLayoutID(), "listNameMustBeValid", getUniqueErrorMessageID() + ERROR_ID_LIST_NAME_NOT_SET);
	}
	
	private void removeListNameMustBeValidMessage()
	{
		removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_LIST_NAME_NOT_SET);
	}
	
	
	/**
	 * The layout name must equal getMessageLayoutID, and each message key must match the keys used
	 * when setting errors and looking up the description.
	 */
	private static final String MESSAGE_SCRIPT =
		
		"^layout:AttachStatementMessages^^view:messages^"+
			"^message:AttachStatementDescription:Attach a form stack to the form^"+
		
			"^message:formStackMustBeChosen:The form stack to be attached must be chosen in attachment procedure.^"+
		
			"^message:listNameMustBeValid:The name of the list must be specified in attachment procedure.^"+
		"^/view^^/layout^";
		
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	} 
	
	public static String getMessageLayoutID()
	{
		return "AttachStatementMessages";
	}
	
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}
	public static FevString getStaticStatementDescription()
	{	
		// Looks up the AttachStatementDescription text from the message layout rather than
		// returning a literal.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AttachStatementDescription");
	}
}
