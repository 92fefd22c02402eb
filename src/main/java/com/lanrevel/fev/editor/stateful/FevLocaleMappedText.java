/*
 * Maps locales to plain FevString values with a per-locale lock flag. Updates through
 * addLocaleText and lockText are copy-on-write and return new instances. getText first tries the
 * exact locale, then falls back to any entry with the same language and rebinds the result to the
 * requested locale. The emptiness checks share one rule (non-null, not the NOT_ENTERED_STRING
 * placeholder, has characters) and differ in whether whitespace counts. The stream format is a
 * marker, a version byte, the text map, the lock map and an end marker; version 0 streams lack the
 * lock map. JSON keeps only the language and the text.
 */
package com.lanrevel.fev.editor.stateful;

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

public class FevLocaleMappedText extends FevObject implements FevStreamable {
    private static final byte CURRENT_VERSION = (byte) 1;
    /**
     * Starts at the current version, so write on a fresh object emits the version 1 layout.
     */
    private byte version = CURRENT_VERSION;
    private HashMap<FevLocale, FevString> localeMap = new HashMap();
    private HashMap<FevLocale, Boolean> localeLockingFlags = new HashMap();

    public FevLocaleMappedText(FevInputStream istr) throws FevStreamException {
        read(istr);
    }

    /**
     * The exact-key lookup comes first, using FevLocale equality.
     */
    public FevString getText(FevLocale locale) {
        FevString text = this.localeMap.get(locale);
        if (text == null) {
            // Fall back to any entry with the same language
            Iterator localeIterator = this.localeMap.keySet().iterator();
            // The loop has no break, so when several keys share the language, the last one in
            // HashMap order wins. For example, asking for fr_FR when only fr_CA is stored returns
            // fr_CA's text copied with locale fr_FR. Returns null if no language matches.
            while (localeIterator.hasNext()) {
                FevLocale probeLocale = (FevLocale) localeIterator.next();
                if (probeLocale.getLanguage().equals(locale.getLanguage())) {
                    text = this.localeMap.get(probeLocale);
                    text = text.getCopyWithUpdatedLocale(locale);
                }
            }
        }
        return text;
    }

