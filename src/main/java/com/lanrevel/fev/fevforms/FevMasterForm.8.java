package com.lanrevel.fev.fevforms;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevforms.translation.FevMasterFormChoiceTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormGraphicTextTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormLabelTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormSpecialFieldTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTextBlockTextTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableChoiceTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableGraphicTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableLabelTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableSpecialFieldTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableTextBlockTextPath;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.importer.FevImportScriptCommand;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevgdi.translation.FevTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.json.value.FevJSONConstantValue;
import com.lanrevel.text.json.value.FevJSONNumberValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Master form that builds the import script's field-definition lines, lists its translatable text
 * by category, and encodes its summary and field metadata as JSON.
 */
public class FevMasterForm extends FevForm implements FevVersionListable, FevTranslatable {

	/**
	 * Lines come in a fixed order: a period line "<period verb>><name of period 0>", then "<form
	 * name>><fields qualifier>,<labels>", then one line per list field whose label has no
	 * back-tick.
	 */
	public ArrayList<FevString> getFieldListCSVStrings()
	{
		ArrayList<FevString> csvStringFieldDefinitions = new ArrayList<FevString>();
		
		FevStringBuilder csvFieldDefinitionsStringBuilder = new FevStringBuilder();
		FevString nameOfFirstPeriod = FevLocalMain.getLocalMain().returnFiscalCalendar().getNameOfPeriod(0);
		FevStringBuilder periodLineStringBuilder = new FevStringBuilder();
		periodLineStringBuilder.append(FevImportScriptCommand.getPeriodVerb());
		periodLineStringBuilder.append( FevChar.GREATER_THAN);
		periodLineStringBuilder.append(nameOfFirstPeriod);
		csvStringFieldDefinitions.add( periodLineStringBuilder.toFevString());
		
		FevString formName = this.getFormName();
		csvFieldDefinitionsStringBuilder.append(formName);
		
		csvFieldDefinitionsStringBuilder.append(FevChar.GREATER_THAN);
		csvFieldDefinitionsStringBuilder.append( FevImportScriptCommand.getFieldsQualifier() );
		csvFieldDefinitionsStringBuilder.append(FevChar.COMMA);
		
		// With no importable labels, the line ends in a comma right after the fields qualifier.
		csvFieldDefinitionsStringBuilder.append( this.getcsvFieldList());
		
		csvStringFieldDefinitions.add( csvFieldDefinitionsStringBuilder.toFevString());

		ArrayList<FevListField> listFields = this.getListFields();
		FevString fevStringWithBackTick = new FevString( FevChar.BACK_TICK);
		for (FevListField listField : listFields)
		{
			// This uses the same back-tick rule as getImportableFieldLabels, so list fields
			// excluded there get no line of their own.
			if (!listField.getLabel().containsACharFrom(fevStringWithBackTick))
				csvStringFieldDefinitions.add(this.getListFieldCSVString(listField));
		}
		
		return csvStringFieldDefinitions;
	}
	
	// Helper method for getFieldListCSVStrings()
	private FevString getcsvFieldList()
	{
		FevStringBuilder csvFieldDefinitionsStringBuilder = new FevStringBuilder();
		ArrayList<FevString> importableFieldLabels = this.getImportableFieldLabels();
		for (int i=0; i < importableFieldLabels.size(); i++)
		{
			FevString importableFieldLabel = importableFieldLabels.get(i);
			csvFieldDefinitionsStringBuilder.append(importableFieldLabel);
			// A comma goes only between labels, so three labels give "A,B,C" and an empty list
			// gives an empty string.
			if (i < importableFieldLabels.size()-1)
				csvFieldDefinitionsStringBuilder.append(FevChar.COMMA);
		}

		return csvFieldDefinitionsStringBuilder.toFevString();
	}
	
	// Helper method for getFieldListCSVStrings()
	public FevString getListFieldCSVString(FevListField listField)
	{
		// The column labels come from the list field's member master form, but the line is
		// prefixed with this form's name and the list label, as in "<form>><list
		// label>><qualifier>,<col1>,<col2>".
		FevMasterForm memberMasterForm = listField.getMemberMasterForm(false);
		
		FevStringBuilder csvFieldDefinitionsStringBuilder = new FevStringBuilder();
		
		FevString csvFieldList = memberMasterForm.getcsvFieldList();
		
		FevString formName = this.getFormName();
		csvFieldDefinitionsStringBuilder.append(formName);
		
		csvFieldDefinitionsStringBuilder.append(FevChar.GREATER_THAN);
		
		csvFieldDefinitionsStringBuilder.append( listField.getLabel());
		csvFieldDefinitionsStringBuilder.append(FevChar.GREATER_THAN);
		csvFieldDefinitionsStringBuilder.append(FevImportScriptCommand.getFieldsQualifier());
		csvFieldDefinitionsStringBuilder.append(FevChar.COMMA);
		
		csvFieldDefinitionsStringBuilder.append(csvFieldList);

		return csvFieldDefinitionsStringBuilder.toFevString();
	}
	
