package com.lanrevel.database.versionedlists;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevMasterFormUsage;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This object is a node in a FevVersionedFormList.  One of these objects is associated with
 * a named entity to keep track of the different versions of the object.
 */
public class FevVersionedNode extends FevObject implements Comparable<FevVersionedNode>, FevElementRemovable {

    // The parent form list for this node.
    //
    private FevVersionedFormList parentFormList;

    // This array list keeps track of the versions of the object.
    //
    private ArrayList<FevVersionedElement> versionedElements;

    // The form code associated with this node.
    //
    private FevString formCode;

    // This points to a pool (or list of lists) we maintain of containers which reference this object.
    //
    // The pool contains a referencing list for each backward referencing form type and the
    // location within it, keyed on the backward reference pool key.
    //
    private FevVersionedBackwardReferenceListPool backRefListPool;

    // If there have been any posts to the ledger, this list will be kept here.
    //
    private volatile FevVersionedFormReferenceList postingList;

    // Read/write lock coordinating access to the versioned elements of this node.
    //
    private ReentrantReadWriteLock versionedNodeLock= new ReentrantReadWriteLock(true);


    /**
     * Creates an empty node. The back reference pool is built last and is handed this node, so
     * formCode and the element list are already set when the pool receives it.
     */
    public FevVersionedNode(FevVersionedFormList parentFormList, FevString formCode) {
        this.parentFormList=parentFormList;
        setFormCode(formCode);
        versionedElements=new ArrayList<FevVersionedElement>();
        backRefListPool=new FevVersionedBackwardReferenceListPool(this);
    }

    /**
     * Gets the parent form list
     * @return this object's parent versioned form list
     */
    public FevVersionedFormList getParentFormList() {
        return parentFormList;
    }

    /**
     * Returns the backward reference list for the given holder.  If necessary, it will create one.
     * @param backRefHolder The reference holder for which we need the backward reference list.
     * @return The reference list for the given holder.
     */
    private FevVersionedFormList getReferenceList(FevDataFormRefHolder backRefHolder) {
        // Postings bypass the backward reference pool. Every posting holder shares the one posting
        // list, which is created on first use. Every other holder is looked up in the pool by the
        // referring form type and the holder's pool key.
        if (backRefHolder.isPosting()) {
            // This reference is a post.
            //
            if (postingList==null) {
                postingList=new FevVersionedFormReferenceList(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE);
            }
            return postingList;
        }
        else {
            FevString backwardReferencePoolKey=backRefHolder.getBackwardReferencePoolKey();
            FevString formType=backRefHolder.getFormTypeOfReferringForm();
            return backRefListPool.getVersionedReferenceList(formType, backwardReferencePoolKey);
        }
    }

