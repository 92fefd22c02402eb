/*
 * Defines the fixed set of departments as shared constants. Each constant is identified by an
 * English ID string that drives equality, hashing and the lookup of its display name. Display
 * names come from a layout message script: getStaticMessageScript exposes the script text, and
 * getFormeverDepartmentName asks FevLayoutScriptManager for the message keyed by the ID on first
 * use. Staffing questions are answered from the roster tables in FevVemp, which key their map by
 * these department objects.
 */
package com.lanrevel.personnel;

import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;

public class FevFormeverDepartment extends FevObject
{
	public final static FevFormeverDepartment UPPER_MANAGEMENT = new FevFormeverDepartment(new FevString("Upper Management"));

	public final static FevFormeverDepartment PROCEDURES_DEPARTMENT = new FevFormeverDepartment(new FevString("Procedures Department"));

	public final static FevFormeverDepartment FILING_DEPARTMENT = new FevFormeverDepartment(new FevString("Filing Department"));

	public final static FevFormeverDepartment REPORT_DEPARTMENT = new FevFormeverDepartment(new FevString("Report Department"));

	public final static FevFormeverDepartment SECURITY_DEPARTMENT = new FevFormeverDepartment(new FevString("Security Department"));

	public final static FevFormeverDepartment PERSONNEL_DEPARTMENT = new FevFormeverDepartment(new FevString("Personnel Department"));

	public final static FevFormeverDepartment DATA_ENTRY_DEPARTMENT = new FevFormeverDepartment(new FevString("Data Entry Department"));

	public final static FevFormeverDepartment HARDWARE_DEPARTMENT = new FevFormeverDepartment(new FevString("Hardware Department"));

	public final static FevFormeverDepartment LOCAL_MANAGEMENT = new FevFormeverDepartment(new FevString("Local Management"));

	public final static FevFormeverDepartment PERFORMANCE_METRICS_DEPARTMENT = new FevFormeverDepartment(new FevString("Performance Metrics Department"));

	/**
	 * Display-name cache, filled lazily by getFormeverDepartmentName.
	 */
	private FevString formeverDepartmentName;

	/**
	 * The department's identity: equals and hashCode use only this string, so two instances built
	 * from the same text are interchangeable as map keys.
	 */
	private String departmentIDString;


	/**
	 * Script text returned by getStaticMessageScript; its layout name is the one
	 * getFormeverDepartmentName queries.
	 */
	private final static String MESSAGE_SCRIPT = "^layout:FormeverDepartmentMessages^" +
			"^view:messages^" +
			"^message:Upper Management:Upper Management^" +
			"^message:procedures department:Procedures Department^" +
			"^message:filing department:Filing Department^" +
			"^message:report department:Report Department^" +
			"^message:security department:Security Department^" +
			"^message:personnel department:Personnel Department^" +
			"^message:data entry department:Data Entry Department^" +
			"^message:hardware department:Hardware Department^" +
			"^message:Local Management:Local Management^" +
			"^message:Performance Metrics Department:Performance Metrics Department^" +
			"^/view^" +
			"^/layout^";

	public FevFormeverDepartment(FevString departmentID)
	{
		this(departmentID.toString());

	}

	public FevFormeverDepartment(String departmentIDString)
	{
		this.departmentIDString = departmentIDString;
	}

	public FevVemp getRandomVemp()
	{
		return FevVemp.getRandomVempFromDepartment(this);

	}

	public String getDepartmentIDString()
	{
		return this.departmentIDString;

	}

	/**
	 * Always creates a Report Department vemp named "Vemp" plus the number, whatever department it
	 * is called on. Each call assigns a fresh ID, so two calls never return equal vemps.
	 */
	public FevVemp getNumberedReportVemp(int number)
	{
		return new FevVemp(new FevString("Vemp" + number), REPORT_DEPARTMENT);

	}

	/**
	 * Membership is decided by vemp ID, so a new vemp with the same name and department as a
	 * listed one does not count as departmental.
	 */
	public boolean isDepartmentalVemp(FevVemp vemp)
	{
		return FevVemp.getDepartmentalStaff(this).contains(vemp);

	}

	/**
	 * Returns the first listed member of this department, in roster order, that is not in
	 * presentMembers; for Procedures with Mortimer present, that is Uncle Jim. If every listed
	 * member is present, it makes a new vemp in this department named "Vemp" followed by a random
	 * number. The department must have roster entries, because getDepartmentalStaff returns null
	 * otherwise.
	 */
	public FevVemp getNewStaffer(FevVemp[] presentMembers)
	{
		int maxVempNumber = -1;
		for (FevVemp vemp : FevVemp.getDepartmentalStaff(this))
		{
			if (!inArray(vemp, presentMembers))
			{
				return vemp;

			}

		}

		maxVempNumber++;
		int assistantNumber = maxVempNumber;
		FevString newStafferName = new FevString("Vemp" + maxVempNumber + assistantNumber);
		// Math.random() is below 1, so the cast yields 0 to 999. Names can repeat, but each new
		// vemp still gets a distinct ID.
		int uniquifier      = (int) (Math.random() * 1000);
		FevString uniqueString = new FevString(uniquifier);
		return new FevVemp(new FevString("Vemp").concat(uniqueString), this);


	}

	/**
	 * Linear scan comparing by vemp ID; presentMembers must be non-null, and an empty array means
	 * no one is present.
	 */
	private boolean inArray(FevVemp vemp, FevVemp[] presentMembers)
	{
		for (FevVemp presentMember : presentMembers)
		{
			if (vemp.equals(presentMember))
			{
				return true;

			}

		}

		return false;


	}

	public boolean equals(Object o)
	{
		if (!(o instanceof FevFormeverDepartment))
		{
			return false;

		}

		FevFormeverDepartment otherFormeverDepartment = (FevFormeverDepartment) o;
		return this.getDepartmentIDString().equals(otherFormeverDepartment.getDepartmentIDString());

	}

	public int hashCode()
	{
		return this.getDepartmentIDString().hashCode();

	}

	/* (non-Javadoc)
	 * @see com.lanrevel.object.FevObject#toString()
	 */
	@Override
	public String toString()
	{
		return this.getFormeverDepartmentName().toString();
	}

	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);

	}

	public FevString getFormeverDepartmentName()
	{
		// A null lookup result is not cached, so the message manager is queried again on the next
		// call.
		if (this.formeverDepartmentName == null)
		{
			this.formeverDepartmentName =  FevLayoutScriptManager.getMessageText("FormeverDepartmentMessages", this.departmentIDString);

		}

		return this.formeverDepartmentName;

	}

}
