/*
 * Stores, lists or deletes dictionaries for one account on the central database, chosen by an
 * operation code carried in the request. The requesting side writes the operation and only the
 * fields that operation needs. The central side reads them, runs the matching IndeliBase call in
 * processRequestOnFormeverCentral, and keeps its return code and any retrieved dictionaries. The
 * reply then sends the code and, for a successful RETRIEVE_ALL, the dictionary list. Request and
 * reply payloads are both bracketed by the markers 12010 and 12011.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevgdi.layout.dictionaries.FevFileDictionary;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDictionaryCentralRequest extends FevCentralRequest {

    /**
     * Operation codes are written as octal literals with the values 0, 1 and 2, and the same code
     * selects what is written, read and run.
     */
    public static final int STORE = 00;
    public static final int RETRIEVE_ALL = 01;
    public static final int DELETE = 02;

    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -1;

    private FevDictionary dictionaryToStore;
    private FevAccountName accountName;
    private ArrayList<FevFileDictionary> retrievedDictionaries;
    private int operation;
    /**
     * Result of the IndeliBase call; writeReplyData sends a dictionary payload only when this is
     * 0.
     */
    private int operationReturnCode;


    /**
     * Handle 32 identifies dictionary requests, and the three-argument constructor chains here.
     */
    public FevDictionaryCentralRequest() {
        requestHandle = 32;
    }

    public FevDictionaryCentralRequest(FevDictionary dictionaryToStore,
                                       FevAccountName accountName,
                                       int operation) {
        this();
        this.dictionaryToStore = dictionaryToStore;
        this.accountName = accountName;
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }

    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
        FevIndeliBase indeliBase =
                FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
        // Reset here so that RETRIEVE_ALL, which sets no code, reports 0 and gets its list written
        // into the reply.
        operationReturnCode = 0;
        switch (operation) {
            case STORE:
                operationReturnCode =
                        indeliBase.addOrReplaceDictionary(accountName, dictionaryToStore);
                break;
            case RETRIEVE_ALL:
                retrievedDictionaries = indeliBase.readDictionaries(accountName);
                break;
            case DELETE:
                operationReturnCode =
                        indeliBase.deleteDictionary(dictionaryToStore.getDictionaryID(),
                                accountName);
                break;
            default:
                Log.fatal("Unknown account asset data central request operation: %d", operation);
        }
        return OK;
    }

    public void processReply(FevLocalSessionForCentralService localSession) {
        // Reply processing only logs; callers read the results through the getters below.
        Log.logIfReportDebugOn("Reply being processed for report data central request.");
    }

    public ArrayList<FevFileDictionary> getRetrievedDictionaries() {
        return retrievedDictionaries;
    }

    public int getOperationReturnCode() {
        return operationReturnCode;
    }

    @Override
    protected void writeRequestData(FevOutputStream out) throws FevStreamException {

        // The marker pair brackets the payload so readRequestData can check that it starts and
        // ends where expected.
        out.writeMarker((short) 12010);
        out.writeInt(operation);

        switch (operation) {
            case STORE:
            case DELETE:
                dictionaryToStore.write(out);
                accountName.write(out);
                break;
            case RETRIEVE_ALL:
                accountName.write(out);
                break;
            default:
                Log.fatal("Unknown operation code: %s", operation);
        }
        out.writeMarker((short) 12011);

    }

    @Override
    public void readRequestData(FevInputStream in) throws FevStreamException {

        in.readMarker((short) 12010);
        operation = in.readInt();

        switch (operation) {
            case STORE:
            case DELETE:
                // Whatever FevDictionary subclass was written, the central side rebuilds it as a
                // FevFileDictionary.
                dictionaryToStore = new FevFileDictionary(in);
                accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
                break;
            case RETRIEVE_ALL:
                accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
                break;
            default:
                Log.fatal("Unknown operation code: %s", operation);
        }
        in.readMarker((short) 12011);

    }

    @Override
    protected void writeReplyData(FevOutputStream out) throws FevStreamException {

        out.writeMarker((short) 12010);
        out.writeInt(operationReturnCode);

        // With a nonzero return code, only the code sits between the markers.
        if (operationReturnCode == 0) {
            switch (operation) {
                case STORE:
                case DELETE:
                    break;
                case RETRIEVE_ALL:
                    out.writeInt(retrievedDictionaries.size());
                    for (FevFileDictionary dictionary : retrievedDictionaries) {
                        dictionary.write(out);
                    }
                    break;
                default:
                    Log.fatal("Unknown operation: %d", operation);
            }
        }

        out.writeMarker((short) 12011);
    }

    @Override
    protected void readReplyData(FevInputStream in) throws FevStreamException {

        in.readMarker((short) 12010);
        // Starts empty, so operations other than RETRIEVE_ALL leave an empty list rather than null
        // on the requesting side.
        retrievedDictionaries = new ArrayList<FevFileDictionary>();

        operationReturnCode = in.readInt();

        // The reply does not carry the operation, so this branch depends on the operation set when
        // this object was constructed. A retrieval of three dictionaries reads a count of 3
        // followed by three dictionaries.
        if (operation == RETRIEVE_ALL) {
            int numberDictionaries = in.readInt();
            for (int i = 0; i < numberDictionaries; i++) {
                FevFileDictionary dictionary = new FevFileDictionary(in);
                retrievedDictionaries.add(dictionary);
            }
        }

        in.readMarker((short) 12011);
    }

    @Override
    public FevString toFevString() {
        return new FevString("Account asset data central request.");
    }

    @Override
    public String toString() {
        return toFevString().toString();
    }

}
