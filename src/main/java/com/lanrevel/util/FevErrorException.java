package com.lanrevel.util;

import com.lanrevel.text.FevString;

public class FevErrorException extends RuntimeException{

/**
 * Starts false and is changed only through setEOF; neither constructor sets it.
 */
private boolean EOF;



public FevErrorException(FevString t){
	this(t.toString());
}


public FevErrorException(String t){
	super(t);
}


/**
 * @return the eOF
 */
public boolean isEOF() {
	return EOF;
}


/**
 * @param eOF the eOF to set
 */
public void setEOF(boolean eOF) {
	EOF = eOF;
}



}
