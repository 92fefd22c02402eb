/*
 * Unchecked report error built from either a FevString or a String; run in the pipeline stages
 * catches it and signals an error.
 */
package com.lanrevel.report.generator;

import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevString;

public class FevReportException extends RuntimeException implements FevStringable
{
    public FevReportException( FevString msg)
    {
        super( msg.toString());
    }

    public FevReportException( String msg)
    {
        super( msg);
    }

    public FevString toFevString()
    {
        return new FevString( toString());
    }

}
