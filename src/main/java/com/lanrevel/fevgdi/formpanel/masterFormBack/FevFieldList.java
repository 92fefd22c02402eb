/*
 * Builds a collapsible panel that lists the master form's fields which can take a post procedure
 * and are not voided, and feeds it to a layout script through layout-adapter callbacks.
 * setUpListItems fills fieldListItems and a parallel listOpsDisplayedFlags list, one entry per
 * eligible field, so both share the list member index the parse context reports. While the script
 * is laid out, the engine asks this object for choice values, proxies, group visibility, fonts,
 * list counts and edit mode, and each callback branches on the ID string written in the script.
 * Expand clicks toggle the whole panel or one item and clear every list-op flag; a list item click
 * sets one row's flag, which puts that row in edit mode only while the row is collapsed.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFieldList extends FevLayoutAdapter
{
    /**
     * One flag per list item, at the same index as fieldListItems: set by a list item click,
     * cleared by any expand click, read by isEditMode.
     */
    private ArrayList<Boolean> listOpsDisplayedFlags;
    private ArrayList<FevFieldListItem> fieldListItems;
    private boolean showList = false;
    private int listItemUniqueErrorMessageID = 0;
    private FevMasterForm masterForm;
    /**
     * Whole-panel state: chooses between the Collapsed and Expanded groups and answers the
     * "expand" choice.
     */
    private boolean expanded = false;

    public FevFieldList(FevMasterForm masterForm)
    {
        // Must be assigned before setUpListItems runs, because that method reads the form back
        // through getMasterForm.
        this.masterForm = masterForm;
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        setUpListItems();
    }

    /**
     * Each call wraps the shared static script in a new FevString.
     */
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    public boolean isExpanded()
    {
        return expanded;
    }
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
    public FevMasterForm getMasterForm()
    {
        return masterForm;
    }
    public FevFieldListItem getFieldListItem(int listIndex)
    {
        return fieldListItems.get(listIndex);
    }
    /**
     * Per-item overload; the index must lie within fieldListItems, otherwise ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public void setExpanded(boolean expanded, int listIndex)
    {
        fieldListItems.get(listIndex).setExpanded(expanded);
    }
    public boolean isExpanded(int listIndex)
    {
        return fieldListItems.get(listIndex).isExpanded();
    }


    /**
     * Supplies the translated field label that replaces ~label~ in each list row.
     */
    public FevString getLabel(int listIndex)
    {
        FevString label = getFieldListItem(listIndex).getField().getLabel();
        return FevFormAndFieldCharacteristics.translateLabel(label);
    }

    /**
     * Rebuilds both lists from scratch, so earlier item expansion states are dropped. Example:
     * fields [A, B voided, C] where A and C can have post procedures give items [A, C], so list
     * index 1 is C, and both flags start false.
     */
    public void setUpListItems()
    {
        FevMasterForm masterForm = getMasterForm();
        ArrayList<FevField> fields = masterForm.getFieldList();

        fieldListItems = new ArrayList<FevFieldListItem>();
        listOpsDisplayedFlags = new ArrayList<Boolean>();


         for (int fieldIndex = 0; fieldIndex < fields.size(); fieldIndex++)
         {
                FevField field = fields.get(fieldIndex);
                if (field.canHavePostProcedure() && !field.isVoided())
                 {
                    FevFieldListItem procedureListItem = new FevFieldListItem(this, field);
                    fieldListItems.add(procedureListItem);
                    listOpsDisplayedFlags.add (false);
                }
         }
    }

    /**
     * The constructor rebuilds the items from the same master form, so every item in the copy
     * starts collapsed; copyData then brings over the panel state and the flags.
     */
    public FevFieldList copy()
    {
        FevFieldList formDefinitionsList = new FevFieldList(getMasterForm());

        formDefinitionsList.copyData(this);
        return formDefinitionsList;
    }

    /**
     * Copies the flags one by one into a new list, so later changes to either object's flags do
     * not affect the other.
     */
    private void copyData(FevFieldList source)
    {
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        for (int i=0; i<source.listOpsDisplayedFlags.size(); i++)
        {
            listOpsDisplayedFlags.add(source.listOpsDisplayedFlags.get(i));
        }


        expanded = source.expanded;
        showList = source.showList;
        listItemUniqueErrorMessageID = source.listItemUniqueErrorMessageID;
    }

    /**
     * The IDs here (expand, Collapsed, Expanded, fieldList, fieldListHeaderGroup,
     * expandFieldProcedureList, ~label~, fieldProcedureListGroup) must match the strings compared
     * in the callbacks below, ignoring case. Each choice lists two glyphs, and the 0 or 1 returned
     * by getChoiceValueFromLayoutableObject selects between them. The ^each^ block repeats once
     * per item and lays out the item itself at ^listItem^.
     */
    private static final String LAYOUT_SCRIPT =
            "^layout:FieldList^" +
                "^view:init^" +

                    "^group:marginGroup:backgroundColor;transparent:suppressNewLine^" +

                        "^group:fieldListTitleGroup:dynamicFont:suppressNewLine^" +
                        "^choice:expand:►;▼^ Field Procedures^/group^" +

                        "^Group:Collapsed:suppressNewLine^" +
                        "^/Group^" +

                        "^Group:Expanded^" +
                            "^List:fieldList^" +
                                "^each^" +

                                    "^group:fieldListHeaderGroup:dynamicFont:suppressNewLine^" +
                                    "\n" +
                                    "  ^choice:expandFieldProcedureList:►;▼^ ~label~^/group^" +

                                "^group:fieldProcedureListGroup^" +
                                    "^listItem^" +
                                    "^/group^" +

                                "^/each^" +
                            "^/list^" +
                            "^/group^" +
                        "^/group^" +
                "^/view^" +
            "^/layout^";

    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Returns 1 when expanded and 0 when collapsed, selecting the second or first glyph of the
     * choice. The per-item choice uses the list member currently being laid out; an unknown ID is
     * logged as fatal and yields -1.
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("expandFieldProcedureList"))
        {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return isExpanded(listMemberIndex)
                    ? 1 : 0;
        }
        else if (stateID.equalsIgnoreCase("expand"))
        {
            return isExpanded()
                    ? 1 : 0;
        }
        else
        {
            Log.fatal("Unknown state ID: %s", stateID);
        }
        return -1;
    }

    /**
     * Either branch also clears every list-op flag, so after any expansion change no row is still
     * shown in edit mode.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
    {
        int listMemberIndex = parseContext.getCurrentListMemberIndex();

        if (choiceStateObject.getID().equalsIgnoreCase("expandFieldProcedureList"))
        {
            getFieldListItem(listMemberIndex).toggleExpanded();
            turnOffAllListOpsDisplayFlags();
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("expand"))
        {
            setExpanded(!isExpanded());
            turnOffAllListOpsDisplayFlags();
        }
        else
        {
            Log.fatal("Unrecognized choice ID : %s", choiceStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Passing -1 excludes no item, because list indices start at 0.
     */
    private void collapseAllButThis(int excludedDefinitionIndex)
    {
        for (int definitionItemIndex = 0; definitionItemIndex < fieldListItems.size(); definitionItemIndex++)
        {
            if (definitionItemIndex != excludedDefinitionIndex)
            {
                 setExpanded(false, definitionItemIndex);
            }
        }
    }
    private void collapseAll() {collapseAllButThis(-1);}
    /**
     * Passing -1 clears every flag, as turnOffAllListOpsDisplayFlags does.
     */
    private void turnOffListOpDisplayForAllButThis(int excludedFieldProcedureListIndex)
    {
        for (int definitionFieldIndex = 0; definitionFieldIndex < fieldListItems.size(); definitionFieldIndex++)
        {
            if (definitionFieldIndex != excludedFieldProcedureListIndex)
            {
                listOpsDisplayedFlags.set(definitionFieldIndex, false);
            }
        }
    }
    private void turnOffAllListOpsDisplayFlags() {turnOffListOpDisplayForAllButThis(-1);}

    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        // The proxy name is matched with its tildes, exactly as it appears in the script.
        if (proxyName.equalsIgnoreCase("~label~"))
        {
            int listIndex = parseContext.getCurrentListMemberIndex();
            return getLabel(listIndex);
        }
        else return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    /**
     * Collapsed and Expanded are never both visible, since they depend on the same panel flag;
     * fieldProcedureListGroup is shown per row from that item's own expansion state.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
        if (groupID.equalsIgnoreCase("Collapsed"))
        {
            return !(isExpanded());
        }

        else if (groupID.equalsIgnoreCase("Expanded"))
        {
            return isExpanded();
        }
        else if (groupID.equalsIgnoreCase("fieldProcedureListGroup"))
        {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return isExpanded(listMemberIndex);
        }
        else
        {
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }
    }


    /**
     * A row header is bold when its own item is implemented. The title is bold when any item is
     * implemented, and plain when none is or the list is empty.
     */
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("fieldListHeaderGroup"))
        {
            int fieldListItemIndex = parseContext.getCurrentListMemberIndex();
            FevFieldListItem fieldListItem = fieldListItems.get(fieldListItemIndex);
            if (fieldListItem.isImplemented())
            {
               return FevFont.getFormeverBoldFont();
            }
            else
            {
               return FevFont.getFormeverFont();
            }
        }
        else if (stateID.equalsIgnoreCase("fieldListTitleGroup"))
        {
            for (FevFieldListItem fieldListItem : fieldListItems)
            {
                if (fieldListItem.isImplemented())
                {
                    return FevFont.getFormeverBoldFont();
                }
            }
             return FevFont.getFormeverFont();
        }
        else
        {
            Log.fatal("Unknown group ID for getting dyanmic font: %s", stateID);
        }
        return null;
    }

   /**
    * True as soon as one item reports an implementation; false for an empty list.
    */
   public boolean isImplemented()
   {
        for (FevFieldListItem fieldListItem : fieldListItems)
        {
            if (fieldListItem.isImplemented())
            {
                return true;
            }
        }
        return false;
   }

    /**
     * Valid indices are 0 to size-1; with an empty list the logged range reads [0,-1].
     */
    private void checkDefinitionIndex(int index)
    {
        if ((index < 0) || (index >= fieldListItems.size()))
        {
            Log.fatal("Definition index (%d) out of range [0,%d]", index, fieldListItems.size()-1);
        }
    }

    /**
     * The ID must be "itemNumber"; the clicked row's flag is set directly by its index, and
     * isEditMode reads it.
     */
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex)
    {
        checkID(ID, "itemNumber");
        listOpsDisplayedFlags.set(listMemberIndex, true);

        return FevEditingMessages.NO_MESSAGE;
    }

   /**
    * Called once per index of the "fieldList" list; the index is checked, then the item adds its
    * own FieldListItem layout in place of ^listItem^.
    */
   public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int formProcedureIndex)
    {
       checkID (listState, "fieldList");
       checkDefinitionIndex(formProcedureIndex);

       getFieldListItem(formProcedureIndex).addStateToLayout(layout);
       return FevEditingMessages.NO_MESSAGE;
    }


    /**
     * The count returned here sets how many times the script's ^each^ block repeats.
     */
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState)
    {
        String stateID = listState.getID();

        if (stateID.equalsIgnoreCase("fieldList"))
        {
            return fieldListItems.size();
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return -1;
    }

   /**
    * Example: after row 2 is clicked its flag is true, so row 2 is in edit mode while collapsed;
    * once row 2 is expanded this returns false even though the flag is still set.
    */
   public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int definitionIndex)
   {
        String stateID = listState.getID();

        if (stateID.equalsIgnoreCase("fieldList"))
        {
            return (listOpsDisplayedFlags.get(definitionIndex)) && (!isExpanded(definitionIndex));
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return false;
   }

     public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * The layout name here must equal the ID returned by getMessageLayoutID.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:FormDefinitionsListMessages^" +
                "^view:messages^" +
                  "\n" +

                  "^message:DefaultDefinitionNamePrefix:Definition^" +
                "^/view^" +
            "^/layout^";

    public static String getMessageLayoutID()
    {
        return "FormDefinitionsListMessages";
    }

}
