/*
 * Holds three boolean flags for a report block and streams them between handle markers. The two
 * update methods return modified copies, so the spec they are called on keeps its flags. read
 * expects the same sequence that write emits: the start marker, then notFirst, notLast and
 * suppressIfNoDetails, then the end marker.
 */
package com.lanrevel.report.block;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;

public class FevReportBlockSpec extends FevObject implements FevStreamable{
    /**
     * Both the start and end markers use this value, in write and in read.
     */
    private static final int HANDLE = 861;
    
    public boolean notFirst;
    public boolean notLast;
    public boolean suppressIfNoDetails;
    
    public boolean isNotFirst(){
        return notFirst;
    }
    
    /**
     * Only notFirst differs in the returned copy; the other two flags are carried over by copy.
     */
    public FevReportBlockSpec getUpdatedCopyWithNotFirstSet(boolean notFirst){
        FevReportBlockSpec updatedCopy = copy();
        updatedCopy.notFirst = notFirst;
        return updatedCopy;
    }
    
    public boolean isNotLast(){
        return notLast;
    }
    
    public FevReportBlockSpec getUpdatedCopyWithNotLastSet(boolean notLast){
        FevReportBlockSpec updatedCopy = copy();
        updatedCopy.notLast = notLast;
        return updatedCopy;
    }
    
    /**
     * A new flag must be added here as well as in write and read, or updated copies and streamed
     * specs will drop it.
     */
    private FevReportBlockSpec copy(){
        FevReportBlockSpec copyBlockSpec = new FevReportBlockSpec();
        copyBlockSpec.notFirst = notFirst;
        copyBlockSpec.notLast = notLast;
        copyBlockSpec.suppressIfNoDetails = suppressIfNoDetails;
        return copyBlockSpec;
    }
    
    @Override
    public void write(FevOutputStream out) throws FevStreamException{
        out.writeHandleStartMarker(HANDLE);
        // The order of these writes sets the stream layout that read consumes.
        out.writeBoolean(notFirst);
        out.writeBoolean(notLast);
        out.writeBoolean(suppressIfNoDetails);
        out.writeHandleEndMarker(HANDLE);
    }
    
    @Override
    public void read(FevInputStream in) throws FevStreamException{
        in.readHandleStartMarker(HANDLE);
        notFirst = in.readBoolean();
        notLast = in.readBoolean();
        suppressIfNoDetails = in.readBoolean();
        in.readHandleEndMarker(HANDLE);
    }
    
    /**
     * Fills a fresh default instance from the stream and returns it.
     */
    public static FevReportBlockSpec constructFevReportBlockSpecFromInputStream(FevInputStream in) throws FevStreamException{
        FevReportBlockSpec reportBlockSpec = new FevReportBlockSpec();
        reportBlockSpec.read(in);
        return reportBlockSpec;
    }
}
