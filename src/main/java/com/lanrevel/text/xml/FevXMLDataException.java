package com.lanrevel.text.xml;

/**
 * This is a generic exception when the XMLData data is bad. Problems can occur
 * with the sax parse.
 */
public class FevXMLDataException extends Exception
{
    /**
     * Carries only a message; no cause exception is attached.
     */
    public FevXMLDataException(String msg)
    {
        super(msg);
    }
}
