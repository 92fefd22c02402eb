/*
 * Adds a Void button to the data entry form set for transactions and keeps it visible only while
 * an existing (not new) form is being edited. setupSpecialButtons creates the button hidden.
 * enterEditingState and enterDisplayState then switch its visibility, and
 * removeSpecialDoubleClickPanels disposes it. The class also turns off reactivation, always asks
 * for void confirmation, and supplies the two confirmation memo layout IDs along with static memo
 * scripts whose layout names match those IDs. Visibility of three drawer groups is decided from
 * the lock flag and the period status; every other group is left to the superclass.
 */
package com.lanrevel.fevgdi.formset;

import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;

public class FevTransactionDataEntryFormSet extends FevDataEntryFormSet
{
	/**
	 * Stays null until setupSpecialButtons runs, which is why getMinimumWidth, enterDisplayState
	 * and the new-form branch of enterEditingState check for null.
	 */
	private FevTextButton voidButton;

	public FevTransactionDataEntryFormSet(FevDataEntryFormSetSelectionPage parent,FevPoint position)
	{
		super(parent,position);
	}

	public FevTransactionDataEntryFormSet(FevReportStack parent,FevDataFormSpec dataFormSpec,FevPoint position)
	{
		super(parent,dataFormSpec,position);
	}

	/**
	 * The label comes from the "VoidButtonText" key of this set's message layout, and the button
	 * is given the void command event and the top member's clerk.
	 */
	protected void setupSpecialButtons(int buttonPanelY)
	{
		FevTopLevelDataEntryFormPanel topMember = getTopMember();
		FevClerk topMemberClerk = topMember.getFevClerk();

		// void command
		FevEvent voidEvent = new FevCommandEvent(FevEvent.COMMAND_VOID);

		voidButton = new FevTextButton
		(
			this,
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"VoidButtonText"),
			FevColor.getDataEntryFormPageHeaderButtonColor(),
			voidEvent,
			topMemberClerk
		);
		voidButton.setTextFont(getButtonFont());
		voidButton.setButtonName("Data Entry Form Set: Void Button");

		// The horizontal position comes from getVoidButtonX, and the vertical position is the
		// button panel row passed in by the caller.
		int voidButtonX = getVoidButtonX();
		voidButton.setPosition(voidButtonX,buttonPanelY);
		// The button starts hidden; only enterEditingState makes it visible.
		voidButton.setVisible(false);
	}

	protected void removeSpecialDoubleClickPanels()
	{
		voidButton.actualDispose();
	}

	/**
	 * Always false, so reactivation is refused whatever state the form is in.
	 */
	protected boolean allowsReactivation()
	{
		return false;
	}

	/**
	 * Reserves a 10-pixel margin, and also the button's width once the button exists. For example,
	 * a base width of 300 with an 80-pixel button gives 390, or 310 before setup.
	 */
	public int getMinimumWidth()
	{
		if (voidButton == null) return super.getMinimumWidth() + 10;
		return super.getMinimumWidth() + voidButton.getWidth() + 10;
	}

	public void enterEditingState()
	{
		super.enterEditingState();
		// The button is shown only when the top-level form is not new; a new form hides it again.
		if (!getTopLevelDataEntryForm().isNewForm())
		{
			voidButton.setVisible(true);
		}
		else if (voidButton != null)
		{
			voidButton.setVisible(false);
		}
	}

	public void enterDisplayState()
	{
		super.enterDisplayState();
		if (voidButton != null) voidButton.setVisible(false);
	}

	public boolean voidRequiresConfirmation()
	{
		return true;
	}

	public String getPostConfirmationMemoID()
	{
		return "transactionPostConfirmationMemo";
	}

	public String getVoidConfirmationMemoID()
	{
		return "transactionVoidConfirmationMemo";
	}

	protected FevString getHeaderText()
	{
		// The header is cached in the inherited headerText field, so proxies are replaced only on
		// the first call and later proxy changes do not appear until headerText is cleared.
		if (headerText == null)
		{
			headerText =
					FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(),"TransactionDataEntryFormHeader",getProxyMap());
		}
		return headerText;
	}

	/**
	 * The layout name in this script equals the ID returned by getPostConfirmationMemoID, and the
	 * void script likewise matches getVoidConfirmationMemoID.
	 */
	private static final String MEMO_SCRIPT_TRANSACTION_POST_CONFIRMATION =
			"^layout:transactionPostConfirmationMemo^^view:memo^^group:body:indent;3:backgroundColor;transparent^To  : ^Director:DirectorName:salutation^ \nFrom: ^Vemp:vempDepartment:random:Filing Department^ \nSubject: The code ~form code~ has been reserved by another Director \n\nI'm terribly sorry but according to your standing orders I cannot reserve\nthe code for you because it has already been reserved by ~reserver~.^/group^^/view^^/layout^";

	private static final String MEMO_SCRIPT_TRANSACTION_VOID_CONFIRMATION =
			"^layout:transactionVoidConfirmationMemo^^view:memo^^group:body:indent;3:backgroundColor;transparent^\nTo:     ^Director:DirectorName:salutation^ \nFrom:   ^Vemp:vempDepartment:random:Filing Department^ \nSubject:Your instructions to void a ~form name~ form  \n\nPlease confirm that this form is to be voided.^/group^^/view^^/layout^";

	/**
	 * Each call wraps the constant script in a fresh FevString.
	 */
	public static FevString getStaticMemoScriptTransactionPostConfirmation()
	{
		return new FevString(MEMO_SCRIPT_TRANSACTION_POST_CONFIRMATION);
	}

	public static FevString getStaticMemoScriptTransactionVoidConfirmation()
	{
		return new FevString(MEMO_SCRIPT_TRANSACTION_VOID_CONFIRMATION);
	}

	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,String proxyName)
	{
		return super.getProxyFromLayoutableObject(parseContext,proxyName);
	}

	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,String groupID)
	{
		// Group IDs are compared without regard to case. drawer_locked also requires isLocked,
		// while the two period groups depend only on the period status code.
		if (groupID.equalsIgnoreCase("drawer_locked"))
		{
			return isLocked() && getPeriodStatus() == 100;
		}
		else if (groupID.equalsIgnoreCase("drawer_in_previous_period"))
		{
			return getPeriodStatus() == 101;
		}
		else if (groupID.equalsIgnoreCase("drawer_in_future_period"))
		{
			return getPeriodStatus() == 102;
		}
		return super.getGroupVisibilityFromLayoutableObject(parseContext,groupID);
	}
}
