/*
 * Builds a form stack for this list's form type from its versioned nodes, while holding the
 * inherited list's read lock. getFormStack takes the lock and delegates; the private method asks
 * each node for data container references valid in the given database state and gathers the form
 * containers those references yield. The includeVoids flag picks which node queries are used and
 * whether voided subforms are dropped.
 */
package com.lanrevel.database.versionedlists;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevVersionedFormReferenceList extends FevVersionedFormList {
	/* Constructor *
	 *-------------*/
	public FevVersionedFormReferenceList(FevString formType) {
		super(formType);
	}

	/* Overridden methods *
	 *--------------------*/
	/* getFormStack *
	 *--------------*/
	@Override
	public FevFormStack getFormStack(FevDBState fevDBState, boolean includeVoids) {
		// The read lock lets several readers build stacks at once while excluding writers, and the
		// finally block releases it even if building throws.
		versionedFormListLock.readLock().lock();
		try {
			return getFormStackSynchronized(fevDBState, includeVoids);
		} finally {
			versionedFormListLock.readLock().unlock();
		}
	}

	private FevFormStack getFormStackSynchronized(FevDBState fevDBState,
			boolean includeVoids) {
		FevFormStack fevFormStack = new FevFormStack(getFormTypeOfMembers());
		for (int i = 0; i < size(); i++) {
			FevVersionedNode fevVersionedNode = get(i);

			if (includeVoids) {
				// With voids included, the node is queried through the void-including calls and
				// every container found is added unchecked.
				if (fevVersionedNode.hasAcceptableElementIncludeVoids(fevDBState)) {
					ArrayList<FevDataContainerRef> fevDataContainerRefArrayList = fevVersionedNode
							.getDataContainerRefsIncludingVoids(fevDBState);
					for (FevDataContainerRef fevDataContainerRef : fevDataContainerRefArrayList) {
						ArrayList<FevFormContainer> fevFormContainers = fevDataContainerRef
								.getFormContainers(fevDBState);
						for (FevFormContainer fevFormContainer : fevFormContainers) {
							fevFormStack.add(fevFormContainer);
						}

					}
				}
			} else {
				if (fevVersionedNode.hasAcceptableElement(fevDBState)) {
					ArrayList<FevDataContainerRef> fevDataContainerRefArrayList = fevVersionedNode
							.getDataContainerRefs(fevDBState);
					for (FevDataContainerRef fevDataContainerRef : fevDataContainerRefArrayList) {
						ArrayList<FevFormContainer> fevFormContainers = fevDataContainerRef
								.getFormContainers(fevDBState);
						for (FevFormContainer fevFormContainer : fevFormContainers) {
							FevDataEntryForm fevDataEntryForm = fevFormContainer
									.getDataEntryForm();
							// Only subforms carry a void flag here, so a voided subform is skipped
							// while any other form is always added.
							if (fevDataEntryForm instanceof FevDataEntrySubForm) {
								FevDataEntrySubForm fevDataEntrySubForm = (FevDataEntrySubForm) fevDataEntryForm;
								if (fevDataEntrySubForm.isSubFormVoided()
										&& !includeVoids) {
									// do nothing
								} else {
									fevFormStack.add(fevFormContainer);
								}
							} else {
								fevFormStack.add(fevFormContainer);
							}

						}

					}
				}
			}
		}
		return fevFormStack;
	}
}
