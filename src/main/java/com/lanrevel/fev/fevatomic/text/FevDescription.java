/*
 * Holds a description field's text: one English string plus a map of translations keyed by locale,
 * with locale-aware reading, writing, clearing and locking. Data entry, expression results and
 * JSON input all route their text to the English string when the locale's language is US English
 * and to the map otherwise. getDataString(locale) resolves what is shown through a chain of
 * fallbacks: the requested locale, then English, the form's original locale, and the first text
 * entered in any locale. The same two stores are written to and read from a marker-bracketed
 * binary stream (with a version switch) and a JSON object whose "text" member maps language codes
 * to strings.
 */
package com.lanrevel.fev.fevatomic.text;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevDescriptionDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.FevDescriptionInputSpecification;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDescription;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevDescriptionAtomicFieldPanel;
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
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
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

/**
 * The plain single-argument setters, clearData() and getStatefulText() are rejected through
 * Log.fatal, so callers have to name a locale when reading or writing text.
 */
public class FevDescription extends FevAtomicField {

    // Class fields:
    private static int typeConstant = 33;
    /**
     * Stamped on every new instance and again after readSpecializedData, so a value read in
     * version 0 layout is written back in the version 1 layout.
     */
    private static byte CURRENT_VERSION = 1; // Saved with editor data.

    /**
     * One FevType instance built from typeConstant, shared by every description field.
     */
    private static FevType type = new FevType( typeConstant );

    public static final int FORMAT_TRIMMED = 0;
    public static final int FORMAT_NUMBER_TRIMMED = 1;

    //
    // Instance Fields
    //

    // Maps locale based string values.
    private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();

    /**
     * English text only; translations live in localeMappedText. No text is stored as
     * NOT_ENTERED_STRING, because each setter replaces null or empty input with that marker, and
     * the private getter turns the marker back into EMPTY.
     */
    protected FevString dataString = FevString.NOT_ENTERED_STRING;
    
    // Value to display in the panel.
    private FevString displayValue;
    
    
    // Construction:
    public FevDescription( FevForm parent ) {
        super( parent );
        this.setVersion(CURRENT_VERSION);
    }
    
    public FevDescription( FevForm parent, FevString dataString ) {
        // Passing the value through setInternalStringValue means a null or empty argument leaves
        // the field not entered rather than empty.
        this( parent );
        this.setInternalStringValue(dataString);
    }


    public boolean hasDisplayValue() {
        // displayValue starts as null and only changes through setDisplayValue, so this is false
        // until a caller supplies one.
        return (displayValue != null);
    }


    public boolean isDataEntryField() {
        return true;
    }

    public boolean allowsInputMethodInput() {
        return true;
    }

    @Override
    public boolean isIntrinsicallyHiddenFromDataEntry() {
        // Two fixed labels hide a field from data entry; any other label leaves it visible.
        if( this.getLabel().equals( FevFormAndFieldCharacteristics.FORM_NAME_LABEL )  ) {
            return true;
        } else if( this.getLabel().equals( FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR )  ) {
            return true;
        } else {
            return false;
        }
    }

    public FevString getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue( FevString displayValue ) {
        this.displayValue = displayValue;
    }

    // DataEntryField Overrides:
    @Override
    public FevString getLabelBase() {
        // The text comes from the layout defined in MESSAGE_SCRIPT below, whose message with this
        // key reads "Description".
        return FevLayoutScriptManager.getMessageText( "DescriptionFieldMessages", "DescriptionLabelBase" );
    }

    @Override
    public void createDefaultFieldAncillaryData( FevString label ) {
        FevDBState dbState = this.getDBState();
        FevDescriptionAncillaryData ancillaryData = new FevDescriptionAncillaryData( this );
        // New default ancillary data is made mutable before defaults are applied from the label
        // and database state.
        ancillaryData.setImmutable(false);
        ancillaryData.setDefaultValues( label, dbState );

        this.setFieldAncillaryData(ancillaryData);
    }

    public void constructAtomicFieldPanel( FevClerkedPanel parentClerkedPanel ) {
        new FevDescriptionAtomicFieldPanel( parentClerkedPanel, this );
    }

