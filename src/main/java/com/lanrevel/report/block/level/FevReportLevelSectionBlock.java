package com.lanrevel.report.block.level;

import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.report.block.FevReportBlock;
import com.lanrevel.report.block.FevReportBlockSpec;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.report.level.FevReportSectionedLevel;

/**
* FevReportLevelSectionBlock is the base of the blocks (headers, footers, details)
* that belong to a report level section.
*/
public abstract class FevReportLevelSectionBlock extends FevReportBlock{
   
    // the section this block belongs to.
    private FevReportLevelSection parentReportLevelSection;
    
    /** 
    * a FevReportLevelSectionBlock must belong to a parent FevReportLevelSection.
    */
    public FevReportLevelSectionBlock(int reportBlockType,
        FevReportLevelSection parentReportLevelSection, 
            FevReportBlockSpec blockSpec, FevTextBlockExpression blockTextExpression){
        super(reportBlockType, blockSpec, blockTextExpression);
        // The parent must be non-null for getLevelIndex, getParentReportSectionedLevel and
        // getParentReportGenerator; subclasses that pass null have to override all three.
        this.parentReportLevelSection = parentReportLevelSection;
    }
    
    /** The level index is the parent section's level depth,
    * because section blocks are at the same level as their containing section.
    */
    public int getLevelIndex(){
        // The section's depth is used directly as the level index that is sent to the pipe.
        return getParentReportLevelSection().getLevelDepth();
    }
    
    public FevReportLevelSection getParentReportLevelSection(){
        return parentReportLevelSection;
    }
    
    public FevReportSectionedLevel getParentReportSectionedLevel(){
        return getParentReportLevelSection().getParentReportSectionedLevel();
    }
     
    /** The report generator of the parent section.
    */
    @Override
    public FevReportGenerator getParentReportGenerator(){
        // The generator is reached through the parent section, not stored in the block.
        return getParentReportLevelSection().getReportGenerator();
    }
    
    
}
