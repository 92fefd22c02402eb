/*
 * Shows a list of exports as check boxes and runs the checked ones when asked. The static factory
 * takes the latest export master forms for the current period, keeps the visible ones, sorts their
 * form types case-insensitively and builds the pad. The constructor calls initialize, which
 * creates one FevExportAction and one FevCheckBox per form type in the same order. exportActions
 * and checkBoxes therefore share indexes, and presentSelection points into both. executeSelected
 * runs each checked action with its own tag, execution context and clerical assignment, then
 * creates that action's export stack.
 */
package com.lanrevel.fevgdi.action;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.export.FevExportActionPadClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.fevguicomponent.FevCheckBox;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FevExportActionPad extends FevWidgetPanel {

  private static final double STARTING_SCALE_FACTOR = 0.75;
  private static final double MINIMUM_SCALE_FACTOR = 0.05; 
  private static final double MAXIMUM_SCALE_FACTOR = 3.0; 
  /**
   * Passed to the base panel with the other scale limits at the end of the constructor; the
   * starting factor 0.75 lies inside the 0.05 to 3.0 range.
   */
  private static final double ICONIFICATION_SCALE_BOUNDARY = 0.3; 
  public static final double ICONIFIED_SCALE_FACTOR = 0.20; 
  private static final double MAXIMIZED_SCALE_FACTOR = 0.40; 
  private static final  int BORDER_STROKE_WIDTH = 10;
  private static final int GAP = 5;
  private static final int INSET = 3; 
  /**
   * Lower bound on the content width, used whether or not there are actions.
   */
  private static final int DEFAULT_WIDTH = 500;
  private static final int HEADER_HEIGHT = 400; 

  /**
   * Returns null in two cases: on central execution, after logging, and when no export form is
   * visible to the director. Callers must handle null.
   */
  public static FevExportActionPad createDefaultExportActionPad(FevClerkedPanel parent){
    if(FevMain.getFevMain().isCentralExecution()) {
      Log.fatal( "createDefaultExportActionPad() should not be called on Formever Central");

      return null;
    }

    ArrayList<FevMasterForm> exportMasterForms =
        FevLocalMain.getLocalMain().getLatestExportMasterFormsForPeriod(
            FevLocalMain.getLocalMain().getCurrentPeriodIndex());



    

    //we now have a list of export masterforms to which this person is entitled.
    //now remove hidden ones.

    ArrayList<FevMasterForm> exportMasterFormsThisDirectorIsAllowedToView = new ArrayList<FevMasterForm>(); 
    FevLocalMain localMain = FevLocalMain.getLocalMain();


    for(FevMasterForm exportMasterForm: exportMasterForms){

      // Only the add below is governed by this if; forms whose type is not visible are dropped.
      if(localMain.isExportVisible(exportMasterForm.getFormType()))
        

      exportMasterFormsThisDirectorIsAllowedToView.add(exportMasterForm); 


    }//end for loops.


  



     ArrayList<FevString> exportFormTypes = new ArrayList<FevString>();

 for(FevMasterForm exportMasterForm : exportMasterFormsThisDirectorIsAllowedToView   ) {

      exportFormTypes.add(exportMasterForm.getFormType() );


      }//end for all masterforms.

      // Case-insensitive order, e.g. "alpha", "Beta", "gamma"; this order fixes the check box
      // order and the clerk index each export gets.
      Collections.sort(exportFormTypes, new Comparator<FevString>() {


        @Override
        public int compare(FevString o1, FevString o2) {


          return o1.compareToIgnoreCase(o2);
        }

      }); 


    // The empty check comes after sorting, so no pad is built with an empty list from here.
    if(exportMasterFormsThisDirectorIsAllowedToView.size()==0) {
      return null;
    }
    return new FevExportActionPad(parent, exportFormTypes);
  }


   /**
    * Index of the highlighted check box. It starts at 0 and is wrapped by next.
    */
   private int presentSelection = 0;
  private ArrayList<FevString> exportFormTypes;
   /**
    * Parallel to checkBoxes: entry i runs the export shown by check box i.
    */
   private ArrayList<FevExportAction> exportActions;
  /**
   * Captured once initialize has sized the pad, and restored by setFixedSize.
   */
  private FevDimension savedSize; 

  private ArrayList<FevCheckBox> checkBoxes; 




  public FevExportActionPad(FevClerkedPanel parent,ArrayList<FevString> exportFormTypes){

    super(parent);

    this.setIDString(new FevString("ExportActionPad"));


    FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
        FevColor.getExportPageHeaderFontColor());

        
        headerFont = headerFont.getCopyWithChangedScaleFactor(2.0f);//header font is drawn at twice the size.
    this.setHeaderFont(headerFont );

    this.setUpIcon("icon_action_export",FevColor.getExportStackIconifiedColor(), this.getMessageLayoutID());

    this.setGripBorderWidth(10);

    this.exportFormTypes = exportFormTypes;
    // Must be assigned before initialize, which builds the actions from it. The scale limits are
    // set only after the layout has been built.
    initialize();
    this.setScaleFactor(STARTING_SCALE_FACTOR);
    this.setScaleFactor(STARTING_SCALE_FACTOR);
    this.setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
    this.setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
    this.setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
    this.setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
    this.setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
  }

  private void initialize() {



    exportActions = new ArrayList<FevExportAction>();


    ArrayList<FevExportField> exportFields = new ArrayList<FevExportField>(); 



    for(FevString exportFormType: exportFormTypes) {



      // Builds the fields first, one per form type in sorted order; the actions are created from
      // them in a second pass.
      FevExportField exportField = getExportFieldFromExportMasterForm(exportFormType); 

      exportFields.add(exportField);

    }//end for exportFiels.






    for(FevExportField exportField : exportFields) {



      // The description shown on the check box is the export statement's name text.
      FevString exportName = exportField.getExportStatement().getExportName().getText(); //we assume that THIS is the export name; structural contract.


      FevExportAction fevAction = new FevExportAction(this, exportName, exportField);



      exportActions.add(fevAction);


    }//end for exportFields.




    // The pad stays hidden while its parts are built and is made visible again at the end of
    // initialize.
    turnOffVisible() ;

    // Width is the widest description plus 60, but never below DEFAULT_WIDTH: a widest text of 380
    // gives 440, raised to 500; 520 gives 580.
    int maxWidth;
    if(this.exportActions.size() == 0) {
      //nothing to export: use the default width.
      maxWidth = DEFAULT_WIDTH; 
    }
    else {
      maxWidth = this.getMaximumWidth();
      maxWidth  = Math.max(maxWidth, DEFAULT_WIDTH); 
    }

    //the clerked panel needs an fev clerk also.
    FevExportActionPadClerk actionPadClerk = new FevExportActionPadClerk(this, new FevString("Exports")); 
    this.setFevClerk(actionPadClerk);




    //the 'send request' button sits in the header.
    FevEvent sendEvent = new FevCommandEvent(FevEvent.COMMAND_SEND);
    FevTextButton sendButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "sendButtonText")  , FevColor.getExportPageHeaderButtonColor(), sendEvent, actionPadClerk);
    sendButton.setTextFont(FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getExportPageHeaderButtonFontColor()));
    sendButton.setPosition(10, getHeaderButtonY());
    sendButton.setVisible(true); 
    sendButton.setButtonName("Send Button");
    sendButton.makeAllSubPanelsVisible();



    // Check boxes stack downward from GAP below the header: with a header of 100 and boxes 30
    // high, they sit at 105, 140 and 175, leaving verticalPosition at 210.
    int verticalPosition = this.getHeaderHeight() + GAP;

    checkBoxes = new ArrayList<FevCheckBox>(); 


    for(FevExportAction exportAction : this.exportActions) {

      FevString actionDescription = exportAction.getExportDescription() ;
      FevCheckBox checkBox = new FevCheckBox(this, actionDescription) ;

      FevString idString = new FevString(FevString.format("Checkbox: %s", actionDescription)) ;
      checkBox.setIDString(idString);

      checkBox.setOpaque(false);


      checkBox.setPosition(30, verticalPosition);

      this.addManagedClerkedSubPanel(checkBox);
      checkBox.setCheckColor(FevColor.getExportActionPadPageHeaderColor());
      
      // Each check box clerk is put directly into the data-entry state so it can take input at
      // once.
      checkBox.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);

      

      verticalPosition = verticalPosition + checkBox.getHeight() + GAP;

      checkBoxes.add(checkBox);



    }//end for actions.

 
    // With the numbers above, the size becomes 510 by 270.
    setSize(maxWidth + 10, verticalPosition + 60);

    this.savedSize = this.getSize(); 
    
    // Computed after the final setSize so the frame matches the finished bounds.
    frame = this.getBoundingRectangle().getFrame(1, 1, 3);

    // Guard needed because selectPresentSelected indexes checkBoxes at presentSelection, which
    // would be out of range on an empty list.
    if(checkBoxes.size()!=0) {
    this.selectPresentSelected(true);
  }

    this.setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getExportActionPadPageHeaderColor()));


    this.setBackgroundColor(FevColor.Color_Fev_White);

    for(FevCheckBox checkBox : this.checkBoxes)
      checkBox.setVisible(true); 

    this.setVisible(true);


  }//end initialize.






 

  /**
   * Uses the latest master form of this type for the current period. It prefers the export
   * procedure field, falls back to the report procedure field, and logs fatally if the result is
   * not a FevExportField before casting it.
   */
  private FevExportField getExportFieldFromExportMasterForm(FevString exportFormType) {

    //this must be called when all ttm records are uptodate.

    FevMasterForm exportMasterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(exportFormType, FevLocalMain.getLocalMain().getCurrentPeriodIndex());


    FevField field = exportMasterForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_EXPORT_PROCEDURE);

    if(field == null)
      field = exportMasterForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE); 


    if (!(field instanceof FevExportField))
      Log.fatal("Expecting FevExportField. Found: %s", field.getClassName());


    return (FevExportField) field;

  }



  @Override
  public void beingDisposed() {
   
  }



  /**
   * Measures each description in the panel font and adds 60; with no actions it returns 0, though
   * initialize does not call it in that case.
   */
  private int getMaximumWidth() {

    int maxWidth = 0;
    for (FevExportAction exportAction : this.exportActions) {

      FevString actionDescription = exportAction.getExportDescription() ;

      FevDimension bounds = this.getFont().getIntegerBoundingDimensionOfString(actionDescription);

      int width = bounds.getWidth() + 60;

      maxWidth = Math.max(maxWidth, width);
    }
    return maxWidth;
  }

  public void selectAndCheckFromMouseEvent(FevCheckBox checkBox) {

    checkBox.toggleCheck();

  }

  /**
   * Toggles the highlighted box; needs at least one check box.
   */
  public void checkSelected() {


    this.checkBoxes.get(this.presentSelection).toggleCheck();

  }

  /**
   * Moves the highlight forward with wrap-around: with 3 boxes, selection 2 goes to 0.
   */
  public void next() {

    this.selectPresentSelected(false);
    this.presentSelection++;
    if (this.presentSelection >= this.checkBoxes.size()) {

      this.presentSelection = 0;
    }
    this.selectPresentSelected(true);
  }


  private void selectPresentSelected(boolean select) {

    this.checkBoxes.get(this.presentSelection).highlight(select);
  }

  public void previous() {

  }


 

  /**
   * Restores the size captured at the end of initialize.
   */
  @Override
  protected void setFixedSize() {


    this.setSize(this.savedSize);
  }



  /**
   * Returns false and does nothing when no box is checked; otherwise it runs every checked export
   * and returns true.
   */
  public boolean executeSelected(){

    //step 1: find the number of actions selected.

    int numberCheckedActions = 0; 
    for(FevCheckBox checkBox : this.checkBoxes) {

      // Only the checked state counts; the highlighted box plays no part here.
      if(checkBox.isChecked()) //present selection is not used.
        numberCheckedActions++;

    }


    if(numberCheckedActions == 0) {
      return false; 
    }



    //step 1 create a task force.
    FevClerk actionClerk =  this.getFevClerk();

    FevTimestamp dateTime = new FevTimestamp(); 

    // The timestamp string makes the task force name differ between runs.
    FevString dateString = FevDateTimeFormat.getExportFileDateTimeString(dateTime); //this includes seconds and will be different.


    FevString taskForceName = FevString.format("ExportTaskForce[%s]", dateString); 

    FevString taskForceJobDescription = new FevString("Execute export formProcedure"); 

    // Asks for one clerical assignment per checked export; they are used in order through
    // clerkIndex.
    ArrayList<FevClericalAssignment> clericalAssistants = actionClerk.getActionItems(taskForceName , taskForceJobDescription, numberCheckedActions, 4); 

    //hide the export widget.
    this.setVisible(false); 



    // index follows the position in checkBoxes and exportActions, and clerkIndex counts checked
    // boxes; both are incremented before use. For boxes [checked, unchecked, checked] the pairs
    // are (0,0) and (2,1).
    int index = -1;
    int clerkIndex = -1; 

    for(FevCheckBox checkBox : this.checkBoxes) {

      index++;
      if(checkBox.isChecked()) {

        clerkIndex++;

        // The tag comes from the count of checked boxes, so the first checked export gets tag
        // index 0 whatever its position.
        FevString tag = FevExportStack.generateTag(clerkIndex);

        // Each export gets its own context carrying the current locale and the tag as
        // "`RESULT_TAG_PROPERTY".
        FevExecutionContext executionContext = new FevExecutionContext();

        executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());

        executionContext.putPropertyValue("`RESULT_TAG_PROPERTY", tag);




        FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName() ;

        FevExportAction exportAction = this.exportActions.get(index); 


        exportAction.execute(executionContext,clericalAssistants.get(clerkIndex), tag); 


      


        // Builds a second specification with the same tag but a new timestamp, and creates the
        // export stack from the same context once execute returns.
        exportAction.getExportSpecification(tag).createNewExportStack(executionContext);


       // Unchecking makes the next request start with no exports selected.
       this.checkBoxes.get(index).check(false);



        }//end if checked.
    }// end for checkboxes;


    this.setVisible(true);

    //invalidate the buffers so the widget is fully repainted on the next request.
    this.invalidateAllOffScreenBuffers(); 

    return true; 

  }//end executeSelected().









  @Override
  public void paintFevPanel(FevG2D g2D){
    this.drawHeader(g2D);

  }//end paint. 


  private void drawHeader(FevG2D g2D) {

    this.paintHeader(g2D, FevColor.getExportActionPadPageHeaderColor());
    this.drawTitle(g2D);


  }

  private void drawTitle(FevG2D g2D) {


    FevString title = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),"TITLE");

    FevDimension titleSize = this.getHeaderFont().getIntegerBoundingDimensionOfSingleLineString(title,g2D);


    // Centers the title: a width of 510 and a title 300 wide give x = 105.
    int x = (this.getWidth() - titleSize.getWidth())/2;


    g2D.drawString(title, this.getHeaderFont() , x , this.getHeaderTitleY() );



  }






  /**
   * Proxy names match case-insensitively. "~vempRecipient~" picks a random vemp each time, so
   * repeated expansions can differ, and unknown names go to the superclass.
   */
  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {

    if(proxyName.equalsIgnoreCase("~vempRecipient~")) {

      FevVemp vemp; 

 
      vemp = FevVemp.getRandomVemp(); 
  
     

      return vemp.getName(); 
    }
    else if(proxyName.equalsIgnoreCase("~salutation~")) {


      return FevLocalMain.getLocalMain().getDirectorInfo().getDirectorSalutation(); 
  
  }

  else if(proxyName.equalsIgnoreCase("~periodName~")) {


  return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();


}
else if(proxyName.equalsIgnoreCase("~COLON~")) {

  return new FevString( FevChar.COLON); 
}

return super.getProxyFromLayoutableObject( parseContext, proxyName);

  }





  /**
   * Wraps the script in a new FevString on every call.
   */
  public static FevString getStaticMessageScript(){

    return new FevString(MESSAGE_SCRIPT); 



  }

  /**
   * The same ID is the layout name declared at the start of MESSAGE_SCRIPT.
   */
  public static String getMessageLayoutID() {

    return "ExportActionPadMessages";

  }//end getMessageLayoutID.

  /**
   * "~periodName~" in defaultText is filled in by getProxyFromLayoutableObject with the current
   * accounting period name.
   */
  private static final String MESSAGE_SCRIPT = "^layout:ExportActionPadMessages^^view:messages^^message:IconifiedText0:EXPORT^^message:IconifiedText1:REQUESTS^^message:defaultSubject:Producing exports^^message:defaultText:My instructions are to run the following checked exports for ~periodName~.^^message:SendButtonText:GENERATE SELECTED EXPORTS^^message:IconifiedText:EXPORT\nREQUESTS^^message:Title:EXPORT REQUESTER^^/view^^/layout^";


  /**
   * Public and not final, so the help text can be replaced at run time; its layout name must match
   * getHelpMemoID.
   */
  public static String MEMO_SCRIPT_EXPORT_ACTION_PAD_CONTEXT_HELP = "^layout:ExportActionPadContextHelp^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
      + "^group:helpMemoIconifiedGroup^This is the export request widget. It is presently iconified.\n"
      + "You can expand it by double clicking or by zooming it out.\n"
      + "While it is iconified you can drag it with either the left or right mouse buttons.\n\n"
      + "For further information about its use, expand this and ~ALT_KEY~-click it.\n"
      + "^/group^"
      + "^group:helpMemoNotIconifiedGroup^This is the export request widget. You use it to run one or more\n"
      + "exports. \n"
      + "Just select the desired export and click on the button\n"
      + "'GENERATE SELECTED EXPORTS'.\n\n"
      + "The exports will run and generate an Export stack, which\n"
      + "will appear on the desktop.  The export stack allows you to view the generated data and\n"
      + "save it to a file.^/group^"
      + "^/group^^/view^^/layout^";


  public static FevString getStaticMemoExportActionPadContextHelp() {


    return new FevString(MEMO_SCRIPT_EXPORT_ACTION_PAD_CONTEXT_HELP);

  }


  //layout ID of the context help memo for this widget.
  @Override
  public String getHelpMemoID() {
    // Must equal the layout name in MEMO_SCRIPT_EXPORT_ACTION_PAD_CONTEXT_HELP.
    return "ExportActionPadContextHelp";
  }

}
