package com.lanrevel.fevgdi.clerk.widgetpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.util.Log;

/**
 * Subclasses add their own stored state through storeSpecializedWidgetPanelState and
 * restoreSpecializedWidgetPanelState. These run after the widget panel values are handled.
 */
public abstract class FevWidgetPanelClerk extends FevClerk
{
  /**
   * Key of the nested property that holds the scale factors and the iconified position.
   */
  private static final String WIDGET_PANEL_PROPERTY = "WIDGET_PANEL_PROPERTY";
	
	public FevWidgetPanelClerk (FevWidgetPanel panel)
    {
	    super (panel);
    }
	
	/**
	 * Log.fatal is called on a wrong panel type; if that call returns, the cast throws
	 * ClassCastException.
	 */
	public FevWidgetPanel getWidgetPanel ()
	{
		FevClerkedPanel panel = getClerkedPanel ();
		if ((panel instanceof FevWidgetPanel) == false) 
		{
			Log.fatal ("Expecting FevWidgetPanel. Found: %s", 
					   panel.getClassName ());
		}
		return (FevWidgetPanel)panel;
	}  
	
  protected void startingDrag ()
  { 
  }       
    
  protected void dragging ()
  {
  }
  
  protected void stoppingDrag ()
  {
  	FevWidgetPanel widgetPanel = getWidgetPanel ();
  	if (widgetPanel.isDroppable ())
  	{
  	}
  	widgetPanel.repaint (); 
  }
  
  protected int actionClick (FevEvent e)
  {
  	return 0;
  }	

  /**
   * Memo double clicks return -1 before the hook is called, so overrides of
   * specializedActionDoubleClick never see them.
   */
  protected int actionDoubleClick (FevEvent e)
	{
  	FevMouseEvent event = FevMouseEvent.getMouseEvent (e);
  	FevClerkedPanel clerkedPanel = event.getSourceClerkedPanel ();
  	// Double clicks on a memo are not handled here (-1).
  	if (clerkedPanel instanceof FevMemo)
  		return REJECT;
		return specializedActionDoubleClick (e);
	}
	   
  /**
   * A double click outside the panel returns -1 and leaves the scale factor unchanged.
   */
  protected int specializedActionDoubleClick (FevEvent event)
	{
  	FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent (event);
  	if (mouseEvent.getSourceInfo ().isClickInsidePanel (getWidgetPanel ()) 
  			== false)
  		return REJECT;
		// We can interpret the double click as a request to toggle the
		// widget panel size between its maximized scale factor and
		// iconified scale factor
		getWidgetPanel ().toggleScaleFactor ();	
		return ACCEPT;
	}
  
  ////////////////////////////////////////////////////////////////////////////
  ///  Storage and Restoration for Widget Panel
  ////////////////////////////////////////////////////////////////////////////
  private static final String WP_ICONIFIED_SCALE_FACTOR = "WPICOSF";
  /**
   * These keys name the values inside the WIDGET_PANEL_PROPERTY entry. If one is renamed, earlier
   * stored values can no longer be found, and restore falls back to the panel's current values.
   */
  private static final String WP_MAXIMIZED_SCALE_FACTOR = "WPMAXSF";
  
  private static final String WP_ICONIFIED_POSITION_X = "WPICONPOSX";
  private static final String WP_ICONIFIED_POSITION_Y = "WPICONPOSY";
	/**
	 * replaceOrAddProperty keeps a single widget entry across repeated stores. The subclass hook
	 * gets the outer property, not widgetProperty.
	 */
	protected void storeSpecializedState (FevComplexProperty thisProperty)
	{
		FevComplexProperty widgetProperty = 
			new FevComplexProperty (WIDGET_PANEL_PROPERTY);
		
		// Store the scale factors of the widget panel.
		widgetProperty.putPropertyValue (getWidgetPanel ().getIconifiedScaleFactor (), 
								   WP_ICONIFIED_SCALE_FACTOR);
		
		widgetProperty.putPropertyValue (getWidgetPanel ().getMaximizedScaleFactor (),
				                           WP_MAXIMIZED_SCALE_FACTOR);
		// We also need information about the left-top of the widget 
		// panel for its iconifying purposes.
		FevPoint p = getWidgetPanel ().getWidgetIconifiedPosition ();
		// The iconified position may not yet be set; in that case 
		// store the current position of the panel.
		if (p == null)
			p = getWidgetPanel ().getPosition ();
		widgetProperty.putPropertyValue (p.getX (), WP_ICONIFIED_POSITION_X);
		widgetProperty.putPropertyValue (p.getY (), WP_ICONIFIED_POSITION_Y);
		// Now time to add this property as an extension to 
		// our complex property.
		thisProperty.replaceOrAddProperty (widgetProperty); 
		storeSpecializedWidgetPanelState (thisProperty);
	}
	
	/*
	 * Derived classes override this method to store their own state.
	 */
	protected void storeSpecializedWidgetPanelState (FevComplexProperty thisProperty)
	{
	}
	
	/**
	 * If no widget property was stored, the panel keeps its values and only the subclass hook
	 * runs. Each missing key defaults to the current panel value; for example, a missing X gives
	 * getX() as the iconified X.
	 */
	protected void restoreSpecializedState (FevComplexProperty thisProperty)
	{
		FevComplexProperty widgetProperty = 
			thisProperty.getComplexProperty (WIDGET_PANEL_PROPERTY);
		if (widgetProperty != null)
		{
			double iconifiedScaleFactor = 
				widgetProperty.getDoubleValue (WP_ICONIFIED_SCALE_FACTOR,
						                           getWidgetPanel ().getIconifiedScaleFactor  ());
			double maximizedScaleFactor = 
				widgetProperty.getDoubleValue (WP_MAXIMIZED_SCALE_FACTOR,
				      												 getWidgetPanel ().getMaximizedScaleFactor  ());
			int ix = widgetProperty.getIntValue (WP_ICONIFIED_POSITION_X, 
					                                 getWidgetPanel ().getX ());
			int iy = widgetProperty.getIntValue (WP_ICONIFIED_POSITION_Y,
					                                 getWidgetPanel ().getY ());
			// Now set the panel with these stored and restored values.
			getWidgetPanel ().setWidgetIconifiedPosition (new FevPoint (ix, iy));
			getWidgetPanel ().setIconifiedScaleFactor (iconifiedScaleFactor);
			getWidgetPanel ().setMaximizedScaleFactor (maximizedScaleFactor);
		}
		restoreSpecializedWidgetPanelState (thisProperty);
	}
	
	/*
	 * Derived classes override this method to restore their own state.
	 */
	protected void restoreSpecializedWidgetPanelState (FevComplexProperty thisProperty)
	{
	} 
}
