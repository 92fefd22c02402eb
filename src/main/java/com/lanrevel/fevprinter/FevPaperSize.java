package com.lanrevel.fevprinter;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/** Identifies a paper size for use in printing, etc. */
public class FevPaperSize implements FevStreamable {
	/**
	 * The serialization handle of this class. Keep this marker in the stream preceding information about the
	 * paper size.
	 */
	public static final int HANDLE = 831;
	/**
	 * These IDs are the key for identity checks (isA4, getNextReportPaperSize) and also the
	 * message IDs looked up in MESSAGE_SCRIPT.
	 */
	private static final String A4_PAPER_SIZE_NAME_ID = "PaperSize_A4"; //$NON-NLS-1$
	private static final String LETTER_PAPER_SIZE_NAME_ID = "PaperSize_Letter"; //$NON-NLS-1$
	private static final String LEGAL_PAPER_SIZE_NAME_ID = "PaperSize_Legal"; //$NON-NLS-1$
	private static final String CALENDAR_PAPER_SIZE_NAME_ID = "PaperSize_Calendar"; //$NON-NLS-1$
	/**
	 * Property keys shared by writeToProperty and constructFromProperty. Renaming one stops stored
	 * properties from being read back.
	 */
	private static String HEIGHT = "height";
	private static String WIDTH = "width";
	private static String PAPER_SIZE_NAME = "name";
	private static String DEFAULT_LEFT_MARGIN = "defaultLeftMargin";
	private static String DEFAULT_RIGHT_MARGIN = "defaultRightMargin";
	private static String DEFAULT_TOP_MARGIN = "defaultTopMargin";
	private static String DEFAULT_BOTTOM_MARGIN = "defaultBottomMargin";
	private static String DEFAULT_CHARACTERS_PER_LINE = "defaultCharactersPerLine";
	// have we initialized variabless in this class
	private static boolean initialized = false;
	
	public static FevPaperSize PAPER_SIZE_A4;
	public static FevPaperSize PAPER_SIZE_LETTER;
	public static FevPaperSize PAPER_SIZE_EXPORT;
	public static FevPaperSize PAPER_SIZE_LEGAL;
  public static FevPaperSize PAPER_SIZE_CALENDAR;
	
	// NOTE - it is "reportPaperSizeChoices" because it is ONLY used in choosing a paper size
	// for a report.  It will not necessarily be the list of all paper sizes in the application.
	static ArrayList<FevPaperSize> reportPaperSizeChoices;
	
	/* Initialize the above static vars. */

	public static void initialize() {
	
	// The argument order is width, height. A4 is 210 x 297 mm, which is about 595 x 841 points in
	// portrait.
	PAPER_SIZE_A4 = new FevPaperSize(
            new FevUnitValue(210.0, FevUnitDefinitions.lengthMillimeter),
            new FevUnitValue(297.0, FevUnitDefinitions.lengthMillimeter),
            A4_PAPER_SIZE_NAME_ID,
            new FevUnitValue(25.0, FevUnitDefinitions.lengthMillimeter),
            new FevUnitValue(25.0, FevUnitDefinitions.lengthMillimeter),
            new FevUnitValue(25.0, FevUnitDefinitions.lengthMillimeter),
            new FevUnitValue(25.0, FevUnitDefinitions.lengthMillimeter),
            80);
	
	PAPER_SIZE_LETTER = new FevPaperSize(
                    new FevUnitValue(8.5, FevUnitDefinitions.lengthInch),
                    new FevUnitValue(11.0, FevUnitDefinitions.lengthInch),
                    LETTER_PAPER_SIZE_NAME_ID,
                    new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
		            new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
		            new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
		            new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
		            80);
		        

	// Shares the Letter name ID, so isA4, getNextReportPaperSize and the description text all
	// treat it as Letter.
	PAPER_SIZE_EXPORT = new FevPaperSize(
            new FevUnitValue(15.0, FevUnitDefinitions.lengthInch),
            new FevUnitValue(11.0, FevUnitDefinitions.lengthInch),
            LETTER_PAPER_SIZE_NAME_ID,
            new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
            new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
            new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
            new FevUnitValue(1.0, FevUnitDefinitions.lengthInch),
            80);
        

	PAPER_SIZE_LEGAL = new FevPaperSize(
            new FevUnitValue(8.5, FevUnitDefinitions.lengthInch),
            new FevUnitValue(14.0, FevUnitDefinitions.lengthInch),
            LEGAL_PAPER_SIZE_NAME_ID,
            new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        80);
         
        
    PAPER_SIZE_CALENDAR = new FevPaperSize(
            new FevUnitValue(14.0, FevUnitDefinitions.lengthInch),
            new FevUnitValue(25.0, FevUnitDefinitions.lengthInch),
            CALENDAR_PAPER_SIZE_NAME_ID,
            new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        new FevUnitValue(.5, FevUnitDefinitions.lengthInch),
		        80);
         
		// Only these three, in this order, form the cycle used by getNextReportPaperSize: Letter,
		// Legal, A4, then back to Letter. Calendar and Export are not in it.
		reportPaperSizeChoices = new ArrayList<FevPaperSize>();
    	reportPaperSizeChoices.add(PAPER_SIZE_LETTER);
    	reportPaperSizeChoices.add(PAPER_SIZE_LEGAL);
    	reportPaperSizeChoices.add(PAPER_SIZE_A4);
		
		initialized = true;;
	}	

