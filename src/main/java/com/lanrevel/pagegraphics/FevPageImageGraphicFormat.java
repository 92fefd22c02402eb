/*
 * Holds an image graphic for a page format: asset metadata that names the image, and a rectangle
 * whose size the image is scaled to. Painting loads the named asset, scales it by the ratio of
 * rectangle width to image width and caches the result until the width or rectangle changes,
 * falling back to a red-X placeholder when no image is available. Clicks inside the rectangle
 * placed at the display position return the inherited action info. Streaming writes the metadata
 * and rectangle between two markers, and the static layout and message scripts drive the designer
 * panel, with the asset metadata filled into its subordinate layout.
 */
package com.lanrevel.pagegraphics;

import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevImageGraphicFormatPanel;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Page graphics where you can edit format and also the position of image.
 */
public class FevPageImageGraphicFormat extends FevPageGraphicsFormat {

    /**
     * The 100 by 100 default sizes new instances, the drop test, and sizeToImage when the named
     * image cannot be loaded.
     */
    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;

    /**
     * May be null after reading a stream; paint and getAspectRatio test for null before using it.
     */
    private FevAccountAssetMetaData imageAccountAssetMetaData;
    /**
     * Painted at its own coordinates, while getPositionedRectangle moves its size to the display
     * position for hit tests; its dimension is also the panel size.
     */
    private FevRectangle imageRectangle;

    public static FevDimension getDefaultSize() {
        return new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * A null image together with a 0.0 factor means nothing is cached; reset and setRectangle
     * return to that state.
     */
    private FevImage cachedImage = null;
    private float cachedScaleFactor = 0.0f;

    /**
     * The subordinateLayout names here must match the IDs checked in layoutSubordinate or passed
     * on to the superclass.
     */
    private static final String LAYOUT_SCRIPT = "^layout:ImageGraphicFormat^^view:init^^group:marginGroup:indent;3:backgroundColor;transparent^^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^IMAGE GRAPHIC DESIGNER^/group^\n^subordinateLayout:accountAssetMetaData^\n\n\n ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ \n^group:actionInfoGroup^\n ^subordinateLayout:actionInfoLayout^ \n\n^/group^Name of this graphic: ^dataEntry:name:label^\n\nBlock name: ^dataEntry:blockName:label^\n\n^group:LayerGroup^Layer order (highest to lowest):\n^group:MoveUpGroup^ ^choice:moveUpChoice:move up^ ^/group^^group:MoveDownGroup^ ^choice:moveDownChoice:move down^ ^/group^\n~layerPicture~\n\n\n\n\n\n\n\n\n^/group^^/group^^/view^^/layout^";
    private static final String MESSAGE_SCRIPT = "^layout:ImageGraphicFormatMessages^^view:messages^^message:defaultNamePrefix:IMAGE^^/view^^/layout^";

    /**
     * Contructor for creating a new FevPageImageGraphicFormat.
     */
    public FevPageImageGraphicFormat() {
        super(891);
        imageRectangle = new FevRectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // The UTILITY account branch is disabled; the current account is always used.
        FevAccountAssetID accountAssetID = null;
        boolean utility = false;
        if (utility) {
            accountAssetID = FevAccountAssetID.getAccountLevelAccountAssetID(new FevAccountName(
                "UTILITY"), FevString.EMPTY);
        } else {
            accountAssetID = FevAccountAssetID.getAccountLevelAccountAssetID(
                FevCommonMain.getCommonMain().getAccountName(), FevString.EMPTY);
        }
        // The empty original file name keeps sizeToImage from resizing until an image has been
        // chosen.
        this.imageAccountAssetMetaData = new FevAccountAssetMetaData(accountAssetID, "");
    }

    public void setInitialState(FevMasterFormPanel masterFormPanel) {
        super.setInitialState(masterFormPanel);
    }

    public boolean isDroppable(FevPoint position, FevMasterFormPanel masterFormPanel) {
        // Only the default size is tested, not the current image rectangle.
        FevDimension defaultSize = getDefaultSize();
        // This local rectangle shadows the field, so testing a drop never changes imageRectangle.
        FevRectangle imageRectangle = new FevRectangle(position, defaultSize);
        return masterFormPanel.getEditRectangle().isSubset(imageRectangle);
    }

    public FevGraphicFormatPanel createPageGraphicFormatPanel(FevMasterFormPanel parent) {
        // Stored in the inherited panel field, which getMasterFormPanel and getScaledImage read
        // later.
        graphicFormatPanel = new FevImageGraphicFormatPanel(parent, this);
        return graphicFormatPanel;
    }

    public FevString getDefaultNamePrefix() {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "defaultNamePrefix");
    }

