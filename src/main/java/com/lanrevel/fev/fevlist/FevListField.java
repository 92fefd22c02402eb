/*
 * Keeps a field whose value is an ordered list of data-entry subforms and exposes that list
 * through java.util.List, with every list method delegating to one internal ArrayList. New members
 * always come from the member master form held in the field's list ancillary data, which also
 * supplies the field's type and member spec, so that ancillary data must be set before members are
 * created. Lifecycle events are forwarded to each member, and field paths treat their first node
 * as an index into the list. The members are saved either as a marker-delimited binary stream or
 * as a JSON array under "list", and both are read back by appending new members.
 */
package com.lanrevel.fev.fevlist;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevListFieldEditState;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameter;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevFormContextStack;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.text.json.value.FevJSONValue;
import com.lanrevel.util.Log;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements List so callers can change the members directly, apart from any panel display; the
 * List methods affect only memberForms and do not touch panels or edit state.
 */
public class FevListField extends FevField implements List<FevDataEntrySubForm>
{
	// Constants
	public  static final int MAX_SUBFORMS_IN_LIST_FIELD = 100000;  
	private static int typeConstant = 40; 
	private static byte CURRENT_VERSION = 0 ;

	public static final int IN_FORM_DISPLAY_MODE = 0 ;
	public static final int DETAIL_STACK_DISPLAY_MODE = 0 ;
	public static final int WHATEVER_DISPLAY_MODE = 0 ;
	
	
	
	/**
	 * Backing store for every List method; its order is the member order used by paths, streams
	 * and JSON.
	 */
	private ArrayList<FevDataEntrySubForm> memberForms ;
	
	/**
	 * Stays true until readSpecializedData finishes, and copyFieldAndAncillaryData passes it on to
	 * the copy.
	 */
	private boolean newListField = true ;

	/**
	 * Defines the ListFieldMessages layout; the "not complete" entry is the message key
	 * postCreationProcess installs, so both must keep that name.
	 */
	private static final String MESSAGE_SCRIPT = 
			"^layout:ListFieldMessages^" + 
					"^view:messages^" +
						"^message:QuantityLabelBase:Description^" +
						"^message:not complete:Detail lines must have at least one field.^" +
					"^/view^" + 
			"^/layout^"	;
	
	
	/** \brief Constructor for a FevListField that is part of a form 
	 * 
	 * @param parent - the parent form containing the list 
	 */
	public FevListField( FevForm parent )
	{
		// memberForms is assigned only after the superclass constructor returns.
		super( parent );

		setVersion( CURRENT_VERSION );
		setVariety( 1 );
		memberForms = new ArrayList<FevDataEntrySubForm>();

	}

	
	
	/**
	 * Casts the parent form after checking it, reporting through Log.fatal with the actual class
	 * when the parent is not top level.
	 */
	public FevTopLevelDataEntryForm getTopLevelParentForm()
	{
		FevForm			parentForm = getParentForm();
		
		if( !( parentForm instanceof FevTopLevelDataEntryForm ))
			Log.fatal("Expecting FevTopLevelDataEntryForm. Found: %s", parentForm.getClass() );
		
		return( ( FevTopLevelDataEntryForm )parentForm );
	}
	
	/**
	 * Same checked cast as above, for the panel built by createFieldPanel.
	 */
	public FevListPanel getListPanel()
	{
		FevFieldPanel		fieldPanel = getFieldPanel();
		
		if( !( fieldPanel instanceof FevListPanel ))
			Log.fatal("Expecting FevListPanel. Found: %s", fieldPanel.getClass() );
		
		return( ( FevListPanel )fieldPanel );
	}
	
	/**
	 * The copied ancillary data is bound to the receiving list instead of being shared with this
	 * one.
	 */
	@Override
	protected void copyFieldAncillaryData(FevField	receiverField ) 
	{
		FevListField		receiverListField = ( FevListField )receiverField;
		FevListFieldAncillaryData	listFieldAncillaryData = ( FevListFieldAncillaryData )getFieldAncillaryData();
		
		receiverField.setFieldAncillaryData( listFieldAncillaryData.copy( receiverListField ));
	}

	/**
	 * Fresh list ancillary data is made mutable and filled with defaults for the given label and
	 * this field's database state.
	 */
	@Override
	public void createDefaultFieldAncillaryData( FevString label )
	{
		FevDBState				dbState = getDBState(); 
		FevListFieldAncillaryData		listFieldAncillaryData = new FevListFieldAncillaryData( this );
		
		listFieldAncillaryData.setImmutable( false );
		listFieldAncillaryData.setDefaultValues( label, dbState );
		
		setFieldAncillaryData( listFieldAncillaryData );
	}
	
