package com.lanrevel.database.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.tcpip.mulitplexor.FevCloudChannelSocketForLocal;
import com.lanrevel.tcpip.mulitplexor.FevCloudMultiplexor;
import com.lanrevel.util.Log;

/**
 * This object is responsible for handling a local server and processing its requests. This includes
 * getting the request from the local server and sending information back out to the server.
 * Internal it receives requests via a channel socket and passes them to the session object to do the
 * real work that is needed to satisfy the request. The reply is sent back over the channel socket.
 */

public class FevCloudChannelRequestHandler extends FevRequestHandler implements Runnable
{
	private static final long WAIT_TIME = 500L;

	private FevCloudMultiplexor	cloudMultiplexor;

	private FevCloudChannelSocketForLocal	cloudChannelSocketForLocal;

	public FevCloudChannelRequestHandler( FevCloudChannelSocketForLocal cloudChannelSocketForLocal )
	{
		this.cloudChannelSocketForLocal = cloudChannelSocketForLocal;
	}

	public int getChannel()
	{
		return this.cloudChannelSocketForLocal.getChannel();
	}

	/**
	 * Receives and processes requests until the connection ends, then shuts down the session and
	 * closes the channel socket.
	 */
	@Override
	public void run()
	{
		try
		{
			this.receiveAndProcesRequests();
		} finally
		{
			FevCentralInstanceSession centralInstanceSession = this.getSession();
			if ( centralInstanceSession != null )
				centralInstanceSession.shutDownSession();
			else
				Log.infoInterest( "sub-session is null - no shutdown" );
			this.cloudChannelSocketForLocal.close();
		}
	}

	/**
	 * Receives and processes requests on a single connection. This method is responsible for the
	 * per connection request processing loop.
	 */
	private int receiveAndProcesRequests()
	{
		int returnCode = 0;

		// client request processing loop
		while ( true )
		{
			FevCentralRequest request =
				this.cloudChannelSocketForLocal.getRequest();

			if ( request == null )
			{
				Log.logIfAssignmentDebugOn( "Null request received." );
				// connection aborted by local
				return FevCentralRequest.ABORT_SESSION;
			} else
			{
				Log.logIfAssignmentDebugOn( "Request received: %s for account: %s",
					request.getClassName(), request.getAccountName() );
				FevAccountName requestAccountName = request.getAccountName();
				FevAccountName listedAccountName;

				{
					if ( this.cloudChannelSocketForLocal.isRunningInPrivateServer() )
					{
						Log.logIfAssignmentDebugOn( "Request running in private server." );
						listedAccountName = FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME;
					} else
						listedAccountName = requestAccountName;
				}

				request.setAccountName( listedAccountName );
				request.setRequestHandler( this );

				Log.logIfAssignmentDebugOn( "Processing request" );

				returnCode = this.processRequestAndSendReply( request, this.getSession() );

				if ( returnCode != FevCentralRequest.OK )
				{
					break;
				}
			}
		}

		return returnCode;
	}

	public int processRequestAndSendReply( FevCentralRequest request,
		FevCentralInstanceSession centralInstanceSession )
	{
		return request.processLocalRequestOnFormeverCentralForChannelRequestHandler(
			this.cloudChannelSocketForLocal, centralInstanceSession );
	}

	@Override
	public void shutDownCommunications()
	{
		this.cloudChannelSocketForLocal.close();
	}

}
