/*
 * Holds the fixed catalogue of binder cover styles: fifteen FevBinderInfo entries grouped into
 * three lists of five, reached through sets by style index and then by flavor index. The static
 * block fills the lists in order, which fixes soft at index 0, ornate at 1 and fleur at 2, each
 * indexed by the BINDER_FLAVOR constants. It also lazily builds the image library holding the
 * decoration graphics named in each entry. It supplies a layout message script whose flavor0 to
 * flavor4 messages give each flavor's display name.
 */
package com.lanrevel.fevgdi.book;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.image.FevImageLibrary;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevBinderCoverLibrary extends FevObject {
	/**
	 * Created on the first call to getBinderImageLibrary and then reused.
	 */
	private static FevImageLibrary binderImageLibrary = null;

	/**
	 * Flavor indexes double as positions within each style list and as the numeric suffix of the
	 * message IDs in MESSAGE_SCRIPT.
	 */
	public static final int BINDER_FLAVOR_BRIEFING = 0;
	public static final int BINDER_FLAVOR_PROCEDURE = 1;
	public static final int BINDER_FLAVOR_DEFINITION = 2;
	public static final int BINDER_FLAVOR_CALENDAR = 3;
	public static final int BINDER_FLAVOR_DICTIONARY = 4;

	/**
	 * Arguments are gradient start colour, gradient stop colour, outline colour and decoration
	 * image name.
	 */
	private static FevBinderInfo soft0 = new FevBinderInfo(new FevColor(0xe3b7b1), new FevColor(0xfed8d2), new FevColor(0x83250f), "binder_decoration_soft_00");
	private static FevBinderInfo soft1 = new FevBinderInfo(new FevColor(0xc0d7bf), new FevColor(0xd6e7d6), new FevColor(0x0a2d00), "binder_decoration_soft_01");
	private static FevBinderInfo soft2 = new FevBinderInfo(new FevColor(0xa8c4dd), new FevColor(0xcedce6), new FevColor(0x2d2c6c), "binder_decoration_soft_02");
	private static FevBinderInfo soft3 = new FevBinderInfo(new FevColor(0xf3f796), new FevColor(0xf8fab8), new FevColor(0xd1960c), "binder_decoration_soft_03");
	private static FevBinderInfo soft4 = new FevBinderInfo(new FevColor(0xb4b8b7), new FevColor(0xdbdddc), new FevColor(0x0d0d13), "binder_decoration_soft_04");

	private static FevBinderInfo ornate0 = new FevBinderInfo(new FevColor(0xf9765f), new FevColor(0xba3d23), new FevColor(0x83250f), "binder_decoration_ornate_00");
	private static FevBinderInfo ornate1 = new FevBinderInfo(new FevColor(0x88cc91), new FevColor(0x5e9f66), new FevColor(0x0e3f10), "binder_decoration_ornate_01");
	private static FevBinderInfo ornate2 = new FevBinderInfo(new FevColor(0xb5c1d2), new FevColor(0x8aa4cf), new FevColor(0x0e0f3f), "binder_decoration_ornate_02");
	private static FevBinderInfo ornate3 = new FevBinderInfo(new FevColor(0xfdebaa), new FevColor(0xffe586), new FevColor(0x806d1c), "binder_decoration_ornate_03");
	private static FevBinderInfo ornate4 = new FevBinderInfo(new FevColor(0xb5bfbf), new FevColor(0x8a9999), new FevColor(0x2b2b36), "binder_decoration_ornate_04");

	private static FevBinderInfo fleur0 = new FevBinderInfo(new FevColor(0xb4260f), new FevColor(0xd64b3e), new FevColor(0x861404), "binder_decoration_fleur_00");
	private static FevBinderInfo fleur1 = new FevBinderInfo(new FevColor(0x29a384), new FevColor(0x84c2b1), new FevColor(0x0d4134), "binder_decoration_fleur_01");
	private static FevBinderInfo fleur2 = new FevBinderInfo(new FevColor(0x5f9cd4), new FevColor(0x80a4c5), new FevColor(0x204d77), "binder_decoration_fleur_02");
	private static FevBinderInfo fleur3 = new FevBinderInfo(new FevColor(0xfdc650), new FevColor(0xf1d197), new FevColor(0xb17800), "binder_decoration_fleur_03");
	private static FevBinderInfo fleur4 = new FevBinderInfo(new FevColor(0x64787e), new FevColor(0x8c9fa5), new FevColor(0x384548), "binder_decoration_fleur_04");

	/**
	 * Public and mutable; FevBinderCover reads it as sets.get(set).get(flavor).
	 */
	public static ArrayList<ArrayList<FevBinderInfo>> sets = new ArrayList<>();

	private static ArrayList<FevBinderInfo> softSet = new ArrayList<>();
	private static ArrayList<FevBinderInfo> ornateSet = new ArrayList<>();
	private static ArrayList<FevBinderInfo> fleurSet = new ArrayList<>();

	/**
	 * Caret-delimited tags: a layout named by getMessageLayoutID, holding a messages view with one
	 * message:id:text entry per flavor, then the view and layout are closed. It only calls a
	 * method returning a constant, so it is ready during static initialisation.
	 */
	private static final String MESSAGE_SCRIPT = "^" + "layout:" + getMessageLayoutID() + "^" + "^view:messages^"
			+ "^message:flavor0:BRIEFING^" + "^message:flavor1:PROCEDURES^" + "^message:flavor2:DEFINITIONS^"
			+ "^message:flavor3:FISCAL CALENDAR^" + "^message:flavor4:DICTIONARY^" + "^/view^" + "^/layout^";

	static {
		// Static fields above are initialised first in textual order, so the entries and lists
		// already exist when this block adds them.
		softSet.add(soft0);
		softSet.add(soft1);
		softSet.add(soft2);
		softSet.add(soft3);
		softSet.add(soft4);
		sets.add(softSet);

		ornateSet.add(ornate0);
		ornateSet.add(ornate1);
		ornateSet.add(ornate2);
		ornateSet.add(ornate3);
		ornateSet.add(ornate4);
		sets.add(ornateSet);

		fleurSet.add(fleur0);
		fleurSet.add(fleur1);
		fleurSet.add(fleur2);
		fleurSet.add(fleur3);
		fleurSet.add(fleur4);
		sets.add(fleurSet);
	}

	public FevBinderCoverLibrary() {
	}

	public static FevString getFlavorDescription(int flavor) {
		// E.g. flavor 3 looks up "flavor3" in the BinderCoverLibraryMessages layout, which
		// MESSAGE_SCRIPT defines as FISCAL CALENDAR.
		String messageID = "flavor" + flavor;
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), messageID);
	}

	public static FevImageLibrary getBinderImageLibrary() {
		if (binderImageLibrary == null) {
			binderImageLibrary = new FevImageLibrary("binderimages");
		}
		return binderImageLibrary;
	}

	public static FevString getStaticMessageScript() {
		// Wraps the same constant in a new FevString on each call.
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Shared by the script header and getFlavorDescription, so both refer to the same layout.
	 */
	public static String getMessageLayoutID() {
		return "BinderCoverLibraryMessages";
	}
}
