/*
 * Gives each boundary in a serialized stream its own short code, grouped by value into bands:
 * session codes at 1502-1602, parser expressions at 1700-1707, forms at 2000-2451, client
 * transactions at 5100-5551, requests and replies at 8678-8691, and object content at 11000-12013.
 * Most paired START and END codes sit on consecutive values with START first. Codes from 16000
 * upward carry an offset rather than a name, and getNameOfMarker turns any short back into
 * readable text, naming the fixed codes and formatting the offset ones.
 */
package com.lanrevel.database.common;

/**
 * Summary of Marker values and ranges
 *
 * 2000-2499 - Form Instance Markers
 *
 * 5000-5999 - Client Transaction Marker
 *
 *
 */

public class FevMarker {

    // Session Markers
    public static final short SESSION_ABORTED = 1502;

    /**
     * Session codes are not in START/END pairs; SESSION_REPLY sits one above SESSION_ABORTED and
     * each has its own case in getNameOfMarker.
     */
    public static final short SESSION_REPLY = 1503;

    /**
     * The three ping codes take consecutive values 1600 to 1602, a separate run from the 1500s
     * session codes above.
     */
    public static final short SESSION_PING_CLIENT = 1600;
    public static final short SESSION_PING_CENTRAL= 1601;
    public static final short SESSION_PING_REPLY  = 1602;

    // Paser Expression Markers
    public static final short EXPRESSION_START = 1700;
    /**
     * Each parser pair from here to 1707 puts START on an even value and END on the next odd one.
     */
    public static final short EXPRESSION_END = 1701;

    public static final short EXPRESSION_TERM_START = 1702;
    public static final short EXPRESSION_TERM_END = 1703;

    /**
     * Statement START and END take 1704 and 1705, the third even-odd pair in the parser run.
     */
    public static final short STATEMENT_START = 1704;
    public static final short STATEMENT_END = 1705;

    public static final short STATEMENT_CLAUSE_START = 1706;
    public static final short STATEMENT_CLAUSE_END = 1707;

    // Form Markers
    public static final short DATA_FORM_REF_START = 2000;
    /**
     * Form codes all stay inside the 2000-2499 band that the class comment reserves for form
     * instance markers.
     */
    public static final short DATA_FORM_REF_END   = 2001;
    
    /**
     * Container and top form pairs at 2050 and 2070 keep the even START, odd END pattern begun at
     * 2000.
     */
    public static final short DATA_FORM_CONTAINER_START = 2050;
    public static final short DATA_FORM_CONTAINER_END = 2051;

    public static final short DATA_ENTRY_TOP_FORM_START = 2070;
    public static final short DATA_ENTRY_TOP_FORM_END = 2071;

    public static final short DATA_FORM_SPEC_START= 2100;
    public static final short DATA_FORM_SPEC_END  = 2101;

    /**
     * Edit state pairs at 2225 and 2237 leave gaps in the numbering; only the exact values matter
     * to getNameOfMarker.
     */
    public static final short FORM_EDIT_STATE_START = 2225;
    public static final short FORM_EDIT_STATE_END = 2226;

    public static final short FIELD_EDIT_STATE_START = 2237;
    public static final short FIELD_EDIT_STATE_END = 2238;

    /**
     * Report statement and currency exchange pairs follow the same START-then-END pattern at 2247
     * and 2251.
     */
    public static final short FIELD_REPORT_STATEMENT_START = 2247;
    public static final short FIELD_REPORT_STATEMENT_END = 2248;


    public static final short FIELD_CURRENCY_EXCHANGE_START = 2251;
    public static final short FIELD_CURRENCY_EXCHANGE_END = 2252;

    public static final short FIELD_INSTANCE_PROPERTIES_START = 2254;
    public static final short FIELD_INSTANCE_PROPERTIES_END   = 2255;
    /**
     * A third code right after the START/END pair at 2254; getNameOfMarker names all three
     * separately.
     */
    public static final short FIELD_INSTANCE_PROPERTIES_NULL  = 2256;