	/**
	 * Get the next report paper size in the list of report paper size. Loop around to the first
	 * report paper size if the give paper size is the last one.
	 * 
	 * @param currentPaperSize the paper size that the next size is based from.
	 * @return the next report paper size choice.
	 */
	public static FevPaperSize getNextReportPaperSize(FevPaperSize currentPaperSize){
		int currentReportPaperSizeIndex = -1;
		// Paper sizes are matched by name ID, not by reference, so a copy read from a stream or
		// property still matches. initialize() must have run first, or the list is null.
		String currentReportPaperSizeNameID = currentPaperSize.paperSizeNameID;
		
		// find the current report paper size in the list.
		for(int reportPaperSizeIndex=0; reportPaperSizeIndex < reportPaperSizeChoices.size(); reportPaperSizeIndex++){
			FevPaperSize probePaperSize = reportPaperSizeChoices.get(reportPaperSizeIndex);
			if(probePaperSize.paperSizeNameID.equals(currentReportPaperSizeNameID)){
				currentReportPaperSizeIndex = reportPaperSizeIndex;
				break;
			}
		}
		
		// If the name ID is not in the list, Log.fatal is called; should it return, the index
		// stays -1, the next index becomes 0, and Letter is returned.
		if(currentReportPaperSizeIndex == -1){
			Log.fatal("Unknown report paper size name id: %s",currentPaperSize.paperSizeNameID);
		}
		
		// figure out next index, loop around if necessary
		int nextReportPaperSizeIndex = currentReportPaperSizeIndex + 1;
		// Wraps around past the end. With three choices, A4 at index 2 gives 3, which wraps to 0
		// (Letter).
		if(nextReportPaperSizeIndex >= reportPaperSizeChoices.size()){
			nextReportPaperSizeIndex = 0;
		}
		
		return reportPaperSizeChoices.get(nextReportPaperSizeIndex);
	}
	
	// height and width of paper
	private FevUnitValue height;
	private FevUnitValue width;
	
	// ID for determining paper size type name (e.g. A4) for localization purposes.
	private String paperSizeNameID;
	
	// default margin characteristics
	private int defaultCharactersPerLine;
	private FevUnit defaultMarginUnit;
	private FevUnitValue defaultLeftMargin;
	private FevUnitValue defaultRightMargin;
	private FevUnitValue defaultTopMargin;
	private FevUnitValue defaultBottomMargin;
	
	/**
	 * Default constructor (needed for serialization, but could be used
	 * internally in other places).
	 */
	private FevPaperSize() {
	}

