/*
 * Abstract base for page header and footer blocks that keeps its own generator and text block
 * expression and pulls the page-number and number-of-pages expressions out of that expression. A
 * caller pushes the current page into every page-number expression with setPageNumber before
 * getReportTextBlock re-executes the block, so the text produced carries that number. Page
 * numbering is wired only when a non-null expression is passed in; otherwise both lists stay null
 * and the setters do nothing.
 */
package com.lanrevel.report.block.page;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.block.FevReportBlock;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.block.FevTextBlock;

import java.util.ArrayList;

public abstract class FevReportPageBlock extends FevReportBlock
{
    private FevReportGenerator parentReportGenerator;
    private FevTextBlockExpression textBlockExpression;

    public FevReportPageBlock(int blockType, FevReportGenerator parentReportGenerator,
            FevTextBlockExpression textBlockExpression)
    {
        // The base class receives null as its second argument; this class keeps the generator
        // itself and returns it from getParentReportGenerator.
        super(blockType, null, textBlockExpression);
        this.parentReportGenerator = parentReportGenerator;
        this.textBlockExpression = textBlockExpression;
        // setUpPageNumbering dereferences textBlockExpression, so it runs only when one was given.
        if (textBlockExpression != null)
        {
            setUpPageNumbering();
        }
    }

    /**
     * @see com.lanrevel.report.block.FevReportBlock#getParentReportGenerator()
     */
    @Override
    public FevReportGenerator getParentReportGenerator()
    {
        return parentReportGenerator;
    }

    /**
     * Page number and number-of-pages expressions taken from the text block expression.
     */
    private ArrayList<FevPageNumberExpression> pageNumberExpressions;
    private ArrayList<FevNumberPagesExpression> numberPagesExpressions;

    public void setUpPageNumbering()
    {
        // The lists are held as returned, so later setPageNumber calls act on the expression
        // objects inside this block's text block expression.
        pageNumberExpressions = textBlockExpression.getPageNumberExpressions();
        numberPagesExpressions = textBlockExpression.getNumberPagesExpressions();
    }

    public void setPageNumber(int pageNumber)
    {
        // Null when no text block expression was given, making the call a no-op.
        if (pageNumberExpressions != null)
        {
            for (FevPageNumberExpression pageNumberExpression : pageNumberExpressions)
            {
                // Every page-number expression in the block gets the same value, so a header with
                // two page fields shows the same number twice.
                pageNumberExpression.setPageNumber(pageNumber);
            }
        }
    }

    public void setLastPageSwitch(boolean lastPageSwitch)
    {
        if (numberPagesExpressions != null)
        {
            for (FevNumberPagesExpression numberPagesExpression : numberPagesExpressions)
            {
            }
        }
    }

    /*
     * Report page blocks are re-executed to generate their text block.
     */
    public FevTextBlock getReportTextBlock(FevExecutionContext executionContext)
    {
        // Runs the inherited procedure again on each call, so page values set just before are
        // reflected in the returned block.
        return executeProcedureAndGenerateTextBlock(executionContext);
    }

    /**
     * @see com.lanrevel.report.block.FevReportBlock#generateText(com.lanrevel.report.generator.FevReportPipe, com.lanrevel.fevparser.context.FevExecutionContext)
     */
    @Override
    protected void generateText(FevReportPipe reportPipe, FevExecutionContext executionContext)
    {
    }
}
