/*
 * Represents the JSON literals true, false and null as one of three int codes. The static parser
 * reads one bare-text token and maps its exact text to a code. The boolean constructor covers only
 * true and false, and toString turns the code back into the literal.
 */
package com.lanrevel.text.json.value;

import com.lanrevel.text.json.parser.FevJSONLexerToken;
import com.lanrevel.text.json.parser.FevJSONLexerTokenStream;
import com.lanrevel.text.json.parser.FevJSONParseException;
import com.lanrevel.util.Log;

public class FevJSONConstantValue extends FevJSONValue
{
  public static final int JSON_CONSTANT_TYPE_TRUE = 0;
  public static final int JSON_CONSTANT_TYPE_FALSE = 1;
  public static final int JSON_CONSTANT_TYPE_NULL = 2;

  /**
   * Consumes the token even when its text matches none of the three words. Matching is exact and
   * case-sensitive, so "True" throws FevJSONParseException.
   */
  public static FevJSONConstantValue getFevJSONConstantValue(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    FevJSONLexerToken token = tokenStream.next();
    String value = token.getValue().toString();
    if ( value.equals("true") )
      return new FevJSONConstantValue(FevJSONConstantValue.JSON_CONSTANT_TYPE_TRUE);
    if ( value.equals("false") )
      return new FevJSONConstantValue(FevJSONConstantValue.JSON_CONSTANT_TYPE_FALSE);
    if ( value.equals("null") )
      return new FevJSONConstantValue(FevJSONConstantValue.JSON_CONSTANT_TYPE_NULL);

    throw new FevJSONParseException( String.format("Expecting true, false or null. Got: %s", token) );
  }

  private int constantType;

  public FevJSONConstantValue(int constantType)
  {
    super(FevJSONValue.JSON_VALUE_TYPE_CONSTANT);
    this.constantType = constantType;
  }

  public FevJSONConstantValue(boolean booleanValue)
  {
    super(FevJSONValue.JSON_VALUE_TYPE_CONSTANT);
    if ( booleanValue )
      constantType = FevJSONConstantValue.JSON_CONSTANT_TYPE_TRUE;
    else
      constantType = FevJSONConstantValue.JSON_CONSTANT_TYPE_FALSE;
  }

  /**
   * Only the true code gives true; false and null both give false.
   */
  public boolean isTrue()
  {
    return constantType == JSON_CONSTANT_TYPE_TRUE;
  }

  @Override
  public String toString()
  {
    switch ( constantType )
    {
      case JSON_CONSTANT_TYPE_FALSE:
        return "false";
      case JSON_CONSTANT_TYPE_TRUE:
        return "true";
      case JSON_CONSTANT_TYPE_NULL:
        return "null";
    }
    Log.fatal("Unknown JSON constant type: %d", constantType);
    return null;
  }
}
