/*
 * Holds the settings of a period-reference data field, which store only a required flag. The
 * field's size comes from the fiscal calendar's longest accounting period name, unless a static
 * store flag forces a fixed size. Serialization covers just that one flag; older versions are read
 * through a version switch that always ends on the current version. The class cannot supply an
 * edit spec.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPeriodRefAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentPeriodRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevPeriodRefDataComponentData extends FevDataComponentData
{
	/**
	 * Current format number; every accepted stream version is raised to this value once read.
	 */
	private static final byte	PERIOD_REF_CODE_DATA_COMPONENT_VERSION	= 4;

	private boolean	required;

	public FevPeriodRefDataComponentData(FevPeriodRefAncillaryData copyOwner)
	{
		super(copyOwner);

		setVersion(PERIOD_REF_CODE_DATA_COMPONENT_VERSION);
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Period references have no edit spec: the call logs a fatal message and returns null.
	 */
	@Override
	public FevEditSpec getEditSpec( FevDBState dbState )
	{
		FevEditSpec fevEditSpec = null;

		Log.fatal("cannot get an edit spec for a period ref");

		return fevEditSpec;
	}

	public void copyData(FevPeriodRefDataComponentData periodRefDataComponentData)
	{
		super.copyData(periodRefDataComponentData);

		required = periodRefDataComponentData.required;
	}

	public FevPeriodRefDataComponentData copy(FevPeriodRefAncillaryData copyOwner)
	{
		FevPeriodRefDataComponentData newFevPeriodRefDataComponentData = new FevPeriodRefDataComponentData(copyOwner);

		newFevPeriodRefDataComponentData.copyData(this);

		return newFevPeriodRefDataComponentData;
	}

	/**
	 * A static store flag, when set, forces a fixed 60 by 40 size. Otherwise width is the font's
	 * digit width times the longest period name; for example, a digit width of 7 and a longest
	 * name of 9 characters gives 63, with height fixed at 20.
	 */
	@Override
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState)
	{
		if(FevIndeliBase.copySystemStore)
		{
			return new FevDimension(60, 40);
		}
		
		FevFont componentFont = getComponentFont();		
		float componentWidth = componentFont.getDigitWidth() *  getMaximumNumberOfCharacters(dbState);
		
		return new FevDimension(componentWidth, 20.0);
	}

	/**
	 * Asks the fiscal calendar from FevCommonMain for the longest accounting period name under the
	 * given database state.
	 */
	private int getMaximumNumberOfCharacters(FevDBState dbState)
	{
		int maxLength = FevCommonMain.returnFevFiscalCalendar().getMaxAccountingPeriodNameLength(dbState);		
		
		return maxLength;
	}
	
	@Override
	public void addComponentToComponentCollection(	FevAtomicFieldPanel parentAtomicFieldPanel, FevAtomicFieldPanelComponentCollection dataComponentCollection )
	{
		dataComponentCollection.setDataComponent(new FevAtomicFieldPanelDataComponentPeriodRef(parentAtomicFieldPanel, this));
	}

	// data stream methods
	@Override
	public void writeSpecializedData(FevOutputStream fevOutputStream) throws FevStreamException
	{
		// The whole specialized layout is this one boolean with no markers, matching the version 1
		// and later readers.
		fevOutputStream.writeBoolean(required);
	}

	@Override
	public void readSpecializedData(FevInputStream fevInputStream) throws FevStreamException
	{
		// Versions 2 to 4 share the version 1 layout; an unknown version is logged and leaves
		// required untouched.
		switch (getVersion())
		{
		case 0:
			readSpecializedData_V0(fevInputStream);
			break;
		case 1:
			readSpecializedData_V1(fevInputStream);
			break;
		case 2:
		case 3:
		case 4:
			readSpecializedData_V2_3_4(fevInputStream);
			break;
		default:
			Log.fatal("Unknown version for FevPeriodRefDataComponentData. %d", getVersion());
			break;
		}

		setVersion(PERIOD_REF_CODE_DATA_COMPONENT_VERSION);
	}

	/**
	 * Version 0 stored nothing here, so no bytes are consumed and required becomes false; the
	 * version set to 1 here is replaced by the current version when the dispatch returns.
	 */
	private void readSpecializedData_V0(FevInputStream fevInputStream) throws FevStreamException
	{		
		required = false;
		
		setVersion((byte)1);
	}

	private void readSpecializedData_V1(FevInputStream fevInputStream) throws FevStreamException
	{
		required = fevInputStream.readBoolean();
	}
	
	private void readSpecializedData_V2_3_4(FevInputStream fevInputStream) throws FevStreamException
	{
		required = fevInputStream.readBoolean();
	}

	public static FevPeriodRefDataComponentData constructFevPeriodRefDataComponentDataFromInputStream(FevPeriodRefAncillaryData copyOwner, FevInputStream fevInputStream) throws FevStreamException
	{
		FevPeriodRefDataComponentData newFevPeriodRefDataComponentData = new FevPeriodRefDataComponentData(copyOwner);

		newFevPeriodRefDataComponentData.read(fevInputStream);

		return newFevPeriodRefDataComponentData;
	}
}
