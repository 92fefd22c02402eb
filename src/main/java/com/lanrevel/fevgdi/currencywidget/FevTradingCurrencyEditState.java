package com.lanrevel.fevgdi.currencywidget;

import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.object.FevObject;

//  Edit state of a trading currency: the exchange rate field state and the current currency page.
public class FevTradingCurrencyEditState extends FevObject{

	/**
	 * This is shared with the trading currency that created the state; the constructor stores the
	 * reference it is given.
	 */
	private FevValueFieldEditState valueFieldEditState;

	private int currentPageIndex = -1;

	public FevTradingCurrencyEditState(
			FevValueFieldEditState valueFieldEditState,
			int currentPageIndex) {
		super();
		this.valueFieldEditState = valueFieldEditState;
		this.currentPageIndex = currentPageIndex;
	}

	public FevValueFieldEditState getValueFieldEditState() {
		return valueFieldEditState;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

}