    public static final short FORM_INSTANCE_PROPERTIES_START = 2264;
    public static final short FORM_INSTANCE_PROPERTIES_END   = 2265;
    /**
     * Form instance properties copy the field layout ten values higher: START, END and NULL at
     * 2264 to 2266.
     */
    public static final short FORM_INSTANCE_PROPERTIES_NULL  = 2266;

    public static final short FIELD_START = 2320;
    public static final short FIELD_END   = 2321;

    public static final short FIELD_PATH_START = 2330;
    public static final short FIELD_PATH_END   = 2331;
    /**
     * Field path codes follow the same triple layout, with START, END and NULL on 2330 to 2332.
     */
    public static final short FIELD_PATH_NULL  = 2332;

    public static final short FIELD_DATA_LIST_START = 2430;
    public static final short FIELD_DATA_LIST_END   = 2431;
    /**
     * An EMPTY code completes the field data list triple at 2430 to 2432.
     */
    public static final short FIELD_DATA_LIST_EMPTY = 2432;

    public static final short FORM_STACK_START = 2440;
    public static final short FORM_STACK_END   = 2441;

    /**
     * This EMPTY code sits at 2442 beside the form stack pair, far from DATA_FORM_REF_START at
     * 2000.
     */
    public static final short DATA_FORM_REF_LIST_EMPTY = 2442;

    public static final short FORM_DATA_START = 2450;
    /**
     * FORM_DATA at 2450 and 2451 is the highest form code, under the band's 2499 limit.
     */
    public static final short FORM_DATA_END   = 2451;

    // Client Server Data Exchange Markers
    public static final short CLIENT_TRANSACTION_START = 5100;
    /**
     * Client transaction codes 5100 to 5551 stay within the 5000-5999 band of the class comment.
     */
    public static final short CLIENT_TRANSACTION_END   = 5101;

    public static final short CLIENT_TRANSACTION_VOID_ACTION_START = 5110;
    public static final short CLIENT_TRANSACTION_VOID_ACTION_END   = 5111;

    public static final short CLIENT_TRANSACTION_ADD_DATA_FORM_ACTION_START = 5120;
    public static final short CLIENT_TRANSACTION_ADD_DATA_FORM_ACTION_END   = 5121;

    /**
     * Reply codes start at 5525, leaving the action codes below them in their own run.
     */
    public static final short CLIENT_TRANSACTION_REPLY_START = 5525;
    public static final short CLIENT_TRANSACTION_REPLY_END   = 5526;

    public static final short CLIENT_TRANSACTION_ACTION_REPLY_START = 5530;
    public static final short CLIENT_TRANSACTION_ACTION_REPLY_END   = 5531;

    /**
     * A lone code with no END partner; getNameOfMarker returns "ADD_FAILED" for 5551.
     */
    public static final short ADD_FAILED = 5551;

    // Request and reply markers
    public static final short REQUEST_START_ACCOUNT_NAME_MARKER         = 8678;
    /**
     * Request and reply codes run from 8678 to 8691, with the account name pair just below
     * REQUEST_START_MARKER.
     */
    public static final short REQUEST_END_ACCOUNT_NAME_MARKER           = 8679;
    
    public static final short REQUEST_START_MARKER                      = 8680;
    /**
     * Its value 8685 falls between the request pair and the reply pair; no END constant is
     * declared with it.
     */
    public static final short CLOUD_MANAGEMENT_REQUEST_START_MARKER     = 8685;

    public static final short REQUEST_END_MARKER                        = 8681;
    /**
     * The header END code takes 8682, right after REQUEST_END_MARKER at 8681.
     */
    public static final short REQUEST_END_HEADER_MARKER                 = 8682;

    public static final short REPLY_START_MARKER                        = 8690;
    public static final short REPLY_END_MARKER                          = 8691;



    // FevObject Markers
    public static final short ANCILLARY_DATA_START = 11000;
    /**
     * Object content codes run from 11000 to 12013, mostly in START/END pairs.
     */
    public static final short ANCILLARY_DATA_END   = 11001;

