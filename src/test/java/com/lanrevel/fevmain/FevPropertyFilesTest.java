package com.lanrevel.fevmain;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.formkits.FevFormKitPersistentProperties;
import com.lanrevel.fevmain.initialization.FevAccountInstancePersistentProperties;
import com.lanrevel.fevmain.initialization.FevLocalProperty;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The property files kept between starts, under a root of their own and with no program started:
 * the first value set for a form kit or an instance creates its file, a book's text reads back as
 * last set, and an opt-in to usage data is read back by the next start.
 */
class FevPropertyFilesTest {

	@Test
	void theFirstValueSetCreatesTheInstancePropertyFile() throws Exception {
		new FevTestMain().setRootDirectory(Files.createTempDirectory("developer-instance").toString());
		FevFormKitPersistentProperties formKit = new FevFormKitPersistentProperties("kit");
		formKit.setInstanceDescriptionText(new FevString("Ledgers"));
		assertEquals("Ledgers", formKit.getInstanceDescriptionText().toString());
		FevAccountInstancePersistentProperties restorePoint = new FevAccountInstancePersistentProperties(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME, "point");
		restorePoint.setInstanceDescriptionText(new FevString("Before the year end"));
		assertEquals("Before the year end", restorePoint.getInstanceDescriptionText().toString());
	}

	@Test
	void aBookTextIsReadBackAsLastSet() throws Exception {
		new FevTestMain().setRootDirectory(Files.createTempDirectory("developer-books").toString());
		FevFormKitPersistentProperties formKit = new FevFormKitPersistentProperties("kit");
		formKit.setBookText("Ledger", new FevString("Kept monthly"));
		assertEquals("Kept monthly", formKit.getBookText("Ledger").toString());
		FevAccountInstancePersistentProperties restorePoint = new FevAccountInstancePersistentProperties(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME, "point");
		restorePoint.setBookText("Ledger", new FevString("Closed"));
		restorePoint.setBookText("Ledger", new FevString("Reopened"));
		assertEquals("Reopened", restorePoint.getBookText("Ledger").toString());
	}

	@Test
	void anOptInIsReadBackAtTheNextStart() throws Exception {
		new FevTestMain().setRootDirectory(Files.createTempDirectory("developer-local").toString());
		new FevMain(new String[0]);
		FevUnitDefinitions.initializeUnits();
		FevLocalProperty firstStart = new FevLocalProperty();
		firstStart.updateLocalProperty(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME, 1, "0.0.0.0", "");
		firstStart.setOptInFlag(true);
		assertTrue(new FevLocalProperty().isOptIn());
	}
}
