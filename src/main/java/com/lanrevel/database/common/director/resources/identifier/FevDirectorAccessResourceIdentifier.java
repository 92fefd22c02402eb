/*
 * Defines the shared base for director access resource identifiers, which pairs an integer type
 * code with a subclass-supplied qualification string. getEncodedResourceIdentifierString joins the
 * type token and the qualification as "TYPE^qualification". equals and hashCode both compare that
 * encoded string. constructIdentifierFromEncodedString reverses the encoding by splitting at the
 * caret and dispatching to a subclass factory. The static helpers map between type codes, their
 * string tokens and display descriptions.
 */
package com.lanrevel.database.common.director.resources.identifier;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public abstract class FevDirectorAccessResourceIdentifier extends FevObject {

	public abstract FevString getResourceDescription();
	/**
	 * Supplies the text after the caret in the encoded form, so it must hold everything that
	 * distinguishes two identifiers of the same type, because equality is decided on the encoded
	 * string alone.
	 */
	protected abstract FevString getEncodedResourceIdentifierSpecializedQualificationString();

	/**
	 * Type codes stored in resourceType; codes 0 to 4 are the range accepted by
	 * isValidResourceType and returned by getMaximumResourceType, while FORM_AND_FIELD (5) lies
	 * outside that range.
	 */
	public static final int DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT = 0;
	public static final int DIRECTOR_ACCESS_RESOURCE_TYPE_EXPORT = 1;
	public static final int DIRECTOR_ACCESS_RESOURCE_TYPE_WIDGET = 2;
	public static final int DIRECTOR_ACCESS_RESOURCE_TYPE_NAMED = 3;
	public static final int DIRECTOR_ACCESS_RESOURCE_TYPE_DIRECTOR_FORM = 4;
	public static final int MAXIMUM_DIRECTOR_ACCESS_RESOURCE_TYPE = 4;
	public static final int DIRECTOR_ACCESS_RESOURCE_TYPE_FORM_AND_FIELD = 5;

	/**
	 * Tokens written before the caret in encoded identifiers and matched again when decoding, so
	 * each must stay distinct and must not contain a caret, since decoding splits at the first
	 * caret.
	 */
	public static final String DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT_STRING = "REPORT";
	public static final String DIRECTOR_ACCESS_RESOURCE_TYPE_EXPORT_STRING = "EXPORT";
	public static final String DIRECTOR_ACCESS_RESOURCE_TYPE_WIDGET_STRING = "WIDGET";
	public static final String DIRECTOR_ACCESS_RESOURCE_TYPE_FORM_AND_FIELD_STRING = "FORM_AND_FIELD";
	public static final String DIRECTOR_ACCESS_RESOURCE_TYPE_NAMED_STRING = "NAMED";
	public static final String DIRECTOR_ACCESS_RESOURCE_TYPE_DIRECTOR_FORM_STRING = "DIRECTOR";

	/**
	 * Set once by the constructor and never changed, so the type-check methods and the encoded
	 * prefix stay fixed for the object's lifetime.
	 */
	private int resourceType;

	/**
	 * True only for codes from REPORT (0) through the maximum, DIRECTOR_FORM (4), inclusive.
	 */
	public static boolean isValidResourceType(int testResourceType){

		return ((FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT <= testResourceType) &&
				(testResourceType <= FevDirectorAccessResourceIdentifier.MAXIMUM_DIRECTOR_ACCESS_RESOURCE_TYPE));

	}
	public static int getMaximumResourceType(){
		return MAXIMUM_DIRECTOR_ACCESS_RESOURCE_TYPE;
	}
	/**
	 * Builds a new list on each call, with entries in type-code order so that index 0 describes
	 * REPORT through index 4 describing DIRECTOR_FORM; there is no entry for FORM_AND_FIELD.
	 */
	public static ArrayList<FevString> getResourceTypeDescriptionsList(){
		ArrayList<FevString> resourceTypeDescriptionsList = new ArrayList<FevString>();

		resourceTypeDescriptionsList.add(new FevString("Report resource type"));
		resourceTypeDescriptionsList.add(new FevString("Export resource type"));
		resourceTypeDescriptionsList.add(new FevString("Widget resource type"));
		resourceTypeDescriptionsList.add(new FevString("Named resource type"));
		resourceTypeDescriptionsList.add(new FevString("Director form resource type"));

		return(resourceTypeDescriptionsList);
	}

	/**
	 * Converts a type code to the token used in the encoded string; any code outside the six cases
	 * is logged as fatal and null is returned.
	 */
	public final static String getResourceTypeStringFromResourceType(int resourceType){

		switch (resourceType){

		case FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT:
			return FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT_STRING;

		case FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_EXPORT:
			return FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_EXPORT_STRING;

		case FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_WIDGET:
			return FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_WIDGET_STRING;

		case FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_FORM_AND_FIELD:
			return FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_FORM_AND_FIELD_STRING;

		case FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_NAMED:
			return FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_NAMED_STRING;

		case FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_DIRECTOR_FORM:
			return FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_DIRECTOR_FORM_STRING;

		default: {
			Log.fatal("Unknown Director Access Resource Type Constant: %d", resourceType);
			return (null);

		}
		}
	}
	public FevDirectorAccessResourceIdentifier(int resourceType){
		this.resourceType = resourceType;
	}

	public abstract ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource();
	public boolean isReportAccessResource(){
		return (this.resourceType == FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT);
	}
	public boolean isExportAccessResource(){
		return (this.resourceType == FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_EXPORT);
	}
	public boolean isWidgetAccessResource(){
		return (this.resourceType == FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_WIDGET);
	}
	public boolean isDirectorFormAccessResource(){
		return (this.resourceType == FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_DIRECTOR_FORM);
	}
	public boolean isNamedAccessResource(){
		return (this.resourceType == FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_NAMED);
	}

	/**
	 * For example, a report identifier whose qualification is "INV01" encodes as "REPORT^INV01";
	 * an unknown resourceType makes the type token null.
	 */
	public FevString getEncodedResourceIdentifierString(){
		String typeString = FevDirectorAccessResourceIdentifier.getResourceTypeStringFromResourceType(this.resourceType);

		return(FevString.format("%s^%s", typeString, this.getEncodedResourceIdentifierSpecializedQualificationString()));
	}

	@Override
	public boolean equals(Object o){
		if(! (o instanceof FevDirectorAccessResourceIdentifier)){
			return(false);
		}
		FevDirectorAccessResourceIdentifier comparee = (FevDirectorAccessResourceIdentifier)o;
		// Two identifiers are equal when their encoded strings match, even if they are instances
		// of different subclasses.
		return(comparee.getEncodedResourceIdentifierString().equals(this.getEncodedResourceIdentifierString()));
	}
	@Override
	public int hashCode(){
		// Hashes the same encoded string that equals compares, so equal identifiers always hash
		// alike in sets and maps.
		return(this.getEncodedResourceIdentifierString().hashCode());
	}
	/**
	 * Rebuilds an identifier from the "TYPE^qualification" form made by
	 * getEncodedResourceIdentifierString, using the matching subclass factory.
	 */
	public static FevDirectorAccessResourceIdentifier constructIdentifierFromEncodedString(FevString encodedResourceIdentifierString){
		// indexOf finds the first caret, so only the type token must be caret-free; for
		// "NAMED^a^b" the type is "NAMED" and the qualification is "a^b".
		int caretIndex = encodedResourceIdentifierString.indexOf(FevChar.CARET);
		if(caretIndex == -1){
			Log.fatal("Did not find caret in encoded director access resource identifier string: %s", encodedResourceIdentifierString);
		}
		String identifierTypeEncoding = encodedResourceIdentifierString.substring(0, caretIndex).toString();
		FevString specializedQualification = encodedResourceIdentifierString.substring(caretIndex + 1);

		// A Java string switch compares by equals, so the token must match the constants exactly,
		// including case.
		switch (identifierTypeEncoding){
		case DIRECTOR_ACCESS_RESOURCE_TYPE_EXPORT_STRING:
			return(FevDirectorAccessResourceExportIdentifier.constructDirectorAccessResourceExportIdentifierFromQualificationString(specializedQualification));

		case DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT_STRING:
			return(FevDirectorAccessResourceReportIdentifier.constructDirectorAccessResourceReportIdentifierFromQualificationString(specializedQualification));

		case DIRECTOR_ACCESS_RESOURCE_TYPE_WIDGET_STRING:
			return(FevDirectorAccessResourceWidgetIdentifier.constructDirectorAccessResourceWidgetIdentifierFromQualificationString(specializedQualification));

		case DIRECTOR_ACCESS_RESOURCE_TYPE_FORM_AND_FIELD_STRING:
			return(FevDirectorAccessResourceFormAndFieldIdentifier.constructDirectorAccessResourceFormAndFieldIdentifierFromQualificationString(specializedQualification));

		case DIRECTOR_ACCESS_RESOURCE_TYPE_NAMED_STRING:
			return(FevDirectorAccessResourceNamedIdentifier.constructDirectorAccessResourceNamedIdentifierFromQualificationString(specializedQualification));

		case DIRECTOR_ACCESS_RESOURCE_TYPE_DIRECTOR_FORM_STRING:
			return(FevDirectorAccessResourceNamedIdentifier.constructDirectorAccessResourceNamedIdentifierFromQualificationString(specializedQualification));

		default:
			Log.fatal("Invalid identifier type encoding: %s (%s)", identifierTypeEncoding, encodedResourceIdentifierString);
			return(null);
		}
	}
	@Override
	public String toString(){
		// Uses the subclass description, which for reports can trigger a master form lookup the
		// first time it is called.
		return(String.format("Access resource: %s", this.getResourceDescription()));
	}
}
