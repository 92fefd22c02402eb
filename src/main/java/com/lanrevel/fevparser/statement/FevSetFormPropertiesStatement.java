/*
 * Defines a parser statement that, when executed outside a central instance session, changes a
 * property of the form in the execution context: it draws a text stamp on the form's panel, locks
 * or unlocks a sub form, or sets whether the top form's 'FILE' button is shown. One operation code
 * picks the action, and the remaining fields hold the settings for each action. The editor sees
 * the statement through a layout script: the choice callbacks cycle and toggle these fields, the
 * group visibility callback shows only the controls for the current operation, and the text and
 * color callbacks update the stamp settings. The fields are written in a fixed order and read back
 * with a reader chosen by the stored version, which accepts versions 0 and 1.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntryTopFormPanel;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.stamp.FevSquareStamp;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevSetFormPropertiesStatement extends FevStatement
{
    /**
     * Version that writeStatementData's layout matches; readStatementData resets each statement to
     * it after reading any older layout.
     */
    private static final byte CURRENT_VERSION = 1;

    /**
     * Operation codes are consecutive from 0, in the same order as the labels of the
     * changeOperation choice in LAYOUT_SCRIPT, because getChoiceValueFromLayoutableObject returns
     * the code directly as the choice index.
     */
    private static final int OPERATION_STAMP = 0;
    private static final int OPERATION_LOCK = 1;
    private static final int OPERATION_HIDE_FILE_BUTTON = 2;

    /**
     * Highest valid operation code, used to wrap the changeOperation cycle back to
     * OPERATION_STAMP.
     */
    private static final int MAX_OPERATION = OPERATION_HIDE_FILE_BUTTON;

    public static final int DEFAULT_STAMP_COLOR_RED = 255;
    public static final int DEFAULT_STAMP_COLOR_GREEN = 0;
    public static final int DEFAULT_STAMP_COLOR_BLUE = 0;
    public static final int DEFAULT_STAMP_COLOR_ALPHA = 80;

    public static final int DEFAULT_STAMP_POSITION = 16;


    /**
     * Selects which of the three actions execute performs and which layout group is visible in the
     * editor.
     */
    private int operationType = OPERATION_STAMP;

    /**
     * Used only by OPERATION_LOCK; true locks the sub form and false unlocks it.
     */
    private boolean lock = false;
    /**
     * Used only by OPERATION_HIDE_FILE_BUTTON; version 0 data has no such value, so
     * readStatementData_V0 sets it to true.
     */
    private boolean showFileButton = true;

    private FevStatefulText stampStatefulText = new FevStatefulText(new FevString("STAMP"), 0); //Setting the default text for the first time
    private FevColor stampColor = FevColor.Color_Formever_Red;
    private int stampPosition = 16;


    public FevSetFormPropertiesStatement(FevStatementElement parentStatementElement)
    {
        super(parentStatementElement);
        // Handle written as start and end markers around the serialized data; every read method
        // checks the same value.
        handle = 20024;
        setVersion(CURRENT_VERSION);
    }

    @Override
	public void fixMasterFormVersions(long masterFormDBVersion)
    {
    }

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
    {
        return false; //This statement shouldn't depend on anything, it just needs to be executed as soon as a form is created
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
    {
        return null; //This statement shouldn't depend on anything, it just needs to be executed as soon as a form is created
    }


    /**
     * Returns true only when the current thread is a FevSessionedThread whose session is a
     * FevCentralInstanceSession; every other thread counts as local.
     */
    private boolean isCentralExecution()
    {
        Thread t = Thread.currentThread();
        if (t instanceof FevSessionedThread == false)
            return false;

        FevSessionedThread sessionedThread = (FevSessionedThread) Thread.currentThread();
        return  (sessionedThread.getSession() instanceof FevCentralInstanceSession);
    }

    @Override
    /*
        Must run locally, do nothing on central
    */
    public void execute(FevExecutionContext executionContext)
    {
        boolean runningOnCentral = isCentralExecution();
        if(runningOnCentral)
            return; //Nothing to do

        // Dispatches on the stored operation code; a code outside 0..MAX_OPERATION can only come
        // from stored data, and it is logged as fatal.
        switch(operationType)
        {
            case OPERATION_STAMP: stampTheForm(executionContext); break;
            case OPERATION_LOCK: lockTheForm(executionContext); break;
            case OPERATION_HIDE_FILE_BUTTON: hideTheFileButton(executionContext); break;
            default: Log.fatal("Unknown operation type: %d", operationType); break;
        }

    }


    private void stampTheForm(FevExecutionContext executionContext)
    {
        FevFormContainer dataEntryFormContainer = executionContext.getContextFormContainer();
        // Sub master forms are handled through the sub form's own panel, and all other forms
        // through the container's top form panel.
        if(dataEntryFormContainer.getDataEntryForm().getMasterForm().isSubMasterForm())
        {
            FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm)dataEntryFormContainer.getDataEntryForm();
            FevDataEntrySubFormPanel dataEntrySubFormPanel = dataEntrySubForm.getDataEntrySubFormPanel();
            // A null panel means the row or form is not displayed, so nothing is drawn and no
            // error is raised.
            if (dataEntrySubFormPanel != null) //if row is displayed
                applyStamp(dataEntrySubFormPanel);
        }
        else
        {
            FevDataEntryTopForm dataEntryTopForm = dataEntryFormContainer.getDataEntryTopForm();
            FevDataEntryTopFormPanel dataEntryFormPanel =  dataEntryTopForm.getDataEntryFormPanel();
            if (dataEntryFormPanel != null) //form is displayed
                applyStamp(dataEntryFormPanel);
        }
    }

    /**
     * The editor's operation cycle offers LOCK only when the context master form is a sub master
     * form, so the cast below depends on that rule.
     */
    private void lockTheForm(FevExecutionContext executionContext)
    {
        FevFormContainer dataEntryFormContainer = executionContext.getContextFormContainer();
        FevDataEntryForm dataEntryForm = dataEntryFormContainer.getDataEntryForm();
        if(dataEntryForm.isTopLevel())
        {
            Log.fatal("Cannot lock a top level form: %s", dataEntryForm.getMasterForm().getFormName());
        }

        FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm)dataEntryForm;

        // Both the form object and its panel are updated, so the stored locked state and the
        // panel's displayed state match.
        dataEntrySubForm.setLocked(lock);
        dataEntrySubForm.getDataEntrySubFormPanel().lock(lock);
    }

    /**
     * The flag is applied to the form set that owns the top-level panel, reached through the
     * panel, not to the panel itself.
     */
    private void hideTheFileButton(FevExecutionContext executionContext)
    {
        FevFormContainer dataEntryFormContainer = executionContext.getContextFormContainer();
        FevDataEntryTopForm dataEntryTopForm = dataEntryFormContainer.getDataEntryTopForm();

        FevTopLevelDataEntryFormPanel dataEntryFormPanel = (FevTopLevelDataEntryFormPanel)dataEntryTopForm.getDataEntryFormPanel();

        dataEntryFormPanel.getParentDataEntryFormSet().setShowPostButton(showFileButton);
    }

    /*
        create a square stamp and add it to the form panel
    */
    private void applyStamp(FevDataEntryFormPanel dataEntryFormPanel)
    {
        FevString stampText = stampStatefulText.getText();
        // Integer division: a panel 600 wide gets a stamp 200 wide, and one 100 wide gets 33.
        int stampWidth = dataEntryFormPanel.getWidth() / 3; //one third of the panel width

        // The stamp takes its text, color and position from the stored settings, so editing them
        // changes only stamps applied after the edit.
        FevSquareStamp stamp = new FevSquareStamp(dataEntryFormPanel, stampText, stampColor, stampPosition, stampWidth);
        dataEntryFormPanel.addSubPanel(stamp, 5000);
        // Made visible only after it has been added to the panel.
        stamp.setVisible(true);
     }

  	/*
	 * Copies all statement data from this object to the returned
	 * object.
	 */
    @Override
    public FevSetFormPropertiesStatement copy(FevParseElement parentParseElement)
    {
        // The new statement is attached to the given parent element, then receives this
        // statement's data.
        FevSetFormPropertiesStatement copy = new FevSetFormPropertiesStatement((FevStatementElement)parentParseElement);
        copy.copyData(this);

        return copy;
    }

    private void copyData(FevSetFormPropertiesStatement source)
    {
        // Base class data is copied first, then this class's fields, including the operation code
        // and the settings of all three operations.
        super.copyData(source);

        this.operationType = source.operationType;

        this.lock = source.lock;
        this.stampStatefulText = source.stampStatefulText;
        this.stampColor = source.stampColor;
        this.stampPosition = source.stampPosition;
        this.showFileButton = source.showFileButton;
    }

    @Override
    public void writeStatementData(FevOutputStream out) throws FevStreamException
    {
        // Always writes the version 1 layout: operation, lock, stamp text, stamp color, position,
        // show flag, all between handle markers, in the order readStatementData_V1 expects.
        out.writeHandleStartMarker(handle);
        out.writeInt(operationType);
        out.writeBoolean(lock);
        stampStatefulText.write(out);
        stampColor.write(out);
        out.writeInt(stampPosition);
        out.writeBoolean(showFileButton);
        out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException
    {
        // The version on the statement at this point says which layout the stream holds; version 0
        // lacks the trailing show-file-button boolean.
        switch(getVersion())
        {
            case 0: readStatementData_V0(in); break;
            case 1: readStatementData_V1(in); break;

            default: Log.fatal("Unknown version for FevSetFormPropertiesStatement: %d", getVersion()); break;
        }

        // After a successful read, the statement is marked current, so the next write uses the
        // version 1 layout.
        setVersion(CURRENT_VERSION);
    }

    /**
     * Reads the same fields as version 1 except the show-file-button flag, which is not in the
     * stream.
     */
    public void readStatementData_V0(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(handle);
        operationType = in.readInt();
        lock = in.readBoolean();
        stampStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        stampColor = FevColor.constructFevColorFromInputStream(in);
        stampPosition = in.readInt();
        in.readHandleEndMarker(handle);

        showFileButton = true;
    }

    /**
     * Field order must stay the same as in writeStatementData; any mismatch shifts every later
     * read and breaks the end-marker check.
     */
    public void readStatementData_V1(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(handle);
        operationType = in.readInt();

        lock = in.readBoolean();
        stampStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        stampColor = FevColor.constructFevColorFromInputStream(in);
        stampPosition = in.readInt();

        showFileButton = in.readBoolean();
        in.readHandleEndMarker(handle);
    }

    /*
     * Layout information.
     */
    private static final String LAYOUT_SCRIPT = "^layout:SetFormPropertiesStatement^" +
                                                    "^view:init^" +
                                                        "^group:marginGroup:indent;4:backgroundColor;transparent^\n" +
                                                            "^choice:changeOperation:Stamp the form;Lock/unlock the sub form;Change the visibility of the 'FILE' button^\n" +

                                                            "^group:stampGroup^\n" +
                                                                "\nSTAMP the form: ." + " \n\n" +
                                                                "      Stamp text    : ^dataEntry:stampTextDataEntry:description;12:outlined^" +
	 														"      Stamp color   : ^colorChooser:stampColorChooser^^/group^" +

                                                            "^group:lockGroup^\n\n" +
                                                                "^choice:lockOperation:LOCK;UNLOCK^ the detail line \n\n" +
                                                            "^/group^" +

                                                            "^group:hideFileButtonGroup^\n\n" +
                                                                "^choice:hideOperation:SHOW;HIDE^ the 'FILE' button \n\n" +
                                                            "^/group^" +

                                                        "^/group^" +
                                                    "^/view^" +
                                                "^/layout^";


    private static final int ERROR_FORM_STACK_NOT_CHOSEN = 1;
    private static final int ERROR_AMOUNT_NOT_CHOSEN = 2;
    private static final int ERROR_PRORATING_AMOUNT_NOT_CHOSEN = 3;
    private static final int ERROR_PRORATION_AMOUNT_NOT_CHOSEN = 4;


    /*
     * Message information.
     */
    private static final String MESSAGE_SCRIPT = "^layout:SetFormPropertiesStatementMessages^" +
                                                    "^view:messages^" +
                                                        "^message:SetFormPropertiesStatementDescription:Set properties of a form or detail line.^" +
                                                    "^/view^" +
                                                 "^/layout^";

    /**
     * Gives callers the layout without needing an instance; its text matches getLayoutScript.
     */
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }


    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
        // The outer margin group is always shown; each inner group is shown only when its
        // operation is selected, so one set of controls is visible at a time.
        if(groupID.equalsIgnoreCase("marginGroup"))
        {
            return true;
        }

        else if(groupID.equalsIgnoreCase("stampGroup"))
        {
            return (operationType == OPERATION_STAMP);
        }

        else if(groupID.equalsIgnoreCase("lockGroup"))
        {
            return (operationType == OPERATION_LOCK);
        }
        else if(groupID.equalsIgnoreCase("hideFileButtonGroup"))
        {
            return (operationType == OPERATION_HIDE_FILE_BUTTON);
        }

        else
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }


    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if(stateID.equalsIgnoreCase("changeOperation"))
        {
            return operationType;
        }
        else if(stateID.equalsIgnoreCase("lockOperation"))
        {
            // The index follows the label order 'LOCK;UNLOCK', so true maps to 0 (LOCK).
            return (lock ? 0 : 1);
        }
        else if(stateID.equalsIgnoreCase("hideOperation"))
        {
            // The index follows the label order 'SHOW;HIDE', so showing the button maps to 0
            // (SHOW).
            return (showFileButton ? 0 : 1);
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
            return -1;
        }
    }


    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
    {
        String stateID = choiceStateObject.getID();
        if(stateID.equalsIgnoreCase("changeOperation"))
        {
            // Advances one step and skips operations that do not apply to the context form. Top
            // form: STAMP goes to LOCK, which is skipped to HIDE; the next click goes past
            // MAX_OPERATION and wraps to STAMP. Sub form outside a form-start procedure: STAMP,
            // then LOCK, then HIDE is skipped and the cycle wraps to STAMP. Sub form inside a
            // form-start procedure: both are skipped, so the operation stays STAMP.
            operationType++;
            if(operationType == OPERATION_LOCK && (!(parseContext.getContextMasterForm().isSubMasterForm()) || isContainedInFormOnStartProcedure()))
                operationType++;

            if(operationType == OPERATION_HIDE_FILE_BUTTON && parseContext.getContextMasterForm().isSubMasterForm())
                operationType++;

            if(operationType > MAX_OPERATION)
                operationType = OPERATION_STAMP;
        }

        else if(stateID.equalsIgnoreCase("lockOperation"))
        {
            // Each click on the LOCK/UNLOCK choice flips the flag, which toggles between its two
            // labels.
            lock = !lock;
        }
        else if(stateID.equalsIgnoreCase("hideOperation"))
        {
            showFileButton = !showFileButton;
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }


    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        // The only data entry in the layout is the stamp text; any other ID is logged as fatal.
        if(stateID.equalsIgnoreCase("stampTextDataEntry"))
            return stampStatefulText;
        else
        {
            Log.fatal("Unknown data entry state ID: %s", stateID);
            return null; //unreachable
        }
    }


    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
    {
        if(dataEntryStateObject.getID().equalsIgnoreCase("stampTextDataEntry"))
        {
            // Entered text is stored in upper case, as a copy of the edited stateful text carrying
            // the converted text.
            stampStatefulText = statefulText.getCopyWithUpdatedText(statefulText.getText().toUpperCase());
            return FevEditingMessages.NO_MESSAGE;
        }
        else
        {
            Log.fatal("Unknown data entry state ID: %s" , dataEntryStateObject.getID());
            return null; //Unreachable
        }
    }


    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        // The 12 here matches the 12 given to stampTextDataEntry in LAYOUT_SCRIPT.
        if(stateID.equalsIgnoreCase("stampTextDataEntry"))
            return new FevDescriptionEditSpec(true, 12);
        else
        {
            Log.fatal("Unknown data entry state ID: %s", stateID);
            return null; //unreachable
        }
    }





    /*
     * Methods implementing the FevColored interface
     * --------------------------------------------------------
     */
    @Override
    public FevColor getColor(FevParseContext parseContext, FevDIState diState)
    {
        // There is only one color chooser, so the color is returned whatever the state object.
        return stampColor;
    }


    @Override
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color)
    {
        // A null selection keeps the previous stamp color, so stampColor never becomes null
        // through this path.
        if(color != null)
            stampColor = color;

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState)
    {
        // Checked before the super call, so isBeingEdited still gives the old state and messages
        // are handled only on an actual change.
        if(!beingEdited && isBeingEdited())
        	removeAllMessages();
        else if(beingEdited && !isBeingEdited())
        	handleMessages();

        super.setBeingEdited(beingEdited, dbState);
    }

	private void handleMessages()
	{
        removeAllMessages();
	}

    @Override
    public boolean isCompletelyDefined(FevDBState dbState)
    {
        // Every operation has defaults for all its settings, so the statement is always complete.
        return true;
    }

	private void removeAllMessages()
	{
	}

    /*
     * Methods for getting message layout information
     * ----------------------------------------------------------
     */
    public static FevString getStaticMessageScript()
    {
        // The message layout whose name getMessageLayoutID returns and which holds the description
        // key read by getStaticStatementDescription.
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        // Must match the layout name in MESSAGE_SCRIPT, or the description lookup will not find
        // its layout.
        return "SetFormPropertiesStatementMessages";
    }

    @Override
    public FevString getStatementDescription()
    {
        return getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription()
    {
        // Looks up the message with key SetFormPropertiesStatementDescription in the message
        // layout named by getMessageLayoutID.
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "SetFormPropertiesStatementDescription");
    }
}
