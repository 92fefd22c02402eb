/*
 * Node in a tree of unit categories declared in FevUnitDefinitions.unitCategories. setup makes a
 * node either a branch, holding the categories that name it as parent, or, when it has none, a
 * leaf holding the units whose IDs fall in its inclusive ID range. isUnitCategory tells the two
 * apart by whether units was filled. Equality rests on messageID alone, and the description text
 * is looked up by that ID.
 */
package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FevUnitCategory extends FevObject {
	
	/**
	 * Starts at -100 and is decremented before each use, so categories get -101, -102 and so on,
	 * below every dimension code in FevUnit.
	 */
	private static AtomicInteger unitCategoryIDAtomicInteger = new AtomicInteger(FevUnit.MINIMUM_UNIT_DIMENSION - 100);
	
	private FevUnitCategory parentCategory;
	private String messageID; // something to do a lookup in a message file
	
	private int idStart;
	private int idEnd;
	
	private int unitCategoryID;
	
	private ArrayList<FevUnit> units;
	private ArrayList<FevUnitCategory> categories;
	
	public FevUnitCategory(FevUnitCategory parentCategory, String messageID, int idStart, int idEnd) {
		this.parentCategory = parentCategory;
		this.messageID = messageID;
		this.idStart = idStart;
		this.idEnd = idEnd;
		
		this.unitCategoryID = unitCategoryIDAtomicInteger.decrementAndGet();
	}
	
	/**
	 * Needs the category array and unit list loaded first, and should run once: a second call
	 * appends the same children again, while a leaf's unit list is rebuilt.
	 */
	public void setup() {
		for (int i = 0; i < FevUnitDefinitions.unitCategories.length; ++i) {
			FevUnitCategory category = FevUnitDefinitions.unitCategories[i];
			
			if (category.getParentCategory() != null && category.getParentCategory().equals(this)) {
				if (categories == null) {
					categories = new ArrayList<FevUnitCategory>();
				}
				
				categories.add(category);
			}
		}

		if (categories == null) {
			units = new ArrayList<FevUnit>();
			ArrayList<FevUnit> allUnits = FevUnitDefinitions.getUnits();
			for (FevUnit unit : allUnits) {
				// Both ends are inclusive: a range of 500 to 599 takes units 500 and 599.
				if (idStart <= unit.getUnitID() && unit.getUnitID() <= idEnd) {
					units.add(unit);
				}
			}
		}
	}
	
	public int getUnitCategoryID() {
		return unitCategoryID;
	}
	
	public FevUnitCategory getParentCategory() {
		return parentCategory;
	}
	
	public FevString getDescription() {
		return FevLayoutScriptManager.getMessageText("UnitDefinitionMessages", messageID);
	}
	
	public boolean isDimensionality() {
		return (parentCategory == null);
	}
	
	/**
	 * idStart must itself be a defined unit ID, since the dimension is read from that unit.
	 */
	public int getUnitDimension() {
		return FevUnitDefinitions.getUnitByID(idStart).getUnitDimension();
	}
	
	public boolean isUnitCategory() {
		// if units is not null then the  unit collection is not null. If
		// the units collection is null, but the category collection is
		// not null then this is NOT a unit category. If they are both null
		// then that's a bug. 
		return units != null;
	}
	
	public ArrayList<FevUnitCategory> getCategories() {
		return categories;
	}
	
	public ArrayList<FevUnit> getUnits() {
		return units;
	}
	
	/**
	 * Always false for a branch, even when a descendant category holds the unit.
	 */
	public boolean isParentOf(int unitID) {
		if (units == null) {
			return false;
		}
		
		for (FevUnit unit : units) {
			if (unit.getUnitID() == unitID) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Ancestors are inserted at the front, so a chain A > B > C called on C gives [A, B, C].
	 */
	public ArrayList<FevUnitCategory> getUnitCategoryPath() {
		ArrayList<FevUnitCategory> unitCategoryPath = new ArrayList<FevUnitCategory>();
		
		unitCategoryPath.add(this);
		
		FevUnitCategory parentCategory = getParentCategory();
		
		while (parentCategory != null) {
			unitCategoryPath.add(0, parentCategory);
			parentCategory = parentCategory.getParentCategory();
		}
		
		return unitCategoryPath;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FevUnitCategory)) {
			return false;
		}
		
		FevUnitCategory comparee = (FevUnitCategory) o;
		
		// Two categories with the same messageID count as equal, which also makes setup treat them
		// as the same parent.
		return comparee.messageID.equals(this.messageID);
	}

	@Override
	public int hashCode() {
		return messageID.hashCode();
	}
}
