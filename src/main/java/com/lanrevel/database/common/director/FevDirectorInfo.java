/*
 * Holds one director's identity, login settings and per-period group data, filled either from a
 * director data-entry form or from a stream. The form path parses the code field into the director
 * number and reads optional fields with fallbacks. Period lookups, setOnLoginProcedureStatement
 * and write for a set director all dereference the group map, so it has to be supplied by the
 * three-argument constructor or by read first. write and read_V0 mirror each other field for
 * field: a version byte, the number, the account name, a director-only block, login message ids,
 * then an optional cloud account record behind a flag.
 */
package com.lanrevel.database.common.director;

import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.FevCloudAccountInfo;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

//===============================================================================================
/**
 * This class contains the information about a Director, including the Director group
 * information for all periods.
 */
//===============================================================================================

public class FevDirectorInfo extends FevObject implements FevStreamable {
    /**
     * Written as the first byte of every record; read dispatches on it and handles only 0.
     */
    private static final byte CURRENT_VERSION = 0;
    /**
     * Default director number meaning no director; when it is set, write and read_V0 both skip the
     * director-specific block.
     */
    public static final int NO_DIRECTOR_SET = -99;
    public static final int EXECUTIVE_DIRECTOR_NUMBER = 1;
    public static final FevString DEFAULT_DIRECTOR_CODE = new FevString("0001");
    public static final FevString DEFAULT_DIRECTOR_GROUP_CODE = new FevString("0001");
    public static final int MINIMUM_PASSWORD_LENGTH = 6;
    public static final int MAXIMUM_PASSWORD_LENGTH = 20;
    private byte version;
    private FevAccountName accountName;
    /**
     * Adding 10000 and dropping the first character zero-pads to four digits, for example 7
     * becomes 10007 and then "0007", and 123 becomes "0123". Only numbers from 0 to 9999 give
     * exactly four digits.
     */
    public static FevString constructDirectorCode(int directorNumber) {
        return new FevString(Integer.valueOf(10000 + directorNumber).toString().substring(1));
    }
    /**
     * The defaults below hold until loadDirectorInfoFromDirectorForm or read_V0 replaces them.
     */
    private int directorNumber = NO_DIRECTOR_SET;
    private FevString directorCode = DEFAULT_DIRECTOR_CODE;
    private FevString directorName = new FevString("Executive Director");
    private FevString directorInitials = new FevString("ED ");
    private FevString directorSalutation = new FevString("Executive Director");
    private int timeZone;
    /**
     * An empty value means no USB key check, as requiresUSBKeyValidation reports.
     */
    private String usbKeyID = "";
    private String backupUSBKeyID = "";
    private FevDirectorGroupMapForAllPeriods directorGroupMap;
    /**
     * Only streamed here; getDirectorAccessMapForOneDirectorGroup ignores this field and goes
     * through the group map instead.
     */
    private FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroup;
    /**
     * Any non-null value makes hasError return true.
     */
    private String loginErrorMessageID;
    private String loginInformationStringID;
    private FevComplexProperty directorState;
    private FevCloudAccountInfo cloudAccountInfo;

    /**
     * Used only by constructFevDirectorInfoFromInputStream, which fills every field through read.
     */
    private FevDirectorInfo() {
    }

    /**
     * Account-only instance: the number stays NO_DIRECTOR_SET and the group map stays null, so
     * write emits just the header, the login ids and the cloud flag.
     */
    public FevDirectorInfo(FevAccountName accountName) {
        version = CURRENT_VERSION;
        this.accountName = accountName;
    }

    public FevDirectorInfo(
            FevAccountName accountName,
            FevTopLevelDataEntryForm directorForm,
            FevDirectorGroupMapForAllPeriods directorGroupMap) {
        this.accountName = accountName;
        // The form load does not touch the group map, so assigning the map afterwards is
        // independent of it.
        loadDirectorInfoFromDirectorForm(directorForm);
        this.directorGroupMap = directorGroupMap;
    }

    public void loadDirectorInfoFromDirectorForm(FevTopLevelDataEntryForm directorForm) {
        FevCode directorCodeField = directorForm.getFevCodeField();
        directorCode = directorCodeField.getDataString();

        // The number comes from the code text, so "0007" gives 7; a code that is not an integer
        // throws NumberFormatException.
        directorNumber = Integer.valueOf(directorCode.toString());

        // Uses the plain field lookup rather than the possibly-null one, so the name field is
        // required on the form.
        FevDescription fevDirectorName = (FevDescription)directorForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_NAME_LABEL);
        directorName = fevDirectorName.getInternalStringValue();

