package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Static registry of unit categories. Each category covers a band of unit IDs, and the categories
 * form a tree through their parent links.
 */
public class FevUnitDefinitions extends FevObject {
  // Categories
  public static String getMessageLayoutID() { return "UnitDefinitionMessages"; }

  /**
   * Sized for exactly the entries 0..85 built in initializeUnitCategories. Every lookup below
   * dereferences each slot, so a slot left null throws. Adding a category means growing this size
   * and filling the new slot.
   */
  public static FevUnitCategory[] unitCategories = new FevUnitCategory[86];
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
