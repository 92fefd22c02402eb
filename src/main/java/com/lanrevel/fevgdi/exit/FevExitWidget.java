/*
 * Builds a draggable widget panel made of an SVG icon with a title label laid over it, run by its
 * own clerk, which is set to the display state. It supplies layout scripts for its title message,
 * an exit confirmation memo and a help memo. It also answers the layout parser's group-visibility
 * and proxy queries using the forms currently being edited, read from the local main's office at
 * query time. The constructor's order matters: clerk, icon, size from the icon, label placed
 * against that height, then scale limits and clerk state.
 */
package com.lanrevel.fevgdi.exit;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.exit.FevExitWidgetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;

public class FevExitWidget extends FevWidgetPanel
{
    /**
     * Base scale kept as a float; STARTING_SCALE_FACTOR widens it to double for setScaleFactor in
     * the constructor.
     */
    private static final float SCALE = 0.8f;
    
    public static final double STARTING_SCALE_FACTOR = SCALE;
    /**
     * Together with the maximum, this bounds the widget's scale between 0.4 and 2.3; the starting
     * value of 0.8 lies inside that range.
     */
    private static final double MINIMUM_SCALE_FACTOR = 0.4;
    private static final double MAXIMUM_SCALE_FACTOR = 2.3;
   
    private FevSVGIcon exitWidgetIcon;
    private FevLabel messageLabel;
            
    /**
     * The layout name in this script must equal getMessageLayoutID, because the constructor reads
     * the title message by that ID.
     */
    private static final String MESSAGE_SCRIPT = "^layout:ExitWidgetMessages^^view:messages^^message:Title:EXIT\nFORMEVER^^/view^^/layout^";
    
    public FevExitWidget(FevClerkedPanel parent)
    {
        super(parent);
        
        // The clerk is installed before anything else, and the constructor ends by forcing it into
        // STATE_DISPLAY.
        setFevClerk(new FevExitWidgetClerk(this));
        
        exitWidgetIcon = new FevSVGIcon(this, "exit_widget");
        
        exitWidgetIcon.setOpaque(false);
        exitWidgetIcon.setPosition(0, 0);
        exitWidgetIcon.setVisible(true);
        addSubPanel(exitWidgetIcon);
        
        // The widget size is taken from the icon before the label is added, so the label never
        // widens the bounds; the getSize override also returns the icon size.
        setSize(exitWidgetIcon.getSize());
        
        messageLabel = new FevLabel(this);
        
        // The font is copied with the exit widget text color and then scaled by 2.3, while the
        // label itself is drawn at scale 0.8.
        FevFont labelFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getExitWidgetTextColor());
        labelFont = labelFont.getCopyWithChangedScaleFactor(2.3f);
        messageLabel.setFont(labelFont);
        
