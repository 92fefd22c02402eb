/*
 * Abstract FevNode base that only passes the parent through and adds nothing.
 */
package com.lanrevel.text.xml.dom;

public abstract class FevAtomicNode extends FevNode
{
    public FevAtomicNode(FevNode parent)
    {
        super(parent);
    }
}
