/*
 * A selection panel lists the export-kind master forms of the current period and lets the user
 * open one for editing or create a new one. The constructor sets fonts, buttons and a selection
 * clerk, then setUp reads the form infos into exportLists, builds a sorted table of contents (TOC)
 * from them, sizes the page from the TOC and header text, and places the scroll bar. A click is
 * mapped to a TOC row by getStringIndexFromPoint, and displayExportSet opens a FevExportSet
 * subordinate panel whose ID is the row's form type. Scrolling goes through moveVisibleItems,
 * which moves the scroll bar and then rebuilds the header text, because the header's "Showing X TO
 * Y" proxies read the scroll bar. The static message and memo scripts supply the texts that the
 * layout IDs used here look up.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.feviterator.FevMasterFormInfoIterator;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevExportSelectionClerk;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevNewMasterFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The TOC and exportLists must be built before any sizing or painting, because the width, height,
 * hit testing and drawing all read the TOC.
 */
public class FevExportSetSelectionPage extends FevWidgetPanel {

	public static final String ID_EXPORT_OPEN = "exportSelectionPanelOpen";
	public static final String ID_DESIGNER_LOCK_FLAG = "DesignerLockFlagID";

	/**
	 * These are set as the button IDs of lockDesignerButton and closeButton in
	 * setUpLockDesignerAndCloseButtons.
	 */
	public static final int DESIGNER_LOCK_BUTTON_ID = 100;							public static final int DESIGNER_CLOSE_BUTTON_ID = 101;
	/**
	 * The starting scale equals ICONIFICATION_SCALE_BOUNDARY below. All of these limits are handed
	 * to the superclass setters in the constructor.
	 */
	public static final double STARTING_SCALE_FACTOR = 0.3;
	private static final double MINIMUM_SCALE_FACTOR = 0.05;
	private static final double MAXIMUM_SCALE_FACTOR = 3.0;
	private static final double ICONIFICATION_SCALE_BOUNDARY = 0.3;
	private static final double ICONIFIED_SCALE_FACTOR = 0.1;
	/**
	 * DEFAULT_NUMBER_ITEMS_PER_PAGE seeds numberItemsPerPage, the paging step and the number of
	 * rows drawn.
	 */
	private static final double MAXIMIZED_SCALE_FACTOR = 0.4;								private static final int DEFAULT_NUMBER_ITEMS_PER_PAGE = 20;
	public static final int BORDER_STROKE_WIDTH = 10;
	/**
	 * Seeds numberVisibleItems, which becomes the scroll bar's maximum number of visible items
	 * when the scroll bar is first created.
	 */
	private static final int NUMBER_LINES_PER_PAGE = 20;
	private static final int CLOSED_HEIGHT = 450;
	private static final int CLOSED_WIDTH = 650;

	private static final int TAB_HEIGHT = 30;
	private static final int TOP_MARGIN = 10;
	/**
	 * LEFT_MARGIN and RIGHT_MARGIN together add 30 pixels to the content width in
	 * getRequiredWidth. LEFT_MARGIN is also the x position of every row.
	 */
	private static final int LEFT_MARGIN = 20;
	private static final int RIGHT_MARGIN = 10;
	private static final int BOTTOM_MARGIN = 10;
	private static final int TAB_OFFSET = 40;
	private static final int HEADER_GAP = 10;
	private static final int CLOSE_BUTTON_PADDING = 3;
	/**
	 * DEFAULT_WIDTH and DEFAULT_HEIGHT give the panel size of a master form built by newForm.
	 */
	private static final int DEFAULT_WIDTH = 500;
	private static final int DEFAULT_HEIGHT = 640;

	/**
	 * Used as the divisor for page numbers and as the step for next and previous. It also sets the
	 * height term (rows × 20) in getRequiredHeight.
	 */
	private int numberItemsPerPage;
	private ArrayList<FevString> headerTextLines;
	/**
	 * Index of the row picked by select. It stays -1 until a click lands on a row.
	 */
	private int selectedIndex = -1;
	/**
	 * Each inner list holds exactly one FevMasterFormInfo, as built by initializeExportLists.
	 * Lookups compare only element 0's form type.
	 */
	private ArrayList<ArrayList<FevMasterFormInfo>> exportLists;// list of list of form info
	/**
	 * After sort, row order no longer matches exportLists order, so rows are tied back to forms by
	 * form type, not by position.
	 */
	private FevDisplayListTOC TOC;
	protected int numberVisibleItems;
	private boolean showVoids = false;
	private FevDimension sizeInCharacters;			protected FevDimension savedSize;
	private FevStroke folderStroke = new FevStroke(1.0f, new FevColor(0, 0, 0,
			30));
	/**
	 * Widest header line plus TAB_HEIGHT. It is recomputed on every call to constructHeaderText.
	 */
	protected int headerWidth;
	private FevTextButton createExportButton;
	private FevTextButton showDeactivatedExportsButton;		
	private FevTextButton lockDesignerButton;		private FevVectorIconButton closeButton;
	/**
	 * Starts locked. setUpLockDesignerAndCloseButtons reads it to choose the lock button's initial
	 * toggle state.
	 */
	private boolean designerLocked=true;	
	protected FevFont normalFont;																protected FevFont selectedFont;
	// let's always put this reference at the end cause it is huge!	
	private static final String MESSAGE_SCRIPT = "^layout:ExportSetSelectionPageMessages^"
		+ "^view:messages^"
		+ "^message:IconifiedText0:EXPORT^"
		+ "^message:IconifiedText1:DESIGNS^"
		+ "^message:UnsetExportNamePrefix:Export ^"
		+ "^message:ClosedExportSelectionTabText:EXPORT\nDESIGNS^"
		+ "^message:EmptyExportSelectionMessage:THERE ARE CURRENTLY NO EXPORTS^"
		+ "^message:ExportSelectionHeader:"
		+ "EXPORTS       ~current period~  Showing ~firstVisible~ TO ~lastVisible~^"
		+ "^message:ExportEmptyListSelectionHeader:EXPORTS^"
		+ "^message:Create export button text:CREATE EXPORT^"        		+ "^message:ShowDeactivatedExportButtonText:SHOW DEACTIVATED EXPORTS^"		+ "^message:HideDeactivatedExportButtonText:HIDE DEACTIVATED EXPORTS^"		
		+ "^message:lockText: LOCKED ^"        + "^message:unlockedText:UNLOCKED^"	
        + "^/view^" + "^/layout^";
	
