/*
 * Holds the data-component settings for a form reference field whose size, edit spec, masks and
 * data length are taken from the code field of the master form that the parent reference points
 * to. Most methods go through getParentFormRefAncillaryData, which expects the owner to be a
 * FevFormRefAncillaryData. They also go through getCodeFieldOfReferee, which resolves the
 * referenced master form for a dbState and returns its code field, or null when no form resolves.
 * The specialized stream data is the selection button color, framed by two markers.
 * readSpecializedData accepts versions 0, 1, 4 and 5, and only version 5 carries the color.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFormRefAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * FevFormRefDataComponentData defines the data component of a form reference field,
 * sized and edited after the code field of the referenced master form.
 */

public class FevFormRefDataComponentData extends FevDataComponentData {
    /**
     * Current format version, stamped on construction and again after every accepted read.
     */
    private static final byte FORM_REF_DATA_COMPONENT_VERSION = 5;
    private static final int FORM_REF_DEFAULT_WIDTH = 40;
    private static final int FORM_REF_DEFAULT_HEIGHT = 20;
	private boolean unused;
    /**
     * Starts as the default selection button color. Streams older than version 5 keep this
     * default.
     */
    private FevColor formRefSelectionButtonColor = FevColor.getDefaultSelectionButtonColor();

	public FevFormRefDataComponentData(FevFormRefAncillaryData formRefAncillaryData) {
    	super(formRefAncillaryData);
        setVersion(FORM_REF_DATA_COMPONENT_VERSION);
    }

    private FevFormRefAncillaryData getParentFormRefAncillaryData() {
		FevAtomicFieldAncillaryData atomicFieldAncillaryData = getParentAtomicFieldAncillaryData();
		// An owner of any other type is logged as fatal, with its class named in the message.
		if (!(atomicFieldAncillaryData instanceof FevFormRefAncillaryData)) {
			Log.fatal("Parent of form ref component data is not a FevFormRefAncillaryData. It is %s", atomicFieldAncillaryData.getClass());
		}
		return (FevFormRefAncillaryData) atomicFieldAncillaryData;
	}
    
    // getters
    public FevColor getFormRefSelectionButtonColor() {
		return formRefSelectionButtonColor;
	}
    
	@Override
	public void setDefaultValues(FevDBState dbState) {
		super.setDefaultValues(dbState);
	}
	
	
	@Override
	public FevCodeEditSpec getEditSpec(FevDBState dbState){
		new ArrayList<>();
		// Delegates to the edit spec of the referenced code field's input specification, so edits
		// follow the referee's code format.
		return getCodeFieldOfReferee(dbState).getCodeInputSpecification().getEditSpec(dbState);
	}
    
    
    public void copyData(FevFormRefDataComponentData source) {
        super.copyData(source);
        unused = source.unused;
        // The color reference is assigned, so the copy and the source share one FevColor object.
        formRefSelectionButtonColor = source.formRefSelectionButtonColor;
    }

    public FevFormRefDataComponentData copy(FevFormRefAncillaryData copyOwner) {
        FevFormRefDataComponentData copy = new FevFormRefDataComponentData(copyOwner);
        copy.copyData(this);
        return copy;
    }


