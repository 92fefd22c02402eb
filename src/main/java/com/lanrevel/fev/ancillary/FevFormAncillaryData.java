/*
 * Holds per-form layout settings for a master form: a pixel size, the index of the field that gets
 * focus first, and an access-control string. writeSpecializedData emits size, focus index and
 * access control in that order. readSpecializedData reads them back according to the stored
 * version, upgrades sizes from older records, and then resets the version to 3 so the next write
 * uses the current layout. constructAncillaryDataFromStream binds a new instance to its master
 * form before filling it through the inherited read.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevFormAncillaryData extends FevAncillaryData implements FevStreamable {
	private static final byte FORM_ANCILLARY_DATA_VERSION = 3;

	
	public static final int DEFAULT_WIDTH = 620;
	public static final int DEFAULT_HEIGHT = 60;

	private FevMasterForm masterForm;

	private int firstFocusFieldIndex;
	private FevString formAccessControl = FevString.EMPTY;

	private FevDimension size;

	
	public FevFormAncillaryData(FevMasterForm masterForm) {
		setVersion(FORM_ANCILLARY_DATA_VERSION);
		this.masterForm = masterForm;
	}
	
	public FevMasterForm getMasterForm() {
		return masterForm;
	}
	
	/**
	 * Resets the focus index to -1 and the size to DEFAULT_WIDTH by DEFAULT_HEIGHT, which is 620
	 * by 60.
	 */
	public void setDefaultValues(FevString defaultLabel, FevDBState dbState) {
		setFirstFocusFieldIndex(-1);
		setSize(new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
	}
	
	public FevDimension getSize() {
		return size;
	}

	public void setSize(FevDimension size) {
		this.size = size;
	}

	public int getFormKind() {
		return masterForm.getMasterFormKind();
	}

	public int getFirstFocusFieldIndex() {
		return firstFocusFieldIndex;
	}

	public void setFirstFocusFieldIndex(int fieldIndex) {
		// Only this setter checks immutability; the stream readers and copy assign
		// firstFocusFieldIndex directly.
		if (isImmutable())
			Log.fatal("Cannot setFirstFocusFieldIndex in an immutable instance of %s", getClass());
		
		this.firstFocusFieldIndex = fieldIndex;
	}
	
	
	public FevString getFormAccessControl() {
		return formAccessControl;
	}

	/**
	 * Builds a twin bound to copyOwner, pulls inherited state through copyData, then sets the
	 * three form fields directly. The FevDimension reference is shared with the source, not
	 * duplicated.
	 */
	public FevFormAncillaryData copy(FevMasterForm copyOwner) {
		FevFormAncillaryData copy = new FevFormAncillaryData(copyOwner);

		copy.copyData(this);

		copy.firstFocusFieldIndex = this.getFirstFocusFieldIndex();
		
		copy.size = this.size;
		copy.formAccessControl = this.getFormAccessControl();
			
		return copy;
	}
	
	@Override
	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue)
	{
	}

	protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		size.write(out);
		out.writeInt(getFirstFocusFieldIndex());
		formAccessControl.write(out);
	}

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Dispatches on the version value before it is overwritten at the end. Version 1 records
		// carry no access-control string, so formAccessControl keeps its EMPTY default. Versions 2
		// and 3 share one layout.
		switch (getVersion()) {
			
			case 0: {
					Log.fatal("Not used");
			}
				break;
			
			case 1: {
					readSpecializedData_Version_1(in);
			}
				break;
	
			case 2: {
					readSpecializedData_Version_2(in);
			}
				break;
			
			case 3: {
				readSpecializedData_Version_3(in);
			}
				break;
	
			default: {
					Log.fatal("Unsupported version: %d", getVersion());
			}
				break;
		}
		
		// Only sizes from records older than version 3 pass through scale; a version 3 record
		// keeps its size exactly as read.
		if (getVersion() < 3)
		{
			// Rescale sizes stored by versions before 3
			size = size.scale(10, 20);
		}
		
		// Restamping the version makes a later write emit the current three-field layout that
		// writeSpecializedData produces.
		setVersion(FORM_ANCILLARY_DATA_VERSION);

	}

	public void readSpecializedData_Version_1(FevInputStream in) throws FevStreamException {
		size = new FevDimension(in);
		
		firstFocusFieldIndex = in.readInt();
	}
	
	public void readSpecializedData_Version_2(FevInputStream in) throws FevStreamException {
		size = new FevDimension(in);
		firstFocusFieldIndex = in.readInt();
		formAccessControl = FevString.constructFevStringFromInputStream(in);
	}

	public void readSpecializedData_Version_3(FevInputStream in) throws FevStreamException {
		size = new FevDimension(in);
		firstFocusFieldIndex = in.readInt();
		formAccessControl = FevString.constructFevStringFromInputStream(in);
	}

	// Construction
	public static FevFormAncillaryData constructAncillaryDataFromStream(FevMasterForm masterForm, FevInputStream in) throws FevStreamException {
		FevFormAncillaryData formAncillaryData = new FevFormAncillaryData(masterForm);
		formAncillaryData.read(in);
		return formAncillaryData;
	}
}
