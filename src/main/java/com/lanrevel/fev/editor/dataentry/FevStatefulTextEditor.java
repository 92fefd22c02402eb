/*
 * Keeps the stateful text for a data entry editor. Subclasses swap it through setStatefulText, and
 * getText goes through getStatefulText, so an override of that getter changes what getText
 * returns.
 */
package com.lanrevel.fev.editor.dataentry;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.text.FevString;

//Data entry editor that keeps the stateful text being edited

public abstract class FevStatefulTextEditor extends FevDataEntryEditor {

    private FevStatefulText statefulText;

    public FevStatefulTextEditor(FevStatefulText statefulText) {
        setStatefulText(statefulText);
    }

    public FevStatefulText getStatefulText() {
        return statefulText;
    }

    protected void setStatefulText(FevStatefulText statefulText) {
        this.statefulText = statefulText;
    }

    public FevString getText() {
        return getStatefulText().getText();
    }
}
