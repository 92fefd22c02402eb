/*
 * Base class for the report levels that a generator walks. Each level knows its parent section and
 * works out its depth and report generator by following parent links upward. It reads its layout
 * flags from a FevReportLevelSpec. generate is the entry point: it evaluates the optional
 * suppression expression, throws if the generator was interrupted, and only then hands off to the
 * subclass's generateLevel. The many flag getters only forward to the spec, so replacing it with
 * setReportLevelSpec changes all of them at once.
 */
package com.lanrevel.report.level;

import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.object.FevObject;
import com.lanrevel.report.block.FevReportBlock;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

public abstract class FevReportLevel extends FevObject {
	public static final int LEVEL_TYPE_DETAIL = 0;
	public static final int LEVEL_TYPE_ITERATOR = 1;
	public static final int LEVEL_TYPE_SECTION = 2;

	/**
	 * Maps a LEVEL_TYPE_ constant to a label for logs and toString. Any other value goes to
	 * Log.fatal, and null is returned if that call comes back.
	 */
	public static String getLevelTypeDescription(int levelType) {
	    String result = null;
	    switch(levelType) {
	        case LEVEL_TYPE_ITERATOR:
	            result = "ITERATOR LEVEL";
	            break;
	        case LEVEL_TYPE_SECTION:
	            result = "SECTION LEVEL";
	            break;
	        case LEVEL_TYPE_DETAIL:
	            result = "DETAIL LEVEL";
	            break;
	        default:
	            Log.fatal("Unknown level type: %d", levelType);
	    }
	    
	    return result;
	}
	
	/**
	 * Subclasses such as FevReportDetailLevel pass a LEVEL_TYPE_ constant here, and toString reads
	 * this value as the level type.
	 */
	private int handle;
	private FevReportLevelSection parentReportLevelSection;
	

	private FevDataContainerRef backRef;
	private FevExpression suppressionExpression;
	/**
	 * Starts as a spec with every flag at its default, so the forwarding getters return false
	 * until another spec is set.
	 */
	private FevReportLevelSpec reportLevelSpec = new FevReportLevelSpec();
    private FevReportGenerator reportGenerator;
	private FevString levelName;

	public FevReportLevel(int handle, FevReportLevelSection parentReportLevelSection) {
        this.handle = handle;
        this.parentReportLevelSection = parentReportLevelSection;
    }



	public int getHandle() {
        return handle;
    }



    public FevReportLevelSection getParentReportLevelSection() {
        return parentReportLevelSection;
}


	
	public FevString getLevelName() {
	    return levelName;
	}
	
	public void setLevelName(FevString levelName) {
	    this.levelName = levelName;
	}

    /**
     * Only the root level, which has no parent section, uses its own field. Any other level asks
     * its parent section, which asks its own sectioned level, so the call climbs to the root.
     * setReportGenerator therefore matters only on the root.
     */
    public FevReportGenerator getReportGenerator() {
        if(parentReportLevelSection == null) {
            return reportGenerator;
        }
	    return parentReportLevelSection.getReportGenerator();
	}

	public void setReportGenerator(FevReportGenerator reportGenerator) {
	    this.reportGenerator = reportGenerator;
	}

	public abstract boolean isBlockInLevelScope(FevReportBlock block);

	public void setReportLevelSpec(FevReportLevelSpec reportLevelSpec) {
		this.reportLevelSpec = reportLevelSpec;
	}

	public abstract void generateLevel(FevReportPipe rp, FevExecutionContext executionContext);

	/**
	 * Suppression is checked before interruption, so a suppressed level neither checks for
	 * interruption nor generates. The debug timing is still logged in both cases.
	 */
	public void generate(FevReportPipe rp, FevExecutionContext executionContext) {
        long elapsedTime = 0;
        if(Log.isReportDebugFlag()) {
            elapsedTime = System.currentTimeMillis();
        }
	    if(!isLevelSuppressed(executionContext)) {
	        if(getReportGenerator().isInterrupted()) {
	            throw new FevErrorException("report Generator Interrupted");
	        }
	        generateLevel(rp, executionContext);
	    }
        if(Log.isReportDebugFlag()) {
            FevString indent = FevString.getCharRepetition(FevChar.SPACE, getLevelDepth() * 4);
            Log.info(indent + "Level %d time : %d ms", getLevelDepth(), (System.currentTimeMillis()-elapsedTime));
        }
	}



    public boolean isFooterlCombinedIfOneDetail() {
        return reportLevelSpec.isCombineFooterIfOneDetail();
    }

public boolean isHeaderAndDetailCombinedIfOneDetail() {
        return reportLevelSpec.isCombineHeaderAndDetailIfOneDetail();
    }
    public boolean isHeaderAndFooterCombinedIfNoDetail() {
        return reportLevelSpec.isCombineHeaderAndFooterIfNoDetail();
    }


    /**
     * The root level has depth 0. A section reports its parent level's depth, so a level under a
     * section is one deeper: root 0, its section 0, that section's next level 1.
     */
    public int getLevelDepth() {
        FevReportLevelSection parentReportLevelSection = getParentReportLevelSection();
        if(parentReportLevelSection == null) {
            return 0;
        } else {
            return parentReportLevelSection.getLevelDepth()+1;
        }
    }



    public FevDataContainerRef getBackRef() {
        return backRef;
}



    public void setBackRef(FevDataContainerRef backRef) {
        this.backRef = backRef;
}


	public FevExpression getSuppressionExpression() {
		return suppressionExpression;
	}


	public void setSuppressionExpression(FevExpression suppressionExpression) {
		this.suppressionExpression = suppressionExpression;
	}



	public boolean isSuppressLevelIfNoDetail() {
		return reportLevelSpec.isSuppressIfNoDetail();
	}



	public boolean isPageBreak() {
		return reportLevelSpec.isPageBreak();
	}

	public boolean isSuppressLevelIfNoSubLevel() {
		return reportLevelSpec.isSuppressIfNoSubLevel();
	}



	public boolean isSuppressFooterIfNoDetail() {
		return reportLevelSpec.isSuppressFooterIfNoDetail();
	}



	public boolean isSuppressFooterIfOneOrNoDetail() {
		return reportLevelSpec.isSuppressFooterIfOneOrNoDetail();
	}



	public boolean isCombineFooterIfOneDetail() {
		return reportLevelSpec.isCombineFooterIfOneDetail();
	}




	public boolean isCombineHeaderAndDetailIfOneDetail() {
		return reportLevelSpec.isCombineHeaderAndDetailIfOneDetail();
	}




	public boolean isCombineHeaderAndFooterIfNoDetail() {
		return reportLevelSpec.isCombineHeaderAndFooterIfNoDetail();
	}


	/**
	 * With no expression the level is never suppressed. Otherwise the result must be a
	 * FevBooleanExpressionResult, and true means the level is skipped.
	 */
	private boolean isLevelSuppressed(FevExecutionContext executionContext) {
		if(suppressionExpression == null) {
			return false;
		} else {
			FevExpressionResult expressionResult = suppressionExpression.evaluate(executionContext);
			if(!(expressionResult instanceof FevBooleanExpressionResult)) {
				Log.fatalReportExceptionThrow("Expecting FevBooleanExpressionResult. Found: %s", expressionResult.getClassName());
			} 

			FevBooleanExpressionResult booleanExpressionResult = (FevBooleanExpressionResult)expressionResult;
			return booleanExpressionResult.getBooleanResult();
		}
	}


    @Override
    public String toString() {
        return String.format("Level: %s %s", getLevelTypeDescription(handle), getLevelName());
    }

}
