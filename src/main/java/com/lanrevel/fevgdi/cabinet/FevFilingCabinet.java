package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.clerk.FevFilingCabinetClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Defines operations common to all rollodex style filing cabinets in Formever.
 * 
 * Rollodex style filing cabinets consist of a number of rows of drawers. If
 * there are four columns of drawers, there will be four drawers in the top row
 * labeled left to right, Drawer 1 through Drawer 4. On the next row you will
 * find the next four drawer labeled Drawer 5 through Drawer 8.
 * <p>
 * If there are not enough drawers to fill the last row, then say seven
 * drawers with four drawers on a row, then you get Drawer 1, Drawer 2, Drawer
 * 3, Drawer 4, on the first row and three labeled drawers Drawer 5, Drawer 6,
 * Drawer 7 labeled to the left and then a blank drawer on the far right of the
 * second row. (Note numbering is from 1 but the array indices of our drawers
 * are from 0.)
 * <p>
 * Subclasses construct the concrete drawers and supply the ID of the memo
 * shown when the filing cabinets are not yet set up.
 */

abstract public class FevFilingCabinet extends FevLayoutClerkedPanel {
	public static final FevString ADMINISTRATION_FILING_CABINET_NAME = new FevString(
			"Formever Administration Cabinet");
	private static final int LEFT_SIDE_STRIP = 50;

	/**
	 * Column counts passed to initialize must lie in this inclusive range of 2 to 7.
	 */
	public static final int FILING_CABINET_MINIMUM_NUMBER_COLUMNS = 2;
	public static final int FILING_CABINET_MAXIMUM_NUMBER_COLUMNS = 7;

	protected FevString cabinetName;

	private FevFilingDrawer[] drawers; // rollodex array with blank drawers in
										// array
	private int numberDrawersWithContent; // counts only non-blank drawers
	private int numberRows;
	private int numberColumns;

	/**
	 * -1 means no drawer is selected. Any other value must be a valid index into drawers, because
	 * changeSelectedDrawer indexes the array without a bounds check.
	 */
	private int selectedDrawer = -1; // no drawer selected

	public FevFilingCabinet(FevClerkedPanel fevGDIParentClerked) {
		super(fevGDIParentClerked);
	}

	public FevString getCabinetName() {
		return cabinetName;
	}

	public boolean isAdministrationFilingCabinet() {
		return ADMINISTRATION_FILING_CABINET_NAME.equals(getCabinetName());
	}

	@Override
	public void zoomOut(double newScaleFactor) {
		// Requests above 1.55 are dropped rather than clamped, so the current scale stays as it
		// is.
		if (newScaleFactor > 1.55) { // scale factors above this are ignored
			return;
		}
		super.zoomOut(newScaleFactor);
	}

	/**
	 *
	 * Purpose: Builds the drawer array of the cabinet Design: Works out the
	 * number of rows from the number of drawers with content and the number of
	 * columns, then fills every position, using blank drawers for the positions
	 * past the last drawer with content.
	 *
	 */
	public void initialize(ArrayList<FevFilingDrawerContents> drawerContents, int numberColumns) {
		this.numberColumns = numberColumns;
		this.numberDrawersWithContent = drawerContents.size();

		if (numberColumns > FevFilingCabinet.FILING_CABINET_MAXIMUM_NUMBER_COLUMNS
				|| numberColumns < FevFilingCabinet.FILING_CABINET_MINIMUM_NUMBER_COLUMNS) {
			// The column count is checked here before it is used as the divisor for the row count
			// below.
			Log.fatal("Number columns (%d) out of range [" + FevFilingCabinet.FILING_CABINET_MINIMUM_NUMBER_COLUMNS
					+ "," + FevFilingCabinet.FILING_CABINET_MAXIMUM_NUMBER_COLUMNS + "].", numberColumns);
		}
		// there must be at least one row
		this.numberRows = numberDrawersWithContent / numberColumns;
		// Rows are rounded up, and there is always at least one. 7 drawers in 4 columns gives 7/4
		// = 1, plus one row for the remainder 3, so 2 rows and 8 slots. 0 drawers still gives 1
		// row, all blank.
		if ((drawerContents.size()) % numberColumns > 0 || numberRows == 0) {
			this.numberRows++;
		}
		drawers = new FevFilingDrawer[numberRows * numberColumns];
		for (int row = 0; row < numberRows; row++) {
			for (int col = 0; col < numberColumns; col++) {
				// The index is row-major, so row 1, column 2 with 4 columns is index 6. Indices at
				// or past numberDrawersWithContent become blank drawers.
				int drawerNumber = row * numberColumns + col;
				// see if it is an empty drawer with no contents
				boolean blank = drawerNumber + 1 > numberDrawersWithContent;
				addDrawer(row, col, blank, drawerContents);
			}
		}
		setSize(100, 100);
		setOpaque(false);
		// The clerk is installed only after every slot of drawers has been filled.
		setFevClerk(new FevFilingCabinetClerk(this));
	}

