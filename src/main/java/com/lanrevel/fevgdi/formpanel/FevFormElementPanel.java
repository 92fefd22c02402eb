package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.FevAncillaryData;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Abstract base class for panels containing FevFormElement.
 */

public abstract class FevFormElementPanel 
		extends FevLayoutClerkedPanel
	{
	/**
	 * Used to define FevStroke for drawing of focus rectangles.
	 */
	public static final int FRAME_THICKNESS = 2;

	/**
	 * Used to define rectangle for drawing focus rectangle around panel.
	 */
	public static final int FRAME_DX = 2;

	/**
	 * Used to define rectangle for drawing focus rectangle around panel.
	 */
	public static final int FRAME_DY = 3;

	/**
	 * FevFormElement contained in this FevFormElementPanel.
	 */
	private FevFormElement formElement;

	/**
	 * The widget gap between displayed fields and labels.
	 */
	final static int WIDGET_GAP_IN_CHARACTERS = 1;

	/**
	 * The horizontal widget gap between displayed fields and labels when
	 * no we are laying out horizontally
	 */
	final static int WIDGET_HORIZONTAL_GAP_IN_CHARACTERS = 6;

	/**
	 *  Y position of first fev display panel in forms, in terms of characters.
	 */
	final static int WIDGET_START_Y_POSITION_IN_CHARACTERS = 3;

	/**
	 * Distance around edges of layout Header and Footer in PageRange mode
	 */
	public static final int BOOK_EDGE_GAP = 15;

	/**
	 * Constructor.
	 *
	 * @param fevGDIParent the parent panel
	 * @param formElement the form element shown by this panel
	 */

	public FevFormElementPanel(FevClerkedPanel fevGDIParent, FevFormElement formElement)
		{
		// formElement must be assigned before setSize, because getAncillarySize reads it. A
		// subclass override of getAncillarySize runs here, before that subclass's own fields are
		// set.
		super(fevGDIParent);
		this.formElement = formElement;
		setSize(getAncillarySize());
		}

	public FevFormElement getFormElement()
		{
		return this.formElement;
		}

	public FevDataEntryTopForm getContainingTopLevelForm()
		{
		return getFormElement().getContainingDataEntryTopFormForm();
		}

	/**
	 * An ordinary form element panel has no stored parseContext.
	 */
	@Override
	public FevParseContext getParseContext()
		{
		// Subclasses that keep a parse context override this. If Log.fatal returns, callers get
		// null.
		Log.fatal("Parse context not available for this form element panel: %s"
				, this.getClass()
		);
		return null;
		}

	public abstract ArrayList<FevString> getResolvedDataEntryEditingMessages();

	public abstract ArrayList<FevString> getResolvedMasterFormEditingMessages();

	/**
	 * Only child classes will register to true.
	 */
	public boolean canSelectField(FevField field)
		{
		return false;
		}

	/**
	 * In some cases we may format our paper. For example a block panel may contain a list
	 * that is wide or narrow. Ints case we want our size to be the ancillary size.
	 */
	public FevDimension getAncillarySize()
		{
		// A null form element throws NullPointerException here, including during construction.
		return formElement.getAncillarySize();
		}

	@Override
	protected void paintFevPanel(FevG2D g2D)
		{
		// This fixes the paint entry point. Subclasses implement paintFormElementPanel instead of
		// overriding paintFevPanel.
		paintFormElementPanel(g2D);
		}

	protected abstract void paintFormElementPanel(FevG2D g2D);

	protected FevAncillaryData getTemplatedAncillaryData()
		{
		// The default is no templated data, so callers must handle null.
		return null;
		}
	}
