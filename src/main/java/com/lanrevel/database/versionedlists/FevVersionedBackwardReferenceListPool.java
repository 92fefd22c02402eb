/*
 * Maps backward-reference keys to versioned form reference lists, creating each list on first
 * request under a fair lock. A key is the form type, a caret, and then either the attachment list
 * name or the location's encoded integer in decimal. The static helpers build such keys and split
 * them at the first caret.
 */
package com.lanrevel.database.versionedlists;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class FevVersionedBackwardReferenceListPool extends FevObject {
	private FevVersionedNode parentNode;
	private HashMap<FevString, FevVersionedFormReferenceList> referenceListPool = new HashMap<FevString, FevVersionedFormReferenceList>();
	private ReentrantLock listPoolLock = new ReentrantLock(true);
	
	// Static member functions associated with backward references.
	public static FevString getFormTypeFromBackwardRefPoolKey(FevString backwardRefPoolKey) {
		int caretPosition = backwardRefPoolKey.indexOf(FevChar.CARET);
		return backwardRefPoolKey.substring(0, caretPosition);
	}

	public static FevString getAttachListNameFromBackwardRefPoolKey(FevString backwardRefPoolKey) {
		int caretPosition = backwardRefPoolKey.indexOf(FevChar.CARET);
		return backwardRefPoolKey.substring(caretPosition+1);
	}
	
	public static boolean backwardRefPoolKeyIsAttachment(FevString backwardRefPoolKey) {
		// A key counts as an attachment key when the text after the caret does not start with a
		// digit.
		return !getAttachListNameFromBackwardRefPoolKey(backwardRefPoolKey).charAt(0).isDigit();
	}

	// Builds the reference pool key from the form type and the reference location.
	public static FevString getBackwardReferencePoolKey(FevString formType, FevReferenceLocation referenceLocaiton) {
		if (referenceLocaiton.isAttachmentListLocation())
			return formType.concat(FevChar.CARET).concat(referenceLocaiton.getAttachmentListName());
		
		// Example: form type INV with list index -1, field index 2 and no subcomponent encodes as
		// 0*524288 + 3*128 + 0 = 384, which gives the key INV^384.
		return formType.concat(FevChar.CARET).concat(Integer.valueOf(referenceLocaiton.getReferenceLocationEncodedInt()).toString());
	}

	// /////////////////////////
	// constructors 
	// /////////////////////////

	public FevVersionedBackwardReferenceListPool(FevVersionedNode parentNode) {
		this.parentNode = parentNode;
	}

	public FevVersionedFormReferenceList getVersionedReferenceList(FevString formType, FevString backReferenceListKey) {
		listPoolLock.lock();
		try {
			FevVersionedFormReferenceList versionedList = referenceListPool.get(backReferenceListKey);
			
			if (versionedList == null) {
				// The form type only seeds a newly created list; an existing list is returned as
				// it is, whatever type is passed.
				versionedList = new FevVersionedFormReferenceList(formType);
				referenceListPool.put(backReferenceListKey, versionedList);
			}
			
			return versionedList;
		} finally {
			listPoolLock.unlock();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		listPoolLock.lock();
		try {
			Iterator<FevString> keyIterator = referenceListPool.keySet().iterator();
			while (keyIterator.hasNext()) {
				FevString key = keyIterator.next();
				
				// Only attachment keys are listed, and they are appended without separators.
				if (FevVersionedBackwardReferenceListPool.backwardRefPoolKeyIsAttachment(key))
					sb.append(String.format("Key: %s", key));
				
			}
		} finally {
			listPoolLock.unlock();
		}
		
		return sb.toString();
	}
}
