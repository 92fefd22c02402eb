/*
 * Drives a timestamp field's panel component in two roles: showing the field's text, and editing
 * the field's date and time settings. For display, each state override picks the edit state's
 * current stateful text when it has one, or else the field's stored text. It then calls
 * relayoutComponent with mode 2 for data entry, 1 for data entry without focus and 0 for display.
 * For design, the layout script defines choice widgets. getChoiceValueFromLayoutableObject reports
 * each widget's index and handleStateEventChoiceClick advances it, and both read and write the
 * FevTimestampDataComponentData held by the superclass. The subordinate layout entry hands off to
 * that same data object.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevTimestampDataComponentData;
import com.lanrevel.fev.editor.editstate.FevTimestampFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevTimestampDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayTimestamp;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAtomicFieldPanelDataComponentTimestamp extends FevAtomicFieldPanelDataComponent {

    public FevAtomicFieldPanelDataComponentTimestamp(
			FevAtomicFieldPanel parentAtomicFieldPanel, FevTimestampDataComponentData timestampDataComponentData) {
		super(parentAtomicFieldPanel, timestampDataComponentData);
		// The clerk is created only after super() returns, so the clerk receives a component whose
		// base state is already initialised.
		setFevClerk( new FevTimestampDataComponentClerk(this) );
	}
    
    /**
     * The only type check on the stored component data; it logs a fatal message naming the actual
     * class, and the cast below runs after that log call.
     */
    public FevTimestampDataComponentData getTimestampDataComponentData() {
    	FevComponentData componentData = getComponentData();
    	if ( !(componentData instanceof FevTimestampDataComponentData) ) {
    		Log.fatal("Expecting a FevTimestampDataComponentData object. Got: %s", 
    		    componentData.getClass());
    	}
    	
    	return (FevTimestampDataComponentData)componentData;
    }

	public FevTimestampField getTimestampField() {
		return (FevTimestampField) getAtomicField();
	}
    
    /**
     * These private accessors hold no state of their own; each reads or writes the matching
     * setting on the timestamp component data, so every change made by a choice click persists in
     * that object.
     */
    private int getDateInputFormat() {
    	return getTimestampDataComponentData().getDateInputFormat();
    }
    
    private void setDateInputFormat(int inputFormat) {
    	getTimestampDataComponentData().setDateInputFormat(inputFormat);
    }
    
    private int getDefaultDateChoice() {
    	return getTimestampDataComponentData().getDateDefaultChoice();
    }
    
    private void setDefaultDateChoice(int defaultValueChoice) {
    	getTimestampDataComponentData().setDateDefaultChoice(defaultValueChoice);
    }
    
    private int getTimeInputFormat() {
    	return getTimestampDataComponentData().getTimeInputFormat();
    }
    
    private void setTimeInputFormat(int inputFormat) {
    	getTimestampDataComponentData().setTimeInputFormat(inputFormat);
    }
    
    private int getDefaultTimeChoice() {
    	return getTimestampDataComponentData().getTimeDefaultChoice();
    }
    
    private void setDefaultTimeChoice(int defaultValueChoice) {
    	getTimestampDataComponentData().setTimeDefaultChoice(defaultValueChoice);
    }
    
    private int getTimeGranularity() {
    	return getTimestampDataComponentData().getTimeGranularity();
    }
    
    private void setTimeGranularity(int timeGranularity) {
    	getTimestampDataComponentData().setTimeGranularity(timeGranularity);
    }
  
    private int getTimeZoneOption() {
    	return getTimestampDataComponentData().getTimeZoneOption();
    }
    
    private void setTimeZoneOption(int timeZoneOption) {
    	getTimestampDataComponentData().setTimeZoneOption(timeZoneOption);
    }

    /**
     * The boolean maps to the Clock choice as index 0 for true ("24 HOUR") and 1 for false ("12
     * HOUR"), following the option order in the layout script.
     */
    private boolean isTwentyFourHourClock() {
    	return getTimestampDataComponentData().isTwentyFourHourClock();
    }
    
    private void setTwentyFourHourClock(boolean clock) {
    	getTimestampDataComponentData().setTwentyFourHourClock(clock);
    }

	@Override
	protected void specializedSetup() {
        // The first display is built from the field's stored stateful text, with validity taken
        // from the edit state and mode 0, and createTextLayoutPane receives it together with the
        // field's database state.
        FevDBState dbState = getAtomicField().getDBState();
		FevSingleLineTextDataEntryDisplayTimestamp dataEntryDisplayTimestamp =
				new FevSingleLineTextDataEntryDisplayTimestamp(
            		getAtomicField().getStatefulText(), getAtomicField().getEditSpec() ,
            		getAtomicField().getFieldEditState().isValid(), 0,
            		getFont());
        createTextLayoutPane( dataEntryDisplayTimestamp, dbState );
     }
    
    /**
     * Builds the same timestamp display type as specializedSetup, but takes validity, mode and
     * text from the caller; the edit spec and font still come from this component.
     */
    @Override
    protected FevSingleLineTextDataEntryDisplay createSingleLineTextLayout(
    		boolean valid, int mode, FevStatefulText statefulText ) {
    	return new FevSingleLineTextDataEntryDisplayTimestamp(
    			statefulText, getAtomicField().getEditSpec(),
    			valid, mode, getFont());
    }
        
	@Override
	public void specializedEnterDataEntryState() {
		FevTimestampField timestampField = getTimestampField();
	 	FevTimestampFieldEditState timestampFieldFieldEditState = timestampField.getFieldEditState(); 
	 	
        FevStatefulText statefulText = 
        		timestampFieldFieldEditState.getCurrentStatefulText();
        // Unlike the no-focus and display states, which fall back only on null, data entry also
        // falls back to the stored text when the edit text's cursor position is -1.
        if (statefulText == null || statefulText.getCursorPosition() == -1) {
        	statefulText = timestampField.getStatefulText();
        }
        
		// Mode 2 marks the focused data-entry layout; modes 1 and 0 are used by the two states
		// below.
		relayoutComponent(statefulText, 2);

	}

	@Override
	public void specializedEnterDataEntryNoFocusState() {
		FevTimestampField timestampField = (FevTimestampField) getAtomicField();
	 	FevTimestampFieldEditState timestampFieldEditState = timestampField.getFieldEditState();
        
        // The current edit stateful text represents the editedText.
        FevStatefulText statefulText = timestampFieldEditState.getCurrentStatefulText();
        
        // Only a null edit text triggers the fallback here, so an edit text with cursor position
        // -1 is still laid out.
        if (statefulText == null ) {
        	statefulText = timestampField.getStatefulText();
        }
        
        relayoutComponent(statefulText, 1);

	}

	@Override
	public void specializedEnterDisplayState() {
		FevTimestampField timestampField = (FevTimestampField) getAtomicField();
		
		// The null initialiser is replaced on the next statement, so the edit state is always
		// fetched from the field.
		FevTimestampFieldEditState timestampFieldEditState = null;
	 	
	 	timestampFieldEditState = timestampField.getFieldEditState();
        
        // The current edit stateful text represents the edited text.
        FevStatefulText statefulText =
        		timestampFieldEditState.getCurrentStatefulText();
        
        if (statefulText == null ) {
        	statefulText = timestampField.getStatefulText();
        }
        
        relayoutComponent(statefulText, 0);

	}

	/**
	 * Refreshing ignores any pending edit text: it always lays out the field's stored text with
	 * validity true and mode 0.
	 */
	public void refreshValue() {
		relayoutComponent(true, 0,
				getTimestampField().getStatefulText());
	}
  
 	
	/**
	 * The order of each choice's options fixes its integer index. DateInputFormat has 6 options (0
	 * to 5), TimeGranularity 7 (0 to 6), DateDefaultValue, TimeInputFormat and TimeDefaultValue 3
	 * each, and Clock and TimeZoneOption 2 each. The wrap limits in handleStateEventChoiceClick
	 * must change whenever an option is added or removed. The subordinateLayout tag is resolved
	 * through layoutSubordinate.
	 */
	private static final String LAYOUT_SCRIPT =
	"^layout:TimestampComponentData^" +
			"^view:init^" +
				"^group:marginGroup:backgroundColor;transparent^" +
						"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^DATE/TIME INPUT DESIGNER^/group^\n" +
