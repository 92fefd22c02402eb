/*
 * Holds what one filing drawer contains: a label, a period status, a lock flag, an ordered list of
 * folders, optional actions, and the drawer it belongs to once setDrawer is called. The three
 * status codes classify a period against the current one. The static helpers check that a code is
 * one of the three and map a code to a default lock state.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.action.FevAction;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevPropertyPersistable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public abstract class FevFilingDrawerContents implements FevPropertyPersistable {

	public static final int DRAWER_IN_CURRENT_PERIOD = 100;
	public static final int DRAWER_IN_PREVIOUS_PERIOD = 101;
	public static final int DRAWER_IN_FUTURE_PERIOD = 102;
	
	protected FevFilingDrawer drawer;
	protected ArrayList<FevAction> actions;
	protected FevString drawerLabel;
	protected int periodStatus;
	protected boolean locked;
	
	private ArrayList<FevFilingDrawerFolder> folders;
	
	/**
	 * Logs through Log.fatal for any value other than the three status codes above; a valid code
	 * passes without logging.
	 */
	public static void checkPeriodStatus(int periodStatus)  {
		if (
			periodStatus != DRAWER_IN_CURRENT_PERIOD
			&& periodStatus != DRAWER_IN_PREVIOUS_PERIOD
			&& periodStatus != DRAWER_IN_FUTURE_PERIOD
		) {
			Log.fatal("Unknown lock status: %d",periodStatus);
		}
	}
	
	/**
	 * Previous and future periods count as locked, while the current period and any unrecognised
	 * code give false; for example 101 gives true and 100 gives false.
	 */
	public static boolean isLocked(int periodStatus)  {
		return (
			periodStatus == DRAWER_IN_PREVIOUS_PERIOD
			|| periodStatus == DRAWER_IN_FUTURE_PERIOD
		);
	}
	
	public FevFilingDrawerContents(FevString drawerLabel, int periodStatus, boolean locked) {
		this.drawerLabel = drawerLabel;
		this.periodStatus = periodStatus;
		this.locked = locked;
		// Only the folder list is created here, so addFolder and getFolders work at once, while
		// actions and drawer stay null until their setters run.
		this.folders = new ArrayList<FevFilingDrawerFolder>();
	}
	
	public ArrayList<FevAction> getActions() {
		return actions;
	}
	public void setActions(ArrayList<FevAction> actions) {
		this.actions = actions;
	}
	public FevFilingDrawer getDrawer() {
		return drawer;
	}
	public void setDrawer(FevFilingDrawer drawer) {
		this.drawer = drawer;
	}
	public FevString getDrawerLabel() {
		return drawerLabel;
	}
	
	public void isBeingOpened()  {}
	
	public int getPeriodStatus() {
		return periodStatus;
	}
	
	public boolean isLocked() {
		return locked;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
		
	public void addFolder(FevFilingDrawerFolder folder) {
		folders.add(folder);
	}

	public ArrayList<FevFilingDrawerFolder> getFolders() {
		return folders;
	}
	
	@Override
	public void writeToProperty(FevComplexProperty complexProperty) {
	}

	@Override
	public FevPropertyPersistable readFromProperty(FevComplexProperty complexProperty) {
		return null;
	}

}
