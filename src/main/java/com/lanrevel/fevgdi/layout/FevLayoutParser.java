/*
 * Turns a layout script into a tree of display states whose root is a layout state. The
 * constructor runs the whole parse. First the script is split into lines, breaking only on
 * newlines that fall outside a caret pair. Each line is cut into plain-text runs and
 * caret-delimited tokens, with a start-of-line marker between lines, and each piece becomes one
 * state. The flat list of states is then checked for properly nested ranges by validateNesting and
 * folded into a parent/child tree by combineStates, whose root getLayoutState returns. The text
 * and newline counters are shared by every conversion, so the IDs they generate are not repeated
 * within one parser.
 */
package com.lanrevel.fevgdi.layout;

import com.lanrevel.fevgdi.layout.distate.FevDILayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDINewLineState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDITextState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * There are no setters, so everything here is fixed once the constructor returns; a different
 * script needs a new parser.
 */
public class FevLayoutParser extends FevObject {

    /**
     * These tags mark the intermediate pieces: a plain-text run, a caret-delimited token, and a
     * marker placed before every line after the first. constructDIState switches on them.
     */
    private static final int LAYOUT_PARSE_ELEMENT_TYPE_STRING = 0;
    private static final int LAYOUT_PARSE_ELEMENT_TYPE_ELEMENT = 1;
    private static final int LAYOUT_PARSE_ELEMENT_TYPE_STARTLINE = 2;

    private FevLayoutable layoutableParent;
    private FevString layoutScript;
    private FevDILayoutState layoutState;
    /**
     * These counters feed the generated IDs text0, text1, … and newline0, newline1, …. They only
     * ever increase, so each ID is handed out once per parser.
     */
    private int textIndex = 0;
    private int newLineIndex = 0;

    public FevLayoutParser(FevLayoutable layoutableParent, FevString layoutScript) {
        this.layoutableParent = layoutableParent;
        this.layoutScript = layoutScript;
        // Parsing happens here, so layoutState is already built, or the failure already logged, by
        // the time the constructor returns.
        parseLayoutScript();
    }

    public FevLayoutable getLayoutableParent() {
        return this.layoutableParent;
    }

    public FevString getLayoutScript() {
        return this.layoutScript;
    }

    /**
     * This is the root of the tree built by combineStates, and it is assigned only during the
     * constructor's parse.
     */
    public FevDILayoutState getLayoutState() {
        return this.layoutState;
    }


    private void parseLayoutScript() {

        // Elements arrive in script order. allStates keeps that order because both the nesting
        // check and the tree builder read it as a sequence of start and end markers.
        ArrayList<FevIntermediateLayoutParseElement> intermediateLayoutParseElements = getLayoutParseElements();
        ArrayList<FevDIState> allStates = new ArrayList<FevDIState>();

        for (FevIntermediateLayoutParseElement intermediateLayoutParseElement : intermediateLayoutParseElements) {
            allStates.add(constructDIState(intermediateLayoutParseElement));
        }

        // A usable script needs at least a start layout and an end layout, so fewer than two
        // states cannot form a tree.
        if (allStates.size() < 2) {
            Log.fatal("Malformed state list for layout script (too few states). %s", getLayoutScript());
        }

        // Validation runs on the flat list before any parent/child links exist. combineStates
        // repeats some of the balance checks and adds the ones for layout and inline group, which
        // are not tracked here.
        validateNesting(allStates);
        layoutState = combineStates(allStates);
    }

