/*
 * Builds layout-state objects from script unit text and gives them shared identity, visibility,
 * focus and message bookkeeping. The static factory reads the first attribute of a parsed unit,
 * picks the matching subclass by a case-insensitive keyword, and calls loadFromString on it.
 * loadFromString keeps the text, parses it, checks the variety and name attributes and sets the
 * ID. A layout then calls addToLayout on each state, which forwards to the subclass's
 * specializedAddToLayout only while the state is visible. Click and input events are handled by
 * subclasses that return FevEditingMessages, and each instance takes a distinct number from a
 * shared atomic counter that drives both hashCode and equals.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevParsedScriptUnit;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIAssetChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIExpressionChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIStatementChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIAfterLastState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIBeforeFirstState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIButtonBarState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIEachState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIEmptyListState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIEndAfterLastState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIEndBeforeFirstState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIEndEachState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIEndEmptyListState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIEndListState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListItemState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Base class for the layout states built from script units.
 *  <p/>
 *  A quick note on comparing and hashing. We are implementing hashCode so that no two FevDIState objects
 *  can hash to the same value. This unique hash code is guaranteed by assigning them a sequentially increasing
 *  integer.
 *  <p/>
 *  We are implementing equals so that two states are equals iff their hash codes are the same.
 */
public abstract class FevDIState extends FevLayoutAdapter {

    // Used to identify FevDIState objects at run time.
    public static final int DI_STATE_TYPE_SCOPE_BASE = 100;
    /**
     * Offset from an opening scope type to its closing counterpart: LIST is 100 + 5 = 105 and
     * END_LIST is 100 + 50 + 5 = 155. Scope openers therefore fall in 101 to 109 and their ends in
     * 151 to 159, and subtracting 50 from an end type gives the opener it closes.
     */
    public static final int DI_STATE_TYPE_END_DELTA = 50;
    public static final int DI_STATE_TYPE_LAYOUT = DI_STATE_TYPE_SCOPE_BASE + 1;
    public static final int DI_STATE_TYPE_VIEW = DI_STATE_TYPE_SCOPE_BASE + 2;
    public static final int DI_STATE_TYPE_GROUP = DI_STATE_TYPE_SCOPE_BASE + 3;
    public static final int DI_STATE_TYPE_INLINE_GROUP = DI_STATE_TYPE_SCOPE_BASE + 4;
    public static final int DI_STATE_TYPE_LIST = DI_STATE_TYPE_SCOPE_BASE + 5;
    public static final int DI_STATE_TYPE_EACH = DI_STATE_TYPE_SCOPE_BASE + 6;
    public static final int DI_STATE_TYPE_EMPTY = DI_STATE_TYPE_SCOPE_BASE + 7;
    public static final int DI_STATE_TYPE_BEFORE_FIRST = DI_STATE_TYPE_SCOPE_BASE + 8;
    public static final int DI_STATE_TYPE_AFTER_LAST = DI_STATE_TYPE_SCOPE_BASE + 9;

