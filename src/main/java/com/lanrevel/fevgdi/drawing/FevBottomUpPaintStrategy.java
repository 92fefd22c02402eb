/*
 * Works out, for one panel and one invalid area, which parts need repainting: the border, the
 * background, and each qualifying sub-panel whose transformed bounds meet the area. The
 * constructor does all the work, and the getters expose its results to the painting code.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevArray;

import java.util.ArrayList;

public class FevBottomUpPaintStrategy extends FevObject {
	
	private boolean subPanelExistingInvalidArea = false; // true when at least one visible sub-panel intersects the invalid area
	private FevRectangularArea backgroundInvalidArea;
	private FevRectangularArea borderInvalidArea;
	/**
	 * Indexed by sub-panel position and filled only for the positions listed in
	 * indicesOfSubPanelsToBePainted. Like that list, it is left null when sub-panels are not
	 * displayed or there are none.
	 */
	private FevArray<FevRectangularArea> subPanelInvalidAreas;

	public FevRectangularArea getBackgroundInvalidArea() {
		return backgroundInvalidArea;
	}

	public FevRectangularArea getBorderInvalidArea() {
		return borderInvalidArea;
	}

	public FevArray<FevRectangularArea> getSubPanelInvalidAreas() {
		return subPanelInvalidAreas;
	}

	public boolean isPaintSubPanels() {
		return subPanelExistingInvalidArea;
	}

	public ArrayList<Integer> getIndicesOfSubPanelsToBePainted() {
		return indicesOfSubPanelsToBePainted;
	}

	private ArrayList<Integer> indicesOfSubPanelsToBePainted;

	public FevBottomUpPaintStrategy(FevPanel onePanel, FevRectangularArea invalidArea) {
		if (onePanel.isDisplaySubPanels() && onePanel.hasSubPanels()) {
			FevRectangularArea workInvalidRegion = invalidArea;
			int i;
			subPanelInvalidAreas = new FevArray<FevRectangularArea>();
			ArrayList<FevPanel> subPanelArrayList = onePanel.getSubPanels();
			indicesOfSubPanelsToBePainted = new ArrayList<Integer>();
			for (i = 0; i < subPanelArrayList.size(); i++) {
				FevPanel thisPanel = subPanelArrayList.get(i);
				// When the panel is iconified, every sub-panel other than its icon is skipped.
				boolean tempIconSuppressOtherPanels = onePanel.hasIcon() && onePanel.isIconified() && !(thisPanel.equals(onePanel.getIcon()) );
				if (thisPanel.isVisible() && (!tempIconSuppressOtherPanels) ) { // make sure it is not a hidden special floating panel
					// Until a FevOffice is initialized, only FevSplash sub-panels are considered.
					if ( !(onePanel.isFevOffice()) || ((FevOffice) onePanel).isInitialized() || thisPanel instanceof FevSplash) {
						// The sub-panel's transformed bounding rectangle is shifted by the
						// sub-panel's position so it can be compared with the invalid area in this
						// panel's coordinates.
						FevRectangle boundaryArea = onePanel.getBoundaryRectOfTransformedSubPanelBoundingRectangle(thisPanel);
						boundaryArea = boundaryArea.translate(thisPanel.getX(), thisPanel.getY());

						if (workInvalidRegion.intersects(boundaryArea)) {
							subPanelExistingInvalidArea = true;
							FevRectangularArea subPanelInvalidArea = workInvalidRegion.intersection(boundaryArea);
							subPanelInvalidAreas.set(i, subPanelInvalidArea);
							indicesOfSubPanelsToBePainted.add(i);
							subPanelExistingInvalidArea = true;
							// some subpanel exists in invalidArea.
						}
					}
				}
			}
			// Only opaque panels get a border area. The background always receives the whole
			// invalid area, including parts covered by sub-panels.
			if (onePanel.isOpaque()) {
				borderInvalidArea = workInvalidRegion;
			} else {
				borderInvalidArea = null;
			}
			backgroundInvalidArea = workInvalidRegion;
		} else {
			if (onePanel.isOpaque()) {
				borderInvalidArea = invalidArea;
			} else {
				borderInvalidArea = null;
			}

			backgroundInvalidArea = invalidArea;
		}
	}
}
