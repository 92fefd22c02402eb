/*
 * Abstract base for panes that lay out text, which also implements the AWT InputMethodRequests
 * interface. Subclasses supply the text geometry (baseline, caret and selection shapes, hit
 * testing, bounding box of the laid-out text) and the switch between display and data-entry modes.
 * This class works out the pane's size from its parent's type, fills an optional background, draws
 * an optional outline, and converts text locations to screen coordinates for input methods. Most
 * of the InputMethodRequests methods here only log a fatal error, so a subclass that serves input
 * methods must override them.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fevgdi.clerk.textlayout.FevTextLayoutPaneClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.dictionarychooser.FevDictionaryChooser;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.soundcontroller.FevSoundController;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.util.Log;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;

public abstract class FevTextLayoutPane extends FevLayoutClerkedPanel implements InputMethodRequests {
	public static final int TEXT_LAYOUT_MARGIN = 0;

	protected boolean outlined;
	/**
	 * Outline settings are read only by drawOutline; a null color means paintFevPanel fills no
	 * background.
	 */
	protected FevColor outlineColor = FevColor.getFieldOutlineColor ();
	protected boolean roundOutline = false;
	protected FevColor color;
	protected FevPoint textPosition = new FevPoint (5,5);

	public FevTextLayoutPane (FevClerkedPanel parent) {
		super (parent);
		setFevClerk (new FevTextLayoutPaneClerk (this));
		setOpaque (false);
	}

	@Override
	public void setSize (FevDimension p_size) {
		super.setSize (p_size);
	}

	public void setTextPosition (FevPoint p_textPosition) {
		textPosition = p_textPosition;
	}

	public FevPoint getTextPosition () {
		return textPosition;
	}

	public abstract boolean isDataEntry ();

	public abstract float getBaseline ();

	public abstract TextHitInfo getTextHitInfo (FevPoint p_screenOffsetFromFieldOrigin);

	public abstract Shape getCursorShape ();

	public abstract Shape getSelectedTextAreaShape ();

	/**
	 * Two ways to update the selection: from old and new selection-end indices, or from a
	 * cumulative drag offset such as the one FevTextCursorPane passes.
	 */
	public abstract void updateSelectionAreaInFieldEditState (int p_oldSelectionEnd, int p_newSelectionEnd);

	public abstract void updateSelectionAreaInFieldEditState (FevPoint p_delta);

	public abstract void setDataEntryDisplayToDisplayMode ();

	/**
	 * No-op by default.
	 */
	public void setDataEntryDisplayValidity (boolean p_displayValid) {}

	public abstract void setDataEntryDisplayToDataEntryMode ();

	public abstract void setDataEntryDisplay (FevDataEntryDisplay p_dataEntryDisplay);

	@Override
	public void setSizeInNominalCharacters (FevDimension p_sizeInCharacters) {
		// Each dimension must lie in 1..10000 characters; for example, [0,5] or [10001,1] is
		// logged as fatal before the size is applied.
		if (p_sizeInCharacters.getWidth () > 10000 || p_sizeInCharacters.getHeight () > 10000)
			Log.fatal ("Cannot set text pane to a  height or width > 10,000. Size in characters is [%d,%d]",
					p_sizeInCharacters.getWidth (),p_sizeInCharacters.getHeight ());
		if (p_sizeInCharacters.getWidth ()<=0 || p_sizeInCharacters.getHeight ()<=0)
			Log.fatal ("Cannot set text pane to a zero height or width. Size in characters is [%d,%d]",
					p_sizeInCharacters.getWidth (),p_sizeInCharacters.getHeight ());
		super.setSizeInNominalCharacters (p_sizeInCharacters);
	}

	public FevDimension getModelSize () {
		// Returns the stored size field directly, without the parent-based choice that getSize
		// makes.
		return size;
	}

	/**
	 * @return the rectangle bounding the text that is laid out
	 */
	public abstract Rectangle2D getBoundingRectangleOfLayedOutText ();

	@Override
	public FevDimension getSize () {
		FevClerkedPanel parent = getFevGDIParent ();
		// Input panels impose their own size, atomic field panel components use the stored size,
		// and the listed containers, a missing parent or any other clerked panel measure the text
		// itself. The specific types are tested before the catch-all FevClerkedPanel.
		if (parent instanceof FevMasterFormPanel || parent instanceof FevDictionaryChooser ||
				parent instanceof FevSoundController || parent instanceof FevSplash ||
				parent==null) {
			return getSizeFromText ();
		}
		else if (parent instanceof FevInputPanel) {
			FevInputPanel inputPanel = (FevInputPanel)parent;
			return inputPanel.getSize ();
		}
		else if (parent instanceof FevAtomicFieldPanelComponent) {
			FevAtomicFieldPanelComponent component = (FevAtomicFieldPanelComponent)parent;
			return super.getSize ();
		}
		else if (parent instanceof FevClerkedPanel) {
			return getSizeFromText ();
		}
		else {
			Log.fatal ("Unexpected parent class: %s", parent.getClassName ());
		}
		return null;
	}

	public FevDimension getSizeFromText () {
		// ideally we should ask the layout component to give us values like
		// width and height
		Rectangle2D boundingRectangle =  getBoundingRectangleOfLayedOutText ();
		// The height is one font height whatever the content, and the width comes from the
		// laid-out text; empty text with a width of 0 becomes 1 wide.
		double height = getFont ().getHeight ();
		double width = boundingRectangle.getWidth ();
		if (width==0) width = 1;
		return new FevDimension (width, height);
	}

	public FevDimension getModelSizeFromText () {
		// ideally we should ask the layout component to give us values like
		// width and height
		Rectangle2D boundingRectangle =  getBoundingRectangleOfLayedOutText ();
		double width = boundingRectangle.getWidth ();
		if (width==0) width = 1;
		// Same width rule as getSizeFromText, but with a fixed height of 20.0 instead of the font
		// height.
		return new FevDimension (width, 20.0);
	}

	public void setOutlined () {
		outlined = true;
	}

	public void setOutlineColor (FevColor outlineColor) {
		this.outlineColor = outlineColor;
	}

	public void setRoundOutline (boolean roundOutline) {
		this.roundOutline = roundOutline;
	}

	public void setColor (FevColor color) {
		this.color = color;
	}

	@Override
	public void paintFevPanel (FevG2D p_g2D) {
		if (color!=null)
			p_g2D.fill (color, getBoundingRectangle ());
	}

	public void drawOutline (FevG2D p_g2D) {
		if (outlined) {
			if (roundOutline) {
				// The rounded rectangle is one pixel smaller in each direction so the 1px stroke
				// stays inside the pane; a 100x20 pane gets (0,0,99,19) with arcs of 5.
				RoundRectangle2D.Float roundRect = new RoundRectangle2D.Float (0, 0,
						getWidth ()-1, getHeight ()-1, 5, 5);
				p_g2D.draw (new FevStroke (1.0f, outlineColor), roundRect);
			}
			else {
				p_g2D.draw (new FevStroke (1.0f, outlineColor), getBoundingRectangle ().getInnerRectangle ());
			}
		}
	}

	@Override
	public Rectangle getTextLocation (TextHitInfo p_offset) {
		FevRectangle r = getTextLocationInPanelCoordinates (p_offset);
		// Panel coordinates become screen coordinates by adding the pane's offset within the
		// canvas and the canvas's screen location; a canvas at (100,50), a pane at (10,20) and a
		// rectangle at (3,4) give (113,74).
		FevPoint position = getFevOfficePosition ();
		Point p = FevLocalMain.getLocalMain ().getFevCanvas ().getLocationOnScreen ();
		p.translate (position.getX (), position.getY ());
		r = r.translate ((int)p.getX (), (int)p.getY ());
		return r.getAWTRectangle ();
	}

	/**
	 * Overrides superclass
	 */
	@Override
	public FevTextLayoutPane getTextLayoutPane () {
		// Lets code that asks any panel for its text layout pane get this pane back directly.
		return this;
	}

	protected FevRectangle getTextLocationInPanelCoordinates (TextHitInfo p_offset) {
		// getTextLocation relies on this method, so a subclass that answers input-method location
		// queries has to override it.
		Log.fatal ("Method getTextLocationInPanelCoordinates should not be called on %s", getClassName ());
		return null;
	}

	@Override
	public TextHitInfo getLocationOffset (int p_x, int p_y) {
		Log.fatal ("Method getLocationOffset should not be called on %s", getClassName ());
		return null;
	}

	@Override
	public int getInsertPositionOffset () {
		Log.fatal ("Method getInsertPositionOffset should not be called on %s", getClassName ());
		return 0;
	}

	@Override
	public AttributedCharacterIterator getCommittedText (int p_beginIndex, int p_endIndex,
			AttributedCharacterIterator.Attribute[] p_attributes) {
		Log.fatal ("Method getCommittedTextshould not be called on %s", getClassName ());
		return null;
	}

	@Override
	public int getCommittedTextLength () {
		Log.fatal ("Method getCommittedTextLength should not be called on %s", getClassName ());
		return 0;
	}

	@Override
	public AttributedCharacterIterator cancelLatestCommittedText (AttributedCharacterIterator.Attribute[] p_attributes) {
		Log.fatal ("Method cancelLatestCommittedText should not be called on %s", getClassName ());
		return null;
	}

	@Override
	public AttributedCharacterIterator getSelectedText (AttributedCharacterIterator.Attribute[] p_attributes) {
		Log.fatal ("Method getSelectedText should not be called on %s", getClassName ());
		return null;
	}
}
