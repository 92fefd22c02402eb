/*
 * Holds the fixed form-type and field-label strings the system reserves, and answers questions
 * about them: whether a form type is reserved, importable, calendar, report or export, and whether
 * a field is hidden or shown in master form editing, master form display and data entry. The rule
 * lists are built once in the static initializer and then only read, matched by equality, except
 * report and export types, which are also matched by prefix. Hidden-field rules are stored as
 * form-type/field pairs, with "*" as the form type of rules meant for any form. A second part maps
 * internal labels to display texts fetched from the "FieldNameMessages" layout, whose script this
 * class also supplies; the translate methods fill that map lazily on first use and then look up in
 * either direction.
 */
package com.lanrevel.fevsystem;

import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All members are static and the class keeps no instance state, so it is used only through its
 * static methods.
 */
public class FevFormAndFieldCharacteristics {
    /**
     * Form-type value that marks a hidden-field rule as applying to any form; being private, those
     * rules are reached only through the one-argument isHiddenFromMasterForm overloads.
     */
    private static final FevString WILD_CARD = new FevString("*");

    public static final FevString FORM_TYPE_UNIQUIFIER_SEPARATOR = new FevString("^^");
    /**
     * Reserved form types start with two back ticks and most field labels with one, while
     * procedure and action labels start with a caret; forceReverseTranslateLabel relies on those
     * leading characters to pass internal labels through unchanged.
     */
    public static final FevString GL_ACCOUNT_FORM_TYPE = new FevString("``Account");
    public static final FevString DIRECTOR_FORM_TYPE = new FevString("``Director");
    public static final FevString DIRECTOR_GROUP_FORM_TYPE = new FevString("``Director Group");
    public static final FevString DIRECTOR_ACCESS_FORM_TYPE = new FevString("``Director Access");
    public static final FevString GL_POSTINGS_FORM_TYPE = new FevString("``Posting");
    public static final FevString MASTER_FORM_FORM_TYPE = new FevString("``MASTER FORM");
    public static final FevString SERVER_FORM_TYPE = new FevString("``Server");
    public static final FevString ORGANIZATION_FORM_TYPE = new FevString("``Organization");
    public static final FevString VEMP_FORM_TYPE = new FevString("``Vemp");
    public static final FevString CURRENCY_FORM_TYPE = new FevString("``Currency");
    public static final FevString SUB_FORM_SUFFIX = new FevString(" `Detail");

    /**
     * Report and export form types are this prefix followed by a name. isReportsFormType and
     * isExportsFormType test by prefix, but the reserved lists hold only the bare prefix and match
     * by equality, so "``Report^Sales" counts as a report type yet not as reserved.
     */
    public static final FevString REPORT_FORM_PREFIX = new FevString("``Report^");
    public static final FevString EXPORT_FORM_PREFIX = new FevString("``Export^");

    public static final FevString GL_POSTING_AMOUNT_LABEL = new FevString("`Posting Amount");
    public static final FevString GL_POSTING_ACCOUNT_LABEL = new FevString("`Posting Account");

    public static final FevString FORM_NAME_LABEL = new FevString("`Form Name");
    public static final FevString FIELD_LABEL_ENTRY_TIMESTAMP = new FevString("`Entry Timestamp");
    public static final FevString FIELD_LABEL_ENTRY_DIRECTOR = new FevString("`Entry Director");
    public static final FevString FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD = new FevString("`Accounting Period");

    public static final FevString FIELD_LABEL_TRANSACTION_TYPE = new FevString("`Transaction Type");
    public static final FevString FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER = new FevString("`Transaction Sequence Number");
    public static final FevString FIELD_LABEL_TRANSACTION_TRANSACTION_DATE = new FevString("`TransactionDate");
    public static final FevString FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION = new FevString("`GLPostingDescription");
    public static final FevString FIELD_LABEL_TRANSACTION_POSTINGS = new FevString("`Postings");

    public static final FevString FIELD_LABEL_ENTITY_CODE = new FevString("<code>");
    public static final FevString FIELD_LABEL_REPORT_PROCEDURE = new FevString("^Report");
    public static final FevString FIELD_LABEL_EXPORT_PROCEDURE = new FevString("^Export");
    public static final FevString FIELD_LABEL_CURRENCY_EXCHANGE_DATA = new FevString("^CurrencyExchange");

