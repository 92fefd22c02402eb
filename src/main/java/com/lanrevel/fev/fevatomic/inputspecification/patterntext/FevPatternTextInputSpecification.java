/*
 * Describes a pattern-text input field as an ordered list of part specifications, and derives the
 * field's edit spec, mask, lengths, formatting and input panels by walking that list and combining
 * each part's values. Each part has two orders: its index in the list, which fixes where its
 * characters sit, and a creation sequence number, which add and delete keep contiguous from 0.
 * Positions inside the text are running sums of part data or display lengths taken in one of these
 * orders. Serialization writes the part count and parts between two markers; reading dispatches on
 * the held version and then resets it to the current one.
 */
package com.lanrevel.fev.fevatomic.inputspecification.patterntext;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.ancillary.component.data.FevPatternTextDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.inputspecification.FevInputSpecification;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevPatternTextInputSpecification extends FevInputSpecification {
	/**
	 * Current layout version; the constructor and every read path set it, so a spec loaded from an
	 * older layout is written back by writeSpecializedData in the marker-framed layout that
	 * readSpecializedData_V3 expects.
	 */
	private static final byte PATTERN_TEXT_INPUT_MASK_VERSION = 3;
	
	public final static int PATTERN_TEXT_TOTAL_FIELD_PART_INDEX = -1;

	private static final int	MAXIMIM_PATTERN_TEXT_LENGTH = 24;
	
	/**
	 * Background colours for part input panels, chosen by part index modulo the array length of
	 * three.
	 */
	private static FevColor[] subComponentColors = { FevColor.Color_Fev_PaperBlue,
		FevColor.Color_Fev_PaperGreen, FevColor.Color_Fev_PaperPurple };

	/**
	 * Parts in list (display) order; list index and creation sequence number are separate, and
	 * most methods below pick one of the two orders.
	 */
	private ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSubComponentSpecifications;
	
	/*****************************************************************/

	public FevPatternTextInputSpecification() {
		super();

		// Set before any read so a freshly constructed spec is already at the current layout
		// version.
		setVersion(PATTERN_TEXT_INPUT_MASK_VERSION);		
		subComponentSubComponentSpecifications = new ArrayList<FevPatternTextDataSubComponentSpecification>();
	}

	public FevPatternTextDataComponentData getParentPatternTextDataComponentData() {
		FevDataComponentData dataComponentData = getDataComponentData();
		
		// Logs a fatal message when the owning data component is of another kind; the cast on the
		// return line relies on this check.
		if (!(dataComponentData instanceof FevPatternTextDataComponentData)) {
			Log.fatal("Expecting FevPatternTextDataComponentData. Found: %s", dataComponentData.getClass());
		}
		
		return (FevPatternTextDataComponentData)dataComponentData;
		
	}

	/*****************************************************************/
	public void setDefaultValues() {

		// A new spec starts with a single part, flagged new and given its own default value,
		// appended at the end of the list.
		FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = new FevPatternTextDataSubComponentSpecification(this);
		
		patternTextDataSubComponentSpecification.setNewSubComponent(true);
		patternTextDataSubComponentSpecification.setDefaultValue();
		
		subComponentSubComponentSpecifications.add(patternTextDataSubComponentSpecification);
	}

	/*****************************************************************/
	/*****************************************************************/
	/*****************************************************************/
	public void setRequired(boolean required) {
		// With required false each part drops its existing form default "must be fully entered"
		// message; with true this loop changes no part.
		for (FevPatternTextDataSubComponentSpecification probeSubComponent: subComponentSubComponentSpecifications) {
			if (!required) {
				probeSubComponent.removeExistingFormDefaultMustBeFullyEnteredMessage();
			}
		}
	}

	/*****************************************************************/
	// Insert the existing form defaults of parts that lie beyond the
	// previous text and trim text past the pattern's data length.
	/*****************************************************************/
	public FevString getUpdatedPatternText(FevString previousPatternText, FevDBState dbState) {
		
		// The text is rebuilt step by step from the previous text, and each insert below works on
		// the result of the inserts before it.
		FevString updatedPatternText = previousPatternText;
		
		int length = 0;
		
		// Parts are visited in creation order, so the running length is the end offset of the part
		// created most recently.
		for (int creationSequenceNumber = 0; creationSequenceNumber < subComponentSubComponentSpecifications.size(); creationSequenceNumber++) {
			FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = getSubComponentByCreationSequenceNumber(creationSequenceNumber);
			
			length += patternTextDataSubComponentSpecification.getDataLength(dbState);
			
			// A part whose cumulative end lies past the previous text is treated as lying beyond
			// it, and its default is inserted at its start. Example: previous text "AB", parts of
			// data lengths 2 and 3 with the second having default "XYZ": after part one the length
			// is 2, not past 2; after part two it is 5, so "XYZ" goes in at position 2, giving
			// "ABXYZ".
			if (length > previousPatternText.length()) {
				if (patternTextDataSubComponentSpecification.getExistingFormDefault().length() > 0) {
					
					// The start offset counts only parts created no later than this one, matching
					// the creation-order walk of the loop.
					int startingPosition = getStartingPositionOfSubComponentSpecificationUsingCreationSequence(patternTextDataSubComponentSpecification, dbState);
					
					updatedPatternText = updatedPatternText.insertString(patternTextDataSubComponentSpecification.getExistingFormDefault(), startingPosition);
				}
			}
		}
		
		// After all parts the running length is the total data length; any text beyond it is cut
		// off, so the result never exceeds that total.
		if (updatedPatternText.length() > length) {
			updatedPatternText = updatedPatternText.substring(0, length);
		}
		
		return updatedPatternText;
		
	}
	
	/*****************************************************************/
	private FevPatternTextDataSubComponentSpecification getSubComponentByCreationSequenceNumber(int creationSequenceNumber) {
		// Linear search by creation sequence number; callers ask for 0 up to size minus 1, so
		// these numbers must stay contiguous.
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			if (patternTextDataSubComponentSpecification.getCreationSequenceNumber() == creationSequenceNumber) {
				return patternTextDataSubComponentSpecification;
			}
		}
		
		// Reached when no part holds the number; the method then logs a fatal message and returns
		// null.
		Log.fatal("Creation sequence number not found; %d", creationSequenceNumber);
		return null;
	}

	/*****************************************************************/
	//Returns a list of sub components in the order in which they
	//were created.
	/*****************************************************************/
	public ArrayList<FevPatternTextDataSubComponentSpecification> getSubComponentsInCreationOrder() {
		ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSpecificationsInCreationOrder =
				new ArrayList<FevPatternTextDataSubComponentSpecification>();
		
		// Looks up each number 0 up to size minus 1 in turn. Example: list order holding creation
		// numbers [2, 0, 1] yields the parts numbered 0, 1, 2 in that order.
		for (int i = 0; i < subComponentSubComponentSpecifications.size(); i++) {
			FevPatternTextDataSubComponentSpecification subComponentSpecification =
					getSubComponentByCreationSequenceNumber(i);
			subComponentSpecificationsInCreationOrder.add(subComponentSpecification);
		}
		
		return subComponentSpecificationsInCreationOrder;
	}
	
	/*****************************************************************/
	private int getStartingPositionOfSubComponentSpecificationUsingCreationSequence(
			FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification, FevDBState dbState) {
		int	startingPosition = 0;
		
		// Walks list order, summing the data lengths of earlier-created parts until the target
		// part is met; parts created after the target add nothing. Example: list numbers [0, 2, 1]
		// with lengths 3, 4, 5 and target number 1: part 0 adds 3, part 2 is skipped, so the start
		// is 3.
		for (FevPatternTextDataSubComponentSpecification probeSubComponent: subComponentSubComponentSpecifications) {
			if (probeSubComponent.getCreationSequenceNumber() <= patternTextDataSubComponentSpecification.getCreationSequenceNumber()) {
				if (probeSubComponent.equals(patternTextDataSubComponentSpecification)) {
					return startingPosition;
				}
				startingPosition += probeSubComponent.getDataLength(dbState);
			}
		}
	
		Log.fatal("Did not find sub component spec in list");
		return -1;
	}
	
	/*****************************************************************/
	public int getMaxCreationSequenceNumber() {
		// Starts at 0, so both an empty list and a single part numbered 0 return 0.
		int maxCreationSequenceNumber = 0;
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			int	creationSequenceNumber = patternTextDataSubComponentSpecification.getCreationSequenceNumber();
			
			maxCreationSequenceNumber = Math.max(maxCreationSequenceNumber, creationSequenceNumber);
		}
		
		return maxCreationSequenceNumber;
	}

	/*****************************************************************/
	public boolean isLastSubComponent(
			FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification) {

		// An empty list logs a fatal message before the list is indexed.
		if (subComponentSubComponentSpecifications.size() == 0) {
			Log.fatal("Sub component list is empty.");
		}
		
		// Last means last in list order, found by equals, not highest creation number.
		return subComponentSubComponentSpecifications.get(subComponentSubComponentSpecifications.size() - 1).equals(patternTextDataSubComponentSpecification);
	}
	
	/*****************************************************************/
	@Override
	public FevPatternTextInputSpecification copy() {
		FevPatternTextInputSpecification copy = new FevPatternTextInputSpecification();
		
		// copyData builds a fresh part list, so the copy and this spec can then change their parts
		// apart from each other.
		copy.copyData(this);
		
		return copy;
	}

	/*****************************************************************/
	protected void copyData(FevPatternTextInputSpecification source) {
		super.copyData(source);
		
		// Replaces whatever list the constructor made; the copy starts empty and takes one copy
		// per source part, in the source's list order.
		subComponentSubComponentSpecifications = new ArrayList<FevPatternTextDataSubComponentSpecification>();
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: source.subComponentSubComponentSpecifications) {
			// Each part is copied with the new spec passed in, so the copied parts are tied to the
			// copy, not to the source.
			subComponentSubComponentSpecifications.add(patternTextDataSubComponentSpecification.copy(this));
		}
	}

	/*****************************************************************/
	public boolean isDataTransforming() {
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			if (patternTextDataSubComponentSpecification.isDataTransforming()) {
				return true;
			}
		}
		
		return false;
	}

	/*****************************************************************/
	public boolean hasSequentialSubComponents() {
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			if (patternTextDataSubComponentSpecification.isSequential()) {
				return true;
			}
		}
		
		return false;
	}

	/*****************************************************************/
	public boolean isOnlyOneSequentialComponent() {
		// True only with exactly one part that is sequential; zero or two or more parts give
		// false.
		if (subComponentSubComponentSpecifications.size() != 1) {
			return false;
		}
		
		return subComponentSubComponentSpecifications.get(0).isSequential();
	}

	/*****************************************************************/
	public int getNumberNonSequentialSubComponents() {
		int numberNonSequentialSubComponents = 0;
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			if (!patternTextDataSubComponentSpecification.isSequential()) {
				numberNonSequentialSubComponents++;
			}
		}
		
		return numberNonSequentialSubComponents;
	}

	/*****************************************************************/
	public boolean hasPartsWithDataEntry(FevPatternTextEditSpec patternTextEditSpec) {
		int numberNonSequentialSubComponents = 0;
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			// Returns at the first part that reports changeable data for the given edit spec;
			// false when no part does or the list is empty.
			if (patternTextDataSubComponentSpecification.hasChangeableData(patternTextEditSpec)) {
				return true;
			}
		}
		
		return false;
	}

	/*****************************************************************/
	public FevString getSequentialComponentStartingValue() {
		// The first sequential part in list order supplies the starting value; later sequential
		// parts are not consulted.
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			if (patternTextDataSubComponentSpecification.isSequential()) {
				return patternTextDataSubComponentSpecification.getSubComponentStartSequenceNumber();
			}
		}
		Log.fatal("Attempt to get sequential starting value from pattern with no sequential part.");

		return null;
	}
	
	/*****************************************************************/
	@Override
	public FevPatternTextEditSpec getEditSpec(FevDBState dbState) {

		ArrayList<FevString> subComponentMasks = new ArrayList<FevString>();
				
		// Masks are gathered in list order, so part i of the edit spec matches list index i used
		// by the index-based methods here.
		for (int subComponentIndex = 0 ; subComponentIndex < subComponentSubComponentSpecifications.size(); subComponentIndex++) {
			FevPatternTextDataSubComponentSpecification subComponentSpec = subComponentSubComponentSpecifications.get(subComponentIndex);

			subComponentMasks.add(subComponentSpec.getInternalSubComponentMask());
		}

		FevPatternTextEditSpec	patternTextEditSpec = new FevPatternTextEditSpec(subComponentMasks);
		
		return patternTextEditSpec;
	}
	
	/*****************************************************************/
	public int getMaximumDataLength() {
		
		Log.fatal("Method getMaximumDataLength not implemented yet in class: FevPatternTextInputSpecification");
		return 0;
	}

	/*****************************************************************/
	public FevString getMaskSubComponentDefaultName() {
		int	qualifier = 1;
		
		while (true) {
			// Tries the prefix followed by 1, 2, 3 and so on, and returns the first name that no
			// part label matches.
			FevString testName = FevPatternTextDataSubComponentSpecification.MASK_SUB_COMPONENT_NAME_PREFIX.concat(new FevString(qualifier));
			// Passing null excludes no part, because equals on a non-null object returns false for
			// null, so every label is compared.
			if (!isNameOfAnotherSubComponent(null, testName)) {
				return testName;
			}
			qualifier++;
		}
		
	}

	/*****************************************************************/
	public FevPoint getPositionOfSubComponentInCharacters(FevPatternTextDataSubComponentSpecification subComponentDataSubComponentSpecification, FevDBState dbState) {
		int	start = 0;
		int	length = 0;
		boolean found = false;
		
		// Start is the sum of display lengths of the parts ahead in list order, while the returned
		// length is the found part's data length. Example: display lengths 5 and 6 ahead, part
		// data length 4, gives point (11, 4).
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			if (patternTextDataSubComponentSpecification.equals(subComponentDataSubComponentSpecification)) {
				length = patternTextDataSubComponentSpecification.getDataLength(dbState);
				found = true;
				break;
			}
			start += patternTextDataSubComponentSpecification.getDisplayLength();
		}
		
		if (!found) {Log.fatal("Expected to find sub component in list.");}
		
		return new FevPoint(start, length);
	}

	
	/*****************************************************************/
	public FevString getFormattedText(FevString patternText,
			FevDBState dbState) {
		
		// Empty text is returned as is instead of being sliced into parts.
		if (patternText.length() == 0) {
			return patternText;
		}
		
		int subComponentDataStart = 0;
		
		FevStringBuilder sb = new FevStringBuilder();
		
		for (FevPatternTextDataSubComponentSpecification specification: subComponentSubComponentSpecifications) {
			int subComponentDataLength = specification.getDataLength(dbState);
			
			// Raw text is cut into consecutive slices, one per part in list order, each its data
			// length long. Example: lengths 3 and 4 and text "ABC1234" give "ABC" then "1234",
			// each formatted by its own part before joining.
			FevString subComponentData = patternText.substring(subComponentDataStart, subComponentDataStart + subComponentDataLength);
			
			subComponentDataStart += subComponentDataLength;
			
			FevString formattedSubComponentData = specification.getFormattedSubComponentData(subComponentData);
			
			sb.append(formattedSubComponentData);
		}
		
		return sb.toFevString();
	}

	/*****************************************************************/
	public FevString getMaskTextForDisplay() {
		FevStringBuilder maskTextBuilder = new FevStringBuilder();
		
		int numberSubComponents = getNumberSubComponents();		
		
		for (int subComponentIndex = 0; subComponentIndex < numberSubComponents; subComponentIndex++) {
			FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = subComponentSubComponentSpecifications.get(subComponentIndex);
			
			maskTextBuilder.append(patternTextDataSubComponentSpecification.getMaskTextForDisplay());
		}

		return maskTextBuilder.toFevString();
	}

	/*****************************************************************/
	public FevStatefulText getSubComponentLabelStatefulText(int subComponentIndex) {
		//+++ VALIDATE RANGE

		FevPatternTextDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications.get(subComponentIndex);
		
		
		return subComponentSpecification.getSubComponentLabelStatefulText();
	}

	/*****************************************************************/
	public void setSubComponentLabelStatefulText(int subComponentIndex,
			FevStatefulText statefulText) {
		//+++VALIDATE RANGE
		
		FevPatternTextDataSubComponentSpecification subComponentSpecification = subComponentSubComponentSpecifications.get(subComponentIndex);
		
		subComponentSpecification.setSubComponentLabelStatefulText(statefulText);
	}

	/*****************************************************************/
	public int getDisplayLength() {
		int displayLength = 0;
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			displayLength += patternTextDataSubComponentSpecification.getDisplayLength();
		}
		
		return displayLength;
	}

	/*****************************************************************/
	public int getDataLength(FevDBState dbState) {
		int dataLength = 0;
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			dataLength += patternTextDataSubComponentSpecification.getDataLength(dbState);
		}
		
		return dataLength;
	}

	/*****************************************************************/
	public FevString getData(FevString formattedPatternText, FevDBState dbState) {
		FevEditSpec	editSpec = getEditSpec(dbState);
		
		int dataLength = 0;
		
		FevStringBuilder	dataSB = new FevStringBuilder();
		
		FevString mask = getMaskTextForDisplay();
		
		// Walks the full display mask; the formatted text is read at the same index, so it must
		// line up with the mask and be at least as long.
		for (int i = 0; i < mask.length(); i++) {
			FevChar maskChar = mask.charAt(i);
			
			// Only positions whose mask character counts as data in the edit spec are copied.
			// Example: a six-character mask with one non-data position keeps five characters.
			if (editSpec.isInternalMaskCharData(maskChar)) {
				dataSB.append(formattedPatternText.charAt(i));
			}
		}
		
		return dataSB.toFevString();
	}

	/*****************************************************************/
	public FevPair<Integer, Integer> getLineCoordinates(int subComponentIndex,
			FevDBState dbState) {
		int	subComponentStart = 0;
		
		// Start is the sum of data lengths of the parts before the index in list order. Example:
		// lengths 2, 3, 4 and index 2 give (5, 4).
		for (int i = 0; i < subComponentIndex; i++) {
			FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = subComponentSubComponentSpecifications.get(i);
			
			subComponentStart += patternTextDataSubComponentSpecification.getDataLength(dbState);
		}
		
		int length = subComponentSubComponentSpecifications.get(subComponentIndex).getDataLength(dbState);
		
		return new FevPair<Integer, Integer>(subComponentStart, length);
	}

	/*****************************************************************/
	public int getInputDataLength(FevDBState dbState) {
		int inputDataLength = 0;
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			inputDataLength += patternTextDataSubComponentSpecification.getInputDataLength(dbState);
		}
		
		return inputDataLength;
	}

	/*****************************************************************/
	public boolean isCursorPositionOnSequentialPart(int cursorPosition,
			FevDBState dbState) {
		if (!hasSequentialSubComponents()) {
			return false;
		}
		
		int dataLength = 0;
		
		// Input data lengths of the parts before the first sequential part in list order are
		// summed to find where that part begins.
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			if (patternTextDataSubComponentSpecification.isSequential()) {
				// Equivalent to cursor at or past the sequential part's start. Example: earlier
				// input lengths 3 and 4 give 7, so cursor 7 is true and 6 is false; if the first
				// part is sequential, any cursor of 0 or more is true.
				return cursorPosition > dataLength - 1;
			}

			dataLength += patternTextDataSubComponentSpecification.getInputDataLength(dbState);
		}
		
		Log.fatal("Expected to find a sequential part but didn't");
		return false;
	}

	/*****************************************************************/
	public boolean isComplete(FevString patternTextString, FevDBState dbState) {
		int currentLength = patternTextString.length();
		
		int dataLength = getDataLength(dbState);

		int inputDataLength = getInputDataLength(dbState);
		
		// Text longer than the total data length is reported as fatal before the comparison.
		if (currentLength > dataLength) {
			Log.fatal("Current length of data (%d) is greater than the data length in ancillary data(%d)", currentLength, dataLength);
		}
		
		// Complete when the length matches either the full data length or the total input data
		// length. Example: totals 8 and 6 accept text of length 8 or 6, not 7.
		return currentLength == dataLength || currentLength == inputDataLength;
	}

	/*****************************************************************/
	public FevString getMaskSubComponentDefaultLabel() {
		int	qualifier = 1;
		
		while (true) {
			FevString prefix = FevPatternTextDataSubComponentSpecification.getDefaultPatternTextSubComponentPrefix();
			FevString testName = prefix.concat(new FevString(qualifier));
			// Same search as getMaskSubComponentDefaultName but with the default label prefix;
			// with an empty list the first try, prefix plus 1, is returned.
			if (!isNameOfAnotherSubComponent(null, testName)) {
				return testName;
			}
			qualifier++;
		}
		

	}

	/*****************************************************************/
	public boolean isNameOfAnotherSubComponent(
			FevPatternTextDataSubComponentSpecification subComponentDataSubComponentSpecification,
			FevString name) {
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			// The given part is skipped so it can keep its own label; null skips none.
			if (!patternTextDataSubComponentSpecification.equals(subComponentDataSubComponentSpecification)) {
				if (patternTextDataSubComponentSpecification.getSubComponentLabel().equals(name)) {
					return  true;
				}
			}
		}
		
		return  false;
	}

	/*****************************************************************/
	public FevString getLabelFromMaskSubComponent(int subComponentIndex) {
		return subComponentSubComponentSpecifications.get(subComponentIndex).getSubComponentLabel();
	}

	/*****************************************************************/
	public int getNumberSubComponents() {
		return subComponentSubComponentSpecifications.size();
	}

	/*****************************************************************/
	public boolean isNewSubComponent(int subComponentIndex) {
		return subComponentSubComponentSpecifications.get(subComponentIndex).isNewSubComponent();
	}

	/*****************************************************************/
	public ArrayList<FevPatternTextDataSubComponentSpecification> getSubComponentSpecs() {
		return subComponentSubComponentSpecifications;
	}
	
	/*****************************************************************/
	public FevPatternTextDataSubComponentSpecification getSubComponentSpec(int subComponentIndex) {
		return subComponentSubComponentSpecifications.get(subComponentIndex);
	}
	
	/*****************************************************************/
	public int getSubComponentType(int subComponentIndex) {
		if ((subComponentIndex < 0) || (subComponentIndex >= subComponentSubComponentSpecifications.size())) {
			Log.fatal("Index out of range [0,%d] : %d", subComponentSubComponentSpecifications.size(), subComponentIndex);
		}
		return subComponentSubComponentSpecifications.get(subComponentIndex).getSubComponentType();
	}

	/*****************************************************************/
	public boolean isSubComponentExpanded(int i) {
		if ((i < 0) || (i >= subComponentSubComponentSpecifications.size())) {
			Log.fatal("Index out of range [0,%d] : %d", subComponentSubComponentSpecifications.size(), i);
		}
		
		return subComponentSubComponentSpecifications.get(i).isExpanded();
	}

	/*****************************************************************/
	public void setSubComponentExpandedFlag(int i, boolean expanded) {
		if ((i < 0) || (i >= subComponentSubComponentSpecifications.size())) {
			Log.fatal("Index out of range [0,%d] : %d", subComponentSubComponentSpecifications.size(), i);
		}
		
		subComponentSubComponentSpecifications.get(i).setExpanded(expanded);
	}

	/*****************************************************************/
	public void addSubComponent(int subComponentIndex) {
		FevPatternTextDataSubComponentSpecification subComponentDataSubComponentSpecification =
				FevPatternTextDataSubComponentSpecification.getDefaultPatternTextDataSubComponentData(this);
		
		// The new number is the count before adding, so with numbers 0 to n-1 in use the new part
		// gets n and numbers stay contiguous wherever it is placed in the list.
		int creationSequenceNumber = subComponentSubComponentSpecifications.size();
		// The list index chosen here sets the part's position in the text; the creation number set
		// below is independent of it.
		subComponentSubComponentSpecifications.add(subComponentIndex, subComponentDataSubComponentSpecification);
		subComponentDataSubComponentSpecification.setNewSubComponent(true);
		subComponentDataSubComponentSpecification.setCreationSequenceNumber(creationSequenceNumber);
		
		// Adding a sequential part calls setRequired with true.
		if (subComponentDataSubComponentSpecification.isSequential()) {
			setRequired(true);
		}
	}

	/*****************************************************************/
	public void deleteSubComponent(int deletedSubComponentIndex) {
		FevPatternTextDataSubComponentSpecification deletedPatternTextDataSubComponentSpecification = subComponentSubComponentSpecifications.get(deletedSubComponentIndex);
		
		//	Adjust creation sequence numbers of subsequent components
		int	creationSequenceNumberOfDeletedSubComponentSpecification = deletedPatternTextDataSubComponentSpecification.getCreationSequenceNumber();

		// The deleted part's number is read before removal so the remaining numbers can be shifted
		// down.
		subComponentSubComponentSpecifications.remove(deletedSubComponentIndex);
		
		for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification: subComponentSubComponentSpecifications) {
			int creationSequenceNumberOfSubComponent = patternTextDataSubComponentSpecification.getCreationSequenceNumber();
			
			// Numbers above the deleted one are decreased by one to keep them contiguous from 0.
			// Example: numbers 0, 1, 2 with 1 deleted leave 0 and 2, and 2 becomes 1.
			if (creationSequenceNumberOfSubComponent > creationSequenceNumberOfDeletedSubComponentSpecification) {
				patternTextDataSubComponentSpecification.setCreationSequenceNumber(creationSequenceNumberOfSubComponent - 1);
			}
		}
	}
	
	/*****************************************************************/
	public ArrayList<FevInputPanel> getInputPanels(FevDirectLayout layout, FevDIState ownerState) {
		
		ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
		
		ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSpecs = getSubComponentSpecs();
		
		int index = 0;
		
		for (FevPatternTextDataSubComponentSpecification subComponentSpec: subComponentSpecs) {
			FevString maskText = subComponentSpec.getSubComponentMask();
			
			FevInputPanel maskTextInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), ownerState, maskText);
			
			// Colour cycles by list index: 0 blue, 1 green, 2 purple, 3 blue again.
			int colorIndex = index++ % 3;
			
			maskTextInputPanel.setBackgroundColor(subComponentColors[colorIndex]);
			
			inputPanels.add(maskTextInputPanel);
		}
		
		return inputPanels;
	}
	
	/*****************************************************************/
	//		STREAM METHODS
	/*****************************************************************/
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {

		// Opening marker; readSpecializedData_V3 checks for this same value before reading the
		// count.
		out.writeMarker((short) 12010);

		// The count comes first so the reader knows how many parts to construct.
		out.writeInt(subComponentSubComponentSpecifications.size());
		
		for (FevPatternTextDataSubComponentSpecification subComponentSubComponentSpecification: subComponentSubComponentSpecifications) {
			subComponentSubComponentSpecification.write(out);
		}

		// Closing marker, checked by readSpecializedData_V3 after the last part.
		out.writeMarker((short) 12011);
	}

	/*****************************************************************/
	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Dispatches on the version held when called; each case reads the layout of that version,
		// and any other value logs a fatal message.
		switch (getVersion()) {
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
			Log.fatal("Unknown version for FevCodeInputSpecification. %d", getVersion());
			break;
		}
		
		// Whatever layout was read, the spec is then held at the current version, so a later write
		// uses the current layout.
		setVersion(PATTERN_TEXT_INPUT_MASK_VERSION);
	}
	
	/*****************************************************************/
	public void readSpecializedData_V0(FevInputStream in)
			throws FevStreamException {

		FevString maskString = FevString.constructFevStringFromInputStream(in);
		
		// The old layout stores only one mask string, so it becomes a single part in a new list.
		this.subComponentSubComponentSpecifications = new ArrayList<FevPatternTextDataSubComponentSpecification>();
		
		FevPatternTextDataSubComponentSpecification maskSubComponent = new FevPatternTextDataSubComponentSpecification(this);
		maskSubComponent.setMaskText(maskString);
		// The list is still empty here, so the default label found is the prefix followed by 1.
		maskSubComponent.setMaskSubComponentLabel(this.getMaskSubComponentDefaultLabel());
		maskSubComponent.setDataEntryAllowed(true);
		
		subComponentSubComponentSpecifications.add(maskSubComponent);
		
		setVersion(PATTERN_TEXT_INPUT_MASK_VERSION);
	}
	/*****************************************************************/
	public void readSpecializedData_V1(FevInputStream in)
			throws FevStreamException {
		
		// This layout holds the part count and the parts, with no markers.
		int	numberSubComponents = in.readInt();
		
		subComponentSubComponentSpecifications = new ArrayList<FevPatternTextDataSubComponentSpecification>();
		
		for (int i = 0; i < numberSubComponents; i++) {
			FevPatternTextDataSubComponentSpecification subComponentSubComponentSpecification = 
					FevPatternTextDataSubComponentSpecification.constructFevPatternTextDataSubComponentDataFromInputStream(in, this);
			
			subComponentSubComponentSpecifications.add(subComponentSubComponentSpecification);
		}
		
		setVersion(PATTERN_TEXT_INPUT_MASK_VERSION);
	}
	

	/***********************************************************************************/
	public void readSpecializedData_V2(FevInputStream in)
			throws FevStreamException {
		int	numberSubComponents = in.readInt();
		
		subComponentSubComponentSpecifications = new ArrayList<FevPatternTextDataSubComponentSpecification>();
		
		for (int i = 0; i < numberSubComponents; i++) {
			FevPatternTextDataSubComponentSpecification subComponentSubComponentSpecification = 
					FevPatternTextDataSubComponentSpecification.constructFevPatternTextDataSubComponentDataFromInputStream(in, this);
			
			subComponentSubComponentSpecifications.add(subComponentSubComponentSpecification);
		}
		
		// This layout also holds a count and list of display positions after the parts; they are
		// read so the stream is positioned past them, and they are not stored on the spec.
		int	numberDisplayPositions = in.readInt();
		
		ArrayList<Integer> subComponentDisplayPositions = new ArrayList<Integer>();
		
		for (int displayPositionIndex = 0; displayPositionIndex < numberDisplayPositions; displayPositionIndex++) {
			subComponentDisplayPositions.add(in.readInt());
		}
		
		setVersion(PATTERN_TEXT_INPUT_MASK_VERSION);
	}
	
	/***********************************************************************************/
	public void readSpecializedData_V3(FevInputStream in)
			throws FevStreamException {
		
		// Layout written by writeSpecializedData: marker, count, parts, marker.
		in.readMarker((short) 12010);

		
		int	numberSubComponents = in.readInt();
		
		subComponentSubComponentSpecifications = new ArrayList<FevPatternTextDataSubComponentSpecification>();
		
		for (int i = 0; i < numberSubComponents; i++) {
			FevPatternTextDataSubComponentSpecification subComponentSubComponentSpecification = 
					FevPatternTextDataSubComponentSpecification.constructFevPatternTextDataSubComponentDataFromInputStream(in, this);
			
			subComponentSubComponentSpecifications.add(subComponentSubComponentSpecification);
		}
		
		// The closing marker must follow the last part; it matches the value written after the
		// parts.
		in.readMarker((short) 12011);
		
		setVersion(PATTERN_TEXT_INPUT_MASK_VERSION);
	}

	/*****************************************************************/
	public static FevPatternTextInputSpecification constructFevPatternTextInputMaskFromInputStream(FevInputStream in) throws FevStreamException {
		FevPatternTextInputSpecification patternTextInputMask = new FevPatternTextInputSpecification();
		
		// The inherited read fills this new spec from the stream, reaching readSpecializedData
		// through its override.
		patternTextInputMask.read(in);
		
		return patternTextInputMask;
	}


}
