/*
 * Supplies the US English text set for the dictionary base class: a display name, a plain
 * description, and two families of caret-delimited scripts held as string constants. Message
 * scripts group short keyed entries under a layout name, while memo scripts lay out longer notices
 * as nested named groups inside a view. The constructor only passes DICTIONARY_ID upward; nothing
 * is registered until loadLayoutMessageAndMemoScripts wraps each constant in a new FevString,
 * hands it to the inherited addMessageScript or addMemoScript, messages first, and then sets the
 * inherited dictionaryInitialized flag. Tilde tokens such as ~form name~ stay unfilled in this
 * class.
 */
package com.lanrevel.fevgdi.layout.dictionaries;

import com.lanrevel.text.FevString;

/**
 * This is the English language default dictionary for Formever
 */
public class FevDictionary2 extends FevDictionary{

    /**
     * Identifier passed to the base constructor. It is public and static, so other code can reach
     * the same ID object without building a dictionary. Its first two arguments are "en" and "US";
     * nothing else in this class reads the ID.
     */
    public static final FevDictionaryID DICTIONARY_ID = new FevDictionaryID("en","US","");
    /**
     * Source text for getDictionaryName. The method wraps it in a new FevString on each call, so
     * each caller gets its own FevString object rather than a shared one.
     */
    private static final String DICTIONARY_NAME = "English default";
    /**
     * Plain text for getDictionaryDescription, with embedded newlines for the heading, the
     * underline row and the blank separator lines. Unlike the scripts further down, it contains no
     * caret tags and no tilde tokens, so it carries no layout, view or placeholder structure.
     */
    private static String DICTIONARY_DESCRIPTION_TEXT =
            "DEFAULT US ENGLISH DICTIONARY\n" +
                    "_____________________________\n" +
                    "\n" +
                    "This is the default Formever dictionary. \n" +
                    "\n" +
                    "The messages are brief and there are basic explanations \n" +
                    "of situations and errors. ";

    /**
     * This constructor registers no scripts itself; the dictionary holds none of the text below
     * until loadLayoutMessageAndMemoScripts is called on the instance.
     */
    public FevDictionary2() {
        super(DICTIONARY_ID);//set ID at construction.
    }


    /**
     * Wraps DICTIONARY_NAME in a fresh FevString per call; the name carries no script markup,
     * unlike the message and memo constants.
     */
    @Override
    public FevString getDictionaryName() {
        return new FevString(DICTIONARY_NAME);
    }

    /**
     * get dictionary description.
     * @return dictionary's description as a FevString (ID not stored in description)
     */
    @Override
    public FevString getDictionaryDescription() {
        return new FevString(DICTIONARY_DESCRIPTION_TEXT );
    }

    /**
     * Registers all the scripts declared in this class with the inherited store: message scripts
     * first, then memo scripts, and only then marks the dictionary as loaded. If either helper
     * throws, the flag assignment at the end is not reached, so the dictionary stays marked as not
     * loaded. A second call passes every script to the add methods again; how repeats are handled
     * is decided by addMessageScript and addMemoScript in the base class.
     */
    @Override
    public void loadLayoutMessageAndMemoScripts() {
        // Message scripts go in before memo scripts, so the LayoutMemoMessages block, whose
        // confirm text and accept and decline button labels speak of memos, is registered before
        // any memo script.
        loadLayoutMessageScripts();
        // Both loading helpers are private, and in this class this method is the only place that
        // calls them.
        loadLayoutMemoScripts();
        dictionaryInitialized = true;//signal that dictionary has been loaded so does not need to be regenerated.
    }


 /**
  * Message scripts share one grammar. ^layout:NAME^ opens a block, ^view:messages^ opens its view,
  * and each ^message:KEY:TEXT^ holds one entry, closed by the caret that follows its text. Where
  * one entry ends and the next begins the two carets meet, so ^^ reads as close-then-open: "...is
  * required.\n" followed by "^^message:Duplicate Transaction Type:..." ends the no form name entry
  * and starts the next. Keys in this block contain spaces, and ~form name~, ~master form creation
  * period~ and ~transaction type~ are left as literal text for the caller to fill.
  */
 private static final String  MESSAGE_SCRIPTS_MasterMainFormPanelMessages =
         "^layout:MasterMainFormPanelMessages^" +
         "^view:messages^" +
         "^message:Duplicate Form Name:The form name '~form name~' is already used \n" +
         "by a master form created in ~master form creation period~.\n" +
         "   \n" +
         "Master form names must be unique over all forms regardless of period.\n" +
         "^^message:no form name:A valid form name is required.\n" +
         "^^message:Duplicate Transaction Type:The transaction type\n" +
         " '~transaction type~' is already" +
         "used by another master form.\n" +
         "   \n" +
         "Every transaction master form must have a unique transaction type.\n" +
         "^^message:Transaction Type Syntax Error:The transaction type must be exactly two letters.\n" +
         "^^message:FormCodeMustBeVisible:The form code for an entity form must be visible for data entry.\n" +
         "Drag the form code field onto the visible area of the master form.\n" +
         "^^/view^^/layout^";


 /**
  * Keys here are written in camel case without spaces, unlike the spaced keys of
  * MasterMainFormPanelMessages above; both styles occur in this file, and each key is used exactly
  * as spelled. The single token ~report name~ appears in the duplicate-name entry.
  */
 private static final String  MESSAGE_SCRIPTS_ReportPanelMessages =
         "^layout:ReportPanelMessages^" +
         "^view:messages^" +
         "^message:DuplicateReportName:The report '~report name~' is already used by another report. \n" +
         "Report names must be unique.\n" +
         "^^message:ReportNameCannotBeEmpty:Report names cannot be blank.\n" +
         "^^/view^^/layout^";


 /**
  * Boundaries are split across literals differently from the blocks around it, with the same
  * result. "...another export.^" closes the first entry, and the next literal's leading
  * "^message:" opens the second, giving the usual ^^ pair. The second entry has no trailing
  * newline; its text ends at the first caret of "^^/view^", and "^/layout^" stands on its own
  * literal.
  */
 private static final String  MESSAGE_SCRIPTS_ExportPanelMessages =
         "^layout:ExportPanelMessages^" +
         "^view:messages^" +
         "^message:DuplicateExportName:The export '~export name~' \n" +
         "is already used by another export.^" +
         "^message:ExportNameCannotBeEmpty:The export name cannot be blank." +
         "^^/view^" +
         "^/layout^";


 /**
  * The two conflicting-label entries spell out for the user how labels are compared: case is
  * ignored and only letters and digits count. Tracing the examples the text gives, Label01,
  * LABEL01, label-01 and Label 01 all reduce to label01 under that rule, which is why they count
  * as duplicates. ~field name~ and ~other field name~ name the two colliding fields, and
  * ~maxNumberFields~ carries the limit in the last entry.
  */
 private static final String  MESSAGE_SCRIPTS_MasterFormMessages =
         "^layout:MasterFormMessages^" +
         "^view:messages^" +
         "^message:NoLabel:The field label must have at least one character.\n" +
         "^^message:Conflicting Label:The label (~field name~) is overly similar that of another field\n" +
         "(~other field name~) on this form.\n" +
         "    Labels are case insensitive and only letters and numbers are evaluated. \n" +
         "    e.g. Label01, LABEL01, label-01 and Label 01 would all be considered duplicates. \n" +
         "^^message:Conflicting LabelVoided:The label (~field name~) is overly similar to the label of a \n" +
         "VOIDED field (~other field name~ on this form. \n" +
         "    Labels are case insensitive and only letters and numbers are evaluated. \n" +
         "    e.g. Label01, LABEL01, label-01 and Label 01 would all be considered duplicates. \n" +
         "^^message:ExceedsMaxNumberFields:There cannot be more than ~maxNumberFields~ on this form.\n" +
         "^^/view^^/layout^";


 private static final String  MESSAGE_SCRIPTS_TopLevelDataEntryFormPanelMessages =
         "^layout:TopLevelDataEntryFormPanelMessages^" +
         "^view:messages^" +
         "^message:EffectiveText:EFFECTIVE ^^message:new:new^" +
         "^message:postedWatermark:FILED^^message:entityDeactivatedWatermark:DEACTIVATED^" +
         "^message:transactionVoidedWatermark:VOIDED^^message:timezoneUpButtonText:\u2191^" +
         "^message:timezoneDownButtonText:\u2193^^message:showClearPasswordButtonText:show password^^message:hidePasswordButtonText:hide password^" +
         "^message:changePasswordButtonText:change password" +
         "^^message:usbWarningLabelText:WARNING - SETTING A USB KEY NUMBER\n" +
         "REQUIRES THIS DIRECTOR\n" +
         "TO HAVE THAT EXACT\n" +
         "USB KEY TO LOGIN^^message:directorCodeInfoLabelText:Assigned sequentially by Formever" +
         "^^message:executiveDirectorUSBKeyLabelText:The Executive Director can have     \n" +
         "two USB keys. To enter two, please  \n" +
         "enter the first, file the form, and \n" +
         "then re-edit it to enter the second." +
         "^^message:directorGroupEDMessage:The following authorizations DO NOT apply to the Executive Director\n" +
         "who always has authorization for any action." +
         "^^message:TurnFormOverButtonLabel:TURN FORM OVER\n" +
         "  OVER^^message:FormCodeCreatedInFuturePeriodMessage:This form code is used by another form in \n" +
         "another accounting period - ~futurePeriod~." +
         "^^message:FormCodeCreatedInCurrentPeriodMessage:This form code is used by another form in\n" +
         "the current accounting period.^^/view^^/layout^";


 /**
  * defaultMemo and defaultText carry the same sentence with ~periodName~, while defaultSubject and
  * SendButtonText are fixed. The last entry has no newline; its text ends at the caret that opens
  * ^/view^.
  */
 private static final String  MESSAGE_SCRIPTS_ReportActionPadMessages =
         "^layout:ReportActionPadMessages^" +
         "^view:messages^" +
         "^message:defaultMemo:Run the following checked reports for ~periodName~.\n" +
         "^^message:defaultSubject:Producing reports\n" +
         "^^message:defaultText:Run the following checked reports for ~periodName~.\n" +
         "^^message:SendButtonText:GENERATE SELECTED REPORTS" +
         "^^/view^" +
         "^/layout^";


 /**
  * One entry whose key and wording match the defaultText entry of ExportActionPadMessages; the two
  * copies live in separate layout blocks, so a wording change has to be made in both places.
  */
 private static final String  MESSAGE_SCRIPTS_ExportStackMessages =
         "^layout:ExportStackMessages^" +
         "^view:messages^" +
         "^message:defaultText:Run the following checked exports for ~periodName~." +
         "^^/view^^/layout^";


 /**
  * The entry closes with the "^" at the end of its own literal, and the next literal begins
  * "^/view^", which together give the same ^^ boundary the other blocks write in one piece.
  */
 private static final String  MESSAGE_SCRIPTS_ExportActionPadMessages =
         "^layout:ExportActionPadMessages^" +
         "^view:messages^" +
         "^message:defaultText:Run the following checked exports for ~periodName~.^" +
         "^/view^^/layout^";


 /**
  * A single entry whose key, Bad Email Error Message, includes spaces; it has no placeholders.
  */
 private static final String  MESSAGE_SCRIPTS_OfficeMessages =
         "^layout:OfficeMessages^" +
         "^view:messages^" +
         "^message:Bad Email Error Message:That is not a valid email address.\n" +
         "^^/view^^/layout^";


 /**
  * One entry; ~code label~ names the incomplete code field inside parentheses in the text.
  */
 private static final String  MESSAGE_SCRIPTS_CodeFieldPanelMessages =
         "^layout:CodeFieldPanelMessages^" +
         "^view:messages^" +
         "^message:codeNotComplete:The code field (~code label~) must be \n" +
         "completely filled in.\n" +
         "^^/view^^/layout^";


 /**
  * The layout name starts with a lower-case letter, as written, unlike most blocks above. The
  * labelTextCannotBeBlank and choiceTextCannotBeBlank texts are split over two literals, "blank"
  * and " label.\n", which concatenate into one sentence. ~max columns~ is the only token, used in
  * the column-maximum entry.
  */
 private static final String  MESSAGE_SCRIPTS_choicePanelMessages =
         "^layout:choicePanelMessages^" +
         "^view:messages^" +
         "^message:exceedsMaximumNumberColumns:The number of columns cannot exceed the maximum of ~max columns~.\n" +
         "^^message:columnsExceedChoices:The number of columns cannot exceed the number of choices.\n" +
         "^^message:mustBeAtLeastOneColumn:There must be at least one column.\n" +
         "^^message:labelTextCannotBeBlank:A choice cannot have a blank" +
         " label.\n" +
         "^^message:choiceTextCannotBeBlank:A choice cannot have a blank" +
         " description.\n" +
         "^^message:cannotDeleteChoice:Cannot delete this choice as it is used in existing definitions.\n" +
         "^^/view^^/layout^";


