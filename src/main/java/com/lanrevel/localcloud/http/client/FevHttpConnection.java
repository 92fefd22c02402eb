/*
 * Opens a TCP socket to a host and port, directly or through a proxy, and wraps its streams in
 * large buffers that request and reply code read and write. Every constructor ends in initialize,
 * which asks the overridable getSocket for the socket, so a subclass can change how the socket is
 * made. Name lookup failures and connection failures surface as FevHTTPClientException with
 * distinct codes, and close releases the streams and the socket.
 */
package com.lanrevel.localcloud.http.client;

import com.lanrevel.object.FevObject;
import com.lanrevel.tcpip.FevInetAddress;
import com.lanrevel.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class FevHttpConnection extends FevObject
{
	protected static final int INPUT_BUFFER_SIZE  = 1000000;
	protected static final int OUTPUT_BUFFER_SIZE = 1000000;

	protected URL operationURL = null;
	protected Socket socket;

	protected BufferedOutputStream bufferedOutputStream;
	protected BufferedInputStream  bufferedInputStream;
	
	protected Proxy proxy;
	
	public FevHttpConnection(String urlString, int port, Proxy proxy) throws FevHTTPClientException {		
		// proxy must be set before initialize runs, because getSocket, including a subclass
		// override, reads it during construction; the two-argument constructor leaves it null,
		// which gives a direct connection.
		this.proxy = proxy;
		
		try {
			operationURL = new URL(urlString);
		} catch (MalformedURLException e) {
			Log.fatal("Failure constructing secureURL trusting trust manager: %s",e);
		}
		
		FevInetAddress inetAddress = null;
		
		try {
			// Only the URL's host is resolved; the port comes from the argument, not from the URL.
			inetAddress = FevInetAddress.getByName(operationURL.getHost());
		} catch (UnknownHostException e) {
			throw new FevHTTPClientException(FevHTTPClientException.DNS_CANNOT_FIND_HOST,
					"Unknown host: " + urlString); 
		}
		
		initialize(inetAddress,port);		
	}

	public FevHttpConnection(String urlString, int port) throws FevHTTPClientException {	
		try {
			operationURL = new URL(urlString);
		} catch (MalformedURLException e) {
			Log.fatal("Failure constructing secureURL trusting trust manager: %s",e);
		}
		
		FevInetAddress inetAddress = null;
		
		try {
			inetAddress = FevInetAddress.getByName(operationURL.getHost());
		} catch (UnknownHostException e) {
			throw new FevHTTPClientException(FevHTTPClientException.DNS_CANNOT_FIND_HOST,
					"Unknown host: " + urlString); 
		}
		
		initialize(inetAddress,port);		
	}
	
	public FevHttpConnection(FevInetAddress inetAddress, int port) throws FevHTTPClientException {	
		try {
			// No URL string is given here, so getURL and getPath report this fixed URL rather than
			// the peer's address.
			operationURL = new URL("http://default-host.example");
		} catch (MalformedURLException e) {
			Log.fatal("Error getting URL: %s",e);
		}
		
		initialize(inetAddress,port);
	}
	
	private void initialize(FevInetAddress inetAddress, int port) throws FevHTTPClientException {		
		OutputStream os = null;
		InputStream is = null;
		
		socket = getSocket(inetAddress,port);
		
		try {
			os = socket.getOutputStream();
			is = socket.getInputStream();
		} catch (IOException e) {
			Log.fatal("Error creating socket streams for %s:%d",
					  inetAddress.getAddress(),port);
		}
		
		// Each stream gets its own buffer of 1000000 bytes for every connection made.
		bufferedInputStream = new BufferedInputStream(is,INPUT_BUFFER_SIZE);
		bufferedOutputStream = new BufferedOutputStream(os,OUTPUT_BUFFER_SIZE);
	}

	protected Socket getSocket(FevInetAddress inetAddress,int port) throws FevHTTPClientException {
		Socket socket = null;
		
		try {
			if (proxy != null) {
				socket = new Socket(proxy);
				// Through a proxy, the socket is created unconnected and then connected to the
				// target address.
				socket.connect(new InetSocketAddress(inetAddress.getRawInetAddress(),port));
			} else {
				socket = new Socket(inetAddress.getRawInetAddress(),port);
			}
		} catch (Exception e) {
			// An unreachable server is the caller's to report, not an internal error.
			throw new FevHTTPClientException(FevHTTPClientException.AUTHORIZATION_ISSUE_SERVER_NOT_RESPONDING,
					"Cannot connect to " + inetAddress.getHostAddress() + ":" + port + " (" + e + ")");
		} catch (Error err) {
			Log.fatal("Error : %s",err);
		}

		return socket;		
	}
	
	public URL getURL() {
		return operationURL;
	}
	
	public String getPath() {
		return operationURL.getPath();
	}
	
	public BufferedInputStream  getBufferedInputStream() {
		return bufferedInputStream;
	}
	
	public BufferedOutputStream getBufferedOutputStream() {
		return bufferedOutputStream;
	}

	public boolean isConnected() {
		return socket.isConnected();
	}
	
	/**
	 * Closes the input, then the output, then the socket; an IOException from any of them skips
	 * the rest and becomes IO_ERROR_CLOSING_STREAMS.
	 */
	public void close() throws FevHTTPClientException {
		try {
			bufferedInputStream.close();
			bufferedOutputStream.close();

			socket.close();
		} catch (IOException e) {
			throw new FevHTTPClientException(FevHTTPClientException.IO_ERROR_CLOSING_STREAMS,
											"Error closing ssl socket " + e);
		}			
	}
}
