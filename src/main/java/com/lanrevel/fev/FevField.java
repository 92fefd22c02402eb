/*
 * Abstract base for the fields placed on forms. It ties each field to its parent form, to an
 * ancillary-data object that holds label, position, size, focus links and flags, and to an
 * optional tree of per-instance properties. Most queries climb through the parent form to the
 * containing data-entry top form or master form, so the parent must be set before they run.
 * Per-instance styling values and editing messages live in the property tree, which is created
 * lazily and is streamed between markers along with an optional edit state. Field procedures are
 * looked up in the containing form by labels built from the field's index and run in that form's
 * execution context, while subclasses supply panels, values, copying and JSON.
 */
package com.lanrevel.fev;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWasteBasket;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevproperties.FevAtomicProperty;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Equality and hashing go only by fieldID, while Comparable ordering goes by label. Sorting
 * therefore arranges fields by label text, independent of the identity that equals uses.
 */
public abstract class FevField extends FevFormElement implements Comparable
{
	/**
	 * Sequence number assigned once at construction and the sole basis of equals and hashCode. Two
	 * fields with identical data are therefore unequal unless they carry the same number.
	 */
	private int fieldID;
	/**
	 * Public, and also settable through setParentForm. getMasterForm, getDBState and the
	 * containing-form lookups dereference it, so it must be non-null before those run.
	 */
	public 	FevForm parentForm;
	/**
	 * Holds label, position, size, voided and data-entry flags and focus links. Many accessors
	 * call through it without a null check, whereas getLabel and
	 * copyFieldWithPossiblyNullParentAndCopyAncillaryData allow it to be null.
	 */
	private FevFieldAncillaryData fieldAncillaryData;
	/**
	 * Holds the styling values under "Named Values" and the editing messages. It stays null until
	 * getOrCreateFieldInstanceProperties or readFieldInstanceProperties builds it.
	 */
	private FevComplexProperty fieldInstanceProperties;
	/**
	 * May be null; getFieldEditState fills it on demand from getDefaultFieldEditState, and
	 * writeFieldEditState writes nothing while it is null.
	 */
	protected FevFieldEditState fieldEditState;

	/**
	 * These local flags are separate from the persisted ancillary flag; isDataEntryAllowed ANDs
	 * all of them together with the sub-form lock.
	 */
	private boolean dataEntryAllowed = true;
	private boolean canView = true;
	private boolean newField = false;

	/**
	 * One of the FIELD_VARIETY_* codes; setVariety reports anything outside them.
	 */
	private int variety = FIELD_VARIETY_NORMAL;

	protected FevFieldPanel fevFieldPanel;
	private boolean  editStarted   = false;

	/**
	 * The storing and reading methods below use the private *_VALUE_NAME constants. Of those, the
	 * label-ink and value-ink names hold the same strings as these public ones.
	 */
	public static final String  FIELD_LABEL_INK_INDEX_NAME        = "LabelInkIndex";
	public static final String  FIELD_LABEL_UNDERLINED_FLAG_NAME  = "LabelUnderlinedFlag";
	public static final String  FIELD_LABEL_OUTLINED_FLAG_NAME    = "labelOutlinedFlag";

	public static final String  FIELD_VALUE_INK_INDEX_NAME        = "ValueInkIndex";


	/**
	 * setVariety accepts NORMAL through HIDDEN inclusive, that is 0 to 2.
	 */
	public static final int FIELD_VARIETY_NORMAL                 = 0;
	public static final int FIELD_VARIETY_VISIBLE                = 1; // Field always visible.
	public static final int FIELD_VARIETY_HIDDEN                 = 2; // Field always hidden.

	public static final int DEFAULT_FORMAT =  -1;
	public static final int UNSET_FORMAT   =  -2;

	 public static final String DEFAULT_COMPONENT_ID = "Default";


	/**
	 * incrementAndGet gives the first field 1, the next 2, and so on, with no duplicates across
	 * threads. After Integer.MAX_VALUE the counter wraps to negative values.
	 */
	private static volatile AtomicInteger LAST_FIELD_ID = new AtomicInteger();

	public static final FevString SUMMARY_DESCRIPTION_LABEL = new FevString("Summary Description");

	/**
	 * getLabel returns this whenever no ancillary data is attached yet.
	 */
	public static final FevString NOT_SET_LABEL = new FevString( "<Label Not Set>" );

	public static final FevString OPEN_LABEL    = new FevString( "OPEN"    );
	public static final FevString DISPLAY_LABEL = new FevString( "DISPLAY" );

	public static final double FUZZ_FACTOR 	= .0000001;

	public static final int BINARY_OPERATION_ADDITION       = 0;
	public static final int BINARY_OPERATION_SUBTRACTION    = 1;
	public static final int BINARY_OPERATION_MULTIPLICATION = 2;
	public static final int BINARY_OPERATION_DIVISION       = 3;
	public static final int BINARY_OPERATION_CONCATENATION  = 4;

	/**
	 * Only records the parent and takes a fresh ID; ancillary data and instance properties stay
	 * null. Ancillary data must be attached before any call other than getLabel that reads it.
	 */
	protected FevField
	(
		FevForm parentForm
	)
	{
		this.parentForm = parentForm;
		fieldID = LAST_FIELD_ID.incrementAndGet();
	}

	/*
	 * Get the byte encoding for the version of the serialization.
	 */
	protected byte getVersionByte()
	{
		return 0;
	}

	public boolean isDataEntryField()
	{
		return false;
	}

	public boolean allowsInputMethodInput()
	{
		return false;
	}

	/**
	 * The base version only reparents to the composite form and makes no use of the type argument.
	 */
	public void initializeFromType( FevType fevType, FevForm compositeForm )
	{
		setParentForm( compositeForm );
	}

	/**
	 * Override in child classes to perform specialized initialization processing when the field is created.
	 */
	public void postCreationProcess()
	{
	}

	/**
	 * Consistent with equals: both use only fieldID.
	 */
	@Override
	public int hashCode()
	{
		return fieldID;
	}

	/*
	 *  The main use of this method is to check if the field is equal to its master form field after
	 *  updating from the master form.  If it is equal, the equals() method should always be true, but, it will
	 *  always be false because equals() has to check the identity of the ID
	 *
	 *  The subclasses of this class will implement checking for equality that will know they're comparing
	 *  values of the same subclasses of field.
	 */
	public boolean dataEquals( FevField comparee )
	{
		// The base version reports misuse and answers false; subclasses compare their own values.
		Log.fatal( "dataEquals() should not be called on the base class FevField" );

		return false;
	}

