/*
 * Concrete FevTextReader that opens a file by path, or takes an existing stream, and hands it to
 * initialize with the given encoding or UTF-8 by default.
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FevTextFileReader extends FevTextReader{
	
	
	
	public FevTextFileReader(String pathName, String encoding){
		this.pathName = pathName;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(pathName.toString());
		} catch (FileNotFoundException e) {
			Log.fatal("Error trying to get a file input stream for text file: %s [%s]", pathName, e);
		}
		initialize(fis, encoding);
	}
	public FevTextFileReader(String pathName)
	{
		this(pathName, DEFAULT_ENCODING);
	}
	/**
	 * pathName is not assigned here, so the inherited error messages show it as null.
	 */
	public FevTextFileReader(InputStream inputStream)
	{
		initialize(inputStream);
	}
}