    public FevMasterFormPanel getMasterFormPanel() {
        return getGraphicFormatPanel().getMasterFormPanel();
    }

    public FevPageImageGraphicFormat getCopyWithUpdatedVerticalPosition(int updatedVerticalPosition) {
        FevPageImageGraphicFormat copy = copy();
        // The argument is passed to translate as a vertical offset from the current display
        // position; for example (20, 30) with 50 gives (20, 80) if translate adds its offsets.
        copy.setDisplayPosition(getDisplayPosition().translate(0, updatedVerticalPosition));
        return copy;
    }

    /**
     * Sizes imageRectangle to the scaled image, placed at the origin.
     */
    public void sizeToImage() {
        // Needs an original file name; without one the rectangle keeps its current size.
        if (imageAccountAssetMetaData != null
            && imageAccountAssetMetaData.getOriginalFileName().length() > 0) {
            FevImage image = getScaledImage();
            FevDimension imageDimension;
            if (image == null) {
                imageDimension = new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
            } else {
                // The second call reuses the image cached by the first, since the width and so the
                // scale factor are unchanged.
                imageDimension = getScaledImage().getImageSize();
            }
            // Only the size comes from the image; the rectangle is placed back at the origin, and
            // the cache stays valid because its width matches the scaled image.
            imageRectangle = new FevRectangle(new FevPoint(0, 0), imageDimension);
        }
    }

    public FevDimension getPanelSizeFromFormat() {
        return imageRectangle.getDimension();
    }

    public FevRectangle getRectangle() {
        return imageRectangle;
    }

    public FevRectangle getPositionedRectangle() {
        return new FevRectangle(getDisplayPosition(), imageRectangle.getDimension());
    }

    public void setRectangle(FevRectangle rectangle) {
        imageRectangle = rectangle;
        // Clearing the cache makes the next paint rescale to the new width.
        reset();
    }

    public void reset() {
        cachedImage = null;
        cachedScaleFactor = 0.0f;
    }

    public FevPageImageGraphicFormat copy() {
        // The new instance resolves the current account in its constructor, but copyData then
        // overwrites the metadata with the source's.
        FevPageImageGraphicFormat copy = new FevPageImageGraphicFormat();
        copy.copyData(this);
        return copy;
    }

    private void copyData(FevPageImageGraphicFormat that) {
        super.copyData(that);
        // The asset metadata, which its image choice changes in place, is duplicated; the
        // rectangle is shared. The cached image is not carried over, so the copy scales its own.
        imageAccountAssetMetaData = that.imageAccountAssetMetaData == null ? null
            : new FevAccountAssetMetaData(that.imageAccountAssetMetaData.getAccountAssetID(), that.imageAccountAssetMetaData.getOriginalFileName());
        imageRectangle = that.imageRectangle;
    }

    /**
     * Get the aspect ratio for the image
     */
    public float getAspectRatio() {
        // Uses the unscaled image: 400 wide and 300 high gives 300 / 400 = 0.75; with no asset
        // name or an image that cannot be loaded the ratio is 1.
        if (imageAccountAssetMetaData == null
            || imageAccountAssetMetaData.getAssetName().length() == 0) {
            return 1.0f;
        }
        FevImage scalingImage = FevLocalMain.getLocalMain().getFevOffice()
            .getAccountAssetAsImage(imageAccountAssetMetaData.getAssetName());
        if (scalingImage == null) {
            return 1.0f;
        }
        return ((float) scalingImage.getImageHeight()) / ((float) scalingImage.getImageWidth());
    }

    private FevImage getScaledImage() {
        // Fetches the full-size asset on every call and returns null when it cannot be loaded,
        // which paint turns into the placeholder.
        FevImage image = FevLocalMain.getLocalMain().getFevOffice().getAccountAssetAsImage(
            imageAccountAssetMetaData.getAssetName());
        if (image == null) return null;
        int mainImageWidth = image.getImageWidth();
        // For example, a rectangle 200 wide over an 800-wide image gives a factor of 0.25.
        float newScaleFactor = ((float) imageRectangle.getWidth()) / mainImageWidth;
        // The small tolerance keeps float rounding from forcing a new scaled image; a real width
        // change drops the cache so it is rebuilt below.
        if (Math.abs(cachedScaleFactor - newScaleFactor) > 0.00001f) cachedImage = null;
        if (cachedImage == null) {
            cachedImage = image.getQualityScaledImage(newScaleFactor);
            cachedScaleFactor = newScaleFactor;
            // The panel is absent until createPageGraphicFormatPanel has run, so rescaling also
            // works before a panel exists.
            FevGraphicFormatPanel formatPanel = getGraphicFormatPanel();
            if (formatPanel != null) {
                // Make sure to update the position of the format panel
                getGraphicFormatPanel().setPosition(getGraphicFormatPanel().getPosition());
            }
        }
        return cachedImage;
    }

