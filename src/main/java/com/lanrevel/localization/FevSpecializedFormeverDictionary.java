/*
 * Supplies the mask characters, digits, punctuation and message texts used when formatting and
 * checking text, each from its own method that returns a fresh FevChar or FevString, so a subclass
 * can replace any single element. Digits convert in both directions through two lookup tables,
 * built lazily from the digit getters on the first conversion in a non-English default locale. In
 * an English default locale the string conversions return their input unchanged, and single-digit
 * conversion only checks the ASCII range. isDigit builds on translateDigitToAscii. The combined
 * character sets are assembled from the individual getters on every call.
 */
package com.lanrevel.localization;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Dictionary of mask characters, digits, punctuation and messages used by
 * Formever. Individual elements can be overridden through inheritance.
 */
public class FevSpecializedFormeverDictionary extends FevObject {

	/**
	 * Returns a new instance on each call, so the lazily built digit tables belong to that
	 * instance and each fresh dictionary rebuilds them on its first non-English conversion.
	 */
	public static FevSpecializedFormeverDictionary getCurrentDictionary() {

		return new FevSpecializedFormeverDictionary();
	}


	private int version;
	private Locale locale = Locale.US;


	public FevChar getMaskCharacterUpperCaseAlpha() {
		return new FevChar('A');
	}
	public FevChar getMaskCharacterLowerCaseAlpha() {
		return new FevChar('a');
	}
	public boolean hasCase() {
		return true;
	}
	public FevChar getMaskCharacterUpperCaseAlphaNumeric() {
		return new FevChar('N');
	}
	public FevChar getMaskCharacterLowerCaseAlphaNumeric() {
		return new FevChar('n');
	}
	public FevChar getMaskCharacterUpperCaseText() {
		return new FevChar('X');
	}
	public FevChar getMaskCharacterLowerCaseText() {
		return new FevChar('x');
	}
	public FevChar getMaskCharacterVariableLengthIndicator() {
		return new FevChar('*');
	}
	public FevChar getValueMaskCharacterDigit() {
		return new FevChar('#');
	}
	public int getGroupLength() {
		return 3;
	}
	public FevChar getValueMaskCharacterGroupingsSeparator() {
		return new FevChar(',');
	}
	public FevChar getValueMaskCharacterDecimalPoint() {
		return new FevChar('.');
	}
	public FevChar getValueMaskCharacterMinusSign() {
		return new FevChar('-');
	}
	public FevChar getValueMaskCharacterPlusSign() {
		return new FevChar('+');
	}
	public FevChar getValueMaskCharacterFixedUnit() {
		return new FevChar('u');
	}
	public FevChar getValueMaskCharacterFloatingUnit() {
		return new FevChar('U');
	}
	public FevString getValueMaskCR() {
		return new FevString("CR");
	}
	public FevString getValueMaskDR() {
		return new FevString("DR");
	}
	/**
	 * Same character as getPunctuationApostrophe.
	 */
	public FevChar getEscapeCharacter() {
		return new FevChar('\'');
	}
	/**
	 * Returns the same '*' as the variable-length indicator, so the two cannot be told apart by
	 * character alone.
	 */
	public FevChar getOverflowCharacter() {
		return new FevChar('*');
	}
	/**
	 * Built from the individual getters on every call, so subclass overrides flow in; holds these
	 * eight mask characters, with '*' first.
	 */
	public FevChar[] getLegalMaskCharacters() {
		return new FevChar[] {
			getMaskCharacterVariableLengthIndicator(),
			getMaskCharacterLowerCaseText(),
			getMaskCharacterUpperCaseText(),
			getMaskCharacterLowerCaseAlpha(),
			getMaskCharacterUpperCaseAlpha(),
			getMaskCharacterLowerCaseAlphaNumeric(),
			getMaskCharacterUpperCaseAlphaNumeric(),
			getValueMaskCharacterDigit()
		};
	}
	/**
	 * Differs from getLegalMaskCharacters by adding space, period, colon, minus and both
	 * parentheses and by leaving out the variable-length indicator, 13 entries in all.
	 */
	public FevChar[] getLegalPatternTextMaskCharacters() {
		return new FevChar[] {
			FevChar.SPACE,
			getPunctuationPeriod(),
			getPunctuationColon(),
			getPunctuationMinus(),
			getPunctuationLeftParen(),
			getPunctuationRightParen(),
			getMaskCharacterLowerCaseText(),
			getMaskCharacterUpperCaseText(),
			getMaskCharacterLowerCaseAlpha(),
			getMaskCharacterUpperCaseAlpha(),
			getMaskCharacterLowerCaseAlphaNumeric(),
			getMaskCharacterUpperCaseAlphaNumeric(),
			getValueMaskCharacterDigit()
		};
	}
	public FevChar[] getLegalProcedureCharacters() {
		// Only the first two slots are filled; the remaining entries stay null
		FevChar[] legalProcedureCharacters = new FevChar[20];
		legalProcedureCharacters[0] = FevChar.SPACE;
		legalProcedureCharacters[1] = getPunctuationPeriod();
		return legalProcedureCharacters;
	}


