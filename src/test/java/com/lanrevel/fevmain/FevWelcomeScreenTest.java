package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FevWelcomeScreenTest {

	/**
	 * The start shows both doors of the welcome screen, and the log holds no stack trace: every
	 * Log.fatal and bad exception on the way writes one.
	 */
	@Test
	void startReachesTheWelcomeScreenWithACleanLog() throws Exception {
		FevProgramStart.start();
		FevProgramStart.waitFor(() -> FevProgramStart.splashPanel(FevSplash.CHOOSE_LOGIN_LABEL_ID) != null
				&& FevProgramStart.splashPanel(FevSplash.CHOOSE_LOGIN_LABEL_ID).isVisible()
				&& FevProgramStart.splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID).isVisible());

		List<String> log = Files.readAllLines(Paths.get(FevInstanceDirectory.getLocalLogDirectory(), "log-0000.txt"));
		assertEquals(List.of(), log.stream().filter(line -> line.matches(".*\\.java:\\d+\\).*")).toList());
	}
}
