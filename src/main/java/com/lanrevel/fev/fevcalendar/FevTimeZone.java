/*
 * Represents a whole-hour UTC offset as an index from 0 to 23. Offsets west of UTC are stored as
 * 24 plus the offset, so UTC-5 becomes 19. getLocalTimeZone derives the index from the JVM's
 * default zone, and getNextTimeZone and getPreviousTimeZone step around the 24-slot ring with
 * wraparound. write and read persist the index as one int. getDescription maps the index to
 * display text through a lazily built static map whose entries come from keys tz0 to tz23 in the
 * layout that MESSAGE_SCRIPT declares, so key numbering must stay aligned with the stored index.
 */
package com.lanrevel.fev.fevcalendar;

import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class FevTimeZone extends FevObject implements FevStreamable {

	/**
	 * Holds the index 0..23, not a signed offset; the constructor and read accept any int, and
	 * values outside that range get no description.
	 */
	private int offsetFromUTC;
	/**
	 * Shared by all instances, null until the first getDescription call fills it.
	 */
	private static HashMap<Integer, FevString> idMap = null;

	/**
	 * Message keys tz13 to tz23 carry UTC-11 to UTC-1, matching the 24-plus-offset encoding, e.g.
	 * tz19 is UTC-5. The layout name declared here must equal getMessageLayoutID for the lookups
	 * to resolve.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:TimeZoneMessages^^view:messages^"
			+ "^message:tz0:UTC    London, Lisbon, Reykjavik        ^"
			+ "^message:tz1:UTC+1  Paris, Berlin, Rome, Budapest    ^"
			+ "^message:tz2:UTC+2  Athens, Istanbul, Jerusalem      ^"
			+ "^message:tz3:UTC+3  Baghdad, Minsk                   ^"
			+ "^message:tz4:UTC+4  Abu Dhabi, Moscow                ^"
			+ "^message:tz5:UTC+5  Karachi, Tashkent                ^"
			+ "^message:tz6:UTC+6  Astana, Dhaka                    ^"
			+ "^message:tz7:UTC+7  Bangkok, Hanoi, Jakarta          ^"
			+ "^message:tz8:UTC+8  Beijing, Perth, Taipei           ^"
			+ "^message:tz9:UTC+9  Tokyo, Seoul                     ^"
			+ "^message:tz10:UTC+10 Melbourne, Sydney, Guam         ^"
			+ "^message:tz11:UTC+11 Solomon Is., Vladivostok        ^"
			+ "^message:tz12:UTC+12 Auckland, Wellington, Fiji      ^"
			+ "^message:tz13:UTC-11 Samoa                           ^"
			+ "^message:tz14:UTC-10 Hawaii                          ^"
			+ "^message:tz15:UTC-9  Alaska                          ^"
			+ "^message:tz16:UTC-8  (Pacific) Vancouver, L.A., Baja ^"
			+ "^message:tz17:UTC-7  (Mountain) Denver, La Paz       ^"
			+ "^message:tz18:UTC-6  (Central) Chicago, Mexico City  ^"
			+ "^message:tz19:UTC-5  (Eastern) New York, Lima        ^"
			+ "^message:tz20:UTC-4  (Atlantic) Cuba, Santiago       ^"
			+ "^message:tz21:UTC-3  Buenos Aires, Greenland         ^"
			+ "^message:tz22:UTC-2  Mid-Atlantic                    ^"
			+ "^message:tz23:UTC-1  Azores, Cape Verde Is.          ^"
			+ "^/view^^/layout^";

	/**
	 * Each key n maps to the message text tzn of the TimeZoneMessages layout, and all 24 indexes
	 * are loaded in one pass.
	 */
	private static void initializeTimeZoneDescriptions() {
		idMap = new HashMap<Integer, FevString>();
		idMap.put(0, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz0"));
		idMap.put(1, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz1"));
		idMap.put(2, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz2"));
		idMap.put(3, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz3"));
		idMap.put(4, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz4"));
		idMap.put(5, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz5"));
		idMap.put(6, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz6"));
		idMap.put(7, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz7"));
		idMap.put(8, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz8"));
		idMap.put(9, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz9"));
		idMap.put(10, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz10"));
		idMap.put(11, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz11"));
		idMap.put(12, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz12"));
		idMap.put(13, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz13"));
		idMap.put(14, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz14"));
		idMap.put(15, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz15"));
		idMap.put(16, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz16"));
		idMap.put(17, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz17"));
		idMap.put(18, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz18"));
		idMap.put(19, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz19"));
		idMap.put(20, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz20"));
		idMap.put(21, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz21"));
		idMap.put(22, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz22"));
		idMap.put(23, FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "tz23"));
	}

	public static FevTimeZone getLocalTimeZone() {
		// getOffset at the current instant includes daylight saving, so the result depends on when
		// this is called.
		TimeZone localTimeZoneInfo = Calendar.getInstance().getTimeZone();
		// Integer division truncates toward zero, so a +5:30 zone gives 5, and a -3:30 zone gives
		// -3, which then becomes 21. A -5 hour zone (-18000000 ms) gives -5 and then 19.
		int offsetFromGMT = localTimeZoneInfo.getOffset(new Date().getTime()); // offsetFromGMT
																				// is
																				// in
																				// milliseconds
		offsetFromGMT /= 3600000; // convert to hours

		// force value to be between 0 and 24 without changing modulo
		if (offsetFromGMT < 0)
			offsetFromGMT = 24 + offsetFromGMT;

		return new FevTimeZone(offsetFromGMT);
	}

	public FevTimeZone(int offsetFromUTC) {
		this.offsetFromUTC = offsetFromUTC;
	}

	/**
	 * Builds the shared map on first use; returns null for an index outside 0..23, since the map
	 * has no such key.
	 */
	public FevString getDescription() {
		if (idMap == null)
			initializeTimeZoneDescriptions();

		return idMap.get(offsetFromUTC);
	}

	/**
	 * Steps eastward by one hour; 23 (UTC-1) wraps to 0 (UTC), and any index above 22 also yields
	 * 0.
	 */
	public FevTimeZone getNextTimeZone() {
		int nextOffsetFromUTC = 0;
		if (offsetFromUTC < 23) {
			nextOffsetFromUTC = offsetFromUTC + 1;
		} else {
			nextOffsetFromUTC = 0;
		}

		return new FevTimeZone(nextOffsetFromUTC);
	}

	/**
	 * Steps westward by one hour; 0 (UTC) wraps to 23 (UTC-1), and any index below 1 also yields
	 * 23.
	 */
	public FevTimeZone getPreviousTimeZone() {
		int previousOffsetFromUTC = 0;
		if (offsetFromUTC > 0) {
			previousOffsetFromUTC = offsetFromUTC - 1;
		} else {
			previousOffsetFromUTC = 23;
		}

		return new FevTimeZone(previousOffsetFromUTC);
	}

	/**
	 * Text of the stored index, not of the signed offset, so UTC-5 appears as 19.
	 */
	public FevString getDataText() {
		return new FevString(offsetFromUTC);
	}

	/**
	 * Writes the index as a single int, the only layout read expects.
	 */
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeInt(offsetFromUTC);
	}

	public void read(FevInputStream in) throws FevStreamException {
		offsetFromUTC = in.readInt();
	}

	/**
	 * Builds an instance directly from data produced by write.
	 */
	public FevTimeZone(FevInputStream in) throws FevStreamException {
		read(in);
	}

	/**
	 * Supplies the layout script whose tz messages getDescription reads.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		return "TimeZoneMessages";
	}
}
