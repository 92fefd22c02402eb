/*
 * Drives the running program as a person would, through the shared robot helpers that find panels,
 * click, type and drag, and then checks the models behind the panels. Each step of the long design
 * test leaves the screen as the next one needs it, so its steps must stay in the written order. A
 * right-button drag is split into press, moveTo and release, so the dragged widget's place can be
 * read before the drop. The remaining tests write a statement or type to a byte array and read it
 * back, or edit copied graphic formats directly, with no robot.
 */
package com.lanrevel.fevmain;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboard;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardMemberPanel;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardRecoveryArea;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelLabelComponent;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel.FevChoicePanel;
import com.lanrevel.fevgdi.fieldwidget.FevCreateFieldWidget;
import com.lanrevel.fevgdi.fieldwidget.FevCreateGraphicWidget;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.createformstatement.FevCreateFormStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.pagegraphics.FevPageLineGraphicFormat;
import com.lanrevel.pagegraphics.FevPageRectangleGraphicFormat;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import static com.lanrevel.fevmain.FevProgramStart.choice;
import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.find;
import static com.lanrevel.fevmain.FevProgramStart.keys;
import static com.lanrevel.fevmain.FevProgramStart.onScreen;
import static com.lanrevel.fevmain.FevProgramStart.rightDrag;
import static com.lanrevel.fevmain.FevProgramStart.robot;
import static com.lanrevel.fevmain.FevProgramStart.type;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A director designs a master form as a person would, with clicks, right-drags and keys: a
 * DESCRIPTION field dragged onto the form is renamed in the field label designer, dropped on the
 * field clipboard and its copy dragged back onto the form, and the form is filed with both labels.
 * A CHOICE field's middle choice is deleted and the chosen last one stays chosen. An unset type
 * is written and read back unset. A copied line or rectangle graphic takes a new stroke width or
 * fill colour without changing the original's.
 */
class FevMasterFormDesignTest {

