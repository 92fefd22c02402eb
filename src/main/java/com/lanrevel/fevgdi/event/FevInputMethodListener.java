/*
 * Bridges AWT input-method events and requests to the application's text editing. Text and caret
 * changes are each wrapped in a FevInputEvent, passed to the event handler of the local main
 * instance, and then consumed so default handling does not also act on them. Queries from the
 * input method for text location, offsets, committed text and selection are forwarded to the text
 * layout pane. That pane is looked up again on every call, so no state is kept between calls.
 */
package com.lanrevel.fevgdi.event;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class FevInputMethodListener extends FevObject implements InputMethodListener, InputMethodRequests {
    private static final AttributedCharacterIterator.Attribute[] IM_ATTRIBUTES = new AttributedCharacterIterator.Attribute[] {
        TextAttribute.INPUT_METHOD_HIGHLIGHT
    };
    public void inputMethodTextChanged (InputMethodEvent event) {
        int committedCharacterCount = event.getCommittedCharacterCount ();
        AttributedCharacterIterator attributedCharacterIterator =
            event.getText ();
        // With no text nothing is dispatched, and the event is left unconsumed for default
        // handling.
        if (attributedCharacterIterator == null) return;
        FevInputEvent fevInputEvent =
            new FevInputEvent (attributedCharacterIterator, committedCharacterCount);
        FevEventHandler fevEventHandler =
            FevLocalMain.getLocalMain ().getEventHandler ();
        // Consuming in finally keeps the event from default handling even when processEvent
        // throws.
        try {
            fevEventHandler.processEvent (fevInputEvent);
        } finally {
            // don't pass the event to the default handling
            event.consume ();
        }
    }

    public void caretPositionChanged (InputMethodEvent event) {
        TextHitInfo textHitInfo = event.getCaret ();
        // Caret moves carry only the hit info, so this event has no text or committed count.
        FevInputEvent fevInputEvent = new FevInputEvent (textHitInfo);
        FevEventHandler fevEventHandler =
            FevLocalMain.getLocalMain ().getEventHandler ();
        try {
            fevEventHandler.processEvent (fevInputEvent);
        } finally {
            // don't pass the event to the default handling
            event.consume ();
        }
    }
    public Rectangle getTextLocation (TextHitInfo offset) {
        return getTextLayoutPane ().getTextLocation (offset);
    }

    public TextHitInfo getLocationOffset (int x, int y) {
        return getTextLayoutPane ().getLocationOffset (x, y);
    }

    private Point getLocationOnScreenOfTextLayoutPane () {
        FevPoint point = getTextLayoutPane ().getFevOfficePosition ();
        Point locationOnScreen =
            FevLocalMain.getLocalMain ().getFevLocalFrame ().getLocationOnScreen ();
        // Adds the pane's office position to the frame's screen origin, e.g. frame at (100,50) and
        // pane at (20,30) gives (120,80).
        locationOnScreen.translate (point.getX (), point.getY ());
        return locationOnScreen;
    }

    /**
     * Composition is always placed after all committed text, e.g. 12 committed characters give
     * offset 12.
     */
    public int getInsertPositionOffset () {
        return getCommittedTextLength ();
    }

    public AttributedCharacterIterator getCommittedText
            (int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
        return getTextLayoutPane ().getCommittedText (beginIndex, endIndex, attributes);
    }
    public int getCommittedTextLength () {
        return getTextLayoutPane ().getCommittedTextLength ();
    }
    public AttributedCharacterIterator cancelLatestCommittedText
            (AttributedCharacterIterator.Attribute[] attributes) {
        return getTextLayoutPane ().cancelLatestCommittedText (attributes);
    }

    /**
     * Shared across all calls and returned when no pane exists, in place of a null iterator.
     */
    private static final AttributedCharacterIterator EMPTY_TEXT =
        new AttributedString ("").getIterator ();
    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
        // no text layout pane yet: report no selection
        if(getTextLayoutPane() == null) {
            return EMPTY_TEXT;
        }
        return getTextLayoutPane ().getSelectedText (attributes);
    }

    /**
     * The pane comes from the clerk at the end of the chain when the call is made, so requests
     * follow whichever clerk currently ends it.
     */
    private FevTextLayoutPane getTextLayoutPane () {
        FevClerk endOfChain =
            FevLocalMain.getLocalMain ().getFevOffice ().getFevClerk ().getEndOfChain ();
        return endOfChain.getClerkedPanel ().getTextLayoutPane ();
    }
}
