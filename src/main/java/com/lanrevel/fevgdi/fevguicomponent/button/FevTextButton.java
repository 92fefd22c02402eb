package com.lanrevel.fevgdi.fevguicomponent.button;

import com.lanrevel.fevgdi.FevLayoutParameters;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevLinearGradient;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A FevButton that displays a message.
 * 
 */
public class FevTextButton extends FevButton {


    /**
     * the minimum number of characters the panel is guaranteed to hold.
     */
    protected static final int MINIMUM_PANEL_WIDTH_IN_CHARACTERS = 1;

    private static final FevColor BACKGROUND_COLOR = FevColor.getButtonDefaultBackgroundColor();

    private static float BORDER_THICKNESS = 2.0f;

    // The GUI rounding curve radius
    private static int ROUNDING_RADII = 20;

    // Padding
    private static int LEFT_RIGHT_PADDING = 8;
    private static int BOTTOM_PADDING = 4;
    private static int TOP_PADDING = 2;

    // Button Styles
    public static final int BUTTON_STYLE_ROUND = 1;
    public static final int BUTTON_STYLE_RECTANGULAR = 2;
    public static final int BUTTON_STYLE_TRANSPARENT = 3;

    protected boolean active = true;


    public static FevTextButton getPaperButton(FevClerkedPanel parentClerkedPanel, FevString text, FevEvent event,
            FevClerk receivingClerk) {
        FevFont textFont = FevFont.getFormeverSansSerifFont().getCopyWithChangedColor(FevColor.getPaperButtonTextColor());
        FevTextButton headerButton = new FevTextButton(parentClerkedPanel, text, textFont, new FevStroke(
                BORDER_THICKNESS, FevColor.getPaperButtonStrokeColor()), null, FevTextButton.BUTTON_STYLE_ROUND,
                event, receivingClerk);
        // The gradient is built from the size computed in the constructor, so it must come after
        // construction.
        FevLinearGradient headerButtonGradient = FevLinearGradient.getPaperButtonGradient(headerButton.getSize());

        FevFill backgroundFill = headerButtonGradient.getFevFill();
        headerButton.setOpaque(false);
        headerButton.setPaintFill(false);
        headerButton.setBackgroundFill(backgroundFill);

        return headerButton;
    }


    public int getLeftPadding() {
        // Padding scales with the font ascent, so larger fonts get proportionally more room.
        return (int) (textFont.getAscent() * FevLayoutParameters.buttonLeftPaddingFontFraction);
    }


    public int getRightPadding() {
        return (int) (textFont.getAscent() * FevLayoutParameters.buttonRightMarginFontFraction);
    }


    public int getTopPadding() {
        return (int) (textFont.getAscent() * FevLayoutParameters.buttonTopPaddingFontFraction);
    }


