/*
 * Identifies a named access resource by a single name that serves as both its encoded
 * qualification and its description. It offers three fixed permission levels, coded 0 to 2, whose
 * labels come from a static array shared by getPermissionDescription and the permission list. The
 * static factory rebuilds an instance from the text after the caret in an encoded identifier.
 */
package com.lanrevel.database.common.director.resources.identifier;

import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.fevgdi.adminoperations.operations.FevDirectorAccessResourceMatrix;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;

import java.util.ArrayList;

public class FevDirectorAccessResourceNamedIdentifier extends FevDirectorAccessResourceIdentifier{

	/**
	 * Indexed directly by permission level, so array positions 0, 1 and 2 must stay aligned with
	 * the codes placed in the permission list.
	 */
	private static final FevString NAMED_RESOURCE_LEVEL_NAMES [] = {
			new FevString("Level 1"), new FevString("level 2"), new FevString("level 3")};

	private FevString resourceName;

	/**
	 * Valid levels are 0 to 2; any other value indexes past the array and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static FevString getPermissionDescription(int permissionLevel){
		return(FevDirectorAccessResourceNamedIdentifier.NAMED_RESOURCE_LEVEL_NAMES[permissionLevel]);
	}

	/**
	 * Fixes the type to NAMED; the name is left null until a public constructor or the factory
	 * assigns it.
	 */
	private FevDirectorAccessResourceNamedIdentifier(){
		super(FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_NAMED);
	}
	public FevDirectorAccessResourceNamedIdentifier(FevString resourceName){
		this();
		this.resourceName = resourceName;
	}
	@Override
	protected FevString getEncodedResourceIdentifierSpecializedQualificationString(){
		// The name is used unchanged as the qualification, so encoding "Budget" gives
		// "NAMED^Budget" and decoding yields a name equal to the original.
		return(this.resourceName);
	}

	@Override
	public FevString getResourceDescription(){
		return(FevString.format("Named resource: %s", this.resourceName));
	}
	@Override
	public ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource() {

		// Builds a fresh list on each call, pairing each level code with the label at the same
		// array index.
		ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissionsForThisResource = new ArrayList<FevPair<Integer, FevString>>();

		{
			FevPair <Integer, FevString> pair0 = new FevPair<Integer, FevString>(0, FevDirectorAccessResourceNamedIdentifier.NAMED_RESOURCE_LEVEL_NAMES[0]);
			listOfAppropriatePermissionsForThisResource.add(pair0);
		}
		{
			FevPair <Integer, FevString> pair1 = new FevPair<Integer, FevString>(1, FevDirectorAccessResourceNamedIdentifier.NAMED_RESOURCE_LEVEL_NAMES[1]);
			listOfAppropriatePermissionsForThisResource.add(pair1);
		}
		{
			FevPair <Integer, FevString> pair2 = new FevPair<Integer, FevString>(2, FevDirectorAccessResourceNamedIdentifier.NAMED_RESOURCE_LEVEL_NAMES[2]);
			listOfAppropriatePermissionsForThisResource.add(pair2);
		}
		return(listOfAppropriatePermissionsForThisResource);
	}
	public FevString getResourceName() {
		return this.resourceName;
	}
	public static FevDirectorAccessResourceNamedIdentifier constructDirectorAccessResourceNamedIdentifierFromQualificationString(
			FevString qualificationString) {
		FevDirectorAccessResourceNamedIdentifier directorAccessResourceNamedIdentifier = new FevDirectorAccessResourceNamedIdentifier();
		directorAccessResourceNamedIdentifier.resourceName = qualificationString;
		return(directorAccessResourceNamedIdentifier);
	}

	public static ArrayList<FevDirectorAccessResource> constructAllResources(FevDirectorAccessResourceMatrix matrix) {
		ArrayList<FevDirectorAccessResource> directorAccessResources = new ArrayList<FevDirectorAccessResource>();
		return(directorAccessResources);
	}
}
