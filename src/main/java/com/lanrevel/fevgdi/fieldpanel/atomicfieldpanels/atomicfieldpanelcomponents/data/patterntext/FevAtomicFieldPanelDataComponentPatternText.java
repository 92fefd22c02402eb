/*
 * Drives the designer panel for a pattern text field's pattern: a label, a collapsible help text,
 * an editable list of parts and a live preview of the mask. LAYOUT_SCRIPT is parsed by the layout
 * engine, which calls back into the overrides here for proxy text, group visibility, choice
 * values, label entry, list inserts and deletes, and subordinate layouts. Every edit goes to the
 * FevPatternTextInputSpecification held by the FevPatternTextDataComponentData, and later layouts
 * read back from it. Whether a part may be relabelled or deleted depends on a matching field in a
 * controlling master form. That field is looked up once, on first need, and cached in three
 * fields. Rejected edits return FevEditingMessages keyed to IDs in MESSAGE_SCRIPT.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.patterntext;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevPatternTextDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.patterntext.FevPatternTextDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDISubordinateLayoutState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayPatternText;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Instances hold only view state, the help-expanded flag and the cached controlling lookup; the
 * pattern and its parts live in the component data, reached through
 * getPatternTextDataComponentData.
 */
public class FevAtomicFieldPanelDataComponentPatternText extends FevAtomicFieldPanelDataComponent  {

	//-----------------------------------------------------------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------------------------------------------------------
	private static final int MAXIMUM_NUMBER_OF_PARTS = 8;
	
    
  //-----------------------------------------------------------------------------------------------------------------
  // fields
  //-----------------------------------------------------------------------------------------------------------------
  private boolean advanced = false;

  	//-----------------------------------------------------------------------------------------------------------------
  	// Pattern Text Controlling
  	//-----------------------------------------------------------------------------------------------------------------
  	// The following fields and a number of methods determine whether this field is controlled by the matching 
  	// pattern text field of the controlling master form.
	//
  	// If subcomponents are controlled, then you cannot change or delete these subcomponents.
	//
	// The controlling field is looked up lazily, the first time it is needed.
	//-----------------------------------------------------------------------------------------------------------------
  	private boolean controllingPatternTextFieldIsSetUp = false;
  	/**
  	 * Field at the same field index in the controlling master form. It stays null when there is no
  	 * master form, no main form panel, no controlling form, a new form, or no field at that index.
  	 * Because the setup flag is set first, it is never looked up again.
  	 */
  	private FevPatternText controllingPatternTextField;
	/**
	 * Assigned before the new-form check in setUpControllingPatternTextField, so a new form can
	 * have a controlling master form while controllingPatternTextField stays null.
	 */
	private FevMasterForm controllingMasterForm;

    /**
     * Starts false, so the help group is hidden; it is toggled by the expandPatternTextHelp choice
     * and read both for the group's visibility and for the choice's value.
     */
    private boolean patternTextHelpExpanded;


    //------------------------------------------------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------------------------------------------------
	  public FevAtomicFieldPanelDataComponentPatternText( FevAtomicFieldPanel parentAtomicFieldPanel,  FevPatternTextDataComponentData patternTextDataComponentData) {

		super(parentAtomicFieldPanel, patternTextDataComponentData);
		// The clerk is created after the superclass constructor, so it receives a fully built
		// component.
		setFevClerk(new FevPatternTextDataComponentClerk(this));
		
		// Only fields that belong to a master form get their mask text at construction, taken from
		// the component data's display mask.
		if (getAtomicField().isInMasterForm())
			setMaskText ( getPatternTextDataComponentData().getMaskTextForDisplay());
	}

	//------------------------------------------------------------------------------------------------------------------
	// Display methods
	//------------------------------------------------------------------------------------------------------------------
	public FevPatternTextDataComponentData getPatternTextDataComponentData () {
		FevComponentData componentData = getComponentData();
		// Returns null after logging when the component data has some other type; the private
		// accessors below chain calls on this result without a null check.
		if ( !(componentData instanceof FevPatternTextDataComponentData)) {
			Log.fatal("Expecting a FevDescriptionDataComponentData object. Got: %s", componentData.getClass());
			return null;
		}
		return ( FevPatternTextDataComponentData) componentData;
	}

