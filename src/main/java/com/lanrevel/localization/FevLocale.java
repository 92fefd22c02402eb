/*
 * Wraps a java.util.Locale and adds a format version byte, equality based on language and country,
 * a caret-separated text form, a binary stream form, and static lookups into a built-in table of
 * language names and writing directions. Instances come from the static factories, the public
 * constructors, decodeFromString, or the stream constructor. decodeFromString and encodeToString
 * undo each other as long as no part contains '^'. write and read must use the same order: start
 * marker, version byte, language, country, variant, end marker. The language table is scanned by
 * prefix on every lookup, and the matching entry is split on tabs to get the English name, the
 * native name or the direction.
 */
package com.lanrevel.localization;

import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary2;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds one Locale plus the version byte used when streaming it. Equality, hash, names and the
 * text and stream forms are all derived from that Locale's language, country and variant.
 */
public class FevLocale extends FevObject implements FevStreamable {
   /**
    * Only a language is given, so country and variant are empty. Locale's constructor lowercases
    * the language, so "DE" and "de" give equal instances.
    */
   public static FevLocale getLocaleForLanguage(String language) {
      Locale locale = new Locale(language);
      return new FevLocale(locale);
   }

   /**
    * Wraps the JVM default locale as it is at the moment of the call. If the default changes
    * later, instances already built keep the old locale and only later calls see the new one.
    */
   public static FevLocale getPlatformDefault() {
      return new FevLocale(Locale.getDefault());
   }

   /**
    * Returns the locale held by the dictionary id object as it stands. No new instance is built
    * here.
    */
   public static FevLocale getUSEnglish() {
      return FevDictionary2.DICTIONARY_ID.getLocale();
   }

   /**
    * Shared root instance built through the private constructor, so its version is set but no
    * Locale is assigned to it.
    */
   public static final FevLocale FORMEVER_ROOT_LOCALE = new FevLocale();

   // The shared root locale is the only one flagged as root.
   static {
      FORMEVER_ROOT_LOCALE.root = true;
   }

   /**
    * The wrapped locale. Every getter, toString and the stream form read it, and equality depends
    * on its language and country. It is set by the public constructors or by read_V0.
    */
   private Locale locale;

   /**
    * Both public Locale-based constructors chain through here, so every instance they create
    * starts with version equal to CURRENT_VERSION.
    */
   private FevLocale() {
      super();

      version = CURRENT_VERSION;
   }

   public FevLocale(Locale locale) {
      this();

      this.locale = locale;
   }

   /**
    * Locale's constructor lowercases the language and uppercases the country. For example, ("EN",
    * "us", "") gives language "en" and country "US".
    */
   public FevLocale(String language, String country, String variant) {
      this();

      this.locale = new Locale(language, country, variant);
   }

   /**
    * The only version that read has a reader for. It is written as a single byte right after the
    * start marker.
    */
   private static final byte CURRENT_VERSION = 0;
   /**
    * Set at construction and again at the end of each read. write emits whatever value this field
    * holds at the time.
    */
   private byte version;

   public byte getVersion() {
      return version;
   }

   /**
    * write streams whatever value is set here. read's switch handles only 0 and sends every other
    * byte to Log.fatal.
    */
   public void setVersion(byte version) {
      this.version = version;
   }

   private boolean root;

   //// Senior Locale ///////////////////////////////////////////////////////
   private FevLocale seniorLocale;

   //// Tone ///////////////////////////////////////////////////////
   private FevString tone;

   //// Region Type and ID ///////////////////////////////////////////////////////
   private FevString regionTypeAndID;

   //// Fiscal Jurisdiction Type and ID ///////////////////////////////////////////////////////
   private FevString fiscalJurisdictionTypeAndID;

   //// Business Type ///////////////////////////////////////////////////////
   private FevString businessType;

   /**
    * Uses Locale's underscore form, for example "de_CH" for language "de" and country "CH". A
    * non-empty variant is appended after another underscore. toString returns the same text.
    */
   public String getDictionaryName() {
      return locale.toString();
   }

   /**
    * Locale.getDisplayName renders the name in the JVM default locale, so the title changes with
    * that default. getDisplayName returns the same text as a plain String.
    */
   public FevString getDictionaryTitle() {
      return new FevString(locale.getDisplayName());
   }

   /**
    * Combines the language hash times 31 with the country hash and leaves the variant out. This
    * matches equals, so any two equal instances always get the same hash.
    */
   @Override
   public int hashCode() {
      return getLanguage().hashCode() * 31 + getCountry().hashCode();
   }

   @Override
   public boolean equals(Object o) {
      // instanceof is false for null, so equals(null) returns false without a separate null check.
      if (!(o instanceof FevLocale)) {
         return false;
      }
      FevLocale comparee = (FevLocale) o;
      // Variant, version and the other fields play no part in equality. For example, decoding
      // "de^CH^1901" and "de^CH^" gives two instances that are equal.
      return comparee.getLanguage().equals(getLanguage()) && comparee.getCountry().equals(getCountry());
   }

   /**
    * Looser than equals because only the language is compared. For example, "de^CH^" and "de^AT^"
    * match here but are not equal under equals.
    */
   public boolean languageEquals(Object o) {
      if (!(o instanceof FevLocale)) {
         return false;
      }
      FevLocale comparee = (FevLocale) o;
      return comparee.getLanguage().equals(getLanguage());
   }

