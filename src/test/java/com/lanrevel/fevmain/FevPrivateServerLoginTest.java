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

import static com.lanrevel.fevmain.FevProgramStart.splashPanel;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * A fresh install loads the local database from the welcome screen and logs in as a person would:
 * with keys and a click on a real window.
 */
class FevPrivateServerLoginTest {

	@Test
	void freshInstallRefusesAnUnknownDirectorAndOpensTheOfficeForDirectorOne() throws Exception {
		FevProgramStart.start();

		waitFor(() -> splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID) != null && splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID).isVisible());
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		FevPanel label = splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID);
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

		logIn(robot, KeyEvent.VK_1);
		waitFor(() -> FevLocalMain.getLocalMain().getFevOffice().isInitialized());
		assertEquals(1, FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber());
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
}