    // range states start at 1xx; the matching end state type is 50 higher
    private void validateNesting(ArrayList<FevDIState> allStates) {

        // Only start types are ever pushed, so the deque holds the ranges currently open,
        // innermost at the head; push and pop both work on the head. Each end type pops and must
        // find its own start. Popping an empty deque throws NoSuchElementException, which is
        // caught below as a stack error.
        ArrayDeque<Integer> rangeTypes = new ArrayDeque<Integer>();
        try {

            for (FevDIState state : allStates) {
                switch (state.getType()) {
                    // End layout and start inline group, like start layout and end inline group at
                    // the bottom, leave this stack alone; their balance is checked in
                    // combineStates instead.
                    case 151:
                    case 104:
                        break;
    
                    case 102:
                        // A view may open only when no range is open, so views sit directly under
                        // the layout and never inside groups, lists or other views. Example: start
                        // group followed by start view fails here.
                        if (rangeTypes.size() != 0) {
                            Log.fatal("View starting but not all range types have been ended. %s", getLayoutScript());
                        }
                        rangeTypes.push(102);
                        break;

                    case 152:
                        // pop() returns an Integer that is unboxed for the comparison. An end view
                        // while a group is still open pops 103 and fails.
                        if (rangeTypes.pop() != 102) {
                            Log.fatal("End view encountered, but another range not terminated. %s", getLayoutScript());
                        }
                        break;
    
                    case 103:
                        rangeTypes.push(103);
                        break;
    
                    case 153:
                        if (rangeTypes.pop() != 103) {
                            Log.fatal("No start group for end group. %s", getLayoutScript());
                        }
                        break;
    
                    case 105:
                        // Lists may not nest: a 105 anywhere on the stack, not only at the head,
                        // blocks a new list.
                        if (rangeStackInsideList(rangeTypes)) {
                            Log.fatal("Cannot have a list inside the scope of a list: %s", getLayoutScript());
                        }
                        rangeTypes.push(105);
                        break;

                    case 155:
                        // The scope check looks at the whole stack, while the pop check requires
                        // the list to be innermost. So list, each, end list fails the second test,
                        // because 106 is what gets popped.
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An end list must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeTypes.pop() != 105) {
                            Log.fatal("Start list not balanced with end list: %s", getLayoutScript());
                        }
                        break;

                    case 106:
                        // Each, empty, before first and after last (106–109) share one rule: they
                        // need an enclosing list and must not be inside another of these four.
                        // Example: head-to-tail [107, 105] rejects an each because an empty is
                        // open, while [103, 105], a group inside the list, allows it.
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An Each state must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeStackInsideSubListScope(rangeTypes)) {
                            Log.fatal("An Each state cannot be inside a sub scope of a list: %s", getLayoutScript());
                        }
                        rangeTypes.push(106);
                        break;
    
                    case 156:
                        // The four matching end types each need an open list and must pop exactly
                        // their own start type.
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An End Each state must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeTypes.pop() != 106) {
                            Log.fatal("End Each state is not balanced with a start each. %s", getLayoutScript());
                        }
                        break;

                    case 107:
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An empty must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeStackInsideSubListScope(rangeTypes)) {
                            Log.fatal("An empty state cannot be inside a sub scope of a list: %s", getLayoutScript());
                        }
                        rangeTypes.push(107);
                        break;
    
