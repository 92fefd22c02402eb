package com.lanrevel.fevparser.statement.export;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.text.readwrite.FevExportDataReader;
import com.lanrevel.text.readwrite.FevExportDataWriter;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.File;
import java.util.ArrayList;

/** 
 * A class that holds information about an overall export file. Most importantly it allows you to know the names/location of the file.
 */
public class FevExportSpecification extends FevLayoutAdapter implements FevStreamable {

	// Attributes
	private FevString directorCode;
	private FevString periodName;
	private FevString baseExportName;
	private FevTimestamp dateTime;
	private FevString tag;
	private int exportFormat;

	// Complex Property Names
	private static final String DIRECTOR_CODE = "DirectorCode";
	private static final String PERIOD_NAME = "PeriodName";
	private static final String BASE_REPORT_NAME = "ExportName";
	private static final String DATE_TIME = "DateTime";

	private static final String WATERMARK = "Watermark";
	private static final String TAG = "Tag";
	private static final String EXPORT_FORMAT = "ExportFormat";

	/**
	 * Used only by the factories, which fill the fields through restore or read.
	 */
	private FevExportSpecification() {
	}

	/**
	 * Constructor for the ExportSpecification.
	 * 
	 * @param directorCode
	 *            FevString of the program code generating this export
	 * @param periodName
	 *            FevString of the period name during which this export was run
	 * @param baseExportName
	 *            FevString of the export name of this export
	 * @param dateTime
	 *            FevTimestamp of the date and time of this export
	 * @param tag
	 *            a FevString that is used to make this export distinct from other exports
	 * @param exportFormat
	 *            the format of this export
	 */
	public FevExportSpecification(FevString directorCode, FevString periodName, FevString baseExportName, FevTimestamp dateTime, FevString tag, int exportFormat) {
		this.directorCode = directorCode;
		this.periodName = periodName;
		this.baseExportName = baseExportName;
		this.dateTime = dateTime;
		this.tag = tag;
		this.exportFormat = exportFormat;
	}

	public FevString getTag() {
		return tag;
	}

	public int getExportFormat() {
		return exportFormat;
	}

	public FevString getUniqueName() {
		return baseExportName.concat(':').concat(tag);
	}

	/**
	 * Gives the name of a report and is created based on this exports base name and the date and time attributes
	 * 
	 * @return a FevString with the report file name
	 */
	public FevString getExportFileName() {
		// The tag is not part of the file name. Two specifications with the same base name and
		// timestamp map to the same file even if their tags differ.
		FevString formattedDate = FevDateTimeFormat.getExportFileNameSuffix(dateTime);
		return baseExportName.concat(formattedDate);
	}

	/**
	 * Gives the maximum length of the parts of the report file name. If the name contains no spaces the length of the entire name is returned;
	 * otherwise the name is split into tokens delimited by underscores and the max of the length of these tokens is returned.
	 * 
	 * @return the maximum name part length
	 */
	public int getMaximumNamePartLength() {
		// Example: "Monthly_Sales" has no space, so 13 is returned. "Q1 Sales_North" has a space,
		// so it is split into "Q1 Sales" (8) and "North" (5), giving 8.
		int maxPartLength = 0;
		if (baseExportName.indexOf(FevChar.SPACE) == -1) maxPartLength = baseExportName.length();
		else {
			maxPartLength = 0;
			FevStringTokenizer tokenizer = new FevStringTokenizer(baseExportName, FevChar.UNDERSCORE);
			while (tokenizer.hasMoreTokens()) {
				FevString token = tokenizer.nextToken();
				if (token.length() > maxPartLength) maxPartLength = token.length();
			}
		}
		return maxPartLength;
	}

	/**
	 * Gives an ArrayList of the parts of the report file name, split at underscores.
	 * 
	 * @return an ArrayList with the name parts
	 */
	public ArrayList<FevString> getNameParts() {
		ArrayList<FevString> nameParts = new ArrayList<FevString>();
		// Example: "Monthly_Sales_North" gives "Monthly", "Sales", "North". A name without
		// underscores gives a one-element list holding the whole name.
		if (baseExportName.indexOf(FevChar.UNDERSCORE) == -1) nameParts.add(baseExportName);
		else {
			FevStringTokenizer tokenizer = new FevStringTokenizer(baseExportName, FevChar.UNDERSCORE);
			while (tokenizer.hasMoreTokens()) {
				FevString token = tokenizer.nextToken();
				nameParts.add(token);
			}
		}
		return nameParts;
	}

