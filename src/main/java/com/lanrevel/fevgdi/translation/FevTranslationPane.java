/*
 * Drives a layout-script screen that walks the user through translating a FevTranslatable: first a
 * target dictionary, then a major category, a minor category and one translation item, whose own
 * layout is then shown as a subordinate. The layout engine calls back into the pane for group
 * visibility, choice-list contents, proxy text and clicks, and all those callbacks read and write
 * the same selection fields. Each choice list shows either every option or, once something is
 * picked, only the picked value, so clicking it again clears the choice. Clearing a category level
 * also clears the levels below it. Picking an item resizes the pane and its enclosing panels to
 * that item's preferred size.
 */
package com.lanrevel.fevgdi.translation;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.currency.FevTranslationPaneClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryChooserPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Panel whose clerk is a FevTranslationPaneClerk and whose visible content comes from
 * LAYOUT_SCRIPT; the translatable passed in supplies the categories, the items and the Google
 * translation.
 */
public class FevTranslationPane extends FevLayoutClerkedPanel {
	//the default size of the translation pane
	public static final int TRANSLATION_PANE_WIDTH = 2400;
	public static final int TRANSLATION_PANE_HEIGHT = 1250;	
	
	/**
	 * Builds a new 2400 by 1250 dimension on each call.
	 */
	public static FevDimension getDefaultTranslationPaneSize(){
		return new FevDimension(TRANSLATION_PANE_WIDTH, TRANSLATION_PANE_HEIGHT);
	}

	//IDs
	public static final int TRANSLATE_BUTTON_ID = 17001;
	
	//state and data fields
	private FevString currentMajorCategory = FevString.EMPTY;	//the currently selected major category. Blank if none is selected
	private FevString currentMinorCategory = FevString.EMPTY;	//the currently selected minor category. Blank if none is selected
	private int currentTranslationItemIndex = CATEGORY_IS_NOT_SET;	//the index of the currently selected translation item. -100 if none are set.
	/**
	 * Indexes 0 and 1 are never offered for translation: the constructor raises anything below 2
	 * to 2, and the dictionary list starts at 2.
	 */
	private int currentDictionaryIndex;						//the currently selected dictionary index in the dictionary manager.
	/**
	 * Starts true, so the chosen dictionary is shown collapsed; while false, dictionarySetGroup
	 * and everything under it is hidden and the dictionary list shows every candidate.
	 */
	private boolean currentDictionarySet = true;			//is the dictionary that is being translated set; or is a choice list shown.
	/**
	 * Built by setUpParseContext from the local main's database state.
	 */
	private FevParseContext parseContext;
	
	//transient data fields
	private FevTranslatable translatable;
	/**
	 * Always "en"; it is set back to "en" whenever the dictionary changes.
	 */
	private String sourceLanguage;
	private String targetLanguage;
	/**
	 * Cache for getTranslatableItems; it is filled only while null, so any change to the selected
	 * categories must set it back to null first.
	 */
	private ArrayList<FevTranslatableItem> translatableItems;
	
	public FevTranslationPane(FevLayoutClerkedPanel _parent, FevTranslatable _translatable, FevDimension _size, FevPoint _position){
		super(_parent);

		translatable = _translatable;
				
		//clerk	
		setFevClerk(new FevTranslationPaneClerk(this));
		
		//position
		setSize(_size);
		setPosition(_position);
		
		//context
		setUpParseContext();
		
		setFont(FevFont.getDefaultFont());
		setOpaque(true);
		setBackgroundColor(FevColor.Color_Fev_White);
		
		//visibility
		setVisible(true);
			    
		// The dictionary index must be settled before the target language is read from that
		// dictionary below.
		currentDictionaryIndex = FevLayoutScriptManager.getDictionaryManger().getCurrentActiveDictionaryIndex();
		// Example: with the active index at 0 or 1 and three dictionaries in the manager, the pane
		// targets dictionary 2; with fewer than three, a fatal log is written first.
		if (currentDictionaryIndex<2){
			//there must be at least one dictionary beyond the first two, or you wont be translating.			
			if (FevLayoutScriptManager.getDictionaryManger().getNumberDictionaries() < 3)
				Log.fatal("Should not be creating a translation pane when there are no other dictionaries in the dictionary manager.");
			
			currentDictionaryIndex = 2;
		}
			
		//set the source and target languages
		sourceLanguage = "en";
		targetLanguage = FevLayoutScriptManager.getDictionaryManger().getDictionaryByIndex(currentDictionaryIndex).getLanguage();
		
		//state
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
	}
	
