/*
 * Pairs a parse element with a text that describes its use. Both are set at construction, and the
 * class offers only getters.
 */
package com.lanrevel.fevparser;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevParseTraceInfo extends FevObject {

    private FevString usageDescription;
    private FevParseElement parseElement;

    //******Constructor******
    //********************************
    public FevParseTraceInfo(FevString usageDescription, FevParseElement parseElement) {

        this.usageDescription = usageDescription;
        this.parseElement = parseElement;

    }

    //******Get/set******
    //********************************
    public FevParseElement getParseElement() {
        return this.parseElement;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public FevString getUsageDescription() {
        return this.usageDescription;
    }

}
