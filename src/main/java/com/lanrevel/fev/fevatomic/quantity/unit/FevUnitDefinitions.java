package com.lanrevel.fev.fevatomic.quantity.unit;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevAreaUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevExchangeRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevVolumeUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevControlUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevDimensionlessUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevEnergyUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevFundamentalUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevLengthUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevMassUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevTemperatureUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevTimeUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevprinter.FevPaperSize;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * FevUnitDefinitions contains public static FevUnit objects used by the system, so that there is one shared
 * public static FevUnit instance for any one unit.
 */
public class FevUnitDefinitions extends FevObject
{
	// Constants -----------------------------------------------------------------------------------------------------
	public static final int MAXIMUM_UNIT_ID = 100000;
	/**
	 * Together with MINIMUM_STATIC_CURRENCY_UNIT_ID this marks out a band from 1000 to 3000, well
	 * under MAXIMUM_UNIT_ID of 100000. Keep the lower constant below this one, or the band is
	 * empty.
	 */
	public static final int MAXIMUM_CURRENCY_UNIT_ID = 3000;
	public static final int MINIMUM_STATIC_CURRENCY_UNIT_ID = 1000;
	
	// Control IDs
	public static final int USE_ENTERED_CONTROL_ID = 10;
	/**
	 * Control IDs 10 and 20 both lie under MINIMUM_STATIC_CURRENCY_UNIT_ID, so they stay outside
	 * the currency band; a new control ID kept below 1000 stays outside it as well.
	 */
	public static final int REALIZED_EXCHANGE_GAIN_LOSS_CONTROL_ID = 20;
	
	
	// Private ---------------------------------------------------------------------------------------------------
	// Conversion factors in terms of points
	private static final double POINTS_PER_METER = 2834.6456664;
	/**
	 * At 72 points per inch, a length converts by multiplication: 2.5 inches is 2.5 × 72 = 180
	 * points. POINTS_PER_METER works the same way for metres, about 2834.6 points each, so 0.5 m
	 * is about 1417.3 points.
	 */
	private static final double POINTS_PER_INCH = 72.0;

	
	// Registry of units, keyed by FevString.
	private static HashMap<FevString, FevUnit> unitMap;
	/**
	 * Static fields initialize in declaration order, so these four lists already exist when the
	 * control units further down are constructed. unitMap has no initializer, so it is still null
	 * at that point and stays null until something assigns it.
	 */
	private static ArrayList<FevCurrencyUnit> currencyUnits = new ArrayList<FevCurrencyUnit>();
	/**
	 * IDs are held as boxed Integer values. Compare them with equals() or after unboxing, because
	 * == on two Integer objects above 127 compares identity, and IDs such as 1000 lie in that
	 * range.
	 */
	private static ArrayList<Integer> currencyUnitIDs = new ArrayList<Integer>();
	private static ArrayList<FevUnit> nonCurrencyUnits = new ArrayList<FevUnit>();
	private static ArrayList<Integer> nonCurrencyUnitIDs = new ArrayList<Integer>();

	
	
	// Unit Types
	public static final String UNIT_TYPE_USE_ENTERED = "UUUU";	// The "use the entered unit" marker unit type
	public static final String DEFAULT_MENTION_SYMBOL = "XX";
	
	// Units -------------------------------------------------------------------------------------------------------
	// Use Entered (FevControlUnit)
	public static FevUnit useEntered = new FevControlUnit(USE_ENTERED_CONTROL_ID, new FevString("Use Entered Control"));
	
	/**
	 * This is built at class load right after useEntered, so both control units exist before any
	 * rate, currency or mass field is set. The field is not final, so a single assignment replaces
	 * the shared instance for every reader.
	 */
	public static FevUnit realizedExchangeGainLossControlUnit = new FevControlUnit(REALIZED_EXCHANGE_GAIN_LOSS_CONTROL_ID,
			new FevString("Realized Exchange Gain/Loss Control"));
	
	
	
	// Rates -------------------------------------------------------------------------------------------------------
	public static FevRateUnit dollarsPerHour;
	
	
	
	// Currency -----------------------------------------------------------------------------------------------------
	public static FevCurrencyUnit currencyCanadaDollar;
	
	/**
	 * No currency field has an initializer, so each one reads null until it is assigned, and code
	 * that touches one first must expect null rather than a unit. The fields are shared static
	 * references, so assigning one changes what every reader sees.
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
	/**
	 * Its short symbol is the ISO code "BGN", while its symbol "лв" is also used by Kazakhstan and
	 * Uzbekistan. The short symbol is therefore not always shorter than the symbol.
	 */
	public static FevCurrencyUnit currencyBulgariaLev;
	public static FevCurrencyUnit currencyBrazilReal;
	public static FevCurrencyUnit currencyBruneiDarussalamDollar;
	/**
	 * Listed between Bulgaria and Burundi with id "1240". Its letter is 'm' from MMK, so neither the
	 * list position nor the id follows the first letter.
	 */
	public static FevCurrencyUnit currencyMyanmarKyat;
	public static FevCurrencyUnit currencyBurundiFranc;
	
	public static FevCurrencyUnit currencyCambodiaRiel;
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
	public static FevCurrencyUnit currencyNorthKoreaWon;
	public static FevCurrencyUnit currencySouthKoreaWon;
	public static FevCurrencyUnit currencyKyrgyzstanSom;
	public static FevCurrencyUnit currencyKuwaitDinar;

	public static FevCurrencyUnit currencyLaosKip;
	public static FevCurrencyUnit currencyLatviaLats;
	public static FevCurrencyUnit currencyLebanonPound;
	public static FevCurrencyUnit currencyLessthoLoti;
	public static FevCurrencyUnit currencyLiberiaDollar;
	public static FevCurrencyUnit currencyLibyaDinar;
	public static FevCurrencyUnit currencyLithuaniaLitas;

	public static FevCurrencyUnit currencyMacauPataca;
	public static FevCurrencyUnit currencyMacedoniaDenar;
	public static FevCurrencyUnit currencyMadagascarAriary;
	public static FevCurrencyUnit currencyMalawiKwacha;
	public static FevCurrencyUnit currencyMaldivesRufiyaa;
	public static FevCurrencyUnit currencyMalaysiaRinggit;
	public static FevCurrencyUnit currencyMauritaniaOuguiya;
	public static FevCurrencyUnit currencyMauritiusRupee;
	public static FevCurrencyUnit currencyMexicoPeso;
	public static FevCurrencyUnit currencyMoldovaLeu;
	public static FevCurrencyUnit currencyMongoliaTugrik;
	public static FevCurrencyUnit currencyMoroccoDirham;
	public static FevCurrencyUnit currencyMozambiqueMetical;

	public static FevCurrencyUnit currencyNamibiaDollar;
	public static FevCurrencyUnit currencyNepalRupee;
	public static FevCurrencyUnit currencyNetherlandsAntillesGuilder;
	public static FevCurrencyUnit currencyNewZealandDollar;
	public static FevCurrencyUnit currencyNicaraguaCordoba;
	public static FevCurrencyUnit currencyNigeriaNaira;
	public static FevCurrencyUnit currencyNorwayKrone;

	public static FevCurrencyUnit currencyOmanRial;
	public static FevCurrencyUnit currencyPakistanRupee;
	public static FevCurrencyUnit currencyPanamaBalboa;
	public static FevCurrencyUnit currencyPapuaNewGuineaKina;
	public static FevCurrencyUnit currencyParaguayGuarani;
	public static FevCurrencyUnit currencyPeruNuevoSol;
	public static FevCurrencyUnit currencyPhilippinesPeso;
	public static FevCurrencyUnit currencyPolandZloty;
	public static FevCurrencyUnit currencyQatarRiyal;

	public static FevCurrencyUnit currencyRomaniaNewLeu;
	public static FevCurrencyUnit currencyRussiaRuble;
	public static FevCurrencyUnit currencyRwandaFranc;

	public static FevCurrencyUnit currencySaintHelenaPound;
	public static FevCurrencyUnit currencySamoaTala;
	public static FevCurrencyUnit currencySaoTomeAndPrincipeDobra;
	public static FevCurrencyUnit currencySaudiArabiaRiyal;
	public static FevCurrencyUnit currencySerbiaDinar;
	public static FevCurrencyUnit currencySeychellesRupee;
	public static FevCurrencyUnit currencySierraLeoneLeone;
	public static FevCurrencyUnit currencySingaporeDollar;
	public static FevCurrencyUnit currencySolomonIslandsDollar;
	public static FevCurrencyUnit currencySomaliaShilling;
	public static FevCurrencyUnit currencySouthAfricaRand;
	public static FevCurrencyUnit currencySouthSudanPound;
	public static FevCurrencyUnit currencySriLankaRupee;
	public static FevCurrencyUnit currencySudanPound;
	public static FevCurrencyUnit currencySwedenKrona;
	public static FevCurrencyUnit currencySwitzerlandFranc;
	public static FevCurrencyUnit currencySurinameDollar;
	public static FevCurrencyUnit currencySyriaPound;
	public static FevCurrencyUnit currencySwazilandLilangeni;

	public static FevCurrencyUnit currencyTaiwanNewDollar;
	public static FevCurrencyUnit currencyTajikistanSomoni;
	public static FevCurrencyUnit currencyTanzaniaShilling;
	public static FevCurrencyUnit currencyThailandBaht;
	public static FevCurrencyUnit currencyTrinidadAndTobagoDollar;
	public static FevCurrencyUnit currencyTunisiaDinar;
	public static FevCurrencyUnit currencyTurkmenistanManat;
	public static FevCurrencyUnit currencyTurkeyLira;
	public static FevCurrencyUnit currencyTongaPaanga;

	public static FevCurrencyUnit currencyUgandaShilling;
	public static FevCurrencyUnit currencyUkraineHryvnia;
	public static FevCurrencyUnit currencyUnitedArabEmiratesDirham;
	public static FevCurrencyUnit currencyUnitedKingdomPoundSterling;
	public static FevCurrencyUnit currencyUnitedStatesDollar;
	public static FevCurrencyUnit currencyUruguayPeso;
	public static FevCurrencyUnit currencyUzbekistanSom;

	public static FevCurrencyUnit currencyVanuatuVatu;
	public static FevCurrencyUnit currencyVenezuelaBolivar;
	public static FevCurrencyUnit currencyVietNamDong;

	public static FevCurrencyUnit currencyYemenRial;

	public static FevCurrencyUnit currencyZambiaKwacha; 

	
	
	
	// Weight -----------------------------------------------------------------------------------------------------
	public static FevMassUnit weightOunce;
	/**
	 * Like the currencies, every mass field starts null and holds no unit until it is assigned.
	 */
	public static FevMassUnit weightPound;
	public static FevMassUnit weightTon;
	public static FevMassUnit weightMicrogram;
	public static FevMassUnit weightMilligram;
    public static FevMassUnit weightGram;
    public static FevMassUnit weightDecagram;
    public static FevMassUnit weightHectogram;
    public static FevMassUnit weightKilogram;
    public static FevMassUnit weightDecitonne;
    public static FevMassUnit weightTonne;
    public static FevMassUnit weightZentner;
    public static FevMassUnit weightZentnerDoppel;
    public static FevMassUnit weightQuintal;
    public static FevMassUnit weightCentner;
    public static FevMassUnit weightVagon;
    public static FevMassUnit weightStone;
    public static FevMassUnit weightQuarter;
    public static FevMassUnit weightHundredweightShort;
    public static FevMassUnit weightHundredweightLong;
    public static FevMassUnit weightKilopound;
    public static FevMassUnit weightLongTon;
    public static FevMassUnit weightPointMetric;
    public static FevMassUnit weightGrainMetric;
    public static FevMassUnit weightCaratMetric;
    public static FevMassUnit weightGrain;
    public static FevMassUnit weightCarat4Grain;
    public static FevMassUnit weightCaratTraditional3_2Grain;
    public static FevMassUnit weightPennyweight;
    public static FevMassUnit weightOunceTroy;
    public static FevMassUnit weightPoundTroy;
    public static FevMassUnit weightBagCementCanada;
    public static FevMassUnit weightBagCementMetric;
    public static FevMassUnit weightBagCementUS;
    public static FevMassUnit weightBarrelCement;
    public static FevMassUnit weightTonAssayLong;
    public static FevMassUnit weightTonAssayShort;
    public static FevMassUnit weightTonMetricUnit;
    public static FevMassUnit weightTonDeadweight;
    public static FevMassUnit weightTonDeadweightMetric;

    public static FevMassUnit weightLi;
    public static FevMassUnit weightFen;
    public static FevMassUnit weightQian;
    public static FevMassUnit weightLiang;
    public static FevMassUnit weightJin;
    public static FevMassUnit weightKatiCN;
    public static FevMassUnit weightDan;

    public static FevMassUnit weightRatti;
    public static FevMassUnit weightMasha;
    public static FevMassUnit weightTola;
    public static FevMassUnit weightBhara;
    public static FevMassUnit weightSer;
    public static FevMassUnit weightSerMetric;
    public static FevMassUnit weightMaund;
    public static FevMassUnit weightMaundMetric;
    public static FevMassUnit weightTolaMetric;
    public static FevMassUnit weightSeerTraditional;

    public static FevMassUnit weightCandareenHongKong;
    public static FevMassUnit weightMaceHongKong;
    public static FevMassUnit weightTaelHongKong;
    public static FevMassUnit weightCattyHongKong;
    public static FevMassUnit weightPiculHongKong;
    public static FevMassUnit weightKoyanHongKong;

    public static FevMassUnit weightTaelTroy;
    public static FevMassUnit weightMaceTroy;
    public static FevMassUnit weightCandareenTroy;

    public static FevMassUnit weightCashTaiwan;
    public static FevMassUnit weightCandareenTaiwan;
    public static FevMassUnit weightMaceTaiwan;
    public static FevMassUnit weightTaelTaiwan;
    public static FevMassUnit weightCattyTaiwan;
    public static FevMassUnit weightPiculTaiwan;

    public static FevMassUnit weightFun;
    public static FevMassUnit weightMomme;
    public static FevMassUnit weightHyakume;
    public static FevMassUnit weightKin;
    public static FevMassUnit weightKatiJapan;
    public static FevMassUnit weightKanme;
    
    public static FevMassUnit weightLiMalaysia;
    public static FevMassUnit weightHunMalaysia;
    public static FevMassUnit weightCheeMalaysia;
    public static FevMassUnit weightBharaMalaysia;
    public static FevMassUnit weightKatiMalaysia;
    public static FevMassUnit weightPikolMalaysia;

    public static FevMassUnit weightBaht;
    public static FevMassUnit weightChoi;
    public static FevMassUnit weightTical;
    public static FevMassUnit weightViss;

    
    public static FevMassUnit weightAnimalUnit;
    public static FevMassUnit weightAnimalUnitMonth;
    public static FevMassUnit weightBaleCottonAustralia;
    public static FevMassUnit weightBaleCottonColumbia;
    public static FevMassUnit weightBaleCottonEgypt;
    public static FevMassUnit weightBaleCottonIndia;
    public static FevMassUnit weightBaleCottonMexico;
    public static FevMassUnit weightBaleCottonNigeria;
    public static FevMassUnit weightBaleCottonSouthAfrica;
    public static FevMassUnit weightBaleCottonSudan;
    public static FevMassUnit weightBaleCottonTanzania;
    public static FevMassUnit weightBaleCottonUganda;
    public static FevMassUnit weightBaleCottonUS;
    /**
     * A bushel measures volume, so its weight depends on the crop. That is why each commodity has
     * its own mass unit instead of one shared bushel.
     */
    public static FevMassUnit weightBushelAlfalfa;
    public static FevMassUnit weightBushelApplesGreen;
    public static FevMassUnit weightBushelApplesDried;
    public static FevMassUnit weightBushelBarley;
    public static FevMassUnit weightBushelBeansGreenString;
    public static FevMassUnit weightBushelBeansSoy;
    public static FevMassUnit weightBushelBeansWax;
    public static FevMassUnit weightBushelBeansWhite;

    public static FevMassUnit weightBushelBeets;

    /**
     * Being private, this list can only be filled or read inside this class. An ArrayList keeps
     * insertion order and does no sorting itself, so the currency-code order the name promises
     * holds only if every insertion puts each unit in its sorted place. No initializer is given,
     * so the reference stays null until something assigns a list.
     */
    private static ArrayList<FevCurrencyUnit> currencyUnitsSortedByCurrencyCode;

    // MASS UNITS : BUSHEL WEIGHTS
    public static FevMassUnit weightBushelBlueGrassSeed;
    /**
     * Every public unit field below is static, not final, and has no initializer. Each is null
     * until some code assigns it, and any class can later replace it. A caller that copied the old
     * reference keeps the old unit object. The field names are also the public way other code
     * reaches each unit, so a rename breaks every caller, even where the spelling looks odd, as in
     * weightBushelCornSeedBrrom.
     */
    public static FevMassUnit weightBushelBran;
    public static FevMassUnit weightBushelBuckwheat;
    public static FevMassUnit weightBushelCarrots;
    public static FevMassUnit weightBushelCharcoal;
    public static FevMassUnit weightBushelCloverSeed;
    public static FevMassUnit weightBushelCornSeedBrrom;
    public static FevMassUnit weightBushelCornMealUnbolted;
    public static FevMassUnit weightBushelCornEar;
    public static FevMassUnit weightBushelCornKaffir;
    /**
     * Each commodity has its own mass field rather than one shared bushel. The same bushel of
     * volume weighs differently per commodity, so turning volumeBushelTraditional into a weight
     * means choosing the matching commodity field. Close pairs such as ear against shelled corn,
     * or oats US against oats Canada, are separate fields and must stay separate.
     */
    public static FevMassUnit weightBushelCornShelled;
    public static FevMassUnit weightBushelCottonSeed;
    public static FevMassUnit weightBushelCranberries;
    public static FevMassUnit weightBushelCucumbers;
    public static FevMassUnit weightBushelEmmer;
    public static FevMassUnit weightBushelFlaxSeed;
    public static FevMassUnit weightBushelGooseberries;
    public static FevMassUnit weightBushelHempSeed;
    public static FevMassUnit weightBushelHickoryNuts;
    public static FevMassUnit weightBushelHungarianGrassSeed;
    public static FevMassUnit weightBushelLime;
    public static FevMassUnit weightBushelMalt;
    public static FevMassUnit weightBushelMillet;
    public static FevMassUnit weightBushelMilletJapaneseBarnyard;
    /**
     * The US and Canada oats bushels are separate units, so a quantity in one does not silently
     * become the other.
     */
    public static FevMassUnit weightBushelOatsUS;
    public static FevMassUnit weightBushelOatsCanada;
    public static FevMassUnit weightBushelOnions;
    public static FevMassUnit weightBushelOnionTopSet;
    public static FevMassUnit weightBushelOnionBottomSet;
    public static FevMassUnit weightBushelOrchardGrassSeed;
    public static FevMassUnit weightBushelOsageOrangeSeed;
    public static FevMassUnit weightBushelParsnips;
    public static FevMassUnit weightBushelPeachesDried;
    public static FevMassUnit weightBushelPeanutsGreen;
    public static FevMassUnit weightBushelPears;
    public static FevMassUnit weightBushelPeasDried;
    public static FevMassUnit weightBushelPeasGreenInPod;
    public static FevMassUnit weightBushelPopcornInTheEar;
    public static FevMassUnit weightBushelPopcornShelled;
    public static FevMassUnit weightBushelPotatoesIrish;
    public static FevMassUnit weightBushelPotatoesSweet;
    public static FevMassUnit weightBushelQuinces;
    public static FevMassUnit weightBushelRapeSeed;
    public static FevMassUnit weightBushelRedTopSeed;
    public static FevMassUnit weightBushelRoughRice;
    public static FevMassUnit weightBushelRutabagas;
    public static FevMassUnit weightBushelRye;
    public static FevMassUnit weightBushelRyeMeal;
    public static FevMassUnit weightBushelShorts;
    public static FevMassUnit weightBushelSorghumSeed;
    public static FevMassUnit weightBushelSpelt;
    public static FevMassUnit weightBushelSpinach;
    public static FevMassUnit weightBushelSweetCloverSeedUnhulled;
    public static FevMassUnit weightBushelTimothySeed;
    public static FevMassUnit weightBushelTomatoes;
    public static FevMassUnit weightBushelTurnips;
    public static FevMassUnit weightBushelWalnuts;
    public static FevMassUnit weightBushelWheat;

    // VOLUME UNITS
    public static FevVolumeUnit volumeOunceFluid;
    /**
     * Several volume names differ only by a suffix. Pint, pintImperial and pintDry are three
     * separate fields, as are the quart and gallon variants, the US and imperial pecks, and the
     * customary against US-legal cups and spoons. Merging any of them changes results for callers
     * that picked a specific one.
     */
    public static FevVolumeUnit volumePint;
    public static FevVolumeUnit volumeQuart;
    public static FevVolumeUnit volumeGallon;
    public static FevVolumeUnit volumeInchCubic;
    public static FevVolumeUnit volumeFeetCubic;
    public static FevVolumeUnit volumeYardCubic;
    public static FevVolumeUnit volumeMicroliter;
    public static FevVolumeUnit volumeMilliliter;
    public static FevVolumeUnit volumeCentiliter;
    public static FevVolumeUnit volumeDeciliter;
    public static FevVolumeUnit volumeLiter;
    public static FevVolumeUnit volumeHectoliter;
    public static FevVolumeUnit volumeMeterCubic;
    public static FevVolumeUnit volumeAcreFoot;
    public static FevVolumeUnit volumeAcreInch;
    public static FevVolumeUnit volumeBushelTraditional;
    public static FevVolumeUnit volumeBoxCitrus;
    public static FevVolumeUnit volumeCartonCitrus;
    public static FevVolumeUnit volumeFootCubicCenta;
    public static FevVolumeUnit volumeCord;
    public static FevVolumeUnit volumeDrop;
    public static FevVolumeUnit volumeImmi;
    public static FevVolumeUnit volumeFeetCubicMil;
    public static FevVolumeUnit volumeMud;
    public static FevVolumeUnit volumePeckUS;
    public static FevVolumeUnit volumePeckImperial;
    public static FevVolumeUnit volumePerchStone;
    public static FevVolumeUnit volumePotJerseyIslands;
    public static FevVolumeUnit volumeCupUSCustomary;
    public static FevVolumeUnit volumeTablespoonCustomary;
    public static FevVolumeUnit volumeTeaspoonCustomary;
    public static FevVolumeUnit volumeCupUSLegal;
    public static FevVolumeUnit volumeTablespoonUSLegal;
    public static FevVolumeUnit volumeTeaspoonUSLegal;
    public static FevVolumeUnit volumeTablespoonAustralian;
    public static FevVolumeUnit volumePintImperial;
    public static FevVolumeUnit volumeQuartImperial;
    public static FevVolumeUnit volumeGallonImperial;
    public static FevVolumeUnit volumePintDry;
    public static FevVolumeUnit volumeQuartDry;
    public static FevVolumeUnit volumeGallonDry;
    /**
     * The plain, Mil and Million board-foot variants are separate fields. A value must be
     * converted through its own unit and never scaled by hand between them.
     */
    public static FevVolumeUnit volumeFootBoard;
    public static FevVolumeUnit volumeFootBoardMil;
    public static FevVolumeUnit volumeFootBoardMillion;
    public static FevVolumeUnit volumeBarrel;
    public static FevVolumeUnit volumeDrum;
    public static FevVolumeUnit volumeBarrelStockMil;
    public static FevVolumeUnit volumeBarreltMega;
    public static FevVolumeUnit volumeBarrelBeerUS;
    public static FevVolumeUnit volumeBarrelBeerUK;
    public static FevVolumeUnit volumeBarrelWineBourdeauxType;
    public static FevVolumeUnit volumeBarrelWineCognacType;
    public static FevVolumeUnit volumeBarrelWineTraditional;
    public static FevVolumeUnit volumeBarrelSpirits;
    public static FevVolumeUnit volumeBarrelBulk;
    public static FevVolumeUnit volumeTonFreight;
    public static FevVolumeUnit volumeTonShippingBritish;
    public static FevVolumeUnit volumeTonRegister;
    /**
     * The TEU, its half-height and high-cube variants, and the FEU are four distinct volume units,
     * each with its own field.
     */
    public static FevVolumeUnit volumeTEU;
    public static FevVolumeUnit volumeTEUHalfHeight;
    public static FevVolumeUnit volumeTEUHighCube;
    public static FevVolumeUnit volumeFEU;
    public static FevVolumeUnit volumeSai;
    public static FevVolumeUnit volumeShaku;
    public static FevVolumeUnit volumeGo;
    public static FevVolumeUnit volumeSho;
    public static FevVolumeUnit volumeTo;
    public static FevVolumeUnit volumeKoku;
    public static FevVolumeUnit volumePau;
    public static FevVolumeUnit volumeCupak;
    public static FevVolumeUnit volumeGantang;
    public static FevVolumeUnit volumeLeng;

    // AREA UNITS
    public static FevAreaUnit areaInchSquare;
    /**
     * Some area fields share a root word with a length field, such as areaFootMetric and
     * lengthFootMetric, areaCho and lengthCho, areaHao and lengthHao, areaFen and lengthFen, or
     * areaDepa and lengthDepa. They are different types, so only the type prefix tells them apart.
     * Dropping or swapping the prefix swaps an area for a length.
     */
    public static FevAreaUnit areaFootSquare;
    public static FevAreaUnit areaYardSquare;
    public static FevAreaUnit areaAcre;
    public static FevAreaUnit areaMileSquare;
    public static FevAreaUnit areaCentimeterSquare;
    public static FevAreaUnit areaMeterSquare;
    public static FevAreaUnit areaAre;
    public static FevAreaUnit areaHectare;
    public static FevAreaUnit areaKilometerSquare;
    public static FevAreaUnit areaAcreUSSurvey;
    public static FevAreaUnit areaAcreBuilders;
    public static FevAreaUnit areaMeterLane;
    public static FevAreaUnit areaFootMetric;
    public static FevAreaUnit areaMal;
    public static FevAreaUnit areaSquareTile;
    public static FevAreaUnit areaBundleTile3;
    public static FevAreaUnit areaBundleTile4;
    public static FevAreaUnit areaBundleTile5;
    public static FevAreaUnit areaCarreau;
    public static FevAreaUnit areaCuerdaPR;
    public static FevAreaUnit areaArpentSquare;
    public static FevAreaUnit areaDonum;
    public static FevAreaUnit areaDunumIQ;
    public static FevAreaUnit areaDhurki;
    public static FevAreaUnit areaDhur;
    public static FevAreaUnit areaKhata;
    public static FevAreaUnit areaBigha;
    public static FevAreaUnit areaCawney;
    public static FevAreaUnit areaDecimal;
    public static FevAreaUnit areaGround;
    public static FevAreaUnit areaGuntha;
    public static FevAreaUnit areaKanal;
    public static FevAreaUnit areaMarla;
    public static FevAreaUnit areaCong;
    public static FevAreaUnit areaDepa;
    public static FevAreaUnit areaLangdo;
    public static FevAreaUnit areaNgarn;
    public static FevAreaUnit areaPerchLK;
    public static FevAreaUnit areaPyong;
    public static FevAreaUnit areaRai;
    public static FevAreaUnit areaTalangwah;
    public static FevAreaUnit areaRelung;
    /**
     * The Nepal-suffixed fields are separate area units from the unsuffixed ones with similar
     * names, such as areaDhur against areaDhurNepal and areaBigha against areaBighaNepal.
     */
    public static FevAreaUnit areaDaamNepal;
    public static FevAreaUnit areaPaisaNepal;
    public static FevAreaUnit areaDhurNepal;
    public static FevAreaUnit areaAanaNepal;
    public static FevAreaUnit areaKatthaNepal;
    public static FevAreaUnit areaRopaniNepal;
    public static FevAreaUnit areaBighaNepal;
    public static FevAreaUnit areaKatthaMilliNepal;
    public static FevAreaUnit areaGo;
    public static FevAreaUnit areaTatami;
    public static FevAreaUnit areaTsubo;
    public static FevAreaUnit areaSe;
    public static FevAreaUnit areaTan;
    public static FevAreaUnit areaCho;
    public static FevAreaUnit areaHao;
    public static FevAreaUnit areaLi;
    public static FevAreaUnit areaFen;
    public static FevAreaUnit areaMu;
    public static FevAreaUnit areaQing;
    public static FevAreaUnit areaFangCun;
    public static FevAreaUnit areaFangChi;
    public static FevAreaUnit areaFangZhang;

    // LENGTH UNITS
    public static FevLengthUnit lengthPixel;
    /**
     * lengthLi and lengthLiSmall are two different length units, and areaLi is an area. Volume
     * fields reuse some of these roots too, such as volumeShaku next to lengthShaku and volumeGo
     * next to areaGo.
     */
    public static FevLengthUnit lengthPoint;
    public static FevLengthUnit lengthInch;
    public static FevLengthUnit lengthFoot;
    public static FevLengthUnit lengthYard;
    public static FevLengthUnit lengthMile;
    public static FevLengthUnit lengthMillimeter;
    public static FevLengthUnit lengthCentimeter;
    public static FevLengthUnit lengthDecimeter;
    public static FevLengthUnit lengthMeter;
    public static FevLengthUnit lengthKilometer;
    public static FevLengthUnit lengthMil;
    public static FevLengthUnit lengthHand;
    public static FevLengthUnit lengthFootMetric;
    public static FevLengthUnit lengthFathom;
    public static FevLengthUnit lengthRod;
    public static FevLengthUnit lengthCableUK;
    public static FevLengthUnit lengthCableMetric;
    public static FevLengthUnit lengthCable;
    public static FevLengthUnit lengthFurlong;
    public static FevLengthUnit lengthLeague;
    public static FevLengthUnit lengthMileNautical;
    public static FevLengthUnit lengthMileNauticalAdmiralty;
    public static FevLengthUnit lengthMileNauticalUSTraditional;
    public static FevLengthUnit lengthCutLinen;
    public static FevLengthUnit lengthCutWool;
    public static FevLengthUnit lengthCutCotton;
    public static FevLengthUnit lengthBolt;
    public static FevLengthUnit lengthHankLinen;
    public static FevLengthUnit lengthHankWool;
    public static FevLengthUnit lengthHankCotton;
    public static FevLengthUnit lengthHankWoolUS;
    public static FevLengthUnit lengthDouzieme;
    public static FevLengthUnit lengthFrench;
    public static FevLengthUnit lengthIron;
    public static FevLengthUnit lengthLine;
    public static FevLengthUnit lengthLigne;
    public static FevLengthUnit lengthFootKilo;
    public static FevLengthUnit lengthFootSouthAfricanGeodetic;
    public static FevLengthUnit lengthFootCape;
    public static FevLengthUnit lengthRoodCape;
    public static FevLengthUnit lengthMo;
    public static FevLengthUnit lengthRin;
    public static FevLengthUnit lengthBu;
    public static FevLengthUnit lengthSun;
    public static FevLengthUnit lengthShaku;
    public static FevLengthUnit lengthKen;
    public static FevLengthUnit lengthJo;
    public static FevLengthUnit lengthCho;
    public static FevLengthUnit lengthRi;
    public static FevLengthUnit lengthHao;
    public static FevLengthUnit lengthLiSmall;
    public static FevLengthUnit lengthFen;
    public static FevLengthUnit lengthCun;
    public static FevLengthUnit lengthChi;
    public static FevLengthUnit lengthZhang;
    public static FevLengthUnit lengthYin;
    public static FevLengthUnit lengthLi;
    public static FevLengthUnit lengthFan;
    public static FevLengthUnit lengthTsun;
    public static FevLengthUnit lengthChek;
    public static FevLengthUnit lengthChhek;
    public static FevLengthUnit lengthChhun;
    public static FevLengthUnit lengthHasta;
    public static FevLengthUnit lengthDepa;
    public static FevLengthUnit lengthDiraa;
    public static FevLengthUnit lengthWah;
    public static FevLengthUnit lengthArpent;

    // ENERGY UNITS
    public static FevEnergyUnit energyBritishThermalUnit;
    /**
     * The gas-equivalent, gasoline-equivalent and oil-equivalent fields are typed as energy units,
     * not volume units. They convert as energy even though their names mention a cubic foot,
     * gallon, barrel or ton.
     */
    public static FevEnergyUnit energyThermUS;
    public static FevEnergyUnit energyBtuMillion;
    public static FevEnergyUnit energyWattHour;
    public static FevEnergyUnit energyKilowattHour;
    public static FevEnergyUnit energyMegawattHour;
    public static FevEnergyUnit energyJoule;
    public static FevEnergyUnit energyJouleMega;
    public static FevEnergyUnit energyJouleGiga;
    public static FevEnergyUnit energyCalorie;
    public static FevEnergyUnit energyCelsiusHeatUnit;
    public static FevEnergyUnit energyKilocalorie;
    public static FevEnergyUnit energyThermInternational;
    public static FevEnergyUnit energyFootCubicGasEquivalent;
    public static FevEnergyUnit energyFootCubicMilGasEquivalent;
    public static FevEnergyUnit energyGallonGasolineEquivalent;
    public static FevEnergyUnit energyBarrelOilEquivalent;
    public static FevEnergyUnit energyTonOilEquivalent;

    // TIME UNITS
    public static FevTimeUnit timeSecond;
    /**
     * Only these eight time units are declared in this class.
     */
    public static FevTimeUnit timeMinute;
    public static FevTimeUnit timeHour;
    public static FevTimeUnit timeDay;
    public static FevTimeUnit timeWeek;
    public static FevTimeUnit timeYear;
    public static FevTimeUnit timeDecade;
    public static FevTimeUnit timeFortnight;

    // DIMENSIONLESS UNITS
    public static FevDimensionlessUnit dimlessFraction;
    /**
     * Ratios such as fraction, percent, fineness and tithe share one dimensionless type with
     * counts such as dozen, gross and ream, so the type alone does not separate a ratio from a
     * count.
     */
    public static FevDimensionlessUnit dimlessPercent;
    public static FevDimensionlessUnit dimlessUnit;
    public static FevDimensionlessUnit dimlessPackSix;
    public static FevDimensionlessUnit dimlessDozen;
    public static FevDimensionlessUnit dimlessDozenBaker;
    public static FevDimensionlessUnit dimlessScore;
    public static FevDimensionlessUnit dimlessCase;
    public static FevDimensionlessUnit dimlessBox60;
    public static FevDimensionlessUnit dimlessGross;
    public static FevDimensionlessUnit dimlessFineness;
    public static FevDimensionlessUnit dimlessTithe;
    public static FevDimensionlessUnit dimlessMandel;
    public static FevDimensionlessUnit dimlessSchock;
    public static FevDimensionlessUnit dimlessWan;
    public static FevDimensionlessUnit dimlessLakh;
    public static FevDimensionlessUnit dimlessCrore;
    public static FevDimensionlessUnit dimlessYi;
    public static FevDimensionlessUnit dimlessQuire;
    public static FevDimensionlessUnit dimlessReamShort;
    public static FevDimensionlessUnit dimlessReam;
    public static FevDimensionlessUnit dimlessBundle;

    // TEMPERATURE UNITS
    public static FevTemperatureUnit tempFahrenheit;
    /**
     * Unlike the other groups, these three scales do not share a zero point, so converting between
     * them is not a single factor. For example, 0 °C is 32 °F and 273.15 K, while a step of 1 °C
     * equals 1.8 °F and 1 K.
     */
    public static FevTemperatureUnit tempCelsius;
    public static FevTemperatureUnit tempKelvin;
	
	/**
	 * Message table in one literal. It opens with ^layout:...^ and ^view:...^, then has one
	 * ^message:key:text^ entry per string, and closes with ^/view^ and ^/layout^ in reverse order.
	 * Keys contain spaces, commas, slashes, periods and apostrophes, but no key or text here
	 * contains '^' or ':'. Each unit has three entries. Its desc and shortcut keys are named after
	 * the description, while its symbol key is named after the symbol, for example
	 * weight_desc_pound, weight_symbol_lb and weight_shortcut_pound. Unit-entry prefixes are
	 * weight, volume, area, length, energy, time, dimless and temp. These differ from the group
	 * prefixes dimensionless and temperature, so a key must use the prefix of its own kind.
	 * Shortcuts are single letters and repeat freely within a kind. The micro sign in µg and µL is
	 * a non-ASCII character, so the source must be compiled with an encoding that keeps it.
	 */
	private final static String MESSAGE_SCRIPT = 
		"^layout:UnitDefinitionMessages^"+
	    "^view:messages^"+
	    "^message:notDeterminedUnitSymbol:UUU^"+
	    "^message:errorUnitName:error^"+
	    "^message:useEnteredUnitName:use entered^"+
	    "^message:fractionUnitName:fraction^"+
	    "^message:Currency:Currency^"+
	    "^message:Weight:Weight^"+
	    "^message:weight Standard US:Standard US^"+
	    "^message:weight Standard Metric:Standard Metric^"+
	    "^message:weight Other:Other^"+
	    "^message:weight Metric Trade:Metric Trade^"+
	    "^message:weight US-UK Traditional:US-UK Traditional^"+
	    "^message:weight Precious Metals and Stones:Precious Metals and Stones^"+
	    "^message:weight Cement:Cement^"+
	    "^message:weight Mining and Shipping:Mining and Shipping^"+
	    "^message:weight Regional Traditional:Regional Traditional^"+
	    "^message:weight Chinese Traditional:Chinese Traditional^"+
	    "^message:weight South Asia Traditional:South Asia Traditional^"+
	    "^message:weight Hong Kong Traditional:Hong Kong Traditional^"+
	    "^message:weight Taiwan Traditional:Taiwan Traditional^"+
	    "^message:weight Japan Traditional:Japan Traditional^"+
	    "^message:weight Malaysia Traditional:Malaysia Traditional^"+
	    "^message:weight SouthEast Asia Traditional:SouthEast Asia Traditional^"+
	    "^message:weight Livestock:Livestock^"+
	    "^message:weight Bales Cotton:Bales Cotton^"+
	    "^message:weight Bushels Commodity:Bushels Commodity^"+
	    "^message:weight Commodity A - B:Commodity A - B^"+
	    "^message:weight Commodity C:Commodity C^"+
	    "^message:weight Commodity E - M:Commodity E - M^"+
	    "^message:weight Commodity O:Commodity O^"+
	    "^message:weight Commodity P - Q:Commodity P - Q^"+
	    "^message:weight Commodity R - S:Commodity R - S^"+
	    "^message:weight Commodity T - Z:Commodity T - Z^"+
	    "^message:Volume:Volume^"+
	    "^message:volume Standard US:Standard US^"+
	    "^message:volume Standard Metric:Standard Metric^"+
	    "^message:volume Non-Standard:Non-Standard^"+
	    "^message:volume Miscellaneous:Miscellaneous^"+
	    "^message:volume Kitchen:Kitchen^"+
	    "^message:volume Imperial:Imperial^"+
	    "^message:volume Dry Volumes, US:Dry Volumes, US^"+
	    "^message:volume Lumber:Lumber^"+
	    "^message:volume Oil Industry:Oil Industry^"+
	    "^message:volume Beer Wine and Spirits:Beer Wine and Spirits^"+
	    "^message:volume Shipping:Shipping^"+
	    "^message:volume Japan Traditional:Japan Traditional^"+
	    "^message:volume Malaysia Traditional:Malaysia Traditional^"+
	    "^message:Area:Area^"+
	    "^message:area Standard US:Standard US^"+
	    "^message:area Standard Metric:Standard Metric^"+
	    "^message:area Non-Standard:Non-Standard^"+
	    "^message:area US Real Estate:US Real Estate^"+
	    "^message:area Miscellaneous:Miscellaneous^"+
	    "^message:area Roofing:Roofing^"+
	    "^message:area Americas Real Estate Traditional:Americas Real Estate Traditional^"+
	    "^message:area Mid East Real Estate Traditional:Mid East Real Estate Traditional^"+
	    "^message:area South Asia Real Estate Traditional:South Asia Real Estate Traditional^"+
	    "^message:area South East Asia Real Estate Traditional:South East Asia Real Estate Traditional^"+
	    "^message:area Nepal Real Estate Traditional:Nepal Real Estate Traditional^"+
	    "^message:area Japan Traditional:Japan Traditional^"+
	    "^message:area China Traditional:China Traditional^"+
	    "^message:Length:Length^"+
	    "^message:length Standard US:Standard US^"+
	    "^message:length Standard Metric:Standard Metric^"+
	    "^message:length Non-Standard:Non-Standard^"+
	    "^message:length Traditional By Country and Sector:Traditional By Country and Sector^"+
	    "^message:length Nautical:Nautical^"+
	    "^message:length Fabric and Textiles:Fabric and Textiles^"+
	    "^message:length Industry Miscellaneous:Industry Miscellaneous^"+
	    "^message:length South Africa Traditional:South Africa Traditional^"+
	    "^message:length Japan Traditional:Japan Traditional^"+
	    "^message:length China Traditional:China Traditional^"+
	    "^message:length Hong Kong Traditional:Hong Kong Traditional^"+
	    "^message:length Malaysia Traditional:Malaysia Traditional^"+
	    "^message:length Other Traditional:Other Traditional^"+
	    "^message:Energy:Energy^"+
	    "^message:energy Standard US:Standard US^"+
	    "^message:energy Standard Metric:Standard Metric^"+
	    "^message:energy Non-Standard:Non-Standard^"+
	    "^message:Time:Time^"+
	    "^message:time Standard:Standard^"+
	    "^message:time Non-Standard:Non-Standard^"+
	    "^message:Dimensionless:Dimensionless^"+
	    "^message:dimensionless Standard:dimensionless Standard^"+
	    "^message:dimensionless Non-Standard:dimensionless Non-Standard^"+
	    "^message:dimensionless Percent Based:dimensionless Percent Based^"+
	    "^message:dimensionless Count Based:dimensionless Count Based^"+
	    "^message:dimensionless Paper:dimensionless Paper^"+
	    "^message:Temperature:Temperature^"+
	    "^message:temperature Standard US:Standard US^"+
	    "^message:temperature Standard Metric:Standard Metric^"+
	    "^message:temperature Non-Standard:Non-Standard^"+
	    "^message:weight_desc_ounce:ounce^"+
	    "^message:weight_symbol_oz:oz^"+
	    "^message:weight_shortcut_ounce:o^"+
	    "^message:weight_desc_pound:pound^"+
	    "^message:weight_symbol_lb:lb^"+
	    "^message:weight_shortcut_pound:p^"+
	    "^message:weight_desc_ton:ton^"+
	    "^message:weight_symbol_ton:ton^"+
	    "^message:weight_shortcut_ton:t^"+
	    "^message:weight_desc_microgram:microgram^"+
	    "^message:weight_symbol_µg:µg^"+
	    "^message:weight_shortcut_microgram:m^"+
	    "^message:weight_desc_milligram:milligram^"+
	    "^message:weight_symbol_mg:mg^"+
	    "^message:weight_shortcut_milligram:m^"+
	    "^message:weight_desc_gram:gram^"+
	    "^message:weight_symbol_g:g^"+
	    "^message:weight_shortcut_gram:g^"+
	    "^message:weight_desc_decagram:decagram^"+
	    "^message:weight_symbol_dag:dag^"+
	    "^message:weight_shortcut_decagram:d^"+
	    "^message:weight_desc_hectogram:hectogram^"+
	    "^message:weight_symbol_cag:cag^"+
	    "^message:weight_shortcut_hectogram:h^"+
	    "^message:weight_desc_kilogram:kilogram^"+
	    "^message:weight_symbol_kg:kg^"+
	    "^message:weight_shortcut_kilogram:k^"+
	    "^message:weight_desc_decitonne:decitonne^"+
	    "^message:weight_symbol_dtu:dtu^"+
	    "^message:weight_shortcut_decitonne:d^"+
	    "^message:weight_desc_Tonne:Tonne^"+
	    "^message:weight_symbol_t:t^"+
	    "^message:weight_shortcut_Tonne:t^"+
	    "^message:weight_desc_zentner:zentner^"+
	    "^message:weight_symbol_zentnr:zentnr^"+
	    "^message:weight_shortcut_zentner:z^"+
	    "^message:weight_desc_doppel_zentner:doppel zentner^"+
	    "^message:weight_symbol_dplztr:dplztr^"+
	    "^message:weight_shortcut_doppel_zentner:d^"+
	    "^message:weight_desc_quintal:quintal^"+
	    "^message:weight_symbol_quintl:quintl^"+
	    "^message:weight_shortcut_quintal:q^"+
	    "^message:weight_desc_centner:centner^"+
	    "^message:weight_symbol_centnr:centnr^"+
	    "^message:weight_shortcut_centner:c^"+
	    "^message:weight_desc_vagon:vagon^"+
	    "^message:weight_symbol_vagon:vagon^"+
	    "^message:weight_shortcut_vagon:v^"+
	    "^message:weight_desc_stone:stone^"+
	    "^message:weight_symbol_st:st^"+
	    "^message:weight_shortcut_stone:s^"+
	    "^message:weight_desc_quarter:quarter^"+
	    "^message:weight_symbol_quartr:quartr^"+
	    "^message:weight_shortcut_quarter:q^"+
	    "^message:weight_desc_short_hundredweight:short hundredweight^"+
	    "^message:weight_symbol_cental:cental^"+
	    "^message:weight_shortcut_short_hundredweight:c^"+
	    "^message:weight_desc_long_hundredweight:long hundredweight^"+
	    "^message:weight_symbol_Cwt:Cwt^"+
	    "^message:weight_shortcut_long_hundredweight:h^"+
	    "^message:weight_desc_kilopound:kilopound^"+
	    "^message:weight_symbol_k_lb:k lb^"+
	    "^message:weight_shortcut_kilopound:k^"+
	    "^message:weight_desc_long_ton:long ton^"+
	    "^message:weight_symbol_ton-lg:ton-lg^"+
	    "^message:weight_shortcut_long_ton:l^"+
	    "^message:weight_desc_point_metric:point (metric)^"+
	    "^message:weight_symbol_pnt-m:pnt-m^"+
	    "^message:weight_shortcut_point_metric:p^"+
	    "^message:weight_desc_grain_metric:grain (metric)^"+
	    "^message:weight_symbol_gr-m:gr-m^"+
	    "^message:weight_shortcut_grain_metric:g^"+
	    "^message:weight_desc_carat_metric:carat (metric)^"+
	    "^message:weight_symbol_ct-m:ct-m^"+
	    "^message:weight_shortcut_carat_metric:c^"+
	    "^message:weight_desc_grain:grain^"+
	    "^message:weight_symbol_gr:gr^"+
	    "^message:weight_shortcut_grain:g^"+
	    "^message:weight_desc_carat_4_grain:carat (4 grain)^"+
	    "^message:weight_symbol_ct4g:ct4g^"+
	    "^message:weight_shortcut_carat_4_grain:c^"+
	    "^message:weight_desc_carat_traditional_3.2_grain:carat (traditional 3.2 grain)^"+
	    "^message:weight_symbol_ct3.2g:ct3.2g^"+
	    "^message:weight_shortcut_carat_traditional_3.2_grain:c^"+
	    "^message:weight_desc_pennyweight:pennyweight^"+
	    "^message:weight_symbol_pwt:pwt^"+
	    "^message:weight_shortcut_pennyweight:p^"+
	    "^message:weight_desc_Troy_ounce:Troy ounce^"+
	    "^message:weight_symbol_oz_tr:oz tr^"+
	    "^message:weight_shortcut_Troy_ounce:o^"+
	    "^message:weight_desc_troy_pound:troy pound^"+
	    "^message:weight_symbol_lb_tr:lb tr^"+
	    "^message:weight_shortcut_troy_pound:p^"+
	    "^message:weight_desc_Bag_cement_Canada:Bag (cement) Canada^"+
	    "^message:weight_symbol_bagCDN:bagCDN^"+
	    "^message:weight_shortcut_Bag_cement_Canada:b^"+
	    "^message:weight_desc_Bag_cement_metric:Bag (cement metric)^"+
	    "^message:weight_symbol_bagMet:bagMet^"+
	    "^message:weight_shortcut_Bag_cement_metric:b^"+
	    "^message:weight_desc_Bag_cement_US:Bag (cement) US^"+
	    "^message:weight_symbol_bag:bag^"+
	    "^message:weight_shortcut_Bag_cement_US:b^"+
	    "^message:weight_desc_Barrel_cement:Barrel (cement)^"+
	    "^message:weight_symbol_bblcem:bblcem^"+
	    "^message:weight_shortcut_Barrel_cement:b^"+
	    "^message:weight_desc_Assay_Ton_long:Assay Ton (long)^"+
	    "^message:weight_symbol_AT_lng:AT lng^"+
	    "^message:weight_shortcut_Assay_Ton_long:a^"+
	    "^message:weight_desc_Assay_ton_short:Assay ton (short)^"+
	    "^message:weight_symbol_AT_sht:AT sht^"+
	    "^message:weight_shortcut_Assay_ton_short:a^"+
	    "^message:weight_desc_metric_ton_unit:metric ton unit^"+
	    "^message:weight_symbol_mtu:mtu^"+
	    "^message:weight_shortcut_metric_ton_unit:m^"+
	    "^message:weight_desc_Deadweight_ton_:Deadweight ton ^"+
	    "^message:weight_symbol_dwt:dwt^"+
	    "^message:weight_shortcut_Deadweight_ton_:d^"+
	    "^message:weight_desc_Deadweight_ton_metric:Deadweight ton (metric)^"+
	    "^message:weight_symbol_dwt-m:dwt-m^"+
	    "^message:weight_shortcut_Deadweight_ton_metric:d^"+
	    "^message:weight_desc_li_weight:li (weight)^"+
	    "^message:weight_symbol_li-w:li-w^"+
	    "^message:weight_shortcut_li_weight:l^"+
	    "^message:weight_desc_fen_weight:fen (weight)^"+
	    "^message:weight_symbol_fen-w:fen-w^"+
	    "^message:weight_shortcut_fen_weight:f^"+
	    "^message:weight_desc_qian:qian^"+
	    "^message:weight_symbol_qian:qian^"+
	    "^message:weight_shortcut_qian:q^"+
	    "^message:weight_desc_liang:liang^"+
	    "^message:weight_symbol_liang:liang^"+
	    "^message:weight_shortcut_liang:l^"+
	    "^message:weight_desc_jin:jin^"+
	    "^message:weight_symbol_jin:jin^"+
	    "^message:weight_shortcut_jin:j^"+
	    "^message:weight_desc_kati_China:kati (China)^"+
	    "^message:weight_symbol_katiCN:katiCN^"+
	    "^message:weight_shortcut_kati_China:k^"+
	    "^message:weight_desc_dan:dan^"+
	    "^message:weight_symbol_dan:dan^"+
	    "^message:weight_shortcut_dan:d^"+
	    "^message:weight_desc_ratti:ratti^"+
	    "^message:weight_symbol_ratti:ratti^"+
	    "^message:weight_shortcut_ratti:r^"+
	    "^message:weight_desc_masha:masha^"+
	    "^message:weight_symbol_masha:masha^"+
	    "^message:weight_shortcut_masha:m^"+
	    "^message:weight_desc_tola:tola^"+
	    "^message:weight_symbol_tola:tola^"+
	    "^message:weight_shortcut_tola:t^"+
	    "^message:weight_desc_bhara:bhara^"+
	    "^message:weight_symbol_bhara:bhara^"+
	    "^message:weight_shortcut_bhara:b^"+
	    "^message:weight_desc_ser:ser^"+
	    "^message:weight_symbol_ser:ser^"+
	    "^message:weight_shortcut_ser:s^"+
	    "^message:weight_desc_ser_metric:ser (metric)^"+
	    "^message:weight_symbol_ser-m:ser-m^"+
	    "^message:weight_shortcut_ser_metric:s^"+
	    "^message:weight_desc_maund:maund^"+
	    "^message:weight_symbol_maund:maund^"+
	    "^message:weight_shortcut_maund:m^"+
	    "^message:weight_desc_maund_metric:maund (metric)^"+
	    "^message:weight_symbol_maundm:maundm^"+
	    "^message:weight_shortcut_maund_metric:m^"+
	    "^message:weight_desc_tola_metric:tola (metric)^"+
	    "^message:weight_symbol_tolam:tolam^"+
	    "^message:weight_shortcut_tola_metric:t^"+
	    "^message:weight_desc_seer_traditional:seer (traditional)^"+
	    "^message:weight_symbol_seer:seer^"+
	    "^message:weight_shortcut_seer_traditional:s^"+
	    "^message:weight_desc_candareenHK:candareen (Hong Kong)^"+
	    "^message:weight_symbol_candHK:candHK^"+
	    "^message:weight_shortcut_candareen:c^"+
	    "^message:weight_desc_maceHK:mace^"+
	    "^message:weight_symbol_maceHK:maceHK^"+
	    "^message:weight_shortcut_maceHK:m^"+
	    "^message:weight_desc_taelHK:tael^"+
	    "^message:weight_symbol_taelHK:taelHK^"+
	    "^message:weight_shortcut_taelHK:t^"+
	    "^message:weight_desc_cattyHK:catty^"+
	    "^message:weight_symbol_cattHK:cattHK^"+
	    "^message:weight_shortcut_cattyHK:c^"+
	    "^message:weight_desc_piculHK:picul^"+
	    "^message:weight_symbol_picuHK:picuHK^"+
	    "^message:weight_shortcut_piculHK:p^"+
	    "^message:weight_desc_koyan:koyan^"+
	    "^message:weight_symbol_koynHK:koynHK^"+
	    "^message:weight_shortcut_koyan:k^"+
	    "^message:weight_desc_tael_troy:tael (troy)^"+
	    "^message:weight_symbol_tael-t:tael-t^"+
	    "^message:weight_shortcut_tael_troy:t^"+
	    "^message:weight_desc_mace_troy:mace (troy)^"+
	    "^message:weight_symbol_mace-t:mace-t^"+
	    "^message:weight_shortcut_mace_troy:m^"+
	    "^message:weight_desc_candareen_troy:candareen (troy)^"+
	    "^message:weight_symbol_cand-t:cand-t^"+
	    "^message:weight_shortcut_candareen_troy:c^"+
	    "^message:weight_desc_cashTW:cash (Taiwan)^"+
	    "^message:weight_symbol_cashTW:cashTW^"+
	    "^message:weight_shortcut_cashTW:c^"+
	    "^message:weight_desc_candareenTW:candareen^"+
	    "^message:weight_symbol_candTW:candTW^"+
	    "^message:weight_shortcut_candareenTW:c^"+
	    "^message:weight_desc_maceTW:mace^"+
	    "^message:weight_symbol_maceTW:maceTW^"+
	    "^message:weight_shortcut_maceTW:m^"+
	    "^message:weight_desc_taelTW:tael^"+
	    "^message:weight_symbol_taelTW:taelTW^"+
	    "^message:weight_shortcut_taelTW:t^"+
	    "^message:weight_desc_cattyTW:catty^"+
	    "^message:weight_symbol_cattTW:cattTW^"+
	    "^message:weight_shortcut_cattyTW:c^"+
	    "^message:weight_desc_piculTW:picul^"+
	    "^message:weight_symbol_picuTW:picuTW^"+
	    "^message:weight_shortcut_piculTW:p^"+
	    "^message:weight_desc_fun:fun^"+
	    "^message:weight_symbol_fun:fun^"+
	    "^message:weight_shortcut_fun:f^"+
	    "^message:weight_desc_momme:momme^"+
	    "^message:weight_symbol_momme:momme^"+
	    "^message:weight_shortcut_momme:m^"+
	    "^message:weight_desc_hyakume:hyakume^"+
	    "^message:weight_symbol_hyak:hyak^"+
	    "^message:weight_shortcut_hyakume:h^"+
	    "^message:weight_desc_kin:kin^"+
	    "^message:weight_symbol_kin:kin^"+
	    "^message:weight_shortcut_kin:k^"+
	    "^message:weight_desc_kati_Japan:kati (Japan)^"+
	    "^message:weight_symbol_katiJP:katiJP^"+
	    "^message:weight_shortcut_kati_Japan:k^"+
	    "^message:weight_desc_kanme:kanme^"+
	    "^message:weight_symbol_kanme:kanme^"+
	    "^message:weight_shortcut_kanme:k^"+
	    "^message:weight_desc_li:li^"+
	    "^message:weight_symbol_liMY:liMY^"+
	    "^message:weight_shortcut_li:l^"+
	    "^message:weight_desc_hun:hun^"+
	    "^message:weight_symbol_hunMY:hunMY^"+
	    "^message:weight_shortcut_hun:h^"+
	    "^message:weight_desc_chee:chee^"+
	    "^message:weight_symbol_cheeMY:cheeMY^"+
	    "^message:weight_shortcut_chee:c^"+
	    "^message:weight_desc_bharaMY:bhara^"+
	    "^message:weight_symbol_bharMY:bharMY^"+
	    "^message:weight_shortcut_bharaMY:b^"+
	    "^message:weight_desc_kati_Malay:kati (Malay)^"+
	    "^message:weight_symbol_katiMY:katiMY^"+
	    "^message:weight_shortcut_kati_Malay:k^"+
	    "^message:weight_desc_pikol:pikol^"+
	    "^message:weight_symbol_pkMY:pkMY^"+
	    "^message:weight_shortcut_pikol:p^"+
	    "^message:weight_desc_baht:baht^"+
	    "^message:weight_symbol_baht:baht^"+
	    "^message:weight_shortcut_baht:b^"+
	    "^message:weight_desc_choi:choi^"+
	    "^message:weight_symbol_choi:choi^"+
	    "^message:weight_shortcut_choi:c^"+
	    "^message:weight_desc_tical:tical^"+
	    "^message:weight_symbol_tical:tical^"+
	    "^message:weight_shortcut_tical:t^"+
	    "^message:weight_desc_viss:viss^"+
	    "^message:weight_symbol_viss:viss^"+
	    "^message:weight_shortcut_viss:v^"+
	    "^message:weight_desc_Animal_Unit:Animal Unit^"+
	    "^message:weight_symbol_AU:AU^"+
	    "^message:weight_shortcut_Animal_Unit:a^"+
	    "^message:weight_desc_Animal_Unit_Month:Animal Unit Month^"+
	    "^message:weight_symbol_AUM:AUM^"+
	    "^message:weight_shortcut_Animal_Unit_Month:a^"+
	    "^message:weight_desc_bale_cotton_Australia:bale cotton Australia^"+
	    "^message:weight_symbol_baleAU:baleAU^"+
	    "^message:weight_shortcut_bale_cotton_Australia:a^"+
	    "^message:weight_desc_bale_cotton_Columbia:bale cotton Columbia^"+
	    "^message:weight_symbol_baleCO:baleCO^"+
	    "^message:weight_shortcut_bale_cotton_Columbia:c^"+
	    "^message:weight_desc_bale_cotton_Egypt:bale cotton Egypt^"+
	    "^message:weight_symbol_baleEG:baleEG^"+
	    "^message:weight_shortcut_bale_cotton_Egypt:e^"+
	    "^message:weight_desc_bale_cotton_India/Pakistan:bale cotton India/Pakistan^"+
	    "^message:weight_symbol_baleIN:baleIN^"+
	    "^message:weight_shortcut_bale_cotton_India/Pakistan:i^"+
	    "^message:weight_desc_bale_cotton_Mexico:bale cotton Mexico^"+
	    "^message:weight_symbol_baleMX:baleMX^"+
	    "^message:weight_shortcut_bale_cotton_Mexico:m^"+
	    "^message:weight_desc_bale_cotton_Nigeria:bale cotton Nigeria^"+
	    "^message:weight_symbol_baleNG:baleNG^"+
	    "^message:weight_shortcut_bale_cotton_Nigeria:n^"+
	    "^message:weight_desc_bale_cotton_South_Africa:bale cotton South Africa^"+
	    "^message:weight_symbol_baleZA:baleZA^"+
	    "^message:weight_shortcut_bale_cotton_South_Africa:s^"+
	    "^message:weight_desc_bale_cotton_Sudan:bale cotton Sudan^"+
	    "^message:weight_symbol_baleSD:baleSD^"+
	    "^message:weight_shortcut_bale_cotton_Sudan:s^"+
	    "^message:weight_desc_bale_cotton_Tanzania:bale cotton Tanzania^"+
	    "^message:weight_symbol_baleTZ:baleTZ^"+
	    "^message:weight_shortcut_bale_cotton_Tanzania:t^"+
	    "^message:weight_desc_bale_cotton_Uganda:bale cotton Uganda^"+
	    "^message:weight_symbol_baleUG:baleUG^"+
	    "^message:weight_shortcut_bale_cotton_Uganda:u^"+
	    "^message:weight_desc_bale_cotton_US:bale cotton US^"+
	    "^message:weight_symbol_baleUS:baleUS^"+
	    "^message:weight_shortcut_bale_cotton_US:u^"+
	    "^message:weight_desc_bushel_Alfalfa:bushel Alfalfa^"+
	    "^message:weight_symbol_buAlfa:buAlfa^"+
	    "^message:weight_shortcut_bushel_Alfalfa:a^"+
	    "^message:weight_desc_bushel_Apples,_Green:bushel Apples, Green^"+
	    "^message:weight_symbol_buApGr:buApGr^"+
	    "^message:weight_shortcut_bushel_Apples,_Green:a^"+
	    "^message:weight_desc_bushel_Apples,_dried:bushel Apples, dried^"+
	    "^message:weight_symbol_buApDr:buApDr^"+
	    "^message:weight_shortcut_bushel_Apples,_dried:a^"+
	    "^message:weight_desc_bushel__Barley:bushel  Barley^"+
	    "^message:weight_symbol_buBar:buBar^"+
	    "^message:weight_shortcut_bushel__Barley:b^"+
	    "^message:weight_desc_bushel_Beans,_Green_or_String:bushel Beans, Green or String^"+
	    "^message:weight_symbol_buBnGr:buBnGr^"+
	    "^message:weight_shortcut_bushel_Beans,_Green_or_String:b^"+
	    "^message:weight_desc_bushel_Beans,_Soy:bushel Beans, Soy^"+
	    "^message:weight_symbol_buBnSy:buBnSy^"+
	    "^message:weight_shortcut_bushel_Beans,_Soy:b^"+
	    "^message:weight_desc_bushel_Beans,_Wax:bushel Beans, Wax^"+
	    "^message:weight_symbol_buBnWx:buBnWx^"+
	    "^message:weight_shortcut_bushel_Beans,_Wax:b^"+
	    "^message:weight_desc_bushel_Beans,_White:bushel Beans, White^"+
	    "^message:weight_symbol_buBnWh:buBnWh^"+
	    "^message:weight_shortcut_bushel_Beans,_White:b^"+
	    "^message:weight_desc_bushel_Beets:bushel Beets^"+
	    "^message:weight_symbol_buBts:buBts^"+
	    "^message:weight_shortcut_bushel_Beets:b^"+
	    "^message:weight_desc_bushel_Blue_Grass_Seed:bushel Blue Grass Seed^"+
	    "^message:weight_symbol_buBGSd:buBGSd^"+
	    "^message:weight_shortcut_bushel_Blue_Grass_Seed:b^"+
	    "^message:weight_desc_bushel_Bran:bushel Bran^"+
	    "^message:weight_symbol_buBrn:buBrn^"+
	    "^message:weight_shortcut_bushel_Bran:b^"+
	    "^message:weight_desc_bushel_Buckwheat:bushel Buckwheat^"+
	    "^message:weight_symbol_buBkwt:buBkwt^"+
	    "^message:weight_shortcut_bushel_Buckwheat:b^"+
	    "^message:weight_desc_bushel_Carrots:bushel Carrots^"+
	    "^message:weight_symbol_buCrt:buCrt^"+
	    "^message:weight_shortcut_bushel_Carrots:c^"+
	    "^message:weight_desc_bushel_Charcoal:bushel Charcoal^"+
	    "^message:weight_symbol_buChcl:buChcl^"+
	    "^message:weight_shortcut_bushel_Charcoal:c^"+
	    "^message:weight_desc_bushel_Clover_Seed:bushel Clover Seed^"+
	    "^message:weight_symbol_buClSd:buClSd^"+
	    "^message:weight_shortcut_bushel_Clover_Seed:c^"+
	    "^message:weight_desc_bushel_Corn_Seed,_Broom:bushel Corn Seed, Broom^"+
	    "^message:weight_symbol_buCnSd:buCnSd^"+
	    "^message:weight_shortcut_bushel_Corn_Seed,_Broom:c^"+
	    "^message:weight_desc_bushel_Corn_Meal,_unbolted:bushel Corn Meal, unbolted^"+
	    "^message:weight_symbol_buCnMl:buCnMl^"+
	    "^message:weight_shortcut_bushel_Corn_Meal,_unbolted:c^"+
	    "^message:weight_desc_bushel_Corn,_ear:bushel Corn, ear^"+
	    "^message:weight_symbol_buCnEr:buCnEr^"+
	    "^message:weight_shortcut_bushel_Corn,_ear:c^"+
	    "^message:weight_desc_bushel_Corn,_Kaffir:bushel Corn, Kaffir^"+
	    "^message:weight_symbol_buCnKf:buCnKf^"+
	    "^message:weight_shortcut_bushel_Corn,_Kaffir:c^"+
	    "^message:weight_desc_bushel_Corn,_shelled:bushel Corn, shelled^"+
	    "^message:weight_symbol_buCnSh:buCnSh^"+
	    "^message:weight_shortcut_bushel_Corn,_shelled:c^"+
	    "^message:weight_desc_bushel_Cotton_Seed:bushel Cotton Seed^"+
	    "^message:weight_symbol_buCtSd:buCtSd^"+
	    "^message:weight_shortcut_bushel_Cotton_Seed:c^"+
	    "^message:weight_desc_bushel_Cranberries:bushel Cranberries^"+
	    "^message:weight_symbol_buCrnb:buCrnb^"+
	    "^message:weight_shortcut_bushel_Cranberries:c^"+
	    "^message:weight_desc_bushel_Cucumbers:bushel Cucumbers^"+
	    "^message:weight_symbol_buCucm:buCucm^"+
	    "^message:weight_shortcut_bushel_Cucumbers:c^"+
	    "^message:weight_desc_bushel_Emmer:bushel Emmer^"+
	    "^message:weight_symbol_buEm:buEm^"+
	    "^message:weight_shortcut_bushel_Emmer:e^"+
	    "^message:weight_desc_bushel_Flax_Seed:bushel Flax Seed^"+
	    "^message:weight_symbol_buFxSd:buFxSd^"+
	    "^message:weight_shortcut_bushel_Flax_Seed:f^"+
	    "^message:weight_desc_bushel_Gooseberries:bushel Gooseberries^"+
	    "^message:weight_symbol_buGsbr:buGsbr^"+
	    "^message:weight_shortcut_bushel_Gooseberries:g^"+
	    "^message:weight_desc_bushel_Hemp_Seed:bushel Hemp Seed^"+
	    "^message:weight_symbol_buHpSd:buHpSd^"+
	    "^message:weight_shortcut_bushel_Hemp_Seed:h^"+
	    "^message:weight_desc_bushel_Hickory_Nuts:bushel Hickory Nuts^"+
	    "^message:weight_symbol_buHkNt:buHkNt^"+
	    "^message:weight_shortcut_bushel_Hickory_Nuts:h^"+
	    "^message:weight_desc_bushel_Hungarian_Grass_Seed:bushel Hungarian Grass Seed^"+
	    "^message:weight_symbol_buHuGS:buHuGS^"+
	    "^message:weight_shortcut_bushel_Hungarian_Grass_Seed:h^"+
	    "^message:weight_desc_bushel_Lime:bushel Lime^"+
	    "^message:weight_symbol_buLime:buLime^"+
	    "^message:weight_shortcut_bushel_Lime:l^"+
	    "^message:weight_desc_bushel_Malt:bushel Malt^"+
	    "^message:weight_symbol_buMalt:buMalt^"+
	    "^message:weight_shortcut_bushel_Malt:m^"+
	    "^message:weight_desc_bushel_Millet:bushel Millet^"+
	    "^message:weight_symbol_buMill:buMill^"+
	    "^message:weight_shortcut_bushel_Millet:m^"+
	    "^message:weight_desc_bushel_Millet,_Japanese_Barnyard:bushel Millet, Japanese Barnyard^"+
	    "^message:weight_symbol_buMlJB:buMlJB^"+
	    "^message:weight_shortcut_bushel_Millet,_Japanese_Barnyard:m^"+
	    "^message:weight_desc_bushel__Oats_US:bushel  Oats US^"+
	    "^message:weight_symbol_buOtUS:buOtUS^"+
	    "^message:weight_shortcut_bushel__Oats_US:o^"+
	    "^message:weight_desc_bushel__Oats_Canada:bushel  Oats Canada^"+
	    "^message:weight_symbol_buOTCA:buOTCA^"+
	    "^message:weight_shortcut_bushel__Oats_Canada:o^"+
	    "^message:weight_desc_bushel_Onions:bushel Onions^"+
	    "^message:weight_symbol_buOn:buOn^"+
	    "^message:weight_shortcut_bushel_Onions:o^"+
	    "^message:weight_desc_bushel_Onion_Sets,_Top:bushel Onion Sets, Top^"+
	    "^message:weight_symbol_buOnST:buOnST^"+
	    "^message:weight_shortcut_bushel_Onion_Sets,_Top:o^"+
	    "^message:weight_desc_bushel_Onion_Sets,_Bottom:bushel Onion Sets, Bottom^"+
	    "^message:weight_symbol_buOnSB:buOnSB^"+
	    "^message:weight_shortcut_bushel_Onion_Sets,_Bottom:o^"+
	    "^message:weight_desc_bushel_Orchard_Grass_Seed:bushel Orchard Grass Seed^"+
	    "^message:weight_symbol_buOGS:buOGS^"+
	    "^message:weight_shortcut_bushel_Orchard_Grass_Seed:o^"+
	    "^message:weight_desc_bushel_Osage_Orange_Seed:bushel Osage Orange Seed^"+
	    "^message:weight_symbol_buOOS:buOOS^"+
	    "^message:weight_shortcut_bushel_Osage_Orange_Seed:o^"+
	    "^message:weight_desc_bushel_Parsnips:bushel Parsnips^"+
	    "^message:weight_symbol_buPsps:buPsps^"+
	    "^message:weight_shortcut_bushel_Parsnips:p^"+
	    "^message:weight_desc_bushel_Peaches,_Dried:bushel Peaches, Dried^"+
	    "^message:weight_symbol_buPchD:buPchD^"+
	    "^message:weight_shortcut_bushel_Peaches,_Dried:p^"+
	    "^message:weight_desc_bushel_Peanuts,_Green:bushel Peanuts, Green^"+
	    "^message:weight_symbol_buPnGr:buPnGr^"+
	    "^message:weight_shortcut_bushel_Peanuts,_Green:p^"+
	    "^message:weight_desc_bushel_Pears:bushel Pears^"+
	    "^message:weight_symbol_buPrs:buPrs^"+
	    "^message:weight_shortcut_bushel_Pears:p^"+
	    "^message:weight_desc_bushel_Peas,_Dried:bushel Peas, Dried^"+
	    "^message:weight_symbol_buPsDr:buPsDr^"+
	    "^message:weight_shortcut_bushel_Peas,_Dried:p^"+
	    "^message:weight_desc_bushel_Peas,_Green_in_pod:bushel Peas, Green in pod^"+
	    "^message:weight_symbol_buPsGr:buPsGr^"+
	    "^message:weight_shortcut_bushel_Peas,_Green_in_pod:p^"+
	    "^message:weight_desc_bushel_Popcorn,_in_the_ear:bushel Popcorn, in the ear^"+
	    "^message:weight_symbol_buPcnE:buPcnE^"+
	    "^message:weight_shortcut_bushel_Popcorn,_in_the_ear:p^"+
	    "^message:weight_desc_bushel_Popcorn,_shelled:bushel Popcorn, shelled^"+
	    "^message:weight_symbol_buPcnS:buPcnS^"+
	    "^message:weight_shortcut_bushel_Popcorn,_shelled:p^"+
	    "^message:weight_desc_bushel_Potatoes,_Irish:bushel Potatoes, Irish^"+
	    "^message:weight_symbol_buPoIR:buPoIR^"+
	    "^message:weight_shortcut_bushel_Potatoes,_Irish:p^"+
	    "^message:weight_desc_bushel_Potatoes,_Sweet:bushel Potatoes, Sweet^"+
	    "^message:weight_symbol_buPosw:buPosw^"+
	    "^message:weight_shortcut_bushel_Potatoes,_Sweet:p^"+
	    "^message:weight_desc_bushel_Quinces:bushel Quinces^"+
	    "^message:weight_symbol_buQnc:buQnc^"+
	    "^message:weight_shortcut_bushel_Quinces:q^"+
	    "^message:weight_desc_bushel_Rape_Seed:bushel Rape Seed^"+
	    "^message:weight_symbol_buRSd:buRSd^"+
	    "^message:weight_shortcut_bushel_Rape_Seed:r^"+
	    "^message:weight_desc_bushel_Red_Top_Seed:bushel Red Top Seed^"+
	    "^message:weight_symbol_buReTS:buReTS^"+
	    "^message:weight_shortcut_bushel_Red_Top_Seed:r^"+
	    "^message:weight_desc_bushel_Rough_Rice:bushel Rough Rice^"+
	    "^message:weight_symbol_buRgRc:buRgRc^"+
	    "^message:weight_shortcut_bushel_Rough_Rice:r^"+
	    "^message:weight_desc_bushel_Rutabagas:bushel Rutabagas^"+
	    "^message:weight_symbol_buRtbg:buRtbg^"+
	    "^message:weight_shortcut_bushel_Rutabagas:r^"+
	    "^message:weight_desc_bushel_Rye:bushel Rye^"+
	    "^message:weight_symbol_buRy:buRy^"+
	    "^message:weight_shortcut_bushel_Rye:r^"+
	    "^message:weight_desc_bushel_Rye_Meal:bushel Rye Meal^"+
	    "^message:weight_symbol_buRyMl:buRyMl^"+
	    "^message:weight_shortcut_bushel_Rye_Meal:r^"+
	    "^message:weight_desc_bushel_Shorts:bushel Shorts^"+
	    "^message:weight_symbol_buShts:buShts^"+
	    "^message:weight_shortcut_bushel_Shorts:s^"+
	    "^message:weight_desc_bushel_Sorghum_Seed:bushel Sorghum Seed^"+
	    "^message:weight_symbol_buSoSd:buSoSd^"+
	    "^message:weight_shortcut_bushel_Sorghum_Seed:s^"+
	    "^message:weight_desc_bushel_Spelt:bushel Spelt^"+
	    "^message:weight_symbol_buSplt:buSplt^"+
	    "^message:weight_shortcut_bushel_Spelt:s^"+
	    "^message:weight_desc_bushel_Spinach:bushel Spinach^"+
	    "^message:weight_symbol_buSpin:buSpin^"+
	    "^message:weight_shortcut_bushel_Spinach:s^"+
	    "^message:weight_desc_bushel_Sweet_Clover_Seed_Unhulled:bushel Sweet Clover Seed Unhulled^"+
	    "^message:weight_symbol_buSClS:buSClS^"+
	    "^message:weight_shortcut_bushel_Sweet_Clover_Seed_Unhulled:s^"+
	    "^message:weight_desc_bushel_Timothy_Seed:bushel Timothy Seed^"+
	    "^message:weight_symbol_buTiSd:buTiSd^"+
	    "^message:weight_shortcut_bushel_Timothy_Seed:t^"+
	    "^message:weight_desc_bushel_Tomatoes:bushel Tomatoes^"+
	    "^message:weight_symbol_buTom:buTom^"+
	    "^message:weight_shortcut_bushel_Tomatoes:t^"+
	    "^message:weight_desc_bushel_Turnips:bushel Turnips^"+
	    "^message:weight_symbol_buTrnp:buTrnp^"+
	    "^message:weight_shortcut_bushel_Turnips:t^"+
	    "^message:weight_desc_bushel_Walnuts:bushel Walnuts^"+
	    "^message:weight_symbol_buWnts:buWnts^"+
	    "^message:weight_shortcut_bushel_Walnuts:w^"+
	    "^message:weight_desc_bushel__Wheat:bushel  Wheat^"+
	    "^message:weight_symbol_buWht:buWht^"+
	    "^message:weight_shortcut_bushel__Wheat:w^"+
	    "^message:volume_desc_fluid_ounce:fluid ounce^"+
	    "^message:volume_symbol_fl_oz:fl oz^"+
	    "^message:volume_shortcut_fluid_ounce:f^"+
	    "^message:volume_desc_pint:pint^"+
	    "^message:volume_symbol_pt:pt^"+
	    "^message:volume_shortcut_pint:p^"+
	    "^message:volume_desc_quart:quart^"+
	    "^message:volume_symbol_qt:qt^"+
	    "^message:volume_shortcut_quart:q^"+
	    "^message:volume_desc_gallon:gallon^"+
	    "^message:volume_symbol_gal:gal^"+
	    "^message:volume_shortcut_gallon:g^"+
	    "^message:volume_desc_cubic_inch:cubic inch^"+
	    "^message:volume_symbol_cu_in:cu in^"+
	    "^message:volume_shortcut_cubic_inch:c^"+
	    "^message:volume_desc_cubic_feet:cubic feet^"+
	    "^message:volume_symbol_cu_ft:cu ft^"+
	    "^message:volume_shortcut_cubic_feet:c^"+
	    "^message:volume_desc_cubic_yard:cubic yard^"+
	    "^message:volume_symbol_cu_yd:cu yd^"+
	    "^message:volume_shortcut_cubic_yard:c^"+
	    "^message:volume_desc_microliter:microliter^"+
	    "^message:volume_symbol_µL:µL^"+
	    "^message:volume_shortcut_microliter:m^"+
	    "^message:volume_desc_milliliter:milliliter^"+
	    "^message:volume_symbol_mL:mL^"+
	    "^message:volume_shortcut_milliliter:m^"+
	    "^message:volume_desc_centiliter:centiliter^"+
	    "^message:volume_symbol_cL:cL^"+
	    "^message:volume_shortcut_centiliter:c^"+
	    "^message:volume_desc_deciliter:deciliter^"+
	    "^message:volume_symbol_dL:dL^"+
	    "^message:volume_shortcut_deciliter:d^"+
	    "^message:volume_desc_liter:liter^"+
	    "^message:volume_symbol_L:L^"+
	    "^message:volume_shortcut_liter:l^"+
	    "^message:volume_desc_hectoliter:hectoliter^"+
	    "^message:volume_symbol_hL:hL^"+
	    "^message:volume_shortcut_hectoliter:h^"+
	    "^message:volume_desc_cubic_meter:cubic meter^"+
	    "^message:volume_symbol_cu_m:cu m^"+
	    "^message:volume_shortcut_cubic_meter:c^"+
	    "^message:volume_desc_acre-foot:acre-foot^"+
	    "^message:volume_symbol_ac_ft:ac ft^"+
	    "^message:volume_shortcut_acre-foot:a^"+
	    "^message:volume_desc_acre-inch:acre-inch^"+
	    "^message:volume_symbol_ac_in:ac in^"+
	    "^message:volume_shortcut_acre-inch:a^"+
	    "^message:volume_desc_bushel_volume:bushel (volume)^"+
	    "^message:volume_symbol_bu-v:bu-v^"+
	    "^message:volume_shortcut_bushel_volume:b^"+
	    "^message:volume_desc_box_citrus:box (citrus)^"+
	    "^message:volume_symbol_box:box^"+
	    "^message:volume_shortcut_box_citrus:b^"+
	    "^message:volume_desc_carton_citrus:carton (citrus)^"+
	    "^message:volume_symbol_ctn:ctn^"+
	    "^message:volume_shortcut_carton_citrus:c^"+
	    "^message:volume_desc_CCF:CCF^"+
	    "^message:volume_symbol_ccf:ccf^"+
	    "^message:volume_shortcut_CCF:C^"+
	    "^message:volume_desc_cord:cord^"+
	    "^message:volume_symbol_cord:cord^"+
	    "^message:volume_shortcut_cord:c^"+
	    "^message:volume_desc_drop:drop^"+
	    "^message:volume_symbol_dr:dr^"+
	    "^message:volume_shortcut_drop:d^"+
	    "^message:volume_desc_immi:immi^"+
	    "^message:volume_symbol_immi:immi^"+
	    "^message:volume_shortcut_immi:i^"+
	    "^message:volume_desc_mil_cubic_feet:mil cubic feet^"+
	    "^message:volume_symbol_Mcf:Mcf^"+
	    "^message:volume_shortcut_mil_cubic_feet:m^"+
	    "^message:volume_desc_mud_Dutch:mud (Dutch)^"+
	    "^message:volume_symbol_mud:mud^"+
	    "^message:volume_shortcut_mud_Dutch:m^"+
	    "^message:volume_desc_peck_US:peck US^"+
	    "^message:volume_symbol_peckUS:peckUS^"+
	    "^message:volume_shortcut_peck_US:p^"+
	    "^message:volume_desc_peck_Imperial:peck Imperial^"+
	    "^message:volume_symbol_peck-i:peck-i^"+
	    "^message:volume_shortcut_peck_Imperial:p^"+
	    "^message:volume_desc_perch_stone:perch (stone)^"+
	    "^message:volume_symbol_perch:perch^"+
	    "^message:volume_shortcut_perch_stone:p^"+
	    "^message:volume_desc_pot_Jersey_Islands:pot (Jersey Islands)^"+
	    "^message:volume_symbol_potJSY:potJSY^"+
	    "^message:volume_shortcut_pot_Jersey_Islands:p^"+
	    "^message:volume_desc_Cup_US_customary:Cup (US customary)^"+
	    "^message:volume_symbol_cup:cup^"+
	    "^message:volume_shortcut_Cup_US_customary:c^"+
	    "^message:volume_desc_tablespoon_US_Customary:tablespoon (US Customary)^"+
	    "^message:volume_symbol_tbsp:tbsp^"+
	    "^message:volume_shortcut_tablespoon_US_Customary:t^"+
	    "^message:volume_desc_teaspoon_US_Customary:teaspoon (US Customary)^"+
	    "^message:volume_symbol_tsp:tsp^"+
	    "^message:volume_shortcut_teaspoon_US_Customary:t^"+
	    "^message:volume_desc_cup_US_legal:cup (US legal)^"+
	    "^message:volume_symbol_cupUSL:cupUSL^"+
	    "^message:volume_shortcut_cup_US_legal:c^"+
	    "^message:volume_desc_tablespoon_US_Legal:tablespoon (US Legal)^"+
	    "^message:volume_symbol_tbsp-L:tbsp-L^"+
	    "^message:volume_shortcut_tablespoon_US_Legal:t^"+
	    "^message:volume_desc_teaspoon_US_Legal:teaspoon (US Legal)^"+
	    "^message:volume_symbol_tspUSL:tspUSL^"+
	    "^message:volume_shortcut_teaspoon_US_Legal:t^"+
	    "^message:volume_desc_tablespoon_Australian:tablespoon (Australian)^"+
	    "^message:volume_symbol_tbspAU:tbspAU^"+
	    "^message:volume_shortcut_tablespoon_Australian:t^"+
	    "^message:volume_desc_pint_Imperial:pint (Imperial)^"+
	    "^message:volume_symbol_pt-Imp:pt-Imp^"+
	    "^message:volume_shortcut_pint_Imperial:p^"+
	    "^message:volume_desc_quart_Imperial:quart (Imperial)^"+
	    "^message:volume_symbol_qt-Imp:qt-Imp^"+
	    "^message:volume_shortcut_quart_Imperial:q^"+
	    "^message:volume_desc_gallon_Imperial:gallon (Imperial)^"+
	    "^message:volume_symbol_gl-Imp:gl-Imp^"+
	    "^message:volume_shortcut_gallon_Imperial:g^"+
	    "^message:volume_desc_dry_pint:dry pint^"+
	    "^message:volume_symbol_pt-d:pt-d^"+
	    "^message:volume_shortcut_dry_pint:d^"+
	    "^message:volume_desc_dry_quart:dry quart^"+
	    "^message:volume_symbol_qt-d:qt-d^"+
	    "^message:volume_shortcut_dry_quart:d^"+
	    "^message:volume_desc_dry_gallon:dry gallon^"+
	    "^message:volume_symbol_gal-d:gal-d^"+
	    "^message:volume_shortcut_dry_gallon:d^"+
	    "^message:volume_desc_board_foot:board foot^"+
	    "^message:volume_symbol_bd_ft:bd ft^"+
	    "^message:volume_shortcut_board_foot:b^"+
	    "^message:volume_desc_Mil_Board_Feet:Mil Board Feet^"+
	    "^message:volume_symbol_MBF:MBF^"+
	    "^message:volume_shortcut_Mil_Board_Feet:M^"+
	    "^message:volume_desc_million_board_feet:million board feet^"+
	    "^message:volume_symbol_MMBF:MMBF^"+
	    "^message:volume_shortcut_million_board_feet:m^"+
	    "^message:volume_desc_barrel:barrel^"+
	    "^message:volume_symbol_bbk:bbk^"+
	    "^message:volume_shortcut_barrel:b^"+
	    "^message:volume_desc_drum:drum^"+
	    "^message:volume_symbol_drum:drum^"+
	    "^message:volume_shortcut_drum:d^"+
	    "^message:volume_desc_mil_stock_barrels:mil stock barrels^"+
	    "^message:volume_symbol_Mstb:Mstb^"+
	    "^message:volume_shortcut_mil_stock_barrels:m^"+
	    "^message:volume_desc_megabarrel:megabarrel^"+
	    "^message:volume_symbol_Mbbl:Mbbl^"+
	    "^message:volume_shortcut_megabarrel:m^"+
	    "^message:volume_desc_barrel_beer_US:barrel (beer) US^"+
	    "^message:volume_symbol_bblbUS:bblbUS^"+
	    "^message:volume_shortcut_barrel_beer_US:b^"+
	    "^message:volume_desc_barrel_beer_UK:barrel (beer) UK^"+
	    "^message:volume_symbol_bblbUK:bblbUK^"+
	    "^message:volume_shortcut_barrel_beer_UK:b^"+
	    "^message:volume_desc_barrel_bourdeaux_type:barrel (bourdeaux type)^"+
	    "^message:volume_symbol_bblBDX:bblBDX^"+
	    "^message:volume_shortcut_barrel_bourdeaux_type:b^"+
	    "^message:volume_desc_barrel_Cognac_type:barrel (Cognac type)^"+
	    "^message:volume_symbol_bblCGC:bblCGC^"+
	    "^message:volume_shortcut_barrel_Cognac_type:c^"+
	    "^message:volume_desc_barrel_wine:barrel (wine)^"+
	    "^message:volume_symbol_bblwin:bblwin^"+
	    "^message:volume_shortcut_barrel_wine:w^"+
	    "^message:volume_desc_barrel_spirits:barrel (spirits)^"+
	    "^message:volume_symbol_bblspt:bblspt^"+
	    "^message:volume_shortcut_barrel_spirits:s^"+
	    "^message:volume_desc_Barrel_Bulk:Barrel Bulk^"+
	    "^message:volume_symbol_bblblk:bblblk^"+
	    "^message:volume_shortcut_Barrel_Bulk:B^"+
	    "^message:volume_desc_Freight_Ton:Freight Ton^"+
	    "^message:volume_symbol_FrTn:FrTn^"+
	    "^message:volume_shortcut_Freight_Ton:F^"+
	    "^message:volume_desc_British_shipping_ton:British shipping ton^"+
	    "^message:volume_symbol_BFT:BFT^"+
	    "^message:volume_shortcut_British_shipping_ton:B^"+
	    "^message:volume_desc_Register_Ton:Register Ton^"+
	    "^message:volume_symbol_RT:RT^"+
	    "^message:volume_shortcut_Register_Ton:R^"+
	    "^message:volume_desc_Twenty_Foot_Equivalent_Unit:Twenty Foot Equivalent Unit^"+
	    "^message:volume_symbol_TEU:TEU^"+
	    "^message:volume_shortcut_Twenty_Foot_Equivalent_Unit:T^"+
	    "^message:volume_desc_TEU_half_height:TEU half height^"+
	    "^message:volume_symbol_TEUhlf:TEUhlf^"+
	    "^message:volume_shortcut_TEU_half_height:T^"+
	    "^message:volume_desc_TEU_High_Cube:TEU High Cube^"+
	    "^message:volume_symbol_TEUhgh:TEUhgh^"+
	    "^message:volume_shortcut_TEU_High_Cube:T^"+
	    "^message:volume_desc_forty-foot_equivalent:forty-foot equivalent^"+
	    "^message:volume_symbol_FEU:FEU^"+
	    "^message:volume_shortcut_forty-foot_equivalent:f^"+
	    "^message:volume_desc_sai:sai^"+
	    "^message:volume_symbol_sai:sai^"+
	    "^message:volume_shortcut_sai:s^"+
	    "^message:volume_desc_shaku_volume:shaku (volume)^"+
	    "^message:volume_symbol_shak-v:shak-v^"+
	    "^message:volume_shortcut_shaku_volume:s^"+
	    "^message:volume_desc_go_volume:go (volume)^"+
	    "^message:volume_symbol_go-v:go-v^"+
	    "^message:volume_shortcut_go_volume:g^"+
	    "^message:volume_desc_sho:sho^"+
	    "^message:volume_symbol_sho:sho^"+
	    "^message:volume_shortcut_sho:s^"+
	    "^message:volume_desc_to:to^"+
	    "^message:volume_symbol_to:to^"+
	    "^message:volume_shortcut_to:t^"+
	    "^message:volume_desc_koku:koku^"+
	    "^message:volume_symbol_koku:koku^"+
	    "^message:volume_shortcut_koku:k^"+
	    "^message:volume_desc_pau:pau^"+
	    "^message:volume_symbol_pau:pau^"+
	    "^message:volume_shortcut_pau:p^"+
	    "^message:volume_desc_cupak:cupak^"+
	    "^message:volume_symbol_cupak:cupak^"+
	    "^message:volume_shortcut_cupak:c^"+
	    "^message:volume_desc_gantang:gantang^"+
	    "^message:volume_symbol_gantng:gantng^"+
	    "^message:volume_shortcut_gantang:g^"+
	    "^message:volume_desc_leng:leng^"+
	    "^message:volume_symbol_leng:leng^"+
	    "^message:volume_shortcut_leng:l^"+
	    "^message:area_desc_square_inch:square inch^"+
	    "^message:area_symbol_sq_in:sq in^"+
	    "^message:area_shortcut_square_inch:s^"+
	    "^message:area_desc_square_foot:square foot^"+
	    "^message:area_symbol_sq_ft:sq ft^"+
	    "^message:area_shortcut_square_foot:s^"+
	    "^message:area_desc_square_yard:square yard^"+
	    "^message:area_symbol_sq_yd:sq yd^"+
	    "^message:area_shortcut_square_yard:s^"+
	    "^message:area_desc_acre:acre^"+
	    "^message:area_symbol_ac:ac^"+
	    "^message:area_shortcut_acre:a^"+
	    "^message:area_desc_square_mile:square mile^"+
	    "^message:area_symbol_sq_mil:sq mil^"+
	    "^message:area_shortcut_square_mile:s^"+
	    "^message:area_desc_square_centimeter:square centimeter^"+
	    "^message:area_symbol_sq_cm:sq cm^"+
	    "^message:area_shortcut_square_centimeter:s^"+
	    "^message:area_desc_square_meter:square meter^"+
	    "^message:area_symbol_sq_m:sq m^"+
	    "^message:area_shortcut_square_meter:s^"+
	    "^message:area_desc_are:are^"+
	    "^message:area_symbol_are:are^"+
	    "^message:area_shortcut_are:a^"+
	    "^message:area_desc_hectare:hectare^"+
	    "^message:area_symbol_ha:ha^"+
	    "^message:area_shortcut_hectare:h^"+
	    "^message:area_desc_square_kilometer:square kilometer^"+
	    "^message:area_symbol_sq_km:sq km^"+
	    "^message:area_shortcut_square_kilometer:s^"+
	    "^message:area_desc_Us_Survey_Acre:Us Survey Acre^"+
	    "^message:area_symbol_ac-svy:ac-svy^"+
	    "^message:area_shortcut_Us_Survey_Acre:U^"+
	    "^message:area_desc_Builder's_Acre:Builder's Acre^"+
	    "^message:area_symbol_ac-bld:ac-bld^"+
	    "^message:area_shortcut_Builder's_Acre:B^"+
	    "^message:area_desc_lane_meter:lane meter^"+
	    "^message:area_symbol_ln_m:ln m^"+
	    "^message:area_shortcut_lane_meter:l^"+
	    "^message:area_desc_square_metric_foot:square metric foot^"+
	    "^message:area_symbol_sq_mft:sq mft^"+
	    "^message:area_shortcut_square_metric_foot:s^"+
	    "^message:area_desc_mal_Norwegian:mal (Norwegian)^"+
	    "^message:area_symbol_mal:mal^"+
	    "^message:area_shortcut_mal_Norwegian:m^"+
	    "^message:area_desc_square:square^"+
	    "^message:area_symbol_square:square^"+
	    "^message:area_shortcut_square:s^"+
	    "^message:area_desc_bundle-3:bundle-3^"+
	    "^message:area_symbol_bdl3:bdl3^"+
	    "^message:area_shortcut_bundle-3:b^"+
	    "^message:area_desc_bundle-4:bundle-4^"+
	    "^message:area_symbol_bdl4:bdl4^"+
	    "^message:area_shortcut_bundle-4:b^"+
	    "^message:area_desc_bundle-5:bundle-5^"+
	    "^message:area_symbol_bdl5:bdl5^"+
	    "^message:area_shortcut_bundle-5:b^"+
	    "^message:area_desc_carreau:carreau^"+
	    "^message:area_symbol_carr:carr^"+
	    "^message:area_shortcut_carreau:c^"+
	    "^message:area_desc_cuerda_PR:cuerda (PR)^"+
	    "^message:area_symbol_cuerda:cuerda^"+
	    "^message:area_shortcut_cuerda_PR:c^"+
	    "^message:area_desc_square_arpent:square arpent^"+
	    "^message:area_symbol_sq_arp:sq arp^"+
	    "^message:area_shortcut_square_arpent:s^"+
	    "^message:area_desc_donum:donum^"+
	    "^message:area_symbol_donum:donum^"+
	    "^message:area_shortcut_donum:d^"+
	    "^message:area_desc_dunum_Iraq:dunum (Iraq)^"+
	    "^message:area_symbol_dunmIQ:dunmIQ^"+
	    "^message:area_shortcut_dunum_Iraq:d^"+
	    "^message:area_desc_dhurki:dhurki^"+
	    "^message:area_symbol_dhurki:dhurki^"+
	    "^message:area_shortcut_dhurki:d^"+
	    "^message:area_desc_dhur:dhur^"+
	    "^message:area_symbol_dhur:dhur^"+
	    "^message:area_shortcut_dhur:d^"+
	    "^message:area_desc_khata:khata^"+
	    "^message:area_symbol_khata:khata^"+
	    "^message:area_shortcut_khata:k^"+
	    "^message:area_desc_bigha:bigha^"+
	    "^message:area_symbol_bigha:bigha^"+
	    "^message:area_shortcut_bigha:b^"+
	    "^message:area_desc_cawney:cawney^"+
	    "^message:area_symbol_cawney:cawney^"+
	    "^message:area_shortcut_cawney:c^"+
	    "^message:area_desc_decimal:decimal^"+
	    "^message:area_symbol_deciml:deciml^"+
	    "^message:area_shortcut_decimal:d^"+
	    "^message:area_desc_ground:ground^"+
	    "^message:area_symbol_grnd:grnd^"+
	    "^message:area_shortcut_ground:g^"+
	    "^message:area_desc_guntha:guntha^"+
	    "^message:area_symbol_guntha:guntha^"+
	    "^message:area_shortcut_guntha:g^"+
	    "^message:area_desc_kanal:kanal^"+
	    "^message:area_symbol_kanal:kanal^"+
	    "^message:area_shortcut_kanal:k^"+
	    "^message:area_desc_marla:marla^"+
	    "^message:area_symbol_marla:marla^"+
	    "^message:area_shortcut_marla:m^"+
	    "^message:area_desc_cong:cong^"+
	    "^message:area_symbol_cong:cong^"+
	    "^message:area_shortcut_cong:c^"+
	    "^message:area_desc_depa_area:depa (area)^"+
	    "^message:area_symbol_depa-a:depa-a^"+
	    "^message:area_shortcut_depa_area:d^"+
	    "^message:area_desc_langdo:langdo^"+
	    "^message:area_symbol_langdo:langdo^"+
	    "^message:area_shortcut_langdo:l^"+
	    "^message:area_desc_ngarn:ngarn^"+
	    "^message:area_symbol_ngarn:ngarn^"+
	    "^message:area_shortcut_ngarn:n^"+
	    "^message:area_desc_perch_Sri_Lanka:perch (Sri Lanka)^"+
	    "^message:area_symbol_prchLK:prchLK^"+
	    "^message:area_shortcut_perch_Sri_Lanka:p^"+
	    "^message:area_desc_pyong:pyong^"+
	    "^message:area_symbol_pyong:pyong^"+
	    "^message:area_shortcut_pyong:p^"+
	    "^message:area_desc_rai:rai^"+
	    "^message:area_symbol_rai:rai^"+
	    "^message:area_shortcut_rai:r^"+
	    "^message:area_desc_talangwah:talangwah^"+
	    "^message:area_symbol_tw:tw^"+
	    "^message:area_shortcut_talangwah:t^"+
	    "^message:area_desc_relung:relung^"+
	    "^message:area_symbol_relung:relung^"+
	    "^message:area_shortcut_relung:r^"+
	    "^message:area_desc_daam:daam^"+
	    "^message:area_symbol_daamNP:daamNP^"+
	    "^message:area_shortcut_daam:d^"+
	    "^message:area_desc_paisa:paisa^"+
	    "^message:area_symbol_paisNP:paisNP^"+
	    "^message:area_shortcut_paisa:p^"+
	    "^message:area_desc_dhurNP:dhur^"+
	    "^message:area_symbol_dhurNP:dhurNP^"+
	    "^message:area_shortcut_dhurNP:d^"+
	    "^message:area_desc_aana:aana^"+
	    "^message:area_symbol_aanaNP:aanaNP^"+
	    "^message:area_shortcut_aana:a^"+
	    "^message:area_desc_kattha:kattha^"+
	    "^message:area_symbol_kattNP:kattNP^"+
	    "^message:area_shortcut_kattha:k^"+
	    "^message:area_desc_ropani:ropani^"+
	    "^message:area_symbol_ropaNP:ropaNP^"+
	    "^message:area_shortcut_ropani:r^"+
	    "^message:area_desc_bighaNP:bigha^"+
	    "^message:area_symbol_bighNP:bighNP^"+
	    "^message:area_shortcut_bighaNP:b^"+
	    "^message:area_desc_millikattha:millikattha^"+
	    "^message:area_symbol_MkatNP:MkatNP^"+
	    "^message:area_shortcut_millikattha:m^"+
	    "^message:area_desc_go_area:go (area)^"+
	    "^message:area_symbol_go-a:go-a^"+
	    "^message:area_shortcut_go_area:g^"+
	    "^message:area_desc_tatami:tatami^"+
	    "^message:area_symbol_tatami:tatami^"+
	    "^message:area_shortcut_tatami:t^"+
	    "^message:area_desc_tsubo:tsubo^"+
	    "^message:area_symbol_tsubo:tsubo^"+
	    "^message:area_shortcut_tsubo:t^"+
	    "^message:area_desc_se:se^"+
	    "^message:area_symbol_se:se^"+
	    "^message:area_shortcut_se:s^"+
	    "^message:area_desc_tan:tan^"+
	    "^message:area_symbol_tan:tan^"+
	    "^message:area_shortcut_tan:t^"+
	    "^message:area_desc_cho_area:cho (area)^"+
	    "^message:area_symbol_cho-a:cho-a^"+
	    "^message:area_shortcut_cho_area:c^"+
	    "^message:area_desc_hao_area:hao (area)^"+
	    "^message:area_symbol_hao-a:hao-a^"+
	    "^message:area_shortcut_hao_area:h^"+
	    "^message:area_desc_li_area:li (area)^"+
	    "^message:area_symbol_li-a:li-a^"+
	    "^message:area_shortcut_li_area:l^"+
	    "^message:area_desc_fen_area:fen (area)^"+
	    "^message:area_symbol_fen-a:fen-a^"+
	    "^message:area_shortcut_fen_area:f^"+
	    "^message:area_desc_mu:mu^"+
	    "^message:area_symbol_mu:mu^"+
	    "^message:area_shortcut_mu:m^"+
	    "^message:area_desc_qing:qing^"+
	    "^message:area_symbol_qing:qing^"+
	    "^message:area_shortcut_qing:q^"+
	    "^message:area_desc_fang_cun:fang cun^"+
	    "^message:area_symbol_f_cun:f cun^"+
	    "^message:area_shortcut_fang_cun:f^"+
	    "^message:area_desc_fang_chi:fang chi^"+
	    "^message:area_symbol_f_chi:f chi^"+
	    "^message:area_shortcut_fang_chi:f^"+
	    "^message:area_desc_fang_zhang:fang zhang^"+
	    "^message:area_symbol_f_zhan:f zhan^"+
	    "^message:area_shortcut_fang_zhang:f^"+
	    "^message:length_desc_inch:inch^"+
	    "^message:length_symbol_in:in^"+
	    "^message:length_shortcut_inch:i^"+
	    "^message:length_desc_foot:foot^"+
	    "^message:length_symbol_ft:ft^"+
	    "^message:length_shortcut_foot:f^"+
	    "^message:length_desc_yard:yard^"+
	    "^message:length_symbol_yd:yd^"+
	    "^message:length_shortcut_yard:y^"+
	    "^message:length_desc_mile:mile^"+
	    "^message:length_symbol_mi:mi^"+
	    "^message:length_shortcut_mile:m^"+
	    "^message:length_desc_millimeter:millimeter^"+
	    "^message:length_symbol_mm:mm^"+
	    "^message:length_shortcut_millimeter:m^"+
	    "^message:length_desc_centimeter:centimeter^"+
	    "^message:length_symbol_cm:cm^"+
	    "^message:length_shortcut_centimeter:c^"+
	    "^message:length_desc_decimeter:decimeter^"+
	    "^message:length_symbol_dm:dm^"+
	    "^message:length_shortcut_decimeter:d^"+
	    "^message:length_desc_meter:meter^"+
	    "^message:length_symbol_m:m^"+
	    "^message:length_shortcut_meter:m^"+
	    "^message:length_desc_kilometer:kilometer^"+
	    "^message:length_symbol_km:km^"+
	    "^message:length_shortcut_kilometer:k^"+
	    "^message:length_desc_mil:mil^"+
	    "^message:length_symbol_mlinch:mlinch^"+
	    "^message:length_shortcut_mil:m^"+
	    "^message:length_desc_hand:hand^"+
	    "^message:length_symbol_hand:hand^"+
	    "^message:length_shortcut_hand:h^"+
	    "^message:length_desc_metric_foot:metric foot^"+
	    "^message:length_symbol_mft:mft^"+
	    "^message:length_shortcut_metric_foot:m^"+
	    "^message:length_desc_fathom:fathom^"+
	    "^message:length_symbol_fath:fath^"+
	    "^message:length_shortcut_fathom:f^"+
	    "^message:length_desc_rod:rod^"+
	    "^message:length_symbol_rod:rod^"+
	    "^message:length_shortcut_rod:r^"+
	    "^message:length_desc_cable_UK:cable UK^"+
	    "^message:length_symbol_cbl_UK:cbl UK^"+
	    "^message:length_shortcut_cable_UK:c^"+
	    "^message:length_desc_cable-metric:cable-metric^"+
	    "^message:length_symbol_cbl-m:cbl-m^"+
	    "^message:length_shortcut_cable-metric:c^"+
	    "^message:length_desc_cable:cable^"+
	    "^message:length_symbol_cbl:cbl^"+
	    "^message:length_shortcut_cable:c^"+
	    "^message:length_desc_furlong:furlong^"+
	    "^message:length_symbol_flng:flng^"+
	    "^message:length_shortcut_furlong:f^"+
	    "^message:length_desc_league:league^"+
	    "^message:length_symbol_lg:lg^"+
	    "^message:length_shortcut_league:l^"+
	    "^message:length_desc_nautical_mile:nautical mile^"+
	    "^message:length_symbol_milNau:milNau^"+
	    "^message:length_shortcut_nautical_mile:n^"+
	    "^message:length_desc_nautical_mile_Admiralty:nautical mile (Admiralty)^"+
	    "^message:length_symbol_miNAdm:miNAdm^"+
	    "^message:length_shortcut_nautical_mile_Admiralty:n^"+
	    "^message:length_desc_nautical_mile_US_traditional:nautical mile (US traditional)^"+
	    "^message:length_symbol_miNUSt:miNUSt^"+
	    "^message:length_shortcut_nautical_mile_US_traditional:n^"+
	    "^message:length_desc_cut-linen:cut-linen^"+
	    "^message:length_symbol_cut-l:cut-l^"+
	    "^message:length_shortcut_cut-linen:c^"+
	    "^message:length_desc_cut-wool:cut-wool^"+
	    "^message:length_symbol_cut-w:cut-w^"+
	    "^message:length_shortcut_cut-wool:c^"+
	    "^message:length_desc_cut-cotton:cut-cotton^"+
	    "^message:length_symbol_cut-c:cut-c^"+
	    "^message:length_shortcut_cut-cotton:c^"+
	    "^message:length_desc_bolt:bolt^"+
	    "^message:length_symbol_bolt:bolt^"+
	    "^message:length_shortcut_bolt:b^"+
	    "^message:length_desc_hank-linen:hank-linen^"+
	    "^message:length_symbol_hk-l:hk-l^"+
	    "^message:length_shortcut_hank-linen:h^"+
	    "^message:length_desc_hank-wool:hank-wool^"+
	    "^message:length_symbol_hk-w:hk-w^"+
	    "^message:length_shortcut_hank-wool:h^"+
	    "^message:length_desc_hank-cotton:hank-cotton^"+
	    "^message:length_symbol_hk-c:hk-c^"+
	    "^message:length_shortcut_hank-cotton:h^"+
	    "^message:length_desc_hank-wool_US:hank-wool US^"+
	    "^message:length_symbol_hk-wUS:hk-wUS^"+
	    "^message:length_shortcut_hank-wool_US:h^"+
	    "^message:length_desc_douzieme:douzieme^"+
	    "^message:length_symbol_douz:douz^"+
	    "^message:length_shortcut_douzieme:d^"+
	    "^message:length_desc_French:French^"+
	    "^message:length_symbol_french:french^"+
	    "^message:length_shortcut_French:F^"+
	    "^message:length_desc_iron:iron^"+
	    "^message:length_symbol_iron:iron^"+
	    "^message:length_shortcut_iron:i^"+
	    "^message:length_desc_line:line^"+
	    "^message:length_symbol_line:line^"+
	    "^message:length_shortcut_line:l^"+
	    "^message:length_desc_ligne:ligne^"+
	    "^message:length_symbol_ligne:ligne^"+
	    "^message:length_shortcut_ligne:l^"+
	    "^message:length_desc_kilofoot:kilofoot^"+
	    "^message:length_symbol_kft:kft^"+
	    "^message:length_shortcut_kilofoot:k^"+
	    "^message:length_desc_South_African_geodetic_foot:South African geodetic foot^"+
	    "^message:length_symbol_SAGft:SAGft^"+
	    "^message:length_shortcut_South_African_geodetic_foot:S^"+
	    "^message:length_desc_Cape_foot:Cape foot^"+
	    "^message:length_symbol_Cf:Cf^"+
	    "^message:length_shortcut_Cape_foot:C^"+
	    "^message:length_desc_Cape_rood:Cape rood^"+
	    "^message:length_symbol_Cr:Cr^"+
	    "^message:length_shortcut_Cape_rood:C^"+
	    "^message:length_desc_mo:mo^"+
	    "^message:length_symbol_mo:mo^"+
	    "^message:length_shortcut_mo:m^"+
	    "^message:length_desc_rin:rin^"+
	    "^message:length_symbol_rin:rin^"+
	    "^message:length_shortcut_rin:r^"+
	    "^message:length_desc_bu:bu^"+
	    "^message:length_symbol_bu-l:bu-l^"+
	    "^message:length_shortcut_bu:b^"+
	    "^message:length_desc_sun:sun^"+
	    "^message:length_symbol_sun:sun^"+
	    "^message:length_shortcut_sun:s^"+
	    "^message:length_desc_shaku:shaku^"+
	    "^message:length_symbol_shaku:shaku^"+
	    "^message:length_shortcut_shaku:s^"+
	    "^message:length_desc_ken:ken^"+
	    "^message:length_symbol_ken:ken^"+
	    "^message:length_shortcut_ken:k^"+
	    "^message:length_desc_jo:jo^"+
	    "^message:length_symbol_jo:jo^"+
	    "^message:length_shortcut_jo:j^"+
	    "^message:length_desc_cho_length:cho (length)^"+
	    "^message:length_symbol_cho-l:cho-l^"+
	    "^message:length_shortcut_cho_length:c^"+
	    "^message:length_desc_ri:ri^"+
	    "^message:length_symbol_ri:ri^"+
	    "^message:length_shortcut_ri:r^"+
	    "^message:length_desc_hao:hao^"+
	    "^message:length_symbol_hao:hao^"+
	    "^message:length_shortcut_hao:h^"+
	    "^message:length_desc_li_small:li (small)^"+
	    "^message:length_symbol_lisml:lisml^"+
	    "^message:length_shortcut_li_small:l^"+
	    "^message:length_desc_fen_length:fen (length)^"+
	    "^message:length_symbol_fen-l:fen-l^"+
	    "^message:length_shortcut_fen_length:f^"+
	    "^message:length_desc_cun:cun^"+
	    "^message:length_symbol_cun:cun^"+
	    "^message:length_shortcut_cun:c^"+
	    "^message:length_desc_chi:chi^"+
	    "^message:length_symbol_chi:chi^"+
	    "^message:length_shortcut_chi:c^"+
	    "^message:length_desc_zhang:zhang^"+
	    "^message:length_symbol_zhang:zhang^"+
	    "^message:length_shortcut_zhang:z^"+
	    "^message:length_desc_yin:yin^"+
	    "^message:length_symbol_yin:yin^"+
	    "^message:length_shortcut_yin:y^"+
	    "^message:length_desc_li_length:li (length)^"+
	    "^message:length_symbol_li-l:li-l^"+
	    "^message:length_shortcut_li_length:l^"+
	    "^message:length_desc_fan:fan^"+
	    "^message:length_symbol_fan:fan^"+
	    "^message:length_shortcut_fan:f^"+
	    "^message:length_desc_tsun:tsun^"+
	    "^message:length_symbol_tsun:tsun^"+
	    "^message:length_shortcut_tsun:t^"+
	    "^message:length_desc_chek:chek^"+
	    "^message:length_symbol_chek:chek^"+
	    "^message:length_shortcut_chek:c^"+
	    "^message:length_desc_chhek:chhek^"+
	    "^message:length_symbol_chhek:chhek^"+
	    "^message:length_shortcut_chhek:c^"+
	    "^message:length_desc_chhun:chhun^"+
	    "^message:length_symbol_chhun:chhun^"+
	    "^message:length_shortcut_chhun:c^"+
	    "^message:length_desc_hasta:hasta^"+
	    "^message:length_symbol_hasta:hasta^"+
	    "^message:length_shortcut_hasta:h^"+
	    "^message:length_desc_depa_length:depa (length)^"+
	    "^message:length_symbol_depa-l:depa-l^"+
	    "^message:length_shortcut_depa_length:d^"+
	    "^message:length_desc_diraa:diraa^"+
	    "^message:length_symbol_diraa:diraa^"+
	    "^message:length_shortcut_diraa:d^"+
	    "^message:length_desc_wah:wah^"+
	    "^message:length_symbol_wah:wah^"+
	    "^message:length_shortcut_wah:w^"+
	    "^message:length_desc_arpent:arpent^"+
	    "^message:length_symbol_arp:arp^"+
	    "^message:length_shortcut_arpent:a^"+
	    "^message:energy_desc_British_Thermal_Unit:British Thermal Unit^"+
	    "^message:energy_symbol_Btu:Btu^"+
	    "^message:energy_shortcut_British_Thermal_Unit:B^"+
	    "^message:energy_desc_Therm_US:Therm (US)^"+
	    "^message:energy_symbol_ThmUS:ThmUS^"+
	    "^message:energy_shortcut_Therm_US:T^"+
	    "^message:energy_desc_million_Btu:million Btu^"+
	    "^message:energy_symbol_MMBtu:MMBtu^"+
	    "^message:energy_shortcut_million_Btu:m^"+
	    "^message:energy_desc_Watt-hour:Watt-hour^"+
	    "^message:energy_symbol_Whr:Whr^"+
	    "^message:energy_shortcut_Watt-hour:W^"+
	    "^message:energy_desc_kilowatt_hour:kilowatt hour^"+
	    "^message:energy_symbol_kWhr:kWhr^"+
	    "^message:energy_shortcut_kilowatt_hour:k^"+
	    "^message:energy_desc_megawatt_hour:megawatt hour^"+
	    "^message:energy_symbol_mWhr:mWhr^"+
	    "^message:energy_shortcut_megawatt_hour:m^"+
	    "^message:energy_desc_Joules:Joules^"+
	    "^message:energy_symbol_J:J^"+
	    "^message:energy_shortcut_Joules:J^"+
	    "^message:energy_desc_megajoule:megajoule^"+
	    "^message:energy_symbol_MJ:MJ^"+
	    "^message:energy_shortcut_megajoule:m^"+
	    "^message:energy_desc_gigajoule:gigajoule^"+
	    "^message:energy_symbol_GJ:GJ^"+
	    "^message:energy_shortcut_gigajoule:g^"+
	    "^message:energy_desc_calorie:calorie^"+
	    "^message:energy_symbol_cal:cal^"+
	    "^message:energy_shortcut_calorie:c^"+
	    "^message:energy_desc_Celsius_heat_unit:Celsius heat unit^"+
	    "^message:energy_symbol_Chu:Chu^"+
	    "^message:energy_shortcut_Celsius_heat_unit:C^"+
	    "^message:energy_desc_Kilocalorie:Kilocalorie^"+
	    "^message:energy_symbol_kcal:kcal^"+
	    "^message:energy_shortcut_Kilocalorie:K^"+
	    "^message:energy_desc_Therm_int'l:Therm (int'l)^"+
	    "^message:energy_symbol_ThmInt:ThmInt^"+
	    "^message:energy_shortcut_Therm_int'l:T^"+
	    "^message:energy_desc_cubic_foot_of_gas_equivalent:cubic foot of gas equivalent^"+
	    "^message:energy_symbol_cfge:cfge^"+
	    "^message:energy_shortcut_cubic_foot_of_gas_equivalent:c^"+
	    "^message:energy_desc_mill_cubic_feet_of_gas_equivalent:mill cubic feet of gas equivalent^"+
	    "^message:energy_symbol_Mcfge:Mcfge^"+
	    "^message:energy_shortcut_mill_cubic_feet_of_gas_equivalent:m^"+
	    "^message:energy_desc_gallon_gasoline_equivalent:gallon gasoline equivalent^"+
	    "^message:energy_symbol_gge:gge^"+
	    "^message:energy_shortcut_gallon_gasoline_equivalent:g^"+
	    "^message:energy_desc_Barrel_of_Oil_Equivalent:Barrel of Oil Equivalent^"+
	    "^message:energy_symbol_boe:boe^"+
	    "^message:energy_shortcut_Barrel_of_Oil_Equivalent:B^"+
	    "^message:energy_desc_ton_of_oil_equivalent:ton of oil equivalent^"+
	    "^message:energy_symbol_toe:toe^"+
	    "^message:energy_shortcut_ton_of_oil_equivalent:t^"+
	    "^message:time_desc_second:second^"+
	    "^message:time_symbol_s:s^"+
	    "^message:time_shortcut_second:s^"+
	    "^message:time_desc_minute:minute^"+
	    "^message:time_symbol_min:min^"+
	    "^message:time_shortcut_minute:m^"+
	    "^message:time_desc_hour:hour^"+
	    "^message:time_symbol_h:h^"+
	    "^message:time_shortcut_hour:h^"+
	    "^message:time_desc_day:day^"+
	    "^message:time_symbol_d:d^"+
	    "^message:time_shortcut_day:d^"+
	    "^message:time_desc_week:week^"+
	    "^message:time_symbol_wk:wk^"+
	    "^message:time_shortcut_week:w^"+
	    "^message:time_desc_year:year^"+
	    "^message:time_symbol_yr:yr^"+
	    "^message:time_shortcut_year:y^"+
	    "^message:time_desc_decade:decade^"+
	    "^message:time_symbol_dec:dec^"+
	    "^message:time_shortcut_decade:d^"+
	    "^message:time_desc_fortnight:fortnight^"+
	    "^message:time_symbol_ftngt:ftngt^"+
	    "^message:time_shortcut_fortnight:f^"+
	    "^message:dimless_desc_percent:percent^"+
	    "^message:dimless_symbol_pct:%^"+
	    "^message:dimless_shortcut_percent:p^"+
	    "^message:dimless_desc_unit:unit^"+
	    "^message:dimless_symbol_unt:unt^"+
	    "^message:dimless_shortcut_unit:u^"+
	    "^message:dimless_desc_six-pack:six-pack^"+
	    "^message:dimless_symbol_6pack:6pack^"+
	    "^message:dimless_shortcut_six-pack:s^"+
	    "^message:dimless_desc_dozen:dozen^"+
	    "^message:dimless_symbol_doz:doz^"+
	    "^message:dimless_shortcut_dozen:d^"+
	    "^message:dimless_desc_bakers_dozen:bakers dozen^"+
	    "^message:dimless_symbol_bakdoz:bakdoz^"+
	    "^message:dimless_shortcut_bakers_dozen:b^"+
	    "^message:dimless_desc_score:score^"+
	    "^message:dimless_symbol_score:score^"+
	    "^message:dimless_shortcut_score:s^"+
	    "^message:dimless_desc_case:case^"+
	    "^message:dimless_symbol_case:case^"+
	    "^message:dimless_shortcut_case:c^"+
	    "^message:dimless_desc_schrock:schrock^"+
	    "^message:dimless_symbol_60box:60box^"+
	    "^message:dimless_shortcut_schrock:s^"+
	    "^message:dimless_desc_gross:gross^"+
	    "^message:dimless_symbol_gross:gross^"+
	    "^message:dimless_shortcut_gross:g^"+
	    "^message:dimless_desc_fineness:fineness^"+
	    "^message:dimless_symbol_fine:fine^"+
	    "^message:dimless_shortcut_fineness:f^"+
	    "^message:dimless_desc_tithe:tithe^"+
	    "^message:dimless_symbol_tithe:tithe^"+
	    "^message:dimless_shortcut_tithe:t^"+
	    "^message:dimless_desc_mandel:mandel^"+
	    "^message:dimless_symbol_mandel:mandel^"+
	    "^message:dimless_shortcut_mandel:m^"+
	    "^message:dimless_desc_schock:schock^"+
	    "^message:dimless_symbol_schock:schock^"+
	    "^message:dimless_shortcut_schock:s^"+
	    "^message:dimless_desc_wan:wan^"+
	    "^message:dimless_symbol_wan:wan^"+
	    "^message:dimless_shortcut_wan:w^"+
	    "^message:dimless_desc_lakh:lakh^"+
	    "^message:dimless_symbol_lakh:lakh^"+
	    "^message:dimless_shortcut_lakh:l^"+
	    "^message:dimless_desc_crore:crore^"+
	    "^message:dimless_symbol_crore:crore^"+
	    "^message:dimless_shortcut_crore:c^"+
	    "^message:dimless_desc_yi:yi^"+
	    "^message:dimless_symbol_yi:yi^"+
	    "^message:dimless_shortcut_yi:y^"+
	    "^message:dimless_desc_quire:quire^"+
	    "^message:dimless_symbol_quire:quire^"+
	    "^message:dimless_shortcut_quire:q^"+
	    "^message:dimless_desc_short_ream:short ream^"+
	    "^message:dimless_symbol_ream-s:ream-s^"+
	    "^message:dimless_shortcut_short_ream:s^"+
	    "^message:dimless_desc_ream:ream^"+
	    "^message:dimless_symbol_ream:ream^"+
	    "^message:dimless_shortcut_ream:r^"+
	    "^message:dimless_desc_bundle:bundle^"+
	    "^message:dimless_symbol_bundle:bundle^"+
	    "^message:dimless_shortcut_bundle:b^"+
	    "^message:temp_desc_Fahrenheit:Fahrenheit^"+
	    "^message:temp_symbol_F:F^"+
	    "^message:temp_shortcut_Fahrenheit:F^"+
	    "^message:temp_desc_Celsius:Celsius^"+
	    "^message:temp_symbol_C:C^"+
	    "^message:temp_shortcut_Celsius:C^"+
	    "^message:temp_desc_Kelvin:Kelvin^"+
	    "^message:temp_symbol_K:K^"+
	    "^message:temp_shortcut_Kelvin:K^"+
	    "^/view^"+
	    "^/layout^";
	
	/**
	 * Resolution order is: ID 10 first, then rate units, then unitMap. A unitMap entry stored
	 * under "10", or under any rate ID, is never returned.
	 */
	public static FevUnit getUnitByID(FevString unitID) {
		// The text must parse as an int. Other text throws NumberFormatException, and a null
		// unitID throws NullPointerException before any lookup. The parsed number drives only the
		// two checks; the map lookup uses the original FevString.
		int integerUnitID = Integer.valueOf(unitID.toString());
		// This is checked before the rate test, so 10 resolves to the control unit even if
		// FevRateUnit would also accept it.
		if (integerUnitID == 10) return useEntered;
		// Rate units come only from FevRateUnit and never from unitMap, so they do not need map
		// entries.
		if (FevRateUnit.isRateUnit(integerUnitID)) return FevRateUnit.getRateUnitFromID(integerUnitID);
		// HashMap.get returns null for an absent key. Callers receive null for an unknown ID
		// rather than an exception. While unitMap is still unassigned (a static field starts as
		// null), this line throws NullPointerException.
		return unitMap.get(unitID);
	}
	
	/**
	 * IDs under 1000 always take the currency path. This overload can therefore never return the
	 * use-entered unit: 10 reaches the currency check and is logged as fatal. Only the FevString
	 * overload returns it.
	 */
	public static FevUnit getUnitByID(int unitID) {
		// For example, 537 resolves through the exchange database, while 1234 goes to the string
		// lookup below.
		if (unitID < 1000) return getCurrencyUnitByID(unitID);
		// Only IDs of 1000 and above reach this line.
		return getUnitByID(new FevString(unitID));
	}
	
	/**
	 * Two ranges are treated differently. IDs 500 to 999 never touch unitMap; every other ID,
	 * including negative ones and 0 to 499, goes through the string lookup and must resolve to a
	 * FevCurrencyUnit.
	 */
	public static FevCurrencyUnit getCurrencyUnitByID(int unitID) {
		// IDs 500 to 999 index into the currency exchange database
		if (unitID >= 500 && unitID < 1000) {
			// The database index is the ID minus 500, so 537 reads entry 37 and the whole range
			// maps to indexes 0 to 499.
			if (FevCommonMain.isCurrencyExchangeDBInitialized())
				return FevCommonMain.returnCurrencyExchangeDB().
				getCurrencyUnitFromIndex(unitID - 500);
			// Before the exchange database is initialized, a new object is built on every call,
			// and it is given the raw ID (537), not the index (37).
			return new FevCurrencyUnit(unitID);
		}
		// This path parses the ID again, so ID 10 returns the use-entered control unit here, and
		// an ID in the rate range returns a rate unit. Both then fail the currency check below.
		FevUnit unit = getUnitByID(new FevString(unitID));
		// A null result from the map also fails instanceof, so an unknown ID is logged the same
		// way as a non-currency unit.
		if (!(unit instanceof FevCurrencyUnit)) {
			Log.fatal("Unit ID %d is not a currency unit ID", unitID);
		}
		// If Log.fatal returns, a non-null unit of another type makes this cast throw
		// ClassCastException, while a null passes through and is returned as null.
		return (FevCurrencyUnit) unit;
	}

	/**
	 * The steps run in a fixed order: create the units, build the lookup map, then the steps that
	 * follow it. Any step that resolves units with getUnitByID must stay after createUnitHashMap.
	 */
	public static void initializeUnits() {
		
		// Currency units are set up first, and non-currency units come next.
		setUpCurrencyUnits();
		setUpNonCurrencyUnits();
		
		// Both set-up calls finish before this runs, so the map is built after every unit they
		// create already exists.
		createUnitHashMap();
		// This runs after the map step. Any getUnitByID call made while the coefficients are set
		// up runs with unitMap in place, not null.
		setUpConversionCoefficients();
		
		// Categories come after the coefficients and the map, so both are ready if the category
		// set-up uses them.
		initializeUnitCategories();
		
		// Paper sizes are set up last among these steps, after all the unit work above.
		FevPaperSize.initialize();
		
		// %d needs an integral value. A floating-point resolution would make String.format throw
		// IllegalFormatConversionException, which would end initializeUnits at this point.
		Log.info(String.format("Screen resolution: %d", FevSystemProperties.getScreenResolution()));
		
	}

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

	
	/**
	 * Builds every non-currency unit in one pass and assigns it to its static field. Each
	 * constructor takes a numeric code string, a description, a symbol, a one-character shortcut,
	 * a small integer (2 or 3 here, 6 once), the rounding method, a factor and a parent unit. The
	 * factor is how many parent units make one of this unit: a ton is 2000 pounds, an ounce 0.0625
	 * pound. Statement order matters. A parent must be assigned before any unit that names it,
	 * because the child is handed whatever the parent field holds at that moment, and an
	 * unassigned static field is null. Running the method again builds fresh objects and replaces
	 * every field.
	 */
	private static void setUpNonCurrencyUnits ()
	{
		
		// The root of the mass family, with a null parent and a factor of exactly 1. Every other
		// mass converts to kilograms by multiplying factors along its parent chain. For example,
		// an ounce is 0.0625 × 0.45359237 = 0.028349523125 kg. Only the first character of the
		// shortcut text is kept, so each shortcut message needs at least one character.
		weightKilogram = new FevMassUnit(new FevString("12050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_kilogram"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_kg"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_kilogram").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.000000000000000000"), null);
		
		// 0.001 kg. The gram is the parent of microgram, milligram, decagram, hectogram,
		// decitonne, tonne, assay tons, tola, tael troy, momme and baht, so it must come before
		// all of them.
		weightGram = new FevMassUnit(new FevString("12020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_gram"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_g"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_gram").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), weightKilogram);
		
		// The pound is pinned to the kilogram at exactly 0.45359237. Every mass defined in pounds
		// below inherits this value, including the ounce, short ton, stone, hundredweights,
		// cement, animal units and crop bushels.
		weightPound = new FevMassUnit(new FevString("10010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_pound"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_lb"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_pound").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.453592370000000000"), weightKilogram);
		
		// 1/16 lb = 28.349523125 g.
		weightOunce = new FevMassUnit(new FevString("10000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_ounce"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_oz"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_ounce").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue(".0625000000000000000"), weightPound);
		
		// 2000 lb = 907.18474 kg. This is a different unit from weightLongTon (2240 lb) and
		// weightTonne (1000 kg).
		weightTon = new FevMassUnit(new FevString("10020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_ton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_ton").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2000.000000000000000000"), weightPound);
		
		weightMicrogram = new FevMassUnit(new FevString("12000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_microgram"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_\u00b5g"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_microgram").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000001000000000000"), weightGram);
		
		
		// 0.001 g. It is the parent of the metric point, metric grain, metric carat and grain, so
		// it must exist before those.
		weightMilligram = new FevMassUnit(new FevString("12010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_milligram"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_mg"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_milligram").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), weightGram);
		
		
		// 10 g, defined through the gram rather than the kilogram.
		weightDecagram = new FevMassUnit(new FevString("12030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_decagram"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_dag"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_decagram").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10.000000000000000000"), weightGram);
		
		// 100 g = 0.1 kg.
		weightHectogram = new FevMassUnit(new FevString("12040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_hectogram"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_cag"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_hectogram").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightGram);
		
		
		// 100000 g = 100 kg, expressed in grams rather than as a tenth of weightTonne.
		weightDecitonne = new FevMassUnit(new FevString("12060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_decitonne"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_dtu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_decitonne").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100000.000000000000000000"), weightGram);
		
		
		// The tonne is reached through the gram: 1000000 × 0.001 = 1000 kg.
		// weightTonDeadweightMetric reaches the same 1000 kg directly from the kilogram, so
		// changing one leaves the other as it was. This must be built before weightVagon.
		weightTonne = new FevMassUnit(new FevString("12070"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Tonne"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_t"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Tonne").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000000.000000000000000000"), weightGram);

		// 50 kg. weightBagCementMetric holds the same 50 kg as a separate object.
		weightZentner = new FevMassUnit(new FevString("15000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_zentner"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_zentnr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_zentner").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightKilogram);

		// 100 kg. The doppelzentner, quintal and centner are each 100 kg, defined independently on
		// the kilogram.
		weightZentnerDoppel = new FevMassUnit(new FevString("15010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_doppel_zentner"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_dplztr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_doppel_zentner").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightKilogram);
		
		weightQuintal = new FevMassUnit(new FevString("15020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_quintal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_quintl"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_quintal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightKilogram);
		
		
		weightCentner = new FevMassUnit(new FevString("15030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_centner"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_centnr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_centner").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightKilogram);
		
		
		// 10 tonnes = 10000 kg, through tonne, gram and kilogram. weightTonne must be assigned
		// first.
		weightVagon = new FevMassUnit(new FevString("15050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_vagon"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_vagon"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_vagon").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10.000000000000000000"), weightTonne);
		
		
		// 14 lb = 6.35029318 kg.
		weightStone = new FevMassUnit(new FevString("15100"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_stone"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_st"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_stone").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("14.000000000000000000"), weightPound);
		
		// 28 lb = two stone = 12.70058636 kg. It is defined on the pound, not on weightStone.
		weightQuarter = new FevMassUnit(new FevString("15110"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_quarter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_quartr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_quarter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("28.000000000000000000"), weightPound);
		
		
		// 100 lb = 45.359237 kg.
		weightHundredweightShort = new FevMassUnit(new FevString("15120"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_short_hundredweight"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_cental"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_short_hundredweight").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightPound);
		
		
		// 112 lb = 8 stone = 50.80234544 kg.
		weightHundredweightLong = new FevMassUnit(new FevString("15130"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_long_hundredweight"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_Cwt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_long_hundredweight").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("112.000000000000000000"), weightPound);
		
		// 1000 lb = 453.59237 kg.
		weightKilopound = new FevMassUnit(new FevString("15140"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_kilopound"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_k_lb"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_kilopound").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), weightPound);
		
		
		// 2240 lb = 20 long hundredweight = 1016.0469088 kg. weightTonDeadweight repeats the 2240
		// lb as its own object.
		weightLongTon = new FevMassUnit(new FevString("15150"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_long_ton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ton-lg"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_long_ton").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2240.000000000000000000"), weightPound);
		
		
		// 2 mg, one hundredth of the 200 mg metric carat.
		weightPointMetric = new FevMassUnit(new FevString("15200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_point_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_pnt-m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_point_metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2.000000000000000000"), weightMilligram);
		
		
		// 50 mg, set on the milligram.
		weightGrainMetric = new FevMassUnit(new FevString("15210"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_grain_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_gr-m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_grain_metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightMilligram);
		
		
		// 200 mg = 100 metric points, although the points are not its parent.
		weightCaratMetric = new FevMassUnit(new FevString("15220"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_carat_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ct-m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_carat_metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("200.000000000000000000"), weightMilligram);

		// The grain is given in milligrams to five decimals, 64.79891 mg. It is the parent of the
		// carats, pennyweight, troy ounce, troy pound and masha, so it must come before them.
		weightGrain = new FevMassUnit(new FevString("15230"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_grain"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_gr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_grain").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("64.798910000000000000"), weightMilligram);
		
		
		// 4 grains = 259.19564 mg.
		weightCarat4Grain = new FevMassUnit(new FevString("15240"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_carat_4_grain"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ct4g"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_carat_4_grain").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4.000000000000000000"), weightGrain);
		
		
		// 3.2 grains = 207.356512 mg.
		weightCaratTraditional3_2Grain = new FevMassUnit(new FevString("15250"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_carat_traditional_3.2_grain"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ct3.2g"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_carat_traditional_3.2_grain").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3.200000000000000000"), weightGrain);
		
		
		// 24 grains = 1.55517384 g. Twenty of these make the 480-grain troy ounce below.
		weightPennyweight = new FevMassUnit(new FevString("15260"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_pennyweight"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_pwt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_pennyweight").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("24.000000000000000000"), weightGrain);
		
		
		// 480 grains = 31.1034768 g.
		weightOunceTroy = new FevMassUnit(new FevString("15270"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Troy_ounce"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_oz_tr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Troy_ounce").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("480.000000000000000000"), weightGrain);
		
		
		// 5760 grains = 12 troy ounces = 373.2417216 g. It is tied to the grain, not to
		// weightOunceTroy.
		weightPoundTroy = new FevMassUnit(new FevString("15280"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_troy_pound"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_lb_tr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_troy_pound").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("5760.000000000000000000"), weightGrain);
		
		// 87.5 lb = 39.689332375 kg.
		weightBagCementCanada = new FevMassUnit(new FevString("15300"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Bag_cement_Canada"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_bagCDN"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Bag_cement_Canada").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("87.500000000000000000"), weightPound);
		
		// 50 kg set directly on the kilogram, the same mass as weightZentner.
		weightBagCementMetric = new FevMassUnit(new FevString("15310"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Bag_cement_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_bagMet"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Bag_cement_metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightKilogram);
		
		// 94 lb = 42.63768278 kg.
		weightBagCementUS = new FevMassUnit(new FevString("15320"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Bag_cement_US"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_bag"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Bag_cement_US").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("94.000000000000000000"), weightPound);
		
		
		// 376 lb = four 94 lb US bags, but defined on the pound rather than on weightBagCementUS.
		weightBarrelCement = new FevMassUnit(new FevString("15330"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Barrel_cement"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_bblcem"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Barrel_cement").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("376.000000000000000000"), weightPound);
		
		
		// 32.67 g, stored to only two decimals.
		weightTonAssayLong = new FevMassUnit(new FevString("15400"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Assay_Ton_long"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_AT_lng"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Assay_Ton_long").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("32.670000000000000000"), weightGram);
		
		
		// 29.17 g, also to two decimals.
		weightTonAssayShort = new FevMassUnit(new FevString("15410"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Assay_ton_short"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_AT_sht"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Assay_ton_short").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("29.170000000000000000"), weightGram);
		
		// 10 kg.
		weightTonMetricUnit = new FevMassUnit(new FevString("15420"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_metric_ton_unit"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_mtu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_metric_ton_unit").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10.000000000000000000"), weightKilogram);
		
		
		// 2240 lb, the same as weightLongTon but a separate object. Editing one does not change
		// the other.
		weightTonDeadweight = new FevMassUnit(new FevString("15430"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Deadweight_ton_"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_dwt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Deadweight_ton_").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2240.000000000000000000"), weightPound);
		
		
		// 1000 kg set directly on the kilogram. It is the same size as weightTonne, which goes
		// through grams.
		weightTonDeadweightMetric = new FevMassUnit(new FevString("15440"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Deadweight_ton_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_dwt-m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Deadweight_ton_metric").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), weightKilogram);

		

		// The jin is built before li, fen, qian, liang and dan because they all use it as their
		// parent. 0.5 kg.
		weightJin = new FevMassUnit(new FevString("15540"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_jin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_jin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_jin").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.500000000000000000"), weightKilogram);
		
		
		// 0.0001 jin = 0.05 g.
		weightLi = new FevMassUnit(new FevString("15500"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_li_weight"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_li-w"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_li_weight").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000100000000000000"), weightJin);
				
		// 0.001 jin = 0.5 g.
		weightFen = new FevMassUnit(new FevString("15510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_fen_weight"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_fen-w"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_fen_weight").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), weightJin);
		
		
		// 0.01 jin = 5 g.
		weightQian = new FevMassUnit(new FevString("15520"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_qian"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_qian"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_qian").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), weightJin);
		
		
		// 0.1 jin = 50 g.
		weightLiang = new FevMassUnit(new FevString("15530"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_liang"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_liang"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_liang").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightJin);
		
		
		
		// 0.5 kg, equal to weightJin but defined separately on the kilogram.
		weightKatiCN = new FevMassUnit(new FevString("15550"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_kati_China"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_katiCN"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_kati_China").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.500000000000000000"), weightKilogram);
		
		// 100 jin = 50 kg.
		weightDan = new FevMassUnit(new FevString("15560"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_dan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_dan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_dan").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightJin);
		
		// 15 grains = 971.98365 mg. It is built before weightRatti, which uses it as parent, even
		// though the ratti has the lower code.
		weightMasha = new FevMassUnit(new FevString("15610"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_masha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_masha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_masha").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("15.000000000000000000"), weightGrain);
		
		// 1/8 masha = 1.875 grains ≈ 121.498 mg.
		weightRatti = new FevMassUnit(new FevString("15600"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_ratti"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ratti"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_ratti").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.125000000000000000"), weightMasha);
		
		// 11.6638038 g, which equals 180 × 64.79891 mg. It is given in grams, so it does not
		// follow weightGrain. Bhara and ser below depend on it.
		weightTola = new FevMassUnit(new FevString("15620"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_tola"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_tola"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_tola").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("11.663803800000000000"), weightGram);

		// 20 tola = 233.276076 g.
		weightBhara = new FevMassUnit(new FevString("15630"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bhara"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_bhara"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bhara").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), weightTola);
		
		// 80 tola = 933.104304 g. It is the parent of weightMaund, so it must come first.
		weightSer = new FevMassUnit(new FevString("15650"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_ser"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ser"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_ser").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("80.000000000000000000"), weightTola);
		
		// Exactly 1 kg. The traditional ser above is about 0.933 kg.
		weightSerMetric = new FevMassUnit(new FevString("15640"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_ser_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_ser-m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_ser_metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.000000000000000000"), weightKilogram);
		
		// 40 ser = 3200 tola = 37.32417216 kg. It is the parent of weightSeerTraditional.
		weightMaund = new FevMassUnit(new FevString("15660"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_maund"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_maund"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_maund").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("40.000000000000000000"), weightSer);
		
		// 40 kg, versus about 37.32 kg for the traditional maund.
		weightMaundMetric = new FevMassUnit(new FevString("15670"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_maund_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_maundm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_maund_metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("40.000000000000000000"), weightKilogram);
		
		// 0.0125 kg = 12.5 g, versus 11.66 g for the traditional tola.
		weightTolaMetric = new FevMassUnit(new FevString("15680"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_tola_metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_tolam"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_tola_metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.012500000000000000"), weightKilogram);
		
		
		// 0.025 maund = 0.025 × 40 ser = 1 ser. It lands on the same 933.104304 g as weightSer by
		// a longer path.
		weightSeerTraditional = new FevMassUnit(new FevString("15690"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_seer_traditional"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_seer"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_seer_traditional").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.025000000000000000"), weightMaund);

		
		// The catty is built first because tael, picul and, through the tael, mace and candareen
		// all descend from it. 0.60478982 kg.
		weightCattyHongKong = new FevMassUnit(new FevString("15730"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_cattyHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_cattHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_cattyHK").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.604789820000000000"), weightKilogram);
		
		// 1/16 catty = 37.79936375 g. Mace and candareen below depend on it.
		weightTaelHongKong = new FevMassUnit(new FevString("15720"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_taelHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_taelHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_taelHK").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.062500000000000000"), weightCattyHongKong);
		
		// 0.01 tael ≈ 0.378 g. The shortcut key has no HK suffix, unlike the description and
		// symbol keys.
		weightCandareenHongKong = new FevMassUnit(new FevString("15700"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_candareenHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_candHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_candareen").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), weightTaelHongKong);
		
		// 0.1 tael ≈ 3.78 g.
		weightMaceHongKong = new FevMassUnit(new FevString("15710"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_maceHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_maceHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_maceHK").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightTaelHongKong);
		
		// 100 catty = 60.478982 kg. It is the parent of the koyan.
		weightPiculHongKong = new FevMassUnit(new FevString("15740"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_piculHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_picuHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_piculHK").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightCattyHongKong);
		
		// 40 picul = 4000 catty = 2419.15928 kg.
		weightKoyanHongKong = new FevMassUnit(new FevString("15750"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_koyan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_koynHK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_koyan").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("40.000000000000000000"), weightPiculHongKong);
		
		// 37.429 g set directly. Mace troy and candareen troy below derive from it.
		weightTaelTroy = new FevMassUnit(new FevString("15760"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_tael_troy"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_tael-t"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_tael_troy").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("37.429000000000000000"), weightGram);
		
		// 0.1 tael troy = 3.7429 g.
		weightMaceTroy = new FevMassUnit(new FevString("15770"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_mace_troy"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_mace-t"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_mace_troy").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightTaelTroy);
		
		// 0.01 tael troy = 0.37429 g.
		weightCandareenTroy = new FevMassUnit(new FevString("15780"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_candareen_troy"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_cand-t"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_candareen_troy").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), weightTaelTroy);
		
		// The Taiwan chain tael, mace, candareen and cash all leads back here, so this comes
		// first. 0.6 kg.
		weightCattyTaiwan = new FevMassUnit(new FevString("15840"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_cattyTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_cattTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_cattyTW").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.600000000000000000"), weightKilogram);
		
		// 1/16 catty = 37.5 g.
		weightTaelTaiwan = new FevMassUnit(new FevString("15830"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_taelTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_taelTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_taelTW").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.062500000000000000"), weightCattyTaiwan);
		
		// 0.1 tael = 3.75 g.
		weightMaceTaiwan = new FevMassUnit(new FevString("15820"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_maceTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_maceTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_maceTW").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightTaelTaiwan);
		
		// 0.1 mace = 0.375 g. weightMaceTaiwan must already be assigned.
		weightCandareenTaiwan = new FevMassUnit(new FevString("15810"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_candareenTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_candTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_candareenTW").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightMaceTaiwan);
		
		// Four levels down: 0.1 × 0.1 × 0.1 × 0.0625 × 0.6 kg = 37.5 mg.
		weightCashTaiwan = new FevMassUnit(new FevString("15800"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_cashTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_cashTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_cashTW").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightCandareenTaiwan);
		
		// 100 catty = 60 kg.
		weightPiculTaiwan = new FevMassUnit(new FevString("15850"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_piculTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_picuTW"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_piculTW").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightCattyTaiwan);


		// The momme is built before the fun, even though its code is higher, because fun, hyakume,
		// kin and kanme all use it. 3.75 g.
		weightMomme = new FevMassUnit(new FevString("15910"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_momme"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_momme"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_momme").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3.750000000000000000"), weightGram);
		
		// 0.1 momme = 0.375 g.
		weightFun = new FevMassUnit(new FevString("15900"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_fun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_fun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_fun").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightMomme);
		
		// 100 momme = 375 g.
		weightHyakume = new FevMassUnit(new FevString("15920"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_hyakume"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_hyak"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_hyakume").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightMomme);
		
		// 160 momme = 600 g. This is the same mass as weightKatiJapan reached another way.
		// Changing weightMomme moves this unit but not the kati.
		weightKin = new FevMassUnit(new FevString("15930"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_kin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_kin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_kin").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("160.000000000000000000"), weightMomme);
		
		// 0.6 kg set directly on the kilogram, independent of the momme chain.
		weightKatiJapan = new FevMassUnit(new FevString("15940"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_kati_Japan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_katiJP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_kati_Japan").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.600000000000000000"), weightKilogram);
		
		// 1000 momme = 3.75 kg.
		weightKanme = new FevMassUnit(new FevString("15950"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_kanme"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_kanme"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_kanme").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), weightMomme);

		// 3.77994 g. It is the parent of li, hun and bhara, so it comes before them.
		weightCheeMalaysia = new FevMassUnit(new FevString("16020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_chee"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_cheeMY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_chee").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.003779940000000000"), weightKilogram);
		
		// 0.01 chee ≈ 37.8 mg.
		weightLiMalaysia = new FevMassUnit(new FevString("16000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_li"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_liMY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_li").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), weightCheeMalaysia);
		
		// 0.1 chee ≈ 378 mg.
		weightHunMalaysia = new FevMassUnit(new FevString("16010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_hun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_hunMY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_hun").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), weightCheeMalaysia);
		
		// 48000 chee = 181.43712 kg.
		weightBharaMalaysia = new FevMassUnit(new FevString("16030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bharaMY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_bharMY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bharaMY").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("48000.000000000000000000"), weightCheeMalaysia);

		// 0.617613 kg, set on the kilogram rather than on the chee chain. The pikol below follows
		// this value, not the chee.
		weightKatiMalaysia = new FevMassUnit(new FevString("16040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_kati_Malay"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_katiMY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_kati_Malay").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.617613000000000000"), weightKilogram);
		
		// 100 kati = 61.7613 kg.
		weightPikolMalaysia = new FevMassUnit(new FevString("16050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_pikol"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_pkMY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_pikol").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightKatiMalaysia);
		
		
		weightBaht = new FevMassUnit(new FevString("16100"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_baht"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baht"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_baht").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("15.000000000000000000"), weightGram);
		
		
		weightChoi = new FevMassUnit(new FevString("16110"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_choi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_choi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_choi").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.600000000000000000"), weightKilogram);
		
		
		// 16.4 g. It is the parent of the viss.
		weightTical = new FevMassUnit(new FevString("16120"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_tical"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_tical"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_tical").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("16.400000000000000000"), weightGram);
		
		
		// 100 tical = 1.64 kg.
		weightViss = new FevMassUnit(new FevString("16130"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_viss"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_viss"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_viss").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), weightTical);
		
		
		// 26 lb ≈ 11.79 kg.
		weightAnimalUnit = new FevMassUnit(new FevString("16200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Animal_Unit"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_AU"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Animal_Unit").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("26.000000000000000000"), weightPound);
		
		
		// 780 lb = 30 × the 26 lb of weightAnimalUnit, but defined on the pound.
		weightAnimalUnitMonth = new FevMassUnit(new FevString("16210"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_Animal_Unit_Month"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_AUM"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_Animal_Unit_Month").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("780.000000000000000000"), weightPound);
		
		// The cotton bales mix parents. Australia, Colombia, India, Mexico, Nigeria, South Africa
		// and Uganda are in kilograms; Egypt, Sudan, Tanzania and the US are in pounds.
		weightBaleCottonAustralia = new FevMassUnit(new FevString("16500"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Australia"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleAU"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Australia").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("227.000000000000000000"), weightKilogram);
		
		weightBaleCottonColumbia = new FevMassUnit(new FevString("16510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Columbia"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleCO"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Columbia").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("233.000000000000000000"), weightKilogram);
		
		// 720 lb = 326.5865064 kg.
		weightBaleCottonEgypt = new FevMassUnit(new FevString("16520"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Egypt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleEG"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Egypt").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("720.000000000000000000"), weightPound);
		
		
		// The message keys contain a slash and must match the message source exactly.
		weightBaleCottonIndia = new FevMassUnit(new FevString("16530"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_India/Pakistan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleIN"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_India/Pakistan").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("170.000000000000000000"), weightKilogram);
		
		weightBaleCottonMexico = new FevMassUnit(new FevString("16540"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Mexico"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleMX"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Mexico").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("220.000000000000000000"), weightKilogram);
		
		
		weightBaleCottonNigeria = new FevMassUnit(new FevString("16550"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Nigeria"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleNG"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Nigeria").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("185.000000000000000000"), weightKilogram);
		
		weightBaleCottonSouthAfrica = new FevMassUnit(new FevString("16560"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_South_Africa"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleZA"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_South_Africa").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("200.000000000000000000"), weightKilogram);
		
		// 420 lb = 190.5087954 kg.
		weightBaleCottonSudan = new FevMassUnit(new FevString("16570"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Sudan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleSD"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Sudan").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("420.000000000000000000"), weightPound);
		
		
		// 400 lb = 181.436948 kg.
		weightBaleCottonTanzania = new FevMassUnit(new FevString("16580"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Tanzania"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleTZ"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Tanzania").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("400.000000000000000000"), weightPound);
		
		weightBaleCottonUganda = new FevMassUnit(new FevString("16590"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_Uganda"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleUG"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_Uganda").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("182.000000000000000000"), weightKilogram);
		
		// 480 lb = 217.7243376 kg.
		weightBaleCottonUS = new FevMassUnit(new FevString("16600"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bale_cotton_US"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_baleUS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bale_cotton_US").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("480.000000000000000000"), weightPound);
		
		
		// The crop bushels are masses per bushel of a given crop, all in pounds. They are mass
		// units with no link to volumeBushelTraditional. 60 lb = 27.2155422 kg.
		weightBushelAlfalfa = new FevMassUnit(new FevString("17000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Alfalfa"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buAlfa"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Alfalfa").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);
		
		
		// The keys contain commas and must match the message source exactly. 47 lb = 21.31884139
		// kg.
		weightBushelApplesGreen = new FevMassUnit(new FevString("17010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Apples,_Green"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buApGr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Apples,_Green").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("47.000000000000000000"), weightPound);
		
		// 24 lb = 10.88621688 kg.
		weightBushelApplesDried = new FevMassUnit(new FevString("17020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Apples,_dried"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buApDr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Apples,_dried").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("24.000000000000000000"), weightPound);
		
		
		// The keys have a double underscore before Barley. 48 lb = 21.77243376 kg.
		weightBushelBarley = new FevMassUnit(new FevString("17030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel__Barley"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBar"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel__Barley").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("48.000000000000000000"), weightPound);
		
		weightBushelBeansGreenString = new FevMassUnit(new FevString("17040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Beans,_Green_or_String"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBnGr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Beans,_Green_or_String").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("24.000000000000000000"), weightPound);
		
		
		// 60 lb = 27.2155422 kg, the same as alfalfa, white beans, beets and clover seed.
		weightBushelBeansSoy = new FevMassUnit(new FevString("17050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Beans,_Soy"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBnSy"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Beans,_Soy").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);
		
		
		weightBushelBeansWax = new FevMassUnit(new FevString("17060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Beans,_Wax"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBnWx"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Beans,_Wax").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("24.000000000000000000"), weightPound);
		
		
		weightBushelBeansWhite = new FevMassUnit(new FevString("17070"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Beans,_White"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBnWh"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Beans,_White").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);
		
		
		weightBushelBeets = new FevMassUnit(new FevString("17080"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Beets"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBts"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Beets").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);
		
		
		// 14 lb = 6.35029318 kg, the lightest weight per bushel here apart from spinach.
		weightBushelBlueGrassSeed = new FevMassUnit(new FevString("17090"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Blue_Grass_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBGSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Blue_Grass_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("14.000000000000000000"), weightPound);
		
		
		// 20 lb = 9.0718474 kg.
		weightBushelBran = new FevMassUnit(new FevString("17100"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Bran"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBrn"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Bran").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), weightPound);
		
		// 52 lb = 23.58680324 kg.
		weightBushelBuckwheat = new FevMassUnit(new FevString("17110"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Buckwheat"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buBkwt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Buckwheat").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("52.000000000000000000"), weightPound);
		
		
		weightBushelCarrots = new FevMassUnit(new FevString("17120"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Carrots"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCrt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Carrots").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		
		weightBushelCharcoal = new FevMassUnit(new FevString("17130"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Charcoal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buChcl"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Charcoal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), weightPound);
		
		
		weightBushelCloverSeed = new FevMassUnit(new FevString("17140"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Clover_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buClSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Clover_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);
		
		
		weightBushelCornSeedBrrom = new FevMassUnit(new FevString("17150"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Corn_Seed,_Broom"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCnSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Corn_Seed,_Broom").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("48.000000000000000000"), weightPound);
		
		
		weightBushelCornMealUnbolted = new FevMassUnit(new FevString("17160"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Corn_Meal,_unbolted"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCnMl"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Corn_Meal,_unbolted").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("48.000000000000000000"), weightPound);
		
		// 70 lb = 31.7514659 kg, the heaviest crop bushel here apart from lime.
		weightBushelCornEar = new FevMassUnit(new FevString("17170"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Corn,_ear"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCnEr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Corn,_ear").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("70.000000000000000000"), weightPound);
		
		
		weightBushelCornKaffir = new FevMassUnit(new FevString("17180"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Corn,_Kaffir"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCnKf"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Corn,_Kaffir").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("56.000000000000000000"), weightPound);
		
		
		// 56 lb = 25.40117272 kg.
		weightBushelCornShelled = new FevMassUnit(new FevString("17190"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Corn,_shelled"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCnSh"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Corn,_shelled").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("56.000000000000000000"), weightPound);
		
		// 32 lb = 14.51495584 kg.
		weightBushelCottonSeed = new FevMassUnit(new FevString("17200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Cotton_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCtSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Cotton_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("32.000000000000000000"), weightPound);
		
		
		weightBushelCranberries = new FevMassUnit(new FevString("17210"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Cranberries"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCrnb"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Cranberries").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("33.000000000000000000"), weightPound);
		
		
		weightBushelCucumbers = new FevMassUnit(new FevString("17220"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Cucumbers"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buCucm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Cucumbers").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("48.000000000000000000"), weightPound);
		
		
		// 40 lb = 18.1436948 kg.
		weightBushelEmmer = new FevMassUnit(new FevString("17230"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Emmer"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buEm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Emmer").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("40.000000000000000000"), weightPound);
		
		weightBushelFlaxSeed = new FevMassUnit(new FevString("17240"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Flax_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buFxSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Flax_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("56.000000000000000000"), weightPound);
		
		
		weightBushelGooseberries = new FevMassUnit(new FevString("17250"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Gooseberries"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buGsbr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Gooseberries").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("40.000000000000000000"), weightPound);
		
		
		// 44 lb = 19.95806428 kg.
		weightBushelHempSeed = new FevMassUnit(new FevString("17260"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Hemp_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buHpSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Hemp_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("44.000000000000000000"), weightPound);
		
		
		weightBushelHickoryNuts = new FevMassUnit(new FevString("17270"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Hickory_Nuts"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buHkNt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Hickory_Nuts").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		
		weightBushelHungarianGrassSeed = new FevMassUnit(new FevString("17280"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Hungarian_Grass_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buHuGS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Hungarian_Grass_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		
		// 80 lb = 36.2873896 kg.
		weightBushelLime = new FevMassUnit(new FevString("17290"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Lime"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buLime"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Lime").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("80.000000000000000000"), weightPound);
		
		weightBushelMalt = new FevMassUnit(new FevString("17300"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Malt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buMalt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Malt").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("34.000000000000000000"), weightPound);
		
		weightBushelMillet = new FevMassUnit(new FevString("17310"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Millet"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buMill"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Millet").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		
		
		weightBushelMilletJapaneseBarnyard = new FevMassUnit(new FevString("17320"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Millet,_Japanese_Barnyard"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buMlJB"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Millet,_Japanese_Barnyard").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("35.000000000000000000"), weightPound);
		
		// The keys have a double underscore before Oats. 32 lb = 14.51495584 kg.
		weightBushelOatsUS = new FevMassUnit(new FevString("17330"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel__Oats_US"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buOtUS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel__Oats_US").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("32.000000000000000000"), weightPound);
		
		
		weightBushelOatsCanada = new FevMassUnit(new FevString("17340"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel__Oats_Canada"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buOTCA"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel__Oats_Canada").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("34.000000000000000000"), weightPound);
		
		// 57 lb = 25.85476509 kg.
		weightBushelOnions = new FevMassUnit(new FevString("17350"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Onions"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buOn"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Onions").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("57.000000000000000000"), weightPound);
		
		
		weightBushelOnionTopSet = new FevMassUnit(new FevString("17360"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Onion_Sets,_Top"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buOnST"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Onion_Sets,_Top").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("30.000000000000000000"), weightPound);
		
		
		weightBushelOnionBottomSet = new FevMassUnit(new FevString("17370"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Onion_Sets,_Bottom"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buOnSB"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Onion_Sets,_Bottom").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("32.000000000000000000"), weightPound);
		
		weightBushelOrchardGrassSeed = new FevMassUnit(new FevString("17380"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Orchard_Grass_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buOGS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Orchard_Grass_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("14.000000000000000000"), weightPound);
		
		
		weightBushelOsageOrangeSeed = new FevMassUnit(new FevString("17390"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Osage_Orange_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buOOS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Osage_Orange_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("33.000000000000000000"), weightPound);
		
		
		weightBushelParsnips = new FevMassUnit(new FevString("17400"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Parsnips"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPsps"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Parsnips").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		
		weightBushelPeachesDried = new FevMassUnit(new FevString("17410"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Peaches,_Dried"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPchD"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Peaches,_Dried").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("33.000000000000000000"), weightPound);
		
		
		// 22 lb = 9.97903214 kg.
		weightBushelPeanutsGreen = new FevMassUnit(new FevString("17420"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Peanuts,_Green"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPnGr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Peanuts,_Green").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("22.000000000000000000"), weightPound);
		
		
		// 58 lb = 26.30835746 kg.
		weightBushelPears = new FevMassUnit(new FevString("17430"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Pears"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPrs"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Pears").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("58.000000000000000000"), weightPound);
		
		
		weightBushelPeasDried = new FevMassUnit(new FevString("17440"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Peas,_Dried"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPsDr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Peas,_Dried").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);
		
		weightBushelPeasGreenInPod = new FevMassUnit(new FevString("17450"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Peas,_Green_in_pod"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPsGr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Peas,_Green_in_pod").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("32.000000000000000000"), weightPound);
		
		
		weightBushelPopcornInTheEar = new FevMassUnit(new FevString("17460"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Popcorn,_in_the_ear"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPcnE"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Popcorn,_in_the_ear").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("70.000000000000000000"), weightPound);
		
		weightBushelPopcornShelled = new FevMassUnit(new FevString("17470"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Popcorn,_shelled"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPcnS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Popcorn,_shelled").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("56.000000000000000000"), weightPound);
		
		weightBushelPotatoesIrish = new FevMassUnit(new FevString("17480"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Potatoes,_Irish"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPoIR"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Potatoes,_Irish").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);
		
		
		weightBushelPotatoesSweet = new FevMassUnit(new FevString("17490"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Potatoes,_Sweet"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buPosw"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Potatoes,_Sweet").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		weightBushelQuinces = new FevMassUnit(new FevString("17500"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Quinces"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buQnc"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Quinces").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("48.000000000000000000"), weightPound);
		
		weightBushelRapeSeed = new FevMassUnit(new FevString("17510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Rape_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buRSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Rape_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		weightBushelRedTopSeed = new FevMassUnit(new FevString("17520"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Red_Top_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buReTS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Red_Top_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("14.000000000000000000"), weightPound);
		
		// 45 lb = 20.41165665 kg.
		weightBushelRoughRice = new FevMassUnit(new FevString("17530"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Rough_Rice"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buRgRc"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Rough_Rice").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("45.000000000000000000"), weightPound);
		
		weightBushelRutabagas = new FevMassUnit(new FevString("17540"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Rutabagas"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buRtbg"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Rutabagas").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		weightBushelRye = new FevMassUnit(new FevString("17550"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Rye"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buRy"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Rye").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("56.000000000000000000"), weightPound);
		
		
		weightBushelRyeMeal = new FevMassUnit(new FevString("17560"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Rye_Meal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buRyMl"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Rye_Meal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		weightBushelShorts = new FevMassUnit(new FevString("17570"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Shorts"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buShts"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Shorts").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), weightPound);
		
		weightBushelSorghumSeed = new FevMassUnit(new FevString("17580"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Sorghum_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buSoSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Sorghum_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		
		weightBushelSpelt = new FevMassUnit(new FevString("17590"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Spelt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buSplt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Spelt").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("40.000000000000000000"), weightPound);
		
		// 12 lb = 5.44310844 kg.
		weightBushelSpinach = new FevMassUnit(new FevString("17600"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Spinach"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buSpin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Spinach").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("12.000000000000000000"), weightPound);
		
		weightBushelSweetCloverSeedUnhulled = new FevMassUnit(new FevString("17610"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Sweet_Clover_Seed_Unhulled"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buSClS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Sweet_Clover_Seed_Unhulled").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("33.000000000000000000"), weightPound);
		
		
		weightBushelTimothySeed = new FevMassUnit(new FevString("17620"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Timothy_Seed"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buTiSd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Timothy_Seed").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("45.000000000000000000"), weightPound);
		
		weightBushelTomatoes = new FevMassUnit(new FevString("17630"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Tomatoes"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buTom"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Tomatoes").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("56.000000000000000000"), weightPound);
		
		// 55 lb = 24.94758035 kg.
		weightBushelTurnips = new FevMassUnit(new FevString("17640"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Turnips"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buTrnp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Turnips").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("55.000000000000000000"), weightPound);
		
		weightBushelWalnuts = new FevMassUnit(new FevString("17650"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel_Walnuts"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buWnts"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel_Walnuts").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("50.000000000000000000"), weightPound);
		
		// The keys have a double underscore before Wheat. 60 lb = 27.2155422 kg.
		weightBushelWheat = new FevMassUnit(new FevString("17660"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_desc_bushel__Wheat"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_symbol_buWht"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "weight_shortcut_bushel__Wheat").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), weightPound);


		// The root of the volume family: the litre, with a null parent and a factor of 1.
		volumeLiter = new FevVolumeUnit(new FevString("22040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_liter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_L"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_liter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.0000000000000000"), null); 
		
		// The US gallon is 3.785411784 L. It is the parent of the fluid ounce, pint, quart, citrus
		// box and carton, barrel, drum and beer and wine barrels, so it must be built before them.
		volumeGallon = new FevVolumeUnit(new FevString("20030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_gallon"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_gal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_gallon").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3.785411784000000000"), volumeLiter); 
		
		// 1/128 gallon = 29.5735295625 mL. It is the parent of the customary cup and tablespoon.
		volumeOunceFluid = new FevVolumeUnit(new FevString("20000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_fluid_ounce"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_fl_oz"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_fluid_ounce").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.007812500000000000"), volumeGallon); 
		
		// 1/8 gallon = 0.473176473 L. It is the parent of volumePintDry.
		volumePint = new FevVolumeUnit(new FevString("20010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_pint"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_pt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_pint").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.125000000000000000"), volumeGallon); 
		
		// 1/4 gallon = 0.946352946 L. It is the parent of volumeQuartDry.
		volumeQuart = new FevVolumeUnit(new FevString("20020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_quart"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_qt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_quart").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.250000000000000000"), volumeGallon); 
		
		// Exactly 0.016387064 L. It is the parent of the cubic foot, cubic yard, traditional
		// bushel and board foot.
		volumeInchCubic = new FevVolumeUnit(new FevString("20040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_cubic_inch"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cu_in"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_cubic_inch").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.016387064000000000"), volumeLiter); 
		
		
		// 1728 in³ = 28.316846592 L. Many units below are set on the cubic foot, so it must come
		// early.
		volumeFeetCubic = new FevVolumeUnit(new FevString("20050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_cubic_feet"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cu_ft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_cubic_feet").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1728.000000000000000000"), volumeInchCubic); 
		// 46656 in³ = 27 ft³ ≈ 764.555 L. It is defined on the cubic inch, not on volumeFeetCubic.
		volumeYardCubic = new FevVolumeUnit(new FevString("20060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_cubic_yard"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cu_yd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_cubic_yard").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("46656.000000000000000000"), volumeInchCubic); 
		
		volumeMicroliter = new FevVolumeUnit(new FevString("22000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_microliter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_\u00b5L"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_microliter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000001000000000000"), volumeLiter);
		
		
		// 0.001 L. It is the parent of the drop and the US legal and Australian spoons.
		volumeMilliliter = new FevVolumeUnit(new FevString("22010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_milliliter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_mL"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_milliliter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), volumeLiter);
		
		volumeCentiliter = new FevVolumeUnit(new FevString("22020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_centiliter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cL"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_centiliter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), volumeLiter);
		
		volumeDeciliter = new FevVolumeUnit(new FevString("22030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_deciliter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_dL"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_deciliter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), volumeLiter);
		
		volumeHectoliter = new FevVolumeUnit(new FevString("22050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_hectoliter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_hL"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_hectoliter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), volumeLiter);
		
		// 1000 L.
		volumeMeterCubic = new FevVolumeUnit(new FevString("22060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_cubic_meter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cu_m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_cubic_meter").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), volumeLiter);
		
		// 43560 ft³ ≈ 1233.48 m³.
		volumeAcreFoot = new FevVolumeUnit(new FevString("25000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_acre-foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_ac_ft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_acre-foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("43560.000000000000000000"), volumeFeetCubic);
		
		// 3630 ft³ = 43560 / 12, one twelfth of an acre-foot, but set on the cubic foot.
		volumeAcreInch = new FevVolumeUnit(new FevString("25010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_acre-inch"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_ac_in"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_acre-inch").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3630.000000000000000000"), volumeFeetCubic);
		
		// 2150.42 in³ ≈ 35.2391 L. It is the parent of volumeGallonDry and must come before it.
		volumeBushelTraditional = new FevVolumeUnit(new FevString("25020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_bushel_volume"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bu-v"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_bushel_volume").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2150.420000000000000000"), volumeInchCubic);
		
		// 12.8 gal ≈ 48.45 L.
		volumeBoxCitrus = new FevVolumeUnit(new FevString("25030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_box_citrus"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_box"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_box_citrus").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("12.800000000000000000"), volumeGallon);
		
		// 6.4 gal, half the citrus box, set on the gallon.
		volumeCartonCitrus = new FevVolumeUnit(new FevString("25040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_carton_citrus"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_ctn"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_carton_citrus").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("6.400000000000000000"), volumeGallon);
		
		volumeFootCubicCenta = new FevVolumeUnit(new FevString("25050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_CCF"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_ccf"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_CCF").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), volumeFeetCubic);
		
		// 128 ft³ ≈ 3.6246 m³.
		volumeCord = new FevVolumeUnit(new FevString("25060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_cord"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cord"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_cord").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("128.000000000000000000"), volumeFeetCubic);
		
		// 0.05 mL, so 20 drops make one millilitre.
		volumeDrop = new FevVolumeUnit(new FevString("25070"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_drop"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_dr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_drop").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.050000000000000000"), volumeMilliliter);
		
		volumeImmi = new FevVolumeUnit(new FevString("25080"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_immi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_immi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_immi").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.500000000000000000"), volumeLiter);
		
		
		// 1000 ft³.
		volumeFeetCubicMil = new FevVolumeUnit(new FevString("25090"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_mil_cubic_feet"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_Mcf"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_mil_cubic_feet").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), volumeFeetCubic);
		
		
		volumeMud = new FevVolumeUnit(new FevString("25100"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_mud_Dutch"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_mud"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_mud_Dutch").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), volumeLiter);

		// The dry gallon is built before the US peck, which uses it. 1/8 bushel = 268.8025 in³ ≈
		// 4.40488 L.
		volumeGallonDry = new FevVolumeUnit(new FevString("25420"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_dry_gallon"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_gal-d"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_dry_gallon").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.125000000000000000"), volumeBushelTraditional);
		
		// 2 dry gallons = 1/4 bushel ≈ 8.80977 L.
		volumePeckUS = new FevVolumeUnit(new FevString("25110"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_peck_US"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_peckUS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_peck_US").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2.000000000000000000"), volumeGallonDry);
		
		
		// 4.54609 L. It is the parent of the imperial peck, pint and quart, so it must come before
		// them.
		volumeGallonImperial = new FevVolumeUnit(new FevString("25320"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_gallon_Imperial"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_gl-Imp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_gallon_Imperial").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4.546090000000000000"), volumeLiter);
		
		// 2 imperial gallons = 9.09218 L.
		volumePeckImperial = new FevVolumeUnit(new FevString("25120"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_peck_Imperial"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_peck-i"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_peck_Imperial").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2.000000000000000000"), volumeGallonImperial);
		
		
		// 24.75 ft³ ≈ 0.70084 m³.
		volumePerchStone = new FevVolumeUnit(new FevString("25130"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_perch_stone"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_perch"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_perch_stone").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("24.750000000000000000"), volumeFeetCubic);
		
		volumePotJerseyIslands = new FevVolumeUnit(new FevString("25140"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_pot_Jersey_Islands"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_potJSY"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_pot_Jersey_Islands").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.974710450000000000"), volumeLiter);
		
		
		// 8 fl oz = 1/16 gallon ≈ 236.588 mL. volumeOunceFluid must already be assigned.
		volumeCupUSCustomary = new FevVolumeUnit(new FevString("25200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_Cup_US_customary"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cup"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_Cup_US_customary").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("8.000000000000000000"), volumeOunceFluid);
		
		
		// 0.5 fl oz ≈ 14.7868 mL. It is the parent of the customary teaspoon.
		volumeTablespoonCustomary = new FevVolumeUnit(new FevString("25210"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_tablespoon_US_Customary"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_tbsp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_tablespoon_US_Customary").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.500000000000000000"), volumeOunceFluid);
		
		
		// One third of a customary tablespoon, written to 15 digits as 0.333333333333333. Three
		// teaspoons come to 0.999999999999999 tablespoon, not exactly 1. The US legal teaspoon
		// below avoids this by using whole millilitres.
		volumeTeaspoonCustomary = new FevVolumeUnit(new FevString("25220"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_teaspoon_US_Customary"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_tsp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_teaspoon_US_Customary").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.333333333333333000"), volumeTablespoonCustomary);
		
		
		
		// 240 mL. This is not equal to the customary cup above, which is about 236.59 mL.
		volumeCupUSLegal = new FevVolumeUnit(new FevString("25230"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_cup_US_legal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cupUSL"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_cup_US_legal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("240.000000000000000000"), volumeMilliliter);
		
		
		volumeTablespoonUSLegal = new FevVolumeUnit(new FevString("25240"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_tablespoon_US_Legal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_tbsp-L"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_tablespoon_US_Legal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("15.000000000000000000"), volumeMilliliter);
		
		// 5 mL. Three of these make exactly the 15 mL legal tablespoon, unlike the customary pair.
		volumeTeaspoonUSLegal = new FevVolumeUnit(new FevString("25250"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_teaspoon_US_Legal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_tspUSL"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_teaspoon_US_Legal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("5.000000000000000000"), volumeMilliliter);
		
		
		// 20 mL, versus 15 mL for the US legal tablespoon.
		volumeTablespoonAustralian = new FevVolumeUnit(new FevString("25260"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_tablespoon_Australian"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_tbspAU"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_tablespoon_Australian").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), volumeMilliliter);
		
		// 1/8 imperial gallon = 0.56826125 L.
		volumePintImperial = new FevVolumeUnit(new FevString("25300"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_pint_Imperial"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_pt-Imp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_pint_Imperial").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.125000000000000000"), volumeGallonImperial);
		
		// 1/4 imperial gallon = 1.1365225 L.
		volumeQuartImperial = new FevVolumeUnit(new FevString("25310"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_quart_Imperial"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_qt-Imp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_quart_Imperial").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.250000000000000000"), volumeGallonImperial);
		
		
		// 1.163647 US liquid pints ≈ 0.550610 L.
		volumePintDry = new FevVolumeUnit(new FevString("25400"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_dry_pint"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_pt-d"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_dry_pint").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.163647000000000000"), volumePint);
		
		// 1.163647 liquid quarts. This is exactly twice the dry pint, since the quart is twice the
		// pint.
		volumeQuartDry = new FevVolumeUnit(new FevString("25410"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_dry_quart"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_qt-d"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_dry_quart").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.163647000000000000"), volumeQuart);
		
		
		// 144 in³, one foot by one foot by one inch, = 2.359737216 L. It is the parent of MBF and
		// MMBF.
		volumeFootBoard = new FevVolumeUnit(new FevString("25500"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_board_foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bd_ft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_board_foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("144.000000000000000000"), volumeInchCubic);
		
		// 1000 board feet.
		volumeFootBoardMil = new FevVolumeUnit(new FevString("25510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_Mil_Board_Feet"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_MBF"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_Mil_Board_Feet").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), volumeFootBoard);
		
		
		// 1,000,000 board feet, set on the board foot and not on the MBF unit.
		volumeFootBoardMillion = new FevVolumeUnit(new FevString("25520"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_million_board_feet"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_MMBF"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_million_board_feet").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000000.000000000000000000"), volumeFootBoard);
		

		
		// 42 gal ≈ 158.987 L. It is the parent of Mstb and the megabarrel.
		volumeBarrel = new FevVolumeUnit(new FevString("25600"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_barrel"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bbk"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_barrel").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("42.000000000000000000"), volumeGallon);
		
		
		// 55 gal ≈ 208.198 L.
		volumeDrum = new FevVolumeUnit(new FevString("25610"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_drum"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_drum"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_drum").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("55.000000000000000000"), volumeGallon);
		
		volumeBarrelStockMil = new FevVolumeUnit(new FevString("25620"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_mil_stock_barrels"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_Mstb"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_mil_stock_barrels").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), volumeBarrel);
		
		// 1,000,000 barrels, set on the barrel and not on volumeBarrelStockMil.
		volumeBarreltMega = new FevVolumeUnit(new FevString("25630"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_megabarrel"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_Mbbl"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_megabarrel").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000000.000000000000000000"), volumeBarrel);

		
		// 31 gal ≈ 117.348 L.
		volumeBarrelBeerUS = new FevVolumeUnit(new FevString("25700"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_barrel_beer_US"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bblbUS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_barrel_beer_US").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("31.000000000000000000"), volumeGallon);
		
		
		// The UK beer barrel is expressed in US gallons: 43.2342 gal ≈ 163.659 L, which is about
		// 36 imperial gallons.
		volumeBarrelBeerUK = new FevVolumeUnit(new FevString("25710"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_barrel_beer_UK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bblbUK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_barrel_beer_UK").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("43.234200000000000000"), volumeGallon);
		
		
		volumeBarrelWineBourdeauxType = new FevVolumeUnit(new FevString("25720"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_barrel_bourdeaux_type"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bblBDX"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_barrel_bourdeaux_type").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("225.000000000000000000"), volumeLiter);
		
		volumeBarrelWineCognacType = new FevVolumeUnit(new FevString("25730"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_barrel_Cognac_type"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bblCGC"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_barrel_Cognac_type").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("300.000000000000000000"), volumeLiter);
		
		
		// 31.5 gal ≈ 119.24 L.
		volumeBarrelWineTraditional = new FevVolumeUnit(new FevString("25740"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_barrel_wine"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bblwin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_barrel_wine").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("31.500000000000000000"), volumeGallon);
		
		volumeBarrelSpirits = new FevVolumeUnit(new FevString("25750"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_barrel_spirits"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bblspt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_barrel_spirits").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("189.000000000000000000"), volumeLiter);

		// 5 ft³. It is the parent of the freight ton and register ton, so it must come before
		// them.
		volumeBarrelBulk = new FevVolumeUnit(new FevString("25800"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_Barrel_Bulk"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_bblblk"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_Barrel_Bulk").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("5.000000000000000000"), volumeFeetCubic);
		
		// 8 bulk barrels = 40 ft³.
		volumeTonFreight = new FevVolumeUnit(new FevString("25810"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_Freight_Ton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_FrTn"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_Freight_Ton").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("8.000000000000000000"), volumeBarrelBulk);

		
		// 42 ft³ set directly on the cubic foot.
		volumeTonShippingBritish = new FevVolumeUnit(new FevString("25820"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_British_shipping_ton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_BFT"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_British_shipping_ton").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("42.000000000000000000"), volumeFeetCubic);
		
		// 20 bulk barrels = 100 ft³. This is the same volume as volumeFootCubicCenta, reached
		// another way.
		volumeTonRegister = new FevVolumeUnit(new FevString("25830"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_Register_Ton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_RT"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_Register_Ton").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), volumeBarrelBulk);
		
		// 1360 ft³. The other container units are also set on the cubic foot, not on this one.
		volumeTEU = new FevVolumeUnit(new FevString("25840"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_Twenty_Foot_Equivalent_Unit"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_TEU"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_Twenty_Foot_Equivalent_Unit").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1360.000000000000000000"), volumeFeetCubic);
		
		
		// 680 ft³, half of the 1360 ft³ TEU.
		volumeTEUHalfHeight = new FevVolumeUnit(new FevString("25850"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_TEU_half_height"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_TEUhlf"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_TEU_half_height").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("680.000000000000000000"), volumeFeetCubic);
		
		// 1520 ft³.
		volumeTEUHighCube = new FevVolumeUnit(new FevString("25860"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_TEU_High_Cube"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_TEUhgh"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_TEU_High_Cube").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1520.000000000000000000"), volumeFeetCubic);
		
		// 2720 ft³, twice the 1360 ft³ TEU.
		volumeFEU = new FevVolumeUnit(new FevString("25870"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_forty-foot_equivalent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_FEU"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_forty-foot_equivalent").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2720.000000000000000000"), volumeFeetCubic);
		

		// The sho is built before sai, shaku, go, to and koku, which all use it. 1.80390683696 L.
		volumeSho = new FevVolumeUnit(new FevString("25930"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_sho"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_sho"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_sho").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.803906836960000000"), volumeLiter);
		
		// 0.001 sho ≈ 1.804 mL.
		volumeSai = new FevVolumeUnit(new FevString("25900"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_sai"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_sai"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_sai").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), volumeSho);
		
		// 0.01 sho ≈ 18.04 mL.
		volumeShaku = new FevVolumeUnit(new FevString("25910"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_shaku_volume"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_shak-v"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_shaku_volume").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), volumeSho);
		
		// 0.1 sho ≈ 180.4 mL.
		volumeGo = new FevVolumeUnit(new FevString("25920"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_go_volume"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_go-v"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_go_volume").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), volumeSho);
		
		// 10 sho ≈ 18.04 L.
		volumeTo = new FevVolumeUnit(new FevString("25940"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_to"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_to"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_to").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10.000000000000000000"), volumeSho);

		
		// 100 sho ≈ 180.39 L.
		volumeKoku = new FevVolumeUnit(new FevString("25950"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_koku"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_koku"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_koku").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), volumeSho);
		
		// 0.284130625 L = 1/16 of the 4.54609 L imperial gallon. It is the parent of the cupak.
		volumePau = new FevVolumeUnit(new FevString("26000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_pau"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_pau"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_pau").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.284130625000000000"), volumeLiter);
		
		// 4 pau = 1.1365225 L. It is the parent of the gantang.
		volumeCupak = new FevVolumeUnit(new FevString("26010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_cupak"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_cupak"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_cupak").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4.000000000000000000"), volumePau);
		
		// 4 cupak = 16 pau = 4.54609 L. That is the size of volumeGallonImperial, but reached
		// through a separate chain, so editing one leaves the other unchanged.
		volumeGantang = new FevVolumeUnit(new FevString("26020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_gantang"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_gantng"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_gantang").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4.000000000000000000"), volumeCupak);
		
		// 0.568261 L set directly on the litre, not through the pau.
		volumeLeng = new FevVolumeUnit(new FevString("26030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_desc_leng"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_symbol_leng"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "volume_shortcut_leng").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.568261000000000000"), volumeLiter);
		


		// The root of the area family: the square metre, with a null parent and a factor of 1.
		areaMeterSquare = new FevAreaUnit(new FevString("32010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_meter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_meter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.00000000000000000"), null); 
		
		// Exactly 0.09290304 m² (0.3048²). It is the parent of the square inch, square yard,
		// square mile, builder's acre, tile square, square arpent, ground, guntha and marla, so it
		// must come before them.
		areaFootSquare = new FevAreaUnit(new FevString("30010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_ft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.092903040000000000"), areaMeterSquare); 
		// One 144th of a square foot, written as 0.00694444444444444. 144 of them give
		// 0.99999999999999936 ft², slightly short of one, so a round trip through square inches
		// can lose the last digit.
		areaInchSquare = new FevAreaUnit(new FevString("30000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_inch"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_in"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_inch").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.006944444444444440"), areaFootSquare); 
		
		// 9 ft² = 0.83612736 m². It is the parent of the kanal.
		areaYardSquare = new FevAreaUnit(new FevString("30020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_yard"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_yd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_yard").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("9.000000000000000000"), areaFootSquare); 


		// 4046.8564224 m² set directly. That equals 43560 × 0.09290304, but it does not follow
		// areaFootSquare. It is the parent of the cawney, decimal and depa.
		areaAcre = new FevAreaUnit(new FevString("30030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_acre"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_ac"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_acre").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4046.856422400000000000"), areaMeterSquare); 
		
		// 27878400 ft² = 5280² = 640 acres ≈ 2.59 km².
		areaMileSquare = new FevAreaUnit(new FevString("30040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_mile"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_mil"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_mile").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("27878400.000000000000000000"), areaFootSquare); 
		
		
		// 0.0001 m². It is the parent of the square metric foot.
		areaCentimeterSquare = new FevAreaUnit(new FevString("32000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_centimeter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_cm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_centimeter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000100000000000000"), areaMeterSquare); 
		
		
		areaAre = new FevAreaUnit(new FevString("32020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_are"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_are"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_are").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), areaMeterSquare); 

		// 10000 m². It is the parent of the carreau and the mu.
		areaHectare = new FevAreaUnit(new FevString("32030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_hectare"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_ha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_hectare").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10000.000000000000000000"), areaMeterSquare); 

		
		// 1e6 m².
		areaKilometerSquare = new FevAreaUnit(new FevString("32040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_kilometer"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_km"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_kilometer").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000000.000000000000000000"), areaMeterSquare); 

		// 4046.87260987425 m², about 0.016 m² more than areaAcre.
		areaAcreUSSurvey = new FevAreaUnit(new FevString("35000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_Us_Survey_Acre"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_ac-svy"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_Us_Survey_Acre").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4046.872609874250000000"), areaMeterSquare); 
		
		// 40000 ft² ≈ 3716.13 m², smaller than the 43560 ft² acre.
		areaAcreBuilders = new FevAreaUnit(new FevString("35010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_Builder's_Acre"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_ac-bld"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_Builder's_Acre").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("40000.000000000000000000"), areaFootSquare); 
		
		
		areaMeterLane = new FevAreaUnit(new FevString("35100"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_lane_meter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_ln_m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_lane_meter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2.000000000000000000"), areaMeterSquare); 
		
		// 900 cm² = 0.09 m², the square of the 30 cm lengthFootMetric.
		areaFootMetric = new FevAreaUnit(new FevString("35110"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_metric_foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_mft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_metric_foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("900.000000000000000000"), areaCentimeterSquare); 
		
		areaMal = new FevAreaUnit(new FevString("35120"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_mal_Norwegian"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_mal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_mal_Norwegian").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), areaMeterSquare); 
		
		
		// 100 ft². It is the parent of the three bundle units.
		areaSquareTile = new FevAreaUnit(new FevString("35200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_square"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), areaFootSquare); 
		
		// One third of a square, written to 15 digits, about 33.33 ft². Three bundles come to just
		// under one square.
		areaBundleTile3 = new FevAreaUnit(new FevString("35210"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_bundle-3"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_bdl3"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_bundle-3").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.333333333333333000"), areaSquareTile); 

		// 1/4 square = 25 ft².
		areaBundleTile4 = new FevAreaUnit(new FevString("35220"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_bundle-4"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_bdl4"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_bundle-4").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.250000000000000000"), areaSquareTile); 
		// 1/5 square = 20 ft².
		areaBundleTile5 = new FevAreaUnit(new FevString("35230"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_bundle-5"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_bdl5"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_bundle-5").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.200000000000000000"), areaSquareTile); 
		// 1.29 ha = 12900 m².
		areaCarreau = new FevAreaUnit(new FevString("35300"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_carreau"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_carr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_carreau").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.290000000000000000"), areaHectare); 
		
		areaCuerdaPR = new FevAreaUnit(new FevString("35310"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_cuerda_PR"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_cuerda"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_cuerda_PR").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3930.395625000000000000"), areaMeterSquare); 
		
		// 36800.6666666666 ft² ≈ 3418.9 m².
		areaArpentSquare = new FevAreaUnit(new FevString("35320"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_square_arpent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_sq_arp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_square_arpent").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("36800.666666666600000000"), areaFootSquare); 
		
		
		areaDonum = new FevAreaUnit(new FevString("35400"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_donum"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_donum"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_donum").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), areaMeterSquare); 
		
		
		areaDunumIQ = new FevAreaUnit(new FevString("35410"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_dunum_Iraq"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_dunmIQ"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_dunum_Iraq").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2500.000000000000000000"), areaMeterSquare); 
		
		// The khata is built before dhur, dhurki and bigha, which derive from it. 126.4642632 m².
		areaKhata = new FevAreaUnit(new FevString("35520"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_khata"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_khata"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_khata").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("126.464263200000000000"), areaMeterSquare); 
		
		// 0.05 khata ≈ 6.3232 m².
		areaDhur = new FevAreaUnit(new FevString("35510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_dhur"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_dhur"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_dhur").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.050000000000000000"), areaKhata); 
		
		areaDhurki = new FevAreaUnit(new FevString("35500"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_dhurki"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_dhurki"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_dhurki").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.050000000000000000"), areaDhur); 
		
		areaDhur = new FevAreaUnit(new FevString("35510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_dhur"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_dhur"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_dhur").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.050000000000000000"), areaKhata); 
		
		
		// 20 khata ≈ 2529.285 m².
		areaBigha = new FevAreaUnit(new FevString("35530"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_bigha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_bigha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_bigha").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), areaKhata); 
		
		// 1.33436905992 acres ≈ 5400 m².
		areaCawney = new FevAreaUnit(new FevString("35540"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_cawney"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_cawney"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_cawney").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.334369059920000000"), areaAcre); 
		
		
		// 0.01 acre ≈ 40.47 m². It is the parent of the langdo.
		areaDecimal = new FevAreaUnit(new FevString("35550"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_decimal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_deciml"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_decimal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), areaAcre); 
		
		// 2400 ft² ≈ 222.97 m².
		areaGround = new FevAreaUnit(new FevString("35560"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_ground"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_grnd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_ground").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2400.000000000000000000"), areaFootSquare); 
		
		// 1089 ft² = 1/40 of a 43560 ft² acre.
		areaGuntha = new FevAreaUnit(new FevString("35570"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_guntha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_guntha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_guntha").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1089.000000000000000000"), areaFootSquare); 
		
		// 605 yd² = 5445 ft² = 1/8 acre.
		areaKanal = new FevAreaUnit(new FevString("35580"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_kanal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_kanal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_kanal").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("605.000000000000000000"), areaYardSquare); 
		
		// 272.25 ft² = 1/20 of a 5445 ft² kanal, though it is set on the square foot, not on
		// areaKanal.
		areaMarla = new FevAreaUnit(new FevString("35590"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_marla"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_marla"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_marla").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("272.250000000000000000"), areaFootSquare); 
		
		
		
		areaCong = new FevAreaUnit(new FevString("35600"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_cong"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_cong"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_cong").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), areaMeterSquare); 
		
		
		// 0.001 acre ≈ 4.05 m².
		areaDepa = new FevAreaUnit(new FevString("35610"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_depa_area"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_depa-a"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_depa_area").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), areaAcre); 
		
		// 33 decimal = 0.33 acre ≈ 1335.46 m².
		areaLangdo = new FevAreaUnit(new FevString("35620"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_langdo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_langdo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_langdo").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("33.000000000000000000"), areaDecimal); 
		
		// 400 m². The rai below is four of these but set directly.
		areaNgarn = new FevAreaUnit(new FevString("35630"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_ngarn"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_ngarn"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_ngarn").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("400.000000000000000000"), areaMeterSquare); 
		areaPerchLK = new FevAreaUnit(new FevString("35640"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_perch_Sri_Lanka"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_prchLK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_perch_Sri_Lanka").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("25.000000000000000000"), areaMeterSquare); 
		
		// 3.30578512397 m². areaTsubo states the same quantity, 400/121 m², with more digits
		// (3.30578512396694), so the two differ beyond the eleventh decimal.
		areaPyong = new FevAreaUnit(new FevString("35650"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_pyong"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_pyong"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_pyong").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3.305785123970000000"), areaMeterSquare); 
		
		
		areaRai = new FevAreaUnit(new FevString("35660"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_rai"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_rai"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_rai").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1600.000000000000000000"), areaMeterSquare);
		
		areaTalangwah = new FevAreaUnit(new FevString("35670"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_talangwah"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_tw"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_talangwah").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4.000000000000000000"), areaMeterSquare);
		
		
		areaRelung = new FevAreaUnit(new FevString("35680"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_relung"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_relung"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_relung").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2877.770000000000000000"), areaMeterSquare); 
		
	
		// The Nepali bigha anchors the ropani and kattha chains, so it is built before them.
		// 6772.63 m².
		areaBighaNepal = new FevAreaUnit(new FevString("35760"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_bighaNP"),
					FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_bighNP"),
					FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_bighaNP").charAt(0), 2,
					FevRoundingMethod.roundingMethodBankers, new FevValue("6772.630000000000000000"), areaMeterSquare);

		

		// 0.0751314800901578 bigha ≈ 508.84 m². It is the parent of the aana.
		areaRopaniNepal = new FevAreaUnit(new FevString("35750"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_ropani"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_ropaNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_ropani").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.075131480090157800"), areaBighaNepal);
		
		
		// 1/16 ropani ≈ 31.80 m². It is the parent of the paisa.
		areaAanaNepal = new FevAreaUnit(new FevString("35730"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_aana"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_aanaNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_aana").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.062500000000000000"), areaRopaniNepal);
		// 1/4 aana ≈ 7.95 m². It is the parent of the daam.
		areaPaisaNepal = new FevAreaUnit(new FevString("35710"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_paisa"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_paisNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_paisa").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.250000000000000000"), areaAanaNepal);
		
		
		// 1/4 paisa ≈ 1.99 m².
		areaDaamNepal = new FevAreaUnit(new FevString("35700"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_daam"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_daamNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_daam").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.250000000000000000"), areaPaisaNepal);
		
		
		// 0.05 bigha ≈ 338.63 m². It is the parent of the Nepali dhur.
		areaKatthaNepal = new FevAreaUnit(new FevString("35740"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_kattha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_kattNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_kattha").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.050000000000000000"), areaBighaNepal);
		
		
		// 0.05 kattha ≈ 16.93 m².
		areaDhurNepal = new FevAreaUnit(new FevString("35720"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_dhurNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_dhurNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_dhurNP").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.050000000000000000"), areaKatthaNepal);
		
		areaKatthaMilliNepal = new FevAreaUnit(new FevString("35770"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_millikattha"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_MkatNP"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_millikattha").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), areaKatthaNepal);

		
		// 3.30578512396694 m² ≈ 400/121. It is the parent of go, tatami, se, tan and cho.
		areaTsubo = new FevAreaUnit(new FevString("35820"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_tsubo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_tsubo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_tsubo").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3.305785123966940000"), areaMeterSquare);
		
		
		// 0.1 tsubo ≈ 0.3306 m².
		areaGo = new FevAreaUnit(new FevString("35800"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_go_area"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_go-a"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_go_area").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), areaTsubo);
		
		
		// 0.5 tsubo ≈ 1.653 m².
		areaTatami = new FevAreaUnit(new FevString("35810"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_tatami"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_tatami"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_tatami").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.500000000000000000"), areaTsubo);
		
		// 30 tsubo ≈ 99.17 m².
		areaSe = new FevAreaUnit(new FevString("35830"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_se"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_se"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_se").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("30.000000000000000000"), areaTsubo);
		
		// 300 tsubo ≈ 991.7 m².
		areaTan = new FevAreaUnit(new FevString("35840"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_tan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_tan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_tan").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("300.000000000000000000"), areaTsubo);
		
		// 3000 tsubo ≈ 9917 m².
		areaCho = new FevAreaUnit(new FevString("35850"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_cho_area"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_cho-a"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_cho_area").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3000.000000000000000000"), areaTsubo);
		
		// 1/15 ha, written as 0.0666666666666667, ≈ 666.67 m². It is the parent of hao, li, fen
		// and qing.
		areaMu = new FevAreaUnit(new FevString("35930"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_mu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_mu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_mu").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.066666666666666700"), areaHectare);
		
		// 0.001 mu ≈ 0.667 m².
		areaHao = new FevAreaUnit(new FevString("35900"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_hao_area"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_hao-a"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_hao_area").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), areaMu);
		
		
		// 0.01 mu ≈ 6.67 m².
		areaLi = new FevAreaUnit(new FevString("35910"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_li_area"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_li-a"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_li_area").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), areaMu);
		
		// 0.1 mu ≈ 66.67 m².
		areaFen = new FevAreaUnit(new FevString("35920"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_fen_area"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_fen-a"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_fen_area").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), areaMu);
		
		// 100 mu ≈ 6.667 ha.
		areaQing = new FevAreaUnit(new FevString("35940"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_qing"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_qing"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_qing").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), areaMu);
		
		// 1/9 m² to 15 digits, the square of the 1/3 m lengthChi. It is the parent of fang cun and
		// fang zhang.
		areaFangChi = new FevAreaUnit(new FevString("35960"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_fang_chi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_f_chi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_fang_chi").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.111111111111111000"), areaMeterSquare);
		
		// 0.01 fang chi ≈ 11.1 cm².
		areaFangCun = new FevAreaUnit(new FevString("35950"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_fang_cun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_f_cun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_fang_cun").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), areaFangChi);
		
		// 100 fang chi ≈ 11.11 m².
		areaFangZhang = new FevAreaUnit(new FevString("35970"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_desc_fang_zhang"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_symbol_f_zhan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "area_shortcut_fang_zhang").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), areaFangChi);
		
		// The root of the length family: the metre, with a null parent and a factor of 1.
		lengthMeter = new FevLengthUnit(new FevString("42030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_meter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_meter").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.0000000000000000000"), null);
		
		// Exactly 0.0254 m. It is the parent of the point, pixel, foot, yard, mil, hand, rod,
		// iron, line and Cape foot, so it must come before them.
		lengthInch = new FevLengthUnit(new FevString("40000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_inch"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_in"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_inch").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.025400000000000000"), lengthMeter); 
		// Fixed English description, symbol and shortcut instead of message lookups, so this
		// unit's texts do not change with the message layout. The factor is computed as the double
		// 1.0 / 72.0 rather than given as decimal text. 1 pt = 0.0254 / 72 ≈ 0.000352778 m.
		lengthPoint = new FevLengthUnit(new FevString("40001"), new FevString("point"),
				new FevString("pt"), new FevChar('p'), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue(1.0 / 72.0), lengthInch); 
		
		
		// The pixel size depends on FevSystemProperties.getScreenResolution() when this line runs,
		// and is computed only then. At a resolution of 96 it is 1/96 in, about 0.2646 mm. The
		// division is in double arithmetic, so a resolution of 0 gives infinity rather than an
		// exception. Like the point, it uses fixed English texts instead of message lookups.
		lengthPixel = new FevLengthUnit(new FevString("40002"), new FevString("pixel"),
				new FevString("px"), new FevChar('x'), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue(1.0 / FevSystemProperties.getScreenResolution(), 4), lengthInch);
		
		// 12 in = 0.3048 m. It is the parent of the mile, fathom, both nautical miles given in
		// feet, kilofoot and arpent.
		lengthFoot = new FevLengthUnit(new FevString("40010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_ft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("12.000000000000000000"), lengthInch);
		
		
		// 36 in = 0.9144 m, defined on the inch rather than on the foot. It is the parent of the
		// hanks, bolt and hasta.
		lengthYard = new FevLengthUnit(new FevString("40020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_yard"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_yd"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_yard").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("36.000000000000000000"), lengthInch);
		
		
		// 5280 ft = 1609.344 m. It is the parent of the furlong and league.
		lengthMile = new FevLengthUnit(new FevString("40030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_mile"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_mi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_mile").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("5280.000000000000000000"), lengthFoot);
		
		
		// 0.001 m. It is the parent of the ligne and the French.
		lengthMillimeter = new FevLengthUnit(new FevString("42000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_millimeter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_mm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_millimeter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), lengthMeter);
		
		
		// 0.01 m. It is the parent of the metric foot and the diraa.
		lengthCentimeter = new FevLengthUnit(new FevString("42010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_centimeter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_centimeter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), lengthMeter);
		

		lengthDecimeter = new FevLengthUnit(new FevString("42020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_decimeter"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_dm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_decimeter").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), lengthMeter);
		
		// 1000 m. It is the parent of lengthLi.
		lengthKilometer = new FevLengthUnit(new FevString("42040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_kilometer"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_km"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_kilometer").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), lengthMeter);
		
		// 0.001 in = 25.4 µm.
		lengthMil = new FevLengthUnit(new FevString("45000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_mil"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_mlinch"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_mil").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), lengthInch);
		
		// 4 in = 0.1016 m.
		lengthHand = new FevLengthUnit(new FevString("45010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_hand"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_hand"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_hand").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4.000000000000000000"), lengthInch);
		
		
		// 30 cm = 0.3 m.
		lengthFootMetric = new FevLengthUnit(new FevString("45020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_metric_foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_mft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_metric_foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("30.000000000000000000"), lengthCentimeter);
		
		// 6 ft = 1.8288 m. It is the parent of lengthCable.
		lengthFathom = new FevLengthUnit(new FevString("45030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_fathom"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_fath"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_fathom").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("6.000000000000000000"), lengthFoot);
		
		
		// 198 in = 16.5 ft = 5.0292 m.
		lengthRod = new FevLengthUnit(new FevString("45040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_rod"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_rod"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_rod").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("198.000000000000000000"), lengthInch);
		
		// 1852 m. It is the parent of lengthCableUK.
		lengthMileNautical = new FevLengthUnit(new FevString("45200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_nautical_mile"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_milNau"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_nautical_mile").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1852.000000000000000000"), lengthMeter);
		
		// 0.1 nautical mile = 185.2 m.
		lengthCableUK = new FevLengthUnit(new FevString("45050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cable_UK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cbl_UK"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cable_UK").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), lengthMileNautical);
		
		lengthCableMetric = new FevLengthUnit(new FevString("45060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cable-metric"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cbl-m"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cable-metric").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("200.000000000000000000"), lengthMeter);
		

		
		// 120 fathoms = 720 ft = 219.456 m.
		lengthCable = new FevLengthUnit(new FevString("45070"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cable"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cbl"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cable").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("120.000000000000000000"), lengthFathom);
		
		// 1/8 mile = 660 ft = 201.168 m.
		lengthFurlong = new FevLengthUnit(new FevString("45080"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_furlong"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_flng"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_furlong").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.125000000000000000"), lengthMile);
		// 3 miles = 4828.032 m.
		lengthLeague = new FevLengthUnit(new FevString("45090"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_league"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_lg"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_league").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3.000000000000000000"), lengthMile);
		// 6080 ft = 1853.184 m.
		lengthMileNauticalAdmiralty = new FevLengthUnit(new FevString("45210"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_nautical_mile_Admiralty"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_miNAdm"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_nautical_mile_Admiralty").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("6080.000000000000000000"), lengthFoot);
		// 6080.2 ft ≈ 1853.245 m.
		lengthMileNauticalUSTraditional = new FevLengthUnit(new FevString("45220"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_nautical_mile_US_traditional"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_miNUSt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_nautical_mile_US_traditional").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("6080.200000000000000000"), lengthFoot);
		
		
		

		// 300 yd = 274.32 m. It is the parent of the linen cut.
		lengthHankLinen = new FevLengthUnit(new FevString("45340"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_hank-linen"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_hk-l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_hank-linen").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("300.000000000000000000"), lengthYard);
		
		// 1/12 hank to 15 digits ≈ 25 yd; twelve cuts come to just under one hank.
		lengthCutLinen = new FevLengthUnit(new FevString("45300"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cut-linen"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cut-l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cut-linen").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.083333333333333300"), lengthHankLinen);
		

		
		// 560 yd = 512.064 m.
		lengthHankWool = new FevLengthUnit(new FevString("45350"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_hank-wool"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_hk-w"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_hank-wool").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("560.000000000000000000"), lengthYard);
		
		// 1/12 of the 560 yd hank ≈ 46.67 yd.
		lengthCutWool = new FevLengthUnit(new FevString("45310"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cut-wool"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cut-w"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cut-wool").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.083333333333333300"), lengthHankWool);
		
		// 840 yd = 768.096 m.
		lengthHankCotton = new FevLengthUnit(new FevString("45360"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_hank-cotton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_hk-c"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_hank-cotton").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("840.000000000000000000"), lengthYard);

		
		// 1/12 of the 840 yd hank ≈ 70 yd.
		lengthCutCotton = new FevLengthUnit(new FevString("45320"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cut-cotton"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cut-c"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cut-cotton").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.083333333333333300"), lengthHankCotton);
		
		lengthBolt = new FevLengthUnit(new FevString("45330"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_bolt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_bolt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_bolt").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), lengthYard);
		
		// 1600 yd = 1463.04 m.
		lengthHankWoolUS = new FevLengthUnit(new FevString("45370"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_hank-wool_US"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_hk-wUS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_hank-wool_US").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1600.000000000000000000"), lengthYard);

		// 2.256 mm. It is the parent of the douzieme.
		lengthLigne = new FevLengthUnit(new FevString("45540"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_ligne"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_ligne"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_ligne").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2.256000000000000000"), lengthMillimeter);

		
		// 1/12 ligne ≈ 0.188 mm.
		lengthDouzieme = new FevLengthUnit(new FevString("45500"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_douzieme"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_douz"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_douzieme").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.083333333333333300"), lengthLigne);
		
		// 1/3 mm to 15 digits.
		lengthFrench = new FevLengthUnit(new FevString("45510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_French"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_french"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_French").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.333333333333333000"), lengthMillimeter);
		
		// 1/48 in ≈ 0.529 mm.
		lengthIron = new FevLengthUnit(new FevString("45520"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_iron"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_iron"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_iron").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.020833333333333300"), lengthInch);
		
		// 1/40 in = 0.635 mm.
		lengthLine = new FevLengthUnit(new FevString("45530"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_line"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_line"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_line").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.025000000000000000"), lengthInch);
		
		
		
		
		// 1000 ft = 304.8 m.
		lengthFootKilo = new FevLengthUnit(new FevString("45550"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_kilofoot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_kft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_kilofoot").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), lengthFoot);
		
		// 0.3047972654 m, slightly under the 0.3048 m foot.
		lengthFootSouthAfricanGeodetic = new FevLengthUnit(new FevString("45700"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_South_African_geodetic_foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_SAGft"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_South_African_geodetic_foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.304797265400000000"), lengthMeter);

		
		// 12.396 in = 0.3148584 m. It is the parent of the Cape rood.
		lengthFootCape = new FevLengthUnit(new FevString("45710"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_Cape_foot"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_Cf"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_Cape_foot").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("12.396000000000000000"), lengthInch);
		
		
		// 12 Cape feet = 148.752 in ≈ 3.778 m.
		lengthRoodCape = new FevLengthUnit(new FevString("45720"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_Cape_rood"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_Cr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_Cape_rood").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("12.000000000000000000"), lengthFootCape);
		
		// 10/33 m to 15 digits ≈ 0.30303 m. It anchors mo, rin, bu, sun, ken, jo, cho and ri.
		lengthShaku = new FevLengthUnit(new FevString("45840"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_shaku"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_shaku"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_shaku").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.303030303030303000"), lengthMeter);
		
		
		
		
		// 0.0001 shaku ≈ 30.3 µm.
		lengthMo = new FevLengthUnit(new FevString("45800"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_mo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_mo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_mo").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000100000000000000"), lengthShaku);
		
		// 0.001 shaku ≈ 0.303 mm.
		lengthRin = new FevLengthUnit(new FevString("45810"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_rin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_rin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_rin").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), lengthShaku);
		
		// 0.01 shaku ≈ 3.03 mm.
		lengthBu = new FevLengthUnit(new FevString("45820"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_bu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_bu-l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_bu").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), lengthShaku);
		
		// 0.1 shaku ≈ 3.03 cm.
		lengthSun = new FevLengthUnit(new FevString("45830"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_sun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_sun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_sun").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), lengthShaku);
		
		// 6 shaku ≈ 1.818 m.
		lengthKen = new FevLengthUnit(new FevString("45850"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_ken"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_ken"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_ken").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("6.000000000000000000"), lengthShaku);
		
		// 10 shaku ≈ 3.03 m.
		lengthJo = new FevLengthUnit(new FevString("45860"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_jo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_jo"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_jo").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10.000000000000000000"), lengthShaku);
		
		// 360 shaku = 60 ken ≈ 109.09 m, but set on the shaku.
		lengthCho = new FevLengthUnit(new FevString("45870"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cho_length"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cho-l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cho_length").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("360.000000000000000000"), lengthShaku);
		
		// 12960 shaku = 36 cho ≈ 3927.27 m.
		lengthRi = new FevLengthUnit(new FevString("45880"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_ri"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_ri"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_ri").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("12960.000000000000000000"), lengthShaku);
		
		
		// 1/3 m to 15 digits. It anchors hao, small li, fen, cun, zhang and yin.
		lengthChi = new FevLengthUnit(new FevString("45940"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_chi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_chi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_chi").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.333333333333333000"), lengthMeter);
		
		
		// 0.0001 chi ≈ 33.3 µm.
		lengthHao = new FevLengthUnit(new FevString("45900"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_hao"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_hao"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_hao").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000100000000000000"), lengthChi);
		
		
		// 0.001 chi ≈ 0.333 mm.
		lengthLiSmall = new FevLengthUnit(new FevString("45910"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_li_small"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_lisml"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_li_small").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), lengthChi);
		
		// 0.01 chi ≈ 3.33 mm.
		lengthFen = new FevLengthUnit(new FevString("45920"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_fen_length"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_fen-l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_fen_length").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), lengthChi);
		
		// 0.1 chi ≈ 3.33 cm.
		lengthCun = new FevLengthUnit(new FevString("45930"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_cun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_cun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_cun").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), lengthChi);
		
		// 10 chi ≈ 3.33 m.
		lengthZhang = new FevLengthUnit(new FevString("45950"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_zhang"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_zhang"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_zhang").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10.000000000000000000"), lengthChi);
		
		// 100 chi ≈ 33.3 m.
		lengthYin = new FevLengthUnit(new FevString("45960"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_yin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_yin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_yin").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100.000000000000000000"), lengthChi);

		// 0.5 km = 500 m, independent of the chi chain.
		lengthLi = new FevLengthUnit(new FevString("45970"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_li_length"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_li-l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_li_length").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.500000000000000000"), lengthKilometer);
		
		// 0.371475 m. It is the parent of the fan and tsun.
		lengthChek = new FevLengthUnit(new FevString("46020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_chek"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_chek"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_chek").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.371475000000000000"), lengthMeter);
		
		// 0.01 chek ≈ 3.71 mm.
		lengthFan = new FevLengthUnit(new FevString("46000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_fan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_fan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_fan").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), lengthChek);
		
		
		// 0.1 chek ≈ 3.71 cm.
		lengthTsun = new FevLengthUnit(new FevString("46010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_tsun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_tsun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_tsun").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), lengthChek);
		
		lengthChhun = new FevLengthUnit(new FevString("46110"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_chhun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_chhun"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_chhun").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.037465000000000000"), lengthMeter);

		lengthChhek = new FevLengthUnit(new FevString("46100"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_chhek"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_chhek"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_chhek").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), lengthChhun);
		
		
		// 0.5 yd = 18 in = 0.4572 m.
		lengthHasta = new FevLengthUnit(new FevString("46120"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_hasta"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_hasta"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_hasta").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.500000000000000000"), lengthYard);
		
		// 1.8288 m, the same length as lengthFathom but given in metres.
		lengthDepa = new FevLengthUnit(new FevString("46130"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_depa_length"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_depa-l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_depa_length").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.828800000000000000"), lengthMeter);
		
		lengthDiraa = new FevLengthUnit(new FevString("46200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_diraa"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_diraa"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_diraa").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("58.000000000000000000"), lengthCentimeter);
		
		lengthWah = new FevLengthUnit(new FevString("46210"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_wah"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_wah"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_wah").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("2.000000000000000000"), lengthMeter);

		
		// 191.835 ft ≈ 58.47 m.
		lengthArpent = new FevLengthUnit(new FevString("46220"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_desc_arpent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_symbol_arp"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "length_shortcut_arpent").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("191.835000000000000000"), lengthFoot);
		
		
		
		// The root of the energy family: the watt-hour, with a null parent and a factor of 1.
		energyWattHour = new FevEnergyUnit(new FevString("52000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_Watt-hour"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_Whr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_Watt-hour").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.000000000000000000000000"), null); 
		
		// 1000 Wh. It is the parent of the Btu, megawatt-hour and gallon gasoline equivalent, so
		// it must come before them.
		energyKilowattHour = new FevEnergyUnit(new FevString("52010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_kilowatt_hour"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_kWhr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_kilowatt_hour").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), energyWattHour); 
		
		
		// 0.000293071111111111 kWh ≈ 1055.056 J. It anchors the US therm, MMBtu, Celsius heat
		// unit, kilocalorie, cfge, Mcfge and boe.
		energyBritishThermalUnit = new FevEnergyUnit(new FevString("50000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_British_Thermal_Unit"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_Btu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_British_Thermal_Unit").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000293071111111111"), energyKilowattHour); 
		
		// 100000 Btu ≈ 105.5056 MJ, just under the 105.506 MJ international therm defined on the
		// megajoule.
		energyThermUS = new FevEnergyUnit(new FevString("50010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_Therm_US"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_ThmUS"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_Therm_US").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100000.000000000000000000"), energyBritishThermalUnit); 
		
		// 1e6 Btu ≈ 293.07 kWh.
		energyBtuMillion = new FevEnergyUnit(new FevString("50070"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_million_Btu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_MMBtu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_million_Btu").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000000.000000000000000000"), energyBritishThermalUnit); 
		
		
		// 1000 kWh = 1e6 Wh.
		energyMegawattHour = new FevEnergyUnit(new FevString("52020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_megawatt_hour"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_mWhr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_megawatt_hour").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), energyKilowattHour); 
		
		// 1/3600 Wh to 18 digits. It is the parent of the megajoule, gigajoule and calorie.
		energyJoule = new FevEnergyUnit(new FevString("52030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_Joules"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_J"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_Joules").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.000277777777777778"), energyWattHour); 
		
		// 1e6 J ≈ 277.78 Wh. It is the parent of the international therm.
		energyJouleMega = new FevEnergyUnit(new FevString("52040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_megajoule"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_MJ"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_megajoule").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000000.000000000000000000"), energyJoule); 
		

		// 1e9 J, set on the joule and not on the megajoule.
		energyJouleGiga = new FevEnergyUnit(new FevString("52050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_gigajoule"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_GJ"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_gigajoule").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000000000.000000000000000000"), energyJoule); 
		

		// 4.1868 J.
		energyCalorie = new FevEnergyUnit(new FevString("55000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_calorie"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_cal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_calorie").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("4.186800000000000000"), energyJoule); 
		

		// 1.8 Btu ≈ 1899.1 J.
		energyCelsiusHeatUnit = new FevEnergyUnit(new FevString("55010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_Celsius_heat_unit"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_Chu"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_Celsius_heat_unit").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.800000000000000000"), energyBritishThermalUnit); 
		
        
		// 3.9683 Btu ≈ 4186.78 J. The route through energyCalorie, 1000 × 4.1868 J, gives 4186.8
		// J, so the two routes differ by about 0.02 J per kilocalorie. energyTonOilEquivalent
		// builds on this Btu-based value.
		energyKilocalorie = new FevEnergyUnit(new FevString("55020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_Kilocalorie"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_kcal"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_Kilocalorie").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("3.968300000000000000"), energyBritishThermalUnit); 
		
		energyThermInternational = new FevEnergyUnit(new FevString("55030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_Therm_int'l"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_ThmInt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_Therm_int'l").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("105.506000000000000000"), energyJouleMega); 
		
		energyFootCubicGasEquivalent = new FevEnergyUnit(new FevString("55040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_cubic_foot_of_gas_equivalent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_cfge"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_cubic_foot_of_gas_equivalent").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1034.000000000000000000"), energyBritishThermalUnit); 
		
		// 1,034,000 Btu = 1000 cfge, but set on the Btu directly.
		energyFootCubicMilGasEquivalent = new FevEnergyUnit(new FevString("55050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_mill_cubic_feet_of_gas_equivalent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_Mcfge"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_mill_cubic_feet_of_gas_equivalent").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1034000.000000000000000000"), energyBritishThermalUnit); 
		
		// 33.7 kWh.
		energyGallonGasolineEquivalent = new FevEnergyUnit(new FevString("55060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_gallon_gasoline_equivalent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_gge"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_gallon_gasoline_equivalent").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("33.700000000000000000"), energyKilowattHour); 
		
		// 5.8 million Btu ≈ 1699.8 kWh.
		energyBarrelOilEquivalent = new FevEnergyUnit(new FevString("55070"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_Barrel_of_Oil_Equivalent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_boe"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_Barrel_of_Oil_Equivalent").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("5800000.000000000000000000"), energyBritishThermalUnit); 
		
		
		// 1e7 kcal ≈ 41.87 GJ. It builds on the kilocalorie, so it inherits that unit's Btu-based
		// value.
		energyTonOilEquivalent = new FevEnergyUnit(new FevString("55080"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_desc_ton_of_oil_equivalent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_symbol_toe"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "energy_shortcut_ton_of_oil_equivalent").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10000000.000000000000000000"), energyKilocalorie); 
		
		
		
		// The root of the time family: the second, with a null parent and a factor of 1.
		timeSecond = new FevTimeUnit(new FevString("60000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_second"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_s"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_second").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.00000000000000000000"), null); 
		

		
		timeMinute = new FevTimeUnit(new FevString("60010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_minute"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_min"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_minute").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), timeSecond); 
		

		
		// 60 min = 3600 s.
		timeHour = new FevTimeUnit(new FevString("60020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_hour"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_h"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_hour").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), timeMinute); 
		

		
		// 24 h = 86400 s. It is the parent of the week, year and fortnight.
		timeDay = new FevTimeUnit(new FevString("60030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_day"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_d"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_day").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("24.000000000000000000"), timeHour); 
		

		
		// 7 days = 604800 s.
		timeWeek = new FevTimeUnit(new FevString("60040"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_week"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_wk"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_week").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("7.000000000000000000"), timeDay); 
		

		
		// A flat 365 days = 31,536,000 s with no leap-day fraction, so a year is always exactly
		// 365 of timeDay.
		timeYear = new FevTimeUnit(new FevString("60050"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_year"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_yr"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_year").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("365.000000000000000000"), timeDay); 
		

		
		
		// 10 years = 3650 days, through the 365-day year.
		timeDecade = new FevTimeUnit(new FevString("65000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_decade"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_dec"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_decade").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10.000000000000000000"), timeYear); 
		
		// 14 days, set on the day and not as two weeks.
		timeFortnight = new FevTimeUnit(new FevString("65010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_desc_fortnight"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_symbol_ftngt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "time_shortcut_fortnight").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("14.000000000000000000"), timeDay); 
		
		
		
		
		// The root count unit, with a null parent. Every dimensionless unit below uses it as
		// parent.
		dimlessUnit = new FevDimensionlessUnit(new FevString("70010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_unit"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_unt"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_unit").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.000000000000000000"), null); 
		
		
		// Fixed English description and an empty symbol instead of message lookups. The factor of
		// 1.0 is built from a double with a second argument of 1, and the integer argument is 6
		// where almost every other unit has 2 or 3. One fraction is the same size as one
		// dimlessUnit.
		dimlessFraction = new FevDimensionlessUnit(new FevString("70002"), new FevString("fraction"),
				new FevString(""), new FevChar('i'), 6,
				FevRoundingMethod.roundingMethodBankers, new FevValue(1.0, 1), dimlessUnit); 
		
		// 0.01 unit, so 25 percent converts to 0.25 units.
		dimlessPercent = new FevDimensionlessUnit(new FevString("70000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_percent"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_pct"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_percent").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.010000000000000000"), dimlessUnit); 
		

		
		dimlessPackSix = new FevDimensionlessUnit(new FevString("70060"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_six-pack"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_6pack"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_six-pack").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("6.000000000000000000"), dimlessUnit); 
		
		
		dimlessDozen = new FevDimensionlessUnit(new FevString("70120"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_dozen"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_doz"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_dozen").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("12.000000000000000000"), dimlessUnit); 
		
		
		dimlessDozenBaker = new FevDimensionlessUnit(new FevString("70130"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_bakers_dozen"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_bakdoz"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_bakers_dozen").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("13.000000000000000000"), dimlessUnit); 
		
		dimlessScore = new FevDimensionlessUnit(new FevString("70200"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_score"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_score"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_score").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("20.000000000000000000"), dimlessUnit); 
		
		dimlessCase = new FevDimensionlessUnit(new FevString("70240"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_case"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_case"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_case").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("24.000000000000000000"), dimlessUnit); 

		// 60. This is the same count as dimlessSchock below, held as a separate object.
		dimlessBox60 = new FevDimensionlessUnit(new FevString("70600"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_schrock"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_60box"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_schrock").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), dimlessUnit); 
		
		
		// 144 = 12 dozen, set directly on the unit.
		dimlessGross = new FevDimensionlessUnit(new FevString("70610"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_gross"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_gross"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_gross").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("144.000000000000000000"), dimlessUnit); 
		
		
		// 0.001 unit, parts per thousand.
		dimlessFineness = new FevDimensionlessUnit(new FevString("75000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_fineness"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_fine"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_fineness").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.001000000000000000"), dimlessUnit); 
		
		dimlessTithe = new FevDimensionlessUnit(new FevString("75010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_tithe"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_tithe"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_tithe").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("0.100000000000000000"), dimlessUnit); 

		dimlessMandel = new FevDimensionlessUnit(new FevString("75500"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_mandel"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_mandel"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_mandel").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("15.000000000000000000"), dimlessUnit); 
		
		dimlessSchock = new FevDimensionlessUnit(new FevString("75510"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_schock"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_schock"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_schock").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("60.000000000000000000"), dimlessUnit); 
		
		
		
		
		
		dimlessWan = new FevDimensionlessUnit(new FevString("75520"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_wan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_wan"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_wan").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10000.000000000000000000"), dimlessUnit); 
		
		dimlessLakh = new FevDimensionlessUnit(new FevString("75530"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_lakh"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_lakh"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_lakh").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100000.000000000000000000"), dimlessUnit); 
		
		// 10^7 = 100 lakh.
		dimlessCrore = new FevDimensionlessUnit(new FevString("75540"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_crore"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_crore"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_crore").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("10000000.000000000000000000"), dimlessUnit); 
		
		// 10^8 = 10^4 wan.
		dimlessYi = new FevDimensionlessUnit(new FevString("75550"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_yi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_yi"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_yi").charAt(0), 3,
				FevRoundingMethod.roundingMethodBankers, new FevValue("100000000.000000000000000000"), dimlessUnit); 
		
		
		
		dimlessQuire = new FevDimensionlessUnit(new FevString("76000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_quire"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_quire"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_quire").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("25.000000000000000000"), dimlessUnit); 
		
		// 480 = 20 quires of 24.
		dimlessReamShort = new FevDimensionlessUnit(new FevString("76010"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_short_ream"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_ream-s"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_short_ream").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("480.000000000000000000"), dimlessUnit); 
		
		// 500 = 20 of the 25-sheet quires above, though set directly.
		dimlessReam = new FevDimensionlessUnit(new FevString("76020"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_ream"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_ream"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_ream").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("500.000000000000000000"), dimlessUnit); 
		
		dimlessBundle = new FevDimensionlessUnit(new FevString("76030"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_desc_bundle"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_symbol_bundle"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dimless_shortcut_bundle").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1000.000000000000000000"), dimlessUnit); 
		
		
		
		
		
		
		// The root of the temperature family: Celsius, with a null parent and its factor given as
		// the short text "1.0".
		tempCelsius = new FevTemperatureUnit(new FevString("82000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_desc_Celsius"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_symbol_C"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_shortcut_Celsius").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.0"), null);
		
		tempFahrenheit = new FevTemperatureUnit(new FevString("80000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_desc_Fahrenheit"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_symbol_F"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_shortcut_Fahrenheit").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.800000000000000000"), tempCelsius);
		
		
		tempKelvin = new FevTemperatureUnit(new FevString("85000"), FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_desc_Kelvin"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_symbol_K"),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "temp_shortcut_Kelvin").charAt(0), 2,
				FevRoundingMethod.roundingMethodBankers, new FevValue("1.000000000000000000"), tempCelsius);
		
		
		
		
	}

    // Builds the unit lookup map and registers every currency and non-currency unit.
    private static void createUnitHashMap()
    {
        // unitMap has no initializer, so any code that reads it before this method has run sees
        // null. It is created here, ahead of every registration call, so a second run starts from
        // an empty map instead of adding to the old one. Code still holding the previous map keeps
        // the old contents.
        unitMap = new HashMap<FevString, FevUnit>();
        // useEntered is built during class initialization, so it is already non-null here. It goes
        // through addUnitToHashMap directly rather than through addCurrencyUnit or
        // addNonCurrencyUnit, and it is registered before the currency list is reset.
        addUnitToHashMap(useEntered);

        // The declaration already made a list, but this replaces it, so a second run drops earlier
        // entries instead of duplicating them. Currency registration has to come after this line,
        // because anything put into currencyUnits before it is lost along with the old list.
        currencyUnits = new ArrayList<FevCurrencyUnit>();
        // Registration follows the same order as the field declarations above. A currency field
        // with no matching call here is not passed to addCurrencyUnit by this method, so adding a
        // currency means adding both the field and the call.
        addCurrencyUnit(currencyCanadaDollar);
        addCurrencyUnit(currencyAfghanistanAfghani);
        addCurrencyUnit(currencyAlbaniaLek);
        addCurrencyUnit(currencyAlgeriaDinar);
        addCurrencyUnit(currencyAngolaKwanza);
        addCurrencyUnit(currencyArgentinePeso);
        addCurrencyUnit(currencyArmeniaDram);
        addCurrencyUnit(currencyArubaFlorin);
        addCurrencyUnit(currencyAustraliaDollar);
        addCurrencyUnit(currencyAzerbaijanManat);
        addCurrencyUnit(currencyBahamasDollar);
        addCurrencyUnit(currencyBahrainDinar);
        addCurrencyUnit(currencyBangladeshTaka);
        addCurrencyUnit(currencyBarbadosDollar);
        addCurrencyUnit(currencyBelarusRuble);
        addCurrencyUnit(currencyBelizeDollar);
        addCurrencyUnit(currencyWestAfricaCFAFranc);
        addCurrencyUnit(currencyBermudaDollar);
        addCurrencyUnit(currencyBhutanNgultrum);
        addCurrencyUnit(currencyBoliviaBoliviano);
        addCurrencyUnit(currencyBosniaAndHerzegovinaConvertibleMark);
        addCurrencyUnit(currencyBotswanaPula);
        addCurrencyUnit(currencyBulgariaLev);
        addCurrencyUnit(currencyBrazilReal);
        addCurrencyUnit(currencyBruneiDarussalamDollar);
        addCurrencyUnit(currencyMyanmarKyat);
        addCurrencyUnit(currencyBurundiFranc);
        addCurrencyUnit(currencyCambodiaRiel);
        addCurrencyUnit(currencyCaymanIslandsDollar);
        addCurrencyUnit(currencyCentralAfricaCFAFranc);
        addCurrencyUnit(currencyCapeVerdeEscudo);
        addCurrencyUnit(currencyChilePeso);
        addCurrencyUnit(currencyChinaYuanRenminbi);
        addCurrencyUnit(currencyColombiaPeso);
        addCurrencyUnit(currencyComorosFranc);
        addCurrencyUnit(currencyCostaRicaColon);
        addCurrencyUnit(currencyCroatiaKuna);
        addCurrencyUnit(currencyCubaPeso);
        addCurrencyUnit(currencyCubaConvertiblePeso);
        addCurrencyUnit(currencyCzechRepublicKoruna);
        addCurrencyUnit(currencyDenmarkKrone);
        addCurrencyUnit(currencyDjiboutiFranc);
        addCurrencyUnit(currencyDominicanRepublicPeso);
        addCurrencyUnit(currencyDRCongoFranc);
        addCurrencyUnit(currencyEastCaribbeanDollar);
        addCurrencyUnit(currencyEgyptPound);
        addCurrencyUnit(currencyElSalvadorColon);
        addCurrencyUnit(currencyEritreaNakfa);
        addCurrencyUnit(currencyEthiopiaBirr);
        addCurrencyUnit(currencyEuroMemberCountriesEuro);
        addCurrencyUnit(currencyFalklandIslandsPound);
        addCurrencyUnit(currencyFijiDollar);
        addCurrencyUnit(currencyFrenchPolynesiaCFPFranc);
        addCurrencyUnit(currencyGambiaDalasi);
        addCurrencyUnit(currencyGeorgiaLari);
        addCurrencyUnit(currencyGhanaCedi);
        addCurrencyUnit(currencyGilbraltarPound);
        addCurrencyUnit(currencyGuatemalaQuetzal);
        addCurrencyUnit(currencyGuineaFranc);
        addCurrencyUnit(currencyGuyanaDollar);
        addCurrencyUnit(currencyHaitiGourde);
        addCurrencyUnit(currencyHondurasLempira);
        addCurrencyUnit(currencyHongKongDollar);
        addCurrencyUnit(currencyHungaryForint);
        addCurrencyUnit(currencyIcelandKrona);
        addCurrencyUnit(currencyIndiaRupee);
        addCurrencyUnit(currencyIndonesiaRupiah);
        addCurrencyUnit(currencyIranRial);
        addCurrencyUnit(currencyIraqDinar);
        addCurrencyUnit(currencyIsraelShekel);
        addCurrencyUnit(currencyJamaicaDollar);
        addCurrencyUnit(currencyJapanYen);
        addCurrencyUnit(currencyJordanDinar);
        addCurrencyUnit(currencyKazakhstanTenge);
        addCurrencyUnit(currencyKenyaShilling);
        addCurrencyUnit(currencyNorthKoreaWon);
        addCurrencyUnit(currencySouthKoreaWon);
        addCurrencyUnit(currencyKyrgyzstanSom);
        addCurrencyUnit(currencyKuwaitDinar);
        addCurrencyUnit(currencyLaosKip);
        addCurrencyUnit(currencyLatviaLats);
        addCurrencyUnit(currencyLebanonPound);
        addCurrencyUnit(currencyLessthoLoti);
        addCurrencyUnit(currencyLiberiaDollar);
        addCurrencyUnit(currencyLibyaDinar);
        addCurrencyUnit(currencyLithuaniaLitas);
        addCurrencyUnit(currencyMacauPataca);
        addCurrencyUnit(currencyMacedoniaDenar);
        addCurrencyUnit(currencyMadagascarAriary);
        addCurrencyUnit(currencyMalawiKwacha);
        addCurrencyUnit(currencyMaldivesRufiyaa);
        addCurrencyUnit(currencyMalaysiaRinggit);
        addCurrencyUnit(currencyMauritaniaOuguiya);
        addCurrencyUnit(currencyMauritiusRupee);
        addCurrencyUnit(currencyMexicoPeso);
        addCurrencyUnit(currencyMoldovaLeu);
        addCurrencyUnit(currencyMongoliaTugrik);
        addCurrencyUnit(currencyMoroccoDirham);
        addCurrencyUnit(currencyMozambiqueMetical);
        addCurrencyUnit(currencyNamibiaDollar);
        addCurrencyUnit(currencyNepalRupee);
        addCurrencyUnit(currencyNetherlandsAntillesGuilder);
        addCurrencyUnit(currencyNewZealandDollar);
        addCurrencyUnit(currencyNicaraguaCordoba);
        addCurrencyUnit(currencyNigeriaNaira);
        addCurrencyUnit(currencyNorwayKrone);
        addCurrencyUnit(currencyOmanRial);
        addCurrencyUnit(currencyPakistanRupee);
        addCurrencyUnit(currencyPanamaBalboa);
        addCurrencyUnit(currencyPapuaNewGuineaKina);
        addCurrencyUnit(currencyParaguayGuarani);
        addCurrencyUnit(currencyPeruNuevoSol);
        addCurrencyUnit(currencyPhilippinesPeso);
        addCurrencyUnit(currencyPolandZloty);
        addCurrencyUnit(currencyQatarRiyal);
        addCurrencyUnit(currencyRomaniaNewLeu);
        addCurrencyUnit(currencyRussiaRuble);
        addCurrencyUnit(currencyRwandaFranc);
        addCurrencyUnit(currencySaintHelenaPound);
        addCurrencyUnit(currencySamoaTala);
        addCurrencyUnit(currencySaoTomeAndPrincipeDobra);
        addCurrencyUnit(currencySaudiArabiaRiyal);
        addCurrencyUnit(currencySerbiaDinar);
        addCurrencyUnit(currencySeychellesRupee);
        addCurrencyUnit(currencySierraLeoneLeone);
        addCurrencyUnit(currencySingaporeDollar);
        addCurrencyUnit(currencySolomonIslandsDollar);
        addCurrencyUnit(currencySomaliaShilling);
        addCurrencyUnit(currencySouthAfricaRand);
        addCurrencyUnit(currencySouthSudanPound);
        addCurrencyUnit(currencySriLankaRupee);
        addCurrencyUnit(currencySudanPound);
        addCurrencyUnit(currencySwedenKrona);
        addCurrencyUnit(currencySwitzerlandFranc);
        addCurrencyUnit(currencySurinameDollar);
        addCurrencyUnit(currencySyriaPound);
        addCurrencyUnit(currencySwazilandLilangeni);
        addCurrencyUnit(currencyTaiwanNewDollar);
        addCurrencyUnit(currencyTajikistanSomoni);
        addCurrencyUnit(currencyTanzaniaShilling);
        addCurrencyUnit(currencyThailandBaht);
        addCurrencyUnit(currencyTrinidadAndTobagoDollar);
        addCurrencyUnit(currencyTunisiaDinar);
        addCurrencyUnit(currencyTurkmenistanManat);
        addCurrencyUnit(currencyTurkeyLira);
        addCurrencyUnit(currencyTongaPaanga);
        addCurrencyUnit(currencyUgandaShilling);
        addCurrencyUnit(currencyUkraineHryvnia);
        addCurrencyUnit(currencyUnitedArabEmiratesDirham);
        addCurrencyUnit(currencyUnitedKingdomPoundSterling);
        addCurrencyUnit(currencyUnitedStatesDollar);
        addCurrencyUnit(currencyUruguayPeso);
        addCurrencyUnit(currencyUzbekistanSom);
        addCurrencyUnit(currencyVanuatuVatu);
        addCurrencyUnit(currencyVenezuelaBolivar);
        addCurrencyUnit(currencyVietNamDong);
        addCurrencyUnit(currencyYemenRial);
        addCurrencyUnit(currencyZambiaKwacha);

        // Non-currency units are registered grouped by dimension: weight, volume, area, length,
        // energy, time, dimensionless counts, then temperature. Order matters when two units yield
        // equal map keys. The map then keeps just one of them, and which one depends on the order
        // of these calls.
        addNonCurrencyUnit(weightOunce);
        addNonCurrencyUnit(weightPound);
        addNonCurrencyUnit(weightTon);
        addNonCurrencyUnit(weightMicrogram);
        addNonCurrencyUnit(weightMilligram);
        addNonCurrencyUnit(weightGram);
        addNonCurrencyUnit(weightDecagram);
        addNonCurrencyUnit(weightHectogram);
        addNonCurrencyUnit(weightKilogram);
        addNonCurrencyUnit(weightDecitonne);
        addNonCurrencyUnit(weightTonne);
        addNonCurrencyUnit(weightZentner);
        addNonCurrencyUnit(weightZentnerDoppel);
        addNonCurrencyUnit(weightQuintal);
        addNonCurrencyUnit(weightCentner);
        addNonCurrencyUnit(weightVagon);
        addNonCurrencyUnit(weightStone);
        addNonCurrencyUnit(weightQuarter);
        addNonCurrencyUnit(weightHundredweightShort);
        addNonCurrencyUnit(weightHundredweightLong);
        addNonCurrencyUnit(weightKilopound);
        addNonCurrencyUnit(weightLongTon);
        addNonCurrencyUnit(weightPointMetric);
        addNonCurrencyUnit(weightGrainMetric);
        addNonCurrencyUnit(weightCaratMetric);
        addNonCurrencyUnit(weightGrain);
        addNonCurrencyUnit(weightCarat4Grain);
        addNonCurrencyUnit(weightCaratTraditional3_2Grain);
        addNonCurrencyUnit(weightPennyweight);
        addNonCurrencyUnit(weightOunceTroy);
        addNonCurrencyUnit(weightPoundTroy);
        addNonCurrencyUnit(weightBagCementCanada);
        addNonCurrencyUnit(weightBagCementMetric);
        addNonCurrencyUnit(weightBagCementUS);
        addNonCurrencyUnit(weightBarrelCement);
        addNonCurrencyUnit(weightTonAssayLong);
        addNonCurrencyUnit(weightTonAssayShort);
        addNonCurrencyUnit(weightTonMetricUnit);
        addNonCurrencyUnit(weightTonDeadweight);
        addNonCurrencyUnit(weightTonDeadweightMetric);
        addNonCurrencyUnit(weightLi);
        addNonCurrencyUnit(weightFen);
        addNonCurrencyUnit(weightQian);
        addNonCurrencyUnit(weightLiang);
        addNonCurrencyUnit(weightJin);
        addNonCurrencyUnit(weightKatiCN);
        addNonCurrencyUnit(weightDan);
        addNonCurrencyUnit(weightRatti);
        addNonCurrencyUnit(weightMasha);
        addNonCurrencyUnit(weightTola);
        addNonCurrencyUnit(weightBhara);
        addNonCurrencyUnit(weightSer);
        addNonCurrencyUnit(weightSerMetric);
        addNonCurrencyUnit(weightMaund);
        addNonCurrencyUnit(weightMaundMetric);
        addNonCurrencyUnit(weightTolaMetric);
        addNonCurrencyUnit(weightSeerTraditional);
        addNonCurrencyUnit(weightCandareenHongKong);
        addNonCurrencyUnit(weightMaceHongKong);
        addNonCurrencyUnit(weightTaelHongKong);
        addNonCurrencyUnit(weightCattyHongKong);
        addNonCurrencyUnit(weightPiculHongKong);
        addNonCurrencyUnit(weightKoyanHongKong);
        addNonCurrencyUnit(weightTaelTroy);
        addNonCurrencyUnit(weightMaceTroy);
        addNonCurrencyUnit(weightCandareenTroy);
        addNonCurrencyUnit(weightCashTaiwan);
        addNonCurrencyUnit(weightCandareenTaiwan);
        addNonCurrencyUnit(weightMaceTaiwan);
        addNonCurrencyUnit(weightTaelTaiwan);
        addNonCurrencyUnit(weightCattyTaiwan);
        addNonCurrencyUnit(weightPiculTaiwan);
        addNonCurrencyUnit(weightFun);
        addNonCurrencyUnit(weightMomme);
        addNonCurrencyUnit(weightHyakume);
        addNonCurrencyUnit(weightKin);
        addNonCurrencyUnit(weightKatiJapan);
        addNonCurrencyUnit(weightKanme);
        addNonCurrencyUnit(weightLiMalaysia);
        addNonCurrencyUnit(weightHunMalaysia);
        addNonCurrencyUnit(weightCheeMalaysia);
        addNonCurrencyUnit(weightBharaMalaysia);
        addNonCurrencyUnit(weightKatiMalaysia);
        addNonCurrencyUnit(weightPikolMalaysia);
        addNonCurrencyUnit(weightBaht);
        addNonCurrencyUnit(weightChoi);
        addNonCurrencyUnit(weightTical);
        addNonCurrencyUnit(weightViss);
        addNonCurrencyUnit(weightAnimalUnit);
        addNonCurrencyUnit(weightAnimalUnitMonth);
        addNonCurrencyUnit(weightBaleCottonAustralia);
        addNonCurrencyUnit(weightBaleCottonColumbia);
        addNonCurrencyUnit(weightBaleCottonEgypt);
        addNonCurrencyUnit(weightBaleCottonIndia);
        addNonCurrencyUnit(weightBaleCottonMexico);
        addNonCurrencyUnit(weightBaleCottonNigeria);
        addNonCurrencyUnit(weightBaleCottonSouthAfrica);
        addNonCurrencyUnit(weightBaleCottonSudan);
        addNonCurrencyUnit(weightBaleCottonTanzania);
        addNonCurrencyUnit(weightBaleCottonUganda);
        addNonCurrencyUnit(weightBaleCottonUS);
        addNonCurrencyUnit(weightBushelAlfalfa);
        addNonCurrencyUnit(weightBushelApplesGreen);
        addNonCurrencyUnit(weightBushelApplesDried);
        addNonCurrencyUnit(weightBushelBarley);
        addNonCurrencyUnit(weightBushelBeansGreenString);
        addNonCurrencyUnit(weightBushelBeansSoy);
        addNonCurrencyUnit(weightBushelBeansWax);
        addNonCurrencyUnit(weightBushelBeansWhite);
        addNonCurrencyUnit(weightBushelBeets);
        addNonCurrencyUnit(weightBushelBlueGrassSeed);
        addNonCurrencyUnit(weightBushelBran);
        addNonCurrencyUnit(weightBushelBuckwheat);
        addNonCurrencyUnit(weightBushelCarrots);
        addNonCurrencyUnit(weightBushelCharcoal);
        addNonCurrencyUnit(weightBushelCloverSeed);
        addNonCurrencyUnit(weightBushelCornSeedBrrom);
        addNonCurrencyUnit(weightBushelCornMealUnbolted);
        addNonCurrencyUnit(weightBushelCornEar);
        addNonCurrencyUnit(weightBushelCornKaffir);
        addNonCurrencyUnit(weightBushelCornShelled);
        addNonCurrencyUnit(weightBushelCottonSeed);
        addNonCurrencyUnit(weightBushelCranberries);
        addNonCurrencyUnit(weightBushelCucumbers);
        addNonCurrencyUnit(weightBushelEmmer);
        addNonCurrencyUnit(weightBushelFlaxSeed);
        addNonCurrencyUnit(weightBushelGooseberries);
        addNonCurrencyUnit(weightBushelHempSeed);
        addNonCurrencyUnit(weightBushelHickoryNuts);
        addNonCurrencyUnit(weightBushelHungarianGrassSeed);
        addNonCurrencyUnit(weightBushelLime);
        addNonCurrencyUnit(weightBushelMalt);
        addNonCurrencyUnit(weightBushelMillet);
        addNonCurrencyUnit(weightBushelMilletJapaneseBarnyard);
        addNonCurrencyUnit(weightBushelOatsUS);
        addNonCurrencyUnit(weightBushelOatsCanada);
        addNonCurrencyUnit(weightBushelOnions);
        addNonCurrencyUnit(weightBushelOnionTopSet);
        addNonCurrencyUnit(weightBushelOnionBottomSet);
        addNonCurrencyUnit(weightBushelOrchardGrassSeed);
        addNonCurrencyUnit(weightBushelOsageOrangeSeed);
        addNonCurrencyUnit(weightBushelParsnips);
        addNonCurrencyUnit(weightBushelPeachesDried);
        addNonCurrencyUnit(weightBushelPeanutsGreen);
        addNonCurrencyUnit(weightBushelPears);
        addNonCurrencyUnit(weightBushelPeasDried);
        addNonCurrencyUnit(weightBushelPeasGreenInPod);
        addNonCurrencyUnit(weightBushelPopcornInTheEar);
        addNonCurrencyUnit(weightBushelPopcornShelled);
        addNonCurrencyUnit(weightBushelPotatoesIrish);
        addNonCurrencyUnit(weightBushelPotatoesSweet);
        addNonCurrencyUnit(weightBushelQuinces);
        addNonCurrencyUnit(weightBushelRapeSeed);
        addNonCurrencyUnit(weightBushelRedTopSeed);
        addNonCurrencyUnit(weightBushelRoughRice);
        addNonCurrencyUnit(weightBushelRutabagas);
        addNonCurrencyUnit(weightBushelRye);
        addNonCurrencyUnit(weightBushelRyeMeal);
        addNonCurrencyUnit(weightBushelShorts);
        addNonCurrencyUnit(weightBushelSorghumSeed);
        addNonCurrencyUnit(weightBushelSpelt);
        addNonCurrencyUnit(weightBushelSpinach);
        addNonCurrencyUnit(weightBushelSweetCloverSeedUnhulled);
        addNonCurrencyUnit(weightBushelTimothySeed);
        addNonCurrencyUnit(weightBushelTomatoes);
        addNonCurrencyUnit(weightBushelTurnips);
        addNonCurrencyUnit(weightBushelWalnuts);
        addNonCurrencyUnit(weightBushelWheat);
        addNonCurrencyUnit(volumeOunceFluid);
        addNonCurrencyUnit(volumePint);
        addNonCurrencyUnit(volumeQuart);
        addNonCurrencyUnit(volumeGallon);
        addNonCurrencyUnit(volumeInchCubic);
        addNonCurrencyUnit(volumeFeetCubic);
        addNonCurrencyUnit(volumeYardCubic);
        addNonCurrencyUnit(volumeMicroliter);
        addNonCurrencyUnit(volumeMilliliter);
        addNonCurrencyUnit(volumeCentiliter);
        addNonCurrencyUnit(volumeDeciliter);
        addNonCurrencyUnit(volumeLiter);
        addNonCurrencyUnit(volumeHectoliter);
        addNonCurrencyUnit(volumeMeterCubic);
        addNonCurrencyUnit(volumeAcreFoot);
        addNonCurrencyUnit(volumeAcreInch);
        addNonCurrencyUnit(volumeBushelTraditional);
        addNonCurrencyUnit(volumeBoxCitrus);
        addNonCurrencyUnit(volumeCartonCitrus);
        addNonCurrencyUnit(volumeFootCubicCenta);
        addNonCurrencyUnit(volumeCord);
        addNonCurrencyUnit(volumeDrop);
        addNonCurrencyUnit(volumeImmi);
        addNonCurrencyUnit(volumeFeetCubicMil);
        addNonCurrencyUnit(volumeMud);
        addNonCurrencyUnit(volumePeckUS);
        addNonCurrencyUnit(volumePeckImperial);
        addNonCurrencyUnit(volumePerchStone);
        addNonCurrencyUnit(volumePotJerseyIslands);
        addNonCurrencyUnit(volumeCupUSCustomary);
        addNonCurrencyUnit(volumeTablespoonCustomary);
        addNonCurrencyUnit(volumeTeaspoonCustomary);
        addNonCurrencyUnit(volumeCupUSLegal);
        addNonCurrencyUnit(volumeTablespoonUSLegal);
        addNonCurrencyUnit(volumeTeaspoonUSLegal);
        addNonCurrencyUnit(volumeTablespoonAustralian);
        addNonCurrencyUnit(volumePintImperial);
        addNonCurrencyUnit(volumeQuartImperial);
        addNonCurrencyUnit(volumeGallonImperial);
        addNonCurrencyUnit(volumePintDry);
        addNonCurrencyUnit(volumeQuartDry);
        addNonCurrencyUnit(volumeGallonDry);
        addNonCurrencyUnit(volumeFootBoard);
        addNonCurrencyUnit(volumeFootBoardMil);
        addNonCurrencyUnit(volumeFootBoardMillion);
        addNonCurrencyUnit(volumeBarrel);
        addNonCurrencyUnit(volumeDrum);
        addNonCurrencyUnit(volumeBarrelStockMil);
        addNonCurrencyUnit(volumeBarreltMega);
        addNonCurrencyUnit(volumeBarrelBeerUS);
        addNonCurrencyUnit(volumeBarrelBeerUK);
        addNonCurrencyUnit(volumeBarrelWineBourdeauxType);
        addNonCurrencyUnit(volumeBarrelWineCognacType);
        addNonCurrencyUnit(volumeBarrelWineTraditional);
        addNonCurrencyUnit(volumeBarrelSpirits);
        addNonCurrencyUnit(volumeBarrelBulk);
        addNonCurrencyUnit(volumeTonFreight);
        addNonCurrencyUnit(volumeTonShippingBritish);
        addNonCurrencyUnit(volumeTonRegister);
        addNonCurrencyUnit(volumeTEU);
        addNonCurrencyUnit(volumeTEUHalfHeight);
        addNonCurrencyUnit(volumeTEUHighCube);
        addNonCurrencyUnit(volumeFEU);
        addNonCurrencyUnit(volumeSai);
        addNonCurrencyUnit(volumeShaku);
        addNonCurrencyUnit(volumeGo);
        addNonCurrencyUnit(volumeSho);
        addNonCurrencyUnit(volumeTo);
        addNonCurrencyUnit(volumeKoku);
        addNonCurrencyUnit(volumePau);
        addNonCurrencyUnit(volumeCupak);
        addNonCurrencyUnit(volumeGantang);
        addNonCurrencyUnit(volumeLeng);
        addNonCurrencyUnit(areaInchSquare);
        addNonCurrencyUnit(areaFootSquare);
        addNonCurrencyUnit(areaYardSquare);
        addNonCurrencyUnit(areaAcre);
        addNonCurrencyUnit(areaMileSquare);
        addNonCurrencyUnit(areaCentimeterSquare);
        addNonCurrencyUnit(areaMeterSquare);
        addNonCurrencyUnit(areaAre);
        addNonCurrencyUnit(areaHectare);
        addNonCurrencyUnit(areaKilometerSquare);
        addNonCurrencyUnit(areaAcreUSSurvey);
        addNonCurrencyUnit(areaAcreBuilders);
        addNonCurrencyUnit(areaMeterLane);
        addNonCurrencyUnit(areaFootMetric);
        addNonCurrencyUnit(areaMal);
        addNonCurrencyUnit(areaSquareTile);
        addNonCurrencyUnit(areaBundleTile3);
        addNonCurrencyUnit(areaBundleTile4);
        addNonCurrencyUnit(areaBundleTile5);
        addNonCurrencyUnit(areaCarreau);
        addNonCurrencyUnit(areaCuerdaPR);
        addNonCurrencyUnit(areaArpentSquare);
        addNonCurrencyUnit(areaDonum);
        addNonCurrencyUnit(areaDunumIQ);
        addNonCurrencyUnit(areaDhurki);
        addNonCurrencyUnit(areaDhur);
        addNonCurrencyUnit(areaKhata);
        addNonCurrencyUnit(areaBigha);
        addNonCurrencyUnit(areaCawney);
        addNonCurrencyUnit(areaDecimal);
        addNonCurrencyUnit(areaGround);
        addNonCurrencyUnit(areaGuntha);
        addNonCurrencyUnit(areaKanal);
        addNonCurrencyUnit(areaMarla);
        addNonCurrencyUnit(areaCong);
        addNonCurrencyUnit(areaDepa);
        addNonCurrencyUnit(areaLangdo);
        addNonCurrencyUnit(areaNgarn);
        addNonCurrencyUnit(areaPerchLK);
        addNonCurrencyUnit(areaPyong);
        addNonCurrencyUnit(areaRai);
        addNonCurrencyUnit(areaTalangwah);
        addNonCurrencyUnit(areaRelung);
        addNonCurrencyUnit(areaDaamNepal);
        addNonCurrencyUnit(areaPaisaNepal);
        addNonCurrencyUnit(areaDhurNepal);
        addNonCurrencyUnit(areaAanaNepal);
        addNonCurrencyUnit(areaKatthaNepal);
        addNonCurrencyUnit(areaRopaniNepal);
        addNonCurrencyUnit(areaBighaNepal);
        addNonCurrencyUnit(areaKatthaMilliNepal);
        addNonCurrencyUnit(areaGo);
        addNonCurrencyUnit(areaTatami);
        addNonCurrencyUnit(areaTsubo);
        addNonCurrencyUnit(areaSe);
        addNonCurrencyUnit(areaTan);
        addNonCurrencyUnit(areaCho);
        addNonCurrencyUnit(areaHao);
        addNonCurrencyUnit(areaLi);
        addNonCurrencyUnit(areaFen);
        addNonCurrencyUnit(areaMu);
        addNonCurrencyUnit(areaQing);
        addNonCurrencyUnit(areaFangCun);
        addNonCurrencyUnit(areaFangChi);
        addNonCurrencyUnit(areaFangZhang);
        addNonCurrencyUnit(lengthPixel);
        addNonCurrencyUnit(lengthPoint);
        addNonCurrencyUnit(lengthInch);
        addNonCurrencyUnit(lengthFoot);
        addNonCurrencyUnit(lengthYard);
        addNonCurrencyUnit(lengthMile);
        addNonCurrencyUnit(lengthMillimeter);
        addNonCurrencyUnit(lengthCentimeter);
        addNonCurrencyUnit(lengthDecimeter);
        addNonCurrencyUnit(lengthMeter);
        addNonCurrencyUnit(lengthKilometer);
        addNonCurrencyUnit(lengthMil);
        addNonCurrencyUnit(lengthHand);
        addNonCurrencyUnit(lengthFootMetric);
        addNonCurrencyUnit(lengthFathom);
        addNonCurrencyUnit(lengthRod);
        addNonCurrencyUnit(lengthCableUK);
        addNonCurrencyUnit(lengthCableMetric);
        addNonCurrencyUnit(lengthCable);
        addNonCurrencyUnit(lengthFurlong);
        addNonCurrencyUnit(lengthLeague);
        addNonCurrencyUnit(lengthMileNautical);
        addNonCurrencyUnit(lengthMileNauticalAdmiralty);
        addNonCurrencyUnit(lengthMileNauticalUSTraditional);
        addNonCurrencyUnit(lengthCutLinen);
        addNonCurrencyUnit(lengthCutWool);
        addNonCurrencyUnit(lengthCutCotton);
        addNonCurrencyUnit(lengthBolt);
        addNonCurrencyUnit(lengthHankLinen);
        addNonCurrencyUnit(lengthHankWool);
        addNonCurrencyUnit(lengthHankCotton);
        addNonCurrencyUnit(lengthHankWoolUS);
        addNonCurrencyUnit(lengthDouzieme);
        addNonCurrencyUnit(lengthFrench);
        addNonCurrencyUnit(lengthIron);
        addNonCurrencyUnit(lengthLine);
        addNonCurrencyUnit(lengthLigne);
        addNonCurrencyUnit(lengthFootKilo);
        addNonCurrencyUnit(lengthFootSouthAfricanGeodetic);
        addNonCurrencyUnit(lengthFootCape);
        addNonCurrencyUnit(lengthRoodCape);
        addNonCurrencyUnit(lengthMo);
        addNonCurrencyUnit(lengthRin);
        addNonCurrencyUnit(lengthBu);
        addNonCurrencyUnit(lengthSun);
        addNonCurrencyUnit(lengthShaku);
        addNonCurrencyUnit(lengthKen);
        addNonCurrencyUnit(lengthJo);
        addNonCurrencyUnit(lengthCho);
        addNonCurrencyUnit(lengthRi);
        addNonCurrencyUnit(lengthHao);
        addNonCurrencyUnit(lengthLiSmall);
        addNonCurrencyUnit(lengthFen);
        addNonCurrencyUnit(lengthCun);
        addNonCurrencyUnit(lengthChi);
        addNonCurrencyUnit(lengthZhang);
        addNonCurrencyUnit(lengthYin);
        addNonCurrencyUnit(lengthLi);
        addNonCurrencyUnit(lengthFan);
        addNonCurrencyUnit(lengthTsun);
        addNonCurrencyUnit(lengthChek);
        addNonCurrencyUnit(lengthChhek);
        addNonCurrencyUnit(lengthChhun);
        addNonCurrencyUnit(lengthHasta);
        addNonCurrencyUnit(lengthDepa);
        addNonCurrencyUnit(lengthDiraa);
        addNonCurrencyUnit(lengthWah);
        addNonCurrencyUnit(lengthArpent);
        addNonCurrencyUnit(energyBritishThermalUnit);
        addNonCurrencyUnit(energyThermUS);
        addNonCurrencyUnit(energyBtuMillion);
        addNonCurrencyUnit(energyWattHour);
        addNonCurrencyUnit(energyKilowattHour);
        addNonCurrencyUnit(energyMegawattHour);
        addNonCurrencyUnit(energyJoule);
        addNonCurrencyUnit(energyJouleMega);
        addNonCurrencyUnit(energyJouleGiga);
        addNonCurrencyUnit(energyCalorie);
        addNonCurrencyUnit(energyCelsiusHeatUnit);
        addNonCurrencyUnit(energyKilocalorie);
        addNonCurrencyUnit(energyThermInternational);
        addNonCurrencyUnit(energyFootCubicGasEquivalent);
        addNonCurrencyUnit(energyFootCubicMilGasEquivalent);
        addNonCurrencyUnit(energyGallonGasolineEquivalent);
        addNonCurrencyUnit(energyBarrelOilEquivalent);
        addNonCurrencyUnit(energyTonOilEquivalent);
        addNonCurrencyUnit(timeSecond);
        addNonCurrencyUnit(timeMinute);
        addNonCurrencyUnit(timeHour);
        addNonCurrencyUnit(timeDay);
        addNonCurrencyUnit(timeWeek);
        addNonCurrencyUnit(timeYear);
        addNonCurrencyUnit(timeDecade);
        addNonCurrencyUnit(timeFortnight);
        addNonCurrencyUnit(dimlessFraction);
        addNonCurrencyUnit(dimlessPercent);
        addNonCurrencyUnit(dimlessUnit);
        addNonCurrencyUnit(dimlessPackSix);
        addNonCurrencyUnit(dimlessDozen);
        addNonCurrencyUnit(dimlessDozenBaker);
        addNonCurrencyUnit(dimlessScore);
        addNonCurrencyUnit(dimlessCase);
        addNonCurrencyUnit(dimlessBox60);
        addNonCurrencyUnit(dimlessGross);
        addNonCurrencyUnit(dimlessFineness);
        addNonCurrencyUnit(dimlessTithe);
        addNonCurrencyUnit(dimlessMandel);
        addNonCurrencyUnit(dimlessSchock);
        addNonCurrencyUnit(dimlessWan);
        addNonCurrencyUnit(dimlessLakh);
        addNonCurrencyUnit(dimlessCrore);
        addNonCurrencyUnit(dimlessYi);
        addNonCurrencyUnit(dimlessQuire);
        addNonCurrencyUnit(dimlessReamShort);
        addNonCurrencyUnit(dimlessReam);
        addNonCurrencyUnit(dimlessBundle);
        addNonCurrencyUnit(tempFahrenheit);
        addNonCurrencyUnit(tempCelsius);
        addNonCurrencyUnit(tempKelvin);
    }

	/**
	 * Sized for exactly the entries 0..85 built in initializeUnitCategories. Every lookup below
	 * dereferences each slot, so a slot left null throws. Adding a category means growing this size
	 * and filling the new slot.
	 */
	public static FevUnitCategory[] unitCategories = new FevUnitCategory[86];

	private static void addCurrencyUnit(FevCurrencyUnit currencyUnit)
	{
		addUnitToHashMap(currencyUnit);
		currencyUnits.add(currencyUnit);
		currencyUnitIDs.add(currencyUnit.getUnitID());
	}

	public static ArrayList<FevCurrencyUnit> getCurrencyUnitsSortedByCurrencyCode()
	{
		// The sorted copy is made on the first call and reused afterwards. Currencies added after
		// that call never appear in it.
		if (currencyUnitsSortedByCurrencyCode == null)
		{
			currencyUnitsSortedByCurrencyCode = new ArrayList<>(currencyUnits);
			Comparator<FevCurrencyUnit> currencyCodeComparator = new Comparator<FevCurrencyUnit>()
			{
				@Override
				public int compare(FevCurrencyUnit currencyUnit1, FevCurrencyUnit currencyUnit2)
				{
					return currencyUnit1.getCurrencyCode().compareTo(currencyUnit2.getCurrencyCode());
				}
			};
			Collections.sort(currencyUnitsSortedByCurrencyCode, currencyCodeComparator);
		}
		return currencyUnitsSortedByCurrencyCode;
	}

	/**
	 * Ceiling division by the page size of 7: 20 currencies give 20 / 7 = 2, plus 1 for the
	 * remainder of 6, so 3 pages.
	 */
	public static int getNumberCurrencyPages()
	{
		int numberPages = currencyUnits.size() / 7;
		if (currencyUnits.size() % 7 != 0)
		{
			numberPages++;
		}
		return numberPages;
	}

	public static FevCurrencyUnit getStartingCurrencyForPage(int pageIndex)
	{
		if (pageIndex < 0 || pageIndex >= getNumberCurrencyPages())
		{
			Log.fatal("Page index out of range of currency pages [0,%d]", getNumberCurrencyPages() - 1);
		}
		int currencyIndex = pageIndex * 7;
		return getCurrencyUnitsSortedByCurrencyCode().get(currencyIndex);
	}

	public static FevCurrencyUnit getEndingCurrencyForPage(int pageIndex)
	{
		if (pageIndex < 0 || pageIndex >= getNumberCurrencyPages())
		{
			Log.fatal("Page index out of range of currency pages [0,%d]", getNumberCurrencyPages() - 1);
		}
		// This is the last index of a full page, clamped to the list end. With 20 currencies, page
		// 2 gives (2 + 1) * 7 - 1 = 20, which is clamped to 19.
		int currencyIndex = (pageIndex + 1) * 7 - 1;
		if (currencyIndex >= currencyUnits.size())
		{
			currencyIndex = currencyUnits.size() - 1;
		}
		return getCurrencyUnitsSortedByCurrencyCode().get(currencyIndex);
	}

	public static boolean isCurrencyIDOnPage(int currencyID, int pageIndex)
	{
		FevString currencyCode = (getCurrencyUnitByID(currencyID)).getCurrencyCode();
		FevString startingCurrencyCode = (getStartingCurrencyForPage(pageIndex)).getCurrencyCode();
		FevString endingCurrencyCode = (getEndingCurrencyForPage(pageIndex)).getCurrencyCode();
		// Both page bounds are inclusive and are compared by currency code, matching the sort
		// order of the pages.
		return startingCurrencyCode.compareTo(currencyCode) <= 0 && currencyCode.compareTo(endingCurrencyCode) <= 0;
	}

	private static void addNonCurrencyUnit(FevUnit unit)
	{
		addUnitToHashMap(unit);
		nonCurrencyUnits.add(unit);
		nonCurrencyUnitIDs.add(unit.getUnitID());
	}

	private static void addUnitToHashMap(FevUnit unit)
	{
		FevString unitID = unit.getUnitIDFevString();
		// Unit IDs must be unique across currency and non-currency units alike. unitMap must be
		// assigned before any unit is added.
		if (unitMap.get(unitID) != null) { Log.fatal("Duplicate UnitID in unit map: %s", unitID); }
		unitMap.put(unit.getUnitIDFevString(), unit);
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public static ArrayList<Integer> getChoosableNonCurrencyUnitIDs()
	{
		return nonCurrencyUnitIDs;
	}

	/**
	 * Runs the conversion-chain build once for each dimension 0 to 9; dimension 7 is skipped, as
	 * noted below.
	 */
	private static void setUpConversionCoefficients()
	{
		for (int fundamentalUnitDimension = 0;
			 fundamentalUnitDimension < 10; fundamentalUnitDimension++)
		{
			if (fundamentalUnitDimension == 7)
			{
				// Dimension 7 is left out of the conversion chains
				continue;
			}
			setUpConversionCoefficientsForFundamentalUnitDimension(fundamentalUnitDimension);
		}
	}

	private static void setUpConversionCoefficientsForFundamentalUnitDimension(int fundamentalUnitDimension)
	{
		ArrayList<FevUnit> units = getUnitsWithDimensionality(fundamentalUnitDimension);

		// Add all units that have well defined conversion coefficients into consideration
		for (FevUnit unit : units)
		{
			// The cast requires every unit of a dimension other than 7 to be a FevFundamentalUnit.
			FevFundamentalUnit fundamentalUnit = (FevFundamentalUnit) unit;
			fundamentalUnit.addDefiningUnitToConversionHashMap();
		}
		// Use well defined conversion coefficients of defined units to determine ratios of other units
		// (i.e. Kelvins->Celsius, Celsius->Fahrenheit, thus Fahrenheit->Kelvins)
		int safetyCount          = 0;
		boolean finished         = false;
		while (!finished)
		{
			if (++safetyCount > 100) { Log.fatal("Unreasonable number of loops to construct coefficient chain."); }
			finished = true;
			for (FevUnit unit1 : units)
			{
				FevFundamentalUnit fundamentalUnit1 = (FevFundamentalUnit) unit1;
				for (FevUnit unit2 : units)
				{
					FevFundamentalUnit fundamentalUnit2 = (FevFundamentalUnit) unit2;
					if (fundamentalUnit1.equals(fundamentalUnit2)) { continue; }
					boolean added = fundamentalUnit1.tryAddingUnitToConversionHashMap(unit2);
					// A single false in a pass forces another full pass over every ordered pair.
					finished = (added && finished);
				}
			}
		}
	}

	public static boolean isCurrencyCodeValid(FevString currencyCode)
	{
		for (Iterator<FevString> unitIDIterator = unitMap.keySet().iterator(); unitIDIterator.hasNext(); )
		{
			FevUnit unit = unitMap.get(unitIDIterator.next());
			if (unit instanceof FevCurrencyUnit)
			{
				FevCurrencyUnit currencyUnit = (FevCurrencyUnit) unit;
				if (currencyUnit.getCurrencyCode().equals(currencyCode)) { return true; }
			}
		}
		return false;
	}

	public static ArrayList<FevCurrencyUnit> getCurrencyUnits() {return currencyUnits;}

	public static ArrayList<FevUnit> getNonCurrencyUnits() {return nonCurrencyUnits;}

	/**
	 * The order follows HashMap iteration, so it is unspecified. Callers must not rely on it.
	 */
	public static ArrayList<FevUnit> getUnits()
	{
		ArrayList<FevUnit> unitList = new ArrayList<>();
		for (FevString unitName : unitMap.keySet())
		{
			FevUnit unit = unitMap.get(unitName);
			unitList.add(unit);
		}
		return unitList;
	}

	public static FevCurrencyUnit getDefaultHomeCurrencyUnit()
	{
		return currencyUnitedStatesDollar;
	}

	public static FevUnit getDefaultUnit()
	{
		return FevUnitDefinitions.timeHour;
	}

	public static FevRateUnit getDefaultRateUnit()
	{
		return new FevRateUnit(FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency(),
							   FevUnitDefinitions.timeHour, 2, FevRoundingMethod.roundingMethodBankers);
	}

	public static FevExchangeRateUnit getDefaultExchangeRateUnit()
	{
		return new FevExchangeRateUnit(FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency(),
									   FevCommonMain.returnCurrencyExchangeDB().getTradingCurrencyUnits().get(0), 2,
									   FevRoundingMethod.roundingMethodBankers);
	}

	public static ArrayList<FevUnit> getUnitsWithDimensionality(int unitDimension)
	{
		ArrayList<FevUnit> units = new ArrayList<>();
		for (FevUnit unit : getUnits())
		{
			if (unit.getUnitDimension() == unitDimension)
			{
				units.add(unit);
			}
		}
		return units;
	}

	/**
	 * Results follow getUnits order, not the order of unitCodes. Because of the break, a code
	 * listed twice still adds its unit only once.
	 */
	public static ArrayList<FevUnit> getUnitsFromUnitCodes(ArrayList<FevString> unitCodes)
	{
		ArrayList<FevUnit> units = new ArrayList<>();
		for (FevUnit unit : getUnits())
		{
			for (FevString unitCode : unitCodes)
			{
				if (unit.getUnitIDFevString().equals(unitCode))
				{
					units.add(unit);
					break;
				}
			}
		}
		return units;
	}

	/**
	 * Given a unit ID, will return the unit category corresponding to that unit ID
	 *
	 * @param unitID The requested unit ID
	 * @return The unit category enclosing the provided unit ID
	 */
	public static FevUnitCategory getParentUnitCategory(int unitID)
	{
		FevUnit unit = getUnitByID(unitID);
		// A rate unit takes its category from its denominator unit, resolved recursively.
		if (unit.isRateUnit())
		{
			FevRateUnit rateUnit = (FevRateUnit) unit;
			return getParentUnitCategory(rateUnit.getDenominator().getUnitID());
		}

		// Every one of the 86 slots must be filled before this loop runs, or the isParentOf call
		// fails on null.
		for (FevUnitCategory unitCategory : unitCategories)
		{
			if (unitCategory.isParentOf(unitID))
			{
				return unitCategory;
			}
		}

		Log.fatal("Could not find parent category for unit ID: %d", unitID);
		return null;
	}

	/**
	 * Builds the layout script holding the unit definition messages.
	 */
	public static FevString getStaticMessageScript() {

		// Every operand is a string literal, so the whole argument is one compile-time constant.
		// The concatenation costs nothing at run time, but each call still wraps that constant in
		// a new FevString. The "// Weight" style lines between the pieces are Java comments, not
		// part of the script, so they add nothing to the text. Group and unit order in the script
		// is defined only by the order of the pieces here.
		return new FevString(
			"^layout:UnitDefinitionMessages^" +
			"^view:messages^" + 
			"^message:notDeterminedUnitSymbol:UUU^" + 
			"^message:errorUnitName:error^" + 
			"^message:useEnteredUnitName:use entered^" + 
			"^message:fractionUnitName:fraction^" + 
			
			"^message:Currency:Currency^" + 

			"^message:Weight:Weight^" + 
			"^message:weight Standard US:Standard US^" + 
			"^message:weight Standard Metric:Standard Metric^" + 
			"^message:weight Other:Other^" + 
			"^message:weight Metric Trade:Metric Trade^" + 
			"^message:weight US-UK Traditional:US-UK Traditional^" + 
			"^message:weight Precious Metals and Stones:Precious Metals and Stones^" + 
			"^message:weight Cement:Cement^" + 
			"^message:weight Mining and Shipping:Mining and Shipping^" + 
			"^message:weight Regional Traditional:Regional Traditional^" + 
			"^message:weight Chinese Traditional:Chinese Traditional^" + 
			"^message:weight South Asia Traditional:South Asia Traditional^" + 
			"^message:weight Hong Kong Traditional:Hong Kong Traditional^" + 
			"^message:weight Taiwan Traditional:Taiwan Traditional^" + 
			"^message:weight Japan Traditional:Japan Traditional^" + 
			"^message:weight Malaysia Traditional:Malaysia Traditional^" + 
			"^message:weight SouthEast Asia Traditional:SouthEast Asia Traditional^" + 
			"^message:weight Livestock:Livestock^" + 
			"^message:weight Bales Cotton:Bales Cotton^" + 
			"^message:weight Bushels Commodity:Bushels Commodity^" + 
			"^message:weight Commodity A - B:Commodity A - B^" + 
			"^message:weight Commodity C:Commodity C^" + 
			"^message:weight Commodity E - M:Commodity E - M^" + 
			"^message:weight Commodity O:Commodity O^" + 
			"^message:weight Commodity P - Q:Commodity P - Q^" + 
			"^message:weight Commodity R - S:Commodity R - S^" + 
			"^message:weight Commodity T - Z:Commodity T - Z^" + 

			"^message:Volume:Volume^" + 
			"^message:volume Standard US:Standard US^" + 
			"^message:volume Standard Metric:Standard Metric^" + 
			"^message:volume Non-Standard:Non-Standard^" + 
			"^message:volume Miscellaneous:Miscellaneous^" + 
			"^message:volume Kitchen:Kitchen^" + 
			"^message:volume Imperial:Imperial^" + 
			"^message:volume Dry Volumes, US:Dry Volumes, US^" + 
			"^message:volume Lumber:Lumber^" + 
			"^message:volume Oil Industry:Oil Industry^" + 
			"^message:volume Beer Wine and Spirits:Beer Wine and Spirits^" + 
			"^message:volume Shipping:Shipping^" + 
			"^message:volume Japan Traditional:Japan Traditional^" + 
			"^message:volume Malaysia Traditional:Malaysia Traditional^" + 

			"^message:Area:Area^" + 
			"^message:area Standard US:Standard US^" + 
			"^message:area Standard Metric:Standard Metric^" + 
			"^message:area Non-Standard:Non-Standard^" + 
			"^message:area US Real Estate:US Real Estate^" + 
			"^message:area Miscellaneous:Miscellaneous^" + 
			"^message:area Roofing:Roofing^" + 
			"^message:area Americas Real Estate Traditional:Americas Real Estate Traditional^" + 
			"^message:area Mid East Real Estate Traditional:Mid East Real Estate Traditional^" + 
			"^message:area South Asia Real Estate Traditional:South Asia Real Estate Traditional^" + 
			"^message:area South East Asia Real Estate Traditional:South East Asia Real Estate Traditional^" + 
			"^message:area Nepal Real Estate Traditional:Nepal Real Estate Traditional^" + 
			"^message:area Japan Traditional:Japan Traditional^" + 
			"^message:area China Traditional:China Traditional^" + 

			"^message:Length:Length^" + 
			"^message:length Standard US:Standard US^" + 
			"^message:length Standard Metric:Standard Metric^" + 
			"^message:length Non-Standard:Non-Standard^" + 
			"^message:length Traditional By Country and Sector:Traditional By Country and Sector^" + 
			"^message:length Nautical:Nautical^" + 
			"^message:length Fabric and Textiles:Fabric and Textiles^" + 
			"^message:length Industry Miscellaneous:Industry Miscellaneous^" + 
			"^message:length South Africa Traditional:South Africa Traditional^" + 
			"^message:length Japan Traditional:Japan Traditional^" + 
			"^message:length China Traditional:China Traditional^" + 
			"^message:length Hong Kong Traditional:Hong Kong Traditional^" + 
			"^message:length Malaysia Traditional:Malaysia Traditional^" + 
			"^message:length Other Traditional:Other Traditional^" + 

			"^message:Energy:Energy^" + 
			"^message:energy Standard US:Standard US^" + 
			"^message:energy Standard Metric:Standard Metric^" + 
			"^message:energy Non-Standard:Non-Standard^" + 

			"^message:Time:Time^" + 
			"^message:time Standard:Standard^" + 
			"^message:time Non-Standard:Non-Standard^" + 

			"^message:Dimensionless:Dimensionless^" + 
			"^message:dimensionless Standard:dimensionless Standard^" + 
			"^message:dimensionless Non-Standard:dimensionless Non-Standard^" + 
			"^message:dimensionless Percent Based:dimensionless Percent Based^" + 

			"^message:dimensionless Count Based:dimensionless Count Based^" + 
			"^message:dimensionless Paper:dimensionless Paper^" + 

			"^message:Temperature:Temperature^" + 
			"^message:temperature Standard US:Standard US^" + 
			"^message:temperature Standard Metric:Standard Metric^" + 
			"^message:temperature Non-Standard:Non-Standard^" + 

			// Weight

			"^message:weight_desc_ounce:ounce^" + 
			"^message:weight_symbol_oz:oz^" + 
			"^message:weight_shortcut_ounce:o^" + 

			"^message:weight_desc_pound:pound^" + 
			"^message:weight_symbol_lb:lb^" + 
			"^message:weight_shortcut_pound:p^" + 

			"^message:weight_desc_ton:ton^" + 
			"^message:weight_symbol_ton:ton^" + 
			"^message:weight_shortcut_ton:t^" + 

			"^message:weight_desc_microgram:microgram^" + 
			"^message:weight_symbol_µg:µg^" + 
			"^message:weight_shortcut_microgram:m^" + 

			"^message:weight_desc_milligram:milligram^" + 
			"^message:weight_symbol_mg:mg^" + 
			"^message:weight_shortcut_milligram:m^" + 

			"^message:weight_desc_gram:gram^" + 
			"^message:weight_symbol_g:g^" + 
			"^message:weight_shortcut_gram:g^" + 

			"^message:weight_desc_decagram:decagram^" + 
			"^message:weight_symbol_dag:dag^" + 
			"^message:weight_shortcut_decagram:d^" + 

			"^message:weight_desc_hectogram:hectogram^" + 
			"^message:weight_symbol_cag:cag^" + 
			"^message:weight_shortcut_hectogram:h^" + 

			"^message:weight_desc_kilogram:kilogram^" + 
			"^message:weight_symbol_kg:kg^" + 
			"^message:weight_shortcut_kilogram:k^" + 

			"^message:weight_desc_decitonne:decitonne^" + 
			"^message:weight_symbol_dtu:dtu^" + 
			"^message:weight_shortcut_decitonne:d^" + 

			"^message:weight_desc_Tonne:Tonne^" + 
			"^message:weight_symbol_t:t^" + 
			"^message:weight_shortcut_Tonne:t^" + 

			"^message:weight_desc_zentner:zentner^" + 
			"^message:weight_symbol_zentnr:zentnr^" + 
			"^message:weight_shortcut_zentner:z^" + 

			"^message:weight_desc_doppel_zentner:doppel zentner^" + 
			"^message:weight_symbol_dplztr:dplztr^" + 
			"^message:weight_shortcut_doppel_zentner:d^" + 

			"^message:weight_desc_quintal:quintal^" + 
			"^message:weight_symbol_quintl:quintl^" + 
			"^message:weight_shortcut_quintal:q^" + 

			"^message:weight_desc_centner:centner^" + 
			"^message:weight_symbol_centnr:centnr^" + 
			"^message:weight_shortcut_centner:c^" + 

			"^message:weight_desc_vagon:vagon^" + 
			"^message:weight_symbol_vagon:vagon^" + 
			"^message:weight_shortcut_vagon:v^" + 

			"^message:weight_desc_stone:stone^" + 
			"^message:weight_symbol_st:st^" + 
			"^message:weight_shortcut_stone:s^" + 

			"^message:weight_desc_quarter:quarter^" + 
			"^message:weight_symbol_quartr:quartr^" + 
			"^message:weight_shortcut_quarter:q^" + 

			"^message:weight_desc_short_hundredweight:short hundredweight^" + 
			"^message:weight_symbol_cental:cental^" + 
			"^message:weight_shortcut_short_hundredweight:c^" + 

			"^message:weight_desc_long_hundredweight:long hundredweight^" + 
			"^message:weight_symbol_Cwt:Cwt^" + 
			"^message:weight_shortcut_long_hundredweight:h^" + 

			"^message:weight_desc_kilopound:kilopound^" + 
			"^message:weight_symbol_k_lb:k lb^" + 
			"^message:weight_shortcut_kilopound:k^" + 

			"^message:weight_desc_long_ton:long ton^" + 
			"^message:weight_symbol_ton-lg:ton-lg^" + 
			"^message:weight_shortcut_long_ton:l^" + 

			"^message:weight_desc_point_metric:point (metric)^" + 
			"^message:weight_symbol_pnt-m:pnt-m^" + 
			"^message:weight_shortcut_point_metric:p^" + 

			"^message:weight_desc_grain_metric:grain (metric)^" + 
			"^message:weight_symbol_gr-m:gr-m^" + 
			"^message:weight_shortcut_grain_metric:g^" + 

			"^message:weight_desc_carat_metric:carat (metric)^" + 
			"^message:weight_symbol_ct-m:ct-m^" + 
			"^message:weight_shortcut_carat_metric:c^" + 

			"^message:weight_desc_grain:grain^" + 
			"^message:weight_symbol_gr:gr^" + 
			"^message:weight_shortcut_grain:g^" + 

			"^message:weight_desc_carat_4_grain:carat (4 grain)^" + 
			"^message:weight_symbol_ct4g:ct4g^" + 
			"^message:weight_shortcut_carat_4_grain:c^" + 

			"^message:weight_desc_carat_traditional_3.2_grain:carat (traditional 3.2 grain)^" + 
			"^message:weight_symbol_ct3.2g:ct3.2g^" + 
			"^message:weight_shortcut_carat_traditional_3.2_grain:c^" + 

			"^message:weight_desc_pennyweight:pennyweight^" + 
			"^message:weight_symbol_pwt:pwt^" + 
			"^message:weight_shortcut_pennyweight:p^" + 

			"^message:weight_desc_Troy_ounce:Troy ounce^" + 
			"^message:weight_symbol_oz_tr:oz tr^" + 
			"^message:weight_shortcut_Troy_ounce:o^" + 

			"^message:weight_desc_troy_pound:troy pound^" + 
			"^message:weight_symbol_lb_tr:lb tr^" + 
			"^message:weight_shortcut_troy_pound:p^" + 

			"^message:weight_desc_Bag_cement_Canada:Bag (cement) Canada^" + 
			"^message:weight_symbol_bagCDN:bagCDN^" + 
			"^message:weight_shortcut_Bag_cement_Canada:b^" + 

			"^message:weight_desc_Bag_cement_metric:Bag (cement metric)^" + 
			"^message:weight_symbol_bagMet:bagMet^" + 
			"^message:weight_shortcut_Bag_cement_metric:b^" + 

			"^message:weight_desc_Bag_cement_US:Bag (cement) US^" + 
			"^message:weight_symbol_bag:bag^" + 
			"^message:weight_shortcut_Bag_cement_US:b^" + 

			"^message:weight_desc_Barrel_cement:Barrel (cement)^" + 
			"^message:weight_symbol_bblcem:bblcem^" + 
			"^message:weight_shortcut_Barrel_cement:b^" + 

			"^message:weight_desc_Assay_Ton_long:Assay Ton (long)^" + 
			"^message:weight_symbol_AT_lng:AT lng^" + 
			"^message:weight_shortcut_Assay_Ton_long:a^" + 

			"^message:weight_desc_Assay_ton_short:Assay ton (short)^" + 
			"^message:weight_symbol_AT_sht:AT sht^" + 
			"^message:weight_shortcut_Assay_ton_short:a^" + 

			"^message:weight_desc_metric_ton_unit:metric ton unit^" + 
			"^message:weight_symbol_mtu:mtu^" + 
			"^message:weight_shortcut_metric_ton_unit:m^" + 

			"^message:weight_desc_Deadweight_ton_:Deadweight ton ^" + 
			"^message:weight_symbol_dwt:dwt^" + 
			"^message:weight_shortcut_Deadweight_ton_:d^" + 

			"^message:weight_desc_Deadweight_ton_metric:Deadweight ton (metric)^" + 
			"^message:weight_symbol_dwt-m:dwt-m^" + 
			"^message:weight_shortcut_Deadweight_ton_metric:d^" + 

			"^message:weight_desc_li_weight:li (weight)^" + 
			"^message:weight_symbol_li-w:li-w^" + 
			"^message:weight_shortcut_li_weight:l^" + 

			"^message:weight_desc_fen_weight:fen (weight)^" + 
			"^message:weight_symbol_fen-w:fen-w^" + 
			"^message:weight_shortcut_fen_weight:f^" + 

			"^message:weight_desc_qian:qian^" + 
			"^message:weight_symbol_qian:qian^" + 
			"^message:weight_shortcut_qian:q^" + 

			"^message:weight_desc_liang:liang^" + 
			"^message:weight_symbol_liang:liang^" + 
			"^message:weight_shortcut_liang:l^" + 

			"^message:weight_desc_jin:jin^" + 
			"^message:weight_symbol_jin:jin^" + 
			"^message:weight_shortcut_jin:j^" + 

			"^message:weight_desc_kati_China:kati (China)^" + 
			"^message:weight_symbol_katiCN:katiCN^" + 
			"^message:weight_shortcut_kati_China:k^" + 

			"^message:weight_desc_dan:dan^" + 
			"^message:weight_symbol_dan:dan^" + 
			"^message:weight_shortcut_dan:d^" + 

			"^message:weight_desc_ratti:ratti^" + 
			"^message:weight_symbol_ratti:ratti^" + 
			"^message:weight_shortcut_ratti:r^" + 

			"^message:weight_desc_masha:masha^" + 
			"^message:weight_symbol_masha:masha^" + 
			"^message:weight_shortcut_masha:m^" + 

			"^message:weight_desc_tola:tola^" + 
			"^message:weight_symbol_tola:tola^" + 
			"^message:weight_shortcut_tola:t^" + 

			"^message:weight_desc_bhara:bhara^" + 
			"^message:weight_symbol_bhara:bhara^" + 
			"^message:weight_shortcut_bhara:b^" + 

			"^message:weight_desc_ser:ser^" + 
			"^message:weight_symbol_ser:ser^" + 
			"^message:weight_shortcut_ser:s^" + 

			"^message:weight_desc_ser_metric:ser (metric)^" + 
			"^message:weight_symbol_ser-m:ser-m^" + 
			"^message:weight_shortcut_ser_metric:s^" + 

			"^message:weight_desc_maund:maund^" + 
			"^message:weight_symbol_maund:maund^" + 
			"^message:weight_shortcut_maund:m^" + 

			"^message:weight_desc_maund_metric:maund (metric)^" + 
			"^message:weight_symbol_maundm:maundm^" + 
			"^message:weight_shortcut_maund_metric:m^" + 

			"^message:weight_desc_tola_metric:tola (metric)^" + 
			"^message:weight_symbol_tolam:tolam^" + 
			"^message:weight_shortcut_tola_metric:t^" + 

			"^message:weight_desc_seer_traditional:seer (traditional)^" + 
			"^message:weight_symbol_seer:seer^" + 
			"^message:weight_shortcut_seer_traditional:s^" + 

			"^message:weight_desc_candareenHK:candareen (Hong Kong)^" + 
			"^message:weight_symbol_candHK:candHK^" + 
			"^message:weight_shortcut_candareen:c^" + 

			"^message:weight_desc_maceHK:mace^" + 
			"^message:weight_symbol_maceHK:maceHK^" + 
			"^message:weight_shortcut_maceHK:m^" + 

			"^message:weight_desc_taelHK:tael^" + 
			"^message:weight_symbol_taelHK:taelHK^" + 
			"^message:weight_shortcut_taelHK:t^" + 

			"^message:weight_desc_cattyHK:catty^" + 
			"^message:weight_symbol_cattHK:cattHK^" + 
			"^message:weight_shortcut_cattyHK:c^" + 

			"^message:weight_desc_piculHK:picul^" + 
			"^message:weight_symbol_picuHK:picuHK^" + 
			"^message:weight_shortcut_piculHK:p^" + 

			"^message:weight_desc_koyan:koyan^" + 
			"^message:weight_symbol_koynHK:koynHK^" + 
			"^message:weight_shortcut_koyan:k^" + 

			"^message:weight_desc_tael_troy:tael (troy)^" + 
			"^message:weight_symbol_tael-t:tael-t^" + 
			"^message:weight_shortcut_tael_troy:t^" + 

			"^message:weight_desc_mace_troy:mace (troy)^" + 
			"^message:weight_symbol_mace-t:mace-t^" + 
			"^message:weight_shortcut_mace_troy:m^" + 

			"^message:weight_desc_candareen_troy:candareen (troy)^" + 
			"^message:weight_symbol_cand-t:cand-t^" + 
			"^message:weight_shortcut_candareen_troy:c^" + 

			"^message:weight_desc_cashTW:cash (Taiwan)^" + 
			"^message:weight_symbol_cashTW:cashTW^" + 
			"^message:weight_shortcut_cashTW:c^" + 

			"^message:weight_desc_candareenTW:candareen^" + 
			"^message:weight_symbol_candTW:candTW^" + 
			"^message:weight_shortcut_candareenTW:c^" + 

			"^message:weight_desc_maceTW:mace^" + 
			"^message:weight_symbol_maceTW:maceTW^" + 
			"^message:weight_shortcut_maceTW:m^" + 

			"^message:weight_desc_taelTW:tael^" + 
			"^message:weight_symbol_taelTW:taelTW^" + 
			"^message:weight_shortcut_taelTW:t^" + 

			"^message:weight_desc_cattyTW:catty^" + 
			"^message:weight_symbol_cattTW:cattTW^" + 
			"^message:weight_shortcut_cattyTW:c^" + 

			"^message:weight_desc_piculTW:picul^" + 
			"^message:weight_symbol_picuTW:picuTW^" + 
			"^message:weight_shortcut_piculTW:p^" + 

			"^message:weight_desc_fun:fun^" + 
			"^message:weight_symbol_fun:fun^" + 
			"^message:weight_shortcut_fun:f^" + 

			"^message:weight_desc_momme:momme^" + 
			"^message:weight_symbol_momme:momme^" + 
			"^message:weight_shortcut_momme:m^" + 

			"^message:weight_desc_hyakume:hyakume^" + 
			"^message:weight_symbol_hyak:hyak^" + 
			"^message:weight_shortcut_hyakume:h^" + 

			"^message:weight_desc_kin:kin^" + 
			"^message:weight_symbol_kin:kin^" + 
			"^message:weight_shortcut_kin:k^" + 

			"^message:weight_desc_kati_Japan:kati (Japan)^" + 
			"^message:weight_symbol_katiJP:katiJP^" + 
			"^message:weight_shortcut_kati_Japan:k^" + 

			"^message:weight_desc_kanme:kanme^" + 
			"^message:weight_symbol_kanme:kanme^" + 
			"^message:weight_shortcut_kanme:k^" + 

			"^message:weight_desc_li:li^" + 
			"^message:weight_symbol_liMY:liMY^" + 
			"^message:weight_shortcut_li:l^" + 

			"^message:weight_desc_hun:hun^" + 
			"^message:weight_symbol_hunMY:hunMY^" + 
			"^message:weight_shortcut_hun:h^" + 

			"^message:weight_desc_chee:chee^" + 
			"^message:weight_symbol_cheeMY:cheeMY^" + 
			"^message:weight_shortcut_chee:c^" + 

			"^message:weight_desc_bharaMY:bhara^" + 
			"^message:weight_symbol_bharMY:bharMY^" + 
			"^message:weight_shortcut_bharaMY:b^" + 

			"^message:weight_desc_kati_Malay:kati (Malay)^" + 
			"^message:weight_symbol_katiMY:katiMY^" + 
			"^message:weight_shortcut_kati_Malay:k^" + 

			"^message:weight_desc_pikol:pikol^" + 
			"^message:weight_symbol_pkMY:pkMY^" + 
			"^message:weight_shortcut_pikol:p^" + 

			"^message:weight_desc_baht:baht^" + 
			"^message:weight_symbol_baht:baht^" + 
			"^message:weight_shortcut_baht:b^" + 

			"^message:weight_desc_choi:choi^" + 
			"^message:weight_symbol_choi:choi^" + 
			"^message:weight_shortcut_choi:c^" + 

			"^message:weight_desc_tical:tical^" + 
			"^message:weight_symbol_tical:tical^" + 
			"^message:weight_shortcut_tical:t^" + 

			"^message:weight_desc_viss:viss^" + 
			"^message:weight_symbol_viss:viss^" + 
			"^message:weight_shortcut_viss:v^" + 

			"^message:weight_desc_Animal_Unit:Animal Unit^" + 
			"^message:weight_symbol_AU:AU^" + 
			"^message:weight_shortcut_Animal_Unit:a^" + 

			"^message:weight_desc_Animal_Unit_Month:Animal Unit Month^" + 
			"^message:weight_symbol_AUM:AUM^" + 
			"^message:weight_shortcut_Animal_Unit_Month:a^" + 

			"^message:weight_desc_bale_cotton_Australia:bale cotton Australia^" + 
			"^message:weight_symbol_baleAU:baleAU^" + 
			"^message:weight_shortcut_bale_cotton_Australia:a^" + 

			"^message:weight_desc_bale_cotton_Columbia:bale cotton Columbia^" + 
			"^message:weight_symbol_baleCO:baleCO^" + 
			"^message:weight_shortcut_bale_cotton_Columbia:c^" + 

			"^message:weight_desc_bale_cotton_Egypt:bale cotton Egypt^" + 
			"^message:weight_symbol_baleEG:baleEG^" + 
			"^message:weight_shortcut_bale_cotton_Egypt:e^" + 

			"^message:weight_desc_bale_cotton_India/Pakistan:bale cotton India/Pakistan^" + 
			"^message:weight_symbol_baleIN:baleIN^" + 
			"^message:weight_shortcut_bale_cotton_India/Pakistan:i^" + 

			"^message:weight_desc_bale_cotton_Mexico:bale cotton Mexico^" + 
			"^message:weight_symbol_baleMX:baleMX^" + 
			"^message:weight_shortcut_bale_cotton_Mexico:m^" + 

			"^message:weight_desc_bale_cotton_Nigeria:bale cotton Nigeria^" + 
			"^message:weight_symbol_baleNG:baleNG^" + 
			"^message:weight_shortcut_bale_cotton_Nigeria:n^" + 

			"^message:weight_desc_bale_cotton_South_Africa:bale cotton South Africa^" + 
			"^message:weight_symbol_baleZA:baleZA^" + 
			"^message:weight_shortcut_bale_cotton_South_Africa:s^" + 

			"^message:weight_desc_bale_cotton_Sudan:bale cotton Sudan^" + 
			"^message:weight_symbol_baleSD:baleSD^" + 
			"^message:weight_shortcut_bale_cotton_Sudan:s^" + 

			"^message:weight_desc_bale_cotton_Tanzania:bale cotton Tanzania^" + 
			"^message:weight_symbol_baleTZ:baleTZ^" + 
			"^message:weight_shortcut_bale_cotton_Tanzania:t^" + 

			"^message:weight_desc_bale_cotton_Uganda:bale cotton Uganda^" + 
			"^message:weight_symbol_baleUG:baleUG^" + 
			"^message:weight_shortcut_bale_cotton_Uganda:u^" + 

			"^message:weight_desc_bale_cotton_US:bale cotton US^" + 
			"^message:weight_symbol_baleUS:baleUS^" + 
			"^message:weight_shortcut_bale_cotton_US:u^" + 

			"^message:weight_desc_bushel_Alfalfa:bushel Alfalfa^" + 
			"^message:weight_symbol_buAlfa:buAlfa^" + 
			"^message:weight_shortcut_bushel_Alfalfa:a^" + 

			"^message:weight_desc_bushel_Apples,_Green:bushel Apples, Green^" + 
			"^message:weight_symbol_buApGr:buApGr^" + 
			"^message:weight_shortcut_bushel_Apples,_Green:a^" + 

			"^message:weight_desc_bushel_Apples,_dried:bushel Apples, dried^" + 
			"^message:weight_symbol_buApDr:buApDr^" + 
			"^message:weight_shortcut_bushel_Apples,_dried:a^" + 

			"^message:weight_desc_bushel__Barley:bushel  Barley^" + 
			"^message:weight_symbol_buBar:buBar^" + 
			"^message:weight_shortcut_bushel__Barley:b^" + 

			"^message:weight_desc_bushel_Beans,_Green_or_String:bushel Beans, Green or String^" + 
			"^message:weight_symbol_buBnGr:buBnGr^" + 
			"^message:weight_shortcut_bushel_Beans,_Green_or_String:b^" + 

			"^message:weight_desc_bushel_Beans,_Soy:bushel Beans, Soy^" + 
			"^message:weight_symbol_buBnSy:buBnSy^" + 
			"^message:weight_shortcut_bushel_Beans,_Soy:b^" + 

			"^message:weight_desc_bushel_Beans,_Wax:bushel Beans, Wax^" + 
			"^message:weight_symbol_buBnWx:buBnWx^" + 
			"^message:weight_shortcut_bushel_Beans,_Wax:b^" + 

			"^message:weight_desc_bushel_Beans,_White:bushel Beans, White^" + 
			"^message:weight_symbol_buBnWh:buBnWh^" + 
			"^message:weight_shortcut_bushel_Beans,_White:b^" + 

			"^message:weight_desc_bushel_Beets:bushel Beets^" + 
			"^message:weight_symbol_buBts:buBts^" + 
			"^message:weight_shortcut_bushel_Beets:b^" + 

			"^message:weight_desc_bushel_Blue_Grass_Seed:bushel Blue Grass Seed^" + 
			"^message:weight_symbol_buBGSd:buBGSd^" + 
			"^message:weight_shortcut_bushel_Blue_Grass_Seed:b^" + 

			"^message:weight_desc_bushel_Bran:bushel Bran^" + 
			"^message:weight_symbol_buBrn:buBrn^" + 
			"^message:weight_shortcut_bushel_Bran:b^" + 

			"^message:weight_desc_bushel_Buckwheat:bushel Buckwheat^" + 
			"^message:weight_symbol_buBkwt:buBkwt^" + 
			"^message:weight_shortcut_bushel_Buckwheat:b^" + 

			"^message:weight_desc_bushel_Carrots:bushel Carrots^" + 
			"^message:weight_symbol_buCrt:buCrt^" + 
			"^message:weight_shortcut_bushel_Carrots:c^" + 

			"^message:weight_desc_bushel_Charcoal:bushel Charcoal^" + 
			"^message:weight_symbol_buChcl:buChcl^" + 
			"^message:weight_shortcut_bushel_Charcoal:c^" + 

			"^message:weight_desc_bushel_Clover_Seed:bushel Clover Seed^" + 
			"^message:weight_symbol_buClSd:buClSd^" + 
			"^message:weight_shortcut_bushel_Clover_Seed:c^" + 

			"^message:weight_desc_bushel_Corn_Seed,_Broom:bushel Corn Seed, Broom^" + 
			"^message:weight_symbol_buCnSd:buCnSd^" + 
			"^message:weight_shortcut_bushel_Corn_Seed,_Broom:c^" + 

			"^message:weight_desc_bushel_Corn_Meal,_unbolted:bushel Corn Meal, unbolted^" + 
			"^message:weight_symbol_buCnMl:buCnMl^" + 
			"^message:weight_shortcut_bushel_Corn_Meal,_unbolted:c^" + 

			"^message:weight_desc_bushel_Corn,_ear:bushel Corn, ear^" + 
			"^message:weight_symbol_buCnEr:buCnEr^" + 
			"^message:weight_shortcut_bushel_Corn,_ear:c^" + 

			"^message:weight_desc_bushel_Corn,_Kaffir:bushel Corn, Kaffir^" + 
			"^message:weight_symbol_buCnKf:buCnKf^" + 
			"^message:weight_shortcut_bushel_Corn,_Kaffir:c^" + 

			"^message:weight_desc_bushel_Corn,_shelled:bushel Corn, shelled^" + 
			"^message:weight_symbol_buCnSh:buCnSh^" + 
			"^message:weight_shortcut_bushel_Corn,_shelled:c^" + 

			"^message:weight_desc_bushel_Cotton_Seed:bushel Cotton Seed^" + 
			"^message:weight_symbol_buCtSd:buCtSd^" + 
			"^message:weight_shortcut_bushel_Cotton_Seed:c^" + 

			"^message:weight_desc_bushel_Cranberries:bushel Cranberries^" + 
			"^message:weight_symbol_buCrnb:buCrnb^" + 
			"^message:weight_shortcut_bushel_Cranberries:c^" + 

			"^message:weight_desc_bushel_Cucumbers:bushel Cucumbers^" + 
			"^message:weight_symbol_buCucm:buCucm^" + 
			"^message:weight_shortcut_bushel_Cucumbers:c^" + 

			"^message:weight_desc_bushel_Emmer:bushel Emmer^" + 
			"^message:weight_symbol_buEm:buEm^" + 
			"^message:weight_shortcut_bushel_Emmer:e^" + 

			"^message:weight_desc_bushel_Flax_Seed:bushel Flax Seed^" + 
			"^message:weight_symbol_buFxSd:buFxSd^" + 
			"^message:weight_shortcut_bushel_Flax_Seed:f^" + 

			"^message:weight_desc_bushel_Gooseberries:bushel Gooseberries^" + 
			"^message:weight_symbol_buGsbr:buGsbr^" + 
			"^message:weight_shortcut_bushel_Gooseberries:g^" + 

			"^message:weight_desc_bushel_Hemp_Seed:bushel Hemp Seed^" + 
			"^message:weight_symbol_buHpSd:buHpSd^" + 
			"^message:weight_shortcut_bushel_Hemp_Seed:h^" + 

			"^message:weight_desc_bushel_Hickory_Nuts:bushel Hickory Nuts^" + 
			"^message:weight_symbol_buHkNt:buHkNt^" + 
			"^message:weight_shortcut_bushel_Hickory_Nuts:h^" + 

			"^message:weight_desc_bushel_Hungarian_Grass_Seed:bushel Hungarian Grass Seed^" + 
			"^message:weight_symbol_buHuGS:buHuGS^" + 
			"^message:weight_shortcut_bushel_Hungarian_Grass_Seed:h^" + 

			"^message:weight_desc_bushel_Lime:bushel Lime^" + 
			"^message:weight_symbol_buLime:buLime^" + 
			"^message:weight_shortcut_bushel_Lime:l^" + 

			"^message:weight_desc_bushel_Malt:bushel Malt^" + 
			"^message:weight_symbol_buMalt:buMalt^" + 
			"^message:weight_shortcut_bushel_Malt:m^" + 

			"^message:weight_desc_bushel_Millet:bushel Millet^" + 
			"^message:weight_symbol_buMill:buMill^" + 
			"^message:weight_shortcut_bushel_Millet:m^" + 

			"^message:weight_desc_bushel_Millet,_Japanese_Barnyard:bushel Millet, Japanese Barnyard^" + 
			"^message:weight_symbol_buMlJB:buMlJB^" + 
			"^message:weight_shortcut_bushel_Millet,_Japanese_Barnyard:m^" + 

			"^message:weight_desc_bushel__Oats_US:bushel  Oats US^" + 
			"^message:weight_symbol_buOtUS:buOtUS^" + 
			"^message:weight_shortcut_bushel__Oats_US:o^" + 

			"^message:weight_desc_bushel__Oats_Canada:bushel  Oats Canada^" + 
			"^message:weight_symbol_buOTCA:buOTCA^" + 
			"^message:weight_shortcut_bushel__Oats_Canada:o^" + 

			"^message:weight_desc_bushel_Onions:bushel Onions^" + 
			"^message:weight_symbol_buOn:buOn^" + 
			"^message:weight_shortcut_bushel_Onions:o^" + 

			"^message:weight_desc_bushel_Onion_Sets,_Top:bushel Onion Sets, Top^" + 
			"^message:weight_symbol_buOnST:buOnST^" + 
			"^message:weight_shortcut_bushel_Onion_Sets,_Top:o^" + 

			"^message:weight_desc_bushel_Onion_Sets,_Bottom:bushel Onion Sets, Bottom^" + 
			"^message:weight_symbol_buOnSB:buOnSB^" + 
			"^message:weight_shortcut_bushel_Onion_Sets,_Bottom:o^" + 

			"^message:weight_desc_bushel_Orchard_Grass_Seed:bushel Orchard Grass Seed^" + 
			"^message:weight_symbol_buOGS:buOGS^" + 
			"^message:weight_shortcut_bushel_Orchard_Grass_Seed:o^" + 

			"^message:weight_desc_bushel_Osage_Orange_Seed:bushel Osage Orange Seed^" + 
			"^message:weight_symbol_buOOS:buOOS^" + 
			"^message:weight_shortcut_bushel_Osage_Orange_Seed:o^" + 

			"^message:weight_desc_bushel_Parsnips:bushel Parsnips^" + 
			"^message:weight_symbol_buPsps:buPsps^" + 
			"^message:weight_shortcut_bushel_Parsnips:p^" + 

			"^message:weight_desc_bushel_Peaches,_Dried:bushel Peaches, Dried^" + 
			"^message:weight_symbol_buPchD:buPchD^" + 
			"^message:weight_shortcut_bushel_Peaches,_Dried:p^" + 

			"^message:weight_desc_bushel_Peanuts,_Green:bushel Peanuts, Green^" + 
			"^message:weight_symbol_buPnGr:buPnGr^" + 
			"^message:weight_shortcut_bushel_Peanuts,_Green:p^" + 

			"^message:weight_desc_bushel_Pears:bushel Pears^" + 
			"^message:weight_symbol_buPrs:buPrs^" + 
			"^message:weight_shortcut_bushel_Pears:p^" + 

			"^message:weight_desc_bushel_Peas,_Dried:bushel Peas, Dried^" + 
			"^message:weight_symbol_buPsDr:buPsDr^" + 
			"^message:weight_shortcut_bushel_Peas,_Dried:p^" + 

			"^message:weight_desc_bushel_Peas,_Green_in_pod:bushel Peas, Green in pod^" + 
			"^message:weight_symbol_buPsGr:buPsGr^" + 
			"^message:weight_shortcut_bushel_Peas,_Green_in_pod:p^" + 

			"^message:weight_desc_bushel_Popcorn,_in_the_ear:bushel Popcorn, in the ear^" + 
			"^message:weight_symbol_buPcnE:buPcnE^" + 
			"^message:weight_shortcut_bushel_Popcorn,_in_the_ear:p^" + 

			"^message:weight_desc_bushel_Popcorn,_shelled:bushel Popcorn, shelled^" + 
			"^message:weight_symbol_buPcnS:buPcnS^" + 
			"^message:weight_shortcut_bushel_Popcorn,_shelled:p^" + 

			"^message:weight_desc_bushel_Potatoes,_Irish:bushel Potatoes, Irish^" + 
			"^message:weight_symbol_buPoIR:buPoIR^" + 
			"^message:weight_shortcut_bushel_Potatoes,_Irish:p^" + 

			"^message:weight_desc_bushel_Potatoes,_Sweet:bushel Potatoes, Sweet^" + 
			"^message:weight_symbol_buPosw:buPosw^" + 
			"^message:weight_shortcut_bushel_Potatoes,_Sweet:p^" + 

			"^message:weight_desc_bushel_Quinces:bushel Quinces^" + 
			"^message:weight_symbol_buQnc:buQnc^" + 
			"^message:weight_shortcut_bushel_Quinces:q^" + 

			"^message:weight_desc_bushel_Rape_Seed:bushel Rape Seed^" + 
			"^message:weight_symbol_buRSd:buRSd^" + 
			"^message:weight_shortcut_bushel_Rape_Seed:r^" + 

			"^message:weight_desc_bushel_Red_Top_Seed:bushel Red Top Seed^" + 
			"^message:weight_symbol_buReTS:buReTS^" + 
			"^message:weight_shortcut_bushel_Red_Top_Seed:r^" + 

			"^message:weight_desc_bushel_Rough_Rice:bushel Rough Rice^" + 
			"^message:weight_symbol_buRgRc:buRgRc^" + 
			"^message:weight_shortcut_bushel_Rough_Rice:r^" + 

			"^message:weight_desc_bushel_Rutabagas:bushel Rutabagas^" + 
			"^message:weight_symbol_buRtbg:buRtbg^" + 
			"^message:weight_shortcut_bushel_Rutabagas:r^" + 

			"^message:weight_desc_bushel_Rye:bushel Rye^" + 
			"^message:weight_symbol_buRy:buRy^" + 
			"^message:weight_shortcut_bushel_Rye:r^" + 

			"^message:weight_desc_bushel_Rye_Meal:bushel Rye Meal^" + 
			"^message:weight_symbol_buRyMl:buRyMl^" + 
			"^message:weight_shortcut_bushel_Rye_Meal:r^" + 

			"^message:weight_desc_bushel_Shorts:bushel Shorts^" + 
			"^message:weight_symbol_buShts:buShts^" + 
			"^message:weight_shortcut_bushel_Shorts:s^" + 

			"^message:weight_desc_bushel_Sorghum_Seed:bushel Sorghum Seed^" + 
			"^message:weight_symbol_buSoSd:buSoSd^" + 
			"^message:weight_shortcut_bushel_Sorghum_Seed:s^" + 

			"^message:weight_desc_bushel_Spelt:bushel Spelt^" + 
			"^message:weight_symbol_buSplt:buSplt^" + 
			"^message:weight_shortcut_bushel_Spelt:s^" + 

			"^message:weight_desc_bushel_Spinach:bushel Spinach^" + 
			"^message:weight_symbol_buSpin:buSpin^" + 
			"^message:weight_shortcut_bushel_Spinach:s^" + 

			"^message:weight_desc_bushel_Sweet_Clover_Seed_Unhulled:bushel Sweet Clover Seed Unhulled^" + 
			"^message:weight_symbol_buSClS:buSClS^" + 
			"^message:weight_shortcut_bushel_Sweet_Clover_Seed_Unhulled:s^" + 

			"^message:weight_desc_bushel_Timothy_Seed:bushel Timothy Seed^" + 
			"^message:weight_symbol_buTiSd:buTiSd^" + 
			"^message:weight_shortcut_bushel_Timothy_Seed:t^" + 

			"^message:weight_desc_bushel_Tomatoes:bushel Tomatoes^" + 
			"^message:weight_symbol_buTom:buTom^" + 
			"^message:weight_shortcut_bushel_Tomatoes:t^" + 

			"^message:weight_desc_bushel_Turnips:bushel Turnips^" + 
			"^message:weight_symbol_buTrnp:buTrnp^" + 
			"^message:weight_shortcut_bushel_Turnips:t^" + 

			"^message:weight_desc_bushel_Walnuts:bushel Walnuts^" + 
			"^message:weight_symbol_buWnts:buWnts^" + 
			"^message:weight_shortcut_bushel_Walnuts:w^" + 

			"^message:weight_desc_bushel__Wheat:bushel  Wheat^" + 
			"^message:weight_symbol_buWht:buWht^" + 
			"^message:weight_shortcut_bushel__Wheat:w^" + 

			
			
			// Volume

			"^message:volume_desc_fluid_ounce:fluid ounce^" + 
			"^message:volume_symbol_fl_oz:fl oz^" + 
			"^message:volume_shortcut_fluid_ounce:f^" + 

			"^message:volume_desc_pint:pint^" + 
			"^message:volume_symbol_pt:pt^" + 
			"^message:volume_shortcut_pint:p^" + 

			"^message:volume_desc_quart:quart^" + 
			"^message:volume_symbol_qt:qt^" + 
			"^message:volume_shortcut_quart:q^" + 

			"^message:volume_desc_gallon:gallon^" + 
			"^message:volume_symbol_gal:gal^" + 
			"^message:volume_shortcut_gallon:g^" + 

			"^message:volume_desc_cubic_inch:cubic inch^" + 
			"^message:volume_symbol_cu_in:cu in^" + 
			"^message:volume_shortcut_cubic_inch:c^" + 

			"^message:volume_desc_cubic_feet:cubic feet^" + 
			"^message:volume_symbol_cu_ft:cu ft^" + 
			"^message:volume_shortcut_cubic_feet:c^" + 

			"^message:volume_desc_cubic_yard:cubic yard^" + 
			"^message:volume_symbol_cu_yd:cu yd^" + 
			"^message:volume_shortcut_cubic_yard:c^" + 

			"^message:volume_desc_microliter:microliter^" + 
			"^message:volume_symbol_µL:µL^" + 
			"^message:volume_shortcut_microliter:m^" + 

			"^message:volume_desc_milliliter:milliliter^" + 
			"^message:volume_symbol_mL:mL^" + 
			"^message:volume_shortcut_milliliter:m^" + 

			"^message:volume_desc_centiliter:centiliter^" + 
			"^message:volume_symbol_cL:cL^" + 
			"^message:volume_shortcut_centiliter:c^" + 

			"^message:volume_desc_deciliter:deciliter^" + 
			"^message:volume_symbol_dL:dL^" + 
			"^message:volume_shortcut_deciliter:d^" + 

			"^message:volume_desc_liter:liter^" + 
			"^message:volume_symbol_L:L^" + 
			"^message:volume_shortcut_liter:l^" + 

			"^message:volume_desc_hectoliter:hectoliter^" + 
			"^message:volume_symbol_hL:hL^" + 
			"^message:volume_shortcut_hectoliter:h^" + 

			"^message:volume_desc_cubic_meter:cubic meter^" + 
			"^message:volume_symbol_cu_m:cu m^" + 
			"^message:volume_shortcut_cubic_meter:c^" + 

			"^message:volume_desc_acre-foot:acre-foot^" + 
			"^message:volume_symbol_ac_ft:ac ft^" + 
			"^message:volume_shortcut_acre-foot:a^" + 

			"^message:volume_desc_acre-inch:acre-inch^" + 
			"^message:volume_symbol_ac_in:ac in^" + 
			"^message:volume_shortcut_acre-inch:a^" + 

			"^message:volume_desc_bushel_volume:bushel (volume)^" + 
			"^message:volume_symbol_bu-v:bu-v^" + 
			"^message:volume_shortcut_bushel_volume:b^" + 

			"^message:volume_desc_box_citrus:box (citrus)^" + 
			"^message:volume_symbol_box:box^" + 
			"^message:volume_shortcut_box_citrus:b^" + 

			"^message:volume_desc_carton_citrus:carton (citrus)^" + 
			"^message:volume_symbol_ctn:ctn^" + 
			"^message:volume_shortcut_carton_citrus:c^" + 

			"^message:volume_desc_CCF:CCF^" + 
			"^message:volume_symbol_ccf:ccf^" + 
			"^message:volume_shortcut_CCF:C^" + 

			"^message:volume_desc_cord:cord^" + 
			"^message:volume_symbol_cord:cord^" + 
			"^message:volume_shortcut_cord:c^" + 

			"^message:volume_desc_drop:drop^" + 
			"^message:volume_symbol_dr:dr^" + 
			"^message:volume_shortcut_drop:d^" + 

			"^message:volume_desc_immi:immi^" + 
			"^message:volume_symbol_immi:immi^" + 
			"^message:volume_shortcut_immi:i^" + 

			"^message:volume_desc_mil_cubic_feet:mil cubic feet^" + 
			"^message:volume_symbol_Mcf:Mcf^" + 
			"^message:volume_shortcut_mil_cubic_feet:m^" + 

			"^message:volume_desc_mud_Dutch:mud (Dutch)^" + 
			"^message:volume_symbol_mud:mud^" + 
			"^message:volume_shortcut_mud_Dutch:m^" + 

			"^message:volume_desc_peck_US:peck US^" + 
			"^message:volume_symbol_peckUS:peckUS^" + 
			"^message:volume_shortcut_peck_US:p^" + 

			"^message:volume_desc_peck_Imperial:peck Imperial^" + 
			"^message:volume_symbol_peck-i:peck-i^" + 
			"^message:volume_shortcut_peck_Imperial:p^" + 

			"^message:volume_desc_perch_stone:perch (stone)^" + 
			"^message:volume_symbol_perch:perch^" + 
			"^message:volume_shortcut_perch_stone:p^" + 

			"^message:volume_desc_pot_Jersey_Islands:pot (Jersey Islands)^" + 
			"^message:volume_symbol_potJSY:potJSY^" + 
			"^message:volume_shortcut_pot_Jersey_Islands:p^" + 

			"^message:volume_desc_Cup_US_customary:Cup (US customary)^" + 
			"^message:volume_symbol_cup:cup^" + 
			"^message:volume_shortcut_Cup_US_customary:c^" + 

			"^message:volume_desc_tablespoon_US_Customary:tablespoon (US Customary)^" + 
			"^message:volume_symbol_tbsp:tbsp^" + 
			"^message:volume_shortcut_tablespoon_US_Customary:t^" + 

			"^message:volume_desc_teaspoon_US_Customary:teaspoon (US Customary)^" + 
			"^message:volume_symbol_tsp:tsp^" + 
			"^message:volume_shortcut_teaspoon_US_Customary:t^" + 

			"^message:volume_desc_cup_US_legal:cup (US legal)^" + 
			"^message:volume_symbol_cupUSL:cupUSL^" + 
			"^message:volume_shortcut_cup_US_legal:c^" + 

			"^message:volume_desc_tablespoon_US_Legal:tablespoon (US Legal)^" + 
			"^message:volume_symbol_tbsp-L:tbsp-L^" + 
			"^message:volume_shortcut_tablespoon_US_Legal:t^" + 

			"^message:volume_desc_teaspoon_US_Legal:teaspoon (US Legal)^" + 
			"^message:volume_symbol_tspUSL:tspUSL^" + 
			"^message:volume_shortcut_teaspoon_US_Legal:t^" + 

			"^message:volume_desc_tablespoon_Australian:tablespoon (Australian)^" + 
			"^message:volume_symbol_tbspAU:tbspAU^" + 
			"^message:volume_shortcut_tablespoon_Australian:t^" + 

			"^message:volume_desc_pint_Imperial:pint (Imperial)^" + 
			"^message:volume_symbol_pt-Imp:pt-Imp^" + 
			"^message:volume_shortcut_pint_Imperial:p^" + 

			"^message:volume_desc_quart_Imperial:quart (Imperial)^" + 
			"^message:volume_symbol_qt-Imp:qt-Imp^" + 
			"^message:volume_shortcut_quart_Imperial:q^" + 

			"^message:volume_desc_gallon_Imperial:gallon (Imperial)^" + 
			"^message:volume_symbol_gl-Imp:gl-Imp^" + 
			"^message:volume_shortcut_gallon_Imperial:g^" + 

			"^message:volume_desc_dry_pint:dry pint^" + 
			"^message:volume_symbol_pt-d:pt-d^" + 
			"^message:volume_shortcut_dry_pint:d^" + 

			"^message:volume_desc_dry_quart:dry quart^" + 
			"^message:volume_symbol_qt-d:qt-d^" + 
			"^message:volume_shortcut_dry_quart:d^" + 

			"^message:volume_desc_dry_gallon:dry gallon^" + 
			"^message:volume_symbol_gal-d:gal-d^" + 
			"^message:volume_shortcut_dry_gallon:d^" + 

			"^message:volume_desc_board_foot:board foot^" + 
			"^message:volume_symbol_bd_ft:bd ft^" + 
			"^message:volume_shortcut_board_foot:b^" + 

			"^message:volume_desc_Mil_Board_Feet:Mil Board Feet^" + 
			"^message:volume_symbol_MBF:MBF^" + 
			"^message:volume_shortcut_Mil_Board_Feet:M^" + 

			"^message:volume_desc_million_board_feet:million board feet^" + 
			"^message:volume_symbol_MMBF:MMBF^" + 
			"^message:volume_shortcut_million_board_feet:m^" + 

			"^message:volume_desc_barrel:barrel^" + 
			"^message:volume_symbol_bbk:bbk^" + 
			"^message:volume_shortcut_barrel:b^" + 

			"^message:volume_desc_drum:drum^" + 
			"^message:volume_symbol_drum:drum^" + 
			"^message:volume_shortcut_drum:d^" + 

			"^message:volume_desc_mil_stock_barrels:mil stock barrels^" + 
			"^message:volume_symbol_Mstb:Mstb^" + 
			"^message:volume_shortcut_mil_stock_barrels:m^" + 

			"^message:volume_desc_megabarrel:megabarrel^" + 
			"^message:volume_symbol_Mbbl:Mbbl^" + 
			"^message:volume_shortcut_megabarrel:m^" + 

			"^message:volume_desc_barrel_beer_US:barrel (beer) US^" + 
			"^message:volume_symbol_bblbUS:bblbUS^" + 
			"^message:volume_shortcut_barrel_beer_US:b^" + 

			"^message:volume_desc_barrel_beer_UK:barrel (beer) UK^" + 
			"^message:volume_symbol_bblbUK:bblbUK^" + 
			"^message:volume_shortcut_barrel_beer_UK:b^" + 

			"^message:volume_desc_barrel_bourdeaux_type:barrel (bourdeaux type)^" + 
			"^message:volume_symbol_bblBDX:bblBDX^" + 
			"^message:volume_shortcut_barrel_bourdeaux_type:b^" + 

			"^message:volume_desc_barrel_Cognac_type:barrel (Cognac type)^" + 
			"^message:volume_symbol_bblCGC:bblCGC^" + 
			"^message:volume_shortcut_barrel_Cognac_type:c^" + 

			"^message:volume_desc_barrel_wine:barrel (wine)^" + 
			"^message:volume_symbol_bblwin:bblwin^" + 
			"^message:volume_shortcut_barrel_wine:w^" + 

			"^message:volume_desc_barrel_spirits:barrel (spirits)^" + 
			"^message:volume_symbol_bblspt:bblspt^" + 
			"^message:volume_shortcut_barrel_spirits:s^" + 

			"^message:volume_desc_Barrel_Bulk:Barrel Bulk^" + 
			"^message:volume_symbol_bblblk:bblblk^" + 
			"^message:volume_shortcut_Barrel_Bulk:B^" + 

			"^message:volume_desc_Freight_Ton:Freight Ton^" + 
			"^message:volume_symbol_FrTn:FrTn^" + 
			"^message:volume_shortcut_Freight_Ton:F^" + 

			"^message:volume_desc_British_shipping_ton:British shipping ton^" + 
			"^message:volume_symbol_BFT:BFT^" + 
			"^message:volume_shortcut_British_shipping_ton:B^" + 

			"^message:volume_desc_Register_Ton:Register Ton^" + 
			"^message:volume_symbol_RT:RT^" + 
			"^message:volume_shortcut_Register_Ton:R^" + 

			"^message:volume_desc_Twenty_Foot_Equivalent_Unit:Twenty Foot Equivalent Unit^" + 
			"^message:volume_symbol_TEU:TEU^" + 
			"^message:volume_shortcut_Twenty_Foot_Equivalent_Unit:T^" + 

			"^message:volume_desc_TEU_half_height:TEU half height^" + 
			"^message:volume_symbol_TEUhlf:TEUhlf^" + 
			"^message:volume_shortcut_TEU_half_height:T^" + 

			"^message:volume_desc_TEU_High_Cube:TEU High Cube^" + 
			"^message:volume_symbol_TEUhgh:TEUhgh^" + 
			"^message:volume_shortcut_TEU_High_Cube:T^" + 

			"^message:volume_desc_forty-foot_equivalent:forty-foot equivalent^" + 
			"^message:volume_symbol_FEU:FEU^" + 
			"^message:volume_shortcut_forty-foot_equivalent:f^" + 

			"^message:volume_desc_sai:sai^" + 
			"^message:volume_symbol_sai:sai^" + 
			"^message:volume_shortcut_sai:s^" + 

			"^message:volume_desc_shaku_volume:shaku (volume)^" + 
			"^message:volume_symbol_shak-v:shak-v^" + 
			"^message:volume_shortcut_shaku_volume:s^" + 

			"^message:volume_desc_go_volume:go (volume)^" + 
			"^message:volume_symbol_go-v:go-v^" + 
			"^message:volume_shortcut_go_volume:g^" + 

			"^message:volume_desc_sho:sho^" + 
			"^message:volume_symbol_sho:sho^" + 
			"^message:volume_shortcut_sho:s^" + 

			"^message:volume_desc_to:to^" + 
			"^message:volume_symbol_to:to^" + 
			"^message:volume_shortcut_to:t^" + 

			"^message:volume_desc_koku:koku^" + 
			"^message:volume_symbol_koku:koku^" + 
			"^message:volume_shortcut_koku:k^" + 

			"^message:volume_desc_pau:pau^" + 
			"^message:volume_symbol_pau:pau^" + 
			"^message:volume_shortcut_pau:p^" + 

			"^message:volume_desc_cupak:cupak^" + 
			"^message:volume_symbol_cupak:cupak^" + 
			"^message:volume_shortcut_cupak:c^" + 

			"^message:volume_desc_gantang:gantang^" + 
			"^message:volume_symbol_gantng:gantng^" + 
			"^message:volume_shortcut_gantang:g^" + 

			"^message:volume_desc_leng:leng^" + 
			"^message:volume_symbol_leng:leng^" + 
			"^message:volume_shortcut_leng:l^" + 

			
			
			// Area

			"^message:area_desc_square_inch:square inch^" + 
			"^message:area_symbol_sq_in:sq in^" + 
			"^message:area_shortcut_square_inch:s^" + 

			"^message:area_desc_square_foot:square foot^" + 
			"^message:area_symbol_sq_ft:sq ft^" + 
			"^message:area_shortcut_square_foot:s^" + 

			"^message:area_desc_square_yard:square yard^" + 
			"^message:area_symbol_sq_yd:sq yd^" + 
			"^message:area_shortcut_square_yard:s^" + 

			"^message:area_desc_acre:acre^" + 
			"^message:area_symbol_ac:ac^" + 
			"^message:area_shortcut_acre:a^" + 

			"^message:area_desc_square_mile:square mile^" + 
			"^message:area_symbol_sq_mil:sq mil^" + 
			"^message:area_shortcut_square_mile:s^" + 

			"^message:area_desc_square_centimeter:square centimeter^" + 
			"^message:area_symbol_sq_cm:sq cm^" + 
			"^message:area_shortcut_square_centimeter:s^" + 

			"^message:area_desc_square_meter:square meter^" + 
			"^message:area_symbol_sq_m:sq m^" + 
			"^message:area_shortcut_square_meter:s^" + 

			"^message:area_desc_are:are^" + 
			"^message:area_symbol_are:are^" + 
			"^message:area_shortcut_are:a^" + 

			"^message:area_desc_hectare:hectare^" + 
			"^message:area_symbol_ha:ha^" + 
			"^message:area_shortcut_hectare:h^" + 

			"^message:area_desc_square_kilometer:square kilometer^" + 
			"^message:area_symbol_sq_km:sq km^" + 
			"^message:area_shortcut_square_kilometer:s^" + 

			"^message:area_desc_Us_Survey_Acre:Us Survey Acre^" + 
			"^message:area_symbol_ac-svy:ac-svy^" + 
			"^message:area_shortcut_Us_Survey_Acre:U^" + 

			"^message:area_desc_Builder's_Acre:Builder's Acre^" + 
			"^message:area_symbol_ac-bld:ac-bld^" + 
			"^message:area_shortcut_Builder's_Acre:B^" + 

			"^message:area_desc_lane_meter:lane meter^" + 
			"^message:area_symbol_ln_m:ln m^" + 
			"^message:area_shortcut_lane_meter:l^" + 

			"^message:area_desc_square_metric_foot:square metric foot^" + 
			"^message:area_symbol_sq_mft:sq mft^" + 
			"^message:area_shortcut_square_metric_foot:s^" + 

			"^message:area_desc_mal_Norwegian:mal (Norwegian)^" + 
			"^message:area_symbol_mal:mal^" + 
			"^message:area_shortcut_mal_Norwegian:m^" + 

			"^message:area_desc_square:square^" + 
			"^message:area_symbol_square:square^" + 
			"^message:area_shortcut_square:s^" + 

			"^message:area_desc_bundle-3:bundle-3^" + 
			"^message:area_symbol_bdl3:bdl3^" + 
			"^message:area_shortcut_bundle-3:b^" + 

			"^message:area_desc_bundle-4:bundle-4^" + 
			"^message:area_symbol_bdl4:bdl4^" + 
			"^message:area_shortcut_bundle-4:b^" + 

			"^message:area_desc_bundle-5:bundle-5^" + 
			"^message:area_symbol_bdl5:bdl5^" + 
			"^message:area_shortcut_bundle-5:b^" + 

			"^message:area_desc_carreau:carreau^" + 
			"^message:area_symbol_carr:carr^" + 
			"^message:area_shortcut_carreau:c^" + 

			"^message:area_desc_cuerda_PR:cuerda (PR)^" + 
			"^message:area_symbol_cuerda:cuerda^" + 
			"^message:area_shortcut_cuerda_PR:c^" + 

			"^message:area_desc_square_arpent:square arpent^" + 
			"^message:area_symbol_sq_arp:sq arp^" + 
			"^message:area_shortcut_square_arpent:s^" + 

			"^message:area_desc_donum:donum^" + 
			"^message:area_symbol_donum:donum^" + 
			"^message:area_shortcut_donum:d^" + 

			"^message:area_desc_dunum_Iraq:dunum (Iraq)^" + 
			"^message:area_symbol_dunmIQ:dunmIQ^" + 
			"^message:area_shortcut_dunum_Iraq:d^" + 

			"^message:area_desc_dhurki:dhurki^" + 
			"^message:area_symbol_dhurki:dhurki^" + 
			"^message:area_shortcut_dhurki:d^" + 

			"^message:area_desc_dhur:dhur^" + 
			"^message:area_symbol_dhur:dhur^" + 
			"^message:area_shortcut_dhur:d^" + 

			"^message:area_desc_khata:khata^" + 
			"^message:area_symbol_khata:khata^" + 
			"^message:area_shortcut_khata:k^" + 

			"^message:area_desc_bigha:bigha^" + 
			"^message:area_symbol_bigha:bigha^" + 
			"^message:area_shortcut_bigha:b^" + 

			"^message:area_desc_cawney:cawney^" + 
			"^message:area_symbol_cawney:cawney^" + 
			"^message:area_shortcut_cawney:c^" + 

			"^message:area_desc_decimal:decimal^" + 
			"^message:area_symbol_deciml:deciml^" + 
			"^message:area_shortcut_decimal:d^" + 

			"^message:area_desc_ground:ground^" + 
			"^message:area_symbol_grnd:grnd^" + 
			"^message:area_shortcut_ground:g^" + 

			"^message:area_desc_guntha:guntha^" + 
			"^message:area_symbol_guntha:guntha^" + 
			"^message:area_shortcut_guntha:g^" + 

			"^message:area_desc_kanal:kanal^" + 
			"^message:area_symbol_kanal:kanal^" + 
			"^message:area_shortcut_kanal:k^" + 

			"^message:area_desc_marla:marla^" + 
			"^message:area_symbol_marla:marla^" + 
			"^message:area_shortcut_marla:m^" + 

			"^message:area_desc_cong:cong^" + 
			"^message:area_symbol_cong:cong^" + 
			"^message:area_shortcut_cong:c^" + 

			"^message:area_desc_depa_area:depa (area)^" + 
			"^message:area_symbol_depa-a:depa-a^" + 
			"^message:area_shortcut_depa_area:d^" + 

			"^message:area_desc_langdo:langdo^" + 
			"^message:area_symbol_langdo:langdo^" + 
			"^message:area_shortcut_langdo:l^" + 

			"^message:area_desc_ngarn:ngarn^" + 
			"^message:area_symbol_ngarn:ngarn^" + 
			"^message:area_shortcut_ngarn:n^" + 

			"^message:area_desc_perch_Sri_Lanka:perch (Sri Lanka)^" + 
			"^message:area_symbol_prchLK:prchLK^" + 
			"^message:area_shortcut_perch_Sri_Lanka:p^" + 

			"^message:area_desc_pyong:pyong^" + 
			"^message:area_symbol_pyong:pyong^" + 
			"^message:area_shortcut_pyong:p^" + 

			"^message:area_desc_rai:rai^" + 
			"^message:area_symbol_rai:rai^" + 
			"^message:area_shortcut_rai:r^" + 

			"^message:area_desc_talangwah:talangwah^" + 
			"^message:area_symbol_tw:tw^" + 
			"^message:area_shortcut_talangwah:t^" + 

			"^message:area_desc_relung:relung^" + 
			"^message:area_symbol_relung:relung^" + 
			"^message:area_shortcut_relung:r^" + 

			"^message:area_desc_daam:daam^" + 
			"^message:area_symbol_daamNP:daamNP^" + 
			"^message:area_shortcut_daam:d^" + 

			"^message:area_desc_paisa:paisa^" + 
			"^message:area_symbol_paisNP:paisNP^" + 
			"^message:area_shortcut_paisa:p^" + 

			"^message:area_desc_dhurNP:dhur^" + 
			"^message:area_symbol_dhurNP:dhurNP^" + 
			"^message:area_shortcut_dhurNP:d^" + 

			"^message:area_desc_aana:aana^" + 
			"^message:area_symbol_aanaNP:aanaNP^" + 
			"^message:area_shortcut_aana:a^" + 

			"^message:area_desc_kattha:kattha^" + 
			"^message:area_symbol_kattNP:kattNP^" + 
			"^message:area_shortcut_kattha:k^" + 

			"^message:area_desc_ropani:ropani^" + 
			"^message:area_symbol_ropaNP:ropaNP^" + 
			"^message:area_shortcut_ropani:r^" + 

			"^message:area_desc_bighaNP:bigha^" + 
			"^message:area_symbol_bighNP:bighNP^" + 
			"^message:area_shortcut_bighaNP:b^" + 

			"^message:area_desc_millikattha:millikattha^" + 
			"^message:area_symbol_MkatNP:MkatNP^" + 
			"^message:area_shortcut_millikattha:m^" + 

			"^message:area_desc_go_area:go (area)^" + 
			"^message:area_symbol_go-a:go-a^" + 
			"^message:area_shortcut_go_area:g^" + 

			"^message:area_desc_tatami:tatami^" + 
			"^message:area_symbol_tatami:tatami^" + 
			"^message:area_shortcut_tatami:t^" + 

			"^message:area_desc_tsubo:tsubo^" + 
			"^message:area_symbol_tsubo:tsubo^" + 
			"^message:area_shortcut_tsubo:t^" + 

			"^message:area_desc_se:se^" + 
			"^message:area_symbol_se:se^" + 
			"^message:area_shortcut_se:s^" + 

			"^message:area_desc_tan:tan^" + 
			"^message:area_symbol_tan:tan^" + 
			"^message:area_shortcut_tan:t^" + 

			"^message:area_desc_cho_area:cho (area)^" + 
			"^message:area_symbol_cho-a:cho-a^" + 
			"^message:area_shortcut_cho_area:c^" + 

			"^message:area_desc_hao_area:hao (area)^" + 
			"^message:area_symbol_hao-a:hao-a^" + 
			"^message:area_shortcut_hao_area:h^" + 

			"^message:area_desc_li_area:li (area)^" + 
			"^message:area_symbol_li-a:li-a^" + 
			"^message:area_shortcut_li_area:l^" + 

			"^message:area_desc_fen_area:fen (area)^" + 
			"^message:area_symbol_fen-a:fen-a^" + 
			"^message:area_shortcut_fen_area:f^" + 

			"^message:area_desc_mu:mu^" + 
			"^message:area_symbol_mu:mu^" + 
			"^message:area_shortcut_mu:m^" + 

			"^message:area_desc_qing:qing^" + 
			"^message:area_symbol_qing:qing^" + 
			"^message:area_shortcut_qing:q^" + 

			"^message:area_desc_fang_cun:fang cun^" + 
			"^message:area_symbol_f_cun:f cun^" + 
			"^message:area_shortcut_fang_cun:f^" + 

			"^message:area_desc_fang_chi:fang chi^" + 
			"^message:area_symbol_f_chi:f chi^" + 
			"^message:area_shortcut_fang_chi:f^" + 

			"^message:area_desc_fang_zhang:fang zhang^" + 
			"^message:area_symbol_f_zhan:f zhan^" + 
			"^message:area_shortcut_fang_zhang:f^" + 

			
			
			// Length

			"^message:length_desc_inch:inch^" + 
			"^message:length_symbol_in:in^" + 
			"^message:length_shortcut_inch:i^" + 

			"^message:length_desc_foot:foot^" + 
			"^message:length_symbol_ft:ft^" + 
			"^message:length_shortcut_foot:f^" + 

			"^message:length_desc_yard:yard^" + 
			"^message:length_symbol_yd:yd^" + 
			"^message:length_shortcut_yard:y^" + 

			"^message:length_desc_mile:mile^" + 
			"^message:length_symbol_mi:mi^" + 
			"^message:length_shortcut_mile:m^" + 

			"^message:length_desc_millimeter:millimeter^" + 
			"^message:length_symbol_mm:mm^" + 
			"^message:length_shortcut_millimeter:m^" + 

			"^message:length_desc_centimeter:centimeter^" + 
			"^message:length_symbol_cm:cm^" + 
			"^message:length_shortcut_centimeter:c^" + 

			"^message:length_desc_decimeter:decimeter^" + 
			"^message:length_symbol_dm:dm^" + 
			"^message:length_shortcut_decimeter:d^" + 

			"^message:length_desc_meter:meter^" + 
			"^message:length_symbol_m:m^" + 
			"^message:length_shortcut_meter:m^" + 

			"^message:length_desc_kilometer:kilometer^" + 
			"^message:length_symbol_km:km^" + 
			"^message:length_shortcut_kilometer:k^" + 

			"^message:length_desc_mil:mil^" + 
			"^message:length_symbol_mlinch:mlinch^" + 
			"^message:length_shortcut_mil:m^" + 

			"^message:length_desc_hand:hand^" + 
			"^message:length_symbol_hand:hand^" + 
			"^message:length_shortcut_hand:h^" + 

			"^message:length_desc_metric_foot:metric foot^" + 
			"^message:length_symbol_mft:mft^" + 
			"^message:length_shortcut_metric_foot:m^" + 

			"^message:length_desc_fathom:fathom^" + 
			"^message:length_symbol_fath:fath^" + 
			"^message:length_shortcut_fathom:f^" + 

			"^message:length_desc_rod:rod^" + 
			"^message:length_symbol_rod:rod^" + 
			"^message:length_shortcut_rod:r^" + 

			"^message:length_desc_cable_UK:cable UK^" + 
			"^message:length_symbol_cbl_UK:cbl UK^" + 
			"^message:length_shortcut_cable_UK:c^" + 

			"^message:length_desc_cable-metric:cable-metric^" + 
			"^message:length_symbol_cbl-m:cbl-m^" + 
			"^message:length_shortcut_cable-metric:c^" + 

			"^message:length_desc_cable:cable^" + 
			"^message:length_symbol_cbl:cbl^" + 
			"^message:length_shortcut_cable:c^" + 

			"^message:length_desc_furlong:furlong^" + 
			"^message:length_symbol_flng:flng^" + 
			"^message:length_shortcut_furlong:f^" + 

			"^message:length_desc_league:league^" + 
			"^message:length_symbol_lg:lg^" + 
			"^message:length_shortcut_league:l^" + 

			"^message:length_desc_nautical_mile:nautical mile^" + 
			"^message:length_symbol_milNau:milNau^" + 
			"^message:length_shortcut_nautical_mile:n^" + 

			"^message:length_desc_nautical_mile_Admiralty:nautical mile (Admiralty)^" + 
			"^message:length_symbol_miNAdm:miNAdm^" + 
			"^message:length_shortcut_nautical_mile_Admiralty:n^" + 

			"^message:length_desc_nautical_mile_US_traditional:nautical mile (US traditional)^" + 
			"^message:length_symbol_miNUSt:miNUSt^" + 
			"^message:length_shortcut_nautical_mile_US_traditional:n^" + 

			"^message:length_desc_cut-linen:cut-linen^" + 
			"^message:length_symbol_cut-l:cut-l^" + 
			"^message:length_shortcut_cut-linen:c^" + 

			"^message:length_desc_cut-wool:cut-wool^" + 
			"^message:length_symbol_cut-w:cut-w^" + 
			"^message:length_shortcut_cut-wool:c^" + 

			"^message:length_desc_cut-cotton:cut-cotton^" + 
			"^message:length_symbol_cut-c:cut-c^" + 
			"^message:length_shortcut_cut-cotton:c^" + 

			"^message:length_desc_bolt:bolt^" + 
			"^message:length_symbol_bolt:bolt^" + 
			"^message:length_shortcut_bolt:b^" + 

			"^message:length_desc_hank-linen:hank-linen^" + 
			"^message:length_symbol_hk-l:hk-l^" + 
			"^message:length_shortcut_hank-linen:h^" + 

			"^message:length_desc_hank-wool:hank-wool^" + 
			"^message:length_symbol_hk-w:hk-w^" + 
			"^message:length_shortcut_hank-wool:h^" + 

			"^message:length_desc_hank-cotton:hank-cotton^" + 
			"^message:length_symbol_hk-c:hk-c^" + 
			"^message:length_shortcut_hank-cotton:h^" + 

			"^message:length_desc_hank-wool_US:hank-wool US^" + 
			"^message:length_symbol_hk-wUS:hk-wUS^" + 
			"^message:length_shortcut_hank-wool_US:h^" + 

			"^message:length_desc_douzieme:douzieme^" + 
			"^message:length_symbol_douz:douz^" + 
			"^message:length_shortcut_douzieme:d^" + 

			"^message:length_desc_French:French^" + 
			"^message:length_symbol_french:french^" + 
			"^message:length_shortcut_French:F^" + 

			"^message:length_desc_iron:iron^" + 
			"^message:length_symbol_iron:iron^" + 
			"^message:length_shortcut_iron:i^" + 

			"^message:length_desc_line:line^" + 
			"^message:length_symbol_line:line^" + 
			"^message:length_shortcut_line:l^" + 

			"^message:length_desc_ligne:ligne^" + 
			"^message:length_symbol_ligne:ligne^" + 
			"^message:length_shortcut_ligne:l^" + 

			"^message:length_desc_kilofoot:kilofoot^" + 
			"^message:length_symbol_kft:kft^" + 
			"^message:length_shortcut_kilofoot:k^" + 

			"^message:length_desc_South_African_geodetic_foot:South African geodetic foot^" + 
			"^message:length_symbol_SAGft:SAGft^" + 
			"^message:length_shortcut_South_African_geodetic_foot:S^" + 

			"^message:length_desc_Cape_foot:Cape foot^" + 
			"^message:length_symbol_Cf:Cf^" + 
			"^message:length_shortcut_Cape_foot:C^" + 

			"^message:length_desc_Cape_rood:Cape rood^" + 
			"^message:length_symbol_Cr:Cr^" + 
			"^message:length_shortcut_Cape_rood:C^" + 

			"^message:length_desc_mo:mo^" + 
			"^message:length_symbol_mo:mo^" + 
			"^message:length_shortcut_mo:m^" + 

			"^message:length_desc_rin:rin^" + 
			"^message:length_symbol_rin:rin^" + 
			"^message:length_shortcut_rin:r^" + 

			"^message:length_desc_bu:bu^" + 
			"^message:length_symbol_bu-l:bu-l^" + 
			"^message:length_shortcut_bu:b^" + 

			"^message:length_desc_sun:sun^" + 
			"^message:length_symbol_sun:sun^" + 
			"^message:length_shortcut_sun:s^" + 

			"^message:length_desc_shaku:shaku^" + 
			"^message:length_symbol_shaku:shaku^" + 
			"^message:length_shortcut_shaku:s^" + 

			"^message:length_desc_ken:ken^" + 
			"^message:length_symbol_ken:ken^" + 
			"^message:length_shortcut_ken:k^" + 

			"^message:length_desc_jo:jo^" + 
			"^message:length_symbol_jo:jo^" + 
			"^message:length_shortcut_jo:j^" + 

			"^message:length_desc_cho_length:cho (length)^" + 
			"^message:length_symbol_cho-l:cho-l^" + 
			"^message:length_shortcut_cho_length:c^" + 

			"^message:length_desc_ri:ri^" + 
			"^message:length_symbol_ri:ri^" + 
			"^message:length_shortcut_ri:r^" + 

			"^message:length_desc_hao:hao^" + 
			"^message:length_symbol_hao:hao^" + 
			"^message:length_shortcut_hao:h^" + 

			"^message:length_desc_li_small:li (small)^" + 
			"^message:length_symbol_lisml:lisml^" + 
			"^message:length_shortcut_li_small:l^" + 

			"^message:length_desc_fen_length:fen (length)^" + 
			"^message:length_symbol_fen-l:fen-l^" + 
			"^message:length_shortcut_fen_length:f^" + 

			"^message:length_desc_cun:cun^" + 
			"^message:length_symbol_cun:cun^" + 
			"^message:length_shortcut_cun:c^" + 

			"^message:length_desc_chi:chi^" + 
			"^message:length_symbol_chi:chi^" + 
			"^message:length_shortcut_chi:c^" + 

			"^message:length_desc_zhang:zhang^" + 
			"^message:length_symbol_zhang:zhang^" + 
			"^message:length_shortcut_zhang:z^" + 

			"^message:length_desc_yin:yin^" + 
			"^message:length_symbol_yin:yin^" + 
			"^message:length_shortcut_yin:y^" + 

			"^message:length_desc_li_length:li (length)^" + 
			"^message:length_symbol_li-l:li-l^" + 
			"^message:length_shortcut_li_length:l^" + 

			"^message:length_desc_fan:fan^" + 
			"^message:length_symbol_fan:fan^" + 
			"^message:length_shortcut_fan:f^" + 

			"^message:length_desc_tsun:tsun^" + 
			"^message:length_symbol_tsun:tsun^" + 
			"^message:length_shortcut_tsun:t^" + 

			"^message:length_desc_chek:chek^" + 
			"^message:length_symbol_chek:chek^" + 
			"^message:length_shortcut_chek:c^" + 

			"^message:length_desc_chhek:chhek^" + 
			"^message:length_symbol_chhek:chhek^" + 
			"^message:length_shortcut_chhek:c^" + 

			"^message:length_desc_chhun:chhun^" + 
			"^message:length_symbol_chhun:chhun^" + 
			"^message:length_shortcut_chhun:c^" + 

			"^message:length_desc_hasta:hasta^" + 
			"^message:length_symbol_hasta:hasta^" + 
			"^message:length_shortcut_hasta:h^" + 

			"^message:length_desc_depa_length:depa (length)^" + 
			"^message:length_symbol_depa-l:depa-l^" + 
			"^message:length_shortcut_depa_length:d^" + 

			"^message:length_desc_diraa:diraa^" + 
			"^message:length_symbol_diraa:diraa^" + 
			"^message:length_shortcut_diraa:d^" + 

			"^message:length_desc_wah:wah^" + 
			"^message:length_symbol_wah:wah^" + 
			"^message:length_shortcut_wah:w^" + 

			"^message:length_desc_arpent:arpent^" + 
			"^message:length_symbol_arp:arp^" + 
			"^message:length_shortcut_arpent:a^" + 

			
			
			// Energy

			"^message:energy_desc_British_Thermal_Unit:British Thermal Unit^" + 
			"^message:energy_symbol_Btu:Btu^" + 
			"^message:energy_shortcut_British_Thermal_Unit:B^" + 

			"^message:energy_desc_Therm_US:Therm (US)^" + 
			"^message:energy_symbol_ThmUS:ThmUS^" + 
			"^message:energy_shortcut_Therm_US:T^" + 

			"^message:energy_desc_million_Btu:million Btu^" + 
			"^message:energy_symbol_MMBtu:MMBtu^" + 
			"^message:energy_shortcut_million_Btu:m^" + 

			"^message:energy_desc_Watt-hour:Watt-hour^" + 
			"^message:energy_symbol_Whr:Whr^" + 
			"^message:energy_shortcut_Watt-hour:W^" + 

			"^message:energy_desc_kilowatt_hour:kilowatt hour^" + 
			"^message:energy_symbol_kWhr:kWhr^" + 
			"^message:energy_shortcut_kilowatt_hour:k^" + 

			"^message:energy_desc_megawatt_hour:megawatt hour^" + 
			"^message:energy_symbol_mWhr:mWhr^" + 
			"^message:energy_shortcut_megawatt_hour:m^" + 

			"^message:energy_desc_Joules:Joules^" + 
			"^message:energy_symbol_J:J^" + 
			"^message:energy_shortcut_Joules:J^" + 

			"^message:energy_desc_megajoule:megajoule^" + 
			"^message:energy_symbol_MJ:MJ^" + 
			"^message:energy_shortcut_megajoule:m^" + 

			"^message:energy_desc_gigajoule:gigajoule^" + 
			"^message:energy_symbol_GJ:GJ^" + 
			"^message:energy_shortcut_gigajoule:g^" + 

			"^message:energy_desc_calorie:calorie^" + 
			"^message:energy_symbol_cal:cal^" + 
			"^message:energy_shortcut_calorie:c^" + 

			"^message:energy_desc_Celsius_heat_unit:Celsius heat unit^" + 
			"^message:energy_symbol_Chu:Chu^" + 
			"^message:energy_shortcut_Celsius_heat_unit:C^" + 

			"^message:energy_desc_Kilocalorie:Kilocalorie^" + 
			"^message:energy_symbol_kcal:kcal^" + 
			"^message:energy_shortcut_Kilocalorie:K^" + 

			"^message:energy_desc_Therm_int'l:Therm (int'l)^" + 
			"^message:energy_symbol_ThmInt:ThmInt^" + 
			"^message:energy_shortcut_Therm_int'l:T^" + 

			"^message:energy_desc_cubic_foot_of_gas_equivalent:cubic foot of gas equivalent^" + 
			"^message:energy_symbol_cfge:cfge^" + 
			"^message:energy_shortcut_cubic_foot_of_gas_equivalent:c^" + 

			"^message:energy_desc_mill_cubic_feet_of_gas_equivalent:mill cubic feet of gas equivalent^" + 
			"^message:energy_symbol_Mcfge:Mcfge^" + 
			"^message:energy_shortcut_mill_cubic_feet_of_gas_equivalent:m^" + 

			"^message:energy_desc_gallon_gasoline_equivalent:gallon gasoline equivalent^" + 
			"^message:energy_symbol_gge:gge^" + 
			"^message:energy_shortcut_gallon_gasoline_equivalent:g^" + 

			"^message:energy_desc_Barrel_of_Oil_Equivalent:Barrel of Oil Equivalent^" + 
			"^message:energy_symbol_boe:boe^" + 
			"^message:energy_shortcut_Barrel_of_Oil_Equivalent:B^" + 

			"^message:energy_desc_ton_of_oil_equivalent:ton of oil equivalent^" + 
			"^message:energy_symbol_toe:toe^" + 
			"^message:energy_shortcut_ton_of_oil_equivalent:t^" + 

			
			
			// Time

			"^message:time_desc_second:second^" + 
			"^message:time_symbol_s:s^" + 
			"^message:time_shortcut_second:s^" + 

			"^message:time_desc_minute:minute^" + 
			"^message:time_symbol_min:min^" + 
			"^message:time_shortcut_minute:m^" + 

			"^message:time_desc_hour:hour^" + 
			"^message:time_symbol_h:h^" + 
			"^message:time_shortcut_hour:h^" + 

			"^message:time_desc_day:day^" + 
			"^message:time_symbol_d:d^" + 
			"^message:time_shortcut_day:d^" + 

			"^message:time_desc_week:week^" + 
			"^message:time_symbol_wk:wk^" + 
			"^message:time_shortcut_week:w^" + 

			"^message:time_desc_year:year^" + 
			"^message:time_symbol_yr:yr^" + 
			"^message:time_shortcut_year:y^" + 

			"^message:time_desc_decade:decade^" + 
			"^message:time_symbol_dec:dec^" + 
			"^message:time_shortcut_decade:d^" + 

			"^message:time_desc_fortnight:fortnight^" + 
			"^message:time_symbol_ftngt:ftngt^" + 
			"^message:time_shortcut_fortnight:f^" + 

			
			
			// Dimensionless

			"^message:dimless_desc_percent:percent^" + 
			"^message:dimless_symbol_pct:%^" + 
			"^message:dimless_shortcut_percent:p^" + 

			"^message:dimless_desc_unit:unit^" + 
			"^message:dimless_symbol_unt:unt^" + 
			"^message:dimless_shortcut_unit:u^" + 

			"^message:dimless_desc_six-pack:six-pack^" + 
			"^message:dimless_symbol_6pack:6pack^" + 
			"^message:dimless_shortcut_six-pack:s^" + 

			"^message:dimless_desc_dozen:dozen^" + 
			"^message:dimless_symbol_doz:doz^" + 
			"^message:dimless_shortcut_dozen:d^" + 

			"^message:dimless_desc_bakers_dozen:bakers dozen^" + 
			"^message:dimless_symbol_bakdoz:bakdoz^" + 
			"^message:dimless_shortcut_bakers_dozen:b^" + 

			"^message:dimless_desc_score:score^" + 
			"^message:dimless_symbol_score:score^" + 
			"^message:dimless_shortcut_score:s^" + 

			"^message:dimless_desc_case:case^" + 
			"^message:dimless_symbol_case:case^" + 
			"^message:dimless_shortcut_case:c^" + 

			"^message:dimless_desc_schrock:schrock^" + 
			"^message:dimless_symbol_60box:60box^" + 
			"^message:dimless_shortcut_schrock:s^" + 

			"^message:dimless_desc_gross:gross^" + 
			"^message:dimless_symbol_gross:gross^" + 
			"^message:dimless_shortcut_gross:g^" + 

			"^message:dimless_desc_fineness:fineness^" + 
			"^message:dimless_symbol_fine:fine^" + 
			"^message:dimless_shortcut_fineness:f^" + 

			"^message:dimless_desc_tithe:tithe^" + 
			"^message:dimless_symbol_tithe:tithe^" + 
			"^message:dimless_shortcut_tithe:t^" + 

			"^message:dimless_desc_mandel:mandel^" + 
			"^message:dimless_symbol_mandel:mandel^" + 
			"^message:dimless_shortcut_mandel:m^" + 

			"^message:dimless_desc_schock:schock^" + 
			"^message:dimless_symbol_schock:schock^" + 
			"^message:dimless_shortcut_schock:s^" + 

			"^message:dimless_desc_wan:wan^" + 
			"^message:dimless_symbol_wan:wan^" + 
			"^message:dimless_shortcut_wan:w^" + 

			"^message:dimless_desc_lakh:lakh^" + 
			"^message:dimless_symbol_lakh:lakh^" + 
			"^message:dimless_shortcut_lakh:l^" + 

			"^message:dimless_desc_crore:crore^" + 
			"^message:dimless_symbol_crore:crore^" + 
			"^message:dimless_shortcut_crore:c^" + 

			"^message:dimless_desc_yi:yi^" + 
			"^message:dimless_symbol_yi:yi^" + 
			"^message:dimless_shortcut_yi:y^" + 

			"^message:dimless_desc_quire:quire^" + 
			"^message:dimless_symbol_quire:quire^" + 
			"^message:dimless_shortcut_quire:q^" + 

			"^message:dimless_desc_short_ream:short ream^" + 
			"^message:dimless_symbol_ream-s:ream-s^" + 
			"^message:dimless_shortcut_short_ream:s^" + 

			"^message:dimless_desc_ream:ream^" + 
			"^message:dimless_symbol_ream:ream^" + 
			"^message:dimless_shortcut_ream:r^" + 

			"^message:dimless_desc_bundle:bundle^" + 
			"^message:dimless_symbol_bundle:bundle^" + 
			"^message:dimless_shortcut_bundle:b^" + 

			
			
			// Temperature

			"^message:temp_desc_Fahrenheit:Fahrenheit^" + 
			"^message:temp_symbol_F:F^" + 
			"^message:temp_shortcut_Fahrenheit:F^" + 

			"^message:temp_desc_Celsius:Celsius^" + 
			"^message:temp_symbol_C:C^" + 
			"^message:temp_shortcut_Celsius:C^" + 

			"^message:temp_desc_Kelvin:Kelvin^" + 
			"^message:temp_symbol_K:K^" + 
			"^message:temp_shortcut_Kelvin:K^" + 

			"^/view^" + 
			"^/layout^"
		);														
	}

  // Categories
  public static String getMessageLayoutID() { return "UnitDefinitionMessages"; }
  /**
   * Kept outside unitCategories, so getUnitCategoryByID and getDimensionalityCategory never return
   * it, and the setup() pass does not run on it. Its band 1000..2610 lies below every band in the
   * array.
   */
  public static FevUnitCategory currencyUnitCategory = new FevUnitCategory(null, "Currency", 1000, 2610);

  public static ArrayList<FevUnitCategory> getDimensionalityCategories() {
    // A fresh list on each call, in array order, so callers may change it without touching the
    // registry.
    ArrayList<FevUnitCategory> dimensionalityCategories = new ArrayList<FevUnitCategory>();
    for (FevUnitCategory unitCategory: unitCategories) {
      if(unitCategory.isDimensionality()) dimensionalityCategories.add(unitCategory);
    }

    return dimensionalityCategories;
  }

  public static FevUnitCategory getUnitCategoryByID(int unitCategoryID) {
    // The first entry in array order with this ID wins.
    for(FevUnitCategory unitCategory: unitCategories)
      if(unitCategory.getUnitCategoryID()==unitCategoryID) return unitCategory;

    // If Log.fatal returns, the caller gets null and must handle it.
    Log.fatal("Unknown unit categoryID : %d", unitCategoryID);
    return null;
  }

  public static FevUnitCategory getDimensionalityCategory(int dimensionality) {
    // The first entry in array order with this dimension wins. Moving entries around can change
    // which category is returned.
    for(FevUnitCategory unitCategory: unitCategories)
      if(unitCategory.getUnitDimension()==dimensionality) return unitCategory;

    // If Log.fatal returns, the caller gets null.
    Log.fatal("Cannot find category with dimensionality : %d(%s)", dimensionality, FevUnit.getUnitDimensionName(dimensionality));
    return null;
  }

  // Builds the category tree: each entry gets its parent, its name and its first and last unit ID.
  private static void initializeUnitCategories() {
    // Top-level bands are 10000 IDs wide, and the ten-thousands digit picks the root: 1 Weight, 2
    // Volume, 3 Area, 4 Length, 5 Energy, 6 Time, 7 Dimensionless, 8 Temperature. The end ID is
    // the last one in the band, since the next root starts one higher. For example, ID 42500 falls
    // in Length (40000..49999) and in "length Standard Metric" (42000..44999). A child takes its
    // parent by reference, so the parent must be assigned at a lower index first. Otherwise the
    // child would receive null.
    unitCategories[0] = new FevUnitCategory(null, "Weight", 10000, 19999);
    unitCategories[1] = new FevUnitCategory(unitCategories[0], "weight Standard US", 10000,
            11999);
    unitCategories[2] = new FevUnitCategory(unitCategories[0], "weight Standard Metric", 12000,
            14999);
    unitCategories[3] = new FevUnitCategory(unitCategories[0], "weight Other", 15000,
            19999);
    unitCategories[4] = new FevUnitCategory(unitCategories[3], "weight Metric Trade", 15000,
            15099);
    unitCategories[5] = new FevUnitCategory(unitCategories[3], "weight US-UK Traditional", 15100,
            15199);
    unitCategories[6] = new FevUnitCategory(unitCategories[3], "weight Precious Metals and Stones", 15200,
            15299);
    unitCategories[7] = new FevUnitCategory(unitCategories[3], "weight Cement", 15300,
            15399);
    unitCategories[8] = new FevUnitCategory(unitCategories[3], "weight Mining and Shipping", 15400,
            15499);
    unitCategories[9] = new FevUnitCategory(unitCategories[3], "weight Regional Traditional", 15500,
            16199);
    unitCategories[10] = new FevUnitCategory(unitCategories[3], "weight Chinese Traditional", 15500,
            15599);
    unitCategories[11] = new FevUnitCategory(unitCategories[3], "weight South Asia Traditional", 15600,
            15699);
    unitCategories[12] = new FevUnitCategory(unitCategories[3], "weight Hong Kong Traditional", 15700,
            15799);
    unitCategories[13] = new FevUnitCategory(unitCategories[3], "weight Taiwan Traditional", 15800,
            15899);
    unitCategories[14] = new FevUnitCategory(unitCategories[3], "weight Japan Traditional", 15900,
            15999);
    unitCategories[15] = new FevUnitCategory(unitCategories[3], "weight Malaysia Traditional", 16000,
            16099);
    unitCategories[16] = new FevUnitCategory(unitCategories[3], "weight SouthEast Asia Traditional", 16100,
            16199);
    unitCategories[17] = new FevUnitCategory(unitCategories[3], "weight Livestock", 16200,
            16299);
    unitCategories[18] = new FevUnitCategory(unitCategories[3], "weight Bales Cotton", 16500,
            16699);
    unitCategories[19] = new FevUnitCategory(unitCategories[3], "weight Bushels Commodity", 17000,
            17999);
    unitCategories[20] = new FevUnitCategory(unitCategories[3], "weight Commodity A - B", 17000,
            17119);
    unitCategories[21] = new FevUnitCategory(unitCategories[3], "weight Commodity C", 17120,
            17229);
    unitCategories[22] = new FevUnitCategory(unitCategories[3], "weight Commodity E - M", 17230,
            17329);
    unitCategories[23] = new FevUnitCategory(unitCategories[3], "weight Commodity O", 17330,
            17399);
    unitCategories[24] = new FevUnitCategory(unitCategories[3], "weight Commodity P - Q", 17400,
            17509);
    unitCategories[25] = new FevUnitCategory(unitCategories[3], "weight Commodity R - S", 17510,
            17619);
    unitCategories[26] = new FevUnitCategory(unitCategories[3], "weight Commodity T - Z", 17620,
            17669);
    // Volume subgroups all hang directly off the Volume root.
    unitCategories[27] = new FevUnitCategory(null, "Volume", 20000, 29999);
    unitCategories[28] = new FevUnitCategory(unitCategories[27], "volume Standard US", 20000, 21999);
    unitCategories[29] = new FevUnitCategory(unitCategories[27], "volume Standard Metric", 22000, 24999);
    unitCategories[30] = new FevUnitCategory(unitCategories[27], "volume Non-Standard", 25000, 29999);
    unitCategories[31] = new FevUnitCategory(unitCategories[27], "volume Miscellaneous", 25000, 25199);
    unitCategories[32] = new FevUnitCategory(unitCategories[27], "volume Kitchen", 25200, 25299);
    unitCategories[33] = new FevUnitCategory(unitCategories[27], "volume Imperial", 25300, 25399);
    unitCategories[34] = new FevUnitCategory(unitCategories[27], "volume Dry Volumes, US", 25400, 25499);
    unitCategories[35] = new FevUnitCategory(unitCategories[27], "volume Lumber", 25500, 25599);
    unitCategories[36] = new FevUnitCategory(unitCategories[27], "volume Oil Industry", 25600, 25699);
    unitCategories[37] = new FevUnitCategory(unitCategories[27], "volume Beer Wine and Spirits", 25700, 25799);
    unitCategories[38] = new FevUnitCategory(unitCategories[27], "volume Shipping", 25800, 25899);
    unitCategories[39] = new FevUnitCategory(unitCategories[27], "volume Japan Traditional", 25900, 25999);
    unitCategories[40] = new FevUnitCategory(unitCategories[27], "volume Malaysia Traditional", 26000, 26099);
    // Area subgroups from 45 onward hang off "area Non-Standard" (44), not off the root.
    unitCategories[41] = new FevUnitCategory(null, "Area", 30000, 39999);
    unitCategories[42] = new FevUnitCategory(unitCategories[41], "area Standard US", 30000, 31999);
    unitCategories[43] = new FevUnitCategory(unitCategories[41], "area Standard Metric", 32000, 34999);
    unitCategories[44] = new FevUnitCategory(unitCategories[41], "area Non-Standard", 35000, 39999);
    unitCategories[45] = new FevUnitCategory(unitCategories[44], "area US Real Estate", 35000, 35099);
    unitCategories[46] = new FevUnitCategory(unitCategories[44], "area Miscellaneous", 35100, 35199);
    unitCategories[47] = new FevUnitCategory(unitCategories[44], "area Roofing", 35200, 35299);
    unitCategories[48] = new FevUnitCategory(unitCategories[44], "area Americas Real Estate Traditional", 35300, 35399);
    unitCategories[49] = new FevUnitCategory(unitCategories[44], "area Mid East Real Estate Traditional", 35400, 35499);
    unitCategories[50] = new FevUnitCategory(unitCategories[44], "area South Asia Real Estate Traditional", 35500, 35599);
    unitCategories[51] = new FevUnitCategory(unitCategories[44], "area South East Asia Real Estate Traditional", 35600, 35699);
    unitCategories[52] = new FevUnitCategory(unitCategories[44], "area Nepal Real Estate Traditional", 35700, 35799);
    unitCategories[53] = new FevUnitCategory(unitCategories[44], "area Japan Traditional", 35800, 35899);
    unitCategories[54] = new FevUnitCategory(unitCategories[44], "area China Traditional", 35900, 35999);
    unitCategories[55] = new FevUnitCategory(null, "Length", 40000, 49999);
    unitCategories[56] = new FevUnitCategory(unitCategories[55], "length Standard US", 40000, 41999);
    unitCategories[57] = new FevUnitCategory(unitCategories[55], "length Standard Metric", 42000, 44999);
    unitCategories[58] = new FevUnitCategory(unitCategories[55], "length Non-Standard", 45000, 49999);
    // Entries 60..68 take this entry (59) as their parent.
    unitCategories[59] = new FevUnitCategory(unitCategories[55], "length Traditional By Country and Sector", 45000, 45199);
    unitCategories[60] = new FevUnitCategory(unitCategories[59], "length Nautical", 45200, 45299);
    unitCategories[61] = new FevUnitCategory(unitCategories[59], "length Fabric and Textiles", 45300, 45499);
    unitCategories[62] = new FevUnitCategory(unitCategories[59], "length Industry Miscellaneous", 45500, 45699);
    unitCategories[63] = new FevUnitCategory(unitCategories[59], "length South Africa Traditional", 45700, 45799);
    unitCategories[64] = new FevUnitCategory(unitCategories[59], "length Japan Traditional", 45800, 45899);
    unitCategories[65] = new FevUnitCategory(unitCategories[59], "length China Traditional", 45900, 45999);
    unitCategories[66] = new FevUnitCategory(unitCategories[59], "length Hong Kong Traditional", 46000, 46099);
    unitCategories[67] = new FevUnitCategory(unitCategories[59], "length Malaysia Traditional", 46100, 46199);
    unitCategories[68] = new FevUnitCategory(unitCategories[59], "length Other Traditional", 46200, 46299);
    unitCategories[69] = new FevUnitCategory(null, "Energy", 50000, 59999);
    unitCategories[70] = new FevUnitCategory(unitCategories[69], "energy Standard US", 50000, 51999);
    unitCategories[71] = new FevUnitCategory(unitCategories[69], "energy Standard Metric", 52000, 54999);
    unitCategories[72] = new FevUnitCategory(unitCategories[69], "energy Non-Standard", 55000, 59999);
    unitCategories[73] = new FevUnitCategory(null, "Time", 60000, 69999);
    unitCategories[74] = new FevUnitCategory(unitCategories[73], "time Standard", 60000, 64999);
    unitCategories[75] = new FevUnitCategory(unitCategories[73], "time Non-Standard", 65000, 69999);
    unitCategories[76] = new FevUnitCategory(null, "Dimensionless", 70000, 79999);
    unitCategories[77] = new FevUnitCategory(unitCategories[76], "dimensionless Standard", 70000, 74999);
    unitCategories[78] = new FevUnitCategory(unitCategories[76], "dimensionless Non-Standard", 75000, 79999);
    unitCategories[79] = new FevUnitCategory(unitCategories[76], "dimensionless Percent Based", 75000, 75499);
    unitCategories[80] = new FevUnitCategory(unitCategories[76], "dimensionless Count Based", 75500, 75999);
    unitCategories[81] = new FevUnitCategory(unitCategories[76], "dimensionless Paper", 76000, 76499);
    unitCategories[82] = new FevUnitCategory(null, "Temperature", 80000, 89999);
    unitCategories[83] = new FevUnitCategory(unitCategories[82], "temperature Standard US", 80000, 81999);
    unitCategories[84] = new FevUnitCategory(unitCategories[82], "temperature Standard Metric", 82000, 84999);
    unitCategories[85] = new FevUnitCategory(unitCategories[82], "temperature Non-Standard", 85000, 89999);

    // A second pass, run only after all 86 entries exist, so no setup() call meets an unbuilt slot
    // or parent. A null slot here throws before later entries are set up.
    for(FevUnitCategory unitCategory: unitCategories) unitCategory.setup();
  }
}