	//
	// FILESYSTEM BROWSING METHODS
	//

	/**
	 * Ensures that the required directories are setup on the server for an export with this path
	 * prior to an export taking place. There can be no guarantees that a given caller
	 * will be allowed to do this so we throw an exception if the operation fails.
	 * @throws FevExportException
	 */
	private void ensureCentralExportPath() throws FevExportException {
		// Check that the reports/ directory exists
		String reportDirectory = FevInstanceDirectory.getExportDirectory();
		try {
			File reportDirectoryFile = FevInstanceDirectory.getFile(reportDirectory);
			if (!reportDirectoryFile.exists()) {
				// Perhaps we even have to recursively create several levels of folders here
				boolean created = reportDirectoryFile.mkdirs();
				if (!created) Log.fatalExportExceptionThrow("Directory %s not created. (Not sure why this happened)", reportDirectory);
			}
		} catch (SecurityException e) {
			Log.fatalExportExceptionThrow("Security Exception: no access to directory %s. Please check permissions on file system for central.", reportDirectory);
		} catch (Exception e) {
			Log.fatalExportExceptionThrow("Unexpected exception trying to check for existence or create directory: %s", reportDirectory);
		}
		// Check that the report subdirectory for this directory code exists
		String directorSubDirectory = reportDirectory + FevInstanceDirectory.FILE_SEPARATOR + directorCode.toString();
		// This runs after the top-level directory is ensured and before any subdirectory is
		// created. A director code or file name that resolves outside the export directory
		// therefore fails before anything is created below it.
		if (!isInsideExportDirectory(directorSubDirectory) || !isInsideExportDirectory(getCentralPathNameOfExportFile())) {
			throw new FevExportException(String.format("Export path for %s is outside the export directory %s", getExportFileName(), reportDirectory));
		}
		try {
			File directorSubDirectoryFile = FevInstanceDirectory.getFile(directorSubDirectory);
			if (!directorSubDirectoryFile.exists()) {
				// Create the directory
				boolean created = directorSubDirectoryFile.mkdir();
				if (!created) Log.fatalExportExceptionThrow("Directory %s not created. (Not sure why this happened)", directorSubDirectory);
			}
		} catch (SecurityException e) {
			Log.fatalExportExceptionThrow("Security Exception: no access to directory %s. Please check permissions on file system for central. [%s]", directorSubDirectory, e);
		} catch (Exception e) {
			Log.fatalExportExceptionThrow("Unexpected exception trying to check for existence or create directory: %s [%s]", directorSubDirectory, e);
		}
		// Check that the subdirectory for the period name exists
		String periodNameString = periodName.encodeForURL();
		String periodSubDirectory = directorSubDirectory + FevInstanceDirectory.FILE_SEPARATOR + periodNameString;
		try {
			File periodSubDirectoryFile = FevInstanceDirectory.getFile(periodSubDirectory);
			if (!periodSubDirectoryFile.exists()) {
				// Create the directory
				boolean created = periodSubDirectoryFile.mkdir();
				if (!created) Log.fatalExportExceptionThrow("Directory %s not created. (Not sure why this happened)", periodSubDirectory);
			}
		} catch (SecurityException e) {
			Log.fatalExportExceptionThrow("Security Exception: no access to directory %s. Please check permissions on file system for central.[%s]", periodSubDirectory, e);
		} catch (Exception e) {
			Log.fatalExportExceptionThrow("Unexpected exception trying to check for existence or create directory: %s [%s]", periodSubDirectory, e);
		}
	}

	/**
	 * Tests to see if this export file exists in the central export directory. Calling this outside central or test
	 * execution is logged as fatal.
	 * 
	 * @see FevExportDataReader
	 * @return True if it does false otherwise.
	 */
	public boolean doesExportFileExist() {
		// Outside central or test execution this only logs, and the check still goes ahead.
		if (!FevMain.getFevMain().isCentralExecution() && !FevMain.getFevMain().isTestExecution()) Log.fatal("Attempt to check for report file existence on the local");
		String reportFileName = getCentralPathNameOfExportFile();
		try {
			// A path resolving outside the export directory is reported as absent and is never
			// looked up.
			if (!isInsideExportDirectory(reportFileName)) return false;
			File reportFile = FevInstanceDirectory.getFile(reportFileName);
			return reportFile.exists();
		} catch (Exception e) {
			// Any failure while checking counts as the file not existing.
			return false;
		}
	}