	private FevPatternTextInputSpecification getPatternTextInputSpecification () {
		return getPatternTextDataComponentData().getPatternTextInputSpecification();
	}
	/**
	 * Cast relies on the atomic field being a FevPatternText; enterEditState depends on it for the
	 * pattern string.
	 */
	public FevPatternText getPatternText () { return (FevPatternText) getAtomicField(); }

	/**
	 * The returned type code is compared in getGroupVisibilityFromLayoutableObject to decide
	 * whether a list row shows the label groups.
	 */
	private int getTypeOfSubComponent ( int subComponentIndex) { return getPatternTextDataComponentData().getSubComponentType(subComponentIndex); }

	private void setDataEntryAllowed (boolean dataEntryAllowed) {
		getPatternTextDataComponentData().setDataEntryAllowed(dataEntryAllowed);
	}

	private boolean isDataEntryAllowed () { return getPatternTextDataComponentData().isDataEntryAllowed(); }


	private FevString getLabelOfMaskSubComponent(int subComponentIndex)  {
        return getPatternTextDataComponentData().getLabelTextOfSubComponent(subComponentIndex);
	}

	private FevString getSubComponentLabelFromDisplayPosition(int subComponentDisplayIndex) {
			// The display position is passed through unchanged as the subcomponent index, so list
			// rows appear in the same order as the parts in the data.
			return getLabelOfMaskSubComponent(subComponentDisplayIndex);
	}

	private FevStatefulText getSubComponentLabelStatefulTextFromDisplayPosition (int subComponentDisplayPosition) {
		return getPatternTextDataComponentData().getSubComponentLabelStatefulText(subComponentDisplayPosition);
	}

	private void setSubComponentLabelStatefulTextFromDisplayPosition (int subComponentDisplayPosition, FevStatefulText maskSubComponentLabelStatefulText) {
		getPatternTextDataComponentData().setMaskSubComponentLabelStatefulText(subComponentDisplayPosition, maskSubComponentLabelStatefulText);
	}


	//-----------------------------------------------------------------------------------------------------------------
	// Layout methods
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	protected FevDataEntryDisplay createSingleLineTextLayout ( boolean valid, int mode, FevStatefulText statefulText) {
		// Builds the pattern-text variant of the single-line display from the field's edit spec
		// and this component's font, with the given validity and mode.
		return new FevSingleLineTextDataEntryDisplayPatternText(statefulText,  getAtomicField().getEditSpec(), valid, mode, getFont());	 
	}

	
	@Override
	protected void specializedSetup () {

		FevDBState dbState = getAtomicField().getDBState();
		
		// Initial display uses mode 0, the field's current validity and the field's own stateful
		// text, and is then wrapped in a text layout pane with the database state.
		FevDataEntryDisplay dataEntryDisplayPatternText =  createSingleLineTextLayout(getAtomicField().getFieldEditState().isValid(), 0, getAtomicField().getStatefulText());
		createTextLayoutPane(dataEntryDisplayPatternText, dbState);
	}


	@Override
	public void specializedEnterDataEntryState() {
		// Each state relays out with its own argument: 2 for data entry with focus, 1 for data
		// entry without focus, 0 for refreshValue.
		relayoutComponent(2);
	}

	@Override
	public void specializedEnterDataEntryNoFocusState() {
		relayoutComponent(1);
	}

	public void refreshValue() {
		relayoutComponent(0);
	}

	/**
	 * Display state needs no extra work beyond what the superclass does.
	 */
	@Override
	public void specializedEnterDisplayState() {
		
	}

