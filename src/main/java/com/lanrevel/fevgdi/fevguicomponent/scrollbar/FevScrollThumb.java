/*
 * Implements the draggable thumb of a FevScrollBar as a plain rectangle filled with the bar's
 * colour. resetThumb gets its position and height from the parent's item count, visible count,
 * first visible item and track bounds. It also records the bounding rectangle that
 * translatePosition clamps against, so resetThumb has to run before any translation. During a
 * drag, the vertical movement is limited to the track, and the resulting offset from the track
 * start is passed to the parent's thumbMoved.
 */
package com.lanrevel.fevgdi.fevguicomponent.scrollbar;

import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollThumbClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.image.FevImageLibrary;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

public class FevScrollThumb extends FevLayoutClerkedPanel {

	/**
	 * Set only by resetThumb, and read by translatePosition to keep the thumb inside the track.
	 */
	private FevRectangle  boundingRectangleOfThumbInsideScrollBar;

	public FevScrollThumb(FevScrollBar scrollBar) {
		super(scrollBar);
		setFevClerk(new FevScrollThumbClerk(this));
		setSize(10, 10);
		setTotallyControllingOfSubPanelVisibility(true);
		setOpaque(true);
	}
	

	@Override
	public void setFevGDIParent(FevClerkedPanel fevGDIParentClerked) {
		if (fevGDIParentClerked == null) {
			int i = 0;
		}
		super.setFevGDIParent(fevGDIParentClerked);
	}

	/**
	 * Builds a new raster icon from the scroll bar image library on every call.
	 */
	public FevRasterIcon getThumbTop() {
		FevImageLibrary scrollBarImageLibrary = FevImageServices.getScrollBarImageLibrary();
		return new FevRasterIcon(this, scrollBarImageLibrary.getFevImage("scrollthumb_top"));
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public FevScrollBar getParentScrollBar() {
		FevClerkedPanel clerkedPanel = getFevGDIParent();
		if (!(clerkedPanel instanceof FevScrollBar)) {
			Log.fatal("Expecting FevScrollBar. Found: %s", getClassName());
		}
		return (FevScrollBar) clerkedPanel;
	}
	
	/**
	 * Example: with 40 items, 10 visible, first = 20 and a track from 23 to 123, y = 0.5 × 100 +
	 * 23 = 73 and height = 10/40 × 100 = 25. If there are fewer items than visible rows, it
	 * returns early and leaves the geometry and bounding rectangle as they were.
	 */
	public void resetThumb() {
		int numberItems = getParentScrollBar().getNumberItems();
		int numberVisibleItems = getParentScrollBar().getNumberVisibleItems();
		if(numberItems<numberVisibleItems) {
			return;
		}
		
		int firstVisibleItem = getParentScrollBar().getFirstVisibleItem();
		int trackStart = getParentScrollBar().getTrackStartY();
		int trackStop = getParentScrollBar().getTrackEndY();
		int scrollBarTrackHeight = trackStop -trackStart;
		float firstVisibleLineFraction =(float)firstVisibleItem/numberItems;
		float firstVisibleLinePosition=scrollBarTrackHeight * firstVisibleLineFraction;
		int y =(int)(firstVisibleLinePosition+getParentScrollBar().getTrackStartY());
		int scrollBarWidth = getParentScrollBar().getWidth();
		float height = (((float)numberVisibleItems/numberItems)*(trackStop-trackStart));
		// The tiny bias stops a float such as 24.99999 from truncating to 24. If the bottom would
		// pass trackStop, the thumb is moved up so it ends exactly there.
		if(y+(int) (height+0.00001)>trackStop) {
			y=trackStop-(int) (height+0.00001);
		}
		if(getParentScrollBar().isOnRight()) {
		  this.setPosition(0, y);
		} else {
			this.setPosition(2, y);
		}
		this.setSize(scrollBarWidth-2,(int) (height+0.00001));
		boundingRectangleOfThumbInsideScrollBar =  new FevRectangle(0,trackStart,this.getWidth(),trackStop-trackStart);
	}

	@Override
	public FevPoint drag(int dx, int dy) {
		int actualDy = dy;
		int distanceFromTop = getDistanceFromTop();
		if(distanceFromTop<0) {
			actualDy+=-distanceFromTop;	
		} else if(distanceFromTop > getParentScrollBar().getTrackEndY() - getParentScrollBar().getTrackStartY() - this.getSize().getHeight()) {
			actualDy -= distanceFromTop - (getParentScrollBar().getTrackEndY() - getParentScrollBar().getTrackStartY() - this.getSize().getHeight());
		}
		FevPoint actualDrag = super.drag(0, actualDy);
		dy = actualDrag.getY();
		Log.logIfScrollBarDebugOn("Scroll thumb dragged: %d Distance from top is: %d", dy, distanceFromTop);
		getParentScrollBar().thumbMoved(dy+distanceFromTop);
		return actualDrag;
	}
	
	private int getDistanceFromTop() {
		FevPoint currentPosition = getPosition();
		int y = currentPosition.getY();
	    return y-getParentScrollBar().getTrackStartY();
	}
	
	/**
	 * The parent is repainted so its end bands and the thumb are redrawn after the drag ends.
	 */
	@Override
	public void stopDrag() {
		super.stopDrag();
		getParentScrollBar().repaint();
	}

	/**
	 * Clamps y so the thumb stays inside the track. x is kept as it is and dx is ignored.
	 */
	@Override
	public void translatePosition(int dx, int dy) {
		int newYPos = getPosition().getY()+dy;
		if(newYPos<boundingRectangleOfThumbInsideScrollBar.getY()) {
			newYPos=boundingRectangleOfThumbInsideScrollBar.getY();
		} else if(newYPos+this.getHeight()>boundingRectangleOfThumbInsideScrollBar.getY1()) {
			newYPos=boundingRectangleOfThumbInsideScrollBar.getY1()-this.getHeight();
		}
		this.setPosition(getPosition().getX(), newYPos);	
		Log.logIfScrollBarDebugOn("Scroll thumb position set to: %d", newYPos);	
	
		
	}

	/**
	 * The thumb uses the parent bar's colour, so changing setScrollBarColor recolours the thumb on
	 * its next paint.
	 */
	@Override
	protected void paintFevPanel(FevG2D g2D) {
		FevColor scrollBarColor = getParentScrollBar().getScrollBarColor();
		FevRectangle thumbRectangle = this.getBoundingRectangle();
		g2D.fill(scrollBarColor, thumbRectangle);
	
	}


}
