/*
 * Manages a drawer clause that owns an ordered list of entity folder clauses and an editable
 * label, and serves as the "folders" list in its own layout script. Two Boolean lists run parallel
 * to the folders list and hold per-folder UI state by position, so each insert, delete and move
 * touches all three lists together. Text-path methods peek the leading index to pick a folder and
 * pop it before delegating; the path-collecting methods push each folder's index onto the paths
 * its folder returns. Serialization writes the label, folder count and folders between handle
 * markers; reading rebuilds the UI flags and reissues folder error-message IDs. Layout callbacks
 * supply list size, proxies, choice values and click handling.
 */
package com.lanrevel.fevparser.statement.filingcabinet.entity;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.cabinet.FevEntityFilingDrawerContents;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevEntityDrawerClause extends FevStatementClause
{
  private static final byte CURRENT_VERSION = 0;
  /**
   * Multiplier that gives each drawer its own block of folder error-message IDs, based on the
   * drawer's own ID.
   */
  private static final int ENTITY_FOLDER_RADIX = 200;
  private FevStatefulText labelStatefulText;
  
  /**
   * Folder order is meaningful: list indexes match the layout's list member indexes and the
   * leading element of text paths.
   */
  private ArrayList<FevEntityFolderClause> folders = new ArrayList<FevEntityFolderClause>();
  /**
   * Both flag lists are kept index-aligned with folders; they are not serialized and are rebuilt
   * as all false after a read.
   */
  private ArrayList<Boolean> 
    folderEditModeFlags = new ArrayList<Boolean>(),
    folderListOpsDisplayedFlags = new ArrayList<Boolean>();

  /**
   * Running counter appended to the radix block; it only increases, so IDs are not reused after
   * deletes.
   */
  private int entityFolderUniqueErrorMessageID = 0;
  /**
   * Stays -1 until the owning statement assigns a position.
   */
  private int indexInEntityFilingCabinetStatement = -1;

  public FevEntityDrawerClause(FevStatementElement parentStatementElement)
  {
    super(parentStatementElement);
    setVersion(CURRENT_VERSION);
    handle = 15002;
    FevString drawerLabel = FevString.EMPTY;
    // Starts with an empty label whose cursor sits at the end of the text.
    labelStatefulText = new FevStatefulText(drawerLabel, drawerLabel.length());
  }
  
  public ArrayList<FevString> getFormTypes(FevDBState state)
  {
    // Result has one entry per folder, in folder order, so duplicates are kept.
    ArrayList<FevString> formTypes = new ArrayList<FevString>();
    for(FevEntityFolderClause folder : folders)
    {
      FevString formType = folder.getFormType(state);
      formTypes.add(formType);
    }
    return(formTypes);
  }

  public int getIndexInEntityFilingCabinetStatement()
  {
    return(indexInEntityFilingCabinetStatement);
  }

  public void setIndexInEntityFilingCabinetStatement(int index)
  {
    indexInEntityFilingCabinetStatement = index;
  }

  public FevColor getThemColorOfFirstFolder()
  {
    // Requires at least one folder; ArrayList.get(0) throws IndexOutOfBoundsException on an empty
    // list.
    return(folders.get(0).getThemeColor());
  }

  public FevString getLayoutScript()
  {
    return(getStaticLayoutScript());
  }

  public FevStatefulText getLabelCursoredText()
  {
    return(labelStatefulText);
  }

  public void setLabelCursoredText(FevStatefulText statefulText)
  {
    labelStatefulText = statefulText;
  }

  public void fixMasterFormVersions(long formTypeVersion)
  {
    for(FevEntityFolderClause folder : folders)
      folder.fixMasterFormVersions(formTypeVersion);
  }

  public boolean isDependentOn(FevString formType, int fieldNumber, FevDBState state)
  {
    // Short-circuits on the first folder that reports a dependency.
    for(FevEntityFolderClause folder : folders)
    {
      if(folder.isDependentOn(formType, fieldNumber, state))
        return(true);
    }
    return(false);
  }

  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldNumber, FevDBState state)
  {
    // Same scan as isDependentOn but returns trace info naming the first matching folder, or null
    // when none match.
    for(FevEntityFolderClause folder : folders)
    {
      if(folder.isDependentOn(formType, fieldNumber, state))
        return(new FevParseTraceInfo(getDescription(), folder));
    }
    return(null);
  }

  public void addDefaultFolderForMasterFormIfOneNotAlreadyThere(FevMasterForm form)
  {
    // Skips creation when any folder already uses this form's type, so each form type gets at most
    // one default folder.
    for(FevEntityFolderClause folder : folders)
    {
      if(folder.getFormType(form.getDBState()).equals(form.getFormType()))
        return;
    }
    FevEntityFolderClause newEntityFolderClause = new FevEntityFolderClause(this, form);
    newEntityFolderClause.setUniqueErrorMessageID(getNextEntityFolderUniqueErrorMessageID());
    folders.add(newEntityFolderClause);
    // New default folders start with both UI flags off, unlike addFirstFolder.
    folderEditModeFlags.add(false);
    folderListOpsDisplayedFlags.add(false);
  }

  public FevEntityFilingDrawerContents getEntityFilingDrawerContents(FevExecutionContext executionContext)
  {
    FevEntityFilingDrawerContents contents = new FevEntityFilingDrawerContents(labelStatefulText.getText(), 100, false);
    for(FevEntityFolderClause folder : folders)
    {
      contents.addFolder(folder.getEntityFolder(executionContext));
    }
    return(contents);
  }

  public FevString getSourceText(FevParseElementTextPath elementTextPath, FevLocale locale)
  {
    // The path's leading element is the folder index added by getPathsToTextBlockText or
    // getPathsToGraphicText; pop hands the rest to that folder.
    int index = elementTextPath.peek();
    FevEntityFolderClause folder = folders.get(index);
    return(folder.getSourceText(elementTextPath.pop(), locale));
  }

  public FevString getTargetText(FevParseElementTextPath elementTextPath, FevLocale locale)
  {
    int index = elementTextPath.peek();
    FevEntityFolderClause folder = folders.get(index);
    return(folder.getTargetText(elementTextPath.pop(), locale));
  }

  public void setTranslatedText(FevParseElementTextPath elementTextPath, FevString newTargetText, FevLocale locale)
  {
    int index = elementTextPath.peek();
    FevEntityFolderClause folder = folders.get(index);
    folder.setTranslatedText(elementTextPath.pop(), newTargetText, locale);
  }

  public boolean hasTextFor(FevParseElementTextPath elementTextPath, FevLocale locale)
  {
    int index = elementTextPath.peek();
    FevEntityFolderClause folder = folders.get(index);
    return(folder.hasTextFor(elementTextPath.pop(), locale));
  }

  public ArrayList<FevParseElementTextPath> getPathsToTextBlockText()
  {
    ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
    for(int i = 0; i < folders.size(); ++i)
    {
      FevEntityFolderClause folder = folders.get(i);
      ArrayList<FevParseElementTextPath> entityPaths = folder.getPathsToTextBlockText();
      if(entityPaths.size() > 0)
      {
        for(FevParseElementTextPath p : entityPaths)
        {
          // Adds folder index i to each child path so the text accessors above can route back to
          // this folder.
          FevParseElementTextPath newPathP = p.push(i);
          paths.add(newPathP);
        }
      }
    }
    return(paths);
  }

  public ArrayList<FevParseElementTextPath> getPathsToGraphicText()
  {
    ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
    for(int i = 0; i < folders.size(); ++i)
    {
      FevEntityFolderClause folder = folders.get(i);
      ArrayList<FevParseElementTextPath> entityPaths = folder.getPathsToGraphicText();
      if(entityPaths.size() > 0)
      {
        for(FevParseElementTextPath p : entityPaths)
        {
          FevParseElementTextPath newPathP = p.push(i);
          paths.add(newPathP);
        }
      }
    }
    return(paths);
  }

  public FevEntityDrawerClause copy(FevParseElement parentParseElement)
  {
    // Delegates all state to copyData, so the new clause gets the given parent plus this clause's
    // data.
    FevEntityDrawerClause copy = new FevEntityDrawerClause((FevStatementElement)parentParseElement);
    copy.copyData(this);
    return(copy);
  }

  public void copyData(FevEntityDrawerClause source)
  {
    super.copyData(source);

    // The label object is shared with the source rather than copied.
    labelStatefulText = source.labelStatefulText;

    folders = new ArrayList<FevEntityFolderClause>();
    for(FevEntityFolderClause ef : source.folders)
    {
      // Each folder is copied with this clause as its parent, so copies never point back to the
      // source drawer.
      FevEntityFolderClause ef2 = ef.copy(this);
      folders.add(ef2);
    }

    labelStatefulText = source.labelStatefulText;

    folderEditModeFlags = new ArrayList<Boolean>();
    for(Boolean x : source.folderEditModeFlags)
      folderEditModeFlags.add(x);

    folderListOpsDisplayedFlags = new ArrayList<Boolean>();
    for(Boolean x : source.folderListOpsDisplayedFlags)
      folderListOpsDisplayedFlags.add(x);

    // Copying the counter makes new folder IDs continue the source's sequence rather than
    // restarting at the block base.
    entityFolderUniqueErrorMessageID = source.entityFolderUniqueErrorMessageID;

    setUniqueErrorMessageID(source.getUniqueErrorMessageID());
  }

  private void addFirstFolder()
  {
    // Reached from the addFirstFolder choice in the empty-list branch of the layout script.
    FevEntityFolderClause ef = new FevEntityFolderClause(this);
    ef.setUniqueErrorMessageID(getNextEntityFolderUniqueErrorMessageID());
    folders.add(ef);
    folders.get(0).setExpanded(false);
    // The first folder starts with its edit-mode flag on, unlike folders added by other paths.
    folderEditModeFlags.add(true);
    folderListOpsDisplayedFlags.add(false);
  }

  // Folder error message IDs are derived from this clause's own ID.
  private int getNextEntityFolderUniqueErrorMessageID()
  {
    // Post-increment returns the current counter and then advances it; with a clause ID of -3 and
    // counter 0 this yields 200*3+0 = 600 and the next call gives 601.
    return(ENTITY_FOLDER_RADIX * Math.abs(getUniqueErrorMessageID()) + entityFolderUniqueErrorMessageID++);
  }

  public void writeStatementClauseData(FevOutputStream out) throws FevStreamException
  {
    // The start and end markers bracket this clause's data; readStatementClauseData must consume
    // fields in exactly this order.
    out.writeHandleStartMarker(handle);
    labelStatefulText.write(out);
    out.writeInt(folders.size());
    for(FevEntityFolderClause folder : folders)
      folder.write(out);
    out.writeHandleEndMarker(handle);
  }

  public void readStatementClauseData(FevInputStream in) throws FevStreamException
  {
    in.readHandleStartMarker(handle);
    labelStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
    int numberOfFolders = in.readInt();
    folders = new ArrayList<FevEntityFolderClause>();
    for(int i = 0; i < numberOfFolders; ++i)
    {
      FevEntityFolderClause folder = FevEntityFolderClause.constructFevEntityFolderClauseFromStream(this, in);
      folders.add(folder);
      // These entries are discarded when setUpNonPersistentState replaces both flag lists just
      // below.
      folderEditModeFlags.add(false);
    }
    in.readHandleEndMarker(handle);
    // Must run after all folders are read, because it sizes the flag lists from folders and
    // assigns each folder a fresh error-message ID from the counter.
    setUpNonPersistentState();
  }

  /**
   * Set up all the non-persistent data elements
   */
  private void setUpNonPersistentState()
  {
    folderEditModeFlags = new ArrayList<Boolean>();
    folderListOpsDisplayedFlags = new ArrayList<Boolean>();
    for(int i = 0; i < folders.size(); ++i)
    {
      folderEditModeFlags.add(false);
      folderListOpsDisplayedFlags.add(false);
    }
    // IDs are assigned in folder order, so after a read folder i receives the counter's value plus
    // i.
    for(FevEntityFolderClause folder : folders)
      folder.setUniqueErrorMessageID(getNextEntityFolderUniqueErrorMessageID());
  }

  public static FevEntityDrawerClause constructFevEntityDrawerClauseFromStream(FevEntityFilingCabinetStatement parentStatementElement, 
                                                                                   FevInputStream in) throws FevStreamException
  {
    // Reads a generic clause from the stream and reports through Log.fatal when it is not a drawer
    // clause before casting.
    FevStatementClause sc = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);
    if( !(sc instanceof FevEntityDrawerClause) )
      Log.fatal("Expecting FevEntityDrawerClause. Found: %s", sc.getClass());
    return((FevEntityDrawerClause)sc);
  }

  public static FevString getStaticLayoutScript()
  {
    // Defines the "folders" list: an empty branch offering the addFirstFolder choice, and for each
    // member a button bar, the expand choice and the folder choice whose label uses the ~folder
    // number~ proxy.
    final String layout = "^layout:EntityDrawerClause^^view:init^^group:marginGroup:backgroundColor;transparent^^List:folders^^empty^  No selection lists have been set up. "
                          + "^Choice:addFirstFolder:click here to add a selection list^\n"
                          + "^/empty^^each^\n  ^tab:82^^buttonBar:folderBar:T;T;T;T;T^^tab:2^^choice:expand:►;▼^ "
                          + "^choice:folder:Selection list ~folder number~^: ^ListItem^^/each^^/list^\n"
                          + "^/group^^/view^^/layout^";
    return(new FevString(layout));
  }

  private void checkFolderIndex(int index)
  {
    // Reports an out-of-range index through Log.fatal, giving the valid range as 0 to size-1.
    if(index < 0 || index >= folders.size())
      Log.fatal("Invalid list index for drawer list: %d should be in [0,%d].",  index, folders.size() - 1);
  }

  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String text)
  {
    if(text.equalsIgnoreCase("~folder number~"))
    {
      // Folder numbers shown to the user are 1-based, so list member index 2 displays as 3, padded
      // to two characters with a leading space.
      int numberFolderI = 1 + parseContext.getCurrentListMemberIndex();
      FevString sI = new FevString(numberFolderI);
      sI = sI.prePadToLength(2, FevChar.SPACE);
      return(sI);
    }
    else if(text.equalsIgnoreCase("~folder label~"))
    {
      int folderI = parseContext.getCurrentListMemberIndex();
      // Uses the current list member index, so it is only meaningful while the layout is iterating
      // the folders list.
      return(folders.get(folderI).getFolderLabel());
    }
    else if(text.equalsIgnoreCase("~COLON~"))
    {
      return(new FevString(":"));
    }

    return(super.getProxyFromLayoutableObject(parseContext, text));
  }

  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
  {
    int index = parseContext.getCurrentListMemberIndex();
    if(groupID.equalsIgnoreCase("folderGroup"))
      return(folders.get(index).isExpanded());

    return(super.getGroupVisibilityFromLayoutableObject(parseContext, groupID));
  }

  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String choiceID)
  {
    int index = parseContext.getCurrentListMemberIndex();
    if(choiceID.equalsIgnoreCase("addFirstFolder"))
      return(0);
    else if(choiceID.equalsIgnoreCase("Expand"))
      return(folders.get(index).isExpanded() ? 1 : 0);
    else if(choiceID.equalsIgnoreCase("Folder"))
      return(0);

    // Any other choice ID is reported through Log.fatal; -1 is returned after that call.
    Log.fatal("Unknown state ID: %s", choiceID);
    return(-1);
  }

  private void collapseAllButThis(int indexOfThis)
  {
    for(int i = 0; i < folders.size(); ++i)
    {
      if(i != indexOfThis)
      {
        FevEntityFolderClause folder = folders.get(i);
        folder.setExpanded(false);
      }
    }
  }

  private void collapseAll()
  {
    // Passing -1 matches no index, so every folder collapses.
    collapseAllButThis(-1);
  }

  private void turnOffFolderListOpsDisplayedForAllButThis(int index)
  {
    for(int i = 0; i < folders.size(); ++i)
    {
      if(i != index)
      {
        folderListOpsDisplayedFlags.set(i, false);
      }
    }
  }

  private void turnOffAllFolderListOpsDisplayedFlags()
  {
    // Passing -1 matches no index, so every folder's list-ops flag is cleared.
    turnOffFolderListOpsDisplayedForAllButThis(-1);
  }

  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceState, FevPoint clickPoint)
  {
    // The list member index is read once but is used only by the Folder and Expand branches.
    int folderIndex = parseContext.getCurrentListMemberIndex();
    if(choiceState.getID().equalsIgnoreCase("addFirstFolder"))
    {
      addFirstFolder();
    }
    else if(choiceState.getID().equalsIgnoreCase("Folder"))
    {
      // Toggles list operations for the clicked folder, clears them on every other folder, then
      // collapses all folders, so at most one folder shows list operations.
      boolean b = folderListOpsDisplayedFlags.get(folderIndex);
      folderListOpsDisplayedFlags.set(folderIndex, !b);
      turnOffFolderListOpsDisplayedForAllButThis(folderIndex);
      collapseAll();
    }
    else if(choiceState.getID().equalsIgnoreCase("Expand"))
    {
      // Expanding or collapsing hides list operations everywhere, so isEditMode reports false for
      // all folders afterwards.
      folders.get(folderIndex).toggleExpanded();
      turnOffAllFolderListOpsDisplayedFlags();
    }
    else
    {
      Log.fatal("Unrecognized choice ID : %s", choiceState.getID());
    }

    return(FevEditingMessages.NO_MESSAGE);
  }

  public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int index)
  {
    // checkID confirms the layout is asking about the "folders" list before the index is used.
    checkID(listState, "folders");
    checkFolderIndex(index);
    FevEntityFolderClause folder = folders.get(index);
    folder.addStateToLayout(layout);

    return(FevEditingMessages.NO_MESSAGE);
  }

  public int getNumberInList(FevParseContext parseContext, FevDIListState listState)
  {
    checkID(listState, "folders");
    return(folders.size());
  }

  public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int index)
  {
    checkID(listState, "folders");
    checkFolderIndex(index);

    // A folder is in list edit mode only when its ops flag is set and it is collapsed.
    return(folderListOpsDisplayedFlags.get(index) && !folders.get(index).isExpanded());
  }

  public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int index)
  {
    checkID(listState, "folders");
    checkFolderIndex(index);

    // Each remove(int) call removes by position, keeping all three lists aligned.
    folders.remove(index);
    folderEditModeFlags.remove(index);
    folderListOpsDisplayedFlags.remove(index);
    return(FevEditingMessages.NO_MESSAGE);
  }

  public FevEditingMessages insertBeforeInList(FevParseContext parseContext,  FevDIListState listState, int index)
  {
    checkID(listState, "folders");
    checkFolderIndex(index);

    FevEntityFolderClause newF = new FevEntityFolderClause(this);
    newF.setUniqueErrorMessageID(getNextEntityFolderUniqueErrorMessageID());
    // The new folder takes the given index and the former occupant moves to index+1, where both of
    // its flags are cleared.
    folders.add(index, newF);
    folderEditModeFlags.add(index, false);
    folderEditModeFlags.set(index + 1, false);
    folderListOpsDisplayedFlags.add(index, false);
    folderListOpsDisplayedFlags.set(index + 1, false);

    return(FevEditingMessages.NO_MESSAGE);
  }

  public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int index)
  {
    checkID(listState, "folders");
    checkFolderIndex(index);

    FevEntityFolderClause newF = new FevEntityFolderClause(this);
    newF.setUniqueErrorMessageID(getNextEntityFolderUniqueErrorMessageID());
    // The new folder goes right after the given index; the folder at the given index and the new
    // one both end with their flags cleared.
    folders.add(index + 1, newF);
    folderEditModeFlags.set(index, false);
    folderEditModeFlags.add(index + 1, false);
    folderListOpsDisplayedFlags.set(index, false);
    folderListOpsDisplayedFlags.add(index + 1, false);

    return(FevEditingMessages.NO_MESSAGE);
  }

  public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int index)
  {
    checkID(listState, "folders");
    checkFolderIndex(index);

    // Removes the folder and reinserts it one position earlier; its flags are removed at the old
    // index and reinserted as false at the new one, leaving the displaced neighbour's flags
    // unchanged.
    FevEntityFolderClause f = folders.remove(index);
    folders.add(index - 1, f);
    folderEditModeFlags.remove(index);
    folderEditModeFlags.add(index - 1, false);
    folderListOpsDisplayedFlags.remove(index);
    folderListOpsDisplayedFlags.add(index - 1, false);

    return(FevEditingMessages.NO_MESSAGE);
  }

  public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int index)
  {
    checkID(listState, "folders");
    checkFolderIndex(index);

    // Mirror of moveUp: the folder moves one position later and its flags come back false at the
    // new index.
    FevEntityFolderClause f = folders.remove(index);
    folders.add(index + 1, f);
    folderEditModeFlags.remove(index);
    folderEditModeFlags.add(index + 1, false);
    folderListOpsDisplayedFlags.remove(index);
    folderListOpsDisplayedFlags.add(index + 1, false);

    return(FevEditingMessages.NO_MESSAGE);
  }

  public void setBeingEdited(boolean edited, FevDBState state)
  {
    if(edited)
    {
      // isBeingEdited still reflects the previous state here because super.setBeingEdited runs
      // afterwards, so error messages are set up only on the change into editing.
      if( !isBeingEdited())
      {
        setUpErrorMessages();
      }
    }
    super.setBeingEdited(edited, state);
  }

  private void setUpErrorMessages()
  {

  }

  public static FevString getStaticMessageScript()
  {
    // Message layout whose ID matches the string returned by getMessageLayoutID.
    final String messages = "^layout:EntityDrawerClauseMessages^^view:messages^^/view^^/layout^";
    return(new FevString(messages));
  }

  public static String getMessageLayoutID()
  {
    return("EntityDrawerClauseMessages");
  }
}