 /**
  * status text takes three tokens; filled with a start item of 1, an end item of 20 and a total of
  * 57, it would read "Showing 1 to 20 of 57". The key label cannot be empty also appears in
  * LabelComponentMessages and MultiLineTextComponentMessages with different wording, each copy
  * inside its own layout block.
  */
 private static final String  MESSAGE_SCRIPTS_ListPanelMessages =
         "^layout:ListPanelMessages^" +
         "^view:messages^" +
         "^message:status text:Showing ~startItem~ to ~endItem~ of ~numberItems~\n" +
         "^^message:empty list status test:No items in list\n" +
         "^^message:label cannot be empty:The detail lines label cannot be blank.\n" +
         "^^/view^^/layout^";


 /**
  * PatternTextLabelBase holds a single bare word rather than a sentence. The second entry names
  * the incomplete field through ~field label~.
  */
 private static final String  MESSAGE_SCRIPTS_PatternTextFieldMessages =
         "^layout:PatternTextFieldMessages^" +
         "^view:messages^" +
         "^message:PatternTextLabelBase:PatternText\n" +
         "^^message:mustBeCompletelyFilledIn:The pattern text field ~field label~ is not complete.\n" +
         "^^/view^^/layout^";


 /**
  * Keys here contain spaces. The same pair of keys, label cannot be empty and label must have
  * letter, is repeated in MultiLineTextComponentMessages, and the first of them also appears in
  * ListPanelMessages, so each block supplies its own wording under the shared key.
  */
 private static final String  MESSAGE_SCRIPTS_LabelComponentMessages =
         "^layout:LabelComponentMessages^" +
         "^view:messages^" +
         "^message:label cannot be empty:The field label cannot be blank.\n" +
         "^^message:label must have letter:A field label has to have at least one letter.\n" +
         "^^/view^^/layout^";


 /**
  * maxParts uses ~maxParts~ for the limit, and the code-field entry uses ~form code label~ and
  * ~code vald color name~, spelled exactly as they stand. The key labelCannotBeEmpty recurs with
  * identical wording in AtomicFieldPanelDataComponentPatternTextMessages.
  */
 private static final String  MESSAGE_SCRIPTS_AtomicFieldPanelDataComponentCodeMessages =
         "^layout:AtomicFieldPanelDataComponentCodeMessages^" +
         "^view:messages^" +
         "^message:maxParts:A code field can have a maximum of ~maxParts~ parts.\n" +
         "^^message:labelCannotBeEmpty:The part name must have at least one character.\n" +
         "^^message:code field not complete:The field labelled ~form code label~ is a code field and it \n" +
         "is not completely filled in. Code fields must be filled in and be valid (i.e. ~code vald color name~).\n" +
         "^^/view^^/layout^";


 /**
  * Four bounds messages for a description field's length: one against lowering below the length
  * already used by existing forms, two against the allowed maximum and minimum, and one against
  * switching mixed case to upper case only. Each of the first three carries one tilde token
  * holding the relevant limit.
  */
 private static final String  MESSAGE_SCRIPTS_DescriptionDataComponentMessages =
         "^layout:DescriptionDataComponentMessages^" +
         "^view:messages^" +
         "^message:cannotLower:The maximum length cannot be less than ~originalMaxLength~\n" +
         "because there are existing forms.\n" +
         "^^message:aboveMax:The description length cannot exceed ~formeverMaximum~.\n" +
         "^^message:belowMin:The description length cannot be less than ~formeverMinimum~.\n" +
         "^^message:cannotBecomeUpper:This field is mixed case and cannot be changed to upper case only.\n" +
         "^^/view^^/layout^";


 /**
  * The digit-count messages come in pairs for the digits before and after the decimal point: one
  * pair against exceeding the allowed maximum and one against lowering the count below what
  * existing forms already use. cannotSetAllDigitsToZero and the two aboveMax keys reappear with
  * the same wording in several expression blocks below, so changing that wording means editing
  * each copy.
  */
 private static final String  MESSAGE_SCRIPTS_QuantityDataComponentMessages =
         "^layout:QuantityDataComponentMessages^" +
         "^view:messages^" +
         "^message:cannotSetAllDigitsToZero:There must be at least one digit before or after the decimal.\n" +
         "^^message:aboveMaxDigitsBefore:The maximum number of digits before the decimal is ~formeverMaximumNumberBefore~.\n" +
         "^^message:cannotLowerDigitsBefore:The number of digits before the decimal point cannot \n" +
         "be less than ~controllingDigitsBefore~ because there are existing forms.\n" +
         "^^message:aboveMaxDigitsAfter:The maximum number of digits after the decimal is ~formeverMaximumNumberAfter~.\n" +
         "^^message:cannotLowerDigitsAfter:The number of digits after the decimal point cannot\n" +
         "be less than ~controllingDigitsAfter~ because there are existing forms.\n" +
         "^^/view^^/layout^";


 /**
  * Shares its two keys with AtomicFieldPanelDataComponentCodeMessages. labelCannotBeEmpty reads
  * the same in both blocks, while maxParts is worded for pattern text fields here and for code
  * fields there.
  */
 private static final String  MESSAGE_SCRIPTS_AtomicFieldPanelDataComponentPatternTextMessages =
         "^layout:AtomicFieldPanelDataComponentPatternTextMessages^" +
         "^view:messages^" +
         "^message:maxParts:There can be a maximum of ~maxParts~ parts in a pattern text field.\n" +
         "^^message:labelCannotBeEmpty:The part name must have at least one character.\n" +
         "^^/view^^/layout^";


 /**
  * Uses the same two spaced keys as LabelComponentMessages; the second entry's wording differs
  * between the two blocks.
  */
 private static final String  MESSAGE_SCRIPTS_MultiLineTextComponentMessages =
         "^layout:MultiLineTextComponentMessages^" +
         "^view:messages^" +
         "^message:label cannot be empty:The field label cannot be blank.\n" +
         "^^message:label must have letter:The field label must have at least one character.\n" +
         "^^/view^^/layout^";


 /**
  * One entry with no placeholders, raised for a second field for the same exchange rate on a
  * master form.
  */
 private static final String  MESSAGE_SCRIPTS_AtomicFieldPanelUnitComponentMessages =
         "^layout:AtomicFieldPanelUnitComponentMessages^" +
         "^view:messages^" +
         "^message:DuplicateExchangeRate:There is already a field for this exchange rate on the master form.\n" +
         "^^/view^^/layout^";


 /**
  * A three-line entry, each line ending in an embedded newline; it has no placeholders.
  */
 private static final String  MESSAGE_SCRIPTS_CentralLocationMessages =
         "^layout:CentralLocationMessages^" +
         "^view:messages^" +
         "^message:centralNotFound:We were unable to locate your central office within our cloud.\n" +
         "You may have a network problem or it may be at our end. \n" +
         "Please wait and try again later.\n" +
         "^^/view^^/layout^";


 /**
  * Four entries whose keys contain spaces. Each of the first three texts ends with "^" on its own
  * literal, and the next literal opens with "^message", so they stay separate entries even though
  * no newline separates them. The last entry closes through the first caret of "^^/view^".
  */
 private static final String  MESSAGE_SCRIPTS_InstallFormKitOperationMessages =
         "^layout:InstallFormKitOperationMessages^" +
         "^view:messages^" +
         "^message:restore point name already used:There is already a restore point with that name^" +
         "^message:problem writing local restore point:There was a problem writing local restore point^" +
         "^message:problem writing cloud backup data:There was a problem saving cloud backup to local machine.^" +
         "^message:problem finding form kit:Couldn't find the form kit specified." +
         "^^/view^^/layout^";


 /**
  * lockHeldByAnotherDirector names the holder through ~lockHoldingDirectorNumber~, and
  * requestStoppedByMaintenance spans three lines of fixed text.
  */
 private static final String  MESSAGE_SCRIPTS_FormDesignOperationMessages =
         "^layout:FormDesignOperationMessages^" +
         "^view:messages^" +
         "^message:lockHeldByAnotherDirector:Form design mode is held by director ~lockHoldingDirectorNumber~\n" +
         "^^message:requestStoppedByMaintenance:There is maintenance activity at your central office\n" +
         "and this action cannot be completed. Consider logging out and trying again shortly.\n" +
         "We apologize for the inconvenience.\n" +
         "^^/view^^/layout^";


 /**
  * One two-line entry with no placeholders.
  */
 private static final String  MESSAGE_SCRIPTS_CurrencyExchangePanelMessages =
         "^layout:CurrencyExchangePanelMessages^" +
         "^view:messages^" +
         "^message:exchangeRateIsZero:One of the exchange rates is zero.\n" +
         "Please modify any zero values.\n" +
         "^^/view^^/layout^";


 /**
  * Here the ^^ pair sits at the end of one literal and the next literal begins "message:" without
  * a caret, so the boundary is the same close-then-open as elsewhere, only split at a different
  * point. ~accountname~ appears in both account-name entries.
  */
 private static final String  MESSAGE_SCRIPTS_cloudManagementRequestMessages =
         "^layout:cloudManagementRequestMessages^" +
         "^view:messages^" +
         "^message:database writing error:Couldn't write your data on the server. Please contact Formever support.^^" +
         "message:duplicate account name:The account name ~accountname~ is already taken.^^" +
         "message:unrecognized account name:The account name ~accountname~ is not a valid account.^^" +
         "message:cannotGoToSecurityLevelB:You cannot change your account to security level B. \n" +
         "All of your directors must have USB keys and your Executive Director must have two.\n" +
         "^^/view^^/layout^";


 /**
  * DefinitionIsUsedElsewhere is also defined in ConstantExpressionMessages and
  * lookupExpressionMessages with different wording, each under its own layout block.
  */
 private static final String  MESSAGE_SCRIPTS_DefinitionListItemMessages =
         "^layout:DefinitionListItemMessages^" +
         "^view:messages^" +
         "^message:DefinitionIsUsedElsewhere:This definition cannot be changed as it is referenced  \n" +
         "in another definition,report or procedure. \n" +
         "^^message:CannotChangeGlPostingDescriptionLabel:The G/L posting description label cannot be changed.\n" +
         "^^/view^^/layout^";


 /**
  * Pairs the three shared digit-count entries with this block's own DefinitionIsUsedElsewhere
  * text, which speaks of a constant definition.
  */
 private static final String  MESSAGE_SCRIPTS_ConstantExpressionMessages =
         "^layout:ConstantExpressionMessages^" +
         "^view:messages^" +
         "^message:cannotSetAllDigitsToZero:There must be at least one digit before or after the decimal.\n" +
         "^^message:aboveMaxDigitsBefore:The maximum number of digits before the decimal is ~formeverMaximumNumberBefore~.\n" +
         "^^message:aboveMaxDigitsAfter:The maximum number of digits after the decimal is ~formeverMaximumNumberAfter~.\n" +
         "^^message:DefinitionIsUsedElsewhere:This constant definition cannot be changed because it is referenced in \n" +
         "another definition or procedure.\n" +
         "^^/view^^/layout^";


 /**
  * A single entry about enlarging a text block that is referenced elsewhere; it has no
  * placeholders.
  */
 private static final String  MESSAGE_SCRIPTS_TextBlockExpressionMessages =
         "^layout:TextBlockExpressionMessages^" +
         "^view:messages^" +
         "^message:cannotChangeSizeBecauseOfDependencies:This text block cannot be made larger as it is used elsewhere.\n" +
         "^^/view^^/layout^";


 /**
  * Adds cannotChange, whose ~ownerFieldName~ token names the definition that cannot lose all of
  * its terms, to the three shared digit-count entries. The closing tags are split over two
  * literals, "^^/view^" and "^/layout^".
  */
 private static final String  MESSAGE_SCRIPTS_addSubExpressionMessages =
         "^layout:addSubExpressionMessages^" +
         "^view:messages^" +
         "^message:cannotSetAllDigitsToZero:There must be at least one digit before or after the decimal.\n" +
         "^^message:aboveMaxDigitsBefore:The maximum number of digits before the decimal is ~formeverMaximumNumberBefore~.\n" +
         "^^message:aboveMaxDigitsAfter:The maximum number of digits after the decimal is ~formeverMaximumNumberAfter~.\n" +
         "^^message:cannotChange:You cannot remove all the terms as this definition (~ownerFieldName~) \n" +
         "is used in another definition or in a procedure.\n" +
         "^^/view^" +
         "^/layout^";