        messageLabel.setText(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "title"));
        messageLabel.setOpaque(false);
        messageLabel.sizeToText();
        messageLabel.setVisible(true);
        messageLabel.setScaleFactor(0.8f);
        // The label's x is half the font ascent, and its y centres the scaled label vertically and
        // then moves it down 10. For example, a height of 100 and a scaled label height of 40 give
        // y = 30 + 10 = 40.
        messageLabel.setPosition((int)(labelFont.getAscent()/2.0f), (getHeight() - messageLabel.getScaledHeight())/2 + 10);
        
        addSubPanel(messageLabel);
        
        setOpaque(false);
        setVisible(true);
        setScaleFactor(STARTING_SCALE_FACTOR);
        setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
        setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
        
        getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
    }
    
    public int handleClick()
    {
        return 0; 
    }
    
    public void enterDisplayState(int previousState)
    {
    }
    
    @Override
    public void stopDrag()
    {
    	super.stopDrag();
    	// After the superclass ends the drag, the parent puts the widget back on layer 4001.
    	getFevGDIParent().setLayer(this, 4001);
    }
    
    /*
     * The widget's size is the size of its icon.
     */
    @Override
    public FevDimension getSize()
    {
        return exitWidgetIcon.getSize();
    }
    
    @Override
    public void setSize(int width, int height)
    {
    	super.setSize(width, height);
    }
    
    @Override
    public void setPosition(int x, int y)
    {
    	super.setPosition(x, y);
    }
    
    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    
    public static String getMessageLayoutID()
    {
        return "ExitWidgetMessages";
    }
    
	private boolean hasWorkCurrentlyInProgress()
	{
		// The office is read on every call, so the answer reflects forms opened or closed since
		// the widget was built.
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		
		return (fevOffice.getFormNamesOfMasterFormsBeingEdited().size() > 0)
			|| (fevOffice.getFormNamesOfReportsBeingEdited().size() > 0)
			|| (fevOffice.getFormNamesOfExportsBeingEdited().size() > 0)
			|| (fevOffice.getFormNamesOfDataEntryFormsBeingEdited().size() > 0);
	}
	
	private int getNumberOpenForms()
	{
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		
        // Sum of the four edited-form lists, used for the ~numberOpenForms~ proxy. For example,
        // two master forms and one report give 3.
        return fevOffice.getFormNamesOfMasterFormsBeingEdited().size()
				+ fevOffice.getFormNamesOfReportsBeingEdited().size()
				+ fevOffice.getFormNamesOfExportsBeingEdited().size()
				+ fevOffice.getFormNamesOfDataEntryFormsBeingEdited().size();
	}
	
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
    	// Group names are matched ignoring case. The two groups below use opposite results of one
    	// test, so the confirmation memo shows the plain prompt when nothing is being edited and
    	// the lost-work warning otherwise.
    	if (groupID.equalsIgnoreCase("confirmationGroup"))
    	{
			return !hasWorkCurrentlyInProgress();
    	}
    	else if (groupID.equalsIgnoreCase("formsOpenGroup"))
    	{
			return hasWorkCurrentlyInProgress();
    	}
    	else
    	{
    		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    	}
    }
    
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
    	// The tildes are part of the proxy name as it appears in MEMO_SCRIPT_EXIT_CONFIRMATION;
    	// any other name goes to the superclass.
    	if (proxyName.equalsIgnoreCase("~numberOpenForms~"))
    	{
    		return new FevString(getNumberOpenForms());
    	}
    	else
    	{
    		return super.getProxyFromLayoutableObject(parseContext, proxyName);
    	}
    }
    
    public static FevString getStaticMemoScriptExitConfirmation()
    {
        return new FevString(MEMO_SCRIPT_EXIT_CONFIRMATION);
    }
    
    public static FevString getStaticMemoExitWidgetHelp()
    {
        return new FevString(MEMO_SCRIPT_EXIT_WIDGET_HELP);
    }
    
    /**
     * The group names confirmationGroup and formsOpenGroup and the ~numberOpenForms~ token in this
     * script must stay in step with the two overrides above.
     */
    public static String MEMO_SCRIPT_EXIT_CONFIRMATION = 
 		 "^layout:exitConfirmation^^view:memo^"
		+"^group:body:indent;3:backgroundColor;transparent^\n"
		 +"To:      ^Director:DirectorName:salutation^ \n"
		 +"From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		 +"Subject: Exit Formever\n\n"
		 +"^group:confirmationGroup^You have commanded an exit from Formever.\n"
		 +"Please confirm.^/group^"
		 +"^group:formsOpenGroup^ You have commanded an exit but there you have\n ~numberOpenForms~ open. If you exit now you will\n lose any work you have done with them.\n\n"
		 +"Please confirm your exit.^/group^"
		 +"^/group^^/view^^/layout^";
    
    public static String MEMO_SCRIPT_EXIT_WIDGET_HELP = 
    		 "^layout:ExitWidgetHelpMemo^^view:memo^"
   		+"^group:body:indent;3:backgroundColor;transparent^\n"
    		 +"This is the exit widget. \n\n"
    		 +"Just click it to exit Formever.\n\n"
    		 +"You can drag it with either the left or right mouse buttons.\n\n"
    		 +"The Exit Widget is always on top of other widgets\nto make sure it cannot be hidden."
    		 +"^/group^^/view^^/layout^";

	/**
	 * Must match the layout name in MEMO_SCRIPT_EXIT_WIDGET_HELP.
	 */
	@Override
	public String getHelpMemoID()
	{
		return "ExitWidgetHelpMemo";
	}

}
