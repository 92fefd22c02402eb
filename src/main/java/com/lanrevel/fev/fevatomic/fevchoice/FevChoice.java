/*
 * Models a choice field on a form as an array of boolean flags, one per internal choice index,
 * plus a status byte that says whether a value has been entered. The choice strings, display
 * order, single or multiple rule and allows-none rule all live in the choice ancillary data. The
 * choose methods and the JSON setter change the flags, and readers such as isChosen and
 * getTextBlock check status first, so a NOT_SET field reads as nothing chosen. The flag array can
 * be shorter or longer than the current choice count, so the fix-up methods resize it after
 * choices are added or deleted and after input or ancillary data is read. Streams hold the status
 * byte and, only when set, a count followed by that many flags, while JSON uses a "chosen_indices"
 * array.
 */
package com.lanrevel.fev.fevatomic.fevchoice;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel.FevChoicePanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevChoiceExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevChoiceExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONNumberValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevChoice extends FevField {
    /**
     * Returned by getTypeConstant and used to build the one FevType shared by every choice field.
     */
    private static int typeConstant = 35;
    /**
     * Set on construction and again after any read, so writeSpecializedData always produces the
     * version 1 layout that readVersionedData_1 expects.
     */
    private static byte CURRENT_VERSION=1;
    private static FevType type = new FevType(typeConstant);


    /**
     * CHOICE_NOT_SET and CHOICE_SET are the only status values readVersionedData_1 accepts from a
     * stream.
     */
    public static final byte CHOICE_NOT_SET = -1;
    private static final byte CHOICE_SET = 1;
    public static final byte OTHERWISE_CHOICE = -100;

    /**
     * Indexed by internal choice index, not by display position. Its length may differ from
     * getNumberChoices(), so readers check bounds against this array itself.
     */
    private boolean chosenOnes[];
    /**
     * While this is CHOICE_NOT_SET every reader treats all flags as false, whatever the array
     * holds.
     */
    private byte status;

    /**
     * Holds the same layout text that getStaticMessageScript builds, under the ID returned by
     * getMessageLayoutID.
     */
    private static final String MESSAGE_SCRIPT = "^layout:ChoiceFieldMessages^^view:messages^^message:calendar locked choice:Locked^^message:calendar unlocked choice:Unlocked^^message:choice label base:Choice^^message:none chosen char:?^^/view^^/layout^";

    //Choices are in ancillary data.

    @Override
    public boolean isDataEntryField() {return true;}

    @Override
    public int getTypeConstant(){return typeConstant;}

    @Override
    public FevType getType(){return type;}

    /**
     * Starts unset with an empty flag array. The first choose call allocates an array sized to the
     * ancillary choice list.
     */
    public FevChoice(FevForm parent) {
        super(parent);
        setVersion(CURRENT_VERSION);
        setVariety(1);
        status = CHOICE_NOT_SET;
        chosenOnes = new boolean[0];
    }

    @Override
    public FevString getLabelBase() {
        // Reads the "choice label base" message from the ChoiceFieldMessages layout.
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "choice label base");
    }


    /**
     * Builds mutable ancillary data holding the default choices parsed from choicesString in the
     * current database state, and attaches it to this field.
     */
    @Override
    public void createDefaultFieldAncillaryData(FevString choicesString) {
        FevDBState dbState = getDBState();
        FevChoiceFieldAncillaryData fieldAncillaryData = new FevChoiceFieldAncillaryData(this);
        fieldAncillaryData.setImmutable(false);
        fieldAncillaryData.setDefaultValues(choicesString, dbState);
        setFieldAncillaryData(fieldAncillaryData);
    }

    /**
     * Reports through Log.fatal when the stored ancillary data is of another type, then casts it.
     * Every choice-list query in this class goes through here.
     */
    public FevChoiceFieldAncillaryData getChoiceFieldAncillaryData() {
        FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();
        if (!(fieldAncillaryData instanceof  FevChoiceFieldAncillaryData)) {
            Log.fatal("Expecting FevChoiceFieldAncillaryData found %s", fieldAncillaryData.getClass());
        }

        return (FevChoiceFieldAncillaryData) fieldAncillaryData;
    }

    @Override
    public FevColor getLabelInkColorFromAncillaryData() {
        return getChoiceFieldAncillaryData().getLabelInkColor();
    }


    /**
     * Delegates stream parsing to the choice ancillary data class, which binds the result to this
     * field.
     */
    @Override
    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream inputStream) throws FevStreamException {
        return FevChoiceFieldAncillaryData.constructFevChoiceFieldAncillaryDataFromInputStream(this, inputStream);
    }

    // ---------------------------------------------------------------------------------------------
    // METHODS OVERRIDDEN FROM FEVOBJECT.
    // ---------------------------------------------------------------------------------------------

    protected void copyFieldAncillaryData(FevField receiverField) {
        // Gives the receiver its own copy of the ancillary data, unlike copyFieldData, which
        // shares the same instance.
        FevChoice receiverChoiceField = (FevChoice) receiverField;
        FevChoiceFieldAncillaryData choiceFieldAncillaryData = (FevChoiceFieldAncillaryData) getFieldAncillaryData();
        receiverChoiceField.setFieldAncillaryData(choiceFieldAncillaryData.copy(receiverChoiceField));
    }

    /**
     * Builds a field under the given parent with a flag array sized to the current choice count.
     * Example: 3 stored flags and 5 choices give a copy with 5 flags, the last two false.
     */
    public FevField copyFieldData(FevForm parent) {
        FevChoice fevChoice = new FevChoice(parent);
        fevChoice.setVersion(getVersion());

        boolean copiedChoices[] = new boolean[getNumberChoices()];

        // Flags beyond getNumberChoices() are dropped. Extra slots in the copy
        // stay false.
        for (int i = 0; i < chosenOnes.length && i < copiedChoices.length; i++) copiedChoices[i] = chosenOnes[i];
        fevChoice.chosenOnes = copiedChoices;
        // Any status other than CHOICE_SET is normalised to CHOICE_NOT_SET in the copy.
        if (status == CHOICE_SET) fevChoice.status = CHOICE_SET;
        else fevChoice.status = CHOICE_NOT_SET;
        fevChoice.setFieldAncillaryData(getFieldAncillaryData()); // Shares the same ancillary data.
        return fevChoice;
    }



    /**
     * Copies status. The source flags are copied, at the source array's length, only when the
     * source is set. Otherwise the array is sized to this field's choice count with all flags
     * false.
     */
    public void copyData(FevChoice source) {
        status = source.status;
        chosenOnes = new boolean[getNumberChoices()];
        if (status == CHOICE_SET) {
            chosenOnes = new boolean[source.chosenOnes.length];
            for (int i = 0; i < chosenOnes.length; i++) chosenOnes[i] = source.chosenOnes[i];
        }
    }

    @Override
    public void clearData() {
        // Resets only the status. Old flags stay in the array but are ignored, and the next choose
        // call replaces the array.
        status = CHOICE_NOT_SET;
    }

    /**
     * True until a choose call, onPost, a copy or a stream read sets the status.
     */
    public boolean isNotSet() {return status == CHOICE_NOT_SET;}

   @Override
    public void onPost() {
        // Marks the field as entered even if no flag is true, so isEntered and hasData return true
        // afterwards.
        status = CHOICE_SET;
    }

    /**
     * For a field that is not voided and is visible in its containing data entry form, hides the
     * panel label when the ancillary data says not to show it.
     */
    public void onStart()  {
        if (!isVoided()) {
            if (!getContainingDataEntryForm().isHidden(this)
                    && !getChoiceFieldAncillaryData().isShowLabel()) getChoicePanel().hideLabel();
        }
    }

    /**
     * Repeats the onStart label rule when editing begins.
     */
    public void onEditStart() {
        if (!isVoided()) {
            if (!getContainingDataEntryForm().isHidden(this)
                    && !getChoiceFieldAncillaryData().isShowLabel()) getChoicePanel().hideLabel();
        }
    }

    /**
     * For fields outside a master form, grows the flag array to the choice count and keeps the
     * existing flags. It never shrinks the array. Example: [T,F] with 4 choices becomes [T,F,F,F].
     */
    public void doAfterInputProcessing() {
        if (!isInMasterForm()) {
            int numberChoices = getNumberChoices();
            if (chosenOnes == null) {
                chosenOnes = new boolean[numberChoices];
            } else if (chosenOnes.length < numberChoices) {
                boolean[] savedChosenOnes = chosenOnes;
                chosenOnes = new boolean[numberChoices];
                for (int i = 0; i < savedChosenOnes.length; i++) chosenOnes[i] = savedChosenOnes[i];
            }
        }
    }

    public void generateTestData() {

    }

    // ---------------------------------------------------------------------------------------------
    // SPECIALIZED METHODS
    // ---------------------------------------------------------------------------------------------

    public int getNumberChoices() { return getChoiceFieldAncillaryData().getNumberChoices();}
    public boolean isSingleChoice() { return getChoiceFieldAncillaryData().isSingleChoice();}
    public boolean isAllowsNone() { return  getChoiceFieldAncillaryData().isAllowsNone();}

    /**
     * Looks up the internal index of the name and reads that flag. Returns false while unset.
     */
    public boolean isChosen(FevString choiceName) {
        if (status == CHOICE_NOT_SET) return false;
        int index = getIndexOfChoiceString(choiceName);
        return chosenOnes[index];
    }

    /**
     * An index past the end of the array reads as unchosen, so a short array acts as if padded
     * with false.
     */
    public boolean isChosen(int choiceIndex) {
        if (status == CHOICE_NOT_SET) return false;
        if (choiceIndex >= chosenOnes.length) return false;
        return chosenOnes[choiceIndex];
    }

    /**
     * Walks every current choice through isChosen, so an unset field or a short array counts as
     * none chosen.
     */
    public boolean noneAreChosen() {
        int numberChoices = getNumberChoices();
        for (int choiceIndex = 0; choiceIndex < numberChoices; choiceIndex++) {
            if (isChosen(choiceIndex)) return false;
        }
        return true;
    }

    /**
     * getIndexOfChoiceString returns -1 when the name is not among the choices.
     */
    public boolean isChoice(FevString choiceName) {
        //**EXPENSIVE - Need to get it from the ancillary data to check.
        int index = getIndexOfChoiceString(choiceName);
        return index != -1;
    }

    /**
     * Returns the lowest chosen internal index, not the first in display order. Returns -1 when
     * unset or when nothing is chosen.
     */
    public int getFirstChosenIndex() {
        if (status == CHOICE_NOT_SET) return -1;
        for (int i = 0; i < chosenOnes.length; i++) {
            if (chosenOnes[i]) return i;
        }
        return -1;
    }

    /**
     * Reports an unknown name through Log.fatal before delegating to the index form.
     */
    public void choose(FevString choiceName, boolean indexIsChosen) {

        int index = getIndexOfChoiceString(choiceName);
        if (index == -1) Log.fatal("Expecting valid choice string. Got: %s", choiceName);
        choose(index, indexIsChosen);
    }

    /**
     * When the field is unset, or the array is empty, the flags are replaced by a fresh all-false
     * array sized to the choice list, so stale flags never resurface. In single-choice mode,
     * choosing clears every other flag first, while unchoosing touches only the given flag. The
     * status becomes CHOICE_SET even when unchoosing. Example: single choice, [T,F,F],
     * choose(2,true) gives [F,F,T].
     */
    public void choose(int index, boolean indexIsChosen) {

        int numberChoices = getChoiceFieldAncillaryData().getChoices().size();
        if (status == CHOICE_NOT_SET) chosenOnes = new boolean[numberChoices];

        if (chosenOnes.length == 0) chosenOnes = new boolean[numberChoices];

        // The bound is the flag array length, which after the reallocation above equals the choice
        // list size.
        if (index < 0 || index >= chosenOnes.length ) {
                Log.fatal("Index (%d) out of range [0,%d]", index, chosenOnes.length);
        }

        // Set all others to false.
        if (getChoiceFieldAncillaryData().isSingleChoice() && indexIsChosen) {
            for (int i = 0; i < chosenOnes.length; i++) chosenOnes[i] = false;
        }

        status = CHOICE_SET;
        chosenOnes[index] =  indexIsChosen;
    }

    /**
     * Counts true flags. Returns 0 while unset.
     */
    private int getNumberChosen() {
        int numberChosen = 0;
        if (status == CHOICE_NOT_SET) return 0;
        for (int i = 0; i < chosenOnes.length; i++) {
            if (chosenOnes[i]) numberChosen = numberChosen + 1;
        }
        return numberChosen;
    }

    /**
     * Chosen internal indices in ascending order. The list is empty while unset.
     */
    private ArrayList<Integer> getListOfChosenIndices() {
        ArrayList<Integer> listOfChosenIndices = new ArrayList<>();
        if (status == CHOICE_NOT_SET) return listOfChosenIndices;
        for (int i = 0; i < chosenOnes.length; i++) {
            if (chosenOnes[i]) listOfChosenIndices.add(i);
        }
        return listOfChosenIndices;
    }

    /**
     * Convenience form that marks the index as chosen.
     */
    public void choose(int index) {
        choose(index, true);
    }


    /**
     * In single-choice mode this replaces any previous choice. In multiple-choice mode it adds to
     * the existing choices.
     */
    public void setValue(FevString choiceName)  {
        int index = getIndexOfChoiceString(choiceName);
        if (index == -1) Log.fatal("Attempt to set choice to non existent choice string: %s", choiceName);
        choose(index);
    }

    // The selection index is kept as the cursor position of the field edit state.
    public void setSelectionIndex(int selectionIndex) {
        FevFieldEditState fieldEditState = new FevFieldEditState(selectionIndex);
        storeFieldEditState(fieldEditState);
    }

    /**
     * Reads back the cursor position stored by setSelectionIndex.
     */
    public int getSelectionIndex() {
        FevFieldEditState fieldEditState = getFieldEditState();
        return fieldEditState.getCursorPosition();
    }


    /**
     * The result wraps this field itself, so it reflects the flags at evaluation time.
     */
    public FevChoiceExpressionResult getExpressionResult(FevExecutionContext executionContext) {
        return new FevChoiceExpressionResult(getExpressionResultType(executionContext.getDBState()), this);
    }

    public FevChoiceExpressionResultType getExpressionResultType(FevDBState dbState) {
        return new FevChoiceExpressionResultType();
    }

    /**
     * Walks display positions from 0, maps each to its internal index, and returns the string of
     * the first chosen one in the ancillary choice text font.
     */
    public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
        // Only the first chosen one in display order is shown.

        FevFont choiceTextFont = getChoiceFieldAncillaryData().getChoiceTextFont();
        int numberChoices = getChoiceFieldAncillaryData().getNumberChoices();
        int maximumLength =  getChoiceFieldAncillaryData().getMaximumChoiceLength();
        for (int displayPosition = 0; displayPosition < numberChoices; displayPosition++) {
            int index = getChoiceFieldAncillaryData().getIndexFromDisplayPosition(displayPosition);
            if (isChosen(index)) {
                FevString choiceString = getChoiceFieldAncillaryData().getChoiceString(index);
                return new FevTextBlock(choiceString, choiceTextFont);
            }
        }

        // With nothing chosen, the first character of the "none chosen char" message is repeated
        // to the longest choice length. Example: "?" with a maximum length of 6 gives "??????".
        FevString noneChosenCharString =  FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "none chosen char");
        FevChar noneChosenChar = noneChosenCharString.charAt(0);
        return new FevTextBlock(FevString.getCharRepetition(noneChosenChar, maximumLength), choiceTextFont);
    }

    /**
     * Sizing model: 'A' repeated to the longest choice length, in the choice text font.
     */
    public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {

        FevFont choiceTextFont = getChoiceFieldAncillaryData().getChoiceTextFont();
        int maximumChoiceLength = getChoiceFieldAncillaryData().getMaximumChoiceLength();
        return new FevTextBlock(FevString.getCharRepetition(new FevChar('A'), maximumChoiceLength), choiceTextFont);
    }

    /**
     * The widget is sized from the "choiceRefFieldWidgetLabel" text in the MasterFormMessages
     * layout.
     */
    public FevDimension getFieldWidgetTextSizeInCharacters() {
        FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages", "choiceRefFieldWidgetLabel");
        return createFieldWidgetText.getSizeInCharacters();
    }

    /**
     * Draws the widget description centred in its bounding rectangle, using the widget's font.
     */
    public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget) {
        FevString description = fieldWidget.getDescription();
        FevRectangle rectangle = fieldWidget.getBoundingRectangle();
        FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
        g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
    }


    // ---------------------------------------------------------------------------------------------
    // METHODS OVERRIDDEN FROM FEVOBJECT.

    // ---------------------------------------------------------------------------------------------


   public void readSpecializedData(FevInputStream inputStream) throws FevStreamException {
        // Dispatches on the version stored with the field. Unknown versions are reported through
        // Log.fatal.
        switch (getVersion()) {
            case 0: readVersionedData_0(inputStream); break;
            case 1: readVersionedData_1(inputStream); break;
            default: Log.fatal("Unknown version for FevChoice: %d", getVersion());
        }
        setVersion(CURRENT_VERSION);
   }