	@Override
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream (FevInputStream	in) throws FevStreamException 
	{
		return( FevListFieldAncillaryData.constructFevListFieldAncillaryDataFromInputStream(this,  in ));
	}

	/**
	 * Installs the editing messages under the "not complete" key of the ListFieldMessages layout,
	 * then prepares the edit-mode member master form (procedures, empty definitions and a delete
	 * action button) before the superclass step runs.
	 */
	@Override
	public void postCreationProcess()
	{
		FevEditingMessages	editingMessages = new FevEditingMessages( getMessageLayoutID(), "not complete" );
		putEditingMessagesIntoInstanceProperties( editingMessages );
		
		getMemberMasterForm( true ).createMissingFormProceduresAndEmptyDefinitions();
		getMemberMasterForm( true ).createDeleteActionButton();
		super.postCreationProcess();
	}
	
	/**
	 * List fields have no report format; calling this only logs a fatal error and returns null.
	 */
	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec( FevDBState dbState )
	{
		// Lists should not be able to report
		Log.fatal("Method getDefaultTextBlockTermReportFormatSpec should not be called in class FevListField");
		return( null );
	}

	@Override
	public int getTypeConstant() { return( typeConstant ); }

	/**
	 * A list field is hidden only when its label equals the transaction postings label constant.
	 */
	@Override
	public boolean isIntrinsicallyHiddenFromDataEntry()
	{
		FevString	label = getLabel();
		
		if( label.equals( FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS ))
			return( true );
		
		return( false );
	}
	
	public boolean isNewListField() { return( newListField ); }
	public void  setNewListField( boolean newListField ) { this.newListField = newListField ; }
	
	/**
	 * Checks that the type carries a parameter and that its handle is the one this code treats as
	 * a master form spec, logging fatally otherwise.
	 */
	@Override
	public void initializeFromType( FevType	type, FevForm parent )
	{
		super.initializeFromType( type, parent );
		FevTypeParameter	typeParameter = type.getTypeParameter();
		if( typeParameter == null )
			Log.fatal("Trying to setDefaultValues master form spec from type. Type parameter is null");
		if( typeParameter.getParameterHandle() != 1000 )
			Log.fatal("Type parameter is not a master form spec. It is %d(%s)", 
					typeParameter.getParameterHandle(), typeParameter.getParameterName() );
		
		FevTypeParameterMasterFormSpec		masterFormSpecParameter = ( FevTypeParameterMasterFormSpec )typeParameter;

	}
	
	public FevTypeParameterMasterFormSpec getMemberMasterFormSpec() { return( getListFieldAncillaryData().getMemberMasterFormSpec() ); }
	
	/**
	 * Both types are built from the member master form spec, so they follow any change to the
	 * ancillary data.
	 */
	public FevType getMemberType() { return( new FevType( 39, getMemberMasterFormSpec() ));}
	
	public FevString getMemberFormType() { return( getMemberMasterFormSpec().getParameterName() );}
	
	@Override
	public FevType getType() { return( new FevType( typeConstant, getMemberMasterFormSpec() ));}

	
	@Override
	public FevField copyFieldWithAncillaryDataReference( FevForm	parent ) 
	{
		FevListField			copyList = ( FevListField )super.copyFieldWithAncillaryDataReference( parent ) ;
		
		return( copyList  );
	}
	
	/**
	 * Checked cast of the field ancillary data; nearly every member operation reaches the master
	 * form through this method.
	 */
	public FevListFieldAncillaryData getListFieldAncillaryData()
	{
		FevFieldAncillaryData		fieldAncillaryData = getFieldAncillaryData();
		
		if( !( fieldAncillaryData instanceof FevListFieldAncillaryData ))
			Log.fatal("Expecting FevListFieldAncillaryData in list %s. Got: %s", getLabel(), fieldAncillaryData.getClass() );
		
		return(( FevListFieldAncillaryData )fieldAncillaryData );
	}
	
	public FevString getMemberFormTypeFromAncillaryData()
	{
		return( getListFieldAncillaryData().getMemberFormType() );
	}

