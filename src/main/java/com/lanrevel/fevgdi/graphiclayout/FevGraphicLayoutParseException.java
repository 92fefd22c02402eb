/*
 * Checked exception carrying only a message; container loaders throw it for malformed layout
 * lines.
 */
package com.lanrevel.fevgdi.graphiclayout;

public class FevGraphicLayoutParseException extends Exception {
        public FevGraphicLayoutParseException(String message) {
            super(message);
        }
}
