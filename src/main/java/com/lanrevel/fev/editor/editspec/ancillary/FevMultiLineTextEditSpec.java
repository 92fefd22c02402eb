/*
 * Holds a multi-line text field of width columns by numberVisibleLines rows, with a scrolling flag
 * and an overheadWidth taken off the pixel width. For example, width 20 and overheadWidth 15 give
 * 20 * 10 - 15 = 185 pixels. It accepts letters, digits, newline and the
 * LegalTextPunctuationCharacters punctuation, and it needs at least one data character. Each mask
 * getter returns one string of width spaces per visible row. writeSpecializedData always produces
 * the version 1 layout between two markers, while readSpecializedData dispatches on getVersion()
 * and logs version 0 as fatal.
 */
package com.lanrevel.fev.editor.editspec.ancillary;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Reports isMultiLine as true and offers a second isLegalCharacter overload for attributed text.
 */
public class FevMultiLineTextEditSpec extends FevEditSpec  {
	
	// =========================================================================
	// private static final
	// =========================================================================
 	private static final byte CURRENT_TEXT_EDIT_SPEC_VERSION = 1;

	///////////////
	// Members   //
	///////////////
		
	private int width;
	/**
	 * Rows shown, and the number of mask strings each mask getter returns.
	 */
	private int numberVisibleLines;
	/**
	 * Streamed together with width and numberVisibleLines.
	 */
	private boolean allowsScrolling;
	/**
	 * Subtracted in getWidthInPixels. It is not written by writeSpecializedData, so a spec read
	 * from a stream keeps the value its constructor gave, 0 for the no-argument one.
	 */
	private int overheadWidth;

	///////////////////
	// Constructors  //
	///////////////////
	
	// =========================================================================
	// FevMultiLineTextEditSpec
	// =========================================================================
	public FevMultiLineTextEditSpec() {
		
		// 3004 is the type code. Version 1 is recorded, the layout writeSpecializedData produces.
		super(3004);
		setVersion(CURRENT_TEXT_EDIT_SPEC_VERSION);		
	}

	// =========================================================================
	// FevMultiLineTextEditSpec constructor
	// =========================================================================
	public FevMultiLineTextEditSpec(int width, int numberVisibleLines, boolean allowsScrolling) {
		
		// Delegates with an overheadWidth of 0.
		this(width, numberVisibleLines, allowsScrolling, 0);			
	}

	// =========================================================================
	// FevMultiLineTextEditSpec constructor
	// =========================================================================
	public FevMultiLineTextEditSpec(int width, int numberVisibleLines, boolean allowsScrolling, int overheadWidth) {
		
		// Sets the type code and version before the fields.
		this();
		
		this.width = width;
		this.numberVisibleLines = numberVisibleLines;
		this.allowsScrolling = allowsScrolling;
		this.overheadWidth = overheadWidth;
	}

	// =========================================================================
	// getCopyWithUpdatedWidth
	// =========================================================================
	public FevMultiLineTextEditSpec getCopyWithUpdatedWidth(int newWidth) {

		// Returns a new spec and leaves this one unchanged. Every other field carries over,
		// overheadWidth included, and the copy gets the current version through the constructor
		// chain.
		FevMultiLineTextEditSpec copyWithUpdatedWidth = 
			new FevMultiLineTextEditSpec(newWidth, numberVisibleLines, allowsScrolling, overheadWidth);
			
		return copyWithUpdatedWidth;			
	}
	
	////////////////////////
	// Attribute Access   //
	////////////////////////

	// =========================================================================
	// isMultiLine
	// =========================================================================
	public boolean isMultiLine() {
		// Answers true for this spec.
		return true;
	}

	// =========================================================================
	// getWidth
	// =========================================================================
	public int getWidth() {
		return width;
	}

	// =========================================================================
	// getWidthInPixels
	// =========================================================================
	public int getWidthInPixels() {
		// The "10" below is in lieu of a font
		return (width * 10) - overheadWidth;
	}

	// =========================================================================
	// getNumberVisibleLines
	// =========================================================================
	public int getNumberVisibleLines() {
		return numberVisibleLines;
	}

	// =========================================================================
	// isAllowsScrolling
	// =========================================================================
	public boolean isAllowsScrolling() {
		return allowsScrolling;
	}

	///////////////////////////////////
	// Legal / Illegal Characters    //
	///////////////////////////////////

	// =========================================================================
	// isLegalCharacter
	// =========================================================================
	 public boolean isLegalCharacter(FevChar inputChar, FevStatefulText statefulText) {
		 // The stateful text is not used. Newline is accepted besides letters, digits and the
		 // legal punctuation, which lets input span lines.
		 return (isLegalPunctuationCharacter(inputChar) || inputChar.isLetterOrDigit() || inputChar.equals(FevChar.NL));
	 }

	// =========================================================================
	// isLegalCharacter
	// =========================================================================
	 public boolean isLegalCharacter(FevChar inputChar, FevStatefulAttributedText statefulText) {
		 // Same rule as the plain-text overload, so plain and attributed editing accept the same
		 // characters.
		 return (isLegalPunctuationCharacter(inputChar) || inputChar.isLetterOrDigit() || inputChar.equals(FevChar.NL));
	 }