    public static final FevString FIELD_LABEL_ACTION_SUB_FORM_DELETE = new FevString("^SubFormDelete");

    /**
     * The three calendar form types are reserved and kept out of master form selection, and their
     * number, name, period, lock, day, date and description fields are hidden from master form
     * editing and display in the static initializer.
     */
    public static final FevString CALENDAR_FISCAL_YEAR_FORM_TYPE = new FevString("``Calendar Fiscal Year");
    public static final FevString CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE = new FevString("``Calendar Accounting Period");
    public static final FevString CALENDAR_DAY_FORM_TYPE = new FevString("``Calendar Day");

    public static final FevString CALENDAR_FY_NUMBER = new FevString("`Fiscal Year Number");
    public static final FevString CALENDAR_FY_NAME = new FevString("`Fiscal Year Name");

    public static final FevString CALENDAR_AP_FISCAL_YEAR = new FevString("`Fiscal Year");
    public static final FevString CALENDAR_AP_PERIOD_NAME = new FevString("`Period Name");
    public static final FevString CALENDAR_AP_PERIOD_NUMBER = new FevString("`Period Number");
    public static final FevString CALENDAR_AP_PERIOD_LOCK_FLAG = new FevString("`Period Lock Flag");

    public static final FevString CALENDAR_DAY_DAY_NUMBER = new FevString("`Day Number");
    public static final FevString CALENDAR_DAY_ACCOUNTING_PERIOD = new FevString("`Accounting Period");
    public static final FevString CALENDAR_DAY_DATE = new FevString("`Date");
    public static final FevString CALENDAR_DAY_DESCRIPTION = new FevString("`Description");
    public static final FevString CALENDAR_DAY_DESCRIPTION_YEP = new FevString("Virtual Day for YEP");
    public static final FevString CALENDAR_LOCKED_CHOICE = new FevString("`Locked");
    public static final FevString CALENDAR_UNLOCKED_CHOICE = new FevString("`Unlocked");

    /**
     * Director, director group and director access labels get display texts in
     * initializeLabelTranslations but have no hidden-field rules.
     */
    public static final FevString DIRECTOR_NUMBER_LABEL = new FevString("`Director Number");
    public static final FevString DIRECTOR_NAME_LABEL = new FevString("`Director Name");
    public static final FevString DIRECTOR_INITIALS_LABEL = new FevString("`Director Initials");
    public static final FevString DIRECTOR_SALUTATION_LABEL = new FevString("`Director Salutation");
    public static final FevString DIRECTOR_TIMEZONE_LABEL = new FevString("`Director Timezone");
    public static final FevString DIRECTOR_PASSWORD_LABEL = new FevString("`Director Password");
    public static final FevString DIRECTOR_USBKEY_LABEL = new FevString("`Director USB Key ID");
    public static final FevString DIRECTOR_BACKUP_USBKEY_ID_LABEL = new FevString("`Director Backup USB Key ID");
    public static final FevString DIRECTOR_DIRECTOR_GROUP_CODE_LABEL = new FevString("`Director Director Group Code");
    public static final FevString DIRECTOR_DICTIONARY_LABEL = new FevString("`Director Dictionary");

    public static final FevString DIRECTOR_GROUP_CODE_LABEL = new FevString("`Director Group Code");
    public static final FevString DIRECTOR_GROUP_DESCRIPTION_LABEL = new FevString("`Director Group Description");
    public static final FevString DIRECTOR_GROUP_MF_AUTHORITY_LABEL = new FevString("`Director MF Perm");
    public static final FevString DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL = new FevString("`Director Form Auth");

    public static final FevString DIRECTOR_ACCESS_CODE_LABEL = new FevString("`Director Access Code");
    public static final FevString DIRECTOR_ACCESS_DESCRIPTION_LABEL = new FevString("`Director Access Description");
    public static final FevString DIRECTOR_ACCESS_RIGHTS_LIST_LABEL = new FevString("`Director Access Rights List");
    public static final FevString DIRECTOR_ACCESS_RIGHTS_GROUP_LABEL = new FevString("`Director Director Group Code");
    public static final FevString DIRECTOR_ACCESS_RIGHTS_SPEC_LABEL = new FevString("`Director Access Rights Spec");

