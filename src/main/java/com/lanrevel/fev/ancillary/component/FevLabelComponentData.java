/*
 * Holds a field label's display settings (background colour, underline and outline flags, and
 * font) and persists them behind a version byte so older streams still load. The label text is not
 * stored here: it is read from the parent atomic field ancillary data, measured with the component
 * font, and written back to that parent when edited. Editing uses a non-persistent edit state,
 * built lazily with the cursor after the last character and replaced by
 * setCursoredTextAndUpdateLabel. Reading picks a layout from getVersion() and then stamps the
 * current version, so the next write uses the current layout.
 */
package com.lanrevel.fev.ancillary.component;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelLabelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevLabelComponentData extends FevComponentData
{
    /**
     * Current layout version. writeSpecializedData always writes the version 5 layout, and
     * readSpecializedData resets to this value after any read.
     */
    private static final byte LABEL_COMPONENT_VERSION = 5;
    private static final int DEFAULT_LABEL_X = 5;
    private static final int DEFAULT_LABEL_Y = 5;
    /**
     * Only returned by getMaximumLabelSize; nothing in this class checks label length against it.
     */
    private static final int MAXIMUM_LABEL_SIZE = 32;

    //
    // The editState is not persistent; it is created lazily from the label text.
    //
    private FevFieldEditState fieldEditState;
    /**
     * Null means no background colour; writePossiblyNullFevColor lets the null survive a write and
     * read.
     */
    private FevColor backgroundColor = null;
    private boolean underlined = false;
    private boolean outlined = false;
    /**
     * Besides the typeface, this font carries the ink colour and family type returned by
     * getInkColor and getFontType.
     */
    private FevFont labelFont = FevFont.getDefaultFont();

    public static int getMaximumLabelSize()
    {
        return MAXIMUM_LABEL_SIZE;
    }

    public FevLabelComponentData(final FevAtomicFieldAncillaryData atomicFieldAncillaryData)
    {
        super(atomicFieldAncillaryData);

        // A newly built label reports the current version; read() replaces this with the stream's
        // version before readSpecializedData dispatches on it.
        final byte version = LABEL_COMPONENT_VERSION;
        setVersion(version);
    }

    public FevLabelComponentData copy(final FevAtomicFieldAncillaryData atomicFieldAncillaryData)
    {
        // The copy is bound to the given parent and copies only the style. Its edit state starts
        // null and is rebuilt lazily from the new parent's label text.
        final FevLabelComponentData labelComponentDataCopy = new FevLabelComponentData(atomicFieldAncillaryData);
        labelComponentDataCopy.copyData(this);
        return labelComponentDataCopy;
    }

    public void copyData(final FevLabelComponentData labelComponentDataSource)
    {
        super.copyData(labelComponentDataSource);

        // These are plain reference assignments, so the colour and font objects are shared with
        // the source, not duplicated.
        this.backgroundColor = labelComponentDataSource.backgroundColor;
        this.underlined = labelComponentDataSource.underlined;
        this.outlined = labelComponentDataSource.outlined;
        this.labelFont = labelComponentDataSource.labelFont;
    }

    public FevColor getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(final FevColor backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public FevColor getInkColor()
    {
        return labelFont.getFevColor();
    }

    public boolean isUnderlined()
    {
        return underlined;
    }

    public void setUnderlined(final boolean underlined)
    {
        this.underlined = underlined;
    }

    public boolean isOutlined()
    {
        return outlined;
    }

    public void setOutlined(final boolean outlined)
    {
        this.outlined = outlined;
    }

    public int getFontType()
    {
        return labelFont.getFontFamilyType();
    }

    public FevFont getLabelFont()
    {
        // Returns the base-class component font, not the labelFont field. setLabelFont updates
        // both, but the read methods assign only the field.
        return getComponentFont();
    }

    public void setLabelFont(final FevFont labelFont)
    {
        this.labelFont = labelFont;
        setComponentFont(labelFont);
    }

    public FevFieldEditState getEditState()
    {
        // The state is built once and then kept. A later change to the parent's label does not
        // move the cursor until setCursoredTextAndUpdateLabel installs a new state.
        if (fieldEditState == null)
        {
            fieldEditState = getDefaultEditState();
        }
        return fieldEditState;
    }

    @Override
    public FevFieldEditState getDefaultEditState()
    {
        final FevString text = getLabelText();
        // The cursor goes after the last character. For label "Name" the index is 4; for an empty
        // label it is 0.
        final int cursorIndex = text.length();
        return new FevFieldEditState(cursorIndex);
    }

    public FevStatefulText getStatefulText()
    {
        return new FevStatefulText(getLabelText(), getEditState());
    }

    public void setCursoredTextAndUpdateLabel(final FevStatefulText statefulText)
    {
        // The edited text goes to the parent, which owns the label. The caller's edit state is
        // kept so the cursor position survives the update.
        getParentAtomicFieldAncillaryData().setLabel(statefulText.getText());
        this.fieldEditState = statefulText.getEditState();
    }

    @Override
    public void setDefaultValues(final FevDBState dbState)
    {
        // Only the position is defaulted, at (5,5). The size comes from getSizeCalculatedFromSpec.
        final FevPoint labelPosition = new FevPoint(DEFAULT_LABEL_X, DEFAULT_LABEL_Y);
        setPosition(labelPosition);
    }

    @Override
    public FevDimension getSizeCalculatedFromSpec(final FevDBState dbState)
    {
        final FevString text = this.getParentAtomicFieldAncillaryData().getDisplayLabel();
        final FevFont font = this.getComponentFont();
        // The display label is measured as one line in the component font; the bounding dimension
        // is computed twice, once for width and once for height.
        final float width = font.getFloatBoundingDimensionOfSingleLineString(text).getWidth();
        final float height = font.getFloatBoundingDimensionOfSingleLineString(text).getHeight();
        return new FevDimension(width, height);
    }

    public FevString getLabelText()
    {
        return getParentAtomicFieldAncillaryData().getDisplayLabel();
    }

    @Override
    public void addComponentToComponentCollection(final FevAtomicFieldPanel parentAtomicFieldPanel, final FevAtomicFieldPanelComponentCollection componentCollectionAtomic)
    {
        componentCollectionAtomic.setLabelComponent(new FevAtomicFieldPanelLabelComponent(parentAtomicFieldPanel, this));
    }

    @Override
    protected void writeSpecializedData(final FevOutputStream out) throws FevStreamException
    {
        // This order (nullable colour, underline, outline, nullable font) must match
        // readSpecializedData_V5.
        out.writePossiblyNullFevColor(backgroundColor);
        out.writeBoolean(underlined);
        out.writeBoolean(outlined);
        out.writePossiblyNullFevFont(labelFont);
    }

    @Override
    public void readSpecializedData(final FevInputStream in) throws FevStreamException
    {
        final byte version = getVersion();
        switch (version)
        {
            // Each case reads one historical layout into the current fields, so every supported
            // version ends up in the same in-memory form.
            case 0:
            {
                readSpecializedData_V0(in);
                break;
            }
            case 1:
            {
                readSpecializedData_V1(in);
                break;
            }
            case 2:
            {
                readSpecializedData_V2(in);
                break;
            }
            case 3:
            {
                readSpecializedData_V3(in);
                break;
            }
            case 4:
            {
                readSpecializedData_V4(in);
                break;
            }
            case 5:
            {
                readSpecializedData_V5(in);
                break;
            }
            default:
                Log.fatal("Unknown FevLabelComponentData version: %d",getVersion());
        }

        // Stamping the current version after reading makes the in-memory object match the layout
        // that writeSpecializedData will produce.
        setVersion(LABEL_COMPONENT_VERSION);
    }

    /**
     * Version 0 stored no label-specific data, so the fields keep their initial values: no
     * background, not underlined or outlined, and the default font.
     */
    public void readSpecializedData_V0(final FevInputStream in) throws FevStreamException
    {

    }

    public void readSpecializedData_V1(final FevInputStream in) throws FevStreamException
    {
        backgroundColor = in.readPossiblyNullFevColor();
        // Version 1 stored the ink colour on its own. The font is rebuilt from getFormeverFont
        // with that colour and style 0.
        final FevColor labelColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
        final int fontStyleType = 0;
        labelFont = FevFont.getFormeverFont().getCopyWithChangedColor(labelColor);
        labelFont = labelFont.getCopyWithChangedFontStyle(fontStyleType);
    }

    public void readSpecializedData_V2(final FevInputStream in) throws FevStreamException
    {
        backgroundColor = in.readPossiblyNullFevColor();
        final FevColor labelColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
        // Version 2 adds the font style as an int after the two booleans; the font is still
        // rebuilt from getFormeverFont.
        final int fontStyleType = in.readInt();
        labelFont = FevFont.getFormeverFont().getCopyWithChangedColor(labelColor);
        labelFont = labelFont.getCopyWithChangedFontStyle(fontStyleType);
    }

    public void readSpecializedData_V3(final FevInputStream in) throws FevStreamException
    {
        backgroundColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
        // Versions 3 and 4 share this layout, with the whole font stored in place of a separate
        // colour.
        labelFont = FevFont.constructFevFontFromInputStream(in);
    }

    public void readSpecializedData_V4(final FevInputStream in) throws FevStreamException
    {
        backgroundColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
        labelFont = FevFont.constructFevFontFromInputStream(in);
    }

    public void readSpecializedData_V5(final FevInputStream in) throws FevStreamException
    {
        backgroundColor = in.readPossiblyNullFevColor();
        underlined = in.readBoolean();
        outlined = in.readBoolean();
        // Version 5 reads the font with a null marker, matching writePossiblyNullFevFont.
        labelFont = in.readPossiblyNullFevFont();
    }

    public static FevLabelComponentData constructFevLabelComponentDataFromInputStream(final FevAtomicFieldAncillaryData parentAtomicFieldAncillaryData, final FevInputStream in) throws FevStreamException
    {
        final FevLabelComponentData labelComponentData = new FevLabelComponentData(parentAtomicFieldAncillaryData);
        // read() fills the base-class data and, through readSpecializedData, the label fields for
        // whichever version the stream holds.
        labelComponentData.read(in);
        return labelComponentData;
    }
}