	// public constructor
	public FevExportSetSelectionPage(FevClerkedPanel parentClerkedPanel) {
		// Order matters here. The fonts must exist before setUp, because setUpTOC renders names in
		// normalFont. The clerk must exist before the buttons, because each button is given
		// getFevClerk().
		super(parentClerkedPanel);
		FevFont headerFont = FevFont.getFormeverBoldSansSerifFont()
		.getCopyWithChangedColor(FevColor.getExportPageHeaderFontColor());		setHeaderFont(headerFont);
		FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont()
		.getCopyWithChangedColor(FevColor.getExportSelectorPageHeaderButtonFontColor());		setButtonFont(buttonFont);
		setUpIcon("icon_pencil_graph", FevColor.getExportSelectorPageHeaderColor(),getMessageLayoutID());	
		setGripBorderWidth(BORDER_STROKE_WIDTH);
		numberItemsPerPage = DEFAULT_NUMBER_ITEMS_PER_PAGE;
		normalFont = FevFont.getFormeverFont();
		normalFont =  normalFont.getCopyWithChangedColor(FevColor.getNormalFontColor());
		selectedFont = FevFont.getFormeverFont();
		selectedFont =  selectedFont.getCopyWithChangedColor(FevColor.getFieldSelectedColor());		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH,FevColor.getExportSelectorPageHeaderColor()));    
		setBackgroundColor(FevColor.getExportBackgroundColor());
		setOpaque(false);
		// This first setSize runs the overridden setButtonPositions while the buttons are still
		// null; its null checks skip them. setUp later replaces this size with one computed from
		// the content.
		setSize(new FevDimension(CLOSED_WIDTH, 480));
		FevClerk clerk = new FevExportSelectionClerk(this);
		setFevClerk(clerk);
		setUpButtons();   
		setUpLockDesignerAndCloseButtons();
		// Must be set before setUp, because setUpScrollBar reads it through getNumberVisibleItems
		// when it first creates the scroll bar.
		numberVisibleItems = NUMBER_LINES_PER_PAGE; // default
		setUp();
		setScaleFactor(STARTING_SCALE_FACTOR);
		setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
        setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
		// start in the state that isOpen() reports as open
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_OPEN);
		// This second call builds the create and show-deactivated buttons again after the clerk is
		// in the open state, and the fields then refer to the new buttons.
		setUpButtons();
		setVisible(true);
	}
	
	/**
	 * The steps depend on each other in order: the TOC needs exportLists; sizing needs the TOC and
	 * the header text; the scroll bar's x position needs the final width. setUpTOC already places
	 * the scroll bar, but the last call moves it to the resized right edge.
	 */
	public void setUp(){
		initializeExportLists();
		setUpTOC();
		setSizeOfExportSelectionPage();
		setUpScrollBar();
	}
	
    public int getNumberVisibleItems() {
        return numberVisibleItems;
     }
    
    
    

	public boolean isDesignerLocked() {
		return designerLocked;
	}

	/**
	 * Keeps the lock button's toggle in step with the flag: toggled means unlocked. The button is
	 * toggled only when its state differs, so calling this twice with the same value changes
	 * nothing.
	 */
	public void setDesignerLocked(boolean designerLocked) {
		this.designerLocked = designerLocked;
		if(designerLocked){

			if(lockDesignerButton.isToggled()){
				lockDesignerButton.toggle();
			}
		}else{
			if(!lockDesignerButton.isToggled()){
				lockDesignerButton.toggle();
			}
			
		}
		
	}
	/**
	 * Only the flag changes here; the lock button's toggle state is left alone. The director state
	 * is then stored through the local main office.
	 */
	public void toggleDesignerLock() {
		designerLocked = !designerLocked;
		FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();

	}

	/**
	 * The width and height measured in nominal characters.
	 * 
	 * @return
	 */
	public FevDimension getSizeInNominalCharacters() {
		return sizeInCharacters;
	}

	/**
	 * Sets the width and height measured in nominal characters
	 * 
	 * @param sizeInChars
	 */
	public void setSizeInNominalCharacters(FevDimension sizeInChars) {
		this.sizeInCharacters = sizeInChars;
	}

	/**
	 * The create button sends a new-master-form event of export kind to the clerk. The
	 * show-deactivated button sends a display command and swaps to the hide text when toggled.
	 */
	private void setUpButtons() {
		FevNewMasterFormEvent createExportEvent = new FevNewMasterFormEvent(FevMasterForm.MASTER_FORM_KIND_EXPORT);
		FevString createExportButtonText=FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"Create export button text");
		createExportButton = new FevTextButton(this,createExportButtonText,
				FevColor.getExportPageHeaderButtonColor(),
				createExportEvent, getFevClerk());
		createExportButton.setTextFont(getButtonFont());
		FevCommandEvent showDeactivatedExportsEvent=new FevCommandEvent(FevEvent.COMMAND_DISPLAY);
		FevString showDeactivatedExportButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"ShowDeactivatedExportButtonText");
		FevString hideDeactivatedExportButtonText =  FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"HideDeactivatedExportButtonText");
		showDeactivatedExportsButton = new FevTextButton(this,showDeactivatedExportButtonText,
				FevColor.getExportPageHeaderButtonColor(),
				showDeactivatedExportsEvent, getFevClerk());
		showDeactivatedExportsButton.setTextFont(getButtonFont());
		// The first argument is the text shown while the button is toggled.
		showDeactivatedExportsButton.setToggle(hideDeactivatedExportButtonText, null, null, null);
		
		// The create button stays hidden until setOpen calls setButtonVisibility(true).
		setButtonVisibility(false);		
	}

	/**
	 * The close button is an X icon at scale 0.4. The lock button shows the locked text normally
	 * and the unlocked text while toggled, so a toggled lock button means the designer is
	 * unlocked.
	 */
	private void setUpLockDesignerAndCloseButtons() {		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, 
				new FevFill(FevColor.getExportSelectorPageHeaderColor()),FevColor.getExportPageHeaderButtonColor());
		buttonIcon.setBackgroundFill(new FevFill(FevColor.getExportSelectorPageHeaderColor()));
		
		closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
		closeButton.setScaleFactor(0.4f);
		closeButton.setButtonID(DESIGNER_CLOSE_BUTTON_ID);
		closeButton.setVisible(true);
		closeButton.setBackgroundColor(FevColor.getExportSelectorPageHeaderColor());	

		lockDesignerButton = new FevTextButton(this,FevLayoutScriptManager.getMessageText(getMessageLayoutID(), 
			"LockText"),FevColor.getExportPageHeaderButtonColor(),null, getFevClerk());
			lockDesignerButton.setTextFont(getButtonFont());
		lockDesignerButton.setToggle(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
		 "unlockedText"),FevColor.getExportPageHeaderButtonFontColor(), null,null);
		lockDesignerButton.setButtonID(DESIGNER_LOCK_BUTTON_ID);
		// designerLocked is true by default, so the button is toggled only when the flag has
		// already been set to false.
		if (!designerLocked) {
			lockDesignerButton.toggle();
		}
		
		lockDesignerButton.setVisible(true);
	}

	/**
	 * Every resize moves the buttons, because the close and lock buttons are placed relative to
	 * the current width.
	 */
	public void setSize(FevDimension newSize) {
		super.setSize(newSize);
		setButtonPositions();
	}
	
	/**
	 * Close goes at the top right edge, and lock goes 10 pixels to its left, so close must be
	 * placed first. For example, with width 650, close scaled width 20 and lock width 80, close x
	 * = 650-20-3 = 627 and lock x = 627-80-10 = 537.
	 */
	private void setButtonPositions(){		int startHeight = getHeaderButtonY();
		if(createExportButton!=null){
			createExportButton.setPosition(10,
					startHeight);
		}
		
		if(closeButton!=null&&lockDesignerButton!=null){
			closeButton.setPosition(getWidth()-
					closeButton.getScaledWidth()-CLOSE_BUTTON_PADDING,0);															
			lockDesignerButton.setPosition(closeButton.getX()-lockDesignerButton.getWidth()-10,startHeight);
		}
		
		
	}
	
	/**
	 * Only the create button's visibility changes here.
	 */
	private void setButtonVisibility(boolean visible) {
		createExportButton.setVisible(visible);
	}

	/**
	 * Rebuilds the list from scratch on each call, from the iterator over the current period.
	 * Deactivated (void) forms are included only when showVoids is true. Non-export kinds are
	 * skipped.
	 */
	private void initializeExportLists() {
		int selectedPeriod = FevLocalMain.getLocalMain()
		.getCurrentPeriodIndex();
		FevMasterFormInfoIterator mlIter = new FevMasterFormInfoIterator(
				selectedPeriod,showVoids);
		exportLists = new ArrayList<ArrayList<FevMasterFormInfo>>();
		while (mlIter.hasNext()) {
			FevMasterFormInfo masterFormInfo = mlIter.next();
			int masterFormKind = masterFormInfo.getMasterFormKind();
			boolean isExport=masterFormKind == FevMasterForm.MASTER_FORM_KIND_EXPORT;
			if (isExport) {
				ArrayList<FevMasterFormInfo> masterFormInfoList = new ArrayList<FevMasterFormInfo>();
				masterFormInfoList.add(masterFormInfo);
				exportLists.add(masterFormInfoList);
			}
		}
	}

	/**
	 * Each row is keyed by form name and form type, and its text block is the name in normalFont.
	 * With no exports the TOC is empty, and setUpScrollBar returns without creating a scroll bar.
	 */
	private void setUpTOC() {
		TOC = new FevDisplayListTOC();

		for (ArrayList<FevMasterFormInfo> setOfExports : exportLists) {
			FevString formName = setOfExports.get(0).getFormName();
			FevString formType = setOfExports.get(0).getFormType();
			FevTextBlock formNameTextBlock = new FevTextBlock(formName,normalFont);
			TOC.addMember(formName, formType, formNameTextBlock);
		}
		TOC.sort();
		setUpScrollBar();
	}

	/**
	 * Subordinate panels opened through displayExportSet carry their TOC form type as the ID, so
	 * this finds them by form type.
	 */
	public boolean isDisplayed(FevString formCode) {
		return getSubordinatePanelByID(formCode) != null;
	}

	/**
	 * A missing panel is reported through Log.fatal before disposal is still attempted. Afterwards
	 * every master form in the matching export list drops its export panel reference. No reference
	 * is cleared when the form type has no entry in exportLists.
	 */
	public void disposeDisplayedPanel(FevExportSet exportSet) {
		FevString exportSetFormType = exportSet.getFormType();
		FevExportSet exportSetToBeRemoved = (FevExportSet) 
						getSubordinatePanelByID(exportSetFormType);
		if(exportSetToBeRemoved==null){
			Log.fatal("Attempt to remove clerkedPanel not being displayed "
					+exportSet+ " Form code: "+exportSetFormType);
		}
		disposeSubordinatePanel(exportSet);

		ArrayList<FevMasterFormInfo> exportMasterFormInfos =
			getPossiblyNullExportListFromFormType(exportSetFormType);
		if(exportMasterFormInfos!=null){
			// remove the ExportPanel reference form the form...,
			for (FevMasterFormInfo masterFormInfo : exportMasterFormInfos) {
				masterFormInfo.getMasterForm().removeExportPanel();
			}	
		}
	}

    public void setFixedSize(){
    	setSizeOfExportSelectionPage();
	}

	/**
	 * headerWidth is read by getRequiredWidth and then rebuilt by constructHeaderText, so the max
	 * takes the fresh header width. Height is capped at width / 0.75036496. For example, width 430
	 * and required height 640 give 0.75036496×640 ≈ 480 > 430, so height becomes
	 * (int)(430/0.75036496) = 573.
	 */
	public void setSizeOfExportSelectionPage() {
		int pageWidth = getRequiredWidth();
		constructHeaderText();
		pageWidth = Math.max(pageWidth, headerWidth);
		int pageHeight = getRequiredHeight();
		if (pageWidth < (0.75036496F*pageHeight)) {
			pageHeight = (int) (pageWidth / 0.75036496F);
		}
		setSize(new FevDimension(pageWidth, pageHeight));
	}

	private FevDisplayListTOC getTOC() {
		return TOC;
	}

	/**
	 * Expects an existing export list for the form type. It builds a new export set with no
	 * position and an export panel from the first master form. The set's form type is then set to
	 * the master form's code. Finally the top form is shown and the panel clerk is put in the
	 * display state.
	 */
	private FevExportSet getExportSetFromFormType(
			FevString selectedFormType) {
		ArrayList<FevMasterFormInfo> exportMasterForms=
			getExportListFromFormType(selectedFormType);
			FevExportSet exportSet = new FevExportSet(this,null);
		FevMasterFormInfo masterFormInfo = exportMasterForms.get(0);
		FevMasterForm masterForm = masterFormInfo.getMasterForm();
		FevExportPanel exportPanel = null;
		exportPanel = masterForm.createExportPanel(exportSet,false);
		exportSet.addExportPanel(exportPanel);
		exportSet.setFormType(masterForm.getFormCode());		
		exportSet.displayTopForm();
		exportPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);			
		return exportSet;
	}

	/**
	 * Reports a missing list through Log.fatal; the return value is whatever the lookup found,
	 * including null.
	 */
	private ArrayList<FevMasterFormInfo> getExportListFromFormType(FevString formType) {
		ArrayList<FevMasterFormInfo> exportList=
			getPossiblyNullExportListFromFormType(formType);
		if (exportList == null) {
			Log.fatal("Master form list not found for form type: %s",formType);
		}
		return exportList;
	}
	
	/**
	 * Linear search that returns the first list whose element 0 has an equal form type. It returns
	 * null when none matches, including when exportLists is empty.
	 */
	private ArrayList<FevMasterFormInfo> getPossiblyNullExportListFromFormType(FevString formType) {
		for (ArrayList<FevMasterFormInfo> exportList : exportLists) {
			if (exportList.get(0).getFormType().equals(formType)) {
				return exportList;
			}
		}
		return null;
	}
	
	/**
	 * Collects the top member of each subordinate FevExportSet. Other panel kinds are skipped, and
	 * a null subordinate list gives an empty result.
	 */
	private ArrayList<FevExportPanel> getExportPanels(){
		ArrayList<FevExportPanel> exportPanels =
			new ArrayList<FevExportPanel>();
		ArrayList<FevClerkedPanel> subordinatePanels = 
			getSubordinatePanels();
		if(subordinatePanels==null){
			return exportPanels;
		}
		// in theory all subordinate panels should be export sets
		for (FevClerkedPanel subordinatePanel : subordinatePanels) {
			if(subordinatePanel instanceof FevExportSet){
				FevExportSet exportSet = (FevExportSet) subordinatePanel;
				FevExportPanel exportPanel = exportSet.getTopMember();
				exportPanels.add(exportPanel);
			}					
		}
		return exportPanels;		
	}
	
	/**
	 * The result holds each edited top master form followed by its sub master forms, posting forms
	 * excluded. Duplicates are not removed.
	 */
	public ArrayList<FevMasterForm> getExportMasterFormsBeingEdited(){
		ArrayList<FevExportPanel> exportPanels =
			getExportPanels();
		ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>();
		for (FevExportPanel exportPanel : exportPanels) {
			FevMasterForm masterForm = exportPanel.getMasterForm();
			masterForms.add(masterForm);
			ArrayList<FevMasterForm> subMasterForms
				  = masterForm.getSubMasterFormsNotIncludingPostings();
			for (FevMasterForm subMasterForm : subMasterForms) {
				masterForms.add(subMasterForm);
			}		
		}
		return masterForms;
	}
	
	/**
	 * Iterates over the fresh list from getExportPanels, so disposing panels inside the loop does
	 * not change the list being walked. Each name reservation is released by panel ID and top form
	 * name before its set is disposed.
	 */
	public void shredExportMasterFormsBeingEdited(){	
		ArrayList<FevExportPanel> exportPanels =
			getExportPanels();
		for (FevExportPanel exportPanel : exportPanels) {
			FevExportSet exportSet = 
			exportPanel.getParentExportSet();
			int panelID = exportSet.getTopMember().getPanelID();
			FevString exportName = exportSet.getFormNameOfTopMember();

			FevLocalMain.getLocalMain().removeMasterFormNameReservation(panelID,exportName);
			disposeDisplayedPanel(exportSet);
		}		
	}
	
	/**
	 * Includes the names of the sub master forms as well as the top export forms.
	 */
	public ArrayList<FevString> getExportNamesBeingEdited(){
		ArrayList<FevString> exportNamesBeingEdited 
			= new ArrayList<FevString>();
		ArrayList<FevMasterForm> exportMasterFormsBeingEdited = 
			getExportMasterFormsBeingEdited();
		for (FevMasterForm exportMasterForm : exportMasterFormsBeingEdited) {
			exportNamesBeingEdited.add(exportMasterForm.getFormName());
		}
		return exportNamesBeingEdited;
	}
	
    /**
     * Open means only that the clerk is in STATE_OPEN, which the constructor sets.
     */
    public boolean isOpen() {
    	
    	return getFevClerk().getCurrentMachineState()==FevClerk.STATE_OPEN;
    	}

    /**
     * Shows the create button, resizes to fit the current TOC and header, and finishes with a
     * white background and a visible border before repainting.
     */
    public void setOpen() {
        setOpaque(true);
        setBackgroundColor(FevColor.getMasterFormEditModeSelectedColor());        setButtonVisibility(true);
		setSizeOfExportSelectionPage();
        setBackgroundColor(FevColor.Color_Fev_White);
        setBorderStrokeVisibility(true);
        repaint();

    }
    // this select simply selects the entry
    // may not be used...
    public void select(FevPoint mousePoint) {
    	
		// A miss returns early and keeps the previous selection.
		int selectedStringIndex = getStringIndexFromPoint(mousePoint);
		if(selectedStringIndex==-1){
			return;
		}
		selectedIndex = selectedStringIndex;
		repaint();	
	}

    /**
     * Unlike disposeDisplayedPanel, this disposes the panel without clearing any master form's
     * export panel reference.
     */
    public void closeActiveSubClerkPanel(FevClerkedPanel fevClerkedPanel){
    	disposeSubordinatePanel(fevClerkedPanel);    	
    }
    
	/**
	 * Returns null for a miss or when the form type is already open. Otherwise it returns a
	 * one-element list holding the newly opened set.
	 */
	public ArrayList<FevExportSet> displayExportSet(FevPoint mousePoint) {
		int selectedStringIndex = getStringIndexFromPoint(mousePoint);
		if (selectedStringIndex < 0 || selectedStringIndex >= getTOC().size()) {																	
			return null;
		}

		// The row index is mapped to a form type through the sorted TOC, not through exportLists.
		FevString selectedFormType = getTOC()
				.getFormType(selectedStringIndex);

		FevExportSet exportSet = (FevExportSet) getSubordinatePanelByID(selectedFormType);

		if(exportSet!=null) {
			return null;
		}
		exportSet = getExportSetFromFormType(selectedFormType);
		// Using the TOC form type as ID lets isDisplayed and the check above find this set on the
		// next click.
		exportSet.setIDString(new FevString(selectedFormType));
		exportSet.getFevClerk()
		.setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		display(exportSet);
		exportSet.setPositionToMakesSurePanelIsVisible();
		ArrayList<FevExportSet> addedPanels = 
			new  ArrayList<FevExportSet>();
		addedPanels.add(exportSet);
		return addedPanels;
	}

	/**
	 * Builds a new export master form in the current period at the central version. Its name is
	 * the unset-name prefix plus the first free numeric suffix, and its form type is
	 * EXPORT_FORM_PREFIX plus that name. For example, prefix "Export " and suffix 3 give the name
	 * "Export 3".
	 */
	public void newForm(FevPoint p) {
		FevMasterForm exportMasterForm = new FevMasterForm();
		exportMasterForm.setNewMasterForm(true);
		int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		long version = FevLocalMain.getLocalMain().getCurrentVersionFromCentral();
		FevDBState dbState = new FevDBState(periodIndex, version);
		exportMasterForm.setDBState(dbState);
		exportMasterForm.setMasterFormKind(FevMasterForm.MASTER_FORM_KIND_EXPORT);
		exportMasterForm.setMasterFormSpecialRole(1006);
		FevString unsetExportNamePrefix=
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"UnsetExportNamePrefix");
		int firstAvailableExportNumericSuffix=
			FevLocalMain.getLocalMain().
					getFirstAvailableExportNumericSuffixOfDefaultNamedExports(unsetExportNamePrefix);
		FevString unsetExportName =
			unsetExportNamePrefix.concat(new FevString(firstAvailableExportNumericSuffix));
		FevString exportFormType = new FevString(FevFormAndFieldCharacteristics.EXPORT_FORM_PREFIX).
		concat(unsetExportName);

		exportMasterForm.setFormType(exportFormType);
		exportMasterForm.constructAndAddFormNameField(unsetExportName);
		// The set carries the new form type while createExportPanel runs and is cleared to empty
		// afterwards, so the new set is not tied to any TOC row.
		FevExportSet exportSet = new  FevExportSet(this,p);
		exportSet.setFormType(exportFormType);
		FevExportField.addExportFieldToNewMasterForm(exportMasterForm);																
		exportMasterForm.setPanelSize(new FevDimension(DEFAULT_WIDTH,DEFAULT_HEIGHT));
		FevExportPanel exportPanel = exportMasterForm.createExportPanel(exportSet,true);
		exportSet.addExportPanel(exportPanel);
		exportSet.setFormType(FevString.EMPTY);
		exportSet.displayTopForm();			
		// The panel starts in the new state and the set in the editing state, with save and test
		// hidden. Unlike display, this path does not call prepareToDisplay.
		exportPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_NEW);	
		exportSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDITING);		
		exportSet.setSaveAndTestButtonVisibility(false);
		exportSet.setIDString(FevString.EMPTY);
		
		makePanelSubordinateAndDisplayOnFevOffice(exportSet);
		exportSet.getFevClerk().putClerkOnEventChain();
		exportSet.setVisible(true);
	}
	
	/**
	 * Hook that runs just before an existing export set becomes subordinate and visible; it does
	 * nothing here.
	 */
	protected void prepareToDisplay(FevExportSet exportSet){
		 // in subclasses... 
	}
	
	/**
	 * Skips everything when a panel with the set's form type is already displayed, so a set is
	 * never added twice.
	 */
	private void display(FevExportSet exportSet) {
		FevString formType =  exportSet.getFormType();
		if (!isDisplayed(formType)) {
			prepareToDisplay(exportSet);
			makePanelSubordinateAndDisplayOnFevOffice(exportSet);
			exportSet.getFevClerk().putClerkOnEventChain();
            exportSet.setVisible(true);
		}
	}

	/**
	 * Uses the plain title when the TOC is missing or empty. Otherwise it uses the title with its
	 * period and visible-range proxies filled in. The title is split into tokens, and headerWidth
	 * becomes the widest token plus TAB_HEIGHT; for example, a widest token of 300 gives 330.
	 */
	private void constructHeaderText() {
		FevString listTitle;
		if (TOC == null || TOC.size() <= 0) {
			listTitle = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), 
					"ExportEmptyListSelectionHeader");
		} else {
			listTitle = FevLayoutScriptManager
					.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), 
							"ExportSelectionHeader", getProxyMap());
		}
		FevStringTokenizer tokenizer = new FevStringTokenizer(listTitle);
		headerTextLines = new ArrayList<FevString>();
		headerWidth = 0;
		while (tokenizer.hasMoreTokens()) {
			FevString line = tokenizer.nextToken();
			headerWidth = (int) Math.max(headerWidth, getHeaderFont()
					.getFloatBoundingDimensionOfSingleLineString(line).width);
			headerTextLines.add(line);
		}
		headerWidth = headerWidth + TAB_HEIGHT;
		setButtonPositions();
	}

    /**
     * Without a scroll bar only the period proxy is set. firstVisible is 1-based and lastVisible
     * is capped at the item count. For example, first 20, 20 visible and 33 items give "21" and
     * min(40, 33) = "33".
     */
    public HashMap<FevString, FevString> getProxyMap() {
        HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
        int currentPeriodIndex = FevLocalMain.getLocalMain()
                .getCurrentPeriodIndex();
        FevString currentPeriod = FevCommonMain.returnFevFiscalCalendar()
                .getNameOfPeriod(currentPeriodIndex);
        proxyMap.put(new FevString("~current period~"), currentPeriod);

        getCurrentPageNumber();
        FevScrollBar scrollBar = getScrollBar();
        if (scrollBar != null) {
        	FevString firstVisibleString = new FevString(scrollBar.getFirstVisibleItem()+1);        	
        	proxyMap.put(new FevString("~firstVisible~"), firstVisibleString);
        	int lastVisible = (scrollBar.getFirstVisibleItem()+
        			scrollBar.getNumberVisibleItems());
        	if(lastVisible>scrollBar.getNumberItems()){
        		lastVisible = scrollBar.getNumberItems();
        	}
        	FevString lastVisibleString = new FevString(lastVisible);
        	proxyMap.put(new FevString("~lastVisible~"), lastVisibleString);
        }
        
        return proxyMap;
    }

    public int getHeaderWidth() {
        return headerWidth;
    }

    /**
     * Width is at least 400, widened to the widest row or header, plus 30 for the margins. For
     * example, a widest row of 350 and a header of 330 give 400 + 30 = 430.
     */
    protected int getRequiredWidth() {
        // compute width of each line... and return the max
        int maxWidth = 400;
        for (int i = 0; i < TOC.size(); i++) {
            FevTextBlock lineTextBlock = TOC.getDescriptionTextBlock(i);
            int lineWidth = lineTextBlock.getSizeInPixels().getWidth();
            maxWidth = Math.max(lineWidth, maxWidth);
        }

        maxWidth = Math.max(headerWidth, maxWidth);

        return maxWidth + LEFT_MARGIN + RIGHT_MARGIN;
    }

    /**
     * Uses 20 pixels per row, the same item height given to the scroll bar. For example, header
     * height 50 gives 50 + 20×20 + 10 = 460.
     */
    protected int getRequiredHeight() {
        return (getHeaderHeight() + numberItemsPerPage * 20)
                + BOTTOM_MARGIN;
    }
    
    public boolean isOnSelectionString(FevPoint mousePoint){
    	int selectedStringIndex = getStringIndexFromPoint(mousePoint);
		return selectedStringIndex != -1;
    }

    /**
     * The row is (y - 10 - header height - 3) / font height, truncated, plus the first visible
     * item. For example, header 50, font height 20, y 105 and first visible 20 give (105-63)/20 =
     * 2.1, so row 22. Returns -1 above the list, past the last row, or with no TOC or scroll bar.
     */
    protected int getStringIndexFromPoint(FevPoint point) {		float relativeIndex =
    		(point.getY() - (float)TOP_MARGIN - getHeaderHeight()-CLOSE_BUTTON_PADDING) 
    		/ normalFont.getHeight();
		if (relativeIndex < 0 || getScrollBar()==null||TOC==null ){
			return -1;
		}		int absoluteIndex =
    		((int)(relativeIndex)+getScrollBar().getFirstVisibleItem());
		if(absoluteIndex>=TOC.size()){
			return -1;
		}

		FevTextBlock lineTextBlock = TOC.getDescriptionTextBlock(absoluteIndex);
		FevDimension blockSize =lineTextBlock.getSizeInPixels();
		int lineWidth = blockSize.getWidth();
		// Points more than 100 to the right of the width reported by getSizeInPixels do
		// not count as hits.
		if (point.getX() > (lineWidth + 100)) {
			return -1;
		}
		return absoluteIndex;
	}

    /**
     * Page = first visible / items per page + 1; for example, first visible 40 with 20 per page is
     * page 3. It is 1 when the TOC is empty or there is no scroll bar.
     */
    protected int getCurrentPageNumber() {
        int pageNumber;
        int numberLines = 0;
        if (TOC != null) {
            numberLines = TOC.size();
        }
        if (numberLines > 0 && getScrollBar()!=null) {
            pageNumber = getScrollBar().getFirstVisibleItem() / numberItemsPerPage
                    + 1;
        } else {
            pageNumber = 1;
        }
        return pageNumber;
    }

    /**
     * Ceiling division with a minimum of one page; for example, 41 rows at 20 per page gives 3
     * pages.
     */
    protected int getCurrentNumberPages() {
        int numberLines = TOC.size();
        int numberPages;
        if (numberLines > 0) {
            numberPages = numberLines / numberItemsPerPage;
            if (numberLines % numberItemsPerPage > 0) {
                numberPages += 1;
            }
        } else {
            numberPages = 1;
        }
        return numberPages;
    }

    /**
     * Same page arithmetic as above, but it reads the scroll bar whenever the TOC has rows.
     * setUpScrollBar creates the scroll bar in exactly that case.
     */
    protected FevString getCurrentPageNumberLabel() {
        int pageNumber;
        int numberPages;

        int numberLines = TOC.size();
        if (numberLines > 0) {
            pageNumber = getScrollBar().getFirstVisibleItem() / numberItemsPerPage
                    + 1;
            numberPages = numberLines / numberItemsPerPage;
            if (numberLines % numberItemsPerPage > 0) {
                numberPages += 1;
            }
        } else {
            pageNumber = 1;
            numberPages = 1;
        }
        return FevSpecializedFormeverDictionary.getCurrentDictionary()
                .getCurrentPageNumberLabel(pageNumber, numberPages);
    }


    /**
     * Clamps the move so the view stays within the items. For example, first 0, 20 visible, 33
     * items and move 20 give updated last 40 > 32, so the move becomes 20 - (40-33) = 13. Moving
     * back 20 from first 13 becomes -13. The header is then rebuilt so its visible-range proxies
     * follow the scroll bar.
     */
    public void moveVisibleItems(int numberOfLinesToMove) {
		Log.logIfScrollBarDebugOn("Selection page to move: %d",numberOfLinesToMove); 	

    	if(getScrollBar()==null){
			Log.fatal("Attempt to move visible items " +
							"with a null scroll bar.");		
    	}
    	
        int firstVisibleItem=getScrollBar().getFirstVisibleItem();
    	int numberItems=getScrollBar().getNumberItems();
    	// This local takes the scroll bar's count and hides the field of the same name.
    	int numberVisibleItems=getScrollBar().getNumberVisibleItems();
    	int lastVisibleItem=firstVisibleItem+numberVisibleItems;
    	int updatedLastVisibleItem=lastVisibleItem+numberOfLinesToMove;
    	if(updatedLastVisibleItem>(numberItems-1)){
    		numberOfLinesToMove=numberOfLinesToMove-(updatedLastVisibleItem-numberItems);
        	Log.logIfScrollBarDebugOn("Updated last visible item (%d)>= number items(%d). " +
        				"Number lines to move set to %d",updatedLastVisibleItem, numberItems,
        				numberOfLinesToMove);
    	}else if((firstVisibleItem+numberOfLinesToMove)<0){
    		numberOfLinesToMove=-firstVisibleItem;
        	Log.logIfScrollBarDebugOn("Updated first visible item + number lines to move < 0. " +
    							"Set to %d",numberOfLinesToMove);
    	}

		getScrollBar().update(numberOfLinesToMove);
	
		constructHeaderText();
		repaint();
	}

    /**
     * Moves forward by one page of rows, subject to the clamping in moveVisibleItems.
     */
    public void next() {
        moveVisibleItems(numberItemsPerPage);
    }

    public void previous() {
        moveVisibleItems(-numberItemsPerPage);

        repaint();
    }

    /**
     * Repositions the scroll bar after an integer resize; the FevDimension overload only moves the
     * buttons.
     */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setUpScrollBar();
    }

    /**
     * Does nothing while the TOC is empty. Otherwise it creates the scroll bar once with 20-pixel
     * items, then on every call updates the item count and places it inside the right border below
     * the header. For example, width 430, scroll bar width 15 and border 10 give x = 405.
     */
    public void setUpScrollBar() {
    	if(TOC==null||TOC.size()==0){
    		return;
    	}
    	int maximumNumberVisibleItems=getNumberVisibleItems();
    	FevScrollBar scrollBar = getScrollBar();
    	if(scrollBar==null){
    		createScrollBar(this,20,maximumNumberVisibleItems,true,getHeaderColor());
    	}
		int x = getWidth()-getScrollBar().getWidth()-getBorderStrokeWidth();
		int y = getHeaderHeight();
		getScrollBar().setNumberItems(TOC.size());
		getScrollBar().setOnRight(true);
		getScrollBar().setItemHeightInPixels(20);
		getScrollBar().setPosition(x,y);
	}


    /**
     * Also passed to createScrollBar as the scroll bar's color.
     */
    public FevColor getHeaderColor() {
		return FevColor.getReportSelectorPageHeaderColor();
	}
    
    public int getBorderStrokeWidth() {
    	return BORDER_STROKE_WIDTH;
    }

    /**
     * Becomes non-iconified.
     */
    protected void actualBecomingNonIconified() {
		super.actualBecomingNonIconified();
		// Restores the background fill that actualBecomingIconified removes.
		setBackgroundFill(new FevFill(FevColor.getExportBackgroundColor()));
	}

	/**
	 * Actually becoming iconified.
	 */
	protected void actualBecomingIconified() {
		super.actualBecomingIconified();
		setBackgroundFill(null);
	}

    
	public void paintFevPanel(FevG2D g2D) {
		// Pushing and popping the state keeps header and list drawing from changing the caller's
		// graphics state.
		g2D.pushState();
		drawHeader(g2D);
		drawExportActionItems(g2D);		
		g2D.popState();
	}

	/**
	 * Header lines are drawn at x = TOP_MARGIN and stacked one header-font height apart, starting
	 * at the header title y.
	 */
	private void drawHeader(FevG2D g2D) {
		paintHeader(g2D,FevColor.getExportSelectorPageHeaderColor());
		
		if(headerTextLines != null) {
			for (int i = 0; i < headerTextLines.size(); i++) {
				FevString headerLine = headerTextLines.get(i);
				g2D.drawString(headerLine,getHeaderFont(),
						TOP_MARGIN,(getHeaderTitleY() + getHeaderFont().getHeight()*i));
			}
		}
	}
	
	/**
	 * With rows, it draws from the first visible item up to numberItemsPerPage rows or the end of
	 * the TOC, and y advances by each block's own height. For example, first visible 20 and 33
	 * rows draw rows 20 to 32.
	 */
	private void drawExportActionItems(FevG2D g2D) {
		FevFont font=normalFont;
		float startY = (getHeaderHeight() + TOP_MARGIN) ;
		if (TOC.size() == 0) {
			FevString s = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
					"EmptyExportSelectionMessage");
			g2D.drawString(s, font, LEFT_MARGIN, font.getHeight() + startY);
		} else {
			int firstVisibleItem = getScrollBar().getFirstVisibleItem();
			int itemIndex = 0;
			int maxIndex = Math.min(firstVisibleItem + numberItemsPerPage, TOC
					.size());
			float y = startY;
			for (itemIndex = firstVisibleItem; itemIndex < maxIndex; itemIndex++) {
				FevTextBlock textBlock = TOC.getDescriptionTextBlock(itemIndex);
				textBlock.draw(g2D, LEFT_MARGIN, y);
				y += textBlock.getSizeInPixels().getHeight();
				
				font=normalFont;
			}
		}			
	}

	
	/**
	 * Returns a new FevString on each call. Its layout name matches getMessageLayoutID, which
	 * every message lookup here uses.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID() {		
		return "ExportSetSelectionPageMessages";									}
	
	
	/**
	 * Each memo method builds a layout memo whose ID matches the layout name of one MEMO_SCRIPT
	 * constant, displays it, and puts the memo's clerk at the end of the event chain.
	 */
	public void displayNotInFormDesignModeMemo(){
	    FevLayoutMemo memo = new FevLayoutMemo(this,
	    		"cannotCreateNewExportOutsideFormDesignMode");
	      displayMemo(memo,12);	      
	      FevLocalMain.getLocalMain().getFevEventHandler().
					makeClerkEndOfChain(memo.getFevClerk());		
	}
	
	
	
	public void displayNotEnoughRightsToCreateNewExportMemo(){
	    FevLayoutMemo memo = new FevLayoutMemo(this,
	    		"notEnoughRightsToCreateNewExport");
	      displayMemo(memo,12);	      
	      FevLocalMain.getLocalMain().getFevEventHandler().
					makeClerkEndOfChain(memo.getFevClerk());
	}
	
	public void displayCannotCreateExportAsPeriodIsLockedMemo(){
	    FevLayoutMemo memo = new FevLayoutMemo(this,
	    		"cannotCreateExportAsPeriodIsLocked");
	      displayMemo(memo,12);	      
	      FevLocalMain.getLocalMain().getFevEventHandler().
					makeClerkEndOfChain(memo.getFevClerk());
	}
	
	public void displayCannotCreateExportAsDesignerIsLockedMemo(){
	    FevLayoutMemo memo = new FevLayoutMemo(this,
	    		"cannotCreateExportAsDesignerIsLocked");
	      displayMemo(memo,12);	      
	      FevLocalMain.getLocalMain().getFevEventHandler().
					makeClerkEndOfChain(memo.getFevClerk());
	}

	
	
	
	
	/**
	 * The layout name must match the ID used in displayNotInFormDesignModeMemo for the memo to
	 * find this script.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_NEW_EXPORT_OUTSIDE_SYSTEM_DESIGN_MODE =
		"^layout:cannotCreateNewExportOutsideFormDesignMode^"
			+ "^view:memo^"			
		    +"^group:body:indent;3" +
		                    ":backgroundColor;transparent^"
		    +"\nTo:      ^Director:DirectorName:salutation^ "
			+"\nFrom:    ^Vemp:vempDepartment:random:Data Entry Department^ "
			+"\nSubject: Creating a new export"
		    + "\n" +
		    "\nWe're sorry but you are not in 'Form Design' mode." +
		    "\n\n\n" +
		    "To create new exports, or to be able to post" +	
		    "\nchanges to an existing export, please enter" +
		    "\nadmin mode and go to the Form Design section" +
		    "\nof the Admin Operations widget." 
		    + "^/group^"		
			+"^/view^" + "^/layout^";	
	
	public static FevString getStaticMemoScriptCannotCreateNewExportOutsideFormDesignMode() {
		return new FevString(MEMO_SCRIPT_CANNOT_CREATE_NEW_EXPORT_OUTSIDE_SYSTEM_DESIGN_MODE);
	}

	
	public static String MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_EXPORT =
		"^layout:notEnoughRightsToCreateNewExport^"
			+ "^view:memo^"			
		    +"^group:body:indent;3" +
		                    ":backgroundColor;transparent^"
		    +"\nTo:      ^Director:DirectorName:salutation^ "
			+"\nFrom:    ^Vemp:vempDepartment:random:Data Entry Department^ "
			+"\nSubject: Creating a new export"
		    + "\n" +
		    "\nWe're sorry but your Executive Director" +
		    "\nhas not authorized you to create new export." +
		    "\nPlease consult with your Executive Director" +	
		    "\nif you require that right." 
		    	    
		    + "^/group^"		
			+"^/view^" + "^/layout^";	
	
	public static FevString getStaticMemoScriptNotEnoughRightsToCreateNewExport() {
		return new FevString(MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_EXPORT);
	}
		
	/**
	 * The ~current period~ proxy in the body text is left for the layout system to fill in.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_PERIOD_IS_LOCKED =
		"^layout:cannotCreateExportAsPeriodIsLocked^"
			+ "^view:memo^"			
		    +"^group:body:indent;3" +
		                    ":backgroundColor;transparent^"
		    +"\nTo:      ^Director:DirectorName:salutation^ "
			+"\nFrom:    ^Vemp:vempDepartment:random:Data Entry Department^ "
			+"\nSubject: Creating a new export"
		    + "\n" +
		    "\nWe're sorry but the current accounting period ~current period~" +
		    "\nis locked and no data entry or form design is allowed." +
		    "\nPlease consult with your Executive Director" +	
		    "\nif you need the period to be unlocked." 		    	    
		    
		    
		    + "^/group^"		
			+"^/view^" + "^/layout^";	
	
	public static FevString getStaticMemoScriptCannotCreateExportAsPeriodIsLocked() {
		return new FevString(MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_PERIOD_IS_LOCKED);
	}
	
	
	/**
	 * The text tells the user to click the lock button, the one toggled through setDesignerLocked.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_DESIGNER_IS_LOCKED =
		"^layout:cannotCreateExportAsDesignerIsLocked^"
			+ "^view:memo^"			
		    +"^group:body:indent;3" +
		                    ":backgroundColor;transparent^"
		    +"\nTo:      ^Director:DirectorName:salutation^ "
			+"\nFrom:    ^Vemp:vempDepartment:random:Data Entry Department^ "
			+"\nSubject: Creating a new export"
		    + "\n" +
		    "\nWe're sorry but the export designer is locked." +
		    "\nYou can unlock the designer by going to the export" +
		    "\nselection page and clicking the LOCKED button to change it to" +	
		    "\nUNLOCKED." +
		    "\n\n" +
		    "Please make sure that you want to create a export in ~current period~" +
		    "\nas any export added can only be used in this and subsequent periods." 		    	    
		    
		    + "\n^/group^"		
			+"^/view^" + "^/layout^";	
	
	public static FevString getStaticMemoScriptCannotCreateExportAsDesignerIsLocked() {
		return new FevString(MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_DESIGNER_IS_LOCKED);
	}
	
		
	
	/**
	 * Holds two groups, one for the iconified state and one for the expanded state, within a
	 * single body group.
	 */
	public static String MEMO_SCRIPT_EXPORT_SET_SELECTION_PAGE_CONTEXT_HELP =
		"^layout:ExportSetSelectionPageContextHelp^"
			+ "^view:memo^"			
		    +"^group:body:indent;3" +
		                    ":backgroundColor;transparent^"
		    + "\n" +
		    "^group:helpMemoIconifiedGroup^This is the export designer " +
			"widget. It is presently iconified.\nYou can expand it by " +
		    "double clicking or by zooming it out.\n" +
		    "While it is iconified you can drag it with either the left" +
		    " or right mouse buttons.\n" +
		    "\n" +
		    "For further information about its use, expand this and " +		    			
		    "~ALT_KEY~-click it.\n^/group^" +
		    "^group:helpMemoNotIconifiedGroup^This is the " +
		    "export selection widget. You use it to create new exports\n" +
		    "with the 'CREATE NEW EXPORT' button. " +	
		    "\n\n" +
		    "Alternatively you can edit existing exports " +
		    			"by clicking on their name in the list." +
		    "\nThe list of exports is laid out in pages - if there is more " +
		    "than one page you can use\n" +
		    "the ~PAGE UP~ and ~PAGE DOWN~ keys to navigate between pages.\n" +
		    "\n" +
			"When you create or edit an Export the export designer " +
			"will appear with the necessary\n" +
			"tools to specify an export format so you can export data from " +
			"Formever to other programs.\n" +
		    "\n" +
		    "To move the export design widget around click down on the header and drag.\n" +
		    		"(TIP: right button drag works on all parts of a desktop object)." +
		    		"\n\n" +
		    "^/group^" + "^/group^"		
			+"^/view^" + "^/layout^";	
	
	public static FevString getStaticMemoExportSetSelectionPageContextHelp() {
		return new FevString(MEMO_SCRIPT_EXPORT_SET_SELECTION_PAGE_CONTEXT_HELP);
	}
	@Override
	public String getHelpMemoID() {		
		// Must match the layout name in MEMO_SCRIPT_EXPORT_SET_SELECTION_PAGE_CONTEXT_HELP.
		return "ExportSetSelectionPageContextHelp";
	}
	
}
