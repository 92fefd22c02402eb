/*
 * Models a text block: an ordered list of terms placed inside a pixel-sized rectangle, with
 * optional layout info and page graphics. Layout-script callbacks drive editing: a click on the
 * dynamic textBlock area opens, closes or creates a term (tracked by currentEditTermIndex), choice
 * clicks resize the block or cycle its ink colour, and page-graphics callbacks swap in edited
 * graphics. Report code feeds column definitions through setUpColumns, which adds, updates or
 * prunes column terms. eval and evaluateToTextBlock turn terms into positioned elements and grow
 * the height to fit, while writeExpressionData and the versioned readers persist the same fields
 * in one order.
 */
package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableTextBlockTextPath;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevColoredRectangle;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevLineSegment;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIPageGraphicsState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDISubordinateLayoutState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFolderClause;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalFolderClause;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatementClause;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelBlockClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelSectionClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageFooterClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeaderClause;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.report.block.FevColumnValues;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockElement;
import com.lanrevel.text.block.FevTextBlockLayoutInfo;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Terms stay in list order, and that order is the identity used by currentEditTermIndex, the sort
 * and selection maps, and the text paths handed out for translation. Inserting or removing a term
 * therefore shifts every later index.
 */
public class FevTextBlockExpression extends FevExpression  {
    /**
     * Version this class writes. readExpressionData upgrades any older stream to it, and
     * writeExpressionData produces the field order that readExpressionData_V4 expects.
     */
    private static final byte CURRENT_VERSION = 4;
    
    /**
     * Added to getUniqueErrorMessageID() to form the ID under which the allMustBeChosen message is
     * set and removed. setAllMustBeChosenMessage and removeAllMustBeChosenMessage must compute the
     * same sum.
     */
    public static final int ALL_MUST_BE_CHOSEN_ERRROR_MESSAGE_ID = 11;
    
    /**
     * Default limits used when the parent is neither an entity nor a fiscal folder clause. Rows
     * feed the sizeDown cap (rows × 4 cells) and columns the sizeRight cap, counted in nominal
     * characters.
     */
    private static final int MAXIMUM_NUMBER_ROWS = 100;
    private static final int MAXIMUM_NUMBER_COLUMNS = 132;
    /**
     * Used only as the list-header floor in the sizeUp handlers: a height below 6 five-pixel cells
     * (30 px) is refused when the block has no owning field.
     */
    private static final int DEFAULT_NUMBER_VERTICAL_CELLS = 5;
    private static final int DEFAULT_NUMBER_HORIZONTAL_CELLS = 40;
    /**
     * Number of five-pixel cells that each major size choice adds or removes, i.e. 50 px per
     * click.
     */
    private static final int MAJOR_SIZE_CHANGE = 10;
    
    /**
     * Size in pixels, width by height. The size choices step heights in five-pixel cells and
     * widths in ten-pixel nominal characters. This is the first value persisted in the stream.
     */
    private FevDimension pixelSize = new FevDimension(200, 25);
    /**
     * Ordered terms; see the class comment for why positions in this list matter.
     */
    private ArrayList<FevTextBlockTerm> textBlockTerms = new ArrayList<FevTextBlockTerm>();

    // Non-persistent transient information
    private boolean fixedWidth = false;
    /**
     * -1 means no term is open. cleanTextBlockTerms, setUpColumns and handleDynamicStateClick
     * renumber or clamp it whenever terms are removed, to keep it below textBlockTerms.size().
     */
    private int currentEditTermIndex = -1;  // Only one can be edited at a time
    /**
     * One flag per term, filled with false after each read and copied by copyData; nothing else in
     * this class reads it.
     */
    private ArrayList<Boolean> termEditModeFlags = new ArrayList<Boolean>();

    /**
     * Passed along with each eval result; this class does not set, copy or persist it.
     */
    private FevColumnValues columnValues;
    
    /**
     * Index into FevComponentData's ink colours. It is -1 until the first colorChoice click, which
     * moves it to 0; after the maximum it wraps back to 0.
     */
    private int inkColorIndex  = -1;

    // Helps make text block term unique
    private int textBlockTermUniqueErrorMessageID = 0;
    
    /**
     * Layout info persisted from version 2 on. copyData shares the same reference with the copy.
     */
    private FevTextBlockLayoutInfo textBlockFormat;
    /**
     * Page graphics persisted from version 3 on. getPageGraphics creates it on first use and
     * handlePageGraphicsClick replaces it wholesale. The translation accessors index into its
     * formats and assume it is non-null.
     */
    private FevPageGraphics textBlockPageGraphics;
    /**
     * Plain holder set from outside; copyData does not copy it and it is not written to the
     * stream.
     */
    private FevDataEntryFormSetSelectionPage containingDataEntryFormSetSelectionPage;

    /**
     * Declares the editor: dynamicGroup with the textBlock dynamic subordinate, the sizeUpDown and
     * sizeLeftRight groups of size choices, the textBlockPageGraphics state, and editGroup with
     * the textBlockTerm subordinate. Each ID here must match a string tested in the
     * layoutable-object callbacks below, which compare ignoring case. The sizeUp choices carry a
     * minus label because they shrink the height.
     */
    private static final String LAYOUT_SCRIPT = "^layout:TextBlockExpression^^view:init^^group:marginGroup:backgroundColor;transparent:suppressNewLine^\n^group:dynamicGroup:backgroundColor;Paper pink:suppressNewLine^^tab:3:noindent^^SubordinateLayout:textBlock:dynamic^^/group^^group:sizeUpDown^^choice:sizeUp:-\u2191^ ^choice:sizeDown:+\u2193^    ^choice:majorSizeUp:--\u2191^ ^choice:majorSizeDown:++\u2193^^/group^^group:sizeLeftRight^\n^choice:sizeLeft:-\u2190^ ^choice:sizeRight:+\u2192^^/group^\n   ^pageGraphics:textBlockPageGraphics^  ^tab:80^^MessageDisplay:MessageDisplay^\n^group:editGroup:suppressNewLine^^SubordinateLayout:textBlockTerm^^/group^^/group^^/view^^/layout^";
    private static final int ERROR_ID_ALL_MUST_BE_CHOSEN = 1;
    private static final int ERROR_ID_ALL_MUST_BE_AT_LEAST_TWO = 2;
    /**
     * Messages are looked up by key under the layout named by getMessageLayoutID. ~ownerFieldName~
     * in allMustBeChosen is filled in by getProxyFromLayoutableObject.
     */
    private static final String MESSAGE_SCRIPT = "^layout:TextBlockExpressionMessages^^view:messages^^message:OverlappingTextBlockTerms:Fields overlap in text block.^^message:Cannot add because of overlap:This field cannot be added as it would cause an overlap.^^message:allMustBeChosen:All the parts of the text block definition \"~ownerFieldName~\"\nmust be chosen.^^message:cannotChangeSizeBecauseOfDependencies:we are sorry but you cannot make this text block larger\nas it is used elsewhere.^^message:cannotChangeSizeBelowListHeaderMinimum:we are sorry but you cannot make this text block smaller as a list header has a minimum size.^^/view^^/layout^";
    
    //----------------------------------------------------------------------
    public  FevTextBlockExpression(FevParseElement  parentParseElement)  { 
        // The parent is stored first so that isContainedInReportStatement can walk up from it.
        // Text blocks inside a report statement start with fixed width, which hides the
        // sizeLeftRight group.
        super(parentParseElement);
            
        // Handle value written as the start and end marker around this expression's data and
        // checked again on read.
        handle = 1015;
        setVersion(CURRENT_VERSION);
        
        if (isContainedInReportStatement()) {
        	fixedWidth = true;
        }
    }

    //----------------------------------------------------------------------
    public boolean isSelectionListHeaderOrFooter() {
    	// Only the two folder clause types can say whether this block is their header or footer;
    	// any other parent yields false.
    	FevParseElement parentParseElement = getParentParseElement();
    	if (parentParseElement instanceof FevFiscalFolderClause) {
    		FevFiscalFolderClause fiscalFolderClause = (FevFiscalFolderClause) parentParseElement;
    		return fiscalFolderClause.isHeaderOrFooter(this);
    	}
    	else if (parentParseElement instanceof FevEntityFolderClause) {
    		FevEntityFolderClause entityFolderClause = (FevEntityFolderClause) parentParseElement;
    		return entityFolderClause.isHeaderOrFooter(this);
    	}
    	else {
    		return false;
    	}
    }

    //----------------------------------------------------------------------
    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    //----------------------------------------------------------------------
    public boolean isGLDescription() {
        // True only when the owning definition field carries the transaction GL posting
        // description label. Outside a definition field there is no label to test, so the result
        // is false.
        if (isContainedInDefinitionField()) {
            FevDefinitionField definitionField = getContainingDefinitionField();
            return definitionField.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
        }
        else {
            return false;
        }     
    }

