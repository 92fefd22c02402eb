package com.lanrevel.localcloud;

import com.lanrevel.text.json.FevJSON;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;

import java.util.ArrayList;

public class Fev_API_Constants_Java {

    public static final String ACTIVATION_KEY                   = "activationCode";
    public static final String SECRET_SECONDARY_KEY             = "secretSecondaryKey";
    public static final String CUSTOMER_EMAIL                   = "customerEmail";

    public static final String TOKEN                            = "cardToken";
    public static final String UNIX_TIME_STAMP                  = "UnixTimeStamp";
    public static final String F4_ASTERISKS_L4                  = "cardNumber";
    public static final String EXPIRY_DATE                      = "expiryDate";

    public static final String COUNTRY_CODE_FOR_DATA_STORAGE    = "countryCodeForDataStorage";

    public static final String IS_CANADIAN                      = "canadian";
    public static final String WEBSITE_PROVINCE                 = "province";

    public static final String REFUND_AMOUNT                    = "Amount";
    public static final String REFUND_NOTES                     = "Refund_Notes";

    public static final String JSON_DATA                        = "json_data";
    public static final String ACCOUNT_OPERATION                = "account_operation";              // Account Operation type
    public static final String ACCOUNT_OPERATION_CC             = "credit_card";                    // Account Operation type: Credit card
    public static final String ACCOUNT_OPERATION_ACCOUNT        = "account";                        // Account Operation type: Account


    public static final String CARD_CHANGE_INDICATOR            = "_card_change_";
    public static final String MANUAL_TRANSACTION_INDICATOR     = "manual_transaction";

    public static final String ACCOUNT_NAME_HEADER_NAME         = "account_name";                   // The name of the header containing the account name
    public static final String ACCOUNT_API_KEY                  = "account_api_key";                // The header containing the account code
    public static final String API_VERSION_HEADER_NAME          = "api_version";                    // The header containing the version of this api
    public static final String API_VERSION                      = "1";                              // The version of the API to use
    public static final String REQUEST_TYPE                     = "request_type";                   // The type of request
    public static final String REQUEST_TYPE_GET_FORM            = "get_form";                       // Load a document from the database
    public static final String REQUEST_TYPE_PUT_FORM            = "put_form";                       // Store a document in the database
    public static final String REQUEST_TYPE_PUT_FORM_SUSPENSE   = "put_form_suspense";              // Store a suspense document in the database
    public static final String REQUEST_TYPE_GET_FORM_SUSPENSE   = "get_form_suspense";              // Load a suspense document from the database
    public static final String REQUEST_TYPE_DELETE_FORM_SUSPENSE = "delete_form_suspense";          // Delete a suspense document from the database
    public static final String REQUEST_TYPE_GET_FIELD_VALUE     = "get_field_value";                // Load a field value from the database
    public static final String REQUEST_TYPE_TOGGLE_DEBUG        = "toggle_debug";                   // Toggle debugging for this account
    public static final String REQUEST_TYPE_GET_FORM_METADATA   = "get_form_metadata";              // Get the metadata for a given form
    public static final String REQUEST_TYPE_GET_METADATA_SUMMARY = "get_metadata_summary";          // Get a metadata summary for a given field or entity
    public static final String REQUEST_TYPE_GET_MASTER_FORM_INSTANCE_IDS = "get_master_form_instance_ids";          // Get a list of all instance ids for a given form name
    public static final String FORM_NAME_LIST                   = "form_name_list";                 // The list of all form names
    public static final String FORM_NAME                        = "form_name";                      // The name of a given form
    public static final String FORM_DATA                        = "form_data";                      // The data of a given form
    public static final String SUSPENSE_CODE                    = "suspense_code";                  // A suspense code
    public static final String SUSPENSE_DATA                    = "suspense_data";                  // The data stored in an object that is suspended
    public static final String SUSPENSE_TEST_EXISTENCE          = "suspense_test_existence";        // Determines whether or not a given suspense code already exists
    public static final String FIELDS_DATA                      = "fields_data";                    // A fields data object
    public static final String FIELD_NAME                       = "field_name";                     // The name of a given field
    public static final String FIELD_TYPE                       = "field_type";                     // The type of a given field
    public static final String RESULT_TYPE                      = "result_type";                    // The type of a given result
    public static final String FORMS                            = "forms";                          // A (set of) forms
    public static final String METADATA_LIST                    = "metadata_list";                  // All metadata or summary metadata for widescreen or basic accounts
    public static final String FORM_LEVEL_METADATA              = "form_level_metadata";            // One item in a metadata list
    public static final String FIELDS_METADATA                  = "fields_metadata";                // All fields metadata for a given form
    public static final String FORM_TYPE                        = "form_type";                      // The type of the form
    public static final String SUMMARY_LIST                     = "summary_list";                   // The list of summary items for a field
    public static final String IS_ENTITY                        = "entity?";                        // True if the form is an entity
    public static final String NUMBER_INSTANCES                 = "number_instances";               // Number of instances for a given form name
    public static final String INSTANCE_FORMCODE_START          = "instance_formcode_start";        // The startFormCode to retrieve instance ids from
    public static final String INSTANCE_FORMCODE_END            = "instance_formcode_end";          // The endFormCode to retrieve instance ids to
    public static final String INSTANCE_FORMCODE_LIST           = "instance_formcode_list";         // A list of instance ids
    public static final String INSTANCE_FORMCODE                = "instance_formcode";              // The form code for a given instance
    public static final String FIELD_METADATA                   = "field_metadata";                 // The metadata for a given field
    public static final String FIELD_DATA_ENTRY_ALLOWED         = "field_data_entry_allowed";       // Whether data entry is allowed for this field
    public static final String FIELD_VOIDED                     = "field_voided";                   // Whether data for this field can be voided
    public static final String FIELD_REQUIRED                   = "field_required";                 // Whether data entry is required for this field
    public static final String DESCRIPTION_UPPER_CASE           = "description_upper_case";         // Whether this field should always be saved in the upper case
    public static final String DESCRIPTION_MAXIMUM_LENGTH       = "description_maximum_length";     // The longest length a description of this field can have
    public static final String CHOICE_NAMES                     = "choice_names";                   // The choice names possible
    public static final String DISPLAY_POSITIONS                = "display_positions";              // The location of the choice elements to display
    public static final String NON_CHOSEN_DESCRIPTION           = "non_chosen_description";         // The description to use for the elements that are not chosen
    public static final String ALLOWS_NONE                      = "allows_none";                    // Whether to allow none of the items to be chosen
    public static final String SINGLE_CHOICE                    = "single_choice";                  // Whether only one item can be chosen
    public static final String SHOW_LABEL                       = "show_label";                     // Whether to show the label with the elements
    public static final String INPUT_FORMAT                     = "input_format";                   // The possible input format for the field
    public static final String DEFAULT_VALUE                    = "default_value";                  // The default value for the field
    public static final String SEPARATOR_CHAR                   = "separator_char";                 // If not null, the character used to separate fields in their stored form
    public static final String STATUS_NAME                      = "status";                         // The status of the transaction
    public static final String STATUS_ERROR                     = "error";                          // There was an error with the transaction
    public static final String STATUS_SUCCESS                   = "success";                        // The transaction was successful
    public static final String MESSAGES_NAME                    = "messages";                       // The messages associated precisely with the status of the transaction
    public static final String MESSAGE_NAME                     = "message";                        // The message describing something about the transaction
    public static final String FIELD_DATA                       = "field_data";
    public static final String FIELD_LABELS                     = "labels";                         // A list of labels
    public static final String ERROR_CODE_NAME                  = "errorCode";

