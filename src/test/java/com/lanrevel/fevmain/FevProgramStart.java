package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.panel.FevPanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program as the README does, from a working directory "dev" that holds the starting
 * database, in a new temporary folder; the display comes from xvfb-run. A JVM starts it once, so
 * each test class that uses it runs in a fork of its own.
 */
class FevProgramStart {

	/**
	 * Starts the program and returns the root folder, where it keeps its database and log.
	 */
	static Path start() throws Exception {
		Path dev = Files.createDirectory(Files.createTempDirectory("formever").resolve("dev"));
		try (Stream<Path> paths = Files.walk(Paths.get("dev", "server-0"))) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, dev.resolve(Paths.get("dev").relativize(path)));
			}
		}
		System.setProperty("user.dir", dev.toString());
		FevMain.main(new String[0]);
		return dev.getParent();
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

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
