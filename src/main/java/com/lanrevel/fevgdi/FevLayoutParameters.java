/*
 * Holds static sizes and font-relative fractions for placing header text, buttons, icons, check
 * boxes and choice panels in Formever windows. Only ICON_GAP and the two header padding fractions
 * are final. The rest are public mutable statics, so a reassignment at run time changes the layout
 * for every window that reads them afterwards.
 */
package com.lanrevel.fevgdi;

import com.lanrevel.object.FevObject;

//Encapsulate here constants for placement of things in Formever windows, like text
//buttons, icons.

public class FevLayoutParameters extends FevObject {

  public static final int ICON_GAP = 20;
  public static final float headerTopPaddingFraction = 0.5f;
  public static final float headerBottomPaddingFraction = 0.5f;
  /**
   * Unlike the three constants above, this field and those below it are not final, so any code may
   * retune them while the program runs.
   */
  public static float buttonTopPaddingFontFraction = 0.3f;
  public static float buttonBottomPaddingFontFraction = 0.5f;
  public static float buttonLeftPaddingFontFraction = 0.4f;
  public static float buttonRightPaddingFontFraction = 0.4f;
   public static float buttonTopMarginFontFraction = 0.5f;
  public static float buttonBottomMarginFontFractionn = 0.5f;
  public static float buttonLeftMarginFontFraction = 0.5f;
  public static float buttonRightMarginFontFraction = 0.5f;

   /**
    * The two arc values are equal, so rounded corners bend by the same amount horizontally and
    * vertically.
    */
   public static float roundRectangleArcX = 5.0f;
  public static float roundRectangleArcY = 5.0f;

  /**
   * Check box and choice panel spacing all start at the same 0.1 fraction, so changing one of them
   * makes that side differ from the others.
   */
  public static float checkBoxTopPaddingFontFraction = 0.1f;
  public static float checkBoxBottomPaddingFontFraction = 0.1f;

  public static float checkBoxLeftPaddingFontFraction = 0.1f;
  public static float checkBoxRightPaddingFontFraction = 0.1f;

  public static float checkBoxGapFontFraction = 0.1f;

  public static float choicePanelTopPaddingFontFraction = 0.1f;
  public static float choicePanelBottomPaddingFontFraction = 0.1f;

  public static float choicePanelLeftPaddingFontFraction = 0.1f;
  public static float choicePanelRightPaddingFontFraction = 0.1f;
  public static float choicePanelColumnGapFontFraction = 0.1f;

  public static float choicePanelCheckBoxGapFontFraction = 0.1f;



}
