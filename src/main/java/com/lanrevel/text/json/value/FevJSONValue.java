/*
 * Serves as the base of the JSON value types, each of which passes its type code to the
 * constructor. readValue looks at the next token without consuming it and dispatches to the
 * matching subclass parser, which consumes the tokens it needs. The object and array parsers call
 * readValue again for each nested value. The default dump emits a single line of toString output,
 * and the object and array types override it with multi-line layouts.
 */
package com.lanrevel.text.json.value;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.parser.FevJSONLexerToken;
import com.lanrevel.text.json.parser.FevJSONLexerTokenStream;
import com.lanrevel.text.json.parser.FevJSONParseException;

import java.util.ArrayList;

public abstract class FevJSONValue extends FevObject
{
  public static final int JSON_VALUE_TYPE_STRING = 0;
  public static final int JSON_VALUE_TYPE_NUMBER = 1;
  public static final int JSON_VALUE_TYPE_OBJECT = 2;
  public static final int JSON_VALUE_TYPE_ARRAY = 3;
  public static final int JSON_VALUE_TYPE_CONSTANT = 4;

  public static FevJSONValue readValue(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    FevJSONLexerToken token = tokenStream.peek();
    switch( token.getTokenType() )
    {
      case 0: // left brace
        return FevJSONObjectValue.getJSONObjectValue(tokenStream);
      case 4: // left bracket
        return FevJSONArrayValue.getJSONArrayValue(tokenStream);
      case 6: // quoted string
        return FevJSONStringValue.getJSONStringValue(tokenStream);
      // Bare text that starts with a digit or '-' is read as a number, so "12" and "-5" go to the
      // number parser, while "true" or "null" go to the constant parser.
      case 7: // bare text: number or constant
      {
        char firstChar = token.getValue().toString().charAt(0);
        if ( Character.isDigit(firstChar) || firstChar == '-' )
          return FevJSONNumberValue.getFevJSONNumberValue(tokenStream);
        else
          return FevJSONConstantValue.getFevJSONConstantValue(tokenStream);
      }
    }
    // Any other token type, such as a comma or closing bracket where a value should start, is
    // rejected here.
    throw new FevJSONParseException("unknown token type: " + token.getTokenType() );
  }

  /**
   * Advances one token without checking its type.
   */
  protected void consumeLeftBrace(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    tokenStream.next();
  }

  protected void consumeRightBrace(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    tokenStream.next();
  }

  private int valueType;

  public FevJSONValue(int valueType)
  {
    this.valueType = valueType;
  }

  public void dump(ArrayList<String> dumpStrings, int indent)
  {
    String indentString = FevString.getCharRepetition(FevChar.SPACE, indent).toString();
    dumpStrings.add(indentString + toString());
  }
}
