/*
 * Lays out a single report metadata page from a markup script whose ~proxy~ fields and ^group^
 * blocks are resolved by calling back into this panel. The report name comes from the parent
 * stack's specification, while times and issues come from production metadata supplied through the
 * setter. That metadata is still null when the constructor runs the first layout, so the completed
 * group starts hidden. A second script with an empty view names the layout used for messages.
 */
package com.lanrevel.fevgdi.reportstack;

import com.lanrevel.fevgdi.clerk.FevReportInfoPageClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportInfoPage extends FevLayoutClerkedPanel {

   /**
    * Stays null until the setter is called; while it is null, the completed group is hidden and
    * the start time falls back to the specification's date time.
    */
   private FevReportProductionMetaData reportProductionMetaData;
   
   /**
    * The completed group wraps the finish time, the run time and the nested issues group; the view
    * closes only after both groups end.
    */
   private static final String LAYOUT_SCRIPT =
	      "^layout:ReportMetaData^"                +
          "^view:init^"                            +
          "\n\n\n"+
          "     REPORT:          ~reportName~\n\n"    +
          "     REPORT STARTED:  ~startTime~^group:completed^\n"    +
          "     REPORT FINISHED: ~endTime~\n"   +
          "     TIME TO RUN:     ~productionTime~ SECONDS\n\n" +
          "\n^group:issues^There were the following issues with the report: ~reportIssues~^/group^^/group^\n^/view^" + 
          "^/layout^";
   
   private static final String MESSAGE_SCRIPT =
         "^layout:ReportMetaDataMessages^"                +
         "^view:messages^"                            +
         "^/view^^/layout^";
   
   public FevReportInfoPage(FevReportStack parent) {
      super(parent);
      setFevClerk(new FevReportInfoPageClerk(this));
      setOpaque(true);
      setBackgroundColor(FevColor.getReportBackgroundColor());
      // The size is taken from the parent stack's paper size before doLayout runs, so the first
      // layout uses page dimensions.
      setSize(parent.getPageFormat().getPaperSizeInPixels());
      doLayout();
      makeAllSubPanelsVisible();
   }
   
   public FevReportStack getParentReportStack() {
      FevClerkedPanel parent = getFevGDIParent();
      if(! (parent instanceof FevReportStack)) {
         Log.fatal("Expecting FevReportStack. Found: %s", parent.getClassName());
      }
      return (FevReportStack)parent;
   }
   
   public FevReportSpecification getReportSpecification() {
      return getParentReportStack().getReportSpecification();
   }

   public FevReportProductionMetaData getReportProductionMetaData() {
      return reportProductionMetaData;
   }

   public void setReportProductionMetaData(FevReportProductionMetaData reportProductionMetaData) {
      this.reportProductionMetaData = reportProductionMetaData;
   }
   
   public static FevString getStaticLayoutScript() {
      return new FevString(LAYOUT_SCRIPT);
   }

   @Override
   public FevString getLayoutScript() {
      return new FevString(LAYOUT_SCRIPT);
   }

   @Override
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
      // Group IDs are matched without regard to case, as are proxy names below; any other ID is
      // passed to Log.fatal.
      if(groupID.equalsIgnoreCase("completed")) {
         return reportProductionMetaData != null;
      }
      else if(groupID.equalsIgnoreCase("issues")) {
         return reportProductionMetaData.getEditingMessages().hasMessages();
      }
      else {
         Log.fatal("Unknown groupID: %s", groupID);
         return false;
      }
   }

   @Override
   public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
      if(proxyName.equalsIgnoreCase("~reportName~")) {
         return getReportSpecification().getBaseReportName();
      }
      else if(proxyName.equalsIgnoreCase("~startTime~")) {
         if(getReportProductionMetaData() != null) {
            return getReportProductionMetaData().getStartTime().toFevString();
         }
         else {
            // without production metadata (e.g. a failed report), fall back to the specification's date time
            return getReportSpecification().getDateTime();
         }
      }
      else if(proxyName.equalsIgnoreCase("~endTime~")) {
         return getReportProductionMetaData().getEndTime().toFevString();
      }
      else if(proxyName.equalsIgnoreCase("~productionTime~")) {
         // Subtracts the start getTime from the end getTime and divides by 1000.0; for a
         // difference of 2500 this gives 2.5, which %f prints with six decimals as 2.500000.
         long productionTime = getReportProductionMetaData().getEndTime().getTime() - getReportProductionMetaData().getStartTime().getTime();
         double productionTimeInSeconds = productionTime / 1000.0;
         String productionTimeString = String.format("%f", productionTimeInSeconds);
         return new FevString(productionTimeString);
      }
      else if(proxyName.equalsIgnoreCase("~editingIssues~")) {
         FevEditingMessages editingMessages = getReportProductionMetaData().getEditingMessages();
         return editingMessages.toFevString();
      }
      else if(proxyName.equalsIgnoreCase("~reportIssues~")) {
         // The result is a newline followed by each resolved message on its own line with a
         // leading space; messages A and B give a newline, " A", a newline, " B", a newline.
         FevEditingMessages editingMessages = reportProductionMetaData.getEditingMessages();
         ArrayList<FevString> messages = editingMessages.getResolvedMessageStrings(this);
         FevStringBuilder sb = new FevStringBuilder();
         sb.append('\n');
         for(FevString message : messages) {
            sb.append(" ");
            sb.append(message);
            sb.append('\n');
         }
         return sb.toFevString();
      }
      else {
         Log.fatal("Unknown proxy name: %s", proxyName);
         return null;
      }
   }
   
   public static FevString getStaticMessageScript() {
      return new FevString(MESSAGE_SCRIPT);
   }
   
   /**
    * Returns the same name that MESSAGE_SCRIPT declares in its layout tag.
    */
   public static String getMessageLayoutID() {
      return "ReportMetaDataMessages";
   }
}
