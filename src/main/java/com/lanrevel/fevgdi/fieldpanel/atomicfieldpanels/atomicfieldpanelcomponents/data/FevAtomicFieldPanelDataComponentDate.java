/*
 * Date input component for an atomic field panel. It builds date-specific single-line displays for
 * the shared text pane and moves between display, data-entry and no-focus states by relaying out
 * with the matching stateful text and edit state. Keystrokes can move the field to the first or
 * last day of the current accounting period. It also drives a layout script for a date input
 * designer, reading and cycling the input format and default value choices stored in its
 * FevDateDataComponentData.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDateDataComponentData;
import com.lanrevel.fev.editor.editstate.FevDateFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevDateDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayDate;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAtomicFieldPanelDataComponentDate extends FevAtomicFieldPanelDataComponent
{
    /**
     * The Choice IDs InputFormat and DefaultValue and the subordinate ID baseComponentData in this
     * script are the strings matched by the choice and subordinate handlers below.
     */
    private static final String LAYOUT_SCRIPT =
    "^layout:DateComponentData^" +
    "^view:init^" +
    "^group:marginGroup:backgroundColor;transparent^" +
    "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^DATE INPUT DESIGNER^/group^\n\n\n" +
    "Label: ~fieldlabel~ \n\n" + 
    "Input format:  ^Choice:InputFormat:YY/MM/DD;DD/MM/YY;MM/DD/YY;YYYY/MM/DD;DD/MM/YYYY;MM/DD/YYYY^ \n" +
    "Default value: ^Choice:DefaultValue:Today;Last day of accounting period;First day of accounting period^ \n\n\n\n\n" + 
    "^subordinateLayout:baseComponentData^\n\n" +
    "^/group^" +
    "^/view^" +
    "^/layout^"; 

    public FevAtomicFieldPanelDataComponentDate(FevAtomicFieldPanel parentAtomicFieldPanel, FevDateDataComponentData dateDataComponentData)
    {
	super(parentAtomicFieldPanel, dateDataComponentData);
	// Attaching the clerk here ends the fixed fallback size that getSize reports while no clerk
	// exists.
	setFevClerk(new FevDateDataComponentClerk(this));
    }

    public FevDateDataComponentData getDateDataComponentData() 
    { 
	FevComponentData componentData = getComponentData(); 
	// Component data must be date-specific; every input format and default value accessor below
	// goes through this check.
	if (! (componentData instanceof FevDateDataComponentData)) Log.fatal("Expecting a FevDateDataComponentData object. Got: %s", componentData.getClass());
	return (FevDateDataComponentData) componentData; 
    }
    
    public FevDateField getDateField() { return (FevDateField) getAtomicField(); }
    
    private int getInputFormat() { return getDateDataComponentData().getInputFormat(); }
    private void setInputFormat(int inputFormat) { getDateDataComponentData().setInputFormat(inputFormat); }
    
    private int getDefaultValueChoice() { return getDateDataComponentData().getDefaultChoice(); }
    private void setDefaultValueChoice(int defaultValueChoice) { getDateDataComponentData().setDefaultChoice(defaultValueChoice); }

    protected void specializedSetup()
    {
	FevDBState dbState = getAtomicField().getDBState();
	// The first display uses the field's stored text, its edit spec, its current validity and edit
	// state 0, in the component font.
	FevSingleLineTextDataEntryDisplayDate dataEntryDisplay = new FevSingleLineTextDataEntryDisplayDate(getAtomicField().getStatefulText(), getAtomicField().getEditSpec(), getAtomicField().getFieldEditState().isValid(), 0, getFont());
	createTextLayoutPane(dataEntryDisplay, dbState);
    }
    
    protected FevSingleLineTextDataEntryDisplay createSingleLineTextLayout(boolean fieldValue, int editState, FevStatefulText statefulText) 
    {
	return new FevSingleLineTextDataEntryDisplayDate(statefulText, getAtomicField().getEditSpec(), fieldValue, editState, getFont());
    }
    
    public void enterEditState(int oldEditingState)
    {
	super.enterEditState(oldEditingState);
	// After the inherited edit-state handling, the pane shows the date field's localized data
	// model rather than its stored stateful text.
	FevStatefulText statefulText = new FevStatefulText(getDateField().getLocalizedDataModel(), 0);
	relayoutComponent(statefulText, 0);
    }
    
