/*
 * Holds the data-component settings of a multi-line text field: its grid size, colours, scrolling
 * and outline flags, plus selection-list and target-field expressions. Most grid and colour
 * settings are delegated to a FevMultiLineTextFieldInputSpecification. That specification must
 * first be created by setDefaultValues, copyData or a stream read, and each time it is pointed
 * back at this object. Size queries turn the column and line counts into dimensions, and two
 * string builders lay text out over the same grid. Writing produces only the version 5 layout,
 * while reading accepts versions 1, 4 and 5 and then marks the object as version 5.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevMultiLineTextFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.fevatomic.inputspecification.FevDescriptionInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevMultiLineTextFieldInputSpecification;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

public class FevMultiLineTextFieldDataComponentData
        extends FevDataComponentData {

    /**
     * Background palette addressed by position: an index kept by a caller maps back to a colour
     * through getBackgroundColorFromIndex, so reordering entries changes which colour an index
     * means.
     */
    public static FevColor[] multiLineTextBackgroundColors = {
            FevColor.Color_Fev_White, FevColor.Color_Fev_Pink,
            FevColor.Color_Fev_PaperGreen, FevColor.Color_Fev_PaperGreen
    };

    /**
     * Linear search that returns the position of the first entry equal to the colour; for a colour
     * not in the palette it calls Log.fatal and then returns -1.
     */
    public static int getIndexOfBackgroundColor(FevColor backgroundColor) {
        for (int backgroundColorIndex = 0; backgroundColorIndex < multiLineTextBackgroundColors.length; backgroundColorIndex++) {
            if (multiLineTextBackgroundColors[backgroundColorIndex]
                    .equals(backgroundColor)) {
                return backgroundColorIndex;
            }
        }
        Log.fatal("Unknown background color: %s", backgroundColor);
        return -1;
    }

    /**
     * No bounds check here: an index outside 0 to getMaximumBackgroundColorIndex() raises
     * ArrayIndexOutOfBoundsException.
     */
    public static FevColor getBackgroundColorFromIndex(int index) {
        return multiLineTextBackgroundColors[index];
    }

    /**
     * Highest valid index, 3 for the four-entry palette, so callers can iterate or clamp over 0 to
     * 3.
     */
    public static int getMaximumBackgroundColorIndex() {
        return multiLineTextBackgroundColors.length - 1;
    }

    /**
     * Ink palette in the same index-addressed form as the background palette, filled from
     * FevColor's ink getters.
     */
    public static FevColor[] multiLineTextInkColors = {
            FevColor.getInkColorBlack(), FevColor.getInkColorRed(),
            FevColor.getInkColorBlue(), FevColor.getInkColorGreen()
    };

    /**
     * Layout produced by writeSpecializedData; readSpecializedData dispatches on the stored
     * version and resets to this value afterwards.
     */
    private static final byte TEXT_FIELD_DATA_COMPONENT_VERSION = 5;

    /**
     * Declared grid limits: 1 to 20 rows and 20 to 100 columns.
     */
    public static final int MAXIMUM_NUMBER_ROWS = 20;
    public static final int MAXIMUM_NUMBER_COLUMNS = 100;
    public static final int MINIMUM_NUMBER_ROWS = 1;
    public static final int MINIMUM_NUMBER_COLUMNS = 20;


    /**
     * Owns the grid and colour settings; it is null until setDefaultValues, copyData or a stream
     * read assigns it, so every delegating accessor below needs one of those to have run first.
     */
    private FevMultiLineTextFieldInputSpecification multiLineTextFieldInputSpecification;

    /**
     * Same first-match search as getIndexOfBackgroundColor, over the ink palette; unknown colours
     * reach Log.fatal and then yield -1.
     */
    public static int getIndexOfInkColor(FevColor inkColor) {
        for (int inkColorIndex = 0; inkColorIndex < multiLineTextInkColors.length; inkColorIndex++) {
            if (multiLineTextInkColors[inkColorIndex].equals(inkColor)) {
                return inkColorIndex;
            }
        }
        Log.fatal("Unknown ink color: %s", inkColor);
        return -1;
    }

    public static int getMaximumInkColorIndex() {
        return multiLineTextInkColors.length - 1;
    }

    /**
     * Indexes the array directly, so only 0 to getMaximumInkColorIndex() are valid.
     */
    public static FevColor getInkColorFromIndex(int index) {
        return multiLineTextInkColors[index];
    }

    /**
     * Selection settings start as empty instances, so the getters return non-null values until a
     * setter replaces them; a version 1 or 4 read leaves them at these defaults.
     */
    private FevMasterFormFormStackPath selectionFormStackPath =
            new FevMasterFormFormStackPath();
    private FevSelectionListContentsVariety selectionListContentsVariety
            = new FevSelectionListContentsVariety();
    private FevTextBlockExpression selectionContentsDescription
            = new FevTextBlockExpression(null);
    private FevFieldExpression targetFieldExpression =
            new FevFieldExpression(null);

    /**
     * Streamed as a single boolean right after the input specification.
     */
    private boolean hasTextSelection = false;

    /**
     * Stamps the current version so a fresh object writes the version 5 layout, and ties the
     * description expression to the owning master-form field; the input specification is still
     * unset at this point.
     */
    public FevMultiLineTextFieldDataComponentData(
            FevMultiLineTextFieldAncillaryData multiLineTextFieldAncillaryData) {
        super(multiLineTextFieldAncillaryData);
        setVersion(TEXT_FIELD_DATA_COMPONENT_VERSION);
        selectionContentsDescription.setOwnerField(
                multiLineTextFieldAncillaryData.getMasterFormOwnerField());
    }

    /**
     * Runs the superclass defaults first, then creates a fresh input specification and links it
     * back to this object before asking it to fill its own defaults.
     */
    @Override
    public void setDefaultValues(FevDBState dbState) {
        super.setDefaultValues(dbState);
        multiLineTextFieldInputSpecification =
                new FevMultiLineTextFieldInputSpecification();
        multiLineTextFieldInputSpecification.setDataComponentData(this);
        multiLineTextFieldInputSpecification.setDefaultValues();
    }

    /**
     * The edit state is replaced, not mutated: updateCurrentFont returns the state to keep, and
     * that state is stored back on the parent field. The cast requires the parent field's edit
     * state to be a FevMultiLineTextFieldEditState, otherwise a ClassCastException is raised.
     */
    @Override
    public void setComponentFont(FevFont componentFont) {
        super.setComponentFont(componentFont);
        FevMultiLineTextFieldEditState editState = (FevMultiLineTextFieldEditState) getParentMasterFormAtomicField()
                .getFieldEditState();
        editState = editState.updateCurrentFont(componentFont);
        getParentMasterFormAtomicField().setFieldEditState(editState);
    }

    @Override
    public FevEditSpec getEditSpec(FevDBState dbState) {
        return multiLineTextFieldInputSpecification.getEditSpec(dbState);
    }

    /**
     * Variant without a database state; the cast assumes the specification's edit spec is the
     * multi-line kind.
     */
    public FevMultiLineTextEditSpec getEditSpec() {
        return (FevMultiLineTextEditSpec) multiLineTextFieldInputSpecification
                .getEditSpec();
    }

    /**
     * This and the following grid, colour and flag accessors forward values unchanged to the input
     * specification.
     */
    public int getNumberColumns() {
        return multiLineTextFieldInputSpecification.getNumberColumns();
    }

    public void setNumberColumns(int numberColumns) {
        multiLineTextFieldInputSpecification.setNumberColumns(numberColumns);
    }

    public int getNumberLines() {
        return multiLineTextFieldInputSpecification.getNumberLines();
    }

    public void setNumberLines(int numberRows) {
        multiLineTextFieldInputSpecification.setNumberLines(numberRows);
    }

    public FevColor getBackgroundColor() {
        return multiLineTextFieldInputSpecification.getBackgroundColor();
    }

    public void setBackgroundColor(FevColor backgroundColor) {
        multiLineTextFieldInputSpecification
                .setBackgroundColor(backgroundColor);
    }

    public FevColor getScrollBarColor() {
        return multiLineTextFieldInputSpecification.getScrollBarColor();
    }

    public void setScrollBarColor(FevColor scrollBarColor) {
        multiLineTextFieldInputSpecification
                .setScrollBarColor(scrollBarColor);
    }

    public boolean isScrollable() {
        return multiLineTextFieldInputSpecification.isScrollable();
    }

    public void setScrollable(boolean scrollable) {
        multiLineTextFieldInputSpecification.setScrollable(scrollable);
    }

    public void setInkColor(FevColor inkColor) {
        multiLineTextFieldInputSpecification.setInkColor(inkColor);
    }

    public boolean isUnderlined() {
        return multiLineTextFieldInputSpecification.isUnderlined();
    }

    public void setUnderlined(boolean underlined) {
        multiLineTextFieldInputSpecification.setUnderlined(underlined);
    }

    public boolean isOutlined() {
        return multiLineTextFieldInputSpecification.isOutlined();
    }

    public void setOutlined(boolean outlined) {
        multiLineTextFieldInputSpecification.setOutlined(outlined);
    }

    public FevMasterFormFormStackPath getSelectionFormStackPath() {
        return selectionFormStackPath;
    }


    public FevSelectionListContentsVariety getSelectionListContentsVariety() {
        return selectionListContentsVariety;
    }

    public FevTextBlockExpression getSelectionContentsDescription() {
        return selectionContentsDescription;
    }

    public void setSelectionFormStackPath(
            FevMasterFormFormStackPath selectionFormStackPath) {
        this.selectionFormStackPath = selectionFormStackPath;
    }

    public void setSelectionListContentsVariety(
            FevSelectionListContentsVariety selectionListContentsVariety) {
        this.selectionListContentsVariety = selectionListContentsVariety;
    }

    public void setSelectionContentsDescription(
            FevTextBlockExpression selectionContentsDescription) {
        this.selectionContentsDescription = selectionContentsDescription;
    }

    public FevFieldExpression getTargetFieldExpression() {
        return targetFieldExpression;
    }

    public void setTargetFieldExpression(
            FevFieldExpression targetFieldExpression) {
        this.targetFieldExpression = targetFieldExpression;
    }

    public boolean hasTextSelection() {
        return hasTextSelection;
    }

    public void setHasTextSelection(boolean hasTextSelection) {
        this.hasTextSelection = hasTextSelection;
    }


    /**
     * Superclass state is copied first, then each owned object is taken through its own copy
     * method. The specification copy is re-pointed at this object; otherwise its back-link would
     * still reference the source.
     */
    public void copyData(FevMultiLineTextFieldDataComponentData source) {
        super.copyData(source);
        multiLineTextFieldInputSpecification =
                source.multiLineTextFieldInputSpecification.copy();
        multiLineTextFieldInputSpecification.setDataComponentData(this);
        this.hasTextSelection = source.hasTextSelection;
        selectionFormStackPath = source.selectionFormStackPath.copy();
        // The description is copied with a null owner and then bound to this object's own parent
        // owner field, so it follows the copy's field rather than the source's.
        selectionContentsDescription =
                source.selectionContentsDescription.copy(null);
        selectionContentsDescription.setOwnerField(
                getParentTextFieldAncillaryData().getMasterFormOwnerField());
        selectionListContentsVariety =
                source.getSelectionListContentsVariety().copy();
        // Copied with a null owner, and no owner is assigned afterwards.
        targetFieldExpression = source.targetFieldExpression.copy(null);
    }

    /**
     * Builds a new instance around copyOwner so the parent links refer to the new owner, then
     * copies this object's data into it.
     */
    public FevMultiLineTextFieldDataComponentData copy(
            FevMultiLineTextFieldAncillaryData copyOwner) {
        FevMultiLineTextFieldDataComponentData copy =
                new FevMultiLineTextFieldDataComponentData(copyOwner);
        copy.copyData(this);
        return copy;
    }

    /**
     * Narrows the inherited parent to the multi-line type; on a mismatch it calls Log.fatal before
     * the cast, and if that returns, the cast raises ClassCastException.
     */
    private FevMultiLineTextFieldAncillaryData getParentTextFieldAncillaryData() {
        FevAtomicFieldAncillaryData atomicFieldAncillaryData =
                getParentAtomicFieldAncillaryData();
        if (!(atomicFieldAncillaryData instanceof FevMultiLineTextFieldAncillaryData)) {
            Log.fatal(
                    "Parent of unit atomicfieldpanelcomponents data is not a FevFormRefAncillaryData. It is %s",
                    atomicFieldAncillaryData.getClass());
        }
        return (FevMultiLineTextFieldAncillaryData) atomicFieldAncillaryData;
    }

    @Override
    public FevDimension getSizeCalculatedFromSpec(FevDBState dbState) {
        // Fallback size of 50 by 20 when either count is zero.
        if (getNumberLines() == 0 || getNumberColumns() == 0) {
            return new FevDimension(50, 20);
        }
        // Ten units per column and twenty per line: 40 columns and 5 lines give 400 by 100.
        return new FevDimension(getNumberColumns() * 10, getNumberLines() * 20);
    }

    @Override
    public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState) {
        // Starts from the spec size and applies the fixed layout allowance of width 30 and height
        // 4 through FevDimension.resize.
        FevDimension sizeFromSpec = getSizeCalculatedFromSpec(dbState);
        return sizeFromSpec.resize(getLayoutAllowance().getWidth(),
                getLayoutAllowance().getHeight());
    }

    public FevDimension getLayoutAllowance() {
        return new FevDimension(30, 4);
    }

    /**
     * Builds a mask of getNumberLines() rows, each made of getNumberColumns() copies of the
     * localized lower-case mask character, joined without separators; 20 columns and 3 lines give
     * 60 characters.
     */
    public FevString getLocalizedDataModel() {
        FevStringBuilder fsb = new FevStringBuilder();
        FevChar lowerCaseMaskCharacter =
                FevDescriptionInputSpecification
                        .getLocalizedLowerCaseMaskCharacter();
        // A zero width or height goes to Log.fatal before the repetition is built.
        if (getNumberColumns() == 0 || getNumberLines() == 0) {
            Log.fatal("Expecting a non-zero width and height. Found: [%d,%d]",
                    getNumberColumns(), getNumberLines());
        }
        FevString rowString =
                FevString.getCharRepetition(lowerCaseMaskCharacter,
                        getNumberColumns());
        for (int row = 0; row < getNumberLines(); row++) {
            fsb.append(rowString);
        }
        return fsb.toFevString();
    }

    /**
     * Fits text onto the grid: shorter text is padded with spaces to columns times lines, then cut
     * into lines of exactly numberColumns characters joined by newlines, with none after the last.
     * For example, 3 columns, 2 lines and "abcd" become "abcd  ", then "abc", a newline and "d  ".
     */
    public FevString getMultiLineText(FevString text) {
        FevStringBuilder fsb = new FevStringBuilder();
        if (getNumberColumns() == 0 || getNumberLines() == 0) {
            Log.fatal("Expecting a non-zero width and height. Found: [%d,%d]",
                    getNumberColumns(), getNumberLines());
        }
        int numberColumns = getNumberColumns();
        int numberLines = getNumberLines();
        // Only pads; text at least as long as the grid is left as is, and the substrings below
        // take just its first columns times lines characters.
        if (text.length() < numberColumns * numberLines) {
            text = text.postPadToLength(numberColumns * numberLines,
                    FevChar.SPACE);
        }
        for (int line = 0; line < numberLines; line++) {
            FevString rowString = text.substring(line * numberColumns,
                    (line + 1) * numberColumns);
            fsb.append(rowString);
            if (line < numberLines - 1) {
                fsb.append(FevChar.NL);
            }
        }
        return fsb.toFevString();
    }

    @Override
    public void addComponentToComponentCollection(
            FevAtomicFieldPanel parentAtomicFieldPanel,
            FevAtomicFieldPanelComponentCollection componentCollectionAtomic) {
        // Registers, as the collection's data component, a multi-line text panel component that
        // reads its settings from this object.
        componentCollectionAtomic
                .setDataComponent(new FevAtomicFieldPanelDataComponentMultiLineText(
                        parentAtomicFieldPanel, this));
    }

    /**
     * The field order here is the version 5 read order in readSpecializedData_V5, so changing one
     * means changing the other and the version.
     */
    @Override
    public void writeSpecializedData(FevOutputStream out)
            throws FevStreamException {
        multiLineTextFieldInputSpecification.write(out);
        out.writeBoolean(hasTextSelection);
        selectionFormStackPath.write(out);
        selectionListContentsVariety.write(out);
        targetFieldExpression.write(out);
        selectionContentsDescription.write(out);
    }

    @Override
    public void readSpecializedData(FevInputStream in)
            throws FevStreamException {
        // Versions 2 and 3, and anything above 5, fall to the default branch; version 0 reaches a
        // reader that only calls Log.fatal.
        switch (getVersion()) {
            case 0:
                readSpecializedData_V0(in);
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            case 4:
                readSpecializedData_V4(in);
                break;
            case 5:
                readSpecializedData_V5(in);
                break;
            default:
                Log.fatal(
                        "Unknown version for FevMultiLineTextFieldDataComponentData. %d",
                        getVersion());
        }
        // After any read the object is marked version 5, so the next write uses the current layout
        // regardless of the layout that was read.
        setVersion(TEXT_FIELD_DATA_COMPONENT_VERSION);
        // The readers construct the description with a null owner, so the owner field is attached
        // here after the version-specific read.
        selectionContentsDescription.setOwnerField(
                getParentTextFieldAncillaryData().getMasterFormOwnerField());
    }

    private void readSpecializedData_V0(FevInputStream in)
            throws FevStreamException {
        Log.fatal("Not used.");
    }

    /**
     * Version 1 and version 4 streams hold only the input specification; the selection fields keep
     * their initial empty values.
     */
    private void readSpecializedData_V1(FevInputStream in)
            throws FevStreamException {
        multiLineTextFieldInputSpecification =
                FevMultiLineTextFieldInputSpecification
                        .constructFevMultiLineTextFieldInputSpecificationFromInputStream(in);
        multiLineTextFieldInputSpecification.setDataComponentData(this);
    }

    private void readSpecializedData_V4(FevInputStream in)
            throws FevStreamException {
        multiLineTextFieldInputSpecification =
                FevMultiLineTextFieldInputSpecification
                        .constructFevMultiLineTextFieldInputSpecificationFromInputStream(in);
        multiLineTextFieldInputSpecification.setDataComponentData(this);
    }

    /**
     * Reads fields in the same order that writeSpecializedData writes them; the back-link is set
     * straight after the specification is built.
     */
    private void readSpecializedData_V5(FevInputStream in)
            throws FevStreamException {
        multiLineTextFieldInputSpecification =
                FevMultiLineTextFieldInputSpecification
                        .constructFevMultiLineTextFieldInputSpecificationFromInputStream(in);
        multiLineTextFieldInputSpecification.setDataComponentData(this);
        hasTextSelection = in.readBoolean();
        selectionFormStackPath =
                FevMasterFormFormStackPath
                        .constructFevMasterFormPathFromInputStream(in);
        selectionListContentsVariety =
                new FevSelectionListContentsVariety(in);
        // The field expression is built with a null owner, and none is assigned afterwards.
        targetFieldExpression =
                FevFieldExpression.constructFieldExpressionFromInputStream(null,
                        in);
        selectionContentsDescription =
                FevTextBlockExpression
                        .constructFevTextBlockExpressionFromInputStream(null,
                                in);
    }

    /**
     * Creates the component around its owner, which also stamps the current version, then hands
     * the stream to the inherited read.
     */
    public static FevMultiLineTextFieldDataComponentData constructFevTextFieldDataComponentDataFromInputStream(
            FevMultiLineTextFieldAncillaryData multiLineTextFieldAncillaryData,
            FevInputStream in)
            throws FevStreamException {
        FevMultiLineTextFieldDataComponentData dataComponentData =
                new FevMultiLineTextFieldDataComponentData(
                        multiLineTextFieldAncillaryData);
        dataComponentData.read(in);
        return dataComponentData;
    }

}
