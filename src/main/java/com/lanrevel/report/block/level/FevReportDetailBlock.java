package com.lanrevel.report.block.level;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.block.FevReportBlockSpec;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.text.block.FevTextBlock;

/**
 * The detail block of a report level section, which is sent to the pipe at the section's level
 * depth.
 */
public class FevReportDetailBlock extends FevReportLevelSectionBlock{
    // determines whether or not a detail block should get processed;
    // a suppressed block sends an empty block instead.
    private boolean reportDetailBlockSuppress = false;

    /** a detail block belongs to a parent report level section.
    */
    public FevReportDetailBlock(FevReportLevelSection reportLevelSection,
    FevReportBlockSpec blockSpec, 
        FevTextBlockExpression textBlock){
            
        super(BLOCK_TYPE_DETAIL, reportLevelSection, blockSpec, textBlock);
    }
    
    public boolean isReportDetailBlockSuppressed(){
        return reportDetailBlockSuppress;
    }
    
    public void setReportDetailBlockSuppress(boolean reportDetailBlockSuppress){
        this.reportDetailBlockSuppress = reportDetailBlockSuppress;
    }

     /** generate the text for the block and return it to pipe.  
    * If the block is suppressed, an empty block is sent instead.
    */
    @Override
    public void generateText(FevReportPipe rp, FevExecutionContext executionContext){
        // When suppressed, the text block expression is not evaluated at all.
        if(!isReportDetailBlockSuppressed()){
            FevTextBlock textBlock = getTextBlock(executionContext);
            rp.sendReportTextBlock(getLevelIndex(), 
                getParentReportLevelSection().getParentReportSectionedLevel(), 
                BLOCK_TYPE_DETAIL, 
                textBlock);
        }else{
            // The empty block carries only the level and the block type, with no sectioned level
            // or text.
            rp.sendEmptyBlock(getLevelIndex(),  BLOCK_TYPE_DETAIL);
        }
    }
    
    /**
     * This evaluates the expression anew on every call; no text block is kept between calls.
     */
    private FevTextBlock getTextBlock(FevExecutionContext executionContext){
        // execute the procedure call normally to generate the TextBlock
        return executeProcedureAndGenerateTextBlock(executionContext);
    }
   
}
