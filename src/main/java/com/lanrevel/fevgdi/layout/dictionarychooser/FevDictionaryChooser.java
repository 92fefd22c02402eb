/*
 * Builds a draggable dictionary chooser widget: a bordered window with a coloured header, a
 * centred title, an icon, a hidden create button and a close button, wrapping a sub-panel that
 * does the choosing. The constructor runs in a fixed order: it creates the sub-panel, sizes the
 * window from that sub-panel's mode, places the icon and buttons against the new width, and then
 * sets the scale limits and starts iconified. Button clicks go to a dictionary chooser clerk
 * through the button IDs. Header text comes from the message script under the layout ID that
 * getMessageLayoutID returns, and help text comes from the help memo script.
 */
package com.lanrevel.fevgdi.layout.dictionarychooser;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.dictionary.FevDictionaryChooserClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryChooserPanel;
import com.lanrevel.text.FevString;

/**
 * The panel is sized by setFixedSize, which must run again whenever the sub-panel switches mode so
 * that the window and sub-panel sizes stay in step.
 */
public class FevDictionaryChooser extends FevWidgetPanel {
    private static final int BUTTON_GAP = 10;

    /**
     * Button IDs are public so the clerk can tell which button was clicked.
     */
    public static final int CREATE_BUTTON_ID = 17001;

    public static final int LANGUAGE_BUTTON_BASE_ID = 18001;

    private static final double STARTING_SCALE_FACTOR = 0.2;

    private static final double MINIMUM_SCALE_FACTOR = 0.03;

    private static final double MAXIMUM_SCALE_FACTOR = 1.15;

    /**
     * The starting scale of 0.2 lies below this 0.4 boundary, and the constructor calls
     * becomingIconified right after setting it.
     */
    private static final double ICONIFICATION_SCALE_BOUNDARY = 0.4;

    private static final double ICONIFIED_SCALE_FACTOR = 0.1;

    private static final double MAXIMIZED_SCALE_FACTOR = 0.5;

    /**
     * The border width also sets the sub-panel's inset: 20 on the left and right sides and 20 on
     * the bottom.
     */
    private static final int BORDER_STROKE_WIDTH = 20;

    private static final int DISPLAY_WIDTH = 1000;

    private static final int DISPLAY_HEIGHT = 1000;

    private static final int EXPANDED_WIDTH = 2300;

    private static final int EXPANDED_HEIGHT = 1400;

    public static final int CLOSE_BUTTON_ID = 9879;

    private static final int CLOSE_BUTTON_PADDING = 3;

    private FevTextButton createButton;

    private FevVectorIconButton closeButton;

    /**
     * Set by the field initializer, so it is already in place before the constructor body runs.
     */
    private FevDictionaryManager dictionaryManager = FevLayoutScriptManager.getDictionaryManger();

    /**
     * Must exist before setFixedSize is called, because setFixedSize reads this panel's mode
     * without checking for null.
     */
    private FevDictionaryChooserPanel dictionaryChooserPanel;

    /**
     * Creates the dictionary chooser widget.
     *
     * @param parent the panel that hosts this widget
     */
    public FevDictionaryChooser(FevClerkedPanel parent) {
        super(parent);

        // Construct header stuff

        FevFont headerFont = FevFont
                .getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getBriefingBookPageHeaderFontColor());
        headerFont = headerFont.getCopyWithChangedScaleFactor(3.0f);
        setHeaderFont(headerFont);
        setUpIcon("icon_ampersand", FevColor.getDictionaryChooserPageHeaderColor(), getMessageLayoutID());

        FevIcon icon = getIcon();
        FevFont font = FevFont.getFormeverSansSerifFont();
        setFont(font);
        setFevClerk(new FevDictionaryChooserClerk(this));
        setOpaque(true);
        setBackgroundColor(FevColor.getDictionaryChooserBackgroundColor());

        // The sub-panel is created first, since setFixedSize below asks it for its mode.
        createDictionaryChooserPanel();
        setFixedSize();

        // This uses the width that setFixedSize just set, so it must follow that call. For
        // example, a width of 1000 and an icon width of 200 put the icon at x = 400.
        icon.setPosition((getWidth() - getIcon().getScaledWidth()) / 2, 0);

