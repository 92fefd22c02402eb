package com.lanrevel.text.json.parser;

import com.lanrevel.util.Log;

/**
 * A JSON lexer. The lexer simply takes a string and turns it into
 * a string of JSON tokens.
 *
 * A lexer is a state machine. Consuming characters moves the machine
 * between states. We store the lexer rules (i.e. how the lexer moves
 * between states) in an array, "stateMachine". Each lexer state is one
 * of the following:
 *     * LEXER_STATE_IN_WS
 *     * LEXER_STATE_IN_STRING
 *     * LEXER_STATE_IN_VALUE
 *
 * The lexer is always in one of these three states, and we initially
 * start in LEXER_STATE_IN_WS.
 *
 * We have to actually give the lexer something to do. We do this
 * by feeding it with lexer input characters. Possible inputs are as follows:
 *     * INPUT_CHAR_TYPE_QUOTE: we got a quote
 *     * INPUT_CHAR_TYPE_WS: we got a whitespace (tab, space, cr, lf)
 *     * INPUT_CHAR_TYPE_DATA: we got a non-special character (i.e. 'a', 'b' ... but not a quote)
 *     * INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN: we got a single char token (i.e. [,],{,}, : comma)
 *
 * When we give the lexer a single character it will move from one
 * state to the next and may perform an "action" of which the following are possible:
 *
 *     * ACTION_SKIP: just skip over whatever was provided
 *     * ACTION_START_STRING: we are starting a new string token
 *     * ACTION_ADD_TO_STRING: we are adding the given character to a string token
 *     * ACTION_END_STRING: we are ending a string token
 *     * ACTION_START_VALUE: we are starting a new value token
 *     * ACTION_ADD_TO_VALUE: we are adding the given character to a value token
 *     * ACTION_MAKE_TOKEN: we are ending a single char token
 *
 * Consider this JSON string: {"quick" : 5}. When the lexer parses
 * it we first feed "{" to the lexer which, being in LEXER_STATE_IN_WS,
 * will apply the rule:
 *
 *   LEXER_STATE_IN_WS INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN ACTION_MAKE_TOKEN
 *
 * We need to let people know the lexer picked up a token! In this
 * case we are making a token of type TOKEN_TYPE_LEFT_BRACE and
 * we will push it to the JSON lexer's token stream.
 *
 * The next rule it will encounter is
 *
 *   LEXER_STATE_IN_WS INPUT_CHAR_TYPE_QUOTE ACTION_START_STRING
 *
 * This tells us that we are starting a new string token, so will create a new token
 * of type TOKEN_TYPE_STRING and store its contents in the token's StringBuilder value.
 *
 * The next characters fed into the lexer will cause the following
 * rule to fire: LEXER_STATE_IN_STRING INPUT_CHAR_TYPE_DATA ACTION_ADD_TO_STRING
 * We'll keep running this rule until we finally get a double quote, getting us into
 * LEXER_STATE_IN_STRING INPUT_CHAR_TYPE_QUOTE ACTION_END_STRING which will cause
 * us to add the Token (of type TOKEN_TYPE_STRING and with "quick" in the buffer)
 * to the lexer's token stream.
 *
 * The space is skipped, and the colon will cause the rule LEXER_STATE_IN_WS INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN
 * ACTION_MAKE_TOKEN which makes a token of type TOKEN_TYPE_COLON and pushes it on the token stream.
 * As you can imagine, for single char tokens we are done parsing.
 *
 */
public class FevJSONLexer {
    // Lexer states
    private static final int LEXER_STATE_IN_WS = 0;         // Lexer outside string, communicating to json parser
    private static final int LEXER_STATE_IN_STRING = 1;     // Lexer in string
    private static final int LEXER_STATE_IN_VALUE = 2;      // Lexer in some value like number or true/false

    // Lexer input types
    private static final int INPUT_CHAR_TYPE_QUOTE = 0;
    private static final int INPUT_CHAR_TYPE_WS = 1;
    private static final int INPUT_CHAR_TYPE_DATA = 2;
    private static final int INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN = 3;

