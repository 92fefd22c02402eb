/*
 * Lays out one translatable item as two multi-line note boxes, a read-only source and an editable
 * target, on one line of the layout script, followed by a Google translate choice, a notice shown
 * when no API key exists, and a lock choice. The layout engine calls back by state or group ID:
 * `sourceText` and `targetText` get their edit specs from the subclass, the group IDs decide what
 * is visible from the office's Google key and locking support, and the choice IDs report or toggle
 * the lock. A translate click runs the source text through the inherited
 * `getTranslatedLayoutTextFromGoogle`, stores the result and lays out the pane again. Subclasses
 * supply the two multi-line edit specs and the abstract text and lock methods of
 * `FevTranslatableItem`.
 */
package com.lanrevel.fevgdi.translation;

import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Note Items are translatable items with a multi lined source box and a multi lined target box, a google translate choice and a lock choice.
 * 
 * This is an abstract class that provides simple implementation for these methods:
 * 	getAppropriateSize
 *  getEditSpecFromLayoutableObject
 *  getGroupVisibilityFromLayoutableObject
 *  handleStateEventChoiceClick, for the google translate and lock choices.
 *  
 *  It also creates the associated Item's Edit States.
 *  
 *  Subclasses are required to provide implementation for these methods:
 *  	getSourceEditSpec
 *  	getTargetEditSpec
 */
public abstract class FevNoteTranslatableItem extends FevTranslatableItem {

	/**
	 * Both edit states start with the default font in the constructor; the setters may later
	 * replace them with states the caller owns.
	 */
	private FevMultiLineTextFieldEditState sourceFieldEditState;
	private FevMultiLineTextFieldEditState targetFieldEditState;

