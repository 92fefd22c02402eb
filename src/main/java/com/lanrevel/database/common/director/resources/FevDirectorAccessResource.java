/*
 * Models one access-controlled resource in a director access matrix: a code, an identifier decoded
 * from the form's description field, and a list of permissions, one per director group. A resource
 * is built either from a stored form container, whose rights list is read member by member, or
 * from an identifier alone, which gets a default permission for each group code the parent matrix
 * supplies. constructDirectorAccessForm writes the same labelled fields back into a fresh form,
 * mirroring the reading constructor. The class is also a layout adapter: a fixed layout script
 * names groups and a list, and the callbacks answer their visibility, size and items from the
 * expanded flag and the permission list. Change tracking is split between this object's own flag
 * and each permission's flag, and hasChanges, resetChanges and commitChanges walk both.
 */
package com.lanrevel.database.common.director.resources;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceIdentifier;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.adminoperations.operations.FevDirectorAccessResourceMatrix;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The permission list is read by index from the layout list callbacks, so its order, which the
 * merge methods sort, is also the display order.
 */
public class FevDirectorAccessResource extends FevLayoutAdapter {
    
    /**
     * Only used here to fetch the matrix's current director group codes.
     */
    private FevDirectorAccessResourceMatrix parentDirectorAccessResourceMatrix;
    /**
     * Null for a resource built from an identifier until setDirectorAccessCode supplies one.
     */
    private FevString directorAccessCode;
    private FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier;
    /**
     * One entry per director group, read from and written to the form's rights list in this order.
     */
    private ArrayList<FevDirectorAccessResourcePermission> resourceAccessRightsByDirectorGroup;
    /**
     * Chooses which of collapsedGroup and expandedGroup the layout shows; false at construction.
     */
    private boolean expanded;

    // Adds 10000 and drops the leading digit, giving a zero-padded four-digit code.
    public static FevString constructDirectorAccessCode(int directorAccessCodeInt)
    {
        // Example: 42 becomes 10042, and dropping the first character of "10042" gives "0042".
        directorAccessCodeInt += 10000;
        FevString directorAccessCode = new FevString(directorAccessCodeInt);
        directorAccessCode = directorAccessCode.substring(1);
        return directorAccessCode;
    }
    
    /**
     * Resource-level flag only; each permission carries its own, which hasChanges also checks.
     */
    private boolean changed = false;
    /**
     * Set once this resource has been merged with filed data or filled with defaults; it makes the
     * rebuilt form be marked as a copy of a posted form.
     */
    private boolean wasFiled = false;
    
    /**
     * Both public constructors chain here, so the permission list is never null.
     */
    private FevDirectorAccessResource(FevDirectorAccessResourceMatrix parentDirectorAccessResourceMatrix)
    {
        this.parentDirectorAccessResourceMatrix = parentDirectorAccessResourceMatrix;
        resourceAccessRightsByDirectorGroup = new ArrayList<FevDirectorAccessResourcePermission>();
    }