        FevDescription fevDirectorInitials = (FevDescription)directorForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_INITIALS_LABEL);
        // The fallback here is "ED" with no trailing space, unlike the field's initial value "ED
        // ".
        if (fevDirectorInitials == null) directorInitials = new FevString("ED");
        else directorInitials = fevDirectorInitials.getInternalStringValue();

        FevDescription fevDirectorSalutation = (FevDescription)directorForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_SALUTATION_LABEL);
        if (fevDirectorSalutation == null) directorSalutation = new FevString("Boss");
        else directorSalutation = fevDirectorSalutation.getInternalStringValue();

        // An absent USB key field leaves the id empty, which turns off USB key validation.
        FevDescription fevDirectorUSBKeyID = (FevDescription)directorForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);
        if (fevDirectorUSBKeyID == null) usbKeyID = "";
        else usbKeyID = fevDirectorUSBKeyID.getInternalStringValue().toString();

        FevDescription fevDirectorBackupUSBKeyID = (FevDescription)directorForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL);
        if (fevDirectorBackupUSBKeyID == null) backupUSBKeyID = "";
        else backupUSBKeyID = fevDirectorBackupUSBKeyID.getInternalStringValue().toString();

        FevDescription timeZoneDescription = (FevDescription)directorForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_TIMEZONE_LABEL);
        String timeZoneDescriptionString = timeZoneDescription == null ? "" : timeZoneDescription.getInternalStringValue().toString();
        // A missing or blank time zone field means 0. Any other value must parse as an integer, for example
        // "-5".
        if (timeZoneDescriptionString.trim().length() == 0) timeZone = 0;
        else timeZone = Integer.valueOf(timeZoneDescriptionString);
    }

    /**
     * Delegates to the group map, which must already be present.
     */
    public void setOnLoginProcedureStatement(
            int periodIndex,
            FevProcedureStatement onLoginProcedureStatement) {
        directorGroupMap.updateLoginProcedureInGroupInfo(periodIndex, onLoginProcedureStatement);
    }

    /**
     * Negative indexes are clamped to the first period, so -1 reads period 0.
     */
    public FevDirectorGroupInfo getDirectorGroupInfo(int periodIndex){
        int useThisPeriod = periodIndex;
        if (periodIndex < 0) useThisPeriod = 0;
        return directorGroupMap.getDirectorGroupInfo(useThisPeriod);
    }
    
	/**
	 * Unlike getDirectorGroupInfo this does not clamp the index, and returns null when the map has
	 * no group info for that period.
	 */
	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod getDirectorAccessMapForOneDirectorGroup(
        int periodIndex) {
        FevDirectorGroupInfo directorGroupInfo = directorGroupMap.getDirectorGroupInfo(periodIndex);
        if (directorGroupInfo == null) return null;
        return directorGroupInfo.getDirectorAccessMapForOneDirectorGroupAndOnePeriod();
    }

    public FevAccountName getAccountName() {
        return accountName;
    }

    public int getDirectorNumber() {
        return directorNumber;
    }

    public FevString getDirectorCode() {
        return directorCode;
    }

    /**
     * True only for number 1; the -99 default and every other number give false.
     */
    public boolean isExecutiveDirector() {
        return
            directorNumber == EXECUTIVE_DIRECTOR_NUMBER;
    }

    public FevString getDirectorName() {
        return directorName;
    }

    public FevString getDirectorSalutation() {
        return directorSalutation;
    }

    /**
     * Looks only at the primary id; a backup id alone does not require validation.
     */
    public boolean requiresUSBKeyValidation() {
        return usbKeyID.length() != 0;
    }

    public String getUSBKeyID() {
        return usbKeyID;
    }

    public String getBackupUSBKeyID() {
        return backupUSBKeyID;
    }

    /**
     * The primary id is tried first and the backup only when the primary does not match.
     */
    public boolean isUSBKeyIDValid(String enteredUSBKeyID) {
        boolean matchesPrimaryUSBKeyID = checkUSBKeyID(enteredUSBKeyID, usbKeyID);
        if (matchesPrimaryUSBKeyID) return true;
        // Without this guard an empty entry would match an empty backup, since checkUSBKeyID
        // strips the empty string to empty and compares.
        if (backupUSBKeyID == null || backupUSBKeyID.length() == 0) return false;
        return checkUSBKeyID(enteredUSBKeyID, backupUSBKeyID);
    }

    /**
     * Leading zeros are stripped from the stored id only, so stored "00A1" matches entered "A1"
     * but not entered "00A1"; a null entry never matches.
     */
    private boolean checkUSBKeyID(String enteredUSBKeyID, String storedUSBKeyID) {
        String usbKeyWithoutLeadingZeros = storedUSBKeyID;
        while (usbKeyWithoutLeadingZeros.length() > 0 && usbKeyWithoutLeadingZeros.charAt(0) == '0') {
            usbKeyWithoutLeadingZeros = usbKeyWithoutLeadingZeros.substring(1);
        }
        return usbKeyWithoutLeadingZeros.equals(enteredUSBKeyID);
    }

    public String getLoginErrorMessageID() {
        return loginErrorMessageID;
    }

    public void setLoginErrorMessageID(String loginErrorMessageID) {
        this.loginErrorMessageID = loginErrorMessageID;
    }

    public boolean hasError() {
        return loginErrorMessageID != null;
    }

    public String getLoginInformationStringID() {
        return loginInformationStringID;
    }

    public void setLoginInformationStringID(String loginInformationStringID) {
        this.loginInformationStringID = loginInformationStringID;
    }

    public FevComplexProperty getDirectorState() {
        return directorState;
    }

    public void setDirectorState(FevComplexProperty directorState) {
        this.directorState = directorState;
    }

    public FevCloudAccountInfo getCloudAccountInfo() {
        return cloudAccountInfo;
    }

    public void setCloudAccountInfo(FevCloudAccountInfo cloudAccountInfo) {
        this.cloudAccountInfo = cloudAccountInfo;
    }

    /**
     * Field order here must stay identical to read_V0, because the stream carries no field names.
     */
    @Override
    public void write(FevOutputStream out) throws FevStreamException {
        out.writeByte(version);
        out.writeInt(directorNumber);
        accountName.write(out);
        // read_V0 tests the same number read back from the stream, so both sides agree on whether
        // this block is present.
        if (directorNumber != NO_DIRECTOR_SET) {
            directorName.write(out);
            directorCode.write(out);
            directorSalutation.write(out);
            directorInitials.write(out);
            out.writeInt(timeZone);
            out.writeString(usbKeyID);
            out.writeString(backupUSBKeyID);
            directorGroupMap.write(out);
            out.writePossiblyNullComplexProperty(directorState);
            out.writePossiblyNullFevDirectorAccessList(directorAccessMapForOneDirectorGroup);
        }
        out.writePossiblyNullString(loginErrorMessageID);
        out.writePossiblyNullString(loginInformationStringID);
        // The presence flag precedes the record so the reader knows whether to construct one.
        boolean hasCloudAccountInfo = cloudAccountInfo != null;
        out.writeBoolean(hasCloudAccountInfo);
        if (hasCloudAccountInfo) cloudAccountInfo.write(out);
    }

    @Override
    public void read(FevInputStream in) throws FevStreamException {
        version = in.readByte();
        // A version other than 0 is logged as fatal and nothing more is read by this method.
        switch (version) {
            case 0:
                read_V0(in);
                break;
            default:
                Log.fatal("Unknown version for FevDirectorInfo: %d", version);
        }
    }

    public void read_V0(FevInputStream in) throws FevStreamException {
        directorNumber = in.readInt();

        // Read right after the number, matching the order in write.
        accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
        if (directorNumber != NO_DIRECTOR_SET) {
            directorName = FevString.constructFevStringFromInputStream(in);
            directorCode = FevString.constructFevStringFromInputStream(in);
            directorSalutation = FevString.constructFevStringFromInputStream(in);
            directorInitials = FevString.constructFevStringFromInputStream(in);
            timeZone = in.readInt();
            usbKeyID = in.readString();
            backupUSBKeyID = in.readString();
            // Builds a fresh group map from the stream, replacing any map held before.
            directorGroupMap = new FevDirectorGroupMapForAllPeriods(in);
            directorState = in.readPossiblyNullComplexProperty();
            directorAccessMapForOneDirectorGroup = in.readPossiblyNullFevDirectorAccessList();
        }
        loginErrorMessageID  = in.readPossiblyNullString();
        loginInformationStringID = in.readPossiblyNullString();
        boolean hasCloudAccountInfo = in.readBoolean();
        if (hasCloudAccountInfo) cloudAccountInfo = FevCloudAccountInfo.constructFevCloudAccountFromInputStream(in);
    }

    /**
     * Creates an empty instance through the private constructor and lets read fill it, so version
     * and every streamed field come from the stream.
     */
    public static FevDirectorInfo constructFevDirectorInfoFromInputStream(FevInputStream in) throws FevStreamException {
        FevDirectorInfo directorInfo = new FevDirectorInfo();
        directorInfo.read(in);
        return directorInfo;
    }

    @Override
	public String toString() {
        // Leaves out the USB key ids, time zone and login state, so only identifying fields appear
        // in the output.
        return String.format(
            "Account name: %s Director number: %d " +
            "Director code: %s Director name: %s Director initials: %s",
            accountName, directorNumber,
            directorCode, directorName, directorInitials
        );
    }
}