    public static final short ANNOTATED_DATA_START = 11002;
    public static final short ANNOTATED_DATA_END   = 11003;

    public static final short COMPONENT_DATA_START = 11010;
    public static final short COMPONENT_DATA_END   = 11011;

    public static final short ATOMIC_PROPERTY_START_OLD = 11100;
    /**
     * The current START is 11102, above END at 11101, while START_OLD keeps 11100; the three
     * distinct values let getNameOfMarker tell the old and current starts apart.
     */
    public static final short ATOMIC_PROPERTY_START     = 11102;
    public static final short ATOMIC_PROPERTY_END       = 11101;

    public static final short COMPLEX_PROPERTY_START_OLD   = 11200;
    /**
     * The same split holds here: START 11204, START_OLD 11200 and END 11201, with the member pair
     * 11202 and 11203 between them.
     */
    public static final short COMPLEX_PROPERTY_START       = 11204;
    public static final short COMPLEX_PROPERTY_END         = 11201;

    public static final short COMPLEX_MEMBER_PROPERTY_START    = 11202;
    public static final short COMPLEX_MEMBER_PROPERTY_END      = 11203;

    public static final short OBJECT_START   = 12010;
    public static final short OBJECT_END     = 12011;

    /**
     * A second object pair, 12012 and 12013, directly after OBJECT_START and OBJECT_END.
     */
    public static final short OBJECT_START_B = 12012;
    public static final short OBJECT_END_B   = 12013;
    

    // Other Markers
    public static final short OBJECT_DATA_START_BASE = 16000;
    public static final short OBJECT_DATA_END_BASE = 24000;

    // -----------------------------------------------------------------------------------------------------

