package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevOfficeBackgroundStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFolderClause;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalFolderClause;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A single term placed inside a text block, holding its position, text, font and report format
 * spec. The editing handlers validate each entered value and then check that the term still starts
 * inside its parent block.
 */
public class FevTextBlockTerm extends FevExpressionTerm {

    /**
     * Every term starts at the block origin with empty text, so neither field is null before
     * editing.
     */
    private FevPoint position = new FevPoint(0, 0);
    private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;
    private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;
    private FevPageNumberExpression pageNumberExpression;
    private FevMutableFont font;

    // ~ tells whether placing this column at the given x position would
    // overlap other fields of the containing report.
    public boolean positionChangeCausesColumnOverlap(
        int testXPosition,
        FevDBState dbState) {

        if (!isColumn()) {
            return false;
        }
        int width = getSize(dbState).getWidth();
        return getContainingReportStatement().columnOverlapsFields(
            testXPosition,
            width,
            this,
            dbState);
    }

    /**
     * The check runs only for terms in a report or a GL layout description. Everywhere else it
     * always returns NO_MESSAGE, so a term outside those containers can be placed anywhere.
     */
    private FevEditingMessages checkForOverlaps(FevParseContext parseContext) {

        // ~ Only checks that the top left corner of this term stays within
        //    the bounding rectangle of the parent text block.

        FevTextBlockExpression parentTextBlockExpression =
            getParentTextBlockExpression();

        // The parent's rectangle comes from a model that leaves this term out. That way the term's
        // own extent cannot widen the boundary it is tested against. In a page header or footer,
        // the columns are left out as well.
        FevTextBlock parentTextBlockModel = null;
        if (parentTextBlockExpression.isInPageHeaderOrFooter()) {
            parentTextBlockModel =
                parentTextBlockExpression.getTextBlockModelWithoutTermAndColumns(
                    parseContext.getDBState(),
                    this);
        }
        else {
            parentTextBlockModel =
                parentTextBlockExpression.getTextBlockModelWithoutTerm(
                    parseContext.getDBState(),
                    this);
        }

        FevTextBlock modelOfThisTextBlockTerm =
            getTextBlockModelElement(parseContext.getDBState());

        // The copy is placed at the current position field. A caller that changes position, text
        // or font must do so before calling this for the check to see the new state.
        FevTextBlock modelOfThisTextBlockTermWithUpdatedPosition =
            (FevTextBlock) modelOfThisTextBlockTerm.getCopyWithUpdatedPosition(
                getPosition());

        if (isContainedInReportStatement()
            || getParentTextBlockExpression().isGLDescription()) {

            FevRectangle boundingRectangleOfTermWithUpdatedPosition =
                modelOfThisTextBlockTermWithUpdatedPosition.getBoundingRectangle();

            FevRectangle boundingRectangleOfParent =
                parentTextBlockModel.getBoundingRectangle();

            if (!boundingRectangleOfParent.contains(
                boundingRectangleOfTermWithUpdatedPosition.getTopLeft())) {

                // When a term is in a report, the report message wins even if the parent is also a
                // GL description.
                if (isContainedInReportStatement()) {
                    return new FevEditingMessages(
                        getMessageLayoutID(),
                        "ChangeOutsideBoundary",
                        true);
                }
                // ~ else we must be in GL layout description
                return new FevEditingMessages(
                    getMessageLayoutID(),
                    "ChangeOutsideGLDescriptionBoundary",
                    true);
            }
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Each branch checks the value against a fixed range. The format spec is never modified in
     * place: a copy carrying the new value replaces the textBlockTermReportFormatSpec field.
     * Branches that do not return early fall through to the overlap check at the end.
     */
    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(
        FevParseContext parseContext,
        FevDINumberEntryState dataEntryStateObject,
        int listMemberIndex,
        int updatedValue,
        int updatedStartValue) {

        if (dataEntryStateObject.getID().equalsIgnoreCase(
            "pageNumberDigits")) {

            FevPageNumberExpression pageNumberExpression =
                getPageNumberExpression();

            // Values outside 2..5 are dropped silently: no message, digit count unchanged, and the
            // overlap check still runs.
            if ((updatedValue >= 2) && (updatedValue <= 5)) {
                pageNumberExpression.setNumberPageNumberDigits(updatedValue);
            }
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase("dateTimeGap")) {

            // Values below 2 are ignored without a message, while values above 125 produce one.
            if (updatedValue < 2) {
                return FevEditingMessages.NO_MESSAGE;
            }
            if (updatedValue > 125) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveDateTimeGapMaximum",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldTimestampFormatSpec().getCopyWithUpdatedDateTimeGap(
                    updatedValue);
            //
            // This edit cannot cause overlaps
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberAheadDecimalValueFormat")) {

            // A negative count is ignored without a message. The upper limit is 14 digits.
            if (updatedValue < 0) {
                return FevEditingMessages.NO_MESSAGE;
            }
            if (updatedValue > 14) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxDigitsBefore",
                        this);
                return new FevEditingMessages(message);
            }

            // Digits before and after the decimal point cannot both be zero. The count on the
            // other side is read from the current spec, so setting before=0 is refused while after
            // is 0, and the reverse.
            if (updatedValue == 0 &&
                textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec().getNumberPlacesAfterDecimal() == 0) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "cannotSetAllDigitsToZero",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldUnitValueFormatSpec().getCopyWithUpdatedPlacesBeforeDecimal(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberBehindDecimalValueFormat")) {

            // Same rules as the places before the decimal point, mirrored: negative is ignored,
            // the maximum is 14, and both sides cannot be zero.
            if (updatedValue < 0) {
                return FevEditingMessages.NO_MESSAGE;
            }
            if (updatedValue > 14) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxDigitsAfter",
                        this);
                return new FevEditingMessages(message);
            }

