/*
 * Wraps a java.awt.Color together with an optional FevString description, and holds a large static
 * catalog of such colors that the rest of the interface fetches through small static getters or
 * index-based selectors. Every public constructor funnels into FevColor(Color, FevString), which
 * records the new instance in the shared colorDescriptionMap under its lower-cased description.
 * This lets getColorFromDescription and isValidColorDescription later find the most recently built
 * color for a given text, regardless of case. Because that map is filled while the class
 * initializes, the catalog depends on the textual order of its static fields. Instances also write
 * and read themselves for the Fev stream classes as one packed ARGB int followed by a possibly
 * null description.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances pair an AWT color with a description and keep both in non-final fields; after
 * construction only read reassigns them, and every other method just reads them. The static state
 * is the description map and the catalog below, all filled while the class initializes.
 */
public final class FevColor extends FevObject implements FevStreamable
{
	/**
	 * Declared before every FevColor constant because static fields initialize in textual order
	 * and each constructor puts into this map; placed any later, the first constant would meet a
	 * null map and class initialization would fail with a NullPointerException. Keys are
	 * lower-cased descriptions and values are the latest instance built with that text, so a
	 * second color using the same description replaces the first. Collections.synchronizedMap
	 * serializes individual put and get calls made from different threads.
	 */
	private static Map<FevString, FevColor> colorDescriptionMap = 
		Collections.synchronizedMap(new HashMap<FevString, FevColor>());

	private static Map<FevString, FevColor> paperColorsMap;
	private static Map<FevString, FevColor> folderColorsMap;
	private static Map<FevString, FevColor> inkColorsMap;

	/**
	 * Registered under the key "red", so after class initialization getColorFromDescription("RED")
	 * lower-cases its argument and returns this instance, an opaque 255, 0, 0.
	 */
	public static final FevColor Color_Fev_Red = new FevColor(255, 0, 0, "red");
	/**
	 * Color.GREEN is the opaque 0, 255, 0 constant of java.awt.Color; the new FevColor holds that
	 * same Color object and files it under "green".
	 */
	public static final FevColor Color_Fev_Green = new FevColor(Color.GREEN, "green");
	
 	/**
 	 * The description is stored as given but registered lower-cased, so "Paper green" is found as
 	 * "paper green" or "PAPER GREEN", while toString still prints the original capitalization.
 	 */
 	public static final FevColor Color_Fev_PaperGreen = new FevColor(220, 255, 220, "Paper green");
 	/**
 	 * With no description, the three-int form chains through FevColor(Color), which supplies the
 	 * text "no description". Every such constant is filed under that one key, so each new one
 	 * replaces the previous map entry, and a lookup of that text returns whichever was built last.
 	 */
 	public static final FevColor Color_Fev_DarkGreen = new FevColor(0, 100, 0);
 	public static final FevColor Color_Fev_LimeGreen = new FevColor(50, 205, 50);
 	public static final FevColor Color_Fev_HotPink = new FevColor(255, 105, 180);
 	public static final FevColor Color_Fev_Pink = new FevColor(255, 192, 203, "Pink");
 	/**
 	 * The ints reach java.awt.Color in the order written, so this is red 160, green 32, blue 240:
 	 * the second argument sets green and the third blue, whatever the constructor's parameter
 	 * names say. getReportLevelColor returns this instance for level 0.
 	 */
 	public static final FevColor Color_Fev_Purple = new FevColor(160, 32, 240);
 	public static final FevColor Color_Fev_PaperPink = new FevColor(255, 225, 225, "Paper pink");
 	public static final FevColor Color_Fev_PaperPurple = new FevColor(225, 200, 250, "Paper purple");

	/**
	 * Paper colors whose descriptions begin with "Formever"; each is opaque and can be found by
	 * its full description in any case. For example, "formever soft green" finds the 227, 251, 233
	 * entry below, which defaultSelectionListHighlightFillColor also copies.
	 */
	public static final FevColor COLOR_PAPER_FORMEVER_BARELY_BLUE = new FevColor(234, 247, 251, "Formever Barely Blue");
	public static final FevColor COLOR_PAPER_FORMEVER_SOFT_GREEN = new FevColor(227, 251, 233, "Formever Soft Green");
	public static final FevColor COLOR_PAPER_FORMEVER_PALE_PEACH = new FevColor(255, 223, 223, "Formever Pale Peach");
	public static final FevColor COLOR_PAPER_FORMEVER_SHY_VIOLET = new FevColor(237, 223, 251, "Formever Shy Violet");
	public static final FevColor COLOR_PAPER_FORMEVER_IMAGINE_IVORY = new FevColor(250, 235, 215, "Formever Imagine Ivory");
	public static final FevColor COLOR_PAPER_FORMEVER_SNOW_ANGEL_WHITE = new FevColor(253, 254, 249, "Formever Snow Angel White");

	/**
	 * Holds 0, 0, 0 like Color_Fev_Black further down, so equals and hashCode treat the two as the
	 * same color although their descriptions differ.
	 */
	public static final FevColor COLOR_INK_FORMEVER_BASIC_BLACK = new FevColor(0, 0, 0, "Formever Basic Black");
	public static final FevColor COLOR_INK_FORMEVER_INKWELL_BLUE = new FevColor(0, 0, 205, "Formever Inkwell Blue");
	public static final FevColor COLOR_INK_FORMEVER_REALLY_RED = new FevColor(220, 20, 60, "Formever Really Red");
	public static final FevColor COLOR_INK_FORMEVER_SPLASH_GOLD = new FevColor(255, 168, 0, "Formever Splash Gold");

	public static final FevColor COLOR_BACKGROUND_FORMEVER_SKY_BLUE = new FevColor(176, 210, 243, "Formever Cloud Sky Blue");
	public static final FevColor COLOR_BACKGROUND_OFFICE_GREEN = new FevColor(152, 251, 152, "Formever Office Green");
	public static final FevColor COLOR_BACKGROUND_OFFICE_GREY = new FevColor(228, 228, 228, "Formever Office Grey");
	public static final FevColor COLOR_BACKGROUND_OFFICE_SALMON = new FevColor(255, 160, 122);

	public static final FevColor COLOR_BORDER_CHARCOAL = new FevColor(65, 69, 78, "Formever Border Charcoal");

	/**
	 * Opaque 0, 0, 0 under "black". getReportDetailLevelColor and getDeactivateButtonColor return
	 * this instance directly, and the create-field border and check-box stroke colors copy it.
	 */
	public static final FevColor Color_Fev_Black = new FevColor(0, 0, 0, "black");
	public static final FevColor Color_Fev_Gray = new FevColor(190, 190, 190);
	public static final FevColor Color_Fev_LightGray = new FevColor(211, 211, 211);

	public static final FevColor Color_Formever_Blue = new FevColor(28, 48, 189, "Formever Blue");
	public static final FevColor Color_Formever_Green = new FevColor(47, 113, 55, "Formever Green");
	public static final FevColor Color_Formever_Red = new FevColor(121, 45, 45, "Formever Red");

	/**
	 * Shared by getMasterFormEditModeSelectedColor and getFevPanelFocusSetupColor, and copied into
	 * the input-panel data-entry and focus colors, which therefore compare equal to it.
	 */
	public static final FevColor Color_Fev_PaperBlue = new FevColor(225, 225, 255, "paper blue");
	/**
	 * Registered under "no description"; defaultSelectionButtonColor later copies its channels
	 * under a description of its own.
	 */
	public static final FevColor Color_Fev_LightBlue = new FevColor(173, 216, 230);

	public static final FevColor Color_Fev_Orange = new FevColor(255, 165, 0);
	public static final FevColor Color_Fev_DarkOrange = new FevColor(255, 139, 0);

	private static final FevColor Color_Cursor_Orange = new FevColor(255, 165, 0, 200, "Cursor Orange");
	private static final FevColor Color_Cursor_Green = new FevColor(0, 240, 0, 200, "Cursor Green");

 	public static final FevColor Color_Fev_White = new FevColor(Color.WHITE, "white");

	/**
	 * Alpha 100 of 255 makes this translucent: isTranslucent returns true, and getColorHexString
	 * yields "#64000000" since 100 is 0x64. getShadowBackgroundColor hands out this shared
	 * instance.
	 */
	public static final FevColor Color_Fev_Shadow = new FevColor(0, 0, 0, 100, "shadow");
	private static final FevColor Color_Fev_Blue = new FevColor(0, 0, 255, "blue");

	private static final FevColor Color_Fev_PaleGoldenrod = new FevColor(238, 232, 170);
	
	private static final FevColor Color_Fev_Goldenrod = new FevColor(218, 165, 32);

	private static final FevColor Color_Fev_Plum = new FevColor(221, 160, 221);

	/**
	 * With hasAlpha true, java.awt.Color takes the top byte as alpha, so 0x60F24305 gives alpha 96
	 * over red 242, green 67, blue 5. Those are the same channels as paletteColorRed further down.
	 * getVoidWatermarkColor returns this instance.
	 */
	private static final FevColor Color_Fev_Void_Watermark = new FevColor(0x60F24305, true);
	/**
	 * Four ints without a description give red, green, blue and alpha in that order, so this is
	 * pure green at alpha 80. Like the other watermark and stamp colors, it is filed under "no
	 * description".
	 */
	private static final FevColor Color_Fev_Post_Watermark = new FevColor(0, 255, 0, 80);
	private static final FevColor Color_Fev_Lock_Watermark = new FevColor(0, 0, 255, 40);
	private static final FevColor Color_Fev_Copy_Watermark = new FevColor(255, 0, 0, 100);
	private static final FevColor Color_Fev_Print_Watermark = new FevColor(0, 0, 0, 50);

	/**
	 * Translucent stamp colors at alpha 40; getPeriodStampColor returns the second of the pair.
	 */
	private static final FevColor Color_Fev_Void_Stamp = new FevColor(255, 0, 0, 40);
	private static final FevColor Color_Fev_Period_Stamp = new FevColor(0, 255, 0, 40);

	/**
	 * Opaque 0, 191, 255, returned by getDefaultTextCursorColor. Color_Fev_DeepSkyBlue below has
	 * the same channels and is therefore equal to it.
	 */
	private static final FevColor Color_Fev_Text_Cursor = new FevColor(0, 191, 255);