    public static final int DI_STATE_TYPE_END_LAYOUT = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 1;
    public static final int DI_STATE_TYPE_END_VIEW = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 2;
    public static final int DI_STATE_TYPE_END_GROUP = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 3;
    public static final int DI_STATE_TYPE_END_INLINE_GROUP = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 4;
    public static final int DI_STATE_TYPE_END_LIST = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 5;
    public static final int DI_STATE_TYPE_END_EACH = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 6;
    public static final int DI_STATE_TYPE_END_EMPTY = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 7;
    public static final int DI_STATE_TYPE_END_BEFORE_FIRST = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 8;
    public static final int DI_STATE_TYPE_END_AFTER_LAST = DI_STATE_TYPE_SCOPE_BASE + DI_STATE_TYPE_END_DELTA + 9;
    /**
     * Types that open no scope start from 300, well clear of the 151 to 159 end range; the values
     * defined here run from 302 to 333.
     */
    public static final int DI_STATE_TYPE_SINGLETON_BASE = 300;
    public static final int DI_STATE_TYPE_SUBORDINATE_LAYOUT = DI_STATE_TYPE_SINGLETON_BASE + 2;
    public static final int DI_STATE_TYPE_CHOICE = DI_STATE_TYPE_SINGLETON_BASE + 3;
    public static final int DI_STATE_TYPE_DATA_ENTRY = DI_STATE_TYPE_SINGLETON_BASE + 4;
    public static final int DI_STATE_TYPE_NUMBER_ENTRY = DI_STATE_TYPE_SINGLETON_BASE + 5;
    public static final int DI_STATE_TYPE_FIELD_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 6;
    public static final int DI_STATE_TYPE_MASTER_FORM_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 7;
    public static final int DI_STATE_TYPE_FORM_STACK_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 8;
    public static final int DI_STATE_TYPE_EXPRESSION_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 9;
    public static final int DI_STATE_TYPE_STATEMENT_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 10;
    public static final int DI_STATE_TYPE_LIST_ITEM = DI_STATE_TYPE_SINGLETON_BASE + 11;
    public static final int DI_STATE_TYPE_LIST_BUTTON_BAR = DI_STATE_TYPE_SINGLETON_BASE + 12;
    public static final int DI_STATE_TYPE_MESSAGE = DI_STATE_TYPE_SINGLETON_BASE + 13;
    public static final int DI_STATE_TYPE_NEW_LINE = DI_STATE_TYPE_SINGLETON_BASE + 14;
    public static final int DI_STATE_TYPE_TEXT = DI_STATE_TYPE_SINGLETON_BASE + 15;
    public static final int DI_STATE_TYPE_VEMP = DI_STATE_TYPE_SINGLETON_BASE + 16;
    public static final int DI_STATE_TYPE_DIRECTOR = DI_STATE_TYPE_SINGLETON_BASE + 17;
    public static final int DI_STATE_TYPE_COMMENT = DI_STATE_TYPE_SINGLETON_BASE + 18;
    public static final int DI_STATE_TYPE_MESSAGE_DISPLAY = DI_STATE_TYPE_SINGLETON_BASE + 19;
    public static final int DI_STATE_TYPE_DYNAMIC_CHOICE = DI_STATE_TYPE_SINGLETON_BASE + 20;
    public static final int DI_STATE_TYPE_IMAGE = DI_STATE_TYPE_SINGLETON_BASE + 21;
    public static final int DI_STATE_TYPE_CURRENCY_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 22;
    public static final int DI_STATE_TYPE_UNIT_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 23;
    public static final int DI_STATE_TYPE_VALUE_ENTRY = DI_STATE_TYPE_SINGLETON_BASE + 24;
    public static final int DI_STATE_TYPE_TAB = DI_STATE_TYPE_SINGLETON_BASE + 25;
    public static final int DI_STATE_TYPE_ASSET_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 26;
    public static final int DI_STATE_TYPE_LINK = DI_STATE_TYPE_SINGLETON_BASE + 27;
    public static final int DI_STATE_TYPE_ACTION = DI_STATE_TYPE_SINGLETON_BASE + 28;
    public static final int DI_STATE_TYPE_COLOR_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 29;
    public static final int DI_STATE_TYPE_FILE_CHOOSER = DI_STATE_TYPE_SINGLETON_BASE + 30;
    public static final int DI_STATE_TYPE_PAGE_GRAPHICS = DI_STATE_TYPE_SINGLETON_BASE + 31;
    public static final int DI_STATE_TYPE_CHOICE_LIST = DI_STATE_TYPE_SINGLETON_BASE + 32;
    public static final int DI_STATE_TYPE_NOTE_ENTRY = DI_STATE_TYPE_SINGLETON_BASE + 33;

