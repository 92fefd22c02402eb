/*
 * A pop-up memo panel whose content comes from a named memo layout script, with an optional
 * confirmation paragraph inserted when the memo is built to confirm an event. The script is parsed
 * once and cached in layoutState. Keyboard input goes to the focused entry state, and the memo is
 * then laid out again unless the layout is terminating or the messages carry an undo. Proxy
 * lookups try this memo's local proxies first, then the confirmation-key proxy, then the parent
 * panel. Almost all other layoutable callbacks (validation, choosers, list editing, subordinate
 * layouts) are forwarded unchanged to the parent panel, so the parent owns the memo's data.
 */
package com.lanrevel.fevgdi.memo;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevKeyBoard;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutParser;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDISubordinateLayoutState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIExpressionChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIStatementChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A memo laid out from a script, which answers layout callbacks mostly by handing them to the
 * panel that opened it.
 */
public class FevLayoutMemo extends FevMemo {

  /**
   * Key passed to FevLayoutScriptManager.getMemoLayout in getLayoutScript to fetch the script
   * text.
   */
  private String memoLayoutName;

  /**
   * Created on the first addLocalProxy call and null until then, so every reader checks for null.
   * Its entries take precedence over all other proxy sources in getProxyFromLayoutableObject.
   */
  private HashMap<String, FevString> localProxies;

  /**
   * Appended to MEMO_ID to form the ID string and copied into every parse context built by
   * getParseContext. Constructors that take no ID pass an empty string.
   */
  private String memoID;

  /**
   * Target of every delegating override below. The constructor assigns it before the optional
   * doLayout call, so callbacks that reach getParentLayoutClerkedPanel during that first layout
   * find it set.
   */
  private FevLayoutClerkedPanel parentLayoutClerkedPanel;

  /**
   * Layout script for the LayoutMemoMessages view, whose name matches getMessageLayoutID. Its
   * ConfirmText message holds the ~confirmKeyDescription~ proxy, which addConfirmationToMemoLayout
   * replaces with the actual key description. The accept and decline button labels live in the
   * same view.
   */
  private final static String MESSAGE_SCRIPT =
      "^layout:LayoutMemoMessages^^view:messages^^message:ConfirmText:To confirm your instructions press the key combination~COLON~ ~confirmKeyDescription~\n" +
          "\n" +
          "To cancel your instructions press Close(F6) or click the body of this memo\n" +
          "or the 'x' in the corner to dismiss it.Thank you for your attention.^" +
          "^message:AcceptButtonText:ACCEPT^" +
          "^message:DeclineButtonText:DECLINE^^/view^^/layout^";

  /**
   * Full constructor that every other constructor funnels into. The confirmation arguments go to
   * the superclass, and getLayoutScript reads them later through isConfirm and
   * getConfirmationCommandKey. Passing doLayout false defers layout so a caller can call
   * addLocalProxy before the first layout.
   */
  public FevLayoutMemo(
      FevLayoutClerkedPanel parentLayoutClerkedPanel,
      String memoLayoutName,
      boolean confirm,
      int confirmationCommandKey,
      FevEvent eventToConfirm,
      FevClerk confirmeeClerk,
      boolean doLayout,
      String memoID
  ) {
    super(parentLayoutClerkedPanel, confirm, confirmationCommandKey, eventToConfirm, confirmeeClerk);
    this.memoLayoutName = memoLayoutName;
    this.memoID = memoID;
    setIDString(MEMO_ID.concat(memoID));
    setSize(100, 100); // arbitrary before layout
    setVisible(true);
    this.parentLayoutClerkedPanel = parentLayoutClerkedPanel;
    // Layout runs last, after the ID, size, visibility and parent are all set.
    if (doLayout) {
      doLayout();
    }
  }

  public FevLayoutMemo(
      FevLayoutClerkedPanel parentLayoutClerkedPanel,
      String memoLayoutName,
      boolean confirm,
      int confirmationCommandKey,
      FevEvent eventToConfirm,
      FevClerk confirmeeClerk,
      boolean doLayout
  ) {
    // Uses an empty memo ID.
    this(parentLayoutClerkedPanel, memoLayoutName, confirm, confirmationCommandKey, eventToConfirm, confirmeeClerk, doLayout, "");
  }

