package com.lanrevel.fevparser.statement.report.page;

import com.lanrevel.object.FevObject;
import com.lanrevel.report.block.page.FevReportPageFooterBlock;
import com.lanrevel.report.block.page.FevReportPageHeaderBlock;
import com.lanrevel.util.Log;

/**
 * This class holds a tuple of page header and page footer blocks for printing.
 */
public class FevReportPageHeadersFootersInfo extends FevObject {

/**
 * Set on every instance by the constructor. Nothing in this class reads it back.
 */
private static final byte CURRENT_VERSION = 0;

private byte version;

/**
 * Holds the page header block for the first page.
 */
private FevReportPageHeaderBlock firstPageHeaderBlock;
/**
 * Holds the page header block for the middle pages.
 */
private FevReportPageHeaderBlock middlePageHeaderBlock;
/**
 * Holds the page header block for the last page.
 */
private FevReportPageHeaderBlock lastPageHeaderBlock;
/**
 * Indicates whether or not to use the first page's page header
 * for the middle pages
 */
private boolean useFirstPageHeaderForMiddlePages = true;


/**
 * Holds the page footer block for the first page.
 */
private FevReportPageFooterBlock firstPageFooterBlock;
/**
 * Holds the page footer block for the middle pages.
 */
private FevReportPageFooterBlock middlePageFooterBlock;
/**
 * Holds the page footer block for the last page.
 */
private FevReportPageFooterBlock lastPageFooterBlock;
/**
 * Indicates whether or not to use the first page's page footer
 * for the middle pages
 */
private boolean useFirstPageFooterForMiddlePages = true;






/**
 * Constructor just holds data for passing.
 */
public FevReportPageHeadersFootersInfo(
   FevReportPageHeaderBlock firstPageHeaderBlock,
   FevReportPageHeaderBlock middlePageHeaderBlock,
   FevReportPageHeaderBlock lastPageHeaderBlock,
   boolean useFirstPageHeaderForMiddlePages,
   FevReportPageFooterBlock firstPageFooterBlock,
   FevReportPageFooterBlock middlePageFooterBlock,
   FevReportPageFooterBlock lastPageFooterBlock,
   boolean useFirstPageFooterForMiddlePages
   ) {


   this.version = CURRENT_VERSION;

   // Any block may be null, because the header clause returns no block when the report has no page
   // header. The first-page getters pass null through unchecked.
   this.firstPageHeaderBlock = firstPageHeaderBlock;
   this.middlePageHeaderBlock = middlePageHeaderBlock;
   this.lastPageHeaderBlock = lastPageHeaderBlock;
   this.useFirstPageHeaderForMiddlePages = useFirstPageHeaderForMiddlePages;

   this.firstPageFooterBlock = firstPageFooterBlock;
   this.middlePageFooterBlock = middlePageFooterBlock;
   this.lastPageFooterBlock = lastPageFooterBlock;
   this.useFirstPageFooterForMiddlePages = useFirstPageFooterForMiddlePages;


}



public FevReportPageHeaderBlock getFirstPageHeaderBlock() {

   return this.firstPageHeaderBlock;
}
public FevReportPageHeaderBlock getMiddlePageHeaderBlock() {


   FevReportPageHeaderBlock headerBlock;

   // Middle pages reuse the first page's block when the flag is set, and otherwise use the
   // stored middle page block.
   if (useFirstPageHeaderForMiddlePages) {
             headerBlock = this.getFirstPageHeaderBlock();
   } else {
            headerBlock = this.middlePageHeaderBlock;
   }

    return headerBlock;
}
public FevReportPageHeaderBlock getLastPageHeaderBlock() {
   // Unlike the first-page getter, a null last block is logged as fatal rather than returned
   // quietly.
   if (this.lastPageHeaderBlock == null) {
      Log.fatal("Last page header block is null but being requested.");
   }

   return this.lastPageHeaderBlock;
}


public FevReportPageFooterBlock getFirstPageFooterBlock() {

   return this.firstPageFooterBlock;
}
public FevReportPageFooterBlock getMiddlePageFooterBlock() {


   FevReportPageFooterBlock footerBlock;

   // Same choice as for headers: the first page's footer, or the stored middle page footer
   // when the flag is false.
   if (useFirstPageFooterForMiddlePages) {
             footerBlock = this.getFirstPageFooterBlock();
   } else {
            footerBlock = this.middlePageFooterBlock;
   }

    return footerBlock;
}
public FevReportPageFooterBlock getLastPageFooterBlock() {
   // A null last footer is logged as fatal, as with the header.
   if (this.lastPageFooterBlock == null) {
      Log.fatal("Last page Footer block is null but being requested.");
   }

   return this.lastPageFooterBlock;
}







}
