/*
 * Pairs a block path with a graphics index to name one graphic text item. Push and pop go to the
 * block path, which returns new stacks, and wrap the result in a new object with the same graphics
 * index.
 */
package com.lanrevel.fevparser.statement.report;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPair;

public class FevReportGraphicTextPath extends FevObject
{

	private FevReportBlockPath reportBlockPath;

	private int graphicsIndex;

	public FevReportGraphicTextPath(FevReportBlockPath reportBlockPath,
			int graphicsIndex)
	{
		// The block path is kept by reference, not copied.
		this.reportBlockPath = reportBlockPath;

		this.graphicsIndex = graphicsIndex;
	}

	public FevPair<FevReportGraphicTextPath, Integer> pop()
	{
		FevReportGraphicTextPath reportGraphicTextPath;
		FevPair<FevReportBlockPath, Integer> blockPathPair;

		blockPathPair = reportBlockPath.pop();

		reportGraphicTextPath = new FevReportGraphicTextPath(
				blockPathPair.getFirst(), graphicsIndex);

		return new FevPair<FevReportGraphicTextPath, Integer>(
				reportGraphicTextPath, blockPathPair.getSecond());
	}

	public FevReportGraphicTextPath push(int index)
	{
		FevReportBlockPath pushedPath;

		pushedPath = reportBlockPath.push(index);
		return new FevReportGraphicTextPath(pushedPath, graphicsIndex);
	}

	public int getGraphicsIndex()
	{
		return graphicsIndex;
	}

	/**
	 * Changes this object in place, unlike push and pop, which leave it alone.
	 */
	public void setGraphicsIndex(int graphicsIndex)
	{
		this.graphicsIndex = graphicsIndex;
	}

}
