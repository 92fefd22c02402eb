/*
 * Holds one case of a lookup expression: an optional boolean case expression that picks the term,
 * plus a value expression, or for result type 4 a stored ink color index, that supplies the
 * result. The term takes its result type, its choice mode and its unit details from its parent
 * FevLookupExpression, and Log.fatal reports any other kind of parent. Editing runs through the
 * layout script. Group visibility and chooser filtering decide what the user may pick, and each
 * click handler updates an expression or the ink index and then calls the parent's handleMessages.
 * A null case expression marks the "none of the above" term, which evaluates as true, and the
 * version-1 stream format can record that null.
 */
package com.lanrevel.fevparser.expression.casing;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevInkColorExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevInkColorExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Builds on FevExpressionTerm, whose version, handle, copyData and stream factory this class calls
 * rather than redefines.
 */
public class FevCaseTerm extends FevExpressionTerm
{
    /**
     * The version that new terms carry; readExpressionTermData switches on the stored version, 0
     * or 1, and then resets to this value, so a later write always uses the version-1 layout.
     */
    public static final byte CURRENT_VERSION = 1;
    /**
     * A null here marks the none-of-the-above term; evaluation, fixMasterFormVersions,
     * isDependentOn, getDependentInfo and the version-1 writer all check for null before using it.
     */
    private FevFieldExpression caseExpression;
    /**
     * Supplies the term's result for every result type except 4; the constructor, copyData and
     * both stream readers assign it, and most methods use it without a null check.
     */
    private FevFieldExpression valueFieldExpression;
    // This is the index of an item in the ink color enum.
    private int inkColorIndex = 0;
    /**
     * setNoneOfTheAbove, copyData and the version-1 reader keep this in step with a null
     * caseExpression; the layout uses it to hide the condition chooser.
     */
    private boolean noneOfTheAbove = false;
        // Version 1 added usage for "none of the above" term.

    public FevCaseTerm (FevParseElement parent)
    {
        super (parent);

        // Marking a new term with the current version means it is written and re-read with the
        // version-1 layout.
        setVersion (CURRENT_VERSION);
        // This tag goes into the start and end markers around this term's stream data, and the
        // readers check it in the same places.
        handle = 11702;

        // Maybe delete this step.
        caseExpression = new FevFieldExpression (this);
        // Both expressions start empty, so isCompletelyDefined stays false until a value field is
        // chosen and, unless the lookup cases on a choice, a case field as well.
        valueFieldExpression =  new FevFieldExpression (this);
    }

    /**
     * Does not touch noneOfTheAbove; setNoneOfTheAbove is the setter that keeps the flag and the
     * expression consistent.
     */
    public void setCaseExpression (FevFieldExpression fieldExpression)
    {
        caseExpression = fieldExpression;
    }
    /**
     * Each call that defers to the parent goes through here; a parent of any other class is passed
     * to Log.fatal before the cast.
     */
    private FevLookupExpression getParentLookupExpression ()
    {
        FevParseElement parseElement = getParentParseElement ();
        if (!(parseElement instanceof FevLookupExpression))
            Log.fatal ("Expecting FevLookupExpression. Found: %s",
                                                    parseElement.getClassName ());

        return (FevLookupExpression) parseElement;
    }
	/**
	 * When the parent cases on a choice, the condition comes from the choice item rather than the
	 * condition chooser, so completeness checks and the condition group skip the case field.
	 */
	private boolean isCaseOnChoice ()
	{
		return getParentLookupExpression ().isCaseOnChoice ();
	}
    /**
     * Setting true drops the case expression, which evaluateTermConditionExpression then treats as
     * always true.
     */
    public void setNoneOfTheAbove (boolean bool)
    {
        // Passing false keeps the case expression, or supplies an empty one if there is none, so
        // the flag and the null stay in step.
        noneOfTheAbove = bool;

        // Also clear the experssion
        if (bool)
            caseExpression = null;
        else if (caseExpression == null)
            caseExpression = new FevFieldExpression (this);
    }