            if (updatedValue == 0 &&
                textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec().getNumberPlacesBeforeDecimal() == 0) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "cannotSetAllDigitsToZero",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldUnitValueFormatSpec().getCopyWithUpdatedPlacesAfterDecimal(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberPagesNumberDigits")) {

            Log.fatal("Not used at the moment");
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "noteFieldDisplayWidth")) {

            if (updatedValue < 50) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinWidthOfNote",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 1000) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxWidthOfNote",
                        this);
                return new FevEditingMessages(message);
            }
            // The cast requires the current spec to be a FevNoteTextBlockTermReportFormatSpec. Any
            // other spec type fails with a ClassCastException. Width must lie in 50..1000.
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedWidth(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "noteFieldDisplayMinimumHeight")) {

            if (updatedValue < 20) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinOfMinimumHeight",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 500) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxOfMinimumHeight",
                        this);
                return new FevEditingMessages(message);
            }
            // Same cast requirement as the note width. Minimum height must lie in 20..500.
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedHeight(updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "descriptionFieldDisplayWidth")) {

            if (updatedValue < 50) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinWidthOfDescription",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 1000) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxWidthOfDescription",
                        this);
                return new FevEditingMessages(message);
            }
            // Description width shares the note spec type and the 50..1000 range.
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedWidth(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "descriptionFieldDisplayMinimumHeight")) {

            if (updatedValue < 20) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 500) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            // Description minimum height shares the note spec type and the 20..500 range.
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedHeight(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "definitionTextBlockScaleFactor")) {

            if (updatedValue < 30) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 400) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            // The entry is a percentage limited to 30..400, stored as a factor. For example, 150
            // becomes 1.5 and 30 becomes 0.3.
            float scaleFactor = ((float) updatedValue) / 100;
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedScaleFactor(
                    scaleFactor);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberStapledFileImageWidth")) {

            if (updatedValue < 32) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinWidthOfImage",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 512) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxWidthOfImage",
                        this);
                return new FevEditingMessages(message);
            }

            // Image width and height must each lie in 32..512.
            textBlockTermReportFormatSpec =
                getFieldImageFormatSpec().getCopyWithUpdatedWidth(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberStapledFileImageHeight")) {

            if (updatedValue < 32) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinHeightOfImage",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 512) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxHeightOfImage",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldImageFormatSpec().getCopyWithUpdatedHeight(
                    updatedValue);
        }
        else {
            Log.fatal(
                "Unknown number entry state id: %s",
                dataEntryStateObject.getID());
        }
        // Every accepted edit except dateTimeGap ends here. This also covers ignored page-number
        // values and ids that only log.
        return checkForOverlaps(parseContext);
    }

    @Override
    public FevString getNumberValueFromLayoutableObject(
        FevParseContext parseContext,
        String id) {

        FevString numberString = null;

        if (id.equalsIgnoreCase("pageNumberDigits")) {
            numberString =
                new FevString(getPageNumberExpression().getNumberPageNumberDigits());
        }
        else if (id.equalsIgnoreCase("numberAheadDecimalValueFormat")) {
            numberString =
                new FevString(getFieldUnitValueFormatSpec().getNumberPlacesBeforeDecimal());
        }
        else if (id.equalsIgnoreCase("numberBehindDecimalValueFormat")) {
            numberString =
                new FevString(getFieldUnitValueFormatSpec().getNumberPlacesAfterDecimal());
        }
        else if (id.equalsIgnoreCase("numberPagesNumberDigits")) {
            Log.fatal("Not used at the moment");
        }
        else if (id.equalsIgnoreCase("noteFieldDisplayWidth")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForNoteField(
                        parseContext.getDBState()).getDisplayWidth());
        }
        else if (id.equalsIgnoreCase("noteFieldDisplayMinimumHeight")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForNoteField(
                        parseContext.getDBState()).getMinimumDisplayHeight());
        }
        else if (id.equalsIgnoreCase("descriptionFieldDisplayWidth")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForDescriptionField(
                        parseContext.getDBState()).getDisplayWidth());
        }
        else if (id.equalsIgnoreCase("descriptionFieldDisplayMinimumHeight")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForDescriptionField(
                        parseContext.getDBState()).getMinimumDisplayHeight());
        }
        else if (id.equalsIgnoreCase("definitionTextBlockScaleFactor")) {
            float scaleFactor =
                getFieldNoteFormatSpecForDefinitionField(
                    parseContext.getDBState()).getScaleFactor();
            // The factor is shown with two decimals, so 1.5 reads "1.50" and 0.3 reads "0.30".
            // This is the factor itself, not the percentage that was entered.
            numberString = FevString.format("%4.2f", scaleFactor);
        }
        else if (id.equalsIgnoreCase("numberStapledFileImageWidth")) {
            numberString =
                new FevString(getFieldImageFormatSpec().getWidth());
        }
        else if (id.equalsIgnoreCase("numberStapledFileImageHeight")) {
            numberString =
                new FevString(getFieldImageFormatSpec().getHeight());
        }
        else if (id.equalsIgnoreCase("dateTimeGap")) {
            numberString =
                new FevString(getFieldTimestampFormatSpec().getDateTimeGap());
        }
        else {
            Log.fatal("Unknown number entry state id: %s", id);
        }
        // If Log.fatal returns, null is returned for numberPagesNumberDigits and for unknown ids.
        return numberString;
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(
        FevParseContext parseContext,
        String id) {

        checkID(id, "textValue");
        return statefulText;
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(
        FevParseContext parseContext,
        FevDIDataEntryState dataEntryStateObject,
        FevStatefulText statefulText) {

        checkID(dataEntryStateObject, "textValue");

        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        // Text that would run past the parent's width is refused before the overlap check, and the
        // stored text stays unchanged.
        if (statefulText.length() + position.getX() >
            getParentTextBlockExpression().getPixelSize().getWidth()) {

            editingMessages =
                new FevEditingMessages(
                    getMessageLayoutID(),
                    "TextDoesNotFit");
        }
        else {
            // The new text is assigned before checkForOverlaps because the check builds the term's
            // model from the current fields. On an error the earlier text is put back, so a
            // rejected edit leaves no trace.
            FevStatefulText savedStatefulText = this.statefulText;
            this.statefulText = statefulText;
            editingMessages = checkForOverlaps(parseContext);
            if (editingMessages.hasError()) {
                this.statefulText = savedStatefulText;
            }
        }
        // The parent is told to handle messages on both the fit-failure and the overlap paths.
        getParentTextBlockExpression().handleMessages();
        return editingMessages;
    }

    public FevEditingMessages willFontCauseOverlaps(
        FevFont updatedFont,
        FevParseContext parseContext) {

        // The font is swapped in so checkForOverlaps measures the term with it. It is restored
        // only on an error, so a font that fits stays applied after this call.
        FevMutableFont saveFont = font;
        font = new FevMutableFont(updatedFont);
        FevEditingMessages editingMessages = checkForOverlaps(parseContext);
        if (editingMessages.hasError()) {
            font = saveFont;
        }
        return editingMessages;
    }

    /**
     * True when the parent text block expression sits directly inside another text block
     * expression.
     */
    private boolean isInTextBlockExpression() {
        FevParseElement containingParseElement =
            getParentTextBlockExpression().getParentParseElement();
        if (containingParseElement instanceof FevExpression) {
            FevExpression containingExpression =
                (FevExpression) containingParseElement;
            if (containingExpression.isTextBlockExpression()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean offerOrganizationFieldChoices(
        FevParseContext parseContext,
        String inId) {

        if (isContainedInReportField()) {
            return true;
        }
        return true;
    }

    @Override
    public boolean isFieldAppropriateForChoosing(
        FevParseContext parseContext,
        FevField field,
        String layoutName) {

        // Only the "fieldSpec" chooser is handled here. Any other layout name is logged and
        // rejected.
        if (layoutName.equalsIgnoreCase("fieldSpec")) {
            return isFieldAppropriateForChoosingFieldSpec(
                parseContext,
                field,
                layoutName);
        }
        else {
            Log.fatal("Unknown field chooser state id: %s", layoutName);
            return false;
        }

    }

    private boolean isFieldAppropriateForChoosingFieldSpec(
        FevParseContext parseContext,
        FevField field,
        String layoutName) {

        if (field.isActionField()) {
            return false;
        }
        if (field.isStapledFile()) {
            return false;
        }
        if (field instanceof FevReportField) {
            return false;
        }

        // The label comparison below applies only when a containing definition, procedure, report
        // field, form ref or stapled file field exists. Outside a report it rejects the field that
        // owns this text block.
        FevField parentField = getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField();

        if (parentField != null &&
            !getParentTextBlockExpression().isContainedInReportStatement() &&
            getParentTextBlockExpression().getOwnerField().getLabel().equals(
                field.getLabel())) {
            return false;
        }

        // ~ outside of reports and director group form properties, reject
        //    definition fields that depend on the field holding this text block.

        if (getParentTextBlockExpression().getOwnerField() != null) {
            // An owner field with no parent form marks director group form properties. There the
            // dependency test is skipped.
            boolean inDirectorGroupFormProperties =
                (getParentTextBlockExpression().getOwnerField().getParentForm() == null);

            if (field.isDefinitionField()
                && !getParentTextBlockExpression().isContainedInReportStatement()
                && !inDirectorGroupFormProperties) {

                // The containing field's index in its form, together with the master form's type,
                // identifies the field that a chosen definition must not depend on.
                int textBlockExpressionIndex =
                    getContainingDefinitionOrProcedureFieldOrReportFieldOrFormRef().getIndexInForm();
                FevString formTypeOfContainingMasterForm =
                    getContainingDefinitionOrProcedureFieldOrReportFieldOrFormRef().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if (definitionField.getDefinitionExpression().isDependentOn(
                    formTypeOfContainingMasterForm,
                    textBlockExpressionIndex, // own field
                    parseContext.getDBState())) {
                    return false;
                }
            }
        }

        // Fields in nested text blocks get the action, stapled-file, report-field, self-reference
        // and dependency checks above. After that, all remaining rules come from the nested-block
        // check, and the checks below do not run for them.
        if (isInTextBlockExpression()) {

            return isFieldAppropriateForChoosingInTextBlockExpression(
                parseContext,
                field,
                layoutName);
        }

        if (field.isVoided()) {
            return false;
        }

        // Report page headers and footers accept no fields from this chooser.
        if (isContainedInReportPageHeaderClause() ||
            isContainedInReportPageFooterClause()) {
            return false;
        }
        // At report level 0, the form name field cannot be chosen inside a report field.
        if (isContainedInReportField() &&
            (getReportLevel() == 0) &&
            (field.getLabel().equals(
                FevFormAndFieldCharacteristics.FORM_NAME_LABEL))) {

            return false;
        }

        if (field.isListField()) {
            return false;
        }

        if (field.isDefinitionField()) {

            FevDefinitionField definitionField =
                (FevDefinitionField) field;
            // Only definitions whose expression is completely defined are offered, because their
            // result type is needed next.
            if (!definitionField.getDefinitionExpression().isCompletelyDefined(
                parseContext.getDBState())) {
                return false;
            }

            FevExpressionResultType expressionResultType =
                definitionField.getExpressionResultType(parseContext.getDBState());

            // ~ Eliminate definitions that evaluate to a form stack.

            if (expressionResultType.isFormStackType()) {
                return false;
            }

        }

        FevParseElement textBlockOwner =
            getParentTextBlockExpression().getParentParseElement();

        // For entity folder, fiscal folder and office background owners, the owner has the last
        // word. All other owners accept any field that got this far.
        if (textBlockOwner instanceof FevEntityFolderClause ||
            textBlockOwner instanceof FevFiscalFolderClause ||
            textBlockOwner instanceof FevOfficeBackgroundStatement) {

            // let the owning statement decide

            return textBlockOwner.isFieldAppropriateForChoosing(
                parseContext,
                field,
                layoutName);
        }
        else {
            return true;
        }
    }

}