	@Override
	protected FevFieldEditState getDefaultFieldEditState()
	{
		FevListFieldEditState		listFieldEditState = new FevListFieldEditState();
		
		return( listFieldEditState );
	}
	
	
	/**
	 * Checked cast of the current edit state, which by default is the one built by
	 * getDefaultFieldEditState.
	 */
	public FevListFieldEditState getListFieldEditState()
	{
		FevFieldEditState		fieldEditState = getFieldEditState();
		
		if( !( fieldEditState instanceof FevListFieldEditState))
				Log.fatal("Expecting FevListFieldEditState. Found: %s", fieldEditState.getClassName() );
		
		return( ( FevListFieldEditState )fieldEditState );
	}
	
	/**
	 * Each member in list order gets the start event, as it does in onEditStart and onPost below.
	 */
	@Override 
	public void onStart()
	{
		for( FevForm	fevForm : this )
		{
			fevForm.onStart();
		}
	}
	
	@Override 
	public void onEditStart()
	{
		for( FevForm	fevForm : this )
		{
			fevForm.onEditStart();
		}
	}
	
	/**
	 * Unlike executeOnPostProcedures, this reaches voided members too.
	 */
	@Override 
	public void onPost()
	{
		for( FevDataEntrySubForm	fevForm : this )
		{
			fevForm.onPost();
		}
	}
	
	/**
	 * Runs the post procedure of each member that has not been voided.
	 */
	public void executeOnPostProcedures()
	{
		for( FevDataEntrySubForm	memberForm : this )
		{
			if( !memberForm.isSubFormVoided() )
				memberForm.executeOnPostProcedure();
		}
	}
	
	/**
	 * The editMode flag picks the edit-mode or the non-edit master form from the ancillary data;
	 * member creation here always passes false.
	 */
	public FevMasterForm getMemberMasterForm( boolean editMode )
	{
		return( getListFieldAncillaryData().getMemberMasterForm( editMode ));
	}
	
	public FevDataEntrySubForm getNewMember() {	return( getNewMember( false ) ); }
	
	/**
	 * Creates a member from the non-edit master form with this list as parent and either puts it
	 * at index 0 (first true) or appends it; the new form's data is not cleared here.
	 */
	public FevDataEntrySubForm getNewMember( boolean	first )
	{
		FevDataEntrySubForm		fevMemberForm;
		FevMasterForm memberMasterForm = getListFieldAncillaryData().getMemberMasterForm( false );

		// The new member form is tied to this list field as its parent
		fevMemberForm = memberMasterForm.getNewSubForm( this );

		if( first )
			add( 0, fevMemberForm );
		else
			add( fevMemberForm );

		return( fevMemberForm );
	}
	
	/**
	 * Like getNewMember, but clears the new form's data and inserts it at index, moving the member
	 * already there and those after it up by one.
	 */
	public FevDataEntrySubForm insertNewMemberBeforeIndex( int				index )
	{
		FevDataEntrySubForm		fevMemberForm;
		FevMasterForm memberMasterForm = getListFieldAncillaryData().getMemberMasterForm( false );

		// The new member form is tied to this list field as its parent
		fevMemberForm = memberMasterForm.getNewSubForm( this );
		fevMemberForm.clearData();
		add( index, fevMemberForm );

		return( fevMemberForm );
	}

	
	/**
	 * Returns null for an index out of range, because get does so instead of throwing.
	 */
	public FevForm getMember( int		index )
	{
		return( get( index ));
	}
	
	/**
	 * Grows the list with new members until index is valid. Example: with 1 member and index 3,
	 * the loop runs for i = 1, 2, 3, appending three members, and get(3) returns the last one.
	 */
	public FevForm getMemberCreateIfNecessary( int		index )
	{
		if( index < 0 )
			Log.fatal("Attempt to get negative list index " + index );
			
		if( index < memberForms.size() )
			return( get( index ));
		
		for( int i = memberForms.size(); i <= index; i++)
			getNewMember();
		
		return( get( index ));
	}	
	
	/**
	 * Deletes every member through the list panel so each deletion goes through the panel's own
	 * handling rather than a plain list removal.
	 */
	@Override
	public void clearValueForDataEntry( 	FevExecutionContext					executionContext )
	{
		FevListPanel		listPanel = getListPanel();
		
		// The context's form context stack is captured here and put back in the finally block, so
		// the caller gets it back even if a deletion throws.
		FevFormContextStack savedFormContextStack = executionContext.getFormContextStack();

		try {
			if( listPanel != null )
			{
				FevListFieldEditState	listFieldEditState;
				int			listSize;

 				listSize = size();

				// Delete from back of list to prevent list shrinkage from causing index error
				for( int listItemIndex = listSize - 1 ; listItemIndex >= 0; listItemIndex-- )
				{
					// Each pass selects the item to delete in the edit state before handleDelete
					// runs on the selection.
					listFieldEditState = getListFieldEditState().setCurrentlySelectedListItem( listItemIndex ); 
					setFieldEditState( listFieldEditState );
	
					listPanel.handleDelete();
				}
			}
		}
		finally
		{
			executionContext.setFormContextStack( savedFormContextStack );
		}
	}
	
