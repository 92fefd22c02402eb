/*
 * Represents the innermost report level, which produces one detail block each time it is
 * generated. generateLevel raises the execution context's report level, writes the detail block's
 * text to the pipe (or sends an empty-block signal when there is no block), then lowers the level
 * again. With report debug on, it also logs how long the block took, indented by depth.
 */
package com.lanrevel.report.level;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.report.block.FevReportBlock;
import com.lanrevel.report.block.level.FevReportDetailBlock;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportDetailLevel extends FevReportLevel {
	private FevReportDetailBlock reportDetailBlock;

	public FevReportDetailLevel(FevReportLevelSection parentReportLevelSection, FevReportDetailBlock reportDetailBlock) {
		super(LEVEL_TYPE_DETAIL, parentReportLevelSection);
		this.reportDetailBlock = reportDetailBlock;
	}



	@Override
	public boolean isBlockInLevelScope(FevReportBlock block) {
	    // Only this exact detail block is in scope, so a level built with a null block claims no
	    // block at all.
	    return reportDetailBlock != null && reportDetailBlock.equals(block);
	}



    public FevReportDetailBlock getReportDetailBlock() {
        return reportDetailBlock;
}


    @Override
    public void generateLevel(FevReportPipe rp, FevExecutionContext executionContext) {
        executionContext.incrementReportLevel();
        if(reportDetailBlock != null) {
            long elapsedTime = 0;
            if(Log.isReportDebugFlag()) {
                elapsedTime = System.currentTimeMillis();
            }
            reportDetailBlock.generateText(rp,  executionContext);
            if(Log.isReportDebugFlag()) {
                // The indent is four spaces per depth; for example, depth 2 gives eight spaces
                // before the timing line.
                FevString indent = FevString.getCharRepetition(FevChar.SPACE, getLevelDepth() * 4);
                Log.info(indent + "  DETAIL %d time : %d ms", getLevelDepth(), (System.currentTimeMillis()-elapsedTime));
            }
        } else {
            rp.sendEmptyBlock(getLevelDepth(), 104);
        }
        executionContext.decrementReportLevel();
    }
}
