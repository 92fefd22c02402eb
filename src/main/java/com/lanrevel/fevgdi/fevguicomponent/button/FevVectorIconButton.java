package com.lanrevel.fevgdi.fevguicomponent.button;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

/**
 * A FevButton that paints a vector icon.
 *  
 */
public class FevVectorIconButton extends FevButton {

	private float scaleFactor = 1.0f;
	private FevVectorIcon vectorIcon;
	

	
	/**
	 * FevVectorIconButton constructor.
	 * @param parentClerkedPanel parentClerkedPanel
	 */
	public FevVectorIconButton(FevClerkedPanel parentClerkedPanel,
			FevVectorIcon icon, FevClerk receivingClerk, FevEvent event) {
		super(parentClerkedPanel, event, receivingClerk);
	
		setSize(icon.getSize().resize(-2, -2));
		vectorIcon = icon;	
	}
	
	

	/**
	 * FevVectorIconButton constructor
	 * @param parentClerkedPanel parentClerkedPanel
	 */
	public FevVectorIconButton(FevClerkedPanel parentClerkedPanel, FevClerk receivingClerk,
		FevVectorIcon icon) {
		this(parentClerkedPanel, icon, receivingClerk, null);
		// This constructor replaces the size set by the other constructor with the icon's own
		// size.
		setSize(icon.getSize());
		vectorIcon = icon;
	}
	

	/**
	 * Scales the icon to the given size and resizes the button to match.
	 * @param size
	 */
	public void scaleToSpecifiedSize(FevDimension size) {	
			// The scaled icon replaces the old one, and the button takes its size.
			vectorIcon = vectorIcon.scaleToSpecifiedSize(size);
			setSize(vectorIcon.getSize());
	}
	
	
	@Override
	protected void toggle() {
		// Only the state flips; painting ignores it.
		setToggled(!isToggled());
	}


	/** 	
	 * @see com.lanrevel.fevgdi.fevguicomponent.button.FevButton#paintFevPanel(com.lanrevel.fevgdi.drawing.FevG2D)
	 */
	@Override
	public void paintFevPanel(FevG2D g2D) {
		// Painting is delegated wholly to the icon, with no fill or border.
		vectorIcon.paintFevPanel(g2D);
		}

}
