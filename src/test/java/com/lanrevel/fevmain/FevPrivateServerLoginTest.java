package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.splash.FevSplash;
import org.junit.jupiter.api.Test;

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
		FevProgramStart.click(splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID), 1);

		FevSplash splash = FevLocalMain.getLocalMain().getFevOffice().getSplash();
		waitFor(() -> splash.getDirectorNumberPane().isVisible());
		FevProgramStart.logIn("7", "");
		waitFor(splash::isShowLoginErrors);
		assertFalse(FevLocalMain.getLocalMain().getFevOffice().isInitialized());

		FevProgramStart.logIn("1", "");
		waitFor(() -> FevLocalMain.getLocalMain().getFevOffice().isInitialized());
		assertEquals(1, FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber());
	}
}