	@Override
	public boolean equals( Object object )
	{
		// null and any non-field are unequal, since instanceof is false for null.
		if( !( object instanceof FevField ) )
		{
			return false;
		}
		else
		{
			FevField compareeField = (FevField)object;

			// Identity is by sequence number only. A copy with the same label and data but a
			// different fieldID is not equal.
			if( compareeField.fieldID == fieldID )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	@Override
	public int compareTo( final Object object )
	{
		// A non-field argument is reported before the cast below.
		if( !( object instanceof FevField ) )
		{
			Log.fatal("Expecting FevField. Found: %s", object.getClass() );
		}

		FevField comparee =  (FevField)object;
		// Fields with equal labels compare as 0 here even when equals is false for them.
		return getLabel().compareTo( comparee.getLabel() );
	}


	public FevForm getParentForm()
	{
		return parentForm;
	}

	public void setParentForm( FevForm parentForm )
	{
		this.parentForm = parentForm;
	}

	/**
	 *  Get the master report form for this element.  Should only be called in contexts where
	 *  there is a surrounding report.
	 */
	public FevMasterForm getMasterForm()
	{
		// Three cases: the parent is the master form itself, or a top-level data-entry form that
		// knows its master, or a sub-form that is first climbed to its containing top form. The
		// casts assume the parent is one of these three kinds.
		if( parentForm.isMasterForm() )
		{
			return (FevMasterForm)parentForm;
		}
		else if( parentForm.isTopLevel() )
		{
			return ((FevTopLevelDataEntryForm)parentForm).getMasterForm();
		}
		else
		{
			return ((FevDataEntrySubForm)parentForm ).getContainingDataEntryTopFormForm().getMasterForm();
		}
	}


	public int getFieldID()
	{
		return fieldID;
	}

	public boolean isNewField()
	{
		return newField;
	}

	public void setNewField( boolean newField )
	{
		this.newField = newField;
	}

	public boolean imposesPaintingRestrictions()
	{
		return true;
	}

	public int getVariety()
	{
		return variety;
	}

	public void setVariety(int variety)
	{
		// Valid codes are 0 to 2; for example 3 or -1 is reported as fatal.
		if( variety < FIELD_VARIETY_NORMAL || FIELD_VARIETY_HIDDEN < variety )
		{
			Log.fatal( "Invalid variety being set on field. Value: %d", variety );
		}

		this.variety = variety;
	}

	/**
	 * Most fields are implicitly hidden by having their field name in the Form and Field Characteristics
	 * database table or File.  However, for certain fields like header font and margin, we don't want
	 * those fields to even be visible in the postings or summary description fields. In this case,
	 * the field is processed entirely by the rendering code to produce the final report. Another
	 * case is when somebody manually edit's the fev persistence file, and changes a field type
	 * to something the system does not allow. If the field is intrinsically hidden, it should
	 * also be hidden from the user who wants to create a view for their page layout.
	 * @return - were "intrinsically hidden" field-type semantics used?
	 */
	public boolean isIntrinsicallyHiddenFromDataEntry()
	{
		return false;
	}

	public boolean canHavePostProcedure()
	{
		// Checks run in order and the first decisive one wins. Hidden kinds are ruled out first,
		// then a text field is accepted at once, so it skips the list, code, form-type and
		// action-field checks that follow.
		if( isIntrinsicallyHiddenFromDataEntry() )
		{
			return false;
		}

		FevString label = getLabel();

		if( FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing( label ) )
		{
			return false;
		}
		else if( FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay( label ) )
		{
			return false;
		}
		else if( isTextField() )
		{
			return true;
		}
		else if( isListField() )
		{
			return false;
		}
		else if( isCode() )
		{
			return false;
		}
		else if( isInTopLevelDataEntryForm() )
		{
			// Only fields sitting directly in a top-level data-entry form get the
			// form-type-specific hiding lookup; sub-form and master-form fields skip it.
			FevString formType = getContainingDataEntryTopFormForm().getFormType();

			if( FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing( formType, label ) )
			{
				return false;
			}
			else if( FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay( formType, label) )
			{
				return false;
			}
		}

		// Reached by fields not decided above. An action field acting as a sub-form delete button
		// cannot have a post procedure.
		if( this.isActionField() )
		{
			FevActionField actionField = (FevActionField)this;

			if( actionField.getActionFieldAncillaryData().isSubFormDeleteButton() )
			{
				return false;
			}
		}

		return true;
	}


	public FevString getLabelBase()
	{
		// The base version reports misuse and returns null, so only subclasses that implement it
		// may be asked.
		Log.fatal( "getLabelBase() should not be called on the base class" );
		return null;
	}

	public boolean hasFieldPanel()
	{
		return true;
	}

	public abstract FevFieldPanel createFieldPanel( final FevFormPanel formPanel ) ;

	public abstract void generateTestData();

	public abstract void createDefaultFieldAncillaryData( final FevString fieldName );

	public FevDBState getDBState()
	{

		// Same three-way climb as getMasterForm, but it asks each kind of form for its database
		// state. The master case here tests the parent's runtime class through isInMasterForm
		// rather than calling isMasterForm().
		if( isInMasterForm() )
		{
			FevMasterForm parentMasterForm = (FevMasterForm)getParentForm();
			return parentMasterForm.getDBState();
		}
		else if( parentForm.isTopLevel() )
		{
			return ((FevTopLevelDataEntryForm)parentForm).getDBState();
		}
		else
		{
			return ((FevDataEntrySubForm)parentForm).getContainingDataEntryTopFormForm().getDBState();
		}

	}

	/**
	 * Get the ancillary data of this element instance.
	 */
	@Override
	public FevFieldAncillaryData getAncillaryData()
	{
		// Covariant override that returns the field-specific ancillary type from the stored field.
		return getFieldAncillaryData();
	}

	/**
	 * Get the form in which this element is contained. This could be master or a data entry.
	 */
	public FevForm getContainingFevForm()
	{                        
		return getParentForm();
	}

	public int getIndexInForm()
	{
		// checkValidity and the execute methods build procedure-field labels from this index.
		return getAncillaryData().getIndexInForm();
	}

	public FevDataEntryForm getContainingDataEntryForm()
	{
		FevForm form = getContainingFevForm();
		// Any parent that is not a data-entry form is reported as fatal before the cast.
		if( !( form instanceof FevDataEntryForm ) )
		{
			Log.fatal("Expecting FevDataEntryForm. Found: %s", form.getClassName() );
		}

		return (FevDataEntryForm)form;
	}

	public FevForm getStrictlyContainingFevForm()
	{
		return getParentForm();
	}

	/**
	 * Get the data entry top form in which the field resides.
	 */
	public FevDataEntryTopForm getContainingDataEntryTopFormForm()
	{
		return getParentForm().getContainingDataEntryTopFormForm();
	}

	public FevTopLevelDataEntryForm getContainingTopLevelDataEntryForm()
	{
		final FevDataEntryTopForm dataEntryTopForm = getContainingDataEntryTopFormForm();
		// A containing top form that is not a top-level data-entry form is reported before the
		// cast.
		if( !( dataEntryTopForm instanceof FevTopLevelDataEntryForm ) )
		{
			Log.fatal( "Expecting FevTopLevelDataEntryForm. Found: %s", dataEntryTopForm.getClassName() );
		}

		return (FevTopLevelDataEntryForm)dataEntryTopForm;
	}

	public FevForm getContainingTopLevelForm()
	{
		return getParentForm().getContainingTopLevelForm();
	}

	public boolean isInMasterForm()
	{
		return getParentForm() instanceof FevMasterForm;
	}

	public boolean isInTopLevelDataEntryForm()
	{
		return getParentForm() instanceof FevTopLevelDataEntryForm;
	}

	public boolean isInDataEntryForm()
	{
		return getParentForm() instanceof FevDataEntryForm;
	}

	public boolean isVoided()
	{
		// Reads the field directly instead of going through getFieldAncillaryData, so an override
		// of that getter does not change this result.
		return fieldAncillaryData.isVoided();
	}

	public void setVoided( boolean isVoided )
	{
		fieldAncillaryData.setVoided( isVoided );
	}

	public void dump( final PrintStream ps, final FevString indent )
	{
		ps.print( indent + toString() );
	}

	/*
	 *  For data entry time searching of label prefixes and stuff.
	 */
	public boolean matchesPrefix( final FevString prefix )
	{
		return getLabel().humanStartsWith( prefix );
	}

	/*
	 * Tells if the field has the same label as the given label string.
	 */
	public boolean matchesLabel( final FevString label )
	{
		return getLabel().humanEquals( label );
	}

	public boolean isFieldOnVisiblePartOfForm()
	{
		// Builds the field's rectangle from its ancillary position and size. It tests that
		// rectangle against one anchored at the origin with the master form's size, so the answer
		// is in master-form coordinates whatever the direct parent is.
		final FevPoint fieldPosition = getPosition();

		final FevDimension size = getSize();

		final FevRectangle fieldRectangle = new FevRectangle( fieldPosition, size );

		final FevDimension formSize = getMasterForm().getFormAncillaryData().getSize();

		final FevRectangle boundingRectangleOfMasterForm = new FevRectangle( new FevPoint( 0, 0 ), formSize );

		return boundingRectangleOfMasterForm.isSubset( fieldRectangle );
	}

	/*
	 * This is a combination of whether the data entry flag is set on the field, the local
	 * data entry and view flags, and whether the containing sub-form is locked.
	 */
	public boolean isDataEntryAllowed()
	{
		// All four conditions must hold: the ancillary flag, the local dataEntryAllowed, canView,
		// and not being inside a locked sub-form. For example, a field whose ancillary flag is
		// true but whose sub-form is locked answers false. A master-form field skips the lock
		// check entirely.
		boolean locked = false;

		if( !isInMasterForm() )
		{
			// Top-level data-entry forms are not consulted for a lock; only sub-forms are.
			if( !getContainingDataEntryForm().isTopLevel() )
			{
				FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm) getContainingDataEntryForm();
				locked = dataEntrySubForm.isLocked();
			}
		}

		return  getFieldAncillaryData().isDataEntryAllowed() && dataEntryAllowed && canView && !locked;
	}

	/**
	 * Sets the data entry allowed flag in the ancillary data and adds the field to or detaches it
	 * from the master form's tab ordering. Setting the flag to its current value is reported as fatal.
	 * @param dataEntryAllowed
	 */
	public void setAncillaryDataEntryAllowedFlag( boolean dataEntryAllowed )
	{
		boolean existingDataEntryAllowedFlag = getFieldAncillaryData().isDataEntryAllowed();
		
		// Only an actual change touches the master form's tab ordering. A repeat set of the same
		// value is reported instead of adding or detaching the field a second time.
		if( existingDataEntryAllowedFlag != dataEntryAllowed )
		{
			if( dataEntryAllowed )
			{
				getMasterForm().addFieldToTabOrdering( this );
			}
			else
			{
				getMasterForm().detachFieldFromTabOrdering( this );
			}

			getFieldAncillaryData().setDataEntryAllowed( dataEntryAllowed );
		}
		else
		{
			Log.fatal( "Attempt to set data entry allowed flag on field (%s) to same value", getLabel() );
		}
	}

	/**
	 * Get the ancillary data entry allowed flag. This does not take into account any higher level
	 * flags (i.e. flags like canView or if the sub-form is locked). If those are needed, use
	 * this.isDataEntryAllowed()
	 */
	public boolean getAncillaryDataEntryAllowedFlag()
	{
		return getFieldAncillaryData().isDataEntryAllowed();
	}

	/**
	 * Sets only the local flag; unlike setAncillaryDataEntryAllowedFlag, it leaves the persisted
	 * ancillary flag and the tab ordering alone.
	 */
	public void setDataEntryAllowed( boolean dataEntryAllowed )
	{
		this.dataEntryAllowed = dataEntryAllowed;
	}

	public boolean isCanView()
	{
		return canView;
	}

	public void setCanView( boolean canView )
	{
		this.canView = canView;
	}


	public boolean isEntered()
	{
		return false;
	}

	/**
	 * The base field has no data; subclasses that can hold data override this.
	 */
	public boolean hasData()
	{
		return false;
	}

	public void clearData()
	{
	}

	public void setUpRequiredFieldsForEditing()
	{
		FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();

		// Only required fields are checked. Validity comes from the stored editing messages, and
		// an invalid field is handed to the markRequiredFieldAsInvalid hook, which does nothing in
		// this class.
		if( fieldAncillaryData.isRequired() )
		{
			boolean isValidField = isValid();

			if( !isValidField )
			{
				markRequiredFieldAsInvalid();
			}
		}
	}

	public void markRequiredFieldAsInvalid()
	{
	}

	public void initializeNewField()
	{
	}

	/**
	 * Hook for processing after input; does nothing by default.
	 */
	public void doAfterInputProcessing()
	{
	}

	@SuppressWarnings("unused")
	public boolean isUnitValue( FevDBState dbState )
	{
		return false;
	}

	/**
	 * Returns -1 (not set) when this is not a physical / unit value field.
	 * @param dbState
	 */
	@SuppressWarnings("unused")
	public int getUnitDimensionality(FevDBState dbState )
	{
		return -1;
	}

	public void storeLabelInkIndex( int labelInkIndex )
	{
		// The index is stored as its FevString form under "Named Values", and getLabelInkColor
		// reads it back with decodeToInt.
		FevString labelInkIndexString = new FevString( labelInkIndex );

		storeNamedValue(FIELD_LABEL_INK_INDEX_NAME, labelInkIndexString );
	}

	public FevColor getLabelInkColor()
	{
		// A stored named value takes precedence over ancillary data. When it is absent, the
		// ancillary hook is used, which returns null in this base class.
		final FevString inkIndexValue = getPossiblyNullNamedValue( FIELD_LABEL_INK_INDEX_NAME );

		if( inkIndexValue == null )
		{
			return getLabelInkColorFromAncillaryData();
		}
		else
		{
			final int labelInkIndex = inkIndexValue.decodeToInt();

			return FevComponentData.getInkColorFromIndex( labelInkIndex );
		}
	}


	/*
	 * For singular components like checkboxes which only have one color, all this
	 * code needs to be specialized to accommodate the the fact that the color
	 * is stored in the ancillary data.
	 */
	public FevColor getLabelInkColorFromAncillaryData()
	{
		// Because this returns null, getLabelInkColor yields null for base fields that have no
		// stored label ink index.
		return null;
	}


	private static final String LABEL_INK_INDEX_VALUE_NAME          = "LabelInkIndex";
	private static final String LABEL_OUTLINED_VALUE_NAME           = "LabelOutlined";
	private static final String LABEL_FONT_STYLE_VALUE_NAME         = "LabelFontStyle";
	private static final String LABEL_UNDERLINED_VALUE_NAME         = "LabelUnderlined";
	private static final String VALUE_INK_INDEX_VALUE_NAME          = "ValueInkIndex";


	public void storeValueInkIndex( int valueInkIndex )
	{
		FevString labelInkIndexString = new FevString( valueInkIndex );

		storeNamedValue(VALUE_INK_INDEX_VALUE_NAME, labelInkIndexString );
	}

	public FevColor getValueInkColor()
	{
		final FevString inkIndexValue = getPossiblyNullNamedValue( VALUE_INK_INDEX_VALUE_NAME );

		if( inkIndexValue == null )
		{
			// Unlike label ink, a missing value ink falls back straight to black rather than to an
			// ancillary hook.
			return FevColor.getInkColorBlack();
		}
		else
		{
			final int valueInkIndex = inkIndexValue.decodeToInt();

			return FevComponentData.getInkColorFromIndex( valueInkIndex );
		}
	}

	public void storeLabelOutlinedFlag( boolean labelOutlined )
	{
		// Booleans are stored as the numbers 1 and 0.
		FevString labelInkIndexString = new FevString( labelOutlined? 1 : 0 );

		storeNamedValue(LABEL_OUTLINED_VALUE_NAME, labelInkIndexString );
	}

	public boolean isLabelOutlined()
	{
		final FevString labelOutlinedValue =  getPossiblyNullNamedValue( LABEL_OUTLINED_VALUE_NAME );

		if( labelOutlinedValue == null )
		{
			return isLabelOutlinedInAncillaryData();
		}
		else
		{
			// Only a stored 1 reads as outlined; 0 or any other number reads as not outlined.
			final int labelOutlinedInt = labelOutlinedValue.decodeToInt();
			return labelOutlinedInt == 1;
		}
	}

	public boolean isLabelOutlinedInAncillaryData()
	{
		return false;
	}


	public void storeFontStyle( int fontStyle )
	{
		FevString labelFontTypeString = new FevString( fontStyle );

		storeNamedValue( LABEL_FONT_STYLE_VALUE_NAME, labelFontTypeString );
	}

	public int getFontStyle()
	{
		final FevString labelFontStyleString = getPossiblyNullNamedValue( LABEL_FONT_STYLE_VALUE_NAME );

		if( labelFontStyleString == null )
		{
			// A missing style falls back to the ancillary hook, which returns 0 in this class.
			return getLabelFontStyleInAncillaryData();
		}
		else
		{
			return labelFontStyleString.decodeToInt();
		}
	}

	@SuppressWarnings("unused")
	public int getLabelFontStyleInAncillaryData()
	{
		return 0;
	}

	public void storeLabelUnderlinedFlag( boolean labelUnderlined )
	{
		FevString labelInkIndexString = new FevString(labelUnderlined? 1 : 0 );

		storeNamedValue( LABEL_UNDERLINED_VALUE_NAME, labelInkIndexString );
	}

	public boolean isLabelUnderlined()
	{
		final FevString labelUnderlinedValue =  getPossiblyNullNamedValue( LABEL_UNDERLINED_VALUE_NAME );

		if( labelUnderlinedValue == null )
		{
			return isLabelUnderlinedInAncillaryData();
		}
		else
		{
			// Same 1/0 encoding as the outlined flag: only 1 means underlined.
			final int labelUnderlinedInt = labelUnderlinedValue.decodeToInt();
			return labelUnderlinedInt == 1;
		}
	}

	public boolean isLabelUnderlinedInAncillaryData()
	{
		return false;
	}

	public FevString getNamedValue(final String valueName)
	{
		// Strict variant of getPossiblyNullNamedValue, for names the caller expects to exist; a
		// missing one is reported as fatal.
		final FevString namedValue = getPossiblyNullNamedValue( valueName );

		if( namedValue == null )
		{
			Log.fatal( "Expecting named value to exist in %s. Name: %s", getLabel(), valueName );
		}

		return namedValue;
	}

	public FevString getPossiblyNullNamedValue(final String valueName)
	{
		// Even a lookup creates the property tree if it is absent. A field that was only read from
		// this way is then written by writeFieldInstanceProperties as a property block instead of
		// the empty marker.
		FevComplexProperty fieldInstanceProperties = getOrCreateFieldInstanceProperties();

		// The two-argument contains checks for the name inside the "Named Values" group before the
		// group is fetched.
		if( fieldInstanceProperties.contains( "Named Values", valueName ) )
		{
			FevComplexProperty namedValues     = fieldInstanceProperties.getComplexProperty( "Named Values" );
			return namedValues.getStringValue( valueName );
		}
		else
		{
			return null;
		}

	}

	public void clearNamedValue(final String valueName)
	{
		// Clearing an absent name changes nothing except possibly creating the empty property
		// tree.
		FevComplexProperty fieldInstanceProperties = getOrCreateFieldInstanceProperties();

		if( fieldInstanceProperties.contains( "Named Values", valueName ) )
		{
			FevComplexProperty namedValues     = fieldInstanceProperties.getComplexProperty( "Named Values" );
			namedValues.removeProperty( valueName );
		}
	}


	public void storeNamedValue(final String valueName, final FevString value )
	{
		FevComplexProperty fieldInstanceProperties = getOrCreateFieldInstanceProperties();

		// The two-element path places the value under "Named Values" and then the given name, the
		// same location getPossiblyNullNamedValue reads and clearNamedValue removes.
		final String[] propertyName = { "Named Values", valueName };

		fieldInstanceProperties.putPropertyValue( value, propertyName );
	}

	public FevFieldAncillaryData getFieldAncillaryData()
	{
		return fieldAncillaryData;
	}

	public void setFieldAncillaryData( FevFieldAncillaryData fieldAncillaryData )
	{
		this.fieldAncillaryData = fieldAncillaryData;
	}

	public FevComplexProperty getFieldInstanceProperties()
	{
		return fieldInstanceProperties;
	}


	public FevComplexProperty getOrCreateFieldInstanceProperties()
	{
		// Builds an empty tree on first use. The new tree is stored through
		// setFieldInstanceProperties, so an override of that setter sees it.
		if( fieldInstanceProperties == null )
		{
			setFieldInstanceProperties( new FevComplexProperty() );
		}

		return fieldInstanceProperties;
	}


	public void setFieldInstanceProperties(FevComplexProperty fieldInstanceProperties)
	{
		this.fieldInstanceProperties = fieldInstanceProperties;
	}

	/*
	 * Get the label modified to what it should look like to someone who is working in data entry (execution).
	 */
	public FevString getDisplayLabel()
	{
		FevString label = getLabel();

		// For a label carrying the deleted-field prefix, only the text after the second caret in
		// the whole label is kept. The result then goes through translateLabel, as every label
		// does.
		if( getLabel().startsWith( FevFieldWasteBasket.DELETED_FIELD_PREFIX ) )
		{
			int hatIndex = label.indexOf( FevChar.CARET );
			int secondHatIndex = label.indexOf( FevChar.CARET, hatIndex + 1 );
			label = label.substring(secondHatIndex + 1);
		}

		return FevFormAndFieldCharacteristics.translateLabel( label );
	}

	/**
	 * Get the label for use in data access. For regular recording entry this string
	 * is also what must be shown to the end user.
	 */
	public FevString getLabel()
	{
		// A null ancillary object yields NOT_SET_LABEL, so toString, compareTo and log messages
		// work on a field with no ancillary data attached.
		if( getFieldAncillaryData() == null )
		{
			return NOT_SET_LABEL;
		}
		else
		{
			return getFieldAncillaryData().getLabel();
		}
	}

	/*
	 * This function is used to get back the field label of the field before it was deleted.
	 */
	public FevString getUnvoidedLabel()
	{
		FevString prefix = FevFieldWasteBasket.DELETED_FIELD_PREFIX;

		FevString label = getLabel();
		// Here the prefix is cut off by its length first, then everything up to and including the
		// first remaining caret is dropped. For example, the prefix followed by "12^Amount" gives
		// "Amount". A label without the prefix comes back unchanged and untranslated.
		if( label.startsWith( prefix ) )
		{
			label = label.substring( prefix.length() );
			int index = label.indexOf(FevChar.CARET);
			label = label.substring( index + 1 );
		}

		return label;
	}

	public void setLabel( FevString label )
	{
		getFieldAncillaryData().setLabel( label );
	}

	public boolean isOnlyPersistWithMasterForm()
	{
		return getFieldAncillaryData().isOnlyPersistWithMasterForm();
	}

	public void setOnlyPersistWithMasterForm(boolean onlyPersistWithMasterForm)
	{
		getFieldAncillaryData().setOnlyPersistWithMasterForm( onlyPersistWithMasterForm );
	}

	/*
	 * Rules for whether a field is focusable during data entry.  Some stuff is
	 * hidden internal plumbing and should never be focusable.
	 */
	public boolean  isFocusable()
	{
		// Exclusions run in order: procedure, definition and action fields, then a fixed set of
		// system labels, then fields whose ancillary data-entry flag is off, then voided fields.
		// The ancillary flag is read directly, so the local dataEntryAllowed, canView and sub-form
		// locks do not affect focusability.
		if( this.isProcedureField() )
		{
			return false;
		}
		else if( this.isDefinitionField() )
		{
			return false;
		}
		else if( this.isActionField() )
		{
			return false;
		}
		else if( getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP)      ||
				 getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR)        ||
				 getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)                   ||
				 getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER)   ||
				 getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE)    ||
		         getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)    ||
		         getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ACTION_SUB_FORM_DELETE) ||
		         getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD) )
		{
			return false;
		}
		else if( !( this.getAncillaryData().isDataEntryAllowed() ) )
		{
			return false;
		}
		else if( isVoided() )
		{
			return false;
		}

		return true;
	}

	public void setNextFocus( FevField fevField )
	{
		FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();

		// A null target clears the link by storing index -1; otherwise the link is set from the
		// target's label.
		if( fevField == null )
		{
			fieldAncillaryData.setNextFocusFieldIndex( -1 );
		}
		else
		{
			final FevString nextLabel = fevField.getLabel();
			fieldAncillaryData.setNextFocusFieldByLabel( nextLabel );
		}
	}

	/*
	 * Rather than get the next focus string label, use the getNextFocusFieldIndex() which will return
	 * an integer index into the master form.
	 */
	public FevString getNextFocus()
	{
		return getFieldAncillaryData().getNextFocusFieldLabel();
	}

	/*
	 * This is better than getNextFocus() because it will continue to work
	 * even when there are duplicate field names.
	 */
	public int getNextFocusFieldIndex()
	{
		return getFieldAncillaryData().getNextFocusFieldIndex();
	}

	/*
	 * This is better than getPreviousFocus() because it will continue to work
	 * even when there are duplicate field names.
	 */
	public int getPreviousFocusFieldIndex()
	{
		return getFieldAncillaryData().getPreviousFocusFieldIndex();
	}

	public int getFirstFocusFieldIndex()
	{
		// The first focus field is taken from the master form, not stored per field.
		return getMasterForm().getFirstFocusFieldIndex();
	}

	public void setPreviousFocus( FevField fevField )
	{
		if( fevField == null )
		{
			// Same convention as setNextFocus: null clears the link by storing index -1.
			getFieldAncillaryData().setPreviousFocusFieldIndex( -1 );
		}
		else
		{
			final FevString previousLabel = fevField.getLabel();
			getFieldAncillaryData().setPreviousFocusFieldByLabel( previousLabel );
		}
	}

	public FevString getPreviousFocus()
	{
		return getFieldAncillaryData().getPreviousFocusFieldLabel();
	}

	public FevFieldPath getFieldPath()
	{
		return getFieldAncillaryData().getFieldPathToThisField();
	}

	public FevFieldPath constructFieldPath()
	{
		// Builds the path fresh from the parent's path plus this field's index, looked up by label
		// in the parent. getFieldPath instead returns the path stored in ancillary data.
		final FevFieldPath constructedFieldPath = parentForm.getFieldPath();
		final int index = parentForm.getIndexOfFieldFromForm( getLabel() );

		return constructedFieldPath.addNode( index );
	}

	public void setValueFromExpressionResult( final FevExecutionContext executionContext,
			                                  final FevExpressionResult expressionResult )
	{
		// The base version only reports that a subclass must override it.
		Log.fatal( "Set value expression result must be overridden by the field sub class.");
	}

	public void clearValueForDataEntry(FevExecutionContext executionContext)
	{
		Log.fatal( "Clear value for data entry must be overridden by the field sub class.");
	}

	public boolean canValueBeSetFromExpressionResult( FevExpressionResultType expressionResultType,
			                                              FevExecutionContext    executionContext )
	{
		// A base field accepts no expression result type, so callers asking first will not reach
		// setValueFromExpressionResult on it.
		return false;
	}

	@Override
	public FevField getField( FevFieldPath path )
	{
		// Path navigation from a field is not supported; the call is reported and null is
		// returned.
		Log.fatal( "evaluateToField(FevFieldPath path cannot be called on this FevField " + this.getClass() + " " + path );
		return null;
	}


	@Override
	public FevForm getForm( FevFieldPath path )
	{
		Log.fatal( "getForm(FevFieldPath path) cannot be called on this FevField " + this.getClass() + " " + path );
		return null;
	}

	public FevFieldPanel getFieldPanel()
	{
		return fevFieldPanel;
	}

	public void setFieldPanel(FevFieldPanel fevFieldPanel)
	{
		this.fevFieldPanel = fevFieldPanel;
	}


	public void storeFieldEditState( final FevFieldEditState fieldEditState )
	{
		this.fieldEditState =  fieldEditState;
	}


	public void setFieldEditState(FevFieldEditState fieldEditState)
	{
		this.fieldEditState = fieldEditState;
	}

	public FevFieldEditState getFieldEditState()
	{
		// A field with no stored edit state gets the subclass default on first request, and that
		// object is kept for later calls.
		if( fieldEditState == null )
		{
			fieldEditState = getDefaultFieldEditState();
		}

		return fieldEditState;
	}

	protected FevFieldEditState getDefaultFieldEditState()
	{
		return new FevFieldEditState();
	}


	public boolean isEditStarted()
	{
		return editStarted;
	}


	public void setEditStarted(boolean editStarted)
	{
		this.editStarted = editStarted;
	}

	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState)
	{
		return null;
	}

	public FevUnitValueInputSpecification getDefaultUnitValueInputSpecification(FevDBState dbState)
	{
		Log.fatal( "getDefaultUnitValueInputSpecification should not be called on base class FevField" );
		return null;
	}

	@Override
	public FevEditingMessages getEditingMessagesFromInstanceProperties()
	{
		// Passes the raw field without creating it, so the decoder can receive null when no
		// properties exist yet.
		return FevEditingMessages.decodeFromComplexProperty(fieldInstanceProperties );
	}

	public void clearEditingMessages()
	{
		FevEditingMessages.clearEditingMessagesFromComplexProperty( fieldInstanceProperties );
	}

	public void storeEditingMessagesForVoidedField()
	{
		// The active messages property is fetched before clearEditingMessages runs. The same
		// object is then renamed and stored under the voided key, where
		// restoreEditingMessagesForVoidedField looks for it.
		FevAtomicProperty atomicProperty = (FevAtomicProperty)getOrCreateFieldInstanceProperties().getProperty( "Editing Messages" );
		clearEditingMessages();

		if( atomicProperty != null )
		{
			atomicProperty.setPropertyName( "Voided Field Editing Messages" );
			getOrCreateFieldInstanceProperties().putSubProperty( atomicProperty, "Voided Field Editing Messages" );
		}
	}

	public void restoreEditingMessagesForVoidedField()
	{
		// Reverse move: after the active messages are cleared, the voided object is renamed and
		// stored as the active "Editing Messages" property.
		FevAtomicProperty atomicProperty = (FevAtomicProperty)getOrCreateFieldInstanceProperties().getProperty( "Voided Field Editing Messages" );
		clearEditingMessages();

		if( atomicProperty != null )
		{
			atomicProperty.setPropertyName( "Editing Messages" );
			getOrCreateFieldInstanceProperties().putSubProperty( atomicProperty, "Editing Messages" );
		}
	}

	public void clearEditingMessage( String editingMessageID )
	{
		FevEditingMessages editingMessages = getEditingMessagesFromInstanceProperties();
		// Works on a copy without the given ID. If errors remain, the stored set is replaced with
		// the copy; otherwise all messages are cleared, so a remainder without errors leaves
		// nothing stored.
		FevEditingMessages editingMessagesWithMessageRemoved = editingMessages.getCopyWithMessageRemoved( editingMessageID );

		if( editingMessagesWithMessageRemoved.hasError() )
		{
			replaceEditingMessagesIntoInstanceProperties(editingMessagesWithMessageRemoved);
		}
		else
		{
			clearEditingMessages();
		}
	}

	public void putEditingMessagesIntoInstanceProperties( FevEditingMessages editingMessages )
	{
		// Only a set with errors is added; a set without errors leaves any stored messages
		// untouched. checkValidity uses this add form.
		if( editingMessages.hasError() )
		{
			FevComplexProperty fieldInstanceProperties= getOrCreateFieldInstanceProperties();
			editingMessages.addEncodedEditingMessagesToComplexProperty( fieldInstanceProperties );
		}
	}


	private void replaceEditingMessagesIntoInstanceProperties( FevEditingMessages editingMessages )
	{
		// Same error-only guard as the add form; clearEditingMessage calls this only after
		// confirming that errors remain.
		if( editingMessages.hasError() )
		{
			FevComplexProperty fieldInstanceProperties= getOrCreateFieldInstanceProperties();

			editingMessages.replaceEncodedEditingMessagesToComplexProperty( fieldInstanceProperties );
		}
	}


	public boolean isValid()
	{
		FevEditingMessages editingMessages = getEditingMessagesFromInstanceProperties();
		boolean isValid = editingMessages.isValid();
		return isValid;
	}

	public boolean allowsOnValidityCheck()
	{
		// Quantity, description, date, choice, action and text fields are excluded; every other
		// field kind allows a validity procedure.
		return !( this.isQuantity()  ||
				  this.isDescription() ||
				  this.isDate() ||
				  this.isChoice()              ||
				  this.isActionField()         ||
		          this.isTextField() );
	}

	public boolean allowsOnChangeCheck()
	{
		// Form references, pattern text and code fields are excluded from on-change procedures.
		return !( this.isFormRef()  ||
				  this.isPatternText() ||
					  this.isCode()  );
	}


	public boolean fieldProcedureAllowed( final byte fieldProcedureType )
	{
		// Type 1 is always allowed, types 2 and 5 share the validity rule, type 3 follows the
		// on-change rule and type 4 is only for action fields. Any other code is reported and
		// answers false.
		switch( fieldProcedureType )
		{
			case 1:
				return true;

			case 2:
				return allowsOnValidityCheck();

			case 3:
				return allowsOnChangeCheck();

			case 4:
				return this.isActionField();

			case 5:
				return allowsOnValidityCheck();

			default:
				Log.fatal( "Unknown field procedure type: %d", fieldProcedureType );
		}

		return false;
	}

	public void checkValidity()
	{
		// The procedure is found by a label built from this field's encoded index, so it follows
		// the field's index rather than its label.
		FevString encodedFieldIndex = FevFieldProcedureField.encodeFieldIndex(getIndexInForm() );
		FevString validityCheckFieldName = FevFieldProcedureField.constructOnValidityCheckLabel(encodedFieldIndex);

		FevForm fevForm = getContainingFevForm();
		FevEditingMessages editingMessages = null;

		if(fevForm == null )
		{
			Log.fatal( "The form containing the field (%s) was null. ????", this );
		}

		final FevField fevValidityCheckField = fevForm.getPossiblyNullRawFieldFromForm(validityCheckFieldName );

		// A field without a validity procedure returns quietly and keeps its current messages.
		if( fevValidityCheckField == null   )
		{
			return;
		}

		if( !(fevValidityCheckField instanceof FevFieldProcedureField) )
		{
			Log.fatal( "Validity check field " + validityCheckFieldName + " must be a FevFieldProcedureField.  Found: " + fevValidityCheckField.getClass() );
		}

		final FevFieldProcedureField validityCheck = (FevFieldProcedureField) fevValidityCheckField;

		// The procedure runs in the containing data-entry form's execution context. Its editing
		// messages are then read back from that same context and stored only if they contain
		// errors.
		final FevExecutionContext executionContext = getContainingDataEntryForm().getExecutionContext();

		getContainingDataEntryForm().executeProcedureField( validityCheck, executionContext );
		editingMessages = executionContext.getEditingMessages();

		putEditingMessagesIntoInstanceProperties( editingMessages );
	}


	public void transitioningFromValidToInvalid( final FevField previousValue )
	{
		// Runs the on-invalidity procedure; the previous-value argument plays no part here.
		executeOnInValidityProcedure();
	}

	@SuppressWarnings("unused")
	public void remainingValid( final FevField valueBeforeInputEvent )
	{
	}

	public FevExecutionContext executeOnValidityProcedure()
	{
		FevExecutionContext executionContext = null;
		// The wait cursor is set before the lookup and restored in finally, so an exception from
		// the procedure still restores the normal cursor.
		FevLocalFrame.setWaitCursor();

		try
		{
			FevDataEntryForm fevForm = getContainingDataEntryForm();

			FevString encodedFieldIndex = FevFieldProcedureField.encodeFieldIndex(getIndexInForm() );
			FevString validityActionFieldName = FevFieldProcedureField.constructOnValidityLabel(encodedFieldIndex);

			executionContext = fevForm.executeFieldProcedureField( validityActionFieldName );

			return executionContext;
		}
		finally
		{
			FevLocalFrame.setNormalCursor();
		}
	}

	public FevExecutionContext executeOnInValidityProcedure()
	{
		FevLocalFrame.setWaitCursor();

		try
		{
			FevDataEntryForm fevForm = getContainingDataEntryForm();

			FevString encodedFieldIndex = FevFieldProcedureField.encodeFieldIndex(getIndexInForm() );
			FevString inValidityActionFieldName = FevFieldProcedureField.constructOnInValidityLabel(encodedFieldIndex);

			return fevForm.executeFieldProcedureField( inValidityActionFieldName );
		}
		finally
		{
			FevLocalFrame.setNormalCursor();
		}
	}

	public FevExecutionContext executeOnChangeProcedure()
	{
		// Same label-based lookup as the other procedure runners, but without cursor changes.
		FevDataEntryForm fevForm = getContainingDataEntryForm();

		FevString encodedFieldIndex = FevFieldProcedureField.encodeFieldIndex(getIndexInForm() );
		FevString changeActionFieldName = FevFieldProcedureField.constructOnChangeLabel(encodedFieldIndex);

		return fevForm.executeFieldProcedureField( changeActionFieldName );
	}

	public void executeActionProcedure()
	{
		FevLocalFrame.setWaitCursor();

		try
		{
			FevDataEntryForm fevForm = getContainingDataEntryForm();

			FevString encodedFieldIndex = FevFieldProcedureField.encodeFieldIndex(getIndexInForm() );
			FevString actionFieldName = FevFieldProcedureField.constructActionLabel(encodedFieldIndex);

			// The returned execution context is not kept by this method.
			fevForm.executeFieldProcedureField( actionFieldName );
		}
		finally
		{
			FevLocalFrame.setNormalCursor();
		}
	}

	/**
	 * Lifecycle and drawing hooks with empty bodies; subclasses override the ones they need.
	 */
	public void onStart()
	{
	}

	public void onEditStart()
	{
	}

 	public void onDisplayStart()
    {
	}

	public void refreshGDI()
	{
	}

	public void disposeGDI()
	{
	}

	public FevDimension getAncillarySize()
	{
		return getFieldAncillaryData().getSize();
	}

	@Override
	public int getTypeConstant()
	{
		// The base class has no type of its own; each concrete subclass supplies one.
		Log.fatal("Method getTypeConstant not implemented yet in class: com.lanrevel.fev.FevField");

		return 0;
	}

	@Override
	public FevType getType()
	{
		Log.fatal("Method getType not implemented yet in class: com.lanrevel.fev.FevField");

		return null;
	}
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		Log.fatal("Method writeSpecializedData not implemented yet in class: com.lanrevel.fev.FevField");

	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException
	{
		Log.fatal("Method readSpecializedData not implemented yet in class: com.lanrevel.fev.FevField");

	}

	public FevDimension getSizeCalculatedFromSpecAndLayout( FevDBState dbState )
	{
		return getFieldAncillaryData().getSizeCalculatedFromSpecAndLayout( dbState );
	}

	public FevPoint getPosition()
	{
		return getFieldAncillaryData().getPosition();
	}

	public FevDimension  getSize()
	{
		return getFieldAncillaryData().getSize();
	}

	public void setPosition( FevPoint position )
	{
		// Writes into ancillary data. A copy made with copyFieldWithAncillaryDataReference
		// therefore moves together with this field.
		getFieldAncillaryData().setPosition( position );
	}

	public abstract FevExpressionResult getExpressionResult( FevExecutionContext executionContext );

	public abstract FevExpressionResultType getExpressionResultType( FevDBState dbState );

	/**
	 * Get text block model of the value of a chart field or printed field.
	 */
	@SuppressWarnings("unused")
	public FevTextBlock getTextBlockModel
	( final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
	  final FevDBState dbState
	)
	{
		// The base version reports that printed or chart text is not implemented and returns null.
		Log.fatal( "getTextBlockModelElement not implemented for class: %s", getClassName() );
		return null;
	}


	/*
	 * Get a text block model for the contents of the field based on the actual field data.
	 */
	@SuppressWarnings("unused")
	public FevTextBlock getTextBlock
	(
		final FevExecutionContext executionContext,
		final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec
	)
	{
		Log.fatal( "evaluateToTextBlock() not implemented for class: %s", getClass() );
		return null;
	}

	public FevField copyField( final FevForm parent  )
	{
		// The subclass copies its own data first, then the instance-property tree is duplicated
		// with FevComplexProperty.copy() and attached. This method itself does not touch ancillary
		// data.
		FevField copy = copyFieldData( parent );

		FevComplexProperty fieldInstanceProperties = getFieldInstanceProperties();

		if(  fieldInstanceProperties != null )
		{
			FevComplexProperty copyFieldInstanceProperties = fieldInstanceProperties.copy();
			copy.setFieldInstanceProperties( copyFieldInstanceProperties );
		}

		return copy;
	}


	protected abstract FevField copyFieldData( final FevForm parent  );

	public FevField copy( final FevForm parent  )
	{
		return copyField( parent );
	}


	public FevTyped copy()
	{
		// Copies the field into its current parent form.
		return copyField( getParentForm() );
	}

	public void copyingFieldIntoMasterFormForEditing()
	{
	}


	public FevField copyFieldAndAncillaryData( final FevForm parent  )
	{
		// Reported as fatal unless this field currently sits in a master form. The copy itself
		// goes through the method below, which tolerates a null parent.
		if( !( this.getContainingFevForm().isMasterForm() ) )
		{
			Log.fatal( "copyFieldAndAncillaryData - should only be used for master form fields. This is : %s", this.getContainingFevForm() );
		}

		return copyFieldWithPossiblyNullParentAndCopyAncillaryData( parent );
	}


	/**
	 * Copy the field even if the parent of the field is null. for testing, field editing, etc.
	 */
	public FevField copyFieldWithPossiblyNullParentAndCopyAncillaryData( final FevForm parent  )
	{	
		FevField fevField = copyField( parent );

		// Ancillary data is copied by the subclass hook only when it is present; a field without
		// it is copied without it.
		if( getFieldAncillaryData() != null )
		{
			copyFieldAncillaryData( fevField );
		}

		return fevField;
	}

	protected abstract void copyFieldAncillaryData( final FevField fevField);

	public FevField copyFieldWithAncillaryDataReference( final FevForm parent )
	{
		FevField fevField = copyField( parent );
		// The copy shares this field's ancillary object rather than a duplicate. Label, position
		// or flag changes made through either field show in both.
		fevField.setFieldAncillaryData( this.getFieldAncillaryData() );

		return fevField;
	}

	public static FevField constructFieldFromStream( final FevInputStream in ) throws FevStreamException
	{
		// The type tag read from the stream decides which subclass is constructed; the inherited
		// read then fills that instance from the same stream position.
		FevField field = FevType.readAndConstructFieldInstance( in );
		field.read( in );
		return field;
	}

	public abstract FevFieldAncillaryData constructFieldAncillaryDataFromInputStream( final FevInputStream in ) throws FevStreamException;

	public void fixUpMasterFormFieldAfterReadingAncillaryData()
	{
	}


	public void readFieldEditState( final FevInputStream in ) throws FevStreamException
	{
		// Reset first, so a stream without the edit-state block leaves the field with no edit
		// state rather than a stale one.
		fieldEditState = null;

		// testMarker is checked before readMarker consumes the same opening marker. The closing
		// marker must directly follow the edit state's data.
		boolean hasFieldEditState = in.testMarker( (short) 2237 );

		if( hasFieldEditState )
		{
			in.readMarker( (short) 2237 );
			fieldEditState = FevFieldEditState.constructFevEditStateFromInputStream( in );
			in.readMarker( (short) 2238 );
		}
	}


	public void writeFieldEditState( final FevOutputStream out ) throws FevStreamException
	{
		// Nothing is written for a null edit state, which matches the optional block that
		// readFieldEditState expects.
		if( fieldEditState != null )
		{
			out.writeMarker( (short) 2237 );
			fieldEditState.write( out );
			out.writeMarker( (short) 2238 );
		}
	}

	public void writeFieldInstanceProperties( final FevOutputStream out ) throws FevStreamException
	{
		// Unlike the edit state, instance properties always leave a marker. A null tree writes the
		// empty marker alone; otherwise an opening marker, the tree and a closing marker are
		// written.
		if( fieldInstanceProperties == null )
		{
			out.writeMarker( (short) 2256 );
		}
		else
		{
			out.writeMarker( (short) 2254 );
			fieldInstanceProperties.write( out );
			out.writeMarker( (short) 2255 );
		}
	}


	public void readFieldInstanceProperties( final FevInputStream in ) throws FevStreamException
	{
		fieldInstanceProperties = null;

		// Either opening marker is accepted. Only the property-block marker is followed by data
		// and a closing marker; the empty marker leaves the field null.
		short marker = in.readMarker( (short) 2254,
				                     (short) 2256 );

		if( marker == 2254 )
		{
			fieldInstanceProperties = new FevComplexProperty();
			fieldInstanceProperties.read( in );
			in.readMarker( (short) 2255 );
		}
	}

	/**
	 * Get the size in characters assuming monospaced font that the field takes up while being edited with a textual
	 * representation in mind.
	 * @return A two-component FevDimension representing row and column size of the field in terms of the number of
	 * characters.
	 */
	public FevDimension getFieldWidgetTextSizeInCharacters()
	{
		// The base version reports that the subclass lacks a text size and returns null.
		String logMessage = "Field %s does not implement getFieldWidgetTextSizeInCharacters()";
		Log.fatal(logMessage,this);
		return null;
	}

    public void paintFieldWidget( FevG2D g2D, FevFieldWidget fieldWidget )
    {
		String logMessage = "Field %s does not implement paintFieldWidget(g2D,fieldWidget)";
		Log.fatal(logMessage,this);
	}
	
	/*
	 * This should only be called on subclasses like number fields, date fields, dollar amount fields, etc where
	 * a sensible implementation could be made.
	 */
	public abstract boolean canFieldAcceptImportData();
	
    
    /* 
     * This should only be called on subclasses like number fields, date fields, dollar amount fields, etc where
     * a sensible implementation could be made. For other types of fields, subclasses should return 
     * true.
     */
	public abstract boolean canFieldBeEnteredWithGivenInput( FevString input, FevDBState dbState );

	/**
	 * Subclass payload; null is allowed and makes getJSONObject return null.
	 */
	public abstract FevJSONObjectValue getSpecializedJSONObject();

	public static FevJSONObjectValue getJSONObject(FevJSONObjectValue fieldData)
	{
		// Wraps the subclass data under the single key "field_data".
		FevJSONObjectValue jsonObjectValue = new FevJSONObjectValue();

		jsonObjectValue.add("field_data", fieldData);

		return jsonObjectValue;
	}

	public FevJSONObjectValue getJSONObject()
	{
		FevJSONObjectValue specializedFieldJSONObjectValue = getSpecializedJSONObject();

		// When the subclass provides no payload, null is passed on unwrapped.
		if(specializedFieldJSONObjectValue == null)
		{
			return null;
		}

		return getJSONObject(specializedFieldJSONObjectValue);
	}

	public FevJSONObjectValue setValueFromJSONVFieldData( FevCentralInstanceSession centralInstanceSession,
			                                              FevJSONObjectValue         jsonObjectValue,
			                                              String                     debugDescription )
	{
		// The base version returns an error-report object naming the label and class instead of
		// setting any value.
		return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("not implemented yet for field: %s Type: %s", getLabel(), getClassName()));
	}

	/*
	 * The JSON metadata object holds the field type and the JSON encoding of the field's ancillary data.
	 */
	public FevJSONObjectValue getFieldMetadataJSONObject()
	{
		FevJSONObjectValue fieldMetadataObject = new FevJSONObjectValue();

		FevFieldAncillaryData ancillaryData = getFieldAncillaryData();

		// Requires ancillary data. The class name goes under "field_type" and the ancillary
		// encoding goes under "field_metadata".
		FevJSONObjectValue fieldMetaData = ancillaryData.getJSONEncodingOfAncillaryData();

		fieldMetadataObject.add("field_type",       getClassName());
		fieldMetadataObject.add("field_metadata",   fieldMetaData);

		return fieldMetadataObject;
	}

    /** 
     * Get the label people see in the data entry user interface.
     */
	public FevString toFevString()
	{
		return getLabel();
	}

    /**
     * Get the label people see in the data entry user interface.
     */
	@Override
	public String toString()
	{
		// Both toString and toFevString give the raw label, not the translated getDisplayLabel.
		return getLabel().toString();
	}
}
