package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.splash.FevSplash;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FevWelcomeScreenTest {

	/**
	 * The start shows both doors of the welcome screen, and the log holds no stack trace: every
	 * Log.fatal and bad exception on the way writes one.
	 */
	@Test
	void startReachesTheWelcomeScreenWithACleanLog() throws Exception {
		Path root = FevProgramStart.start();
		FevProgramStart.waitFor(() -> FevProgramStart.splashPanel(FevSplash.CHOOSE_LOGIN_LABEL_ID) != null
				&& FevProgramStart.splashPanel(FevSplash.CHOOSE_LOGIN_LABEL_ID).isVisible()
				&& FevProgramStart.splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID).isVisible());

		List<String> log = Files.readAllLines(root.resolve("server-0/accounts/account-local/formever0/logs/log-0000.txt"));
		assertEquals(List.of(), log.stream().filter(line -> line.matches(".*\\.java:\\d+\\).*")).toList());
	}
}
