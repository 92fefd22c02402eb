package com.lanrevel.fev.fevatomic.inputspecification;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

/**
 * Base for field input rules. It streams as a version byte followed by the subclass data.
 */
public abstract class FevInputSpecification extends FevObject implements FevStreamable {

	/////////Instance Variables
	private byte version;
	private FevDataComponentData dataComponentData;

	public FevDataComponentData getDataComponentData() {
		return dataComponentData;
	}

	public void setDataComponentData(FevDataComponentData dataComponentData) {
		this.dataComponentData = dataComponentData;
	}

	/*
	 * FIXME
	 * 
	 * Do we need this public? Is it a go through the component data to the... master form now.
	 */

	public FevMasterForm getMasterForm() {
		// Returns null when no component data is attached.
		if (dataComponentData == null) {
			// It's a normal condition to not have a component data or a parent in some situations.
			return null;
		}
		return dataComponentData.getParentMasterFormAtomicField().getMasterForm();
	}

	/**
	 * Requires component data to be attached.
	 */
	public boolean isImmutable() {
		return getDataComponentData().isImmutable();
	}

	protected byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * Requires component data that is attached to a master form.
	 */
	public FevDBState getDBState() {
		if (dataComponentData == null) {
			Log.fatal("Attempt to get DBState with no dataComponentData set");
		}
		return this.getMasterForm().getDBState();
	}

	public abstract int getMaximumDataLength();

	public abstract FevEditSpec getEditSpec(FevDBState dbState);

	protected abstract FevInputSpecification copy();

	/**
	 * The copy refers to the same component data object as the source.
	 */
	protected void copyData(FevInputSpecification source) {
		// FixMe Needed? if so, need to refactor?
		this.dataComponentData = source.dataComponentData;
	}

	protected abstract void writeSpecializedData(FevOutputStream out) throws FevStreamException;

	/**
	 * Final so that the version byte always comes before the specialized data written by
	 * subclasses.
	 */
	public final void write(FevOutputStream out) throws FevStreamException {

		/*
		 * This write method writes the version and the specialized data. Therefore, the form field write
		 * method must call this write method to ensure the appropriate stream format.
		 */

		out.writeByte(getVersion());
		writeSpecializedData(out);
	}

	public abstract void readSpecializedData(FevInputStream in) throws FevStreamException;

	/**
	 * Final. The version is stored before readSpecializedData runs, so subclasses can choose the
	 * layout from it.
	 */
	public final void read(FevInputStream in) throws FevStreamException {
		/*
		 * This read method reads the version and the specialized data. Therefore, the form field read method
		 * must call this read method to ensure the appropriate stream format.
		 */

		version = in.readByte();
		readSpecializedData(in);
	}

	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue) {
		// Unless overridden by a subclass, do nothing.
	}

}
