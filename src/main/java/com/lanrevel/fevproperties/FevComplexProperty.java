/*
 * Implements a named interior node of a property tree whose children, atomic or complex, are kept
 * in a FevPropertyMap keyed by their names. The path-taking methods first run parseNames, which
 * splits each argument on '/', so ("a/b", "c") and ("a", "b", "c") address the same node. The walk
 * then descends child by child, creating missing complex nodes on puts and returning null on gets.
 * Typed put methods wrap Java values in fields such as FevQuantity or FevYesNo, and the matching
 * getters check the stored field's class and fall back to a default when the path is absent.
 * Serialization brackets the name and each child's own record between start and end markers.
 */
package com.lanrevel.fevproperties;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.attachments.FevAttachments;
import com.lanrevel.fev.fevatomic.FevColorField;
import com.lanrevel.fev.fevatomic.FevYesNo;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevExecutionContextTypedObject;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.pagegraphics.FevPageGraphicsTypedObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevComplexProperty extends FevProperty 
{    
  public FevComplexProperty ()
  {
      this.propertyName = "<unnamed complex property>";
  }
  
  public FevComplexProperty (FevString newPropertyName)
  {
      // Stores the name in its URL-encoded String form, the same form used by
      // getProperty(FevString) and by older stream records.
      String propertyNameString = newPropertyName.encodeForURL();
      this.propertyName = propertyNameString;
  }
  
  public FevComplexProperty (String newPropertyName)
  {
      this.propertyName = newPropertyName;
  }
  
  public int getPropertyHandle ()
  {
      return HANDLE;
  }

  public int getSubPropertyCount ()
  {
      return this.subProperties.size();
  }
  
  
  

  public boolean contains (String... names)
  {
      // With no names, the walk never assigns a sub-property and returns null, so this returns
      // false.
      names = parseNames (names);
      FevProperty property = getSubPropertyFromParsedNames (names);
      return (property != null);
  }
  

  public void replaceOrAddProperty (FevProperty replacementProperty)
  {
      // Drops any current child under the same name before storing, so the new property fully
      // takes that key's place; the parent link is set before insertion.
      this.removeProperty (replacementProperty);
      replacementProperty.setParent(this);
      this.subProperties.put (replacementProperty.getPropertyName (), 
                              replacementProperty);                  
  }

  /*
   * put is intended for setting, adding, replacing property values
   * in the presence of the given property path. names may be
   * 
   *  property              (add/get) property 
   *  property1 property2   (add/get) /property1/property2
   *  prop1/prop property3  (add/get) /prop1/prop/property3
   *  path1/path2           (add/get) /path1/path2
   * 
   */
  
  public void putPropertyValue (FevString value, String... names)
  {
      // The FevDescription is created with a null argument and filled afterwards; getStringValue
      // reads this internal string back.
      FevDescription stringValue = new FevDescription (null);
      stringValue.setInternalStringValue(value);
      names = parseNames (names);
      this.putSubPropertyValue (names, stringValue);
  }

  public void putPropertyValue (int value, String... names)
  {
      // Both int and long values become FevQuantity fields, read back through toIntValue or
      // toLongValue by getIntValue and getLongValue.
      FevQuantity intValue = new FevQuantity (null, value);
      names = parseNames (names);
      this.putSubPropertyValue (names, intValue);
  }

  public void putPropertyValue (boolean value, String... names)
  {
      // Stored as a FevYesNo, which getBooleanValue requires when reading the value back.
      FevYesNo booleanValue = new FevYesNo (null);
      booleanValue.setValue (value);
      names = parseNames (names);
      this.putSubPropertyValue (names, booleanValue);
  }

  public void putPropertyValue (long value, String... names)
  {
      FevQuantity integerValue = new FevQuantity (null, value);
      names = parseNames (names);
      this.putSubPropertyValue (names, integerValue);
  }

  public void putPropertyValue (double value, String... names)
  {
      // Doubles are stored with the dimensionless-fraction unit, which is exactly the unit
      // getDoubleValue insists on when reading them back.
      FevQuantity units = new FevQuantity (null, value, FevUnitDefinitions.dimlessFraction);
      names = parseNames (names);
      this.putSubPropertyValue (names, units);
  }
  
  public void putPropertyValue (FevUnitValue unitValue, String... names)
  {
      FevQuantity units = new FevQuantity (null, unitValue);
      names = parseNames (names);
      this.putSubPropertyValue (names, units);      
  }

  public void putPropertyValue (FevColor colorValue, String... names)
  {
      FevColorField colorField = new FevColorField (null, colorValue);
      names = parseNames (names);
      this.putSubPropertyValue (names, colorField);            
  }

  public void putPropertyValue (FevTyped value, String... names)
  {
      names = parseNames (names);
      // The given FevTyped is stored as is; a later put to the same path must carry the same type
      // constant, or putAtomicSubPropertyValue reports a mismatch.
      this.putSubPropertyValue (names, value);
  }
  
  private void putSubPropertyValue (String[] names, FevTyped value)
  {
      // Descends through every component but the last, creating complex nodes as needed. For
      // example, {"a","b","c"} ensures that a and a/b exist as complex properties and sets atomic
      // c inside a/b. An empty array stores nothing.
      FevComplexProperty property = this;
      for ( int i = 0; i < names.length; i++ )
      {
          String name = names[ i ];
          boolean isLast = (i == (names.length-1));
          if ( isLast )
          {
              property.putAtomicSubPropertyValue (name, value);
          }
          else
          {
              property = property.getOrCreateComplexSubProperty (name);
          }
      }
  }

  /*
   * The last name component is not used as a key; the given property
   * is stored under its own name in the complex property reached by
   * the preceding components.
   */
  public void putSubProperty (FevProperty value, String... names)
  {
      // With no names nothing is stored, and with a single name the property goes directly into
      // this node.
      names = parseNames (names);
      this.putSubProperty (names, value);
  }
  private void putSubProperty (String[] names, FevProperty value)
  {
      FevComplexProperty property = this;
      for ( int i = 0; i < names.length; i++ )
      {
          String name = names[ i ];
          boolean isLast = (i == (names.length-1));
          if ( isLast )
          {
              property.replaceOrAddProperty (value);
          }
          else
          {
              property = property.getOrCreateComplexSubProperty (name);
          }
      }
  }

  
  /**
   * Creates a new atomic child when the name is free. Otherwise the existing child must be atomic
   * with a value of the same type constant, and only its value object is swapped, so the existing
   * property instance and its parent link are kept.
   */
  private void putAtomicSubPropertyValue (String name, FevTyped value)
  {
      FevProperty property = this.getProperty (name);
      if ( property == null )
      {
          FevAtomicProperty atomicProperty = new FevAtomicProperty (name, value);
          this.replaceOrAddProperty (atomicProperty);
      }
      else
      {
          if ( !property.isAtomic() )
              Log.fatal( "Getting atomic property " + name + " found complex property" );
              
          FevAtomicProperty atomicProperty = (FevAtomicProperty)property;
          if ( atomicProperty.getPropertyValue().getTypeConstant() != value.getTypeConstant() )
              Log.fatal ("Type mismatch for atomic property. Found %s expecting %s",
                         new FevType(atomicProperty.getPropertyValue().getTypeConstant()),
                         value.getType());
          atomicProperty.setPropertyValue(value);
      }
  }

  
  public FevComplexProperty getOrCreateComplexSubProperty (String name)
  {
      // A missing child is created empty and attached to this node; an existing atomic child with
      // this name is reported through Log.fatal.
      FevProperty property = this.getProperty (name);
      if (property == null)
      {
          FevComplexProperty complexProperty = new FevComplexProperty (name);
          this.replaceOrAddProperty (complexProperty);
          return complexProperty;
      }
      else if (!(property instanceof FevComplexProperty))
          Log.fatal( "Getting complex property " + name + " found atomic property" );

      return ((FevComplexProperty)property);
  }

  /**
   * Unlike the path-taking public methods, this overload skips parseNames, so a name containing
   * '/' is used as one literal child name. With no names it returns this node itself.
   */
  public FevComplexProperty getOrCreateComplexSubProperty (String... names)
  {
      FevComplexProperty property = this;
      for ( String name : names )
          property = property.getOrCreateComplexSubProperty (name);
      return property;
  }

  /*
   * getSubProperty (names) will get the subproperty as processed via the
   * path and names given. I.e. for:
   * 
   *  getSubProperty (subpath1, subpath2, subpath3, subname)
   *  
   *  ->
   *  
   *  subPath1/subPath2/subPath3/subName
   * 
   */
       
  public FevProperty getSubProperty (String... names)
  {
      names = parseNames (names);
      return getSubPropertyFromParsedNames (names);
  }

  private FevProperty getSubPropertyFromParsedNames (String[] names)
  {
      // Each component must name an existing child, and the first missing one ends the walk with
      // null. Every component but the last must be complex; for example, with {"a","b"} and an
      // atomic a, the walk reports through Log.fatal.
      FevComplexProperty property = this;
      FevProperty subProperty = null;
      for ( int i = 0; i < names.length; i++ )
      {
          String name = names[ i ];
          subProperty = property.getProperty (name);
          if ( subProperty == null )
              return null;
          
          boolean isLast = (i == (names.length-1));
          if ( !isLast )
          {
              if ( subProperty.isAtomic () )
                  Log.fatal ("Intermediate path name components must specify a complex property ",
                             getPathNameFromArray (names));
              property = (FevComplexProperty)subProperty;
          }
      }
      return subProperty;      
  }
  
  private FevString getPathNameFromArray (String[] names)
  {
      // Joins components with PATH_SEPARATOR for log messages; for example, {"a","b","c"} gives
      // "a/b/c".
      FevStringBuilder pathName = new FevStringBuilder ();
      for ( int i = 0; i < names.length; i++ )
      {
          if ( i > 0 )
              pathName.append (PATH_SEPARATOR);
          pathName.append (names[i]);
      }
      return pathName.toFevString ();
  }

  
  public FevProperty getProperty (String propertyName)
  {
      // Looks up a direct child only; the name is not split on '/'.
      return this.subProperties.get (propertyName);
  }

  public FevProperty getProperty (FevString propertyName)
  {
      return this.subProperties.get (propertyName.encodeForURL ());
  }
 
  public FevComplexProperty getComplexProperty (String propertyName)
  {
      FevProperty property = this.getProperty (propertyName);
      // A missing child yields null rather than an error; only an atomic child under this name is
      // reported.
      if ( (property != null) && (property.isAtomic ()) )
              Log.fatal ("Attempt to get complex property when it is atomic: %s", propertyName);
      return (FevComplexProperty)property;
  }

  public FevComplexProperty getComplexProperty (FevString propertyName)
  {
      return this.getComplexProperty (propertyName.encodeForURL ());
  }
  
  public FevField getPropertyFieldValue (String... name)
  {
      // Shared base of the typed getters below: it returns null when the path is absent, and
      // otherwise the stored value, which must be a FevField.
      FevTyped fev = this.getPropertyValue (name);
      if ( fev == null )
          return null;
      if ( !(fev instanceof FevField) )
          Log.fatal ("Expecting a FevField got: %s", fev);
      return (FevField)fev;
  }

  public FevAttachments getPropertyAttachmentsValue (String... name)
  {
      FevTyped fev = this.getPropertyValue (name);
      if ( fev == null )
          return null;
      if ( !(fev instanceof FevAttachments) )
          Log.fatal ("Expecting a FevAttachments got: %s", fev);
      return (FevAttachments)fev;
  }
  
  public FevPageGraphicsTypedObject getPropertyPageGraphicsValue (String... name)
  {
      FevTyped fev = this.getPropertyValue (name);
      if ( fev == null )
          return null;
      if ( !(fev instanceof FevPageGraphicsTypedObject) )
          Log.fatal ("Expecting a FevPageGraphics got: %s", fev);
      return (FevPageGraphicsTypedObject)fev;
  }

  
  public FevTyped getPropertyValue (String... name)
  {
      // getSubProperty parses the names first, so a single argument such as "a/b" reaches a nested
      // value.
      FevProperty subProperty = this.getSubProperty (name);
      if ( subProperty == null )
          return null;
      
      if ( !subProperty.isAtomic() )
          Log.fatal ("Trying to get a value from a non-atomic property " +
                     getPathNameFromArray (name) + " Property : "+ subProperty);
      FevAtomicProperty atomicProperty = (FevAtomicProperty)subProperty;
      return atomicProperty.getPropertyValue ();
  }
  
  public int getIntValue (String name, int defaultValue)
  {
      // For example, getIntValue("size", 5) returns 5 when no "size" child exists; the name may be
      // a slash path, since the lookup parses it.
      FevField field = this.getPropertyFieldValue (name);
      if ( field == null )
          return defaultValue;
      if ( !(field instanceof FevQuantity) )
          Log.fatal ("Trying to get int value from field that is not FevQuantity " + field);
      return ((FevQuantity)field).toIntValue ();
  }
  
  public int getIntValue (String fieldName)
  {
      return getIntValue (fieldName, 0);
  }


  public double getDoubleValue (String name, double defaultValue)
  {
      FevField field = this.getPropertyFieldValue (name);
      if ( field == null )
          return defaultValue;
      if ( !(field instanceof FevQuantity))
          Log.fatal ("Trying to get double value from field that is not FevQuantity " + field);
      FevQuantity value = (FevQuantity)field;
      // Only quantities stored with the dimensionless-fraction unit are accepted, matching what
      // putPropertyValue(double) writes.
      if ( !value.getUnitValue().getUnit().equals(FevUnitDefinitions.dimlessFraction))
          Log.fatal ("Trying to get double value from stored property that has non-fraction unit. (%s)", value.getUnitValue ());
          return value.toDoubleValue ();
  }

  public double getDoubleValue (String fieldName)
  {
      return getDoubleValue (fieldName, 0.0);
  }
  
  public boolean getBooleanValue (String fieldName)
  {
      return getBooleanValue (fieldName, false);
  }
  
  public boolean getBooleanValue (String name, boolean defaultValue)
  {
      FevField field = this.getPropertyFieldValue (name);
      if ( field == null )
          return defaultValue;
      if ( !(field instanceof FevYesNo) )
          Log.fatal ("Trying to get boolean value from field that is not FevYesNo " + field);
      FevYesNo value = (FevYesNo)field;
      return value.toBooleanValue ();
  }
  
  public long getLongValue (String fieldName, long defaultValue)
  {
      FevField field = this.getPropertyFieldValue (fieldName);
      if ( field == null )
          return defaultValue;
      if ( !(field instanceof FevQuantity) )
          Log.fatal ("Trying to get int value from field that is not FevQuantity " + field);
      return ((FevQuantity)field).toLongValue ();
  }

  public long getLongValue (String fieldName)
  {
      return getLongValue (fieldName, 0);
  }
  
  public FevString getStringValue (String fieldName, FevString defaultValue)
  {
      FevField field = this.getPropertyFieldValue (fieldName);
      if ( field == null )
          return defaultValue;
      if ( !(field instanceof FevDescription) )
          Log.fatal ("Trying to get string value from field that is not FevDescription " + field);
      return ((FevDescription)field).getInternalStringValue ();
  }

  public FevString getStringValue (String fieldName)
  {
      return getStringValue (fieldName, FevString.EMPTY);
  }
  
  public FevUnitValue getUnitValue (String fieldName, FevUnitValue defaultValue)
  {
      FevField field = this.getPropertyFieldValue (fieldName);
      if ( field == null )
          return defaultValue;
      if ( !(field instanceof FevQuantity) )
          Log.fatal ("Trying to get unit value from field that is not FevQuantity " + field);
      return ((FevQuantity)field).getUnitValue ();
  }

    
  public FevUnitValue getUnitValue (String fieldName)
  {
      // An absent value defaults to an integer unit value of zero.
      return getUnitValue (fieldName, FevUnitValue.getIntegerValue (0));
  }
  
  public FevColor getColorValue (String fieldName)
  {
      FevField field = this.getPropertyFieldValue (fieldName);
      // An absent color defaults to black; the two-argument overload lets callers choose the
      // default.
      if ( field == null )
          return FevColor.Color_Fev_Black;
      if ( !(field instanceof FevColorField) )
          Log.fatal ("Trying to get color value from field that is not FevColorField " + field);
      return ((FevColorField)field).getValue ();
  }
  
  public FevColor getColorValue (String fieldName, FevColor defaultColor)
  {
      FevField field = this.getPropertyFieldValue (fieldName);
      if ( field == null )
          return defaultColor;
      if ( !(field instanceof FevColorField) )
          Log.fatal ("Trying to get color value from field that is not FevColorField " + field);
      return ((FevColorField)field).getValue ();
  }
  
  public FevExecutionContext getExecutionContextValue (String fieldName, FevExecutionContext defaultExecutionContext)
  {
      // Uses getPropertyValue directly, so no FevField check is made; the stored value must
      // instead be a FevExecutionContextTypedObject.
      FevTyped value = this.getPropertyValue (fieldName);
      if ( value == null )
          return defaultExecutionContext;
      if ( !(value instanceof FevExecutionContextTypedObject) )
          Log.fatal ("Trying to get execution context value from typed value that is not FevExecutionTypedObject ", value);
      FevExecutionContextTypedObject context = (FevExecutionContextTypedObject)value;
      return context.getExecutionContext ();
  }

  public Iterator<FevProperty> getSubPropertyIterator ()
  {
      return this.subProperties.properties ().iterator ();
  }
  
  public void removeProperty (String propertyName)
  {
      this.subProperties.remove (propertyName);
  }
 
  private void removeProperty (FevProperty property)
  {
      // Keyed by the property's own name, which is why replaceOrAddProperty can clear a same-named
      // child before adding.
      this.subProperties.remove(property.getPropertyName());
  }
  
  public FevComplexProperty copy ()
  {
      // Builds the duplicate from each child's copy(); replaceOrAddProperty also sets each copied
      // child's parent to the new node.
      FevComplexProperty copiedFevProperty = new FevComplexProperty(this.propertyName);
      Iterator<FevProperty> properties = this.getSubPropertyIterator ();
      while ( properties.hasNext () )
      {
          FevProperty property = properties.next ();
          copiedFevProperty.replaceOrAddProperty (property.copy ());
      }
      return copiedFevProperty;
  }
  
  public void write (FevOutputStream stream)
    throws FevStreamException
  {
      // The start marker, version byte and name mirror read's newer layout. Children follow in
      // iterator order, each written with its own markers, and the end marker closes the list.
      stream.writeMarker ((short) 11204);
      stream.writeByte (this.version);
      stream.writeString(this.propertyName);
      Iterator<FevProperty> properties = this.getSubPropertyIterator ();
      while ( properties.hasNext () )
      {
          FevProperty property = properties.next ();
          property.write (stream);
      }
      
      stream.writeMarker ((short) 11201);
  }

  public void read (FevInputStream stream)
    throws FevStreamException
  {
      // If the stream does not begin with either accepted start marker, nothing is consumed, and
      // this node keeps its current name and children.
      if (!stream.testMarker ((short) 11200, (short) 11204))
              return;
      short marker = stream.readMarker ((short) 11200, (short) 11204);
      // marker 11200: older format with a FevString name and no version byte
      if ( marker == 11200 )
      {
        FevString nameString = stream.readFevString ();
        this.propertyName = nameString.encodeForURL ();
      }
      else
      {
          this.version = stream.readByte ();
          this.propertyName = stream.readString ();
      }

	  // Children are read until the end marker is seen. FevProperty's factory builds each one, so
	  // it can be atomic or complex, and a duplicate name in the stream replaces the earlier
	  // child.
	  while ( !stream.testMarker ((short) 11201) ) 
	  {
          FevProperty subProperty = FevProperty.constructPropertyFromInputStream (stream);
          this.replaceOrAddProperty (subProperty);
          subProperty.setParent(this);
      }

      // Consumes the end marker that the loop only tested for.
      stream.readMarker((short) 11201);
  }


  private String[] parseNames (String[] names)
  {

      // For example, {"prop1/prop", "property3"} yields {"prop1", "prop", "property3"}; an empty
      // input array yields an empty array.
      ArrayList<String> parsedNames = new ArrayList<String> ();
      for ( int i = 0; i < names.length; i++ )
      {
          addNamesToArrayList (parsedNames, names[ i ]);
      }
      String[] parsedNameArray = new String[parsedNames.size ()];
      for ( int i = 0; i < parsedNameArray.length; i++ )
          parsedNameArray[ i ] = parsedNames.get (i);
      return parsedNameArray;
  }

  private void addNamesToArrayList (ArrayList<String> arrayList, String namePath)
  {
      // A name without a separator is added unchanged, skipping the tokenizer.
      if ( namePath.indexOf (PATH_SEPARATOR) == -1 )
      {
          arrayList.add (namePath);
          return;
      }
      FevStringTokenizer stringTokenizer = new FevStringTokenizer (new FevString(namePath), new FevChar(PATH_SEPARATOR));
      while ( stringTokenizer.hasMoreTokens () )
      {
          FevString pathName = stringTokenizer.nextToken ();
          arrayList.add (pathName.toString ());
      }
  }

  public void dump (int indentWidth)
  {
      // Each nesting level adds three spaces, so a grandchild is indented by indentWidth + 6.
      FevString spaces = FevString.getCharRepetition (FevChar.SPACE, indentWidth);
      Log.info (spaces.concat (this.getFevStringPropertyName ()));
      Iterator<FevProperty> properties = this.getSubPropertyIterator ();
      while ( properties.hasNext () )
      {
          FevProperty subProperty = properties.next ();
          subProperty.dump (indentWidth + 3);
      }
  }
  
  public static FevComplexProperty constructComplexPropertyFromInputStream (FevInputStream stream)
    throws FevStreamException
  {
	  FevComplexProperty complexProperty = null;
      try
      {
          // Reads whatever property the stream holds and turns a failed cast into a
          // FevStreamException, so callers see a stream error when an atomic property appears
          // where a complex one is expected.
          complexProperty = (FevComplexProperty)constructPropertyFromInputStream (stream);
      }
      catch (ClassCastException cce)
      {
          throw new FevStreamException ("Expecting a complex property in stream, found an atomic property");
      }
      return complexProperty;
  }

  public FevString
  toFevString()
  {
    FevStringBuilder sb = new FevStringBuilder();
    // Produces one "name: value" line per direct child using the child's toString. An atomic child
    // prints only its value, and a null entry prints NULL.
    Iterator<String> keys = this.subProperties.names().iterator();
	while (keys.hasNext())
    {
      String next     = keys.next();
      FevProperty fev = this.subProperties.get(next);
      if (fev == null)
      {
        sb.append(next);
        sb.append(": NULL ");
        sb.append("\n");
      }
      else
      {
        sb.append(next);
        sb.append(": ");
        sb.append(fev.toString());
        sb.append("\n");
      }
    }
    return (sb.toFevString());
  }

  public String
  toString()
  {
    return (this.toFevString().toString());
  }

  /**
   * As in FevAtomicProperty, this stays at CURRENT_VERSION unless read loads a newer-layout
   * record.
   */
  private byte version = CURRENT_VERSION;
  private static final byte CURRENT_VERSION = 0;

  /**
   * Used by parseNames to split paths and by getPathNameFromArray to join them again.
   */
  public static final char PATH_SEPARATOR = '/';

  /**
   * Keyed by each child's property name; replaceOrAddProperty keeps the key in step with the
   * child's own name.
   */
  private FevPropertyMap subProperties    = new FevPropertyMap();
  /**
   * Returned by getPropertyHandle; FevAtomicProperty returns 0 instead.
   */
  private static final int HANDLE         = 1;
}
