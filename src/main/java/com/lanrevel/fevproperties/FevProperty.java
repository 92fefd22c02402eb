/*
 * Base type for the named nodes of a property tree, which are either atomic leaves or complex
 * containers, told apart by getPropertyHandle. Each node keeps its name, normally in URL-encoded
 * form, and a link to its parent; subclasses supply copy, dump and the handle.
 * constructPropertyFromInputStream is the factory that reads any node back from a stream: it picks
 * the subclass from the next stream marker and then delegates to that subclass's read. The
 * constants are property names shared across the program.
 */
package com.lanrevel.fevproperties;

import com.lanrevel.database.common.FevMarker;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public abstract class FevProperty extends FevObject implements FevStreamable {
	public static final String PROPERTY_UNDERLING_STATE = "UNDERLING_STATE";
	public static final String PROPERTY_INDIVIDUAL_STATE = "INDIVIDUAL_STATE";
	public static final String INVALID_FIELD = "$INVALID_FIELD";
	public static final String EDITING_MESSAGES = "$EDITING_MESSAGES";
	public static final String DIRECTOR_STATE = "DIRECTOR_STATE";

	public static final String DIRECTOR_CURRENT_PERIOD_INDEX = "DIRECTOR_CURRENT_PERIOD_INDEX";
	public static final String DIRECTOR_PREVIOUS_PERIOD_INDEX = "DIRECTOR_PREVIOUS_PERIOD_INDEX";
	public static final String DIRECTOR_PERIOD_STATES = "DIRECTOR_PERIOD_STATES";
	public static final String DIRECTOR_PERIOD_SETTINGS = "DIRECTOR_PERIOD_SETTINGS";

	public static final String FIELD_CLIPBOARD_PROPERTY_NAME = "FIELD_CLIPBOARD";
	/**
	 * Derived names: FIELD_CLIPBOARD_MEMBER_COUNT is "FIELD_CLIPBOARD_MEMBER_COUNT" and
	 * FIELD_CLIPBOARD_MEMBER_PREFIX is "FIELD_CLIPBOARD_MEMBER_", whose trailing underscore lets a
	 * suffix follow it directly.
	 */
	public static final String FIELD_CLIPBOARD_MEMBER_COUNT = FIELD_CLIPBOARD_PROPERTY_NAME + "_MEMBER_COUNT";
	public static final String FIELD_CLIPBOARD_MEMBER_PREFIX = FIELD_CLIPBOARD_PROPERTY_NAME + "_MEMBER_";

	public static final String GRAPHICS_CLIPBOARD_MEMBER_NAME = "GRAPHICS_CLIPBOARD";
	public static final String GRAPHICS_CLIPBOARD_MEMBER_COUNT = GRAPHICS_CLIPBOARD_MEMBER_NAME + "_MEMBER_COUNT";
	public static final String GRAPHICS_CLIPBOARD_MEMBER_PREFIX = GRAPHICS_CLIPBOARD_MEMBER_NAME + "_MEMBER_";

	public static final String DIRECTOR_OPERATIONAL_STATE_PROPERTY_NAME = "DIRECTOR_OPERATIONAL_STATE";

	/**
	 * Names built with this backtick prefix form their own group; for example,
	 * REPORT_NAME_PROPERTY is "`REPORT_NAME_PROPERTY".
	 */
	private static final String SYSTEM_PROPERTY_INDICATOR = "`";

	public static final String RESULT_TAG_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"RESULT_TAG_PROPERTY";

	public static final String REPORT_DATA_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_DATA_PROPERTY";
	public static final String REPORT_NAME_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_NAME_PROPERTY";
	public static final String REPORT_WIDTH_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_WIDTH_PROPERTY";
	public static final String REPORT_NUMBER_LINES_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_NUMBER_LINES_PROPERTY";
	public static final String REPORT_LEFT_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_LEFT_MARGIN_PROPERTY";
	public static final String REPORT_RIGHT_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_RIGHT_MARGIN_PROPERTY";
	public static final String REPORT_TOP_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_TOP_MARGIN_PROPERTY";
	public static final String REPORT_BOTTOM_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_BOTTOM_MARGIN_PROPERTY";
	public static final String REPORT_WATERMARK_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_WATERMARK_PROPERTY";
	public static final String REPORT_X_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_X_PROPERTY";
	public static final String REPORT_Y_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"REPORT_Y_PROPERTY";

	public static final String EXPORT_DATA_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_DATA_PROPERTY";
	public static final String EXPORT_NAME_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_NAME_PROPERTY";
	public static final String EXPORT_WIDTH_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_WIDTH_PROPERTY";
	public static final String EXPORT_NUMBER_LINES_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_NUMBER_LINES_PROPERTY";
	public static final String EXPORT_LEFT_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_LEFT_MARGIN_PROPERTY";
	public static final String EXPORT_RIGHT_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_RIGHT_MARGIN_PROPERTY";
	public static final String EXPORT_TOP_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_TOP_MARGIN_PROPERTY";
	public static final String EXPORT_BOTTOM_MARGIN_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_BOTTOM_MARGIN_PROPERTY";
	public static final String EXPORT_WATERMARK_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_WATERMARK_PROPERTY";
	public static final String EXPORT_X_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_X_PROPERTY";
	public static final String EXPORT_Y_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"EXPORT_Y_PROPERTY";

	public static final String DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY = "DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY";

	public static final String ERROR_MESSAGES_PROPERTY = SYSTEM_PROPERTY_INDICATOR+"ERROR_MESSAGES";


	/**
	 * These are the values returned by getPropertyHandle; isAtomic compares the handle against
	 * PROPERTY_ATOMIC.
	 */
	public static final int PROPERTY_ATOMIC = 0;
	public static final int PROPERTY_COMPLEX = 1;
	/**
	 * Holds the URL-encoded form when set through setFevStringPropertyName, but setPropertyName
	 * stores its String exactly as given, and getPropertyName returns whatever is stored
	 * unchanged.
	 */
	protected String propertyName;

	/**
	 * Assigned only through setParent; this class never sets it on its own.
	 */
	protected FevProperty parent;

	/* Property */

	public FevProperty getParent() {
		return parent;
	}

	public void setParent(FevProperty parent) {
		this.parent = parent;
	}

	public FevString getFevStringPropertyName() {
		// Decodes the stored name back into a FevString, giving back the value that was passed to
		// setFevStringPropertyName.
		return FevString.decodeURL(propertyName);
	}

	public void setFevStringPropertyName(FevString fevStringPropertyName) {
		this.propertyName = fevStringPropertyName.encodeForURL();
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public abstract FevProperty copy();

	public abstract int getPropertyHandle();

	public boolean isAtomic() {
		return getPropertyHandle() == FevProperty.PROPERTY_ATOMIC;
	}

	public static FevProperty constructPropertyFromInputStream(FevInputStream in) throws FevStreamException {
		// complex property markers
		if (in.testMarker((short) 11200, (short) 11204)) {
			FevComplexProperty complexProperty = new FevComplexProperty();
			complexProperty.read(in);
			return complexProperty;
		// atomic property markers
		} else if (in.testMarker((short) 11100, (short) 11102)) {
			FevAtomicProperty atomicProperty = new FevAtomicProperty();
			atomicProperty.read(in);
			return atomicProperty;
		}
		// Neither check matched, so the next marker is read only to name it in the fatal log, and
		// null is returned if logging returns.
		short marker = in.readMarker();
		Log.fatal("Error reading property from stream. Encountered marker " + marker + "(" + FevMarker.getNameOfMarker(marker) + ")");
		return null;
	}

	public abstract void dump(int indent);

}
