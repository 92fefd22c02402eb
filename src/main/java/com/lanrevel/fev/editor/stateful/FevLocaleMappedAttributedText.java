/*
 * Holds one attributed text per locale plus a per-locale lock flag. Most changes are
 * copy-on-write: putAttributedText, lockText and getCopyWithUpdatedWidth return a new instance and
 * leave this one as it was. getAttributedText matches on language only, while hasData and isLocked
 * look up the exact locale key. write emits an opening marker, a version byte, the text map, the
 * lock map and a closing marker. read accepts version 0 (texts only) and version 1 (texts and
 * locks), and JSON keeps only each entry's language and plain text.
 */
package com.lanrevel.fev.editor.stateful;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class FevLocaleMappedAttributedText extends FevObject implements FevStreamable {
    /**
     * This is the layout read_V1 parses and write emits, and read always resets the in-memory
     * version to it.
     */
    private static final byte CURRENT_VERSION = (byte) 1;
    private byte version;
    private HashMap<FevLocale, FevAttributedText> localeMap = new HashMap();
    private HashMap<FevLocale, Boolean> localeLockingFlags = new HashMap();

    public byte getVersion() {
        return this.version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public FevLocaleMappedAttributedText() {
        setVersion(CURRENT_VERSION);
    }

    /**
     * Scans the keys and returns the first one whose language equals the argument's. If read
     * loaded two keys with the same language, HashMap iteration order decides which one wins.
     * Returns null when nothing matches.
     */
    public FevAttributedText getAttributedText(FevLocale locale) {
        for (FevLocale mappedLocale : this.localeMap.keySet()) {
            if (mappedLocale.languageEquals(locale)) {
                return this.localeMap.get(mappedLocale);
            }
        }
        return null;
    }

    public FevLocaleMappedAttributedText putAttributedText(FevLocale locale, FevAttributedText attributedText) {
        FevLocaleMappedAttributedText copy = copy();
        // Drop any existing entry for the same language before adding the new one
        for (FevLocale mappedLocale : copy.localeMap.keySet()) {
            if (mappedLocale.languageEquals(locale)) {
                copy.localeMap.remove(mappedLocale);
                // The loop must stop right after remove, because iterating keySet after a
                // structural change throws ConcurrentModificationException. Only one same-language
                // key is dropped.
                break;
            }
        }
        // The new locale becomes the key, so putting en_GB over an existing en_US leaves only
        // en_GB.
        copy.localeMap.put(locale, attributedText);
        return copy;
    }

    public FevLocaleMappedAttributedText getCopyWithUpdatedWidth(int newWidth) {
        FevLocaleMappedAttributedText copy = new FevLocaleMappedAttributedText();
        copy.localeMap = new HashMap();
        // Each text is replaced by its own width-adjusted copy under the same locale key.
        for (FevLocale locale : this.localeMap.keySet()) {
            FevAttributedText attributedText = this.localeMap.get(locale);
            attributedText = attributedText.getCopyWithUpdatedWidth(newWidth);
            copy.localeMap.put(locale, attributedText);
        }
        return copy;
    }

    /**
     * Uses HashMap iteration order, so "first" is not insertion order. setLocale is applied to the
     * stored instance itself, and that live object is returned. Returns null for an empty map or
     * when every text is empty.
     */
    public FevAttributedText getFirstNonEmptyText() {
        for (FevLocale locale : this.localeMap.keySet()) {
            FevAttributedText attributedText = this.localeMap.get(locale);
            if (!attributedText.isEmpty()) {
                attributedText.setLocale(locale);
                return attributedText;
            }
        }
        return null;
    }

    public boolean hasData(FevLocale locale) {
        FevAttributedText localeText = this.localeMap.get(locale);
        if (localeText == null) {
            return false;
        }
        FevString localizedText = localeText.getText();
        // A text counts as data only if it is non-null, is not the NOT_ENTERED_STRING placeholder,
        // and is non-blank after trim; for example, "  " gives false.
        return (localizedText == null || localizedText.equals(FevString.NOT_ENTERED_STRING) || localizedText.trim().length() <= 0) ? false : true;
    }

    public boolean isLocked(FevLocale locale) {
        Boolean lockingBooleanObject = this.localeLockingFlags.get(locale);
        // A locale with no flag counts as unlocked.
        return lockingBooleanObject != null && lockingBooleanObject.booleanValue();
    }

    // Returns whether the lock state changed, together with the resulting object
    public FevPair<Boolean, FevLocaleMappedAttributedText> lockText(FevLocale locale, boolean lockedState) {
        Boolean lockingBooleanObject = this.localeLockingFlags.get(locale);
        // Unlocking a locale that was never flagged changes nothing, so this is returned with
        // false.
        if (lockingBooleanObject == null && !lockedState) {
            return new FevPair(Boolean.valueOf(false), this);
        }
        boolean currentLockState = false;
        if (lockingBooleanObject != null) {
            currentLockState = lockingBooleanObject.booleanValue();
        }
        // The requested state equals the current one, for example locked and asked to lock.
        if ((currentLockState && lockedState) || (!currentLockState && !lockedState)) {
            return new FevPair(Boolean.valueOf(false), this);
        }
        // Only the copy carries the new flag, so callers must keep the returned object. Going from
        // unlocked to locked returns (true, copy).
        FevLocaleMappedAttributedText copy = copy();
        copy.localeLockingFlags.put(locale, Boolean.valueOf(lockedState));
        return new FevPair(Boolean.valueOf(true), copy);
    }

    public FevLocaleMappedAttributedText copy() {
        FevLocaleMappedAttributedText copy = new FevLocaleMappedAttributedText();
        copy.copyData(this);
        return copy;
    }

    /**
     * Deep-copies each attributed text via copy() but shares the locale keys. The lock map is a
     * new HashMap holding the same Boolean values. Both fields are replaced, not merged.
     */
    private void copyData(FevLocaleMappedAttributedText source) {
        this.localeMap = new HashMap();
        for (FevLocale locale : source.localeMap.keySet()) {
            FevAttributedText attributedText = source.localeMap.get(locale);
            this.localeMap.put(locale, attributedText.copy());
        }
        this.localeLockingFlags = new HashMap(source.localeLockingFlags);
    }

    public void write(FevOutputStream ostr) throws FevStreamException {
        // The opening marker 12010 and closing marker 12011 must match the values read checks.
        ostr.writeMarker((short) 12010);
        ostr.writeByte(getVersion());
        int numberLocales = this.localeMap.size();
        // Each count precedes its entries so read_V1 knows how many pairs to loop over.
        ostr.writeInt(numberLocales);
        for (FevLocale locale : this.localeMap.keySet()) {
            locale.write(ostr);
            this.localeMap.get(locale).write(ostr);
        }
        numberLocales = this.localeLockingFlags.size();
        ostr.writeInt(numberLocales);
        for (FevLocale locale : this.localeLockingFlags.keySet()) {
            locale.write(ostr);
            ostr.writeBoolean(this.localeLockingFlags.get(locale).booleanValue());
        }
        ostr.writeMarker((short) 12011);
    }

    public void read(FevInputStream istr) throws FevStreamException {
        istr.readMarker((short) 12010);
        byte streamVersion = istr.readByte();
        switch (streamVersion) {
            case (byte) 0:
                read_V0(istr);
                break;
            case (byte) 1:
                read_V1(istr);
                break;
            default:
                Log.fatal("Unknown version: %d", Byte.valueOf(streamVersion));
                break;
        }
        istr.readMarker((short) 12011);
        // Even after a version 0 read, the object is marked current, so a later write uses the
        // version 1 layout.
        setVersion((byte) 1);
    }

    /**
     * Lock flags are not in this layout. localeLockingFlags keeps what it held, which for a
     * stream-constructed object is the empty initial map.
     */
    public void read_V0(FevInputStream istr) throws FevStreamException {
        this.localeMap = new HashMap();
        int numberLocales = istr.readInt();
        for (int i = 0; i < numberLocales; i++) {
            FevLocale locale = new FevLocale(istr);
            FevAttributedText attributedText = new FevAttributedText(istr);
            this.localeMap.put(locale, attributedText);
        }
    }

    public void read_V1(FevInputStream istr) throws FevStreamException {
        this.localeMap = new HashMap();
        int numberLocales = istr.readInt();
        for (int i = 0; i < numberLocales; i++) {
            FevLocale locale = new FevLocale(istr);
            FevAttributedText attributedText = new FevAttributedText(istr);
            this.localeMap.put(locale, attributedText);
        }
        this.localeLockingFlags = new HashMap();
        numberLocales = istr.readInt();
        for (int i = 0; i < numberLocales; i++) {
            FevLocale locale = new FevLocale(istr);
            this.localeLockingFlags.put(locale, Boolean.valueOf(istr.readBoolean()));
        }
    }

    /**
     * Field initializers run before read, so the maps exist if a version 0 stream skips the lock
     * section.
     */
    public FevLocaleMappedAttributedText(FevInputStream istr) throws FevStreamException {
        read(istr);
    }

    public FevJSONObjectValue encodeToJSON() {
        FevJSONObjectValue jsonObject = new FevJSONObjectValue();
        for (FevLocale locale : this.localeMap.keySet()) {
            // Only the language and the plain text are written, so country, text attributes and
            // lock flags are lost in JSON.
            jsonObject.add(locale.getLanguage(), this.localeMap.get(locale).getText());
        }
        return jsonObject;
    }

    /**
     * Each JSON name becomes a language-only Locale, and its text is built with the given font and
     * width. Because putAttributedText copies the whole object each time, decoding n entries makes
     * n full copies.
     */
    public static FevLocaleMappedAttributedText decodeFromJSON(FevJSONObjectValue jsonObject, FevFont font, int width) {
        FevLocaleMappedAttributedText localeMappedText = new FevLocaleMappedAttributedText();
        Iterator nameIterator = jsonObject.getNames().iterator();
        while (nameIterator.hasNext()) {
            String languageName = (String) nameIterator.next();
            String translation = jsonObject.getStringValue(languageName);
            localeMappedText = localeMappedText.putAttributedText(new FevLocale(new Locale(languageName)), new FevAttributedText(new FevString(translation), font, width));
        }
        return localeMappedText;
    }
}
