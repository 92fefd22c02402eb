package com.lanrevel.fevgdi.memo;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevMemoClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * <p>
 * The FevMemo is similar to a traditional computer desktop "dialog"; it is meant to communicate directly with the
 * user using text and icons. It can also be set up as a confirmation memo with its own confirmation command key.
 * </p>
 */
public abstract class FevMemo extends FevWidgetPanel {
    // private data members

    /** For determining the minimum scale of a memo */
    private static final double MINIMUM_SCALE_FACTOR = 0.1;

    /** For determining the maximum scale of a memo */
    private static final double MAXIMUM_SCALE_FACTOR = 2.0;

    /** The ID used for identifying the memo in the system */
    public static final FevString MEMO_ID = new FevString("MEMO");

    /** The timestamp of the memo object until it is disposed */
    private FevTimestamp timestamp;

    /** Whether this memo is confirmation memo */
    private boolean confirm;

    /** The confirmation key if this is a confirmation memo; otherwise defaulted */
    private int confirmationCommandKey = -1;

    /** A close button for the memo */
    private FevVectorIconButton closeButton;

    public static int getLeftClickHeight() {
        return 20;
    }

    /**
     * The <b>Constructor</b>
     * 
     * @param parent
     *            The FevClerkedPanel that is the parent for this Memo
     * @param confirm
     *            If this memo is a confirmation memo
     * @param actionToBeConfirmed
     *            The action to be confirmed
     * @param eventToBeConfirmed
     *            The fev-event that this memo is supposed to confirm
     * @param confirmeeClerk
     *            The confirmee clerk
     */
    public FevMemo(FevClerkedPanel parent,
                   boolean confirm,
                   int actionToBeConfirmed,
                   FevEvent eventToBeConfirmed,
                   FevClerk confirmeeClerk) {
        super(parent);
        setFont(FevFont.getFormeverSansSerifFont());
        makeAllSubPanelsVisible();
        // This is an overridable call made from the constructor, so a subclass override runs
        // before that subclass's own fields are initialised and must not depend on them.
        FevClerk memoClerk = getClerkForThisMemo(confirm, actionToBeConfirmed, eventToBeConfirmed, confirmeeClerk);
        setFevClerk(memoClerk);
        setScaleFactor(1.0);
        setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
        setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);

        // The memo's clerk is managed by the parent panel's clerk.
        memoClerk.setManager(parent.getFevClerk());
        setHasGrabBar(true);
        setIDString(MEMO_ID);
        setBorderStroke(new FevStroke(2F, FevColor.getMemoBarColor()));
        // timestamp the memo
        timestamp = new FevTimestamp();

        // set up the confirmation, if this is so
        this.confirm = confirm;
        // The key is set only for confirmation memos; otherwise it stays -1.
        if (confirm) {
            setUpConfirmationCommandKey();
        }

        FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(FevColor.getMemoBarColor()),
            FevColor.Color_Fev_White);
        FevCommandEvent closeEvent = new FevCommandEvent(FevEvent.COMMAND_CLOSE);
        // closeButton is null until this line, so the setSize override, which reads it, must not
        // be reached earlier in construction.
        closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), closeEvent);
        closeButton.setScaleFactor(0.25);
        closeButton.setVisible(true);
    }

    /**
     * Subclasses should override to return their own memo type clerks
     * 
     * @param confirm
     *            Whether this is a confirmation memo
     * @param actionToBeConfirmed
     *            The action to be confirmed
     * @param eventToBeConfirmed
     *            The event to be confirmed
     * @param confirmeeClerk
     *            The confirmee clerk
     */
    protected FevClerk getClerkForThisMemo(boolean confirm,
                                           int actionToBeConfirmed,
                                           FevEvent eventToBeConfirmed,
                                           FevClerk confirmeeClerk) {
        return new FevMemoClerk(this, confirm, actionToBeConfirmed, eventToBeConfirmed, confirmeeClerk);
    }

    /**
     * The <b>Base Constructor</b>
     */
    public FevMemo(FevClerkedPanel parent) {
        // This builds a plain memo: no confirmation, action -1, and no event or confirmee clerk.
        this(parent, false, -1, null, null);
    }

    // public methods

    /**
     * Returns if the Memo is visible; never visible while its parent is not
     */
    @Override
    public boolean isVisible() {
        // A memo is hidden whenever its parent is, whatever its own flag says. The parent must be
        // non-null.
        if (!getFevGDIParent().isVisible()) {
            return false;
        }
        return visible;
    }

    /**
     * Getter method for the timestamp.
     */
    public FevTimestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Allows the setting of a Memo tag, directly appended to the default IDString (typically
     * <code>new FevString("MEMO")</code>
     */
    public void setMemoTag(String tag) {
        // The tag is appended with no separator, so "X" gives "MEMOX".
        FevString memoTag = MEMO_ID.concat(tag);
        setIDString(memoTag);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Keeps the close button flush right with a 2-unit margin on the top edge, on every
        // resize. For example, width 300 and scaled button width 40 put it at x = 258.
        closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - 2, 0);
    }

    /**
     * Paints the Memo background, top-bar and border.
     */
    @Override
    public void paintFevPanel(FevG2D g2D) {
        // Paint order matters: background first, then the bar over it, then the 1-wide inner
        // outline last so it stays on top.
        g2D.fill(FevColor.getMemoBackgroundColor(), getBoundingRectangle().getAWTRectangle());
        paintTopBar(g2D);
        g2D.draw(new FevStroke(1F), getBoundingRectangle().getInnerRectangle());
    }

    /*
     * Paints the bar at the top of the memo
     */
    protected void paintTopBar(FevG2D g2D) {
        // The top bar is exactly as tall as the scaled close button, so changing the button's 0.25
        // scale also changes the bar height.
        int closeButtonHeight = closeButton.getScaledHeight();
        FevRectangle stripeRectangle = new FevRectangle(0, 0, getWidth(), closeButtonHeight);
        g2D.fill(FevColor.getMemoBarColor(), stripeRectangle);
    }

    /**
     * Returns the FevString of the FevMemo
     */
    @Override
    public String toString() {
        return "Memo";
    }

    /**
     * Highlights the memo by changing the border stroke
     */
    @Override
    public void highlight(boolean highlighted) {
        // When highlighted, the border becomes a 4-wide red stroke with alpha 30. Turning the
        // highlight off restores the visible 2-wide bar-coloured border.
        this.highlighted = highlighted;
        if (highlighted) {
            setBorderStroke(new FevStroke(4F, new FevColor(255, 0, 0, 30)));
        } else {
            setBorderStroke(new FevStroke(2F, FevColor.getMemoBarColor()));
        }
    }

    // private (helper) Methods

    /*
     * Sets up the confirmation command key from one of three command codes; the choice is currently fixed to the
     * first one
     */
    private void setUpConfirmationCommandKey() {
        // compute a random number between 0 and two, then override it
        double r = Math.random();
        // r lies in [0, 1), so (int)(r * 3) is 0, 1 or 2, but the next line overwrites it with 0.
        // The key is therefore always 75001 at present.
        int choice = (int)(r * 3);
        choice = 0;
        if (choice == 0) {
            confirmationCommandKey = FevEvent.CONFIRM_1;
        } else if (choice == 1) {
            confirmationCommandKey = FevEvent.CONFIRM_2;
        } else if (choice == 2) {
            confirmationCommandKey = FevEvent.CONFIRM_3;
        } else {
            Log.fatal("Unexpect choice from random generation, sb 0,1 or 2: " + choice);
        }
    }

    /**
     * Getter method for the confirm status
     */
    public boolean isConfirm() {
        return confirm;
    }

    /**
     * Getter method for the confirmationCommandKey
     */
    public int getConfirmationCommandKey() {
        // This returns -1 unless the memo was built as a confirmation memo.
        return confirmationCommandKey;
    }

}