    // Maps a numeric marker to its name
    public static String getNameOfMarker (short marker) {
        // Every named constant has its own case label, and Java rejects two case labels with the
        // same value, so a new constant reusing a taken value fails to compile once added here.
        String markerName;
        // A switch over a short compares the value itself, and the labels are distinct, so the
        // order of cases does not change the result.
        switch (marker) {
            case SESSION_ABORTED: markerName = "SESSION_ABORTED"; break;
            case SESSION_REPLY: markerName = "SESSION_REPLY"; break;

            case SESSION_PING_CLIENT: markerName = "SESSION_PING_CLIENT"; break;
            case SESSION_PING_CENTRAL: markerName = "SESSION_PING_CENTRAL"; break;
            case SESSION_PING_REPLY: markerName = "SESSION_PING_REPLY"; break;

            case EXPRESSION_START: markerName = "EXPRESSION_START"; break;
            case EXPRESSION_END: markerName = "EXPRESSION_END"; break;

            case EXPRESSION_TERM_START: markerName = "EXPRESSION_TERM_START"; break;
            case EXPRESSION_TERM_END: markerName = "EXPRESSION_TERM_END"; break;

            case STATEMENT_START: markerName = "STATEMENT_START"; break;
            case STATEMENT_END: markerName = "STATEMENT_END"; break;

            case STATEMENT_CLAUSE_START: markerName = "STATEMENT_CLAUSE_START"; break;
            case STATEMENT_CLAUSE_END: markerName = "STATEMENT_CLAUSE_END"; break;

            case DATA_FORM_REF_START: markerName = "DATA_FORM_REF_START"; break;
            case DATA_FORM_REF_END: markerName = "DATA_FORM_REF_END"; break;

            case DATA_FORM_CONTAINER_START: markerName = "DATA_FORM_CONTAINER_START"; break;
            case DATA_FORM_CONTAINER_END: markerName = "DATA_FORM_CONTAINER_END"; break;

            case DATA_ENTRY_TOP_FORM_START: markerName = "DATA_ENTRY_TOP_FORM_START"; break;
            case DATA_ENTRY_TOP_FORM_END: markerName = "DATA_ENTRY_TOP_FORM_END"; break;

            case DATA_FORM_SPEC_START: markerName = "DATA_FORM_SPEC_START"; break;
            case DATA_FORM_SPEC_END: markerName = "DATA_FORM_SPEC_END"; break;

            case FORM_EDIT_STATE_START: markerName = "FORM_EDIT_STATE_START"; break;
            case FORM_EDIT_STATE_END: markerName = "FORM_EDIT_STATE_END"; break;

            case FIELD_EDIT_STATE_START: markerName = "FIELD_EDIT_STATE_START"; break;
            case FIELD_EDIT_STATE_END: markerName = "FIELD_EDIT_STATE_END"; break;

            case FIELD_INSTANCE_PROPERTIES_START: markerName = "FIELD_INSTANCE_PROPERTIES_START"; break;
            case FIELD_INSTANCE_PROPERTIES_END: markerName = "FIELD_INSTANCE_PROPERTIES_END"; break;
            case FIELD_INSTANCE_PROPERTIES_NULL: markerName = "FIELD_INSTANCE_PROPERTIES_NULL"; break;

            case FORM_INSTANCE_PROPERTIES_START: markerName = "FORM_INSTANCE_PROPERTIES_START"; break;
            case FORM_INSTANCE_PROPERTIES_END: markerName = "FORM_INSTANCE_PROPERTIES_END"; break;
            case FORM_INSTANCE_PROPERTIES_NULL: markerName = "FORM_INSTANCE_PROPERTIES_NULL"; break;

            case FIELD_START: markerName = "FIELD_START"; break;
            case FIELD_END: markerName = "FIELD_END"; break;

            case FIELD_PATH_START: markerName = "FIELD_PATH_START"; break;
            case FIELD_PATH_END: markerName = "FIELD_PATH_END"; break;
            case FIELD_PATH_NULL: markerName = "FIELD_PATH_NULL"; break;

            case FIELD_DATA_LIST_START: markerName = "FIELD_DATA_LIST_START"; break;
            case FIELD_DATA_LIST_END: markerName = "FIELD_DATA_LIST_END"; break;
            case FIELD_DATA_LIST_EMPTY: markerName = "FIELD_DATA_LIST_EMPTY"; break;

            case FORM_STACK_START: markerName = "FORM_STACK_START"; break;
            case FORM_STACK_END: markerName = "FORM_STACK_END"; break;

            case DATA_FORM_REF_LIST_EMPTY: markerName = "DATA_FORM_REF_LIST_EMPTY"; break;

            case FORM_DATA_START: markerName = "FORM_DATA_START"; break;
            case FORM_DATA_END: markerName = "FORM_DATA_END"; break;

            case CLIENT_TRANSACTION_START: markerName = "CLIENT_TRANSACTION_START"; break;
            case CLIENT_TRANSACTION_END: markerName = "CLIENT_TRANSACTION_END"; break;

            case CLIENT_TRANSACTION_VOID_ACTION_START: markerName = "CLIENT_TRANSACTION_VOID_ACTION_START"; break;
            case CLIENT_TRANSACTION_VOID_ACTION_END: markerName = "CLIENT_TRANSACTION_VOID_ACTION_END"; break;
    
            case CLIENT_TRANSACTION_ADD_DATA_FORM_ACTION_START: markerName = "CLIENT_TRANSACTION_ADD_DATA_FORM_ACTION_START"; break;
            case CLIENT_TRANSACTION_ADD_DATA_FORM_ACTION_END: markerName = "CLIENT_TRANSACTION_ADD_DATA_FORM_ACTION_END"; break;

            case CLIENT_TRANSACTION_REPLY_START: markerName = "CLIENT_TRANSACTION_REPLY_START"; break;
            case CLIENT_TRANSACTION_REPLY_END: markerName = "CLIENT_TRANSACTION_REPLY_END"; break;

            case CLIENT_TRANSACTION_ACTION_REPLY_START: markerName = "CLIENT_TRANSACTION_ACTION_REPLY_START"; break;
            case CLIENT_TRANSACTION_ACTION_REPLY_END: markerName = "CLIENT_TRANSACTION_ACTION_REPLY_END"; break;
    
            case ADD_FAILED: markerName = "ADD_FAILED"; break;

            case REQUEST_START_MARKER: markerName = "REQUEST_START_MARKER"; break;
            case REQUEST_END_MARKER: markerName = "REQUEST_END_MARKER"; break;
            case REQUEST_END_HEADER_MARKER: markerName = "REQUEST_END_HEADER_MARKER"; break;
            case CLOUD_MANAGEMENT_REQUEST_START_MARKER: markerName = "CLOUD_MANAGEMENT_REQUEST_START_MARKER"; break;

            case REQUEST_START_ACCOUNT_NAME_MARKER: markerName = "REQUEST_START_ACCOUNT_NAME_MARKER"; break;
            case REQUEST_END_ACCOUNT_NAME_MARKER: markerName = "REQUEST_END_ACCOUNT_NAME_MARKER"; break;

            case REPLY_START_MARKER: markerName = "REPLY_START_MARKER"; break;
            case REPLY_END_MARKER: markerName = "REPLY_END_MARKER"; break;

            case ANCILLARY_DATA_START: markerName = "ANCILLARY_DATA_START"; break;
            case ANCILLARY_DATA_END: markerName = "ANCILLARY_DATA_END"; break;

            case ANNOTATED_DATA_START: markerName = "ANNOTATED_DATA_START"; break;
            case ANNOTATED_DATA_END: markerName = "ANNOTATED_DATA_END"; break;

            case COMPONENT_DATA_START: markerName = "COMPONENT_DATA_START"; break;
            case COMPONENT_DATA_END: markerName = "COMPONENT_DATA_END"; break;

            case ATOMIC_PROPERTY_START_OLD: markerName = "ATOMIC_PROPERTY_START_OLD"; break;
            case ATOMIC_PROPERTY_END: markerName = "ATOMIC_PROPERTY_END"; break;
            case ATOMIC_PROPERTY_START: markerName = "ATOMIC_PROPERTY_START"; break;

            case COMPLEX_PROPERTY_START_OLD: markerName = "COMPLEX_PROPERTY_START_OLD"; break;
            case COMPLEX_PROPERTY_END: markerName = "COMPLEX_PROPERTY_END"; break;
            case COMPLEX_MEMBER_PROPERTY_START: markerName = "COMPLEX_MEMBER_PROPERTY_START"; break;
            case COMPLEX_MEMBER_PROPERTY_END: markerName = "COMPLEX_MEMBER_PROPERTY_END"; break;
            case COMPLEX_PROPERTY_START: markerName = "COMPLEX_PROPERTY_START"; break;

            case OBJECT_START: markerName = "OBJECT_START"; break;
            case OBJECT_END: markerName = "OBJECT_END"; break;
            case OBJECT_START_B: markerName = "OBJECT_START_B"; break;
            case OBJECT_END_B: markerName = "OBJECT_END_B"; break;


            // These exact base values match here before the default, so 16000 yields
            // "OBJECT_DATA_START_BASE" instead of "OBJECT DATA START (0)".
            case OBJECT_DATA_START_BASE: markerName = "OBJECT_DATA_START_BASE"; break;
            case OBJECT_DATA_END_BASE: markerName = "OBJECT_DATA_END_BASE"; break;

            // Unnamed codes from 16000 to 23999 give their offset above the base: 16005 becomes
            // "OBJECT DATA START (5)".
            default: if (marker < OBJECT_DATA_END_BASE && marker >= OBJECT_DATA_START_BASE) {
                             markerName = String.format("OBJECT DATA START (%d)",marker %  OBJECT_DATA_START_BASE);
                         } else if (marker >= OBJECT_DATA_END_BASE) {
                             // Any short of 24000 or more lands here: 24003 becomes "OBJECT DATA
                             // END (3)", and the largest short, 32767, gives an offset of 8767.
                             markerName = String.format("OBJECT DATA END (%d)", marker % OBJECT_DATA_END_BASE);
                         } else {
                             // Remaining unnamed codes below 16000, negative shorts included,
                             // print as text plus number, for example "UNKNOWN MARKER 1504".
                             markerName = "UNKNOWN MARKER " + marker;
                         }
        }

        return markerName;
    }
}
