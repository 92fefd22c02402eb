/*
 * Records, for one form type, whether the master form at each database state has been used by data
 * forms, and picks the master form that governs a given period from those records.
 * getControllingMasterForm prefers the latest used state inside the period and otherwise takes the
 * latest state from any earlier period. The list-field variant then follows a list field in that
 * form to the master form of its member form type. The map streams between markers 12010 and 12011
 * as a count followed by state and flag pairs.
 */
package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.HashMap;
import java.util.Iterator;

public class FevMasterFormUsage
        extends FevObject
        implements FevStreamable
{
	private FevString formType;
	/**
	 * Holds one flag per state key; putting a key equal to an existing one replaces its flag, and
	 * values are never null because they come from a primitive boolean.
	 */
	private HashMap<FevDBState, Boolean> masterFormUsageByDBState = new HashMap<FevDBState, Boolean>();

	public FevMasterFormUsage(FevString formType)
	{
		this.formType = formType;
	}

	public void addUsage(FevDBState dbState, boolean used)
	{
		masterFormUsageByDBState.put(dbState, used);
	}

	public boolean hasBeenUsedInDataForm()
	{
		// Returns true as soon as any state is flagged used; an empty map gives false.
		Iterator<FevDBState> dbStateIterator = masterFormUsageByDBState.keySet().iterator();
		FevDBState maxDBState = FevDBState.EPOCH;

		while (dbStateIterator.hasNext())
		{
			FevDBState dbState = dbStateIterator.next();
			boolean used = masterFormUsageByDBState.get(dbState);

			if (used)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Example: with a used state in period 1 and an unused state in period 2, asking for period 2
	 * finds no used state in period 2, so case 2 returns the master form at the period-1 state,
	 * and the period-2 state is never chosen.
	 */
	public FevMasterForm getControllingMasterForm(int periodIndex)
	{
		// Case 1: MasterForm was used within this period
		FevMasterForm masterForm;
		masterForm = getLatestMasterFormInPeriodWithDataForms(periodIndex);

		if (masterForm != null)
		{
			return masterForm;
		}

		// Case 2: latest MasterForm from an earlier period
		masterForm = getLatestMasterFormInPriorPeriod(periodIndex);
		if (masterForm != null)
		{
			return masterForm;
		}

		// Case 3: no MasterForm found
		return null;
	}

	public FevMasterForm getControllingMasterFormForListFieldDetailLines(int periodIndex, FevString listFieldLabel)
	{
		FevMasterForm controllingMasterForm = getControllingMasterForm(periodIndex);
		if (controllingMasterForm == null)
		{
			return null;
		}

		FevField field = controllingMasterForm.getPossiblyNullOrVoidedFieldFromForm(listFieldLabel);
		if (field == null)
		{
			return null;
		}

		if (field.isListField() == false)
		{
			return null;
		}

		FevListField listField = (FevListField) field;
		FevString listFieldMemberFormType = listField.getListFieldAncillaryData().getMemberFormType();
		// The member master form is fetched at the same database state as the controlling master
		// form.
		return FevCommonMain.getCommonMain().getMasterForm(listFieldMemberFormType, controllingMasterForm.getDBState());
	}

	private FevMasterForm getLatestMasterFormInPeriodWithDataForms(int periodIndex)
	{
		Iterator<FevDBState> dbStateIterator = masterFormUsageByDBState.keySet().iterator();
		// EPOCH is both the starting maximum and the not-found marker: only states that compare
		// greater than it can be chosen, and if none is, the method returns null.
		FevDBState maxDBState = FevDBState.EPOCH;

		while (dbStateIterator.hasNext())
		{
			FevDBState dbState = dbStateIterator.next();
			if (dbState.getPeriodIndex() == periodIndex && masterFormUsageByDBState.get(dbState) == true)
			{
				if (dbState.compareTo(maxDBState) > 0)
				{
					maxDBState = dbState;
				}
			}
		}

		if (maxDBState.equals(FevDBState.EPOCH))
		{
			return null;
		}

		return FevLocalMain.getLocalMain().getMasterForm(formType, maxDBState);
	}

	private FevMasterForm getLatestMasterFormInPriorPeriod(int periodIndex)
	{
		Iterator<FevDBState> dbStateIterator = masterFormUsageByDBState.keySet().iterator();
		FevDBState maxDBState = FevDBState.EPOCH;

		while (dbStateIterator.hasNext())
		{
			FevDBState dbState = dbStateIterator.next();
			// Unlike the in-period search, usage flags are ignored here, so every state from an
			// earlier period is a candidate.
			if (dbState.getPeriodIndex() < periodIndex)
			{
				if (dbState.compareTo(maxDBState) > 0)
				{
					maxDBState = dbState;
				}
			}
		}

		if (maxDBState.equals(FevDBState.EPOCH))
		{
			return null;
		}

		return FevLocalMain.getLocalMain().getMasterForm(formType, maxDBState);
	}

	@Override
	public void write(FevOutputStream out)
	        throws FevStreamException
	{
		out.writeMarker((short) 12010);
		{
			formType.write(out);

			int numberUsages = masterFormUsageByDBState.size();
			out.writeInt(numberUsages);

			// HashMap order is unspecified, so the pairs may be written in any order; read
			// rebuilds a map, so the order does not matter to it.
			Iterator<FevDBState> dbStateIterator = masterFormUsageByDBState.keySet().iterator();

			while (dbStateIterator.hasNext())
			{
				FevDBState dbState = dbStateIterator.next();
				boolean used = masterFormUsageByDBState.get(dbState);

				dbState.write(out);
				out.writeBoolean(used);
			}
		}
		out.writeMarker((short) 12011);
	}

	@Override
	public void read(FevInputStream in)
	        throws FevStreamException
	{
		in.readMarker((short) 12010);

		formType = FevString.constructFevStringFromInputStream(in);

		masterFormUsageByDBState = new HashMap<FevDBState, Boolean>(); // Resets if FevStreamable is reused

		int numberUsages = in.readInt();
		for (int i = 0; i < numberUsages; i++)
		{
			FevDBState dbState = FevDBState.constructDBStateFromInputStream(in);
			boolean used = in.readBoolean();

			// If a state repeats in the stream, its later flag replaces the one read earlier for
			// an equal key.
			masterFormUsageByDBState.put(dbState, used);
		}

		in.readMarker((short) 12011);
	}

	public FevMasterFormUsage(FevInputStream in)
	        throws FevStreamException
	{
		read(in);
	}
}