	/**
	 * Opaque red 249, green 80, blue 35 under "Invalid Color". formDesignIndicatorColor later
	 * registers the same description, so once the class is initialized the map entry for "invalid
	 * color" is that translucent color, while getInvalidColor keeps returning this field.
	 */
	private static final FevColor invalidColor = new FevColor(0xF95023, "Invalid Color");
	public static FevColor getInvalidColor(){
		return invalidColor;
	}

	/**
	 * Returned by getFieldPanelNotOverlappedColor, while getFieldPanelOverlappedColor returns the
	 * invalid color above.
	 */
	private static final FevColor validColor = new FevColor(0x68B536, "Valid Color");
	public static FevColor getValidColor(){
		return validColor;
	}

	/**
	 * An int with no alpha argument is read as 0xRRGGBB with alpha fixed at 255, so 0x101010 is
	 * red, green and blue 16 each. getSubFormContainerOutlineColor and getFieldOutlineColor return
	 * this same instance.
	 */
	private static final FevColor inkColorBlack= new FevColor(0x101010, "Black Ink Color");
	public static FevColor getInkColorBlack(){return inkColorBlack;}
	private static final FevColor inkColorRed= new FevColor(0xBA1414, "Red Ink Color");
	public static FevColor getInkColorRed(){return inkColorRed;}
	private static final FevColor inkColorGreen= new FevColor(0x1B8A1B, "Green Ink Color");
	public static FevColor getInkColorGreen(){return inkColorGreen;}
	private static final FevColor inkColorBlue= new FevColor(0x1428BA, "Blue Ink Color");
	public static FevColor getInkColorBlue(){return inkColorBlue;}

	/**
	 * Color(int) takes bits 16 to 23 as red, so the five-digit literal 0x29BC2 means 0x029BC2: red
	 * 2, green 155, blue 194.
	 */
	private static final FevColor inkColorArtBoardButtons= new FevColor(0x29BC2, "ArtBoard Buttons Ink Color");
	public static FevColor getInkColorArtBoardButtons(){return inkColorArtBoardButtons;}

	private static final FevColor inkColorMasterFormID= new FevColor(0xA9ABB0, "Master Form ID Ink Color");
	public static FevColor getInkColorMasterFormID(){return inkColorMasterFormID;}

	/**
	 * Base palette that many later entries copy through FevColor(FevColor, ...). A static
	 * initializer may name only fields declared above it, and a copy reached through a getter
	 * before its source is set would pass null and fail in that constructor. These entries must
	 * therefore stay ahead of their copies.
	 */
	private static final FevColor paletteColorBookOrange = new FevColor(0xF88F3C, "Palette Book Orange Color");
	private static final FevColor paletteColorYellow = new FevColor(0xFFC501, "Palette Yellow Color");
	private static final FevColor paletteColorPurple = new FevColor(0x8D6DE4, "Palette Purple Color");
	private static final FevColor paletteColorRed = new FevColor(0xF24305, "Palette Red Color");
	/**
	 * 0xF0F0F0 recurs in the grey button and display-area entries and in inactiveButtonColor; all
	 * are separate instances but equal under equals.
	 */
	private static final FevColor paletteColorGrey = new FevColor(0xF0F0F0, "Palette Grey Color");
	private static final FevColor paletteColorOrange = new FevColor(0xFE9C00, "Palette Orange Color");
	private static final FevColor paletteColorLightOrange = new FevColor(0xFFAE2A, "Palette Light Orange Color");
	private static final FevColor paletteColorDarkOrange = new FevColor(0xFFBD2D, "Palette Dark Orange Color");
	private static final FevColor paletteColorBlue = new FevColor(0x2495DA, "Palette Blue Color");
	private static final FevColor paletteColorLightBlue = new FevColor(0x5AAFE4, "Palette Light Blue Color");
	/**
	 * Constructed after paletteColorLightBlue and registered under its own description.
	 */
	private static final FevColor paletteColorDarkBlue = new FevColor(0x2495DA, "Palette Dark Blue Color");
	private static final FevColor paletteColorGreen = new FevColor(0x36B55D, "Palette Green Color");
	private static final FevColor paletteColorLightGreen = new FevColor(0x65D688, "Palette Light Green Color");
	private static final FevColor paletteColorDarkGreen = new FevColor(0x0F9A39, "Palette Dark Green Color");
	private static final FevColor paletteColorGreyButtonBackground = new FevColor(0xF0F0F0, "Palette Grey Button Background Color");
	private static final FevColor paletteColorGreyButtonText = new FevColor(0xC7C7C7, "Palette Grey Button Text Color");
	private static final FevColor paletteColorGreyDisplayAreaBackground = new FevColor(0xF0F0F0, "Palette Grey Display Area Background Color");
	private static final FevColor paletteColorGreyDisplayAreaText = new FevColor(0xC7C7C7, "Palette Grey Display Area Text Color");

	/**
	 * Translucent: the top byte 0x99 gives alpha 153 over a grey of 178 in each channel, so
	 * isTranslucent is true for it.
	 */
	private static final FevColor paletteColorDropShadow = new FevColor(new Color(0x99B2B2B2, true), "Palette Drop Shadow Color");
	private static final FevColor paletteStandardTextGrey = new FevColor(0x4F4F4F, "Palette Standard Text Grey Color");

	private static final FevColor logoColorBlue = new FevColor(0x2495DA, "Logo Blue Color");
	private static final FevColor logoColorRed = new FevColor(0xF64100, "Logo Red Color");
	private static final FevColor logoColorGrey = new FevColor(0xC9C9C9, "Logo Grey Color");

	/**
	 * Returns paletteColorBlue rather than logoColorBlue. Both are 0x2495DA, so equals cannot tell
	 * them apart, but the returned instance carries the description "Palette Blue Color".
	 */
	public static FevColor getLogoBlueColor() {return paletteColorBlue;}
	public static FevColor getLogoRedColor() {return logoColorRed;}
	public static FevColor getLogoGreyColor() {return logoColorGrey;}

	/**
	 * Copying constructor: the new instance holds the very java.awt.Color object of
	 * paletteColorBlue under its own description, so it equals the source but is registered
	 * separately.
	 */
	private static final FevColor splashLoginLabelColor = new FevColor(paletteColorBlue, "Splash Login Label Color");
	public static FevColor getSplashLoginLabelColor() {return splashLoginLabelColor;}

	private static final FevColor splashLoginLabelTextColor = new FevColor(Color_Fev_White, "Splash Login Label Text Color");
	public static FevColor getSplashLoginLabelTextColor() {return splashLoginLabelTextColor;}


	private static final FevColor splashSingleDirectorLabelColor = new FevColor(paletteColorBlue, "Splash Single Director Label Color");
	public static FevColor getSplashSingleDirectorLabelColor() {return splashSingleDirectorLabelColor;}

	private static final FevColor splashSingleDirectorLabelTextColor = new FevColor(Color_Fev_White, "Splash Single Director Label Text Color");
	public static FevColor getSplashSingleDirectorLabelTextColor() {return splashSingleDirectorLabelTextColor;}

	private static final FevColor splashLoginScreenHeaderTextColor = new FevColor(0x4F4F4F, "Splash Login Screen Header Text Color");
	public static FevColor getSplashLoginScreenHeaderTextColor() {return splashLoginScreenHeaderTextColor;}

	private static final FevColor splashLoginScreenInputTextColor = new FevColor(0x4F4F4F, "Splash Login Screen Input Text Color");
	public static FevColor getSplashLoginScreenInputTextColor() {return splashLoginScreenInputTextColor;}

	/**
	 * Copies logoColorRed, declared above, so this outline and the instructions text below share
	 * red 246, green 65, blue 0.
	 */
	private static final FevColor splashLoginScreenInputOutlineColor = new FevColor(logoColorRed, "Splash Login Screen Input OUtline Color");
	public static FevColor getSplashLoginScreenInputOutlineColor() {return splashLoginScreenInputOutlineColor;}


	private static final FevColor splashLoginScreenInputCursorColor = new FevColor(Color_Fev_Green, "Splash Login Screen Input Cursor Color");
	public static FevColor getSplashLoginScreenInputCursorColor() {return splashLoginScreenInputCursorColor;}

	private static final FevColor splashLoginScreenInstructionsTextColor = new FevColor(logoColorRed, "Splash Login Screen Instructions Text Color");
	public static FevColor getSplashLoginScreenInstructionsTextColor() {return splashLoginScreenInstructionsTextColor;}

	/**
	 * 0xFFFFFF is opaque white; the many white header, button and background entries that follow
	 * are distinct instances that all compare equal.
	 */
	private static final FevColor chrontrollerTitleColor = new FevColor(0xFFFFFF, "Chrontroller Title Color");
	public static FevColor getChrontrollerTitleColor() {return chrontrollerTitleColor;}

	private static final FevColor chrontrollerLabelColor = new FevColor(paletteColorBlue, "Chrontroller Label Color");
	public static FevColor getChrontrollerLabelColor() {return chrontrollerLabelColor;}

	private static final FevColor chrontrollerDisplayLabelColor = new FevColor(0xFFFFFF, "Chrontroller Display Label Color");
	public static FevColor getChrontrollerDisplayLabelColor() {return chrontrollerDisplayLabelColor;}

	private static final FevColor masterFormPageHeaderColor = new FevColor(paletteColorBlue, "Master Form Page Header Color");
	public static FevColor getMasterFormPageHeaderColor() {return masterFormPageHeaderColor;}

	private static final FevColor masterFormPageHeaderFontColor = new FevColor(0xFFFFFF, "Master Form Page Header Font Color");
	public static FevColor getMasterFormPageHeaderFontColor() {return masterFormPageHeaderFontColor;}

	private static final FevColor masterFormPageHeaderButtonColor = new FevColor(0xFFFFFF, "Master Form Page Header Button Color");
	public static FevColor getMasterFormPageHeaderButtonColor() {return masterFormPageHeaderButtonColor;}

	private static final FevColor masterFormPageHeaderButtonFontColor = new FevColor(paletteColorBlue, "Master Form Page Header Button Font Color");
	public static FevColor getMasterFormPageHeaderButtonFontColor() {return masterFormPageHeaderButtonFontColor;}

