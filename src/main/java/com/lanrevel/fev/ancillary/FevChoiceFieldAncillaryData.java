package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel.FevChoicePanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONNumberValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * <p/>
 * This class contains the data specific to Choice fields.
 * Subclasses of <code>FevFieldAncillaryData</code> are
 * attached to fields to augment the definition of fields
 * by allowing the specification of private data relevant to
 * the specific field type.
 */
public class FevChoiceFieldAncillaryData extends FevFieldAncillaryData
{
    //
    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------
    //
    public  static final byte CHOICE_FIELD_ANCILLARY_DATA_VERSION = 8;

    //
    //--------------------------------------------------------------------------
    // Implementation Constants
    //--------------------------------------------------------------------------
    //
    public static final int MAXIMUM_NUMBER_COLUMNS = 6;

    //
    //--------------------------------------------------------------------------
    // Choice Style Types
    //--------------------------------------------------------------------------
    //
    public  static final int CHOICE_STYLE_CHECKBOX = 0;
    public  static final int CHOICE_STYLE_DROPDOWN = 1;

    //
    //--------------------------------------------------------------------------
    // Private Data
    //--------------------------------------------------------------------------
    //
    /**
     * The list of choices, each mapped by locale.
     */
    private ArrayList<FevLocaleMappedText> choices;

    /**
     * The description of the none-chosen choice.
     */
    private FevString noneChosenDescription;

    /**
     * The edit state of the none-chosen description.
     */
    private FevFieldEditState noneChosenDescriptionEditState;

    /**
     * The edit state of each choice, kept at the same index as the choice.
     */
    private ArrayList<FevFieldEditState> choiceEditStates;

    /**
     * The edit state of the choice's label.
     */
    private FevFieldEditState labelEditState;

    /**
     * The array of choice display positions. Even though each
     * choice in the array is associated with a display position, the
     * choices must always internally be managed in the order they are added
     * to the choice list. Once the permutation of the choice list over
     * the values of the display position array, the user will see the choices
     * in the desired order.
     * <p/>
     * Thus, e.g. to iterate through the sequence of choices in
     * display order, you should write:
     * <p/>
     * <blockquote><pre>
     * for (int i=0; i&lt;getNumberChoices(); ++i)
     * {
     * ...(getChoiceString(getIndexFromDisplayPosition(i)))
     * }
     * </pre></blockquote>
     * <p/>
     * (Of course, it would be significantly more efficient to simply get
     * the vector choice list before iterating: but, that's just "icing").
     */
    private ArrayList<Integer> displayPositions;

    /**
     * Whether or not to paint the label associated with the choice
     * when displaying it to the user.
     */
    private boolean showLabel;

    /**
     * Whether to allow the choice field to have a single choice
     * or multiple choice.
     */
    private boolean singleChoice;

    /**
     * Whether or not the choice list allows for the selection of
     * no choices.
     */
    private boolean allowsNone = true;

    /**
     * The number of columns to break up the display of choices to the user.
     */
    private int numberColumns = 1;

    /**
     * The color used to paint the label (assuming <code>showLabel == true</code>).
     */
    private FevColor labelInkColor = FevColor.getInkColorBlack();

    /**
     * The type of display used to present the choices to the user.
     * Choices are CHOICE_STYLE_CHECKBOX or CHOICE_STYLE_DROPDOWN.
     */
    private int choiceStyle;

    /**
     * The text font used to display the choice labels and the
     * none chosen description.
     */
    private FevFont choiceTextFont = FevFont.getDefaultFont();

    /**
     * The font used to display the label associated with the choice.
     */
    private FevFont labelFont = FevFont.getDefaultFont();

    /**
     * The color used to draw the checks in choice checkboxes.
     */
    private FevColor checkColor = FevColor.getDefaultCheckBoxBoxStrokeColor();

    /**
     * The fill used for choice checkboxes.
     */
    private FevFill checkBoxFill = new FevFill(FevColor.Color_Fev_PaperPink);

    /**
     * The stroke used to draw checkbox squares.
     */
    private FevStroke checkBoxStroke = new FevStroke(1.0f);

    // static script for the message layout
    private static final String MESSAGE_SCRIPT = "^layout:ChoiceAncillaryDataMessages^^view:messages^" +
            "^message:default choice prefix:Choice^" +
            "^message:`UnLocked:Unlocked^^message:`Locked:Locked^^message:unsetChoiceText:Nothing chosen^" +
            "^/view^^/layout^";


