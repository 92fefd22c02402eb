package com.lanrevel.util;

import com.lanrevel.object.FevObject;

import java.util.ArrayList;

/**
 * A simple implementation that automates the problem of supporting
 * undo-redo without having to implement a stack.
 */
public class FevUndoRedoStack<State> extends FevObject{
    public static final int MAXIMUM_UNDO_STACK_SIZE = 1000;
    private ArrayList<State> undoStack = new ArrayList<State>();
    /**
     * Index of the current state in undoStack; -1 means nothing pushed yet.
     */
    private int currentLocation = -1;

    public State undo(){
        // Undo at index 0 returns null, since the first pushed state has nothing before it.
        if(currentLocation <= 0){
            return null;
        }
        return undoStack.get(--currentLocation);
    }

    public State redo() {
        if(currentLocation >= undoStack.size() - 1) {
            return null;
        }
        return undoStack.get(++currentLocation);
    }

    public void push(State s){
        //First remove current stuff from the undo stack
        //so that undoing and blowing away the redo later
        //works as expected.
        for(int i=undoStack.size()-1;i>currentLocation;--i){
            undoStack.remove(i);
        }
        undoStack.add(s);
        //Also, to avoid using too much memory over time,
        //we need to drop the undo-stack if we are getting too large
        if(undoStack.size() > MAXIMUM_UNDO_STACK_SIZE){
            // At the cap the oldest entry is dropped; the decrement and later increment leave
            // currentLocation on the last index, 999.
            undoStack.remove(0);
            --currentLocation;//Account for shifting the array to the left
        }
        ++currentLocation;//Setting to the current state allows for consistent semantics of undo,redo in terms of a minimal implementation.
    }

    public FevUndoRedoStack<State> copyAndPush(State currentState){
        FevUndoRedoStack<State> copy = new FevUndoRedoStack<State>();
        copy.currentLocation = currentLocation;
        // Only references are copied; this stack is left unchanged.
        copy.undoStack.addAll(undoStack);
        copy.push(currentState);
        return copy;
    }

}