	@Override
	public void enterEditState( int previousState) {
		super.enterEditState(previousState);

		// Edit state shows a fresh stateful text built from the pattern string, not the field's
		// stored stateful text used in specializedSetup.
		FevString patternTextString = getPatternText().getPatternTextString();
		FevStatefulText statefulText = new FevStatefulText(patternTextString,0);
		relayoutComponent(statefulText, 0);
	}
	/**
	 * Expanded sub-panel state needs no extra work here.
	 */
	@Override
	public void enterExpandedSubPanelState (int previousState) {

	}
	@Override
	public FevEditingMessages handleExpandedInputEvent ( FevInputEvent inputEvent) {
		// Expanded input is routed to the ordinary handler, so both states treat input the same
		// way.
		return handleInputEvent(inputEvent);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Pattern Text Controlling methods
	//-----------------------------------------------------------------------------------------------------------------
	private void setUpControllingPatternTextField() {

		// Indicate that we have at least attempted to determine the controlling pattern text field.
		controllingPatternTextFieldIsSetUp = true;

		// Make sure we have a master form. If not, then there is no controlling pattern text field.
		FevMasterForm masterForm = getMasterForm();
		if (masterForm == null) return;

		// Make sure the master form has a master form panel. If not, then no controlling pattern data fields. 
		FevMasterMainFormPanel masterMainFormPanel = masterForm.getMasterMainFormPanel();
		if ( masterMainFormPanel == null) return;

		// If we are here, then we have a master form panel. 
		controllingMasterForm = getControllingMasterForm();
		
		// New master forms never get a controlling field, even though controllingMasterForm may
		// already be set above.
		if (getMasterForm().isNewMasterForm()) return;
		
		if (controllingMasterForm == null) return;

		// The field is matched by position: its index is found from its label in this master form,
		// and the same index is then read from the controlling form.
		int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
		
		// Get the pattern text field at this field index, if it exists in the controlling form.
		if ( controllingMasterForm.doesFieldIndexExist( fieldIndex)) {
			
				FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
				// The field at the matching index must be a pattern text field; any other type is
				// logged as fatal before the cast.
				if (! ( controllingField instanceof FevPatternText)) {
					Log.fatal("Expecting controlling field to be FevPatternText. Found: %s", controllingField.getClassName());
				}
				controllingPatternTextField = (FevPatternText) controllingField;
		}
		
	}

	/**
	 * Triggers the lazy lookup if needed; true whenever a controlling master form was found, even
	 * for a new form whose controlling field was skipped.
	 */
	private boolean formIsControlled() {
		if ( !controllingPatternTextFieldIsSetUp) {
			setUpControllingPatternTextField();
		}
		return (controllingMasterForm != null);
	}

	/**
	 * Triggers the lazy lookup if needed; true only when a controlling pattern text field was
	 * found at the matching index.
	 */
	private boolean fieldIsControlled() {
		if ( !controllingPatternTextFieldIsSetUp) {
			setUpControllingPatternTextField();
		}
		return (controllingPatternTextField != null);
	}

	private boolean canDeleteSubComponent(int subComponentIndex) {
		// A part may be deleted only when it is not controlled; the delete handler and the
		// operator flags both use this rule.
		return !subComponentIsControlled(subComponentIndex);
	}
	
	private boolean subComponentIsControlled (int subComponentIndex) {
		
		if ( !controllingPatternTextFieldIsSetUp) {
			setUpControllingPatternTextField();
		}
		// With no controlling field, every part counts as uncontrolled, so all parts can be
		// relabelled and deleted.
		if ( controllingPatternTextField == null) return false;

		int creationSequenceNumber = getPatternTextInputSpecification().getSubComponentSpecs().get(subComponentIndex).getCreationSequenceNumber();
		// A part is controlled when it was created no later than the controlling field's newest
		// part. For example, if the controlling maximum is 3, a part with sequence number 2 is
		// locked, but one with 4, added afterwards, is still editable.
		if ( creationSequenceNumber <= controllingPatternTextField.getPatternTextInputSpecification().getMaxCreationSequenceNumber()) return true;
		return false;
	}

	private boolean canInsertAndDelete() {
		// Always true, so the newMasterFormGroup holding the button bar is shown on every row.
		return true;
	}
	
	private boolean canInsertBefore(int subComponentIndex) {
		// Refuses when the part at this index is sequential; insertAfterInList uses this so that
		// no part can follow a sequential part.
		return ! getPatternTextInputSpecification().getSubComponentSpecs().get(subComponentIndex).isSequential();
	}
	

	
	//===================================================================================================================
	// Script Layout Code
	//===================================================================================================================
	
	private static String LAYOUT_SCRIPT = "^layout:"+"AtomicFieldPanelDataComponentPatternText"+"^" + 
			"^view:init^" +
			"^group:backgroundGroup:backgroundColor;transparent^" +
					"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
					"PATTERN TEXT PATTERN DESIGNER" +
					"^/group^" +
					// must always have label
					"\n\n" + "Label: ~fieldLabel~ " +   
					
					// Pattern-Text pattern help
					"\n\n^choice:expandPatternTextHelp:?\u25ba;?\u25bc^"+
					"^group:patternTextHelpGroup^" +
					"\n\nA pattern text field is for formatted data.\n" +
					"\nIt is composed of upper case letters and numbers in a fixed pattern.  \n" +
					"\nThe pattern is defined by using the following keys:  \n" +
					"   A - an upper case letter  \n" + 
					"   # - a number  \n" +
					"   N - alphanumeric - a letter or a number  \n" +
					"\n" +
					"   e.g. AAAA## would be four letters followed by two numbers \n" +
					"      such as ACCT03 \n" +
					"\nYou can use the following characters for formatting:\n"+ 
					"   SPACE\n" +
					"   Period .\n" +
					"   Dash -\n" +
					"   Left parenthesis (\n" +
					"   Right Parenthesis )\n" +
					"   Comma ,\n" +
					"   Slash /\n" +
					"   Plus + /\n" +
					"   Also: _ @ &  { } < > \n" +
					"   Lower case letters - static letters that are displayed in upper case\n"+
					"Parts have names so they can be referenced in procedures.\n"+
					"For example: a phone number could have a part called Area Code defined as (###).\n"+
					"\nNote that numeric parts must have exactly the right number of digits, \n" +
					"so leading zeros must be used if there are fewer digits than the pattern.\n" +
					"For example: if a pattern was ####, you would enter 0012 instead of just 12.\n" +
					"^/group^" +
					
					// Parts of the mask
					"\n\n^list:subComponents^" +
					"^each^" +
					"^group:newMasterFormGroup^\n^buttonBar:fieldBar:T;T;F;F;T^ ^/group^" +
					"^group:patternlabel^" +
					"^group:newPatternLabelGroup^^dataEntry:patternLabelEntry:label^^/group^" +
					"^group:alreadyFiledPatternLabelGroup^~sub component label~       ~part description~  \n" +
					"                     This part is used in existing data entry forms and cannot be changed.^/group^" +
					"^/group^" +
					"^group:listItemGroup:indent;20^^ListItem^^/group^\n" +
					"^/each^" +
					"^/list^" +
					"\n\n\n\n^subordinateLayout:baseComponentData^" +
					"^SubordinateLayout:PatternTextDataSubComponent:dynamic^" +
					"\n\n^messageDisplay:PatternTextDataSubComponentMessages^" + // must always have a place to display messages.
					"\n\n" +
					"^/group^" +
					"^/view^" +
					"^/layout^";
	/**
	 * LAYOUT_SCRIPT names the IDs the callbacks below answer to: the expandPatternTextHelp choice,
	 * the groups, the subComponents list, patternLabelEntry, and the baseComponentData and dynamic
	 * PatternTextDataSubComponent subordinates. Each call returns a new FevString built from it.
	 */
	public static FevString getStaticLayoutScript() { return new FevString(LAYOUT_SCRIPT);}
	@Override
	public FevString getLayoutScript() {
		// Same script as getStaticLayoutScript, returned per instance for the layout engine.
		return new FevString(LAYOUT_SCRIPT);
	}

	//---------------------------------------------------------------------------------------------------------------------
	// Layout methods implementation
	//---------------------------------------------------------------------------------------------------------------------
	@Override
	  public FevString getProxyFromLayoutableObject ( FevParseContext parseContext, String proxyName) {
	        // Proxy names are matched case-insensitively. The sub component label proxy uses the
	        // list row being laid out, part description is always empty, and maxParts supplies the
	        // limit for the maxParts message. Unmatched names fall through to the superclass.
	        if ( proxyName.equalsIgnoreCase("~sub component label~"))
	        	return getSubComponentLabelFromDisplayPosition(parseContext.getCurrentListMemberIndex());
	        else if ( proxyName.equalsIgnoreCase("~form name~"))
	        	return getAtomicField().getMasterForm().getFormName();
	        else if ( proxyName.equalsIgnoreCase("~maxParts~"))
	        	return new FevString( MAXIMUM_NUMBER_OF_PARTS);
	        else if ( proxyName.equalsIgnoreCase("~part description~"))
	        	return FevString.EMPTY;
	        else
	        	return super.getProxyFromLayoutableObject ( parseContext, proxyName);
	 }

  @Override
  public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String groupID) {
      // Group IDs are compared case-insensitively, so the script's "patternlabel" group matches
      // here.
      if (groupID.equalsIgnoreCase("patternLabel")) {
          int typeOfSubComponent = getTypeOfSubComponent(parseContext.getCurrentListMemberIndex());
          // The label groups of a row are shown only for parts whose type code is 40; other parts
          // show only their list item.
          return (typeOfSubComponent == 40);
      }
      else if (groupID.equalsIgnoreCase("newPatternLabelGroup")) {
      	// For each part, newPatternLabelGroup and alreadyFiledPatternLabelGroup use opposite
      	// results of the same test, so exactly one of them is visible: an editable label or the
      	// locked text.
      	return !subComponentIsControlled(parseContext.getCurrentListMemberIndex());
      }
      else if (groupID.equalsIgnoreCase("newMasterFormGroup")) {
      	return canInsertAndDelete();
      }
      else if (groupID.equalsIgnoreCase("alreadyFiledPatternLabelGroup")) {
      	return subComponentIsControlled(parseContext.getCurrentListMemberIndex());
      }
      else if (groupID.equalsIgnoreCase("listItemGroup")) {
      	return true;
      }
      else if (groupID.equalsIgnoreCase("patternTextHelpGroup")) {
        // Help text is visible only while the toggle is expanded.
        return patternTextHelpExpanded;
      }
      else {
          // Groups not named here, such as those from the superclass script parts, are resolved by
          // the superclass.
          return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
      }
  }
  
  
  
