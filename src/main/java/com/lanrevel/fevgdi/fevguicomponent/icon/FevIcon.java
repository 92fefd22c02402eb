/*
 * Abstract base for icons that are clerked panels; concrete subclasses supply
 * scaleToSpecifiedSize, which returns an icon for a requested size.
 */
package com.lanrevel.fevgdi.fevguicomponent.icon;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

public abstract class FevIcon extends FevClerkedPanel {

	public FevIcon(FevClerkedPanel fevGDIParentClerked) {
		super(fevGDIParentClerked);
	}

	public abstract FevIcon scaleToSpecifiedSize(FevDimension size);

}
