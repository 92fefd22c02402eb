/*
 * Contract for objects that write themselves to, and read themselves from, Fev streams.
 */
package com.lanrevel.fevstream;

public interface FevStreamable 
{
public void write(FevOutputStream fevOutputStream) throws FevStreamException;
public void read(FevInputStream fevInputStream) throws FevStreamException;

}
