/*
 * Data component for a fiscal year number field that stores no specialized data. It sizes the
 * field from the component font and the longest fiscal year name the fiscal calendar reports, and
 * creates the panel component that displays it. It offers no edit spec, and its stream reader
 * accepts versions 0 and 4 without reading bytes.
 */
package com.lanrevel.fev.ancillary.component.data.calendar;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFiscalYearNumberAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFiscalYearCode;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevFiscalYearNumberDataComponentData extends FevDataComponentData {
	private static final byte FISCAL_YEAR_CODE_DATA_COMPONENT_VERSION = 4;

	public FevFiscalYearNumberDataComponentData(FevFiscalYearNumberAncillaryData owner) {
		super(owner);
		setVersion(FISCAL_YEAR_CODE_DATA_COMPONENT_VERSION);
	}

	public void setDefaultValues(FevDBState dbState) {
		super.setDefaultValues(dbState);
	}

	/**
	 * Asking for an edit spec is logged as fatal and yields null.
	 */
	public FevEditSpec getEditSpec(FevDBState dbState) {
		Log.fatal("Cannot get an edit spec for a fiscal year number");
		return null;
	}

	/**
	 * When FevIndeliBase.copySystemStore is set, a fixed 60 by 20 size is returned and the
	 * calendar is not consulted. Otherwise the width is three maximum uppercase widths plus two
	 * digit widths, cut to an int. One more uppercase width is added for names over five
	 * characters. For example, uppercase 10 and digit 7 give 44, or 54 when the longest name has 6
	 * characters.
	 */
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState) {
		if (FevIndeliBase.copySystemStore) {
			return new FevDimension(60, 20);
		}
		int maxNumberOfCharacters = getMaximumNumberOfCharacters(dbState);
		FevFont componentFont = getComponentFont();
		float width = ((int) ((3 * componentFont.getMaximumUpperCaseLetterWidth()) + (2 * componentFont.getDigitWidth())));
		if (maxNumberOfCharacters > 5) {
			width += componentFont.getMaximumUpperCaseLetterWidth();
		}
		return new FevDimension(width, 20.0);
	}
	
	private int getMaximumNumberOfCharacters(FevDBState dbState) {
		return FevCommonMain.returnFevFiscalCalendar().getMaxFiscalYearNameLength(dbState);
    }

	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel,
			FevAtomicFieldPanelComponentCollection componentCollectionAtomic) {
		componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentFiscalYearCode(parentAtomicFieldPanel, this));
	}

	public FevFiscalYearNumberDataComponentData copy(FevFiscalYearNumberAncillaryData copyOwner) {
		FevFiscalYearNumberDataComponentData copy = new FevFiscalYearNumberDataComponentData(copyOwner);
		copy.copyData(this);
		return copy;
	}

	/**
	 * Versions 0 and 4 carry no specialized bytes, so nothing is read. Other versions are logged
	 * as fatal, and the object is restamped as version 4 either way.
	 */
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		switch (getVersion()) {
		case 0:
		case 4:
			break;
		default:
			Log.fatal("Unknown version for FevFiscalYearNumberDataComponentData. %d", getVersion());
			break;
		}
		setVersion(FISCAL_YEAR_CODE_DATA_COMPONENT_VERSION);
	}

	public static FevFiscalYearNumberDataComponentData constructFevFiscalYearCodeDataComponentDataFromInputStream(FevFiscalYearNumberAncillaryData fiscalYearNumberAncillaryData,
			FevInputStream in) throws FevStreamException {
		FevFiscalYearNumberDataComponentData component = new FevFiscalYearNumberDataComponentData(fiscalYearNumberAncillaryData);
		component.read(in);
		return component;
	}
}