 /**
  * Holds only the three shared digit-count entries, with the same wording as
  * QuantityDataComponentMessages and the other expression blocks.
  */
 private static final String  MESSAGE_SCRIPTS_formStackOperationArithmeticExpressionMessages =
         "^layout:formStackOperationArithmeticExpressionMessages^" +
         "^view:messages^" +
         "^message:cannotSetAllDigitsToZero:There must be at least one digit before or after the decimal.\n" +
         "^^message:aboveMaxDigitsBefore:The maximum number of digits before the decimal is ~formeverMaximumNumberBefore~.\n" +
         "^^message:aboveMaxDigitsAfter:The maximum number of digits after the decimal is ~formeverMaximumNumberAfter~.\n" +
         "^^/view^^/layout^";


 /**
  * The three shared digit-count entries appear here in a different order, aboveMax before
  * cannotSetAllDigitsToZero, followed by cannotChangeDueToDependencies, which concerns changing
  * units.
  */
 private static final String  MESSAGE_SCRIPTS_multDivExpressionMessages =
         "^layout:multDivExpressionMessages^" +
         "^view:messages^" +
         "^message:aboveMaxDigitsBefore:The maximum number of digits before the decimal is ~formeverMaximumNumberBefore~.\n" +
         "^^message:aboveMaxDigitsAfter:The maximum number of digits after the decimal is ~formeverMaximumNumberAfter~.\n" +
         "^^message:cannotSetAllDigitsToZero:There must be at least one digit before or after the decimal.\n" +
         "^^message:cannotChangeDueToDependencies:The units cannot be changed as this definition is used elsewhere.\n" +
         "^^/view^^/layout^";


 /**
  * The three shared digit-count entries plus this block's own DefinitionIsUsedElsewhere text about
  * the result type. That last entry has no trailing newline before its closing caret.
  */
 private static final String  MESSAGE_SCRIPTS_lookupExpressionMessages =
         "^layout:lookupExpressionMessages^" +
         "^view:messages^" +
         "^message:cannotSetAllDigitsToZero:There must be at least one digit before or after the decimal.\n" +
         "^^message:aboveMaxDigitsBefore:The maximum number of digits before the decimal is ~formeverMaximumNumberBefore~.\n" +
         "^^message:aboveMaxDigitsAfter:The maximum number of digits after the decimal is ~formeverMaximumNumberAfter~.\n" +
         "^^message:DefinitionIsUsedElsewhere:The result type cannot be changed as the definition is used elsewhere\n" +
         "^^/view^^/layout^";


 /**
  * Mixes placement messages for overlaps and report boundaries with the three shared digit-count
  * entries. The final entry, about fixed-width posting descriptions, has no trailing newline and
  * ends at the caret of "^^/view^".
  */
 private static final String  MESSAGE_SCRIPTS_TextBlockTermMessages =
         "^layout:TextBlockTermMessages^" +
         "^view:messages^" +
         "^message:ChangeCausesOverlap:This change would cause data to overlap.\n" +
         "^^message:ColumnCausesOverlap:Making this a column would overlap over report fields.\n" +
         "^^message:ChangeOutsideBoundary:This change would cause data to extend beyond the edge of the report.\n" +
         "^^message:cannotSetAllDigitsToZero:There must be at least one digit before or after the decimal.\n" +
         "^^message:aboveMaxDigitsBefore:The maximum number of digits before the decimal is ~formeverMaximumNumberBefore~.\n" +
         "^^message:aboveMaxDigitsAfter:The maximum number of digits after the decimal is ~formeverMaximumNumberAfter~.\n" +
         "^^message:ChangeOutsideGLDescriptionBoundary:The text does not fit in the text block. G/L posting descriptions are fixed width." +
         "^^/view^^/layout^";


 /**
  * ~character~ shows the rejected character inside quotes and ~maximum width~ carries the width
  * limit. Four of these spaced keys, Invalid Character, Exceeds Maximum Width, Cannot Delete
  * Beyond End and the two move limits, also appear in MaskedTextEditorMessages, where Invalid
  * Character and Exceeds Maximum Width are worded differently.
  */
 private static final String  MESSAGE_SCRIPTS_GenericTextEditorMessages =
         "^layout:GenericTextEditorMessages^" +
         "^view:messages^" +
         "^message:Invalid Character:A '~character~' is not valid in this field.\n" +
         "^^message:Exceeds Maximum Width:A field label cannot exceed ~maximum width~ characters.\n" +
         "^^message:Bad backspace:You cannot backspace beyond the beginning of the field.\n" +
         "^^message:Cannot Delete Beyond End:There is no character beyond this to delete.\n" +
         "^^message:Cannot Move Beyond End:You cannot move beyond the end of the label.\n" +
         "^^message:Cannot Move Before Start:You cannot move before the start of the label.\n" +
         "^^/view^^/layout^";


 /**
  * One entry, No Right; MaskedTextEditorMessages defines the same key with the same text in its
  * own block.
  */
 private static final String  MESSAGE_SCRIPTS_MultiLineTextEditorMessages =
         "^layout:MultiLineTextEditorMessages^" +
         "^view:messages^" +
         "^message:No Right:Right arrow not allowed.\n" +
         "^^/view^^/layout^";


 /**
  * Extends the editor set with No Backspace, No Right and No Delete. Its Invalid Character and
  * Exceeds Maximum Width entries reuse the same tokens as GenericTextEditorMessages but word them
  * for pattern input.
  */
 private static final String  MESSAGE_SCRIPTS_MaskedTextEditorMessages =
         "^layout:MaskedTextEditorMessages^" +
         "^view:messages^" +
         "^message:Invalid Character:The input '~character~' does not match the pattern.\n" +
         "^^message:Exceeds Maximum Width:Data cannot exceed ~maximum width~ characters.\n" +
         "^^message:No Backspace:Backspace is not valid in a pattern field such as a code or pattern text.\n" +
         "^^message:No Right:Right arrow not allowed.\n" +
         "^^message:No Delete:Deletes are not allowed in this field.\n" +
         "^^message:Cannot Delete Beyond End:There is no character beyond this to delete.\n" +
         "^^message:Cannot Move Beyond End:You cannot move beyond the end of the label.\n" +
         "^^message:Cannot Move Before Start:You cannot move before the start of the label.\n" +
         "^^/view^^/layout^";


 /**
  * labelCannotBeEmpty here refers to the mask, while the same key in the two atomic field blocks
  * refers to the part name.
  */
 private static final String  MESSAGE_SCRIPTS_PatternTextDataSubComponentMessages =
         "^layout:PatternTextDataSubComponentMessages^" +
         "^view:messages^" +
         "^message:labelCannotBeEmpty:The mask must have at least one character.\n" +
         "^^/view^^/layout^";


 /**
  * One five-line entry; several of its lines carry trailing spaces before the embedded newline,
  * and the wait time is fixed in the text rather than supplied through a token.
  */
 private static final String  MESSAGE_SCRIPTS_LocalConnectionMessages =
         "^layout:LocalConnectionMessages^" +
         "^view:messages^" +
         "^message:cannotConnect:We are unable to connect you to the Formever Cloud. \n" +
         "This may be due to maintenance at your central office. \n" +
         "Please try again after 15 minutes. \n" +
         "If you cannot connect after repeated tries please  \n" +
         "check your internet connection.  \n" +
         "^^/view^^/layout^";


 /**
  * Boundaries alternate between "\n^^" pairs and a text ending in "^" followed by a literal
  * starting "^message", with the same result. duplicateLogin and loginLockHolderWaring write a
  * colon as ~COLON~, and ~refusal agent~ appears in loginRefused and loginEDWaring; every key is
  * used as spelled here.
  */
 private static final String  MESSAGE_SCRIPTS_SplashMessages =
         "^layout:SplashMessages^" +
         "^view:messages^" +
         "^message:loginMessageActivation:You are being logged in to your account.\n" +
         "^^message:passwordTooShort:The password is too short.\n" +
         "^^message:cannotUseLocalAccountForCloudLogin:You cannot login to the cloud using the Local account.^" +
         "^message:directorNumberMissing:The director number is missing.\n" +
         "^^message:accountNameMissing:The account name is missing.\n" +
         "^^message:invalidLogin:Either the account name or password is invalid.\n" +
         "^^message:directorNotInLocalDatabase:That director has not been set up in the local database.^" +
         "^message:invalidLocalLogin:The password is invalid.\n" +
         "^^message:centralSeizedForSingleDirector:The account is undergoing\n" +
         "maintenance and is not available\n" +
         "to other directors.\n" +
         "^^message:accountSuspended:Login is invalid because your account has been suspended.\n" +
         "Please contact Formever admin for more information.\n" +
         "^^message:duplicateLogin:Login error~COLON~ That Director number\n" +
         "is already logged in\n" +
         "^^message:loginRefusedDueToMaintenance:Maintenance is in progress.\n" +
         "Please wait ten minutes and try again.^" +
         "^message:loginRefusedDueToSuspension:Login error- This account has been suspended.\n" +
         "Please contact Formever support for details.\n" +
         "^^message:loginRefused:We cannot log you in as ~refusal agent~ has instructed us to refuse logins at this time.\n" +
         "^^message:loginEDWaring: ~refusal agent~ has instructed us to refuse logins at this time.\n" +
         "However as Executive Director you are permitted to log in.\n" +
         "^^message:loginLockHolderWaring:Reminder~COLON~ you have stopped other logins.\n" +
         "However as the lock holder you are permitted to log in.\n" +
         "^^/view^^/layout^";


 /**
  * ConfirmText carries ~confirmKeyDescription~ and writes its colon as ~COLON~; an empty line
  * separates its two paragraphs. AcceptButtonText and DeclineButtonText hold the button captions.
  * The closing caret of the layout tag sits alone on the last literal.
  */
 private static final String  MESSAGE_SCRIPTS_LayoutMemoMessages =
         "^layout:LayoutMemoMessages^" +
         "^view:messages^" +
         "^message:ConfirmText:To confirm your instructions press the key combination~COLON~ ~confirmKeyDescription~\n" +
         "\n" +
         "To cancel your instructions press Close(F6) or click the body of this memo\n" +
         "or the 'x' in the corner to dismiss it. " +
         "^^message:AcceptButtonText:ACCEPT" +
         "^^message:DeclineButtonText:DECLINE" +
         "^^/view^" +
         "^/layout" +
         "^";


  /**
   * Wraps each message constant in a new FevString and passes it to the inherited
   * addMessageScript, in the same order as the constants are declared above. Nothing is returned
   * or checked here, so how a malformed script is reported is decided by the base class. A new
   * message constant is registered by this class only if a call for it is added here.
   */
  private void loadLayoutMessageScripts() {
        // The first block registered; the rest follow top to bottom in declaration order.
        addMessageScript(new FevString(MESSAGE_SCRIPTS_MasterMainFormPanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_ReportPanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_ExportPanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_MasterFormMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_TopLevelDataEntryFormPanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_ReportActionPadMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_ExportStackMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_ExportActionPadMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_OfficeMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_CodeFieldPanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_choicePanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_ListPanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_PatternTextFieldMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_LabelComponentMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_AtomicFieldPanelDataComponentCodeMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_DescriptionDataComponentMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_QuantityDataComponentMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_AtomicFieldPanelDataComponentPatternTextMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_MultiLineTextComponentMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_AtomicFieldPanelUnitComponentMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_CentralLocationMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_InstallFormKitOperationMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_FormDesignOperationMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_CurrencyExchangePanelMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_cloudManagementRequestMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_DefinitionListItemMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_ConstantExpressionMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_TextBlockExpressionMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_addSubExpressionMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_formStackOperationArithmeticExpressionMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_multDivExpressionMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_lookupExpressionMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_TextBlockTermMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_GenericTextEditorMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_MultiLineTextEditorMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_MaskedTextEditorMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_PatternTextDataSubComponentMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_LocalConnectionMessages));
        addMessageScript(new FevString(MESSAGE_SCRIPTS_SplashMessages));
        // The last message block added; loadLayoutMemoScripts runs only after this returns.
        addMessageScript(new FevString(MESSAGE_SCRIPTS_LayoutMemoMessages));
    }