    /**
     * All terms under one lookup share the parent's result type; the switch in
     * isFieldAppropriateForChoosing labels 0 unit value, 1 condition, 2 date, 3 text and 4 ink
     * color.
     */
    public int getResultType ()
    {
        return getParentLookupExpression ().getResultType ();
    }
    /**
     * The state argument is not read. Example: a term on a non-choice lookup whose case expression
     * exists but points at no field returns false, while the same term on a choice lookup, or with
     * a null case expression, passes the first check.
     */
    public boolean isCompletelyDefined (FevDBState state)
    {
		if (!isCaseOnChoice () && caseExpression != null
										&&  !caseExpression.isPointingToAField ())
            return false;

        // Result type 4 is an ink color, which needs no value field.
        if (!valueFieldExpression.isPointingToAField () && getResultType () != 4)
            return false;

        return true;
    }
    /**
     * A null case expression returns a true boolean result, so the none-of-the-above term matches
     * whenever it is reached; otherwise the case expression is evaluated and converted, and any
     * FevReferenceException from eval propagates.
     */
    public FevExpressionResult evaluateTermConditionExpression 
                                    (FevExecutionContext ctxt) throws FevReferenceException
    {
        if (caseExpression == null)
        {
            return new FevBooleanExpressionResult (new FevBooleanExpressionResultType(),
                                                            true);
        }

        return caseExpression.eval (ctxt).getBooleanExpressionResult ();
    }
    /**
     * Resolves the case expression's path to its target field and item index, then reads the
     * display text from the choice's ancillary data. The target is cast to FevChoice without a
     * check, so the case path must point at a choice field and the case expression must exist.
     */
    public FevString getChoiceDescription (FevParseContext ctxt)
    {
        FevDBState dbState = ctxt.getDBState();
        FevMasterFormFieldPath path = caseExpression.getMasterFormFieldPath ();
        FevField field = path.getTargetMasterFormField (dbState);
        FevChoice choiceField = (FevChoice) field;
        int displayChoiceIndex = path.getTargetChoiceItemIndex ();
        // Index 99 stands for "none chosen".
        if (displayChoiceIndex == 99)
            return choiceField.getChoiceFieldAncillaryData (). getNoneChosenDescription ();

        return choiceField.getChoiceFieldAncillaryData ().
                                            getDisplayChoiceString (displayChoiceIndex);
    }
    /**
     * Takes the dimension from the unit of a quantity field, or from the result type of a
     * definition field that yields a unit value. Any other field that is pointed at goes to
     * Log.fatal, and a value expression pointing at no field falls through to the no-dimension
     * value.
     */
    public int getUnitDimensionality (FevParseContext ctxt)
    {
        if (valueFieldExpression.isPointingToAField ())
        {
            FevDBState dbState = ctxt.getDBState ();
            FevField field = valueFieldExpression.getMasterFormFieldPath (). 
                                            getTargetMasterFormField (dbState);
            if (field.isQuantity ())
            {
                FevQuantity quantity = (FevQuantity) field;

                return quantity.getUnitValue (). getUnit (). getUnitDimension ();
            }
            if (field.isDefinitionField ())
            {
                FevDefinitionField defField = (FevDefinitionField) field;
                FevExpressionResultType resultType = defField.
                                                getExpressionResultType (dbState);
                if (resultType.isUnitValueType ())
                {
                    FevUnitValueExpressionResultType unitValueType = 
                            (FevUnitValueExpressionResultType) resultType;
                    return unitValueType.getUnitDimension ();
                }
            }
            Log.fatal ("Expecting a unit value field. Found: %s", field);
        }

        // 7 means no particular dimension.
        return 7;
    }
    /**
     * For ink-color lookups the stored index is wrapped as the result and the value expression is
     * never evaluated; for other types the value expression's result is returned as is.
     */
    public FevExpressionResult evaluateTermValueExpression
                                        (FevExecutionContext ctxt) throws FevReferenceException
    {
        if (getResultType () == 4)
        {
            return new FevInkColorExpressionResult (
                                        new FevInkColorExpressionResultType (), inkColorIndex);
        }

        return valueFieldExpression.eval (ctxt);
    }
    /**
     * Matches the branch in evaluateTermValueExpression, so the declared type agrees with the
     * result actually produced: ink color for type 4, otherwise the value expression's own type.
     */
    public FevExpressionResultType  getTermExpressionResultType 
                                                    (FevDBState state)
    {
        if (getResultType () == 4)
        {
            return new FevInkColorExpressionResultType ();
        }
        return valueFieldExpression.getTypeOfExpressionResult (state);
    }
    /**
     * The text block comes only from the value expression; the case expression has no text, and
     * null is passed as the second argument.
     */
    public FevTextBlock getTextBlockModel (FevDBState dbState)
    {
        return valueFieldExpression.getTextBlockModel (dbState, null);
    }
    /**
     * A null case expression (none of the above) is skipped; the value expression is always
     * updated.
     */
    public void fixMasterFormVersions(long dbVersion)
    {
        if (caseExpression != null)
            caseExpression.fixMasterFormVersions(dbVersion);
        valueFieldExpression.fixMasterFormVersions(dbVersion);
    }
    /**
     * True when either expression depends on the form field named by formType and index; the case
     * expression is tested first and short-circuits.
     */
    public boolean isDependentOn (FevString formType, int index, FevDBState dbState)
    {
		if (caseExpression != null) 
        {
            if (caseExpression.isDependentOn (formType, index, dbState))
                return true;
        }
        if (valueFieldExpression.isDependentOn (formType, index, dbState))
            return true;

        return false;
    }
    /**
     * Uses the same order as isDependentOn, so when both expressions depend on the field, only the
     * case expression is reported; returns null when neither does.
     */
    public FevParseTraceInfo getDependentInfo (FevString formType, int index, FevDBState dbState)
    {
		if (caseExpression != null && caseExpression.
												isDependentOn (formType, index, dbState))
		{
			FevString description = FevString.format ("%s - case expression", 
																getDescription ());
			return new FevParseTraceInfo (description, caseExpression);
		}
        if (valueFieldExpression != null && valueFieldExpression.isDependentOn 
                                                (formType, index, dbState))
        {
            FevString description = FevString.format ("%s - lookup case term value expression", 
                                                                getDescription ());
            return new FevParseTraceInfo (description, valueFieldExpression);
        }
        return null;
    }

