/*
 * Holds the settings of one clickable control in a layout and lets the layout editor change them.
 * A control type (operation, sort, selection, procedure, display form or drill down) decides which
 * of the sort, selection or procedure expressions counts, and two graphic groups plus an optional
 * visibility test go with it. LAYOUT_SCRIPT declares the editor's groups, choices, data entries
 * and field choosers, and the FevLayoutAdapter callbacks dispatch on their string IDs; group
 * visibility also depends on what the parse context is parsing. The "previous" fields remember
 * values while the user cycles modes, so cycling back restores them. write and read_V0 stream the
 * same fields in the same order, framed by a version byte and two markers.
 */
package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevActionInfo extends FevLayoutAdapter implements
	FevStreamable
{

    /**
     * Control type codes stored in controlType; they decide which per-type field copyData, write
     * and read_V0 handle, and which reportActionChoice index is shown.
     */
    public static final int CONTROL_TYPE_OPERATION = 0;
    public static final int CONTROL_TYPE_SORT = 1;
    public static final int CONTROL_TYPE_SELECTION = 2;
    public static final int CONTROL_TYPE_PROCEDURE = 3;
    public static final int CONTROL_TYPE_DISPLAY_FORM = 4;
    public static final int CONTROL_TYPE_DRILL_DOWN = 5;
    
    /**
     * Action codes run from 0 with no gaps, so position i in getActionDescriptionList holds the
     * text of action i; MAX_ACTION is the inclusive upper bound of that loop.
     */
    public static final int ACTION_NO_OP = 0;
    public static final int ACTION_CLOSE = 1;
    public static final int ACTION_NEW = 2;
    public static final int ACTION_RELOAD = 3;
    private static final int MAX_ACTION = ACTION_RELOAD;
    
    /**
     * Looks the text up in the message layout by key, and the keys are the ones declared in
     * MESSAGE_SCRIPT. A code outside 0..MAX_ACTION is logged as fatal, and the method returns null
     * if Log.fatal returns.
     */
    public static FevString getActionText(int action)
    {
	switch (action)
	{
	case ACTION_NO_OP:
	    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"noopActionText");
	case ACTION_CLOSE:
	    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"closeActionText");
	case ACTION_NEW:
	    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"newActionText");
	case ACTION_RELOAD:
	    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"reloadActionText");
	default:
	    Log.fatal("Unknown action index: %d", action);
	}
	return null;
    }
    
    /**
     * Returns MAX_ACTION + 1 entries (four with the current constants), in action-code order;
     * getActionChoiceList uses each entry's position as its choice value.
     */
    public static ArrayList<FevString> getActionDescriptionList()
    {
	ArrayList<FevString> actionDescriptionList = new ArrayList<FevString>();
	
	for (int action = 0; action <= MAX_ACTION; action++)
	{
	    actionDescriptionList.add(getActionText(action));
	}
	
	return actionDescriptionList;
	
    }
    
    /**
     * Chooses which per-type data is meaningful; the constructor starts it at
     * CONTROL_TYPE_OPERATION.
     */
    private int controlType;

    private boolean sortDefaultAscending = true;
    /**
     * Toggled by the sortOrderDefault choice, and copied and streamed only when controlType is
     * CONTROL_TYPE_SORT.
     */
    private boolean ascending = true;
    /**
     * A non-null value is what hasListSorting tests, so clearing it takes the header/footer mode
     * out of sort.
     */
    private FevFieldExpression listSortFieldExpression;
    
    private FevFieldExpression listSelectionFieldExpression;
    
    /**
     * Stays null unless a procedure is chosen. The previous expression starts out as an empty
     * expression, so switching back to procedure, or opening the action chooser, always yields a
     * non-null expression.
     */
    private FevFieldExpression actionProcedureFieldExpression = null;
    private FevFieldExpression previousActionProcedureFieldExpression = new FevFieldExpression(null);
    
    /**
     * Null means the control has no graphic test; the reportActionGraphicControlGroup is shown
     * only when it is non-null.
     */
    private FevFieldExpression visibilityFieldExpression; 
    // if TRUE, shows the graphics when the visibility test is true
    private boolean visibilityFlag = true;
    
    private int action;

    /**
     * The same two slots serve both modes: group0 holds the ascending or selection-on graphics and
     * group1 the descending or selection-off graphics.
     */
    private FevStatefulText graphicGroup0;
    private FevStatefulText graphicGroup1;
    private FevStatefulText previousGraphicGroup0;
    private FevStatefulText previousGraphicGroup1;

  /**
   * Filled when the header/footer mode cycles away from sort or selection, and given back when the
   * cycle returns to that mode.
   */
  private FevFieldExpression previousSortField;
  private FevFieldExpression previousSelectionField;
  /**
   * The action last picked from the action list; it is restored when the header/footer mode cycles
   * back to operation.
   */
  private int previousSelectionListHeaderFooterAction = ACTION_NO_OP;

  /**
   * Together these drive getActionChoiceList. While no selection is in progress the list shows
   * only the current action; each list click flips the flag, so the first click expands the list
   * and the next one collapses it again.
   */
  private int currentActionSelected = ACTION_NO_OP;
  private boolean currentActionSelectionInProgress = false;
  
    /**
     * Starts as an empty expression and is reused when graphic control is turned on, so a test
     * picked earlier comes back.
     */
    private FevFieldExpression previousVisibilityFieldExpression = new FevFieldExpression(null);
    
    /**
     * Set from outside this class; it decides whether the reportActionGraphicControlChoiceGroup is
     * visible.
     */
    private boolean inPageGraphics = false;

    /**
     * Keeps the remembered header/footer action equal to the starting action, so the first cycle
     * back to operation restores ACTION_NO_OP.
     */
    public FevActionInfo()
    {
	controlType = CONTROL_TYPE_OPERATION;
	action = ACTION_NO_OP;
	previousSelectionListHeaderFooterAction = action;
    }

    public int getControlType()
    {
	return controlType;
    }

    public void setControlType(int controlType)
    {
	this.controlType = controlType;
    }

    public boolean isAscending()
    {
	return ascending;
    }

    public void setAscending(boolean sortAscending)
    {
	this.ascending = sortAscending;
    }

    public FevFieldExpression getListSortFieldExpression()
    {
	return listSortFieldExpression;
    }
    
    /**
     * Sorting counts as active whenever a sort expression exists, whether or not it points to a
     * field yet.
     */
    public boolean hasListSorting()
    {
	return listSortFieldExpression != null;
    }

    public void setListSortFieldExpression(FevFieldExpression sortFieldExpression)
    {
	this.listSortFieldExpression = sortFieldExpression;
    }

    public FevFieldExpression getListSelectionFieldExpression()
    {
	return listSelectionFieldExpression;
    }

    public boolean hasListSelection()
    {
	return listSelectionFieldExpression != null;
    }

    public void setListSelectionFieldExpression(
	    FevFieldExpression listSelectionFieldExpression)
    {
	this.listSelectionFieldExpression = listSelectionFieldExpression;
    }

    public FevFieldExpression  getActionProcedureFieldExpression()
    {
	return actionProcedureFieldExpression;
    }

    public int getAction()
    {
	return action;
    }

    public void setAction(int action)
    {
	this.action = action;
    }

    public FevString  getGraphicGroup0()
    {
	return graphicGroup0.getText();
    }

    private void setGraphicGroup0(FevStatefulText  graphicGroup0)
    {
	this.graphicGroup0 = graphicGroup0;
    }

    public FevString  getGraphicGroup1()
    {
	return graphicGroup1.getText();
    }

    private void setGraphicGroup1(FevStatefulText  graphicGroup1)
    {
	this.graphicGroup1 = graphicGroup1;
    }

    public FevFieldExpression getVisibilityFieldExpression()
    {
	return visibilityFieldExpression;
    }

    public boolean geVisibilityFlag()
    {
	return visibilityFlag;
    }

    /**
     * When a text block term exists, its own report-block flag decides the result. Only when there
     * is no term does the page-graphics parse flag count as being in a report block.
     */
    private boolean isInReportBlock(FevParseContext fevParser)
    {
	if (fevParser.getTextBlockTerm() != null)
	{
	    return fevParser.getTextBlockTerm().isInReportBlock();
	}
	else if (fevParser.isReportPageGraphicsBeingParsed())
	{
	    return true;
	}
	return false;
    }

    private boolean isInPageGraphics()
    {
	return inPageGraphics;
    }
    
    public void setInPageGraphics(boolean inPageGraphics)
    {
	 this.inPageGraphics = inPageGraphics;
    }

    private boolean isInSelectionListHeaderOrFooter(FevParseContext fevParser)
    {
	return fevParser.isListHeaderFooterBeingParsed();
    }
    
    private boolean isInSelectionListItem(FevParseContext fevParser)
    {
	return fevParser.isListItemBeingParsed();
    }
    
    /**
     * The copy starts from constructor defaults and then takes over the source's data. Editor
     * state such as the previous expressions and the action list state is not carried over.
     */
    public FevActionInfo copy()
    {
	FevActionInfo copy = new FevActionInfo();
	copy.copyData(this);
	return copy;
    }

    private void copyData(FevActionInfo source)
    {
	controlType = source.controlType;

	// Only the expression belonging to the current control type is copied, each with copy(null);
	// the other expressions stay null in the copy.
	switch (controlType)
	{
	case CONTROL_TYPE_OPERATION:
	    action = source.action;
	    break;
	case CONTROL_TYPE_SORT:
	    listSortFieldExpression = source.listSortFieldExpression.copy(null);
	    ascending = source.ascending;
	    break;
	case CONTROL_TYPE_SELECTION:
	    listSelectionFieldExpression = source.listSelectionFieldExpression.copy(null);
	    break;
	case CONTROL_TYPE_PROCEDURE:
	    actionProcedureFieldExpression = source.actionProcedureFieldExpression.copy(null);
	    break;
	case CONTROL_TYPE_DISPLAY_FORM:
	    break;
	default:
	    Log.fatal("Unknown control type: %d",controlType);
	    break;
	}

	// The graphic group objects are shared by reference, not duplicated.
	graphicGroup0 = source.graphicGroup0; 
	graphicGroup1 = source.graphicGroup1; 
	
	// The visibility expression is copied only when present, so a null source leaves the copy with
	// none.
	if (source.visibilityFieldExpression != null)
	{
	    visibilityFieldExpression = source.visibilityFieldExpression.copy(null);
	}
	visibilityFlag = source.visibilityFlag;
    }

    /**
     * this() runs first so every field the stream does not set keeps its constructor default.
     */
    public FevActionInfo(FevInputStream in) throws FevStreamException
    {
	this();
	read(in);
    }
    

    /**
     * Version written as the first byte; read accepts only the values it has a case for.
     */
    private static final byte CURRENT_VERSION = 0;
    private byte version = CURRENT_VERSION;
    /**
     * Writes the version byte, the opening marker, the control type, that type's payload, two
     * nullable graphic texts, the nullable visibility expression, the flag and the closing marker.
     * read_V0 reads in exactly this order, so the two must change together.
     */
    public void write(FevOutputStream out) throws FevStreamException
    {
	out.writeByte(version);
	out.writeMarker((short) 12010);
	
	out.writeInt(controlType);
	// For example, a sort control writes its expression followed by the ascending boolean, while
	// display form writes no payload.
	switch (controlType)
	{
	case CONTROL_TYPE_OPERATION:
	    out.writeInt(action);
	    break;
	case CONTROL_TYPE_SORT:
	    listSortFieldExpression.write(out);
	    out.writeBoolean(ascending);
	    break;
	case CONTROL_TYPE_SELECTION:
	    listSelectionFieldExpression.write(out);
	    break;
	case CONTROL_TYPE_PROCEDURE:
	    actionProcedureFieldExpression.write(out);
	    break;
	case CONTROL_TYPE_DISPLAY_FORM:
	    break;
	default:
	    Log.fatal("Unknown control type: %d",controlType);
	    break;
	}

	out.writePossiblyNullFevStatefulText(graphicGroup0); 
	out.writePossiblyNullFevStatefulText(graphicGroup1); 
	out.writePossiblyNullFieldExpression(visibilityFieldExpression);
	out.writeBoolean(visibilityFlag);
	
	out.writeMarker((short) 12011);
    }
    
    /**
     * Dispatches on the leading version byte; 0 is the only version read, and any other value is
     * logged as fatal.
     */
    public void read(FevInputStream in) throws FevStreamException
    {
	byte version = in.readByte();
	switch (version)
	{
	case 0:
	    read_V0(in);
	    break;
	default:
	    Log.fatal("Invalid Version for EntityFolderClause: %d", version);
	    break;
	}
	version = CURRENT_VERSION;
    }
    
    /**
     * Mirrors write after the version byte. Expressions of other control types are not touched, so
     * they keep whatever values they had before the read.
     */
    public void read_V0(FevInputStream in) throws FevStreamException
    {
	in.readMarker((short) 12010);
	
	controlType = in.readInt();
	switch (controlType)
	{
	case CONTROL_TYPE_OPERATION:
	    action = in.readInt();
	    break;
	case CONTROL_TYPE_SORT:
	    listSortFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null,in);
	    ascending = in.readBoolean();
	    break;
	case CONTROL_TYPE_SELECTION:
	    listSelectionFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null,in);
	    break;
	case CONTROL_TYPE_PROCEDURE:
	    actionProcedureFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null,in);
	    break;
	case CONTROL_TYPE_DISPLAY_FORM:
	    break;
	default:
	    Log.fatal("Unknown control type: %d",controlType);
	    break;
	}

	graphicGroup0  = in.readPossiblyNullFevStatefulText();
	graphicGroup1  = in.readPossiblyNullFevStatefulText();
	visibilityFieldExpression = in.readPossiblyNullFieldExpression(null);
	visibilityFlag = in.readBoolean();

	in.readMarker((short) 12011);
    }
    
    /**
     * Declares the message layout whose ID matches getMessageLayoutID, together with the four keys
     * that getActionText looks up.
     */
    private static final String MESSAGE_SCRIPT =    "^layout:ListControlInfoMessages^"
	+                                              "^view:messages^"
	+                                              "^message:noopActionText:DO NOTHING^"
	+                                              "^message:closeActionText:CLOSE^"
	+                                              "^message:newActionText:NEW^"
	+                                              "^message:reloadActionText:RELOAD^"
	+                                              "^/view^^/layout^";

    public static FevString getStaticMessageScript()
    {
	return new FevString(MESSAGE_SCRIPT);
    }
    public static String getMessageLayoutID()
    {
	return "ListControlInfoMessages";
    }
    
    /**
     * The group, choice, dataEntry and fieldChooser IDs here are the strings the callbacks below
     * dispatch on. Choice options are listed in the order of the indices returned by
     * getChoiceValueFromLayoutableObject; for example, selectionListHeaderFooterMode is sort=0,
     * selection=1, operation=2.
     */
    private static final String LAYOUT_SCRIPT = "^layout:actionInfo^"
	+  "^view:init^"
	+  "^group:marginGroup:backgroundColor;transparent^"
	+  "^group:selectionListHeaderFooterActionGroup^\n ^choice:selectionListHeaderFooterMode:sort;selection;operation^"
	+  "^group:sortOrderGroup^\n ^choice:sortOrderDefault:ascending is default;descending is default^\n"
	+  "         Sort Order:   ^fieldChooser:sortFieldChooser:references allowed:Select a field to sort on^\n"
	+  "  Ascending Graphics Group: ^dataEntry:ascendingGraphicsGroup:textValue:prompt;<Enter ascending graphics group here>^\n\n"
	+  " Descending Graphics Group: ^dataEntry:descendingGraphicsGroup:textValue:prompt;<Enter descending graphics group here>^\n^/group^"
	+  "^group:selectionGroup^\n"
	+  "          Selection:   ^fieldChooser:selectionFieldChooser:references allowed:Select a field to select with^\n"
	+  "  Selection On Graphics Group: ^dataEntry:selectionOnGraphicsGroup:textValue:prompt;<Enter selection on graphics group here>^\n\n"
	+  " Selection Off Graphics Group: ^dataEntry:selectionOffGraphicsGroup:textValue:prompt;<Enter selection off graphics group here>^\n^/group^"
	+  "^group:selectionListActionGroup^\n^choice:actionChoiceList:close;new form;reload^^/group^"
	+"^/group^^group:selectionListItemActionGroup^^/group^"
	+  "^group:reportActionGroup^\n Active Report Action: ^choice:reportActionChoice:action procedure;editForm;drill down^"
	+      "^group:reportActionGroupActionProcedureChoice^              ^fieldChooser:actionFieldChooser:offer action procedures:Select an action procedure^ \n"
	+ "^group:reportActionGraphicControlChoiceGroup^\n  ^choice:reportActionGraphicControlChoice:no graphic control;has graphic control^"
	+                "^group:reportActionGraphicControlChoiceGroup^"
	+                       "^group:reportActionGraphicControlGroup^              ^fieldChooser:graphicTest:references allowed:Select test for graphics on and off:offer choices^ \n"
	+                       "              ^choice:visibilityFlagChoice:show this graphic element if test is true;show this graphic element if test is false^ \n"
	+                 "  Show  ^/group^^/group^^/group^^/group^^/group^"
	+ "^/group^"
	+  "^/view^^/layout^";

    public static FevString  getStaticLayoutScript()
    {
	return new FevString(LAYOUT_SCRIPT);
    }
    
    public FevString getLayoutScript()
    {
	return new FevString(LAYOUT_SCRIPT);
    }
    
    /**
     * Maps each group ID in the layout script to a visibility test, either on the parse context or
     * on this object's state. IDs not listed fall through to the adapter's default.
     */
    public boolean getGroupVisibilityFromLayoutableObject(
	    FevParseContext fevParser, String groupID)
    {
	if (groupID.equalsIgnoreCase("selectionListHeaderFooterActionGroup"))
	{
	    return isInSelectionListHeaderOrFooter(fevParser);
	}
	else if (groupID.equalsIgnoreCase("sortOrderGroup"))
	{
	    return hasListSorting();
	}
	else if (groupID.equalsIgnoreCase("selectionGroup"))
	{
	    return hasListSelection();
	}
	else if (groupID.equalsIgnoreCase("selectionListItemActionGroup"))
	{
	    return isInSelectionListItem(fevParser);
	}
	else if (groupID.equalsIgnoreCase("reportActionGroup"))
	{
	    return isInReportBlock(fevParser);
	}
	else if (groupID.equalsIgnoreCase("reportActionGraphicControlChoiceGroup"))
	{
	    return isInPageGraphics();
	}
	else if (groupID.equalsIgnoreCase("reportActionGroupActionProcedureChoice")) 
	{
	    return (getControlType()  ==   FevActionInfo.CONTROL_TYPE_PROCEDURE);
	}
	else if (groupID.equalsIgnoreCase("reportActionGraphicControlGroup"))
	{
	    return (visibilityFieldExpression != null);
	}

	return super.getGroupVisibilityFromLayoutableObject(fevParser, groupID);

    }
    /**
     * Returns the index of the option to display for a choice. For the header/footer mode, sorting
     * wins over selection and selection wins over operation; if none applies, a fatal log is
     * written and -1 returned.
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
	    String stateID)
    {
	if (stateID.equalsIgnoreCase("selectionListHeaderFooterMode"))
	{
	    if (hasListSorting())
	    {
		return 0;
	    }
	    else if (hasListSelection())
	    {
		return 1;
	    }
	    else if (getControlType() == CONTROL_TYPE_OPERATION)
	    {
		return 2;
	    }
	    Log.fatal("Invalid selection list header footer mode.");
	    return -1;
	}
	else if (stateID.equalsIgnoreCase("sortOrderDefault"))
	{
	    return isAscending() ? 0 : 1;
	}
	else if (stateID.equalsIgnoreCase("hasSelection"))
	{
	    return hasListSelection() ? 1 : 0;
	}
	else if (stateID.equalsIgnoreCase("reportActionChoice"))
	{
	    if (controlType == CONTROL_TYPE_PROCEDURE)
	    {
		return 0;
	    }
	    else if (controlType == CONTROL_TYPE_DISPLAY_FORM)
	    {
		return 1;
	    }
	    else if (controlType == CONTROL_TYPE_DRILL_DOWN)
	    {
		return 2;
	    }
	    else
	    {
	    controlType = CONTROL_TYPE_PROCEDURE;
	    return 0;
	    }
	}
	else if (stateID.equalsIgnoreCase("reportActionGraphicControlChoice"))
	{
	    if (visibilityFieldExpression == null)
	    {
		return 0;
	    }
	    else
	    {
		return 1;
	    }
	}
	else if (stateID.equalsIgnoreCase("visibilityFlagChoice"))
	{
	    // True means "show if test is true", which is option 0.
	    return visibilityFlag? 0 : 1;
	}

	

	Log.fatal("Unknown choice stateID: %s", stateID);

	return -1;
    }

    /**
     * Each click advances a choice to its next state instead of using the option clicked, so the
     * state only ever moves forward through each cycle.
     */
    public FevEditingMessages handleStateEventChoiceClick(
	    FevParseContext fevParser, FevDIState choiceStateObject,
	    FevPoint location)
    {
	String stateID = choiceStateObject.getID();
	fevParser.getDBState();
	if (stateID.equalsIgnoreCase("sortOrderDefault"))
	{
	    setAscending(!isAscending());
	}
	else if (stateID.equalsIgnoreCase("selectionListHeaderFooterMode"))
	{
	    if (hasListSorting())
	    {
		previousSortField = getListSortFieldExpression();
	    	setListSortFieldExpression(null);
	    	setControlType(FevActionInfo.CONTROL_TYPE_SELECTION);
		setListSelectionFieldExpression(previousSelectionField != null ? previousSelectionField
			: new FevFieldExpression(fevParser.getTextBlockTerm()));
	    }
	    else if (hasListSelection())
	    {
		// On leaving selection, the action last picked from the list is restored.
		previousSelectionField = getListSelectionFieldExpression();
		setListSelectionFieldExpression(null);
		setControlType(FevActionInfo.CONTROL_TYPE_OPERATION);
		setAction(previousSelectionListHeaderFooterAction);
	    }
	    else if (getControlType() == CONTROL_TYPE_OPERATION)
	    {
		setListSortFieldExpression(previousSortField != null ? previousSortField
			: new FevFieldExpression(fevParser.getTextBlockTerm()));
		setControlType(FevActionInfo.CONTROL_TYPE_SORT);
	    }
	    else
	    {
		Log.fatal("Invalid selection list header footer mode.");
	    }
	}
	else if (stateID.equalsIgnoreCase("hasSelection"))
	{
	    if (hasListSelection())
	    {
		setListSelectionFieldExpression(null);
	    }
	    else
	    {
		setListSelectionFieldExpression(new FevFieldExpression(fevParser.getTextBlockTerm()));
	    }
	}
	else if (stateID.equalsIgnoreCase("reportActionChoice"))
	{
	    if (controlType == CONTROL_TYPE_PROCEDURE)
	    {
		controlType = CONTROL_TYPE_DISPLAY_FORM;
		actionProcedureFieldExpression = null;
	    }
	    else if (controlType == CONTROL_TYPE_DISPLAY_FORM)
	    {
		controlType = CONTROL_TYPE_PROCEDURE;
		actionProcedureFieldExpression = previousActionProcedureFieldExpression;
	    }
	    else if (controlType == CONTROL_TYPE_DRILL_DOWN)
	    {
		if (fevParser.isReportPageGraphicsBeingParsed())
		{
		    controlType = CONTROL_TYPE_PROCEDURE;	
		}
		else
		{
		    controlType = CONTROL_TYPE_DRILL_DOWN;
		}
	    }
	    else
	    {
		controlType = CONTROL_TYPE_PROCEDURE;
	    }
	}
	else if (stateID.equalsIgnoreCase("reportActionGraphicControlChoice"))
	{
	    // Turning graphic control on reinstates the remembered test, creating an empty one if none
	    // is stored. Turning it off only nulls the current test, so the remembered one survives
	    // for the next time it is turned on.
	    if (visibilityFieldExpression == null)
	    {
		if (previousVisibilityFieldExpression == null)
		{
		    previousVisibilityFieldExpression = new FevFieldExpression(null);
		}
		visibilityFieldExpression = previousVisibilityFieldExpression;
	    }
	    else
	    {
		visibilityFieldExpression = null;
	    }
	}
	else if (stateID.equalsIgnoreCase("visibilityFlagChoice"))
	{
	    visibilityFlag = !visibilityFlag;
	}
	else
	{
		Log
			.fatal("Unknown choice stateID: %s",
				stateID);
	}

	return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The data entry IDs map onto the two shared slots, so ascending and selection-on both read
     * group0, and descending and selection-off both read group1.
     */
    public FevStatefulText getStatefulTextFromLayoutableObject(
	    FevParseContext fevParser, String stateID)
    {
	if (stateID.equalsIgnoreCase("ascendingGraphicsGroup"))
	{
	    return graphicGroup0;
	}
	else if (stateID.equalsIgnoreCase("descendingGraphicsGroup"))
	{
	    return graphicGroup1;
	}
	else if (stateID.equalsIgnoreCase("selectionOnGraphicsGroup"))
	{
	    return graphicGroup0;
	}
	else if (stateID.equalsIgnoreCase("selectionOffGraphicsGroup"))
	{
	    return graphicGroup1;
	}
	else if (stateID.equalsIgnoreCase("selectionOnGraphicsGroup"))
	{
	    return graphicGroup0;
	}
	else if (stateID.equalsIgnoreCase("selectionOffGraphicsGroup"))
	{
	    return graphicGroup1;
	}
	else
	{
	    Log.fatal("Unknown state ID: %s", stateID);
	}
	return null;
    }

    /**
     * Stores the edited text in the same slot that getStatefulTextFromLayoutableObject returns for
     * the ID, and also records it as the previous value.
     */
    public FevEditingMessages handleStateEventTextChange(
	    FevParseContext fevParser,
	    FevDIDataEntryState dataEntryStateObject, FevStatefulText textValue)
    {
	String stateID = dataEntryStateObject.getID();
	if (stateID.equalsIgnoreCase("ascendingGraphicsGroup"))
	{
	    graphicGroup0 = textValue;
	    previousGraphicGroup0 = graphicGroup0;
	}
	else if (stateID.equalsIgnoreCase("descendingGraphicsGroup"))
	{
	    graphicGroup1 = textValue;
	    previousGraphicGroup1 = graphicGroup1;
	}
	else if (stateID.equalsIgnoreCase("selectionOnGraphicsGroup"))
	{
	    graphicGroup0 = textValue;
	    previousGraphicGroup0 = graphicGroup0;
	}
	else if (stateID.equalsIgnoreCase("selectionOffGraphicsGroup"))
	{
	    graphicGroup1 = textValue;
	    previousGraphicGroup1 = graphicGroup1;
	}
	else
	{
	    Log.fatal("Unknown state ID: %s", stateID);
	}
	return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Filters the fields offered by each chooser. Sort and selection choosers are valid only in a
     * list header or footer, and the action chooser only in a report block; in any other case a
     * fatal log is written and false returned. The graphic test chooser works anywhere.
     */
    public boolean isFieldAppropriateForChoosing(FevParseContext fevParser,
	    FevField field, String stateID)
    {
	if (stateID.equalsIgnoreCase("sortFieldChooser")
		|| stateID.equalsIgnoreCase("selectionFieldChooser"))
	{
	    if (isInSelectionListHeaderOrFooter(fevParser))
	    {
		return isFieldAppropriateForChoosingForListHeaderFooter(fevParser, field,
			stateID);
	    }
	    else
	    {
		Log
			.fatal("Sort or Selection field chooser should only be called in a selection ist header or footer.");
	    }
	}
	else if (stateID.equalsIgnoreCase("actionFieldChooser"))
	{
	    if (isInReportBlock(fevParser))
	    {
		return isFieldAppropriateForChoosingForReportAction(fevParser, field,
			stateID);
	    }
	    else
	    {
		Log
			.fatal("Action field chooser should only be called in a report block.");
	    }
	}
	else if (stateID.equalsIgnoreCase("graphicTest"))
	{
	    return isFieldAppropriateForChoosingForReportGraphicControl(fevParser, field,
		    stateID);
	}
	else
	{
	    Log.fatal("Unknown field chooser state id: %s", stateID);
	}
	return false;
    }
    /**
     * Fields on an organization master form whose type is boolean, unit value, text block, date or
     * timestamp are accepted at once for either chooser. All other fields go through the sort or
     * selection rule that matches the chooser.
     */
    private boolean isFieldAppropriateForChoosingForListHeaderFooter(FevParseContext parseContext, FevField field, String stateID)
    {
	boolean onOrganizationForm = field.getMasterForm().isOrganizationMasterForm();
	// TODO Need to determine appropriateness for all three uses
	if (onOrganizationForm)
	{
	    FevExpressionResultType type = field.getExpressionResultType(parseContext.getDBState());
	    // If it is these types we always want to list them... for any
	    // of the three roles to which it might be put (sort, selection
	    // and action info)...
		//FIXME: Have to revisit which types of fields are prefered
		if (type.isBooleanType() || 
			type.isUnitValueType() || 
			type.isTextBlockType() ||
			type.isDateType() || 
			type.isTimestampType())
		{
			return true;	
		}
	}
	if (stateID.equals("sortFieldChooser"))
	{
		return isSortFieldAppropriateForChoosing(parseContext, field);
	}
	else if (stateID.equals("selectionFieldChooser"))
	{
		return isSelectionFieldAppropriateForChoosing(parseContext, field);
	}
	else
	{
		return false;
	}
    }
    /**
     * A field qualifies only if it is a procedure field, is an action procedure, and its statement
     * reports that it suits an active report action.
     */
    private boolean isFieldAppropriateForChoosingForReportAction(FevParseContext parseContext, FevField field, String stateID)
    {
	if (!field.isProcedureField())
	{
		return false;
	}
	FevProcedureField procedureField = (FevProcedureField)field;
	if (!procedureField.isActionProcedureField())
	{
		return false;
	}
	if (!procedureField.getProcedureStatement().isSuitableForActiveReportAction())
	{
		return false;
	}
	return true;
    }
    /**
     * Offers any choice field, and any definition field that evaluates to a boolean.
     */
    private boolean isFieldAppropriateForChoosingForReportGraphicControl(FevParseContext parseContext, FevField field, String stateID)
    {
	if (field.isChoice())
	{
	    return true;
	}
	else if (field.isDefinitionField())
	{
		FevDefinitionField definitionField = (FevDefinitionField)field; 
		if (definitionField.getExpressionResultType(parseContext.getDBState()).isBooleanType())
		{
		    return true;
		}
	}
	return false;
    }
    /**
     * Accepts definition or data entry fields whose result type is boolean, unit value, text
     * block, date or timestamp; every other field is refused.
     */
    private boolean isSortFieldAppropriateForChoosing(FevParseContext parseContext, FevField field)
    {
	if (!parseContext.isListHeaderFooterBeingParsed())
	{
		Log.fatal("Can only do a sort field in a list heading or footer.");
	}
	if (field.isDefinitionField() || field.isDataEntryField())
	{
	    FevExpressionResultType type = field.getExpressionResultType(parseContext.getDBState()); 
	//FIXME: Have to revisit which types of fields are prefered
	if (type.isBooleanType() || 
		type.isUnitValueType() || 
		type.isTextBlockType() ||
		type.isDateType() || 
		type.isTimestampType())
	{
		return true;	
	}
	}
	return false;
    }
    /**
     * Accepts only definition or data entry fields whose result type is a
     * FevBooleanExpressionResultType.
     */
    public boolean isSelectionFieldAppropriateForChoosing(
	    FevParseContext parseContext, FevField field)
    {
	if (!parseContext.isListHeaderFooterBeingParsed())
	{
		Log.fatal("Can only do a selection field in a list heading or footer.");
	}
	if (!(field.isDefinitionField() || field.isDataEntryField()) || !(field.getExpressionResultType(parseContext.getDBState()) instanceof FevBooleanExpressionResultType )  )
	{
		return false;
	}
	return true;
    }

    /**
     * For the action and graphic test choosers, a null current expression is first replaced by the
     * remembered one. Opening the graphic test chooser therefore makes visibilityFieldExpression
     * non-null, which also makes the reportActionGraphicControlGroup visible.
     */
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID)
    {
	if (ID.equalsIgnoreCase("sortFieldChooser"))
	{
	    return getListSortFieldExpression().getMasterFormFieldPath();
	}
	else if (ID.equalsIgnoreCase("selectionFieldChooser"))
	{
	    return getListSelectionFieldExpression().getMasterFormFieldPath();
	}
	else if (ID.equalsIgnoreCase("actionFieldChooser"))
	{
	    if (actionProcedureFieldExpression == null)
	    {
		actionProcedureFieldExpression = previousActionProcedureFieldExpression;
	    }
	    return actionProcedureFieldExpression.getMasterFormFieldPath();
	}
		else if (ID.equalsIgnoreCase("graphicTest"))
		{
	    if (visibilityFieldExpression == null)
	    {
		visibilityFieldExpression = previousVisibilityFieldExpression;
	    }
	    return visibilityFieldExpression.getMasterFormFieldPath();
		}
	else
	{
	    Log.fatal("Unknown ID requesting master form path: %s", ID);
	    return null;
	}

    }


    /**
     * Each expression that exists must point to a field; a missing one counts as complete, and the
     * visibility test is not checked at all.
     */
    public boolean isComplete()
    {
	if (hasListSorting())
	{
	    if (!getListSortFieldExpression().isPointingToAField())
	    {
		return false;
	    }
	}
	if (hasListSelection())
	{
	    if (!getListSelectionFieldExpression().isPointingToAField())
	    {
		return false;
	    }
	}
	if (actionProcedureFieldExpression != null)
	{
	    if (!actionProcedureFieldExpression.isPointingToAField())
	    {
		return false;
	    }
	}
	return true;
    }
   
    /**
     * For sort, selection and graphic test, the remembered path is updated only when the chosen
     * path points to a field, so an empty choice keeps the last real pick while the current
     * expression is still replaced. For the action chooser, both the current and the previous
     * expression are replaced every time.
     */
    public FevEditingMessages handleFieldSelectedClick(
	    FevParseContext fevParser,
	    FevDIFieldChooserState fieldChooserStateObject,
	    FevMasterFormFieldPath masterFormFieldPath)
    {
	String stateID = fieldChooserStateObject.getID();
	fevParser.getDBState();
	if (stateID.equalsIgnoreCase("sortFieldChooser"))
	{
	    if (masterFormFieldPath.isPointingToAField())
	    {
		previousListSortMasterFormFieldPath = masterFormFieldPath;
	    }
	    setListSortFieldExpression(new FevFieldExpression(fevParser.getTextBlockTerm(),masterFormFieldPath));
	}
	else if (stateID.equalsIgnoreCase("selectionFieldChooser"))
	{
	    if (masterFormFieldPath.isPointingToAField())
	    {
		previousListSelectionMasterFormFieldPath = masterFormFieldPath;
	    }
	    setListSelectionFieldExpression(new FevFieldExpression(fevParser.getTextBlockTerm(),masterFormFieldPath));
	}
	else if (stateID.equalsIgnoreCase("actionFieldChooser"))
	{
	    actionProcedureFieldExpression = new FevFieldExpression(fevParser.getTextBlockTerm(),masterFormFieldPath);
	    previousActionProcedureFieldExpression = actionProcedureFieldExpression;
	}
	else if (stateID.equalsIgnoreCase("graphicTest"))
	{
	    if (masterFormFieldPath.isPointingToAField())
	    {
		// The remembered test is built with a null text block term; the current one below is bound
		// to the parser's term.
		previousVisibilityFieldExpression = new FevFieldExpression(null, masterFormFieldPath);
	    }
	    visibilityFieldExpression = new FevFieldExpression(fevParser.getTextBlockTerm(), masterFormFieldPath);
	}
	else
	{
		Log
			.fatal("Unknown state id: %s",
				stateID);
	}
	return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Last paths chosen that point to a field, returned by getPreviousMasterFormFieldPath.
     */
    private FevMasterFormFieldPath previousListSortMasterFormFieldPath;
    private FevMasterFormFieldPath previousListSelectionMasterFormFieldPath;
    
    /**
     * For graphicTest the path is taken from previousVisibilityFieldExpression rather than from a
     * stored path field.
     */
    public FevMasterFormFieldPath  getPreviousMasterFormFieldPath(String stateID)
    {
	if (stateID.equalsIgnoreCase("sortFieldChooser"))
	{
	    return previousListSortMasterFormFieldPath;
	}
	else if (stateID.equalsIgnoreCase("selectionFieldChooser"))
	{
	    return previousListSelectionMasterFormFieldPath;
	}
	else if (stateID.equalsIgnoreCase("graphicTest"))
	{
	    return previousVisibilityFieldExpression.getMasterFormFieldPath();
	}
	else			
	{
	    Log.fatal("Unknown ID for getting previous master form field path: %s", stateID);
	    return null;
	}
    }
    
	/**
	 * actionChoiceList is the only choice list ID handled; any other ID is logged as fatal and
	 * gets null.
	 */
	public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(
			FevParseContext fevParser, String stateID)
	{
		if (stateID.equalsIgnoreCase("actionChoiceList"))
		{
			return getActionChoiceList();
		}
		else
		{
			Log.fatal("Unknown stateID : %s", stateID);
		}
		return null;
	}
	/**
	 * When collapsed, the list holds one element for the current action, with that action's code
	 * as its value. When expanded, it holds every action, each valued by its position, which
	 * equals its action code.
	 */
	private ArrayList<FevDIChoiceListState.FevChoiceListElement>getActionChoiceList()
	{
		ArrayList<FevDIChoiceListState.FevChoiceListElement> actionChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
		
		if (!currentActionSelectionInProgress)
		{
			FevString actionDescription = FevActionInfo.getActionText(currentActionSelected);
			actionChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(actionDescription,currentActionSelected));
		}
		else
		{
			ArrayList<FevString> actionDescriptions = FevActionInfo.getActionDescriptionList();
			for (int actionIndex = 0 ; actionIndex < actionDescriptions.size(); actionIndex++)
			{
				actionChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(actionDescriptions.get(actionIndex),actionIndex));
			}
		}
		return actionChoiceList;
	}


	
	/**
	 * The chosen index is used directly as the action code and is stored as the current action,
	 * the control's action and the action to restore in header/footer mode. It then flips the
	 * in-progress flag, so the list alternates between expanded and collapsed.
	 */
	public FevEditingMessages handleStateEventChoiceListClick(
			FevParseContext fevParser, FevDIState stateObject, 
			int  chosenElementIndex)
	// return a message to be displayed to the user.
	//  TODO: if this causes prompt to change put that in the message
	{
		String stateID = stateObject.getID();
		if (stateID.equalsIgnoreCase("actionChoiceList"))
		{
			currentActionSelected = chosenElementIndex;
			setAction(currentActionSelected);
			previousSelectionListHeaderFooterAction = currentActionSelected;
			currentActionSelectionInProgress = !currentActionSelectionInProgress;
		}
		else
		{
			Log.fatal("Unknown stateID: %s",stateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}


}
