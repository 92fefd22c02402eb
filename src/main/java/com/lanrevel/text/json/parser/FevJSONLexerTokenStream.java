/*
 * Keeps the lexer's tokens in order together with a read cursor for the parser. add appends at the
 * end, while next, peek, consume and putBackLastToken read or move at the cursor.
 */
package com.lanrevel.text.json.parser;

import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevJSONLexerTokenStream {
    private ArrayList<FevJSONLexerToken> lexerTokens = new ArrayList<FevJSONLexerToken>();
    private int currentPosition = 0;

    public void add(FevJSONLexerToken lexerToken) {
        lexerTokens.add(lexerToken);
    }

    public boolean hasNext() {
        return currentPosition < lexerTokens.size();
    }

    /**
     * Returns the token at the cursor and then advances; reading past the last token throws.
     */
    public FevJSONLexerToken next() throws FevJSONParseException {
        if (! hasNext()) {
            throw new FevJSONParseException("No next in token stream");
        }
        return lexerTokens.get(currentPosition++);
    }

    /**
     * Advances even when the type mismatches. For example, expecting a colon but finding a comma
     * throws "Expecting colon. Found: comma".
     */
    public void consume(int tokenType) throws FevJSONParseException {
        FevJSONLexerToken token = next();
        if (token.getTokenType() != tokenType) {
            throw new FevJSONParseException(
                    String.format("Expecting %s. Found: %s",
                    FevJSONLexerToken.getTokenDescription(tokenType),
                    FevJSONLexerToken.getTokenDescription(token.getTokenType())));
        }
    }

    /**
     * Look at the next token in the stream without consuming it
     * @return the next token in the stream
     * @throws FevJSONParseException when there is no next
     */
    public FevJSONLexerToken peek() throws FevJSONParseException {
        if (! hasNext()) {
            throw new FevJSONParseException("No next in token stream");
        }
        return lexerTokens.get(currentPosition);
    }

    /**
     * Meant to undo a preceding next or consume; it moves the cursor back by one without checking.
     */
    public void putBackLastToken() {
        currentPosition--;
    }

    public void remove() {
        Log.fatal("Remove should never be called on FevJSONLexerTokenStream");
    }
}
