/*
 * Keeps one versioned node per form code in a list held in sorted order, so lookups can use binary
 * search, and guards that list with a fair read/write lock. Lookups build a probe node and search
 * either by the nodes' natural order or by FevVersionedNodeFormCodeComparator, which uses the
 * member form type and a DB state. Missing nodes are inserted at their sorted position under the
 * write lock and are cached by form code in a concurrent map. Sequenced keys are made by finding
 * the highest existing code under a prefix and taking the next number. Methods that take the write
 * lock log a fatal error if the calling thread holds the read lock, because a
 * ReentrantReadWriteLock cannot upgrade a read lock to a write lock and that thread would block
 * forever.
 */
package com.lanrevel.database.versionedlists;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevMasterFormUsage;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FevVersionedFormList extends FevObject {
	/**
	 * Must stay sorted for every ordering it is searched with, because Collections.binarySearch
	 * gives undefined results on an unsorted list. Inserts happen only in addNode and
	 * getNodeForSequenceKey under the write lock, and removeNode requires the caller to hold that
	 * lock.
	 */
	private ArrayList<FevVersionedNode> underlyingList;
	
	/**
	 * The master form comes from the central instance's base when execution is central and from
	 * the local main otherwise, so the same call works in both modes.
	 */
	public static FevMasterForm getTargetMasterForm(FevString formType, FevDBState dbState) {
		if ( FevMain.getFevMain().isCentralExecution() ) {
			return FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getMasterForm(formType, dbState);
		} else {
			return FevLocalMain.getLocalMain().getMasterForm(formType, dbState);
		}
	}
	
	public FevVersionedFormList() {
		underlyingList = new ArrayList<FevVersionedNode>();
	}
	
	/**
	 * The member form type set here is later given to every FevVersionedNodeFormCodeComparator and
	 * to each new form stack.
	 */
	public FevVersionedFormList(FevString formType) {
		this();
		setFormTypeOfMembers(formType);
	}
	
	/**
	 * Exposed so that a caller can take the write lock itself before calling removeNode, which
	 * refuses to run without it.
	 */
	public ReentrantReadWriteLock getVersionedFormListLock() {
		return versionedFormListLock;
	}

	/**
	 * size, get and getNodeIterator take no lock themselves; the methods here call them only while
	 * holding the read lock.
	 */
	public int size() {
		return underlyingList.size();
	}

	public FevVersionedNode get(int index) {
		return underlyingList.get(index);
	}
	
	public Iterator<FevVersionedNode> getNodeIterator() {
		return underlyingList.iterator();
	}
	
	/**
	 * The true argument makes the lock fair, so waiting threads acquire it roughly in arrival
	 * order and writers are not starved by a stream of readers.
	 */
	protected ReentrantReadWriteLock versionedFormListLock = new ReentrantReadWriteLock(true);
	private FevString formTypeOfMembers;

	public FevString getFormTypeOfMembers() {
		return formTypeOfMembers;
	}

	public void setFormTypeOfMembers(FevString formTypeOfMembers) {
		this.formTypeOfMembers = formTypeOfMembers;
	}

	/**
	 * Finds or creates the node for the item's code and adds the item with -1 as the second
	 * argument, unlike the 1 used by addFormImmediately. It then appends a reference that pairs
	 * the new element with its node to the caller's transactionNodeElements.
	 */
	public void addForm(FevVersionListable listableItem, ArrayList<FevTransactionElementReference> transactionNodeElements) {
		FevString formCode = listableItem.getFormCode();
		FevDBState dbState = listableItem.getDBState();
		FevVersionedNode node = getNodeAddingNewOneIfItDoesNotExist(formCode, dbState);
		FevVersionedElement element = node.addVersionListable(listableItem, -1);
		transactionNodeElements.add(new FevTransactionElementReference(element, node));
	}
	
	public FevVersionedNode createSequencedNode(FevString prefix, int sequenceLength, FevDBState dbState, boolean isTransaction) throws FevStreamException {
		return getNodeForSequenceKey(prefix, sequenceLength, dbState, isTransaction);
	}

	/**
	 * A form code that still contains FevSequenceCode.UNASSIGNED_CHAR is logged as fatal before
	 * the node lookup.
	 */
	public void addFormImmediately(FevVersionListable listableItem) {
		FevString formCode = listableItem.getFormCode();
		if ( formCode.indexOf(FevSequenceCode.UNASSIGNED_CHAR) != -1 ) {
			Log.fatal("Unresolved form code node. " + formCode);
		}
		FevVersionedNode node = getNodeAddingNewOneIfItDoesNotExist(formCode, listableItem.getDBState());
		node.addVersionListable(listableItem, 1);
	}
	
	public boolean doesNodeExist(FevString formCode, FevDBState dbState) {
		if ( formCode == null ) {
			Log.fatal("Form code cannot be null when checking for node existence.");
		}
		// findNode transforms the code with dbState before searching, and it never inserts a node,
		// unlike getNodeAddingNewOneIfItDoesNotExist.
		FevVersionedNode node = findNode(formCode, dbState);
		return (node != null);
	}
	
	public boolean doesUntransformedNodeExist(FevString formCode, FevDBState dbState) {
		if ( formCode == null ) {
			Log.fatal("Form code cannot be null when checking for node existence.");
		}
		FevVersionedNode node = findNode(formCode, dbState);
		return (node != null);
	}
	
	private FevVersionedNode getNodeForSequenceKey(FevString prefix, int sequenceLength, FevDBState dbState, boolean isTransaction) throws FevStreamException {
		// firstKey is built but is not read later in this method.
		FevStringBuilder firstKey = new FevStringBuilder(prefix);
		FevStringBuilder lastKey = new FevStringBuilder(prefix);
		for ( int i=0; i<sequenceLength; i++ ) {
			firstKey.append('0');
			lastKey.append('9');
		}
		// The probe starts out holding the highest key in the range and becomes the new node once
		// its real code is set below.
		FevVersionedNode probeNode = new FevVersionedNode(this, lastKey.toFevString());
		int index = 0;
		int existingSequence = -1;
		int insertionPoint;
		// Taking the write lock while this thread holds a read lock would deadlock, so that case
		// is logged before locking.
		if ( versionedFormListLock.getReadHoldCount() > 0 ) {
			Log.fatal("Cannot call getNodeForSequenceKey() while holding the version form list lock for reading");
		}
		versionedFormListLock.writeLock().lock();		
		try {
			// Transaction lists are searched by the nodes' natural order; all other lists use the
			// comparator built from the member form type and the DB state.
			if ( isTransaction ) {
				insertionPoint = Collections.binarySearch(underlyingList, probeNode);
			} else {
				FevVersionedNodeFormCodeComparator versionedNodeTransformedFormCodeComparator = new FevVersionedNodeFormCodeComparator(getFormTypeOfMembers(), dbState);
				insertionPoint = Collections.binarySearch(underlyingList, probeNode, versionedNodeTransformedFormCodeComparator);
			}
			// A match means the top key of the range, for example prefix followed by 999 when
			// sequenceLength is 3, is already taken, so no higher number can be issued.
			if ( insertionPoint >= 0 ) {
				String msg = String.format("Last Key already exists - no more room in sequence range %s", prefix);
				FevStreamException e = new FevStreamException(msg);
				throw e;
			}
			// binarySearch returns -(insertionPoint + 1) when the key is absent. For -4, adding 1
			// gives -3 and negating gives 3, so the node just before the top key is at index 2.
			insertionPoint++;
			index = insertionPoint;
			index = -index;
			// An index of 0 means no node sorts before the top key, so there is no previous number
			// to continue from.
			if ( index == 0 ) {
				existingSequence = -1;
				index = 0;
			} else {
				// The node just below the top key holds the highest code in the range if its
				// transformed code starts with the prefix. With prefix P2301 and code P2301002,
				// the suffix 002 is decoded, and if it yields 2 the next key is P2301003.
				FevVersionedNode node = underlyingList.get(index-1);
				FevString transformedFormCode = node.getTransformedFormCode(dbState);
				if ( transformedFormCode.substring(0, prefix.length()).equals(prefix) ) {
					FevString sequenceString = transformedFormCode.substring(prefix.length());
					existingSequence = sequenceString.decodeToInt();
				} else {
					existingSequence = -1;
				}
			}
		// For transactions an empty range is treated as number 0, so with sequenceLength 3 the
		// first key ends in 001.
		if ( isTransaction ) {
			if ( existingSequence == -1 ) {
				existingSequence = 0;
			}
		}
		if ( existingSequence  >= 0 ) {
			// The number is pre-padded with zeros to sequenceLength, so 3 becomes 003 when the
			// length is 3.
			FevString nextSequence = new FevString(++existingSequence);
			nextSequence = nextSequence.prePadToLength(sequenceLength, new FevChar('0'));
			FevString primaryKey = prefix.concat(nextSequence);
			probeNode.setFormCode(primaryKey);
		} else {
			// Non-transaction lists with no number to continue start from the start sequence
			// number in the last sub-component of the target master form's code input
			// specification.
			FevMasterForm targetMasterForm = getTargetMasterForm(getFormTypeOfMembers(), dbState);
			FevCode targetMasterFormCodeField = targetMasterForm.getFevCodeField();
			FevCodeInputSpecification codeInputSpecification = targetMasterFormCodeField.getCodeInputSpecification();
			FevCodeDataSubComponentSpecification sequenceSubComponentSpec = codeInputSpecification.getLastCodeDataSubComponentSpecification();
			FevString subComponentStartSequenceNumber = sequenceSubComponentSpec.getSubComponentStartSequenceNumber();
			FevString primaryKey = prefix.concat(subComponentStartSequenceNumber);
			probeNode.setFormCode(primaryKey);
		}
			// The new node is inserted while the write lock is held, after its real code is set.
			underlyingList.add(index, probeNode);
		} finally {
			versionedFormListLock.writeLock().unlock();
		}
		return probeNode;
	}

	/**
	 * Returns null when no node matches. The node is read while the read lock is held, and the
	 * container is returned after the lock is released.
	 */
	public FevDataContainer getDataContainer(FevString formCode, FevDBState targetDBState) {
		FevVersionedNode node;
		FevDataContainer dataContainer;
		versionedFormListLock.readLock().lock();
		try {
			node = findNode(formCode, targetDBState);
			if ( node == null ) {
				return null;
			}
			dataContainer = node.getDataContainer(targetDBState);
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		return dataContainer;
	}
	
	/**
	 * Same lookup as getDataContainer, but the node is asked for its container even when it is
	 * void.
	 */
	public FevDataContainer getDataContainerEvenIfVoid(FevString formCode, FevDBState targetDBState) {
		FevVersionedNode node;
		FevDataContainer dataContainer;
		versionedFormListLock.readLock().lock();
		try {
			node = findNode(formCode, targetDBState);
			if ( node == null ) {
				return null;
			}
			dataContainer = node.getDataContainerEvenIfVoid(targetDBState);
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		return dataContainer;
	}


	/**
	 * The read lock taken by getDataContainer has already been released when the top form is read.
	 */
	public FevDataEntryTopForm getDataEntryTopForm(FevString formCode, FevDBState targetDBState) {
		FevDataContainer dataContainer = getDataContainer(formCode, targetDBState);
		if ( dataContainer == null ) {
			return null;
		} else {
			return dataContainer.getDataEntryTopForm(targetDBState);
		}
	}
	
	public FevDataEntryTopForm getDataEntryTopFormEvenIfVoid(FevString formCode, FevDBState targetDBState) {
		FevDataContainer dataContainer = getDataContainerEvenIfVoid(formCode, targetDBState);
		if ( dataContainer == null ) {
			return null;
		} else {
			return dataContainer.getDataEntryTopForm(targetDBState);
		}
	}


	/**
	 * The existence check uses findNode with its transformed code, and the node is then fetched
	 * through the cache-or-insert path. When the first check passes, the second lookup should find
	 * the existing node rather than create one.
	 */
	public FevMasterForm getMasterForm(FevString formType, FevDBState dbState) {
		if ( !doesNodeExist(formType, dbState) ) {
			Log.fatal("Expecting master form %s to exist in database. It doesn't.", formType);
		}
		FevVersionedNode node = getNodeAddingNewOneIfItDoesNotExist(formType, dbState);
		if ( node == null ) {
			Log.fatal("Node not found. Form code: " + formType);
		}
		FevMasterForm masterForm = node.getMasterForm(dbState);
		return masterForm;
	}

	/**
	 * Only nodes with an acceptable element for dbState contribute, and the result follows the
	 * list's sorted order.
	 */
	public ArrayList<FevMasterForm> getMasterForms(FevDBState dbState) {
		ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>();
		versionedFormListLock.readLock().lock();
		try {
			for ( int i=0; i<size(); i++ ) {
				FevVersionedNode node = get(i);
				if ( node.hasAcceptableElement(dbState) ) {
					FevMasterForm masterForm = node.getMasterForm(dbState);
					masterForms.add(masterForm);
				}
			}
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		return masterForms;
	}


	public ArrayList<FevMasterForm> getMasterFormPath(FevString formType, FevDBState startingDBState, FevDBState targetDBState) {
		// This call inserts a node if none exists for formType, so it cannot return null. The
		// check below only logs.
		FevVersionedNode node = getNodeAddingNewOneIfItDoesNotExist(formType, targetDBState);
		if ( node == null ) {
			Log.fatal("Node not found. Form code: " + formType);
		}
		return node.getMasterFormPath(startingDBState, targetDBState);
	}

	/**
	 * The caller must already hold the write lock. The node is found by a linear scan with exact
	 * equality on the raw form code, not by the comparator.
	 */
	public void removeNode(FevVersionedNode node) {
		if ( !versionedFormListLock.writeLock().isHeldByCurrentThread()) {
			Log.fatal("Cannot remove a node with holding the write lock");
		}
		FevString formCode = node.getFormCode();
		int i;
		int nodeIndex = -1;
		for ( i=0; i<underlyingList.size(); i++ ) {
			FevVersionedNode probeNode = underlyingList.get(i);
			if ( probeNode.getFormCode().equals(formCode) ) {
				nodeIndex = i;
				break;
			}
		}
		if ( nodeIndex == -1 ) {
			Log.fatal("Failure to find node %s in versioned form list.", formCode);
		}
		underlyingList.remove(nodeIndex);
		// Removes every cache entry whose value is this node, so
		// getNodeAddingNewOneIfItDoesNotExist cannot hand out the removed node again.
		nodeCache.values().removeAll(Collections.singleton(node));
	}

	public Iterator<FevVersionListable> fullIterator() {
		return new FevVersionedListFullIterator(this);
	}

	public boolean updateMasterFormUsage(FevMasterFormUsage masterFormUsage) {
		int index = 0;
		// Each node is updated while the read lock is held, so nodes cannot be added or removed
		// during the pass.
		versionedFormListLock.readLock().lock();
		try {
			while ( index < size() ) {
				FevVersionedNode node = get(index);
				node.updateMasterFormUsage(masterFormUsage);
				index++;
			}
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		return false;
	}

	/**
	 * The read lock is held for the whole build, and it is released in the finally block even when
	 * the build throws.
	 */
	public FevFormStack getFormStack(FevDBState dbState, boolean includeVoids) {
		versionedFormListLock.readLock().lock();
		try {
			return getFormStackSynchronized(dbState, includeVoids);
		} finally {
			versionedFormListLock.readLock().unlock();
		}
	}
	
	/**
	 * Assumes the caller holds the read lock. includeVoids chooses between the check-and-fetch
	 * pair that admits void elements and the pair that skips them.
	 */
	private FevFormStack getFormStackSynchronized(FevDBState dbState, boolean includeVoids) {
		FevFormStack formStack = new FevFormStack(getFormTypeOfMembers());
		for ( int index=0; index<size(); index++ ) {
			FevVersionedNode node = get(index);
			if ( includeVoids ) {
				if ( node.hasAcceptableElementIncludeVoids(dbState) ) {
					FevDataContainer dataContainer = node.getDataContainerIncludingVoids(dbState);
					FevDataEntryTopForm dataEntryTopForm = dataContainer.getDataEntryTopForm(dbState);
					formStack.add(dataEntryTopForm);
				}
			} else {
				if ( node.hasAcceptableElement(dbState) ) {
					FevDataContainer dataContainer = node.getDataContainer(dbState);
					FevDataEntryTopForm dataEntryTopForm = dataContainer.getDataEntryTopForm(dbState);
					formStack.add(dataEntryTopForm);
				}				
			}
		}
		return formStack;
	}

	/**
	 * The read lock is reentrant, so the nested acquisition in
	 * getPrefixedNodesByUntransformedPrefix succeeds while this thread already holds it.
	 */
	public FevFormStack getFormStackOfTransactions(FevExecutionContext executionContext, FevString formType, ArrayList<Integer>periodList, boolean includeVoids) {
		versionedFormListLock.readLock().lock();
		try {
			return getFormStackOfTransactionsSynchronized(executionContext, formType, periodList, includeVoids);
		} finally {
			versionedFormListLock.readLock().unlock();
		}
	}

	/**
	 * Each period index is mapped through the fiscal calendar to its period code, which is used as
	 * a raw form-code prefix to gather that period's nodes. The two branches below differ only in
	 * whether void elements are admitted.
	 */
	private FevFormStack getFormStackOfTransactionsSynchronized(FevExecutionContext executionContext, FevString formType, ArrayList<Integer> periodList, boolean includeVoids) {
		FevFormStack formStack = new FevFormStack(formType);
		for ( int periodIndex : periodList ) {
			FevAccountingPeriodRef accountingPeriodRef = FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodIndex(periodIndex);
			FevString prefix = accountingPeriodRef.getPeriodCodeString();
			ArrayList<FevVersionedNode> prefixedNodes = getPrefixedNodesByUntransformedPrefix(prefix);
			for ( int index=0; index<prefixedNodes.size(); index++ ) {
				FevVersionedNode node = prefixedNodes.get(index);
				if ( includeVoids ) {
					if ( node.hasAcceptableElementIncludeVoids(executionContext.getDBState()) ) {
						FevVersionListable versionedListable = node.getActiveElementIncludeVoids(executionContext.getDBState()).getVersionListable();
						if ( versionedListable instanceof FevDataContainerRef ) {
							FevDataContainerRef dataContainerRef = (FevDataContainerRef) versionedListable;
							ArrayList<FevFieldPath> fieldPaths = dataContainerRef.getFieldPathsToTargetReference();
							FevDataContainer dataContainer = dataContainerRef.getTargetDataContainer(); 
							FevDataEntryTopForm dataEntryTopForm = dataContainer.getDataEntryTopForm(executionContext);
							// No field path, or an empty first path, means the reference points at
							// the whole data entry top form. Otherwise each form container the
							// reference resolves to for the DB state is pushed separately.
							if ( fieldPaths.size() == 0 || fieldPaths.get(0).length() == 0 ) {
								formStack.add(dataEntryTopForm);
							} else {
								ArrayList<FevFormContainer> formContainers = dataContainerRef.getFormContainers(executionContext.getDBState());
								for ( FevFormContainer formContainer : formContainers ) {
									formStack.add(formContainer);
								}
							}
						} else if ( versionedListable instanceof FevDataContainer ) {
							FevDataContainer dataContainer = (FevDataContainer) versionedListable; 
							FevDataEntryTopForm dataEntryTopForm = dataContainer.getDataEntryTopForm(executionContext.getDBState());
							formStack.add(dataEntryTopForm);
						} else {
							Log.fatal("Expecting either FevDataContainerRef or FevDataContainer. Found: %s", ((FevObject)versionedListable).getClassName());
						}
					}
				} else {
					if ( node.hasAcceptableElement(executionContext.getDBState()) ) {
						FevVersionListable versionedListable = node.getActiveElement(executionContext.getDBState()).getVersionListable();
						if ( versionedListable instanceof FevDataContainerRef ) {
							FevDataContainerRef dataContainerRef = (FevDataContainerRef) versionedListable;
							ArrayList<FevFieldPath> fieldPaths = dataContainerRef.getFieldPathsToTargetReference();
							FevDataContainer dataContainer = dataContainerRef.getTargetDataContainer(); 
							FevDataEntryTopForm dataEntryTopForm = dataContainer.getDataEntryTopForm(executionContext);
							if ( fieldPaths.size() == 0 || fieldPaths.get(0).length() == 0 ) {
								formStack.add(dataEntryTopForm);
							} else {
								ArrayList<FevFormContainer> formContainers = dataContainerRef.getFormContainers(executionContext.getDBState());
								for ( FevFormContainer formContainer : formContainers ) {
									formStack.add(formContainer);
								}
							}
						} else if ( versionedListable instanceof FevDataContainer ) {
							FevDataContainer dataContainer = (FevDataContainer) versionedListable; 
							FevDataEntryTopForm dataEntryTopForm = dataContainer.getDataEntryTopForm(executionContext.getDBState());
							formStack.add(dataEntryTopForm);
						} else {
							Log.fatal("Expecting either FevDataContainerRef or FevDataContainer. Found: %s", ((FevObject)versionedListable).getClassName());
						}
					}
				}
			}
		}
		return formStack;
	}

	/**
	 * Searches by natural order for the prefix itself, then walks forward while codes start with
	 * it. For prefix P23 and list A, P2301, P2302, Q, the search returns -2, which becomes 1, so
	 * P2301 and P2302 are collected and the walk stops at Q.
	 */
	public ArrayList<FevVersionedNode> getPrefixedNodesByUntransformedPrefix(FevString prefix) {
		FevVersionedNode probeNode = new FevVersionedNode(this, prefix);
		ArrayList<FevVersionedNode> nodes = new ArrayList<FevVersionedNode>();
		int index = 0;
		versionedFormListLock.readLock().lock();
		try {
			// binarySearch on an empty list would give insertion point 0 anyway, but this returns
			// early with the empty result.
			if ( underlyingList.size() == 0 ) {
				return nodes;
			}
			index = Collections.binarySearch(underlyingList, probeNode);
			if ( index < 0 ) {
				index++;
				index = -index;
			}
			while ( index < underlyingList.size() ) {
				FevVersionedNode node = underlyingList.get(index);
				// The walk stops at the first non-matching code, so it relies on natural order
				// keeping all codes with the prefix next to each other.
				if ( !node.getFormCode().startsWith(prefix) ) {
					break;
				}
				nodes.add(node);
				index++;
			}
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		return nodes;
	}

	/**
	 * Keyed by the form code exactly as callers pass it, without a DB state, and read without
	 * taking the list lock.
	 */
	private ConcurrentHashMap<FevString, FevVersionedNode> nodeCache = new ConcurrentHashMap<FevString, FevVersionedNode>();

	// Returns the node for the form code, creating and inserting it in sorted position if missing; results are cached by form code.
	public FevVersionedNode getNodeAddingNewOneIfItDoesNotExist(FevString formCode, FevDBState dbState) {
		// The cache is checked before any locking. A hit is returned for any dbState, because the
		// key holds only the form code.
		FevVersionedNode cachedNode = nodeCache.get(formCode);
		if ( cachedNode != null ) {
			return cachedNode;
		}
		FevVersionedNode probeNode = new FevVersionedNode(this, formCode);
		int index = 0;
		FevVersionedNode node = null;
		boolean addNode = false;
		if ( versionedFormListLock.getReadHoldCount() > 0 ) {
			Log.fatal("Cannot call getNode() while holding the version form list lock for reading");
		}
		// The search runs under the read lock, which is released before addNode takes the write
		// lock. Another thread may insert the same code in that gap, and addNode then searches
		// again and returns the existing node.
		versionedFormListLock.readLock().lock();
		try {
			if ( underlyingList.size() == 0 ) {
				addNode = true;
			} else {
				int insertionPoint = Collections.binarySearch(underlyingList, probeNode, new FevVersionedNodeFormCodeComparator(formTypeOfMembers, dbState));
				if ( insertionPoint < 0 ) {
					addNode = true;
				} else {
					index = insertionPoint;
				}
			}
			if ( !addNode ) {
				node = underlyingList.get(index);
				if ( node == null ) {
					Log.fatal("Unexpected null node after adding a node.");
				}
			} 
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		if ( addNode ) {
			node = addNode(formCode, dbState);
		}
		// Both found and newly added nodes are cached, so later calls skip the binary search.
		nodeCache.put(formCode, node);
		return node;
	}

	/**
	 * The search is repeated under the write lock because the list may have changed since the
	 * caller's read-locked search. If a matching node is found, it is returned and the probe is
	 * discarded.
	 */
	private FevVersionedNode addNode(FevString formCode, FevDBState dbState) {
		FevVersionedNode probeNode = new FevVersionedNode(this, formCode);
		int index = 0;
		int insertionPoint;
		FevVersionedNode node;
		if ( versionedFormListLock.getReadHoldCount() > 0 ) {
			Log.fatal("Cannot call addNode() while holding the version form list lock for reading");
		}
		versionedFormListLock.writeLock().lock();
		try {
			if ( underlyingList.size() == 0 ) {
				index = 0;
				underlyingList.add(index, probeNode);
			} else {
				FevVersionedNodeFormCodeComparator versionedNodeFormCodeComparator = new FevVersionedNodeFormCodeComparator(formTypeOfMembers, dbState);
				insertionPoint = Collections.binarySearch(underlyingList, probeNode, versionedNodeFormCodeComparator);
				if ( insertionPoint < 0 ) {
					// The same conversion as in getNodeForSequenceKey: a result of -3 becomes -2
					// and then 2, the sorted insertion index.
					insertionPoint++;
					index = insertionPoint;
					index = -index;
					underlyingList.add(index, probeNode);
				} else {
					index = insertionPoint;
				}
			}
			node = underlyingList.get(index);
		} finally {
			versionedFormListLock.writeLock().unlock();
		}
		if ( node == null ) {
			Log.fatal("Unexpected null node after adding a node.");
		}
		return node;
	}

	/**
	 * The probe's code is replaced by its transformed form for dbState before the comparator
	 * search. A miss returns null, and nothing is inserted or cached.
	 */
	public FevVersionedNode findNode(FevString formCode, FevDBState dbState) {
		FevVersionedNode probeNode = new FevVersionedNode(this, formCode);
		FevString transformedFormCode = probeNode.getTransformedFormCode(dbState);
		probeNode.setFormCode(transformedFormCode);
		int index = 0;
		FevVersionedNode node;
		versionedFormListLock.readLock().lock();
		try {
			index = Collections.binarySearch(underlyingList, probeNode, new FevVersionedNodeFormCodeComparator(formTypeOfMembers, dbState));		
			if ( index < 0 ) {
				return null;
			}
			node = underlyingList.get(index);
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		return node;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		versionedFormListLock.readLock().lock();
		try {
			sb.append(String.format("Versioned form list: %d nodes\n", size()));
			Iterator<FevVersionedNode> nodeIterator = getNodeIterator();
			while ( nodeIterator.hasNext() ) {
				FevVersionedNode node = nodeIterator.next();
				sb.append(node.toString());
				sb.append('\n');
			}
		} finally {
			versionedFormListLock.readLock().unlock();
		}
		return sb.toString();
	}
}
