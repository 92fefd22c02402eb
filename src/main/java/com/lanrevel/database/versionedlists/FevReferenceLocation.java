package com.lanrevel.database.versionedlists;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * This class represents a location in a form that is the source field for a reference. The "field" may be
 * a simple field, or a repeating list.
 * 
 * The encoded integer is organized into three parts: list index, field index and subcomponent index,
 * each stored one-based (+1) so that a value of -1 encodes as zero.
 * 
 * Note that a <code>-1</code> value for <code>listIndex</code> and/or <code>subcomponentIndex</code> 
 * means that those fields are not to be considered, inferring special/additional criteria instead of the default.
 * 
 * For example, if listIndex is <code>-1</code>, fieldIndex indicates what field directly from the parent form. 
 * If listIndex is greater than or equal to zero, it indicates that the current reference's source field is 
 * located within a repeating list item of the parent form. Here, listIndex denotes which repeating list field.
 * The fieldIndex then indicates which field within this line item the current reference is pointing.
 */

public class FevReferenceLocation extends FevObject implements FevStreamable {
	/**
	 * Each list index spans 4096 * 128 = 524288 values, and each field index spans 128. For
	 * example, list 2, field 5, no subcomponent encodes as 3*524288 + 6*128 + 0 = 1573632.
	 */
	private static final int ENCODING_LIST_RADIX = 4096 * 128;
	private static final int ENCODING_RADIX = 128;
	private static final int FIELD_INDEX_MAX = 4096;
	/**
	 * These special locations are negative. computeLocation never produces them for indices of -1
	 * or more.
	 */
	private static final int WHOLE_FORM_LOCATION = -1;
	private static final int POSTING_LIST_LOCATION = -3;
	private static final int ATTACHMENT_LIST_LOCATION_BASE = -1000000;

	private static final byte CURRENT_VERSION = 1;

	private byte version;

	private int location;
	private FevString attachmentListName;

	/**
	 * Location 0 decodes to list, field and subcomponent all -1, which toString reports as "Not
	 * initialized".
	 */
	public static final FevReferenceLocation UNSET_REFERENCE_LOCATION;
	static {
		UNSET_REFERENCE_LOCATION = new FevReferenceLocation();
		UNSET_REFERENCE_LOCATION.location = 0;
	}

	public static final FevReferenceLocation WHOLE_FORM_REFERENCE_LOCATION;
	static {
		WHOLE_FORM_REFERENCE_LOCATION = new FevReferenceLocation();
		WHOLE_FORM_REFERENCE_LOCATION.location = WHOLE_FORM_LOCATION;
	}

	public static final FevReferenceLocation POSTING_REFERENCE_LOCATION;
	static {
		POSTING_REFERENCE_LOCATION = new FevReferenceLocation();
		POSTING_REFERENCE_LOCATION.location = POSTING_LIST_LOCATION;
	}

	/**
	 * Leaves location at 0 (unset). Used by the static instances and by stream construction before
	 * read.
	 */
	private FevReferenceLocation() {
		version = CURRENT_VERSION;
	}

	public FevReferenceLocation(int listIndex, int fieldIndex, int subcomponentIndex) {
		this();

		// A subcomponent index is only allowed for a field of the top-level form.
		if (listIndex != -1 && subcomponentIndex != -1) {
			Log.fatal("A location with a list index cannot have a sub component index");
		}

		if (subcomponentIndex > ENCODING_RADIX - 2) {
			Log.fatal("Cannot have a sub component index > %d. Found: %d", ENCODING_RADIX - 2, subcomponentIndex);
		}

		if (listIndex > FIELD_INDEX_MAX - 2) {
			Log.fatal("Cannot have a list index > %d. Found: %d", FIELD_INDEX_MAX - 2, listIndex);
		}
		if (fieldIndex > FIELD_INDEX_MAX - 2) {
			Log.fatal("Cannot have a field index > %d. Found: %d", FIELD_INDEX_MAX - 2, fieldIndex);
		}

		computeLocation(listIndex, fieldIndex, subcomponentIndex);
	}