	/**
	 * Constructor with paper height, width, and margins.
	 */
	public FevPaperSize(  FevUnitValue width, 
			              FevUnitValue height, 
			              String paperSizeNameID,
			              FevUnitValue defaultLeftMargin,
			              FevUnitValue defaultRightMargin,
			              FevUnitValue defaultTopMargin,
			              FevUnitValue defaultBottomMargin,
			              int defaultCharactersPerLine)
	{
		this.width = width;
		this.height = height;
		this.paperSizeNameID = paperSizeNameID;
		this.defaultLeftMargin = defaultLeftMargin;
		this.defaultRightMargin = defaultRightMargin;
		this.defaultTopMargin = defaultTopMargin;
		this.defaultBottomMargin = defaultBottomMargin;
		this.defaultCharactersPerLine = defaultCharactersPerLine;
		
		// Must run after all four margins are assigned, because it reads the unit of each one.
		checkMarginsAndSetDefaultUnit();
	}
	
	/**
	 * Check if all margins have the same unit and set default
	 * margin to be the left margin unit.
	 */
	private void checkMarginsAndSetDefaultUnit() {
		// The left margin's unit becomes the default margin unit, and every other margin must use
		// the same unit. A null left margin fails here.
		defaultMarginUnit = defaultLeftMargin.getUnit();
		
		if (!defaultMarginUnit.equals(defaultRightMargin.getUnit())) {
			Log.fatal("Left Margin has different unit(%s) from right margin(%s",defaultMarginUnit,defaultRightMargin.getUnit());
		}
		if (!defaultMarginUnit.equals(defaultTopMargin.getUnit())) {
			Log.fatal("Left Margin has different unit(%s) from top margin(%s",defaultMarginUnit,defaultTopMargin.getUnit());
		}
		if (!defaultMarginUnit.equals(defaultBottomMargin.getUnit())) {
			Log.fatal("Left Margin has different unit(%s) from bottom margin(%s",defaultMarginUnit,defaultBottomMargin.getUnit());
		}
	}
	
	/* Getters for fields */
	
	public int getDefaultCharactersPerLine() {
		return defaultCharactersPerLine;
	}
	
	public FevUnit getDefaultMarginUnit() {
		return defaultMarginUnit;
	}
	
	public FevUnitValue getDefaultLeftMargin() {
		return defaultLeftMargin;
	}
	
	public FevUnitValue getDefaultRightMargin() {
		return defaultRightMargin;
	}
	
	public FevUnitValue getDefaultTopMargin() {
		return defaultTopMargin;
	}
	
	public FevUnitValue getDefaultBottomMargin() {
		return defaultBottomMargin;
	}
	
	/**
	 * Get paper size description text.
	 * 
	 * @return the text in localized language
	 */
	public FevString getDescriptionText() {
		// Resolves only if the layout named by getMessageLayoutID() has been loaded from
		// MESSAGE_SCRIPT.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), paperSizeNameID);
	}
	
	/**
	 * Get printable rectangular size in points (72 points per inch)
	 * to be used in conjunction with FevGraphics during printing.
	 * 
	 * @param pageOrientation 0 for portrait, 1 for landscape
	 * @return the size in points.
	 */
	public FevDimension getSizeInPoints(int pageOrientation) {
		
		int heightInPoints = 0;
		int widthInPoints = 0;
		
		switch (pageOrientation) {
			case 0:
				// The cast truncates rather than rounds: 297 mm is about 841.89 points, which
				// becomes 841. Letter gives 612 x 792.
				heightInPoints = (int) height.toDoubleValue(null,FevUnitDefinitions.lengthPoint);
				widthInPoints = (int) width.toDoubleValue(null,FevUnitDefinitions.lengthPoint);
			break;
			case 1:
				// Landscape swaps the axes, so Letter becomes 792 wide by 612 high.
				heightInPoints = (int) width.toDoubleValue(null,FevUnitDefinitions.lengthPoint);
				widthInPoints = (int) height.toDoubleValue(null,FevUnitDefinitions.lengthPoint);
				break;
			default:
				Log.fatal("Unknown pageOrientation constant: %d",pageOrientation);
		}
		
		return new FevDimension(widthInPoints,heightInPoints);
	}
	
