/*
 * Represents a JSON array as an ordered list of values. getJSONArrayValue parses the bracketed
 * list from a lexer token stream and hands each element to FevJSONValue.readValue, so nested
 * objects and arrays recurse into their own parsers. The typed getters and getObjects report
 * through Log.fatal when an element has another type. toString renders the array on one line, and
 * dump renders it one element block per line.
 */
package com.lanrevel.text.json.value;

import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.parser.FevJSONLexerTokenStream;
import com.lanrevel.text.json.parser.FevJSONParseException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevJSONArrayValue extends FevJSONValue
{
  /**
   * Expects the stream to sit on the opening bracket. The loop stops as soon as the next token is
   * the closing bracket, so "[]" builds an empty array and the loop body never runs.
   */
  public static FevJSONArrayValue getJSONArrayValue(FevJSONLexerTokenStream tokenStream) throws FevJSONParseException
  {
    FevJSONArrayValue arrayValue = new FevJSONArrayValue();
    tokenStream.consume(4); // left bracket
    boolean first = true;
    while ( tokenStream.peek().getTokenType() != 5 ) // right bracket
    {
      // A comma is required before every element except the first, so "[1,2]" reads 1, then the
      // comma, then 2.
      if (first == false)
        tokenStream.consume(3); // comma
      first = false;
      FevJSONValue value = FevJSONValue.readValue(tokenStream);
      arrayValue.add(value);
    }
    tokenStream.consume(5);
    return arrayValue;
  }

  private ArrayList< FevJSONValue > values;

  public FevJSONArrayValue()
  {
    super(FevJSONValue.JSON_VALUE_TYPE_ARRAY);
    values = new ArrayList< FevJSONValue >();
  }

  public void add(FevJSONValue value)
  {
    values.add(value);
  }

  public void prepend(FevJSONValue value)
  {
    values.add(0, value);
  }


  /**
   * Appends the other array's elements one by one. They are taken through getObjects, so each of
   * them must be an object value.
   */
  public void add(FevJSONArrayValue arrayValue)
  {
    ArrayList<FevJSONObjectValue> objects = arrayValue.getObjects();
    for ( FevJSONObjectValue object: objects )
      values.add( object );
  }

  public FevJSONValue get(int index)
  {
    return values.get(index);
  }

  public FevJSONObjectValue getObjectValue(int index)
  {
    FevJSONValue value = get(index);
    if( !(value instanceof FevJSONObjectValue) )
      Log.fatal("Expecting FevJSONObjectValue. Found: %s", value.getClassName());
    return (FevJSONObjectValue)value;
  }

  public String getStringValue(int index)
  {
    FevJSONValue value = values.get(index);
    if( !(value instanceof FevJSONStringValue) )
      Log.fatal("Expecting FevJSONStringValue. Found: %s", value.getClassName() );
    return ((FevJSONStringValue) value).getStringValue();
  }

  /**
   * Returns the first element whose member name has the string text value, or null if none does.
   * Every element is cast to an object, so the array must hold only objects. A member that is
   * missing or not a string never matches.
   */
  public FevJSONObjectValue find(String name, String value)
  {
    for ( FevJSONValue jsonValue: values )
    {
      FevJSONObjectValue objectValue = (FevJSONObjectValue) jsonValue;
      String objectValueForName = objectValue.getStringValue(name);
      if ( objectValueForName != null && objectValueForName.equals(value) )
        return objectValue;
    }
    return null;
  }

  public int size()
  {
    return values.size();
  }

  /**
   * Returns the backing list itself, so changes made through it alter this array.
   */
  public ArrayList<FevJSONValue> getValues()
  {
    return values;
  }

  public ArrayList<FevJSONObjectValue> getObjects()
  {
    ArrayList<FevJSONObjectValue> objects = new ArrayList<FevJSONObjectValue>();
    for( FevJSONValue value: values )
    {
      if ( !(value instanceof FevJSONObjectValue) )
        Log.fatal("Expecting FevJSONEObjectValue. Found: %s", value.getClassName());
      objects.add( (FevJSONObjectValue)value );
    }
    return objects;
  }


  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    boolean first = true;
    for ( FevJSONValue value: values )
    {
      if ( !first )
        sb.append(',');
      first = false;
      sb.append( value.toString() );
    }
    sb.append(']');
    return sb.toString();
  }

  @Override
  public void dump(ArrayList<String> dumpStrings, int indent)
  {
    String indentString = FevString.getCharRepetition(FevChar.SPACE, indent).toString();
    dumpStrings.add( indentString + "[" );

    boolean first = true;
    // Before each element after the first, a comma is appended to the last line already emitted,
    // which is the closing line of the previous element. For example, the array holding 1 and 2
    // gives "  1," then "  2", since children are indented two more spaces.
    for ( FevJSONValue value: values )
    {
      if ( !first )
        dumpStrings.set( dumpStrings.size()-1, dumpStrings.get( dumpStrings.size()-1 ) + "," );
      first = false;
      value.dump( dumpStrings, indent+2 );
    }

    dumpStrings.add( indentString + "]" );
  }
}
