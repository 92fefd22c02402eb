/*
 * Carries a batch of mail requests to the central database under request handle 34. The requesting
 * side writes a count and then each mail between the markers 12010 and 12011, and the central side
 * reads them back into a new list. processRequestOnFormeverCentral returns OK and does nothing
 * else, and the reply is empty.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevMailRequest;

import java.util.ArrayList;

/**
 * <p/>
 * This class abstracts a batch of email to send.
 * This provides a wrapper that contains a collection
 * of mail requests for transmitting to the central database.
 * Typically the collection consists of only one email but
 * it can consist of many.
 */

public class FevEmailCentralRequest extends FevCentralRequest {

    private ArrayList<FevMailRequest> mailRequests;

    public FevEmailCentralRequest() {
        requestHandle = 34;
    }

    /**
     * Wraps a single mail in a one-element list and chains to the default constructor for the
     * handle.
     */
    public FevEmailCentralRequest(FevMailRequest mailRequest) {
        this();
        mailRequests = new ArrayList<FevMailRequest>();
        mailRequests.add(mailRequest);

    }

    /**
     * Sets the handle itself instead of chaining, and keeps the caller's list rather than copying
     * it, so later changes to that list show up when the request is written.
     */
    public FevEmailCentralRequest(ArrayList<FevMailRequest> mailRequests) {
        requestHandle = 34;
        this.mailRequests = mailRequests;
    }

    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
        return OK;
    }

    public void processReply(FevLocalSessionForCentralService localSession) {

    }

    @Override
    protected void writeRequestData(FevOutputStream out) throws FevStreamException {
        out.writeMarker((short) 12010);
        // The count goes first so readRequestData knows how many mails to rebuild; an empty batch
        // writes just the count between the markers.
        out.writeInt(mailRequests.size());
        for (FevMailRequest mailRequest : mailRequests) {
            mailRequest.write(out);
        }
        out.writeMarker((short) 12011);
    }

    @Override
    public void readRequestData(FevInputStream in) throws FevStreamException {

        in.readMarker((short) 12010);

        mailRequests = new ArrayList<FevMailRequest>();
        int numberMailRequests = in.readInt();
        for(int i=0; i<numberMailRequests; i++){
            FevMailRequest mailRequest = new FevMailRequest( in );
            mailRequests.add( mailRequest );
        }

        in.readMarker((short) 12011);
    }

    @Override
    protected void writeReplyData(FevOutputStream out) throws FevStreamException {

    }

    @Override
    protected void readReplyData(FevInputStream in) throws FevStreamException {

    }

    public String toString() {
        return "Get version central request";
    }

}
