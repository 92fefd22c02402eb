package com.lanrevel.database.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.local.FevSessionPrelude;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.crypto.FevCryptographyEngine;
import com.lanrevel.report.generator.FevReportException;
import com.lanrevel.tcpip.FevCloudReplySocket;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;

/**
 * This object is responsible for handling a local server and processing its requests. This includes
 * getting the request from the local server and sending information back out to the server.
 * Internal it receives encrypted requests via a socket, decrypts them and passes them to the session
 * object to do the real work that is needed to satisfy the request. The reply is sent back over the
 * socket.
 */

public class FevCloudRequestHandler extends FevRequestHandler implements Runnable
{
	private static final long WAIT_TIME = 500L;

	private FevCloudReplySocket						cloudReplySocket;

	private FevCryptographyEngine	cryptographyEngine;

	public FevCloudRequestHandler( FevCloudReplySocket cloudReplySocket,
		FevSessionPrelude sessionPrelude )
	{
		this.cloudReplySocket = cloudReplySocket;
		if ( sessionPrelude != null )
		{
			this.cryptographyEngine =
				new FevCryptographyEngine( sessionPrelude.getSessionEncryptionKey() );
		}

		this.cloudReplySocket.startCloudReplySocketHandler();
	}

	public int getSocketID()
	{
		return this.cloudReplySocket.getSocketID();
	}

	/**
	 * Receives and processes requests until the connection ends, then shuts down the session and
	 * closes or aborts the connection depending on how it ended.
	 */
	@Override
	public void run()
	{
		boolean normalTermination = false;
		boolean abruptDisconnect = false;

		try
		{
			int status = this.receiveAndProcessRequests();
			// -2: connection aborted by local
			if ( status != FevCentralRequest.ABORT_SESSION )
			{
				// wait for connection to close
				this.cloudReplySocket.waitForConnectionClose();
				this.cloudReplySocket.close();
				normalTermination = true;
				try
				{
					Thread.sleep( this.WAIT_TIME );
				} catch ( InterruptedException e )
				{
					normalTermination = false;
				}
			} else
			{
				normalTermination = false;
				abruptDisconnect = true;
			}

		} catch ( FevStreamException e )
		{
			abruptDisconnect = true;
			normalTermination = false;
		} catch ( FevErrorException fevErrorException )
		{
			normalTermination = false;
		} catch ( FevReportException reportError )
		{
			normalTermination = false;
			Log.infoInterest( "(%d)Session (%s) terminated by report error(%s)",
				this.getSocketID(), this.getSession().getDescription(), reportError );
		} catch ( Exception exp )
		{
			Log.infoInterest( "(%d)Exception thrown during client request handling: %s",
				this.getSocketID(), exp );
			normalTermination = false;
		} catch ( Error err )
		{
			Log.infoBad( "(%d)Error thrown during client request handling: %s", this.getSocketID(),
				err );
			normalTermination = false;
		} finally
		{
			FevCentralInstanceSession centralInstanceSession = this.getSession();
			if ( centralInstanceSession != null )
				centralInstanceSession.shutDownSession();
			else
				Log.infoInterest( "sub-session is null - no shutdown" );

			if ( abruptDisconnect )
				this.cloudReplySocket.abortSession();
			else if ( !normalTermination )
			{
				Log.infoBad( "(%d)Doing abnormal termination", this.getSocketID() );
				this.cloudReplySocket.closeConnection();
			}
		}
	}

	/**
	 * Receives and processes requests on a single connection. This method is responsible for the
	 * per connection request processing loop.
	 */
	protected int receiveAndProcessRequests()
	{
		int status = 0;
		try
		{
			status = this.actualReceiveAndProcessOperations();
		} catch ( FevStreamException e )
		{
			Log.infoInterest( "Session threw a FevStreamException (%s).", e );
			status = FevCentralRequest.ABORT_SESSION;
		} catch ( Exception e )
		{
			Log.infoBad( "Session threw an exception (%s).", e );
			status = FevCentralRequest.ABORT_SESSION;
		} catch ( Error err )
		{
			Log.infoBad( "Session threw an ERROR (%s).", err );
			status = FevCentralRequest.ABORT_SESSION;
		}

		return status;
	}

	protected int actualReceiveAndProcessOperations() throws FevStreamException
	{
		int returnCode = 0;
		// client request processing loop
		while ( true )
		{
			FevPair<Byte, byte[]> replyPair = null;
			try
			{
				replyPair = this.cloudReplySocket.readData();
			} catch ( InterruptedException e )
			{
				return FevCentralRequest.ABORT_SESSION;
			}

			byte controlByte = replyPair.getFirst();

			// 30: request data, 31: local closes connection, 32: connection lost
			if ( controlByte == 30 )
			{
				byte[] encryptedData = replyPair.getSecond();

				byte[] decryptedData = this.cryptographyEngine.decrypt( encryptedData );

				ByteArrayInputStream byteArrayInputStream =
					new ByteArrayInputStream( decryptedData );
				FevInputStream dataInputStream =
					FevInputStream.getWrappedStream( byteArrayInputStream );

				FevCentralRequest request =
					FevCentralRequest.constructFevCentralRequestFromInputStream( dataInputStream );

				FevAccountName requestAccountName = request.getAccountName();
				FevAccountName listedAccountName = requestAccountName;

				request.setAccountName( listedAccountName );
				request.setCryptographyEngine( this.cryptographyEngine );

				if ( request.isOpenSessionRequest() )
				{}

				request.setRequestHandler( this );

				returnCode = this.processRequestAndSendReply( request, this.getSession() );

				if ( returnCode == FevCentralRequest.ABORT_SESSION )
					return returnCode;
				if ( returnCode == FevCentralRequest.END_SESSION )
				{
					break;
				}
			} else if ( controlByte == 31 )
			{
				Log.infoInterest(
					"(%d)Local requested that connection be closed - no close session received.",
					this.getSocketID() );
				return FevCentralRequest.ABORT_SESSION;
			} else if ( controlByte == 32 )
			{
				Log.infoInterest( "(%d)Session abort. Connection lost.", this.getSocketID() );
				return FevCentralRequest.ABORT_SESSION;
			}
		}

		return returnCode;
	}

	public int processRequestAndSendReply( FevCentralRequest request,
		FevCentralInstanceSession centralInstanceSession ) throws FevStreamException
	{
		return request.processLocalRequestOnFormeverCentralAndSendReply( this.cloudReplySocket,
			centralInstanceSession );
	}

	@Override
	public void shutDownCommunications()
	{
		this.cloudReplySocket.abortSession();
	}

}
