/*
 * Provides the abstract base for terms, the parts that expressions are built from, together with a
 * handle-based factory and the stream framing for term data. Loading reads an int handle, builds
 * the matching term subclass with getExpressionTermFromHandle, then calls read on it; writeData
 * and readData wrap each subclass's own fields in begin and end markers.
 */
package com.lanrevel.fevparser.expression;

import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.expression.casing.FevCaseTerm;
import com.lanrevel.fevparser.expression.computational.FevAddSubTerm;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

/**
 * FevExpressionTerm
 * <p>
 * This is the super class for the terms that make up expressions,
 * identified by a term handle.
 */
public abstract class FevExpressionTerm extends FevParseElement {

    /**
     * Term handles are numbered above EXPRESSION_TERM_BASE; only the ADDSUB, CASE and TEXTBLOCK
     * handles have a factory case.
     */
    public static final int EXPRESSION_TERM_BASE = 11700;

    public static final int EXPRESSION_TERM_ADDSUB = 11701;

    public static final int EXPRESSION_TERM_CASE = 11702;

    public static final int EXPRESSION_TERM_UNUSED = 11703;

    public static final int EXPRESSION_TERM_TEXTBLOCK = 11704;


    public FevExpressionTerm(FevParseElement parentParseElement) {
        super(parentParseElement);
    }

    public static FevExpressionTerm getExpressionTermFromHandle(
        FevParseElement parentContext, int handle) {
        // Returns a new term with no data yet for a known handle; any other value,
        // EXPRESSION_TERM_UNUSED included, goes to Log.fatal and then null.
        switch (handle) {
            case EXPRESSION_TERM_ADDSUB:
                return new FevAddSubTerm(parentContext);

            case EXPRESSION_TERM_CASE:
                return new FevCaseTerm(parentContext);

            case EXPRESSION_TERM_TEXTBLOCK:
                return new FevTextBlockTerm(parentContext);

            default:
                Log.fatal("Unknown expression term handle: %d",
                        handle);
                return null;
        }
    }
    
    public void copyData(FevExpressionTerm source) {
        super.copyData((FevParseElement)source);
    }

    public abstract void writeExpressionTermData(FevOutputStream out)
            throws FevStreamException;

    public void writeData(FevOutputStream out)
            throws FevStreamException {
        // Layout: marker 1702, the subclass term data, then marker 1703. readData checks the same
        // markers in the same order, so a subclass's read and write must match field for field.
        out.writeMarker((short) 1702);
        this.writeExpressionTermData(out);
        out.writeMarker((short) 1703);
    }

    public abstract void readExpressionTermData(FevInputStream in)
            throws FevStreamException;

    public void readData(FevInputStream in)
            throws FevStreamException {
        in.readMarker((short) 1702);
        this.readExpressionTermData(in);
        in.readMarker((short) 1703);
    }

    protected static FevExpressionTerm constructExpressionTermFromInputStream(
        FevParseElement parentParseContext, FevInputStream in)
            throws FevStreamException {
        // The int handle must come immediately before the term data, since it decides which
        // subclass reads the rest.
        int handle = in.readInt();
        FevExpressionTerm result = FevExpressionTerm.getExpressionTermFromHandle(
                parentParseContext, handle);
        result.read(in);

        return result;
    }
}
