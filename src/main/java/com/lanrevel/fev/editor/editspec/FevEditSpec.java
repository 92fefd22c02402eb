/*
 * Describes the editing rules for a field of text (which characters are legal, mask strings,
 * display size, colours) and serializes those rules to and from Fev streams, so every concrete
 * spec shares one wire format. A spec is written as an int type code, a version byte, and then
 * whatever a subclass writes in writeSpecializedData. Reading goes the other way: the static
 * factory reads the type code, builds the matching subclass, and hands the rest of the stream to
 * readData. The same class also supplies a message script of mask and punctuation characters, and
 * a helper that measures how wide text matching a mask can be in a given font.
 */
package com.lanrevel.fev.editor.editspec;

import com.lanrevel.fev.editor.editspec.ancillary.FevAccountNameEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevEMailEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevPatternTextSubComponentMaskEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevActivationKeyEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevFormRefEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevTransactionTypeEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FevEditSpec extends FevObject implements FevStreamable
{
    /**
     * Type codes are written to and read from streams as ints, so changing a value makes stored
     * specs unreadable. Codes from 3000 name whole-field specs and codes from 4000 name
     * sub-component and label specs.
     */
    public static final int EDIT_SPEC_TYPE_CODE = 3000;
    public static final int EDIT_SPEC_TYPE_DESCRIPTION = 3001;
    public static final int EDIT_SPEC_TYPE_PATTERN_TEXT = 3002;
    public static final int EDIT_SPEC_TYPE_VALUE = 3003;
    public static final int EDIT_SPEC_TYPE_MULTILINE_TEXT = 3004;
    public static final int EDIT_SPEC_TYPE_DATE = 3005;
    public static final int EDIT_SPEC_TYPE_FORM_REF = 3006;
    public static final int EDIT_SPEC_TYPE_EMAIL = 3007;
    public static final int EDIT_SPEC_TYPE_ACTIVATION_KEY = 3008;
    public static final int EDIT_SPEC_TYPE_ACCOUNT_NAME = 3009;
    public static final int EDIT_SPEC_TYPE_PASSWORD = 3010;
    public static final int EDIT_SPEC_TYPE_TRANSACTION_TYPE = 3011;
    public static final int EDIT_SPEC_TYPE_NUMBER_USB_KEYS = 3012;
    public static final int EDIT_SPEC_TYPE_CURRENCY_CODE = 3013;
    public static final int EDIT_SPEC_TYPE_TIMESTAMP = 3014;

    public static final int EDIT_SPEC_TYPE_CODE_SUBCOMPONENT_MASK = 4000;
    public static final int EDIT_SPEC_TYPE_PATTERN_TEXT_SUBCOMPONENT_MASK = 4001;
    public static final int EDIT_SPEC_TYPE_LABEL = 4002;
    public static final int EDIT_SPEC_TYPE_TEXT = 4003;
    public static final int EDIT_SPEC_TYPE_REFERENCE_DESCRIPTION = 4004;

    /**
     * Entries are delimited by '^', and the layout and view open and close around the message
     * entries. A colon separates each message name from its value, so any colon or semicolon
     * inside a value is written as a ~COLON~ or ~SEMICOLON~ token. Two keys share '?', and the
     * date month and time minute keys share 'M'.
     */
    private static final String MESSAGE_SCRIPT =
        "^layout:EditSpecMessages^^view:messages^" +

        "^message:LowerCaseLetters:abcdefghijklmnopqrstuvwxyz^" +
        "^message:UpperCaseLetters:ABCDEFGHIJKLMNOPQRSTUVWXYZ^" +
        "^message:Digits:0123456789^" +

        "^message:letter mask char:A^" +
        "^message:number mask char:#^" +
        "^message:alphanumeric mask char:N^" +
        "^message:sequence mask char:*^" +
        "^message:upper case mask char:X^" +
        "^message:mixed case mask char:x^" +
        "^message:mask mask character:?^" +
        "^message:text mask character:?^" +
        "^message:Date year mask char:Y^" +
        "^message:Date month mask char:M^" +
        "^message:Date day mask char:D^" +
        "^message:Date separator mask char:/^" +
        "^message:Time hour mask char:H^" +
        "^message:Time minute mask char:M^" +
        "^message:Time second mask char:S^" +
        "^message:Time separator mask char:~COLON~^" +

        "^message:LegalLabelPunctuationCharacters: .<,>/?][{})(!@#$%&*'-_+=\"~SEMICOLON~~COLON~^" +
        "^message:LegalFileSystemObjectPunctuationCharacters: .<,>/?][{})(!@#$%&*'-_+=\"~SEMICOLON~~COLON~^" +
        "^message:LegalTextPunctuationCharacters: .<,>/?][{})(!@#$%&*'-_+=\"~SEMICOLON~~COLON~^" +
        "^message:LegalPatternTextPunctuationCharacters: .-(),/+_{}[]<>*&@abcdefghijklmnopqrstuvwxyz^" +

        "^/view^" +
        "^/layout^";

    /**
     * Returns the same ID that MESSAGE_SCRIPT declares in its layout entry, so the two must be
     * changed together.
     */
    public static String getMessageLayoutID()
    {
        return "EditSpecMessages";
    }

    public static FevString getStaticMessageScript()
    {
        // Builds a new FevString on each call.
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * It is never set in the constructor, so it stays 0 until setVersion or readData assigns it.
     */
    private byte version;
    private int type;

    /**
     * The type is fixed by the subclass constructor, and write sends it first so the factory can
     * pick the class when reading.
     */
    public FevEditSpec(int type)
    {
        this.type = type;
    }

    public byte getVersion()
    {
        return this.version;
    }

    public void setVersion(byte version)
    {
        this.version = version;
    }

    public abstract FevChar[] getLegalPunctuationCharacters();
    public abstract FevDimension getDisplaySizeInCharacters();
    public abstract FevDimension getMaximumDisplaySizeInPixels(FevFont font);
    /**
     * By default the data size is the display size; subclasses whose stored text differs from what
     * is shown override this.
     */
    public FevDimension getDataSizeInCharacters() { return this.getDisplaySizeInCharacters(); }
    public abstract int getMinimumNumberOfDataCharacters();
    public boolean isMultiLine() { return false; }
    public boolean usesMaskForDataEntry() { return false; }
    public abstract boolean addLettersAndDigitsToLegalCharacters();
    /**
     * The default only logs a fatal error, so callers may use it only on subclasses that override
     * it.
     */
    public void addCharacterToLegalCharacters(FevChar inputChar) { Log.fatal("addCharacterToLegalCharacters not implemented in this %s", this.getClassName()); }
    public abstract ArrayList<FevString> getInternalMaskStrings();
    public abstract ArrayList<FevString> getLocalizedMaskStrings();

    public                   abstract boolean isInternalMaskCharData(FevChar inputChar);

    public boolean implementsSpecialEditing() { return false; }
    /**
     * This default rejects every character, so a subclass that doesn't override it accepts no
     * input through this path.
     */
    public boolean isLegalCharacter(FevChar inputChar, FevStatefulText editState) { return false; }
    /**
     * If Log.fatal returns, null is returned; subclasses that use mask-controlled entry must
     * override this.
     */
    public FevChar isLegalMaskControlledCharacter(FevChar inputChar, FevStatefulText editState) { Log.fatal("If used this method (FevEditState isLegalMaskControlledCharacter) must be overridden by the sub class"); return null;  }
    /**
     * If Log.fatal returns, false is returned, so the text counts as illegal.
     */
    public boolean textIsLegal(FevString text) { Log.fatal("If used this method (FevEditState textIsLegal) must be overridden by the sub class"); return false;  }
    public boolean isBSDestructive() { return false; }
    public boolean allowDelete() { return true; }

    /**
     * The colour fields are static, so all specs share them unless a subclass overrides the
     * getter.
     */
    private static final FevColor INVALID_MASK_POSITION_COLOR = FevColor.getInvalidColor();
    public FevColor getInvalidMaskPositionColor() { return INVALID_MASK_POSITION_COLOR; }

    /**
     * Built directly from four components, unlike the others, which come from FevColor factory
     * methods.
     */
    private static final FevColor UNUSED_MASK_POSITION_COLOR = new FevColor(0, 0, 0, 80);
    public FevColor getUnusedMaskPositionColor() { return UNUSED_MASK_POSITION_COLOR; }

    private static final FevColor VALID_DATA_POSITION_COLOR = FevColor.getInkColorBlack();
    public FevColor getValidDataPositionColor() { return VALID_DATA_POSITION_COLOR; }

    private static final FevColor INVALID_DATA_POSITION_COLOR = FevColor.getInkColorRed();
    public FevColor getInvalidDataPositionColor() { return INVALID_DATA_POSITION_COLOR; }

    private static final FevColor MASK_PUNCTUATION_POSITION_COLOR = FevColor.getInkColorBlack();
    public FevColor getMaskPunctuationPositionColor() { return MASK_PUNCTUATION_POSITION_COLOR; }

    private static final FevColor REFERENCE_UNENTERED_COLOR = FevColor.getInkColorGreen();
    public FevColor getReferenceUnenteredColor() { return REFERENCE_UNENTERED_COLOR; }

    /**
     * Scans the subclass's array linearly with equals and returns on the first match. An empty
     * array gives false.
     */
    public boolean isLegalPunctuationCharacter(FevChar inputChar)
    {
        FevChar[] legalCharacters = this.getLegalPunctuationCharacters();
        for (FevChar legalCharacter : legalCharacters)
        { if (legalCharacter.equals(inputChar)) return true;  }

        return false;
    }

    /**
     * Builds a sample string the same length as the mask, then measures it in the font. Literal
     * and date/time characters are measured as themselves. Free-entry positions are measured as
     * 'M' and sequential positions as '9'.
     */
    public static int getMaximumDisplayLengthOfStringsMatchingMask(FevString mask, FevFont font)
    {
        FevStringBuilder sb = new FevStringBuilder();
        Iterator<FevChar> iterator = mask.iterator();
        while (iterator.hasNext())
        {
            FevChar inputChar = iterator.next();
            // Branch order matters: the first matching test wins, so a character equal to an
            // earlier constant never reaches a later literal test. For example, if no mask
            // constant equals '(', 'C' or ')', the mask "(CC)" is measured as "(MM)". A lowercase
            // letter that no branch above matches is measured in upper case. Any other character
            // logs a fatal error and adds nothing.
            if (inputChar.equals(FevChar.MASK_NUMBER) == true) { sb.append(inputChar); }
            else if (inputChar.equals(FevChar.MASK_LETTER) == true) { sb.append('M'); }
            else if (inputChar.equals(FevChar.MASK_ALPHANUMERIC) == true) { sb.append('M'); }
            else if (inputChar.equals(FevChar.MASK_UPPER_CASE_CHAR) == true) { sb.append('M'); }
            else if (inputChar.equals(FevChar.MASK_LOWER_CASE_CHAR) == true) { sb.append('M'); }
            else if (inputChar.equals(FevChar.MINUS) == true) { sb.append(inputChar); }
            else if (inputChar.equals(FevChar.MASK_SEQUENTIAL) == true) { sb.append('9'); }
            else if (inputChar.equals(FevChar.MASK_QUESTION) == true) { sb.append('M'); }
            else if (inputChar.equals('Y') == true) { sb.append(inputChar); }
            else if (inputChar.equals('M') == true) { sb.append(inputChar); }
            else if (inputChar.equals('D') == true) { sb.append(inputChar); }
            else if (inputChar.equals('H') == true) { sb.append(inputChar); }
            else if (inputChar.equals('m') == true) { sb.append(inputChar); }
            else if (inputChar.equals('S') == true) { sb.append(inputChar); }
            else if (inputChar.equals('/') == true) { sb.append(inputChar); }
            else if (inputChar.equals(',') == true) { sb.append(inputChar); }
            else if (inputChar.equals('.') == true) { sb.append(inputChar); }
            else if (inputChar.equals('C') == true) { sb.append('M'); }
            else if (inputChar.equals('D') == true) { sb.append('M'); }
            else if (inputChar.equals('R') == true) { sb.append('M'); }
            else if (inputChar.equals('(') == true) { sb.append(inputChar); }
            else if (inputChar.equals(')') == true) { sb.append(inputChar); }
            else if (inputChar.equals('|') == true) { sb.append('M'); }
            else if (inputChar.equals(' ') == true) { sb.append(inputChar); }
            else if (inputChar.equals('+') == true) { sb.append(inputChar); }
            else if (inputChar.equals('_') == true) { sb.append(inputChar); }
            else if (inputChar.equals('@') == true) { sb.append(inputChar); }
            else if (inputChar.equals('&') == true) { sb.append(inputChar); }
            else if (inputChar.equals('{') == true) { sb.append(inputChar); }
            else if (inputChar.equals('}') == true) { sb.append(inputChar); }
            else if (inputChar.equals('<') == true) { sb.append(inputChar); }
            else if (inputChar.equals('>') == true) { sb.append(inputChar); }
            else if (inputChar.equals('▁') == true) { sb.append(inputChar); }
            else if (inputChar.isLetter() == true && inputChar.isLowerCase() == true) { sb.append(inputChar.toUpperCase()); }
            else { Log.fatal("Unknown mask character: %s", inputChar); }
        }

        // Only the width of the single-line bounding box is returned; the height is dropped.
        FevDimension dim = font.getIntegerBoundingDimensionOfSingleLineString(sb.toFevString());
        return dim.getWidth();
    }

    /**
     * By default, display and data cursor positions are the same, so the argument is returned
     * unchanged.
     */
    public int getDisplayCursorPositionFromDataCursorPosition(int displayCursorPosition) { return displayCursorPosition; }

    /**
     * Order is type int, version byte, then subclass data; read, readData and the factory depend
     * on this exact order.
     */
    public void write(FevOutputStream os) throws FevStreamException
    {
        os.writeInt(this.type);
        os.writeByte(this.version);

        this.writeSpecializedData(os);
    }

    /**
     * Subclasses override this to append their own fields; whatever they write must be read back
     * in the same order by readSpecializedData.
     */
    public void writeSpecializedData(FevOutputStream os) throws FevStreamException
    {
    }

    /**
     * Reads the type itself and then defers to readData. The factory instead consumes the type
     * before construction and calls readData directly, so the int is not read twice.
     */
    public void read(FevInputStream is) throws FevStreamException
    {
        // This overwrites the type set by the constructor with the value from the stream.
        this.type = is.readInt();

        this.readData(is);
    }

    public void readData(FevInputStream is) throws FevStreamException
    {
        // The version byte is read before the subclass data, matching write.
        this.version = is.readByte();

        this.readSpecializedData(is);
    }

    /**
     * The counterpart of writeSpecializedData; it reads nothing by default, which fits subclasses
     * that write nothing.
     */
    public void readSpecializedData(FevInputStream is) throws FevStreamException
    {
    }

    public static FevEditSpec constructFevEditSpecFromInputStream(FevInputStream is) throws FevStreamException
    {
        FevEditSpec fevEditSpec = null;
        // The type int is consumed here, so each new instance must start from readData and not
        // read, or the stream would shift by four bytes.
        int editSpecType = is.readInt();
        switch (editSpecType)
        {
            // Each case builds the subclass with its no-argument constructor, which sets the type,
            // then reads the version and subclass data.
            case EDIT_SPEC_TYPE_CODE : { fevEditSpec = new FevCodeEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_DESCRIPTION : { fevEditSpec = new FevDescriptionEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_PATTERN_TEXT : { fevEditSpec = new FevPatternTextEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_VALUE : { fevEditSpec = new FevValueEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_MULTILINE_TEXT : { fevEditSpec = new FevMultiLineTextEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_DATE : { fevEditSpec = new FevDateEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_FORM_REF : { fevEditSpec = new FevFormRefEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_EMAIL : { fevEditSpec = new FevEMailEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_ACTIVATION_KEY : { fevEditSpec = new FevActivationKeyEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_ACCOUNT_NAME : { fevEditSpec = new FevAccountNameEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_TRANSACTION_TYPE : { fevEditSpec = new FevTransactionTypeEditSpec(); fevEditSpec.readData(is); break; }
            case EDIT_SPEC_TYPE_PATTERN_TEXT_SUBCOMPONENT_MASK : { fevEditSpec = new FevPatternTextSubComponentMaskEditSpec(); fevEditSpec.readData(is); break; }
            // Any type value with no case lands here, including constants above that have no case
            // in this switch.
            default : Log.fatal("Unknown edit state type: %d", editSpecType);
        }

        // On the default path, fevEditSpec is still null when control reaches this return.
        return fevEditSpec;
    }
}
