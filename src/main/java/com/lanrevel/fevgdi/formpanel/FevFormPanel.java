package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Form panel class. May contain zero, one, or many fields of the same panel.
 */

public abstract class FevFormPanel extends FevFormElementPanel
	{
	/**
	 * List of field panels which compose this form panel.
	 */
	protected ArrayList<FevFieldPanel> fieldPanels
			= new ArrayList<FevFieldPanel>();

	/**
	 * Constructor.
	 *
	 * @param fevGDIParent the parent panel
	 */

	public FevFormPanel(FevClerkedPanel fevGDIParent, FevForm fevForm)
		{
		super(fevGDIParent, fevForm);
		}

	/**
	 * Returns the form associated with this Panel.
	 */

	public FevForm getForm()
		{
		FevFormElement formElement = getFormElement();
		// Logs the actual class before the cast below would fail.
		if (!(formElement instanceof FevForm))
			{
			Log.fatal("Expecting FevForm. Found %s", formElement.getClass());
			}
		return (FevForm)formElement;
		}

	public FevMasterForm getMasterForm()
		{
		Log.fatal("Method getMasterForm not implemented yet in class: com.lanrevel.fevgdi.formpanel.FevFormPanel");
		return null;
		}

	/**
	 * Add a field panel to the field panels which make up this form panel.
	 *
	 * @param fieldPanel
	 */

	public void addFieldPanel(FevFieldPanel fieldPanel)
		{
		// Both steps are needed. The list drives the loops over field panels in subclasses, and
		// the registration makes the panel a managed sub panel.
		this.fieldPanels.add(fieldPanel);
		addManagedClerkedSubPanel(fieldPanel);
		}

	/**
	 * Drop the array of field panels in order to facilitate garbage collection.
	 */

	@Override
	protected void beingDisposed()
		{
		// Only the list is replaced. Panels registered through addManagedClerkedSubPanel are not
		// unregistered here, and loops over fieldPanels after this do nothing.
		this.fieldPanels = new ArrayList<FevFieldPanel>();
		}

	/**
	 * Enter display state
	 */

	public abstract void enterDisplayState(int previousState);

	/**
	 * Enter edit state
	 */

	public abstract void enterEditState(int previousState);

	/**
	 * Enter data entry state
	 */

	public abstract void enterDataEntryState(int previousState);

	/**
	 * Method to paint this panel.
	 *
	 * @param g2D the Graphics2D which will paint this panel.
	 */

	@Override
	protected void paintFormElementPanel(FevG2D g2D)
		{
		// Painting runs paintFevPanel, then paintFormElementPanel, then paintFormPanel. Subclasses
		// implement only the last.
		paintFormPanel(g2D);
		}

	/**
	 * Method to paint this panel.
	 *
	 * @param g2D the Graphics2D which will paint this panel.
	 */

	protected abstract void paintFormPanel(FevG2D g2D);
	} // End of class FevFormPanel
