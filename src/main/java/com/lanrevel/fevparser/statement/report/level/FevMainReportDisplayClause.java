/*
 * Models the top, or grand, level of a report statement: a report display clause that wraps the
 * inherited section list with an optional level header block and an optional level footer block.
 * Most queries fan out in a fixed order: header if switched on, then footer if switched on, then
 * the section list or the superclass. Header and footer text is addressed through paths whose
 * leading index is -10 for the header and -20 for the footer, while non-negative leading indices
 * belong to the superclass. The editor is driven by a layout script whose group, choice, proxy and
 * subordinate IDs are answered by the callbacks below from the two boolean flags and each block's
 * expanded state. Serialization writes a flag before each block and stores the block only when its
 * flag is true, so reading must follow the same order.
 */
package com.lanrevel.fevparser.statement.report.level;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.level.FevMainReportLevelSectionFooterBlock;
import com.lanrevel.report.block.level.FevMainReportLevelSectionHeaderBlock;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.level.FevMainReportSectionedLevel;
import com.lanrevel.report.level.FevReportLevel;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevMainReportDisplayClause extends FevReportDisplayClause {
	/**
	 * Only version 0 exists; readStatementClauseData dispatches on it, and reading always leaves
	 * the clause stamped with this version.
	 */
	private static final byte CURRENT_VERSION = 0;
	/**
	 * Whether the header block takes part in output, overlap checks, column info and text paths.
	 * headerClause itself is kept when this is switched off, so its contents return when the flag
	 * is switched back on.
	 */
	private boolean hasLevelHeaderClause = false;
	/**
	 * Created in the constructor with block type 0; replaced on read only when the stream holds a
	 * header.
	 */
	private FevReportLevelBlockClause headerClause;
	/**
	 * Footer counterpart of hasLevelHeaderClause, with the same keep-contents behaviour when
	 * toggled off.
	 */
	private boolean hasLevelFooterClause = false;
	/**
	 * Created in the constructor with block type 1; replaced on read only when the stream holds a
	 * footer.
	 */
	private FevReportLevelBlockClause footerClause;
	
	/**
	 * Passes the master form version to both blocks even when their flags are off, which keeps a
	 * switched-off block current for when it is switched on again.
	 */
	public void fixMasterFormVersions(long masterFormDBVersion) {
		super.fixMasterFormVersions(masterFormDBVersion);
		headerClause.fixMasterFormVersions(masterFormDBVersion);
		footerClause.fixMasterFormVersions(masterFormDBVersion);
	}
	
	@Override
	public boolean isDependentOn(FevString masterFormType, int tableID, FevDBState state) {
		if(super.isDependentOn(masterFormType, tableID, state))
			return true;
		if(levelSectionListClause.isDependentOn(masterFormType, tableID, state))
			return true;
		if(levelSpecClause.isDependentOn(masterFormType, tableID, state))
			return true;
		if(headerClause.isDependentOn(masterFormType, tableID, state))
			return true;
		if(footerClause.isDependentOn(masterFormType, tableID, state))
			return true;
		return false;
	}

	@Override
	public FevParseTraceInfo getDependentInfo(FevString masterFormType, int tableID, FevDBState state) {
		if (levelSectionListClause.isDependentOn(masterFormType, tableID, state))
			return new FevParseTraceInfo(getDescription(), levelSectionListClause);
		if (levelSpecClause.isDependentOn(masterFormType, tableID, state))
			return new FevParseTraceInfo(getDescription(), levelSpecClause);
		if (headerClause.isDependentOn(masterFormType, tableID, state))
			return new FevParseTraceInfo(getDescription(), headerClause);
		if (footerClause.isDependentOn(masterFormType, tableID, state))
			return new FevParseTraceInfo(getDescription(), footerClause);
		return null;
	}

	/**
	 * Builds a fresh clause: handle is the value written as start and end marker around this
	 * clause's stream data, both blocks are created with this clause as parent and typed 0 and 1,
	 * and both flags start false.
	 */
	public FevMainReportDisplayClause(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		this.handle = 11008;
		setVersion(CURRENT_VERSION);
		headerClause = new FevReportLevelBlockClause(this);
		headerClause.setBlockType(0);
		footerClause = new FevReportLevelBlockClause(this);
		footerClause.setBlockType(1);
		// Looked up through getMessageLayoutID, so the default name is the text of the
		// grandLevelName entry in MESSAGE_SCRIPT.
		FevString name = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "grandLevelName");
		setDisplayName(name);
	}
	
	/**
	 * Turns another report display clause into a main one by taking the object its
	 * getLevelSectionListClause returns; header and footer start switched off.
	 */
	public FevMainReportDisplayClause(FevStatementElement parentStatementElement, FevReportDisplayClause reportDisplayClause) {
		this(parentStatementElement);
		levelSectionListClause = reportDisplayClause.getLevelSectionListClause();
	}
	
	@Override
	public boolean isMainReportDisplayClause() {
		return true; // I am the main report display clause in the statement so I better say true!
	}

	
	/**
	 * Decided entirely by the section list; header and footer play no part.
	 */
	public boolean isSuitableForAFormReport(FevString formType) {
		return levelSectionListClause.isSuitableForAFormReport(formType);
	}

	@Override
	public void reportWidthHasChanged() {
		super.reportWidthHasChanged();
		headerClause.reportWidthHasChanged();
		footerClause.reportWidthHasChanged();
	}
	
	/**
	 * Builds the runtime level: a block is fetched only when its flag is on, otherwise null is
	 * passed for it. The level is created before the sections because getSections receives it; the
	 * returned sections are then added in list order.
	 */
	public FevReportLevel getReportLevel(FevReportGenerator reportGenerator, FevExecutionContext executionContext) {
		FevMainReportLevelSectionHeaderBlock header = null;
		if(hasLevelHeaderClause)
			header = headerClause.getMainReportLevelSectionHeaderBlock(reportGenerator);
		FevMainReportLevelSectionFooterBlock footer = null;
		if(hasLevelFooterClause)
			footer = footerClause.getMainReportLevelSectionFooterBlock(reportGenerator);
		FevMainReportSectionedLevel sectionedLevel = new FevMainReportSectionedLevel(null,
				header, footer);
		ArrayList<FevReportLevelSection> sections = levelSectionListClause.getSections(sectionedLevel, executionContext);
		for (FevReportLevelSection section : sections) {
			sectionedLevel.addLevelSection(section);
		}
		return sectionedLevel;
	}
	
	@Override
	public boolean columnOverlaps(int columnPosition, int length,
			FevTextBlockTerm testTextBlockTerm, FevDBState state) {
		if(hasLevelHeaderClause)
			if(headerClause.columnOverlaps(columnPosition, length, testTextBlockTerm, state))
				return true;
		if(hasLevelFooterClause)
			if(footerClause.columnOverlaps(columnPosition, length, testTextBlockTerm, state))
				return true;
		return levelSectionListClause.columnOverlaps(columnPosition, length, testTextBlockTerm, state);
	}

	/**
	 * Same order as columnOverlaps, but the blocks use their field-specific header/footer check
	 * and the section list its columnOverlapsFields.
	 */
	public boolean columnOverlapsFields(int testColumnPosition, int length,
			FevTextBlockTerm testTextBlockTerm, FevDBState state) {
		if(hasLevelHeaderClause)
			if(headerClause.columnOverlapsFieldsInHeaderOrFooterBlock(testColumnPosition, length, testTextBlockTerm, state))
				return true;
		if(hasLevelFooterClause)
			if(footerClause.columnOverlapsFieldsInHeaderOrFooterBlock(testColumnPosition, length, testTextBlockTerm, state))
				return true;
		return levelSectionListClause.columnOverlapsFields(testColumnPosition, length, testTextBlockTerm, state);
	}

	/**
	 * Appends into the caller's list in the order header, footer, sections; a switched-off block
	 * adds nothing.
	 */
	public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> currentColumInfo, FevDBState state) {
		if(hasLevelHeaderClause)
			headerClause.gatherColumnInfo(currentColumInfo, state);
		if(hasLevelFooterClause)
			footerClause.gatherColumnInfo(currentColumInfo, state);
		levelSectionListClause.gatherColumnInfo(currentColumInfo, state);
	}
	
	@Override
	public void setupColumns(FevParseContext parseContext, ArrayList<FevColumnTextBlockTermInfo> columnInfos) {
		if(hasLevelHeaderClause)
			headerClause.setupColumns(parseContext, columnInfos);
		if(hasLevelFooterClause)
			footerClause.setupColumns(parseContext, columnInfos);
		levelSectionListClause.setupColumns(parseContext, columnInfos);
	}

	@Override
	public int getReportDepthOfClause() {
		return 0; // zero is correct... the main report display clause is always at the zero level of the report hierarchy.
	}
	
	@Override
	public int getDisplayDepthOfClause() {
		return 0; // always 0
	}
	
	@Override
	public FevMainReportDisplayClause copy(FevParseElement parentParseElement) {
		FevMainReportDisplayClause copiedReportLevelClause = new FevMainReportDisplayClause((FevStatementElement) parentParseElement);
		copiedReportLevelClause.copyData(this);
		return copiedReportLevelClause;
	}

	/**
	 * Copies both flags and replaces each block with what the source block's copy(this) returns,
	 * so the new blocks are parented to this clause.
	 */
	public void copyData(FevMainReportDisplayClause source) {
		super.copyData(source);
		hasLevelHeaderClause = source.hasLevelHeaderClause;
		hasLevelFooterClause = source.hasLevelFooterClause;
		headerClause = source.headerClause.copy(this);
		footerClause = source.footerClause.copy(this);
	}
	
	@Override
	public void writeStatementClauseData(FevOutputStream oStm) throws FevStreamException {
		// Stream layout between the handle markers: suppression expression, level spec, section
		// list, then for header and footer a boolean followed by the block only when it is true.
		// readStatementClauseData_V0 must read in exactly this order.
		oStm.writeHandleStartMarker(handle);

		suppressionExpression.write(oStm);

		levelSpecClause.write(oStm);
		levelSectionListClause.write(oStm);
		oStm.writeBoolean(hasLevelHeaderClause);
		if(hasLevelHeaderClause)
			headerClause.write(oStm);
		oStm.writeBoolean(hasLevelFooterClause);
		if(hasLevelFooterClause)
			footerClause.write(oStm);

		oStm.writeHandleEndMarker(handle);
	}

	@Override
	public void readStatementClauseData(FevInputStream iStm) throws FevStreamException {
		// An unknown version is logged as fatal; the version is then set to current in every case.
		switch (getVersion()) {
		case CURRENT_VERSION:
			readStatementClauseData_V0(iStm);
			break;
		default:
			Log.fatal("Unknown version for FevMainReportDisplayClause: %d",
					getVersion());
		}
		setVersion(CURRENT_VERSION);
	}

	public void readStatementClauseData_V0(FevInputStream iStm)
			throws FevStreamException {
		// Mirrors writeStatementClauseData field for field. When a flag reads false the existing
		// block is left in place rather than set to null, so later calls that touch headerClause
		// or footerClause regardless of the flag still have an object.
		iStm.readHandleStartMarker(handle);

		suppressionExpression = FevExpression.constructExpressionFromInputStream(this, iStm);
		levelSpecClause = FevReportLevelSpecClause.constructFevReportLevelSpecClauseFromInputStream(this, iStm);
		levelSectionListClause = FevReportLevelSectionListClause.constructFevReportColumnListClauseFromInputStream(this, iStm);
		hasLevelHeaderClause = iStm.readBoolean();
		if(hasLevelHeaderClause)
			headerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, iStm);
		hasLevelFooterClause = iStm.readBoolean();
		if(hasLevelFooterClause)
			footerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, iStm);

		iStm.readHandleEndMarker(handle);
	}

	public static FevMainReportDisplayClause constructFevMainReportDisplayClauseFromInputStream(
			FevStatementElement parentStatementElement, FevInputStream iStm)
			throws FevStreamException {
		// Reads whatever statement clause the stream holds and requires it to be the main report
		// display clause; a mismatch is logged as fatal before the cast.
		FevStatementClause clause = FevStatementClause.constructStatementClauseFromInputStream(
				parentStatementElement, iStm);
		if (!(clause instanceof FevMainReportDisplayClause)) {
			Log.fatal("Expecting FevReportDisplayClause: Found: %s", clause.getClassName());
		}
		return (FevMainReportDisplayClause) clause;
	}
	
	public static FevString getStaticLayoutScript() {
		// Returns the same script text as getLayoutScript without needing an instance.
		return new FevString(LAYOUT_SCRIPT);
	}


	// Layout script for displaying this clause in the editor
	// ========================================================================
	private static final String LAYOUT_SCRIPT = "^layout:FevMainReportDisplayClause^" +
	                                              "^view:init^" +
		                                          "^group:headerColorGroup:fontColor;DynamicFontColor:suppressNewLine^" +
		                                            "^group:headerTwiddleGroup:suppressNewLine^" +
		                                             "^choice:expandHeader:\u25ba;\u25bc^ ^/group^" +
		                                              "^choice:headerStatus:No header;Header for:useLayoutColor^ ~levelName~\n" +
		                                               "^group:headerClauseGroup:suppressNewLine^"+
		                                                "^subordinateLayout:FevReportLevelHeaderClause^\n" +
		                                               "^/group^" +	
		                                            "^/group^" +
		                                         "^group:subordinateLayoutGroup:suppressNewLine^\n" +
		                                           "^group:sectionChoiceGroup:fontColor;DynamicFontColor:suppressNewLine^" +
		                                                                  "                                                      " +
		                                                                  "^choice:singleOrListSwitch:Click to display with sections.;This is displayed with sections.\n" +
		                                                                  "Click to have only one section.:useLayoutColor^\n\n" +
		                                           "^/group^" +
		                                          "^subordinateLayout:SectionListClause^ " + 
		                                           "^/group^\n" +
		                                           "^group:footerColorGroup:fontColor;DynamicFontColor:suppressNewLine^"+
		                                             "^group:footerTwiddleGroup:suppressNewLine^" +
		                                              "^choice:expandFooter:\u25bc;\u25ba^ ^/group^" +
		                                               "^choice:footerStatus:No footer;Footer for:useLayoutColor^ ~levelName~\n" +
		                                                "^group:footerClauseGroup:suppressNewLine^"+
		                                                 "^subordinateLayout:FevReportLevelFooterClause^\n" +
		                                                "^/group^" +	
		                                             "^/group^" +
	                                              "^/view^" +
	                                            "^/layout^"
												;

	@Override
	public FevString getLayoutScript() {
		// Each call returns a new FevString built from LAYOUT_SCRIPT; the IDs in that script are
		// the ones matched by the callbacks below.
		return new FevString(LAYOUT_SCRIPT);
	}

	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {
		// Color groups and the subordinate layout group always show. A block's twiddle shows when
		// its flag is on, and its clause group only when it is also expanded; the section choice
		// hides when the containing report statement forbids sections. IDs match ignoring case,
		// and any other ID is logged as fatal.
		if(groupID.equalsIgnoreCase("headerColorGroup")) return true;
		if(groupID.equalsIgnoreCase("footerColorGroup")) return true;
		if(groupID.equalsIgnoreCase("headerClauseGroup")) return hasLevelHeaderClause && headerClause.isExpanded();
		if(groupID.equalsIgnoreCase("headerTwiddleGroup")) return hasLevelHeaderClause;
		if(groupID.equalsIgnoreCase("footerClauseGroup")) return hasLevelFooterClause && footerClause.isExpanded();
		if(groupID.equalsIgnoreCase("footerTwiddleGroup")) return hasLevelFooterClause;
		if(groupID.equalsIgnoreCase("subordinateLayoutGroup")) return true;
		if(groupID.equalsIgnoreCase("sectionChoiceGroup")) return !getContainingReportStatement().isForbidSections();
		Log.fatal("Unknown groupID: %s", groupID);
		return false;
	}
	
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// ~levelName~ in the script, used after both the header and footer status choices, is
		// replaced by this clause's display name; other proxies go to the superclass.
		if(proxyName.equalsIgnoreCase("~levelName~")) return getDisplayName();
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	public int getChoiceValueFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		// singleOrListSwitch returns 0 for a single section and 1 for sections, matching the order
		// of the two options in the script.
		if(stateID.equalsIgnoreCase("singleOrListSwitch"))
			return levelSectionListClause.isSingleSection()? 0 : 1;
		else if(stateID.equalsIgnoreCase("HeaderStatus"))
			return hasLevelHeaderClause? 1 : 0;
		if(stateID.equalsIgnoreCase("FooterStatus"))
			return hasLevelFooterClause? 1  : 0;
		if(stateID.equalsIgnoreCase("expandHeader"))
			return headerClause.isExpanded()? 1 : 0;
		// expandFooter reports 0 when expanded, the reverse of expandHeader; the footer choice in
		// LAYOUT_SCRIPT lists its two symbols in the reverse order of the header's, so an expanded
		// header and an expanded footer show the same symbol.
		if(stateID.equalsIgnoreCase("expandFooter"))
			return footerClause.isExpanded()? 0 :1;
		return super.getChoiceValueFromLayoutableObject(parseContext, stateID);
	}
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext, FevDIState state,
			FevPoint clickedCharacterPoint) {
		// Each recognised choice flips one piece of state: single or sectioned mode, a block's
		// on/off flag, or a block's expanded flag. Switching a block off keeps its contents. Any
		// other ID goes to the superclass, and this method returns NO_MESSAGE in every case.
		String stateID = state.getID();
		if(stateID.equalsIgnoreCase("singleOrListSwitch")) {
			levelSectionListClause.setSingleSection(!levelSectionListClause.isSingleSection());
			return FevEditingMessages.NO_MESSAGE;
		}
		if(stateID.equalsIgnoreCase("HeaderStatus")) {
			hasLevelHeaderClause = !hasLevelHeaderClause;
			return FevEditingMessages.NO_MESSAGE;
		}
		if(stateID.equalsIgnoreCase("FooterStatus")) {
			hasLevelFooterClause = !hasLevelFooterClause;
			return FevEditingMessages.NO_MESSAGE;
		}
		if(stateID.equalsIgnoreCase("expandHeader")) {
			headerClause.setExpanded(!headerClause.isExpanded());
			return FevEditingMessages.NO_MESSAGE;
		}
		if(stateID.equalsIgnoreCase("expandFooter")) {
			footerClause.setExpanded(!footerClause.isExpanded());
			return FevEditingMessages.NO_MESSAGE;
		}
		// any other choice is handled by the superclass
		super.handleStateEventChoiceClick(parseContext, state, clickedCharacterPoint);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevEditingMessages layoutSubordinate(FevDirectLayout directLayout,
			String subordinateID) {
		// Fills the layout for a subordinateLayout entry by ID. The header and footer add their
		// state whatever their flags; the enclosing clause groups decide visibility. An unknown ID
		// is logged as fatal.
		if(subordinateID.equalsIgnoreCase("FevReportLevelHeaderClause")) {
			headerClause.addStateToLayout(directLayout);
		}
		else if(subordinateID.equalsIgnoreCase("FevReportLevelFooterClause")) {
			footerClause.addStateToLayout(directLayout);
		}
		else if(subordinateID.equalsIgnoreCase("SectionListClause")) {
			levelSectionListClause.addStateToLayout(directLayout);
		}
		else {
			Log.fatal("Unknown subordinate ID: %s", subordinateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	// The message script for this object's messages
	// ========================================================================
	private static final String MESSAGE_SCRIPT = "^layout:MainReportDisplayClauseMessages^" +
                                                   "^view:messages^" +
			                                         "^message:grandLevelName:GRAND LEVEL^"+
                                                     "^message:unnamedLevel:<unnamed level>^" +
	                                               "^/view^" +
                                                 "^/layout^"
												;
	public static FevString getStaticMessageScript() {
		// Static access to the message script; getMessageLayoutID returns the name in its layout
		// tag, which the constructor uses to find grandLevelName.
		return new FevString(MESSAGE_SCRIPT);
	}
	public static String getMessageLayoutID() {
		return "MainReportDisplayClauseMessages";
	}
	
	// Find the path name to a particular set of indices
	// =================================================
	@Override
	public FevString getNameOfPathToGraphicText(
			FevReportGraphicTextPath reportGraphicTextPath) {
		// Pops the leading index: -10 names a header graphic as Header: plus the graphics index,
		// -20 a footer one. For example, a header path whose graphics index is 3 yields Header:3.
		// Non-negative indices belong to the superclass, which receives the path as it was passed
		// in.
		FevPair<FevReportGraphicTextPath, Integer> pathIndex = reportGraphicTextPath.pop();
		int index = pathIndex.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
					return new FevString("Header:" + reportGraphicTextPath.getGraphicsIndex());
			case -20:
				return new FevString("Footer:" + reportGraphicTextPath.getGraphicsIndex());
			default:
				Log.fatal("Unexpected report block path index: %d", index);	
				return null;
			}
		} else {
			return super.getNameOfPathToGraphicText(reportGraphicTextPath);
		}
	}

	@Override
	public FevString getNameOfPathToTextBlockTextText(
			FevReportTextBlockTextPath reportTextBlockTextPath) {
		// Same scheme as getNameOfPathToGraphicText for text block text, using the text block text
		// index for the number after Header: or Footer:.
		FevPair<FevReportTextBlockTextPath, Integer> pathIndex = reportTextBlockTextPath.pop();
		int index = pathIndex.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				return new FevString("Header:" + reportTextBlockTextPath.getTextBlockTextIndex());
			case -20:
				return new FevString("Footer:" + reportTextBlockTextPath.getTextBlockTextIndex());
			default:
				Log.fatal("Unexpected report block path index: %d", index);	
				return null;
			}
		} else {
			return super.getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
		}
	}
	
	// get the list of name paths that have graphic text
	// =================================================
	@Override
	public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths() {
		// Collects header paths first, each prefixed with -10, then footer paths prefixed with
		// -20, then the superclass's paths unchanged; a switched-off block contributes none. These
		// prefixes are what the getters and setters below pop to route a path back to its block.
		ArrayList<FevReportGraphicTextPath> graphicList = new ArrayList<FevReportGraphicTextPath>();

		if (hasLevelHeaderClause) {
			ArrayList<FevReportGraphicTextPath> headerList = headerClause.getListOfGraphicTextPaths();
			for(FevReportGraphicTextPath path : headerList) {
				FevReportGraphicTextPath mainReportGraphicPath = path.push(-10);
				graphicList.add(mainReportGraphicPath);
			}
		}
		if (hasLevelFooterClause) {
			ArrayList<FevReportGraphicTextPath> footerList = footerClause.getListOfGraphicTextPaths();
			for(FevReportGraphicTextPath path : footerList) {
				FevReportGraphicTextPath mainReportGraphicPath = path.push(-20);
				graphicList.add(mainReportGraphicPath);
			}
		}
		
		ArrayList<FevReportGraphicTextPath> listFromSuper = super.getListOfGraphicTextPaths();
		graphicList.addAll(listFromSuper);
		return graphicList;
	}
	
	// get the list of name paths that have text block text
	// ====================================================
	public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths() {
		// Same order and prefixes as getListOfGraphicTextPaths, built from the blocks' text block
		// text paths.
		ArrayList<FevReportTextBlockTextPath> textBlockTextList = new ArrayList<FevReportTextBlockTextPath>();

		if (hasLevelHeaderClause) {
			ArrayList<FevReportTextBlockTextPath> headerList = headerClause.getListOfTextBlockTextPaths();
			for(FevReportTextBlockTextPath path : headerList) {
				FevReportTextBlockTextPath mainReportTextBlockTextPath = path.push(-10);
				textBlockTextList.add(mainReportTextBlockTextPath);
			}
		}
		if (hasLevelFooterClause) {
			ArrayList<FevReportTextBlockTextPath> footerList = footerClause.getListOfTextBlockTextPaths();
			for(FevReportTextBlockTextPath path : footerList) {
				FevReportTextBlockTextPath mainReportTextBlockTextPath = path.push(-20);
				textBlockTextList.add(mainReportTextBlockTextPath);
			}
		}
		
		ArrayList<FevReportTextBlockTextPath> listFromSuper = super.getListOfTextBlockTextPaths();
		textBlockTextList.addAll(listFromSuper);
		return textBlockTextList;
	}

	// get graphic text
	// ================
	@Override
	public FevString getGraphicText(
			FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
		// Routes a read by the popped index: -10 or -20 hands the rest of the path, the pair's
		// first element, to the header or footer block. A non-negative index sends the whole path
		// to the superclass. Unlike the list builders, no flag is checked here.
		FevPair<FevReportGraphicTextPath, Integer> pathIndex = reportGraphicTextPath.pop();
		int index = pathIndex.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				return headerClause.getGraphicText(pathIndex.getFirst(), locale);
			case -20:
				return footerClause.getGraphicText(pathIndex.getFirst(), locale);
			default:
				Log.fatal("Unexpected report block path index: %d", index);	
				return null;
			}
		} else {
			return super.getGraphicText(reportGraphicTextPath, locale);
		}
	}

	// get text block text
	// ===================
	public FevString getTextBlockText(
			FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
		// Same routing as getGraphicText for text block text; an unexpected negative index is
		// logged as fatal and null is returned.
		FevPair<FevReportTextBlockTextPath, Integer> pathIndex = reportTextBlockTextPath.pop();
		int index = pathIndex.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				return headerClause.getTextBlockText(pathIndex.getFirst(), locale);
			case -20:
				return footerClause.getTextBlockText(pathIndex.getFirst(), locale);
			default:
				Log.fatal("Unexpected report block path index: %d", index);	
				return null;
			}
		} else {
			return super.getTextBlockText(reportTextBlockTextPath, locale);
		}
	}
	
	// set graphic text
	// ================
	@Override
	public void setGraphicText(
			FevReportGraphicTextPath reportGraphicTextPath,
			FevString graphicText, FevLocale locale) {
		// Same routing for writes; an unexpected negative index is logged as fatal and nothing is
		// set.
		FevPair<FevReportGraphicTextPath, Integer> pathIndex = reportGraphicTextPath.pop();
		int index = pathIndex.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				headerClause.setGraphicText(pathIndex.getFirst(), graphicText, locale);
				break;
			case -20:
				footerClause.setGraphicText(pathIndex.getFirst(), graphicText, locale);
				break;
			default:
				Log.fatal("Unexpected report block path index: %d", index);
				break;
			}
		} else {
			super.setGraphicText(reportGraphicTextPath, graphicText, locale);
		}
	}

	// set text block text
	// ===================
	@Override
	public void setTextBlockText(
			FevReportTextBlockTextPath reportTextBlockTextPath,
			FevString textBlockText, FevLocale locale) {
		// Routes a text block text write the same way, with the popped remainder going to the
		// chosen block and the full path to the superclass.
		FevPair<FevReportTextBlockTextPath, Integer> path = reportTextBlockTextPath.pop();
		int index = path.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				headerClause.setTextBlockText(path.getFirst(), textBlockText, locale);
				break;
			case -20:
				footerClause.setTextBlockText(path.getFirst(), textBlockText, locale);
				break;
			default:
				Log.fatal("Unexpected report block path index: %d", index);
				break;
			}
		} else {
			super.setTextBlockText(reportTextBlockTextPath, textBlockText, locale);
		}
	}

	// Translation methods
	// ===================
	
	@Override
	public void lockTranslatedTextBlockText(
			FevReportTextBlockTextPath reportTextBlockTextPath,
			FevLocale locale, boolean translationIsLocked) {
		// Sets or clears the translation lock for one locale, routed by the popped index exactly
		// as setTextBlockText.
		FevPair<FevReportTextBlockTextPath, Integer> path = reportTextBlockTextPath.pop();
		int index = path.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				headerClause.lockTranslatedTextBlockText(path.getFirst(), locale, translationIsLocked);
				break;
			case -20:
				footerClause.lockTranslatedTextBlockText(path.getFirst(), locale, translationIsLocked);
				break;
			default:
				Log.fatal("Unexpected report block path index: %d", index);
				break;
			}
		} else {
			super.lockTranslatedTextBlockText(reportTextBlockTextPath, locale, translationIsLocked);
		}
	}

	@Override
	public boolean isTranslatedTextBlockTextLocked(
			FevReportTextBlockTextPath reportTextBlockTextPath,
			FevLocale locale) {
		// Reads the translation lock for one locale by the same routing; an unexpected negative
		// index is logged as fatal and false is returned.
		FevPair<FevReportTextBlockTextPath, Integer> path = reportTextBlockTextPath.pop();
		int index = path.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				return headerClause.isTranslatedTextBlockTextLocked(path.getFirst(), locale);
			case -20:
				return footerClause.isTranslatedTextBlockTextLocked(path.getFirst(), locale);
			default:
				Log.fatal("Unexpected report block path index: %d", index);
				return false;
			}
		} else {
			return super.isTranslatedTextBlockTextLocked(reportTextBlockTextPath, locale);
		}
	}

	@Override
	public void lockTranslatedGraphicText(
			FevReportGraphicTextPath reportGraphicTextPath,
			FevLocale locale, boolean translationIsLocked) {
		FevPair<FevReportGraphicTextPath, Integer> path = reportGraphicTextPath.pop();
		// Graphic-text counterpart of lockTranslatedTextBlockText, with the same -10 and -20
		// routing.
		int index = path.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				headerClause.lockTranslatedGraphicText(path.getFirst(), locale, translationIsLocked);
				break;
			case -20:
				footerClause.lockTranslatedGraphicText(path.getFirst(), locale, translationIsLocked);
				break;
			default:
				Log.fatal("Unexpected report block path index: %d", index);
				break;
			}
		} else {
			super.lockTranslatedGraphicText(reportGraphicTextPath, locale, translationIsLocked);
		}
	}

	@Override
	public boolean isTranslatedGraphicTextLocked(
			FevReportGraphicTextPath reportGraphicTextPath,
			FevLocale locale) {
		FevPair<FevReportGraphicTextPath, Integer> path = reportGraphicTextPath.pop();
		// Graphic-text counterpart of isTranslatedTextBlockTextLocked; false is returned after a
		// fatal log for an unexpected negative index.
		int index = path.getSecond();
		
		if (index < 0) {
			switch(index) {
			case -10:
				return headerClause.isTranslatedGraphicTextLocked(path.getFirst(), locale);
			case -20:
				return footerClause.isTranslatedGraphicTextLocked(path.getFirst(), locale);
			default:
				Log.fatal("Unexpected report block path index: %d", index);
				return false;
			}
		} else {
			return super.isTranslatedGraphicTextLocked(reportGraphicTextPath, locale);
		}
	}
}
