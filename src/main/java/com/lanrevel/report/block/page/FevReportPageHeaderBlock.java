/*
 * Page header block built from a generator and text block expression, passing block type 101 to
 * the page block base, the same value the page footer passes.
 */
package com.lanrevel.report.block.page;

import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.generator.FevReportGenerator;

/**
 * Represents the Page Header Block of a report
 */
public class FevReportPageHeaderBlock extends FevReportPageBlock
{
    public FevReportPageHeaderBlock(FevReportGenerator reportGenerator,
            FevTextBlockExpression textBlockExpression)
    {
        super(101, reportGenerator, textBlockExpression);
    }
}
