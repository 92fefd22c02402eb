/*
 * Base for indeli transactions. It holds the owning session, the indeli base of the current
 * thread's central instance main, a persistence transaction that subclasses assign, and the
 * versioned-list element references added during the transaction. Callers must call begin first,
 * then do work that fills the element list, then call commit or rollBack, each of which closes out
 * the issued version bases.
 */
package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.versionedlists.FevTransactionElementReference;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public abstract class FevIndeliTransaction extends FevObject {
	private FevCentralInstanceSession centralInstanceSession;
	/**
	 * Must be set by the subclass before commit or rollBack, which both dereference it.
	 */
	protected FevIndeliPersistenceTransaction indeliPersistenceTransaction;
	protected FevIndeliBase indeliBase;

	/**
	 * Null until begin runs; each begin replaces it with an empty list.
	 */
	private ArrayList<FevTransactionElementReference> transactionNodeElements;

	public FevIndeliTransaction(FevCentralInstanceSession centralInstanceSession) {
		super();

		this.centralInstanceSession = centralInstanceSession;
		indeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread()
			.getFevIndeliBase();
	}

	public FevCentralInstanceSession getCentralInstanceSession() {
		return centralInstanceSession;
	}

	public FevIndeliBase getIndeliBase() {
		return indeliBase;
	}

	public FevIndeliPersistenceTransaction getIndeliPersistenceTransaction() {
		return indeliPersistenceTransaction;
	}

	public ArrayList<FevTransactionElementReference> getTransactionNodeElements() {
		return transactionNodeElements;
	}

	// Starts a fresh list of the transaction's node elements.
	public void begin() {
		transactionNodeElements = new ArrayList<FevTransactionElementReference>();
	}

	public void commit() {
		doTheCommit();
	}

	private void doTheCommit() {
		// A missing or empty persistence transaction skips the write to the indeli base entirely.
		if ((indeliPersistenceTransaction == null) || (indeliPersistenceTransaction.size() == 0)) {
			// Nothing to write.
		} else {
			indeliBase.commitTransaction(indeliPersistenceTransaction, transactionNodeElements);
		}

		// Close out the issued transaction version bases.
		indeliPersistenceTransaction.closeOutIssuedTransactionVersionBases();
	}

	/**
	 * Nothing is passed to indeliBase.commitTransaction here, so the only undo is removing the
	 * recorded elements from their versioned lists.
	 */
	public void rollBack() {
		// Remove all of the transaction's elements that were added or changed the versioned lists.
		rollBackTransactionNodeElements();

		indeliPersistenceTransaction.closeOutIssuedTransactionVersionBases();
	}

	/**
	 * Remove all of the transaction's elements that were added or changed the versioned
	 * list.
	 */
	private void rollBackTransactionNodeElements() {
		// Each reference pairs a container with the element that was added to it.
		for (FevTransactionElementReference elementReference : transactionNodeElements) {
			if (elementReference.elementRemovable instanceof FevVersionedNode) {
				FevVersionedNode node = (FevVersionedNode) elementReference.elementRemovable;
				FevVersionedFormList nodeParent = node.getParentFormList();

				// A thread that holds the read lock would block itself when asking for the write
				// lock, so the check reports this case instead of waiting.
				if (nodeParent.getVersionedFormListLock().getReadHoldCount() > 0) {
					Log.fatal("Cannot call rollBackTransactionNodeElements() while holding the version form list lock for reading");
				}

				nodeParent.getVersionedFormListLock().writeLock().lock();
				try {
					boolean empty = node.removeElement(elementReference.element);

					// A node left empty after the removal is dropped from its parent list under
					// the same write lock.
					if (empty) {
						nodeParent.removeNode(node);
					}
				} finally {
					nodeParent.getVersionedFormListLock().writeLock().unlock();
				}
			} else {
				// Containers other than versioned nodes are changed without taking any lock.
				elementReference.elementRemovable.removeElement(elementReference.element);
			}
		}
	}
}