	/**
	 * With all indices at -1 the result is 0, the unset value. A top-level field 5 with no
	 * subcomponent gives 6*128 = 768.
	 */
	private void computeLocation(int listIndex, int fieldIndex, int subcomponentIndex) {
		/*
		 * Since the list index of -1 means that the field is not related to any repeating list, it will result in a
		 * "zero list index" location. When the fevlocation is generated from this number, -1 will be returned
		 * representing that this number indicates that we are not associated to list (i.e. the field is located within
		 * top level form).
		 */
		location = (listIndex + 1) * ENCODING_LIST_RADIX + (fieldIndex + 1) * ENCODING_RADIX + (subcomponentIndex + 1);
	}

	public FevReferenceLocation(int fieldIndex, int subComponentIndex) {
		this(-1, fieldIndex, subComponentIndex);
	}

	public FevReferenceLocation(int fieldIndex) {
		this(-1, fieldIndex, -1);
	}

	/**
	 * Does not call this(), so version stays 0; read treats version 0 the same as 1. The indices
	 * are not encoded here, and only the name tells one attachment list from another.
	 */
	public FevReferenceLocation(FevString attachmentListName) {
		this.attachmentListName = attachmentListName;
		location = ATTACHMENT_LIST_LOCATION_BASE;
	}

	public boolean isUnset() {
		return location == 0;
	}

	public boolean isAttachmentListLocation() {
		// Any value at or below the base counts as an attachment location.
		return location <= ATTACHMENT_LIST_LOCATION_BASE;
	}

	/**
	 * Returns the encoded integer as is; it is used as part of the reference pool key.
	 * 
	 * @return the encoded location
	 */
	public int getReferenceLocationEncodedInt() {
		return location;
	}

	/**
	 * The getters assume a non-negative encoded value. Truncating division on the special
	 * negatives gives meaningless indices: -1 yields subcomponent -2. Check the special cases
	 * first, as toString does.
	 */
	public int getListIndex() {
		return (location / ENCODING_LIST_RADIX) - 1;
	}

	public int getFieldIndex() {
		return (location % ENCODING_LIST_RADIX / ENCODING_RADIX) - 1;
	}

	public int getSubComponentIndex() {
		return (location % ENCODING_RADIX) - 1;
	}

	public boolean isLocationSubComponentOfCodeField() {
		return getSubComponentIndex() != -1;
	}

	public boolean locationIsWholeForm() {
		return location == WHOLE_FORM_LOCATION;
	}

	public boolean locationIsPostings() {
		return location == POSTING_LIST_LOCATION;
	}

	public boolean isLocationInTopLevelForm() {
		return getListIndex() == -1;
	}

	public FevString getAttachmentListName() {
		return attachmentListName;
	}

	private boolean hasSubComponentIndex() {
		return (getSubComponentIndex() != -1);
	}

	private boolean hasListIndex() {
		return (getListIndex() != -1);
	}

	@Override
	public boolean equals(Object object) {
		// Only the encoded int is compared, so all attachment list locations are equal to each
		// other. The name is kept apart in getSignature and in the pool key.
		if (!(object instanceof FevReferenceLocation))
			return false;
		FevReferenceLocation referenceLocation = (FevReferenceLocation) object;
		return (referenceLocation.location == location);
	}

	@Override
	public int hashCode() {
		return location;
	}

