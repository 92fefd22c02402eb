/*
 * Keeps a fixed roster of named staff, each tied to a department, plus a department-to-staff map
 * built once in a static block. Random picks, overall or per department, are served from these two
 * tables. Every vemp gets a sequential integer ID at construction, and equality and hashing use
 * only that ID, so identity is per object rather than per name. Named role constants are created
 * after the roster, several through FevFormeverDepartment.getNumberedReportVemp, so they take
 * later IDs and are never equal to roster members.
 */
package com.lanrevel.personnel.vemp;

import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.FevPersonnel;
import com.lanrevel.text.FevString;

import java.util.ArrayList;
import java.util.HashMap;

public class FevVemp extends FevPersonnel
{
	/**
	 * Roster order fixes IDs 1 through 32 and the order in which getNewStaffer scans each
	 * department's list. "Fred" appears twice, once in Filing and once in Local Management, as two
	 * unequal vemps.
	 */
	private static FevVemp[] staff = {new FevVemp(new FevString("Henson"), FevFormeverDepartment.SECURITY_DEPARTMENT),
		new FevVemp(new FevString("Cuthbert"), FevFormeverDepartment.SECURITY_DEPARTMENT),
		new FevVemp(new FevString("Jean Paul"), FevFormeverDepartment.SECURITY_DEPARTMENT),
		new FevVemp(new FevString("Lisa"), FevFormeverDepartment.SECURITY_DEPARTMENT),
		new FevVemp(new FevString("Monica"), FevFormeverDepartment.FILING_DEPARTMENT),
		new FevVemp(new FevString("Sanjay"), FevFormeverDepartment.FILING_DEPARTMENT),
		new FevVemp(new FevString("Kieran"), FevFormeverDepartment.FILING_DEPARTMENT),
		new FevVemp(new FevString("Tom"), FevFormeverDepartment.FILING_DEPARTMENT),
		new FevVemp(new FevString("Fred"), FevFormeverDepartment.FILING_DEPARTMENT),
		new FevVemp(new FevString("Jack"), FevFormeverDepartment.FILING_DEPARTMENT),
		new FevVemp(new FevString("Angela"), FevFormeverDepartment.REPORT_DEPARTMENT),
		new FevVemp(new FevString("Monique"), FevFormeverDepartment.REPORT_DEPARTMENT),
		new FevVemp(new FevString("Simon"), FevFormeverDepartment.REPORT_DEPARTMENT),
		new FevVemp(new FevString("Antonio"), FevFormeverDepartment.REPORT_DEPARTMENT),
		new FevVemp(new FevString("Heloise"), FevFormeverDepartment.REPORT_DEPARTMENT),
		new FevVemp(new FevString("Adam"), FevFormeverDepartment.REPORT_DEPARTMENT),
		new FevVemp(new FevString("Marie"), FevFormeverDepartment.DATA_ENTRY_DEPARTMENT),
		new FevVemp(new FevString("Wen"), FevFormeverDepartment.DATA_ENTRY_DEPARTMENT),
		new FevVemp(new FevString("Ichiro"), FevFormeverDepartment.DATA_ENTRY_DEPARTMENT),
		new FevVemp(new FevString("Yoshiko"), FevFormeverDepartment.DATA_ENTRY_DEPARTMENT),
		new FevVemp(new FevString("Mortimer"), FevFormeverDepartment.PROCEDURES_DEPARTMENT),
		new FevVemp(new FevString("Uncle Jim"), FevFormeverDepartment.PROCEDURES_DEPARTMENT),
		new FevVemp(new FevString("Dandy"), FevFormeverDepartment.PROCEDURES_DEPARTMENT),
		new FevVemp(new FevString("Mr. Fix it"), FevFormeverDepartment.HARDWARE_DEPARTMENT),
		new FevVemp(new FevString("Frank"), FevFormeverDepartment.HARDWARE_DEPARTMENT),
		new FevVemp(new FevString("Bob"), FevFormeverDepartment.HARDWARE_DEPARTMENT),
		new FevVemp(new FevString("Charlie"), FevFormeverDepartment.LOCAL_MANAGEMENT),
		new FevVemp(new FevString("Samuel"), FevFormeverDepartment.LOCAL_MANAGEMENT),
		new FevVemp(new FevString("Fred"), FevFormeverDepartment.LOCAL_MANAGEMENT),
		new FevVemp(new FevString("Anna"), FevFormeverDepartment.PERFORMANCE_METRICS_DEPARTMENT),
		new FevVemp(new FevString("James"), FevFormeverDepartment.PERFORMANCE_METRICS_DEPARTMENT),
		new FevVemp(new FevString("Carlita"), FevFormeverDepartment.PERFORMANCE_METRICS_DEPARTMENT)
	};

