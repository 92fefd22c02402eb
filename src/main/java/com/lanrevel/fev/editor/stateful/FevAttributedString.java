/*
 * Wraps a java.text.AttributedString as an immutable-style value: editing methods such as
 * addAttributes, setStyle, replaceString, insert and split build a new AttributedString character
 * by character and return a new instance rather than changing this one. Most rebuilds copy the
 * text first, then copy or merge each character's attribute map onto a one-character span, and
 * several finish with compress to merge equal neighbouring maps back into longer runs. Streaming
 * goes through getMapsAndRuns: write emits a version byte, the run texts, then one FevAttributeMap
 * per run. read_V0 rebuilds the string by concatenating those runs and applying each map across
 * its run's span.
 */
package com.lanrevel.fev.editor.stateful;

import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one AttributedString whose iterator always begins at index 0, so iterator end index and
 * character count are used interchangeably throughout.
 */
public class FevAttributedString extends FevObject  implements FevStreamable {

    /**
     * Shared instance over an empty string; length() is 0, so compress returns it unchanged.
     */
    public static FevAttributedString EMPTY = new FevAttributedString(new AttributedString(""));

    /**
     * First byte written by write; read dispatches on this value to pick the matching read_V*
     * method.
     */
    private byte version = CURRENT_VERSION;
    private static final byte CURRENT_VERSION = 0;

    private AttributedString attributedString;

    public FevAttributedString(AttributedCharacterIterator attributedCharacterIterator) {
        this(new AttributedString(attributedCharacterIterator));
    }

    /**
     * Construction from null is reported through Log.fatalTextExceptionThrow after the field is
     * assigned.
     */
    public FevAttributedString(AttributedString attributedString) {
        this.attributedString = attributedString;
        if (attributedString == null) {
            Log.fatalTextExceptionThrow("Cannot construct FevAttributedString from null AttributedString.");
        }
    }

    public AttributedCharacterIterator getIterator() {
        return attributedString.getIterator();
    }

    /**
     * The position must lie within the iterator's begin and end range, or
     * AttributedCharacterIterator.setIndex throws IllegalArgumentException.
     */
    public FevAttributeMap getAttributeOfCharacter(int insertionPosition) {
        AttributedCharacterIterator iterator = attributedString.getIterator();
        iterator.setIndex(insertionPosition);
        return new FevAttributeMap(iterator.getAttributes(), 0);
    }

    public boolean isBold(int paragraphRelativeOffset) {
        FevAttributeMap map = getAttributeOfCharacter(paragraphRelativeOffset);
        return map.isBold();
    }

    public boolean isUnderlined(int paragraphRelativeOffset) {
        FevAttributeMap map = getAttributeOfCharacter(paragraphRelativeOffset);
        return map.isUnderlined();
    }

    public boolean isItalic(int paragraphRelativeOffset) {
        FevAttributeMap map = getAttributeOfCharacter(paragraphRelativeOffset);
        return map.isItalic();
    }

    /**
     * Reads each character by moving a fresh iterator to every index from 0 up to its end, so the
     * text has exactly length() characters.
     */
    public FevString getText() {
        FevStringBuilder sb = new FevStringBuilder();
        AttributedCharacterIterator iterator = attributedString.getIterator();
        int endIndex = iterator.getEndIndex();
        for (int i=0; i < endIndex; i++) {
            sb.append(iterator.setIndex(i));
        }
        return sb.toFevString();
    }

    public int length() {
        return attributedString.getIterator().getEndIndex();
    }

    /**
     * Compares only the characters of both strings; two values with different bold, italic or font
     * attributes but the same text count as equal.
     */
    public boolean textEquals(Object o) {
        if (!(o instanceof FevAttributedString)) {
            return false;
        }
        FevAttributedString comparee = (FevAttributedString) o;
        return comparee.getText().equals(getText());
    }

    /**
     * Builds a new AttributedString from the text and copies each character's attribute map onto
     * its own one-character span. Attribute edits on the copy therefore leave this instance's
     * AttributedString untouched, though runs are not merged until compress is called.
     */
    public FevAttributedString copy() {
        String s = getText().toString();
        AttributedString copyString = new AttributedString(s);
        AttributedCharacterIterator iterator = attributedString.getIterator();
        for (int i=0; i < s.length(); i++) {
            iterator.setIndex(i);
            Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
            copyString.addAttributes(map, i, i + 1);
        }
        return new FevAttributedString(copyString);
    }

