/*
 * Records which field paths of each top-level form are attached, together with three strings for
 * the attachee type, the attached form code and the top-level form type, and streams all of it.
 * Callers fill the map through addInfo, keyed by a top-level form code, and query it with
 * isAttached, which scans every list. write and read use the same field order between the marker
 * pair 12010 and 12011, so the stream constructor can rebuild an instance that write produced.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FevAttachmentInfoMap extends FevObject implements FevStreamable
{
  private static final byte CURRENT_VERSION=0;
  
  private byte version;
  private FevString formTypeOfAttachee;
  private FevString formTypeOfTopLevelAttachedForms;
  private FevString formCodeOfAttachedForm;
  /**
   * Maps a top-level form code to the field paths within that form; an empty list is what
   * isAttached matches when it is asked about a null path.
   */
  private HashMap<FevString, ArrayList<FevFieldPath>> fieldPathMap;
  
  public FevAttachmentInfoMap(FevString formTypeOfAttachee, FevString formTypeOfTopLevelAttachedForms, FevString formCodeOfAttachedForm)
  {
    fieldPathMap=new HashMap<FevString, ArrayList<FevFieldPath>>();
    version=CURRENT_VERSION;
    this.formTypeOfAttachee=formTypeOfAttachee;
    this.formCodeOfAttachedForm=formCodeOfAttachedForm;
    this.formTypeOfTopLevelAttachedForms=formTypeOfTopLevelAttachedForms;
  }
  
  /**
   * Checks every key's list and skips null lists. Example: with entries A→[p1, p2] and B→[],
   * isAttached(p2) is true through A, and isAttached(null) is true through B's empty list.
   */
  public boolean isAttached(FevFieldPath fieldPathOfSubForm) 
  {
    Iterator<FevString> keyIterator=fieldPathMap.keySet().iterator();
    while (keyIterator.hasNext())
    {
      FevString key=keyIterator.next();
      ArrayList<FevFieldPath> fieldPaths=fieldPathMap.get(key);
      if (fieldPaths==null) continue;
      if (fieldPathOfSubForm==null && fieldPaths.size()==0) return true;
      for (FevFieldPath fieldPath: fieldPaths)
        if (fieldPath.equals(fieldPathOfSubForm)) return true;
    }
    return false;
  }

  public FevString getFormTypeOfTopLevelAttachedForms() 
  {
    return this.formTypeOfTopLevelAttachedForms;
  }

  public FevString getFormCodeOfAttachedForm() 
  {
    return this.formCodeOfAttachedForm;
  }

  /**
   * 
   * @param formCode of a top level form
   * @param fieldPaths within each top level form
   */
  public void addInfo(FevString formCode, ArrayList<FevFieldPath> fieldPaths) 
  {
    fieldPathMap.put(formCode, fieldPaths);
    
  }

  @Override
  public void write(FevOutputStream out) throws FevStreamException 
  {
    out.writeMarker((short)12010);
    out.writeByte(version);
    formTypeOfAttachee.write(out);
    formCodeOfAttachedForm.write(out);
    // The strings go out as attachee type, attached form code, then top-level type, which differs
    // from the constructor's argument order; read keeps this same order.
    formTypeOfTopLevelAttachedForms.write(out);
    Set<FevString> keySet=fieldPathMap.keySet();
    Iterator<FevString> keySetIterator=keySet.iterator();
    // Each key is followed by its list size and then that many paths, so read knows how many paths
    // to consume before the next key.
    out.writeInt(keySet.size());
    while (keySetIterator.hasNext())
    {
      FevString key=keySetIterator.next();
      key.write(out);
      ArrayList<FevFieldPath> fieldPaths=fieldPathMap.get(key);
      out.writeInt(fieldPaths.size());
      for (int i=0; i<fieldPaths.size(); i++)
      {
        FevFieldPath fieldPath=fieldPaths.get(i);
        fieldPath.write(out);
      }
    }
    out.writeMarker((short)12011);
  }

  @Override
  public void read(FevInputStream in) throws FevStreamException  
  {
    in.readMarker((short)12010);
    version=in.readByte();
    formTypeOfAttachee=FevString.constructFevStringFromInputStream(in);
    formCodeOfAttachedForm=FevString.constructFevStringFromInputStream(in);
    formTypeOfTopLevelAttachedForms=FevString.constructFevStringFromInputStream(in);
    
    // A fresh map replaces any previous contents, so reading into an existing instance discards
    // entries added earlier.
    fieldPathMap=new HashMap<FevString, ArrayList<FevFieldPath>>();
    int numberKeys=in.readInt();
    for (int keyIndex=0; keyIndex<numberKeys; keyIndex++)
    {
      FevString key=FevString.constructFevStringFromInputStream(in);
      int numberFieldPaths=in.readInt();
      ArrayList<FevFieldPath> fieldPaths=new ArrayList<FevFieldPath>();
      for (int i=0; i<numberFieldPaths; i++)
      {
        FevFieldPath fieldPath=FevFieldPath.constructFevFieldPathFromInputStream(in);
        fieldPaths.add(fieldPath);
      }
      fieldPathMap.put(key, fieldPaths);
    }
    in.readMarker((short)12011);
  }
  
  /**
   * Builds the instance entirely from the stream, which must be positioned at the 12010 marker
   * that write emits first.
   */
  public FevAttachmentInfoMap(FevInputStream in) throws FevStreamException
  {
    read(in);
  }
}
