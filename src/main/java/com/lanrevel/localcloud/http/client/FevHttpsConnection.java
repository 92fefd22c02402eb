/*
 * Connection variant that makes TLS sockets on port 443 from a socket factory stored statically
 * and shared by all instances. installCloudSSLSocketFactory must run before any connection is
 * made. Otherwise createSocket is called on null, and the resulting exception is reported as the
 * server not responding.
 */
package com.lanrevel.localcloud.http.client;

import com.lanrevel.tcpip.FevInetAddress;
import com.lanrevel.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FevHttpsConnection extends FevHttpConnection
{
	private static SSLSocketFactory sslSocketFactory;
	
	public static void installCloudSSLSocketFactory(SSLSocketFactory cloudSSLSocketFactory) {
		sslSocketFactory = cloudSSLSocketFactory;
	}
	
	public FevHttpsConnection(String urlString) throws FevHTTPClientException {
		super(urlString,443);
	}
	
	public FevHttpsConnection(String urlString,Proxy proxy) throws FevHTTPClientException {
		super(urlString,443,proxy);
	}
	
	@Override
	protected Socket getSocket(FevInetAddress inetAddress,int port) throws FevHTTPClientException {
		SSLSocket sslSocket = null;
		
		try {	
			if (proxy == null) {
				sslSocket =  (SSLSocket) sslSocketFactory.createSocket(inetAddress.getRawInetAddress(),port);
			} else {
				Socket socket = new Socket(proxy);
				socket.connect(new InetSocketAddress(inetAddress.getRawInetAddress(),port));
				
				// With a proxy, a plain socket is connected first and TLS is layered over it; the
				// true argument makes closing the TLS socket close the plain one too.
				sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket,
																	  inetAddress.getHostAddress(),
																	  443,
																	  true);
			}
		} catch (Exception e) {
			// An unreachable server is the caller's to report, not an internal error.
			throw new FevHTTPClientException(FevHTTPClientException.AUTHORIZATION_ISSUE_SERVER_NOT_RESPONDING,
					"Cannot connect to " + inetAddress.getHostAddress() + ":" + port + " (" + e + ")");
		} catch (Error err) {
			Log.fatal("Error : %s",err);
		}

		return sslSocket;		
	}
}
