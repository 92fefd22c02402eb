/*
 * Implements a vertical scroll bar panel made of an up-triangle icon at the top, a down-triangle
 * icon at the bottom and a draggable thumb between them. It tracks the item count, the number of
 * visible items and the first visible item. Its height is derived as visible items × item height −
 * buttonAllowance. Clicks and thumb drags are turned into item deltas that are passed to the
 * parent's moveVisibleItems. The thumb's geometry is then recomputed from this bar's state through
 * resetThumb. The bar shows itself only when there are more items than fit.
 */
package com.lanrevel.fevgdi.fevguicomponent.scrollbar;

import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollBarClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevScrollDownTriangleCustomVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevScrollUpTriangleCustomVectorIcon;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

public class FevScrollBar extends FevLayoutClerkedPanel {

	public static final int LEFT_MARGIN_IN_PIXELS = 5;
	public static final int SCROLL_BAR_WIDTH = 20;
	public static final int DEFAULT_NUMBER_LINES_IN_PAGE_MOVEMENT = 10;
	// Child panels
	private FevScrollThumb scrollThumb;
	/**
	 * This many pixels are taken off the computed bar height.
	 */
	private int buttonAllowance = 0;
	private FevScrollUpTriangleCustomVectorIcon scrollBarTopIcon;
	private FevScrollDownTriangleCustomVectorIcon scrollBarBottomIcon;
	private int numberItems = 0;
	private int numberLinesInPageMovement = DEFAULT_NUMBER_LINES_IN_PAGE_MOVEMENT;
	private int numberVisibleItems = DEFAULT_NUMBER_LINES_IN_PAGE_MOVEMENT;
	private int itemHeightInPixels = 4;
	/**
	 * The index of the top item shown. update and setFirstVisibleItem clamp it to the valid range.
	 */
	private int firstVisibleItem = 0;
	private FevColor scrollBarColor;
	private boolean onRight = true;

	/**
	 * scrollThumb must exist before setUpScrollBar runs, because that method positions and sizes
	 * the thumb. setUpScrollBar ends by hiding the bar, and it stays hidden until setNumberItems
	 * or setNumberVisibleItems finds that more items than fit.
	 */
	public FevScrollBar(FevLayoutClerkedPanel parentLayoutClerkedPanel, int numberVisibleItems, int itemHeightInPixels, FevColor scrollBarColor) {
		super(parentLayoutClerkedPanel);
		this.numberVisibleItems = numberVisibleItems;
		this.itemHeightInPixels = itemHeightInPixels;
		setScrollBarColor(scrollBarColor);
		setFevClerk(new FevScrollBarClerk(this));
		makeAllSubPanelsVisible();
		setFont(parentLayoutClerkedPanel.getFont());
		setUpIcons();
		scrollThumb = new FevScrollThumb(this);
		addManagedClerkedSubPanel(scrollThumb, 11);
		scrollThumb.setVisible(true);
		setUpScrollBar();
		setTotallyControllingOfSubPanelVisibility(true);
		setTotallyControllingOfOwnVisibility(true);

	}

	public boolean isOnRight() {
		return onRight;
	}

	public void setOnRight(boolean onRight) {
		this.onRight = onRight;
	}

	public void setItemHeightInPixels(int itemHeightInPixels ) {
		this.itemHeightInPixels = itemHeightInPixels;
	}
	
	public void setScrollBarColor(FevColor scrollBarColor) {
		this.scrollBarColor = scrollBarColor;
	}

	public FevColor getScrollBarColor() {
		return this.scrollBarColor;
	}

	public void setButtonAllowance(int buttonAllowance) {
		this.buttonAllowance = buttonAllowance;
		setUpScrollBar();
	}

	public void setUpIcons() {
		scrollBarTopIcon = new FevScrollUpTriangleCustomVectorIcon(this, new FevFill(true,
				getScrollBarColor(), 0, null, null));
		scrollBarBottomIcon = new FevScrollDownTriangleCustomVectorIcon(this, new FevFill(true,
				getScrollBarColor(), 0, null, null));
		// This scales both icons so they are SCROLL_BAR_WIDTH (20) pixels wide. For example, an
		// icon 40 pixels wide gets a factor of 0.5.
		double scaleFactor =  (double)SCROLL_BAR_WIDTH / (double)scrollBarBottomIcon.getWidth();
		scrollBarTopIcon.setScaleFactor(scaleFactor);
		scrollBarBottomIcon.setScaleFactor(scaleFactor);
		scrollBarTopIcon.setOpaque(false);
		scrollBarBottomIcon.setOpaque(false);

	}

