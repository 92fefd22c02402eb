/*
 * Checked exception for stream reads and writes, with its message taken from a FevString or
 * String, or formatted from one with parameters. Two flags, both false until a setter changes
 * them, let the thrower mark the failure for callers that test isEOF or isClose.
 */
package com.lanrevel.fevstream;

import com.lanrevel.text.FevString;

public class FevStreamException extends Exception 
{
private boolean EOF = false;
private boolean close = false;
   
public FevStreamException(FevString underlyingIOException)
   {
   super(underlyingIOException.toString());
   }

public FevStreamException(String underlyingIOException)
   {
   super(underlyingIOException);
   }

public FevStreamException(FevString format, Object ... parameters)
   {
   super(FevString.format(format, parameters).toString());
   }

public FevStreamException(String format, Object ... parameters)
   {
   super(String.format(format, parameters));
   }

public boolean isEOF()
{
return this.EOF;
}

public void setEOF(final boolean EOF)
{
this.EOF = EOF;
}

public boolean isClose()
{
return this.close;
}

public void setClose(final boolean close)
{
this.close = close;
}
}
