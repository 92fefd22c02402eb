package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;

/**
 * FevAncillaryData stores settings and behaviors associated with field types.
 *
 *
 ***************************************************
 *                                                 *
 *                  Modify with care!              *
 *                                                 *
 * - version numbers and magic number handling     *
 * - File format compatibility                     *
 *                                                 *
 ***************************************************
 */
public abstract class FevAncillaryData extends FevObject implements FevStreamable
{
   /**
    * Use this value as focus index, to tell the owner that we don't currently care if we have focus or what the
    * focus index is set to.
    */
   public static final int FOCUS_INDEX_NOT_SET = -1;

   /**
    * Use this value as focus index, when we ask for focus, and we are already have focus.
    */
   public static final int ALREADY_HAS_FOCUS = -2;

   /**
    * Use this value as focus index, when we ask for focus, and we don't have focus, but would like to avoid letting
    * our parent know that we have focus.
    */
   public static final int NO_FOCUS_INDEX = -3;

   // ---- Instance Variables
   private byte version;

   /**
    * Stored, but not consulted by isImmutable().
    */
   private boolean immutable = true;

   // ---- Accessing methods

   abstract public FevDimension getSize();

   public byte getVersion()
   {
      return (version);
   }

   public void setVersion(byte version)
   {
      this.version = version;
   }

   public boolean isImmutable()
   {
      return (false);
   }

   public void setImmutable(boolean immutable)
   {
      this.immutable = immutable;
   }

   // ---- Setting default values Methods

   abstract public void setDefaultValues(FevString label, FevDBState dbState);

   // ---- Computing sizes for various entities

   abstract public void setSize(FevDimension size);

   // ---- Copying methods

   protected void copyData(FevAncillaryData source)
   {
      // The copy takes the source's version, replacing whatever its constructor set.
      setVersion(source.version);
   }

   // ---- To and from streams

   protected abstract void writeSpecializedData(FevOutputStream out) throws FevStreamException;

   /**
    * Frame: marker 11000, one version byte, the subclass data, then marker 11001. read expects
    * exactly this sequence, and final keeps subclasses from changing it.
    */
   public final void write(FevOutputStream out) throws FevStreamException
   {
      out.writeMarker((short) 11000);
      {
         {
            out.writeByte(getVersion());
         }
         {
            writeSpecializedData(out);
         }
      }
      out.writeMarker((short) 11001);
   }
   
  public abstract void readSpecializedData(FevInputStream inputStream) throws FevStreamException;
  
  public final void read(FevInputStream inputStream) throws FevStreamException
  {
      inputStream.readMarker((short) 11000);
      {
          {
              // Stored as one signed byte, so version numbers above 127 cannot be written.
              byte version = inputStream.readByte();
              // Set before readSpecializedData, because subclasses pick their reader from
              // getVersion.
              setVersion(version);
          }
          {
              readSpecializedData(inputStream);
          }
      }
      inputStream.readMarker((short) 11001);
   }

   // ---- To and from JSON values

   public FevJSONObjectValue getJSONEncodingOfAncillaryData()
   {
      // The object holds only what subclasses add. The version is not part of the JSON.
      FevJSONObjectValue jsonObjectValue = new FevJSONObjectValue();
      addSpecializedJSONEncoding(jsonObjectValue);
      return (jsonObjectValue);
   }

   public abstract void addSpecializedJSONEncoding(FevJSONObjectValue jsonValue);


} // end of FevAncillaryData