    /**
     * Does not trim, so a whitespace-only text such as "  " counts here but not in hasData.
     */
    public boolean hasEnteredCharacters() {
        for (FevLocale locale : this.localeMap.keySet()) {
            FevString localeText = this.localeMap.get(locale);
            if (localeText != null && !localeText.equals(FevString.NOT_ENTERED_STRING) && localeText.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasData() {
        for (FevLocale locale : this.localeMap.keySet()) {
            FevString localeText = this.localeMap.get(locale);
            if (localeText != null && !localeText.equals(FevString.NOT_ENTERED_STRING) && localeText.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact-key lookup only, with no language fallback, unlike getText.
     */
    public boolean hasData(FevLocale locale) {
        FevString localeText = this.localeMap.get(locale);
        return localeText != null && !localeText.equals(FevString.NOT_ENTERED_STRING) && localeText.trim().length() > 0;
    }

    /**
     * Uses HashMap iteration order and returns the result of getCopyWithUpdatedLocale bound to the
     * matching key. Whitespace-only text qualifies. Returns null when nothing does.
     */
    public FevString getFirstEnteredText() {
        for (FevLocale locale : this.localeMap.keySet()) {
            FevString localeText = this.localeMap.get(locale);
            if (localeText != null && !localeText.equals(FevString.NOT_ENTERED_STRING) && localeText.length() > 0) {
                localeText = localeText.getCopyWithUpdatedLocale(locale);
                return localeText;
            }
        }
        return null;
    }

    /**
     * Relies on the field initializers, which give version 1 and two empty maps.
     */
    public FevLocaleMappedText() {
    }

    /**
     * Produces "locale=text:" for each entry, with texts over 10 characters cut to 10 plus "...";
     * for example, "Hello world!" becomes "Hello worl...".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (FevLocale locale : this.localeMap.keySet()) {
            sb.append(locale);
            sb.append("=");
            FevString text = this.localeMap.get(locale);
            if (text.length() > 10) {
                text = text.substring(0, 10).concat(new String[]{"..."});
            }
            sb.append(text);
            sb.append(":");
        }
        return sb.toString();
    }

    public FevLocaleMappedText addLocaleText(FevLocale locale, FevString text) {
        FevLocaleMappedText copy = copy();
        // Drop any existing entry for the same language before adding the new one
        for (FevLocale mappedLocale : copy.localeMap.keySet()) {
            if (mappedLocale.languageEquals(locale)) {
                copy.localeMap.remove(mappedLocale);
                // The loop stops right after remove, because continuing over keySet after a
                // structural change would throw ConcurrentModificationException. At most one
                // same-language key is replaced.
                break;
            }
        }
        copy.localeMap.put(locale, text);
        return copy;
    }

    public boolean isLocked(FevLocale locale) {
        Boolean lockingBooleanObject = this.localeLockingFlags.get(locale);
        return lockingBooleanObject != null && lockingBooleanObject.booleanValue();
    }

    // Returns whether the lock state changed, together with the resulting object
    public FevPair<Boolean, FevLocaleMappedText> lockText(FevLocale locale, boolean lockedState) {
        Boolean lockingBooleanObject = this.localeLockingFlags.get(locale);
        // Unlocking a locale that was never flagged is a no-op that returns this with false.
        if (lockingBooleanObject == null && !lockedState) {
            return new FevPair(Boolean.valueOf(false), this);
        }
        boolean currentLockState = false;
        if (lockingBooleanObject != null) {
            currentLockState = lockingBooleanObject.booleanValue();
        }
        // The requested state matches the current one, so nothing changes.
        if ((currentLockState && lockedState) || (!currentLockState && !lockedState)) {
            return new FevPair(Boolean.valueOf(false), this);
        }
        // The new flag lives only on the returned copy. Unlocked to locked yields (true, copy)
        // while this stays unlocked.
        FevLocaleMappedText copy = copy();
        copy.localeLockingFlags.put(locale, Boolean.valueOf(lockedState));
        return new FevPair(Boolean.valueOf(true), copy);
    }

    public FevLocaleMappedText copy() {
        FevLocaleMappedText copy = new FevLocaleMappedText();
        copy.copyData(this);
        return copy;
    }

    /**
     * The FevString values are put into the new map by reference, not copied. The lock map is
     * rebuilt as a new HashMap with the same entries.
     */
    private void copyData(FevLocaleMappedText source) {
        this.localeMap = new HashMap();
        for (FevLocale locale : source.localeMap.keySet()) {
            FevString text = source.localeMap.get(locale);
            this.localeMap.put(locale, text);
        }
        this.localeLockingFlags = new HashMap(source.localeLockingFlags);
    }

    public void write(FevOutputStream ostr) throws FevStreamException {
        ostr.writeMarker((short) 12010);
        // Writes the field directly, and it is always CURRENT_VERSION after construction or read.
        ostr.writeByte(this.version);
        ostr.writeInt(this.localeMap.size());
        for (FevLocale locale : this.localeMap.keySet()) {
            locale.write(ostr);
            this.localeMap.get(locale).write(ostr);
        }
        // The lock section follows the texts, matching the order read_V1 expects.
        int numberLocales = this.localeLockingFlags.size();
        ostr.writeInt(numberLocales);
        for (FevLocale locale : this.localeLockingFlags.keySet()) {
            locale.write(ostr);
            ostr.writeBoolean(this.localeLockingFlags.get(locale).booleanValue());
        }
        ostr.writeMarker((short) 12011);
    }

    public void read(FevInputStream istr) throws FevStreamException {
        istr.readMarker((short) 12010);
        byte streamedVersion = istr.readByte();
        switch (streamedVersion) {
            case (byte) 0:
                read_V0(istr);
                break;
            case (byte) 1:
                read_V1(istr);
                break;
            default:
                Log.fatal("Unknown version: %d", Byte.valueOf(streamedVersion));
                break;
        }
        istr.readMarker((short) 12011);
        // Any successfully read stream, including version 0, is marked current, so rewriting it
        // upgrades the layout.
        this.version = CURRENT_VERSION;
    }

    /**
     * No lock section exists in this layout, so the lock map keeps its prior contents, empty for a
     * stream-constructed object.
     */
    public void read_V0(FevInputStream istr) throws FevStreamException {
        this.localeMap = new HashMap();
        int numberLocales = istr.readInt();
        for (int i = 0; i < numberLocales; i++) {
            FevLocale locale = new FevLocale(istr);
            FevString string = FevString.constructFevStringFromInputStream(istr);
            this.localeMap.put(locale, string);
        }
    }

    /**
     * Both maps are replaced by fresh ones, so earlier contents are discarded.
     */
    public void read_V1(FevInputStream istr) throws FevStreamException {
        this.localeMap = new HashMap();
        int numberLocales = istr.readInt();
        for (int i = 0; i < numberLocales; i++) {
            FevLocale locale = new FevLocale(istr);
            FevString string = FevString.constructFevStringFromInputStream(istr);
            this.localeMap.put(locale, string);
        }
        this.localeLockingFlags = new HashMap();
        numberLocales = istr.readInt();
        for (int i = 0; i < numberLocales; i++) {
            FevLocale locale = new FevLocale(istr);
            this.localeLockingFlags.put(locale, Boolean.valueOf(istr.readBoolean()));
        }
    }

    public FevJSONObjectValue encodeToJSON() {
        FevJSONObjectValue jsonObject = new FevJSONObjectValue();
        for (FevLocale locale : this.localeMap.keySet()) {
            // Keys are language codes only, so country variants and lock flags are not encoded.
            jsonObject.add(locale.getLanguage(), this.localeMap.get(locale));
        }
        return jsonObject;
    }

    /**
     * Each name becomes a language-only Locale. Adding through addLocaleText means an entry
     * replaces any earlier one with the same language, and each entry copies the whole map.
     */
    public static FevLocaleMappedText decodeFromJSON(FevJSONObjectValue jsonObject) {
        FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
        Iterator nameIterator = jsonObject.getNames().iterator();
        while (nameIterator.hasNext()) {
            String languageName = (String) nameIterator.next();
            String translation = jsonObject.getStringValue(languageName);
            localeMappedText = localeMappedText.addLocaleText(new FevLocale(new Locale(languageName)), new FevString(translation));
        }
        return localeMappedText;
    }
}
