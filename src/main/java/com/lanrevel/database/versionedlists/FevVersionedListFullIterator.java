package com.lanrevel.database.versionedlists;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iterates over a snapshot taken at construction: every element's listable from every node, copied
 * once.
 */
public class FevVersionedListFullIterator extends FevObject implements
		Iterator<FevVersionListable> {
	/* Instance variables *
	 *--------------------*/
	private ArrayList<FevVersionListable> fullList;
	private Iterator<FevVersionListable> fullListIterator;

	/* Constructor *
	 *-------------*/
	/*
	 * constructor will create the list on the fly from the FevVersionedList and
	 * its sublist. This method is useful so that we do not have to maintain a
	 * full list but create it only when required
	 */
	public FevVersionedListFullIterator(
			FevVersionedFormList fevVersionedFormList) {
		/* Initialize the fullList to a blank arrayList */
		fullList = new ArrayList<FevVersionListable>();

		/* Read lock the versionedFormList */
		fevVersionedFormList.getVersionedFormListLock().readLock().lock();
		// The lock is held only while copying; iteration afterwards runs unlocked and never sees
		// later changes to the list.
		try {
			constructFullList(fevVersionedFormList);
		} finally {
			fevVersionedFormList.getVersionedFormListLock().readLock().unlock();
		}

	}

	/* Private methods *
	 *-----------------*/
	private void constructFullList(FevVersionedFormList fevVersionedFormList) {
		Iterator<FevVersionedNode> fevVersionedNodeIterator = fevVersionedFormList
				.getNodeIterator();
		FevVersionedNode fevVersionedNode;
		Iterator<FevVersionedElement> fevVersionedElementIterator;
		FevVersionedElement fevVersionedElement;
		/* For each versioned node in the main list */
		while (fevVersionedNodeIterator.hasNext()) {
			fevVersionedNode = fevVersionedNodeIterator.next();
			/* for each versioned element in this node */
			fevVersionedElementIterator = fevVersionedNode
					.getVersionedElementIterator();
			while (fevVersionedElementIterator.hasNext()) {
				// Order is node by node, then each node's elements in turn, so all versions of one
				// node are contiguous.
				fevVersionedElement = fevVersionedElementIterator.next();
				/* Add the objects contained to the full list */
				fullList.add(fevVersionedElement.getVersionListable());
			}
		}
		/* Set up the iterator */
		fullListIterator = fullList.iterator();
	}

	/* hasNext *
	 *---------*/
	@Override
	public boolean hasNext() {
		return fullListIterator.hasNext();
	}

	/* next *
	 *------*/
	@Override
	public FevVersionListable next() {
		return fullListIterator.next();
	}

	/* remove *
	 *--------*/
	@Override
	public void remove() {
		// Nothing is removed here; the call is only reported through Log.fatal.
		Log.fatal("Remove not supported by FevVersionedListFullIterator");

	}

}