	private static final FevColor masterFormBackgroundColor = new FevColor(0xFFFFFF, "Master Form Background Color");
	public static FevColor getMasterFormBackgroundColor() {return masterFormBackgroundColor;}

	private static final FevColor masterFormGridColor = new FevColor(0xEAF7FE, "Master Form Grid Color");
	public static FevColor getMasterFormGridColor() {return masterFormGridColor;}

	/**
	 * Report headers draw on the green palette entries: dark green for the selector, green for
	 * action pad and set, light green for stacks. Each page's header color and button font use the
	 * same source and so compare equal.
	 */
	private static final FevColor reportSelectorPageHeaderColor = new FevColor(paletteColorDarkGreen, "Report Selector Page Header Color");
	public static FevColor getReportSelectorPageHeaderColor() {return reportSelectorPageHeaderColor;}


	private static final FevColor reportSelectorPageHeaderButtonFontColor = new FevColor(paletteColorDarkGreen, "Report SelectorPage Header Button Color");
	public static FevColor getReportSelectorPageHeaderButtonFontColor() {return reportSelectorPageHeaderButtonFontColor;}

	private static final FevColor reportActionPadPageHeaderColor = new FevColor(paletteColorGreen, "Report Action Pad Page Header Color");
	public static FevColor getReportActionPadPageHeaderColor() {return reportActionPadPageHeaderColor;}

	private static final FevColor reportActionPadPageHeaderButtonFontColor = new FevColor(paletteColorGreen, "Report Action Pad Page Header Button Color");
	public static FevColor getReportActionPadPageHeaderButtonFontColor() {return reportActionPadPageHeaderButtonFontColor;}

	private static final FevColor reportStackPageHeaderColor = new FevColor(paletteColorLightGreen, "Report Stack Page Header Color");
	public static FevColor getReportStackPageHeaderColor() {return reportStackPageHeaderColor;}

	private static final FevColor reportStackPageHeaderButtonFontColor = new FevColor(paletteColorLightGreen, "Report Stack Page Header Button Color");
	public static FevColor getReportStackPageHeaderButtonFontColor() {return reportStackPageHeaderButtonFontColor;}

	private static final FevColor reportSetPageHeaderColor = new FevColor(paletteColorGreen, "Report Set Page Header Color");
	public static FevColor getReportSetPageHeaderColor() {return reportSetPageHeaderColor;}

	private static final FevColor reportSetPageHeaderButtonFontColor = new FevColor(paletteColorGreen, "Report Set Page Header Button Color");
	public static FevColor getReportSetPageHeaderButtonFontColor() {return reportSetPageHeaderButtonFontColor;}

	private static final FevColor reportPageHeaderFontColor = new FevColor(0xFFFFFF, "Report Page Header Font Color");
	public static FevColor getReportPageHeaderFontColor() {return reportPageHeaderFontColor;}

	private static final FevColor reportPageHeaderButtonColor = new FevColor(0xFFFFFF, "Report Page Header Button Color");
	public static FevColor getReportPageHeaderButtonColor() {return reportPageHeaderButtonColor;}

	private static final FevColor reportBackgroundColor = new FevColor(0xFFFFFF, "Report Form Background Color");
	public static FevColor getReportBackgroundColor() {return reportBackgroundColor;}

	private static final FevColor reportGridColor = new FevColor(0xE3F9EA, "Report Grid Color");
	public static FevColor getReportGridColor() {return reportGridColor;}


	/**
	 * Export headers follow the report pattern with the orange palette entries: dark orange for
	 * the selector, orange for action pad and set, light orange for stacks.
	 */
	private static final FevColor exportSelectorPageHeaderColor = new FevColor(paletteColorDarkOrange, "Export Selector Page Header Color");
	public static FevColor getExportSelectorPageHeaderColor() {return exportSelectorPageHeaderColor;}


	private static final FevColor exportSelectorPageHeaderButtonFontColor = new FevColor(paletteColorDarkOrange, "Export SelectorPage Header Button Color");
	public static FevColor getExportSelectorPageHeaderButtonFontColor() {return exportSelectorPageHeaderButtonFontColor;}

	private static final FevColor exportActionPadPageHeaderColor = new FevColor(paletteColorOrange, "Export Action Pad Page Header Color");
	public static FevColor getExportActionPadPageHeaderColor() {return exportActionPadPageHeaderColor;}

	private static final FevColor exportActionPadPageHeaderButtonFontColor = new FevColor(paletteColorOrange, "Export Action Pad Page Header Button Color");
	public static FevColor getExportActionPadPageHeaderButtonFontColor() {return exportActionPadPageHeaderButtonFontColor;}

	private static final FevColor exportStackPageHeaderColor = new FevColor(paletteColorLightOrange, "Export Stack Page Header Color");
	public static FevColor getExportStackPageHeaderColor() {return exportStackPageHeaderColor;}

	private static final FevColor exportStackPageHeaderButtonFontColor = new FevColor(paletteColorLightOrange, "Export Stack Page Header Button Color");
	public static FevColor getExportPageHeaderButtonFontColor() {return exportStackPageHeaderButtonFontColor;}

	private static final FevColor exportSetPageHeaderColor = new FevColor(paletteColorOrange, "Export Set Page Header Color");
	public static FevColor getExportSetPageHeaderColor() {return exportSetPageHeaderColor;}

	private static final FevColor exportSetPageHeaderButtonFontColor = new FevColor(paletteColorOrange, "Export Set Page Header Button Color");
	public static FevColor getExportSetPageHeaderButtonFontColor() {return exportSetPageHeaderButtonFontColor;}

	private static final FevColor exportPageHeaderFontColor = new FevColor(0xFFFFFF, "Export Page Header Font Color");
	public static FevColor getExportPageHeaderFontColor() {return exportPageHeaderFontColor;}

	private static final FevColor exportPageHeaderButtonColor = new FevColor(0xFFFFFF, "Export Page Header Button Color");
	public static FevColor getExportPageHeaderButtonColor() {return exportPageHeaderButtonColor;}

	private static final FevColor exportBackgroundColor = new FevColor(0xFFFFFF, "Export Form Background Color");
	public static FevColor getExportBackgroundColor() {return exportBackgroundColor;}

	private static final FevColor exportGridColor = new FevColor(0xFFF4E0, "Export Grid Color");
	public static FevColor getExportGridColor() {return exportGridColor;}

	private static final FevColor dataEntryFormPageHeaderColor = new FevColor(paletteColorBlue, "Data Entry Form Page Header Color");
	public static FevColor getDataEntryFormPageHeaderColor() {return dataEntryFormPageHeaderColor;}

	private static final FevColor dataEntryFormPageHeaderFontColor = new FevColor(0xFFFFFF, "Data Entry Form Page Header Font Color");
	public static FevColor getDataEntryFormPageHeaderFontColor() {return dataEntryFormPageHeaderFontColor;}

	private static final FevColor dataEntryFormPageHeaderButtonColor = new FevColor(0xFFFFFF, "Data Entry Form Page Header Button Color");
	public static FevColor getDataEntryFormPageHeaderButtonColor() {return dataEntryFormPageHeaderButtonColor;}

	private static final FevColor dataEntryFormPageHeaderButtonFontColor = new FevColor(paletteColorBlue, "Data Entry Form Page Header Button Font Color");
	public static FevColor getDataEntryFormPageHeaderButtonFontColor() {return dataEntryFormPageHeaderButtonFontColor;}

	private static final FevColor dataEntryFormBackgroundColor = new FevColor(0xFFFFFF, "Data Entry Form Background Color");
	public static FevColor getDataEntryFormBackgroundColor() {return dataEntryFormBackgroundColor;}

	private static final FevColor currencyExchangeFormPageHeaderColor = new FevColor(paletteColorGreen, "Currency Exchange Form Page Header Color");
	public static FevColor getCurrencyExchangePageHeaderColor() {return currencyExchangeFormPageHeaderColor;}

	private static final FevColor currencyExchangePageHeaderFontColor = new FevColor(0xFFFFFF, "Currency Exchange Page Header Font Color");
	public static FevColor getCurrencyExchangeFormPageHeaderFontColor() {return currencyExchangePageHeaderFontColor;}

	private static final FevColor currencyExchangePageHeaderButtonColor = new FevColor(0xFFFFFF, "Currency Exchange Page Header Button Color");
	public static FevColor getCurrencyExchangeFormPageHeaderButtonColor() {return currencyExchangePageHeaderButtonColor;}

	private static final FevColor currencyExchangePageHeaderButtonFontColor = new FevColor(paletteColorGreen, "Currency Exchange Page Header Button Font Color");
	public static FevColor getCurrencyExchangeFormPageHeaderButtonFontColor() {return currencyExchangePageHeaderButtonFontColor;}

	private static final FevColor currencyExchangeBackgroundColor = new FevColor(0xFFFFFF, "Currency Exchange Background Color");
	public static FevColor getCurrencyExchangeBackgroundColor() {return currencyExchangeBackgroundColor;}

	private static final FevColor dictionaryChooserPageHeaderColor = new FevColor(paletteColorYellow, "Dictionary Chooser Page Header Color");
	public static FevColor getDictionaryChooserPageHeaderColor() {return dictionaryChooserPageHeaderColor;}

	private static final FevColor dictionaryChooserPageHeaderFontColor = new FevColor(0xFFFFFF, "Dictionary Chooser Page Header Font Color");
	public static FevColor getDictionaryChooserPageHeaderFontColor() {return dictionaryChooserPageHeaderFontColor;}

	private static final FevColor dictionaryChooserPageHeaderButtonColor = new FevColor(0xFFFFFF, "Dictionary Chooser Page Header Button Color");
	public static FevColor getDictionaryChooserPageHeaderButtonColor() {return dictionaryChooserPageHeaderButtonColor;}

	private static final FevColor dictionaryChooserPageHeaderButtonFontColor = new FevColor(paletteColorYellow, "Dictionary Chooser Page Header Button Font Color");
	public static FevColor getDictionaryChooserPageHeaderButtonFontColor() {return dictionaryChooserPageHeaderButtonFontColor;}

