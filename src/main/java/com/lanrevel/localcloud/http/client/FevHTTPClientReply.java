/*
 * Reads and parses one HTTP/1.1 response from a connection's buffered input stream when the reply
 * is constructed. It reads the header lines up to the blank line, takes the status code from the
 * first line and the header fields from the rest, then reads a body framed either by chunked
 * transfer coding or by Content-Length. Parse failures don't throw; they mark the reply invalid,
 * add a message and set the response code to 30001, which lies outside the HTTP status range. A
 * second constructor builds an already invalid reply for failures that happen before any bytes
 * arrive. Accessors then expose the status, headers, body bytes and the body parsed as JSON.
 */
package com.lanrevel.localcloud.http.client;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.json.FevJSON;
import com.lanrevel.text.json.parser.FevJSONParseException;
import com.lanrevel.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class encapsulates the HTTP reply from the server.
 * 
 */
public class FevHTTPClientReply extends FevObject
{
	private FevHttpConnection httpConnection;
	private BufferedInputStream bufferedInputStream;
	private String requestMethod;
	/**
	 * Stays 200 only until parseReply reads the status line or a failure code replaces it.
	 */
	private int responseCode = 200;
	
	private HashMap<String,String> replyProperties = new HashMap<String,String>();
	private int contentLength;
	private byte[] content = new byte[0];
	
	private boolean valid = true;
	private ArrayList<String> errorMessages = new ArrayList<String>();
	
	public static byte LF = 0xa;
	public static byte CR = 0xd;
	
	public boolean multipart = false;
	
	/**
	 * This is the FevHTTPClientReply constructor.
	 * 
	 * @param httpConnection
	 * @param requestMethod
	 */
	public FevHTTPClientReply(FevHttpConnection httpConnection, String requestMethod) {
		this.httpConnection = httpConnection;
		// The stream must be taken before parseReply runs, since every read goes through it; the
		// connection itself is kept only for the URL that dump prints.
		this.bufferedInputStream = httpConnection.getBufferedInputStream();
		this.requestMethod = requestMethod;
		
		valid = parseReply();
	}
	
	/**
	 * This is the FevHTTPClientReply constructor for an invalid reply.
	 * 
	 * @param errorMessage
	 * @param responseCode
	 */
	public FevHTTPClientReply(String errorMessage, int responseCode) {
		this.responseCode = responseCode;
		this.valid = false;
		this.errorMessages.add(errorMessage);
	}

	/**
	 * This method returns the response code received from the server.
	 * 
	 * @return
	 */
	public int getResponseCode() {
		return responseCode;
	}
	
	/**
	 * This method determines whether the reply is valid or not.
	 * 
	 * @return
	 */
	public boolean isValid() {
		return valid;
	}	
	
	/**
	 * This method returns the content length of the reply.
	 * 
	 * @return
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * This method returns the body of the reply.
	 * 
	 * @return
	 */
	public byte[] getContent() {
		return content;
	}
	
	/**
	 * This method returns any error message associated with the reply.
	 * 
	 * @return
	 */
	public ArrayList<String> getErrorMessages() {
		return errorMessages;
	}
	
