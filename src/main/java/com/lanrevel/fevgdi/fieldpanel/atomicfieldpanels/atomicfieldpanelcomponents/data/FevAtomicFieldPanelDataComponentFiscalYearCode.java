package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.calendar.FevFiscalYearNumberDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevFiscalYearNumberComponentClerk;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.util.Log;

/**
 * FevAtomicFieldPanelDataComponentFiscalYearCode class is the data component
 * panel for a fiscal year number field.
 */
public class FevAtomicFieldPanelDataComponentFiscalYearCode extends
		FevAtomicFieldPanelDataComponent {

	/**
	 * Constructor.
	 * @param parentAtomicFieldPanel The parent atomic field panel.
	 * @param fiscalYearNumberDataComponentData The data for the fiscal year code data component.
	 */
	public FevAtomicFieldPanelDataComponentFiscalYearCode(
			FevAtomicFieldPanel parentAtomicFieldPanel,
			FevFiscalYearNumberDataComponentData fiscalYearNumberDataComponentData) {

		// The base class is given the fiscal year number data before the clerk is attached to this
		// component.
		super(parentAtomicFieldPanel, fiscalYearNumberDataComponentData);

		// Set the component clerk.
		setFevClerk(new FevFiscalYearNumberComponentClerk(this));

	}
	
	/**
	 * Create a single line text display description for layout.
	 * @param valid Flag equal to true if this text is valid.
	 * @param mode The mode we are using to create the single line text.
	 * @param statefulText The stateful text.
	 * @return A FevDataEntryDisplay object.
	 */
	@Override
	protected FevDataEntryDisplay createSingleLineTextLayout(boolean valid,
			int mode, FevStatefulText statefulText) {
		// Logs and returns null, so this component provides no single line text display; callers
		// receive null.
		Log.fatal("Method createSingleLineTextLayout not implemented yet in class: FevAtomicFieldPanelDataComponentFiscalYearCode");
		return null;
	}

	/**
	 * Method to return the underlying FevFiscalYearNumberDataComponentData object.
	 * @return The FevFiscalYearNumberDataComponentData object.
	 */
	public FevFiscalYearNumberDataComponentData getFiscalYearCodeDataComponent() {
		
		// Get the data component object.
		FevComponentData componentData = getComponentData();
		// The cast below still runs after logging, so a mismatched type throws ClassCastException
		// unless Log.fatal stops execution first.
		if (!(componentData instanceof FevFiscalYearNumberDataComponentData)) {
			Log.fatal("Expecting a FevFiscalYearNumberDataComponentData object. Got: %s", componentData.getClass());
		}

		// Return the FevFiscalYearNumberDataComponentData object.
		return (FevFiscalYearNumberDataComponentData) componentData;
		
	}

	/**
	 * Method to return the underlying FevFiscalYearNumber object.
	 * @return The FevFiscalYearNumber object.
	 */
	public FevFiscalYearNumber getFiscalYearCode() {
		// Return the fiscal year number object.
		FevFormElement field = getAtomicField();
		// The check and the cast both call getAtomicField, so they rely on it returning the same
		// object each time.
		if (!(field instanceof FevFiscalYearNumber)) {
			Log.fatal("Expecting a FevFiscalYearNumber object. Got: %s", field.getClass());
		}
		return (FevFiscalYearNumber) getAtomicField();
	}

	/**
	 * The specialized setup and state hooks all log fatal, so this component must not be driven
	 * through setup or state transitions.
	 */
	@Override
	public void specializedEnterDataEntryNoFocusState() {
		Log.fatal("specializedEnterDataEntryNoFocusState cannot be called on FevAtomicFieldPanelDataComponentFiscalYear Code");
	}

	@Override
	protected void specializedSetup() {
		Log.fatal("specializedSetup cannot be called on FevAtomicFieldPanelDataComponentFiscalYear Code");
	}

	@Override
	public void specializedEnterDataEntryState() {
		Log.fatal("specializedEnterDataEntryState cannot be called on FevAtomicFieldPanelDataComponentFiscalYear Code");
	}
	
	@Override
	public void specializedEnterDisplayState() {
		Log.fatal("specializedEnterDisplayState cannot be called on FevAtomicFieldPanelDataComponentFiscalYear Code");
	}
}
