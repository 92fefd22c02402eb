/*
 * Builds the designer panel for a quantity field from a fixed layout script, filling the script's
 * proxies and choice states from the wrapped FevQuantity. The ~quantityDescription~ proxy is
 * answered by getProxyFromLayoutableObject with a text table of the units or account currencies
 * the quantity accepts. The dataEntryAllowed choice is read through
 * getChoiceValueFromLayoutableObject and flipped by handleStateEventChoiceClick, so the ID strings
 * in the script and in those methods must stay identical. Reads and writes go straight to the
 * quantity's ancillary data, and the panel keeps no state of its own.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevQuantityAtomicFieldPanel extends FevAtomicFieldPanel
{

	public FevQuantityAtomicFieldPanel (FevClerkedPanel parent, FevQuantity quantity)
	{
		super(parent, quantity);
	}

	/**
	 * Narrows the generic atomic field to FevQuantity; a mismatch is reported through Log.fatal
	 * before the cast.
	 */
	public FevQuantity getQuantity()
	{
		FevAtomicField atomicField = getAtomicField();
		if (!(atomicField instanceof FevQuantity)) Log.fatal("Expecting FevQuantity. Found: %s", atomicField.getClass());
		return (FevQuantity)atomicField;
		
	}
	
	public FevQuantityAncillaryData getQuantityAncillaryData()
	{
		FevQuantity quantity = getQuantity();
		return quantity.getQuantityAncillaryData();
	}
	
	/**
	 * The required flag lives in the field's ancillary data, so changing it alters the field being
	 * designed rather than the panel.
	 */
	private void setRequired (boolean required)
	{
		getFieldAncillaryData().setRequired(required);
	}
	
	private boolean isRequired ()
	{
		return getFieldAncillaryData().isRequired();
	}
	
	/**
	 * Chooses the text by case: one account currency gives a sentence naming the home currency,
	 * one non-currency unit gives a sentence naming that unit, and anything else gives a padded
	 * table with a Ctrl-t note.
	 */
	private FevString getQuantityDescription ()
	{
		FevStringBuilder sb = new FevStringBuilder();
		
		ArrayList<FevUnit> units = getQuantityAncillaryData().getUnitValueInputSpecification().getUnits();
		ArrayList<FevCurrencyUnit> currencies = null;
		FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
		
		int numberSpaces;
		FevString spaces;
		
		// units.get(0) needs a non-empty unit list, or ArrayList throws IndexOutOfBoundsException.
		// Only the first unit is checked, and a currency there makes the account's currency list
		// replace the unit list entirely.
		if (units.get(0).isCurrency())
			currencies = FevCommonMain.returnCurrencyExchangeDB().getAllCurrenciesForThisAccount();
		
		// With a single currency the name comes from the exchange database's home currency, not
		// from the entry in the list.
		if (currencies != null && currencies.size() == 1)
		{
			sb.append("This is a quantity in your home currency ");
			sb.append(currencyExchangeDB.getHomeCurrency().getName());
			
			return sb.toFevString();
		}
		
		// Reached only for non-currency units, since currencies stays null unless the first unit
		// is a currency.
		if (currencies == null && units.size() == 1)
		{
			sb.append("This is a quantity of the unit ");
			sb.append(units.get(0).getName());
			
			return sb.toFevString();
		}
		
		if (currencies != null)
		{
			sb.append("This quantity has the following currencies available for data entry:\n");
			sb.append("\n");
			sb.append("Currency                        Symbol      Code    Selection Key\n");
			sb.append("--------                        ------      ----    -------------\n");
			
			// pad each column to a fixed width, with at least one space when the value is too long
			for (FevCurrencyUnit currencyUnit: currencies)
			{
				sb.append(currencyUnit.getCurrencyDescription());
				// Worked example: a 9-character description gets 34 - 9 = 25 spaces, so the symbol
				// starts 34 characters into the row; a 40-character one gives -6, which is raised
				// to one space.
				numberSpaces = 34 - currencyUnit.getCurrencyDescription().length();
				if (numberSpaces < 0) numberSpaces = 1;
				spaces = FevString.getCharRepetition(FevChar.SPACE, numberSpaces);
				sb.append(spaces);
			
				sb.append(currencyUnit.getAppropriateSymbol());
				numberSpaces = 10 - currencyUnit.getAppropriateSymbol().length();
				if (numberSpaces < 0) numberSpaces = 1;
				spaces = FevString.getCharRepetition(FevChar.SPACE, numberSpaces);
				sb.append(spaces);
				
				sb.append(currencyUnit.getCurrencyCode());
				numberSpaces = 14 - currencyUnit.getCurrencyCode().length();
				if (numberSpaces < 0) numberSpaces = 1;
				spaces = FevString.getCharRepetition(FevChar.SPACE, numberSpaces);
				sb.append(spaces);
												
				// The selection key is the last column, so it is not padded.
				sb.append(currencyUnit.getInputKey());
				sb.append("\n");
			}	
			
			sb.append("\nNB: Ctrl-t will cycle through the currencies during data entry.");
		}
		else
		{
			sb.append("This quantity has the following units available for data entry\n");
			sb.append("\n");
			sb.append("Unit            Symbol       Selection Key\n");
			sb.append("----            ------       -------------\n");
			
			// Unit rows use widths 16 and 14; a unit with no input key leaves the last column
			// empty.
			for (FevUnit unit: units)
			{
				sb.append(unit.getName());
				numberSpaces = 16 - unit.getName().length();
				if (numberSpaces < 0) numberSpaces = 1;
				spaces = FevString.getCharRepetition(FevChar.SPACE, numberSpaces);
				sb.append(spaces);
				
				sb.append(unit.getSymbol());
				numberSpaces = 14 - unit.getSymbol().length();
				if (numberSpaces < 0) numberSpaces = 1;
				spaces = FevString.getCharRepetition(FevChar.SPACE, numberSpaces);
				sb.append(spaces);
				
				if (unit.getInputKey() != null) sb.append(unit.getInputKey());
				sb.append("\n");
			}
			
			if (units.size() > 1)
				{	
				sb.append("\nNB: Ctrl-t will cycle through the alternate units during data entry.");
				}
		}
		
		return sb.toFevString();
	}
	
	/**
	 * Layout markup: caret tags open and close the layout, view and groups, ~name~ proxies are
	 * filled by getProxyFromLayoutableObject, and the choice tag names the dataEntryAllowed state
	 * handled below.
	 */
	private static String LAYOUT_SCRIPT =
	"^layout:QuantityAtomicFieldPanel^" +
	"^view:init^" +
	"\n\n\n" +
	"^group:margin:indent;3^" + 
	"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^QUANTITY FIELD DESIGNER^/group^" +   
	"\n\nLabel: ~fieldLabel~\n\n" +
	"Name of visibility block: ^dataEntry:blockName:label^\n" +
	"   Visibility blocks allow blocks of fields to be made visible or" +
	" invisible as a group.\n" +
	"   Names can be of the form major.minor - only one minor block of the major group\n" +
	"     will be visible at a time.\n" +
	"\n~quantityDescription~ \n\n\n" +
	"Data entry: ^choice:dataEntryAllowed:Allowed;Not allowed^" +
	"^/group^^/view^^/layout^";
	
	@Override
	public FevString getLayoutScript()	
	{ 
		return new FevString(LAYOUT_SCRIPT);
	}
	public static FevString getStaticLayoutScript() 
	{ 
		return new FevString(LAYOUT_SCRIPT);
	}		
	
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Choice values are option indexes: 0 when the flag is set and 1 otherwise, following the
		// Allowed;Not allowed order in the script.
		if (stateID.equals("SetRequiredFlag")) return isRequired() ? 0 : 1;
		if (stateID.equals("dataEntryAllowed")) return getQuantity().getAncillaryDataEntryAllowedFlag() ? 0 : 1;
		Log.fatal("Invalid state id %s for getting choice value for date data component", stateID);
		return 0;
	}
	
	@Override
	public FevEditingMessages handleStateEventChoiceClick (FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) 
	{
		
		if (choiceStateObject.getID().equals("SetRequiredFlag"))
		{
			// Each click flips the stored flag, and the next getChoiceValueFromLayoutableObject
			// call reads the new value back.
			setRequired (!isRequired());
			return FevEditingMessages.NO_MESSAGE;
		}
		
		if (choiceStateObject.getID().equals("dataEntryAllowed"))
		{
			getQuantity().setAncillaryDataEntryAllowedFlag(!getQuantity().getAncillaryDataEntryAllowedFlag());
		return FevEditingMessages.NO_MESSAGE;
		}
				
		Log.fatal("Unknown choice state (%s) signalling change in date data component", choiceStateObject.getID());
		return FevEditingMessages.NO_MESSAGE;	
	}	
	
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		// Proxy names are compared with their tildes and without regard to case; any other name is
		// passed to the superclass.
		if (proxyName.equalsIgnoreCase("~quantityDescription~") )
			return getQuantityDescription();
				
		if (proxyName.equalsIgnoreCase("~dataEntryAllowedStatus~") )
			return getQuantityDescription();		
		
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}	
	
}
