package com.lanrevel.fevmain;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.action.FevReportActionPad;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.event.fevevent.FevNewMasterFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevClerkedTextPanel;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.fieldwidget.FevCreateFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.lanrevel.fevmain.FevProgramStart.choice;
import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.dragToCorner;
import static com.lanrevel.fevmain.FevProgramStart.entry;
import static com.lanrevel.fevmain.FevProgramStart.find;
import static com.lanrevel.fevmain.FevProgramStart.keys;
import static com.lanrevel.fevmain.FevProgramStart.onScreen;
import static com.lanrevel.fevmain.FevProgramStart.read;
import static com.lanrevel.fevmain.FevProgramStart.rightDrag;
import static com.lanrevel.fevmain.FevProgramStart.robot;
import static com.lanrevel.fevmain.FevProgramStart.testReport;
import static com.lanrevel.fevmain.FevProgramStart.type;
import static com.lanrevel.fevmain.FevProgramStart.unlockAndCreate;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Data entry as a director does it, with clicks and keys: forms of designed master forms are
 * filed, edited, voided with F2 and confirmed (or the confirmation cancelled), their versions
 * browsed and closed; a transaction whose G/L procedure posts its amount to two accounts files
 * the two postings, which a report designed over the accounts, with the postings at level 1, lists
 * with their accounts. A new master form is told that the sale's transaction type is in use, and
 * Backspace on a word selected in a note deletes the word alone. A translated button scaled up
 * draws its text at that scale. An edited master form closed, confirmed, while the office owes a
 * period restart, restarts the period. A field path points to a stapled file field only when its
 * field is one, and a reference on the organization form is offered as a posting's account only if
 * it refers to the G/L account form.
 */
class FevDataEntryTest {

	private static boolean designerUnlocked;

	@BeforeAll
	static void startInFirstPeriod() throws Exception {
		FevProgramStart.startInFirstPeriod();
	}

	@Test
	void anEntityIsVoidedOnceConfirmedAndItsVersionsClose() throws Exception {
		FevDataEntryFormSetSelectionPage widgets = design("Widget", false, false, "DESCRIPTION");
		click(widgets, 2);
		file(widgets, "0001", "blue");
		FevDataEntryFormSet widget = open(widgets);
		keys(KeyEvent.VK_F10);
		waitFor(() -> widget.getFevClerk().getCurrentMachineState() == 19);
		FevTopLevelDataEntryForm editCopy = widget.getTopMember().getTopLevelDataEntryForm();
		keys(KeyEvent.VK_F2);
		find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_F6);
		waitFor(() -> !shown(FevMemo.class));
		assertFalse(editCopy.isVoided());
		keys(KeyEvent.VK_F2);
		find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		waitFor(() -> widgets.getSubordinatePanelByID(widgets.getFormCodeOfItem(0)) == null);

