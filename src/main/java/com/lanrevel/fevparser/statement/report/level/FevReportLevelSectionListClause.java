/*
 * Holds the ordered sections of one report level and passes most report queries on to each
 * section, combining the answers as "any is true", a maximum, or a joined list. Two boolean flag
 * lists run parallel to the section list, and each list edit here adds or removes at matching
 * indices so all three keep the same length. The singleSection flag picks what the layout shows:
 * only the first section, through the subordinate layout, or the full editable list of sections.
 * Streaming writes a count, each section and then singleSection between handle markers, and
 * reading picks a reader by stored version. Text paths reach into a section by pushing its index
 * onto the path on the way out and popping it on the way back in.
 */
package com.lanrevel.fevparser.statement.report.level;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatementClause;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.report.level.FevReportSectionedLevel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/* Class Relationship:
 * 
 * FevReportLevelSectionListClause:FevReportStatementClause
 * 	Composed of: FevReportLevelSectionClause
 *
 */
public class FevReportLevelSectionListClause extends FevReportStatementClause {
	/**
	 * Version tag for the stream format. Version 1 adds the trailing singleSection boolean, and
	 * readStatementClauseData chooses its reader from getVersion().
	 */
	private final static byte CURRENT_VERSION = 1;
	
	public static final int REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST = 0;
	public static final int REPORT_DISPLAY_CLAUSE_TYPE_FORM_STACK = 1;
	public static final int REPORT_DISPLAY_CLAUSE_TYPE_DETAIL = 2;
	
	/**
	 * Sections in display order. Index i here matches index i in both flag lists and the index
	 * pushed onto text paths for that section.
	 */
	private ArrayList<FevReportLevelSectionClause> sectionClauses;
	/**
	 * True shows only the first section through singleSectionGroup; false shows sectionListGroup.
	 * hasSections also returns true whenever this is false.
	 */
	private boolean singleSection = true;
	
	/**
	 * Per-section flag kept parallel to sectionClauses. Every add, remove, insert and move in this
	 * class changes it at the same index as the section list.
	 */
	private ArrayList<Boolean> sectionEditModeFlags = new ArrayList<Boolean>();
	/**
	 * Per-section flag for whether list operations are shown. It is toggled by the "section"
	 * choice, read by isEditMode, and reset to false on insert, move and read.
	 */
	private ArrayList<Boolean> sectionListOPsDisplayedFlags = new ArrayList<Boolean>();
	
	/**
	 * IDs in this script are resolved by the callbacks below. The two group IDs go to
	 * getGroupVisibilityFromLayoutableObject, the list "sectionClauses" to getNumberInList and
	 * layoutItemInList, the expand, section and addFirstSection choices to the choice handlers,
	 * sectionName to the stateful-text methods, and DynamicFontColor to
	 * getDynamicFontColorFromLayoutableObject.
	 */
	private static final String LAYOUT_SCRIPT =
			"^layout:FevReportSectionListClause^" +
				"^view:init^" + 

					// For a single section, the user only sees the section column clause
					"^group:singleSectionGroup^" +
						"^subordinateLayout:FevReportLevelSectionClause^" +
					"^/group^" +
				
					// When there are multiple sections, the user sees the section list
					"^group:sectionListGroup^" +
						"^List:sectionClauses^" +
							"^empty^  No sections have been set up. ^Choice:addFirstSection:click here to add a section^\n ^/empty^" +
							
							"^each^" +
							"\n" +
								"^group:sectionColorGroup:fontColor;DynamicFontColor^" +
									"^tab:75^^buttonBar:columnBar:T;T;T;T;T^^tab:0^" +
									"^choice:expand:▼;►^ " +
									"^choice:section:Section:useLayoutColor^ " +
									"^dataEntry:sectionName:label:prompt;<unamed section>^" +
								"^/group^" +
								
								// Section list items
								"^group:sectionGroup:indent;2^\n" +
									"^ListItem^" +
								"\n" +
								"^/group^" + 
								
							"^/each^" +
						"^/list^" +
					"^/group^" +
					
				"^/view^" +
			"^/layout^";
	
