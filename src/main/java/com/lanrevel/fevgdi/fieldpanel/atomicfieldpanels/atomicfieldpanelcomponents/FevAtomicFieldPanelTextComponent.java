/*
 * Base for atomic field panel components that show a field's text through one FevTextLayoutPane
 * held in textLayoutPane. setup comes first: it lets the subclass build the pane through
 * specializedSetup and createTextLayoutPane, then sizes and places the component itself. After
 * that, relayoutComponent rebuilds the pane's display from a stateful text and an edit state,
 * using the subclass's createSingleLineTextLayout. It then invalidates the parent, the component
 * and the pane so all three repaint. The typed getters cast the shared pane to the kind a caller
 * expects and log a fatal error when it is another kind.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fevguicomponent.FevDataEntryTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevMultiLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevSingleLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextCursorPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevValueDataEntryLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.util.Log;

public abstract class FevAtomicFieldPanelTextComponent extends FevAtomicFieldPanelComponent
{
    /**
     * Created by createTextLayoutPane during setup; setOpaque, setFontColor, relayoutComponent and
     * specializedExpand dereference it directly, so they depend on setup having run.
     */
    protected FevTextLayoutPane textLayoutPane;
   
    public FevAtomicFieldPanelTextComponent(FevAtomicFieldPanel parentAtomicFieldPanel, FevComponentData componentData)
    {
        super(parentAtomicFieldPanel, componentData);
        setFont(componentData.getComponentFont());
    }
    
    protected void setup(FevDBState dbState)
    {
	// Runs first so that the subclass creates textLayoutPane before setOpaque below forwards to
	// it.
	specializedSetup();
	setPosition(getAncillaryPosition());
	FevDimension size = getComponentData().getSizeCalculatedFromSpecAndLayout(dbState);
	setSize(size);
	// The frame is derived from the bounding rectangle, so it must come after setPosition and
	// setSize.
	frame = getBoundingRectangle().getFrame(2, 3, 2);
	setOpaque(false);
	unsnappedDragPosition = getPosition();  // default position.
    }
    
    public FevDimension getSize()
    {
	// Until a clerk is attached, as the date subclass does right after its super constructor, this
	// returns a fixed 30 by 15 size instead of the stored one.
	if (getFevClerk() == null) return new FevDimension(30,15);
	return isExpanded() ? super.getSize() : super.getSize();
    }
    
    protected abstract void specializedSetup();
    
    protected void createTextLayoutPane(FevDataEntryDisplay dataEntryDisplay, FevDBState dbState)
    {
	// Only single-line data-entry displays are accepted; any other kind is logged as fatal before
	// the cast.
	if (! (dataEntryDisplay instanceof FevSingleLineTextDataEntryDisplay )) Log.fatal("Expecting FevSingleLineTextDataEntryDisplay. Found: %s", dataEntryDisplay.getClassName());
	FevSingleLineTextDataEntryDisplay singleLineTextDataEntryDisplay = (FevSingleLineTextDataEntryDisplay) dataEntryDisplay;
	textLayoutPane = new FevSingleLineTextDataEntryLayoutPane(this, singleLineTextDataEntryDisplay);
	// The pane sits at the component's origin with the same size that setup computes, and is
	// registered through addManagedClerkedSubPanelWhenClerked.
	textLayoutPane.setSize(componentData.getSizeCalculatedFromSpecAndLayout(dbState));
	textLayoutPane.setVisible(true);
	textLayoutPane.setPosition(0,0);
	addManagedClerkedSubPanelWhenClerked(textLayoutPane);
    }

    protected abstract FevDataEntryDisplay createSingleLineTextLayout(boolean fieldValue, int editState, FevStatefulText s); 
    
    public void relayoutComponent(int editState)
    {
	relayoutComponent(getAtomicField().getFieldEditState().isValid(), editState, getAtomicField().getStatefulText());
    }  

    public void relayoutComponent(FevStatefulText statefulText, int editState)
    {
	relayoutComponent(getAtomicField().getFieldEditState().isValid(), editState, statefulText);
    }  
    
    protected void relayoutComponent(boolean fieldValue, int editState, FevStatefulText statefulText)
    {
	FevDataEntryDisplay dataEntryDisplay = createSingleLineTextLayout(fieldValue, editState, statefulText);
	textLayoutPane.setDataEntryDisplay(dataEntryDisplay);
	// Only edit state 2 puts the cursor into data-entry mode; the cast needs the pane to be a
	// FevDataEntryTextLayoutPane, or it throws ClassCastException.
	if (editState == 2)
	{
	    FevDataEntryTextLayoutPane dataEntryTextLayoutPane = (FevDataEntryTextLayoutPane) textLayoutPane;
	    FevTextCursorPane textCursorPane = dataEntryTextLayoutPane.getTextCursorPane();
	    textCursorPane.enterDataEntryMode();
	    textCursorPane.invalidate();
	}
	invalidateTextComponent();
    }

    protected void relayoutComponent(boolean fieldValue, int editState, FevStatefulText statefulText, FevFont font)
    {
	FevDataEntryDisplay dataEntryDisplay = createSingleLineTextLayout(fieldValue, editState, statefulText);
	textLayoutPane.setDataEntryDisplay(dataEntryDisplay);
	// Unlike the overload above, this one enters cursor data-entry mode whenever the pane is a
	// data-entry pane, whatever the edit state.
	if (textLayoutPane instanceof FevDataEntryTextLayoutPane)
	{
	    FevDataEntryTextLayoutPane dataEntryTextLayoutPane = (FevDataEntryTextLayoutPane) textLayoutPane;
	    FevTextCursorPane textCursorPane = dataEntryTextLayoutPane.getTextCursorPane();
	    textCursorPane.enterDataEntryMode();
	    textCursorPane.invalidate();
	}
	invalidateTextComponent();
    }

    public void setFontColor(FevColor color)
    {
	// The pane receives a font derived from the component font with the new color; the component's
	// own font field is not reassigned.
	textLayoutPane.setFont(getFont().getCopyWithChangedColor(color));
    }
    
    public void setText(FevString text)
    {
	getSimpleTextLayoutPane().setText(text);
	getSimpleTextLayoutPane().setSize(getSize());
    }  
    
    public void setMaskText(FevString maskText)
    {
	// The mask goes through the normal relayout path at edit state 3, so the subclass display
	// decides how mask text is drawn.
	relayoutComponent(new FevStatefulText(maskText, 0), 3);
    } 
    
    public void setOpaque(boolean fill)
    {
	textLayoutPane.setOpaque(fill);
	super.setOpaque(fill);
    }
    
    public void setStatefulText(FevStatefulText statefulText)
    {
	if (! (textLayoutPane instanceof FevMultiLineTextDataEntryLayoutPane)) Log.fatal("Expecting FevMultiLineTextDataEntryLayoutPane. Found: %s", textLayoutPane.getClassName());
	FevMultiLineTextDataEntryLayoutPane multiLineTextDataEntryLayoutPane = (FevMultiLineTextDataEntryLayoutPane) textLayoutPane;
	multiLineTextDataEntryLayoutPane.setStatefulText(statefulText);
    }
    
    public FevString getText(FevDBState dbState)
    {
	return getAtomicField().getStatefulText().getText();
    }

    public FevTextLayoutPane getTextLayoutPane()
    {
	return textLayoutPane; 
    }

    public void setValid(boolean valid)
    {
	if (textLayoutPane instanceof FevMultiLineTextDataEntryLayoutPane) return;  // not doing anything here.
    }
    
    public FevSimpleTextLayoutPane getSimpleTextLayoutPane()
    {
	if (! (textLayoutPane instanceof FevSimpleTextLayoutPane)) Log.fatal("Expecting FevSimpleTextLayoutPane. Found: %s", textLayoutPane.getClassName());
	return ((FevSimpleTextLayoutPane) textLayoutPane);
    }
    
    public FevSingleLineTextDataEntryLayoutPane getSingleLineTextDataEntryPane()
    {
	if (! (textLayoutPane instanceof FevSingleLineTextDataEntryLayoutPane)) 
	{
	    // A missing pane is described as Null, so building the log message cannot itself fail on a
	    // null pane.
	    String desc = textLayoutPane == null ? "Null" : textLayoutPane.getClassName();
	    Log.fatal("Expecting FevSingleLineTextDataEntryLayoutPane. Found: %s", desc);
	}
	return ((FevSingleLineTextDataEntryLayoutPane) textLayoutPane);
    }
    
    public FevValueDataEntryLayoutPane getValueDataEntryLayoutPane()
    {
	if (! (textLayoutPane instanceof FevValueDataEntryLayoutPane)) 
	{
	    String desc = textLayoutPane == null ? "Null" : textLayoutPane.getClassName();
	    Log.fatal("Expecting FevValueDataEntryLayoutPane. Found: %s", desc);
	}
	return ((FevValueDataEntryLayoutPane) textLayoutPane);
    }

    public FevMultiLineTextDataEntryLayoutPane getMultiLineTextDataEntryPane()
    {
	if (! (textLayoutPane instanceof FevMultiLineTextDataEntryLayoutPane)) 
	{
	    String desc = textLayoutPane == null ? "Null" : textLayoutPane.getClassName();
	    Log.fatal("Expecting FevMultiLineTextDataEntryLayoutPane. Found: %s", desc);
	}
	return ((FevMultiLineTextDataEntryLayoutPane) textLayoutPane);
    }
    
    public FevDimension getAncillarySize()
    {
	// Returns the size stored in component data, whereas getSize reports the size set during
	// setup.
	return getComponentData().getSize();
    }
    
    protected void specializedExpand(int outlineX, int outlineY)
    {
	FevDBState dbState = getAtomicField().getDBState();
	textLayoutPane.setSize(componentData.getSizeCalculatedFromSpecAndLayout(dbState));
	// Order matters: the pane is first inset by half the font's width and height, then shifted by
	// the outline offset from that position. For example, halves 3 and 4 with outline 10, 20 place
	// it at 13, 24.
	textLayoutPane.setPosition(getFont().getLeftHalfIntegerWidth(), getFont().getTopHalfIntegerHeight());     
	textLayoutPane.setPosition(textLayoutPane.getPosition().translate(outlineX, outlineY));
	specializedTextComponentExpand(outlineX, outlineY);
    }
    
    protected void specializedTextComponentExpand(int outlineX, int outlineY)
    {
	// The default hook clears the outline position and hides the pane; a subclass that should keep
	// showing text while expanded must override it.
	outlinePosition = null;
	textLayoutPane.setVisible(false);
    }
    
    public void invalidateTextComponent()
    {
	// Invalidates the parent, then this component, then the pane; the null check lets this run
	// before setup has created the pane.
	getFevGDIParent().invalidate();
	invalidate();
	if (textLayoutPane != null) textLayoutPane.invalidate();
    }
}