	/**
	 * Tests whether the given path name resolves to a location below the central export directory.
	 * 
	 * @param pathName the path name to test
	 * @return true if the path lies below the export directory, false otherwise
	 */
	private static boolean isInsideExportDirectory(String pathName) {
		try {
			File baseDirectory = FevInstanceDirectory.getFile(FevInstanceDirectory.getExportDirectory()).getCanonicalFile();
			File target = FevInstanceDirectory.getFile(pathName).getCanonicalFile();
			for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
				if (parent.equals(baseDirectory)) return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	//
	// INTERNAL READING AND WRITING
	//

	/**
	 * Ensures the export directories exist and opens a writer onto the export file
	 * 
	 * @return the FevExportDataWriter for the export file
	 */
	public FevExportDataWriter getExportDataWriter() throws FevExportException {
		// The directories have to exist before the writer opens the file. An out-of-tree path
		// throws here and no writer is created.
		ensureCentralExportPath();
		return new FevExportDataWriter(getCentralPathNameOfExportFile());
	}

	//
	// METHODS FOR THE PROGRAMMER
	//

	/**
	 * Provides the director code attribute
	 * 
	 * @return the directorCode FevString
	 */
	public FevString getDirectorCode() {
		return directorCode;
	}

	/**
	 * Provides the period name attribute
	 * 
	 * @return the periodName FevString
	 */
	public FevString getPeriodName() {
		return periodName;
	}

	/**
	 * Provides the base export name attribute.
	 * 
	 * @return the baseExportName as a FevString
	 */
	public FevString getBaseExportName() {
		return baseExportName;
	}

	/**
	 * Provides the export date given when this ExportSpecification was created.
	 * 
	 * @return the date as a FevString
	 */
	public FevString getDate() {
		return FevDateTimeFormat.getExportDateFormat(dateTime);
	}

	/**
	 * Provides the export time given when this ExportSpecification was created.
	 * 
	 * @return the time as a FevString
	 */
	public FevString getTime() {
		return FevDateTimeFormat.getExportTimeFormat(dateTime);
	}

	/**
	 * Provides the export creation date and time.
	 * 
	 * @return the date and time as a FevString.
	 */
	public FevString getDateTime() {
		// Gives the timestamp's raw toString, unlike getDate and getTime, which use the export
		// formats.
		return new FevString(dateTime.toString());
	}

	/**
	 * Sets up a new export with the current specification. First it creates a new ExportStack positioned using information from the attached execution context.
	 * Once it has created the ExportStack it attaches it to the current office panel and displays it. It then returns the newly created ExportStack.
	 * 
	 * @return the new FevExportStack
	 * @see FevExportStack
	 */
	public FevExportStack createNewExportStack(FevExecutionContext executionContext) {
		// Needs a local main with an office. The stack is positioned before it is added to the
		// office and made visible.
		FevExportStack reportStack = new FevExportStack(FevLocalMain.getLocalMain().getFevOffice(), this);
		reportStack.setPosition(executionContext.getExportX(), executionContext.getExportY());
		FevLocalMain.getLocalMain().getFevOffice().addManagedClerkedSubPanel(reportStack);
		reportStack.setVisible(true);
		return reportStack;
	}

	//
	// RESTORE AND STORE METHODS
	//

	/**
	 * Method used for storing the information required for this ExportSpecification so that it could potentially be recreated. This recreation uses the
	 * createExportSpecificationFromProperty method.
	 * 
	 * @param thisProperty
	 *            the FevComplexProperty to store the ExportSpecification object in
	 */
	public void store(FevComplexProperty thisProperty) {
		// The keys must match those read in restore. The timestamp is stored as its long time
		// value and rebuilt from it.
		thisProperty.putPropertyValue(directorCode, DIRECTOR_CODE);
		thisProperty.putPropertyValue(periodName, PERIOD_NAME);
		thisProperty.putPropertyValue(baseExportName, BASE_REPORT_NAME);
		thisProperty.putPropertyValue(dateTime.getTime(), DATE_TIME);
		thisProperty.putPropertyValue(tag, TAG);
		thisProperty.putPropertyValue(exportFormat, EXPORT_FORMAT);
	}

	/**
	 * Method used for restoring the information stored for this ExportSpecification into this object. Used by the
	 * createExportSpecificationFromProperty method.
	 * 
	 * @param thisProperty
	 *            the FevComplexProperty the ExportSpecification object was stored in
	 */
	public void restore(FevComplexProperty thisProperty) {
		// Fills the same fields that store wrote, reading them under the same keys.
		directorCode = thisProperty.getStringValue(DIRECTOR_CODE);
		periodName = thisProperty.getStringValue(PERIOD_NAME);
		baseExportName = thisProperty.getStringValue(BASE_REPORT_NAME);
		long time = thisProperty.getLongValue(DATE_TIME);
		dateTime = new FevTimestamp(time);
		tag = thisProperty.getStringValue(TAG);
		exportFormat = thisProperty.getIntValue(EXPORT_FORMAT);
	}

	/**
	 * Creates a new ExportSpecification and then uses the restore method to restore the information stored in the FevComplexProperty passed in.
	 * 
	 * @param thisProperty
	 *            the FevComplexProperty with the properties associated with the ExportSpecification being restored.
	 * @return a new ExportSpecification
	 */
	public static FevExportSpecification createExportSpecificationFromProperty(FevComplexProperty thisProperty) {
		FevExportSpecification reportSpecification = new FevExportSpecification();
		reportSpecification.restore(thisProperty);
		return reportSpecification;
	}

	/**
	 * Field order is director code, export name, period name, timestamp, tag, export format. read
	 * must follow it exactly. Only the tag uses the form that tolerates null.
	 */
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeFevString(directorCode);
		out.writeFevString(baseExportName);
		out.writeFevString(periodName);
		dateTime.write(out);
		out.writePossiblyNullFevString(tag);
		out.writeInt(exportFormat);
	}

	public void read(FevInputStream in) throws FevStreamException {
		directorCode = in.readFevString();
		baseExportName = in.readFevString();
		periodName = in.readFevString();
		dateTime = FevTimestamp.constructFevTimestampFromInputStream(in);
		tag = in.readPossiblyNullFevString();
		exportFormat = in.readInt();
	}
	
	public static FevExportSpecification constructExportSpecificationFromInputStream(FevInputStream in) throws FevStreamException {
		FevExportSpecification reportSpecification = new FevExportSpecification();
		reportSpecification.read(in);
		return reportSpecification;
	}
	
	/**
	 * The same path is used for writing, existence checks, reading and deleting. It is built from
	 * the director code, the period name and getExportFileName.
	 */
	public String getCentralPathNameOfExportFile() {
		return FevInstanceDirectory.getCentralPathNameOfExport(directorCode, periodName, getExportFileName());
	}

	/**
	 * Reads the export file from the central export directory.
	 */
	public FevPair<ArrayList<FevString>, FevExportProductionMetadata> getExportDataFromCentralInstance() {
		return getExportDataFromFile();
	}
	
	/**
	 * A missing file returns the FileNotExist placeholder instead of throwing.
	 */
	private FevPair<ArrayList<FevString>, FevExportProductionMetadata> getExportDataFromFile() {
		String reportPathName = getCentralPathNameOfExportFile();
		if(doesExportFileExist()) {
			FevExportDataReader exportReader = new FevExportDataReader(reportPathName, this);
			return exportReader.getExportData();
		}
		Log.info("Export file (%s) does not exist", getExportFileName());
		return getFileDoesNotExitExportData();
	}
	
	public void deleteExportTextFromFormeverCentral() throws FevExportException {
		deleteExportFileFromFormeverCentral();
	}
	
	private void deleteExportFileFromFormeverCentral() throws FevExportException {
		// If the file is absent, nothing is deleted and nothing is thrown.
		if(doesExportFileExist()) {
			String exportFileName = getCentralPathNameOfExportFile();
			try {
				File exportFile = FevInstanceDirectory.getFile(exportFileName);
				if(!exportFile.delete()) {
					// After a first failed delete, the file is made writable and a collection is
					// requested before the retries. System.gc() is only a request.
					exportFile.setWritable(true);
					System.gc();
					int count = 1;
					boolean deleted = false;
					// Retries with no pause between attempts, and stops once count reaches 10.
					while(!(deleted = exportFile.delete()) && count < 10) {
						count ++;
					}
					if(deleted) return;
					if(count >= 10) {
						Log.infoInterest("Attempt to delete an export file (%s) failed after %d attempts.", exportFileName, count);
					}
					String message = String.format("Attempt to delete an export file (%s) failed after %d attempts.", exportFileName, count);
					throw new FevExportException(message);
				}
			}
			catch(FevExportException e) {
				throw e;
			}
			catch(Exception e) {
				Log.infoBad("Exception when trying to delete export file: %s [%s]", exportFileName, e);
			}
		}
	}
	
	/**
	 * Every placeholder below pairs an empty line list with metadata whose start and end are now.
	 * Its message key must exist in this class's MESSAGE_SCRIPT.
	 */
	public static FevPair<ArrayList<FevString>, FevExportProductionMetadata> getEmptyExportData() {
		FevExportProductionMetadata metadata = new FevExportProductionMetadata(new FevTimestamp());
		metadata.setEndTime(new FevTimestamp());
		FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "EmptyExport");
		metadata.addEditingMessages(editingMessages);
		return new FevPair<ArrayList<FevString>, FevExportProductionMetadata>(new ArrayList<FevString>(), metadata);
	}
	
