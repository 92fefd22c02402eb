/*
 * Turns a four-attribute link unit into a clickable, link-styled input panel and opens its URL in
 * the system browser when clicked. loadFromString must run first: it builds a fixed URL from the
 * domain attribute, or marks the link dynamic. specializedAddToLayout resolves the URL, asking the
 * parent layoutable when the link is dynamic, and stores it on the panel. handleClickEvent reads
 * the URL back from that panel and passes it to java.awt.Desktop.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class FevDILinkState extends FevDIState {

    public static final String DYNAMIC_URL = "DynamicURL";
    public static final String USE_LAYOUT_COLOR = "useLayoutColor";
    private String url;
    private FevString text;
    private boolean useLayoutColor;
    /**
     * Set only when the domain attribute equals DynamicURL ignoring case; url is then left empty
     * and resolved at layout time.
     */
    private boolean dynamic;

    public FevDILinkState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        dynamic = false;
        this.type = 327;
    }
    public void loadFromString(FevString unitString) {
        super.loadFromString(unitString);
        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        if (numberAttributes != 4)
            Log.fatal("Invalid link unit. Must be exactly 4 attributes. Found: %d. %s",
                    numberAttributes,  unitString);
        String domain = parsedScriptUnit.getAttribute(2).toString();
        if (domain.equalsIgnoreCase(DYNAMIC_URL)) {
            dynamic = true;
            url = "";
        } else {
            url = "https://www." + domain;
        }
        text = parsedScriptUnit.getAttribute(3);
    }

    public void specializedAddToLayout(FevDirectLayout layout) {
        FevString resolvedURL = new FevString(url);
        // A dynamic link is resolved again on every layout pass from the current parse context, so
        // its target can differ between passes.
        if (dynamic)
            resolvedURL = getLayoutableParent().getDynamicURL(layout.getParseContext(), this);
        FevInputPanel inputPanel =
                new FevInputPanel(layout.getParentLayoutClerkedPanel()
                        , layout.getParseContext(), this, text);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        inputPanel.setUrl(resolvedURL);
        inputPanel.setLinkStyle();
        layout.add(inputPanel);
    }

    public FevEditingMessages handleClickEvent(FevPoint mousePoint
            , FevInputPanel inputPanel, FevClerk fevClerk) {
        URI uri = null;
        // The URL is read from the clicked panel rather than from the url field, so a resolved
        // dynamic URL is the one opened.
        FevString storedURL = inputPanel.getUrl();
        try {
            uri = new URI(storedURL.toString());
        } catch (URISyntaxException e) {
            Log.fatal("URI Syntax Exception: %s", storedURL);
        }
        // Without desktop support, the user gets a message back instead of a fatal log.
        if (!Desktop.isDesktopSupported()) {
            return new FevEditingMessages(
                    new FevString("Access to browser not supporte on this O/S"));
        }
        // The finally block restores the normal cursor on every path, including the early return
        // after an IOException.
        FevLocalFrame.setWaitCursor();
        try {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(uri);
            } catch (IOException e) {
                // A browse failure is returned as a user-visible message that names the URL.
                return new FevEditingMessages(
                        new FevString("Unable to open link in browser: " + storedURL));
            }
        } finally {
            FevLocalFrame.setNormalCursor();
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
                                               FevParseContext parseContext){
        Log.fatal("FevDILinkState objects should never be asked to handle an input event: %s"
                , inputEvent);
        return null;
    }


}
