/*
 * Describes one generated report: its director code, period, base name, timestamp, page format,
 * watermark, tag, theme colour, time zone offset and, optionally, the report statement behind it.
 * From these it derives the report's file name and central path, creates the folder chain before
 * handing out a writer, and checks, reads or deletes that file under one static lock shared by
 * every instance. It saves itself in two ways: as named entries in a complex property
 * (store/restore) and as a marked binary stream (write/read). Both loaders switch on a version
 * number to per-layout methods so older saved forms still load, then reset the version. Instances
 * come from the public constructor or from two static factories that run restore or read on an
 * empty instance.
 */
package com.lanrevel.report.generator;

import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.readwrite.FevReportDataReader;
import com.lanrevel.text.readwrite.FevReportDataWriter;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class FevReportSpecification extends FevObject implements FevStreamable
{
    /**
     * Highest layout this class can read; store always records this constant, while write records
     * the version field.
     */
    private static final byte CURRENT_VERSION = 3;
    
    /**
     * Holds the layout being decoded while read or restore runs, then is set back to the current
     * layout so a later write emits a version byte that matches the full field list it writes.
     */
    private byte version = CURRENT_VERSION;
    
    private FevString  directorCode;
    private FevString  periodName;
    private FevString  baseReportName;
    private FevTimestamp dateTime;
    private FevPageFormat pageFormat;
    private FevString  watermark;
    private FevString  tag;
    private FevColor   reportStackThemeColor;
    /**
     * Captured when the specification is built; restored ones keep the saved value, and layouts 0
     * and 1 carry none, so it stays at the default 0.
     */
    private int        timeZoneOffset;
    /**
     * Optional: it stays null after restoring layouts below 3 or when the saved data says none,
     * and both store and write record whether it is present.
     */
    private FevReportStatement reportStatement;
    
    
    /**
     * Static, so all instances share one fair lock (the longest-waiting thread gets it next)
     * around directory setup, existence checks, reads and deletes of central report files. It is
     * reentrant, which the check-and-delete method relies on when it calls the public delete while
     * already holding it.
     */
    private static ReentrantLock fileSystemLock = new ReentrantLock(true);
    
    /**
     * Keys for the property form; saved entries are only found again under these exact spellings,
     * so renaming one stops older saved properties from supplying that entry.
     */
    private static final String VERSION                   = "Version";
    private static final String DIRECTOR_CODE             = "DirectorCode";
    private static final String PERIOD_NAME               = "PeriodName";
    private static final String BASE_REPORT_NAME          = "ReportName";
    private static final String DATE_TIME                 = "DateTime";
    private static final String WATERMARK                 = "Watermark";
    private static final String TAG                       = "Tag";
    private static final String REPORT_STACK_THEME_COLOR  = "ReportSTackThemeColor";
    private static final String TIME_ZONE_OFFSET          = "TimeZoneOffset";
    private static final String REPORT_STATEMENT_FLAG     = "ReportStatementFlag";
    private static final String REPORT_STATEMENT          = "ReportStatement";

    /**
     * Used when the specification is rebuilt from a property or a stream.
     */
    private FevReportSpecification()
    {
    }

    /**
     * The statement must be non-null because the base name, page format and theme colour are all
     * taken from it; the remaining values are kept as given.
     */
    public FevReportSpecification(FevString directorCode,
                                  FevString periodName, 
                                  FevTimestamp dateTime,
                                  FevString watermark, 
                                  FevString tag,
                                  FevReportStatement reportStatement)
    {
        this();
        
        this.directorCode    = directorCode;
        this.periodName      = periodName;
        this.baseReportName  = reportStatement.getReportNameForEnglish();
        this.dateTime        = dateTime;
        this.pageFormat      = reportStatement.getPageFormat();
        this.watermark       = watermark;
        this.tag             = tag;
        this.reportStackThemeColor = reportStatement.getReportStackThemeColor();
        
        this.reportStatement = reportStatement;
        
        this.timeZoneOffset  = FevDateTimeFormat.getDefaultTimeZoneOffset();  // This is set at creation time of the specification.
    }
    
    public FevString getTag()
    {
        return tag;
    }

    /**
     * Joins the base name and the tag with a colon between them, so base SALES and tag Q1 give
     * SALES:Q1.
     */
    public FevString getUniqueName()
    {
        return baseReportName.concat(':').concat(tag);
    }
    
    public FevReportStatement getReportStatement()
    {
        return reportStatement;
    }

    public FevColor getReportStackThemeColor()
    {
        return reportStackThemeColor;
    }
    
    /**
     * The base name followed by a suffix formatted from the timestamp, so running the same report
     * at another time gives another file; the central path adds the director and period folders
     * around it.
     */
    public FevString getReportFileName()
    {
        FevString formattedDate = FevDateTimeFormat.getReportFileNameSuffix(dateTime);
        return baseReportName.concat(formattedDate);
    }
    
    public int getTimeZoneOffset()
    {
        return this.timeZoneOffset;
    }
    
    /**
     * Longest underscore-separated piece of the base name: SALES_BY_REGION splits into SALES (5),
     * BY (2) and REGION (6), giving 6. A name without underscores returns its whole length, and an
     * empty name returns 0.
     */
    public int getMaximumNamePartLength()
    {
        int maxPartLength = 0;
        
        if (baseReportName.indexOf(FevChar.UNDERSCORE) == -1)
        {
            maxPartLength = baseReportName.length();
        }
        else
        {   
            FevStringTokenizer tokenizer = new FevStringTokenizer(baseReportName, FevChar.UNDERSCORE);
            
            while (tokenizer.hasMoreTokens())
            {   
                FevString thisToken = tokenizer.nextToken();
                
                if (thisToken.length() > maxPartLength)
                {
                    maxPartLength = thisToken.length();
                }
            }
        }
        
        return maxPartLength;
    }
    
    /**
     * Same split as the length method, returning the pieces in order; a name without underscores
     * gives a one-element list holding the whole name.
     */
    public ArrayList<FevString> getNameParts()
    {
        ArrayList<FevString> nameParts = new ArrayList<FevString>();
        
        if (baseReportName.indexOf(FevChar.UNDERSCORE) == -1)
        {
            nameParts.add(baseReportName);
        }
        else
        {
            FevStringTokenizer tokenizer = new FevStringTokenizer(baseReportName, FevChar.UNDERSCORE);
            
            while (tokenizer.hasMoreTokens())
            {
                FevString thisToken = tokenizer.nextToken();
                
                nameParts.add(thisToken);
            }
        }
        
        return nameParts;
    }
    
    /**
     * Takes the shared lock so two threads cannot interleave the check-then-create steps on the
     * same folders.
     */
    private void ensureCentralReportPath()
    {
        fileSystemLock.lock();
        try
        {
            actualEnsureCentralReportPath();
        }
        finally
        {
            fileSystemLock.unlock();
        }
    }
    
    /**
     * Builds the report root, then the director code folder, then the period folder, in that order
     * because the later levels use single-level mkdir and need their parent to exist.
     */
    private void actualEnsureCentralReportPath()
    {
        {
            String reportDirectory = FevInstanceDirectory.getReportDirectory();
            
            try
            {
                File reportDirectoryFile = FevInstanceDirectory.getFile(reportDirectory);
                
                if (!reportDirectoryFile.exists())
                {
                    // mkdirs can also create missing parents of the root. A false return is only
                    // logged; the existence check after it decides whether setup goes on.
                    boolean created = reportDirectoryFile.mkdirs();
                    
                    if (!created)
                    {
                        Log.info("mkdirs returned false.  %s already partly existed", reportDirectory);
                    }
                }
                
                if (!reportDirectoryFile.exists())
                {
                    Log.fatalReportExceptionThrow("Report directory %s does not exist after mkdirs called.", reportDirectory);
                }
            }
            catch (SecurityException se)
            {
                Log.fatalReportExceptionThrow("Security Exception: no access to directory %s. Please check permissions on file system for central.", reportDirectory);
            }
            catch (Exception e)
            {
                Log.fatalReportExceptionThrow("Unexpected exception trying to check for existence or create directory: %s", reportDirectory);
            }
            
            // The director level is created with single-level mkdir on the root just ensured, and
            // here a false return is passed to the fatal report log instead of being merely
            // logged.
            String directorSubDirectory = reportDirectory + FevInstanceDirectory.FILE_SEPARATOR + directorCode.toString();
            
            try
            {
                File directorSubDirectoryFile = FevInstanceDirectory.getFile(directorSubDirectory);
                
                if (!directorSubDirectoryFile.exists())
                {
                    boolean created = directorSubDirectoryFile.mkdir();
                    
                    if (!created)
                    {
                        Log.fatalReportExceptionThrow("Director sub directory %s not created. (Not sure why this happened)", directorSubDirectory);
                    }
                }
            }
            catch (SecurityException se)
            {
                Log.fatalReportExceptionThrow("Security Exception: no access to directory %s. Please check permissions on file system for central. [%s]", directorSubDirectory, se);
            }
            catch (Exception e)
            {
                Log.fatalReportExceptionThrow("Unexpected exception trying to check for existence or create directory: %s [%s]", directorSubDirectory, e);
            }
            
            // The period name goes through encodeForURL before it becomes a folder name.
            String periodNameString = periodName.encodeForURL();
            String periodSubDirectory = directorSubDirectory + FevInstanceDirectory.FILE_SEPARATOR + periodNameString;
            
            try
            {
                File periodSubDirectoryFile = FevInstanceDirectory.getFile(periodSubDirectory);
                
                if (!periodSubDirectoryFile.exists())
                {
                    boolean created = periodSubDirectoryFile.mkdir();
                    
                    if (!created)
                    {
                        Log.fatalReportExceptionThrow("Period sub-directory %s not created. (Not sure why this happened)", periodSubDirectory);
                    }
                }
            }
            catch (SecurityException se)
            {
                Log.fatalReportExceptionThrow("Security Exception: no access to directory %s. Please check permissions on file system for central.[%s]", periodSubDirectory, se);
            }
            catch (Exception e)
            {
                Log.fatalReportExceptionThrow("Unexpected exception trying to check for existence or create directory: %s [%s]", periodSubDirectory, e);
            }
        }
    }
    
    /**
     * Holds the lock across the existence check and the delete so no other locked operation runs
     * between them; the delete takes the same reentrant lock again. The context supplies only the
     * file name shown in the log message.
     */
    public void deleteAndErrorIfReportFileExists(FevExecutionContext executionContext)
    {
        fileSystemLock.lock();
        try
        {
            if (doesReportFileExist())
            {
                Log.infoBad("Report file %s exists on disk - unexpected. Deleting.", executionContext.getReportSpecification().getReportFileName());
                deleteReportDataFromFormeverCentral();
            }
        }
        finally
        {
            fileSystemLock.unlock();
        }
    }
    
    
    /**
     * Logs a fatal message unless running centrally or under test. Any exception while resolving
     * or checking the file gives false, so callers treat an inaccessible file like a missing one.
     */
    private boolean doesReportFileExist()
    {
        if (!FevMain.getFevMain().isCentralExecution() && !FevMain.getFevMain().isTestExecution())
        {
            Log.fatal("Attempt to check for report file existence on the local");
        }
        
        String reportFileName = getCentralPathNameOfReportFile();
        
        try
        {
            File reportFile = FevInstanceDirectory.getFile(reportFileName);
            
            return reportFile.exists();
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Ensures the folder chain under the lock before returning a writer for the central path; the
     * writer is created after the lock is released.
     */
    public FevReportDataWriter getReportDataWriter()
    {
        ensureCentralReportPath();
        
        return new FevReportDataWriter(getCentralPathNameOfReportFile(), this);
    }
    
    public void setPageFormat(FevPageFormat pageFormat)
    {
        this.pageFormat = pageFormat;
    }
    
    public void setWatermark(FevString watermark)
    {
        this.watermark = watermark;
    }
    
    public FevString getDirectorCode()
    {
        return this.directorCode;
    }
    
    public FevString getPeriodName()
    {
        return this.periodName;
    }
    
    public FevString getBaseReportName()
    {
        return this.baseReportName;
    }
    
    public FevString getDate()
    {
        return FevDateTimeFormat.getReportDateFormat(this.dateTime);
    }
    
    public FevString getTime()
    {
        return FevDateTimeFormat.getReportTimeFormat(this.dateTime);
    }
    
    public FevString getDateTime()
    {
        return new FevString(this.dateTime.toString());
    }
    
    public FevPageFormat getPageFormat()
    {
        return this.pageFormat;
    }
    
    public FevString getWatermark()
    {
        return this.watermark;
    }
    
    /**
     * Creates a display stack bound to this specification, places it at the report coordinates
     * from the context, attaches the context and registers it with the local office so it manages
     * the stack.
     */
    public FevReportStack createNewReportStack(FevExecutionContext executionContext)
    {
        FevReportStack reportStack = new FevReportStack(FevLocalMain.getLocalMain().getFevOffice(), this);
        reportStack.setPosition(executionContext.getReportX(), executionContext.getReportY());
        reportStack.setExecutionContext(executionContext);
        FevLocalMain.getLocalMain().getFevOffice().addManagedClerkedSubPanel(reportStack);
        
        return reportStack;
    }
    
    /**
     * Writes every field under its key, tagged with CURRENT_VERSION; the page format adds its own
     * entries to the same property. The statement is saved, wrapped in a report field, only
     * alongside a true flag, which restore_V3 reads with a default of false.
     */
    public void store(FevComplexProperty thisProperty)
    {
        thisProperty.putPropertyValue(CURRENT_VERSION,    VERSION);
        thisProperty.putPropertyValue(directorCode,       DIRECTOR_CODE); 
        thisProperty.putPropertyValue(periodName,         PERIOD_NAME);
        thisProperty.putPropertyValue(baseReportName,     BASE_REPORT_NAME);
        thisProperty.putPropertyValue(dateTime.getTime(), DATE_TIME);
        pageFormat.writeToProperty(thisProperty);
        thisProperty.putPropertyValue(watermark,          WATERMARK);
        thisProperty.putPropertyValue(tag,                TAG);
        thisProperty.putPropertyValue(reportStackThemeColor, REPORT_STACK_THEME_COLOR);
        thisProperty.putPropertyValue(timeZoneOffset, TIME_ZONE_OFFSET);
        
        if (reportStatement == null)
        {
            thisProperty.putPropertyValue(false, REPORT_STATEMENT_FLAG);
        }
        else
        {
            thisProperty.putPropertyValue(true, REPORT_STATEMENT_FLAG);

            FevReportField reportField = new FevReportField(null, reportStatement);
            
            thisProperty.putPropertyValue(reportField, REPORT_STATEMENT);
        }
    }
    
    public void restore(FevComplexProperty thisProperty)
    {
        // A missing Version entry gives 0, sending such properties to the oldest restore; values
        // other than 0 to 3 go to the fatal log call.
        version = (byte)thisProperty.getIntValue(VERSION, 0);
        
        switch (version)
        {
            case 0: restore_V0(thisProperty); break;
            case 1: restore_V1(thisProperty); break;
            case 2: restore_V2(thisProperty); break;
            case 3: restore_V3(thisProperty); break;
            
            default:
            {
                Log.fatal("Unexpected version for report specification: %d", version);
            }
        }
        
        // Whatever layout was read, the object now reports and writes the current layout.
        version = CURRENT_VERSION;
    }
    
    /**
     * Layout 0 has no theme colour entry, so the standard page header colour is used; neither the
     * time zone offset nor a statement is read.
     */
    public void restore_V0(FevComplexProperty thisProperty)
    {
        this.version = (byte)thisProperty.getIntValue(VERSION);
        
        this.directorCode =                            thisProperty.getStringValue(DIRECTOR_CODE); 
        this.periodName =                              thisProperty.getStringValue(PERIOD_NAME);
        this.baseReportName =                          thisProperty.getStringValue(BASE_REPORT_NAME);
        long time = thisProperty.getLongValue(DATE_TIME);
        this.dateTime = new FevTimestamp(time);
        this.pageFormat =                              FevPageFormat.constructFromProperty(thisProperty);
        this.watermark =                               thisProperty.getStringValue(WATERMARK);
        this.tag =                                     thisProperty.getStringValue(TAG);
        this.reportStackThemeColor =                   FevColor.getReportStackPageHeaderColor();
    }
    
    /**
     * Adds the saved theme colour; the time zone offset keeps its default and no statement is
     * read.
     */
    public void restore_V1(FevComplexProperty thisProperty)
    {
        this.version = (byte)thisProperty.getIntValue(VERSION);
        
        this.directorCode =                            thisProperty.getStringValue(DIRECTOR_CODE); 
        this.periodName =                              thisProperty.getStringValue(PERIOD_NAME);
        this.baseReportName =                          thisProperty.getStringValue(BASE_REPORT_NAME);
        long time = thisProperty.getLongValue(DATE_TIME);
        this.dateTime = new FevTimestamp(time);
        this.pageFormat =                              FevPageFormat.constructFromProperty(thisProperty);
        this.watermark =                               thisProperty.getStringValue(WATERMARK);
        this.tag =                                     thisProperty.getStringValue(TAG);
        this.reportStackThemeColor =                   thisProperty.getColorValue(REPORT_STACK_THEME_COLOR);
    }
    
    /**
     * Adds the time zone offset; the statement stays null.
     */
    public void restore_V2(FevComplexProperty thisProperty)
    {
        this.version = (byte)thisProperty.getIntValue(VERSION);
        
        this.directorCode =                            thisProperty.getStringValue(DIRECTOR_CODE); 
        this.periodName =                              thisProperty.getStringValue(PERIOD_NAME);
        this.baseReportName =                          thisProperty.getStringValue(BASE_REPORT_NAME);
        long time = thisProperty.getLongValue(DATE_TIME);
        this.dateTime = new FevTimestamp(time);
        this.pageFormat =                              FevPageFormat.constructFromProperty(thisProperty);
        this.watermark =                               thisProperty.getStringValue(WATERMARK);
        this.tag =                                     thisProperty.getStringValue(TAG);
        this.reportStackThemeColor =                   thisProperty.getColorValue(REPORT_STACK_THEME_COLOR);
        this.timeZoneOffset =                          thisProperty.getIntValue(TIME_ZONE_OFFSET);
    }
    
    public void restore_V3(FevComplexProperty thisProperty)
    {
        this.version = (byte)thisProperty.getIntValue(VERSION);
        
        this.directorCode =                            thisProperty.getStringValue(DIRECTOR_CODE); 
        this.periodName =                              thisProperty.getStringValue(PERIOD_NAME);
        this.baseReportName =                          thisProperty.getStringValue(BASE_REPORT_NAME);
        long time = thisProperty.getLongValue(DATE_TIME);
        this.dateTime = new FevTimestamp(time);
        this.pageFormat =                              FevPageFormat.constructFromProperty(thisProperty);
        this.watermark =                               thisProperty.getStringValue(WATERMARK);
        this.tag =                                     thisProperty.getStringValue(TAG);
        this.reportStackThemeColor =                   thisProperty.getColorValue(REPORT_STACK_THEME_COLOR);
        this.timeZoneOffset =                          thisProperty.getIntValue(TIME_ZONE_OFFSET);
        
        // An absent flag counts as false, leaving the statement null.
        boolean reportStatementFlag = thisProperty.getBooleanValue(REPORT_STATEMENT_FLAG, false);
        
        if (reportStatementFlag)
        {
            // Casts back to the report field that store wrapped around the statement.
            FevReportField reportField = (FevReportField)thisProperty.getPropertyFieldValue(REPORT_STATEMENT);
            this.reportStatement = reportField.getReportStatement();
        }
        
    }
    
    /**
     * Runs restore on an empty instance, so fields missing from older layouts keep their defaults.
     */
    public static FevReportSpecification createReportSpecificationFromProperty(FevComplexProperty thisProperty)
    {
        FevReportSpecification reportSpecification = new FevReportSpecification();
        
        reportSpecification.restore(thisProperty);
        
        return reportSpecification;
    }
    
    @Override
    public void write(FevOutputStream out) throws FevStreamException
    {
        // Start marker; read tests for this exact value to decide whether a version byte follows.
        out.writeMarker((short) 12010);
        // After construction, read or restore this equals CURRENT_VERSION, matching the full field
        // list written below.
        out.writeByte(version);
        // The order here (director, base name, period) differs from the property form, and every
        // read method must consume the fields in exactly this order.
        out.writeFevString(directorCode);
        out.writeFevString(baseReportName);
        out.writeFevString(periodName);
        dateTime.write(out);
        // Page format, watermark and tag go through null-aware writes; the timestamp and theme
        // colour are written directly.
        out.writePossiblyNullPageFormat(pageFormat);
        out.writePossiblyNullFevString(watermark);
        out.writePossiblyNullFevString(tag);
        reportStackThemeColor.write(out);
        out.writeInt(timeZoneOffset);
        
        // The stream boolean is true when the statement is absent, the opposite sense of the
        // property flag; read_V3 reads it in the same sense.
        boolean reportStatementIsNull = this.reportStatement == null;
        
        out.writeBoolean(reportStatementIsNull);
        
        if (!reportStatementIsNull)
        {
            reportStatement.write(out);
        }
        
        // End marker, which read_V1 to read_V3 expect after their last field.
        out.writeMarker((short) 12011);
    }
    
    @Override
    public void read(FevInputStream out) throws FevStreamException
    {
        // Because readMarker is called after a successful test, the test must leave the marker in
        // the stream for it to consume.
        boolean hasStartMarker = out.testMarker((short) 12010);
        
        if (!hasStartMarker)
        {
            version = 0;  // Old style lists did NOT have a version marker.
        }
        else
        {
            out.readMarker((short) 12010);
            version = out.readByte();
        }
        
        // Each per-layout method starts just after the version byte, or at the first field when
        // there was no start marker.
        switch(version)
        {
            case 0: read_V0(out); break;
            case 1: read_V1(out); break;
            case 2: read_V2(out); break;
            case 3: read_V3(out); break;
            
            default:
            {
                Log.fatal("Unknown version: %d", version);
            }
        }
        
        // Same reset as restore, so a later write uses the current layout.
        version = CURRENT_VERSION;
    }
    
    /**
     * Layout 0 has no theme colour, offset or statement and, unlike the later readers, consumes no
     * end marker.
     */
    public void read_V0(FevInputStream out) throws FevStreamException
    {   
        this.directorCode = out.readFevString();
        this.baseReportName = out.readFevString();
        this.periodName = out.readFevString();
        this.dateTime = FevTimestamp.constructFevTimestampFromInputStream(out);
        this.pageFormat = out.readPossiblyNullPageFormat();
        this.watermark = out.readPossiblyNullFevString();
        this.tag = out.readPossiblyNullFevString();
        this.reportStackThemeColor = FevColor.getReportStackPageHeaderColor();
    }
    
    /**
     * Layout 1 adds the theme colour and finishes with the end marker.
     */
    public void read_V1(FevInputStream out) throws FevStreamException
    {   
        this.directorCode = out.readFevString();
        this.baseReportName = out.readFevString();
        this.periodName = out.readFevString();
        this.dateTime = FevTimestamp.constructFevTimestampFromInputStream(out);
        this.pageFormat = out.readPossiblyNullPageFormat();
        this.watermark = out.readPossiblyNullFevString();
        this.tag = out.readPossiblyNullFevString();
        this.reportStackThemeColor = FevColor.constructFevColorFromInputStream(out);
        
        out.readMarker((short) 12011);
    }
    
    /**
     * Layout 2 adds the time zone offset before the end marker.
     */
    public void read_V2(FevInputStream out) throws FevStreamException
    {   
        this.directorCode = out.readFevString();
        this.baseReportName = out.readFevString();
        this.periodName = out.readFevString();
        this.dateTime = FevTimestamp.constructFevTimestampFromInputStream(out);
        this.pageFormat = out.readPossiblyNullPageFormat();
        this.watermark = out.readPossiblyNullFevString();
        this.tag = out.readPossiblyNullFevString();
        this.reportStackThemeColor = FevColor.constructFevColorFromInputStream(out);
        this.timeZoneOffset = out.readInt();
        
        out.readMarker((short) 12011);
    }
    
    /**
     * Reads exactly the sequence write produces, ending with the statement and the end marker.
     */
    public void read_V3(FevInputStream out) throws FevStreamException
    {
        this.directorCode = out.readFevString();
        this.baseReportName = out.readFevString();
        this.periodName = out.readFevString();
        this.dateTime = FevTimestamp.constructFevTimestampFromInputStream(out);
        this.pageFormat = out.readPossiblyNullPageFormat();
        this.watermark = out.readPossiblyNullFevString();
        this.tag = out.readPossiblyNullFevString();
        this.reportStackThemeColor = FevColor.constructFevColorFromInputStream(out);
        this.timeZoneOffset = out.readInt();
        
        // This is the new data for read_V3
        boolean reportStatementIsNull = out.readBoolean();
        
        if (!reportStatementIsNull)
        {
            this.reportStatement = FevReportStatement.constructFevReportStatementFromInputStream(out);
        }
        
        out.readMarker((short) 12011);
    }
    
    /**
     * The stream must be positioned where a written specification starts.
     */
    public static FevReportSpecification constructReportSpecificationFromInputStream(FevInputStream inputStream) throws FevStreamException
    {
        FevReportSpecification reportSpecification = new FevReportSpecification();
        
        reportSpecification.read(inputStream);
        
        return reportSpecification;
    }
    
    /**
     * The instance directory builds the path from the director code, period name and timestamped
     * file name; existence checks, reads, writes and deletes all go through it.
     */
    public String getCentralPathNameOfReportFile()
    {
        return FevInstanceDirectory.getCentralPathNameOfReport(directorCode, periodName, getReportFileName());
    }
    
    /**
     * Takes the shared lock so the read does not interleave with locked checks, deletes or folder
     * setup from other threads.
     */
    public FevReportData getReportDataFromFile()
    {
        fileSystemLock.lock();
        try
        {
            return actualGetReportDataFromFile();
        }
        finally
        {
            fileSystemLock.unlock();
        }
    }
        
    /**
     * Reader result 0 means data was loaded; 1, 2 and 3 become error reports with a fixed message,
     * sized from this page format's characters per line and lines per page.
     */
    private FevReportData actualGetReportDataFromFile()
    {
        String reportPathName = getCentralPathNameOfReportFile();
        
        if (doesReportFileExist())
        {
            FevReportDataReader reportDataReader = new FevReportDataReader(reportPathName);
            
            int result = reportDataReader.readData();  // Load into the reportDataReader.
            
            switch (result)
            {
                case 0:    
                {
                    // We will deal with that after the case.
                    break;
                }
                
                case 1:      
                {
                    return FevReportDataWriter.getErrorReport("I/O PROBLEM READING REPORT FILE", getPageFormat().getNumberNominalCharactersPerLine(), getPageFormat().getLinesPerPage());
                }
                
                case 2:
                {   
                    return FevReportDataWriter.getErrorReport("OLD STYLE REPORT - PLEASE SHRED AND RERUN", getPageFormat().getNumberNominalCharactersPerLine(), getPageFormat().getLinesPerPage());
                }
                
                case 3:
                {   
                    return FevReportDataWriter.getErrorReport("DATA IN FILE IS CORRUPTED", getPageFormat().getNumberNominalCharactersPerLine(), getPageFormat().getLinesPerPage());
                }
                
                default:
                {
                    Log.fatal("Unknown result code: %d ", result);
                }
            }
            
            return reportDataReader.getReportData();
        }
        
        // A missing or inaccessible file gives the not-found error report, not an exception.
        return FevReportDataWriter.getErrorReport("REPORT FILE NOT FOUND", getPageFormat().getNumberNominalCharactersPerLine(), getPageFormat().getLinesPerPage());
    }
    
    /**
     * Generic error report with the same sizing as the file error reports.
     */
    public FevReportData getErrorReport()
    {
        return FevReportDataWriter.getErrorReport("ERROR IN REPORT", getPageFormat().getNumberNominalCharactersPerLine(), getPageFormat().getLinesPerPage());
    }
    
    /**
     * Deletes the report file while holding the file system lock.
     */
    public void deleteReportDataFromFormeverCentral()
    {
        fileSystemLock.lock();
        try
        {
            deleteReportFileFromFormeverCentral();
        }
        finally
        {
            fileSystemLock.unlock();
        }
    }
    
    /**
     * Does nothing when the file is absent; otherwise it clears read-only first so the delete is
     * not blocked by that flag.
     */
    private void deleteReportFileFromFormeverCentral()
    {
        if (doesReportFileExist())
        {
            String reportFileName = getCentralPathNameOfReportFile();
            
            try
            {
                File reportFile = FevInstanceDirectory.getFile(reportFileName);
                reportFile.setWritable(true);
                
                int count = 1;
                boolean deleted = false;
                
                // Empty-bodied loop that stops on the first successful delete: if every attempt
                // fails, count runs from 1 to 10 and ends when count < 10 is false, so ten deletes
                // are tried and 10 is logged.
                for (count = 1; !(deleted = reportFile.delete()) && count < 10; count++);
                
                if (!deleted)
                {
                    Log.infoInterest("Attempt to delete a report file (%s) failed after %d attempts.", reportFileName, count);
                }
            }
            catch (Exception e)
            {
                Log.fatalReportExceptionThrow("Exception when trying to delete report file: %s [%s]", reportFileName, e);
            }
        }
    }

}
