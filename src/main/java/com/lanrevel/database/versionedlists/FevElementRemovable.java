/*
 * Contract for removing a versioned element; the boolean reports the result.
 */
package com.lanrevel.database.versionedlists;

public interface FevElementRemovable {
	public boolean removeElement(FevVersionedElement element);
}