    //----------------------------------------------------------------------
    public boolean isTransactionDate() {
        // Same test as isGLDescription, made against the transaction-date label.
        if (isContainedInDefinitionField()) {
            FevDefinitionField definitionField = getContainingDefinitionField();
            return definitionField.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE);
        }   
        else {
            return false;
        }
    }

    //----------------------------------------------------------------------
    @Override
    public void setOwnerField(FevField ownerField) {
        super.setOwnerField(ownerField);
        // A GL posting description gets a fixed width sized to its default text.
        // getGroupVisibilityFromLayoutableObject also hides its size choices.
        if (isGLDescription()) {
            fixedWidth = true;

            FevString defaultText = FevLayoutScriptManager.getMessageText(FevMasterForm.getMessageLayoutID(), "GLPostingDescriptionDefaultText");
            int width;
            // Without a default font each character counts as 10 px, so a 30-character default
            // text gives 300 px. With a font, the width is the length times the font's character
            // width, truncated to int.
            if (FevFont.getDefaultFont() == null) {
                width = defaultText.length()*10;
            }
            else {
                width = (int) (defaultText.length()*FevFont.getDefaultFont().getWidth());
            }
            // Height is fixed at 20 px, replacing whatever size the block had before.
            pixelSize = new FevDimension(width, 20);
        }
    }

    //----------------------------------------------------------------------
    public FevReportLevelBlockClause getParentReportLevelBlockClause() {
        // getReportLevel and the non-header branch of setUpColumns depend on the parent being a
        // report level block clause. Any other parent is reported through Log.fatal before the
        // cast.
        FevParseElement parseElement = getParentParseElement();
        if (!(parseElement instanceof FevReportLevelBlockClause)) {
            Log.fatal("Expecting FevReportLevelBlockClause. Found: %s", parseElement.getClassName());
        }
        return (FevReportLevelBlockClause) parseElement;
    }
    
    //----------------------------------------------------------------------
    public boolean isParentReportLevelBlockClause() {
    	// Non-fatal form of the check in getParentReportLevelBlockClause, for callers that must
    	// test first.
    	FevParseElement parseElement = getParentParseElement();
    	return parseElement instanceof FevReportLevelBlockClause;
    }
    
    //----------------------------------------------------------------------
    public FevTextBlockTerm getTextBlockTerm(int index) {
        // The index is into textBlockTerms; an out-of-range value throws from ArrayList.get.
        return textBlockTerms.get(index);
    }

    //----------------------------------------------------------------------
    public FevString getFormTypeOfSectionClauseForms(FevDBState dbState) {
        // Returns null when the block clause is not inside a section clause, so callers must treat
        // null as "no section form type". setUpColumns tests for null before comparing.
        FevReportLevelSectionClause reportLevelSectionClause = getParentReportLevelBlockClause().getContainingReportLevelSectionClause();
        if (reportLevelSectionClause == null) {
            return null;
        }
        else {
            return reportLevelSectionClause.getFormTypeOfFormStackMembers(dbState);
        }
    }

    //----------------------------------------------------------------------
    public boolean isInPageHeaderOrFooter() {
        // Judged from the direct parent only. The result decides whether column terms are left out
        // of evaluation and of the bottom-right calculation.
        return (this.getParentParseElement() instanceof FevReportPageHeaderClause) || (this.getParentParseElement() instanceof FevReportPageFooterClause);
    }

    //----------------------------------------------------------------------
    @Override
    public FevReportStatement getContainingReportStatement() {
        // Overrides the inherited lookup to go through the parent clause, which must be a
        // FevReportStatementClause.
        FevParseElement parseElement = getParentParseElement();
        if (!(parseElement instanceof FevReportStatementClause)) {
            Log.fatal("Expecting FevReportStatementClause. Found: %s", parseElement.getClassName());
        }
        FevReportStatementClause reportStatementClause = (FevReportStatementClause) parseElement;
        return reportStatementClause.getContainingReportStatement();
    }

    //----------------------------------------------------------------------
    public FevDataEntryFormSetSelectionPage getContainingDataEntryFormSetSelectionPage() {
        return containingDataEntryFormSetSelectionPage;
    }

    //----------------------------------------------------------------------
    public void setContainingDataEntryFormSetSelectionPage(FevDataEntryFormSetSelectionPage containingDataEntryFormSetSelectionPage) {
        this.containingDataEntryFormSetSelectionPage = containingDataEntryFormSetSelectionPage;
    }
    
    //----------------------------------------------------------------------
    public int getMaximumNumberLines() {
    	// Entity folder contents descriptions use that clause's own limit, fiscal folders allow 5
    	// lines, and everything else allows 100. The sizeDown handlers multiply this by 4 to get a
    	// cell cap: 5 lines gives 20 cells, i.e. 100 px.
    	FevParseElement parseElement = getParentParseElement();
    	if (parseElement instanceof FevEntityFolderClause) {
    		return FevEntityFolderClause.MAXIMUM_NUMBER_LINES_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK;
    	} else if (parseElement instanceof FevFiscalFolderClause) {
    		return 5;
    	} else {
    		return MAXIMUM_NUMBER_ROWS;
    	}
    }
    
    //----------------------------------------------------------------------
    public int getMaximumNumberColumns() {
    	// Width limit in nominal characters, checked by the sizeRight choice: 160 for fiscal
    	// folders, the entity clause constant for entity folders, otherwise 132.
    	FevParseElement parseElement = getParentParseElement();
    	if (parseElement instanceof FevEntityFolderClause) {
    		return FevEntityFolderClause.MAXIMUM_NUMBER_COLUMNS_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK;
    	}
    	else if (parseElement instanceof FevFiscalFolderClause) {
    		return 160;
    	}
    	else {
    		return MAXIMUM_NUMBER_COLUMNS;
    	}
    }
    
    //----------------------------------------------------------------------
    public FevDimension  getPixelSize() {
        return pixelSize;
    }
    
    //----------------------------------------------------------------------
    public FevDimension getSizeInNominalCharacters() {
        // Converts through FevFont, so the result depends on that class's nominal character
        // metrics. The sizeLeft and sizeRight handlers step from this value.
        return FevFont.convertPixelDimensionToNominalCharacterDimension(getPixelSize());
    }
    
    //----------------------------------------------------------------------
    public void setPixelSize(FevDimension pixelSize) {
        this.pixelSize = pixelSize;
    }
    
    //----------------------------------------------------------------------
    public void setPixelSizeFromNominalCharacterSize(FevDimension nominalCharacterSize) {
        // Applies the same scaling by 10 and 20 that convertCharacterSizeToPixelSize applies to
        // sizes read from version 0 to 3 streams.
        pixelSize = nominalCharacterSize.scale(10, 20);
    }
    
    //----------------------------------------------------------------------
    public void addTextBlockTerm(FevTextBlockTerm textBlockTerm) {
        // Appends at the end, so the new term takes the highest index. Unlike createTextBlockTerm,
        // no overlap test or edit-index change is made here.
        textBlockTerms.add(textBlockTerm);
    }
    
    //----------------------------------------------------------------------
    public void removeTextBlockTerm(FevTextBlockTerm textBlockTerm) {
        // Removes the first equal term. currentEditTermIndex is not adjusted here, so a caller
        // that removes a term before the edited one must renumber it.
        textBlockTerms.remove(textBlockTerm);
    }
    
    //----------------------------------------------------------------------
    public FevTextBlockExpression getUpdateCopyWithFixedWidthInPixels(FevParseElement parentOfCopy, int fixedWidthInPixels) {
        // The copy is made through copy(), whose constructor may already have set fixedWidth from
        // the new parent. fixedWidth is then forced true and only the width is replaced, keeping
        // the original height in pixels.
        FevTextBlockExpression copy = copy(parentOfCopy);
        copy.fixedWidth = true;
        copy.pixelSize = new FevDimension(fixedWidthInPixels, pixelSize.getHeight());
        return copy;
    }

    //----------------------------------------------------------------------
    @Override
    public FevString getLayoutScript() {
        // Every instance returns the same static script.
        return getStaticLayoutScript();
    }
    
    //----------------------------------------------------------------------
    private void checkTermIndex(int index) {
        if (index < 0 || index >= textBlockTerms.size()) {
            Log.fatal("Drawer index (%d) out of range [0,%d]", index, textBlockTerms.size()-1);
        }
    }
    
    //----------------------------------------------------------------------
    public void cleanTextBlockTerms(FevParseContext parseContext) {
        // Walks from the end so that removing a term does not shift the indices still to be
        // visited. Terms of zero width or flagged deleted are dropped, and the edit index follows
        // them. With terms 0..4 and edit index 3, removing term 1 makes the index 2; removing term
        // 3 itself clears it to -1.
        for (int i = textBlockTerms.size()-1; i >= 0; i--) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (textBlockTerm.getSize(parseContext.getDBState()).getWidth() == 0 || textBlockTerm.isDeleted()) {
                textBlockTerms.remove(i);
                if (currentEditTermIndex == i) {
                    currentEditTermIndex = -1;
                }
                else if (currentEditTermIndex > i) {
                    currentEditTermIndex--;
                    // Keeps the decremented index within the shortened list.
                    if (currentEditTermIndex >= textBlockTerms.size()) {
                        currentEditTermIndex = textBlockTerms.size()-1;
                    }
                }
            }
        }
    }
    
    //----------------------------------------------------------------------
    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
        // Each term updates its own master form versions; the expression holds none of its own.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            textBlockTerm.fixMasterFormVersions(masterFormDBVersion);
        }
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        // Stops at the first dependent term; an empty block depends on nothing.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
  
            if (textBlockTerm.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }
        return false;
    }
    
    //----------------------------------------------------------------------
    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        // Reports only the first dependent term found, wrapped with this expression's description.
        // Null means no term depends on the field.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (textBlockTerm.isDependentOn(formType, fieldIndex, dbState)) {
                return new FevParseTraceInfo(getDescription(), textBlockTerm);
            }
        }
        return null;
    }
    
    //----------------------------------------------------------------------
    @Override
    public FevTextBlockExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
        // The result carries the evaluated block, a type built from the design model without a
        // format spec, and the current columnValues.
        FevTextBlock textBlock = evaluateToTextBlock(executionContext, null);
        return new FevTextBlockExpressionResult(new FevTextBlockExpressionResultType(getTextBlockModel(executionContext.getDBState(), null)), textBlock, columnValues);
    }
    
    //----------------------------------------------------------------------
    @Override
    public FevTextBlock evaluateToTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
        // Evaluate each term.
        FevTextBlock textBlock = new FevTextBlock(pixelSize);
        // Elements are collected first and installed in one step, because the block is rebuilt by
        // copy-with methods rather than changed in place.
        ArrayList<FevTextBlockElement> textBlockElements = new ArrayList<FevTextBlockElement>();
        // Graphics lifted from nested blocks are added to the object copy() returns, not directly
        // to textBlockPageGraphics. The value is null when this block has no graphics of its own.
        FevPageGraphics adjustedPageGraphics = (textBlockPageGraphics != null) ? textBlockPageGraphics.copy() : null;
        // Lay out terms and handle non whole form page graphics
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (!(textBlockTerm.isColumn() && isInPageHeaderOrFooter())) {  // Columns are never included in header or footer text blocks
                // Each element is re-parented to the new block and placed at its term's design
                // position before it is kept.
                FevTextBlockElement textBlockElement = textBlockTerm.getTextBlockElement(executionContext);
                textBlockElement = textBlockElement.getCopyWithUpdatedParentTextBlock(textBlock);
                textBlockElement = textBlockElement.getCopyWithUpdatedPosition(textBlockTerm.getPosition());
                textBlockElements.add(textBlockElement);
                // Page graphics of a nested text block are lifted into a copy of this block's own
                // page graphics, or into new ones when it has none, at the nested block's position.
                // This is so they still draw after flattening.
                if (textBlockElement instanceof FevTextBlock) {
                	FevTextBlock returnedTextBlock = (FevTextBlock) textBlockElement; 
                	FevPageGraphics returnedTextBlockPageGraphics = returnedTextBlock.getTextBlockPageGraphics();
                	if (returnedTextBlockPageGraphics != null) {
                		// When this block has no graphics, the first nested graphics found supply
                		// the description and type.
                		if (adjustedPageGraphics == null)
                			adjustedPageGraphics = new FevPageGraphics(returnedTextBlockPageGraphics.getDescription(), returnedTextBlockPageGraphics.getFormOrReportType());
                		adjustedPageGraphics.addNonWholeFormPageGraphicsToTop(returnedTextBlockPageGraphics.getPageGraphicsFormats(), textBlockElement.getPosition());
                	}
                }
            }
        }
        // Installs all elements, then attaches the adjusted graphics after adapting them to the
        // execution context for report display.
        textBlock = textBlock.getCopyWithUpdatedTextBlockElements(textBlockElements);
        if (adjustedPageGraphics != null) {
            adjustedPageGraphics.adjustPageGraphicsForReportDisplay(executionContext);
            textBlock = textBlock.getCopyWithUpdatedTextBlockPageGraphics(adjustedPageGraphics);
        }
        // Relayout runs only when some element reported a layout change.
        if (textBlock.hasLayoutChanges()) {
            textBlock = textBlock.layoutFields();
        }
        // Check to see if height needs to be extended to accommodate any terms
        int textBlockMarginBottom = 0;
        // Only elements that now reach below the block and carry layout info can grow it, and the
        // growth keeps the element's designed gap to the bottom edge. Example: the block is 80 px
        // high, and an element at y 40 grew to 60 px (bottom 100) but was designed 30 px high
        // (bottom 70). The gap is 10, so the block becomes 110 px.
        Iterator i = textBlockElements.iterator();
        while (i.hasNext()) {
            FevTextBlockElement textBlockElement = (FevTextBlockElement) i.next();
            FevDimension textBlockElementSizeInPixels = textBlockElement.getSizeInPixels();
            FevPoint textBlockElementPosition = textBlockElement.getPosition();
            int bottomY = textBlockElementPosition.getY() + textBlockElementSizeInPixels.getHeight();
            if (bottomY > textBlock.getSizeInPixels().getHeight()) {
                FevTextBlockLayoutInfo textBlockLayoutInfo = textBlockElement.getTextBlockLayoutInfo();
                if (textBlockLayoutInfo != null) {
                    FevDimension designSize = textBlockElement.getTextBlockLayoutInfo().getDesignSize();
                    int designBottomY = textBlockElement.getPosition().getY() + designSize.getHeight();
                    int gap = textBlock.getSizeInPixels().getHeight() - designBottomY;
                    textBlockMarginBottom = Math.max(bottomY+gap, textBlockMarginBottom);
                }
            }
        }
        FevDimension sizeInPixels = textBlock.getSizeInPixels();
        // Only the height is replaced here, and only upward; the current width is kept.
        if (textBlockMarginBottom > sizeInPixels.getHeight()) {
            FevDimension updatedSizeInPixels = new FevDimension(sizeInPixels.getWidth(), textBlockMarginBottom);
            textBlock = textBlock.getCopyWithUpdatedSizeInPixels(updatedSizeInPixels);
        }
        return textBlock;
    }

    //----------------------------------------------------------------------
    public FevColumnValues getColumnValues() {
        return columnValues;
    }
    
    //---------------------------------------------------------------------------
    @Override
    public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
        // Builds the design-time picture of the block: one model element per term at its position,
        // plus the stored page graphics. The result is outlined so it stands out in the layout.
        FevTextBlock textBlockModel = new FevTextBlock(pixelSize);
        
    	// A non-null spec must be a FevNoteTextBlockTermReportFormatSpec, or the cast throws
    	// ClassCastException. Its scale factor is applied before any term is added.
    	if (textBlockTermReportFormatSpec != null) {
    		FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
    		float scaleFactor = noteTextBlockTermReportFormatSpec.getScaleFactor();
    		textBlockModel = (FevTextBlock) textBlockModel.getCopyWithUpdatedScaleFactor(scaleFactor);
    	}
        
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            FevTextBlock elementTextBlockModel = textBlockTerm.getTextBlockModelElement(dbState);
            textBlockModel = textBlockModel.getCopyWithAddedTextBlockElement(textBlockTerm.getPosition(), elementTextBlockModel);
        }

        if (textBlockPageGraphics != null) {
            textBlockModel = textBlockModel.getCopyWithUpdatedTextBlockPageGraphics(textBlockPageGraphics);
        }
        textBlockModel.setOutlined(true);   // Make appear like a textblock in the layout
        return textBlockModel;
    }
    
    //----------------------------------------------------------------------
    public FevTextBlock getTextBlockModelWithoutTerm(FevDBState dbState, FevTextBlockTerm textBlockTermToExclude) {
        // Like getTextBlockModel without the scale factor, page graphics and outline, and with
        // every term equal to the given one left out. Under Java's equals contract, passing null
        // keeps all terms.
        FevTextBlock textBlockModel = new FevTextBlock(pixelSize);
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (!textBlockTerm.equals(textBlockTermToExclude)) {
                FevTextBlock elementTextBlockModel = textBlockTerm.getTextBlockModelElement(dbState);
                textBlockModel = textBlockModel.getCopyWithAddedTextBlockElement(textBlockTerm.getPosition(), elementTextBlockModel);
            }
        }
        return textBlockModel;
    }
    
    //----------------------------------------------------------------------
    public FevTextBlock getTextBlockModelWithoutTermAndColumns(FevDBState dbState, FevTextBlockTerm textBlockTermToExclude) {
        // Also leaves out column terms, so only non-column terms remain in the model.
        FevTextBlock textBlockModel = new FevTextBlock(pixelSize);
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (!textBlockTerm.equals(textBlockTermToExclude) && !textBlockTerm.isColumn()) {
                FevTextBlock elementTextBlockModel = textBlockTerm.getTextBlockModelElement(dbState);
                textBlockModel = textBlockModel.getCopyWithAddedTextBlockElement(textBlockTerm.getPosition(), elementTextBlockModel);
            }
        }
        return textBlockModel;
    }

    //----------------------------------------------------------------------
    @Override
    public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
        // The type is derived from the unscaled design model, so it reflects the stored terms
        // rather than any evaluated values.
        return new FevTextBlockExpressionResultType(getTextBlockModel(dbState, null));
    }

    //----------------------------------------------------------------------
    @Override
    public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
        // Terms are parse elements, so the inherited combinePageNumberLists can gather their page
        // number expressions.
        ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
        parseElementsList.addAll(textBlockTerms);
        return combinePageNumberLists(parseElementsList);
    }
    
    //----------------------------------------------------------------------
    public int getMaxColumnIndex() {
        // Returns -1 for an empty block. Every term's getColumnIndex value is counted, not only
        // those of column terms.
        int maxColumnID = -1;
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            maxColumnID = Math.max(maxColumnID, textBlockTerm.getColumnIndex());
        }
        return maxColumnID;
    }
    
    //----------------------------------------------------------------------
    public boolean columnOverlaps(int columnPosition, int columnWidth, FevTextBlockTerm probeTextBlockTerm, FevDBState dbState) {
        // Compares horizontal extents only and ignores y. A column at 30 with width 10 spans
        // 30..39, so a term spanning x 35..50 overlaps and one ending at x 29 does not. The probe
        // term itself is skipped.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (!textBlockTerm.equals(probeTextBlockTerm)) {
                FevPoint textBlockTermBottomRight = textBlockTerm.getPixelPositionOfBottomRight(dbState);
                FevPoint textBlockTermPosition = textBlockTerm.getPosition();
               
                int columnStopCol = columnPosition + columnWidth - 1;
                if (textBlockTermPosition.getX() <= columnStopCol && textBlockTermBottomRight.getX() >= columnPosition)  {
                    return true;
                }
            }
        }
        return false;
    }

    //----------------------------------------------------------------------
    public boolean columnOverlapsFields(int columnPosition, int columnWidth, FevTextBlockTerm probeTextBlockTerm, FevDBState dbState) {
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            // Same horizontal test as columnOverlaps, but column terms are ignored, so only
            // non-column terms can clash.
            if (!textBlockTerm.isColumn()) {
                if (!textBlockTerm.equals(probeTextBlockTerm)) {
                    FevPoint textBlockTermBottomRight = textBlockTerm.getPixelPositionOfBottomRight(dbState);
                    FevPoint textBlockTermPosition = textBlockTerm.getPosition();
                   
                    int columnStopCol = columnPosition + columnWidth - 1;
                    if (textBlockTermPosition.getX() <= columnStopCol && textBlockTermBottomRight.getX() >= columnPosition)  {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //----------------------------------------------------------------------
    public boolean columnOverlapsFieldsInHeaderOrFooterBlock(int columnX, int columnWidth, FevTextBlockTerm probeTextBlockTerm, FevDBState dbState) {
        // The column's total is treated as a horizontal segment at the probe term's y, from
        // columnX to columnX+width, and a term overlaps when its bounding rectangle meets that
        // segment. A probe that is itself a column makes the test false for every term.
        int columnTotalValueY = probeTextBlockTerm.getPosition().getY();
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (!textBlockTerm.isColumn() && !probeTextBlockTerm.isColumn()) {
                if (!textBlockTerm.equals(probeTextBlockTerm)) {
                    FevRectangle rectangle = textBlockTerm.getBoundingRectangle(dbState);
                    if (rectangle.intersectsLineSegment(new FevLineSegment(columnX, columnTotalValueY, columnX + columnWidth, columnTotalValueY))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //----------------------------------------------------------------------
    public void setUpColumns(FevParseContext parseContext, ArrayList<FevColumnTextBlockTermInfo> columnInfos) {
        // Works in three passes over the column infos. First, stale column terms are removed: in a
        // page header or footer every term with an info's column index goes, and elsewhere only a
        // term whose totalled field's form type differs from the section's. Second, each info adds
        // or updates its term. Third, column terms with no matching info are dropped.
        if (isContainedInReportPageHeaderClause() || isContainedInReportPageFooterClause()) {
            Iterator it = columnInfos.iterator();
            while (it.hasNext()) {
                FevColumnTextBlockTermInfo columnTextBlockTermInfo = (FevColumnTextBlockTermInfo) it.next();
                
                // Remove all terms with that index
                int columnIndex = columnTextBlockTermInfo.getColumnIndex();
                // Indices are taken against the current list before it is replaced. The edit index
                // drops by one for each removed term at a lower position.
                ArrayList<Integer> columnTermIndices = getTextBlockTermIndicesForColumnIndex(columnIndex);
                ArrayList<FevTextBlockTerm> updatedTextBlockTerms = new ArrayList<FevTextBlockTerm>();
                
                // Builds a separate list to remove from, so the index-based lookups below still
                // see the list as it was.
                Iterator j = textBlockTerms.iterator();
                while (j.hasNext()) {
                    updatedTextBlockTerms.add((FevTextBlockTerm) j.next());
                }
                 
                Iterator it2 = columnTermIndices.iterator();
                while (it2.hasNext()) {
                    int columnTermIndex = ((Integer)it2.next()).intValue();
                    FevTextBlockTerm columnTextBlockTerm = textBlockTerms.get(columnTermIndex);
                    if (columnTextBlockTerm != null) {
                        updatedTextBlockTerms.remove(columnTextBlockTerm);
                        if (currentEditTermIndex > columnTermIndex) {
                            currentEditTermIndex--;
                        }
                    }
                }
                textBlockTerms = updatedTextBlockTerms;
            }
        }
        else {
            Iterator it = columnInfos.iterator();
            while (it.hasNext()) {
                FevColumnTextBlockTermInfo columnTextBlockTermInfo = (FevColumnTextBlockTermInfo) it.next();
                
                // Remove the term of a column whose totalled field is not of the section's form type
                int columnIndex = columnTextBlockTermInfo.getColumnIndex();
                FevString formType = columnTextBlockTermInfo.getFormTypeOfContextFormOfFieldBeingTotalled();
                // The comparison needs both form types. When the block is not in a section clause,
                // or either type is null, the term is kept.
                if (getParentReportLevelBlockClause().isContainedInReportLevelSectionClause()
                        && getFormTypeOfSectionClauseForms(parseContext.getDBState()) != null
                        && formType != null
                        && !formType.equals(getFormTypeOfSectionClauseForms(parseContext.getDBState()))) {
                    FevTextBlockTerm textBlockTerm = getTextBlockTermForColumnIndex(columnIndex);
                    if (textBlockTerm != null) {
                        textBlockTerms.remove(textBlockTerm);
                    }
                }
            }
            
        }
        
        Iterator it = columnInfos.iterator();
        while (it.hasNext()) {
            
            FevColumnTextBlockTermInfo columnTextBlockTermInfo = (FevColumnTextBlockTermInfo) it.next();
            boolean  deleted = false;
            // A negative column index indicates that the column has been deleted
            int columnIndex = columnTextBlockTermInfo.getColumnIndex();
            // A negative index marks a deleted column whose real index is its absolute value: -3
            // means column 3 was deleted. The value -10000 means the info was never given an
            // index, and it is reported through Log.fatal.
            if (columnIndex == -10000) {
                Log.fatal("Unexpected unset column");
            }
            if (columnIndex < 0) {
                columnIndex = -columnIndex;
                deleted = true;
            }

            FevTextBlockTerm textBlockTerm = getTextBlockTermForColumnIndex(columnIndex);
            if (textBlockTerm == null && deleted) {
                Log.fatal("Unexpected situation. Column has been deleted but no total entry.");
            }
            // Infos with no totalled form type add and update nothing in this pass; the final pass
            // decides whether their column term survives.
            FevString formType = columnTextBlockTermInfo.getFormTypeOfContextFormOfFieldBeingTotalled();
            if (formType == null) {
                continue;
            }
            // Outside page headers and footers, a missing term is created, as a field term in a
            // detail block or as a column term otherwise, and an existing term is refreshed from
            // the info. In a header or footer the first pass already removed the old terms, so
            // each info reaching this point adds a fresh column term.
            if (!isContainedInReportPageHeaderClause() && !isContainedInReportPageFooterClause()) {
                if (textBlockTerm == null) {
                    if (getParentReportLevelBlockClause().isDetailBlock()) {
                        addFieldTermForColumn(columnTextBlockTermInfo);
                    }
                    else {
                        addColumn(columnTextBlockTermInfo);
                    }
                }
                else {
                    textBlockTerm.updateFromColumnTextBlockTermInfo(columnTextBlockTermInfo);
                }
            }
            else {
                addColumn(columnTextBlockTermInfo);
            }
        }
       
        ArrayList<FevTextBlockTerm> updatedTextBlockTerms = new ArrayList<FevTextBlockTerm>();
        // Keeps every non-column term and only those column terms whose index equals some info's
        // index, copying that info's column format spec onto them. A deleted info carries a
        // negative index, so the term for column 3 matches nothing against -3 and is dropped.
        for (int i = 0; i < textBlockTerms.size(); i++) {
            FevTextBlockTerm textBlockColumnTerm = textBlockTerms.get(i);
            if (textBlockColumnTerm.isColumn()) {
                int textBlockTermColumnIndex = textBlockColumnTerm.getColumnIndex();
                Iterator j = columnInfos.iterator();
                while (j.hasNext()) {
                    FevColumnTextBlockTermInfo columnTextBlockTermInfo = (FevColumnTextBlockTermInfo) j.next();
                    if (columnTextBlockTermInfo.getColumnIndex() == textBlockTermColumnIndex) {
                        columnTextBlockTermInfo.getColumnWidth();
                        FevUnitValueTextBlockTermReportFormatSpec colReportFormatSpec = columnTextBlockTermInfo.getColumnUnitValueTextBlockTermReportFormatSpec();
                        textBlockColumnTerm.setColumnUnitValueTextBlockTermReportFormatSpec(colReportFormatSpec);
                        updatedTextBlockTerms.add(textBlockColumnTerm);
                        break;
                    }
                }
            }
            else {
                updatedTextBlockTerms.add(textBlockColumnTerm);
            }
        }
        textBlockTerms = updatedTextBlockTerms;
            
        // Removals above can shrink the list under the edit index. This clamps it to the last
        // term, or to -1 when no terms remain.
        if (currentEditTermIndex >= textBlockTerms.size()) {
            currentEditTermIndex = textBlockTerms.size() - 1;
        }
    }

    //----------------------------------------------------------------------
    private void addFieldTermForColumn(FevColumnTextBlockTermInfo columnInfo) {
        // Creates a term with type code 100 for a detail-block column, at the column's x and y 0.
        // It carries the column's unit, total unit, field expression, format specs and font. A
        // null column format spec is reported through Log.fatal.
        FevTextBlockTerm textBlockTerm = new FevTextBlockTerm(this, 100);
        // Post-increment gives each new term the next counter value within this object. The
        // counter is neither persisted nor copied.
        textBlockTerm.setUniqueTextBlockTermErrorMessageID(textBlockTermUniqueErrorMessageID++);
        textBlockTerm.setPosition(new FevPoint(columnInfo.getColumnPosition(), 0));
        textBlockTerm.setColumnIndex(columnInfo.getColumnIndex());
        if (columnInfo.getColumnUnitValueTextBlockTermReportFormatSpec() == null) {
            Log.fatal("Null format spec being added for column %d.", columnInfo.getColumnIndex());
        }
        textBlockTerm.setColumnUnitValueTextBlockTermReportFormatSpec(columnInfo.getColumnUnitValueTextBlockTermReportFormatSpec());
        textBlockTerm.setColumnUnit(columnInfo.getColumnUnit());
        textBlockTerm.setColumnTotalUnit(columnInfo.getColumnTotalUnit());
        textBlockTerm.setFieldExpression(columnInfo.getFieldExpression());
        textBlockTerm.setTextBlockTermReportFormatSpec(columnInfo.getUnitValueTextBlockTermReportFormatSpec());
        textBlockTerm.setFont(columnInfo.getColumnFont());
        addTextBlockTerm(textBlockTerm);
    }

    //----------------------------------------------------------------------
    private void addColumn(FevColumnTextBlockTermInfo columnInfo) {
        // Like addFieldTermForColumn but with type code 103 and no field expression or value
        // format spec, so the term carries only the column's formatting.
        FevTextBlockTerm textBlockTerm = new FevTextBlockTerm(this, 103);
        textBlockTerm.setUniqueTextBlockTermErrorMessageID(textBlockTermUniqueErrorMessageID++);
        textBlockTerm.setPosition(new FevPoint(columnInfo.getColumnPosition(), 0));
        textBlockTerm.setColumnIndex(columnInfo.getColumnIndex());
        if (columnInfo.getColumnUnitValueTextBlockTermReportFormatSpec() == null) {
            Log.fatal("Null format spec being added for column %d.", columnInfo.getColumnIndex());
        }
        textBlockTerm.setColumnUnitValueTextBlockTermReportFormatSpec(columnInfo.getColumnUnitValueTextBlockTermReportFormatSpec());
        textBlockTerm.setColumnUnit(columnInfo.getColumnUnit());
        textBlockTerm.setColumnTotalUnit(columnInfo.getColumnTotalUnit());
        textBlockTerm.setFont(columnInfo.getColumnFont());
        addTextBlockTerm(textBlockTerm);
    }

    //----------------------------------------------------------------------
    private ArrayList<FevPoint> getColumnExtents(FevParseContext parseContext) {
        ArrayList<FevPoint> columnExtents = new ArrayList<FevPoint>();
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (textBlockTerm.isColumn()) {
                columnExtents.add(textBlockTerm.getColumnExtent(parseContext));
            }
        }
        return columnExtents;
    }

    //----------------------------------------------------------------------
    private FevTextBlockTerm getTextBlockTermForColumnIndex(int columnIndex) {
        // Returns the first term with that column index, or null; setUpColumns uses null to decide
        // whether to create one.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (textBlockTerm.getColumnIndex() == columnIndex) {
                return textBlockTerm;
            }
        }
        return null;
    }

    //----------------------------------------------------------------------
    private ArrayList<Integer> getTextBlockTermIndicesForColumnIndex(int columnIndex) {
        // Collects every position holding that column index, in ascending order, or an empty list
        // when there are none.
        ArrayList<Integer> columnTerms = new ArrayList<Integer>();
        for (int i = 0; i < textBlockTerms.size(); i++) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (textBlockTerm.getColumnIndex() == columnIndex) {
                columnTerms.add(i);
            }
        }
        return columnTerms;
    }
    
    //----------------------------------------------------------------------
    public int getReportLevel() {
        // Requires a report level block clause parent; see getParentReportLevelBlockClause.
        return getParentReportLevelBlockClause().getReportDepthOfClause();
    }

    //----------------------------------------------------------------------
    public HashMap<Integer, FevFieldExpression> getSortExpressionMap() {
        // Keys are term positions in textBlockTerms, so the map holds only against the list as it
        // stood when built. Terms without list sorting are absent.
        HashMap<Integer, FevFieldExpression> sortExpressionMap = new HashMap<Integer, FevFieldExpression>();
        for (int i = 0; i < textBlockTerms.size(); i++) {
            FevTextBlockTerm term = textBlockTerms.get(i);
            FevActionInfo listControlInfo = term.getActionInfo();
            if (listControlInfo.hasListSorting()) {
                sortExpressionMap.put(i, listControlInfo.getListSortFieldExpression());
            }
        }
        return sortExpressionMap;
    }
    
    //----------------------------------------------------------------------
    public HashMap<Integer, FevFieldExpression> getSelectionExpressionMap() {
        // Same keying by term position, for terms whose action info has list selection.
        HashMap<Integer, FevFieldExpression> selectionExpressionMap = new HashMap<Integer, FevFieldExpression>();
        for (int i = 0; i < textBlockTerms.size(); i++) {
            FevTextBlockTerm term = textBlockTerms.get(i);
            FevActionInfo listControlInfo = term.getActionInfo();
            if (listControlInfo.hasListSelection()) {
                selectionExpressionMap.put(i, listControlInfo.getListSelectionFieldExpression());
            }
        }
        return selectionExpressionMap;
    }
    
    //----------------------------------------------------------------------
    private FevPoint getTermsBottomRightInPixels(FevDBState dbState) {
        // Starts at the origin, so an empty block, or one holding only header or footer columns,
        // reports (0,0). Each axis takes its own maximum, so x and y may come from different
        // terms.
        int x = 0;
        int y = 0;
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (!(isInPageHeaderOrFooter() && textBlockTerm.isColumn())){
                FevPoint bottomRight = textBlockTerm.getPixelPositionOfBottomRight(dbState);
                x = Math.max(x, bottomRight.getX());
                y = Math.max(y, bottomRight.getY());
            }
        }
        return new FevPoint(x, y);
    }
    
    //----------------------------------------------------------------------
    public int getRightMostCharacterColumnWithDataInPixels(FevDBState dbState) {
        return getTermsBottomRightInPixels(dbState).getX();
    }
    
    //----------------------------------------------------------------------
    public int getRightMostCharacterColumnWithDataInNominalCharacters(FevDBState dbState) {
        int rightMostColumnInPixels = getRightMostCharacterColumnWithDataInPixels(dbState);
        // Rounds up to whole ten-pixel characters: 95 px gives 9 with remainder 5, so 10
        // characters, while 90 px gives exactly 9.
        int rightMostColumnInNominalCharacters = rightMostColumnInPixels/10;
        if (rightMostColumnInPixels % 10 > 0) {
            rightMostColumnInNominalCharacters++;
        }
        return rightMostColumnInNominalCharacters;
    }

    //----------------------------------------------------------------------
    public FevRectangle getActionRectangles(FevDBState dbState, int actionCode) {
        // Returns the bounding rectangle of the first term whose action matches the code, or null
        // when none does.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (textBlockTerm.getActionInfo().getAction() == actionCode) {
                return textBlockTerm.getBoundingRectangle(dbState);
            }
        }
        return null;
    }
    
    //----------------------------------------------------------------------
    public FevRectangle getPixelRectangleOfTextBlockElement(FevFont font, int textBlockElementIndex, FevDBState dbState) {
        // Position is converted with the given font but size with FevFont's nominal conversion, so
        // the two parts can use different metrics.
        FevTextBlockTerm textBlockElement = textBlockTerms.get(textBlockElementIndex);
        FevPoint positionInCharacters =  textBlockElement.getPosition();
        FevDimension sizeInCharacters = textBlockElement.getSize(dbState);
        FevDimension sizeInPixels = FevFont.convertDimensionInNominalCharactersToPixels(sizeInCharacters);
        FevPoint positionInPixels = font.convertCharacterPointToPixels(positionInCharacters);
        return new FevRectangle(positionInPixels, sizeInPixels);
    }
    
    //----------------------------------------------------------------------
    public FevDimension getPixelSizeOfTextBlockElement(FevFont font, int textBlockElementIndex, FevDBState dbState) {
        FevTextBlockTerm textBlockElement = textBlockTerms.get(textBlockElementIndex);
        FevDimension sizeInCharacters = textBlockElement.getSize(dbState);
        return FevFont.convertDimensionInNominalCharactersToPixels(sizeInCharacters);   
    }
    
    //----------------------------------------------------------------------
    public FevPoint getPixelPositionOfTextBlockElement(FevFont font, int textBlockElementIndex) {
        FevTextBlockTerm textBlockElement = textBlockTerms.get(textBlockElementIndex);
        FevPoint position = textBlockElement.getPosition();
        return font.convertCharacterPointToPixels(position);   
    }
    
    //----------------------------------------------------------------------
    public FevRectangle getBoundingRectangleInPixels() {
        // Anchored at the origin, in the block's own coordinates.
        FevPoint positionInPixels = FevPoint.ORIGIN;
        return new FevRectangle(positionInPixels, pixelSize);
    }

    //----------------------------------------------------------------------
    public int getWidthInPixels() {
        return pixelSize.getWidth();
    }
    
    //----------------------------------------------------------------------
    public boolean overlaps(int testIndex, FevPoint  positionInCharacters, FevDBState dbState) {
        // Tests the term at testIndex against every other term's bounding rectangle. In a page
        // header or footer, column terms are ignored and cannot count as overlaps.
        FevTextBlockTerm testTextBlockTerm = textBlockTerms.get(testIndex);
        FevRectangle testRectangle = testTextBlockTerm.getBoundingRectangle(dbState);
        for (int i = 0; i < textBlockTerms.size();i++) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (i != testIndex) {
                if (!(textBlockTerm.isColumn() && (isContainedInReportPageFooterClause() || isContainedInReportPageHeaderClause()))) {
                    FevRectangle termRectangle = textBlockTerm.getBoundingRectangle(dbState);
                    if (termRectangle.intersects(testRectangle)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    //----------------------------------------------------------------------
    public void setTextBlockTermPosition(int index, FevPoint updatedPosition) {
        // Clamps each negative coordinate to 0 separately: (-4, 12) becomes (0, 12).
        FevTextBlockTerm textBlockTerm = textBlockTerms.get(index);
        if (updatedPosition.getX() < 0 || updatedPosition.getY() < 0) {
            FevPoint correctedPosition = new FevPoint(Math.max(0, updatedPosition.getX()), Math.max(0, updatedPosition.getY())); 
            updatedPosition = correctedPosition;
        }
        textBlockTerm.setPosition(updatedPosition);
    }
    
    //----------------------------------------------------------------------
    public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos, FevDBState dbState) {
        // Appends to the caller's list rather than returning a new one, and only for terms flagged
        // as original columns.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (textBlockTerm.isOriginalColumn()) {
                columnTextBlockTermInfos.add(textBlockTerm.getColumnTextBlockTermInfo(dbState));
            }
        }
    }
    
    //----------------------------------------------------------------------
    private ArrayList<FevColoredRectangle> getColoredRectangles(FevDBState dbState) {
        // Each column term becomes a strip that starts at its x, has its own width and spans the
        // whole block height. It is coloured by column index modulo the report's colour table;
        // with four colours, column 6 takes colour 2. Sorting by x gives left-to-right order.
        ArrayList<FevColoredRectangle> coloredColumnRectangles = new ArrayList<FevColoredRectangle>();
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (textBlockTerm.isColumn()) {
                int startingPosition = textBlockTerm.getPosition().getX();
                int width  = textBlockTerm.getSize(dbState).getWidth();
                int height = getPixelSize().getHeight();
                int colorIndex = textBlockTerm.getColumnIndex() % FevReportStatement.columnColors.length;
                FevColor columnColor = FevReportStatement.columnColors[colorIndex];
                FevColoredRectangle coloredCharacterRectangle = new FevColoredRectangle(startingPosition, 0, width, height, columnColor);
                coloredColumnRectangles.add(coloredCharacterRectangle);
            }
        }
        Collections.sort(coloredColumnRectangles, new Comparator<FevColoredRectangle>() {
           //-----------------------------------------------------------------------
           @Override
           public int compare(FevColoredRectangle o1, FevColoredRectangle o2) {
               return o1.getX()-o2.getX();
           }
                                                       
        });
        return coloredColumnRectangles;
    }
    
    //----------------------------------------------------------------------
    @Override
    public FevTextBlockExpression  copy(FevParseElement  parentParseElement) {
    
        // Construct copy and  copy data
        FevTextBlockExpression  copy = new FevTextBlockExpression(parentParseElement);
        // copyData runs after the constructor, so fixedWidth reflects the new parent rather than
        // the source. The edit index copied from the source is then checked against the copied
        // terms.
        copy.copyData(this);
        
        // Check for any problems
        if (copy.currentEditTermIndex >= copy.textBlockTerms.size()) {
            Log.fatal("Malformed text block expression. Current edit term index: %d out of range [0,%d]", currentEditTermIndex, textBlockTerms.size()-1);
        }
        
        return copy;
    }

    //----------------------------------------------------------------------
    // This checks that everything is OK and fatals if not
    private void check() {
        if (currentEditTermIndex >= textBlockTerms.size()) {
            Log.fatal("Malformed text block expression. Current edit term index: %d out of range [0,%d]", currentEditTermIndex, textBlockTerms.size()-1);
        }
    }
    
    //----------------------------------------------------------------------
    private void copyData(FevTextBlockExpression source) {
        // Terms are copied with this expression as their parent. Size, page graphics and layout
        // info are shared by reference with the source.
        super.copyData(source);

        pixelSize = source.pixelSize;

        Iterator it = source.textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            FevTextBlockTerm textBlockTermCopy = textBlockTerm.copy(this);
            textBlockTerms.add(textBlockTermCopy);
        }

        currentEditTermIndex = source.currentEditTermIndex;
        // The flags go into a fresh list, so changing one object's flags leaves the other's
        // untouched.
        termEditModeFlags    = new ArrayList<Boolean>();
        
        Iterator i = source.termEditModeFlags.iterator();
        while (i.hasNext()) {
            Boolean sourceEditModeFlag = (Boolean) i.next();
            termEditModeFlags.add(sourceEditModeFlag);
        }
        
        textBlockPageGraphics = source.textBlockPageGraphics;
        inkColorIndex = source.inkColorIndex;
        textBlockFormat = source.textBlockFormat;
    }
    
    //----------------------------------------------------------------------
    public boolean hasOverlaps(int testIndex, FevDBState dbState) {
        // Like overlaps but includes column terms. For that reason, createTextBlockTerm uses
        // hasOverlapsExcludingColumns instead in report page blocks.
        FevTextBlockTerm testTextBlockTerm = textBlockTerms.get(testIndex);
        FevRectangle testRectangle = testTextBlockTerm.getBoundingRectangle(dbState);
        for (int i = 0; i < textBlockTerms.size();i++) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (i != testIndex) {
                FevRectangle termRectangle = textBlockTerm.getBoundingRectangle(dbState);
                if (termRectangle.intersects(testRectangle)) {
                    return true;
                }
            }
        }
        return false;
    }

    //----------------------------------------------------------------------
    public boolean hasOverlapsExcludingColumns(int testIndex, FevDBState dbState) {
        // Skips column terms among the others, but still tests the term at testIndex even if it is
        // a column.
        FevTextBlockTerm testTextBlockTerm = textBlockTerms.get(testIndex);
        FevRectangle testRectangle = testTextBlockTerm.getBoundingRectangle(dbState);
        for (int i = 0; i < textBlockTerms.size();i++) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (!textBlockTerm.isColumn() && i != testIndex) {
                FevRectangle termRectangle = textBlockTerm.getBoundingRectangle(dbState);
                if (termRectangle.intersects(testRectangle)) {
                    return true;
                }
            }
        }
        return false;
    }

    //----------------------------------------------------------------------
    @Override
    public    void  writeExpressionData(FevOutputStream out) throws FevStreamException  {
        // Field order here must match readExpressionData_V4: size, term count and terms, ink
        // colour, layout info, then page graphics, all inside the handle's start and end markers.
        out.writeHandleStartMarker(handle);

        pixelSize.write(out);
        out.writeInt(textBlockTerms.size());
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            textBlockTerm.write(out);
        }
        out.writeInt(inkColorIndex);
        out.writePossiblyNullFevTextBlockLayoutInfo(textBlockFormat);
        out.writePossiblyNullFevPageGraphics(textBlockPageGraphics);
        
        out.writeHandleEndMarker(handle);
    }

    //----------------------------------------------------------------------
    @Override
    public void   readExpressionData(FevInputStream in) throws FevStreamException {    
        // getVersion() supplies the stored version and each version has its own reader. Afterwards
        // the object is marked current, so the next write uses the current layout.
        byte version = getVersion();
        switch (version) {
            
            case 0:  readExpressionData_V0(in); break;
            case 1:  readExpressionData_V1(in); break;
            case 2:  readExpressionData_V2(in); break;
            case 3:  readExpressionData_V3(in); break;
            case 4:  readExpressionData_V4(in); break;
            
            default: Log.fatal("Uknown FevTextBlockExpression version: %d", version); break;
        }  
        // Now make sure it's current.
        setVersion(CURRENT_VERSION);
    }

    //----------------------------------------------------------------------
    public void readExpressionData_V0(FevInputStream in) throws FevStreamException {
        // Version 0 has no ink colour, layout info or page graphics, so those fields keep their
        // defaults: ink -1, the others null.
        in.readHandleStartMarker(handle);
        
        pixelSize         = new FevDimension(in);

        int numberTerms = in.readInt();
        for (int termIndex = 0; termIndex < numberTerms; termIndex++) {
            FevTextBlockTerm textBlockTerm = FevTextBlockTerm.constructFevTextBlockTermFromInputStream(in, this);
            textBlockTerms.add(textBlockTerm);
        }
        in.readHandleEndMarker(handle);
        
        // Set up the non-persistent state.
        convertCharacterSizeToPixelSize();
        setUpNonPersistentState();
    }

    //----------------------------------------------------------------------
    public void readExpressionData_V1(FevInputStream in) throws FevStreamException {
        // Version 1 adds the ink colour after the terms.
        in.readHandleStartMarker(handle);
        
        pixelSize         = new FevDimension(in);

        int numberTerms = in.readInt();
        for (int termIndex = 0; termIndex < numberTerms; termIndex++) {
            FevTextBlockTerm textBlockTerm = FevTextBlockTerm.constructFevTextBlockTermFromInputStream(in, this);
            textBlockTerms.add(textBlockTerm);
        }
        inkColorIndex = in.readInt();
        in.readHandleEndMarker(handle);
        
        // Set up the non-persistent state.
        convertCharacterSizeToPixelSize();
        setUpNonPersistentState();
    }

    //----------------------------------------------------------------------
    public void readExpressionData_V2(FevInputStream in) throws FevStreamException {
        // Version 2 adds the layout info, which may be null.
        in.readHandleStartMarker(handle);
        
        pixelSize         = new FevDimension(in);

        int numberTerms = in.readInt();
        for (int termIndex = 0; termIndex < numberTerms; termIndex++) {
            FevTextBlockTerm textBlockTerm = FevTextBlockTerm.constructFevTextBlockTermFromInputStream(in, this);
            textBlockTerms.add(textBlockTerm);
        }
        inkColorIndex = in.readInt();

        textBlockFormat = in.readPossiblyNullFevTextBlockLayoutInfo();
        in.readHandleEndMarker(handle);
        
        // Set up the non-persistent state.
        convertCharacterSizeToPixelSize();
        setUpNonPersistentState();
    }

    //----------------------------------------------------------------------
    public void readExpressionData_V3(FevInputStream in) throws FevStreamException {
        // Version 3 adds the page graphics. Like versions 0 to 2, it still scales the stored size
        // by 10 and 20 after reading.
        in.readHandleStartMarker(handle);
        
        pixelSize         = new FevDimension(in);

        int numberTerms = in.readInt();
        for (int termIndex = 0; termIndex < numberTerms; termIndex++) {
            FevTextBlockTerm textBlockTerm = FevTextBlockTerm.constructFevTextBlockTermFromInputStream(in, this);
            textBlockTerms.add(textBlockTerm);
        }
        inkColorIndex = in.readInt();

        textBlockFormat = in.readPossiblyNullFevTextBlockLayoutInfo();
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        in.readHandleEndMarker(handle);
        
        // Set up the non-persistent state.
        convertCharacterSizeToPixelSize();
        setUpNonPersistentState();
    }

    //----------------------------------------------------------------------
    public void readExpressionData_V4(FevInputStream in) throws FevStreamException {
        // Version 4 stores the same fields as version 3, but the size is used as read, without the
        // 10 and 20 scaling.
        in.readHandleStartMarker(handle);
        
        pixelSize         = new FevDimension(in);

        int numberTerms = in.readInt();
        for (int termIndex = 0; termIndex < numberTerms; termIndex++) {
            FevTextBlockTerm textBlockTerm = FevTextBlockTerm.constructFevTextBlockTermFromInputStream(in, this);
            textBlockTerms.add(textBlockTerm);
        }
        inkColorIndex = in.readInt();

        textBlockFormat = in.readPossiblyNullFevTextBlockLayoutInfo();
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        in.readHandleEndMarker(handle);
        
        // Set up the non-persistent state.
        setUpNonPersistentState();
    }

    //----------------------------------------------------------------------
    private void convertCharacterSizeToPixelSize() {
        // Applied only to sizes read from versions 0 to 3.
        pixelSize = pixelSize.scale(10, 20);
    }
    
    //----------------------------------------------------------------------
    private void setUpNonPersistentState() {
        // Gives every loaded term an edit flag of false. The edit index is not touched here and
        // keeps its default of -1 on a fresh object.
        termEditModeFlags    = new ArrayList<Boolean>();
        for (int i = 0; i < textBlockTerms.size(); i++) {
            termEditModeFlags.add(false);
        }
    }
    
    //----------------------------------------------------------------------
    public static FevTextBlockExpression constructFevTextBlockExpressionFromInputStream(FevParseElement  parentParseElement, FevInputStream in) throws FevStreamException {
        // Reads through the generic expression factory and checks the type afterwards; any other
        // expression type is reported through Log.fatal.
        FevExpression expression = FevExpression.constructExpressionFromInputStream(parentParseElement, in);
        if (!(expression instanceof FevTextBlockExpression)) {
            Log.fatal("Expecting FevTextBlockExpression. Found: %s", expression.getClass());
        }
        return (FevTextBlockExpression) expression;
    }


    //-----------------------------------------------------------------------------
    // Layoutable object protocol -------------------------------------------------
    //-----------------------------------------------------------------------------
    
    //-----------------------------------------------------------------------------
    // Required calls
    //-----------------------------------------------------------------------------
    //----------------------------------------------------------------------
    public static FevString getStaticLayoutScript() {
        // Each call wraps the same script constant in a new FevString.
        return new FevString(LAYOUT_SCRIPT);
    }

    //----------------------------------------------------------------------
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // sizeLeftRight shows only for a block that is not fixed width, is not a GL description,
        // and has a containing field from the long-named lookup. sizeUpDown is hidden only for GL
        // descriptions. editGroup shows only while a term is being edited, which layoutSubordinate
        // relies on when it reads the edited term.
        if (groupID.equalsIgnoreCase("sizeLeftRight")) {
            return !fixedWidth && !isGLDescription() && (getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField() != null);
        }
        else if (groupID.equalsIgnoreCase("sizeUpDown")) {
            return !isGLDescription();
        }
        else if (groupID.equalsIgnoreCase("S")) {
            return !fixedWidth;
        }
        else if (groupID.equalsIgnoreCase("editGroup")) {
            return currentEditTermIndex != -1;
        }
        else if (groupID.equalsIgnoreCase("dynamicGroup")) {
            return true;
        }
        else {
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }
    }

    //----------------------------------------------------------------------
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // ~ownerFieldName~ resolves through the first matching container in a fixed order:
        // definition, procedure, report, form-ref, stapled-file, then note field. It fills the
        // allMustBeChosen message.
        if (proxyName.equalsIgnoreCase("~currentInkColor~")) {
            return FevComponentData.getInkColorFromIndex(inkColorIndex).getColorDescription();
        }
        else if (proxyName.equalsIgnoreCase("~ownerFieldName~")) {
            if (isContainedInDefinitionField()) {
                return getContainingDefinitionField().getDescription();
            }
            else if (isContainedInProcedureField()) {
                return getContainingProcedureField().getTextDescription();
            }
            else if (isContainedInReportField()) {
                return getContainingReportField().getReportNameForEnglish();
            }
            else if (isContainedInFormRefField()) {
                return getContainingFormRefField().getLabel();
            }
            else if (isContainedInStapledFileField()) {
                return getContainingStapledFileField().getLabel();
            }
            else if (isContainedInNoteField()) {
                return getContainingNoteField().getLabel();
            }
            else {
                Log.fatal("Expecting text block expression to be contained in definition or procedure field.");    
                return null;
            }
        }
        else {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }

    //----------------------------------------------------------------------    
    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, 
                                                                FevDINumberEntryState numberEntryStateObject, 
                                                                int listMemberIndex, 
                                                                int updatedValue, 
                                                                int numberDecimalPlaces) {
        // The layout declares no number entries, so any call is reported through Log.fatal.
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
         Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
        return editingMessages;
    }

    //----------------------------------------------------------------------
    @Override
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Same as above: with no number entries in the layout, any stateID is unknown.
        FevString numberString = null;
        Log.fatal("Unknown number entry state id: %s", stateID);
        return numberString;
    }

    //----------------------------------------------------------------------
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Every listed choice reports 0; unknown IDs go to Log.fatal.
        if (stateID.equalsIgnoreCase("sizeUp")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("majorSizeUp")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("sizeDown")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("majorSizeDown")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("sizeLeft")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("sizeLeft")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("sizeRight")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("editPageGraphics")) {
            return 0;
        }
        else {
            Log.fatal("Unknown choice state id: %s", stateID);
            return 0;
        }
    }


    //----------------------------------------------------------------------
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        // Each size choice first grows the block to fit its terms, then steps the height in
        // five-pixel cells. sizeUp removes one cell and must not cut into the terms. Example: a
        // height of 100 px is 20 cells, so the target is 19. If the terms reach y 80 (16 cells),
        // 19 is allowed and the height becomes 95 px.
        if (choiceStateObject.getID().equalsIgnoreCase("sizeUp")) {
            if (!isGLDescription()) {
                adjustSizeToTextBlockTerms(parseContext.getDBState());
                int currentNumberCells = getPixelSize().getHeight()/5;
                int updatedValue = currentNumberCells - 1;
                
                // In case no terms have been added yet to a header, we do not want too small a size
                if (getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField() == null && getOwnerField() == null && updatedValue < DEFAULT_NUMBER_VERTICAL_CELLS + 1 ){
                    return new FevEditingMessages(getMessageLayoutID(), "cannotChangeSizeBelowListHeaderMinimum");
                }
                
                int termsHeight =  getTermsBottomRightInPixels(parseContext.getDBState()).getY();
                int currentNumberVerticalCellsUsed = termsHeight/5;
                // A target of 0 cells, or one below the cell count the terms use, is ignored
                // without a message.
                if (updatedValue > 0 && updatedValue >= currentNumberVerticalCellsUsed) {
                    pixelSize = new FevDimension(pixelSize.getWidth(), updatedValue*5);
                }
            }
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("majorSizeUp")) {
            if (!isGLDescription()) {
                adjustSizeToTextBlockTerms(parseContext.getDBState());
                int currentNumberCells = getPixelSize().getHeight()/5;
                // Same rules as sizeUp, with a step of ten cells.
                int updatedValue = currentNumberCells - MAJOR_SIZE_CHANGE;
                if (getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField() == null && getOwnerField() == null && 
                	updatedValue < DEFAULT_NUMBER_VERTICAL_CELLS + 1 ){
                    return new FevEditingMessages(getMessageLayoutID(), "cannotChangeSizeBelowListHeaderMinimum");
                }
                int termsHeight =  getTermsBottomRightInPixels(parseContext.getDBState()).getY();
                int currentNumberVerticalCellsUsed = termsHeight/5;
                if (updatedValue > 0 && updatedValue >= currentNumberVerticalCellsUsed) {
                    pixelSize = new FevDimension(pixelSize.getWidth(), updatedValue*5);
                }
            }
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("sizeDown")) {
            if (!isGLDescription()) {
                // Growing is refused, with a message, when cannotChangeBecauseOfDependencies
                // reports that the block's size is relied on elsewhere.
                if (cannotChangeBecauseOfDependencies(parseContext)) {
                    return new FevEditingMessages(getMessageLayoutID(), "cannotChangeSizeBecauseOfDependencies");
                }
    
                adjustSizeToTextBlockTerms(parseContext.getDBState());
                // Adds one cell, capped at four cells per allowed line. With the default 100 lines
                // the height can reach 400 cells, i.e. 2000 px.
                int currentNumberCells = pixelSize.getHeight()/5;
                int updatedValue = currentNumberCells + 1;
                // Make sure not larger than maximum allowed.
                if (updatedValue <= getMaximumNumberLines()*4) {
                    pixelSize = new FevDimension(pixelSize.getWidth(), updatedValue * 5);
                }
            }
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("majorSizeDown")) {
            if (!isGLDescription()) {
                if (cannotChangeBecauseOfDependencies(parseContext)) {
                    return new FevEditingMessages(getMessageLayoutID(), "cannotChangeSizeBecauseOfDependencies");
                }
    
                adjustSizeToTextBlockTerms(parseContext.getDBState());
                int currentNumberCells = pixelSize.getHeight()/5;
                // Same cap as sizeDown, with a step of ten cells.
                int updatedValue = currentNumberCells + MAJOR_SIZE_CHANGE;
                // Make sure not larger than maximum allowed.
                if (updatedValue <= getMaximumNumberLines()*4) {
                    pixelSize = new FevDimension(pixelSize.getWidth(), updatedValue * 5);
                }
            }
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("sizeLeft")) {
            // sizeLeft narrows by one nominal character (ten pixels). The change is ignored if the
            // new width would be 0 or left of the rightmost term edge.
            adjustSizeToTextBlockTerms(parseContext.getDBState());
            int currentNumberColumns = getSizeInNominalCharacters().getWidth();
            int updatedValue = currentNumberColumns - 1;
            FevPoint termsBottomRight = getTermsBottomRightInPixels(parseContext.getDBState());
            int maxTermX = termsBottomRight.getX();
            int updatedPixelValue = updatedValue * 10;
            if (updatedPixelValue > 0 && updatedPixelValue >= maxTermX) {
                pixelSize = new FevDimension(updatedPixelValue, pixelSize.getHeight());
            }
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("sizeRight")) {
            adjustSizeToTextBlockTerms(parseContext.getDBState());
            // sizeRight widens by one character, up to getMaximumNumberColumns. The width then
            // becomes a whole multiple of ten pixels.
            int currentNumberColumns = getSizeInNominalCharacters().getWidth();
            int updatedValue = currentNumberColumns + 1;
            // Make sure not larger than maximum allowed.
            if (updatedValue <=getMaximumNumberColumns()) {    
                pixelSize = new FevDimension(updatedValue * 10, pixelSize.getHeight());
            }
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("colorChoice")) {
            // Cycles forward and wraps to 0 after the maximum; from the initial -1, the first
            // click gives 0.
            inkColorIndex++;
            if (inkColorIndex > FevComponentData.getMaximumInkColorIndex()) {
                inkColorIndex = 0;
            }
        }
        else {
            Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    //----------------------------------------------------------------------
    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Shows the colour the next click would select, using the same wrap rule as the
        // colorChoice click, without changing inkColorIndex.
        if (stateID.equalsIgnoreCase("colorChoice")) {
            int nextInkColorIndex = inkColorIndex+1;
            if (nextInkColorIndex > FevComponentData.getMaximumInkColorIndex()) {
                nextInkColorIndex = 0;
            }
            return FevComponentData.getInkColorFromIndex(nextInkColorIndex).getColorDescription();
        }
        else {
            Log.fatal("Unknown stateID for getting dynamic choice text: %s", stateID);
            return null;
        }
    }

    //----------------------------------------------------------------------
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        if (subordinateID.equalsIgnoreCase("TextBlockTerm")) {
            // Reads the currently edited term. This subordinate sits inside editGroup, which is
            // visible only while currentEditTermIndex is not -1.
            FevTextBlockTerm  textBlockTerm = textBlockTerms.get(currentEditTermIndex);
            textBlockTerm.addStateToLayout(layout);
        }
        else {
            Log.fatal("Unknown subordinate stateID: %s", subordinateID);
        }
        return editingMessages;
    }

    //----------------------------------------------------------------------
    @Override
    public FevEditingMessages layoutDynamicSubordinate(FevDirectLayout layout, FevDISubordinateLayoutState subordinateLayoutState) {
        if (!subordinateLayoutState.getID().equalsIgnoreCase("textBlock")) {
            Log.fatal("Attempt to layout unknown dynamic subordinate: %s", subordinateLayoutState);
        }
        
        // Builds a transparent background panel the block's size that shows coloured column
        // strips. Then it adds one draggable, transparent input panel per model element, each
        // linked to the background panel.
        FevTextBlock textBlockModel = getTextBlockModel(layout.getParseContext().getDBState(), null);
        ArrayList<FevColoredRectangle>  columnColoredRectangles = getColoredRectangles(layout.getParseContext().getDBState());
        FevInputPanel backgroundInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), 
                                                               layout.getParseContext(), 
                                                               getPixelSize(), 
                                                               columnColoredRectangles, 
                                                               subordinateLayoutState);
        layout.add(backgroundInputPanel);
        backgroundInputPanel.setOpaque(false);
        ArrayList<FevInputPanel>inputPanelList = textBlockModel.getInputPanelList(layout, subordinateLayoutState);
        Iterator it = inputPanelList.iterator();
        while (it.hasNext()) {
            FevInputPanel inputPanel  = (FevInputPanel) it.next();
            inputPanel.setTextExpressionBackgroundInputPanelAndAddThisInputPanelToItsAssociatedPanels(backgroundInputPanel);
            inputPanel.setOpaque(false);
            inputPanel.setDraggable(true);
            layout.add(inputPanel);
        }
        layout.newLine();
        return FevEditingMessages.NO_MESSAGE;
    }
    
    //----------------------------------------------------------------------
    @Override
    public FevEditingMessages handleDynamicStateClick(FevParseContext parseContext, FevDISubordinateLayoutState subordinateLayoutStateObject, FevPoint clickedPoint) {
        // Clicks are clamped into the block: x -5 becomes 0, and an x past the width becomes the
        // width itself.
        FevDimension size = getPixelSize();
        int x = clickedPoint.getX();
        int y = clickedPoint.getY();
        if (x < 0) {
            x = 0;
        }
        if (x >= size.getWidth()) {
             x = size.getWidth();
        }
        if (y < 0) {
            y = 0;
        }
        if (y >= size.getHeight()) {
            y = size.getHeight();
        }
        FevPoint boundedClickedPoint = new FevPoint(x, y);

        if (!subordinateLayoutStateObject.getID().equalsIgnoreCase("textBlock")) {
            Log.fatal("Attempt to layout unknown dynamic subordinate: %s", subordinateLayoutStateObject.getID());
        }
        // Get index of term under point;
        if (currentEditTermIndex != -1) {    // If another was already being edited, close it
            // A click while a term is open only closes it: empty or deleted terms are pruned, the
            // completeness message is refreshed and editing ends. The next click then selects or
            // creates a term.
            cleanTextBlockTerms(parseContext);
            handleMessages();
            currentEditTermIndex = -1;
        }
        else {
            // In page headers and footers, column terms cannot be picked by clicking. Otherwise
            // the first term in list order that contains the point wins.
            boolean isContainedInReportPageBlockClause = isContainedInReportPageFooterClause() || isContainedInReportPageHeaderClause();
            if (isContainedInReportPageBlockClause) { // In this case we must ignore column FevTextBlockTerms
                currentEditTermIndex = getNonColumnTextBlockTermIndexFromPoint(boundedClickedPoint, parseContext.getDBState());
            }
            else {
                currentEditTermIndex = getTextBlockTermIndexFromPoint(boundedClickedPoint, parseContext.getDBState());
            }
            
            if (currentEditTermIndex >= textBlockTerms.size()) {
                currentEditTermIndex--;
                if (currentEditTermIndex >= textBlockTerms.size()) {
                    currentEditTermIndex = textBlockTerms.size()-1;
                }
            }

            if (currentEditTermIndex == -1) { // Then, need to add a term;
                // The block is grown to its terms before and after the new term is tried. An
                // overlapping new term is rejected and its message is returned.
                adjustSizeToTextBlockTerms(parseContext.getDBState());
                FevEditingMessages editingMessages = createTextBlockTerm(boundedClickedPoint, parseContext.getDBState());
                if (editingMessages.hasError()) {
                    return editingMessages;
                }
            }
        }
        adjustSizeToTextBlockTerms(parseContext.getDBState());
        return FevEditingMessages.NO_MESSAGE;
    }


    //----------------------------------------------------------------------
    public void adjustSizeToTextBlockTerms(FevDBState dbState) {
        // Report-statement blocks keep their size. Elsewhere the block only grows: each term's
        // bottom-right plus a 5-pixel margin is compared with the current size, and FevPanel
        // rounds the result up to whole cells. A term ending at (93, 47) in a 60×40 block gives
        // 98×52 before rounding.
        if (!isContainedInReportStatement()) {
            int  width =  pixelSize.getWidth();
            int  height = pixelSize.getHeight();
            Iterator it = textBlockTerms.iterator();
            while (it.hasNext()) {
                FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
                FevPoint bottomRight = textBlockTerm.getPixelPositionOfBottomRight(dbState);
                width  = Math.max(width, bottomRight.getX()+5); // Leave some room to the right and below the terms.
                height = Math.max(height, bottomRight.getY()+5);
            }
            width  = Math.max(width, pixelSize.getWidth());
            height = Math.max(height, pixelSize.getHeight());
    
            FevDimension  size = new FevDimension(width, height);
            size = FevPanel.getPixelDimensionRoundedUpToCells(size);
            setPixelSize(size);
        }
    }

    //----------------------------------------------------------------------
    private FevEditingMessages createTextBlockTerm(FevPoint clickedPoint, FevDBState dbState) {
        // Terms start with type code 100. Inside a report page header or footer, or a stapled-file
        // field, 102 is used instead.
        int textBlockTermType = 100;
        boolean  isContainedInReportPageBlockClause = isContainedInReportPageFooterClause() || isContainedInReportPageHeaderClause();
        if (isContainedInReportPageBlockClause) {
            textBlockTermType = 102;
        }
        if (isContainedInStapledFileField()) {
            textBlockTermType = 102;
        }
        FevTextBlockTerm  textBlockTerm = new FevTextBlockTerm(this, textBlockTermType);
        
        // The error ID is this expression's unique ID plus the per-object counter, so terms
        // created on one object get successive IDs.
        textBlockTerm.setUniqueErrorMessageID(getUniqueErrorMessageID()+textBlockTermUniqueErrorMessageID++);
        textBlockTerm.setPosition(clickedPoint);
        // The term is added before the overlap test because the overlap methods work by index. On
        // overlap it is removed again and the edit index is left unchanged.
        textBlockTerms.add(textBlockTerm);
        
        int index = textBlockTerms.size()-1;
        boolean hasOverlaps;
        if (isContainedInReportPageBlockClause) {
            hasOverlaps = hasOverlapsExcludingColumns(index, dbState);
        }
        else {
            hasOverlaps = hasOverlaps(index, dbState);
        }
        if (hasOverlaps) {
            textBlockTerms.remove(index);
            return new FevEditingMessages(getMessageLayoutID(), "Cannot add because of overlap");
        }
        else {
            // On success the new term becomes the one being edited, the block grows to fit it, and
            // the completeness message is re-evaluated.
            currentEditTermIndex = textBlockTerms.size()-1;
            adjustSizeToTextBlockTerms(dbState);
            handleMessages();
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    //----------------------------------------------------------------------
    private int getTextBlockTermIndexFromPoint(FevPoint point, FevDBState dbState) {
        // Returns the first term in list order that contains the point, or -1.
        for (int i = 0; i < textBlockTerms.size(); i++) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (textBlockTerm.containsPixelPoint(point, dbState)) {
                return i;
            }
        }
        return -1;
    }
    
    //----------------------------------------------------------------------
    private int getNonColumnTextBlockTermIndexFromPoint(FevPoint point, FevDBState dbState) {
        for (int i = 0; i < textBlockTerms.size(); i++) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (textBlockTerm.containsPixelPoint(point, dbState) && !textBlockTerm.isColumn()) {
                return i;
            }
        }
        return -1;
    }
    
    //----------------------------------------------------------------------
    @Override
    public FevPageGraphics getPageGraphics(FevParseContext parseContext, FevDIState diState) {
        // Contexts are tested in a fixed order, so a detail clause is matched before the general
        // block clause test. Each context picks a form-or-report type code and a description. The
        // graphics are created on first use and otherwise relabelled in place.
        final String stateID = diState.getID();
        if (stateID.equalsIgnoreCase("textBlockPageGraphics")) {
            int formOrReportType;
            FevString description;
            if (isContainedInReportLevelDetailClause()) {
                formOrReportType = 2;
                description = getContainingReportStatement().getReportNameForEnglish();
            }
            else if (isContainedInReportLevelBlockClause()) {
                formOrReportType = 1;
                description = getContainingReportStatement().getReportNameForEnglish();
            }
            else if (isInPageHeaderOrFooter()) {
                formOrReportType = 8;
                description = getContainingReportStatement().getReportNameForEnglish();
            }
            else if (isContainedInProcedureField() && isContainedInOnLoginScript()) {
                formOrReportType = 5;
                description = new FevString("LOGIN");
            }
            else if (isContainedInDefinitionField()){
                formOrReportType = 7;
                description = FevString.format("Definition: %s", getContainingDefinitionField().getLabel());

            }
            else if (isSelectionListHeaderOrFooter()){
                formOrReportType = 9;
                description = new FevString("Selection List Header or Footer");

            }
            else {
            	// Just give what we think is a neutral value
                formOrReportType = 5;
                description = new FevString("Selection List");
            }
            
            if (textBlockPageGraphics == null) {
                textBlockPageGraphics = new FevPageGraphics(description, formOrReportType);
            }
            else {
                textBlockPageGraphics.setDescription(description);
                textBlockPageGraphics.setFormOrReportType(formOrReportType);
            }
            
            // Only report contexts set a page format; other contexts leave whatever format the
            // graphics already have.
            if (isContainedInReportLevelDetailClause()) {
                textBlockPageGraphics.setPageFormat(getContainingReportStatement().getPageFormat());
            }
            else if (isContainedInReportLevelBlockClause()) {
                textBlockPageGraphics.setPageFormat(getContainingReportStatement().getPageFormat());
            }
            else if (isInPageHeaderOrFooter()) {
                textBlockPageGraphics.setPageFormat(getContainingReportStatement().getPageFormat());
            }
            else if (isContainedInProcedureField() && isContainedInOnLoginScript()) {
                // We need to get a page format from somewhere.
            }
            // The current design model is attached on every call, so the graphics editor sees the
            // terms as they now stand.
            textBlockPageGraphics.setTextBlock(getTextBlockModel(parseContext.getDBState(), null));
            return textBlockPageGraphics;
        }
        else {
            Log.fatal("Unknown stateID getting page graphics: %s", stateID);
            return null;
        }
    }
    
    //----------------------------------------------------------------------
    @Override
    public FevEditingMessages handlePageGraphicsClick(FevDIPageGraphicsState pageGraphicsState, FevPageGraphics pageGraphics) {
        String  stateID = pageGraphicsState.getID();
        if (stateID.equalsIgnoreCase("textBlockPageGraphics")) {
            // Replaces the stored graphics with the object the editor hands back.
            textBlockPageGraphics = pageGraphics;
            return FevEditingMessages.NO_MESSAGE;
        }
        else {
            Log.fatal("Unknown stateID handling page graphics click: %s", stateID);
            return null;
        }
    }
    
    //----------------------------------------------------------------------
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        // Messages change only on a transition, tested before super updates the flag. Leaving edit
        // mode clears the message; entering it re-checks completeness.
        if (!beingEdited && isBeingEdited()) {
            removeAllMessages();
        }
        else if (beingEdited && !isBeingEdited()) {
            handleMessages();
        }
        super.setBeingEdited(beingEdited, dbState);
    }

    //----------------------------------------------------------------------
    public void handleMessages() {
        // Clears before checking, so a block that has become complete loses its message.
        removeAllMessages();
        if (!allTextBlockTermsComplete()) {
            setAllMustBeChosenMessage();
        }
    }
    
    //----------------------------------------------------------------------
    private boolean allTextBlockTermsComplete() {
        // True for an empty block, since no term can be incomplete.
        Iterator it = textBlockTerms.iterator();
        while (it.hasNext()) {
            FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) it.next();
            if (!textBlockTerm.isComplete()) {
                return false;
            }
        }
        return true;
    }
    
    //----------------------------------------------------------------------
    @Override
    public boolean isCompletelyDefined(FevDBState dbState) {
        // Completeness depends only on the terms; dbState is not consulted.
        return allTextBlockTermsComplete();
    }
    
    //----------------------------------------------------------------------
    private void removeAllMessages() {
        removeAllMustBeChosenMessage();
    }

    //----------------------------------------------------------------------
    public void setAllMustBeChosenMessage() {
        // The ID combines the fixed message ID with this expression's unique ID, so text blocks
        // with different unique IDs keep separate messages.
        setErrorMessageAgainstField(getMessageLayoutID(), "allMustBeChosen", ALL_MUST_BE_CHOSEN_ERRROR_MESSAGE_ID+getUniqueErrorMessageID());
    }
    
    //----------------------------------------------------------------------
    public void removeAllMustBeChosenMessage() {
        removeErrorMessageFromField(ALL_MUST_BE_CHOSEN_ERRROR_MESSAGE_ID+getUniqueErrorMessageID());
    }

    //----------------------------------------------------------------------
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    //----------------------------------------------------------------------
    public static String getMessageLayoutID() {
        // Must match the layout name declared at the start of MESSAGE_SCRIPT.
        return "TextBlockExpressionMessages";
    }
    
    //----------------------------------------------------------------------
    public ArrayList<Integer> getIndicesOfTextTerms() {
        // Positions of text terms in textBlockTerms. These are the indices used by
        // getPathsToTextBlockText and the int-indexed text accessors.
        ArrayList<Integer> indicesOfTextTerms = new ArrayList<Integer>();
        for (int i = 0; i < textBlockTerms.size(); i++) {
            FevTextBlockTerm textBlockTerm = textBlockTerms.get(i);
            if (textBlockTerm.isText()) {
                indicesOfTextTerms.add(i);
            }
        }
        return indicesOfTextTerms;
    }

    //----------------------------------------------------------------------
    public ArrayList<FevString> getTextGraphicNames() {
        // Names of text graphics only; the list is empty when there are no page graphics.
        ArrayList<FevString> graphicNames = new ArrayList<FevString>();
        if (textBlockPageGraphics != null) {
            ArrayList<FevPageGraphicsFormat> pageGraphicsFormats = textBlockPageGraphics.getPageGraphicsFormats();
            Iterator it = pageGraphicsFormats.iterator();
            while (it.hasNext()) {
                FevPageGraphicsFormat pageGraphicsFormat = (FevPageGraphicsFormat) it.next();
                if (pageGraphicsFormat instanceof FevPageTextGraphicFormat)  {
                   graphicNames.add(pageGraphicsFormat.getGraphicName());
                }
            }
        }
        return graphicNames;
    }
    
    //----------------------------------------------------------------------
    public ArrayList<Integer> getListOfGrahicTextIndices() {
        // Positions within the page graphics format list, not within the terms.
        // getPathsToGraphicText and the graphic text accessors use these.
        ArrayList<Integer> listOfGraphicTextIndices = new ArrayList<Integer>();
        if (textBlockPageGraphics != null) {
            ArrayList<FevPageGraphicsFormat> pageGraphicsFormats = textBlockPageGraphics.getPageGraphicsFormats();
            for (int graphicIndex = 0; graphicIndex < pageGraphicsFormats.size(); graphicIndex++) {
                FevPageGraphicsFormat pageGraphicsFormat = pageGraphicsFormats.get(graphicIndex);
                if (pageGraphicsFormat.isTextGraphic()) {
                    listOfGraphicTextIndices.add(graphicIndex);
                }
            }
        }
        return listOfGraphicTextIndices;
    }
    
    //----------------------------------------------------------------------
    public ArrayList<Integer> getListOfTextBlockTextIndices() {
        // Same positions as getIndicesOfTextTerms.
        ArrayList<Integer> listOfTextBlockTextIndices = new ArrayList<Integer>();
        for (int textBlockTextIndex = 0; textBlockTextIndex < textBlockTerms.size(); textBlockTextIndex++) {
             FevTextBlockTerm textBlockTerm = textBlockTerms.get(textBlockTextIndex);
             if (textBlockTerm.isText()) {
                 listOfTextBlockTextIndices.add(textBlockTextIndex);
             }
        }
        return listOfTextBlockTextIndices;
    }

    //----------------------------------------------------------------------
    public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
        // Assumes page graphics exist and that the index refers to a text graphic. A non-text
        // format is reported through Log.fatal before the cast.
        int index = reportGraphicTextPath.getGraphicsIndex();
        FevPageGraphicsFormat pageGraphicsFormat = textBlockPageGraphics.getPageGraphicsFormats().get(index);
        if (!pageGraphicsFormat.isTextGraphic()) {
            Log.fatal("Expecting text page graphic. Found: %s", pageGraphicsFormat.getClassName());
        }
        FevPageTextGraphicFormat textGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
        return textGraphicFormat.getText(locale);
    }

    //----------------------------------------------------------------------
    public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
        // The index is a position in textBlockTerms and must name a text term.
        int index = reportTextBlockTextPath.getTextBlockTextIndex();
        FevTextBlockTerm textBlockTerm = textBlockTerms.get(index);
        if (!textBlockTerm.isText()) {
            Log.fatal("Expecting text block text term.");
        }
        return textBlockTerm.getTranslatedText(locale);
    }

    //----------------------------------------------------------------------
    public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevString graphicText, FevLocale locale) {
        int index = reportGraphicTextPath.getGraphicsIndex();
        FevPageGraphicsFormat pageGraphicsFormat = textBlockPageGraphics.getPageGraphicsFormats().get(index);
        if (!pageGraphicsFormat.isTextGraphic()) {
            Log.fatal("Expecting text page graphic. Found: %s", pageGraphicsFormat.getClassName());
        }
        FevPageTextGraphicFormat textGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
        textGraphicFormat.setText(locale, graphicText);
    }

    //----------------------------------------------------------------------
    public void lockTranslatedGraphicText(int index,  FevLocale locale, boolean locked) {
        // Takes the index directly rather than through a path, with the same text-graphic check as
        // getGraphicText.
        FevPageGraphicsFormat pageGraphicsFormat = textBlockPageGraphics.getPageGraphicsFormats().get(index);
        if (!pageGraphicsFormat.isTextGraphic()) {
            Log.fatal("Expecting text page graphic. Found: %s", pageGraphicsFormat.getClassName());
        }
        FevPageTextGraphicFormat textGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
        textGraphicFormat.lockTranslatedText(locale, locked);
    }

    //----------------------------------------------------------------------
    public boolean isGraphicTextLocked(int index, FevLocale locale) {
        FevPageGraphicsFormat pageGraphicsFormat = textBlockPageGraphics.getPageGraphicsFormats().get(index);
        if (!pageGraphicsFormat.isTextGraphic()) {
            Log.fatal("Expecting text page graphic. Found: %s", pageGraphicsFormat.getClassName());
        }
        FevPageTextGraphicFormat textGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
        return textGraphicFormat.isLocked(locale);
    }

    //----------------------------------------------------------------------
    public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevString textBlockText, FevLocale locale) {
        int index = reportTextBlockTextPath.getTextBlockTextIndex();
        FevTextBlockTerm textBlockTerm = textBlockTerms.get(index);
        if (!textBlockTerm.isText()) {
            Log.fatal("Expecting text block text term.");
        }
        textBlockTerm.setTranslatedText(locale, textBlockText);
    }

    //----------------------------------------------------------------------
    public void setTextBlockText(FevMasterFormTranslatableTextBlockTextPath translatableTextBlockTextPath, FevString textBlockText, FevLocale locale) {
        // A master-form path resolves to the same term index that the int overload uses.
        int index = translatableTextBlockTextPath.getIndexOfTextInTextBlockExpression();
        setTextBlockText(index, textBlockText, locale);
    }
    
    //----------------------------------------------------------------------
    public void setTextBlockText(int index, FevString textBlockText, FevLocale locale) {
        FevTextBlockTerm textBlockTerm = textBlockTerms.get(index);
        if (!textBlockTerm.isText()) {
            Log.fatal("Expecting text block text term.");
        }
        textBlockTerm.setTranslatedText(locale, textBlockText);
    }

    //----------------------------------------------------------------------
    public void lockTranslatedTextBlockText(int index, FevLocale locale, boolean locked) {
        FevTextBlockTerm textBlockTerm = textBlockTerms.get(index);
        if (!textBlockTerm.isText()) {
            Log.fatal("Expecting text block text term.");
        }
        textBlockTerm.lockTranslatedText(locale, locked);
    }

    //----------------------------------------------------------------------
    public boolean isTextBlockTextLocked(int index, FevLocale locale) {
        FevTextBlockTerm textBlockTerm = textBlockTerms.get(index);
        if (!textBlockTerm.isText()) {
            Log.fatal("Expecting text block text term.");
        }
        return textBlockTerm.isLocked(locale);
    }

    //----------------------------------------------------------------------
    public FevString getTextBlockText(FevMasterFormTranslatableTextBlockTextPath masterFormTranslatableTextBlockTextPath, FevLocale locale) {
        int index = masterFormTranslatableTextBlockTextPath.getIndexOfTextInTextBlockExpression();
        return getTextBlockText(index, locale);
    }
    
    //----------------------------------------------------------------------
    public FevString getTextBlockText(int index, FevLocale locale) {
        FevTextBlockTerm textBlockTerm = textBlockTerms.get(index);
        if (!textBlockTerm.isText()) {
            Log.fatal("Expecting text block text term.");
        }
        return textBlockTerm.getTranslatedText(locale);
    }
    
    //----------------------------------------------------------------------
    public boolean hasTextFor(int index, FevLocale locale) {
        // Unlike the other text accessors, this has no text-term check; any term's hasTextFor
        // answers.
        return textBlockTerms.get(index).hasTextFor(locale);
    }
    
    //----------------------------------------------------------------------
    @Override
    public ArrayList<FevParseElementTextPath> getPathsToTextBlockText() {
        // Each path wraps a term position with the flag true. These positions are later fed back
        // to the text accessors, so they go stale if terms are added or removed in between.
        ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
        ArrayList<Integer> textIndices = getIndicesOfTextTerms();
        for (int i = 0; i < textIndices.size(); i++) {
            int textIndex = textIndices.get(i);
            FevParseElementTextPath path = new FevParseElementTextPath(textIndex, true);
            paths.add(path);
        }
        return paths;
    }
    
    //----------------------------------------------------------------------
    @Override
    public ArrayList<FevParseElementTextPath> getPathsToGraphicText() {
        // Graphic paths use the same constructor and flag, but the index counts page graphics
        // formats, not terms.
        ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
        ArrayList<Integer> textIndices = getListOfGrahicTextIndices();
        for (int i = 0; i < textIndices.size(); i++) {
            int textIndex = textIndices.get(i);
            FevParseElementTextPath path = new FevParseElementTextPath(textIndex, true);
            paths.add(path);
        }
        return paths;
    }

}
