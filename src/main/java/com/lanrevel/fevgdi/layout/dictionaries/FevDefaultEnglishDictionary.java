/*
 * Supplies the built-in English dictionary: a fixed identifier, display name and multi-line
 * description, a flag that marks it as the default, and one method that fills the script stores it
 * inherits from FevDictionary. loadLayoutMessageAndMemoScripts asks each UI, parser, admin and
 * data class for a static script and hands the result to the inherited add method for that kind.
 * It works in three passes: layout scripts, then memo scripts, then message scripts. Only after
 * the last of these does it set the inherited dictionaryInitialized flag. Apart from its constants
 * the class keeps no state, so everything registered goes through inherited methods.
 */
package com.lanrevel.fevgdi.layout.dictionaries;

import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResourcePermission;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.database.common.request.central.FevGetLoginInfoCentralRequest;
import com.lanrevel.database.local.FevLocalLoginInfo;
import com.lanrevel.database.local.FevLocalSocketForCloud;
import com.lanrevel.fev.ancillary.FevActionFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevStapledFileFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.editor.dataentry.date.FevStatefulDateDataEntryEditor;
import com.lanrevel.fev.editor.dataentry.multiline.FevMultiLineStatefulTextEditor;
import com.lanrevel.fev.editor.dataentry.text.FevGenericStatefulTextEditor;
import com.lanrevel.fev.editor.dataentry.text.FevMaskedTextEditor;
import com.lanrevel.fev.editor.dataentry.value.FevValueDataEntryEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.login.FevLoginAccountNameInputHandler;
import com.lanrevel.fev.editor.login.FevLoginDirectorNumberInputHandler;
import com.lanrevel.fev.editor.login.FevLoginPasswordInputHandler;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.inputspecification.FevDescriptionInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevTimeZone;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.action.FevExportActionPad;
import com.lanrevel.fevgdi.action.FevReportActionPad;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperation;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationAccessControl;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationActivateAccount;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationCancelAccount;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationChangeContactInfo;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationChangeSecurityLevel;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationInstallFormKit;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationOrganizationAssets;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationPurchaseUSBKey;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationSaveRestore;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationThirdPartyServices;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationToggleFormDesignMode;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationUpdateCreditCardInfo;
import com.lanrevel.fevgdi.adminoperations.operations.FevOperationBankReconciliation;
import com.lanrevel.fevgdi.adminoperations.operations.FevOperationOrganizationInfo;
import com.lanrevel.fevgdi.adminoperations.operations.FevRestorePoint;
import com.lanrevel.fevgdi.blocks.FevBlockController;
import com.lanrevel.fevgdi.book.FevBinderCoverLibrary;
import com.lanrevel.fevgdi.book.briefing.FevBriefingBook;
import com.lanrevel.fevgdi.book.text.books.FevFileSourcedBriefingBookText;
import com.lanrevel.fevgdi.book.text.books.FevFormPaintingBriefingBookText;
import com.lanrevel.fevgdi.book.text.books.FevWelcomeBriefingBookText;
import com.lanrevel.fevgdi.cabinet.FevEntityFilingCabinet;
import com.lanrevel.fevgdi.cabinet.FevFilingDrawer;
import com.lanrevel.fevgdi.cabinet.FevFiscalYearFilingCabinet;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.calendar.FevCalendarWidget;
import com.lanrevel.fevgdi.calendar.FevCalendarWidgetAccountingPeriod;
import com.lanrevel.fevgdi.calendar.FevCalendarWidgetFiscalYear;
import com.lanrevel.fevgdi.calendar.FevGridCalendarBookPage;
import com.lanrevel.fevgdi.calendar.FevTextCalendarBookPage;
import com.lanrevel.fevgdi.calendar.fiscal.FevFiscalYearControlPage;
import com.lanrevel.fevgdi.calendar.timemachine.FevTimeMachine;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboard;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardRecoveryArea;
import com.lanrevel.fevgdi.clipboard.FevGraphicsClipboard;
import com.lanrevel.fevgdi.clipboard.FevGraphicsClipboardRecoveryArea;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchange;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchangePanel;
import com.lanrevel.fevgdi.currencywidget.FevTradingCurrency;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.exit.FevExitWidget;
import com.lanrevel.fevgdi.exportstack.FevExportInfoPage;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelLabelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelUnitComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDate;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDescription;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentTimestamp;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.code.FevAtomicFieldPanelDataComponentCode;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.patterntext.FevAtomicFieldPanelDataComponentPatternText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevCodeAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevDateAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevDescriptionAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevFormRefAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevMultiLineTextAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevPatternTextAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevQuantityAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevTimestampAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.actionpanel.FevActionPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel.FevChoicePanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormAddDeletePanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.stapledfilepanel.FevStapledFilePanel;
import com.lanrevel.fevgdi.fieldwidget.FevCreateGraphicWidget;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWasteBasket;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.fieldwidget.FevVoidedFieldRecoveryArea;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevDefinitionListItem;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevFieldList;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevFieldListItem;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevFieldProcedureList;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevFieldProcedureListItem;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevFormDefinitionsList;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevFormProcedureListItem;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevFormProceduresList;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevMasterFormBackLayout;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevMasterFormMainBackLayout;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevSubMasterFormList;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevSubMasterFormListItem;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevTopLevelDataEntryFormProcedureListItem;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevTopLevelDataEntryFormProceduresList;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevEntityDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.formset.FevTransactionDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevFolder;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.graphicformatpanel.FevEllipseGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevImageGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevLineGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevRectangleGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevTextGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevWholePageGraphicFormatPanel;
import com.lanrevel.fevgdi.help.FevHelpWidget;
import com.lanrevel.fevgdi.importer.FevImportScriptCommand;
import com.lanrevel.fevgdi.importer.FevImporter;
import com.lanrevel.fevgdi.layout.dictionarychooser.FevDictionaryChooser;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.memo.FevOptInWidget;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.reportstack.FevReportInfoPage;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevSelectionListPage;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevgdi.translation.FevDescriptionTranslatableItem;
import com.lanrevel.fevgdi.translation.FevNoteTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryChooserPanel;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.casing.FevCaseTerm;
import com.lanrevel.fevparser.expression.casing.FevLookupExpression;
import com.lanrevel.fevparser.expression.computational.FevAddSubExpression;
import com.lanrevel.fevparser.expression.computational.FevAddSubTerm;
import com.lanrevel.fevparser.expression.computational.FevDateTimeArithmeticExpression;
import com.lanrevel.fevparser.expression.computational.FevMultDivExpression;
import com.lanrevel.fevparser.expression.computational.FevTimeBetweenExpression;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.operation.FevFormStackOperationArithmeticExpression;
import com.lanrevel.fevparser.expression.logical.FevComparisonExpression;
import com.lanrevel.fevparser.expression.logical.FevLogicalExpression;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.FevFieldOrFormStatusExpression;
import com.lanrevel.fevparser.expression.primitive.FevNameOfNumberExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.FevTrueExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevCommentStatement;
import com.lanrevel.fevparser.statement.FevExecuteSubProcedureStatement;
import com.lanrevel.fevparser.statement.FevFileFormStatement;
import com.lanrevel.fevparser.statement.FevFormExportStatement;
import com.lanrevel.fevparser.statement.FevFormReportStatement;
import com.lanrevel.fevparser.statement.FevFormSelectionListStatement;
import com.lanrevel.fevparser.statement.FevHideFileButtonStatement;
import com.lanrevel.fevparser.statement.FevInvalidStatement;
import com.lanrevel.fevparser.statement.FevNoOpStatement;
import com.lanrevel.fevparser.statement.FevOfficeBackgroundStatement;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevparser.statement.FevPrintStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevProcessFormStackStatement;
import com.lanrevel.fevparser.statement.FevProrateStatement;
import com.lanrevel.fevparser.statement.FevSetFieldPropertiesStatement;
import com.lanrevel.fevparser.statement.FevSetFormPropertiesStatement;
import com.lanrevel.fevparser.statement.casestatement.FevCaseStatement;
import com.lanrevel.fevparser.statement.casestatement.FevChoiceCaseClause;
import com.lanrevel.fevparser.statement.casestatement.FevConditionCaseClause;
import com.lanrevel.fevparser.statement.createformstatement.FevCreateFormStatement;
import com.lanrevel.fevparser.statement.createformstatement.FevCreateFormStatementAssignmentClause;
import com.lanrevel.fevparser.statement.export.FevExportItemClause;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityDrawerClause;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFilingCabinetStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFolderClause;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalFolderClause;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalYearFilingCabinetStatement;
import com.lanrevel.fevparser.statement.report.FevReportHeaderClause;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.level.FevMainReportDisplayClause;
import com.lanrevel.fevparser.statement.report.level.FevReportBlockSpecClause;
import com.lanrevel.fevparser.statement.report.level.FevReportDisplayClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelBlockClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelSectionClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelSectionListClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelSpecClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageFooterClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeaderClause;
import com.lanrevel.fevparser.statement.timer.FevTimerStatement;
import com.lanrevel.fevprinter.FevPaperSize;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServiceInfo;
import com.lanrevel.pagegraphics.FevPageEllipseGraphicFormat;
import com.lanrevel.pagegraphics.FevPageImageGraphicFormat;
import com.lanrevel.pagegraphics.FevPageLineGraphicFormat;
import com.lanrevel.pagegraphics.FevPageRectangleGraphicFormat;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.pagegraphics.FevWholePageGraphicFormat;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.tcpip.mulitplexor.FevLocalMultiplexor;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;