	/**
	 * Rebuilds the icons on each call, disposing the old ones only if they are already sub-panels.
	 * It then lays out the parts from the current sizes. For example, 10 visible items × 4 pixels
	 * − 0 allowance gives a 40-pixel bar, and the bottom icon sits at 40 minus its scaled height.
	 */
	private void setUpScrollBar() {
		disposeIcons();
		setUpIcons();
		getParentLayoutClerkedPanel().getFont();
		addSubPanel(scrollBarTopIcon);
		scrollBarTopIcon.setVisible(true);
		addSubPanel(scrollBarBottomIcon);
		scrollBarBottomIcon.setVisible(true);

		int scrollBarHeight = this.numberVisibleItems * this.itemHeightInPixels - buttonAllowance;
		scrollBarTopIcon.setPosition(0, 0);
		scrollBarBottomIcon.setPosition(0, scrollBarHeight - scrollBarBottomIcon.getScaledHeight());
		int x = 0;
		// On the left side, the thumb is moved 2 pixels in from the edge.
		if(!isOnRight()) {
			x=2;
		}
		scrollThumb.setPosition(x, scrollBarTopIcon.getScaledHeight());
		scrollThumb.setSize(scrollBarTopIcon.getScaledWidth(), 10);
		setSize(new FevDimension(scrollBarTopIcon.getScaledWidth(), scrollBarHeight));
		setVisible(false);
	}

	public void setNumberVisibleItems(int numberVisibleItems) {
		this.numberVisibleItems = numberVisibleItems;
		setUpScrollBar();
		scrollThumb.resetThumb();
		// The bar is shown only when the items overflow the visible rows. With 10 items and 10
		// visible rows, it stays hidden.
		setVisible(this.getNumberItems() > numberVisibleItems);
	}

	/**
	 * The track starts 3 pixels below the top icon. Thumb placement, dragging and click mapping
	 * all measure fractions of the span between this value and getTrackEndY.
	 */
	public int getTrackStartY() {
		return scrollBarTopIcon.getScaledHeight() + 3;
	}

	public int getTrackEndY() {
		return getHeight() - scrollBarBottomIcon.getScaledWidth() - 3;
	}

	public int getNumberItems() {
		return numberItems;
	}

	public void setNumberItems(int numberItems) {
		this.numberItems = numberItems;
		// firstVisibleItem is left unchanged here. The thumb is re-sized for the new count, and
		// then visibility is decided.
		scrollThumb.resetThumb();
		setVisible(numberItems > numberVisibleItems);
		this.repaint();
	}

	public int getNumberLinesInPageMovement() {
		return numberLinesInPageMovement;
	}

	public int getNumberVisibleItems() {
		return numberVisibleItems;
	}

	public int getFirstVisibleItem() {
		return firstVisibleItem;
	}

	private void disposeIcons() {
		if (isSubPanel(scrollBarTopIcon)) {
			scrollBarTopIcon.dispose();
		}
		if (isSubPanel(scrollBarBottomIcon)) {
			scrollBarBottomIcon.dispose();
		}
	}

	/**
	 * The offset is applied first and the result is then clamped. For example, with 25 items, 10
	 * visible, first = 12 and a move of +5, the value becomes 17; since 17 + 10 > 25, it is pulled
	 * back to 15. With fewer items than rows, such as 3 items and 10 rows, it ends at 0.
	 */
	public void update(int numberItemsToMove) {
		Log.logIfScrollBarDebugOn("Updating scroll bar. Number items to move: %d", numberItemsToMove);
		firstVisibleItem += numberItemsToMove;
		if (firstVisibleItem < 0) {
			firstVisibleItem = 0;
		}
		int numberItemsShowing = Math.min(numberItems, numberVisibleItems);
		if (firstVisibleItem + numberItemsShowing > numberItems) {
			firstVisibleItem = numberItems - numberItemsShowing;
		}
		// numberItems − numberItemsShowing can be zero at most, so this final check keeps the
		// result non-negative in all cases.
		if (firstVisibleItem < 0) {
			firstVisibleItem = 0;
		}
		this.repaint();
	}

	/**
	 * The one value accepted with zero items is 0; otherwise the index must be in 0 to numberItems
	 * − 1. Unlike update, this method does not repaint or move the thumb.
	 */
	public void setFirstVisibleItem(int firstVisibleItem) {
		if (numberItems == 0) {
			if (firstVisibleItem == 0) {
				return;
			}
		}

		if (firstVisibleItem < 0 || firstVisibleItem >= numberItems) {
			Log.fatal("Atempt to set first visible item to: %d outside range [0,%d]", firstVisibleItem,
					numberItems);
		}
		this.firstVisibleItem = firstVisibleItem;

	}