	@Override
	public int size() { return( memberForms.size()); }
	
	/**
	 * Clears each member's data but keeps the members; clear() is the method that removes them.
	 */
	@Override
	public void clearData()
	{
		Iterator<FevDataEntrySubForm>	iterator = memberForms.iterator();
		while( iterator.hasNext() )
		{
			FevDataEntrySubForm			dataEntrySubForm = iterator.next();
			dataEntrySubForm.clearData();
		}
	}
	
	/**
	 * Finds the member by comparing hash codes and returns a one-node path holding its index, or
	 * null when none matches.
	 */
	public FevFieldPath getPathToSubForm( FevForm 	subForm )
	{
		for( int listIndex = 0; listIndex < size(); listIndex++ )
		{
			FevDataEntrySubForm		memberForm = get( listIndex );
			if( memberForm.hashCode() == subForm.hashCode() )
			{
 				FevFieldPath 		fieldPath = new FevFieldPath();
				return( fieldPath.addNode( listIndex )); 
			}
		}
		
		return( null );
		
	}
	
	/**
	 * Builds an immutable stack of paths to members, each made by adding the member's index to
	 * this field's own path; voided members are left out unless includeVoidsFlag is true.
	 */
	public FevFormStack getFormStack( boolean		includeVoidsFlag )
	{
		FevFieldPath	fieldPath = getFieldPath();
		FevFormStack 	formStack = new FevFormStack( getMemberFormType() );
		FevDataEntrySubForm 			dataEntrySubForm;
		
		for( int		memberFormIndex = 0; memberFormIndex < size(); memberFormIndex++ )
		{
			FevFieldPath	fieldPathToListMember = fieldPath.addNode( memberFormIndex ); 
			dataEntrySubForm = memberForms.get( memberFormIndex );
			if( includeVoidsFlag || !dataEntrySubForm.isSubFormVoided() )
				formStack.add( getTopLevelParentForm(), fieldPathToListMember );
		}
		
		formStack.setImmutable();
		
		return( formStack  );
	}

	/**
	 * Subclasses override this so the copy methods build a list of their own class.
	 */
	protected FevListField getNewList( FevForm parent ) { return( new FevListField( parent )); } 			// Allow overriding in subClasses
	
	/**
	 * Copies each member with copyForm, parented to the new list, in the same order; the ancillary
	 * data is then shared by reference, so a change to it is seen by both lists.
	 */
	@Override
	// method used in copying a form
	public FevField copyFieldData( FevForm 	parent )
	{
		FevListField			fevListField = getNewList( parent );
		
		Iterator<FevDataEntrySubForm>	iterator = memberForms.iterator();
		while( iterator.hasNext() )
		{
			FevDataEntrySubForm	fevForm = iterator.next();
			fevListField.add( fevForm.copyForm( fevListField )); 
		}

		// Field ancillary data is shared rather than copied
		fevListField.setFieldAncillaryData( getFieldAncillaryData() );

		return( fevListField );
	}

	/**
	 * Only for an empty list on a master form; unlike copyFieldData, it copies the ancillary data
	 * and carries over the new-list flag.
	 */
	@Override
	public FevField copyFieldAndAncillaryData( FevForm		parent )
	{
		FevListField			fevListField = getNewList( parent );
		
		if( memberForms.size() > 0 )
			Log.fatal("Non empty list cannot be copied with copyFieldAndAncillaryData - should only be used for fields on a master forms");
		if( !getContainingFevForm().isMasterForm() )
			Log.fatal("copyFieldAndAncillaryData - should only be used for fields on a master forms. This is : %s", 
					getContainingFevForm() );
		
		fevListField.setFieldAncillaryData( getListFieldAncillaryData().copy( fevListField ));
		fevListField.setNewListField(	isNewListField() ) ;

		return( fevListField );
	}

	
	@Override
	public FevFieldPanel createFieldPanel( FevFormPanel		parentFormPanel )
	{
		FevListPanel 	listPanel = new FevListPanel( parentFormPanel, this );
		
		return( listPanel );
	}
	
