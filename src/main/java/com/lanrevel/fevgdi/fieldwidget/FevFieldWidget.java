/*
 * Defines the abstract base for draggable field widgets, each standing for one FevType, that
 * perform a subclass-defined operation through doOperation once dragged far enough from where they
 * were locked down. The constructor sizes the widget from its type and attaches a
 * FevFieldWidgetClerk, and the type also paints it. setLockDownPosition records the anchor that
 * isDroppable and tearOffField measure against, and restoreFieldWidgetPositions asks the master
 * form's panel to lay the widgets out again. displayBriefingText maps the type's constant to a
 * layout ID and shows the matching briefing memo, whose scripts are held here as static strings
 * with getters.
 */
package com.lanrevel.fevgdi.fieldwidget;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.clerk.FevFieldWidgetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public abstract class FevFieldWidget extends FevLayoutClerkedPanel
{
	/**
	 * Distance in pixels, on either axis, that a widget must move from its lock-down position
	 * before it counts as droppable.
	 */
	public static final int TEAR = 150;
	/**
	 * Floor for the widget width in nominal characters, applied in setSizeFromType before
	 * conversion to pixels.
	 */
	private static final int MINIMUM_WIDGET_WIDTH_IN_CHARACTERS = 20;

	private FevType fevType;
	private FevMasterForm parentMasterForm;
	private FevString description;

	/**
	 * Anchor recorded by setLockDownPosition; the tear test compares the current position against
	 * it, so it must be set before isDroppable or tearOffField is called.
	 */
	protected FevPoint lockDownPosition;
	/**
	 * Pixel size last computed from the type, kept so restoreSize can return the widget to it
	 * after any resizing.
	 */
	protected FevDimension savedSize;

	/**
	 * The constructor assigns fevType before calling setSizeFromType, which reads it; the ID
	 * string embeds the description so the widget can be told apart from its siblings.
	 */
	public FevFieldWidget(FevClerkedPanel parent,
						  FevMasterForm parentMasterForm,
						  FevType fevType,
						  FevString description)
	{
		super(parent);
		this.parentMasterForm = parentMasterForm;
		this.fevType = fevType;
		this.description = description;
		setOpaque(true);
		setBorderStroke(new FevStroke(2.0f, FevColor.getCreateFieldWidgetBorderColor()));
		setSizeFromType();
		setFevClerk(new FevFieldWidgetClerk(this));
		setIDString(FevString.format("Field Widget: %s", description));
	}

	/**
	 * Takes the type's text size in nominal characters, applies resize(0, 1), then raises any
	 * width below the floor. For example, a width of 8 becomes 20 with its height kept, and only
	 * then is the result converted to pixels.
	 */
	public void setSizeFromType()
	{
		FevDimension sizeInCharacters = fevType.getFieldWidgetTextSizeInCharacters();
		sizeInCharacters = sizeInCharacters.resize(0, 1);
		if (sizeInCharacters.getWidth() < MINIMUM_WIDGET_WIDTH_IN_CHARACTERS)
		{	sizeInCharacters = new FevDimension(MINIMUM_WIDGET_WIDTH_IN_CHARACTERS,
													sizeInCharacters.getHeight());
		}
		// savedSize and the current size are set from the same value, so restoreSize returns to
		// exactly this size.
		savedSize = FevFont.convertDimensionInNominalCharactersToPixels(sizeInCharacters);
		setSize(savedSize);
	}

	public FevType getFevType()
	{	return fevType;
	}

	/**
	 * Text form of the widget's type, as produced by the type itself.
	 */
	public FevString getTypeDesc()
	{	return getFevType().toFevString();
	}

	public FevMasterForm getParentMasterForm()
	{	return parentMasterForm;
	}

	/**
	 * Returns the clerked parent as a master form panel; a parent of any other type is reported
	 * through Log.fatal before the cast.
	 */
	public FevMasterFormPanel getMasterFormPanel()
	{	if(!(fevGDIParentClerked instanceof FevMasterFormPanel))
			Log.fatal("Expecting FevMasterFormPanel. Found: %s", fevGDIParentClerked.getClass());
		return (FevMasterFormPanel)fevGDIParentClerked;
	}

	public void setDescription(FevString description)
	{	this.description = description;
	}

	public FevString getDescription()
	{	return description;
	}

	/**
	 * Subclasses supply the colors used for the docked text, for the widget while dragged, and for
	 * the widget once droppable.
	 */
	public abstract FevColor getDockedFontColor();
	public abstract FevColor getDraggingColor();
	public abstract FevColor getDroppableColor();

	/**
	 * Call this when the widget settles in its docked place, because the tear test measures from
	 * the position captured here.
	 */
	public void setLockDownPosition() {lockDownPosition = getPosition();}

	/**
	 * Repositions through the parent master form's panel rather than moving this widget alone.
	 */
	public void restoreFieldWidgetPositions()
	{	FevMasterFormPanel masterMainFormPanel = parentMasterForm.getMasterFormPanel();
		masterMainFormPanel.positionCreateFieldWidgets();
	}

	/**
	 * Droppability depends only on the distance from the lock-down position, not on what lies
	 * under the widget.
	 */
	@Override
	public boolean isDroppable()
	{	return isBeyondTearDistance();
	}

	/**
	 * True when either axis moved more than TEAR pixels. With an anchor at (100, 100), a position
	 * of (260, 120) gives dx 160 > 150, so true, while (240, 240) gives 140 on both axes and is
	 * false. The comparison is strict, so exactly 150 is not enough.
	 */
	protected boolean isBeyondTearDistance()
	{	int x = getX();
		int y = getY();
		return (Math.abs(x - lockDownPosition.getX()) > TEAR ||
				Math.abs(y - lockDownPosition.getY()) > TEAR);
	}

	/**
	 * Runs the subclass operation only when the widget has been dragged past the tear distance;
	 * otherwise nothing happens.
	 */
	public void tearOffField()
	{	if(isDroppable())
			doOperation();
	}
	/**
	 * Resets to the size last computed in setSizeFromType without re-reading the type.
	 */
	public void restoreSize() { setSize(savedSize); }

	/**
	 * Subclass action performed once the widget is torn off.
	 */
	protected abstract void doOperation();

	/**
	 * Drawing is left to the field type, which receives this widget as its target.
	 */
	@Override
	public void paintFevPanel(FevG2D g2D)
	{	fevType.paintFieldWidget(g2D, this);
	}

	/**
	 * Chooses the memo layout ID from the type constant, and each ID matches the layout tag of one
	 * briefing script below. A constant with no case is reported through Log.fatal.
	 */
	public void displayBriefingText()
	{	int typeConstant = this.fevType.getTypeConstant();
    String memoID;
		switch(typeConstant)
		{
			case 50:	{	memoID = "TextFieldBriefing"; break;}
			case 58:	{	memoID = "PatternTextFieldBriefing"; break;}
			case 33:	{	memoID = "DescriptionFieldBriefing"; break;}
			case 10:	{	memoID = "QuantityFieldBriefing"; break;}
      case 37:  {   memoID = "DateFieldBriefing"; break;}
      case 36:  {   memoID = "ActionFieldBriefing"; break;}
      case 41:  {   memoID = "FormReferenceFieldBriefing"; break;}
      case 35:  {   memoID = "ChoiceFieldBriefing"; break;}
      case 40:  {   memoID = "DetailLinesFieldBriefing"; break;}
			default: { Log.fatal("Unknown type constant for field widget: %d", typeConstant); memoID = null;}
		}
    // The memo is built for this widget, displayed, and then placed on its layer; the master form
    // panel's off-screen buffers are invalidated afterwards.
    FevLayoutMemo memo = new FevLayoutMemo(this, memoID);
    FevLocalMain.getLocalMain().getFevOffice().displayMemo(memo, 13);
    FevLocalMain.getLocalMain().getFevOffice().setLayer(memo, 4500);
    getMasterFormPanel().invalidateAllOffScreenBuffers();
	}

    /**
     * Briefing scripts share one markup: a layout tag naming the ID used in displayBriefingText, a
     * memo view, and a body group indented by 3 with a transparent background, all closed in
     * reverse order.
     */
    public static String MEMO_SCRIPT_TEXT_FIELD_WIDGET_BRIEFING =
  	"^layout:TextFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
  	"Text Field\n" +
  	"----------\n" +
  	"\n" +
  	"Drag this widget with the RIGHT button onto the form\n" +
  	"to create a Text field.\n" +
  	"\n" +
  	"Text fields have two main usages:\n" +
  	"  i) titles and instructions - these are fixed text that are\n" +
  	"       essentially part of the form and cannot be changed\n" +
  	"       during data entry.\n" +
  	"  ii) notes - this is paragraph data entered during\n" +
  	"       data entry. \n" +
  	"\n" +
  	"\n" +
  	" ^/group^^/view^^/layout^";

  /**
   * Each getter wraps its script in a new FevString on every call.
   */
  public static FevString getStaticMemoScriptTextFieldWidgetBriefing()
  {	return new FevString(MEMO_SCRIPT_TEXT_FIELD_WIDGET_BRIEFING);
  }

  public static String MEMO_SCRIPT_DESCRIPTION_FIELD_WIDGET_BRIEFING =
  	"^layout:DescriptionFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
  	"Description Field\n" +
  	"-----------------\n" +
  	"\n" +
  	"Drag this widget with the RIGHT button onto the form\n" +
  	"to create a Description field.\n" +
  	"\n" +
  	"Description fields are single lines of text. They are\n" +
  	"normally used for names and similar data.\n" +
  	"By clicking on the field when it is on the form\n" +
  	"you can set the label. You can also\n" +
  	"set attributes such as the maximum length, upper case etc.\n" +
  	"^/group^^/view^^/layout^";

  public static FevString getStaticMemoScriptDescriptionFieldWidgetBriefing()
  {	return new FevString(MEMO_SCRIPT_DESCRIPTION_FIELD_WIDGET_BRIEFING);
  }

  public static String MEMO_SCRIPT_PATTERN_TEXT_FIELD_WIDGET_BRIEFING =
  	"^layout:PatternTextFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
  	"Pattern Text Field\n" +
  	"------------------\n" +
  	"\n" +
  	"Drag this widget with the RIGHT button onto the form\n" +
  	"to create a Pattern Text field.\n" +
  	"\n" +
  	"Pattern text fields are used for text with fixed formats,\n" +
  	"such as phone numbers, postal codes, social security numbers, etc.\n" +
  	"By clicking on the field when it is on the form\n" +
  	"you can set the label and other field properties.\n" +
  	"\n" +
  	"A pattern text field can have several parts that can be named.\n" +
  	"For example a phone number could have area-code, extension etc.\n" +
  	"Each part has an edit mask that controls whether a character\n" +
  	"position is alphabetic or numeric e.g. AAA#\n" +
  	"Pattern text fields are always upper case. \n" +
  	"^/group^^/view^^/layout^";

  public static FevString getStaticMemoScriptPatternTextFieldWidgetBriefing()
  {	return new FevString(MEMO_SCRIPT_PATTERN_TEXT_FIELD_WIDGET_BRIEFING);
  }

	public static String MEMO_SCRIPT_QUANTITY_FIELD_WIDGET_BRIEFING =
		"^layout:QuantityFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
		"Quantity Field\n" +
		"--------------\n" +
		"\n" +
		"Drag this widget with the RIGHT button onto the form\n" +
		"to create a Quantity field.\n" +
		"\n"+
		"Quantity fields are numeric information. They have two\n" +
		"main parts. The number part which is the value. You\n" +
		"can set the number of decimal places and the maximum\n" +
		"number of digits. You can also set the sign type to\n" +
		"make it a minus sign, parenthesis, DR/CR etc. \n" +
		"The other part is the unit. Each quantity is an amount of\n" +
		"units. Quite often this is your home currency. However it can\n" +
		"be any one of the hundreds of units stored in formever such\n" +
		"as feet, meters, acres, ounces, kilograms etc. It can be a 'rate'\n" +
		"which is a currency/unit e.g. $/hour or $/ton.\n" +
		"All of the arithmetic on quantities must be done so that the resulting\n" +
		"units make sense. e.g. $/hour multiplied by hours results in $\n" +
		" However $ multiplied by $ has no meaning and is never offered as a possibility\n" +
		"when choosing what quantity to multiply a $ amount by.\n" +
		"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptQuantityFieldWidgetBriefing()
	{	return new FevString(MEMO_SCRIPT_QUANTITY_FIELD_WIDGET_BRIEFING);
	}

	public static String MEMO_SCRIPT_DATE_FIELD_WIDGET_BRIEFING =
		"^layout:DateFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
		"Date Field\n" +
		"----------\n" +
		"\n" +
		"Drag this widget with the RIGHT button onto the form\n" +
		"to create a Date field.\n" +
		"\n" +
		"Date fields store dates. You can specify\n" +
		"the input format e.g. DD/MM/YY or YYYY/MM/DD etc.\n" +
		"When doing data entry typing an 'e' will set it to\n" +
		"the last day of the current accounting period, a 'b'\n" +
		"will set it to the first.\n" +
		"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptDateFieldWidgetBriefing()
	{	return new FevString(MEMO_SCRIPT_DATE_FIELD_WIDGET_BRIEFING);
	}

	/**
	 * The action briefing carries only its title inside the same tags.
	 */
	public static String MEMO_SCRIPT_ACTION_FIELD_WIDGET_BRIEFING =
		"^layout:ActionFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
		"Action Field\n" +
		"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptActionFieldWidgetBriefing()
	{	return new FevString(MEMO_SCRIPT_ACTION_FIELD_WIDGET_BRIEFING);
	}

	public static String MEMO_SCRIPT_FORM_REFERENCE_FIELD_WIDGET_BRIEFING =
		"^layout:FormReferenceFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
		"Form Reference Field\n" +
		"--------------------\n" +
		"\n" +
		"Drag this widget with the RIGHT button onto the form\n" +
		"to create a Form Reference field.\n" +
		"\n" +
		"This is an important field type in Formever as it\n" +
		"allows forms to reference other forms.\n" +
		"For example a time sheet would commonly reference\n" +
		"an employee form.\n" +
		"By clicking on the field you can set the form that is\n" +
		"referenced and a description from that form that will\n" +
		"be shown when a valid form is selected. For example\n" +
		"you could reference an employee form and display the\n" +
		"employee name when you enter a valid employee code.\n" +
		"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptFormReferenceFieldWidgetBriefing()
	{	return new FevString(MEMO_SCRIPT_FORM_REFERENCE_FIELD_WIDGET_BRIEFING);
	}

	public static String MEMO_SCRIPT_CHOICE_FIELD_WIDGET_BRIEFING =
		"^layout:ChoiceFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
		"Choice Field\n" +
		"------------\n" +
		"\n" +
		"Drag this widget with the RIGHT button onto the form\n" +
		"to create a Choice field.\n" +
		"\n" +
		"A choice field is a set of choices that can be\n" +
		"chosen at data entry time .\n" +
		"You can set the choice descriptions and other\n" +
		"attributes such as whether multiple choices are\n" +
		"allowed, whether no choice chosen is allowed etc.\n" +
		"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptChoiceFieldWidgetBriefing()
	{	return new FevString(MEMO_SCRIPT_CHOICE_FIELD_WIDGET_BRIEFING);
	}

	public static String MEMO_SCRIPT_DETAIL_LINES_FIELD_WIDGET_BRIEFING =
		"^layout:DetailLinesFieldBriefing^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n" +
		"Detail Lines Field\n" +
		"------------------\n" +
		"\n" +
		"Drag this widget with the RIGHT button onto the form\n" +
		"to create a Detail Lines field.\n" +
		"\n" +
		"Detail lines are a list of what are essentially are\n" +
		"small forms. There is no limit to the number of\n" +
		"forms that can be entered during data entry.\n" +
		"When you click on this field you can set header\n" +
		"lines for column titles and the number of lines\n" +
		"that are shown at a time.\n" +
		"When you further click on this field you can click down to\n" +
		"setting fields on the lines which is done with\n" +
		"widgets just as you put fields onto the main form.\n" +
		"^/group^^/view^^/layout^";

	/**
	 * Message layout for field widgets, looked up by the ID from getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT =
		"^layout:FieldWidgetMessages^" +
		"^view:messages^" +
		"^message:message name:message text with ~subs~^" +
		"^/view^" +
		"^/layout^";

	public static FevString getStaticMemoScriptDetailLinesFieldWidgetBriefing()
	{	return new FevString(MEMO_SCRIPT_DETAIL_LINES_FIELD_WIDGET_BRIEFING);
	}

	public static FevString getStaticMessageScript()
	{	return new FevString(MESSAGE_SCRIPT);
	}
	/**
	 * Must equal the layout tag in MESSAGE_SCRIPT for the lookup to match.
	 */
	public static String getMessageLayoutID() {return "FieldWidgetMessages";}
}