    public int getBottomPadding() {
        return (int) (textFont.getAscent() * FevLayoutParameters.buttonBottomPaddingFontFraction);
    }


    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
    }


    /**
     * @param parentClerkedPanel
     * @param text
     * @param event
     * @param receivingClerk
     */
    public static FevTextButton getRedActionButton(FevClerkedPanel parentClerkedPanel, FevString text,
            FevEvent event, FevClerk receivingClerk) {
        FevTextButton redActionButton = new FevTextButton(parentClerkedPanel, text, FevColor
                .getRedActionButtonColor(), event, receivingClerk);
        // setTextFont resizes the button to the doubled bold font, replacing the size computed
        // from the default font.
        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
                FevColor.getActionButtonTextColor()).getCopyWithChangedScaleFactor(2.0f);

        redActionButton.setTextFont(buttonFont);
        redActionButton.setOpaque(false);

        return redActionButton;
    }


    /**
     * @param parentClerkedPanel
     * @param text
     * @param event
     * @param receivingClerk
     */
    public static FevTextButton getGreenActionButton(FevClerkedPanel parentClerkedPanel, FevString text,
            FevEvent event, FevClerk receivingClerk) {
        FevTextButton greenActionButton = new FevTextButton(parentClerkedPanel, text, FevColor
                .getGreenActionButtonColor(), event, receivingClerk);
        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
                FevColor.getActionButtonTextColor()).getCopyWithChangedScaleFactor(2.0f);

        greenActionButton.setTextFont(buttonFont);
        greenActionButton.setOpaque(false);

        return greenActionButton;
    }


    public static FevTextButton getInvisibleButton(FevClerkedPanel parentClerkedPanel, FevEvent event,
            FevClerk receivingClerk) {
        // Empty text and a fully transparent fill give a button whose painted area is not visible.
        FevTextButton invisibleButton = new FevTextButton(parentClerkedPanel, FevString.EMPTY, new FevColor(
                0, 0, 0, 0), event, receivingClerk);

        invisibleButton.setOpaque(false);
        return invisibleButton;
    }

    protected FevString displayText = FevString.EMPTY;
    protected FevFont displayFont;
    protected FevColor displayColorFill;
    protected FevStroke displayBorderStroke;

    private FevString englishText;
    private FevColor borderColor;

    // The dimensions of the button are derived from the text and the button
    // type

    private FevString text;
    private FevFont textFont;
    protected FevColor colorFill;
    private FevStroke borderStroke;

    private boolean paintFill = true;
    private int buttonStyle = BUTTON_STYLE_ROUND;
    private FevColor inactiveBackgroundColor;

    /**
     * The text shown while the button is toggled.
     */
    private FevString toggleText;
    private FevFont toggleTextFont;
    private FevColor toggleColorFill;
    private FevStroke toggleBorderStroke;


    /**
     * Class FevTextButton constructor.
     * 
     * @param parentClerkedPanel
     * @param text text for the receiver message body
     * @param event event to be generated if the receiver is clicked
     * @param receivingClerk the <code>FevClerk</code> to which receiver events are to be forwarded
     */
    public FevTextButton(FevClerkedPanel parentClerkedPanel, FevString text, FevFont textFont,
            FevStroke outlineStroke, FevColor colorFill, int buttonStyle, FevEvent triggeredEvent,
            FevClerk receivingClerk) {

        // initialize superclass stuff
        super(parentClerkedPanel, triggeredEvent, receivingClerk);

        this.borderStroke = outlineStroke;
        this.buttonStyle = buttonStyle;

        // Initialize settings
        if (colorFill == null) {
            // A null fill falls back to the default button background; a null font falls back to
            // the sans serif font.
            this.colorFill = BACKGROUND_COLOR;

        } else {
            this.colorFill = colorFill;
        }

        this.text = text;
        if (textFont == null) {
            this.textFont = FevFont.getFormeverSansSerifFont();

        } else {
            this.textFont = textFont;
        }
        // Display fields are set before sizing so that the toggled branch of sizing reads an
        // initialised displayFont.
        setDisplayToPrimary();
        setButtonSizeFromPrimaryText();

        setOpaque(false);
    }


    /**
     * @param parentClerkedPanel
     * @param text
     * @param receivingClerk
     */
    public FevTextButton(FevClerkedPanel parentClerkedPanel, FevString text, FevClerk receivingClerk) {
        // This constructor gives a rectangular button with no triggered event.
        this(parentClerkedPanel, text, null, null, null, BUTTON_STYLE_RECTANGULAR, null, receivingClerk);
    }


    /**
     * Note that the text in the button will only be that of the locale with which the button is
     * initialized.
     * 
     * @param parentClerkedPanel
     * @param layoutID
     * @param messageID
     * @param backgroundColor
     * @param event
     * @param receivingClerk
     */
    public FevTextButton(FevClerkedPanel parentClerkedPanel, String layoutID, String messageID,
            FevColor backgroundColor, FevEvent event, FevClerk receivingClerk) {
        this(parentClerkedPanel, FevLayoutScriptManager.getMessageText(layoutID, messageID), null, null,
                backgroundColor, BUTTON_STYLE_ROUND, event, receivingClerk);

        // the English version of the button is also kept. It is used with
        // non-English 'native'
        // buttons to resize the font of the non-English button to width of the
        // English version of the button label.
        if (!FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale().getLanguage().equals(
                FevLocale.getUSEnglish().getLanguage())) {
            // English text is kept only when the active locale's language is not US English.
            englishText = FevLayoutScriptManager.getInternalMessageText(layoutID, messageID);
        }
    }


    /**
     * @param parentClerkedPanel
     * @param text
     * @param backgroundColor
     * @param event
     * @param receivingClerk
     */
    public FevTextButton(FevClerkedPanel parentClerkedPanel, FevString text, FevColor backgroundColor,
            FevEvent event, FevClerk receivingClerk) {
        this(parentClerkedPanel, text, null, null, backgroundColor, BUTTON_STYLE_ROUND, event,
                receivingClerk);
    }


    private void setDisplayToPrimary() {
        displayFont = textFont;
        displayText = text;
        displayBorderStroke = borderStroke;
        displayColorFill = colorFill;
    }


    private void setDisplayToToggle() {
        displayFont = toggleTextFont;
        displayText = toggleText;
        displayBorderStroke = toggleBorderStroke;
        displayColorFill = toggleColorFill;
    }


    private void setDisplayToCurrentState() {
        if (isToggled()) {
            setDisplayToToggle();

        } else {
            setDisplayToPrimary();
        }
    }


    /**
     * Specifies whether the button's background should be paint or not.
     * 
     * @param paintFill
     */
    public void setPaintFill(boolean paintFill) {
        this.paintFill = paintFill;
    }


    /**
     * Is the button active? An active button generates an event when it is clicked.
     * 
     * @return the button's active state
     */
    public boolean isActive() {
        return active;
    }


    /**
     * Sets the button's active state.
     * 
     * @param active the button's new active state
     */
    public void setActive(boolean active) {
        this.active = active;
    }


    /**
     * @param buttonStyle
     */
    public void setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
    }


    /**
     * @param borderColor
     */
    public void setBorderColor(FevColor borderColor) {

        this.borderColor = borderColor;
        if (borderColor == null) {
            // A null colour gives an invisible stroke rather than null.
            borderStroke = new FevStroke(false);

        } else {
            borderStroke = new FevStroke(BORDER_THICKNESS, borderColor);
        }
        setButtonSizeFromPrimaryText();
        setDisplayToCurrentState();
    }


    /**
     * Changes the scale factor of the text font and resizes the receiver to fit.
     * 
     * @param scaleFactor
     */
    public void setTextScaleFactor(float scaleFactor) {
        textFont = textFont.getCopyWithChangedScaleFactor(scaleFactor);
        // Sizing may swap textFont for a shrunk copy, so the display fields are refreshed
        // afterwards to pick up the final font. The same order matters in applyTextScaleFactor,
        // setTextFont and setText.
        setButtonSizeFromPrimaryText();

        setDisplayToPrimary();
    }


    /**
     * @param scaleFactor
     */
    public void applyTextScaleFactor(float scaleFactor) {
        textFont = textFont.getScaledCopy(scaleFactor);
        setButtonSizeFromPrimaryText();
        setDisplayToPrimary();
    }


    /**
     * Changes the color of the receiver's text NOTE: The receiver's size is kept constant
     * 
     * @param updatedFontColor
     */
    public void setTextFontColor(FevColor updatedFontColor) {
        textFont = textFont.getCopyWithChangedColor(updatedFontColor);
        setDisplayToCurrentState();
    }


    /**
     * @param textFont
     */
    public void setTextFont(FevFont textFont) {
        this.textFont = textFont;
        setButtonSizeFromPrimaryText();
        setDisplayToCurrentState();
    }


    /**
     * Updates button's text
     * 
     * @param text the new text
     */
    public void setText(FevString text) {
        this.text = text;
        setButtonSizeFromPrimaryText();
        setDisplayToCurrentState();
    }


    private void setButtonSizeFromPrimaryText() {
        FevDimension textBounds;

        // englishText is still null while any constructor is running, because the layout
        // constructor assigns it only after this(...) returns. The first size therefore comes from
        // the translated text; the English width applies only on later resizes.
        if (englishText == null) {
            // no English reference text: the button is sized from its own
            // text and the font size is left unchanged
            textBounds = textFont.getIntegerBoundingDimensionOfString(text);
            // Height is the font ascent, not the string's bounding height, so every button in one
            // font gets the same text height.
            textBounds = new FevDimension(textBounds.getWidth(), textFont.getAscent());

        } else {
            // we have a translated non-English button. The button is sized
            // from the English text and the font may be shrunk so the
            // translated text fits that width.
            FevDimension translatedTextBounds = textFont.getIntegerBoundingDimensionOfString(text);
            textBounds = textFont.getIntegerBoundingDimensionOfString(englishText);
            textBounds = new FevDimension(textBounds.getWidth(), textFont.getAscent());

            // Ratio of translated width to English width. For example, 150 px against 100 px gives
            // 1.5, so the font's scale is multiplied by 1 / 1.5 ≈ 0.67. A ratio at or below 1 leaves
            // the font alone, so the font is only ever shrunk, never enlarged.
            float scaleFactor = (float) translatedTextBounds.getWidth() / textBounds.getWidth();
            if (scaleFactor > 1.0f) {
                float textScaleFactor = 1.0f / scaleFactor;
                textFont = textFont.getScaledCopy(textScaleFactor);
            }
        }

        setButtonSizeFromText(textBounds);
    }


    private void setButtonSizeFromToggleText() {
        // Both heights use the primary font's ascent. The width is the larger of the primary and
        // toggle widths, so the button does not change size when toggled. The English reference
        // text is not used here.
        FevDimension textBounds = textFont.getIntegerBoundingDimensionOfString(text);
        textBounds = new FevDimension(textBounds.getWidth(), textFont.getAscent());
        FevDimension toggleTextBounds = toggleTextFont.getIntegerBoundingDimensionOfString(toggleText);
        toggleTextBounds = new FevDimension(toggleTextBounds.getWidth(), textFont.getAscent());

        FevDimension textSize = new FevDimension(Math.max(textBounds.getWidth(), toggleTextBounds
                .getWidth()), Math.max(textBounds.getHeight(), toggleTextBounds.getHeight()));
        setButtonSizeFromText(textSize);
    }


    /**
     * @param textBoundsInCharacters
     */
    private void setButtonSizeFromText(FevDimension textBoundsInCharacters) {
        // Minimum text width before padding. Empty text, as on the invisible button, still gets 10
        // px plus padding and borders.
        int minimumPanelWidthInPixels = 10;
        int panelWidth = Math.max(minimumPanelWidthInPixels, textBoundsInCharacters.getWidth());

        // While toggled, the width also fits the toggle text measured in the current display font.
        if (isToggled()) {
            // if it is toggled, make the button wide enough for the toggle
            // text as well
            FevDimension toggleTextBoundsInCharacters = displayFont
                    .getIntegerBoundingDimensionOfString(toggleText);
            panelWidth = Math.max(panelWidth, toggleTextBoundsInCharacters.getWidth());
        }

        // Paddings come from getters that scale with the font ascent and truncate toward zero. For
        // example, an ascent of 20 with a fraction of 0.25 gives 5 px.
        panelWidth += getLeftPadding() + getRightPadding();
        int panelHeight = textBoundsInCharacters.getHeight() + getTopPadding() + getBottomPadding();

        // The border width is added twice, for the left and right edges, and only to the width. A
        // 2 px border adds 4 px.
        if (borderStroke != null && borderStroke.isVisible()) {
            // room for the left and right border, so they do not cut
            // off the text
            panelWidth = (int) (panelWidth + 2f * borderStroke.getWidth());
        }
        setSize(panelWidth, panelHeight);
    }


    /**
     * Specifies the toggle style (color, text, etc.) for the receiving button.
     * 
     * @param toggleText
     * @param toggleTextColor
     * @param toggleBorderColor
     * @param toggleColorFill
     */
    public void setToggle(FevString toggleText, FevColor toggleTextColor, FevColor toggleBorderColor,
            FevColor toggleColorFill) {
        this.toggleText = toggleText;

        if (toggleBorderColor == null) {
            // With no toggle colours given, the toggle state reuses the primary stroke, font and
            // fill.
            toggleBorderStroke = borderStroke;

        } else {
            toggleBorderStroke = new FevStroke(BORDER_THICKNESS, toggleBorderColor);
        }

        if (toggleTextColor == null) {
            // The toggle font is copied from textFont as it is now; later changes to textFont do
            // not reach it.
            toggleTextFont = textFont;

        } else {
            toggleTextFont = textFont.getCopyWithChangedColor(toggleTextColor);
        }

        if (toggleColorFill == null) {
            this.toggleColorFill = colorFill;

        } else {
            this.toggleColorFill = toggleColorFill;
        }

        // The button must be marked as toggling before sizing, and sizing then fits both texts.
        setTogglingButton(true);
        setButtonSizeFromToggleText();
    }


    @Override
    public void toggle() {
        // The state is flipped first; the display fields then follow the new state.
        setToggled(!isToggled());
        if (isToggled()) {
            setDisplayToToggle();

        } else {
            setDisplayToPrimary();
        }

        repaint();
        getFevGDIParent().repaint();
    }


    /** 	
     * @see com.lanrevel.fevgdi.fevguicomponent.button.FevButton#paintFevPanel(com.lanrevel.fevgdi.drawing.FevG2D)
     */
    @Override
    public void paintFevPanel(FevG2D g2D) {

        // Transparent buttons paint nothing at all, including their text.
        if (buttonStyle == BUTTON_STYLE_TRANSPARENT) {
            return;
        }

        // Graphics state is saved here and restored in finally, so fills, strokes and fonts used
        // below do not leak to later painting, even on an exception.
        g2D.pushState();
        try {
            Shape borderShape = null;
            // Any style other than round, including unknown values, is painted as the plain
            // bounding rectangle.
            if (buttonStyle == BUTTON_STYLE_ROUND) {
                borderShape = new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), ROUNDING_RADII,
                        ROUNDING_RADII);

            } else {
                borderShape = getBoundingRectangle().getAWTRectangle();
            }

            if (paintFill) {
                // Inactive buttons use a fixed inactive colour instead of displayColorFill.
                if (isActive()) {
                    g2D.fill(displayColorFill, borderShape);

                } else {
                    g2D.fill(FevColor.getInactiveButtonColor(), borderShape);
                }
            }

            if (displayBorderStroke != null) {
                g2D.draw(displayBorderStroke, borderShape);
            }

            paintText(g2D);

        } finally {
            g2D.popState();
        }
    }


    /**
     * Draw the text in the button.
     * 
     * @param g2D
     */
    protected void paintText(FevG2D g2D) {
        FevStringTokenizer tokenizer = new FevStringTokenizer(displayText);
        FevFont font = displayFont;

        // Inactive text is recoloured on each paint; displayFont itself is left unchanged.
        if (!active) {
            font = displayFont.getCopyWithChangedColor(FevColor.getInactiveButtonFontColor());
        }

        int line = 0;
        float borderThickness = 0;
        // An invisible stroke counts as zero thickness so text is not shifted.
        if (displayBorderStroke != null) {
            borderThickness = displayBorderStroke.isVisible() ? displayBorderStroke.getWidth() : 0;
        }
        // Each token is drawn on its own line. The baseline is topPadding + ascent + line ×
        // height: with padding 3, ascent 20 and height 24, lines fall at 23 and 47.
        while (tokenizer.hasMoreTokens()) {
            g2D.drawString(tokenizer.nextToken(), font, getLeftPadding() + borderThickness, getTopPadding()
                    + font.getAscent() + line * font.getHeight());
            line++;
        }
    }
}
