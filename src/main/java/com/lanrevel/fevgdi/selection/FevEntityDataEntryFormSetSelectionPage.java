/*
 * Builds a selection page listing entity form sets and makes new blank entity forms on request.
 * The constructor installs a selection clerk, sets up either the standard buttons or the header
 * and footer expressions, and adds a lock button when the stack's master form is the director
 * group type. newForm wraps a new top-level form in a new entity form set, marks director-related
 * fields required, shows the set on the office and hands events to the form panel's clerk in data
 * entry state.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevDataEntryFormSetSelectionClerk;
import com.lanrevel.fevgdi.displaylist.FevEntityCentralFormSetDisplayList;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevEntityDataEntryFormSet;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;

public class FevEntityDataEntryFormSetSelectionPage extends FevDataEntryFormSetSelectionPage {
	
	  
	  public FevEntityDataEntryFormSetSelectionPage (
	    
			  FevClerkedPanel              parentClerkedPanel, 
			  FevFormStackExpression contentsFormStack,
			  FevTextBlockExpression contentsDescriptionExpression,
			  FevString labelOnTabForPage,
			  FevString descriptionAtTopOfList,
			  FevSelectionListContentsVariety contentsVariety,
			  int                          positionOfSelectionPageInTabSet,
			  int                          numberOfSelectionPageTabs,
			  int                          statusSetIndex,
			  boolean                      authorizedToAdd,
			  FevTextBlockExpression       headerExpression,
			  FevTextBlockExpression       footer) {
	    
	    super(parentClerkedPanel, 
	      contentsFormStack,
	      contentsDescriptionExpression, 
	      positionOfSelectionPageInTabSet,                                 // positionOfSelectionPageInTabSet,
	      numberOfSelectionPageTabs,                                       // numberOfTabs,
	      labelOnTabForPage,                                               // label on tab for page
	      descriptionAtTopOfList,                                          // descriptionAtTopOfList,
	      contentsVariety,
	      statusSetIndex,
	      authorizedToAdd,
	      headerExpression,
	      footer);

	    // Set the FevClerk
	    FevClerk clerk = new FevDataEntryFormSetSelectionClerk(this);
	    // Installed right after the superclass constructor, so the page has its clerk before its
	    // size, buttons and visibility are set below.
	    this.setFevClerk(clerk);
	    	    
	    numberVisibleItems = this.getNumberVisibleItems();
	    
	    this.setSize(getHeaderHeight(), getHeaderHeight());  // Start with the space at the top before the scrollpane

	    // The get-blank, reload and close buttons are built only when there is neither header nor
	    // footer; if either is present, each non-null expression is instead told its containing
	    // page, so a page with only a footer gets no buttons here.
	    if (headerExpression == null && footer == null) {
	    	this.setUpGetBlankDataEntryFormButton();
	    	this.setUpReloadListButton();
	    	this.setUpCloseButton();	 
	    	this.setGetBlankDataEntryFormAndReloadListButtonVisibility(false);
	    } else {
	    	if (headerExpression != null) {
	    		headerExpression.setContainingDataEntryFormSetSelectionPage(this);
	    	}
	    	if (footer != null) {
	    		footer.setContainingDataEntryFormSetSelectionPage(this);	
	    	}
	    }
	    // Director group lists get a lock button
	    FevString directorGroupFormType = 
		FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE;
		  
		  // The master form is looked up against the local main's current database state, and only
		  // a form type equal to the director group form type earns a lock button.
		  if (contentsFormStack.getMasterFormOfFormStackMembers(
		      FevLocalMain.getLocalMain().getDBState())
		    .getFormType().equals(directorGroupFormType)) {
		    this.setUpLockButton();
	      } 

	    
	    // Hides the get-blank and reload buttons whichever branch ran above, just before the page
	    // is shown.
	    this.setGetBlankDataEntryFormAndReloadListButtonVisibility(false);
	    this.setVisible(true);

	  }
	 
	  /**
	   * The ID is the form type as a plain string, so two entity pages for the same form type
	   * report the same ID.
	   */
	  public String getUniqueID() {		  
		    return this.getFormType().toString();
	  }
	  /*
	   * Set up the display list of form codes and descriptions for this page
	   */
	  
	   public void instantiateFormSetDisplayList() {
		   
		   this.centralFormSetDisplayList = 
		      new FevEntityCentralFormSetDisplayList(this,
		                                      contentsFormStackExpression,
		                                      contentsDescriptionExpression);

	   }
	      
	   /*
	    * Create a new blank entity form in a new form set and display it on the office.
	    */

	   public FevTopLevelDataEntryForm newForm(
	      FevPoint location, 
	      double   scaleFactor) {

		   // The creation hook runs before the form joins a set, so the set's context uses the
		   // form type and code the form holds after that hook.
		   FevTopLevelDataEntryForm topLevelDataEntryForm = getNewTopLevelDataEntryForm();
		   topLevelDataEntryForm.onCreationOfNewDataEntryForm();
		    
		   FevEntityDataEntryFormSet dataEntryFormSet = new FevEntityDataEntryFormSet(this, location);
		    	    
		   dataEntryFormSet.setUpContext(topLevelDataEntryForm.getFormType(),
	      topLevelDataEntryForm.getFormCode(), topLevelDataEntryForm);
		   
	     topLevelDataEntryForm.createTopLevelDataEntryFormPanel(dataEntryFormSet);                                                    
	                       
	     FevTopLevelDataEntryFormPanel formPanel = topLevelDataEntryForm.getDataEntryFormPanel();
		   
	     // A director form gets its time zone set on the panel, and its group code, password, name
	     // and initials fields become required; the group code field is also pre-filled with a
	     // fixed value.
	     if (topLevelDataEntryForm.isDirectorForm()) {
	    	 formPanel.setUpTimeZone(topLevelDataEntryForm);
	    	 // Each cast assumes the form holds that label with that field class; a field of any
	    	 // other class throws ClassCastException here.
	    	 FevPatternText patternText = (FevPatternText) 
	    	 topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
	    	 patternText.setPatternTextString(new FevString("0001"));
	    	 (patternText.getFieldAncillaryData()).setRequired(true);
	    	 FevDescription field = (FevDescription) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
	    	 (field.getFieldAncillaryData()).setRequired(true);
	    	 field = (FevDescription) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_NAME_LABEL);
	    	 (field.getFieldAncillaryData()).setRequired(true);
	    	 field = (FevDescription) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_INITIALS_LABEL);
	    	 (field.getFieldAncillaryData()).setRequired(true);
	     }
	     // The director, director group and director access checks are separate ifs, so a form
	     // answering true to more than one gets each group of required fields.
	     if (topLevelDataEntryForm.isDirectorGroupForm()) {
	    	 FevDescription field = (FevDescription) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DESCRIPTION_LABEL);
	    	 (field.getFieldAncillaryData()).setRequired(true);
	     }
	     if (topLevelDataEntryForm.isDirectorAccessForm()) {
	    	 FevDescription field = (FevDescription) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_DESCRIPTION_LABEL);
	    	 (field.getFieldAncillaryData()).setRequired(true);
	     }
	     topLevelDataEntryForm.setUpRequiredFieldsForEditing();
	    		    	    
		   dataEntryFormSet.addFormPanel(formPanel);
	     // A scale factor of zero or less leaves the set's own scale alone: 0.0 skips the call,
	     // while 1.5 is applied.
	     if (scaleFactor > 0.0) {
	       dataEntryFormSet.setScaleFactor(scaleFactor);
	     }
		   		   
		 // A new entity has no ID or form code yet
	     dataEntryFormSet.setIDString(FevString.EMPTY);
	     dataEntryFormSet.setFormCode(FevString.EMPTY);

	     dataEntryFormSet.displayTopForm();

	     // The remaining steps run in this order: the set goes on the office, its clerk enters
	     // editing and becomes the page clerk's active sub-clerk, the panel's clerk becomes the
	     // end of the event chain, the form's start hook runs, and only then does the panel clerk
	     // enter data entry.
	     this.makePanelSubordinateAndDisplayOnFevOffice(dataEntryFormSet);
	     dataEntryFormSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDITING);
	     this.getFevClerk().setActiveSubClerk(dataEntryFormSet.getFevClerk());
		 
	     FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(formPanel.getFevClerk());
	     topLevelDataEntryForm.onStart();
	     formPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
	     
		   dataEntryFormSet.setVisible(true);
		   
		   return topLevelDataEntryForm;
	     
      }

	  @Override
	  protected void prepareToDisplay(FevDataEntryFormSet newDataEntryFormSet) {
	      // Sets opened from the list start with the top member's clerk in display state, whereas
	      // newForm puts a new set's clerk into editing.
	      newDataEntryFormSet.getTopMember().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
	  }
	  
	  
	}
