/*
 * Builds a display group from a parsed script unit and, at layout time, wraps its child states in
 * layout settings. loadFromString reads optional flags and keyed options (colors, font size,
 * cursor color, indent, seize) into fields. specializedAddToLayout checks the group's visibility,
 * optionally pushes state into the parse context, and calls addGroupStateToLayout. That method
 * pushes each configured setting, adds every child in order, then pops the same settings. Indents
 * live in one int that holds either a relative indent, an encoded absolute indent or an "unset"
 * sentinel.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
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

public class FevDIGroupState extends FevDIState {
	
	/**
	 * Marks that no indent was given, so nothing is pushed or popped for it. A literal "indent
	 * -10000" is indistinguishable from unset.
	 */
	private static final int UNINITIALIZED_INDENT = -10000;

	/**
	 * Absolute indents are stored at or below this base, so one int can carry either kind. For
	 * example, absolute 5 encodes to -1000000 - 5 = -1000005.
	 */
	private static final int ABSOLUTE_INDENT_BASE = -1000000;

	public static boolean isAbsoluteIndent(int indent) {
		// The test includes the base itself, so an absolute indent of 0, which encodes to the
		// base, reads as absolute.
		return indent <= ABSOLUTE_INDENT_BASE;
	}

	/**
	 * Reverses encodeAbsoluteIndent: -1000005 gives -(-1000005 + 1000000) = 5.
	 */
	public static int decodeAbsoluteIndent(int indent) {
		return -(indent - ABSOLUTE_INDENT_BASE);
	}

	public static int encodeAbsoluteIndent(int absoluteIndent) {
		return ABSOLUTE_INDENT_BASE - absoluteIndent;
	}

	/**
	 * Compared case-sensitively, unlike the other option names. When matched, the font color is
	 * fetched from the layoutable parent at each layout instead of being fixed.
	 */
	public static final String DYNAMIC_COLOR = "DynamicFontColor";

	private FevColor backgroundColor;

	private FevColor fontColor;
	
	private boolean dynamicFontColor = false;
	private boolean dynamicFont = false;

	private FevColor cursorColor;

	/**
	 * Holds a relative indent, an encoded absolute indent, or UNINITIALIZED_INDENT. With a dynamic
	 * indent it is overwritten by the parent's value at each layout.
	 */
	private int indent = UNINITIALIZED_INDENT;

	private boolean suppressNewLine = true;
	
	/**
	 * Set only by "backgroundcolor transparent", which also clears backgroundColor, so a
	 * transparency setting is pushed instead of a color.
	 */
	private boolean transparent;

	/**
	 * Font size multiplier. It is pushed only when it differs from 1 by more than 1e-05.
	 */
	private float fontSize = 1;

	private String seizedGroupID;

	private boolean dynamicTab = false;

	public FevDIGroupState(FevLayoutable layoutableParent) {
		super(layoutableParent);
		this.type = 103;
	}

	// Attributes:	
	// 0: type code
	// 1: ID
	// 2 to n-1: attributes
	public void loadFromString(FevString unitString) {

		super.loadFromString(unitString);
		
		// The count includes the type code and ID read by the superclass, so 2 means no options
		// and 10 allows up to eight options.
		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		if (numberAttributes < 2 || numberAttributes > 10) {
			Log.fatal("Invalid group unit. Should have between 2 and 10 attributes. Found: %d. %s",
					numberAttributes, unitString);
		}

		// Process attributes 3 through n. Each is either a single
		// atom or repeated on its own line attribute.
		for (int attributeIndex = 2; attributeIndex < numberAttributes; ++attributeIndex) {
			int numberValues = parsedScriptUnit.getNumberValuesInAttribute(attributeIndex);
			// Zero values means a bare flag atom. Otherwise value 0 names the option and value 1
			// is its setting, and each keyed option demands exactly two values. A repeated option
			// overwrites the earlier one.
			if (numberValues == 0) {
				String attributeString = parsedScriptUnit.getAttribute(attributeIndex).toString();
				
				if (attributeString.equalsIgnoreCase("update parse context")) {
					setParseContextUpdateRequired(true);
				} else if (attributeString.equalsIgnoreCase("suppressNewLine")) {
					suppressNewLine = true;
				} else if (attributeString.equalsIgnoreCase("dynamicfont")) {
					dynamicFont = true;
				} else {
					Log.fatal("Unrecognized atom in group layout state. Expecting update parse context or suppress new line. Found: %s",
							attributeString);
				}
			} else {
				// Attribute with value(s)
				String atom = parsedScriptUnit.getValue(attributeIndex, 0).toString();

				if (atom.equalsIgnoreCase("backgroundcolor")) {
					if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) != 2) {
						Log.fatal("Expecting two values for backgroundColor attribute. Found %d. %s",
								parsedScriptUnit.getNumberValuesInAttribute(attributeIndex), unitString);
					}

					String colorName = parsedScriptUnit.getValue(attributeIndex, 1).toString();
					// "null" and "transparent" both leave no background color, but only
					// "transparent" causes a transparency setting to be pushed at layout.
					if (colorName.equalsIgnoreCase("null")) {
						backgroundColor = null;
					} else if (colorName.equalsIgnoreCase("transparent")) {
						backgroundColor = null;
						transparent = true;
					} else {
						backgroundColor = FevColor.getColorFromDescription(colorName);
					}

				} else if (atom.equalsIgnoreCase("fontcolor")) {
					if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) != 2) {
						Log.fatal("Expecting two values for font color attribute. Found %d. %s",
								parsedScriptUnit.getNumberValuesInAttribute(attributeIndex), unitString);
					}

					String colorName = parsedScriptUnit.getValue(attributeIndex, 1).toString();
					if (colorName.equalsIgnoreCase("null")) {
						fontColor = null;
					} else if (colorName.equals(DYNAMIC_COLOR)) {
						dynamicFontColor = true;
					} else {
						fontColor = FevColor.getColorFromDescription(colorName);
					}

				} else if (atom.equalsIgnoreCase("fontsize")) {
					if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) != 2) {
						Log.fatal("Expecting two values for font size attribute. Found %d. %s",
								parsedScriptUnit.getNumberValuesInAttribute(attributeIndex), unitString);
					}

					String fontSizeString = parsedScriptUnit.getValue(attributeIndex, 1).toString();
					try {
						fontSize = Float.parseFloat(fontSizeString);
					} catch (NumberFormatException e) {
						Log.fatal("Invalid fontsize: %s", unitString);
					}

				} else if (atom.equalsIgnoreCase("cursorcolor")) {
					if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) != 2) {
						Log.fatal("Expecting two values for font color attribute. Found %d. %s",
								parsedScriptUnit.getNumberValuesInAttribute(attributeIndex), unitString);
					}

					String cursorColorString = parsedScriptUnit.getValue(attributeIndex, 1).toString();
					cursorColor = FevColor.getColorFromDescription(cursorColorString);

				} else if (atom.equalsIgnoreCase("indent")) {
					if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) != 2) {
						Log.fatal("Expecting two values for indent attribute. Found %d. %s",
								parsedScriptUnit.getNumberValuesInAttribute(attributeIndex), unitString);
					}

					String indentString = parsedScriptUnit.getValue(attributeIndex, 1).toString();

					if (indentString.equalsIgnoreCase("dynamic")) {
						dynamicTab = true;
					} else if (indentString.startsWith("abs")) {
						String absoluteIndexString = indentString.substring(3);
						int absoluteIndex = 0;
						try {
							absoluteIndex = Integer.parseInt(absoluteIndexString);
						} catch (NumberFormatException e) {
							Log.fatal("Invalid absolute indent: %s", unitString);
						}
						indent = encodeAbsoluteIndent(absoluteIndex);
					} else {
						try {
							indent = Integer.parseInt(indentString);
						} catch (NumberFormatException e) {
							Log.fatal("Invalid indent: %s", unitString);
						}
					}
				} else if (atom.equalsIgnoreCase("seize")) {
					if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) != 2) {
						Log.fatal("Expecting two values for seize attribute. Found %d. %s",
								parsedScriptUnit.getNumberValuesInAttribute(attributeIndex), unitString);
					}

					seizedGroupID = parsedScriptUnit.getValue(attributeIndex, 1).toString();

				} else {
					Log.fatal("Unrecognized atom: %s in %s", atom, unitString);
				}
			}
		}
	} // end loadFromString

	/**
	 * Children are kept in the order they were added, and they are laid out in that order between
	 * the pushes and pops.
	 */
	private ArrayList<FevDIState> states = new ArrayList<FevDIState>();

	public void addState(FevDIState state) {
		states.add(state);
	}

	// Arrange of layout. Does not render. Add states in the
	// group to the passed in layout.
	public void specializedAddToLayout(FevDirectLayout layout) {

		// Check visibility of combo state using a visible flag on
		// the data element in the layout's parse context.
		boolean visible = getLayoutableParent().getGroupVisibilityFromLayoutableObject(
				layout.getParseContext(), getID());
		// The parse-context push wraps the whole group, so children are laid out with the pushed
		// state. The second visibility check inside addGroupStateToLayout also runs against that
		// pushed state.
		if (visible) {
			if (isParseContextUpdateRequired()) {
				getLayoutableParent().pushStateIntoParseContext(getID(),
						layout.getParseContext());
			}
			addGroupStateToLayout(layout);
			if (isParseContextUpdateRequired()) {
				getLayoutableParent().popStateFromParseContext(getID(),
						layout.getParseContext());
			}
		}
	}

	private void addGroupStateToLayout(FevDirectLayout layout) {

		boolean visible = getLayoutableParent().getGroupVisibilityFromLayoutableObject(
				layout.getParseContext(), getID());

		// The indent is computed before any push and stored in the field, so the pop at the end of
		// this method uses the same value.
		if (dynamicTab) {
			indent = getLayoutableParent().getDynamicIndent(layout.getParseContext(),
					this);
		}

		if (visible) {

			if (indent >= UNINITIALIZED_INDENT && !suppressNewLine) {

				// Explicitly add the new line state to the states list so
				// that it is added to the layout. This is important the
				// states are rendered in a pass BEFORE the layout is
				// arranged. In this case, it is important to actually
				// trigger the new line in the correct location in the flow.
				FevDINewLineState newLineState = new FevDINewLineState(
						getLayoutableParent());
				newLineState.setSoft(true);
				addStateToLayout(layout, newLineState);
			}

			// Positive and negative indents, including encoded absolute ones, are pushed. Zero
			// pushes nothing, which matches the pop condition below.
			if (indent != UNINITIALIZED_INDENT) {
				if (indent > 0) {
					layout.pushIndent(indent);
				}
				if (indent < 0) {
					layout.pushIndent(indent);
				}
			}
			if (backgroundColor != null) {
				layout.pushBackgroundColor(backgroundColor);
			}
			
			if (transparent) {
				layout.pushTransparencySetting(transparent);
			}

			if (dynamicFontColor) {
				FevColor dynamicFontColor = getLayoutableParent()
						.getDynamicFontColorFromLayoutableObject(
								layout.getParseContext(), getID());
				layout.pushFontColor(dynamicFontColor);
			} else if (fontColor != null) {
				layout.pushFontColor(fontColor);
			}
			
			if (dynamicFont) {
				FevFont dynamicFont = getLayoutableParent().
						getDynamicFontFromLayoutableObject(layout.getParseContext(), getID());
				layout.pushFont(dynamicFont);
			}

			if (cursorColor != null) {
				layout.pushCursorColor(cursorColor);
			}

			// For example, fontSize 1.5 pushes a multiplier of 1.5, while the default of 1 pushes
			// nothing.
			if (Math.abs(fontSize - 1) > 1e-05F) {
				layout.pushFontSizeMultiplier(fontSize);
			}

			// Add each state in the group to the layout...
			for (FevDIState state : states) {
				addStateToLayout(layout, state);
			}

			// Each pop repeats its push's condition, so every layout stack this group touched
			// returns to its depth from before the group.
			if (indent != UNINITIALIZED_INDENT && indent != 0) {
				layout.popIndent();
			}
			if (backgroundColor != null) {
				layout.popBackgroundColor();
			}
			if (transparent) {
				layout.popTransparencySetting();
			}
			if (dynamicFontColor || fontColor != null) {
				layout.popFontColor();
			}
			if (dynamicFont) {
				layout.popFont();
			}
			if (cursorColor != null) {
				layout.popCursorColor();
			}

			if (Math.abs(fontSize - 1) > 1e-05F) {
				layout.popFontSizeMultiplier();
			}
		}
	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint,
			FevInputPanel inputPanel, FevClerk fevClerk) {
		// The group only adds its children to the layout and creates no panel of its own, so a
		// click routed here is logged as fatal. The return value is reached only if Log.fatal
		// returns.
		Log.fatal("A FevDIGroupState should never handle a click event.");
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
			FevParseContext parseContext) {
		Log.fatal("A FevDIGroupState should never handle an input event.");
		return null;
	}

}