    /**
     * Logs fatal for any character whose attribute map holds fewer than seven entries; an empty
     * string passes without checks.
     */
    public void check() {
        String s = getText().toString();
        AttributedCharacterIterator iterator = attributedString.getIterator();
        for (int i=0; i < s.length(); i++) {
            iterator.setIndex(i);
            Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
            if (map.size() < 7) {
                Log.fatal("Invalid map.");
            }
        }
    }

    /**
     * Stops at the first character whose attributes report an input method highlight, so the cost
     * is only a full scan when no character has one.
     */
    public boolean hasInputMethodHighlight() {
        String s = getText().toString();
        AttributedCharacterIterator iterator = attributedString.getIterator();
        for (int i=0; i < s.length(); i++) {
            iterator.setIndex(i);
            FevAttributeMap map = new FevAttributeMap(iterator.getAttributes(),0);
            if (map.hasInputMethodHighlight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the given attributes across the whole string, from index 0 for length() characters.
     */
    public FevAttributedString addAttributes(FevAttributeMap additionalAttributes) {
        return addAttributes(additionalAttributes, 0, length());
    }

    /**
     * Inside the range, each character gets a fresh copy of additionalAttributes topped up with
     * its own attributes that the copy lacks, so the additional values win on any shared key.
     * Outside the range the character's own map is copied unchanged. For example, with start 2 and
     * length 3 on a 10-character string, characters 2, 3 and 4 are merged and the other seven keep
     * their maps.
     */
    public FevAttributedString addAttributes(FevAttributeMap additionalAttributes, int start, int length) {
        String s = getText().toString();
        AttributedString copyString = new AttributedString(s);
        AttributedCharacterIterator iterator = attributedString.getIterator();
        for (int i=0; i < length(); i++) {
            // Copied per character because put returns an updated map; reusing one map would carry
            // one character's attributes into the next.
            FevAttributeMap additionalAttributesCopy = additionalAttributes.copy();
            iterator.setIndex(i);
            Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
            if (i >= start && i < start + length) {
                Iterator<AttributedCharacterIterator.Attribute> mapIterator = map.keySet().iterator();
                while (mapIterator.hasNext()) {
                    AttributedCharacterIterator.Attribute att = mapIterator.next();
                    if (!additionalAttributesCopy.hasAttribute(att)) {
                        Object o = map.get(att);
                        additionalAttributesCopy = additionalAttributesCopy.put(att, o);
                    }
                }
                copyString.addAttributes(additionalAttributesCopy.getAttributeMap(), i, i + 1);
            } else {
                copyString.addAttributes(map, i, i + 1);
            }
        }
        FevAttributedString copyAttributedString = new FevAttributedString(copyString);
        // Per-character spans are merged into runs before returning.
        return copyAttributedString.compress();
    }


    /**
     * Same merge as addAttributes over the whole string, except that posture, weight and underline
     * always keep the character's existing value. So a report font can replace keys like family
     * and size while bold, italic and underline set by the user survive.
     */
    public FevAttributedString addReportOverrideAttributes(FevAttributeMap additionalAttributes) {
        int start = 0;
        int length = length();
        String s = getText().toString();
        AttributedString copyString = new AttributedString(s);
        AttributedCharacterIterator iterator = attributedString.getIterator();
        for (int i=0; i < length(); i++) {
            FevAttributeMap additionalAttributesCopy = additionalAttributes.copy();
            iterator.setIndex(i);
            Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
            if (i >= start && i < start + length) {
                Iterator<AttributedCharacterIterator.Attribute> mapIterator = map.keySet().iterator();
                while (mapIterator.hasNext()) {
                    AttributedCharacterIterator.Attribute att = mapIterator.next();
                    // These three keys are copied from the character even when
                    // additionalAttributes already sets them, overwriting the incoming value.
                    boolean noOverride = att.equals(TextAttribute.POSTURE) || att.equals(TextAttribute.WEIGHT) || att.equals(TextAttribute.UNDERLINE);
                    if (!additionalAttributesCopy.hasAttribute(att) || noOverride) {
                        Object o = map.get(att);
                        additionalAttributesCopy = additionalAttributesCopy.put(att, o);
                    }
                }
                copyString.addAttributes(additionalAttributesCopy.getAttributeMap(), i, i + 1);
            } else {
                copyString.addAttributes(map, i, i + 1);
            }
        }
        FevAttributedString copyAttributedString = new FevAttributedString(copyString);
        return copyAttributedString.compress();
    }




    /**
     * Starts from the plain text and adds the map only to characters in start up to stop,
     * exclusive; characters outside that range come out with no attributes at all.
     */
    public FevAttributedString replaceMap(FevAttributeMap map, int start, int stop) {
        String s = getText().toString();
        AttributedString copyString = new AttributedString(s);
        AttributedCharacterIterator iterator = attributedString.getIterator();
        for (int i=start; i < stop; i++) {
            iterator.setIndex(i);
            copyString.addAttributes(map.getAttributeMap(), i, i + 1);
        }
        return new FevAttributedString(copyString).compress();
    }

    /**
     * Splitting at the end returns this instance paired with null rather than an empty second
     * part. Any other index copies characters before splitIndex into the first part and the rest
     * into the second, reindexing the second part from 0.
     */
    public FevPair<FevAttributedString,FevAttributedString> split(int splitIndex) {
        if (splitIndex == length()) {
            return new FevPair<FevAttributedString, FevAttributedString>(this, null);
        }
        FevString text = getText();
        FevString firstPart = text.substring(0, splitIndex);
        FevString secondPart = text.substring(splitIndex);
        AttributedString firstPartAttributedString = new AttributedString(firstPart.toString());
        AttributedString secondPartAttributedString = new AttributedString(secondPart.toString());
        AttributedCharacterIterator iterator = attributedString.getIterator();
        for (int i=0; i < splitIndex; i++) {
            iterator.setIndex(i);
            Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
            firstPartAttributedString.addAttributes(map, i, i + 1);
        }
        // Runs once per character of the second part; index i in the new string maps to i +
        // splitIndex in the original.
        for (int i=0; i < text.length() - firstPart.length(); i++) {
            iterator.setIndex(i + splitIndex);
            Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
            secondPartAttributedString.addAttributes(map, i, i + 1);
        }
        return new FevPair<FevAttributedString, FevAttributedString>(
                new FevAttributedString(firstPartAttributedString)
                , new FevAttributedString(secondPartAttributedString));
    }

    /**
     * Concatenates both texts and takes each character's attributes from whichever source it came
     * from; for indices at or past part1Length the appendix iterator is read at i minus that
     * length. The result is not compressed.
     */
    public FevAttributedString append(FevAttributedString appendix) {
        FevString part1Text = getText();
        FevString part2Text = appendix.getText();
        FevString pasted = part1Text.concat(part2Text);
        AttributedString pastedAttributedString = new AttributedString(pasted.toString());
        AttributedCharacterIterator iterator1 = getIterator();
        AttributedCharacterIterator iterator2 = appendix.getIterator();
        int part1Length = part1Text.length();
        for (int i = 0; i < pasted.length(); i++) {
            Map<AttributedCharacterIterator.Attribute, Object> map;
            if (i < part1Text.length()) {
                iterator1.setIndex(i);
                map = iterator1.getAttributes();
            } else {
                iterator2.setIndex(i - part1Length);
                map = iterator2.getAttributes();
            }
            try {
                pastedAttributedString.addAttributes(map, i, i+1);
            } catch (Exception e) {
                Log.fatalTextExceptionThrow("Exceptions adding attributes to appended string. %s", e);
            }
        }
        return new FevAttributedString(pastedAttributedString);
    }

    /**
     * Splits at the position and rejoins first part, inserted text and remaining part. When the
     * position equals length() the second part is null, so the result is simply this text followed
     * by insertionText.
     */
    public FevAttributedString insert(FevAttributedString insertionText, int insertionPosition) {
        FevPair<FevAttributedString,FevAttributedString> split = split(insertionPosition);
        FevAttributedString result;
        if (split.getFirst() == null) {
            result = insertionText;
        } else {
            result = split.getFirst().append(insertionText);
        }
        if (split.getSecond() != null) {
            result = result.append(split.getSecond());
        }
        return result;
    }

    /**
     * Removes replacementLength characters at the start index and inserts s there. Inserted
     * characters take attributeMap when given, otherwise the edit state's attributes. Characters
     * before the index keep their old attributes, and characters after the replaced section are
     * taken from the original starting at startReplacedmentIndex + replacementLength.
     */
    public FevAttributedString replaceString(FevString s, int startReplacedmentIndex, int replacementLength, FevMultiLineTextFieldEditState editState,  FevAttributeMap attributeMap) {
        FevAttributeMap attributesToBeApplied = null;
        // A non-empty insertion needs an edit state; an empty s with a null edit state is allowed,
        // covering pure deletion.
        if (editState == null && s.length() > 0) {
            Log.fatalTextExceptionThrow("Cannot have a null edit state with actual string to insert.");
        }
        if (editState != null) {
            attributesToBeApplied = editState.getAttributes();
        }
        if (attributeMap != null) {
            attributesToBeApplied = attributeMap;
        }
        FevString currentText = getText();
        FevString updatedString;
        // Inserting at the very end skips removeSection and just concatenates.
        if (startReplacedmentIndex == currentText.length()) {
            updatedString = currentText.concat(s);
        } else {
            updatedString = currentText.removeSection(startReplacedmentIndex, replacementLength);
            updatedString = updatedString.insertString(s, startReplacedmentIndex);

        }
        AttributedString updatedAttributedString = new AttributedString(updatedString.toString());

        // Empty result: nothing to attribute, so a plain empty AttributedString is returned.
        if (updatedString.length() == 0) {
            return new FevAttributedString(updatedAttributedString);
        }

        AttributedCharacterIterator iterator = getIterator();
        int originalStringIndex = startReplacedmentIndex + replacementLength;
        // Only covers indices present in both the old and the new text; characters beyond the old
        // length are handled by the second loop.
        for (int i = 0; i < iterator.getEndIndex() && i < updatedString.length(); i++) {
            if (i < startReplacedmentIndex) {
                iterator.setIndex(i);
                Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
                updatedAttributedString.addAttributes(map, i, i + 1);
            } else if (startReplacedmentIndex <= i && i < startReplacedmentIndex + s.length()) {
                if (attributesToBeApplied == null) {
                    Log.fatalTextExceptionThrow("Attributes to be applied cannot be null if text is being inserted.");
                }
                try {
                    updatedAttributedString.addAttributes(attributesToBeApplied.getAttributeMap(), i, i + 1);
                } catch (Exception e) {
                    Log.fatalTextExceptionThrow("Exception adding attributes: %s", e);
                }
            } else {
                // Walks the original forward from just past the replaced section, one old
                // character per new character.
                iterator.setIndex(originalStringIndex++);
                Map<AttributedCharacterIterator.Attribute,Object> map = iterator.getAttributes();
                try {
                    updatedAttributedString.addAttributes(map, i, i + 1);
                } catch (Exception e) {
                    Log.fatalTextExceptionThrow("Exception adding attriubtes: %s", e);
                }
            }

        }

        // Positive only when the text grew. For example, inserting "XY" at 1 in "abc" with
        // replacementLength 0 gives "aXYbc": old length 3, new length 5, so 2 characters were
        // added. Indices 3 and 4 then read the original at 1 and 2, which are 'b' and 'c'.
        int numberAddedCharacters = updatedString.length() - iterator.getEndIndex();
        for (int i = iterator.getEndIndex(); i < updatedString.length(); i++) {
            try {
                // A negative offset falls back to the edit state's attributes.
                int iteratorIndex = i - numberAddedCharacters;
                if (iteratorIndex < 0) {
                    FevAttributeMap map = editState.getAttributes();
                    updatedAttributedString.addAttributes(map.getAttributeMap(), i, i + 1);
                } else {
                    iterator.setIndex(i - numberAddedCharacters);
                    // Indices still inside the inserted text take the applied attributes instead
                    // of the shifted original ones.
                    if (i < startReplacedmentIndex + s.length()) {
                        updatedAttributedString.addAttributes(attributesToBeApplied.getAttributeMap(), i, i + 1);
                    } else {
                        updatedAttributedString.addAttributes(iterator.getAttributes(), i, i + 1);
                    }
                }
            } catch (Exception e) {
                Log.fatalTextExceptionThrow("Exception adding attriubtes of added characters: %s", e);
            }
        }
        return new FevAttributedString(updatedAttributedString);
    }

    /**
     * Leaves this instance unchanged; the copy receives the spec's display font attributes under
     * the report override rules, so posture, weight and underline stay as they were.
     */
    public FevAttributedString getCopyUpdatedToMatchReportFormatSpec(FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec) {
        FevAttributedString copy = copy();
        FevAttributeMap attributeMap = noteTextBlockTermReportFormatSpec.getDisplayFont().getAttributeObjectMap();
        copy = copy.addReportOverrideAttributes(attributeMap);
        return copy;
    }

    /**
     * Returns null when beginIndex equals length(), because split then has no second part. An
     * endIndex equal to length() returns the whole tail, since the inner split at the end returns
     * that tail itself.
     */
    public FevAttributedString extractRange(int beginIndex, int endIndex) {
        FevPair<FevAttributedString,FevAttributedString> split = split(beginIndex);
        FevAttributedString withoutFirstPart = split.getSecond();
        if (withoutFirstPart == null) {
            return null;
        }
        FevPair<FevAttributedString,FevAttributedString> split2 = withoutFirstPart.split(endIndex - beginIndex);
        return split2.getFirst();
    }

    /**
     * Style options are 0 for bold weight, 1 for underline and 2 for oblique posture, applied to
     * start up to stop, exclusive, on a copy. Turning underline off stores null as its value
     * instead of removing the key. Any other option logs fatal and returns null.
     */
    public FevAttributedString setStyle(int styleOption, boolean on, int start, int stop) {
        FevAttributedString copy = copy();
        AttributedString updatedAttributedString = copy.attributedString;
        switch (styleOption) {
            case 0: // bold
                if (on) {
                    updatedAttributedString.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, start, stop);
                } else {
                    updatedAttributedString.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR, start, stop);
                }
                break;
            case 1: // underlined
                if (on) {
                    updatedAttributedString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, start, stop);
                } else {
                    updatedAttributedString.addAttribute(TextAttribute.UNDERLINE, null, start, stop);
                }

                break;
            case 2: // italic
                if (on) {
                    updatedAttributedString.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, start, stop);
                } else {
                    updatedAttributedString.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR, start, stop);
                }
                break;

