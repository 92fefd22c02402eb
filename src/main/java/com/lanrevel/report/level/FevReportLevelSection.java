/*
 * Models one section of a sectioned level: an optional header and footer around either a list of
 * nested sections or a single next level. In the second case, the next level is generated once per
 * form container produced by a form-stack expression. generateSection drives the output,
 * walkReportSection evaluates the expression, and walkIterator pushes each container as the form
 * context before generating the next level and pops it afterwards. Depth and the report generator
 * come from the parent sectioned level. isBlockInLevelSectionScope follows the same header,
 * nested-section or next-level shape to decide which blocks belong here.
 */
package com.lanrevel.report.level;

import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormStackExpressionResult;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.object.FevObject;
import com.lanrevel.report.block.FevReportBlock;
import com.lanrevel.report.block.level.FevReportLevelSectionFooterBlock;
import com.lanrevel.report.block.level.FevReportLevelSectionHeaderBlock;
import com.lanrevel.report.generator.FevReportException;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevReportLevelSection extends FevObject {
    private FevReportSectionedLevel parentReportSectionedLevel;

    private FevReportLevelSectionHeaderBlock headerBlock;

    private FevReportLevelSectionFooterBlock footerBlock;

    private FevFormStackExpression formStackExpression;

    private FevReportLevel nextLevel;

    /**
     * Consulted only when dividedIntoSections is true; otherwise nextLevel and formStackExpression
     * are used instead.
     */
    protected ArrayList<FevReportLevelSection> sectionSections;
    /**
     * Chooses between the two shapes of a section, both in scope lookup and in generation.
     */
    private boolean dividedIntoSections = false;
    private boolean startSectionWithPageBreak = false;

    public FevReportLevelSection(FevReportSectionedLevel parentReportSectionedLevel, FevFormStackExpression formStackExpression) {
    	sectionSections = new ArrayList<>();
        this.parentReportSectionedLevel = parentReportSectionedLevel;
        this.formStackExpression = formStackExpression;
    }

    public void setHeaderBlock(FevReportLevelSectionHeaderBlock headerBlock) {
        this.headerBlock = headerBlock;
    }

    public void setFooterBlock(FevReportLevelSectionFooterBlock footerBlock) {
        this.footerBlock = footerBlock;
    }

    public boolean isDividedIntoSections() {
        return dividedIntoSections;
    }

    public void setDividedIntoSections(boolean dividedIntoSections) {
    	this.dividedIntoSections = dividedIntoSections;
    }

    public boolean isStartSectionWithPageBreak() {
        return startSectionWithPageBreak;
    }

    public void setStartSectionWithPageBreak(boolean startSectionWithPageBreak) {
    	this.startSectionWithPageBreak = startSectionWithPageBreak;
        
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to it are
     * seen here.
     */
    public void setSections(ArrayList<FevReportLevelSection> sections) {
    	this.sectionSections = sections;
        
    }

    public FevReportLevel getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(FevReportLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    public FevReportGenerator getReportGenerator() {
        return parentReportSectionedLevel.getReportGenerator();
    }


    public FevString getSectionName() {
        return new FevString("Undefined");
    }


    public FevReportSectionedLevel getParentReportSectionedLevel() {
        return parentReportSectionedLevel;
}


    public int getLevelDepth() {
        //the section is inline with the level
        return getParentReportSectionedLevel().getLevelDepth();
    }

    /**
     * Checks the header and footer first. Then it checks either each nested section in turn,
     * stopping at the first match, or the next level.
     */
    public boolean isBlockInLevelSectionScope(FevReportBlock block) {
        boolean result = false;
        if((headerBlock != null && headerBlock.equals(block)) || (footerBlock != null && footerBlock.equals(block))) {
            result = true;
        } else if(dividedIntoSections) {
            for (FevReportLevelSection reportLevelSection : sectionSections) {
                if(reportLevelSection.isBlockInLevelSectionScope(block)) {
                    result = true;
                    break;
                }
            }
        } else {
            // In a section that is not divided, a block that is not this section's header or footer
            // is looked up in nextLevel, which must then be set.
            result = nextLevel.isBlockInLevelScope(block);
        }
        return result;
    }



    //  This procedure processes a single section in a sectioned level:
    //  the section header, then the nested sections (or the next level
    //  iterated over the form stack if not divided into sections),
    //  then the section footer.

    public void generateSection(FevReportPipe rp, FevExecutionContext executionContext) {
        // The report level goes up before the header and back down after the footer, so the
        // header, body and footer all run at the raised level. The iteration count is reset to 0
        // before the header.
        executionContext.incrementReportLevel();
        executionContext.setReportLevelIterationCount(0);
        if(headerBlock != null) {
            long elapsedTime = 0;
            if(Log.isReportDebugFlag()) {
                elapsedTime = System.currentTimeMillis();
            }
            // Only the header receives the startSectionWithPageBreak flag; the footer call takes
            // no such argument.
            headerBlock.generateText(rp, executionContext, startSectionWithPageBreak);
            if(Log.isReportDebugFlag()) {
                FevString indent = FevString.getCharRepetition(FevChar.SPACE, getLevelDepth() * 4);
                Log.info(indent + "  Header %d time : %d ms", getLevelDepth(), (System.currentTimeMillis()-elapsedTime));
            }
        } else {
            // With no header, an empty-block signal is still sent at this depth, so the pipe
            // learns of the missing header instead of receiving nothing.
            rp.sendEmptyBlock(getLevelDepth(), 102);
        }

        if(dividedIntoSections) {

            //goes through all the section in the provide level 
            for (FevReportLevelSection reportLevelSection : sectionSections) {
                reportLevelSection.generateSection(rp, executionContext);
            }

        } else {
            walkReportSection(rp, executionContext);
        }

        if(footerBlock != null) {
            long elapsedTime = 0;
            if(Log.isReportDebugFlag()) {
                elapsedTime = System.currentTimeMillis();
            }
            footerBlock.generateText(rp, executionContext);
            if(Log.isReportDebugFlag()) {
                FevString indent = FevString.getCharRepetition(FevChar.SPACE, getLevelDepth() * 4);
                Log.info(indent + "  Footer %d time : %d ms", getLevelDepth(), (System.currentTimeMillis()-elapsedTime));
            }
        } else {
            rp.sendEmptyBlock(getLevelDepth(), 103);
        }
        executionContext.decrementReportLevel();
    }

    public void walkReportSection(FevReportPipe rp, FevExecutionContext executionContext) {
    Iterator<FevFormContainer> levelIterator = null;
    FevExpressionResult expressionResult = null;


    expressionResult = formStackExpression.evaluate(executionContext);
    // A null result ends the walk quietly: the next level is not generated, while generateSection
    // still emits the footer afterwards.
    if(expressionResult == null) {
        return;
    }

    
    // Any other result type stops generation with a FevReportException that names the class that
    // was found.
    if(!(expressionResult instanceof FevFormStackExpressionResult)) {
        FevString msg = FevString.format("Expecting FevFormStackExpressionResult. Found: %s", expressionResult.getClassName());
        throw new FevReportException(new FevString("Fatal formProcedure execution error: ").concat(msg));
    }

    FevFormStackExpressionResult formStackExpressionResult = (FevFormStackExpressionResult)expressionResult;
    FevFormStack formStackResult = formStackExpressionResult.getFormStackResult();
    levelIterator = formStackResult.iterator();
    walkIterator(levelIterator, rp, executionContext);
}


private void walkIterator(Iterator<FevFormContainer> iterator, FevReportPipe rp, FevExecutionContext executionContext) {
        // The count starts at -1 and is raised before each container, so the first container sees
        // 0 and the second sees 1. An empty stack leaves the count at -1.
        executionContext.setReportLevelIterationCount(-1);
         while(iterator.hasNext()) {
                executionContext.incrementReportLevelIterationCount();
                // Interruption is checked once per container, so a long form stack can be stopped
                // between containers.
                if(getReportGenerator().isInterrupted()) {
                    throw new FevReportException("interruption to report generator");
                }

                FevFormContainer formContainer = iterator.next();              
                Log.logIfContextDebugOn("++++Pushing form context %s to set context for next level in report", formContainer.getMasterForm().getFormType());
                // The pushed container sets the form context for the next level. Popping in
                // finally keeps pushes and pops paired even when generation throws.
                executionContext.pushFormContext(formContainer);
                try {
                    
                    // The page-break request is sent before generate runs, so it goes out even
                    // when the next level then suppresses itself through its own expression.
                    if(nextLevel.isPageBreak()) {
                        rp.sendPageBreakMessage(true);
                    }
                    nextLevel.generate(rp,  executionContext);
                }
                finally {
                    Log.logIfContextDebugOn("----Popping form context %s to set context for next level in report", formContainer.getMasterForm().getFormType());
                    executionContext.popFormContext();
                }

        }
    }

}
