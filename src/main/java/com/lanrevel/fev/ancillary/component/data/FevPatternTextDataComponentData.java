/*
 * Holds the settings of a pattern-text data field. These are an input specification that owns the
 * mask and its sub-components, plus flags for data entry, form-stack uniqueness and required
 * input. Most queries pass straight through to that specification, which is given a back-link to
 * this object whenever it is created, copied or read. An object is filled in one of three ways: by
 * setDefaultValues, by copyData through copy, or from a stream, where readSpecializedData picks a
 * reader by the stored version. writeSpecializedData emits only the newest layout, framed by two
 * markers, and reading ends by raising the version to the current constant so a later write
 * matches it.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextInputSpecification;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.patterntext.FevAtomicFieldPanelDataComponentPatternText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevPatternTextDataComponentData extends FevDataComponentData
{
	/**
	 * Format number this class writes; the readers accept stored versions 0 through 4 and reset
	 * the object to this value after reading.
	 */
	private static final byte	PATTERN_TEXT_DATA_COMPONENT_VERSION	= 4;

	private FevPatternTextInputSpecification	patternTextInputSpecification;

	/**
	 * setDefaultValues does not assign this, so a newly built object holds false until a reader or
	 * copyData sets it; version 0 streams set it to true.
	 */
	private boolean	dataEntryAllowed;

	/**
	 * When true, formStackFieldExpression is serialized right after this flag; when false the
	 * expression is neither written nor read, and the field keeps whatever it held before.
	 */
	private boolean	uniqueInFormStack;
	private FevFieldExpression	formStackFieldExpression;

	private boolean	required;

	/**
	 * Sets the current version, so objects built here, including those made by copy and by the
	 * stream factory, start at version 4.
	 */
	public FevPatternTextDataComponentData(FevPatternTextAncillaryData dataComponentAtomicFieldAncillaryData)
	{
		super(dataComponentAtomicFieldAncillaryData);

		setVersion(PATTERN_TEXT_DATA_COMPONENT_VERSION);
	}

	/**
	 * Builds a fresh specification and links it back to this object before the specification fills
	 * in its own defaults; the flags and the form-stack expression are left untouched.
	 */
	public void setDefaultValues(FevDBState dbState)
	{
		super.setDefaultValues(dbState);

		patternTextInputSpecification = new FevPatternTextInputSpecification();
		patternTextInputSpecification.setDataComponentData(this);

		patternTextInputSpecification.setDefaultValues();
	}

	/**
	 * Wraps this data in a new pattern-text panel component and installs it as the collection's
	 * single data component.
	 */
	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel, FevAtomicFieldPanelComponentCollection componentCollectionAtomic)
	{
		componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentPatternText(parentAtomicFieldPanel, this));
	}

	// getters and setters
	public FevPatternTextInputSpecification getPatternTextInputSpecification()
	{
		return patternTextInputSpecification;
	}

	public boolean isDataTransforming()
	{
		return patternTextInputSpecification.isDataTransforming();
	}

	public boolean hasSequentialSubComponents()
	{
		return patternTextInputSpecification.hasSequentialSubComponents();
	}

	public int getNumberNonSequentialSubComponents()
	{
		return patternTextInputSpecification.getNumberNonSequentialSubComponents();
	}

	/**
	 * Delegates to the specification, which takes the stored string and the database state and
	 * returns the updated pattern text.
	 */
	public FevString fillInExistingFormDefaults(FevString originalString, FevDBState dbState) 
	{
		return patternTextInputSpecification.getUpdatedPatternText( originalString, dbState );
	}


	public FevEditSpec getEditSpec(FevDBState dbState)
	{
		return patternTextInputSpecification.getEditSpec(dbState);
	}

	public FevString getMaskTextForDisplay()
	{
		return patternTextInputSpecification.getMaskTextForDisplay();
	}

	public FevString getLabelTextOfSubComponent(int subComponentIndex)
	{
		return patternTextInputSpecification.getLabelFromMaskSubComponent(subComponentIndex);
	}

	public FevStatefulText getSubComponentLabelStatefulText( int subComponentIndex ) 
	{
		return patternTextInputSpecification.getSubComponentLabelStatefulText(subComponentIndex);
	}
	
	public void setMaskSubComponentLabelStatefulText(int subComponentIndex, FevStatefulText newLabel)
	{
		patternTextInputSpecification.setSubComponentLabelStatefulText(subComponentIndex, newLabel);
	}

	public boolean isDataEntryAllowed()
	{
		return dataEntryAllowed;
	}

	public void setDataEntryAllowed(boolean dataEntryAllowed)
	{
		this.dataEntryAllowed = dataEntryAllowed;
	}	

	public boolean isUniqueInFormStack()
	{
		return uniqueInFormStack;
	}

	public void setUniqueInFormStack(boolean uniqueInFormStack)
	{
		this.uniqueInFormStack = uniqueInFormStack;
	}

	public FevFieldExpression getFormStackFieldExpression()
	{
		return formStackFieldExpression;
	}

	public void setFormStackFieldExpression(FevFieldExpression formStackFieldExpression)
	{
		this.formStackFieldExpression = formStackFieldExpression;
	}

	public int getSubComponentType(int maskIndex) 
	{
		return patternTextInputSpecification.getSubComponentType(maskIndex);
	}
	
	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Width is the widest rendering, in the component font, of any string that fits the display
	 * mask; height is fixed at 20 whatever the font.
	 */
	@Override
	public FevDimension getSizeCalculatedFromSpec( FevDBState dbState ) 
	{
		FevFont componentFont = getComponentFont();
		
		FevString maskText = patternTextInputSpecification.getMaskTextForDisplay();
		
		int maskMaximumLength = FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(maskText, componentFont);
		
		return new FevDimension(maskMaximumLength, 20);
	}

	public FevString getLocalizedMaskString()
	{
		return patternTextInputSpecification.getMaskTextForDisplay();
	}

	/**
	 * Gives the target its own specification from copy(), re-linked to the target rather than the
	 * source. The flags are copied by value and the form-stack expression is assigned by
	 * reference, so both objects share one expression instance.
	 */
	public void copyData(FevPatternTextDataComponentData patternTextDataComponentData)
	{
		super.copyData(patternTextDataComponentData);

		patternTextInputSpecification = patternTextDataComponentData.patternTextInputSpecification.copy();
		patternTextInputSpecification.setDataComponentData(this);
		
		dataEntryAllowed = patternTextDataComponentData.dataEntryAllowed;
		uniqueInFormStack = patternTextDataComponentData.uniqueInFormStack;
		formStackFieldExpression = patternTextDataComponentData.formStackFieldExpression;
		required = patternTextDataComponentData.required;
	}

	/**
	 * The constructor stamps the current version on the new object, and copyData then overwrites
	 * every field from this one.
	 */
	public FevPatternTextDataComponentData copy(FevPatternTextAncillaryData copyOwner)
	{
		FevPatternTextDataComponentData newFevPatternTextDataComponentData = new FevPatternTextDataComponentData(copyOwner);

		newFevPatternTextDataComponentData.copyData(this);

		return newFevPatternTextDataComponentData;
	}

	/**
	 * Reaches the panel through the owning ancillary data; if that panel's data component is of
	 * another type, it logs a fatal message and returns null, so callers must handle null.
	 */
	public FevAtomicFieldPanelDataComponentPatternText getAtomicFieldPanelDataComponentPatternText() 
	{
		FevAtomicFieldPanelDataComponent fevAtomicFieldPanelDataComponent = getParentAtomicFieldAncillaryData().getAtomicFieldPanel().getAtomicFieldPanelDataComponent();
		if ( fevAtomicFieldPanelDataComponent instanceof FevAtomicFieldPanelDataComponentPatternText )
		{
			return (FevAtomicFieldPanelDataComponentPatternText) fevAtomicFieldPanelDataComponent;
		}
		else
		{
			Log.fatal( "Expecting FevAtomicFieldPanelDataComponentPatternText. Found: %s",  fevAtomicFieldPanelDataComponent.getClass() );
			
			return null;
		}
	}
	
	@Override
	public void writeSpecializedData(FevOutputStream fevOutputStream) throws FevStreamException
	{
		// Opening marker; readSpecializedData_V2 and readSpecializedData_V3_V4 check for this same
		// value before reading the specification.
		fevOutputStream.writeMarker((short) 12010);
		
		// Field order here must match the readers: specification, data-entry flag, uniqueness
		// flag, optional expression, required flag, closing marker.
		patternTextInputSpecification.write(fevOutputStream);

		fevOutputStream.writeBoolean(dataEntryAllowed);

		fevOutputStream.writeBoolean(uniqueInFormStack);
		
		// The expression is written only when the flag is true, and every reader except V0 tests
		// the same flag to decide whether to read it.
		if ( uniqueInFormStack )
		{
			formStackFieldExpression.write(fevOutputStream);
		}

		fevOutputStream.writeBoolean(required);

		// Closing marker, checked by the version 2 and later readers after the required flag.
		fevOutputStream.writeMarker((short) 12011);
	}

	@Override
	public void readSpecializedData(FevInputStream fevInputStream) throws FevStreamException
	{
		// Dispatches on the version currently held by this object. Versions 3 and 4 share one
		// layout, and an unknown version is only logged, leaving every field unread.
		switch (getVersion())
		{
		case 0:
			readSpecializedData_V0(fevInputStream);
			break;
		case 1:
			readSpecializedData_V1(fevInputStream);
			break;
		case 2:
			readSpecializedData_V2(fevInputStream);
			break;
		case 3:
		case 4:
			readSpecializedData_V3_V4(fevInputStream);
			break;
		default:
			Log.fatal("Unknown version for FevPatternTextDataComponentData. %d", getVersion());
			break;
		}

		// Runs after every branch, including the unknown one, so the object reports the current
		// version and is written back in the newest layout.
		setVersion(PATTERN_TEXT_DATA_COMPONENT_VERSION);
	}

	/**
	 * The oldest layout holds only the specification. The flags get fixed values, with data entry
	 * allowed, and the form-stack expression stays as it was.
	 */
	private void readSpecializedData_V0(FevInputStream fevInputStream) throws FevStreamException
	{
		patternTextInputSpecification = FevPatternTextInputSpecification.constructFevPatternTextInputMaskFromInputStream(fevInputStream);
		
		patternTextInputSpecification.setDataComponentData(this);

		dataEntryAllowed = true;
		uniqueInFormStack = false;
		required = false;
	}

	/**
	 * Reads the same fields in the same order as the current layout, but with no markers around
	 * them.
	 */
	private void readSpecializedData_V1(FevInputStream fevInputStream) throws FevStreamException
	{
		patternTextInputSpecification = FevPatternTextInputSpecification.constructFevPatternTextInputMaskFromInputStream(fevInputStream);
		patternTextInputSpecification.setDataComponentData(this);

		dataEntryAllowed = fevInputStream.readBoolean();
		uniqueInFormStack = fevInputStream.readBoolean();
		
		if ( uniqueInFormStack )
		{
			formStackFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null, fevInputStream);
		}
		
		required = fevInputStream.readBoolean();
	}
	
	/**
	 * Same content as readSpecializedData_V3_V4; both expect the opening and closing markers
	 * around the fields.
	 */
	private void readSpecializedData_V2(FevInputStream fevInputStream) throws FevStreamException
	{
		fevInputStream.readMarker((short) 12010);
		
		patternTextInputSpecification = FevPatternTextInputSpecification.constructFevPatternTextInputMaskFromInputStream(fevInputStream);
		patternTextInputSpecification.setDataComponentData(this);

		dataEntryAllowed = fevInputStream.readBoolean();
		uniqueInFormStack = fevInputStream.readBoolean();
		
		if ( uniqueInFormStack )
		{
			formStackFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null, fevInputStream);
		}
		
		required = fevInputStream.readBoolean();

		fevInputStream.readMarker((short) 12011);
	}
	
	private void readSpecializedData_V3_V4(FevInputStream fevInputStream) throws FevStreamException
	{
		fevInputStream.readMarker((short) 12010);
		
		patternTextInputSpecification = FevPatternTextInputSpecification.constructFevPatternTextInputMaskFromInputStream(fevInputStream);
		patternTextInputSpecification.setDataComponentData(this);

		dataEntryAllowed = fevInputStream.readBoolean();
		uniqueInFormStack = fevInputStream.readBoolean();
		
		if ( uniqueInFormStack )
		{
			formStackFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null, fevInputStream);
		}
		
		required = fevInputStream.readBoolean();

		fevInputStream.readMarker((short) 12011);
	}

	/**
	 * Static factory: constructs an object for the given owner at the current version, lets the
	 * inherited read consume the stream, and returns the result.
	 */
	public static FevPatternTextDataComponentData constructFevPatternTextDataComponentDataFromInputStream(FevPatternTextAncillaryData dataComponentAtomicFieldAncillaryData, FevInputStream fevInputStream) throws FevStreamException
	{
		FevPatternTextDataComponentData newFevPatternTextDataComponentData = new FevPatternTextDataComponentData(dataComponentAtomicFieldAncillaryData);

		newFevPatternTextDataComponentData.read(fevInputStream);

		return newFevPatternTextDataComponentData;
	}
}