	// MESSAGE Script
	private static final String MESSAGE_SCRIPT = 
			"^layout:SectionListClauseMessages^" +
				"^view:messages^" +
					"^message:unnamedSection:<unnamed section>^" +
				"^/view^" + 
			"^/layout^";

	
	//////////////////
	// Methods
	
	
	public FevReportLevelSectionListClause(FevStatementElement parentStatementElement) {
		super(parentStatementElement);
		
		// Written as the start and end marker around this clause's data, and checked again on
		// read. The two sides must agree, or the read fails at the marker.
		handle = 11021;
		
		// A newly built clause reports the current version, so writing it produces the version 1
		// layout.
		setVersion(CURRENT_VERSION);
		
		// The list starts empty; layoutSubordinate creates a first section on demand.
		sectionClauses = new ArrayList<FevReportLevelSectionClause>();
	}
	
	public void setSingleSection(boolean singleSection) {
		this.singleSection = singleSection;
	}

	public boolean isSingleSection() {
		return singleSection;
	}

	/**
	 * Only a single-section clause can qualify, and the answer then comes from the first section.
	 * This needs at least one section, because get(0) on an empty ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public boolean isSuitableForAFormReport(FevString formType) {
		if(isSingleSection() == false)
			return false;
		
		return sectionClauses.get(0).isSuitableForAFormReport(formType);
	}

	@Override
	public boolean hasSections() {
		// True as soon as any nested section reports sections of its own. If none does, the answer
		// depends only on the mode: list mode gives true and single mode gives false.
		for(FevReportLevelSectionClause fevReportLevelSection : sectionClauses) {
			if(fevReportLevelSection.hasSections()) {
				return true;
			} 
		}
		
		return !isSingleSection();
	}
	
	public FevString getSectionName(int sectionIndex) {
		return sectionClauses.get(sectionIndex).getSectionName();
	}
	
	public void setSectionName(FevString sectionName, int sectionIndex) {
		sectionClauses.get(sectionIndex).setSectionName(sectionName);
	}
	
	public FevReportLevelSectionClause getSingleSectionClause() {
		// Returns null rather than throwing when there are no sections yet.
		if( (sectionClauses == null) || (sectionClauses.size() == 0)) {
			return null;
		}
		
		return sectionClauses.get(0);
	}
	
	// The parent of this FevReportLevelSectionListClause is either
	// 1) A FevReportDisplayClause
	// 2) A FevReportLevelSectionClause
	
	public boolean parentIsReportDisplayClause() {
		FevParseElement parseElement = getParentParseElement();
		
		// Callers use this test to choose between the two typed parent getters below.
		if(parseElement instanceof FevReportDisplayClause) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Logs a fatal error when the parent is not a display clause. Callers check
	 * parentIsReportDisplayClause first.
	 */
	private FevReportDisplayClause getParentReportDisplayClause() {
		FevParseElement parseElement = getParentParseElement();
		
		if(parseElement instanceof FevReportDisplayClause == false) {
			Log.fatal("Expecting FevReportDisplayClause. Found: %s", parseElement.getClassName());
		}
		
		return (FevReportDisplayClause) parseElement;
	}
	
	/**
	 * Counterpart of getParentReportDisplayClause, used in the else branches after the parent
	 * test.
	 */
	private FevReportLevelSectionClause getParentReportLevelSectionClause() {
		FevParseElement parseElement = getParentParseElement();
		
		if(parseElement instanceof FevReportLevelSectionClause == false) {
			Log.fatal("Expecting FevReportLevelSectionClause. Found: %s", parseElement.getClassName());
		}
		
		return (FevReportLevelSectionClause) parseElement;
	}
	
	
	public FevString getDisplayName() {
		// The name comes from the parent: the display clause's display name, or the enclosing
		// section's name when this list is nested in a section.
		if(parentIsReportDisplayClause())
			return getParentReportDisplayClause().getDisplayName();
		else
			return getParentReportLevelSectionClause().getSectionName();
	}
	
	public ArrayList<FevReportLevelSection> getSections(FevReportSectionedLevel sectionedLevel, FevExecutionContext executionContext) {
		// Builds one runtime section per clause, in list order, so an empty list gives an empty
		// result.
		ArrayList<FevReportLevelSection> sections = new ArrayList<FevReportLevelSection>();
		
		for(FevReportLevelSectionClause sectionClause : sectionClauses) {
			FevReportLevelSection section = sectionClause.getReportLevelSection(sectionedLevel, executionContext);
			sections.add(section);
		}

		return sections;
	}
	
	public int getCharactersPerLine() {
		// Delegates to the owning report statement; none of the sections is consulted here.
		return getParentReportStatement().getNumberNominalCharactersPerLine();
	}
	
