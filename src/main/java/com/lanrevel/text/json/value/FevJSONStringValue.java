package com.lanrevel.text.json.value;

import com.lanrevel.text.json.parser.FevJSONLexerTokenStream;
import com.lanrevel.text.json.parser.FevJSONParseException;

public class FevJSONStringValue extends FevJSONValue
{
  public static FevJSONStringValue getJSONStringValue(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    String value = tokenStream.next().getValue().toString();
    return new FevJSONStringValue(value);
  }

  private String stringValue;

  /**
   * The text is kept as given; toString escapes its double quotes.
   */
  public FevJSONStringValue(String stringValue)
  {
    super(FevJSONValue.JSON_VALUE_TYPE_STRING);
    this.stringValue = stringValue;
  }

  /**
   * Compares against the argument as given, with no escaping applied to it.
   */
  public boolean equals(String comparisonString)
  {
    return stringValue.equals(comparisonString);
  }

  public boolean equals(FevJSONStringValue comparisonStringValue)
  {
    return stringValue.equals( comparisonStringValue.stringValue );
  }

  public String getStringValue()
  {
    return stringValue;
  }

  @Override
  public boolean equals(Object o)
  {
    if ( ( o instanceof FevJSONStringValue ) == false )
      return false;

    return equals( (FevJSONStringValue)o );
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("\"");
    // Note that string values are enclosed in double quotes (string quotes).
    // If the string part also contains a double quote then we need to escape
    // it.
    //
    sb.append( stringValue.replace("\"", "\\\"") );
    sb.append("\"");
    return sb.toString();
  }
}
