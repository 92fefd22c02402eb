/*
 * Page footer block built from a generator and text block expression, passing block type 101 to
 * the page block base, the same value the page header passes.
 */
package com.lanrevel.report.block.page;

import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.generator.FevReportGenerator;

/**
 * Represents the Page Footer Block of a report
 */
public class FevReportPageFooterBlock extends FevReportPageBlock
{
    public FevReportPageFooterBlock(FevReportGenerator reportMainSection,
            FevTextBlockExpression textBlockExpression)
    {
        super(101, reportMainSection, textBlockExpression);
    }
}
