/*
 * Holds one usage report of four kinds, chosen by usageInfoType: an opt-in refusal, an opt-in
 * reply, a usage sample or a crash report. The type decides which fields carry meaning, which
 * email body getEmailBodyText builds, and which fields are streamed. write emits a version byte,
 * the type int, the type's fields and then the formeverVersion string. read picks a per-version
 * reader from that byte and afterwards resets version to CURRENT_VERSION, so a report that is read
 * and written again always takes the current layout.
 */
package com.lanrevel.localcloud.usageinfo;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormeverVersion;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

public class FevUsageInfo extends FevObject implements FevStreamable {
	/**
	 * Must equal the highest version read() handles, because version is only ever this value or a
	 * just-read byte that read() immediately replaces with it.
	 */
	private static final byte CURRENT_VERSION = 3;
	// V1 - added formeverVersion on write/read
	// V2 - an extra possibly-null string after the type data of non-crash types
	// V3 - the extra string of V2 is gone again

	public static final int USAGE_INFO_OPT_IN_REFUSAL = 0;
	/**
	 * These codes are streamed as ints by write, so their values are part of the stored format and
	 * cannot be renumbered.
	 */
	public static final int USAGE_INFO_OPT_IN = 1;
	public static final int USAGE_INFO_SAMPLE = 2;
	public static final int USAGE_INFO_CRASH = 3;

	/**
	 * Only the email is set; counts stay 0, formeverVersion stays EMPTY, and the refusal layout in
	 * write streams no email, so the address lives in memory only.
	 */
	public static FevUsageInfo getOptInRefusalUsageInfo(FevString emailAddress) {
		FevUsageInfo usageInfo = new FevUsageInfo();
		usageInfo.usageInfoType = USAGE_INFO_OPT_IN_REFUSAL;
		usageInfo.emailAddress = emailAddress;
		return usageInfo;
	}

	private byte version = CURRENT_VERSION;
	private int usageInfoType;
	private FevString emailAddress;

	private int numberDataForms;
	private int numberMasterForms;
	private int numberFiscalYearInCalendar;
	private int numberSessionsSinceLastInfo;
	private int averageDurationOfSessionsInSeconds;
	private FevString formeverVersion = FevString.EMPTY;

	private FevString crashCallStack;
	private FevTimestamp crashTimeStamp;

	/**
	 * Leaves every field at its default, for the factory above to fill in.
	 */
	private FevUsageInfo() {
	}

	/**
	 * Also stamps the running program's version title, whatever version the caller's data came
	 * from.
	 */
	public FevUsageInfo(int usageInfoType, FevString emailAddress, int numberDataForms, int numberMasterForms,
			int numberFiscalYearInCalendar, int numberSessionsSinceLastInfo, int averageDurationOfSessionsInSeconds) {
		this.usageInfoType = usageInfoType;
		this.emailAddress = emailAddress;
		this.numberDataForms = numberDataForms;
		this.numberMasterForms = numberMasterForms;
		this.numberFiscalYearInCalendar = numberFiscalYearInCalendar;
		this.numberSessionsSinceLastInfo = numberSessionsSinceLastInfo;
		this.averageDurationOfSessionsInSeconds = averageDurationOfSessionsInSeconds;
		formeverVersion = FevFormeverVersion.getCurrentVersion().getDisplayTitle();
	}

	/**
	 * Email stays null and formeverVersion stays EMPTY, since only the crash fields are set here.
	 */
	public FevUsageInfo(int usageInfoType, FevString crashCallStack, FevTimestamp crashTimeStamp) {
		this.usageInfoType = usageInfoType;
		this.crashCallStack = crashCallStack;
		this.crashTimeStamp = crashTimeStamp;
	}

	public boolean isCrashReport() {
		return usageInfoType == USAGE_INFO_CRASH;
	}

	/**
	 * Changes only the copy; this object keeps its type.
	 */
	public FevUsageInfo getCopyWithUpdatedUsageInfoType(int updatedUsageInfoType) {
		FevUsageInfo copy = copy();
		copy.usageInfoType = updatedUsageInfoType;
		return copy;
	}

	public FevUsageInfo getCopyWithUpdatedEmailAddress(FevString emailAddress) {
		FevUsageInfo copy = copy();
		copy.emailAddress = emailAddress;
		return copy;
	}

