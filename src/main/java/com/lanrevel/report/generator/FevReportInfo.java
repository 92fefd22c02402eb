package com.lanrevel.report.generator;

import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;

/**
 * Carried as the object of the start message (type 0); each stage casts it.
 */
public class FevReportInfo extends FevObject
{
    //Data needed at start of report.
    public FevReportSpecification reportSpecification;
    public FevReportGenerator report;
    public FevLocale locale;

}
