/*
 * A management request that sends an account name and receives that account's blob database in the
 * reply. The request side writes and reads a possibly-null account name; the reply side writes and
 * reads a possibly-null blob database, so each write must pair with the matching read. Calling
 * processRequestOnFormeverCloud on this side only logs a fatal message.
 */
package com.lanrevel.localcloud.localmanagement;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.util.Log;

public class FevDownloadAccountManagementRequest extends FevCloudManagementRequest
{
    protected FevAccountName accountName;

    protected FevBlobDB accountDatabase;

    /**
     * The no-argument form leaves accountName null until readRequestData fills it while the
     * request is decoded.
     */
    public FevDownloadAccountManagementRequest( )
    {
	super( (byte) 100 );
    }
    
    public FevDownloadAccountManagementRequest( FevAccountName accountName )
    {
	this( );
	this.accountName = accountName;
    }

    public void processRequestOnFormeverCloud( )
    {
	Log.fatal( "Process Request On Formever Cloud cannot be called on the local" );
    }

    /**
     * Only readSpecializedReplyData assigns this, so it is null before a reply is read and may
     * still be null afterwards.
     */
    public FevBlobDB getAccountDatabase( )
    {
	return accountDatabase;
    }

    public void writeRequestData( FevOutputStream out )
		throws FevStreamException
    {
        out.writePossiblyNullFevAccountName( accountName );
    }
    
    public void readRequestData( FevInputStream in )
		throws FevStreamException
    {
        accountName = in.readPossiblyNullFevAccountName( );
    }

    public void writeSpecializedReplyData( FevOutputStream out )
		throws FevStreamException
    {
	out.writePossiblyNullFevBlobDB( accountDatabase );
    }
    
    public void readSpecializedReplyData( FevInputStream in )
		throws FevStreamException
    {
	accountDatabase = in.readPossiblyNullFevBlobDB( );
    }

}