    //
    //--------------------------------------------------------------------------
    // Construction / Destruction
    //--------------------------------------------------------------------------
    //
    /**
     * Constructs the field ancillary data attached to the argument.
     */
    public FevChoiceFieldAncillaryData(FevChoice choice)
    {
        // choices, displayPositions and choiceEditStates stay null after construction until
        // setDefaultValues, copyData or read fills them, so any choice accessor called before that
        // throws a NullPointerException.
        super(choice);
        // make sure we've initialized ourselves with the appropriate version
        setVersion(CHOICE_FIELD_ANCILLARY_DATA_VERSION);
        // make sure we're never marked as required
        setRequired(false);

        // set up some default values for our non-default attributes
        this.noneChosenDescription = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "unsetChoiceText");
        this.noneChosenDescriptionEditState = new FevFieldEditState();
    }


    /**
     * isRequired()
     * <p/>
     * @return false: Choice fields are never required.
     */
    @Override
    public boolean isRequired()
    {
        return false;
    }

    /**
     * Returns a permutation of the choice vector based on the display positions of the
     * individual choices. This method is most useful for painting lists of choices to
     * the user. Choices that begin with a backtick character (`) are replaced by
     * the message text they name.
     *
     * @return the permuted list of choice strings.
     */
    public ArrayList<FevString> getPermutedChoiceList()
    {
        ArrayList<FevString> permutedChoiceList = new ArrayList<FevString>();
        for (int i = 0; i < getChoices().size(); i++)
        {
            // getChoices() rebuilds the whole list on each call, so this loop costs O(n²) in the
            // number of choices.
            FevString choice = getChoices().get(getIndexFromDisplayPosition(i));
            // check for a backtick, expand if found
            if (choice.length() > 0 && choice.charAt(0).equals(FevChar.BACK_TICK))
            {
                choice = FevLayoutScriptManager.getMessageText(FevChoiceFieldAncillaryData.getMessageLayoutID(), choice.toString());
            }
            permutedChoiceList.add(choice);
        }
        return permutedChoiceList;
    }

    /**
     * Returns the index as displayed at display position. Finds the index i
     * such that getDisplayPositionFromIndex(i) == displayPosition.
     *
     * @param displayPosition - The position that we wish to get the index of.
     * @return the index from a given <code>displayPosition</code> argument.
     */
    public int getIndexFromDisplayPosition(int displayPosition)
    {
        // choices, choiceEditStates and displayPositions are parallel lists. Every method that
        // adds or removes a choice must change all three at the same index.
        if (getChoices().size() != choiceEditStates.size())
        {
            Log.fatal("Choices size (%d) should be the same as edit states size(%d", getChoices().size(), choiceEditStates.size());
        }
        if (displayPosition < 0 || displayPosition >= displayPositions.size())
        {
            Log.fatal("Display position (%d) out of range [0,%d].", displayPosition, displayPositions.size() - 1);
        }
        // This is a linear search of the permutation. For example, with displayPositions [2,0,1],
        // display position 0 is held by index 1 and display position 2 by index 0.
        for (int i = 0; i < displayPositions.size(); i++)
        {
            if (displayPositions.get(i).intValue() == displayPosition)
            {
                // i is always a valid index into displayPositions, so this only fires when
                // displayPositions is longer than the choice list.
                if (i < 0 || i >= getChoices().size())
                {
                    Log.fatal("index out of range [0,%d]. Is is: %d", getChoices().size(), i);
                }
                return i;
            }
        }
        // We shouldn't have called this method if the position was not there
        Log.fatal("Display position %d not found in display positions.", displayPosition);
        // return an out of range value: this will trigger out-of-bounds exceptions on
        // all uses of the return value
        return -1;
    }


    /*
    * The size of the choice ancillary data, calculated from the permuted
    * choices, the display label, the number of columns, whether the label
    * is shown and the choice and label fonts.
    */
    @Override
    public FevDimension getSize()
    {
        // The permuted list is rebuilt on every call, and any backtick message keys are expanded
        // before sizing.
        return FevChoicePanel.calculateSizeBasedOnChoices(getPermutedChoiceList(),
                getDisplayLabel(),
                this.numberColumns,
                this.showLabel,
                this.choiceTextFont,
                this.labelFont).getDimension();
    }

    /**
     * Returns the enclosing choice field.
     *
     * @return the <code>FevChoice</code> that owns us.
     */
    public FevChoice getMasterFormChoiceField()
    {
        // Our owner field is always a choice field
        FevField owner = getMasterFormOwnerField();
        if (!(owner instanceof FevChoice))
        {
            Log.fatal("Owner of FevChoiceFieldAncillaryData has to be FevChoice. Found: %s", owner.getClass());
        }
        return (FevChoice) owner;
    }

    /**
     * Set default values into our data, as though we were being attached to
     * a newly created field as an ancillary data. Overrides the
     * <code>setDefaultValues</code> method in <code>FevFieldAncillaryData</code>.
     * <p/>
     * @param label - The default label to attach to this ancillary data (presumably
     *                     taken from the label of the field that just created us and
     *                     we are about to be attached to).
     * @param dbState - The database state.
     */
    @Override
    public void setDefaultValues(FevString label,  FevDBState dbState)
    {
        if (isImmutable()) Log.fatal("Cannot call setDefaultValues on %s as it is immutable.", getClass());

        // use the label passed to us
        setLabel(label);
        this.labelEditState = new FevFieldEditState();

        // initialize our none-chosen description: this is a user-visible string
        this.noneChosenDescription = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "unsetChoiceText");
        this.noneChosenDescriptionEditState = new FevFieldEditState();

        // set the choice vector to a single default choice. The map
        // uses the currently active locale at the time of creation.
        this.choices = new ArrayList<FevLocaleMappedText>();
        FevString defaultChoice = getDefaultChoiceString();
        FevLocaleMappedText localizedChoice = new FevLocaleMappedText();
        // This first choice is keyed by the currently active locale. getChoices falls back to US
        // English only when that locale has no text.
        localizedChoice = localizedChoice.addLocaleText(FevCommonMain.getCommonCentralMain().getCurrentlyActiveLocale(), defaultChoice);

        this.choices.add(localizedChoice);
        this.choiceEditStates = new ArrayList<FevFieldEditState>();
        FevFieldEditState defaultFieldEditState = new FevFieldEditState();
        this.choiceEditStates.add(defaultFieldEditState);
        // A new field is single-choice with its label hidden. Its one display position, 0, belongs
        // to the one default choice.
        this.showLabel = false;
        this.singleChoice = true;
        this.displayPositions = new ArrayList<Integer>();
        this.displayPositions.add(0);
    }


    // Builds "<prefix> <n>", with n one more than the highest number already used after the prefix
    private FevString getDefaultChoiceString()
    {
        FevString defaultChoicePrefix = FevLayoutScriptManager.getMessageText(FevChoiceFieldAncillaryData.getMessageLayoutID(),
                "default choice prefix");
        int choiceQualifier = 0;
        // Only US English texts are scanned. For example, "Choice 2", "Choice x" and "Choice 5"
        // give 5, so the new default is "Choice 6".
        for (FevString choice : getChoices(FevLocale.getUSEnglish()))
        {
            // Texts starting with the prefix whose remainder is not an int are skipped. That
            // includes numbers too large for an int, which Integer.valueOf rejects with
            // NumberFormatException.
            if (choice.startsWith(defaultChoicePrefix))
            {
                FevString qualifierString = choice.substring(defaultChoicePrefix.length());
                qualifierString = qualifierString.aggressiveTrim();
                Integer qualifierInteger = 0;
                try
                {
                    qualifierInteger = Integer.valueOf(qualifierString.toString());
                    // Negative numbers never win over the starting 0, so the result is at least
                    // the prefix followed by " 1".
                    choiceQualifier = Math.max(choiceQualifier, qualifierInteger.intValue());
                }
                catch (NumberFormatException e)
                {
                    // ignore if we didn't get a number: someone may have typed any choice text
                }
            }
        }
        choiceQualifier++;
        return defaultChoicePrefix.concat(' ').concat(new FevString(choiceQualifier));
    }

    /**
     * Returns the fill attribute of the checkbox of a choice.
     * <p/>
     * <p>
     * A checkbox has a {@link #getCheckBoxFill() fill} and {@link #getCheckBoxStroke() stroke} attributes,
     * along with {@link #getCheckColor() check color} attribute.
     * </p>
     *
     * @return The fill attribute.
     */
    public FevFill getCheckBoxFill()
    {
        return this.checkBoxFill;
    }

    /**
     * Sets the fill attribute of the checkbox choice.
     * <p>
     * <p>
     * A checkbox has a {@link #getCheckBoxFill() fill} and {@link #getCheckBoxStroke() stroke} attributes,
     * along with {@link #getCheckColor() check color} attribute.
     * </p>
     *
     * @param checkBoxFill The fill attribute of the checkbox.
     */
    public void setCheckBoxFill(FevFill checkBoxFill)
    {
        this.checkBoxFill = checkBoxFill;
    }

    /**
     * Returns the stroke attribute of the checkbox choice.
     * <p/>
     * <p>
     * A checkbox has a {@link #getCheckBoxFill() fill} and {@link #getCheckBoxStroke() stroke} attributes,
     * along with {@link #getCheckColor() check color} attribute.
     * </p>
     *
     * @return The stroke attribute of the checkbox.
     */
    public FevStroke getCheckBoxStroke()
    {
        return this.checkBoxStroke;
    }

    /**
     * Sets the stroke attribute of the checkbox choice.
     * <p/>
     * <p>
     * A checkbox has a {@link #getCheckBoxFill() fill} and {@link #getCheckBoxStroke() stroke} attributes,
     * along with {@link #getCheckColor() check color} attribute.
     * </p>
     *
     * @param checkBoxStroke The stroke attribute of the checkbox.
     */
    public void setCheckBoxStroke(FevStroke checkBoxStroke)
    {
        this.checkBoxStroke = checkBoxStroke;
    }


    /**
     * Returns the check color attribute of the checkbox choice.
     * <p>
     * <p>
     * A checkbox has a {@link #getCheckBoxFill() fill} and {@link #getCheckBoxStroke() stroke} attributes,
     * along with {@link #getCheckColor() check color} attribute.
     * </p>
     *
     * @return The check color attribute.
     */
    public FevColor getCheckColor()
    {
        return this.checkColor;
    }

    /**
     * Sets the check color of the checkbox choice.
     * <p>
     * <p>
     * A checkbox has a {@link #getCheckBoxFill() fill} and {@link #getCheckBoxStroke() stroke} attributes,
     * along with {@link #getCheckColor() check color} attribute.
     * </p>
     *
     * @param checkColor The check color attribute of the checkbox.
     */
    public void setCheckColor(FevColor checkColor)
    {
        this.checkColor = checkColor;
    }

    /**
     * Returns the display style of this choice field.
     * <p/>
     *
     * @return the {@link #CHOICE_STYLE_DROPDOWN} or {@link #CHOICE_STYLE_CHECKBOX} value.
     */
    public int getChoiceStyle()
    {
        return choiceStyle;
    }

    /**
     * Set the display style of this choice field.
     * <p/>
     *
     * @param choiceStyle the style of the choice field. The value could be
     *                    either {@link #CHOICE_STYLE_DROPDOWN} or {@link #CHOICE_STYLE_CHECKBOX}.
     */
    public void setChoiceStyle(int choiceStyle)
    {
        this.choiceStyle = choiceStyle;
    }

    /**
     * Returns the font used to display the choice labels and the none chosen
     * description.
     *
     * @return the choice text font.
     */
    public FevFont getChoiceTextFont()
    {
        return this.choiceTextFont;
    }

    /**
     * Set the font used to display the choice labels and the none chosen
     * description.
     *
     * @param choiceTextFont is the font to use for the choices' text.
     */
    public void setChoiceTextFont(FevFont choiceTextFont)
    {
        this.choiceTextFont = choiceTextFont;
    }

    /**
     * Return the font used to display the field label.
     *
     * @return the font used to display the field label.
     */
    public FevFont getLabelFont()
    {
        return this.labelFont;
    }

    /**
     * Set the font used to display the field label.
     *
     * @param labelFont the font used to display the field label.
     */
    public void setLabelFont(FevFont labelFont)
    {
        this.labelFont = labelFont;
    }

    /**
     * Returns whether or not a drop-down choice list may be used to display
     * this choice to the user.
     * <p/>
     * Note that even though a drop-down list <i>may</i> be used
     * to display a choice field, some implementations may choose to
     * display the list differently.
     *
     * @return <code>true</code> if and only if the choice vector
     *         allows a drop-down list.
     */
    public boolean allowsDropDown()
    {
        // This depends only on single choice. It does not depend on choiceStyle.
        return isSingleChoice();
    }

    /**
     * Returns the selection string for this field.
     *
     * @param choiceDisplayIndex - index of display position of the chosen choice field, or 99 for
     *                           "none of the above"
     * @return the selection string, which includes a
     *         prefix of the form <i>"&lt;label&gt;:"</i>.
     */
    public FevString getSelectionString(int choiceDisplayIndex)
    {
        // 99 is reserved for "none of the above". Every other value is taken as a display
        // position, not an internal index.
        if (choiceDisplayIndex == 99)
        {
            FevString noneSelectedText = FevLayoutScriptManager.getMessageText("caseTermMessages", "noneOfTheAbove");
            // The result has the form "<label>:<text>", with no space after the colon.
            return getLabel().concat(FevChar.COLON).concat(noneSelectedText);
        }
        else
        {
            return getLabel().concat(FevChar.COLON).concat(getDisplayChoiceString(choiceDisplayIndex));
        }
    }


    /**
     * Returns the choices in the currently active locale.
     */
    public ArrayList<FevString> getChoices()
    {
        return getChoices(FevCommonMain.getCommonCentralMain().getCurrentlyActiveLocale());
    }

    /**
     * Returns the FevString array representing the list of choices in the
     * given locale, falling back to US English where a choice has no text
     * for that locale.
     * <p/>
     * <b>WARNING:</b> The returned list is a new list built on each call:
     * changing it does not change the choices of this field.
     * <p/>
     *
     * @return the vector of choices as FevStrings.
     */
    public ArrayList<FevString> getChoices(FevLocale locale)
    {
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (FevLocaleMappedText localeMappedText : this.choices)
        {
            // When a choice has no text in either the given locale or US English, a null entry is
            // added to the returned list.
            FevString text = localeMappedText.getText(locale);
            if (text == null)
            {
                // use english as a fallback if the text is not available in the provided locale
                text = localeMappedText.getText(FevLocale.getUSEnglish());
            }
            stringChoices.add(text);
        }
        return stringChoices;
    }

    /**
     * Returns the locale mapped text of the choice at the given index.
     *
     * @param index the choice index
     * @return - the locale mapped text from the specified index
     */
    public FevLocaleMappedText getLocaleMappingForChoiceIndex(int index)
    {
        return this.choices.get(index);
    }

    /**
     * Returns the length of the longest choice string of this list.
     */
    public int getMaximumChoiceLength()
    {
        int maximumChoiceLength = 0;
        for (FevString choiceString : getChoices())
        {
            maximumChoiceLength = Math.max(maximumChoiceLength, choiceString.length());
        }

        // The none-chosen description counts toward the width only when choosing none is allowed.
        // With no choices and no none option the result is 0.
        if (this.allowsNone)
        {
            maximumChoiceLength = Math.max(maximumChoiceLength, getNoneChosenDescription().length());
        }
        return maximumChoiceLength;
    }

    /**
     * Returns the number of columns over which the choices are displayed.
     * <p/>
     *
     * @return the number of columns to display.
     */
    public int getNumberColumns()
    {
        return this.numberColumns;
    }

    /**
     * Sets the number of columns to use in a display.
     * <p/>
     *
     * @param numberColumns the number of columns to be used to display this choice field
     *                      contents.
     */
    public void setNumberColumns(int numberColumns)
    {
        // The value is stored as given. It is not compared with MAXIMUM_NUMBER_COLUMNS here.
        if (isImmutable()) Log.fatal("Cannot call setNumberColumns on %s as it is immutable.", getClass());

        this.numberColumns = numberColumns;
    }

    /**
     * Not supported for choice ancillary data: logs a fatal error. Use
     * the <code>getSize</code> method instead.
     * <p/>
     *
     * @param dbState the database state.
     */
    @Override
    public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState)
    {
        // This always returns null after the fatal log, so callers must size choice fields through
        // getSize.
        Log.fatal("Method getSizeCalculatedFromSpecAndLayout should not be called on class: FevChoiceFieldAncillaryData");
        return null;
    }


    /**
     * Returns the display position corresponding to the given choice index
     * (i.e. it returns the position on the display where the choice corresponding
     * to the argument index would be displayed to the end user).
     * <p/>
     *
     * @param index - The index whose display position we wish to get.
     * @return the position of the choice corresponding to <code>index</code>
     *         on the display screen.
     */
    public int getDisplayPositionFromIndex(int index)
    {
        return this.displayPositions.get(index).intValue();
    }

    /**
     * Whether this choice field is single-select or multiple-select.
     * <p/>
     *
     * @return true if and only if this field should only allow a single
     *         choice to be selected.
     */
    public boolean isSingleChoice()
    {
        return this.singleChoice;
    }

    /**
     * Returns <code>true</code> if the argument string matches one of the
     * choices by <code>humanEquals</code>.
     * <p/>
     * @return <code>true</code> if <code>choiceString</code>
     *         is a valid choice for this choice field.
     */
    public boolean isValidChoiceString(FevString choiceString)
    {
        ArrayList<FevString> choices = getChoices();
        for (FevString choice : choices)
        {
            if (choice.humanEquals(choiceString))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Sets whether or not this choice field is single-select or multiple-select.
     * <p/>
     *
     * @param singleChoice - <code>true</code> if and only if this field should
     *                     only allow a single choice to be selected.
     */
    public void setSingleChoice(boolean singleChoice)
    {
        if (isImmutable()) Log.fatal("Cannot call setSingleChoice on %s as it is immutable.", getClass());

        this.singleChoice = singleChoice;
    }

    /**
     * Indicates whether this choice field ancillary data supports an
     * explicit "none chosen" representation.
     * <p/>
     *
     * @return <code>true</code> if and only if the user may choose
     *         <i>none</i> and this be considered a valid "choice".
     */
    public boolean isAllowsNone()
    {
        return this.allowsNone;
    }

    /**
     * Sets whether or not the user is allowed to explicitly choose to not
     * select any field.
     * <p/>
     *
     * @param allowsNone - <code>true</code> if and only if the user may
     *                   choose <i>none</i> and this be consider a valid
     *                   "choice".
     */
    public void setAllowsNone(boolean allowsNone)
    {
        this.allowsNone = allowsNone;
    }

    /**
     * Returns a boolean indicating whether or not we should display
     * the label when displaying the choice.
     *
     * @return <code>true</code> if and only if we should display the choice
     *         label.
     */
    public boolean isShowLabel()
    {
        return this.showLabel;
    }

    /**
     * Sets whether or not we should display a label when painting
     * the choice to the user.
     * <p/>
     * @param showLabel - <code>true</code> if and only if we should
     *                  display the choice label.
     */
    public void setShowLabel(boolean showLabel)
    {
        this.showLabel = showLabel;
    }


    /**
     * Retrieve the label of this choice field ancillary data.
     * <p/>
     *
     * @return the label on a choice ancillary data instance.
     */
    @Override
    public FevString getLabel()
    {
        return super.getLabel();
    }

    /**
     * Returns the label to display.
     * <p/>
     *
     * @return the display label.
     */
    @Override
    public FevString getDisplayLabel()
    {
        return super.getDisplayLabel();
    }

    /**
     * Returns the number of choices in the choice vector.
     * <p/>
     *
     * @return the number of choices.
     */
    public int getNumberChoices()
    {
        return getChoices().size();
    }

    /**
     * Returns the index associated with the argument <code>choiceString</code>,
     * or -1 if this <code>choiceString</code> is not valid.
     * <p/>
     *
     * @param choiceString the string whose index we want to get.
     * @return the index of the choice string
     */
    public int getIndexOfChoiceString(FevString choiceString)
    {
        // Equality here is exact. getIndexOfInputChoiceString uses humanEquals instead. Both
        // return an internal index, not a display position.
        for (int i = 0; i < getChoices().size(); ++i)
        {
            FevString choice = getChoices().get(i);
            if (choice.equals(choiceString)) return i;
        }
        return -1;
    }

    /**
     * Returns the index associated with the argument <code>choiceString</code>,
     * or -1 if this <code>choiceString</code> is not valid. Choices are
     * compared with <code>humanEquals</code>.
     * <p/>
     *
     * @param choiceString the string whose index we want to get.
     * @return the index of the choice string
     */
    public int getIndexOfInputChoiceString(FevString choiceString)
    {
        for (int i = 0; i < getChoices().size(); ++i)
        {
            FevString choice = getChoices().get(i);
            if (choice.humanEquals(choiceString)) return i;
        }
        return -1;
    }

    /**
     * Returns the choice string at the <i>argument choice index</i>, as
     * an <code>FevString</code>.
     * <p/>
     * This method builds the whole choice list on invocation. As a result, it
     * should be used judiciously, e.g. assign the result of this method
     * to a local variable if you intend to perform several operations on
     * the same string.
     * <p/>
     *
     * @param index - The index of the choice.
     * @return the choice identified by its index.
     */
    public FevString getChoiceString(int index)
    {
        return getChoices().get(index);
    }


    /**
     * Returns the choice string at the <i>argument display position</i>.
     * <p/>
     *
     * @param displayPosition the desired display position.
     * @return the choice string at the <code>i-th</code> display position
     * (by contrast to the index, which is the internal order of the choices).
     */

    public FevString getDisplayChoiceString(int displayPosition)
    {
        int choiceIndexAtDisplayPosition = this.getIndexFromDisplayPosition(displayPosition);
        return getChoiceString(choiceIndexAtDisplayPosition);
    }

    /**
     * Gets the description that will be shown for a choice that has not
     * been chosen.
     * <p/>
     *
     * @return the <code>FevString</code> description of the <i>none-selected</i>
     *         choice.
     */
    public FevString getNoneChosenDescription()
    {
        return this.noneChosenDescription;
    }

      /*
     * Returns a copy of ourselves, attached to the given field.
     */
    public FevChoiceFieldAncillaryData copy(FevChoice copyOwner)
    {
        FevChoiceFieldAncillaryData copy =
                new FevChoiceFieldAncillaryData(copyOwner);
        // copyData overwrites everything the constructor set up, including the version-independent
        // defaults.
        copy.copyData(this);
        return copy;
    }

    /**
     * Our own implementation of data copying: this specialized version
     * takes care of copying the ancillary data specific parts.
     * <p/>
     * @param source - The source of the data to copy.
     */
    protected void copyData(FevChoiceFieldAncillaryData source)
    {
        // copy those parts that are common to all fields via the parent's
        // copyData method
        super.copyData(source);

        // and we add our specializations here
        this.singleChoice = source.singleChoice;
        this.allowsNone = source.allowsNone;

        // create new lists so that the copy does not share them with the source
        this.choices = new ArrayList<FevLocaleMappedText>();
        // Each choice's locale map is copied, so editing a copy's translations leaves the source
        // unchanged.
        for (FevLocaleMappedText choice : source.choices)
        {
            this.choices.add(choice.copy());
        }
        this.choiceEditStates = new ArrayList<FevFieldEditState>();
        // The list is new but the edit state objects are the same ones the source holds.
        // labelEditState and noneChosenDescriptionEditState are shared the same way.
        for (FevFieldEditState fieldEditState : source.choiceEditStates)
        {
            this.choiceEditStates.add(fieldEditState);
        }
        this.labelEditState = source.labelEditState;

        this.displayPositions = new ArrayList<Integer>();
        for (Integer positionIndex : source.displayPositions)
        {
            // Integer values cannot change, so copying the entries gives an independent position
            // list.
            this.displayPositions.add(positionIndex);
        }
        this.showLabel = source.showLabel;

        this.numberColumns = source.numberColumns;
        this.labelInkColor = source.labelInkColor;
        this.noneChosenDescription = source.noneChosenDescription;
        this.noneChosenDescriptionEditState = source.noneChosenDescriptionEditState;

        // Copy ancillary data related to the look
        this.choiceStyle = source.choiceStyle;
        // the fonts are copied rather than shared
        this.choiceTextFont = new FevFont(source.choiceTextFont);
        this.labelFont = new FevFont(source.labelFont);
        // Unlike the fonts, the check color, fill and stroke objects are shared with the source.
        this.checkColor = source.checkColor;
        this.checkBoxFill = source.checkBoxFill;
        this.checkBoxStroke = source.checkBoxStroke;
    }

    /**
     * Returns the ink color to use when displaying the choice label.
     * Note that this color is only used if <code>isShowLabel is true</code>.
     * <p/>
     *
     * @return the label ink color.
     */
    public FevColor getLabelInkColor()
    {
        return this.labelInkColor;
    }

    /**
     * Sets the color that should be used to display the choice
     * label.
     * <p/>
     * @param labelInkColor - The color to use to display the label.
     */
    public void setLabelInkColor(FevColor labelInkColor)
    {
        this.labelInkColor = labelInkColor;
    }


    public FevStatefulText getLabelStatefulText()
    {
        // labelEditState is null until setDefaultValues, copyData or read has run.
        return new FevStatefulText(getLabel(), this.labelEditState);
    }

    public void setLabelStatefulText(FevStatefulText statefulText)
    {
        setLabel(statefulText.getText());
        this.labelEditState = statefulText.getEditState();
    }


    public FevStatefulText getNoneChosenDescriptionStatefulText()
    {
        // The description and its edit state are set together. setNoneChosenStatefulText replaces
        // both.
        return new FevStatefulText(this.noneChosenDescription, this.noneChosenDescriptionEditState);
    }

    public void setNoneChosenStatefulText(FevStatefulText statefulText)
    {
        this.noneChosenDescription = statefulText.getText();
        this.noneChosenDescriptionEditState = statefulText.getEditState();
    }

    /**
     * The argument is a display position. The text and the edit state are both taken from the
     * internal index that holds that position.
     */
    public FevStatefulText getChoiceStatefulText(int displayPosition)
    {
        int index = getIndexFromDisplayPosition(displayPosition);
        FevString choiceString = getChoices().get(index);
        FevFieldEditState fieldEditState = this.choiceEditStates.get(index);
        return new FevStatefulText(choiceString, fieldEditState);
    }

    /**
     * The display position is turned into an internal index before storing. Callers that already
     * have an index use setChoiceStatefulTextAtIndex.
     */
    public void setChoiceStatefulText(int displayPosition, FevStatefulText statefulText)
    {
        int index = getIndexFromDisplayPosition(displayPosition);
        setChoiceStatefulTextAtIndex(index, statefulText);
    }


    // Set the choice text at the given internal data position

    public void setChoiceStatefulTextAtIndex(int index, FevStatefulText statefulText)
    {
        // The text is stored under US English whatever locale is currently active. addLocaleText
        // returns the map to keep, so its result is what gets stored.
        FevString choice = statefulText.getText();
        FevFieldEditState fieldEditState = statefulText.getEditState();
        FevLocaleMappedText localeMappedText = this.choices.get(index);
        localeMappedText = localeMappedText.addLocaleText(FevLocale.getUSEnglish(), choice);
        this.choices.set(index, localeMappedText);
        this.choiceEditStates.set(index, fieldEditState);
    }

    /**
     * Only the text is replaced. The edit state at this index is kept.
     */
    public void setChoiceLocaleMappedText(int index, FevLocaleMappedText localeMappedText)
    {
        this.choices.set(index, localeMappedText);
    }

    public void insertChoice(int displayPosition, boolean before)
    {
        int insertPosition;
        if (before)
        {
            insertPosition = displayPosition;
        }
        else
        {
            insertPosition = displayPosition + 1;
        }
        // Positions at or after the insertion point move down one to open a gap before the new
        // choice is added. For example, with [0,1,2] and an insert after display position 1,
        // insertPosition is 2 and the result is [0,1,3,2].
        for (int choiceIndex = 0; choiceIndex < getChoices().size(); choiceIndex++)
        {
            int choiceIndexDisplayPosition = this.displayPositions.get(choiceIndex).intValue();
            if (choiceIndexDisplayPosition >= insertPosition)
            {
                this.displayPositions.set(choiceIndex, choiceIndexDisplayPosition + 1);
            }
        }
        // The new choice always goes at the end of the internal lists. Only its display position
        // places it in the gap opened above.
        FevString defaultChoice = getDefaultChoiceString();
        FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
        // Here the new choice is stored under US English. setDefaultValues stores its first choice
        // under the currently active locale instead.
        localeMappedText = localeMappedText.addLocaleText(FevLocale.getUSEnglish(), defaultChoice);

        this.choices.add(localeMappedText);
        FevFieldEditState fieldEditState = new FevFieldEditState();
        this.choiceEditStates.add(fieldEditState);
        this.displayPositions.add(insertPosition);
    }

    // Moves the indicated choice up or down in the display order

    public void moveChoice(int displayPosition, boolean up)
    {
        // Moving swaps the display positions of two neighbouring choices. Their internal indexes
        // and texts do not change.
        if (up && displayPosition == 0)
            Log.fatal("Attempt to move choice position 0 up");
        if (!up && displayPosition == this.displayPositions.size() - 1)
            Log.fatal("Attempt to move choice position below end.");
        // Both indexes are looked up before either position is changed. After the first set(), two
        // choices would share one display position.
        int index = getIndexFromDisplayPosition(displayPosition);
        if (up)
        {
            // For example, moving display position 2 up gives its choice position 1 and gives
            // position 2 to the choice that was at 1.
            int indexDisplayedAfter = getIndexFromDisplayPosition(displayPosition - 1);
            this.displayPositions.set(index, displayPosition - 1);
            this.displayPositions.set(indexDisplayedAfter, displayPosition);
        }
        else
        {
            int indexDisplayedBefore = getIndexFromDisplayPosition(displayPosition + 1);
            this.displayPositions.set(index, displayPosition + 1);
            this.displayPositions.set(indexDisplayedBefore, displayPosition);
        }
    }

    public void deleteChoice(int displayPosition)
    {
        // The same index is removed from all three parallel lists, then every later position
        // shifts up one to close the gap. For example, [0,1,3,2] with display position 1 deleted
        // becomes [0,3,2] and then [0,2,1].
        int index = getIndexFromDisplayPosition(displayPosition);
        this.choices.remove(index);
        this.choiceEditStates.remove(index);
        this.displayPositions.remove(index);
        // The loop bound is the count after removal, which equals the new size of
        // displayPositions. Deleting the only choice leaves all three lists empty.
        for (int choiceIndex = 0; choiceIndex < getChoices().size(); choiceIndex++)
        {
            int choiceDisplayPosition = this.displayPositions.get(choiceIndex).intValue();
            if (choiceDisplayPosition > displayPosition)
            {
                this.displayPositions.set(choiceIndex, choiceDisplayPosition - 1);
            }
        }
    }

    /**
     * Returns false for every position. The lookup still logs a fatal error for a display position
     * that is out of range.
     */
    public boolean isNewChoice(int displayPosition)
    {
        getIndexFromDisplayPosition(displayPosition);
        getMasterForm().getFormType();
        getLabel();
        return false;
    }


    //-------------------------------------------
    //
    // Serialization
    //
    //-------------------------------------------


    /**
     * readSpecializedData()
     * <p/>
     * Specializes the <i>post</i> <code>read</code> operation implementation
     * of the base class. This method will only be called by the base class'
     * <code>read</code> method. Using this method in other contexts
     * will <b>not</b> work! This method handles all of the "specialized"
     * data portion of reading a field instance from the DB, or from
     * any other input stream. Data of any older version is converted to
     * the current version.
     *
     * @param in - The deserialized byte stream whence we extract
     *           our data file.
     * @throws FevStreamException - If an error occurs on read.
     */
    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException
    {
        // Read the common field ancillary data that all fields have.
        super.readSpecializedData(in);

        // Each reader handles one complete stored layout and fills every field it knows about.
        // Fields a version lacks keep the defaults set here or in the constructor.
        switch (getVersion())
        {
            case 0:
            {
                // version 0 carries no choice data
                this.choices = new ArrayList<FevLocaleMappedText>();
                this.displayPositions = new ArrayList<Integer>();
                break;
            }
            case 1:
            {
                readVersionedSpecializedData_V1(in);
                break;
            }
            case 2:
            {
                readVersionedSpecializedData_V2(in);
                break;
            }
            case 3:
            {
                readVersionedSpecializedData_V3(in);
                break;
            }
            case 4:
            {
                readVersionedSpecializedData_V4(in);
                break;
            }
            case 5:
            {
                readVersionedSpecializedData_V5(in);
                break;
            }
            case 6:
            {
                readVersionedSpecializedData_V6(in);
                break;
            }
            case 7:
            {
                readVersionedSpecializedData_V7(in);
                break;
            }
            case 8:
            {
                readVersionedSpecializedData_V8(in);
                break;
            }
            default:
                Log.fatal("Unknown FevChoiceFieldAncillaryData version: %d", getVersion());
        }
        // whatever was read is now held in the current version's form
        setVersion(CHOICE_FIELD_ANCILLARY_DATA_VERSION);
        // Edit states are never serialized. One fresh state per choice is built here so that
        // choices and choiceEditStates keep the same size, which getIndexFromDisplayPosition
        // checks. Any edit state held before the read is discarded.
        this.choiceEditStates = new ArrayList<FevFieldEditState>();
        for (int choiceIndex = 0; choiceIndex < getChoices().size(); choiceIndex++)
        {
            this.choiceEditStates.add(new FevFieldEditState());
        }
        this.labelEditState = new FevFieldEditState();

        // Versions 7 and 8 may store null fonts. Older versions never touch the fonts, so they
        // keep the constructor defaults.
        if (this.choiceTextFont == null)
        {
            this.choiceTextFont = FevFont.getDefaultFont();
        }
        if (this.labelFont == null)
        {
            this.labelFont = FevFont.getDefaultFont();
        }
    }

    //
    // Reading Method for version 1 of a FevChoiceFieldAncillaryData: this
    // version has no allows-none or show-label flags and no label color.
    //
    private void readVersionedSpecializedData_V1(FevInputStream in)
            throws FevStreamException
    {
      /* 
       * The choices: stored as plain FevStrings and converted to
       * locale mapped text as US English.
       */
        int numberChoices = in.readInt();
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (int i = 0; i < numberChoices; ++i)
        {
            stringChoices.add(FevString.constructFevStringFromInputStream(in));
        }
        this.choices = convertFevStringArrayToLocaleMappedText(stringChoices);

      /*
       * The choice display position as an array of integers, e.g.
       * <code>[3,1,2]</code> says that choice <i>i</i> is displayed at
       * <i>display position</i><code>[i]</code>.
       */
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            // Stored positions are taken as they are and not checked for being a permutation. A
            // position that is missing is only reported when getIndexFromDisplayPosition looks it
            // up.
            this.displayPositions.add(in.readInt());
        }

        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();

        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();

        // this version does not support a chosen-none option
        this.allowsNone = false;

        this.showLabel = false;
        // This version will set the ink color to the default black
        this.labelInkColor = FevColor.getInkColorBlack();
    }


    //
    // Reading Method for version 2 of a FevChoiceFieldAncillaryData: this
    // version adds the allows-none flag.
    //
    private void readVersionedSpecializedData_V2(FevInputStream in)
            throws FevStreamException
    {
      /* 
       * The choices: stored as plain FevStrings and converted to
       * locale mapped text as US English.
       */
        int numberChoices = in.readInt();
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (int i = 0; i < numberChoices; ++i)
        {
            stringChoices.add(FevString.constructFevStringFromInputStream(in));
        }
        this.choices = convertFevStringArrayToLocaleMappedText(stringChoices);

      /*
       * The choice display position as an array of integers, e.g.
       * <code>[3,1,2]</code> says that choice <i>i</i> is displayed at
       * <i>display position</i><code>[i]</code>.
       */
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            this.displayPositions.add(in.readInt());
        }

        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();

        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();

        // support for a chosen-none option
        this.allowsNone = in.readBoolean();

        this.showLabel = false;
        // This version will set the ink color to the default black
        this.labelInkColor = FevColor.getInkColorBlack();
    }

    //
    // Reading Method for version 3 of a FevChoiceFieldAncillaryData: this
    // version adds the showLabel flag.
    //
    private void readVersionedSpecializedData_V3(FevInputStream in)
            throws FevStreamException
    {
      /* 
       * The choices: stored as plain FevStrings and converted to
       * locale mapped text as US English.
       */
        int numberChoices = in.readInt();
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (int i = 0; i < numberChoices; ++i)
        {
            stringChoices.add(FevString.constructFevStringFromInputStream(in));
        }
        this.choices = convertFevStringArrayToLocaleMappedText(stringChoices);

      /*
       * The choice display position as an array of integers, e.g.
       * <code>[3,1,2]</code> says that choice <i>i</i> is displayed at
       * <i>display position</i><code>[i]</code>.
       */
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            this.displayPositions.add(in.readInt());
        }

        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();

        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();

        // support for a chosen-none option
        this.allowsNone = in.readBoolean();

        this.showLabel = in.readBoolean();
        // This version will set the ink color to the default black
        this.labelInkColor = FevColor.getInkColorBlack();
    }

    //
    // Reading Method for version 4 of a FevChoiceFieldAncillaryData.
    // This version adds the label ink color.
    //
    private void readVersionedSpecializedData_V4(FevInputStream in)
            throws FevStreamException
    {
        // The choices: stored as plain FevStrings and converted to
        // locale mapped text as US English.
        int numberChoices = in.readInt();
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (int i = 0; i < numberChoices; ++i)
        {
            stringChoices.add(FevString.constructFevStringFromInputStream(in));
        }
        this.choices = convertFevStringArrayToLocaleMappedText(stringChoices);

        // The choice display position as an array of integers. For example,
        // e.g. [3,1,2] would say that choice <i> is displayed at display 
        // position [i].
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            this.displayPositions.add(in.readInt());
        }
        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();
        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();
        // support for a chosen-none option
        this.allowsNone = in.readBoolean();
        this.showLabel = in.readBoolean();

        // Read in the ink color
        this.labelInkColor =
                FevColor.constructFevColorFromInputStream(in);
    }

    //
    // Reading Method for version 5 of a FevChoiceFieldAncillaryData.
    // This version has the same layout as version 4.
    //
    private void readVersionedSpecializedData_V5(FevInputStream in)
            throws FevStreamException
    {
        // The choices: stored as plain FevStrings and converted to
        // locale mapped text as US English.
        int numberChoices = in.readInt();
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (int i = 0; i < numberChoices; ++i)
        {
            stringChoices.add(FevString.constructFevStringFromInputStream(in));
        }
        this.choices = convertFevStringArrayToLocaleMappedText(stringChoices);

        // The choice display position as an array of integers. For example,
        // e.g. [3,1,2] would say that choice <i> is displayed at display 
        // position [i].
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            this.displayPositions.add(in.readInt());
        }
        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();
        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();
        // support for a chosen-none option
        this.allowsNone = in.readBoolean();
        this.showLabel = in.readBoolean();

        // Read in the ink color
        this.labelInkColor =
                FevColor.constructFevColorFromInputStream(in);
    }

    //
    // Reading Method for version 6 of a FevChoiceFieldAncillaryData.
    // This version adds the none-chosen description.
    //
    private void readVersionedSpecializedData_V6(FevInputStream in)
            throws FevStreamException
    {
        // The choices: stored as plain FevStrings and converted to
        // locale mapped text as US English.
        int numberChoices = in.readInt();
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (int i = 0; i < numberChoices; ++i)
        {
            stringChoices.add(FevString.constructFevStringFromInputStream(in));
        }
        this.choices = convertFevStringArrayToLocaleMappedText(stringChoices);

        // The choice display position as an array of integers. For example,
        // e.g. [3,1,2] would say that choice <i> is displayed at display 
        // position [i].
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            this.displayPositions.add(in.readInt());
        }
        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();
        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();
        // support for a chosen-none option
        this.allowsNone = in.readBoolean();
        this.showLabel = in.readBoolean();

        // Read in the ink color
        this.labelInkColor = FevColor.constructFevColorFromInputStream(in);

        // Read in the none-chosen description
        this.noneChosenDescription = FevString.constructFevStringFromInputStream(in);
    }

    //
    // Reading Method for version 7 of a FevChoiceFieldAncillaryData.
    // This version adds start and end markers, the display style, the
    // choice and label fonts and the checkbox appearance. The choices
    // are still plain FevStrings.
    //
    private void readVersionedSpecializedData_V7(FevInputStream in)
            throws FevStreamException
    {
        // The start and end markers must match the values written by writeSpecializedData.
        in.readMarker((short) 12010);
        // The choices: stored as plain FevStrings and converted to
        // locale mapped text as US English.
        int numberChoices = in.readInt();
        ArrayList<FevString> stringChoices = new ArrayList<FevString>();
        for (int i = 0; i < numberChoices; ++i)
        {
            stringChoices.add(FevString.constructFevStringFromInputStream(in));
        }
        this.choices = convertFevStringArrayToLocaleMappedText(stringChoices);

        // The choice display position as an array of integers. For example,
        // e.g. [3,1,2] would say that choice <i> is displayed at display 
        // position [i].
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            this.displayPositions.add(in.readInt());
        }
        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();
        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();
        // support for a chosen-none option
        this.allowsNone = in.readBoolean();
        this.showLabel = in.readBoolean();

        // Read in the ink color
        this.labelInkColor = FevColor.constructFevColorFromInputStream(in);

        // Read in the none-chosen description
        this.noneChosenDescription = FevString.constructFevStringFromInputStream(in);

        // Read the display style, the fonts and the checkbox appearance
        this.choiceStyle = in.readInt();
        // The fonts and checkbox appearance may be null here. Only the fonts are replaced by
        // defaults afterwards in readSpecializedData.
        this.choiceTextFont = in.readPossiblyNullFevFont();
        this.labelFont = in.readPossiblyNullFevFont();

        this.checkColor = in.readPossiblyNullFevColor();
        this.checkBoxFill = in.readPossiblyNullFevFill();
        this.checkBoxStroke = in.readPossiblyNullFevStroke();
        in.readMarker((short) 12011);
    }

    /**
     * Convert an FevString array into a list of locale mapped texts using locale
     * US English.
     *
     * @param stringChoices the choice strings
     * @return the choices as locale mapped texts
     */
    private ArrayList<FevLocaleMappedText> convertFevStringArrayToLocaleMappedText(ArrayList<FevString> stringChoices)
    {
        ArrayList<FevLocaleMappedText> updatedChoices = new ArrayList<FevLocaleMappedText>();

        for (FevString text : stringChoices)
        {
            // Each old plain string becomes a map holding only a US English entry, so other
            // locales fall back to it through getChoices.
            FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
            localeMappedText = localeMappedText.addLocaleText(FevLocale.getUSEnglish(), text);
            updatedChoices.add(localeMappedText);
        }
        return updatedChoices;
    }


    private void readVersionedSpecializedData_V8(FevInputStream in)
            throws FevStreamException
    {
        in.readMarker((short) 12010);

        // The choices are stored as locale mapped texts.
        int numberChoices = in.readInt();
        this.choices = new ArrayList<FevLocaleMappedText>();
        for (int i = 0; i < numberChoices; ++i)
        {
            // From version 8 on, each choice is stored as a full locale map rather than a single
            // string.
            choices.add(new FevLocaleMappedText(in));
        }

        // The choice display position as an array of integers. For example,
        // e.g. [3,1,2] would say that choice <i> is displayed at display 
        // position [i].
        this.displayPositions = new ArrayList<Integer>();
        for (int i = 0; i < numberChoices; ++i)
        {
            this.displayPositions.add(in.readInt());
        }
        // whether the field is a single choice field or not
        this.singleChoice = in.readBoolean();
        // the number of columns to use when displaying the choice vector
        this.numberColumns = in.readInt();
        // support for a chosen-none option
        this.allowsNone = in.readBoolean();
        this.showLabel = in.readBoolean();

        // Read in the ink color
        this.labelInkColor = FevColor.constructFevColorFromInputStream(in);

        // Read in the none-chosen description
        this.noneChosenDescription = FevString.constructFevStringFromInputStream(in);

        // Read the display style, the fonts and the checkbox appearance
        this.choiceStyle = in.readInt();
        this.choiceTextFont = in.readPossiblyNullFevFont();
        this.labelFont = in.readPossiblyNullFevFont();

        this.checkColor = in.readPossiblyNullFevColor();
        this.checkBoxFill = in.readPossiblyNullFevFill();
        this.checkBoxStroke = in.readPossiblyNullFevStroke();
        in.readMarker((short) 12011);
    }

    /**
     * writeSpecializedData()
     * <p/>
     * Implements the <i>write</i> method for this data. This looks a lot like
     * the <code>read</code> method, but it wouldn't make any sense to factor
     * the two in the same method because the "protocol" on how the
     * bytes are laid out is specifically a read protocol. <b>Pay attention
     * to have your code match as you add more into the byte stream! </b>
     *
     * @param out - The stream into which we dump our data.
     * @throws FevStreamException - If the client encounters an error upon
     *                            attempted write to the argument stream.
     */
    @Override
    protected void writeSpecializedData(FevOutputStream out)
            throws FevStreamException
    {
        // Write out all the fields that are common to all fields.
        super.writeSpecializedData(out);

        // The write order here must match readVersionedSpecializedData_V8 field by field. That
        // includes the two markers, which must have the same values in both places.
        out.writeMarker((short) 12010);

        // The choices: the number of choices, then each
        // choice as locale mapped text.
        out.writeInt(this.choices.size());
        for (FevLocaleMappedText localeMappedText : this.choices)
        {
            localeMappedText.write(out);
        }

        // The choice display position as an array of integers. For example,
        // e.g. [3,1,2] would say that choice <i> is displayed at display
        // position [i].
        for (Integer integerIndex : this.displayPositions)
        {
            // No count is written ahead of the positions. The reader takes as many entries as
            // there are choices, so displayPositions must hold exactly one entry per choice or
            // every later field is read out of step.
            out.writeInt(integerIndex);
        }
        // whether the field is a single choice field or not
        out.writeBoolean(singleChoice);
        // the number of columns to use when displaying the choice vector
        out.writeInt(this.numberColumns);
        // whether none may be chosen
        out.writeBoolean(this.allowsNone);
        out.writeBoolean(this.showLabel);

        // labelInkColor and noneChosenDescription are written without a null marker. A null in
        // either throws here, unlike the possibly-null font, color, fill and stroke below.
        this.labelInkColor.write(out);

        this.noneChosenDescription.write(out);

        // From here on the layout is only understood by the version 7 and 8 readers, which read
        // these fields in this order.
        out.writeInt(this.choiceStyle);
        out.writePossiblyNullFevFont(this.choiceTextFont);
        out.writePossiblyNullFevFont(this.labelFont);

        out.writePossiblyNullFevColor(this.checkColor);
        out.writePossiblyNullFevFill(this.checkBoxFill);
        out.writePossiblyNullFevStroke(this.checkBoxStroke);
        out.writeMarker((short) 12011);
    }

    /**
     * constructFevChoiceFieldAncillaryDataFromInputStream()
     * <p/>
     *
     * @param owner the owner of this ancillary data being constructed.
     * @param in    - The byte stream containing our archived ourselves.
     * @return an instance of <code>FevChoiceFieldAncillaryData</code>
     *         that has loaded its data from the stream <code>in</code>.
     * @throws FevStreamException - If an error occurs upon read.
     */
    public static FevChoiceFieldAncillaryData constructFevChoiceFieldAncillaryDataFromInputStream(FevChoice owner, FevInputStream in)
            throws FevStreamException
    {
        FevChoiceFieldAncillaryData ancillaryData =
                new FevChoiceFieldAncillaryData(owner);
        ancillaryData.read(in);
        return ancillaryData;
    }


    /**
     * Returns the static message script containing strings
     * specific to the choice field ancillary data.
     *
     * @return The choice field ancillary data message script.
     */
    public static FevString getStaticMessageScript()
    {
        // The script defines the keys "default choice prefix", "unsetChoiceText" and the backtick
        // choice texts used by this class.
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        // This must equal the layout name in MESSAGE_SCRIPT, or the message lookups for the
        // default prefix, the unset text and backtick choices find nothing.
        return "ChoiceAncillaryDataMessages";
    }


    /**
     * Implementation for the addSpecializedJSONEncoding method, which encodes
     * choice field ancillary data specific data to a JSON value.
     *
     * @param jsonObjectValue The JSON data to be added to. Should be non-null.
     */
    @Override
    public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue)
    {
        // Choice names are encoded in internal order. "display_positions" is parallel to them, so
        // a reader must apply the permutation to get display order.
        final FevJSONArrayValue choiceArray = new FevJSONArrayValue();
        for (FevLocaleMappedText choiceLocaleMappedText : this.choices)
        {
            FevJSONObjectValue translatedNames = choiceLocaleMappedText.encodeToJSON();
            choiceArray.add(translatedNames);
        }
        jsonObjectValue.add("choice_names", choiceArray);

        final FevJSONArrayValue displayPositionJSONArray = new FevJSONArrayValue();
        for (Integer orderIndex : this.displayPositions)
        {
            displayPositionJSONArray.add(new FevJSONNumberValue(orderIndex.intValue()));
        }
        jsonObjectValue.add("display_positions", displayPositionJSONArray);

        // The none-chosen description is encoded as a US English entry. Columns, style, fonts and
        // checkbox appearance are not part of this encoding.
        FevLocaleMappedText notChosenLocaleMappedText = new FevLocaleMappedText();
        notChosenLocaleMappedText = notChosenLocaleMappedText.addLocaleText(FevLocale.getUSEnglish(), this.noneChosenDescription);
        jsonObjectValue.add("non_chosen_description", notChosenLocaleMappedText.encodeToJSON());

        // The key "non_chosen_description" above is spelled this way, and JSON readers must use it
        // as written.
        jsonObjectValue.add("allows_none", this.allowsNone);

        jsonObjectValue.add("single_choice", this.singleChoice);

        jsonObjectValue.add("show_label", this.showLabel);

    }
}
