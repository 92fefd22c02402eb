/*
 * Pairs a block path with a text-block text index to name one text-block text item. Push and pop
 * go to the block path, which returns new stacks, and wrap the result in a new object with the
 * same index, so the original stays as it was.
 */
package com.lanrevel.fevparser.statement.report;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPair;

public class FevReportTextBlockTextPath extends FevObject
{

	private FevReportBlockPath reportBlockPath;

	private int textBlockTextIndex;

	public FevReportTextBlockTextPath(FevReportBlockPath reportBlockPath,
			int textBlockTextIndex)
	{
		// The block path is kept by reference, not copied.
		this.reportBlockPath = reportBlockPath;

		this.textBlockTextIndex = textBlockTextIndex;
	}

	public FevPair<FevReportTextBlockTextPath, Integer> pop()
	{
		FevReportTextBlockTextPath reportTextBlockTextPath;
		FevPair<FevReportBlockPath, Integer> blockPathPair;

		// The pair holds the shorter block path first and the removed index second; the removed
		// index is handed back to the caller next to the new path.
		blockPathPair = reportBlockPath.pop();

		reportTextBlockTextPath = new FevReportTextBlockTextPath(
				blockPathPair.getFirst(), textBlockTextIndex);

		return new FevPair<FevReportTextBlockTextPath, Integer>(
				reportTextBlockTextPath, blockPathPair.getSecond());
	}

	public FevReportTextBlockTextPath push(int index)
	{
		FevReportBlockPath pushedPath;

		pushedPath = reportBlockPath.push(index);

		return new FevReportTextBlockTextPath(pushedPath, textBlockTextIndex);
	}

	public int getTextBlockTextIndex()
	{
		return textBlockTextIndex;
	}

	/**
	 * Changes this object in place, unlike push and pop, so every holder of this instance sees the
	 * new index.
	 */
	public void setTextBlockTextIndex(int textBlockTextIndex)
	{
		this.textBlockTextIndex = textBlockTextIndex;
	}

}
