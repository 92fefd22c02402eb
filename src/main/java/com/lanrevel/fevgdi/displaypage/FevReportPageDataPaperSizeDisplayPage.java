/*
 * Shows one generated report page at paper size and turns clicks on it into report actions.
 * Drawing is handed straight to the page. A click inside the screen margin rectangle is mapped
 * back to unscaled page coordinates and passed to the page. Any action pair the page returns goes
 * to the report stack that owns the parent view pane.
 */
package com.lanrevel.fevgdi.displaypage;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.paper.FevReportPageDataDisplayPageClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.reportstack.FevReportStackViewPane;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.report.generator.data.FevReportPageData;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

/**
 * This class converts FevReportPageData to a DisplayPage
 *
 */
public class FevReportPageDataPaperSizeDisplayPage extends FevPaperSizeDisplayPage {
	protected FevReportPageData page;

	/**
	 * page is set before the clerk is built, so it is already in place when the clerk receives
	 * this.
	 */
	public FevReportPageDataPaperSizeDisplayPage(FevClerkedPanel parentClerkedPanelIn, FevReportPageData pageIn) {
		super(parentClerkedPanelIn);
		page = pageIn;
    setFevClerk(new FevReportPageDataDisplayPageClerk(this));
		}
  
  /**
   * The GDI parent must be a FevReportStackViewPane; any other parent is reported with Log.fatal.
   */
  private FevReportStack getParentReportStack() {
    FevClerkedPanel parent = getFevGDIParent();
    if (!(parent instanceof FevReportStackViewPane))
      Log.fatal("Expecting FevReportStackViewPanel. Found: %s", parent.getClassName());
    FevReportStackViewPane viewPane = (FevReportStackViewPane) parent;
    return viewPane.getParentReportStack();
  }
  
	/**
	 * Returns -1 whatever the click hits.
	 */
	public int handleClick(FevPoint mousePoint) {
    FevRectangle innerRect = pageFormat.getScreenMarginRectangle();
    if (innerRect.contains(mousePoint)) { // Prune clicks outside text body
			float scaleFactor=pageFormat.getScaleFactor(true);
      
      // Inverting the screen scale maps pixels back to page units: with scale 2, a click at
      // (300,200) becomes (150,100).
      scaleFactor=1/scaleFactor;
			
			FevPoint scaledMousePoint=mousePoint.scale(scaleFactor, scaleFactor);
			
			// The margins are divided by the same factor, so left and top margins of 100 and 50
			// move (150,100) to (100,75); the int cast truncates the offsets.
			FevPoint translatedMouse=scaledMousePoint.translate(-(int)(scaleFactor*pageFormat.getLeftMargin(true)),-(int)(scaleFactor*pageFormat.getTopMargin(true)));
      FevPair<FevDataFormSpec, FevActionInfo> infoPair = page.handleClick(translatedMouse);
    if (infoPair != null) {	// found a click action
      FevReportStack reportStack = getParentReportStack();
      reportStack.handleReportActionClick(infoPair);
    
    }
  
    }
  
	return -1;
	}
	
	
	public FevMasterForm getMasterForm() {
		Log.fatal("Method getMasterForm not used in FevXMLPageNodePaperSizeDisplayPage");
		return null;									
		}

	public boolean canSelectField(FevField fullField) {
		Log.fatal("Method canSelectField notused in FevXMLPageNodePaperSizeDisplayPage");
		return false;									
		}

	public FevString toFevString() {
		return new FevString(new FevString(" PSDP: ").concat(getSizeString()));
		}
		
	public String toString() {
		return toFevString().toString();
		}

	public void draw(FevG2D g) {
		page.draw(g);
		}

	/**
	 * Unlike draw, this passes the page its paper size in pixels along with the off-screen
	 * graphics.
	 */
	public void drawGraphics(FevG2D offGraphics) {
		page.drawGraphics(getPageFormat().getPaperSizeInPixels(), offGraphics);
		}
	@Override
  public FevString getLayoutScript() {
    Log.fatal("not implemented yet");
    return null;
  }
}