	/**
	 * Gathers the backward references of each member, then merges those that reference the same
	 * form. Example: A1, B, A2, where A1 and A2 name the same form, gives groups [A1, A2] and [B],
	 * and the result is A1 (combined with A2) followed by B.
	 */
	public ArrayList<FevDataFormRefHolder> collectBackwardReferences(
																				int							listFieldIndex,	
																				FevDataContainer				dataContainer )
	{
		ArrayList<FevDataFormRefHolder>	backwardReferences = new ArrayList<FevDataFormRefHolder>();
		ArrayList<FevDataFormRefHolder>			subFormBackwardReferences;
		
		Iterator<FevDataEntrySubForm>	memberIterator = memberForms.iterator();
		while( memberIterator.hasNext() )
		{
			FevDataEntrySubForm			subForm = memberIterator.next();
			subFormBackwardReferences = subForm.collectBackwardReferences(			
					listFieldIndex,	
					dataContainer );
			
			backwardReferences.addAll( subFormBackwardReferences );
		}
		
		// Collapse duplicate forms
		ArrayList<ArrayList<FevDataFormRefHolder>>		fevDataFormRefsListList = new ArrayList<ArrayList<FevDataFormRefHolder>>();
		Iterator<FevDataFormRefHolder>	dfRefIterator = backwardReferences.iterator();
		while( dfRefIterator.hasNext() )
		{
			FevDataFormRefHolder 		dataFormReference = dfRefIterator.next();
			boolean				found = false;
			Iterator<ArrayList<FevDataFormRefHolder>>	iterator2 = fevDataFormRefsListList.iterator();
			while( iterator2.hasNext() )
			{
				ArrayList<FevDataFormRefHolder> refsList = iterator2.next();
				if( refsList.get( 0 ).referencesSameForm( dataFormReference ))
				{
					refsList.add( dataFormReference );
					found = true;
					break;
				}
			}
			if( !found )
			{
 				ArrayList<FevDataFormRefHolder> refsList = new ArrayList<FevDataFormRefHolder>();
				refsList.add( dataFormReference );
				fevDataFormRefsListList.add( refsList );
			}
		}
			
		// A single-reference group goes out unchanged; in a larger group the later references are
		// folded into the head, which is mutated and returned.
		backwardReferences = new ArrayList<FevDataFormRefHolder>();
		Iterator<ArrayList<FevDataFormRefHolder>>	iterator2 = fevDataFormRefsListList.iterator();
		while( iterator2.hasNext() )
		{
			ArrayList<FevDataFormRefHolder> refsList = iterator2.next();
			if( refsList.size() == 1 )
				backwardReferences.add( refsList.get( 0 ) );
			else
			{
				FevDataFormRefHolder dataFormReference = refsList.get( 0 );
				for( int i = 1; i < refsList.size(); i++ )
				{
					FevDataFormRefHolder dataFormReference2 = refsList.get( i );
					dataFormReference.combineDataFormRefHolders( dataFormReference2 );
				}
				backwardReferences.add( dataFormReference );
			}
		}
		
		
		return( backwardReferences  );
		
	}
	
	/**
	 * A list has no single expression value; this and getExpressionResultType only log a fatal
	 * error and return null.
	 */
	@Override
	public FevExpressionResult getExpressionResult( 	FevExecutionContext			executionContext )
	{
		// Shouldn't be called on FevListField
		Log.fatal("getExpressionResult should not be called on FevListField");
		return( null );
	}
	
	@Override
	public FevExpressionResultType getExpressionResultType( FevDBState				dbState )
	{
		// Shouldn't be called on FevListField
		Log.fatal("getExpressionResultType should not be called on FevListField");
		return( null );
	}

	/**
	 * The widget is sized from the detail lines label in the MasterFormMessages layout rather than
	 * from member data.
	 */
	@Override
	public FevDimension getFieldWidgetTextSizeInCharacters()
	{
		FevString			text = FevLayoutScriptManager.getMessageText( "MasterFormMessages", "detailLinesFieldWidgetLabel" );
		
		return( text.getSizeInCharacters());

	}
	
	/**
	 * Draws the widget's description centered in its bounding rectangle, using the widget's own
	 * font.
	 */
	@Override
	public void paintFieldWidget(				FevG2D 						g2D,
																			FevFieldWidget				fieldWidget ) 
	{
		FevString			description = fieldWidget.getDescription();
		FevRectangle		boundingRectangle;
		
		boundingRectangle = fieldWidget.getBoundingRectangle();
		FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(
				description, boundingRectangle, g2D);
		g2D.drawString(description, fieldWidget.getFont(),
				textLocation.getX(), textLocation.getY());

	}