	 /////////////////////////////
	// FevEditSpec Overrides   //
	/////////////////////////////
	
	// =========================================================================
	// getLegalPunctuationCharacters
	// =========================================================================
	public FevChar[] getLegalPunctuationCharacters() {
		// The list is looked up again on each call and returned as the characters of that message
		// text.
		FevString punctuationCharactersString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LegalTextPunctuationCharacters");
		return punctuationCharactersString.getCharArray();
	}

	// =========================================================================
	// getDisplaySizeInCharacters
	// =========================================================================
	public FevDimension getDisplaySizeInCharacters() {
		// E.g. width 40 and 5 visible lines give 40 by 5.
		return new FevDimension(width, numberVisibleLines);
	}

	// =========================================================================
	// addLettersAndDigitsToLegalCharacters
	// =========================================================================
	public boolean addLettersAndDigitsToLegalCharacters() {
		// Answers true, in line with isLegalCharacter, which accepts any letter or digit.
		return true;
	}
	
	// =========================================================================
	// getMinimumNumberOfDataCharacters
	// =========================================================================
	public int getMinimumNumberOfDataCharacters() {
		// At least one data character is required, where the other specs in this package allow 0.
		return 1;
	}

    
    // =========================================================================
    // getInternalMaskStrings
    // =========================================================================
    public ArrayList<FevString> getInternalMaskStrings() {
        // Has one entry per visible row, each the same FevString object. E.g. width 4 and 3 lines
        // give three references to one string built from a space and 4. A numberVisibleLines of 0
        // or less gives an empty list.
        ArrayList<FevString> internalMasks = new ArrayList<FevString>();
        
        // A plain space is used instead of a message-layout mask character, so this mask does not
        // depend on the layout.
        FevChar internalMaskChar = FevChar.SPACE;        
        FevString internalMask = FevString.getCharRepetition(internalMaskChar, width);
        for (int row=0; row < numberVisibleLines; row++) {
            internalMasks.add(internalMask);
        }    
        return internalMasks;
    }
    
    // =========================================================================
    // getLocalizedMaskStrings
    // =========================================================================
    public ArrayList<FevString> getLocalizedMaskStrings() {
        // Mirrors getInternalMaskStrings, so the internal and localized masks are the same for
        // this spec.
        ArrayList<FevString> localizedMasks = new ArrayList<FevString>();
        FevChar localizedMaskChar = FevChar.SPACE;
        FevString localizedMask = FevString.getCharRepetition(localizedMaskChar,width);
        for (int row=0; row < numberVisibleLines; row++) {
            localizedMasks.add(localizedMask);
        }
        return localizedMasks;
    }

    // =========================================================================
    // getMaximumDisplaySizeInPixels
    // =========================================================================
    public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
    	// Ignores the font argument and converts the nominal character size through
    	// FevFont.convertDimensionInNominalCharactersToPixels instead.
    	return FevFont.convertDimensionInNominalCharactersToPixels(new FevDimension(width, numberVisibleLines));
    }
           
    // =========================================================================
    // isInternalMaskCharData
    // =========================================================================
    public boolean isInternalMaskCharData(FevChar internalMaskChar) {
    	// Answers true for any character passed in.
    	return true;
    }

	// =========================================================================
	// FevMultiLineTextEditSpec constructor
	// =========================================================================
	public FevMultiLineTextEditSpec(int type) {
		
		// Passes a caller-chosen type code straight to FevEditSpec. No version is set here, and
		// all fields stay at their defaults of 0 and false.
		super(type);
	}

	/////////////////////
	// Read and Write  //
	/////////////////////

	// =========================================================================
	// readSpecializedData
	// =========================================================================	
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		
		// Picks the reader from the version this spec already holds, so that version must be set
		// before this runs. An unknown version is logged as fatal and nothing is read.
		switch(getVersion()) {
		case 0 :
			readSpecializedData_V0(in);				
			break;
		case 1 :
			readSpecializedData_V1(in);
			break;
		default :
			Log.fatal("Unknown version: %d", getVersion());
			break;
		}
	}
	
	// =========================================================================
	// readSpecializedData_V0
	// =========================================================================	
	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
		// Version 0 can never be serialized
		Log.fatal("Version 0 multiline text data entry should never have been serialized.");
	}
	
	// =========================================================================
	// readSpecializedData_V1
	// =========================================================================	
	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
		// The 12010 and 12011 markers frame the fields exactly as writeSpecializedData writes
		// them. Width, numberVisibleLines and allowsScrolling must be read in that written order.
		in.readMarker((short) 12010);
		width = in.readInt();
		numberVisibleLines = in.readInt();
		allowsScrolling = in.readBoolean();
		in.readMarker((short) 12011);
	}
	
	// =========================================================================
	// writeSpecializedData
	// =========================================================================	
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		
		// Always writes the version 1 layout, which readSpecializedData_V1 reads back.
		out.writeMarker((short) 12010);
		out.writeInt(width);
		out.writeInt(numberVisibleLines);
		out.writeBoolean(allowsScrolling);
		out.writeMarker((short) 12011);
		
	}
}
