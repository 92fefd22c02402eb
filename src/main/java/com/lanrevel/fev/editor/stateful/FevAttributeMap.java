/*
 * Holds a map from text attributes to values that describes a run's styling, with queries for
 * bold, italic, underline, family, size and input method state, and edits that return a changed
 * copy instead of altering the receiver. Equality compares the known font, size, color and input
 * method keys by type and value, with floats matched within 0.00001. Serialization writes a handle
 * start marker for index, an entry count, then an int tag and a value per key, and an end marker.
 * read consumes the same sequence and rebuilds the map, so write and read must change together.
 */
package com.lanrevel.fev.editor.stateful;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.awt.im.InputMethodHighlight;
import java.text.Annotation;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FevAttributeMap extends FevObject implements FevStreamable {
	/**
	 * Shared by reference with the map passed to the constructor and with callers of
	 * getAttributeMap; copy() makes a new HashMap but keeps the same value objects.
	 */
	private Map<AttributedCharacterIterator.Attribute, Object> attributeMap;
	/**
	 * Handle number passed to the start and end markers around the serialized entries; copies keep
	 * the same value.
	 */
	private int index;

	// Symbols for each TextAttribute
	private static final int TEXT_ATTRIBUTE_FAMILY = 100;
	private static final int TEXT_ATTRIBUTE_WEIGHT = 101;
	private static final int TEXT_ATTRIBUTE_POSTURE = 102;
	private static final int TEXT_ATTRIBUTE_SIZE = 103;
	private static final int TEXT_ATTRIBUTE_UNDERLINE = 104;
	private static final int TEXT_ATTRIBUTE_WIDTH = 105;
	private static final int TEXT_ATTRIBUTE_KERNING = 106;
	private static final int TEXT_ATTRIBUTE_FOREGROUND = 107;

	/**
	 * Stores iMap itself, not a copy, so later edits made through the caller's reference are seen
	 * here.
	 */
	public FevAttributeMap(Map<AttributedCharacterIterator.Attribute, Object> iMap, int iIndex) {
		attributeMap = iMap;
		index = iIndex;
	}

	public int size() {
		return this.attributeMap.size();
	}

	/**
	 * Builds a new HashMap holding every key and value of this map; values are shared, not cloned.
	 * The editing methods below all start from this, so the receiver stays unchanged.
	 */
	public FevAttributeMap copy() {
		HashMap<AttributedCharacterIterator.Attribute, Object> iCopyMap = new HashMap<AttributedCharacterIterator.Attribute, Object>();
		final Set<AttributedCharacterIterator.Attribute> iKeySet = this.attributeMap.keySet();
		for (AttributedCharacterIterator.Attribute iCopyAttribute: iKeySet) {
			final Object iAttributeValue = this.attributeMap.get(iCopyAttribute);
			iCopyMap.put(iCopyAttribute, iAttributeValue);
		}
		return new FevAttributeMap(iCopyMap, this.index);
	}

	/**
	 * Returns true as soon as a key is INPUT_METHOD_HIGHLIGHT or is not a TextAttribute at all,
	 * which covers keys such as AttributedCharacterIterator.Attribute.LANGUAGE, READING and
	 * INPUT_METHOD_SEGMENT; an empty map gives false.
	 */
	public boolean hasInputMethodAttributes() {
		final Set<AttributedCharacterIterator.Attribute> iKeySet = this.attributeMap.keySet();
		for (AttributedCharacterIterator.Attribute iCheckAttribute: iKeySet) {
			final Object iValue = this.attributeMap.get(iCheckAttribute);

			if (iCheckAttribute.equals(TextAttribute.INPUT_METHOD_HIGHLIGHT)) {
				return true;
			}

			if (!(iCheckAttribute instanceof TextAttribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a copy of this map merged with the input method entries of sourceMap; for a key
	 * present in both, sourceMap's value wins.
	 */
	public FevAttributeMap copyInputMethodAttributes(FevAttributeMap sourceMap) {
		final FevAttributeMap copy = copy();
		final  Map<AttributedCharacterIterator.Attribute, Object> sourceBaseMap =
			sourceMap.attributeMap;

		final Set<AttributedCharacterIterator.Attribute> iSourceKeySet =
			sourceBaseMap.keySet();

		for (AttributedCharacterIterator.Attribute iSourceAttribute: iSourceKeySet) {
			final Object iSourceAttrValue = sourceBaseMap.get(iSourceAttribute);

			if (iSourceAttribute.equals(TextAttribute.INPUT_METHOD_HIGHLIGHT)) {
				copy.attributeMap.put(iSourceAttribute, iSourceAttrValue);
			} else if (!(iSourceAttribute instanceof TextAttribute)) {
				// Non-TextAttribute keys are matched by their toString text, which for the
				// standard LANGUAGE, READING and INPUT_METHOD_SEGMENT constants contains their
				// names; any other custom key from sourceMap is not copied.
				final String iAttrStr = iSourceAttribute.toString();

				if (iAttrStr.contains("language") || iAttrStr.contains("reading") ||
					iAttrStr.contains("input_method_segment"))
				{
					copy.attributeMap.put(iSourceAttribute, iSourceAttrValue);
				}
			}
		}
		return copy;
	}

	/**
	 * Adds or replaces one entry in a fresh copy; callers must keep the returned map, since this
	 * one is left as it was.
	 */
	public FevAttributeMap put(AttributedCharacterIterator.Attribute iAttribute, Object iAttributeValue) {
		final FevAttributeMap copy = this.copy();
		copy.attributeMap.put(iAttribute, iAttributeValue);

		return copy;
	}

	/**
	 * Removes only the highlight key; language, reading and segment keys stay in the copy.
	 */
	public FevAttributeMap removeInputMethodHighLight() {
		FevAttributeMap copy = copy();
		copy.attributeMap.remove (TextAttribute.INPUT_METHOD_HIGHLIGHT);
		return copy;
	}

	public boolean hasInputMethodHighlight() {
		final Object iAttributeValue = this.attributeMap.get(TextAttribute.INPUT_METHOD_HIGHLIGHT);
		return iAttributeValue != null;
	}

	public Map<AttributedCharacterIterator.Attribute, Object> getAttributeMap() {
		return this.attributeMap;
	}

	/**
	 * A missing or non-Float weight reads as not bold. Any Float farther than 0.00001 from
	 * WEIGHT_REGULAR counts as bold, lighter weights included: 2.0f differs by 1.0, so true.
	 */
	public boolean isBold() {
		Object iBold = this.attributeMap.get(TextAttribute.WEIGHT);

		if (!(iBold instanceof Float))
			return false;

		Float iFloat = (Float) iBold;

		float iThreshold = iFloat.floatValue() - TextAttribute.WEIGHT_REGULAR.floatValue();
		if (Math.abs(iThreshold) < 0.00001)
			return false;
		return true;
	}

	/**
	 * Expects a Float weight to be present, since the cast and unboxing have no fallback for a
	 * missing value. Regular weight becomes 2.0f and every other weight becomes 1.0f, so toggling
	 * twice from 1.5f ends on 2.0f, not 1.5f.
	 */
	public FevAttributeMap toggleBold() {
		FevAttributeMap copy = copy();
		Object iBold = copy.attributeMap.get(TextAttribute.WEIGHT);

		Float iFloat = (Float) iBold;

		float iThreshold = iFloat.floatValue() - TextAttribute.WEIGHT_REGULAR.floatValue();
		if (Math.abs(iThreshold) < 0.00001)
			copy.attributeMap.put(TextAttribute.WEIGHT, new Float(2.0f));
		else
			copy.attributeMap.put(TextAttribute.WEIGHT, new Float(1.0f));

		return copy;
	}

	/**
	 * Compares against POSTURE_OBLIQUE, unlike isItalic: an oblique posture becomes
	 * POSTURE_REGULAR and any other Float becomes POSTURE_OBLIQUE. A posture entry must already be
	 * present for the cast and unboxing to succeed.
	 */
	public FevAttributeMap toggleItalic() {
		FevAttributeMap copy = copy();
		Object iItalic = copy.attributeMap.get(TextAttribute.POSTURE);

		Float iFloat = (Float) iItalic;

		float iThreshold = iFloat.floatValue() - TextAttribute.POSTURE_OBLIQUE.floatValue();
		if (Math.abs(iThreshold) < 0.00001)
			copy.attributeMap.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		else
			copy.attributeMap.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);

		return copy;
	}

	/**
	 * iUnderline stays 0 when the value is missing, not an Integer, -1 or 0, and then 1 is stored;
	 * any other Integer is replaced by -1. Example: stored 0 is treated as off and becomes 1.
	 */
	public FevAttributeMap toggleUnderline() {
		int iUnderline = 0;

		FevAttributeMap copy = copy();
		Object iAttVal = copy.attributeMap.get(TextAttribute.UNDERLINE);

		if (iAttVal != null && iAttVal instanceof Integer) {
			Integer iInteger = (Integer) iAttVal;
			if (iInteger.intValue() != -1)
				iUnderline = iInteger.intValue();
		}

		if (iUnderline != 0)
			copy.attributeMap.put(TextAttribute.UNDERLINE, -1);
		else
			copy.attributeMap.put(TextAttribute.UNDERLINE, 1);

		return copy;
	}

	/**
	 * Only null and -1 mean not underlined; any other Integer, 0 included, returns true. A
	 * non-Integer value makes the cast throw ClassCastException.
	 */
	public boolean isUnderlined() {
		Object iUnderline = this.attributeMap.get(TextAttribute.UNDERLINE);
		if (iUnderline == null)
			return false;

		final Integer iUnderLineFlag = (Integer) iUnderline;
		if (iUnderLineFlag.intValue() == -1)
			return false;
		return true;
	}

	public boolean isItalic() {
		final Object iItalic = this.attributeMap.get(TextAttribute.POSTURE);
		if (!(iItalic instanceof Float))
			return false;
		final Float iFloat = (Float) iItalic;

		// Posture is compared with POSTURE_REGULAR, so any other Float, not just oblique, counts
		// as italic.
		final float iThreshold = iFloat.floatValue() - TextAttribute.POSTURE_REGULAR.floatValue();
		if (Math.abs(iThreshold) < 0.00001)
			return false;
		return true;
	}

	/**
	 * Returns an empty string when the family is missing or not a String.
	 */
	public String getFamily() {
		final Object iFamily = this.attributeMap.get(TextAttribute.FAMILY);
		if (!(iFamily instanceof String))
			return "";
		return (String) iFamily;
	}

	/**
	 * Returns 0.0f when the size is missing or not a Float.
	 */
	public float getSize() {
		final Object iSize = this.attributeMap.get(TextAttribute.SIZE);
		if (!(iSize instanceof Float))
			return 0.0f;
		return (Float) iSize;
	}

	/**
	 * A key mapped to null also reads as absent, since get returns null in both cases.
	 */
	public boolean hasAttribute(AttributedCharacterIterator.Attribute att) {
		final Object iAttributeValue = this.attributeMap.get (att);
		return iAttributeValue != null;
	}

	/**
	 * Requires equal key counts, then walks both key sets' iterators in step. Each value pair is
	 * looked up with this map's key in both maps, so a key absent from the other map yields null
	 * there and fails the type checks. Float attributes match within 0.00001, the rest by type and
	 * equals.
	 */
	@Override
	public boolean equals (Object iObj) {
		if (!(iObj instanceof FevAttributeMap))
			return false;
		FevAttributeMap iMap = (FevAttributeMap) iObj;

		final Set<AttributedCharacterIterator.Attribute> iThisKeySet =
			this.attributeMap.keySet();
		final Set<AttributedCharacterIterator.Attribute> iThatKeySet =
			iMap.attributeMap.keySet();

 		if (iThatKeySet.size() != iThisKeySet.size())
			return false;

 		final Iterator<AttributedCharacterIterator.Attribute> iThatIterator =
			iThatKeySet.iterator();
 		final Iterator<AttributedCharacterIterator.Attribute> iThisIterator =
			iThisKeySet.iterator();

 		Object iThisValue = null, iThatValue = null;
 		while (iThisIterator.hasNext()) {
 			final AttributedCharacterIterator.Attribute iThisKey = iThisIterator.next();
 			final AttributedCharacterIterator.Attribute iThatKey = iThatIterator.next();

 			if (!iThatKey.equals(iThatKey)) {
 				return false;
 			}

 			iThisValue = this.attributeMap.get(iThisKey);
 			iThatValue = iMap.attributeMap.get(iThisKey);

 			if (iThisKey.equals(TextAttribute.FAMILY)) {
 				if (!(iThisValue instanceof String) || !(iThatValue instanceof String)) {
 					return false;
 				}
 				final String iThisFamily = (String) iThisValue;
 				final String iThatFamily = (String) iThatValue;

 				if (!iThisFamily.equals(iThatFamily)) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.WEIGHT)) {
 				if (!(iThisValue instanceof Float) || !(iThatValue instanceof Float)) {
 					return false;
 				}
 				final Float iThisWeight = (Float) iThisValue;
 				final Float iThatWeight = (Float) iThatValue;

 				// Example: weights 2.0f and 2.000001f differ by about 0.000001, under the 0.00001
 				// tolerance, so they still match.
 				if (Math.abs(iThisWeight.floatValue() - iThatWeight.floatValue()) > 0.00001) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.POSTURE)) {
 				if (!(iThisValue instanceof Float) || !(iThatValue instanceof Float)) {
 					return false;
 				}
 				final Float iThisPosture = (Float) iThisValue;
 				final Float iThatPosture = (Float) iThatValue;

 				if (Math.abs(iThisPosture.floatValue() - iThatPosture.floatValue()) > 0.00001) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.SIZE)) {
 				if (!(iThisValue instanceof Float) || !(iThatValue instanceof Float))  {
 					return false;
 				}
 				final Float iThisSize = (Float) iThisValue;
 				final Float iThatSize = (Float) iThatValue;

 				if (Math.abs(iThisSize.floatValue() - iThatSize.floatValue()) > 0.00001) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.UNDERLINE)) {
 				if (!(iThisValue instanceof Integer) || !(iThatValue instanceof Integer))  {
 					return false;
 				}
 				final Integer iThisUnderline = (Integer) iThisValue;
 				final Integer iThatUnderline = (Integer) iThatValue;

 				if (iThisUnderline.intValue() != iThatUnderline.intValue()) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.WIDTH)) {
 				if (!(iThisValue instanceof Float) || !(iThatValue instanceof Float)) {
 					return false;
 				}
 				final Float iThisWidth = (Float) iThisValue;
 				final Float iThatWidth = (Float) iThatValue;

 				if (Math.abs(iThisWidth.floatValue() - iThatWidth.floatValue()) > 0.00001) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.KERNING)) {
 				if (!(iThisValue instanceof Integer) || !(iThatValue instanceof Integer)) {
 					return false;
 				}
 				final Integer iThisKerning = (Integer) iThisValue;
 				final Integer iThatKerning = (Integer) iThatValue;

 				if (iThisKerning.intValue() != iThatKerning.intValue()) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.FOREGROUND)) {
 				if (!(iThisValue instanceof Color) || !(iThatValue instanceof Color)) {
 					return false;
 				}
 				final Color iThisColor = (Color) iThisValue;
 				final Color iThatColor = (Color) iThatValue;

 				if (!iThisColor.equals(iThatColor)) {
 					return false;
 				}
 			} else if (iThisKey.equals(TextAttribute.INPUT_METHOD_HIGHLIGHT)) {
 				if (!(iThisValue instanceof InputMethodHighlight) ||
					!(iThatValue instanceof InputMethodHighlight))
				{
 					return false;
 				}
 				final InputMethodHighlight iThisInputMethodHighLight =
					(InputMethodHighlight) iThisValue;
 				final InputMethodHighlight iThatInputMethodHighLight =
					(InputMethodHighlight) iThatValue;

 				if (!iThisInputMethodHighLight.equals(iThatInputMethodHighLight)) {
 					return false;
 				}
 			} else if (iThisKey instanceof AttributedCharacterIterator.Attribute) {
 				if (!(iThisValue instanceof Annotation) || !(iThatValue instanceof Annotation)) {
 					if (iThisValue == null ? iThatValue == null : iThisValue.equals(iThatValue)) {
 						continue;
 					}
 					return false;
 				}
 				final Annotation iThisInputMethodAnnotation = (Annotation) iThisValue;
 				final Annotation iThatInputMethodAnnotation = (Annotation) iThatValue;

 				if (!iThisInputMethodAnnotation.equals(iThatInputMethodAnnotation)) {
 					return false;
 				}
 			} else {
 				Log.fatal ("Unknown attribute: %s", iThisKey);
 			}
 		}

 		return true;
	}

	@Override
	public String toString() {
		// Example: a Serif, 12.0f, bold map with no input method keys prints as "Map: Serif 12.00
		// BOLD ".
		return String.format("Map: %s %.2f %s%s%s%s",  getFamily(), getSize(),
			isBold() ? "BOLD " : "",
			isItalic() ? "ITALIC " : "", isUnderlined() ? "UNDERLINED " : "",
			(hasInputMethodAttributes()) ? "*IME* ": "");
	}

	/**
	 * Only the eight TextAttribute keys with tags 100 to 107 have an encoding; any other key,
	 * INPUT_METHOD_HIGHLIGHT included, reaches the Log.fatal branch.
	 */
	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeHandleStartMarker(index);

		final Set<AttributedCharacterIterator.Attribute> iKeySet =
			this.attributeMap.keySet();
		final Iterator<AttributedCharacterIterator.Attribute> iKeySetIterator =
			iKeySet.iterator();

		// The count goes before the entries so read knows how many tag and value pairs to consume.
		out.writeInt(this.attributeMap.size());
		while (iKeySetIterator.hasNext()) {
			final AttributedCharacterIterator.Attribute iAttribute = iKeySetIterator.next();
			final Object iValue = this.attributeMap.get(iAttribute);

			if (iAttribute.equals(TextAttribute.FAMILY)) {
				out.writeInt(TEXT_ATTRIBUTE_FAMILY);

				if (!(iValue instanceof String))
					Log.fatal("Expecting String for family attribute. Found: %s",
						iValue.getClass());

				final String iFamily = (String) iValue;
				out.writeString(iFamily);
			} else if (iAttribute.equals(TextAttribute.WEIGHT)) {
				out.writeInt(TEXT_ATTRIBUTE_WEIGHT);
				if (!(iValue instanceof Float))
					Log.fatal("Expecting Float for weight attribute. Found: %s",
						iValue.getClass());

				final Float iNumber = (Float) (iValue);
				out.writeFloat(iNumber);
			} else if (iAttribute.equals(TextAttribute.POSTURE)) {
				out.writeInt(TEXT_ATTRIBUTE_POSTURE);
				if (!(iValue instanceof Float))
					Log.fatal("Expecting Float for posture attribute. Found: %s",
						iValue.getClass());

				final Float iNumber = (Float) (iValue);
				out.writeFloat(iNumber);
			} else if (iAttribute.equals(TextAttribute.SIZE)) {
				out.writeInt(TEXT_ATTRIBUTE_SIZE);
				if (!(iValue instanceof Float))
					Log.fatal("Expecting Float for size attribute. Found: %s",
						iValue.getClass());

				final Float iNumber = (Float) (iValue);
				out.writeFloat(iNumber);
			} else if (iAttribute.equals(TextAttribute.UNDERLINE)) {
				out.writeInt(TEXT_ATTRIBUTE_UNDERLINE);
				if (!(iValue instanceof Integer))
					Log.fatal("Expecting Integer for underline attribute. Found: %s",
						iValue.getClass());

				final Integer iInteger = (Integer) iValue;
				out.writeInt(iInteger);
			} else if (iAttribute.equals(TextAttribute.WIDTH)) {
				out.writeInt(TEXT_ATTRIBUTE_WIDTH);
				if (!(iValue instanceof Float))
					Log.fatal("Expecting Float for width attribute. Found: %s",
						iValue.getClass());

				final Float iNumber = (Float) (iValue);
				out.writeFloat(iNumber);
			} else if (iAttribute.equals(TextAttribute.KERNING)) {
				out.writeInt(TEXT_ATTRIBUTE_KERNING);
				if (!(iValue instanceof Integer))
					Log.fatal("Expecting Integer for kerning attribute. Found: %s",
						iValue.getClass());
				final Integer iInteger = (Integer) iValue;
				out.writeInt(iInteger);
			} else if (iAttribute.equals(TextAttribute.FOREGROUND)) {
				out.writeInt(TEXT_ATTRIBUTE_FOREGROUND);
				if (!(iValue instanceof Color))
					Log.fatal("Expecting Color for foreground attribute. Found: %s",
						iValue.getClass());

				final Color iColor = (Color) iValue;
				// The Color is wrapped in FevColor, whose write method and
				// constructFevColorFromInputStream define its layout in the stream.
				final FevColor iFevColor = new FevColor(iColor);
				iFevColor.write (out);
			} else {
				Log.fatal ("Unknown attribute: %s", iAttribute);
			}
		}

		out.writeHandleEndMarker(index);
	}

	/**
	 * Replaces the whole map with a new HashMap rather than merging into the old one. Floats and
	 * ints are autoboxed to Float and Integer, the types the getters and equals test for.
	 */
	@Override
	public void read(FevInputStream in) throws FevStreamException {
		// Checks the start marker against this object's index, so index must be set before read is
		// called.
		in.readHandleStartMarker(index);

		this.attributeMap = new HashMap<AttributedCharacterIterator.Attribute, Object>();

		// Each entry is an int tag followed by a value whose type the tag decides: a string for
		// family, an int for underline and kerning, a FevColor for foreground, and a float
		// otherwise.
		final int iNumberAttributes = in.readInt();
		for (int iIndex = 0; iIndex < iNumberAttributes; iIndex += 1) {
			final int iAttributeConstant = in.readInt();

			switch (iAttributeConstant) {
			case TEXT_ATTRIBUTE_FAMILY: {
				final String iFamily = in.readString();
				this.attributeMap.put(TextAttribute.FAMILY, iFamily);
				break;
			}
			case TEXT_ATTRIBUTE_WEIGHT: {
				final float iWeight = in.readFloat();
				this.attributeMap.put(TextAttribute.WEIGHT, iWeight);
				break;
			}
			case TEXT_ATTRIBUTE_POSTURE: {
				final float iPosture = in.readFloat();
				this.attributeMap.put(TextAttribute.POSTURE, iPosture);
				break;
			}
			case TEXT_ATTRIBUTE_SIZE: {
				final float iSize = in.readFloat();
				this.attributeMap.put(TextAttribute.SIZE, iSize);
				break;
			}
			case TEXT_ATTRIBUTE_UNDERLINE: {
				final int  iUnderline = in.readInt();
				this.attributeMap.put(TextAttribute.UNDERLINE, iUnderline);
				break;
			}
			case TEXT_ATTRIBUTE_WIDTH: {
				final float iWidth = in.readFloat();
				this.attributeMap.put(TextAttribute.WIDTH, iWidth);
				break;
			}
			case TEXT_ATTRIBUTE_KERNING: {
				final int iKerning = in.readInt();
				this.attributeMap.put(TextAttribute.KERNING, iKerning);
				break;
			}
			case TEXT_ATTRIBUTE_FOREGROUND: {
				final FevColor iFevColor =
					FevColor.constructFevColorFromInputStream(in);
				this.attributeMap.put(TextAttribute.FOREGROUND, iFevColor.getAWTColor());
				break;
			}
			default:
				Log.fatal("Unknown attribute constant: %d", iAttributeConstant);
				break;
			}
		}

		in.readHandleEndMarker(index);
	}

	/**
	 * index is assigned before read because read checks the stream's handle markers against it.
	 */
	public FevAttributeMap(FevInputStream in, int iIndex) throws FevStreamException {
		index = iIndex;
		read(in);
	}
}
