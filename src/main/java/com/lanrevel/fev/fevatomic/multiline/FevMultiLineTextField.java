/*
 * Implements a multi-line text field whose value is kept as one English attributed text plus a
 * locale-keyed map of attributed texts for other languages. Reads resolve a locale through a chain
 * of fallbacks, and writes are routed by the locale's language. Edit spec, font and sizes come
 * from the field's ancillary data, so that data must be installed before anything reads text
 * widths or edit states. The value can also be set from expression results, turned into text
 * blocks for reports, written to and read from versioned binary streams, and converted to and from
 * JSON keyed by language ID. After creation or after ancillary data is read, postCreationProcess
 * or fixUpMasterFormFieldAfterReadingAncillaryData rewraps both texts to the edit spec's pixel
 * width.
 */
package com.lanrevel.fev.fevatomic.multiline;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevMultiLineTextFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevMultiLineTextAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockElement;
import com.lanrevel.text.block.FevTextBlockElementFormat;
import com.lanrevel.text.block.FevTextBlockTextElement;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevMultiLineTextField extends FevAtomicField
{
	/**
	 * Type code shared by every instance; the static type object below is built from it once and
	 * is returned by getType.
	 */
	private static int typeConstant = 50;
	private static FevType type = new FevType(typeConstant);

	/**
	 * Version stamped by the constructors and again after every read. readSpecializedData
	 * dispatches on versions 0 to 3, and writeSpecializedData always writes the version 3 layout.
	 */
	private static byte CURRENT_VERSION = 3;

	/**
	 * English text slot, used whenever the requested locale's language is English. Other languages
	 * live in the map below.
	 */
	private FevAttributedText attributedText;
	/**
	 * Holds non-English texts by locale. It is never edited in place here: put, lock and resize
	 * calls return a new map, which is assigned back to this field.
	 */
	private FevLocaleMappedAttributedText localeMappedAttributedText;

	/**
	 * Set by copyFieldWithAncillaryDataReference when the original persists only with its master
	 * form, and passed along by copyFieldData.
	 */
	private FevMultiLineTextField masterFormFevMultiLineTextField;

	/**
	 * Layout script handed out by getStaticMessageScript.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:MultiLineTextFieldMessages^^view:messages^^message:initial value:attributedText^^/view^^/layout^";

	public FevMultiLineTextField(FevForm parent, FevString initialValue)
	{
		super(parent);
		Log.fatal("NOT USED.");
		this.setVersion(CURRENT_VERSION);
	}

	/**
	 * Stores the given text as the English value and starts with an empty locale map. The text's
	 * width may not yet match the edit spec until postCreationProcess rewraps it.
	 */
	public FevMultiLineTextField(FevForm parent, FevAttributedText newAttributedText)
	{
		super(parent);
		this.attributedText = newAttributedText;		
		this.localeMappedAttributedText = new FevLocaleMappedAttributedText();
		this.setVersion(CURRENT_VERSION);
	}

	/**
	 * Starts with empty English text.
	 */
	public FevMultiLineTextField(FevForm parent)
	{
		this(parent, FevAttributedText.EMPTY);
	}
	
    public boolean isDataEntryField()
    {
    	return true;
    }
	
	public boolean allowsInputMethodInput(){
		return true;
	}
	
	/**
	 * Checks the ancillary data's runtime type and logs a fatal message naming the actual class
	 * before casting. Most methods here go through this accessor to reach the font and the edit
	 * spec.
	 */
	public FevMultiLineTextFieldAncillaryData getMultiLineTextFieldAncillaryData(){
		FevAncillaryData fevAncillaryData = getAncillaryData();
		if(!(fevAncillaryData instanceof FevMultiLineTextFieldAncillaryData)){
			Log.fatal("Expecting FevMultiLineTextFieldAncillaryData. Found: %s", fevAncillaryData.getClassName());
		}
		return (FevMultiLineTextFieldAncillaryData)fevAncillaryData;
	}
	
	
	/**
	 * Builds mutable ancillary data tied to this field, fills in defaults from the form name and
	 * the current DB state, and installs it.
	 */
	public void createDefaultFieldAncillaryData(FevString formName)
	{
        FevDBState dbState = getDBState();

		FevMultiLineTextFieldAncillaryData fevStaticMultiLineTextAncillaryData = new FevMultiLineTextFieldAncillaryData(
				this);
		fevStaticMultiLineTextAncillaryData.setImmutable(false);
		fevStaticMultiLineTextAncillaryData.setDefaultValues(formName, dbState);
		setFieldAncillaryData(fevStaticMultiLineTextAncillaryData);
	}

	public void postCreationProcess()
	{
		/* 
		 * Since the initial width of the attributed text may need to be updated to
		 * reflect the width of the editSpec, we now create a new attributed text with
		 * the appropriate width. No attributes like fonts/color will be changed.
		 */
		attributedText = attributedText.getCopyWithUpdatedWidth(this.getEditSpec().getWidthInPixels());
		// The locale map is rewrapped to the same width so that non-English texts break lines like
		// the English one. Both calls need ancillary data in place, because getEditSpec reads it.
		localeMappedAttributedText = localeMappedAttributedText.getCopyWithUpdatedWidth(this.getEditSpec().getWidthInPixels());
	}

	
	/********************************************************************************
	 * Returns true if the input can legally be put into this field: characters accepted by the
	 * edit spec and a fixed set of control input types.
	 */
	public boolean isLegalInput(FevInputEvent fevInputEvent)
	{
		// Input-method composition and caret events are accepted before the edit spec is
		// consulted, so character rules never block them.
		if ((fevInputEvent.getInputType() == FevInputEvent.INPUT_METHOD_TEXT_CHANGED) || (fevInputEvent.getInputType() == FevInputEvent.INPUT_METHOD_CARET_POSITION_CHANGED)){
			return true;
		}
		FevMultiLineTextEditSpec editSpec = this.getEditSpec();
		// The edit spec judges the character against the current locale's text and cursor, so its
		// rules can depend on context.
		if (editSpec.isLegalCharacter(fevInputEvent.getInputChar(), this.getStatefulAttributedTextForCurrentLocale()))
			return true;

		// Control keys, clipboard, selection, formatting toggles and justification are accepted
		// even when the edit spec rejects the event's character.
		switch (fevInputEvent.getInputType()) {
		case FevInputEvent.INPUT_ALPHA:
		case FevInputEvent.INPUT_NUMERIC:
		case FevInputEvent.INPUT_PUNCTUATION:
		case FevInputEvent.INPUT_BACK_SPACE:
		case FevInputEvent.INPUT_DELETE:
		case FevInputEvent.INPUT_LEFT:
		case FevInputEvent.INPUT_RIGHT:
		case FevInputEvent.INPUT_UP:
		case FevInputEvent.INPUT_DOWN:
		case FevInputEvent.INPUT_HOME:
		case FevInputEvent.INPUT_END:
		case FevInputEvent.INPUT_ENTER:
		case FevInputEvent.INPUT_CLEAR:
		case FevInputEvent.INPUT_CUT:
		case FevInputEvent.INPUT_COPY:
		case FevInputEvent.INPUT_PASTE:
		case FevInputEvent.INPUT_CLEAR_TO_END:
		case FevInputEvent.INPUT_SELECT_ALL:
		case FevInputEvent.INPUT_BOLD_TOGGLE:
		case FevInputEvent.INPUT_ITALIC_TOGGLE:
		case FevInputEvent.INPUT_UNDERLINE_TOGGLE:
		case FevInputEvent.INPUT_JUSTIFY_CENTER:
		case FevInputEvent.INPUT_JUSTIFY_LEFT:
		case FevInputEvent.INPUT_JUSTIFY_RIGHT:
		case FevInputEvent.INPUT_JUSTIFY_FULL:
		case FevInputEvent.INPUT_SHIFT_LEFT:
		case FevInputEvent.INPUT_SHIFT_RIGHT:
		case FevInputEvent.INPUT_SHIFT_UP:
		case FevInputEvent.INPUT_SHIFT_DOWN:
		case FevInputEvent.INPUT_METHOD_TEXT_CHANGED:
		case FevInputEvent.INPUT_METHOD_CARET_POSITION_CHANGED:
			return true;
		default:
			return false;
		}
	}
	 
	@Override
	protected void copyFieldAncillaryData(FevField receiverField){
		// Assumes the receiver is also a multi-line field. Passing it to copy binds the new
		// ancillary data to the receiving field.
		FevMultiLineTextField receiverStaticMultiLineText = (FevMultiLineTextField)receiverField;
		FevMultiLineTextFieldAncillaryData staticMultiLineTextAncillaryData = (FevMultiLineTextFieldAncillaryData)this.getFieldAncillaryData();
		receiverStaticMultiLineText.setFieldAncillaryData(staticMultiLineTextAncillaryData.copy(receiverStaticMultiLineText));
	}

	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream stream) throws FevStreamException
	{
		// Reads ancillary data from the stream with this field as its owner.
		return FevMultiLineTextFieldAncillaryData.constructFevStaticTextAncillaryDataFromInputStream(this,stream);
	}

	public void setMasterFormFevTextField(FevMultiLineTextField masterFormFevMultiLineTextField)
	{
		this.masterFormFevMultiLineTextField = masterFormFevMultiLineTextField;
	}
	/**
	 * Returns only the English plain text, whatever locale is active.
	 */
	public FevString getUnattributedText()
	{
		return this.attributedText.getText();
	}

	
	@Override
	public boolean dataEquals(FevField comparee)
	{
		if (comparee instanceof FevMultiLineTextField == false){
			return false;
		}
		FevMultiLineTextField compareeMultiLineTextField = (FevMultiLineTextField)comparee;
		// Equality looks only at English plain text: formatting and other-locale texts are
		// ignored, so "Hello" in bold equals plain "Hello".
		return (compareeMultiLineTextField.getUnattributedText().equals(this.getUnattributedText()) );
	}

	/************************************************************************
		Field State Methods
	*************************************************************************/
	protected FevMultiLineTextFieldEditState getDefaultFieldEditState()
	{
		getDBState();
		// The edit-state font is the component font from ancillary data, so ancillary data must
		// exist before a default state is built.
		FevFont componentFont = getMultiLineTextFieldAncillaryData().getMultiLineTextFieldDataComponentData().getComponentFont();
		FevMultiLineTextFieldEditState fieldEditState;
		// An empty English text gets the font-only state. Any other text gets a state with the
		// cursor explicitly at position 0.
		if (this.getUnattributedText().length() == 0){
			fieldEditState = new FevMultiLineTextFieldEditState(componentFont);
		}else{
			fieldEditState = new FevMultiLineTextFieldEditState(0,componentFont);
		}

		return fieldEditState;
	}


 	public int getTypeConstant(){
		return typeConstant;
	}

	public FevType getType(){
		return type;
	}

	public boolean isEntered()
	{
		return false;
	}


	/**********************************************************************************************
		Field Utility Methods
	 **********************************************************************************************/
	public boolean hasData()
	{
		// the field has data only if it contains at least one non-whitespace character
		Iterator charIterator = this.getUnattributedText().iterator();	
		while (charIterator.hasNext()){
			FevChar theChar = (FevChar)charIterator.next();	
			if ((theChar.isWhiteSpace() == false) ) return true;
		}
		return false;

	}

	
	/**
	 * Unlike a full copy, the new field receives this field's ancillary data object itself, so
	 * both fields share one instance.
	 */
	public FevField copyFieldWithAncillaryDataReference(FevForm parent)
	{
		FevMultiLineTextField multiLineTextField = (FevMultiLineTextField)this.copyField(parent);
		multiLineTextField.setFieldAncillaryData(this.getFieldAncillaryData());
		// For fields that persist only with their master form, the copy records this field as its
		// master.
		if (this.isOnlyPersistWithMasterForm()){
			multiLineTextField.setMasterFormFevTextField(this);
		}
		return multiLineTextField;
	}	
	
	/**
	 * Fields that persist only with the master form keep their value. Otherwise the edit state is
	 * reset and only the active locale's text is blanked; other locales keep theirs.
	 */
	public void clearData()
	{
		if (!getMultiLineTextFieldAncillaryData().isOnlyPersistWithMasterForm()){
			this.setFieldEditState(getDefaultFieldEditState());
			FevLocale locale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
			setText(FevString.EMPTY, locale);	
		}
	}
	
	/**
	 * Same reset as clearData, then the on-screen panel, if one exists, is refreshed. The cast
	 * assumes the panel's data component is the multi-line variant.
	 */
	public void clearValueForDataEntry(FevExecutionContext executionContext){
		if (getMultiLineTextFieldAncillaryData().isOnlyPersistWithMasterForm()) return;
		this.setFieldEditState(getDefaultFieldEditState());
		FevLocale locale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
		setText(FevString.EMPTY, locale);
		FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
		if (atomicFieldPanel != null){
			FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
			FevAtomicFieldPanelDataComponentMultiLineText atomicFieldPanelDataComponentMultiLineText = (FevAtomicFieldPanelDataComponentMultiLineText)atomicFieldPanelDataComponent;
			atomicFieldPanelDataComponentMultiLineText.refreshValue();
		}
	}
	
	/**
	 * The map reports whether the lock state changed, together with a new map. The field adopts
	 * the new map only when the flag is true and returns that flag.
	 */
	public boolean lockLocaleText(FevLocale locale, boolean yesNo){
		FevPair<Boolean, FevLocaleMappedAttributedText> updateLocaleMapPair = localeMappedAttributedText.lockText(locale, yesNo);
		if (updateLocaleMapPair.getFirst().booleanValue()){
			this.localeMappedAttributedText = updateLocaleMapPair.getSecond();
		}
		return updateLocaleMapPair.getFirst().booleanValue();
	}
	public boolean isLocked(FevLocale locale){
		return this.localeMappedAttributedText.isLocked(locale);
	}
	
	/**
	 * Only text block results can set this field.
	 */
	public boolean canValueBeSetFromExpressionResult(FevExpressionResultType expressionResultType, FevExecutionContext executionContext)
	{
		return expressionResultType.isTextBlockType();
	}
	
	/**
	 * The execution context's note operation selects how the result is applied: 0 replaces the
	 * text, 1 puts the result in front, 2 appends it and moves the cursor to the end, 3 inserts it
	 * at the cursor and advances the cursor by the inserted length. Example for 3: text "abc",
	 * cursor 1, result "XY" gives "aXYbc" with cursor 3. For 2, the same input gives "abcXY" with
	 * cursor 5.
	 */
	public void setValueFromExpressionResult(FevExecutionContext executionContext, FevExpressionResult fevExpressionResult)
	{
		if (fevExpressionResult instanceof FevTextBlockExpressionResult == false){
			Log.fatal("Expecting FevTextBlockExpressionResult. Found: %s", fevExpressionResult.getClassName());
		}
		FevTextBlockExpressionResult fevTextBlockExpressionResult = (FevTextBlockExpressionResult)fevExpressionResult;
		FevString resultString = fevTextBlockExpressionResult.getTextBlockResult().getText();
		FevStatefulAttributedText statefulText = null; 
		int noteOperation = executionContext.getNoteOperation();
		FevAttributedText theNewAttributedText = null;
		// The result's plain text is rewrapped in the current edit-state font at edit-spec width,
		// so it takes the cursor's font rather than any formatting of its own.
		FevAttributedText resultAttributedText = new FevAttributedText(resultString, getFieldEditState().getCurrentFont(), getEditSpec().getWidthInPixels());
		FevLocale contextLocale = executionContext.getCurrentLocale();	
		if (contextLocale == null){
			Log.fatal("Current locale in execution context should not be null.");
		}
		
		switch(noteOperation){
		case 0:
			statefulText = new FevStatefulAttributedText(resultAttributedText, getFieldEditState(),getEditSpec() );
			break;
		case 1:
 			theNewAttributedText=resultAttributedText.concat(getStatefulAttributedText(contextLocale).getAttributedText());
			statefulText = new FevStatefulAttributedText(theNewAttributedText, getFieldEditState(),getEditSpec() );
			break;
		case 2:
			theNewAttributedText=getStatefulAttributedText(contextLocale).getAttributedText().concat(resultAttributedText);
			FevMultiLineTextFieldEditState multiLineTextFieldEditState = getFieldEditState().updateCursorPosition(theNewAttributedText.length());
			statefulText = new FevStatefulAttributedText(theNewAttributedText, multiLineTextFieldEditState,getEditSpec() );
			break;
		case 3:
			theNewAttributedText = getStatefulAttributedText(contextLocale).getAttributedText().insert(resultAttributedText,getStatefulAttributedText(executionContext.getCurrentLocale()).getCursorPosition());
			multiLineTextFieldEditState = getFieldEditState().updateCursorPosition(getFieldEditState().getCursorPosition() + resultAttributedText.length());
			statefulText = new FevStatefulAttributedText(theNewAttributedText, multiLineTextFieldEditState,getEditSpec() );
			break;
		default:
			Log.fatal("Unknown note operation: %d", noteOperation);
		}
		// The value is written for the execution context's locale, not the active UI locale, and
		// any visible panel is then refreshed to show it.
		setValueFromStatefulAttributedTextForLocale(statefulText, contextLocale);
		FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
		if (atomicFieldPanel != null){
			FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
			FevAtomicFieldPanelDataComponentMultiLineText atomicFieldPanelDataComponentMultiLineText = (FevAtomicFieldPanelDataComponentMultiLineText)atomicFieldPanelDataComponent;
			atomicFieldPanelDataComponentMultiLineText.refreshValue();
		}
	}
	
	private FevString trimStringToFitTextField(FevString inputString)
	{
		FevString trimmedString = inputString;

		return trimmedString;
	}

	/**
	 * Same check as getMultiLineTextFieldAncillaryData, but made on the field-level ancillary data
	 * accessor.
	 */
	public FevMultiLineTextFieldAncillaryData getTextFieldAncillaryData()
	{
		FevFieldAncillaryData fevFieldAncillaryData = getFieldAncillaryData();
		if (fevFieldAncillaryData instanceof FevMultiLineTextFieldAncillaryData == false)
			Log
					.fatal("Expecting FevMultiLineTextFieldAncillaryData found %s",
							fevFieldAncillaryData.getClass());
		return (FevMultiLineTextFieldAncillaryData) fevFieldAncillaryData;
	}

	/**
	 * The panel is built from the parent panel and this field. Nothing here keeps a reference to
	 * it.
	 */
	public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel)
	{
		new FevMultiLineTextAtomicFieldPanel(parentClerkedPanel, this);
	}

	/**
	 * The copy gets both texts rewrapped to this field's edit-spec width and carries over the
	 * master-field reference. The locale map is copied before it is resized.
	 */
	public FevField copyFieldData(FevForm parent)
	{
		FevMultiLineTextField copyMultiLineTextField = new FevMultiLineTextField(parent,	attributedText);
		copyMultiLineTextField.attributedText = attributedText.getCopyWithUpdatedWidth(this.getEditSpec().getWidthInPixels());
		copyMultiLineTextField.setMasterFormFevTextField(masterFormFevMultiLineTextField);
		copyMultiLineTextField.localeMappedAttributedText =localeMappedAttributedText.copy();
		copyMultiLineTextField.localeMappedAttributedText = copyMultiLineTextField.localeMappedAttributedText.getCopyWithUpdatedWidth(this.getEditSpec().getWidthInPixels());

		return copyMultiLineTextField;
	}

	public void setSampleValue()
	{
	}

	public boolean isFixed()
	{
		return true;
	}
	
	public FevAttributedText getAttributedText(FevLocale locale)
	{
		return this.getStatefulAttributedTextForCurrentLocale().getAttributedText();
	}
	
	/**
	 * Resolves the locale the dictionary manager currently has active.
	 */
	public FevStatefulAttributedText getStatefulAttributedTextForCurrentLocale(){
		FevLocale locale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
		return this.getStatefulAttributedText(locale);
	}
	/**
	 * Resolution order: English locales use the English slot. Other locales use their map entry.
	 * If there is no entry and the field has a parent form, English is used. Otherwise the
	 * top-level data entry form's original locale is tried, and English again if that fails.
	 * Example: French is requested, the map has no French and a parent form exists, so the English
	 * "Hello" is returned. The English object is tagged with the US English locale on the same
	 * instance the field holds.
	 */
	public FevStatefulAttributedText getStatefulAttributedText(FevLocale locale)
	{
		if (locale == null){
			Log.fatal("Locale cannot be null.");
		}
		FevAttributedText requestedAttributedText = null;
		
		if (locale.getLanguage().equals(FevLocale.getUSEnglish().getLanguage())){
			requestedAttributedText = attributedText;
			requestedAttributedText.setLocale(FevLocale.getUSEnglish());
		}else{
			requestedAttributedText = this.localeMappedAttributedText.getAttributedText(locale);
			if ((locale.getLanguage().equals(FevLocale.getUSEnglish().getLanguage())) || (requestedAttributedText == null)){
				FevForm parentForm = this.getParentForm();
				if (parentForm != null){
					requestedAttributedText = attributedText;
					requestedAttributedText.setLocale(FevLocale.getUSEnglish());
				}else{
					FevLocale fevLocale =this.getContainingTopLevelDataEntryForm().getOriginalLocale();
					if (fevLocale == null){
						requestedAttributedText = attributedText;
						requestedAttributedText.setLocale(FevLocale.getUSEnglish());
					}else{
						requestedAttributedText = this.localeMappedAttributedText.getAttributedText(fevLocale);
						if (requestedAttributedText == null){
							requestedAttributedText = attributedText;
							requestedAttributedText.setLocale(FevLocale.getUSEnglish());
						}else{
							requestedAttributedText = this.localeMappedAttributedText.getAttributedText(fevLocale);
							requestedAttributedText.setLocale(fevLocale);
						}
						
					}
				}
			}
		}
		// An empty result is swapped for the first non-empty text in the locale map, from any
		// language. If the map has none, the empty text is kept.
		if (requestedAttributedText.isEmpty()){
			// in this case, we return the first available text even though it is not the appropriate locale.
			FevAttributedText firstNonEmptyText = localeMappedAttributedText.getFirstNonEmptyText();
			if (firstNonEmptyText != null){
				requestedAttributedText = firstNonEmptyText;			
			}
		}
		
		FevAttributedText statefulAttributedText = requestedAttributedText;
		// A resized copy is made only when the widths differ, so the stored text is never
		// rewrapped here.
		if (requestedAttributedText.getWidthInPixels() != this.getEditSpec().getWidthInPixels()){
			// make the text width match the current edit spec width
			statefulAttributedText = statefulAttributedText.getCopyWithUpdatedWidth(this.getEditSpec().getWidthInPixels());	
		}
		// The returned stateful text pairs the chosen text with the field's current edit state and
		// edit spec.
		return new FevStatefulAttributedText(statefulAttributedText, this.getFieldEditState(), this.getEditSpec());
	}

	/**
	 * For English, the text must contain a letter: "123" gives false. Other languages defer to the
	 * map's own data test.
	 */
	public boolean hasTextFor(FevLocale locale)
	{
		if (locale.languageEquals(FevLocale.getUSEnglish())){
			return this.attributedText.getText().hasLetterCharacter();
		}else{
			return this.localeMappedAttributedText.hasData(locale);
		}
	}

	/**
	 * This field works only through attributed stateful text, so the plain stateful-text API logs
	 * a fatal error.
	 */
	public void setValueFromStatefulText(FevStatefulText statefulText)
	{
		Log.fatal("setValueFromStatefulText should not be called on FevMultilineTextField");
	}
	
	public FevStatefulText getStatefulText()
	{
		Log.fatal("getStatefulText should not be called on FevMultilineTextField");
		return null;
	}
	
	/**
	 * The new text takes the ancillary component font and the edit-spec width. The edit state is
	 * left as it is.
	 */
	public void setText(FevString newText, FevLocale locale)
	{
		FevAttributedText updatedAttributedText = new FevAttributedText(newText, this.getMultiLineTextFieldAncillaryData().getMultiLineTextFieldDataComponentData().getComponentFont(), this.getEditSpec().getWidthInPixels());
		this.setAttributedTextValueFromAttributedTextForLocale(updatedAttributedText, locale);
		
	}

	public FevMultiLineTextEditSpec getEditSpec()
	{
		// The edit spec is looked up for the current DB state on every call and cast to the
		// multi-line variant.
		FevDBState dbState = getDBState();
		return (FevMultiLineTextEditSpec) this.getMultiLineTextFieldAncillaryData().getEditSpec(dbState);
	}
	
	public FevMultiLineTextFieldEditState getFieldEditState()
	{
		// A missing edit state is created lazily from the defaults and stored.
		if (this.fieldEditState == null){
			this.fieldEditState = this.getDefaultFieldEditState();
		}
		// A state of another type is not replaced. Each call returns a new multi-line state with
		// the same cursor and the component font, and changes to it are not kept.
		if (!(fieldEditState instanceof FevMultiLineTextFieldEditState)){
			return new FevMultiLineTextFieldEditState(fieldEditState.getCursorPosition(),this.getMultiLineTextFieldAncillaryData().getMultiLineTextFieldDataComponentData().getComponentFont());
		}else{		
			return (FevMultiLineTextFieldEditState)fieldEditState;
		}
	}
	public void setFieldEditState(FevFieldEditState newFieldEditState)
	{
		// Only multi-line edit states are accepted. Any other type is reported through a fatal
		// log.
		if (newFieldEditState instanceof FevMultiLineTextFieldEditState == false){
			Log.fatal("Field edit state of multiline attributedText fields must be FevMultiLineTextFieldEditState");
		}
		this.fieldEditState = newFieldEditState;
	}
	
	public void setValueFromStatefulAttributedTextForCurrentLocale(FevStatefulAttributedText statefulAttributedText){
		this.setValueFromStatefulAttributedTextForLocale(statefulAttributedText, FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
	}
	
	
	public void setValueFromStatefulAttributedTextForLocale(FevStatefulAttributedText newStatefulAttributedText, FevLocale locale)
	{
		// the edit state of the incoming stateful text replaces the current edit state
		this.setAttributedTextValueFromAttributedTextForLocale(newStatefulAttributedText.getAttributedText(), locale);
		this.setFieldEditState(newStatefulAttributedText.getEditState());
	}

	private void setAttributedTextValueFromAttributedTextForLocale(FevAttributedText newAttributedText, FevLocale locale){
		if (locale == null){
			Log.fatal("Shouldn't set stateful attributed text with null locale.");
		}
		// Any locale whose language is "en", whatever its region, writes the English slot. Other
		// languages get a new map containing the entry.
		if (locale.getLanguage().equals("en")){
			this.attributedText = newAttributedText;
		}else{
			this.localeMappedAttributedText = this.localeMappedAttributedText.putAttributedText(locale, newAttributedText);
		}
	}

	/**************************************************************************************************
	 * 	Field Widget Methods
	 **********************************************************************************************/
	public FevDimension getFieldWidgetTextSizeInCharacters()
	{
		// The widget's size in characters is taken from the label message text, not from the
		// field's value.
		FevString description = FevLayoutScriptManager.getMessageText(
				"MasterFormMessages",
				"textFieldWidgetLabel");
		return description.getSizeInCharacters();
	}

	public void paintFieldWidget(FevG2D g2D, FevFieldWidget fevFieldWidget)
	{
		FevString description = fevFieldWidget.getDescription();
		FevRectangle widgetRectangle = fevFieldWidget.getBoundingRectangle();
		// The description is centered inside the widget's bounding rectangle using the widget's
		// font.
		FevPoint textPosition = fevFieldWidget.getFont().getCenteredPosition(description, widgetRectangle, g2D);
		g2D.drawString(description, fevFieldWidget.getFont(), textPosition.getX(), textPosition.getY());
	}

	/************************************************************************************************
	 *  TextBlockTerms Methods
	 **********************************************************************************************/
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec fevTextBlockTermReportFormatSpec, FevDBState fevDBState)
	{
		FevMultiLineTextFieldAncillaryData staticMultiLineTextAncillaryData = getMultiLineTextFieldAncillaryData();
		FevDimension textBlockSize = staticMultiLineTextAncillaryData.getSize();

		float fontScaleFactor = 1;
		int numberOfColumns = staticMultiLineTextAncillaryData.getMultiLineTextFieldDataComponentData().getNumberColumns();	
		int numberOfLines = staticMultiLineTextAncillaryData.getMultiLineTextFieldDataComponentData().getNumberLines();	
		FevDimension  dimensionInCharacters = new FevDimension(numberOfColumns,numberOfLines);
		FevDimension  dimensionInPixels = new FevDimension(numberOfColumns * 10,numberOfLines * 20);
		new FevDimensionFloat(dimensionInPixels.getWidth(), dimensionInPixels.getHeight()).scale(fontScaleFactor, fontScaleFactor);
		
		// A format spec, when given, must be a note spec, and its display size becomes the block
		// size.
		if (fevTextBlockTermReportFormatSpec != null){
			if (fevTextBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec == false){
				Log.fatal("FevMultiLineText cannot have a format spec. Class:%s", fevTextBlockTermReportFormatSpec.getClassName());
			}
			FevNoteTextBlockTermReportFormatSpec fevNoteTextBlockTermReportFormatSpec = (FevNoteTextBlockTermReportFormatSpec)fevTextBlockTermReportFormatSpec;
			numberOfColumns = fevNoteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth()/10;
			numberOfLines = fevNoteTextBlockTermReportFormatSpec.getDisplaySpec().getHeight()/20;
			textBlockSize = fevNoteTextBlockTermReportFormatSpec.getDisplaySpec();
		    fontScaleFactor = fevNoteTextBlockTermReportFormatSpec.getDisplayFont().getFontScaleFactor();			
		}
		FevTextBlock textBlock = new FevTextBlock(textBlockSize);
		
		FevString initialString = FevString.getCharRepetition(new FevChar('X'), dimensionInCharacters.getWidth());
		ArrayList textBlockElements = new ArrayList();
		for (int numberForLine = 0; numberForLine < dimensionInCharacters.getHeight(); numberForLine++){
			FevTextBlockElement textLine = new FevTextBlockTextElement(textBlock,new FevPoint(0,numberForLine * 20), initialString);
			textBlockElements.add(textLine);
		}
	
		textBlock = textBlock.getCopyWithUpdatedTextBlockElements(textBlockElements);
		
		// Every element gets a default format with the Formever font and zero numeric settings.
		FevTextBlockElementFormat defaultTextBlockElementFormat = new FevTextBlockElementFormat(FevFont.getFormeverFont(),0, 0, null);
		textBlock.setTextBlockElementFormatWithoutChangingWidth(defaultTextBlockElementFormat);

		return textBlock;
	}

	/**
	 * Builds the real report block: the field text is wrapped by a stateful text whose edit spec
	 * decides the line breaks. Each resulting line becomes an element placed 20 pixels below the
	 * previous one.
	 */
	public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec fevTextBlockTermReportFormatSpec)
	{
		
		FevMultiLineTextFieldAncillaryData multiLineTextFieldAncillaryData = this.getMultiLineTextFieldAncillaryData();
		
		// A fresh edit state from the component font is used, so the field's live cursor does not
		// affect the report.
		FevMultiLineTextFieldEditState fieldEditState = new FevMultiLineTextFieldEditState(multiLineTextFieldAncillaryData.getMultiLineTextFieldDataComponentData().getComponentFont());
		
		FevLocale locale = executionContext.getCurrentLocale();
		if (locale == null){
			Log.fatal("Execution context should not have null current locale.");
		}
		FevAttributedText noteFieldAttributedText = this.getAttributedText(locale);

		FevMultiLineTextEditSpec editSpec = this.getEditSpec();
		FevDimension displaySizeInCharacters = editSpec.getDisplaySizeInCharacters();		
		// By default the bounds are the edit spec's display size in nominal characters, converted
		// to pixels.
		FevDimension bounds = FevFont.convertDimensionInNominalCharactersToPixels(displaySizeInCharacters);

		FevFont transientFont = FevFont.getFormeverFont();		
		if (fevTextBlockTermReportFormatSpec != null){
			if (fevTextBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec == false){
				Log.fatal("Expecting FevNoteTextBlockTermReportFormatSpec. Found: %s", fevTextBlockTermReportFormatSpec.getClassName());
			}
			FevNoteTextBlockTermReportFormatSpec fevNoteTextBlockTermReportFormatSpec = (FevNoteTextBlockTermReportFormatSpec)fevTextBlockTermReportFormatSpec;
		    // A note format spec overrides the bounds, and the edit spec is narrowed to the same
		    // width so that lines wrap to the report area.
		    bounds = fevNoteTextBlockTermReportFormatSpec.getDisplaySpec();
		    editSpec = editSpec.getCopyWithUpdatedWidth(bounds.getWidth());
			// The text is restyled and the element font replaced only when the spec carries a
			// display font. Otherwise the Formever font stays.
			if (fevNoteTextBlockTermReportFormatSpec.getDisplayFont() != null){
				noteFieldAttributedText = noteFieldAttributedText.getCopyUpdatedToMatchReportFormatSpec(fevNoteTextBlockTermReportFormatSpec);
				transientFont = fevNoteTextBlockTermReportFormatSpec.getDisplayFont();		
			}
		}
		FevTextBlock textBlock = new FevTextBlock(bounds);
		
	    FevStatefulAttributedText fevStatefulText = new FevStatefulAttributedText(noteFieldAttributedText, fieldEditState,editSpec);
	    
		ArrayList pageLines =fevStatefulText.getTextLines();
		
		ArrayList formeverLines = new ArrayList();
		
		for (int numberForLine = 0; numberForLine < pageLines.size(); numberForLine++){
			FevString formeverLine = (FevString) pageLines.get(numberForLine);
			FevTextBlockElement textLine = new FevTextBlockTextElement(textBlock,new FevPoint(0,numberForLine * 20), formeverLine);
			formeverLines.add(textLine);
		}
	
		textBlock = textBlock.getCopyWithUpdatedTextBlockElements(formeverLines);
		
		FevTextBlockElementFormat defaultTextBlockElementFormat = new FevTextBlockElementFormat(transientFont, 0, 0, null);
		textBlock.setTextBlockElementFormatWithoutChangingWidth(defaultTextBlockElementFormat);
		return textBlock;
	}
	
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext){
		// The result type comes from the placeholder model, and the value comes from the real
		// block built under the context's format spec.
		return new FevTextBlockExpressionResult(this.getExpressionResultType(executionContext.getDBState()), this.getTextBlock(executionContext, executionContext.getTextBlockTermReportFormatSpec()));
	}
	
	/**
	 * The type always wraps the placeholder model built without a format spec.
	 */
	public FevTextBlockExpressionResultType getExpressionResultType(FevDBState dbState){
		return new FevTextBlockExpressionResultType(this.getTextBlockModel(null, dbState));
	}
	
	/***********************************************************************************************
	 * Stream Methods
	 ***********************************************************************************************/
	
		public void writeSpecializedData(FevOutputStream stream) throws FevStreamException
	{

		// The layout is: marker, English text, locale map, closing marker. readSpecializedData_V3
		// reads it back in the same order.
		stream.writeMarker((short) 12010);
		this.attributedText.write(stream);
		this.localeMappedAttributedText.write(stream);
		stream.writeMarker((short) 12011);
	}

	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException
	{
		// Each stored version has its own reader. After any of them, the version is raised to
		// current, so the next write uses the version 3 layout.
		switch (this.getVersion()) {
			case 0:
				this.readSpecializedData_V0(inputStream);
				break;
			case 1:
				this.readSpecializedData_V1(inputStream);
				break;
			case 2:
				this.readSpecializedData_V2(inputStream);
				break;
			case 3:
				this.readSpecializedData_V3(inputStream);
				break;
			default:
				Log.fatal("Invalid version for FevMultiLineTextField: %d", this.getVersion());
		}
		this.setVersion(CURRENT_VERSION);
	}

	public void readSpecializedData_V0(FevInputStream inputStream) throws FevStreamException
	{
		// Versions 0 and 1 store only a plain string. It becomes English text in the Formever font
		// with width 0, to be rewrapped later by the fix-up step, and the locale map stays empty.
		FevString theText = inputStream.readFevString();
		this.attributedText = new FevAttributedText(theText, FevFont.getFormeverFont(), 0);
	}

	public void readSpecializedData_V1(FevInputStream inputStream) throws FevStreamException
	{
		FevString theText = inputStream.readFevString();
		this.attributedText = new FevAttributedText(theText, FevFont.getFormeverFont(), 0);
	}
	public void readSpecializedData_V2(FevInputStream inputStream) throws FevStreamException
	{
		// Version 2 has markers around the English attributed text only, so the locale map stays
		// empty.
		inputStream.readMarker((short) 12010);
		this.attributedText = new FevAttributedText(inputStream);
		inputStream.readMarker((short) 12011);
	}
	public void readSpecializedData_V3(FevInputStream inputStream) throws FevStreamException
	{
		// Version 3 reads the English text and then the locale map between its markers.
		inputStream.readMarker((short) 12010);
		this.attributedText = new FevAttributedText(inputStream);
		this.localeMappedAttributedText = new FevLocaleMappedAttributedText(inputStream);
		inputStream.readMarker((short) 12011);
	}

	public void fixUpMasterFormFieldAfterReadingAncillaryData()
	{
		// The edit spec is read straight from the data component data, so this step must run after
		// ancillary data has been read. It then rewraps both texts to that width.
		FevMultiLineTextEditSpec editSpec = this.getMultiLineTextFieldAncillaryData().getMultiLineTextFieldDataComponentData().getEditSpec();
		/* 
		 * Since the initial width of the attributed text may need to be updated to
		 * reflect the width of the editSpec, we now create a new attributed text with
		 * the appropriate width. No attributes like fonts/color will be changed.
		 */
		attributedText = attributedText.getCopyWithUpdatedWidth(editSpec.getWidthInPixels());
		localeMappedAttributedText = localeMappedAttributedText.getCopyWithUpdatedWidth(editSpec.getWidthInPixels());
	}

	
	public void generateTestData()
	{
		Log.fatal("Method generateTestData not implemented yet in class: com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField");

	}

	public static FevString getStaticMessageScript()
	{
		// Each call builds a new string object from the script.
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public boolean canFieldAcceptImportData()
	{
		return true;
	}
	

	public boolean canFieldBeEnteredWithGivenInput(FevString givenString, FevDBState dbState)
	{
		// Simulates typing the string into empty text: each character is checked against the text
		// typed so far and then inserted. Example: for "ab", 'a' is checked against "" and 'b'
		// against "a". The first rejected character gives false, and an empty string gives true.
		FevMultiLineTextFieldAncillaryData fevMultiLineTextFieldAncillaryData = this.getMultiLineTextFieldAncillaryData();	
		FevMultiLineTextEditSpec editSpec = (FevMultiLineTextEditSpec)fevMultiLineTextFieldAncillaryData.getMultiLineTextFieldDataComponentData().getEditSpec(dbState);
		Iterator charIterator = givenString.iterator();
		FevStatefulText statefulText = new FevStatefulText(FevString.EMPTY,0);
		while (charIterator.hasNext()){
			FevChar theChar = (FevChar)charIterator.next();
			boolean acceptChar = editSpec.isLegalCharacter(theChar, statefulText);
			if (acceptChar == false) return false;
			statefulText = statefulText.insertCharacterAtCurrentPosition(theChar);
		}

		return true;
	}
	
	static public void updateNoteValueInJSONObject(FevJSONObjectValue jsonValue, String encodedString, String languageID){
		// Assumes the object already has a "text" member and adds or updates the entry for the
		// language ID inside it.
		FevJSONObjectValue fevJSONObjectValue = jsonValue.getObjectValue("text");
		fevJSONObjectValue.add(languageID, encodedString);
	}
	
	/**
	 * Builds an object whose "text" member holds one entry mapping the language ID to the encoded
	 * string.
	 */
	public static FevJSONObjectValue getNoteSONObject(String encodedString, String languageID){
		FevJSONObjectValue objectValue = new FevJSONObjectValue();
		FevJSONObjectValue noteObject = new  FevJSONObjectValue();
		noteObject.add(languageID, encodedString);
		objectValue.add("text",noteObject);
		return objectValue;
	}
	
	public FevJSONObjectValue getSpecializedJSONObject(){
		FevJSONObjectValue masterObject = new FevJSONObjectValue();
		// The JSON carries the map's own encoding plus an "en" entry. The English entry holds only
		// the plain string, so its formatting is not included.
		FevJSONObjectValue localeTextsObject = this.localeMappedAttributedText.encodeToJSON();
		// In the field data, we include an English language object.
		localeTextsObject.add("en", this.attributedText.getText());
		
		masterObject.add("text",localeTextsObject);
		return masterObject;
	}
	
	public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession fevCentralInstanceSession, FevJSONObjectValue jsonObjectValue, String stringTag){
		// This reverses getSpecializedJSONObject. The "en" entry becomes the English text, and the
		// remaining entries are decoded into a new locale map.
		FevJSONObjectValue textObject = (FevJSONObjectValue)jsonObjectValue.getValue("text");
		String englishString = textObject.getStringValue("en");
		FevJSONObjectValue localeMappingsObjectValue = textObject.removeValue("en");
		// Both the map and the English text are rebuilt with the default edit-state font and the
		// edit-spec width, so any stored formatting is replaced.
		FevLocaleMappedAttributedText localeMappedAttributedText = FevLocaleMappedAttributedText.decodeFromJSON(localeMappingsObjectValue,this.getDefaultFieldEditState().getCurrentFont(),this.getEditSpec().getWidthInPixels());
		this.localeMappedAttributedText = localeMappedAttributedText;
		attributedText = new FevAttributedText(new FevString(englishString),this.getDefaultFieldEditState().getCurrentFont(),this.getEditSpec().getWidthInPixels());
		// Every path that reaches this line returns the standard success report object.
		return Fev_API_Constants_Java.getJSONSuccessReportObject();
	}

	
	public static String getStringValueFromMultiLineTextFieldData(FevJSONObjectValue fieldDataJSONObjectValue, String languageID){

		// Looks up the language ID inside the "text" object, as built by getNoteSONObject and
		// getSpecializedJSONObject.
		FevJSONObjectValue textJSONObject = fieldDataJSONObjectValue.getObjectValue("text");
		return textJSONObject.getStringValue(languageID);
	}

	
}