	public int getMinimumCharacterPerLine(FevDBState dbState) {
		// The widest requirement among the sections wins. For example, sections needing 40 and 62
		// give 62, and no sections give 0.
		int minimumCharactersPerLine = 0;
		
		for(FevReportLevelSectionClause section : sectionClauses) {
			int minimumInSection = section.getMinimumCharactersPerLine(dbState);
			minimumCharactersPerLine = Math.max(minimumCharactersPerLine, minimumInSection);
 		}
		
		return minimumCharactersPerLine;
	}
	
	@Override
	public void reportWidthHasChanged() {
		// Each section is told about the change; this clause keeps no width of its own.
		for(FevReportLevelSectionClause sectionClause : sectionClauses) {
			sectionClause.reportWidthHasChanged();
		}
	}

	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		// Passes the master form database version down to every section unchanged.
		for(FevReportLevelSectionClause sectionClause : sectionClauses) {
			sectionClause.fixMasterFormVersions(masterFormDBVersion);
		}
	}

	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		// True if any section depends on the field, and the loop stops at the first one that does.
		for(FevReportLevelSectionClause sectionClause : sectionClauses) {	
			if(sectionClause.isDependentOn(formType, fieldIndex, dbState) == true) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
		// Reports only the first dependent section, wrapped with this clause's description.
		// Returns null when no section depends on the field.
		for(FevReportLevelSectionClause sectionClause : sectionClauses) {	
			if(sectionClause.isDependentOn(formType, fieldIndex, dbState) == true) {
				return new FevParseTraceInfo(this.getDescription(), sectionClause);
			}
		}
		
		return null;
	}
	
	@Override
	public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> columnITextBlockTermInfos, FevDBState dbState) {
		// Every section appends to the same shared list, in section order.
		for(FevReportLevelSectionClause reportLevelSectionClause : sectionClauses) {
			reportLevelSectionClause.gatherColumnInfo(columnITextBlockTermInfos, dbState);
		}
	}
	
	@Override
	public void setupColumns(FevParseContext parseContext, ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos) {
		// Each section sets up its columns from the same shared info list.
		for(FevReportLevelSectionClause reportLevelSectionClause : sectionClauses) {
			reportLevelSectionClause.setupColumns(parseContext, columnTextBlockTermInfos);
		}
	}
	

	@Override
	public boolean columnOverlaps(int columnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
		// True if the proposed column span overlaps in any section; the loop stops at the first
		// overlap.
		for(FevReportLevelSectionClause reportLevelSectionClause : sectionClauses) {
			if(reportLevelSectionClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState) == true)
				return true;
		}		
		
		return false;
	}
	
	
	@Override
	public boolean columnOverlapsFields(int testColumnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
		// Same any-section rule as columnOverlaps, using each section's field overlap check.
		for(FevReportLevelSectionClause reportLevelSectionClause : sectionClauses) {
			if(reportLevelSectionClause.columnOverlapsFields(testColumnPosition, width, textBlockTerm, dbState) == true)
				return true;
		}		
		
		return false;
	}
	
	@Override
	public int getMaxColumnIndex() {
		// Starting at -1 means an empty list reports -1. For example, sections with maxima 3 and 7
		// give 7.
		int maxColumnID = -1;
		
		for(FevReportLevelSectionClause reportLevelSectionClause : sectionClauses) {
			maxColumnID = Math.max(maxColumnID, reportLevelSectionClause.getMaxColumnIndex());
		}		
		
		return maxColumnID;
 	}
	
	@Override
	public int getNumberLevels() {
		// Deepest section wins, and an empty list gives 0.
		int numberLevels = 0;
		
		for(FevReportLevelSectionClause reportLevelSectionClause : sectionClauses) {
			numberLevels = Math.max(numberLevels, reportLevelSectionClause.getNumberLevels());
		}		
		
		return numberLevels;
	}

	@Override
	public int getReportDepthOfClause() {
		// Depth is not stored here; it is taken from whichever kind of parent owns this list.
		if(parentIsReportDisplayClause())
			return getParentReportDisplayClause().getReportDepthOfClause();
		else 
			return getParentReportLevelSectionClause().getReportDepthOfClause();
	}	

	@Override
	public int getDisplayDepthOfClause() {
		// Same parent dispatch as getReportDepthOfClause, for display depth.
		if(parentIsReportDisplayClause())
			return getParentReportDisplayClause().getDisplayDepthOfClause();
		else 
			return getParentReportLevelSectionClause().getDisplayDepthOfClause();
	}
	
	@Override
	public FevReportLevelSectionListClause copy(FevParseElement parentParseElement) {
		// The parent must be a FevStatementElement, or the cast throws ClassCastException.
		FevReportLevelSectionListClause copy = new FevReportLevelSectionListClause((FevStatementElement) parentParseElement);
		copy.copyData(this);
		return copy;
	}
	
	public void copyData(FevReportLevelSectionListClause source) {
		// Sections are copied with this clause as their new parent. The flag lists are rebuilt, so
		// the source and the copy never share a list object.
		super.copyData(source);
		
		sectionClauses = new ArrayList<FevReportLevelSectionClause>();
		
		for(FevReportLevelSectionClause sectionClause : source.sectionClauses) {
			sectionClauses.add(sectionClause.copy(this));
		}
		
		sectionEditModeFlags = new ArrayList<Boolean>();
		
		for(Boolean editFlag : source.sectionEditModeFlags) {
			sectionEditModeFlags.add(editFlag);
		}
		
		sectionListOPsDisplayedFlags = new ArrayList<Boolean>();
				
		for(Boolean listOpDisplayedFlag : source.sectionListOPsDisplayedFlags) {
			sectionListOPsDisplayedFlags.add(listOpDisplayedFlag);
		}
				
		singleSection = source.singleSection;
	}
	
	//////////////////////////////
	// Input / Output streaming
	
	@Override
	public void writeStatementClauseData(FevOutputStream out) throws FevStreamException {
		// Order on the stream: start marker, section count, each section, singleSection, end
		// marker. Both readers must follow this order.
		out.writeHandleStartMarker(handle);
		
		// Write section clauses
		out.writeInt(sectionClauses.size());
		
		for(int columnIndex = 0; columnIndex < sectionClauses.size(); columnIndex++) {
			(sectionClauses.get(columnIndex)).write(out);
		}
		
		// Only read back from version 1 on.
		out.writeBoolean(singleSection);
				
		out.writeHandleEndMarker(handle);
	}
	
	@Override
	public void readStatementClauseData(FevInputStream in) throws FevStreamException {
		// Version 0 streams have no singleSection value, so that path leaves the field as it was,
		// which is true on a fresh object. Setting the current version afterwards makes the next
		// write use the version 1 layout.
		switch(getVersion()) {
			case 0: readStatementClauseData_V0(in);
			break;
			
			case 1: readStatementClauseData_V1(in);
			break;
			
			default: Log.fatal("Unknown version for FevReportLevetSectionListClause: %d", getVersion());
		}
		
		setVersion(CURRENT_VERSION);
	}
	
	
	public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException {
		// Replaces all three lists and adds a false pair of flags for each section read, so the
		// parallel lengths hold after loading.
		in.readHandleStartMarker(handle);
		
		// Read display clauses
		sectionClauses = new ArrayList<FevReportLevelSectionClause>();
		
		sectionListOPsDisplayedFlags = new ArrayList<Boolean>();
		
		sectionEditModeFlags = new ArrayList<Boolean>();
		
		
		// This count is the number written by writeStatementClauseData and sets how many sections
		// are built from the stream.
		int numberOfDisplayClauses = in.readInt();
		
		for(int columnIndex = 0; columnIndex < numberOfDisplayClauses; columnIndex++) {
			FevReportLevelSectionClause columnClause =  FevReportLevelSectionClause.constructFevReportDisplayClauseFromInputStream(this, in);
			sectionClauses.add(columnClause);
			
			sectionListOPsDisplayedFlags.add(false);
			sectionEditModeFlags.add(false);
		}
		
		in.readHandleEndMarker(handle);
	}	

	public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException {
		// Same as the version 0 reader, but singleSection is read after the sections, matching
		// where writeStatementClauseData puts it.
		in.readHandleStartMarker(handle);
		
		// Read display clauses
		sectionClauses = new ArrayList<FevReportLevelSectionClause>();
		
		sectionListOPsDisplayedFlags = new ArrayList<Boolean>();
		
		sectionEditModeFlags = new ArrayList<Boolean>();
		
		
		int numberOfDisplayClauses = in.readInt();
		
		for(int columnIndex = 0; columnIndex < numberOfDisplayClauses; columnIndex++) {
			FevReportLevelSectionClause columnClause =  FevReportLevelSectionClause.constructFevReportDisplayClauseFromInputStream(this, in);
			sectionClauses.add(columnClause);
			
			sectionListOPsDisplayedFlags.add(false);
			sectionEditModeFlags.add(false);
		}
		
		// Must come after the section loop and before the end marker, as on write.
		singleSection = in.readBoolean();
		
		in.readHandleEndMarker(handle);
	}	
	
	
	
	public static FevReportLevelSectionListClause constructFevReportColumnListClauseFromInputStream(FevStatementElement parentStatementElement, FevInputStream in) throws FevStreamException {
		// Reads whatever clause type the stream holds, then checks that it is this class before
		// casting.
		FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);
		
		if(statementClause instanceof FevReportLevelSectionListClause == false) {
			Log.fatal("Expecting FevReportDisplayClause: Found: %s", statementClause.getClassName());
		} 
		
		return (FevReportLevelSectionListClause) statementClause;
	}
	
	
	
	
	/////////////////////////////////
	// Layout
	
	public static FevString getStaticLayoutScript() {
		// Each call wraps the shared script constant in a new FevString.
		return new FevString(LAYOUT_SCRIPT);
	}
	
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	private void checkColumnIndex(int columnIndex) {
		// The valid range is 0 to size minus 1. With an empty list the message shows [0,-1].
		if( (columnIndex < 0) || (columnIndex >= sectionClauses.size()) ) {
			Log.fatal("Invalid list index for drawer list: %d should be in [0,%d].", columnIndex, sectionClauses.size() - 1);
		}
	}
	
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// sectionColorGroup is always shown. The single and list groups are opposites, so only one
		// of them is visible for a given singleSection value.
		if(groupID.equalsIgnoreCase("sectionColorGroup")) {
			return true;
			
		} else if(groupID.equalsIgnoreCase("singleSectionGroup")) {
			return singleSection;
			
		} else if(groupID.equalsIgnoreCase("sectionListGroup")) {
			return !singleSection;
			
		} else if(groupID.equalsIgnoreCase("sectionGroup")) {		
			// If this section is expanded then the group is visible. Otherwise if not expanded then the column group
			// is not visible.
			
			return sectionClauses.get(parseContext.getCurrentListMemberIndex()).isExpanded();
			
		} else {
			Log.fatal("Unknown groupID: %s", groupID);
		}
		
		return false;
	}
	
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Returns the name of the section at the parse context's current list index.
		if(proxyName.equalsIgnoreCase("~section name~")) {
			return getSectionName(parseContext.getCurrentListMemberIndex());
		} else {
			Log.fatal("Unknown proxy: %s", proxyName);
		}
		
		return null;
	}
	
	@Override 
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if(stateID.equalsIgnoreCase("expand")) {
			// The returned value is the index of the label in the expand choice: 0 for the first
			// label when the section is expanded, 1 for the second when it is collapsed.
			int listIndex = parseContext.getCurrentListMemberIndex();
						
			return sectionClauses.get(listIndex).isExpanded() ? 0 : 1;
			
		} else if(stateID.equalsIgnoreCase("addFirstSection")) {
			// addFirstSection and section each have a single state, so both always report 0.
			return 0;
			
		}
		
		if(stateID.equalsIgnoreCase("section")) {
			return 0;
		}
		
		Log.fatal("Unknown state id for getting choice value: %s", stateID);
		return -1;
	}
	
	
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		// The list member index is read before the branches, because the expand and section
		// branches need to know which section was clicked.
		String stateID = choiceStateObject.getID();
		
		int listMemberIndex = parseContext.getCurrentListMemberIndex();
		
		if(stateID.equalsIgnoreCase("expand")) {
			// Toggles the clicked section and also this clause's own expanded flag, then hides
			// list operations on every section.
			sectionClauses.get(listMemberIndex).toggleExpanded();
			setExpanded(!isExpanded());
			
			turnOffAllColumnListOpsDisplayedFlags();

			return FevEditingMessages.NO_MESSAGE; 
			
		} else if(stateID.equalsIgnoreCase("addFirstSection")) {
			// Add a first section clause to this report display clause
			FevReportLevelSectionClause sectionClause = new FevReportLevelSectionClause(this);
			// Grows all three lists by one, with false flags inserted at the front.
			sectionClauses.add(sectionClause);
			
			sectionEditModeFlags.add(0, false);
			sectionListOPsDisplayedFlags.add(0, false);	
			
			return FevEditingMessages.NO_MESSAGE; 
			
		}
		
		if(stateID.equalsIgnoreCase("section")) {
			// Only list mode reacts. Clicking toggles this section's list-operations flag and
			// clears all the others, so at most one section shows list operations at a time.
			if(singleSection == false) {
				boolean editMode = sectionListOPsDisplayedFlags.get(listMemberIndex);
				sectionListOPsDisplayedFlags.set(listMemberIndex, !editMode);
				turnOffSectionListOpsDisplayedForAllButThis(listMemberIndex);
				
				collapseAll();
			}
			
			return FevEditingMessages.NO_MESSAGE; 
		}
	
		
		Log.fatal("Unknown state id for getting choice value: %s", stateID);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if(stateID.equalsIgnoreCase("sectionName")) {
			// Hands out the name editor state of the section at the current list index.
			return sectionClauses.get(parseContext.getCurrentListMemberIndex()).getSectionNameStatefulText();
		} else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
		
		return null;
	}
	
	@Override
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
		if(dataEntryStateObject.getID().equalsIgnoreCase("sectionName")) {
			// Stores the edited name state back into the section at the current list index.
			sectionClauses.get(parseContext.getCurrentListMemberIndex()).setSectionNameStatefulText(statefulText);
		} else {
			Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
			return null;
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	private void collapseAll() {
	}

	/**
	 * Clears the list-operations flag at every index except the excluded one. For example, with
	 * size 3 and excluded index 1, flags 0 and 2 become false.
	 */
	private void turnOffSectionListOpsDisplayedForAllButThis(int excludedColumnIndex) {
		for(int columnIndex = 0; columnIndex < sectionClauses.size(); columnIndex++) {
			if(columnIndex != excludedColumnIndex) {
				sectionListOPsDisplayedFlags.set(columnIndex, false);
			}
		}
	}
	
	private void turnOffAllColumnListOpsDisplayedFlags() {
		// Passing -1 matches no index, so every flag is cleared.
		turnOffSectionListOpsDisplayedForAllButThis(-1);
	}
	
	@Override
	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex) {
		String stateID = listState.getID();
		
		if(stateID.equalsIgnoreCase("sectionClauses")) { 
			// Checks the index first, then the section adds its own layout state under this list
			// item.
			checkColumnIndex(itemIndex);
				
			// Layout this list item
			sectionClauses.get(itemIndex).addStateToLayout(layout);
			
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}    
	
	@Override
	public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
		// Checks that the request is for the "sectionClauses" list before reporting the count.
		checkID(listState, "sectionClauses");
		
		return sectionClauses.size();
	}
	
	@Override
	public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int sectionIndex) {
		checkID(listState, "sectionClauses");
		checkColumnIndex(sectionIndex);
	
		// List operations show only when the flag is set and the section is collapsed. A section
		// with its flag set but expanded gives false.
		return sectionListOPsDisplayedFlags.get(sectionIndex) && (sectionClauses.get(sectionIndex).isExpanded() == false);
	}
	
	@Override
	public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int sectionIndex) {
		checkID(listState, "sectionClauses");
		checkColumnIndex(sectionIndex);
	
		// The same index is removed from all three lists to keep them aligned.
		sectionClauses.remove(sectionIndex);
		
		sectionEditModeFlags.remove(sectionIndex);
		sectionListOPsDisplayedFlags.remove(sectionIndex);
						
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int sectionIndex) {
		checkID(listState, "sectionClauses");
		checkColumnIndex(sectionIndex);
			
		FevReportLevelSectionClause sectionClause = new FevReportLevelSectionClause(this);
		
		// The old section at this index shifts to index + 1. Its edit flag is then cleared at that
		// new position, after the new false entry is inserted.
		sectionClauses.add(sectionIndex, sectionClause);
		
		sectionEditModeFlags.add(sectionIndex, false);
		sectionEditModeFlags.set(sectionIndex + 1, false);
		
		sectionListOPsDisplayedFlags.add(sectionIndex, false);
				
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int sectionIndex) {
		checkID(listState, "sectionClauses");
		checkColumnIndex(sectionIndex);
		
		FevReportLevelSectionClause sectionClause = new FevReportLevelSectionClause(this);
		
		// For example, index 2 in a list of 3 puts the new section at index 3, the end of the
		// list. The flag at the original index is cleared.
		sectionClauses.add(sectionIndex + 1, sectionClause);
		
		sectionEditModeFlags.set(sectionIndex, false);
		sectionEditModeFlags.add(sectionIndex + 1, false);
		
		sectionListOPsDisplayedFlags.add(sectionIndex + 1, false);
			
		return FevEditingMessages.NO_MESSAGE;
	}	
	
	@Override
	public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int sectionIndex) {
		checkID(listState, "sectionClauses");
		checkColumnIndex(sectionIndex);
		
		// sectionIndex must be at least 1, since adding at -1 throws IndexOutOfBoundsException.
		// The moved entry's flags are reset to false rather than carried along.
		FevReportLevelSectionClause colum = sectionClauses.remove(sectionIndex);
		
		sectionClauses.add(sectionIndex - 1, colum);
		
		sectionEditModeFlags.remove(sectionIndex);
		sectionEditModeFlags.add(sectionIndex - 1, false);
		
		sectionListOPsDisplayedFlags.remove(sectionIndex);
		sectionListOPsDisplayedFlags.add(sectionIndex - 1, false);			
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int sectionIndex) {
		String stateID = listState.getID();
		
		if(stateID.equalsIgnoreCase("sectionClauses")) {
			// After the removal the list has size - 1 elements, so sectionIndex must be at most
			// size - 2. For example, size 3 and index 1 reinserts at 2, the end. The flags reset
			// as in moveUp.
			checkColumnIndex(sectionIndex);
			
			FevReportLevelSectionClause sectionClause = sectionClauses.remove(sectionIndex);
				
			sectionClauses.add(sectionIndex + 1, sectionClause);
			
			sectionEditModeFlags.remove(sectionIndex);
			sectionEditModeFlags.add(sectionIndex + 1, false);
			
			sectionListOPsDisplayedFlags.remove(sectionIndex);
			sectionListOPsDisplayedFlags.add(sectionIndex + 1, false);
				
			
		} else {
			Log.fatal("Unknown state id: %s", stateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		if(subordinateID.equalsIgnoreCase("FevReportLevelSectionClause")) { 
			// Single mode needs a section to show, so one is created on demand, with false flags
			// added to keep the lists aligned.
			if(sectionClauses.size() == 0) {
				FevReportLevelSectionClause reportLevelSectionClause = null;
				
				// Need to provide an empty section clause.
				
				FevParseElement parentParseElement = getParentParseElement();
				
				// Both accepted parent types build the same empty section with this clause as its
				// parent.
				if(parentParseElement instanceof FevReportDisplayClause) {
					reportLevelSectionClause = new FevReportLevelSectionClause(this);
				} else if(parentParseElement instanceof FevReportLevelSectionClause) {
					reportLevelSectionClause = new FevReportLevelSectionClause(this);
				} else {
					Log.fatal("Expecting either FevReportStatement or FevReportLevelSectionClause. Found: %s", getParentParseElement().getClassName());
				}
				
				sectionClauses.add(reportLevelSectionClause);
				
				sectionEditModeFlags.add(false);
				sectionListOPsDisplayedFlags.add(false);				
			}
			
			// Only the first section is shown in single mode; any later sections are not laid out
			// here.
			sectionClauses.get(0).addStateToLayout(layout);
			
		} else {
			Log.fatal("Unknown subordinate ID: %s", subordinateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevColor getDynamicFontColorFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// The color level is one deeper than this clause's display depth, and one less for
		// "sectionChoiceGroup". For example, display depth 2 gives color level 3, or 2 for that
		// group.
		int levelDepth = getDisplayDepthOfClause() + 1;
		
		
		if(stateID.equalsIgnoreCase("sectionChoiceGroup")) {
			levelDepth--;
		}
		
		return FevColor.getReportLevelColor(levelDepth);
	}	
	
	
	//////////////////////////////////////////////////////////////////////
	// For identifying graphic text based on indexed position  
	
	@Override
	public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths() {
		ArrayList<FevReportGraphicTextPath> graphicTextPaths = new ArrayList<FevReportGraphicTextPath>();
		
		// Sections are visited in ascending order, and each path a section returns gets its
		// section index pushed on. For example, path p from section 1 becomes p.push(1).
		for(int sectionClauseIndex = 0; sectionClauseIndex < sectionClauses.size(); sectionClauseIndex++) {
			FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(sectionClauseIndex);

			ArrayList<FevReportGraphicTextPath> graphicTextPathsForClause = reportLevelSectionClause.getListOfGraphicTextPaths();
			
			for(FevReportGraphicTextPath reportGraphicTextPath : graphicTextPathsForClause) {
				FevReportGraphicTextPath pushedGraphicTextPath = reportGraphicTextPath.push(sectionClauseIndex);
				graphicTextPaths.add(pushedGraphicTextPath);
			}
		}
		
		return graphicTextPaths;
	}

	@Override
	public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths() {
		ArrayList<FevReportTextBlockTextPath> textBlockTextPaths = new ArrayList<FevReportTextBlockTextPath>();
		
		for(int sectionClauseIndex = 0; sectionClauseIndex < sectionClauses.size(); sectionClauseIndex++) {
			FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(sectionClauseIndex);

			ArrayList<FevReportTextBlockTextPath> textBlockTextPathsForClause = reportLevelSectionClause.getListOfTextBlockTextPaths();
			
			for(FevReportTextBlockTextPath reportTextBlockTextPath : textBlockTextPathsForClause) {
				FevReportTextBlockTextPath pushedTextBlockTextPath = reportTextBlockTextPath.push(sectionClauseIndex);
				textBlockTextPaths.add(pushedTextBlockTextPath);
			}
		}
		
		return textBlockTextPaths;
	}
	
	
	public FevString getNameOfPathToGraphicText(FevReportGraphicTextPath reportGraphicTextPath) {
		// Pops the section index pushed by getListOfGraphicTextPaths and hands the rest of the
		// path to that section. A negative index logs a fatal error and returns null.
		FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
		int index = graphicPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
			return null;
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		return reportLevelSectionClause.getNameOfPathToGraphicText(graphicPair.getFirst());
	}

	public FevString getNameOfPathToTextBlockTextText(FevReportTextBlockTextPath reportTextBlockTextPath) {
		// Text-block counterpart of getNameOfPathToGraphicText, with the same pop-then-delegate
		// steps.
		FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
		int index = textBlockTextPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
			return null;
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		return reportLevelSectionClause.getNameOfPathToTextBlockTextText(textBlockTextPair.getFirst());
	}
	
	@Override
	public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
		// The popped index selects the section, which resolves the remaining path for the given
		// locale.
		FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
		int index = graphicPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
			return null;
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		return reportLevelSectionClause.getGraphicText(graphicPair.getFirst(), locale);
	}
	
	@Override
	public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
		// The popped index selects the section, which returns the text-block text for the
		// remaining path and locale.
		FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
		int index = textBlockTextPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
			return null;
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		return reportLevelSectionClause.getTextBlockText(textBlockTextPair.getFirst(), locale);
	}
	

	
	@Override
	public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevString graphicText, FevLocale locale) {
		// Routes the write to the section named by the popped index; the section stores the text
		// for the given locale.
		FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
		int index = graphicPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		reportLevelSectionClause.setGraphicText(graphicPair.getFirst(), graphicText, locale);
	}
	

	@Override
	public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevString textBlockText, FevLocale locale) {
		// Same pop-and-route as setGraphicText, for text-block text.
		FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
		int index = textBlockTextPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		reportLevelSectionClause.setTextBlockText(textBlockTextPair.getFirst(), textBlockText, locale);
	}

	@Override
	public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked) {
		// The lock state is set by the section at the popped index, for the given locale only.
		FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
		int index = textBlockTextPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		reportLevelSectionClause.lockTranslatedTextBlockText(textBlockTextPair.getFirst(), locale, locked);
	}
	
	
	@Override
	public boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
		// Reads the lock state from the section at the popped index.
		FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
		int index = textBlockTextPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		return reportLevelSectionClause.isTranslatedTextBlockTextLocked(textBlockTextPair.getFirst(), locale);
	}	
	
	
	@Override
	public void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked) {
		// Graphic-text version of lockTranslatedTextBlockText, routed by the popped index.
		FevPair<FevReportGraphicTextPath, Integer> textBlockTextPair = reportGraphicTextPath.pop();
		int index = textBlockTextPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		reportLevelSectionClause.lockTranslatedGraphicText(textBlockTextPair.getFirst(), locale, locked);
	}
	
	
	@Override
	public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
		// Reads the graphic-text lock from the section at the popped index.
		FevPair<FevReportGraphicTextPath, Integer> textBlockTextPair = reportGraphicTextPath.pop();
		int index = textBlockTextPair.getSecond();
		
		if(index < 0) {
			Log.fatal("Unexpected index: %d", index);
		}
		
		FevReportLevelSectionClause reportLevelSectionClause = sectionClauses.get(index);
		
		return reportLevelSectionClause.isTranslatedGraphicTextLocked(textBlockTextPair.getFirst(), locale);
	}	
	
	
	//////////////////////////////////////////////////////////////////////
	// Messages
	
	public static FevString getStaticMessageScript() {
		// The script defines the placeholder text used for an unnamed section.
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID() {
		// Must match the layout name declared at the top of MESSAGE_SCRIPT.
		return "SectionListClauseMessages";
	}

}