import java.util.ArrayList;

/**
 * A FevDictionary subclass whose own fields are all static constants, so every instance reports
 * the same ID, name and description. Its real contribution is the fixed list of script sources in
 * loadLayoutMessageAndMemoScripts. The three small overrides only wrap constants for callers that
 * work with the base type.
 */
public class FevDefaultEnglishDictionary
        extends FevDictionary {

    /**
     * Static final, so one object is shared by every instance and the constructor passes that same
     * reference to the superclass each time. Its three string parts go to FevDictionaryID in
     * order; "en" matches the standard language code for English, and the other two parts are
     * passed exactly as written. Changing any part changes the identity that every instance hands
     * to the base class.
     */
    static public final FevDictionaryID DICTIONARY_ID = new FevDictionaryID("en", "FE", "POL");

    /**
     * The only source of the value getDictionaryName returns. It is wrapped in a new FevString on
     * each call, so editing this text renames the dictionary everywhere that getter is read.
     */
    private static final String DEFAULT_ENGLISH_DICTIONARY_NAME = "English US Polite";
    /**
     * Text returned by getDictionaryDescription, with lines split by embedded \n characters,
     * including one after the final sentence. The dash row under the heading has 16 characters to
     * match the 16 of "POLITE EMPLOYEES": 6 letters, one space and 9 letters. Keep the two lengths
     * equal if the heading changes.
     */
    private static String         DICTIONARY_DESCRIPTION        = "POLITE EMPLOYEES\n----------------\nYou are served by a staff of\nvirtual employees(vemps)\nThey are polite to the point of\nbeing obsequious. \nChange your salutation on the\nDirector form to instruct them how\nto address you.\n";
    private static final ArrayList<FevDictionaryID> OVERRIDE_HIERARCHY = new ArrayList<FevDictionaryID>();


    /**
     * Takes no arguments and only hands the shared DICTIONARY_ID to the FevDictionary constructor.
     * It registers none of the scripts listed below. Those are added only when
     * loadLayoutMessageAndMemoScripts runs, so the two steps are separate and the load must be
     * called on its own.
     */
    public FevDefaultEnglishDictionary(){
        super(DICTIONARY_ID);
    }

    @Override
    public FevString getDictionaryName() {
        // Builds a new FevString from the constant on each call, so two calls return distinct
        // objects with equal text. The constant is an immutable Java String, so nothing a caller
        // does to a returned FevString changes what later calls return.
        return new FevString(DEFAULT_ENGLISH_DICTIONARY_NAME);
    }

    @Override
    public FevString getDictionaryDescription() {
        // Like the name getter, wraps the constant in a new FevString on every call. Line breaks
        // in the result come from the \n characters inside the constant, not from anything this
        // method does.
        return new FevString(DICTIONARY_DESCRIPTION);
    }

    @Override
    public boolean isDefaultDictionary() {
        // Returns true with no condition, so every instance of this class answers yes. No field,
        // argument or loaded script affects the result.
        return true;
    }

    /**
     * Fills the inherited stores by calling a static getter on each owning class and passing the
     * result straight to addLayoutScript, addMemoScript or addMessageScript. Nothing is checked,
     * filtered or reordered here; entries go in the order written, one pass per kind. A class that
     * supplies two or three kinds appears once in each pass, each time with a different getter.
     * Registration happens only through these explicit calls, so a new script source must be added
     * to every pass whose kind it should contribute.
     */
    @Override
    public void loadLayoutMessageAndMemoScripts() {
        //layout scripts
        addLayoutScript(FevHelpWidget.getStaticLayoutScript());
        // Widget and info-page layouts open the pass after the help widget. The opt-in widget and
        // the report and export info pages each reappear in the message pass with
        // getStaticMessageScript, which is how one class contributes more than one kind.
        addLayoutScript(FevOptInWidget.getStaticLayoutScript());
        addLayoutScript(FevReportInfoPage.getStaticLayoutScript());
        addLayoutScript(FevExportInfoPage.getStaticLayoutScript());
        // Currency layouts. FevTradingCurrency appears only in this layout pass, while
        // FevCurrencyExchangePanel also supplies a context-help memo and a message script further
        // down.
        addLayoutScript(FevCurrencyExchangePanel.getStaticLayoutScript());
        addLayoutScript(FevTradingCurrency.getStaticLayoutScript());
        // One layout per atomic field panel type: code, date, timestamp, quantity, description,
        // form reference, pattern text and multi-line text, eight in all. Only the code,
        // description, form-reference, pattern-text and multi-line panels also pass a message
        // script below. The timestamp panel instead adds a context-help memo, and the date and
        // quantity panels add nothing more.
        addLayoutScript(FevCodeAtomicFieldPanel.getStaticLayoutScript());
        addLayoutScript(FevDateAtomicFieldPanel.getStaticLayoutScript());
        addLayoutScript(FevTimestampAtomicFieldPanel.getStaticLayoutScript());
        addLayoutScript(FevQuantityAtomicFieldPanel.getStaticLayoutScript());
        addLayoutScript(FevDescriptionAtomicFieldPanel.getStaticLayoutScript());
        addLayoutScript(FevFormRefAtomicFieldPanel.getStaticLayoutScript());
        addLayoutScript(FevPatternTextAtomicFieldPanel.getStaticLayoutScript());
        addLayoutScript(FevMultiLineTextAtomicFieldPanel.getStaticLayoutScript());
        // Panel building blocks: the generic component data, then the label, unit and reference
        // components. All four are registered again in the message pass. The base
        // FevAtomicFieldPanelComponent appears only there, not here.
        addLayoutScript(FevComponentData.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelLabelComponent.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelUnitComponent.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelReferenceComponent.getStaticLayoutScript());
        // Sub-component specifications for code and pattern text, placed between the generic
        // components and the data components. Both also give message scripts; the pattern-text one
        // is registered near the end of the message pass rather than next to the code one.
        addLayoutScript(FevCodeDataSubComponentSpecification.getStaticLayoutScript());
        addLayoutScript(FevPatternTextDataSubComponentSpecification.getStaticLayoutScript());
        // Data components, one per field kind: date, timestamp, code, pattern text, description,
        // form reference, quantity and multi-line text, eight entries. Each is matched by a
        // message script later. So the quantity data component has a message script even though
        // the quantity panel above does not.
        addLayoutScript(FevAtomicFieldPanelDataComponentDate.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelDataComponentTimestamp.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelDataComponentCode.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelDataComponentPatternText.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelDataComponentDescription.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelDataComponentFormRef.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelDataComponentQuantity.getStaticLayoutScript());
        addLayoutScript(FevAtomicFieldPanelDataComponentMultiLineText.getStaticLayoutScript());
        // Non-atomic panels for choice, action, stapled file and list. All four also add a message
        // script. The subform add/delete panel, listed beside the list panel in the message pass,
        // has no layout entry here.
        addLayoutScript(FevChoicePanel.getStaticLayoutScript());
        addLayoutScript(FevActionPanel.getStaticLayoutScript());
        addLayoutScript(FevStapledFilePanel.getStaticLayoutScript());
        addLayoutScript(FevListPanel.getStaticLayoutScript());
        // Calendar widget layouts: the base widget and its fiscal-year and accounting-period
        // variants. Only the base FevCalendarWidget is also used for memos, four error or
        // confirmation memos plus one context-help memo, and for a message script.
        addLayoutScript(FevCalendarWidget.getStaticLayoutScript());
        addLayoutScript(FevCalendarWidgetFiscalYear.getStaticLayoutScript());
        addLayoutScript(FevCalendarWidgetAccountingPeriod.getStaticLayoutScript());
        // Admin operation layouts: eleven operation classes plus the restore point, which follows
        // save/restore. Together with the organization-assets, bank-reconciliation and
        // organization-info entries below, these are the fourteen operation classes that each get
        // a context-help memo in the memo pass. The restore point gets a message script but no
        // memo.
        addLayoutScript(FevAdminOperationActivateAccount.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationPurchaseUSBKey.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationSaveRestore.getStaticLayoutScript());
        addLayoutScript(FevRestorePoint.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationChangeSecurityLevel.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationChangeContactInfo.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationUpdateCreditCardInfo.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationCancelAccount.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationAccessControl.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationInstallFormKit.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationToggleFormDesignMode.getStaticLayoutScript());
        addLayoutScript(FevAdminOperationThirdPartyServices.getStaticLayoutScript());
        // The director access resource and its permission entry come from the database common
        // package and are placed among the admin operations. Neither is registered in the memo or
        // message passes.
        addLayoutScript(FevDirectorAccessResource.getStaticLayoutScript());
        addLayoutScript(FevDirectorAccessResourcePermission.getStaticLayoutScript());
        // These three close the admin block. Each reappears as a context-help memo and as a
        // message script, so a new operation added here usually needs entries in all three passes
        // to match its neighbours.
        addLayoutScript(FevAdminOperationOrganizationAssets.getStaticLayoutScript());
        addLayoutScript(FevOperationBankReconciliation.getStaticLayoutScript());
        addLayoutScript(FevOperationOrganizationInfo.getStaticLayoutScript());
        // Layouts for fifteen expression node types from the parser: constant, text block, field
        // or form status, comparison, logical, add/sub, name-of-number, mult/div, form stack,
        // form-stack arithmetic, lookup, true, time-between, date/time arithmetic and calendar.
        // Every one also has a message script. The base FevExpression and the page-number
        // expression appear only in the message pass.
        addLayoutScript(FevConstantExpression.getStaticLayoutScript());
        addLayoutScript(FevTextBlockExpression.getStaticLayoutScript());
        addLayoutScript(FevFieldOrFormStatusExpression.getStaticLayoutScript());
        addLayoutScript(FevComparisonExpression.getStaticLayoutScript());
        addLayoutScript(FevLogicalExpression.getStaticLayoutScript());
        addLayoutScript(FevAddSubExpression.getStaticLayoutScript());
        addLayoutScript(FevNameOfNumberExpression.getStaticLayoutScript());
        addLayoutScript(FevMultDivExpression.getStaticLayoutScript());
        addLayoutScript(FevFormStackExpression.getStaticLayoutScript());
        addLayoutScript(FevFormStackOperationArithmeticExpression.getStaticLayoutScript());
        addLayoutScript(FevLookupExpression.getStaticLayoutScript());
        addLayoutScript(FevTrueExpression.getStaticLayoutScript());
        addLayoutScript(FevTimeBetweenExpression.getStaticLayoutScript());
        addLayoutScript(FevDateTimeArithmeticExpression.getStaticLayoutScript());
        addLayoutScript(FevCalendarExpression.getStaticLayoutScript());
        // Three term nodes, for text block, add/sub and case, each also with a message script.
        // FevActionInfo sits with the terms in the message pass, but its layout is registered
        // later beside the report and export panels.
        addLayoutScript(FevTextBlockTerm.getStaticLayoutScript());
        addLayoutScript(FevAddSubTerm.getStaticLayoutScript());
        addLayoutScript(FevCaseTerm.getStaticLayoutScript());
        // Layouts for twenty-three statement types. The message pass covers these same statements
        // plus the form-export and hide-file-button statements, making twenty-five there; those
        // two get no layout here.
        addLayoutScript(FevAttachStatement.getStaticLayoutScript());
        addLayoutScript(FevCreateFormStatement.getStaticLayoutScript());
        addLayoutScript(FevFormSelectionListStatement.getStaticLayoutScript());
        addLayoutScript(FevFormReportStatement.getStaticLayoutScript());
        addLayoutScript(FevCaseStatement.getStaticLayoutScript());
        addLayoutScript(FevCommentStatement.getStaticLayoutScript());
        addLayoutScript(FevEntityFilingCabinetStatement.getStaticLayoutScript());
        addLayoutScript(FevExecuteSubProcedureStatement.getStaticLayoutScript());
        addLayoutScript(FevFiscalYearFilingCabinetStatement.getStaticLayoutScript());
        addLayoutScript(FevInvalidStatement.getStaticLayoutScript());
        addLayoutScript(FevNoOpStatement.getStaticLayoutScript());
        addLayoutScript(FevPostStatement.getStaticLayoutScript());
        addLayoutScript(FevProcedureStatement.getStaticLayoutScript());
        addLayoutScript(FevPrintStatement.getStaticLayoutScript());
        addLayoutScript(FevProcessFormStackStatement.getStaticLayoutScript());
        addLayoutScript(FevReportStatement.getStaticLayoutScript());
        addLayoutScript(FevExportStatement.getStaticLayoutScript());
        addLayoutScript(FevSetFieldPropertiesStatement.getStaticLayoutScript());
        addLayoutScript(FevFileFormStatement.getStaticLayoutScript());
        addLayoutScript(FevProrateStatement.getStaticLayoutScript());
        addLayoutScript(FevSetFormPropertiesStatement.getStaticLayoutScript());
        addLayoutScript(FevTimerStatement.getStaticLayoutScript());
        addLayoutScript(FevOfficeBackgroundStatement.getStaticLayoutScript());
        // Six procedure-list and field-list entries from the master form back. None of the six is
        // registered in the memo or message passes.
        addLayoutScript(FevFieldProcedureListItem.getStaticLayoutScript());
        addLayoutScript(FevFormProcedureListItem.getStaticLayoutScript());
        addLayoutScript(FevTopLevelDataEntryFormProceduresList.getStaticLayoutScript());
        addLayoutScript(FevTopLevelDataEntryFormProcedureListItem.getStaticLayoutScript());
        addLayoutScript(FevFieldListItem.getStaticLayoutScript());
        addLayoutScript(FevFieldProcedureList.getStaticLayoutScript());
        // Seventeen clause layouts for the filing-cabinet, case, report, export and create-form
        // statements. The report block, level-spec, block-spec, page-header and page-footer
        // clauses get only this layout. The report header, display, main display, section-list and
        // section clauses also have message scripts.
        addLayoutScript(FevEntityDrawerClause.getStaticLayoutScript());
        addLayoutScript(FevEntityFolderClause.getStaticLayoutScript());
        addLayoutScript(FevFiscalFolderClause.getStaticLayoutScript());
        addLayoutScript(FevConditionCaseClause.getStaticLayoutScript());
        addLayoutScript(FevChoiceCaseClause.getStaticLayoutScript());
        addLayoutScript(FevReportHeaderClause.getStaticLayoutScript());
        addLayoutScript(FevReportPageFooterClause.getStaticLayoutScript());
        addLayoutScript(FevReportPageHeaderClause.getStaticLayoutScript());
        addLayoutScript(FevReportBlockSpecClause.getStaticLayoutScript());
        addLayoutScript(FevReportDisplayClause.getStaticLayoutScript());
        addLayoutScript(FevMainReportDisplayClause.getStaticLayoutScript());
        addLayoutScript(FevReportLevelBlockClause.getStaticLayoutScript());
        addLayoutScript(FevReportLevelSpecClause.getStaticLayoutScript());
        addLayoutScript(FevReportLevelSectionListClause.getStaticLayoutScript());
        addLayoutScript(FevReportLevelSectionClause.getStaticLayoutScript());
        addLayoutScript(FevExportItemClause.getStaticLayoutScript());
        addLayoutScript(FevCreateFormStatementAssignmentClause.getStaticLayoutScript());
        // Master form front and back layouts, then the definitions, sub-master-form,
        // form-procedure and field lists. FevMasterMainFormPanel also passes a close-confirmation
        // memo and a message script. FevFormDefinitionsList passes a context-help memo and a
        // message script, and FevDefinitionListItem passes a message script.
        addLayoutScript(FevMasterMainFormPanel.getStaticLayoutScript());
        addLayoutScript(FevMasterFormMainBackLayout.getStaticLayoutScript());
        addLayoutScript(FevMasterFormBackLayout.getStaticLayoutScript());
        addLayoutScript(FevFormDefinitionsList.getStaticLayoutScript());
        addLayoutScript(FevDefinitionListItem.getStaticLayoutScript());
        addLayoutScript(FevSubMasterFormList.getStaticLayoutScript());
        addLayoutScript(FevSubMasterFormListItem.getStaticLayoutScript());
        addLayoutScript(FevFormProceduresList.getStaticLayoutScript());
        addLayoutScript(FevFieldList.getStaticLayoutScript());
        // Report and export panels, FevActionInfo and the top-level data entry form panel. All
        // four also supply a message script; the report, export and top-level panels supply memo
        // scripts as well.
        addLayoutScript(FevReportPanel.getStaticLayoutScript());
        addLayoutScript(FevExportPanel.getStaticLayoutScript());
        addLayoutScript(FevActionInfo.getStaticLayoutScript());
        addLayoutScript(FevTopLevelDataEntryFormPanel.getStaticLayoutScript());
        // Six page graphic formats: whole page, image, line, ellipse, text and rectangle. Each has
        // a message script later, listed in a different order, since every pass keeps its own
        // sequence.
        addLayoutScript(FevWholePageGraphicFormat.getStaticLayoutScript());
        addLayoutScript(FevPageImageGraphicFormat.getStaticLayoutScript());
        addLayoutScript(FevPageLineGraphicFormat.getStaticLayoutScript());
        addLayoutScript(FevPageEllipseGraphicFormat.getStaticLayoutScript());
        addLayoutScript(FevPageTextGraphicFormat.getStaticLayoutScript());
        addLayoutScript(FevPageRectangleGraphicFormat.getStaticLayoutScript());
        // Six format panels, one per graphic format above. They are matched by six message scripts
        // that follow FevCreateGraphicWidget in the message pass.
        addLayoutScript(FevWholePageGraphicFormatPanel.getStaticLayoutScript());
        addLayoutScript(FevImageGraphicFormatPanel.getStaticLayoutScript());
        addLayoutScript(FevEllipseGraphicFormatPanel.getStaticLayoutScript());
        addLayoutScript(FevTextGraphicFormatPanel.getStaticLayoutScript());
        addLayoutScript(FevLineGraphicFormatPanel.getStaticLayoutScript());
        addLayoutScript(FevRectangleGraphicFormatPanel.getStaticLayoutScript());
        // Drawing attributes and the selection list contents variety. The same four classes, in
        // the same order, near the end of the message pass as well.
        addLayoutScript(FevMutableStroke.getStaticLayoutScript());
        addLayoutScript(FevFill.getStaticLayoutScript());
        addLayoutScript(FevSelectionListContentsVariety.getStaticLayoutScript());
        addLayoutScript(FevMutableFont.getStaticLayoutScript());
        // Account asset metadata from the central request package. It is registered only as a
        // layout.
        addLayoutScript(FevAccountAssetMetaData.getStaticLayoutScript());
        // Translation layouts: dictionary chooser panel, translation pane, and the note and
        // description translatable items. Only the chooser panel reappears, with a context-help
        // memo and a message script.
        addLayoutScript(FevDictionaryChooserPanel.getStaticLayoutScript());
        addLayoutScript(FevTranslationPane.getStaticLayoutScript());
        addLayoutScript(FevNoteTranslatableItem.getStaticLayoutScript());
        addLayoutScript(FevDescriptionTranslatableItem.getStaticLayoutScript());
        // Importer and folder end the layout pass. Each also gives one memo and one message
        // script.
        addLayoutScript(FevImporter.getStaticLayoutScript());
        addLayoutScript(FevFolder.getStaticLayoutScript());


        //memo scripts
        addMemoScript(FevEntityFilingCabinet.getStaticMemoScriptEntityFilingCabinetNotSetUp());
        // Second of the two filing-cabinet not-set-up memos that open the memo pass. Memo getters
        // follow several naming patterns: getStaticMemoScript..., getStaticMemo... and
        // getStatic...ContextHelp. All of them go through addMemoScript, so the kind is fixed by
        // the add method called, not by the getter name.
        addMemoScript(FevFiscalYearFilingCabinet.getStaticMemoScriptFiscalFilingCabinetNotSetUp());

        // Selection page refusals, four each for master forms, reports and exports, twelve in all.
        // The reasons are form design mode, insufficient rights, a locked period and a locked
        // designer. The master-form group lists them in a different order from the report and
        // export groups.
        addMemoScript(FevMasterFormSetSelectionPage.getStaticMemoScriptCannotCreateNewMasterFormOutsideFormDesignMode());
        addMemoScript(FevMasterFormSetSelectionPage.getStaticMemoScriptNotEnoughRightsToCreateNewMasterForm());
        addMemoScript(FevMasterFormSetSelectionPage.getStaticMemoScriptCannotCreateMasterFormAsPeriodIsLocked());
        addMemoScript(FevMasterFormSetSelectionPage.getStaticMemoScriptCannotCreateMasterFormAsDesignerIsLocked());
        addMemoScript(FevReportSetSelectionPage.getStaticMemoScriptCannotCreateNewReportOutsideFormDesignMode());
        addMemoScript(FevReportSetSelectionPage.getStaticMemoScriptCannotCreateReportAsDesignerIsLocked());
        addMemoScript(FevReportSetSelectionPage.getStaticMemoScriptNotEnoughRightsToCreateNewReport());
        addMemoScript(FevReportSetSelectionPage.getStaticMemoScriptCannotCreateReportAsPeriodIsLocked());
        addMemoScript(FevExportSetSelectionPage.getStaticMemoScriptCannotCreateNewExportOutsideFormDesignMode());
        addMemoScript(FevExportSetSelectionPage.getStaticMemoScriptCannotCreateExportAsDesignerIsLocked());
        addMemoScript(FevExportSetSelectionPage.getStaticMemoScriptNotEnoughRightsToCreateNewExport());
        addMemoScript(FevExportSetSelectionPage.getStaticMemoScriptCannotCreateExportAsPeriodIsLocked());

        // Thirteen master form set memos, from lock and issue notices to post, deactivation and
        // shred confirmations, plus several refusals to edit or post.
        addMemoScript(FevMasterFormSet.getStaticMemoScriptMasterFormLocked());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptCannotEditMasterFormAsPeriodIsLocked());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptCannotEditMasterFormAsMasterFormDesignerIsLocked());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptMasterFormHasIssues());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptMasterFormPostConfirmation());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptMasterFormChangedInFuturePeriod());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptMasterFormDeactivationConfirmation());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptMasterFormShredConfirmation());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptCannotEditMasterForm());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptLookButNoEditingMasterForm());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptCannotPostMasterForm());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptCannotPostMasterFormWhileReportsAreRunning());
        addMemoScript(FevMasterFormSet.getStaticMemoScriptNotInFormDesignModeCannotPost());
        // Close confirmations for the master form main panel, report panel and export panel. The
        // export panel also adds a saving-error memo.
        addMemoScript(FevMasterMainFormPanel.getStaticMemoScriptMasterFormCloseConfirmation());
        addMemoScript(FevReportPanel.getStaticMemoScriptReportCloseConfirmation());
        addMemoScript(FevExportPanel.getStaticMemoScriptExportCloseConfirmation());
        addMemoScript(FevExportPanel.getStaticMemoScriptExportSavingError());

        // Five report set memos: master form locked, designer locked, has issues, post
        // confirmation and deactivation confirmation.
        addMemoScript(FevReportSet.getStaticMemoScriptReportMasterFormLocked());
        addMemoScript(FevReportSet.getStaticMemoScriptCannotEditReportAsReportDesignerIsLocked());
        addMemoScript(FevReportSet.getStaticMemoScriptReportHasIssues());
        addMemoScript(FevReportSet.getStaticMemoScriptReportMasterFormPostConfirmation());
        addMemoScript(FevReportSet.getStaticMemoScriptReportMasterFormDeactivationConfirmation());

        // Export set memos, with the same five reasons in the same order as the report set group
        // above.
        addMemoScript(FevExportSet.getStaticMemoScriptExportMasterFormLocked());
        addMemoScript(FevExportSet.getStaticMemoScriptCannotEditExportAsExportDesignerIsLocked());
        addMemoScript(FevExportSet.getStaticMemoScriptExportHasIssues());
        addMemoScript(FevExportSet.getStaticMemoScriptExportMasterFormPostConfirmation());
        addMemoScript(FevExportSet.getStaticMemoScriptExportMasterFormDeactivationConfirmation());

        // Three data entry selection page refusals, all about creating or viewing director forms.
        addMemoScript(FevDataEntryFormSetSelectionPage.getStaticMemoScriptOnlyEDCanCreateNewDirector());
        addMemoScript(FevDataEntryFormSetSelectionPage.getStaticMemoScriptCannotViewAnotherDirectorForm());
        addMemoScript(FevDataEntryFormSetSelectionPage.getStaticMemoScriptCannotViewExecutiveDirectorForm());

        // Seven top-level data entry form panel memos, covering existing or reserved codes,
        // concurrent editing, director confirmation and form design mode.
        addMemoScript(FevTopLevelDataEntryFormPanel.getStaticMemoScriptCodeAlreadyExists());
        addMemoScript(FevTopLevelDataEntryFormPanel.getStaticMemoScriptFormBeingEditedByAnotherDirector());
        addMemoScript(FevTopLevelDataEntryFormPanel.getStaticMemoScriptFormAlreadyBeingEdited());
        addMemoScript(FevTopLevelDataEntryFormPanel.getStaticMemoScriptCodeReservedByAnotherDirector());
        addMemoScript(FevTopLevelDataEntryFormPanel.getStaticMemoScriptDirectorFormRequiresConfirmation());
        addMemoScript(FevTopLevelDataEntryFormPanel.getStaticMemoScriptNotInFormDesignModeCannotPost());
        addMemoScript(FevTopLevelDataEntryFormPanel.getStaticMemoScriptNotInFormDesignModeCannotCreateNew());

        // Twenty-three data entry form set memos, most of them reasons a post is refused. One more
        // memo from this class, about master forms and reports being edited, is registered among
        // the time machine memos instead.
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotEditOwnDirectorForm());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotEditAnotherDirectorForm());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotEditDirectorGroupFormAsPeriodIsLocked());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptLocked());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostAsFormIsVoided());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostDueToErrors());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptServerCannotPostDueToErrors());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostDueFailedUSBValidation());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostRequiredFieldMissing());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostHasUndefinedGLAccounts());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostIncompleteFields());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostExchangeRateFieldIsZero());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostPasswordTooShort());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptSecurityKeyIDInvalid());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptNoDirectorGroup());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptSecurityLevelBMustHaveUSBKey());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptEDSecurityKeysMustBeDifferent());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptEDSecurityKeysCannotHaveBackupWithoutPrimary());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptSecurityLevelBEDMustHaveBackupUSBKey());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostUnbalancedTransaction());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptCannotPostMixedCurrencyWithoutExchangeGainLoss());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptNoActionProcedureSetUp());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptActionButtonInactive());

        // Transaction and entity form sets each add a post confirmation, plus a void confirmation
        // or a deactivation confirmation respectively.
        addMemoScript(FevTransactionDataEntryFormSet.getStaticMemoScriptTransactionPostConfirmation());
        addMemoScript(FevTransactionDataEntryFormSet.getStaticMemoScriptTransactionVoidConfirmation());

        addMemoScript(FevEntityDataEntryFormSet.getStaticMemoScriptEntityPostConfirmation());
        addMemoScript(FevEntityDataEntryFormSet.getStaticMemoScriptEntityDeactivationConfirmation());

        // Calendar widget memos: fiscal-year and Gregorian errors, a general calendar error, and
        // the create-fiscal-year confirmation. A context-help memo for the same class comes near
        // the end of the pass.
        addMemoScript(FevCalendarWidget.getStaticMemoFiscalYearCalendarError());
        addMemoScript(FevCalendarWidget.getStaticMemoGregorianCalendarError());
        addMemoScript(FevCalendarWidget.getStaticMemoScriptCalendarError());
        addMemoScript(FevCalendarWidget.getStaticMemoScriptCreateFiscalYearConfirmation());

        // Eight office memos, covering printer, admin message, communications, fatal error,
        // closing, restore-point install and two help memos.
        addMemoScript(FevOffice.getStaticMemoScriptNoPrinter());
        addMemoScript(FevOffice.getStaticMemoScriptFormeverAdminMessage());
        addMemoScript(FevOffice.getStaticMemoScriptCommunicationsProblem());
        addMemoScript(FevOffice.getStaticMemoScriptFatalError());
        addMemoScript(FevOffice.getStaticMemoScriptOfficeClosing());
        addMemoScript(FevOffice.getStaticMemoScriptErrorInstallingRestorePoint());
        addMemoScript(FevOffice.getStaticMemoScriptDefaultHelp());
        addMemoScript(FevOffice.getStaticMemoScriptOfficeBackgroundHelp());

        // Six memos from FevTimeMachine, four of them named for reasons a fiscal calendar period
        // cannot be left. The data entry form set's director-group memo is placed second in this
        // group.
        addMemoScript(FevTimeMachine.getStaticMemoScriptMustDealWithMasterFormsAndReportsBeingEdited());
        addMemoScript(FevDataEntryFormSet.getStaticMemoScriptDirectorGroupFormMustDealWithMasterFormsAndReportsBeingEdited());
        addMemoScript(FevTimeMachine.getStaticMemoScriptMustDealWithMasterFormsAndReportsBeingEditedWhenGoingToAdminMode());
        addMemoScript(FevTimeMachine.getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseFiscalCalendarNotSetUp());
        addMemoScript(FevTimeMachine.getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseHomeCurrencyNotSet());
        addMemoScript(FevTimeMachine.getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseFormKitTradingCurrenciesNotSet());
        addMemoScript(FevTimeMachine.getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseMasterFormsStillBeingEdited());

        // Eight filing drawer memos: creation and edit refusals tied to locked periods, other
        // periods, director forms, director groups and the form design subsystem. The group also
        // holds the confirmation for filing a transaction in a different period.
        addMemoScript(FevFilingDrawer.getStaticMemoScriptCannotCreateFormAsPeriodIsLocked());
        addMemoScript(FevFilingDrawer.getStaticMemoScriptCannotCreateFormAsNotInThatPeriod());
        addMemoScript(FevFilingDrawer.getStaticMemoScriptCannotAccessDirectorForms());
        addMemoScript(FevFilingDrawer.getStaticMemoScriptCannotAddDirectorGroup());
        addMemoScript(FevFilingDrawer.getStaticMemoScriptCannotCreateFormAsFormDesignSubSystemInUse());
        addMemoScript(FevFilingDrawer.getStaticMemoScriptCannotEditFormAsFormDesignSubSystemInUse());
        addMemoScript(FevFilingDrawer.getStaticMemoScriptConfirmFilingTransactionInDifferentPeriod());
        addMemoScript(FevFilingDrawer.getStaticMemoScriptCannotEditTransactionInLockedPeriod());

        // Purchase confirmation for USB keys. The same class also supplies a context-help memo, a
        // layout and a message script.
        addMemoScript(FevAdminOperationPurchaseUSBKey.getStaticMemoScriptConfirmPurchase());

        // The clerked panel's default help, then nine FevFieldWidget briefings, one per field
        // kind, followed by four graphic widget briefings.
        addMemoScript(FevClerkedPanel.getStaticMemoScriptDefaultHelp());
        addMemoScript(FevFieldWidget.getStaticMemoScriptTextFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptDescriptionFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptPatternTextFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptQuantityFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptDateFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptActionFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptFormReferenceFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptChoiceFieldWidgetBriefing());
        addMemoScript(FevFieldWidget.getStaticMemoScriptDetailLinesFieldWidgetBriefing());
        addMemoScript(FevCreateGraphicWidget.getStaticMemoScriptImageGraphicWidgetBriefing());
        addMemoScript(FevCreateGraphicWidget.getStaticMemoScriptLineGraphicWidgetBriefing());
        addMemoScript(FevCreateGraphicWidget.getStaticMemoScriptRectangleGraphicWidgetBriefing());
        addMemoScript(FevCreateGraphicWidget.getStaticMemoScriptRoundedRectangleGraphicWidgetBriefing());
        // Exit confirmation, then the currency exchange panel's and currency exchange's
        // context-help memos.
        addMemoScript(FevExitWidget.getStaticMemoScriptExitConfirmation());
        addMemoScript(FevCurrencyExchangePanel.getStaticMemoCurrencyExchangePanelContextHelp());
        addMemoScript(FevCurrencyExchange.getStaticMemoCurrencyExchangeContextlHelp());



        // Help memos for the briefing book, folder, dictionary chooser, time machine, exit widget
        // and admin operations selector. The selector's period-locked refusal follows.
        addMemoScript(FevBriefingBook.getStaticMemoBriefingBookHelp());
        addMemoScript(FevFolder.getStaticMemoFolderHelp());
        addMemoScript(FevDictionaryChooser.getStaticMemoDictionaryChooserHelp());
        addMemoScript(FevTimeMachine.getStaticMemoTimeMachineHelp());
        addMemoScript(FevExitWidget.getStaticMemoExitWidgetHelp());
        addMemoScript(FevAdminOperationsSelector.getStaticMemoAdminOperationsSelectorHelp());
        addMemoScript(FevAdminOperationsSelector.getStaticMemoScriptCannotEditAdminOperationsAsPeriodIsLocked());
        // Fourteen context-help memos, one for each admin operation class in the layout pass,
        // excluding the restore point. The timestamp field panel's context help is appended after
        // them.
        addMemoScript(FevAdminOperationActivateAccount.getStaticAdminOperationActivateAccountContextHelp());
        addMemoScript(FevAdminOperationCancelAccount.getStaticAdminOperationCancelAccountContextHelp());
        addMemoScript(FevAdminOperationChangeContactInfo.getStaticAdminOperationChangeContactInfoContextHelp());
        addMemoScript(FevAdminOperationUpdateCreditCardInfo.getStaticAdminOperationChangeContactInfoContextHelp());
        addMemoScript(FevAdminOperationChangeSecurityLevel.getStaticAdminOperationChangeSecurityLevelContextHelp());
        addMemoScript(FevAdminOperationInstallFormKit.getStaticAdminOperationInstallFormKitContextHelp());
        addMemoScript(FevAdminOperationPurchaseUSBKey.getStaticAdminOperationPurchaseUSBKeyContextHelp());
        addMemoScript(FevAdminOperationSaveRestore.getStaticAdminOperationSaveRestoreContextHelp());
        addMemoScript(FevAdminOperationToggleFormDesignMode.getStaticAdminOperationToggleFormDesignModeContextHelp());
        addMemoScript(FevAdminOperationThirdPartyServices.getStaticAdminOperationThirdPartyServicesContextHelp());
        addMemoScript(FevAdminOperationAccessControl.getStaticAdminOperationChangeSecurityLevelContextHelp());
        addMemoScript(FevAdminOperationOrganizationAssets.getStaticAdminOperationOrganizationAssetsContextHelp());
        addMemoScript(FevOperationBankReconciliation.getStaticOperationBankReconciliationContextHelp());
        addMemoScript(FevOperationOrganizationInfo.getStaticOperationOrganizationInfoContextHelp());
        addMemoScript(FevTimestampAtomicFieldPanel.getStaticTimestampFieldContextHelp());

        // Eleven context-help memos end the memo pass: four selection pages, the calendar widget,
        // the export and report action pads, the report stack, the importer, the definitions list
        // and the dictionary chooser panel.
        addMemoScript(FevMasterFormSetSelectionPage.getStaticMemoMasterFormSetSelectionPageContextHelp());
        addMemoScript(FevExportSetSelectionPage.getStaticMemoExportSetSelectionPageContextHelp());
        addMemoScript(FevReportSetSelectionPage.getStaticMemoReportSetSelectionPageContextHelp());
        addMemoScript(FevDataEntryFormSetSelectionPage.getStaticMemoDataEntryFormSetSelectionPageContextHelp());
        addMemoScript(FevCalendarWidget.getStaticMemoCalendarWidgetContextHelp());
        addMemoScript(FevExportActionPad.getStaticMemoExportActionPadContextHelp());
        addMemoScript(FevReportActionPad.getStaticMemoReportActionPadContextHelp());
        addMemoScript(FevReportStack.getStaticMemoReportActionPadContextHelp());
        addMemoScript(FevImporter.getStaticMemoImporterContextHelp());
        addMemoScript(FevFormDefinitionsList.getStaticMemoDefinitionListDefinitionLabelContextHelp());
        addMemoScript(FevDictionaryChooserPanel.getStaticMemoDictionaryChooserPanelContextHelp());



        


        //message scripts
        addMessageScript(FevUnitDefinitions.getStaticMessageScript());
        // The message pass starts after the unit definitions. The master main form panel entry
        // here completes its set of three: a layout, a memo and a message script.
        addMessageScript(FevLayoutClerkedPanel.getStaticMessageScript());
        addMessageScript(FevMasterMainFormPanel.getStaticMessageScript());
        // Waste basket, clipboards, block controller and recovery areas, seven entries. None of
        // these classes is registered in the layout or memo passes.
        addMessageScript(FevFieldWasteBasket.getStaticMessageScript());
        addMessageScript(FevFieldClipboard.getStaticMessageScript());
        addMessageScript(FevBlockController.getStaticMessageScript());
        addMessageScript(FevGraphicsClipboard.getStaticMessageScript());
        addMessageScript(FevVoidedFieldRecoveryArea.getStaticMessageScript());
        addMessageScript(FevGraphicsClipboardRecoveryArea.getStaticMessageScript());
        addMessageScript(FevFieldClipboardRecoveryArea.getStaticMessageScript());
        // Message scripts for form sets, panels, stacks, action pads and info pages for master
        // forms, reports and exports, including FevMasterForm itself. FevExportSpecification is
        // registered only here.
        addMessageScript(FevMasterFormSet.getStaticMessageScript());
        addMessageScript(FevReportSet.getStaticMessageScript());
        addMessageScript(FevReportPanel.getStaticMessageScript());
        addMessageScript(FevExportSet.getStaticMessageScript());
        addMessageScript(FevExportPanel.getStaticMessageScript());
        addMessageScript(FevMasterFormPanel.getStaticMessageScript());
        addMessageScript(FevMasterForm.getStaticMessageScript());
        addMessageScript(FevTopLevelDataEntryFormPanel.getStaticMessageScript());
        addMessageScript(FevReportStack.getStaticMessageScript());
        addMessageScript(FevReportActionPad.getStaticMessageScript());
        addMessageScript(FevReportInfoPage.getStaticMessageScript());
        addMessageScript(FevExportStack.getStaticMessageScript());
        addMessageScript(FevExportSpecification.getStaticMessageScript());
        addMessageScript(FevExportActionPad.getStaticMessageScript());
        addMessageScript(FevExportInfoPage.getStaticMessageScript());
        // Office, the central login-info request, time zone, exit and help widgets, definitions
        // list, binder cover library, dictionary chooser, importer, import script command and
        // currency unit.
        addMessageScript(FevOffice.getStaticMessageScript());
        addMessageScript(FevGetLoginInfoCentralRequest.getStaticMessageScript());
        addMessageScript(FevTimeZone.getStaticMessageScript());
        addMessageScript(FevExitWidget.getStaticMessageScript());
        addMessageScript(FevHelpWidget.getStaticMessageScript());
        addMessageScript(FevFormDefinitionsList.getStaticMessageScript());
        addMessageScript(FevBinderCoverLibrary.getStaticMessageScript());
        addMessageScript(FevDictionaryChooser.getStaticMessageScript());
        addMessageScript(FevImporter.getStaticMessageScript());
        addMessageScript(FevImportScriptCommand.getStaticMessageScript());
        addMessageScript(FevCurrencyUnit.getStaticMessageScript());
        // Field panel and choice, action, stapled-file and list panel messages, with the subform
        // add/delete panel. List, action and stapled-file ancillary data follow; choice ancillary
        // data is registered much later, beside the text and metadata entries.
        addMessageScript(FevCodeAtomicFieldPanel.getStaticMessageScript());
        addMessageScript(FevDescriptionAtomicFieldPanel.getStaticMessageScript());
        addMessageScript(FevChoicePanel.getStaticMessageScript());
        addMessageScript(FevActionPanel.getStaticMessageScript());
        addMessageScript(FevStapledFilePanel.getStaticMessageScript());
        addMessageScript(FevListPanel.getStaticMessageScript());
        addMessageScript(FevSubFormAddDeletePanel.getStaticMessageScript());
        addMessageScript(FevListFieldAncillaryData.getStaticMessageScript());
        addMessageScript(FevActionFieldAncillaryData.getStaticMessageScript());
        addMessageScript(FevStapledFileFieldAncillaryData.getStaticMessageScript());
        // Thirteen field value types, from code through choice. None of them is registered in the
        // layout or memo passes.
        addMessageScript(FevCode.getStaticMessageScript());
        addMessageScript(FevMultiLineTextField.getStaticMessageScript());
        addMessageScript(FevAccountingPeriodRef.getStaticMessageScript());
        addMessageScript(FevDateField.getStaticMessageScript());
        addMessageScript(FevTimestampField.getStaticMessageScript());
        addMessageScript(FevActionField.getStaticMessageScript());
        addMessageScript(FevStapledFileField.getStaticMessageScript());
        addMessageScript(FevDescription.getStaticMessageScript());
        addMessageScript(FevPatternText.getStaticMessageScript());
        addMessageScript(FevQuantity.getStaticMessageScript());
        addMessageScript(FevFormRef.getStaticMessageScript());
        addMessageScript(FevListField.getStaticMessageScript());
        addMessageScript(FevChoice.getStaticMessageScript());
        // Component data and panel component messages, including the base
        // FevAtomicFieldPanelComponent, which has no layout entry. The data components follow in
        // roughly field-kind order.
        addMessageScript(FevComponentData.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelComponent.getStaticMessageScript());
        addMessageScript(FevFormRefAtomicFieldPanel.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelLabelComponent.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentDate.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentTimestamp.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentCode.getStaticMessageScript());
        addMessageScript(FevCodeDataSubComponentSpecification.getStaticMessageScript());
        addMessageScript(FevPatternTextAtomicFieldPanel.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentDescription.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentQuantity.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentFormRef.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelReferenceComponent.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentPatternText.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelDataComponentMultiLineText.getStaticMessageScript());
        addMessageScript(FevMultiLineTextAtomicFieldPanel.getStaticMessageScript());
        addMessageScript(FevAtomicFieldPanelUnitComponent.getStaticMessageScript());
        // Central location info, then the admin operations selector, every admin operation and the
        // restore point, the FevAdminOperation base type, third-party service info, the cloud
        // management request and paper size.
        addMessageScript(FevCentralLocationInfo.getStaticMessageScript());
        addMessageScript(FevAdminOperationsSelector.getStaticMessageScript());
        addMessageScript(FevAdminOperationActivateAccount.getStaticMessageScript());
        addMessageScript(FevAdminOperationPurchaseUSBKey.getStaticMessageScript());
        addMessageScript(FevAdminOperationSaveRestore.getStaticMessageScript());
        addMessageScript(FevAdminOperationInstallFormKit.getStaticMessageScript());
        addMessageScript(FevRestorePoint.getStaticMessageScript());
        addMessageScript(FevAdminOperationChangeContactInfo.getStaticMessageScript());
        addMessageScript(FevAdminOperationUpdateCreditCardInfo.getStaticMessageScript());
        addMessageScript(FevAdminOperationToggleFormDesignMode.getStaticMessageScript());
        addMessageScript(FevAdminOperationThirdPartyServices.getStaticMessageScript());
        addMessageScript(FevAdminOperationChangeSecurityLevel.getStaticMessageScript());
        addMessageScript(FevAdminOperationCancelAccount.getStaticMessageScript());
        addMessageScript(FevAdminOperationAccessControl.getStaticMessageScript());
        addMessageScript(FevAdminOperationOrganizationAssets.getStaticMessageScript());
        addMessageScript(FevOperationBankReconciliation.getStaticMessageScript());
        addMessageScript(FevOperationOrganizationInfo.getStaticMessageScript());
        addMessageScript(FevAdminOperation.getStaticMessageScript());
        addMessageScript(FevAccountThirdPartyServiceInfo.getStaticMessageScript());
        addMessageScript(FevCloudManagementRequest.getStaticMessageScript());
        addMessageScript(FevPaperSize.getStaticMessageScript());


        // Briefing book texts and the book itself, currency exchange, time machine, calendar
        // pages, calendar widget and folder.
        addMessageScript(FevWelcomeBriefingBookText.getStaticMessageScript());
        addMessageScript(FevFileSourcedBriefingBookText.getStaticMessageScript());
        addMessageScript(FevFormPaintingBriefingBookText.getStaticMessageScript());
        addMessageScript(FevBriefingBook.getStaticMessageScript());
        addMessageScript(FevCurrencyExchange.getStaticMessageScript());
        addMessageScript(FevCurrencyExchangePanel.getStaticMessageScript());
        addMessageScript(FevTimeMachine.getStaticMessageScript());
        addMessageScript(FevTextCalendarBookPage.getStaticMessageScript());
        addMessageScript(FevGridCalendarBookPage.getStaticMessageScript());
        addMessageScript(FevFiscalYearControlPage.getStaticMessageScript());
        addMessageScript(FevCalendarWidget.getStaticMessageScript());
        addMessageScript(FevFolder.getStaticMessageScript());



        // Chooser states for form stacks, fields and master forms. All three are registered only
        // here.
        addMessageScript(FevDIFormStackChooserState.getStaticMessageScript());
        addMessageScript(FevDIFieldChooserState.getStaticMessageScript());
        addMessageScript(FevDIMasterFormChooserState.getStaticMessageScript());

        // Definition list item, then the base FevExpression and every expression type.
        // FevPageNumberExpression appears here but not in the layout pass.
        addMessageScript(FevDefinitionListItem.getStaticMessageScript());
        addMessageScript(FevExpression.getStaticMessageScript());
        addMessageScript(FevConstantExpression.getStaticMessageScript());
        addMessageScript(FevTextBlockExpression.getStaticMessageScript());
        addMessageScript(FevFieldOrFormStatusExpression.getStaticMessageScript());
        addMessageScript(FevCalendarExpression.getStaticMessageScript());
        addMessageScript(FevComparisonExpression.getStaticMessageScript());
        addMessageScript(FevLogicalExpression.getStaticMessageScript());
        addMessageScript(FevAddSubExpression.getStaticMessageScript());
        addMessageScript(FevFormStackOperationArithmeticExpression.getStaticMessageScript());
        addMessageScript(FevMultDivExpression.getStaticMessageScript());
        addMessageScript(FevFormStackExpression.getStaticMessageScript());
        addMessageScript(FevLookupExpression.getStaticMessageScript());
        addMessageScript(FevTrueExpression.getStaticMessageScript());
        addMessageScript(FevTimeBetweenExpression.getStaticMessageScript());
        addMessageScript(FevDateTimeArithmeticExpression.getStaticMessageScript());
        addMessageScript(FevNameOfNumberExpression.getStaticMessageScript());
        addMessageScript(FevPageNumberExpression.getStaticMessageScript());

        // Messages for the three terms and FevActionInfo.
        addMessageScript(FevAddSubTerm.getStaticMessageScript());
        addMessageScript(FevTextBlockTerm.getStaticMessageScript());
        addMessageScript(FevActionInfo.getStaticMessageScript());
        addMessageScript(FevCaseTerm.getStaticMessageScript());


        // Twenty-five statement types: the twenty-three from the layout pass plus the form-export
        // and hide-file-button statements.
        addMessageScript(FevAttachStatement.getStaticMessageScript());
        addMessageScript(FevCreateFormStatement.getStaticMessageScript());
        addMessageScript(FevFormReportStatement.getStaticMessageScript());
        addMessageScript(FevFormExportStatement.getStaticMessageScript());
        addMessageScript(FevCaseStatement.getStaticMessageScript());
        addMessageScript(FevCommentStatement.getStaticMessageScript());
        addMessageScript(FevEntityFilingCabinetStatement.getStaticMessageScript());
        addMessageScript(FevExecuteSubProcedureStatement.getStaticMessageScript());
        addMessageScript(FevFiscalYearFilingCabinetStatement.getStaticMessageScript());
        addMessageScript(FevInvalidStatement.getStaticMessageScript());
        addMessageScript(FevNoOpStatement.getStaticMessageScript());
        addMessageScript(FevPostStatement.getStaticMessageScript());
        addMessageScript(FevPrintStatement.getStaticMessageScript());
        addMessageScript(FevProcedureStatement.getStaticMessageScript());
        addMessageScript(FevProcessFormStackStatement.getStaticMessageScript());
        addMessageScript(FevReportStatement.getStaticMessageScript());
        addMessageScript(FevExportStatement.getStaticMessageScript());
        addMessageScript(FevSetFieldPropertiesStatement.getStaticMessageScript());
        addMessageScript(FevFormSelectionListStatement.getStaticMessageScript());
        addMessageScript(FevHideFileButtonStatement.getStaticMessageScript());
        addMessageScript(FevFileFormStatement.getStaticMessageScript());
        addMessageScript(FevProrateStatement.getStaticMessageScript());
        addMessageScript(FevSetFormPropertiesStatement.getStaticMessageScript());
        addMessageScript(FevTimerStatement.getStaticMessageScript());
        addMessageScript(FevOfficeBackgroundStatement.getStaticMessageScript());

        // Twelve clause types. This is fewer than the layout pass because several report-level and
        // page clauses have only a layout.
        addMessageScript(FevEntityDrawerClause.getStaticMessageScript());
        addMessageScript(FevEntityFolderClause.getStaticMessageScript());
        addMessageScript(FevFiscalFolderClause.getStaticMessageScript());
        addMessageScript(FevReportHeaderClause.getStaticMessageScript());
        addMessageScript(FevReportDisplayClause.getStaticMessageScript());
        addMessageScript(FevMainReportDisplayClause.getStaticMessageScript());
        addMessageScript(FevConditionCaseClause.getStaticMessageScript());
        addMessageScript(FevChoiceCaseClause.getStaticMessageScript());
        addMessageScript(FevExportItemClause.getStaticMessageScript());
        addMessageScript(FevCreateFormStatementAssignmentClause.getStaticMessageScript());
        addMessageScript(FevReportLevelSectionListClause.getStaticMessageScript());
        addMessageScript(FevReportLevelSectionClause.getStaticMessageScript());

        // The four selection pages, then the data entry form set and the generic selection list
        // page.
        addMessageScript(FevMasterFormSetSelectionPage.getStaticMessageScript());
        addMessageScript(FevReportSetSelectionPage.getStaticMessageScript());
        addMessageScript(FevExportSetSelectionPage.getStaticMessageScript());
        addMessageScript(FevDataEntryFormSetSelectionPage.getStaticMessageScript());

        addMessageScript(FevDataEntryFormSet.getStaticMessageScript());
        addMessageScript(FevSelectionListPage.getStaticMessageScript());

        // Text, value, multi-line, masked and date editors, then edit specs, input specifications
        // and the input event. None of these classes is registered in the layout or memo passes.
        addMessageScript(FevGenericStatefulTextEditor.getStaticMessageScript());
        addMessageScript(FevValueDataEntryEditor.getStaticMessageScript());
        addMessageScript(FevMultiLineStatefulTextEditor.getStaticMessageScript());
        addMessageScript(FevMaskedTextEditor.getStaticMessageScript());
        addMessageScript(FevStatefulDateDataEntryEditor.getStaticMessageScript());

        addMessageScript(FevEditSpec.getStaticMessageScript());
        addMessageScript(FevValueEditSpec.getStaticMessageScript());

        addMessageScript(FevDescriptionInputSpecification.getStaticMessageScript());
        addMessageScript(FevValueInputSpecification.getStaticMessageScript());

        addMessageScript(FevInputEvent.getStaticMessageScript());

        // Text block, date/time format, report and export production metadata, form and field
        // characteristics, choice ancillary data, and the pattern-text sub-component
        // specification.
        addMessageScript(FevTextBlock.getStaticMessageScript());
        addMessageScript(FevDateTimeFormat.getStaticMessageScript());
        addMessageScript(FevReportProductionMetaData.getStaticMessageScript());
        addMessageScript(FevExportProductionMetadata.getStaticMessageScript());
        addMessageScript(FevFormAndFieldCharacteristics.getStaticMessageScript());
        addMessageScript(FevChoiceFieldAncillaryData.getStaticMessageScript());
        addMessageScript(FevPatternTextDataSubComponentSpecification.getStaticMessageScript());

        addMessageScript(FevFormeverDepartment.getStaticMessageScript());
        addMessageScript(FevFiscalCalendar.getStaticMessageScript());

        // Local login info, cloud socket, multiplexor, splash and the three login input handlers,
        // then the layout memo and opt-in widget. The whole-page graphic format message follows.
        addMessageScript(FevLocalLoginInfo.getStaticMessageScript());
        addMessageScript(FevLocalSocketForCloud.getStaticMessageScript());
        addMessageScript(FevLocalMultiplexor.getStaticMessageScript());
        addMessageScript(FevSplash.getStaticMessageScript());
        addMessageScript(FevLoginAccountNameInputHandler.getStaticMessageScript());
        addMessageScript(FevLoginDirectorNumberInputHandler.getStaticMessageScript());
        addMessageScript(FevLoginPasswordInputHandler.getStaticMessageScript());
        addMessageScript(FevLayoutMemo.getStaticMessageScript());
        addMessageScript(FevOptInWidget.getStaticMessageScript());
        addMessageScript(FevWholePageGraphicFormat.getStaticMessageScript());

        // The remaining five page graphic format messages, listed in a different order from the
        // layout pass.
        addMessageScript(FevPageImageGraphicFormat.getStaticMessageScript());
        addMessageScript(FevPageEllipseGraphicFormat.getStaticMessageScript());
        addMessageScript(FevPageTextGraphicFormat.getStaticMessageScript());
        addMessageScript(FevPageRectangleGraphicFormat.getStaticMessageScript());
        addMessageScript(FevPageLineGraphicFormat.getStaticMessageScript());

        // The create-graphic widget, which also gave four briefing memos, then the six format
        // panels.
        addMessageScript(FevCreateGraphicWidget.getStaticMessageScript());
        addMessageScript(FevWholePageGraphicFormatPanel.getStaticMessageScript());
        addMessageScript(FevImageGraphicFormatPanel.getStaticMessageScript());
        addMessageScript(FevRectangleGraphicFormatPanel.getStaticMessageScript());
        addMessageScript(FevEllipseGraphicFormatPanel.getStaticMessageScript());
        addMessageScript(FevTextGraphicFormatPanel.getStaticMessageScript());
        addMessageScript(FevLineGraphicFormatPanel.getStaticMessageScript());

        // Drawing attributes, the selection list contents variety and the dictionary chooser panel
        // close the message pass.
        addMessageScript(FevMutableStroke.getStaticMessageScript());
        addMessageScript(FevFill.getStaticMessageScript());
        addMessageScript(FevSelectionListContentsVariety.getStaticMessageScript());
        addMessageScript(FevMutableFont.getStaticMessageScript());
        addMessageScript(FevDictionaryChooserPanel.getStaticMessageScript());
        // Reached only after every getter and add call in all three passes has returned. If any of
        // them throws, the method leaves before this assignment and the inherited flag keeps its
        // earlier value.
        dictionaryInitialized = true;
    }
}
