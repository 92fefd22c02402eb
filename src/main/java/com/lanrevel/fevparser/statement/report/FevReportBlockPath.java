/*
 * Holds a position in nested report blocks as a stack of integer indices, used like a value: push
 * and pop each work on a new stack made by copy, so a path held by one caller never changes under
 * another. Pop returns the shorter path and the removed index together in a FevPair.
 */
package com.lanrevel.fevparser.statement.report;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayDeque;
import java.util.Iterator;

public class FevReportBlockPath extends FevObject
{


	/**
	 * Fixed section indices are negative, so they stay apart from any ordinary index of 0 or
	 * above.
	 */
	public static final int BLOCK_PATH_HEADER_INDEX = -10;
	public static final int BLOCK_PATH_FOOTER_INDEX = -20;
	public static final int BLOCK_PATH_PAGE_HEADER_INDEX = -30;
	public static final int BLOCK_PATH_PAGE_FOOTER_INDEX = -40;
	public static final int BLOCK_PATH_DETAIL_INDEX = -50;

	private ArrayDeque<Integer> indexStack;

	public FevReportBlockPath()
	{
		indexStack = new ArrayDeque<Integer>();
	}

	public FevReportBlockPath push(int index)
	{
		FevReportBlockPath copy = copy();

		copy.indexStack.push(index);

		return copy;
	}

	public FevPair<FevReportBlockPath, Integer> pop()
	{

		int top;
		FevReportBlockPath copy = copy();

		try
		{
			// ArrayDeque.pop throws NoSuchElementException on an empty stack; that case is logged
			// and 0 is returned with the still-empty copy.
			top = copy.indexStack.pop();

		} catch (Exception e)
		{
			Log.fatal("Exception popping report block path. %s", e);

			top = 0;
		}

		return new FevPair<FevReportBlockPath, Integer>(copy, top);
	}

	public FevReportBlockPath copy()
	{
		FevReportBlockPath copy = new FevReportBlockPath();

		// descendingIterator walks from bottom to top, and pushing each onto the front rebuilds
		// the same order: top-first [3,2,1] gives 1,2,3 and becomes [3,2,1] again.
		Iterator<Integer> iterator = indexStack.descendingIterator();

		while (iterator.hasNext())
		{
			int index = iterator.next();
			copy.indexStack.push(index);
		}

		return copy;
	}

}