	public void updateThumb() {
		scrollThumb.resetThumb();

	}

	public FevLayoutClerkedPanel getParentLayoutClerkedPanel() {
		FevClerkedPanel clerkedPanel = getFevGDIParent();
		if (!(clerkedPanel instanceof FevLayoutClerkedPanel)) {
			Log.fatal("Expecting FevLayoutClerkedPanel. Found: %s", getClassName());
		}
		return (FevLayoutClerkedPanel) clerkedPanel;
	}

	/**
	 * Maps a thumb offset to an item and sends the change as a relative delta. For example, a
	 * 100-pixel track, a 30-pixel offset and 50 items give 0.3 × 50 = 15; with firstVisibleItem at
	 * 10, moveVisibleItems(5) is called.
	 */
	public void thumbMoved(int distanceFromTopInPixels) {
		int trackHeight = getTrackEndY()- getTrackStartY();
		float fractionFromTop = (float)distanceFromTopInPixels/trackHeight;
		int newFirstVisibleItem =(int)(fractionFromTop * numberItems);
		Log.logIfScrollBarDebugOn("Fraction from top is: %f New first visible item: %d", fractionFromTop, newFirstVisibleItem);
		if(newFirstVisibleItem != firstVisibleItem) {
			Log.logIfScrollBarDebugOn("New first visible item has changed from %d to %d.", firstVisibleItem, newFirstVisibleItem);
			getParentLayoutClerkedPanel().moveVisibleItems(newFirstVisibleItem-firstVisibleItem);		
		}


	}

	/**
	 * A click above the track scrolls up one item and a click below it scrolls down one. A click
	 * in the track outside the thumb jumps proportionally. For example, with the track from 23 to
	 * 123 and 40 items, a click at y = 73 gives 0.5 × 40 = 20. A click on the thumb moves nothing.
	 */
	public void handleScrollBarClick(int clickPositionY) {
		if (clickPositionY < getTrackStartY()) {
			getParentLayoutClerkedPanel().moveVisibleItems(-1);
		} else if (clickPositionY > getTrackEndY()) {
			getParentLayoutClerkedPanel().moveVisibleItems(1);
		} else {

			if (clickPositionY < this.scrollThumb.getPosition().getY()
					|| clickPositionY > this.scrollThumb.getPosition().getY() + this.scrollThumb.getHeight()) {
				int trackHeight = getTrackEndY() - getTrackStartY();

				float fractionFromTop = (float) (clickPositionY - getTrackStartY()) / trackHeight;
				int newFirstVisible = (int) (this.getNumberItems() * fractionFromTop);
				int numberToMove = newFirstVisible - this.getFirstVisibleItem();
				this.getParentLayoutClerkedPanel().moveVisibleItems(numberToMove);
			}

		}
		// Whichever branch ran, the thumb is recomputed from the current state and the parent's
		// off-screen buffers are invalidated, so the new scroll position gets redrawn.
		updateThumb();
		getParentLayoutClerkedPanel().invalidateAllOffScreenBuffers();

	}

	/**
	 * Fills the band behind each end icon with the bar colour, across the full bar width from the
	 * icon's x. The top band is shifted up 1 pixel. The bottom band is extended 3 pixels upward so
	 * that it covers the gap above the bottom icon.
	 */
	@Override
	protected void paintFevPanel(FevG2D g2D) {
		FevRectangle scrollBarTopIconRectangle = scrollBarTopIcon.getScaledPanelRectangle();
		scrollBarTopIconRectangle = new FevRectangle(scrollBarTopIconRectangle.getX(), scrollBarTopIconRectangle.getY()-1,
				this.getWidth()-scrollBarTopIconRectangle.getX(),scrollBarTopIconRectangle.getHeight());
		g2D.fill(this.getScrollBarColor(),scrollBarTopIconRectangle);
		FevRectangle scrollBarBottomIconRectangle = scrollBarBottomIcon.getScaledPanelRectangle();
		scrollBarBottomIconRectangle = new FevRectangle(scrollBarBottomIconRectangle.getX(), scrollBarBottomIconRectangle.getY()-3,
				this.getWidth()-scrollBarBottomIconRectangle.getX(),scrollBarBottomIconRectangle.getHeight()+3);
		g2D.fill(this.getScrollBarColor(),scrollBarBottomIconRectangle);		
	}

}
