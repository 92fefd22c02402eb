/*
 * Holds one named leaf value in a property tree, pairing a name inherited from FevProperty with a
 * single FevTyped value. The value is either supplied directly or created empty from a type
 * through getNewFieldInstance. write emits a start marker, a version byte, the name, the value and
 * an end marker. read accepts that layout or an older one, in which the start marker is followed
 * by a FevString name and no version byte, and then rebuilds the value through FevTyped's stream
 * factory.
 */
package com.lanrevel.fevproperties;

import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAtomicProperty extends FevProperty 
{
    /**
     * Stays at CURRENT_VERSION unless read loads a newer-layout record; older-layout records leave
     * it unchanged, and write emits it either way.
     */
    private byte version = CURRENT_VERSION;
    private static final byte CURRENT_VERSION = 0;
    
    private FevTyped   propertyValue;
  
    /*
     * ***************************************************************************
     * constructor
     * ***************************************************************************
     */
  
    public static FevAtomicProperty constructStringProperty (String stringPropertyName)
    {
        // Delegates to the FevType constructor, so the initial value is a new empty field instance
        // of that type rather than a supplied value.
        return (new FevAtomicProperty (stringPropertyName,
                                       new FevType (33)));
    }

    public FevAtomicProperty ()
    {
    }
    
    public FevAtomicProperty (String newPropertyName, FevTyped initialValue)
    {
        this.setPropertyName(newPropertyName);
        this.setPropertyValue(initialValue);
    }

    public FevAtomicProperty (String newPropertyName, FevType initialValueType)
    {
        this.setPropertyName (newPropertyName);
        this.setPropertyValue (initialValueType.getNewFieldInstance ());
    }

    public FevAtomicProperty (String newPropertyName, int type)
    {
        this.setPropertyName (newPropertyName);
        this.setPropertyValue (new FevType(type).getNewFieldInstance());
    }

    
    public int getPropertyHandle ()
    {
        return HANDLE;
    }

    public FevTyped getPropertyValue ()
    {
        return this.propertyValue;
    }
    
    public void setPropertyValue (FevTyped newValue)
    {
        this.propertyValue = newValue;
    }

    public FevAtomicProperty copy ()
    {
        FevAtomicProperty copiedFevProperty = new FevAtomicProperty();
        copiedFevProperty.setPropertyName (this.propertyName);
        // Requires a non-null value, since the value's own copy() is called to build the
        // duplicate.
        copiedFevProperty.setPropertyValue (this.propertyValue.copy());
        return copiedFevProperty;
    }
    
    public void write (FevOutputStream stream)
      throws FevStreamException
    {
        // The order here must match read: start marker, version byte, name, value, then end
        // marker.
        stream.writeMarker ((short) 11102);
        stream.writeByte (this.version);
        stream.writeString (this.propertyName);
        this.propertyValue.write (stream);
        stream.writeMarker ((short) 11101);
    }

    public void read (FevInputStream stream)
      throws FevStreamException
    {
        short marker = stream.readMarker ((short) 11100, 
                                          (short) 11102);
        // marker 11100: older format with a FevString name and no version byte
        if (marker == 11100)
        {
            FevString nameString = stream.readFevString ();
            // Older records store the name as a FevString; encodeForURL gives the same String form
            // that getProperty(FevString) uses for lookups, so names match however they were
            // built.
            this.propertyName = nameString.encodeForURL ();
        }
        else
        {
            this.version = stream.readByte ();
            this.propertyName = stream.readString ();
        }

        // Both layouts share this value and end-marker section, and the stream factory chooses the
        // concrete FevTyped from what it reads.
        this.propertyValue = FevTyped.constructFevTypedFromStream (stream);
        stream.readMarker ((short) 11101);
    }
    
    public String toString ()
    {
        return this.propertyValue.toString ();
    }

    public void dump (int indentSpaces)
    {
        // Indents by indentSpaces spaces and logs the name followed by the value in parentheses.
        FevString indent = FevString.getCharRepetition (FevChar.SPACE, indentSpaces);
        Log.info (indent.concat (this.propertyName)
                      .concat ("    (")
                      .concat (this.propertyValue)
                      .concat (")"));
    }

    /**
     * Returned by getPropertyHandle; FevComplexProperty returns 1 instead.
     */
    private static final int HANDLE = 0;
}
