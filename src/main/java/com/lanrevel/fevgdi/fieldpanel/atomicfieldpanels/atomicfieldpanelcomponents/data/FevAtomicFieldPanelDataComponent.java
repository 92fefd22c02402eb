/*
 * Abstract data-entry component built on the text component base, adding three editor states.
 * Entering data entry, with or without focus, first sets the background fill that component data
 * gives for that state and then calls the subclass hook. Entering display state calls only its
 * hook, so the background stays as the previous state left it.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelTextComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;

public abstract class FevAtomicFieldPanelDataComponent extends FevAtomicFieldPanelTextComponent 
{ 
    public FevAtomicFieldPanelDataComponent(FevAtomicFieldPanel parentAtomicFieldPanel, FevDataComponentData dataComponentData)
    {
	super(parentAtomicFieldPanel, dataComponentData);
	setOpaque(false);
    }
    
    public String getComponentType() { return "Data"; }

    protected abstract void specializedSetup();
    
// Editor content specific	
    
    public void enterDataEntryState()
    {
	// The fill is set before the hook, so a relayout inside the hook repaints with the focused
	// background.
	setBackgroundFill(getComponentData().getDataEntryFocusBackgroundFill());
	specializedEnterDataEntryState();
    }
    
    abstract public void specializedEnterDataEntryState();
    
    public void enterDataEntryNoFocusState()
    {
	setBackgroundFill(getComponentData().getDataEntryNoFocusBackgroundFill());
	specializedEnterDataEntryNoFocusState();
    }
    
    abstract public void specializedEnterDataEntryNoFocusState();
    
    public void enterDisplayState() { specializedEnterDisplayState(); }

    abstract public void specializedEnterDisplayState();
}
