/*
 * Holds the form data-component settings for a fiscal-year reference field: a required flag, a
 * size estimate and the panel component that shows the field. The constructor stamps format
 * version 4. readSpecializedData picks a reader from getVersion() and then restamps 4, so a later
 * write uses the current layout, which is the required boolean alone. copy builds a new instance
 * for another owner and moves the flag across through copyData.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFiscalYearRefAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFiscalYearRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

/**
 * FevFiscalYearRefDataComponentData defines the datatype for the FevFiscalYearRef for use 
 * within a form.
 */
public class FevFiscalYearRefDataComponentData extends FevDataComponentData {
	private static final byte FISCAL_YEAR_REF_DATA_COMPONENT_VERSION = 4;
	private boolean required;

	public FevFiscalYearRefDataComponentData(FevFiscalYearRefAncillaryData fiscalYearRefAncillaryData) {
		super(fiscalYearRefAncillaryData);
		setVersion(FevFiscalYearRefDataComponentData.FISCAL_YEAR_REF_DATA_COMPONENT_VERSION);
	}

	@Override
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState) {
		// While FevIndeliBase.copySystemStore is set, a fixed 70 by 40 size is returned without
		// looking at the font or the fiscal calendar.
		if (FevIndeliBase.copySystemStore) {
			return new FevDimension(70,40);
		}
		float width = 0;
		FevFont componentFont = getComponentFont();
		// Room is three digit widths when the longest fiscal-year name exceeds two characters,
		// otherwise two. For example, a digit width of 7 and a maximum length of 4 give a width of
		// 21.
		if (getMaximumNumberOfCharacters(dbState) > 2) {
			width = componentFont.getDigitWidth() * 3;
		} else {
			width = componentFont.getDigitWidth() * 2;
		}
		return new FevDimension(width, 20); // TODO: Change the 20
	}

	private int getMaximumNumberOfCharacters(FevDBState dbState) {
		// The length comes from the shared fiscal calendar for the given dbState, not from any
		// field of this instance.
		return FevCommonMain.returnFevFiscalCalendar().getMaxFiscalYearNameLength(dbState);
	}

	@Override
	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel, FevAtomicFieldPanelComponentCollection componentCollectionAtomic) {
		componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentFiscalYearRef(parentAtomicFieldPanel, this));
	}
	
	@Override
	public FevEditSpec getEditSpec(FevDBState dbState){
		Log.fatal("not implemented yet");
		return null;
	}
	
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * Base-class data is copied first, then the required flag.
	 */
	public void copyData(FevFiscalYearRefDataComponentData source) {
		super.copyData(source);
		required = source.required;
	}
	
	public FevFiscalYearRefDataComponentData copy(FevFiscalYearRefAncillaryData copyOwner) {
		FevFiscalYearRefDataComponentData copy = new FevFiscalYearRefDataComponentData(copyOwner);
		copy.copyData(this);
		return copy;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		out.writeBoolean(required);
	}
	
	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Version 0 streams carry no flag, so required becomes false. Versions 1 and 4 read one
		// boolean. Any other version is logged as fatal and leaves required as it was.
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
			default :
				Log.fatal("Unknown version for FevFiscalYearRefDataComponentData. %d", getVersion());
				break;
		}
		// Restamping after any accepted version means the next write uses the version 4 layout.
		setVersion(FISCAL_YEAR_REF_DATA_COMPONENT_VERSION);
	}
	
	private void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
		required = false;
	}
	
	private void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
		required = in.readBoolean();
	}
	
	private void readSpecializedData_V4(FevInputStream in) throws FevStreamException {
		required = in.readBoolean();
	}

	/**
	 * Ties the new instance to its owner before reading, so the owner is in place while the stream
	 * is read.
	 */
	public static FevFiscalYearRefDataComponentData constructFevFiscalYearRefDataComponentDataFromInputStream(FevFiscalYearRefAncillaryData fiscalYearRefAncillaryData, FevInputStream in)
			throws FevStreamException {
		FevFiscalYearRefDataComponentData dataComponentData = new FevFiscalYearRefDataComponentData(fiscalYearRefAncillaryData);
        dataComponentData.read(in);
        return dataComponentData;
	}
}
