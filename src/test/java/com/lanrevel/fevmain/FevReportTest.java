package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.text.readwrite.FevReportDataReader;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static com.lanrevel.fevmain.FevProgramStart.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A report designed over a stack of filed forms, run with TEST, gives a line for each form; it is
 * read back from central as a restarted office reads it, and read without its file it is an error
 * page that says so. Its designer, its close declined, keeps its name from a second report. Closing
 * the master form it is designed over, in edit mode, names it among what closes too. A report file
 * that cannot be opened reads as an I/O problem.
 */
class FevReportTest {

	@Test
	void reportOverFiledFormsGivesTheirLines() throws Exception {
		startInFirstPeriod();

		// A master form "Widget" with a description field.
		FevPanel masterForms = FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
		click(masterForms, 2);
		unlockAndCreate(masterForms);
		click(choice("formName"), 1);
		type("Widget");
		click(choice("kindSelector"), 1);
		click(choice("finished"), 1);
		Point code = onScreen(find(panel -> panel.getClass().getSimpleName().equals("FevCodeAtomicFieldPanel")), 2, 8);
		rightDrag(code, new Point(code.x - 500, code.y - 300));
		code = onScreen(find(panel -> panel.getClass().getSimpleName().equals("FevCodeAtomicFieldPanel")), 0, 3);
		rightDrag(onScreen(find(panel -> panel.getIDString().equals("Field Widget: DESCRIPTION")), 0.5f, 0.5f), new Point(code.x + 100, code.y));
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		Thread.sleep(2000);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		// The office then builds its desk again, with the new form's folder.
		Thread.sleep(3000);

		// Two filed Widget forms.
		FevPanel widgets = find(panel -> panel.getClass().getSimpleName().equals("FevEntityDataEntryFormSetSelectionPage") && panel.getFevGDIParent() == FevLocalMain.getLocalMain().getFevOffice());
		click(widgets, 2);
		for (String[] form : new String[][] {{"0001", "Red bolt"}, {"0002", "Blue nut"}}) {
			click(widgets, 1);
			keys(KeyEvent.VK_F4);
			Thread.sleep(2000);
			type(form[0]);
			click(find(panel -> panel.getClass().getSimpleName().equals("FevAtomicFieldPanelDataComponentDescription")), 1);
			type(form[1]);
			keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
			Thread.sleep(2000);
		}

		// A report over the Widget form stack with the description in its detail line, tested.
		FevPanel reports = find(panel -> panel.getClass().getSimpleName().equals("FevReportSetSelectionPage"));
		click(reports, 2);
		unlockAndCreate(reports);
		click(choice("reportName"), 1);
		type("Widget list");
		click(choice("formStackExpression"), 1);
		click(choice("formStackExpression"), 1);
		click(entry("formStackExpression", "*Widget"), 1);
		click(choice("expandDetail"), 1);
		Point line = onScreen(choice("textBlock"), 0.1f, 0.5f);
		robot.mouseMove(line.x, line.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		click(choice("fieldSpec"), 1);
		click(entry("fieldSpec", "FORM FIELDS"), 1);
		click(entry("fieldSpec", "DESCRIPTION1"), 1);
		FevReportStack stack = testReport();
		String report = read(stack);
		assertTrue(report.contains("Red bolt") && report.contains("Blue nut"));

		// With its file gone, the report reads back as an error page that says so.
		try (Stream<Path> files = Files.walk(Paths.get(FevInstanceDirectory.getReportDirectory()))) {
			files.filter(Files::isRegularFile).forEach(file -> file.toFile().delete());
		}
		assertTrue(read(stack).contains("REPORT FILE NOT FOUND"));

		// Closing the designer and declining its confirmation leaves it open with its name held, so
		// a second new report is refused the name. The designer is wider than the screen, its close
		// X beyond the edge: Close (F6) sends the same command.
		click(find(panel -> panel instanceof FevVectorIconButton && panel.getFevGDIParent() instanceof FevReportStack), 1);
		FevReportSet widgetList = (FevReportSet) find(panel -> panel instanceof FevReportSet);
		click(widgetList.getTopMember(), 1);
		keys(KeyEvent.VK_F6);
		find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_F6);
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == reports && ((FevButton) panel).getButtonID() == 0), 1);
		FevReportSet second = (FevReportSet) find(panel -> panel instanceof FevReportSet && panel != widgetList);
		click(find(panel -> isChoice(panel, "reportName", "") && ((FevInputPanel) panel).getParentLayoutClerkedPanel() == second.getTopMember()), 1);
		type("Widget list");
		assertTrue(widgetList.isVisible());
		String messages = second.getTopMember().getResolvedMasterFormEditingMessages().toString();
		assertTrue(messages.contains("'Widget list' is already used by another report"), messages);

		// Closing the Widget master form (the page's second row) in edit mode names the report
		// designed over it among what closes with it.
		FevMasterFormSetSelectionPage page = FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
		float row = (page.getHeaderHeight() + 5 + FevFont.getFormeverSansSerifFont().getHeight() * 1.5f) / page.getHeight();
		Point widget = onScreen(page, 0.1f, row);
		robot.mouseMove(widget.x, widget.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		FevPanel widgetSet = find(panel -> panel instanceof FevMasterFormSet);
		click(find(panel -> panel instanceof FevTextButton && panel.getFevGDIParent() == widgetSet), 1);
		keys(KeyEvent.VK_F6);
		find(panel -> panel instanceof FevInputPanel && ((FevInputPanel) panel).getParentLayoutClerkedPanel() instanceof FevMemo
				&& ((FevInputPanel) panel).getText().toString().contains("Widget list"));
	}

	@Test
	void aReportFileThatCannotBeOpenedIsAnIOProblem() throws Exception {
		Path missing = Files.createTempDirectory("developer-reports").resolve("report");
		assertEquals(FevReportDataReader.IO_PROBLEM, new FevReportDataReader(missing.toString()).readData());
	}
}