	/**
	 * Resizes the pane, its parent to the same size, and, for three known kinds of grandparent
	 * form set, the grandparent to that size plus a width allowance and a height allowance of that
	 * width allowance plus the header height.
	 */
	public void setSizeAndParentSize(FevDimension _newSize){
		setSize(_newSize);
		getFevGDIParent().setSize(_newSize);
		
		FevClerkedPanel grandParent = getFevGDIParent().getFevGDIParent();
		if (grandParent instanceof FevMasterFormSet){
			//resize the FevMasterFormSet
			FevMasterFormSet grandParentMasterFormSet = (FevMasterFormSet)grandParent;
			
			//these are estimates and could be calculated but this is for UI help not functionality
			int widthAllowance = 20;
			// Example: a 2400 by 1250 pane in a master form set whose header height is 30 gives a
			// form set of 2420 by 1300.
			int heightAllowance = widthAllowance + grandParentMasterFormSet.getHeaderHeight();

			grandParentMasterFormSet.setSize( new FevDimension(_newSize.getWidth() + widthAllowance, _newSize.getHeight() + heightAllowance) );
			
			//move the TranslateButton
			FevMasterMainFormPanel masterMainFormPanel = (FevMasterMainFormPanel)getFevGDIParent();
			masterMainFormPanel.positionTranslateButton();
		} else if (grandParent instanceof FevDataEntryFormSet){
			//resize the FevDataEntryFormSet.
			//these are estimates and could be calculated but this is for UI help not functionality - DO NOT PUT OTHER
			//CODE BASED ON THIS!!
			FevDataEntryFormSet grandParentDataEntryFormSet = (FevDataEntryFormSet)grandParent;
			
			//these are estimates and could be calculated but this is for UI help not functionality
			int widthAllowance = 8;
			int heightAllowance = widthAllowance + grandParentDataEntryFormSet.getHeaderHeight();

			grandParentDataEntryFormSet.setSize( new FevDimension(_newSize.getWidth() + widthAllowance, _newSize.getHeight() + heightAllowance) );
		} else if (grandParent instanceof FevReportSet){
			FevReportSet grandParentReportSet = (FevReportSet)grandParent;
			// Reports get the widest allowance, 40; any other kind of grandparent is left at its
			// own size.
			int widthAllowance = 40;
			int heightAllowance = widthAllowance + grandParentReportSet.getHeaderHeight();
			grandParentReportSet.setSize( new FevDimension(_newSize.getWidth() + widthAllowance, _newSize.getHeight() + heightAllowance) );
		}
	}
	
	/**
	 * Logs fatal when the parent is some other panel type, then performs the cast regardless.
	 */
	public FevDictionaryChooserPanel getParentDictionaryChooserPanel(){
		FevClerkedPanel parent = this.getFevGDIParent();
		if (parent instanceof FevDictionaryChooserPanel){
			//yes; it's a dictionary chooser; continue;
		} else {
			Log.fatal("Expecting FevDictionaryChooserPanel. Found; %s", parent.getClassName());
		}
		return (FevDictionaryChooserPanel)parent;
	}
	    
	/**
	 * The parent must be a FevLayoutClerkedPanel for this cast to succeed.
	 */
	public void relayoutParent(){
		((FevLayoutClerkedPanel)getFevGDIParent()).doLayout();
	}
	
	/**
	 * Fetches items for the current major and minor category on first use, passing this pane to
	 * the translatable, and reuses them until the field is nulled.
	 */
	private ArrayList<FevTranslatableItem> getTranslatableItems(){
		if (translatableItems==null)
			translatableItems = translatable.getTranslatableItems(currentMajorCategory, currentMinorCategory, this);
		return translatableItems;
	}
	
	//accessors
	public String getSourceLanguage(){return sourceLanguage;}
	public String getTargetLanguage(){return targetLanguage;}
	
	//handlers of global events (to save code duplication of double message taps etc.)
	@Override
	public void zoomOut(double newScaleFactor){
		//only scale factors up to 1.0 are passed on
		if (newScaleFactor > 1.0)
			return;
		
		super.zoomOut(newScaleFactor);
	}
	
	//handlers of redefined behavior 
	public void enterDisplayState(int previousState){
		// Reruns the layout so groups and choice lists pick up the latest selection fields.
		doLayout();
	}
	