    public FevDirectorAccessResource(FevDirectorAccessResourceMatrix parentDirectorAccessResourceMatrix, FevFormContainer directorAccessFormContainer) {
        this( parentDirectorAccessResourceMatrix);
        FevTopLevelDataEntryForm directorAccessForm = (FevTopLevelDataEntryForm)directorAccessFormContainer.getDataEntryTopForm();
        // The casts assume the master form's field types for each label; a field of another type
        // fails with ClassCastException.
        FevCode directorAccessCodeField = (FevCode)directorAccessForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_CODE_LABEL);
        directorAccessCode = directorAccessCodeField.getFormCode();
        FevDescription directorAccessDescription =(FevDescription) directorAccessForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_DESCRIPTION_LABEL); 
        FevString encodedResource = directorAccessDescription.getInternalStringValue();
        // The description field holds the encoded identifier rather than display text; it is
        // decoded here and re-encoded by constructDirectorAccessForm.
        directorAccessResourceIdentifier = FevDirectorAccessResourceIdentifier.constructIdentifierFromEncodedString(encodedResource);
        FevListField listField = (FevListField)directorAccessForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_LIST_LABEL);
        // Replaces the empty list made by the private constructor; the same holds for the one made
        // in initializeAccessRights.
        resourceAccessRightsByDirectorGroup = new ArrayList<FevDirectorAccessResourcePermission>();
        for (Iterator<FevDataEntrySubForm> iterator =listField.iterator(); iterator.hasNext();) {
            FevDataEntrySubForm directorAccessRightsListMember = iterator.next();
            FevFormRef directorAccessRightsGroup = (FevFormRef)directorAccessRightsListMember.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_GROUP_LABEL);
            FevChoice directerAccessRightsSpec = (FevChoice)directorAccessRightsListMember.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_SPEC_LABEL);
            // Only the first chosen index is kept as the access spec.
            int directorAccessSpec = directerAccessRightsSpec.getFirstChosenIndex();
            // Each list member becomes a permission keyed by the referenced group's data string,
            // kept in the form list's stored order.
            resourceAccessRightsByDirectorGroup.add(new FevDirectorAccessResourcePermission(this,
                    directorAccessRightsGroup.getDataString(),directorAccessSpec));
        }
    }

    public FevDirectorAccessResourceIdentifier getDirectorAccessResourceIdentifier() {
        return directorAccessResourceIdentifier;
    }
    
    /**
     * Delegates on every call, so the result reflects the matrix at call time, not at
     * construction.
     */
    public ArrayList<FevString> getDirectorGroupCodes() {
        return parentDirectorAccessResourceMatrix.getDirectorGroupCodes();
    }

    public ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource() {
        return directorAccessResourceIdentifier.getListOfAppropriatePermissionsForThisResource();
    }

    public boolean wasFiled() {
        return wasFiled;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Builds a new form from the director-access master form at ETERNITY and fills the same three
     * fields the form-reading constructor reads.
     */
    public FevTopLevelDataEntryForm constructDirectorAccessForm() {
        FevLocalMain localMain = FevLocalMain.getLocalMain();
        FevMasterForm directorAccessMasterForm =
            localMain.getMasterForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE, FevDBState.ETERNITY);
        
        FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm)directorAccessMasterForm.getNewTopLevelForm();
        FevCode directorAccessCodeField = (FevCode)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_CODE_LABEL);
        // With no code yet, the new form's code field is left as the master form produced it.
        if(directorAccessCode != null)
            directorAccessCodeField.setDataString(directorAccessCode);
        FevDescription directorAccessDescription =(FevDescription) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_DESCRIPTION_LABEL); 
        directorAccessDescription.setInternalStringValue(directorAccessResourceIdentifier.getEncodedResourceIdentifierString());
        FevListField listField = (FevListField)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_LIST_LABEL);
        for (Iterator<FevDirectorAccessResourcePermission> iterator = 
            resourceAccessRightsByDirectorGroup.iterator(); 
        iterator.hasNext();)
        {
            FevDirectorAccessResourcePermission directorAccessResourcePermission = iterator.next();
            FevString directorGroup = directorAccessResourcePermission.getDirectorGroup();
            int groupAccessRights = directorAccessResourcePermission.getDirectorAccessSpec();
            // One new list member per permission, in the permission list's current order.
            FevDataEntrySubForm directorAccessRightsListMember = listField.getNewMember();
            FevFormRef directorAccessRightsGroup = (FevFormRef)directorAccessRightsListMember.
                    getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_GROUP_LABEL);
            FevChoice directerAccessRightsSpec = (FevChoice)directorAccessRightsListMember.getFieldFromForm(
                FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_SPEC_LABEL);
            directorAccessRightsGroup.setDataString(directorGroup);
            directerAccessRightsSpec.choose(groupAccessRights);
        }
        // Only resources that went through mergePermissions or
        // addDefaultPermissionsForNamedResource are marked this way.
        if(wasFiled)
            topLevelDataEntryForm.setCopyOfPostedForm(true);
        return topLevelDataEntryForm;
    }

    public FevDirectorAccessResource(FevDirectorAccessResourceMatrix parentDirectorAccessResourceMatrix,
            FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier) {
        this( parentDirectorAccessResourceMatrix);
        this.directorAccessResourceIdentifier = directorAccessResourceIdentifier;
        // The identifier must be set before this call, and the parent matrix must already know its
        // group codes.
        initializeAccessRights();
    }
    
    /**
     * Creates a permission without an access spec for each group code, in the order the matrix
     * returns them.
     */
    private void initializeAccessRights() {
        resourceAccessRightsByDirectorGroup = 
            new ArrayList<FevDirectorAccessResourcePermission>();
        ArrayList<FevString> directorGroupCodes = getDirectorGroupCodes();
        for (FevString directorGroupCode: directorGroupCodes) {
            FevDirectorAccessResourcePermission accessPermission = 
                new FevDirectorAccessResourcePermission(this, directorGroupCode);
            resourceAccessRightsByDirectorGroup.add(accessPermission);
        }
    }

    public FevString getDirectorAccessCode() {
        return directorAccessCode;
    }

    public void setDirectorAccessCode(FevString directorAccessCode) {
        // Once a non-empty code is set, later calls only log and return; a null or empty current
        // code can still be replaced, even by null.
        if(this.directorAccessCode != null && this.directorAccessCode.length() > 0) {
            Log.info("Cannot reset a director access code in a resource. Current code: %s Updating code: %s",
                     this.directorAccessCode,directorAccessCode);
            return;
        }
        this.directorAccessCode = directorAccessCode;
    }

    /**
     * For each permission of the other resource, the permission with an equal group here is
     * replaced in place, otherwise it is appended. Example: this holds A and B, merging B' and C
     * gives A, B' and C before sorting. The permission objects themselves are inserted, not
     * copied.
     */
    public void mergePermissions(FevDirectorAccessResource resourceToBeMerged) {
        for (FevDirectorAccessResourcePermission mergingPermission : resourceToBeMerged.resourceAccessRightsByDirectorGroup) {
            FevString mergingDirectorGroup = mergingPermission.getDirectorGroup();
            boolean found = false;
            for (int permissionIndex = 0; permissionIndex < resourceAccessRightsByDirectorGroup.size(); permissionIndex++) {
                FevDirectorAccessResourcePermission permission = resourceAccessRightsByDirectorGroup.get(permissionIndex);
                FevString directorGroup = permission.getDirectorGroup();
                // The inner loop stops at the first match, so if this list held the same group
                // twice, only the first entry is replaced.
                if(directorGroup.equals(mergingDirectorGroup))
                {
                    resourceAccessRightsByDirectorGroup.set(permissionIndex, mergingPermission);
                    found = true;
                    break;
                }
            }
            if(!found)
            {
                resourceAccessRightsByDirectorGroup.add(mergingPermission);
            }
        }
        // Sorting after the merge keeps the displayed order independent of which list an entry
        // came from.
        Collections.sort(resourceAccessRightsByDirectorGroup);
        wasFiled = true;
    }

    public void addDefaultPermissionsForNamedResource() {
        if(!getDirectorAccessResourceIdentifier().isNamedAccessResource())
            Log.fatal("Expecting named resource. Found: %s", this);
        // Adds a default permission for each matrix group with no permission yet; permissions
        // already present, including ones for groups the matrix no longer lists, are kept.
        ArrayList<FevString> directorGroupCodes = getDirectorGroupCodes();
        for (FevString directorGroupCode : directorGroupCodes) {
            boolean found = false;
            // This scan has no break, so it checks every permission even after a match; the
            // outcome is the same.
            for (
                    FevDirectorAccessResourcePermission mergingPermission : 
                        resourceAccessRightsByDirectorGroup) {
                FevString mergingDirectorGroup = mergingPermission.getDirectorGroup();
                if(directorGroupCode.equals(mergingDirectorGroup))
                {
                    found = true;
                }
            }
            if(!found)
            {
                resourceAccessRightsByDirectorGroup.add(
                        new FevDirectorAccessResourcePermission(this,directorGroupCode));
            }
        }
        Collections.sort(resourceAccessRightsByDirectorGroup);
        wasFiled = true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * True if the resource flag or any single permission reports a change.
     */
    public boolean hasChanges() {
        if(isChanged())
            return true;
        for (
                FevDirectorAccessResourcePermission directorAccessResourcePermission : 
                    resourceAccessRightsByDirectorGroup) {
            if(directorAccessResourcePermission.isChanged())
                return true; 
        }
        return false;
    }
    
    /**
     * Drives errorGroup visibility: one permission still unset is enough to show the warning.
     */
    public boolean hasUnsetPermissions() {
        for (
                FevDirectorAccessResourcePermission directorAccessResourcePermission : 
                    resourceAccessRightsByDirectorGroup) {
            if(directorAccessResourcePermission.isUnset())
                return true; 
        }
        return false;
    }

    /**
     * Unlike commitChanges, this leaves the resource's own changed flag as it is.
     */
    public void resetChanges() {
        for (FevDirectorAccessResourcePermission directorAccessResourcePermission : 
            resourceAccessRightsByDirectorGroup) {
            directorAccessResourcePermission.resetChange();
        }
    }

    /**
     * Clears the resource flag first, then lets each permission commit its own pending change.
     */
    public void commitChanges() {
        setChanged(false);
        for (FevDirectorAccessResourcePermission directorAccessResourcePermission : 
            resourceAccessRightsByDirectorGroup) {
            directorAccessResourcePermission.commitChange();
        }
    }

    /**
     * Iterates the live list, so removing through this iterator changes the resource.
     */
    public Iterator<FevDirectorAccessResourcePermission> iterator() {
        return resourceAccessRightsByDirectorGroup.iterator();
    }
    
    /**
     * Group and list names in the script must match the IDs tested in the callbacks below; an
     * unknown ID reaches Log.fatal there.
     */
    private static String LAYOUT_SCRIPT = 
"^layout:DirectorAccessResource^" +
"^view:init^" +
    "^group:marginGroup:indent;10:backgroundColor;transparent^" +
        "~resourceDescription~" +
        "^group:collapsedGroup^" +
            "^group:errorGroup:dynamicFont^" +
                " RESOURCE HAS UNSET SPECS" +
            "^/group^" +
        "^/group^" +
        "^group:expandedGroup^" +
        "^List:directorGroupAccessList^^each^\n" +
           "   ^listItem^" +
           "^/each^^/list^" +
        "^/group^" +
    "^/group^" +
"^/view^^/layout^";

    /**
     * A new FevString is built on each call, from the same script that getLayoutScript returns.
     */
    public static FevString getStaticLayoutScript() {return new FevString(LAYOUT_SCRIPT);}
            
    @Override
    public FevString getLayoutScript() { return new FevString(LAYOUT_SCRIPT);}

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,String groupID) {
        // collapsedGroup and expandedGroup are exact opposites, so exactly one shows; errorGroup
        // sits inside collapsedGroup and so shows only while collapsed.
        if(groupID.equalsIgnoreCase("marginGroup"))
            return true;
        if(groupID.equalsIgnoreCase("expandedGroup"))
            return expanded;
        if(groupID.equalsIgnoreCase("collapsedGroup"))
            return !expanded;
        if(groupID.equalsIgnoreCase("errorGroup"))
            return hasUnsetPermissions();
        Log.fatal("Unknown group id: %s", groupID);
        return false;
    }
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext,String proxyName) {
        // The proxy name is compared with its tildes, exactly as written in the script; other
        // names go to the parent adapter.
        if(proxyName.equalsIgnoreCase("~resourceDescription~"))
            return getDirectorAccessResourceIdentifier().getResourceDescription();
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext,
            FevDIListState listStateObject, String ID, int listMemberIndex) {
        // Clicks only have their ID checked against "itemNumber"; no state changes and no message
        // is returned.
        checkID(ID, "itemNumber");
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout,
            FevDIListState listState,int index) {
        String stateID = listState.getID();
        if(stateID.equalsIgnoreCase("directorGroupAccessList"))
        {
            // The index runs from 0 to getNumberInList minus one, so it maps straight onto the
            // permission list.
            FevDirectorAccessResourcePermission resourcePermision = resourceAccessRightsByDirectorGroup.get(index);
            resourcePermision.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }
        Log.fatal("Unknown stateID: %s",stateID);
        return null;
    }

    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
        String stateID = listState.getID();
        if(stateID.equalsIgnoreCase("directorGroupAccessList"))
        {
            // The list length follows the permission list, so merges or defaults added later show
            // up on the next layout.
            return resourceAccessRightsByDirectorGroup.size();
        }
        Log.fatal("Unknown stateID: %s",stateID);
        return -1;
    }
    
    @Override
    public boolean isEditMode(FevParseContext parseContext,
            FevDIListState listState,int fiscalYearIndex) {
        String stateID = listState.getID();
        if(stateID.equalsIgnoreCase("directorGroupAccessList"))
        {
            // Every permission row is always editable; the index argument is not consulted.
            return true;
        }
        Log.fatal("Unknown stateID: %s",stateID);
        return false;
    }

    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext,
            String stateID) {
        // The errorGroup text uses a copy of the bold font recoloured red; other IDs get the
        // parent adapter's font.
        if(stateID.equalsIgnoreCase("errorGroup"))
        {
            return 
            FevFont.getFormeverBoldFont()
                .getCopyWithChangedColor(FevColor.getLogoRedColor());
        }
        return super.getDynamicFontFromLayoutableObject(parseContext, stateID);
    }

    public void draw(FevG2D g2D) {
        }

    public void setDisplayMode() {
    }

    @Override
    public FevString toFevString() {
        // Only the identifier's text is shown; the code and permissions are left out.
        return new FevString(
                String.format("Director Access Resource; %s",
                              directorAccessResourceIdentifier.toString()));
        
    }
    
    @Override
    public String toString() {return toFevString().toString();}
}