	/**
	 * Keyed by department, whose equality is its ID string. Departments without roster entries,
	 * such as Upper Management and Personnel, have no key, so lookups for them return null.
	 */
	private static HashMap<FevFormeverDepartment, ArrayList<FevVemp>> departmentalLookup = new HashMap<FevFormeverDepartment, ArrayList<FevVemp>>();


	static
	{

		// Runs after staff and departmentalLookup are initialized, which their textual order
		// guarantees. Each department's list keeps roster order.
		for (FevVemp vemp : staff)
		{
			ArrayList<FevVemp> vempsInDepartment = departmentalLookup.get(vemp.getFormeverDepartment());
			if (vempsInDepartment!= null)
			{
				vempsInDepartment.add(vemp);

			}
			else
			{
				vempsInDepartment = new ArrayList<FevVemp>();
				vempsInDepartment.add(vemp);
				departmentalLookup.put(vemp.getFormeverDepartment(), vempsInDepartment);

			}

		}

	}

	/**
	 * Built after the 32 roster entries, so LOGIN_VEMP gets ID 33 and the constants below follow
	 * in declaration order.
	 */
	public final static FevVemp LOGIN_VEMP  = new FevVemp(new FevString("Login Lucy"), FevFormeverDepartment.LOCAL_MANAGEMENT);

	/**
	 * Every constant made through getNumberedReportVemp lands in Report Department. MESSAGE_VEMP
	 * and ACTIVATION_VEMP are both named "Vemp0" yet unequal, because each call assigns a new ID.
	 */
	public final static FevVemp SECURITY_VEMP  = FevFormeverDepartment.SECURITY_DEPARTMENT.getNumberedReportVemp(1);

	public final static FevVemp ACTIVATION_VEMP  = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(0);

	public final static FevVemp MESSAGE_VEMP = FevFormeverDepartment.PROCEDURES_DEPARTMENT.getNumberedReportVemp(0);

	public final static FevVemp SHUTDOWN_VEMP = FevFormeverDepartment.SECURITY_DEPARTMENT.getNumberedReportVemp(2);

	public final static FevVemp CANCELLATION_VEMP = FevFormeverDepartment.SECURITY_DEPARTMENT.getNumberedReportVemp(3);

	public final static FevVemp CONTACT_INFO_VEMP = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(0);

	public final static FevVemp UPDATE_CC_VEMP = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(0);

	public final static FevVemp ACCOUNT_ASSET_VEMP = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(0);

	public final static FevVemp SYSTEM_DESIGN_VEMP = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(1);

	public final static FevVemp PURCHASING_VEMP = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(2);

	public final static FevVemp FILING_VEMP = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(3);

	public final static FevVemp USAGE_INFO_VEMP = FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(4);

	/**
	 * Has no initializer, so the increments made by the earlier roster constructors are kept; it
	 * counts every vemp constructed.
	 */
	private static int LAST_VEMP_ID_ASSIGNED;


	public static ArrayList<FevVemp> getDepartmentalStaff(FevFormeverDepartment department)
	{
		return departmentalLookup.get(department);

	}

	public static FevVemp getRandomVemp()
	{
		// Math.random() is in [0, 1), so with 32 entries the index runs from 0 to 31.
		int index = (int) (Math.random() * staff.length);
		return staff[index];

	}

	public static FevVemp getRandomVempFromDepartment(FevFormeverDepartment formeverDepartment)
	{
		ArrayList<FevVemp> departmentalStaff = departmentalLookup.get(formeverDepartment);
		// Each listed member has an equal chance. The department passed must appear in staff,
		// because a department without a list here yields null.
		int index = (int) (Math.random() * departmentalStaff.size());
		return departmentalStaff.get(index);

	}

	public static FevVemp getRandomAssistant()
	{
		return getRandomVemp();

	}

	public static FevString getFormeverAdminName()
	{
		return new FevString("Formever Admin");

	}

	private FevString name;

	private FevFormeverDepartment formeverDepartment;

	private FevVempBasicKnowledge basicKnowledge;

	private int vempID;

	public FevVemp(FevString name, FevFormeverDepartment formeverDepartment)
	{
		this.name = name;

		this.formeverDepartment = formeverDepartment;

		// Pre-increment makes the first ID 1.
		this.vempID = ++LAST_VEMP_ID_ASSIGNED;

	}

	@Override
	public FevString getName()
	{
		return this.name;

	}

	@Override
	public FevFormeverDepartment getFormeverDepartment()
	{
		return this.formeverDepartment;

	}

	public boolean equals(Object o)
	{
		if (!(o instanceof FevVemp))
		{
			return false;

		}

		FevVemp otherVemp = (FevVemp) o;
		// Compares IDs through hashCode, so matching names and departments do not make two vemps
		// equal.
		return otherVemp.hashCode() == this.hashCode();
	}

	@Override
	public int hashCode()
	{
		return this.vempID;
	}

	public String toString()
	{
		return String.format("%s(%s)", this.name, this.formeverDepartment);

	}

}