    /**
     * Looked up with ArrayList.contains, so matching uses FevString.equals on the whole value with
     * a linear scan.
     */
    private static final ArrayList<FevString> reservedFormTypes = new ArrayList<>();
    /**
     * Same entries as reservedFormTypes except GL_ACCOUNT_FORM_TYPE, so account forms can be
     * offered for master form selection while every other reserved type is withheld.
     */
    private static final ArrayList<FevString> formTypeNotToBePresentedForMasterFormSelection;
    /**
     * Holds the posting form type, so a field named with that value is reported as reserved by
     * isReservedFieldName.
     */
    private static final ArrayList<FevString> reservedFieldNames;
    private static final ArrayList<FevString> noDisplayForPaintingFieldNames;
    /**
     * Labels that isDisplayedForDataEntryFieldName reports as not shown during data entry.
     */
    private static final ArrayList<FevString> noDisplayForDataEntryFieldNames;
    /**
     * Both hidden lists hold FormFieldPair rules; a pair whose form type is WILD_CARD is the rule
     * for that label on any form.
     */
    private static final ArrayList<FormFieldPair> hiddenFromMasterFormEditFields;
    private static final ArrayList<FormFieldPair> hiddenFromMasterFormDisplayFields;
    private static final ArrayList<FevString> hiddenFromPrivateServerEditing;

    /**
     * Internal label to display text, filled by initializeLabelTranslations; wrapped by
     * Collections.synchronizedMap so single put and get calls from different threads are
     * serialized.
     */
    private static Map<FevString, FevString> labelTranslationMap;
    /**
     * Becomes true only at the end of initializeLabelTranslations; each translate method checks it
     * and loads the map on its first call.
     */
    private static boolean labelTranslationsInitialized;