	// Helper method for getcsvFieldList(). Labels containing a back-tick are left out.
	public ArrayList<FevString> getImportableFieldLabels()
	{
		ArrayList<FevString> importableFieldLabels = new ArrayList<FevString>();
		
		FevString fevStringWithBackTick = new FevString( FevChar.BACK_TICK);
		for (FevField field : fieldList)
		{
			// A field is included only if it can accept import data and no character of its label
			// is a back-tick.
			if (field.canFieldAcceptImportData()
					&& !field.getLabel().containsACharFrom(fevStringWithBackTick))
				importableFieldLabels.add( field.getLabel());
		}
		
		return importableFieldLabels;
	}
	
	public static FevString MAJOR_TRANSLATION_CATEGORY_LABELS = new FevString( "LABELS");
	public static FevString MAJOR_TRANSLATION_CATEGORY_CHOICES = new FevString( "CHOICES");
	public static FevString MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT = new FevString( "GRAPHIC TEXT");
	public static FevString MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT = new FevString( "TEXT_BLOCK_TEXT");
	public static FevString MAJOR_TRANSLATION_CATEGORY_SPECIAL = new FevString( "SPECIAL");

	public static FevString MINOR_SPECIAL_FORM_NAME_CATEGORY = new FevString( "FORM NAME");

	/**
	 * getMajorCategories returns this shared static list itself, so a caller that changes it
	 * changes it for every master form. Its order sets the order in which translateAllWithGoogle
	 * walks the categories.
	 */
	private static ArrayList<FevString> MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES = new ArrayList<FevString>();
	
