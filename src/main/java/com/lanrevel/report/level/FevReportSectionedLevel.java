/*
 * Groups several level sections into one report level. A block is in scope when any registered
 * section claims it. Generating the level asks each section in turn, in the order added, to write
 * itself with the same pipe and execution context. With no sections added, no block is in scope
 * and generation writes nothing.
 */
package com.lanrevel.report.level;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.report.block.FevReportBlock;
import com.lanrevel.report.generator.FevReportPipe;

import java.util.ArrayList;

public class FevReportSectionedLevel extends FevReportLevel {

	protected ArrayList<FevReportLevelSection> levelSections = new ArrayList<FevReportLevelSection>();
	
	public FevReportSectionedLevel(FevReportLevelSection parentReportLevelSection) {
		super(1, parentReportLevelSection);
	}

	public void addLevelSection(FevReportLevelSection levelSection) {
		levelSections.add(levelSection);
	}
	
	public void setUpForGeneration() {
	}

	@Override
	public boolean isBlockInLevelScope(FevReportBlock block) {
		
		for (FevReportLevelSection levelSection : levelSections) {
			
			if (levelSection.isBlockInLevelSectionScope(block)) {
				return true;
			}
			
		}
		return false;
	}

	@Override
	public void generateLevel(FevReportPipe rp, FevExecutionContext executionContext) {
		for (FevReportLevelSection levelSection : levelSections) {
			levelSection.generateSection(rp, executionContext);
		}
	}

}
