/*
 * Represents one token from the JSON lexer as an int type code plus a StringBuilder. String and
 * value tokens get a builder that the lexer appends characters to, while punctuation tokens get
 * null. The token stream's consume compares these type codes, and getTokenDescription turns them
 * into text for error messages.
 */
package com.lanrevel.text.json.parser;

import com.lanrevel.util.Log;

public class FevJSONLexerToken {
    public static final int TOKEN_TYPE_LEFT_BRACE = 0;
    public static final int TOKEN_TYPE_RIGHT_BRACE = 1;
    public static final int TOKEN_TYPE_COLON = 2;
    public static final int TOKEN_TYPE_COMMA = 3;
    public static final int TOKEN_TYPE_LEFT_SQUARE_BRACKET = 4;
    public static final int TOKEN_TYPE_RIGHT_SQUARE_BRACKET = 5;
    public static final int TOKEN_TYPE_STRING = 6;
    public static final int TOKEN_TYPE_VALUE = 7;

    private int tokenType;
    /**
     * getValue returns this builder itself, so appending to the result changes the token. The
     * lexer relies on this to fill in tokens character by character.
     */
    private StringBuilder value;

    public FevJSONLexerToken(int tokenType, StringBuilder value) {
        this.tokenType = tokenType;
        this.value = value;
    }

    public int getTokenType() {
        return tokenType;
    }

    public StringBuilder getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getTokenDescription(tokenType);
    }

    /**
     * Codes outside 0 to 7 are sent to Log.fatal, and null is returned if that call returns.
     */
    public static String getTokenDescription(int tokenType) {
        switch (tokenType) {
            case TOKEN_TYPE_LEFT_BRACE:
                return "left brace";
            case TOKEN_TYPE_RIGHT_BRACE:
                return "right brace";
            case TOKEN_TYPE_COLON:
                return "colon";
            case TOKEN_TYPE_COMMA:
                return "comma";
            case TOKEN_TYPE_LEFT_SQUARE_BRACKET:
                return "left square bracket";
            case TOKEN_TYPE_RIGHT_SQUARE_BRACKET:
                return "right square bracket";
            case TOKEN_TYPE_STRING:
                return "string";
            case TOKEN_TYPE_VALUE:
                return "value";
            default:
                Log.fatal("Unknown token type: %d", tokenType);
        }
        return null;
    }
}