	static
	{
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_LABELS);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_CHOICES);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_SPECIAL);
	}
	
	public FevString getNameOfPathToGraphicText( FevReportGraphicTextPath reportGraphicTextPath)
	{
		// Only a report master form has a report panel to resolve the path; the check runs before
		// the panel is used.
		if (this.isReportMasterForm() == false)
			Log.fatal( "This can only be called on a report master form.");
		return this.getReportPanel().getNameOfPathToGraphicText(reportGraphicTextPath);
	}
	
	public FevString getNameOfPathToTextBlockTextText( FevReportTextBlockTextPath reportTextBlockTextPath)
	{
		if (this.isReportMasterForm() == false)
			Log.fatal( "This can only be called on a report master form.");
		return this.getReportPanel().getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
	}
	
	@Override
	public ArrayList<FevString> getMajorCategories() {
		return FevMasterForm.MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES;
	}
	
	@Override
	public ArrayList<FevString> getMinorCategories( FevString majorCategory) {
		ArrayList<FevString> minorCategories = new ArrayList<FevString>();
		if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_LABELS))
		{
			this.getNumberDataEntryFields();
			// Labels form a single minor category. getTranslatableItems ignores minorCategory for
			// labels and puts the same "A - Z" string on each item.
			minorCategories.add(new FevString( "A - Z"));
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_CHOICES))
		{
			ArrayList<FevChoice> choices = this.getChoiceFields();
			for ( FevChoice choice : choices)
				minorCategories.add(choice.getLabel());
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT))
		{
			// With no page graphics this category has no minor categories, so nothing is listed or
			// translated for it.
			FevPageGraphics pageGraphics = this.getPageGraphicsFromInstanceProperties();
			if (pageGraphics!=null)
			{
				ArrayList<FevPageGraphicsFormat> graphicsFormats = pageGraphics.getPageGraphicsFormats();
				for ( FevPageGraphicsFormat pageGraphicsFormat : graphicsFormats)
				{
					if (pageGraphicsFormat instanceof FevPageTextGraphicFormat)
					{
						FevPageTextGraphicFormat pageTextGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
						FevString name = pageTextGraphicFormat.getGraphicName();
						minorCategories.add(name);
					}
				}
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT))
		{
			ArrayList<FevDefinitionField> textBlockFields = this.getTextBlockFields();
			for (FevDefinitionField textBlockField : textBlockFields)
			{
				minorCategories.add( textBlockField.getLabel());
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_SPECIAL))
		{
			minorCategories.add( FevMasterForm.MINOR_SPECIAL_FORM_NAME_CATEGORY);
		}
		else
			Log.fatal( "Unknown major category: %s", majorCategory);
		
		return minorCategories;
	}
	
	@Override
	public ArrayList<FevTranslatableItem> getTranslatableItems(FevString majorCategory, FevString minorCategory, FevTranslationPane translationPane) 
	{
		ArrayList<FevTranslatableItem> translatableItems = new ArrayList<FevTranslatableItem>();
		if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_LABELS))
		{
			for (FevField field : fieldList)
			{
				// Only the first character is checked for a back-tick here, while the import
				// labels exclude a back-tick anywhere in the label.
				boolean translatableField = field.isDataEntryField()
					&& !field.isVoided()
					&& !field.getLabel().charAt(0).equals( FevChar.BACK_TICK);
				if (translatableField)
				{
					FevMasterFormTranslatableLabelTextPath translatableLabelTextPath = new FevMasterFormTranslatableLabelTextPath( field.getFieldPath());
					FevMasterFormLabelTranslatableItem masterFormLabelTranslatableItem = new FevMasterFormLabelTranslatableItem( this, new FevString( "A - Z"), translatableLabelTextPath, translationPane);	
					translatableItems.add( masterFormLabelTranslatableItem);
				}
			}
			
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_CHOICES))
		{
			ArrayList<FevChoice> choices = this.getChoiceFields();
			for ( FevChoice choice : choices)
			{
				// Choice fields are matched to the minor category by label. Fields with equal
				// labels each contribute items, and each item's path holds the position of its
				// text in the choice list.
				if (choice.getLabel().equals(minorCategory))
				{
					FevChoiceFieldAncillaryData ancillaryData = choice.getChoiceFieldAncillaryData();
					ArrayList<FevString> choiceItemTexts = ancillaryData.getChoices();
					for (int i=0; i<choiceItemTexts.size(); i++)
					{
						FevMasterFormTranslatableChoiceTextPath translatableChoiceTextPath = new FevMasterFormTranslatableChoiceTextPath( choice.getFieldPath(), i);
						FevMasterFormChoiceTranslatableItem masterFormChoiceTranslatableItem = new FevMasterFormChoiceTranslatableItem( this, translatableChoiceTextPath, translationPane);							
						translatableItems.add( masterFormChoiceTranslatableItem);
					}
				}
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT))
		{
			// The null check in getMinorCategories is absent here. Under translateAllWithGoogle
			// this branch runs only when page graphics exist, because a null yields no
			// graphic-text minor categories.
			FevPageGraphics pageGraphics = this.getPageGraphicsFromInstanceProperties();
			ArrayList<FevPageGraphicsFormat> graphicsFormats = pageGraphics.getPageGraphicsFormats();
			// minorCategory is not used to filter here. Every text graphic on the form is returned
			// for whichever graphic-text minor category is passed.
			for ( FevPageGraphicsFormat pageGraphicsFormat : graphicsFormats)
			{
				// Only text graphics are translated.
				if (pageGraphicsFormat instanceof FevPageTextGraphicFormat)
				{
					FevPageTextGraphicFormat pageTextGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
					FevString name = pageTextGraphicFormat.getGraphicName();
					FevMasterFormTranslatableGraphicTextPath translatableGraphicTextPath = new FevMasterFormTranslatableGraphicTextPath(null, true, name);
					FevMasterFormGraphicTextTranslatableItem graphicTextTranslation = new FevMasterFormGraphicTextTranslatableItem( this, translatableGraphicTextPath, translationPane);
					translatableItems.add(graphicTextTranslation);
				}
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT))
		{
			ArrayList<FevDefinitionField> textBlockFields = this.getTextBlockFields();
			for (FevDefinitionField textBlockField : textBlockFields)
			{
				FevString fieldLabel = textBlockField.getLabel();
				if (fieldLabel.equals(minorCategory))
				{
					// The cast requires every text-block field's definition expression to be a
					// FevTextBlockExpression. Only text terms are translatable, and each path
					// keeps the term's index within the expression.
					FevTextBlockExpression textBlockExpression = (FevTextBlockExpression) textBlockField.getDefinitionExpression();
					ArrayList<Integer> indicesOfTextTerms = textBlockExpression.getIndicesOfTextTerms();
					for (int i : indicesOfTextTerms)			
					{
						FevMasterFormTranslatableTextBlockTextPath translatableTextBlockTextPath = new FevMasterFormTranslatableTextBlockTextPath( textBlockField.getFieldPath(), i);
						FevMasterFormTextBlockTextTranslatableItem textBlockTextTranslatableItem = new FevMasterFormTextBlockTextTranslatableItem( this, fieldLabel, translatableTextBlockTextPath, translationPane);
						translatableItems.add( textBlockTextTranslatableItem);
					}
				}
			}
		}		
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_SPECIAL))
		{
			if (minorCategory.equals(FevMasterForm.MINOR_SPECIAL_FORM_NAME_CATEGORY))
			{
				// The form name is the only special field, addressed as index 0.
				FevMasterFormTranslatableSpecialFieldTextPath translatableSpecialFieldTextPath = new FevMasterFormTranslatableSpecialFieldTextPath( 0);
				FevMasterFormSpecialFieldTranslatableItem specialFieldTranslatableItem = new FevMasterFormSpecialFieldTranslatableItem( this, FevMasterForm.MINOR_SPECIAL_FORM_NAME_CATEGORY, translatableSpecialFieldTextPath, translationPane); 
				translatableItems.add(specialFieldTranslatableItem);
			}
			else
					Log.fatal( "Unknown minor category for special field: %s", minorCategory);
		}
		else
			Log.fatal( "Unknown major category: %s", majorCategory);
		return translatableItems;
	}
	
	@Override
	public void translateAllWithGoogle(FevTranslationPane translationPane) {
		ArrayList<FevString> majorCategories = this.getMajorCategories();
		for (FevString majorCategory : majorCategories)
		{
			// Minor categories are rebuilt from the form's current state for each major category,
			// and then items are built per minor category.
			ArrayList<FevString> minorCategories = this.getMinorCategories(majorCategory);
			for (FevString minorCategory : minorCategories)
			{
				ArrayList<FevTranslatableItem> translatableItems = this.getTranslatableItems(majorCategory, minorCategory, translationPane);
				for (FevTranslatableItem translatableItem : translatableItems)
				{
					// Despite the variable name, this is the item's source text; the translation
					// is stored back on the same item.
					FevString targetText = translatableItem.getSourceText();
					FevString translatedText = translatableItem.getTranslatedLayoutTextFromGoogle(targetText);
					translatableItem.setTranslatedText(translatedText);
				}
			}
		}
	}
	
	public FevJSONObjectValue getJSONEncodingOfSummary( FevIndeliBase indeliBase)
	{
		FevJSONObjectValue summaryInfo = new FevJSONObjectValue();
		summaryInfo.add("form_name", this.getFormName());
		summaryInfo.add("form_type", this.getFormType());
		// The key includes the question mark.
		summaryInfo.add("entity?", new FevJSONConstantValue( this.isEntityMasterForm()));
		// Counts the versioned data forms of this form's type held in the given IndeliBase.
		int numberInstances = indeliBase.getDataVersionedFormList( this.getFormType()).size();
		summaryInfo.add("number_instances", new FevJSONNumberValue( numberInstances));
		
		return summaryInfo;
	}
	
	/**
	 * Encode definitional metadata about the form: the form type and name, and the
	 * metadata of each data entry or list field that is not voided, keyed by field index.
	 * (Compare with getJSONEncodingOfSummary.)
	 * @return A JSON object with form definitional metadata.
	 */
	public FevJSONObjectValue getJSONEncodingOfFormMetadata() {
		FevJSONObjectValue metadata = new FevJSONObjectValue();
		
		//Form-level metadata--things true about the form as a whole
		FevJSONObjectValue formLevelMetadata = new FevJSONObjectValue();
		formLevelMetadata.add("form_name", this.getFormName());
		formLevelMetadata.add("form_type", this.getFormType());
		
		//Each field has its own metadata; the fieldsObject is all of it!
		FevJSONObjectValue fieldsObject = new FevJSONObjectValue();

		// Keys are the field's position in fieldList, not a running count, so skipped fields leave
		// gaps. For example, if only fields 0 and 2 qualify, the keys are "0" and "2".
		for(int fieldIndex = 0; fieldIndex < fieldList.size(); fieldIndex++) {
			FevField field = fieldList.get(fieldIndex);
			if(!field.isVoided() && (field.isDataEntryField() || field.isListField()) ) {
				FevJSONObjectValue fieldMetadataJSONObject = field.getFieldMetadataJSONObject();
				// A field with no metadata object is left out, leaving a gap in the keys.
				if ( fieldMetadataJSONObject != null ) {
					FevString fieldIndexString = new FevString(fieldIndex);
					fieldsObject.add( fieldIndexString.toString() , fieldMetadataJSONObject);
				}
			}
		}
		
		metadata.add("form_level_metadata",formLevelMetadata);
		metadata.add("fields_metadata",fieldsObject);
		
		return metadata;
	}
	
	/**
	 * Not supported on master forms.
	 */
	@Override
	public FevJSONObjectValue getJSONEncodingOfFormData()
	{
		// Master forms hold definitions, not entered data. The null is returned only if Log.fatal
		// returns.
		Log.fatal( "Method getJSONEncodingOfFormData should not be called on FevMasterForm");
		return null;
	}
}
