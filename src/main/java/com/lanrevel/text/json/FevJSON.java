/*
 * Holds a JSON text and, after parsing, the object value built from it. The add methods insert
 * name/value pairs into that object, and the getters, toString and dump methods read from it.
 * Parsing runs through FevJSONParser, which lexes the text and builds a FevJSONObjectValue. The
 * object field stays null until parse succeeds, so any add, getter, toString or dump call needs a
 * prior parse, either from the constructor with parse true or from an explicit call.
 */
package com.lanrevel.text.json;

import com.lanrevel.text.FevString;
import com.lanrevel.text.json.parser.FevJSONParseException;
import com.lanrevel.text.json.parser.FevJSONParser;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONNumberValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.text.json.value.FevJSONValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevJSON {
    private String text;
    private FevJSONObjectValue object;

    /**
     * With parse false the object stays null until parse() is called; with parse true a parse
     * error goes to Log.fatal instead of being thrown to the caller.
     */
    public FevJSON(String text, boolean parse) {
        this.text = text;
        if (parse) {
            try {
                parse();
            } catch (FevJSONParseException e) {
                Log.fatal("Parse error parsing JSON string: %s", e);
            }
        }
    }

    public FevJSON(String text) {
        this(text, true);
    }

    public void parse() throws FevJSONParseException {
        // A non-null object means a parse already succeeded, so a second attempt is reported
        // through Log.fatal.
        if (object != null) {
            Log.fatal("Attempt to parse an already parsed JSON object: %s", text);
        }
        FevJSONParser parser = new FevJSONParser(text);
        this.object = parser.parse();
    }

    /**
     * Uses a fresh parser and discards its result, so it neither needs nor changes the object
     * field and works before or after parse.
     */
    public boolean validate() {
        FevJSONParser parser = new FevJSONParser(text);
        try {
            parser.parse();
        } catch (FevJSONParseException e) {
            return false;
        }
        return true;
    }

    public void add(String name, FevJSONValue value) {
        FevJSONStringValue stringValue = new FevJSONStringValue(name);
        object.add(stringValue, value);
    }

    public void add(String name, int value) {
        FevJSONStringValue nameStringValue = new FevJSONStringValue(name);
        FevJSONNumberValue numberValue = new FevJSONNumberValue(value);
        object.add(nameStringValue, numberValue);
    }

    public void add(String name, String value) {
        FevJSONStringValue nameStringValue = new FevJSONStringValue(name);
        FevJSONStringValue valueStringValue = new FevJSONStringValue(value);
        object.add(nameStringValue, valueStringValue);
    }

    // TODO: I wonder if this should be String,ArrayList<String>
    public void add(String name, ArrayList<FevJSONValue> values) {
        FevJSONArrayValue arrayValue = new FevJSONArrayValue();
        for (FevJSONValue value : values) {
            arrayValue.add(value);
        }
        add(name, arrayValue);
    }

    public FevJSONObjectValue getObject() {
        return object;
    }

    @Override
    public String toString() {
        return object.toString();
    }

    public void dump() {
        ArrayList<String> dumpStrings = getDumpStrings();
        for (String s : dumpStrings) {
            System.out.println(s);
        }
    }

    /**
     * Collects the lines produced by object.dump, called with 0 as its starting argument, into a
     * new list.
     */
    public ArrayList<String> getDumpStrings() {
        ArrayList<String> dumpStrings = new ArrayList<String>();
        object.dump(dumpStrings, 0);
        return dumpStrings;
    }

    /**
     * Wraps each dump line in a FevString and keeps the same order.
     */
    public ArrayList<FevString> getDumpFevStrings() {
        ArrayList<String> dumpStrings = getDumpStrings();
        ArrayList<FevString> dumpFevStrings = new ArrayList<FevString>();
        for (String s : dumpStrings) {
            dumpFevStrings.add(new FevString(s));
        }
        return dumpFevStrings;
    }

    public FevJSONValue getObjectValue(String name) {
        return object.getValue(name);
    }

    public String getStringValue(String name) {
        return object.getStringValue(name);
    }
}
