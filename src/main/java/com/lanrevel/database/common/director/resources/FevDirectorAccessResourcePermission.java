/*
 * Holds one director group's access level for a resource and exposes it to the layout engine as an
 * editable row. The level is an int from 0 to 2 that is compared against a baseline. Choice and
 * choice-list clicks change only the current level, isChanged compares it with the baseline,
 * resetChange rolls the edit back and commitChange accepts it. The layout script's directorGroup
 * proxy and accessSpecChoice list are filled by the proxy and choice-list callbacks, and the
 * wording in the list comes from the parent resource's permission list. Equality uses both group
 * and level, while sorting uses the group alone.
 */
package com.lanrevel.database.common.director.resources;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState.FevChoiceListElement;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDirectorAccessResourcePermission extends FevLayoutAdapter implements Comparable<FevDirectorAccessResourcePermission>
{
	/**
	 * Access levels are ordered integers. MAXIMUM_DIRECTOR_ACCESS_SPEC bounds both the click cycle
	 * and the range check in the three-argument constructor.
	 */
	public static final int DIRECTOR_ACCESS_NONE = 0;
	public static final int DIRECTOR_ACCESS_READ = 1;
	public static final int DIRECTOR_ACCESS_READ_WRITE = 2;
	public static final int MAXIMUM_DIRECTOR_ACCESS_SPEC = DIRECTOR_ACCESS_READ_WRITE;
	
	private FevDirectorAccessResource parentDirectorAccessResource;
	
	private FevString directorGroup;
	
	/**
	 * Baseline that the current level is compared against; only the constructors and commitChange
	 * move it.
	 */
	private int startingDirectorAccessSpec;
	private int directorAccessSpec;
	
	/**
	 * Plain flag for the layout's expanded state; nothing in this class reads it.
	 */
	private boolean expanded;
	
	/**
	 * Parses the group name as a decimal integer, so a non-numeric name throws
	 * NumberFormatException. Group "1" gets read-write (2); any other number, for example "3",
	 * gets none (0).
	 */
	public static int getDefaultAccessSpecForDirectorGroup(FevString directorGroup)
	{
		int directorGroupNumber = Integer.valueOf(directorGroup.toString());
		
		if(directorGroupNumber == 1)
		{
			return DIRECTOR_ACCESS_READ_WRITE;
		}
		else
		{
			return DIRECTOR_ACCESS_NONE;
		}
	}
	
	/**
	 * Maps a level to its generic display text. A value outside 0 to 2 is logged as fatal, and
	 * null is returned if the logger returns.
	 */
	public static FevString getDirectorAccessSpecDescription(int directorAccessSpec)
	{
		switch(directorAccessSpec)
		{
		case DIRECTOR_ACCESS_NONE:
			return new FevString("CANNOT VIEW");
		case DIRECTOR_ACCESS_READ:
			return new FevString("VIEW ONLY");
		case DIRECTOR_ACCESS_READ_WRITE:
			return new FevString("CAN EDIT");
		}
		
		Log.fatal("Unknown director access spec: %d", directorAccessSpec);
		return null;
	}
	
	/**
	 * Gives red for none, orange for read and dark green for read-write, which tint the
	 * choice-list entries. Other values are logged as fatal and yield null.
	 */
	public static FevColor getDirectorAccessSpecColor(int directorAccessSpec)
	{
		switch(directorAccessSpec)
		{
		case DIRECTOR_ACCESS_NONE:
			return FevColor.Color_Fev_Red;
		case DIRECTOR_ACCESS_READ:
			return FevColor.Color_Fev_Orange;
		case DIRECTOR_ACCESS_READ_WRITE:
			return FevColor.Color_Fev_DarkGreen;
		}
		
		Log.fatal("Unknown director access spec: %d", directorAccessSpec);
		return null;
	}
	
	/**
	 * Starts at the group's default level with the baseline equal to it, so a new permission
	 * reports no change.
	 */
	public FevDirectorAccessResourcePermission(FevDirectorAccessResource parentDirectorAccessResource, FevString directorGroup)
	{
		this.parentDirectorAccessResource = parentDirectorAccessResource;
		this.directorGroup = directorGroup;
		
		this.directorAccessSpec = FevDirectorAccessResourcePermission.getDefaultAccessSpecForDirectorGroup(directorGroup);
		this.startingDirectorAccessSpec = this.directorAccessSpec;
	}
	
	/**
	 * Runs the two-argument constructor first, which still parses the group as a number. It then
	 * replaces both the current level and the baseline with the given level, so the permission
	 * starts unchanged.
	 */
	public FevDirectorAccessResourcePermission(FevDirectorAccessResource parentDirectorAccessResource, FevString directorGroup, int directorAccessSpec)
	{
		this(parentDirectorAccessResource, directorGroup);
		
		if(directorAccessSpec < 0 || directorAccessSpec > FevDirectorAccessResourcePermission.MAXIMUM_DIRECTOR_ACCESS_SPEC)
		{
			Log.fatal("Unknown director access spec: %d", directorAccessSpec);
		}
		
		this.directorAccessSpec = directorAccessSpec;
		this.startingDirectorAccessSpec = this.directorAccessSpec;
	}
	
	public FevString getDirectorGroup()
	{
		return this.directorGroup;
	}
	
	public int getDirectorAccessSpec()
	{
		return this.directorAccessSpec;
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
	
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
	
	/**
	 * True while the level differs from the baseline. For example, clicking from 1 to 2, then to
	 * 0, then back to 1 makes it false again.
	 */
	public boolean isChanged()
	{
		return this.directorAccessSpec != this.startingDirectorAccessSpec;
	}
	
	/**
	 * Only a negative level counts as unset; in that case the choice list offers every option.
	 */
	public boolean isUnset()
	{
		return directorAccessSpec < 0;
	}
	
	/**
	 * Discards edits by restoring the baseline. commitChange below does the reverse and makes the
	 * current level the new baseline.
	 */
	public void resetChange()
	{
		this.directorAccessSpec = this.startingDirectorAccessSpec;
	}
	
	public void commitChange()
	{
		this.startingDirectorAccessSpec = this.directorAccessSpec;
	}
	
	// Object Interface
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof FevDirectorAccessResourcePermission))
		{
			return false;
		}
		
		// Both group and level take part, matching hashCode, which adds the level to the group's
		// hash.
		FevDirectorAccessResourcePermission comparee = (FevDirectorAccessResourcePermission)o;
		return (comparee.directorAccessSpec == this.directorAccessSpec 
				&& comparee.directorGroup.equals(this.directorGroup));
	}
	
	@Override
	public int hashCode()
	{
		return this.directorAccessSpec + this.directorGroup.hashCode();
	}
	
	// Comparable Interface
	
	public int compareTo(FevDirectorAccessResourcePermission comparee)
	{
		// Orders by group name only, so two permissions for the same group compare as 0 even when
		// their levels differ and equals is false.
		return this.directorGroup.compareTo(comparee.getDirectorGroup());
	}
	
	// LayoutInterface
	
	private static String LAYOUT_SCRIPT =
		"^layout:DirectorAccessResourcePermission^" +
			"^view:init^" +
				"^group:marginGroup:indent;10:backgroundColor;transparent^" +
					"^group:directorGroup^" +
						"~directorGroup~ " +
						"^choiceList:accessSpecChoice:numberColumns;2^ ^/group^" +
					"^/group^" +
				"^/view^" +
		"^/layout^";
	
	/**
	 * Both the static and the instance accessor wrap the same script in a new FevString. The
	 * script's directorGroup proxy and accessSpecChoice list are filled by the callbacks below.
	 */
	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}
	
	/**
	 * Both group ids named in the script are always visible; any other id is logged as fatal.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		if(groupID.equalsIgnoreCase("marginGroup"))
		{
			return true;
		}
		else if(groupID.equalsIgnoreCase("directorGroup"))
		{
			return true;
		}
		
		Log.fatal("Unknown group id: %s", groupID);
		return false;
	}
	
	/**
	 * Returns the current level for either recognised id; other ids are logged and get -1.
	 */
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if(stateID.equalsIgnoreCase("permissionChoice"))
		{
			return this.directorAccessSpec;
		}
		else if(stateID.equalsIgnoreCase("directorGroupChoice"))
		{
			return this.directorAccessSpec;
		}
	
		Log.fatal("Unknown state id: %s", stateID);
		return -1;
	}
	
	/**
	 * Moves the level up by one on each click and wraps past read-write back to none: 0 becomes 1,
	 * 1 becomes 2, and 2 becomes 0. Only the current level moves, so isChanged reflects the click.
	 */
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		String stateID = choiceStateObject.getID();
		
		if(stateID.equalsIgnoreCase("permissionChoice"))
		{
			this.directorAccessSpec++;
			
			if(directorAccessSpec > MAXIMUM_DIRECTOR_ACCESS_SPEC)
			{
				this.directorAccessSpec = DIRECTOR_ACCESS_NONE;
			}
		}
		else
		{
			Log.fatal("Unknown state ID: %s", stateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Builds a new list on every call. Ids other than accessSpecChoice are logged and get null.
	 */
	public ArrayList<FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if(stateID.equalsIgnoreCase("accessSpecChoice"))
		{
			return getAccessSpecChoiceList();
		}
		else
		{
			Log.fatal("Unknown stateID : %s", stateID);
			return null;
		}
	}
	
	/**
	 * When a level is set, the list holds a single entry: the parent resource's wording for that
	 * level, tinted by level, with value -100. When the level is negative, the list holds every
	 * permission the parent offers, each with its own level as its value.
	 */
	private ArrayList<FevChoiceListElement> getAccessSpecChoiceList()
	{
		ArrayList<FevChoiceListElement> accessSpecChoiceList = new ArrayList<FevChoiceListElement>();
		
		if(directorAccessSpec >= 0)
		{
			ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissions = parentDirectorAccessResource.getListOfAppropriatePermissionsForThisResource();
			FevString description = null;
			for(FevPair<Integer, FevString> permissionPair : listOfAppropriatePermissions)
			{
				// The Integer from the pair is unboxed before it is compared with the int level.
				if(permissionPair.getFirst() == directorAccessSpec)
				{
					description = permissionPair.getSecond();
					break;
				}
			}
			// A level the resource does not list leaves the description null and is logged, for
			// example 1 on a resource that offers only 0 and 2.
			if(description == null)
			{
				Log.fatal("Permission set to %d. Which is not valid for this type of resource.", directorAccessSpec);
			}
			
			FevColor color = getDirectorAccessSpecColor(directorAccessSpec);
			
			accessSpecChoiceList.add(new FevChoiceListElement(description, -100, color));
			return accessSpecChoiceList;
		}
		
		ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissions = parentDirectorAccessResource.getListOfAppropriatePermissionsForThisResource();
		for(FevPair<Integer, FevString> permissionPair : listOfAppropriatePermissions)
		{
			int permission = permissionPair.getFirst();
			FevString permissionDescription = permissionPair.getSecond();
			accessSpecChoiceList.add(new FevChoiceListElement(permissionDescription, permission, getDirectorAccessSpecColor(permission)));
		}
		return accessSpecChoiceList;
	}
	
	/**
	 * Stores the clicked index directly as the new level, so list positions are taken as level
	 * values.
	 */
	public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject, int index)
	{
		String stateID = choiceStateObject.getID();
		
		if(stateID.equalsIgnoreCase("accessSpecChoice"))
		{
			this.directorAccessSpec = index;
		}
		else
		{
			Log.fatal("Unknown stateID: %s", stateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * The accessSpec proxy returns the generic text from getDirectorAccessSpecDescription, not the
	 * resource-specific wording. Unknown names are passed to the parent class.
	 */
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		if(proxyName.equalsIgnoreCase("~directorGroup~"))
		{
			return directorGroup;
		}
		else if(proxyName.equalsIgnoreCase("~accessSpec~"))
		{
			return FevDirectorAccessResourcePermission.getDirectorAccessSpecDescription(this.directorAccessSpec);
		}
			
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	public FevString toFevString()
	{
		return new FevString("Director Access Resource Permission");
	}

	/**
	 * Delegates to toFevString, so both return the same fixed label.
	 */
	public String toString()
	{
		return toFevString().toString();
	}
}