private void readVersionedData_0(FevInputStream inputStream) throws  FevStreamException {
       Log.fatal("NOT USED");
       setVersion(CURRENT_VERSION);
   }

    /**
     * Reads the status byte. When the field is set, it reads an int count and then that many
     * booleans. A negative count is reported and treated as 0. The array length is the stored
     * count, not the current choice count. An unset field leaves chosenOnes as it was.
     */
    private void readVersionedData_1(FevInputStream inputStream) throws  FevStreamException {
        status = inputStream.readByte();
        if (status != CHOICE_SET && status != CHOICE_NOT_SET) {
            Log.fatal("Unknown status for choice: %d", status);
        }
        if (status == CHOICE_SET) {
            int numberChoices = inputStream.readInt();
            if (numberChoices < 0) {
                Log.fatal("Invalid number of choices for choice: %d", numberChoices);
                numberChoices = 0;
            }
            ArrayList<Boolean> readChoices = new ArrayList<>();
            for (int index = 0; index < numberChoices; index++) {
                readChoices.add(inputStream.readBoolean());
            }
            chosenOnes = new boolean[readChoices.size()];
            for (int index = 0; index < chosenOnes.length; index++) {
                chosenOnes[index] = readChoices.get(index);
            }
        }
        setVersion(CURRENT_VERSION);
    }

    /**
     * Rebuilds the array at the new choice count, copying the old flags and padding with false. A
     * shorter count drops the trailing flags. Example: [T,F] with 3 choices becomes [T,F,F].
     */
    public void fixUpAfterAddingChoice() {
        int numberChoices = getChoiceFieldAncillaryData().getNumberChoices();
        if (chosenOnes == null) {
            chosenOnes = new boolean[numberChoices];
        }
        boolean[] updatedChosenOnes = new boolean[numberChoices];
        for (int i = 0; i < numberChoices; i++) {
            if (i <  chosenOnes.length) updatedChosenOnes[i] = chosenOnes[i];
            else updatedChosenOnes[i] = false;
        }

        chosenOnes = updatedChosenOnes;
    }

    public void fixUpAfterDeletingChoice(int deletedIndex) {
        //!!! have deleted choice string from ancillary data. Just adjust chosenOnes string.
        int numberChoices = getChoiceFieldAncillaryData().getNumberChoices();
        // Drops the flag of the deleted choice; the flags after it move down one. Flags missing
        // from a shorter array read as unchosen.
        boolean[] updatedChosenOnes = new boolean[numberChoices];
        int chosenCount = 0;
        for (int i = 0; i < numberChoices; i++) {
            // Example: deletedIndex 1, old flags [F,T,T], new count 2. Position 0 reads old 0 (F),
            // and position 1 reads old 2 (T), giving [F,T].
            int oldIndex = i < deletedIndex ? i : i + 1;
            updatedChosenOnes[i] = oldIndex < chosenOnes.length && chosenOnes[oldIndex];
            if (updatedChosenOnes[i]) chosenCount = chosenCount + 1;
        }
        chosenOnes = updatedChosenOnes;
        if (!getChoiceFieldAncillaryData().isAllowsNone() && chosenCount == 0) {
            // Nothing left chosen but none is not allowed, so choose the first.
            chosenOnes[0] = true;
        }
    }

    //**IMPLEMENT
    public void fixUpAfterMovingChoice(int position, boolean up) {
    }

    /**
     * Grows the array to the ancillary choice count when it is null or short, padding with false.
     * A longer array is kept as is.
     */
    public void fixUpMasterFormFieldAfterReadingAncillaryData() {
        int numberChoices = getChoiceFieldAncillaryData().getNumberChoices();
        if (chosenOnes == null) {
            chosenOnes = new boolean[numberChoices];
        } else if (chosenOnes.length < numberChoices) {
            boolean updatedChosenOnes[] = new boolean[numberChoices];
            for (int i = 0; i < numberChoices; i++) {
                if (i < chosenOnes.length) updatedChosenOnes[i] = chosenOnes[i];
                else updatedChosenOnes[i] = false;
            }

            chosenOnes = updatedChosenOnes;
        }
    }

    /**
     * Mirrors readVersionedData_1: the status byte, then, only when set, the array length and each
     * flag. The length written is the array length, not the choice count.
     */
    public void writeSpecializedData(FevOutputStream outputStream) throws  FevStreamException {
        outputStream.writeByte(status);
        if (status == CHOICE_SET) {
            outputStream.writeInt(chosenOnes.length);
            for (boolean choice : chosenOnes) outputStream.writeBoolean(choice);
        }
    }

    /**
     * True after any choose call, onPost or a set read, even when every flag is false.
     */
    public boolean isEntered() {return status != CHOICE_NOT_SET;}

    public boolean hasData() { return isEntered(); }

    protected void storeAtomicFieldDefaultProperties() {
    }

    /**
     * Returns -1 for a string that is not a choice.
     */
    public int getIndexOfChoiceString(FevString choiceString) {
        return getChoiceFieldAncillaryData().getIndexOfChoiceString(choiceString);
    }


    /**
     * Returns list showing chosen ones.
     * @return string
     */
    public String toString() {

        // Emits one comma-separated slot per array position and names only the chosen ones, looked
        // up by internal index. Example: [T,F,T] with Red, Green, Blue gives "Red,,Blue".
        String s;
        if (status == CHOICE_NOT_SET) s = "NOT SET";
        else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < chosenOnes.length; i++) {
                if (i > 0) stringBuilder.append(',');
                if (chosenOnes[i]) stringBuilder.append(getChoiceFieldAncillaryData().getChoiceString(i));
            }
            s = stringBuilder.toString();
        }
        return s;
    }

    public void setSampleValue() {
    }



    // For Java GUI
    public FevFieldPanel createFieldPanel(FevFormPanel parentClerkedPanel) {
        // The panel is synced from the current flags before it is returned.
        FevChoicePanel choicePanel = new FevChoicePanel(parentClerkedPanel, this);
        choicePanel.refreshFromChoiceValue();
        return choicePanel;
    }

    /**
     * Reports through Log.fatal when the attached panel is missing or is another panel type.
     */
    public FevChoicePanel getChoicePanel() {
        FevFieldPanel fieldPanel = getFieldPanel();
        if (! (fieldPanel instanceof  FevChoicePanel)) {
            Log.fatal("Expecting FevChoicePanel found: %s", fieldPanel == null ? "null" : fieldPanel.getClass());
        }
        return (FevChoicePanel) fieldPanel;
    }

    /**
     * Resyncs the panel from the flags and repaints it.
     */
    public void refreshGDI() {
        FevChoicePanel choicePanel = getChoicePanel();
        if (choicePanel != null) {
            choicePanel.refreshFromChoiceValue();
            choicePanel.repaint();
        }
    }

    /**
     * Supplies the messages that getLabelBase and getTextBlock look up by key under
     * ChoiceFieldMessages.
     */
    public static FevString getStaticMessageScript(){
        return new FevString("^layout:ChoiceFieldMessages^"+
                "^view:messages^"+
                "^message:calendar locked choice:Locked^"+
                "^message:calendar unlocked choice:Unlocked^"+
                "^message:choice label base:Choice^"+
                "^message:none chosen char:?^"+
                "^/view^"+
                "^/layout^");
    }

    public static String getMessageLayoutID() {
         return "ChoiceFieldMessages";
    }

    public boolean canFieldAcceptImportData(){return true;}

    @Override
    // Each chosen value in input string needs to be one of the choices.
    public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
        // Splits the input on semicolons. More than one token fails for a single-choice field.
        // Each token must humanEquals a choice string or, when none is allowed, the none-chosen
        // description. Example: "Red;Blue" against Red, Green, Blue is accepted for a
        // multiple-choice field and rejected for a single-choice one.
        FevChoiceFieldAncillaryData choiceFieldAncillaryData = getChoiceFieldAncillaryData();
        FevStringTokenizer fevStringTokenizer = new FevStringTokenizer(input, FevChar.SEMI_COLON);
        ArrayList<FevString> tokens = fevStringTokenizer.getTokens();
        // If there's more than one token in the input string then we better not be able to choice only once.
        if (tokens.size() > 1 && choiceFieldAncillaryData.isSingleChoice()) return false;

        ArrayList<FevString> choices = choiceFieldAncillaryData.getChoices();
        // For each of the tokens, make sure it is a choice.
        for (FevString choiceToken : tokens) {
            boolean found = false;
            for ( FevString choice : choices) {
                if (choice.humanEquals(choiceToken)) {
                    found=true;
                    break;
                }
            }
            if (choiceFieldAncillaryData.isAllowsNone() &&choiceToken.humanEquals(choiceFieldAncillaryData.getNoneChosenDescription())) found = true;

            if (!found) return false;
        }

        return true;
    }

    /**
     * Wraps one index in a list and builds the same structure as the list form.
     */
    public static FevJSONObjectValue getChoiceJSONObject(int chosenIndex) {
        ArrayList<Integer> choices = new ArrayList<>();
        choices.add(chosenIndex);
        return getChoiceJSONObject(choices);
    }


    /**
     * Expects "chosen_indices" to hold objects with a string "index". One entry returns that
     * string, none returns null, and more than one is reported and returns null.
     */
    public static String getStringValueFromChoiceFieldData(FevJSONObjectValue jsonFieldData) {// Single choice only.
        FevJSONArrayValue chosenIndices = jsonFieldData.getArrayValue("chosen_indices");
        int numberChoices = chosenIndices.size();
        if (numberChoices == 1) {
            FevJSONObjectValue indexData = chosenIndices.getObjectValue(0);
            return indexData.getStringValue("index");
        }
        else if (numberChoices == 0) return null;
        else {
            Log.fatal("Cannot get String value for choice field with multiple choices.");
            return null;
        }
    }

    /**
     * With singleChoice, the array is replaced by a new one holding only the new entry. Otherwise
     * the entry is appended to the existing array, with no check for duplicates.
     */
    public static void updateChoiceValueInJSONObject(FevJSONObjectValue objectValue, String updatedChoice, boolean singleChoice) {
        FevJSONArrayValue chosenIndices = objectValue.getArrayValue("chosen_indices");
        chosenIndices.getObjects();
        FevJSONObjectValue choice = new FevJSONObjectValue();
        choice.add("index", updatedChoice);
        if (singleChoice) {
            chosenIndices = new FevJSONArrayValue();
            chosenIndices.add(choice);
            objectValue.add("chosen_indices", chosenIndices);
        } else {
            chosenIndices.add(choice);
        }
    }

    /**
     * Each index becomes an object {"index": "<n>"} whose value is the decimal string form.
     */
    public static FevJSONObjectValue getChoiceJSONObject(ArrayList<Integer> listOfChosenIndices) {
        FevJSONObjectValue objectValue = new FevJSONObjectValue();
        FevJSONArrayValue choicesArray = new FevJSONArrayValue();
        for (Integer i : listOfChosenIndices) {
            FevJSONObjectValue choiceData = new FevJSONObjectValue();
            choiceData.add("index", new FevJSONStringValue(i.toString()));
            choicesArray.add(choiceData);
        }
        objectValue.add("chosen_indices", choicesArray);
        return objectValue;
    }

    /**
     * Writes the chosen internal indices, ascending, as bare numbers under "chosen_indices". The
     * array is empty while unset.
     */
    public FevJSONObjectValue getSpecializedJSONObject() {
        FevJSONObjectValue objectValue = new FevJSONObjectValue();
        ArrayList<Integer> listOfChosenIndices = getListOfChosenIndices();
        FevJSONArrayValue choicesArray = new FevJSONArrayValue();
        for (Integer i : listOfChosenIndices) {
            choicesArray.add(new FevJSONNumberValue(i));
        }
        objectValue.add("chosen_indices", choicesArray);
        return objectValue;
    }

    @Override
    public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, String debugDescription) {
        // Clears the choices, then applies each entry's "index" string in order. A non-numeric
        // string returns an error report at once, and entries applied earlier stay applied. An
        // index of -1 clears everything chosen so far. Any other value is a display position that
        // is mapped to an internal index and chosen. Example: "2", "-1", "0" leaves only display
        // position 0 chosen. The none-allowed and multiple-choice checks run after all entries are
        // applied, so on error the field keeps the applied state.
        FevJSONArrayValue chosenIndices = (FevJSONArrayValue) jsonObjectValue.getValue("chosen_indices");
        clearAllChoices();
        for (FevJSONObjectValue choiceData : chosenIndices.getObjects()) {
            String indexChoiceString = choiceData.getStringValue("index");
            int index = -10;
            try {
                index = Integer.valueOf(indexChoiceString);
            } catch (NumberFormatException e) {
                return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("%s Index string not a number %s", debugDescription, indexChoiceString));
            }
            if (index == -1) clearAllChoices();
            else {
                // The index given is a display position.
                int internalIndex = getChoiceFieldAncillaryData().getIndexFromDisplayPosition(index);
                choose(internalIndex);
            }
        }

        if (noneAreChosen() && !getChoiceFieldAncillaryData().isAllowsNone()) {
            return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("%s Choice filed does not allow none - attempt to totally clear.", debugDescription));
        }

        if (getNumberChosen() > 1 && getChoiceFieldAncillaryData().isSingleChoice()) {
            return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("%s Choice filed does not allow multiple choices - %d chosen", debugDescription, getNumberChosen()));
        }
        return Fev_API_Constants_Java.getJSONSuccessReportObject();
    }

    /**
     * Unchooses each chosen index through choose, which sets the status to CHOICE_SET whenever
     * anything was chosen. An unset field has an empty list and is left unchanged.
     */
    private void clearAllChoices() {
        ArrayList<Integer> listOfChosenIndices = getListOfChosenIndices();
        for (int chosenIndex : listOfChosenIndices) choose(chosenIndex, false);
    }

    /**
     * Parses each entry's "index" string with Integer.valueOf, which throws NumberFormatException
     * on non-numeric text. The order of the array is kept.
     */
    public static ArrayList<Integer> getIndicesArrayFromChoiceFieldData(FevJSONObjectValue jsonFieldData) {
        FevJSONArrayValue chosenIndices = jsonFieldData.getArrayValue("chosen_indices");
        int numberChoices = chosenIndices.size();
        ArrayList<Integer> choiceArray = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; i++) {
            FevJSONObjectValue indexData = chosenIndices.getObjectValue(i);
            String indexString = indexData.getStringValue("index");
            choiceArray.add(Integer.valueOf(indexString));
        }
        return choiceArray;
    }
}
