/*
 * Builds one HTTP/1.1 request from a URL, a method, a path, header pairs and an optional body,
 * sends it over a new connection and returns the parsed reply. sendRequest opens a plain
 * connection for http URLs and a TLS one for any other scheme. It writes the UTF-8 header and then
 * the body, reads the reply from the same connection, and closes the connection in every case.
 * Callers should set the method and path before sending, since both are written into the request
 * line as they stand.
 */
package com.lanrevel.localcloud.http.client;

import com.lanrevel.localcloud.http.common.FevHTTPException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FevHTTPClientRequest extends FevObject
{
	public static final int MAX_NUMBER_SEND_ATTEMPTS = 3;

	public static char LF = 0xa; 
	public static char CR = 0xd;
	public static String CRLF = "" + CR + LF;
	
	private String urlString;
	private URL url;
	/**
	 * -1 means no port was given; getConnection then fills it in from the URL, and the chosen
	 * value stays for later sends.
	 */
	private int port = -1;
	private boolean keepAlive = true;
	
	private String path;
	private String requestMethod;
	
	private ArrayList<FevPair<String,String>> requestProperties = new ArrayList<FevPair<String,String>>();
	private byte[] content;
	
	public FevHTTPClientRequest(String urlString) {
		this(urlString,-1);
	}
	
	public FevHTTPClientRequest(String urlString, int port) {
		this.urlString = urlString;
		this.port= port;
		
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			Log.fatal("Malformed URL %s (%s) ",urlString,e);
		}
	}
	
	/**
	 * An unknown host or an unreachable server is thrown to the sender of the request.
	 */
	private FevHttpConnection getConnection() throws FevHTTPClientException {
		FevHttpConnection httpConnection = null;
						
		if (url.getProtocol().equalsIgnoreCase("http")) {
			if (port == -1) {
				port = (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
			}
			
			if (port == -1) {
				Log.fatal("Need port for HTTP connection.");
			}
			
			httpConnection = new FevHttpConnection(urlString,port);
		} else {
			// Any scheme other than http gets a TLS connection on port 443, so the port field is
			// not used there.
			httpConnection = new FevHttpsConnection(urlString);
		}
		
		return httpConnection;
	}
	
	public FevHTTPClientReply sendRequest() throws FevHTTPClientException {
		FevHTTPClientReply reply = null;
		FevHttpConnection httpConnection = null;
		
		try {
			httpConnection = getConnection();
			
			BufferedOutputStream bufferedOutputStream = httpConnection.getBufferedOutputStream();

			byte[] headerBytes = constructHTTPClientRequestHeader();
						
			int contentLength = 0;
			
			if (this.content != null) {
				contentLength = this.content.length;
			}
			
			// The joined copy exists only for verifyBuffer; the header and body are written
			// separately below.
			byte[] combined = new byte[headerBytes.length + contentLength];

			for (int i = 0; i < combined.length; i++) {
			    combined[i] = (i < headerBytes.length 
			    			   ? headerBytes[i] : content[i - headerBytes.length]);
			}
			
			verifyBuffer(combined);

			bufferedOutputStream.write(headerBytes);
			
			if (content != null) {
				if (content.length > 0) {
					bufferedOutputStream.write(content);
				}
			}
			
			bufferedOutputStream.flush();

			// The reply must be parsed here, before finally closes the connection it reads from;
			// passing the method lets a HEAD reply skip its body.
			reply = new FevHTTPClientReply(httpConnection, requestMethod);			
		} catch (IOException e) {
			// Only stream write errors become an invalid reply with code 30003; name lookup and
			// connection failures propagate as FevHTTPClientException.
			return new FevHTTPClientReply("Error constructing header",30003);
		} finally {
			// A failure while closing is ignored, so a reply that has already been parsed is still
			// returned.
			try {
				if(httpConnection != null) {
					httpConnection.close();
					
					httpConnection = null;
				}
			} catch (FevHTTPClientException e) {
				
			}
		}
		
		return reply;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}
	
	public void setRequestMethod(String method) {
		// Only these five methods are accepted; anything else is reported through Log.fatal.
		if (!method.equals("GET") && !method.equals("PUT") && !method.equals("DELETE")
			&& !method.equals("POST") && !method.equals("HEAD")) {
			Log.fatal("Unknown request method: %s",method);
		}
		
		this.requestMethod = method;
	}
	
	public void setRequestProperty(String key, String value) {
		// Turning keepAlive off here stops the header from also carrying Connection: Keep-Alive
		// next to the caller's close.
		if (key.equals("Connection") && value.equals("close")) {
			keepAlive = false;
		}
		
		requestProperties.add(new FevPair<String,String>(key,value));
	}
	
	public void setContent(String content) {
		// getBytes without a charset uses the platform default, while the header itself is encoded
		// as UTF-8.
		byte[] contentBytes = content.getBytes();
		
		setContent(contentBytes);
	}
	
	public void setContent(byte[] content) {
		this.content = content;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Writes the request line, Host, the optional Keep-Alive field, each added pair in insertion
	 * order, and always a Content-Length (0 when there is no body), then a blank line. For
	 * example, method GET and path /a give "GET /a HTTP/1.1" as the first line.
	 */
	private String constructHTTPClientRequestHeaderString() {
		StringBuilder sb = new StringBuilder();
				
		sb.append(requestMethod);
		sb.append(' ');
		sb.append(path);
		sb.append(' ');
		sb.append("HTTP/1.1");
		sb.append(CRLF);
		sb.append("Host: ");
		sb.append(url.getHost());
		sb.append(CRLF);
		
		if (keepAlive) {
			sb.append("Connection: Keep-Alive");
			sb.append(CRLF);
		}
		
		for (FevPair<String,String> headerPair : requestProperties) {
			String requestKey = headerPair.getFirst();
			String requestValue = headerPair.getSecond();
			
			sb.append(requestKey);
			sb.append(": ");
			sb.append(requestValue);
			sb.append(CRLF);
		}	
		
		if ((this.content != null) && (this.content.length != 0)) {
			sb.append("Content-Length: ");
		
			String contentLengthString = Integer.valueOf(content.length).toString();
		
			sb.append(contentLengthString);
			sb.append(CRLF);
		} else {
			sb.append("Content-Length: 0");
			sb.append(CRLF);
		}			
		
		sb.append(CRLF);
						
		return sb.toString();
	}
	
	private byte[] constructHTTPClientRequestHeader() {
		String requestHeaderString = constructHTTPClientRequestHeaderString();
		
		byte[] bytes = null;
		
		try {
			bytes = requestHeaderString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.fatal("Unsupported Encoding: %s",e);
		}
		
		return bytes;
	}

	public void dump() {
		System.out.println(this.constructHTTPClientRequestHeaderString());
	}
	
	public void dumpPlainText() {
		System.out.println("REQUEST DUMP");
		System.out.println("============");
		
		dump();
		
		FevString contentString = null;
		
		try {
			contentString = new FevString(new String(content != null ? content : new byte[0],"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.fatal("Encoding UTF-8 not supported????");
		}
				
		FevStringTokenizer tokenizer = new FevStringTokenizer(contentString);
		ArrayList<FevString> lines = tokenizer.getTokens();
		
		System.out.print("CONTENT: ");
		
		for (FevString line : lines) {
			System.out.print(line + "\n");
		}
	
		System.out.println("END DUMP\n\n");
	}
	
	/**
	 * Walks the header in the buffer line by line up to the first empty line and limits it to 20
	 * lines of at most 1000 characters. A breach raises FevHTTPException, which is caught and
	 * printed, so the send goes on either way. A CR not followed by LF is dropped from the line
	 * text.
	 */
	private void verifyBuffer(byte[] buffer) {
		int currentBufferPosition = 0;
		
		try {
			// Skip any leading CR/LF characters.
			
			for (;currentBufferPosition<buffer.length;currentBufferPosition++) {
				char c = (char) buffer[currentBufferPosition];
				
				if ((c != CR) && (c != LF)) {
					break;
				}
			}
			
			// For the remaining headers count properly.
			
			ArrayList<String> strings = new ArrayList<String>();
			
			StringBuilder sb = new StringBuilder();			
			int numberHeaders = 0;
			
			for (;currentBufferPosition < buffer.length;currentBufferPosition++) {
				char c = (char) buffer[currentBufferPosition];
				
				if (c == CR) {
					if (currentBufferPosition >= buffer.length - 1) {
						throw new FevHTTPException(30003,
									   String.format("CR at end of buffer."));
					} else {
						if (buffer[currentBufferPosition+1] == LF) {
							currentBufferPosition++;
							
							if (sb.length() == 0) {		
								currentBufferPosition++; // Set to beginning of binary data.
								
								break;
							} else {
								strings.add(sb.toString());	
								
								numberHeaders++;
								
								if (numberHeaders > 20) {
									throw new FevHTTPException(30003,
												   String.format("Max number headers(%d) exceeded.",20));
								}
								
								sb = new StringBuilder();
							}
						}
					}
				} else {
					sb.append(c);
				}
				
				if (sb.length() > 1000) {
					throw new FevHTTPException(30003,
											   String.format("Maximum header length (%d) exceeded.",1000));
				}
			}
		} catch (FevHTTPException e) {
			System.out.println(e);
		}
	}
}