	private static final FevColor dictionaryChooserBackgroundColor = new FevColor(0xFFFFFF, "Dictionary Chooser Background Color");
	public static FevColor getDictionaryChooserBackgroundColor() {return dictionaryChooserBackgroundColor;}

	private static final FevColor adminOperationsPageHeaderColor = new FevColor(paletteColorRed, "Admin Operations Page Header Color");
	public static FevColor getAdminOperationsPageHeaderColor() {return adminOperationsPageHeaderColor;}

	private static final FevColor adminOperationsPageHeaderFontColor = new FevColor(0xFFFFFF, "Admin Operations Page Header Font Color");
	public static FevColor getAdminOperationsPageHeaderFontColor() {return adminOperationsPageHeaderFontColor;}

	private static final FevColor adminOperationsPageHeaderButtonColor = new FevColor(0xFFFFFF, "Admin Operations Page Header Button Color");
	public static FevColor getAdminOperationsPageHeaderButtonColor() {return adminOperationsPageHeaderButtonColor;}

	private static final FevColor adminOperationsPageHeaderButtonFontColor = new FevColor(paletteColorRed, "Admin Operations Page Header Button Font Color");
	public static FevColor getAdminOperationsPageHeaderButtonFontColor() {return adminOperationsPageHeaderButtonFontColor;}

	private static final FevColor adminOperationsBackgroundColor = new FevColor(0xFFFFFF, "Admin Operations Background Color");
	public static FevColor getAdminOperationsBackgroundColor() {return adminOperationsBackgroundColor;}

	private static final FevColor calendarWidgetPageHeaderColor = new FevColor(paletteColorPurple, "Calendar Widget Page Header Color");
	public static FevColor getCalendarWidgetPageHeaderColor() {return calendarWidgetPageHeaderColor;}

	private static final FevColor calendarWidgetPageHeaderFontColor = new FevColor(0xFFFFFF, "Calendar Widget Page Header Font Color");
	public static FevColor getCalendarWidgetPageHeaderFontColor() {return calendarWidgetPageHeaderFontColor;}

	private static final FevColor calendarWidgetPageHeaderButtonColor = new FevColor(0xFFFFFF, "Calendar Widget Page Header Button Color");
	public static FevColor getCalendarWidgetPageHeaderButtonColor() {return calendarWidgetPageHeaderButtonColor;}

	private static final FevColor calendarWidgetPageHeaderButtonFontColor = new FevColor(paletteColorPurple, "Calendar Widget Page Header Button Font Color");
	public static FevColor getCalendarWidgetPageHeaderButtonFontColor() {return calendarWidgetPageHeaderButtonFontColor;}

	private static final FevColor calendarWidgetBackgroundColor = new FevColor(0xFFFFFF, "Calendar Widget Background Color");
	public static FevColor getCalendarWidgetBackgroundColor() {return calendarWidgetBackgroundColor;}

	/**
	 * Written as the literal 0xF88F3C rather than as a copy, yet it has the channels of
	 * paletteColorBookOrange and is equal to it.
	 */
	private static final FevColor briefingBookPageHeaderColor = new FevColor(0xF88F3C, "Briefing Book Page Header Color");
	public static FevColor getBriefingBookPageHeaderColor() {return briefingBookPageHeaderColor;}

	private static final FevColor briefingBookPageHeaderFontColor = new FevColor(0xFFFFFF, "Briefing Book Page Header Font Color");
	public static FevColor getBriefingBookPageHeaderFontColor() {return briefingBookPageHeaderFontColor;}

	private static final FevColor briefingBookPageHeaderButtonColor = new FevColor(0xFFFFFF, "Briefing Book Page Header Button Color");
	public static FevColor getBriefingBookPageHeaderButtonColor() {return briefingBookPageHeaderButtonColor;}

	private static final FevColor briefingBookPageHeaderButtonFontColor = new FevColor(0xF88F3C, "Briefing Book Page Header Button Font Color");
	public static FevColor getBriefingBookPageHeaderButtonFontColor() {return briefingBookPageHeaderButtonFontColor;}

	/**
	 * Copies the header color just above, so the briefing book background and header are equal,
	 * both red 248, green 143, blue 60.
	 */
	private static final FevColor briefingBookBackgroundColor = new FevColor(briefingBookPageHeaderColor, "Briefing Book Background Color");
	public static FevColor getBriefingBookBackgroundColor() {return briefingBookBackgroundColor;}


	private static final FevColor importerPageHeaderColor = new FevColor(0x04C6D7, "Importer Page Header Color");
	public static FevColor getImporterPageHeaderColor() {return importerPageHeaderColor;}

	private static final FevColor importerPageHeaderFontColor = new FevColor(0xFFFFFF, "Importer Page Header Font Color");
	public static FevColor getImporterPageHeaderFontColor() {return importerPageHeaderFontColor;}

	private static final FevColor importerPageHeaderButtonColor = new FevColor(0xFFFFFF, "Importer Page Header Button Color");
	public static FevColor getImporterPageHeaderButtonColor() {return importerPageHeaderButtonColor;}

	/**
	 * Copies importerPageHeaderColor, which must therefore stay above this line.
	 */
	private static final FevColor importerPageHeaderButtonFontColor = new FevColor(importerPageHeaderColor, "Importer Page Header Button Font Color");
	public static FevColor getImporterPageHeaderButtonFontColor() {return importerPageHeaderButtonFontColor;}

	private static final FevColor importerBackgroundColor = new FevColor(0xFFFFFF, "Importer Background Color");
	public static FevColor getImporterBackgroundColor() {return importerBackgroundColor;}



	private static final FevColor directorGroupWarningTextColor = new FevColor(0xDE7D00, "Director Group Warning Text Color");
	public static FevColor getDirectorGroupWarningTextColor() {return directorGroupWarningTextColor;}

	private static final FevColor directorGroupWarningBackgroundColor = new FevColor(0xF2E9DA, "Director Group Warning Background Color");
	public static FevColor getDirectorGroupWarningBackgroundColor() {return directorGroupWarningBackgroundColor;}

	private static final FevColor directorGroupWarningOutlineColor = new FevColor(0xFF8000, "Director Group Warning Outline Color");
	public static FevColor getDirectorGroupWarningOutlineColor() {return directorGroupWarningOutlineColor;}

	private static final FevColor paperGradientTopColor = new FevColor(0xFFFFFF, "Paper Gradient Top Color");
	public static FevColor getPaperGradientTopColor() {return paperGradientTopColor;}

	private static final FevColor paperGradientBottomColor = new FevColor(0xF2F6FD, "Paper Gradient Bottom Color");
	public static FevColor getPaperGradientBottomColor() {return paperGradientBottomColor;}

	private static final FevColor inactiveButtonColor = new FevColor(0xf0f0f0, "Inactive Button Color");
	public static FevColor getInactiveButtonColor() { return inactiveButtonColor;}

	private static final FevColor inactiveButtonFontColor = new FevColor(0xc7c7c7, "Inactive Button Font Color");
	public static FevColor getInactiveButtonFontColor() { return inactiveButtonFontColor;}

	private static final FevColor timeMachineDisplayFontColor = new FevColor(0x848484, "Time Machine Display Font Color");
	public static FevColor getTimeMachineDisplayFontColor() { return timeMachineDisplayFontColor;}

	private static final FevColor timeMachineDisplayColor = new FevColor(0xD0D7DA, "Time Machine Display  Color");
	public static FevColor getTimeMachineDisplayColor() { return timeMachineDisplayColor;}


	/**
	 * Each button style below comes as four entries: stroke, gradient top, gradient bottom and
	 * text. Header buttons run from 210, 212, 214 at the top to white at the bottom.
	 */
	private static final FevColor headerButtonStrokeColor = new FevColor(0xA3A4A8, "Header Button Stroke Color");
	public static FevColor getHeaderButtonStrokeColor() { return headerButtonStrokeColor;}

	private static final FevColor headerButtonGradientTopColor = new FevColor(0xD2D4D6, "Header Button Gradient Top Color");
	public static FevColor getHeaderButtonGradientTopColor() { return headerButtonGradientTopColor;}

	private static final FevColor headerButtonGradientBottomColor = new FevColor(0xFFFFFF, "Header Button Gradient Bottom Color");
	public static FevColor getHeaderButtonGradientBottomColor() { return headerButtonGradientBottomColor;}

	private static final FevColor headerButtonTextColor = new FevColor(0x4E5355, "Header Button Text Color");
	public static FevColor getHeaderButtonTextColor() { return headerButtonTextColor;}

	private static final FevColor blueGridButtonStrokeColor = new FevColor(0x9DC7D1, "BlueGrid Button Stroke Color");
	public static FevColor getBlueGridButtonStrokeColor() { return blueGridButtonStrokeColor;}

	private static final FevColor blueGridButtonGradientTopColor = new FevColor(0xC5DAE8, "BlueGrid Button Gradient Top Color");
	public static FevColor getBlueGridButtonGradientTopColor() { return blueGridButtonGradientTopColor;}

	private static final FevColor blueGridButtonGradientBottomColor = new FevColor(0xEBF4F9, "BlueGrid Button Gradient Bottom Color");
	public static FevColor getBlueGridButtonGradientBottomColor() { return blueGridButtonGradientBottomColor;}

	private static final FevColor blueGridButtonTextColor = new FevColor(0x6AA5CB, "BlueGrid Button Text Color");
	public static FevColor getBlueGridButtonTextColor() { return blueGridButtonTextColor;}

	private static final FevColor paperButtonStrokeColor = new FevColor(0xAEB0B3, "Paper Button Stroke Color");
	public static FevColor getPaperButtonStrokeColor() { return paperButtonStrokeColor;}

	private static final FevColor paperButtonGradientTopColor = new FevColor(0xD2D6DB, "Paper Button Gradient Top Color");
	public static FevColor getPaperButtonGradientTopColor() { return paperButtonGradientTopColor;}

	private static final FevColor paperButtonGradientBottomColor = new FevColor(0xF5F6F7, "Paper Button Gradient Bottom Color");
	public static FevColor getPaperButtonGradientBottomColor() { return paperButtonGradientBottomColor;}

	private static final FevColor paperButtonTextColor = new FevColor(0x6F7B83, "Paper Button Text Color");
	public static FevColor getPaperButtonTextColor() { return paperButtonTextColor;}


