package com.lanrevel.database.versionedlists;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one versioned form list per form type, created on first request.
 */
public class FevVersionedListPool extends FevObject {
	/* Instance variables *
	 *--------------------*/
	private HashMap<FevString, FevVersionedFormList> versionedFormListsMap;
	private ReentrantLock versionedListPoolLock;

	/* Constructor *
	 *-------------*/
	public FevVersionedListPool() {
		versionedFormListsMap = new HashMap<FevString, FevVersionedFormList>();
		/* Fair lock */
		versionedListPoolLock = new ReentrantLock(true);
	}

	/* Getters and setters *
	 *---------------------*/
	/* getVersionedFormList *
	 *----------------------*/
	/*
	 * This method needs to be synchronized as multiple threads can be using
	 * this at the same time
	 */
	public FevVersionedFormList getVersionedFormList(FevString formType) {
		FevVersionedFormList versionedFormListForThisType = null;

		versionedListPoolLock.lock();
		try {
			/*
			 * Check if the versioned form list exists. If it does return this
			 * versioned form list Else create a new versioned form list for this
			 * object and return that
			 */
			versionedFormListForThisType = versionedFormListsMap.get(formType);
			// Lookup, creation and put happen under one lock, so two threads asking for a new type
			// receive the same list.
			if (versionedFormListForThisType == null) {
				versionedFormListForThisType = new FevVersionedFormList();
				versionedFormListsMap.put(formType, versionedFormListForThisType);
				// The type is set before the lock is released, so no caller through the pool
				// receives a list without it.
				versionedFormListForThisType.setFormTypeOfMembers(formType);
			}
			return versionedFormListForThisType;
		} finally {
			versionedListPoolLock.unlock();
		}
	}

	/* getAllFormLists *
	 *-----------------*/
	public ArrayList<FevVersionedFormList> getAllFormLists() {
		// A fresh list is returned, so later additions to the pool do not appear in it; order
		// follows HashMap iteration, not creation.
		ArrayList<FevVersionedFormList> allLists = new ArrayList<FevVersionedFormList>();
		FevString formType;
		FevVersionedFormList fevVersionedFormList;

		versionedListPoolLock.lock();
		try {
			Iterator<FevString> mapIterator = versionedFormListsMap.keySet()
					.iterator();
			while (mapIterator.hasNext()) {
				formType = mapIterator.next();
				fevVersionedFormList = versionedFormListsMap.get(formType);
				allLists.add(fevVersionedFormList);
			}
			return allLists;
		} finally {
			versionedListPoolLock.unlock();
		}
	}

	/* Overridden methods *
	 *--------------------*/
	/* toString *
	 *----------*/
	@Override
	public String toString() {
		return "Versioned list pool";
	}
}
