/*
 * Draws a text caret or a selection highlight as an overlay on its parent text layout pane, and
 * takes the size, baseline, caret shape and selection shape from that parent. The cursor and
 * selection colors are chosen once, in the constructor, from the type of the grandparent panel.
 * Entering data-entry mode registers this pane's clerk with the event dispatcher for blink ticks,
 * which call toggleCursorBlink; display mode and disposal unregister it. A drag suspends blinking,
 * adds up the drag offset and passes the running total to the layout pane as a selection update,
 * and stopDrag returns to data-entry mode.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fevgdi.clerk.cursor.FevTextCursorPaneClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.code.FevAtomicFieldPanelDataComponentCode;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.patterntext.FevAtomicFieldPanelDataComponentPatternText;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.util.Log;

import java.awt.Graphics2D;
import java.awt.Shape;

public class FevTextCursorPane extends FevClerkedPanel {
	public static final int CURSOR_ALLOWANCE = 2;

	/**
	 * These defaults stay in effect only when the grandparent is a
	 * FevAtomicFieldPanelReferenceComponent, because that branch of
	 * setCursorColorAndSelectionColor assigns nothing; the other handled ancestors overwrite both
	 * colors.
	 */
	private FevColor cursorColor = new FevColor (0,0,255);
	private FevColor selectedTextAreaColor = new FevColor (100,100,100);

	/**
	 * Flipped by each blink tick and reset to true on entering data-entry mode; it hides only the
	 * caret, never the selection highlight.
	 */
	private boolean cursorBlinkVisible = true;

	private FevRectangle clipRectangle = null;

	public FevTextCursorPane (FevClerkedPanel p_parent) {
		super (p_parent);

		if (p_parent==null) {
			Log.fatal ("Shouldn't create text cursor pane with null parent.");
		}
		setFevClerk (new FevTextCursorPaneClerk (this));
		setOpaque (false);
		setVisibleToMouse (false);
		// Must run after super (p_parent) because it reads the parent and grandparent; the parent
		// has to be a FevDataEntryTextLayoutPane.
		setCursorColorAndSelectionColor ();
	}

	@Override
	public void setFevGDIParent (FevClerkedPanel p_fevGDIParentClerked) {
		if (p_fevGDIParentClerked==null) {
			// don't allow to be dettached
			int i = 0;
		}
	}

	@Override
	public FevTextLayoutPane getTextLayoutPane () {
		FevClerkedPanel parent = getFevGDIParent ();
		// A null parent is logged with the class name "null".
		if (!(parent instanceof FevTextLayoutPane)) {
			String className = "null";
			if (parent!=null)
				className = parent.getClassName ();
			Log.fatal ("Expecting FevTextLayoutPane. Found: %s",
					className);
		}
		return (FevTextLayoutPane)parent;	}

	@Override
	public FevDimension getSize () {
		// Reports the parent layout pane's size, so the overlay has the same extent as the text it
		// covers.
		return getTextLayoutPane ().getSize ();
	}

	public boolean isTextAreaSelectable () {
		FevClerkedPanel parent = getFevGDIParent  ();
		if (!(parent instanceof FevDataEntryTextLayoutPane)) {
			Log.fatal ("Expecting FevDataEntryTextLayoutPane. Found: %s",
					parent.getClassName ());
		}
		FevClerkedPanel parentsParent = parent.getFevGDIParent ();
		// Selection is refused only for form-ref, pattern-text and code data components; any other
		// grandparent, including one that is not a data component, gives true.
		if (parentsParent instanceof FevAtomicFieldPanelDataComponent) {
			FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent =
					(FevAtomicFieldPanelDataComponent) parentsParent;

			if (atomicFieldPanelDataComponent instanceof FevAtomicFieldPanelDataComponentFormRef ||
					atomicFieldPanelDataComponent instanceof FevAtomicFieldPanelDataComponentPatternText ||
					atomicFieldPanelDataComponent instanceof FevAtomicFieldPanelDataComponentCode)
				return false;
		}
		return true;
	}

	private void setCursorColorAndSelectionColor () {
		FevClerkedPanel parent = getFevGDIParent  ();
		if (!(parent instanceof FevDataEntryTextLayoutPane)) {
			Log.fatal ("Expecting FevDataEntryTextLayoutPane. Found: %s",
					parent.getClassName ());
		}
		FevClerkedPanel parentsParent = parent.getFevGDIParent ();
		// The grandparent decides where the colors come from: the input panel's owner state (data,
		// value or note entry), the data component's component data, a reference component (keeps
		// the defaults), or the splash screen.
		if (parentsParent instanceof FevInputPanel) {

			FevInputPanel inputPanel = (FevInputPanel) parentsParent;
			FevDIState state = inputPanel.getOwnerState ();
			if (state instanceof FevDIDataEntryState) {
				FevDIDataEntryState dataEntryState = (FevDIDataEntryState) state;

				cursorColor = dataEntryState.getCursorColor ();
				selectedTextAreaColor = dataEntryState.getSelectedTextAreaColor ();
			}
			else if (state instanceof FevDIValueEntryState) {
				FevDIValueEntryState valueEntryState = (FevDIValueEntryState) state;

				cursorColor = valueEntryState.getCursorColor ();
				selectedTextAreaColor = valueEntryState.getSelectedTextAreaColor ();
			}
			else if (state instanceof FevDINoteDataEntryState) {
				FevDINoteDataEntryState noteDataEntryState = (FevDINoteDataEntryState) state;

				cursorColor = noteDataEntryState.getCursorColor ();
				selectedTextAreaColor = noteDataEntryState.getSelectedTextAreaColor ();
			}
			else {
				Log.fatal ("Expecting FevDIDataEntryState or FevDIValueEntryState. Found: %s",
						state.getClassName ());
			}
		}
		else if (parentsParent instanceof FevAtomicFieldPanelDataComponent) {
			FevAtomicFieldPanelDataComponent dataComponent =
					(FevAtomicFieldPanelDataComponent)parentsParent;
			// The component data is cast to FevDataComponentData, and both colors are read from
			// it.
			cursorColor = ((FevDataComponentData)dataComponent.getComponentData ()).getCursorColor ();
			selectedTextAreaColor = ((FevDataComponentData)dataComponent.getComponentData ()).getSelectedTextAreaColor ();
		}
		else if (parentsParent instanceof FevAtomicFieldPanelReferenceComponent) {
		}
		else if (parentsParent instanceof FevSplash) {
			// The splash login uses its own cursor color together with the default selection
			// color.
			cursorColor = FevColor.getSplashLoginScreenInputCursorColor ();
			selectedTextAreaColor = FevColor.getDefaultSelectedTextAreaColor ();
		}
		else {
			Log.fatal ("Expecting either FevInputPanel or FevAtomicFieldPanelDataComponent. Found: %s",
				parentsParent.getClassName ());
		}
	}

	public void enterDataEntryMode () {
		setVisible (true);
		// Registers the clerk that the constructor installed, so the dispatcher's blink ticks
		// reach toggleCursorBlink.
		FevLocalMain.getLocalMain ().getFevEventDispatcher ()
		.setTextCursorPaneWantingBlinks ((FevTextCursorPaneClerk)getFevClerk ());
		// Forces the visible phase so the caret shows at once when editing starts, even if the
		// last tick left it hidden.
		cursorBlinkVisible = true;
		invalidate ();
	}

	public void enterDisplayMode () {
		setVisible (false);
		FevLocalMain.getLocalMain ().getFevEventDispatcher ()
		.removeTextCursorPaneClerkWantingBlinks (getFevClerk ());
	}

	private boolean isDataEntry () {
		return getTextLayoutPane ().isDataEntry ();
	}

	private Shape getCursorShape () {
		return getTextLayoutPane ().getCursorShape ();
	}

	private Shape getSelectedTextAreaShape () {
		// Returning null for non-selectable fields makes paintFevPanel draw the caret instead of a
		// highlight.
		if (!isTextAreaSelectable ())
			return null;
		return getTextLayoutPane ().getSelectedTextAreaShape ();
	}

	public void toggleCursorBlink () {
		// A tick that arrives while the pane has no parent leaves the blink state and the display
		// unchanged.
		if (getFevGDIParent ()!=null) {
			cursorBlinkVisible = !cursorBlinkVisible;
			invalidate ();
		}
	}

	@Override
	protected void beingDisposed () {
		// Unregisters from the blink ticks so the dispatcher stops calling a disposed pane.
		enterDisplayMode ();
	}

	@Override
	public void paintFevPanel (FevG2D p_g2D) {
		// Nothing is drawn outside data-entry mode.
		if (!isDataEntry ())
			return;
		// The outer push/pop confines the caret's baseline translation, and the inner one confines
		// the selection's translation and paint.
		p_g2D.pushState ();
		try {
			Shape selectedAreaShape = getSelectedTextAreaShape ();
			if (selectedAreaShape!=null) {
				p_g2D.pushState ();
				try {
					// The shapes are positioned relative to the baseline, so the origin moves down
					// by it; with a baseline of 12, a shape at y=0 is drawn at y=12.
					float baseLine = getTextLayoutPane ().getBaseline ();
					p_g2D.translate (0.0, baseLine);
					FevStroke selectedAreaBoundaryStroke = new FevStroke  (1.0f, FevColor.COLOR_INK_FORMEVER_INKWELL_BLUE);
					p_g2D.draw (selectedAreaBoundaryStroke, selectedAreaShape);
					Graphics2D g = p_g2D.getG2D ();
					g.setPaint (selectedTextAreaColor.getAWTColor ());
					// The boundary is stroked first, then the interior is filled with the
					// selection color through the raw Graphics2D.
					g.fill (selectedAreaShape);
				} finally {
					p_g2D.popState ();
				}
			}
			else {
				Shape cursorShape = getCursorShape ();
				// The caret is drawn only when there is no selection shape and the blink is in its
				// visible phase.
				if (cursorShape!=null && cursorBlinkVisible) {
					float baseLine = getTextLayoutPane ().getBaseline ();
					p_g2D.translate (0.0, baseLine);
					p_g2D.draw (new FevStroke (2.0f, cursorColor), cursorShape);
				}
			}
		} finally {
			p_g2D.popState ();
		}
	}

	// Dragging updates the selection area from the accumulated drag offset.
	private FevPoint dragDelta = new FevPoint (0,0);

	private boolean beingDragged;

	public boolean isBeingDragged () {
		return beingDragged;
	}

	@Override
	public void startDrag () {
		if (!isDataEntry ())
			Log.fatal ("Can only be dragged in data entry mode");
		// Blinking is stopped for the drag, and the offset restarts at (0,0) so every drag
		// measures from its own start point.
		beingDragged = true;
		FevLocalFrame.setTextCursor ();
		FevLocalMain.getLocalMain ().getFevEventDispatcher ()
		.removeTextCursorPaneClerkWantingBlinks (getFevClerk ());
		dragDelta = new FevPoint (0,0);
		invalidate ();
	}

	@Override
	public FevPoint drag (int p_dx, int p_dy) {
		// The offset is cumulative: drag (3,0) followed by drag (4,1) sends (7,1) to the layout
		// pane. The return value is just the step that was passed in.
		dragDelta = dragDelta.translate (p_dx, p_dy);
		getTextLayoutPane ().updateSelectionAreaInFieldEditState (dragDelta);
		invalidate ();
		return new FevPoint (p_dx, p_dy);
	}

	@Override
	public void stopDrag () {
		super.stopDrag ();
		beingDragged = false;
		// Re-entering data-entry mode registers for blink ticks again and makes the caret visible.
		enterDataEntryMode ();
		invalidate ();
		FevLocalFrame.setNormalCursor ();
	}
}
