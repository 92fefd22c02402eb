package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevFiscalYearRefDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevFiscalYearRefComponentClerk;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.util.Log;

/**
 * FevAtomicFieldPanelDataComponentFiscalYearRef class is the data component
 * panel for a fiscal year ref field.
 */
public class FevAtomicFieldPanelDataComponentFiscalYearRef extends
		FevAtomicFieldPanelDataComponent {

	/**
	 * Constructor.
	 * @param parentAtomicFieldPanel The parent atomic field panel.
	 * @param fiscalYearRefDataComponentData The data for the fiscal year ref data component.
	 */
	public FevAtomicFieldPanelDataComponentFiscalYearRef(
			FevAtomicFieldPanel parentAtomicFieldPanel,
			FevFiscalYearRefDataComponentData fiscalYearRefDataComponentData) {

		// The base class is given the fiscal year ref data before the clerk is attached to this
		// component.
		super(parentAtomicFieldPanel, fiscalYearRefDataComponentData);

		// Set the component clerk.
		setFevClerk(new FevFiscalYearRefComponentClerk(this));

	}

	@Override
	protected FevSingleLineTextDataEntryDisplay createSingleLineTextLayout(
			boolean valid, int mode, FevStatefulText statefulText) {
		// Logs and returns null, so this component provides no single line text display; callers
		// receive null.
		Log.fatal("Method createSingleLineTextLayout not implemented yet in class: com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFiscalYearRef");
		return null;
	}

	/**
	 * This is a pass-through to the data component.
	 * 
	 * @return The fiscal year ref data component for the field
	 */
	public FevFiscalYearRefDataComponentData getFiscalYearRefDataComponent() {
		// Get the data component object.
		FevComponentData componentData = getComponentData();
		// The cast below still runs after logging, so a mismatched type throws ClassCastException
		// unless Log.fatal stops execution first.
		if (!(componentData instanceof FevFiscalYearRefDataComponentData)) {
			Log.fatal("Expecting a FevFiscalYearRefDataComponentData object. Got: %s", componentData.getClass());
		}

		// Return the FevFiscalYearRefDataComponentData object.
		return (FevFiscalYearRefDataComponentData) componentData;
		
	}
	
	/**
	 * Method to return the underlying FevFiscalYearRef object.
	 * @return The FevFiscalYearRef object.
	 */
	public FevFiscalYearRef getFiscalYearRef() {
		// Unchecked cast: a field that is not a FevFiscalYearRef throws ClassCastException here.
		return (FevFiscalYearRef) getAtomicField();
	}

	/**
	 * The specialized setup and state hooks all log fatal, so this component must not be put
	 * through setup or state changes.
	 */
	@Override
	public void specializedEnterDataEntryNoFocusState() {
		Log.fatal("specializedEnterDataEntryNoFocusState cannot be called on FevAtomicFieldPanelDataComponentFiscalYearRef Code");
	}

	@Override
	protected void specializedSetup() {
		Log.fatal("specializedSetup cannot be called on FevAtomicFieldPanelDataComponentFiscalYearRef Code");
	}
	
	@Override
	public void specializedEnterDataEntryState() {
		Log.fatal("specializedEnterDataEntryState cannot be called on FevAtomicFieldPanelDataComponentFiscalYearRef Code");
	}
	
	@Override
	public void specializedEnterDisplayState() {
		Log.fatal("specializedEnterDisplayState cannot be called on FevAtomicFieldPanelDataComponentFiscalYearRef Code");
	}
}
