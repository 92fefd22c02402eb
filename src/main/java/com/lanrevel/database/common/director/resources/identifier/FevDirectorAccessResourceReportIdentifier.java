/*
 * Identifies a report access resource by its master form type and derives a display name from that
 * form on first use. constructAllResources makes one resource for each latest report master form
 * in the current period. The report name is resolved lazily through getReportName, which reads the
 * form's report-procedure field and caches the English report name. Report names are bucketed into
 * six alphabetical sub-type ranges by their upper-cased first letter.
 */
package com.lanrevel.database.common.director.resources.identifier;

import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.adminoperations.operations.FevDirectorAccessResourceMatrix;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDirectorAccessResourceReportIdentifier extends FevDirectorAccessResourceIdentifier{

	private FevString reportFormType;
	/**
	 * Not set by any constructor; filled and cached by getReportName on its first call.
	 */
	private FevString reportName;

	private FevDirectorAccessResourceReportIdentifier(){
		super(FevDirectorAccessResourceIdentifier.DIRECTOR_ACCESS_RESOURCE_TYPE_REPORT);
	}
	public FevDirectorAccessResourceReportIdentifier(FevString reportFormType){
		this();
		this.reportFormType = reportFormType;
	}

	@Override
	protected FevString getEncodedResourceIdentifierSpecializedQualificationString() {
		// The form type alone forms the qualification, so two report identifiers with the same
		// form type are equal regardless of their cached names.
		return(this.reportFormType);
	}
	@Override
	public ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource() {

		// Only codes 0 and 2 are offered for reports, mapping to hiding or showing the report in
		// the report requester.
		ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissionsForThisResource = new ArrayList<FevPair<Integer, FevString>>();

		{
			FevPair <Integer, FevString> pair0 = new FevPair<Integer, FevString>(0, new FevString("Don't show in report requester"));
			listOfAppropriatePermissionsForThisResource.add(pair0);
		}
		{
			FevPair <Integer, FevString> pair2 = new FevPair<Integer, FevString>(2, new FevString("Show in report requester"));
			listOfAppropriatePermissionsForThisResource.add(pair2);
		}
		return(listOfAppropriatePermissionsForThisResource);
	}
	public FevString getReportFormType() {
		return this.reportFormType;
	}

	@Override
	public FevString getResourceDescription() {
		// Calls getReportName, so describing the identifier may trigger a master form lookup.
		return(FevString.format("Report: %s", this.getReportName()));
	}
	public static FevDirectorAccessResourceReportIdentifier constructDirectorAccessResourceReportIdentifierFromQualificationString(
			FevString qualificationString) {
		FevDirectorAccessResourceReportIdentifier directorAccessResourceReportIdentifier = new FevDirectorAccessResourceReportIdentifier();
		directorAccessResourceReportIdentifier.reportFormType = qualificationString;
		return(directorAccessResourceReportIdentifier);
	}

	/**
	 * Builds a new list; each report master form in the current period becomes one resource
	 * sharing the given matrix.
	 */
	public static ArrayList<FevDirectorAccessResource> constructAllResources(FevDirectorAccessResourceMatrix matrix) {
		ArrayList<FevDirectorAccessResource> directorAccessResources = new ArrayList<FevDirectorAccessResource>();
		ArrayList<FevMasterForm> reportMasterForms = FevLocalMain.getLocalMain().getLatestReportMasterFormsForPeriod(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
		for(FevMasterForm reportMasterForm : reportMasterForms){
			FevDirectorAccessResourceReportIdentifier directorAccessResourceReportIdentifier = new FevDirectorAccessResourceReportIdentifier(reportMasterForm.getFormType());
			directorAccessResources.add(new FevDirectorAccessResource(matrix, directorAccessResourceReportIdentifier));
		}
		return(directorAccessResources);
	}
	private static final FevString SUB_TYPE_A_D = new FevString("Reports A - D");
	private static final FevString SUB_TYPE_E_H = new FevString("Reports E - H");
	private static final FevString SUB_TYPE_I_L = new FevString("Reports I - L");
	private static final FevString SUB_TYPE_M_Q = new FevString("Reports M - Q");
	private static final FevString SUB_TYPE_R_U = new FevString("Reports R - U");
	private static final FevString SUB_TYPE_V_Z = new FevString("Reports V - Z");
	/**
	 * Ordered from A to Z; isResourceIdentifierInSubType matches a requested sub-type against
	 * these same constant objects using equals.
	 */
	private static ArrayList<FevString> SUB_TYPES = new ArrayList<FevString>();
	static{
		SUB_TYPES.add(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_A_D);
		SUB_TYPES.add(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_E_H);
		SUB_TYPES.add(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_I_L);
		SUB_TYPES.add(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_M_Q);
		SUB_TYPES.add(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_R_U);
		SUB_TYPES.add(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_V_Z);
	}

	public static ArrayList<FevString> getReportSubTypes(){
		return(FevDirectorAccessResourceReportIdentifier.SUB_TYPES);
	}
	private static FevString D_STRING = new FevString("D");
	private static FevString E_STRING = new FevString("E");
	private static FevString H_STRING = new FevString("H");
	private static FevString I_STRING = new FevString("I");
	private static FevString L_STRING = new FevString("L");
	private static FevString M_STRING = new FevString("M");
	private static FevString Q_STRING = new FevString("Q");
	private static FevString R_STRING = new FevString("R");
	private static FevString U_STRING = new FevString("U");
	private static FevString V_STRING = new FevString("V");

	/**
	 * Upper-cases the first letter of the report name and compares it with single-letter bounds;
	 * for "payroll" the letter "P" is at or after "M" and at or before "Q", so only "Reports M -
	 * Q" returns true.
	 */
	public boolean isResourceIdentifierInSubType(FevString subType){
		FevString reportName = this.getReportName();
		FevString firstLetter = reportName.substring(0, 1).toUpperCase();
		if(subType.equals(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_A_D)){
			// The A to D range has no lower bound, so any first letter ordering before "D" also
			// falls here.
			return(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.D_STRING) <= 0);
		}
		else if(subType.equals(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_E_H)){
			return(
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.E_STRING) >= 0) &&
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.H_STRING) <= 0)
					);
		}
		else if(subType.equals(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_I_L)){
			return(
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.I_STRING) >= 0) &&
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.L_STRING) <= 0)
					);
		}
		else if(subType.equals(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_M_Q)){
			return(
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.M_STRING) >= 0) &&
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.Q_STRING) <= 0)
					);
		}
		else if(subType.equals(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_R_U)){
			return(
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.R_STRING) >= 0) &&
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.U_STRING) <= 0)
					);
		}
		else if(subType.equals(FevDirectorAccessResourceReportIdentifier.SUB_TYPE_V_Z)){
			// The V to Z range has no upper bound, so any first letter ordering at or after "V"
			// falls here.
			return(
					(firstLetter.compareTo(FevDirectorAccessResourceReportIdentifier.V_STRING) >= 0)
					);
		}
		else{
			// Any string not equal to one of the six sub-type labels is logged as fatal and
			// treated as not matching.
			Log.fatal("Unknown subtype: %s", subType);
			return(false);
		}
	}

	public FevString getReportName() {
		if(this.reportName == null){
			// Uses the period current at the first call; later calls return the cached name even
			// after the period changes.
			FevMasterForm reportMasterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(this.reportFormType, FevLocalMain.getLocalMain().getCurrentPeriodIndex());
			FevField field = reportMasterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE);
			if(!(field instanceof FevReportField)){
				Log.fatal("Expecting FevReportField. Found: %s", field.getClassName());
			}
			FevReportField reportField = (FevReportField)field;
			// Caches the English name, so the form lookup and field check run only while
			// reportName is still null.
			this.reportName = reportField.getReportStatement().getReportNameForEnglish();
		}
		return(this.reportName);
	}
}