    /**
     * Only the value expression carries translatable text. Here the path is popped before it is
     * passed on, while getSourceText, getTargetText and setTranslatedText pass it unchanged.
     */
    public FevString getPathNameOfExpressionText (FevParseElementTextPath path)
    {
        return valueFieldExpression.getPathNameOfExpressionText (path.pop ());
    }
    /**
     * Text-block paths come only from the value expression, as with graphic paths below.
     */
    public ArrayList<FevParseElementTextPath> getPathsToTextBlockText ()
    {
        return valueFieldExpression.getPathsToTextBlockText ();
    }
    public ArrayList<FevParseElementTextPath> getPathsToGraphicText ()
    {
        return valueFieldExpression.getPathsToGraphicText ();
    }

    public FevString getSourceText (FevParseElementTextPath path, FevLocale language)
    {
        return valueFieldExpression.getSourceText (path, language);
    }
    public FevString getTargetText (FevParseElementTextPath path, FevLocale language)
    {
        return valueFieldExpression.getTargetText (path, language);
    }
    public void setTranslatedText (FevParseElementTextPath path, 
                                            FevString translatedText, FevLocale targetLanguage)
    {
        valueFieldExpression.setTranslatedText (path, translatedText, targetLanguage);
    }
    /**
     * Reports no text for this term whatever the path and language.
     */
    public boolean hasTextFor (FevParseElementTextPath path, FevLocale language)
    {
        return false;
    }
	/**
	 * Builds a fresh term under the new parent and fills it through copyData, so the copied
	 * expressions get the copy as their parent.
	 */
	public FevCaseTerm copy (FevParseElement parentParseElement)
	{
		FevCaseTerm copiedConditionCaseTerm = new FevCaseTerm (parentParseElement);
		copiedConditionCaseTerm.copyData (this);
		
		return copiedConditionCaseTerm;
	}
	/**
	 * The base data is copied first, then this term's expressions and ink index.
	 */
	private void copyData (FevCaseTerm source)
	{
		super.copyData (source);
		
        // A null source case expression becomes a none-of-the-above copy with the flag set;
        // otherwise the flag keeps the false it got from the constructor.
        if (source.caseExpression == null)
        {
            caseExpression = null;
            noneOfTheAbove = true;
        }
        else
		    caseExpression = source.caseExpression.copy (this);

        valueFieldExpression = source.valueFieldExpression.copy (this);

		inkColorIndex = source.inkColorIndex;
	}
    /**
     * Version 0 streams always hold a case expression, while version 1 may hold a null one;
     * Log.fatal reports other versions. The reset after reading makes the next write use the
     * current layout.
     */
    public	void readExpressionTermData (FevInputStream in) throws FevStreamException
		{
			// Check for reverse compatability here.
			switch (getVersion ())
			{
				case 0:
					readExpressionTermData_V0 (in);
					break;
				case 1:
					readExpressionTermData_V1 (in);
					break;
				default:
					Log.fatal ("Unknown version for FevCaseTerm: %d", getVersion ());
			}
			// Up date the version to the current.
			setVersion (CURRENT_VERSION);
		}