// Editor content specific	
    
     public void specializedEnterDataEntryState()
     {
	 FevDateField dateField = (FevDateField) getAtomicField();
	 FevDateFieldEditState dateFieldEditsState = (FevDateFieldEditState) dateField.getFieldEditState();
	 // Text being edited takes precedence; the field's stored text is used only when the edit
	 // state holds none.
	 FevStatefulText statefulText = dateFieldEditsState.getCurrentStatefulText();
	 if (statefulText == null) statefulText = dateField.getStatefulText();
	 // Edit state 2 also puts the pane's cursor into data-entry mode.
	 relayoutComponent(statefulText, 2);
     }

    
     public void specializedEnterDataEntryNoFocusState()
     {
	 FevDateField dateField = (FevDateField) getAtomicField();
	 FevDateFieldEditState dateFieldEditsState = (FevDateFieldEditState) dateField.getFieldEditState();
	 FevStatefulText statefulText = dateFieldEditsState.getCurrentStatefulText();
	 if (statefulText == null) statefulText = dateField.getStatefulText();
	 // Picks text the same way as above but uses edit state 1, which leaves the cursor mode
	 // untouched.
	 relayoutComponent(getAtomicField().getFieldEditState().isValid(), 1, statefulText);
     }
    
    public void specializedEnterDisplayState()
    {
	// Display state renders exactly like the no-focus data-entry state.
	specializedEnterDataEntryNoFocusState();
    }

    public void refreshValue() { relayoutComponent(0); }
    
    public int handleDataEntry(FevChar inputChar)
    {
	FevLocalMain.getLocalMain().returnFiscalCalendar();
	FevAccountingPeriodRef currentPeriod = FevLocalMain.getLocalMain().getCurrentPeriodRef();
	FevDateFieldEditState dateFieldEditState = (FevDateFieldEditState) getDateField().getFieldEditState();
	// Each key is the first character of a message text looked up by name in the layout that
	// getMessageLayoutID names. MESSAGE_SCRIPT declares e for end of period and b for beginning.
	// Any other character leaves the date unchanged.
	if (inputChar.equals(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "endOfAccountingPeriodKey").charAt(0)))
	    getDateField().setDate(currentPeriod.getLastDayInPeriod());
	else if (inputChar.equals(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "beginningOfAccountingPeriodKey").charAt(0)))
	    getDateField().setDate(currentPeriod.getFirstDayInPeriod());

	// Every keystroke, matched or not, ends by re-entering data-entry state so the pane shows the
	// current text.
	enterDataEntryState();
	return 0;
    }

// Layout utilities	
    
    public static FevString getStaticLayoutScript() { return new FevString(LAYOUT_SCRIPT); }
    public FevString getLayoutScript() { return new FevString(LAYOUT_SCRIPT); }
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
	// IDs are compared case-sensitively against the Choice IDs in LAYOUT_SCRIPT.
	if (stateID.equals("InputFormat")) return getInputFormat();
	else if (stateID.equals("DefaultValue")) return getDefaultValueChoice();
	Log.fatal("Invalid state id %s for getting choice value for date data component", stateID);
	return 0;
    }	
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) 
    {
	if (choiceStateObject.getID().equals("InputFormat"))
	{
	    int inputFormat = getInputFormat();
	    inputFormat++;
	    // Cycles through the six input formats listed in LAYOUT_SCRIPT: from 5 the increment gives
	    // 6, which wraps back to 0.
	    if (inputFormat > 5) inputFormat = 0;
	    setInputFormat(inputFormat);
	}
	else if (choiceStateObject.getID().equals("DefaultValue"))
	{
	    int defaultValueChoice = getDefaultValueChoice();
	    defaultValueChoice++;
	    // Three default value options are listed, so the value goes from 2 back to 0.
	    if (defaultValueChoice > 2) defaultValueChoice = 0;
	    setDefaultValueChoice(defaultValueChoice);
	}
	else Log.fatal("Unknown choice state (%s) signalling change in date data component", choiceStateObject.getID());
	// The new choice is written straight into the component data, and each handled click returns
	// NO_MESSAGE.
	return FevEditingMessages.NO_MESSAGE;
    }
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) 
    {
	// Unlike the choice IDs, this ID is matched case-insensitively; at that point the date
	// component data adds its own state to the layout.
	if (subordinateID.equalsIgnoreCase("baseComponentData"))
	    getDateDataComponentData().addStateToLayout(layout);
	else Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
	return FevEditingMessages.NO_MESSAGE;
    }
    
    /**
     * Holds the key definitions read by handleDataEntry; the layout name here must match
     * getMessageLayoutID.
     */
    private static final String MESSAGE_SCRIPT = 
	"^layout:FieldPanelDataComponentDateMessages^" +
	"^view:messages^" +
	"^message:endOfAccountingPeriodKey:e^" +
	"^message:beginningOfAccountingPeriodKey:b^" +
	"^/view^" +
	"^/layout^" ;
    public static FevString getStaticMessageScript() { return new FevString(MESSAGE_SCRIPT); }
    
    public static String getMessageLayoutID() { return "FieldPanelDataComponentDateMessages"; }
}
