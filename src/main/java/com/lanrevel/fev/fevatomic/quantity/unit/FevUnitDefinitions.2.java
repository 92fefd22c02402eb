package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevAreaUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevVolumeUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevDimensionlessUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevEnergyUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevLengthUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevMassUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevTemperatureUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevTimeUnit;
import com.lanrevel.object.FevObject;

import java.util.ArrayList;

// Static unit definitions for bushel weights, volume, area, length, energy, time,
// dimensionless quantities and temperature, plus a private list of currency units
// sorted by currency code.
public class FevUnitDefinitions extends FevObject {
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
}