  @Override
  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {

      String stateID = choiceStateObject.getID();
      // Each click on the help choice flips the flag; other choice IDs are logged as fatal, and
      // NO_MESSAGE is still returned.
      if (stateID.equalsIgnoreCase("expandPatternTextHelp")) {
          patternTextHelpExpanded = !patternTextHelpExpanded;
      }
      else {
          Log.fatal("Unknown state id for choice: %s",stateID);
      }
      
      return FevEditingMessages.NO_MESSAGE;
  }
  
  
  @Override
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
      if (stateID.equalsIgnoreCase("expandPatternTextHelp")) {
          // Reports 1 when the help is expanded and 0 when collapsed, the two positions of the
          // expandPatternTextHelp choice.
          return patternTextHelpExpanded ? 1 : 0;
      }
      else {
          Log.fatal("Unknown state id for choice: %s",stateID);
      }
      
      // Reached only after an unknown ID has been logged.
      return -1;
  }
  


@Override
public FevStatefulText getStatefulTextFromLayoutableObject (FevParseContext parseContext, String stateID) {

	if ( stateID.equalsIgnoreCase("patternLabelEntry")) {
		// The label entry is bound to the row the parser is currently laying out.
		int displayPosition = parseContext.getCurrentListMemberIndex();
		return getSubComponentLabelStatefulTextFromDisplayPosition ( displayPosition);
	}
	// Any other data entry ID is logged as fatal and gets null.
	Log.fatal("Unknown data entry state ID: %s",stateID);
	return null;
}