"\n" +
"\n" +
"Label: ~fieldlabel~ \n" +
"\n" +
" Date Input format: ^Choice:DateInputFormat:YY/MM/DD;DD/MM/YY;MM/DD/YY;YYYY/MM/DD;DD/MM/YYYY;MM/DD/YYYY^ \n" +
"Date Default value: ^Choice:DateDefaultValue:Today;Last day of accounting period;First day of accounting period^ \n" +
" Time Input format: ^Choice:TimeInputFormat:HH~COLON~MM~COLON~SS;HH~COLON~MM;HH^ \n" +
"  Time Granularity: ^Choice:TimeGranularity:second;minute;5 minutes;10 minutes;15 minutes;30 minutes;hour^ \n" +
"Time Default Value: ^Choice:TimeDefaultValue:wallclock;noon;midnight^ \n" +
"             Clock: ^Choice:Clock:24 HOUR;12 HOUR^ \n" +
"          TimeZone: ^Choice:TimeZoneOption:Platform;Enter^ \n" +
"\n" +
"^subordinateLayout:baseComponentData^\n" +
"\n" +
"\n" +
"\n" +
"^/group^" +
			"^/view^" +
	"^/layout^";

	/**
	 * The layout name in this script must equal MESSAGE_LAYOUT_ID. It defines two messages, keyed
	 * e and b.
	 */
	private static final String MESSAGE_SCRIPT =
		"^layout:FieldPanelDataComponentTimestampMessages^" +
			"^view:messages^" +
				"^message:endOfAccountingPeriodKey:e^" +
				"^message:beginningOfAccountingPeriodKey:b^" +
			"^/view^" +
	"^/layout^";
	
	/**
	 * Letters used in the message layout:
	 *   e - end of accounting period
	 *   b - beginning of accounting period
	 */
	private static final String MESSAGE_LAYOUT_ID = "FieldPanelDataComponentTimestampMessages";

    /**
     * This is static, so the message layout can be looked up without building a component.
     */
    public static String getMessageLayoutID() {
		return MESSAGE_LAYOUT_ID;
	}
	
    /**
     * A new FevString is built on each call, so callers never share one instance.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString( LAYOUT_SCRIPT);
    }
    
    public static FevString getStaticMessageScript() {
        return new FevString( MESSAGE_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString( LAYOUT_SCRIPT );
    }

    /**
     * Each choice ID in the layout script is matched exactly and maps to its stored index. For
     * example, a 12-hour clock yields 1. An unknown ID is logged as fatal and then returns 0.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(
    		FevParseContext parseContext, String stateID) {

  	if ( stateID.equals("DateInputFormat") ) {
    		return getDateInputFormat();
    	} else if ( stateID.equals("DateDefaultValue") ) {
    		return getDefaultDateChoice();
    	} else if ( stateID.equals("TimeInputFormat") ) {
    		return getTimeInputFormat();
    	} else if ( stateID.equals("TimeGranularity") ) {
    		return getTimeGranularity();
    	} else if ( stateID.equals("TimeDefaultValue") ) {
    		return getDefaultTimeChoice();
    	} else if ( stateID.equals("TimeZoneOption") ) {
    		return getTimeZoneOption();
    	} else if ( stateID.equals("Clock") ) {
    		return ( isTwentyFourHourClock() ? 0 : 1 );
    	}
    	else {
    		Log.fatal("Invalid state id %s for getting choice value for " +
    				"date data component", stateID);
    	}
    	
    	return 0;
    }

	/**
	 * A click moves a choice to its next option and wraps past the last one. For example,
	 * TimeGranularity 3 ("10 minutes") becomes 4 ("15 minutes"), while 6 ("hour") becomes 7, which
	 * is above 6, so it resets to 0 ("second"). Every handled branch returns NO_MESSAGE right
	 * away, so at most one setting changes per click.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		
	    if ( choiceStateObject.getID().equals("DateInputFormat") ) {
	    	int inputFormat = getDateInputFormat();
	    	// The pre-increment compares the new value. DateInputFormat 5 (MM/DD/YYYY) becomes 6,
	    	// which is above 5, so it wraps to 0 (YY/MM/DD).
	    	if (++inputFormat > 5) {
	    		inputFormat = 0;
	    	}
	    	setDateInputFormat(inputFormat); 	
	    	return FevEditingMessages.NO_MESSAGE;
	    }
    	if ( choiceStateObject.getID().equals("DateDefaultValue") ) {
	    	int defaultValueChoice = getDefaultDateChoice();
	    	// There are three default-date choices. Index 2 ("First day of accounting period")
	    	// wraps back to 0 ("Today").
	    	if (++defaultValueChoice > 2) {
	    		defaultValueChoice  = 0;
	    	}
	    	setDefaultDateChoice(defaultValueChoice); 	
	    	return FevEditingMessages.NO_MESSAGE;
	    }
    	if ( choiceStateObject.getID().equals("TimeInputFormat") ) {
	    	int inputFormat = getTimeInputFormat();
	    	if (++inputFormat > 2) {
	    		inputFormat = 0;
	    	}
	    	setTimeInputFormat(inputFormat); 	
	    	return FevEditingMessages.NO_MESSAGE;
	    }
    	if ( choiceStateObject.getID().equals("TimeGranularity") ) {
	    	int timeGranularity = getTimeGranularity();
	    	if (++timeGranularity > 6) {
	    		timeGranularity = 0;
	    	}
	    	setTimeGranularity(timeGranularity); 	
	    	return FevEditingMessages.NO_MESSAGE;
	    }
    	if ( choiceStateObject.getID().equals("TimeDefaultValue") ) {
	    	int timeDefaultValueChoice = getDefaultTimeChoice();
	    	if (++timeDefaultValueChoice > 2) {
	    		timeDefaultValueChoice = 0;
	    	}
	    	setDefaultTimeChoice(timeDefaultValueChoice); 	
	    	return FevEditingMessages.NO_MESSAGE;
	    }
    	if ( choiceStateObject.getID().equals("TimeZoneOption") ) {
	    	int timeZoneOption = getTimeZoneOption();
	    	// There are two options, so this simply alternates between 0 (Platform) and 1 (Enter).
	    	if (++timeZoneOption > 1) {
	    		timeZoneOption = 0;
	    	}
	    	setTimeZoneOption(timeZoneOption); 	
	    	return FevEditingMessages.NO_MESSAGE;
	    }
	    else if ( choiceStateObject.getID().equals("Clock") ) {
	    	boolean twentyFourHourClock = isTwentyFourHourClock();
	    	// Clock has no index to wrap; flipping the boolean moves between the two options
	    	// directly.
	    	setTwentyFourHourClock(!twentyFourHourClock);
	    	return FevEditingMessages.NO_MESSAGE;
	    }
	    else {
		    // After the fatal log, control falls through to the NO_MESSAGE return below.
		    Log.fatal("Unknown choice state (%s) signalling change in " +
		    		"date data component", choiceStateObject.getID() );
	    }
		
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages layoutSubordinate(
			FevDirectLayout layout, String subordinateID) {
		
		// This ID is compared ignoring case, while the choice IDs above are compared exactly. Any
		// other subordinate ID is logged as fatal and adds nothing to the layout.
		if ( subordinateID.equalsIgnoreCase("baseComponentData") ) {
			getTimestampDataComponentData()
				.addStateToLayout( layout );
		}
		else {
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
}