    /**
     * Memo scripts use ^view:memo^ and put their text inside a group named body whose attributes
     * follow the name as pairs: indent;3 and backgroundColor;transparent, with ':' between pairs
     * and ';' between name and value. Groups, views and layouts close in reverse order, ^/group^
     * then ^/view^ then ^/layout^. ~form description~ names the form that cannot be filed.
     */
    private static final String MEMO_SCRIPT_cannotPostUnbalancedTransactionMemo =
            "^layout:cannotPostUnbalancedTransactionMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "This transaction form ~form description~ cannot be filed because the postings do not balance. \n"
                    + "\n"
                    + "Correct the postings and refile the form.\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Body only, with no named subgroups and no placeholders; the single sentence has no trailing
     * newline.
     */
    private static final String MEMO_SCRIPT_FiscalYearCalendarErrorMemo =
            "^layout:FiscalYearCalendarErrorMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The fiscal year cannot be confirmed because there is an error in the calendar."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * ~form description~ names the form; the text itself states the rule it refers to, a key of at
     * least 6 digits, which this class does not check.
     */
    private static final String MEMO_SCRIPT_SecurityKeyInvalid =
            "^layout:SecurityKeyInvalid^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "This form ~form description~ cannot be filed. \n"
                    + "\n"
                    + "The security key is invalid. It must be at least 6 digits.\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Nested groups pick among paragraphs. Inside body sit newForm and existingForm, and
     * existingForm holds changedThisPeriod, hasOneFutureChange and hasSeveralFutureChanges. At the
     * end the three ^/group^ tags in a row close hasSeveralFutureChanges, then existingForm, then
     * body, so the three inner groups belong to existingForm. ~form name~, ~period name~, ~future
     * period name~ and ~future period list~ are left for the caller.
     */
    private static final String MEMO_SCRIPT_entityPostConfirmationMemo =
            "^layout:entityPostConfirmationMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Posting ~form name~ \n"
                    + "\n"
                    + "^group:newForm^"
                        + "This new form ~form name~ is a ~period name~ form."
                        + "\n"
                        + "It will be useable in this period and following ones, but not in any previous period."
                    + "^/group^"
                    + "^group:existingForm^"
                        + "^group:changedThisPeriod^"
                            + "This form was previously changed in the current period (~period name~)."
                            + "\n"
                            + "Your new changes will overwrite the previous changes."
                        + "^/group^"
                        + "^group:hasOneFutureChange^"
                            + "This form has been changed in the future period (~future period name~)."
                            + "\n"
                            + "This version of the form will be valid until that period, and then the future change will take effect."
                        + "^/group^"
                        + "^group:hasSeveralFutureChanges^"
                            + "This form was other versions in future periods:"
                            + "\n"
                            + " (~future period list~)."
                            + "\n"
                            + "This version will be in effect until the first future period when there is a change."
                        + "^/group^"
                    + "^/group^"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Body only, opening with an embedded newline inside the same literal as its sentence; the
     * group number in the text is fixed wording, not a token.
     */
    private static final String MEMO_SCRIPT_onlyEDCanCreateNewDirectorMemo =
            "^layout:onlyEDCanCreateNewDirectorMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\nOnly Directors in Director Group 0001 can create new Directors. "
                    + "\n"
                    +"^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * existDependentMasterForms and existDependentReports are siblings inside body even though the
     * source indents the second differently. Each group carries its own list token,
     * ~dependentMasterForms~ or ~dependentReportMasterForms~, and a final newline after the groups
     * sits in body itself.
     */
    private static final String MEMO_SCRIPT_masterFormCloseConfirmation =
            "^layout:masterFormCloseConfirmation^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Confirm closing master form: ~form name~ \n"
                    + "\n"
                    + "PLEASE NOTE any changes you have just made will be discarded."
                    + "\n"
                    + "\n"
                    + "^group:existDependentMasterForms^"
                    + "\nThe following master forms presently being edited depend on"
                        + "\ndefinitions in this master form and will be closed as well:"
                        + "\n~dependentMasterForms~"
                        + "\n"
                    + "^/group^"
                        + "^group:existDependentReports^"
                        + "\nThe following reports depend on definitions in this master form and will be closed as well:"
                        + "\n~dependentReportMasterForms~"
                        + "\n"
                    + "^/group^"
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Carries ~numberUSBKeysOrdered~ and ~cost of order~; the amount text is supplied entirely by
     * the caller.
     */
    private static final String MEMO_SCRIPT_ConfirmUSBPurchaseMemo =
            "^layout:ConfirmUSBPurchaseMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Action required: Confirm USB Security Key purchase\n"
                    + "\n"
                    + "You have ordered ~numberUSBKeysOrdered~ USB Security Keys.\n"
                    + "This amount of ~cost of order~ will be charged to your credit card.\n"
                    + "\n"
                    + "Please confirm authorization of this charge.\n"
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * The toomany group holds the overflow notice with ~numberIssues~ and ~maxIssuesDisplayed~;
     * with 40 issues and a limit of 10 it would read "There are 40 issues..." then "The first 10
     * follow". ~issues~ sits after that group's close, inside body, so the issue list is outside
     * toomany.
     */
    private static final String MEMO_SCRIPT_masterFormHasIssues =
            "^layout:masterFormHasIssues^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Problem filing the master form: ~form name~\n"
                    + "\n"
                    + "This master form cannot be filed as it has the following issues:"
                        + "^group:toomany^"
                        + "\n"
                        + "There are ~numberIssues~ issues, which is too many to list.\n"
                        + "\n"
                        + "The first ~maxIssuesDisplayed~ follow: "
                    + "^/group^"
                    + "\n"
                    + "\n"
                    + "~issues~"
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Body only, with no placeholders; its second sentence is split over two literals by an
     * embedded newline.
     */
    private static final String MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseMasterFormsStillBeingEdited =
            "^layout:cannotLeaveFiscalCalendarPeriodBecauseMasterFormsStillBeingEdited^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Action required: Close open forms before changing accounting period\n"
                    + "\n"
                    + "All master forms open for editing or viewing must be closed before changing"
                    + "\n"
                    + "accounting  periods."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * A body of fixed lines with no placeholders; some embedded newlines sit on literals indented
     * further than their neighbours, but indentation does not change the concatenated text.
     */
    private static final String MEMO_SCRIPT_CommunicationsFailureMemo=
            "^layout:CommunicationsFailureMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "There seems to be a problem with the communications\n"
                    + "to your central office.\n"
                    + "\n"
                    + "It may be a problem with the central office server"
                                + "\n"
                    + "in which case communications should be restored soon.\n"
                    + "\n"
                    + "It could be a network problem at your location. \n"
                    + "\n"
                    + "If communication is not restored shortly please contact"
                        + "\n"
                    + "your local network administration for assistance.\n"
                    + "\n"
                    + "Press the SPACE BAR or any other key to finish closing"
                        + "\n"
                    + "your local office"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * This constant places the "+" at the end of each line rather than the start; the concatenated
     * text is the same. ~issues~ carries the list and ~form description~ names the form.
     */
    private static final String MEMO_SCRIPT_cannotPostDueToErrorsMemo =
            "^layout:cannotPostDueToErrorsMemo^" +
                    "^view:memo^" +
                    "^group:body:indent;3:backgroundColor;transparent^" +
                    "\n" +
                    "Problem filing ~form description~ \n" +
                    "\n" +
                    "There are some issues with the form preventing it" +
                    "\n" +
                    "from filing at your Formever Central.\n" +
                    "\n" +
                    "The issues are:" +
                    "\n" +
                    "~issues~" +
                    "\n" +
                    "\n" +
                    "^/group^" +
                    "^/view^" +
                    "^/layout^\n";
    /**
     * Body only, fixed text over several literals; no placeholders.
     */
    private static final String MEMO_SCRIPT_notInFormDesignMode =
            "^layout:notInFormDesignMode^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Not in Form Design mode, the master form can be viewed but not saved.\n"
                    + "\n"
                    + "This form can be opened to inspect the deeper levels. Changes"
                            + "\n"
                    + "will not be saved because you are not in Form Design mode."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Body only, two paragraphs separated by a blank line; no placeholders.
     */
    private static final String MEMO_SCRIPT_cannotEditAnotherDirectorForm =
            "^layout:cannotEditAnotherDirectorForm^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You are not authorized to edit another Director's form.\n"
                    + "\n"
                    + "If you require this level of access please contact your Executive Director."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * ~numberFormKitTradingCurrencies~ appears twice and ~numberTradingCurrencies~ once, so the
     * caller fills the same token in two places.
     */
    private static final String MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseFormKitTradingCurrenciesNotSet =
            "^layout:cannotLeaveFiscalCalendarPeriodBecauseFormKitTradingCurrenciesNotSet^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Number of currencies doesn't match form kit\n"
                    + "\n"
                    + "This system is based on a form kit that has ~numberFormKitTradingCurrencies~ trading currencies\n"
                    + "and you have only defined ~numberTradingCurrencies~.\n"
                    + "\n"
                    + "You must define at least ~numberFormKitTradingCurrencies~trading currencies."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Four sibling groups sit inside body: newMasterFormPrelude, changedMasterFormPrelude,
     * changedMasterFormAlreadyChangedPostlude and existMasterFormsDependedOn. The first four
     * closing ^/group^ tags each end one of these, and the fifth closes body. ~form name~,
     * ~periodName~ and ~MasterFormsDependedOn~ are the tokens.
     */
    private static final String MEMO_SCRIPT_exportMasterFormPostConfirmation =
              "^layout:exportMasterFormPostConfirmation^"
            + "^view:memo^"
                      + "^group:body:indent;3:backgroundColor;transparent^"
                          + "\n"
                          + "^group:newMasterFormPrelude^"
                              + "Filing the export design: ~form name~."
                              + "\n"
                              + "\n"
                              + "This is a ~periodName~ export design."
                              + "\n"
                              + "\n"
                              + "It will be usable in this period and following ones."
                              + "\n"
                              + "\n"
                          + "^/group^"
                      + "^group:changedMasterFormPrelude^"
                          + "Filing a change to the export design: ~form name~."
                          + "\n"
                          + "\n"
                          + "These changes will be in effect starting in ~periodName~."
                          + "\n"
                          + "\n"
                      + "^/group^"
                      + "^group:changedMasterFormAlreadyChangedPostlude^"
                          + "\n"
                          + "\n"
                          + "There is already an export design for this period."
                          + "\n"
                          + "Posting this change will supersede those versions with this one."
                          + "\n"
                          + "\n"
                          + "^/group^"
                      + "^group:existMasterFormsDependedOn^"
                          + "\n"
                          + "This export design depends on the following master forms presently being edited,"
                          + "\n"
                          + "consequently they will be posted as well:"
                          + "\n"
                          + "~MasterFormsDependedOn~"
                          + "\n"
                          + "\n"
                      + "^/group^"
                      + "^/group^"
            + "^/view^"
            + "^/layout^\n";
   /**
    * Body only; the second warning line is indented with spaces so that it lines up under the
    * first in the fixed text.
    */
   private static final String MEMO_SCRIPT_createFiscalYearConfirmationMemo =
            "^layout:createFiscalYearConfirmationMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Creating a fiscal year as defined.\n"
                    + "\n"
                    + "ATTENTION: ONCE A FISCAL YEAR IS SET IT CANNOT BE CHANGED.\n"
                    + "           PLEASE ENSURE THAT IT IS CORRECT.\n"
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Carries ~form code~ and ~reserver~; the extra source indentation of its tags does not change
     * the concatenated text.
     */
    private static final String MEMO_SCRIPT_codeReservedByAnotherDirector =
                "^layout:codeReservedByAnotherDirector^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "The code ~form code~ has been reserved by ~reserver~."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, two paragraphs separated by a blank line; no placeholders.
     */
    private static final String MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseHomeCurrencyNotSet =
                "^layout:cannotLeaveFiscalCalendarPeriodBecauseHomeCurrencyNotSet^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You must confirm your home currency before leaving Admin mode. "
                    + "\n"
                    + "\n"
                    + "Use the CURRENCY EXCHANGE to set up currencies."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Heading line, blank line and one sentence, all fixed text inside body.
     */
    private static final String MEMO_SCRIPT_NoPrinterMemo =
                "^layout:NoPrinterMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Printer Problem"
                        + "\n"
                        + "\n"
                        + "There does not seem to be a printer on your system."
                        + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * ~form description~ names the form; the password rule in the text is fixed wording, not
     * checked or filled here.
     */
    private static final String MEMO_SCRIPT_cannotPostPasswordNotValidMemo =
                "^layout:cannotPostPasswordNotValidMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Invalid password format for ~form description~ \n"
                        + "\n"
                        + "A director password must be at least"
                        + "\n"
                        + "6 characters long and include a letter,"
                        + "\n"
                        + "a number, and a special character."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * masterFormsBeingEdited and reportsBeingDesigned are sibling groups inside body, with ~list
     * of edited master form names~ and ~list of edited report names~ in them. The reports group
     * starts with two newlines, which separate its heading from the master form list above it.
     */
    private static final String MEMO_SCRIPT_directorGroupFormMustDealWithMasterFormsAndReportsBeingEditedMemo =
                "^layout:directorGroupFormMustDealWithMasterFormsAndReportsBeingEditedMemo^"
                + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Action required: Close open forms and reports before editing the Director Group Form"
                    + "\n\n"
                    + "^group:masterFormsBeingEdited^"
                        + "The following master forms are currently open:"
                        + "\n"
                        + "~list of edited master form names~"
                        + "^/group^"
                        + "^group:reportsBeingDesigned^"
                        + "\n\n"
                        + "The following report definitions are currently open:"
                        +"\n"
                        + "~list of edited report names~"
                        + "^/group^"
                    + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Like entityPostConfirmationMemo but flatter: changedThisPeriod, hasOneFutureChange and
     * hasSeveralFutureChanges sit directly in body, with no existingForm wrapper, so the two final
     * ^/group^ tags close the last of them and then body.
     */
    private static final String MEMO_SCRIPT_entityDeactivationConfirmationMemo =
                "^layout:entityDeactivationConfirmationMemo^"
                + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Action required: Confirm deactivating ~form name~ ~form code~  "
                    + "\n"
                    + "\n"
                    + "^group:changedThisPeriod^"
                    + "This form was previously changed in the current period (~period name~)."
                    + "\n"
                    + "This deactivation will nullify those changes."
                    + "^/group^"
                    + "^group:hasOneFutureChange^"
                    + "This form has been changed in the future period (~future period name~)."
                    + "\n"
                    + "This form will be reactivated in that period."
                    + "^/group^"
                    + "^group:hasSeveralFutureChanges^"
                    + "This form has been changed in future periods:"
                    + "\n"
                    + " (~future period list~)."
                    + "\n"
                    + "This form will be reactivated starting in the first of these periods."
                    + "^/group^"
                    + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, two paragraphs; no placeholders.
     */
    private static final String MEMO_SCRIPT_cannotEditOwnDirectorForm =
                "^layout:cannotEditOwnDirectorForm^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You do not have access to edit your Director form.\n"
                        + "\n"
                        + "If you require this level of access please contact your Executive Director."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~list of required fields~ sits on its own line between newlines; ~form description~ names
     * the form.
     */
    private static final String MEMO_SCRIPT_cannotPostRequiredFieldMissingMemo =
                "^layout:cannotPostRequiredFieldMissingMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Error filing ~form description~ "
                        + "\n"
                        + "\n"
                        + "The following required field(s) must be entered: "
                        + "\n"
                        + "~list of required fields~"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, fixed text over three lines; no placeholders.
     */
    private static final String MEMO_SCRIPT_cannotEditMasterForm =
                "^layout:cannotEditMasterForm^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You do not have authorization to edit master forms\n"
                        + "\n"
                        + "If you require this level of access,\n"
                        + "please contact your Executive Director."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only; the text ends with a newline inside the group.
     */
    private static final String MEMO_SCRIPT_cannotViewAnotherDirectorForm =
                "^layout:cannotViewAnotherDirectorForm^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You do not have authorization to view another Director's Director Form\n"
                        + "\n"
                        + "Please contact your Executive Director if you need this level of access."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, fixed text; no placeholders.
     */
    private static final String MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseFiscalCalendarNotSetUp =
                "^layout:cannotLeaveFiscalCalendarPeriodBecauseFiscalCalendarNotSetUp^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "A fiscal calendar must be set up before moving to an accounting period\n"
                        + "\n"
                        + "Set up at least one fiscal year using the FISCAL YEAR MANAGER."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, three fixed sentences over separate lines.
     */
    private static final String MEMO_SCRIPT_lookButNoEditMasterForm =
                "^layout:lookButNoEditMasterForm^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Information: This master form can be viewed but not changed\n"
                        + "\n"
                        + "You have authorization to view all levels of master forms, but not to change them."
                        + "\n"
                        + "If you require authorization to make changes, please contact your Executive Director."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body holds one sentence with ~form code~ and ~reserver~ and no leading newline.
     */
    private static final String MEMO_SCRIPT_transactionPostConfirmationMemo =
                "^layout:transactionPostConfirmationMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "The code ~form code~ has been reserved by ~reserver~."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Heading, blank line and one sentence, all fixed text inside body.
     */
    private static final String MEMO_SCRIPT_GregorianCalendarErrorMemo =
                "^layout:GregorianCalendarErrorMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Calendar Error"
                        + "\n"
                        + "\n"
                        + "There is an error in the GREGORIAN calendar."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, fixed text; no placeholders.
     */
    private static final String MEMO_SCRIPT_CannotCreateFormAsPeriodIsLocked =
                "^layout:CannotCreateFormAsPeriodIsLocked^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You cannot create a new form because the period is locked."
                        + "\n"
                        + "\n"
                        + "Period locking is done in Admin Mode by authorized Directors."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body starts straight with the sentence, without the leading newline most memos here use.
     */
    private static final String MEMO_SCRIPT_cannotViewExecutiveDirectorForm =
                "^layout:cannotViewExecutiveDirectorForm^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "Only the Executive Director can view "
                        + "\n"
                        + "the Executive Director's Director form."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Ends at ^/layout^ without the trailing newline most memos above carry.
     */
    private static final String MEMO_SCRIPT_cannotPostAsFormIsVoidedMemo =
                "^layout:cannotPostAsFormIsVoidedMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Cannot file ~form description~ because it has been voided. "
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^";
    /**
     * ~list of exchange rate fields~ holds the list of fields to correct, and ~form description~
     * names the form.
     */
    private static final String MEMO_SCRIPT_cannotPostExchangeRateFieldIsZeroMemo =
                "^layout:cannotPostExchangeRateFieldIsZeroMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Action required for ~form description~ "
                        + "\n"
                        + "\n"
                        + "Exchange rate fields cannot be zero. Please correct the following field(s):"
                        + "\n"
                        + "~list of exchange rate fields~"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body holds a heading and a fixed sentence with no leading newline and no placeholders.
     */
    private static final String MEMO_SCRIPT_calendarErrors =
                "^layout:calendarErrors^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "Problem with Gregorian Change"
                        + "\n"
                        + "\n"
                        + "TEXT NEEDS UPDATING"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~centralMessageText~ forms the whole message body between fixed heading and blank lines, so
     * its content comes entirely from the caller.
     */
    private static final String MEMO_SCRIPT_FormeverAdminMemo =
                "^layout:FormeverAdminMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Message from Formever Admin"
                        + "\n"
                        + "\n"
                        + "~centralMessageText~"
                        + "\n"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, one fixed sentence.
     */
    private static final String MEMO_SCRIPT_noActionProcedureSetUp =
                "^layout:noActionProcedureSetUp^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "There is no action associated with this button."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form description~ names the form; the rest is fixed text.
     */
    private static final String MEMO_SCRIPT_cannotPostDueToFailedUSBKeyValidationMemo =
                "^layout:cannotPostDueToFailedUSBKeyValidationMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Error filing ~form description~ "
                        + "\n"
                        + "\n"
                        + "The USB key didn't validate. "
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, two fixed paragraphs.
     */
    private static final String MEMO_SCRIPT_cannotPostMasterForm =
                "^layout:cannotPostMasterForm^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You do not have sufficient permissions to file this master form.\n"
                        + "\n"
                        + "If you require that level of access please contact the Executive Director."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form description~ names the form; the requirement text is fixed.
     */
    private static final String MEMO_SCRIPT_NoDirectorGroup =
                "^layout:NoDirectorGroup^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Error filing ~form description~ "
                        + "\n"
                        + "\n"
                        + "This form must have a valid Director Group."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form description~ names the form; the remaining lines explain the primary and backup key
     * rule in fixed text.
     */
    private static final String MEMO_SCRIPT_EDSecurityKeysCannotHaveBackupWithoutPrimary =
                "^layout:EDSecurityKeysCannotHaveBackupWithoutPrimary^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Error filing ~form description~ "
                        + "\n"
                        + "\n"
                        + "You have removed the primary USB security key ID but "
                        + "\n"
                        + "still have a backup. "
                        + "\n"
                        + "\n"
                        + "You must remove the backup or enter a new primary."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, several fixed paragraphs with no tokens; the text includes a web address as plain
     * text, not as a link tag.
     */
    private static final String MEMO_SCRIPT_CannotAddNewDirectorGroupMemo =
                "^layout:CannotAddNewDirectorGroupMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You must be a cloud user to create a new Director Group.\n"
                        + "\n"
                        + "Director Groups are used to control access to your data when there are multiple Directors.\n"
                        + "\n"
                        + "Because free mode accounts have only one Director, there is no need for "
                        + "\n"
                        + "additional Director Groups. "
                        + "\n"
                        + "\n"
                        + "As well as multiple directors, the cloud provides secure backup, encrypted data, and access from anywhere.\n"
                        + "\n"
                        + "To sign up for a cloud account or for more information, visit: www.product-site.example "
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~number minutes~ and ~office close reason~ are both supplied by the caller; the reason sits
     * on its own line.
     */
    private static final String MEMO_SCRIPT_OfficeClosingMemo =
                "^layout:OfficeClosingMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "SHUTDOWN NOTIFICATION"
                        + "\n"
                        + "\n"
                        + "Your Formever local office has to close in ~number minutes~ minute(s)."
                        + "\n"
                        + "~office close reason~"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form description~ names the form; the rest is fixed text.
     */
    private static final String MEMO_SCRIPT_cannotPostMixedCurrencyWithoutExchangeGainLossMemo =
                "^layout:cannotPostMixedCurrencyWithoutExchangeGainLossMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Action Required before filing ~form description~ "
                        + "\n"
                        + "\n"
                        + "The postings generated by this transaction are mixed currency."
                        + "\n"
                        + "You must post the realized exchange gain/loss."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~editLockHolder~ stands alone on the final line inside body.
     */
    private static final String MEMO_SCRIPT_formBeingEditedByAnotherDirector =
                "^layout:formBeingEditedByAnotherDirector^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "The form you wish to edit is already being edited by:"
                        + "\n"
                        + "~editLockHolder~"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, fixed text; like CannotAddNewDirectorGroupMemo it mentions a web address as plain
     * text.
     */
    private static final String MEMO_SCRIPT_CannotAddNewDirectorMemo =
                "^layout:CannotAddNewDirectorMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "To create multiple directors you must have a cloud account. "
                        + "\n"
                        + "\n"
                        + "As well as multiple directors, the cloud provides secure backup, encrypted data, and access from anywhere.\n"
                        + "\n"
                        + "To sign up for a cloud account or for more information, visit (www.product-site.example)."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Besides groups, this memo uses two other inline tags: ^link:...^ carrying a name, a target
     * and the visible words privacy policy, and ^DataEntry:OptInEmail:email^, which places an
     * entry item named OptInEmail inside the text. invalidEmailGroup is nested in body and closes
     * right before body does, so the two ^/group^ tags in a row close it and then body.
     */
    private static final String MEMO_SCRIPT_OptInMemo =
            "^layout:OptInMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Opt-In for Performance Measurement and Update Notices\n"
                    + "\n"
                    + "Welcome to Formever!\n"
                    + "\n"
                    + "To help us continually improve the performance of Formever, would you be willing to allow us\n" +
                    "to automatically collect anonymous usage data such as response times, IP address, opening and\n" +
                    "closing events, usage statistics and crash events? \n" +
                    "\n" +
                    "And, in the event of a crash, would you allow transmission of a system log to help us \n" +
                    "identify and fix any bugs? \n" +
                    "\n" +
                    "Only statistical data on the performance of the system is sent, never any of the forms within your database.\n" +
                    "This data is never associated with any personal identification.  (See our " +
                    "                 ^link:privacyPolicy:product-site.example/privacy_policy:privacy policy^)" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "Would like to receive notices from Formever?  If you supply us with an email address,\n" +
                    "we will send you notices, notifications of new updates and important news about Formever\n" +
                    "\n"+
                    "Email address:   ^DataEntry:OptInEmail:email^"+
                    "\n" +
                    "^group:invalidEmailGroup^" +
                    "The email address you have entered is not valid.^/group^" +
                    "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Body only with ~form name~; one sentence.
     */
    private static final String MEMO_SCRIPT_shredConfirmation =
                "^layout:shredConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Confirm that you wish to deactivate the ~form name~ master form."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~export name~ names the export definition; the closing note is fixed text.
     */
    private static final String MEMO_SCRIPT_exportCloseConfirmation =
                "^layout:exportCloseConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Confirm request to close export definition ~export name~."
                        + "\n"
                        + "\n"
                        + "PLEASE NOTE this will mean that any changes you have done so far will be discarded."
                        + "\n"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * The layout name inside the string, exportSavingError, differs in style from the constant
     * name. ~file path~ names the file that could not be saved.
     */
    private static final String MEMO_SCRIPT_EXPORT_SAVING_ERROR =
            "^layout:exportSavingError^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "There was an error saving file: ~file path~."
                    + "\n"
                    + "Make sure it is not open in another program. "
                    + "\n"
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^\n";
    /**
     * Body only, fixed text; no placeholders.
     */
    private static final String MEMO_SCRIPT_inFormDesignModeCannotPost =
                "^layout:inFormDesignModeCannotPost^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "In Form Design mode - cannot file Data Entry Forms"
                        + "\n"
                        + "\n"
                        + "Data forms (except Director Group forms) cannot be filed "
                        + "\n"
                        + "when a system is in Form Design Mode."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form description~ names the form; the security-level rule is fixed wording.
     */
    private static final String MEMO_SCRIPT_securityLevelBAccountEDMustHaveBackupUSBKeyMemo =
                "^layout:securityLevelBAccountEDMustHaveBackupUSBKeyMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Cannot file ~form description~ "
                        + "\n"
                        + "\n"
                        + "Your account is a Security Level B account."
                        + "\n"
                        + "\n"
                        + "The Executive Director must have two USB key IDs on the Director form."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * The whole body is one token followed by a space and a newline; no other text is supplied
     * here.
     */
    private static final String MEMO_SCRIPT_referenceMustBeSet =
                "^layout:referenceMustBeSet^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        // this must have the exception text inserted!!
                        + "~reference exception text~ "
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Ends at ^/layout^ with no trailing newline. Two of its literals place the "+" at the end of
     * the line instead of the start; the concatenated text is unchanged.
     */
    private static final String MEMO_SCRIPT_cannotCreateNewMasterFormOutsideFormDesignMode =
                "^layout:cannotCreateNewMasterFormOutsideFormDesignMode^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You cannot create or edit master forms because you "
                        + "\n"
                        + "are not in 'Form Design' mode."
                        + "\n"
                        + "\n"
                        + "\n"
                        + "To create new master forms, or to file"
                        + "\n"
                        + "changes to an existing master form, enter" +
                        "\n"
                        + "Admin mode and go to the Form Design section" +
                        "\n"
                        + "of the Admin Operations widget."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^";
    /**
     * Body only, one sentence over two lines; no placeholders.
     */
    private static final String MEMO_SCRIPT_inFormDesignModeCannotCreateNew =
                "^layout:inFormDesignModeCannotCreateNew^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You cannot create new data forms when you are in"
                        + "\n"
                        + "Form Design Mode."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~list of incomplete fields~ sits between newlines; ~form description~ names the form.
     */
    private static final String MEMO_SCRIPT_cannotPostIncompleteFields =
                "^layout:cannotPostIncompleteFields^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Action required before filing ~form description~ "
                        + "\n"
                        + "\n"
                        + "The following must be either empty or completely filled in."
                        + "\n"
                        + "~list of incomplete fields~"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * masterFormsBeingEdited and reportsBeingDesigned are siblings inside body, and the newline
     * after them belongs to body, not to either group.
     */
    private static final String MEMO_SCRIPT_timeMachineChangePeriodConfirmation =
                "^layout:timeMachineChangePeriodConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Attention: Changing accounting periods will close all open master forms and report designs."
                        + "\n"
                        +"\n"
                        + "^group:masterFormsBeingEdited^"
                            + "The following master forms are open:"
                            + "\n"
                            +"\n"
                            + "~list of edited master form names~"
                            + "^/group^"
                            + "^group:reportsBeingDesigned^"
                            + "The following reports designs are open:"
                            +"\n"
                            + "~list of edited report names~"
                            + "^/group^"
                        + "\n"
                    + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Same two sibling groups as timeMachineChangePeriodConfirmation, but here each list line
     * inside the master form group is followed by a newline within that group, and body ends with
     * no extra newline after the groups.
     */
    private static final String MEMO_SCRIPT_timeMachineEnterAdminModeConfirmation =
                "^layout:timeMachineEnterAdminModeConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Attention: Changing to Admin mode will close all open master forms and report designs."
                        + "\n"
                        +"\n"
                        +"^group:masterFormsBeingEdited^"
                            + "The following master forms are open:"
                            + "\n"
                            + "~list of edited master form names~"
                            + "\n"
                            +"^/group^"
                            + "^group:reportsBeingDesigned^"
                            + "The following report designs are open:"
                            + "\n"
                            +"~list of edited report names~"
                            +"^/group^"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only with ~form name~; one sentence.
     */
    private static final String MEMO_SCRIPT_transactionVoidConfirmationMemo =
                "^layout:transactionVoidConfirmationMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Please confirm instructions to void this ~form name~ form."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body starts straight with the sentence containing ~form name~ and ~reserver~, without a
     * leading newline; the literals put "+" at the end of the line.
     */
    private static final String MEMO_SCRIPT_masterFormLocked =
                "^layout:masterFormLocked^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "The ~form name~ master form cannot be edited. It is already" +
                        "\n" +
                        "being edited by ~reserver~." +
                        "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form description~ names the form; the remaining lines state the USB key requirement in
     * fixed text.
     */
    private static final String MEMO_SCRIPT_securityLevelBAccountMustHaveUSBKeyMemo =
                "^layout:securityLevelBAccountMustHaveUSBKeyMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Action required: You must enter a USB key to file ~form description~. "
                        + "\n"
                        + "\n"
                        + "Your account is a Security Level B account."
                        + "\n"
                        + "All directors must have a valid USB key ID on their Director Form."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only with ~form name~; one sentence.
     */
    private static final String MEMO_SCRIPT_deActivationConfirmation =
                "^layout:deActivationConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Confirm that you wish to deactivate this report design ~form name~."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * The cloud group holds only the sentence about sending a report and sits inside body; the
     * closing instruction lies outside that group.
     */
    private static final String MEMO_SCRIPT_FatalErrorMemo =
                "^layout:FatalErrorMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Your local office has encountered an internal error."
                        + "\n"
                        + "^group:cloud^"
                            + "A report has been sent to your Central Office."
                            + "\n"
                        + "^/group^"
                        + "\n"
                        + "\n"
                        + "Please press the SPACE BAR or any other key to finish closing"
                        + "\n"
                        + "your local office. You can then restart Formever."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, fixed text naming a key combination in plain words rather than a token.
     */
    private static final String MEMO_SCRIPT_directorFormRequiresConfirmation =
                "^layout:directorFormRequiresConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Please press Alt-1 to confirm creating this new director."
                        + "\n"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * The same four sibling groups as exportMasterFormPostConfirmation, worded for report designs
     * and using ~form name~, ~periodName~ and ~MasterFormsDependedOn~; the fifth ^/group^ closes
     * body.
     */
    private static final String MEMO_SCRIPT_reportMasterFormPostConfirmation =
                "^layout:reportMasterFormPostConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "^group:newMasterFormPrelude^"
                            + "Filing the report design: ~form name~."
                            + "\n"
                            + "\n"
                            + "PLEASE NOTE this is a ~periodName~ report design."
                            + "\n"
                            + "\n"
                            + "It will be usable in this period and following ones."
                            + "\n"
                        + "^/group^"
                        + "^group:changedMasterFormPrelude^"
                            + "Changing the report design: ~form name~."
                            + "\n"
                            + "PLEASE NOTE we will use these changes starting in ~periodName~."
                            + "\n"
                        + "^/group^"
                        + "^group:changedMasterFormAlreadyChangedPostlude^"
                            + "\n"
                            + "\n"
                            + "There is already a report design for this period."
                            + "\n"
                            + "Filing this change will supersede those versions with this one."
                            + "\n"
                        + "^/group^"
                        + "^group:existMasterFormsDependedOn^"
                            + "\n"
                            + "This report design depends on on the following master forms presently being edited,"
                            + "\n"
                            + "consequently they will be filed as well:"
                            + "\n"
                            + "~MasterFormsDependedOn~"
                            + "\n"
                            + "\n"
                        + "^/group^"
                    + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * The toomany group sits inside body after the opening sentence and holds ~numberIssues~ and
     * ~maxIssuesDisplayed~; ~issues~ follows outside that group.
     */
    private static final String MEMO_SCRIPT_reportMasterFormHasIssues =
                "^layout:reportMasterFormHasIssues^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Error filing the report design: ~form name~. "
                        + "\n"
                        + "\n"
                        + "This report design cannot be filed as it has the following issues."
                        + "^group:toomany^"
                            + "There are ~numberIssues~ issues, which is too many to list.\n"
                            + "The first ~maxIssuesDisplayed~ follow: "
                        + "^/group^"
                        + "\n"
                        + "~issues~"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form code~, ~form name~ and ~futurePeriodCreationNote~ are all caller-supplied; the last
     * stands alone after a blank line.
     */
    private static final String MEMO_SCRIPT_codeAlreadyExistsMemo =
                "^layout:codeAlreadyExistsMemo^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "The code ~form code~ has already been assigned to"
                        + "\n"
                        + "another ~form name~ form."
                        + "\n"
                        + "\n"
                        + "~futurePeriodCreationNote~ "
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~form description~ names the form; the rule about the two keys is fixed text.
     */
    private static final String MEMO_SCRIPT_EDSecurityKeysMustBeDifferent =
                "^layout:EDSecurityKeysMustBeDifferent^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Error filing ~form description~. "
                        + "\n"
                        + "\n"
                        + "The primary and secondary USB security keys cannot be the same."
                        + "\n"
                        + "Please change one of them and re-file the form."
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, fixed text split over several short lines.
     */
    private static final String MEMO_SCRIPT_notEnoughRightsToCreateNewMasterForm =
                "^layout:notEnoughRightsToCreateNewMasterForm^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "You do not have the authorization "
                        + "\n"
                        + "to create new master forms."
                        + "\n"
                        + "\n"
                        + "Consult with your Executive Director"
                        + "\n"
                        + "if you require that level of access."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Same structure as reportMasterFormHasIssues: a toomany group with ~numberIssues~ and
     * ~maxIssuesDisplayed~, then ~issues~ outside it, both inside body.
     */
    private static final String MEMO_SCRIPT_exportMasterFormHasIssues =
                "^layout:exportMasterFormHasIssues^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Problem filing the export design: ~form name~. "
                        + "\n"
                        + "\n"
                        + "This export design has the following issues."
                        + "^group:toomany^"
                            + "\n"
                            + "There are ~numberIssues~ issues, which is too many to list.\n"
                            + "The first ~maxIssuesDisplayed~ follow: "
                        + "^/group^"
                        + "\n"
                        + "~issues~"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * ~report name~ names the design; the closing note is fixed text.
     */
    private static final String MEMO_SCRIPT_reportCloseConfirmation =
                "^layout:reportCloseConfirmation^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Confirm request to close this report design: ~report name~."
                        + "\n"
                        + "\n"
                        + "PLEASE NOTE this will mean that any changes you have done so far will be discarded."
                        + "\n"
                        + "\n"
                        + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * The same four sibling groups as the report and export confirmations, inside body, with
     * wording for master forms and the tokens ~form name~, ~periodName~ and
     * ~MasterFormsDependedOn~.
     */
    private static final String MEMO_SCRIPT_masterFormPostConfirmation =
                "^layout:masterFormPostConfirmation^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "^group:newMasterFormPrelude^"
                            + "Filing the master form: ~form name~"
                            + "\n"
                            + "\n"
                            + "PLEASE NOTE this is a ~periodName~ form."
                            + "\n"
                            + "It will be usable in this period and following ones."
                            + "\n"
                            + "\n"
                        + "^/group^"
                        + "^group:changedMasterFormPrelude^"
                            + "You are making a change to the ~form name~ master form."
                            + "\n"
                            + "\n"
                            + "PLEASE NOTE we will use these changes starting in ~periodName~."
                            + "\n"
                        + "^/group^"
                        + "^group:changedMasterFormAlreadyChangedPostlude^"
                            + "\n"
                            + "\n"
                            + "There is already a master form for this period."
                            + "\n"
                            + "Filing this change will supersede that version with this new one."
                            + "\n"
                            + "\n"
                        + "^/group^"
                        + "^group:existMasterFormsDependedOn^"
                            + "\n"
                            + "This master form depends on the following master forms presently being edited,"
                            + "\n"
                            + "consequently they will be filed as well:"
                            + "\n"
                            + "~MasterFormsDependedOn~"
                            + "\n"
                            + "\n"
                        + "^/group^"
                    + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * oneFutureChange and manyFutureChanges are sibling groups inside body, and both use
     * ~changePeriods~. The opening sentence stops without a full stop so that whichever group's
     * text follows completes it.
     */
    private static final String MEMO_SCRIPT_changedInFuturePeriodNotification =
                "^layout:changedInFuturePeriodNotification^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Cannot edit the master form: ~form name~ "
                        + "\n"
                        + "\n"
                        + "This master form cannot be edited in this period"
                        + "^group:oneFutureChange^"
                            + " because it has been"
                            + "\n"
                            + "changed in the future period(s):"
                            + "\n"
                            + "~changePeriods~"
                            + "\n"
                        + "^/group^"
                        + "^group:manyFutureChanges^"
                            + "because it has been "
                            + "\n"
                            + "changed in the following future period(s):"
                            + "\n"
                            + "~changePeriods~"
                            + "\n"
                        + "^/group^"
                        + "\n"
                    + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Body only, fixed text; the instructions mention a web address as plain text rather than a
     * link tag.
     */
    private static final String MEMO_SCRIPT_ErrorInstallingRestorePointMemo =
            "^layout:ErrorInstallingRestorePointMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "Error moving to restore point"
                        + "\n"
                        + "\n"
                        + "There was an error switching to the restore point. "
                        + "\n"
                        + "\n"
                        + "Please make sure your database is correct. If you cannot restart "
                        + "\n"
                        + "you may have to copy in one of your restore points manually."
                        + "\n"
                        + "\n"
                        + "If that is the case, please consult the forum on the"
                        + "\n"
                        + "website(www.product-site.example) for instructions."
                    + "^/group^"
                    + "^/view^"
                + "^/layout^\n";
    /**
     * Layout name cannotCreateMasterFormAsPeriodIsLocked, with a lower-case first letter; ~current
     * period~ names the locked period. Ends with no trailing newline after ^/layout^.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_PERIOD_IS_LOCKED =
                "^layout:cannotCreateMasterFormAsPeriodIsLocked^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "The current accounting period ~current period~ is locked."
                        + "\n"
                        + "No form design or data entry is allowed."
                        + "\n"
                        + "\n"
                        + "Consult with your Executive Director if you need"
                        + "\n"
                        + "the period to be unlocked."
                        + "^/group^"
                    +"^/view^"
                + "^/layout^";
    /**
     * Same wording and token as the create variant above, apart from a trailing space in its first
     * sentence, under the layout name cannotEditMasterFormAsPeriodIsLocked.
     */
    private static final String MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_PERIOD_IS_LOCKED =
                "^layout:cannotEditMasterFormAsPeriodIsLocked^"
                    + "^view:memo^"
                        + "^group:body:indent;3:backgroundColor;transparent^"
                        + "\n"
                        + "The current accounting period ~current period~ is locked. "
                        + "\n"
                        + "No form design or data entry is allowed."
                        + "\n"
                        + "\n"
                        + "Consult with your Executive Director if you need"
                        + "\n"
                        + "the period to be unlocked."
                        + "^/group^"
                    + "^/view^"
                + "^/layout^";
    /**
     * confirmationGroup and formsOpenGroup are siblings inside body; ~numberOpenForms~ appears
     * only in formsOpenGroup.
     */
    private static final String MEMO_SCRIPT_EXIT_CONFIRMATION =
            "^layout:exitConfirmation^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "^group:confirmationGroup^"
                    + "You are exiting Formever."
                    + "\n"
                    + "\n"
                    + "^/group^"
                    + "^group:formsOpenGroup^"
                    + "Note: If you exit Formever, you will lose unfiled work "
                    + "\n"
                    + "in any forms, master form, export and report designs."
                    + "\n"
                    + "\n"
                    + "Number of items you have open: ~numberOpenForms~."
                    + "\n"
                    + "\n"
                    + "^/group^"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Four sibling groups inside body, as in the other post confirmations, with this constant's
     * own wording; existMasterFormsDependedOn ends with three newlines before its closing
     * sentence.
     */
    private static final String MEMO_SCRIPT_MASTER_FORM_POST_CONFIRMATION =
            "^layout:masterFormPostConfirmation^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "^group:newMasterFormPrelude^"
                        + "Filing the master form: ~form name~."
                        + "\n"
                        + "\n"
                        + "PLEASE NOTE this is a ~periodName~ form."
                        + "\n"
                        + "It will be usable in this period and following ones."
                        + "\n"
                        + "\n"
                    + "^/group^"
                    + "^group:changedMasterFormPrelude^"
                        + "Filing a change to the ~form name~ master form."
                        + "\n"
                        + "\n"
                        + "PLEASE NOTE these changes start in ~periodName~."
                        + "\n"
                    + "^/group^"
                    + "^group:changedMasterFormAlreadyChangedPostlude^"
                        + "\n"
                        + "\n"
                        + "There is already a master form ~form name~ for this period."
                        + "\n"
                        + "Filing this change will supersede that version with this new one."
                        + "\n"
                        + "\n"
                    + "^/group^"
                    + "^group:existMasterFormsDependedOn^"
                        + "\n"
                        + "There are other master forms that this depends on in the process of being edited:"
                        + "\n"
                        + "~MasterFormsDependedOn~"
                        + "\n"
                        + "\n"
                        + "\n"
                        + "They will be filed as well."
                        + "\n"
                    + "^/group^"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Body opens with two newlines before its fixed text; no placeholders.
     */
    private static final String MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_CREATE_NEW =
            "^layout:inFormDesignModeCannotCreateNew^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "\n"
                    + "You cannot create new data forms when designers "
                    + "\n"
                    + "are in use(master form, report or export)."
                    + "\n"
                    + "If you wish to create a data entry form, first "
                    + "\n"
                    + "close any designers. "
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Body opens with two newlines; the text lists the kinds of designer in fixed wording and has
     * no placeholders.
     */
    private static final String MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_POST =
            "^layout:inFormDesignModeCannotPost^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "\n"
                    + "You have a designer open (Form, Report or Export). "
                    + "\n"
                    + "Data forms cannot be filed when a designer is open."
                    + "\n"
                    + "\n"
                    + "If you wish to file this form, first close any designers."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * ~list of incomplete GL account definitions~ stands on its own line; ~form description~ names
     * the form.
     */
    private static final String MEMO_SCRIPT_CANNOT_POST_HAS_UNDEFINED_GL_ACCOUNTS =
            "^layout:cannotPostHasUndefinedGLAccountsMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Cannot file ~form description~ "
                    + "\n"
                    + "\n"
                    + "The following G/L accounts are being posted"
                    + "\n"
                    + "to but the definition on the G/L account form"
                    + "\n"
                    + "has not been completed."
                    + "\n"
                    + "~list of incomplete GL account definitions~"
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * ~current period~ names the period in question; the upper-case lines at the end are fixed
     * text.
     */
    private static final String MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_MASTER_FORM_DESIGNER_IS_LOCKED =
            "^layout:cannotEditMasterFormAsMasterFormDesignerIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The form designer is locked."
                    + "\n"
                    + "\n"
                    + "Please make sure you wish to edit master forms in"
                    + "\n"
                    + "this period: ~current period~."
                    + "\n"
                    + "\n"
                    + "You can unlock the form designer by clicking the button"
                    + "\n"
                    + "on the master form selection widget and changing LOCKED to"
                    + "\n"
                    + "UNLOCKED."
                    + "\n"
                    + "PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS MASTER FORM"
                    + "\n"
                    + "IN PREVIOUS PERIODS AFTER IT HAS BEEN FILED IN THIS PERIOD."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Same structure as the master form designer memo above, worded for the report designer, with
     * ~current period~ as the only token.
     */
    private static final String MEMO_SCRIPT_CANNOT_EDIT_REPORT_AS_REPORT_DESIGNER_IS_LOCKED =
            "^layout:cannotEditReportAsReportDesignerIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The report designer is locked."
                    + "\n"
                    + "\n"
                    + "Please make sure you wish to add or edit reports in"
                    + "\n"
                    + "this period: ~current period~."
                    + "\n"
                    + "\n"
                    + "You can unlock the report designer by clicking the button"
                    + "\n"
                    + "on the report selection widget and changing LOCKED to"
                    + "\n"
                    + "UNLOCKED."
                    + "\n"
                    + "PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS REPORT"
                    + "\n"
                    + "IN PREVIOUS PERIODS AFTER IT HAS BEEN FILED IN THIS PERIOD."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Same structure again, worded for the export designer, with ~current period~ as the only
     * token.
     */
    private static final String MEMO_SCRIPT_CANNOT_EDIT_EXPORT_AS_EXPORT_DESIGNER_IS_LOCKED =
            "^layout:cannotEditExportAsExportDesignerIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The export designer is locked."
                    + "\n"
                    + "\n"
                    + "Please make sure you wish to add or edit exports in"
                    + "\n"
                    + "this period: ~current period~."
                    + "\n"
                    + "\n"
                    + "You can unlock the export designer by clicking the button"
                    + "\n"
                    + "on the export selection widget and changing LOCKED to"
                    + "\n"
                    + "UNLOCKED."
                    + "\n"
                    + "PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS EXPORT"
                    + "\n"
                    + "IN PREVIOUS PERIODS AFTER IT HAS BEEN FILED IN THIS PERIOD."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Layout name cannotCreateNewReportOutsideFormDesignMode differs in wording from the constant
     * name; body holds fixed text only.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_NEW_REPORT_OUTSIDE_SYSTEM_DESIGN_MODE =
            "^layout:cannotCreateNewReportOutsideFormDesignMode^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You cannot create a new report because you are not in "
                    + "\n"
                    + "'Form Design' mode."
                    + "\n"
                    + "\n"
                    + "To create new reports, or to file changes to"
                    + "\n"
                    + "an existing report, enter Admin mode and "
                    + "\n"
                    + "go to the Form Design section of the Admin"
                    + "\n"
                    + "Operations widget."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Body only, fixed text with two blank lines after the first sentence.
     */
    private static final String MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_REPORT =
            "^layout:notEnoughRightsToCreateNewReport^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You do not have authorization to create new reports."
                    + "\n"
                    + "\n"
                    + "\n"
                    + "Please consult with your Executive Director"
                    + "\n"
                    + "if you require that authorization."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * ~current period~ names the locked period; the rest is fixed text.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_PERIOD_IS_LOCKED =
            "^layout:cannotCreateReportAsPeriodIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The current accounting period ~current period~"
                    + "\n"
                    + "is locked and no data entry or form design is allowed."
                    + "\n"
                    + "\n"
                    + "Please consult with your Executive Director"
                    + "\n"
                    + "if you need the period to be unlocked."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * ~current period~ appears in the final paragraph, after the unlock instructions.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_DESIGNER_IS_LOCKED =
            "^layout:cannotCreateReportAsDesignerIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The report designer is locked."
                    + "\n"
                    + "\n"
                    + "You can unlock the designer by going to the report"
                    + "\n"
                    + "selection page and clicking the LOCKED button to change it"
                    + "\n"
                    + "to UNLOCKED."
                    + "\n"
                    + "\n"
                    + "Please make sure that you want to create a report in ~current period~"
                    + "\n"
                    + "as any report added can only be used in this and subsequent periods."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Layout name cannotCreateNewExportOutsideFormDesignMode; body holds fixed text ending with a
     * newline.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_NEW_EXPORT_OUTSIDE_SYSTEM_DESIGN_MODE =
            "^layout:cannotCreateNewExportOutsideFormDesignMode^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You cannot create or edit exports because you are not"
                    + "\n"
                    + "in 'Form Design' mode."
                    + "\n"
                    + "\n"
                    + "To create new exports, or to file changes to an"
                    + "\n"
                    + "existing export, enter Admin mode and go to the"
                    + "\n"
                    + "Form Design section of the Admin Operations widget."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Body only, fixed text; no placeholders.
     */
    private static final String MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_EXPORT =
            "^layout:notEnoughRightsToCreateNewExport^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You do not have authorization to create exports."
                    + "\n"
                    + "\n"
                    + "Please consult with your Executive Director"
                    + "\n"
                    + "if you require authorization."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Same wording as the report version above, under the layout name
     * cannotCreateExportAsPeriodIsLocked, with ~current period~ as the only token.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_PERIOD_IS_LOCKED =
            "^layout:cannotCreateExportAsPeriodIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The current accounting period ~current period~"
                    + "\n"
                    + "is locked and no data entry or form design is allowed."
                    + "\n"
                    + "\n"
                    + "Please consult with your Executive Director"
                    + "\n"
                    + "if you need the period to be unlocked."
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Same structure as the report designer-locked memo, worded for exports, with ~current period~
     * in the last paragraph.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_DESIGNER_IS_LOCKED =
            "^layout:cannotCreateExportAsDesignerIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The export designer is locked."
                    + "\n"
                    + "\n"
                    + "You can unlock the designer by going to the export"
                    + "\n"
                    + "selection page and clicking the LOCKED button to change it to"
                    + "\n"
                    + "UNLOCKED."
                    + "\n"
                    + "\n"
                    + "Please make sure that you want to create an export in ~current period~"
                    + "\n"
                    + "as any export added can only be used in this and subsequent periods."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Layout name actionButtonInactive differs from the constant name; one fixed sentence.
     */
    private static final String MEMO_SCRIPT_ACTION_BUTTON_IS_INACTIVE =
            "^layout:actionButtonInactive^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "This button has been deactivated."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Layout name CannotCreateFormAsFormDesignSubSystemInUse; fixed text over several short lines.
     */
    private static final String MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_FORM_DESIGN_SUBSYSTEM_IN_USE =
            "^layout:CannotCreateFormAsFormDesignSubSystemInUse^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You cannot create a new form because you"
                    + "\n"
                    + "still have a designer open."
                    + "\n"
                    + "\n"
                    + "Close any open master forms, reports or"
                    + "\n"
                    + "export designs."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Layout name formBeingAlreadyBeingEdited is used as it stands; one fixed sentence.
     */
    private static final String MEMO_SCRIPT_FORM_ALREADY_BEING_EDITED =
            "^layout:formBeingAlreadyBeingEdited^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Another form of this type is already open for edit."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * ~form description~ is followed by a run of spaces inside the same literal; ~issues~ is the
     * last item in body.
     */
    private static final String MEMO_SCRIPT_SERVER_CANNOT_POST_DUE_TO_ERROR_MEMO =
            "^layout:serverCannotPostDueToErrorsMemo^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Cannot file ~form description~                                 "
                    + "\n"
                    + "\n"
                    + "There were some issues with the form. "
                    + "\n"
                    + "\n"
                    + "The issues are:"
                    + "\n"
                    + "~issues~"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Layout name cannotPostMasterFormWhileReportsAreRunning; fixed text only.
     */
    private static String MEMO_SCRIPT_CANNOT_POST_MASTER_FORM_WHILE_REPORTS_ARE_RUNNING =
            "^layout:cannotPostMasterFormWhileReportsAreRunning^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You cannot file this master form because there are"
                    + "\n"
                    + "reports being generated."
                    + "\n"
                    + "\n"
                    + "You can file the master form after the reports have "
                    + "\n"
                    + "finished."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * ~current period~ appears in the last paragraph after the unlock instructions; otherwise
     * fixed text.
     */
    private static String MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_DESIGNER_IS_LOCKED =
            "^layout:cannotCreateMasterFormAsDesignerIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The master form designer is locked."
                    + "\n"
                    + "\n"
                    + "You can unlock the designer by going to the master form"
                    + "\n"
                    + "selection page and clicking the LOCKED button to change it to"
                    + "\n"
                    + "UNLOCKED."
                    + "\n"
                    + "\n"
                    + "Please make sure that you want to create a master form in ~current period~"
                    + "\n"
                    + "as any master form added can only be used in this and subsequent periods."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Public and static like the two constants below it. ~current period~ names the period; the
     * upper-case closing lines are fixed text.
     */
    public static String MEMO_SCRIPT_CANNOT_EDIT_DIRECTOR_GROUP_FORM_AS_PERIOD_IS_LOCKED =
            "^layout:cannotEditDirectorGroupFormAsPeriodIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "Editing of Director Group forms is currently locked."
                    + "\n"
                    + "Please make sure you wish to edit a Director Group form in"
                    + "\n"
                    + "this period ~current period~"
                    + "\n"
                    + "\n"
                    + "You can unlock editing of Director Group forms by clicking the button"
                    + "\n"
                    + "on the Director Group selection list and changing LOCKED to"
                    + "\n"
                    + "UNLOCKED."
                    + "\n"
                    + "\n"
                    + "PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS DIRECTOR GROP FORM"
                    + "\n"
                    + "IN PREVIOUS PERIODS AFTER IT HAS BEEN FILED IN THIS PERIOD."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";
    /**
     * Layout name cannotUseAdminOperationAsSelectorIsLocked, singular where the constant name is
     * plural; ~current period~ is the only token.
     */
    public static String MEMO_SCRIPT_CANNOT_USE_ADMIN_OPERATIONS_AS_SELECTOR_IS_LOCKED =
            "^layout:cannotUseAdminOperationAsSelectorIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "The admin operations selector is locked."
                    + "\n"
                    + "Please make sure you wish to make changes to admin operations in"
                    + "\n"
                    + "this period ~current period~"
                    + "\n"
                    + "\n"
                    + "You can unlock the admin operations by clicking the button"
                    + "\n"
                    + "on the admin operations widget and changing LOCKED to"
                    + "\n"
                    + "UNLOCKED."
                    + "\n"
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";

