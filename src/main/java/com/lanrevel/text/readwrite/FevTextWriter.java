/*
 * Adds text output to FevWriter, using the bufferedWriter and getPathName it inherits, with
 * FevString, FevStringBuilder and plain String overloads of print and println. The println
 * variants write the text followed by FevChar.NL. IO failures are reported through
 * Log.fatalReportExceptionThrow, and no method here declares a checked exception. Construction and
 * closing are left to FevWriter.
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class FevTextWriter extends FevWriter {
	
	private static final int BUFFER_SIZE = 1000000;
	private static final String ENCODING = "UTF-8";
	private ByteArrayOutputStream baos;
	private String pathName;
	private File textFile;
	private byte[] data;
	
	public FevTextWriter(File textFile) {
		super(textFile);
	}
	public FevTextWriter(String pathName) {
		super(pathName);
	}
	  
    public void println(FevStringBuilder fevStringBuilder) {
		println(fevStringBuilder.toFevString());
	}
    public void println() {
	    	try {
	    		bufferedWriter.write(FevChar.NL.getChar());
	    	} catch (IOException e) {
	    		Log.fatalReportExceptionThrow("IO error writing line feed to  %s (%s)", toString(), getPathName(), e); 
	    	} 
    	
    }
    public void print(FevString line) {
	    	try {
	    		bufferedWriter.write(line.toString());
	    	} catch (IOException e) {
	    		Log.fatalReportExceptionThrow("IO error writing [%s] to  %s (%s)", line.toString(), getPathName(), e); 
	    	} 
    	
    }
    public void println(FevString line) {
    	print(line);
	    println();
    }
	
	
    /**
     * The parameters are passed as an Object array so each FevString fills one format specifier.
     */
    public void printf(String format, FevString... parameters){
        String result = String.format(format,  (Object[]) parameters);
        print(result);
    }
    public void print(String line)  {
	try {
		bufferedWriter.write(line);
	} catch (IOException e) {
		Log.fatalReportExceptionThrow("IO error writing [%s] to %s (%s)", line, getPathName(), e); 
	} 
}
public void println(String line) {
	print(line);
    println();
}
}