	////////////////////////////
	//			handlers
	////////////////////////////
	public int handleButtonPress(int buttonID){
		// Only TRANSLATE_BUTTON_ID is handled; any other ID logs fatal and returns 0.
		int returnCode = 0;
		switch (buttonID) {
		case TRANSLATE_BUTTON_ID:
			returnCode = handleTranslateButton();
			break;
		default:
			Log.fatal("Unknown button id sent to activate operation: %d", buttonID);
			break;
		}
		return returnCode;
	}
	
	private int handleTranslateButton(){
		// Returns -1 without doing anything else.
		return -1;
	}
	
	////////////////////////////
	//			layout object support
	////////////////////////////
	@Override
	protected void setUpParseContext(){
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		parseContext = new FevParseContext(dbState);
	}
	
	@Override
	public FevParseContext getParseContext(){return parseContext;}
	
	@Override
	public FevString getLayoutScript(){return getStaticLayoutScript();}
	
	public static FevString getStaticLayoutScript() {
		// Each call wraps LAYOUT_SCRIPT in a new FevString.
		return new FevString(LAYOUT_SCRIPT);
	}
	
	/**
	 * Groups nest: dictionarySetGroup holds the Google group and the category pickers,
	 * majorCategoryDefinedGroup sits inside it, minorCategoryDefinedGroup inside that, and
	 * translationItemDefinedGroup innermost with the subordinate layout, so each level appears
	 * only once the level above is picked. Names used here must match the strings tested in the
	 * callbacks below.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:TranslationPaneLayout^^view:init^^group:allGroup:indent;1:backgroundColor;transparent^\n" + 
			"\n" + 
			"^group:TranslationTitleGroup:suppressNewLine^TRANSLATION: ~sourceLanguageDescription~ to ^choiceList:dictionaryList:numberColumns;2^^/group^^group:DictionaryTranslationTitleGroup:suppressNewLine^TRANSLATION: ~sourceLanguageDescription~ to ~targetLanguageDescription~^/group^^group:dictionarySetGroup^^group:translateWithGoogleGroup^\n" + 
			"                 ^choice:translateAll:TRANSLATE ALL WITH GOOGLE^^/group^\n" + 
			"Major category: ^choiceList:majorCategoryChoiceList^\n" + 
			"\n" + 
			"^group:majorCategoryDefinedGroup^Minor category: ^choiceList:minorCategoryChoiceList:numberColumns;4^\n" + 
			"\n" + 
			"^group:minorCategoryDefinedGroup^Translation Item: ^choiceList:translationItemChoiceList:numberColumns;2^^group:translationItemDefinedGroup^^subordinateLayout:translationItem^^/group^^/group^^/group^^/group^^/group^^/view^^/layout^" ;
	
	
	/**
	 * Negative because every real index is 0 or more; it is also the value given to the single
	 * element shown when a category or item is already picked.
	 */
	public static final int CATEGORY_IS_NOT_SET = -100;
	
	
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext _parseContext, String groupID){		
		// The two title groups are exclusive: a FevDictionary translatable shows its fixed target
		// language, anything else shows the dictionary choice list; unknown group IDs go to the
		// superclass.
		if (groupID.equalsIgnoreCase("dictionarySetGroup"))
			return currentDictionarySet;
		else if (groupID.equalsIgnoreCase("TranslationTitleGroup")){
			return !(translatable instanceof FevDictionary);
		} else if (groupID.equalsIgnoreCase("DictionaryTranslationTitleGroup")){
			return translatable instanceof FevDictionary;
		} else if (groupID.equalsIgnoreCase("majorCategoryDefinedGroup")){
			return currentMajorCategory.length()>0;
		} else if (groupID.equalsIgnoreCase("minorCategoryDefinedGroup")){
			return (currentMajorCategory.length()>0) && (currentMinorCategory.length()>0);
		} else if (groupID.equalsIgnoreCase("translationItemDefinedGroup")){
			// Needs all three levels set, which guards the list lookup in layoutSubordinate.
			return (currentMajorCategory.length()>0) && (currentMinorCategory.length()>0) && (currentTranslationItemIndex>=0);
		} else if (groupID.equalsIgnoreCase("translateWithGoogleGroup")){
			//you can only translate text if there is a Google API Key defined
			return FevLocalMain.getLocalMain().getFevOffice().isHasGoogleAPIKey();
		}
		return super.getGroupVisibilityFromLayoutableObject(_parseContext, groupID);
	}
	
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext context, String stateID){
		// Only translateAll is known and reads as 0; any other ID logs fatal and returns -1.
		int value = -1;
		if (stateID.equalsIgnoreCase("translateAll")){
			return 0;
		} else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
		
		return value;
	}
		
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext context, FevDIState choiceStateObject, FevPoint clickedCharacterPoint){
		String stateID = choiceStateObject.getID();
		// Hands the whole translatable to Google translation with this pane passed along; the
		// result is always NO_MESSAGE.
		if (stateID.equalsIgnoreCase("translateAll")){
			translatable.translateAllWithGoogle(this);
		} else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext context, String stateID){
		// An unknown ID logs fatal and returns null.
		ArrayList<FevDIChoiceListState.FevChoiceListElement> choiceList = null;	
		if (stateID.equalsIgnoreCase("majorCategoryChoiceList")){
			choiceList = getChoiceListForMajorCategory(context);
		} else if (stateID.equalsIgnoreCase("minorCategoryChoiceList")){
			choiceList = getChoiceListForMinorCategory(context);
		} else if (stateID.equalsIgnoreCase("translationItemChoiceList")){
			choiceList = getChoiceListForTranslatableItem(context);
		} else if (stateID.equalsIgnoreCase("dictionaryList")){
			choiceList = getDictionaryChoiceList(context);
		} else {
			Log.fatal("Unknown stateID : %s", stateID);
		}
		return choiceList;
	}
	
	@Override
	public FevEditingMessages handleStateEventChoiceListClick(FevParseContext context, FevDIState choiceStateObject, int index){
		FevEditingMessages messages = FevEditingMessages.NO_MESSAGE;		
		String stateID = choiceStateObject.getID();
		
		// A negative index clears the major category; otherwise the index is used as a position in
		// getMajorCategories(), matching the value each element carries in
		// getChoiceListForMajorCategory. Either way the minor category, item index and item cache
		// are reset, so lower levels never refer to the old major category.
		if (stateID.equalsIgnoreCase("majorCategoryChoiceList")){
			if (index<0){
				//cancelling the make choice
				currentMajorCategory = FevString.EMPTY;
			} else {
				currentMajorCategory = translatable.getMajorCategories().get(index);
			}
			translatableItems = null;
			currentMinorCategory = FevString.EMPTY;
			currentTranslationItemIndex = CATEGORY_IS_NOT_SET;
		} else if (stateID.equalsIgnoreCase("minorCategoryChoiceList")){
			if (index<0){
				//cancelling the make choice
				currentMinorCategory = FevString.EMPTY;
				translatableItems = null;
				currentTranslationItemIndex = CATEGORY_IS_NOT_SET;
			} else {
				// Relies on the cache having been nulled by a major category change or a minor
				// cancel, which is the only way the full minor list is shown, so this fetches
				// items for the new pair.
				currentMinorCategory = translatable.getMinorCategories(currentMajorCategory).get(index);
				
				translatableItems = getTranslatableItems();
			}
		} else if (stateID.equalsIgnoreCase("translationItemChoiceList")){
			// Stored even when negative; only a non-negative pick resizes the pane and its form
			// set to the item's getAppropriateSize().
			currentTranslationItemIndex = index;
			if (index>=0){
				//select the size of the frame based on the translation item
				FevDimension appropriateSize = getTranslatableItems().get(index).getAppropriateSize();
				setSizeAndParentSize(appropriateSize);			
			}
		} else if (stateID.equalsIgnoreCase("translateAll")){
			translatable.translateAllWithGoogle(this);
		} else if (stateID.equalsIgnoreCase("dictionaryList")){
			//index refers to the index of the dictionary in the dictionary manager
			if (currentDictionarySet){
				//you are cancelling the reset choice of dictionary set
				currentDictionarySet = false;
			} else {
				currentDictionaryIndex = index;
				currentDictionarySet = true;
				
				//reset the source and target languages
				sourceLanguage = "en";
				targetLanguage = FevLayoutScriptManager.getDictionaryManger().getDictionaryByIndex(currentDictionaryIndex).getLanguage();
			}
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
		}
		return messages;
	}
	
	/**
	 * Skips any major category with no minor categories but keeps i as the element value, so
	 * values stay positions in getMajorCategories(). Example: A, B and C with 2, 0 and 5 minor
	 * categories give A(2) with value 0 and C(5) with value 2.
	 */
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListForMajorCategory(FevParseContext context){
		ArrayList<FevDIChoiceListState.FevChoiceListElement> choiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
		if (currentMajorCategory.length()>0){
			choiceList.add(new FevDIChoiceListState.FevChoiceListElement(currentMajorCategory, CATEGORY_IS_NOT_SET));
		} else {
			for (int i=0; i<translatable.getMajorCategories().size(); i++){
				FevString majorCategoryChoice = translatable.getMajorCategories().get(i);
				int numberMinorCategories = translatable.getMinorCategories(majorCategoryChoice).size();
				if (numberMinorCategories>0){
					majorCategoryChoice = majorCategoryChoice.concat(FevString.format("(%d)", numberMinorCategories));
					choiceList.add(new FevDIChoiceListState.FevChoiceListElement(majorCategoryChoice, i));
				}
			}
		}
		return choiceList;
	}
	
	/**
	 * Works like the major list, but counts items for each minor category with a fresh
	 * getTranslatableItems call on the translatable rather than the cache.
	 */
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListForMinorCategory(FevParseContext context){
		ArrayList<FevDIChoiceListState.FevChoiceListElement> choiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
		if (currentMinorCategory.length()>0){
			choiceList.add(new FevDIChoiceListState.FevChoiceListElement(currentMinorCategory, CATEGORY_IS_NOT_SET));
		} else {
			for (int i=0; i<translatable.getMinorCategories(currentMajorCategory).size(); i++){
				FevString minorCategoryChoice = translatable.getMinorCategories(currentMajorCategory).get(i);
				int numberTranslatableItems = translatable.getTranslatableItems(currentMajorCategory, minorCategoryChoice, this).size();
				if (numberTranslatableItems > 0){
					minorCategoryChoice = minorCategoryChoice.concat(FevString.format("(%d)", numberTranslatableItems));
					choiceList.add(new FevDIChoiceListState.FevChoiceListElement(minorCategoryChoice, i));
				}
			}
		}
		return choiceList;
	}
	
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListForTranslatableItem(FevParseContext context){
		ArrayList<FevDIChoiceListState.FevChoiceListElement> choiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
		// Any value above CATEGORY_IS_NOT_SET counts as picked, so only that item's name is
		// listed; otherwise every cached item is listed with its position as value.
		if (currentTranslationItemIndex>CATEGORY_IS_NOT_SET){
			FevTranslatableItem translatableItem = getTranslatableItems().get(currentTranslationItemIndex);
			choiceList.add(new FevDIChoiceListState.FevChoiceListElement(translatableItem.getName(), CATEGORY_IS_NOT_SET));
		} else {
			//the options needed are based on what category is currently being translated.
			ArrayList<FevTranslatableItem> categoryTranslatableItems = getTranslatableItems();	
			
			for (int i=0; i<categoryTranslatableItems.size(); i++){
				FevTranslatableItem translatableItem = categoryTranslatableItems.get(i);
				choiceList.add(new FevDIChoiceListState.FevChoiceListElement(translatableItem.getName(), i));
			}		
		}
		return choiceList;
	}
	
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getDictionaryChoiceList(FevParseContext context){
		ArrayList<FevDIChoiceListState.FevChoiceListElement> choiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
		// When set, the single element carries the real dictionary index, not CATEGORY_IS_NOT_SET,
		// since the click handler ignores the index in that case.
		if (currentDictionarySet){
			FevDictionary currentDictionary = FevLayoutScriptManager.getDictionaryManger().getDictionaryByIndex(currentDictionaryIndex);
			String language = currentDictionary.getLanguage();
			FevString dictionaryChoiceDescription = getLanguageDescription(language);
			choiceList.add(new FevDIChoiceListState.FevChoiceListElement(dictionaryChoiceDescription, currentDictionaryIndex));			
		} else {
			int maxNumberDictionaries = FevLayoutScriptManager.getDictionaryManger().getNumberDictionaries();		
			// Starts at 2, matching the constructor's rule that the first two dictionaries are
			// never translation targets.
			for (int i=2; i<maxNumberDictionaries; i++){
				FevDictionary dictionary = FevLayoutScriptManager.getDictionaryManger().getDictionaryByIndex(i);
				String language = dictionary.getLanguage();
				FevString dictionaryChoiceDescription = getLanguageDescription(language);
				choiceList.add(new FevDIChoiceListState.FevChoiceListElement(dictionaryChoiceDescription, i));
			}
		}		
		return choiceList;
	}
	
	/**
	 * Gives the English language name, the code in parentheses, then the name in that language.
	 */
	private FevString getLanguageDescription(String language){
		return FevString.format("%s(%s) %s", FevLocale.getLanguageNameInEnglish(language), language,
				FevLocale.getLanguageNameInThatLanguage(language));
	}
	
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext _parseContext, String proxyName){
		// Supplies text for the ~name~ placeholders in the scripts; unmatched names go to the
		// superclass.
		if (proxyName.equalsIgnoreCase("~homeCountryName~"))
			return FevString.EMPTY;
		else if (proxyName.equalsIgnoreCase("~COLON~"))
			return new FevString(FevChar.COLON);
		else if (proxyName.equalsIgnoreCase("~sourceLanguageDescription~")){
			// Source text comes from the default dictionary's display language, not from the
			// sourceLanguage field.
			return new FevString(FevLayoutScriptManager.getDictionaryManger().getDefaultDictionary().getDisplayLanguage());
		} else if (proxyName.equalsIgnoreCase("~targetLanguageDescription~")){
			return getLanguageDescription(getTargetLanguage());
		}
			
		return super.getProxyFromLayoutableObject(_parseContext, proxyName);
	}
	
	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID){
		// Reached through translationItemDefinedGroup, visible only when the item index is 0 or
		// more; the chosen item adds its own state to the given layout.
		if (subordinateID.equalsIgnoreCase("translationItem")){
			ArrayList<FevTranslatableItem> translatableItems = getTranslatableItems();
			FevTranslatableItem translatableItem = translatableItems.get(currentTranslationItemIndex);
			translatableItem.addStateToLayout(layout);
			
			//nothing to do regarding editing state messages.
			return FevEditingMessages.NO_MESSAGE;
		} else {
			return super.layoutSubordinate(layout, subordinateID);
		}
	}
		
	@Override
	public boolean isEditMode(FevParseContext context, FevDIListState listState, int subComponentIndex){		
		// Checks that the list is the one named currencies; it is never in edit mode.
		checkID(listState, "currencies");
		return false;
	}
	
	@Override
	public int getNumberInList(FevParseContext context, FevDIListState listState){
		// Reports a fixed count of 3, while layoutItemInList adds nothing to the layout for any of
		// them.
		return 3;
	}
	    
	@Override
	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex){
		return FevEditingMessages.NO_MESSAGE;
	    }
	
	@Override
	public FevImage getImage(FevParseContext context, String stateID, String imageFileName){
		// homeCurrencyFlagImage yields no image; any other ID logs fatal and also returns null.
		if (stateID.equalsIgnoreCase("homeCurrencyFlagImage") ){			
			return null;
		} else {
			Log.fatal("Unknown image state id: %s", stateID);
		}
		
		return null;
	}
	
	////////////////////////////
	//			message script
	////////////////////////////
	public static FevString getStaticMessageScript(){return new FevString(MESSAGE_SCRIPT);}
	
	/**
	 * Used as the layout name inside MESSAGE_SCRIPT, so the two always agree.
	 */
	public static String getMessageLayoutID() {
		return "TranslationPaneMessages";
	}
	
	/**
	 * Defines the locked and unlocked messages under the TranslationPaneMessages layout.
	 */
	private static final String MESSAGE_SCRIPT =
			"^layout:"+
				getMessageLayoutID() + 
					"^^view:messages^" +
					
					"^message:locked:CURRENCY EXCHANGE IS LOCKED^" +
					"^message:unlocked:CURRENCY EXCHANGE IS UNLOCKED^" +

				"^/view^^/layout^";
	
	////////////////////////////
	//			context-help memos
	////////////////////////////
	public static String MEMO_SCRIPT_TRANSLATION_PANE_CONTEXT_HELP = "^layout:"+"TranslationPaneContextHelpMemo"+
			"^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"+
			"This is the translation pane that is designed to help translate the^/group^"+
		"^/view^^/layout^";
	
	/**
	 * Each call wraps the memo script in a new FevString.
	 */
	public static FevString getStaticTranslationPaneContextHelp(){
		return new FevString( MEMO_SCRIPT_TRANSLATION_PANE_CONTEXT_HELP );
	}
	
	@Override
	public String getHelpMemoID(){
		// Same string as the layout name in MEMO_SCRIPT_TRANSLATION_PANE_CONTEXT_HELP; the two
		// must be changed together.
		return "TranslationPaneContextHelpMemo";
	}
	
}
