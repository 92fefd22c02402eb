/*
 * Describes the director-form resource of the access matrix. It has a fixed qualification string
 * and a fixed description, and offers three permission levels whose wording is about director
 * forms. constructAllResources always yields exactly one resource, which wraps a new identifier
 * bound to the given matrix.
 */
package com.lanrevel.database.common.director.resources.identifier;

import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResourcePermission;
import com.lanrevel.fevgdi.adminoperations.operations.FevDirectorAccessResourceMatrix;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;

import java.util.ArrayList;

public class FevDirectorAccessResourceDirectorFormIdentifier extends FevDirectorAccessResourceIdentifier
{
	public FevDirectorAccessResourceDirectorFormIdentifier()
	{
		// Passes 4 to the base identifier constructor, while the other identifier kinds pass their
		// own numbers.
		super(4);
	}
	
	@Override
	protected FevString getEncodedResourceIdentifierSpecializedQualificationString()
	{
		return new FevString(0);
	}
	
	public FevString getResourceDescription()
	{
		return new FevString("Director Form Access Identifier");
	}
	
	/**
	 * Offers all three levels, each with its own wording. READ is worded here as editing one's own
	 * form rather than as viewing. Each call builds a new list.
	 */
	public ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource()
	{
		ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissionsForThisResource = new ArrayList<FevPair<Integer, FevString>>();
		
		FevPair<Integer, FevString> pair0 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_NONE, new FevString("Cannot see or edit Director form"));
		listOfAppropriatePermissionsForThisResource.add(pair0);
		
		FevPair<Integer, FevString> pair1 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_READ, new FevString("Can edit own Director form"));
		listOfAppropriatePermissionsForThisResource.add(pair1);
		
		FevPair<Integer, FevString> pair2 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_READ_WRITE, new FevString("Can edit all Director forms"));
		listOfAppropriatePermissionsForThisResource.add(pair2);
		
		return listOfAppropriatePermissionsForThisResource;
	}
	
	// Construction
	
	public static ArrayList<FevDirectorAccessResource> constructAllResources(FevDirectorAccessResourceMatrix matrix)
	{
		// Holds exactly one resource, since there is a single director form to control.
		ArrayList<FevDirectorAccessResource> directorAccessResources = new ArrayList<FevDirectorAccessResource>();
		
		FevDirectorAccessResource directorFormAccessResource = new FevDirectorAccessResource(matrix, new FevDirectorAccessResourceDirectorFormIdentifier());
		directorAccessResources.add(directorFormAccessResource);
		
		return directorAccessResources;
	}
}