    /**
     * Run-time kind taken from the DI_STATE_TYPE constants. This class never assigns it, so it
     * reads 0 unless a subclass sets it; addState's fatal message reports it.
     */
    protected int type;
    /**
     * Raw unit text kept by loadFromString and used in diagnostic messages and default help text;
     * it is null until loadFromString runs.
     */
    protected FevString unitString;
    /**
     * Decides in loadFromString whether attribute 1 is validated and used as the ID, so a subclass
     * must give it its final value before loadFromString is called.
     */
    protected boolean named = true;
    /**
     * Parsed form of unitString, rebuilt on each loadFromString call; attribute 0 holds the
     * variety and attribute 1 the name.
     */
    protected FevParsedScriptUnit parsedScriptUnit;
    /**
     * Either the text of attribute 1 for named units or the fixed marker "*unassigned*" for
     * unnamed ones.
     */
    protected String ID;
    /**
     * Per-instance value drawn from the shared counter in the constructor; it never changes
     * afterwards, so hashCode stays stable for the state's whole lifetime.
     */
    private int uniqueHash;
    private boolean hasFocus = false;


    /**
     * Shared by all instances. incrementAndGet gives each construction the next value atomically,
     * even when states are built on several threads, and the first state gets 1.
     */
    private static AtomicInteger lastUniqueHashAssigned = new AtomicInteger(0);
    /**
     * Object that owns this state; proxy lookups and context help are delegated to it.
     */
    protected FevLayoutable layoutableParent;
    /**
     * Defaults to true; addToLayout consults it before laying out anything.
     */
    private boolean visible = true;
    /**
     * Flag set and read by callers through its accessors; this class itself never acts on it.
     */
    private boolean parseContextUpdateRequired = false;
    /**
     * List state this state belongs to, set by setListOwner; it is null until then, which
     * getOwnerListState treats as fatal.
     */
    private FevDIListState ownerListState;
    /**
     * Accumulated editing messages. The set starts empty and grows through addMessages.
     */
    private FevEditingMessages messages = new FevEditingMessages();
    /**
     * Flag kept for callers through its accessors; this class never reads it itself.
     */
    private boolean waitingForAssignmentFinish = false;

    /**
     * The counter value is taken here rather than lazily, so every state has its identity before
     * it is parsed and can be hashed into collections straight away.
     */
    public FevDIState(FevLayoutable layoutableParent) {
        this.layoutableParent = layoutableParent;
        this.uniqueHash = lastUniqueHashAssigned.incrementAndGet();
    }

    /**
     * Returns the counter value from construction. No two states built in this process share a
     * hash code, and the value never depends on mutable fields such as ID or visibility.
     */
    public int hashCode() {
        return uniqueHash;
    }

    public FevString getUnitString() {
        return unitString;
    }

    /**
     * Because hash codes come from the unique counter, equality reduces to identity. Two states
     * parsed from the same unit text are still unequal, and a null or non-FevDIState argument
     * fails the instanceof test and gives false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof FevDIState)) {
            return false;
        }
        FevDIState comparee = (FevDIState) o;
        return this.hashCode() == comparee.hashCode();
    }

    /**
     * Stores the text and parses it, then validates the variety attribute. After that it either
     * validates the name attribute and copies its text into ID, or marks the ID as unassigned. The
     * factory calls this right after construction, and named must already hold its final value.
     */
    public void loadFromString(FevString unitString) {
        this.unitString = unitString;
        parsedScriptUnit = new FevParsedScriptUnit(unitString);

        // Runs before the ID is read, so a malformed variety is reported first.
        validateVariety();
        if (named) {
            // Validation comes before getAttribute(1), so a malformed name is reported with the
            // whole unit text rather than silently read as an ID.
            validateID();
            ID = parsedScriptUnit.getAttribute(1).toString();
        } else
            ID = "*unassigned*";
    }

    /**
     * Attribute 0 must carry zero values; any other count is reported as fatal together with the
     * unit text. Being protected and non-final, this check can be overridden by a subclass.
     */
    protected void validateVariety() {
        int numberVarietyValues = parsedScriptUnit.getNumberValuesInAttribute(0) ;
        if (numberVarietyValues != 0) {
            Log.fatal("Invalid unit variety. Unit text: %s", this.unitString);
        }
    }

