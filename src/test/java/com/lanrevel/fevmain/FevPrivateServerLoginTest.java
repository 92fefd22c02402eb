package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.frame.FevCanvas;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.splash.FevSplash;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A fresh install, started like the README does from a working directory "dev" that holds the
 * starting database, loads the local database from the welcome screen and logs in as a person
 * would: with keys and a click on a real window (the display comes from xvfb-run).
 */
class FevPrivateServerLoginTest {

	@Test
	void freshInstallRefusesAnUnknownDirectorAndOpensTheOfficeForDirectorOne() throws Exception {
		Path dev = Files.createDirectory(Files.createTempDirectory("formever").resolve("dev"));
		try (Stream<Path> paths = Files.walk(Paths.get("dev", "server-0"))) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, dev.resolve(Paths.get("dev").relativize(path)));
			}
		}
		System.setProperty("user.dir", dev.toString());
		FevMain.main(new String[0]);

		waitFor(() -> loadLocalDatabaseLabel() != null && loadLocalDatabaseLabel().isVisible());
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		FevPanel label = loadLocalDatabaseLabel();
		FevPoint labelCentre = label.getFevGDIParent().getConcatenatedTransform().transform(new FevPoint(label.getX() + label.getWidth() / 2, label.getY() + label.getHeight() / 2));
		FevCanvas canvas = FevLocalMain.getLocalMain().getFevCanvas();
		Point canvasOnScreen = canvas.getLocationOnScreen();
		robot.mouseMove(canvasOnScreen.x + (int) (labelCentre.getX() * FevCanvas.getScaleX()), canvasOnScreen.y + (int) (labelCentre.getY() * FevCanvas.getScaleY()));
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

		FevSplash splash = FevLocalMain.getLocalMain().getFevOffice().getSplash();
		waitFor(() -> splash.getDirectorNumberPane().isVisible());
		logIn(robot, KeyEvent.VK_7);
		waitFor(splash::isShowLoginErrors);
		assertFalse(FevLocalMain.getLocalMain().getFevOffice().isInitialized());
		// The refused login's connection closes 3 s later (FevCloudMultiplexor.close); a login
		// typed before that stalls.
		Thread.sleep(5000);

		logIn(robot, KeyEvent.VK_1);
		waitFor(() -> FevLocalMain.getLocalMain().getFevOffice().isInitialized());
		assertEquals(1, FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber());
	}

	private static FevPanel loadLocalDatabaseLabel() {
		if (FevLocalMain.getLocalMain() == null || FevLocalMain.getLocalMain().getFevLocalFrame() == null
				|| FevLocalMain.getLocalMain().getFevOffice() == null || FevLocalMain.getLocalMain().getFevOffice().getSplash() == null) {
			return null;
		}
		try {
			for (FevPanel panel : FevLocalMain.getLocalMain().getFevOffice().getSplash().getSubPanels()) {
				if (panel.getIDString().equals(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID)) {
					return panel;
				}
			}
		} catch (ConcurrentModificationException e) {
			// The splash is still being built.
		}
		return null;
	}

	/**
	 * From the password pane: up to the director number, replace it with one digit, back down to
	 * the blank password, and Enter.
	 */
	private static void logIn(Robot robot, int directorDigitKey) throws InterruptedException {
		for (int key : new int[] {KeyEvent.VK_UP, KeyEvent.VK_END, KeyEvent.VK_BACK_SPACE, directorDigitKey, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER}) {
			robot.keyPress(key);
			robot.keyRelease(key);
			Thread.sleep(300);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
