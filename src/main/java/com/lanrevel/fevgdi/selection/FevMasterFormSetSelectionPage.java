/*
 * Shows the selectable master forms of the current period as a paged, scrollable list. Clicking an
 * entry opens that form type's master form set as a subordinate panel, and a button creates blank
 * master forms. The constructor creates the clerk before the buttons, since the buttons take it.
 * setUp then builds the list, sizes the page from it and creates the scroll bar; each step reads
 * what the one before it produced. The list index of a click depends on the scroll bar's first
 * visible item. Open sets are found again through the ID string they are registered under. The
 * static scripts supply the header texts, the button labels and the memo texts, looked up by
 * layout ID.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.feviterator.FevMasterFormInfoIterator;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevMasterFormSelectionClerk;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevNewMasterFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockElementFormat;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Widget panel whose rows are the entries of a table of contents built from the master form
 * iterator. Each open master form set hangs off it as a subordinate panel.
 */
public class FevMasterFormSetSelectionPage extends FevWidgetPanel  {

	public static final String ID_MF_OPEN = "masterFormSelectionPanelOpen"; 

	public static final String  ID_DESIGNER_LOCK_FLAG = "DesignerLockFlagID";
	/**
	 * Button IDs given to the lock-designer and close buttons in setUpLockDesignerAndCloseButton.
	 */
	public static final int		DESIGNER_LOCK_BUTTON_ID=100;
	public static final int		DESIGNER_CLOSE_BUTTON_ID=101;

	/**
	 * Scale limits passed to the superclass in the constructor. The page starts iconified at
	 * ICONIFIED_SCALE_FACTOR.
	 */
	public static final double STARTING_SCALE_FACTOR = 0.2; 
	private static final double MINIMUM_SCALE_FACTOR = 0.05;
	private static final double MAXIMUM_SCALE_FACTOR = 3.0;
	private static final double ICONIFICATION_SCALE_BOUNDARY = 0.3;
	private static final double ICONIFIED_SCALE_FACTOR = 0.1; 
	private static final double MAXIMIZED_SCALE_FACTOR = 0.4; 

	private static final int BORDER_STROKE_WIDTH = 2;

	/**
	 * Used both as the number of rows per page and as the pixel height of one row
	 * (getRequiredHeight, setItemHeightInPixels). Changing it changes both.
	 */
	private static final int NUMBER_LINES_PER_PAGE = 20;
	/**
	 * With the extra 30, the constructor's first size is 650 by 480, before setUp resizes the page
	 * from the list contents.
	 */
	private static final int CLOSED_HEIGHT = 450;
	private static final int CLOSED_WIDTH = 650;
	private static final int TAB_HEIGHT = 30;
	private static final int TOP_MARGIN = 10;
 	private static final int LEFT_MARGIN = 10;
	private static final int RIGHT_MARGIN = 10; 
	private static final int BOTTOM_MARGIN = 10;
	private static final int TAB_OFFSET = 40;
	private static final int HEADER_GAP = 2;
	private static final int CLOSE_BUTTON_PADDING = 3;
	/**
	 * Step size in rows for next, previous and the page-number arithmetic.
	 */
	private int numberItemsPerPage; 
	private ArrayList<FevString> headerTextLines;
	/**
	 * Index into the sorted TOC of the highlighted row; -1 means none. drawMasterFormDescriptions
	 * compares it with each row index.
	 */
	private int selectedIndex = -1;
	private FevString iconifiedText;
	/**
	 * Rebuilt by setUpTOC and sorted there. Click mapping, scroll bar item count and drawing all
	 * use indices into this sorted order.
	 */
	private FevDisplayListTOC TOC;
	/**
	 * Must be set before setUp runs, because getRequiredHeight and setUpScrollBar read it through
	 * getNumberVisibleItems.
	 */
	protected int numberVisibleItems;	 
	/**
	 * Passed to the master form info iterator. Nothing shown here sets it to true.
	 */
	private boolean showVoids = false;
	private FevDimension sizeInCharacters; 
	protected FevDimension savedSize;
	private FevStroke folderStroke = new FevStroke(1, new FevColor(0,0,0,0x1e));
	/**
	 * Widest header line in pixels plus 20 padding, recomputed by every constructHeaderText call.
	 */
	protected int headerWidth;
	private FevTextButton createMasterFormButton;
	private FevTextButton lockDesignerButton;
	private FevVectorIconButton closeButton;
	/**
	 * Starts locked. The lock button's toggled state means unlocked.
	 */
	private boolean designerLocked = true;

	protected FevFont normalFont;
	protected FevFont selectedFont;

	private FevIcon iconifiedIcon;

	/**
	 * The buttons exist only when the page is built outside a fiscal calendar period; otherwise
	 * the three button fields stay null. The clerk is created first because the buttons are given
	 * it.
	 */
	public FevMasterFormSetSelectionPage(FevClerkedPanel parentClerkedPanel) { 
		super(parentClerkedPanel); 
		
		FevFont headerFont = FevFont.getFormeverBoldSansSerifFont(); 
		headerFont = headerFont.getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());
		setHeaderFont(headerFont);
		setGripBorderWidth(BORDER_STROKE_WIDTH);  
		