    /**
     * Same rule for the name in attribute 1: a nonzero value count is fatal. It is only called
     * when named is true.
     */
    protected void validateID() {
        int numberNameValues = parsedScriptUnit.getNumberValuesInAttribute(1);
        if (numberNameValues != 0) {
            Log.fatal("Invalid unit name. Unit text: %s", this.unitString);
        }
    }

    public FevLayoutable getLayoutableParent() { return layoutableParent; }

    public String getID() {
        return ID;
    }

    /**
     * Here ID is assigned only by loadFromString. This setter reports a fatal error and does not
     * touch ID.
     */
    public void setID(String ID) {
        Log.fatal("ID should not be set on this state.");
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * A hidden state is skipped by addToLayout; states start out visible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The base answer is no; a subclass that takes typed input has to override this to return
     * true.
     */
    public boolean acceptsKeyboardFocus() {
        return false;
    }

    public boolean hasFocus() {
        return hasFocus;
    }

    /**
     * The flag is only stored; acceptsKeyboardFocus is not checked before it is set.
     */
    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public boolean isParseContextUpdateRequired() {
        return parseContextUpdateRequired;
    }

    public void setParseContextUpdateRequired(boolean parseContextUpdateRequired) {
        this.parseContextUpdateRequired = parseContextUpdateRequired;
    }

    public void setListOwner(FevDIListState ownerListState) {
        this.ownerListState = ownerListState;
    }

    /**
     * Fatal when setListOwner was never called with a non-null list; if Log.fatal returns, null is
     * still handed back.
     */
    public FevDIListState getOwnerListState() {
        if (this.ownerListState == null) {
            Log.fatal("Attempt to get owner list state when it is null.");
        }
        return this.ownerListState;
    }

    public int getType() {
        return type;
    }

    public boolean isWaitingForAssignmentFinish() {
        return waitingForAssignmentFinish;
    }

    public void setWaitingForAssignmentFinish(boolean waitingForAssignmentFinish) {
        this.waitingForAssignmentFinish = waitingForAssignmentFinish;
    }

    /**
     * Resolves each proxy found in the original text through the layoutable parent and substitutes
     * its value. Replacements are applied one after another to the running result, so with proxies
     * A and B the second replace operates on text in which A is already substituted. With no
     * proxies the loop does nothing and the input object itself is returned.
     */
    protected FevString replaceProxies(FevString text, FevParseContext parseContext) {
        FevString replacedText = text;

        ArrayList<FevString> proxies = text.getProxies();

        for (FevString proxy : proxies) {
            FevString proxyValue = this.getLayoutableParent().getProxyFromLayoutableObject(parseContext, proxy.toString());
            replacedText = replacedText.replace(proxy, proxyValue);
        }

        return  replacedText;
    }

    /**
     * The base version rejects children and puts this state's type number in the fatal message. A
     * state that is meant to hold child states must override it.
     */
    public void addState(FevDIState state) {
        Log.fatal("Cannot add state to a state of type: %d", this.getType());
    }

    /**
     * Merges the incoming messages into this state's set via addEditingMessages, keeps the merged
     * result and returns it. Callers therefore see everything gathered so far, not just the
     * messages they passed in.
     */
    public FevEditingMessages addMessages(FevEditingMessages messages) {
        this.messages = this.messages.addEditingMessages(messages);
        return this.messages;
    }

    public void addEditingMessageID(String messageLayoutID, String editingMessageID) {
        Log.fatal("not used");
        messages = messages.addEditingMessageID(messageLayoutID, editingMessageID);
    }

    /**
     * Swaps in a fresh empty set rather than emptying the current one, so a set previously
     * returned by addMessages is not altered by this method.
     */
    private void clearEditingMessages() {
        messages = new FevEditingMessages();
    }

    /**
     * Single entry point for layout: a hidden state adds nothing. Subclasses put their drawing in
     * specializedAddToLayout, so the visibility check runs before it.
     */
    public void addToLayout(FevDirectLayout layout) {
        if (visible) {
            specializedAddToLayout(layout);
        }
    }

    /**
     * Goes through the child's addToLayout, not its specializedAddToLayout, so a hidden child is
     * skipped as well.
     */
    protected void addStateToLayout(FevDirectLayout layout, FevDIState state) {
        state.addToLayout(layout);
    }

    /**
     * Empty default, so states with nothing to draw need not override it.
     */
    public void specializedAddToLayout(FevDirectLayout layout) {
    }

    /**
     * Subclasses turn a click at the given point into editing messages, using the panel and clerk
     * passed in.
     */
    abstract public FevEditingMessages  handleClickEvent(FevPoint point, FevInputPanel panel, FevClerk clerk);

    /**
     * Subclasses handle input events with the current parse context and return the resulting
     * messages.
     */
    public abstract FevEditingMessages handleInputEvent(FevInputEvent event, FevParseContext parseContext);

    /**
     * The base version reports a fatal error, so any state that can receive this event has to
     * override it; if Log.fatal returns, NO_MESSAGE is the result.
     */
    public FevEditingMessages  handleAssignmentFinishedEvent(FevRequest request) {
        Log.fatal("handleAssignmentFinishedEvent must be overridden and should not be called on the base class FevDIState");
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Turns one unit of script text into its state object. The text is parsed here only to read
     * attribute 0, and the chosen subclass parses it again in loadFromString. Matching ignores
     * case, so "list", "List" and "LIST" all yield a FevDIListState, and a leading slash as in
     * "/List" selects the matching end state. Each test is a full-string match, so "ChoiceList"
     * never falls into the "Choice" branch whatever order the branches are in.
     */
    public static FevDIState constructDIStateFromScriptUnit(FevLayoutable layoutableParent, FevString unitString) {
        FevDIState diStateResult;

        // A null text is reported before any parsing is attempted.
        if (unitString == null) {
            Log.fatal("attempt to construct a script unit from null string.");
        }

        FevParsedScriptUnit parsedScriptUnit = new FevParsedScriptUnit(unitString);
        // Without attribute 0 there is no variety to dispatch on.
        if (parsedScriptUnit.getNumberAttributes() < 1) {
            Log.fatal("Invalid unit string: (%s) : no attributes", unitString);
        }

        // Only the keyword text of attribute 0 is read here; whether it carries values is checked
        // later by validateVariety inside loadFromString.
        String unitVariety = parsedScriptUnit.getAttribute(0).toString();

        // Every branch constructs with the same parent and loads the same text, so the state's ID
        // and validation come from loadFromString, not from this method.
        if (unitVariety.equalsIgnoreCase("Layout")) {
            FevDILayoutState layoutState = new FevDILayoutState(layoutableParent);
            layoutState.loadFromString(unitString);
            diStateResult = layoutState;

        } else if (unitVariety.equalsIgnoreCase("/Layout")) {
            FevDIEndLayoutState endLayoutState = new FevDIEndLayoutState(layoutableParent);
            endLayoutState.loadFromString(unitString);
            diStateResult = endLayoutState;

        } else if (unitVariety.equalsIgnoreCase("View")) {
            FevDIViewState viewState = new FevDIViewState(layoutableParent);
            viewState.loadFromString(unitString);
            diStateResult = viewState;

        } else if (unitVariety.equalsIgnoreCase("/View")) {
            FevDIEndViewState endViewState = new FevDIEndViewState(layoutableParent);
            endViewState.loadFromString(unitString);
            diStateResult = endViewState;

        } else if (unitVariety.equalsIgnoreCase("Choice")) {
            FevDIChoiceState choiceState = new FevDIChoiceState(layoutableParent);
            choiceState.loadFromString(unitString);
            diStateResult = choiceState;

        } else if (unitVariety.equalsIgnoreCase("ChoiceList")) {
            FevDIChoiceListState choiceListState = new FevDIChoiceListState(layoutableParent);
            choiceListState.loadFromString(unitString);
            diStateResult = choiceListState;

        } else if (unitVariety.equalsIgnoreCase("Link")) {
            FevDILinkState linkState = new FevDILinkState(layoutableParent);
            linkState.loadFromString(unitString);
            diStateResult = linkState;

        } else if (unitVariety.equalsIgnoreCase("Action")) {
            FevDIActionState actionState = new FevDIActionState(layoutableParent);
            actionState.loadFromString(unitString);
            diStateResult = actionState;


        } else if (unitVariety.equalsIgnoreCase("DynamicChoice")) {
            FevDIDynamicChoiceState dynamicChoiceState = new FevDIDynamicChoiceState(layoutableParent);
            dynamicChoiceState.loadFromString(unitString);
            diStateResult = dynamicChoiceState;


        } else if (unitVariety.equalsIgnoreCase("NumberEntry")) {
            FevDINumberEntryState numberEntryState = new FevDINumberEntryState(layoutableParent);
            numberEntryState.loadFromString(unitString);
            diStateResult = numberEntryState;


        } else if (unitVariety.equalsIgnoreCase("DataEntry")) {
            FevDIDataEntryState dataEntryState = new FevDIDataEntryState(layoutableParent);
            dataEntryState.loadFromString(unitString);
            diStateResult = dataEntryState;


        } else if (unitVariety.equalsIgnoreCase("NoteEntry")) {
            FevDINoteDataEntryState noteDataEntryState = new FevDINoteDataEntryState(layoutableParent);
            noteDataEntryState.loadFromString(unitString);
            diStateResult = noteDataEntryState;


        } else if (unitVariety.equalsIgnoreCase("ValueEntry")) {
            FevDIValueEntryState valueEntryState = new FevDIValueEntryState(layoutableParent);
            valueEntryState.loadFromString(unitString);
            diStateResult = valueEntryState;


        } else if (unitVariety.equalsIgnoreCase("FieldChooser")) {
            FevDIFieldChooserState fieldChooserState = new FevDIFieldChooserState(layoutableParent);
            fieldChooserState.loadFromString(unitString);
            diStateResult = fieldChooserState;

        } else if (unitVariety.equalsIgnoreCase("MasterFormChooser")) {
            FevDIMasterFormChooserState masterFormChooserState = new FevDIMasterFormChooserState(layoutableParent);
            masterFormChooserState.loadFromString(unitString);
            diStateResult = masterFormChooserState;

        } else if (unitVariety.equalsIgnoreCase("FormStackChooser")) {
            FevDIFormStackChooserState formStackChooserState = new FevDIFormStackChooserState(layoutableParent);
            formStackChooserState.loadFromString(unitString);
            diStateResult = formStackChooserState;

        } else if (unitVariety.equalsIgnoreCase("ExpressionChooser")) {
            FevDIExpressionChooserState expressionChooserState = new FevDIExpressionChooserState(layoutableParent);
            expressionChooserState.loadFromString(unitString);
            diStateResult = expressionChooserState;

        } else if (unitVariety.equalsIgnoreCase("StatementChooser")) {
            FevDIStatementChooserState statementChooserState = new FevDIStatementChooserState(layoutableParent);
            statementChooserState.loadFromString(unitString);
            diStateResult = statementChooserState;

        } else if (unitVariety.equalsIgnoreCase("CurrencyChooser")) {
            FevDICurrencyChooserState currencyChooserState = new FevDICurrencyChooserState(layoutableParent);
            currencyChooserState.loadFromString(unitString);
            diStateResult = currencyChooserState;

        } else if (unitVariety.equalsIgnoreCase("UnitChooser")) {
            FevDIUnitChooserState unitChooserState = new FevDIUnitChooserState(layoutableParent);
            unitChooserState.loadFromString(unitString);
            diStateResult = unitChooserState;


        } else if (unitVariety.equalsIgnoreCase("AssetChooser")) {
            FevDIAssetChooserState assetChooserState = new FevDIAssetChooserState(layoutableParent);
            assetChooserState.loadFromString(unitString);
            diStateResult = assetChooserState;

        } else if (unitVariety.equalsIgnoreCase("ColorChooser")) {
            FevDIColorChooserState colorChooserState = new FevDIColorChooserState(layoutableParent);
            colorChooserState.loadFromString(unitString);
            diStateResult = colorChooserState;

        } else if (unitVariety.equalsIgnoreCase("FileChooser")) {
            FevDIFileChooserState fileChooserState = new FevDIFileChooserState(layoutableParent);
            fileChooserState.loadFromString(unitString);
            diStateResult = fileChooserState;

        } else if (unitVariety.equalsIgnoreCase("PageGraphics")) {
            FevDIPageGraphicsState pageGraphicsChooserState = new FevDIPageGraphicsState(layoutableParent);
            pageGraphicsChooserState.loadFromString(unitString);
            diStateResult = pageGraphicsChooserState;

        } else if (unitVariety.equalsIgnoreCase("SubordinateLayout")) {
            FevDISubordinateLayoutState subordinateLayoutState = new FevDISubordinateLayoutState(layoutableParent);
            subordinateLayoutState.loadFromString(unitString);
            diStateResult = subordinateLayoutState;

        } else if (unitVariety.equalsIgnoreCase("Group")) {
            FevDIGroupState groupState = new FevDIGroupState(layoutableParent);
            groupState.loadFromString(unitString);
            diStateResult = groupState;

        } else if (unitVariety.equalsIgnoreCase("/Group")) {
            FevDIEndGroupState endGroupState = new FevDIEndGroupState(layoutableParent);
            endGroupState.loadFromString(unitString);
            diStateResult = endGroupState;

        } else if (unitVariety.equalsIgnoreCase("InlineGroup")) {
            FevDIInlineGroupState inlineGroupState = new FevDIInlineGroupState(layoutableParent);
            inlineGroupState.loadFromString(unitString);
            diStateResult = inlineGroupState;

        } else if (unitVariety.equalsIgnoreCase("/InlineGroup")) {
            FevDIEndInlineGroupState endInlineGroupState = new FevDIEndInlineGroupState(layoutableParent);
            endInlineGroupState.loadFromString(unitString);
            diStateResult = endInlineGroupState;

        } else if (unitVariety.equalsIgnoreCase("List")) {
            FevDIListState listState = new FevDIListState(layoutableParent);
            listState.loadFromString(unitString);
            diStateResult = listState;

        } else if (unitVariety.equalsIgnoreCase("/List")) {
            FevDIEndListState endListState = new FevDIEndListState(layoutableParent);
            endListState.loadFromString(unitString);
            diStateResult = endListState;

        } else if (unitVariety.equalsIgnoreCase("Empty")) {
            FevDIEmptyListState emptyListState = new FevDIEmptyListState(layoutableParent);
            emptyListState.loadFromString(unitString);
            diStateResult = emptyListState;

        } else if (unitVariety.equalsIgnoreCase("/Empty")) {
            FevDIEndEmptyListState endEmptyListState = new FevDIEndEmptyListState(layoutableParent);
            endEmptyListState.loadFromString(unitString);
            diStateResult = endEmptyListState;

        } else if (unitVariety.equalsIgnoreCase("Each")) {
            FevDIEachState eachState = new FevDIEachState(layoutableParent);
            eachState.loadFromString(unitString);
            diStateResult = eachState;

        } else if (unitVariety.equalsIgnoreCase("/Each")) {
            FevDIEndEachState endEachState = new FevDIEndEachState(layoutableParent);
            endEachState.loadFromString(unitString);
            diStateResult = endEachState;

        } else if (unitVariety.equalsIgnoreCase("BeforeFirst")) {
            FevDIBeforeFirstState beforeFirstState = new FevDIBeforeFirstState(layoutableParent);
            beforeFirstState.loadFromString(unitString);
            diStateResult = beforeFirstState;

        } else if (unitVariety.equalsIgnoreCase("/BeforeFirst")) {
            FevDIEndBeforeFirstState endBeforeFirstState = new FevDIEndBeforeFirstState(layoutableParent);
            endBeforeFirstState.loadFromString(unitString);
            diStateResult = endBeforeFirstState;

        } else if (unitVariety.equalsIgnoreCase("AfterLast")) {
            FevDIAfterLastState afterLastState = new FevDIAfterLastState(layoutableParent);
            afterLastState.loadFromString(unitString);
            diStateResult = afterLastState;

        } else if (unitVariety.equalsIgnoreCase("/AfterLast")) {
            FevDIEndAfterLastState endAfterLastState = new FevDIEndAfterLastState(layoutableParent);
            endAfterLastState.loadFromString(unitString);
            diStateResult = endAfterLastState;

        } else if (unitVariety.equalsIgnoreCase("ListItem")) {
            FevDIListItemState listItemState = new FevDIListItemState(layoutableParent);
            listItemState.loadFromString(unitString);
            diStateResult = listItemState;

        } else if (unitVariety.equalsIgnoreCase("ButtonBar")) {
            FevDIButtonBarState buttonBarState = new FevDIButtonBarState(layoutableParent);
            buttonBarState.loadFromString(unitString);
            diStateResult = buttonBarState;

        } else if (unitVariety.equalsIgnoreCase("Message")) {
            FevDIMessageState messageState = new FevDIMessageState(layoutableParent);
            messageState.loadFromString(unitString);
            diStateResult = messageState;

        } else if (unitVariety.equalsIgnoreCase("MessageDisplay")) {
            FevDIMessageDisplayState messageDisplayState = new FevDIMessageDisplayState(layoutableParent);
            messageDisplayState.loadFromString(unitString);
            diStateResult = messageDisplayState;

        } else if (unitVariety.equalsIgnoreCase("Vemp")) {
            FevDIVempState vempState = new FevDIVempState(layoutableParent);
            vempState.loadFromString(unitString);
            diStateResult = vempState;

        } else if (unitVariety.equalsIgnoreCase("Director")) {
            FevDIDirectorState directorState = new FevDIDirectorState(layoutableParent);
            directorState.loadFromString(unitString);
            diStateResult = directorState;

        } else if (unitVariety.equalsIgnoreCase("Image")) {
            FevDIImageState imageState = new FevDIImageState(layoutableParent);
            imageState.loadFromString(unitString);
            diStateResult = imageState;

        } else if (unitVariety.equalsIgnoreCase("tab")) {
            FevDITabState tabState = new FevDITabState(layoutableParent);
            tabState.loadFromString(unitString);
            diStateResult = tabState;

        } else if (unitVariety.length() == 0){
            FevDICommentState commentState = new FevDICommentState(layoutableParent);
            commentState.loadFromString(unitString);
            diStateResult = commentState;
        } else {
            // Any other variety is fatal; if Log.fatal returns, the caller receives null and must
            // cope with it.
            Log.fatal("Unrecognized unit variety: %s", unitVariety);
            diStateResult = null;
        }

        return diStateResult;
    }

    /**
     * The owning layoutable decides the help text and receives both this state and the event, so
     * it can tailor the text to each.
     */
    public FevString getContextHelpMessageText(FevEvent fevEvent) {
        return layoutableParent.getContextHelpText(this, fevEvent);
    }

    /**
     * Fallback help that echoes the raw unit text after a fixed prefix, for use when no more
     * specific text is available.
     */
    protected FevString getDefaultContextHelpMessageText(FevEvent fevEvent) {
        return FevString.format("Default help for: %s", getUnitString());
    }

}