	/**
	 * Writes 2432 alone for an empty list; otherwise 2430, then each member's data between 2450
	 * and 2451, then 2431. Example: two members give 2430, 2450, data, 2451, 2450, data, 2451,
	 * 2431. readSpecializedData expects exactly this order.
	 */
	@Override
	public void writeSpecializedData(	FevOutputStream		out ) 
	{
		try 
		{
			if( memberForms.size() == 0 )
				out.writeMarker( ( short )2432 );
			else
			{
				out.writeMarker( ( short )2430 );
				
				Iterator<FevDataEntrySubForm>	iterator = memberForms.iterator();
				
				while( iterator.hasNext() )
				{
					FevDataEntrySubForm			memberDataEntrySubForm = iterator.next();
					
					out.writeMarker( ( short )2450 );
					
					memberDataEntrySubForm.writeData( out );
					
					out.writeMarker( ( short )2451 );
				}
				
				out.writeMarker( ( short )2431 );
			}
		} 
		
		catch( FevStreamException e ) { Log.fatal( e, "Error writing FevListField to output stream" ); }
	}
	
	@Override
	public void generateTestData()
	{
	}

	/**
	 * Reads the layout written by writeSpecializedData; each member read is added with
	 * getNewMember, so it is appended after any members already present.
	 */
	@Override
	public void readSpecializedData(	FevInputStream			in )
	{
		FevForm			fevForm;
		short					marker;
		boolean					finished;
		
		try
		{
			marker = in.readMarker(	( short )2430, ( short )2432 );
			
			if( marker != 2432 )
			{
				finished = false;
				
				while( !finished )
				{
					// After the opening 2430, either a member start marker or the closing 2431 may
					// come next; the closing marker ends the loop.
					marker = in.readMarker( ( short )2450, ( short )2431 );

					if( marker == 2450 )
					{
						fevForm = getNewMember();
						
						fevForm.readData(	in );
						
						marker = in.readMarker( ( short )2451 );
					}
					else
						finished = true;
				}
			}
			
			// Set after a successful read, including when the list was empty.
			setNewListField( false ); 
		}
		
		catch( FevStreamException e ) { Log.fatal( e, "error reading FevListField from input stream" ); }
	}

	/**
	 * Appends directly, the same as add(e) but without its boolean result.
	 */
	public void append( FevDataEntrySubForm		form ) {memberForms.add( form );}
	
	/**
	 * Members are printed with a fixed two-space indent built by getCharRepetition, not one
	 * derived from the indent argument.
	 */
	@Override
	public void dump(	PrintStream		ps,
						FevString	indent )
	{
		ps.println( indent + "# in list : " + memberForms.size() );

		Iterator<FevDataEntrySubForm>	iterator = memberForms.iterator();
		
		while( iterator.hasNext() )
		{	
			FevForm			fevForm = ( FevForm )iterator.next(); 
			
			fevForm.dump(	ps, 
					FevString.getCharRepetition( FevChar.SPACE, 2 ));
		}
	}
	
	
	/**
	 *  Methods that simulate a java list implementaiton in order to be able to manipulate data 
	 *  independent of the display format
	 */
	
	
	@Override
	public void add( int index, FevDataEntrySubForm element )
	{
		memberForms.add( index, element );
	}

	@Override
	public boolean add( FevDataEntrySubForm e )
	{
		return( memberForms.add( e ));
	}


	@Override
	public boolean addAll( Collection< ? extends FevDataEntrySubForm > c )
	{
		return( memberForms.addAll(c));
	}

	@Override
	public boolean addAll(int index, Collection<? extends FevDataEntrySubForm> c)
	{
		return( memberForms.addAll(index, c ));
	}

	@Override
	public void clear()
	{
		memberForms.clear();
		
	}

	 public boolean contains( FevDataEntrySubForm		o ){ return( memberForms.contains( o ));  }

	@Override 
	public boolean containsAll( Collection< ? > c ){ return memberForms.containsAll(c); }

	/**
	 * Unlike ArrayList.get, an index out of range gives null instead of an exception, and
	 * getMember and getMemberCreateIfNecessary depend on that.
	 */
	@Override
	public FevDataEntrySubForm get( int index )
	{
		if(( index < 0 ) || (index >= memberForms.size() ) )
			return( null );
		return( memberForms.get( index ) );
	}

	
	public int indexOf( FevDataEntrySubForm	o ){return( memberForms.indexOf( o ));}

	@Override
	public boolean isEmpty(){return memberForms.isEmpty();}

