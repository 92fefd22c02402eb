package com.lanrevel.fevgdi.translation;

import com.lanrevel.text.FevString;

import java.util.ArrayList;

/**
 * FevTranslatable objects provide the business content that are translated 
 * by a Translator.
 * 
 */
public interface FevTranslatable {

	
	/**
	 * Categories form two levels: minor categories are asked for per major one, and items per
	 * major and minor pair for a given pane.
	 */
	public ArrayList<FevString> getMajorCategories();
	
	public ArrayList<FevString> getMinorCategories(FevString majorCategory);
	
	public ArrayList<FevTranslatableItem> getTranslatableItems(FevString majorCategory, FevString minorCategory, FevTranslationPane translationPane);

	public void translateAllWithGoogle(FevTranslationPane translationPane);
	
} // FevTranslatable
