/*
 * Contract for objects held in versioned lists: they expose DB state, form code and flags, and
 * keep a link to their versioned node.
 */
package com.lanrevel.database.versionedlists;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.text.FevString;

public interface FevVersionListable {
	public FevDBState getDBState();
	public FevString getFormCode();
	public short getFlags();
	
	public void setVersionedNode(FevVersionedNode versionedNode);
	public FevVersionedNode getVersionedNode();
}
