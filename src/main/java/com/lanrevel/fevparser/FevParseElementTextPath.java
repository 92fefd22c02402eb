/*
 * Holds a stack of integer indices plus a graphic flag, and treats it as a value. push and pop
 * both work on a copy and return it, leaving the receiver unchanged, so callers can branch from a
 * shared path. A new path always starts with one index, and copies keep the graphic flag.
 */
package com.lanrevel.fevparser;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevParseElementTextPath extends FevObject {

    private ArrayList<Integer> path = new ArrayList<Integer>();
    private boolean graphic;

    //******Constructor******
    //********************************
    public FevParseElementTextPath(int index, boolean graphic) {

        this.path.add(index);
        this.graphic = graphic;

    }

    //******Get/set******
    //********************************
    public boolean isGraphic() {
        return this.graphic;
    }

    //******Push/pop******
    //********************************
    public FevParseElementTextPath push(int index) {

        FevParseElementTextPath copy = this.copy();

        copy.path.add(index);

        return copy;

    }

    public FevParseElementTextPath pop() {

        FevParseElementTextPath copy = this.copy();

        // Because a path starts with one index, only repeated pops of copies can empty it.
        if (copy.path.size() == 0) {
            Log.fatal("Cannot pop from an empty FevParseElementTextPath");
        }

        copy.path.remove(copy.path.size() - 1);

        return copy;

    }

    //******Peek******
    //********************************
    public int peek() {

        if (path.size() == 0) {
            Log.fatal("Cannot peek into an empty FevParseElementTextPath");
        }

        // Returns the last index pushed. For [2, 5, 7] this gives 7.
        return path.get(path.size() - 1);

    }

    //******Copy******
    //********************************
    public FevParseElementTextPath copy() {

        // The constructor seeds one index, so the list is replaced before the indices are copied.
        // The copy then holds exactly this path's indices, and changing either path's list does
        // not affect the other.
        FevParseElementTextPath copy = new FevParseElementTextPath(0, this.graphic);
        copy.path = new ArrayList<Integer>();
        copy.path.addAll(this.path);

        return copy;

    }

}