	private static final FevColor errorButtonStrokeColor = new FevColor(0xD74441, "Error Button Stroke Color");
	public static FevColor getErrorButtonStrokeColor() { return errorButtonStrokeColor;}

	private static final FevColor errorButtonGradientTopColor = new FevColor(0xFA9D96, "Error Button Gradient Top Color");
	public static FevColor getErrorButtonGradientTopColor() { return errorButtonGradientTopColor;}

	private static final FevColor errorButtonGradientBottomColor = new FevColor(0xFDD6D2, "Error Button Gradient Bottom Color");
	public static FevColor getErrorButtonGradientBottomColor() { return errorButtonGradientBottomColor;}

	private static final FevColor errorButtonTextColor = new FevColor(0xE52424, "Error Button Text Color");
	public static FevColor getErrorButtonTextColor() { return errorButtonTextColor;}

	/**
	 * Action button colors copy the palette, so each equals the matching folder and header colors;
	 * getActionButtonColor selects among them by index.
	 */
	private static final FevColor blueActionButtonColor = new FevColor(paletteColorBlue, "Blue Action Button Color");
	public static FevColor getBlueActionButtonColor() { return blueActionButtonColor;}

	private static final FevColor redActionButtonColor = new FevColor(paletteColorRed, "Red Action Button Color");
	public static FevColor getRedActionButtonColor() { return redActionButtonColor;}

	private static final FevColor greenActionButtonColor = new FevColor(paletteColorGreen, "Green Action Button Color");
	public static FevColor getGreenActionButtonColor() { return greenActionButtonColor;}

	private static final FevColor yellowActionButtonColor = new FevColor(paletteColorYellow, "Yellow Action Button Color");
	public static FevColor getYellowActionButtonColor() { return yellowActionButtonColor;}

	/**
	 * Reads its source through getInactiveButtonColor, which Java allows regardless of declaration
	 * order. It works only because inactiveButtonColor is set higher up; moved above it, this line
	 * would pass null and throw during class initialization.
	 */
	private static final FevColor inactiveActionButtonColor = new FevColor(getInactiveButtonColor(), "Inactive Action Button Color");
	public static FevColor getInactiveActionButtonColor() { return inactiveActionButtonColor;}

	private static final FevColor actionButtonTextColor = new FevColor(0xFFFFFF, "Action Button Text Color");
	public static FevColor getActionButtonTextColor() { return actionButtonTextColor;}

	/**
	 * Maps a button index to one of the shared action-button colors: 0 red, 1 green, 2 blue, 3
	 * yellow, and 100 the inactive grey. The same index always yields the same instance, so ==
	 * comparisons hold between calls.
	 */
	public static FevColor getActionButtonColor(int buttonColorIndex) {
		switch (buttonColorIndex) {
			case 0:
				return getRedActionButtonColor();
			case 1:
				return getGreenActionButtonColor();
			case 2:
				return getBlueActionButtonColor();
			case 3:
				return getYellowActionButtonColor();
			case 100:
				return getInactiveActionButtonColor();
			default:
				// Any other index, such as 4 or -1, is reported through Log.fatal, and the method
				// returns null if that call returns; callers must check the result before using
				// it.
				Log.fatal("Unknown button color index: %d", buttonColorIndex);
				return null;
		}
	}


	private static final FevColor resizeHandleColor = new FevColor(paletteColorBlue, "Resize Handle Color");
	public static FevColor getResizeHandleColor(){ return resizeHandleColor;}

	/**
	 * Folder colors copy the palette, so folderBlueColor equals paletteColorBlue and
	 * blueActionButtonColor, and folderGoldColor equals the yellow palette entry.
	 */
	private static final FevColor folderRedColor = new FevColor(paletteColorRed, "Folder Red Color");
	private static final FevColor folderGreenColor = new FevColor(paletteColorGreen, "Folder Green Color");
	private static final FevColor folderBlueColor = new FevColor(paletteColorBlue, "Folder Blue Color");
	private static final FevColor folderPurpleColor = new FevColor(paletteColorPurple, "Folder Purple Color");
	private static final FevColor folderGoldColor = new FevColor(paletteColorYellow, "Folder Gold Color");

	/**
	 * Indexes 0 to 4 select red, green, blue, purple and gold. Unlike getActionButtonColor there
	 * is no inactive case, so index 100 or any other value goes to the Log.fatal branch and yields
	 * null.
	 */
	public static FevColor getFileFolderColor(int folderColorIndex) {
		switch (folderColorIndex) {
			case 0:
				return folderRedColor;
			case 1:
				return folderGreenColor;
			case 2:
				return folderBlueColor;
			case 3:
				return folderPurpleColor;
			case 4:
				return folderGoldColor;
			default:
				Log.fatal("Unknown folder color index: %d", folderColorIndex);
				return null;
		}
	}


	private static final FevColor folderWidgetBackgroundColor = new FevColor(0xFFFFFF, "Folder Widget Background Color");
	public static FevColor getFolderWidgetBackgroundColor() {return folderWidgetBackgroundColor;}


	private static final FevColor folderWidgetButtonFontColor = new FevColor(0xFFFFFF, "Folder Widget Button Font Color");
	public static FevColor getFolderWidgetButtonFontColor() {return folderWidgetButtonFontColor;}

	private static final FevColor folderWidgetHeaderFontColor = new FevColor(0xFFFFFF, "Folder Widget Header Font Color");
	public static FevColor getFolderWidgetHeaderFontColor() {return folderWidgetHeaderFontColor;}


	private static final FevColor memoGradientStartColor = new FevColor(0xFBD59F, "Memo Gradient Start Color");
	public static FevColor getMemoGradientStartColor() {return memoGradientStartColor;}
	
	private static final FevColor memoGradientStopColor = new FevColor(0xFFFAF7, "Memo Gradient Stop Color");
	public static FevColor getMemoGradientStopColor() {return memoGradientStopColor;}
	
	/**
	 * Copies logoColorBlue, so it equals paletteColorBlue and every blue header entry that copies
	 * it.
	 */
	private static final FevColor memoBorderColor = new FevColor(logoColorBlue, "Memo Border Color");
	public static FevColor getMemoBorderColor() {return memoBorderColor;}
		
	private static final FevColor memoBackgroundColor = new FevColor(0xFFFFA5, "Memo Background Color");

	public static FevColor getMemoBackgroundColor() {return memoBackgroundColor;}
	
	private static final FevColor memoBarColor = new FevColor(0x666D88, "Memo Bar Color");
	public static FevColor getMemoBarColor() {return memoBarColor;}

	private static final FevColor listPanelHeaderFontColor = new FevColor(0xFFFFFF, "List Panel Header Font Color");
	public static FevColor getListPanelHeaderFontColor() {return listPanelHeaderFontColor;}
	
	/**
	 * getInvalidColor reads the field directly, so this copies the opaque 0xF95023 color rather
	 * than whatever the map holds under "invalid color".
	 */
	private static final FevColor subFormAddDeleteButtonColor = new FevColor(getInvalidColor(),"Sub Form Add Delete Panel Button Color");
	public static FevColor getSubFormAddDeletePanelButtonColor() { return subFormAddDeleteButtonColor;}

	private static final FevColor subFormAddDeleteDeleteColor = new FevColor(paletteColorRed,"Sub Form Add Delete Panel Delete Color");
	public static FevColor getSubFormAddDeletePanelDeleteColor() { return subFormAddDeleteDeleteColor;}

	private static final FevColor subFormAddDeleteVoidColor = new FevColor(paletteColorYellow,"Sub Form Add Delete Panel Void Color");
	public static FevColor getSubFormAddDeletePanelVoidColor() { return subFormAddDeleteVoidColor;}

	private static final FevColor subFormAddDeleteUnvoidColor = new FevColor(paletteColorGreen,"Sub Form Add Delete Panel Unvoid Color");
	public static FevColor getSubFormAddDeletePanelUnvoidColor() { return subFormAddDeleteUnvoidColor;}



	private static final FevColor subFormAddDeleteDeleteFontColor = new FevColor(0x8A2603,"Sub Form Add Delete Panel Delete Font Color");
	public static FevColor getSubFormAddDeletePanelDeleteFontColor() { return subFormAddDeleteDeleteFontColor;}

	private static final FevColor subFormAddDeleteVoidFontColor = new FevColor(0x705603,"Sub Form Add Delete Panel Void Font Color");
	public static FevColor getSubFormAddDeletePanelVoidFontColor() { return subFormAddDeleteVoidFontColor;}

	private static final FevColor subFormAddDeleteUnvoidFontColor = new FevColor(0x1F6534,"Sub Form Add Delete Panel Unvoid Font Color");
	public static FevColor getSubFormAddDeletePanelUnvoidFontColor() { return subFormAddDeleteUnvoidFontColor;}

	private static final FevColor subFormBorderColor = new FevColor(masterFormPageHeaderColor,"Sub Form Border Color");
	public static FevColor getSubFormBorderColor(){return subFormBorderColor;}

	private static final FevColor subFormAddDeleteOutlineColor = new FevColor(0xBCBDBE,"Sub Form Add Delete Panel Outline Color");
	public static FevColor getSubFormAddDeletePanelOutlineColor() { return subFormAddDeleteOutlineColor;}

	/**
	 * Returns the same invalidColor instance that getFieldPanelOverlappedColor returns, not a
	 * copy.
	 */
	public static FevColor getSubFormVoidIndicationColor() { return getInvalidColor();}

	/**
	 * With hasAlpha false, the top byte is ignored and alpha is 255, so this equals new
	 * FevColor(0xD0D7DA) and timeMachineDisplayColor channel for channel. Having no description,
	 * it is filed under "no description".
	 */
	private static final FevColor subFormAddDeleteBackgroundColor = new FevColor(0xD0D7DA, false);
	public static FevColor getSubFormVoidAddDeleteBackgroundColor() { return subFormAddDeleteBackgroundColor;}

	private static final FevColor subFormAddDeleteXColor = new FevColor(0x808080, false);
	public static FevColor getSubFormVoidAddDeleteXColor() { return subFormAddDeleteXColor;}

	public static FevColor getSubFormContainerOutlineColor() { return inkColorBlack;}