   /**
    * The name is rendered in the JVM default locale, so the same instance can give different text
    * on differently configured machines.
    */
   public String getDisplayName() {
      return locale.getDisplayName();
   }

   /**
    * The language name alone, rendered in the JVM default locale.
    */
   public String getDisplayLanguage() {
      return locale.getDisplayLanguage();
   }

   public String getLanguage() {
      return locale.getLanguage();
   }

   public String getCountry() {
      return locale.getCountry();
   }

   public String getVariant() {
      return locale.getVariant();
   }

   /**
    * Parses the text form produced by encodeToString back into language, country and variant, in
    * that field order.
    */
   public static FevLocale decodeFromString(FevString encodedLocale) {
      // split takes a regular expression, and an unescaped '^' would act as the start-of-input
      // anchor, so the escape is required. The limit of -1 also keeps trailing empty fields, so
      // "en^^" yields three fields where the default split would yield one.
      String[] parts = encodedLocale.toString().split("\\^", -1); // '^' will never be in locale.

      String country = "";
      String variant = "";
      // Empty fields are kept, so "en^^1901" gives language "en", an empty country and variant
      // "1901". A null argument fails on toString.
      String language = parts[0];
      // A single field leaves country and variant empty, two fill country only, and three or more
      // fill both and ignore any further fields. For example, "de^CH^1901" gives language
      // "de", country "CH" and variant "1901".
      if (parts.length > 1) {
         country = parts[1];
      }
      if (parts.length > 2) {
         variant = parts[2];
      }
      // Passing the parts through the Locale constructor normalises their case, so "EN^us^"
      // decodes to language "en" and country "US".
      return new FevLocale(language, country, variant);
   }

   public FevString encodeToString() {
      // Always writes two carets, even when parts are empty. For example, language "en", country
      // "US" and an empty variant give "en^US^", which decodeFromString splits back into the same
      // three parts.
      return new FevString(getLanguage() + "^" + getCountry() + "^" + getVariant());
   }

   @Override
   public void read(FevInputStream in) throws FevStreamException {
      // Consumes the start marker, which write emits before anything else. The version byte can
      // only be read after it.
      in.readMarker((short) 12010);

      // This local variable shadows the field. The field is changed only at the end of read, not
      // to the byte read here.
      byte version = in.readByte();
      switch (version) {
         case 0:
            read_V0(in);
            break;

         default:
            // Only version 0 has a reader. Any other byte goes to Log.fatal, and for that byte
            // read_V0 never consumes the three strings.
            Log.fatal("Unknown version: %d", version);
      }

      // Consumes the end marker that write emits after the variant, closing this object's part of
      // the stream.
      in.readMarker((short) 12011);

      // After reading, the field is set to CURRENT_VERSION rather than to the byte read, so a
      // later write tags the object with the current version.
      this.version = CURRENT_VERSION;
   }

   /**
    * Reads language, country and variant in the same order that write emits them. Changing one
    * side without the other would shift every field.
    */
   private void read_V0(FevInputStream in) throws FevStreamException {
      String language = in.readString();
      String country = in.readString();
      String variant = in.readString();

      // Rebuilds the Locale from the three strings. Its constructor normalises case just as it
      // does for the public constructors.
      locale = new Locale(language, country, variant);
   }

   @Override
   public void write(FevOutputStream out) throws FevStreamException {
      // Layout: start marker 12010, version byte, language, country and variant strings, then end
      // marker 12011. read consumes the same sequence.
      out.writeMarker((short) 12010);

      // The version comes from the field, but the three strings that follow always use the same
      // layout whatever its value.
      out.writeByte(version);

      out.writeString(locale.getLanguage());
      out.writeString(locale.getCountry());
      out.writeString(locale.getVariant());

      out.writeMarker((short) 12011);
   }

   /**
    * Does not chain to the private constructor. The version is set only by read's final
    * assignment, and the locale only by read_V0.
    */
   public FevLocale(FevInputStream in) throws FevStreamException {
      read(in);
   }

   @Override
   public String toString() {
      // Same underscore form as getDictionaryName, for example "de_CH".
      return locale.toString();
   }

