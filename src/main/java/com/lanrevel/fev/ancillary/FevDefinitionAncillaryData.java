/*
 * Ancillary data for a definition field that adds no fields of its own. Reading and writing
 * delegate to the superclass, and a read ends by stamping version 5. Setting defaults only stores
 * the label. Both size methods log a fatal message and return null if logging returns, since this
 * type has no size.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevDefinitionAncillaryData extends FevFieldAncillaryData
{
   // ----- Class Constants

   private static final byte CURRENT_DEFINITION_ANCILLARY_DATA_VERSION = 5;

   // ----- Constructors

   public FevDefinitionAncillaryData (
      FevDefinitionField definitionField)
   {
      super (definitionField);
      // Starts at version 5; read() replaces this with the stream's version byte until
      // readSpecializedData restamps it.
      setVersion (CURRENT_DEFINITION_ANCILLARY_DATA_VERSION);
   }

   // ---- Overriding methods from FevAncillaryData
   public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState)
   {
      Log.fatal(
         "Method getSizeCalculatedFromSpecAndLayout not used in class: FevDefinitionAncillaryData");
      return (null);
   }

   public void setDefaultValues(FevString label, FevDBState dbState)
   {
      // Only the label is set; the database state argument is not used.
      setLabel(label);
   }

   public FevDimension getSize()
   {
      Log.fatal("Method getSize not used in class: FevDefinitionAncillaryData");
      return (null);
   } // end of getSize()

    public FevDefinitionAncillaryData copy(FevDefinitionField copyOwner)
    {
        FevDefinitionAncillaryData definitionAncillaryData = new FevDefinitionAncillaryData(copyOwner);
        // The copy is built for the new owner first, then takes its data from this object.
        definitionAncillaryData.copyData(this);
        return (definitionAncillaryData);
    }

    protected void copyData(FevAtomicFieldAncillaryData source)
    {
        super.copyData(source);
    }

    // To and from streams

   @Override
   public void readSpecializedData (FevInputStream in)
      throws
      FevStreamException
   {
      super.readSpecializedData (in);

      // Restamping the current version after the superclass read keeps later writes, which use the
      // current layout, consistent with the version byte.
      setVersion (CURRENT_DEFINITION_ANCILLARY_DATA_VERSION);
   } // end of readSpecializedData

   @Override
   protected void writeSpecializedData (FevOutputStream out)
      throws
      FevStreamException
   {
      super.writeSpecializedData (out);
   } // end of writeSpecializedData

   public static FevDefinitionAncillaryData
   constructFevProcedureAncillaryDataFromInputStream (FevDefinitionField owner,
                                                      FevInputStream in)
      throws
      FevStreamException
   {
      FevDefinitionAncillaryData definitionAncillaryData = new FevDefinitionAncillaryData (owner);
      // read() consumes the surrounding markers and version byte before the specialized data, so
      // the stream must be positioned at this data's opening marker.
      definitionAncillaryData.read (in);
      return (definitionAncillaryData);
   } // end of constructFevProcedureAncillaryDataFromInputStream

} // end of FevDefinitionAncillaryData