		setUpIcon("icon_pencil_graph", 
				  getHeaderColor(),
			      getMessageLayoutID());
		numberItemsPerPage = NUMBER_LINES_PER_PAGE; 
		normalFont = FevFont.getFormeverSansSerifFont(); 
		selectedFont = FevFont.getFormeverBoldSansSerifFont();
		selectedFont = selectedFont.getCopyWithChangedColor(FevColor.getFieldSelectedColor());
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, getHeaderColor()));
		setOpaque(false);
		// Provisional size; setUp replaces it with the size the list and header need.
		setSize(new FevDimension(CLOSED_WIDTH,CLOSED_HEIGHT + 30));
		FevClerk clerk = new FevMasterFormSelectionClerk(this);
		setFevClerk(clerk);
		// Outside a fiscal calendar period the page gets the create, lock and close buttons.
		// Inside one it gets none, and setOpen never tries to show the create button.
		if(!FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod()) {
			setUpCreateMasterFormButton();
			setUpLockDesignerAndCloseButton();
		}
		numberVisibleItems = NUMBER_LINES_PER_PAGE;
		setUp();
		setVisible(true);
		setScaleFactor(STARTING_SCALE_FACTOR);
		setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR); 
		setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
		// The page starts iconified but with its clerk explicitly in the open state, so isOpen
		// reports true right after construction.
		becomingIconified();  
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_OPEN); 
	}
 	
	/**
	 * The order is required. Sizing reads the TOC's description widths, and the scroll bar is
	 * placed from the page width and sized from the TOC count. With an empty TOC no scroll bar is
	 * created.
	 */
	public void setUp ()  { 
		setUpTOC(); 
		setSizeOfMasterFormSelectionPage();
		setUpScrollBar(); 
	}  
	
	public int getNumberVisibleItems() {
		return numberVisibleItems;
	}

	public boolean isDesignerLocked() {
		return designerLocked;
	}

	/**
	 * Keeps the lock button's toggle state in step with the flag: toggled when unlocked, untoggled
	 * when locked. It toggles only when the two disagree. This relies on lockDesignerButton, which
	 * exists only when the buttons were created.
	 */
	public void setDesignerLocked(boolean designerLocked) {
		this.designerLocked = designerLocked;
		if(designerLocked) {
			if(lockDesignerButton.isToggled()) {
				lockDesignerButton.toggle();
			}
		}
		else {
			if(!lockDesignerButton.isToggled()) {
				lockDesignerButton.toggle();
			}
		} 
	}

	/**
	 * Flips only the flag, not the button, then persists director state through the office. Unlike
	 * setDesignerLocked, it leaves the button's toggle to whatever called it.
	 */
	public void toggleDesignerLock() {
		designerLocked = !designerLocked;
		FevLocalMain.getLocalMain().getFevOffice().storeDirectorState(); 

		return;
	}

	@Override
	public FevDimension getSizeInNominalCharacters() { 
		return sizeInCharacters;
	}

	@Override
	public void setSizeInNominalCharacters(FevDimension sizeInCharacters) {
		this.sizeInCharacters = sizeInCharacters;
	}

	/**
	 * The button's event is a new-master-form event built with 0. The button starts hidden;
	 * setOpen reveals it when the user may create master forms.
	 */
	private void setUpCreateMasterFormButton() {  
		FevNewMasterFormEvent createMasterFormEvent = new FevNewMasterFormEvent(0);  
		createMasterFormButton = new FevTextButton(this,
										 	 getMessageLayoutID(),
											 "Create master form button text",	
											 FevColor.getMasterFormPageHeaderButtonColor(),
											 createMasterFormEvent,
											 getFevClerk());
		FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont();
		buttonFont = buttonFont.getCopyWithChangedColor(FevColor.getMasterFormPageHeaderButtonFontColor());
		createMasterFormButton.setTextFont(buttonFont);
		setButtonVisibility(false); 
	}

	/**
	 * The close button is a small X icon scaled to 0.4. The lock button shows lockText normally
	 * and unlockedText when toggled. It is pre-toggled here if the page was unlocked.
	 */
	private void setUpLockDesignerAndCloseButton() { 

		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this,
														new FevFill(FevColor.getMasterFormPageHeaderColor()),
														FevColor.getMasterFormPageHeaderButtonColor());
		buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));  
		closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
		closeButton.setScaleFactor(0.4f);  
		closeButton.setButtonID(DESIGNER_CLOSE_BUTTON_ID);
		closeButton.setVisible(true); 
		closeButton.setBackgroundColor(FevColor.getMasterFormPageHeaderColor());

		FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont();
		buttonFont = buttonFont.getCopyWithChangedColor(FevColor.getMasterFormPageHeaderButtonFontColor());
		lockDesignerButton = new FevTextButton(this,
										  FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
												  								"lockText"),
										  FevColor.getMasterFormPageHeaderButtonColor(), null,
										  getFevClerk());
 		lockDesignerButton.setTextFont(buttonFont);
 		lockDesignerButton.setToggle(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
 																		   "unlockedText"),
 												 FevColor.getMasterFormPageHeaderButtonFontColor(),
 												 null, null);
 		lockDesignerButton.setButtonID(DESIGNER_LOCK_BUTTON_ID);
 		if(!designerLocked) { 
 			lockDesignerButton.toggle();
 		}
 		lockDesignerButton.setVisible(true);  
	}

	/**
	 * The create button sits at the left margin. The close button sits flush right at the top
	 * edge, 3 pixels in. The lock button sits 2 pixels left of the close button at header-button
	 * height. Example: width 650 and a scaled close width of 20 put the close button at x 627 and
	 * the lock button at 625 minus its own width.
	 */
	private void setButtonPositions() {  
		int startHeight = getHeaderButtonY();
		if (createMasterFormButton != null) {
			createMasterFormButton.setPosition(LEFT_MARGIN, startHeight);
		}
		// The two buttons are created together, so either both are positioned or neither is.
		if ( (closeButton != null) && (lockDesignerButton != null) ) {
			closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING,
					                0);
			lockDesignerButton.setPosition(closeButton.getX() - lockDesignerButton.getWidth() - 2,
										   startHeight);
		}
	}

	/**
	 * Expects the create button to exist. setOpen calls this only outside a fiscal calendar
	 * period, the same condition under which the constructor creates it.
	 */
	private void setButtonVisibility(boolean visible) { 
		createMasterFormButton.setVisible(visible);  
	} 

	/**
	 * Walks every master form info of the current period and keeps only entity, transaction,
	 * calendar and organization kinds. Each kept info goes into its own single-element list, so
	 * every inner list holds exactly one entry.
	 */
	private ArrayList<ArrayList<FevMasterFormInfo>> getMasterFormLists() {
		FevMasterFormInfoIterator masterFormInfoIterator =
			new FevMasterFormInfoIterator(FevLocalMain.getLocalMain().getCurrentPeriodIndex(), showVoids);

		ArrayList<ArrayList<FevMasterFormInfo>> masterFormLists =
			new ArrayList<ArrayList<FevMasterFormInfo>>(); 

		while (masterFormInfoIterator.hasNext()) {
			FevMasterFormInfo masterFormInfo = masterFormInfoIterator.next();
			int masterFormKind = masterFormInfo.getMasterFormKind();
			boolean selectable = 	(masterFormKind == FevMasterForm.MASTER_FORM_KIND_ENTITY) ||
									(masterFormKind == FevMasterForm.MASTER_FORM_KIND_TRANSACTION) ||
									(masterFormKind == FevMasterForm.MASTER_FORM_KIND_CALENDAR) ||
									(masterFormKind == FevMasterForm.MASTER_FORM_KIND_ORGANIZATION);
			if (selectable) {
				ArrayList<FevMasterFormInfo> masterFormList = new ArrayList<FevMasterFormInfo>();
				masterFormList.add(masterFormInfo);
				masterFormLists.add(masterFormList);
			}
		}
		return masterFormLists;
	}

	/**
	 * Builds the list rows from the master form infos. In a fiscal calendar period only calendar
	 * master forms are kept; otherwise calendar forms are dropped. The three director form types
	 * are always skipped.
	 */
	private void setUpTOC() {	 
		TOC = new FevDisplayListTOC();

		ArrayList<ArrayList<FevMasterFormInfo>> masterFormLists = getMasterFormLists();

		boolean inFiscalCalendarPeriod =
			FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod(); 
				
		for (ArrayList<FevMasterFormInfo> setOfMasterForms : masterFormLists ) {
			FevMasterFormInfo firstMasterFormInfo = setOfMasterForms.get(0);
			// The ternary inverts the calendar test by period. In a fiscal calendar period,
			// non-calendar forms are skipped; in an ordinary period, calendar forms are skipped.
			if (inFiscalCalendarPeriod ? !firstMasterFormInfo.isCalendarMasterForm() : firstMasterFormInfo.isCalendarMasterForm()) {
				continue;
			}
			if (firstMasterFormInfo.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
				continue;
			} else if (firstMasterFormInfo.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
				continue;
			} else if (firstMasterFormInfo.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE)) {
				continue;
			}
			else {
				FevString formName = firstMasterFormInfo.getFormName();
				FevString formType = firstMasterFormInfo.getFormType();
				FevTextBlock formNameTextBlock = new FevTextBlock(formName, normalFont);
				TOC.addMember(formName, formType, formNameTextBlock);
				// The type code is chosen in order: 3 special-role GL account, 2 transaction, 1
				// entity, 4 organization. A special-role account that is also a transaction form
				// gets 3. A form matching none keeps the member's default.
				if (firstMasterFormInfo.isSpecialRoleGLAccount()) {
					TOC.getTOCMember(TOC.size()-1).setTocType(3);
				}
				else if (firstMasterFormInfo.isTransactionMasterForm()) {
					TOC.getTOCMember(TOC.size()-1).setTocType(2);
				}
				else if (firstMasterFormInfo.isEntityMasterForm()) {
					TOC.getTOCMember(TOC.size()-1).setTocType(1);
				}  
				else if (firstMasterFormInfo.isOrganizationMasterForm()) {
					TOC.getTOCMember(TOC.size()-1).setTocType(4);
				}  
			}
		}
		// Sorting after insertion means TOC.size()-1 above only refers to the just-added member
		// during the loop. Afterwards, indices follow the sorted order.
		TOC.sort();
	}

	/**
	 * Counts list entries whose form code is the ID of a currently open subordinate panel.
	 */
	public int getNumberMasterFormsBeingDisplayed() {
		int numberMasterForms = TOC.size();
		int numberMasterFormsBeingDisplayed = 0;
		for(int i = 0;i < numberMasterForms;++i) {
			FevString formCode = TOC.getFormCode(i);
			if(isDisplayed(formCode)) {
				++numberMasterFormsBeingDisplayed;
			}
		}
		return numberMasterFormsBeingDisplayed;
	}

	/**
	 * Open master form sets are looked up by their ID string. displayMasterFormSet sets that ID to
	 * the form type selected in the list.
	 */
	public boolean isDisplayed(FevString formCode) { 
		return this.getSubordinatePanelByID(formCode) != null;   
	} 

	/**
	 * Looks the set up by its form type only to check it is registered. After logging a missing
	 * one, it still disposes the set that was passed in.
	 */
	public void disposeDisplayedPanel(FevMasterFormSet formSet) { 
		FevString formType = formSet.getFormType(); 
		FevMasterFormSet formSetToBeRemoved =
				(FevMasterFormSet)getSubordinatePanelByID(formType); 
		if(formSetToBeRemoved == null) {
			// this could happen when it was a new master form because
			// it never entered the selection list so its panel cannot be
			// removed.
			Log.fatal("Attempt to remove clerkedPanel not being displayed " + formSet + " Form type: " + formType);
		}
		disposeSubordinatePanel(formSet);
	}

	@Override
	public void setFixedSize() {
		setSizeOfMasterFormSelectionPage();
	}

	/**
	 * constructHeaderText runs before the max so that headerWidth is current for this size. Height
	 * is the header height plus 20 pixels per visible row plus HEADER_GAP. Example: 20 visible
	 * rows under a 40-pixel header give 442.
	 */
	public void  setSizeOfMasterFormSelectionPage() {
		int pageWidth = getRequiredWidth();  
		constructHeaderText();
		pageWidth = Math.max(pageWidth, headerWidth);
		int pageHeight;  
		pageHeight = getRequiredHeight();  

		setSize(new FevDimension(pageWidth,pageHeight));
	}

	private FevDisplayListTOC getTOC() { 
		return TOC;  
	}
	
	/**
	 * Builds a new form set for one form type from the matching list, sorted with the info
	 * comparator. An empty list leaves the set without panels. A master form with no main panel
	 * yet gets one created inside this new set.
	 */
	public FevMasterFormSet getMasterFormSet(FevString selectedFormType) {
		// first we need a list of FevMasterForms to be displayed for a given formType
		ArrayList<FevMasterFormInfo> masterForms = getMasterFormListForFormType(selectedFormType); 
		Collections.sort(masterForms, FevMasterFormInfo.getMasterFormInfoComparator());
		FevMasterFormSet masterFormSet = new FevMasterFormSet(this, null);
		for (int masterFormIndex=0;masterFormIndex<masterForms.size();masterFormIndex++) {
			// Every index but the last is skipped, so only the last info after sorting is added.
			// The lists built by getMasterFormLists hold one entry each.
			if ( !(masterFormIndex >= masterForms.size()-1)  ) {
				continue;
			}
			else {
				FevMasterFormInfo masterFormInfo = masterForms.get(masterFormIndex);
				FevMasterForm masterForm = masterFormInfo.getMasterForm();
				FevMasterMainFormPanel masterMainFormPanel = masterForm.getMasterMainFormPanel();
				if (masterMainFormPanel == null) {
					masterForm.createMasterFormPanel(masterFormSet, false);
					masterMainFormPanel = masterForm.getMasterMainFormPanel();
				} 
				masterFormSet.addMasterFormPanel(masterMainFormPanel); 
				// The set's form type becomes the master form's form code, which display later
				// tests with isDisplayed.
				masterFormSet.setFormType(masterForm.getFormCode());

			}
		}   
		masterFormSet.displayTopForm();
		masterFormSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		return masterFormSet;
	}  
	
	/**
	 * Searches the lists rebuilt from the iterator for the first one whose info has this form
	 * type. If none matches, it logs fatally and returns null.
	 */
	private ArrayList<FevMasterFormInfo> getMasterFormListForFormType(FevString formType) {
		ArrayList<ArrayList<FevMasterFormInfo>> masterFormLists = getMasterFormLists();
		for (ArrayList<FevMasterFormInfo> masterFormList : masterFormLists) {
			if (masterFormList.get(0).getFormType().equals(formType)) {
				return masterFormList;
			}
		}
		Log.fatal("Master form list not found for form type: %s",formType);
		return null;
	} 

	/**
	 * Collects the top member panel of each subordinate that is a master form set. Other
	 * subordinate panels are ignored, and a null subordinate list yields an empty result.
	 */
	private ArrayList<FevMasterFormPanel> getMasterFormPanels() {
		ArrayList<FevMasterFormPanel> masterFormPanels = new ArrayList<FevMasterFormPanel>();  
		ArrayList<FevClerkedPanel> subordinatePanels = getSubordinatePanels();
		if (subordinatePanels == null) return masterFormPanels;
		for (FevClerkedPanel subordinatePanel : subordinatePanels) {
			if (subordinatePanel instanceof FevMasterFormSet) {
				FevMasterFormSet masterFormSet = (FevMasterFormSet)subordinatePanel;
				FevMasterFormPanel masterFormPanel = masterFormSet.getTopMember();
				masterFormPanels.add(masterFormPanel);
			}
		}  
		return masterFormPanels; 
	}

	/**
	 * Flattens each open top master form and then its sub master forms, excluding postings, in
	 * panel order.
	 */
	public ArrayList<FevMasterForm> getMasterFormsBeingEdited() { 
		ArrayList<FevMasterFormPanel> masterFormPanels = getMasterFormPanels();
		ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>()	;	 
		for (FevMasterFormPanel masterFormPanel : masterFormPanels) {
			FevMasterForm masterForm = masterFormPanel.getMasterForm();
			masterForms.add(masterForm); 
			ArrayList<FevMasterForm> subMasterForms = masterForm.getSubMasterFormsNotIncludingPostings();
			for (FevMasterForm subMasterForm : subMasterForms) {
				masterForms.add(subMasterForm);
			}
		} 
		return masterForms;
	} 
	
	/**
	 * Keeps only top forms that already have a name and whose main panel clerk is not in the
	 * display state. A form only being viewed is left out.
	 */
	public ArrayList<FevMasterForm> getTopLevelMasterFormsBeingEdited() { 
		ArrayList<FevMasterFormPanel> masterFormPanels = getMasterFormPanels();
		ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>()	;	 
		for (FevMasterFormPanel masterFormPanel : masterFormPanels) {
			FevMasterForm masterForm = masterFormPanel.getMasterForm();
			if (!masterForm.getFormName().equals(FevMasterForm.UNSET_FORM_NAME) && 
				(masterForm.getMasterMainFormPanel().getFevClerk().getCurrentMachineState() != FevClerk.STATE_DISPLAY) ) {
					masterForms.add(masterForm);  
			}
		} 
		return masterForms;
	}

	/**
	 * For each open set, releases the master form name reservation held under the top member's
	 * panel ID and name, then disposes the set through disposeDisplayedPanel.
	 */
	public void shredMasterFormsBeingEdited() { 
		ArrayList<FevMasterFormPanel> masterFormPanels = getMasterFormPanels(); 
		for (FevMasterFormPanel masterFormPanel : masterFormPanels) {
			FevMasterFormSet masterFormSet = masterFormPanel.getParentMasterFormSet(); 
			int panelID = masterFormSet.getTopMember().getPanelID();
			FevLocalMain.getLocalMain().removeMasterFormNameReservation(panelID,
					                                                    masterFormSet.getFormNameOfTopMember());
			disposeDisplayedPanel(masterFormSet); 
		}
	} 
	
	/**
	 * Same as shredMasterFormsBeingEdited, but only for open forms that depend on the given master
	 * form.
	 */
	public void shredEditedMasterFormsDependentReportMasterFormsBeingEdited(FevMasterForm masterForm) {  
		ArrayList<FevMasterFormPanel> masterFormPanels = getMasterFormPanels(); 
		for (FevMasterFormPanel masterFormPanel : masterFormPanels) {
			FevMasterFormSet masterFormSet = masterFormPanel.getParentMasterFormSet(); 
			if (masterFormPanel.getMasterForm().isDependentOn(masterForm)) {
				int panelID = masterFormSet.getTopMember().getPanelID();
				FevString masterFormName = masterFormSet.getFormNameOfTopMember();
				FevLocalMain.getLocalMain().removeMasterFormNameReservation(panelID, masterFormName);  
				disposeDisplayedPanel(masterFormSet); 
			}
		} 
	}

	/**
	 * Names of the open top forms only; sub master forms from getMasterFormsBeingEdited are
	 * filtered out.
	 */
	public ArrayList<FevString> getNamesOfMainMasterFormsBeingEdited() {
		ArrayList<FevString> namesOfMasterFormsBeingEdited = new ArrayList<FevString>(); 
		ArrayList<FevMasterForm> masterFormsBeingEdited = getMasterFormsBeingEdited();
		for (FevMasterForm masterForm : masterFormsBeingEdited) {
			if (!masterForm.isSubMasterForm()) {
				namesOfMasterFormsBeingEdited.add(masterForm.getFormName());
			}
		}
		return namesOfMasterFormsBeingEdited;
	}
	
	public boolean isOpen() {
		return this.getFevClerk().getCurrentMachineState() == FevClerk.STATE_OPEN;  
	}
	/**
	 * The create button is shown only outside a fiscal calendar period and when the designer is
	 * visible or the director is executive. The page is then resized, given its background and
	 * border, and repainted.
	 */
	public void setOpen() { 
		setOpaque(true);
		boolean canCreateMasterForms = FevLocalMain.getLocalMain().isMasterFormDesignerVisible() ||
									   FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector();
		if(!FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod() && canCreateMasterForms) {
			setButtonVisibility(true);
		}
		setSizeOfMasterFormSelectionPage();
		setBackgroundColor(FevColor.getMasterFormBackgroundColor()); 
		setBorderStrokeVisibility(true);
		this.repaint();
	
	}

	/**
	 * A click off any row leaves the previous selection and skips the repaint.
	 */
	public void select(FevPoint mousePoint) {
		int selectedStringIndex =
			getStringIndexFromPoint(mousePoint);
		if (selectedStringIndex == -1) { return; }

		selectedIndex = selectedStringIndex;
		repaint();

	}

	public void closeActiveSubClerkPanel(FevClerkedPanel fevClerkedPanel) {
		disposeSubordinatePanel(fevClerkedPanel);
	}
	
	/**
	 * Returns null for a click off the list and for a form type that is already open. Otherwise it
	 * returns a one-element list with the newly shown set.
	 */
	public ArrayList<FevMasterFormSet> displayMasterFormSet(FevPoint mousePoint) { 
		int selectedStringIndex = getStringIndexFromPoint(mousePoint);
		
		if ( (selectedStringIndex < 0) || (selectedStringIndex >= getTOC().size()) ) {
			return null;
		}
		
		FevString selectedFormType = getTOC().getFormType(selectedStringIndex);
		FevMasterFormSet masterFormSet =		 
			(FevMasterFormSet)this.getSubordinatePanelByID(selectedFormType);
		if (masterFormSet != null) { return null; }  // already displayed: no new master form set
		
		// The wait cursor is reset in the finally block even if loading or displaying the set
		// throws.
		FevLocalFrame.setWaitCursor(); 
		try {
			masterFormSet = getMasterFormSet(selectedFormType); 
			// The ID is set to the selected form type so that the lookup at the check above finds
			// this set on a repeat click.
			masterFormSet.setIDString(new FevString(selectedFormType));
			display(masterFormSet);
			// find open position 
			masterFormSet.setPositionToMakesSurePanelIsVisible();
	 		ArrayList<FevMasterFormSet> addedPanels = new ArrayList<FevMasterFormSet>();
			addedPanels.add(masterFormSet);
			return addedPanels;
		}
		finally {
			FevLocalFrame.setNormalCursor();
		}
	}   
	
	/**
	 * Builds a blank, unnamed master form for the current period and the central version number.
	 * Its default procedure fields are added, it is wrapped in a new set at the mouse point, and
	 * the set is shown.
	 */
	public FevMasterFormSet newForm(FevPoint mousePoint) { 
		FevMasterForm masterForm = new FevMasterForm(); 
		masterForm.setNewMasterForm(true);
		masterForm.setSelectionListCreated(false);
		int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		long version = FevLocalMain.getLocalMain().getCurrentVersionFromCentral();
		FevDBState dbState = new FevDBState(periodIndex, version);		
		masterForm.setDBState(dbState);
		masterForm.setMasterFormKind(FevMasterForm.MASTER_FORM_KIND_UNINITIALIZED);
		masterForm.setMasterFormSpecialRole(1000); 
		// note: setting of FormType must remain after setting master form kind and before form name is added
		masterForm.setFormType(new FevString("```New Master Form"));
		masterForm.constructAndAddFormNameField(FevMasterForm.UNSET_FORM_NAME);
		ArrayList<FevFormProcedureField> formProcedureFields = FevFormProcedureField.getFormProcedureArray(masterForm);
		// adds the default procedure fields
		for (FevFormProcedureField formProcedureField : formProcedureFields) { 
			formProcedureField.createDefaultFieldAncillaryData(formProcedureField.getLabel()); 
			masterForm.addNewField(formProcedureField);  
		} 
		FevMasterFormSet masterFormSet = new FevMasterFormSet(this, mousePoint);
		// The panel size must be set before createMasterFormPanel builds the panel.
		masterForm.setPanelSize(new FevDimension(650, 740));  
		// add the one masterFormPanel to the FormSet
		masterForm.createMasterFormPanel(masterFormSet, true);
		FevMasterMainFormPanel masterMainFormPanel = masterForm.getMasterMainFormPanel();
		masterFormSet.addMasterFormPanel(masterMainFormPanel);
		// An empty form type and ID mean a new set is never found by isDisplayed or by the
		// form-type lookup in disposeDisplayedPanel.
		masterFormSet.setFormType(FevString.EMPTY);
		masterFormSet.displayTopForm();
		masterMainFormPanel.addMasterFormText();
		// Both the main panel clerk and the set clerk start in the new state, so
		// getTopLevelMasterFormsBeingEdited counts this form once it has a name.
		masterMainFormPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_NEW);
		masterFormSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_NEW); 
		masterFormSet.setIDString(FevString.EMPTY);  
		// Unlike display, this path registers the set without the isDisplayed check and without
		// calling prepareToDisplay.
		makePanelSubordinateAndDisplayOnFevOffice(masterFormSet);
 		masterFormSet.getFevClerk().putClerkOnEventChain();
	 	masterFormSet.setVisible(true);
 		return masterFormSet;
	}  
	
	// extension point 
	protected void prepareToDisplay(FevMasterFormSet formSet) { }

	/**
	 * The set is registered as a subordinate, its clerk is put on the event chain, and only then
	 * is it made visible. A set whose form type is already open is left undisplayed.
	 */
	private void display(FevMasterFormSet formSet) {
		FevString formType = formSet.getFormType();
		if(!isDisplayed(formType)) {
			prepareToDisplay(formSet);
			makePanelSubordinateAndDisplayOnFevOffice(formSet);
			formSet.getFevClerk().putClerkOnEventChain();
			formSet.setVisible(true);	
		}
	}
 
	/**
	 * With entries, the header text has its period and visible-range proxies replaced; an empty
	 * list uses the plain title. Each token becomes one header line. headerWidth is the widest
	 * token in the header font plus 20.
	 */
	private void constructHeaderText() {
		FevString listTitle;  
		if (TOC != null && TOC.size() > 0) {
			listTitle = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(),
													"MasterFormSelectionHeader",
													getProxyMap());
		}
		else {
			listTitle = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"MasterFormEmptyListSelectionHeader");
		}
		FevStringTokenizer tokenizer = new FevStringTokenizer(listTitle);

		headerTextLines = new ArrayList<FevString>();
		headerWidth = 0;
		while (tokenizer.hasMoreTokens()) {
			FevString line = tokenizer.nextToken();
			headerWidth = (int)Math.max(headerWidth,
            					        getHeaderFont().getFloatBoundingDimensionOfSingleLineString(line).width);
			headerTextLines.add(line);
		}
		headerWidth += 20; // padding
		// Called on every rebuild, including each scroll, so button positions follow the current
		// width.
		setButtonPositions();
	}

	/**
	 * Maps the three header proxies to their values. The period comes from the fiscal calendar's
	 * name for the current period index.
	 */
	public HashMap<FevString, FevString> getProxyMap() {
		HashMap<FevString, FevString> proxyMap =  new HashMap<FevString, FevString>(); 
		// get current period proxy 
		int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		FevString currentPeriod = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(currentPeriodIndex);
		proxyMap.put(new FevString("~current period~"), currentPeriod);
		getCurrentPageNumber();
		FevScrollBar scrollBar = getScrollBar(); 
		// Before setUp creates the scroll bar, only the period proxy is filled in.
		if (scrollBar != null) { // expected to be null the first time

			// Shown 1-based. For example, a first visible item of 20 with 20 visible rows gives 21
			// and 40.
			FevString firstVisibleString = new FevString(scrollBar.getFirstVisibleItem()+1);
			proxyMap.put(new FevString("~firstVisible~"), firstVisibleString); 

			int lastVisible = scrollBar.getFirstVisibleItem()+scrollBar.getNumberVisibleItems();
			FevString lastVisibleString = new FevString(lastVisible);
			proxyMap.put(new FevString("~lastVisible~"), lastVisibleString); 
		}
		return proxyMap;
	}
	
	public int getHeaderWidth() {
		return headerWidth;
	}

	/**
	 * Width is the widest row description, but at least 400 and at least the last computed header
	 * width, plus both side margins. Example: rows of 350 and a header of 380 give 400 plus 20,
	 * which is 420.
	 */
	protected int getRequiredWidth() {  
		int maxWidth = 400; 
		for (int i=0;i < TOC.size();i++) {  
			FevTextBlock lineTextBlock = TOC.getDescriptionTextBlock(i); 
			int lineWidth = lineTextBlock.getSizeInPixels().getWidth();
			maxWidth = Math.max(lineWidth,maxWidth); 
		} 
		maxWidth = Math.max(headerWidth,maxWidth); 
		return maxWidth + LEFT_MARGIN + RIGHT_MARGIN;
	}

	protected int getRequiredHeight() { 
			return getHeaderHeight() + getNumberVisibleItems() * NUMBER_LINES_PER_PAGE + HEADER_GAP;
	}

	
	public boolean isOnSelectionString(FevPoint mousePoint) {
		int selectedStringIndex =
			getStringIndexFromPoint(mousePoint);
		return (selectedStringIndex != -1);
	}
	
	/**
	 * Turns a click height into a row index. It subtracts the 2- and 3-pixel offsets and the
	 * header height, divides by the font height and adds the first visible item. Example: header
	 * 40, font height 15, y 80 gives 2.33, so row 2; scrolled to 20, that is index 22.
	 */
	protected int getStringIndexFromPoint(FevPoint point) {  
		float relativeIndex = (point.getY() - 2.0F - getHeaderHeight() - 3.0F) / normalFont.getHeight();
		// Clicks above the first row, with no scroll bar or TOC, past the last entry, or more than
		// 100 pixels right of the row text return -1.
		if (relativeIndex < 0) { return -1; } 
		if (getScrollBar() == null) { return -1; }
		if (TOC == null) return -1;
		int absoluteIndex = ((int)relativeIndex) + getScrollBar().getFirstVisibleItem() ; 
		if (absoluteIndex >= TOC.size()) { return -1; }
		FevTextBlock lineTextBlock = TOC.getDescriptionTextBlock(absoluteIndex);
		FevDimension blockSize = lineTextBlock.getSizeInPixels();
		int lineWidth = blockSize.getWidth();
		if (point.getX() > lineWidth + 100) { return -1; } // 100 for white-space
		return absoluteIndex;  
	}

	/**
	 * Returns 0 while there is no scroll bar. Otherwise the page is the first visible item divided
	 * by the page size, plus 1. For example, item 25 is on page 2.
	 */
	protected int getCurrentPageNumber() {
		if (this.getScrollBar() == null) { return 0; } 
		int numberLines = 0;
		if (TOC != null) numberLines = TOC.size();  
		int pageNumber; 
		if (numberLines > 0 && getScrollBar() != null) {
			pageNumber = (int)(getScrollBar().getFirstVisibleItem() / (double)numberItemsPerPage) + 1;
		}
		else {
			pageNumber = 1;
		}
		return pageNumber;
	}  

	/**
	 * Ceiling of entries over the page size, with an empty list counting as one page. For example,
	 * 45 entries give 3 pages.
	 */
	protected int getCurrentNumberPages() {
		int numberLines = TOC.size();
		int numberPages;
		if (numberLines > 0) {
			numberPages = (int)(numberLines / (double)numberItemsPerPage);
			if ( (numberLines % numberItemsPerPage) > 0) {
				numberPages++;
			}
		}
		else {
			numberPages = 1;
		}
		return numberPages;
	}

	/**
	 * Same page arithmetic as the two methods above, formatted by the dictionary. A non-empty TOC
	 * requires a scroll bar here.
	 */
	protected FevString getCurrentPageNumberLabel() {
		int numberLines = TOC.size();
		int pageNumber;
		int numberPages;
		if (numberLines > 0) {
			pageNumber = (int)(getScrollBar().getFirstVisibleItem() / (double)numberItemsPerPage) + 1;   
			numberPages = (int)(numberLines / (double)numberItemsPerPage);
			if ( (numberLines % numberItemsPerPage) > 0) {
				numberPages++;
			}
		}
		else {
			numberPages = 1;
			pageNumber = 1;
		}
		return FevSpecializedFormeverDictionary.getCurrentDictionary().getCurrentPageNumberLabel(pageNumber,numberPages);  
	}  
	
	/**
	 * Clamps the move so the window stays within the items, then rebuilds the header so its
	 * Showing range matches. Only one bound is corrected per call: the end check wins, and the
	 * start check runs only if the end is within range.
	 */
	@Override
	public void moveVisibleItems(int numberOfLinesToMove) {  
		Log.logIfScrollBarDebugOn("Selection page to move: %d",numberOfLinesToMove); 
		if (getScrollBar() == null) { Log.fatal("Attempt to move visible items with a null scroll bar."); } 
		int firstVisibleItem = getScrollBar().getFirstVisibleItem(); 
		int numberItems = getScrollBar().getNumberItems();
		// Taken from the scroll bar; it shadows the field of the same name.
		int numberVisibleItems = getScrollBar().getNumberVisibleItems();
		int lastVisibleItem = firstVisibleItem + numberVisibleItems;

		int updatedLastVisibleItem = lastVisibleItem + numberOfLinesToMove;
		
		// Example: 45 items, first 20, 20 visible and a move of 20 gives 60, which is past 44. The
		// move becomes 20 minus 15, which is 5, so the window ends at 25 to 44.
		if(updatedLastVisibleItem > numberItems - 1) {
			numberOfLinesToMove -= (updatedLastVisibleItem - numberItems);
			Log.logIfScrollBarDebugOn("Updated last visible item (%d)>= number items(%d). Number lines to move set to %d",updatedLastVisibleItem,numberItems,numberOfLinesToMove); 
		}
		else if(firstVisibleItem + numberOfLinesToMove < 0) {
			numberOfLinesToMove = -firstVisibleItem; 
			Log.logIfScrollBarDebugOn("Updated first visible item + number lines to move < 0. Set to %d",numberOfLinesToMove); 
		} 
		getScrollBar().update(numberOfLinesToMove);  
		constructHeaderText();  
		repaint();
	}  
	
	public void next() {
		moveVisibleItems(numberItemsPerPage);
	}

	public void previous() {  
		moveVisibleItems(-numberItemsPerPage); 
		repaint();
	}  
	
	/**
	 * Every resize repositions the scroll bar at the right edge and moves the buttons with the new
	 * width.
	 */
	@Override
	public void setSize(int width, int height) {
		super.setSize(width,  height);
		setUpScrollBar();
		setButtonPositions();
	}  
	
	/**
	 * With no entries no scroll bar is created, and the click and page code fall back to their
	 * scroll-bar-null cases. Otherwise it is created once, then its item count and position under
	 * the header, inside the right border, are refreshed on each call.
	 */
	private void setUpScrollBar() { 
		if ( TOC == null || TOC.size() == 0) { return; }
		int maximumNumberVisibleItems = this.getNumberVisibleItems();
		FevScrollBar scrollBar = this.getScrollBar();
		if (scrollBar == null) {
			this.createScrollBar(this, NUMBER_LINES_PER_PAGE, maximumNumberVisibleItems, true, this.getHeaderColor()); 
		}
		int x = getWidth() - getScrollBar().getWidth() - getBorderStrokeWidth();
		int y = getHeaderHeight();
		getScrollBar().setNumberItems(TOC.size());
		getScrollBar().setOnRight(true);
		getScrollBar().setItemHeightInPixels(NUMBER_LINES_PER_PAGE); 
		getScrollBar().setPosition(x,y);  
	}
 	 
	public FevColor getHeaderColor() {
		return FevColor.getMasterFormPageHeaderColor();
	} 

	public int getBorderStrokeWidth() {
		return BORDER_STROKE_WIDTH; 
	}

	/**
	 * Restores the background fill that actualBecomingIconified removes.
	 */
	@Override
	protected void actualBecomingNonIconified() { 
		super.actualBecomingNonIconified();
		setBackgroundFill(new FevFill(FevColor.getMasterFormBackgroundColor()));
	}

	@Override
	protected void actualBecomingIconified() { 
		super.actualBecomingIconified(); 
		setBackgroundFill(null);  
	} 

	/**
	 * The graphics state is saved and restored around both drawing steps so that their font and
	 * colour changes do not leak.
	 */
	@Override
	public void paintFevPanel(FevG2D g2D) { 
  		g2D.pushState();
		drawHeader(g2D);
		drawMasterFormDescriptions(g2D);
		g2D.popState(); 
	}   

	/**
	 * Header lines are stacked one header-font height apart from the title baseline.
	 */
	private void drawHeader(FevG2D g2D) { 
  		paintHeader(g2D, getHeaderColor()); 
		if (headerTextLines != null) {
			for (int lineIndex = 0; lineIndex < headerTextLines.size(); lineIndex++) {
				FevString headerLine = headerTextLines.get(lineIndex);
				g2D.drawString(headerLine,
						this.getHeaderFont(),
						LEFT_MARGIN,
						getHeaderTitleY() + (getHeaderFont().getHeight() * lineIndex));
			}
		}
	}
	
	/**
	 * Draws at most one page of rows starting at the scroll bar's first visible item; an empty
	 * list shows a single message instead. Example: with 45 entries and first visible 40, rows 40
	 * to 44 are drawn.
	 */
	private void drawMasterFormDescriptions(FevG2D g2D) { 
		FevFont font = normalFont;  
		float startY = getHeaderHeight() + HEADER_GAP;
		if(TOC.size() == 0) {
			FevString s = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"EmptyMasterFormSelectionMessage"); 
			g2D.drawString(s, font, LEFT_MARGIN, startY + font.getHeight());
		}
		else { 
			int firstVisibleItem = getScrollBar().getFirstVisibleItem();
			int maxIndex = Math.min(firstVisibleItem + numberItemsPerPage,TOC.size());
			float y = startY;
			for (int i=firstVisibleItem; i < maxIndex; i++) { 
				FevTextBlock textBlock = TOC.getDescriptionTextBlock(i);
				int colorIndex = TOC.getTOCMember(i).getColorIndex();
				// The format is reassigned on each paint because the text blocks belong to the
				// TOC. A row that loses the selection would otherwise keep the selected font.
				if (i == selectedIndex) { 
					textBlock.setTextBlockElementFormat(new FevTextBlockElementFormat(selectedFont, 0, 0, null));
				}
 				else {  
					FevColor color = FevComponentData.getInkColorFromIndex(colorIndex);
					FevFont coloredFont = font.getCopyWithChangedColor(color);  
					FevTextBlockElementFormat fmt = new FevTextBlockElementFormat(coloredFont, 0, 0, null);
					textBlock.setTextBlockElementFormat(fmt);
				}
				textBlock.draw(g2D, LEFT_MARGIN, y);
				// Rows advance by each block's own height, while click mapping in
				// getStringIndexFromPoint steps by the normal font height.
				y += (float)textBlock.getSizeInPixels().getHeight(); 
			}
		}
	} 
	
	/**
	 * The whole page rectangle, edges included, counts as opaque.
	 */
	@Override
	public boolean onOpaqueArea(int x, int y) { 
		return ( (0 <= x && x <= getWidth()) && (0 <= y && y <= getHeight()) ) ;
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
			String proxyName) {
		// Answers the ~current period~ proxy, matched case-insensitively, with the accounting
		// period name. All other proxies go to the superclass.
		if (proxyName.equalsIgnoreCase("~current period~")) {
			return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		}
		else {
			return super.getProxyFromLayoutableObject(parseContext,proxyName);
		}
	} 

	/**
	 * Each of these four methods shows the memo whose layout ID matches one of the static memo
	 * scripts below. It then makes the memo's clerk the end of the event chain.
	 */
	public void displayNotInFormDesignModeMemo() {
		FevLayoutMemo memo = new FevLayoutMemo (this, "cannotCreateNewMasterFormOutsideFormDesignMode");  
		displayMemo(memo, 12); 
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
	}
	
	public void displayNotEnoughRightsToCreateNewMasterFormMemo() {
		FevLayoutMemo memo = new FevLayoutMemo (this, "notEnoughRightsToCreateNewMasterForm");  
		displayMemo(memo, 12); 
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
	} 
	
	public void displayCannotCreateMasterFormAsPeriodIsLockedMemo() {	
		FevLayoutMemo memo = new FevLayoutMemo (this, "cannotCreateMasterFormAsPeriodIsLocked");  
		displayMemo(memo, 12); 
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
	}
	
	public void displayCannotCreateMasterFormAsDesignerIsLockedMemo() {	
		FevLayoutMemo memo = new FevLayoutMemo (this, "cannotCreateMasterFormAsDesignerIsLocked");  
		displayMemo(memo, 12); 
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
	}

	/**
	 * The layout name after ^layout: must match the ID passed to FevLayoutMemo in the display
	 * methods above.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_NEW_MASTER_FORM_OUTSIDE_SYSTEM_DESIGN_MODE =
		"^layout:cannotCreateNewMasterFormOutsideFormDesignMode" +
		"^^view:memo" +
		"^^group:body:indent;3:backgroundColor;transparent^\n" +
		"To:      ^Director:DirectorName:salutation^ \n" +
		"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
		"Subject: Creating a new master form\n\n" +
		"We're sorry but you are not in 'Form Design' mode.\n\n\n" +
		"To create new master forms, or to be able to post\n" +
		"changes to an existing master form, please enter\n" +
		"admin mode and go to the Form Design section\n" +
		"of the Admin Operations widget." +
		"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptCannotCreateNewMasterFormOutsideFormDesignMode() {
		return new FevString(MEMO_SCRIPT_CANNOT_CREATE_NEW_MASTER_FORM_OUTSIDE_SYSTEM_DESIGN_MODE);
	}
	
	public static String MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_MASTER_FORM =
		"^layout:notEnoughRightsToCreateNewMasterForm" +
		"^^view:memo" +
		"^^group:body:indent;3:backgroundColor;transparent^\n" +
		"To:      ^Director:DirectorName:salutation^ \n" +
		"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
		"Subject: Creating a new master form\n\n" +
		"We're sorry but your Executive Director\n" +
		"has not authorized you to create new master form.\n" +
		"Please consult with your Executive Director\n" +
		"if you require that right." + 
		"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptNotEnoughRightsToCreateNewMasterForm() {
		return new FevString(MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_MASTER_FORM);
	}

	
	/**
	 * Contains the same ~current period~ proxy name that getProxyFromLayoutableObject answers.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_PERIOD_IS_LOCKED =
		"^layout:cannotCreateMasterFormAsPeriodIsLocked" +
		"^^view:memo" +
		"^^group:body:indent;3:backgroundColor;transparent^\n" +
		"To:      ^Director:DirectorName:salutation^ \n" +
		"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
		"Subject: Creating a new master form\n\n" +
		"We're sorry but the current accounting period ~current period~\n" +
		"is locked and no data entry or form design is allowed.\n" + 
		"Please consult with your Executive Director\n" +
		"if you need the period to be unlocked." +
		"^/group^^/view^^/layout^";

 	public static FevString getStaticMemoScriptCannotCreateMasterFormAsPeriodIsLocked() {
		return new FevString(MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_PERIOD_IS_LOCKED);
	}
	
	public static String MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_DESIGNER_IS_LOCKED =
		"^layout:cannotCreateMasterFormAsDesignerIsLocked" +
		"^^view:memo" +
		"^^group:body:indent;3:backgroundColor;transparent^\n" +
		"To:      ^Director:DirectorName:salutation^ \n" +
		"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
		"Subject: Creating a new master form\n\n" +
		"We're sorry but the master form designer is locked.\n" +
		"You can unlock the designer by going to the master form\n" +
		"selection page and clicking the LOCKED button to change it to\n" +
		"UNLOCKED.\n\n" +
		"Please make sure that you want to create a master form in ~current period~\n" + 
		"as any master form added can only be used in this and subsequent periods.\n" +
		"^/group^^/view^^/layout^";

 	public static FevString getStaticMemoScriptCannotCreateMasterFormAsDesignerIsLocked() {
	 	return new FevString(MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_DESIGNER_IS_LOCKED);
	}
	
	/**
	 * The message keys are read through getMessageText under getMessageLayoutID. The selection
	 * header carries the three proxies that getProxyMap fills, and lockText and unlockedText label
	 * the two toggle states.
	 */
	private static final String MESSAGE_SCRIPT = 
		"^layout:MasterFormSetSelectionPageMessages" +
		"^^view:messages" +
		"^^message:IconifiedText0:MASTER" + 
		"^^message:IconifiedText1:FORMS" +
		"^^message:EmptyMasterFormSelectionMessage:THERE ARE CURRENTLY NO MASTER FORMS" +
		"^^message:MasterFormSelectionHeader:MASTER FORMS       ~current period~  Showing ~firstVisible~ TO ~lastVisible~" +
		"^^message:MasterFormEmptyListSelectionHeader:MASTER FORMS" +
		"^^message:Create master form button text:GET BLANK MASTER FORM" +
		"^^message:lockText: LOCKED " +
		"^^message:unlockedText:UNLOCKED" +
		"^^/view" +
		"^^/layout^";

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must equal the layout name in MESSAGE_SCRIPT, or the message lookups in this class find
	 * nothing.
	 */
	public static String getMessageLayoutID() {
		return "MasterFormSetSelectionPageMessages";
	}
	
	/**
	 * Holds one group for the iconified state and one for the expanded state under the layout ID
	 * returned by getHelpMemoID.
	 */
	public static String MEMO_SCRIPT_MASTER_FORM_SET_SELECTION_PAGE_CONTEXT_HELP = 
					"^layout:MasterFormSetSelectionPageContextHelp" +
					"^^view:memo" +
					"^^group:body:indent;3:backgroundColor;transparent^\n" +
					"^group:helpMemoIconifiedGroup^This is the master form selection widget. It is presently iconified.\n" +
					"You can expand it by double clicking or by zooming it out.\n" +
					"While it is iconified you can drag it with either the left or right mouse buttons.\n\n" +
					"For further information about its use, expand this and ~ALT_KEY~-click it.\n" +
					"^/group^" +
					"^group:helpMemoNotIconifiedGroup^This is the master form widget." +
					"This widget is hidden from most directors as they are just going to\n" +
					"operate Formever by doing data entry, running reports etc.\n\n" +
					"Master forms are only looked at and changed by designers.\n\n" +
					"DESIGNERS: You use this widget create new master forms\n" +
					"with the 'GET BLANK MASTER FORM' button.\n" +
					"Alternatively you can edit existing master choosing them from the list of\n" +
					"existing master forms.\n\n" +
					"Master forms not only specify the look and data entry behavior of data\n" +
					"entry forms created from them, they also have on their reverse side all\n" +
					"of the business logic that guides this system.\n\n" +
					"When you create or edit a Master Form the master form designer will appear with the necessary\n" +
					"tools to add/delete/change fields on your form, set editing rules and construct definitions\n" +
					"and procedures.\n" +
					"^/group^" +
					"^/group^" +
					"^/view^" +
					"^/layout^";
	
	public static FevString getStaticMemoMasterFormSetSelectionPageContextHelp() {
		return new FevString(MEMO_SCRIPT_MASTER_FORM_SET_SELECTION_PAGE_CONTEXT_HELP);
	}
	
	@Override
	public String getHelpMemoID() { 
		return "MasterFormSetSelectionPageContextHelp";				
	}	
	

}
