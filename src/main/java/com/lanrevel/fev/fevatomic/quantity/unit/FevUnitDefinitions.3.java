package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevControlUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevprinter.FevPaperSize;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;
import java.util.HashMap;

/**
 * Static registry of units, looked up by numeric ID. Through the int overload, IDs under 1000 are
 * currency IDs, and 500 to 999 index the exchange database. ID 10 is the use-entered control unit
 * and is reachable only through the FevString overload. Rate-unit IDs are answered by FevRateUnit.
 * All other IDs come from unitMap, which is empty until initializeUnits has run.
 */
public class FevUnitDefinitions extends FevObject {
	
	/**
	 * Keyed by the FevString form of a unit ID, not by an int. The int overload converts its
	 * argument before lookup. ID 10 and rate units are answered before this map is consulted.
	 */
	private static HashMap<FevString,FevUnit> unitMap;
	/**
	 * getUnitByID(FevString) serves ID 10 from this field instead of from unitMap. The object is
	 * created when the class is initialized, so it exists before initializeUnits runs.
	 */
	public static FevUnit useEntered = new FevControlUnit(10,new FevString("Use Entered Control"));
	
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
	
}
