package com.lanrevel.report.block.level;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.block.FevReportBlockSpec;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.text.block.FevTextBlock;

/**
* FevReportLevelSectionHeaderBlock is the header block of a report level section.
*/
public class FevReportLevelSectionHeaderBlock extends FevReportLevelSectionBlock{
   
    /** 
    * a FevReportLevelSectionHeaderBlock must belong to a parent FevReportLevelSection.
    */
    public FevReportLevelSectionHeaderBlock(FevReportLevelSection parentReportLevelSection, 
        FevReportBlockSpec blockSpec,
        FevTextBlockExpression textBlockexpression){
            
        // The header type is fixed here, so callers supply only the section, the spec and the
        // expression.
        super(BLOCK_TYPE_HEADER, parentReportLevelSection, blockSpec, textBlockexpression);
    }
    
    /** generate the text for the block and return it to pipe.  
    */
    @Override
    public void generateText(FevReportPipe rp, FevExecutionContext executionContext){
        // Same as the overload below except that no page break flag is passed to the pipe.
        FevTextBlock textBlock = getTextBlock(executionContext);
        rp.sendReportTextBlock(getLevelIndex(), 
            getParentReportLevelSection().getParentReportSectionedLevel(), 
            BLOCK_TYPE_HEADER, 
            textBlock);
    }
    
    /** generate the text and kick in the page break if requested to
    */
    public void generateText(FevReportPipe rp, FevExecutionContext executionContext, 
                    boolean pageBreak){
        // The pageBreak flag is forwarded to the pipe as given; the text block is built the same
        // way in both overloads.
        FevTextBlock textBlock = getTextBlock(executionContext);
        rp.sendReportTextBlock(getLevelIndex(), 
            getParentReportLevelSection().getParentReportSectionedLevel(), 
            BLOCK_TYPE_HEADER, 
            textBlock, pageBreak);
    }
    
    
    /**
     * Protected so that the top-level header subclass can build its text block the same way.
     */
    protected FevTextBlock getTextBlock(FevExecutionContext executionContext){
        // execute the procedure call normally to generate the TextBlock
        return executeProcedureAndGenerateTextBlock(executionContext);
    }
   
}
