package com.lanrevel.fevmain;

import com.lanrevel.database.central.indelibase.FevIndeliSystemTransaction;
import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResourcePermission;
import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevDayNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.log.FevLogPrintStream;
import com.lanrevel.log.FevTestLogPrintStream;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.lanrevel.fevsystem.FevFormAndFieldCharacteristics.*;

public class FevTestMain extends FevCommonMain {
	private static FevTestMain testMain;

	private FevLogPrintStream logPrintStream;

	/**
	 * Generates the starting database that FevLocalMain copies on a first start into the private
	 * server's instance under args[0]/server-0. Its system store holds the master forms of
	 * the directors, the fiscal calendar and the postings; its data store holds the executive
	 * director "0001", with a blank password, and director group "0001". The stores are built by
	 * a central instance in generate databases mode under a temporary root, then copied.
	 */
	public static void main(String[] args) throws Exception {
		new FevMain(args).setGenerateDatabaseMode();
		FevUnitDefinitions.initializeUnits();
		FevFont.initializeFontsOnServer();
		new FevTestMain().setRootDirectory(Files.createTempDirectory("starting-database").toString());
		FevCentralInstanceMain centralInstanceMain = new FevCentralInstanceMain(FevInstanceDirectory.TEST_ACCOUNT_NAME);
		FevCentralLocalSessionRequestHandlerThread generatingThread = new FevCentralLocalSessionRequestHandlerThread(() -> {
			FevCentralInstanceSession session = FevCentralLocalSessionRequestHandlerThread.returnCentralInstanceSessionOfCurrentThread();
			new FevIndeliSystemTransaction(session).addMasterForms(new FevAddMasterFormsCentralRequest(createStartingMasterForms()).getMasterFormLists(), session);
			session.createNewDirectorGroupForExecutiveDirector();
			session.createNewExecutiveDirectorForm(FevString.EMPTY);
		});
		new FevCentralInstancePrimarySession(centralInstanceMain, generatingThread);
		// A failure has been logged already; no half-made database is copied.
		generatingThread.setUncaughtExceptionHandler((thread, throwable) -> System.exit(Log.FATAL_ERROR_RETURN_CODE));
		generatingThread.start();
		generatingThread.join();
		centralInstanceMain.shutDown();
		FevBlobDB.constructFevBlobDBFromDirectory(FevInstanceDirectory.getPathToFormeverInstance(FevMain.getFevMain().getServerNumber(), FevInstanceDirectory.TEST_ACCOUNT_NAME))
				.writeOutAsDirectory(FevInstanceDirectory.getPathToFormeverInstanceInGivenDirectory(args[0], FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME));
	}

