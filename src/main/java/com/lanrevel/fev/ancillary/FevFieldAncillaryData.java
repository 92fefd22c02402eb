/*
 * Stores a form field's layout and behaviour settings, including a locale-mapped label, pixel
 * position and nudge, fill and strokes, focus links by field index, and several flags, and moves
 * them through copying, binary streaming and JSON. Reading switches first on the record version
 * and then, for versions 5 to 9, on a base-version byte, with each base layout extending the one
 * before. Writing always emits the newest layout. Several setters, such as setLabel, setVoided and
 * the focus setters, check isImmutable before changing state, and the field index and field path
 * are worked out from the owning master form on first request and cached.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary2;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

public abstract class FevFieldAncillaryData extends FevAncillaryData {

    /**
     * Written at the front of every streamed record; after parsing an older base layout, the
     * reader upgrades the instance to this value.
     */
    private static final int CURRENT_FIELD_ANCILLARY_DATA_BASE_VERSION = 6;

    /**
     * Set to the current value at construction and after each read, and taken over from the source
     * by copyData.
     */
    private byte fieldAncillaryDataBaseVersion;

    // Parent fev field
    protected FevField owner;

    // Positioning
    private FevPoint position = new FevPoint(0, 0);
    private FevPoint nudge = new FevPoint(0, 0);
    // Persistence control
    private boolean onlyPersistWithMasterForm;
    private boolean voided;
    // Focus handling
    private int nextFocusFieldIndex;
    private int previousFocusFieldIndex;
    // Visibility and accessibility
    private boolean visible;
    private FevString fieldAccessControl = FevString.EMPTY;

    private FevFill backgroundFill = new FevFill(FevColor.Color_Fev_White);
    private FevStroke borderStroke = new FevStroke(false);
    private FevStroke highlightedBorderStroke = new FevStroke(false);

    private FevLocaleMappedText labelMap = new FevLocaleMappedText();

    /**
     * -1 means not yet looked up; getIndexInForm fills it on demand.
     */
    private int indexInForm = -1;
    /**
     * Null until getFieldPathToThisField first builds it.
     */
    private FevFieldPath fieldPathToThisField;

    private FevString groupName = FevString.EMPTY;

    // Data transformation
    // -------------------
    private boolean dataTransforming;

    // Required field control
    private boolean required = true;
    /**
     * Built with a null argument here and also when read from the stream.
     */
    private FevTextBlockExpression requiredMessageTextBlockExpression =
            new FevTextBlockExpression(null);

    // Whether data entry is allowed on this field
    private boolean dataEntryAllowed = true;

    // Unused
    private boolean unusedBoolean = false;

    public FevFieldAncillaryData(FevField owner) {
        this.owner = owner;
        this.fieldAncillaryDataBaseVersion = CURRENT_FIELD_ANCILLARY_DATA_BASE_VERSION;

    }

    /**
     * Looks the field up in its master form by label on the first call and caches the result. If
     * the lookup returns -1, it is tried again on the next call. Renaming the label later does not
     * refresh a cached index.
     */
    public int getIndexInForm() {
        if (indexInForm == -1) {
            indexInForm = getMasterForm().getIndexOfFieldFromForm(getLabel());
        }
        return indexInForm;
    }

    public FevFieldPath getFieldPathToThisField() {
        if (fieldPathToThisField == null) {
            // Built once from the owning field and cached; later changes to where the field sits
            // are not picked up.
            fieldPathToThisField = getMasterFormOwnerField().constructFieldPath();
        }
        return fieldPathToThisField;
    }

    public FevField getMasterFormOwnerField() {
        return this.owner;
    }

    public FevMasterForm getMasterForm() {
        return owner.getMasterForm();
    }

    public FevDBState getDBState() {
        // Reaches the database state through the owner's master form, so owner must be set.
        return getMasterForm().getDBState();
    }

    public boolean isDataTransforming() {
        return false;
    }

    public void setUpCopyForEditing() {
        // Do nothing
    }

    /**
     * Labels starting with a backquote go through FevFormAndFieldCharacteristics.translateLabel.
     * Any other label is looked up for the dictionary manager's active locale, with the same US
     * English fallback that getLabel(FevLocale) applies.
     */
    public FevString getDisplayLabel() {
        FevString label = getLabel();
        if (label.startsWith("`")) {
            return FevFormAndFieldCharacteristics.translateLabel(getLabel());
        } else {
            return getLabel(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
        }
    }

    /**
     * Uses the dictionary's locale and turns a missing label into FevString.EMPTY, so callers
     * never get null from this overload.
     */
    public FevString getLabel() {
        FevString labelText = getLabel(FevDictionary2.DICTIONARY_ID.getLocale());
        if (labelText == null) {
            labelText = FevString.EMPTY;
        }
        return labelText;
    }

    /**
     * Falls back to the US English text when the locale has none; the result can still be null if
     * neither exists.
     */
    public FevString getLabel(FevLocale locale) {
        if (labelMap == null) {
            Log.fatal("Label locale mapped attributedText in field ancillary data should never be null");
        }
        FevString labelText = labelMap.getText(locale);
        if (labelText == null) {
            return labelMap.getText(FevLocale.getUSEnglish());
        } else {
            return labelText;
        }
    }

    /**
     * A label given without a locale is stored as US English, which is also the fallback locale
     * for lookups. The stream readers for base versions below 6 go through this path.
     */
    public void setLabel(FevString labelText) {
        setLabel(FevLocale.getUSEnglish(), labelText);
    }

    public void setLabel(FevLocale locale, FevString labelText) {
        if (isImmutable()) {
            Log.fatal("Cannot setLabel in field ancillary data as this instance is immutable");
        }
        if (labelMap == null) {
            Log.fatal("Label map in field ancillary data cannot be set to null");
        }
        // The result of addLocaleText replaces the map held in the field.
        labelMap = labelMap.addLocaleText(locale, labelText);
    }

    public void lockTranslatedText(FevLocale locale, boolean locked) {
        // The first element tells whether the lock changed anything, and only then is the returned
        // map adopted.
        FevPair<Boolean, FevLocaleMappedText> pair = labelMap.lockText(locale, locked);
        if (pair.getFirst()) {
            labelMap = pair.getSecond();
        }
    }

    public boolean isLocked(FevLocale locale) {
        return labelMap.isLocked(locale);
    }

    public FevString getGroupName() {
        return this.groupName;
    }

    public void setGroupName(FevString groupName) {
        this.groupName = groupName;
    }

    public abstract FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState formDBState);

    @Override
    public void setSize(FevDimension size) {
        // Size comes from getSizeCalculatedFromSpecAndLayout rather than being stored, so setting
        // it is reported as fatal.
        Log.fatal("Size should not be set on: %s", owner);
    }

    // Visual characteristics
    public FevFill getBackgroundFill() {
        return backgroundFill;
    }

    public void setBackgroundFill(FevFill backgroundFill) {
        this.backgroundFill = backgroundFill;
    }

    public FevStroke getBorderStroke() {
        // The stream readers (readPossiblyNullFevStroke) and the setter can leave this null; a
        // missing stroke is replaced on first access by one built with false.
        if (borderStroke == null) {
            borderStroke = new FevStroke(false);
        }
        return borderStroke;
    }

    public void setBorderStroke(FevStroke borderStroke) {
        this.borderStroke = borderStroke;
    }

    public FevPoint getNudge() {
        return nudge;
    }

    public void setNudge(FevPoint nudge) {
        this.nudge = nudge;
    }

    public FevStroke getHighlightedBorderStroke() {
        if (highlightedBorderStroke == null) {
            highlightedBorderStroke = new FevStroke(false);
        }
        return highlightedBorderStroke;
    }

    public void setHighlightedBorderStroke(FevStroke highlightedBorderStroke) {
        this.highlightedBorderStroke = highlightedBorderStroke;
    }

    // Positioning
    public FevPoint getPosition() {
        return position;
    }

    public void setPosition(FevPoint position) {
        this.position = position;
    }

    /**
     * A null position is reset to (0, 0) first; the conversion to nominal characters rounds up.
     */
    public FevPoint getPositionInNominalCharacters() {
        if (position == null) {
            position = new FevPoint(0, 0);
        }
        return FevFont.convertPixelPointToNominalCharacterPointRoundingUp(position);
    }

    public void setPositionInCharacters(FevPoint positionInCharacters) {
        if (isImmutable()) {
            Log.fatal("Position in characters cannot be set on an instance with immutable field ancillary data");
        }
        // Position is held in pixels. The character point is converted on the way in, so
        // getPosition returns pixels.
        position = FevFont.convertNominalCharacterPointToPixels(positionInCharacters);
    }

    public void setPositionInCharacters(int x, int y) {
        setPositionInCharacters(new FevPoint(x, y));
    }

    // Persistence control
    public boolean isOnlyPersistWithMasterForm() {
        return onlyPersistWithMasterForm;
    }

    public boolean actualisOnlyPersistsWithMasterForm() {
        return onlyPersistWithMasterForm;
    }

    public void setOnlyPersistWithMasterForm(boolean onlyPersistWithMasterForm) {
        if (isImmutable()) {
            Log.fatal("setOnlyPersistWithMasterForm cannot be called on an instance of immutable field ancillary data");
        }
        this.onlyPersistWithMasterForm = onlyPersistWithMasterForm;
    }

    // Field void
    public boolean isVoided() {
        return voided;
    }

    public void setVoided(boolean voided) {
        if (isImmutable()) {
            Log.fatal("setVoided cannot be called on an instance of immutable field ancillary data");
        }
        this.voided = voided;
    }

    // Required data entry control
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public FevTextBlockExpression getRequiredMessageTextBlockExpression() {
        return requiredMessageTextBlockExpression;
    }

    public void setRequiredMessageTextBlockExpression(FevTextBlockExpression requiredMessageTextBlockExpression) {
        this.requiredMessageTextBlockExpression = requiredMessageTextBlockExpression;
    }

    // Data entry control
    public boolean isDataEntryAllowed() {
        return dataEntryAllowed;
    }

    public void setDataEntryAllowed(boolean dataEntryAllowed) {
        this.dataEntryAllowed = dataEntryAllowed;
    }

    public FevField transformFieldData(FevField sourceField) {
        Log.fatal("transformFieldData not implemented for field: %s");
        return null;
    }

    // Focus handling
    public int getNextFocusFieldIndex() {
        return nextFocusFieldIndex;
    }

    public FevString getNextFocusFieldLabel() {
        // Resolves the stored index through the master form on each call, so the label is that of
        // whatever field now sits at that index.
        return getMasterForm().getFieldFromForm(getNextFocusFieldIndex()).getLabel();
    }

    public void setNextFocusFieldIndex(int nextFocusFieldIndex) {
        if (isImmutable()) {
            Log.fatal("setNextFocusFieldIndex cannot be called on an instance of immutable field ancillary data");
        }
        this.nextFocusFieldIndex = nextFocusFieldIndex;
    }

    public void setNextFocusFieldByLabel(FevString fieldLabel) {
        // Only the index found for the label is stored and streamed, not the label itself.
        // setNextFocusFieldIndex applies the immutability check.
        setNextFocusFieldIndex(getMasterForm().getFieldIndex(fieldLabel));
    }

    public int getPreviousFocusFieldIndex() {
        return previousFocusFieldIndex;
    }

    public FevString getPreviousFocusFieldLabel() {
        return getMasterForm().getFieldFromForm(getPreviousFocusFieldIndex()).getLabel();
    }

    public void setPreviousFocusFieldIndex(int previousFocusFieldIndex) {
        if (isImmutable()) {
            Log.fatal("setPreviousFocusFieldIndex cannot be called on an instance of immutable field ancillary data");
        }
        this.previousFocusFieldIndex = previousFocusFieldIndex;
    }

    public void setPreviousFocusFieldByLabel(FevString fieldLabel) {
        setPreviousFocusFieldIndex(getMasterForm().getFieldIndex(fieldLabel));
    }

    /**
     * Copies by reference, except the label map, which is duplicated with its copy method. The
     * cached form index and field path are not taken over, so the copy works out its own from its
     * owner. The required-message expression and the dataTransforming and unusedBoolean flags are
     * not taken from the source.
     */
    protected void copyData(FevFieldAncillaryData source) {
        super.copyData(source);

        fieldAncillaryDataBaseVersion = source.fieldAncillaryDataBaseVersion;

        labelMap = source.labelMap.copy();

        position = source.position;

        onlyPersistWithMasterForm = source.isOnlyPersistWithMasterForm();
        voided = source.isVoided();

        nextFocusFieldIndex = source.getNextFocusFieldIndex();
        previousFocusFieldIndex = source.getPreviousFocusFieldIndex();

        visible = source.visible;
        fieldAccessControl = source.fieldAccessControl;

        dataEntryAllowed = source.dataEntryAllowed;

        required = source.required;

        nudge = source.nudge;
        backgroundFill = source.backgroundFill;
        borderStroke = source.borderStroke;
        highlightedBorderStroke = source.highlightedBorderStroke;

        groupName = source.groupName;

    }

    /**
     * Set by readSpecializedData when an older base version's position was scaled to pixels;
     * otherwise it stays false.
     */
    protected boolean convertToPixels = false;

    // ----------
    // Streaming
    // ----------
    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {

        // getVersion gives the record version. Versions 1 to 4 share the oldest layout, 5 to 9
        // carry their own base-version byte, and 0 or anything above 9 is reported as fatal.
        switch (getVersion()) {
            case 0:
                Log.fatal("not used");
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                readFieldAncillarySpecializedData_V1(in);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                readFieldAncillarySpecializedData_V5_V6_V7_V8_V9(in);
                break;
            default:
                Log.fatal("Unrecognized version for FevFieldAncillaryData : %d", getVersion());
                break;
        }

        // Base versions before 4 stored the position in characters; scale it to pixels
        if (fieldAncillaryDataBaseVersion < 4) {
            // This applies after the version 1 layout, which records base 1, and after base 2 and
            // 3 layouts. Base 4 and later are left unscaled.
            position = position.scale(10, 20);
            convertToPixels = true;
        }

        // Resetting to current means the next write tags the record as base 6, so reading it back
        // does not scale the position a second time.
        fieldAncillaryDataBaseVersion = CURRENT_FIELD_ANCILLARY_DATA_BASE_VERSION;
    }

    /**
     * The oldest layout has one label string and no markers, and it stores no nudge, fill, strokes
     * or group name. The fill, strokes and group name keep their current values, while nudge is
     * zeroed below.
     */
    private void readFieldAncillarySpecializedData_V1(FevInputStream in) throws FevStreamException {
        FevString labelString = FevString.constructFevStringFromInputStream(in);
        setLabel(labelString);

        position = FevPoint.constructFevPointFromInputStream(in);

        onlyPersistWithMasterForm = in.readBoolean();
        voided = in.readBoolean();

        nextFocusFieldIndex = in.readInt();
        previousFocusFieldIndex = in.readInt();

        visible = in.readBoolean();

        dataEntryAllowed = in.readBoolean();

        required = in.readBoolean();

        requiredMessageTextBlockExpression =
                FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
        unusedBoolean = in.readBoolean();

        nudge = new FevPoint(0, 0);

        // Recorded as base 1 so that readSpecializedData converts the position from characters to
        // pixels.
        fieldAncillaryDataBaseVersion = 1;
    }

    private void readFieldAncillarySpecializedData_V5_V6_V7_V8_V9(FevInputStream in) throws FevStreamException {
        // Records of versions 5 to 9 begin with this byte, which selects one of the layouts below;
        // 0, 1 and values above 6 are reported as fatal.
        fieldAncillaryDataBaseVersion = in.readByte();

        switch (fieldAncillaryDataBaseVersion) {
            case 0:
            case 1:
                Log.fatal("Invalid field ancillary base version: %d", fieldAncillaryDataBaseVersion);
                break;
            case 2:
                readFieldAncillarySpecializedData_V5_V6_baseV2(in);
                break;
            case 3:
                readFieldAncillarySpecializedData_V5_V6_baseV3(in);
                break;
            case 4:
                readFieldAncillarySpecializedData_V5_V6_V7_baseV4(in);
                break;
            case 5:
                readFieldAncillarySpecializedData_V5_V6_V7_baseV5(in);
                break;
            case 6:
                readFieldAncillarySpecializedData_V5_V6_V7_V8_V9_baseV6(in);
                break;
            default:
                Log.fatal("Unknown field ancillary data base version: %d", fieldAncillaryDataBaseVersion);
                break;
        }
    }

    /**
     * Same field order as the version 1 layout plus a streamed nudge. Fill, strokes and group name
     * are not stored and keep their prior values.
     */
    private void readFieldAncillarySpecializedData_V5_V6_baseV2(FevInputStream in)
            throws FevStreamException {
        FevString labelString = FevString.constructFevStringFromInputStream(in);
        setLabel(labelString);

        position = FevPoint.constructFevPointFromInputStream(in);

        onlyPersistWithMasterForm = in.readBoolean();
        voided = in.readBoolean();

        nextFocusFieldIndex = in.readInt();
        previousFocusFieldIndex = in.readInt();

        visible = in.readBoolean();

        dataEntryAllowed = in.readBoolean();

        required = in.readBoolean();

        requiredMessageTextBlockExpression =
                FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
        unusedBoolean = in.readBoolean();

        nudge = FevPoint.constructFevPointFromInputStream(in);
    }

    private void readFieldAncillarySpecializedData_V5_V6_baseV3(FevInputStream in)
            throws FevStreamException {
        // From base 3 on, each record is framed by this opening marker and the closing marker read
        // at the end, the same pair that writeSpecializedData emits.
        in.readMarker((short) 12010);

        FevString labelString = FevString.constructFevStringFromInputStream(in);
        setLabel(labelString);

        position = FevPoint.constructFevPointFromInputStream(in);

        onlyPersistWithMasterForm = in.readBoolean();
        voided = in.readBoolean();

        nextFocusFieldIndex = in.readInt();
        previousFocusFieldIndex = in.readInt();

        visible = in.readBoolean();

        dataEntryAllowed = in.readBoolean();

        required = in.readBoolean();

        requiredMessageTextBlockExpression =
                FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
        unusedBoolean = in.readBoolean();

        nudge = FevPoint.constructFevPointFromInputStream(in);

        // Fill and both strokes may be stored as null; base 2 records do not hold them at all.
        backgroundFill = in.readPossiblyNullFevFill();

        borderStroke = in.readPossiblyNullFevStroke();
        highlightedBorderStroke = in.readPossiblyNullFevStroke();

        in.readMarker((short) 12011);
    }

    /**
     * Same layout as base 3. The only difference is in units: readSpecializedData scales positions
     * only for base versions below 4.
     */
    private void readFieldAncillarySpecializedData_V5_V6_V7_baseV4(FevInputStream in)
            throws FevStreamException {
        in.readMarker((short) 12010);

        FevString labelString = FevString.constructFevStringFromInputStream(in);
        setLabel(labelString);

        position = FevPoint.constructFevPointFromInputStream(in);

        onlyPersistWithMasterForm = in.readBoolean();
        voided = in.readBoolean();

        nextFocusFieldIndex = in.readInt();
        previousFocusFieldIndex = in.readInt();

        visible = in.readBoolean();

        dataEntryAllowed = in.readBoolean();

        required = in.readBoolean();

        requiredMessageTextBlockExpression =
                FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
        unusedBoolean = in.readBoolean();

        nudge = FevPoint.constructFevPointFromInputStream(in);

        backgroundFill = in.readPossiblyNullFevFill();

        borderStroke = in.readPossiblyNullFevStroke();
        highlightedBorderStroke = in.readPossiblyNullFevStroke();

        in.readMarker((short) 12011);
    }

    /**
     * Base 4 layout plus a group name just before the closing marker.
     */
    private void readFieldAncillarySpecializedData_V5_V6_V7_baseV5(FevInputStream in)
            throws FevStreamException {
        in.readMarker((short) 12010);

        FevString labelString = FevString.constructFevStringFromInputStream(in);
        setLabel(labelString);

        position = FevPoint.constructFevPointFromInputStream(in);

        onlyPersistWithMasterForm = in.readBoolean();
        voided = in.readBoolean();

        nextFocusFieldIndex = in.readInt();
        previousFocusFieldIndex = in.readInt();

        visible = in.readBoolean();

        dataEntryAllowed = in.readBoolean();

        required = in.readBoolean();

        requiredMessageTextBlockExpression =
                FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
        unusedBoolean = in.readBoolean();

        nudge = FevPoint.constructFevPointFromInputStream(in);

        backgroundFill = in.readPossiblyNullFevFill();

        borderStroke = in.readPossiblyNullFevStroke();
        highlightedBorderStroke = in.readPossiblyNullFevStroke();

        groupName = FevString.constructFevStringFromInputStream(in);

        in.readMarker((short) 12011);
    }

    private void readFieldAncillarySpecializedData_V5_V6_V7_V8_V9_baseV6(FevInputStream in)
            throws FevStreamException {
        in.readMarker((short) 12010);

        // Base 6 replaces the single US English label string with a full locale-mapped label read
        // directly, without going through setLabel or its immutability check.
        labelMap = new FevLocaleMappedText(in);

        position = FevPoint.constructFevPointFromInputStream(in);

        onlyPersistWithMasterForm = in.readBoolean();
        voided = in.readBoolean();

        nextFocusFieldIndex = in.readInt();
        previousFocusFieldIndex = in.readInt();

        visible = in.readBoolean();

        dataEntryAllowed = in.readBoolean();

        required = in.readBoolean();

        requiredMessageTextBlockExpression =
                FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
        unusedBoolean = in.readBoolean();

        nudge = FevPoint.constructFevPointFromInputStream(in);

        backgroundFill = in.readPossiblyNullFevFill();

        borderStroke = in.readPossiblyNullFevStroke();
        highlightedBorderStroke = in.readPossiblyNullFevStroke();

        groupName = FevString.constructFevStringFromInputStream(in);

        in.readMarker((short) 12011);
    }

    @Override
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {

        // The byte comes before the opening marker, matching
        // readFieldAncillarySpecializedData_V5_V6_V7_V8_V9, which reads it before choosing a
        // layout. Everything that follows is the base 6 layout, and construction and every read
        // set this value to 6.
        out.writeByte(fieldAncillaryDataBaseVersion);

        out.writeMarker((short) 12010);

        labelMap.write(out);

        position.write(out);

        out.writeBoolean(onlyPersistWithMasterForm);
        out.writeBoolean(voided);

        out.writeInt(getNextFocusFieldIndex());
        out.writeInt(getPreviousFocusFieldIndex());

        out.writeBoolean(visible);

        out.writeBoolean(dataEntryAllowed);

        out.writeBoolean(required);

        requiredMessageTextBlockExpression.write(out);
        out.writeBoolean(unusedBoolean);

        nudge.write(out);

        // A null fill or stroke is written as null and comes back null. getBorderStroke and
        // getHighlightedBorderStroke then replace it, but getBackgroundFill does not.
        out.writePossiblyNullFevFill(backgroundFill);

        out.writePossiblyNullFevStroke(borderStroke);
        out.writePossiblyNullFevStroke(highlightedBorderStroke);

        groupName.write(out);

        out.writeMarker((short) 12011);

    }

    // ----
    // JSON
    // ----
    @Override
    public FevJSONObjectValue getJSONEncodingOfAncillaryData() {
        // Adds the locale label map under "labels" to the base encoding, then calls
        // addSpecializedJSONEncoding for subclass data.
        FevJSONObjectValue jsonObjectValue = super.getJSONEncodingOfAncillaryData();

        FevJSONObjectValue labelJSONEncoding = getJSONEncodedLabelData();
        jsonObjectValue.add("labels", labelJSONEncoding);

        addSpecializedJSONEncoding(jsonObjectValue);

        return jsonObjectValue;
    }

    public FevJSONObjectValue getJSONEncodedLabelData() {
        return labelMap.encodeToJSON();
    }

    /**
     * To add JSON encoded data specialized to the subclass. The default implementation no-ops which means the default
     * JSON coding of a FevFieldAncillaryData doesn't include any special data.
     */
    @Override
    public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue) {
        // Override to add JSON coding of data specific to the subclass.
    }
}
