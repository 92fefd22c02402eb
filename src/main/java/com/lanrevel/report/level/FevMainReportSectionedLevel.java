package com.lanrevel.report.level;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.report.block.level.FevReportLevelSectionFooterBlock;
import com.lanrevel.report.block.level.FevReportLevelSectionHeaderBlock;
import com.lanrevel.report.generator.FevReportPipe;

//top level section which is not really a section. It just contains a single list of report sections.
public class FevMainReportSectionedLevel extends FevReportSectionedLevel {
  private FevReportLevelSectionHeaderBlock headerBlock;
  private FevReportLevelSectionFooterBlock footerBlock;
  

    public FevMainReportSectionedLevel(FevReportLevelSection parentReportLevelSection, FevReportLevelSectionHeaderBlock headerBlock, FevReportLevelSectionFooterBlock footerBlock) {
        super(parentReportLevelSection);
        this.headerBlock = headerBlock;
        this.footerBlock = footerBlock;
    }



    /**
     * Sends the header, then every section in list order, then the footer. This level does not
     * raise or lower the execution context's report level itself; each section does that around
     * its own output.
     */
    @Override
    public void generateLevel(FevReportPipe rp, FevExecutionContext executionContext) {
		if(headerBlock != null) {
			headerBlock.generateText(rp, executionContext);
		} else {
        // When there is no header, an empty block with code 102 is still sent in its place, so the
        // pipe always sees a header slot before the sections.
        rp.sendEmptyBlock(getLevelDepth(), 102);
		}
		 

		//goes through all the section in the provide level 
		for (FevReportLevelSection levelSection : levelSections) {
			levelSection.generateSection(rp, executionContext);
		}


		if(footerBlock != null) {
			footerBlock.generateText(rp, executionContext);
		} else {
        // Code 103 fills the footer slot the same way, matching the codes a section sends.
        rp.sendEmptyBlock(getLevelDepth(), 103);
		}

	}

}