            default:
                Log.fatal("Unknown style constant: %d", styleOption);
                return null;
        }
        return copy.compress();
    }

    /**
     * Scans characters and starts a new run whenever a character's FevAttributeMap is not equal to
     * the previous run's map. It then rebuilds the string with one addAttributes call per run. For
     * example, maps A,A,B,B,B give run starts 0 and 2, so A covers 0 to 2 and B covers 2 to 5.
     * Strings of 0 or 1 characters are returned as they are.
     */
    public FevAttributedString compress() {
        if (length() <= 1) {
            return this;
        }
        AttributedCharacterIterator attributedCharacterIterator = attributedString.getIterator();
        ArrayList<Integer> runStarts = new ArrayList<Integer>();
        ArrayList<FevAttributeMap> maps = new ArrayList<FevAttributeMap>();
        runStarts.add(0);
        FevAttributeMap firstMap = new FevAttributeMap(attributedCharacterIterator.getAttributes(), 0);
        maps.add(firstMap);
        for (int i=1; i < attributedCharacterIterator.getEndIndex(); i++) {
            attributedCharacterIterator.setIndex(i);
            FevAttributeMap map = new FevAttributeMap(attributedCharacterIterator.getAttributes(), i);
            if (!map.equals(maps.get(maps.size()-1))) {
                runStarts.add(i);
                maps.add(map);
            }
        }
        AttributedString attributedString = new AttributedString(toString());
        for (int i = 0; i < runStarts.size(); i++) {
            int startIndex = runStarts.get(i);
            int endIndex;
            if (i < runStarts.size()-1) {
                endIndex = runStarts.get(i+1);
            } else {
                // The last run extends to the end of the text.
                endIndex = toString().length();
            }
            attributedString.addAttributes(maps.get(i).getAttributeMap(), startIndex, endIndex);
        }
        return new FevAttributedString(attributedString);
    }

    /**
     * Walks runs with getRunLimit, which reports where the attribute values next change,
     * collecting each run's map and its text. An empty string yields a run limit equal to the
     * start of 0, so both lists come back empty.
     */
    private FevPair<ArrayList<FevAttributeMap>,ArrayList<String>> getMapsAndRuns() {
        AttributedCharacterIterator attributedCharacterIterator = attributedString.getIterator();
        ArrayList<FevAttributeMap> maps = new ArrayList<FevAttributeMap>();
        ArrayList<String> runs = new ArrayList<String>();
        boolean finished = false;
        StringBuilder sb = new StringBuilder();
        int startOfRun = 0;
        int mapIndex = 0;
        while (!finished) {
            int endOfRun = attributedCharacterIterator.getRunLimit();
            if (endOfRun == startOfRun) {
                break;
            }
            Map<AttributedCharacterIterator.Attribute,Object> attributeObjectMap = attributedCharacterIterator.getAttributes();
            maps.add(new FevAttributeMap(attributeObjectMap,mapIndex++));
            for (int i=startOfRun; i < endOfRun; i++) {
                sb.append(attributedCharacterIterator.setIndex(i));
            }
            runs.add(sb.toString());
            sb = new StringBuilder();
            startOfRun = endOfRun;
            // Stops once the run reaches the end index; moving the iterator there would not start
            // another run.
            if (endOfRun >= attributedCharacterIterator.getEndIndex()) {
                break;
            }
            attributedCharacterIterator.setIndex(endOfRun);
        }
        return new FevPair<ArrayList<FevAttributeMap>, ArrayList<String>>(maps,runs);
    }

    /**
     * Layout is the version byte, a start marker, the run count, each run's text, each run's map
     * in the same order, and an end marker. read_V0 expects exactly this order.
     */
    @Override
    public void write(FevOutputStream out) throws FevStreamException {
        FevPair<ArrayList<FevAttributeMap>, ArrayList<String>> mapsAndRuns = getMapsAndRuns();
        ArrayList<FevAttributeMap> maps = mapsAndRuns.getFirst();
        ArrayList<String> runs = mapsAndRuns.getSecond();
        out.writeByte(version);
        out.writeMarker((short) 12010);
        int numberRuns = runs.size();
        out.writeInt(numberRuns);
        for (String run : runs) {
            out.writeString(run);
        }
        for (int i = 0; i < maps.size(); i++) {
            FevAttributeMap map = maps.get(i);
            map.write(out);
        }
        out.writeMarker((short) 12011);
    }

    /**
     * Only version 0 is known; any other version byte is logged as fatal and nothing further is
     * read.
     */
    @Override
    public void read(FevInputStream in) throws FevStreamException {
        byte version = in.readByte();
        switch (version) {
            case 0:
                read_V0(in);
                break;
            default:
                Log.fatal("Unknown version %d reading FevAttributedString", version);
        }
        version = CURRENT_VERSION;
    }
    /**
     * Reads the whole text first, because the maps follow all run strings in the stream. Each map
     * is then applied from the running end of the previous run. For example, runs "ab" and "c" put
     * map 0 on 0 to 2 and map 1 on 2 to 3.
     */
    public void read_V0(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 12010);
        ArrayList<String> runs = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        ArrayList<FevAttributeMap> maps = new ArrayList<FevAttributeMap>();
        int numberRuns = in.readInt();
        for (int i = 0; i < numberRuns; i++) {
            String run = in.readString();
            runs.add(run);
            sb.append(run);
        }
        String text = sb.toString();
        for (int i = 0; i < numberRuns; i++) {
            FevAttributeMap map = new FevAttributeMap(in, i);
            maps.add(map);
        }
        if (maps.size() != runs.size()) {
            Log.fatal("Number of maps: %d Differs from number of runs:%d", maps.size(), runs.size());
        }
        in.readMarker((short) 12011);
        this.attributedString = new AttributedString(text);
        int beginIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < maps.size(); i++) {
            FevAttributeMap map = maps.get(i);
            endIndex += runs.get(i).length();
            attributedString.addAttributes(map.getAttributeMap(), beginIndex, endIndex);
            beginIndex = endIndex;
        }
    }

    /**
     * Builds the instance directly from a stream; attributedString is only assigned once read_V0
     * runs.
     */
    public FevAttributedString(FevInputStream in) throws FevStreamException {
        read(in);
    }

    /**
     * Returns only the characters, without attributes; compress relies on it to rebuild the text.
     */
    @Override
    public String toString() {
        return getText().toString();
    }
}
