/*
 * Shows a fixed piece of text inside a direct layout. It is not built from a script unit; loading
 * from a string is reported as fatal. Callers set the ID and text through setters instead. Each
 * layout pass replaces proxies in the text with values from the layout's parse context. It then
 * wraps the result in an input panel using the layout's current font and characteristics, and adds
 * it. Clicks are accepted and do nothing, while input events are reported as fatal.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A FevDITextState is used to display text
 *
 */
public class FevDITextState extends FevDIState {
  /**
   * Holds the raw text, proxies included; replacement makes a new string on each pass, so this
   * value stays as set.
   */
  private FevString text;
  private FevColor backgroundColor;

  // ====================================================================================================
  public FevDITextState(FevLayoutable layoutableParent) {
    super(layoutableParent);

    type = 315;
    named = false;
  }

  // ====================================================================================================
  public void loadFromString (FevString unitString) {
    // Reported as fatal because this state is built with the constructor, setID and setText rather
    // than from script.
    Log.fatal("Text state should not be loaded from a unit string. %s", unitString);
  }

  // ====================================================================================================
  public void setID(String ID) {
    // Provides the ID that a unit string would otherwise supply.
    this.ID = ID;
  }

  // ====================================================================================================
  public void setText(FevString text) {
    this.text = text;
  }

  // ====================================================================================================
  public FevString getText() {
    return text;
  }

  // ====================================================================================================
  public void setBackgroundColor(FevColor backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  // ====================================================================================================
  public void specializedAddToLayout(FevDirectLayout layout) {
    // Replaced on each layout pass, so the proxies show the parse context that is current at that
    // pass.
    FevString replacedText = replaceProxies(text, layout.getParseContext());
    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
        layout.getParseContext(), this, replacedText, -1, layout.getCurrentFont());
    // This gives the panel the layout's current characteristics before it is added.
    inputPanel.setCurrentLayoutCharacteristics(layout);
    layout.add(inputPanel);
  }

  // ====================================================================================================
  public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
    // Clicks on plain text are accepted and produce no message.
    return FevEditingMessages.NO_MESSAGE;
  }

  // ====================================================================================================
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
    Log.fatal("A FevDITextState should never handle an input event.");
    return null;
  }

}
