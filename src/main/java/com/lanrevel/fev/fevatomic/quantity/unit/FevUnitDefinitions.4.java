package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

/**
 * Holds one shared FevCurrencyUnit per currency in public static fields, all filled by
 * setUpCurrencyUnits. The fields are not final, so any code can reassign them, and each one reads
 * null until that method has run.
 */
public class FevUnitDefinitions extends FevObject {

  /**
   * The fields are declared in the same order in which setUpCurrencyUnits assigns them, which
   * roughly follows country names but is not strictly alphabetical. Afghanistan is the first row
   * and gets id "1000". Where a currency has no separate sign, the symbol repeats the ISO code, as
   * "AFN" does here.
   */
  public static FevCurrencyUnit currencyAfghanistanAfghani;
  /**
   * The numeric code "008" is passed as a string so that its leading zeros survive; parsed as an
   * int it would become 8. The same holds for "012", "032", "044" and the other codes below 100.
   */
  public static FevCurrencyUnit currencyAlbaniaLek;
  /**
   * The letter argument is the ISO code's first letter in lower case, not the country's. Algeria's
   * code is DZD, so it gets 'd'. Every row in setUpCurrencyUnits follows this pattern.
   */
  public static FevCurrencyUnit currencyAlgeriaDinar;
  public static FevCurrencyUnit currencyAngolaKwanza;
  /**
   * "$" is the first of many shared symbols. Argentina, Australia, Canada, Chile, Colombia,
   * Mexico, the United States and other rows all pass "$". Only the short symbol (AR$, A$, C$ and
   * so on) or the ISO code tells them apart.
   */
  public static FevCurrencyUnit currencyArgentinePeso;
  public static FevCurrencyUnit currencyArmeniaDram;
  public static FevCurrencyUnit currencyArubaFlorin;
  public static FevCurrencyUnit currencyAustraliaDollar;
  public static FevCurrencyUnit currencyAzerbaijanManat;
  public static FevCurrencyUnit currencyBahamasDollar;
  /**
   * Passes 3 decimal digits instead of the usual 2. Read as decimal places, the smallest step is
   * 0.001 here rather than 0.01. Iraq, Jordan, Kuwait, Libya, Oman and Tunisia also pass 3.
   */
  public static FevCurrencyUnit currencyBahrainDinar;
  public static FevCurrencyUnit currencyBangladeshTaka;
  public static FevCurrencyUnit currencyBarbadosDollar;
  /**
   * Passes 0 decimal digits. Read as decimal places, amounts move in whole units, so 12.5 has no
   * exact representation. Burundi, Chile, Comoros, Djibouti, Guinea, Iceland, Japan and the
   * CFA/CFP francs also pass 0.
   */
  public static FevCurrencyUnit currencyBelarusRuble;
  public static FevCurrencyUnit currencyBelizeDollar;
  /**
   * Placed among the B rows in both the declarations and the assignments, with id "1150". Its
   * letter is 'x' from XOF, not from the region name. Its country argument is the region "West
   * Africa", not a single country.
   */
  public static FevCurrencyUnit currencyWestAfricaCFAFranc;
  public static FevCurrencyUnit currencyBermudaDollar;
  public static FevCurrencyUnit currencyBhutanNgultrum;
  public static FevCurrencyUnit currencyBoliviaBoliviano;
  public static FevCurrencyUnit currencyBosniaAndHerzegovinaConvertibleMark;
  public static FevCurrencyUnit currencyBotswanaPula;
  public static FevCurrencyUnit currencyBrazilReal;
  public static FevCurrencyUnit currencyBruneiDarussalamDollar;
  /**
   * Its short symbol is the ISO code "BGN", while its symbol "лв" is also used by Kazakhstan and
   * Uzbekistan. The short symbol is therefore not always shorter than the symbol.
   */
  public static FevCurrencyUnit currencyBulgariaLev;
  /**
   * Listed between Bulgaria and Burundi with id "1240". Its letter is 'm' from MMK, so neither the
   * list position nor the id follows the first letter.
   */
  public static FevCurrencyUnit currencyMyanmarKyat;
  public static FevCurrencyUnit currencyBurundiFranc;
  public static FevCurrencyUnit currencyCambodiaRiel;
  public static FevCurrencyUnit currencyCanadaDollar;
  public static FevCurrencyUnit currencyCaymanIslandsDollar;
  /**
   * Shares the currency name "CFA Franc" and 0 decimal digits with the West Africa unit. The two
   * differ in ISO code (XAF vs XOF), numeric code (950 vs 952) and short symbol (FCFA vs CFA).
   */
  public static FevCurrencyUnit currencyCentralAfricaCFAFranc;
  public static FevCurrencyUnit currencyCapeVerdeEscudo;
  public static FevCurrencyUnit currencyChilePeso;
  /**
   * Its symbol "¥" is also passed for Japan. Only the short symbols "C¥" and "J¥" separate the
   * two.
   */
  public static FevCurrencyUnit currencyChinaYuanRenminbi;
  public static FevCurrencyUnit currencyColombiaPeso;
  public static FevCurrencyUnit currencyComorosFranc;
  public static FevCurrencyUnit currencyCostaRicaColon;
  /**
   * The letter 'h' comes from the ISO code HRK, not from the country name.
   */
  public static FevCurrencyUnit currencyCroatiaKuna;
  /**
   * Cuba appears as the country in two rows, this one (CUP, "192") and the convertible peso (CUC,
   * "931"). A lookup by country name alone would therefore match two units.
   */
  public static FevCurrencyUnit currencyCubaPeso;
  /**
   * Same country string as the peso above; only the ISO code, the numeric code, the symbols and
   * the id ("1380" vs "1370") differ.
   */
  public static FevCurrencyUnit currencyCubaConvertiblePeso;
  public static FevCurrencyUnit currencyCzechRepublicKoruna;
  /**
   * "kr" is the symbol for Denmark, Iceland, Norway and Sweden. The short symbols DKr, Ikr, Nkr
   * and Skr are the distinguishing values.
   */
  public static FevCurrencyUnit currencyDenmarkKrone;
  public static FevCurrencyUnit currencyDjiboutiFranc;
  public static FevCurrencyUnit currencyDominicanRepublicPeso;
  /**
   * The letter 'c' comes from CDF, even though the field name starts with DR Congo.
   */
  public static FevCurrencyUnit currencyDRCongoFranc;
  /**
   * The letter is 'x' from XCD, as for the CFA and CFP francs. Unlike those, it passes 2 decimal
   * digits, so the letter gives no hint about decimal places.
   */
  public static FevCurrencyUnit currencyEastCaribbeanDollar;
  public static FevCurrencyUnit currencyEgyptPound;
  public static FevCurrencyUnit currencyElSalvadorColon;
  /**
   * Gets id "1470". The Ethiopia row that follows gets "1490", so "1480" is never passed.
   */
  public static FevCurrencyUnit currencyEritreaNakfa;
  /**
   * Gets id "1490", not the next step of ten. Ids have gaps: "1590", "1710" and "1750" are skipped
   * in the same way.
   */
  public static FevCurrencyUnit currencyEthiopiaBirr;
  /**
   * The country argument is "Euro Member Countries". The country field can therefore hold a group
   * rather than a single country.
   */
  public static FevCurrencyUnit currencyEuroMemberCountriesEuro;
  public static FevCurrencyUnit currencyFalklandIslandsPound;
  public static FevCurrencyUnit currencyFijiDollar;
  /**
   * CFP franc with letter 'x' and 0 decimal digits. Its short symbol is just "F".
   */
  public static FevCurrencyUnit currencyFrenchPolynesiaCFPFranc;
  public static FevCurrencyUnit currencyGambiaDalasi;
  public static FevCurrencyUnit currencyGeorgiaLari;
  public static FevCurrencyUnit currencyGhanaCedi;
  /**
   * The field keeps this spelling. The country string passed is "Gibraltar", and the ISO code is
   * GIP.
   */
  public static FevCurrencyUnit currencyGilbraltarPound;
  public static FevCurrencyUnit currencyGuatemalaQuetzal;
  /**
   * Passes 0 decimal digits and id "1600". The Guatemala row before it has "1580".
   */
  public static FevCurrencyUnit currencyGuineaFranc;
  public static FevCurrencyUnit currencyGuyanaDollar;
  public static FevCurrencyUnit currencyHaitiGourde;
  public static FevCurrencyUnit currencyHondurasLempira;
  public static FevCurrencyUnit currencyHongKongDollar;
  public static FevCurrencyUnit currencyHungaryForint;
  /**
   * Passes 0 decimal digits. Amounts in ISK are whole units when read as decimal places.
   */
  public static FevCurrencyUnit currencyIcelandKrona;
  /**
   * Symbol and short symbol are the same "₹". Formatting with either column gives the same text.
   */
  public static FevCurrencyUnit currencyIndiaRupee;
  public static FevCurrencyUnit currencyIndonesiaRupiah;
  public static FevCurrencyUnit currencyIranRial;
  /**
   * Passes 3 decimal digits. Both symbol columns repeat the ISO code "IQD".
   */
  public static FevCurrencyUnit currencyIraqDinar;
  /**
   * Gets id "1720" after Iraq's "1700", so "1710" is skipped.
   */
  public static FevCurrencyUnit currencyIsraelShekel;
  public static FevCurrencyUnit currencyJamaicaDollar;
  /**
   * Passes 0 decimal digits and id "1740". The symbol "¥" is shared with China.
   */
  public static FevCurrencyUnit currencyJapanYen;
  /**
   * Passes 3 decimal digits and id "1760" after Japan's "1740", so "1750" is skipped.
   */
  public static FevCurrencyUnit currencyJordanDinar;
  /**
   * Its symbol "лв" matches Bulgaria and Uzbekistan. The short symbol falls back to the ISO code
   * "KZT".
   */
  public static FevCurrencyUnit currencyKazakhstanTenge;
  /**
   * The last field declared here. setUpCurrencyUnits assigns the units after Kenya in the same
   * pattern, up to Zambia with id "2610".
   */
  public static FevCurrencyUnit currencyKenyaShilling;

