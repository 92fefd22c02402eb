/*
 * Holds a report's optional page footer as a text block expression plus a flag that says whether
 * the footer is present. The flag decides whether a footer block is handed to the report
 * generator, and it drives which layout groups and choice values the editor shows; editor clicks
 * toggle it. The expression's width follows the parent report's nominal characters per line at 10
 * pixels each, both at construction and whenever the report width changes. Saving writes the
 * expression and flag between handle markers, and loading picks a reader by stored version and
 * then marks the clause as the current version. Text navigation, translation and locking calls
 * pass straight through to the expression.
 */
package com.lanrevel.fevparser.statement.report.page;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.FevReportBlockPath;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatementClause;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.page.FevReportPageFooterBlock;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportPageFooterClause extends FevReportStatementClause {

	/**
	 * Version 1 added the stored presence flag; version 0 data carries only the expression.
	 */
	private static final byte CURRENT_VERSION	= 1;

	private FevTextBlockExpression textBlockExpression;
	/**
	 * When false, getReportPageFooterBlock returns null and both layout groups are hidden; the
	 * pageFooterStatus choice flips it.
	 */
	private boolean hasPageFooterClause =  false;

	/**
	 * The group, choice and subordinate IDs here must match the strings tested in
	 * getGroupVisibilityFromLayoutableObject, getChoiceValueFromLayoutableObject,
	 * handleStateEventChoiceClick and layoutSubordinate. Choice options are chosen by index: for
	 * expand, index 0 is the first symbol (expanded); for pageFooterStatus, 0 is "No page footer"
	 * and 1 is "Has page footer".
	 */
	private static final String LAYOUT_SCRIPT=
			"^layout:ReportPageFooterClause^"+
			"^view:init^"+
			"^group:pageFooterTwiddleGroup:suppressNewLine^"+
			"^choice:expand:\u25bc;\u25ba^ ^/group^"+					
			"^choice:pageFooterStatus:No page footer;Has page footer^\n"+					
			"^group:pageFooterBlockGroup:suppressNewLine^ " +
			"^subordinateLayout:pageFooterBlock:static^"+
			"^/group^"+					
			"^/view^" +
			"^/layout^";

	/* (non-Javadoc)
	 *
	 * Class constructor.  The page footer starts out disabled, with an empty text block
	 * expression sized to the parent report's width.
	 *
	 */
	public FevReportPageFooterClause (FevStatementElement parentStatementElement) {
		super(parentStatementElement);
		// The handle is written as the start and end marker around this clause's stored data and
		// checked again on read.
		handle = 11004;
		setVersion(CURRENT_VERSION);
		textBlockExpression = new FevTextBlockExpression(this);
		// Relies on the parent report statement being reachable once the super constructor has
		// run; for example, 80 nominal characters per line gives an 800 pixel wide text block.
		int reportWidth = getParentReportStatement().getPageFormat().getNumberNominalCharactersPerLine();
		// The update returns a new expression rather than changing the old one, so the result must
		// be assigned back.
		textBlockExpression = textBlockExpression.getUpdateCopyWithFixedWidthInPixels(this, reportWidth * 10) ;
	}

	/* (non-Javadoc)
	 *
	 * Packages up the report page footer block from this clause.
	 * 
	 * mainSection: The FevReportGenerator object containing
	 *   all data extrapolated from this report statement.
	 * returns: The newly constructed data package, or null if there is no page footer.
	 */
	public FevReportPageFooterBlock getReportPageFooterBlock(FevReportGenerator mainSection){
		FevReportPageFooterBlock s;

		if (hasPageFooterClause) {
			// Callers must handle the null returned when the footer is switched off.
			s = new FevReportPageFooterBlock(mainSection,textBlockExpression.copy(this));
		} else {
			s = null;
		}
		return s;
	}

	// minimum Character per line needed in width if nominal characters (not points since point are inconsistent)
	public int getMinimumCharacterPerLineInNominalCharacters (FevDBState dbState){
		// The answer comes entirely from the footer's text block, so the report cannot shrink
		// below the rightmost column that holds footer data.
		return textBlockExpression.getRightMostCharacterColumnWithDataInNominalCharacters(dbState);
	}

	// The current number of nominal characters per line, taken from the parent report statement.
	public int getNumberNominalCharactersPerLine() {  return getParentReportStatement().getNumberNominalCharactersPerLine(); }


	// Resizes the text block expression to the new report width.
	@Override
	public void reportWidthHasChanged() {
		// Uses the same 10 pixels per nominal character as the constructor, so a resized footer
		// matches a newly built one.
		textBlockExpression = textBlockExpression.getUpdateCopyWithFixedWidthInPixels(this, getNumberNominalCharactersPerLine() * 10) ;
	}

	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		textBlockExpression.fixMasterFormVersions(masterFormDBVersion);
	}

	@Override
	 public boolean isDependentOn (FevString formType, int columnID, FevDBState dbState) {
		return textBlockExpression.isDependentOn(formType, columnID, dbState);
	 }
	
	@Override
	 public FevParseTraceInfo getDependentInfo (FevString formType, int columnID, FevDBState dbState) {
		 if (textBlockExpression.isDependentOn(formType, columnID, dbState)) {
			return new FevParseTraceInfo(getDescription(),textBlockExpression);
		} else {
			return null;
		}
	 }

	@Override
	public void gatherColumnInfo(
			ArrayList<FevColumnTextBlockTermInfo> columnITextBlockTermInfos, FevDBState dbState) {
	}

	@Override
	public void setupColumns(FevParseContext parseContext,  ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos) {
		textBlockExpression.setUpColumns(parseContext, columnTextBlockTermInfos);

	}

	/**
	 * The footer has no column layout of its own: overlaps are never reported, -1 means no column
	 * index, and it adds no levels or depth.
	 */
	@Override
	public boolean columnOverlaps(int columnPosition,  int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
		return false;
	}

	@Override
	public boolean columnOverlapsFields(int testColumnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
		return false;
	}

	@Override
	public int getMaxColumnIndex() {
		return -1;
	}

	@Override
	public int getNumberLevels() {
		return 0;
	}

	@Override
	public int getReportDepthOfClause() {
		return 0;
	}

	@Override
	public int getDisplayDepthOfClause() {
		return 0;
	}

	@Override
	public FevReportPageFooterClause copy(FevParseElement parentParseElement) {
		// The constructor builds a default expression sized to the parent's width, and copyData
		// then replaces it along with the flag and expanded state.
		FevReportPageFooterClause out = new FevReportPageFooterClause((FevStatementElement)parentParseElement);
		out.copyData(this);
		return out;
	}

	private void copyData (FevReportPageFooterClause s) {
		// Base class data is copied first, then this clause's expression, flag and expanded state.
		super.copyData(s);
		textBlockExpression = s.textBlockExpression.copy(this);
		hasPageFooterClause = s.hasPageFooterClause;
		setExpanded(s.isExpanded());
	}

	/* (non-Javadoc)
	 *
	 * Writes the data contained with in this clause to the output stream in preparation
	 * for writing to the device on which this fevFile is stored.
	 * 
	 * out: the ongoing output stream
	 */
	@Override
	public void writeStatementClauseData(FevOutputStream out) throws FevStreamException {
		// Field order here (expression, then flag) must match readStatementClauseData_V1 exactly,
		// or loading misreads the boolean.
		out.writeHandleStartMarker(handle);		
		textBlockExpression.write(out);
		out.writeBoolean(hasPageFooterClause);
		out.writeHandleEndMarker(handle);
	}
	
	@Override public void readStatementClauseData(FevInputStream in) throws FevStreamException {

		in.readHandleStartMarker(handle);		
		// The version picks which field layout to read. Resetting to CURRENT_VERSION afterwards
		// means the next write always uses the version 1 layout, so older files are upgraded on
		// save.
		switch (getVersion()){
			case 0: readStatementClauseData_V0(in);	break;
			case 1: readStatementClauseData_V1(in);	break;
			default:
				Log.fatal("Unknown version for FevReportPageHeader Clause: %d", getVersion());
		}
		
		in.readHandleEndMarker(handle);
		setVersion(CURRENT_VERSION);
	}

	/* (non-Javadoc)
	 * Version 0 of readStatementClauseData()
	 *
	 * Version 0 stored only the text block expression, so a stored page footer
	 * is assumed to be present.
	 */
	public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException{
		// Version 0 had no presence flag, so any stored footer is treated as enabled.
		textBlockExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this,in);
		// there was not a selection -- so we just assume it is there -- 
		hasPageFooterClause = true;
	}
	
	public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException{
		textBlockExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this,in);
	    // The flag follows the expression, mirroring writeStatementClauseData.
	    hasPageFooterClause = in.readBoolean();
	}

	public static FevReportPageFooterClause constructFevPageHeaderClauseFromInputStream(FevReportStatement parentReportStatement, FevInputStream in) throws FevStreamException {
		// Reads whichever clause the stream holds and checks that it is a page footer clause
		// before casting; a mismatch is logged as fatal.
		FevStatementClause statementClause  = FevStatementClause.constructStatementClauseFromInputStream(parentReportStatement,in);
		if(!(statementClause instanceof FevReportPageFooterClause)) { 
			Log.fatal("Expecting FevReportPageFooterClause: Found: %s",statementClause.getClassName());
		}
		return (FevReportPageFooterClause)statementClause;
	}


	///////////////////////////////
	//
	// Methods associated with layout 
	//
	//////////////////////////////	
	
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public FevString getLayoutScript() {
		return getStaticLayoutScript();
	}

	@Override
	 public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// The twiddle group appears only when a footer exists, and the block group also needs the
		// clause to be expanded; for example, a present but collapsed footer shows the twiddle and
		// hides the block. An unknown ID is logged as fatal and treated as hidden.
		if (groupID.equalsIgnoreCase("pageFooterTwiddleGroup")) {
			return hasPageFooterClause;
		} else if (groupID.equalsIgnoreCase("pageFooterBlockGroup")) {
			return hasPageFooterClause && isExpanded();
		} else {
			Log.fatal("Invalid group ID: %s", groupID );
		}
		return false;
	}

	@Override
	 public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("expand")) {
			// Expanded maps to option 0, matching the order of the expand choice in the layout
			// script.
			return isExpanded() ? 0 : 1;
		} else if (stateID.equalsIgnoreCase("pageFooterStatus")) {
			return hasPageFooterClause ? 1 : 0;
		} else {
			Log.fatal("Invalid stateId for choice Value: %s", stateID);
		}
		return -1;
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		// Each click flips the matching state, and other IDs are ignored. Turning the footer off
		// leaves the expression in place, so turning it back on brings back the earlier content.
		String stateID = choiceStateObject.getID();
		if  (stateID.equalsIgnoreCase("expand")) {
			setExpanded(!isExpanded());
		} else if (stateID.equalsIgnoreCase("pageFooterStatus")) {
			hasPageFooterClause = !hasPageFooterClause;
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		if(subordinateID.equalsIgnoreCase("pageFooterBlock")) {
			// Only the pageFooterBlock subordinate is known; its layout state comes from the text
			// block expression.
			textBlockExpression.addStateToLayout(layout);
		} else {
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	///////////////////////////////
	//
	// Methods associated with report path navigation back in the report statement, to the 
	// underlying parse tree and the fev code.
	//
	//////////////////////////////
	@Override
	public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths() {
		// Each graphic text index in the expression is wrapped with a default-constructed block
		// path, because the footer exposes a single text block.
		ArrayList<Integer> graphicIndices = textBlockExpression.getListOfGrahicTextIndices();
		ArrayList<FevReportGraphicTextPath> rgtp = new ArrayList<>();
		for ( int i = 0; i < graphicIndices.size(); i++) {
			int index   = graphicIndices.get(i);
			FevReportGraphicTextPath p = new FevReportGraphicTextPath(new FevReportBlockPath(),index);
			rgtp.add(p);
		}
		return rgtp;
	}
	
	@Override
	public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths() {
		// Built the same way as the graphic text paths, one path per text block text index.
		ArrayList<Integer> textBlockTextIndices = textBlockExpression.getListOfTextBlockTextIndices();
		ArrayList<FevReportTextBlockTextPath> rtb = new ArrayList<>();
		for ( int i = 0; i < textBlockTextIndices.size(); i++) {
			int index   = textBlockTextIndices.get(i);
			FevReportTextBlockTextPath p = new FevReportTextBlockTextPath(new FevReportBlockPath(),index);
			rtb.add(p);
		}
		return rtb;
	}

	@Override
	public FevString getGraphicText(FevReportGraphicTextPath rgt, FevLocale locale) {
		return textBlockExpression.getGraphicText(rgt,locale);
	}
	
	@Override
	public FevString getTextBlockText(FevReportTextBlockTextPath rtb, FevLocale locale) {
		return textBlockExpression.getTextBlockText(rtb,locale);
	}
	
	@Override
	public void setGraphicText(FevReportGraphicTextPath rgt,
			FevString graphicText, FevLocale locale) {
		textBlockExpression.setGraphicText(rgt,graphicText,locale);
	}
	
	@Override
	public void setTextBlockText(FevReportTextBlockTextPath rtb,
			FevString textBlockStr, FevLocale locale) {
		textBlockExpression.setTextBlockText(rtb,textBlockStr,locale);
	}

	@Override
	public void lockTranslatedTextBlockText(
			FevReportTextBlockTextPath rtb, FevLocale locale, boolean lock) {
		// The expression locks by index, so only the text block text index is taken from the path.
		textBlockExpression.lockTranslatedTextBlockText(rtb.getTextBlockTextIndex(),locale,lock);
	}
	
	@Override
	public boolean isTranslatedTextBlockTextLocked(
			FevReportTextBlockTextPath rtb, FevLocale locale) {
		return textBlockExpression.isTextBlockTextLocked(rtb.getTextBlockTextIndex(),locale);
	}
	
	@Override
	public void lockTranslatedGraphicText(FevReportGraphicTextPath rgt, FevLocale locale, boolean lock) {
		// As with text block text, only the graphics index from the path reaches the expression.
		textBlockExpression.lockTranslatedGraphicText(rgt.getGraphicsIndex(), locale,lock);
	}
	
	@Override
	public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath rgt, FevLocale locale) {
		return textBlockExpression.isGraphicTextLocked(rgt.getGraphicsIndex(), locale);
	}
}