	@Test
	void aRenamedFieldAndItsClipboardCopyAreFiledWithTheForm() throws Exception {
		FevProgramStart.startInFirstPeriod();
		FevOffice office = FevLocalMain.getLocalMain().getFevOffice();
		FevMasterFormSetSelectionPage page = office.getMasterFormSetSelectionPage();
		click(page, 2);
		// The designer lock button toggles the lock; waiting until the page reports it unlocked
		// keeps F4 from reaching a page that cannot create forms yet.
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == page && ((FevButton) panel).getButtonID() == FevMasterFormSetSelectionPage.DESIGNER_LOCK_BUTTON_ID), 1);
		waitFor(() -> !page.isDesignerLocked());
		keys(KeyEvent.VK_F4);
		FevMasterMainFormPanel form = (FevMasterMainFormPanel) find(panel -> panel instanceof FevMasterMainFormPanel && ((FevMasterMainFormPanel) panel).getMasterForm().isNewMasterForm());
		click(choice("formName"), 1);
		type("Widget");
		keys(KeyEvent.VK_TAB);
		click(choice("kindSelector"), 1);
		click(choice("finished"), 1);
		FevPanel description = find(panel -> panel instanceof FevCreateFieldWidget && ((FevCreateFieldWidget) panel).getDescription().equals("DESCRIPTION"));

		// The designer opens larger than the screen: drag it to the office's corner and zoom the
		// office out until the field clipboard shows.
		FevPanel formSet = find(panel -> panel instanceof FevMasterFormSet && ((FevMasterFormSet) panel).getTopMember() == form);
		Point corner = onScreen(formSet, 0, 0);
		Point officeCorner = FevLocalMain.getLocalMain().getFevCanvas().getLocationOnScreen();
		// The grab point is 15 pixels below whichever top edge is lower, the form set's or the
		// canvas's, so the press lands on a visible part of the header even when the form set
		// starts above the canvas.
		Point header = new Point(onScreen(formSet, 0.5f, 0).x, Math.max(corner.y, officeCorner.y) + 15);
		// Moving by officeCorner.x - corner.x + 10 puts the form set's left edge 10 pixels inside
		// the canvas: with corner.x = -200, header.x = 300 and officeCorner.x = 0, the target x is
		// 510, a shift of 210.
		rightDrag(header, new Point(header.x - corner.x + officeCorner.x + 10, header.y));
		FevFieldClipboard clipboard = form.getFieldClipboard();
		int officeBottom = officeCorner.y + FevLocalMain.getLocalMain().getFevCanvas().getHeight();
		// Alt with the wheel zooms the office out one step at a time until the clipboard's bottom
		// right corner is at least 20 pixels above the canvas bottom; the cap of 12 steps ends the
		// loop even if that never happens.
		for (int i = 0; i < 12 && onScreen(clipboard, 1, 1).y > officeBottom - 20; i++) {
			robot.mouseMove(officeCorner.x + 5, officeCorner.y + 5);
			robot.keyPress(KeyEvent.VK_ALT);
			robot.mouseWheel(1);
			robot.keyRelease(KeyEvent.VK_ALT);
			Thread.sleep(700);
		}
		Thread.sleep(1000);

		FevRectangle editRectangle = form.getMasterFormEditRectangle();
		Point from = onScreen(description, 0.5f, 0.5f);
		// The drop point is given as fractions of the form panel: 20 pixels inside the edit
		// rectangle's left edge and one fifth of the way down it.
		Point to = onScreen(form, (editRectangle.getX() + 20f) / form.getWidth(), (editRectangle.getY() + editRectangle.getHeight() / 5f) / form.getHeight());
		// The right button is held from here until release(), so the widget can be torn off and
		// read in the middle of the drag.
		press(from);
		moveTo(from, to);
		// Torn off, the widget takes the size of the field it makes: bring its corner to the point.
		Point widget = onScreen(description, 0, 0);
		// Moving by (to - widget) brings the widget's corner onto the point: with to = (400, 300)
		// and its corner at (350, 280), the mouse goes to (450, 320).
		moveTo(to, new Point(2 * to.x - widget.x, 2 * to.y - widget.y));
		release();
		FevFieldPanel field = field("DESCRIPTION1");

		// Rename the field in its label designer, then click on blank paper back out of both
		// designers.
		clickAt(field, 0.1f, 0.5f);
		// A click near the left end of a field expands it into its designer, where the label
		// component can be clicked.
		waitFor(field::isExpanded);
		FevPanel label = find(panel -> panel instanceof FevAtomicFieldPanelLabelComponent && panel.getFevGDIParent() == field);
		click(label, 1);
		clickAt(choice("textValue"), 0.9f, 0.5f);
		keys(KeyEvent.VK_END);
		// Twelve backspaces from the end erase "DESCRIPTION1", which is exactly 12 characters.
		for (int i = 0; i < 12; i++) {
			keys(KeyEvent.VK_BACK_SPACE);
		}
		type("Colour");
		clickAt(label, 0.5f, 0.95f);
		clickAt(field, 0.5f, 0.95f);
		waitFor(() -> !field.isExpanded());
		assertEquals("Colour", field.getField().getLabel().toString());

		// Drop the field on the field clipboard, then drag its copy from the opened clipboard back
		// onto the form and move the copy clear of the field.
		rightDrag(onScreen(field, 0.97f, 0.5f), onScreen(clipboard, 0.5f, 0.5f));
		// The office's clipboard member count going from none to one shows the drop reached the
		// clipboard.
		waitFor(() -> office.getFieldClipboardMembers().size() == 1);
		click(clipboard, 1);
		waitFor(clipboard::isExpanded);
		rightDrag(onScreen(find(panel -> panel instanceof FevFieldClipboardMemberPanel), 0.5f, 0.5f), onScreen(find(panel -> panel instanceof FevFieldClipboardRecoveryArea), 0.5f, 0.5f));
		// A click in the lower right of the opened clipboard closes it.
		clickAt(clipboard, 0.75f, 0.75f);
		waitFor(() -> !clipboard.isExpanded());
		Point copyLabel = onScreen(field("Colour1"), 0.1f, 0.5f);
		// The copy is moved down by three field heights, measured on screen, so it no longer
		// covers the original.
		rightDrag(copyLabel, new Point(copyLabel.x, copyLabel.y + 3 * (onScreen(field, 0, 1).y - onScreen(field, 0, 0).y)));

		// A CHOICE field with three choices, the last chosen: deleting the middle one leaves the
		// last still chosen, now second.
		rightDrag(onScreen(find(panel -> panel instanceof FevCreateFieldWidget && ((FevCreateFieldWidget) panel).getDescription().equals("CHOICE")), 0.5f, 0.5f),
				onScreen(form, (editRectangle.getX() + editRectangle.getWidth() * 0.6f) / form.getWidth(), (editRectangle.getY() + editRectangle.getHeight() / 5f) / form.getHeight()));
		FevChoicePanel choicePanel = (FevChoicePanel) find(panel -> panel instanceof FevChoicePanel);
		FevChoice sizes = choicePanel.getFevChoice();
		// Inserts, the choice and the delete are called from the test thread, so the GDI lock is
		// taken first and released in finally even if a call throws.
		FevEventHandler.seizeGDILockIfNecessary();
		try {
			choicePanel.insertChoice(0, false);
			choicePanel.insertChoice(1, false);
			sizes.choose(2, true);
			// The inserts give three choices with index 2 chosen; deleting index 1 should move
			// that choice to index 1, which the assertion below checks.
			choicePanel.deleteChoice(1);
		} finally {
			FevEventHandler.releaseGDILock();
		}
		assertTrue(!sizes.isChosen(0) && sizes.isChosen(1));

		// In graphic setup a create-graphic widget dragged a little and let go docks again with
		// the background it had, not the red of a place it may not be dropped.
		FevPanel graphicSetup = find(panel -> panel instanceof FevButton && ((FevButton) panel).getTriggeredEvent() != null && ((FevButton) panel).getTriggeredEvent().getEventCommand() == FevEvent.COMMAND_TOGGLE_GRAPHIC_SETUP);
		click(graphicSetup, 1);
		FevPanel graphicWidget = find(panel -> panel instanceof FevCreateGraphicWidget);
		FevColor docked = graphicWidget.getBackgroundColor();
		Point graphicFrom = onScreen(graphicWidget, 0.5f, 0.5f);
		rightDrag(graphicFrom, new Point(graphicFrom.x - 40, graphicFrom.y));
		assertEquals(docked, graphicWidget.getBackgroundColor());
		click(graphicSetup, 1);

		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		Thread.sleep(1000);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		FevLocalMain main = FevLocalMain.getLocalMain();
		// Alt+1 follows the save; the form is looked up by name until the database state knows it,
		// then its latest version for the current period is read.
		waitFor(() -> main.getMasterFormInfoFromFormName(new FevString("Widget"), main.getMasterFormDBState()) != null);
		FevMasterForm filed = main.getLatestMasterFormForPeriod(main.getMasterFormInfoFromFormName(new FevString("Widget"), main.getMasterFormDBState()).getFormType(), main.getCurrentPeriodIndex());
		ArrayList<String> labels = new ArrayList<>();
		for (Iterator<FevField> fields = filed.getFieldIterator(); fields.hasNext(); ) {
			labels.add(fields.next().getLabel().toString());
		}
		// Both labels must be filed, and the original name must be gone, showing the rename was
		// kept.
		assertTrue(labels.contains("Colour") && labels.contains("Colour1") && !labels.contains("DESCRIPTION1"), labels.toString());
	}

	@Test
	void aCreateFormStatementWithNoFormChosenYetIsWrittenAndReadBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FevOutputStream out = FevOutputStream.getWrappedStream(bytes);
		new FevCreateFormStatement(null).write(out);
		// Flushed before toByteArray, so bytes still held by the wrapping stream reach the array
		// that is read back.
		out.flushStream();
		FevStatement read = FevStatement.constructStatementFromInputStream(null, FevInputStream.getWrappedStream(new ByteArrayInputStream(bytes.toByteArray())));
		// A statement written with no master form must read back with its masterFormChooser path
		// pointing at no form.
		assertFalse(((FevCreateFormStatement) read).getCurrentMasterFormPath("masterFormChooser").isPointingToAMasterForm());
	}

	@Test
	void anUnsetTypeIsWrittenAndReadBackUnset() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FevOutputStream out = FevOutputStream.getWrappedStream(bytes);
		FevType.getUnsetType().write(out);
		out.flushStream();
		assertTrue(FevType.constructFevTypeFromInputStream(FevInputStream.getWrappedStream(new ByteArrayInputStream(bytes.toByteArray()))).isUnset());
	}

	@Test
	void aCopiedGraphicsStrokeOrFillIsEditedWithoutChangingTheOriginal() throws Exception {
		FevPageLineGraphicFormat line = new FevPageLineGraphicFormat();
		// setInitialState gives a dropped line its stroke; it needs the form's panel.
		Field lineStroke = FevPageLineGraphicFormat.class.getDeclaredField("stroke");
		lineStroke.setAccessible(true);
		// The stroke is set through reflection to a new mutable stroke, which the width checks
		// below expect to be 1.0.
		lineStroke.set(line, new FevMutableStroke(new FevStroke(true)));
		FevPageRectangleGraphicFormat rectangle = new FevPageRectangleGraphicFormat();
		for (FevStroke stroke : new FevStroke[] {line.getStroke(), rectangle.getStroke()}) {
			assertEquals(1.0f, stroke.getWidth());
		}
		// Each copy is edited through its own number entry state; the originals are checked
		// afterwards to show the copy did not share their stroke.
		for (FevStroke copyStroke : new FevStroke[] {line.copy().getStroke(), rectangle.copy().getStroke()}) {
			FevDINumberEntryState width = new FevDINumberEntryState((FevMutableStroke) copyStroke);
			// The state is named for the strokeWidth entry, which the mutable stroke's change
			// handler uses to set the width to 5 below.
			width.loadFromString(new FevString("numberEntry:strokeWidth"));
			((FevMutableStroke) copyStroke).handleStateEventNumberEntryChange(null, width, 0, 5, 0);
			assertEquals(5.0f, copyStroke.getWidth());
		}
		assertEquals(1.0f, line.getStroke().getWidth());
		assertEquals(1.0f, rectangle.getStroke().getWidth());

		FevPageRectangleGraphicFormat rectangleCopy = rectangle.copy();
		FevDIColorChooserState colour = new FevDIColorChooserState(rectangleCopy.getFill());
		colour.loadFromString(new FevString("colorChooser:colorChooser"));
		// The copy's fill is set to red through a colour chooser state; the original rectangle's
		// fill must keep its white.
		rectangleCopy.getFill().handleColorSelectedClick(colour, FevColor.Color_Fev_Red);
		assertEquals(FevColor.Color_Fev_Red, rectangleCopy.getFill().getColor());
		assertEquals(FevColor.Color_Fev_White, rectangle.getFill().getColor());
	}

	/**
	 * Waits, through find, for a field panel whose label text matches exactly, so it finds
	 * "DESCRIPTION1" only after the drop has made it.
	 */
	private static FevFieldPanel field(String label) throws InterruptedException {
		return (FevFieldPanel) find(panel -> panel instanceof FevFieldPanel && ((FevFieldPanel) panel).getField().getLabel().toString().equals(label));
	}

	/**
	 * Coordinates are fractions of the panel, 0 to 1; the one second pause lets the program handle
	 * the click before the next step.
	 */
	private static void clickAt(FevPanel panel, float x, float y) throws InterruptedException {
		Point point = onScreen(panel, x, y);
		robot.mouseMove(point.x, point.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(1000);
	}

	private static void press(Point point) throws InterruptedException {
		robot.mouseMove(point.x, point.y);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		Thread.sleep(300);
	}

	/**
	 * Twenty even steps let the program track the drag; integer division still ends on the target,
	 * as from 100 to 140 gives 102, 104 and so on up to 140.
	 */
	private static void moveTo(Point from, Point to) throws InterruptedException {
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		}
		Thread.sleep(300);
	}

	/**
	 * Lets go of the right button pressed by press(); the pause gives the drop time to be handled.
	 */
	private static void release() throws InterruptedException {
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		Thread.sleep(1000);
	}
}