    public static String getJSONErrorReport(String messageText) {

        ArrayList<String>  messages = new ArrayList<String>();

        messages.add(messageText);

        return getJSONErrorReport(messages);
    }

    public static String getJSONErrorReport(ArrayList<String> messages) {

        return getJSONReplyReport(true, messages);
    }

    public static String getJSONSuccessReport() {

        return getJSONReplyReport(false, new ArrayList<String>());
    }

    public static FevJSONObjectValue getJSONErrorReportObject(String messageText) {

        ArrayList<String>  messages = new ArrayList<String>();

        messages.add(messageText);

        FevJSON json = new FevJSON(getJSONErrorReport(messages));
        return json.getObject();
    }

    public static FevJSONObjectValue getJSONErrorReportObject(ArrayList<String> messages) {

        FevJSON json = new FevJSON(getJSONReplyReport(true, messages));
        return json.getObject();
    }

    public static FevJSONObjectValue getJSONSuccessReportObject() {

        FevJSON json = new FevJSON(getJSONReplyReport(false, new ArrayList<String>()));
        return json.getObject();
    }

    public static FevJSONObjectValue getJSONReplyReportObject(boolean error, ArrayList<String> messages) {

        FevJSON json = new FevJSON(getJSONReplyReport(error, messages));
        return json.getObject();
    }

    public static String getJSONReplyReport(boolean error,  ArrayList<String> messages) {

        FevJSONObjectValue  errorReport;
        FevJSONArrayValue   messageArray;
        FevJSONObjectValue  messageObject;

        errorReport = new FevJSONObjectValue();
        if (error) {
            errorReport.add(STATUS_NAME, STATUS_ERROR);
        } else {
            errorReport.add(STATUS_NAME, STATUS_SUCCESS);
        }
        if (messages.size() > 0) {
            messageArray = new FevJSONArrayValue();
            for (String message : messages) {
                messageObject = new FevJSONObjectValue();
                messageObject.add(MESSAGE_NAME, message);
                messageArray.add(messageObject);
            }
            errorReport.add(MESSAGES_NAME, messageArray);
        }

        return errorReport.toString();
    }

    public static FevJSONObjectValue getJSONMultiFormErrorReportObject(ArrayList<FevJSONObjectValue> messages) {

        FevJSONObjectValue  errorReport;
        FevJSONArrayValue   messageArray;

        errorReport = new FevJSONObjectValue();
        errorReport.add(STATUS_NAME, STATUS_ERROR);
        if (messages.size() > 0) {
            messageArray = new FevJSONArrayValue();
            for (FevJSONObjectValue message : messages) {
                messageArray.add(message);
            }
            errorReport.add(MESSAGES_NAME, messageArray);
        }

        return errorReport;
    }

}
