/*
 * Represents a JSON object as a list of name/value pairs kept in insertion order.
 * getJSONObjectValue parses the members, reading each name as a string token and each value
 * through FevJSONValue.readValue. Every add overload replaces a member of the same name by
 * removing it and appending the new pair, so names stay unique. Lookups scan the list linearly,
 * and the typed getters return null or -1 for absent members.
 */
package com.lanrevel.text.json.value;

import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.parser.FevJSONLexerTokenStream;
import com.lanrevel.text.json.parser.FevJSONParseException;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevJSONObjectValue extends FevJSONValue
{
  /**
   * An exhausted stream yields an empty object without consuming anything. Otherwise the stream
   * must sit on the opening brace, and each member is read as name, colon, value, with a comma
   * before every member after the first.
   */
  public static FevJSONObjectValue getJSONObjectValue(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    FevJSONObjectValue objectValue = new FevJSONObjectValue();
    if ( !tokenStream.hasNext() )
      return objectValue;
    tokenStream.consume(0); // left brace
    boolean first = true;
    while( tokenStream.peek().getTokenType() != 1 ) // right brace
    {
      if (first == false)
        tokenStream.consume(3); // comma
      first = false;
      FevJSONStringValue stringValue = FevJSONStringValue.getJSONStringValue(tokenStream);
      tokenStream.consume(2); // colon
      FevJSONValue value = FevJSONValue.readValue(tokenStream);
      objectValue.add(stringValue, value);
    }
    tokenStream.consume(1);
    return objectValue;
  }

  private ArrayList< FevPair< FevJSONStringValue, FevJSONValue > > namedValues;

  public FevJSONObjectValue()
  {
    super(FevJSONValue.JSON_VALUE_TYPE_OBJECT);
    namedValues = new ArrayList< FevPair< FevJSONStringValue, FevJSONValue > >();
  }

  /**
   * Builds and returns a new object without the named member and leaves this object unchanged. The
   * remaining values are the same instances as here, and their names are rebuilt as new string
   * values.
   */
  public FevJSONObjectValue removeValue(String key)
  {
    FevJSONObjectValue jsonObjectValue = new FevJSONObjectValue();
    for ( FevPair<FevJSONStringValue,FevJSONValue> value: namedValues )
    {
      if ( value.getFirst().getStringValue().equals(key) == false )
        jsonObjectValue.add( value.getFirst().getStringValue(), value.getSecond() );
    }
    return jsonObjectValue;
  }

  /**
   * Works like removeValue but drops every member whose name contains probeString anywhere.
   */
  public FevJSONObjectValue removeAllValuesThatContainsString( String probeString )
  {
    FevJSONObjectValue jsonObjectValue = new FevJSONObjectValue();
    for ( FevPair<FevJSONStringValue,FevJSONValue> value: namedValues )
    {
      if ( value.getFirst().getStringValue().contains(probeString) == false )
        jsonObjectValue.add( value.getFirst().getStringValue(), value.getSecond() );
    }
    return jsonObjectValue;
  }

  /**
   * Stops at the first match; because add keeps names unique, one removal is enough.
   */
  public void removeValueFromThis(String key)
  {
    for( int i = 0; i < namedValues.size(); i++ )
    {
      FevPair<FevJSONStringValue,FevJSONValue> value = namedValues.get(i);
      if ( value.getFirst().getStringValue().equals(key) )
      {
        namedValues.remove(i);
        return;
      }
    }
  }

  /**
   * Replacing a member moves its name to the end: adding "a", then "b", then "a" again leaves the
   * order b, a.
   */
  public void add(FevJSONStringValue string, FevJSONValue value)
  {
    if ( getValue(string.getStringValue()) != null )
      removeValueFromThis( string.getStringValue() );
    namedValues.add( new FevPair<FevJSONStringValue,FevJSONValue>(string, value) );
  }

  public void add(String name, FevJSONValue value)
  {
    if ( getValue(name) != null )
      removeValueFromThis(name);
    namedValues.add( new FevPair<FevJSONStringValue,FevJSONValue>(new FevJSONStringValue(name), value) );
  }

  public void add(String name, FevString value)
  {
    if ( getValue(name) != null )
      removeValueFromThis(name);
    add( new FevJSONStringValue(name), new FevJSONStringValue( value.toString() ) );
  }

  public void add(String name, String value)
  {
    if ( getValue(name) != null )
      removeValueFromThis(name);
    add( new FevJSONStringValue(name), new FevJSONStringValue(value) );
  }

  public void add(String name, boolean value)
  {
    if ( getValue(name) != null )
      removeValueFromThis(name);
    add( new FevJSONStringValue(name), new FevJSONConstantValue(value) );
  }

  public void add(String name, int value)
  {
    if ( getValue(name) != null )
      removeValueFromThis(name);
    add( new FevJSONStringValue(name), new FevJSONNumberValue(value) );
  }

  /**
   * Compares against the raw name text, not the quoted form, and returns null when no member
   * matches.
   */
  public FevJSONValue getValue(String valueName)
  {
    for( FevPair< FevJSONStringValue, FevJSONValue > pair: namedValues )
    {
      FevJSONStringValue nameValue = pair.getFirst();
      if ( nameValue.equals(valueName) )
        return pair.getSecond();
    }
    return null;
  }

  /**
   * Returns null for a missing member; a member of another type is reported through Log.fatal.
   */
  public FevJSONObjectValue getObjectValue(String valueName)
  {
    FevJSONValue value = getValue(valueName);
    if ( value == null )
      return null;
    if( !(value instanceof FevJSONObjectValue) )
    {
      String desc = "null";
      if ( value != null )
        desc = value.getClassName();
      Log.fatal("Expecting FevJSONObjectValue. Found: %s", desc);
    }
    return (FevJSONObjectValue)value;
  }

  public FevJSONArrayValue getArrayValue(String valueName)
  {
    FevJSONValue value = getValue(valueName);
    if( !(value instanceof FevJSONArrayValue) )
      Log.fatal("Expecting FevJSONArrayValue. Found: %s", value.getClassName());
    return (FevJSONArrayValue)value;
  }

  public String getStringValue(String valueName)
  {
    FevJSONValue value = getValue(valueName);
    if ( value == null )
      return null;

    if ( value instanceof FevJSONStringValue )
    {
      FevJSONStringValue stringValue = (FevJSONStringValue) value;
      return stringValue.getStringValue();
    }

    // Other JSON value types are not handled; return a null reference.
    //
    return null;
  }

  /**
   * Returns -1 for a missing member, for a non-number member and for a stored -1 alike, so callers
   * cannot tell these cases apart. A number with a fraction or exponent is reported by
   * getIntValue.
   */
  public int getIntValue(String valueName)
  {
    FevJSONValue value = getValue(valueName);
    if ( value == null )
      return -1;

    if ( value instanceof FevJSONNumberValue )
    {
      FevJSONNumberValue numberValue = (FevJSONNumberValue) value;
      return numberValue.getIntValue();
    }

    // Other JSON value types are not handled; return -1.
    //
    return -1;
  }

  public ArrayList<String> getNames()
  {
    ArrayList<String> names = new ArrayList<String>();
    for( FevPair< FevJSONStringValue, FevJSONValue > pair: namedValues )
      names.add( pair.getFirst().getStringValue() );
    return names;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append('{');
    boolean first = true;
    for ( FevPair< FevJSONStringValue, FevJSONValue > member: namedValues )
    {
      if ( !first )
        sb.append(',');
      first = false;
      sb.append( member.getFirst().toString() );
      sb.append(':');
      sb.append( member.getSecond().toString() );
    }
    sb.append('}');

    return sb.toString();
  }

  /**
   * Each value is first dumped on its own at indent 0. Its first line is then prefixed with the
   * indent, four spaces, the quoted name and " : ", and its later lines get enough spaces to line
   * up under the value's first character.
   */
  @Override
  public void dump(ArrayList<String> dumpStrings, int indent)
  {
    String indentString = FevString.getCharRepetition(FevChar.SPACE, indent).toString();
    dumpStrings.add( indentString + "{" );

    boolean first = true;
    for ( FevPair< FevJSONStringValue, FevJSONValue > pair: namedValues )
    {
      // As in the array dump, the comma is appended to the last line emitted for the previous
      // member.
      if ( !first )
        dumpStrings.set( dumpStrings.size()-1, dumpStrings.get( dumpStrings.size()-1 ) + "," );
      first = false;
      String name = pair.getFirst().toString();
      // The 3 covers " : ". For name ab at indent 0, the quoted name has length 4, so nextIndent
      // is 7. Continuation lines then get 4 + 7 = 11 spaces, which matches the 4 + 4 + 3
      // characters before the value on the first line.
      int nextIndent = indent + name.length() + 3;
      ArrayList<String> valueDump = new ArrayList<String>();
      FevJSONValue value = pair.getSecond();
      value.dump(valueDump, 0);
      String nextIndentString = FevString.getCharRepetition(FevChar.SPACE, nextIndent).toString();
      String valueIndentString = FevString.getCharRepetition(FevChar.SPACE, 4).toString();
      boolean firstValueDumpString = true;
      for( String vd: valueDump )
      {
        String s = null;
        if ( firstValueDumpString )
          s = indentString + valueIndentString + name + " : " + vd;
        else
          s = valueIndentString + nextIndentString + vd;
        dumpStrings.add( s );
        firstValueDumpString = false;
      }
    }

    dumpStrings.add( indentString + "}" );
  }

  /**
   * Prints the indent-0 dump of this object to standard output, one line per string.
   */
  public void dump()
  {
    ArrayList<String> strings = new ArrayList<String>();
    dump(strings, 0);
    for( String s: strings )
      System.out.println(s);
  }
}
