package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevFormAncillaryData;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsTypedObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FevMasterForm extends FevForm
   implements FevVersionListable, FevTranslatable
{

	private static byte CURRENT_VERSION = 3;

	private FevDBState dbState;

	/**
	 * master forms represent the structure of a data entry form, or, 
	 * for sub forms, the structure of an element of a list field
	 */
	private FevString formType;

	/**
	 * Stays -2 until a kind is read from a stream or copied from another form.
	 */
	private int masterFormKind = -2;

	private int masterFormSpecialRole;

	private FevMasterFormPanel masterFormPanel; // compiled GUI for master form

				private FevExportPanel exportPanel; // compiled GUI for export
				private boolean selectionListCreated = true;

				private FevMasterForm originalMasterForm; // for copy of master form for editing

	private boolean template = false;

	private FevString templateFormType = FevString.EMPTY;

				private HashMap<FevString, Integer> cachedFieldIndices;


	public FevExportPanel createExportPanel(FevClerkedPanel fevGDIParentClerked, boolean edit)
	{
		// Export panels are only built from kind 8 master forms, and the parent must be an export
		// set.
		if ( getMasterFormKind() != 8)
		{
			Log.fatal("Cannot create an export panel from a master form of kind %d"
					, getMasterFormKind());
		}
		
		if ( !(fevGDIParentClerked instanceof FevExportSet))
		{
			Log.fatal("Expecting FevExportSet. Found %s", fevGDIParentClerked.getClassName());
		}

		FevExportSet parentExportSet = (FevExportSet)fevGDIParentClerked;
		this.exportPanel = new FevExportPanel (parentExportSet, this);
		exportPanel.setEditMode(edit);
		exportPanel.initialize();

		// The parse context takes this form and its DB state.
		FevParseContext parseContext = new FevParseContext(this
				, getDBState());
		exportPanel.setParseContext(parseContext);

		FevScrollBar scrollBar = exportPanel.getScrollBar();
		this.getNumberLayoutLinesOnExportPanel();

		scrollBar.repaint();

		FevLocalMain.getLocalMain().getFevOffice().repaint();

		return exportPanel;
	}

	public void setMasterSubFormPanel(FevMasterSubFormPanel masterSubFormPanel)
	{
		// The sub form panel is kept as this form's master form panel.
		this.masterFormPanel = masterSubFormPanel;

		Iterator<FevField> it = getFieldList().iterator();
		while (it.hasNext())
		{
			FevField field = it.next();
			if ( !isHidden(true, field))
			{
				// Voided fields get no field panel even when they are not hidden.
				if ( field.isVoided())
				{
					continue;
				}

				masterSubFormPanel.fixFieldPanel(field);
			}
		}
	}

	private boolean isHidden(boolean edit, FevField field)
	{
		FevString fieldName = field.getLabel();
		// Procedure and definition fields are always hidden, in edit mode and in display mode
		// alike.
		if ( field.isProcedureField() || field.isDefinitionField())
		{
			return true;
		}
		else if (edit)
		{
			// A field is hidden if it is listed either for this form type or for every form type.
			return FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(getFormType(), fieldName)
					|| FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(fieldName);
		}
		else
			return FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay(getFormType(), fieldName)
					|| FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay(fieldName);
	}

	public FevString generateUniqueLabel(FevString labelBase)
	{
		boolean found = false;
		FevString retVal = null;
		boolean searchFailed = false;
		int subscript = 0;
		while ( !found)
		{
			++subscript;
			searchFailed = false;
			// Subscripts start at 1, so a base of "Field" tries "Field1", "Field2" and so on,
			// returning the first one no field uses.
			retVal = labelBase.concat(Integer.valueOf(subscript).toString());

			Iterator<FevField> j = this.fieldList.iterator();
			while (j.hasNext())
			{
				FevField fevField = j.next();
				// Voided fields are checked by their unvoided label, so a voided field's old name
				// is not handed out again.
				FevString fieldLabel = fevField.getUnvoidedLabel();

				if ( fieldLabel.equals( retVal))
				{
					searchFailed = true;
					break;
				}
			}

			if ( !searchFailed)
			{
				found = true;
			}
		}

		return retVal;
	}
	
	public ArrayList <FevMasterForm> getSubMasterFormsNotIncludingPostings()
	{
		ArrayList<FevMasterForm> retVal = new ArrayList<FevMasterForm>();
		
		Iterator<FevField> j = getFieldIterator();
		while (j.hasNext())
		{
			FevField fevField = j.next();
			if ( fevField.isListField())
			{
				// The transaction postings list field is left out by its label.
				if ( !fevField.getLabel().equals(
						FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS))
				{
					FevListField listField = (FevListField)fevField;
					// This passes true to getMemberMasterForm for every list field that is not the
					// postings list.
					FevMasterForm subMasterForm = listField.getMemberMasterForm(true);
					retVal.add( subMasterForm);
				}
			}
		}
		
		return retVal;
	}
	
	public ArrayList <FevListField> getListFieldsNotIncludingPostings()
	{
		ArrayList<FevListField> retVal = new ArrayList<FevListField>();
		
		Iterator<FevField> j = getFieldIterator();
		while (j.hasNext())
		{
			FevField fevField = j.next();
			if ( fevField.isListField())
			{
				if ( !fevField.getLabel().equals(
						FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS))
				{
					FevListField listField = (FevListField)fevField;
					retVal.add( listField);
				}
			}
		}
		
		return retVal;
	}
	
	public void updateGraphicsInFormInstanceProperties(FevPageGraphics pageGraphics)
	{
		FevComplexProperty formInstanceProperties = getFormInstanceProperties();
		// If there are no instance properties yet, a new property set is built;
		// setFormInstanceProperties stores it.
		if (formInstanceProperties == null)
		{
			formInstanceProperties = new FevComplexProperty("Form Instance Properties");
		}

		FevPageGraphicsTypedObject pageGraphicsTypedObject = new FevPageGraphicsTypedObject(pageGraphics);

		// Replaces any graphics already stored under FORM_GRAPHICS.
		formInstanceProperties.putPropertyValue( pageGraphicsTypedObject
				, new String [] {"FORM_GRAPHICS"});

		setFormInstanceProperties( formInstanceProperties);
	}

	public FevPageGraphics getPageGraphicsFromInstanceProperties()
	{
		FevComplexProperty formInstanceProperties = getFormInstanceProperties();
		if (formInstanceProperties == null)
		{
			return null;
		}

		FevPageGraphicsTypedObject pageGraphicsTypedObject = 
				formInstanceProperties.getPropertyPageGraphicsValue("FORM_GRAPHICS");
		// Returns null when there are no instance properties or no graphics stored in them.
		if (pageGraphicsTypedObject == null)
		{
			return null;
		}
		else
		{
			return pageGraphicsTypedObject.getPageGraphics();
		}
	}

	public FevPageGraphics getOrConstructPageGraphics()
	{
		FevPageGraphics retval = getPageGraphicsFromInstanceProperties();
		if ( retval == null)
		{
			int pageGraphicsFormOrReportType;
			// Sub master forms and top-level master forms use different page graphics types.
			if ( isSubMasterForm())
			{
				pageGraphicsFormOrReportType = 4;
			}
			else
			{
				pageGraphicsFormOrReportType = 3;
			}
			FevString formName = getFormName();
			retval = new FevPageGraphics(formName, pageGraphicsFormOrReportType);
			// The new graphics are stored, so later calls return them instead of building new
			// ones.
			updateGraphicsInFormInstanceProperties(retval);
		}

		return retval;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out)
	{
		try
		{
			// Items must be written in exactly the order readSpecializedData_V3 reads them: form
			// type, template flag, template form type, kind, special role, selection-list flag, DB
			// state, form ancillary data, the fields, then form instance properties.
			out.writeMarker((short) 2450);

			out.writeFevString(formType);
			out.writeBoolean( template);
			out.writeFevString( templateFormType);
			out.writeInt(masterFormKind);
			out.writeInt(masterFormSpecialRole);
			out.writeBoolean( selectionListCreated);
			dbState.write(out);
			getFormAncillaryData().write(out);

			Iterator<FevField> it = fieldList.iterator();
			while (it.hasNext())
			{
				FevField fevField = it.next();
				// Each field is framed by 2320 and 2321, because the reader keeps reading fields
				// only while the next marker is 2320.
				out.writeMarker((short) 2320);
				fevField.write(out);
				fevField.getFieldAncillaryData().write(out);
				out.writeMarker((short) 2321);
			}

			writeFormInstanceProperties(out);

			out.writeMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "Error writing to output stream");
		}
	}

	@Override
	public void readSpecializedData(FevInputStream in)
	{
		// Each stored version has its own field layout, so the reader must match the version the
		// data was written with; an unknown version is reported through Log.fatal.
		switch (getVersion())
		{
			case 0:
				readSpecializedData_V0(in);
				break;
			case 1:
				readSpecializedData_V1(in);
				break;
			case 2:
				readSpecializedData_V2(in);
				break;
			case 3:
				readSpecializedData_V3(in);
				break;
			default:
				Log.fatal("Unknown version %d for FevMasterForm."
						, getVersion());
				break;
		}

		// Once read, the form is marked current, so the next write uses the version 3 layout from
		// writeSpecializedData whatever version was read.
		setVersion(CURRENT_VERSION);
		
		// index fields by label
		cachedFieldIndices = new HashMap<FevString, Integer>();
		// If two fields share a label, the later index overwrites the earlier one in this map.
		for (int i = 0; i < fieldList.size(); ++i)
		{
			cachedFieldIndices.put( fieldList.get(i).getLabel(), i);
		}
	}

	public void readSpecializedData_V0(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			masterFormKind = in.readInt();

			masterFormSpecialRole = in.readInt();

			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData = FevFormAncillaryData
					.constructAncillaryDataFromStream(this, in);
			setFormAncillaryData( ancillaryData);

			// Version 0 stores no selection-list flag, so selectionListCreated keeps its default
			// of true; it also stores no template data and no form instance properties.
			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					// Runs after the field has its ancillary data, parent form and place in the
					// field list.
					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			in.readMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}

		// Version 0 forms get the delete button only in a local process; versions 1 and 2 always
		// get it on read, and version 3 never does here.
		if (FevCommonMain.getCommonMain().isLocalProcess())
		{
			if (isSubMasterForm() && !isPostingForm())
			{
				createDeleteActionButtonIfDoesNotExist();
			}
		}
	}

	public void readSpecializedData_V1(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			masterFormKind = in.readInt();
			masterFormSpecialRole = in.readInt();
			selectionListCreated = in.readBoolean();
			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData 
					= FevFormAncillaryData.constructAncillaryDataFromStream(
							this, in);

			setFormAncillaryData( ancillaryData);

			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			in.readMarker((short) 2451);
			if (isSubMasterForm() && !isPostingForm())
			{
				createDeleteActionButtonIfDoesNotExist();
			}
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}
	}

	public void readSpecializedData_V2(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			masterFormKind = in.readInt();
			masterFormSpecialRole = in.readInt();
			selectionListCreated = in.readBoolean();
			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData 
					= FevFormAncillaryData.constructAncillaryDataFromStream(
							this, in);
			setFormAncillaryData( ancillaryData);

			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			readFormInstanceProperties(in);

			// In version 2 the delete button is created before the closing 2451 marker is read.
			if (isSubMasterForm() && !isPostingForm())
			{
				createDeleteActionButtonIfDoesNotExist();
			}

			in.readMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}
	}

	public void readSpecializedData_V3(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			template = in.readBoolean();
			// Version 3 adds the template flag and template form type right after the form type.
			templateFormType = FevString.constructFevStringFromInputStream(in);
			masterFormKind = in.readInt();
			masterFormSpecialRole = in.readInt();
			selectionListCreated = in.readBoolean();
			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData 
					= FevFormAncillaryData.constructAncillaryDataFromStream(
							this, in);
			setFormAncillaryData( ancillaryData);

			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			readFormInstanceProperties(in);

			in.readMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}
	}

	public static FevMasterForm constructMasterFormFromInputStream(
			FevInputStream in) throws FevStreamException
	{
		FevMasterForm retval = null;
		FevTyped fevTyped = constructFevTypedFromStream(in);

		// The cast throws ClassCastException if the stream holds some other typed object.
		retval = (FevMasterForm) fevTyped;

		return retval;
	}
	
	public FevMasterForm getCopyOfMasterFormForEditing()
	{
		FevMasterForm copyMasterForm = new FevMasterForm();

			// Links the editing copy back to the form it was copied from; see
			// getOriginalMasterForm.
			copyMasterForm.originalMasterForm = this;
		
		int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		long version = FevLocalMain.getLocalMain().getMasterFormDBState().getDBVersion();

		// The copy gets the current period index and the current master-form DB version, not this
		// form's DB state.
		FevDBState dbState = new FevDBState(periodIndex, version);
		copyMasterForm.setDBState( dbState);
		copyMasterForm.setVersionedNode(getVersionedNode());
		copyMasterForm.setFormAncillaryData( getFormAncillaryData().copy(copyMasterForm));
		// The copied ancillary data is made mutable so it can be edited.
		copyMasterForm.getFormAncillaryData().setImmutable(false);
		
		copyMasterForm.setFormType(getFormType());
		copyMasterForm.masterFormKind = this.masterFormKind;
		copyMasterForm.setMasterFormSpecialRole( this.masterFormSpecialRole);

		Iterator<FevField> i = this.fieldIterator();
		while (i.hasNext())
		{
			FevField field = i.next();

			FevField masterFormField = field.copyFieldAndAncillaryData(copyMasterForm);

			masterFormField.getFieldAncillaryData().setImmutable(false);

			masterFormField.getAncillaryData().setUpCopyForEditing();

			masterFormField.copyingFieldIntoMasterFormForEditing();
			masterFormField.setNewField(false);

			// point the copied expressions at the copied field
			if (masterFormField.isDefinitionField())
			{
				FevDefinitionField definitionField = (FevDefinitionField) masterFormField;
				definitionField.getDefinitionExpression().setOwnerField(
						definitionField);
			}
			else if (masterFormField.isProcedureField())
			{
				FevProcedureField procedureField = (FevProcedureField) masterFormField;
				procedureField.getProcedureStatement().setOwnerField(
						procedureField);
			}

			copyMasterForm.addField(masterFormField);
		}

		FevComplexProperty formInstanceProperties = getFormInstanceProperties();
		if (formInstanceProperties != null)
		{
			FevComplexProperty copyOfFormInstanceProperties = formInstanceProperties
					.copy();
			copyMasterForm.setFormInstanceProperties(copyOfFormInstanceProperties);
		}

		// These run after every field has been copied, so missing procedures, definitions and the
		// delete button are added only where the copy lacks them.
		copyMasterForm.createMissingFormProceduresAndEmptyDefinitions();
		copyMasterForm.createMissingFieldProcedures();
		if ( copyMasterForm.isSubMasterForm())
		{
			copyMasterForm.createDeleteActionButtonIfDoesNotExist();
		}

		// References are fixed last, once all fields, properties and generated items are in place.
		copyMasterForm.fixReferences();
		
		return copyMasterForm;
	}
	
	public FevMasterForm getOriginalMasterForm()
	{
		return this.originalMasterForm;
	}

	public FevDataEntrySubForm getNewSubForm(FevListField parentListField)
	{
		// Only kind 3 master forms can build sub forms; any other kind is reported through
		// Log.fatal.
		if ( getMasterFormKind() != 3)
		{
			Log.fatal("Master form %s is of kind %d. Cannot build a sub form from it.",
					getFormType(), getMasterFormKind());
		}
		
		FevDataEntrySubForm dataEntrySubForm = new FevDataEntrySubForm(parentListField);

		copyFieldData(dataEntrySubForm);

		// Creation handlers run only when the containing top form is new, and never under central
		// execution.
		if ( parentListField.getContainingDataEntryTopFormForm().isNewForm())
		{
			if ( !FevMain.getFevMain().isCentralExecution())
			{
				dataEntrySubForm.onCreationOfNewDataEntryForm();
			}
		}

		return dataEntrySubForm;
	}

	public FevDataEntryTopForm getNewTopLevelForm()
	{
		FevDataEntryTopForm dataEntryForm;

		// Kind 4 builds a calendar form; every other kind builds an ordinary top-level form.
		if ( getMasterFormKind() == 4)
		{
			dataEntryForm = new FevCalendarDataEntryForm(this);
		}
		else
		{
			dataEntryForm = new FevTopLevelDataEntryForm(this);
		}

		copyFieldData(dataEntryForm);

		return dataEntryForm;
	}

	private void copyFieldData(FevDataEntryForm dataEntryForm)
	{
		// The form ancillary data object is shared with the new form, not copied.
		dataEntryForm.setFormAncillaryData( getFormAncillaryData()
				);
		Iterator<FevField> i = fieldIterator();
		while (i.hasNext())
		{
			FevField fevField = i.next();
			FevField newField;

			// Fields that persist only with the master form are added as the same instance; all
			// other fields are copied and keep a reference to their ancillary data.
			if (fevField.getFieldAncillaryData().isOnlyPersistWithMasterForm())
			{
				newField = fevField;
			}
			else
			{
				newField = fevField.copyFieldWithAncillaryDataReference(dataEntryForm);
			}

			dataEntryForm.addFieldReferenceToForm(newField);
		}
	}

	public void setFieldsToDefaultValues(FevDataEntryForm dataEntryForm)
	{
		Iterator<FevField> i = dataEntryForm.getFieldList().iterator();
		while (i.hasNext())
		{
			FevField fevField = i.next();
			// Only date fields are given default values here.
			if (fevField.isDate())
			{
				FevDateField dateField = (FevDateField) fevField;
				dateField.setDate(dateField.getDateAncillaryData()
						.getDateDefaultValue());
			}
		}
	}

	public boolean hasSubFormList(FevString subFormType)
	{
		Iterator<FevField> i = this.fieldList.iterator();
		while (i.hasNext())
		{
			FevField fevField = i.next();
			if (fevField.isListField())
			{
				FevListField listField = (FevListField) fevField;
				// Matches the member form type of the list field, not the field label.
				if (listField.getMemberFormType().equals(subFormType))
				{
					return true;
				}
			}
		}

		return false;
	}

}
