/*
 * Builds and keeps, for one director group code, a FevDirectorGroupInfo for each period that has
 * its own director group form or a non-empty access map. The constructor collects the latest form
 * versions for the group by period, builds access maps that accumulate over periods, and then
 * walks periods 0 to the highest period found, carrying the latest earlier group form forward.
 * getDirectorGroupInfo returns the entry in effect for a period. getDirectorGroupInfoForUpdate
 * returns or inserts the exact-period entry and relies on the list staying sorted by period index.
 * The list is streamed as a count followed by each entry, between markers 12010 and 12011.
 */
package com.lanrevel.database.common.director;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionedElement;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class FevDirectorGroupMapForAllPeriods extends FevObject implements FevStreamable {
	private static final byte CURRENT_VERSION = 0;
	/**
	 * Built in ascending period order with at most one entry per period;
	 * getDirectorGroupInfoForUpdate inserts in place to keep that order.
	 */
	private ArrayList<FevDirectorGroupInfo> directorGroupInfos;
	private byte version;

	public FevDirectorGroupMapForAllPeriods(FevCentralInstanceSession centralInstanceSession, FevString directorGroupCode) {
		directorGroupInfos = new ArrayList<FevDirectorGroupInfo>();
		version = CURRENT_VERSION;
		FevVersionedFormList directorGroupVersionedFormList = centralInstanceSession.getFevCentralInstanceMain().getFevIndeliBase().getDataVersionedFormList(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE);
		// Looks up the group's node across all states using ETERNITY; the result is used without a
		// null check.
		FevVersionedNode versionedListNode = directorGroupVersionedFormList.findNode(directorGroupCode, FevDBState.ETERNITY);
		Iterator<FevVersionedElement> latestVersionElementIterator = versionedListNode.getLatestVersionElementIterator();
		//Get the Group Info form Versions For this DirectorGroup, keyed by period index
		HashMap<Integer, FevTopLevelDataEntryForm> directorGroupPeriodVersions = new HashMap<Integer, FevTopLevelDataEntryForm>();
		while (latestVersionElementIterator.hasNext()) {
			FevVersionedElement versionedElement = latestVersionElementIterator.next();
			FevDataContainer dataContainer = versionedElement.getDataContainer();
			FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm)dataContainer.getDataEntryTopForm();
			int periodIndex = topLevelDataEntryForm.getDBState().getPeriodIndex();
			// If two latest-version elements share a period index, the one iterated last replaces
			// the earlier one.
			directorGroupPeriodVersions.put(periodIndex, topLevelDataEntryForm);
		}
		//Now we need the director access map
		HashMap<Integer, FevDirectorAccessMapForOneDirectorGroupAndOnePeriod> directorAccessMap = getDirectorAccessMap(centralInstanceSession, directorGroupCode);
		Iterator<Integer> directorGroupPeriodIterator = directorGroupPeriodVersions.keySet().iterator();
		//We have only the set of periods in which there is a version that has information about
		//this director group code. 
		int maxPeriod = 0;
		// maxPeriod starts at 0, so period 0 is always visited even when no data exists for it.
		while (directorGroupPeriodIterator.hasNext()) {
			int periodIndex = directorGroupPeriodIterator.next();
			maxPeriod = Math.max(periodIndex, maxPeriod);
		}
		// Periods that have only access forms also extend the walk.
		for (int accessMapPeriodIndex : directorAccessMap.keySet()) {
			maxPeriod = Math.max(accessMapPeriodIndex, maxPeriod);
		}
		//Walk the periods between 0 and maxPeriod; a period without its own Director Group Form
		//uses the latest earlier one in order to get the login procedure.
		FevTopLevelDataEntryForm topLevelDataEntryForm = null;
		// Reassigned on every visited period, so access maps are never carried forward; only the
		// group form is.
		FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroupAndOnePeriod = null;
		for (int periodIndex = 0; periodIndex <= maxPeriod; periodIndex++) {
			FevTopLevelDataEntryForm periodTopLevelDataEntryForm = directorGroupPeriodVersions.get(periodIndex);
			FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForPeriod = directorAccessMap.get(periodIndex);
			// Example: a group form at period 0, nothing at period 1 and a form at period 3 means
			// period 1 is skipped. getDirectorGroupInfo(1) then falls back to the period 0 entry,
			// while period 2 gets an entry only if its access map is non-empty.
			if ( (periodTopLevelDataEntryForm == null) && ( (directorAccessMapForPeriod == null) || (directorAccessMapForPeriod.size() == 0)) ) {
				continue; //skip filling in for this period
			}
			if (periodTopLevelDataEntryForm != null) {
				topLevelDataEntryForm = periodTopLevelDataEntryForm;
			}
			if (directorAccessMapForPeriod == null) {
				// A period with a group form but no access forms gets an empty access map.
				directorAccessMapForOneDirectorGroupAndOnePeriod = new FevDirectorAccessMapForOneDirectorGroupAndOnePeriod(directorGroupCode, periodIndex, new ArrayList<FevDataEntryForm>());
			} else {
				directorAccessMapForOneDirectorGroupAndOnePeriod = directorAccessMapForPeriod;
			}
			// Reached when a period has a non-empty access map but no group form at or before it.
			if (topLevelDataEntryForm == null) {
				Log.fatal("Director Group Info not initialized correctly.");
			}
			// A carried-forward form is copied with a DBState for this period. In the example above,
			// the entry built for period 1 reports period 1 from getDbState().
			FevDirectorGroupInfo directorGroupInfoForPeriod = new FevDirectorGroupInfo(topLevelDataEntryForm);
			if (periodTopLevelDataEntryForm == null) {
				// Example: with a form only at period 0, the entry built for period 2 uses
				// copyWithPeriodIndex(2) of that form's DBState.
				directorGroupInfoForPeriod = directorGroupInfoForPeriod.getCopyWithUpdatedDBState(topLevelDataEntryForm.getDBState().copyWithPeriodIndex(periodIndex));
			}
			directorGroupInfoForPeriod.setDirectorAccessMapForOneDirectorGroupAndOnePeriod(directorAccessMapForOneDirectorGroupAndOnePeriod);
			directorGroupInfos.add(directorGroupInfoForPeriod);
		}
	}

	/**
	 * Groups the latest version of every node in the director access list by period; this method
	 * does not filter them by groupCode, which is only handed to each map's constructor. Each
	 * period's map receives the forms of every period up to and including it. For example, forms A
	 * at period 0 and B at period 2 give map 0 = {A} and map 2 = {A, B}, with no map for period 1.
	 */
	private HashMap<Integer, FevDirectorAccessMapForOneDirectorGroupAndOnePeriod> getDirectorAccessMap(FevCentralInstanceSession centralInstanceSession, FevString groupCode) {
		FevVersionedFormList versionedFormList = centralInstanceSession.getFevCentralInstanceMain().getFevIndeliBase().getDataVersionedFormList(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE);
		Iterator<FevVersionedNode> nodeIterator = versionedFormList.getNodeIterator();
		HashMap<Integer,  ArrayList<FevDataEntryForm> > periodForms = new HashMap<Integer,  ArrayList<FevDataEntryForm> >();
		while (nodeIterator.hasNext()) {
			FevVersionedNode node = nodeIterator.next();
			//get latest version element
			Iterator<FevVersionedElement> elementIterator = node.getLatestVersionElementIterator();
			while (elementIterator.hasNext()) {
				FevVersionedElement versionedElement = elementIterator.next();
				FevDataContainer dataContainer = versionedElement.getDataContainer();
				FevDataEntryTopForm dataEntryTopForm = dataContainer.getDataEntryTopForm();
				int periodIndex = dataEntryTopForm.getDBState().getPeriodIndex();
				ArrayList<FevDataEntryForm> forms = periodForms.get(periodIndex);
				if (forms == null) {
					forms = new ArrayList<FevDataEntryForm>();
					periodForms.put(periodIndex, forms);
				}
				forms.add(dataEntryTopForm);
			}
		}
		HashMap<Integer, FevDirectorAccessMapForOneDirectorGroupAndOnePeriod> maps = new HashMap<Integer, FevDirectorAccessMapForOneDirectorGroupAndOnePeriod>();
		Iterator<Integer> periodIterator = periodForms.keySet().iterator();
		while (periodIterator.hasNext()) {
			int periodIndex = periodIterator.next();
			ArrayList<FevDataEntryForm> accumulatedFormsForPeriod = new ArrayList<FevDataEntryForm>();
			Iterator<Integer> upToAndIncludingPeriodFormsIterator = periodForms.keySet().iterator();
			while (upToAndIncludingPeriodFormsIterator.hasNext()) {
				int periodIndexOfForms = upToAndIncludingPeriodFormsIterator.next();
				if (periodIndexOfForms <= periodIndex) {
					ArrayList<FevDataEntryForm> formsForPeriod = periodForms.get(periodIndexOfForms);
					// Forms are added in the key order of the HashMap, which is not necessarily
					// ascending by period.
					accumulatedFormsForPeriod.addAll(formsForPeriod);
				}
			}
			FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroupAndOnePeriod = new FevDirectorAccessMapForOneDirectorGroupAndOnePeriod(groupCode, periodIndex, accumulatedFormsForPeriod);
			maps.put(periodIndex, directorAccessMapForOneDirectorGroupAndOnePeriod);
		}
		return maps;
	}
	
	/**
	 * Returns the entry with the highest period index not above the requested one, or null if
	 * every entry is later; on equal period indexes the first one found is kept.
	 */
	public FevDirectorGroupInfo getDirectorGroupInfo(int periodIndex) {
		Iterator<FevDirectorGroupInfo> infoIterator = directorGroupInfos.iterator();
		FevDirectorGroupInfo periodDirectorGroupInfo = null;
		while (infoIterator.hasNext()) {
			FevDirectorGroupInfo directorGroupInfo = infoIterator.next();
			FevDBState dbState = directorGroupInfo.getDbState();
			if (dbState.getPeriodIndex() <= periodIndex) {
				if (periodDirectorGroupInfo == null) {
					periodDirectorGroupInfo = directorGroupInfo;
				}
				else if (periodDirectorGroupInfo.getDbState().getPeriodIndex() < dbState.getPeriodIndex()) {
					periodDirectorGroupInfo = directorGroupInfo;
				}
			}
		}
		return periodDirectorGroupInfo;
	}

	/**
	 * @param periodIndex
	 * @return period copy or insertion for period (if non-existent) - update period based on previous directorGroupInfo
	 */
	public FevDirectorGroupInfo getDirectorGroupInfoForUpdate(int periodIndex) {
		// Walks the period-sorted list, remembering the last entry before the period. An exact
		// match is returned as the same object, so edits apply in place. Otherwise a copy of the
		// previous entry is inserted before the first later one, or appended. Example: with
		// entries 0 and 2, a request for 1 inserts a copy of entry 0 at index 1. The requested
		// period must not precede every entry, since latestDirectorGroupInfo would then be null.
		FevDirectorGroupInfo latestDirectorGroupInfo = null;
		FevDirectorGroupInfo directorGroupInfo = null;
		//We create a boundary DBState for this period.
		FevDBState directorInfoDBState = FevLocalMain.getLocalMain().getDBState().copyWithPeriodIndex(periodIndex);
		for (int i = 0; i < directorGroupInfos.size(); i++) {
			directorGroupInfo = directorGroupInfos.get(i);
			FevDBState dbState = directorGroupInfo.getDbState();
			int directorGroupPeriodIndex = dbState.getPeriodIndex();
			if (directorGroupPeriodIndex < periodIndex) {
				latestDirectorGroupInfo = directorGroupInfo;
			} else if (directorGroupPeriodIndex == periodIndex) {
				return directorGroupInfo;
			} else {
				//period < fetched period
				//we need to insert one
				directorGroupInfo = latestDirectorGroupInfo.getCopyWithUpdatedDBState(directorInfoDBState);
				directorGroupInfos.add(i, directorGroupInfo);
				return directorGroupInfo;
			}
		}
		directorGroupInfo = latestDirectorGroupInfo.getCopyWithUpdatedDBState(directorInfoDBState);
		directorGroupInfos.add(directorGroupInfo);
		return directorGroupInfo;
	}

	/**
	 * Only the requested period changes: later entries keep their own procedures, and earlier
	 * periods keep using earlier entries.
	 */
	public void updateLoginProcedureInGroupInfo(int periodIndex, FevProcedureStatement updatedOnLoginProcedureStatement) {
		FevDirectorGroupInfo directorGroupInfo = getDirectorGroupInfoForUpdate(periodIndex);
		directorGroupInfo.setOnLoginProcedureStatement(updatedOnLoginProcedureStatement);
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		// Writes the stored version field, unlike FevDirectorGroupInfo, which always writes its
		// current version.
		out.writeByte(version);
		out.writeMarker((short) 12010);
		int numberDirectorGroupInfos = directorGroupInfos.size();
		out.writeInt(numberDirectorGroupInfos);
		for (int directorGroupInfoIndex = 0; directorGroupInfoIndex < directorGroupInfos.size(); directorGroupInfoIndex++) {
			FevDirectorGroupInfo directorGroupInfo = directorGroupInfos.get(directorGroupInfoIndex);
			directorGroupInfo.write(out);
		}
		out.writeMarker((short) 12011);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		version = in.readByte();
		in.readMarker((short) 12010);
		// The list is replaced, not appended to, and this version byte is not used to choose a
		// layout.
		directorGroupInfos = new ArrayList<FevDirectorGroupInfo>();
		int numberDirectorGroupInfos = in.readInt();
		for (int directorGroupInfoIndex = 0; directorGroupInfoIndex < numberDirectorGroupInfos; directorGroupInfoIndex++) {
			// Each entry reads its own version byte and markers.
			FevDirectorGroupInfo directorGroupInfo = new FevDirectorGroupInfo(in);
			directorGroupInfos.add(directorGroupInfo);
		}
		in.readMarker((short) 12011);
	}

	public FevDirectorGroupMapForAllPeriods(FevInputStream in) throws FevStreamException {
		read(in);
	}
}