	/**
	 * The master forms of a starting system store, with the fields that the login, the office and
	 * the calendar look up by label.
	 */
	private static ArrayList<FevMasterForm> createStartingMasterForms() {
		// FevTopLevelDataEntryFormPanel.setUpDirectorForm draws the director's labels right-aligned
		// to x 240 in rows (0 for a field it hides); the data of each field starts at x 250. The
		// number is assigned sequentially, so only name, password, initials and group are required.
		FevMasterForm director = createEntityMasterForm(DIRECTOR_FORM_TYPE, DIRECTOR_NUMBER_LABEL);
		director.getFormAncillaryData().setSize(new FevDimension(800, 430));
		placeDataInRow(director.getFevCodeField(), 70, false);
		FevString[] directorLabels = {DIRECTOR_NAME_LABEL, DIRECTOR_PASSWORD_LABEL, DIRECTOR_INITIALS_LABEL, DIRECTOR_SALUTATION_LABEL,
				DIRECTOR_TIMEZONE_LABEL, DIRECTOR_USBKEY_LABEL, DIRECTOR_BACKUP_USBKEY_ID_LABEL, DIRECTOR_DICTIONARY_LABEL};
		int[] directorRows = {107, 147, 186, 0, 0, 305, 342, 0};
		for (int i = 0; i < directorLabels.length; i++) {
			placeDataInRow(addNewField(director, new FevDescription(director), directorLabels[i]), directorRows[i], i < 3);
		}
		placeDataInRow(addNewField(director, new FevPatternText(director), DIRECTOR_DIRECTOR_GROUP_CODE_LABEL), 385, true);

		// The group's code comes first, its description below; the two authorities are hidden.
		FevMasterForm directorGroup = createEntityMasterForm(DIRECTOR_GROUP_FORM_TYPE, DIRECTOR_GROUP_CODE_LABEL);
		addNewField(directorGroup, new FevDescription(directorGroup), DIRECTOR_GROUP_DESCRIPTION_LABEL).setPosition(new FevPoint(10, 50));
		addNewField(directorGroup, new FevChoice(directorGroup), DIRECTOR_GROUP_MF_AUTHORITY_LABEL).setPosition(new FevPoint(10, 90));
		addNewField(directorGroup, new FevChoice(directorGroup), DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL).setPosition(new FevPoint(10, 130));

		// The rights list makes its member master form, type "``Director Access `Detail1".
		FevMasterForm directorAccess = createEntityMasterForm(DIRECTOR_ACCESS_FORM_TYPE, DIRECTOR_ACCESS_CODE_LABEL);
		addNewField(directorAccess, new FevDescription(directorAccess), DIRECTOR_ACCESS_DESCRIPTION_LABEL);
		FevListField rightsList = (FevListField) addNewField(directorAccess, new FevListField(directorAccess), DIRECTOR_ACCESS_RIGHTS_LIST_LABEL);
		FevMasterForm rights = rightsList.getListFieldAncillaryData().getMemberMasterForm(false);
		((FevFormRef) addNewField(rights, new FevFormRef(rights), DIRECTOR_ACCESS_RIGHTS_GROUP_LABEL)).getFormRefAncillaryData().setFormTypeOfReferencedForm(DIRECTOR_GROUP_FORM_TYPE);
		// The spec is the chosen index of a FevDirectorAccessResourcePermission value: none, read, read and write.
		FevChoiceFieldAncillaryData spec = ((FevChoice) addNewField(rights, new FevChoice(rights), DIRECTOR_ACCESS_RIGHTS_SPEC_LABEL)).getChoiceFieldAncillaryData();
		for (int accessSpec = 0; accessSpec <= FevDirectorAccessResourcePermission.MAXIMUM_DIRECTOR_ACCESS_SPEC; accessSpec++) {
			if (accessSpec > 0) {
				spec.insertChoice(accessSpec - 1, false);
			}
			spec.setChoiceStatefulText(accessSpec, new FevStatefulText(FevDirectorAccessResourcePermission.getDirectorAccessSpecDescription(accessSpec), 0));
		}

		FevMasterForm fiscalYear = createMasterForm(CALENDAR_FISCAL_YEAR_FORM_TYPE, FevMasterForm.MASTER_FORM_KIND_CALENDAR);
		addNewField(fiscalYear, new FevFiscalYearNumber(fiscalYear), CALENDAR_FY_NUMBER);
		addNewField(fiscalYear, new FevDescription(fiscalYear), CALENDAR_FY_NAME);

		FevMasterForm accountingPeriod = createMasterForm(CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, FevMasterForm.MASTER_FORM_KIND_CALENDAR);
		addNewField(accountingPeriod, new FevFiscalYearRef(accountingPeriod), CALENDAR_AP_FISCAL_YEAR);
		addNewField(accountingPeriod, new FevPeriodNumber(accountingPeriod), CALENDAR_AP_PERIOD_NUMBER);
		addNewField(accountingPeriod, new FevDescription(accountingPeriod), CALENDAR_AP_PERIOD_NAME);
		FevChoiceFieldAncillaryData lockFlag = ((FevChoice) addNewField(accountingPeriod, new FevChoice(accountingPeriod), CALENDAR_AP_PERIOD_LOCK_FLAG)).getChoiceFieldAncillaryData();
		lockFlag.setChoiceStatefulText(0, new FevStatefulText(CALENDAR_UNLOCKED_CHOICE, 0));
		lockFlag.insertChoice(0, false);
		lockFlag.setChoiceStatefulText(1, new FevStatefulText(CALENDAR_LOCKED_CHOICE, 0));

		FevMasterForm day = createMasterForm(CALENDAR_DAY_FORM_TYPE, FevMasterForm.MASTER_FORM_KIND_CALENDAR);
		addNewField(day, new FevDayNumber(day), CALENDAR_DAY_DAY_NUMBER);
		addNewField(day, new FevAccountingPeriodRef(day), CALENDAR_DAY_ACCOUNTING_PERIOD);
		addNewField(day, new FevDateField(day), CALENDAR_DAY_DATE);

		FevMasterForm posting = createMasterForm(GL_POSTINGS_FORM_TYPE, FevMasterForm.MASTER_FORM_KIND_SUB_FORM);
		((FevFormRef) addNewField(posting, new FevFormRef(posting), GL_POSTING_ACCOUNT_LABEL)).getFormRefAncillaryData().setFormTypeOfReferencedForm(GL_ACCOUNT_FORM_TYPE);
		addNewField(posting, new FevQuantity(posting), GL_POSTING_AMOUNT_LABEL).postCreationProcess();

		return new ArrayList<FevMasterForm>(Arrays.asList(director, directorGroup, directorAccess, fiscalYear, accountingPeriod, day, posting));
	}

