package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevAreaUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevVolumeUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevDimensionlessUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevEnergyUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevLengthUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevMassUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevTemperatureUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevTimeUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

/**
 * Holds the shared unit definitions as public static fields. None of them is usable until
 * setUpNonCurrencyUnits has run. Before that every field is null, and code that reads one early
 * gets null.
 */
public class FevUnitDefinitions extends FevObject {

	/**
	 * Mass units all lead back to weightKilogram, directly or through a chain of parents. These
	 * fields are public and not final, so any code may replace one. Units built before such a
	 * replacement were handed the old object as their parent.
	 */
	public static FevMassUnit weightOunce;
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
	public static FevMassUnit weightBushelBran;

	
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
	
	
	

}
