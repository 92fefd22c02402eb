package com.lanrevel.fev.fevatomic.quantity.unit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevControlUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevMassUnit;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.ArrayList;
import java.util.HashMap;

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
	public static FevCurrencyUnit currencyAlbaniaLek;
	public static FevCurrencyUnit currencyAlgeriaDinar;
	public static FevCurrencyUnit currencyAngolaKwanza;
	public static FevCurrencyUnit currencyArgentinePeso;
	public static FevCurrencyUnit currencyArmeniaDram;
	public static FevCurrencyUnit currencyArubaFlorin;
	public static FevCurrencyUnit currencyAustraliaDollar;
	public static FevCurrencyUnit currencyAzerbaijanManat;
	
	public static FevCurrencyUnit currencyBahamasDollar;
	public static FevCurrencyUnit currencyBahrainDinar;
	public static FevCurrencyUnit currencyBangladeshTaka;
	public static FevCurrencyUnit currencyBarbadosDollar;
	public static FevCurrencyUnit currencyBelarusRuble;
	public static FevCurrencyUnit currencyBelizeDollar;
	public static FevCurrencyUnit currencyWestAfricaCFAFranc;
	public static FevCurrencyUnit currencyBermudaDollar;
	public static FevCurrencyUnit currencyBhutanNgultrum;
	public static FevCurrencyUnit currencyBoliviaBoliviano;
	public static FevCurrencyUnit currencyBosniaAndHerzegovinaConvertibleMark;
	public static FevCurrencyUnit currencyBotswanaPula;
	public static FevCurrencyUnit currencyBulgariaLev;
	public static FevCurrencyUnit currencyBrazilReal;
	public static FevCurrencyUnit currencyBruneiDarussalamDollar;
	public static FevCurrencyUnit currencyMyanmarKyat;
	public static FevCurrencyUnit currencyBurundiFranc;
	
	public static FevCurrencyUnit currencyCambodiaRiel;
	public static FevCurrencyUnit currencyCaymanIslandsDollar;
	public static FevCurrencyUnit currencyCentralAfricaCFAFranc;
	public static FevCurrencyUnit currencyCapeVerdeEscudo;
	public static FevCurrencyUnit currencyChilePeso;
	public static FevCurrencyUnit currencyChinaYuanRenminbi;
	public static FevCurrencyUnit currencyColombiaPeso;
	public static FevCurrencyUnit currencyComorosFranc;
	public static FevCurrencyUnit currencyCostaRicaColon;
	public static FevCurrencyUnit currencyCroatiaKuna;
	public static FevCurrencyUnit currencyCubaPeso;
	public static FevCurrencyUnit currencyCubaConvertiblePeso;
	public static FevCurrencyUnit currencyCzechRepublicKoruna;
	
	public static FevCurrencyUnit currencyDenmarkKrone;
	public static FevCurrencyUnit currencyDjiboutiFranc;
	public static FevCurrencyUnit currencyDominicanRepublicPeso;
	public static FevCurrencyUnit currencyDRCongoFranc;
	
	public static FevCurrencyUnit currencyEastCaribbeanDollar;
	public static FevCurrencyUnit currencyEgyptPound;
	public static FevCurrencyUnit currencyElSalvadorColon;
	public static FevCurrencyUnit currencyEritreaNakfa;
	public static FevCurrencyUnit currencyEthiopiaBirr;
	public static FevCurrencyUnit currencyEuroMemberCountriesEuro;

	public static FevCurrencyUnit currencyFalklandIslandsPound;
	public static FevCurrencyUnit currencyFijiDollar;
	public static FevCurrencyUnit currencyFrenchPolynesiaCFPFranc;
	
	public static FevCurrencyUnit currencyGambiaDalasi;
	public static FevCurrencyUnit currencyGeorgiaLari;
	public static FevCurrencyUnit currencyGhanaCedi;
	public static FevCurrencyUnit currencyGilbraltarPound;
	public static FevCurrencyUnit currencyGuatemalaQuetzal;
	public static FevCurrencyUnit currencyGuineaFranc;
	public static FevCurrencyUnit currencyGuyanaDollar;

	public static FevCurrencyUnit currencyHaitiGourde;
	public static FevCurrencyUnit currencyHondurasLempira;
	public static FevCurrencyUnit currencyHongKongDollar;
	public static FevCurrencyUnit currencyHungaryForint;

	public static FevCurrencyUnit currencyIcelandKrona;
	public static FevCurrencyUnit currencyIndiaRupee;
	public static FevCurrencyUnit currencyIndonesiaRupiah;
	public static FevCurrencyUnit currencyIranRial;
	public static FevCurrencyUnit currencyIraqDinar;
	public static FevCurrencyUnit currencyIsraelShekel;

	public static FevCurrencyUnit currencyJamaicaDollar;
	public static FevCurrencyUnit currencyJapanYen;
	public static FevCurrencyUnit currencyJordanDinar;

	public static FevCurrencyUnit currencyKazakhstanTenge;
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
}
