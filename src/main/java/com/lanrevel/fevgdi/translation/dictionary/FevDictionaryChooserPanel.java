/*
 * Lets the user choose the active translation dictionary, create a dictionary for a new language,
 * and edit a dictionary's translations in a translation pane. The layout engine drives the panel
 * from LAYOUT_SCRIPT: it asks for group visibility, choice list contents and proxy text, and
 * reports clicks back to the handle methods. Those handlers move the mode field between display,
 * create and translate. The handlers and the query methods share the dictionaries and locales
 * lists, their selected indexes and the set flags. Editing works on a copy of a file dictionary
 * that is swapped into the dictionary manager; it is written out on save, and the original is put
 * back on exit.
 */
package com.lanrevel.fevgdi.translation.dictionary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.dictionary.FevDictionaryChooserPanelClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevFileDictionary;
import com.lanrevel.fevgdi.layout.dictionarychooser.FevDictionaryChooser;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState.FevChoiceListElement;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FevDictionaryChooserPanel extends FevLayoutClerkedPanel {

	/**
	 * Mode values held in the mode field, which decides the visible groups in
	 * getGroupVisibilityFromLayoutableObject.
	 */
	public static final int DISPLAY_MODE = 0;

	public static final int CREATE_MODE = 1;

	public static final int TRANSLATE_MODE = 2;

	/**
	 * The progress label is inset by this much on both sides, so on an 800-wide panel it is 760
	 * wide.
	 */
	public static final int AUTOMATIC_TRANSLATION_PROGRESS_LABEL_HORIZONTAL_OFFSET = 20;

	public static final int AUTOMATIC_TRANSLATION_PROGRESS_LABEL_VERTICAL_OFFSET = 300;

	private final float SCALE = 1.5f;

	/**
	 * The only button id that handleButtonPress recognizes.
	 */
	public static final int POST_BUTTON_ID = 12001;

	// structure
	private FevParseContext parseContext;

	private FevTranslationPane translationPane;

	/**
	 * Starts in display mode, so the constructor's first layout shows the language selection
	 * groups.
	 */
	private int mode = DISPLAY_MODE;

	private ArrayList<FevLocale> locales;

	private ArrayList<FevDictionary> dictionaries;

	/**
	 * Index into locales, used by the create-dictionary flow.
	 */
	private int currentLocaleIndex;

	/**
	 * True means the locale choice list is collapsed to the chosen entry; false means every locale
	 * is listed for picking.
	 */
	private boolean currentLocaleSet = true;
	
	/**
	 * Index into dictionaries, which keeps the non-default dictionaries first and the default
	 * dictionary last.
	 */
	private int currentDictionaryIndex;

	/**
	 * Same collapsed/expanded meaning as currentLocaleSet, for the dictionary list.
	 */
	private boolean currentDictionarySet = true;

	/**
	 * Working copy installed in the dictionary manager while translating. It stays null until the
	 * first editDictionary click.
	 */
	private FevFileDictionary currentlyEditedDictionary = null;

	/**
	 * The dictionary that the copy replaced in the manager, restored when the user leaves without
	 * saving.
	 */
	private FevFileDictionary previousCurrentDictionaryManagerDictionary = null;

	/**
	 * Set when BACK is clicked with unsaved changes; it swaps the BACK/SAVE groups for the
	 * confirm/keep-editing group.
	 */
	private boolean exitWithoutChangeNeedsConfirmation = false;

	private FevLabel automaticTranslationProgressLabel;

	// Layout
	private static final String LAYOUT_SCRIPT = "^layout:DictionaryChooserPanelLayout^" + "^view:init:no translate^"
			+ "^group:allGroup:indent;2:backgroundColor;transparent:fontSize;1^" + "^group:DisplayGroup:fontSize;2^\n"
			+ "\n"
			+ "SET YOUR LANGUAGE\n"
			+ "\n"
			+ "CURRENT LANGUAGE IS: \n"
			+ "  ^choiceList:dictionaryList:numberColumns;2^ (click to change)"
			+ "^group:EditGroup^\n\n\n\n\n\n"
			+ "Translate system text (memos, messages etc.) \n\n"
			+ "from English to ^choice:editDictionary:~targetLanguageDescription~^"
			+ "^/group^"
			+ "^group:CreateChoiceGroup^\n\n\n^choice:enterCreationMode:Add another language to your system.^^/group^\n\n\n"
			+ " ^/group^" + "^group:CreateGroup^\n" + "\n" + "CREATE DICTIONARY FOR LANGUAGE\n" + "\n"
			+ "   Choose a language and create the dictionary. This will create an\n"
			+ "   empty dictionary for the language and file it in your system. You\n"
			+ "   can then select it. You can then translate all the\n"
			+ "   system messages etc. to localize your system to that language. \n"
			+ "\n"
			+ "   If you see the name of your language displayed with rectangles\n"
			+ "   (called 'tofu') then you probably have to install that language\n"
			+ "   on your computer to get the correct font installed.\n" + "\n" + "\n"
			+ "Choose language: ^choiceList:localeList:numberColumns;4^" + "^group:CreateChosenDictionaryGroup^\n\n\n"
			+ "^choice:createDictionary:CREATE DICTIONARY^" + "^/group^\n\n"
			+ "^choice:cancelDictionaryCreation:CANCEL DICTIONARY CREATION^" + "^/group^" + "^group:TranslateGroup^"
			+ "^group:returnToDisplayGroup:fontsize;2:suppressNewLine^" + "\n" + "^choice:returnToDisplay:BACK^"
			+ " ^/group^" + "   ^group:FileDictionaryChangesGroup:fontSize;2:suppressNewLine^"
			+ "   ^choice:updateChangedDictionary:SAVE CHANGES^ ^/group^"
			+ "^group:confirmReturnToDisplayGroup:fontsize;2^" + "  ^choice:cancelReturnToDisplay:Keep editing.^"
			+ "   ^choice:confirmReturnToDisplay:Confirm exit without save^ ^/group^" + "^/group^" + "^/group^"
			+ "^/view^" + "^/layout^";

	private static FevFont currencyExchangeLayoutFont;

	/**
	 * Message layout with an empty view; its layout name matches getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:DictionaryChooserPanelMessages^" + "^view:messages^^/view^"
			+ "^/layout^";

	public FevDictionaryChooserPanel(FevDictionaryChooser parentDictionaryChooser, FevDimension size, FevPoint position) {

		super(parentDictionaryChooser);
		// The clerk is installed before anything else, because later setup and the final state
		// change go through it.
		setFevClerk(new FevDictionaryChooserPanelClerk(this));
		setUpParseContext();
		setFont(FevFont.getDefaultFont());
		// Size must be set before initialize, which sizes the progress label from getWidth.
		setSize(size);
		setPosition(position);
		setOpaque(false);
		setVisible(true);
		initialize();
		// Put explicitly into the display state once the lists and layout exist.
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
	}

	public void initialize() {

		// The progress label starts hidden and is shown only by setProgressText.
		automaticTranslationProgressLabel = new FevLabel(this);
		automaticTranslationProgressLabel.setVisible(false);
		automaticTranslationProgressLabel.setPosition(AUTOMATIC_TRANSLATION_PROGRESS_LABEL_HORIZONTAL_OFFSET,
				AUTOMATIC_TRANSLATION_PROGRESS_LABEL_VERTICAL_OFFSET);
		automaticTranslationProgressLabel.setSize(getWidth() - (2 * AUTOMATIC_TRANSLATION_PROGRESS_LABEL_HORIZONTAL_OFFSET),
				300);

		addSubPanel(automaticTranslationProgressLabel);

		// Dictionaries must be built before initializeCurrentDictionary indexes into them;
		// initializeLocales reads the manager directly.
		initializeDictionaries();
		initializeLocales();
		initializeCurrentDictionary();

		doLayout();
	}

	/**
	 * Shows the label with the given lines, invalidates only the label's buffers and repaints;
	 * clearProgressText hides it again.
	 */
	public void setProgressText(ArrayList<FevString> progressTextLines) {

		automaticTranslationProgressLabel.setVisible(true);
		automaticTranslationProgressLabel.setTextLines(progressTextLines);
		automaticTranslationProgressLabel.invalidateAllOffScreenBuffers();
		repaint();
	}

	public void clearProgressText() {

		automaticTranslationProgressLabel.setVisible(false);
		invalidateAllOffScreenBuffers();
	}

	/**
	 * Builds the languages offered for new dictionaries. It starts from the JDK's available
	 * locales and drops languages that fail FevLocale.isLanguageLTR, English, and languages that
	 * already have a non-default dictionary. It keeps one locale per language code and sorts by
	 * display language. For example, if fr_FR is seen before fr_CA, only fr_FR is kept.
	 */
	private void initializeLocales() {

		ArrayList<String> existingDictionaryLanguages = getExistingDictionaryLanguages();

		locales = new ArrayList<FevLocale>();
		// getAvailableLocales is DateFormat's static method, reached through SimpleDateFormat.
		Locale localeArray[] = SimpleDateFormat.getAvailableLocales();

		for (Locale locale : localeArray) {

			String localeLanguage = locale.getLanguage();

			if (!(FevLocale.isLanguageLTR(localeLanguage))) {

				continue;
			}

			// English is never offered, matching the "from English to" wording in the layout.
			if (localeLanguage.equals("en")) {

				continue;
			}

			// Only the non-default dictionaries' languages are checked here.
			boolean isExistingDictionary = false;
			for (String existingDictionaryLanguage : existingDictionaryLanguages) {

				if (existingDictionaryLanguage.equals(localeLanguage)) {
					isExistingDictionary = true;
					break;
				}
			}
			if (isExistingDictionary == true) {
				continue;
			}

			// Dedupe the languages. There are occasionally several locales for
			// the same language
			// in different countries.
			boolean found = false;
			// Linear dedupe by language code: the first locale seen for a language wins, whatever
			// its country.
			for (FevLocale probeLocale : locales) {

				if (probeLocale.getLanguage().equals(locale.getLanguage())) {

					found = true;
					break;
				}
			}
			if (found == false) {
				locales.add(new FevLocale(locale));
			}

		}

		// Sort the list of locales by language avoiding any bias in favor of
		// any language.

		Collections.sort(locales, new Comparator<FevLocale>() {

			// Plain String.compareTo orders by UTF-16 code units, so uppercase sorts before
			// lowercase and non-Latin names sort after Latin ones.
			public int compare(FevLocale o1, FevLocale o2) {

				String language1 = o1.getDisplayLanguage();
				String language2 = o2.getDisplayLanguage();

				return language1.compareTo(language2);
			}

		});
	}

	/**
	 * Rebuilt from the manager on each call, so objects and indexes change after a create or a
	 * reload.
	 */
	private void initializeDictionaries() {

		dictionaries = new ArrayList<FevDictionary>();

		// Put the default dictionary (items that have not been translated yet)
		// at the end of the list instead
		// of the default dictionary being at the top of the list.

		dictionaries.addAll(FevLayoutScriptManager.getDictionaryManger().getOtherDictionaries());
		dictionaries.add(FevLayoutScriptManager.getDictionaryManger().getDefaultDictionary());
	}

	/**
	 * Activates the entry at currentDictionaryIndex in the manager, by dictionary id.
	 */
	private void setCurrentDictionary() {

		FevDictionary dictionary = dictionaries.get(currentDictionaryIndex);
		FevLayoutScriptManager.getDictionaryManger().setCurrentDictionary(dictionary.getDictionaryID());
	}

	/**
	 * Selects the first list entry whose language equals the active locale's language. If none
	 * matches, index 0 is used: the first non-default dictionary, or the default dictionary when
	 * there are no others.
	 */
	private void initializeCurrentDictionary() {

		// Initialize to the same dictionary as currently active.

		String currentLanguage = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale().getLanguage();

		for (int dictionaryIndex = 0; dictionaryIndex < dictionaries.size(); dictionaryIndex++) {

			FevDictionary dictionary = dictionaries.get(dictionaryIndex);

			if (dictionary.getLanguage().equals(currentLanguage)) {

				currentDictionaryIndex = dictionaryIndex;
				return;
			}
		}

		currentDictionaryIndex = 0;
	}

	/**
	 * Disposes any earlier pane, so at most one pane exists. The new pane is placed 50 down at (0,
	 * 50) and sized with size.resize(0, -50), matching setSize. It stays hidden until
	 * setTranslateMode shows it.
	 */
	private void createTranslationPanel(FevDictionary dictionary) {

		if (translationPane != null) {

			translationPane.dispose();
			translationPane = null;
		}

		translationPane = new FevTranslationPane(this, dictionary, size.resize(0, -50), new FevPoint(0, 50));
		translationPane.setVisible(false);
		addManagedClerkedSubPanel(translationPane);
	}

	/**
	 * Languages of the non-default dictionaries only; used as a membership filter in
	 * initializeLocales.
	 */
	private ArrayList<String> getExistingDictionaryLanguages() {

		ArrayList<String> languages = new ArrayList<String>();
		ArrayList<FevDictionary> otherDictionaries = FevLayoutScriptManager.getDictionaryManger().getOtherDictionaries();

		for (FevDictionary otherDictionary : otherDictionaries) {

			String dictionaryLanguage = otherDictionary.getLanguage();
			languages.add(dictionaryLanguage);
		}

		return languages;
	}

	public boolean isCreateMode() {
		return mode == CREATE_MODE;
	}

	public boolean isDisplayMode() {
		return mode == DISPLAY_MODE;
	}

	public boolean isTranslateMode() {
		return mode == TRANSLATE_MODE;
	}

	/**
	 * Hides the pane rather than disposing it, and has the parent chooser fix its size before
	 * redrawing.
	 */
	public void setCreateMode() {

		mode = CREATE_MODE;

		if (translationPane != null) {

			translationPane.setVisible(false);
		}

		FevDictionaryChooser parentDictionaryChooser = (FevDictionaryChooser) getFevGDIParent();
		parentDictionaryChooser.setFixedSize();
		invalidateAllOffScreenBuffers();
	}

	/**
	 * A fresh pane is built on every entry, so currentlyEditedDictionary must already hold the
	 * copy; editDictionary assigns it just before calling this.
	 */
	private void setTranslateMode() {

		createTranslationPanel(currentlyEditedDictionary);

		mode = TRANSLATE_MODE;
		translationPane.setVisible(true);
		relayoutContainer(FevEditingMessages.NO_MESSAGE);

		FevDictionaryChooser parentDictionaryChooser = (FevDictionaryChooser) getFevGDIParent();
		parentDictionaryChooser.setFixedSize();
		invalidateAllOffScreenBuffers();
	}

	/**
	 * The pane is only hidden here; it is replaced on the next edit.
	 */
	public void setDisplayMode() {

		mode = DISPLAY_MODE;

		if (translationPane != null) {

			translationPane.setVisible(false);
		}

		FevDictionaryChooser parentDictionaryChooser = (FevDictionaryChooser) getFevGDIParent();
		parentDictionaryChooser.setFixedSize();
		invalidateAllOffScreenBuffers();
	}

	/**
	 * Keeps the pane in step with the panel. The null check matters because the constructor calls
	 * this before any pane exists.
	 */
	public void setSize(FevDimension size) {

		super.setSize(size);

		if (translationPane != null) {

			translationPane.setSize(size.resize(0, -50));
		}
	}
	
	/**
	 * Factors above 1 are ignored, so 1.2 does nothing while 0.8 is passed on; the panel never
	 * grows past its normal scale.
	 */
	public void zoomOut(double newScaleFactor) {
		if(newScaleFactor > 1) {
			return;
		}
		super.zoomOut(newScaleFactor);
	}

	/**
	 * Each entry into the display state re-runs the layout, so the group visibility reflects the
	 * current mode and flags.
	 */
	public void enterDisplayState(int previousState) {

		doLayout();
	}

	/**
	 * Handle button press when button is pressed.
	 * 
	 * @param buttonID
	 *          the id of the button which was pressed.
	 */
	public int handleButtonPress(int buttonID) {

		// Unknown ids log fatally and return 0; POST_BUTTON_ID returns handlePostButton's -1.
		int returnCode = 0;
		switch (buttonID) {
		case POST_BUTTON_ID:
			returnCode = handlePostButton();
			break;
		default:
			Log.fatal("Unknown button id sent to activate operation: %d", buttonID);
		}
		return returnCode;
	}

	private int handlePostButton() {

		return -1;
	}

	/**
	 * Forwarded whenever a pane exists. Since display mode only hides the pane, this continues
	 * after an edit session has ended.
	 */
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {

		if (translationPane != null) {

			return translationPane.handleInputEvent(inputEvent);
		}
		else {

			return FevEditingMessages.NO_MESSAGE;
		}
	}

	/**
	 * Creates and writes a dictionary for the chosen locale, then rebuilds both lists. The new
	 * language leaves locales and joins dictionaries, which shifts indexes. The previously
	 * selected dictionary is therefore found again by language. For example, if the list goes from
	 * [de, fr, default] to [de, es, fr, default], fr moves from index 1 to 2. currentLocaleSet
	 * becomes false, so the next locale list is expanded.
	 */
	private void createDictionary() {

		FevDictionaryManager dictionaryManager = FevLayoutScriptManager.getDictionaryManger();
		FevFileDictionary dictionary = dictionaryManager.createDictionary(locales.get(currentLocaleIndex));

		// Captured before the rebuild, while currentDictionaryIndex still points into the old
		// list.
		FevDictionary currentDictionary = dictionaries.get(currentDictionaryIndex);

		// Written before the lists are rebuilt from the manager.
		FevLocalMain.getLocalMain().getFevOffice().writeDictionary(dictionary);
		currentLocaleSet = false;
		initializeDictionaries();
		initializeLocales();

		// Relocate the dictionary that was selected before this operation
		// rather than selecting the newly created one.

		currentDictionaryIndex = -1;
		for (int dictionaryIndex = 0; dictionaryIndex < dictionaries.size(); dictionaryIndex++) {

			FevDictionary probeDictionary = dictionaries.get(dictionaryIndex);

			if (probeDictionary.getLanguage().equals(currentDictionary.getLanguage())) {

				currentDictionaryIndex = dictionaryIndex;
				break;
			}
		}

		// The selection must survive the rebuild, because later code indexes dictionaries with
		// currentDictionaryIndex.
		if (currentDictionaryIndex == -1) {

			Log.fatal("Didn't find current dictionary in updated list.");
		}
	}

	/**
	 * Writes the edited copy, makes the manager reload from storage, then rebuilds dictionaries so
	 * the list refers to the reloaded objects.
	 */
	private void updateDictionary() {

		FevLocalMain.getLocalMain().getFevOffice().writeDictionary(currentlyEditedDictionary);

		FevLayoutScriptManager.getDictionaryManger().reloadDictionaries();

		initializeDictionaries();

		return;

	}

	/**
	 * Consulted by the EditGroup and CreateChoiceGroup visibility rules, so users without rights
	 * never see the edit or create choices.
	 */
	private boolean hasRightsToCreateOrEditDictionaries() {

		return (FevLocalMain.getLocalMain().canDirectorCreateOrEditDictionaries());
	}

	// Layout

	protected void setUpParseContext() {

		// The parse context is built from the application's database state and returned by
		// getParseContext to the layout code.
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		this.parseContext = new FevParseContext(dbState);
	}

	public FevParseContext getParseContext() {

		return this.parseContext;
	}

	public FevString getLayoutScript() {

		// A new FevString is built from the constant on each call, as in getStaticLayoutScript.
		return new FevString(LAYOUT_SCRIPT);
	}

	public static FevString getStaticLayoutScript() {

		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Maps each group name in LAYOUT_SCRIPT, compared case-insensitively, to a visibility rule;
	 * unknown names go to the superclass. EditGroup needs display mode, a collapsed dictionary
	 * list, an active language other than US English, a multilingual manager and edit rights. For
	 * example, with German active and rights granted, the translate choice appears.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

		if (groupID.equalsIgnoreCase("allGroup")) {
			return true;
		}
		else if (groupID.equalsIgnoreCase("DisplayGroup")) {
			return (mode == DISPLAY_MODE);
		}
		else if (groupID.equalsIgnoreCase("EditGroup")) {
			return (mode == DISPLAY_MODE)
					&& (currentDictionarySet)
					&& (!FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale().getLanguage()
							.equals(FevLocale.getUSEnglish().getLanguage()))
					&& FevLayoutScriptManager.getDictionaryManger().isMultiLingual()
					&& hasRightsToCreateOrEditDictionaries();
		}
		else if (groupID.equalsIgnoreCase("CreateChoiceGroup")) {
			return (mode == DISPLAY_MODE) && (currentDictionarySet) && hasRightsToCreateOrEditDictionaries();
		}
		else if (groupID.equalsIgnoreCase("CreateGroup")) {
			return (mode == CREATE_MODE);
		}
		else if (groupID.equalsIgnoreCase("CreateChosenDictionaryGroup")) {
			// The CREATE DICTIONARY choice appears only after a locale has been picked and the
			// list has collapsed.
			return (mode == CREATE_MODE) && currentLocaleSet;
		}
		else if (groupID.equalsIgnoreCase("TranslateGroup")) {
			return (mode == TRANSLATE_MODE);
		}
		else if (groupID.equalsIgnoreCase("FileDictionaryChangesGroup")) {
			// Short-circuit order matters: currentlyEditedDictionary is dereferenced only in
			// translate mode, which is entered only after editDictionary assigns it.
			return ((mode == TRANSLATE_MODE) && (currentlyEditedDictionary.isChanged()) && (exitWithoutChangeNeedsConfirmation == false));
		}
		else if (groupID.equalsIgnoreCase("returnToDisplayGroup")) {
			// The BACK group and the confirm group are mutually exclusive, decided by
			// exitWithoutChangeNeedsConfirmation.
			return ((mode == TRANSLATE_MODE) && (exitWithoutChangeNeedsConfirmation == false));
		}
		else if (groupID.equalsIgnoreCase("confirmReturnToDisplayGroup")) {
			return ((mode == TRANSLATE_MODE) && (exitWithoutChangeNeedsConfirmation == true));
		}
		else {

			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}

	/**
	 * Dispatches on the clicked choice id from LAYOUT_SCRIPT. Each branch updates the mode or the
	 * edit state and returns NO_MESSAGE.
	 */
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {

		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("createDictionary")) {

			createDictionary();
			setDisplayMode();
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (stateID.equalsIgnoreCase("enterCreationMode")) {

			// Sets the mode directly instead of through setCreateMode, so pane visibility and
			// parent sizing are left as they are. It also expands the locale list.
			mode = CREATE_MODE;
			currentLocaleSet = false;
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (stateID.equalsIgnoreCase("cancelDictionaryCreation")) {

			setDisplayMode();
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (stateID.equalsIgnoreCase("editDictionary")) {

			FevDictionary dictionary = dictionaries.get(currentDictionaryIndex);

			// The cast below needs a FevFileDictionary, because only such a dictionary can be
			// copied and written.
			if (!(dictionary instanceof FevFileDictionary)) {

				Log.fatal("Expecting FevFileDictionary.");
			}

			FevFileDictionary fileDictionary = (FevFileDictionary) dictionary;
			// The pane edits a copy, so abandoning the edit leaves the original untouched. The
			// original is remembered and the copy becomes the manager's current dictionary.
			currentlyEditedDictionary = fileDictionary.copy();
			previousCurrentDictionaryManagerDictionary = fileDictionary;

			FevLayoutScriptManager.getDictionaryManger().replaceCurrentDictionary(currentlyEditedDictionary);

			setTranslateMode();
			return FevEditingMessages.NO_MESSAGE;

		}
		else if (stateID.equalsIgnoreCase("updateChangedDictionary")) {

			updateDictionary();

			// After the reload, the manager is pointed by id at the saved dictionary.
			FevLayoutScriptManager.getDictionaryManger().setCurrentDictionary(currentlyEditedDictionary.getDictionaryID());
			setDisplayMode();
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (stateID.equalsIgnoreCase("returnToDisplay")) {

			// Unsaved changes first ask for confirmation. Otherwise the original dictionary goes
			// straight back into the manager.
			if (currentlyEditedDictionary.isChanged()) {

				exitWithoutChangeNeedsConfirmation = true;
				return FevEditingMessages.NO_MESSAGE;
			}
			else {

				FevLayoutScriptManager.getDictionaryManger().replaceCurrentDictionary(previousCurrentDictionaryManagerDictionary);
				setDisplayMode();
				return FevEditingMessages.NO_MESSAGE;
			}
		}
		else if (stateID.equalsIgnoreCase("confirmReturnToDisplay")) {

			// Discards the copy's changes by restoring the original in the manager.
			exitWithoutChangeNeedsConfirmation = false;
			setDisplayMode();
			FevLayoutScriptManager.getDictionaryManger().replaceCurrentDictionary(previousCurrentDictionaryManagerDictionary);
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (stateID.equalsIgnoreCase("cancelReturnToDisplay")) {

			// Keeps translate mode; clearing the flag brings back the BACK/SAVE groups.
			exitWithoutChangeNeedsConfirmation = false;
			return FevEditingMessages.NO_MESSAGE;
		}
		else {

			Log.fatal("Unknown state ID: %s", stateID);
			return FevEditingMessages.NO_MESSAGE;
		}
	}

	/**
	 * Every known choice reports value 0; unknown ids log fatally and return -1.
	 */
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {

		if (stateID.equalsIgnoreCase("createDictionary")) {

			return 0;
		}
		else if (stateID.equalsIgnoreCase("enterCreationMode")) {

			return 0;
		}
		else if (stateID.equalsIgnoreCase("cancelDictionaryCreation")) {

			return 0;
		}
		else if (stateID.equalsIgnoreCase("editDictionary")) {

			return 0;
		}
		else if (stateID.equalsIgnoreCase("updateChangedDictionary")) {

			return 0;
		}
		else if (stateID.equalsIgnoreCase("returnToDisplay")) {

			return 0;
		}
		else if (stateID.equalsIgnoreCase("confirmReturnToDisplay")) {

			return 0;
		}
		else if (stateID.equalsIgnoreCase("cancelReturnToDisplay")) {

			return 0;
		}
		else {

			Log.fatal("Unknown state ID: %s", stateID);
			return -1;
		}
	}

	/**
	 * Supplies the two choice lists in LAYOUT_SCRIPT; an unknown id logs fatally and returns null.
	 */
	public ArrayList<FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID) {

		if (stateID.equalsIgnoreCase("localeList")) {

			return getLocaleChoiceList(parseContext);
		}
		else if (stateID.equalsIgnoreCase("dictionaryList")) {

			return getDictionaryChoiceList(parseContext);
		}
		else {

			Log.fatal("Unknown stateID : %s", stateID);
			return null;
		}
	}

	/**
	 * Both lists toggle. A click on the collapsed list only expands it; the next click picks an
	 * index and collapses it. The index is the value stored in the clicked FevChoiceListElement,
	 * which the list builders set to the real list position.
	 */
	public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject,
			int index) {

		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("localeList")) {

			if (currentLocaleSet) {

				currentLocaleSet = false;
			}
			else {

				currentLocaleIndex = index;
				currentLocaleSet = true;
				// Re-activates the dictionary at currentDictionaryIndex and repaints the whole
				// office.
				setCurrentDictionary();

				FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
				FevLocalMain.getLocalMain().getFevOffice().repaintScreen();
			}
		}
		else if (stateID.equalsIgnoreCase("dictionaryList")) {

			if (currentDictionarySet) {

				currentDictionarySet = false;
			}
			else {

				currentDictionaryIndex = index;
				currentDictionarySet = true;

				// The manager's active index is recorded before and after the switch, so the
				// screen is rebuilt only when the active dictionary changed. For example, going
				// from 0 to 2 rebuilds it, while re-picking the same entry does not.
				int previousDictionaryIndex = FevLayoutScriptManager.getDictionaryManger().getCurrentActiveDictionaryIndex();

				FevLayoutScriptManager.getDictionaryManger().setCurrentDictionary(
						dictionaries.get(currentDictionaryIndex).getDictionaryID());

				FevDictionary currentDictionary = FevLayoutScriptManager.getDictionaryManger().getCurrentActiveDictionary();

				// The chosen dictionary is also recorded as the startup dictionary.
				FevLocalMain.getLocalMain().setStartupDictionary(currentDictionary);

				// This local holds the manager's index and shadows the field of the same name,
				// which keeps the panel's list index.
				int currentDictionaryIndex = FevLayoutScriptManager.getDictionaryManger().getCurrentActiveDictionaryIndex();

				if (currentDictionaryIndex != previousDictionaryIndex) {

					// Forms being edited are discarded, this layout is terminated and cleared, and
					// a period change event for the current period is sent to the office clerk to
					// redraw with the new dictionary.
					shredMasterFormAndReportMasterFormsBeingEdited();

					FevPeriodChangeEvent periodChangeEvent = new FevPeriodChangeEvent(
							FevLocalMain.getLocalMain().getCurrentPeriodRef());
					getLayout().setTerminateLayout(true);
					getLayout().clear();
					FevLocalMain.getLocalMain().getFevOffice().getFevClerk().processEvent(periodChangeEvent);
				}
			}
		}
		else {

			Log.fatal("Unknown stateID: %s", stateID);
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Either selection page may be absent from the office, so each one is checked for null before
	 * its edited forms are discarded.
	 */
	private void shredMasterFormAndReportMasterFormsBeingEdited() {
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		FevMasterFormSetSelectionPage masterFormSetSelectionPage = fevOffice.getMasterFormSetSelectionPage();
		FevReportSetSelectionPage reportSetSelectionPage = fevOffice.getReportSetSelectionPage();

		if (masterFormSetSelectionPage != null) {
			masterFormSetSelectionPage.shredMasterFormsBeingEdited();
		}
		if (reportSetSelectionPage != null) {
			reportSetSelectionPage.shredReportMasterFormsBeingEdited();
		}
	}

	/**
	 * When collapsed, the list holds only the chosen locale, keeping its real index so later
	 * clicks still map correctly. When expanded, it lists every locale in sorted order.
	 */
	private ArrayList<FevChoiceListElement> getLocaleChoiceList(FevParseContext parseContext) {

		ArrayList<FevChoiceListElement> choiceList = new ArrayList<FevChoiceListElement>();

		if (currentLocaleSet) {

			FevString localeChoice = new FevString(locales.get(currentLocaleIndex).getDisplayLanguage());
			choiceList.add(new FevChoiceListElement(localeChoice, currentLocaleIndex));
			return choiceList;
		}

		for (int i = 0; i < locales.size(); i++) {

			FevString localeChoice = new FevString(locales.get(i).getDisplayLanguage());
			choiceList.add(new FevChoiceListElement(localeChoice, i));
		}

		return choiceList;
	}

	private ArrayList<FevChoiceListElement> getDictionaryChoiceList(FevParseContext parseContext) {

		ArrayList<FevChoiceListElement> choiceList = new ArrayList<FevChoiceListElement>();

		if (currentDictionarySet) {

			// Same collapsed/expanded rule as the locale list, with each entry labelled by
			// getLanguageDescription.
			FevDictionary currentDictionary = dictionaries.get(currentDictionaryIndex);
			String language = currentDictionary.getLanguage();
			FevString dictionaryChoiceDescription = getLanguageDescription(language);
			choiceList.add(new FevChoiceListElement(dictionaryChoiceDescription, currentDictionaryIndex));
			return choiceList;
		}

		for (int i = 0; i < dictionaries.size(); i++) {

			FevDictionary dictionary = dictionaries.get(i);
			String language = dictionary.getLanguage();
			FevString dictionaryChoiceDescription = getLanguageDescription(language);

			choiceList.add(new FevChoiceListElement(dictionaryChoiceDescription, i));
		}

		return choiceList;
	}

	/**
	 * The layout script declares no text-entry fields. Only the id "test" is accepted, and it
	 * yields null.
	 */
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {

		if (stateID.equalsIgnoreCase("test")) {

			return null;
		}
		else {

			Log.fatal("Invalid state id for getStatefulTextFromLayoutableObject : %s", stateID);
			return null;
		}
	}

	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
			FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {

		String stateID = dataEntryStateObject.getID();

		// Mirrors getStatefulTextFromLayoutableObject: "test" is accepted and anything else logs
		// fatally and returns null.
		if (stateID.equalsIgnoreCase("test")) {

			return FevEditingMessages.NO_MESSAGE;
		}
		else {

			Log.fatal("Invalid state id for getStatefulTextFromLayoutableObject : %s", stateID);
			return null;
		}
	}

	/**
	 * Formats as "English name(code) native name"; for "de" with names German and Deutsch this
	 * gives "German(de) Deutsch".
	 */
	private FevString getLanguageDescription(String language) {
		return FevString.format("%s(%s) %s", FevLocale.getLanguageNameInEnglish(language), language,
				FevLocale.getLanguageNameInThatLanguage(language));
	}

	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {

		// ~targetLanguageDescription~ fills the editDictionary choice text in LAYOUT_SCRIPT. The
		// source description comes from the default dictionary's display language.
		if (proxyName.equalsIgnoreCase("~sourceLanguageDescription~")) {
			return new FevString(FevLayoutScriptManager.getDictionaryManger().getDefaultDictionary().getDisplayLanguage());
		}
		else if (proxyName.equalsIgnoreCase("~targetLanguageDescription~")) {
			return getLanguageDescription(getCurrentLanguage());
		}
		else {
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}
	}

	// List layout code

	public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int subComponentIndex) {

		// The script declares no list; these list hooks return fixed answers: never edit mode, one
		// item, and a layout step that does nothing.
		checkID(listState, "currencies");
		return false;
	}

	public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
		return 1;
	}

	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex) {

		return FevEditingMessages.NO_MESSAGE;
	}

	// Message bundle

	public static FevString getStaticMessageScript() {

		// New FevString on each call from MESSAGE_SCRIPT.
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {

		// Must match the layout name declared in MESSAGE_SCRIPT.
		return "DictionaryChooserPanelMessages";
	}

	/*
	 * 
	 * Context Help
	 */

	public static String MEMO_SCRIPT_DICTIONARY_CHOOSER_PANEL_CONTEXT_HELP = "" + "^layout:DictionaryChooserPanelContextHelpMemo^"
			+ "^view:memo^" + "^group:body:indent;3:backgroundColor;transparent^\n" + " This is the dictionary editor."
			+ "^/group^" + "^/view^" + "^/layout^";

	public static FevString getStaticMemoDictionaryChooserPanelContextHelp() {

		return new FevString(MEMO_SCRIPT_DICTIONARY_CHOOSER_PANEL_CONTEXT_HELP);
	}

	public String getHelpMemoID() {

		// Must match the layout name declared in the context-help memo script.
		return "DictionaryChooserPanelContextHelpMemo";
	}

	/**
	 * Language of the panel's selected list entry, which can differ from the manager's active
	 * dictionary; currentDictionaryIndex must be a valid index.
	 */
	public String getCurrentLanguage() {
		return dictionaries.get(currentDictionaryIndex).getLanguage();
	}

}
