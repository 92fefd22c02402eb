/*
 * Holds the settings for one part of a pattern text field's mask: either a mask string of data and
 * literal characters, or an auto-numbered sequence with a digit count and a zero-padded starting
 * number. A parent FevPatternTextInputSpecification owns each instance and supplies the edit spec,
 * master form, atomic field and position, while this class gives back mask text, data lengths and
 * formatted data. It also serves as a layoutable object: the group, choice, data entry, number
 * entry and proxy IDs in the layout script are routed to the getters and handle methods below,
 * which edit the part in place and keep the field's tab ordering, required flag and editing
 * messages in step. Instances are streamed as a type byte, a version byte and a marker-bracketed
 * payload; read accepts versions 0 to 3 and then sets the version to the current one.
 */
package com.lanrevel.fev.fevatomic.inputspecification.patterntext;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.component.data.FevPatternTextDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class FevPatternTextDataSubComponentSpecification extends FevLayoutAdapter implements FevStreamable {

	/********************************************
	 * 
	 * Constants.
	 * 
	 ********************************************/

	public static final int INCOMPLETE_EXISTING_FORM_DEFAULT_ERROR_MESSAGE_ID_BASE = 3000000;
	/**
	 * Together with the base above, gives each part its own incomplete-default error ID:
	 * getIncompleteExistingFormDefaultErrorMessageID adds fieldIndex*100 + this part's ID to
	 * 3000000, so field index 3 and part ID 7 give 3000307.
	 */
	public static final int SUB_COMPONENT_RADIX = 100;
	
	/**
	 * The type byte is written first in the stream and every type-dependent method switches on it,
	 * so these two values are part of the stored format; any other value reaches the Log.fatal
	 * branches.
	 */
	public static final byte PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK = 40;
	public static final byte PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL = 41;
	
	/**
	 * Version that write produces; read accepts 0 up to this value and then resets version to it,
	 * so a part that is read and written again is stored in the current layout.
	 */
	private static final byte PATTERN_TEXT_DATA_SUB_COMPONENT_VERSION = 3;
	/**
	 * Process-wide counter for patternTextDataSubComponentID; each constructor call, including
	 * those made by copy and before stream reading, takes the next value, and the ID itself is
	 * never streamed.
	 */
	private static AtomicInteger LAST_CODE_DATA_SUB_COMPONENT_ID = new AtomicInteger();
	
	/********************************************
	 * 
	 * Instance variables.
	 * 
	 ********************************************/

	private int patternTextDataSubComponentID; 			// Immutable.
	
	/**
	 * Owner of this part; the edit spec, master form, atomic field, position and whether this part
	 * is last are all asked of it, so it must be non-null before any of those calls.
	 */
	protected FevPatternTextInputSpecification parentPatternTextInputSpecification; 		// Set in constructor.
	
	protected byte version;	
	protected byte subComponentType; 				// Mask type sub component data or sequence type.
	/**
	 * Order in which the part was created within its mask; subComponentIsControlled compares it
	 * with the controlling field's maximum to tell whether the part already existed when forms
	 * were posted.
	 */
	private int creationSequenceNumber;				

	/**
	 * Filled lazily by setUpControllingPatternTextField; non-null means the form is controlled,
	 * even when no matching pattern text field was found in it.
	 */
	private FevMasterForm controllingMasterForm;	
	/**
	 * Field at the same index in the controlling master form, or null when the master form is new,
	 * there is no controlling form or it has no field at that index.
	 */
	private FevPatternText controllingPatternTextField;
	
	/**
	 * Never reset in this class, so the lookup result is kept for the object's lifetime.
	 */
	private boolean controllingPatternTextFieldIsSetUp = false; 	// Flag set to find out if controlling pattern text field has been set up to save repeated lookups.
	
	/***********************
	 * Sub component data state variables and static default value factory.
	 ***********************/
	protected boolean dataEntryAllowed = true;
	
	/**
	 * Edit states for the three entry boxes; read and the default factory rebuild them from text
	 * lengths, and the text change handlers replace them with the states the layout hands back.
	 */
	private FevFieldEditState maskFieldEditState = new FevFieldEditState();
	private FevFieldEditState existingFormDefaultFieldEditState = new FevFieldEditState();
	private FevFieldEditState maskSubComponentLabelFieldEditState = new FevFieldEditState();
	
	/**
	 * Mask characters for a mask-type part; a sequential part keeps whatever value was here, and
	 * handleStateEventChoiceClick reuses it when switching back to a mask.
	 */
	private FevString maskText;
	
	private FevString maskSubComponentLabel;		// Label for the pattern text sub component.
	
	/***********************
	 * Default mask: four numeric mask characters.
	 ***********************/
	private static FevString getDefaultPatternTextInputMaskString() {
		// Takes the first character of the localized numeric mask message, so the default mask
		// follows the message text.
		FevChar numericMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
		// The count is fixed at 4, so the default mask is that character four times.
		return FevString.getCharRepetition(numericMaskChar, 4);
	}
	
	/**
	 * Reads the part prefix from the same message layout that getMessageLayoutID names.
	 */
	public static FevString getDefaultPatternTextSubComponentPrefix() {
		return FevLayoutScriptManager.getMessageText("PatternTextDataSubComponentMessages", "sub component prefix");
	}
	
	/**
	 * Builds a new mask-type part with the default mask, an edit state sized to that mask and the
	 * parent's default name as label; the parent must be non-null because its default name is read
	 * here.
	 */
	public static FevPatternTextDataSubComponentSpecification getDefaultPatternTextDataSubComponentData(FevPatternTextInputSpecification parentPatternTextInputSpecification) {
		FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = new FevPatternTextDataSubComponentSpecification(parentPatternTextInputSpecification);
		patternTextDataSubComponentSpecification.setMaskText(getDefaultPatternTextInputMaskString());
		patternTextDataSubComponentSpecification.maskFieldEditState = new FevFieldEditState(patternTextDataSubComponentSpecification.maskText.length());
		patternTextDataSubComponentSpecification.maskSubComponentLabel = parentPatternTextInputSpecification.getMaskSubComponentDefaultName();
		return patternTextDataSubComponentSpecification;
	}

	/***********************
	 * True for sub components that have been newly added.
	 ***********************/
	private boolean newSubComponent = false;			// FALSE By default.
	
	/***********************
	 * If form exists, this is masked data that will be used as the default. This is entered by user via the data entry prompt.
	 ***********************/
	private FevString existingFormDefault = FevString.EMPTY;
	
	/**
	 * Zero-padded decimal text whose length is kept equal to numberDigitsInSequenceNumber by the
	 * number entry handler and by read; the default "0001" matches the default of 4 digits.
	 */
	private FevString subComponentStartSequenceNumber = new FevString("0001");
	private static int DEFAULT_NUMBER_DIGITS_IN_SEQUENCE_NUMBER = 4;
	private static int MAXIMUM_NUMBER_DIGITS_IN_SEQUENCE_NUMBER = 8;
	/**
	 * Digit count of a sequential part; it is not streamed but derived from the starting number's
	 * length on read.
	 */
	private int numberDigitsInSequenceNumber = DEFAULT_NUMBER_DIGITS_IN_SEQUENCE_NUMBER;
	
	/**
	 * Upper limit on a mask part's length, handed to callers through
	 * getMaximumSubComponentMaskLength.
	 */
	public static int MAXIMUM_PATTERN_TEXT_MASK_SUB_COMPONENT_LENGTH = 25;
	public static final FevString MASK_SUB_COMPONENT_NAME_PREFIX = new FevString("Part");	

	/**
	 * Display state only; copyData does not copy it and write does not stream it.
	 */
	private boolean expanded;			// FALSE By default.
	
	/********************************************
	 * 
	 * Instance variable getters and setters.
	 * 
	 ********************************************/
	
	public byte getVersion() {
		return version;
	}
	
	public void setVersion(byte version) {
		this.version = version;
	}
	
	public byte getSubComponentType() {
		return subComponentType;
	}

	public void setSubComponentType(byte subComponentType) {
		this.subComponentType = subComponentType;
	}	

	public int getCreationSequenceNumber() {
		return creationSequenceNumber;
	}	
	
	public void setCreationSequenceNumber(int creationSequenceNumber) {
		this.creationSequenceNumber = creationSequenceNumber;
	}

	public FevPatternTextDataComponentData getPatternTextDataComponentData() {
		// Reaches the component data through the parent specification, so the parent must be set.
		return getParentPatternTextInputSpecification().getParentPatternTextDataComponentData();
	}
	
	public boolean isImmutable() {
		// Immutability belongs to the parent, so every part of one mask reports the same value.
		return parentPatternTextInputSpecification.isImmutable();
	}
	
	public FevPatternTextInputSpecification getParentPatternTextInputSpecification() {
		return parentPatternTextInputSpecification;
	}
	
	public FevMasterForm getMasterForm() {
		return parentPatternTextInputSpecification.getMasterForm();
	}
			
	public FevAtomicField getAtomicField() {
		// Resolves the master-form atomic field through the parent's data component data; the
		// editing-message and tab-ordering code below casts or changes this field.
		return parentPatternTextInputSpecification.getDataComponentData().getParentMasterFormAtomicField();
	}

	/**
	 * Resets only the mask and label; type, sequence settings, edit states and the existing form
	 * default stay as they are.
	 */
	public void setDefaultValue() {
		maskText = getDefaultPatternTextInputMaskString();
		maskSubComponentLabel = getParentPatternTextInputSpecification().getMaskSubComponentDefaultLabel();
	}
	
	/***********************
	 * Constructor.
	 ***********************/
	public FevPatternTextDataSubComponentSpecification(FevPatternTextInputSpecification parentPatternTextInputSpecification) {
		this.parentPatternTextInputSpecification = parentPatternTextInputSpecification;
		// Every new instance, including copies and objects about to be read from a stream, gets a
		// fresh ID, and equals and hashCode depend on it.
		patternTextDataSubComponentID = LAST_CODE_DATA_SUB_COMPONENT_ID.incrementAndGet();	
		// New parts start as mask type at the current version; read overwrites both from the
		// stream.
		subComponentType = PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK;
		setVersion(PATTERN_TEXT_DATA_SUB_COMPONENT_VERSION);
	}

	/**
	 * Mask in its internal form: the mask text itself, or for a sequential part one MASK_SEQUENCE
	 * character per digit, so 4 digits give four of them; an unknown type logs fatal and yields
	 * null.
	 */
	public FevString getInternalSubComponentMask() {
		FevString subComponentMask;
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				subComponentMask = maskText;
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				subComponentMask = FevString.getCharRepetition(FevChar.MASK_SEQUENCE, numberDigitsInSequenceNumber);	
			 	break;
			}
			default: {
				Log.fatal("Unknown pattern text sub component type: %d", subComponentType);
				subComponentMask = null;
			}
		}
		return subComponentMask;
	}
	
	/**
	 * Same as getInternalSubComponentMask except that a sequential part uses MASK_SEQUENCE_DISPLAY
	 * characters; getMaskTextForDisplay below returns the same result.
	 */
	public FevString getSubComponentMask() {
		FevString subComponentMask;
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				subComponentMask = maskText;
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				subComponentMask = FevString.getCharRepetition(FevChar.MASK_SEQUENCE_DISPLAY, numberDigitsInSequenceNumber);	
			 	break;
			}
			default: {
				Log.fatal("Unknown pattern text sub component type: %d", subComponentType);
				subComponentMask = null;
			}
		}
		return subComponentMask;
	}

	/**
	 * Mask parts merge the data into the mask's literal characters; sequential data is returned
	 * unchanged because it has no literals.
	 */
	public FevString getFormattedSubComponentData(FevString subComponentData) {
		FevString formattedSubComponentData;
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				formattedSubComponentData = getFormattedMaskData(subComponentData);
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				formattedSubComponentData = subComponentData;
			 	break;
			}
			default: {
				Log.fatal("Unknown pattern text sub component type: %d", subComponentType);
				formattedSubComponentData = null;
			}
		}
		return formattedSubComponentData;
	}

	/**
	 * Walks the mask once, taking the next data character for each letter, numeric or alphanumeric
	 * data position and copying literals with lowercase letters uppercased. maskedData must hold
	 * at least as many characters as the mask has data positions. For a mask of two data
	 * positions, a literal 'x' and two more data positions, the data "1234" yields "12X34".
	 */
	private FevString getFormattedMaskData(FevString maskedData) {
		FevStringBuilder sb = new FevStringBuilder();
		int indexInData = 0;
		Iterator<FevChar> iterator = maskText.iterator();
		while(iterator.hasNext()) {
			FevChar c = iterator.next();
			if  (	FevPatternTextEditSpec.isInternalMaskCharLetterData(c) ||
					FevPatternTextEditSpec.isInternalMaskCharNumericData(c) ||
					FevPatternTextEditSpec.isInternalMaskCharAlphaNumericData(c) ) {
				// indexInData moves only on data positions, so literals never use up data
				// characters.
				sb.append(maskedData.charAt(indexInData++));
			} else {
				if ((c.isLetter()) && (c.isLowerCase())) {
					c = c.toUpperCase();
				}
				sb.append(c);
			}
		}
		return sb.toFevString();
	}
	
	public void setMaskText(FevString maskText) {
		this.maskText = maskText;
	}
	
	public FevStatefulText getSubComponentLabelStatefulText() {
		// Pairs the label with its edit state in a new wrapper; setSubComponentLabelStatefulText
		// stores both halves back.
		return new FevStatefulText(maskSubComponentLabel, maskSubComponentLabelFieldEditState);
	}
		
	public void setSubComponentLabelStatefulText(FevStatefulText maskSubComponentStatefulText) {
		maskSubComponentLabel = maskSubComponentStatefulText.getText();
		maskSubComponentLabelFieldEditState = maskSubComponentStatefulText.getEditState();
	}

	public FevString getSubComponentLabel() {
		return maskSubComponentLabel;
	}
	
	public void setMaskSubComponentLabel(FevString maskSubComponentLabel) {
		this.maskSubComponentLabel = maskSubComponentLabel;
	}
	
	public FevString getExistingFormDefault() {
		return existingFormDefault;
	}
	

	public boolean isDataTransforming() {
		// The field starts as EMPTY, so this is false only after a null has been stored, as a
		// version 3 read can do.
		return existingFormDefault != null;
	}
	
	public boolean isMaskSubComponent() {
		return getSubComponentType() == PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK;
	}

	public boolean isSequential() {
		return subComponentType == PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL;
	}

	public boolean hasChangeableData(FevPatternTextEditSpec patternTextEditSpec) {
		// Sequential parts never take typed input. For a mask part the mask is scanned with the
		// given edit spec and the first data character returns true; a mask of literals only
		// returns false, which handleStateEventTextChange uses to take the field out of tab
		// ordering.
		if (isSequential()) {
			return false;
		} else {
			// Search sub component characters for mask chars that signify data.
			FevString mask = getSubComponentMask();
		    
		    // Allow editing if the mask has 1 or more data characters.
		    for (int i=0;i<mask.length();i++) {
			    FevChar c = mask.charAt(i);
				if (patternTextEditSpec.isInternalMaskCharData(c)) {
					return true;
				}
		    }
			return false;
		}
	}

	public FevString getSubComponentStartSequenceNumber() {
		return subComponentStartSequenceNumber;
	}
	
	public boolean isNewSubComponent() {
		return newSubComponent;
	}

	public void setNewSubComponent(boolean newSubComponent) {
		this.newSubComponent = newSubComponent;
	}
	
	public int getDisplayLength() {
		// Based on the mask text, so a sequential part reports the mask text it kept, not its
		// digit count; 0 when there is none.
		if (maskText == null) {
			return 0;
		} else {
			return maskText.length();
		}
	}
	
	public int getDataLength(FevDBState dbState) {
		// Characters this part adds to the stored data: counted data positions for a mask, the
		// digit count for a sequence, and -1 after a fatal log for an unknown type.
		int dataLength;
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				dataLength = getDataLengthOfMaskTypeSubComponent(dbState);
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
			    dataLength = getDataLengthOfSequenceTypeSubComponent();
			 	break;
			}
			default: {
				Log.fatal("Unknown pattern text sub component type: %d", subComponentType);
				dataLength = -1;
			}
		}
		return dataLength;
	}
	
	public int getInputDataLength(FevDBState dbState) {
		// Same as getDataLength except that a sequential part adds 0, since its digits are not
		// entered by the user.
		int dataLength;
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				dataLength = getDataLengthOfMaskTypeSubComponent(dbState);
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
			    dataLength = 0;
			 	break;
			}
			default: {
				Log.fatal("Unknown pattern text sub component type: %d", subComponentType);
				dataLength = -1;
			}
		}
		return dataLength;
	}

	private int getDataLengthOfMaskTypeSubComponent(FevDBState dbState) {
		// Counts the mask characters that the parent's edit spec for dbState treats as data; a
		// mask with 3 data positions and 2 literals gives 3. maskText must be non-null.
		FevEditSpec editSpec = getParentPatternTextInputSpecification().getEditSpec(dbState);
	    int dataLength = 0;
	    
	    for (int i=0;i<maskText.length();i++) {
	    	FevChar maskChar = maskText.charAt(i);
			if (editSpec.isInternalMaskCharData(maskChar)) {
				dataLength++;
			}
	    }
	    return dataLength;
	}
	
	private int getDataLengthOfSequenceTypeSubComponent() {
		return numberDigitsInSequenceNumber;
	}

	public FevString getMaskTextForDisplay() {
		FevString subComponentMask;
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				subComponentMask = maskText;
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				subComponentMask = FevString.getCharRepetition(FevChar.MASK_SEQUENCE_DISPLAY, numberDigitsInSequenceNumber);
			 	break;
			}
			default: {
				Log.fatal("Unknown pattern text sub component type: %d", subComponentType);
				subComponentMask = null;
			}
		}
		return subComponentMask;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	/********************************************
	 * 
	 * Object methods.
	 * 
	 ********************************************/
	public boolean equals(Object o) {
		// Identity is the process-local ID alone, so two parts with the same settings differ and a
		// copy never equals its source.
		if (!(o instanceof FevPatternTextDataSubComponentSpecification)) {
			return false;
		} else {
			FevPatternTextDataSubComponentSpecification comparee = (FevPatternTextDataSubComponentSpecification)o;
			return comparee.patternTextDataSubComponentID == this.patternTextDataSubComponentID;
		}
	}
	
	public int hashCode() {
		// Matches equals: the ID is both the hash and the comparison key.
		return this.patternTextDataSubComponentID;
	}
	
	/********************************************
	 * 
	 * Deep copying.
	 * 
	 ********************************************/
	/******************************
	 * Deep copy under the given parent. The copy gets a new id.
	 ******************************/
	public FevPatternTextDataSubComponentSpecification copy(FevPatternTextInputSpecification parentPatternTextInputMask) {
    	// The constructor sets the new parent and ID before copyData overwrites the data fields.
    	FevPatternTextDataSubComponentSpecification copySubComponentData = new FevPatternTextDataSubComponentSpecification(parentPatternTextInputMask);
    	copySubComponentData.copyData(this);
    	return copySubComponentData;
    }
    
    /******************************
     * Copies the data fields from the source.
	 ******************************/
    protected void copyData(FevPatternTextDataSubComponentSpecification source) {
    	// References are assigned directly; edit states, version, newSubComponent and expanded
    	// keep the target's own values.
    	subComponentType = source.subComponentType;
    	maskText = source.maskText;		
		dataEntryAllowed = source.dataEntryAllowed;
		maskSubComponentLabel = source.maskSubComponentLabel;					
		existingFormDefault = source.existingFormDefault;				
		creationSequenceNumber = source.creationSequenceNumber;
		subComponentStartSequenceNumber = source.subComponentStartSequenceNumber;
		numberDigitsInSequenceNumber = source.numberDigitsInSequenceNumber;
   }

	public FevDimension getRawDataSizeInCharacters() {
		// Width is the mask text length and height one row, so a five-character mask gives 5 by 1.
		return new FevDimension(getDisplayLength(),1);
	}
	
	public static int getMaximumSubComponentMaskLength() {
		return MAXIMUM_PATTERN_TEXT_MASK_SUB_COMPONENT_LENGTH;
	}
	
	public FevPoint getPositionInCharacters(FevDBState dbState) {
		// The position depends on how the parent lays out all of its parts for dbState, so the
		// parent computes it.
		return getParentPatternTextInputSpecification().getPositionOfSubComponentInCharacters(this, dbState);
	}

	public boolean isDataEntryAllowed() {
		return dataEntryAllowed;
	}

	public void setDataEntryAllowed(boolean dataEntryAllowed) {
		this.dataEntryAllowed = dataEntryAllowed;
	}

	/********************************************
	 * 
	 * Fev stream io methods.
	 * 
	 ********************************************/
	public void write(FevOutputStream out) throws FevStreamException {
		// Type is written first; the reader switches on it.
		out.writeByte(subComponentType);
		
		// Version comes after the type and before marker 12010, the order that read and
		// read_V2/read_V3 expect.
		out.writeByte(version);
		// Markers 12010 and 12011 bracket the payload and are checked by read_V2 and read_V3.
		out.writeMarker((short) 12010);
		out.writeBoolean(dataEntryAllowed);	
		out.writeInt(creationSequenceNumber);	
	
		// A sequential part writes the starting number but not the digit count, which readers
		// derive from that string's length; only a mask part writes the existing form default.
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				maskText.write(out);	
				maskSubComponentLabel.write(out);					
				out.writePossiblyNullFevString(existingFormDefault);
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				subComponentStartSequenceNumber.write(out);
				maskSubComponentLabel.write(out);
				break;
			}
			default: {
				Log.fatal("Unknown sub component type: %d", subComponentType);	
			}
		}
		out.writeMarker((short) 12011);
	}
	
	public void read(FevInputStream in) throws FevStreamException {
		// Reads type then version, hands off to the reader for that layout, then rebuilds the
		// state that is not streamed.
		subComponentType = in.readByte();
		version = in.readByte();
		switch (getVersion()) {
			case 0: {
				read_V0(in);
				break;
			}
			case 1: {
				read_V1(in);
				break;
			}	
			case 2: {
				read_V2(in);
				break;
			}
			case PATTERN_TEXT_DATA_SUB_COMPONENT_VERSION: {
				read_V3(in);
				break;
			}	
			default: {
				Log.fatal("Unknown version for FevPatternTextDataSubComponentSpecification. %d", getVersion());				
			}
		}
		// A part read from a stream counts as already saved.
		newSubComponent = false;

		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				// Edit states are sized to the text just read, which needs non-null mask text and
				// label for a mask part.
				maskFieldEditState = new FevFieldEditState(this.maskText.length());
				maskSubComponentLabelFieldEditState = new FevFieldEditState(this.maskSubComponentLabel.length());
				break;
			}	
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				// Nothing to do for sequential sub component.
				break;
			}
			default: {
				Log.fatal("Unknown sub component type: %d", subComponentType);	
			}
		}
		
		// The next write uses the current layout whatever version was read.
		setVersion(PATTERN_TEXT_DATA_SUB_COMPONENT_VERSION);
	}
	
	private void read_V0(FevInputStream in) throws FevStreamException {
		// Oldest layout: no creation sequence number, no markers and no type branch, so mask text
		// and label are read for either type and the sequence settings keep their defaults.
		dataEntryAllowed = in.readBoolean();
		maskText = FevString.constructFevStringFromInputStream(in);
		maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
	}
	
	private void read_V1(FevInputStream in) throws FevStreamException {
		// Version 1 adds the creation sequence number and type-specific content, still without
		// markers.
		dataEntryAllowed = in.readBoolean();
		creationSequenceNumber = in.readInt(); 		
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				maskText = FevString.constructFevStringFromInputStream(in);
				maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
				break;
			}	
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
				maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
				// The digit count comes from the stored string's length, so "000123" gives 6.
				numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
				break;
			}
			default: {
				Log.fatal("Unknown sub component type: %d", subComponentType);	
			}
		}
	}
	
	private void read_V2(FevInputStream in) throws FevStreamException {
		// Version 2 is version 1 wrapped in markers 12010 and 12011.
		in.readMarker((short) 12010);
		dataEntryAllowed = in.readBoolean();
		creationSequenceNumber = in.readInt(); 		
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				maskText = FevString.constructFevStringFromInputStream(in);
				maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
				break;
			}	
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
				maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
				numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
				break;
			}
			default: {
				Log.fatal("Unknown sub component type: %d", subComponentType);	
			}
		}
		in.readMarker((short) 12011);
	}
		
	private void read_V3(FevInputStream in) throws FevStreamException {
		// Current layout, matching write: version 2 plus the possibly null existing form default
		// for mask parts.
		in.readMarker((short) 12010);
		dataEntryAllowed = in.readBoolean();
		creationSequenceNumber = in.readInt(); 		
		switch (subComponentType) {
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				maskText = FevString.constructFevStringFromInputStream(in);
				maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
				existingFormDefault = in.readPossiblyNullFevString();
				break;
			}	
			case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
				maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
				numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
				break;
			}
			default: {
				Log.fatal("Unknown sub component type: %d", subComponentType);	
			}
		}
		in.readMarker((short) 12011);
	}
	
	public static FevPatternTextDataSubComponentSpecification constructFevPatternTextDataSubComponentDataFromInputStream(FevInputStream in, FevPatternTextInputSpecification parentPatternTextInputMask) throws FevStreamException {
		// The parent goes to the constructor so the object has an owner before read runs.
		FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = new FevPatternTextDataSubComponentSpecification(parentPatternTextInputMask);
		patternTextDataSubComponentSpecification.read(in);
		return patternTextDataSubComponentSpecification;
	}
	
	/********************************************
	 * 
	 * Part description and controlling field helpers.
	 * 
	 ********************************************/
	private FevString getPartDescription() {
		// Built from message texts whose placeholders are filled by getProxyFromLayoutableObject;
		// a mask part with a non-empty existing form default gets a second sentence naming it, and
		// existingFormDefault must be non-null here.
		FevStringBuilder sb = new FevStringBuilder();
		
		switch (getSubComponentType()) {
			case	PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
				sb.append(FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "patternTypeDescription", this));					
				if (existingFormDefault.length() > 0) {
					sb.append(FevChar.SPACE);
					sb.append(FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "existingFormDefaultDescription", this));					
				}						
				break;
			}
			case	PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {	
				sb.append(FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "sequenceTypeDescription", this));					
				break;
			}
			default: {
				Log.fatal("Unknown sub component type: %d", getSubComponentType());			
			}
		}

		return sb.toFevString();
	}

	private void setUpControllingPatternTextField() {
		// The controlling form comes from the atomic field's panel and is stored even for a new
		// master form, so formIsControlled can be true while no controlling field is found.
		controllingMasterForm = getAtomicField().getAtomicFieldPanel().getControllingMasterForm();
		if (!getMasterForm().isNewMasterForm() && controllingMasterForm != null) {
			// The controlling field is found by the index this field's label has in the current
			// master form, so both forms must hold the field at the same index.
			int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
			if (controllingMasterForm.doesFieldIndexExist(fieldIndex)) {
				FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
				// A field of another type is reported through Log.fatal before the cast.
				if (!(controllingField instanceof FevPatternText)) {
					Log.fatal("Expecting controlling field to be FevPatternText. Found: %s", controllingField.getClassName());					
				}
				controllingPatternTextField = (FevPatternText) controllingField;
			}
		}
		// Set whether or not a field was found, so later calls reuse the cached lookup.
		controllingPatternTextFieldIsSetUp = true;
	}

	private boolean formIsControlled() {
		if (!controllingPatternTextFieldIsSetUp) {
			setUpControllingPatternTextField();
		}
		
		// True when the atomic field's panel had a controlling master form at lookup time.
		return controllingMasterForm != null;
	}
	
	private boolean fieldIsControlled() {
		if (!controllingPatternTextFieldIsSetUp) {
			setUpControllingPatternTextField();
		}

		return controllingPatternTextField != null;
	}
	
	private boolean subComponentIsControlled() {
		if (!controllingPatternTextFieldIsSetUp) {
			setUpControllingPatternTextField();
		}

		// A part is controlled when it existed in the controlling field's mask: with a controlling
		// maximum creation sequence number of 3, a part numbered 2 is controlled and one numbered
		// 4 is not.
		if (controllingPatternTextField == null) {
			return false;
		} else {
			int controllingMaxCreationSequenceNumber = controllingPatternTextField.getPatternTextInputSpecification().getMaxCreationSequenceNumber();
			return creationSequenceNumber <= controllingMaxCreationSequenceNumber;
		}
	}
	
	private boolean subComponentIsLast() {
		// Only the parent knows the order of its parts, so it decides which one is last.
		return parentPatternTextInputSpecification.isLastSubComponent(this); 
	}
	
	/********************************************
	 * 
	 * Overriding base class methods.
	 * 
	 ********************************************/
	private static String layoutScript = 	"^layout:PatternTextDataSubComponent^" +
											"^view:init^" +
											"^group:marginGroup:backgroundColor;transparent^" +
											"^group:patternOrSequenceGroup^\n " +
											"^choice:patternOrSequence:Pattern type;Sequential type^  " +
											"    ~part documentation~" +
											"^/group^" +
											"^group:noSequenceGroup^\n " +
											"This part can only be a pattern type as there are existing \n" +
											" forms and a sequence pattern text part can only be set up\n" +
											" before any data forms have been entered." +
											"^/group^" +
											"^group:notLastPartGroup^\n " +
											"This part must be a pattern type as \n" +
											" sequence type parts can only be at the end (i.e. rightmost)." +
											"^/group^" +
											"^group:alreadyPostedPartGroup^\n " +
											"~partDescription~  " +
											"^/group^" +
											"^group:newPartGroup^" +
												"^group:pattern^\n " +
												"Enter mask: ^dataEntry:maskText:patternTextMask:outlined^" +

												"^group:existingSubComponent^\n\n " +
													"Default code for existing forms: ^dataEntry:existingFormDefault:patternText:outlined^ " +
												"^/group^" +

												"^/group^" +
												"^group:sequential^\n" +
												"Number digits in sequence number: ^numberEntry:numberDigitsInSequenceNumber^ \n" +
												"        Starting sequence number: ^numberEntry:startingSequenceNumber^ " +
												"^/group^" +
											"^/group^" +

											"^/group^" +
										"^/view^" +
										"^/layout^";
	
	public static FevString getStaticLayoutScript() {
		// Each call wraps the script in a new FevString; getLayoutScript returns the same text.
		return new FevString(layoutScript);
	}	
	
	public FevString getLayoutScript() {
		return new FevString(layoutScript);
	}				
	
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// Each group ID in the layout script maps to one condition, matched case-insensitively,
		// and unknown IDs go to the base class. An already posted part shows only its description,
		// a new part shows the entry groups, and the explanatory groups show when the type choice
		// is not offered.
		if (groupID.equalsIgnoreCase("patternOrSequenceGroup")) {
			// Last part can be changed between sequential and pattern while the form is not controlled.
			return subComponentIsLast() && !formIsControlled();
		} else if (groupID.equalsIgnoreCase("noSequenceGroup")) {
			// Shown for a part added to a controlled form, where only the pattern type can be
			// used.
			return formIsControlled() && !subComponentIsControlled();		
		} else if (groupID.equalsIgnoreCase("notLastPartGroup")) {
			return !formIsControlled() && !subComponentIsLast() && !subComponentIsControlled();   // Only a pattern type sub component can exist not as last sub component in mask.
		} else if (groupID.equalsIgnoreCase("newPartGroup")) {
			// This and alreadyPostedPartGroup are exact opposites, so exactly one of the two
			// shows.
			return !subComponentIsControlled();		
		} else if (groupID.equalsIgnoreCase("alreadyPostedPartGroup")) {
			return subComponentIsControlled();	

			
		} else if (groupID.equalsIgnoreCase("pattern")) {
			return subComponentType == PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK;		
		} else if (groupID.equalsIgnoreCase("sequential")) {
			return subComponentType == PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL;				
		} else if (groupID.equalsIgnoreCase("existingSubComponent")) {
			// Only required fields can have a default code entered for existing forms.
			return formIsControlled() && !subComponentIsControlled() && getPatternTextDataComponentData().getParentAtomicFieldAncillaryData().isRequired();
		} else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}
	
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		int choiceValue;
		// The index follows the order of options in the layout's patternOrSequence choice: 0 for
		// pattern type, 1 for sequential type.
		if (stateID.equalsIgnoreCase("patternOrSequence")) {
			switch (subComponentType) {
				case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK: {
					choiceValue = 0;
					break;
				}
				case PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
				    choiceValue = 1;
				 	break;
				}
				default: {
					Log.fatal("Unknown sub component type: %d", subComponentType);
					choiceValue = -1;
				}		
			}
		} else {
			Log.fatal("Unrecognized choice ID: %s. In class: %s", stateID, getClass());
			choiceValue = -1;
		}
		return choiceValue;
	}
	
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		// Each click toggles the type; the existing form default and its message are cleared first
		// because they belong to the mask being left.
		if (choiceStateObject.getID().equalsIgnoreCase("patternOrSequence")) {
			// Switching type clears the existing form default.
			removeExistingFormDefaultMustBeFullyEnteredMessage(); 
			existingFormDefault = FevString.EMPTY;
			existingFormDefaultFieldEditState = new FevFieldEditState(false);

			if (subComponentType == PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK) {
				subComponentType = PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL;
				// With no non-sequential part left the field has nothing to type, so it is taken
				// out of tab ordering.
				if (getParentPatternTextInputSpecification().getNumberNonSequentialSubComponents() == 0) {
					getMasterForm().detachFieldFromTabOrdering(getAtomicField());
				}
			} else if (subComponentType == PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL) {
				subComponentType = PATTERN_TEXT_DATA_SUB_COMPONENT_TYPE_MASK;
				// A mask kept from before a switch to sequential is reused; only a null mask is
				// replaced with the default.
				if (maskText == null) {
					maskText = getDefaultPatternTextInputMaskString();
					maskFieldEditState = new FevFieldEditState(maskText.length());
				}
				// A pattern sub component makes the field required again.
				getParentPatternTextInputSpecification().setRequired(true);
				// A negative next focus index means the field is out of tab ordering; pointing
				// next and previous at itself puts it back.
				if (getAtomicField().getAtomicFieldAncillaryData().getNextFocusFieldIndex() < 0) {
					// Setting back on tab order as a circular reference for next and previous.
					getAtomicField().getAtomicFieldAncillaryData().setNextFocusFieldByLabel(getAtomicField().getLabel());
					getAtomicField().getAtomicFieldAncillaryData().setPreviousFocusFieldByLabel(getAtomicField().getLabel());
				}
			} else {
				Log.fatal("Unknown sub component type: %d", subComponentType);			
			}
		} else {
			Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());			
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("maskText")) {
			// Returns a new wrapper on each call; the layout hands it back through
			// handleStateEventTextChange.
			return new FevStatefulText(maskText, maskFieldEditState);
		} else if (stateID.equalsIgnoreCase("existingFormDefault")) {
			// Showing the default also refreshes its message: for a required field whose default
			// length differs from the mask's data positions, such as 2 characters for 4 positions,
			// the incomplete message is added, otherwise it is removed.
			if (	existingFormDefault.length() != getDataLengthOfMaskTypeSubComponent(parseContext.getDBState()) && 
					getPatternTextDataComponentData().getParentAtomicFieldAncillaryData().isRequired()) {
				setExistingFormDefaultMustBeFullyEnteredMessage();
			} else {
				removeExistingFormDefaultMustBeFullyEnteredMessage();
			}
			return new FevStatefulText(existingFormDefault, existingFormDefaultFieldEditState);
		} else {
			Log.fatal("Unknown data entry state ID: %s", stateID);
			return null;
		}
	}

	private void setExistingFormDefaultMustBeFullyEnteredMessage() {
		// Adds the incomplete-default message to the field's instance properties once, using this
		// part's own message ID to find an existing copy.
		FevPatternText patternTextField = (FevPatternText) getAtomicField();
		FevEditingMessages editingMessages = patternTextField.getEditingMessagesFromInstanceProperties();
		int errorMessageID = getIncompleteExistingFormDefaultErrorMessageID();
		if (editingMessages.hasMessageWithGivenID(errorMessageID)) {
			// Message already there. Don't add another.
		} else {
			FevString mustBeFullyEnteredMessage = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "existingFormDefaultMustBeCompletelyEntered", this);
			FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(mustBeFullyEnteredMessage);
			textEditingMessage.setErrorMessageID(getIncompleteExistingFormDefaultErrorMessageID());
			// addEditingMessage returns a new collection, so the result is stored back into the
			// field.
			editingMessages = editingMessages.addEditingMessage(textEditingMessage);
			patternTextField.putEditingMessagesIntoInstanceProperties(editingMessages);
		}
	}

	public void removeExistingFormDefaultMustBeFullyEnteredMessage() {
		// Rebuilds the field's messages without this part's incomplete-default message. If errors
		// remain they are written back after clearing; otherwise the field is left with no
		// messages, so non-error messages are dropped too.
		FevPatternText patternTextField = (FevPatternText) getAtomicField();
		FevEditingMessages editingMessages = patternTextField.getEditingMessagesFromInstanceProperties();
		editingMessages = editingMessages.getCopyWithMessageRemoved(getIncompleteExistingFormDefaultErrorMessageID());
		if (editingMessages.hasError()) {
			patternTextField.clearEditingMessages();
			patternTextField.putEditingMessagesIntoInstanceProperties(editingMessages);					
		} else {
			patternTextField.clearEditingMessages();
		}
	}
	
	public int getIncompleteExistingFormDefaultErrorMessageID() {
		// Need error ID differentiated for the sub component.
		FevPatternText patternTextField = (FevPatternText) getAtomicField();
		// The field's index in the master form is combined with this part's ID below, giving each
		// part of each field its own message ID.
		int fieldIndex = patternTextField.getMasterForm().getIndexOfFieldFromForm(patternTextField.getLabel());
		return INCOMPLETE_EXISTING_FORM_DEFAULT_ERROR_MESSAGE_ID_BASE + (fieldIndex*SUB_COMPONENT_RADIX + patternTextDataSubComponentID);
	}

	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
		// Applies edits from the two data entry boxes: a mask edit also updates whether the field
		// can be entered and its tab ordering, and a default edit updates the incomplete message.
		FevEditingMessages message;
		if (dataEntryStateObject.getID().equalsIgnoreCase("maskText")) {
			// An empty mask is refused with a message and the current mask is kept.
			if (statefulText.length() == 0) {
				message = new FevEditingMessages(getMessageLayoutID(), "labelCannotBeEmpty");
			} else {
				// Stored before hasChangeableData runs, because that check reads maskText through
				// getSubComponentMask.
				maskText = statefulText.getText();
				FevPatternTextEditSpec patternTextEditSpec = (FevPatternTextEditSpec) getEditSpecFromLayoutableObject(parseContext, dataEntryStateObject.getID());
				if (hasChangeableData(patternTextEditSpec)) {
					// At least 1 data character can be entered. The field can be visited.
					if (!getAtomicField().getAncillaryDataEntryAllowedFlag()) {
						getAtomicField().setAncillaryDataEntryAllowedFlag(true);
					}
					// Allow movement to and from the pattern mask - order is for the whole mask. First look for circular reference. 
					if (getAtomicField().getAtomicFieldAncillaryData().getNextFocusFieldIndex() < 0) {
						// Setting back on tab order as a circular reference for next and previous.
						getAtomicField().getAtomicFieldAncillaryData().setNextFocusFieldByLabel(getAtomicField().getLabel());
						getAtomicField().getAtomicFieldAncillaryData().setPreviousFocusFieldByLabel(getAtomicField().getLabel());
					}
				} else {
					// No character can be entered. The field cannot be visited.
					if (getAtomicField().getAncillaryDataEntryAllowedFlag()) {
						getAtomicField().setAncillaryDataEntryAllowedFlag(false);
					}					
					// Detached whenever the new mask has no data positions, not only when the flag
					// changes.
					getMasterForm().detachFieldFromTabOrdering(getAtomicField());
				}
				// Existing form default no longer matches the new mask. Clear it.
				existingFormDefault = FevString.EMPTY;
				existingFormDefaultFieldEditState = new FevFieldEditState(true);

				
				maskText = statefulText.getText();
				maskFieldEditState = statefulText.getEditState();
						
				message = FevEditingMessages.NO_MESSAGE;
			}
		} else if (dataEntryStateObject.getID().equalsIgnoreCase("existingFormDefault")) { 
			// Unlike getStatefulTextFromLayoutableObject, this check does not depend on the field
			// being required, and the text is stored even when incomplete.
			if (statefulText.length() != getDataLengthOfMaskTypeSubComponent(parseContext.getDBState())) {
				setExistingFormDefaultMustBeFullyEnteredMessage();
			} else {
				removeExistingFormDefaultMustBeFullyEnteredMessage();
			}
			existingFormDefault = statefulText.getText();
			existingFormDefaultFieldEditState = statefulText.getEditState();
			message = FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
			message = null;
		}
		return message;
	}
	
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
		FevEditSpec editSpec;
		// The existing default is checked against a pattern edit spec built from this part's mask
		// alone, so its input fills only this part's data positions; the mask box uses the
		// parent's edit spec for the database state.
		if (stateID.equalsIgnoreCase("existingFormDefault")) {
			ArrayList<FevString> maskList = new ArrayList<FevString>();
			maskList.add(maskText);
			editSpec = new FevPatternTextEditSpec(maskList);
			} else if (stateID.equals("maskText") || stateID.equals("maskText")) {
				editSpec = getParentPatternTextInputSpecification().getEditSpec(parseContext.getDBState());
			} else {
				editSpec = null;
				Log.fatal("Unexpected state id(%s) calling getEditSpecFromLayoutableObject from class %s", stateID, getClassName());	
			}
		return editSpec;
	}

	public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
		// Updates the sequence settings while keeping the starting number as zero-padded text of
		// exactly numberDigitsInSequenceNumber characters.
		if (numberEntryStateObject.getID().equalsIgnoreCase("numberDigitsInSequenceNumber")) {
			// Only digit counts from 1 up to the maximum are accepted.
			if (updatedValue > 0 && updatedValue <= MAXIMUM_NUMBER_DIGITS_IN_SEQUENCE_NUMBER) {
				numberDigitsInSequenceNumber = updatedValue;
				int powerOfTen = 1;
				for (int i=0;i<numberDigitsInSequenceNumber;i++) {
					powerOfTen *=10;
				}
				// The old start is cut to the new width: going from "0123" to 2 digits gives 123 %
				// 100 = 23.
				int startingSequenceNumber = subComponentStartSequenceNumber.decodeToInt() % powerOfTen;
				// Adds the domain of the new number of digits and then filters off the new bit, keeping only the corresponding number.
				FevString sequenceString = new FevString(powerOfTen + startingSequenceNumber);
				// Adding 10^digits puts a leading 1 that substring(1) drops, leaving zero padding:
				// 100 + 23 gives "123" then "23", and 4 to 6 digits turns "0001" into "000001".
				// With at most 8 digits the sum stays below 2 * 10^8, inside int range.
				subComponentStartSequenceNumber = sequenceString.substring(1);
			} // Else a digit count outside the accepted range cannot be handled. Ignore.
		} else if (numberEntryStateObject.getID().equalsIgnoreCase("startingSequenceNumber")) {
			if (updatedValue >= 0) {
				int powerOfTen = 1;
				for (int i=0;i<numberDigitsInSequenceNumber;i++) {
					powerOfTen *= 10;
				}
				// A start wider than the digit count wraps, so with 4 digits 12345 becomes 2345.
				int startingSequenceNumber = updatedValue %powerOfTen;
				// Adds the domain of the new number of digits and then filters off the new bit, keeping only the corresponding number.
				FevString sequenceString = new FevString(powerOfTen + startingSequenceNumber);
				subComponentStartSequenceNumber = sequenceString.substring(1);
			} // Else value < 0 cannot be handled. Ignore.
		} else {
			Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// The digit count is returned as a number string and the starting number as its stored
		// zero-padded text; an unknown ID logs fatal and returns null.
		FevString numberString = null;
		if (stateID.equalsIgnoreCase("numberDigitsInSequenceNumber")) {
			numberString = new FevString(numberDigitsInSequenceNumber);
		} else if (stateID.equalsIgnoreCase("startingSequenceNumber")) {
			numberString = subComponentStartSequenceNumber;
		} else {
			Log.fatal("Unknown number entry state id: %s", stateID);
		}
		return numberString;
	}

	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Supplies values for the ~...~ placeholders in the layout and message scripts, such as
		// ~mask~ in the pattern type description and ~part name~ in the incomplete-default
		// message.
		if (proxyName.equalsIgnoreCase("~partDescription~")) {
			return getPartDescription();
		} else if (proxyName.equalsIgnoreCase("~mask~")) {
			return maskText;
		} else if (proxyName.equalsIgnoreCase("~existingFormDefault~")) {
			return existingFormDefault;
		} else if (proxyName.equalsIgnoreCase("~field name~")) {
			return getAtomicField().getLabel();	
		} else if (proxyName.equalsIgnoreCase("~part name~")) {
			return getSubComponentLabel();	
		} else if (proxyName.equalsIgnoreCase("~part documentation~")) {
			// The pattern documentation has no placeholders, while the sequence one embeds the
			// starting number and so goes through proxy replacement.
			if (isMaskSubComponent()) {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "patternPartDocumentation");
			} else {
				return FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "sequencePartDocumentation", this);	
			}
		} else if (proxyName.equalsIgnoreCase("~starting sequence number~")) {
			return subComponentStartSequenceNumber;
		} else {
			Log.fatal("Unknown proxy name: %s in class: %s", proxyName, getClassName());
			return null;
		}
	}
	
	/********************************************
	 * 
	 * Pattern text sub component messages.
	 * 
	 ********************************************/	
	private static final String MESSAGE_SCRIPT = 	"^layout:PatternTextDataSubComponentMessages^" +
													"^view:messages^" +
													"^message:sub component prefix:Part^" +
													"message:sub component default maskText:XXXX^" +
													"message:patternTypeDescription:Pattern type~COLON~ ~mask~ ^" +
													"^message:existingFormDefaultDescription:Existing form default~COLON~ ~existingFormDefault~ ^" +
													"^message:sequenceTypeDescription:sequence type^" +
													"^message:labelCannotBeEmpty:We are sorry but the mask must have at least one character.^" +
													"^message:existingFormDefaultMustBeCompletelyEntered:The existing form default for the ~part name~ part in the pattern\n" +
														"text field '~field name~' must be entered in full.^" +
													"^message:patternPartDocumentation:Use A for a letter and # for a number.^" +
													"^message:sequencePartDocumentation:Automatically generated numbers that start at ~starting sequence number~.^" +
												  "^/view^" +		
												  "^/layout^";
	
	public static FevString getStaticMessageScript() {
		// Message texts looked up with getMessageLayoutID; each call returns a new FevString.
		return new FevString(MESSAGE_SCRIPT);
	}
		
	public static String getMessageLayoutID() {
		// Must match the layout name in MESSAGE_SCRIPT, since every message lookup in this class
		// uses it.
		return "PatternTextDataSubComponentMessages";
	}

}
