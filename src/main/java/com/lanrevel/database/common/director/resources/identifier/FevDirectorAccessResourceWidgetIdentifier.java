/*
 * Describes one desktop widget as a resource in a director access matrix. The resource is
 * identified by an integer widget type code. That code is written out as its decimal text as the
 * specialized qualification string, and the static factory parses that text back into a type. The
 * type selects a readable description and the set of permission levels offered for the widget. The
 * chrontroller and the dictionary chooser get levels 0, 1 and 2, and every other type gets only 0
 * and 2. constructAllResources wraps one identifier per defined type around the same matrix to
 * produce the full resource list.
 */
package com.lanrevel.database.common.director.resources.identifier;

import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.fevgdi.adminoperations.operations.FevDirectorAccessResourceMatrix;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDirectorAccessResourceWidgetIdentifier extends FevDirectorAccessResourceIdentifier{

	/**
	 * Type codes run contiguously from 0 to 10 and are the values held in widgetType and encoded
	 * into the qualification string. A new code needs a case in getWidgetDescription and an entry
	 * in constructAllResources, or it gets no description and no resource.
	 */
	public static final int WIDGET_TYPE_MASTER_FORM_DESIGNER = 0;
	public static final int WIDGET_TYPE_REPORT_DESIGNER = 1;
	public static final int WIDGET_TYPE_EXPORT_DESIGNER = 2;
	public static final int WIDGET_TYPE_CHRONTROLLER = 3;
	public static final int WIDGET_TYPE_IMPORTER = 4;
	public static final int WIDGET_TYPE_REPORT_REQUESTER = 5;
	public static final int WIDGET_TYPE_EXPORT_REQUESTER = 6;
	public static final int WIDGET_TYPE_HELP = 7;
	public static final int WIDGET_TYPE_DICTIONARY_CHOOSER = 8;
	public static final int WIDGET_TYPE_EXIT = 9;
	public static final int WIDGET_TYPE_CURRENCY_EXCHANGE = 10;
	
	/**
	 * Holds one of the WIDGET_TYPE_ codes. It stays 0, the master form designer, when only the
	 * no-argument constructor runs.
	 */
	private int widgetType;
	
	/**
	 * Passes the fixed value 2 to the superclass. The typed constructor and the parsing factory
	 * both go through here, so every instance gets the same superclass argument.
	 */
	public FevDirectorAccessResourceWidgetIdentifier(){
		super(2);
	}
	
	/**
	 * Chains to this() first so the superclass argument is set before the type is stored.
	 */
	public FevDirectorAccessResourceWidgetIdentifier(int widgetType){
		this();
		this.widgetType = widgetType;
	}

	@Override
	protected FevString getEncodedResourceIdentifierSpecializedQualificationString() {
		return new FevString(Integer.valueOf(widgetType).intValue());
	}
	
	/**
	 * Maps the type code to a display label. For a code outside 0 to 10 it logs a fatal message
	 * and returns null instead of a label.
	 */
	private FevString getWidgetDescription(){
		switch (widgetType) {
		case WIDGET_TYPE_MASTER_FORM_DESIGNER:
			return new FevString("Master form designer");
			
		case WIDGET_TYPE_REPORT_DESIGNER:
			return new FevString("Report designer");
			
		case WIDGET_TYPE_EXPORT_DESIGNER:
			return new FevString("Export designer");
			
		case WIDGET_TYPE_CHRONTROLLER:
			return new FevString("Chrontroller");
			
		case WIDGET_TYPE_IMPORTER:
			return new FevString("Importer");
			
		case WIDGET_TYPE_REPORT_REQUESTER:
			return new FevString("Report requester");
			
		case WIDGET_TYPE_EXPORT_REQUESTER:
			return new FevString("Export requester");
			
		case WIDGET_TYPE_HELP:
			return new FevString("Help");
			
		case WIDGET_TYPE_DICTIONARY_CHOOSER:
			return new FevString("Dictionary editor");
			
		case WIDGET_TYPE_EXIT:
			return new FevString("Exit widget");
		
		case WIDGET_TYPE_CURRENCY_EXCHANGE:
			return new FevString("Currency Exchange");
			
		default:
			Log.fatal("Unknown widget type: %d", widgetType);
			return null;
		}
	}

	@Override
	public FevString getResourceDescription() {
		// Prefixes the label, so type 9 gives "Widget: Exit widget".
		return FevString.format("Widget: %s", getWidgetDescription());
	}

	@Override
	public ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource() {

		ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissionsForThisResource = new ArrayList<FevPair<Integer, FevString>>(); 
	
		if (widgetType == WIDGET_TYPE_CHRONTROLLER) {
			
			FevPair<Integer, FevString> pair0 = new FevPair<Integer,FevString>(0, new FevString("Leave in first YSP period"));
			listOfAppropriatePermissionsForThisResource.add(pair0);
			
			FevPair<Integer, FevString> pair1 = new FevPair<Integer,FevString>(1, new FevString("Always in calendar period"));
			listOfAppropriatePermissionsForThisResource.add(pair1);

			FevPair<Integer, FevString> pair2 = new FevPair<Integer,FevString>(2, new FevString("Full period control"));
			listOfAppropriatePermissionsForThisResource.add(pair2);
			
			return listOfAppropriatePermissionsForThisResource;
			}
		
		else if (widgetType == WIDGET_TYPE_DICTIONARY_CHOOSER) {
			
			FevPair<Integer, FevString> pair0 = new FevPair<Integer,FevString>(0, new FevString("Cannot see Dictionary Chooser"));
			listOfAppropriatePermissionsForThisResource.add(pair0);
			
			FevPair<Integer, FevString> pair1 = new FevPair<Integer,FevString>(1, new FevString("Can change languages."));
			listOfAppropriatePermissionsForThisResource.add(pair1);

			FevPair<Integer, FevString> pair2 = new FevPair<Integer,FevString>(2, new FevString("Can create or edit dictionaries."));
			listOfAppropriatePermissionsForThisResource.add(pair2);
			
			return listOfAppropriatePermissionsForThisResource;
			}
		
		else {

			// All remaining types get two entries, 0 and 2, with no value 1. The "display" level
			// therefore shares the value 2 with the top level of the three-level widgets.
			FevPair<Integer, FevString> pair0 = new FevPair<Integer,FevString>(0, new FevString("Don't display on desktop"));
			listOfAppropriatePermissionsForThisResource.add(pair0);
			
			FevPair<Integer, FevString> pair2 = new FevPair<Integer,FevString>(2, new FevString("Display on desktop"));
			listOfAppropriatePermissionsForThisResource.add(pair2);

			return listOfAppropriatePermissionsForThisResource;		
		}
		
	}
	
	/**
	 * Rebuilds an identifier from text produced by
	 * getEncodedResourceIdentifierSpecializedQualificationString, so "10" gives the currency
	 * exchange type. Text that is not a decimal integer makes Integer.valueOf throw
	 * NumberFormatException. The number is not range-checked, so an undefined code only shows up
	 * later when a description is requested.
	 */
	public static FevDirectorAccessResourceWidgetIdentifier constructDirectorAccessResourceWidgetIdentifierFromQualificationString(FevString qualificationString){
		
		FevDirectorAccessResourceWidgetIdentifier directorAccessResourceWidgetdentifier = new FevDirectorAccessResourceWidgetIdentifier();
		// The Integer from valueOf is unboxed into the int field.
		directorAccessResourceWidgetdentifier.widgetType = Integer.valueOf(qualificationString.toString());
		return directorAccessResourceWidgetdentifier;
	}
	
	
	/**
	 * Returns eleven resources, one per type, in type-code order from 0 to 10. Each resource gets
	 * its own identifier, and all of them share the given matrix.
	 */
	public static ArrayList<FevDirectorAccessResource> constructAllResources(FevDirectorAccessResourceMatrix matrix){
		
		ArrayList<FevDirectorAccessResource> directorAccessResources = new ArrayList<FevDirectorAccessResource>();
		
		FevDirectorAccessResourceWidgetIdentifier masterFormDesignerResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_MASTER_FORM_DESIGNER);
		FevDirectorAccessResource masterFormDesignerResource = new FevDirectorAccessResource(matrix, masterFormDesignerResourceIdentifier);
		directorAccessResources.add(masterFormDesignerResource);
		
		FevDirectorAccessResourceWidgetIdentifier reportDesignerResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_REPORT_DESIGNER);
		FevDirectorAccessResource reportDesignerResource = new FevDirectorAccessResource(matrix, reportDesignerResourceIdentifier);
		directorAccessResources.add(reportDesignerResource);
		
		FevDirectorAccessResourceWidgetIdentifier exportDesignerResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_EXPORT_DESIGNER);
		FevDirectorAccessResource exportDesignerResource = new FevDirectorAccessResource(matrix, exportDesignerResourceIdentifier);
		directorAccessResources.add(exportDesignerResource);
		
		FevDirectorAccessResourceWidgetIdentifier chrontrollerResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_CHRONTROLLER);
		FevDirectorAccessResource chrontrollerResource = new FevDirectorAccessResource(matrix, chrontrollerResourceIdentifier);
		directorAccessResources.add(chrontrollerResource);
		
		FevDirectorAccessResourceWidgetIdentifier importerResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_IMPORTER);
		FevDirectorAccessResource importerResource = new FevDirectorAccessResource(matrix, importerResourceIdentifier);
		directorAccessResources.add(importerResource);
		
		FevDirectorAccessResourceWidgetIdentifier reportRequesterResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_REPORT_REQUESTER);
		FevDirectorAccessResource reportRequesterResource = new FevDirectorAccessResource(matrix, reportRequesterResourceIdentifier);
		directorAccessResources.add(reportRequesterResource);
		
		FevDirectorAccessResourceWidgetIdentifier exportRequesterResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_EXPORT_REQUESTER);
		FevDirectorAccessResource exportRequesterResource = new FevDirectorAccessResource(matrix, exportRequesterResourceIdentifier);
		directorAccessResources.add(exportRequesterResource);
		
		FevDirectorAccessResourceWidgetIdentifier helpWidgetResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_HELP);
		FevDirectorAccessResource helpWidgetResource = new FevDirectorAccessResource(matrix, helpWidgetResourceIdentifier);
		directorAccessResources.add(helpWidgetResource);

		FevDirectorAccessResourceWidgetIdentifier dictionaryChooserResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_DICTIONARY_CHOOSER);
		FevDirectorAccessResource dictionaryChooserResource = new FevDirectorAccessResource(matrix, dictionaryChooserResourceIdentifier);
		directorAccessResources.add(dictionaryChooserResource);

		FevDirectorAccessResourceWidgetIdentifier exitResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_EXIT);
		FevDirectorAccessResource exitResource = new FevDirectorAccessResource(matrix, exitResourceIdentifier);
		directorAccessResources.add(exitResource);
		
		FevDirectorAccessResourceWidgetIdentifier currencyExchangeResourceIdentifier = new FevDirectorAccessResourceWidgetIdentifier(FevDirectorAccessResourceWidgetIdentifier.WIDGET_TYPE_CURRENCY_EXCHANGE);
		FevDirectorAccessResource currencyWidgetResource = new FevDirectorAccessResource(matrix, currencyExchangeResourceIdentifier);
		directorAccessResources.add(currencyWidgetResource);
		
		return directorAccessResources;
	}
	

}
