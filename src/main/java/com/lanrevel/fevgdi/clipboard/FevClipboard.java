/*
 * Moves plain text between the application and the system clipboard through AWT's Toolkit. Both
 * setString overloads put their argument's toString() text on the clipboard as a StringSelection
 * with no owner, and getString reads it back as a FevString. The methods share no state; each call
 * goes straight to the system clipboard.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class FevClipboard extends FevObject {


 public static void setString(FevString str) {
   StringSelection ss = new StringSelection(str.toString());
   Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
 }


 public static void setString(FevAttributedText str) {
  StringSelection ss = new StringSelection(str.toString());
  Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
 }


 public static FevString getString() {
   Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard()
     .getContents(null);
   String s = null;
   try {
      if (t != null
         && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
         s = (String)t.getTransferData(DataFlavor.stringFlavor);
      }
   } catch (UnsupportedFlavorException e) {
    Log.fatal("Error reading from system clipboard %s",e);
   }
   catch (IOException e) {
    Log.fatal("Error reading from system clipboard %s",e);
   }
   // s stays null when the clipboard is empty or has no string flavor, or when a read exception
   // was logged, and the caller then gets null rather than an empty FevString.
   if (s == null)
     return null;
   return new FevString(s);
 }
}
