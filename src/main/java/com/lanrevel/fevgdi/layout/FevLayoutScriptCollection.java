package com.lanrevel.fevgdi.layout;

import com.lanrevel.fevgdi.layout.distate.FevDILayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDIViewState;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A collection of layout scripts.
 * @see FevLayoutScriptManager
 * @see FevLayoutParser
 */
public class FevLayoutScriptCollection extends FevObject implements FevStreamable {
	
	private static final byte CURRENT_VERSION = 0;	
	
	private byte version;
	
	/**
	 * Both maps are keyed by the ID parsed from the script. addOrReplaceLayoutScript is the only
	 * writer, so both always hold the same set of IDs.
	 */
	private HashMap<String,FevDILayoutState> parsedScripts  = 
		new HashMap<String,FevDILayoutState>();
	
	private HashMap<String,FevString>        layoutScripts =
		new HashMap<String,FevString>();
	
	/**
	 * Constructs a new layout script collection
	 */
	public FevLayoutScriptCollection() {
		
		super();
		
		version = CURRENT_VERSION;
	}
	
	/**
	 * Adds or replaces a layout script.
	 * 
	 * @param layoutScript the layout script to parse and add.
	 */
	public void addOrReplaceLayoutScript(FevString layoutScript) {
		
		// The key comes from the ID the script declares, not from the caller. A second script that
		// declares the same ID replaces the first one in both maps.
		FevLayoutParser 	 parser = new FevLayoutParser(null, layoutScript);
		FevDILayoutState layoutState   = parser.getLayoutState();
		String               id = layoutState.getID();
		
		layoutScripts.remove(id);
		parsedScripts.remove(id);
		
		layoutScripts.put(id, layoutScript);
		parsedScripts.put(id, layoutState);
	}//====================================ADDORREPLACELAYOUTSCRIPT
	
	/**
	 * Locks or unlock this layout script
	 * 
	 * @param layoutScriptID
	 * @param locked true if you want to lock, false if you want to unlock
	 * @return true if the layout was modified, false if the layout is already in the requested state
	 */
	public boolean lockLayoutScript(String layoutScriptID, boolean locked) {
		
		// early-out 
		FevDILayoutState layoutState = getParsedLayout(layoutScriptID);
		// Unlike isLayoutScriptLocked, this has no null check. The ID must already be in the
		// collection and its layout must have an "init" view.
		FevDIViewState viewState = layoutState.getView("init");
		if (viewState.isLocked() && locked) {
			return false;
		}else if (!viewState.isLocked() && !locked) {
			return false;
		}
		
		FevString layoutScript = layoutScripts.get(layoutScriptID);
		
		// The lock is stored only in the script text. The text is edited here and then reparsed,
		// so the parsed state never disagrees with the text.
		if (locked) {
			layoutScript = layoutScript.replace(
					new FevString("^view:init"), 
					new FevString("^view:init:locked"));
		}else{
			layoutScript = layoutScript.replace(
					new FevString("^view:init:locked"), 
					new FevString("^view:init"));
		}
		
		// Reparsing stores the edited text and its new parsed state together, under whatever ID
		// the edited script declares.
		addOrReplaceLayoutScript(layoutScript);
		
		return true;
	}//================================================LOCKLAYOUTSCRIPT
	
	/**
	 * Tests if the init view of this layout script is locked
	 * 
	 * @param layoutScriptID the layout ID
	 * @return true if locked, false if not locked or the layout is unknown
	 */
	public boolean isLayoutScriptLocked(String layoutScriptID) {
		
		FevDILayoutState layoutState = getParsedLayout(layoutScriptID);
		
		if (layoutState == null) {
			return false;
		}
		
		FevDIViewState viewState = layoutState.getView("init");
		
		return viewState.isLocked();
	}//================================================ISLAYOUTSCRIPTLOCKED
	