	@Override
	public Iterator	<FevDataEntrySubForm>iterator(){return memberForms.iterator();}

	@Override
	public ListIterator<FevDataEntrySubForm> listIterator(){return memberForms.listIterator();}

	@Override
	public ListIterator<FevDataEntrySubForm> listIterator( int index ){return memberForms.listIterator( index );}
	
	@Override
	public FevDataEntrySubForm remove( int index ){ return memberForms.remove( index );}

	 public boolean remove( FevDataEntrySubForm o ){ return memberForms.remove( o );}

	@Override
	public boolean removeAll( Collection< ? > c ){return( memberForms.removeAll( c ));}

	/**
	 * Replaces the backing list instead of clearing it, so iterators or subLists obtained earlier
	 * still refer to the old list.
	 */
	public void removeAll(){ memberForms = new ArrayList<FevDataEntrySubForm>();}
	
	@Override
	public boolean retainAll( Collection< ? > c ){ return( memberForms.retainAll( c ));}
	
	@Override
	public FevDataEntrySubForm set( int index, FevDataEntrySubForm element ){ return( memberForms.set( index, element ));}

	  
	  public int lastIndexOf( FevDataEntrySubForm o ){ return( memberForms.lastIndexOf( o ));}

	  
	  /**
	   * These Object overloads cast their argument and hand it to the typed overloads above.
	   */
	  @Override
	  public boolean contains( Object o ){ return contains((FevDataEntrySubForm)o); }

	  @Override
	  public int lastIndexOf( Object o ){ return lastIndexOf((FevDataEntrySubForm)o);	  }
	  
	  @Override
	  public boolean remove( Object o ){ return remove((FevDataEntrySubForm)o);	  }
	
	  @Override
	  public int indexOf( Object o ){ return indexOf((FevDataEntrySubForm)o); }
	  	
	  /**
	   * Returns an ArrayList view, so changes made through it change this list's members.
	   */
	  @Override
	  public List<FevDataEntrySubForm> subList( int fromIndex, int toIndex )
	  {
	  	return memberForms.subList( fromIndex, toIndex );
	  }

	  
	@Override
	public Object[] toArray()
	{
		return memberForms.toArray();
	}
	/**
	 * Only the no-argument toArray is supported; this typed form logs a fatal error and returns
	 * null.
	 */
	@Override
	public <FevSubForm> FevSubForm[] toArray(FevSubForm[] a)
	{
		Log.fatal("Don't use toArray( Object a[] ) to a FevListField");
		return( null);
	} 
	
	
	/**
	 * The path's first node selects the member; the rest of the path must name a field inside that
	 * member. A path that stops at the member is reported fatal and gives null. Example: [2, 5]
	 * looks up path [5] in member 2.
	 */
	@Override
	public FevField	getField(				FevFieldPath				path )
	{
		FevForm			form;
		FevField		field = null;
		FevFieldPath	nextPath;
		int				index;
		
		index = path.getNodeIndex( 0 ); 
		
		if( index >= memberForms.size() )
			Log.fatal("field path node out of list bounds -list size: " + memberForms.size() + " path: " + path );
		
		form = memberForms.get( index );
		nextPath = path.pop();
		if( nextPath.length() == 0 )
		{
			Log.fatal("Get field terminated on a member form in a list (%s). Path: %s", getLabel(), path );
			return( null );
		}
		else
			field = form.getField( nextPath );
		
		return( field );
	}
	
	/**
	 * The path must be exactly one node, the member index; a longer path is reported fatal, though
	 * the member is still returned.
	 */
	@Override
	public FevDataEntrySubForm getForm( 			FevFieldPath				path )
	{
		FevForm			form;
		FevFieldPath	nextPath;
		int				index;
		
		index = path.getNodeIndex( 0 ); 
		
		if( index >= memberForms.size() )
			Log.fatal("field path node out of list bounds -list size: " + memberForms.size() + " path: " + path );
		
		form = ( FevForm )memberForms.get( index );
		nextPath = path.pop();
		if( nextPath.length() != 0 )
			Log.fatal("Path to member form is too long: %s", path );
		
		return( ( FevDataEntrySubForm )form );
	}

