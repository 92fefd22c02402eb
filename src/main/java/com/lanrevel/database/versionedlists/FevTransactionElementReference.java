/*
 * Pairs a versioned element with a holder that can remove it, through public fields set by the
 * constructor.
 */
package com.lanrevel.database.versionedlists;

import com.lanrevel.object.FevObject;

public class FevTransactionElementReference extends FevObject {
	public FevVersionedElement element;
	public FevElementRemovable elementRemovable;

	public FevTransactionElementReference(FevVersionedElement element,
			FevElementRemovable elementRemovable) {
		this.element = element;
		this.elementRemovable = elementRemovable;
	}

}
