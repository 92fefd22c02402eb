/*
 * Builds a selection page for the transactions of one type in one named period, and creates new
 * transaction forms already stamped with that type and period. The constructor stores both values
 * after the superclass constructor runs, installs a selection clerk and always sets up the
 * get-blank, reload and close buttons, hidden at first. newForm fills the new form's period and
 * type fields, wraps it in a transaction form set, shows it on the office and routes events to the
 * form panel's clerk. The period name also serves as the unique ID and the tail of the header
 * description.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevDataEntryFormSetSelectionClerk;
import com.lanrevel.fevgdi.displaylist.FevTransactionCentralFormSetDisplayList;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevTransactionDataEntryFormSet;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;

/**
 * FevTransactionDataEntryFormSetSelectionPage
 * Selection page for the transactions of one transaction type in one period.
 * It creates a new transaction form set, with its top-level transaction form panel,
 * whenever a new transaction is requested.
 */

public class FevTransactionDataEntryFormSetSelectionPage  extends FevDataEntryFormSetSelectionPage {
  /**
   * Set once in the constructor and read by the form field setup, getUniqueID and
   * getHeaderDescription.
   */
  private FevString transactionType;
  private FevString periodName;
   
  public FevTransactionDataEntryFormSetSelectionPage(
    
    FevClerkedPanel                    parentClerkedPanel, 
    FevFormStackExpression       contentsFormStack,
    FevTextBlockExpression       contentsDescriptionExpression,
    FevSelectionListContentsVariety      contentsVariety,
    FevString labelOnTabForPage,
    FevString descriptionAtTopOfList,
    FevString                    transactionType,
    FevString                    transactionPeriod,
    int                          positionOfMapInTabSet,
    int                          numberOfTabs,
    int                          tabSetIndex,
    boolean                      authorizedToAdd,
    FevTextBlockExpression       header,
    FevTextBlockExpression       footerExpression) {
    
    // The header and footer only reach the superclass here; the buttons below are set up whether
    // or not either is present, unlike on the entity page.
    super(parentClerkedPanel, 
        contentsFormStack,
        contentsDescriptionExpression, 
        positionOfMapInTabSet, 
        numberOfTabs,
        labelOnTabForPage,  // label on tab for page
        descriptionAtTopOfList,
        contentsVariety,
        tabSetIndex,
        authorizedToAdd,
        header,
        footerExpression);
       
    this.periodName = transactionPeriod;
    this.transactionType = transactionType;
    
    // Set the FevClerk
	  FevClerk clerk = new FevDataEntryFormSetSelectionClerk(this);
	  this.setFevClerk(clerk);
	         
    this.numberVisibleItems = this.getNumberVisibleItems();
    
    this.setUpGetBlankDataEntryFormButton();
    this.setUpReloadListButton();
    this.setUpCloseButton();
  
    this.setGetBlankDataEntryFormAndReloadListButtonVisibility(false);
    this.setVisible(true);
    
  }
    
  public void instantiateFormSetDisplayList() {
     this.centralFormSetDisplayList = new FevTransactionCentralFormSetDisplayList(
      this,
      this.contentsFormStackExpression,
      this.contentsDescriptionExpression); 
  }
  
  @Override
  public String getUniqueID() {
	  // Two pages for the same period report the same ID even when their transaction types differ.
	  return this.getNameOfPeriod().toString();
  }
  
  /**
   * getHeaderDescription
   * @return the form type followed by the period name
   */
  public FevString getHeaderDescription() {
      // Joins the form type, one space and the period name; a form type of "INV" with period "P3"
      // gives "INV P3".
      return this.getFormType().concat(
    		new FevString(" "),
    		this.periodName);
  }
  
  /*
   * Get the name of the period of the list created by this page.
   */
  public FevString getNameOfPeriod() {
    return this.periodName;
  }
 
