package com.lanrevel.fevgdi.layout;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;

import java.util.ArrayList;

/**
 * When you have a script unit, and you want to get out its 
 * attributes and values, pop this baby into play.
 *
 */
public class FevParsedScriptUnit extends FevObject {
	
	/**
	 * Three levels: attributes are split on colon, values on semicolon, and sub-values on comma.
	 * If the tokenizer splits on each delimiter, "a:b;c,d" gives attributes ["a", "b;c,d"],
	 * values[1] of ["b", "c,d"], and subValues[1][1] of ["c", "d"].
	 */
	private FevString[] attributes;
	
	private FevString[][] values;
	
	private FevString[][][] subValues;
	
	/**
	 * Constructor
	 * @param scriptUnitString the string to parse...
	 */
	public FevParsedScriptUnit(FevString scriptUnitString) {
		super();
		
		FevStringTokenizer attributeTokenizer = new FevStringTokenizer(scriptUnitString, FevChar.COLON);
		ArrayList<FevString> attributeList = attributeTokenizer.getTokens();
		attributes = new FevString[attributeList.size()];
		values = new FevString[attributeList.size()][];
		subValues = new FevString[attributeList.size()][][];
		
		for (int attributeIndex = 0; attributeIndex < attributeList.size(); ++attributeIndex){
			attributes[attributeIndex] = attributeList.get(attributeIndex);
			
			//tokenize the values
			FevStringTokenizer valueTokenizer = new FevStringTokenizer(attributes[attributeIndex], FevChar.SEMI_COLON);
			ArrayList<FevString> valueList = valueTokenizer.getTokens();
			
			// An attribute with no semicolon gets zero values, not one value equal to itself, and
			// its subValues entry stays null. Read such an attribute with getAttribute.
			if (valueList.size() == 1){
				values[attributeIndex] = new FevString[0];
			}else{
				values[attributeIndex] = new FevString[valueList.size()];
				subValues[attributeIndex] = new FevString[valueList.size()][];
				
				for (int valueIndex = 0; valueIndex < valueList.size(); ++valueIndex){
					values[attributeIndex][valueIndex] = valueList.get(valueIndex);
					
					//tokenize the sub values
					FevStringTokenizer subValueTokenizer = new FevStringTokenizer(values[attributeIndex][valueIndex], FevChar.COMMA);
					ArrayList<FevString> subValueList = subValueTokenizer.getTokens();
					
					// Likewise, a value with no comma has zero sub-values. Use getValue for its
					// whole text.
					if (subValueList.size() == 1){
						subValues[attributeIndex][valueIndex] = new FevString[0];
					}else{
						subValues[attributeIndex][valueIndex] = new FevString[subValueList.size()];
						
						for (int subValueIndex = 0; subValueIndex < subValueList.size(); ++subValueIndex){
							subValues[attributeIndex][valueIndex][subValueIndex] = subValueList.get(subValueIndex);
						}
					}
				}
			}
		}
	}//===================================================FEVPARSEDSCRIPTUNIT
	
	/**
	 * @param attributeIndex
	 * @return attribute
	 */
	public FevString getAttribute(int attributeIndex) {
		return attributes[attributeIndex];
	}//========================================getAttribute
	
	/**
	 * @return number of attributes
	 */
	public int getNumberAttributes(){
		return attributes.length;
	}//===================================getNumberAttributes
	
	/**
	 * @param attributeIndex
	 * @param valueIndex
	 * @return value
	 */
	public FevString getValue(int attributeIndex, int valueIndex) {
		return values[attributeIndex][valueIndex];
	}//===========================================getValue
	
	/**
	 * @param attributeIndex
	 * @param valueIndex
	 * @return value as int
	 */
	public int getValueAsInt(int attributeIndex, int valueIndex) {
		FevString intFevString = getValue(attributeIndex, valueIndex);
		return intFevString.decodeToInt();
	}//===========================================getValueAsInt
	
	/**
	 * @param attributeIndex
	 * @return all values of a particular attribute
	 */
	public ArrayList<FevString> getValues(int attributeIndex) {
		// This builds a new list, so callers can change it without affecting this unit.
		ArrayList<FevString> valueList = new ArrayList<FevString>();
		for (FevString value : values[attributeIndex]){
			valueList.add(value);
		}
		return valueList;
	}//=========================================getValues
	
	/**
	 * @param attributeIndex
	 * @return number of values in the attribute
	 */
	public int getNumberValuesInAttribute(int attributeIndex) {
		return values[attributeIndex].length;
	}//=========================================getNumberValuesInAttribute
	
	/**
	 * @param attributeIndex
	 * @param valueIndex
	 * @param subValueIndex
	 * @return sub value
	 */
	public FevString getSubValue(int attributeIndex, int valueIndex, int subValueIndex){
		return subValues[attributeIndex][valueIndex][subValueIndex];
		
	}//=========================================getSubValue
	
	/*
	 * @param attributeIndex
	 * @param valueIndex
	 *  @return Number of sub values in value
	 */
	public int getNumberSubValuesInValue(int attributeIndex, int valueIndex) {
		return subValues[attributeIndex][valueIndex].length;
	}//=========================================getNumberSubValuesInValue
	
	
}
