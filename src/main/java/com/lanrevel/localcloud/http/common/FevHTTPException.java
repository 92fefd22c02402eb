package com.lanrevel.localcloud.http.common;

/**
 * This class defines HTTP exceptions.
 * 
 */
public class FevHTTPException extends Exception {

	private int httpIssueCode;
	
	/**
	 * This is the constructor for the FevHTTPException class.
	 * 
	 * @param httpIssueCode
	 * @param errorMessage
	 */
	public FevHTTPException(int httpIssueCode, String errorMessage) {
		super(errorMessage);
		this.httpIssueCode = httpIssueCode;
	}

	public int getHttpIssueCode() {
		return httpIssueCode;
	}
		
}