  private FevDimension savedSize = null;
  private int savedOrientation = -1;
	/**
	 * Get printable rectangular size in pixels to be used in conjunction with
	 * design objects that need to find the paper size for positioning stuff.
	 * 
	 * @param pageOrientation 0 for portrait, 1 for landscape
	 * @return the size in pixels.
	 */
	public FevDimension getSizeInPixels(int pageOrientation) {
		// Once computed, the dimension is returned from this cache for the same orientation until
		// clearSizeChache() resets it.
		if(savedSize != null && savedOrientation == pageOrientation){
			return savedSize;
		}
		
		int heightInPixels = 0;
		int widthInPixels = 0;
		
		switch (pageOrientation) {
			case 0:
				heightInPixels = (int) height.toDoubleValue(null,FevUnitDefinitions.lengthPixel);
				widthInPixels = (int) width.toDoubleValue(null,FevUnitDefinitions.lengthPixel);
			break;
			case 1:
				heightInPixels = (int) width.toDoubleValue(null,FevUnitDefinitions.lengthPixel);
				widthInPixels = (int) height.toDoubleValue(null,FevUnitDefinitions.lengthPixel);
				break;
			default:
				Log.fatal("Unknown pageOrientation constant: %d",pageOrientation);
		}
		
		String orientation = "Portrait";
		if(pageOrientation != 0){
			orientation = "LANDSCAPE";
		}
		
		FevDimension sizeInPixels = new FevDimension(widthInPixels,heightInPixels);
		savedSize = sizeInPixels;
		savedOrientation = pageOrientation;
		return sizeInPixels;
	}
	
	/*
	 * clears out savedSize, in case the paper Size has been
	 * modified or rotated
	 */
	public void clearSizeChache(){
		savedSize = null;
	}
	/**
	 * Is this A4 paper?
	 * 
	 * @return true if A4, otherwise, false.
	 */
	public boolean isA4() {
		return paperSizeNameID.equals(A4_PAPER_SIZE_NAME_ID);
	}
	
	/**
	 * Write out fields to a property.
	 */
	public void writeToProperty(FevComplexProperty property) {
		property.putPropertyValue(height,new String[]{HEIGHT});
		property.putPropertyValue(width,new String[]{WIDTH});
		property.putPropertyValue(new FevString(paperSizeNameID),new String[]{PAPER_SIZE_NAME});
		property.putPropertyValue(defaultLeftMargin,new String[]{DEFAULT_LEFT_MARGIN});
		property.putPropertyValue(defaultRightMargin,new String[]{DEFAULT_RIGHT_MARGIN});
		property.putPropertyValue(defaultTopMargin,new String[]{DEFAULT_TOP_MARGIN});
		property.putPropertyValue(defaultBottomMargin,new String[]{DEFAULT_BOTTOM_MARGIN});
		property.putPropertyValue(defaultCharactersPerLine,new String[]{DEFAULT_CHARACTERS_PER_LINE});
	}
	
	/**
	 * Create a new paper size from an existing property.
	 * 
	 * @param property the existing property to initialize fields from.
	 * @return the newly created paper size.
	 */
	public static FevPaperSize constructFromProperty(FevComplexProperty property) {
		FevUnitValue heightValue = property.getUnitValue(HEIGHT);
		FevUnitValue widthValue = property.getUnitValue(WIDTH);
		// Stored as a FevString by writeToProperty, so it is converted back to a plain String
		// here.
		String paperSizeNameValue = property.getStringValue(PAPER_SIZE_NAME).toString();
		FevUnitValue defaultLeftMargin = property.getUnitValue(DEFAULT_LEFT_MARGIN);
		FevUnitValue defaultRightMargin = property.getUnitValue(DEFAULT_RIGHT_MARGIN);
		FevUnitValue defaultTopMargin = property.getUnitValue(DEFAULT_TOP_MARGIN);
		FevUnitValue defaultBottomMargin = property.getUnitValue(DEFAULT_BOTTOM_MARGIN);
		int defaultCharactersPerLine = property.getIntValue(DEFAULT_CHARACTERS_PER_LINE);
		
		// The property stores height first, but the constructor takes width first; the order of
		// the arguments matters.
		return new FevPaperSize(widthValue, 
                                heightValue, 
                                paperSizeNameValue,
                                defaultLeftMargin,
					            defaultRightMargin,
					            defaultTopMargin,
					            defaultBottomMargin,
					            defaultCharactersPerLine);
	}
	