                    case 157:
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An End Empty state must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeTypes.pop() != 107) {
                            Log.fatal("End empty type no balanced with start emtpty. %s", getLayoutScript());
                        }
                        break;

                    case 108:
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("A before first state must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeStackInsideSubListScope(rangeTypes)) {
                            Log.fatal("A before first state cannot be inside a sub scope of a list: %s", getLayoutScript());
                        }
                        rangeTypes.push(108);
                        break;

                    case 158:
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An End Before First state must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeTypes.pop() != 108) {
                            Log.fatal("End before first type no balanced with start before first. %s", getLayoutScript());
                        }
                        break;

                    case 109:
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An After Last state must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeStackInsideSubListScope(rangeTypes)) {
                            Log.fatal("An After Last state cannot be inside a sub scope of a list: %s", getLayoutScript());
                        }
                        rangeTypes.push(109);
                        break;
    
                    case 159:
                        if (!rangeStackInsideList(rangeTypes)) {
                            Log.fatal("An End After Last state must be inside the scope of a list: %s", getLayoutScript());
                        }
                        if (rangeTypes.pop() != 109) {
                            Log.fatal("End After Last state is not balanced with a start each. %s", getLayoutScript());
                        }
                        break;
    
                    // Start layout, end inline group and every non-range state, such as text and
                    // new lines, leave the stack unchanged.
                    case 101:
                    case 154:
                    default:
                        break;
                }
            }
        } catch (NoSuchElementException e) {
            // Reached when an end type pops an empty stack, that is, when the ends outnumber the
            // starts seen so far.
            Log.fatal("Stack error when checking nesting. %s", getLayoutScript());
        }
    }

    private boolean rangeStackInsideList(ArrayDeque<Integer> rangeTypes) {
        return rangeStackInsideScopeType(rangeTypes, 105);
    }

    /**
     * Walks the deque from head (innermost) to tail (outermost). Any occurrence of scopeType sets
     * the result true and a later scopeType + 50 clears it, so the last matching entry decides.
     * Because validateNesting pushes only start types, the result is true exactly when scopeType
     * is on the stack. Example: head-to-tail [106, 105] gives true for 105 and 106, and false for
     * 107.
     */
    private boolean rangeStackInsideScopeType(ArrayDeque<Integer> rangeTypes, int scopeType) {
        Iterator<Integer> rangeStackIterator = rangeTypes.iterator();
        boolean inScope = false;
        while (rangeStackIterator.hasNext()) {
            int rangeType = (int)rangeStackIterator.next();
            if (rangeType == scopeType) {
                inScope = true;
            }
            if (rangeType == scopeType + 50) {   // 50 is to get to the end state from the start state
                inScope = false;
            }
        }
        return inScope;

    }

    private boolean rangeStackInsideSubListScope(ArrayDeque<Integer> rangeTypes) {
        // True when any of the four list sub-scopes is open at any depth, not only at the head.
        return rangeStackInsideScopeType(rangeTypes, 106) ||
                rangeStackInsideScopeType(rangeTypes, 107) ||
                rangeStackInsideScopeType(rangeTypes, 108) ||
                rangeStackInsideScopeType(rangeTypes, 109);
    }

 private FevDILayoutState combineStates(ArrayList<FevDIState> allStates) {

        // stateStack holds the open container states, innermost at the head. listStateStack
        // separately tracks open lists so that every state can be tagged with its nearest
        // enclosing list.
        ArrayDeque<FevDIState> stateStack = new ArrayDeque<FevDIState>();
        ArrayDeque<FevDIListState> listStateStack = new ArrayDeque<FevDIListState>();
        // Reused by every case; after an end case it holds the state just popped.
        FevDIState stackTop = null;

        for (FevDIState state : allStates) {

            int type = state.getType();

            switch (type) {

                //
                // states that have to precede in the stack
                //
                case 101:
                    // The layout start must come first, while the stack is still empty.
                    if (stateStack.size() != 0) {
                        Log.fatal("State %d should not precede layout state.", stateStack.pop().getType()); 
                    }
                    stateStack.push(state);
                    break;

                // A view attaches only directly to the layout state, which matches
                // validateNesting's rule that no other range be open at that point.
                case 102:
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a layout state at top. Stack is empty.");
                    }
                    // peek leaves the layout on the stack; only end states pop.
                    stackTop = stateStack.peek();
                    if (stackTop.getType() != 101) {
                        Log.fatal("Expecting a layout state at top. Found: %d", stackTop.getType());
                    }
                    stackTop.addState(state);
                    stateStack.push(state);
                    break;

                // Groups and inline groups attach to whatever container is innermost and then
                // become the container for the states that follow.
                case 103:
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    stackTop.addState(state);
                    stateStack.push(state);
                    break;

                case 104:
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    stackTop.addState(state);
                    stateStack.push(state);
                    break;

                case 105:
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    stackTop.addState(state);
                    // A list is pushed on both stacks, so the owner tagging after the switch makes
                    // the list its own list owner.
                    listStateStack.push((FevDIListState)state);
                    stateStack.push(state);
                    break;

                case 106:
                {
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    // Each, empty, before first and after last must be immediate children of a
                    // list. This is stricter than validateNesting, which only asks for a list
                    // somewhere on the stack, so a group between the list and an each fails here.
                    if (stackTop.getType() != 105) {
                        Log.fatal("Parent of each state has to be a list state. Found: %d", stackTop.getType());
                    }
                    FevDIListState eachParentListState = (FevDIListState)stackTop;
                    eachParentListState.addState(state);
                    stateStack.push(state);
                    break;
                }

                case 107:
                {
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    if (stackTop.getType() != 105) {
                        Log.fatal("Parent of empty state has to be a list state. Found: %d", stackTop.getType());
                    }
                    FevDIListState emptyParentState = (FevDIListState)stackTop;
                    emptyParentState.addState(state);
                    stateStack.push(state);
                    break;
                }

                case 108:
                {
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    if (stackTop.getType() != 105) {
                        Log.fatal("Parent of before first state has to be a list state. Found: %d", stackTop.getType());
                    }
                    FevDIListState beforeFirstParentState = (FevDIListState)stackTop;
                    beforeFirstParentState.addState(state);
                    stateStack.push(state);
                    break;
                }

                case 109:
                {
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    if (stackTop.getType() != 105) {
                        Log.fatal("Parent of after last state has to be a list state. Found: %d", stackTop.getType());
                    }
                    FevDIListState afterLastParentListState = (FevDIListState)stackTop;
                    afterLastParentListState.addState(state);
                    stateStack.push(state);
                    break;
                }

                //
                // End States - make sure stack is balanced
                //
    
                case 151:
                    // End layout peeks rather than pops, leaving the layout state for the final
                    // check after the loop, and it must find nothing else open.
                    if (stateStack.isEmpty()) {
                        Log.fatal("No start layout for end layout.");
                    }
                    stackTop = stateStack.peek();
                    if (stackTop.getType() != 101) {
                        Log.fatal("No start layout for end layout. Found: %d", stackTop.getType());
                    }
                    if (stateStack.size() != 1) {
                        Log.fatal("End layout should only find one state on stack. Found %d ", stateStack.size()); 
                    }
                    break;

                case 152:
                    try {
                        // Each end state pops its container, so later states attach to the parent
                        // again. An empty stack throws here and is logged.
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start view for end view.");
                    }
                    if (stackTop.getType() != 102) {
                        Log.fatal("No start view for end view. Found: %d", stackTop.getType());
                    }
                    break;

                case 153:
                    try {
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start group for end group.");
                    }
                    if (stackTop.getType() != 103) {
                        Log.fatal("No start group for end group. Found: %d", stackTop.getType());
                    }
                    break;

                case 154:
                    try {
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start inline group for end inline group.");
                    }
                    if (stackTop.getType() != 104) {
                        Log.fatal("No start inline group for end inline group. Found: %d", stackTop.getType());
                    }
                    break;

                case 155:
                    try {
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start list for end list.");
                    }
                    // An end list also closes the list on listStateStack, so the end-list state is
                    // tagged with the next outer list, or with none.
                    try {
                        listStateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start list for end list in list state stack.");
                    }
                    if (stackTop.getType() != 105) {
                        Log.fatal("No start list for end list. Found: %d", stackTop.getType());
                    }
                    break;

                case 156:
                    try {
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start each for end each.");
                    }
                    if (stackTop.getType() != 106) {
                        Log.fatal("No start each for end each. Found: %d", stackTop.getType());
                    }
                    break;

                case 157:
                    try {
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start empty for end empty.");
                    }
                    if (stackTop.getType() != 107) {
                        Log.fatal("No start empty for end empty. Found: %d", stackTop.getType());
                    }
                    break;

                case 158:
                    try {
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start before first for end before first.");
                    }
                    if (stackTop.getType() != 108) {
                        Log.fatal("No start before first for end before first. Found: %d", stackTop.getType());
                    }
                    break;

                case 159:
                    try {
                        stackTop = stateStack.pop();
                    } catch (NoSuchElementException e) {
                        Log.fatal("No start after last for end after last.");
                    }
                    if (stackTop.getType() != 109) {
                        Log.fatal("No start after last for end after last. Found: %d", stackTop.getType());
                    }
                    break;
    
                default:
                    // Text, new-line and any other non-range state become children of the
                    // innermost open container without being pushed.
                    if (stateStack.isEmpty()) {
                        Log.fatal("Expecting a state at top. Stack is empty.");
                    }
                    stackTop = stateStack.peek();
                    stackTop.addState(state);
                    break;
            }

            // see if the list stack is non-empty
            if (!listStateStack.isEmpty()) {
                // This runs for every state after its case, so a state's list owner is the list
                // that is innermost at that moment. Outside any list, setListOwner is not called.
                FevDIListState ownerListState = listStateStack.peek();
                state.setListOwner(ownerListState);
            }
        }

        // A balanced script ends with only the layout state left, because end layout never pops
        // it.
        if (stateStack.size() != 1) {
            Log.fatal("After combining states there should only be one state on stack");
        }

        stackTop = stateStack.pop();
        if (stackTop.getType() != 101) {
            Log.fatal("Expecting layout state to be left on stack. Found: %d", stackTop.getType());
        }

        // This is the root of the finished tree; every other state was linked beneath it through
        // addState.
        return (FevDILayoutState)stackTop;
    }

    
    private ArrayList<FevIntermediateLayoutParseElement> getLayoutParseElements() {

        FevString layoutText = getLayoutScript();
        ArrayList<FevIntermediateLayoutParseElement> intermediateLayoutParseElements = new ArrayList<FevIntermediateLayoutParseElement>();

        ArrayList<FevString> lines = getLines(layoutText);

        // Example: the script "a\nb^x^" gives STRING a, STARTLINE, STRING b, ELEMENT x.
        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {

            FevString line = lines.get(lineIndex);

            // if we're not in line 0 then add a start of line element
            if (lineIndex > 0) {
                // The marker goes between lines and never before the first, so n lines yield n-1
                // new-line states. An empty line still gets its marker even though it adds no
                // other element.
                intermediateLayoutParseElements.add(new FevIntermediateLayoutParseElement(LAYOUT_PARSE_ELEMENT_TYPE_STARTLINE, null));
            }

            intermediateLayoutParseElements.addAll(getLayoutParseElementsFromLine(line));
        }

        return intermediateLayoutParseElements;
    }

    private ArrayList<FevString> getLines(FevString layoutText) {

        // iterate through text and separate out lines - a line is an inlineable set of units 

        ArrayList<FevString> lines = new ArrayList<FevString>();

        // A caret flips inElement, so a newline between a pair of carets stays inside the token
        // instead of ending the line. The carets themselves are kept for the later split. Example:
        // "a^x\ny^\nb" gives the lines "a^x\ny^" and "b".
        Iterator<FevChar> charIterator = layoutText.iterator();
        FevStringBuilder sb = new FevStringBuilder();
        boolean inElement = false;
        while (charIterator.hasNext()) {
            FevChar nextChar = charIterator.next();

            // check for being inelement
            if (nextChar.equals(FevChar.CARET)) {
                inElement = !inElement;
            }

            // if inelement then ignore any NLs - even if we're inserting a newline state
            if (!inElement && nextChar.equals(FevChar.NL)) {
                lines.add(sb.toFevString());
                sb = new FevStringBuilder();
            }
            else {
                sb.append(nextChar);
            }
        }

        // A trailing newline leaves an empty builder, which is dropped, so "a\n" gives one line.
        // Empty lines in the middle are still kept.
        if (sb.length() > 0)
            lines.add(sb.toFevString());

        return lines;
    }

    private ArrayList<FevIntermediateLayoutParseElement> getLayoutParseElementsFromLine(FevString line) {

        ArrayList<FevIntermediateLayoutParseElement> lineIntermediateLayoutParseElements = new ArrayList<FevIntermediateLayoutParseElement>();

        // Empty lines, which come from consecutive newlines, produce no elements.
        if (line.length() == 0) {
            return lineIntermediateLayoutParseElements;
        }

        // find first CARET - if no caret on line then this is one element
        if (line.indexOf(FevChar.CARET) == -1) {
            FevIntermediateLayoutParseElement intermediateLayoutParseElement = new FevIntermediateLayoutParseElement(LAYOUT_PARSE_ELEMENT_TYPE_STRING, line);
            lineIntermediateLayoutParseElements.add(intermediateLayoutParseElement);
            return lineIntermediateLayoutParseElements;
        }

        // if there are carets then separate out the line into composite elements

        // read until first caret
        FevString restOfLine = line;
        // Each pass removes an optional text run and one caret pair from the front. Example:
        // "ab^x^cd" gives STRING ab and ELEMENT x, then the loop runs again on "cd" and adds it as
        // a STRING.
        while (restOfLine.length() > 0) {

            int caretIndex = restOfLine.indexOf(FevChar.CARET);

            if (caretIndex == -1) {
                // no more caret so this is all the string
                FevIntermediateLayoutParseElement intermediateLayoutParseElement = new FevIntermediateLayoutParseElement(LAYOUT_PARSE_ELEMENT_TYPE_STRING, restOfLine);
                lineIntermediateLayoutParseElements.add(intermediateLayoutParseElement);
                break;
            }

            // if there's something before caret then the first unit is a string
            if (caretIndex > 0) {
                FevString text = restOfLine.substring(0, caretIndex);
                FevIntermediateLayoutParseElement intermediateLayoutParseElement = new FevIntermediateLayoutParseElement(LAYOUT_PARSE_ELEMENT_TYPE_STRING, text);
                lineIntermediateLayoutParseElements.add(intermediateLayoutParseElement);
            }

            // An odd number of carets leaves the last one unmatched, and that is logged as fatal.
            int secondCaretIndex = restOfLine.indexOf(FevChar.CARET, caretIndex + 1);
            if (secondCaretIndex == -1) {
                Log.fatal("No end caret for begin caret in line: %s", line);
            }
            // The token excludes both carets, so "^^" yields an ELEMENT with empty text.
            FevString languageToken = restOfLine.substring(caretIndex + 1, secondCaretIndex);
            FevIntermediateLayoutParseElement intermediateLayoutParseElement = new FevIntermediateLayoutParseElement(LAYOUT_PARSE_ELEMENT_TYPE_ELEMENT, languageToken);
            lineIntermediateLayoutParseElements.add(intermediateLayoutParseElement);

            // Stops when the closing caret is the last character, since continuing would leave an
            // empty remainder.
            if (secondCaretIndex + 1 >= restOfLine.length()) {
                break;
            }

            restOfLine = restOfLine.substring(secondCaretIndex + 1);

        }

        return lineIntermediateLayoutParseElements;
    }

    private FevDIState constructDIState(FevIntermediateLayoutParseElement intermediateLayoutParseElement) {

        // Each intermediate element becomes exactly one state, so the state list keeps the element
        // order.
        switch (intermediateLayoutParseElement.type) {

            case LAYOUT_PARSE_ELEMENT_TYPE_STRING:  
            {
                // The increment happens after the read, so the first text state gets the ID text0.
                String ID = "text" + textIndex++;
                FevDITextState textState = new FevDITextState(getLayoutableParent());
                textState.setText(intermediateLayoutParseElement.text);
                textState.setID(ID);
                return textState;
            }

            case LAYOUT_PARSE_ELEMENT_TYPE_ELEMENT:  
            {
                // The factory chooses the state class from the token, and loadFromString then
                // fills that state from the same token text.
                FevDIState state = FevDIState.constructDIStateFromScriptUnit(getLayoutableParent(), intermediateLayoutParseElement.text);
                state.loadFromString(intermediateLayoutParseElement.text);
                return state;
            }

            case LAYOUT_PARSE_ELEMENT_TYPE_STARTLINE:    // start line
            {
                // Same scheme as the text IDs, with its own counter: newline0, newline1, ….
                String ID = "newline" + newLineIndex++;
                FevDINewLineState newLineState = new FevDINewLineState(getLayoutableParent());
                newLineState.setID(ID);
                return newLineState;
            }

            default:
                Log.fatal("unknown layout parse element type: %d", intermediateLayoutParseElement.type);
                return null;
        }
    }


    /**
     * Carries one piece of a split line from the tokenizer to constructDIState; text is null for
     * start-of-line markers.
     */
    private static class FevIntermediateLayoutParseElement {

        private int type;
        private FevString text;

        public FevIntermediateLayoutParseElement(int type, FevString text) {
            this.type = type;
            this.text = text;
        }
    }

}
