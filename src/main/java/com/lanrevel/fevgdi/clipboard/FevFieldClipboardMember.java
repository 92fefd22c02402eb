/*
 * Represents one copied form field as clipboard data, so it can travel as text and be rebuilt
 * later. encodeToFevString writes a caret-separated text of version, form type, form name and a
 * Base64 binary dump of the field. The second constructor parses that text back into the same
 * members. The read order in that constructor must mirror the write order in encodeToFevString.
 * Equality looks only at the form type and the field's label.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class FevFieldClipboardMember extends FevObject {
  private static final int CURRENT_VERSION = 0;
  
  /**
   * Format version read back from the first token. Only CURRENT_VERSION (0) is decoded; any other
   * value is logged as fatal.
   */
  private byte version;
  private FevField field;
  private FevString formType;
  private FevString formName;
  
  public FevFieldClipboardMember(FevField field, FevString formType, FevString formName) {
    super();
    version = 0;
    this.field = field;
    this.formType = formType;
    this.formName = formName;
  }

  

  public FevString getFormName() {
    return formName;
  }



  public FevString getFormType() {
    return formType;
  }



  @Override
  public int hashCode() {
    // Hashes the whole field, while equals compares only the form type and the label.
    return field.hashCode();
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FevFieldClipboardMember)) {
      return false;
    }
    FevFieldClipboardMember comparee = (FevFieldClipboardMember) o;
    // Two members match when their form types are equal and their fields carry the same label; the
    // form name and the field contents are ignored.
    return 
    comparee.getFormType().equals(getFormType()) &&
    comparee.field.getLabel().equals(getField().getLabel());
  }

  public FevField getField() {
    return this.field;
  }
  
  public FevString getPanelDescription() {
    FevString label = this.field.getLabel();
    return FevString.format("Field: %s from %s", label, formName);
  }
  
  
  /**
   * Builds "version^formType^formName^base64". With version 0, type "T" and name "N", the text
   * starts "0^T^N^". The field and then its ancillary data go into one byte buffer, which is
   * Base64-encoded as the last token.
   */
  public FevString encodeToFevString() {
    FevStringBuilder sb = new FevStringBuilder();
    sb.append(new FevString((short) this.version));   // version number.
    sb.append(FevChar.CARET);
    sb.append(formType);
    sb.append(FevChar.CARET);
    sb.append(formName);
    sb.append(FevChar.CARET);
    
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    FevOutputStream fos = new FevOutputStream(new DataOutputStream(bos));
    try {
      field.write(fos);
      field.getFieldAncillaryData().write(fos);
      
    } catch (FevStreamException e) {
      // The exception is only logged, and encoding goes on with whatever bytes reached the buffer.
      Log.fatal("Exception writing copied field (%s %s %s) to stream: %s", formType, formName, field.getLabel(), e);
    }
    byte[] bytes = bos.toByteArray();
    String base64EncodedString = FevString.base64Encode(bytes);
    sb.append(base64EncodedString);
    return sb.toFevString();
  }
  
  /**
   * Rebuilds a member from encodeToFevString output. Tokens are taken by position, so formType and
   * formName must not contain a caret, or the later tokens would shift.
   */
  public FevFieldClipboardMember(FevString encodedClipboardMemberString) {
    super();
    FevStringTokenizer stringTokenizer = new FevStringTokenizer(encodedClipboardMemberString, FevChar.CARET);
    ArrayList<FevString> tokens = stringTokenizer.getTokens();
    // The version token is parsed as a decimal int and then narrowed to a byte.
    this.version = Integer.valueOf(tokens.get(0).toString()).byteValue();
    switch (version) {
    case CURRENT_VERSION:
      formType = tokens.get(1);
      formName = tokens.get(2);
      
      String base64EncodedString = tokens.get(3).toString();
      byte[] bytes = FevString.base64Decode(base64EncodedString);
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      FevInputStream fis = new FevInputStream(new DataInputStream(bis));
      try {
        this.field = FevField.constructFieldFromStream(fis);
        // The ancillary data is read from the same stream right after the field, matching the
        // write order in encodeToFevString.
        FevFieldAncillaryData fieldAncillaryData = field.constructFieldAncillaryDataFromInputStream(fis);
        field.setFieldAncillaryData(fieldAncillaryData);
        // Called only after the ancillary data has been attached to the field.
        field.fixUpMasterFormFieldAfterReadingAncillaryData();

      } catch (FevStreamException e) {
        Log.fatal("Exception reading copied field (%s %s) to stream: %s", formType, formName, e);
      }
      break;
    default:
      Log.fatal("Unknown FevClipboardMember version: %d", version);
    }

  }

}