  private static void setUpCurrencyUnits() {
    // Rows: ISO numeric code | Country | Currency | ISO code | Symbol | Short symbol | | Letter | Decimal digits

    // 971 | Afganistan | Afghani | AFN | AFN | Afs | | a | 2
    currencyAfghanistanAfghani = new FevCurrencyUnit(new FevString("1000"),
        new FevString("Afghanistan"), new FevString("Afghani"), new FevString("AFN"),
        new FevString("AFN"), new FevString("Afs"), new FevString("971"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 008 | Albania | Lek | ALL | Lek | Lek | | a | 2
    currencyAlbaniaLek = new FevCurrencyUnit(new FevString("1010"), new FevString("Albania"),
        new FevString("Lek"), new FevString("ALL"), new FevString("Lek"), new FevString("Lek"), new FevString("008"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 012 | Algeria | Dinar | DZD | dzd | DA | | d | 2
    currencyAlgeriaDinar = new FevCurrencyUnit(new FevString("1020"), new FevString("Algeria"),
        new FevString("Dinar"), new FevString("DZD"), new FevString("dzd"), new FevString("DA"), new FevString("012"), new FevChar('d'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 973 | Angola | Kwanza | AOA | AOA | Kz | | a | 2
    currencyAngolaKwanza = new FevCurrencyUnit(new FevString("1030"), new FevString("Angola"),
        new FevString("Kwanza"), new FevString("AOA"), new FevString("AOA"), new FevString("Kz"), new FevString("973"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 032 | Argentina | Peso | ARS | $ | AR$ | | a | 2
    currencyArgentinePeso = new FevCurrencyUnit(new FevString("1040"), new FevString("Argentina"),
        new FevString("Peso"), new FevString("ARS"), new FevString("$"), new FevString("AR$"), new FevString("032"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 051 | Armenia | Dram | AMD | AMD | AMD | | a | 2
    currencyArmeniaDram = new FevCurrencyUnit(new FevString("1050"), new FevString("Armenia"),
        new FevString("Dram"), new FevString("AMD"), new FevString("AMD"), new FevString("AMD"), new FevString("051"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 533 | Aruba | Florin | AWG | ƒ | Afl. | | a | 2
    currencyArubaFlorin = new FevCurrencyUnit(new FevString("1060"), new FevString("Aruba"),
        new FevString("Florin"), new FevString("AWG"), new FevString("ƒ"), new FevString("Afl."), new FevString("533"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 036 | Australia | Dollar | AUD | $ | A$ | | a | 2
    currencyAustraliaDollar = new FevCurrencyUnit(new FevString("1070"), new FevString("Australia"),
        new FevString("Dollar"), new FevString("AUD"), new FevString("$"), new FevString("A$"), new FevString("036"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 944 | Azerbaijan | Manat | AZN | ман | ман | | a | 2
    currencyAzerbaijanManat = new FevCurrencyUnit(new FevString("1080"), new FevString("Azerbaijan"),
        new FevString("Manat"), new FevString("AZN"), new FevString("ман"), new FevString("ман"), new FevString("944"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 044 | Bahamas | Dollar | BSD | $ | B$ | | b | 2
    currencyBahamasDollar = new FevCurrencyUnit(new FevString("1090"), new FevString("Bahamas"),
        new FevString("Dollar"), new FevString("BSD"), new FevString("$"), new FevString("B$"), new FevString("044"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 048 | Bahrain | Dinar | BHD | BHD | BD | | b | 3
    currencyBahrainDinar = new FevCurrencyUnit(new FevString("1100"), new FevString("Bahrain"),
        new FevString("Dinar"), new FevString("BHD"), new FevString("BHD"), new FevString("BD"), new FevString("048"), new FevChar('b'), 3,
        FevRoundingMethod.roundingMethodToUpper);

    // 050 | Bangladesh | Taka | BDT | BDT | Tk | | b | 2
    currencyBangladeshTaka = new FevCurrencyUnit(new FevString("1110"), new FevString("Bangladesh"),
        new FevString("Taka"), new FevString("BDT"), new FevString("BDT"), new FevString("Tk"), new FevString("050"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 052 | Barbados | Dollar | BBD | $ | Bds$ | | b | 2
    currencyBarbadosDollar = new FevCurrencyUnit(new FevString("1120"), new FevString("Barbados"),
        new FevString("Dollar"), new FevString("BBD"), new FevString("$"), new FevString("Bds$"), new FevString("052"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 974 | Belarus | Ruble | BYR | p. | BR | | b | 0
    currencyBelarusRuble = new FevCurrencyUnit(new FevString("1130"), new FevString("Belarus"),
        new FevString("Ruble"), new FevString("BYR"), new FevString("p."), new FevString("BR"), new FevString("974"), new FevChar('b'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // 084 | Belize | Dollar | BZD | BZ$ | BZ$ | | b | 2
    currencyBelizeDollar = new FevCurrencyUnit(new FevString("1140"), new FevString("Belize"),
        new FevString("Dollar"), new FevString("BZD"), new FevString("BZ$"), new FevString("BZ$"), new FevString("084"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 952 | West Africa | CFA Franc | XOF | XOF | CFA | | x | 0
    currencyWestAfricaCFAFranc = new FevCurrencyUnit(new FevString("1150"), new FevString("West Africa"),
        new FevString("CFA Franc"), new FevString("XOF"), new FevString("XOF"), new FevString("CFA"), new FevString("952"), new FevChar('x'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // 060 | Bermuda | Dollar | BMD | $ | BD$ | | b | 2
    currencyBermudaDollar = new FevCurrencyUnit(new FevString("1160"), new FevString("Bermuda"),
        new FevString("Dollar"), new FevString("BMD"), new FevString("$"), new FevString("BD$"), new FevString("060"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 064 | Bhutan | Ngultrum | BTN | BTN | Nu. | | b | 2
    currencyBhutanNgultrum = new FevCurrencyUnit(new FevString("1170"), new FevString("Bhutan"),
        new FevString("Ngultrum"), new FevString("BTN"), new FevString("BTN"), new FevString("Nu."), new FevString("064"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 068 | Bolivia | Boliviano | BOB | $b | $b | | b | 2
    currencyBoliviaBoliviano = new FevCurrencyUnit(new FevString("1180"), new FevString("Bolivia"),
        new FevString("Boliviano"), new FevString("BOB"), new FevString("$b"), new FevString("$b"), new FevString("068"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 977 | Bosnia and Herzegovina | Convertible Mark | BAM | KM | KM | | b | 2
    currencyBosniaAndHerzegovinaConvertibleMark = new FevCurrencyUnit(new FevString("1190"),
        new FevString("Bosnia and Herzegovina"), new FevString("Convertible Mark"),
        new FevString("BAM"), new FevString("KM"), new FevString("KM"), new FevString("977"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 072 | Botswana | Pula | BWP | P | P | | b | 2
    currencyBotswanaPula = new FevCurrencyUnit(new FevString("1200"), new FevString("Botswana"),
        new FevString("Pula"), new FevString("BWP"), new FevString("P"), new FevString("P"), new FevString("072"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 986 | Brazil | Real | BRL | R$ | R$ | | b | 2
    currencyBrazilReal = new FevCurrencyUnit(new FevString("1210"), new FevString("Brazil"),
        new FevString("Real"), new FevString("BRL"), new FevString("R$"), new FevString("R$"), new FevString("986"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 096 | Brunei Darussalam | Dollar | BND | $ | BN$ | | b | 2
    currencyBruneiDarussalamDollar = new FevCurrencyUnit(new FevString("1220"),
        new FevString("Brunei Darussalam"), new FevString("Dollar"), new FevString("BND"),
        new FevString("$"), new FevString("BN$"), new FevString("096"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 975 | Bulgaria | Lev | BGN | лв | BGN | | b | 2
    currencyBulgariaLev = new FevCurrencyUnit(new FevString("1230"), new FevString("Bulgaria"),
        new FevString("Lev"), new FevString("BGN"), new FevString("лв"), new FevString("BGN"), new FevString("975"), new FevChar('b'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 104 | Myanmar | Kyat | MMK | MMK | K | | m | 2
    currencyMyanmarKyat = new FevCurrencyUnit(new FevString("1240"), new FevString("Myanmar"),
        new FevString("Kyat"), new FevString("MMK"), new FevString("MMK"), new FevString("K"), new FevString("104"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 108 | Burundi | Franc | BIF | BIF | Fbu | | b | 0
    currencyBurundiFranc = new FevCurrencyUnit(new FevString("1250"), new FevString("Burundi"),
        new FevString("Franc"), new FevString("BIF"), new FevString("BIF"), new FevString("Fbu"), new FevString("108"), new FevChar('b'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // 116 | Cambodia | Riel | KHR | KHR | CR | | k | 2
    currencyCambodiaRiel = new FevCurrencyUnit(new FevString("1260"), new FevString("Cambodia"),
        new FevString("Riel"), new FevString("KHR"), new FevString("KHR"), new FevString("CR"), new FevString("116"), new FevChar('k'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 124 | Canada | Dollar | CAD | $ | C$ | | c | 2
    currencyCanadaDollar = new FevCurrencyUnit(new FevString("1270"), new FevString("Canada"),
        new FevString("Dollar"), new FevString("CAD"), new FevString("$"), new FevString("C$"), new FevString("124"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 136 | Cayman Islands | Dollar | KYD | $ | KY$ | | k | 2
    currencyCaymanIslandsDollar = new FevCurrencyUnit(new FevString("1280"),
        new FevString("Cayman Islands"), new FevString("Dollar"), new FevString("KYD"),
        new FevString("$"), new FevString("KY$"), new FevString("136"), new FevChar('k'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 950 | Central Africa | CFA Franc | XAF | XAF | FCFA | | x | 0
    currencyCentralAfricaCFAFranc = new FevCurrencyUnit(new FevString("1290"),
        new FevString("Central Africa"), new FevString("CFA Franc"), new FevString("XAF"),
        new FevString("XAF"), new FevString("FCFA"), new FevString("950"), new FevChar('x'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // 132 | Cape Verde | Escudo | CVE | $ | CVEsc | | c | 2
    currencyCapeVerdeEscudo = new FevCurrencyUnit(new FevString("1300"), new FevString("Cape Verde"),
        new FevString("Escudo"), new FevString("CVE"), new FevString("$"), new FevString("CVEsc"), new FevString("132"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 152 | Chile | Peso | CLP | $ | CL$ | | c | 0
    currencyChilePeso = new FevCurrencyUnit(new FevString("1310"), new FevString("Chile"),
        new FevString("Peso"), new FevString("CLP"), new FevString("$"), new FevString("CL$"), new FevString("152"), new FevChar('c'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // 156 | China | Yuan Renminbi | CNY | ¥ | C¥ | | c | 2
    currencyChinaYuanRenminbi = new FevCurrencyUnit(new FevString("1320"), new FevString("China"),
        new FevString("Yuan Renminbi"), new FevString("CNY"), new FevString("¥"), new FevString("C¥"), new FevString("156"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 170 | Colombia | Peso | COP | $ | CO$ | | c | 2
    currencyColombiaPeso = new FevCurrencyUnit(new FevString("1330"), new FevString("Colombia"),
        new FevString("Peso"), new FevString("COP"), new FevString("$"), new FevString("CO$"), new FevString("170"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 174 | Comoros | Franc | KMF | KMF | CF | | k | 0
    currencyComorosFranc = new FevCurrencyUnit(new FevString("1340"), new FevString("Comoros"),
        new FevString("Franc"), new FevString("KMF"), new FevString("KMF"), new FevString("CF"), new FevString("174"), new FevChar('k'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // 188 | Costa Rica | Colon | CRC | ₡ | ₡ | | c | 2
    currencyCostaRicaColon = new FevCurrencyUnit(new FevString("1350"), new FevString("Costa Rica"),
        new FevString("Colon"), new FevString("CRC"), new FevString("₡"), new FevString("₡"), new FevString("188"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 191 | Croatia | Kuna | HRK | n | n | | h | 2
    currencyCroatiaKuna = new FevCurrencyUnit(new FevString("1360"), new FevString("Croatia"),
        new FevString("Kuna"), new FevString("HRK"), new FevString("n"), new FevString("n"), new FevString("191"), new FevChar('h'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 192 | Cuba | Peso | CUP | ₱ | $MN | | c | 2
    currencyCubaPeso = new FevCurrencyUnit(new FevString("1370"), new FevString("Cuba"),
        new FevString("Peso"), new FevString("CUP"), new FevString("₱"), new FevString("$MN"), new FevString("192"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 931 | Cuba | Convertible Peso | CUC | CUC | CUC$ | | c | 2
    currencyCubaConvertiblePeso = new FevCurrencyUnit(new FevString("1380"), new FevString("Cuba"),
        new FevString("Convertible Peso"), new FevString("CUC"), new FevString("CUC"),
        new FevString("CUC$"), new FevString("931"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 203 | Czech Republic | Koruna | CZK | č | č | | c | 2
    currencyCzechRepublicKoruna = new FevCurrencyUnit(new FevString("1390"),
        new FevString("Czech Republic"), new FevString("Koruna"), new FevString("CZK"),
        new FevString("č"), new FevString("č"), new FevString("203"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 208 | Denmark | Krone | DKK | kr | DKr | | d | 2
    currencyDenmarkKrone = new FevCurrencyUnit(new FevString("1400"), new FevString("Denmark"),
        new FevString("Krone"), new FevString("DKK"), new FevString("kr"), new FevString("DKr"), new FevString("208"), new FevChar('d'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 262 | Djibouti | Franc | DJF | DJF | fdj | | d | 0
    currencyDjiboutiFranc = new FevCurrencyUnit(new FevString("1410"), new FevString("Djibouti"),
        new FevString("Franc"), new FevString("DJF"), new FevString("DJF"), new FevString("fdj"), new FevString("262"), new FevChar('d'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // 214 | Dominican Republic | Peso | DOP | RD$ | RD$ | | d | 2
    currencyDominicanRepublicPeso = new FevCurrencyUnit(new FevString("1420"),
        new FevString("Dominican Republic"), new FevString("Peso"), new FevString("DOP"),
        new FevString("RD$"), new FevString("RD$"), new FevString("214"), new FevChar('d'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 976 | DR Congo | Franc | CDF | CDF | FC | | c | 2
    currencyDRCongoFranc = new FevCurrencyUnit(new FevString("1430"), new FevString("DR Congo"),
        new FevString("Franc"), new FevString("CDF"), new FevString("CDF"), new FevString("FC"), new FevString("976"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 951 | East Caribbean | Dollar | XCD | $ | XC$ | | x | 2
    currencyEastCaribbeanDollar = new FevCurrencyUnit(new FevString("1440"),
        new FevString("East Caribbean"), new FevString("Dollar"), new FevString("XCD"),
        new FevString("$"), new FevString("XC$"), new FevString("951"), new FevChar('x'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // 818 | Egypt | Pound | EGP | £ | LE | | e | 2
    currencyEgyptPound = new FevCurrencyUnit(new FevString("1450"), new FevString("Egypt"),
        new FevString("Pound"), new FevString("EGP"), new FevString("£"), new FevString("LE"),
        new FevString("818"), new FevChar('e'), 2, FevRoundingMethod.roundingMethodToUpper);

    // | 222 | El Salvador | Colon | SVC | $ | SV$ | | s | 2
    currencyElSalvadorColon = new FevCurrencyUnit(new FevString("1460"),
        new FevString("El Salvador"), new FevString("Colon"), new FevString("SVC"),
        new FevString("$"), new FevString("SV$"), new FevString("222"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 232 | Eritrea | Nakfa | ERN | ERN | Nfk | | e | 2
    currencyEritreaNakfa = new FevCurrencyUnit(new FevString("1470"), new FevString("Eritrea"),
        new FevString("Nakfa"), new FevString("ERN"), new FevString("ERN"), new FevString("Nfk"), new FevString("232"), new FevChar('e'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 230 | Ethiopia | Birr | ETB | ETB | Br | | e | 2
    currencyEthiopiaBirr = new FevCurrencyUnit(new FevString("1490"), new FevString("Ethiopia"),
        new FevString("Birr"), new FevString("ETB"), new FevString("ETB"), new FevString("Br"), new FevString("230"), new FevChar('e'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 978 | Euro Member Countries | Euro | EUR | € | € | | e | 2
    currencyEuroMemberCountriesEuro = new FevCurrencyUnit(new FevString("1500"),
        new FevString("Euro Member Countries"), new FevString("Euro"), new FevString("EUR"),
        new FevString("€"), new FevString("€"), new FevString("978"), new FevChar('e'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 238 | Falkland Islands (Malvinas) | Pound | FKP | £ | £F | | f | 2
    currencyFalklandIslandsPound = new FevCurrencyUnit(new FevString("1510"),
        new FevString("Falkland Islands (Malvinas)"), new FevString("Pound"),
        new FevString("FKP"), new FevString("£"), new FevString("£F"), new FevString("238"), new FevChar('f'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 242 | Fiji | Dollar | FJD | $ | FJ$ | | f | 2
    currencyFijiDollar = new FevCurrencyUnit(new FevString("1520"), new FevString("Fiji"),
        new FevString("Dollar"), new FevString("FJD"), new FevString("$"), new FevString("FJ$"), new FevString("242"), new FevChar('f'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 953 | French Polynesia | CFP Franc | XPF | XPF | F | | x | 0
    currencyFrenchPolynesiaCFPFranc = new FevCurrencyUnit(new FevString("1530"),
        new FevString("French Polynesia"), new FevString("CFP Franc"), new FevString("XPF"),
        new FevString("XPF"), new FevString("F"), new FevString("953"), new FevChar('x'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 270 | Gambia | Dalasi | GMD | GMD | D | | g | 2
    currencyGambiaDalasi = new FevCurrencyUnit(new FevString("1540"), new FevString("Gambia"),
        new FevString("Dalasi"), new FevString("GMD"), new FevString("GMD"), new FevString("D"), new FevString("270"), new FevChar('g'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 981 | Georgia | Lari | GEL | GEL | GEL | | g | 2
    currencyGeorgiaLari = new FevCurrencyUnit(new FevString("1550"), new FevString("Georgia"),
        new FevString("Lari"), new FevString("GEL"), new FevString("GEL"), new FevString("GEL"), new FevString("981"), new FevChar('g'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 936 | Ghana | Cedi | GHS | ₵ | ₵ | | g | 2
    currencyGhanaCedi = new FevCurrencyUnit(new FevString("1560"), new FevString("Ghana"),
        new FevString("Cedi"), new FevString("GHS"), new FevString("₵"), new FevString("₵"), new FevString("936"), new FevChar('g'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 292 | Gibraltar | Pound | GIP | £ | GI£ | | g | 2
    currencyGilbraltarPound = new FevCurrencyUnit(new FevString("1570"), new FevString("Gibraltar"),
        new FevString("Pound"), new FevString("GIP"), new FevString("£"), new FevString("GI£"), new FevString("292"), new FevChar('g'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 320 | Guatemala | Quetzal | GTQ | Q | Q | | g | 2
    currencyGuatemalaQuetzal = new FevCurrencyUnit(new FevString("1580"), new FevString("Guatemala"),
        new FevString("Quetzal"), new FevString("GTQ"), new FevString("Q"), new FevString("Q"), new FevString("320"), new FevChar('g'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 324 | Guinea | Franc | GNF | GNF | FG | | g | 0
    currencyGuineaFranc = new FevCurrencyUnit(new FevString("1600"), new FevString("Guinea"),
        new FevString("Franc"), new FevString("GNF"), new FevString("GNF"), new FevString("FG"), new FevString("324"), new FevChar('g'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 328 | Guyana | Dollar | GYD | $ | GS | | g | 2
    currencyGuyanaDollar = new FevCurrencyUnit(new FevString("1610"), new FevString("Guyana"),
        new FevString("Dollar"), new FevString("GYD"), new FevString("$"), new FevString("GS"), new FevString("328"), new FevChar('g'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 332 | Haiti | Gourde | HTG | HTG | G | | h | 2
    currencyHaitiGourde = new FevCurrencyUnit(new FevString("1620"), new FevString("Haiti"),
        new FevString("Gourde"), new FevString("HTG"), new FevString("HTG"), new FevString("G"), new FevString("332"), new FevChar('h'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 340 | Honduras | Lempira | HNL | L | L | | h | 2
    currencyHondurasLempira = new FevCurrencyUnit(new FevString("1630"), new FevString("Honduras"),
        new FevString("Lempira"), new FevString("HNL"), new FevString("L"), new FevString("L"), new FevString("340"), new FevChar('h'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 344 | Hong Kong | Dollar | HKD | $ | HK$ | | h | 2
    currencyHongKongDollar = new FevCurrencyUnit(new FevString("1640"), new FevString("Hong Kong"),
        new FevString("Dollar"), new FevString("HKD"), new FevString("$"), new FevString("HK$"), new FevString("344"), new FevChar('h'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 348 | Hungary | Forint | HUF | Ft | Ft | | h | 2
    currencyHungaryForint = new FevCurrencyUnit(new FevString("1650"), new FevString("Hungary"),
        new FevString("Forint"), new FevString("HUF"), new FevString("Ft"), new FevString("Ft"), new FevString("348"), new FevChar('h'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 352 | Iceland | Krona | ISK | kr | Ikr | | i | 0
    currencyIcelandKrona = new FevCurrencyUnit(new FevString("1660"), new FevString("Iceland"),
        new FevString("Krona"), new FevString("ISK"), new FevString("kr"), new FevString("Ikr"), new FevString("352"), new FevChar('i'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 356 | India | Rupee | INR | ₹ | ₹ | | i | 2
    currencyIndiaRupee = new FevCurrencyUnit(new FevString("1670"), new FevString("India"),
        new FevString("Rupee"), new FevString("INR"), new FevString("₹"), new FevString("₹"), new FevString("356"), new FevChar('i'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 360 | Indonesia | Rupiah | IDR | Rp | Rp | | i | 2
    currencyIndonesiaRupiah = new FevCurrencyUnit(new FevString("1680"), new FevString("Indonesia"),
        new FevString("Rupiah"), new FevString("IDR"), new FevString("Rp"), new FevString("Rp"), new FevString("360"), new FevChar('i'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 364 | Iran | Rial | IRR | IRR | IR | | i | 2
    currencyIranRial = new FevCurrencyUnit(new FevString("1690"), new FevString("Iran"),
        new FevString("Rial"), new FevString("IRR"), new FevString("IRR"), new FevString("IR"), new FevString("364"), new FevChar('i'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 368 | Iraq | Dinar | IQD | IQD | IQD | | i | 3
    currencyIraqDinar = new FevCurrencyUnit(new FevString("1700"), new FevString("Iraq"),
        new FevString("Dinar"), new FevString("IQD"), new FevString("IQD"), new FevString("IQD"), new FevString("368"), new FevChar('i'), 3,
        FevRoundingMethod.roundingMethodToUpper);

    // | 376 | Israel | Shekel | ILS | ₪ | ₪ | | i | 2
    currencyIsraelShekel = new FevCurrencyUnit(new FevString("1720"), new FevString("Israel"),
        new FevString("Shekel"), new FevString("ILS"), new FevString("₪"), new FevString("₪"), new FevString("376"), new FevChar('i'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 388 | Jamaica | Dollar | JMD | J$ | J$ | | j | 2
    currencyJamaicaDollar = new FevCurrencyUnit(new FevString("1730"), new FevString("Jamaica"),
        new FevString("Dollar"), new FevString("JMD"), new FevString("J$"), new FevString("J$"), new FevString("388"), new FevChar('j'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 392 | Japan | Yen | JPY | ¥ | J¥ | | j | 0
    currencyJapanYen = new FevCurrencyUnit(new FevString("1740"), new FevString("Japan"),
        new FevString("Yen"), new FevString("JPY"), new FevString("¥"), new FevString("J¥"), new FevString("392"), new FevChar('j'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 400 | Jordan | Dinar | JOD | JOD | JD | | j | 3
    currencyJordanDinar = new FevCurrencyUnit(new FevString("1760"), new FevString("Jordan"),
        new FevString("Dinar"), new FevString("JOD"), new FevString("JOD"), new FevString("JD"), new FevString("400"), new FevChar('j'), 3,
        FevRoundingMethod.roundingMethodToUpper);

    // | 398 | Kazakhstan | Tenge | KZT | лв | KZT | | k | 2
    currencyKazakhstanTenge = new FevCurrencyUnit(new FevString("1770"), new FevString("Kazakhstan"),
        new FevString("Tenge"), new FevString("KZT"), new FevString("лв"), new FevString("KZT"), new FevString("398"), new FevChar('k'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 404 | Kenya | Shilling | KES | KES | Ksh | | k | 2
    currencyKenyaShilling = new FevCurrencyUnit(new FevString("1780"), new FevString("Kenya"),
        new FevString("Shilling"), new FevString("KES"), new FevString("KES"), new FevString("Ksh"), new FevString("404"), new FevChar('k'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 408 | North Korea) | Won | KPW | ₩ | P₩ | | k | 2
    currencyNorthKoreaWon = new FevCurrencyUnit(new FevString("1790"), new FevString("North Korea)"),
        new FevString("Won"), new FevString("KPW"), new FevString("₩"), new FevString("P₩"), new FevString("408"), new FevChar('k'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 410 | South Korea | Won | KRW | ₩ | R₩ | | k | 0
    currencySouthKoreaWon = new FevCurrencyUnit(new FevString("1800"), new FevString("South Korea"),
        new FevString("Won"), new FevString("KRW"), new FevString("₩"), new FevString("R₩"), new FevString("410"), new FevChar('k'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 417 | Kyrgyzstan | Som | KGS | в | в | | k | 2
    currencyKyrgyzstanSom = new FevCurrencyUnit(new FevString("1810"), new FevString("Kyrgyzstan"),
        new FevString("Som"), new FevString("KGS"), new FevString("в"), new FevString("в"), new FevString("417"), new FevChar('k'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 414 | Kuwait | Dinar | KWD | KWD | K.D. | | k | 3
    currencyKuwaitDinar = new FevCurrencyUnit(new FevString("1820"), new FevString("Kuwait"),
        new FevString("Dinar"), new FevString("KWD"), new FevString("KWD"), new FevString("K.D."), new FevString("414"), new FevChar('k'), 3,
        FevRoundingMethod.roundingMethodToUpper);

    // | 418 | Laos | Kip | LAK | ₭ | ₭ | | l | 2
    currencyLaosKip = new FevCurrencyUnit(new FevString("1830"), new FevString("Laos"),
        new FevString("Kip"), new FevString("LAK"), new FevString("₭"), new FevString("₭"), new FevString("418"), new FevChar('l'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 428 | Latvia | Lats | LVL | Ls | Ls | | l | 2
    currencyLatviaLats = new FevCurrencyUnit(new FevString("1840"), new FevString("Latvia"),
        new FevString("Lats"), new FevString("LVL"), new FevString("Ls"), new FevString("Ls"), new FevString("428"), new FevChar('l'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 422 | Lebanon | Pound | LBP | £ | L£ | | l | 2
    currencyLebanonPound = new FevCurrencyUnit(new FevString("1850"), new FevString("Lebanon"),
        new FevString("Pound"), new FevString("LBP"), new FevString("£"), new FevString("L£"), new FevString("422"), new FevChar('l'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 426 | Lesstho | Loti | LSL | LSL | M | | l | 2
    currencyLessthoLoti = new FevCurrencyUnit(new FevString("1860"), new FevString("Lesstho"),
        new FevString("Loti"), new FevString("LSL"), new FevString("LSL"), new FevString("M"), new FevString("426"), new FevChar('l'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 430 | Liberia | Dollar | LRD | $ | L$ | | l | 2
    currencyLiberiaDollar = new FevCurrencyUnit(new FevString("1870"), new FevString("Liberia"),
        new FevString("Dollar"), new FevString("LRD"), new FevString("$"), new FevString("L$"), new FevString("430"), new FevChar('l'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 434 | Libya | Dinar | LYD | LYD | LD | | l | 3
    currencyLibyaDinar = new FevCurrencyUnit(new FevString("1880"), new FevString("Libya"),
        new FevString("Dinar"), new FevString("LYD"), new FevString("LYD"), new FevString("LD"), new FevString("434"), new FevChar('l'), 3,
        FevRoundingMethod.roundingMethodToUpper);

    // | 440 | Lithuania | Litas | LTL | Lt | Lt | | l | 2
    currencyLithuaniaLitas = new FevCurrencyUnit(new FevString("1890"), new FevString("Lithuania"),
        new FevString("Litas"), new FevString("LTL"), new FevString("Lt"), new FevString("Lt"), new FevString("440"), new FevChar('l'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 446 | Macau | Pataca | MOP | MOP | MOPS$ | | m | 2
    currencyMacauPataca = new FevCurrencyUnit(new FevString("1900"), new FevString("Macau"),
        new FevString("Pataca"), new FevString("MOP"), new FevString("MOP"), new FevString("MOPS$"), new FevString("446"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 807 | Macedonia | Denar | MKD | ден | ден | | m | 2
    currencyMacedoniaDenar = new FevCurrencyUnit(new FevString("1910"), new FevString("Macedonia"),
        new FevString("Denar"), new FevString("MKD"), new FevString("ден"), new FevString("ден"), new FevString("807"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 969 | Madagascar | Ariary | MGA | MGA | Ar | | m | 2
    currencyMadagascarAriary = new FevCurrencyUnit(new FevString("1920"), new FevString("Madagascar"),
        new FevString("Ariary"), new FevString("MGA"), new FevString("MGA"), new FevString("Ar"), new FevString("969"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 454 | Malawi | Kwacha | MWK | MWK | MK | | m | 2
    currencyMalawiKwacha = new FevCurrencyUnit(new FevString("1930"), new FevString("Malawi"),
        new FevString("Kwacha"), new FevString("MWK"), new FevString("MWK"), new FevString("MK"), new FevString("454"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 462 | Maldives | Rufiyaa | MVR | MVR | Rf | | m | 2
    currencyMaldivesRufiyaa = new FevCurrencyUnit(new FevString("1940"), new FevString("Maldives"),
        new FevString("Rufiyaa"), new FevString("MVR"), new FevString("MVR"), new FevString("Rf"), new FevString("462"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 458 | Malaysia | Ringgit | MYR | RM | RM | | m | 2
    currencyMalaysiaRinggit = new FevCurrencyUnit(new FevString("1950"), new FevString("Malaysia"),
        new FevString("Ringgit"), new FevString("MYR"), new FevString("RM"), new FevString("RM"), new FevString("458"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 478 | Mauritania | Ouguiya | MRO | MRO | UM | | m | 2
    currencyMauritaniaOuguiya = new FevCurrencyUnit(new FevString("1960"), new FevString("Mauritania"),
        new FevString("Ouguiya"), new FevString("MRO"), new FevString("MRO"), new FevString("UM"), new FevString("478"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 480 | Mauritius | Rupee | MUR | ₨ | MRs | | m | 2
    currencyMauritiusRupee = new FevCurrencyUnit(new FevString("1970"), new FevString("Mauritius"),
        new FevString("Rupee"), new FevString("MUR"), new FevString("₨"), new FevString("MRs"), new FevString("480"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 484 | Mexico | Peso | MXN | $ | Mex$ | | m | 2
    currencyMexicoPeso = new FevCurrencyUnit(new FevString("1980"), new FevString("Mexico"),
        new FevString("Peso"), new FevString("MXN"), new FevString("$"), new FevString("Mex$"), new FevString("484"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 498 | Moldova | Leu | MDL | MDL | MDL | | m | 2
    currencyMoldovaLeu = new FevCurrencyUnit(new FevString("1990"), new FevString("Moldova"),
        new FevString("Leu"), new FevString("MDL"), new FevString("MDL"), new FevString("MDL"), new FevString("498"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 496 | Mongolia | Tugrik | MNT | ₮ | ₮ | | m | 2
    currencyMongoliaTugrik = new FevCurrencyUnit(new FevString("2000"), new FevString("Mongolia"),
        new FevString("Tugrik"), new FevString("MNT"), new FevString("₮"), new FevString("₮"), new FevString("496"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 504 | Morocco | Dirham | MAD | MAD | DH | | m | 2
    currencyMoroccoDirham = new FevCurrencyUnit(new FevString("2010"), new FevString("Morocco"),
        new FevString("Dirham"), new FevString("MAD"), new FevString("MAD"), new FevString("DH"), new FevString("504"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 943 | Mozambique | Metical | MZN | MT | MT | | m | 2
    currencyMozambiqueMetical = new FevCurrencyUnit(new FevString("2020"), new FevString("Mozambique"),new FevString("Metical"), new FevString("MZN"),
                                                    new FevString("MT"), new FevString("MT"), new FevString("943"), new FevChar('m'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 516 | Namibia | Dollar | NAD | $ | N$ | | n | 2
    currencyNamibiaDollar = new FevCurrencyUnit(new FevString("2030"), new FevString("Namibia"),
        new FevString("Dollar"), new FevString("NAD"), new FevString("$"), new FevString("N$"), new FevString("516"), new FevChar('n'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 524 | Nepal | Rupee | NPR | ₨ | NRs | | n | 2
    currencyNepalRupee = new FevCurrencyUnit(new FevString("2040"), new FevString("Nepal"),
        new FevString("Rupee"), new FevString("NPR"), new FevString("₨"), new FevString("NRs"), new FevString("524"), new FevChar('n'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 532 | Netherlands Antilles | Guilder | ANG | ƒ | Naf | | a | 2
    currencyNetherlandsAntillesGuilder = new FevCurrencyUnit(new FevString("2050"),
        new FevString("Netherlands Antilles"), new FevString("Guilder"), new FevString("ANG"),
        new FevString("ƒ"), new FevString("Naf"), new FevString("532"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 554 | New Zealand | Dollar | NZD | $ | NZ$ | | n | 2
    currencyNewZealandDollar = new FevCurrencyUnit(new FevString("2060"), new FevString("New Zealand"),
        new FevString("Dollar"), new FevString("NZD"), new FevString("$"), new FevString("NZ$"), new FevString("554"), new FevChar('n'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 558 | Nicaragua | Cordoba | NIO | $ | NI$ | | n | 2
    currencyNicaraguaCordoba = new FevCurrencyUnit(new FevString("2070"), new FevString("Nicaragua"),
        new FevString("Cordoba"), new FevString("NIO"), new FevString("$"), new FevString("NI$"), new FevString("558"), new FevChar('n'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 566 | Nigeria | Naira | NGN | ₦ | ₦ | | n | 2
    currencyNigeriaNaira = new FevCurrencyUnit(new FevString("2080"), new FevString("Nigeria"),
        new FevString("Naira"), new FevString("NGN"), new FevString("₦"), new FevString("₦"), new FevString("566"), new FevChar('n'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 578 | Norway | Krone | NOK | kr | Nkr | | n | 2
    currencyNorwayKrone = new FevCurrencyUnit(new FevString("2090"), new FevString("Norway"),
        new FevString("Krone"), new FevString("NOK"), new FevString("kr"), new FevString("Nkr"), new FevString("578"), new FevChar('n'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 512 | Oman | Rial | OMR | OMR | OR | | o | 3
    currencyOmanRial = new FevCurrencyUnit(new FevString("2100"), new FevString("Oman"),
        new FevString("Rial"), new FevString("OMR"), new FevString("OMR"), new FevString("OR"), new FevString("512"), new FevChar('o'), 3,
        FevRoundingMethod.roundingMethodToUpper);

    // | 586 | Pakistan | Rupee | PKR | ₨ | P₨ | | p | 2
    currencyPakistanRupee = new FevCurrencyUnit(new FevString("2110"), new FevString("Pakistan"),
        new FevString("Rupee"), new FevString("PKR"), new FevString("₨"), new FevString("P₨"), new FevString("586"), new FevChar('p'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 590 | Panama | Balboa | PAB | B/. | B/. | | p | 2
    currencyPanamaBalboa = new FevCurrencyUnit(new FevString("2120"), new FevString("Panama"),
        new FevString("Balboa"), new FevString("PAB"), new FevString("B/."), new FevString("B/."), new FevString("590"), new FevChar('p'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 598 | Papua New Guinea | Kina | PGK | PGK | PGK | | p | 2
    currencyPapuaNewGuineaKina = new FevCurrencyUnit(new FevString("2130"),
        new FevString("Papua New Guinea"), new FevString("Kina"), new FevString("PGK"),
        new FevString("PGK"), new FevString("PGK"), new FevString("598"), new FevChar('p'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 600 | Paraguay | Guarani | PYG | Gs | Gs | | p | 0
    currencyParaguayGuarani = new FevCurrencyUnit(new FevString("2140"), new FevString("Paraguay"),
        new FevString("Guarani"), new FevString("PYG"), new FevString("Gs"), new FevString("Gs"), new FevString("600"), new FevChar('p'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 604 | Peru | Nuevo Sol | PEN | S/. | S/. | | p | 2
    currencyPeruNuevoSol = new FevCurrencyUnit(new FevString("2150"), new FevString("Peru"),
        new FevString("Nuevo Sol"), new FevString("PEN"), new FevString("S/."), new FevString("S/."), new FevString("604"), new FevChar('p'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 608 | Philippines | Peso | PHP | ₱ | PH₱ | | p | 2
    currencyPhilippinesPeso = new FevCurrencyUnit(new FevString("2160"), new FevString("Philippines"),
        new FevString("Peso"), new FevString("PHP"), new FevString("₱"), new FevString("PH₱"), new FevString("608"), new FevChar('p'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 985 | Poland | Zloty | PLN | zł | zł | | p | 2
    currencyPolandZloty = new FevCurrencyUnit(new FevString("2170"), new FevString("Poland"),
        new FevString("Zloty"), new FevString("PLN"), new FevString("zł"), new FevString("zł"), new FevString("985"), new FevChar('p'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 634 | Qatar | Riyal | QAR | QAR | QR | | q | 2
    currencyQatarRiyal = new FevCurrencyUnit(new FevString("2180"), new FevString("Qatar"),
        new FevString("Riyal"), new FevString("QAR"), new FevString("QAR"), new FevString("QR"), new FevString("634"), new FevChar('q'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 946 | Romania | New Leu | RON | lei | lei | | r | 2
    currencyRomaniaNewLeu = new FevCurrencyUnit(new FevString("2190"), new FevString("Romania"),
        new FevString("New Leu"), new FevString("RON"), new FevString("lei"), new FevString("lei"), new FevString("946"), new FevChar('r'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 643 | Russia | Ruble | RUB | руб | руб | | r | 2
    currencyRussiaRuble = new FevCurrencyUnit(new FevString("2200"), new FevString("Russia"),
        new FevString("Ruble"), new FevString("RUB"), new FevString("руб"), new FevString("руб"), new FevString("643"), new FevChar('r'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 646 | Rwanda | Franc | RWF | RWF | Rf | | r | 0
    currencyRwandaFranc = new FevCurrencyUnit(new FevString("2210"), new FevString("Rwanda"),
        new FevString("Franc"), new FevString("RWF"), new FevString("RWF"), new FevString("Rf"), new FevString("646"), new FevChar('r'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 654 | Saint Helena | Pound | SHP | £ | SH£ | | s | 2
    currencySaintHelenaPound = new FevCurrencyUnit(new FevString("2220"), new FevString("Saint Helena"),
        new FevString("Pound"), new FevString("SHP"), new FevString("£"), new FevString("SH£"), new FevString("654"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 882 | Samoa | Tala | WST | WST | WS$ | | w | 2
    currencySamoaTala = new FevCurrencyUnit(new FevString("2230"), new FevString("Samoa"),
        new FevString("Tala"), new FevString("WST"), new FevString("WST"), new FevString("WS$"), new FevString("882"), new FevChar('w'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 678 | Sao Tomé and Principe | Dobra | STD | STD | Db | | s | 2
    currencySaoTomeAndPrincipeDobra = new FevCurrencyUnit(new FevString("2240"),
        new FevString("Sao Tomé and Principe"), new FevString("Dobra"), new FevString("STD"),
        new FevString("STD"), new FevString("Db"), new FevString("678"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 682 | Saudi Arabia | Riyal | SAR | SAR | SRIs | | s | 2
    currencySaudiArabiaRiyal = new FevCurrencyUnit(new FevString("2250"), new FevString("Saudi Arabia"),
        new FevString("Riyal"), new FevString("SAR"), new FevString("SAR"), new FevString("SRIs"), new FevString("682"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 941 | Serbia | Dinar | RSD | Дин. | Дин. | | r | 2
    currencySerbiaDinar = new FevCurrencyUnit(new FevString("2260"), new FevString("Serbia"),
        new FevString("Dinar"), new FevString("RSD"), new FevString("Дин."), new FevString("Дин."), new FevString("941"), new FevChar('r'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 690 | Seychelles | Rupee | SCR | ₨ | S₨ | | s | 2
    currencySeychellesRupee = new FevCurrencyUnit(new FevString("2270"), new FevString("Seychelles"),
        new FevString("Rupee"), new FevString("SCR"), new FevString("₨"), new FevString("S₨"), new FevString("690"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 694 | Sierra Leone | Leone | SLL | SLL | Le | | s | 2
    currencySierraLeoneLeone = new FevCurrencyUnit(new FevString("2280"), new FevString("Sierra Leone"),
        new FevString("Leone"), new FevString("SLL"), new FevString("SLL"), new FevString("Le"), new FevString("694"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 702 | Singapore | Dollar | SGD | $ | S$ | | s | 2
    currencySingaporeDollar = new FevCurrencyUnit(new FevString("2290"), new FevString("Singapore"),
        new FevString("Dollar"), new FevString("SGD"), new FevString("$"), new FevString("S$"), new FevString("702"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 090 | Solomon Islands | Dollar | SBD | $ | SI$ | | s | 2
    currencySolomonIslandsDollar = new FevCurrencyUnit(new FevString("2300"),
        new FevString("Solomon Islands"), new FevString("Dollar"), new FevString("SBD"),
        new FevString("$"), new FevString("SI$"), new FevString("090"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 706 | Somalia | Shilling | SOS | S | Sh.SO. | | s | 2
    currencySomaliaShilling = new FevCurrencyUnit(new FevString("2310"), new FevString("Somalia"),
        new FevString("Shilling"), new FevString("SOS"), new FevString("S"), new FevString("Sh.SO."), new FevString("706"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 710 | South Africa | Rand | ZAR | R | R | | z | 2
    currencySouthAfricaRand = new FevCurrencyUnit(new FevString("2320"), new FevString("South Africa"),
        new FevString("Rand"), new FevString("ZAR"), new FevString("R"), new FevString("R"), new FevString("710"), new FevChar('z'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 728 | South Sudan | Pound | SSP | SSP | SSP | | s | 2
    currencySouthSudanPound = new FevCurrencyUnit(new FevString("2330"), new FevString("South Sudan"),
        new FevString("Pound"), new FevString("SSP"), new FevString("SSP"), new FevString("SSP"), new FevString("728"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 144 | Sri Lanka | Rupee | LKR | ₨ | SL₨ | | l | 2
    currencySriLankaRupee = new FevCurrencyUnit(new FevString("2340"), new FevString("Sri Lanka"),
        new FevString("Rupee"), new FevString("LKR"), new FevString("₨"), new FevString("SL₨"), new FevString("144"), new FevChar('l'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 938 | Sudan | Pound | SDG | SDG | SDG | | s | 2
    currencySudanPound = new FevCurrencyUnit(new FevString("2350"), new FevString("Sudan"),
        new FevString("Pound"), new FevString("SDG"), new FevString("SDG"), new FevString("SDG"), new FevString("938"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 752 | Sweden | Krona | SEK | kr | Skr | | s | 2
    currencySwedenKrona = new FevCurrencyUnit(new FevString("2360"), new FevString("Sweden"),
        new FevString("Krona"), new FevString("SEK"), new FevString("kr"), new FevString("Skr"), new FevString("752"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 756 | Switzerland | Franc | CHF | CHF | CHF | | c | 2
    currencySwitzerlandFranc = new FevCurrencyUnit(new FevString("2370"), new FevString("Switzerland"),
        new FevString("Franc"), new FevString("CHF"), new FevString("CHF"), new FevString("CHF"), new FevString("756"), new FevChar('c'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 968 | Suriname | Dollar | SRD | $ | SR$ | | s | 2
    currencySurinameDollar = new FevCurrencyUnit(new FevString("2380"), new FevString("Suriname"),
        new FevString("Dollar"), new FevString("SRD"), new FevString("$"), new FevString("SR$"), new FevString("968"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 760 | Syria | Pound | SYP | £ | £S | | s | 2
    currencySyriaPound = new FevCurrencyUnit(new FevString("2390"), new FevString("Syria"),
        new FevString("Pound"), new FevString("SYP"), new FevString("£"), new FevString("£S"), new FevString("760"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 748 | Swaziland | Lilangeni | SZL | SZL | E | | s | 2
    currencySwazilandLilangeni = new FevCurrencyUnit(new FevString("2400"), new FevString("Swaziland"),
        new FevString("Lilangeni"), new FevString("SZL"), new FevString("SZL"), new FevString("E"), new FevString("748"), new FevChar('s'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 901 | Taiwan | New Dollar | TWD | NT$ | NT$ | | t | 2
    currencyTaiwanNewDollar = new FevCurrencyUnit(new FevString("2410"), new FevString("Taiwan"),
        new FevString("New Dollar"), new FevString("TWD"), new FevString("NT$"), new FevString("NT$"), new FevString("901"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 972 | Tajikistan | Somoni | TJS | TJS | TJS | | t | 2
    currencyTajikistanSomoni = new FevCurrencyUnit(new FevString("2420"), new FevString("Tajikistan"),
        new FevString("Somoni"), new FevString("TJS"), new FevString("TJS"), new FevString("TJS"), new FevString("972"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 834 | Tanzania | Shilling | TZS | TZS | TSh | | t | 2
    currencyTanzaniaShilling = new FevCurrencyUnit(new FevString("2430"), new FevString("Tanzania"),
        new FevString("Shilling"), new FevString("TZS"), new FevString("TZS"), new FevString("TSh"), new FevString("834"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 764 | Thailand | Baht | THB | THB | THB | | t | 2
    currencyThailandBaht = new FevCurrencyUnit(new FevString("2440"), new FevString("Thailand"),
        new FevString("Baht"), new FevString("THB"), new FevString("THB"), new FevString("THB"), new FevString("764"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 780 | Trinidad and Tobago | Dollar | TTD | TT$ | TT$ | | t | 2
    currencyTrinidadAndTobagoDollar = new FevCurrencyUnit(new FevString("2450"),
        new FevString("Trinidad and Tobago"), new FevString("Dollar"), new FevString("TTD"),
        new FevString("TT$"), new FevString("TT$"), new FevString("780"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 788 | Tunisia | Dinar | TND | TND | DT | | t | 3
    currencyTunisiaDinar = new FevCurrencyUnit(new FevString("2460"), new FevString("Tunisia"),
        new FevString("Dinar"), new FevString("TND"), new FevString("TND"), new FevString("DT"), new FevString("788"), new FevChar('t'), 3,
        FevRoundingMethod.roundingMethodToUpper);

    // | 934 | Turkmenistan | Manat | TMT | TMT | m | | t | 2
    currencyTurkmenistanManat = new FevCurrencyUnit(new FevString("2470"), new FevString("Turkmenistan"),
        new FevString("Manat"), new FevString("TMT"), new FevString("TMT"), new FevString("m"), new FevString("934"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 949 | Turkey | Lira | TRY | ₤ | ₤ | | t | 2
    currencyTurkeyLira = new FevCurrencyUnit(new FevString("2480"), new FevString("Turkey"),
        new FevString("Lira"), new FevString("TRY"), new FevString("₤"), new FevString("₤"), new FevString("949"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 776 | Tonga | Pa'anga | TOP | T$ | T$ | | t | 2
    currencyTongaPaanga = new FevCurrencyUnit(new FevString("2490"), new FevString("Tonga"),
        new FevString("Pa'anga"), new FevString("TOP"), new FevString("T$"), new FevString("T$"), new FevString("776"), new FevChar('t'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 800 | Uganda | Shilling | UGX | UGX | USh | | u | 2
    currencyUgandaShilling = new FevCurrencyUnit(new FevString("2500"), new FevString("Uganda"),
        new FevString("Shilling"), new FevString("UGX"), new FevString("UGX"), new FevString("USh"), new FevString("800"), new FevChar('u'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 980 | Ukraine | Hryvnia | UAH | ₴ | ₴ | | u | 2
    currencyUkraineHryvnia = new FevCurrencyUnit(new FevString("2510"), new FevString("Ukraine"),
        new FevString("Hryvnia"), new FevString("UAH"), new FevString("₴"), new FevString("₴"), new FevString("980"), new FevChar('u'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 784 | United Arab Emirates | Dirham | AED | AED | Dh | | a | 2
    currencyUnitedArabEmiratesDirham = new FevCurrencyUnit(new FevString("2520"),
        new FevString("United Arab Emirates"), new FevString("Dirham"), new FevString("AED"),
        new FevString("AED"), new FevString("Dh"), new FevString("784"), new FevChar('a'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 826 | United Kingdom | Pound Sterling | GBP | £ | GB£ | | g | 2
    currencyUnitedKingdomPoundSterling = new FevCurrencyUnit(new FevString("2530"),
        new FevString("United Kingdom"), new FevString("Pound Sterling"), new FevString("GBP"),
        new FevString("£"), new FevString("GB£"), new FevString("826"), new FevChar('g'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 840 | United States of America | Dollar | USD | $ | US$ | | u | 2
    currencyUnitedStatesDollar = new FevCurrencyUnit(new FevString("2540"),
        new FevString("United States of America"), new FevString("Dollar"), new FevString("USD"),
        new FevString("$"), new FevString("US$"), new FevString("840"), new FevChar('u'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 858 | Uruguay | Peso | UYU | $U | $U | | u | 2
    currencyUruguayPeso = new FevCurrencyUnit(new FevString("2550"), new FevString("Uruguay"),
        new FevString("Peso"), new FevString("UYU"), new FevString("$U"), new FevString("$U"), new FevString("858"), new FevChar('u'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 860 | Uzbekistan | Som | UZS | лв | UZS | | u | 2
    currencyUzbekistanSom = new FevCurrencyUnit(new FevString("2560"), new FevString("Uzbekistan"),
        new FevString("Som"), new FevString("UZS"), new FevString("лв"), new FevString("UZS"), new FevString("860"), new FevChar('u'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 548 | Vanuatu | Vatu | VUV | VUV | VT | | v | 0
    currencyVanuatuVatu = new FevCurrencyUnit(new FevString("2570"), new FevString("Vanuatu"),
        new FevString("Vatu"), new FevString("VUV"), new FevString("VUV"), new FevString("VT"), new FevString("548"), new FevChar('v'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 937 | Venezuela | Bolivar | VEF | Bs | Bs | | v | 2
    currencyVenezuelaBolivar = new FevCurrencyUnit(new FevString("2580"), new FevString("Venezuela"),
        new FevString("Bolivar"), new FevString("VEF"), new FevString("Bs"), new FevString("Bs"), new FevString("937"), new FevChar('v'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 704 | Viet Nam | Dong | VND | ₫ | ₫ | | v | 0
    currencyVietNamDong = new FevCurrencyUnit(new FevString("2590"), new FevString("Viet Nam"),
        new FevString("Dong"), new FevString("VND"), new FevString("₫"), new FevString("₫"), new FevString("704"), new FevChar('v'), 0,
        FevRoundingMethod.roundingMethodToUpper);

    // | 886 | Yemen | Rial | YER | YER | YR | | y | 2
    currencyYemenRial = new FevCurrencyUnit(new FevString("2600"), new FevString("Yemen"),
        new FevString("Rial"), new FevString("YER"), new FevString("YER"), new FevString("YR"), new FevString("886"), new FevChar('y'), 2,
        FevRoundingMethod.roundingMethodToUpper);

    // | 967 | Zambia | Kwacha | ZMW | ZMW | ZK | | z | 2
    currencyZambiaKwacha = new FevCurrencyUnit(new FevString("2610"), new FevString("Zambia"),
        new FevString("Kwacha"), new FevString("ZMW"), new FevString("ZMW"), new FevString("ZK"), new FevString("967"), new FevChar('z'), 2,
        FevRoundingMethod.roundingMethodToUpper);

  }
}
