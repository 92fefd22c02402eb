/*
 * Walks the local master-form version list and yields, for each node with an element visible at
 * one period's database state, that element's FevMasterFormInfo. The constructor fixes the DB
 * state and moves the cursor onto the first acceptable node. Each next() reads that node,
 * advances, and skips ahead again, so hasNext() needs only a bounds check. List reads during a
 * scan happen under the list's read lock. The form code of the node under the cursor is remembered
 * so the cursor can be found again if the list has shifted between calls.
 */
package com.lanrevel.fev.feviterator;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.database.versionedlists.FevVersionedElement;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FevMasterFormInfoIterator implements Iterator<FevMasterFormInfo> {

	private FevVersionedFormList masterFormInfos;
	private int index;
	private FevString formType;
	private FevDBState dbState;
	private boolean includeVoids = false;

	public FevMasterFormInfoIterator(int periodIndex) {
		this(periodIndex, false);
	}

	/**
	 * Central execution takes the DB version for the period from the central instance's version
	 * controller. Local execution takes the version from the local master-form DB state. The list
	 * itself is only ever taken from the local main.
	 */
	public FevMasterFormInfoIterator(int atPeriodIndex, boolean includeVoids) {
		super();
		boolean isCentral = FevMain.getFevMain().isCentralExecution();
		if(isCentral)
			dbState = new FevDBState(atPeriodIndex, FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase()
					.getVersionController().getCurrentDatabaseVersion(atPeriodIndex));
		else
			dbState = new FevDBState(atPeriodIndex, FevLocalMain.getLocalMain().getMasterFormDBState().getDBVersion());
		if(FevMain.getFevMain().isCentralExecution()) Log.fatal("FevMasterFormInfoIterator cannot be run on central");
		else masterFormInfos = FevLocalMain.getLocalMain().getMasterFormInfoVersionedFormList();
		this.includeVoids = includeVoids;
		index = 0;
		FevVersionedNode node = null;
		moveIndexToNextAcceptableNode();
	}

	private void moveIndexToNextAcceptableNode() {
		ReentrantReadWriteLock masterFormReadWriteLock =  masterFormInfos.getVersionedFormListLock();
		masterFormReadWriteLock.readLock().lock(); 
		try
		{
			moveIndexToNextAcceptableNodeSynchronized();
		}
		finally
		{
			masterFormReadWriteLock.readLock().unlock();
		}			
	}

	private void moveIndexToNextAcceptableNodeSynchronized() {
		// Once past the end, formType keeps whatever value it already had.
		if(index >= masterFormInfos.size()) return;
		FevVersionedNode node = null;
		// A node is accepted when it has an element for dbState; voided elements count only when
		// includeVoids is set.
		while(index < masterFormInfos.size()) {
			node = masterFormInfos.get(index);
			boolean hasAcceptableElement;
			if(includeVoids) hasAcceptableElement = node.hasAcceptableElementIncludeVoids(dbState);
			else hasAcceptableElement = node.hasAcceptableElement(dbState);
			if(hasAcceptableElement) break;
			index++;
		}
		// formType becomes null when no acceptable node remains.
		if(index < masterFormInfos.size()) formType = node.getFormCode(); else formType = null;
	}

	public boolean hasNext() {
		return index < masterFormInfos.size();
	}

	/**
	 * Only positions at or after index are searched for the remembered form code. If none of them
	 * matches, a fatal error is logged.
	 */
	private void checkIndexAndResetIfNecessary() {
		FevVersionedNode node = masterFormInfos.get(index);
		if(!formType.equals(node.getFormCode())) {
			while(++index < masterFormInfos.size()) {
				node = masterFormInfos.get(index);
				if(formType.equals(node.getFormCode())) return;
			}
			Log.fatal("Error in version list - attempt to reset node back to primary key and ran off end of list " + formType);
		}
	}

	/**
	 * The read lock is held across realigning, reading, advancing and skipping, so all four see
	 * one list. The inner lock taken in moveIndexToNextAcceptableNode is a reentrant acquisition
	 * by the same thread.
	 */
	private FevVersionedElement nextElement() {
		masterFormInfos.getVersionedFormListLock().readLock().lock();
		FevVersionedElement element;
		try
		{
			checkIndexAndResetIfNecessary();
			FevVersionedNode node = masterFormInfos.get(index);
			element = node.getActiveElement(dbState);
			index++;
			moveIndexToNextAcceptableNode();
		}
		finally
		{
			masterFormInfos.getVersionedFormListLock().readLock().unlock();
		}
		return element;
	}

	public FevMasterFormInfo next() {
		FevVersionedElement element = nextElement();
		// The version list is expected to hold FevMasterFormInfo listables, so the cast does not
		// check.
		return (FevMasterFormInfo) element.getVersionListable();
	}

	public void remove() {
		Log.fatal("remove is not implemented in FevMasterFormIterator.");
	}

}