@Override
	  public FevEditingMessages handleStateEventTextChange ( FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject,  FevStatefulText statefulText) { 

		if ( dataEntryStateObject.getID().equalsIgnoreCase("patternLabelEntry")) {

			// An empty label is rejected with the labelCannotBeEmpty message and not stored, so
			// the part keeps its previous label.
			if ( statefulText.length() == 0) return new FevEditingMessages(getMessageLayoutID(),"labelCannotBeEmpty");
			int displayPosition = parseContext.getCurrentListMemberIndex();
			// A non-empty label is written back at the current row's position, using the same
			// row-to-part mapping as the getter.
			setSubComponentLabelStatefulTextFromDisplayPosition( displayPosition, statefulText);
			return FevEditingMessages.NO_MESSAGE;
		}
		Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
		return null;
	}

@Override
public int getNumberInList ( FevParseContext parseContext, FevDIListState listState) {
		// The list's length is the spec's part count, so an insert or delete changes the number of
		// rows at the next layout.
		return getPatternTextInputSpecification().getNumberSubComponents();
} 


@Override
public  boolean isEditMode ( FevParseContext parseContext, FevDIListState listState, int subComponentIndex) {
	// Only the subComponents list is expected here; a part is laid out in edit mode while it is
	// not expanded.
	checkID(listState, "subComponents");
	boolean expanded = getPatternTextInputSpecification().isSubComponentExpanded(subComponentIndex);
	return !expanded;
}


