/*
 * Builds the editor panel for a code field, whose value is made of up to eight parts, and answers
 * the callbacks of its layout script. The script's subComponents list is sized by getNumberInList,
 * and each row's groups, labels and pattern-label entry are resolved here through the current list
 * member index. Insert and delete handlers change the code input specification, and refuse with
 * keyed messages from the message script when a limit applies. Whether a part is new is found by
 * comparing it with the code field at the same index in the controlling master form. That field is
 * looked up once on first use and then cached.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.code;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevCodeDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.code.FevCodeDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDISubordinateLayoutState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayCode;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevAtomicFieldPanelDataComponentCode extends FevAtomicFieldPanelDataComponent
{
	/**
	 * Upper bound on parts: both insert handlers refuse once the count reaches it, so with 8 parts
	 * any insert returns the maxParts message. It is also the value put in for the ~maxParts~
	 * proxy in that message.
	 */
	private static final int MAXIMUM_NUMBER_OF_PARTS = 8;

	/**
	 * Code field at the same field index in the controlling master form. It stays null when this
	 * master form is new, there is no controlling form, or that index does not exist there, and
	 * then every part counts as new.
	 */
	private FevCode controllingCodeField;

	/**
	 * Records that the lookup has run, since a null controllingCodeField alone cannot tell "not
	 * looked up yet" from "no controlling field".
	 */
	private boolean controllingCodeFieldIsSetUp = false;

	/**
	 * Group, list, entry and subordinate names in this script must match the IDs tested in the
	 * callbacks below. The comparisons ignore case, so "patternlabel" here matches "patternLabel"
	 * there.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:DataComponentCode^^view:init^^group:backgroundGroup:backgroundColor;transparent^^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^FORM CODE DESIGNER             ^/group^\n\nLabel: ~fieldLabel~ \n\n^list:subComponents^^each^^group:newMasterFormGroup^\n^buttonBar:fieldBar:T;T;F;F;T^ ^/group^^group:patternlabel^^group:newPatternLabelGroup^^dataEntry:patternLabelEntry:label^^/group^^group:alreadyFiledPatternLabelGroup^~sub component label~         ~part description~\n                     This part was previously filed and cannot be changed.^/group^^/group^^group:entitylabel^~sub component label~^/group^^group:listItemGroup:indent;20^^ListItem^^/group^\n^/each^^/list^\n\n\n\n^subordinateLayout:baseComponentData^Display format: ^SubordinateLayout:CodeDataSubComponent:dynamic^\n\nA code is made out of 'parts'. These are segments of the code that can be \none of three types: entity, pattern or sequence.\n\n\n^messageDisplay:DataComponentCodeMessages^\n\n^/group^^/view^^/layout^";

	/**
	 * The layout name must equal getMessageLayoutID and the literal used in
	 * getResolvedEditingMessages. The message keys are the ones returned by the insert, delete and
	 * label-entry handlers.
	 */
	private static final String MESSAGE_SCRIPT = 
		"^layout:AtomicFieldPanelDataComponentCodeMessages^^view:messages^" +
		"^message:maxParts:We are sorry but there can only be a maximum of ~maxParts~ parts in a code field.^" +
		"^message:labelCannotBeEmpty:We are sorry but the part name must have at least one character.^" +
		"^message:cannot delete existing:This part of the code cannot be deleted as it is used in existing data forms.^" +
		"^message:cannotInsertBeforeSequence:The sequence part must be the\nlast part and cannot have any parts after it.^" +
		"^message:code field not complete:Sorry, but the field labelled ~form code label~ is a code field and it is not completely filled in.\n. Code fields must be filled in and be valid (i.e. ~code valid color name~).^" +
		"^/view^^/layout^";

        /**
         * Installs the code-specific clerk. Mask text is set only when the field belongs to a
         * master form, using the field's database state.
         */
        public FevAtomicFieldPanelDataComponentCode(FevAtomicFieldPanel parentAtomicFieldPanel,
		FevCodeDataComponentData codeDataComponentData)
	{
		super( parentAtomicFieldPanel, codeDataComponentData);
		
		FevDBState dbState = getAtomicField().getDBState();

        setFevClerk(new FevCodeDataComponentClerk(this));


        if( getAtomicField().isInMasterForm())
			setMaskText(getCodeDataComponentData().getMaskTextForDisplay(dbState));
	}

	/**
	 * Logs fatally when the atomic field is not a FevCode, then casts it.
	 */
	public FevCode getCode()
	{
		FevFormElement formElement = getAtomicField();
        if( !(formElement instanceof FevCode) )
			Log.fatal("Expecting a FevCode object. Got: %s", formElement.getClass());

		return (FevCode)getAtomicField();
	}

	/**
	 * Logs fatally and returns null when the component data is not code data.
	 */
	public FevCodeDataComponentData getCodeDataComponentData()
	{
		FevComponentData componentData = getComponentData();
		if( componentData instanceof FevCodeDataComponentData )
			return (FevCodeDataComponentData)componentData;
		Log.fatal("Expecting a FevCodeDataComponentData object. Got: %s", componentData.getClass());
		return null;
	}

	private FevCodeInputSpecification getCodeInputSpecification()
	{
		return getCodeDataComponentData().getCodeInputSpecification();
	}

	private int getTypeOfSubComponent(int subComponentIndex)
	{
		return getCodeDataComponentData().getSubComponentType(subComponentIndex);
	}

	private FevString getLabelOfMaskSubComponent(int subComponentIndex)
	{
		 return getCodeDataComponentData().getLabelTextOfSubComponent(subComponentIndex);
	}

	private FevString getEntityFormName(int subComponentIndex)
	{
		return getCodeDataComponentData().getFormNameOfEntitySubComponent(subComponentIndex);
	}
	
	/**
	 * Chooses the row label by part type: a mask part (50) gives its label text, and an entity
	 * part (51) gives the name of its entity form. Any other type is logged fatally.
	 */
	private FevString getSubComponentLabelFromDisplayPosition(int subComponentIndex)
	{
		int type = getTypeOfSubComponent(subComponentIndex);
		switch(type)
		{
		case 50: // mask sub component
			return getLabelOfMaskSubComponent(subComponentIndex);

		case 51: // entity sub component
			return getEntityFormName(subComponentIndex);

		default:
		Log.fatal("Unrecognized code sub component type: %d", type);
		}
		return null;
	}

	private FevStatefulText getMaskSubComponentLabelStatefulText(int subComponentIndex)
	{
		 return getCodeDataComponentData().getMaskSubComponentLabelStatefulText(subComponentIndex);
	}

	private void setMaskSubComponentLabelStatefulText(int subComponentIndex, FevStatefulText maskSubComponentLabelStatefulText)
	{
		getCodeDataComponentData().setMaskSubComponentLabelStatefulText(subComponentIndex, maskSubComponentLabelStatefulText);
	}



    /**
     * Factory used by the base class, so that displays it creates carry the code's data-entry edit
     * spec rather than a plain text spec.
     */
    protected FevSingleLineTextDataEntryDisplay createSingleLineTextLayout(boolean valid,
		int editStateType, FevStatefulText statefulText)
	{
        return new FevSingleLineTextDataEntryDisplayCode( statefulText, getCode().getCodeEditSpecForDataEntry(),
			valid, editStateType, getFont());
	}


	/**
	 * Builds the initial display from the field's own stateful text and current validity, with
	 * edit state type 0, then hands it to createTextLayoutPane with the field's database state.
	 */
	protected void specializedSetup()
	{
		FevDBState dbState = getAtomicField().getDBState();
		FevCode code = getCode();

        FevSingleLineTextDataEntryDisplayCode dataEntryDisplayCodeData = new FevSingleLineTextDataEntryDisplayCode( getAtomicField().getStatefulText(),
			code.getCodeEditSpecForDataEntry(), getAtomicField().getFieldEditState().isValid(),
			0, getFont());

		createTextLayoutPane(dataEntryDisplayCodeData, dbState);
	}

	public void specializedEnterDataEntryState()
	{
		relayoutComponent( 2);
	}

	public void specializedEnterDataEntryNoFocusState()
	{
		relayoutComponent( 1);
	}

	public void specializedEnterDisplayState() {
	}

	/**
	 * Gives an empty list when the code is complete, otherwise one message with its proxies
	 * replaced through this object, so it never returns null.
	 */
	public ArrayList<FevString> getResolvedEditingMessages()
	{
		ArrayList<FevString> resolvedEditingMessages = new ArrayList<FevString>();
		if( !getCode().isComplete())
		{
			FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( "AtomicFieldPanelDataComponentCodeMessages", "code field not complete", this);
			resolvedEditingMessages.add( message);
		}
		return resolvedEditingMessages;
	}

	public void enterDisplayState()
	{
	}

	/**
	 * Expanded input is handled exactly like normal input.
	 */
	public FevEditingMessages handleExpandedInputEvent( FevInputEvent fevInputEvent)
	{
		return handleInputEvent( fevInputEvent);
	}

	/**
	 * Finds this field's index by its label in its own master form, then takes the field at that
	 * index from the controlling form. The flag is set even when nothing is found, so a failed
	 * lookup is not repeated.
	 */
	private void setUpControllingCodeField()
	{
		FevMasterForm controllingMasterForm = getControllingMasterForm();
		if( !getMasterForm().isNewMasterForm() && controllingMasterForm != null)
		{
			int fieldIndex = getMasterForm().getFieldIndex( getAtomicField().getLabel());
			if( controllingMasterForm.doesFieldIndexExist( fieldIndex))
			{
				FevField controllingField = controllingMasterForm.getFieldFromForm( fieldIndex);
				if( !(controllingField instanceof FevCode))
					Log.fatal("Expecting controlling field to be FevCode. Found: %s", controllingField.getClassName());
				controllingCodeField = (FevCode)controllingField;
			}
		}
		controllingCodeFieldIsSetUp = true;
	}
	
	/**
	 * A part may be deleted if it is new, or if the field has never been used in a data form.
	 * Parts already stored in data forms are kept.
	 */
	private boolean canDeleteSubComponent( int subComponentIndex)
	{
		return isNewSubComponent( subComponentIndex) || !hasBeenUsedInDataForm();
	}

	private boolean hasBeenUsedInDataForm()
	{
		return getParentAtomicFieldPanel().getMasterFormUsage().hasBeenUsedInDataForm();
	}

	/**
	 * False for the sequence part, which must stay last, so nothing may be added after it.
	 */
	private boolean canInsertBefore( int subComponentIndex)
	{
		return !getCodeInputSpecification().getCodeSubComponentSpecifications().get( subComponentIndex).isSequentialSubComponent();
	}

	/**
	 * A part is new when its creation sequence number exceeds the highest one in the controlling
	 * field. For example, with a controlling maximum of 3, a part numbered 4 is new and a part
	 * numbered 3 is not.
	 */
	private boolean isNewSubComponent( int subComponentIndex)
	{
		if( !controllingCodeFieldIsSetUp)
			setUpControllingCodeField();
		if( controllingCodeField == null)
			return true;
		int creationSequenceNumber = getCodeInputSpecification().getSubComponentSpecs().get(subComponentIndex).getCreationSequenceNumber();
		return creationSequenceNumber > controllingCodeField.getCodeInputSpecification().getMaxCreationSequenceNumber();
	}

	/**
	 * Always true, so the newMasterFormGroup row with its button bar is always shown.
	 */
	private boolean canInsertAndDelete()
	{
		return true;
	}
	
	/*-------------------------------------------------------------------------
		Layout script functions
	--------------------------------------------------------------------------*/

	public static FevString getStaticLayoutScript()
    {
		return new FevString( LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript()
    {
        return new FevString( LAYOUT_SCRIPT);
    }

	/**
	 * Resolves the ~...~ proxies in both scripts. ~sub component label~ is per row, taken from the
	 * list member being laid out, and ~part description~ is always empty. Unknown names go to the
	 * base class.
	 */
	public FevString getProxyFromLayoutableObject( FevParseContext parseContext, String proxyName)
	{
			if( proxyName.equalsIgnoreCase( "~sub component label~"))
			return getSubComponentLabelFromDisplayPosition( parseContext.getCurrentListMemberIndex());
		if( proxyName.equalsIgnoreCase( "~form name~"))
			return getAtomicField().getMasterForm().getFormName();
		if( proxyName.equalsIgnoreCase( "~maxParts~"))
			return new FevString( MAXIMUM_NUMBER_OF_PARTS);
		if( proxyName.equalsIgnoreCase( "~part description~"))
		{
			return FevString.EMPTY;
		}
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	/**
	 * newPatternLabelGroup and alreadyFiledPatternLabelGroup test exact opposites, so each row
	 * shows one of them. A row shows the filed version only when the field is used in data forms
	 * and the part is not new. patternLabel and entityLabel are chosen by part type, 50 or 51.
	 */
	public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String groupID)
	{
		if ( groupID.equalsIgnoreCase( "patternLabel"))
		{
			int typeOfSubComponent = getTypeOfSubComponent( parseContext.getCurrentListMemberIndex());
			return typeOfSubComponent == 50;
		}
		else
		if ( groupID.equalsIgnoreCase( "newPatternLabelGroup"))
		{
			return !hasBeenUsedInDataForm() || isNewSubComponent( parseContext.getCurrentListMemberIndex());
		}
		else
		if( groupID.equalsIgnoreCase( "newMasterFormGroup"))
		{
			return canInsertAndDelete();
		}
		else
		if( groupID.equalsIgnoreCase( "alreadyFiledPatternLabelGroup"))
		{
			return hasBeenUsedInDataForm() && !isNewSubComponent( parseContext.getCurrentListMemberIndex());
		}
		else
		if( groupID.equalsIgnoreCase( "entityLabel"))
		{
			int typeOfSubComponent = getTypeOfSubComponent( parseContext.getCurrentListMemberIndex());
			return typeOfSubComponent == 51;
		}
		else
		if( groupID.equalsIgnoreCase( "listItemGroup"))
		{
			return true;
		}
		else
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	/**
	 * Only patternLabelEntry is known. The current list member index selects whose mask label text
	 * is edited.
	 */
	public FevStatefulText getStatefulTextFromLayoutableObject(
		FevParseContext parseContext, String stateID)
	{
		if( stateID.equalsIgnoreCase( "patternLabelEntry"))
		{
			int displayPosition = parseContext.getCurrentListMemberIndex();
			return getMaskSubComponentLabelStatefulText(displayPosition);
		}
		Log.fatal("Unknown data entry state ID: %s", stateID);
		return null;
	}


    /**
     * An empty label is rejected and not stored. Otherwise the text is saved as the label of the
     * part at the current list position.
     */
    public FevEditingMessages handleStateEventTextChange( FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
	{
		if( dataEntryStateObject.getID().equalsIgnoreCase( "patternLabelEntry"))
		{
			if( statefulText.length() == 0)
			{
				return new FevEditingMessages( getMessageLayoutID(), "labelCannotBeEmpty");
			}

			int displayPosition = parseContext.getCurrentListMemberIndex();
			setMaskSubComponentLabelStatefulText( displayPosition, statefulText);

			return FevEditingMessages.NO_MESSAGE;
		}
		else
		{
			Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
		}
		return null;
	}

    /**
     * One list row per part in the code input specification.
     */
    public int getNumberInList( FevParseContext parseContext, FevDIListState listState)
	{
		return getCodeInputSpecification().getNumberSubComponents();
	}

    /**
     * A part is edited in place while it is collapsed, and not while it is expanded.
     */
    public boolean isEditMode( FevParseContext parseContext, FevDIListState listState, int subComponentIndex)
	{
        checkID(listState, "subComponents");

		boolean expanded = getCodeInputSpecification().isSubComponentExpanded( subComponentIndex);
		return !expanded;
	}


    /**
     * Adding at listIndex shifts that part and those after it down by one. This keeps a sequence
     * part at the end, so no sequence check is needed here.
     */
    public FevEditingMessages insertBeforeInList( FevParseContext parseContext, FevDIListState listState, int listIndex)
	{
		int numberParts = getCodeInputSpecification().getNumberSubComponents();
		if( numberParts >= MAXIMUM_NUMBER_OF_PARTS)
		{
			return new FevEditingMessages( getMessageLayoutID(), "maxParts");
		}
		getCodeInputSpecification().addSubComponent(listIndex);
		return FevEditingMessages.NO_MESSAGE;
	}


    /**
     * The sequence check looks at the current list member index, not listIndex, and runs before
     * the part limit. Otherwise a part goes in at listIndex + 1: with 3 parts, inserting after
     * index 1 puts the new part at index 2.
     */
    public FevEditingMessages insertAfterInList( FevParseContext parseContext, FevDIListState listState, int listIndex)
	{
		if( !canInsertBefore( parseContext.getCurrentListMemberIndex()))
		{
			return new FevEditingMessages( getMessageLayoutID(), "cannotInsertBeforeSequence");
		}
		int numberParts = getCodeInputSpecification().getNumberSubComponents();
		if( numberParts >= MAXIMUM_NUMBER_OF_PARTS)
		{
			return new FevEditingMessages( getMessageLayoutID(), "maxParts");
		}
		getCodeInputSpecification().addSubComponent(listIndex + 1);

		return FevEditingMessages.NO_MESSAGE;
	}

    /**
     * The part's existing-form "must be fully entered" message is removed before the part itself
     * is deleted from the specification.
     */
    public FevEditingMessages deleteListMember( FevParseContext parseContext, FevDIListState listState, int listIndex)
	{
		if( !canDeleteSubComponent( listIndex))
		{
			return new FevEditingMessages( getMessageLayoutID(), "cannot delete existing");
		}
		FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = getCodeInputSpecification().getCodeSubComponentSpecifications().get( listIndex);
		codeDataSubComponentSpecification.removeExistingFormDefaultMustBeFullyEnteredMessage();

		getCodeInputSpecification().deleteSubComponent(listIndex);

		return FevEditingMessages.NO_MESSAGE;
	}


	/**
	 * Each row lays out the state of the part at that display position.
	 */
	public FevEditingMessages layoutItemInList( FevDirectLayout layout, FevDIListState listState, int itemIndex)
	{
		FevCodeDataSubComponentSpecification subComponentSpec = getCodeInputSpecification().getSubComponentSpecByDisplayPosition( itemIndex);
		subComponentSpec.addStateToLayout( layout);

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Only the CodeDataSubComponent subordinate is known. It shows the full mask text in an input
	 * panel on a line of its own, using the field's database state.
	 */
	public FevEditingMessages layoutDynamicSubordinate( FevDirectLayout layout, FevDISubordinateLayoutState subordinateLayoutState)
	{
		FevDBState dbState = getAtomicField().getDBState();
		if( !subordinateLayoutState.getID().equalsIgnoreCase("CodeDataSubComponent"))
			Log.fatal("Attempt to layout unknown dynamic subordinate: %s", subordinateLayoutState);
		FevCodeInputSpecification codeInputSpecification = getCodeInputSpecification();
		FevString fullMask = codeInputSpecification.getMaskTextForDisplay(dbState);
		FevInputPanel maskTextInputPanel = new FevInputPanel( layout.getParentLayoutClerkedPanel(),
			layout.getParseContext(), subordinateLayoutState, fullMask);
		layout.newLine();
		layout.add( maskTextInputPanel);
		layout.newLine();

		return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Clicks on the mask panel have no effect.
     */
    public FevEditingMessages handleDynamicStateClick( FevParseContext parseContext,
		FevDISubordinateLayoutState subordinateLayoutStateObject, FevPoint clickedCharacterPoint)
	{
		return FevEditingMessages.NO_MESSAGE;
	}

    /**
     * The baseComponentData subordinate lays out the shared component data state. Any other ID is
     * logged fatally.
     */
    public FevEditingMessages layoutSubordinate( FevDirectLayout layout, String subordinateID)
	{
		if( subordinateID.equalsIgnoreCase("baseComponentData"))
			getCodeDataComponentData().addStateToLayout( layout);
		else
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
	
		return FevEditingMessages.NO_MESSAGE;
	}

	/*-------------------------------------------------------------------------
	  Message script functions
	--------------------------------------------------------------------------*/

    public static FevString getStaticMessageScript()
	{
		return new FevString( MESSAGE_SCRIPT);
	}

	/**
	 * The same ID names the message script and is used for every message this class returns, so
	 * the two must change together.
	 */
	public static String getMessageLayoutID()
	{
        return "AtomicFieldPanelDataComponentCodeMessages";
	}
}
