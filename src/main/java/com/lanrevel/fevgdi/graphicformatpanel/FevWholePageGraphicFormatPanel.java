/*
 * A fixed-size panel for a whole-page graphic format, placed in a master form panel. The
 * constructor sets it to 100 by 100, opaque, with a red background, and puts its clerk straight
 * into the edit state. Entering the edit state hides the panel. Resizing and focus requests are
 * reported through Log.fatal and not carried out. The layout script has one subordinate slot,
 * which layoutSubordinate fills by asking the format to add its own state to the layout.
 */
package com.lanrevel.fevgdi.graphicformatpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.resizehandle.FevGraphicResizeHandle;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevWholePageGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevWholePageGraphicFormatPanel extends FevGraphicFormatPanel {

    /**
     * The same default size is returned by getPanelSizeFromFormat, so the panel's size never
     * depends on the format's contents.
     */
    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;

    /**
     * Builds a new FevDimension on each call, so a caller that changes the result does not change
     * the default.
     */
    public static FevDimension getDefaultSize() {
        return new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public FevWholePageGraphicFormatPanel(FevMasterFormPanel parent, FevWholePageGraphicFormat wholePageGraphicFormat) {
        super(parent, wholePageGraphicFormat);
        setSize(getDefaultSize());
        setOpaque(true);
        setBackgroundColor(FevColor.Color_Fev_Red);
        // The state is set explicitly at construction, so the panel starts in edit mode without
        // any state change from the user.
        getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
    }

    public FevWholePageGraphicFormat getWholePageGraphicFormat() {
        FevPageGraphicsFormat pageGraphicsFormat = getGraphicFormat();
        // The type check comes before the cast so that a wrong format is logged with its class
        // name.
        if (!(pageGraphicsFormat instanceof FevWholePageGraphicFormat)) {
            Log.fatal("Expecting FevWholePageGraphicFormat. Found: %s", pageGraphicsFormat.getClassName());
        }
        return (FevWholePageGraphicFormat) pageGraphicsFormat;
    }

    @Override
    public FevDimension getPanelSizeFromFormat() {
        return getDefaultSize();
    }

    @Override
    public void adjustSize(int deltaX, int deltaY) {
        // The size is fixed at the default, so a resize delta is only logged.
        Log.fatal("Method adjustSize should not be called on FevWholePageGraphicFormatPanel");
    }
    @Override
    public void enterEditState(int previousState) {
        super.enterEditState(previousState);
        // The superclass handles the state change first, and then the panel is hidden, so it is
        // not visible while in edit state.
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void updateSizeAndPositionFromResizeHandle(FevGraphicResizeHandle resizeHandle, int dx, int dy) {
        Log.fatal("updateSizeAndPositionFromResizeHandle should not be called on FevWholePageGraphicFormatPanel");
    }

    @Override
    public void gettingFocus() {
    Log.fatal("Method gettingFocus should not be called for class: FevWholePageGraphicFormatPanel");
    }

    @Override
    public void losingFocus() {
    Log.fatal("Method losingFocus should not be called for class: FevWholePageGraphicFormatPanel");
    }

    /**
     * Left empty because this panel creates no resize handles.
     */
    @Override
    public void disposeResizeHandles() {        
    }

    @Override
    public void paintGraphicFormatPanel(FevG2D g2D) {
    }


    /**
     * Holds view "init" with a margin group (indent 3, transparent background) that wraps one
     * subordinate layout slot named wholePageGraphicFormat; layoutSubordinate fills that slot.
     */
    private static final String LAYOUT_SCRIPT =

    "" +    "^layout:WholePageGraphicFormatPanel^" +
            "^view:init^" +

            "\n" +
            "\n" +
            "\n" +

            "^group:marginGroup:indent;3:backgroundColor;transparent^" +
            "\n" +
            "^subordinateLayout:wholePageGraphicFormat^" +
            "^/group^" +

            "^/view^" +
            "^/layout^";

    public static FevString getStaticLayoutScript() { return new FevString(LAYOUT_SCRIPT);}

    @Override
    public FevString getLayoutScript() { return new FevString(LAYOUT_SCRIPT);}

    @Override
    public FevEditingMessages layoutSubordinate(final FevDirectLayout layout, final String subordinateID) {
        // The script declares a single slot, so the id is checked against that one name before the
        // format adds its state.
        checkID(subordinateID, "wholePageGraphicFormat");
        getWholePageGraphicFormat().addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Declares one message, id testMessage with text TEST, under the layout name that
     * getMessageLayoutID returns.
     */
    private static final String MESSAGE_SCRIPT =
    "" +    "^layout:WholePageGraphicFormatPanelMessages^" +
            "^view:messages^" +

            "^message:testMessage:TEST^" +

            "^/view^" +
            "^/layout^";

    public static FevString getStaticMessageScript() { return new FevString(MESSAGE_SCRIPT);}
    /**
     * This string must match the layout name in MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID() { return "WholePageGraphicFormatPanelMessages";}
 }