    public void ensureAllAssetsAreLoaded() {
        // The returned image is not needed; the call only makes sure the asset is loaded.
        FevLocalMain.getLocalMain().getFevOffice().getAccountAssetAsImage(
            imageAccountAssetMetaData.getAssetName());
    }

    /**
     * Paint the image. Paints a red-X if there is a problem.
     */
    public void paint(FevG2D g2D) {
        if (imageAccountAssetMetaData == null
            || imageAccountAssetMetaData.getAssetName().length() == 0) {
            // Paint a placeholder image
            paintPlaceHolderImage(g2D);
            return;
        }

        // A named asset that cannot be loaded also gets the placeholder instead of an image.
        FevImage scaledImage = getScaledImage();
        if (scaledImage == null) {
            paintPlaceHolderImage(g2D);
            return;
        }
        // Drawn into imageRectangle itself, not the positioned rectangle used for clicks.
        g2D.copyImageRectangle(scaledImage.getBufferedImage(), imageRectangle);
    }

    /**
     * Paints a red-X in the rectangle.
     */
    private void paintPlaceHolderImage(FevG2D g2D) {
        FevStroke redThinPen = new FevStroke(1.0f, FevColor.Color_Fev_Red);
        // The two diagonals cross corner to corner to form the X over the rectangle.
        g2D.drawLine(redThinPen, imageRectangle.getTopLeft(), imageRectangle.getBottomRight());
        g2D.drawLine(redThinPen, imageRectangle.getBottomLeft(), imageRectangle.getTopRight());
        g2D.draw(new FevStroke(true), imageRectangle.getInnerRectangle());
    }

    /**
     * Handle clicks for image graphic. Check to see if you intersect the rectangle, and
     * return the associated actionInfo. If you do not, return null. It is up to the
     * implementor to handle actionInfo.
     */
    public FevActionInfo handleMouseClick(FevPoint relativeMousePoint) {
        // The click point must be in the same coordinates as the display position, because the
        // test uses the positioned rectangle.
        FevRectangle positionedRectangle = getPositionedRectangle();
        if (positionedRectangle.contains(relativeMousePoint.getX(), relativeMousePoint.getY())) {
            return getActionInfo();
        } else {
            return null;
        }
    }

    /**
     * Writes the FevPageImageGraphicFormat information to the data stream.
     * 
     * @throws FevStreamException
     */
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        // The markers bracket the fields, and readSpecializedData expects the same values in the
        // same order.
        out.writeMarker((short) 12010);
        out.writePossiblyNullFevAccountAssetMetaData(imageAccountAssetMetaData);
        imageRectangle.write(out);
        out.writeMarker((short) 12011);
    }

    /**
     * Reads the FevPageImageGraphicFormat information from the data stream.
     * 
     * @throws FevStreamException
     */
    protected void readSpecializedData(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 12010);
        // Versions 1 through 6 share one field layout; any other version is reported through
        // Log.fatal instead of being read.
        switch (getVersion()) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            readSpecializedData_V1_V2_V3_V4_V5_V6(in);
            break;
        default:
            Log.fatal("Unknown version: %d", Byte.valueOf(getVersion()));
        }
        in.readMarker((short) 12011);
    }

    protected void readSpecializedData_V1_V2_V3_V4_V5_V6(FevInputStream in)
        throws FevStreamException {
        // Fields are read in the order writeSpecializedData writes them: possibly null metadata,
        // then the rectangle.
        imageAccountAssetMetaData = in.readPossiblyNullFevAccountAssetMetaData();
        imageRectangle = new FevRectangle(in);
    }

    // Layout
    /**
     * Returns the layout script of the image graphic designer.
     */
    public static FevString getStaticLayoutScript() {
        // Each call builds a new FevString from the constant script.
        return new FevString(LAYOUT_SCRIPT);
    }
    public FevString getLayoutScript() {
        return getStaticLayoutScript();
    }
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // The ID is compared ignoring case against the subordinate layout named in LAYOUT_SCRIPT;
        // any other ID, such as the action info layout, is handled by the superclass.
        if (subordinateID.equalsIgnoreCase("accountAssetMetaData")) {
            imageAccountAssetMetaData.addStateToLayout(layout);
        } else {
            super.layoutSubordinate(layout, subordinateID);
        }

        // Returned in every case, whatever the superclass call did.
        return FevEditingMessages.NO_MESSAGE; // no errors, nothing wrong
    }

    /**
     * Returns the message script of the image graphic designer.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must match the layout name in MESSAGE_SCRIPT, since getDefaultNamePrefix looks up its
        // message under this ID.
        return "ImageGraphicFormatMessages";
    }
}
