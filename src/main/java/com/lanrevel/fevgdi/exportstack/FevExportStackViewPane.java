/*
 * Provides a layout panel for an export stack view, whose behavior is handled by the
 * FevExportStackViewPaneClerk attached at construction.
 */
package com.lanrevel.fevgdi.exportstack;

import com.lanrevel.fevgdi.clerk.FevExportStackViewPaneClerk;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

public class FevExportStackViewPane extends FevLayoutClerkedPanel {



	public FevExportStackViewPane(FevClerkedPanel parent) {
		super(parent);
		setFevClerk( new FevExportStackViewPaneClerk(this));


	}

}