        // Buttons are built after sizing, because the close button is right-aligned against
        // getWidth().
        constructButtons();
        setVisible(true);

        // The clerk is put into its display state only after the buttons that use it exist.
        getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);

        setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getDictionaryChooserPageHeaderColor()));
        setScaleFactor(STARTING_SCALE_FACTOR);
        setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
        setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
        setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
        setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
        setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);

        // The widget starts iconified, and all scale factors are already set before this call.
        becomingIconified();
        setVisible(true);
        // Invalidating the off-screen buffers after every size, border and scale change makes the
        // next paint redraw from scratch.
        invalidateAllOffScreenBuffers ();
    }

    /**
     * Not called by the constructor, so the owner must call it once the widget is built.
     */
    public void initialize() {
        dictionaryChooserPanel.initialize();
    }

    @Override
    public void setFixedSize() {
        FevDimension size;
        // Display and create modes use the compact 1000 x 1000 size, and any other mode uses 2300
        // x 1400.
        if (dictionaryChooserPanel.isDisplayMode() || dictionaryChooserPanel.isCreateMode()) {
            size = new FevDimension(DISPLAY_WIDTH, DISPLAY_HEIGHT);
        } else {
            size = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
        }
        setSize(size);

        if (dictionaryChooserPanel != null) {
            // Shrinking by the border on both sides and by the header plus the bottom border keeps
            // the sub-panel inside the stroke. With a header height of 100 in display mode, the
            // sub-panel becomes 960 x 880.
            dictionaryChooserPanel.setSize(size.resize(-2 * BORDER_STROKE_WIDTH, -getHeaderHeight() - BORDER_STROKE_WIDTH));
        }
        // This is null during construction, so the close button is placed in constructButtons at
        // first and repositioned here on later resizes.
        if (closeButton != null) {
            closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
        }
    }

    private void createDictionaryChooserPanel() {
        //The text panel should be inset from the sides by the size of the border stroke width
        dictionaryChooserPanel = new FevDictionaryChooserPanel(this,
                new FevDimension(DISPLAY_WIDTH - 2 * BORDER_STROKE_WIDTH,
                        DISPLAY_HEIGHT - getHeaderHeight() - BORDER_STROKE_WIDTH),
                new FevPoint(BORDER_STROKE_WIDTH, getHeaderHeight()));
        // Registering it as a managed sub-panel makes it part of this widget rather than a
        // separate window.
        addManagedClerkedSubPanel(dictionaryChooserPanel);
        dictionaryChooserPanel.setVisible(true);

    }

    private void constructButtons() {
        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
                FevColor.getDictionaryChooserPageHeaderButtonFontColor());
        int x, y;
        FevString createButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "CreateButtonText");
        createButton = new FevTextButton(this, createButtonText,
                FevColor.getDictionaryChooserPageHeaderButtonColor(), null, getFevClerk());
        createButton.setButtonName("Dictionary chooser: create button");
        createButton.setTextFont(buttonFont);
        createButton.setOpaque(false);
        // The create button is built hidden, and nothing in this class makes it visible.
        createButton.setVisible(false);

        x = BORDER_STROKE_WIDTH;
        y = getHeaderButtonY();

        createButton.setPosition(x, y);
        createButton.setButtonID(CREATE_BUTTON_ID);

        // A fully transparent fill (alpha 0) means only the white X and the background fill are
        // drawn.
        FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(new FevColor(0, 0, 0, 0)), FevColor.Color_Fev_White);
        buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));
        closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
        closeButton.setScaleFactor(0.8f);
        closeButton.setVisible(true);

        closeButton.setBackgroundColor(FevColor.getCalendarWidgetPageHeaderColor());
        closeButton.setButtonID(CLOSE_BUTTON_ID);
        closeButton.setOpaque(false);
        closeButton.setVisible(true);
        // This gives right alignment with 3 pixels of padding. For example, a width of 1000 and a
        // button width of 40 give x = 957.
        closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
    }

    public void enterDisplayState(int previousState) {
    }

    private FevString getDictionaryDescription() {
        FevString description;
        FevDictionary dictionary = dictionaryManager.getCurrentActiveDictionary();
        description = dictionary.getDictionaryDescription();
        return description;

    }

    private FevString getCountryDescription() {
        FevDictionary dictionary = dictionaryManager.getCurrentActiveDictionary();
        String countryDescription = "Country (ISO 639.1): " + dictionary.getCountry();
        return new FevString(countryDescription);
    }

    private FevString getLanguageDescription() {
        FevDictionary dictionary = dictionaryManager.getCurrentActiveDictionary();
        String languageDescription = "Language (ISO 3166): " + dictionary.getLanguage();
        return new FevString(languageDescription);
    }

    private FevString getVariantDescription() {
        FevDictionary dictionary = dictionaryManager.getCurrentActiveDictionary();
        String variantDescription = "Variant:             " + dictionary.getVariant();
        return new FevString(variantDescription);
    }


    @Override
    public void paintFevPanel(FevG2D g2D) {
        // Push and pop bracket the header painting, so any graphics-state changes it makes do not
        // leak to the caller.
        g2D.pushState();

        drawHeader(g2D);

        g2D.popState();
    }


    private void drawHeader(FevG2D g2D) {
        // The header background is painted before the title so the text draws on top of it.
        paintHeader(g2D, FevColor.getDictionaryChooserPageHeaderColor());
        drawTitle(g2D);
    }

    private void drawTitle(FevG2D g2D) {

        FevString title = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TITLE");
        FevDimension titleSize = getHeaderFont().getIntegerBoundingDimensionOfSingleLineString(title,
                g2D);
        // This centres the title horizontally: a width of 1000 and a title width of 400 give x =
        // 300.
        int x = (getWidth() - titleSize.getWidth()) / 2;
        g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());
    }

    /**
     * The layout name here must match getMessageLayoutID(), because lookups such as
     * CreateButtonText are keyed by that ID and the message name.
     */
    private static final String MESSAGE_SCRIPT = "^layout:DictionaryChooserMessages^" +
            "^view:messages^" +
            "^message:IconifiedText0:DICTIONARY^" +
            "^message:IconifiedText1:CHOOSER^" +
            "^message:Title:DICTIONARY CHOOSER^" +
            "^message:CreateButtonText:CREATE DICTIONARY^" +
            "^message:NextButtonText:NEXT^" +
            "^message:DictionaryMessageText:THIS IS YOUR CURRENT DICTIONARY^" +
            "^/view^" +
            "^/layout^";

    /**
     * Returns a new FevString each time, built from the constant script.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * This ID ties the widget to the DictionaryChooserMessages layout in MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID() {
        return ("DictionaryChooserMessages");
    }

    /**
     * The layout name in this memo script matches the ID that getHelpMemoID returns.
     */
    public static String MEMO_SCRIPT_DICTIONARY_CHOOSER_HELP = "^layout:DictionaryChooserHelpMemo^" +
            "^view:memo^" +
            "^group:body:indent;3:backgroundColor;transparent^\n\n\n" +
            "This is the Dictionary Chooser. \n\n" +
            "Dictionaries specify the language and content of all the messages and\n" +
            "and text in Formever.\n\n" +
            "In future versions different languages will be supported. This is a 'deep'\n" +
            "localization in that all of Formever including definitions and procedures\n" +
            "are dictated by the dictionary.\n\n" +
            "The two buttons on the left and right will cycle through the available dictionaries.\n\n" +

            "At present there are only two dictionaries. Both of them are US English.\n" +
            "They differ in 'tone' in that one of them (DEF) gives short messages/memo that are to the point.\n" +
            "The other (POL) supports the conceptual mode of an office that has virtual employees(vemps)\n" +
            "you give orders to. The vemps are polite to a fault and will address you by whatever\n" +
            "salutation you have on your Director form. If this is not to your taste please\n" +
            "choose another dictionary.\n\n" +

            "You can drag this Dictionary Chooser by clicking on any part except the buttons.\n" +
            "Of course, as is true of all Formever widgets, you can drag with the right mouse\n" +
            "button anywhere on its surface.\n" +
            "^/group^" +
            "^/view^" +
            "^/layout^";

    public static FevString getStaticMemoDictionaryChooserHelp() {
        return new FevString(MEMO_SCRIPT_DICTIONARY_CHOOSER_HELP);
    }

    @Override
    public String getHelpMemoID() {
        return ("DictionaryChooserHelpMemo");
    }

}
