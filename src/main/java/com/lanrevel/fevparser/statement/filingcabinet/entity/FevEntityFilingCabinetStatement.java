/*
 * Defines a script statement that, when run locally, opens an entity filing cabinet on the office
 * desk, built from an ordered list of drawer clauses. It also serves as the editor model for that
 * statement. The layout system calls the choice, proxy, group, stateful-text and list callbacks to
 * draw and change the cabinet name, the column count and the drawers. Text-path, dependency and
 * version calls are passed down to the drawer clauses, with the drawer index as the first step of
 * each path. drawerListOpsDisplayedFlags is a per-drawer edit flag list that every mutating method
 * keeps the same length as drawers, and it is rebuilt rather than persisted.
 */
package com.lanrevel.fevparser.statement.filingcabinet.entity;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.cabinet.FevEntityFilingCabinet;
import com.lanrevel.fevgdi.cabinet.FevEntityFilingDrawerContents;
import com.lanrevel.fevgdi.cabinet.FevFilingDrawerContents;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevEntityFilingCabinetStatement extends FevStatement
{
	/**
	 * Version stamped on each new statement through setVersion.
	 */
	private static final byte CURRENT_VERSION = 0;
	
	private static final int ENTITY_FILING_CABINET_DEFAULT_NUMBER_COLUMNS = 3;
	private static final int ENTITY_FILING_CABINET_DEFAULT_NUMBER_DRAWERS = 3;

	private FevStatefulText cabinetNameStatefulText;
	private int numberColumns;
	private ArrayList<FevEntityDrawerClause> drawers; // FevEntityDrawerClause
	private ArrayList<Boolean> drawerListOpsDisplayedFlags;
	private boolean showDrawerList = false;
	private boolean defaultEntityFilingCabinet;
	private int entityDrawerUniqueErrorMessageID = 0;
	
	/**
	 * Placement and scale given to the cabinet panel that execute puts on the desk.
	 */
	private static final double DEFAULT_SCALE_FACTOR = 0.2;
	private static final int DEFAULT_X_POSITION = 0;
	private static final int DEFAULT_Y_POSITION = 0;
	/**
	 * Base error-message ID that setUpNonPersistentState gives the statement after a read, which
	 * drawer IDs are then offset from.
	 */
	private static final int ENTITY_FILING_CABINET_UNIQUE_ERROR_MESSAGE_ID = 1000;
	
	/**
	 * Each new statement starts with one drawer, so the first-drawer methods have a drawer at
	 * index 0. Adding that drawer uses up one offset from the drawer error-ID counter.
	 */
	public FevEntityFilingCabinetStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		this.cabinetNameStatefulText = new FevStatefulText(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EntityFilingCabinetName"), 0);
		this.numberColumns = ENTITY_FILING_CABINET_DEFAULT_NUMBER_COLUMNS;
		this.drawers = new ArrayList<FevEntityDrawerClause>();
		setVersion(CURRENT_VERSION);
		// Marker value that writeStatementData and readStatementData place around the serialized
		// data.
		handle = 20007;
		this.drawerListOpsDisplayedFlags = new ArrayList<Boolean>();
		this.defaultEntityFilingCabinet = false;
		addFirstDrawer();
	}
			
	@Override
	public FevString getLayoutScript()
	{
		return getStaticLayoutScript();
	}
	
	/**
	 * Appends three drawers to whatever drawers exist, so a cabinet fresh from the constructor
	 * ends up with four. Each label is the message prefix followed by i + 1, which gives suffixes
	 * 1, 2 and 3. Each new drawer also gets a cleared edit flag, which keeps the flag list aligned
	 * with drawers.
	 */
	public void configureDefaultEntityFilingCabinet()
	{
		FevString defaultEntityDrawerLabel = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), 
				"DefaultEntityDrawerLabelPrefix");
		
		for (int i = 0; i < ENTITY_FILING_CABINET_DEFAULT_NUMBER_DRAWERS; i++)
		{
			FevEntityDrawerClause drawerClause = new FevEntityDrawerClause(this);
			drawerClause.setUniqueErrorMessageID(getEntityDrawerUniqueErrorMessageID());
			FevString defaultDrawerLabel = defaultEntityDrawerLabel.concat(new FevString(i + 1));
			drawerClause.setLabelCursoredText(new FevStatefulText(defaultDrawerLabel, 0));
			this.drawers.add(drawerClause);
			this.drawerListOpsDisplayedFlags.add(false);
		}
		this.defaultEntityFilingCabinet = true;
	}

	/**
	 * The first-drawer methods read drawers.get(0), which throws IndexOutOfBoundsException if
	 * every drawer has been deleted.
	 */
	public ArrayList<FevString> getFormTypesOfFirstDrawer(FevDBState dbState)
	{
		FevEntityDrawerClause entityDrawerClause = this.drawers.get(0);
		return(entityDrawerClause.getFormTypes(dbState));
	}
	
	public FevColor getThemeColorOfFirstDrawer()
	{
		FevEntityDrawerClause entityDrawerClause = this.drawers.get(0);
		return(entityDrawerClause.getThemColorOfFirstFolder());
	}
	
	public void addDefaultFolderClauseForMasterFormIfOneNotAlreadyThere(FevMasterForm masterForm)
	{
		FevEntityDrawerClause entityDrawerClause = this.drawers.get(0);
		entityDrawerClause.addDefaultFolderForMasterFormIfOneNotAlreadyThere(masterForm);
	}

	public boolean isDefaultEntityFilingCabinet()
	{
		return defaultEntityFilingCabinet;
	}
	
	public void setDefaultEntityFilingCabinet(boolean defaultEntityFilingCabinet)
	{
		this.defaultEntityFilingCabinet = defaultEntityFilingCabinet;
	}
	
	/**
	 * A text path reaching this statement has a drawer index on top. peek selects the drawer and
	 * the popped remainder is handed to that drawer. This undoes the push done in
	 * getPathsToTextBlockText and getPathsToGraphicText.
	 */
	public FevString getSourceText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		return(drawers.get(index).getSourceText(parseElementTextPath.pop(), locale));
	}
	
	public FevString getTargetText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		return(drawers.get(index).getTargetText(parseElementTextPath.pop(), locale));
	}
	
	public void setTranslatedText(FevParseElementTextPath parseElementTextPath, FevString translatedText, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		drawers.get(index).setTranslatedText(parseElementTextPath.pop(), translatedText, locale);
	}
	
	public boolean hasTextFor(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		return(drawers.get(index).hasTextFor(parseElementTextPath.pop(), locale));
	}
	
	/**
	 * Gathers each drawer's paths and pushes that drawer's index onto each one. For example, a
	 * path from drawer 2 comes back with 2 on top, which getSourceText later peeks to find that
	 * drawer again.
	 */
	public ArrayList<FevParseElementTextPath> getPathsToTextBlockText() 
	{
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
		
		for (int i = 0; i < drawers.size(); i++)
		{
			FevEntityDrawerClause entityDrawerClause = drawers.get(i);
			
			ArrayList<FevParseElementTextPath> entityDrawerPaths = entityDrawerClause.getPathsToTextBlockText();
			
			if (entityDrawerPaths.size() > 0)
			{
				for (FevParseElementTextPath path : entityDrawerPaths)
				{
					FevParseElementTextPath updatedTextPath = path.push(i);
					paths.add(updatedTextPath);
				}
			}
		}
		
		return paths;
	}

	public ArrayList<FevParseElementTextPath> getPathsToGraphicText()
	{
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
		
		for (int i = 0; i < drawers.size(); i++)
		{
			FevEntityDrawerClause entityDrawerClause = drawers.get(i);
			
			ArrayList<FevParseElementTextPath> entityDrawerPaths = entityDrawerClause.getPathsToGraphicText();
			
			if (entityDrawerPaths.size() > 0)
			{
				for (FevParseElementTextPath path : entityDrawerPaths)
				{
					FevParseElementTextPath updatedTextPath = path.push(i);
					paths.add(updatedTextPath);
				}
			}
		}
		
		return paths;
	}
	
	/**
	 * Each drawer builds its own contents from the execution context. Then the cabinet is built
	 * and added to the office while the GDI lock is held.
	 */
	public void execute(FevExecutionContext executionContext)
	{	
		if (FevMain.getFevMain().isCentralExecution())
			Log.fatal("Entity filing cabinet statement2 can only run on the local");
		
		ArrayList<FevFilingDrawerContents> drawerContents = new ArrayList<FevFilingDrawerContents>();

		int periodIndex = executionContext.getDBState().getPeriodIndex();
		// One lock state, taken from the fiscal calendar for the context's period, is applied to
		// every drawer's contents.
		boolean locked = FevLocalMain.getLocalMain().returnFiscalCalendar().isPeriodLocked(periodIndex);

		// Build drawers.
		for (FevEntityDrawerClause entityDrawerClause : drawers)
		{
			FevEntityFilingDrawerContents entityFilingDrawerContents = entityDrawerClause.getEntityFilingDrawerContents(executionContext);
			entityFilingDrawerContents.setLocked(locked);
			drawerContents.add(entityFilingDrawerContents);
		}

		// Open new filing cabinet on desk.
		FevEventHandler.seizeGDILockIfNecessary();
		// The finally block releases the GDI lock even if building or adding the cabinet throws.
		try
		{
			FevEntityFilingCabinet entityCabinet = new FevEntityFilingCabinet(FevLocalMain.getLocalMain().getFevOffice(), 
					cabinetNameStatefulText.getText(), numberColumns, drawerContents);
			entityCabinet.setPosition(DEFAULT_X_POSITION, DEFAULT_Y_POSITION);
			entityCabinet.setScaleFactor(DEFAULT_SCALE_FACTOR);
			entityCabinet.setIDString(new FevString("filing cabinet"));
			FevLocalMain.getLocalMain().getFevOffice().addManagedClerkedSubPanel(entityCabinet);
		}
		finally
		{
			FevEventHandler.releaseGDILock();
		}
	}

	public void fixMasterFormVersions(long masterFormDBVersion)
	{
		for (FevEntityDrawerClause drawer : drawers)
			drawer.fixMasterFormVersions(masterFormDBVersion);
	}
	
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
	{
		// Are any drawers dependent?
		for (FevEntityDrawerClause drawer : drawers)
			if (drawer.isDependentOn(formType, fieldIndex, dbState))
				return true;
		
		return false;
	}
	
	/**
	 * Returns trace info naming the first drawer, in list order, that depends on the field.
	 * Returns null when no drawer does, which matches isDependentOn returning false.
	 */
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
	{
		// Are any drawers dependent?
		for (FevEntityDrawerClause drawer : drawers)
			if (drawer.isDependentOn(formType, fieldIndex, dbState))
				return new FevParseTraceInfo(getDescription(), drawer);

		return null;
	}
	
	/**
	 * The constructor adds a default first drawer, but copyData replaces the whole drawer list, so
	 * the copy holds only copies of the source's drawers.
	 */
	@Override
	public FevEntityFilingCabinetStatement copy(FevParseElement parentParseElement)
	{
		FevEntityFilingCabinetStatement copy = new FevEntityFilingCabinetStatement((FevStatementElement)parentParseElement);
		copy.copyData(this);
		return copy;
	}

	public void copyData(FevEntityFilingCabinetStatement source)
	{
		super.copyData(source);
		// The name text object is assigned by reference, while drawers are copied one by one with
		// this statement as their parent.
		this.cabinetNameStatefulText = source.cabinetNameStatefulText;
		this.numberColumns = source.numberColumns;
		this.drawers = new ArrayList<FevEntityDrawerClause>();
		for (FevEntityDrawerClause drawerClause : source.drawers)
		{
			FevEntityDrawerClause copyEntityDrawerClause = drawerClause.copy(this);
			this.drawers.add(copyEntityDrawerClause);
		}
		this.drawerListOpsDisplayedFlags = new ArrayList<Boolean>();
		for (Boolean listOpsDisplayedFlag : source.drawerListOpsDisplayedFlags)
			drawerListOpsDisplayedFlags.add(listOpsDisplayedFlag);
		this.showDrawerList = source.showDrawerList;
		this.defaultEntityFilingCabinet = source.defaultEntityFilingCabinet;
	}

	/**
	 * Used by the constructor and by the addDrawer choice. The new drawer is appended at the end
	 * and gets a cleared edit flag, so the two lists stay the same length.
	 */
	private void addFirstDrawer()
	{
		FevEntityDrawerClause entityDrawerClause = new FevEntityDrawerClause(this);
		entityDrawerClause.setUniqueErrorMessageID(getEntityDrawerUniqueErrorMessageID());
		
		drawers.add(entityDrawerClause);
		drawerListOpsDisplayedFlags.add(false);
	}

	/**
	 * Stream order: start marker, cabinet name, encoded column count, drawer count, each drawer,
	 * end marker. readStatementData reads in exactly this order.
	 */
	public void writeStatementData(FevOutputStream out) throws FevStreamException
	{
		out.writeHandleStartMarker(handle);

		cabinetNameStatefulText.getText().write(out);
		
		// Encode Default as negative
		int encodedNumberColumns = this.numberColumns;
		if (defaultEntityFilingCabinet)
			encodedNumberColumns = -encodedNumberColumns;
		out.writeInt(encodedNumberColumns);
		
		out.writeInt(drawers.size());
		for (FevEntityDrawerClause drawerClause : drawers)
			drawerClause.write(out);

		out.writeHandleEndMarker(handle);
	}

	public void readStatementData(FevInputStream in) throws FevStreamException
	{
		in.readHandleStartMarker(handle);

		FevString cabinetName = FevString.constructFevStringFromInputStream(in);
		this.cabinetNameStatefulText = new FevStatefulText(cabinetName, 0);
		// Only a negative count sets the default flag here; a positive count leaves the flag as it
		// already was.
		this.numberColumns = in.readInt();
		// A negative column count marks the default cabinet.
		if (this.numberColumns < 0)
		{
			this.defaultEntityFilingCabinet = true;
			this.numberColumns = -this.numberColumns;
		}


		this.drawers = new ArrayList<FevEntityDrawerClause>();
		int numberDrawers = in.readInt();
		for (int i = 0; i < numberDrawers; i++)
		{
			FevEntityDrawerClause drawerClause = FevEntityDrawerClause.constructFevEntityDrawerClauseFromStream(this, in);
			drawers.add(drawerClause);
		}
		in.readHandleEndMarker(handle);
	
		// Edit flags and error-message IDs are not in the stream, so they are rebuilt once the
		// drawer count is known.
		setUpNonPersistentState();
	}
	
	private void setUpNonPersistentState()
	{
		drawerListOpsDisplayedFlags = new ArrayList<Boolean>();
		for (int i = 0; i < this.drawers.size(); i++)
			drawerListOpsDisplayedFlags.add(false);

		// The drawer IDs that follow are this base plus the running counter, so each drawer gets a
		// different ID.
		setUniqueErrorMessageID(ENTITY_FILING_CABINET_UNIQUE_ERROR_MESSAGE_ID);
		for (FevEntityDrawerClause entityDrawerClause : this.drawers)
			entityDrawerClause.setUniqueErrorMessageID(getEntityDrawerUniqueErrorMessageID());

	}

	/**
	 * The Collapsed and Expanded group IDs are resolved by getGroupVisibilityFromLayoutableObject.
	 * The Folders subordinate layout is resolved by layoutSubordinate.
	 */
	public static FevString getStaticLayoutScript()
	{
		return new FevString(
                "^layout:EntityFilingCabinetStatement^^view:init^" +
                "^group:marginGroup:backgroundColor;transparent^" +
                "^Group:Collapsed^" +
                "^/Group^" +
                "^Group:Expanded^" +
                "^messageDisplay:entityFilingStatementMessageDisplay^" +
                "^subordinateLayout:Folders^" +
                "^/group^" +
                "^/group^" +
                "^/view^" +
                "^/layout^");
	}
	
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("numberColumns"))
			return this.numberColumns - ENTITY_FILING_CABINET_DEFAULT_NUMBER_COLUMNS + 1;
		else if (stateID.equalsIgnoreCase("addDrawer"))
			return 0;
		else if (stateID.equalsIgnoreCase("drawer"))
			return 0;
		else if (stateID.equalsIgnoreCase("expand"))
		{
			// The expand choice shows 1 when the current list member's drawer is expanded and 0
			// otherwise.
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			return drawers.get(listMemberIndex).isExpanded() ? 1 : 0;
		}
		else
			Log.fatal("Unknown state ID: %s", stateID);
		
		// Reached only after Log.fatal for an unknown state ID.
		return -1;
	}

	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		int listMemberIndex = parseContext.getCurrentListMemberIndex();

		if (choiceStateObject.getID().equalsIgnoreCase("numberColumns"))
		{
			// Each click moves the column count up by one and wraps from 7 back to 2, so the count
			// cycles 2 through 7. For example, 7 becomes 8 and then 2.
			this.numberColumns++;
			if (this.numberColumns > 7)
				this.numberColumns = 2;
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("drawer"))
		{
			// Toggles edit mode for the clicked drawer and clears it for every other drawer, so at
			// most one drawer shows list operations. Collapsing all drawers also matters because
			// isEditMode reports false for an expanded drawer.
			boolean editMode = this.drawerListOpsDisplayedFlags.get(listMemberIndex);
			this.drawerListOpsDisplayedFlags.set(listMemberIndex, !editMode);
			
			// Also turn off list op display for all but this drawer.
			turnOffListOpDisplayForAllButThis(listMemberIndex);

			// Also collapse all drawers.
			collapseAll();
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("expand"))
		{
			// Toggling expansion clears every edit flag, including the one for this drawer.
			drawers.get(listMemberIndex).toggleExpanded();
			turnOffAllListOpsDisplayFlags();
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("addDrawer"))
		{
			addFirstDrawer();
		}
		else
		{
			Log.fatal("Unrecognized choice ID : %s", choiceStateObject.getID());
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * An excluded index of -1 matches no drawer, so collapseAll collapses every drawer.
	 */
	private void collapseAllButThis(int excludedDrawerIndex)
	{
		for (int drawerIndex = 0; drawerIndex < drawers.size(); drawerIndex++)
		{
			if (drawerIndex == excludedDrawerIndex)
				continue;
			FevEntityDrawerClause drawerClause = drawers.get(drawerIndex);
			drawerClause.setExpanded(false);
		}
	}

	private void collapseAll()
	{
		collapseAllButThis(-1);
	}

	/**
	 * As with collapseAllButThis, passing -1 clears the flag of every drawer.
	 */
	private void turnOffListOpDisplayForAllButThis(int excludedDrawerIndex)
	{
		for (int drawerIndex = 0; drawerIndex < drawers.size(); drawerIndex++)
		{
			if (drawerIndex == excludedDrawerIndex)
				continue;
			drawerListOpsDisplayedFlags.set(drawerIndex, false);
		}
	}

	private void turnOffAllListOpsDisplayFlags()
	{
		turnOffListOpDisplayForAllButThis(-1);
	}

	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		if (proxyName.equalsIgnoreCase("~numberDrawersPhrase~"))
		{
			// The proxy text is the current drawer count as a number.
			return(new FevString(drawers.size()));
		}
		else if (proxyName.equalsIgnoreCase("~drawer number~"))
		{
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			// Drawer numbers shown to the user are one-based, so list index 0 is shown as 1.
			return(new FevString(listMemberIndex + 1));
		}
		else
			Log.fatal("Unknown proxy: %s", proxyName);
		return null;
	}

	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		if (groupID.equalsIgnoreCase("Collapsed"))
			return !isExpanded();
		else if (groupID.equalsIgnoreCase("Expanded"))
			return isExpanded();
		else if (groupID.equalsIgnoreCase("drawerGroup"))
		{
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			return drawers.get(listMemberIndex).isExpanded();
		}
		else
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("drawerLabel"))
		{
			int drawerIndex = parseContext.getCurrentListMemberIndex();
			return drawers.get(drawerIndex).getLabelCursoredText();
		}
		else if (stateID.equalsIgnoreCase("entityFilingCabinetName"))
			return(cabinetNameStatefulText);
		else
		{
			Log.fatal("Unknown stateID for getting stateful text: %s", stateID);
			return null;
		}
	}
	
	/**
	 * A drawer label replaces the current list member's label, and the cabinet name replaces the
	 * name text object outright.
	 */
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
	{
		String stateID = dataEntryStateObject.getID();

		if (stateID.equalsIgnoreCase("drawerLabel"))
		{
			int drawerIndex = parseContext.getCurrentListMemberIndex();
			drawers.get(drawerIndex).setLabelCursoredText(statefulText);
		}
		else if (stateID.equalsIgnoreCase("entityFilingCabinetName"))
			cabinetNameStatefulText = statefulText;
		else
		{
			Log.fatal("Unknown stateID for processing stateful text change: %s", stateID);
			// An unknown state ID returns null after logging, rather than NO_MESSAGE.
			return null;
		}
		return FevEditingMessages.NO_MESSAGE;
	}
		
	/**
	 * Valid indexes run from 0 to drawers.size() - 1. With an empty list the message shows the
	 * range as [0,-1].
	 */
	private void checkDrawerIndex(int index)
	{
		if (index < 0 || index >= drawers.size())
			Log.fatal("Drawer index (%d) out of range [0,%d]",index, drawers.size() - 1);	
	}

	public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex)
	{
		checkID(ID, "itemNumber");
		// Turns on edit mode for the clicked drawer without clearing the other flags.
		drawerListOpsDisplayedFlags.set(listMemberIndex, true);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int drawerIndex)
	{
		checkID(listState, "drawerList");
		checkDrawerIndex(drawerIndex);
		drawers.get(drawerIndex).addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * The ID is matched without regard to case, so the "Folders" subordinate in the layout script
	 * selects this branch. Only the first drawer's state is laid out.
	 */
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		if (subordinateID.equalsIgnoreCase("folders"))
			drawers.get(0).addStateToLayout(layout);
		else
			Log.fatal("Unknown subordinate layout: %s", subordinateID);
		return FevEditingMessages.NO_MESSAGE;
	}

	public int getNumberInList(FevParseContext parseContext, FevDIListState listState)
	{
		checkID(listState, "drawerList");
		return drawers.size();
	}

	/**
	 * A drawer is in edit mode only when its flag is set and it is collapsed.
	 */
	public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int drawerIndex)
	{
		checkID(listState, "drawerList");
		checkDrawerIndex(drawerIndex);
		return drawerListOpsDisplayedFlags.get(drawerIndex) && !drawers.get(drawerIndex).isExpanded();
	}

	public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int drawerIndex)
	{
		checkID(listState, "drawerList");
		checkDrawerIndex(drawerIndex);
		// The drawer and its flag are removed at the same index, which keeps the two lists
		// aligned.
		drawers.remove(drawerIndex);
		drawerListOpsDisplayedFlags.remove(drawerIndex);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int drawerIndex)
	{
		checkID(listState, "drawerList");
		checkDrawerIndex(drawerIndex);
		FevEntityDrawerClause entityDrawerClause = new FevEntityDrawerClause(this);
		entityDrawerClause.setUniqueErrorMessageID(getEntityDrawerUniqueErrorMessageID());

		// The new drawer takes drawerIndex and pushes the existing drawer to drawerIndex + 1. That
		// shifted drawer's edit flag is then cleared.
		drawers.add(drawerIndex, entityDrawerClause);
		drawerListOpsDisplayedFlags.add(drawerIndex, false);
		drawerListOpsDisplayedFlags.set(drawerIndex + 1, false);

		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int drawerIndex)
	{
		checkID(listState, "drawerList");
		checkDrawerIndex(drawerIndex);
		FevEntityDrawerClause entityDrawerClause = new FevEntityDrawerClause(this);
		entityDrawerClause.setUniqueErrorMessageID(getEntityDrawerUniqueErrorMessageID());

		// The new drawer goes right after the clicked one, whose edit flag is cleared.
		drawers.add(drawerIndex + 1, entityDrawerClause);
		drawerListOpsDisplayedFlags.set(drawerIndex, false);
		drawerListOpsDisplayedFlags.add(drawerIndex + 1, false);

		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int drawerIndex)
	{
		checkID(listState, "drawerList");
		checkDrawerIndex(drawerIndex);
		// The moved drawer's flag is dropped and a cleared flag is put at its new position. For
		// example, moveUp(2) moves the drawer from index 2 to index 1, and index 1 then holds a
		// false flag.
		FevEntityDrawerClause statement = drawers.remove(drawerIndex);
		drawers.add(drawerIndex - 1, statement);
		drawerListOpsDisplayedFlags.remove(drawerIndex);
		drawerListOpsDisplayedFlags.add(drawerIndex - 1, false);

		return FevEditingMessages.NO_MESSAGE;
	}

	public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int drawerIndex)
	{
		checkID(listState, "drawerList");
		checkDrawerIndex(drawerIndex);
		// Same as moveUp, but the drawer and its cleared flag go to drawerIndex + 1.
		FevEntityDrawerClause statement = drawers.remove(drawerIndex);
		drawers.add(drawerIndex + 1, statement);
		drawerListOpsDisplayedFlags.remove(drawerIndex);
		drawerListOpsDisplayedFlags.add(drawerIndex + 1, false);

		return FevEditingMessages.NO_MESSAGE;
	}

	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		if ((!beingEdited && isBeingEdited()) || (!beingEdited || !isBeingEdited()))
		{
		}
		super.setBeingEdited(beingEdited, dbState);
	}
	
	/**
	 * Post-increments the counter, so successive calls give the base plus 0, 1, 2 and so on. For
	 * example, with a base of 1000 and the counter at 0, the first call returns 1000 and the next
	 * returns 1001.
	 */
	public int getEntityDrawerUniqueErrorMessageID()
	{
		return(getUniqueErrorMessageID() + entityDrawerUniqueErrorMessageID++);
	}
	
	/**
	 * The message IDs defined here are the keys that FevLayoutScriptManager.getMessageText looks
	 * up under getMessageLayoutID. The constructor, configureDefaultEntityFilingCabinet and
	 * getStaticStatementDescription each use one of them.
	 */
	public static FevString getStaticMessageScript() 
	{
		return new FevString(
				"^layout:" + getMessageLayoutID() + "^" +
				"^view:messages^\n" +
				"^message:" + "EntityFilingCabinetStatementDescription" + ":Specify selection lists for entities^\n" +
				"^message:" + "EntityFilingCabinetName" + ":Entity Filing Cabinet^\n" +
				"^message:" + "DefaultEntityDrawerLabelPrefix" + ":UNUSED ^" +
				"^/view^" +
				"^/layout^"
				);
	}

	public static String getMessageLayoutID()
	{
		return "EntityFilingCabinetStatementMessages";
	}

	@Override
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}
	
	public static FevString getStaticStatementDescription()
	{
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EntityFilingCabinetStatementDescription");
	}
} // FevEntityFilingCabinetStatement