	/**
	 * The form is named after its type without the two back ticks, e.g. "Calendar Day".
	 */
	private static FevMasterForm createMasterForm(FevString formType, int masterFormKind) {
		FevMasterForm masterForm = new FevMasterForm();
		masterForm.setDBState(new FevDBState(0, 0L));
		masterForm.setFormType(formType);
		masterForm.setMasterFormKind(masterFormKind);
		masterForm.setMasterFormSpecialRole(FevMasterForm.MASTER_FORM_SPECIAL_ROLE_NONE);
		masterForm.constructAndAddFormNameField(formType.substring(2));
		return masterForm;
	}

	/**
	 * An entity form's code field, made by initializeEntityFields, takes the given label.
	 */
	private static FevMasterForm createEntityMasterForm(FevString formType, FevString codeLabel) {
		FevMasterForm masterForm = createMasterForm(formType, FevMasterForm.MASTER_FORM_KIND_ENTITY);
		masterForm.initializeEntityFields();
		masterForm.getFevCodeField().setLabel(codeLabel);
		return masterForm;
	}

	/**
	 * Places the field so that its data starts at x 250 in the row at y; its own label stays to the
	 * left, where setUpDirectorForm hides it. A row of 0 leaves the field at the form's origin.
	 * Required: filing asks for it.
	 */
	private static void placeDataInRow(FevField field, int y, boolean required) {
		field.getFieldAncillaryData().setRequired(required);
		if (y > 0) {
			FevPoint dataPosition = ((FevAtomicField) field).getAtomicFieldAncillaryData().getDataComponent().getPosition();
			field.setPosition(new FevPoint(250 - dataPosition.getX(), y - dataPosition.getY()));
		}
	}

	private static FevField addNewField(FevMasterForm masterForm, FevField field, FevString label) {
		field.createDefaultFieldAncillaryData(label);
		// The calendar sets fiscal year, period and day numbers; they are never typed.
		field.getFieldAncillaryData().setDataEntryAllowed(!(field instanceof FevFiscalYearNumber || field instanceof FevPeriodNumber || field instanceof FevDayNumber));
		masterForm.addNewField(field);
		return field;
	}

	public FevTestMain() {
		// The test main has no central instance, reports server number 0 and uses the private
		// server account name.
		super(9003);
		testMain = this;
		logPrintStream = new FevTestLogPrintStream();
	}

	public static FevTestMain getTestMain() {
		return testMain;
	}

	public FevLogPrintStream getLogPrintStream() {
		return logPrintStream;
	}

	@Override
	public FevCentralInstanceMain getFevCentralInstanceMain(FevAccountName accountName) {
		return null;
	}

	@Override
	public int getServerNumber() {
		return 0;
	}

	@Override
	public FevAccountName getAccountName() {
		return FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME;
	}

}
