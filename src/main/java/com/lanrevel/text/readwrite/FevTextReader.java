/*
 * Base class that wraps an InputStream in a decoding BufferedReader, set up by a subclass through
 * initialize, and offers reading line by line or all at once. readLine can be called repeatedly
 * and returns null at end of input. readAllText, readAllTextWithNewlines and readLines each read
 * to the end and close the reader, so no further reading is possible after any of them. pathName
 * is only used in error messages.
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public abstract class FevTextReader extends FevObject{
	
	
	private static final int BUFFER_SIZE = 1000000;
	
	protected static final String DEFAULT_ENCODING = "UTF-8";
	private BufferedReader bufferedReader;
	protected String pathName;
	
	protected void initialize(InputStream inputStream)  {
		initialize(inputStream, DEFAULT_ENCODING);
	}  
	/**
	 * Has to run before any read method, since bufferedReader is set only here.
	 */
	protected void initialize(InputStream inputStream, String encoding)  {
		     
	    InputStreamReader inputStreamReader=null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, encoding);
		} catch (UnsupportedEncodingException e) {
			Log.fatal("Problem with encoding %s (%s)", encoding, e);
		}
	        bufferedReader = new BufferedReader(inputStreamReader, BUFFER_SIZE);
	}     
	public FevString readLine() {
		String line = null;
		try {
			line = bufferedReader.readLine();
		} catch (IOException e) {
			Log.fatal("IO error when reading line from  "+e);
		}
		if (line == null) {
			return null;
		}
		return new FevString(line);
    }
   
    /**
     * Joins lines with FevChar.NL between them and none at the end: input "a\r\nb\n" gives "a",
     * NL, "b", since BufferedReader accepts \n, \r and \r\n as line ends. Empty input gives an
     * empty string.
     */
    public FevString readAllTextWithNewlines()
    {
	    FevStringBuilder sb = new FevStringBuilder();
	    String str = "";
	    boolean first = true;
				
		try {
			
			while ((str= bufferedReader.readLine()) != null){
				if (!first) {
					sb.append(FevChar.NL);
				}
				sb.append(str);
				first=false;
			}
			bufferedReader.close();
		} catch (IOException e) {
			Log.fatal("I/O error reading text file: %s", pathName);
		}
		return sb.toFevString();
    }
    /**
     * Concatenates lines with their line ends dropped, so "a\nb" becomes "ab"; the finally block
     * closes the reader even when reading fails.
     */
    public FevString readAllText()
    {
		FevStringBuilder sb = new FevStringBuilder();
		String str = "";
		try {
			try {
				for(;(str= bufferedReader.readLine()) != null;){
					sb.append(str);
				}
			} finally {
				bufferedReader.close();
			}
		}catch (IOException e) {
			Log.fatal("I/O error reading text file: %s", pathName);
		}
		return sb.toFevString();
	}
    
    /**
     * One FevString per line with line ends removed; empty input gives an empty list.
     */
    public ArrayList<FevString> readLines()
    {
    	ArrayList<FevString> lines = new ArrayList<FevString>();
    	
		String str = "";
		try {
			for(;(str= bufferedReader.readLine()) != null;){
				lines.add(new FevString(str));
			}
			bufferedReader.close();
		} catch (IOException e) {
			Log.fatal("I/O error reading text file file: %s", pathName);
		}
		return lines;
	}
}