    protected void copyFieldAncillaryData( FevField receiverField ) {
        // The receiver must be a FevDescription, otherwise the cast throws ClassCastException. The
        // ancillary data copy is built for the receiver, not for this field.
        FevDescription receiverStringField = (FevDescription) receiverField;
        FevDescriptionAncillaryData stringFieldAncillaryData = (FevDescriptionAncillaryData) this.getFieldAncillaryData();

        receiverStringField.setFieldAncillaryData( stringFieldAncillaryData.copy(receiverStringField) );
    }


    //
    //   Abstract overrides:
    //

    @Override
    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in ) throws FevStreamException {

        return FevDescriptionAncillaryData.constructFevDescriptionAncillaryDataFromInputStream(this, in);
    }


    public FevEditSpec getEditSpec() {
        FevDBState dbState = this.getDBState();

        // Delegates to the input specification held by the description ancillary data, evaluated
        // for the current database state.
        return getDescriptionInputSpecification().getEditSpec( dbState );
    }


    @Override
    public int getTypeConstant() { return typeConstant; }

    @Override
    public FevType getType() {
        return type;
    }

// DATA ENTRY THIS FIELD:

    public FevDescriptionAncillaryData getDescriptionAncillaryData() {
        FevFieldAncillaryData fieldAncillaryData  = this.getFieldAncillaryData();
        
        // Log.fatal reports a field whose ancillary data is of another type; the cast on the
        // return line depends on this check.
        if( ! (fieldAncillaryData instanceof FevDescriptionAncillaryData ) )  {
            Log.fatal( "Expecting FevDescriptionAncillaryData found %s", fieldAncillaryData.getClass() );
        }
        
        return (FevDescriptionAncillaryData) fieldAncillaryData ;
    }
    
    public FevDescriptionInputSpecification getDescriptionInputSpecification() {
        return this.getDescriptionAncillaryData().getDescriptionInputSpecification();
    }
    
    public boolean lockLocaleText( FevLocale locale, boolean locked ) {
        // lockText returns a success flag and a resulting map. The field adopts the map only when
        // the flag is true, and the same flag is passed back to the caller.
        FevPair<Boolean,FevLocaleMappedText> pair = localeMappedText.lockText(locale,locked);
        
        if( pair.getFirst().booleanValue() ) {
            localeMappedText = pair.getSecond();
        }
        
        return pair.getFirst().booleanValue() ;
    }
    
    public boolean isLocked( FevLocale locale ) {
        return localeMappedText.isLocked(locale);
    }

    //
    // Special EXE Access:
    //

    public FevExpressionResult getExpressionResult(FevExecutionContext executionContext ) {
        // Pairs a type built from the width-based model with the real text block, laid out with
        // the execution context's report format spec.
        return new FevTextBlockExpressionResult( (FevTextBlockExpressionResultType) 
                                                 this.getExpressionResultType(executionContext.getDBState()),
                                                 getTextBlock( executionContext,
                                                               executionContext.getTextBlockTermReportFormatSpec()) );
    }

    public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
        return new FevTextBlockExpressionResultType( this.getTextBlockModel() );
    }

    public FevTextBlock getTextBlockModel( FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
                                         FevDBState dbState ) {
        // Without a report spec, the model width is the maximum description length from the
        // component data.
        if( textBlockTermReportFormatSpec == null ) {
           return this.getTextBlockModel();
        }

        if( ! ( textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec ) ) {
             Log.fatal( "Expecting FevNoteTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClassName() );
        }

        FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;

        // The report gives a display width that is divided by 10 to get a character count; for
        // example, a width of 250 gives a 25-character model.
        int width = noteTextBlockTermReportFormatSpec.getDisplayWidth();

        return getTextBlockModel(width/10);
    }
    
    
    private FevTextBlock getTextBlockModel() {
        FevDescriptionAncillaryData descriptionAncillaryData = this.getDescriptionAncillaryData();
        
        FevDescriptionDataComponentData descriptionDataComponentData = descriptionAncillaryData.getDataComponentData();
        
        int width = descriptionDataComponentData.getMaximumDescriptionLength();

        return getTextBlockModel(width);
    }

    private FevTextBlock getTextBlockModel( int width ) {

        FevString dataPattern;

        FevDescriptionAncillaryData descriptionAncillaryData = this.getDescriptionAncillaryData();
        FevDescriptionDataComponentData descriptionDataComponentData = descriptionAncillaryData.getDataComponentData();
        dataPattern = descriptionDataComponentData.getDescriptionInputSpecification().getLocalizedMaskString( width );

        // The model text is a run of width 'X' characters in the component font, so its length
        // depends on width alone; a width of 25 gives 25 X's.
        dataPattern = FevString.getCharRepetition( new FevChar('X'), width );

        return new FevTextBlock(dataPattern,descriptionDataComponentData.getComponentFont());
    }

    public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec ) {

        FevDescriptionAncillaryData descriptionAncillaryData = this.getDescriptionAncillaryData();

        FevEditSpec editSpec = this.getEditSpec();

        // The edit spec's size in characters sets both the wrap width of the multi-line spec and,
        // once converted to pixels, the size of the text block.
        FevDimension displaySizeInCharacters = editSpec.getDisplaySizeInCharacters();

        FevMultiLineTextEditSpec multiLineTextEditSpec = new FevMultiLineTextEditSpec( displaySizeInCharacters.getWidth(), 10, false);

        FevDimension size =  FevFont.convertDimensionInNominalCharactersToPixels( displaySizeInCharacters );
        

        FevLocale executionContextLocale = executionContext.getCurrentLocale();

        // A locale is required here because the text shown is resolved per locale through
        // getDataString(locale).
        if( executionContextLocale == null  ) {
             Log.fatal( "Current locale in execution context should not be null." );
        }

        FevString localizedString = this.getDataString( executionContextLocale );

        FevDescriptionDataComponentData descriptionDataComponentData = descriptionAncillaryData.getDataComponentData();
         FevFont font = descriptionDataComponentData.getComponentFont();
         FevTextBlock textBlock = new FevTextBlock( size );

         // The edit state carries this field's cursor position, so line splitting uses the same
         // state the field holds during editing.
         FevMultiLineTextFieldEditState multiLineTextFieldEditState = new FevMultiLineTextFieldEditState( this.getFieldEditState().getCursorPosition(),
                                                                                                      font);

         FevAttributedText attributedText = new FevAttributedText( localizedString, font, size.getWidth() );

         // A report spec overrides the wrap width with its display width and, if it has a display
         // font, also replaces the font. The font chosen here is also the one set as the element
         // format at the end.
         if( textBlockTermReportFormatSpec != null  ) {
             if( ! ( textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec ) ) {
                 Log.fatal( "Expecting FevNoteTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClassName() );
             }

             FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
             if( noteTextBlockTermReportFormatSpec.getDisplayFont() != null ) {
                 font = noteTextBlockTermReportFormatSpec.getDisplayFont();
             }
             attributedText = new FevAttributedText( localizedString, font, noteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth() );
         }


         FevStatefulAttributedText multiLineStatefulText = new FevStatefulAttributedText(  attributedText,
                                                                                            multiLineTextFieldEditState,
                                                                                            multiLineTextEditSpec  );

         // Each wrapped line becomes its own text element at x 0; line index 3, for example, is
         // placed at y 60.
         ArrayList<FevString> textLines = multiLineStatefulText.getTextLines();

         ArrayList<FevTextBlockElement> textBlockElements = new ArrayList<FevTextBlockElement>();
         int lineIndex;
         for( lineIndex = 0; lineIndex < textLines.size(); lineIndex++  ) {
             FevString textLine = textLines.get( lineIndex );

             // Each line is placed 20 pixels below the previous one.
             FevTextBlockElement textBlockElement = new FevTextBlockTextElement( textBlock,
                                                                     new FevPoint(0, lineIndex * 20),
                                                                     textLine );

             textBlockElements.add( textBlockElement );
         }

         // The elements are attached through a copy of the block, and that copy is what gets
         // formatted and returned.
         textBlock = textBlock.getCopyWithUpdatedTextBlockElements( textBlockElements );

         textBlock.setTextBlockElementFormat(  new FevTextBlockElementFormat( font, 0, 0, null ) );

         return textBlock;
    }




    @Override
    public void onPost() {
        // Do nothing:
    }


    //  Text State used by DataEntryFieldComponents:
    @Override
    public FevStatefulText getStatefulText() {
         // A single stateful text cannot stand for several locale strings, so callers must use the
         // locale overload or the current-locale variant.
         Log.fatal("getStatefulText should not be called on FevDescription as it has localized data.");

         return null;
    }

    public FevStatefulText getStatefulText( FevLocale locale ) {
         // Pairs the resolved text for the locale with the field's shared edit state, so the
         // cursor position does not depend on the locale.
         return new FevStatefulText( this.getDataString(locale), this.getFieldEditState() );
    }

    public FevStatefulText getStatefulTextForCurrentLocale() {
         // Uses the dictionary manager's currently active locale, the same one dataEquals and
         // setValueFromStatefulTextInCurrentLocale use.
         FevLocale currentlyActiveLocale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
         return getStatefulText( currentlyActiveLocale );
    }


    public FevEditSpec getDescriptionEditSpec(FevDBState dbState) {
         return this.getDescriptionAncillaryData().getDescriptionEditSpec(dbState);
    }
    
    public boolean dataEquals(FevField comparee ) {
         // Only another FevDescription can be equal.
         if( ! ( comparee instanceof FevDescription  ) ) {
            return false;
        }
        FevDescription compareeDescription = (FevDescription) comparee;
        
        // Only the text resolved for the active locale is compared. Two fields with the same
        // English text but different French text are equal while English is active.
        FevLocale locale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
        
        return this.getDataString(locale).equals(compareeDescription.getDataString(locale));
    }
    
    public void setValue(FevString dataString ) {
        this.setDataString(dataString);
    }


    @Override
    public void clearValueForDataEntry(FevExecutionContext executionContext) {
         // Resets the edit state, sets English back to the not-entered marker (EMPTY becomes the
         // marker in the setter) and drops every translation. The panel, if there is one, is then
         // refreshed to show the cleared value.
         this.setFieldEditState( getDefaultFieldEditState() );
         this.setInternalStringValue(FevString.EMPTY);
         this.localeMappedText = new FevLocaleMappedText();

         FevAtomicFieldPanel atomicFieldPanel = this.getAtomicFieldPanel();
         
         if( atomicFieldPanel != null ) {
             FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
             
             // The cast assumes a description field's panel always holds a description data
             // component.
             FevAtomicFieldPanelDataComponentDescription atomicFieldPanelDataComponentDescription = (FevAtomicFieldPanelDataComponentDescription) atomicFieldPanelDataComponent;
             
             atomicFieldPanelDataComponentDescription.refreshValue();
         }
    }


    //  Note: FevDescription has many dataStrings, one per locale,
    //        so getStatefulText is not available, instead a given
    //        locale must be used.
    
    
    public boolean hasTextFor( FevLocale locale ) {
        // For English, having text means the English string has at least one letter character. For
        // other locales the map decides.
        if( locale.languageEquals(FevLocale.getUSEnglish()) ) {
            return this.dataString.hasLetterCharacter();
        } else {
             return localeMappedText.hasData( locale );
        }
    }

    private FevString getDataString() {
         // Turns the not-entered marker into EMPTY, so this never returns the marker itself.
         if( dataString.equals(FevString.NOT_ENTERED_STRING) ) {
              return FevString.EMPTY;
        }

        return dataString;
    }

    public FevString getDataString(FevLocale locale) {
        FevString localizedText = null;

        // A field that is not translatable always returns the English string tagged as US English,
        // whatever locale is asked for.
        if( ! this.getDescriptionAncillaryData().isTranslatable() ) {
            localizedText = this.getDataString();  
            if( localizedText != null ) {
                localizedText = localizedText.getCopyWithUpdatedLocale( FevLocale.getUSEnglish() );
            }
        } else {
            // For an English request the English string is taken, which is never null. The else
            // branch at the end of the lookup then tags it as US English.
            if( locale.languageEquals( FevLocale.getUSEnglish() ) ) {
                 localizedText = this.getDataString();
            }

            if(localizedText == null) {
                // Not English: look for a translation in the requested locale.
                localizedText = localeMappedText.getText(locale);
                if( localizedText == null ) {
                    // Which fallback applies depends on the parent form. With a parent, the
                    // English text is used. Without one, the top-level data entry form's original
                    // locale is tried first.
                    FevForm parentForm = this.getParentForm();

                    if( parentForm != null ) {
                         // Fall back to the English text.
                         localizedText = this.getDataString(); 
                         localizedText = localizedText.getCopyWithUpdatedLocale( FevLocale.getUSEnglish() );
                    } else {
                        FevLocale originalLocale = this.getContainingTopLevelDataEntryForm().getOriginalLocale();

                        if( originalLocale == null ) { 
                             // No original locale, fall back to the English text.
                             localizedText = this.getDataString(); 
                             localizedText = localizedText.getCopyWithUpdatedLocale( FevLocale.getUSEnglish() );
                        } else {

                            // Look for text entered in the form's original locale.
                            localizedText = localeMappedText.getText(originalLocale);
                            if( localizedText == null  ) {
                                localizedText = this.getDataString();
                                localizedText = localizedText.getCopyWithUpdatedLocale( FevLocale.getUSEnglish() );
                            } else {
                                // Text found under the original locale keeps that locale's tag
                                // rather than being tagged as English.
                                localizedText = localizedText.getCopyWithUpdatedLocale( originalLocale );
                            }
                        }
                    }
                }
            } else {
                localizedText = localizedText.getCopyWithUpdatedLocale( FevLocale.getUSEnglish() );
            }

            // An empty result at this point is replaced by the first text entered in any locale,
            // if the map has one. For example, an English request with no English text but with
            // Spanish text returns the Spanish text.
            if( (localizedText.length() == 0) || (localizedText.equals(FevString.EMPTY)) ) {
                // No text found so far: use the first text entered in any locale, if there is one.
                FevString enteredText = localeMappedText.getFirstEnteredText();

                if( enteredText != null ) {
                     localizedText = enteredText;
                }
            }

            // Last fallback: if nothing has been resolved, the English string tagged as US English
            // is used.
            if( localizedText == null ) {
                localizedText = this.getDataString();

                if( localizedText != null ) {
                    localizedText = localizedText.getCopyWithUpdatedLocale( FevLocale.getUSEnglish() );
                }
            }
        }

        return localizedText;
    }
    

    // Text State used by other Fields:
    public FevString getInternalStringValue() {
         // Other fields see EMPTY rather than the not-entered marker.
         if( dataString.equals(FevString.NOT_ENTERED_STRING) ) {
              return FevString.EMPTY;
        }
         
        return dataString;
    }

    public void setInternalStringValue( FevString newString ) {
        this.dataString = newString;

        // Null or empty input is stored as the not-entered marker, which keeps isEntered false for
        // English.
        if( this.dataString == null || this.dataString.length() == 0 )  {
            this.dataString = FevString.NOT_ENTERED_STRING;
        }

    }
    
    public void setDataString( FevString newString  ) {
         this.dataString = newString;

         // Same normalisation as setInternalStringValue: null or empty becomes the not-entered
         // marker.
         if( this.dataString == null || this.dataString.length() == 0 )  {
             this.dataString = FevString.NOT_ENTERED_STRING;
         }
    }

    public void setDataString( FevLocale locale, FevString localizedString  ) {
        // English goes to dataString. Any other language is added to the map, and addLocaleText
        // returns the map that replaces the current one.
        if( locale.languageEquals(FevLocale.getUSEnglish()) ) {
            this.setDataString(localizedString);
        } else {
             this.localeMappedText = localeMappedText.addLocaleText(locale, localizedString);
        }
    }

    //  Note: FevDescription has many dataStrings, one per locale,
    //        so setText is not available, instead a given
    //        locale must be used.



    public void setValueFromStatefulTextInCurrentLocale(FevStatefulText statefulText) {
        FevLocale locale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
        // The edit state is stored before the text, and applies whichever branch is taken.
        this.setFieldEditState(statefulText.getEditState() );
        if( statefulText.getText().length() == 0 ) {
            // An empty edit clears only the active locale's entry; other locales keep their text.
            this.clearData(locale);
        } else {
            this.setDataString( locale, statefulText.getText() );
        }
    }

    public void clearData( FevLocale locale ) {
        // Here English is detected by a language code of "en", not by languageEquals. Other
        // languages record the not-entered marker in the map instead of removing the entry.
        if( locale.getLanguage().equals("en") ) {
            this.setInternalStringValue(FevString.NOT_ENTERED_STRING);
        } else {
            this.localeMappedText = localeMappedText.addLocaleText(locale, FevString.NOT_ENTERED_STRING);
        }
    }

    public void clearData() {
         Log.fatal("clearData() should not be called on FevDescription.");
    }


    @Override
    public void setValueFromStatefulText(FevStatefulText statefulText) {
        // A stateful text without a locale cannot be stored, because the target locale decides
        // where the text goes.
        Log.fatal("setValueFromStatefulText should not be called on FevDescription.");
    }

    public boolean canValueBeSetFromExpressionResult( FevExpressionResultType expressionResultType, FevExecutionContext executionContext) {
        // Any text-block result type is accepted; the length limit is applied only when the value
        // is set.
        return expressionResultType.isTextBlockType();
    }


    public void setValueFromExpressionResult( FevExecutionContext executionContext, FevExpressionResult expressionResult) {

        if( ! ( expressionResult instanceof FevTextBlockExpressionResult ) ) {
             Log.fatal( "Expecting FevTextBlockExpressionResult. Found: %s", expressionResult.getClassName() );
        }

        FevTextBlockExpressionResult textBlockExpressionResult = (FevTextBlockExpressionResult) expressionResult;

        int maximumLength = this.getDescriptionAncillaryData().getDescriptionInputSpecification().getMaximumDataLength();
        // Only the first line is kept, then cut to the input specification's maximum data length.
        // For example, "Hello\nWorld" with a maximum of 20 gives first line "Hello", so the limit
        // becomes min(20, 5) = 5 and "Hello" is stored.
        FevString text = textBlockExpressionResult.getTextBlockResult().getText();

        //  Keep only the first line of a multi-line text block.
        if( text.indexOf(FevChar.NL) >= 0 ) {
            int lineEndIndex = text.indexOf(FevChar.NL);
            text = text.substring(0, lineEndIndex);
        }

        maximumLength = Math.min( maximumLength, text.length() ) ;

        // The substring is taken from the block's text as returned, using the limit worked out
        // from its first line.
        setDataString( textBlockExpressionResult.getTextBlockResult().getText().substring( 0, maximumLength )  );


        FevAtomicFieldPanel atomicFieldPanel = this.getAtomicFieldPanel();
        
        // Only a field that currently has a panel refreshes it; without one the new value is just
        // stored.
        if( atomicFieldPanel != null ) {
            FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
            
            FevAtomicFieldPanelDataComponentDescription atomicFieldPanelDataComponentDescription = (FevAtomicFieldPanelDataComponentDescription) atomicFieldPanelDataComponent;
             
            atomicFieldPanelDataComponentDescription.refreshValue();  
        }
    }


    public void releaseLock() {
    }


    public boolean isEntered() {
        // A field counts as entered if the English string is not the marker, or if any translation
        // has entered characters.
        return ( ! dataString.equals( FevString.NOT_ENTERED_STRING ) ) || this.hasEnteredCharacters();
    }

    public boolean hasData() {
        if( ! this.isEntered() ) {
            return false;
        }
        // Whitespace-only English text does not count as data, and in that case the map's own
        // hasData decides.
        Iterator<FevChar> iterator = dataString.iterator();
        while( iterator.hasNext() ) {
            FevChar c = iterator.next();
            if( ! c.isWhiteSpace()  ) {
                return true;
            }
        }

        if( localeMappedText.hasData() ) {
            return true;
        }

        return false;
    }

    private boolean hasEnteredCharacters() {
        return localeMappedText.hasEnteredCharacters();
    }



    /**
    * Copies the field data, including the locale mapped text, into a new field for the given parent.
    *
    * Does not copy FevFieldAncillaryData.
    *
    */
    public FevField copyFieldData(FevForm parent) {
        FevDescription copyDescription = new FevDescription( parent );

        copyDescription.setVersion( this.getVersion() );
        // The English string is assigned directly, while the map goes through copy(). The copy
        // also keeps this field's version rather than CURRENT_VERSION.
        copyDescription.dataString = this.dataString;
        copyDescription.localeMappedText = localeMappedText.copy();

        return copyDescription;
    }

    public FevDimension getFieldWidgetTextSizeInCharacters() {
        // The widget's size comes from the "descriptionFieldWidgetLabel" message text, not from
        // the field's data.
        FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText(  "MasterFormMessages", "descriptionFieldWidgetLabel"  );

        return createFieldWidgetText.getSizeInCharacters();
    }


    public void paintFieldWidget( FevG2D g2D, FevFieldWidget fieldWidget  ) {
        FevString description = fieldWidget.getDescription();

        FevRectangle rectangle = fieldWidget.getBoundingRectangle();
        
        // The widget's description text is centred inside the widget's bounding rectangle using
        // the widget's font.
        FevPoint textLocation = fieldWidget.getFont().getCenteredPosition( description, rectangle, g2D );
        
        g2D.drawString( description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY()  -0 );
    }

    //
    //  Writing data for edits, etc
    //

    public void writeSpecializedData( FevOutputStream out ) throws FevStreamException {

        // Markers 12010 and 12011 bracket the English string and the map. readSpecializedData_V1
        // expects this exact order.
        out.writeMarker(  (short) 12010 );

        out.writeFevString(this.dataString);
        localeMappedText.write( out );

        out.writeMarker( (short) 12011 );
    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {

        // The version set before this call picks the layout. Version 0 has only the English
        // string, version 1 is the marked layout, and any other value goes to Log.fatal.
        switch( this.getVersion() ) {
            case 0:
                this.readSpecializedData_V0(in);
                break;
            case 1:
                this.readSpecializedData_V1(in);
                break;
            default:
                Log.fatal( "Invalid version for FevDescription: %d", this.getVersion() );
                break;
        }
        this.setVersion(CURRENT_VERSION);
    }

    public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {

        FevString fevString = in.readFevString();
        // Version 0 data has no translations, so the map is left as it is.
        this.setDataString(fevString);
    }

    public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 12010);

        FevString fevString = in.readFevString();
        this.setDataString(fevString);

        // The map is rebuilt from the stream right after the English string, then the closing
        // marker is checked.
        localeMappedText = new FevLocaleMappedText(in);
        in.readMarker( (short) 12011 );
    }




    //
    //  DataEntryField Implementation
    //

    public void generateTestData() {

    }

    @Override
    public String toString() {
        // Both branches print the English text, with the not-entered marker shown as empty.
        // Translations are added only when the map has entered characters.
        if( localeMappedText.hasEnteredCharacters() ) {
            return this.getLabel() + ": " + getDataString().toString() + " " + localeMappedText.toString();
        } else {
             return this.getLabel() + ": " + getDataString().toString() + " <no localized text>";
        }
    }



    public void setSampleValue() {
        this.setDataString( new FevString("sample") );
    }



    /**
     * Defines the layout "DescriptionFieldMessages" returned by getMessageLayoutID, including the
     * "DescriptionLabelBase" message that getLabelBase reads.
     */
    private static final String MESSAGE_SCRIPT = 
             "^layout:DescriptionFieldMessages^" + 
                    "^view:messages^" + 
                        "^message:DescriptionLabelBase:Description^" + 
                    "^/view^" +
             "^/layout^";



    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    public static String getMessageLayoutID() {
        return "DescriptionFieldMessages";
    }



    @Override
    public boolean canFieldAcceptImportData() {
        return true;
    }

    @Override
    public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState ) {
        FevDescriptionAncillaryData descriptionAncillaryData = this.getDescriptionAncillaryData();
        // Blank input is accepted only when the field is not required.
        if(input.length() == 0 ) {
            return ! descriptionAncillaryData.isRequired(); // if it is required it cannot be blank, otherwise it can be blank.
        }

        // Must be within field length, obviously:
        int maxLength = descriptionAncillaryData.getDataComponentData().getMaximumDescriptionLength();

        // Input longer than the maximum description length is rejected before any character is
        // checked.
        if( input.length() > maxLength ) {
            return false;
        }

        FevDescriptionEditSpec stringEditSpec = (FevDescriptionEditSpec) descriptionAncillaryData.getDataComponentData().getEditSpec(dbState);
        Iterator<FevChar> charIterator = input.iterator();

        // Characters are checked one at a time against text built from the characters already
        // accepted. A character's legality can therefore depend on what precedes it, and the first
        // illegal character rejects the whole input.
        FevStatefulText statefulText = new FevStatefulText( FevString.EMPTY, 0 );
        while( charIterator.hasNext() ) {
            FevChar c = charIterator.next();

            boolean legal = stringEditSpec.isLegalCharacter( c, statefulText );

            if( ! legal ) {
                return false;
            }
            statefulText = statefulText.insertCharacterAtCurrentPosition( c );
        }

        return true;
    }

    public static void updateDescriptionValueInJSONObject( FevJSONObjectValue objectValue, String updatedDescription, String language ) {
        // Expects an existing "text" object, such as one built by getDescriptionJSONObject, and
        // adds or sets the given language's string in it.
        FevJSONObjectValue text = objectValue.getObjectValue("text");
        text.add( language, updatedDescription );
    }


    public static FevJSONObjectValue getDescriptionJSONObject( String value, String language ) {
        // Builds the shape {"text": {language: value}}, which the static reader below and
        // setValueFromJSONVFieldData both parse.
        FevJSONObjectValue objectValue = new FevJSONObjectValue();

        FevJSONObjectValue textObjectValue = new FevJSONObjectValue();
        textObjectValue.add( language, value );
        objectValue.add("text", textObjectValue);

        return objectValue;
    }


    //
    //  JSON Form
    //

    @Override
    public FevJSONObjectValue getSpecializedJSONObject() {
        FevJSONObjectValue objectValue = new FevJSONObjectValue();

        // Translations are encoded by the map, and the English value is then added under "en"
        // using EMPTY for the not-entered marker.
        FevJSONObjectValue textObjectValue = localeMappedText.encodeToJSON();
        textObjectValue.add( "en", this.getInternalStringValue() );
        objectValue.add("text", textObjectValue);

        return objectValue;
    }

    public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, String debugDescription  ) {

        FevJSONObjectValue textObjectValue = (FevJSONObjectValue) jsonObjectValue.getValue("text");

        // Reverses getSpecializedJSONObject: "en" becomes the English string, and the remaining
        // languages, once "en" is removed, are decoded into a fresh map.
        String englishString = textObjectValue.getStringValue("en");
        this.setDataString( new FevString(englishString) );

        FevJSONObjectValue objectValue = textObjectValue.removeValue( "en" );

        localeMappedText = FevLocaleMappedText.decodeFromJSON(objectValue);

        return Fev_API_Constants_Java.getJSONSuccessReportObject();
    }

    public static String getStringValueFromDescriptionFieldData( FevJSONObjectValue jsonFieldData, String language ) {
        FevJSONObjectValue jsonTextData = jsonFieldData.getObjectValue("text");

        // Lookup order is the requested language, then "en", then the first non-empty value in
        // getNames order. If all are missing or empty, the result is null or empty.
        String text = jsonTextData.getStringValue( language );

        if( (text == null) || (text.length() == 0) ) {
            text = jsonTextData.getStringValue("en");
        }

        if( (text == null) || (text.length() == 0) ) {
            // If the requested language could not be found and English does not exist,
            // simply return the first one found.
            ArrayList<String> languages = jsonTextData.getNames();

            for( String probeLanguage : languages ) {
                text = jsonTextData.getStringValue( probeLanguage );
                if( (text != null ) && (text.length() > 0) ) {
                    return text;
                }
            }
        }

        return text;
    }
}