	/**
	 * Set only by initializeDigitConversions; each conversion method checks it so the tables are
	 * built once, on first need.
	 */
	boolean digitConversionsInitialized = false;
	/**
	 * Indexed by ASCII digit value, giving this dictionary's digit for it; localizeDigits reads
	 * it.
	 */
	private FevChar[] asciiDigitLookup;
	/**
	 * Keyed by this dictionary's digit, giving the ASCII digit; lookups match keys through
	 * FevChar's equals and hashCode.
	 */
	private HashMap<FevChar, FevChar> localizedDigitLookup;


	/* Methods for obtaining individual digits */
	public FevChar getDigitZero() {
		return new FevChar('0');
	}
	public FevChar getDigitOne() {
		return new FevChar('1');
	}
	public FevChar getDigitTwo() {
		return new FevChar('2');
	}
	public FevChar getDigitThree() {
		return new FevChar('3');
	}
	public FevChar getDigitFour() {
		return new FevChar('4');
	}
	public FevChar getDigitFive() {
		return new FevChar('5');
	}
	public FevChar getDigitSix() {
		return new FevChar('6');
	}
	public FevChar getDigitSeven() {
		return new FevChar('7');
	}
	public FevChar getDigitEight() {
		return new FevChar('8');
	}
	public FevChar getDigitNine() {
		return new FevChar('9');
	}
	/**
	 * Both tables are filled from the overridable digit getters, so a subclass that returns other
	 * digits changes both directions at once; if getDigitThree returned some character c,
	 * asciiDigitLookup[3] would hold c and c would map back to '3'. With the base getters, both
	 * tables map each ASCII digit to itself.
	 */
	private void initializeDigitConversions() {
		asciiDigitLookup = new FevChar[10];
		asciiDigitLookup[0] = getDigitZero();
		asciiDigitLookup[1] = getDigitOne();
		asciiDigitLookup[2] = getDigitTwo();
		asciiDigitLookup[3] = getDigitThree();
		asciiDigitLookup[4] = getDigitFour();
		asciiDigitLookup[5] = getDigitFive();
		asciiDigitLookup[6] = getDigitSix();
		asciiDigitLookup[7] = getDigitSeven();
		asciiDigitLookup[8] = getDigitEight();
		asciiDigitLookup[9] = getDigitNine();
		localizedDigitLookup = new HashMap<FevChar, FevChar>();
		localizedDigitLookup.put(getDigitZero(), new FevChar('0'));
		localizedDigitLookup.put(getDigitOne(), new FevChar('1'));
		localizedDigitLookup.put(getDigitTwo(), new FevChar('2'));
		localizedDigitLookup.put(getDigitThree(), new FevChar('3'));
		localizedDigitLookup.put(getDigitFour(), new FevChar('4'));
		localizedDigitLookup.put(getDigitFive(), new FevChar('5'));
		localizedDigitLookup.put(getDigitSix(), new FevChar('6'));
		localizedDigitLookup.put(getDigitSeven(), new FevChar('7'));
		localizedDigitLookup.put(getDigitEight(), new FevChar('8'));
		localizedDigitLookup.put(getDigitNine(), new FevChar('9'));
		digitConversionsInitialized = true;
	}