    /**
     * Returns the reference list given a form type and a reference location.
     * @param formTypeOfReferringForm The form type of the referring form.
     * @param referenceLocation The reference location.
     * @return The reference list.
     */
    public FevVersionedFormReferenceList getReferenceList(FevString formTypeOfReferringForm, FevReferenceLocation referenceLocation) {
        // This is the counterpart of the holder-based lookup. The posting form type maps to the
        // same shared posting list. Any other type gets a pool key derived from the type and the
        // reference location.
        if (formTypeOfReferringForm.equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)) {
            if (postingList==null) {
                postingList=new FevVersionedFormReferenceList(formTypeOfReferringForm);
            }
            return postingList;
        }
        else {
            FevString backwardReferencePoolKey = FevVersionedBackwardReferenceListPool.getBackwardReferencePoolKey(formTypeOfReferringForm, referenceLocation);
            return backRefListPool.getVersionedReferenceList(formTypeOfReferringForm, backwardReferencePoolKey);
        }
    }


    /**
     * Returns the form code.
     * @return The un-translated form code.
     */
    public FevString getFormCode() {
        return formCode;
    }

    /**
     * Fills in the missing pieces of the form code, unless the member form type is intrinsically
     * not transformed.
     * @param dbState The period and version to get as of.
     * @return The transformed form code, where the missing pieces have been filled in from
     * the target master form.
     */
    public FevString getTransformedFormCode(FevDBState dbState) {
        // For member form types that are intrinsically not transformed, the stored code is
        // returned unchanged and no target master form is looked up.
        if (FevCommonMain.getCommonMain().isIntrinsicallyNotTransformed(getParentFormList().getFormTypeOfMembers(), dbState)) {
            return formCode;
        }
        FevMasterForm targetMasterForm = FevVersionedFormList.getTargetMasterForm(getParentFormList().getFormTypeOfMembers(),
                                                                                  dbState);
        return getTransformedFormCode(targetMasterForm, dbState);
    }

    /**
     * Fills in the missing pieces of the form code that are partially formed.
     * @param targetMasterForm The transform master form.
     * @param dbState The db state.
     * @return The fully transformed form code.
     */
    public FevString getTransformedFormCode(FevMasterForm targetMasterForm, FevDBState dbState) {
        // Fills the target master form's code field defaults into a FevCodeString built from the
        // stored code. The node's formCode field is not reassigned here.
        return targetMasterForm.getFevCodeField().getCodeAncillaryData().fillInExistingFormDefaults(
                                                                      new FevCodeString(formCode),
                                                                      dbState);
    }

    /**
     * Returns a versioned element iterator.
     * @return The iterator.
     */
    public Iterator<FevVersionedElement> getVersionedElementIterator() {
        // Neither this iterator nor the list is guarded by versionedNodeLock. The ArrayList
        // iterator is fail-fast, so a concurrent add or remove can make iteration throw.
        return versionedElements.iterator();
    }

    /**
     * Returns the versioned elements array list.
     * @return The array list.
     */
    public ArrayList<FevVersionedElement> getVersionedElements() {
        // This returns the live list. Its order (period index descending, then DB version
        // descending) is maintained by addElementSynchronized, so callers should not add to it or
        // reorder it directly.
        return versionedElements;
    }

    /**
     * Returns an iterator over the latest version element of each period.
     * @return The iterator.
     */
    public Iterator<FevVersionedElement> getLatestVersionElementIterator() {
        // Keeps one element per period index, the one with the highest DB version. The comparison
        // is strict, so with equal versions the first one met stays. For example, period 3
        // versions 5 and 2 plus period 2 version 7 yield 3v5 and 2v7. No node lock is taken.
        Iterator<FevVersionedElement> elementIterator=getVersionedElementIterator();
        HashMap<Integer,FevVersionedElement> periodHashMap=new HashMap<Integer,FevVersionedElement>();
        while(elementIterator.hasNext()) {
            FevVersionedElement versionedElement=elementIterator.next();
            int periodIndex=versionedElement.getDBState().getPeriodIndex();
            FevVersionedElement lastElement=periodHashMap.get(periodIndex);
            if (lastElement==null) {
                periodHashMap.put(periodIndex, versionedElement);
            }
            else if (lastElement.getDBState().getDBVersion()<versionedElement.getDBState().getDBVersion()) {
                periodHashMap.put(periodIndex, versionedElement);
            }
        }

        // Finally, grab the values from the hash map and return the iterator for that collection.
        //
        Collection<FevVersionedElement> latestVersionCollection=periodHashMap.values();
        return latestVersionCollection.iterator();
    }

    /**
     * Sets the form code.
     * @param formCode The form code.
     */
    public void setFormCode(FevString formCode) {
        // hashCode, equals and compareTo all use formCode. Changing it while the node sits in a
        // hashed or sorted collection breaks lookups in that collection.
        this.formCode=formCode;
    }

    /**
     * Returns a change history in terms of the db states of the elements whose version is lower
     * than the version of the given db state.
     * @param maximumDBState This marks the maximum limit of changes to be reflected in a db state.
     * @return The change list.
     */
    public ArrayList<FevDBState> getChangeHistory(FevDBState maximumDBState) {
        // Compares DB versions only, whatever the period, and the limit is exclusive: an element
        // whose version equals the maximum is left out. Results follow list order. No lock is
        // taken.
        ArrayList<FevDBState> changeHistory=new ArrayList<FevDBState>();
        Iterator<FevVersionedElement> iterator=versionedElements.iterator();
        while(iterator.hasNext()) {
            FevVersionedElement versionedElement=iterator.next();
            FevDBState elementDBState=versionedElement.getDBState();
            if (elementDBState.getDBVersion()<maximumDBState.getDBVersion()) {
                changeHistory.add(elementDBState);
            }
        }
        return changeHistory;
    }

    /**
     * Adds a sequence form into this node.
     * @param sequenceForm The sequence form to add.
     * @param transactionNodeElements The transaction node elements where we add the element we
     * create for this sequence form.
     * @return The created data container.
     */
    public FevDataContainer addSequenceForm(FevTopLevelDataEntryForm sequenceForm, ArrayList<FevTransactionElementReference> transactionNodeElements) throws FevStreamException{
        // The element is added with status -1, the status that removeElement requires and that
        // hasLaterVersionSynchronized skips. It is recorded in the transaction's element list
        // together with this node.
        FevDataContainer dataContainer=sequenceForm.createDataContainer();
        FevVersionedElement element=addVersionListable(dataContainer, -1);
        transactionNodeElements.add(new FevTransactionElementReference(element,this));
        return dataContainer;
    }

    /**
     * Adds a versioned listable in this node.
     * @param listableItem The listable item.
     * @param status The status of the new element.
     * @return The new versioned element.
     */
    public FevVersionedElement addVersionListable(FevVersionListable listableItem, int status) {
        // Locks are taken in this order: the parent form list write lock first, then this node's
        // write lock inside addElement. Other code that takes both locks must use the same order
        // to avoid deadlock.
        FevVersionedElement newElement=new FevVersionedElement(listableItem,status);

        // First, we lock the parent versioned form list for writing, and do the add.
        //
        ReentrantReadWriteLock versionFormListLock=parentFormList.getVersionedFormListLock();
        // getReadHoldCount counts only the current thread's holds. A ReentrantReadWriteLock cannot
        // upgrade a read hold to a write hold, so requesting the write lock while reading would
        // block forever. That case is reported before the attempt.
        if (versionFormListLock.getReadHoldCount()>0) {
            Log.fatal("Cannot call addVersionListableToNode() while holding the version form list lock for reading");
        }
        versionFormListLock.writeLock().lock();
        try {
            addElement(newElement);
            // The node link is set in the same critical section as the insertion, under the parent
            // lock.
            listableItem.setVersionedNode(this);
        }
        finally {
            versionFormListLock.writeLock().unlock();
        }
        return newElement;
    }

    /**
     * Adds a versioned element into the elements array list for this node.
     * @param versionedElement The element
     */
    private void addElement(FevVersionedElement versionedElement) {
        // The same read-to-write upgrade rule as in addVersionListable, applied to this node's own
        // lock.
        if (versionedNodeLock.getReadHoldCount()>0) {
            Log.fatal("Cannot call addElement() in FevVersionedNode while holding the versioned node lock for reading");
        }
        versionedNodeLock.writeLock().lock();
        try {
            addElementSynchronized(versionedElement);
        }
        finally {
            versionedNodeLock.writeLock().unlock();
        }
    }

    /**
     * This is the synchronized version of addElement called when the calling thread holds
     * the versioned node lock in a write mode.
     * @param versionedElement The versioned element to add.
     */
    private void addElementSynchronized(FevVersionedElement versionedElement) {

        // First, we get the db state of the element.
        //
        int periodIndex=versionedElement.getDBState().getPeriodIndex();
        // Keeps the list sorted by period index descending, then by DB version descending. The new
        // element goes before the first element that has a lower period, or the same period and a
        // version no higher than its own. Among equal versions, the newest insertion therefore
        // comes first. For example, with [3v5, 3v2, 2v7], adding 3v4 lands at index 1, 2v9 at
        // index 2 and 4v1 at index 0. If no such element exists, the new one is appended.
        long version=versionedElement.getDBState().getDBVersion();
        int index;
        for(index=0; index<versionedElements.size(); index++) {
            FevVersionedElement probeElement=versionedElements.get(index);
            int probePeriodIndex=probeElement.getDBState().getPeriodIndex();
            long probeVersion=probeElement.getDBState().getDBVersion();
            if (periodIndex>probePeriodIndex)
                break;
            if (periodIndex==probePeriodIndex && version>=probeVersion)
                break;
        }

        // Now, insert it at the index at which we found it (which can be the size of the
        // array if we did not find it)
        //
        versionedElements.add(index, versionedElement);
    }

    /**
     * Returns true if the given db state signifies that we have a version of this object that can be utilized
     * as an acceptable version.
     * @param dbState The period and version.
     * @return true if there is a suitable version.
     */
    public boolean hasAcceptableElement(FevDBState dbState) {
        return getActiveElement(dbState)!=null;
    }

    /**
     * This method tests if there is an acceptable element in the node including voided elements.
     * @param dbState The db state.
     * @return true if so.
     */
    public boolean hasAcceptableElementIncludeVoids(FevDBState dbState) {
        return getActiveElementIncludeVoids(dbState)!=null;
    }

    /**
     * Tests if the data container has a later version within this node.
     * @param fevDataContainer The data container to test.
     * @param dbState The db state start point
     * @return true if so.
     */
    public boolean hasLaterVersion(FevDataContainer fevDataContainer, FevDBState dbState) {

        // First, one will ensure that the existing versioned element list is locked out, and then
        // call the method which assumes it already is.
        //
        boolean found=false;
        // hasLaterVersionSynchronized must run while this read lock is held.
        versionedNodeLock.readLock().lock();
        try {
            found=hasLaterVersionSynchronized(fevDataContainer, dbState);
        }
        finally {
            versionedNodeLock.readLock().unlock();
        }
        return found;
    }

    /**
     * This method is called by hasLaterVersion once it locks out the list for reading.
     * @param fevDataContainer The data container which we use to get the acceptable element.
     * @param dbState The db state interval under which we look for the acceptable element
     * @return true if a later one is found which is not a void.
     */
    public boolean hasLaterVersionSynchronized(FevDataContainer fevDataContainer, FevDBState dbState) {
        // The caller must hold versionedNodeLock. Unacceptable elements and status -1 elements are
        // skipped. Because the list is sorted descending, the first remaining element in a
        // different period decides the result: it counts as later only if its period is higher
        // than the container's. Within the same period, a higher DB version counts as later.
        boolean found=false;
        for(FevVersionedElement element:versionedElements) {
            if (!dbState.isAcceptable(element.getDBState())) {
                continue;
            }
            if (element.getStatus()==-1) {
                continue;
            }
            if (fevDataContainer.getDBState().getPeriodIndex()!=element.getDBState().getPeriodIndex()) {
                if (fevDataContainer.getDBState().getPeriodIndex()<element.getDBState().getPeriodIndex()) {
                    found=true;
                }
                break;
            }
            if (fevDataContainer.getDBState().getDBVersion()<element.getDBState().getDBVersion()) {
                found=true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the data container of the latest version for the given db state.
     * This method will remove voids.
     * @param dbState The db state.
     * @return The container.
     */
    public FevDataContainer getDataContainer(FevDBState dbState) {
        FevVersionedElement element=getActiveElement(dbState);
        if (element==null)
            return null;
        return element.getDataContainer();
    }

    /**
     * Returns the data container of the latest version for the given db state.
     * This method will _not_ remove voids.
     * @param dbState The db state.
     * @return The container.
     */
    public FevDataContainer getDataContainerEvenIfVoid(FevDBState dbState) {
        FevVersionedElement element=getActiveElementIncludeVoids(dbState);
        if (element==null)
            return null;
        return element.getDataContainer();
    }

    /**
     * Returns the data container refs of the latest version for the given db state.  In this
     * version, the voided versions are included in the array list.
     * @param dbState The db state against which this element is compared.
     * @return The array list of container refs.
     */
    public ArrayList<FevDataContainerRef> getDataContainerRefsIncludingVoids(FevDBState dbState) {
        ArrayList<FevVersionedElement> elements=getActiveElementsIncludeVoids(dbState);
        ArrayList<FevDataContainerRef> dataContainerRefs=new ArrayList<FevDataContainerRef>();
        for(FevVersionedElement element:elements) {
            dataContainerRefs.add(element.getDataContainerRef());
        }
        return dataContainerRefs;
    }

    /**
     * This method returns the containers refs for the active elements that are not voids.
     * @param dbState The db state against which this element is compared.
     * @return The array list of container refs.
     */
    public ArrayList<FevDataContainerRef> getDataContainerRefs(FevDBState dbState) {
        ArrayList<FevVersionedElement> elements=getActiveElements(dbState);
        ArrayList<FevDataContainerRef> dataContainerRefs=new ArrayList<FevDataContainerRef>();
        for(FevVersionedElement element:elements) {
            dataContainerRefs.add(element.getDataContainerRef());
        }
        return dataContainerRefs;
    }

    /**
     * Returns the data container of the latest acceptable version for the given db state.
     * This method will _not_ remove voids.
     * @param dbState The db state.
     * @return The container.
     */
    public FevDataContainer getDataContainerIncludingVoids(FevDBState dbState) {
        FevVersionedElement element=getActiveElementIncludeVoids(dbState);
        if (element==null)
            return null;
        return element.getDataContainer();
    }

    /**
     * Returns the master form image associated with the latest version
     * for the given db state.
     * @param dbState The db state.
     * @return The master form image.
     */
    public FevMasterForm getMasterForm(FevDBState dbState) {
        FevVersionedElement element=getActiveElement(dbState);
        if (element==null)
            return null;
        return element.getMasterForm();
    }

    /**
     * This method builds a path of master forms from the most recent starting DBState (passed) which
     * ends at a certain target DBState.  Each master form must be active in the target db state as well.
     * @param startingDBState The latest starting db state.
     * @param targetDBState The db state in which the master forms must be active.
     * @return The list of master forms.
     */
    public ArrayList<FevMasterForm> getMasterFormPath(FevDBState startingDBState, FevDBState targetDBState) {
        // Requires startingDBState to have an active, non-void element. The read lock is
        // reentrant, so getActiveElement can take it again here.
        versionedNodeLock.readLock().lock();
        try {
            FevVersionedElement activeElement = getActiveElement(startingDBState);
            FevDBState activeStartingDBState = activeElement.getDBState();
            ArrayList<FevMasterForm> masterFormPath=new ArrayList<FevMasterForm>();
            // Walks from the newest element down to the active starting element inclusive. Each
            // element active in targetDBState is inserted at the front, so the result runs from
            // the one nearest the start to the newest. For example, if indexes 0, 2 and 3 are
            // active and index 3 is the starting one, the result is [3, 2, 0].
            for (int versionedElementIndex = 0; versionedElementIndex < versionedElements.size(); versionedElementIndex++) {
                FevVersionedElement versionedElement = versionedElements.get(versionedElementIndex);
                if (versionedElement.isActive(targetDBState)) {
                    FevVersionListable nodeObject = versionedElement.getVersionListable();
                    if (!(nodeObject instanceof FevMasterForm)) {
                        Log.fatal("Attempt to cast a non master form to one: " + nodeObject.getClass());
                    }
                    masterFormPath.add(0, (FevMasterForm) nodeObject);
                }
                // Once past the starting db state, though, we should make no further mention of this node.
                //
                if (versionedElement.getDBState().equals(activeStartingDBState)) {
                    // Elements older than the starting state are never visited.
                    return masterFormPath;
                }
            }
            // Reaching this point means the starting element's state was not found in the list.
            Log.fatal("Did not encounter active starting db state when getting master form path.");
            return null;
        }
        finally {
            versionedNodeLock.readLock().unlock();
        }
    }

    /**
     * Returns the last element in the versioned elements array list.
     * @return The last element in the array list, or null if there is none.
     */
    public FevVersionedElement getLastElement() {
        // In the sorted order, the last element is the one with the lowest period and lowest
        // version. No lock is taken.
        if (versionedElements==null || versionedElements.size()==0)
            return null;
        return versionedElements.get(versionedElements.size()-1);
    }

    /**
     * Gets the first versioned element that is active in the given db state.  If it comes out void, then
     * a null value is returned by this method.
     * @param dbState The db state.
     * @return The found element, or, null, if none.
     */
    public FevVersionedElement getActiveElement(FevDBState dbState) {
        // Only the first active element is checked. If it is voided, the result is null even when
        // an older non-void version is also active.
        FevVersionedElement foundElement=getActiveElementIncludeVoids(dbState);
        if (foundElement!=null && foundElement.isVoided()) {
            foundElement=null;
        }
        return foundElement;
    }

    /**
     * Gets the first versioned element that is active in the given db state.  If it comes out void, it still returns
     * the element.
     * @param dbState The db state.
     * @return The found element, or, null, if none.
     */
    public FevVersionedElement getActiveElementIncludeVoids(FevDBState dbState) {
        // The list is sorted newest first, so the first active element is the one with the highest
        // period and version among those active in dbState.
        versionedNodeLock.readLock().lock();
        try {
            FevVersionedElement foundElement=null;
            for(FevVersionedElement element:versionedElements) {
                if (element.isActive(dbState)) {
                    foundElement=element;
                    break;
                }
            }
            return foundElement;
        }
        finally {
            versionedNodeLock.readLock().unlock();
        }
    }

    /**
     * Returns all the versioned elements sharing the db state of the first active element, excluding voids.
     * @param dbState The target interval.
     * @return The found elements in an array list.
     */
    public ArrayList<FevVersionedElement> getActiveElements(FevDBState dbState) {
        ArrayList<FevVersionedElement> foundElements=getActiveElementsIncludeVoids(dbState);
        ArrayList<FevVersionedElement> activeNonVoidElements=new ArrayList<FevVersionedElement>();
        for(FevVersionedElement foundElement:foundElements) {
            if (foundElement!=null && !foundElement.isVoided()) {
                activeNonVoidElements.add(foundElement);
            }
        }
        return activeNonVoidElements;
    }

    /**
     * Returns all the versioned elements sharing the db state of the first active element, including voids.
     * @param dbState The target interval.
     * @return The found elements in an array list.
     */
    public ArrayList<FevVersionedElement> getActiveElementsIncludeVoids(FevDBState dbState) {
        // Collects the first active element plus every following element whose DB state equals it.
        // Those followers are included without their own isActive check. The result is empty when
        // no element is active.
        ArrayList<FevVersionedElement> activeElementsIncludingVoids=new ArrayList<FevVersionedElement>();
        versionedNodeLock.readLock().lock();
        try {
            boolean first=true;
            FevDBState activeDBState=null;
            for(FevVersionedElement element:versionedElements) {
                if ((first && element.isActive(dbState)) || element.getDBState().equals(activeDBState)) {
                    if (first) {
                        first=false;
                        activeDBState=element.getDBState();
                    }
                    activeElementsIncludingVoids.add(element);
                }
            }
            return activeElementsIncludingVoids;
        }
        finally {
            versionedNodeLock.readLock().unlock();
        }
    }

    /**
     * Loops through all our data elements, and tabulates all of the db states of the master form
     * images that we use.  This is this node's contribution to the set of usages of master forms in
     * the system.
     * @param masterFormUsage The master form usage to update.
     */
    public void updateMasterFormUsage(FevMasterFormUsage masterFormUsage) {
        // Counts every element, including voided ones and elements from every period, not only the
        // active ones.
        versionedNodeLock.readLock().lock();
        try {
            FevDataContainer dataContainer;
            FevVersionedElement foundElement=null;
            for(FevVersionedElement element:versionedElements) {
                dataContainer=element.getDataContainer();
                FevDBState masterFormDBState=dataContainer.getMasterForm().getDBState();
                masterFormUsage.addUsage(masterFormDBState, true);
            }
        }
        finally {
            versionedNodeLock.readLock().unlock();
        }
    }


    @Override
    public int compareTo(FevVersionedNode node) {
        // Compares raw form codes. FevVersionedNodeFormCodeComparator orders nodes by transformed
        // codes, which can sort differently.
        return getFormCode().compareTo(node.getFormCode());
    }

    @Override
    public int hashCode() {
        return getFormCode().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Anything other than a FevVersionedNode is reported as fatal rather than simply compared
        // as unequal.
        if (!(obj instanceof FevVersionedNode)) {
            Log.fatal("Expecting FevVersionedNode found: %s",obj.getClass());
        }
        FevVersionedNode otherNode=(FevVersionedNode)obj;
        return getFormCode().equals(otherNode.getFormCode());
    }


    public void generateTestData() {
    }

    public void read(FevInputStream fevInputStream) {
        // Nodes are not streamed on their own.
        Log.fatal("read(FevInputStream) not supported for a FevVersionedNode");
    }

    public void write(FevOutputStream fevOutputStream) {
        Log.fatal("write(FevInputStream) not supported for a FevVersionedNode");
    }

    /**
     * Logs the node to the console.
     */
    public void log() {
        for(FevVersionedElement element:versionedElements) {
            Log.info(" " + element);
        }
    }

    /**
     * Adds a back reference to the version list.  Instead of adding it to the transaction array list
     * like is usually the case, here, we add it immediately.
     * @param backRefHolder A back reference holder.
     */
    public void addBackwardReferenceImmediately(FevDataFormRefHolder backRefHolder) {
        // Unlike addBackwardReference, this takes no versionedNodeLock. It adds straight into the
        // reference list instead of going through the transaction element list.
        FevDataContainerRef fevDataContainerRef=backRefHolder.getDataContainerRef();

        if (backRefHolder.isAttachment()) {
            Log.logIfAttachDebugOn("Immediate add back ref: Getting reference list for attach list: %s ",
                    backRefHolder.getBackwardReferencePoolKey());
        }
        FevVersionedFormList refList = getReferenceList(backRefHolder);
        refList.addFormImmediately(fevDataContainerRef);

        if (backRefHolder.isAttachment()) {
            Log.logIfAttachDebugOn("Reference list: %s", refList);
        }
    }

    /**
     * Adds a back reference holder into this node, holding the node's write lock.
     * @param backRefHolder The back reference holder.
     * @param transactionNodeElements The transaction node elements of the current transaction.
     */
    public void addBackwardReference(FevDataFormRefHolder backRefHolder, ArrayList<FevTransactionElementReference> transactionNodeElements) {
        FevDataContainerRef fevDataContainerRef=backRefHolder.getDataContainerRef();
        // The write lock is held across the lookup, the add and the debug listing.
        versionedNodeLock.writeLock().lock();
        try {
            if (backRefHolder.isAttachment()) {
                Log.logIfAttachDebugOn("Add back ref: Getting reference list for attach list: %s ",
                        backRefHolder.getBackwardReferencePoolKey());
            }
            FevVersionedFormList refList = getReferenceList(backRefHolder);
            refList.addForm(fevDataContainerRef,transactionNodeElements);
            // This block only produces a debug listing. The cast below assumes that each element
            // of a reference list holds a FevDataContainerRef.
            if (backRefHolder.isAttachment() && Log.isAttachDebug()) {
                Iterator<FevVersionedNode> nodeIterator = refList.getNodeIterator();
                while(nodeIterator.hasNext()) {
                    FevVersionedNode node = nodeIterator.next();
                    FevVersionedElement versionedElement = node.getLastElement();
                    if (versionedElement==null) {
                        node.getActiveElement(FevDBState.ETERNITY);
                        Log.info("No last element in node???");
                        continue;
                    }
                    FevDataContainerRef dataContainerRef = (FevDataContainerRef)versionedElement.getVersionListable();

                    ArrayList<FevFieldPath> fieldPaths = dataContainerRef.getFieldPathsToTargetSubForms();
                    StringBuilder sb = new StringBuilder();
                    boolean first=true;
                    for(FevFieldPath fieldPath:fieldPaths) {
                        if (!first) {
                            sb.append(",");
                        }
                        sb.append(fieldPath);
                        first=false;
                    }
                    Log.info("     Node: %s %s",node.getFormCode(),sb);
                }
            }
        }
        finally {
            versionedNodeLock.writeLock().unlock();
        }
    }

    /**
     * This method removes an element from this node's element list if necessary.
     * @param element The element.
     * @return true if the entire versioned node is now empty and needs to be deleted.
     */
    @Override
    public boolean removeElement(FevVersionedElement element) {
        // Only status -1 elements may be removed. Every element whose DB state equals that of the
        // given element is removed. A true result tells the caller that the node is now empty and
        // should be deleted.
        if (element.getStatus()!=-1) {
            Log.fatal("An active element is never removed from a FevVersionedNode: " + element);
        }
        if (versionedNodeLock.getReadHoldCount()>0) {
            Log.fatal("Cannot call removeElement() in FevVersionedNode while holding the versioned node lock for reading");
        }
        versionedNodeLock.writeLock().lock();
        try {
            for(int versionedElementIndex=0; versionedElementIndex<versionedElements.size(); versionedElementIndex++) {
                FevVersionedElement probeElement=versionedElements.get(versionedElementIndex);
                if (probeElement.getDBState().equals(element.getDBState())) {
                    versionedElements.remove(versionedElementIndex);
                    versionedElementIndex--;
                }
            }
            return versionedElements.size()==0;
        }
        finally {
            versionedNodeLock.writeLock().unlock();
        }
    }

    /**
     * Gets the forms referencing this node from a particular location within a particular form type.
     *
     * @param formType Represents the form type that is doing the summary.
     * @param referenceLocation This represents the location referenced to perform a reverse lookup for.
     * @param executionContext This is the execution context.
     * @param accountingPeriodList This is a list of accounting periods.  It's possible for this to be null
     * indicating that we are just getting the current versions at which this node is represented.
     * @param includeVoids Whether voided forms are included.
     * @return The referencing form stack.
     */
    public FevFormStack getFormStack(FevString formType, FevReferenceLocation referenceLocation,
                                     FevExecutionContext executionContext, ArrayList<Integer> accountingPeriodList,
                                     boolean includeVoids) {
        versionedNodeLock.readLock().lock();
        try {
            return getFormStackSynchronized(formType, referenceLocation, executionContext, accountingPeriodList, includeVoids);
        }
        finally {
            versionedNodeLock.readLock().unlock();
        }
    }

    /**
     * This is the method that is called when the read lock is already held over the versioned node.
     *
     * @param formType Represents the form type that is doing the summary.
     * @param referenceLocation This represents the location referenced to perform a reverse lookup for.
     * @param executionContext This is the execution context.
     * @param accountingPeriodList This is a list of accounting periods.  It's possible for this to be null
     * indicating that we are just getting the current versions at which this node is represented.
     * @param includeVoids Whether voided forms are included.
     * @return The referencing form stack.
     */
    private FevFormStack getFormStackSynchronized(FevString formType, FevReferenceLocation referenceLocation,
                                                  FevExecutionContext executionContext,
                                                  ArrayList<Integer> accountingPeriodList,
                                                  boolean includeVoids) {
        // Timings are always measured but are only displayed when evaluation debug is on.
        long start=System.nanoTime();
        FevVersionedFormReferenceList versionedReferenceList=getReferenceList(formType, referenceLocation);
        if (Log.isEvaluationDebug()) {
            executionContext.putTimeMessageIntoDisplay("Getting reference list", System.nanoTime() - start);
        }

        FevFormStack formStack=null;
        start=System.nanoTime();
        // A null period list means the current versions at the execution context's DB state.
        // Otherwise the stack is built from transactions in the listed accounting periods.
        if (accountingPeriodList==null) {
            formStack=versionedReferenceList.getFormStack(executionContext.getDBState(),includeVoids);
            if (Log.isEvaluationDebug()) {
                executionContext.putTimeMessageIntoDisplay("Getting form stack", System.nanoTime() - start);
            }
        }
        else {
            formStack = versionedReferenceList.getFormStackOfTransactions(executionContext, formType, accountingPeriodList,includeVoids);
            if (Log.isEvaluationDebug()) {
                executionContext.putTimeMessageIntoDisplay("Getting form stack of transactions", System.nanoTime() - start);
            }
        }
        return formStack;
    }

    @Override
    public String toString() {
        // Prints the back reference pool, not the versioned elements; log() prints the elements.
        return String.format("VersionedNode: %s\n%s",formCode,backRefListPool);
    }

}
