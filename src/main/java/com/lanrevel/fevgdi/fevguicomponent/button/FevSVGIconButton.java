/*
 * Button whose only content is an SVG icon. Each constructor sizes the button to the icon, adds it
 * as a subpanel and makes it visible. Toggle flips the flag.
 */
package com.lanrevel.fevgdi.fevguicomponent.button;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

public class FevSVGIconButton extends FevButton {	
	public FevSVGIconButton(FevClerkedPanel parentClerkedPanel,
			FevClerk receivingClerk, FevSVGIcon icon) {
		// Passing no triggered event makes getTriggeredEvent build a push event for this button.
		super(parentClerkedPanel, null, receivingClerk);
		setSize(icon.getSize());
		addSubPanel(icon);
		makeAllSubPanelsVisible();
	}
	public FevSVGIconButton(FevClerkedPanel parentClerkedPanel, 
			FevClerk receivingClerk, String svgImageName) {
		super(parentClerkedPanel, null, receivingClerk);
		FevSVGIcon icon = new FevSVGIcon(this,svgImageName);
		setSize(icon.getSize());
		addSubPanel(icon);
		makeAllSubPanelsVisible();
	}
	protected void toggle() {
		setToggled(!isToggled());
	}
}