    static {
        // Static fields initialize in textual order, so every constant added here is already
        // assigned; a constant declared below this block would still be null when added.
        reservedFormTypes.add(CALENDAR_FISCAL_YEAR_FORM_TYPE);
        reservedFormTypes.add(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
        reservedFormTypes.add(CALENDAR_DAY_FORM_TYPE);
        reservedFormTypes.add(GL_ACCOUNT_FORM_TYPE);
        reservedFormTypes.add(DIRECTOR_FORM_TYPE);
        reservedFormTypes.add(DIRECTOR_GROUP_FORM_TYPE);
        reservedFormTypes.add(DIRECTOR_ACCESS_FORM_TYPE);
        reservedFormTypes.add(REPORT_FORM_PREFIX);
        reservedFormTypes.add(EXPORT_FORM_PREFIX);
        reservedFormTypes.add(GL_POSTINGS_FORM_TYPE);
        reservedFormTypes.add(MASTER_FORM_FORM_TYPE);
        reservedFormTypes.add(SERVER_FORM_TYPE);
        reservedFormTypes.add(ORGANIZATION_FORM_TYPE);

        formTypeNotToBePresentedForMasterFormSelection = new ArrayList<>();
        formTypeNotToBePresentedForMasterFormSelection.add(CALENDAR_FISCAL_YEAR_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(CALENDAR_DAY_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(DIRECTOR_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(DIRECTOR_GROUP_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(DIRECTOR_ACCESS_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(REPORT_FORM_PREFIX);
        formTypeNotToBePresentedForMasterFormSelection.add(EXPORT_FORM_PREFIX);
        formTypeNotToBePresentedForMasterFormSelection.add(GL_POSTINGS_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(MASTER_FORM_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(SERVER_FORM_TYPE);
        formTypeNotToBePresentedForMasterFormSelection.add(ORGANIZATION_FORM_TYPE);

        reservedFieldNames = new ArrayList<>();
        reservedFieldNames.add(GL_POSTINGS_FORM_TYPE);

        noDisplayForPaintingFieldNames = new ArrayList<>();
        noDisplayForPaintingFieldNames.add(FIELD_LABEL_TRANSACTION_TYPE);

        noDisplayForDataEntryFieldNames = new ArrayList<>();
        noDisplayForDataEntryFieldNames.add(FIELD_LABEL_TRANSACTION_TYPE);
        noDisplayForDataEntryFieldNames.add(FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
        noDisplayForDataEntryFieldNames.add(FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER);
        noDisplayForDataEntryFieldNames.add(FIELD_LABEL_ENTRY_TIMESTAMP);
        noDisplayForDataEntryFieldNames.add(FIELD_LABEL_ENTRY_DIRECTOR);
        noDisplayForDataEntryFieldNames.add(FIELD_LABEL_TRANSACTION_POSTINGS);

        // These lists must exist before the addHidden calls below, which append to them.
        hiddenFromMasterFormEditFields = new ArrayList<>();
        hiddenFromMasterFormDisplayFields = new ArrayList<>();
        hiddenFromPrivateServerEditing = new ArrayList<>();

        // Each rule is registered in both the editing and the display list, so every field hidden
        // from master form editing here is also hidden from display; to hide a field in only one
        // place, call only the matching helper.
        addHiddenFromMasterFormEditing(CALENDAR_FISCAL_YEAR_FORM_TYPE, CALENDAR_FY_NUMBER);
        addHiddenFromMasterFormDisplay(CALENDAR_FISCAL_YEAR_FORM_TYPE, CALENDAR_FY_NUMBER);
        addHiddenFromMasterFormEditing(CALENDAR_FISCAL_YEAR_FORM_TYPE, CALENDAR_FY_NAME);
        addHiddenFromMasterFormDisplay(CALENDAR_FISCAL_YEAR_FORM_TYPE, CALENDAR_FY_NAME);
        addHiddenFromMasterFormEditing(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_FISCAL_YEAR);
        addHiddenFromMasterFormDisplay(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_FISCAL_YEAR);
        addHiddenFromMasterFormEditing(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_PERIOD_NAME);
        addHiddenFromMasterFormDisplay(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_PERIOD_NAME);
        addHiddenFromMasterFormEditing(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_PERIOD_NUMBER);
        addHiddenFromMasterFormDisplay(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_PERIOD_NUMBER);
        addHiddenFromMasterFormEditing(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_PERIOD_LOCK_FLAG);
        addHiddenFromMasterFormDisplay(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, CALENDAR_AP_PERIOD_LOCK_FLAG);
        addHiddenFromMasterFormEditing(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_DAY_NUMBER);
        addHiddenFromMasterFormDisplay(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_DAY_NUMBER);
        addHiddenFromMasterFormEditing(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_ACCOUNTING_PERIOD);
        addHiddenFromMasterFormDisplay(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_ACCOUNTING_PERIOD);
        addHiddenFromMasterFormEditing(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_DATE);
        addHiddenFromMasterFormDisplay(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_DATE);
        addHiddenFromMasterFormEditing(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_DESCRIPTION);
        addHiddenFromMasterFormDisplay(CALENDAR_DAY_FORM_TYPE, CALENDAR_DAY_DESCRIPTION);
        // Wildcard rules cover the system fields on any form; only the one-argument lookups find
        // them, because the two-argument ones compare the form type exactly.
        addHiddenFromMasterFormEditing(WILD_CARD, GL_POSTINGS_FORM_TYPE);
        addHiddenFromMasterFormDisplay(WILD_CARD, GL_POSTINGS_FORM_TYPE);
        addHiddenFromMasterFormEditing(WILD_CARD, FIELD_LABEL_TRANSACTION_TYPE);
        addHiddenFromMasterFormDisplay(WILD_CARD, FIELD_LABEL_TRANSACTION_TYPE);
        addHiddenFromMasterFormEditing(WILD_CARD, FIELD_LABEL_ENTRY_TIMESTAMP);
        addHiddenFromMasterFormDisplay(WILD_CARD, FIELD_LABEL_ENTRY_TIMESTAMP);
        addHiddenFromMasterFormEditing(WILD_CARD, FIELD_LABEL_ENTRY_DIRECTOR);
        addHiddenFromMasterFormDisplay(WILD_CARD, FIELD_LABEL_ENTRY_DIRECTOR);
        addHiddenFromMasterFormEditing(WILD_CARD, FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
        addHiddenFromMasterFormDisplay(WILD_CARD, FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
        addHiddenFromMasterFormEditing(WILD_CARD, FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER);
        addHiddenFromMasterFormDisplay(WILD_CARD, FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER);
        addHiddenFromMasterFormEditing(WILD_CARD, FIELD_LABEL_TRANSACTION_POSTINGS);
        addHiddenFromMasterFormDisplay(WILD_CARD, FIELD_LABEL_TRANSACTION_POSTINGS);
        addHiddenFromMasterFormEditing(WILD_CARD, FORM_NAME_LABEL);
        addHiddenFromMasterFormDisplay(WILD_CARD, FORM_NAME_LABEL);

        labelTranslationMap = Collections.synchronizedMap(new HashMap<FevString, FevString>());
        labelTranslationsInitialized = false;
    }

    /**
     * Appends without checking for duplicates; the contains-based lookups give the same answer
     * either way.
     */
    private static void addHiddenFromMasterFormEditing(FevString formType, FevString fieldLabel) {
        FormFieldPair formFieldPair = new FormFieldPair(formType, fieldLabel);
        hiddenFromMasterFormEditFields.add(formFieldPair);
    }

    private static void addHiddenFromMasterFormDisplay(FevString formType, FevString fieldLabel) {
        FormFieldPair formFieldPair = new FormFieldPair(formType, fieldLabel);
        hiddenFromMasterFormDisplayFields.add(formFieldPair);
    }

    /**
     * Exact match against reservedFormTypes, so a report or export type carrying a name after its
     * prefix does not match here.
     */
    public static boolean isReservedFormType(FevString formType) {
        return reservedFormTypes.contains(formType);
    }

    /**
     * Account forms are the one reserved type let through: any other reserved type gives true and
     * unreserved types give false. The result therefore agrees with
     * isNotToBePresentedForMasterFormSelection, whose list is reservedFormTypes without the
     * account type.
     */
    public static boolean isReservedFormTypeThatCannotBeImported(FevString formType) {
        if (formType.equals(GL_ACCOUNT_FORM_TYPE)) {
            return false;
        } else {
            return reservedFormTypes.contains(formType);
        }
    }

    public static boolean isNotToBePresentedForMasterFormSelection(FevString formType) {
        return formTypeNotToBePresentedForMasterFormSelection.contains(formType);
    }

    /**
     * Returns FevChar.BACK_TICK followed by formName.
     */
    public static FevString constructBaseFormTypeFromFormName(FevString formName) {
        return new FevString(FevChar.BACK_TICK).concat(formName);
    }

    public static boolean isReservedFieldName(FevString fieldName) {
        return reservedFieldNames.contains(fieldName);
    }

    /**
     * Prefix test, so both the bare prefix and any name appended after it count as a report type;
     * isExportsFormType works the same way with the export prefix.
     */
    public static boolean isReportsFormType(FevString formType) {
        return formType.startsWith(REPORT_FORM_PREFIX);
    }

    public static boolean isExportsFormType(FevString formType) {
        return formType.startsWith(EXPORT_FORM_PREFIX);
    }

    public static boolean isServerFormType(FevString formType) {
        return formType.equals(SERVER_FORM_TYPE);
    }

    public static boolean isCalendarFormType(FevString formType) {
        return formType.equals(CALENDAR_FISCAL_YEAR_FORM_TYPE) ||
            formType.equals(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE) ||
            formType.equals(CALENDAR_DAY_FORM_TYPE);
    }

    public static boolean isFiscalYearFormType(FevString formType) {
        return formType.equals(CALENDAR_FISCAL_YEAR_FORM_TYPE);
    }

    public static boolean isAccountingPeriodFormType(FevString formType) {
        return formType.equals(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
    }

    public static boolean isCalendarDayFormType(FevString formType) {
        return formType.equals(CALENDAR_DAY_FORM_TYPE);
    }

    /**
     * Inverted membership test, so any label not listed, including unknown ones, counts as
     * displayed: "`TransactionDate" gives true, "`Postings" gives false.
     */
    public static boolean isDisplayedForDataEntryFieldName(FevString fieldName) {
        return !noDisplayForDataEntryFieldNames.contains(fieldName);
    }

    /**
     * Exact pair match with no fallback to wildcard rules: (CALENDAR_DAY_FORM_TYPE,
     * FIELD_LABEL_ENTRY_TIMESTAMP) gives false even though the timestamp is hidden on any form by
     * a wildcard rule, so callers that need both kinds must also call the one-argument overload.
     */
    public static boolean isHiddenFromMasterFormEditing(FevString formType, FevString fieldName) {
        return hiddenFromMasterFormEditFields.contains(new FormFieldPair(formType, fieldName));
    }

    /**
     * Asks only whether a wildcard rule exists for the label; form-specific rules such as those
     * for the calendar fields are not seen here.
     */
    public static boolean isHiddenFromMasterFormEditing(FevString fieldName) {
        return hiddenFromMasterFormEditFields.contains(new FormFieldPair(WILD_CARD, fieldName));
    }

    /**
     * Same exact-pair lookup as the editing overload, run against the display list; the
     * one-argument form below likewise checks only wildcard rules.
     */
    public static boolean isHiddenFromMasterFormDisplay(FevString formType, FevString fieldName) {
        return hiddenFromMasterFormDisplayFields.contains(new FormFieldPair(formType, fieldName));
    }

    public static boolean isHiddenFromMasterFormDisplay(FevString fieldName) {
        return hiddenFromMasterFormDisplayFields.contains(new FormFieldPair(WILD_CARD, fieldName));
    }

    public static boolean isHiddenFromEditingWhenInPrivateServerMode(FevString fieldName) {
        return hiddenFromPrivateServerEditing.contains(fieldName);
    }

    /**
     * Key for the hidden-field rules. ArrayList.contains compares with equals, so a pair built
     * fresh for each query matches a stored one when both parts are equal.
     */
    private static class FormFieldPair {
        private FevString formType;
        private FevString fieldLabel;

        private FormFieldPair(FevString formType, FevString fieldLabel) {
            this.formType = formType;
            this.fieldLabel = fieldLabel;
        }

        /**
         * The list lookups here do not call it. Concatenation keeps it in step with equals as long
         * as FevString hashes by content, since equal pairs concatenate to the same text;
         * different pairs such as ("ab","c") and ("a","bc") can still share a hash.
         */
        @Override
        public int hashCode() {
            return (formType.concat(fieldLabel)).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // Also rejects null, since instanceof is false for null.
            if (!(o instanceof FormFieldPair)) {
                return false;
            }

            FormFieldPair formFieldPair = (FormFieldPair)o;

            // Compares both parts with FevString.equals; a compared pair holding a null part would
            // throw NullPointerException here.
            return formFieldPair.formType.equals(formType) && formFieldPair.fieldLabel.equals(fieldLabel);
        }
    }

    // map internal labels to their display texts from the message layout
    public static void initializeLabelTranslations() {
        // Every text is fetched from the layout named by getMessageLayoutID, so each message key
        // string in these calls must match a key defined in MESSAGE_SCRIPT. Calling the method
        // again puts each entry afresh, replacing the texts stored before.
        labelTranslationMap.put(DIRECTOR_FORM_TYPE,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorFormName"));
        labelTranslationMap.put(DIRECTOR_GROUP_FORM_TYPE,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorGroupFormName"));
        labelTranslationMap.put(DIRECTOR_ACCESS_FORM_TYPE,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorAccessFormName"));

        labelTranslationMap.put(FORM_NAME_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FormNameLabel"));
        labelTranslationMap.put(FIELD_LABEL_ENTRY_TIMESTAMP,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EntryTimestampLabel"));
        labelTranslationMap.put(FIELD_LABEL_ENTRY_DIRECTOR,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EntryDirectorLabel"));
        labelTranslationMap.put(FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AccountingPeriodLabel"));
        labelTranslationMap.put(FIELD_LABEL_TRANSACTION_TYPE,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TransactionTypeLabel"));
        labelTranslationMap.put(FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TransactionSequenceNumberLabel"));
        labelTranslationMap.put(FIELD_LABEL_TRANSACTION_TRANSACTION_DATE,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TransactionDateLabel"));
        labelTranslationMap.put(FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TransactionGLPostingDescriptionLabel"));
        labelTranslationMap.put(FIELD_LABEL_TRANSACTION_POSTINGS,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PostingsLabel"));
        labelTranslationMap.put(GL_POSTING_AMOUNT_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PostingsAmountLabel"));
        labelTranslationMap.put(GL_POSTING_ACCOUNT_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PostingsAccountLabel"));
        labelTranslationMap.put(DIRECTOR_NUMBER_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorNumberLabel"));
        labelTranslationMap.put(DIRECTOR_NAME_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorNameLabel"));
        labelTranslationMap.put(DIRECTOR_PASSWORD_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorPasswordLabel"));
        labelTranslationMap.put(DIRECTOR_INITIALS_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorInitialsLabel"));
        labelTranslationMap.put(DIRECTOR_SALUTATION_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorSalutationLabel"));
        labelTranslationMap.put(DIRECTOR_TIMEZONE_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorTimezoneLabel"));
        labelTranslationMap.put(DIRECTOR_USBKEY_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorUSBKeyLabel"));
        labelTranslationMap.put(DIRECTOR_BACKUP_USBKEY_ID_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorBackupUSBKeyLabel"));
        labelTranslationMap.put(DIRECTOR_DIRECTOR_GROUP_CODE_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorDirectorCodeLabel"));
        labelTranslationMap.put(DIRECTOR_DICTIONARY_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorDictionaryLabel"));

        labelTranslationMap.put(DIRECTOR_GROUP_CODE_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorGroupCodeLabel"));
        labelTranslationMap.put(DIRECTOR_GROUP_DESCRIPTION_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorGroupDescription"));
        labelTranslationMap.put(DIRECTOR_GROUP_MF_AUTHORITY_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorGroupMFAuthorityLabel"));
        labelTranslationMap.put(DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorGroupDirectorFormAuthorityLabel"));

        labelTranslationMap.put(DIRECTOR_ACCESS_CODE_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorAccessCodeLabel"));
        labelTranslationMap.put(DIRECTOR_ACCESS_DESCRIPTION_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorAccessDescriptionLabel"));
        labelTranslationMap.put(DIRECTOR_ACCESS_RIGHTS_LIST_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorAccessRightsListLabel"));
        labelTranslationMap.put(DIRECTOR_ACCESS_RIGHTS_LIST_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorAccessRightsListLabel"));
        labelTranslationMap.put(DIRECTOR_ACCESS_RIGHTS_GROUP_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorAccessRightsGroupLabel"));
        labelTranslationMap.put(DIRECTOR_ACCESS_RIGHTS_SPEC_LABEL,
            FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorAccessRightsSpecLabel"));

        // Set last, so if a lookup above throws, the flag stays false and the next translate call
        // runs the whole method again.
        labelTranslationsInitialized = true;
    }

    /**
     * Scans every entry, comparing trimmed display texts case-insensitively, so the space-padded
     * director texts still match: "number" returns "`Director Number" when the layout gives "
     * Number" for DirectorNumberLabel. When several keys share one text, the key returned is
     * whichever one HashMap iteration reaches first. A label matching nothing is returned as it
     * is, so unknown labels pass through.
     */
    public static FevString reverseTranslateLabel(FevString displayLabel) {
        if (!labelTranslationsInitialized) {
            initializeLabelTranslations();
        }

        Iterator<FevString> keyIterator = labelTranslationMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            FevString key = keyIterator.next();
            FevString probeDisplayLabel = labelTranslationMap.get(key);
            if (probeDisplayLabel.trim().equalsIgnoreCase(displayLabel.trim())) {
                return key;
            }
        }

        return displayLabel;
    }

    /**
     * Same scan as reverseTranslateLabel, but a label that matches nothing is reported through
     * Log.fatal, and null is returned if control comes back from that call.
     */
    public static FevString forceReverseTranslateLabel(FevString displayLabel) {
        if (!labelTranslationsInitialized) {
            initializeLabelTranslations();
        }

        // Labels starting with a back tick, with "Text" or with a caret are returned as given
        // without consulting the map, so internal form types and labels pass straight through.
        if (displayLabel.startsWith("`")) {
            return displayLabel;
        }

        if (displayLabel.startsWith("Text")) {
            return displayLabel;
        }

        if (displayLabel.startsWith("^")) {
            return displayLabel;
        }

        Iterator<FevString> keyIterator = labelTranslationMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            FevString key = keyIterator.next();
            FevString probeDisplayLabel = labelTranslationMap.get(key);
            if (probeDisplayLabel.trim().equalsIgnoreCase(displayLabel.trim())) {
                return key;
            }
        }

        Log.fatal("Cannot reverse translate: %s", displayLabel);
        return null;
    }

    /**
     * Forward lookup by map key. Labels with no entry, such as the calendar labels, which
     * initializeLabelTranslations never loads, come back unchanged.
     */
    public static FevString translateLabel(FevString internalLabel) {
        if (!labelTranslationsInitialized) {
            initializeLabelTranslations();
        }

        FevString translatedLabel = labelTranslationMap.get(internalLabel);
        if (translatedLabel == null) {
            return internalLabel;
        }

        return translatedLabel;
    }

    /**
     * Returns the layout source whose messages initializeLabelTranslations looks up; each call
     * wraps it in a new FevString.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must equal the layout name at the head of MESSAGE_SCRIPT, since every lookup in
     * initializeLabelTranslations uses this id.
     */
    public static String getMessageLayoutID() {
        return "FieldNameMessages";
    }

    /**
     * Layout source: a layout header and a messages view, then one entry per message written as
     * key and text after a colon, entries separated by "^^" and closed by /view and /layout. The
     * text keeps its leading spaces, which the reverse lookups trim away. Adding a translated
     * label needs both a message here and a matching put in initializeLabelTranslations.
     */
    private static final String MESSAGE_SCRIPT =
        "^layout:FieldNameMessages" +
            "^^view:messages" +
            "^^message:FormNameLabel:Form Name" +
            "^^message:EntryTimestampLabel:Entry Timestamp" +
            "^^message:EntryDirectorLabel:Entry Director" +
            "^^message:AccountingPeriodLabel:Accounting Period" +
            "^^message:TransactionTypeLabel:Transaction Type" +
            "^^message:TransactionSequenceNumberLabel:Transaction Form Code" +
            "^^message:TransactionDateLabel:Transaction Date" +
            "^^message:TransactionGLPostingDescriptionLabel:GL Posting Description" +
            "^^message:PostingsLabel:Postings" +
            "^^message:PostingsAmountLabel:Postings Amount" +
            "^^message:PostingsAccountLabel:Postings Account" +
            "^^message:DirectorFormName:Director" +
            "^^message:DirectorGroupFormName:Director Group" +
            "^^message:DirectorAccessFormName:Director Access" +
            "^^message:DirectorNumberLabel:              Number" +
            "^^message:DirectorNameLabel:                Name" +
            "^^message:DirectorPasswordLabel:            Password" +
            "^^message:DirectorInitialsLabel:             Initials" +
            "^^message:DirectorSalutationLabel:          Salutation" +
            "^^message:DirectorTimezoneLabel:           Time Zone" +
            "^^message:DirectorUSBKeyLabel:             USB key" +
            "^^message:DirectorBackupUSBKeyLabel:      Backup USB key" +
            "^^message:DirectorDirectorCodeLabel:      Director Group" +
            "^^message:DirectorDictionaryLabel: Director Dictionary" +
            "^^message:DirectorMFAuthorityLabel:   Master Form Auth." +
            "^^message:DirectorFormAuthorityLabel: Director Form Auth." +
            "^^message:DirectorAccessAuthorityALabel:  Access Authority A" +
            "^^message:DirectorAccessAuthorityBLabel:  Access Authority B" +
            "^^message:DirectorAccessAuthorityCLabel:  Access Authority C" +
            "^^message:DirectorAccessAuthorityDLabel:  Access Authority D" +
            "^^message:DirectorAccessAuthorityELabel:  Access Authority E" +
            "^^message:DirectorGroupCodeLabel:          Group Code" +
            "^^message:DirectorGroupDescription:   Group Description" +
            "^^message:DirectorGroupMFAuthorityLabel:   Master Form Auth." +
            "^^message:DirectorGroupDirectorFormAuthorityLabel: Director Form Auth." +
            "^^message:DirectorAccessCodeLabel:Director Access Code" +
            "^^message:DirectorAccessDescriptionLabel:  Access Description" +
            "^^message:DirectorAccessRightsListLabel:         Rights List" +
            "^^message:DirectorAccessRightsGroupLabel:       Director Group" +
            "^^message:DirectorAccessRightsSpecLabel:       Specification" +
            "^^message:emptyDefinition:<Add new Definition Here>" +
            "^^/view" +
            "^^/layout^";
}
