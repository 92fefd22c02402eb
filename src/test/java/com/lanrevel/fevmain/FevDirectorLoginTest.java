package com.lanrevel.fevmain;

import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceWidgetIdentifier;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static com.lanrevel.fevmain.FevProgramStart.choice;
import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.find;
import static com.lanrevel.fevmain.FevProgramStart.isChoice;
import static com.lanrevel.fevmain.FevProgramStart.keys;
import static com.lanrevel.fevmain.FevProgramStart.type;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The executive director files director group 0002 and director 2 with a password, lets the group
 * change languages in the dictionary chooser, and exits; the program starts again, refuses
 * director 2 with a wrong password and opens the office for it with its own, with the chooser but
 * without the right to create or edit dictionaries. The first run is a JVM of its own (main
 * below), as the program starts once a JVM.
 */
class FevDirectorLoginTest {

	@Test
	void aNewDirectorLogsInWithItsPasswordAndNotWithAnother() throws Exception {
		Path rootFile = Files.createTempFile("root", ".txt");
		Process firstRun = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), FevDirectorLoginTest.class.getName(), rootFile.toString()).inheritIO().start();
		boolean ended = firstRun.waitFor(15, TimeUnit.MINUTES);
		firstRun.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, firstRun.exitValue());
		String root = Files.readString(rootFile);
		assertFalse(root.isEmpty());

		FevProgramStart.startAgainToLogIn(Paths.get(root));
		FevSplash splash = FevLocalMain.getLocalMain().getFevOffice().getSplash();
		FevProgramStart.logIn("2", "clerk-23");
		waitFor(splash::isShowLoginErrors);
		assertFalse(FevLocalMain.getLocalMain().getFevOffice().isInitialized());

		FevProgramStart.logIn("2", "clerk-22");
		waitFor(() -> FevLocalMain.getLocalMain().getFevOffice().isInitialized());
		assertEquals(2, FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber());
		assertNotNull(FevLocalMain.getLocalMain().getFevOffice().getDictionaryChooser());
		assertFalse(FevLocalMain.getLocalMain().canDirectorCreateOrEditDictionaries());
	}

	/**
	 * The first run: from a fresh install to the first period, DIRECTOR INFO files the group and
	 * the director as a person types them, ACCESS CONTROL files the group's dictionary chooser right,
	 * then the office is left with Ctrl-F6 and Alt+1. The root goes to the file args[0] once all
	 * are filed.
	 */
	public static void main(String[] args) {
		try {
			Path root = FevProgramStart.startInFirstPeriod();
			fileNewForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE, FevFormAndFieldCharacteristics.DIRECTOR_GROUP_CODE_LABEL, "0002",
					FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DESCRIPTION_LABEL, "Clerks");
			// A new director is filed after a confirmation, Alt+1.
			fileNewForm(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE, FevFormAndFieldCharacteristics.DIRECTOR_NAME_LABEL, "Jane Clerk",
					FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL, "clerk-22", FevFormAndFieldCharacteristics.DIRECTOR_INITIALS_LABEL, "JC",
					FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL, "0002");
			// ADMIN OPERATIONS, moved off the exit widget, UNLOCKED, ACCESS CONTROL: the dictionary
			// chooser's right of group 0002 goes from "Cannot see" to level 1, and is filed.
			FevPanel selector = find(panel -> panel instanceof FevAdminOperationsSelector);
			click(selector, 2);
			FevProgramStart.dragToCorner(selector);
			click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == selector && ((FevButton) panel).getButtonID() == FevAdminOperationsSelector.SELECTOR_LOCK_BUTTON_ID), 1);
			click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == selector && ((FevButton) panel).getButtonID() == FevAdminOperationsSelector.BUTTON_ID_BASE), 1);
			click(find(panel -> isChoice(panel, "expandWidgetResource", "") && ((FevInputPanel) panel).getParseContext().getCurrentListMemberIndex()
					== FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_DICTIONARY_CHOOSER), 1);
			click(find(panel -> isChoice(panel, "accessSpecChoice", "Cannot see")), 1);
			click(find(panel -> isChoice(panel, "accessSpecChoice", "Can change languages.")), 1);
			click(choice("fileChanges"), 1);
			click(choice("confirm"), 1);
			choice("expandWidgetResource");
			Files.writeString(Paths.get(args[0]), root.toString());
			keys(KeyEvent.VK_CONTROL, KeyEvent.VK_F6);
			keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Opens the form type's folder in DIRECTOR INFO, gets a blank form (F4), types each value into the
	 * field with the label before it, files it (Ctrl+S, and Alt+1 for a director's confirmation)
	 * and waits until the folder lists it beside the executive director's one.
	 */
	private static void fileNewForm(FevString formType, Object... labelsAndValues) throws Exception {
		FevDataEntryFormSetSelectionPage folder = (FevDataEntryFormSetSelectionPage) find(panel -> panel instanceof FevDataEntryFormSetSelectionPage
				&& ((FevDataEntryFormSetSelectionPage) panel).getFormType().equals(formType));
		click(folder, 2);
		keys(KeyEvent.VK_F4);
		FevTopLevelDataEntryFormPanel form = (FevTopLevelDataEntryFormPanel) find(panel -> panel instanceof FevTopLevelDataEntryFormPanel
				&& ((FevTopLevelDataEntryFormPanel) panel).getTopLevelDataEntryForm().getFormType().equals(formType));
		for (int i = 0; i < labelsAndValues.length; i += 2) {
			int fieldIndex = form.getTopLevelDataEntryForm().getFieldIndex((FevString) labelsAndValues[i]);
			click(((FevAtomicFieldPanel) form.getFieldPanelFromFieldIndex(fieldIndex)).getAtomicFieldPanelDataComponent(), 1);
			keys(KeyEvent.VK_END);
			for (int j = 0; j < 4; j++) {
				keys(KeyEvent.VK_BACK_SPACE);
			}
			type((String) labelsAndValues[i + 1]);
		}
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
			Thread.sleep(1000);
			keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		}
		waitFor(() -> folder.getNumberItemsInList() == 2);
	}
}