  public FevLayoutMemo(
      FevLayoutClerkedPanel parentLayoutClerkedPanel,
      String memoLayoutName,
      boolean confirm,
      int confirmationCommandKey,
      FevEvent eventToConfirm,
      FevClerk confirmeeClerk
  ) {
    // Lays out immediately.
    this(parentLayoutClerkedPanel, memoLayoutName, confirm, confirmationCommandKey, eventToConfirm, confirmeeClerk, true);
  }

  /**
   * Plain memo with no confirmation: confirm is false, the key is -1, and the event and clerk are
   * null. It lays out at once.
   */
  public FevLayoutMemo(
      FevLayoutClerkedPanel parentLayoutClerkedPanel,
      String memoLayoutName
  ) {
    this(parentLayoutClerkedPanel, memoLayoutName, false, -1, null, null);
  }

  public FevLayoutMemo(
      FevLayoutClerkedPanel parentLayoutClerkedPanel,
      String memoLayoutName,
      String memoID
  ) {
    // No confirmation, immediate layout, caller-supplied ID.
    this(parentLayoutClerkedPanel, memoLayoutName, false, -1, null, null, true, memoID);
  }

  @Override
  public FevParseContext getParseContext() {
    // A fresh context on each call, carrying only the memo ID so downstream parsing can tell which
    // memo is involved.
    FevParseContext parseContext = new FevParseContext();
    parseContext.setMemoID(memoID);
    return parseContext;
  }

  public FevLayoutMemo(
      FevLayoutClerkedPanel parentLayoutClerkedPanel,
      String memoLayoutName,
      boolean doLayout
  ) {
    // No confirmation, with layout optional so proxies can be added first.
    this(parentLayoutClerkedPanel, memoLayoutName, false, -1, null, null, doLayout);
  }

  @Override
  public FevDimension getMarginsInNominalCharacters() {
    // Margins of 0 and 3 nominal characters, in the argument order FevDimension takes.
    return new FevDimension(0,3);
  }

  public FevLayoutClerkedPanel getParentLayoutClerkedPanel() {
    return parentLayoutClerkedPanel;
  }

  public String getMemoID() {
    return memoID;
  }

  @Override
  public FevString getLayoutScript() {
    // The script is fetched by name on every call and not cached here. Caching happens only for
    // the parsed state in parseLayoutScriptIfNecessary.
    FevString layoutScript = FevLayoutScriptManager.getMemoLayout(memoLayoutName);
    if (isConfirm()) {
      layoutScript = addConfirmationToMemoLayout(layoutScript);
    }
    return layoutScript;
  }

