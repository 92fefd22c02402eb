/*
 * Data component for an accounting period number field that stores no specialized data. It sizes
 * the field from the font's digit width and the longest accounting period name the fiscal calendar
 * reports, and creates the panel component that displays it. Edit specs are refused, and the
 * stream reader accepts versions 0 and 4 without reading bytes.
 */
package com.lanrevel.fev.ancillary.component.data.calendar;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPeriodNumberAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentPeriodNumber;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevPeriodNumberDataComponentData extends FevDataComponentData {
	private static final byte PERIOD_CODE_DATA_COMPONENT_VERSION = 4;

	public FevPeriodNumberDataComponentData(FevPeriodNumberAncillaryData owner) {
		super(owner);
		setVersion(PERIOD_CODE_DATA_COMPONENT_VERSION);
	}

	public FevPeriodNumberDataComponentData copy(FevPeriodNumberAncillaryData copyOwner) {
		FevPeriodNumberDataComponentData copy = new FevPeriodNumberDataComponentData(copyOwner);
		copy.copyData(this);
		return copy;
	}

	public void setDefaultValues(FevDBState dbState) {
		super.setDefaultValues(dbState);
	}
	
	/**
	 * Logged as fatal and returns null; this field has no edit spec.
	 */
	public FevEditSpec getEditSpec(FevDBState dbState) {
		Log.fatal("cannot get an edit spec for a period number");
		return null;
	}

	/**
	 * With copySystemStore set, a fixed 60 by 40 size is returned without consulting the calendar.
	 * Otherwise the width is the digit width times the longest period name length, at height 20.
	 * For example, a digit width of 7 and names of up to 3 characters give a width of 21.
	 */
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState) {
		if (FevIndeliBase.copySystemStore) {
			return new FevDimension(60, 40);
		}
		FevFont componentFont =  getComponentFont();
		float width = componentFont.getDigitWidth() * getMaximumNumberOfCharacters(dbState);
		return new FevDimension(width, 20.0);
	}

	private int getMaximumNumberOfCharacters(FevDBState dbState) {
		return FevCommonMain.returnFevFiscalCalendar().getMaxAccountingPeriodNameLength(dbState);
	}

	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel,
			FevAtomicFieldPanelComponentCollection componentCollectionAtomic) {
		componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentPeriodNumber(parentAtomicFieldPanel, this));
	}

	/**
	 * No bytes are read for versions 0 and 4; any other version is logged as fatal, and the
	 * version is reset to 4 afterwards.
	 */
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		switch (getVersion()) {
		case 0:
		case 4:
			break;
		default:
			Log.fatal("Unknown version for FevPeriodNumberDataComponentData. %d", getVersion());
			break;
		}
		setVersion(PERIOD_CODE_DATA_COMPONENT_VERSION);
	}

	/**
	 * Builds the component with its owner, then the inherited read loads it from the stream.
	 */
	public static FevPeriodNumberDataComponentData constructFevPeriodCodeDataComponentDataFromInputStream(FevPeriodNumberAncillaryData periodNumberAncillaryData,
			FevInputStream in) throws FevStreamException {
		FevPeriodNumberDataComponentData component = new FevPeriodNumberDataComponentData(periodNumberAncillaryData);
		component.read(in);
		return component;
	}
}
