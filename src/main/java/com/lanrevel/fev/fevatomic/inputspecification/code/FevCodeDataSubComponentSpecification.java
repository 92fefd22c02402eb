/*
 * Holds the settings for one part of a composite code field: a typed pattern, a reference to
 * another form's code (the entity type), or a generated sequence number. The owning
 * FevCodeInputSpecification asks each part for its masks, lengths, display and import text and
 * updated code, and nearly every one of these answers switches on subComponentType. The same
 * object is the layout adapter for editing the part: the layout script's choice, data entry, field
 * chooser, form stack chooser and number entry events land in the handlers below. Those handlers
 * change the fields and post or remove error messages on the owning code field. write and read
 * stream the part, and read accepts every older version.
 */
package com.lanrevel.fev.fevatomic.inputspecification.code;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FevCodeDataSubComponentSpecification extends FevLayoutAdapter implements FevStreamable {
    /**
     * Written as the first byte by write. read accepts versions 0 through 6 and then raises the
     * in-memory version to this value, so the next write always uses the newest layout.
     */
    private static final byte CODE_DATA_SUB_COMPONENT_VERSION = 6;
    /**
     * Per-instance message IDs are this base plus twice codeDataSubComponentID, so each part's
     * message can be found and removed on its own. For example, ID 7 gives 1014 here and 2015 for
     * the incomplete-default message. One kind is always even and the other odd, so they never meet.
     */
    public static final int INVALID_ENTITY_FORM_TYPE_ERROR_MESSAGE_ID_BASE = 1000;
    public static final int INCOMPLETE_EXISTING_FORM_DEFAULT_ERROR_MESSAGE_ID_BASE = 2000;

    /**
     * These three bytes are the only types isSubComponentTypeValid accepts. Each type switch below
     * reports any other value through Log.fatal. getChoiceValueFromLayoutableObject maps them to
     * positions 0, 1 and 2, the same order as the patternOrEntity choice in the layout script.
     */
    public static final byte CODE_DATA_SUB_COMPONENT_TYPE_MASK = 50;
    public static final byte CODE_DATA_SUB_COMPONENT_TYPE_ENTITY = 51;
    public static final byte CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL = 52;

    /**
     * One counter is shared by every instance and thread, and incrementAndGet in the constructor
     * gives each new object the next ID, starting at 1. This includes copies and objects built
     * only to be read. The ID is never streamed, so a part that is read back gets a fresh one.
     */
    private static AtomicInteger LAST_CODE_DATA_SUB_COMPONENT_ID = new AtomicInteger();


    /**
     * Only the three type constants pass. Zero, which the constructor leaves in subComponentType
     * until a type is set, returns false.
     */
    public static boolean isSubComponentTypeValid(byte testType) {
        return testType == CODE_DATA_SUB_COMPONENT_TYPE_MASK ||
                testType == CODE_DATA_SUB_COMPONENT_TYPE_ENTITY ||
                testType == CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL;
    }

    private static final int MASK_CODE_DEFAULT_LENGTH = 4;
    /**
     * Repeats the current dictionary's digit mask character MASK_CODE_DEFAULT_LENGTH times, so a
     * new pattern part accepts four digits until it is edited. The character is looked up on each
     * call, not once.
     */
    private static FevString getDefaultCodeInputMaskString() {
        return FevString.getCharRepetition(FevSpecializedFormeverDictionary.getCurrentDictionary().getValueMaskCharacterDigit(), MASK_CODE_DEFAULT_LENGTH);
    }

    /**
     * Starting digit count for sequence parts. It matches the four characters of the default start
     * number "0001" held in subComponentStartSequenceNumber.
     */
    private static int DEFAULT_NUMBER_DIGITS_IN_SEQUENCE_NUMBER = 4;

    public static final int MAXIMUM_MASK_SUB_COMPONENT_LENGTH = 8;
    /**
     * Builds a new pattern part under the given parent. The type is set before the mask, and
     * savedPatternMaskText is set to the same mask so that switching to entity and back restores
     * it. The mask edit state is sized to the mask's length, and the label comes from the parent's
     * default part name.
     */
    public static FevCodeDataSubComponentSpecification getDefaultCodeDataSubComponentData(FevCodeInputSpecification parentCodeInputMask) {
        FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = new FevCodeDataSubComponentSpecification(parentCodeInputMask);
        codeDataSubComponentSpecification.setSubComponentType(CODE_DATA_SUB_COMPONENT_TYPE_MASK);
        codeDataSubComponentSpecification.setMaskText(getDefaultCodeInputMaskString());
        codeDataSubComponentSpecification.savedPatternMaskText = codeDataSubComponentSpecification.maskText;
        codeDataSubComponentSpecification.maskFieldEditState = new FevFieldEditState(codeDataSubComponentSpecification.maskText.length());
        codeDataSubComponentSpecification.maskSubComponentLabel = parentCodeInputMask.getMaskSubComponentDefaultName();
        return codeDataSubComponentSpecification;
    }

    /**
     * Set by setUpControllingCodeField whether or not a controlling form or field was found. Null
     * results are therefore cached as well, and the lookup runs at most once per object. It is
     * neither copied nor streamed.
     */
    private boolean controllingCodeFieldIsSetUp = false;
    protected byte version;
    protected byte subComponentType;
    /**
     * Compared with the controlling code field's highest creation sequence number in
     * subComponentIsControlled. A part at or below that number counts as already posted. It is
     * streamed from version 2 on, so parts read from versions 0 and 1 keep 0.
     */
    private int creationSequenceNumber;

    protected FevCodeInputSpecification parentCodeInputSpecification;

    /**
     * The identity used by equals, hashCode and both per-part error message IDs.
     */
    private int codeDataSubComponentID;
    /**
     * dataEntryFlag is streamed by write. dataEntryAllowed is carried by copy but not written to
     * the stream.
     */
    protected boolean dataEntryFlag = true;
    protected boolean dataEntryAllowed = true;
    /**
     * Replaced by the factory's default mask. While the part is entity type it holds EMPTY until a
     * field is chosen, and then it holds that entity's display mask.
     */
    private FevString maskText = new FevString("####");
    /**
     * Keeps the last pattern while the part is entity or sequential type, so switching back to
     * pattern restores it.
     */
    private FevString savedPatternMaskText = new FevString("####");
    private FevString maskSubComponentLabel = FevString.EMPTY;
    private boolean expanded;
    /**
     * Both entity strings start as the localized "Entity form not selected yet" message.
     * getMessageLayoutID is static, so it can be called during field initialization.
     */
    private FevString entityPartFormType = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "uninitializedEntityFormName");
    private FevString entityFormName = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "uninitializedEntityFormName");
    /**
     * A null default means none is set. For mask parts, getUpdatedCode then returns the previous
     * code unchanged and isDataTransforming returns false. Type switches and mask edits reset it
     * to EMPTY rather than null, so after either the part counts as transforming.
     */
    private FevString subComponentExistingFormDefault;
    /**
     * Kept as zero-padded text whose length is the digit count. Each read of a sequential part
     * recomputes numberDigitsInSequenceNumber from this length.
     */
    private FevString subComponentStartSequenceNumber = new FevString("0001");
    private int numberDigitsInSequenceNumber = DEFAULT_NUMBER_DIGITS_IN_SEQUENCE_NUMBER;

    /**
     * Each edit state pairs with a text field to form a FevStatefulText for the layout. None are
     * streamed; read rebuilds them sized to the text it reads. The existing-form-default state
     * starts with its flag false.
     */
    private FevFieldEditState maskFieldEditState = new FevFieldEditState();
    private FevFieldEditState existingFormDefaultFieldEditState = new FevFieldEditState(false);
    private FevFieldEditState maskSubComponentLabelFieldEditState = new FevFieldEditState();

    /**
     * When false, getEntityCodeInputSpecification returns a new empty FevCodeInputSpecification
     * instead of looking up the entity form. It is set true by a field selection and by every read
     * of an entity part.
     */
    private boolean validEntityFormType = false;
    /**
     * read resets this to false.
     */
    private boolean newSubComponent = false;

    /**
     * The entity chooser path, form stack path, description expression and list variety are
     * streamed only for entity parts. The last three are streamed only from version 6 on.
     */
    private FevMasterFormFieldPath entityMasterFormFieldPath = new FevMasterFormFieldPath();
    private FevMasterFormFormStackPath entityPartSelectionMasterFormFormStackPath;
    private FevTextBlockExpression entityPartSelectionDescriptionExpression;
    private FevSelectionListContentsVariety entityPartSelectionListContentsVariety = new FevSelectionListContentsVariety();


    /**
     * Draws a fresh ID but leaves subComponentType at 0. Until a setter, read or copy sets the
     * type, every type switch reports an unknown type.
     */
    public FevCodeDataSubComponentSpecification(FevCodeInputSpecification parentCodeInputSpecification) {
        version = CODE_DATA_SUB_COMPONENT_VERSION;
        this.parentCodeInputSpecification = parentCodeInputSpecification;
        codeDataSubComponentID = LAST_CODE_DATA_SUB_COMPONENT_ID.incrementAndGet();
        entityPartSelectionMasterFormFormStackPath = new FevMasterFormFormStackPath();
    }

    public boolean isImmutable() {
        return parentCodeInputSpecification.isImmutable();
    }

    public boolean isNewSubComponent() {
        return newSubComponent;
    }

    public boolean isNewForm() {
        return getMasterForm().isNewMasterForm();
    }

    public void setNewSubComponent(boolean newSubComponent) {
        this.newSubComponent = newSubComponent;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getSubComponentType() {
        return subComponentType;
    }

    public void setSubComponentType(byte subComponentType) {
        this.subComponentType = subComponentType;
    }

    /**
     * Posts, and never removes, the messages the current state requires. An entity part without a
     * valid form gets the invalid-type message. An entity part gets the incomplete-default message
     * only when the form is controlled, the part is not yet posted and the entity type is valid. A
     * mask part gets that message whenever the form is controlled and the part is new. Sequential
     * parts get none. Both setters return early when their message ID is already present, so
     * repeated calls add nothing.
     */
    public void setUpRequiredMessages() {
        if (subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_ENTITY) {
            if (!validEntityFormType) {
                setEntityFormTypeMustBeValidMessage();
            }
            if (formIsControlled() && !subComponentIsControlled() && validEntityFormType) {
                setExistingFormDefaultMustBeFullyEnteredMessage();
            }
        }
        if (subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_MASK) {
            if (formIsControlled() && !subComponentIsControlled()) {
                setExistingFormDefaultMustBeFullyEnteredMessage();
            }
        }
    }

    public int getCreationSequenceNumber() {
        return creationSequenceNumber;
    }

    public void setCreationSequenceNumber(int creationSequenceNumber) {
        this.creationSequenceNumber = creationSequenceNumber;
    }

    public int getNumberDigitsInSequenceNumber() {
        return numberDigitsInSequenceNumber;
    }

    public FevString getSubComponentStartSequenceNumber() {
        return subComponentStartSequenceNumber;
    }

    public boolean isEntityReferenceSubComponent() {
        return (getSubComponentType() == CODE_DATA_SUB_COMPONENT_TYPE_ENTITY);
    }

    public boolean isMaskSubComponent() {
        return getSubComponentType() == CODE_DATA_SUB_COMPONENT_TYPE_MASK;
    }

    public boolean isSequentialSubComponent() {
        return getSubComponentType() == CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL;
    }

    public FevCodeInputSpecification getParentCodeInputSpecification() {
        return parentCodeInputSpecification;
    }

    /**
     * The label accessors check for mask type and report other types through Log.fatal. write and
     * read still stream maskSubComponentLabel for entity and sequential parts, and
     * getSubComponentLabel returns it for sequential parts.
     */
    public FevString getMaskSubComponentLabel() {
        if (!isMaskSubComponent()) {
            Log.fatal("Cannot get a mask sub component label in a non-mask sub component");
        }
        return maskSubComponentLabel;
    }

    public void setMaskSubComponentLabel(FevString maskSubComponentLabel) {
        if (!isMaskSubComponent()) {
            Log.fatal("Cannot set a mask sub component label in a non-mask sub component");
        }
        this.maskSubComponentLabel = maskSubComponentLabel;
    }

    /**
     * Pairs the current label with its edit state for the layout. The setter below stores both
     * halves back together.
     */
    public FevStatefulText getMaskSubComponentLabelStatefulText() {
        if (!isMaskSubComponent()) {
            Log.fatal("Cannot get a mask sub component label in a non-mask sub component");
        }
        return new FevStatefulText(maskSubComponentLabel, maskSubComponentLabelFieldEditState);
    }

    public void setMaskSubComponentLabelStatefulText(FevStatefulText maskSubComponentStatefulText) {
        if (!isMaskSubComponent()) {
            Log.fatal("Cannot set a mask sub component label stateful text in a non-mask sub component");
        }
        maskSubComponentLabel = maskSubComponentStatefulText.getText();
        maskSubComponentLabelFieldEditState = maskSubComponentStatefulText.getEditState();
    }

    public boolean isDataEntryFlag() {
        return dataEntryFlag;
    }

    public void setDataEntryFlag(boolean dataEntryFlag) {
        this.dataEntryFlag = dataEntryFlag;
    }

    /**
     * The entity accessors report through Log.fatal when the part is not entity type.
     */
    public FevString getEntityPartFormType() {
        if (!isEntityReferenceSubComponent()) {
            Log.fatal("Cannot get an entity form type from a non entity reference sub component");
        }
        return entityPartFormType;
    }

    public FevString getEntityFormName() {
        if (!isEntityReferenceSubComponent()) {
            Log.fatal("Cannot get an entity form name from a non entity reference sub component");
        }
        return entityFormName;
    }

    public void setEntityFormName(FevString entityFormName) {
        if (!isEntityReferenceSubComponent()) {
            Log.fatal("Cannot set an entity form name in a non entity reference sub component");
        }
        this.entityFormName = entityFormName;
    }

    public void setEntityPartFormType(FevString entityPartFormType) {
        if (!isEntityReferenceSubComponent()) {
            Log.fatal("Cannot set an entity form type in a non entity reference sub component");
        }
        this.entityPartFormType = entityPartFormType;
    }

    /**
     * Mask part: returns previousCode unchanged when no default is set. Otherwise it builds a
     * one-part code from the default; for example, a default "AB12" gives a code with part lengths
     * [4]. Entity part: wraps the default as a code and hands it to the entity's own code spec,
     * which applies its own parts' updates. Sequential parts have no existing-form default and are
     * reported.
     */
    public FevCodeString getUpdatedCode(FevCodeString previousCode, FevDBState dbState) {
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK: {
                if (subComponentExistingFormDefault == null) {
                    return previousCode;
                } else {
                    FevCodeString codeString = new FevCodeString(subComponentExistingFormDefault);
                    ArrayList<Integer> partLengths = new ArrayList<Integer>();
                    partLengths.add(subComponentExistingFormDefault.length());
                    codeString.setPartLengths(partLengths);
                    return codeString;
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    FevCodeString codeString = new FevCodeString(subComponentExistingFormDefault);
                    ArrayList<Integer> partLengths = new ArrayList<Integer>();
                    partLengths.add(subComponentExistingFormDefault.length());
                    codeString.setPartLengths(partLengths);
                    return codeString;
                } else {
                    FevCodeString codeString = new FevCodeString(subComponentExistingFormDefault);
                    return codeInputSpecification.getUpdatedCode(codeString, dbState);
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                Log.fatal("Cannot get an existing form default from a code sequential sub component ");
                return null;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return null;
        }
    }

    /**
     * Looks up the entity master form under the given dbState, then uses its versioned node to
     * fetch the version that matches the parent code field's dbState. It returns the data length
     * of that version's code spec, measured under the parent's dbState.
     */
    private int getEntitySubComponentLength(FevDBState dbState) {
        FevDBState codeFieldDBState = getParentCodeInputSpecification().getDBState();
        FevString entityFormType = getEntityPartFormType();
        FevMasterForm entityMasterForm = FevCommonMain.getCommonMain().getMasterForm(entityFormType, dbState);
        FevVersionedNode entityVersionedNode = entityMasterForm.getVersionedNode();
        FevMasterForm masterForm = entityVersionedNode.getMasterForm(codeFieldDBState);
        FevCode creationCodeField = masterForm.getFevCodeField();
        FevCodeInputSpecification creationCodeInputSpecification = creationCodeField.getCodeInputSpecification();
        return creationCodeInputSpecification.getDataLength(codeFieldDBState);
    }

    /**
     * True for mask and entity parts whose default is non-null, even when it is EMPTY. Sequential
     * parts always return false.
     */
    public boolean isDataTransforming() {
        if (isEntityReferenceSubComponent() || isMaskSubComponent()) {
            return subComponentExistingFormDefault != null;
        } else {
            return false;
        }
    }

    public boolean isValidEntityFormType() {
        if (!isEntityReferenceSubComponent()) {
            Log.fatal("Cannot check for a valid entity form type in a non entity reference sub component");
        }
        return validEntityFormType;
    }

    public void setValidEntityFormType(boolean validEntityFormType) {
        if (!isEntityReferenceSubComponent()) {
            Log.fatal("Cannot set the form type valid in a non entity reference sub component");
        }
        this.validEntityFormType = validEntityFormType;
    }

    /**
     * Only entity parts pass the check. Mask parts receive their default through the text-change
     * and stateful-text handlers instead.
     */
    public void setSubComponentExistingFormDefault(FevString subComponentExistingFormDefault) {
        if (!isEntityReferenceSubComponent()) {
            Log.fatal("Cannot set an entity existing form default in a non entity reference sub component");
        }
        this.subComponentExistingFormDefault = subComponentExistingFormDefault;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Equality goes by ID alone, so two parts with identical settings are unequal. A copy gets a
     * fresh ID and does not equal its source. hashCode returns the same ID, which keeps hashing
     * consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FevCodeDataSubComponentSpecification)) {
            return false;
        }
        FevCodeDataSubComponentSpecification comparee = (FevCodeDataSubComponentSpecification) o;
        return comparee.codeDataSubComponentID == codeDataSubComponentID;
    }

    @Override
    public int hashCode() {
        return codeDataSubComponentID;
    }

    /**
     * Makes a new part with a fresh ID under the given parent. FevString fields are shared by
     * reference, while paths, the expression and the list variety go through their own copy
     * methods. dataEntryFlag, expanded, newSubComponent, the edit states, the controlling-field
     * cache and the chooser history are not carried over. The copy starts them at their field
     * defaults and redoes the controlling lookup for its own parent.
     */
    public FevCodeDataSubComponentSpecification copy(FevCodeInputSpecification parentCodeInputMask) {
        FevCodeDataSubComponentSpecification copySubComponentDataSubComponentSpecification = new FevCodeDataSubComponentSpecification(parentCodeInputMask);
        copySubComponentDataSubComponentSpecification.subComponentType = subComponentType;
        copySubComponentDataSubComponentSpecification.maskSubComponentLabel = maskSubComponentLabel;
        copySubComponentDataSubComponentSpecification.maskText = maskText;
        copySubComponentDataSubComponentSpecification.entityPartFormType = entityPartFormType;
        copySubComponentDataSubComponentSpecification.entityFormName = entityFormName;
        copySubComponentDataSubComponentSpecification.entityMasterFormFieldPath = entityMasterFormFieldPath.copy();
        copySubComponentDataSubComponentSpecification.validEntityFormType = validEntityFormType;
        copySubComponentDataSubComponentSpecification.dataEntryAllowed = dataEntryAllowed;
        copySubComponentDataSubComponentSpecification.subComponentExistingFormDefault = subComponentExistingFormDefault;
        copySubComponentDataSubComponentSpecification.creationSequenceNumber = creationSequenceNumber;
        copySubComponentDataSubComponentSpecification.subComponentStartSequenceNumber = subComponentStartSequenceNumber;
        copySubComponentDataSubComponentSpecification.numberDigitsInSequenceNumber = numberDigitsInSequenceNumber;
        copySubComponentDataSubComponentSpecification.savedPatternMaskText = savedPatternMaskText;
        // When the source has no stack path, the copy keeps the empty path its constructor
        // created.
        if (entityPartSelectionMasterFormFormStackPath != null) {
            copySubComponentDataSubComponentSpecification.entityPartSelectionMasterFormFormStackPath = entityPartSelectionMasterFormFormStackPath.copy();
        }
        if (entityPartSelectionDescriptionExpression != null) {
            copySubComponentDataSubComponentSpecification.entityPartSelectionDescriptionExpression = entityPartSelectionDescriptionExpression.copy(null);
        }
        copySubComponentDataSubComponentSpecification.entityPartSelectionListContentsVariety = entityPartSelectionListContentsVariety.copy();
        return copySubComponentDataSubComponentSpecification;
    }

    /**
     * Mask and sequential parts show their own label; entity parts show the chosen form's name.
     */
    public FevString getSubComponentLabel() {
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                return maskSubComponentLabel;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                return entityFormName;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                return maskSubComponentLabel;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return null;
        }
    }

    public boolean isDataEntryAllowed() {
        return dataEntryAllowed;
    }

    public void setDataEntryAllowed(boolean dataEntryAllowed) {
        this.dataEntryAllowed = dataEntryAllowed;
    }

    public void setMaskText(FevString maskText) {
        this.maskText = maskText;
    }

    /**
     * Mask and sequential parts give a one-element list. An entity part expands to whatever masks
     * the entity's spec gives, which can be several. A sequential part with 4 digits gives four
     * MASK_SEQUENCE characters. The reference variant below uses MASK_NUMBER for the same count.
     */
    public ArrayList<FevString> getSubComponentMasksForDataEntry(FevDBState dbState) {
        ArrayList<FevString> subComponentMasksForReferenceDataEntry = new ArrayList<FevString>();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK: {
                subComponentMasksForReferenceDataEntry.add(maskText);
                return subComponentMasksForReferenceDataEntry;
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    FevString placeHolderMask = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sub component placeholder entity mask");
                    subComponentMasksForReferenceDataEntry.add(placeHolderMask);
                    return subComponentMasksForReferenceDataEntry;
                } else {
                    return codeInputSpecification.getMasksForReferenceDataEntry(dbState);
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
                FevString sequentialMask = FevString.getCharRepetition(FevChar.MASK_SEQUENCE, numberDigitsInSequenceNumber);
                subComponentMasksForReferenceDataEntry.add(sequentialMask);
                return subComponentMasksForReferenceDataEntry;
            }
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return null;
        }

    }

    /**
     * Same as the data-entry variant except for sequential parts, whose digits become MASK_NUMBER
     * characters. That is why getReferencedInputDataLength counts sequence digits while
     * getInputDataLength counts none.
     */
    public ArrayList<FevString> getSubComponentMasksForReferenceDataEntry(FevDBState dbState) {
        ArrayList<FevString> subComponentMasksForReferenceDataEntry = new ArrayList<FevString>();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK: {
                subComponentMasksForReferenceDataEntry.add(maskText);
                return subComponentMasksForReferenceDataEntry;
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    FevString placeHolderMask = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sub component placeholder entity mask");
                    subComponentMasksForReferenceDataEntry.add(placeHolderMask);
                    return subComponentMasksForReferenceDataEntry;
                } else {
                    return codeInputSpecification.getMasksForReferenceDataEntry(dbState);
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
                FevString sequentialMask = FevString.getCharRepetition(FevChar.MASK_NUMBER, numberDigitsInSequenceNumber);
                subComponentMasksForReferenceDataEntry.add(sequentialMask);
                return subComponentMasksForReferenceDataEntry;
            }
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return null;
        }
    }

    /**
     * Sequential parts display as asterisks, one per digit. For an entity part, each asterisk in
     * the entity's display mask becomes a number mask character. This is the same character this
     * method gives sequential parts, so a referenced sequence number shows as digits to be typed.
     */
    public FevString getSubComponentMaskForDisplay(FevDBState dbState) {
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                return maskText;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sub component placeholder entity mask");
                } else {
                    FevString maskTextForDisplay = codeInputSpecification.getMaskTextForDisplay(dbState);
                    maskTextForDisplay = maskTextForDisplay.replace(FevChar.ASTERISK, FevChar.MASK_NUMBER);
                    return maskTextForDisplay;
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                return FevString.getCharRepetition(FevChar.ASTERISK, numberDigitsInSequenceNumber);
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return null;
        }
    }

    /**
     * Follows getSubComponentMaskForDisplay, but an entity part starts from the entity's import
     * mask, and a sequential part gives number mask characters directly instead of asterisks.
     */
    public FevString getSubComponentMaskForImport(FevDBState dbState) {
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                return maskText;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sub component placeholder entity mask");
                } else {
                    FevString maskTextForDisplay = codeInputSpecification.getMaskTextForImport(dbState);
                    maskTextForDisplay = maskTextForDisplay.replace(FevChar.ASTERISK, FevChar.MASK_NUMBER);
                    return maskTextForDisplay;
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                return FevString.getCharRepetition(FevChar.MASK_NUMBER, numberDigitsInSequenceNumber);
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return null;
        }
    }

    /**
     * With a valid entity type, this resolves the entity master form under dbState and returns its
     * code field's spec. Otherwise it returns a new empty spec, so callers get masks, lengths and
     * completeness checks from that empty spec rather than a null.
     */
    private FevCodeInputSpecification getEntityCodeInputSpecification(FevDBState dbState) {
        if (validEntityFormType) {
            FevCommonMain commonMain = FevCommonMain.getCommonMain();
            FevMasterForm entityMasterForm = commonMain.getMasterForm(entityPartFormType, dbState);
            FevCode entityCode = entityMasterForm.getFevCodeField();
            return entityCode.getCodeInputSpecification();
        } else {
            return new FevCodeInputSpecification();
        }
    }

    /**
     * A single-mask edit spec over the current pattern, used for entering the pattern part's
     * existing-form default.
     */
    private FevEditSpec getPatternEditSpec() {
        ArrayList<FevString> masks = new ArrayList<FevString>();
        masks.add(maskText);
        return new FevCodeEditSpec(masks);
    }

    /**
     * A single mask of MASK_NUMBER characters, one per sequence digit; for example, 3 digits give
     * three.
     */
    private FevEditSpec getSequenceEditSpec() {
        ArrayList<FevString> masks = new ArrayList<FevString>();
        masks.add(FevString.getCharRepetition(FevChar.MASK_NUMBER, numberDigitsInSequenceNumber));
        return new FevCodeEditSpec(masks);
    }

    /**
     * The part's length within the stored code: the mask length, the entity code's full data
     * length, or the sequence digit count.
     */
    public int getDataLength(FevDBState dbState) {
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                return maskText.length();
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    FevString placeholderText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sub component placeholder entity mask");
                    return placeholderText.length();
                } else {
                    return codeInputSpecification.getDataLength(dbState);
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                return numberDigitsInSequenceNumber;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return -1;
        }
    }

    /**
     * The number of characters typed for this part during data entry. Sequential parts add 0.
     * Entity parts use the entity spec's reference input length rather than its full data length.
     */
    public int getInputDataLength(FevDBState dbState) {
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                return maskText.length();
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    FevString placeholderText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sub component placeholder entity mask");
                    return placeholderText.length();
                } else {
                    return getEntityCodeInputSpecification(dbState).getReferenceInputDataLength(dbState);
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                return 0;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return -1;
        }
    }

    /**
     * Like getInputDataLength, except that sequential parts count their digits. With 4 digits this
     * gives 4, where getInputDataLength gives 0.
     */
    public int getReferencedInputDataLength(FevDBState dbState) {
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                return maskText.length();
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
                if (codeInputSpecification == null) {
                    FevString placeholderText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "sub component placeholder entity mask");
                    return placeholderText.length();
                } else {
                    return getEntityCodeInputSpecification(dbState).getReferenceInputDataLength(dbState);
                }
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                return getNumberDigitsInSequenceNumber();
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                return -1;
        }
    }

    public FevDBState getDBState() {
        return parentCodeInputSpecification.getDBState();
    }

    public FevMasterForm getMasterForm() {
        return parentCodeInputSpecification.getMasterForm();
    }

    /**
     * Writes the version byte, an opening marker, the type, data entry flag and creation number,
     * then the type's own fields, then a closing marker. The field order for each type must match
     * read_v6 exactly. A null existing-form default goes through writePossiblyNullFevString. An
     * unknown type writes no body but still writes the closing marker.
     */
    @Override
    public void write(FevOutputStream out) throws FevStreamException {
        out.writeByte(version);
        out.writeMarker((short) 12010);
        out.writeByte(subComponentType);
        out.writeBoolean(dataEntryFlag);
        out.writeInt(creationSequenceNumber);
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText.write(out);
                maskSubComponentLabel.write(out);
                out.writePossiblyNullFevString(subComponentExistingFormDefault);
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType.write(out);
                entityFormName.write(out);
                out.writePossiblyNullFevString(subComponentExistingFormDefault);
                entityMasterFormFieldPath.write(out);
                maskSubComponentLabel.write(out);
                out.writePossiblyNullMasterFormFormStackPath(entityPartSelectionMasterFormFormStackPath);
                out.writePossiblyNullExpression(entityPartSelectionDescriptionExpression);
                entityPartSelectionListContentsVariety.write(out);
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                subComponentStartSequenceNumber.write(out);
                maskSubComponentLabel.write(out);
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
        }
        out.writeMarker((short) 12011);
    }

    /**
     * Each read_vN consumes the layout of its own version. The steps after the switch run for
     * every version, including an unknown one that was only reported.
     */
    @Override
    public void read(FevInputStream in) throws FevStreamException {
        version = in.readByte();
        switch (version) {
            case 0:
                read_v0(in);
                break;
            case 1:
                read_v1(in);
                break;
            case 2:
                read_v2(in);
                break;
            case 3:
                read_v3(in);
                break;
            case 4:
                read_v4(in);
                break;
            case 5:
                read_v5(in);
                break;
            case 6:
                read_v6(in);
                break;
            default:
                Log.fatal("Invalid version (%d) for FevCodeDataSubComponentSpecification", version);
                break;
        }

        //The following happens for all versions...
        newSubComponent = false; //After being read in this is no longer new

        //Everything needs to write out in the latest version.
        setVersion(CODE_DATA_SUB_COMPONENT_VERSION);
        // Edit states are not streamed, so they are rebuilt sized to the text just read.
        // Sequential parts have no text-backed edit state to rebuild.
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskFieldEditState = new FevFieldEditState(maskText.length());
                maskSubComponentLabelFieldEditState = new FevFieldEditState(maskSubComponentLabel.length());
                if (subComponentExistingFormDefault != null) {
                    existingFormDefaultFieldEditState = new FevFieldEditState(subComponentExistingFormDefault.length());
                }
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                if (subComponentExistingFormDefault != null) {
                    existingFormDefaultFieldEditState = new FevFieldEditState(subComponentExistingFormDefault.length());
                }
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
        }
    }

    /**
     * Version 0 has no creation number and no sequential type, and mask parts carry no default.
     * The entity form name is derived by removing every back tick from the form type. As in every
     * later version, each entity part read is marked valid without checking that the form exists.
     */
    public void read_v0(FevInputStream in) throws FevStreamException {
        subComponentType = in.readByte();
        dataEntryFlag = in.readBoolean();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType = FevString.constructFevStringFromInputStream(in);
                entityFormName = entityPartFormType.replace(new FevString(FevChar.BACK_TICK), FevString.EMPTY);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                validEntityFormType = true;
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                break;
        }
        setVersion(CODE_DATA_SUB_COMPONENT_VERSION);
    }

    /**
     * Version 1 differs from 0 only in streaming the entity form name separately instead of
     * deriving it.
     */
    public void read_v1(FevInputStream in) throws FevStreamException {
        subComponentType = in.readByte();
        dataEntryFlag = in.readBoolean();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType = FevString.constructFevStringFromInputStream(in);
                entityFormName = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                validEntityFormType = true;
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                break;
        }
        setVersion(CODE_DATA_SUB_COMPONENT_VERSION);
    }

    /**
     * Version 2 adds the creation number and sequential parts. The digit count comes from the
     * start number's length; for example, "0001" gives 4.
     */
    public void read_v2(FevInputStream in) throws FevStreamException {
        subComponentType = in.readByte();
        dataEntryFlag = in.readBoolean();
        creationSequenceNumber = in.readInt();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType = FevString.constructFevStringFromInputStream(in);
                entityFormName = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                validEntityFormType = true;
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                break;
        }
    }

    /**
     * Version 3 adds the possibly-null existing-form default to mask parts.
     */
    public void read_v3(FevInputStream in) throws FevStreamException {
        subComponentType = in.readByte();
        dataEntryFlag = in.readBoolean();
        creationSequenceNumber = in.readInt();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType = FevString.constructFevStringFromInputStream(in);
                entityFormName = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                validEntityFormType = true;
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                break;
        }
    }

    /**
     * Version 4 adds the entity chooser's field path after the entity default.
     */
    public void read_v4(FevInputStream in) throws FevStreamException {
        subComponentType = in.readByte();
        dataEntryFlag = in.readBoolean();
        creationSequenceNumber = in.readInt();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();

                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType = FevString.constructFevStringFromInputStream(in);
                entityFormName = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                entityMasterFormFieldPath = FevMasterFormFieldPath.constructFevMasterFormPathFromInputStream(in);
                validEntityFormType = true;
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                break;
        }
    }

    /**
     * Version 5 adds the label to entity parts, after the field path.
     */
    public void read_v5(FevInputStream in) throws FevStreamException {
        subComponentType = in.readByte();
        dataEntryFlag = in.readBoolean();
        creationSequenceNumber = in.readInt();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();

                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType = FevString.constructFevStringFromInputStream(in);
                entityFormName = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                entityMasterFormFieldPath = FevMasterFormFieldPath.constructFevMasterFormPathFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                validEntityFormType = true;
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                break;
        }
    }

    /**
     * Version 6 brackets the body with the two markers that write emits. It adds to entity parts
     * the form stack path, the description expression (cast to a text block) and the list contents
     * variety, in that order.
     */
    public void read_v6(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 12010);
        subComponentType = in.readByte();
        dataEntryFlag = in.readBoolean();
        creationSequenceNumber = in.readInt();
        switch (subComponentType) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                maskText = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();

                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                entityPartFormType = FevString.constructFevStringFromInputStream(in);
                entityFormName = FevString.constructFevStringFromInputStream(in);
                subComponentExistingFormDefault = in.readPossiblyNullFevString();
                entityMasterFormFieldPath = FevMasterFormFieldPath.constructFevMasterFormPathFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                validEntityFormType = true;
                entityPartSelectionMasterFormFormStackPath = in.readPossiblyNullMasterFormFormStackPath();
                entityPartSelectionDescriptionExpression = (FevTextBlockExpression)in.readPossiblyNullExpression(null);
                entityPartSelectionListContentsVariety = new FevSelectionListContentsVariety(in);
                break;
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                subComponentStartSequenceNumber = FevString.constructFevStringFromInputStream(in);
                maskSubComponentLabel = FevString.constructFevStringFromInputStream(in);
                numberDigitsInSequenceNumber = subComponentStartSequenceNumber.length();
                break;
            default:
                Log.fatal("Unknown sub component type: %d", subComponentType);
                break;
        }
        in.readMarker((short) 12011);
    }

    /**
     * Builds the part under its parent first, so read can use the parent, and then fills it from
     * the stream. The result has a fresh ID.
     */
    public static FevCodeDataSubComponentSpecification constructFevCodedDataSubComponentDataFromInputStream(FevInputStream in, FevCodeInputSpecification parentCodeInputMask) throws FevStreamException {
        FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = new FevCodeDataSubComponentSpecification(parentCodeInputMask);
        codeDataSubComponentSpecification.read(in);
        return codeDataSubComponentSpecification;
    }

    /**
     * Picks one message per type and lets the script manager fill its proxies through
     * getProxyFromLayoutableObject. For a pattern part, ~mask~ is filled with maskText; for an
     * entity part, the form name and type are filled.
     */
    private FevString getPartDescription() {
        FevStringBuilder sb = new FevStringBuilder();
        switch (getSubComponentType()) {
            case CODE_DATA_SUB_COMPONENT_TYPE_MASK: {
                sb.append(FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "patternTypeDescription", this));
                break;
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY: {
                sb.append(FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "entityTypeDescription", this));

                break;
            }
            case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL: {
                sb.append(FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "sequenceTypeDescription", this));
                break;
            }
            default:
                Log.fatal("Unknown sub component type: %d", getSubComponentType());
        }
        return sb.toFevString();
    }

    /**
     * Reaches the code field through the parent's panel data component. The message helpers below
     * cast this result to FevCode.
     */
    private FevAtomicField getAtomicField() {
        return parentCodeInputSpecification.getAtomicFieldPanelDataComponentCode().getAtomicField();
    }

    /**
     * Fetches the controlling master form from the atomic field's panel and stores it even when
     * the current form is new. Only for a form that is not new, with a controlling form present,
     * does it look up the field at the index this field's label has in the current form. If that
     * index exists in the controlling form, the field there is expected to be a FevCode and is
     * cached. The setup flag is set in every case, so later changes to the controlling form are
     * not picked up.
     */
    private void setUpControllingCodeField() {
        controllingMasterForm = getAtomicField().getAtomicFieldPanel().getControllingMasterForm();
        if (!getMasterForm().isNewMasterForm() && controllingMasterForm != null) {
            int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
            if (controllingMasterForm.doesFieldIndexExist(fieldIndex)) {
                FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
                if (!(controllingField instanceof FevCode)) {
                    Log.fatal("Expecting controlling field to be FevCode. Found: %s", controllingField.getClassName());
                }
                controllingCodeField = (FevCode) controllingField;
            }
        }
        controllingCodeFieldIsSetUp = true;
    }

    /**
     * Asks the parent panel's master form usage whether the form has been used in a data form.
     */
    private boolean hasBeenUsedInDataForm() {
        return getParentCodeInputSpecification().getAtomicFieldPanelDataComponentCode().getParentAtomicFieldPanel().getMasterFormUsage().hasBeenUsedInDataForm();
    }

    /**
     * Returns false without doing the lookup when the form has never been used in a data form.
     * Otherwise a cached non-null controlling master form decides.
     */
    private boolean formIsControlled() {
        if (!hasBeenUsedInDataForm()) {
            return false;
        }
        if (!controllingCodeFieldIsSetUp) {
            setUpControllingCodeField();
        }
        return controllingMasterForm != null;
    }

    /**
     * Unlike the other checks, this one does not first check data-form use.
     */
    private boolean fieldIsControlled() {
        if (!controllingCodeFieldIsSetUp) {
            setUpControllingCodeField();
        }
        return controllingCodeField != null;
    }

    /**
     * True only when the form has been used in a data form, a controlling code field exists, and
     * this part's creation number is at or below that field's highest one. For example, with a
     * controlling maximum of 3, a part numbered 3 is already posted and a part numbered 4 is new.
     */
    private boolean subComponentIsControlled() {
        if (!hasBeenUsedInDataForm()) {
            return false;
        }
        if (!controllingCodeFieldIsSetUp) {
            setUpControllingCodeField();
        }
        if (controllingCodeField == null) {
            return false;
        }
        int controllingMaxCreationSequenceNumber = controllingCodeField.getCodeInputSpecification().getMaxCreationSequenceNumber();
        return creationSequenceNumber <= controllingMaxCreationSequenceNumber;
    }

    /**
     * Both caches are filled only by setUpControllingCodeField, which the checks above run on
     * first use.
     */
    private FevCode controllingCodeField;
    private FevMasterForm controllingMasterForm;

    /**
     * Runs the lookup if needed, then dereferences the cached field directly. Callers need a
     * controlling code field to exist.
     */
    private FevCodeInputSpecification getControllingCodeInputSpecification() {
        if (!controllingCodeFieldIsSetUp) {
            setUpControllingCodeField();
        }
        return controllingCodeField.getCodeInputSpecification();
    }

    private boolean subComponentIsLast() {
        return parentCodeInputSpecification.isLastSubComponent(this);
    }

    //------------------------------------------------------------------------
    // FevLayout methods
    //------------------------------------------------------------------------

    private static String layoutScript = "^layout:CodeDataSubComponent^" +
        "^view:init^" +
            "^group:marginGroup:backgroundColor;transparent^" +
            "^group:alreadyPostedPartGroup^\n" +
    " ~partDescription~ " +
            "^/group^" +
            "^group:newPartGroup^\n" +
    " ^choice:patternOrEntity:Pattern type;Entity type;Sequential type^" +
    "      ~part documentation~" +
            "^group:pattern^" +
    "\n   ^dataEntry:mask:codeMask^" +
                "^group:patternExistingFormGroup^\n\n" +
    " Default code for existing forms: ^dataEntry:patternExistingFormDefault:code^ " +
                "^/group^" +
            "^/group^" +
            "^group:entity^" +
    "\n ^fieldChooser:entityCodeField:code fields:Select entity code^ " +
                "^group:entityExistingFormGroup^\n\n" +
    " Default code for existing forms: ^dataEntry:entityExistingFormDefault:code^ " +
                "^/group^" +
                "^group:selectionGroup^" +
    "\n      ^formStackChooser:entitySelectionFormStackChooser:top level:Select a form stack^" +
    "\n^group:contentsDescriptionGroup^ ContentDescription: ^subordinateLayout:contentDescription:static^" +
    "\n ^subordinateLayout:selectionListVariety^^/group^^/group^^/group^" +
            "^group:sequential^" +
    "\n Number of digits in sequence number: ^numberEntry:numberDigitsInSequenceNumber^" +
    "\n            Starting sequence number: ^numberEntry:startingSequenceNumber^ ^/group^^/group^^/group^^/view^^/layout^";

    /**
     * Remembered so the form stack chooser can start from the last real selection. It is neither
     * copied nor streamed.
     */
    private FevMasterFormFormStackPath previousMasterFormFormStackPath;
    /**
     * Remembered so the field chooser can start from the last chosen field. It is neither copied
     * nor streamed.
     */
    private FevMasterFormFieldPath previousMasterFormFieldPath;

    /**
     * The message texts below are fetched by key under the layout ID that getMessageLayoutID
     * returns. Proxies in tildes are filled through getProxyFromLayoutableObject; for example,
     * ~part name~ in the two required-message texts becomes the part's label.
     */
    private static final String MESSAGE_SCRIPT = "^layout:CodeSubComponentMessages^^view:messages^" +
            "^message:uninitializedEntityFormName:Entity form not selected yet.^" +
            "^message:sub component prefix:Part^" +
            "message:sub component default maskText:XXXX" +
            "^message:sub component placeholder entity mask:????^" +
            "^message:invalid existing form entity:There is no ~entity form name~ form with code ~entity form code~.^" +
            "^message:maskTextCannotBeEmpty:A pattern part cannot be empty.^" +
            "^message:existingFormDefaultMustBeCompletelyEntered:The existing form default for the ~part name~ part in the code field\nmust be entered in full.^" +
            "^message:entityFormTypeMustBeValid:The entity form type for\nthe ~part name~ part in the code field \nmust be set to a valid entity form.^" +
            "^message:patternTypeDescription:Pattern type~COLON~ ~mask~ ^" +
            "^message:entityTypeDescription:Entity type~COLON~ ~entityFormName~(~entityPartFormType~)^" +
            "^message:sequenceTypeDescription:Sequence type^" +
            "^message:patternPartDocumentation:Use A for a letter and # for a number.^" +
            "^message:sequencePartDocumentation:Automatically generated numbers that start at ~starting sequence number~.^" +
            "^message:entityPartDocumentation:Uses the code from a specified entity form.^" +
            "^/view^^/layout^";

    /**
     * Both getters wrap the same static script in a new FevString on each call.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(layoutScript);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(layoutScript);
    }

    /**
     * newPartGroup and alreadyPostedPartGroup are exact opposites, so a posted part shows only its
     * description. Each type group shows for its own type, and selectionGroup is always hidden.
     * The two existing-form groups use the same conditions as setUpRequiredMessages, so the
     * default entry appears exactly when the incomplete-default message may be required.
     * contentsDescriptionGroup goes through isValidEntityFormType, which reports non-entity parts.
     * Unknown IDs fall through to the superclass.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("newPartGroup")) {
            return !subComponentIsControlled();
        }
        if (groupID.equalsIgnoreCase("alreadyPostedPartGroup")) {
            return subComponentIsControlled();
        }
        if (groupID.equalsIgnoreCase("pattern")) {
            return subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_MASK;
        }
        if (groupID.equalsIgnoreCase("entity")) {
            return subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_ENTITY;
        }
        if (groupID.equalsIgnoreCase("selectionGroup")) {
            return false;
        }
        if (groupID.equalsIgnoreCase("sequential")) {
            return subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL;
        }
        if (groupID.equalsIgnoreCase("patternExistingFormGroup")) {
            return formIsControlled() && !subComponentIsControlled();
        }
        if (groupID.equalsIgnoreCase("entityExistingFormGroup")) {
            return formIsControlled() && !subComponentIsControlled() && validEntityFormType;
        }
        if (groupID.equalsIgnoreCase("contentsDescriptionGroup")) {
            if (!isValidEntityFormType()) {
                return false;
            }
            return entityPartSelectionMasterFormFormStackPath.isPointingToAFormStack();
        }
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    /**
     * Hands layout of the two subordinate layouts named in the script to the expression and to the
     * list variety. Other IDs are reported.
     */
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        if (subordinateID.equalsIgnoreCase("contentDescription")) {
            entityPartSelectionDescriptionExpression.addStateToLayout(layout);
        } else if (subordinateID.equalsIgnoreCase("selectionListVariety")) {
            entityPartSelectionListContentsVariety.addStateToLayout(layout);
        } else {
            Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The returned index must follow the label order of the patternOrEntity choice in the layout
     * script: pattern, entity, sequential.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("patternOrEntity")) {
            switch (subComponentType) {
                case CODE_DATA_SUB_COMPONENT_TYPE_MASK:
                    return 0;
                case CODE_DATA_SUB_COMPONENT_TYPE_ENTITY:
                    return 1;
                case CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL:
                    return 2;
                default:
                    Log.fatal("Unknown sub component type: %d", subComponentType);
                    return -1;
            }
        } else {
            Log.fatal("Unrecognized choice ID: %s. In class: %s", stateID, getClass());
            return -1;
        }
    }

    /**
     * Each click moves the part to the next type. Pattern goes to entity. Entity goes to
     * sequential only when the part is last and the form is not controlled, and otherwise goes
     * back to pattern. Sequential goes to pattern. So the last part of an uncontrolled form cycles
     * through all three, while any other part alternates between pattern and entity. Before
     * switching, both messages are removed and the default is reset to EMPTY with an invalid edit
     * state.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        if (choiceStateObject.getID().equalsIgnoreCase("patternOrEntity")) {
            removeExistingFormDefaultMustBeFullyEnteredMessage();
            removeInvalidEntityFormTypeMessage();
            existingFormDefaultFieldEditState = new FevFieldEditState(false); //The entry is always invalid when switching types
            subComponentExistingFormDefault = FevString.EMPTY;
            if (subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_MASK) { //switching to entity
                subComponentType = CODE_DATA_SUB_COMPONENT_TYPE_ENTITY;
                // Stores the pattern so that a later switch back can restore it. maskText stays
                // EMPTY until an entity field is chosen.
                savedPatternMaskText = maskText; //Save off the mask text
                maskText = FevString.EMPTY;
                // No entity form is chosen yet, so the invalid-type message is posted at once.
                setEntityFormTypeMustBeValidMessage();

                // A negative next-focus index is taken to mean the field has no focus links. Both
                // the next and previous links are then pointed at the field's own label.
                if (getAtomicField().getAtomicFieldAncillaryData().getNextFocusFieldIndex() < 0) {
                    getAtomicField().getAtomicFieldAncillaryData().setNextFocusFieldByLabel(getAtomicField().getLabel());
                    getAtomicField().getAtomicFieldAncillaryData().setPreviousFocusFieldByLabel(getAtomicField().getLabel());
                }
            } else if (subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_ENTITY) { //Switching to sequential or mask
                if (subComponentIsLast() && !formIsControlled()) {
                    subComponentType = CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL;
                    // The count is taken after the type change, so this part already counts as
                    // sequential.
                    if (getParentCodeInputSpecification().getNumberNonSequentialSubComponents() == 0) {
                        //Sequential is replacing the last data entry part of the field, detach it from tabbing
                        getMasterForm().detachFieldFromTabOrdering(getAtomicField());
                    }
                } else {
                    subComponentType = CODE_DATA_SUB_COMPONENT_TYPE_MASK;
                    maskText = savedPatternMaskText;
                }
                removeInvalidEntityFormTypeMessage();
            } else if (subComponentType == CODE_DATA_SUB_COMPONENT_TYPE_SEQUENTIAL) {
                subComponentType = CODE_DATA_SUB_COMPONENT_TYPE_MASK;
                maskText = savedPatternMaskText;
                if (getAtomicField().getAtomicFieldAncillaryData().getNextFocusFieldIndex() < 0) {
                    getAtomicField().getAtomicFieldAncillaryData().setNextFocusFieldByLabel(getAtomicField().getLabel());
                    getAtomicField().getAtomicFieldAncillaryData().setPreviousFocusFieldByLabel(getAtomicField().getLabel());
                }

            } else {
                Log.fatal("Unknown subcomponentType: %d", subComponentType);
            }
        } else {
            Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * This getter can post a message but never removes one. A null default becomes EMPTY so the
     * layout always has text. A pattern default counts as incomplete when its length differs from
     * the mask's; for example, mask "AA##" with default "AB1" is 3 against 4, so the message is
     * posted. An entity default is judged by the entity's own spec.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("mask")) {
            return new FevStatefulText(maskText, maskFieldEditState);
        } else if (stateID.equalsIgnoreCase("patternExistingFormDefault")) {
            if (subComponentExistingFormDefault == null) {
                subComponentExistingFormDefault = FevString.EMPTY;
            }
            if (subComponentExistingFormDefault.length() != maskText.length()) {
                setExistingFormDefaultMustBeFullyEnteredMessage();
            }
            return new FevStatefulText(subComponentExistingFormDefault, existingFormDefaultFieldEditState);
        } else if (stateID.equalsIgnoreCase("entityExistingFormDefault")) {
            if (subComponentExistingFormDefault == null) {
                subComponentExistingFormDefault = FevString.EMPTY;
            }
            if (!isEntityExistingFormDefaultComplete(parseContext.getDBState())) {
                setExistingFormDefaultMustBeFullyEnteredMessage();
            }
            return new FevStatefulText(subComponentExistingFormDefault, existingFormDefaultFieldEditState);
        } else {
            Log.fatal("Unknown data entry state ID: %s", stateID);
            return null;
        }
    }

    @Override
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID) {
        checkID(stateID, "entitySelectionFormStackChooser");
        return entityPartSelectionMasterFormFormStackPath;
    }

    /**
     * Accepts only form stacks whose member forms have the same form type as the chosen entity.
     */
    @Override
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath) {
        if (stateObjectID.equalsIgnoreCase("entitySelectionFormStackChooser")) {
            FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
            FevString formStackFormType = masterFormOfStackMembers.getFormType();
            return entityPartFormType.equals(formStackFormType);
        } else {
            Log.fatal("Unknown state id: %s", stateObjectID);
            return false;
        }
    }

    /**
     * The chosen path is always stored. The previous path changes only when the new one points to
     * a selected stack, so clearing a choice keeps the last real selection as the chooser's start.
     */
    @Override
    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext, FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath masterFormFormStackPath) {
        checkID(formStackChooserState, "entitySelectionFormStackChooser");
        entityPartSelectionMasterFormFormStackPath = masterFormFormStackPath;
        if (masterFormFormStackPath.isPointingToASelectedFormStack()) {
            previousMasterFormFormStackPath = masterFormFormStackPath;
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID) {
        return previousMasterFormFormStackPath;
    }

    /**
     * Reads the code field's messages from its instance properties and returns at once if this
     * part's ID is already present, so each part posts this message at most once.
     * addEditingMessage returns a new collection, which must be put back for the change to take
     * effect. The ~part name~ proxy in the text becomes this part's label.
     */
    private void setEntityFormTypeMustBeValidMessage() {
        FevCode codeField = (FevCode) getAtomicField();
        FevEditingMessages editingMessages = codeField.getEditingMessagesFromInstanceProperties();
        int errorMessageID = getInvalidEntityFormTypeErrorMessageID();
        if (editingMessages.hasMessageWithGivenID(errorMessageID)) {
            return;
        }
        FevString mustBeFullyEnteredMessage = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "entityFormTypeMustBeValid", this);
        FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(mustBeFullyEnteredMessage);
        textEditingMessage.setErrorMessageID(getInvalidEntityFormTypeErrorMessageID());
        editingMessages = editingMessages.addEditingMessage(textEditingMessage);
        codeField.putEditingMessagesIntoInstanceProperties(editingMessages);
    }

    /**
     * Removes only this part's message by ID. When the rest still holds an error, the field's
     * messages are cleared and the rest is stored back. Otherwise they are only cleared, which
     * drops any remaining non-error messages as well.
     */
    public void removeInvalidEntityFormTypeMessage() {
        FevCode codeField = (FevCode) getAtomicField();
        FevEditingMessages editingMessages = codeField.getEditingMessagesFromInstanceProperties();
        editingMessages = editingMessages.getCopyWithMessageRemoved(getInvalidEntityFormTypeErrorMessageID());
        if (editingMessages.hasError()) {
            codeField.clearEditingMessages();
            codeField.putEditingMessagesIntoInstanceProperties(editingMessages);
        } else {
            codeField.clearEditingMessages();
        }
    }

    /**
     * Same pattern as the invalid-type setter, using the incomplete-default ID.
     */
    private void setExistingFormDefaultMustBeFullyEnteredMessage() {
        FevCode codeField = (FevCode) getAtomicField();
        FevEditingMessages editingMessages = codeField.getEditingMessagesFromInstanceProperties();
        int errorMessageID = getIncompleteExistingFormDefaultErrorMessageID();
        if (editingMessages.hasMessageWithGivenID(errorMessageID)) {
            return;
        }
        FevString mustBeFullyEnteredMessage = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "existingFormDefaultMustBeCompletelyEntered", this);
        FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(mustBeFullyEnteredMessage);
        textEditingMessage.setErrorMessageID(getIncompleteExistingFormDefaultErrorMessageID());
        editingMessages = editingMessages.addEditingMessage(textEditingMessage);
        codeField.putEditingMessagesIntoInstanceProperties(editingMessages);
    }

    /**
     * Same removal pattern as removeInvalidEntityFormTypeMessage, applied to the
     * incomplete-default ID.
     */
    public void removeExistingFormDefaultMustBeFullyEnteredMessage() {
        FevCode codeField = (FevCode) getAtomicField();
        FevEditingMessages editingMessages = codeField.getEditingMessagesFromInstanceProperties();
        editingMessages = editingMessages.getCopyWithMessageRemoved(getIncompleteExistingFormDefaultErrorMessageID());
        if (editingMessages.hasError()) {
            codeField.clearEditingMessages();
            codeField.putEditingMessagesIntoInstanceProperties(editingMessages);
        } else {
            codeField.clearEditingMessages();
        }
    }

    public int getInvalidEntityFormTypeErrorMessageID() {
        return INVALID_ENTITY_FORM_TYPE_ERROR_MESSAGE_ID_BASE + 2 * codeDataSubComponentID;
    }

    public int getIncompleteExistingFormDefaultErrorMessageID() {
        return INCOMPLETE_EXISTING_FORM_DEFAULT_ERROR_MESSAGE_ID_BASE + 2 * codeDataSubComponentID + 1;
    }

    /**
     * An empty mask is rejected with a message and the stored mask is left as it was. A new mask
     * clears the default to EMPTY with a fresh edit state. The incomplete message is not posted
     * here; it is posted the next time the pattern default's stateful text is fetched and its
     * length differs from the mask.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        if (dataEntryStateObject.getID().equalsIgnoreCase("mask")) {
            if (statefulText.length() == 0) {
                return new FevEditingMessages(getMessageLayoutID(), "maskTextCannotBeEmpty");
            } else {
                maskText = statefulText.getText();
                maskFieldEditState = statefulText.getEditState();
                subComponentExistingFormDefault = FevString.EMPTY;
                existingFormDefaultFieldEditState = new FevFieldEditState();
                return FevEditingMessages.NO_MESSAGE;
            }
        } else if (dataEntryStateObject.getID().equalsIgnoreCase("patternExistingFormDefault")) {
            // A pattern default is complete only when its length equals the mask's; for example,
            // mask "AA##" needs exactly 4 characters.
            if (statefulText.length() != maskText.length()) {
                setExistingFormDefaultMustBeFullyEnteredMessage();
            } else {
                removeExistingFormDefaultMustBeFullyEnteredMessage();
            }
            return handleMaskExistingFormDefaultStatefulText(statefulText);
        } else if (dataEntryStateObject.getID().equalsIgnoreCase("entityExistingFormDefault")) {
            // For entity parts, the entity's own code spec judges whether the entry is complete.
            if (!getEntityCodeInputSpecification(parseContext.getDBState()).isComplete(statefulText.getText(), false, parseContext.getDBState())) {
                setExistingFormDefaultMustBeFullyEnteredMessage();
            } else {
                removeExistingFormDefaultMustBeFullyEnteredMessage();
            }
            return handleEntityExistingFormDefaultStatefulText(statefulText, parseContext);
        } else {
            Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
            return null;
        }
    }

    /**
     * Stores the entry as is. Completeness is checked by the caller, which also handles the
     * message.
     */
    private FevEditingMessages handleMaskExistingFormDefaultStatefulText(FevStatefulText statefulText) {
        subComponentExistingFormDefault = statefulText.getText();
        existingFormDefaultFieldEditState = statefulText.getEditState();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Stores the entry and its edit state, then sets the validity flag. An incomplete entry is
     * marked invalid. A complete entry is checked against the database, and it is marked valid
     * only if a form of the entity type with that code exists. When none is found, the returned
     * message names the entity form and the entered code through their proxies.
     */
    private FevEditingMessages handleEntityExistingFormDefaultStatefulText(FevStatefulText statefulText, FevParseContext parseContext) {
        subComponentExistingFormDefault = statefulText.getText();
        existingFormDefaultFieldEditState = statefulText.getEditState();
        FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(parseContext.getDBState());
        if (!codeInputSpecification.isComplete(subComponentExistingFormDefault,false,parseContext.getDBState())) {
            //Mark this edit state as invalid
            existingFormDefaultFieldEditState = existingFormDefaultFieldEditState.updateValidityFlag(false);
        } else {
            FevDBState dbState = parseContext.getDBState();
            FevString entityFormType = getEntityPartFormType();
            boolean valid = doesEntityFormExist(entityFormType,subComponentExistingFormDefault,dbState);
            existingFormDefaultFieldEditState = existingFormDefaultFieldEditState.updateValidityFlag(valid);
            if (!valid) {
                FevString invalidExistingFormEntity = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "invalid existing form entity", this);
                return new FevEditingMessages(invalidExistingFormEntity);
            }
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Judged by the entity's spec. When the entity type is not valid, that spec is the new empty
     * one.
     */
    private boolean isEntityExistingFormDefaultComplete(FevDBState dbState) {
        FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(dbState);
        return codeInputSpecification.isComplete(subComponentExistingFormDefault,false,dbState);
    }

    /**
     * Each call starts its own micro-managed assignment with a random assistant and issues a
     * get-data-form request under a copy of dbState with the requested DB version. It terminates
     * the assignment, then reads the result. The form exists when the request returns a top-level
     * data entry form.
     */
    private boolean doesEntityFormExist(FevString formType, FevString formCode, FevDBState dbState) {
        //Check for the existence of the form
        FevString jobDescription = FevString.format("Gets Data Form [%s,%s]",formType,formCode);
        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(dbState.getDBVersion(),FevVemp.getRandomAssistant(),jobDescription);
        assignment.start();
        dbState = dbState.copyWithDBVersion(FevDBState.DBVERSION_REQUESTED);
        FevGetDataFormCentralRequest getDataFormRequest = new FevGetDataFormCentralRequest(formType,formCode,dbState);
        assignment.assignRequest(getDataFormRequest);
        assignment.terminate();
        return getDataFormRequest.getTopLevelDataEntryForm() != null;
    }

    /**
     * Hides voided fields, fields in reserved form types, fields in this form's own type, and
     * fields whose form type another part of the same code already uses. For example, if part one
     * references form type X, fields of X are not offered to part two.
     */
    @Override
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID) {
        if (stateID.equalsIgnoreCase("entityCodeField")) {
            if (field.isVoided()) {
                return false;
            }
            FevMasterForm entityMasterForm = (FevMasterForm) field.getContainingTopLevelForm();
            FevString formType = entityMasterForm.getFormType();
            if (FevFormAndFieldCharacteristics.isReservedFormType(formType)) {
                return false;
            } else if (formType.equals(getMasterForm().getFormType())) {
                return false;
            } else if (isFieldUsedInAnotherSubComponent(field)) {
                return false;
            } else {
                return true;
            }
        } else {
            Log.fatal("Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s", stateID, getClassName());
            return false;
        }
    }

    /**
     * Skips this part by the ID-based equals and asks every other part whether the field's
     * top-level form type equals that part's entity form type.
     */
    private boolean isFieldUsedInAnotherSubComponent(FevField field) {
        ArrayList<FevCodeDataSubComponentSpecification> codeSubComponentSpecifications = parentCodeInputSpecification.getCodeSubComponentSpecifications();
        for (FevCodeDataSubComponentSpecification codeDataSubComponentSpecification: codeSubComponentSpecifications) {
            if (!codeDataSubComponentSpecification.equals(this)) {
                if (codeDataSubComponentSpecification.isFieldUsedInThisSubComponent(field)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFieldUsedInThisSubComponent(FevField field) {
        FevMasterForm entityMasterForm = (FevMasterForm) field.getContainingTopLevelForm();
        return entityMasterForm.getFormType().equals(entityPartFormType);
    }

    /**
     * Any other chooser ID is rejected by checkID, and a non-entity part is reported. When the
     * path points to a field, the field must be a code field. Its form's type and name become the
     * entity, its display mask becomes maskText, and the part is marked valid with its message
     * removed. The path is stored even when it points to no field, and the previous entity then
     * stays as it was.
     */
    @Override
    public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
        checkID(fieldChooserStateObject, "entityCodeField");
        if ( subComponentType != CODE_DATA_SUB_COMPONENT_TYPE_ENTITY) {
            Log.fatal("Call to handleFieldSelectedClick for \"fieldChooser\" should not happen for maks type sub component");
        }
        if (masterFormFieldPath.isPointingToAField()) {
            previousMasterFormFieldPath = masterFormFieldPath; //Store the path to start with next time around
            FevField selectedField = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
            if (!selectedField.isCode()) {
                Log.fatal("Call to handleFieldSelectedClick for \"fieldChooser\" should provide a code field. Found: %s", selectedField.getClassName());
            }
            //This is how we set the entity part form type
            FevCode selectedCodeField = (FevCode) selectedField;
            entityPartFormType = selectedCodeField.getMasterForm().getFormType();
            entityFormName = selectedCodeField.getMasterForm().getFormName();
            maskText = selectedCodeField.getCodeInputSpecification().getMaskTextForDisplay(parseContext.getDBState());
            setValidEntityFormType(true);
            removeInvalidEntityFormTypeMessage();

        }
        entityMasterFormFieldPath = masterFormFieldPath; //store the selected path
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
        return previousMasterFormFieldPath;
    }

    @Override
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateObjectID) {
        checkID(stateObjectID, "entityCodeField");
        return entityMasterFormFieldPath;
    }

    /**
     * The pattern default is edited against the pattern mask. The entity default is edited with
     * the entity spec's edit spec, so its entry follows the entity code's own parts.
     */
    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("patternExistingFormDefault")) {
            if (getSubComponentType() == CODE_DATA_SUB_COMPONENT_TYPE_MASK) {
                return getPatternEditSpec();
            } else {
                Log.fatal("Invalid sub component type for getting edit spec expecting type mask: %d", getSubComponentType());
                return null;
            }
        } else if (stateID.equalsIgnoreCase("entityExistingFormDefault")) {
            if (getSubComponentType() == CODE_DATA_SUB_COMPONENT_TYPE_ENTITY) {
                FevCodeInputSpecification codeInputSpecification = getEntityCodeInputSpecification(parseContext.getDBState());
                if (codeInputSpecification == null) {
                    Log.fatal("Expecting a code input specification for entity code: %s . Found null.", entityPartFormType);
                }
                return codeInputSpecification.getEditSpec(parseContext.getDBState());
            } else {
                Log.fatal("Invalid sub component type for getting edit spec for entity existing form default: %d", getSubComponentType());
                return null;
            }
        } else {
            Log.fatal("Unexpected state id(%s) calling getEditSpecFromLayoutableObject from class %s", stateID, getClassName());
            return null;
        }
    }

    /**
     * The digit count accepts 1 to 9 and silently ignores anything else. Nine is the largest count
     * at which 10^9 plus a start below it stays within int range. The start is reduced modulo
     * 10^digits, added to 10^digits, and the leading "1" is cut off to zero-pad it. For example, 3
     * digits with start "0042" give 42 % 1000 = 42, then "1042", then "042".
     */
    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
        if (numberEntryStateObject.getID().equalsIgnoreCase("numberDigitsInSequenceNumber")) {
            if (updatedValue < 10 && updatedValue > 0) {
                numberDigitsInSequenceNumber = updatedValue;
                int powerOfTen = 1;
                for (int i = 0; i < numberDigitsInSequenceNumber; i++) {
                    powerOfTen *= 10;
                }
                int startingSequenceNumber = subComponentStartSequenceNumber.decodeToInt() % powerOfTen;
                FevString sequenceString = new FevString(powerOfTen + startingSequenceNumber);
                subComponentStartSequenceNumber = sequenceString.substring(1);
            }
        } else if (numberEntryStateObject.getID().equalsIgnoreCase("startingSequenceNumber")) {
            // Negative starts are ignored, and larger ones wrap to the digit count. For example,
            // with 4 digits, 12345 gives 12345 % 10000 = 2345, then 12345, then "2345".
            if (updatedValue >= 0) {
                int powerOfTen = 1;
                for (int i = 0; i < numberDigitsInSequenceNumber; i++) {
                    powerOfTen *= 10;
                }
                int startingSequenceNumber = updatedValue % powerOfTen;
                FevString sequenceString = new FevString(powerOfTen + startingSequenceNumber);
                subComponentStartSequenceNumber = sequenceString.substring(1);
            }
        } else {
            Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Returns the digit count as text and the start number in its zero-padded form.
     */
    @Override
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        FevString numberString = null;
        if (stateID.equalsIgnoreCase("numberDigitsInSequenceNumber")) {
            return new FevString(numberDigitsInSequenceNumber);
        } else if (stateID.equalsIgnoreCase("startingSequenceNumber")) {
            return subComponentStartSequenceNumber;
        } else {
            Log.fatal("Unknown number entry state id: %s", stateID);
            return numberString;
        }
    }

    /**
     * Each proxy name includes its tildes and is matched without regard to case. ~entity form
     * name~ goes through the guarded getter, so non-entity parts are reported, while
     * ~entityFormName~ reads the field directly. ~part documentation~ picks a text by type, and
     * the sequence text then fills ~starting sequence number~ through this same method. Unknown
     * names are reported.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~entity form name~")) {
            return getEntityFormName();
        } else if (proxyName.equalsIgnoreCase("~entity form code~")) {
            return subComponentExistingFormDefault;
        } else if (proxyName.equalsIgnoreCase("~partDescription~")) {
            return getPartDescription();
        } else if (proxyName.equalsIgnoreCase("~part name~")) {
            return maskSubComponentLabel;
        } else if (proxyName.equalsIgnoreCase("~mask~")) {
            return maskText;
        } else if (proxyName.equalsIgnoreCase("~entityFormName~")) {
            return entityFormName;
        } else if (proxyName.equalsIgnoreCase("~entityPartFormType~")) {
            return entityPartFormType;
        } else if (proxyName.equalsIgnoreCase("~part documentation~")) {
            if (isMaskSubComponent()) {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "patternPartDocumentation");
            } else if (isSequentialSubComponent()) {
                return FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "sequencePartDocumentation", this);
            } else if (isEntityReferenceSubComponent()) {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "entityPartDocumentation");
            } else {
                Log.fatal("Unknown code subcomponent type.");
                return null;
            }
        } else if (proxyName.equalsIgnoreCase("~starting sequence number~")) {
            return subComponentStartSequenceNumber;
        } else {
            Log.fatal("Unknown proxy name: %s in class: %s", proxyName, getClassName());
            return null;
        }
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must match the layout name at the head of MESSAGE_SCRIPT, since every message lookup in this
     * class uses this ID.
     */
    public static String getMessageLayoutID() {
        return "CodeSubComponentMessages";
    }
}
