/*
 * Manages a master form's block controller panel. Collapsed, it is an icon showing the block
 * count; expanded, it is a full-size list with one toggle panel per block name found on the form's
 * fields. refresh rebuilds that list from the form's unique group names but keeps each known
 * block's member object, so on/off choices survive rebuilds. Clicking a member panel moves the
 * focus index to it and flips its block: the member's flag changes, fields of that group get
 * canView set, and for names with a period the other blocks sharing the text before the period are
 * switched off. isVisible lets other code ask whether a block name is currently shown.
 */
package com.lanrevel.fevgdi.blocks;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.blocks.FevBlockControllerClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class FevBlockController extends FevLayoutClerkedPanel
{
    /**
     * Padding around the icon: the icon sits at (left, top) = (20, 40), and setSizeFromIcon adds
     * left plus right and top plus bottom to the icon's size when collapsed.
     */
    private static final int ICON_TOP_BORDER = 40;
    private static final int ICON_BOTTOM_BORDER = 20;
    private static final int ICON_LEFT_BORDER = 20;
    private static final int ICON_RIGHT_BORDER = 20;
    /**
     * refresh stacks member panels downward from this point, each next one starting the previous
     * panel's height plus VERTICAL_GAP lower.
     */
    private static final int STARTING_MEMBER_X = 30;
    private static final int STARTING_MEMBER_Y = 400;
    /**
     * Distance below the vertical centre at which paintFevPanel draws the block count or EMPTY.
     */
    private static final int BOTTOM_MARGIN = 30;
    private static final int VERTICAL_GAP = 10;
    private FevMasterForm parentMasterForm;
    private FevString description;
    private FevSVGIcon blockControllerIcon;
    /**
     * Position of the focused panel among member panels in subPanels, -1 when there are none;
     * refresh, the next/previous methods and clicks set it, and hasBlockControllerFocus reads it.
     */
    private int indexOfMemberPanelWithFocus;
    /**
     * Block name to member; replaced on each refresh, but members already present are carried over
     * so their visible flags persist.
     */
    private HashMap<FevString, FevBlockControllerMember> currentMemberState;
    /**
     * Same script text that getStaticMessageScript builds with the layout id.
     */
    private static final String MESSAGE_SCRIPT = "^layout:BlockControllerMessages^^view:messages^^message:noBlocks:There are no blocks set on fields or graphics in this form.^^message:hasBlocks:This form has ~number blocks~ blocks.\nBlocks can be toggled between on(green) and off(red)\nWhen red all graphics or fields with that block name\nwill not appear.\n^^message:blockControllerDescription:Block controller^^/view^^/layout^";
    
    public FevBlockController(FevClerkedPanel parent, FevMasterForm parentMasterForm)
    {
        super(parent);
        indexOfMemberPanelWithFocus = -1;
        currentMemberState = new HashMap<FevString, FevBlockControllerMember>();
        this.parentMasterForm = parentMasterForm;
        setFevClerk(new FevBlockControllerClerk(this));
        setTotallyControllingOfSubPanelVisibility(true);
        // The key must match a message defined in getStaticMessageScript under this layout id.
        description = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "blockControllerDescription");
        blockControllerIcon = new FevSVGIcon(this, "clipboard");
        blockControllerIcon.setScaleFactor(0.3f);
        // The icon is added and scaled before setSizeFromIcon, which derives the collapsed size
        // from its width and height.
        addSubPanel(blockControllerIcon);
        blockControllerIcon.setOpaque(false);
        blockControllerIcon.setVisible(true);
        blockControllerIcon.setPosition(ICON_LEFT_BORDER, ICON_TOP_BORDER);
        blockControllerIcon.setBackgroundColor(FevColor.getReportSetPageHeaderColor());
        setBackgroundColor(FevColor.getMasterFormPageHeaderColor());
        setOpaque(true);
        setSizeFromIcon();
        // Builds the member panels now, then hides them so the controller starts collapsed with
        // only the icon showing.
        refresh(null);
        setBlockControllerMemberVisibility(false);
    }
       
    /**
     * Rebuilds every member panel from the form's current group names and gives focus to the one
     * whose block name matches the argument, or to the first when none matches or the argument is
     * null; focus stays -1 only if the form has no blocks.
     */
    public void refresh(FevBlockControllerMember blockControllerMemberGettingFocus)
    {
        int x, y, index;
        boolean visible;
        FevBlockControllerMemberPanel blockControllerMemberPanel;
        ArrayList<FevBlockControllerMemberPanel> memberPanels;
        ArrayList<FevBlockControllerMember> gatheredBlockControllerMembers, members;
        HashMap<FevString, FevBlockControllerMember> updatedBlockState;
        
        // Old member panels are gathered into a separate list first and disposed afterwards, so
        // the loop over subPanels finishes before any disposal.
        memberPanels = new ArrayList<FevBlockControllerMemberPanel>();
        for (FevPanel panel : subPanels)
        {
            if ((panel instanceof FevBlockControllerMemberPanel) == true)
            {
                memberPanels.add((FevBlockControllerMemberPanel) panel);
            }
        }
        for (FevBlockControllerMemberPanel blockControllerMemberPanel2 : memberPanels)
        {
            blockControllerMemberPanel2.dispose();
        }
        gatheredBlockControllerMembers = gatherBlockControllerMembers();
        updatedBlockState = new HashMap<FevString, FevBlockControllerMember>();
        // A name already in the old map keeps its old member and so its visible flag; names gone
        // from the form are dropped when the new map replaces the old. Example: old {A off, B on},
        // form now has A and C, gives {A off, C on}.
        for (FevBlockControllerMember blockControllerMember : gatheredBlockControllerMembers)
        {
            FevBlockControllerMember existingMember = currentMemberState.get(blockControllerMember.getBlockName());
            if (existingMember == null)
            {                
                updatedBlockState.put(blockControllerMember.getBlockName(), blockControllerMember);
            }
            else
            {
                updatedBlockState.put(existingMember.getBlockName(), existingMember);
            }
        }
        currentMemberState = updatedBlockState;
        // New panels take the current expanded state, so a refresh while collapsed leaves them
        // hidden.
        visible = isExpanded();
        indexOfMemberPanelWithFocus = -1;
        x = STARTING_MEMBER_X;
        y = STARTING_MEMBER_Y;
        index = 0;
        members = getSortedMemberList();
        // Panels are added in sorted block-name order, the order the focus index is meant to count
        // in. Example with panels 50 high: they sit at y 400, 460, 520.
        for (FevBlockControllerMember blockControllerMember2 : members)
        {
            blockControllerMemberPanel = new FevBlockControllerMemberPanel(this, blockControllerMember2);
            addManagedClerkedSubPanel(blockControllerMemberPanel);
            blockControllerMemberPanel.setVisible(visible);
            blockControllerMemberPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
            blockControllerMemberPanel.setPosition(x, y);
            y += blockControllerMemberPanel.getHeight() + VERTICAL_GAP;
            // equals compares block names, so a fresh member with the argument's name still wins
            // focus; a null argument never matches.
            if (blockControllerMember2.equals(blockControllerMemberGettingFocus) == true)
            {
                indexOfMemberPanelWithFocus = index;
            }
            index++;
        }
        if ((indexOfMemberPanelWithFocus == -1) && (currentMemberState.size() > 0))
        {
            indexOfMemberPanelWithFocus = 0;
        }
        repaint();
    }
    
    /**
     * Copies the map's members into a list sorted by block name through
     * FevBlockControllerMember.compareTo, since the map itself has no order.
     */
    ArrayList<FevBlockControllerMember> getSortedMemberList()
    {
        FevString key;
        FevBlockControllerMember member;
        Iterator<FevString> stringIterator;
        ArrayList<FevBlockControllerMember> members;
        
        members = new ArrayList<FevBlockControllerMember>();
        stringIterator = currentMemberState.keySet().iterator();
        while (stringIterator.hasNext() == true)
        {        
            key = stringIterator.next();
            member = currentMemberState.get(key);
            members.add(member);
        }
        Collections.sort(members);
        return members;
    }
    
    public FevMasterFormPanel getParentMasterFormPanel()
    {
        FevClerkedPanel parentPanel;
        
        parentPanel = getFevGDIParent();
        if ((parentPanel instanceof FevMasterFormPanel) == false)
        {
            // Reports a parent of any other type before the cast is attempted.
            Log.fatal("Expecting FevMasterFormPanel. Found: %s", parentPanel.getClass());
        }
        return (FevMasterFormPanel) parentPanel;
    }
    
    /**
     * Makes one new member, visible by default, for each unique group name the master form
     * reports; refresh decides which of these replace kept members.
     */
    private ArrayList<FevBlockControllerMember> gatherBlockControllerMembers()
    {
        ArrayList<FevBlockControllerMember> blockControllerMembers;
        ArrayList<FevString> uniqueBlockNames;
        FevBlockControllerMember blockControllerMember;
        
        blockControllerMembers = new ArrayList<FevBlockControllerMember>();
        uniqueBlockNames = getParentMasterForm().getUniqueGroupNames();
        for (FevString blockName : uniqueBlockNames)
        {
            blockControllerMember = new FevBlockControllerMember(blockName);
            blockControllerMembers.add(blockControllerMember);
        }
        return blockControllerMembers;
    }
    
    public FevMasterForm getParentMasterForm()
    {
        return parentMasterForm;
    }
    
    /**
     * Collapsed size is the icon plus its borders: an icon of 100 by 120 gives 140 by 180.
     */
    public void setSizeFromIcon()
    {
        int width, height;
        
        width = blockControllerIcon.getWidth() + ICON_LEFT_BORDER + ICON_RIGHT_BORDER;
        height = blockControllerIcon.getHeight() + ICON_TOP_BORDER + ICON_BOTTOM_BORDER;
        setSize(width, height);
    }
    
    public boolean isExpanded()
    {
        return (getState() == FevClerk.STATE_EXPANDED);
    }
    
    /**
     * Turns the controller into a full-size overlay on the parent master form panel: icon, waste
     * basket and field clipboard are hidden, members are rebuilt with focus on the first, all
     * member panels are shown, and the panel is moved to the origin, sized to the parent, brought
     * forward and given a 3-point border.
     */
    public void expand()
    {
        FevMasterFormPanel parentMasterFormPanel;
        
        parentMasterFormPanel = getParentMasterFormPanel();
        parentMasterFormPanel.setUpForWastepaperBasketOrFieldClipboarOrBlockControllerdExpansion();
        setVisible(true);
        blockControllerIcon.setVisible(false);
        parentMasterFormPanel.getFieldWasteBasket().setVisible(false);
        parentMasterFormPanel.getFieldClipboard().setVisible(false);
        refresh(null);
        // refresh may have created the panels hidden if the state was not yet expanded, so each is
        // shown explicitly.
        for (FevBlockControllerMember blockControllerMember : getSortedMemberList())
        {
            FevBlockControllerMemberPanel blockControllerMemberPanel = getBlockControllerMemberPanel(blockControllerMember);
            blockControllerMemberPanel.setVisible(true);
        }
        setBlockControllerMemberVisibility(true);
        setPosition(0, 0);
        setSize(parentMasterFormPanel.getSize());
        moveToFrontOfCurrentLayer();
        setBorderStroke(new FevStroke(3.0f));
    }
    
    /**
     * Finds the member panel whose member has the same block name, or returns null.
     */
    private FevBlockControllerMemberPanel getBlockControllerMemberPanel(FevBlockControllerMember blockControllerMember)
    {
        FevBlockControllerMemberPanel probeBlockControllerMemberPanel;
        FevBlockControllerMember probeBlockControllerMember;
        
        for (FevPanel subPanel : subPanels)
        {
            if ((subPanel instanceof FevBlockControllerMemberPanel) == true)
            {
                probeBlockControllerMemberPanel = (FevBlockControllerMemberPanel) subPanel;
                probeBlockControllerMember = probeBlockControllerMemberPanel.getBlockControllerMember();
                if (blockControllerMember.equals(probeBlockControllerMember) == true)
                {
                    return probeBlockControllerMemberPanel;
                }
            }
        }
        return null;
    }
    
    /**
     * Callers use only the size of this list, i.e. the number of member panels.
     */
    private ArrayList<FevBlockControllerMember> getBlockcontrollerMembersFromSubPanels()
    {
        ArrayList<FevBlockControllerMember> blockControllerMembers;
        FevBlockControllerMemberPanel probeBlockControllerMemberPanel;
        FevBlockControllerMember probeBlockControllerMember;
        
        blockControllerMembers = new ArrayList<FevBlockControllerMember>();
        for (FevPanel subPanel : subPanels)
        {
            if ((subPanel instanceof FevBlockControllerMemberPanel) == true)
            {
                probeBlockControllerMemberPanel = (FevBlockControllerMemberPanel) subPanel;
                probeBlockControllerMember = probeBlockControllerMemberPanel.getBlockControllerMember();
                blockControllerMembers.add(probeBlockControllerMember);
            }
        }
        return blockControllerMembers;
    }
    
    private ArrayList<FevBlockControllerMemberPanel> getBlockControllermemberPanels()
    {
        FevBlockControllerMemberPanel probeBlockControllerMemberPanel;
        ArrayList<FevBlockControllerMemberPanel> blockControllerMemberPanels;
        
        blockControllerMemberPanels = new ArrayList<FevBlockControllerMemberPanel>();
        for (FevPanel subPanel : subPanels)
        {
            if ((subPanel instanceof FevBlockControllerMemberPanel) == true)
            {
                probeBlockControllerMemberPanel = (FevBlockControllerMemberPanel) subPanel;
                blockControllerMemberPanels.add(probeBlockControllerMemberPanel);
            }
        }
        return blockControllerMemberPanels;
    }
    
    /**
     * Returns to the icon form; the position is not reset here.
     */
    public void collapse()
    {
        blockControllerIcon.setVisible(true);
        setBlockControllerMemberVisibility(false);
        setSizeFromIcon();
        setBorderStroke(new FevStroke(false));
        setOpaque(false);
    }
    
    private void setBlockControllerMemberVisibility(boolean visible)
    {
        for (FevBlockControllerMemberPanel blockControllerMember : getBlockControllermemberPanels())
        {
            blockControllerMember.setVisible(visible);
        }
    }
    
    /**
     * With no member panels the result is the single noBlocks line; otherwise the hasBlocks
     * message has ~number blocks~ filled in by getProxyFromLayoutableObject on this panel and is
     * split into lines by FevStringTokenizer.
     */
    public ArrayList<FevString> getInfoLines()
    {
        ArrayList<FevString> lines, infoLines;
        ArrayList<FevBlockControllerMemberPanel> blockControllerMemberPanels;
        FevString copiedFieldsInfo;
        
        blockControllerMemberPanels = getBlockControllermemberPanels();
        infoLines = new ArrayList<FevString>();
        if (blockControllerMemberPanels.size() == 0)
        {
            infoLines.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "noBlocks"));
        }
        else
        {
            copiedFieldsInfo = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "hasBlocks", this);
            lines = new FevStringTokenizer(copiedFieldsInfo).getTokens();
            infoLines.addAll(lines);
        }
        return infoLines;
    }
    
    /// @return -1 if there are no members, otherwise 0.
    public int setMemberFocusOnNextMember()
    {
        int numberBlockControllerMembers;
        
        numberBlockControllerMembers = getBlockcontrollerMembersFromSubPanels().size();
        if (numberBlockControllerMembers == 0)
        {
            return -1;
        }
        // Wraps past the end: with 3 members focus 2 becomes 0, and focus -1 becomes 0.
        indexOfMemberPanelWithFocus++;
        if (indexOfMemberPanelWithFocus >= numberBlockControllerMembers)
        {
            indexOfMemberPanelWithFocus = 0;
        }
        // The focus change is only stored, so buffers are invalidated to have it drawn anew.
        invalidateAllOffScreenBuffers();
        return 0;
    }
    
    /**
     * Same return convention as setMemberFocusOnNextMember.
     */
    public int setMemberFocusOnPreviousMember()
    {
        int numberBlockControllerMembers;
        
        numberBlockControllerMembers = getBlockcontrollerMembersFromSubPanels().size();
        if (numberBlockControllerMembers == 0)
        {
            return -1;
        }
        // Wraps before the start: with 3 members focus 0 becomes 2.
        indexOfMemberPanelWithFocus--;
        if (indexOfMemberPanelWithFocus < 0)
        {
            indexOfMemberPanelWithFocus = numberBlockControllerMembers - 1;
        }
        invalidateAllOffScreenBuffers();
        return 0;
        
    }
    
    /**
     * True when the panel's position among member panels equals the focus index; a panel not among
     * them is never focused.
     */
    public boolean hasBlockControllerFocus(FevBlockControllerMemberPanel blockControllerMemberPanel)
    {
        ArrayList<FevBlockControllerMemberPanel> blockControllerMemberPanels;
        FevBlockControllerMemberPanel probeBlockControllerMemberPanel;
        
        blockControllerMemberPanels = getBlockControllermemberPanels();
        for (int index = 0; index < blockControllerMemberPanels.size(); index++)
        {
            probeBlockControllerMemberPanel = blockControllerMemberPanels.get(index);
            if (probeBlockControllerMemberPanel.equals(blockControllerMemberPanel) == true)
            {
                return (index == indexOfMemberPanelWithFocus);
            }
        }
        return false;
    }

    
    /**
     * Moves focus to the clicked panel if needed, then always toggles its block; the result is
     * always 0.
     */
    public int handleClickOnMemberPanel(FevBlockControllerMemberPanel memberPanel)
    {

        FevBlockControllerMemberPanel probeBlockControllerMemberPanel;
        ArrayList<FevBlockControllerMemberPanel> blockControllerMemberPanels;

        if (hasBlockControllerFocus(memberPanel) == false)
        {
            blockControllerMemberPanels = getBlockControllermemberPanels();
            for (int index = 0; index < blockControllerMemberPanels.size(); index++)
            {
                probeBlockControllerMemberPanel = blockControllerMemberPanels.get(index);
                if (probeBlockControllerMemberPanel.equals(memberPanel) == true)
                {
                    indexOfMemberPanelWithFocus = index;
                }
            }
        }
        handleBlockVisibility(memberPanel);
        return 0;
    }
    
    /**
     * Empty names and names with no member count as shown; otherwise the member's flag decides.
     */
    public boolean isVisible(FevString blockName)
    {
        ArrayList<FevBlockControllerMember> blockControllerMembers;
        
        if (blockName.length() == 0)
        {
            return true;
        }
        blockControllerMembers = getSortedMemberList();
        for (FevBlockControllerMember blockControllerMember : blockControllerMembers)
        {
            if (blockControllerMember.getBlockName().equals(blockName) == true)
            {
                return blockControllerMember.isVisible();
            }
        }
        return true;
    }
    
    /**
     * Flips the flag, applies it to fields and sibling blocks, then invalidates the master form
     * panel's buffers so field visibility is redrawn.
     */
    public void handleBlockVisibility(FevBlockControllerMemberPanel memberPanel)
    {
        boolean visibility;
        
        visibility = !memberPanel.getBlockControllerMember().isVisible();
        memberPanel.getBlockControllerMember().setVisible(visibility);
        setBlockVisibility(memberPanel, visibility);
        getParentMasterForm().getMasterFormPanel().invalidateAllOffScreenBuffers();        
    }

    /**
     * For a name with no period, only fields whose group equals it change, and member flags of
     * names starting with it plus a period get the same value. For a minor name such as Size.small
     * turned on, every Size.* field is hidden, then Size.small fields are shown, and every Size.*
     * member flag is cleared.
     */
    public void setBlockVisibility(FevBlockControllerMemberPanel memberPanel, boolean visibility)
    {
        FevString blockName, majorBlockName;
        FevBlockControllerMember member;
        ArrayList<FevField> fieldList;
        int indexOfPeriod;
        
        blockName = memberPanel.getBlockControllerMember().getBlockName();
        fieldList = getParentMasterForm().getFieldList();
        setBlockVisibilityOfFields(fieldList, blockName, visibility);
        indexOfPeriod = blockName.indexOf(FevChar.PERIOD);
        if (indexOfPeriod == -1)
        {
            setVisibilityOfAllMemebersOfMajorBlock(blockName, visibility);
        }
        else
        {
            // a minor block switches off all its siblings in the major block
            majorBlockName = blockName.substring(0, indexOfPeriod);
            setVisibilityOfAllMemebersOfMajorBlock(majorBlockName, false);
            if (visibility == false)
            {
                turnOffAllMajorFieldBlockMembers(blockName, fieldList);
            }
        }
        // Must run last: the sibling loop above also cleared this minor block's own flag, since
        // Size.small starts with Size., and this puts the requested value back.
        member = currentMemberState.get(blockName);
        member.setVisible(visibility);            
    }
    
    public void setBlockVisibilityOfFields(ArrayList<FevField> fieldList, FevString blockName, boolean targetVisibility)
    {
        ArrayList<FevField> fieldsWithBlockName;
        
        // Turning a block on first hides all fields of its major block's minors, so among them
        // only this block's fields end up shown; for a name with no period that call does nothing.
        if (targetVisibility == true)
        {
            turnOffAllMajorFieldBlockMembers(blockName, fieldList);
        }
        fieldsWithBlockName = getFieldsWithBlockName(blockName, fieldList);
        for (FevField field : fieldsWithBlockName)
        {
            field.setCanView(targetVisibility);
        }                
    }
    
    /**
     * The prefix is the text before the first period plus the period, so A.b.c hides every field
     * whose group starts with A.; the major block A itself does not match.
     */
    private void turnOffAllMajorFieldBlockMembers(FevString blockName, ArrayList<FevField> fieldList)
    {
        int periodIndex;
        FevString majorBlockName, majorBlockNamePrefix;
        
        periodIndex = blockName.indexOf(FevChar.PERIOD);
        if (periodIndex == -1)
        {
            return;
        }
        majorBlockName = blockName.substring(0, periodIndex);
        majorBlockNamePrefix = majorBlockName.concat(FevChar.PERIOD);
        for (FevField field : fieldList)
        {
            if (field.getFieldAncillaryData().getGroupName().startsWith(majorBlockNamePrefix) == true)
            {
                field.setCanView(false);
            }
        }
    }
    
    /**
     * Changes only member flags, not fields; the trailing period keeps block A from matching AB or
     * A itself.
     */
    private void setVisibilityOfAllMemebersOfMajorBlock(FevString blockName, boolean visible)
    {
        FevBlockControllerMember member;
        Iterator<FevString> keyIterator;
        FevString probeBlockName, majorBlockNamePrefix;
        
        majorBlockNamePrefix = blockName.concat(FevChar.PERIOD);
        keyIterator = currentMemberState.keySet().iterator();
        while (keyIterator.hasNext() == true)
        {
            probeBlockName = keyIterator.next();
            if (probeBlockName.startsWith(majorBlockNamePrefix) == true)
            {
                member = currentMemberState.get(probeBlockName);
                member.setVisible(visible);
            }
        }
        
    }
    
    /**
     * Exact group-name match only; minors such as A.x are not returned for A.
     */
    private ArrayList<FevField> getFieldsWithBlockName(FevString blockName, ArrayList<FevField> fieldList)
    {
        ArrayList<FevField> fieldsWithBlockName;
        
        fieldsWithBlockName = new ArrayList<FevField>();
        for (FevField field : fieldList)
        {
            if (field.getFieldAncillaryData().getGroupName().equals(blockName) == true)
            {
                fieldsWithBlockName.add(field);
            }
        }
        return fieldsWithBlockName;
    }

    @Override
    public void paintFevPanel(FevG2D g2D)
    {
        float y, x;
        int textWidth;
        FevFont numberFont;
        FevDimension size;
        FevString displayString;
        FevRectangle rectangle, paperRectangle;
        int numberBlockControllerMembers;
        
        // Paints only while not expanded; when expanded nothing is drawn here.
        if (getState() != FevClerk.STATE_EXPANDED)
        {
            y = getHeight() - (getFont().getHeight() / 2.0f);
            textWidth = getFont().getIntegerBoundingDimensionOfSingleLineString(description, g2D).getWidth();
            x = (getWidth() - textWidth) / 2.0f;
            if (x < 0.0f)
            {
                x = 0.0f;
            }
            // Background, a white rectangle at fixed coordinates and an inner border stroke form
            // the backdrop for the count.
            g2D.fill(FevColor.getReportSetPageHeaderColor(), getBoundingRectangle());;
            paperRectangle = new FevRectangle(35, 75, 105, 142);
            g2D.fill(FevColor.Color_Fev_White, paperRectangle);
            rectangle = getBoundingRectangle().getInnerRectangle();
            g2D.draw(new FevStroke(true), rectangle);
            // The count comes from member panels, which refresh creates one per block.
            numberBlockControllerMembers = getBlockcontrollerMembersFromSubPanels().size();
            displayString = new FevString(numberBlockControllerMembers);
            // No blocks shows EMPTY at twice the font scale, otherwise the number at three times;
            // both are centred horizontally and drawn BOTTOM_MARGIN below the middle, e.g. height
            // 180 gives y 120.
            if (numberBlockControllerMembers == 0)
            {
                displayString = new FevString("EMPTY");
                numberFont = getFont().getCopyWithChangedScaleFactor(2.0f).getCopyWithChangedColor(FevColor.getMasterFormPageHeaderColor());
                numberFont = numberFont.getCopyWithChangedFontStyle(1);
                size = numberFont.getIntegerBoundingDimensionOfSingleLineString(displayString);
                x = (getWidth() / 2) - (size.getWidth() / 2);
                y = (getHeight() / 2) + BOTTOM_MARGIN;
                g2D.drawString(displayString, numberFont, x, y);
            }
            else
            {
                numberFont = getFont().getCopyWithChangedScaleFactor(3.0f).getCopyWithChangedColor(FevColor.getMasterFormPageHeaderColor());
                numberFont = numberFont.getCopyWithChangedFontStyle(1);
                size = numberFont.getIntegerBoundingDimensionOfSingleLineString(displayString);
                x = (getWidth() / 2) - (size.getWidth() / 2);
                y = (getHeight() / 2) + BOTTOM_MARGIN;
                g2D.drawString(displayString, numberFont, x, y);
            }
        }
    }
    
    /**
     * Supplies ~number blocks~, matched ignoring case, as the count of blocks in the member map;
     * any other proxy goes to the superclass.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext  parseContext, String proxyName)
    {
        int numberBlocks;
        
        if (proxyName.equalsIgnoreCase("~number blocks~") == true)
        {
            numberBlocks = getSortedMemberList().size();
            return new FevString(numberBlocks);
        }
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    /**
     * Message keys here must match those read in the constructor and getInfoLines; the layout id
     * comes from getMessageLayoutID so both stay in step.
     */
    public static FevString getStaticMessageScript()
    {

        return new FevString("^layout:" + getMessageLayoutID()
            + "^^view:messages"
            + "^^message:noBlocks:There are no blocks set on fields or graphics in this form." 
            + "^^message:hasBlocks:This form has ~number blocks~ blocks.\n"
            + "Blocks can be toggled between on(green) and off(red)\n"
            + "When red all graphics or fields with that block name\n"
            + "will not appear.\n"
            + "^^message:blockControllerDescription:Block controller"
            + "^^/view^^/layout^");
    }
    
    public static String getMessageLayoutID()
    {
        return "BlockControllerMessages";
    }
}
