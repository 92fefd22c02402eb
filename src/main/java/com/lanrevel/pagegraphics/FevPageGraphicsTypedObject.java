/*
 * Wraps a FevPageGraphics so it can be handled as a FevTyped value, with one type constant and
 * FevType shared by every instance. Copying duplicates the wrapped graphics through its own copy,
 * and writing hands the stream to the wrapped graphics' write method.
 */
package com.lanrevel.pagegraphics;

import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevPageGraphicsTypedObject extends FevTyped {

    private static int typeConstant = 70; // fev file value!
    private static FevType type = new FevType(typeConstant);

    private FevPageGraphics pageGraphics;

    public FevPageGraphicsTypedObject(FevPageGraphics pageGraphics) {
        this.pageGraphics = pageGraphics;
    }

    public FevPageGraphics getPageGraphics() {
        return pageGraphics;
    }

    public int getTypeConstant() {
        return typeConstant;
    }

    public FevType getType() {
        return type;
    }

    public FevTyped copy() {
        return new FevPageGraphicsTypedObject(pageGraphics.copy());
    }

    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        pageGraphics.write(out);
    }

    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        // Reading discards the current graphics and replaces it with one built directly from the
        // stream, so the object passed to the constructor is not reused.
        pageGraphics = new FevPageGraphics(in);
    }
}