@Override
public  FevEditingMessages insertBeforeInList( FevParseContext parseContext, FevDIListState listState, int listIndex){
	
	// check the number of parts
	int numberParts = getPatternTextInputSpecification().getNumberSubComponents();
	// The limit is checked before adding: with 7 parts an insert succeeds and gives 8, and with 8
	// it is refused with the maxParts message.
	if ( numberParts >= MAXIMUM_NUMBER_OF_PARTS)
		return new FevEditingMessages(getMessageLayoutID(),"maxParts");

	 // The new part takes listIndex, pushing the existing part at that index and those after it
	 // down by one.
	 getPatternTextInputSpecification().addSubComponent(listIndex);
	 return FevEditingMessages.NO_MESSAGE;
}

@Override
public  FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int listIndex){
	
	// Refused when the current row's part is sequential, which keeps the sequential part last.
	if ( ! canInsertBefore ( parseContext.getCurrentListMemberIndex()))  // get the current index, not the listIndex offset by 1
		return new FevEditingMessages(getMessageLayoutID(),"cannotInsertBeforeSequence");


	// check the number of parts
	int numberParts = getPatternTextInputSpecification().getNumberSubComponents();
	if ( numberParts >= MAXIMUM_NUMBER_OF_PARTS)
		return new FevEditingMessages(getMessageLayoutID(),"maxParts");
	

	 // The new part goes just after the row: with listIndex 2 it is added at index 3.
	 getPatternTextInputSpecification().addSubComponent(listIndex+1);
	 return FevEditingMessages.NO_MESSAGE;
}


@Override
public  FevEditingMessages deleteListMember( FevParseContext parseContext, FevDIListState listState, int listIndex) {

	 // Controlled parts are refused with the cannot delete existing message before anything is
	 // changed.
	 if ( !canDeleteSubComponent( listIndex))
			return new FevEditingMessages(getMessageLayoutID(), "cannot delete existing");
	 
	 // Remove any existing form default must-be-fully-entered message of the part before deleting it.
	FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = getPatternTextInputSpecification()
			 .getSubComponentSpecs().get(listIndex) ;
	// The part's form-default must-be-fully-entered message is removed before the part is dropped
	// from the list.
	patternTextDataSubComponentSpecification.removeExistingFormDefaultMustBeFullyEnteredMessage();
	 
	 getPatternTextInputSpecification().deleteSubComponent(listIndex);
	return FevEditingMessages.NO_MESSAGE;
}

@Override
public boolean[] getOperatorOverrideFlags( FevDIListState listState, int listIndex, FevParseContext parseContext, boolean[] existingFlags) {
	// Copies the first five flags, matching the five entries of the buttonBar in LAYOUT_SCRIPT, so
	// existingFlags must hold at least five values.
	boolean[] overrideFlags = new boolean[5];
	for ( int i = 0; i<5; i++) { overrideFlags[i] = existingFlags[i]; }
	// flag 4 is the delete operator
	if ( !canDeleteSubComponent( listIndex)) 
		overrideFlags[4] = false;
	// The caller's array is left unchanged; only the copy has the delete flag cleared for
	// controlled parts.
	return overrideFlags;
}

	

