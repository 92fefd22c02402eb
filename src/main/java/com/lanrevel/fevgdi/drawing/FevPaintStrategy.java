package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevArray;

import java.util.ArrayList;

// Purpose of this type is for the externals to the representative panel to communicate to panel
// subcomponents the area to be painted in each component so that only what needs to be painted is set with the
// possible addition of a small extra border as a buffer for antialiasing.
//
// After this type is constructed getSubPanelInvalidAreas, getBorderInvalidArea and getBackgroundInvalidArea
// provide the invalid areas for each subpanel, the border of this panel and the background of this panel.
//
// The areas are not guaranteed to be exclusive but should not overlap by much.
//
//
public class FevPaintStrategy extends FevObject {
  // Fields
  private boolean                       paintSubPanels              = false;
  /**
   * Kept as an Area so opaque sub-panels can be subtracted and non-opaque ones added in place.
   */
  private java.awt.geom.Area            backgroundInvalidArea;
  private FevRectangularArea            borderInvalidArea;
  private FevArray<FevRectangularArea>  subPanelInvalidAreas;
  /**
   * Ascending indices, the order in which sub-panels are painted.
   */
  private ArrayList<Integer>            indicesOfSubPanelsToBePainted;

  // Constructor
  public FevPaintStrategy (FevPanel ownerPanel, FevRectangularArea invalidArea) {
    FevRectangle boundaryRectangle;

    if (ownerPanel.isDisplaySubPanels () && ownerPanel.hasSubPanels ()) {
      // see if sub-panels should be drawn in invalid areas
      FevRectangularArea currentInvalidArea = invalidArea;
      FevPanel subPanel;

      // The background starts from the bounding rectangle of the invalid area, not the exact area.
      backgroundInvalidArea = new java.awt.geom.Area (currentInvalidArea.getBoundingRectangle ().getAWTRectangle ());

      subPanelInvalidAreas = new FevArray<FevRectangularArea> ();
      ArrayList<FevPanel> subPanels = ownerPanel.getSubPanels ();

      indicesOfSubPanelsToBePainted = new ArrayList<Integer> ();

      // Build up a list of subpanels that will be encountered on a paint of the panel and their required
      // invalid areas. Indices of them are placed in an Integer arraylist so they can be drawn in the correct order. If
      // no such elements are added then the associated arraylist will remain as an empty non-null arraylist.
      for (int subPanelIndex = subPanels.size () - 1; subPanelIndex >= 0; subPanelIndex--) {
        // The walk goes from the last sub-panel to the first, so an opaque one later in the list
        // can hide those before it.
        subPanel = subPanels.get (subPanelIndex);

        if (subPanel.isVisible ()) {
          boundaryRectangle = ownerPanel.getBoundaryRectOfTransformedSubPanelBoundingRectangle (subPanel);
          boundaryRectangle = boundaryRectangle.translate (subPanel.getX (), subPanel.getY ());

          if (currentInvalidArea.intersects (boundaryRectangle)) {
            // Only intersecting sub-panels get an entry, widened by two units for antialiasing.
            subPanelInvalidAreas.set (subPanelIndex, currentInvalidArea.intersection (boundaryRectangle).expand (2));

            // Insertion at the front keeps indices ascending: visiting 4 and then 1 gives [1, 4].
            indicesOfSubPanelsToBePainted.add (0, Integer.valueOf (subPanelIndex));

            paintSubPanels = true;

            // Only an opaque, rectangularly transformed sub-panel covers its whole boundary
            // rectangle.
            if (subPanel.isCompletelyOpaque () && subPanel.isRectangularTransform ()) {
              // If this sub-panel is fully opaque, the area to be repainted can be restricted since the
              // background of this sub-panel will not be visible and the remaining sub-panels and the background of
              // the current panel need only to be redrawn if they fall within the boundaryRectangle of the new panel.
              // Terminate this loop if the current invalid area has been fully covered by the drawing of this subpanel.
              currentInvalidArea = currentInvalidArea.subtract (boundaryRectangle);

              // Since the boundaryRectangle is fully opaque, the invalid background area of the current panel does not
              // have to be drawn if it falls within this boundary rectangle;
              backgroundInvalidArea.subtract (new java.awt.geom.Area (boundaryRectangle.getAWTRectangle ()));
              // Sub-panels earlier in the list are not examined once nothing is left to repaint.
              if (currentInvalidArea.isEmpty ()) break;

            } else {
              // A non-opaque sub-panel shows the background beneath it, so that area is added
              // back.
              backgroundInvalidArea.add (new java.awt.geom.Area (subPanel.getBoundingRectangle ()
                    .expand (2).getAWTRectangle ()));

            }
          }
        }
      }

      // The area not covered by opaque sub-panels is redrawn as border if this panel is opaque
      if (ownerPanel.isOpaque ()) {
        // The border gets only the area left uncovered by opaque sub-panels.
        borderInvalidArea = currentInvalidArea;
      } else
        borderInvalidArea = null;
    }

    else { // this panel does not have sub-panels to be tested
      if (ownerPanel.isOpaque ()) {
        borderInvalidArea = invalidArea;
      } else
        borderInvalidArea = null;

      // Here subPanelInvalidAreas and indicesOfSubPanelsToBePainted stay null. Check
      // isPaintSubPanels first.
      backgroundInvalidArea = new java.awt.geom.Area (invalidArea.getBoundingRectangle ().getAWTRectangle ());
    }
  }

  /**
   * True only if some visible sub-panel intersects the invalid area.
   */
  public boolean isPaintSubPanels () {
    return paintSubPanels;
  }

  public java.awt.geom.Area getBackgroundInvalidArea () {
    return backgroundInvalidArea;
  }

  public FevRectangularArea getBorderInvalidArea () {
    return borderInvalidArea;
  }

  public FevArray<FevRectangularArea> getSubPanelInvalidAreas () {
    return subPanelInvalidAreas;
  }

  public ArrayList<Integer> getIndicesOfSubPanelsToBePainted () {
    return indicesOfSubPanelsToBePainted;
  }
}