    // Various actions we may perform while going from state to state
    private static final int ACTION_SKIP = 0;
    private static final int ACTION_START_STRING = 1;
    private static final int ACTION_ADD_TO_STRING = 2;
    private static final int ACTION_END_STRING = 3;
    private static final int ACTION_START_VALUE = 4;
    private static final int ACTION_ADD_TO_VALUE = 5;
    private static final int ACTION_MAKE_TOKEN = 6;

    /**
     * Used for error messages; an unknown code goes to Log.fatal and then returns null.
     */
    public static String getStateDescription(int state) {
        switch (state) {
            case LEXER_STATE_IN_WS:
                return "LEXER_STATE_IN_WS";
            case LEXER_STATE_IN_STRING:
                return "LEXER_STATE_IN_STRING";
            case LEXER_STATE_IN_VALUE:
                return "LEXER_STATE_IN_VALUE";
            default:
                Log.fatal("Unknown JSON Lexer state: %d", state);
        }
        return null;
    }

    public static String getInputDescription(int input) {
        switch (input) {
            case INPUT_CHAR_TYPE_QUOTE:
                return "INPUT_CHAR_TYPE_QUOTE";
            case INPUT_CHAR_TYPE_WS:
                return "INPUT_CHAR_TYPE_WS";
            case INPUT_CHAR_TYPE_DATA:
                return "INPUT_CHAR_TYPE_DATA";
            case INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN:
                return "INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN";
            default:
                Log.fatal("Unknown JSON Lexer input: %d", input);
        }
        return null;
    }

    public static String getActionDescription(int action) {
        switch (action) {
            case ACTION_SKIP:
                return "ACTION_SKIP";
            case ACTION_START_STRING:
                return "ACTION_START_STRING";
            case ACTION_ADD_TO_STRING:
                return "ACTION_ADD_TO_STRING";
            case ACTION_END_STRING:
                return "ACTION_END_STRING";
            case ACTION_START_VALUE:
                return "ACTION_START_VALUE";
            case ACTION_ADD_TO_VALUE:
                return "ACTION_ADD_TO_VALUE";
            case ACTION_MAKE_TOKEN:
                return "ACTION_MAKE_TOKEN";
            default:
                Log.fatal("Unknown JSON Lexer action: %d", action);
        }
        return null;
    }

    /**
     * One table row: in startingState, on inputCharType, perform action and move to endingState.
     */
    private static class FevJSONLexerStateMachineRule {
        private int inputCharType;
        private int startingState;
        private int action;
        private int endingState;

        public FevJSONLexerStateMachineRule(int startingState, int inputCharType, int action, int endingState) {
            this.startingState = startingState;
            this.inputCharType = inputCharType;
            this.action = action;
            this.endingState = endingState;
        }
    }

    /**
     * Feed the lexer a character. The lexer will then perform
     * an action and move to another state.
     */
    private static class FevJSONLexerInput {
        /**
         * c holds the already unescaped character, so an escape reaches the table as plain DATA.
         */
        private char c;
        private int charType;

        public FevJSONLexerInput(int charType, char c) {
            this.charType = charType;
            this.c = c;
        }
    }

