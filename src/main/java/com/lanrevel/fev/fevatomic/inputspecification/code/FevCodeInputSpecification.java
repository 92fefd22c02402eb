/*
 * Models a code field as an ordered list of sub-components, and derives lengths, masks, positions
 * and display text from that list. Most queries walk the list in display order and add up each
 * sub-component's data length, so each part's offset is the sum of the lengths before it. Each
 * sub-component also carries a creation sequence number; adding and deleting keep these numbers
 * running from 0 upward, and getUpdatedCode looks parts up by them. Serialization writes a count
 * followed by each sub-component. Reading switches on the stored version, and every reader resets
 * the version to the current one so the next write uses the current layout.
 */
package com.lanrevel.fev.fevatomic.inputspecification.code;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.data.FevCodeDataComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevFormRefEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.inputspecification.FevInputSpecification;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.code.FevAtomicFieldPanelDataComponentCode;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Ordering comes only from the master form's database state, so two specifications on the same
 * state compare as equal whatever their sub-components.
 */
public class FevCodeInputSpecification extends FevInputSpecification
		implements Comparable<FevCodeInputSpecification> {

	/**
	 * Placed between sub-component texts in getMaskTextForDisplay and getFormattedData. It is not
	 * used in getMaskTextForImport.
	 */
	public static final FevChar SEPARATOR = FevChar.MASK_MINUS;


	// Background colors cycled through for the sub component panels
	private static FevColor subComponentColors[] = { FevColor.Color_Fev_PaperBlue, FevColor.Color_Fev_PaperGreen,
			FevColor.Color_Fev_PaperPurple };


	/**
	 * Stamped in the constructor and again at the end of every versioned reader.
	 * readSpecializedData recognises versions 0 to 3.
	 */
	private static final byte CODE_INPUT_SPECIFICATION_VERSION = (byte) 3;
	private static final int MAXIMUM_NUMBER_CODE_SUB_COMPONENTS = 5;


	public static char[] LEGAL_MASK_DATA_CHARACTERS = { '#', 'A', 'N' };
	public static final char[] LEGAL_MASK_PUNCTUATION_CHARACTERS = { '.', '-', ' ' };

	/**
	 * FEV_ESCAPE_CHAR is built from this value once, at class initialisation, so assigning
	 * ESCAPE_CHAR later does not change FEV_ESCAPE_CHAR.
	 */
	public static char ESCAPE_CHAR = '\'';
	public static FevChar FEV_ESCAPE_CHAR = new FevChar(ESCAPE_CHAR);


	/**
	 * List index is the display position. Each element's creation sequence number is a separate
	 * order that addSubComponent and deleteSubComponent keep in the range 0..size-1. Many methods
	 * assume the list is non-empty.
	 */
	private ArrayList<FevCodeDataSubComponentSpecification> subComponentSubComponentSpecifications;


	/**
	 * Starts with an empty list. setDefaultValues or a read must add at least one sub-component
	 * before calls such as getLastCodeDataSubComponentSpecification are made.
	 */
	public FevCodeInputSpecification() {
		setVersion(CODE_INPUT_SPECIFICATION_VERSION);
		subComponentSubComponentSpecifications = new ArrayList<FevCodeDataSubComponentSpecification>();
	}


	/**
	 * Gets the inherited data component, then reports a null or a wrong type through Log.fatal
	 * before casting.
	 */
	public FevCodeDataComponentData getCodeDataComponentData() {
		FevDataComponentData dataComponentData = getDataComponentData();

		if (dataComponentData == null) {
			Log.fatal("Expecting a FevCodeDataComponentData object found null");
		}

		if (dataComponentData instanceof FevCodeDataComponentData == false) {
			Log.fatal("Expecting a FevCodeDataComponentData object found: %s", dataComponentData.getClassName());
		}

		return (FevCodeDataComponentData) dataComponentData;
	}

	public FevAtomicFieldPanelDataComponentCode getAtomicFieldPanelDataComponentCode() {
		FevCodeDataComponentData codeDataComponentData = getCodeDataComponentData();
		return codeDataComponentData.getAtomicFieldPanelDataComponentCode();
	}


	/**
	 * Appends rather than replaces, so calling it on a fresh specification gives a one-element
	 * list.
	 */
	public void setDefaultValues() {
		FevCodeDataSubComponentSpecification subCodeDataFevCoded = FevCodeDataSubComponentSpecification
				.getDefaultCodeDataSubComponentData(this);
		subComponentSubComponentSpecifications.add(subCodeDataFevCoded);
	}

	/**
	 * Only the last sub-component in display order is checked, so a sequential part counts only
	 * when it ends the code. On an empty list, get(-1) throws IndexOutOfBoundsException.
	 */
	public boolean hasSequentialSubComponent() {
		FevCodeDataSubComponentSpecification lastSubComponent = getLastCodeDataSubComponentSpecification();
		return lastSubComponent.isSequentialSubComponent();
	}

	/**
	 * Data-entry masks of every sub-component, concatenated in display order; one sub-component
	 * may give several masks.
	 */
	public ArrayList<FevString> getMasks(FevDBState state) {
		ArrayList<FevString> masks = new ArrayList<FevString>();

		for (FevCodeDataSubComponentSpecification subComponentMask : subComponentSubComponentSpecifications) {
			masks.addAll(subComponentMask.getSubComponentMasksForDataEntry(state));
		}

		return masks;
	}

	public int getNumberNonSequentialSubComponents() {
		int numberNonSequentialSubComponents = 0;

		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			if (subComponentSpecification.isSequentialSubComponent() == false) {
				numberNonSequentialSubComponents++;
			}
		}

		return numberNonSequentialSubComponents;
	}

	/**
	 * True only when the last part is sequential and no part is non-sequential, which means every
	 * part is sequential.
	 */
	public boolean hasOnlySequentialPart() {
		if (hasSequentialSubComponent() && getNumberNonSequentialSubComponents() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns at the first entity-reference part it finds.
	 */
	public boolean hasEntitySubComponent() {
		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			if (subComponentSpecification.isEntityReferenceSubComponent()) {
				return true;
			}
		}
		return false;
	}

	// Overrides

	@Override
	public FevCodeInputSpecification copy() {
		FevCodeInputSpecification copy = new FevCodeInputSpecification();
		copy.copyData(this);
		return copy;
	}

	/**
	 * Builds a new list and copies each sub-component, passing the new specification as the
	 * argument. Adding or removing parts in the copy therefore leaves the source's list untouched.
	 */
	protected void copyData(FevCodeInputSpecification source) {
		super.copyData(source);
		subComponentSubComponentSpecifications = new ArrayList<FevCodeDataSubComponentSpecification>();
		for (FevCodeDataSubComponentSpecification subComponentSpecification : source.subComponentSubComponentSpecifications) {
			subComponentSubComponentSpecifications.add(subComponentSpecification.copy(this));
		}
	}

	/**
	 * Stops scanning at the first sub-component that reports itself as transforming.
	 */
	public boolean isDataTransforming() {
		boolean dataIsTransforming = false;

		for (FevCodeDataSubComponentSpecification subComponent : subComponentSubComponentSpecifications) {
			if (subComponent.isDataTransforming()) {
				dataIsTransforming = true;
				break;
			}
		}

		return dataIsTransforming;

	}


	/**
	 * One entry per sub-component, in display order. For example, parts of length 3 and 4 give [3,
	 * 4].
	 */
	public ArrayList<Integer> getPartLengths(FevDBState dbState) {
		ArrayList<Integer> partLengths = new ArrayList<Integer>();

		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			int partLength = subComponentSpecification.getDataLength(dbState);
			partLengths.add(partLength);
		}

		return partLengths;
	}

	/**
	 * Walks the parts in creation order 0..n-1 while adding up their data lengths. Each part whose
	 * running total passes the current code length has its own updated text inserted at its
	 * starting offset. Example: lengths 3 then 4 with code "ABC": the total after part 0 is 3,
	 * which is not greater than 3; part 1 brings it to 7, so its text is inserted at offset 3.
	 * Creation numbers must run without gaps.
	 */
	public FevCodeString getUpdatedCode(FevCodeString currentCode, FevDBState dbState) {

		// If the current code is blank return it
		if (currentCode.length() == 0) {
			return currentCode;
		}


		// Insertions build up in dataString, while each part's patched text is still computed from
		// the original currentCode.
		FevCodeString dataString = currentCode;

		int currentExistingDataLength = 0;
		for (int i = 0; i < subComponentSubComponentSpecifications.size(); i++) {
			FevCodeDataSubComponentSpecification subComponentSpecification = getSubComponentByCreationSequenceNumber(
					i);
			currentExistingDataLength += subComponentSpecification.getDataLength(dbState);

			if (currentExistingDataLength > currentCode.length()) {
				int spot = getStartingPositionOfSubComponentSpecification(subComponentSpecification, dbState);
				FevCodeString patchedCode = subComponentSpecification.getUpdatedCode(currentCode, dbState);

				FevString tmp = dataString.insertString(patchedCode, spot);
				dataString = new FevCodeString(tmp);
			}
		}

		return dataString;
	}

	/**
	 * Adds up the data lengths of the parts listed before the target in display order, skipping
	 * any part with a higher creation number. Example: display list B(creation 1, length 2),
	 * A(creation 0, length 3), C(creation 2, length 4). A starts at 0 because B is skipped; C
	 * starts at 2+3=5. Reports through Log.fatal and returns -1 if the target is absent.
	 */
	private int getStartingPositionOfSubComponentSpecification(
			FevCodeDataSubComponentSpecification subComponentSpecification, FevDBState state) {

		int position = 0;
		for (FevCodeDataSubComponentSpecification otherSpecification : subComponentSubComponentSpecifications) {
			if (otherSpecification.getCreationSequenceNumber() > subComponentSpecification
					.getCreationSequenceNumber()) {
				continue;
			}

			if (otherSpecification.equals(subComponentSpecification)) {
				return position;
			} else {
				position += otherSpecification.getDataLength(state);
				continue;
			}
		}

		Log.fatal("Did not find sub component spec in list");
		return -1;
	}

	/**
	 * Returns (start, length) for a display index. Example: lengths [3,4,2] with index 2 gives
	 * (7,2). There is no range check, so a bad index throws from ArrayList.get.
	 */
	public FevPair<Integer, Integer> getLineCoordinates(int selectedSubComponent, FevDBState state) {
		int startingX = 0;
		// Get starting position;
		for (int i = 0; i < selectedSubComponent; i++) {
			FevCodeDataSubComponentSpecification subComponent = subComponentSubComponentSpecifications.get(i);
			startingX += subComponent.getDataLength(state);
		}

		int length = subComponentSubComponentSpecifications.get(selectedSubComponent).getDataLength(state);

		return new FevPair<Integer, Integer>(startingX, length);
	}

	@Override
	public FevDBState getDBState() {
		return this.getMasterForm().getDBState();
	}

	@Override
	public int compareTo(FevCodeInputSpecification arg0) {
		FevDBState state1 = this.getDBState();

		FevDBState otherFevCodeDBState = arg0.getDBState();

		return state1.compareTo(otherFevCodeDBState);
	}


	/**
	 * Linear search by creation number. Reports a miss through Log.fatal and returns null.
	 */
	private FevCodeDataSubComponentSpecification getSubComponentByCreationSequenceNumber(int i) {
		for (FevCodeDataSubComponentSpecification q : subComponentSubComponentSpecifications) {
			if (q.getCreationSequenceNumber() == i) {
				return q;
			}
		}

		Log.fatal("Creation sequence number not found; %d", i);
		return null;
	}

	/**
	 * Display index found with equals; a miss is reported and -1 returned.
	 */
	private int getSubComponentIndex(FevCodeDataSubComponentSpecification subComponent) {
		for (int i = 0; i < subComponentSubComponentSpecifications.size(); i++) {
			if (subComponent.equals(subComponentSubComponentSpecifications.get(i))) {
				return i;
			}
		}

		Log.fatal("Couldn't find sub component in list.");
		return -1;
	}


	/**
	 * The maximum starts at 0, so an empty list and a single part numbered 0 both give 0.
	 */
	public int getMaxCreationSequenceNumber() {

		int maxCreationSequenceNumber = 0;
		for (FevCodeDataSubComponentSpecification fevCode : subComponentSubComponentSpecifications) {
			int creationSequenceNumber = fevCode.getCreationSequenceNumber();
			maxCreationSequenceNumber = Math.max(maxCreationSequenceNumber, creationSequenceNumber);
		}
		return maxCreationSequenceNumber;
	}

	/**
	 * Checks the last entry in display order using equals; the empty case is reported through
	 * Log.fatal first.
	 */
	public boolean isLastSubComponent(FevCodeDataSubComponentSpecification subComponentDroppedDataSubComponentSpecification) {
		if (subComponentSubComponentSpecifications.size() == 0) {
			Log.fatal("Sub component list is empty.");
		}

		return subComponentSubComponentSpecifications.get(subComponentSubComponentSpecifications.size() - 1)
				.equals(subComponentDroppedDataSubComponentSpecification);
	}


	/**
	 * Builds the edit spec from reference-data-entry masks. getEditSpecForDataEntry uses
	 * data-entry masks instead, and getFormRefEditSpec wraps the same reference masks in a
	 * form-reference spec.
	 */
	@Override
	public FevCodeEditSpec getEditSpec(FevDBState state) {
		ArrayList<FevString> masks = new ArrayList<FevString>();
		for (int i = 0; i < subComponentSubComponentSpecifications.size(); i++) {
			FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications.get(i);
			masks.addAll(subComponentSpecification.getSubComponentMasksForReferenceDataEntry(state));
		}

		return new FevCodeEditSpec(masks);
	}

	public FevCodeEditSpec getEditSpecForDataEntry(FevDBState state) {
		ArrayList<FevString> masks = new ArrayList<FevString>();
		for (int i = 0; i < subComponentSubComponentSpecifications.size(); i++) {
			FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications.get(i);
			masks.addAll(subComponentSpecification.getSubComponentMasksForDataEntry(state));
		}

		return new FevCodeEditSpec(masks);
	}

	public FevFormRefEditSpec getFormRefEditSpec(FevDBState state) {

		ArrayList<FevString> masks = new ArrayList<FevString>();
		for (int i = 0; i < subComponentSubComponentSpecifications.size(); i++) {
			FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications.get(i);
			masks.addAll(subComponentSpecification.getSubComponentMasksForReferenceDataEntry(state));
		}

		return new FevFormRefEditSpec(masks);
	}

	/**
	 * Returns the live list, so callers that add or remove through it skip the creation-number
	 * upkeep done by addSubComponent and deleteSubComponent.
	 */
	public ArrayList<FevCodeDataSubComponentSpecification> getCodeSubComponentSpecifications() {
		return subComponentSubComponentSpecifications;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list.
	 */
	public FevCodeDataSubComponentSpecification getLastCodeDataSubComponentSpecification() {
		return subComponentSubComponentSpecifications.get(subComponentSubComponentSpecifications.size() - 1);
	}

	public FevStatefulText getMaskSubComponentLabelStatefulText(int subComponentIndex) {
		FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications
				.get(subComponentIndex);
		return subComponentSpecification.getMaskSubComponentLabelStatefulText();
	}

	public void setMaskSubComponentLabelStatefulText(int subComponentIndex, FevStatefulText statefulText) {
		FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications
				.get(subComponentIndex);
		subComponentSpecification.setMaskSubComponentLabelStatefulText(statefulText);
	}

	// #####################################################################################################
	// Code specification methods
	// #####################################################################################################


	public int getDisplayLength(FevDBState state) {

		// Total data length plus one character for each gap between sub-components, falling back
		// to 5 when the total is zero. Example: parts of 3 and 4 give 7+1=8; a single part adds no
		// gap.
		int length = this.getDataLength(state);

		int spareSpaces = this.getNumberSubComponents();
		if (spareSpaces > 1) {
			length += this.getNumberSubComponents() - 1;
		}

		if (length == 0) {
			length = 5;
		}

		return length;
	}

	/**
	 * Width is the widest text each data-entry mask can display in this font, summed, plus one
	 * minus-sign width for each gap between masks. Example: 3 masks add 2 minus widths. The height
	 * is fixed at 20.
	 */
	public FevDimension getDisplayDataSize(FevFont textFont, FevDBState state) {

		int dynamicWidth = 0;
		int numberMasks = 0;
		for (FevCodeDataSubComponentSpecification subComponment : subComponentSubComponentSpecifications) {
			ArrayList<FevString> masksForReferenceDataEntry = subComponment.getSubComponentMasksForDataEntry(state);
			for (FevString mask : masksForReferenceDataEntry) {

				dynamicWidth += FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(mask, textFont);
				numberMasks++;
			}
		}

		if (numberMasks > 0) {
			// Add space for the spaces between masks
			dynamicWidth = (int) (dynamicWidth + (numberMasks - 1) * textFont.getMinusWidth());
		}


		// Make this a constant
		int defaultDataHeight = 20;

		FevDimension dataSize = new FevDimension(dynamicWidth, defaultDataHeight);

		return dataSize;
	}

	/**
	 * Sum of every part's data length, sequential parts included.
	 */
	public int getDataLength(FevDBState state) {
		int fullDataLength = 0;

		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			fullDataLength += subComponentSpecification.getDataLength(state);
		}

		return fullDataLength;
	}


	/**
	 * Turns a locked data length into a display length by adding one for each part boundary
	 * crossed before the locked range is covered. Example: referenced lengths [3,4] with
	 * lockedRange 5: after part 0 the total is 3, so the result goes to 6; after part 1 the total
	 * is 7 ≥ 5, so 6 is returned. A lockedRange of 3 returns 3. If the range is never covered,
	 * this reports and returns -1.
	 */
	public int getDisplayLengthOfLockedRange(FevDBState state, int lockedRange) {

		int displayLengthOfLockedRange = lockedRange;
		int dataLength = 0;

		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			dataLength += subComponentSpecification.getReferencedInputDataLength(state);
			if (dataLength >= lockedRange) {
				return displayLengthOfLockedRange;
			}
			displayLengthOfLockedRange++;
		}

		Log.fatal("Locked range %d should not be equal to whole data length %d ", lockedRange, dataLength);
		return -1;
	}

	/**
	 * Like getDataLength, but leaves out sequential parts.
	 */
	public int getDataLengthWithoutSequentialParts(FevDBState state) {
		int length = 0;

		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			if (subComponentSpecification.isSequentialSubComponent() == false) {
				length += subComponentSpecification.getDataLength(state);
			}
		}

		return length;
	}


	/**
	 * Sum of input data lengths. isComplete uses it for new records that have a sequential part.
	 */
	public int getInputDataLength(FevDBState state) {

		int fullDataLength = 0;


		for (FevCodeDataSubComponentSpecification subComponentData : subComponentSubComponentSpecifications) {
			fullDataLength += subComponentData.getInputDataLength(state);
		}

		return fullDataLength;
	}

	/**
	 * Sum of referenced input lengths; getDisplayLengthOfLockedRange uses the same per-part
	 * values.
	 */
	public int getReferenceInputDataLength(FevDBState state) {
		int fullDataLength = 0;


		for (FevCodeDataSubComponentSpecification subComponentData : subComponentSubComponentSpecifications) {
			fullDataLength += subComponentData.getReferencedInputDataLength(state);
		}

		return fullDataLength;
	}


	// Each separator before the display position shifts the data position back by one
	public int getDataPositionFromDisplayPosition(int displayPosition, FevDBState dbState) {

		// Example with reference masks of length 3 and 4 (display "xxx-xxxx"): for displayPosition
		// 5, the first mask ends at pos 3, so the result drops to 4 and pos skips the separator to
		// 4; the second mask ends at 8 ≥ 5, so 4 is returned. A position equal to a mask's end
		// still counts as inside that mask.
		int dataPositionFromDisplayPosition = displayPosition;

		int pos = 0;

		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			// Get the masks for this drop
			ArrayList<FevString> masks = subComponentSpecification.getSubComponentMasksForReferenceDataEntry(dbState);
			for (FevString mask : masks) {
				pos += mask.length();
				if (displayPosition <= pos) {
					return dataPositionFromDisplayPosition;
				} else {
					dataPositionFromDisplayPosition--;

					// + 1 for the separator
					pos++;
				}
			}
		}


		// if beyond last part
		return dataPositionFromDisplayPosition;
	}


	/**
	 * Counts masks rather than sub-components. Example: data length 7 split over 2 masks gives 8.
	 * With no masks and zero length the sum is -1, which is replaced by 4.
	 */
	public int getDisplayDataLength(FevDBState state) {

		int dataLength = getDataLength(state);

		int numberMasks = getNumberMasks(state);

		dataLength += numberMasks - 1;

		if (dataLength == -1) {
			dataLength = 4;
		}

		return dataLength;
	}

	/**
	 * Counts data-entry masks, which can exceed the number of sub-components.
	 */
	public int getNumberMasks(FevDBState state) {

		int numberMasks = 0;

		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			// Get the masks for this drop
			ArrayList<FevString> masks = subComponentSpecification.getSubComponentMasksForDataEntry(state);

			numberMasks += masks.size();
		}

		return numberMasks;
	}

	/**
	 * For a new record whose last part is sequential, the code is complete at the input data
	 * length. Otherwise it must equal the full data length exactly, and a longer code is reported
	 * through Log.fatal. Example: lengths [3,4] and existing code "ABCDEFG" give 7 == 7, so it is
	 * complete.
	 */
	public boolean isComplete(FevString code, boolean newRecord, FevDBState state) {

		int currentLength = code.length();

		if (newRecord && hasSequentialSubComponent()) {
			return (currentLength == getInputDataLength(state));
		} else {
			int dataLength = getDataLength(state);
			if (currentLength > dataLength) {
				Log.fatal("Current length of data (%d) is greater than the data length in ancillary data(%d)",
						currentLength, dataLength);
			}
			return (currentLength == dataLength);
		}
	}

	// Returns the start and end position of a code data part
	public FevPoint getDataPosition(int codeSubComponentIndex, FevDBState state) {

		// Valid indices are 0..size-1. Example: lengths [3,4,2] with index 1 gives (3,7), where
		// the end is the start plus the part length.
		if (codeSubComponentIndex < 0 || codeSubComponentIndex >= subComponentSubComponentSpecifications.size()) {
			Log.fatal("Invalid code sub component index: %d should be in range[0,%d]", codeSubComponentIndex,
					subComponentSubComponentSpecifications.size());
		}

		int startPosition = 0;

		for (int i = 0; i < codeSubComponentIndex; i++) {
			FevCodeDataSubComponentSpecification subComponent = subComponentSubComponentSpecifications.get(i);
			startPosition += subComponent.getDataLength(state);
		}

		int codeSubComponentDataLength = subComponentSubComponentSpecifications.get(codeSubComponentIndex)
				.getDataLength(state);
		int endPosition = startPosition + codeSubComponentDataLength;

		return new FevPoint(startPosition, endPosition);
	}


	// ##############################################################################################
	// subcomponent methods
	// ##############################################################################################
	public FevString getMaskSubComponentDefaultName() {
		// Tries the localized prefix followed by 1, 2, 3… and returns the first name no part uses.
		// Passing null excludes no part, because no part equals null.
		int i = 1;
		while (true) {
			FevString maskPrefix = FevLayoutScriptManager.getMessageText("CodeSubComponentMessages",
					"sub component prefix");
			maskPrefix = maskPrefix.concat(new FevString(i));
			boolean isNameOfAnotherPart = isNameOfAnotherSubComponent(null, maskPrefix);
			if (isNameOfAnotherPart == false) {
				return maskPrefix;
			}

			i++;
		}
	}

	/**
	 * Skips the given part, so keeping a part's own label is not seen as a clash.
	 */
	public boolean isNameOfAnotherSubComponent(FevCodeDataSubComponentSpecification subComponentDataSubComponentSpecification, FevString name) {
		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			// Make sure not the current part
			if (subComponentSpecification.equals(subComponentDataSubComponentSpecification)) {
				continue;
			} else {
				FevString partName = subComponentSpecification.getSubComponentLabel();
				if (partName.equals(name)) {
					return true;
				}
			}
		}

		return false;
	}

	// Gets the location of the sub component data in character not zone.
	public FevPoint getPositionOfSubComponentInCharacters(
			FevCodeDataSubComponentSpecification subComponentDataSubComponentSpecification, FevDBState state) {

		// Adds up the data lengths before the part in display order without regard to creation
		// numbers, unlike getStartingPositionOfSubComponentSpecification. The y value is always 0.
		boolean found = false;
		int x = 0;
		for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSubComponentSpecifications) {
			if (subComponentSpecification.equals(subComponentDataSubComponentSpecification)) {
				found = true;
				break;
			}

			x += subComponentSpecification.getDataLength(state);
		}

		if (found == false) {
			Log.fatal("Expected to find sub component in list.");
		}

		return new FevPoint(x, 0);
	}

	/**
	 * setUpRequiredMessages runs only after the part is in the list and owned by this
	 * specification.
	 */
	public void addSubComponent(int displayPosition) {

		FevCodeDataSubComponentSpecification subComponentDataSubComponentSpecification = FevCodeDataSubComponentSpecification
				.getDefaultCodeDataSubComponentData(this);

		addSubComponent(subComponentDataSubComponentSpecification, displayPosition);

		subComponentDataSubComponentSpecification.setUpRequiredMessages();
	}

	public void addSubComponent(FevCodeDataSubComponentSpecification subComponentDataSubComponentSpecification, int displayPosition) {

		// The creation number is taken from the size before the insert, so the newest part always
		// gets the highest number. displayPosition must be 0..size, otherwise ArrayList.add
		// throws.
		subComponentDataSubComponentSpecification.setCreationSequenceNumber(subComponentSubComponentSpecifications.size());

		subComponentSubComponentSpecifications.add(displayPosition, subComponentDataSubComponentSpecification);

		subComponentDataSubComponentSpecification.setNewSubComponent(true);
	}

	/**
	 * After removal, every creation number above the removed one drops by one to keep the range
	 * gapless. Example: numbers [0,2,1], and deleting the part numbered 1 leaves [0,1].
	 */
	public void deleteSubComponent(int index) {

		FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications.get(index);
		int originalCreationSequenceNumber = subComponentSpecification.getCreationSequenceNumber();

		subComponentSubComponentSpecifications.remove(index);

		// Now change the creation sequence numbers so they are in order.
		for (FevCodeDataSubComponentSpecification q : subComponentSubComponentSpecifications) {

			int creationSequenceNumber = q.getCreationSequenceNumber();
			if (creationSequenceNumber > originalCreationSequenceNumber) {
				q.setCreationSequenceNumber(creationSequenceNumber - 1);
			}
		}
	}


	public int getNumberSubComponents() {
		return subComponentSubComponentSpecifications.size();
	}

	public ArrayList<FevCodeDataSubComponentSpecification> getSubComponentSpecs() {
		return subComponentSubComponentSpecifications;
	}

	/**
	 * New filtered list in display order; changing it does not change this specification.
	 */
	public ArrayList<FevCodeDataSubComponentSpecification> getEntitySubComponentSpecs() {
		ArrayList<FevCodeDataSubComponentSpecification> entitySubComponentSpecs = new ArrayList<FevCodeDataSubComponentSpecification>();

		for (FevCodeDataSubComponentSpecification subComponentSpecification : this.subComponentSubComponentSpecifications) {

			if (subComponentSpecification.isEntityReferenceSubComponent()) {
				entitySubComponentSpecs.add(subComponentSpecification);
			}
		}

		return entitySubComponentSpecs;
	}

	/**
	 * The index is a display position, not a creation number.
	 */
	public FevCodeDataSubComponentSpecification getSubComponentSpecByDisplayPosition(int index) {
		return subComponentSubComponentSpecifications.get(index);
	}

	/**
	 * Range is reported through Log.fatal before the lookup.
	 */
	public int getSubComponentType(int index) {
		if (index < 0 || index >= subComponentSubComponentSpecifications.size()) {
			Log.fatal("Index out of range [0,%d] : %d", subComponentSubComponentSpecifications.size(), index);
		}
		return subComponentSubComponentSpecifications.get(index).getSubComponentType();
	}

	public boolean isSubComponentExpanded(int index) {
		if (index < 0 || index >= subComponentSubComponentSpecifications.size()) {
			Log.fatal("Index out of range [0,%d] : %d", subComponentSubComponentSpecifications.size(), index);
		}

		boolean isExpanded = subComponentSubComponentSpecifications.get(index).isExpanded();

		return isExpanded;
	}

	public FevCodeDataSubComponentSpecification getCodeSubComponentData(int index) {
		return subComponentSubComponentSpecifications.get(index);
	}

	/**
	 * One text panel per part, with backgrounds cycling blue, green, purple by index mod 3, and a
	 * "-" panel marked as model between neighbouring parts. Example: 4 parts give 7 panels, the
	 * fourth part blue again.
	 */
	public ArrayList<FevInputPanel> getInputPanels(FevDirectLayout parentLayout, FevDIState ownerState,
			FevDBState state) {
		ArrayList<FevInputPanel> panels = new ArrayList<FevInputPanel>();

		int counter = 0;
		int numberSubComponents = getNumberSubComponents();
		for (int i = 0; i < numberSubComponents; i++) {

			FevCodeDataSubComponentSpecification subComponentSpecification = getSubComponentSpecByDisplayPosition(i);

			FevString text = subComponentSpecification.getSubComponentMaskForDisplay(state);


			FevInputPanel maskTextPanel = new FevInputPanel(parentLayout.getParentLayoutClerkedPanel(),
					parentLayout.getParseContext(),
					ownerState, text);

			int colorNumber = counter++ % 3;
			maskTextPanel.setBackgroundColor(subComponentColors[colorNumber]);

			panels.add(maskTextPanel);

			if (i < numberSubComponents - 1) {

				FevInputPanel minusPanel = new FevInputPanel(parentLayout.getParentLayoutClerkedPanel(),
						parentLayout.getParseContext(),
						ownerState, new FevString("-"));
				minusPanel.setModel(true);
				panels.add(minusPanel);
			}
		}

		return panels;
	}


	/**
	 * Display masks joined by SEPARATOR. "???" is returned when the combined text is empty, as
	 * with no sub-components.
	 */
	public FevString getMaskTextForDisplay(FevDBState state) {

		FevStringBuilder maskTextFevStringBuilder = new FevStringBuilder();

		int numberSubComponents = getNumberSubComponents();
		for (int i = 0; i < numberSubComponents; i++) {
			FevCodeDataSubComponentSpecification subComponent = subComponentSubComponentSpecifications.get(i);
			maskTextFevStringBuilder.append(subComponent.getSubComponentMaskForDisplay(state));

			if (i < numberSubComponents - 1) {
				maskTextFevStringBuilder.append(SEPARATOR);
			}
		}

		FevString maskText = maskTextFevStringBuilder.toFevString();
		if (maskText.length() == 0) {
			maskText = new FevString("???");
		}

		return maskText;
	}

	/**
	 * Import masks are concatenated with no separator, unlike the display text.
	 */
	public FevString getMaskTextForImport(FevDBState state) {

		FevStringBuilder maskTextFevStringBuilder = new FevStringBuilder();

		int numberSubComponents = getNumberSubComponents();
		for (int i = 0; i < numberSubComponents; i++) {
			FevCodeDataSubComponentSpecification subComponent = subComponentSubComponentSpecifications.get(i);
			maskTextFevStringBuilder.append(subComponent.getSubComponentMaskForImport(state));
		}

		FevString maskText = maskTextFevStringBuilder.toFevString();
		if (maskText.length() == 0) {
			maskText = new FevString("???");
		}

		return maskText;
	}



	/**
	 * Same reference-data-entry masks that getEditSpec wraps, returned as a plain list.
	 */
	public ArrayList<FevString> getMasksForReferenceDataEntry(FevDBState state) {

		ArrayList<FevString> masks = new ArrayList<FevString>();

		int numberSubComponents = getNumberSubComponents();
		for (int i = 0; i < numberSubComponents; i++) {
			FevCodeDataSubComponentSpecification subComponent = subComponentSubComponentSpecifications.get(i);
			masks.addAll(subComponent.getSubComponentMasksForReferenceDataEntry(state));
		}

		return masks;
	}


	// Splits the code into its sub component parts joined by the separator
	public FevString getFormattedData(FevString code, FevDBState dbState) {

		if (code.length() == 0) {
			return FevString.EMPTY;
		}
		if (code.equals(FevString.NOT_ENTERED_STRING)) {
			return FevString.EMPTY;
		}

		FevStringBuilder codeBuilder = new FevStringBuilder();

		int numberSubComponents = getNumberSubComponents();
		int start = 0;
		for (int i = 0; i < numberSubComponents; i++) {
			FevCodeDataSubComponentSpecification subcomponentSpecification = subComponentSubComponentSpecifications
					.get(i);
			int length = subcomponentSpecification.getDataLength(dbState);
			int end = start + length;

			// Clamps a partial last slice to the end of the code so substring stays in bounds.
			if (end > code.length()) {
				end = code.length();
			}

			if (start > code.length() - 1) {
				return codeBuilder.toFevString();
			}

			FevString subString = code.substring(start, end);
			codeBuilder.append(subString);
			if (i < numberSubComponents - 1) {
				codeBuilder.append(SEPARATOR);
			}

			start += length;
		}

		return codeBuilder.toFevString();
	}

	/**
	 * The flag accessors below address parts by display index, and an out-of-range index throws
	 * from ArrayList.get.
	 */
	public boolean getDataEntryFlagForSubComponent(int subComponentIndex) {
		return subComponentSubComponentSpecifications.get(subComponentIndex).isDataEntryAllowed();
	}

	public void setDataEntryFlagForSubComponent(int subComponentIndex, boolean flag) {
		subComponentSubComponentSpecifications.get(subComponentIndex).setDataEntryFlag(flag);
	}

	public FevString getLabelFromMaskSubComponent(int subComponentIndex) {
		FevCodeDataSubComponentSpecification subComponent = getSubComponent(subComponentIndex);
		return subComponent.getMaskSubComponentLabel();
	}

	public void setLabelInMaskSubComponent(int subComponentIndex, FevString label) {
		FevCodeDataSubComponentSpecification subComponent = getSubComponent(subComponentIndex);
		subComponent.setMaskSubComponentLabel(label);
	}

	/**
	 * Display-index lookup shared by the label and entity form-name accessors.
	 */
	private FevCodeDataSubComponentSpecification getSubComponent(int subComponentIndex) {
		return subComponentSubComponentSpecifications.get(subComponentIndex);
	}

	public FevString getFormNameFromEntitySubComponent(int subComponentIndex) {
		return getSubComponent(subComponentIndex).getEntityFormName();
	}

	public void setFormNameInEntitySubComponent(int subComponentIndex, FevString formName) {
		getSubComponent(subComponentIndex).setEntityFormName(formName);
	}

	// ##################################################################################
	// Overrides
	// ##################################################################################


	// ##############################
	// Specialized Data IO methods
	@Override
	public int getMaximumDataLength() {
		Log.fatal("Method getMaximumDataLength not implemented yet in class: FevCodeInputSpecification");
		return 0;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {

		int numberSubComponents = subComponentSubComponentSpecifications.size();
		out.writeInt(numberSubComponents);

		for (FevCodeDataSubComponentSpecification q : subComponentSubComponentSpecifications) {
			q.write(out);
		}
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		byte version = getVersion();
		switch (version) {
			case 0:
				readSpecializedData_V0(in);
				break;
			case 1:
				readSpecializedData_V1(in);
				break;
			case 2:
				readSpecializedData_V2(in);
				break;
			case 3:
				readSpecializedData_V3(in);
				break;
			default:
				Log.fatal("Unknown version for FevCodeInputSpecification. %d", version);
		}
	}

	// No actual version
	private void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
		Log.fatal("Not used");

		FevString maskString = in.readFevString();

		subComponentSubComponentSpecifications = new ArrayList<FevCodeDataSubComponentSpecification>();

		FevCodeDataSubComponentSpecification subCodeDataFevCoded = new FevCodeDataSubComponentSpecification(this);
		subCodeDataFevCoded.setSubComponentType((byte) 50);
		subCodeDataFevCoded.setMaskText(maskString);
		subCodeDataFevCoded.setDataEntryAllowed(true);
		subCodeDataFevCoded.setMaskSubComponentLabel(new FevString("Part1"));

		subComponentSubComponentSpecifications.add(subCodeDataFevCoded);

		ArrayList<Integer> subComponentCreationNumbers = new ArrayList<Integer>();
		subComponentCreationNumbers.add(0);


		setVersion(CODE_INPUT_SPECIFICATION_VERSION);
	}


	/**
	 * Reads the same count-then-parts layout as version 3.
	 */
	private void readSpecializedData_V1(FevInputStream in) throws FevStreamException {

		int numberSubComponents = in.readInt();

		subComponentSubComponentSpecifications = new ArrayList<FevCodeDataSubComponentSpecification>();

		for (int i = 0; i < numberSubComponents; i++) {
			FevCodeDataSubComponentSpecification subComponentSubComponentSpecification = FevCodeDataSubComponentSpecification
					.constructFevCodedDataSubComponentDataFromInputStream(in, this);

			subComponentSubComponentSpecifications.add(subComponentSubComponentSpecification);
		}

		ArrayList<Integer> subComponentCreationNumbers = new ArrayList<Integer>();
		for (int i = 0; i < numberSubComponents; i++) {
			subComponentCreationNumbers.add(i);
		}


		setVersion(CODE_INPUT_SPECIFICATION_VERSION);
	}

	/**
	 * Reads the version 1 block, then one int per part that follows it, so reading ends after
	 * those values.
	 */
	private void readSpecializedData_V2(FevInputStream in) throws FevStreamException {


		readSpecializedData_V1(in);

		ArrayList<Integer> subComponentDisplayPositions = new ArrayList<Integer>();

		int numberSubComponents = subComponentSubComponentSpecifications.size();
		for (int i = 0; i < numberSubComponents; i++) {
			int subComponentDisplayIndex = in.readInt();

			subComponentDisplayPositions.add(subComponentDisplayIndex);
		}


		setVersion(CODE_INPUT_SPECIFICATION_VERSION);
	}

	/**
	 * Mirrors writeSpecializedData: a count, then that many sub-components, each read with this as
	 * owner.
	 */
	private void readSpecializedData_V3(FevInputStream in) throws FevStreamException {


		int numberSubComponents = in.readInt();
		subComponentSubComponentSpecifications = new ArrayList<FevCodeDataSubComponentSpecification>();

		for (int i = 0; i < numberSubComponents; i++) {
			FevCodeDataSubComponentSpecification subComponentSubComponentSpecification = FevCodeDataSubComponentSpecification
					.constructFevCodedDataSubComponentDataFromInputStream(in, this);
			subComponentSubComponentSpecifications.add(subComponentSubComponentSpecification);
		}

		setVersion(CODE_INPUT_SPECIFICATION_VERSION);
	}


	// ################################
	// Static factory Method
	// ################################
	public static FevCodeInputSpecification constructFevCodeInputSpecificationFromInputStream(FevInputStream in) throws FevStreamException {
		FevCodeInputSpecification codeInputMask = new FevCodeInputSpecification();
		codeInputMask.read(in);

		return codeInputMask;
	}


}
