package com.lanrevel.text.json.parser;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.json.value.FevJSONObjectValue;

public class FevJSONParser extends FevObject {
    private String JSONText;

    /**
     * Create a new JSON parser
     * @param JSONText the JSON text to parse
     */
    public FevJSONParser(String JSONText) {
        this.JSONText = JSONText;
    }

    /**
     * Starting from the top down this code calls the lexer to create
     * a token stream. It then dishes out the token stream to the
     * FevJSONObjectValue which makes values and whatnot until
     * the thing is loaded
     * @return the object
     * @throws FevJSONParseException when it can't parse the JSON string
     */
    public FevJSONObjectValue parse() throws FevJSONParseException {
        // Each call makes a new lexer, so the same text can be parsed again. The whole text is
        // lexed before any object is built.
        FevJSONLexer lexer = new FevJSONLexer(JSONText);
        FevJSONLexerTokenStream tokenStream = lexer.parse();
        return getObject(tokenStream);
    }

    /**
     * The whole token stream goes to FevJSONObjectValue, so the top-level value is read as an
     * object.
     */
    public FevJSONObjectValue getObject(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException {
        return FevJSONObjectValue.getJSONObjectValue(tokenStream);
    }
}
