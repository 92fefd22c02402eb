/*
 * Holds the page setup of a report statement: a page format, a page-graphics object and a theme
 * color, and serves them to an editor built from LAYOUT_SCRIPT. The layout calls the getProxy,
 * getChoiceValue, getDynamicChoiceText, getNumberValue, getPageGraphics and getColor methods to
 * fill its fields, matching element IDs case-insensitively. User edits arrive through the handle
 * methods, which build a changed copy of the page format, validate it in checkPageFormat, and only
 * when no error comes back store it and tell the parent report statement that the width changed.
 * Serialization writes the version 2 layout and reads whichever version was stored. The column,
 * dependency and text-path overrides report that this clause holds no columns, fields or
 * translatable text.
 */
package com.lanrevel.fevparser.statement.report;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIPageGraphicsState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevprinter.FevPaperSize;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportHeaderClause extends FevReportStatementClause {
	/**
	 * Set by the constructor and again after every read, so a clause loaded from version 0 or 1
	 * data is labelled 2 and written back in the version 2 layout; it must match the highest case
	 * in readStatementClauseData.
	 */
	private final static byte CURRENT_VERSION = 2;
	/**
	 * This class only reassigns this field and never calls setters on it; copyData shares the same
	 * reference between the copy and the source.
	 */
	private FevPageFormat pageFormat;
	/**
	 * Duplicated with copy() in copyData, unlike the other two fields; getPageGraphics pushes the
	 * current pageFormat into it before handing it out.
	 */
	private FevPageGraphics reportPageGraphics;
	/**
	 * Keeps the default from FevColor.getReportStackPageHeaderColor unless version 2 data is read.
	 */
	private FevColor reportStackThemeColor;
	
	
	/**
	 * Each ID here is looked up by a method below: marginGroup and ReportHeader in
	 * getGroupVisibilityFromLayoutableObject, expand and Orientation in the choice methods,
	 * PaperSize as a dynamic choice, the NumberEntry IDs in the number-entry methods,
	 * ~linesPerPage~ and ~marginUnit~ in getProxyFromLayoutableObject, and the color chooser and
	 * pageGraphics IDs in getColor and getPageGraphics. Renaming one here without changing its
	 * string below sends it to a Log.fatal branch. The Choice options are listed so that option 0
	 * is Portrait and option 1 is Landscape.
	 */
	private final static String LAYOUT_SCRIPT = "^layout:ReportHeaderClause^"+
	"^View:init^"+
	"^group:marginGroup:backgroundColor;transparent:indent;4^"+
	"^choice:expand:\u25BA;\u25BC^ Page layout"+
	"^group:ReportHeader:backgroundcolor;transparent^\n"+
	"Paper size:       ^DynamicChoice:PaperSize^\n"+
	"Orientation:      ^Choice:Orientation:Portrait;Landscape^\n"+
	"Left margin:      ^NumberEntry:LeftMargin^ ~marginUnit~\n"+
	"Right margin:     ^NumberEntry:RightMargin^ ~marginUnit~\n"+
	"Top margin:       ^NumberEntry:TopMargin^ ~marginUnit~\n"+
	"Bottom margin:    ^NumberEntry:BottomMargin^ ~marginUnit~\n"+
	"Chars per line:   ^NumberEntry:CharactersPerLine^\n"+
	"Lines per page:    ~linesPerPage~\n\n" +
	"Report stack theme color: ^colorChooser:reportStackThemeColorChooser^\n\n"+
	"   ^pageGraphics:reportPageGraphics^\n"+
	"^messageDisplay:pageHeaderMessages^\n"+
	"^/group^"+
	"^/group^"+
	"^/View^"+
	"^/layout^";
	
	/**
	 * The message keys are the strings returned by checkPageFormat and by the CharactersPerLine
	 * handler, and the layout name must equal getMessageLayoutID.
	 */
	private final static String MESSAGE_SCRIPT =
	"^layout:ReportHeaderClauseMessages^" +
	"^view:messages^" +
	"\n^message:TopMarginTooSmall:Top margin cannot be less than .3 inches^" +
	"\n^message:LeftMarginTooSmall:Left margin cannot be less than .3 inches^" +
	"\n^message:RightMarginTooSmall:Right margin cannot be less than .3 inches^" +
	"\n^message:BottomMarginTooSmall:Bottom margin cannot be less than .3 inches^"+
	"\n^message:RightAndLeftMarginsTooLarge:The right and left margins take up more than half the page.^" +
	"\n^message:TopAndBottomMarginsTooLarge:The top and bottom margins take up more than half the page.^" +
	"\n^message:cannotReduce:You cannot shrink the report width because there are lines with data further to the right.^" +
	"^/view^^/layout^";

	/**
	 * The defaults set here survive a read of older data: version 0 reads only the page format,
	 * and version 1 leaves the theme color untouched.
	 */
	public FevReportHeaderClause(FevStatementElement parentStatementElement) {
		super(parentStatementElement);
		// The handle is written as the start and end marker around this clause's data and checked
		// again when reading.
		handle = 11002;
		setVersion(CURRENT_VERSION);
		reportStackThemeColor = FevColor.getReportStackPageHeaderColor();
		pageFormat = FevPageFormat.getDefaultReportPageFormat();
		// Empty placeholder; version 1 and 2 reads replace it with graphics read from the stream.
		reportPageGraphics = new FevPageGraphics(FevString.EMPTY,0);
	}
	
	public FevPageFormat getPageFormat(){
		return pageFormat;
	}
	public FevPageGraphics getReportPageGraphics() {
		return reportPageGraphics;
	}
	public FevColor getReportStackThemeColor(){
		return reportStackThemeColor;
	}
	
	public void setReportPageGraphics(FevPageGraphics reportPageGraphics) {
		this.reportPageGraphics = reportPageGraphics;
	}
	
	/**
	 * The edit handlers here call reportWidthHasChanged on the parent report statement, never on
	 * this clause, so a call that reaches this clause is logged as fatal.
	 */
	@Override
	public void reportWidthHasChanged(){
		Log.fatal("reportWidthHasChanged() should not be called on the FevReportHeaderClause");
	}
	
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		// nothing to fix
	}

	/**
	 * No field of any form feeds this clause, so it reports no dependency and, below, no trace
	 * info.
	 */
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex,
			FevDBState dbState) {
		return false;
	}

	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType,
			int fieldIndex, FevDBState dbState) {
		return null;
	}

	/**
	 * Adds nothing to the list because this clause defines no columns.
	 */
	@Override
	public void gatherColumnInfo(
			ArrayList<FevColumnTextBlockTermInfo> columnITextBlockTermInfos,
			FevDBState dbState) {

	}

	@Override
	public void setupColumns(FevParseContext parseContext,
			ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos) {
		// do nothing
	}

	/**
	 * With no columns of its own, nothing here can overlap a column or a field.
	 */
	@Override
	public boolean columnOverlaps(int columnPosition, int width,
			FevTextBlockTerm textBlockTerm, FevDBState dbState) {
		return false;
	}
	@Override
	public boolean columnOverlapsFields(int testColumnPosition, 
                int width, 
                FevTextBlockTerm textBlockTerm,
                FevDBState dbState){
		return false;
	}

	/**
	 * -1 rather than 0, as this clause holds no column at all.
	 */
	@Override
	public int getMaxColumnIndex() {
		return -1;
	}


	/**
	 * The header clause adds no nesting to the report or to its display.
	 */
	@Override
	public int getNumberLevels() {
		return 0;
	}
	@Override