	@Override
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState) {
		FevFormRefAncillaryData parentFormRefAncillaryData = getParentFormRefAncillaryData();
		// A reference to a transaction needs only button room: a fixed 15 by 20.
		if (parentFormRefAncillaryData.isReferencingATransaction(dbState)) {
			return new FevDimension(15, 20);
		} else {
			// With no referenced top-level form type there is no code field to measure, so the
			// default 40 plus the 15-pixel button allowance gives 55 by 20.
			if (parentFormRefAncillaryData.getFormTypeOfReferencedTopLevelForm() == null) {
				int buttonWidthAllowance = 15;
				return new FevDimension(FORM_REF_DEFAULT_WIDTH + buttonWidthAllowance, FORM_REF_DEFAULT_HEIGHT);
			}
			FevCode codeField = getCodeFieldOfReferee(dbState);
			if (codeField == null) {
				Log.fatal("Code field cannot be null for form type: %s", parentFormRefAncillaryData.getFormTypeOfReferencedTopLevelForm());
			}
			// Otherwise the size is the referee code field's own calculated size, resized by the
			// 15-pixel button allowance in width and 0 in height.
			FevDimension codeSize = codeField.getCodeAncillaryData().getDataComponentData().getSizeCalculatedFromSpec(dbState);
			int buttonWidthAllowance = 15;
			return codeSize.resize(buttonWidthAllowance, 0);
		}
	}

	
	public FevCodeEditSpec getCodeEditSpec(FevDBState dbState) {
		FevCode codeField = getCodeFieldOfReferee(dbState);
		return (FevCodeEditSpec) codeField.getCodeAncillaryData().getEditSpec(dbState);
	}


	public int getDataLength(FevDBState dbState) {
		FevFormRefAncillaryData parentFormRefAncillaryData = getParentFormRefAncillaryData();
		FevCode codeField = getCodeFieldOfReferee(dbState);
		if (codeField == null) {
			Log.fatal("Code field cannot be null for form type: %s", parentFormRefAncillaryData.getFormTypeOfReferencedTopLevelForm());
		}
		// The cast expects the code field's edit spec to be a FevCodeEditSpec.
		FevCodeEditSpec codeEditSpec = (FevCodeEditSpec) codeField.getCodeAncillaryData().getEditSpec(dbState);
		// The length is the width of the character size, counting sequential parts.
		return codeEditSpec.getDataSizeInCharactersWithSequentialParts().getWidth();
	}

	
	public int getTransformedDataLength(FevString referenceCode) {
		// Measures the code after referee defaults are filled in, not the raw referenceCode.
		return getTransformedData(referenceCode).length();
	}

	
	public FevString getTransformedData(FevString referenceCode) {
		FevFormRefAncillaryData parentFormRefAncillaryData = getParentFormRefAncillaryData();
		// Takes the dbState from the parent ancillary data, because callers pass only the code.
		FevDBState dbState = getParentAtomicFieldAncillaryData().getDBState();
		
		FevCode codeField = getCodeFieldOfReferee(dbState);
		if (codeField == null) {
			Log.fatal("Code field cannot be null for form type: %s", parentFormRefAncillaryData.getFormTypeOfReferencedTopLevelForm());
		}
		FevCodeAncillaryData codeAncillaryData = codeField.getCodeAncillaryData();
		// Wraps the reference in a FevCodeString so the referee's code ancillary data can fill in
		// the defaults of an existing form.
		return codeAncillaryData.fillInExistingFormDefaults(new FevCodeString(referenceCode), dbState);
	}

	
	public FevString getMaskTextForImport(FevDBState dbState) {
		// Import and display masks both come from the referee's code input specification for the
		// given dbState.
		return getCodeFieldOfReferee(dbState).getCodeInputSpecification().getMaskTextForImport(dbState);
	}

	
	public FevString getMaskTextForDisplay(FevDBState dbState) {
		return getCodeFieldOfReferee(dbState).getCodeInputSpecification().getMaskTextForDisplay(dbState);
	}
	
	/**
	 * This overload runs only the base copy. A call whose argument is typed
	 * FevFormRefDataComponentData binds to the typed overload above, which also copies this
	 * class's fields.
	 */
	@Override
	public void copyData(FevComponentData source) {
		super.copyData(source);
	}
	
    private FevCode getCodeFieldOfReferee(FevDBState dbState) {
    	FevFormRefAncillaryData parentFormRefAncillaryData = getParentFormRefAncillaryData();
		FevMasterForm masterForm = parentFormRefAncillaryData.getReferencedMasterForm(dbState);
		// Null means the parent reference resolves to no master form for this dbState.
		// getSizeCalculatedFromSpec, getDataLength and getTransformedData log such a null as
		// fatal.
		if (masterForm == null) {
			return null;
		}
		return masterForm.getFevCodeField();
	}
	

	@Override
	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel,
			FevAtomicFieldPanelComponentCollection componentCollectionAtomic) {
		componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentFormRef(parentAtomicFieldPanel, this));
	}
	
	// The selection button color is framed by begin and end stream markers
    @Override
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        // The same two marker values must be read back around the color in readSpecializedData_V5.
        out.writeMarker((short) 12010);
        formRefSelectionButtonColor.write(out);
        out.writeMarker((short) 12011);
	}
	
    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Versions 0, 1 and 4 carry no color, so they keep the default color. Unknown versions are
		// logged as fatal. Restamping to 5 makes the next write use the marker-framed color
		// layout.
		switch (getVersion()) {
			case 0 :
				readSpecializedData_V0(in);
				break;
			case 1 :
				readSpecializedData_V1(in);
				break;
			case 4 :
				readSpecializedData_V4(in);
				break;
			case 5 :
				readSpecializedData_V5(in);
				break;
			default :
				Log.fatal("Unknown version for FevFormRefDataComponentData. %d", getVersion());
				break;
		}
		setVersion(FORM_REF_DATA_COMPONENT_VERSION);
	}
	
	private void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
		// Version 0 streams hold no specialized data, so nothing is read.
		unused = false;
	}
	
	private void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
		// Versions 1 and 4 store a single boolean and no color.
		unused = in.readBoolean();
	}
	
	private void readSpecializedData_V4(FevInputStream in) throws FevStreamException {
		unused = in.readBoolean();
	}
	
	private void readSpecializedData_V5(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 12010);
        // The color sits between the markers, in the same order that writeSpecializedData uses.
        formRefSelectionButtonColor =  FevColor.constructFevColorFromInputStream(in);
        in.readMarker((short) 12011);
	}
	
	/**
	 * The owner is attached by the constructor before the stream is read.
	 */
	public static FevFormRefDataComponentData constructFevFormRefDataComponentDataFromInputStream(FevFormRefAncillaryData fevCodeAncillaryData, FevInputStream in) throws FevStreamException {
		FevFormRefDataComponentData dataComponentData = new FevFormRefDataComponentData(fevCodeAncillaryData);
        dataComponentData.read(in);
        return dataComponentData;
	}
    
	
	
}
