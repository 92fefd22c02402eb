/*
 * Abstract parent shared by statements and clauses, linking each element to its parent element.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.fevparser.FevParseElement;

abstract public class FevStatementElement extends FevParseElement {
	public FevStatementElement(FevStatementElement parentStatementElement) {
		super(parentStatementElement);		
	}
}
