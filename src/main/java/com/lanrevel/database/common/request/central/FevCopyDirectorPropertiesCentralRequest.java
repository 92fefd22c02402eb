/*
 * Copies the properties of a source director onto a target director on the central server, for the
 * request's account. The requesting side writes the two director numbers. The central side reads
 * them back in the same order and performs the copy. The reply carries no data in either
 * direction.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.personnel.FevDirector;

public class FevCopyDirectorPropertiesCentralRequest extends FevCentralRequest {

    private int sourceDirectorNumber;
    private int targetDirectorNumber;


    public FevCopyDirectorPropertiesCentralRequest() {
        // Request handle 36 tags this request type, and the two-argument constructor chains here
        // so both forms carry it.
        requestHandle = 36;
    }

    public FevCopyDirectorPropertiesCentralRequest(int sourceDirectorNumber,
                                                   int targetDirectorNumber) {
        this();
        this.sourceDirectorNumber = sourceDirectorNumber;
        this.targetDirectorNumber = targetDirectorNumber;
    }

    @Override
    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
        // The copy is scoped to this central server's number together with the account name held
        // by the base request.
        int serverNumber = FevCommonMain.getCommonCentralMain().getServerNumber();
        FevDirector.copyDirectorProperties(serverNumber, getAccountName(), sourceDirectorNumber, targetDirectorNumber);
        return OK;
    }

    @Override
    protected void processReply(FevLocalSessionForCentralService localSession) {
    }

    @Override
    protected void writeRequestData(FevOutputStream out) throws FevStreamException {

        // Source is written before target and readRequestData reads them in that same order, so
        // swapping either side would copy in the wrong direction.
        out.writeInt(sourceDirectorNumber);
        out.writeInt(targetDirectorNumber);

    }

    @Override
    public void readRequestData(FevInputStream in) throws FevStreamException {

        sourceDirectorNumber = in.readInt();
        targetDirectorNumber = in.readInt();
    }

    @Override
    protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    }

    @Override
    protected void readReplyData(FevInputStream in) throws FevStreamException {
    }


    @Override
    public String toString() {
        return String.format("Copy director properties from director %d to director %d",
                sourceDirectorNumber, targetDirectorNumber);
    }

}