	/* Internationalization methods for dealing with digits */
	public FevString translateDigitsToAscii(FevString inputString) {

		// In an English default locale the input is returned as is and the tables are never built.
		if (FevLocalizationController.isEnglish()) {
			return inputString;
		}
		if (!digitConversionsInitialized) {
			initializeDigitConversions();
		}
		Iterator<FevChar> iterator = inputString.iterator();
		FevStringBuilder sb = new FevStringBuilder();
		while (iterator.hasNext()) {
			FevChar digit = iterator.next();
			// Characters absent from the map, such as letters or punctuation, are copied through
			// unchanged, so "12-3" keeps its '-'.
			FevChar asciiDigit = localizedDigitLookup.get(digit);
			if (asciiDigit == null) {
				sb.append(digit);
			}
			else {
				sb.append(asciiDigit);
			}
		}
		return sb.toFevString();
	}


	/* Translate a single localized digits to an ASCII digit character */
	public FevChar translateDigitToAscii(FevChar inputChar) {

		// The English path skips the tables and checks only the ASCII range, so any non-ASCII
		// digit yields INVALID.
		if (FevLocalizationController.isEnglish()) {
			int codePoint = inputChar.getCodePoint();
			return (codePoint >= '0' && codePoint <= '9') ? inputChar : FevChar.INVALID;
		}
		if (!digitConversionsInitialized) {
			initializeDigitConversions();
		}
		FevChar asciiDigit = localizedDigitLookup.get(inputChar);
		// Unlike translateDigitsToAscii, an unknown character is reported as INVALID rather than
		// passed through; isDigit relies on this.
		if (asciiDigit == null) {
			return FevChar.INVALID;
		}
		return asciiDigit;
	}


	/* Convert the digits of the input string through the digit lookup table */
	public FevString localizeDigits(FevString inputString) {

		// An English default locale again returns the input untouched, before any table is built.
		if (FevLocalizationController.isEnglish()) {
			return inputString;
		}
		if (!digitConversionsInitialized) {
			initializeDigitConversions();
		}

		Iterator<FevChar> iterator = inputString.iterator();
		FevStringBuilder sb = new FevStringBuilder();
		while (iterator.hasNext()) {
			FevChar digit = iterator.next();
			int codePoint = digit.getCodePoint();
			// Subtracting '0' turns an ASCII digit into its table index, e.g. '7' (55) minus '0'
			// (48) gives 7; any other character gets null and is copied unchanged below.
			FevChar convertedDigit = (codePoint >= '0' && codePoint <= '9') ? asciiDigitLookup[codePoint - '0'] : null;
			if (convertedDigit == null) {
				sb.append(digit);
			}
			else {
				sb.append(convertedDigit);
			}
		}
		return sb.toFevString();
	}


	/**
	 * Accepts exactly the characters translateDigitToAscii can convert: ASCII 0 to 9 in English,
	 * otherwise the keys of the localized table.
	 */
	public boolean isDigit(FevChar testDigit) {

		FevChar result = translateDigitToAscii(testDigit);
		return !result.equals(FevChar.INVALID);
	}


	public boolean isLetter(FevChar testLetter) {

		// Uses Character.isLetter on the code point, so the result depends neither on the locale
		// nor on any dictionary getter.
		return (Character.isLetter(testLetter.getCodePoint()));
	}


	/**
	 * Shared by all instances and filled once in the static block; being private and static, it is
	 * not replaced by subclass overrides the way the getters are.
	 */
	private static ArrayList<FevChar> simplePunctuationChars = new ArrayList<FevChar>();

	static {
		simplePunctuationChars.add(new FevChar(','));
		simplePunctuationChars.add(new FevChar('.'));
		simplePunctuationChars.add(new FevChar(' '));
		simplePunctuationChars.add(new FevChar('-'));
		simplePunctuationChars.add(new FevChar('?'));
	}

	/**
	 * Membership uses FevChar equality against the five characters comma, period, space, minus and
	 * question mark.
	 */
	public boolean isSimplePunctuation(FevChar textChar) {

		return simplePunctuationChars.contains(textChar);
	}


	/*
	 * Locale Specific Messages
	 */