	/**
	 * Stream order: start marker, case expression, value expression, ink index as an int, end
	 * marker. The case expression is always read as present, so noneOfTheAbove keeps its false
	 * value.
	 */
	public	void readExpressionTermData_V0 (FevInputStream in) throws FevStreamException
		{
			in.readHandleStartMarker (handle);
			caseExpression = FevFieldExpression.constructFieldExpressionFromInputStream (
																			this, in);
			valueFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream 
																(this, in);
			inkColorIndex = in.readInt ();
			in.readHandleEndMarker (handle);
		}
	/**
	 * Same order as version 0, but the case expression may be null; a null one turns the term into
	 * none-of-the-above after the end marker is read.
	 */
	public	void readExpressionTermData_V1 (FevInputStream in) throws FevStreamException
		{
			in.readHandleStartMarker (handle);
            caseExpression = in.readPossiblyNullFieldExpression (this);
			valueFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream (
																			this, in);
			inkColorIndex = in.readInt ();
			in.readHandleEndMarker (handle);
            if (caseExpression == null)
                noneOfTheAbove = true;
			
		}
	/**
	 * Writes the version-1 layout field for field, matching readExpressionTermData_V1, so a null
	 * case expression survives a write and read.
	 */
	public	void writeExpressionTermData (FevOutputStream out) throws FevStreamException
		{
			out.writeHandleStartMarker (handle);

            out.writePossiblyNullFieldExpression (caseExpression);
			valueFieldExpression.write (out);
			out.writeInt (inkColorIndex);
			out.writeHandleEndMarker (handle);
		}
	/**
	 * Reads a term through the base factory and then requires a FevCaseTerm, logging fatally
	 * before the cast when the stream held another kind of term.
	 */
	public	static	FevCaseTerm constructFevConditionCaseTermFromInputStream
													(FevParseElement parentParseElement, FevInputStream in) throws FevStreamException
		{
			FevExpressionTerm term = FevExpressionTerm.constructExpressionTermFromInputStream
																	(parentParseElement, in);
			if (!(term instanceof FevCaseTerm))
				Log.fatal ("Expecting FevCaseTerm. Found: %s", term.getClass ());
			return (FevCaseTerm) term;
		}
    /**
     * Three groups, whose visibility getGroupVisibilityFromLayoutableObject decides. The two field
     * chooser IDs and inkColorChooser are the IDs matched by the handlers below, and the ink
     * choice shows the entry selected by getChoiceValueFromLayoutableObject.
     */
    final static
    private   String    LAYOUT_SCRIPT =
                                "^layout:ConditionCaseTerm^" +
                                    "^view:init^" +
                                        "^group:conditionChooserGroup:suppressNewLine^" +
                                            "^fieldChooser:caseFieldChooser:references allowed:Select condition:offer choices^" +
                                     " \n" + "^/group^" +
                                        "^group:valueChooserGroup:suppressNewLine^" +
                                            "        Lookup value: ^fieldChooser:valueFieldChooser:references allowed:Select lookup value^" +
                                            "^/group^" +
										"^group:inkColorChooserGroup:suppressNewLine^" + 
 										"        ^choice:inkColorChooser:Black ink color;Red ink color;Blue ink color;Green ink color^" + 
										"^/group^" +
                                     "\n" + "^/view^" +
                                "^/layout^";

