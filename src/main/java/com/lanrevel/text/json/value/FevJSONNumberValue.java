/*
 * Parses a JSON number token into integer, fraction and exponent parts held as longs. It also
 * keeps a count of leading zeros in the fraction and a sign flag for negative zero. getIntValue
 * converts back to an int only for plain integers in range, and toString rebuilds the text from
 * the parts.
 */
package com.lanrevel.text.json.value;

import com.lanrevel.text.json.parser.FevJSONLexerToken;
import com.lanrevel.text.json.parser.FevJSONLexerTokenStream;
import com.lanrevel.text.json.parser.FevJSONParseException;
import com.lanrevel.util.Log;

public class FevJSONNumberValue extends FevJSONValue
{
  public static FevJSONNumberValue getFevJSONNumberValue(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    FevJSONLexerToken token = tokenStream.next();
    StringBuilder sb = token.getValue();
    String value = sb.toString();
    String exponentString = "";
    long integer = 0;
    long fraction = 0;
    long exponent = 0;
    int fractionZeros = 0;

    int exponentPosition1 = value.indexOf('E');
    int exponentPosition2 = value.indexOf('e');

    // A token may carry 'E' or 'e' but not both. When one is present, Math.max picks its index,
    // because the absent one is -1.
    if ( exponentPosition1 >= 0 && exponentPosition2 >= 0 )
      throw new FevJSONParseException( "number has two exponent indicators" );

    if ( exponentPosition1 >= 0 || exponentPosition2 >= 0 )
    {
      int exponentPosition = Math.max(exponentPosition1, exponentPosition2);
      exponentString = value.substring(exponentPosition+1);
      value = value.substring(0, exponentPosition);
      exponent = Long.parseLong(exponentString);
    }

    int decimalPointPosition = value.indexOf('.');
    if ( decimalPointPosition >= 0 )
    {
      String fractionString = value.substring(decimalPointPosition+1);
      value = value.substring(0, decimalPointPosition);
      if (fractionString.length() > 0)
      {
        fraction = Long.parseLong(fractionString);
        // Counts the fraction's leading zeros, which Long.parseLong drops, but always leaves the
        // last digit. So "05" gives 1 zero and fraction 5, while "0" gives 0 zeros and fraction 0.
        while ( fractionZeros < fractionString.length() - 1 && fractionString.charAt(fractionZeros) == '0' )
          fractionZeros++;
      }
    }
    integer = Long.parseLong(value);

    FevJSONNumberValue result = new FevJSONNumberValue(integer, fraction, exponent);
    result.fractionZeros = fractionZeros;
    // Long.parseLong("-0") yields 0 and loses the sign, so the flag records it. For nonzero values
    // the sign is already carried by integer.
    result.negative = value.startsWith("-");
    return result;
  }

  private long integer;
  private long fraction;
  private long exponent;
  private int fractionZeros;
  private boolean negative;

  public FevJSONNumberValue(long integer, long fraction, long exponent)
  {
    super(FevJSONValue.JSON_VALUE_TYPE_NUMBER);
    this.integer = integer;
    this.fraction = fraction;
    this.exponent = exponent;
  }

  public FevJSONNumberValue(int integer)
  {
    this(integer, 0, 0);
  }

  public int getIntValue()
  {
    if ( fraction != 0 || exponent != 0 )
      Log.fatal("JSONNumberValue is not an integer: %s", toString());
    if ( integer > Integer.MAX_VALUE || integer < Integer.MIN_VALUE )
      Log.fatal("JSONNumberValue cannot be converted to an int: %d", integer);
    return (int)integer;
  }

  /**
   * Worked trace: "-0.05E3" parses to exponent 3, fraction 5 with one leading zero, integer 0 and
   * negative true, and it prints back as "-0.05E3". A zero fraction prints nothing, so "2.0"
   * prints as "2".
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if ( negative && integer == 0 )
      sb.append( '-' );
    sb.append(integer);
    if ( fraction > 0 )
    {
      sb.append( '.' );
      for ( int i = 0; i < fractionZeros; i++ )
        sb.append( '0' );
      sb.append( fraction );
    }
    if ( exponent != 0 )
    {
      sb.append( 'E' );
      sb.append( exponent );
    }
    return sb.toString();
  }
}
