/*
 * Hosts the report stack's view and routes mouse clicks to the paper-size display page that was
 * clicked; its clerk is attached at construction.
 */
package com.lanrevel.fevgdi.reportstack;

import com.lanrevel.fevgdi.clerk.FevReportStackViewPaneClerk;
import com.lanrevel.fevgdi.displaypage.FevReportPageDataPaperSizeDisplayPage;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

public class FevReportStackViewPane extends FevLayoutClerkedPanel {
   
   public FevReportStackViewPane(FevReportStack parent) {
      super(parent);
      setFevClerk(new FevReportStackViewPaneClerk(this));
   }
   
   public FevReportStack getParentReportStack() {
      return (FevReportStack)getFevGDIParent();
   }

   /**
    * Returns -1 when the click's source clerked panel is not a paper-size display page; otherwise
    * returns whatever that page's handleClick gives for the mouse point.
    */
   public int handleMouseClick(FevMouseEvent mouseEvent) {
      FevClerkedPanel sourceClerkedPanel = mouseEvent.getSourceClerkedPanel();
      if(!(sourceClerkedPanel instanceof FevReportPageDataPaperSizeDisplayPage)) {
         return -1;
      }
      FevReportPageDataPaperSizeDisplayPage fevReportPageDataPaperSizeDisplayPage = (FevReportPageDataPaperSizeDisplayPage)sourceClerkedPanel;
      
      return fevReportPageDataPaperSizeDisplayPage.handleClick(mouseEvent.getMousePoint());
   }

}