	private static final FevColor formDisplayColor = new FevColor(0xFFFFFF, "Sub master form display color");
	public static FevColor getFormDisplayColor() { return formDisplayColor;}


	private static final FevColor listControlBarOutlineColor = new FevColor(0xAEAEB1, "List control bar outline color");
	public static FevColor getListControlBarOutlineColor() {return listControlBarOutlineColor;}

	/**
	 * Copies masterFormPageHeaderColor, itself a copy of paletteColorBlue, so this list control
	 * bar font and subFormBorderColor both resolve to red 36, green 149, blue 218.
	 */
	private static final FevColor listControlBarButtonFontColor= new FevColor(masterFormPageHeaderColor, "List control bar button font color");
	public static FevColor getListControlBarButtonFontColor(){ return listControlBarButtonFontColor;}

	/**
	 * These two return shared instances rather than copies: the green action button color when
	 * highlighted and the blue ink color otherwise.
	 */
	public static FevColor getListPanelHighlightedBorderColor() { return greenActionButtonColor;}
	public static FevColor getListPanelUnHighlightedBorderColor() { return getInkColorBlue();}

	private static final FevColor defaultSelectionListBorderColor = new FevColor(0xAEAEB1);
	public static FevColor getDefaultSelectionListBorderColor() { return defaultSelectionListBorderColor;}

	private static final FevColor defaultSelectionButtonColor = new FevColor(Color_Fev_LightBlue, "default selection button color");
	public static FevColor getDefaultSelectionButtonColor(){return defaultSelectionButtonColor;}

	private static final FevColor defaultSelectionListBackgroundFillColor = new FevColor(Color_Fev_White, "default selection list backrgound fill color");
	public static FevColor getDefaultSelectionListBackgroundFillColor(){return defaultSelectionListBackgroundFillColor;}

	/**
	 * getLogoBlueColor yields paletteColorBlue, already set above, so this copy gets red 36, green
	 * 149, blue 218 under its own description.
	 */
	private static final FevColor defaultSelectionListHeaderFillColor = new FevColor(getLogoBlueColor(), "default selection list header fill color");
	public static FevColor getDefaultSelectionListHeaderFillColor(){return defaultSelectionListHeaderFillColor;}


	private static final FevColor defaultSelectionListHighlightFillColor = new FevColor(COLOR_PAPER_FORMEVER_SOFT_GREEN, "default selection list highlight fill color");
	public static FevColor getDefaultSelectionListHighlightFillColor(){return defaultSelectionListHighlightFillColor;}


	public static FevColor getShadowBackgroundColor() { return Color_Fev_Shadow;}
	public static FevColor getDisplayPageBackroundColor() {return Color_Fev_White;}
	public static FevColor getFormCopyColor() {return Color_Fev_PaleGoldenrod;}
	public static FevColor getMasterFormSelectedDisplayColor() {return Color_Fev_PaperPink;}

	private static final FevColor formEditColor = new FevColor(235, 235, 255, "form edit color");
	public static FevColor getFormEditColor() { return formEditColor;}

	public static FevColor getMasterFormEditModeSelectedColor() {return Color_Fev_PaperBlue;}
	public static FevColor getPreviousVersionColor() { return Color_Fev_Plum;}

	private static final FevColor exitWidgetTextColor = new FevColor(Color.WHITE, "Exit Widget Text Color");
	public static FevColor getExitWidgetTextColor() { return exitWidgetTextColor;}


	private static final FevColor createFieldWidgetDropForbiddenColor= new FevColor(0xF56456, "Create Field Widget Drop Forbidden Color");
	public static FevColor getCreateFieldWidgetDropForbiddenColor(){ return createFieldWidgetDropForbiddenColor;}

	private static final FevColor createFieldWidgetDropAllowedColor= new FevColor(0x48D872, "Create Field Widget Drop Allowed Color");
	public static FevColor getCreateFieldWidgetDropAllowedColor(){ return createFieldWidgetDropAllowedColor;}

	private static final FevColor createFieldWidgetFontColor= new FevColor(0x26BCE2, "Create Field Widget Font Color");
	public static FevColor getCreateFieldWidgetFontColor(){ return createFieldWidgetFontColor;}

	private static final FevColor createFieldWidgetBorderColor= new FevColor(Color_Fev_Black, "Create Field Widget Border Color");
	public static FevColor getCreateFieldWidgetBorderColor(){ return createFieldWidgetBorderColor;}



	public static FevColor getFieldOutlineColor(){ return inkColorBlack;}
	public static FevColor getFevPanelFocusSetupColor(){ return Color_Fev_PaperBlue;}



	public static FevColor getFieldPanelOverlappedColor(){ return getInvalidColor();}
	public static FevColor getFieldPanelNotOverlappedColor(){ return getValidColor();}

	/**
	 * This field and the next both use the description "Field Panel Focus Setup Color", so the
	 * second registration replaces the first in the map; both are 0x8AE1FA and are equal anyway.
	 */
	private static final FevColor fieldPanelFocusSetupColor= new FevColor(0x8AE1FA, "Field Panel Focus Setup Color");
	public static FevColor getFieldPanelFocusSetupColor(){ return fieldPanelFocusSetupColor;}

	private static final FevColor fieldPanelGraphicSetupColor= new FevColor(0x8AE1FA, "Field Panel Focus Setup Color");
	public static FevColor getFieldPanelGraphicSetupColor(){ return fieldPanelGraphicSetupColor;}

	/**
	 * getDisplayPageBackroundColor and this getter both hand out the shared Color_Fev_White
	 * instance.
	 */
	public static FevColor getArtBoardBackgroundColor() {return Color_Fev_White;}
	
	private static final FevColor artBoardBorderColor = new FevColor(0xC8C8C8, "Art Board Border Color");
	public static FevColor getArtBoardBorderColor() { return artBoardBorderColor; }

	private static final FevColor artBoardGridColor = new FevColor(0xE1F7FD, "Art Board Grid Color");
	public static FevColor getArtBoardGridColor() { return artBoardGridColor; }

	private static final FevColor artBoardOutlineColor = new FevColor(0xAEAEB1, "Art Board Outline Color");
	public static FevColor getArtBoardOutlineColor() { return artBoardOutlineColor; }

	private static final FevColor recycleBinTextColor = new FevColor(0xCC1C13, "Recycle Bin Text Color");
	public static FevColor getRecycleBinTextColor() { return recycleBinTextColor;}

	private static final FevColor recycleBinGridColor = new FevColor(0xFDEAC5, "Recycle Bin Grid Color");
	public static FevColor getRecycleBinGridColor() { return recycleBinGridColor;}

	private static final FevColor recycleBinRecoverAreaBackgroundColor = new FevColor(0xF8FFFA, "Recycle Bin Recovery Area Background Color");
	public static FevColor getRecycleBinRecoveryAreaBackgroundColor() { return recycleBinRecoverAreaBackgroundColor;}

	private static final FevColor recycleBinRecoverAreaTextColor = new FevColor(0x1B8A1B, "Recycle Bin Recovery Area Text Color");
	public static FevColor getRecycleBinRecoveryAreaTextColor() { return recycleBinRecoverAreaTextColor;}


	private static final FevColor recycleBinRecoverAreaBorderColor = new FevColor(0x206920, "Recycle Bin Recovery Area Border Color");
	public static FevColor getRecycleBinRecoveryAreaBorderColor() { return recycleBinRecoverAreaBorderColor;}


	private static final FevColor inputPanelNormalStyleColor = new FevColor(0x4F4F4F, "Input Panel Normal Style Color");
	public static FevColor getInputPanelNormalStyleColor(){ return inputPanelNormalStyleColor;}

	private static final FevColor inputPanelReferenceStyleColor = new FevColor(0x25A048, "Input Panel Reference Style Color");
	public static FevColor getInputPanelReferenceStyleColor(){ return inputPanelReferenceStyleColor;}

	private static final FevColor inputPanelDerivedReferenceColor = new FevColor(0x5D33CF, "Input Panel Form Stack Choice Color");
	public static FevColor getInputPanelDerivedReferenceColor() { return inputPanelDerivedReferenceColor; }

	private static final FevColor inputPanelBlueChoiceStyleColor = new FevColor(0x148FDB, "Input Panel Blue Choice Style Color");
	public static FevColor getInputPanelBlueChoiceStyleColor(){ return inputPanelBlueChoiceStyleColor;}

	/**
	 * The literal 0xB6C8 has no red byte, giving red 0, green 182, blue 200.
	 */
	private static final FevColor inputPanelOrganizationFieldStyleColor = new FevColor(0xB6C8, "Input Panel Organization Field Style Color");
	public static FevColor getInputPanelOrganizationFieldStyleColor(){ return inputPanelOrganizationFieldStyleColor;}

	private static final FevColor inputPanelMessageColor = new FevColor(Color_Fev_Red, "Input Panel Message Color");
	public static FevColor getInputPanelMessageColor(){ return inputPanelMessageColor;}

 	/**
 	 * This and the focus color below copy Color_Fev_PaperBlue, so both equal 225, 225, 255 and
 	 * each other.
 	 */
 	private static final FevColor inputPanelDataEntryModeColor = new FevColor(Color_Fev_PaperBlue, "Input Panel Data Entry Color");
	public static FevColor getInputPanelDataEntryModeColor(){ return inputPanelDataEntryModeColor;}

 	private static final FevColor inputPanelFocusColor = new FevColor(Color_Fev_PaperBlue, "Input Panel Focus Color");
	public static FevColor getInputPanelFocusColor(){ return inputPanelFocusColor;}

	private static final FevColor inputPanelDynamicBackgroundColor = new FevColor(195, 219, 201, "Input Panel Dynamic Background Color");
	public static FevColor getInputPanelDynamicBackgroundColor(){ return inputPanelDynamicBackgroundColor;}

	private static final FevColor incrementNumberEntryColor = new FevColor(0xBCE3A3, "Increment Number Entry Color");
	public static FevColor getIncrementNumberEntryColor(){ return incrementNumberEntryColor;}

	private static final FevColor decrementNumberEntryColor = new FevColor(0xF5AF9D, "Decrement Number Entry Color");
	public static FevColor getDecrementNumberEntryColor(){ return decrementNumberEntryColor;}

