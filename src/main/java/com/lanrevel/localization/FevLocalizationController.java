/*
 * Reads the JVM default locale on first use and caches it, along with whether its language is
 * English, so later changes to the default go unseen.
 */
package com.lanrevel.localization;

import java.util.Locale;

public class FevLocalizationController {

	private static Locale locale = null;
	private static Boolean isEnglish = null;

	public static void RegisterI18NStrings() {

	}

	public static Locale getLocale() {

		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	public static boolean isEnglish() {

		if (isEnglish == null) {
			isEnglish = getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage());
		}
		return isEnglish;
	}
}
