/*
 * Runs a translation service stub as a child Java process, points this JVM's host lookups and
 * trust store at files in its directory, and starts the program logged in. It then files an API
 * key through a micro-managed assignment and drives the dictionary chooser with the
 * FevProgramStart helpers: it creates a French dictionary, switches to it, translates one message,
 * stops the stub and translates again. A second test checks the memo lock of a freshly built
 * French file dictionary, and read supplies the stub's output to the first test's wait.
 */
package com.lanrevel.fevmain;

import com.lanrevel.database.common.request.central.FevThirdPartyServicesCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevFileDictionary;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryChooserPanel;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServicesCollection;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyTranslationServiceInfo;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.lanrevel.fevmain.FevProgramStart.choice;
import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.find;
import static com.lanrevel.fevmain.FevProgramStart.isChoice;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The dictionary job, with the stand-in for the translation service in stubs/ running: a language
 * added from the dictionary chooser's list, the office switched to it, and one of its messages
 * translated through the service.
 */
class FevDictionaryTest {

	@Test
	void aLanguageAddedFromTheListIsSwitchedToAndTranslatedThroughTheService() throws Exception {
		Path standIn = Paths.get("target", "translation-stand-in");
		Files.createDirectories(standIn);
		// The stub is a single-file source program run by this JVM's own java binary, with the
		// directory as its argument; stdout and stderr are merged into output.txt, which the next
		// line polls.
		Process service = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/TranslationServiceStandIn.java", standIn.toString()).redirectErrorStream(true)
				.redirectOutput(standIn.resolve("output.txt").toFile()).start();
		try {
			// read gives an empty string while output.txt can't be read, so the wait keeps polling
			// instead of failing until "listening" appears.
			waitFor(() -> read(standIn.resolve("output.txt")).contains("listening"));
			// Set before startLoggedIn so that the program's name lookups and TLS connections in
			// this JVM use the hosts file and trust store from the stub's directory.
			System.setProperty("jdk.net.hosts.file", standIn.resolve("hosts").toString());
			System.setProperty("javax.net.ssl.trustStore", standIn.resolve("trust.p12").toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			FevProgramStart.startLoggedIn();
			FevProgramStart.closeHelpMemo();

			// A key filed as THIRD PARTY SERVICES files it.
			FevAccountThirdPartyServicesCollection services = new FevAccountThirdPartyServicesCollection();
			services.add(new FevAccountThirdPartyTranslationServiceInfo("key-for-the-stand-in"));
			FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("File the key"));
			// The request goes in only between start and terminate; the write carries a collection
			// holding the single key.
			assignment.start();
			assignment.assignRequest(new FevThirdPartyServicesCentralRequest(FevThirdPartyServicesCentralRequest.THIRD_PARTY_SERVICE_OPERATION_WRITE, services));
			assignment.terminate();
			// Resets the office's API key state once the key has been written.
			FevLocalMain.getLocalMain().getFevOffice().clearGoogleAPIKeyState();

			click(find(panel -> panel instanceof FevDictionaryChooserPanel), 2);
			click(choice("enterCreationMode"), 1);
			List<String> languages = new ArrayList<String>();
			// The French entry is found only to reach its parent; each sibling that isChoice
			// accepts for localeList with an empty label adds its text as a language name.
			for (FevPanel panel : find(panel -> isChoice(panel, "localeList", "French")).getFevGDIParent().getSubPanels()) {
				if (isChoice(panel, "localeList", "")) {
					languages.add(((FevInputPanel) panel).getText().toString());
				}
			}
			// The list must offer German and Japanese but neither Arabic nor Hebrew; on failure
			// the message shows the whole list.
			assertTrue(languages.contains("German") && languages.contains("Japanese"), languages.toString());
			assertFalse(languages.contains("Arabic") || languages.contains("Hebrew"), languages.toString());
			click(find(panel -> isChoice(panel, "localeList", "French")), 1);
			click(choice("createDictionary"), 1);

			// Switching to it rebuilds the desk in that language.
			click(choice("dictionaryList"), 1);
			click(find(panel -> isChoice(panel, "dictionaryList", "French")), 1);
			FevDictionaryManager dictionaries = FevLayoutScriptManager.getDictionaryManger();
			// Switching is checked by the active dictionary's language code "fr", and then the
			// admin selector is looked up again in the rebuilt desk.
			waitFor(() -> dictionaries.getCurrentActiveDictionary().getLanguage().equals("fr"));
			find(panel -> panel instanceof FevAdminOperationsSelector);

			click(choice("editDictionary"), 1);
			// A message that the new dictionary doesn't hold yet; its proxies go to the service in
			// no-translate paragraphs.
			click(find(panel -> isChoice(panel, "majorCategoryChoiceList", "Messages")), 1);
			click(find(panel -> isChoice(panel, "minorCategoryChoiceList", "Access(0)")), 1);
			click(find(panel -> isChoice(panel, "translationItemChoiceList", "ActivationOperationMessages.ExecutivePasswordHasIllegalCharacters")), 1);
			click(choice("googleTranslate"), 1);
			// Expected result: a "[fr] " prefix before the English text, with the ~COLON~ and
			// ~ExecutivePasswordIllegalCharacters~ proxies left as they are.
			String translated = "[fr] The Executive Director password has a character not allowed in passwords~COLON~ ~ExecutivePasswordIllegalCharacters~.";
			waitFor(() -> dictionaries.getPossiblyNullMessageTextWithoutSubstitutions(dictionaries.getCurrentActiveDictionary(), "ActivationOperationMessages",
					"ExecutivePasswordHasIllegalCharacters").toString().equals(translated));

			// With the service gone, a translation ends in a memo, and the text and the office stay:
			// the log holds no stack trace, which an internal error writes.
			service.destroy();
			// The stub is waited on until it has ended, so the second translation cannot still
			// reach it.
			service.waitFor();
			click(choice("googleTranslate"), 1);
			find(panel -> panel instanceof FevLayoutMemo && panel.getIDString().toString().endsWith("translationError"));
			// The failed translation must leave the message exactly as the first translation set
			// it.
			assertEquals(translated, dictionaries.getPossiblyNullMessageTextWithoutSubstitutions(dictionaries.getCurrentActiveDictionary(), "ActivationOperationMessages",
					"ExecutivePasswordHasIllegalCharacters").toString());
			FevProgramStart.assertLogsHoldNoStackTrace();
		} finally {
			// Destroys the child again on every exit path, so it does not outlive a failing test;
			// this has no effect if it has already ended.
			service.destroy();
		}
	}

	/**
	 * A memo that a new dictionary doesn't hold yet is not locked.
	 */
	@Test
	void aMemoThatANewDictionaryDoesNotHoldIsNotLocked() {
		// The dictionary is built from the locale alone, so it holds no memos yet.
		assertFalse(new FevFileDictionary(new FevLocale(Locale.FRENCH)).isMemoLocked("CommunicationsFailureMemo"));
	}

	/**
	 * Any IOException, for example a file not yet created, is read as empty text.
	 */
	private static String read(Path path) {
		try {
			return Files.readString(path);
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
