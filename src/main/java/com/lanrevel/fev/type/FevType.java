package com.lanrevel.fev.type;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.attachments.FevAttachments;
import com.lanrevel.fev.fevatomic.FevColorField;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.FevYesNo;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevDayNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevCurrencyExchangeField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevSubProcedureField;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevExecutionContextTypedObject;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.pagegraphics.FevPageGraphicsTypedObject;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * FevType is a class that identifies a Field or Non Field type by its type constant.
 * The class encapsulates the type parameter, if the type is parameterized.
 * A data entry form type can not be used to construct a new instance through getFevTypedObject();
 * it is constructed by FevForm from the type instead.
 */
public class FevType
implements FevStreamable
{
	/**
	 * The type constant, TYPE_UNSET until set. It is serialized as a single byte.
	 */
	private int typeConstant = FevType.TYPE_UNSET;

	/**
	 * A few constants describing the type can have a parameter. For example, FevList, FevForm and FevForm can,
	 * in these circumstances, include parameters.
	 */
	private FevTypeParameter typeParameter;
	
	
	/**
	 * The lookup tables below are built lazily by initializeTypeInfo(). The single-argument
	 * constructor does not build them, so its parameter check only runs once some other call has
	 * built them.
	 */
	private static boolean typeInfoInitialized = false;
	/**
	 * Name tables have MAXIMUM_FIELD_CONSTANT + 1 = 74 slots. A constant not assigned in
	 * initializeTypeInfo has a null name.
	 */
	private static FevString typeNameArray[];		//! Indexed by type constant number.
	private static FevString typeFriendlyNameArray[];//! Indexed by type constant number, typically contains a %s formatting string.
	/**
	 * These flag tables have MAXIMUM_TYPE_CONSTANT = 110 slots. Entries not set in
	 * initializeTypeInfo stay false.
	 */
	private static boolean hasParameterArray[];
	private static boolean hasFieldWidgetArray[];
	
	/**
	 * Type constants are written as one byte and read back masked to 7 bits. So every constant
	 * must stay within 0..127, and existing values must not be renumbered, or stored data will map
	 * to other types.
	 */
	public final static int ARITHMETIC_QUANTITY = 10;				//! Handle for the Arithmetic Field FevQuantity.
	/**
	 * FIELD_BASE is referenced by its qualified name because it is declared below. It is a
	 * compile-time constant, so this is still 32. isArithmetic() has no lower bound, so TYPE_UNSET
	 * (-1) also counts as arithmetic.
	 */
	public static final int ARITHMETIC_MAXIMUM = FevType.FIELD_BASE;	//! The maximum constant in the arithmetic range.
		
	private static final int FIELD_BASE = 32;	//! The bottom of the basic field types.
	
	//
	// Constants for the supported Fields
	//
	public static final int FIELD_DESCRIPTION = 33;
	public static final int FIELD_YESNO = 	34;
	public static final int FIELD_CHOICE = 35;
	public static final int FIELD_ACTION = 36;
	public static final int FIELD_DATE = 37;
	public static final int FIELD_TRANSACTION_TYPE = 38;
	/**
	 * Never built by getFevTypedObject; getNewInstance routes this constant to
	 * FevForm.constructFormFromType.
	 */
	public static final int FIELD_DATA_ENTRY_FORM =	39;
	public static final int FIELD_LIST = 	40;
	public static final int FIELD_FORM_REF = 41;
	public static final int FIELD_FISCAL_YEAR_NUMBER = 42;
	public static final int FIELD_PERIOD_NUMBER =43; 
	public static final int FIELD_SEQUENCE_CODE = 44;
	public static final int FIELD_CODE = 45;
	public static final int FIELD_PERIOD_REF = 46;
	public static final int FIELD_FISCAL_YEAR_REF = 47;	
	public static final int FIELD_DATA_FORM_REF_LIST = 48;
	public static final int TEXT_FIELD = 50;
	/**
	 * read() converts 51, 52 and 53 to FIELD_LIST. getFevTypedObject also builds a list field for
	 * DO_NOT_USE_3.
	 */
	public static final int DO_NOT_USE_1 = 51;
	public static final int DO_NOT_USE_2 = 52;
	public static final int DO_NOT_USE_3 = 53;
	public static final int FIELD_MASTER_FORM = 54;
	public static final int FIELD_INTEGER = 55;
	public static final int FIELD_DAY_NUMBER = 56;	
	public static final int FIELD_COLOR = 57;
	public static final int FIELD_PATTERN_TEXT = 58;
	public static final int FIELD_TIMESTAMP = 59;
	public static final int FIELD_SPREAD_SHEET_ROW = 60;
	public static final int FIELD_SPREAD_SHEET = 61;
	public static final int PROCEDURE_TYPE_FIELD = 62;
	public static final int PROCEDURE_TYPE_FORM = 63;
	public static final int PROCEDURE_TYPE_SUB = 64;
	public static final int FIELD_ATTACHMENTS = 65;
	public static final int FIELD_DEFINITION = 66;
	public static final int REPORT_FIELD = 67;
	public static final int CURRENCY_EXCHANGE_FIELD = 68;
	public static final int EXPORT_FIELD = 69;
	public static final int FIELD_PAGE_GRAPHICS = 70;
	public static final int FIELD_STAPLED_FILE = 71;
	public static final int FIELD_EXECUTION_CONTEXT  = 72;
	
	/**
	 * One past the last field constant, so 73. It is exclusive in isField(), which has no lower
	 * bound.
	 */
	public static final int MAXIMUM_FIELD_CONSTANT = FIELD_EXECUTION_CONTEXT + 1;
	
	/**
	 * The bottom of block containing types that are non-fields.
	 * Non-field types are above 108 and less than 110, i.e. just a few entries in this block.
	 */
	public static final int NON_FIELD_BASE = 108;
	
	
	/**
	 * Exclusive upper bound, 110. Only 109 lies strictly between NON_FIELD_BASE and this value.
	 */
	public static final int MAXIMUM_TYPE_CONSTANT = NON_FIELD_BASE + 2;
	
	public static final int TYPE_UNSET = -1;	//! Indicates an unknown type, i.e. uninitialized.	

	 
	
	/**
	 * Default constructor, used when type will be read form a stream.
	 */
	private FevType()
	{
	}
	
	/**
	 * This constructor is used where there is no type arameter expected.
	 * @param TypeConstant - The type of Field as a constant integer
	 */
	public FevType(int typeConstant)
	{
		checkTypeConstant(typeConstant);
		this.typeConstant = typeConstant;
		// TYPE_UNSET returns here because -1 cannot index the lookup tables.
		if (typeConstant ==  TYPE_UNSET)
			return;
		
		// Parameterized types must use the two-argument constructor.
		if (typeInfoInitialized)
			if ( hasParameterArray[typeConstant])
				Log.fatal("Attempt to construct parameterized type with no parameter. Type is %s(%d)", typeNameArray[typeConstant], typeConstant);
	}
	
	
	/**
	 * Constructor used when a parameter should be set for the type.
	 * @param typeConstant
	 * @param typeParameter
	 */
	public FevType(int typeConstant, FevTypeParameter typeParameter)
	{
		if (!typeInfoInitialized)
			initializeTypeInfo();
		checkTypeConstant(typeConstant);
		this.typeConstant = typeConstant;
		if (typeInfoInitialized && hasParameterArray[typeConstant])
		{
			if (typeParameter == null)
				Log.fatal("Attempt to construct parameterized type with null parameter. Type %s(%d)", typeNameArray[typeConstant], typeConstant);
		}
		else
			Log.fatal("Attempt to set a parameter %s against parameterless type %s(%d)",  typeParameter, typeNameArray[typeConstant], typeConstant);	
		
		// A list type accepts only a master form spec parameter. This dereferences typeParameter,
		// so a null parameter must have been rejected above.
		if (typeConstant == FevType.FIELD_LIST && typeParameter.getParameterHandle() != FevTypeParameter.TYPE_PARAMETER_MASTER_FORM_SPEC)
			Log.fatal(
					"List field must have master form spec as a type parameter");
		
		this.typeParameter = typeParameter;
	}
	
	static public FevType getUnsetType()
	{
		// Uses the private constructor, so no constant check or parameter check runs.
		FevType unsetType = new FevType();
		unsetType.typeConstant = TYPE_UNSET;
		return unsetType;	
	}
	
	
	private static void checkTypeConstant(int typeConstant)
	{
		// TYPE_UNSET is accepted before any range test.
		if (typeConstant == TYPE_UNSET )
			return;
		
		boolean maybeIsField = (typeConstant >= 0 && typeConstant < MAXIMUM_FIELD_CONSTANT);
		
		// Alternatively may allow the non-field types that can be read from a data input stream.

		boolean maybeIsNonField = typeConstant > NON_FIELD_BASE && typeConstant < MAXIMUM_TYPE_CONSTANT;		
		
		if ( !(maybeIsField || maybeIsNonField)  )
			Log.fatal("Invalid type constant in FevType. " + typeConstant);		
	}
	
	public int getTypeConstant()
	{
		return typeConstant;
	}
	
	
	/**
	 * If the type is a master form, this method returns the corresponding FevTypeParameterMasterFormSpec. This 
	 * indicates the actual master form type. If the type described is not a master form, an error occurs
	 * @return FevTypeParameterMasterFormSpec - Master Form type spec. 
	 */
	public FevTypeParameterMasterFormSpec getFormType()
	{
		// Only a master form spec parameter is returned. For anything else, the null below is
		// reached only if Log.fatal returns.
		if (typeParameter instanceof FevTypeParameterMasterFormSpec)
		{
			return (FevTypeParameterMasterFormSpec)  typeParameter;
		}
		Log.fatal("Cannot get form type from a non-form type parameter");
		return null;
	}
	
	
	
	public boolean isArithmetic()
	{
		return typeConstant <= FevType.ARITHMETIC_MAXIMUM;
	}
	
	public static boolean isArithmetic(int typeConstant)
	{
		return typeConstant <= FevType.ARITHMETIC_MAXIMUM;
	}
	
	public boolean isUnset()
	{
		return typeConstant == TYPE_UNSET;
	}

	public boolean isField()
	{		
		// No lower bound, so arithmetic types and TYPE_UNSET also count as fields.
		return (typeConstant < MAXIMUM_FIELD_CONSTANT);
	}
	
	public boolean isNonField()
	{		
		// Only constant 109 satisfies this range.
		return ((typeConstant > NON_FIELD_BASE) && (typeConstant < MAXIMUM_TYPE_CONSTANT));
	}
	
	
	/**
	 * Identifies the type, as specified on the base of the stream, and then constructs 
	 * the desired field instance.
	 * @param inputStream
	 * @return
	 */
	public static FevField readAndConstructFieldInstance(FevInputStream inputStream)
	{
		FevType fevType = FevType.constructFevTypeFromInputStream(inputStream);
		if(! fevType.isField())
			Log.fatal("Type in input stream is not a FevField: %s", fevType);
		 
		return fevType.getNewFieldInstance();
	}
	
	/**
	 * Identifies the type, as specified on the base of the stream, and then constructs 
	 * the desired instance.
	 * @param inputStream
	 * @return
	 */
	public static FevTyped readAndConstructInstance(FevInputStream inputStream)
	{
		FevType fevType = FevType.constructFevTypeFromInputStream(inputStream);		 
		// The instance is created without a parent form.
		return fevType.getNewInstance(null);
	}
	
	
	static public FevString getTypeName(int typeConstant)
	{
		// This is static, so it may run before any instance method has built the tables.
		if(!typeInfoInitialized)
			initializeTypeInfo();
		checkTypeConstant(typeConstant);
		// Only constants below 74 have a slot in typeNameArray.
		return typeNameArray[typeConstant];
	}
	
	
	
	public FevField getNewFieldInstance()
	{
		return this.getNewFieldInstance(null);
	}
	/**
	 * Creates a new field object of this type. If the type is a nonfield an error occurs.
	 * @param parent form which will be the parent of the field (if a parent is needed)
	 * @return FevField
	 */
	public FevField getNewFieldInstance(FevForm parent)
	{
		FevTyped fevObject = this.getNewInstance(parent);
		
		// The type may resolve to a non-field, so the result is checked before the cast.
		if (!(fevObject instanceof FevField))
			Log.fatal("Non field encountered when field needed: %s", this);
 
		return (FevField) fevObject;
	}	
	
	/**
	 * Creates a new typed object of this type and initializes it from the type.
	 * @param parent 
	 * @return FevTyped
	 */
	public FevTyped getNewInstance(FevForm parent)
	{
		FevTyped fevTyped = null;
		
		if (!typeInfoInitialized )
			initializeTypeInfo();

		checkTypeConstant(typeConstant);
		
		// getFevTypedObject rejects this constant, so forms take a separate path.
		if (typeConstant == FIELD_DATA_ENTRY_FORM)
			fevTyped = FevForm.constructFormFromType(this);
		else
			fevTyped = getFevTypedObject();
			
		// Objects from getFevTypedObject are created with null or placeholder arguments. This call
		// then supplies the type, including its parameter, and the parent.
		fevTyped.initializeFromType(this, parent);
		
		return fevTyped;
	}
	

	
	/**
	 * This overloads equals rather than overriding equals(Object), so hashed collections and
	 * Object.equals callers do not use it. compareType must not be null.
	 */
	public boolean equals(FevType compareType)
	{
		if(typeConstant != compareType.typeConstant)
			return false;
		
		// Two null parameters compare equal. Otherwise both must be present and equal by
		// FevTypeParameter.equals.
		if(typeParameter != null)
		{
			if (compareType.typeParameter == null)
				return false;
			else
				return typeParameter.equals(compareType.typeParameter);
		}
		else
		{
			if(compareType.typeParameter != null)
				return false;
			return true;
		}
	}
	
	
	public FevString getTypeName()
	{
		if (!typeInfoInitialized )
			initializeTypeInfo();
		
		// Checked before indexing because -1 is outside the name table.
		if (typeConstant == TYPE_UNSET)
			return new FevString("*UNSET*");
		
		return typeNameArray[typeConstant];
	}
	
	public FevString getTypeFriendlyName()
	{
		if (!typeInfoInitialized )
			initializeTypeInfo();
		
		// Friendly names may contain %s for the parameter, as in "Master Form %s". Without a
		// parameter the raw entry is returned, so ARITHMETIC_QUANTITY yields "Quantity %s"
		// unformatted.
		if(typeParameter == null)
			return typeFriendlyNameArray[typeConstant];
		else	
			return FevString.format(typeFriendlyNameArray[typeConstant], typeParameter);
	}
	
	public FevTypeParameter getTypeParameter()
	{
		return typeParameter;
	}
	
	public boolean hasParameter()
	{
		if (!typeInfoInitialized )
			initializeTypeInfo();
		
		// Indexes by constant, so an unset type (-1), which is out of range here, has none.
		return !this.isUnset() && hasParameterArray[this.getTypeConstant()];
	}
	
	//
	// Constructs an empty typed object for the type constant.
	//
	private FevTyped getFevTypedObject()
	{
		FevTyped fevTyped = null;
	 
		// Each branch builds an empty object. Real values arrive later through initializeFromType
		// in getNewInstance.
		switch( typeConstant )
		{
			case ARITHMETIC_QUANTITY:
				// A quantity starts as not entered, with a dimensionless unit.
				fevTyped = new FevQuantity(null, new FevUnitValue(FevValue.VALUE_NOT_ENTERED, FevUnitDefinitions.dimlessUnit));
				break;
			case FIELD_CODE:
				fevTyped = new FevCode(null);
				break;
			case FIELD_COLOR:
				fevTyped = new FevColorField(null);
				break;
			case	FIELD_DESCRIPTION:
				fevTyped = new FevDescription(null); 
				break;
			case 	FIELD_CHOICE:
				fevTyped = new FevChoice(null);
				break;
			case 	FIELD_DATE:
				fevTyped = new FevDateField(null);
				break;
			case 	FIELD_TIMESTAMP:
				fevTyped = new FevTimestampField(null);
				break;
			case 	FIELD_DAY_NUMBER:
				fevTyped = new FevDayNumber(null);
				break;
			case 	FIELD_ACTION:
				fevTyped = new FevActionField(null);
				break;
			case FIELD_FORM_REF:
				fevTyped = new FevFormRef(null);
				break;
			case FIELD_MASTER_FORM:
				fevTyped = new FevMasterForm();
				break;
			case FIELD_SEQUENCE_CODE:
				fevTyped = new FevSequenceCode(null);
				break;
			case FIELD_DATA_ENTRY_FORM:
				// fevTyped stays null on this path.
				Log.fatal("FevForm should not be constructed from the type but requires special constructing using the MF");
				break;
			case FIELD_LIST:
			// DO_NOT_USE_3 falls through to a list field, matching the legacy mapping in read().
			case DO_NOT_USE_3:
				fevTyped = new FevListField(null);
				break;
			case FIELD_PERIOD_NUMBER:
				fevTyped = new FevPeriodNumber(null);
				break;
			case FIELD_FISCAL_YEAR_NUMBER:
				fevTyped = new FevFiscalYearNumber(null);
				break;
			case FIELD_PERIOD_REF:
				fevTyped = new FevAccountingPeriodRef(null);
				break;
			case FIELD_FISCAL_YEAR_REF:
				fevTyped = new FevFiscalYearRef(null);
				break;
			case TEXT_FIELD:
				fevTyped = new FevMultiLineTextField(null);
				break;
			case	FIELD_TRANSACTION_TYPE:
				fevTyped = new FevTransactionType(null);
				break;
			case	FIELD_YESNO:
				fevTyped = new FevYesNo(null);
				break;
			case	PROCEDURE_TYPE_FIELD:
				fevTyped = new FevFieldProcedureField(null, null, (byte) -1, null, null);
				break;
			case	PROCEDURE_TYPE_FORM:
				fevTyped = new FevFormProcedureField(null, (byte) -1, null, null);
				break;
			case	PROCEDURE_TYPE_SUB:
				fevTyped = new FevSubProcedureField(null, null, null);
				break;
			case FIELD_ATTACHMENTS:
				fevTyped = new FevAttachments();
				break;
			case FIELD_DEFINITION:
				fevTyped = new FevDefinitionField(null, null);
				break;
			case CURRENCY_EXCHANGE_FIELD:
				fevTyped = new FevCurrencyExchangeField(null, null);
				break;
			case REPORT_FIELD:
				fevTyped = new FevReportField(null, null);
				break;
			case EXPORT_FIELD:
				fevTyped = new FevExportField(null, null);
				break;
			case FIELD_PATTERN_TEXT:
				fevTyped =  new FevPatternText(null);
				break;
			case FIELD_PAGE_GRAPHICS:
				fevTyped =	new FevPageGraphicsTypedObject(null);
				break;
			case FIELD_STAPLED_FILE:
				fevTyped = new FevStapledFileField(null);
				break;
			case FIELD_EXECUTION_CONTEXT:
				fevTyped = new FevExecutionContextTypedObject(new FevExecutionContext());
				break;
			default:
				// An unknown constant leaves fevTyped null.
				Log.fatal("Unrecognized type constant: %d", typeConstant);
			
		}
		return fevTyped;
	}
	
	private static void initializeTypeInfo()
	{		
		typeNameArray = new FevString[MAXIMUM_FIELD_CONSTANT + 1];
		typeFriendlyNameArray = new FevString[MAXIMUM_FIELD_CONSTANT + 1];
		hasParameterArray = new boolean[MAXIMUM_TYPE_CONSTANT];
		hasFieldWidgetArray = new boolean  [MAXIMUM_TYPE_CONSTANT]; 
		
		for(int i = 0; i < MAXIMUM_TYPE_CONSTANT; i++)
		{
			hasParameterArray[i] = false;
			hasFieldWidgetArray[i] = false;
		}
		
		// Exactly these six constants require a parameter at construction. They also carry a
		// serialized parameter after the type byte.
		hasParameterArray[FIELD_DATA_ENTRY_FORM] = true;
		hasParameterArray[FIELD_LIST] = true;
		hasParameterArray[FIELD_FORM_REF] = true;
		hasParameterArray[FIELD_DATA_FORM_REF_LIST] = true;
		hasParameterArray[FIELD_MASTER_FORM] = true;
		hasParameterArray[FIELD_SPREAD_SHEET_ROW] = true;
		
		// Only these types may be asked for a field widget size.
		// getFieldWidgetTextSizeInCharacters rejects the rest.
		hasFieldWidgetArray[ARITHMETIC_QUANTITY] = true;
		hasFieldWidgetArray[FIELD_CODE] = true;
		hasFieldWidgetArray[FIELD_COLOR] = true;		
		hasFieldWidgetArray[FIELD_DESCRIPTION] = true;
		hasFieldWidgetArray[FIELD_CHOICE] = true;
		hasFieldWidgetArray[FIELD_DATE] = true;
		hasFieldWidgetArray[FIELD_TIMESTAMP] = true;
		hasFieldWidgetArray[FIELD_ACTION] = true;
		hasFieldWidgetArray[FIELD_LIST] = true;
		hasFieldWidgetArray[FIELD_FORM_REF] = true;
		hasFieldWidgetArray[TEXT_FIELD] = true;
		hasFieldWidgetArray[FIELD_PATTERN_TEXT] = true;
		hasFieldWidgetArray[FIELD_STAPLED_FILE]=true;
		
		typeNameArray[ARITHMETIC_QUANTITY] = 				new FevString("FevQuantity");
		typeFriendlyNameArray[ARITHMETIC_QUANTITY] = 	new FevString("Quantity %s" );
		
		typeNameArray[FIELD_DESCRIPTION] = 				new FevString("FevDescription");
		typeFriendlyNameArray[FIELD_DESCRIPTION] = 		new FevString("FevString" );
		
		typeNameArray[FIELD_COLOR] = new FevString("FevColor");
		typeFriendlyNameArray[FIELD_COLOR] = new FevString("Color" );		
 
		typeNameArray[FIELD_TRANSACTION_TYPE] = 				new FevString("FevTransactionType");
		typeFriendlyNameArray[FIELD_TRANSACTION_TYPE] = 	new FevString("Transaction Type" );
		
		typeNameArray[FIELD_CHOICE] = 				new FevString("FevChoice");
		typeFriendlyNameArray[FIELD_CHOICE] = 		new FevString("Choice" );
		
		typeNameArray[FIELD_DATE] = new FevString("FevDateField");
		typeFriendlyNameArray[FIELD_DATE] = new FevString("Date" );
		
		typeNameArray[FIELD_DATE] = 				new FevString("FevDateField");
		typeFriendlyNameArray[FIELD_DATE] = 		new FevString("Date" );
 		
		typeNameArray[FIELD_TIMESTAMP] = new FevString("FevTimestampField");
		typeFriendlyNameArray[FIELD_TIMESTAMP] = new FevString("Timestamp" );
 		
		typeNameArray[FIELD_ACTION] = 				new FevString("FevActionField");
		typeFriendlyNameArray[FIELD_ACTION] = 		new FevString("Action" );
		
		typeNameArray[FIELD_DATA_ENTRY_FORM] = 					new FevString("FevForm");
		typeFriendlyNameArray[FIELD_DATA_ENTRY_FORM] = 		new FevString("Form %s" );
		
		typeNameArray[FIELD_LIST] = 					new FevString("FevListField");
		typeFriendlyNameArray[FIELD_LIST] = 		new FevString("List" );		

		typeNameArray[FIELD_FORM_REF] = 					new FevString("FevFormRef");
		typeFriendlyNameArray[FIELD_FORM_REF] = 		new FevString("FormRef" );		

		typeNameArray[FIELD_FISCAL_YEAR_NUMBER] = 					new FevString("FevFiscalYearNumber");
		typeFriendlyNameArray[FIELD_FISCAL_YEAR_NUMBER] = 		new FevString("FiscalYearCode" );		

		typeNameArray[FIELD_PERIOD_NUMBER] = 					new FevString("FevPeriodNumber");
		typeFriendlyNameArray[FIELD_PERIOD_NUMBER] = 		new FevString("PeriodCode" );		
		
		typeNameArray[FIELD_DAY_NUMBER] = 					new FevString("FevDayNumber");
		typeFriendlyNameArray[FIELD_DAY_NUMBER] = 		new FevString("DayNumber" );		

		typeNameArray[FIELD_SEQUENCE_CODE] = 				new FevString("FevSequenceCode");
		typeFriendlyNameArray[FIELD_SEQUENCE_CODE] = 		new FevString("SequenceCode" );		

		typeNameArray[FIELD_CODE] = 					new FevString("FevCode");
		typeFriendlyNameArray[FIELD_CODE] = 		new FevString("Code" );		

		typeNameArray[FIELD_PERIOD_REF] = 					new FevString("FevAccountingPeriodRef");
		typeFriendlyNameArray[FIELD_PERIOD_REF] = 		new FevString("PeriodRef" );		

		typeNameArray[FIELD_FISCAL_YEAR_REF] = 					new FevString("FevFiscalYearRef");
		typeFriendlyNameArray[FIELD_FISCAL_YEAR_REF] = 		new FevString("FiscalYearRef" );		

		typeNameArray[FIELD_FISCAL_YEAR_REF] = 					new FevString("FevFiscalYearRef");
		typeFriendlyNameArray[FIELD_FISCAL_YEAR_REF] = 		new FevString("FiscalYearRef" );		
		
		typeNameArray[TEXT_FIELD] = 					new FevString("FevStaticText");
		typeFriendlyNameArray[TEXT_FIELD] = 		new FevString("StaticText" );		

		typeNameArray[FIELD_MASTER_FORM] = 				new FevString("FevMasterForm");
		typeFriendlyNameArray[FIELD_MASTER_FORM] = 	new FevString("Master Form %s" );

		// Set last, so the flag is true only after every table entry has been assigned.
		typeInfoInitialized = true;
	}
	
	public FevDimension getFieldWidgetTextSizeInCharacters()
	{
		if(!hasFieldWidgetArray[typeConstant])
			Log.fatal(	"Cannot get size of field widget for %s(%d) as it cannot have a field widget." , getTypeFriendlyName() ,typeConstant);
		
		// A fresh default instance is created just to measure its widget.
		FevField fevField = getNewFieldInstance();
		return fevField.getFieldWidgetTextSizeInCharacters();		
	}
	
	public void paintFieldWidget(FevG2D g2D, FevFieldWidget fevFieldWidget)
	{
		// Painting is delegated to a fresh default instance, not to any existing field value.
		FevField fevField = getNewFieldInstance();		
		fevField.paintFieldWidget(g2D, fevFieldWidget);
	}

	
	/*----------------------------------------------------------------------
			DataSource/DataSink 
	----------------------------------------------------------------------*/
	@Override
	public void write(FevOutputStream outputStream)
	{
		try 
		{
			// Narrowed to one byte; every defined constant fits below 128.
			byte typeConstantByte = (byte) typeConstant;
			outputStream.writeByte(typeConstantByte );
			// The parameter follows the type byte only for parameterized types, matching read().
			if (this.hasParameter())
				typeParameter.write(outputStream);
		} 
		catch (FevStreamException e)
		{
			Log.fatal(e, "Error writing FevType to output stream");
		}
	}

	@Override
	public void read(FevInputStream inputStream) 
	{
		try 
		{
			byte byteConstant = inputStream.readByte();
			// Masking keeps the value in 0..127. For example, a stored byte 0xA8 (168) reads as
			// 40, FIELD_LIST. An unset type's byte 0xFF reads back as TYPE_UNSET.
			if (byteConstant != TYPE_UNSET)
				byteConstant &= 0x7F;
			typeConstant = byteConstant;
			
			// Here we convert the legacy DO_NOT_USE types into a FIELD_LIST type.
			if( typeConstant == FIELD_LIST ||
			    typeConstant == DO_NOT_USE_3 ||	
			    typeConstant == DO_NOT_USE_2 ||
			    typeConstant == DO_NOT_USE_1) 
				typeConstant = FIELD_LIST;
			
			// Checked after the legacy remapping, so a converted DO_NOT_USE type reads a list
			// parameter. The factory consumes the parameter's handle itself.
			if (this.hasParameter())			
				typeParameter = FevTypeParameter.constructTypeParameterFromInputStream(inputStream);
			
		} catch (FevStreamException e) 
		{
			Log.fatal(e, "Error reading FevType from input stream");
		}
	}	
	
	/*----------------------------------------------------------------------
			Static Methods
	----------------------------------------------------------------------*/
	/**
	 * Static routine to construct a FevType and populate its instance variables from an input stream.
	 * @param inputStream
	 * @return FevType
	 */
	public static FevType constructFevTypeFromInputStream(FevInputStream inputStream)
	{
		FevType fevType = new FevType();
		// The private constructor leaves the constant unset until read() fills it.
		fevType.read(inputStream);
		return fevType;
	}

	/*----------------------------------------------------------------------
			Object Methods
	----------------------------------------------------------------------*/

	public FevString toFevString()
	{
		// Checked first, so an unset type shows as "UNSET TYPE".
		if(typeConstant == TYPE_UNSET)
			return  new FevLogString("UNSET TYPE");
		
		if (hasParameter())
			return FevString.format("%s (%s)", getTypeName(), getTypeParameter());
		else
			return FevString.format("%s ", getTypeName());
	}
	
	public String toString()
	{
		return toFevString().toString();
	}
}