    /**
     * Carries three tokens, ~form code~, ~period name~ and ~current period~, the last two naming
     * the periods being compared in the text.
     */
    public static String MEMO_SCRIPT_CONFIRM_FILING_TRANSACTION_IN_DIFFERENT_PERIOD =
            "^layout:ConfirmFilingTransactionInDifferentPeriod^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You have requested that the transaction ~form code~ be edited. "
                    + "\n"
                    + "Please note that its original period ~period name~  is different from"
                    + "\n"
                    + "the current period ~current period~ "
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";



    /**
     * Registered through loadLayoutMemoScripts like the others and also returned by
     * getStaticMemoScriptCannotEditTransactionInLockedPeriod.
     */
    public static String MEMO_SCRIPT_CANNOT_EDIT_TRANSACTION_IN_LOCKED_PERIOD =
            "^layout:cannotEditTransactionBecausePeriodIsLocked^"
                    + "^view:memo^"
                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\n"
                    + "You cannot edit this transaction as its period is locked "
                    + "\n"
                    + "and no data entry is allowed."
                    + "\n"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";

    /**
     * Static, so it works without a dictionary instance and without
     * loadLayoutMessageAndMemoScripts having run; each call wraps the field's current value in a
     * new FevString and registers nothing.
     */
    public static FevString getStaticMemoScriptCannotEditTransactionInLockedPeriod() {
        return new FevString(MEMO_SCRIPT_CANNOT_EDIT_TRANSACTION_IN_LOCKED_PERIOD);
    }