		FevDataEntryFormSet voided = open(widgets);
		assertTrue(voided.getTopMember().getTopLevelDataEntryForm().isVoided());
		keys(KeyEvent.VK_SHIFT, KeyEvent.VK_PAGE_UP);
		waitFor(() -> voided.getFevClerk().getCurrentMachineState() == 9);
		keys(KeyEvent.VK_F6);
		waitFor(() -> widgets.getSubordinatePanelByID(widgets.getFormCodeOfItem(0)) == null);
	}

	@Test
	void aConfirmedCloseOfAnEditedMasterFormRestartsThePeriodTheOfficeNeeds() throws Exception {
		FevOffice office = FevLocalMain.getLocalMain().getFevOffice();
		FevPanel formerMasterForms = office.getMasterFormSetSelectionPage();
		design("Aardvark", false, false, "DESCRIPTION");
		waitFor(() -> office.isOpen() && office.getMasterFormSetSelectionPage() != formerMasterForms && !office.getMasterFormSetSelectionPage().isIconified());
		Thread.sleep(2000);
		// Aardvark is the page's first row: open it, EDIT it, and close it confirmed while the
		// office owes a period restart.
		FevMasterFormSetSelectionPage page = office.getMasterFormSetSelectionPage();
		Point first = onScreen(page, 0.1f, (page.getHeaderHeight() + 5 + FevFont.getFormeverSansSerifFont().getHeight() * 0.5f) / page.getHeight());
		robot.mouseMove(first.x, first.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		FevMasterFormSet aardvark = (FevMasterFormSet) find(panel -> panel instanceof FevMasterFormSet && ((FevMasterFormSet) panel).getFormNameOfTopMember().toString().equals("Aardvark"));
		click(find(panel -> panel instanceof FevTextButton && panel.getFevGDIParent() == aardvark), 1);
		waitFor(() -> aardvark.getFevClerk().getCurrentMachineState() == FevClerk.STATE_EDITING);
		office.setExistMasterFormNeedingPeriodRestart(true);
		keys(KeyEvent.VK_F6);
		find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		waitFor(() -> !office.isExistMasterFormNeedingPeriodRestart());
	}

	@Test
	void aNegativeDebitCreditAmountShowsTheDebitSignOfItsMask() {
		// A quantity with the debit/credit sign type: its mask ends in the debit sign, and so does
		// a negative amount entered into it.
		FevQuantity.initializeConstants();
		FevValueEditSpec spec = new FevValueEditSpec(5, 2, FevValueEditSpec.DEBIT_CREDIT_SIGN_TYPE, false, 0, 0);
		assertTrue(spec.getInternalMaskStrings().get(0).endsWith(FevQuantity.INTERNAL_DEBIT_SYMBOL));
		assertTrue(spec.getInternalDataEntryString(new FevValue(-100)).endsWith(FevQuantity.INTERNAL_DEBIT_SYMBOL));
		assertTrue(spec.getInternalDataEntryString(new FevValue(100)).endsWith(FevQuantity.INTERNAL_CREDIT_SYMBOL));
	}

	/**
	 * A translated button, sized from its English text, keeps the text scale it is given: scaled
	 * by 2, its longer translation is drawn as wide as the English text at 2, which the button is
	 * sized for.
	 */
	@Test
	void aTranslatedButtonDrawsItsTextAtTheScaleItIsGiven() throws Exception {
		FevString translation = new FevString("ENREGISTRER");
		FevString english = new FevString("SAVE");
		FevTextButton button = new FevTextButton(new FevClerkedTextPanel(null), translation, null);
		Field englishText = FevTextButton.class.getDeclaredField("englishText");
		englishText.setAccessible(true);
		englishText.set(button, english);
		button.setTextScaleFactor(2f);
		Field displayFont = FevTextButton.class.getDeclaredField("displayFont");
		displayFont.setAccessible(true);
		int englishWidth = FevFont.getFormeverSansSerifFont().getCopyWithChangedScaleFactor(2f).getIntegerBoundingDimensionOfString(english).getWidth();
		assertEquals(englishWidth, ((FevFont) displayFont.get(button)).getIntegerBoundingDimensionOfString(translation).getWidth(), 3);
	}

	@Test
	void aPathPointsToAStapledFileFieldOnlyWhenItsFieldIsOne() {
		FevMasterForm form = masterForm(new FevString("``Receipt"), FevMasterForm.MASTER_FORM_KIND_ENTITY);
		FevField staple = addField(form, new FevStapledFileField(form), "Scan");
		FevField note = addField(form, new FevDescription(form), "Note");
		FevDBState dbState = form.getDBState();
		assertTrue(selected(form, staple.getIndexInForm()).isPointingToStapledFileField(dbState));
		assertFalse(selected(form, note.getIndexInForm()).isPointingToStapledFileField(dbState));
		assertFalse(selected(form, FevMasterFormFieldPath.getTransactionDateSpecialIndex()).isPointingToStapledFileField(dbState));
	}

	@Test
	void anOrganizationReferenceIsOfferedAsThePostedAccountOnlyIfItRefersToTheAccountForm() {
		// A field of the organization form is offered as the account itself, where a reference
		// on another form is offered to be followed to an account.
		FevMasterForm organization = masterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, FevMasterForm.MASTER_FORM_KIND_ORGANIZATION);
		FevMasterForm sale = masterForm(new FevString("``Sale"), FevMasterForm.MASTER_FORM_KIND_ENTITY);
		FevPostStatement post = new FevPostStatement(null);
		assertTrue(post.isFieldAppropriateForChoosing(null, reference(organization, "Bank", FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE), "account"));
		assertFalse(post.isFieldAppropriateForChoosing(null, reference(organization, "Owner", new FevString("``Customer")), "account"));
		assertTrue(post.isFieldAppropriateForChoosing(null, reference(sale, "Customer", new FevString("``Customer")), "account"));
	}

	@Test
	void backspaceDeletesTheSelectedWordOfANoteAlone() throws Exception {
		FevDataEntryFormSetSelectionPage memos = design("Memo", false, false, "NOTE");
		click(memos, 2);
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == memos && ((FevButton) panel).getButtonID() == FevDataEntryFormSetSelectionPage.GET_BLANK_FORM_BUTTON_ID), 1);
		Thread.sleep(1000);
		type("0001");
		keys(KeyEvent.VK_TAB);
		type("ab cdefgh ij");
		// A double click in the second word, near the note's left edge, selects it; Backspace
		// deletes it and not the space before it.
		FevAtomicFieldPanelDataComponentMultiLineText note = (FevAtomicFieldPanelDataComponentMultiLineText) find(panel -> panel instanceof FevAtomicFieldPanelDataComponentMultiLineText);
		Point word = onScreen(note, 40f / note.getWidth(), 10f / note.getHeight());
		robot.mouseMove(word.x, word.y);
		for (int i = 0; i < 2; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		Thread.sleep(1000);
		keys(KeyEvent.VK_BACK_SPACE);
		assertEquals("ab  ij", note.getMultiLineTextField().getStatefulAttributedTextForCurrentLocale().getAttributedText().getText().toString());
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		waitFor(() -> memos.getNumberItemsInList() == 1);
	}

	@Test
	void aSalePostsItsAmountToTwoAccountsAndIsVoided() throws Exception {
		FevDataEntryFormSetSelectionPage accounts = design("Account", false, true, "DESCRIPTION");
		click(accounts, 2);
		file(accounts, "1000", "Cash");
		file(accounts, "4000", "Sales");

		FevOffice office = FevLocalMain.getLocalMain().getFevOffice();
		FevPanel formerMasterForms = office.getMasterFormSetSelectionPage();
		FevDataEntryFormSetSelectionPage sales = design("Sale", true, false, "QUANTITY");
		// Filing Sale rebuilds the office, whose master forms page then opens. A new transaction
		// form that asks for Sale's type SL is told it is in use, and may not continue; it is
		// closed unfiled.
		waitFor(() -> office.isOpen() && office.getMasterFormSetSelectionPage() != formerMasterForms && !office.getMasterFormSetSelectionPage().isIconified());
		Thread.sleep(2000);
		FevPanel masterForms = office.getMasterFormSetSelectionPage();
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == masterForms && ((FevButton) panel).getTriggeredEvent() instanceof FevNewMasterFormEvent), 1);
		FevMasterMainFormPanel refund = (FevMasterMainFormPanel) find(panel -> panel instanceof FevMasterMainFormPanel && ((FevMasterMainFormPanel) panel).getMasterForm().isNewMasterForm());
		click(choice("formName"), 1);
		type("Refund");
		click(choice("kindSelector"), 1);
		click(choice("kindSelector"), 1);
		click(choice("transactionType"), 1);
		type("SL");
		find(panel -> panel instanceof FevInputPanel && ((FevInputPanel) panel).getText().toString().contains("'SL' is already"));
		assertFalse(refund.getGroupVisibilityFromLayoutableObject(null, "clickToContinue"));
		keys(KeyEvent.VK_F6);
		find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		waitFor(() -> !shown(FevMasterFormSet.class));
		click(sales, 2);
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == sales && ((FevButton) panel).getButtonID() == FevDataEntryFormSetSelectionPage.GET_BLANK_FORM_BUTTON_ID), 1);
		Thread.sleep(1000);
		keys(KeyEvent.VK_TAB);
		type("100");
		keys(KeyEvent.VK_TAB);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		waitFor(() -> sales.getNumberItemsInList() == 1);

		// A report over the accounts with their postings at level 1, as README says: its detail
		// line takes each posting's account code and amount.
		FevPanel reports = find(panel -> panel.getClass().getSimpleName().equals("FevReportSetSelectionPage"));
		click(reports, 2);
		unlockAndCreate(reports);
		click(choice("formStackExpression"), 1);
		click(choice("formStackExpression"), 1);
		click(entry("formStackExpression", "*Account"), 1);
		click(choice("displayTypeChoice"), 1);
		click(entry("formStackExpression", "Select form stack"), 1);
		click(entry("formStackExpression", "REFERENCING FORM STACKS from Account"), 1);
		click(entry("formStackExpression", "Posting"), 1);
		click(choice("expandDetail"), 1);
		String[][] fields = {{"Postings Account", "FORM FIELDS", "Account Code"}, {"Postings Amount"}};
		for (int field = 0; field < fields.length; field++) {
			// A click on the line lets go of the field placed before it, the next places a field.
			Point place = onScreen(choice("textBlock"), 0.1f + field * 0.5f, 0.5f);
			robot.mouseMove(place.x, place.y);
			for (int i = 0; i <= field; i++) {
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				Thread.sleep(1000);
			}
			click(choice("fieldSpec"), 1);
			click(entry("fieldSpec", "FORM FIELDS"), 1);
			for (String entry : fields[field]) {
				click(entry("fieldSpec", entry), 1);
			}
		}
		String report = read(testReport());
		assertTrue(report.contains("1000") && report.contains("100.00  $") && report.contains("4000") && report.contains("100.00- $"), report);
		// The report closed and its design named and filed, for no form is edited while a designer
		// is open.
		click(find(panel -> panel instanceof FevVectorIconButton && panel.getFevGDIParent() instanceof FevReportStack), 1);
		click(choice("reportName"), 1);
		type("Postings");
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		waitFor(() -> !shown(FevReportSet.class));
		// The report requests pad then opens over the master forms page: drag it below.
		FevPanel pad = find(panel -> panel instanceof FevReportActionPad);
		rightDrag(onScreen(pad, 0.5f, 0.5f), onScreen(pad, 0.5f, 2f));

		FevDataEntryFormSet sale = open(sales);
		FevListField postings = (FevListField) sale.getTopMember().getTopLevelDataEntryForm().getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < postings.size(); i++) {
			FevForm posting = postings.getMember(i);
			lines.add(((FevFormRef) posting.getFieldFromForm(FevFormAndFieldCharacteristics.GL_POSTING_ACCOUNT_LABEL)).getCodeOfReferencedDataEntryForm()
					+ " " + ((FevQuantity) posting.getFieldFromForm(FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL)).getUnitValue().getValue().toDoubleValue());
		}
		assertEquals(List.of("1000 100.0", "4000 -100.0"), lines);

		keys(KeyEvent.VK_F10);
		keys(KeyEvent.VK_F2);
		find(panel -> panel instanceof FevMemo);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		waitFor(() -> sales.getSubordinatePanelByID(sales.getFormCodeOfItem(0)) == null);
		assertTrue(open(sales).getTopMember().getTopLevelDataEntryForm().isVoided());
		keys(KeyEvent.VK_F6);
		waitFor(() -> sales.getSubordinatePanelByID(sales.getFormCodeOfItem(0)) == null);
	}

	/**
	 * Designs a master form as a director does: an entity or a transaction of type SL, the G/L
	 * account form if asked, with the named field dragged from the palette; a transaction
	 * gets a G/L procedure that posts its quantity to account 1000 and credits it to 4000. Returns
	 * the form's folder on the desk.
	 */
	private static FevDataEntryFormSetSelectionPage design(String name, boolean transaction, boolean account, String field) throws Exception {
		FevPanel masterForms = find(panel -> panel instanceof FevMasterFormSetSelectionPage);
		if (!designerUnlocked) {
			click(masterForms, 2);
			click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == masterForms && ((FevButton) panel).getButtonID() == FevMasterFormSetSelectionPage.DESIGNER_LOCK_BUTTON_ID), 1);
			designerUnlocked = true;
		}
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == masterForms && ((FevButton) panel).getTriggeredEvent() instanceof FevNewMasterFormEvent), 1);
		FevPanel form = find(panel -> panel instanceof FevMasterMainFormPanel && ((FevMasterMainFormPanel) panel).getMasterForm().isNewMasterForm());
		click(choice("formName"), 1);
		type(name);
		click(choice("kindSelector"), 1);
		if (transaction) {
			click(choice("kindSelector"), 1);
			click(choice("transactionType"), 1);
			type("SL");
		}
		if (account) {
			click(choice("account special role?"), 1);
		}
		click(choice("finished"), 1);
		// The designer opens larger than the screen: drag it to the office's corner, where its
		// field palette shows.
		dragToCorner(find(panel -> panel instanceof FevMasterFormSet && ((FevMasterFormSet) panel).getTopMember() == form));
		FevPanel widget = find(panel -> panel instanceof FevCreateFieldWidget && ((FevCreateFieldWidget) panel).getDescription().equals(field));
		rightDrag(onScreen(widget, 0.5f, 0.5f), onScreen(form, 0.3f, 0.3f));
		if (transaction) {
			FevPanel turnOver = find(panel -> panel instanceof FevButton && ((FevButton) panel).getTriggeredEvent() != null && ((FevButton) panel).getTriggeredEvent().getEventCommand() == 30046);
			click(turnOver, 1);
			click(inRow(null, "expand", 1), 1);
			click(inRow(null, "expandFormProcedure", -1), 1);
			post("PROCEDURE STEP 1", false, "1000");
			click(link("PROCEDURE STEP 1"), 1);
			click(link("\u2193+"), 1);
			post("PROCEDURE STEP 2", true, "4000");
			click(turnOver, 1);
		}
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		Thread.sleep(1000);
		keys(KeyEvent.VK_ALT, KeyEvent.VK_1);
		return (FevDataEntryFormSetSelectionPage) find(panel -> panel instanceof FevDataEntryFormSetSelectionPage && ((FevDataEntryFormSetSelectionPage) panel).getListTitle().equals(name));
	}

	/**
	 * A master form held in memory only, of this type and kind.
	 */
	private static FevMasterForm masterForm(FevString formType, int kind) {
		FevMasterForm masterForm = new FevMasterForm();
		masterForm.setDBState(new FevDBState(0, 0L));
		masterForm.setFormType(formType);
		masterForm.setMasterFormKind(kind);
		masterForm.constructAndAddFormNameField(formType.substring(2));
		return masterForm;
	}

	private static FevField addField(FevMasterForm masterForm, FevField field, String label) {
		field.createDefaultFieldAncillaryData(new FevString(label));
		masterForm.addNewField(field);
		return field;
	}

	private static FevFormRef reference(FevMasterForm masterForm, String label, FevString referencedFormType) {
		FevFormRef reference = (FevFormRef) addField(masterForm, new FevFormRef(masterForm), label);
		reference.getFormRefAncillaryData().setFormTypeOfReferencedForm(referencedFormType);
		return reference;
	}

	/**
	 * A path selecting the field at this index of the form.
	 */
	private static FevMasterFormFieldPath selected(FevMasterForm masterForm, int fieldIndex) {
		return new FevMasterFormFieldPath().getCopyWithAddedComponentAndSelectionState(new FevMasterFormFieldPathComponent(masterForm, fieldIndex, true), FevMasterFormFieldPath.STATE_SELECTED);
	}

	/**
	 * Makes the procedure step a post of the form's quantity, or a credit of it, to the account
	 * typed by its code.
	 */
	private static void post(String step, boolean credit, String accountCode) throws Exception {
		click(inRow(link(step), "expand", 0), 1);
		click(link("Change type of procedure step"), 1);
		click(link("Post an amount to a G/L account"), 1);
		if (credit) {
			click(link("POST"), 1);
		}
		click(link("Enter amount"), 1);
		click(link("FORM FIELDS"), 1);
		click(link("QUANTITY1"), 1);
		click(link("From field"), 1);
		click(choice("accountCode"), 1);
		type(accountCode);
	}

	/**
	 * Files a new entity form with its code and description.
	 */
	private static void file(FevDataEntryFormSetSelectionPage page, String code, String description) throws Exception {
		int filed = page.getNumberItemsInList();
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() == page && ((FevButton) panel).getButtonID() == FevDataEntryFormSetSelectionPage.GET_BLANK_FORM_BUTTON_ID), 1);
		Thread.sleep(1000);
		type(code);
		keys(KeyEvent.VK_TAB);
		type(description);
		keys(KeyEvent.VK_TAB);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		waitFor(() -> page.getNumberItemsInList() == filed + 1);
	}

	/**
	 * Opens the folder's first form with a double click on its line, and returns its form set.
	 */
	private static FevDataEntryFormSet open(FevDataEntryFormSetSelectionPage page) throws Exception {
		Point line = onScreen(page, 0.2f, (page.getHeaderHeight() + page.getTOCEntryPixelHeight() / 2f) / page.getHeight());
		robot.mouseMove(line.x, line.y);
		FevDataEntryFormSet[] set = new FevDataEntryFormSet[1];
		waitFor(() -> {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(1500);
			return (set[0] = (FevDataEntryFormSet) page.getSubordinatePanelByID(page.getFormCodeOfItem(0))) != null;
		});
		Thread.sleep(1000);
		return set[0];
	}

	/**
	 * The link of a layout that shows this text.
	 */
	private static FevPanel link(String text) throws InterruptedException {
		return find(panel -> panel instanceof FevInputPanel && ((FevInputPanel) panel).getTextLayoutPane() instanceof FevSimpleTextLayoutPane
				&& ((FevSimpleTextLayoutPane) ((FevInputPanel) panel).getTextLayoutPane()).getText().toString().equals(text));
	}

	/**
	 * Of the shown links with this state id, the one on the row of the given panel; with no panel,
	 * the one at this place from the top (a negative place counts from the bottom).
	 */
	private static FevPanel inRow(FevPanel row, String stateID, int place) throws InterruptedException {
		find(panel -> panel instanceof FevInputPanel && ((FevInputPanel) panel).getOwnerState() != null && stateID.equals(((FevInputPanel) panel).getOwnerState().getID()));
		List<FevPanel> links = new ArrayList<>();
		FevEventHandler.seizeGDILockIfNecessary();
		try {
			collect(FevLocalMain.getLocalMain().getFevOffice(), stateID, links);
		} finally {
			FevEventHandler.releaseGDILock();
		}
		links.sort((a, b) -> onScreen(a, 0, 0.5f).y - onScreen(b, 0, 0.5f).y);
		if (row == null) {
			return links.get(place < 0 ? links.size() + place : place);
		}
		int y = onScreen(row, 0, 0.5f).y;
		links.sort((a, b) -> Math.abs(onScreen(a, 0, 0.5f).y - y) - Math.abs(onScreen(b, 0, 0.5f).y - y));
		return links.get(0);
	}

	private static void collect(FevPanel panel, String stateID, List<FevPanel> links) {
		for (FevPanel subPanel : new ArrayList<>(panel.getSubPanels() == null ? List.of() : panel.getSubPanels())) {
			if (subPanel.isVisible()) {
				if (subPanel instanceof FevInputPanel && ((FevInputPanel) subPanel).getOwnerState() != null && stateID.equals(((FevInputPanel) subPanel).getOwnerState().getID())) {
					links.add(subPanel);
				}
				collect(subPanel, stateID, links);
			}
		}
	}

	/**
	 * Whether a panel of this kind is shown on the office now.
	 */
	private static boolean shown(Class<?> kind) {
		FevEventHandler.seizeGDILockIfNecessary();
		try {
			List<FevPanel> panels = new ArrayList<>(FevLocalMain.getLocalMain().getFevOffice().getSubPanels());
			for (int i = 0; i < panels.size(); i++) {
				FevPanel panel = panels.get(i);
				if (panel.isVisible()) {
					if (kind.isInstance(panel)) {
						return true;
					}
					if (panel.getSubPanels() != null) {
						panels.addAll(panel.getSubPanels());
					}
				}
			}
			return false;
		} finally {
			FevEventHandler.releaseGDILock();
		}
	}
}
