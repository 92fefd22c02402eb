package com.lanrevel.fevmain;

import com.lanrevel.database.common.request.central.FevExportDataCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.event.fevevent.FevNewMasterFormEvent;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.fevguicomponent.FevCheckBox;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fieldwidget.FevCreateFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.importer.FevImporter;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import static com.lanrevel.fevmain.FevProgramStart.choice;
import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.dragToCorner;
import static com.lanrevel.fevmain.FevProgramStart.find;
import static com.lanrevel.fevmain.FevProgramStart.keys;
import static com.lanrevel.fevmain.FevProgramStart.onScreen;
import static com.lanrevel.fevmain.FevProgramStart.rightDrag;
import static com.lanrevel.fevmain.FevProgramStart.robot;
import static com.lanrevel.fevmain.FevProgramStart.type;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A director designs a master form Widget with a description, a quantity and a date and files two
 * forms; then exports them in each format and imports two more from a file. An assistant's late
 * reply to one request does not answer the next. An export design, opened and edited, holds one
 * of each of its buttons, and asks before it closes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FevExportImportTest {

	private static Path root;

	@BeforeAll
	static void designWidgetAndFileTwoForms() throws Exception {
		// The toolkit's own file dialog takes the Robot's keys, where a desktop one may not.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		root = FevProgramStart.startInFirstPeriod();
		FevPanel masterForms = find(panel -> panel instanceof FevMasterFormSetSelectionPage);
		click(masterForms, 2);
		click(button(masterForms, FevMasterFormSetSelectionPage.DESIGNER_LOCK_BUTTON_ID), 1);
		keys(KeyEvent.VK_F4);
		FevPanel form = find(panel -> panel instanceof FevMasterMainFormPanel && ((FevMasterMainFormPanel) panel).getMasterForm().isNewMasterForm());
		click(choice("formName"), 1);
		type("Widget");
		click(choice("kindSelector"), 1);
		click(choice("finished"), 1);
		// The designer opens larger than the screen: in the office's corner its field palette shows.
		dragToCorner(find(panel -> panel instanceof FevMasterFormSet && ((FevMasterFormSet) panel).getTopMember() == form));
		for (String field : new String[] {"DESCRIPTION", "QUANTITY", "DATE"}) {
			FevPanel widget = find(panel -> panel instanceof FevCreateFieldWidget && ((FevCreateFieldWidget) panel).getDescription().equals(field));
			rightDrag(onScreen(widget, 0.5f, 0.5f), onScreen(form, 0.3f, field.equals("DATE") ? 0.6f : field.equals("QUANTITY") ? 0.45f : 0.3f));
		}
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		Thread.sleep(1000);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		FevDataEntryFormSetSelectionPage widgets = (FevDataEntryFormSetSelectionPage) find(panel -> panel instanceof FevDataEntryFormSetSelectionPage && ((FevDataEntryFormSetSelectionPage) panel).getListTitle().equals("Widget"));
		click(widgets, 2);
		file("0001", "Blue, small", "12");
		file("0002", "Green", "5");
		waitFor(() -> widgets.getNumberItemsInList() == 2);
	}

	@Test
	void exportsInEachFormatHoldTheFiledForms() throws Exception {
		FevPanel exportDesigns = find(panel -> panel instanceof FevExportSetSelectionPage);
		click(exportDesigns, 2);
		click(button(exportDesigns, FevExportSetSelectionPage.DESIGNER_LOCK_BUTTON_ID), 1);
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == exportDesigns && ((FevButton) panel).getTriggeredEvent() instanceof FevNewMasterFormEvent), 1);
		dragToCorner(find(panel -> panel instanceof FevExportSet));
		click(link("Select a form stack"), 1);
		click(link("STACKS OF ALL FORMS from Export 1"), 1);
		click(link("*Widget"), 1);
		// The first clause's Export link shows its list operations, which stay shown; each new
		// clause goes in after it.
		for (String field : new String[] {"Widget Code", "QUANTITY1", "DESCRIPTION1"}) {
			if (field.equals("QUANTITY1")) {
				click(link("Export"), 1);
			}
			if (!field.equals("Widget Code")) {
				click(link("\u2193+"), 1);
			}
			click(link("Select field to export"), 1);
			click(link("FORM FIELDS"), 1);
			click(link(field), 1);
		}
		// A new design exports tab delimited; each later round opens the design, the first line of
		// the list below the header, and moves its format on to the next.
		for (String extension : new String[] {"tsv", "json", "xml", "txt", "csv"}) {
			if (!extension.equals("tsv")) {
				Point design = onScreen(exportDesigns, 30f / exportDesigns.getWidth(), (((FevExportSetSelectionPage) exportDesigns).getHeaderHeight() + 20f) / exportDesigns.getHeight());
				robot.mouseMove(design.x, design.y);
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				click(((FevExportSet) find(panel -> panel instanceof FevExportSet)).getEditButton(), 1);
				click(choice("exportFormat"), 1);
			}
			click(((FevExportSet) find(panel -> panel instanceof FevExportSet)).getSaveButton(), 1);
			keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
			FevPanel requester = FevLocalMain.getLocalMain().getFevOffice().getExportActionPad();
			click(requester, 2);
			click(find(panel -> panel instanceof FevCheckBox && panel.getFevGDIParent() == requester), 1);
			keys(KeyEvent.VK_F9);
			FevPanel stack = find(panel -> panel instanceof FevExportStack && FevLocalMain.getLocalMain().getFevOffice().getSubPanels().contains(panel));
			// SAVE AS offers export_1 with the format's extension: keep the name, in the root folder.
			click(button(stack, 100), 1);
			Thread.sleep(2000);
			keys(KeyEvent.VK_HOME);
			type(root + "/");
			keys(KeyEvent.VK_ENTER);
			Path saved = root.resolve("export_1." + extension);
			waitFor(() -> Files.exists(saved));
			String text = Files.readString(saved);
			assertTrue(text.contains("0001") && text.contains("Blue") && text.contains("0002") && text.contains("Green"), text);
			click(button(stack, 101), 1);
			waitFor(() -> !FevLocalMain.getLocalMain().getFevOffice().getSubPanels().contains(stack));
		}
		// A form's fields stand four spaces in from its brace, as the top level's do.
		String[] json = Files.readString(root.resolve("export_1.json")).split("\n");
		for (int i = 1; i < json.length; i++) {
			if (json[i].contains("\"Widget Code\"")) {
				assertEquals(json[i - 1].indexOf('{') + 4, json[i].indexOf('"'), String.join("\n", json));
			}
		}
		NodeList forms = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(root.resolve("export_1.xml").toFile()).getElementsByTagName("form");
		assertEquals("0002", ((Element) forms.item(1)).getAttribute("code"));
		assertEquals("Blue, small", ((Element) forms.item(0)).getElementsByTagName("field").item(1).getTextContent());
	}

	/**
	 * Runs last: it edits the design that exportsInEachFormatHoldTheFiledForms filed. Opened, and
	 * again after EDIT builds its header anew, it holds one of each of its text buttons (EDIT, SAVE,
	 * TEST, ACTIVATE). Close (F6) asks first; a second F6 declines and leaves the design open;
	 * confirmed, it closes. Opened again and not edited, it closes at once.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void aDesignBeingEditedAsksBeforeItCloses() throws Exception {
		FevExportSetSelectionPage exportDesigns = (FevExportSetSelectionPage) find(panel -> panel instanceof FevExportSetSelectionPage);
		Point design = onScreen(exportDesigns, 30f / exportDesigns.getWidth(), (exportDesigns.getHeaderHeight() + 20f) / exportDesigns.getHeight());
		robot.mouseMove(design.x, design.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		FevExportSet set = (FevExportSet) find(panel -> panel instanceof FevExportSet);
		assertEquals(4, set.getSubPanels().stream().filter(panel -> panel instanceof FevTextButton).count());
		click(set.getEditButton(), 1);
		assertEquals(4, set.getSubPanels().stream().filter(panel -> panel instanceof FevTextButton).count());
		click(choice("exportFormat"), 1);
		keys(KeyEvent.VK_F6);
		FevPanel memo = find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_F6);
		waitFor(() -> memo.getFevGDIParent() == null);
		assertTrue(exportDesigns.getSubordinatePanelByID(set.getFormType()) == set);
		keys(KeyEvent.VK_F6);
		find(panel -> panel instanceof FevMemo && panel != memo);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		waitFor(() -> exportDesigns.getSubordinatePanelByID(set.getFormType()) == null);

		// Opened again and closed unedited, it closes with no lock to release: the log holds no
		// stack trace, which an error in event processing writes.
		robot.mouseMove(design.x, design.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		FevExportSet again = (FevExportSet) find(panel -> panel instanceof FevExportSet);
		keys(KeyEvent.VK_F6);
		waitFor(() -> exportDesigns.getSubordinatePanelByID(again.getFormType()) == null);
		Thread.sleep(1000);
		FevProgramStart.assertLogsHoldNoStackTrace();
	}

	@Test
	void aShredCentralCannotDoComesBackWithItsMessage() throws Exception {
		FevExportSpecification spec = new FevExportSpecification(FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode(),
				FevLocalMain.getLocalMain().getCurrentAccountingPeriodName(), new FevString("held"), new FevTimestamp(), new FevString("TEST"), 1);
		// A folder that is not empty, where the export file would be, cannot be deleted.
		Files.createDirectories(Path.of(spec.getCentralPathNameOfExportFile(), "inside"));
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("Shreds the export"));
		assistant.start();
		FevExportDataCentralRequest shred = new FevExportDataCentralRequest(spec, FevExportDataCentralRequest.SHRED);
		assistant.assignRequest(shred);
		assistant.terminate();
		assertTrue(shred.getExportProductionMetaData().getEditingMessages().hasMessages());
	}

	/**
	 * An assistant's request that outlasts its wait time leaves a late reply; the next request is
	 * waited for until it is done itself.
	 */
	@Test
	void aLateReplyDoesNotAnswerTheNextRequest() throws Exception {
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("Waits"));
		// A local session keeps its version in the thread that asks for it: here the event thread.
		SwingUtilities.invokeAndWait(() -> assistant.setPerformOnFormeverCentral(false));
		assistant.start();
		assistant.setWaitTime(100);
		assistant.timeDelay(1000);
		Thread.sleep(2000);
		assistant.setWaitTime(0);
		long start = System.nanoTime();
		assistant.timeDelay(1000);
		assertTrue(System.nanoTime() - start >= 900_000_000L);
		assistant.terminate();
	}

	@Test
	void anImportFilesForms() throws Exception {
		Path file = root.resolve("widgets.csv");
		Files.writeString(file, "PERIOD>" + FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName()
				+ "\nWidget>FIELDS,Widget Code,QUANTITY1,DESCRIPTION1\nWidget>DATA,0003,7,Red\nWidget>DATA,0004,8,Black\nWidget>DATA,0006,\"\",Grey\n");
		Path badDate = root.resolve("widgets-date.csv");
		Files.writeString(badDate, "PERIOD>" + FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName()
				+ "\nWidget>FIELDS,Widget Code,DESCRIPTION1,QUANTITY1,DATE1\nWidget>DATA,0005,White,9,1/2\n");
		FevImporter importer = (FevImporter) find(panel -> panel instanceof FevImporter);
		click(importer, 2);
		// Cancelled once, the importer waits for a file again; then each file is chosen by its path.
		for (String path : new String[] {null, badDate.toString(), file.toString()}) {
			click(button(importer, FevImporter.IMPORT_BUTTON_ID), 1);
			if (path == null) {
				clickPart(dialogPart(part -> part instanceof Button && ((Button) part).getLabel().equals("Cancel")));
				waitFor(() -> importer.getImporterState() == FevImporter.IMPORTER_STATE_INACTIVE);
			} else {
				clickPart(dialogPart(part -> part instanceof TextField && part.getY() > part.getParent().getHeight() / 2));
				type(path);
				keys(KeyEvent.VK_ENTER);
				click(link("Yes"), 1);
			}
			// A date with no second slash is refused by the check, which reports its line and files nothing.
			if (badDate.toString().equals(path)) {
				waitFor(() -> importer.getImporterState() == FevImporter.IMPORTER_STATE_CHECKING && importer.getEditingMessages().hasError());
				assertTrue(importer.getProxyFromLayoutableObject(null, "~errorMessages~").toString().contains("Line 3 The data for field \"DATE1\" is invalid for import."));
				assertTrue(importer.getImportStats().isEmpty());
			}
		}
		// The importer counts each form it files, the one with an empty quoted quantity too; the
		// office takes clicks again when it is done.
		waitFor(() -> Integer.valueOf(3).equals(importer.getImportStats().get(new FevString("Widget"))) && !FevLocalMain.getLocalMain().getEventHandler().isAutomated());
	}

	/**
	 * The part of the open file dialog that passes the test.
	 */
	private static Component dialogPart(Predicate<Component> test) throws InterruptedException {
		Component[] found = new Component[1];
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof FileDialog && window.isShowing()) {
					ArrayList<Component> parts = new ArrayList<>(List.of(((FileDialog) window).getComponents()));
					for (int i = 0; i < parts.size(); i++) {
						if (test.test(parts.get(i))) {
							found[0] = parts.get(i);
							return true;
						}
						if (parts.get(i) instanceof Container) {
							parts.addAll(List.of(((Container) parts.get(i)).getComponents()));
						}
					}
				}
			}
			return false;
		});
		return found[0];
	}

	private static void clickPart(Component part) throws InterruptedException {
		Point point = part.getLocationOnScreen();
		robot.mouseMove(point.x + part.getWidth() / 2, point.y + part.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(1000);
	}

	private static FevPanel button(FevPanel parent, int id) throws InterruptedException {
		return find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == parent && ((FevButton) panel).getButtonID() == id);
	}

	private static void file(String code, String description, String quantity) throws InterruptedException {
		keys(KeyEvent.VK_F4);
		Thread.sleep(2000);
		type(code);
		keys(KeyEvent.VK_TAB);
		type(description);
		keys(KeyEvent.VK_TAB);
		type(quantity);
		keys(KeyEvent.VK_TAB);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		Thread.sleep(2000);
	}

	/**
	 * The link of a layout that shows this text.
	 */
	private static FevPanel link(String text) throws InterruptedException {
		return find(panel -> panel instanceof FevInputPanel && text(panel).equals(text));
	}

	private static String text(FevPanel inputPanel) {
		return ((FevInputPanel) inputPanel).getTextLayoutPane() instanceof FevSimpleTextLayoutPane ? ((FevSimpleTextLayoutPane) ((FevInputPanel) inputPanel).getTextLayoutPane()).getText().toString() : "";
	}
}