public int getReportDepthOfClause(){
	return 0;
}
@Override
public int getDisplayDepthOfClause(){
	return 0;
}

	/**
	 * The cast requires the new parent to be a FevStatementElement; any other parse element throws
	 * ClassCastException.
	 */
	@Override
	public FevReportHeaderClause copy(FevParseElement parentParseElement){
		FevReportHeaderClause copy = new FevReportHeaderClause((FevStatementElement)parentParseElement);
		copy.copyData(this);
		return copy;
	}
	/**
	 * The page format and color are shared by reference while the page graphics are duplicated,
	 * then the base class copies its own state.
	 */
	private void copyData(FevReportHeaderClause source){
		this.pageFormat = source.pageFormat;
		this.reportPageGraphics = source.reportPageGraphics.copy();
		this.reportStackThemeColor = source.reportStackThemeColor;
		super.copyData(source);
	}
	
	/**
	 * The order page format, page graphics, color must match readStatementClauseData_V2 exactly,
	 * or a reread assigns bytes to the wrong fields.
	 */
	@Override
	public void writeStatementClauseData(FevOutputStream out)
			throws FevStreamException {
		out.writeHandleStartMarker(handle);
		pageFormat.write(out);
		reportPageGraphics.write(out);
		reportStackThemeColor.write(out);
		out.writeHandleEndMarker(handle);
	}

	/**
	 * Each case reads only the fields that version wrote; for example version 1 data leaves the
	 * constructor's default theme color in place.
	 */
	@Override
	public void readStatementClauseData(FevInputStream in) throws FevStreamException {
		byte version = getVersion();
		switch(version){
		case 0:
			readStatementClauseData_V0(in);
			break;
		case 1:
			readStatementClauseData_V1(in);
			break;
		case 2:
			readStatementClauseData_V2(in);
			break;
		default:
			Log.fatal("Unknown version for FevReportHeaderClause: %d",version);
		}
		// Raised after the read because the next write always uses the version 2 layout.
		setVersion(CURRENT_VERSION);
	}

	/**
	 * Version 0 stored only the page format between the handle markers.
	 */
	public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		pageFormat = FevPageFormat.constructFevPageFormatFromInputStream(in);
		in.readHandleEndMarker(handle);
	}
	
	/**
	 * Version 1 adds the page graphics after the page format.
	 */
	public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		pageFormat = FevPageFormat.constructFevPageFormatFromInputStream(in);
		reportPageGraphics = new FevPageGraphics(in);
		in.readHandleEndMarker(handle);
	}

	/**
	 * Version 2 adds the theme color last, matching writeStatementClauseData.
	 */
	public void readStatementClauseData_V2(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		pageFormat = FevPageFormat.constructFevPageFormatFromInputStream(in);
		reportPageGraphics = new FevPageGraphics(in);
		reportStackThemeColor = FevColor.constructFevColorFromInputStream(in);
		in.readHandleEndMarker(handle);
	}

	/**
	 * Reads through the generic clause factory and then checks that the result is a header clause,
	 * logging a fatal error naming the class actually found.
	 */
	public static FevReportHeaderClause constructReportHeaderClauseFromInputStream(FevReportStatement parentReportStatement,FevInputStream in) throws FevStreamException {
		FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentReportStatement, in);
		if(!(statementClause instanceof FevReportHeaderClause)){
			Log.fatal("Expecting FevReportHeaderClause: Found: %s",statementClause.getClassName());
		}
		return (FevReportHeaderClause)statementClause;
	}

	/**
	 * Builds a new FevString on each call, as does getLayoutScript below.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	

	/**
	 * Proxy names arrive with their tildes; lines per page comes from the page format, and the
	 * margin unit's name from the current paper size's default margin unit. An unknown name is
	 * logged as fatal and null is returned.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		FevString proxy = null;
		if(proxyName.equalsIgnoreCase("~linesPerPage~")){
			int linesPerPage = pageFormat.getLinesPerPage();
			proxy = new FevString(linesPerPage,true,2,3);
		} else if(proxyName.equalsIgnoreCase("~marginUnit~")){
			proxy = pageFormat.getPaperSize().getDefaultMarginUnit().getName();
		} else {
			Log.fatal("Invalid proxy name: %s",proxyName);
		}
		return proxy;
	}

	/**
	 * The orientation value is used directly as the choice index, and expand gives 1 when
	 * expanded, which selects the second symbol in the script's choice list.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,String stateID) {
		int selectedIndex = -1;
		if(stateID.equalsIgnoreCase("orientation")){
			selectedIndex = getPageFormat().getPageOrientation();
		} else if(stateID.equalsIgnoreCase("expand")){
			selectedIndex = isExpanded()?1:0;
		}  else {
			Log.fatal("Unknown stateId (%s)",stateID);
		}
		return selectedIndex;
	}

	/**
	 * Shows the description text of the current paper size; there is no list to index, as a click
	 * advances to the next size.
	 */
	@Override
	public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext,String stateID) {
		FevString text = null;
		if(stateID.equalsIgnoreCase("PaperSize")){
			FevPaperSize paperSize = getPageFormat().getPaperSize();
			text = paperSize.getDescriptionText();
		} else {
			Log.fatal("Unknown stateId (%s) while getting dynamic choice text",stateID);
		}
		return text;
	}
	/**
	 * PaperSize and orientation clicks are tried on a copy and stored only when checkPageFormat
	 * finds no error, so a rejected click leaves the old format and returns the error messages;
	 * expand just toggles and returns NO_MESSAGE.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext,FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {
		
		String stateID = choiceStateObject.getID();
		if(stateID.equalsIgnoreCase("PaperSize")){
			FevPaperSize paperSize = pageFormat.getPaperSize();
			// Paper sizes are stepped through in the order defined by
			// FevPaperSize.getNextReportPaperSize.
			paperSize = FevPaperSize.getNextReportPaperSize(paperSize);
			
			FevPageFormat testPageFormat = pageFormat.getCopyWithUpdatedPaperSize(paperSize);
				// Each margin is converted to the new paper size's default unit and rounded to 2
				// decimals, so a converted value such as 1.2700001 is stored as 1.27 and later
				// shown by getNumberValueFromLayoutableObject in that unit.
				FevUnit marginUnit = paperSize.getDefaultMarginUnit();
				
				testPageFormat = testPageFormat.getCopyWithUpdatedLeftMargin(testPageFormat.getLeftMargin().convert(marginUnit,null).round(2));
				testPageFormat = testPageFormat.getCopyWithUpdatedRightMargin(testPageFormat.getRightMargin().convert(marginUnit,null).round(2));
				testPageFormat = testPageFormat.getCopyWithUpdatedTopMargin(testPageFormat.getTopMargin().convert(marginUnit,null).round(2));
				testPageFormat = testPageFormat.getCopyWithUpdatedBottomMargin(testPageFormat.getBottomMargin().convert(marginUnit,null).round(2));

				FevEditingMessages paperSizeMessages = checkPageFormat(testPageFormat);
				if(!paperSizeMessages.hasError()){
					pageFormat = testPageFormat;
					// Notified only after the new format is stored, so the parent sees the updated
					// width.
					getParentReportStatement().reportWidthHasChanged();
				}
				return paperSizeMessages;

		} else if(stateID.equalsIgnoreCase("orientation")){
			// Flips 0 to 1 and any other value to 0.
			int pageOrientation = pageFormat.getPageOrientation();
			if(pageOrientation == 0)
				pageOrientation = 1;
			else
				pageOrientation = 0;
			FevPageFormat testPageFormat = pageFormat.getCopyWithChangedPageOrientation(pageOrientation);
			
			// The orientation flip is tried on a copy first. If the check fails, the current
			// format stays; the messages from the check are passed back to the caller.
			FevEditingMessages editingMessages = checkPageFormat(testPageFormat);
			if(!editingMessages.hasError()){
				pageFormat = testPageFormat;
				getParentReportStatement().reportWidthHasChanged();
			}
			return editingMessages;
		} else if(stateID.equalsIgnoreCase("expand")){
			setExpanded(!isExpanded());
		} else {
			Log.fatal("Invalid stateID for choice click: %s",stateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	/**
	 * marginGroup is shown at all times, while ReportHeader, the body of the page setup, is shown
	 * only while the clause is expanded.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {
		boolean isVisible = false;
		if(groupID.equalsIgnoreCase("marginGroup")){
			isVisible = true;
		} else if(groupID.equalsIgnoreCase("ReportHeader")){
			isVisible = isExpanded();
		} else {
			Log.fatal("Unrecognized groupID: %s",groupID);
		}
		return isVisible;
	}
	
	
	/**
	 * Numbers arrive as an integer plus a count of decimal places, passed to FevValue as a
	 * negative second argument; for example 75 with 2 decimal places becomes FevValue(75, -2).
	 * Every accepted change is stored and reported to the parent; a rejected one leaves pageFormat
	 * as it was.
	 */
	@Override
	public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext,
	FevDINumberEntryState numberEntryStateObject,
	int listMemberIndex, int updatedValue,int numberDecimalPlaces){
		String stateID = numberEntryStateObject.getID();

		if(stateID.equalsIgnoreCase("CharactersPerLine")){
			int currentCharactersPerLine = pageFormat.getNumberNominalCharactersPerLine();
			int minimumCharactersPerLine = getContainingReportStatement().getMinimumCharacterPerLine(parseContext.getDBState());
			// A value under the report's minimum is refused only when it also shrinks the current
			// width: with current 100 and minimum 80, 70 is refused and 90 passes, and with
			// current 60 and minimum 80, 70 still passes because it widens the page.
			if(updatedValue < minimumCharactersPerLine && updatedValue < currentCharactersPerLine){
				return new FevEditingMessages(getMessageLayoutID(),"cannotReduce");
			}
			FevPageFormat testPageFormat = pageFormat.getCopyWithUpdatedCharactersPerLine(updatedValue);
			
			FevEditingMessages editingMessages = checkPageFormat(testPageFormat);
			if(!editingMessages.hasError()){
				pageFormat = testPageFormat;
				getParentReportStatement().reportWidthHasChanged();
			}
			return editingMessages;
		} else if(stateID.equalsIgnoreCase("LeftMargin")){
			FevValue leftMarginValue = new FevValue(updatedValue,-numberDecimalPlaces);
			FevUnitValue leftMarginUnitValue = pageFormat.getLeftMargin();
			// The margin keeps its existing unit; only the number is replaced. The right, top and
			// bottom branches follow the same steps.
			leftMarginUnitValue = new FevUnitValue(leftMarginValue, leftMarginUnitValue.getUnit());
			FevPageFormat testPageFormat = pageFormat.getCopyWithUpdatedLeftMargin(leftMarginUnitValue);
			
			FevEditingMessages editingMessages = checkPageFormat(testPageFormat);
			if(!editingMessages.hasError()){
				pageFormat = testPageFormat;
				getParentReportStatement().reportWidthHasChanged();
			}
			return editingMessages;
			
		} else if(stateID.equalsIgnoreCase("RightMargin")){
			FevValue rightMarginValue = new FevValue(updatedValue,-numberDecimalPlaces);
			FevUnitValue rightMarginUnitValue = pageFormat.getRightMargin();
			rightMarginUnitValue = new FevUnitValue(rightMarginValue,rightMarginUnitValue.getUnit());
			FevPageFormat testPageFormat = pageFormat.getCopyWithUpdatedRightMargin(rightMarginUnitValue);
			
			FevEditingMessages editingMessages = checkPageFormat(testPageFormat);
			if(!editingMessages.hasError()){
				pageFormat = testPageFormat;
				getParentReportStatement().reportWidthHasChanged();
			}
			return editingMessages;
			
		} else if(stateID.equalsIgnoreCase("TopMargin")){
			FevValue topMarginValue = new FevValue(updatedValue,-numberDecimalPlaces);
			FevUnitValue topMarginUnitValue = pageFormat.getTopMargin();
			topMarginUnitValue = new FevUnitValue(topMarginValue,topMarginUnitValue.getUnit());
			FevPageFormat testPageFormat = pageFormat.getCopyWithUpdatedTopMargin(topMarginUnitValue);

			FevEditingMessages editingMessages = checkPageFormat(testPageFormat);
			if(!editingMessages.hasError()){
				pageFormat = testPageFormat;
				getParentReportStatement().reportWidthHasChanged();
			}
			return editingMessages;
			
		} else if(stateID.equalsIgnoreCase("BottomMargin")){
			FevValue bottomMarginValue = new FevValue(updatedValue,-numberDecimalPlaces);
			FevUnitValue bottomMarginUnitValue = pageFormat.getBottomMargin();
			bottomMarginUnitValue = new FevUnitValue(bottomMarginValue,bottomMarginUnitValue.getUnit());
			FevPageFormat testPageFormat = pageFormat.getCopyWithUpdatedBottomMargin(bottomMarginUnitValue);
			

			FevEditingMessages editingMessages = checkPageFormat(testPageFormat);
			if(!editingMessages.hasError()){
				pageFormat = testPageFormat;
				getParentReportStatement().reportWidthHasChanged();
			}
			return editingMessages;
			
		} else {
			// An ID not listed in the layout script ends here and falls through to NO_MESSAGE.
			Log.fatal("Unexpected ID: %s",numberEntryStateObject.getID());
			if(numberEntryStateObject.getID().equalsIgnoreCase("Left Margin")){

			}
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Works on a copy converted to points so every unit is compared on one scale. The four margin
	 * minimums are checked in the order top, left, bottom, right, and only the first failure is
	 * returned. Then each pair of opposite margins must not exceed half the paper dimension: on a
	 * 612-point-wide page the limit is 306, so left 200 plus right 120 (320) is refused, while 306
	 * exactly passes.
	 */
	private FevEditingMessages checkPageFormat(FevPageFormat testPageFormat){
		FevPageFormat pointPageFormat = testPageFormat.getPageFormatConvertedToPoints();
		FevUnitValue topMargin = pointPageFormat.getTopMargin();
		if(topMargin.getValue().compareTo(FevPageFormat.MINIMUM_MARGIN_IN_POINTS) < 0){
			return new FevEditingMessages(getMessageLayoutID(),"TopMarginTooSmall");
		}
		FevUnitValue leftMargin = pointPageFormat.getLeftMargin();
		if(leftMargin.getValue().compareTo(FevPageFormat.MINIMUM_MARGIN_IN_POINTS) < 0){
			return new FevEditingMessages(getMessageLayoutID(),"LeftMarginTooSmall");
		}
		FevUnitValue bottomMargin = pointPageFormat.getBottomMargin();
		if(bottomMargin.getValue().compareTo(FevPageFormat.MINIMUM_MARGIN_IN_POINTS) < 0){
			return new FevEditingMessages(getMessageLayoutID(),"BottomMarginTooSmall");
		}
		FevUnitValue rightMargin = pointPageFormat.getRightMargin();
		if(rightMargin.getValue().compareTo(FevPageFormat.MINIMUM_MARGIN_IN_POINTS) < 0){
			return new FevEditingMessages(getMessageLayoutID(),"RightMarginTooSmall");
		}
		FevDimension paperSizeInPoints = pointPageFormat.getPaperSizeInPoints();
		int widthInPoints = paperSizeInPoints.getWidth();
		int heightInPoints = paperSizeInPoints.getHeight();
		// The sums use whole-point values from toIntValue, compared against half the width or
		// height as a double.
		int leftMarginInPoints = leftMargin.getValue().toIntValue();
		int rightMarginInPoints = rightMargin.getValue().toIntValue();
		int topMarginInPoints = topMargin.getValue().toIntValue();
		int bottomMarginInPoints = bottomMargin.getValue().toIntValue();
		
		if((leftMarginInPoints + rightMarginInPoints) > (widthInPoints*0.5)){
			return new FevEditingMessages(getMessageLayoutID(),"RightAndLeftMarginsTooLarge");
		}
		if((topMarginInPoints + bottomMarginInPoints) > (heightInPoints*0.5)){
			return new FevEditingMessages(getMessageLayoutID(),"TopAndBottomMarginsTooLarge");
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * IDs match case-insensitively, so the script's CharactersPerLine matches here. Each margin is
	 * shown as its whole part, a period and its fractional part, with "0" filling an empty
	 * fraction, so a whole-number margin of 1 is shown as "1.0".
	 */
	@Override
	public FevString getNumberValueFromLayoutableObject(
		FevParseContext parseContext,
		String stateID) {
		FevString numberString = null;
		if(stateID.equalsIgnoreCase("charactersPerLine")){
			int charactersPerLine = pageFormat.getNumberNominalCharactersPerLine();
			numberString = new FevString(charactersPerLine,true,2,3);
		} else if(stateID.equalsIgnoreCase("leftMargin")){
			FevUnitValue leftMargin = pageFormat.getLeftMargin();
			FevValue leftMarginValue = leftMargin.getValue();
			FevString wholeNumberPart = leftMarginValue.getFevStringValueOfWholeNumberPart();
			FevString fractionalPart = leftMarginValue.getFevStringValueOfFractionalPart();
			if(fractionalPart.length()==0){
				fractionalPart = new FevString("0");
			}
			numberString = wholeNumberPart.concat(FevChar.PERIOD).concat(fractionalPart);
		} else if(stateID.equalsIgnoreCase("rightMargin")){
			FevUnitValue rightMargin = pageFormat.getRightMargin();
			FevValue rightMarginValue = rightMargin.getValue();
			FevString wholeNumberPart = rightMarginValue.getFevStringValueOfWholeNumberPart();
			FevString fractionalPart = rightMarginValue.getFevStringValueOfFractionalPart();
			if(fractionalPart.length()==0){
				fractionalPart = new FevString("0");
			}
			numberString = wholeNumberPart.concat(FevChar.PERIOD).concat(fractionalPart);
		} else if(stateID.equalsIgnoreCase("topMargin")){
			FevUnitValue topMargin = pageFormat.getTopMargin();
			FevValue topMarginValue = topMargin.getValue();
			FevString wholeNumberPart = topMarginValue.getFevStringValueOfWholeNumberPart();
			FevString fractionalPart = topMarginValue.getFevStringValueOfFractionalPart();
			if(fractionalPart.length()==0){
				fractionalPart = new FevString("0");
			}
			numberString = wholeNumberPart.concat(FevChar.PERIOD).concat(fractionalPart);
		} else if(stateID.equalsIgnoreCase("bottomMargin")){
			FevUnitValue bottomMargin = pageFormat.getBottomMargin();
			FevValue bottomMarginValue = bottomMargin.getValue();
			FevString wholeNumberPart = bottomMarginValue.getFevStringValueOfWholeNumberPart();
			FevString fractionalPart = bottomMarginValue.getFevStringValueOfFractionalPart();
			if(fractionalPart.length()==0){
				fractionalPart = new FevString("0");
			}
			numberString = wholeNumberPart.concat(FevChar.PERIOD).concat(fractionalPart);
		} else {
			Log.fatal("Unknown number entry state id: %s",stateID);
		}
		return numberString;
	}
	
	/**
	 * The current pageFormat is set on the graphics before returning, so the drawing reflects
	 * margin or paper changes made since the last call. An unknown ID is logged as fatal and null
	 * is returned.
	 */
	@Override
	public FevPageGraphics getPageGraphics(FevParseContext parseContext, FevDIState diState){
		String stateID = diState.getID();
		if(stateID.equalsIgnoreCase("reportPageGraphics")){
			reportPageGraphics.setPageFormat(pageFormat);
			return reportPageGraphics;
		} else {
			Log.fatal("Unknown stateID getting page graphics: %s",stateID);
		}
		return null;
	}

	/**
	 * The field takes the passed object as is, without copying it.
	 */
	@Override
	public FevEditingMessages handlePageGraphicsClick(FevDIPageGraphicsState pageGraphicsState,FevPageGraphics pageGraphics){
		String stateID = pageGraphicsState.getID();
		if(stateID.equalsIgnoreCase("reportPageGraphics")){
			reportPageGraphics = pageGraphics;
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Unknown stateID handling page graphics click: %s",stateID);
		}
		return null;
	}

	/**
	 * Only the theme color chooser is answered here; other chooser IDs go to the base class.
	 */
	@Override
	public FevColor getColor(FevParseContext parseContext,FevDIState diState){
		String stateID = diState.getID();
		if(stateID.equalsIgnoreCase("reportStackThemeColorChooser")){
			return reportStackThemeColor;
		}
		return super.getColor(parseContext,diState);
	}	

	/**
	 * A null color is ignored for every ID and returns NO_MESSAGE without reaching the base class.
	 */
	@Override
	public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState,FevColor color){
		String stateID = colorChooserState.getID();
		if(color != null){
			if(stateID.equalsIgnoreCase("reportStackThemeColorChooser")){
				reportStackThemeColor = color;
			} else {
				return super.handleColorSelectedClick(colorChooserState,color);
			}
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	public static FevString getStaticMessageScript(){
		return new FevString(MESSAGE_SCRIPT);
	}	
	/**
	 * Must equal the layout name in MESSAGE_SCRIPT, since every message this clause returns is
	 * looked up under it.
	 */
	public static String getMessageLayoutID(){
		return "ReportHeaderClauseMessages";
	}
	
	/**
	 * This clause holds no graphic or text-block text, so this and every text-path method below
	 * logs a fatal error and returns null, false or nothing.
	 */
	@Override
	public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths(){
		Log.fatal("Method getListOfGraphicTextPaths should not be called in class: FevReportHeaderClause");
		return null;
	}
	@Override
	public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths(){
		Log.fatal("Method getListOfTextBlockTextPaths should not be called  in class: FevReportHeaderClause");
		return null;
	}
	@Override
	public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath,FevLocale locale){
		Log.fatal("Method getGraphicText should not be called  in class: FevReportHeaderClause");
		return null;
	}
	@Override
	public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath,FevLocale locale){
		Log.fatal("Method getTextBlockText should not be called  in class: FevReportHeaderClause");
		return null;
	}
	@Override
	public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath,FevString graphicText,FevLocale locale){
		Log.fatal("Method setGraphicText should not be called  in class: .FevReportHeaderClause");
	}
	@Override
	public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath,FevString textBlockText,FevLocale locale){
		Log.fatal("Method setTextBlockText should not be called  in class: FevReportHeaderClause");
	}
	@Override
	public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath,FevLocale locale,boolean locked){
		Log.fatal("Method lockTranslatedTextBlockText should not be called  in class: FevReportHeaderClause");
	}
	@Override
	public boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath,FevLocale locale){
		Log.fatal("Method isTranslatedTextBlockTextLocked should not be called  in class: FevReportHeaderClause");
		return false;
	}
	@Override
	public void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath,FevLocale locale,boolean locked){
		Log.fatal("Method lockTranslatedGraphicText should not be called  in class: FevReportHeaderClause");
	}
	@Override
	public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath,FevLocale locale){
		Log.fatal("Method isTranslatedGraphicTextLocked should not be called in class: FevReportHeaderClause");
		return false;
	}
}
