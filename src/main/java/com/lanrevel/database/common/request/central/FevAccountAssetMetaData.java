/*
 * Records which account asset a piece of metadata belongs to and the file name it came from, and
 * stores that record as a labelled blob inside an asset's blob database. putMetaDataIntoAsset
 * writes the record, and getMetaDataFromAsset reads it back through the stream constructor; write
 * and read must keep the same field order. The same object also drives a small layout that lets
 * the user step through the office's image assets. Group visibility and the choice text and clicks
 * all query the office's list of supported-format metadata each time, and clicking replaces this
 * object's fields with the next entry in that list.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.blobstuff.FevLabelledBlob;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FevAccountAssetMetaData extends FevLayoutAdapter implements FevStreamable
   {
   // constants
   private static final byte CURRENT_VERSION = 0;
   private static final String META_DATA_LABEL = "ASSET_META_DATA";

   // members

   private byte version;

   private FevAccountAssetID accountAssetID;
   private String originalFileName;
   
   /**
    * Sets version explicitly; the public constructor leaves version at the field default of zero,
    * which equals CURRENT_VERSION.
    */
   private FevAccountAssetMetaData()
      {
      version = CURRENT_VERSION;
      }

   public FevAccountAssetMetaData(FevAccountAssetID accountAssetID, String originalFileName)
      {
      this.accountAssetID = accountAssetID;
      this.originalFileName = originalFileName;
      }

   /**
    * Copies only the asset ID and file name, by reference, so this object shares the ID instance
    * with the list entry; version is not copied.
    */
   private void resetToGivenMetaData(FevAccountAssetMetaData accountAssetMetaData)
      {
      accountAssetID = accountAssetMetaData.accountAssetID;
      originalFileName = accountAssetMetaData.originalFileName;
      }
   
   public FevAccountAssetID getAccountAssetID()
      {
      return accountAssetID;
      }

   public FevString getAssetName()
      {
      return accountAssetID.getAssetName();
      }

   public boolean isAccountAsset()
      {
      return accountAssetID.isAccountAsset();
      }
   
   public String getOriginalFileName()
      {
      return originalFileName;
      }

   /**
    * A case-sensitive suffix test, so "photo.png" passes but "photo.PNG" and "photo.jpeg" do not.
    */
   public boolean isSupportedImageFormat()
      {
      return originalFileName.endsWith(".png") || originalFileName.endsWith(".jpg");
      }
   
   /**
    * Serializes this record with write into an in-memory buffer and adds the bytes to the asset
    * under META_DATA_LABEL, the label getMetaDataFromAsset looks up.
    */
   public void putMetaDataIntoAsset(FevBlobDB asset)
      {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      FevOutputStream out = FevOutputStream.getWrappedStream(baos);

      try
         {
         write(out);
         // Flushing comes before toByteArray so that the copied bytes include everything write
         // produced.
         out.flushStream();
         }
      catch(FevStreamException e)
         {
         Log.fatal("Error putting meta data into asset (%s).", accountAssetID);
         }
      
      FevLabelledBlob labelledBlob = new FevLabelledBlob(META_DATA_LABEL, baos.toByteArray());
      asset.addBlob(labelledBlob);
      }
   
   /**
    * Only the first segment of the labelled blob is read, so the record must fit in that segment,
    * as putMetaDataIntoAsset's single array does.
    */
   public static FevAccountAssetMetaData getMetaDataFromAsset(FevBlobDB asset)
      {
      FevLabelledBlob metaDataLabelledBlob = asset.getLabelledBlob(META_DATA_LABEL);
      
      byte[] metaDataBytes = metaDataLabelledBlob.getData().getFirstSegmentData();
      ByteArrayInputStream bais = new ByteArrayInputStream(metaDataBytes);      
      FevInputStream in = FevInputStream.getWrappedStream(bais);      
      // Stays null unless the stream constructor completes, so that is what is returned if
      // Log.fatal returns.
      FevAccountAssetMetaData accountAssetMetaData = null;
      
      try
         {
         accountAssetMetaData = new FevAccountAssetMetaData(in);
         }
      catch(FevStreamException e)
         {
         Log.fatal("Exception reading account asset meta data from asset blob db (%s) ", e);
         }
      
      return accountAssetMetaData;
      }

   @Override
   public FevString toFevString()
      {
      // The ID text is padded with spaces to 20 characters before the file name, so ID "logo"
      // gives "logo", 16 spaces, a separating space and then "logo.png".
      FevString assetNameString = accountAssetID.toFevString().postPadToLength(20, FevChar.SPACE);
      return FevString.format("%s %s", assetNameString, originalFileName);
      }

   /**
    * Asks the office for the list on every call rather than caching it, so visibility follows the
    * current set of image assets.
    */
   private boolean hasMetaDatas()
      {
      ArrayList<FevAccountAssetMetaData> metaDatas = 
            FevLocalMain.getLocalMain().getFevOffice().getAccountAssetMetaDatasOfSupportedImageFormats();
      
      return metaDatas.size() > 0;
      }
   
   /**
    * Advances to the entry after the one whose asset name matches this one, wrapping to the start.
    * With entries A, B, C, a current B moves to C and a current C wraps to A. An empty name or a
    * name not in the list selects A. Matching is by asset name only.
    */
   private void moveToNextMetaData()
      {
      ArrayList<FevAccountAssetMetaData> metaDatas = 
         FevLocalMain.getLocalMain().getFevOffice().getAccountAssetMetaDatasOfSupportedImageFormats();
      
      if( metaDatas.size() == 0 )
         Log.fatal("Should not get here with empty asset list.");
      
      if( accountAssetID.getAssetName().length() == 0 )
         {
         resetToGivenMetaData(metaDatas.get(0));
         return;
         }
      
      for( int i = 0; i < metaDatas.size(); i++ )
         {
         FevAccountAssetMetaData accountAssetMetaData = metaDatas.get(i);
         
         if( getAssetName().equals(accountAssetMetaData.getAssetName()) )
            {
            int next = i + 1;
            if( next >= metaDatas.size() )
               next = 0;
            
            resetToGivenMetaData(metaDatas.get(next));
            return;
            }
         }

      // the current asset wasn't found in the list
      // so we start back at the first item
      resetToGivenMetaData(metaDatas.get(0));
      }
   
   
   
   /**
    * Writes a start marker, the version byte, the asset ID, the file name and an end marker; read
    * consumes exactly this sequence.
    */
   @Override
   public void write(FevOutputStream out) throws FevStreamException
      {
      out.writeMarker((short) 12010);
      
      out.writeByte(version);
      
      accountAssetID.write(out);
      out.writeString(originalFileName);
      
      out.writeMarker((short) 12011);    
      }

   /**
    * Expects the same marker values that write emits, around the fields in the same order; the
    * version byte is stored but not otherwise checked here.
    */
   @Override
   public void read(FevInputStream in) throws FevStreamException
      {
      in.readMarker((short) 12010);
      
      version = in.readByte();
      
      accountAssetID = new FevAccountAssetID(in);
      originalFileName = in.readString();

      in.readMarker((short) 12011);    
      }

   public FevAccountAssetMetaData(FevInputStream in) throws FevStreamException
      {
      read(in);
      }

   
   // Fev layout stuff
   
   private static final String LAYOUT_SCRIPT = "^layout:AccountAssetMetaData^" 
   + "^view:init^" 
   + "^group:marginGroup:indent;3:backgroundColor;transparent^"

   + "^group:noAccountImageAssetGroup^"
   + "  \n"
   + " There are no image account assets to choose from."
   + "^/group^"

   + "^group:accountImageAssetGroup^"
   + "  Cycle through the images stored for this account. To add more images\n"
   + "  go to Admin mode and use the Account Asset Admin Operation.\n\n"
   + "        Account asset: ^dynamicChoice:imageAssetChoice^"
   + "^/group^"

   + "^/group^"
   + "^/view^" 
   + "^/layout^";

   /**
    * The layout shows one of two groups, decided by getGroupVisibilityFromLayoutableObject, and
    * the imageAssetChoice dynamic choice is served by getDynamicChoiceTextFromLayoutableObject and
    * handleStateEventChoiceClick.
    */
   public static FevString getStaticLayoutScript()
      {
      return new FevString(LAYOUT_SCRIPT);
      }

   @Override
   public FevString getLayoutScript()
      {
      return new FevString(LAYOUT_SCRIPT);
      }

   @Override
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
      {
      // The two groups are mutually exclusive: the empty-list message shows only when there are no
      // image assets, and the chooser shows only when there are some. Group IDs are compared
      // without regard to case; any other group is left to the superclass.
      if( groupID.equalsIgnoreCase("noAccountImageAssetGroup") )
         return !hasMetaDatas();
      else if( groupID.equalsIgnoreCase("accountImageAssetGroup") )
         return hasMetaDatas();
      else
         return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
      }
   
   /**
    * Each click on the image asset choice advances this object to the next asset in the office's
    * list; the click point is not used.
    */
   @Override
   public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
      {
      String stateID = choiceStateObject.getID();
      if( stateID.equals("imageAssetChoice") )
         moveToNextMetaData();
      else
         Log.fatal("Unknown state ID: %s", stateID);
         
      return FevEditingMessages.NO_MESSAGE;
      }

   /**
    * When no asset is selected yet, the first one in the list is selected lazily while the text is
    * produced, so the choice never shows an empty name while assets exist.
    */
   @Override
   public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID)
      {
      if( stateID.equalsIgnoreCase("imageAssetChoice") )
         {
         FevString assetName = getAssetName();
         if( assetName.length() == 0 )
            moveToNextMetaData();
         return getAssetName();
         }
      else
         {
         Log.fatal("Unknown stateID for getting dynamic choice text: %s", stateID);
         return null;
         }

      }


   /**
    * Declares an empty messages view; its layout ID matches the string returned by
    * getMessageLayoutID.
    */
   private static final String MESSAGE_SCRIPT =
      "^layout:ImageGraphicFormatMessages^" 
      + "^view:messages^"
      + "^/view^"
      + "^/layout^";
      
   public static FevString getStaticMessageScript()
      {
      return new FevString(MESSAGE_SCRIPT);
      }
   
   public static String getMessageLayoutID()
      {
      return "ImageGraphicFormatMessages";
      }
   }
