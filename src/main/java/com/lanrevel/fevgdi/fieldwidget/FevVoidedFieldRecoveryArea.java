/*
 * Provides a fixed label inside the field waste basket onto which voided field panels are dragged
 * to bring them back. Its colors, position and size of 80 by 10 nominal characters are set once in
 * the constructor, and its text comes from its own message script through getMessageLayoutID. A
 * drop hands the field panel to the parent waste basket for restoring and then repaints the master
 * form panel.
 */
package com.lanrevel.fevgdi.fieldwidget;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevVoidedFieldRecoveryArea extends FevLabel
{	private static final int RECOVERY_AREA_WIDTH_IN_CHARACTERS = 80;
	private static final int RECOVERY_AREA_HEIGHT_IN_CHARACTERS = 10;
	private static final int RECOVERY_AREA_X = 50;
	private static final int RECOVERY_AREA_Y = 150;

	public FevVoidedFieldRecoveryArea(FevFieldWasteBasket fieldWasteBasket)
	{	super(fieldWasteBasket);
		setBackgroundColor(FevColor.getRecycleBinRecoveryAreaBackgroundColor());
		FevFont font = this.getFont().getCopyWithChangedColor(FevColor.getRecycleBinRecoveryAreaTextColor());
		setFont(font);
		// The text resolves against the RecoveryAreaText entry under this class's message layout
		// ID, which is defined in MESSAGE_SCRIPT below.
		FevString recoveryAreaText =
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "RecoveryAreaText");
		setText(recoveryAreaText);
		setBorderStroke(new FevStroke(1.0f, FevColor.getRecycleBinRecoveryAreaBorderColor()));
		setPosition(RECOVERY_AREA_X, RECOVERY_AREA_Y);
		setSizeInNominalCharacters(new FevDimension(RECOVERY_AREA_WIDTH_IN_CHARACTERS,
													RECOVERY_AREA_HEIGHT_IN_CHARACTERS));
		// The size is set before the text is fitted with the 20, 20 arguments, since the fitting
		// works to the label's size.
		this.sizeTextToLabelSizeAndCenterVertically(20, 20);
	}

	/**
	 * The parent must be a FevFieldWasteBasket; anything else is reported through Log.fatal before
	 * the cast.
	 */
	public FevFieldWasteBasket getFieldWasteBasket()
	{	FevClerkedPanel parentClerkedPanel = getFevGDIParent();
		if(!(parentClerkedPanel instanceof FevFieldWasteBasket))
			Log.fatal("Expecting FevFieldWasteBasket found %s.", parentClerkedPanel.getClass());
		return (FevFieldWasteBasket)parentClerkedPanel;
	}

	/**
	 * Accepts any dropping panel; the type check is made later, in drop.
	 */
	@Override
	public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel)
	{	return true;
	}

	/**
	 * Only FevFieldPanel drops are expected. After the waste basket restores the field, the master
	 * form panel is repainted so the field shows there again.
	 */
	@Override
	protected void drop(FevPanel panel)
	{	if(!(panel instanceof FevFieldPanel))
			Log.fatal("Expecting FevFieldPanel. Found: %s", panel.getClass());
		FevFieldPanel fieldPanel = (FevFieldPanel)panel;
		getFieldWasteBasket().restoreFieldPanelToMasterFormPanel(fieldPanel);
        getFieldWasteBasket().getParentMasterFormPanel().repaint();
	}

    private static final String MESSAGE_SCRIPT =
      "^layout:RecycleBinRecoveryAreaMessages^" +
      "^view:messages^" +
      "^message:RecoveryAreaText:Drag voided fields here \n to recover them.^" +
      "^/view^" +
      "^/layout^";

    public static FevString getStaticMessageScript()
    {	return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must equal the layout tag in MESSAGE_SCRIPT, or the constructor's text lookup would not
     * match.
     */
    public static String getMessageLayoutID() {return "RecycleBinRecoveryAreaMessages";}
}
