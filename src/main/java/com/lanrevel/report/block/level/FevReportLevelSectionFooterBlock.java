package com.lanrevel.report.block.level;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.block.FevReportBlockSpec;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.text.block.FevTextBlock;

/**
* FevReportLevelSectionFooterBlock is the footer block of a report level section.
*/
public class FevReportLevelSectionFooterBlock extends FevReportLevelSectionBlock{
   
    /** 
    * a FevReportLevelSectionFooterBlock must belong to a parent FevReportLevelSection.
    */
    public FevReportLevelSectionFooterBlock(FevReportLevelSection parentReportLevelSection, 
        FevReportBlockSpec blockSpec,
        FevTextBlockExpression textBlockExpression){
            
        // The footer type is fixed here, so callers supply only the section, the spec and the
        // expression.
        super(BLOCK_TYPE_FOOTER, parentReportLevelSection, blockSpec, textBlockExpression);
    }
    
    /** generate the text for the block and return it to pipe.  
    */
    @Override
    public void generateText(FevReportPipe rp, FevExecutionContext executionContext){
        // This goes through getReportTextBlock, which the top-level footer subclass also calls
        // from its own generateText.
        FevTextBlock textBlock = getReportTextBlock(executionContext);
        rp.sendReportTextBlock(getLevelIndex(), 
            getParentReportLevelSection().getParentReportSectionedLevel(), 
            BLOCK_TYPE_FOOTER, 
            textBlock);
    }
    
    /**
     * Public and evaluates the expression on every call, so each call produces a fresh text block.
     */
    public FevTextBlock getReportTextBlock(FevExecutionContext executionContext){
        // execute the procedure call normally to generate the TextBlock
        return executeProcedureAndGenerateTextBlock(executionContext);
    }
    
   
}