  /**
   * Create a new transaction form set with a new top-level form on this page.
   * 
   * @param mousePressLocation
   * @param scaleFactor
   */
  public FevTopLevelDataEntryForm newForm(
    FevPoint mousePressLocation, 
    double   scaleFactor) {
		
	FevTopLevelDataEntryForm topLevelDataEntryForm = this.getNewTopLevelDataEntryForm();
	
	// The type and period are written into the form before its creation hook runs, so that hook
	// already finds them filled in.
	this.setUpTransactionFieldsInNewTopLevelTransactionForm(topLevelDataEntryForm);
	topLevelDataEntryForm.onCreationOfNewDataEntryForm();
	
	FevTransactionDataEntryFormSet transactionFormSet = 
		new FevTransactionDataEntryFormSet(this, mousePressLocation);
	
	// Restricts editing in this set to its latest member, a setting the entity page's newForm does
	// not make.
	transactionFormSet.setOnlyEditLatestMember(true);
	
	transactionFormSet.setUpContext(topLevelDataEntryForm.getFormType(),
	  topLevelDataEntryForm.getFormCode(), topLevelDataEntryForm);
	
	topLevelDataEntryForm.createTopLevelDataEntryFormPanel(transactionFormSet);
	FevTopLevelDataEntryFormPanel formPanel =  topLevelDataEntryForm.getDataEntryFormPanel();
	
	transactionFormSet.addFormPanel(formPanel);
	if (scaleFactor > 0.0) {
		transactionFormSet.setScaleFactor(scaleFactor);
	}
	// The set's ID and form code both come from the new form's own code, whereas a new entity set
	// starts with empty values for both.
	transactionFormSet.setIDString(topLevelDataEntryForm.getFormCode());
	transactionFormSet.setFormCode(topLevelDataEntryForm.getFormCode());

	transactionFormSet.displayTopForm();
		
	transactionFormSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDITING);

    // Its clerk is put into editing both before and after the set goes on the office, then placed
    // on the event chain and made the page clerk's active sub-clerk; the panel's clerk becomes the
    // end of that chain before the form's start hook runs.
    this.makePanelSubordinateAndDisplayOnFevOffice(transactionFormSet);
    
    transactionFormSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDITING);
    
    // Put the form set's clerk on the event chain
    transactionFormSet.getFevClerk().putClerkOnEventChain();
    
    this.getFevClerk().setActiveSubClerk(transactionFormSet.getFevClerk());
    
    formPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
    
    formPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
    /*
     * Make the form panel's clerk the last link in the event handling chain.
     */
    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(formPanel.getFevClerk());

    topLevelDataEntryForm.onStart();
    
    // The set is made visible only after the form's start hook has run.
    transactionFormSet.setVisible(true);
        
    return topLevelDataEntryForm;
    
  }
  
  /**
   * setUpTransactionFieldsInNewTopLevelTransactionForm
   * Fill in the accounting period and the transaction type of a new transaction form.
   */
  private void setUpTransactionFieldsInNewTopLevelTransactionForm(
    FevTopLevelDataEntryForm topLevelDataEntryForm) {
    
    // The period field is fetched by its label, and the fiscal calendar points it at the period
    // whose name this page holds.
    FevAccountingPeriodRef periodReference = (FevAccountingPeriodRef) 
    topLevelDataEntryForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.
        FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
    
      
    FevCommonMain.returnFevFiscalCalendar().setPeriodReferenceByName(
        periodReference, this.periodName);
    
    // The type field receives the page's transaction type string unchanged.
    FevTransactionType transactionType = (FevTransactionType) 
    topLevelDataEntryForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.
      FIELD_LABEL_TRANSACTION_TYPE);
  
    transactionType.setTransactionTypeString(this.transactionType);
    
  } 
  
  @Override
  protected void prepareToDisplay(FevDataEntryFormSet newDataEntryFormSet) {
      // Sets opened from the list are shown with their top member's clerk in display state rather
      // than editing.
      newDataEntryFormSet.getTopMember().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY) ;
   
  }
}
