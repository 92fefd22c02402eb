/*
 * Checked exception carrying a message about failures while lexing or parsing JSON text.
 */
package com.lanrevel.text.json.parser;

public class FevJSONParseException extends Exception {
    public FevJSONParseException(String message) {
        super(message);
    }
}
