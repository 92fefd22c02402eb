package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.panel.FevPanel;
import org.junit.jupiter.api.Test;

import java.awt.Point;

import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.container;
import static com.lanrevel.fevmain.FevProgramStart.onScreen;
import static com.lanrevel.fevmain.FevProgramStart.rightDrag;
import static com.lanrevel.fevmain.FevProgramStart.startInFirstPeriod;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Each accounting period keeps the desk its director arranged there: a period change through the
 * calendar widget brings the other period's desk, and coming back brings this one's again.
 */
class FevDeskTest {

	@Test
	void eachPeriodKeepsItsOwnDesk() throws Exception {
		startInFirstPeriod();
		FevOffice office = FevLocalMain.getLocalMain().getFevOffice();
		Point exports = onScreen(office.getExportSetSelectionPage(), 0.5f, 0.5f);
		rightDrag(exports, new Point(exports.x, exports.y + 300));
		int down = office.getExportSetSelectionPage().getY();

		changePeriod("accounting_period_up");
		exports = onScreen(office.getExportSetSelectionPage(), 0.5f, 0.5f);
		rightDrag(exports, new Point(exports.x, exports.y + 150));

		changePeriod("accounting_period_down");
		assertEquals(down, office.getExportSetSelectionPage().getY());
	}

	/**
	 * Steps the calendar widget's target period with the button of that id, then moves to it.
	 */
	private static void changePeriod(String targetButton) throws InterruptedException {
		FevOffice office = FevLocalMain.getLocalMain().getFevOffice();
		FevPanel exports = office.getExportSetSelectionPage();
		click(container(targetButton), 1);
		click(container("move_to_target_period"), 1);
		// The page is read once a check: between the periods the office holds none.
		waitFor(() -> {
			FevPanel page = office.getExportSetSelectionPage();
			return office.isOpen() && page != null && page != exports && page.isVisible();
		});
		Thread.sleep(2000);
	}
}