	/**
	 * An rgb of 0 is opaque black; this instance equals Color_Fev_Black but is registered under
	 * its own description.
	 */
	private static final FevColor bookCoverTextColor = new FevColor(0, "Book Cover Text Color");
	public static FevColor getBookCoverTextColor()	{ return bookCoverTextColor;}
	public static FevColor getBookCoverLabelColor()	{ return Color_Fev_White;}

	private static final FevColor reportStackIconifiedColor = new FevColor(0xE5D7F4, "Report Stack iconified color");
	public static FevColor getReportStackIconifiedColor(){return reportStackIconifiedColor;}
	
	private static final FevColor reportStackBorderColor = new FevColor(0x7E7885, "Report Stack border color");
	public static FevColor getReportStackBorderColor(){return reportStackBorderColor;}
	
	
	/**
	 * The export stack colors repeat the report stack channels, so each pair compares equal
	 * although the instances are registered separately.
	 */
	private static final FevColor exportStackIconifiedColor = new FevColor(0xE5D7F4, "Export Stack iconified color");
	public static FevColor getExportStackIconifiedColor(){return exportStackIconifiedColor;}
	
	private static final FevColor exportStackBorderColor = new FevColor(0x7E7885, "Export Stack border color");
	public static FevColor getExportStackBorderColor(){return exportStackBorderColor;}

	private static final FevColor reportActionPadIconifiedColor = new FevColor(0xFFD700, "Report action pad iconified color");
	public static FevColor getReportActionPadIconifiedColor(){return reportActionPadIconifiedColor;}

	private static final FevColor exportActionPadIconifiedColor = new FevColor(0xFFD700, "Export action pad iconified color");
	public static FevColor getExportActionPadIconifiedColor(){return exportActionPadIconifiedColor;}

	/**
	 * The hex ints go through the three-int constructor as red, green and blue. DeepSkyBlue is 0,
	 * 191, 255, equal to Color_Fev_Text_Cursor, and SeaGreen is 46, 139, 87.
	 */
	private static final FevColor Color_Fev_DeepSkyBlue = new FevColor(0x00, 0xBF, 0xFF);
	private static final FevColor Color_Fev_SeaGreen = new FevColor(0x2E, 0x8B, 0x57);
	/**
	 * Cycled by getReportLevelColor for every level other than 0; the order of the entries fixes
	 * which level gets which color.
	 */
	private static final FevColor[] reportLevelColors = 
		{
		Color_Fev_DarkGreen,
		Color_Fev_DeepSkyBlue,
		Color_Fev_SeaGreen
			};
	/**
	 * Level 0 gets Color_Fev_Purple; any other level indexes the array by level modulo 3, so level
	 * 1 is DeepSkyBlue, 2 SeaGreen, 3 DarkGreen, and 4 DeepSkyBlue again. A negative level keeps
	 * its sign in Java's remainder, so -1 gives index -1 and throws
	 * ArrayIndexOutOfBoundsException, while -3 gives 0 and returns DarkGreen.
	 */
	public static FevColor getReportLevelColor(int reportLevel) {
		if (reportLevel == 0)
			return Color_Fev_Purple;
		return reportLevelColors[reportLevel % reportLevelColors.length];
	}
	
	/**
	 * Detail rows get the single shared black instance regardless of level.
	 */
	public static FevColor getReportDetailLevelColor() {
		return Color_Fev_Black; 
	}


	/**
	 * Twelve entries, one per period, each a separate opaque white instance filed under "no
	 * description".
	 */
	private static FevColor[] accountingPeriodBackgroundColors =
		{
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
		new FevColor(0xFFFFFF),
			};
	
	/**
	 * Periods are counted from 1: period 1 reads index 0 and period 12 reads index 11. Period 0
	 * gives index -1 and period 13 gives index 12, and both throw ArrayIndexOutOfBoundsException.
	 */
	public static FevColor getAccountingPeriodBackgroundColor(int periodIndexRelativeToFiscalYear) {
		final int index = periodIndexRelativeToFiscalYear - 1;
		return accountingPeriodBackgroundColors[index];
	}


	private static final FevColor YEPBackgroundColor = new FevColor(0xFFFFFF);
	public static FevColor getYEPBackgroundColor() { return YEPBackgroundColor; }

	private static final FevColor YSPBackgroundColor = new FevColor(0xFFFFFF);
	public static FevColor getYSPBackgroundColor() { return YSPBackgroundColor; }

	private static final FevColor adminModeBackgroundColor = new FevColor(0xFFFFFF);
	public static FevColor getAdminModeBackgroundColor() { return adminModeBackgroundColor; }

	/**
	 * Top byte 0x50 gives alpha 80 over the channels of invalidColor. It reuses the description
	 * "Invalid Color", so it replaces invalidColor in the map, yet equals still tells the two
	 * apart because their alpha differs.
	 */
	private static final FevColor formDesignIndicatorColor = new FevColor(new Color(0x50F95023, true), "Invalid Color");
	public static FevColor getFormDesignIndicatorColor() {return formDesignIndicatorColor;}


	/**
	 * Opaque 210, 255, 210; getMultiLineTextFocusColor returns this same instance through its
	 * getter.
	 */
	private static FevColor textComponentDataEntryColor = new FevColor(new Color(210, 255, 210), "Text Component Data Entry Color");
	public static FevColor getFevTextComponentDataEntryColor(){ return textComponentDataEntryColor;}

	public static FevColor getDefaultTextCursorColor(){ return Color_Fev_Text_Cursor;}

	/**
	 * java.awt.Color's four-int form gives this alpha 100, so isTranslucent is true for the
	 * selection fill.
	 */
	private static FevColor defaultSelectedTextAreaColor = new FevColor(new Color(210, 210, 255, 100), "Default selected text area color");
	public static FevColor getDefaultSelectedTextAreaColor() { return defaultSelectedTextAreaColor;}

	public static FevColor getMultiLineTextFocusColor(){ return getFevTextComponentDataEntryColor();}

	/**
	 * Builds a new instance on every call instead of returning a constant, and each one overwrites
	 * the "no description" map entry. Two results compare equal but are never the same object.
	 */
	public static FevColor getButtonDefaultBackgroundColor()  { return new FevColor(Color.WHITE);}


	/**
	 * Same pattern, making new opaque instances on each call: Color.BLUE is 0, 0, 255, Color.RED
	 * 255, 0, 0 and Color.BLACK 0, 0, 0.
	 */
	public static FevColor getFevTextComponentDisplayColor()  { return new FevColor(Color.WHITE);}
	public static FevColor getFieldSelectedColor()  { return new FevColor(Color.BLUE);}
	public static FevColor getTitleSelectedColor()  { return new FevColor(Color.BLUE);}
	public static FevColor getFieldErrorColor()  { return new FevColor(Color.RED);}
	public static FevColor getNormalFontColor()  { return new FevColor(Color.BLACK);}



	public static FevColor getDefaultCheckBoxCheckStrokeColor(){ return getInkColorGreen();}
 	/**
 	 * Copies Color_Fev_Black under its own description, while the check-stroke getter above
 	 * returns the shared green ink instance.
 	 */
 	private static FevColor defaultCheckBoxBoxStrokeColor= new FevColor(Color_Fev_Black, "Check box box stroke Color");
	public static FevColor getDefaultCheckBoxBoxStrokeColor(){ return defaultCheckBoxBoxStrokeColor;}

 	private static final FevColor defaultBorderColor= new FevColor(0x7E7885, "Default border color");
	public static FevColor getDefaultBorderColor() { return defaultBorderColor; }

	
 	/**
 	 * The watermark and stamp getters return shared translucent instances; getLockWaterMarkColor
 	 * and getEffectiveDateWaterMarkColor return the very same object, blue at alpha 40.
 	 */
 	public static FevColor getVoidWatermarkColor() {return Color_Fev_Void_Watermark;}
 	public static FevColor getPostWatermarkColor() {return Color_Fev_Post_Watermark;}
 	public static FevColor getPeriodStampColor() {return Color_Fev_Period_Stamp;}
 	public static FevColor getLockWaterMarkColor() {return Color_Fev_Lock_Watermark;}
 	public static FevColor getEffectiveDateWaterMarkColor() {return Color_Fev_Lock_Watermark;}
 	public static FevColor getPrintWaterMarkColor() {return Color_Fev_Print_Watermark;}
 	public static FevColor getCopyWaterMarkColor() {return Color_Fev_Copy_Watermark;}

 	public static FevColor getDeactivateButtonColor() { return Color_Fev_Black; }


 	/**
 	 * Unselected label colors for past, present and future periods, followed by the selected
 	 * variants; getDrawerLabelColor picks among these six.
 	 */
 	private static final FevColor Color_Fev_Filing_Cabinet_Label_Past_Unselected = new FevColor(0xE28261, "Filing cabinet label past unselected");
	private static final FevColor Color_Fev_Filing_Cabinet_Label_Present_Unselected = new FevColor(0xF8D856, "Filing cabinet label present unselected");
	private static final FevColor Color_Fev_Filing_Cabinet_Label_Future_Unselected = new FevColor(0x6E99DF, "Filing cabinet label future unselected");
 	private static final FevColor Color_Fev_Filing_Cabinet_Label_Past_Selected = new FevColor(0xFAB59D, "Filing cabinet label past selected");
	private static final FevColor Color_Fev_Filing_Cabinet_Label_Present_Selected = new FevColor(0xFAE9A2, "Filing cabinet label present selected");
	private static final FevColor Color_Fev_Filing_Cabinet_Label_Future_Selected = new FevColor(0xB2CAF1, "Filing cabinet label future selected");
 
	// periodStatus: 100 = present, 101 = past, 102 = future
	public static FevColor getDrawerLabelColor(int periodStatus, boolean selected) {
		// Selected and unselected each have their own switch with the same three cases. In either
		// branch, any other status is reported through Log.fatal and null is returned.
		if (selected) {
			switch (periodStatus) {
			case 100:
				return Color_Fev_Filing_Cabinet_Label_Present_Selected;
			case 101:
				return Color_Fev_Filing_Cabinet_Label_Past_Selected;
			case 102:
				return Color_Fev_Filing_Cabinet_Label_Future_Selected;
			default:
				Log.fatal("Unknown drawer locked status %d.",  periodStatus);
				return null;
			}
		}
		else
		{
			switch (periodStatus) {
			case 100:
				return Color_Fev_Filing_Cabinet_Label_Present_Unselected;
			case 101:
				return Color_Fev_Filing_Cabinet_Label_Past_Unselected;
			case 102:
				return Color_Fev_Filing_Cabinet_Label_Future_Unselected;
			default:
				Log.fatal("Unknown drawer locked status %d.",  periodStatus);
				return null;
			}
		}
	}