	// **************************************************
	// * FevStreamble serialization interface methods 	*
	// **************************************************
	
	/** Write this paper size to an output object stream. */
	public void write(FevOutputStream out) throws FevStreamException {
		// The start and end markers bracket the fields; read() expects the same HANDLE value at
		// both ends.
		out.writeHandleStartMarker(HANDLE);
		height.write(out);
		width.write(out);
		out.writeString(paperSizeNameID);
		defaultLeftMargin.write(out);
		defaultRightMargin.write(out);
		// Bottom is written before top. read() depends on this exact field order, so both methods
		// must change together.
		defaultBottomMargin.write(out);
		defaultTopMargin.write(out);
		out.writeInt(defaultCharactersPerLine);	
		out.writeHandleEndMarker(HANDLE);
	}

	/** Read this paper size from an input object stream. */
	public void read(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(HANDLE);
		height = FevUnitValue.constructFevUnitValueFromInputStream(in);
		width = FevUnitValue.constructFevUnitValueFromInputStream(in);
		paperSizeNameID = in.readString();
		defaultLeftMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
		defaultRightMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
		// same order as write(): bottom margin precedes top margin
		defaultBottomMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
		defaultTopMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
		defaultCharactersPerLine = in.readInt();	
		in.readHandleEndMarker(HANDLE);
		
		// defaultMarginUnit is not part of the stream, so it is rebuilt here from the margins just
		// read.
		checkMarginsAndSetDefaultUnit();
	}

	/** Construct and read a FevPaperSize from an input stream. */
	public static FevPaperSize constructFevPaperSizeFromInputStream(FevInputStream in) throws FevStreamException {
		// The private constructor leaves every field null until read() fills them in.
		FevPaperSize paperSize = new FevPaperSize();
		paperSize.read(in);
		return paperSize;
	}
	// **************************************************
	// * end of FevStreamble serialization interface   	*
	// **************************************************

	/**
	 * Get a string representation of this paper size.
	 * 
	 * @return a formatted string
	 */
	public String toString() {
		FevString localizedPaperSizeName = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), paperSizeNameID);
		// Height is printed before width, which is the reverse of the constructor's argument
		// order.
		return String.format("PaperSize - %s: %s x %s",localizedPaperSizeName,height,width);
	}
	
	/** Convert paper size to a string. */
	public FevString toFevString() {
		return new FevString(toString());
	}
	
//	 MessageScript: All distinct paper sizes must have a matching message id in this script
    private static final String MESSAGE_SCRIPT =
        "^layout:PaperSizeMessages" //$NON-NLS-1$
			+ "^^view:messages" //$NON-NLS-1$
			+ "^^message:" + A4_PAPER_SIZE_NAME_ID	+ ":A4(210mm x 297mm)" //$NON-NLS-1$ //$NON-NLS-2$
			+ "^^message:PaperSize_letter:Letter(8.5\" x 11\")" //$NON-NLS-1$
			+ "^^message:PaperSize_legal:Legal(8.5\" x 14\")" //$NON-NLS-1$
      + "^^message:" + CALENDAR_PAPER_SIZE_NAME_ID + ":Formever Standard Calendar Page" //$NON-NLS-1$ //$NON-NLS-2$
		+ "^^/view" //$NON-NLS-1$
		+ "^^/layout^"; //$NON-NLS-1$
	
    /**
     * Get the static message script containing the localized names of all distinct
     * paper sizes.
     * 
     * @return the static script for message localization of paper size names.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    /** 
     * Get the message layout id (to be used as an identifier
     * for looking up the script in the layout manager.)
     */
    public static String getMessageLayoutID() {
    	// Must equal the layout name at the head of MESSAGE_SCRIPT, or message lookups fail.
    	return "PaperSizeMessages";
    }
}