    /**
     * Here is a state transition table for the FevJSON lexer
     * which varies between whitespace (ws), strings, and values
     * where values are basically anything else
     */
    public static FevJSONLexerStateMachineRule[] stateMachine = {
        // What to do if we're currently in whitespace
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_WS, INPUT_CHAR_TYPE_WS, ACTION_SKIP, LEXER_STATE_IN_WS),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_WS, INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, ACTION_MAKE_TOKEN, LEXER_STATE_IN_WS),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_WS, INPUT_CHAR_TYPE_QUOTE, ACTION_START_STRING, LEXER_STATE_IN_STRING),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_WS, INPUT_CHAR_TYPE_DATA, ACTION_START_VALUE, LEXER_STATE_IN_VALUE),

        // What to do if we're currently in a string
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_STRING, INPUT_CHAR_TYPE_QUOTE, ACTION_END_STRING, LEXER_STATE_IN_WS),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_STRING, INPUT_CHAR_TYPE_DATA, ACTION_ADD_TO_STRING, LEXER_STATE_IN_STRING),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_STRING, INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, ACTION_ADD_TO_STRING, LEXER_STATE_IN_STRING),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_STRING, INPUT_CHAR_TYPE_WS, ACTION_ADD_TO_STRING, LEXER_STATE_IN_STRING),

        // What to do if we're currently in a value (i.e. number, true, null, etc)
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_VALUE, INPUT_CHAR_TYPE_DATA, ACTION_ADD_TO_VALUE, LEXER_STATE_IN_VALUE),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_VALUE, INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, ACTION_MAKE_TOKEN, LEXER_STATE_IN_WS),
        new FevJSONLexerStateMachineRule(LEXER_STATE_IN_VALUE, INPUT_CHAR_TYPE_WS, ACTION_SKIP, LEXER_STATE_IN_WS),
    };

    // The text we're going to tokenize
    private String JSONText;

    private int currentPosition = 0;

    /**
     * getNextLexerInput also reads this to reject a backslash outside a string, so it must hold
     * the state left by the previous character.
     */
    private int currentState = LEXER_STATE_IN_WS;

    public FevJSONLexer(String JSONText) {
        this.JSONText = JSONText;
    }

    /**
     * The big daddy of all fsm's that parse JSON. From a high level we consume
     * each character out of JSON producing a lexer input. This lexer input is
     * consumed by the state machine, this looking up a rule to apply on the
     * transition table. We force the lexer state to move to the rule's final state
     * and do whatever the lexer wants to do. The end result is the final token string,
     * which the JSON parser will continue to parse so we make an object
     *
     * @return the token stream
     * @throws FevJSONParseException when he can't parse
     */
    public FevJSONLexerTokenStream parse() throws FevJSONParseException {
        FevJSONLexerTokenStream tokenStream = new FevJSONLexerTokenStream();
        FevJSONLexerToken currentToken = null;
        while (! eos()) {
            FevJSONLexerInput lexerInput = getNextLexerInput();
            FevJSONLexerStateMachineRule rule = getRule(lexerInput);
            switch (rule.action) {
                case ACTION_SKIP:
                    // In the value state, whitespace ends the value, so the pending value token is
                    // pushed here. In the whitespace state currentToken is already null.
                    if (currentToken != null) {
                        tokenStream.add(currentToken);
                        currentToken = null;
                    }
                    break;
                case ACTION_START_STRING:
                    // The opening quote is not stored, and the value starts empty, so "" yields a
                    // string token with an empty value.
                    currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_STRING, new StringBuilder());
                    break;
                case ACTION_ADD_TO_STRING:
                    // Whitespace, brackets, commas and colons inside a string land here too,
                    // because the string rules send every input but a quote to ADD_TO_STRING.
                    currentToken.getValue().append(lexerInput.c);
                    break;
                case ACTION_END_STRING:
                    tokenStream.add(currentToken);
                    currentToken = null;
                    break;
                case ACTION_START_VALUE:
                    currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_VALUE, new StringBuilder());
                    // The character that triggered the transition is the first of the value, e.g.
                    // 5 then 2 gives "52".
                    currentToken.getValue().append(lexerInput.c);
                    break;
                case ACTION_ADD_TO_VALUE:
                    currentToken.getValue().append(lexerInput.c);
                    break;
                case ACTION_MAKE_TOKEN:
                    // A value followed directly by punctuation, as in 5}, is pushed first so the
                    // token order matches the text.
                    if (currentToken != null) {
                        tokenStream.add(currentToken);
                    }
                    // Punctuation tokens carry a null value.
                    switch (lexerInput.c) {
                        case '[':
                            currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_LEFT_SQUARE_BRACKET, null);
                            break;
                        case ']':
                            currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_RIGHT_SQUARE_BRACKET, null);
                            break;
                        case '{':
                            currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_LEFT_BRACE, null);
                            break;
                        case '}':
                            currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_RIGHT_BRACE, null);
                            break;
                        case ':':
                            currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_COLON, null);
                            break;
                        case ',':
                            currentToken = new FevJSONLexerToken(FevJSONLexerToken.TOKEN_TYPE_COMMA, null);
                            break;
                        default:
                            // Reached only if getNextLexerInput classifies some other character as
                            // a single-char token.
                            throw new FevJSONParseException("invalid character for single char token: " + lexerInput.c);
                    }
                    tokenStream.add(currentToken);
                    currentToken = null;
                    break;
            }
            // The state changes after the action runs, so the action always sees the state the
            // character arrived in.
            currentState = rule.endingState;

        }
        return tokenStream;
    }

    /**
     * Linear search where the first match wins; each (state, input) pair appears at most once.
     * Pairs absent from the table, such as a quote right after a value (abc"), throw here.
     */
    private FevJSONLexerStateMachineRule getRule(FevJSONLexerInput lexerInput) throws FevJSONParseException {
        for (FevJSONLexerStateMachineRule rule : stateMachine) {
            if (
                       rule.startingState == currentState
                    && rule.inputCharType == lexerInput.charType) {
                return rule;
            }
        }
        String msg = String.format("No rule. State: %s Input: %s", getStateDescription(currentState), getInputDescription(lexerInput.charType));
        throw new FevJSONParseException(msg);
    }

    /**
     * Bounds every charAt in getNextLexerInput, including the extra reads for escapes.
     */
    private boolean eos() {
        if (currentPosition >= JSONText.length()) {
            int i = 0;
        }
        return currentPosition >= JSONText.length();
    }

    /**
     * We store a character and the char type. These lexer inputs are fed to the
     * state machine, which examines them and switches states
     * @return the character and its type
     * @throws FevJSONParseException when we hit funny stuff
     */
    private FevJSONLexerInput getNextLexerInput() throws FevJSONParseException {
        // Post-increment moves past c before it is classified; escape handling reads on from
        // there.
        char c = JSONText.charAt(currentPosition++);
        switch (c) {
            case '"':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_QUOTE, c);
            case '{':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, c);
            case '}':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, c);
            case '[':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, c);
            case ']':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, c);
            case ':':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, c);
            case ',':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_SINGLE_CHAR_TOKEN, c);
            case ' ':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_WS, c);
            case '\t':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_WS, c);
            case '\n':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_WS, c);
            case '\r':
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_WS, c);
            case '\\':
                // A backslash needs at least one following character. The state test is valid here
                // because the opening quote has already moved the lexer into
                // LEXER_STATE_IN_STRING.
                if (eos()) {
                    throw new FevJSONParseException("backslash is last char of JSON string");
                }
                if (currentState != LEXER_STATE_IN_STRING) {
                    throw new FevJSONParseException("backslash character must be in String");
                }
                c = JSONText.charAt(currentPosition++);
                switch (c) {
                    case '"':
                        // An escaped quote becomes DATA, so it is added to the string instead of
                        // closing it.
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '"');
                    case '\\':
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '\\');
                    case '/':
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '/');
                    case 'b':
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '\b');
                    case 'f':
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '\f');
                    case 'n':
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '\n');
                    case 'r':
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '\r');
                    case 't':
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, '\t');
                    case 'u':
                        if (eos()) {
                            throw new FevJSONParseException("unicode hex char hit eos");
                        }
                        char hc0 = JSONText.charAt(currentPosition++);
                        if (eos()) {
                            throw new FevJSONParseException("unicode hex char hit eos");
                        }
                        char hc1 = JSONText.charAt(currentPosition++);
                        if (eos()) {
                            throw new FevJSONParseException("unicode hex char hit eos");
                        }
                        char hc2 = JSONText.charAt(currentPosition++);
                        if (eos()) {
                            throw new FevJSONParseException("unicode hex char hit eos");
                        }
                        char hc3 = JSONText.charAt(currentPosition++);
                        // Also demands a character after the four hex digits. In a well-formed
                        // string that character is the closing quote.
                        if (eos()) {
                            throw new FevJSONParseException("unicode hex char hit eos");
                        }
                        String hex = "" + hc0 + hc1 + hc2 + hc3;
                        int codePoint = 0;
                        try {
                            codePoint = Integer.parseInt(hex, 16);
                        } catch (NumberFormatException e) {
                            throw new FevJSONParseException("Bad hex for unicode: " + hex);
                        }
                        // Four hex digits top out at FFFF, so the value fits in a char. A
                        // surrogate pair arrives as two escapes, each added as its own char.
                        return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, (char) codePoint);
                    default:
                        throw new FevJSONParseException("Unknown escape combination: \\" + c);
                }
            default:
                // Letters, digits, minus and any other character are DATA. The lexer does not
                // check that a value spells a number, true, false or null.
                return new FevJSONLexerInput(INPUT_CHAR_TYPE_DATA, c);
        }
    }
}
