package com.lanrevel.fevgdi.translation;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Description Items are translatable items with a source and a target entry field, a google translate choice and a lock choice.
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
public abstract class FevDescriptionTranslatableItem extends FevTranslatableItem {

	/**
	 * Both edit states are created in the constructor, so the getters return non-null values
	 * unless a setter is handed null.
	 */
	private FevFieldEditState sourceFieldEditState;
	private FevFieldEditState targetFieldEditState;

	// -----------------------------------------------------------------------------------------------------------------------
	public FevDescriptionTranslatableItem(FevTranslationPane translationPane) {
		super(translationPane);
		// Every item gets its own fresh pair of edit states, so two items never share typing
		// state.
		sourceFieldEditState = new FevFieldEditState();
		targetFieldEditState = new FevFieldEditState();
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public void setSourceFieldEditState(FevFieldEditState sourceEditState) {
		this.sourceFieldEditState = sourceEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public void setTargetFieldEditState(FevFieldEditState targetEditState) {
		this.targetFieldEditState = targetEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public FevFieldEditState getSourceFieldEditState() {
		return sourceFieldEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public FevFieldEditState getTargetFieldEditState() {
		return targetFieldEditState;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public abstract FevEditSpec getSourceEditSpec();

	// -----------------------------------------------------------------------------------------------------------------------
	public abstract FevEditSpec getTargetEditSpec();

	// -----------------------------------------------------------------------------------------------------------------------
	// figure out the length of all the contents to be displayed and return the appropriate size
	@Override
	public FevDimension getAppropriateSize() {
		FevDimension sourceDataSizeInCharacters = getSourceEditSpec().getDataSizeInCharacters();
		FevDimension targetDataSizeInCharacters = getTargetEditSpec().getDataSizeInCharacters();
		int maxDataWidth = Math.max(sourceDataSizeInCharacters.getWidth(), targetDataSizeInCharacters.getWidth());
		int dataHeight = sourceDataSizeInCharacters.getHeight() + targetDataSizeInCharacters.getHeight();

		// Width takes the wider of the two entries because source and target are stacked in the
		// layout, while their heights add. The sum is padded by 30 columns and 20 rows, then
		// multiplied by 10 and 20. For example, a 40x2 source and a 50x3 target give width
		// (50+30)*10 = 800 and height (5+20)*20 = 500.
		int width = (maxDataWidth + 30) * 10;
		int height = (dataHeight + 20) * 20;
		return new FevDimension(width, height);

	}

	// -----------------------------------------------------------------------------------------------------------------------
	/**
	 * 
	 * Clicking on the button will send over the entire source text for translation, and put the results into the target text.
	 * 
	 */
	@Override
	public void handleGoogleTranslation() {
		// There is no language comparison and no empty check here. Whatever comes back, including
		// an empty string, replaces the target text, and the pane is not relaid out.
		FevString translatedText = getTranslatedLayoutTextFromGoogle(this.getSourceText());
		setTranslatedText(translatedText);
	}

	// -----------------------------------------------------------------------------------------------------------------------
	// Setup the Edit Specs for the propertyEntries identified by the layout.
	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// These ids must match the DataEntry names in LAYOUT_SCRIPT and are compared ignoring
		// case, so renaming one means renaming the other.
		if (stateID.equalsIgnoreCase("sourceText")) {
			return getSourceEditSpec();
		} else if (stateID.equalsIgnoreCase("targetText")) {
			return getTargetEditSpec();
		} else {
			// Any other id is logged as fatal and gets a null edit spec.
			Log.fatal("Unknown stateID to get edit spec: %s", stateID);
			return null;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	public static FevString getStaticLayoutScript() {
		// The static form lets callers get the script without an instance, and each call returns a
		// new FevString.
		return new FevString(LAYOUT_SCRIPT);
	}

	// -----------------------------------------------------------------------------------------------------------------------
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	// -----------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// Group ids must match the ^group:...^ names in LAYOUT_SCRIPT; any other id goes to the
		// superclass.
		if (groupID.equalsIgnoreCase("marginGroup")) {
			return true;
		} else if (groupID.equalsIgnoreCase("translateWithGoogleGroup")) {
			// The translate button appears only when the office has an API key. The lock group
			// below depends on isSupportingLocking alone, not on the key.
			return FevLocalMain.getLocalMain().getFevOffice().isHasGoogleAPIKey();
		} else if (groupID.equalsIgnoreCase("translationLockGroup")) {
			return isSupportingLocking();
		} else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	// Handle clicks on the google translate and translation lock choices.
	@Override // FevLayoutAdapter
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		// Choice ids must match the ^choice:...^ entries in LAYOUT_SCRIPT.
		if (choiceStateObject.getID().equalsIgnoreCase("googleTranslate")) {
			// ------------------------- google translate ---------------------				
			handleGoogleTranslation();
			return FevEditingMessages.NO_MESSAGE;
		} else if (choiceStateObject.getID().equalsIgnoreCase("translationLock")) {
			// ------------------------- lock or unlock the translations ---------------------				
			boolean locked = isTranslatedTextLocked();
			// Each click flips the stored lock. The choice then redraws from
			// isTranslatedTextLocked through getChoiceValueFromLayoutableObject.
			locked = !locked;
			lockTranslatedText(locked);
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Unknown state id: %s", choiceStateObject.getID());
			return null;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("googleTranslate")) {
			return 0; // only one choice, choice 0, enable translate with google.
		} else if (stateID.equalsIgnoreCase("translationLock")) {
			// The translationLock choice has two labels separated by ';'. A value of 0 picks the
			// first (CAN BE translated) and 1 the second (LOCKED).
			return isTranslatedTextLocked() ? 1 : 0;
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
			// The value -1 is returned for an unknown id, after the fatal log.
			return -1;
		}
	}

	// =======================================================================================================================
	private final static String LAYOUT_SCRIPT =
			// ---------------------------------------------------------------------------------------------------------------
			"^layout:DescriptionTranslatableItem^" + 
			"^view:init^\n" + 
			"^group:marginGroup:backgroundColor;transparent^\n" +
			
			// ----------------------------------------------------------------------------
			// Handle the source and target text
			"^DataEntry:sourceText:label:outlined^\n" +
			"\n" +						
			"^DataEntry:targetText:label:outlined^\n" +
			"\n" +

			// ----------------------------------------------------------------------------
			// On the same line, place the google translate button and the lock button
			"^group:translateWithGoogleGroup^" + 
				// google translate button
				"^choice:googleTranslate:Translate with Google^" + 
				
					"      " +
							
			"^/group^" + 
			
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