	public static FevPair<ArrayList<FevString>, FevExportProductionMetadata> getOldVersionExportData() {
		FevExportProductionMetadata metadata = new FevExportProductionMetadata(new FevTimestamp());
		metadata.setEndTime(new FevTimestamp());
		FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "OldVersion");
		metadata.addEditingMessages(editingMessages);
		return new FevPair<ArrayList<FevString>, FevExportProductionMetadata>(new ArrayList<FevString>(), metadata);
	}
	
	public static FevPair<ArrayList<FevString>, FevExportProductionMetadata> getCannotDeleteExportData() {
		FevExportProductionMetadata metadata = new FevExportProductionMetadata(new FevTimestamp());
		metadata.setEndTime(new FevTimestamp());
		FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "Delete");
		metadata.addEditingMessages(editingMessages);
		return new FevPair<ArrayList<FevString>, FevExportProductionMetadata>(new ArrayList<FevString>(), metadata);
	}
	
	public static FevPair<ArrayList<FevString>, FevExportProductionMetadata> getFileDoesNotExitExportData() {
		FevExportProductionMetadata metadata = new FevExportProductionMetadata(new FevTimestamp());
		metadata.setEndTime(new FevTimestamp());
		FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "FileNotExist");
		metadata.addEditingMessages(editingMessages);
		return new FevPair<ArrayList<FevString>, FevExportProductionMetadata>(new ArrayList<FevString>(), metadata);
	}
	
	/**
	 * The exception's text is added as a second message after the ExceptionError entry.
	 */
	public static FevPair<ArrayList<FevString>, FevExportProductionMetadata> getExceptionExportData(FevExportException e) {
		FevExportProductionMetadata metadata = new FevExportProductionMetadata(new FevTimestamp());
		metadata.setEndTime(new FevTimestamp());
		FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "ExceptionError");
		FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(e.toFevString(), true);
		editingMessages.addEditingMessage(textEditingMessage);
		metadata.addEditingMessages(editingMessages);
		return new FevPair<ArrayList<FevString>, FevExportProductionMetadata>(new ArrayList<FevString>(), metadata);
	}
	
	/**
	 * The layout name must equal getMessageLayoutID. Each message key must match one used by the
	 * placeholder methods.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:ExportSpecificationMessages^"
															+ "^view:messages^"
															+ "^message:EmptyExport:EXPORT OUTPUT^"
															+ "^message:Delete:Cannot delete file^"
															+ "^message:OldVersion:Export is older version - please rerun^"
															+ "^message:ExceptionError:Exception reading export.^"
															+ "^message:FileNotExist:The export file does not exist on the server.^"
															+ "^/view^"
															+ "^/layout^";
	
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID() {
		return "ExportSpecificationMessages";
	}

}