  /**
   * Looks up ConfirmText in the LayoutMemoMessages view with the key description already
   * substituted, then splices it in just before the last "^/group" marker. That makes it the final
   * content of the script's last group. For example, "…Body^/group^^/layout^" becomes "…Body" +
   * confirmText + "^/group^^/layout^". The script must contain that marker.
   */
  private FevString addConfirmationToMemoLayout(FevString layoutScript) {
    HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
    FevString confirmKeyDescription = FevKeyBoard.getConfirmKeyDescription(getConfirmationCommandKey());
    proxyMap.put(new FevString("~confirmKeyDescription~"), confirmKeyDescription);
    FevString confirmText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "ConfirmText", proxyMap);
    int endGroupIndex = layoutScript.lastIndexOf(new FevString("^/group"));
    layoutScript =
        layoutScript
        .substring(0, endGroupIndex)
        .concat(confirmText)
        .concat(layoutScript.substring(endGroupIndex));
    return layoutScript;
  }

  @Override
  protected void parseLayoutScriptIfNecessary() {
    // Parsing happens only while layoutState is null, so later layouts reuse the cached state.
    if (layoutState == null) {
      // The first pass parses the name-based script only to learn the layout's ID.
      FevLayoutParser layoutParser = new FevLayoutParser(this, getLayoutScript());
      layoutState = layoutParser.getLayoutState();
      String layoutID = layoutState.getID();
      // The second pass refetches the script by that ID from the dictionary manager, re-adds the
      // confirmation text, and parses again. The second state replaces the first.
      FevString layoutScript = FevLayoutScriptManager.getDictionaryManger().getMemoLayout(layoutID);
      if (isConfirm()) {
        layoutScript = addConfirmationToMemoLayout(layoutScript);
      }
      layoutParser = new FevLayoutParser(this, layoutScript);
      layoutState = layoutParser.getLayoutState();
    }
  }

  @Override
  public String getCurrentView() {
    // A memo always reports the "memo" view, whatever the script contains.
    return "memo";
  }

  /**
   * A later call with the same name overwrites the earlier value. Values added after layout show
   * up only on the next layout.
   */
  public void addLocalProxy(String proxyName, FevString proxyValue) {
    if (localProxies == null) {
      localProxies = new HashMap<String, FevString>();
    }
    localProxies.put(proxyName, proxyValue);
  }

  @Override
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
    // With no focused state, the result stays NO_MESSAGE and an error sound plays.
    FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
    if (keyBoardFocusState != null) {
      editingMessages = keyBoardFocusState.handleInputEvent(inputEvent, keyBoardFocusParseContext);
    } else {
      FevSound.playErrorSound();
    }

    // Messages are queued on the layout before any branch below, so they are recorded whether or
    // not the memo is laid out again.
    getLayout().addToUndisplayedMessages(editingMessages);

    // If terminating, the layout is cleared and not rebuilt. If the messages carry an undo, the
    // memo is also not laid out again. Only the remaining case calls doLayout. The caller receives
    // the same messages that were queued.
    if (getLayout().isTerminateLayout()) {
      getLayout().clear();
      FevLayoutReturnInfo layoutReturnInfo = new FevLayoutReturnInfo(FevEditingMessages.NO_MESSAGE, null);
      layoutReturnInfo.setTerminateLayout(true);
    } else if (editingMessages.hasUndo()) {
      FevLayoutReturnInfo layoutReturnInfo = new FevLayoutReturnInfo(editingMessages, null);
    } else {
      doLayout();
    }
    return editingMessages;
  }

  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
    // First lookup source is proxies registered with addLocalProxy on this memo.
    if (localProxies != null) {
      FevString proxyValue = localProxies.get(proxyName);
      if (proxyValue != null) {
        return proxyValue;
      }
    }
    // Second source: the confirmation key proxy, matched case-insensitively. Its spelling differs
    // from ~confirmKeyDescription~, which is used only inside the message script.
    if (proxyName.equalsIgnoreCase("~confirmation key description~")) {
      return FevKeyBoard.getConfirmKeyDescription(getConfirmationCommandKey());
    }
    // Any other name falls through to the parent panel.
    return getParentLayoutClerkedPanel().getProxyFromLayoutableObject(parseContext, proxyName);
  }

  @Override
  public boolean isSizedDynamically() {
    // Paired with the placeholder size set in the constructor.
    return true;
  }

  @Override
  public FevEditingMessages isValid(String stateID, FevParseContext parseContext, FevString value) {
    // The parent's rules decide whether a value typed into the memo is valid.
    return  getParentLayoutClerkedPanel().isValid(stateID, parseContext, value);
  }

  @Override
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
    return getParentLayoutClerkedPanel().getChoiceValueFromLayoutableObject(parseContext, stateID);
  }

  @Override
  public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
    return getParentLayoutClerkedPanel().getNumberValueFromLayoutableObject(parseContext, stateID);
  }

  @Override
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
    // Four group IDs are answered here, compared case-insensitively. Three follow the operating
    // system reported by FevLocalMain, and privateCentralGroup is visible only outside cloud mode.
    // Every other ID goes to the parent.
    if (groupID.equalsIgnoreCase("macGroup")) {
      return FevLocalMain.isMac();
    } else if (groupID.equalsIgnoreCase("windowsGroup")) {
      return FevLocalMain.isWindows();
    } else if (groupID.equalsIgnoreCase("linuxGroup")) {
      return FevLocalMain.isLinux();
    } else if (groupID.equalsIgnoreCase("privateCentralGroup")) {
      return !FevLocalMain.getLocalMain().isCloudMode();
    }
    return getParentLayoutClerkedPanel().getGroupVisibilityFromLayoutableObject(parseContext, groupID);
  }

  @Override
  public int getChosenExpressionTypeHandle(FevParseContext parseContext, FevDIExpressionChooserState expressionChooserState) {
    // Chooser queries from the memo's states resolve against the parent's data, since the memo
    // holds none of its own.
    return getParentLayoutClerkedPanel().getChosenExpressionTypeHandle(parseContext, expressionChooserState);
  }

  @Override
  public int getChosenStatementTypeHandle(FevParseContext parseContext, FevDIStatementChooserState statementChooserState) {
    return getParentLayoutClerkedPanel().getChosenStatementTypeHandle(parseContext, statementChooserState);
  }

  @Override
  public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID) {
    return getParentLayoutClerkedPanel().getCurrentMasterFormFieldPath(parseContext, ID);
  }

  @Override
  public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID) {
    return getParentLayoutClerkedPanel().getCurrentMasterFormFormStackPath(stateID);
  }

  @Override
  public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
    return getParentLayoutClerkedPanel().getStatefulTextFromLayoutableObject(parseContext, stateID);
  }

  @Override
  public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
    // Edits made in the memo's entry states are applied by the parent panel. The memo only relays
    // the parent's messages back.
    return getParentLayoutClerkedPanel()
        .handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
  }

  @Override
  public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex) {
    // List, choice and number-entry events are also forwarded with their indexes unchanged.
    return getParentLayoutClerkedPanel().handleStateEventListItemClick(parseContext, listStateObject, ID, listMemberIndex);
  }

  @Override
  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
    return getParentLayoutClerkedPanel().handleStateEventChoiceClick(parseContext, choiceStateObject, clickedCharacterPoint);
  }

  @Override
  public FevEditingMessages handleStateEventNumberEntryChange(
      FevParseContext parseContext,
      FevDINumberEntryState numberEntryStateObject,
      int listMemberIndex,
      int updatedValue,
      int numberDecimalPlaces
  ) {
    return
        getParentLayoutClerkedPanel()
            .handleStateEventNumberEntryChange(parseContext, numberEntryStateObject, listMemberIndex, updatedValue, numberDecimalPlaces);
  }

  @Override
  public FevEditingMessages handleFieldSelectedClick(
      FevParseContext parseContext,
      FevDIFieldChooserState fieldChooserStateObject,
      FevMasterFormFieldPath masterFormFieldPath
  ) {
    return getParentLayoutClerkedPanel().handleFieldSelectedClick(parseContext, fieldChooserStateObject, masterFormFieldPath);
  }

  @Override
  public FevEditingMessages handleFormStackSelectedClick(
      FevParseContext parseContext,
      FevDIFormStackChooserState formStackChooserState,
      FevMasterFormFormStackPath masterFormFormStackPath
  ) {
    return getParentLayoutClerkedPanel().handleFormStackSelectedClick(parseContext, formStackChooserState, masterFormFormStackPath);
  }

  @Override
  public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID) {
    return getParentLayoutClerkedPanel().getPreviousMasterFormFormStackPath(ID);
  }

  @Override
  public FevEditingMessages handleStatementSelectedClick(
      FevParseContext parseContext,
      FevDIStatementChooserState statementChooserState,
      int statementHandle
  ) {
    return getParentLayoutClerkedPanel().handleStatementSelectedClick(parseContext, statementChooserState, statementHandle);
  }

  @Override
  public FevEditingMessages handleExpressionSelectedClick(
      FevParseContext parseContext,
      FevDIExpressionChooserState expressionChooserState,
      int expressionHandle
  ) {
    return
        getParentLayoutClerkedPanel()
            .handleExpressionSelectedClick(parseContext, expressionChooserState, expressionHandle);
  }

  @Override
  public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
    // List size, edit mode and member operations (delete, insert, move) all act on the parent's
    // lists through the same list state object.
    return getParentLayoutClerkedPanel().getNumberInList(parseContext, listState);
  }

  @Override
  public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int listIndex) {
    return getParentLayoutClerkedPanel().isEditMode(parseContext, listState, listIndex);
  }

  @Override
  public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int listMemberIndex) {
    return getParentLayoutClerkedPanel().deleteListMember(parseContext, listState, listMemberIndex);
  }

  @Override
  public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int listMemberIndex) {
    return getParentLayoutClerkedPanel().insertBeforeInList(parseContext, listState, listMemberIndex);
  }

  @Override
  public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int listMemberIndex) {
    return getParentLayoutClerkedPanel().insertAfterInList(parseContext, listState, listMemberIndex);
  }

  @Override
  public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int listMemberIndex) {
    return getParentLayoutClerkedPanel().moveUp(parseContext, listState, listMemberIndex);
  }

  @Override
  public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int listMemberIndex) {
    return getParentLayoutClerkedPanel().moveDown(parseContext, listState, listMemberIndex);
  }

  @Override
  public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int listMemberIndex) {
    // Building list items and subordinate layouts is left to the parent, which fills the layout
    // object it is passed.
    return getParentLayoutClerkedPanel().layoutItemInList(layout, listState, listMemberIndex);
  }

  @Override
  public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String layoutID) {
    return getParentLayoutClerkedPanel().layoutSubordinate(layout, layoutID);
  }

  @Override
  public FevEditingMessages layoutDynamicSubordinate(FevDirectLayout layout, FevDISubordinateLayoutState subordinateLayoutState) {
    return getParentLayoutClerkedPanel().layoutDynamicSubordinate(layout, subordinateLayoutState);
  }

  @Override
  public FevEditingMessages handleDynamicStateClick(FevParseContext parseContext, FevDISubordinateLayoutState subordinateLayoutStateObject, FevPoint clickedCharacterPoint) {
    return
        getParentLayoutClerkedPanel()
            .handleDynamicStateClick(parseContext, subordinateLayoutStateObject, clickedCharacterPoint);
  }

  @Override
  public boolean isExpressionHandleAppropriate(FevParseContext parseContext, int expressionHandle, String expressionDefinitionObjectID) {
    // Suitability checks for expressions, statements, currencies, units, form stacks and fields
    // follow the parent's rules.
    return getParentLayoutClerkedPanel().isExpressionHandleAppropriate(parseContext, expressionHandle, expressionDefinitionObjectID);
  }

  @Override
  public boolean isStatementHandleAppropriate(FevParseContext parseContext, int statementHandle) {
    return getParentLayoutClerkedPanel().isStatementHandleAppropriate(parseContext, statementHandle);
  }

  @Override
  public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext, String expressionDefinitionObjectID) {
    return getParentLayoutClerkedPanel().getFullListOfAppropriateCurrencies(parseContext, expressionDefinitionObjectID);
  }

  @Override
  public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String expressionDefinitionObjectID) {
    return getParentLayoutClerkedPanel().getUnitChooserDimensionalityRestriction(parseContext, expressionDefinitionObjectID);
  }

  @Override
  public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String expressionDefinitionObjectID, FevMasterFormFormStackPath masterFormFormStackPath) {
    return getParentLayoutClerkedPanel().isFormStackAppropriateForChoosing(parseContext, expressionDefinitionObjectID, masterFormFormStackPath);
  }

  @Override
  public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String expressionDefinitionObjectID) {
    return getParentLayoutClerkedPanel().isFieldAppropriateForChoosing(parseContext, field, expressionDefinitionObjectID);
  }

  // ---------- static methods------------

  public static FevString getStaticMessageScript() {
    // Returns a new FevString on each call, built from MESSAGE_SCRIPT.
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID() {
    // Must equal the layout name inside MESSAGE_SCRIPT, because addConfirmationToMemoLayout looks
    // up ConfirmText under this ID.
    return "LayoutMemoMessages";
  }

}
