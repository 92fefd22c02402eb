/*
 * Keeps two maps shared across threads. One holds top-level data entry forms, keyed by their top
 * form's code followed by the form type; the other holds expression results, keyed by a signature.
 * Every access goes through one fair lock, so operations on either map are serialized and waiting
 * threads get the lock in arrival order. Storing an existing key replaces the earlier entry, and
 * lookups return null for absent keys.
 */
package com.lanrevel.fev;

import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class FevFormAndFormStackCache extends FevObject {

	private ReentrantLock cacheLock = new ReentrantLock(true);

	// keyed by form code + form type
	private HashMap<FevString, FevDataEntryForm> dataEntryFormCache;

	private HashMap<FevString, FevExpressionResult> expressionResultCache;

	public FevFormAndFormStackCache() {
		super();

		dataEntryFormCache = new HashMap<FevString, FevDataEntryForm>();

		expressionResultCache = new HashMap<FevString, FevExpressionResult>();
	}

	/**
	 * The key comes from the containing top form's code plus this form's type, so removal needs a
	 * form that yields the same pair.
	 */
	public void putTopLevelDataForm(FevDataEntryForm topLevelDataEntryForm) {// keys are formcode + formtype

		cacheLock.lock();
		try {
			FevDataEntryTopForm tieInElement = topLevelDataEntryForm.getContainingDataEntryTopFormForm();

			FevString formType = topLevelDataEntryForm.getFormType();
			FevString formCode = tieInElement.getFormCode();
			FevString key = formCode.concat(formType);

			dataEntryFormCache.put(key, topLevelDataEntryForm);
		} finally {
			cacheLock.unlock();
		}		
	}

	public void removeTopLevelDataForm(FevDataEntryForm topLevelDataEntryForm) {// keys are formcode + formtype

		cacheLock.lock();
		try {
			FevDataEntryTopForm tieInElement = topLevelDataEntryForm.getContainingDataEntryTopFormForm();

			FevString formType = topLevelDataEntryForm.getFormType();
			FevString formCode = tieInElement.getFormCode();
			FevString key = formCode.concat(formType);

			dataEntryFormCache.remove(key);

		} finally {
			cacheLock.unlock();
		}
	}

	/**
	 * Takes the type first but concatenates code then type, matching the put order.
	 */
	public FevDataEntryForm getDataEntryForm(FevString formType, FevString formCode) {

		cacheLock.lock();
		try {
			FevString key = formCode.concat(formType);

			return dataEntryFormCache.get(key);
		} finally {
			cacheLock.unlock();
		}

	}

	public void putExpressionResult(FevString expressionResultSignature, FevExpressionResult expressionResult) {
		// The message is logged before the lock is taken.
		Log.logIfCacheDebugOn("Putting expression result into cache: %s", expressionResult);

		cacheLock.lock();
		try {
			expressionResultCache.put(expressionResultSignature, expressionResult);
		} finally {
			cacheLock.unlock();
		}
	}

	public FevExpressionResult getExpressionResult(FevString expressionResultSignature) {

		cacheLock.lock();
		try {
			return expressionResultCache.get(expressionResultSignature);
		} finally {
			cacheLock.unlock();
		}

	}

}