	/**
	 * Gives you the fully pre-parsed version of this layout
	 * 
	 * @param layoutID the layout ID you want
	 * @return the parsed layout
	 */
	public FevDILayoutState getParsedLayout(String layoutID) {
		
		return parsedScripts.get(layoutID);
	}//========================================================GETPARSEDLAYOUT
	
	/**
	 * Gives you the string version of this layout
	 * 
	 * @param layoutID the layout ID you want
	 * @return the string version of the layout
	 */
	public FevString getLayoutScript(String layoutID) {
		
		return layoutScripts.get(layoutID);
	}//========================================================GETLAYOUTSCRIPT
	
	/**
	 * Returns all the layout IDs from the collection in an
	 * ArrayList
	 * 
	 * @return ArrayList of IDs
	 */
	public ArrayList<String> getLayoutIDs() {
		
		// IDs come out in HashMap order, not insertion order. write and read therefore do not keep
		// the order in which scripts were added.
		Iterator<String> iterator = layoutScripts.keySet().iterator();
		ArrayList<String>    aIDs = new ArrayList<String>();
		
		while(iterator.hasNext()) {
			aIDs.add(iterator.next());
		}
		
		return aIDs;
	}//========================================================GETLAYOUTIDS
	
	/**
	 * Gives me a representation of this object to an output stream
	 * 
	 * @param out the output stream we're writing to
	 * 
	 * @throws FevStreamException if a problem occurs
	 */
	public void write(FevOutputStream out)
		throws FevStreamException {
	
		// Stream layout: version byte, marker 12010, script count, each script between handle
		// markers numbered by position, then marker 12011. read and read_V0 must consume exactly
		// this sequence.
		out.writeByte(version);
		out.writeMarker((short) 12010);
		out.writeInt(layoutScripts.size());
		
		ArrayList<String> aIDs = getLayoutIDs();
		
		for(int i = 0; i < aIDs.size(); i++) {
			
			String     layoutID = aIDs.get(i);
			FevString layoutScript = layoutScripts.get(layoutID);
			
			out.writeHandleStartMarker(i);
			layoutScript.write(out);
			out.writeHandleEndMarker(i);
		}
		
		out.writeMarker((short) 12011);
		
	}//======================================================WRITE
	
	/**
	 * Sets my state from an input stream
	 * 
	 * @throws FevStreamException on all errors
	 */
	public void read(FevInputStream in)
		throws FevStreamException {
		
		byte inVersion = in.readByte();
		in.readMarker((short) 12010);
		
		switch(inVersion) {
		case CURRENT_VERSION: read_V0(in); break;
		
		default:
			// Any version other than 0 goes to Log.fatal; no read_V0 call is made for it.
			Log.fatal("Unknown version: %d", inVersion);
		}
		
		in.readMarker((short) 12011);
		
		// After a read, this always holds the current version, so a later write uses the current
		// format.
		version = CURRENT_VERSION;
		
	}//=====================================================READ
	
	/**
	 * Reads version 0 of this object
	 * 
	 * @param in the input stream to read from
	 */
	public void read_V0(FevInputStream in)
		throws FevStreamException {
		
		int numberLayoutScripts = in.readInt();
		
		for(int i = 0; i < numberLayoutScripts; i++) {
			

			in.readHandleStartMarker(i);
			FevString layoutScript = FevString.constructFevStringFromInputStream(in);
			in.readHandleEndMarker(i);
			
			// Only script text is in the stream. Each script is parsed again here, and if two
			// scripts share an ID, the later one wins.
			addOrReplaceLayoutScript(layoutScript);
		}
	}//====================================================READ_V0
	
	/**
	 * Constructs a new layout script collection from an InputStream
	 * @param in the InputStream to read from
	 * @see FevStreamable
	 */
	public FevLayoutScriptCollection(FevInputStream in)
		throws FevStreamException {
		
		// This does not chain to the no-argument constructor. The field initializers still create
		// both maps, and read sets the version.
		read(in);
		
	}//================================================CONSTRUCT
}