   /**
    * Each entry is one string whose fields are separated by a space and a tab. The fields are: the
    * code, the English name, the direction ("ltr" or "rtl"), the native name, a reference, and on
    * some entries a further note. Lookups return the first entry that starts with the query, so
    * the order of entries matters. Entries after the Confused marker are searched like all the
    * others.
    */
   private static final String LANGUAGE_INFOS[] = new String[]{
      "aa \tAfar \tltr \tAfar \ten:Afar language",
      "ab \tAbkhazian \tltr \t\u0410\u04a7\u0441\u0443\u0430 \ten:Abkhazian language",
      "af \tAfrikaans \tltr \tAfrikaans \ten:Afrikaans language",
      "ak \tAkan \tltr \tAkana \ten:Akan language",
      "als \tAlemannic \tltr \tAlemannisch \ten:Alemannic language \ten:ISO 639-3: gsw (als is en:Tosk Albanian)",
      "am \tAmharic \tltr \t\u12a0\u121b\u122d\u129b \ten:Amharic language",
      "an \tAragonese \tltr \tAragon\u00e9s \ten:Aragonese language",
      "ang \tAnglo-Saxon / Old English \tltr \tEnglisc \ten:Anglo-Saxon language",
      "ar \tArabic \trtl \t\u0627\u0644\u0639\u0631\u0628\u064a\u0629 \ten:Arabic language",
      "arc \tAramaic \trtl \t\u0723\u0718\u072a\u072c \ten:Assyrian Neo-Aramaic language",
      "as \tAssamese \tltr \t\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be \ten:Assamese language",
      "ast \tAsturian \tltr \tAsturianu \ten:Asturian language",
      "av \tAvar \tltr \t\u0410\u0432\u0430\u0440 \ten:Avar language",
      "ay \tAymara \tltr \tAymar \ten:Aymara language",
      "az \tAzerbaijani \tltr \tAz\u0259rbaycanca / \u0622\u0630\u0631\u0628\u0627\u064a\u062c\u0627\u0646 \ten:Azerbaijani language",
      "ba \tBashkir \tltr \t\u0411\u0430\u0448\u04a1\u043e\u0440\u0442 \ten:Bashkir language",
      "bar \tBavarian \tltr \tBoarisch \ten:Bavarian language",
      "bat-smg \tSamogitian \tltr \t\u017demait\u0117\u0161ka \ten:Samogitian language \tISO 639-3: sgs",
      "bcl \tBikol \tltr \tBikol Central \ten:Bikol language \tISO: 639-2:bik (also known as Central Bicolano)",
      "be \tBelarusian \tltr \t\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0430\u044f \ten:Belarusian language",
      "be-x-old \tBelarusian (Tara\u0161kievica) \tltr \t\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0430\u044f (\u0442\u0430\u0440\u0430\u0448\u043a\u0435\u0432\u0456\u0446\u0430) \ten:Tara\u0161kievica",
      "bg \tBulgarian \tltr \t\u0411\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438 \tbg:\u0411\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438 \u0435\u0437\u0438\u043a",
      "bh \tBihari \tltr \t\u092d\u094b\u091c\u092a\u0941\u0930\u0940 \ten:Bihari language",
      "bi \tBislama \tltr \tBislama \ten:Bislama language",
      "bm \tBambara \tltr \tBamanankan \ten:Bambara language",
      "bn \tBengali \tltr \t\u09ac\u09be\u0982\u09b2\u09be \ten:Bengali languagev",
      "bo \tTibetan \tltr \t\u0f56\u0f7c\u0f51\u0f0b\u0f61\u0f72\u0f42 / Bod skad \ten:Tibetan language",
      "bpy \tBishnupriya Manipuri \tltr \t\u0987\u09ae\u09be\u09b0 \u09a0\u09be\u09b0/\u09ac\u09bf\u09b7\u09cd\u09a3\u09c1\u09aa\u09cd\u09b0\u09bf\u09af\u09bc\u09be \u09ae\u09a3\u09bf\u09aa\u09c1\u09b0\u09c0 \ten:Bishnupriya Manipuri language",
      "br \tBreton \tltr \tBrezhoneg \ten:Breton language",
      "bs \tBosnian \tltr \tBosanski \ten:Bosnian language",
      "bug \tBuginese \tltr \t\u1a05\u1a14 \u1a15\u1a18\u1a01\u1a17 / Basa Ugi \ten:Buginese language",
      "bxr \tBuriat (Russia) \tltr \t\u0411\u0443\u0440\u044f\u0430\u0434 \u0445\u044d\u043b\u044d\u043d \ten:Buryat language",
      "ca \tCatalan \tltr \tCatal\u00e0 \tca:Catal\u00e0",
      "cdo \tMin Dong Chinese \tltr \tM\u00ecng-d\u0115\u0324ng-ng\u1e73\u0304 / \u95a9\u6771\u8a9e \ten:Min Dong language",
      "ce \tChechen \tltr \t\u041d\u043e\u0445\u0447\u0438\u0439\u043d \ten:Chechen language",
      "ceb \tCebuano \tltr \tSinugboanong Binisaya \ten:Cebuano language",
      "ch \tChamorro \tltr \tChamoru \ten:Chamorro language",
      "cho \tChoctaw \tltr \tChoctaw \ten:Choctaw language",
      "chr \tCherokee \tltr \t\u13e3\u13b3\u13a9 \ten:Cherokee language",
      "chy \tCheyenne \tltr \tTsets\u00eahest\u00e2hese \ten:Cheyenne language",
      "co \tCorsican \tltr \tCorsu \ten:Corsican language",
      "cr \tCree \tltr \tNehiyaw \ten:Cree language",
      "cs \tCzech \tltr \t\u010cesky \tcs:\u010ce\u0161tina",
      "csb \tKashubian \tltr \tKasz\u00ebbsczi \ten:Kashubian language",
      "cu \tOld Church Slavonic / Old Bulgarian \tltr \t\u0441\u043b\u043e\u0432\u0463\u043d\u044c\u0441\u043a\u044a / slov\u011bn\u012dsk\u016d \ten:Old Church Slavonic",
      "cv \tChuvash \tltr \t\u0427\u0103\u0432\u0430\u0448 \ten:Chuvash language",
      "cy \tWelsh \tltr \tCymraeg \ten:Welsh language",
      "da \tDanish \tltr \tDansk \ten:da:Dansk (sprog)",
      "de \tGerman \tltr \tDeutsch \ten:de:Deutsche Sprache",
      "diq \tDimli \tltr \tZazaki \ten:diq:Zazaki",
      "dsb \tLower Sorbian \tltr \tDolnoserbski \ten:Lower Sorbian language",
      "dv \tDivehi \trtl \t\u078b\u07a8\u0788\u07ac\u0780\u07a8\u0784\u07a6\u0790\u07b0 \ten:Divehi language",
      "dz \tDzongkha \tltr \t\u0f47\u0f7c\u0f44\u0f0b\u0f41 \ten:Dzongkha language",
      "ee \tEwe \tltr \t\u0190\u028b\u025b \ten:Ewe language",
      "far \tFarsi \trtl \t\u0641\u0627\u0631\u0633\u06cc \ten:Farsi language",
      "el \tGreek \tltr \t\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac \tel:\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae \u03b3\u03bb\u03ce\u03c3\u03c3\u03b1v",
      "en \tEnglish \tltr \tEnglish \ten:English language",
      "eo \tEsperanto \tltr \tEsperanto \teo:Esperanto",
      "es \tSpanish \tltr \tEspa\u00f1ol \tes:Idioma espa\u00f1ol",
      "et \tEstonian \tltr \tEesti \ten:Estonian language",
      "eu \tBasque \tltr \tEuskara \ten:Basque languagev",
      "ext \tExtremaduran \tltr \tEstreme\u00f1u \ten:Extremaduran language",
      "ff \tPeul \tltr \tFulfulde \ten:Peul language",
      "fi \tFinnish \tltr \tSuomi \tfi:Suomen kieliv",
      "fiu-vro \tV\u00f5ro \tltr \tV\u00f5ro \ten:V\u00f5ro language \tISO 639-3: vrov",
      "fj \tFijian \tltr \tNa Vosa Vakaviti \ten:Fijian language",
      "fo \tFaroese \tltr \tF\u00f8royskt \ten:Faroese language",
      "fr \tFrench \tltr \tFran\u00e7ais \tfr:Fran\u00e7ais",
      "frp \tArpitan / Franco-Proven\u00e7al \tltr \tArpitan / francoproven\u00e7al \ten:Franco-Proven\u00e7al/Arpitan language",
      "fur \tFriulian \tltr \tFurlan \ten:Friulian language",
      "fy \tWest Frisian \tltr \tFrysk \ten:West Frisian language",
      "ga \tIrish \tltr \tGaeilge \ten:Irish Gaelic language",
      "gan \tGan Chinese \tltr \t\u8d1b\u8a9e \ten:Gan language",
      "gbm \tGarhwali \tltr \t\u0917\u0922\u093c\u0935\u0933\u0940 \ten:Garhwali language",
      "gd \tScottish Gaelic \tltr \tG\u00e0idhlig \ten:Scottish Gaelic language",
      "gil \tGilbertese \tltr \tTaetae ni kiribati \ten:Gilbertese language",
      "gl \tGalician \tltr \tGalego \ten:Galician language",
      "gn \tGuarani \tltr \tAva\u00f1e'\u1ebd \ten:Guarani language",
      "got \tGothic \tltr \tgutisk \ten:Gothic language",
      "gu \tGujarati \tltr \t\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0 \ten:Gujarati language",
      "gv \tManx \tltr \tGaelg \ten:Manx language",
      "ha \tHausa \trtl \t\u0647\u064e\u0648\u064f\u0633\u064e \ten:Hausa language",
      "hak \tHakka Chinese \tltr \t\u5ba2\u5bb6\u8a9e/Hak-k\u00e2-ng\u00ee \tHakka language",
      "haw \tHawaiian \tltr \tHawai`i \ten:Hawaiian language",
      "he \tHebrew \trtl \t\u05e2\u05d1\u05e8\u05d9\u05ea \the:\u05e2\u05d1\u05e8\u05d9\u05ea",
      "hi \tHindi \tltr \t\u0939\u093f\u0928\u094d\u0926\u0940 \ten:Hindi language",
      "ho \tHiri Motu \tltr \tHiri Motu \ten:Hiri Motu language",
      "hr \tCroatian \tltr \tHrvatski \ten:Croatian language",
      "ht \tHaitian \tltr \tKr\u00e8yol ayisyen \ten:Haitian language",
      "hu \tHungarian \tltr \tMagyar \ten:hu:Magyar nyelv",
      "hy \tArmenian \tltr \t\u0540\u0561\u0575\u0565\u0580\u0565\u0576 \ten:Armenian language",
      "hz \tHerero \tltr \tOtsiherero \ten:Herero language",
      "ia \tInterlingua \tltr \tInterlingua \ten:Interlingua language",
      "id \tIndonesian \tltr \tBahasa Indonesia \tid:Bahasa Indonesia ",
      "ie \tInterlingue \tltr \tInterlingue \ten:Interlingue languagev",
      "ig \tIgbo \tltr \tIgbo \ten:Igbo language",
      "ii \tSichuan Yi \tltr \t\ua187\ua259 / \u56db\u5ddd\u5f5d\u8bed \ten:Sichuan Yi language",
      "ik \tInupiak \tltr \tI\u00f1upiak \ten:Inupiak language",
      "ilo \tIlokano \tltr \tIlokano \ten:Ilokano language",
      "io \tIdo \tltr \tIdo \ten:Ido language",
      "is \tIcelandic \tltr \t\u00cdslenska \ten:Icelandic language",
      "it \tItalian \tltr \tItaliano \tit:Lingua italiana",
      "iu \tInuktitut \tltr \t\u1403\u14c4\u1483\u144e\u1450\u1466 \ten:Inuktitut language",
      "ja \tJapanese \tltr \t\u65e5\u672c\u8a9e \tja:\u65e5\u672c\u8a9e",
      "jbo \tLojban \tltr \tLojban \ten:Lojban language",
      "jv \tJavanese \tltr \tBasa Jawa \ten:Javanese language",
      "ka \tGeorgian \tltr \t\u10e5\u10d0\u10e0\u10d7\u10e3\u10da\u10d8 \ten:Georgian language",
      "kg \tKongo \tltr \tKiKongo \ten:Kongo language",
      "ki \tKikuyu \tltr \tG\u0129k\u0169y\u0169 \ten:Kikuyu language",
      "kj \tKuanyama \tltr \tKuanyama \ten:Kuanyama language",
      "kk \tKazakh \tltr \t\u049a\u0430\u0437\u0430\u049b\u0448\u0430 \ten:Kazakh language",
      "kl \tGreenlandic \tltr \tKalaallisut \ten:Greenlandic language",
      "km \tCambodian \tltr \t\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a \ten:Khmer language",
      "kn \tKannada \tltr \t\u0c95\u0ca8\u0ccd\u0ca8\u0ca1 \ten:Kannada language",
      "khw \tKhowar \trtl \t\u06a9\u06be\u0648\u0627\u0631 \ten:Khowar language",
      "ko \tKorean \tltr \t\ud55c\uad6d\uc5b4 \ten:Korean language",
      "kr \tKanuri \tltr \tKanuri \ten:Kanuri language",
      "ks \tKashmiri \trtl \t\u0915\u0936\u094d\u092e\u0940\u0930\u0940 / \u0643\u0634\u0645\u064a\u0631\u064a \ten:Kashmiri language",
      "ksh \tRipuarian \tltr \tRipoarisch \ten:Ripuarian language",
      "ku \tKurdish \trtl \tKurd\u00ee / \u0643\u0648\u0631\u062f\u06cc \ten:Kurdish language",
      "kv \tKomi \tltr \t\u041a\u043e\u043c\u0438 \ten:Komi language",
      "kw \tCornish \tltr \tKernewek \ten:Cornish language",
      "ky \tKirghiz \tltr \tK\u0131rg\u0131zca / \u041a\u044b\u0440\u0433\u044b\u0437\u0447\u0430 \ten:Kirghiz language",
      "la \tLatin \tltr \tLatina \ten:Latin language",
      "lad \tLadino / Judeo-Spanish \tltr \tDzhudezmo / Djudeo-Espanyol \ten:Ladino language",
      "lan \tLango \tltr \tLeb Lango / Luo \ten:Lango",
      "lb \tLuxembourgish \tltr \tL\u00ebtzebuergesch \ten:Luxembourgish language",
      "lg \tGanda \tltr \tLuganda \ten:Luganda language",
      "li \tLimburgian \tltr \tLimburgs \ten:Limburgian language",
      "lij \tLigurian \tltr \tL\u00edguru \ten:Ligurian language",
      "lmo \tLombard \tltr \tLumbaart \ten:Lombard language",
      "ln \tLingala \tltr \tLing\u00e1la \ten:Lingala language",
      "lo \tLaotian \tltr \t\u0ea5\u0eb2\u0ea7 / Pha xa lao \ten:Lao language",
      "lt \tLithuanian \tltr \tLietuvi\u0173 \ten:Lithuanian language",
      "lv \tLatvian \tltr \tLatvie\u0161u \ten:Latvian language",
      "map-bms \tBanyumasan \tltr \tBasa Banyumasan \ten:Banyumasan language \t !no ISO 639 language code",
      "mg \tMalagasy \tltr \tMalagasy \ten:Malagasy language",
      "man \tMandarin \tltr \t\u5b98\u8a71/\u5b98\u8bdd \ten:Mandarin language",
      "mh \tMarshallese \tltr \tKajin Majel / Ebon \ten:Marshallese language",
      "mi \tMaori \tltr \tM\u0101ori \ten:Maori language",
      "min \tMinangkabau \tltr \tMinangkabau \ten:Minangkabau language",
      "mk \tMacedonian \tltr \t\u041c\u0430\u043a\u0435\u0434\u043e\u043d\u0441\u043a\u0438 \ten:Macedonian language",
      "ml \tMalayalam \tltr \t\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02 \ten:Malayalam language",
      "mn \tMongolian \tltr \t\u041c\u043e\u043d\u0433\u043e\u043b \ten:Mongolian language",
      "mo \tMoldovan \tltr \tMoldoveneasc\u0103 \ten:Moldovan language",
      "mr \tMarathi \tltr \t\u092e\u0930\u093e\u0920\u0940 \ten:Marathi language",
      "ms \tMalay \tltr \tBahasa Melayu \ten:Malay language",
      "mt \tMaltese \tltr \tbil-Malti \ten:Maltese language",
      "mus \tCreek / Muskogee \tltr \tMvskoke \ten:Muscogee language",
      "my \tBurmese \tltr \tMyanmasa \ten:Burmese language",
      "na \tNauruan \tltr \tDorerin Naoero \ten:Nauruan language",
      "nah \tNahuatl \tltr \tNahuatl \ten:Nahuatl language",
      "nap \tNeapolitan \tltr \tNnapulitano \ten:Neapolitan language",
      "nd \tNorth Ndebele \tltr \tSindebele \ten:Northern Ndebele language",
      "nds \tLow German / Low Saxon \tltr \tPlattd\u00fc\u00fctsch \ten:Low Saxon language",
      "nds-nl \tDutch Low Saxon \tltr \tNedersaksisch \ten:Dutch Low Saxon language \tno code for that language, but several codes for constituent languages",
      "ne \tNepali \tltr \t\u0928\u0947\u092a\u093e\u0932\u0940 \ten:Nepali language",
      "new \tNewar \tltr \t\u0928\u0947\u092a\u093e\u0932\u092d\u093e\u0937\u093e / Newah Bhaye \ten:Nepal Bhasa language",
      "ng \tNdonga \tltr \tOshiwambo \ten:Ndonga language",
      "nl \tDutch \tltr \tNederlands \ten:nl:Nederlands",
      "nn \tNorwegian Nynorsk \tltr \tNorsk (nynorsk) \ten:Nynorsk language",
      "no \tNorwegian \tltr \tNorsk (bokm\u00e5l / riksm\u00e5l) \ten:no:Norsk spr\u00e5k",
      "nr \tSouth Ndebele \tltr \tisiNdebele \ten:Southern Ndebele language",
      "nso \tNorthern Sotho \tltr \tSesotho sa Leboa / Sepedi \ten:Northern Sotho language",
      "nrm \tNorman \tltr \tNouormand / Normaund \ten:Norman language \tNon-ISO 639 code (nrm is a language in East Malaysia)",
      "nv \tNavajo \tltr \tDin\u00e9 bizaad \ten:Navajo language",
      "ny \tChichewa \tltr \tChi-Chewa \ten:Chichewa language",
      "oc \tOccitan \tltr \tOccitan \ten:Occitan language",
      "oj \tOjibwa \tltr \t\u140a\u14c2\u1511\u14c8\u142f\u14a7\u140e\u14d0 / Anishinaabemowin \ten:Ojibwe language",
      "om \tOromo \tltr \tOromoo \ten:Oromo language",
      "or \tOriya \tltr \t\u0b13\u0b21\u0b3c\u0b3f\u0b06 \ten:Oriya language",
      "os \tOssetian / Ossetic \tltr \t\u0418\u0440\u043e\u043d\u0430\u0443 \ten:Ossetian language",
      "pa \tPanjabi / Punjabi \tltr \t\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40 / \u092a\u0902\u091c\u093e\u092c\u0940 / \u067e\u0646\u062c\u0627\u0628\u064a \ten:Punjabi language",
      "pag \tPangasinan \tltr \tPangasinan \ten:Pangasinan language",
      "pam \tKapampangan \tltr \tKapampangan \ten:Kapampangan language",
      "pap \tPapiamentu \tltr \tPapiamentu \ten:Papiamentu language",
      "pdc \tPennsylvania German \tltr \tDeitsch \ten:Pennsylvania German language",
      "pi \tPali \tltr \tP\u0101li / \u092a\u093e\u0934\u093f \ten:Pali language",
      "pih \tNorfolk \tltr \tNorfuk \ten:Norfolk language",
      "pl \tPolish \tltr \tPolski \ten:pl:J\u0119zyk polski",
      "pms \tPiedmontese \tltr \tPiemont\u00e8is \ten:Piedmontese language",
      "ps \tPashto \trtl \t\u067e\u069a\u062a\u0648 \ten:Pashto language",
      "pt \tPortuguese \tltr \tPortugu\u00eas \ten:pt:L\u00edngua portuguesa",
      "qu \tQuechua \tltr \tRuna Simi \ten:Quechua language",
      "rm \tRaeto Romance \tltr \tRumantsch \ten:Romansh language",
      "rmy \tRomani \tltr \tRomani / \u0930\u094b\u092e\u093e\u0928\u0940 \ten:Romani language",
      "rn \tKirundi \tltr \tKirundi \ten:Kirundi language",
      "ro \tRomanian \tltr \tRom\u00e2n\u0103 \ten:ro:Limba rom\u00e2n\u0103",
      "roa-rup \tAromanian \tltr \tArm\u00e2neashti \ten:Aromanian language \tISO 639-2: rup",
      "ru \tRussian \tltr \t\u0420\u0443\u0441\u0441\u043a\u0438\u0439 \ten:ru:\u0420\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a",
      "rw \tRwandi \tltr \tKinyarwandi \ten:Kinyarwanda language",
      "sa \tSanskrit \tltr \t\u0938\u0902\u0938\u094d\u0915\u0943\u0924\u092e\u094d \ten:Sanskrit language",
      "sc \tSardinian \tltr \tSardu \ten:Sardinian language",
      "scn \tSicilian \tltr \tSicilianu \ten:Sicilian language",
      "sco \tScots \tltr \tScots \ten:Scots language",
      "sd \tSindhi \tltr \t\u0938\u093f\u0928\u0927\u093f \ten:Sindhi language",
      "se \tNorthern Sami \tltr \tDavvis\u00e1megiella \ten:Northern Sami language",
      "sg \tSango \tltr \tS\u00e4ng\u00f6 \ten:Sango language",
      "sh \tSerbo-Croatian \tltr \tSrpskohrvatski / \u0421\u0440\u043f\u0441\u043a\u043e\u0445\u0440\u0432\u0430\u0442\u0441\u043a\u0438 \ten:Serbo-Croatian language \tdeprecated",
      "si \tSinhalese \tltr \t\u0dc3\u0dd2\u0d82\u0dc4\u0dbd \ten:Sinhalese language",
      "simple \tSimple English \tltr \tSimple English \ten:Simple English language",
      "sk \tSlovak \tltr \tSloven\u010dina \tsk:Sloven\u010dina",
      "sl \tSlovenian \tltr \tSloven\u0161\u010dina \tsl:Sloven\u0161\u010dina",
      "sm \tSamoan \tltr \tGagana Samoa \ten:Samoan language",
      "sn \tShona \tltr \tchiShona \ten:Shona language",
      "so \tSomalia \tltr \tSoomaaliga \ten:Somali language",
      "sq \tAlbanian \tltr \tShqip \ten:Albanian languagev",
      "sr \tSerbian \tltr \t\u0421\u0440\u043f\u0441\u043a\u0438 \ten:sr:\u0421\u0440\u043f\u0441\u043a\u0438 \u0458\u0435\u0437\u0438\u043a",
      "ss \tSwati \tltr \tSiSwati \ten:Swati language",
      "st \tSouthern Sotho \tltr \tSesotho \ten:Sesotho language",
      "su \tSundanese \tltr \tBasa Sunda \ten:Sundanese language",
      "sv \tSwedish \tltr \tSvenska \tsv:Svenska",
      "sw \tSwahili \tltr \tKiswahili \ten:Swahili language",
      "ta \tTamil \tltr \t\u0ba4\u0bae\u0bbf\u0bb4\u0bcd \ten:Tamil language",
      "te \tTelugu \tltr \t\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41 \ten:Telugu language",
      "tet \tTetum \tltr \tTetun \ten:Tetum language",
      "tg \tTajik \tltr \t\u0422\u043e\u04b7\u0438\u043a\u04e3 \ten:Tajik language",
      "th \tThai \tltr \t\u0e44\u0e17\u0e22 / Phasa Thai \ten:Thai language",
      "ti \tTigrinya \tltr \t\u1275\u130d\u122d\u129b \ten:Tigrinya language",
      "tk \tTurkmen \tltr \t\u0422\u0443\u0440\u043a\u043c\u0435\u043d / \u062a\u0631\u0643\u0645\u0646 \ten:Turkmen language",
      "tl \tTagalog \tltr \tTagalog \ten:Tagalog language",
      "tlh \tKlingon \tltr \ttlhIngan-Hol \ten:Klingon language",
      "tn \tTswana \tltr \tSetswana \ten:Tswana language",
      "to \tTonga \tltr \tLea Faka-Tonga \ten:Tongan language",
      "tpi \tTok Pisin \tltr \tTok Pisin \ten:Tok Pisin language",
      "tr \tTurkish \tltr \tT\u00fcrk\u00e7e \ten:Turkish language",
      "ts \tTsonga \tltr \tXitsonga \ten:Tsonga language",
      "tt \tTatar \tltr \tTatar\u00e7a \ten:Tatar language",
      "tum \tTumbuka \tltr \tchiTumbuka \ten:Tumbuka language",
      "tw \tTwi \tltr \tTwi \ten:Twi language",
      "ty \tTahitian \tltr \tReo M\u0101`ohi \ten:Tahitian language",
      "udm \tUdmurt \tltr \t\u0423\u0434\u043c\u0443\u0440\u0442 \u043a\u044b\u043b \ten:Udmurt language",
      "ug \tUyghur \tltr \tUy\u01a3urq\u0259 / \u0626\u06c7\u064a\u063a\u06c7\u0631\u0686\u06d5 \ten:Uyghur language",
      "uk \tUkrainian \tltr \t\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430 \ten:Ukrainian language",
      "ur \tUrdu \trtl \t\u0627\u0631\u062f\u0648 \ten:Urdu language",
      "uz \tUzbek \tltr \t\u040e\u0437\u0431\u0435\u043a \ten:Uzbek language",
      "ve \tVenda \tltr \tTshiven\u1e13a \ten:Venda language",
      "vi \tVietnamese \tltr \tVi\u1ec7tnam \ten:Vietnamese language",
      "vec \tVenetian \tltr \tV\u00e8neto \ten:Venetian language",
      "vls \tWest Flemish \tltr \tWest-Vlaoms \ten:West Flemish language",
      "vo \tVolap\u00fck \tltr \tVolap\u00fck \ten:Volap\u00fck language",
      "wa \tWalloon \tltr \tWalon \ten:Walloon language",
      "war \tWaray / Samar-Leyte Visayan \tltr \tWinaray / Binisaya Lineyte-Samarnon \ten:Waray language",
      "wo \tWolof \tltr \tWollof \ten:Wolof language",
      "xal \tKalmyk \tltr \t\u0425\u0430\u043b\u044c\u043c\u0433 \ten:Kalmyk language",
      "xh \tXhosa \tltr \tisiXhosa \ten:Xhosan language",
      "yi \tYiddish \trtl \t\u05d9\u05d9\u05b4\u05d3\u05d9\u05e9 \ten:Yiddish language",
      "yo \tYoruba \tltr \tYor\u00f9b\u00e1 \ten:Yoruba language",
      "za \tZhuang \tltr \tCuengh / T\u00f4\u00f4 / \u58ee\u8bed \ten:Zhuang language",
      "zh \tChinese \tltr \t\u4e2d\u6587 \tzh:\u6c49\u8bed",
      "zh-classical \tClassical Chinese \tltr \t\u6587\u8a00 \tzh:\u6587\u8a00\u6587 \tISO 639-3: lzh",
      "zh-min-nan \tMinnan \tltr \tB\u00e2n-l\u00e2m-g\u00fa \ten:Min Nan language \tISO 639-3: nan",
      "zh-yue \tCantonese \tltr \t\u7cb5\u8a9e / \u7ca4\u8bed \tzh-yue:\u7cb5\u8a9e \tISO 639-3: yue",
      "zu \tZulu \tltr \tisiZulu \ten:Zulu language",

      /*Confused*/
      "closed-zh-tw \tTraditional Chinese \tltr \t\u202a\u4e2d\u6587(\u53f0\u7063)\u202c \ten:Chinese language \tClosed",
      "nb \tNorwegian Bokm\u00e5l \tltr \tNorsk (bokm\u00e5l) \ten:Bokm\u00e5l \tRedirects to no",
      "zh-tw \tTraditional Chinese \tltr \t\u202a\u4e2d\u6587(\u53f0\u7063)\u202c \ten:Chinese language \tRedirects to zh",
      "tokipona \ttokipona \tltr \ttokipona \ten:Toki Pona \tmoved to http://tokipona.wikia.com",
   };