    /**
     * Wraps each memo constant in a new FevString and passes it to the inherited addMemoScript.
     * The order mostly follows declaration order, with OptInMemo added before OfficeClosingMemo
     * and the locked-period transaction memo added among the other locked-period memos; whether
     * order matters is decided by addMemoScript. A new memo constant is registered by this class
     * only if a call for it is added here.
     */
    private void loadLayoutMemoScripts() {
        // The first memo registered; every call below follows the same wrap-and-add pattern.
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostUnbalancedTransactionMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_FiscalYearCalendarErrorMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_SecurityKeyInvalid));
        addMemoScript(new FevString(MEMO_SCRIPT_entityPostConfirmationMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_onlyEDCanCreateNewDirectorMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_masterFormCloseConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_ConfirmUSBPurchaseMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_masterFormHasIssues));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseMasterFormsStillBeingEdited));
        addMemoScript(new FevString(MEMO_SCRIPT_CommunicationsFailureMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostDueToErrorsMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_notInFormDesignMode));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotEditAnotherDirectorForm));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseFormKitTradingCurrenciesNotSet));
        addMemoScript(new FevString(MEMO_SCRIPT_exportMasterFormPostConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_createFiscalYearConfirmationMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_codeReservedByAnotherDirector));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseHomeCurrencyNotSet));
        addMemoScript(new FevString(MEMO_SCRIPT_NoPrinterMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostPasswordNotValidMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_directorGroupFormMustDealWithMasterFormsAndReportsBeingEditedMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_entityDeactivationConfirmationMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotEditOwnDirectorForm));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostRequiredFieldMissingMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotEditMasterForm));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotViewAnotherDirectorForm));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotLeaveFiscalCalendarPeriodBecauseFiscalCalendarNotSetUp));
        addMemoScript(new FevString(MEMO_SCRIPT_lookButNoEditMasterForm));
        addMemoScript(new FevString(MEMO_SCRIPT_transactionPostConfirmationMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_GregorianCalendarErrorMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_CannotCreateFormAsPeriodIsLocked));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotViewExecutiveDirectorForm));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostAsFormIsVoidedMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostExchangeRateFieldIsZeroMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_calendarErrors));
        addMemoScript(new FevString(MEMO_SCRIPT_FormeverAdminMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_noActionProcedureSetUp));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostDueToFailedUSBKeyValidationMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostMasterForm));
        addMemoScript(new FevString(MEMO_SCRIPT_NoDirectorGroup));
        addMemoScript(new FevString(MEMO_SCRIPT_EDSecurityKeysCannotHaveBackupWithoutPrimary));
        addMemoScript(new FevString(MEMO_SCRIPT_CannotAddNewDirectorGroupMemo));
        // Added ahead of OfficeClosingMemo even though its constant is declared after it.
        addMemoScript(new FevString(MEMO_SCRIPT_OptInMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_OfficeClosingMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostMixedCurrencyWithoutExchangeGainLossMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_formBeingEditedByAnotherDirector));
        addMemoScript(new FevString(MEMO_SCRIPT_CannotAddNewDirectorMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_shredConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_exportCloseConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_EXPORT_SAVING_ERROR));
        addMemoScript(new FevString(MEMO_SCRIPT_inFormDesignModeCannotPost));
        addMemoScript(new FevString(MEMO_SCRIPT_securityLevelBAccountEDMustHaveBackupUSBKeyMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_referenceMustBeSet));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotCreateNewMasterFormOutsideFormDesignMode));
        addMemoScript(new FevString(MEMO_SCRIPT_inFormDesignModeCannotCreateNew));
        addMemoScript(new FevString(MEMO_SCRIPT_cannotPostIncompleteFields));
        addMemoScript(new FevString(MEMO_SCRIPT_timeMachineChangePeriodConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_timeMachineEnterAdminModeConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_transactionVoidConfirmationMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_masterFormLocked));
        addMemoScript(new FevString(MEMO_SCRIPT_securityLevelBAccountMustHaveUSBKeyMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_deActivationConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_FatalErrorMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_directorFormRequiresConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_reportMasterFormPostConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_reportMasterFormHasIssues));
        addMemoScript(new FevString(MEMO_SCRIPT_codeAlreadyExistsMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_EDSecurityKeysMustBeDifferent));
        addMemoScript(new FevString(MEMO_SCRIPT_notEnoughRightsToCreateNewMasterForm));
        addMemoScript(new FevString(MEMO_SCRIPT_exportMasterFormHasIssues));
        addMemoScript(new FevString(MEMO_SCRIPT_reportCloseConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_masterFormPostConfirmation));
        addMemoScript(new FevString(MEMO_SCRIPT_changedInFuturePeriodNotification));
        addMemoScript(new FevString(MEMO_SCRIPT_ErrorInstallingRestorePointMemo));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_PERIOD_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_PERIOD_IS_LOCKED));
        // This constant is declared last in the class but is added here, next to the other
        // locked-period memos.
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_EDIT_TRANSACTION_IN_LOCKED_PERIOD));
        addMemoScript(new FevString(MEMO_SCRIPT_EXIT_CONFIRMATION));
        addMemoScript(new FevString(MEMO_SCRIPT_MASTER_FORM_POST_CONFIRMATION));
        addMemoScript(new FevString(MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_CREATE_NEW));
        addMemoScript(new FevString(MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_POST));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_POST_HAS_UNDEFINED_GL_ACCOUNTS));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_MASTER_FORM_DESIGNER_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_EDIT_REPORT_AS_REPORT_DESIGNER_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_EDIT_EXPORT_AS_EXPORT_DESIGNER_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_NEW_REPORT_OUTSIDE_SYSTEM_DESIGN_MODE));
        addMemoScript(new FevString(MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_REPORT));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_PERIOD_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_DESIGNER_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_NEW_EXPORT_OUTSIDE_SYSTEM_DESIGN_MODE));
        addMemoScript(new FevString(MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_EXPORT));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_PERIOD_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_EXPORT_AS_DESIGNER_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_ACTION_BUTTON_IS_INACTIVE));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_FORM_DESIGN_SUBSYSTEM_IN_USE));
        addMemoScript(new FevString(MEMO_SCRIPT_FORM_ALREADY_BEING_EDITED));
        addMemoScript(new FevString(MEMO_SCRIPT_SERVER_CANNOT_POST_DUE_TO_ERROR_MEMO));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_POST_MASTER_FORM_WHILE_REPORTS_ARE_RUNNING));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_CREATE_MASTER_FORM_AS_DESIGNER_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_EDIT_DIRECTOR_GROUP_FORM_AS_PERIOD_IS_LOCKED));
        addMemoScript(new FevString(MEMO_SCRIPT_CANNOT_USE_ADMIN_OPERATIONS_AS_SELECTOR_IS_LOCKED));
        // The last memo registered; control then returns to loadLayoutMessageAndMemoScripts, which
        // sets the loaded flag.
        addMemoScript(new FevString(MEMO_SCRIPT_CONFIRM_FILING_TRANSACTION_IN_DIFFERENT_PERIOD));
    }


}
