/*
 * Describes how a description value is entered: an upper-case flag, an entry restriction code, and
 * a maximum length. getEditSpec turns these settings into an editor spec. The static helpers read
 * localized mask characters from the message layout defined in MESSAGE_SCRIPT and repeat them to
 * build a mask string. The stream format is version 1. A version 0 stream held only a mask string,
 * and reading one upgrades the object to version 1 while the settings keep their defaults. copy
 * and copyData clone the settings together with the inherited data component link.
 */
package com.lanrevel.fev.fevatomic.inputspecification;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONConstantValue;
import com.lanrevel.text.json.value.FevJSONNumberValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevDescriptionInputSpecification extends FevInputSpecification {

	public static final byte DESCRIPTION_INPUT_SPECIFICATION_VERSION = 1;

	/**
	 * getMaximumDataLength and getDisplayLength always return this cap, whatever
	 * maximumDescriptionLength is set to.
	 */
	private static final int MAXIMUM_MAXIMUM_DESCRIPTION_LENGTH = 40;

	private static final int DEFAULT_MAXIMUM_DESCRIPTION_LENGTH = 32;

	public static final int RESTRICTION_ANY = 0;
	public static final int RESTRICTION_ALPHABETIC = 1;
	public static final int RESTRICTION_ALPHANUMERIC = 2;
	public static final int RESTRICTION_NUMERIC = 3;

	/**
	 * The highest restriction code, so valid codes run from RESTRICTION_ANY (0) to
	 * RESTRICTION_NUMERIC (3).
	 */
	public static final int MAXIMUM_RESTRICTION = RESTRICTION_NUMERIC;

	//// Instance Variables

	/*
	 * Note: Originally, the description used a mask. That is now replaced by a boolean indicating that the input must
	 * be upper case.
	 */

	// Version 0 only
	private FevString mask;

	private boolean upperCase = false;
	private int entryRestriction = RESTRICTION_ANY;
	/**
	 * Defaults: mixed case, no restriction, 32 characters. A version 0 read keeps these defaults.
	 */
	private int maximumDescriptionLength = DEFAULT_MAXIMUM_DESCRIPTION_LENGTH;

	// Message Strings follow

	private static final String MESSAGE_SCRIPT = "^layout:DescriptionInputSpecificationMessages^^view:messages^^message:lower case description mask character:x^^message:upper case description mask character:X^^/view^^/layout^";

	public FevDescriptionInputSpecification() {
		this.setVersion(DESCRIPTION_INPUT_SPECIFICATION_VERSION);
	}

	public FevEditSpec getEditSpec(FevDBState dbState) {
		// Builds a new edit spec from only the case flag and the length.
		return (new FevDescriptionEditSpec(upperCase, maximumDescriptionLength));
	}

	public int getMaximumDescriptionLength() {
		return maximumDescriptionLength;
	}

	public boolean isUpperCase() {
		return upperCase;
	}

	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	public void setMaximumDescriptionLength(int maximumDescriptionLength) {
		this.maximumDescriptionLength = maximumDescriptionLength;
	}

	public int getEntryRestriction() {
		return entryRestriction;
	}

	public void setEntryRestriction(int entryRestriction) {
		this.entryRestriction = entryRestriction;
	}

	public FevDescriptionInputSpecification copy() {
		// The constructor gives the copy the current version. copyData then takes the data
		// component link through the superclass, plus the case flag, the restriction and the
		// length.
		FevDescriptionInputSpecification copySpec = new FevDescriptionInputSpecification();
		copySpec.copyData(this);
		return copySpec;
	}

	private void copyData(FevDescriptionInputSpecification source) {
		super.copyData(source);
		upperCase = source.upperCase;
		entryRestriction = source.entryRestriction;
		maximumDescriptionLength = source.maximumDescriptionLength;
	}

	public int getMaximumDataLength() {
		return MAXIMUM_MAXIMUM_DESCRIPTION_LENGTH;
	}

	public int getDisplayLength() {
		return this.getMaximumDataLength();
	}

	public static FevChar getLocalizedLowerCaseMaskCharacter() {
		FevString messageText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"lower case description mask character");
		// Uses the first character of the message text looked up under this class's layout ID.
		return messageText.charAt(0);
	}

	public static FevChar getLocalizedUpperCaseMaskCharacter() {
		FevString messageText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"upper case description mask character");
		return messageText.charAt(0);
	}

	public static boolean isLegalLocalizedMaskCharacter(FevChar testChar) {
		// True only when testChar equals either the localized lower-case mask character or the
		// localized upper-case one.
		return (testChar.equals(getLocalizedLowerCaseMaskCharacter())
				|| testChar.equals(getLocalizedUpperCaseMaskCharacter()));
	}

	public FevString getMask() {
		return mask;
	}

	// FIXME placeholder
	public boolean isMaskValid() {
		return true;
	}

	public FevString getLocalizedMaskString() {
		return getLocalizedMaskString(maximumDescriptionLength);
	}

	public FevString getLocalizedMaskString(int width) {
		FevChar maskChar;
		if (upperCase)
			maskChar = getLocalizedUpperCaseMaskCharacter();
		else
			maskChar = getLocalizedLowerCaseMaskCharacter();
		// For example, with upperCase true and a width of 5, the result is five repetitions of the
		// upper-case mask character.
		return (FevString.getCharRepetition(maskChar, width));
	}

	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Version 1 follows
		out.writeByte((byte) entryRestriction);
		out.writeBoolean(upperCase);
		out.writeInt(maximumDescriptionLength);
	}

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		switch (this.getVersion()) {
		case 0: {
			// A version 0 stream carries only the mask, so the other settings keep their defaults.
			// Raising the version makes the next write use the version 1 layout.
			mask = FevString.constructFevStringFromInputStream(in);
			this.setVersion(DESCRIPTION_INPUT_SPECIFICATION_VERSION);
			break;
		}
		case 1: {
			entryRestriction = in.readByte();
			upperCase = in.readBoolean();
			maximumDescriptionLength = in.readInt();
			break;
		}
		default: {
			Log.fatal("Unknown version: %d", this.getVersion());
		}
		}
	}

	public static FevDescriptionInputSpecification constructFevDescriptionInputSpecificationFromInputStream(
			FevInputStream in) throws FevStreamException {
		FevDescriptionInputSpecification descriptionInputSpecification = new FevDescriptionInputSpecification();
		// read takes the version byte first and then calls readSpecializedData, which branches on
		// that version.
		descriptionInputSpecification.read(in);
		return descriptionInputSpecification;
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		// Must match the layout name declared in MESSAGE_SCRIPT for the mask character lookups to
		// find their messages.
		return ("DescriptionInputSpecificationMessages");
	}

	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue) {

		// Only the case flag and the maximum length are added to the JSON; the entry restriction
		// is not.
		FevJSONConstantValue upperCaseBooleanJSONValue = new FevJSONConstantValue(upperCase);
		jsonObjectValue.add("description_upper_case", upperCaseBooleanJSONValue);

		FevJSONNumberValue maximumDescriptionLengthJSONValue = new FevJSONNumberValue(maximumDescriptionLength);
		jsonObjectValue.add("description_maximum_length", maximumDescriptionLengthJSONValue);
	}

}