	/**
	 * Refusal, opt-in and sample copies go through the count constructor, so their formeverVersion
	 * is the running version's title, not this object's; crash copies go through the crash
	 * constructor and get EMPTY.
	 */
	public FevUsageInfo copy() {
		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:
		case USAGE_INFO_OPT_IN:
		case USAGE_INFO_SAMPLE:
			return new FevUsageInfo(usageInfoType, emailAddress, //
					numberDataForms, numberMasterForms, numberFiscalYearInCalendar, //
					numberSessionsSinceLastInfo, averageDurationOfSessionsInSeconds);
		case USAGE_INFO_CRASH:
			return new FevUsageInfo(usageInfoType, crashCallStack, crashTimeStamp);
		default:
			Log.fatal("Unknown usage info type; %d", usageInfoType);
			return null;
		}
	}

	/**
	 * Unknown types log through Log.fatal and yield null.
	 */
	public FevString getEmailBodyText() {
		FevString bodyText = null;
		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:
			bodyText = formatRefusalText();
			break;
		case USAGE_INFO_OPT_IN:
			bodyText = formatAcceptanceText();
			break;
		case USAGE_INFO_SAMPLE:
			bodyText = formatSampleText();
			break;
		case USAGE_INFO_CRASH:
			bodyText = formatCrashText();
			break;
		default:
			Log.fatal("Unknown usage info type: %d", usageInfoType);
			return null;
		}
		return bodyText;
	}

	private FevString formatRefusalText() {
		FevStringBuilder sb = new FevStringBuilder();
		// The refusal text carries only the version title.
		sb.append(FevString.format("Opt in was refused. (%s) ", formeverVersion));
		return sb.toFevString();
	}

	private FevString formatAcceptanceText() {
		FevStringBuilder sb = new FevStringBuilder();
		sb.append(FevString.format("OPT IN was accepted by Director. \n"));
		// A null email gives a fixed sentence instead, and then the version title is not printed
		// at all.
		if (emailAddress == null) {
			sb.append("No email address was provided.\n");
		} else {
			sb.append(FevString.format("Email address: %s (%s)\n", emailAddress, formeverVersion));
		}
		return sb.toFevString();
	}

	private FevString formatSampleText() {
		FevStringBuilder sb = new FevStringBuilder();
		if (emailAddress == null) {
			sb.append("No email address was provided.\n");
		} else {
			sb.append(FevString.format("Email address: %s\n", emailAddress));
		}
		// Labels are padded to one width so the values line up in a column.
		sb.append(String.format("Number data forms:               %d\n", numberDataForms));
		sb.append(String.format("Number master forms:             %d\n", numberMasterForms));
		sb.append(String.format("Number fiscal years:             %d\n", numberFiscalYearInCalendar));
		sb.append(String.format("Number sessions since last info: %d\n", numberSessionsSinceLastInfo));
		sb.append(String.format("Average duration of sessions:    %d\n", averageDurationOfSessionsInSeconds));
		sb.append(String.format("Formever Version:                %s\n", formeverVersion));
		return sb.toFevString();
	}

	private FevString formatCrashText() {
		FevStringBuilder sb = new FevStringBuilder();

		sb.append("CRASH REPORT\n");
		sb.append("------------\n");
		sb.append("Time: ");
		// crashTimeStamp must be non-null here, as it must be in write.
		sb.append(crashTimeStamp.toFevString());

		sb.append("Formever Version: ");
		sb.append(formeverVersion);
		sb.append("\n");

		sb.append(crashCallStack);
		return sb.toFevString();
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		// The version byte comes first so read can choose the matching reader before any other
		// field.
		out.writeByte(version);

		out.writeInt(usageInfoType);

		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:

			break;
		case USAGE_INFO_OPT_IN:
		case USAGE_INFO_SAMPLE:
			// The email may be null; the five counts follow in the exact order read_V3 reads them
			// back.
			out.writePossiblyNullFevString(emailAddress);
			out.writeInt(numberDataForms);
			out.writeInt(numberMasterForms);
			out.writeInt(numberFiscalYearInCalendar);
			out.writeInt(numberSessionsSinceLastInfo);
			out.writeInt(averageDurationOfSessionsInSeconds);
			break;
		case USAGE_INFO_CRASH:
			// Written with writeFevString, matching the readers'
			// constructFevStringFromInputStream, then the timestamp streams itself.
			out.writeFevString(crashCallStack);
			crashTimeStamp.write(out);
			break;
		default:
			Log.fatal("Unknown usage info type: %d", usageInfoType);
			break;
		}

		// V1
		formeverVersion.write(out);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		// The byte decides how many fields follow, so it must be read before anything else.
		version = in.readByte();
		switch (version) {
		case 0:
			// Version 0 streams end without the version title, so formeverVersion keeps whatever
			// it held before, EMPTY for a freshly constructed object.
			read_V0(in);
			break;
		case 1:
			read_V1(in);
			break;
		case 2:
			read_V2(in);
			break;
		case 3:
			read_V3(in);
			break;
		default:
			Log.fatal("Unknown version for FevUsageInfo: %d", version);
			break;
		}

		// If you add another version to this class, the current version MUST be
		// at the end of the above switch and this line must set version to
		// whatever the higher version is.
		version = CURRENT_VERSION;
	}

	/**
	 * Reads the type and its fields only; no trailing version title exists in this layout.
	 */
	public void read_V0(FevInputStream in) throws FevStreamException {
		usageInfoType = in.readInt();

		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:

			break;
		case USAGE_INFO_OPT_IN:
		case USAGE_INFO_SAMPLE:
			emailAddress = in.readPossiblyNullFevString();
			numberDataForms = in.readInt();
			numberMasterForms = in.readInt();
			numberFiscalYearInCalendar = in.readInt();
			numberSessionsSinceLastInfo = in.readInt();
			averageDurationOfSessionsInSeconds = in.readInt();
			break;
		case USAGE_INFO_CRASH:
			crashCallStack = FevString.constructFevStringFromInputStream(in);
			crashTimeStamp = FevTimestamp.constructFevTimestampFromInputStream(in);
			break;
		default:
			Log.fatal("Unknown usage info type: %d", usageInfoType);
			break;
		}
	}

	/**
	 * Same as version 0 plus the trailing version title.
	 */
	public void read_V1(FevInputStream in) throws FevStreamException {
		usageInfoType = in.readInt();

		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:

			break;
		case USAGE_INFO_OPT_IN:
		case USAGE_INFO_SAMPLE:
			emailAddress = in.readPossiblyNullFevString();
			numberDataForms = in.readInt();
			numberMasterForms = in.readInt();
			numberFiscalYearInCalendar = in.readInt();
			numberSessionsSinceLastInfo = in.readInt();
			averageDurationOfSessionsInSeconds = in.readInt();
			break;
		case USAGE_INFO_CRASH:
			crashCallStack = FevString.constructFevStringFromInputStream(in);
			crashTimeStamp = FevTimestamp.constructFevTimestampFromInputStream(in);
			break;
		default:
			Log.fatal("Unknown usage info type: %d", usageInfoType);
			break;
		}

		// V1
		formeverVersion = FevString.constructFevStringFromInputStream(in);
	}

	public void read_V2(FevInputStream in) throws FevStreamException {
		usageInfoType = in.readInt();

		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:
			// The extra string is read and dropped so the following version-title read starts at
			// the right stream position.
			in.readPossiblyNullString();
			break;
		case USAGE_INFO_OPT_IN:
		case USAGE_INFO_SAMPLE:
			emailAddress = in.readPossiblyNullFevString();
			numberDataForms = in.readInt();
			numberMasterForms = in.readInt();
			numberFiscalYearInCalendar = in.readInt();
			numberSessionsSinceLastInfo = in.readInt();
			averageDurationOfSessionsInSeconds = in.readInt();
			// Same discarded extra string after the five counts; crash data has none.
			in.readPossiblyNullString();
			break;
		case USAGE_INFO_CRASH:
			crashCallStack = FevString.constructFevStringFromInputStream(in);
			crashTimeStamp = FevTimestamp.constructFevTimestampFromInputStream(in);
			break;
		default:
			Log.fatal("Unknown usage info type: %d", usageInfoType);
			break;
		}

		// V1
		formeverVersion = FevString.constructFevStringFromInputStream(in);
	}

	/**
	 * Mirrors write field for field, which is the layout for CURRENT_VERSION.
	 */
	public void read_V3(FevInputStream in) throws FevStreamException {
		usageInfoType = in.readInt();

		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:
			break;
		case USAGE_INFO_OPT_IN:
		case USAGE_INFO_SAMPLE:
			emailAddress = in.readPossiblyNullFevString();
			numberDataForms = in.readInt();
			numberMasterForms = in.readInt();
			numberFiscalYearInCalendar = in.readInt();
			numberSessionsSinceLastInfo = in.readInt();
			averageDurationOfSessionsInSeconds = in.readInt();
			break;
		case USAGE_INFO_CRASH:
			crashCallStack = FevString.constructFevStringFromInputStream(in);
			crashTimeStamp = FevTimestamp.constructFevTimestampFromInputStream(in);
			break;
		default:
			Log.fatal("Unknown usage info type: %d", usageInfoType);
			break;
		}

		// V1
		formeverVersion = FevString.constructFevStringFromInputStream(in);
	}

	/**
	 * Field initializers run before read, so formeverVersion is EMPTY unless the stream supplies
	 * one.
	 */
	public FevUsageInfo(FevInputStream in) throws FevStreamException {
		read(in);
	}

	@Override
	public String toString() {
		// Unknown types log and fall through to the null return below.
		switch (usageInfoType) {
		case USAGE_INFO_OPT_IN_REFUSAL:
			return "OPT IN REFUSAL";
		case USAGE_INFO_OPT_IN:
			return String.format("USAGE INFO OPT IN REPLY- Email: %s Num Data Forms: %d Num MFs: %d NumFYs: %d "
					+ "Num Sessions:%d Avg Duration: %d Formever Version: %s", emailAddress, numberDataForms,
					numberMasterForms, numberFiscalYearInCalendar, numberSessionsSinceLastInfo,
					averageDurationOfSessionsInSeconds, formeverVersion);
		case USAGE_INFO_SAMPLE:
			return String.format("USAGE INFO SAMPLE- Email: %s Num Data Forms: %d Num MFs: %d NumFYs: %d Num Sessions:"
					+ "%d Avg Duration: %d Formever Version: %s", emailAddress, numberDataForms, numberMasterForms,
					numberFiscalYearInCalendar, numberSessionsSinceLastInfo, averageDurationOfSessionsInSeconds,
					formeverVersion);
		case USAGE_INFO_CRASH:
			return String.format("CRASH REPORT- Time stamp: %s FormStack: %s Formever Version: %s", crashTimeStamp,
					crashCallStack, formeverVersion);

		default:
			Log.fatal("Unknown usage info type: %d", usageInfoType);
		}

		return null;
	}
}
