/*
 * Checked exception for the HTTP client that pairs a message with a numeric issue code, so callers
 * can tell kinds of failure apart through getHttpClientIssueCode instead of parsing text. The
 * codes are grouped by range: name lookup, stream I/O in the 100s, connection and limits in the
 * 1000s, and object read, write and delete in the 2000s to 4000s.
 */
package com.lanrevel.localcloud.http.client;

/**
 * This class defines HTTP client exceptions.
 * 
 */
public class FevHTTPClientException extends Exception {

	public static final int DNS_CANNOT_FIND_HOST = 10;
	
	public static final int IO_ERROR_WRITING_TO_STREAM = 100;
	public static final int EOF_ERROR_READING_HEADER = 101;
	public static final int MALFORMED_HEADER = 102;
	public static final int IO_ERROR_READING_STREAM = 103;
	public static final int IO_ERROR_CLOSING_STREAMS = 104;
	
	public static final int AUTHORIZATION_ISSUE_SERVER_NOT_RESPONDING = 1000;
	
	public static final int LIMIT_EXCEEDED = 1001;
	
	public static final int SERVER_DID_NOT_BUILD = 1002;
	
	public static final int HTTP_ISSUE_ERROR_DURING_OBJECT_READ = 2001;
	
	public static final int HTTP_ISSUE_ERROR_DURING_OBJECT_WRITE = 3001;

	public static final int HTTP_ISSUE_STORAGE_OBJECT_NOT_FOUND_ON_DELETE = 4000;
	public static final int HTTP_ISSUE_ERROR_DURING_OBJECT_DELETE = 4001;
	
	
	private int httpClientIssueCode;
	
	/**
	 * This is the constructor for the FevHTTPClientException class.
	 * 
	 * @param httpClientIssueCode
	 * @param errorMessage
	 */
	public FevHTTPClientException(int httpClientIssueCode, String errorMessage) {
		// errorMessage must not be null, because toString is called on it.
		super(errorMessage.toString());
		this.httpClientIssueCode = httpClientIssueCode;
	}

	public int getHttpClientIssueCode() {
		return httpClientIssueCode;
	}
		
}