	/**
	 *
	 * Purpose: adds one drawer to the cabinet Design: constructs the drawer
	 * and, unless it is blank, sets its contents
	 *
	 */
	private void addDrawer(int row, int column, boolean blank, ArrayList<FevFilingDrawerContents> drawerContents) {
		int drawerNumber = row * numberColumns + column;

		if (blank) {
			// instantiate blank drawers from subclass
			drawers[drawerNumber] = constructFilingDrawer(null);
		} else {
			// instantiate fullDrawer from subclass
			drawers[drawerNumber] = constructFilingDrawer(drawerContents.get(drawerNumber));
			// The content index equals the drawer index. This holds because only indices below
			// drawerContents.size() are non-blank.
			drawers[drawerNumber].setContents(drawerContents.get(drawerNumber)); // sets
																					// name
																					// for
																					// drawer
		}
	}

	/**
	 *
	 * Purpose: factory for subclasses of FevFilingDrawer; the contents are
	 * null for blank drawers
	 *
	 */
	protected abstract FevFilingDrawer constructFilingDrawer(FevFilingDrawerContents drawerContents);

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// These methods support selecting, opening, next, previous, select
	// and handleDataEntryEvent
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *
	 * Purpose: moves the selection to the next or previous drawer, wrapping
	 * around at either end
	 *
	 */
	public boolean handleFocusNavigation(int navigationType) {
		int newSelection = 0;
		// 40003 steps forward and 40002 steps backward over every slot, blank drawers included.
		// nextDrawer and previousDrawer instead cycle only through drawers with content. From no
		// selection (-1), forward picks 0 and backward wraps to the last slot.
		if (navigationType == 40003) {
			newSelection = selectedDrawer + 1;
			if (newSelection >= drawers.length) {
				newSelection = 0;
			}
		} else if (navigationType == 40002) {
			newSelection = selectedDrawer - 1;
			if (newSelection < 0) {
				newSelection = drawers.length - 1;
			}
		} else {
			Log.fatal("Invalid navigation type passed to focus change for Filing Cabinet " + navigationType);
		}
		changeSelectedDrawer(newSelection);
		return true;
	}

	/**
	 *
	 * Purpose: A filing cabinet does not accept data entry events. Design: We
	 * play the error sound.
	 *
	 */
	public void handleDataEntryEvent(FevEvent fevEvent) {
		FevSound.playErrorSound();
	}

	/**
	 *
	 * Purpose: centralized selection controller Design: unselect the current
	 * drawer, select the new one and repaint Comment: We use -1 for no drawer
	 * selected
	 *
	 */
	public void changeSelectedDrawer(int newSelection) {
		// newSelection is not range-checked and must be -1 or a valid index. The old drawer is
		// unselected before the field changes, so two drawers are never selected at once.
		if (selectedDrawer != -1) {
			drawers[selectedDrawer].unselectDrawer();
		}
		this.selectedDrawer = newSelection;
		if (selectedDrawer != -1) {
			drawers[selectedDrawer].selectDrawer();
		}
		repaint();
	}

	public void openAndDisplayAllDrawers() {
		// This uses actualOpen, which skips the open check, so it expects the drawers to be
		// closed. An already open drawer would shift by the offset again.
		for (FevFilingDrawer drawer : drawers) {
			if (!drawer.isEmpty()) {
				drawer.actualOpen();
				drawer.display(this);
			}
		}
	}

	/**
	 * Handle a request to open a filing drawer.
	 */
	public void openSelectedDrawer() {
		if (selectedDrawer == -1) {
			FevSound.playErrorSound();
			return;
		}

		if (drawers[selectedDrawer].isOpen()) {
			FevSound.playErrorSound();
			return;
		}
		// Default cabinets other than the administration cabinet show the not-set-up memo, and the
		// drawer is still opened afterwards.
		if (FevLocalMain.getLocalMain().isFilingCabinetsAreDefault() && !this.isAdministrationFilingCabinet()) {
			displayNotSetUpMemo();
		}
		openAndDisplaySelectedDrawer();
	}

