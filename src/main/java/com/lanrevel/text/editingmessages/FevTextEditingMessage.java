package com.lanrevel.text.editingmessages;

import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;

/**
 * A message to be sent to rdsm text editors.
 */
public class FevTextEditingMessage extends FevEditingMessage {
    private FevString messageText;       // What we're saying

    // Color for text
    private int inkColorIndex;

    /**
     * Leaves messageText null; readSpecializedData assigns it.
     */
    protected FevTextEditingMessage() {
    }

    /**
     * Creates a new text editing message
     * @param messageText messageText what message to display
     * @param error true iff this is an error message
     */
    public FevTextEditingMessage(FevString messageText, boolean error) {
        super(2000, error);
        this.messageText = messageText;
    }

    public int getInkColorIndex() {
        return inkColorIndex;
    }

    /**
     * Index -1 makes addToLayout keep the panel's default font color. The field starts at 0, so a
     * message is drawn with ink index 0 unless this is called.
     */
    public void setInkColorIndex(int inkColorIndex) {
        this.inkColorIndex = inkColorIndex;
    }

    /**
     * Creates a new text editing message
     * @param messageText what message to display
     * @param error true iff this is an error message
     * @param undo true iff this operation should be undo logged
     */
    public FevTextEditingMessage(FevString messageText, boolean error, boolean undo) {
        super(2000, error, undo);
        this.messageText = messageText;
    }

    /**
     * Creates a new error text editing message (this
     * is a convenience form for this constructor)
     * @param messageText what message to display
     */
    public FevTextEditingMessage(FevString messageText) {
        // Defaults error to true, so this form always builds an error message.
        this(messageText, true);
    }

    /**
     * Get the message text
     * @param layoutable who is this for
     * @return the text
     */
    @Override
    public FevString getMessageText(FevLayoutable layoutable) {
        return messageText;
    }

    /**
     * Set up layout for this message
     * @param layout where we're going to add ourselves
     * @param layoutableParent who is our parent
     */
    @Override
    public void addToLayout(FevDirectLayout layout, FevLayoutable layoutableParent) {
        FevLayoutClerkedPanel layoutClerkedPanel = layout.getParentLayoutClerkedPanel();
        layout.newLine();
        // Each token becomes its own input panel. A new line is started before the first token and
        // between tokens, but not after the last; skip(1) follows instead.
        FevStringTokenizer tokenizer = new FevStringTokenizer(messageText);
        while (tokenizer.hasMoreTokens()) {
            FevInputPanel inputPanel = new FevInputPanel(layoutClerkedPanel, layout.getParseContext(), null, tokenizer.nextToken());
            if (inkColorIndex != -1) {
                inputPanel.setFontColor(FevComponentData.getInkColorFromIndex(inkColorIndex));
            }
            inputPanel.setCurrentLayoutCharacteristics(layout);
            inputPanel.setMessageStyle();
            layout.add(inputPanel);
            if (tokenizer.hasMoreTokens()) {
                layout.newLine();
            }
        }
        layout.skip(1);
    }

    /**
     * Encode in a string
     * @return the encoded string
     */
    @Override
    public FevString specializedEncodeToString() {
        // Form is the URL-encoded text, a caret, then the ink index, e.g. "<encoded text>^3" for
        // index 3. The decoder splits at the first caret, so the encoded text part must not
        // contain one.
        return new FevString(messageText.encodeForURL()).concat(FevChar.CARET).concat(new FevString(inkColorIndex));
    }

    /**
     * Decode a URL (as produced by the encoder)
     * @param encodedTextEditingMessage the message holding the encoded text
     * @return the decoded message
     */
    public static FevTextEditingMessage specializedDecodeFromString(FevTextEditingMessage encodedTextEditingMessage) {
        FevString text = encodedTextEditingMessage.messageText;
        // With no caret, the index stays 0 and the whole text is URL-decoded.
        int caretPosition = text.indexOf(FevChar.CARET);
        int inkColorIndex = 0;
        if (caretPosition >= 0) {
            FevString inkColorIndexString = text.substring(caretPosition + 1);
            inkColorIndex = inkColorIndexString.decodeToInt();
            text = text.substring(0, caretPosition);
        }
        String urlString = text.toString();
        FevString decodedMessageText = FevString.decodeURL(urlString);
        // The error and undo flags come from the carrier message, not from the encoded text.
        FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(decodedMessageText,
            encodedTextEditingMessage.isError(), encodedTextEditingMessage.isUndo());
        textEditingMessage.setInkColorIndex(inkColorIndex);
        return textEditingMessage;
    }

    // Stream functions

    @Override
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        // Only messageText goes into the stream; inkColorIndex is not part of this form.
        // readSpecializedData must read back exactly what this writes.
        messageText.write(out);
    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        messageText = FevString.constructFevStringFromInputStream(in);
    }

    @Override
    public String toString() {
        return messageText.toString();
    }
}
