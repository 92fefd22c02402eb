/*
 * Builds a desktop widget that lists, as checkboxes, the reports the current director may view for
 * the current period, and runs the checked ones. The static factory keeps only the period's latest
 * report master forms that the director may view. It sorts them case-insensitively by form name
 * and passes their form types to the constructor. initialize resolves each type to its report
 * field, wraps it in a FevReportAction and lays out one checkbox and one hidden RUNNING label per
 * action. reportActions, checkBoxes and runningLabels are parallel lists, so index i in each
 * refers to the same report. executeSelected dispatches each checked report to its own clerical
 * assignment and shows its RUNNING label, and removeReportRunningIndicator later hides that label
 * by the same index.
 */
package com.lanrevel.fevgdi.action;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevReportActionPadClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevCheckBox;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FevReportActionPad extends FevWidgetPanel {

    /**
     * Scale limits are handed to the base widget at the end of the constructor: the pad starts at
     * 0.2 and is bounded between 0.05 and 2.0, with 0.3 passed as the iconification boundary.
     */
    private static final double STARTING_SCALE_FACTOR = 0.2;
    private static final double MINIMUM_SCALE_FACTOR = 0.05;
    private static final double MAXIMUM_SCALE_FACTOR = 2.0;
    private static final double ICONIFICATION_SCALE_BOUNDARY = 0.3;
    public static final double ICONIFIED_SCALE_FACTOR = 0.2d;
    private static final double MAXIMIZED_SCALE_FACTOR = 0.4;
    private static final int BORDER_STROKE_WIDTH = 10;
    /**
     * GAP drives the spacing: checkboxes sit at x = 30, rows are spaced by checkbox height plus
     * 15, and each measured description gets 60 pixels of padding.
     */
    private static final int GAP = 15;
    private static final int INSET = 3;
    private static final int DEFAULT_WIDTH = 400;
    private static final int HEADER_HEIGHT = 200;

    /**
     * Button ID given to the close button and matched in handleButtonPush, where it toggles the
     * scale factor.
     */
    private static final int BUTTON_ID_CLOSE = 1000;
    private static final int CLOSE_BUTTON_PADDING = 3;

    /**
     * Indexed in step with reportActions; a label is shown while the report at the same index is
     * running.
     */
    private ArrayList<FevCheckBox> checkBoxes;
    private ArrayList<FevLabel> runningLabels;

    /**
     * Returns null in two cases, central execution and no viewable report, so callers must handle
     * a null pad.
     */
    public static FevReportActionPad createDefaultReportActionPad(FevClerkedPanel parent) {
        if (FevMain.getFevMain().isCentralExecution()) {
            Log.fatal("createDefaultReportActionPad() should not be called on Formever Central");
            return null;
        }

        ArrayList<FevMasterForm> reportMasterForms = FevLocalMain.getLocalMain().getLatestReportMasterFormsForPeriod(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
        ArrayList<FevMasterForm> reportMasterFormThisDirectorCanView = new ArrayList<FevMasterForm>();
        FevLocalMain localMain = FevLocalMain.getLocalMain();
        for (FevMasterForm reportMasterForm : reportMasterForms) {
            if (localMain.isReportVisible(reportMasterForm.getFormType())) reportMasterFormThisDirectorCanView.add(reportMasterForm);
        }

        if (reportMasterFormThisDirectorCanView.size() == 0) return null;

        ArrayList<FevPair<FevString, FevString>> reportNamePairs = new ArrayList<FevPair<FevString, FevString>>();
        for (FevMasterForm reportMasterForm : reportMasterFormThisDirectorCanView) {
            reportNamePairs.add(new FevPair<FevString, FevString>(reportMasterForm.getFormName(), reportMasterForm.getFormType()));
        }

        // Sorting on the form name makes the checkbox order alphabetical regardless of case, so
        // "balance" lists before "Cash"; the checkbox text itself comes from the report
        // statement's localized name, not this form name.
        Collections.sort(reportNamePairs, new Comparator<FevPair<FevString, FevString>>() {
            @Override
            public int compare(final FevPair<FevString, FevString> o1, final FevPair<FevString, FevString> o2) {
                return o1.getFirst().compareToIgnoreCase(o2.getFirst());
            }
        });

        // Only the form types go on, and the constructor resolves each one again to its master
        // form and report field.
        ArrayList<FevString> reportFormTypes = new ArrayList<FevString>();
        for (FevPair<FevString, FevString> pair : reportNamePairs) {
            reportFormTypes.add(pair.getSecond());
        }

        return new FevReportActionPad(parent, reportFormTypes);
    }

    /**
     * Index of the checkbox highlighted for keyboard use; next() advances it with wrap-around, and
     * checkSelected toggles the box it names.
     */
    private int presentSelection = 0;

    private ArrayList<FevString> reportFormTypes;
    private ArrayList<FevReportAction> reportActions;
    /**
     * Pad size captured right after layout; setFixedSize restores it.
     */
    private FevDimension savedSize;
    private FevVectorIconButton closeButton;

    /**
     * Message layout registered under getMessageLayoutID; its defaultText contains the
     * ~periodName~ proxy, which getProxyFromLayoutableObject resolves to the current accounting
     * period name.
     */
    private static final String MESSAGE_SCRIPT = "^layout:ReportActionPadMessages^^view:messages^^message:IconifiedText0:REPORT^^message:IconifiedText1:REQUESTS^" +
            "^message:defaultSubject:Producing reports^^" +
            "message:defaultText:My instructions are to run the following checked reports for ~periodName~.^^" +
            "message:SendButtonText:GENERATE SELECTED REPORTS^^" +
            "message:IconifiedText:REPORT\nREQUESTS^^message:Title:REPORT REQUESTER^^/view^^/layout^";

    /**
     * Header font, icon and ID string are set before initialize lays out the rows, and the scale
     * limits are applied only once layout and sizing are done.
     */
    public FevReportActionPad(FevClerkedPanel parent, ArrayList<FevString> reportFormTypes) {
        super(parent);
        FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getExportPageHeaderFontColor());
        headerFont = headerFont.getCopyWithChangedScaleFactor(2f);
        setHeaderFont(headerFont);
        setUpIcon("icon_checkboxes", FevColor.getReportActionPadPageHeaderColor(), getMessageLayoutID());
        setIDString(new FevString("ReportActionPad"));

        this.reportFormTypes = reportFormTypes;

        initialize();

        setScaleFactor(STARTING_SCALE_FACTOR);
        setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
        setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
        setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
        setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
        setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
    }

    /**
     * Resolves all report fields first and only then builds the actions, so every FevReportAction
     * gets its description from its report statement's name in the locale active at construction
     * time.
     */
    private void initialize() {
        reportActions = new ArrayList<FevReportAction>();
        FevReportAction fevAction;
        FevString reportName;
        FevReportField reportField;

        ArrayList<FevReportField> reportFields = new ArrayList<FevReportField>();

        for (FevString reportFormType : reportFormTypes) {
            reportField = getReportFieldFromReportMasterForm(reportFormType);
            reportFields.add(reportField);
        }

        for (FevReportField rField : reportFields) {
            reportName = rField.getReportStatement().getReportName(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
            fevAction = new FevReportAction(this, reportName, rField);
            reportActions.add(fevAction);
        }

        turnOffVisible();

        int maxWidth;

        // Width is the widest description plus 60, never below 400: a 250-pixel description gives
        // 310, raised to 400, while a 500-pixel one gives 560.
        if (reportActions.size() == 0) {
            maxWidth = DEFAULT_WIDTH;
        } else {
            maxWidth = getMaximumWidth();
            maxWidth = Math.max(maxWidth, DEFAULT_WIDTH);
        }

        // The clerk is installed before the buttons because the send button is wired to it here
        // and the close button later uses getFevClerk(); executeSelected also draws its
        // assignments from this clerk.
        FevReportActionPadClerk actionPadClerk = new FevReportActionPadClerk(this, new FevString("Reports"));
        setFevClerk(actionPadClerk);

        // The send button emits COMMAND_SEND to the pad's clerk rather than running reports
        // directly.
        FevEvent sendEvent = new FevCommandEvent(FevEvent.COMMAND_SEND);
        FevTextButton sendButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sendButtonText"), FevColor.getReportPageHeaderButtonColor(),
                sendEvent, actionPadClerk);
        FevFont buttonFont = getButtonFont();
        buttonFont = buttonFont.getCopyWithChangedColor(FevColor.getReportActionPadPageHeaderButtonFontColor());

        sendButton.setTextFont(buttonFont);
        sendButton.setPosition(10, getHeaderButtonY());
        sendButton.setVisible(true);
        sendButton.setButtonName("Send Button");
        sendButton.makeAllSubPanelsVisible();

        Iterator<FevReportAction> iterator;
        FevReportAction reportAction;
        FevString actionDescription;
        FevString idString;
        FevCheckBox checkBox;
        FevLabel runningLabel;

        // Rows start one gap below the header.
        int verticalPosition = getHeaderHeight() + GAP;

        checkBoxes = new ArrayList<FevCheckBox>();
        runningLabels = new ArrayList<FevLabel>();
        for (iterator = reportActions.iterator(); iterator.hasNext();) {
            reportAction = iterator.next();
            actionDescription = reportAction.getReportDescription();
            checkBox = new FevCheckBox(this, actionDescription);
            idString = new FevString(FevString.format("Checkbox: %s", actionDescription));
            checkBox.setIDString(idString);
            checkBox.setOpaque(false);
            checkBox.setPosition(GAP * 2, verticalPosition);
            addManagedClerkedSubPanel(checkBox);
            checkBox.setCheckColor(FevColor.getReportActionPadPageHeaderColor());
            // Each checkbox's clerk is forced into data-entry state so the box accepts toggling.
            checkBox.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
            checkBoxes.add(checkBox);

            // The label spans the pad width less twice the border stroke width in place at this
            // point. It is as tall as the checkbox plus GAP and starts 7 pixels above the row.
            // Layered one above the checkbox, it overlays that row when shown.
            runningLabel = new FevLabel(this);
            runningLabel.setOpaque(false);
            runningLabel.setSize((int) (maxWidth - 2 * getBorderStroke().getWidth()), checkBox.getHeight() + GAP);
            runningLabel.setPosition(0, verticalPosition - 7);
            runningLabel.setText(new FevString("RUNNING"));
            runningLabel.sizeTextToLabelSize();
            runningLabel.setTextColor(FevColor.Color_Formever_Red);
            runningLabel.setVisible(false);
            addSubPanel(runningLabel);
            setLayer(runningLabel, checkBox.getLayer() + 1);
            runningLabels.add(runningLabel);

            // With checkboxes 20 pixels high, rows fall at header height plus 15, plus 50, plus
            // 85, and so on.
            verticalPosition += checkBox.getHeight() + GAP;
        }

        // Final size adds 40 to the content width and 60 below the last row: a 400-pixel content
        // width gives a 440-pixel pad.
        setSize(maxWidth + 2 * GAP + 10, verticalPosition + GAP + 45);

        savedSize = getSize();
        frame = getBoundingRectangle().getFrame(1, 1, 3);
        // Only highlights when there is at least one checkbox, because selectPresentSelected
        // indexes checkBoxes at presentSelection and an empty list would throw.
        if (checkBoxes.size() != 0) {
            selectPresentSelected(true);
        }
        setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getReportActionPadPageHeaderColor()));

        setBackgroundColor(FevColor.Color_Fev_White);
        for (FevCheckBox cBox : checkBoxes) {
            cBox.setVisible(true);
        }
        setVisible(true);

        FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(FevColor.getReportActionPadPageHeaderColor()), FevColor.getReportPageHeaderButtonColor());
        closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
        closeButton.setButtonID(BUTTON_ID_CLOSE);
        closeButton.setBackgroundColor(FevColor.getReportActionPadPageHeaderColor());
        closeButton.setScaleFactor(0.4f);
        // Places the close button flush with the top edge, its right side 3 pixels in from the
        // pad's right edge, using its scaled width.
        closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
        closeButton.setVisible(true);
    }

    /**
     * Restores the size recorded at the end of layout instead of recomputing it.
     */
    @Override
    protected void setFixedSize() {
        setSize(savedSize);
    }

    /**
     * Looks up the latest master form of the given type for the current period and takes its
     * report-procedure field, which must be a FevReportField for the cast below.
     */
    private FevReportField getReportFieldFromReportMasterForm(FevString reportFormType) {
        FevMasterForm reportMasterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(reportFormType, FevLocalMain.getLocalMain()
                .getCurrentPeriodIndex());

        FevField field = reportMasterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE);
        if (!(field instanceof FevReportField)) {
            Log.fatal("Expecting FevReportField. Found: %s", field.getClassName());
        }

        return (FevReportField) field;
    }

    @Override
    public void beingDisposed() {
    }

    /**
     * Returns 0 after handling the close button and -1 for any other ID.
     */
    public int handleButtonPush(int buttonID) {
        switch (buttonID) {
            case BUTTON_ID_CLOSE:
                toggleScaleFactor();
                return 0;
            default:
                Log.fatal("Unknown button id: %d", buttonID);
                return -1;
        }
    }

    /**
     * Measures each description with the pad's font and returns the largest width plus 60; with no
     * actions the result is 0.
     */
    private int getMaximumWidth() {
        Iterator<FevReportAction> iterator;
        FevReportAction reportAction;
        FevString actionDescription;
        FevDimension bounds;
        int width;
        int maxWidth = 0;
        for (iterator = reportActions.iterator(); iterator.hasNext();) {
            reportAction = iterator.next();
            actionDescription = reportAction.getReportDescription();
            bounds = getFont().getIntegerBoundingDimensionOfString(actionDescription);
            width = bounds.getWidth() + GAP * 4;
            maxWidth = Math.max(maxWidth, width);
        }

        return maxWidth;
    }

    /**
     * A mouse click toggles the clicked box directly and leaves presentSelection and the highlight
     * unchanged.
     */
    public void selectAndCheckFromMouseEvent(FevCheckBox checkBox) {
        checkBox.toggleCheck();
    }

    /**
     * Toggles the highlighted box; requires at least one checkbox, since the index is used
     * unchecked.
     */
    public void checkSelected() {
        checkBoxes.get(presentSelection).toggleCheck();
    }

    /**
     * Moves the highlight forward one row and wraps to the first: with three boxes, index 2 moves
     * to 0.
     */
    public void next() {
        selectPresentSelected(false);
        presentSelection++;
        if (presentSelection >= checkBoxes.size()) {
            presentSelection = 0;
        }
        selectPresentSelected(true);
    }

    private void selectPresentSelected(boolean select) {
        checkBoxes.get(presentSelection).highlight(select);
    }

    public void previous() {

    }

    /**
     * Returns false with no side effects when nothing is checked; otherwise it runs every checked
     * report and returns true.
     */
    public boolean executeSelected() {
        int numberCheckedActions = 0;

        for (FevCheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                numberCheckedActions++;
            }
        }

        if (numberCheckedActions == 0) return false;

        FevClerk actionClerk = getFevClerk();
        FevTimestamp dateTime = new FevTimestamp();
        FevString dateString = FevDateTimeFormat.getReportFileDateTimeString(dateTime);
        // The task force name is stamped with the report file date-time string of this run.
        FevString taskForceName = FevString.format("ReportTaskForce[%s]", dateString);
        FevString taskForceJobDescription = new FevString("Execute report formProcedure");

        // One clerical assignment is requested per checked report; they are consumed in order by
        // clerkIndex below.
        ArrayList<FevClericalAssignment> clericalAssistants = actionClerk.getActionItems(taskForceName, taskForceJobDescription, numberCheckedActions,
                4);

        setVisible(false);

        int index = -1;
        int clerkIndex = -1;
        // index walks all checkboxes, while clerkIndex counts only checked ones: with boxes 0 and
        // 2 checked, box 0 uses assignment 0 and box 2 uses assignment 1, and each box's tag comes
        // from its own index.
        for (FevCheckBox checkBox : checkBoxes) {
            index++;
            if (checkBox.isChecked()) {
                clerkIndex++;

                FevString tag = FevReportStack.generateTag(index);

                FevExecutionContext executionContext = new FevExecutionContext();
                // The same tag is put on the context as a property and passed to execute, where it
                // goes into the report specification.
                executionContext.putPropertyValue("`RESULT_TAG_PROPERTY", tag);

                FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName();

                FevReportAction reportAction = reportActions.get(index);
                reportAction.execute(executionContext, clericalAssistants.get(clerkIndex), tag);
                // execute has already stored the specification on this context, so the report
                // stack is built from it here and starts hidden.
                FevReportStack reportStack = executionContext.getReportSpecification().createNewReportStack(executionContext);
                reportStack.setVisible(false);

                // Clearing the check keeps a second send from rerunning the report, and the
                // RUNNING label stays up until removeReportRunningIndicator is called with this
                // index.
                checkBoxes.get(index).check(false);
                runningLabels.get(index).setVisible(true);
            }
        }

        setVisible(true);

        // Director state is stored once all reports are dispatched, then off-screen buffers are
        // invalidated so the RUNNING labels and cleared checks repaint.
        FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
        invalidateAllOffScreenBuffers();

        return true;
    }

    /**
     * index is the checkbox position, the same one used to generate the report's tag.
     */
    public void removeReportRunningIndicator(int index) {
        runningLabels.get(index).setVisible(false);
        invalidate();
    }

    /**
     * True while any report dispatched from this pad still shows its RUNNING label.
     */
    public boolean reportsAreRunning() {
        for (FevLabel runningLabel : runningLabels) {
            if (runningLabel.isVisible()) return true;
        }

        return false;
    }

    @Override
    public void paintFevPanel(FevG2D g2D) {
        drawHeader(g2D);
    }

    private void drawHeader(FevG2D g2D) {
        paintHeader(g2D, FevColor.getReportActionPadPageHeaderColor());
        drawTitle(g2D);
    }

    private void drawTitle(FevG2D g2D) {
        FevString title = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TITLE");
        FevDimensionFloat titleSize = getHeaderFont().getFloatBoundingDimensionOfSingleLineString(title, g2D);
        // Centers the title horizontally: a 440-pixel pad and a 200-pixel title give x = 120.
        float x = (getWidth() - titleSize.getWidth()) / 2;
        g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());
    }

    /**
     * Proxy names are matched case-insensitively; ~vempRecipient~ yields a randomly chosen name on
     * each call, and unknown proxies fall through to the base class.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~vempRecipient~")) {
            return FevVemp.getRandomVemp().getName();
        } else if (proxyName.equalsIgnoreCase("~salutation~")) {
            return FevLocalMain.getLocalMain().getDirectorInfo().getDirectorSalutation();
        } else if (proxyName.equalsIgnoreCase("~periodName~")) {
            return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
        } else if (proxyName.equalsIgnoreCase("~COLON~")) {
            return new FevString(FevChar.COLON);
        }

        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "ReportActionPadMessages";
    }

    /*
     * Memo strings
     */
    public static String MEMO_SCRIPT_EXPORT_ACTION_PAD_CONTEXT_HELP =
            "^layout:ReportActionPadContextHelp^" +
                    "^view:memo^" +
                    "^group:body:" +
                    "indent;3:" +
                    "backgroundColor;transparent^\n" +
                    "^group:helpMemoIconifiedGroup^This is the report request widget. It is presently iconified.\n" +
                    "You can expand it by double clicking or by zooming it out.\n" +
                    "While it is iconified you can drag it with either the left or right mouse buttons.\n\n" +
                    "For further information about its use, expand this and ~ALT_KEY~-click it.\n^/group^" +
                    "^group:helpMemoNotIconifiedGroup^" +
                    "This is the report request widget. You use it to run one or more\nreports. \n\n" +
                    "Just select the desired reports and click on the button\n'GENERATE SELECTED REPORTS'.\n\n" +
                    "The reports will run and generate a report stack for each report, which\n" +
                    "will appear on the desktop.  The report stack allows you to view the report and\n" +
                    "to print it." +
                    "^/group^" +
                    "^/group^" +
                    "^/view^" +
                    "^/layout^";

    /**
     * Returns the context-help memo layout whose ID getHelpMemoID reports, as a new FevString on
     * each call.
     */
    public static FevString getStaticMemoReportActionPadContextHelp() {
        return new FevString(MEMO_SCRIPT_EXPORT_ACTION_PAD_CONTEXT_HELP);
    }

    @Override
    public String getHelpMemoID() {
        return "ReportActionPadContextHelp";
    }
}