	public FevString getCentralOptionScriptDump() {
		return new FevString("S");
	}

	public FevString getCentralConsoleMessageDatabaseCreateionTime() {
		return new FevString("Database creation time: ");
	}

	public FevString getCentralLogPrefixInitialization() {
		return new FevString("Initialization: ");
	}


	public FevString getCentralTimeLoadMasterForms() {
		return new FevString("Time to load master forms: ");
	}


	public FevString getCentralTimeLoadCalendarStore() {
		return new FevString("Time to load calendar store: ");
	}

	public FevString getCentralTimeLoadDataStore() {
		return new FevString("Time to load data store: ");
	}


	/*
	 *  Punctuation - ASCII
	 */
	public FevChar getPunctuationComma() {
		return new FevChar(',');
	}

	public FevChar getPunctuationPeriod() {
		return new FevChar('.');
	}

	public FevChar getPunctuationColon() {
		return new FevChar(':');
	}

	public FevChar getPunctuationQuestionMark() {
		return new FevChar('?');
	}

	public FevChar getPunctuationSemiColon() {
		return new FevChar(';');
	}

	public FevChar getPunctuationLeftParen() {
		return new FevChar('(');
	}

	public FevChar getPunctuationRightParen() {
		return new FevChar(')');
	}

	public FevChar getPunctuationMinus() {
		return new FevChar('-');
	}

	public FevChar getPunctuationApostrophe() {
		return new FevChar('\'');
	}

	public FevChar getPunctuationNumberSign() {
		return new FevChar('#');
	}

	public FevChar getPunctuationSlash() {
		return new FevChar('/');
	}

	public FevChar getPunctuationAmpersand() {
		return new FevChar('&');
	}

	/**
	 * Ten characters built from the getters on each call; colon, semicolon and question mark are
	 * not among them.
	 */
	public FevChar[] getLegalPunctuationCharacters() {
		return new FevChar[] {
			FevChar.SPACE,
			getPunctuationPeriod(),
			getPunctuationComma(),
			getPunctuationLeftParen(),
			getPunctuationRightParen(),
			getPunctuationMinus(),
			getPunctuationApostrophe(),
			getPunctuationNumberSign(),
			getPunctuationSlash(),
			getPunctuationAmpersand()
		};
	}

	public FevChar[] getLabelExtraCharacters() {
		// Space comes from the FevChar.SPACE constant and the period from getPunctuationPeriod, so
		// only the period follows a subclass override.
		return new FevChar[] {FevChar.SPACE, getPunctuationPeriod()};
	}


	public FevString getFiscalCalendarPageEmptyText() {
		return new FevString("THE FISCAL CALENDAR HAS NO BEEN SET UP YET.");
	}


	public FevString getNoPeriodDefinedErrorMessage() {
		return new FevString("We're sorry but you haven't defined any periods yet. So according to your standing orders I cannot create a Fiscal Year.");
	}

	public FevString getPeriodEndMustBeTheLastDayOfACalendarMonthErrorMessage() {
		return new FevString("We're sorry but in the current version of Formever the accounting periods must end on calendar month ends.");
	}

	public FevString getFiscalYearNameCannotBeEmptyErrorMessage() {
		return FevString.format("We're sorry but the fiscal year name cannot be blank");
	}


	public FevString getFiscalYearNameCannotBeDuplicatedErrorMessage(
		FevString fiscalYearName) {
		// The given name is substituted for %s in the message.
		return FevString.format("We're sorry but the fiscal year name you specified (%s) is already used in the fiscal calendar.", fiscalYearName);
	}


	/*
	 *  Miscellaneous English Labels
	 */
	public FevString getYSPPrefix() {
		return new FevString("YSP");
	}

	public FevString getYEPPrefix() {
		return new FevString("YEP");
	}

	public FevString getWatermarkTextCopy() {
		return new FevString("COPY");
	}


	// This works for things like "Page 3 of 5".
	public FevString getCurrentPageNumberLabel(int pageNumber, int numberPages) {
		// Joins four pieces in order: "Page ", the page number, " of ", and the page count.
		return new FevString("Page ").concat(new FevString(pageNumber),
			new FevString(" of "), new FevString(numberPages));
	}
}