	/**
	 * A one-node path returns the member itself; a longer path is resolved further by that
	 * member's getSubForm.
	 */
	public FevDataEntrySubForm	getSubForm(		FevFieldPath				path ) 
	{
		FevDataEntrySubForm	fevForm;
		FevFieldPath	nextPath;
		int				index;
		
		index = path.getNodeIndex( 0 ); 
		
		if( index >= memberForms.size() )
			Log.fatal("field path node out of list bounds -list size: " + memberForms.size() + " path: " + path );
		
		fevForm = memberForms.get( index );
		nextPath = path.pop();
		if( nextPath.length() == 0 )
			return( fevForm );
		else
			return( fevForm.getSubForm( nextPath ));
	}


	/**
	 * Matches by identity (==), unlike indexOf, which uses the element's equals; a form not in the
	 * list is reported fatal and -1 is returned.
	 */
	public int	getFormIndex(		FevDataEntrySubForm		fevForm )
	{
		int				index = 0;
		
		Iterator<FevDataEntrySubForm>		iterator = memberForms.iterator();
		while( iterator.hasNext() )
		{
			FevDataEntrySubForm			testForm = iterator.next();
			if( testForm == fevForm )
				return( index );
			
			index++;
		}
		
		Log.fatal("Cannot find form in list to get index. " + this + "  " + fevForm );
		
		return( -1 );
	}

	
	@Override
	public String toString()
	{
		return( String.format("List<%s>", getMemberMasterFormSpec() ) );
	}
	
	public static FevString getStaticMessageScript() { return( new FevString( MESSAGE_SCRIPT ));}
	public static String getMessageLayoutID() { return( "ListFieldMessages" );}
	
	@Override
	public boolean canFieldAcceptImportData() { return( false ); }

	/**
	 * Import into a list is refused: canFieldAcceptImportData returns false, and this logs a fatal
	 * error.
	 */
	@Override
	public boolean canFieldBeEnteredWithGivenInput( FevString						input,			// This is the non empty input 
			FevDBState						dbState )
	{
		Log.fatal("Cannot import data into FevListField (%s) ", input );
		return( false );
	}
	
	/**
	 * 
	 * @return A JSON object holding the encoded member forms under "list" 
	 */
	@Override public FevJSONObjectValue getSpecializedJSONObject()
	{
		// Members are encoded in list order into one array, giving the shape that
		// getValueFromListField reads back from field_data.
		FevJSONObjectValue objectValue = new FevJSONObjectValue();
		FevJSONArrayValue jsonArrayValue = new FevJSONArrayValue();
		for(FevDataEntryForm dataEntryForm: memberForms)
		{
			FevJSONObjectValue JSONObjectValue = dataEntryForm.getJSONEncodingOfFormData();
			jsonArrayValue.add( JSONObjectValue );
		}

		objectValue.add("list", jsonArrayValue );

		return objectValue;


	}

	/**
	 * Sets values from JSON to fevObject
	 *
	 * @param jsonObjectValue
	 */
	@Override public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession,
																   FevJSONObjectValue jsonObjectValue, String debugDescription)
	{
		FevJSONArrayValue jsonArrayValue = (FevJSONArrayValue) jsonObjectValue.getValue("list");
		ArrayList<FevJSONObjectValue> listOfJSONObjects = jsonArrayValue.getObjects();

		FevJSONArrayValue errorObjects = new FevJSONArrayValue();

		for(FevJSONObjectValue JSONObject: listOfJSONObjects)
		{
			FevDataEntrySubForm subForm = getNewMember();
			FevJSONObjectValue statusJSON = subForm.setValueFromJSONFormData(centralInstanceSession, JSONObject, debugDescription);
			if(!statusJSON.getStringValue("status").equals("success"))
			{
				FevJSONArrayValue errorArray = (FevJSONArrayValue) statusJSON.getValue("messages");
				errorObjects.add(errorArray);

			}
		}

		// With any failure, each collected messages array becomes one string in the error report;
		// otherwise a success report is returned.
		if(errorObjects.size()>0)
		{
			ArrayList<FevJSONValue> errorObjectsValues = errorObjects.getValues();
			ArrayList<String> errorStrings = new ArrayList<String>();
			for(FevJSONValue errorObjectValue: errorObjectsValues)
				errorStrings.add(errorObjectValue.toString());

			return Fev_API_Constants_Java.getJSONErrorReportObject(errorStrings);

		}
		return Fev_API_Constants_Java.getJSONSuccessReportObject();
	}

	/**
	 * Reads the "list" array inside the "field_data" object of a JSON field encoding.
	 */
	public static FevJSONArrayValue getValueFromListField(FevJSONObjectValue jsonFieldObject) {
		FevJSONObjectValue fieldData = jsonFieldObject.getObjectValue("field_data");
		return fieldData.getArrayValue("list");
	}

}