	@Override
	public String toString() {

		if (this.locationIsWholeForm())
			return "TOP OF FORM";

		if (this.locationIsPostings())
			return "POSTINGS";

		int listIndex = getListIndex();
		int fieldIndex = getFieldIndex();
		int subcomponentIndex = getSubComponentIndex();

		if (listIndex == -1
				&& fieldIndex == -1
				&& subcomponentIndex == -1)
			return "Not initialized";

		if (isAttachmentListLocation()) {
			return String.format("Attachment: %s", attachmentListName);
		}

		String listIndexString;
		if (listIndex == -1)
			listIndexString = "";
		else
			listIndexString = String.format("List Index:%d ", listIndex);

		String fieldIndexString;
		if (fieldIndex == -1)
			fieldIndexString = "";
		else
			fieldIndexString = String.format("Field Index:%d ", fieldIndex);

		String subComponentIndexString;
		if (subcomponentIndex == -1)
			subComponentIndexString = "";
		else
			subComponentIndexString = String.format("SubComponent Index:%d", subcomponentIndex);

		return listIndexString + fieldIndexString + subComponentIndexString;
	}

	/**
	 * Writes a sentinel (Integer.MAX_VALUE), the version byte and the location, followed by the attachment list
	 * name for attachment list locations.
	 */
	@Override
	public void write(FevOutputStream outputStream) throws FevStreamException {
		// A reader tells this versioned format from the legacy one by this leading value.
		outputStream.writeInt(Integer.MAX_VALUE);
		outputStream.writeByte(version);
		outputStream.writeInt(location);

		if (isAttachmentListLocation())
			attachmentListName.write(outputStream);
	}

	public FevString getSignature() {
		// The signature is the location's digits, with ^name appended for attachment locations.
		FevString signature = new FevString(location);
		if (isAttachmentListLocation())
			signature = signature.concat(FevChar.CARET).concat(attachmentListName);

		return signature;
	}

	@Override
	public void read(FevInputStream inputStream) throws FevStreamException {
		/*
		 * The first four bytes decide the format. If they are the sentinel value, a version byte follows and the
		 * rest is read according to that version. Otherwise they are the location in the legacy encoding.
		 * 
		 * The attachment list name, if any, is a FevString read after everything else.
		 */
		int firstFour = inputStream.readInt();
		if (firstFour == Integer.MAX_VALUE) {
			version = inputStream.readByte();
			switch (version) {
			// Version 0 comes from locations built with an attachment name. Its layout is the same
			// as version 1.
			case 0:
				read_V1(inputStream);
				break;
			case 1:
				read_V1(inputStream);
				break;
			default:
				Log.fatal("Unknown version: %d", version);
			}
		} else {
			location = firstFour;
			read_V0(inputStream);
		}

		// Reset to the current version so that a later write uses it.
		version = CURRENT_VERSION;
	}

	/**
	 * Legacy layout: location, then an attachment name for attachment locations. Positive values
	 * used radixes 65536 and 256. For example, 66304 (list 0, field 2) re-encodes as 524288 +
	 * 3*128 = 524672.
	 */
	private void read_V0(FevInputStream inputStream) throws FevStreamException {

		// (location has already been set)
		if (isAttachmentListLocation()) {
			attachmentListName = FevString.constructFevStringFromInputStream(inputStream);
		}
		// Re-encode a legacy location with the current radixes.
		if (location > 0) {
			int listIndex = (location / OLD_ENCODING_LIST_RADIX) - 1;
			int fieldindex = (location % OLD_ENCODING_LIST_RADIX / OLD_ENCODING_RADIX) - 1;
			int subcomponentIndex = (location % OLD_ENCODING_RADIX) - 1;

			computeLocation(listIndex, fieldindex, subcomponentIndex);
		}
	}

	private void read_V1(FevInputStream inputStream) throws FevStreamException {

		location = inputStream.readInt();
		if (isAttachmentListLocation()) {
			attachmentListName = FevString.constructFevStringFromInputStream(inputStream);
		}
	}

	/**
	 * Builds an instance starting unset, then fills it from the stream.
	 */
	public static FevReferenceLocation constructFevReferenceLocationFromInputStream(FevInputStream inputStream)
			throws FevStreamException {
		FevReferenceLocation referenceLocation = new FevReferenceLocation();
		referenceLocation.read(inputStream);
		return referenceLocation;
	}

	private static final int OLD_ENCODING_LIST_RADIX = 256 * 256;
	private static final int OLD_ENCODING_RADIX = 256;
}
