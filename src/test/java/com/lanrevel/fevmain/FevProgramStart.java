package com.lanrevel.fevmain;

import com.lanrevel.database.common.request.central.FevReportDataCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fevgdi.calendar.FevCalendarWidget;
import com.lanrevel.fevgdi.calendar.timemachine.FevTimeMachine;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchange;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.frame.FevCanvas;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.help.FevHelpWidget;
import com.lanrevel.fevgdi.graphiclayout.FevGraphicLayoutContainer;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevOptInWidget;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program as the README does, from a working directory "dev" that holds the starting
 * database, in a new temporary folder; the display comes from xvfb-run. A JVM starts it once, so
 * each test class that uses it runs in a fork of its own. The helpers below then use the program
 * as a person would: a Robot clicks the panels that the program itself shows, and types keys.
 */
class FevProgramStart {

	static Robot robot;

	/**
	 * Starts the program and returns the root folder, where it keeps its database and log. The
	 * folder's name begins with "dev", which only the last "/dev" of the working directory may lose.
	 */
	static Path start() throws Exception {
		Path dev = Files.createDirectory(Files.createTempDirectory("developer-office").resolve("dev"));
		try (Stream<Path> paths = Files.walk(Paths.get("dev", "server-0"))) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, dev.resolve(Paths.get("dev").relativize(path)));
			}
		}
		System.setProperty("user.dir", dev.toString());
		FevMain.main(new String[0]);
		robot = new Robot();
		robot.setAutoDelay(50);
		return dev.getParent();
	}

	/**
	 * A fresh install: loads the local database from the welcome screen and logs in as director 1
	 * with the blank password. The office opens in admin mode.
	 */
	static Path startLoggedIn() throws Exception {
		Path root = start();
		waitFor(() -> { FevPanel label = splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID); return label != null && label.isVisible(); });
		click(splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID), 1);
		waitFor(() -> FevLocalMain.getLocalMain().getFevOffice().getSplash().getDirectorNumberPane().isVisible());
		logIn("1", "");
		waitFor(() -> FevLocalMain.getLocalMain().getFevOffice().isInitialized());
		return root;
	}

	/**
	 * As startLoggedIn, then the way from a fresh install to a normal period: the first fiscal year
	 * (the fiscal year manager's defaults), the home currency confirmed, and the office in the
	 * first accounting period.
	 */
	static Path startInFirstPeriod() throws Exception {
		Path root = startLoggedIn();
		closeHelpMemo();
		click(find(panel -> panel instanceof FevCalendarWidget), 2);
		click(choice("createFirstFiscalYear"), 1);
		Thread.sleep(1000);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		waitFor(() -> FevLocalMain.getLocalMain().returnFiscalCalendar().getIndexOfLastPeriod() > 0);

		// The first fiscal year opens the currency exchange, large, where its icon was: drag it up,
		// and aside, off the calendar widget.
		FevPanel currencyExchange = find(panel -> panel instanceof FevCurrencyExchange);
		waitFor(() -> !currencyExchange.isIconified());
		FevPanel timeMachine = find(panel -> panel instanceof FevTimeMachine);
		Point from = onScreen(currencyExchange, 0.5f, 0.1f);
		int up = onScreen(currencyExchange, 0, 0).y - onScreen(find(panel -> panel instanceof FevCalendarWidget), 0, 0).y;
		int left = onScreen(timeMachine, 0, 0).x;
		int right = onScreen(currencyExchange, 1, 0).x;
		rightDrag(from, new Point(from.x - (right - left + 20), from.y - up));
		waitFor(() -> onScreen(currencyExchange, 1, 0).x < left);
		click(choice("homeCurrencyConfirmationChoice"), 1);
		click(choice("homeCurrencyInstallationChoice"), 1);
		waitFor(() -> FevCommonMain.returnCurrencyExchangeDB().isHomeCurrencyEstablished());
		FevOffice office = FevLocalMain.getLocalMain().getFevOffice();
		FevPanel adminModeMasterForms = office.getMasterFormSetSelectionPage();
		click(container("to_and_from_admin_mode"), 1);
		waitFor(() -> office.isOpen() && office.getMasterFormSetSelectionPage() != adminModeMasterForms && office.getMasterFormSetSelectionPage().isVisible());
		// The desk of the period is then painted.
		Thread.sleep(2000);
		return root;
	}

	/**
	 * Closes the help memo of a fresh install. That brings the opt-in widget, which asks for an
	 * email address, then for usage data: NO THANKS to both.
	 */
	static void closeHelpMemo() throws InterruptedException {
		click(find(panel -> panel instanceof FevVectorIconButton && panel.getFevGDIParent() instanceof FevHelpWidget), 1);
		for (int page = 0; page < 2; page++) {
			click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() instanceof FevOptInWidget && ((FevButton) panel).getButtonID() == FevOptInWidget.DECLINE_BUTTON_ID), 1);
		}
	}

	/**
	 * The program's logs hold no stack trace, which an internal error writes.
	 */
	static void assertLogsHoldNoStackTrace() throws Exception {
		try (Stream<Path> logs = Files.list(Paths.get(FevInstanceDirectory.getLocalLogDirectory()))) {
			for (Path log : (Iterable<Path>) logs::iterator) {
				assertEquals(List.of(), Files.readAllLines(log).stream().filter(line -> line.matches(".*\\.java:\\d+\\).*")).toList());
			}
		}
	}

	/**
	 * From the splash's password pane: up to the director number, replace it, back down to the
	 * password, replace it, and Enter.
	 */
	static void logIn(String director, String password) throws InterruptedException {
		keys(KeyEvent.VK_UP);
		keys(KeyEvent.VK_END);
		for (int i = 0; i < 4; i++) {
			keys(KeyEvent.VK_BACK_SPACE);
		}
		type(director);
		keys(KeyEvent.VK_DOWN);
		keys(KeyEvent.VK_END);
		for (int i = 0; i < 20; i++) {
			keys(KeyEvent.VK_BACK_SPACE);
		}
		type(password);
		keys(KeyEvent.VK_ENTER);
	}

	/**
	 * Presses the keys together, then lets them go.
	 */
	static void keys(int... keys) throws InterruptedException {
		for (int key : keys) {
			robot.keyPress(key);
		}
		for (int i = keys.length - 1; i >= 0; i--) {
			robot.keyRelease(keys[i]);
		}
		Thread.sleep(200);
	}

	static void type(String text) throws InterruptedException {
		for (char c : text.toCharArray()) {
			if (Character.isUpperCase(c)) {
				keys(KeyEvent.VK_SHIFT, KeyEvent.getExtendedKeyCodeForChar(c));
			} else {
				keys(KeyEvent.getExtendedKeyCodeForChar(c));
			}
		}
	}

	/**
	 * Where a point of the panel, given as fractions of its width and height, is on the screen.
	 */
	static Point onScreen(FevPanel panel, float x, float y) {
		FevPoint point = new FevPoint(panel.getWidth() * x, panel.getHeight() * y);
		for (; panel.getFevGDIParent() != null; panel = panel.getFevGDIParent()) {
			point = panel.getAffineTransform().transform(point).translate(panel.getX(), panel.getY());
		}
		point = FevLocalMain.getLocalMain().getFevOffice().getFevOfficeTransform().transform(point);
		Point canvasOnScreen = FevLocalMain.getLocalMain().getFevCanvas().getLocationOnScreen();
		return new Point(canvasOnScreen.x + (int) (point.getX() * FevCanvas.getScaleX()), canvasOnScreen.y + (int) (point.getY() * FevCanvas.getScaleY()));
	}

	/**
	 * Clicks the middle of the panel once or twice with the left button.
	 */
	static void click(FevPanel panel, int clicks) throws InterruptedException {
		Point point = onScreen(panel, 0.5f, 0.5f);
		double scaleBefore = panel.getScaleFactor();
		robot.mouseMove(point.x, point.y);
		for (int i = 0; i < clicks; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		Thread.sleep(1000);
		// A double click zooms a widget open, which may take longer: the next click waits till it
		// has changed size and stands still.
		for (int i = 0; clicks == 2 && i < 50; i++) {
			double scale = panel.getScaleFactor();
			Point at = onScreen(panel, 0, 0);
			Thread.sleep(200);
			if (scale != scaleBefore && scale == panel.getScaleFactor() && at.equals(onScreen(panel, 0, 0))) {
				break;
			}
		}
	}

	/**
	 * Drags with the right button, which moves whatever is under the pointer, slowly enough for
	 * the office to see a drag.
	 */
	static void rightDrag(Point from, Point to) throws InterruptedException {
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		Thread.sleep(300);
		for (int step = 1; step <= 10; step++) {
			robot.mouseMove(from.x + step * (to.x - from.x) / 10, from.y + step * (to.y - from.y) / 10);
			Thread.sleep(100);
		}
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		Thread.sleep(1000);
	}

	/**
	 * Drags a designer, which opens larger than the screen, by its header to the office's top left
	 * corner.
	 */
	static void dragToCorner(FevPanel designer) throws InterruptedException {
		Point canvas = FevLocalMain.getLocalMain().getFevCanvas().getLocationOnScreen();
		Point corner = onScreen(designer, 0, 0);
		rightDrag(new Point(corner.x + 20, Math.max(corner.y, canvas.y) + 10), new Point(canvas.x + 20, canvas.y + 10));
	}

	/**
	 * Waits for a visible panel of the office (its splash, desk, widgets and memos) that passes
	 * the test, and returns it.
	 */
	static FevPanel find(Predicate<FevPanel> test) throws InterruptedException {
		FevPanel[] found = new FevPanel[1];
		waitFor(() -> (found[0] = find(FevLocalMain.getLocalMain().getFevOffice(), test)) != null);
		return found[0];
	}

	private static FevPanel find(FevPanel panel, Predicate<FevPanel> test) {
		try {
			if (panel.getSubPanels() != null) {
				for (FevPanel subPanel : panel.getSubPanels()) {
					FevPanel found = subPanel.isVisible() && test.test(subPanel) ? subPanel : find(subPanel, test);
					if (found != null) {
						return found;
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			// The panel is being built; waitFor asks again.
		}
		return null;
	}

	/**
	 * The input panel of a layout script's state, such as a ^choice^ link.
	 */
	static FevPanel choice(String stateID) throws InterruptedException {
		return find(panel -> panel instanceof FevInputPanel && ((FevInputPanel) panel).getOwnerState() != null && stateID.equals(((FevInputPanel) panel).getOwnerState().getID()));
	}

	/**
	 * Whether the panel is an input panel of the layout script's state with this id whose text
	 * starts so, such as an element of a list.
	 */
	static boolean isChoice(FevPanel panel, String stateID, String text) {
		return panel instanceof FevInputPanel && ((FevInputPanel) panel).getOwnerState() != null && stateID.equals(((FevInputPanel) panel).getOwnerState().getID())
				&& ((FevInputPanel) panel).getText().toString().startsWith(text);
	}

	/**
	 * The container of a graphic layout, such as a button of the calendar widget, with this name.
	 */
	static FevPanel container(String name) throws InterruptedException {
		return find(panel -> panel instanceof FevGraphicLayoutContainer && name.equals(((FevGraphicLayoutContainer) panel).getContainerName()));
	}

	/**
	 * The welcome screen's panel with this id, or null while the splash is not built.
	 */
	static FevPanel splashPanel(String idString) {
		if (FevLocalMain.getLocalMain() == null || FevLocalMain.getLocalMain().getFevLocalFrame() == null
				|| FevLocalMain.getLocalMain().getFevOffice() == null || FevLocalMain.getLocalMain().getFevOffice().getSplash() == null) {
			return null;
		}
		try {
			for (FevPanel panel : FevLocalMain.getLocalMain().getFevOffice().getSplash().getSubPanels()) {
				if (panel.getIDString().equals(idString)) {
					return panel;
				}
			}
		} catch (ConcurrentModificationException e) {
			// The splash is still being built.
		}
		return null;
	}

	/**
	 * The report's data as the office reads it from central, in its stream form.
	 */
	static String read(FevReportStack stack) throws Exception {
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("Reads the report"));
		assistant.start();
		FevReportDataCentralRequest read = new FevReportDataCentralRequest(stack.getReportSpecification(), FevReportDataCentralRequest.READ);
		assistant.assignRequest(read);
		assistant.terminate();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FevOutputStream out = FevOutputStream.getWrappedStream(bytes);
		read.getReportData().write(out);
		out.flushStream();
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Unlocks a designer's selection page (its button 100) and asks it for a new design (button 0).
	 */
	static void unlockAndCreate(FevPanel page) throws InterruptedException {
		for (int buttonID : new int[] {100, 0}) {
			click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == page && ((FevButton) panel).getButtonID() == buttonID), 1);
		}
		Thread.sleep(2000);
	}

	/**
	 * Clicks the report designer's TEST button, its rightmost text button, and returns the report
	 * it shows.
	 */
	static FevReportStack testReport() throws InterruptedException {
		FevPanel reportSet = find(panel -> panel.getClass().getSimpleName().equals("FevReportSet"));
		FevPanel testButton = null;
		for (FevPanel panel : reportSet.getSubPanels()) {
			if (panel instanceof FevTextButton && panel.isVisible() && (testButton == null || panel.getX() > testButton.getX())) {
				testButton = panel;
			}
		}
		click(testButton, 1);
		return (FevReportStack) find(panel -> panel instanceof FevReportStack);
	}

	/**
	 * One of the entries that a chooser state lists.
	 */
	static FevPanel entry(String stateID, String text) throws InterruptedException {
		return find(panel -> isChoice(panel, stateID, text) && text.equals(((FevInputPanel) panel).getText().toString()));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Starts the program again on the database that an earlier run, in a JVM of its own, left at
	 * this root (the one its start returned), and loads it from the welcome screen up to the login
	 * pane, where logIn takes a director number and a password.
	 */
	static void startAgainToLogIn(Path root) throws Exception {
		System.setProperty("user.dir", root.resolve("dev").toString());
		FevMain.main(new String[0]);
		robot = new Robot();
		robot.setAutoDelay(50);
		waitFor(() -> { FevPanel label = splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID); return label != null && label.isVisible(); });
		click(splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID), 1);
		waitFor(() -> FevLocalMain.getLocalMain().getFevOffice().getSplash().getDirectorNumberPane().isVisible());
	}
}