    /**
     * Each call wraps the same constant in a new FevString, and getLayoutScript returns the same
     * text.
     */
    public static FevString getStaticLayoutScript ()
    {
        return new FevString (LAYOUT_SCRIPT);
    }
    public FevString getLayoutScript ()
    {
        return new FevString (LAYOUT_SCRIPT);
    }
    /**
     * The condition chooser shows only for a non-choice lookup that is not none-of-the-above. The
     * value and ink groups exclude each other on result type 4, so exactly one of them shows.
     * Unknown IDs go to Log.fatal.
     */
    public boolean getGroupVisibilityFromLayoutableObject (FevParseContext ctxt, 
                                                            String groupID)
    {
        // This one we use all options.
        if (groupID.equalsIgnoreCase ("marginGroup"))
            return true;
        if (groupID.equalsIgnoreCase ("conditionChooserGroup"))
            return !isCaseOnChoice () && !noneOfTheAbove;
		if (groupID.equalsIgnoreCase ("valueChooserGroup"))
			return getResultType () != 4;
		if (groupID.equalsIgnoreCase ("inkColorChooserGroup"))
			return getResultType () == 4;
        Log.fatal ("Unknown group ID: %s", groupID);
        return false;
    }
    /**
     * Filters the fields offered by the two choosers. A definition field whose expression depends
     * on the field containing this term is rejected first, which keeps a definition from referring
     * back to itself. Example: for a text lookup (type 3), a pattern text, description or code
     * field is accepted; a definition field is accepted only if it is not the containing field and
     * its result is a text block.
     */
    public boolean isFieldAppropriateForChoosing (FevParseContext ctxt, 
                                                        FevField field, String ID)
    {
        // Do to the funky nature of recursive field chooser states
        // we have to check on a field we are not directly pointing at.
        if (field.isDefinitionField ())
        {
            int index = getContainingDefinitionField ().getIndexInForm ();
            FevString formType = getContainingDefinitionField ().
                                            getMasterForm ().getFormType ();
            FevDefinitionField defField = (FevDefinitionField) field;
            FevExpression expression = defField.getDefinitionExpression ();
            if (expression.isDependentOn (formType, index, ctxt.getDBState ()))
                return false;
        }
        // Case candidates are form references, choices, or definition fields with a boolean
        // result, other than the parent's containing field, which is matched by label; voided
        // fields are never offered.
        if (ID.equalsIgnoreCase ("caseFieldChooser"))
        {
            if (field.isVoided ())
                return false;
            if (!field.isDefinitionField ())
            {
                if (field.isFormRef ())
                    return true;
                if (field.isChoice ())
                    return true;

                return false;
            }
            // For recursive checking we do not consider this field.
            if (field.getLabel ().equals 
                       (getParentLookupExpression ().
                                        getContainingDefinitionField ().getLabel ()))
                return false;

            // We know we have a definition field.
            FevDefinitionField defField = (FevDefinitionField) field;
            return defField.getExpressionResultType (ctxt.getDBState ()).isBooleanType ();
        }
        // Form references are accepted for every result type before the switch; voided fields are
        // never offered.
        if (ID.equalsIgnoreCase ("valueFieldChooser"))
        {
            if (field.isVoided ())
                return false;
            if (field.isFormRef ())
                return true;

            if (field.isDefinitionField ())
            {
                int index = getContainingDefinitionField ().getIndexInForm ();

                FevString formType = getContainingDefinitionField ().
                                                getMasterForm ().getFormType ();
                FevDefinitionField defField = (FevDefinitionField) field;
                FevExpression expression = defField.getDefinitionExpression ();
                if (expression.isDependentOn (formType, index, ctxt.getDBState ()))
                    return false;
            }

			switch (getResultType ())
			{
                case 1:     // condition
                    Log.fatal ("Look up of a condition has been deprecated");
                    if (field.isDefinitionField ())
                    {
                        // For recursive checking we do not consider this field.
                        if (field.getLabel ().equals 
                                   (getParentLookupExpression ().
                                                        getContainingDefinitionField ().getLabel ()))
                            return false;

                        FevDefinitionField defField = (FevDefinitionField) field;
                        FevExpressionResultType resultType = defField.
                                                        getExpressionResultType (ctxt.getDBState ());
                        if (resultType.isBooleanType ())
                            return true;
                    }
                    return false;

                case 4:     // ink color
                    return false;

				// The parent's dimension 7 accepts any dimension. Example: when the parent reports
				// dimension d, a quantity is accepted only if its unit dimension is d, and a
				// definition field only if it is completely defined, is not the containing field
				// and yields a unit value of dimension d.
				case 0:     // unit value
                    {
                        int unitDimension = getParentLookupExpression ().
                                                        getUnitDimensionality (ctxt);
                        if (field.isQuantity ())
                        {
                            FevQuantity quantity = (FevQuantity) field;
                            int fieldUnitDimension = quantity.getUnitValue (). getUnitDimension ();
                            if (unitDimension == 7 ||
                                                        unitDimension == fieldUnitDimension)
                                return true;

                            return false;
                        }
                        if (field.isDefinitionField ())
                        {
                            // For recursive checking we do not consider this field.
                            if (field.getLabel (). equals 
                                       (getParentLookupExpression ().
                                                        getContainingDefinitionField ().getLabel ()))
                                return false;
                            FevDefinitionField defField = (FevDefinitionField) field;
                            FevExpression expression = defField.getDefinitionExpression ();
							// Incomplete definitions are rejected before their result type is
							// requested.
							if (!expression.isCompletelyDefined (ctxt.getDBState ()))
								return false;

                            FevExpressionResultType resultType = defField.
                                                            getExpressionResultType (ctxt.getDBState ());
                            if (resultType.isUnitValueType ())
                            {
                                FevUnitValueExpressionResultType unitValueType = 
                                        (FevUnitValueExpressionResultType) resultType;
                                if (unitDimension == 7 ||
                                                unitValueType.getUnitDimension () == unitDimension)
                                    return true;
                            }
                        }
                        return false;
                    }
                case 2:     // date
                    if (field.isDefinitionField ())
                    {
                        int index = getContainingDefinitionField ().getIndexInForm ();

                        FevString formType = getContainingDefinitionField ().
                                                        getMasterForm ().getFormType ();
                        FevDefinitionField defField = (FevDefinitionField) field;
                        FevExpression expression = defField.getDefinitionExpression ();
                        if (expression.isDependentOn (formType, index, ctxt.getDBState ()))
                            return false;
                    }
                    // Plain date fields are accepted directly; definition fields must yield a
                    // date.
                    if (field.isDate ()) 
                        return true;

                    if (field.isDefinitionField ())
                    {
                        // For recursive checking we do not consider this field.
                        if (field.getLabel (). equals 
                                   (getParentLookupExpression ().
                                                        getContainingDefinitionField ().getLabel ()))
                            return false;

                        FevDefinitionField defField = (FevDefinitionField) field;
                        FevExpressionResultType resultType = defField.
                                                        getExpressionResultType (ctxt.getDBState ());
                        if (resultType.isDateType ())
                            return true;
                    }
                    return false;

                case 3:     // text
                    if (field.isDefinitionField ())
                    {
                        int index = getContainingDefinitionField ().getIndexInForm ();

                        FevString formType = getContainingDefinitionField ().
                                                        getMasterForm ().getFormType ();
                        FevDefinitionField defField = (FevDefinitionField) field;
                        FevExpression expression = defField.getDefinitionExpression ();
                        if (expression.isDependentOn (formType, index, ctxt.getDBState ()))
                            return false;
                    }
                    // Plain text kinds are accepted directly; definition fields must yield a text
                    // block.
                    if (field.isPatternText () || 
                                field.isDescription () || field.isCode ()) 
                        return true;

                    if (field.isDefinitionField ())
                    {
                        // For recursive checking we do not consider this field.
                        if (field.getLabel (). equals
                                   (getParentLookupExpression ().
                                                        getContainingDefinitionField ().getLabel ()))
                            return false;

                        FevDefinitionField defField = (FevDefinitionField) field;
                        FevExpressionResultType resultType = defField.
                                                getExpressionResultType (ctxt.getDBState ());
                        if (resultType.isTextBlockType ())
                            return true;
                    }
                    return false;

				default:
					Log.fatal ("Unknown result type constant: %d", getResultType ());
			}
        }
        else
        {
            Log.fatal ("Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s",
                                                                        ID, getClassName ());
        }
        return false;
    }
    /**
     * Last paths, one per chooser, that actually pointed at a field; a path that points at nothing
     * does not overwrite them. copyData and the stream methods do not carry them.
     */
    private FevMasterFormFieldPath previousCaseFieldChooserMasterFormFieldPath;
    private FevMasterFormFieldPath previousValueFieldChooserMasterFormFieldPath;
    /**
     * Stores the chosen path in the matching expression, then has the parent handle messages. For
     * a unit-value lookup, once the value field points at a field, that field must resolve to a
     * quantity, and the parent's unit specification is replaced by one rebuilt from its current
     * result type.
     */
    public FevEditingMessages handleFieldSelectedClick (FevParseContext ctxt, 
                    FevDIFieldChooserState chooserState, FevMasterFormFieldPath path)
    {
        String choosingID = chooserState.getID ();
        if (choosingID.equalsIgnoreCase ("caseFieldChooser"))
        {
            if (path.isPointingToAField ())
                previousCaseFieldChooserMasterFormFieldPath = path;

            // Needs a non-null case expression; for none-of-the-above terms the condition chooser
            // group is hidden.
            caseExpression.setMasterFormFieldPath (path);
        }
        else if (choosingID.equalsIgnoreCase ("valueFieldChooser"))
        {
            if (path.isPointingToAField ())
                previousValueFieldChooserMasterFormFieldPath = path;

            valueFieldExpression.setMasterFormFieldPath (path);
            if (valueFieldExpression.isPointingToAField () &&  getResultType () == 0)
            {
                FevDBState dbState = ctxt.getDBState();
                FevField field = valueFieldExpression.getMasterFormFieldPath (). 
                                                getTargetMasterFormField (dbState);
                // Log.fatal reports a chosen field that does not resolve to a quantity before the
                // parent's unit data is touched.
                if (!field.resolvesToQuantity (dbState))
                    Log.fatal ("Expecting filed that resolves to quantity. Got: %s ",
                                                            field.getClassName ());

                FevExpressionResultType lookupResultType = getParentLookupExpression 
                                                (). getTypeOfExpressionResult (dbState);
                // Skipped while the parent has no result type; otherwise that type is cast to a
                // unit-value type, since this branch runs only for result type 0.
                if (lookupResultType != null)
                {
                    FevUnitValueInputSpecification unitSpec = 
                        ((FevUnitValueExpressionResultType) lookupResultType).
                                                            getUnitValueInputSpecification ();
                    FevUnitInputSpecification unitInputSpec = unitSpec.
                                                            getUnitInputSpecification ();
                    FevValueInputSpecification valueInputSpec = unitSpec.
                                                            getValueInputSpecification ();
                    // A new specification is built from the value and unit parts of the current
                    // one and handed to the parent.
                    unitSpec = new FevUnitValueInputSpecification (valueInputSpec, 
                                                                    unitInputSpec);
                    getParentLookupExpression ().setUnitSpecification (unitSpec);
                }
            }
        }
        else
            Log.fatal ("Unknown state id for field selected: %s", choosingID);

        // Runs for both chooser IDs once the expression holds the new path.
        getParentLookupExpression ().handleMessages (ctxt.getDBState ());

        return FevEditingMessages.NO_MESSAGE;
    }
    /**
     * Returns null for a chooser until a path pointing at a field has been picked on this term.
     */
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath (String ID)
    {
        if (ID.equalsIgnoreCase ("caseFieldChooser"))
            return previousCaseFieldChooserMasterFormFieldPath;

        if (ID.equalsIgnoreCase ("valueFieldChooser"))
            return previousValueFieldChooserMasterFormFieldPath;

        Log.fatal ("Unknown state ID: %s", ID);
        return null;
    }
    /**
     * Returns the live paths from the expressions, unlike getPreviousMasterFormFieldPath; the case
     * branch needs a non-null case expression.
     */
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath (FevParseContext ctxt, String ID)
    {
        if (ID.equalsIgnoreCase ("caseFieldChooser"))
            return caseExpression.getMasterFormFieldPath ();

        if (ID.equalsIgnoreCase ("valueFieldChooser"))
            return valueFieldExpression.getMasterFormFieldPath ();

        Log.fatal ("Unknown stateID (%s) calling getCurrentMasterFormFieldPath in class: %s",
                                                                    ID, getClassName ());

        return null;
    }
	/**
	 * Each click moves inkColorIndex up by one and wraps to 0 past the maximum. Example: with a
	 * maximum of 3, clicks give 0, 1, 2, 3, 0. The parent is then told to handle messages.
	 */
	public	FevEditingMessages handleStateEventChoiceClick (FevParseContext ctxt, 
								FevDIState state, FevPoint point)
	{
		String ID = state.getID ();
		if (ID.equalsIgnoreCase ("inkColorChooser"))
		{
			++inkColorIndex;
			if (inkColorIndex > FevComponentData.getMaximumInkColorIndex ())
				inkColorIndex = 0;
		}
		else	
			Log.fatal ("Unknown state id: %s", ID);

        FevLookupExpression term = getParentLookupExpression ();
        term.handleMessages (ctxt.getDBState ());

		return FevEditingMessages.NO_MESSAGE;
	}
	/**
	 * Gives the editor the current ink choice; unknown IDs are fatal, and the method returns -1
	 * after the log call.
	 */
	public	int 	getChoiceValueFromLayoutableObject(FevParseContext ctxt, 
                                                            String choiceID)
	{
		if (choiceID.equalsIgnoreCase ("inkColorChooser"))
			return inkColorIndex;

		Log.fatal ("Unknown state id: %s", choiceID);
		return -1;
	}

    /**
     * Holds a single noneOfTheAbove message under the layout name returned by getMessageLayoutID.
     */
    final static
    private   String    MESSAGE_SCRIPT =
                                "^layout:caseTermMessages^" +
                                    "^view:messages^" +
                                        "^message:noneOfTheAbove:none of the above^" +
                                    "^/view^" +
                                "^/layout^";
    public static FevString getStaticMessageScript ()
    {
        return new FevString (MESSAGE_SCRIPT);

    }
    /**
     * Must match the layout name in MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID ()
    {
        return "caseTermMessages";
    }
}