@Override
public  FevEditingMessages layoutItemInList( FevDirectLayout layout, FevDIListState listState, int itemIndex) {

	// Each row's contents come from its part's own spec, which adds its own state to the layout.
	FevPatternTextDataSubComponentSpecification subComponentSpec = getPatternTextInputSpecification().getSubComponentSpec(itemIndex);
	subComponentSpec.addStateToLayout(layout);
	return FevEditingMessages.NO_MESSAGE;
  
  }

@Override
 public  FevEditingMessages layoutDynamicSubordinate( FevDirectLayout layout, FevDISubordinateLayoutState subordinateLayoutState) { 
 
   
	  // Only the PatternTextDataSubComponent subordinate is expected; any other ID is logged as
	  // fatal, and the mask is then laid out anyway.
	  if ( ! subordinateLayoutState.getID().equalsIgnoreCase("PatternTextDataSubComponent")) {
      	Log.fatal("Attempt to layout unknown dynamic subordinate: %s", subordinateLayoutState.getID());
      }
       FevPatternTextInputSpecification patternTextInputSpecification = getPatternTextInputSpecification();
	      // The mask is rebuilt from the current spec, so the preview follows every insert, delete
	      // or change of a part.
	      FevString fullMask  = patternTextInputSpecification.getMaskTextForDisplay();
	      
	      // The input panel showing the mask is placed on its own line, followed by a line break.
	      FevInputPanel maskTextInputPanel= new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), subordinateLayoutState, fullMask);
      layout.newLine();
      layout.add(maskTextInputPanel);
      
      layout.newLine();
      
	return FevEditingMessages.NO_MESSAGE;
  }



  
@Override
public  FevEditingMessages handleDynamicStateClick ( FevParseContext parseContext, FevDISubordinateLayoutState subordinateLayoutStateObject, FevPoint clickedCharacterPoint) {
	
	// Clicks inside the dynamic mask preview are ignored.
	return FevEditingMessages.NO_MESSAGE;
}


@Override
public  FevEditingMessages layoutSubordinate ( FevDirectLayout layout,  String subordinateID) { 
  
  // baseComponentData lays out the component data's own state; any other ID is logged as fatal.
  // Both paths return NO_MESSAGE.
  if ( subordinateID.equalsIgnoreCase("baseComponentData")) {
        
      getPatternTextDataComponentData().addStateToLayout(layout);
      }

    else {    
        Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
    }

    return FevEditingMessages.NO_MESSAGE;
  }

  
  //===================================================================================================================
  // Message Script Layout Code
  //===================================================================================================================

  private static final String MESSAGE_SCRIPT = "^layout:"+"AtomicFieldPanelDataComponentPatternText"+"Messages^" + 
                "^view:messages^" +
                	"^message:maxParts:We are sorry but there can only be a maximum of ~maxParts~ parts in a pattern text field.^" +
                	"^message:labelCannotBeEmpty:We are sorry but the part name must have at least one character.^" +
                "^message:AFPC-input not handled:input not handled^"+
                 "^message:directorGroupCodeInvalid:The Director Group code is not valid.^" +
                "^message:cannotInsertBeforeSequence:The sequence part must be the\nlast part and cannot have any parts after it.^" +
                "^message:cannot delete existing:This part of the pattern text cannot be deleted\nas it is used in existing data forms.^" +
                	"^/view^" +
                "^/layout^";
  
  /**
   * MESSAGE_SCRIPT defines the message IDs returned by the handlers above; its ~maxParts~
   * placeholder is filled by getProxyFromLayoutableObject.
   */
  public static FevString getStaticMessageScript() { return new FevString(MESSAGE_SCRIPT);}
  /**
   * The ID must match the layout name in MESSAGE_SCRIPT's header, the component name followed by
   * Messages, so returned messages find their text.
   */
  public static String getMessageLayoutID() { return "AtomicFieldPanelDataComponentPatternTextMessages"; }

  

}
