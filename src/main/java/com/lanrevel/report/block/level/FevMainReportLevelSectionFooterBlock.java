package com.lanrevel.report.block.level;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.block.FevReportBlockSpec;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.report.level.FevReportSectionedLevel;
import com.lanrevel.text.block.FevTextBlock;

/**
* FevMainReportLevelSectionFooterBlock is the footer block for a top-level report generator.
* It has no parent report level section; it belongs directly to its report generator.
*/
public class FevMainReportLevelSectionFooterBlock extends FevReportLevelSectionFooterBlock{
   
    /**
     * Kept here because the parent section is null, so the inherited lookup of the generator
     * through the section cannot be used.
     */
    private FevReportGenerator reportGenerator; // the report which contains this footer.
    
    /** 
    * the parent level section is null; the footer belongs to the given report generator.
    */
    public FevMainReportLevelSectionFooterBlock(FevReportGenerator reportGenerator,  
            FevReportBlockSpec blockSpec,
        FevTextBlockExpression fevTextBlockExpression){
            
        // With a null parent, any inherited method that goes through getParentReportLevelSection
        // would fail; that is why the level index, the sectioned level and the generator are
        // overridden below.
        super(null, blockSpec, fevTextBlockExpression);
        this.reportGenerator = reportGenerator;
    }           
   
    /**
    * Since we are in the top level footer, the level index is 0
    */
    @Override
    public int getLevelIndex(){
        return 0;
    }
   
    /* no parent sectioned level since this is a top-level footer..
    */  
    @Override
    public FevReportSectionedLevel getParentReportSectionedLevel(){
        return null;
    }
   
    /** The report which contains this footer.
    */
    @Override
    public FevReportGenerator getParentReportGenerator(){
        return reportGenerator;
    }
   
    /** generate the text for the block and return it to pipe.  
    */
    @Override
    public void generateText(FevReportPipe rp, FevExecutionContext executionContext){
        FevTextBlock textBlock = getReportTextBlock(executionContext);
        // Passes a null sectioned level, because the top-level footer has none.
        rp.sendReportTextBlock(getLevelIndex(), null, BLOCK_TYPE_FOOTER, textBlock);
    }
}