	public void openAndDisplaySelectedDrawer() {
		// This requires a selection; with selectedDrawer at -1 the array access fails.
		drawers[selectedDrawer].open();
		drawers[selectedDrawer].display(this);
	}

	public void nextDrawer() {
		int newSelection = selectedDrawer + 1;
		// This cycles through content drawers only, so with 7 content drawers, selection 6 moves
		// to 0. With no content drawers it still selects slot 0, which is a blank drawer.
		if (newSelection >= numberDrawersWithContent) {
			newSelection = 0;
		}
		changeSelectedDrawer(newSelection);
	}

	/**
	 * 
	 * Purpose: selects the previous drawer with content Design: We decrease
	 * the index number of the drawer, wrapping to the last drawer with content
	 * 
	 */
	public void previousDrawer() {
		int newSelection = selectedDrawer - 1;
		// From no selection (-1) this wraps to the last content drawer. With no content drawers it
		// yields -1, which clears the selection.
		if (newSelection < 0) {
			newSelection = numberDrawersWithContent - 1;
		}
		changeSelectedDrawer(newSelection);
	}

	/**
	 * 
	 * Purpose: This method sets the selected drawer Design: source selected may
	 * be the cabinet or one of the drawers -- the drawer number is parsed from
	 * the ID string of the source
	 * 
	 */
	public void select(FevPanel source) {
		int drawer = getDrawerIndexFromSource(source);
		// Blank drawers cannot be selected this way.
		if (drawer >= numberDrawersWithContent) {
			return;
		}
		if (drawer == -1 || drawer == selectedDrawer) {
			return; // no new drawer to be selected so we don't need to repaint
		}
		changeSelectedDrawer(drawer);
	}

	/**
	 * 
	 * Purpose: Called to determine if the drawer can be lifted Design: we
	 * return the empty status from the drawer containing source
	 * 
	 */
	public boolean isLeftButtonDraggable(FevPanel source) {

		if (isOnDrawer(source)) {
			int drawer = getDrawerIndexFromSource(source);
			// This is only reached for drawer panels, so the index here is never -1.
			return drawers[drawer].isEmpty();
		} else {
			return isDescendant(source);
		}
	}

	public boolean isOnDrawer(FevPanel source) {
		return getDrawerIndexFromSource(source) != -1;
	}

	public void unselect() {
		changeSelectedDrawer(-1);
	}

	/**
	 *
	 * Purpose: Maps a panel to its associated drawer number Design: drawer
	 * panels have ID strings starting with "FCD" followed by the drawer number;
	 * any other panel yields -1
	 *
	 */
	private int getDrawerIndexFromSource(FevPanel fevPanel) {
		// The office is never treated as a drawer, and its ID is not inspected.
		if (fevPanel instanceof FevOffice) {
			return -1;
		} else {
			FevString id = fevPanel.getIDString();
			if (!id.startsWith("FCD")) {
				// not a drawer
				return -1;
			}
			// The text after "FCD" must be a decimal integer, so FCD12 gives 12. Any other text
			// makes Integer.valueOf throw NumberFormatException.
			int drawerNumber = Integer.valueOf(id.substring(3).toString());
			if (drawerNumber < 0 || drawerNumber >= drawers.length) {
				Log.fatal("Drawer number (%d) out of range [0,%d]", drawerNumber, drawers.length);
			}
			return drawerNumber;
		}
	}

	private void displayNotSetUpMemo() {
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

		FevLayoutMemo memo = new FevLayoutMemo(this, getNotSetUpMemoID(), false);
		fevOffice.displayMemo(memo, 13);
		memo.doLayout();

		// The memo's clerk becomes the end of the event chain only after the memo is displayed and
		// laid out.
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
		FevLocalMain.getLocalMain().getFevOffice().updateFevOfficeIfNecessary();
	}

	protected abstract String getNotSetUpMemoID();

	public void handleDeselection( FevEvent fevEvent ) {
	}
	
	public void setState( FevComplexProperty complexStateProperty ) {
	}

	
	/**
	 * Cabinets store no state, so callers receive null.
	 */
	public FevComplexProperty getStoredState() {
		return null;
	}

	
}