   /**
    * Linear scan that builds and trims a new FevString for every entry on each call. It stops at
    * the first entry that starts with the given text, so the cost grows with the entry's position
    * in the table.
    */
   private static FevString getLangugeInfo(String language) {
      for (String languageInfo : LANGUAGE_INFOS) {
         FevString languageInfoFevString = new FevString(languageInfo);
         languageInfoFevString = languageInfoFevString.aggressiveTrim();
         // This is a prefix match, not an exact match. "ba" returns the Bashkir entry rather than
         // "bar", and "b" also returns Bashkir because it is the first entry starting with b.
         // "bar" does not match "ba" because a space follows "ba" in that entry.
         if (languageInfoFevString.startsWith(language)) {
            return languageInfoFevString;
         }
      }
      
      // null means no entry starts with the query. The public lookups turn it into null, or into
      // false for isLanguageLTR.
      return null;
   }

   public static FevString getLanguageNameInThatLanguage(String language) {
      FevString languageInfo = getLangugeInfo(language);
      if (languageInfo == null) {
         return null;
      }

      // Splitting on tab leaves the space that precedes each tab at the end of each token. For
      // "en" the tokens are "en ", "English ", "ltr ", "English ", and so on, which is why each
      // result is trimmed.
      FevStringTokenizer tokenizer = new FevStringTokenizer(languageInfo, FevChar.TAB);
      ArrayList<FevString> tokens = tokenizer.getTokens();
      // Token 3 is the native name. For "en" it is "English" after trimming.
      return tokens.get(3).trim();
   }

   public static FevString getLanguageNameInEnglish(String language) {
      FevString languageInfo = getLangugeInfo(language);
      if (languageInfo == null) {
         return null;
      }

      FevStringTokenizer tokenizer = new FevStringTokenizer(languageInfo, FevChar.TAB);
      ArrayList<FevString> tokens = tokenizer.getTokens();
      // Token 1 is the English name. For example, "de" gives "German" after trimming.
      return tokens.get(1).trim();
   }

   /**
    * Returns false both for languages without an entry and for entries marked "rtl", so a false
    * result cannot tell the two apart. For example, "en" gives true and "he" gives false.
    */
   public static boolean isLanguageLTR(String language) {
      FevString languageInfo = getLangugeInfo(language);

      if (languageInfo == null) {
         return false;
      }

      FevStringTokenizer tokenizer = new FevStringTokenizer(languageInfo, FevChar.TAB);
      ArrayList<FevString> tokens = tokenizer.getTokens();
      // Token 2 is the direction. It is compared exactly after trimming, so any value other than
      // "ltr" counts as not left-to-right.
      return tokens.get(2).trim().equals("ltr");
   }
}