	/**
	 * Reads byte by byte and treats each CRLF as a line end. A CRLF on an empty line ends the
	 * header only once at least one line has been read, so blank lines before the status line are
	 * skipped. A read error or any byte other than LF after CR fails the parse, and end of stream
	 * returns false without a message. Bytes are cast straight to char, so header text is taken as
	 * single-byte characters.
	 */
	private boolean parseReply() {
		ArrayList<String> replyHeaderLines = new ArrayList<String>();
		boolean headerFinished = false;
		StringBuilder sb = new StringBuilder();
		
		while (!headerFinished) {
			int b = 0;
			try {
				b = readByte();
			} catch (FevHTTPClientException e) {
				valid=false;
				errorMessages.add("Error parsing reply");
				
				responseCode = 30001;
				
				return false;
			}
						
			if (b == -1) {
				return false;
			} else if (b == CR) {
				try {
					b = readByte();
				} catch (FevHTTPClientException e) {
					valid=false;
					errorMessages.add("Error parsing reply");
					responseCode = 30001;
					
					return false;
				}
								
				if (b != LF) {
					valid=false;
					errorMessages.add("Error parsing reply");
					responseCode = 30001;
					
					return false;
				} else {
					if (sb.length() == 0) {
						if (replyHeaderLines.size() > 0) {
							headerFinished = true;
						}
					} else {
						replyHeaderLines.add(sb.toString());
						sb = new StringBuilder();
					}
				}
			} else {
				
				char c = (char)b;
				
				sb.append(c);
			} 
		}
		
		if (replyHeaderLines.size() == 0) {
			valid=false;
			errorMessages.add("Error parsing reply");
			responseCode = 30001;
			
			return false;
		}
				
		String statusReplyLine = replyHeaderLines.get(0);
		// The status code is the first run of non-space characters after the first space: for
		// "HTTP/1.1 404 Not Found" the loop skips the space at index 8, collects "404" and stops
		// at the next space.
		int charIndex = statusReplyLine.indexOf((int) ' ');
		boolean statusStarted = false;
		sb = new StringBuilder();
		
		for (int i = charIndex;i < statusReplyLine.length();i++) {
			char c = statusReplyLine.charAt(i);
			
			if (c != ' ') {
				statusStarted = true;
				sb.append(c);
			} else {
				if (statusStarted) {
					break;
				}
			}
		}
		
		responseCode = Integer.valueOf(sb.toString());
		
		for (int i = 1; i < replyHeaderLines.size();i++) {
			String requestString = replyHeaderLines.get(i);
			
			addReplyProperty(requestString);
		}

		// Chunked coding is checked before Content-Length, so when both are present the chunked
		// framing wins.
		String transferEncodingString = getReplyProperty("Transfer-Encoding");
		// A reply to HEAD ends with its header, whatever body its header describes.
		boolean bodyFollows = !"HEAD".equals(requestMethod);
		
		if (bodyFollows && transferEncodingString != null && transferEncodingString.equalsIgnoreCase("chunked")) {
			try {
				readChunkedContent();
			} catch (FevHTTPClientException e) {
				valid=false;
				errorMessages.add("Error parsing reply");
				responseCode = 30001;
				
				return false;
			}
			
			return true;
		}
		
		// Without Content-Length and without chunked coding, contentLength keeps its default of 0
		// and the body is left empty.
		String contentLengthString = getReplyProperty("Content-Length");
		
		if (contentLengthString != null) {
			try {
				contentLength = Integer.valueOf(contentLengthString.trim());
			} catch (NumberFormatException e) {
				// Mapping a non-numeric value to -1 lets the negative check below reject it along
				// with negative lengths.
				contentLength = -1;
			}
			
			if (contentLength < 0) {
				contentLength = 0;
				valid=false;
				errorMessages.add("Error parsing reply");
				responseCode = 30001;
				
				return false;
			}
		}
		
		content = new byte[0];
		
		if (bodyFollows && contentLength > 0) {
			try {
				content = readContent(contentLength);
			} catch (IOException e) {
				valid=false;
				errorMessages.add("Error parsing reply");
				responseCode = 30001;
				
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Reads exactly length bytes in pieces of at most 8192, looping because read may return fewer
	 * bytes than asked: a length of 20000 needs at least three reads (8192, 8192, 3616). A stream
	 * that ends first raises IOException rather than returning a short body.
	 */
	private byte[] readContent(int length) throws IOException {
		int bufferSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
		byte[] buffer = new byte[bufferSize];
		int remaining = length;
		
		while (remaining > 0) {
			int numberBytes = bufferedInputStream.read(buffer, 0, Math.min(remaining, buffer.length));
			
			if (numberBytes == -1) {
				throw new IOException("Connection closed before content was complete");
			}
			
			out.write(buffer, 0, numberBytes);
			remaining -= numberBytes;
		}
		
		return out.toByteArray();
	}

	public boolean isMultipart() {
		return multipart;
	}
	
	private byte[] readChunk(int length)throws FevHTTPClientException {
		// Read the chunk data, then the CRLF that follows it.
		
		byte[] chunk;
		
		try {
			chunk = readContent(length);
		} catch (IOException e) {
			throw new FevHTTPClientException(FevHTTPClientException.IO_ERROR_READING_STREAM,
											 "Error reading chunk");
		}
		
		readByte();
		readByte();
		
		return chunk;
	}
	
	/**
	 * Collects chunks until a zero-length chunk line, then copies them into one array. A negative
	 * value from readLength stands for any malformed or failed length line and aborts with
	 * MALFORMED_HEADER.
	 */
	private void readChunkedContent()throws FevHTTPClientException {
		ArrayList<byte[]> chunks = new ArrayList<byte[]>();

		while (true) {
			byte[] chunk;
			
			int length = readLength();
			
			if (length == 0) {
				break;
			}
			
			if (length < 0) {
				throw new FevHTTPClientException(FevHTTPClientException.MALFORMED_HEADER,
												 "Invalid chunk length");
			}
			
			chunk = readChunk(length);
			
			chunks.add(chunk);
		}
		
		contentLength = 0;
		
		for (int chunkIndex = 0;chunkIndex<chunks.size();chunkIndex++) {
			byte[] chunk = chunks.get(chunkIndex);
			
			// Written as a subtraction so the running total is tested before adding without itself
			// overflowing int; a total past Integer.MAX_VALUE raises LIMIT_EXCEEDED.
			if (contentLength > Integer.MAX_VALUE - chunk.length) {
				contentLength = 0;
				
				throw new FevHTTPClientException(FevHTTPClientException.LIMIT_EXCEEDED,
												 "Chunked content too large");
			}
			
			contentLength += chunk.length;
		}
		
		// The second pass copies each chunk at the running offset, so chunks of 5 and 3 bytes land
		// at offsets 0 and 5 of an 8-byte array.
		content = new byte[contentLength];
		
		int offset = 0;
		
		for (int chunkIndex = 0;chunkIndex<chunks.size();chunkIndex++) {
			byte[] chunk = chunks.get(chunkIndex);
			
			for (int i=0;i<chunk.length;i++) {
				content[offset+i] = chunk[i];
			}
			
			offset += chunk.length;
		}
	}
	
	/**
	 * Parses one chunk-size line as hexadecimal and drops any extension after ';', so "1a;name=x"
	 * gives 26. Returns -1 for end of stream, a read error, CR not followed by LF, an empty line
	 * or non-hex text, so callers need only one check.
	 */
	private int readLength() {		
		StringBuilder sb = new StringBuilder();
		
		while (true) {
			int b = 0;
			
			try {
				b = readByte();
			} catch (FevHTTPClientException e) {
				return -1;
			}
			
			if (b == -1) {
				return -1;
			}
			
			if (b== CR) {
				try {
					b = readByte();
				} catch (FevHTTPClientException e) {
					return -1;
				}
				
				if (b != LF){
					return -1;
				} else { // Must have at least one character.
					if(sb.length() == 0){
						return -1;
					} else {
						String s = sb.toString();
						int extensionIndex = s.indexOf(';');
						
						if (extensionIndex >= 0) {
							s = s.substring(0, extensionIndex);
						}
						
						try {
							return Integer.parseInt(s.trim(),16);
						} catch (NumberFormatException e) {
							return -1;
						}
					}
				}
			} else {
				char c = (char) b;
				
				sb.append(c);
			}
		}
	}
		
	/**
	 * End of stream comes back as -1 from read and is left to callers to handle. An IOException is
	 * passed to Log.fatalHttpExceptionThrow, and if that call returns, 0 is returned.
	 */
	private int readByte() throws FevHTTPClientException{
		int b=0;
		
		try {
			b = bufferedInputStream.read();
		} catch (IOException e) {
			Log.fatalHttpExceptionThrow(FevHTTPClientException.IO_ERROR_READING_STREAM,
										"Unexpected IO error reading HTTP Stream %s",
										e);
		}
							
		return b;
	}
	
	/**
	 * The key is the trimmed text before the first colon and the value is the trimmed text after
	 * it, so "Content-Length: 12" gives key "Content-Length" and value "12". Keys keep their case,
	 * and a later line with the same key replaces the earlier value.
	 */
	private void addReplyProperty(String headerLine) {
		String line = headerLine.trim();
		int colonIndex = line.indexOf(':');
		
		String key = line.substring(0,colonIndex + 1);
		
		key = key.trim();
		key = key.substring(0,key.length()-1);
		
		String value = line.substring(colonIndex + 1);
		
		value = value.trim();
		
		replyProperties.put(key, value);
	}
	
	/**
	 * Scans every key and matches names case-insensitively, because field names may arrive in any
	 * case.
	 */
	private String getReplyProperty(String name) {
		for (String key : replyProperties.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return replyProperties.get(key);
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike getReplyProperty, this lookup is exact-case, so the name must match the spelling the
	 * server sent.
	 */
	public String getHeaderField(String fieldName) {
		return replyProperties.get(fieldName);
	}

	public void dump() {
		System.out.println(String.format("%s Status: %d  ",httpConnection.getURL(),responseCode));
		System.out.println();
		
		String[] keys = new String[0];
		
		keys = replyProperties.keySet().toArray(keys);
		
		for (String key : keys) {
			String headerLine = String.format("%s %s", key,replyProperties.get(key));
			
			System.out.println(headerLine);
		}
	}
	
	public void dumpText() {
		dump();
		
		String s = null;
		
		try {
			s = new String(content,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("Unsupported encoding UTF-8");
			
			return;
		}
		
		System.out.println(s);		
	}

	public FevJSON getReturnedJSON() {
		String jsonString = null;
		
		try {
			jsonString = new String(this.getContent(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Should never happen since we support this encoding.
			
			Log.fatal("Unknown encoding UTF-8 " + e);
			
			return null;
		}
				
		// Returns null when the body is not valid JSON, so callers must check before use; an empty
		// body is still handed to the parser.
		FevJSON returnedJSON = new FevJSON(jsonString,false);
		
		try {
			returnedJSON.parse();
		} catch (FevJSONParseException e) {
			return null;
		}
		
		return returnedJSON;
	}
}
