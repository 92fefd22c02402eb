/*
 * Holds one selection list entry: its form code, display description, text block and position in
 * the list it was built from, all fixed at construction and exposed only through getters.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;

public class FevSelectionListInfo {
	
	/*
	 * We identify the form by its code.  
	 */
   private FevString selectionFormCode;
   
   /* We keep track of the description for display.
    */
   private FevString selectionDescription;
   private FevTextBlock selectionTextBlock;
   
   /*  
    * Position of the entry in the original list
    */ 
   private int originalIndex;  
   
   public FevSelectionListInfo(
   FevString selectionFormCode,
   FevString selectionDescription,
   FevTextBlock selectionTextBlock, 
   int originalIndex) {
     
	 this.selectionFormCode = selectionFormCode;
	 this.selectionDescription = selectionDescription;
	 this.originalIndex = originalIndex;
	 this.selectionTextBlock = selectionTextBlock;
	 
   }

   
   public FevString getSelectionFormCode() {
	   return this.selectionFormCode;
   }
   
   public FevString getSelectionDescription() {
	   return this.selectionDescription;
   }
   
   public FevTextBlock getSelectionTextBlock() {
	   return this.selectionTextBlock;	   
   }

   
   public int getOriginalIndex() {
	   return this.originalIndex;
   }
   
   /**
    * Matches on the form code alone; description, text block and index play no part, so two
    * entries with equal codes both match the same code.
    */
   public boolean isForm(FevString formToCompare) {
     return (this.selectionFormCode.equals(formToCompare));
   }

}
