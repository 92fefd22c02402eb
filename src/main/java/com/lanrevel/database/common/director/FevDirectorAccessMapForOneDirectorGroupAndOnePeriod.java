/*
 * Builds and stores, for one director group, a map from encoded resource strings to integer access
 * permissions, taken from director access forms. Each typed query (director form, report, export,
 * widget, field or named resource) wraps its arguments in a resource identifier, encodes it to the
 * same string form used as a map key, and looks the permission up, falling back to the
 * application's default access right when the group has no entry. The map can be copied, and
 * streamed as a version byte followed by a marked block of key and permission pairs.
 */
package com.lanrevel.database.common.director;

import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceDirectorFormIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceExportIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceFormAndFieldIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceNamedIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceReportIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceWidgetIdentifier;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FevDirectorAccessMapForOneDirectorGroupAndOnePeriod
	extends FevObject
	implements FevStreamable
{
	/**
	 * Written as the first byte of the stream and restored by read; instances built from forms get
	 * CURRENT_VERSION.
	 */
	private byte version;
	private static final byte CURRENT_VERSION = 0;
	
	// Encoded resource as key and permission as integer
	private HashMap<FevString, Integer> accessMap = new HashMap<FevString, Integer>();
	
	/**
	 * Used only by copy, which fills the map itself; version is left at its default.
	 */
	private FevDirectorAccessMapForOneDirectorGroupAndOnePeriod()
	{		
	}
	
	/**
	 * Scans every rights list row of every access form and keeps only rows whose referenced group
	 * code equals groupCode, storing the first chosen index of that row's access choice under the
	 * form's encoded resource string. Because the map keeps one value per key, a later row or form
	 * for the same resource overwrites an earlier one, and resources with no row for this group
	 * get no entry and later resolve to the default right.
	 */
	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod(FevString groupCode, int periodIndex, ArrayList<FevDataEntryForm> accessForms)
	{
		version = CURRENT_VERSION;

		// Look over all access form fields to find access for the specified director group
		for (FevDataEntryForm accessForm : accessForms)
		{
			accessForm.getFevCodeField().getDataString();
						
			// The description field's internal string becomes the map key, so it must be in the
			// same encoded form that getEncodedResourceIdentifierString produces, or lookups will
			// not find it.
			FevDescription directorAccessDescription = (FevDescription) accessForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_DESCRIPTION_LABEL);
			
			FevString encodedResource = directorAccessDescription.getInternalStringValue();
			
			FevListField listField = (FevListField) accessForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_LIST_LABEL);
			
			Iterator<FevDataEntrySubForm> subFormIterator = listField.iterator();
			
			while (subFormIterator.hasNext())
			{
				FevDataEntrySubForm subForm = subFormIterator.next();
				
				FevFormRef formRef = (FevFormRef) subForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_GROUP_LABEL);
				
				FevChoice accessRight = (FevChoice) subForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_SPEC_LABEL);
				
				FevString accessGroupCode = formRef.getCodeOfReferencedDataEntryForm();
				
				if (groupCode.equals(accessGroupCode))
				{
					int accessSpec = accessRight.getFirstChosenIndex();
					
					addAccessRight(encodedResource, accessSpec);						
				}
			}
		}		
	}
	
	/**
	 * Counts only resources with an explicit permission for this group, not those that fall back
	 * to the default.
	 */
	public int size()
	{
		return accessMap.size();
	}
	
	private void addAccessRight(FevString resourceCode, int accessSpec)
	{
		accessMap.put(resourceCode, accessSpec);
	}
	
	/**
	 * Builds a new map holding the same key objects and permission values, so adding entries to
	 * one map does not affect the other.
	 */
	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod copy()
	{
		FevDirectorAccessMapForOneDirectorGroupAndOnePeriod copy =
			new FevDirectorAccessMapForOneDirectorGroupAndOnePeriod();
		
		Iterator<FevString> iterator = accessMap.keySet().iterator();
		
		while (iterator.hasNext())
		{
			FevString accessCode = iterator.next();
			
			int permission = accessMap.get(accessCode);
			
			copy.addAccessRight(accessCode, permission);			
		}
		
		return copy;
	}

	public int getDirectorFormAccess()
	{
		FevDirectorAccessResourceDirectorFormIdentifier directorAccessResourceDirectorFormIdentifier =
			new FevDirectorAccessResourceDirectorFormIdentifier();
		
		return getAccessPermission(directorAccessResourceDirectorFormIdentifier);
	}

	public int getReportAccess(FevString reportFormType)
	{
		FevDirectorAccessResourceReportIdentifier directorAccessResourceReportIdentifier =
			new FevDirectorAccessResourceReportIdentifier(reportFormType);
		
		return getAccessPermission(directorAccessResourceReportIdentifier);
	}
	
	public int getExportAccess(FevString exportFormType)
	{
		FevDirectorAccessResourceExportIdentifier directorAccessResourceExportIdentifier =
			new FevDirectorAccessResourceExportIdentifier(exportFormType);
		
		return getAccessPermission(directorAccessResourceExportIdentifier);
	}
	
	public int getWidgetAccess(int widgetType)
	{
		FevDirectorAccessResourceWidgetIdentifier directorAccessResourceWidgetIdentifier =
			new FevDirectorAccessResourceWidgetIdentifier(widgetType);
		
		return getAccessPermission(directorAccessResourceWidgetIdentifier);
	}

	public int getFieldAccess(FevString formType, int fieldIndex)
	{
		FevDirectorAccessResourceFormAndFieldIdentifier directorAccessResourceFormAndFieldIdentifier =
			new FevDirectorAccessResourceFormAndFieldIdentifier(formType, fieldIndex);
		
		return getAccessPermission(directorAccessResourceFormAndFieldIdentifier);
	}
	

	/**
	 * All the typed getters funnel here; the lookup key is the identifier's encoded string, and a
	 * resource absent from the map returns FevLocalMain's default access right rather than a
	 * no-access value.
	 */
	public int getAccessPermission(FevDirectorAccessResourceIdentifier directorAccessResourceType)
	{
		Integer accessPermissionInteger = accessMap.get(directorAccessResourceType.getEncodedResourceIdentifierString());
		
		if (accessPermissionInteger == null)
			return FevLocalMain.getLocalMain().getDefaultAccessRight();
		else
			return accessPermissionInteger;
	}
	
	public ArrayList<FevString> getNamedResources()
	{
		ArrayList<FevString> namedResources = new ArrayList<FevString>();
		
		Iterator<FevString> encodedResourceIterator = accessMap.keySet().iterator();
		
		// Keys of the named resource type begin with this prefix; the name is the text after the
		// first caret, so a key ending in ^Sales yields Sales.
		String namedPrefix = FevDirectorAccessResourceIdentifier.getResourceTypeStringFromResourceType(3);
		
		while (encodedResourceIterator.hasNext())
		{
			FevString encodedResourceDescription = encodedResourceIterator.next();
			
			if (encodedResourceDescription.startsWith(namedPrefix))
			{
				// Get caret position
				int caretIndex = encodedResourceDescription.indexOf(FevChar.CARET);
				
				if (caretIndex == -1)
					Log.fatal("Encoded resource description has no caret: %s", encodedResourceDescription);
				
				FevString name = encodedResourceDescription.substring(caretIndex + 1);
				
				namedResources.add(name);
			}
		}

		return namedResources;	
	}

	/**
	 * Counterpart of getNamedResources: a name returned there can be passed here to read its
	 * permission.
	 */
	public int getNamedResourceAccess(FevString namedResourceName)
	{
		FevDirectorAccessResourceNamedIdentifier directorAccessResourceNamedIdentifier =
			new FevDirectorAccessResourceNamedIdentifier(namedResourceName);
		
		return getAccessPermission(directorAccessResourceNamedIdentifier);
	}
	
	public void write(FevOutputStream fevOutputStream) throws FevStreamException
	{
		fevOutputStream.writeByte(version);
		
		fevOutputStream.writeMarker((short) 12010);
		
		// The count precedes the pairs so read knows how many to rebuild; pairs come out in
		// HashMap iteration order, which read does not depend on.
		int numberEntries = accessMap.size();
		
		Iterator<FevString> iterator = accessMap.keySet().iterator();
		
		fevOutputStream.writeInt(numberEntries);
		
		while (iterator.hasNext())
		{
			FevString resourceCode = iterator.next();
			
			resourceCode.write(fevOutputStream);
			
			fevOutputStream.writeInt(accessMap.get(resourceCode));
		}
		
		fevOutputStream.writeMarker((short) 12011);		
	}
	
	public void read(FevInputStream fevInputStream) throws FevStreamException
	{
		version = fevInputStream.readByte();
		
		fevInputStream.readMarker((short) 12010);
		
		// Replaces any existing map, so reading into an instance discards its previous entries.
		accessMap = new HashMap<FevString, Integer>();
		
		int numberEntries = fevInputStream.readInt();
		
		for (int i = 0; i < numberEntries; i++)
		{
			FevString resourceCode = FevString.constructFevStringFromInputStream(fevInputStream);
			
			int accessSpec = fevInputStream.readInt();
			
			accessMap.put(resourceCode, accessSpec);
		}
		
		fevInputStream.readMarker((short) 12011);			
	}
	
	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod(FevInputStream fevInputStream) throws FevStreamException
	{
		read(fevInputStream);
	}
}