	// -----------------------------------------------------------------------------------------------------------------------
	public FevNoteTranslatableItem(FevTranslationPane translationPane) {
		super(translationPane);
		sourceFieldEditState = new FevMultiLineTextFieldEditState(FevFont.getDefaultFont());
		targetFieldEditState = new FevMultiLineTextFieldEditState(FevFont.getDefaultFont());
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public void setSourceFieldEditState(FevMultiLineTextFieldEditState sourceEditState) {
		this.sourceFieldEditState = sourceEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public void setTargetFieldEditState(FevMultiLineTextFieldEditState targetEditState) {
		this.targetFieldEditState = targetEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public FevMultiLineTextFieldEditState getSourceFieldEditState() {
		return sourceFieldEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public FevMultiLineTextFieldEditState getTargetFieldEditState() {
		return targetFieldEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public abstract FevMultiLineTextEditSpec getSourceEditSpec();
	// -----------------------------------------------------------------------------------------------------------------------
	public abstract FevMultiLineTextEditSpec getTargetEditSpec();

	// -----------------------------------------------------------------------------------------------------------------------
	// figure out the length of all the contents to be displayed and return the appropriate size
	@Override
	public FevDimension getAppropriateSize() {
		FevDimension sourceDataSizeInCharacters = getSourceEditSpec().getDataSizeInCharacters();
		FevDimension targetDataSizeInCharacters = getTargetEditSpec().getDataSizeInCharacters();
		// Width adds the two boxes because the script puts them beside each other, while height
		// uses only the source box, so a taller target does not enlarge the item. For example,
		// source 40x5 and target 40x3 give width (80+10)*10 = 900 and height (5+30)*20 = 700.
		int dataWidth = sourceDataSizeInCharacters.getWidth() + targetDataSizeInCharacters.getWidth();
		int dataHeight = sourceDataSizeInCharacters.getHeight();

		int width = (dataWidth + 10) * 10;
		int height = (dataHeight + 30) * 20;
		
		return new FevDimension(width, height);
	}

	// -----------------------------------------------------------------------------------------------------------------------
	// Setup the Edit Specs for the propertyEntries identified by the layout.
	@Override
	public FevMultiLineTextEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// IDs match case-insensitively against the `NoteEntry` names in `LAYOUT_SCRIPT`; renaming
		// an entry there means changing it here too.
		if (stateID.equalsIgnoreCase("sourceText")) {
			return getSourceEditSpec();
		} else if (stateID.equalsIgnoreCase("targetText")) {
			return getTargetEditSpec();
		} else {
			// Any other ID is logged as fatal and null is returned, so callers get no edit spec.
			Log.fatal("Unknown stateID to get edit spec: %s", stateID);
			return null;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	/**
	 * Clicking on the button will send over the entire source text for translation, and put the results into the target text.
	 */
	@Override
	public void handleGoogleTranslation() {
		String targetLanguage = getTargetLanguage();
		String languageOfSourceText = getSourceLanguage();
		// A source and target language that are the same skip the translation call entirely;
		// `equals` is case-sensitive, so codes differing only in case still go to Google.
		if (!languageOfSourceText.equals(targetLanguage)) {
			FevString translatedText = getTranslatedLayoutTextFromGoogle(this.getSourceText());
			// `getTranslatedHTMLTextFromGoogle` returns EMPTY on an error or blank input, so this
			// return leaves the existing target text untouched instead of wiping it.
			if (translatedText == null || translatedText.length() == 0)
				return;
			// The target entry carries the `layout` flag and can change size, so the pane is laid
			// out again after the text changes.
			setTranslatedTextAndRelayoutTranslationPane(translatedText); // do this so the translated text takes up the right real estate.
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	// -----------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		if (groupID.equalsIgnoreCase("marginGroup")) {
			return true;
		} else if (groupID.equalsIgnoreCase("translateWithGoogleGroup")) {
			// `translateWithGoogleGroup` and `NoTranslateWithGoogleGroup` read the same key flag
			// with opposite results, so exactly one of the two is shown: the button or the notice
			// about the missing key.
			return FevLocalMain.getLocalMain().getFevOffice().isHasGoogleAPIKey();
		} else if (groupID.equalsIgnoreCase("NoTranslateWithGoogleGroup")) {
			return !FevLocalMain.getLocalMain().getFevOffice().isHasGoogleAPIKey();
		} else if (groupID.equalsIgnoreCase("translationLockGroup")) {
			// The lock choice only makes sense when automatic translation is available, so it also
			// needs the key as well as `isSupportingLocking`.
			return FevLocalMain.getLocalMain().getFevOffice().isHasGoogleAPIKey() && isSupportingLocking();
		} else {
			// IDs not named here, such as those of other layouts, fall through to the adapter's
			// own answer.
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	@Override
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// Both note entries are marked `dynamicFont`, and each gets the same item text font
		// whatever the stateID.
		return this.getTextFont();
	}

	// -----------------------------------------------------------------------------------------------------------------------
	// Handle clicks on the google translate and translation lock choices.
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		// Choice IDs match the `choice:` names in the script, compared case-insensitively.
		if (choiceStateObject.getID().equalsIgnoreCase("googleTranslate")) {
			// ------------------------- google translate ---------------------				
			handleGoogleTranslation();
			return FevEditingMessages.NO_MESSAGE;
		} else if (choiceStateObject.getID().equalsIgnoreCase("translationLock")) {
			// ------------------------- lock or unlock the translations ---------------------				
			boolean locked = isTranslatedTextLocked();
			// A click flips the current lock state; the next call to
			// `getChoiceValueFromLayoutableObject` then reports the new value, and the choice's
			// label changes with it.
			locked = !locked;
			lockTranslatedText(locked);
			return FevEditingMessages.NO_MESSAGE;
		} else {
			// Unknown choice IDs are logged as fatal and null is returned instead of a message.
			Log.fatal("Unknown state id: %s", choiceStateObject.getID());
			return null;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("googleTranslate")) {
			// The translate choice has a single label, so its value is fixed.
			return 0; // only one choice, choice 0, enable translate with google.
		} else if (stateID.equalsIgnoreCase("translationLock")) {
			// The lock choice has two labels separated by `;` in the script: 0 selects "CAN BE
			// translated automatically" and 1 selects "LOCKED from automatic translation".
			return isTranslatedTextLocked() ? 1 : 0;
		} else {
			// -1 is returned for unknown IDs after the fatal log; it matches neither label.
			Log.fatal("Unknown stateID: %s", stateID);
			return -1;
		}
	}

	// =======================================================================================================================
	private final static String LAYOUT_SCRIPT =
			// ---------------------------------------------------------------------------------------------------------------
			"^layout:NoteTranslatableItem^" + 
			"^view:init^\n" + 
				"^group:marginGroup:backgroundColor;transparent^\n" +
				// ----------------------------------------------------------------------------
				// Handle the source and target text
				" ^NoteEntry:sourceText:dynamicFont:outlined:readOnly^" +

				"     ^NoteEntry:targetText:dynamicFont:outlined:layout^" +


				// ----------------------------------------------------------------------------
				// Place the google translate button and the lock button
				"^group:translateWithGoogleGroup^\n\n" + 
					"^choice:googleTranslate:Translate with Google^" + 
				"^/group^" +

				"^group:NoTranslateWithGoogleGroup^\n\n"+
					"You have not entered an api key for Google Translate,\n"+
					"hence this feature is not turned on.\n"+
					"To activate automatic translations go to administration\n mode and use the 'third part services' administration operation."+
				"^/group^"+

				"^group:translationLockGroup^" +
				// translation lock.
					"                           " +
					"^choice:translationLock:This item CAN BE translated automatically;" +
					"This item is LOCKED from automatic translation^" +
				"^/group^" +

				"^/group^" +
 
 			// ---------------------------------------------------------------------------------------------------------------
			"^/view^" + 
			"^/layout^";
}
