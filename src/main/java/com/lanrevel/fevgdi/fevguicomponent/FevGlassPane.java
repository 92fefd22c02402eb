/*
 * Adds a transparent overlay that ignores the mouse at the parent's origin, stacked at a high
 * z-order. Its size is always read from the parent, so it keeps covering the parent after a
 * resize.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

public class FevGlassPane extends FevClerkedPanel {
	
	public FevGlassPane(FevClerkedPanel fevGDIParentClerked) {
		super(fevGDIParentClerked);
		this.setPosition(0,0);
		this.setSize(fevGDIParentClerked.getSize());
		this.setOpaque(false);
		this.setVisibleToMouse(false);
		fevGDIParentClerked.addSubPanel(this,5000);  // set z order very high for this glass pane
	}

	// accessors

	@Override
	public FevDimension getSize() {
		return fevGDIParentClerked.getSize();
	}

	// predicates
	
	@Override
	public boolean isGlassPane() {
		return true;
	}
}