	/**
	 * Null only on an instance made by the private constructor, until read fills it; equals,
	 * hashCode and the other instance methods dereference it without a check.
	 */
	private Color color;
	/**
	 * May be null, because the FevString constructors accept null and read may restore a null. The
	 * String-taking constructors always wrap their argument in a new FevString, so they never
	 * leave this null.
	 */
	private FevString colorDescription;
	
	/**
	 * Leaves both fields null and, unlike the public constructors, puts nothing into
	 * colorDescriptionMap; constructFevColorFromInputStream uses it and calls read straight away.
	 */
	private FevColor() {
	}
	
	/**
	 * Only the wrapped AWT colors are compared, and java.awt.Color.equals compares packed ARGB
	 * values, so descriptions are ignored. COLOR_INK_FORMEVER_BASIC_BLACK equals Color_Fev_Black,
	 * while invalidColor and formDesignIndicatorColor differ in alpha and are unequal. A null
	 * argument fails the instanceof test and yields false.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FevColor))
			return false;
		return color.equals(((FevColor) o).getAWTColor());
	}
	
	/**
	 * Matches equals by hashing only the AWT color, whose hash code is its ARGB value. Equal
	 * colors with different descriptions therefore collapse to one key in a HashSet or HashMap.
	 */
	public int hashCode() {
		return color.hashCode();
	}

	/**
	 * Every public constructor ends here. The description is stored as given; when it is not null,
	 * the instance is put into colorDescriptionMap under its lower-cased form, replacing any
	 * earlier color with the same text. The instance enters the shared map only after both fields
	 * are set.
	 */
	public FevColor(Color color, FevString colorDescription) {
		this.color = color;
		this.colorDescription = colorDescription;
		if (colorDescription != null)
			colorDescriptionMap.put(colorDescription.toLowerCase(), this);
	}
	
	/**
	 * Wraps the text in a new FevString, so the stored description is never null on this path and
	 * the color is always registered.
	 */
	public FevColor(Color color, String colorDescription) {
		this(color, new FevString(colorDescription));
	}
	
	/**
	 * Supplies the literal "no description", so the color is registered under that shared key
	 * rather than left out of the map.
	 */
	public FevColor(Color color) {
		this(color, "no description");
	}
	
	/**
	 * java.awt.Color takes red, green, blue, alpha, so the second argument becomes green and the
	 * third blue. Each value must lie between 0 and 255, or Color throws IllegalArgumentException.
	 */
	public FevColor(int red, int blue, int green, int alpha, String description){
		this(new Color(red,blue,green,alpha),description);
	}

	public FevColor(int red, int blue, int green, int alpha, FevString description){
		this(new Color(red,blue,green,alpha),description);
	}

	public FevColor(int red, int blue, int green, int alpha) {
		this(new Color(red, blue, green, alpha));
	}

	/**
	 * With hasAlpha true, the top byte of rgba is alpha, so 0x60F24305 gives alpha 96; with false,
	 * the top byte is ignored and alpha is 255.
	 */
	public FevColor(int rgba, boolean hasAlpha) {
		this(new Color(rgba, hasAlpha));
	}

	/**
	 * Reads rgb as 0xRRGGBB and ignores bits 24 to 31, so the result is always opaque; for
	 * example, 0x2495DA gives red 36, green 149, blue 218.
	 */
	public FevColor(int rgb) {
		this(new Color(rgb));
	}
	
	public FevColor(int rgb, FevString description) {
		this(new Color(rgb), description);
	}
	public FevColor(int rgb, String description){
		this(new Color(rgb), new FevString(description));
	}

	/**
	 * Fills in alpha 0xFF, that is 255, so three-channel colors are opaque and isTranslucent
	 * returns false for them.
	 */
	public FevColor(int red, int blue, int green) {
		this(red,blue,green,0xFF);
	}

	public FevColor(int red, int blue, int green, String description) {
		this(red,blue,green,0xFF,description);
	}
		
	public FevColor(int red, int blue, int green, FevString description) {
		this(red,blue,green,0xFF,description);
	}
	
	
	/**
	 * Shares the base color's AWT Color object and takes a new description. A null baseColor
	 * throws NullPointerException, as does a base whose static field is not yet initialized.
	 */
	public FevColor(FevColor baseColor, FevString description) {
		this(baseColor.getAWTColor(),description);
	}
	
	public FevColor(FevColor baseColor, String description) {
		this(baseColor.getAWTColor(),description);
	}
	
	public Color getAWTColor() {return color;}
	public FevString getColorDescription() {return colorDescription;}

	/**
	 * Lower-cases the text and asks getColorFromDescription, which lower-cases again; true means
	 * some color has been registered under that text. A null argument throws NullPointerException
	 * before the lookup.
	 */
	public static boolean isValidColorDescription(FevString colorDescription){
		return getColorFromDescription(colorDescription.toLowerCase()) != null;
	}

	/**
	 * String form: lower-cases with String.toLowerCase, then the String overload of
	 * getColorFromDescription wraps the result in a FevString for the lookup.
	 */
	public static boolean isValidColorDescription(String colorDescription){
		return getColorFromDescription(colorDescription.toLowerCase()) != null;
	}

	/**
	 * Keys were stored lower-cased, so lower-casing the query makes the match ignore case:
	 * "Formever Basic Black" and "FORMEVER BASIC BLACK" return the same instance. Unknown text
	 * returns null, and a color restored by read is never found here because read does not
	 * register it.
	 */
	public static FevColor getColorFromDescription(FevString colorDescription){
		return colorDescriptionMap.get(colorDescription.toLowerCase());
	}
	
	/**
	 * Wraps the text in a FevString and delegates, so both overloads follow the same
	 * case-insensitive rule.
	 */
	public static FevColor getColorFromDescription(String colorDescription){
		return(getColorFromDescription(new FevString(colorDescription)));	
	}
	
	/**
	 * Any alpha below 255 counts: Color_Fev_Shadow at 100 and the cursor colors at 200 are
	 * translucent, while colors made without an alpha argument have 255 and are not.
	 */
	public boolean isTranslucent() {
		return color.getAlpha() < 255;
	}
	
	///////////////////////////////////////////////////////// Fev Streamable Implementation
	public void write(FevOutputStream out) throws FevStreamException {
		// getRGB packs alpha into the top byte, so this one int carries all four channels; read
		// must consume the int and then the possibly null description, in this same order.
		out.writeInt(color.getRGB());
		out.writePossiblyNullFevString(colorDescription);
	}
	
	public void read(FevInputStream in) throws FevStreamException{
		int rgb = in.readInt();
		// hasAlpha true restores the alpha byte that write packed, so a color written at alpha 100
		// comes back at alpha 100 instead of opaque.
		color = new Color(rgb, true);
		// Replaces this instance's fields in place without touching colorDescriptionMap, so the
		// restored description is neither looked up nor registered.
		colorDescription = in.readPossiblyNullFevString();
	}
	
	/**
	 * Starts from the private constructor, which skips registration, so the returned color is
	 * usable only once read has filled it. Stream failures propagate as FevStreamException, in
	 * which case no color is returned.
	 */
	public static FevColor constructFevColorFromInputStream(FevInputStream in) throws FevStreamException{
		FevColor fevColor = new FevColor();
		fevColor.read(in);
		return fevColor;
	}

	/**
	 * Formats four two-digit lower-case hex fields after "#", in alpha, red, green, blue order:
	 * paletteColorBlue gives "#ff2495da" and Color_Fev_Shadow gives "#64000000".
	 */
	public FevString getColorHexString() {
		return new FevString(String.format("#%02x%02x%02x%02x", color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()));
	}

	///////////////////////////////////////////////////////// FevObject implementation 
	public FevString toFevString(){
		// The numeric form appears only for a null description. Colors built by FevColor(Color) or
		// the description-less int forms carry "no description" and print that text instead.
		if(colorDescription == null)
			return FevString.format("Color: red-%d green-%d blue-%d alpha-%d", color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
		return colorDescription;
	}
	/**
	 * Delegates to toFevString, so the plain string is the description whenever one exists.
	 */
	public String toString(){
		return toFevString().toString();
	}

	/**
	 * Fixed script text built from concatenated literals; getStaticMessageScript returns it
	 * wrapped in a FevString.
	 */
	private static final String MESSAGE_SCRIPT = 
		"^layout:ColorMessages^" +
		"^view:messages^" +
		"^message:PaperBarelyBlue:Formever Barely Blue^" +
		"^message:PaperSoftGreen:Formever Soft Green^" +
		"^message:PaperPalePeach:Formever Pale Peach^" +
		"^message:PaperShyViolet:Formever Shy Violet^" +
		"^message:PaperImagineIvory:Formever Imagine Ivory^" +
		"^message:PaperAngelWhite:Formever Angel White^" +
		"^message:FolderSummerSky:Formever Summer Sky^" +
		"^message:FolderPeaShootGreen:Formever Pea Shoot Green^" +
		"^message:FolderCranberrySauce:Formever Cranberry Sauce^" +
		"^message:FolderWakeUpYellow:Formever Wakeup Yellow^" +
		"^message:FolderCoffeeWithCream:Formever Coffee With Cream^" +
		"^message:FolderLavenderSachet:Formever Lavender Sachet^" +
		"^message:InkBasicBalck:Formever Basic Black^" +
		"^message:InkBasicBalck:Formever Inkwell Blue^" +
		"^message:InkBasicBalck:Formever Really Red^" +
		"^/view^" +
		"^/layout^";

	/**
	 * Builds a new FevString from the constant on every call, so callers never share the returned
	 * object.
	 */
	public static FevString getStaticMessageScript(){ return new FevString(MESSAGE_SCRIPT);}
}
