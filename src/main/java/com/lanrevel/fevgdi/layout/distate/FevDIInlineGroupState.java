/*
 * Builds an inline group whose child states are laid out between startInlineGroup and
 * endInlineGroup with a justification code. loadFromString accepts up to three bare atoms that set
 * the justification, a dynamic font, or a parse-context update. At layout, a visible group nests
 * its pushes: parse context, then font, then the inline group, and unwinds them in reverse after
 * the children are added.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDIInlineGroupState extends FevDIState {

	private ArrayList<FevDIState> states = new ArrayList<FevDIState>();

	// justification atoms
	// 0 = left
	// 1 = centered
	// 2 = right
	// -1 = inline
	private static String LEFT_JUSTIFICATION_ATOM = "left";
	private static String RIGHT_JUSTIFICATION_ATOM = "right";
	private static String CENTER_JUSTIFICATION_ATOM = "centered";
	private static String INLINE_JUSTIFICATION_ATOM = "inline";

	/**
	 * Uses the codes listed above. The int default of 0 (left) remains when no justification atom
	 * is given, for example when the only option is "dynamicfont".
	 */
	private int justification;
	
	private boolean dynamicFont = false;

	public FevDIInlineGroupState(FevLayoutable layoutableParent) {
		super(layoutableParent);
		this.type = 104;
	}

	// Attributes:	
	// 0: type code
	// 1: ID
	// 2 to 4: optional justification, dynamicfont or update parse context
	//
	public void loadFromString(FevString unitString) {

		super.loadFromString(unitString);
		
		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		if (numberAttributes < 2 || numberAttributes > 5) {
			Log.fatal("Invalid group unit. There should be >= 2 and <= 5 attributes. Found: %d. %s", 
					numberAttributes, unitString);
		}

		if (numberAttributes == 2) {
			justification = 0; // default to left
		} else {
			// Atoms are applied in order, so a later justification overwrites an earlier one. For
			// example, "right centered" ends with 1.
			for (int attributeIndex = 2; attributeIndex < numberAttributes; ++attributeIndex) {
				String attributeString = parsedScriptUnit.getAttribute(attributeIndex).toString();

				int numberValues = parsedScriptUnit.getNumberValuesInAttribute(attributeIndex);
				if (numberValues == 0) {
					if (attributeString.equalsIgnoreCase(LEFT_JUSTIFICATION_ATOM)) {
						justification = 0;
					} else if (attributeString.equalsIgnoreCase(RIGHT_JUSTIFICATION_ATOM)) {
						justification = 2;
					} else if (attributeString.equalsIgnoreCase(CENTER_JUSTIFICATION_ATOM)) {
						justification = 1;
					} else if (attributeString.equalsIgnoreCase(INLINE_JUSTIFICATION_ATOM)) {
						justification = -1;
					} else if (attributeString.equalsIgnoreCase("dynamicfont")) {
						dynamicFont = true;
					} else if (attributeString.equalsIgnoreCase("update parse context")) {
						setParseContextUpdateRequired(true);
					} else {
						Log.fatal("Invalid group attribute: %s.  %s", attributeString, unitString);
					}
				} else {
					// Inline groups take only bare atoms, so an attribute with any values is
					// rejected.
					Log.fatal("Unexpected multi valued attribute in inline group: %s.  %s", attributeString, unitString);
				}
			}
		}
	}
	
	public void addState(FevDIState state) {
		states.add(state);
	}
	
	// Arrange of layout. Does not render. Add states in the
	// group to the passed in layout.
	public void specializedAddToLayout(FevDirectLayout layout) {	
		// Pushes and pops are nested in reverse order, so every child is laid out inside the
		// inline group with the group's font and parse-context state, and the layout is restored
		// afterwards.
		boolean visible = getLayoutableParent().getGroupVisibilityFromLayoutableObject(layout.getParseContext(), getID());
		if(visible) {
			if (isParseContextUpdateRequired()) {
				getLayoutableParent().pushStateIntoParseContext(getID(), layout.getParseContext());
			}
			
			if (dynamicFont) {
				FevFont font = getLayoutableParent().
						getDynamicFontFromLayoutableObject(layout.getParseContext(), getID());
				layout.pushFont(font);
			}
			layout.startInlineGroup(justification);
			for(FevDIState state: states) {
				addStateToLayout(layout, state);
			}
			// The same justification code is passed to both start and end.
			layout.endInlineGroup(justification);
			
			if (dynamicFont) {
				layout.popFont();
			}
			if (isParseContextUpdateRequired()) {
				getLayoutableParent().popStateFromParseContext(getID(), layout.getParseContext());
			}
		} 
	}
	
	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
		// Inline groups only add their children to the layout, so events reaching here are logged
		// as fatal. The returns are reached only if Log.fatal returns.
		Log.fatal("A FevDIGroupState should never handle a click event.");
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
		Log.fatal("A FevDIGroupState should never handle an input event.");
		return null;
	}

}
