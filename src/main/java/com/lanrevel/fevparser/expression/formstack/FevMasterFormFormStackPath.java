/*
 * Holds a path of form-stack components, each naming a master form and a location in it, which an
 * expression follows to reach a form stack, along with a selection state used while the path is
 * being built. The path is mostly treated as a value: the getCopy... methods and changeState
 * return copies and leave this path's list alone, but the copies share component objects and the
 * gathered list field path. At parse time the path resolves master forms and labels, and decides
 * whether a FormRef or an entity code part may be offered as the next step; that search follows
 * referenced forms recursively and keeps a visited list so reference cycles end. At execution time
 * getFinalContext starts from a base form container and walks every component except the last to
 * reach the form the stack is based on. The path is streamed with begin and end markers and a
 * version byte, and the older layout without a version byte can still be read.
 */
package com.lanrevel.fevparser.expression.formstack;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.reference.FevDataFormReference;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevMasterFormFormStackPath extends FevObject
	implements FevStreamable
	{

	/**
	 * Selection states; getDescriptionOfMasterFormFormStackPathState maps 0 to 4 to the short
	 * labels used by toString.
	 */
	public static final int STATE_NOT_INITIALIZED         = 0;
	public static final int STATE_START_SELECTION         = 1;
	public static final int STATE_REFERENCE_SELECTED      = 2;
	public static final int STATE_SELECTED                = 3;
	public static final int STATE_START_NEW_SELECTION     = 4;

	public static final int BACKWARD_REF_STACK_BASE             = 100000000;
	public static final int CODE_SUB_COMPONENT_REF_STACK_BASE   = 200000000;
	public static final int CODE_SUB_COMPONENT_REF_MULTIPLIER   = 1000;


	/**
	 * Version written by write; read resets version to this after loading either layout.
	 */
	public static final byte CURRENT_VERSION = 1;

	/**
	 * Ordered from the first step to the last; many methods use the last component as the target
	 * and throw from ArrayList.get if the list is empty.
	 */
	private ArrayList<FevMasterFormFormStackPathComponent> components;
	private byte version;
	/**
	 * Category held on the path itself; -1 means none. Once components exist, getComponentCategory
	 * reads the last component's category instead of this one.
	 */
	private int category;
	private boolean categoryChosen;
	/**
	 * One of the STATE_ constants; together with the components it decides equals and hashCode.
	 */
	private int selectionState;

	/**
	 * When true, write also streams gatheredListFieldPath, and
	 * getMasterFormOfTargetFormStackMembers may take the member form from the list field it points
	 * to.
	 */
	private boolean gathered;
	private FevMasterFormFieldPath gatheredListFieldPath;

	/**
	 * Returns the short label for a selection state. Any value outside 0 to 4 goes to Log.fatal
	 * and then yields null.
	 */
	private static String getDescriptionOfMasterFormFormStackPathState(int select)
		{
		switch (select)
			{
			case 0:
				return "NO INIT";
			case 1:
				return "START";
			case 2:
				return "REFSEL";
			case 3:
				return "SEL";
			case 4:
				return "NEW";
			}
		Log.fatal("Unknown master form stack path state: %d", select);
		return null;
		}


	//------------------------------------------------------------------------------------------------------
	//---------------------------Constructors-----------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------
	public FevMasterFormFormStackPath()
		{
		this.components     = new ArrayList<FevMasterFormFormStackPathComponent>();
		// The -1 sentinel is what hasCategory tests against.
		this.category       = -1;
		this.categoryChosen = false;

		this.gathered = false;
		// Starts as an empty path rather than null, so a path read with gathered false still has a
		// non-null gathered path when built by this constructor.
		this.gatheredListFieldPath = new FevMasterFormFieldPath();

		this.selectionState = STATE_NOT_INITIALIZED;
		this.version        = FevMasterFormFormStackPath.CURRENT_VERSION;
		}

	/**
	 * Two paths are equal only when they have the same selection state and equal components in the
	 * same order; category, categoryChosen, version and the gathered field path are not compared.
	 */
	public boolean equals(Object obj)
		{
		if (!(obj instanceof FevMasterFormFormStackPath)) return false;
		FevMasterFormFormStackPath comparee = (FevMasterFormFormStackPath)obj;
		// If either side is gathered the result is false, even when a gathered path is compared
		// with itself.
		if ((comparee.gathered) || (this.gathered)) return false;

		if (comparee.selectionState != this.selectionState) return false;
		if (this.components.size() != comparee.components.size()) return false;
		for (int componentIndex=0;componentIndex<this.components.size();componentIndex++)
			{
			FevMasterFormFormStackPathComponent compareeComponent = comparee.components.get(componentIndex);
			FevMasterFormFormStackPathComponent component = this.components.get(componentIndex);
			if (!component.equals(compareeComponent)) return false;
			}

		return true;
		}

	/**
	 * Adds the selection state to the sum of the component hashes. Because addition ignores order,
	 * two paths whose components are the same but in a different order hash alike, while equals
	 * still tells them apart.
	 */
	public int hashCode()
		{
		int hashCode = this.selectionState;
		for (int i=0;i<this.components.size();i++)
			hashCode += this.components.get(i).hashCode();
		return hashCode;
		}

	/**
	 * Returns a copy with the component appended and the given selection state set; this path is
	 * left unchanged.
	 */
	public FevMasterFormFormStackPath getCopyWithAddedComponent
		(FevMasterFormFormStackPathComponent component,int selectionState)
		{
		FevMasterFormFormStackPath copy = this.copy();

		// A top-level component may only start a path, so adding one to a path that already has
		// components is logged as fatal.
		if (component.isTopLevel() && (this.components.size() > 0))
			Log.fatal("Top level form stack component must be the first in a master form form stack path");
		if (component.isVersionUnset())
			Log.fatal("Attempt to add component to master form form stack path with unset version");

		copy.components.add(component);
		copy.selectionState = selectionState;
		// hasUnsetVersion checks every component of the copy, not just the new one, so an older
		// unset component also triggers this log line.
		if ((selectionState == FevMasterFormFormStackPath.STATE_SELECTED) && copy.hasUnsetVersion())
			{
			Log.info("Attempt to select an unset field path.");
			}
		return copy;
		}

	/**
	 * Gives the same result as getCopyWithUpdatedSelectionState.
	 */
	public FevMasterFormFormStackPath changeState(int newState)
		{
		FevMasterFormFormStackPath copy = this.copy();
		copy.selectionState = newState;
		return copy;
		}

	/**
	 * Changes this path in place. The components are shared with any copies, so their versions
	 * change in those copies too, while the gathered path is replaced only in this object.
	 */
	public void fixMasterFormVersions(long dbVersion)
		{
		for (FevMasterFormFormStackPathComponent masterFormFormStackPathComponent : this.components)
			masterFormFormStackPathComponent.fixMasterFormVersions(dbVersion);
		// The gathered list field path can be null
		if (this.gatheredListFieldPath != null)
			this.gatheredListFieldPath =
				this.gatheredListFieldPath.getCopyWithUpdatedMasterFormVersion(dbVersion);
		}

	/**
	 * True as soon as any component reports an unset version; an empty path gives false.
	 */
	public boolean hasUnsetVersion()
		{
		for (FevMasterFormFormStackPathComponent masterFormFormStackPathComponent : this.components)
			if (masterFormFormStackPathComponent.isVersionUnset())
				return true;

		return false;
		}

	/**
	 * True if any component depends on the field at fieldIndex of the given form type.
	 */
	public boolean isDependentOn(FevString formType,int fieldIndex)
		{
		for (FevMasterFormFormStackPathComponent component : this.components)
			if (component.isDependentOn(formType,fieldIndex))
				return true;

		return false;
		}

	/**
	 * Collects, in path order, the field of every component that is a definition; each must be a
	 * definition field, and anything else is logged as fatal before the cast.
	 */
	public ArrayList<FevDefinitionField> getDefinitionFieldsDependedOn(FevDBState dbState)
		{
		ArrayList<FevDefinitionField> definitionFields = new ArrayList<FevDefinitionField>();
		for (FevMasterFormFormStackPathComponent masterFormFormStackPathComponent : this.components)
			if (masterFormFormStackPathComponent.isDefinition())
				{
				FevField field = masterFormFormStackPathComponent.getField(dbState);
				if (!field.isDefinitionField())
					Log.fatal("Expecting definition field. Found: %s (%s)",
						field.getClassName(),field.getLabel());
				FevDefinitionField definitionField = (FevDefinitionField)field;
				definitionFields.add(definitionField);
				}

		return definitionFields;
		}

	public boolean isGathered()
		{
		return (this.gathered);
		}

	public FevMasterFormFieldPath getGatheredListFieldPath()
		{
		return (this.gatheredListFieldPath);
		}
	public void setGatheredListFieldPath(FevMasterFormFieldPath gatheredListFieldPath)
		{
		this.gatheredListFieldPath = gatheredListFieldPath;
		}

	public void setGathered(boolean gathered)
		{
		this.gathered = gathered;
		}

	public int getSelectionState()
		{ return this.selectionState; }

	/**
	 * An empty path is never a whole-form reference; otherwise only the last component's location
	 * counts.
	 */
	public boolean isReferenceToWholeForm()
		{
		if (this.components.size() == 0) return false;
		return this.getLastComponent().locationIsWholeForm();
		}

	public FevMasterFormFormStackPath getCopyWithUpdatedSelectionState(int selectionState)
		{
		FevMasterFormFormStackPath copy = this.copy();
		copy.selectionState = selectionState;
		return copy;
		}

	/**
	 * With no components the copy's own category is set. Otherwise the category goes on the last
	 * component object, which this path and the copy share, so both see the new value.
	 */
	public FevMasterFormFormStackPath getCopyWithUpdatedCategory(int category)
		{
		FevMasterFormFormStackPath copy = this.copy();
		if (copy.components.size() == 0)
			copy.category = category;
		else
			this.getLastComponent().setComponentCategory(category);
		return copy;
		}

	/**
	 * Sets only the path-level category, even when components exist; compare
	 * getCopyWithUpdatedCategory.
	 */
	public FevMasterFormFormStackPath getCopyWithUpdatedSelectionCategory(int selecionCategory)
		{
		FevMasterFormFormStackPath copy = this.copy();
		copy.category = selecionCategory;
		return copy;
		}

	/**
	 * Goes through getComponentCategory, so once the path has components the last component's
	 * category decides the result.
	 */
	public boolean hasCategory()
		{ return (getComponentCategory() != -1); }

	public int getComponentCategory()
		{
		if (this.components.size() == 0)
			return this.category;
		else
			return this.getLastComponent().getComponentCategory();
		}
	/**
	 * Always the path-level field, unlike getComponentCategory.
	 */
	public int getSelectionCategory()
		{
		return this.category;
		}

	public FevMasterFormFormStackPath getCopyWithUpdatedCategoryChosenFlag(boolean categoryChosen)
		{
		FevMasterFormFormStackPath copy = this.copy();
		copy.categoryChosen = categoryChosen;
		return copy;
		}
	public boolean isCategoryChosen()
		{ return this.categoryChosen; }

	/**
	 * Returns null when the last component selects a whole form; otherwise the field at the last
	 * component's reference location in that component's master form. Needs at least one
	 * component.
	 */
	public FevField getTargetMasterFormField(FevDBState dbState)
		{
		FevMasterFormFormStackPathComponent masterFormFormStackPathComponent =
			this.getLastComponent();
		if (masterFormFormStackPathComponent.locationIsWholeForm())
			return null;

		FevReferenceLocation referenceLocation = masterFormFormStackPathComponent.getReferenceLocation();
		return masterFormFormStackPathComponent.getMasterForm(dbState).getFieldFromMasterForm
			(referenceLocation);
		}


	/**
	 * Resolves the master form that the next step of the path works in, trying the cases in this
	 * order. For example, a SELECTED path whose last component points at a FormRef field gives
	 * that reference's target form, while a START_SELECTION path with components gives the context
	 * master form.
	 */
	public FevMasterForm getPathMasterForm(FevParseContext parseContext)
		{
		// An empty path has not left the form being parsed.
		if (this.components.size() == 0) return parseContext.getContextMasterForm();
		if ((this.selectionState == FevMasterFormFormStackPath.STATE_REFERENCE_SELECTED) &&
			 (this.isReferenceToWholeForm()))
			return this.getLastComponent().getMasterForm(parseContext.getDBState());
		// Until a reference or a selection has been made, the components do not yet change which
		// form is current.
		if ((this.selectionState != FevMasterFormFormStackPath.STATE_REFERENCE_SELECTED) &&
			 (this.selectionState != FevMasterFormFormStackPath.STATE_SELECTED))
			return parseContext.getContextMasterForm();

		if (this.getLastComponent().locationIsWholeForm())
			return this.getLastComponent().getMasterForm(parseContext.getDBState());

		// Whole-form locations were handled above, so this field is not null.
		FevField field = this.getTargetMasterFormField(parseContext.getDBState());
		if (field.isFormRef())
			{
			FevFormRef formRef = (FevFormRef)field;
			return formRef.getMasterFormOfReferencedDataForm(parseContext.getDBState());
			}
		else if (field.isCode())
			{
			FevCode code = (FevCode)field;
			FevReferenceLocation referenceLocation = this.getLastComponent().getReferenceLocation();
			// The sub-component index chooses which part of the code's input specification names
			// the entity form.
			int subComponentIndex = referenceLocation.getSubComponentIndex();
			FevCodeDataSubComponentSpecification codeDataSubComponentSpecification =
				code.getCodeAncillaryData().getCodeInputSpecification().
				getCodeSubComponentSpecifications().get(subComponentIndex);
			// Only an entity-reference part leads to a master form; any other part is logged as
			// fatal.
			if (!codeDataSubComponentSpecification.isEntityReferenceSubComponent())
				Log.fatal("Expecting entity code part. Found part %s with type %d",
					codeDataSubComponentSpecification.getSubComponentLabel(),
					codeDataSubComponentSpecification.getSubComponentType());
			return codeDataSubComponentSpecification.getMasterForm();
			}

		Log.fatal("Expecting FevFormRef or FevCode. Found: %s",field.getClassName());

		return null;
		}

	/**
	 * Label for the current header: the context form's name for an empty path, "Whole form: "
	 * followed by the form name for a whole-form location, and otherwise the target field's
	 * display label.
	 */
	public FevString getHeaderDisplayLabel(FevParseContext parseContext)
		{
		if (this.components.size() == 0)
			return getPathMasterForm(parseContext).getFormName();
		if (this.getLastComponent().locationIsWholeForm())
			{
			FevString displayLabel = this.getLastComponent().getMasterForm(parseContext.getDBState()).getFormName();
			displayLabel = (new FevString("Whole form: ")).concat(displayLabel);
			return displayLabel;
			}

		FevField targetField = getTargetMasterFormField(parseContext.getDBState());
		return targetField.getDisplayLabel();
		}

	/**
	 * Copies the first level components into a path that keeps this path's state, category and
	 * gathered settings. For example, level 2 of a four-component path gives components 0 and 1,
	 * and level 0 gives an empty path. A level above the size throws from ArrayList.get.
	 */
	public FevMasterFormFormStackPath getSubPath(int level)
		{
		FevMasterFormFormStackPath subPath = this.copy();
		subPath.components = new ArrayList<FevMasterFormFormStackPathComponent>();

		for (int i=0;i<level;i++)
			subPath.components.add(this.components.get(i));

		return subPath;
		}

	/**
	 * Gives null unless the path ends in a form stack. A gathered path whose gathered field path
	 * points to a field takes the member form of that list field instead of the last component's
	 * member form.
	 */
	public FevMasterForm getMasterFormOfTargetFormStackMembers(FevDBState dbState)
		{
		if (!isPointingToAFormStack()) return null;

		FevMasterFormFormStackPathComponent lastComponent = this.getLastComponent();
		FevMasterForm masterForm = lastComponent.getMasterFormOfFormStackMembers(dbState);
		if (this.gathered)
			{
			if ((this.gatheredListFieldPath == null) ||
				(!this.gatheredListFieldPath.isPointingToAField())) return masterForm;
			// A listField was selected in getting this gathered mf form stack
			FevField field = this.gatheredListFieldPath.getTargetMasterFormField(dbState);
			// Assumes the gathered field path targets a list field; the cast throws
			// ClassCastException for any other field type.
			FevListField listField = (FevListField)field;
			masterForm = listField.getMemberMasterForm(false);
			}

		return masterForm;
		}

	public int getNumberLevels()
		{ return this.components.size(); }

	/**
	 * Throws IndexOutOfBoundsException on an empty path, as do the getters that rely on it.
	 */
	public FevMasterFormFormStackPathComponent getLastComponent()
	 	{ return this.components.get(this.components.size()-1); }

	public FevString getFormType()
		{
		return this.getLastComponent().getFormType();
		}

	/**
	 * False for an empty path and for a last component of type 4; every other type counts as a
	 * form stack.
	 */
	public boolean isPointingToAFormStack()
		{
		if (this.components.size() == 0) return false;
		return this.getLastComponent().getFormStackPathComponentType() != 4;
		}

	public boolean isPointingToASelectedFormStack()
		{
		return (	isPointingToAFormStack() &&
					this.selectionState == FevMasterFormFormStackPath.STATE_SELECTED
				);
		}

	/**
	 * Applies only the first two checks of isRefFieldAppropriateToOffer, leaving out the loop and
	 * reachability tests.
	 */
	public boolean isRefFieldAppropriateToOfferForBackwardReference(
		FevParseContext parseContext,FevFormRef formRef)
		{
		if (!formRef.isReferenceSpecified()) return false;
		if (this.isFormRefOnPath(formRef, parseContext.getDBState())) return false;

		return true;
		}

	/**
	 * A FormRef is offered only if it is specified, is not already a non-final step of this path,
	 * does not lead back to a form on the path, and can still reach a suitable form stack.
	 */
	public boolean isRefFieldAppropriateToOffer
		(FevParseContext parseContext,FevFormRef formRef)
		{
		if (!formRef.isReferenceSpecified()) return false;
		if (this.isFormRefOnPath(formRef, parseContext.getDBState())) return false;
		// Cannot have self-referencing loops
		if (this.formRefPointsToFormOnPath(parseContext,formRef)) return false;

		// Cannot offer a FormRef which ultimately leads to a form already on the master form form stack
		// without referencing an appropriate form stack
		if (!formRefLeadsToAnAppropriateFormStack(parseContext,formRef)) return false;

		return true;
		}

	/**
	 * Matches by master form type and field index. A match on the last component is skipped, so
	 * only earlier steps count: in a three-component path, a match at index 0 or 1 gives true and
	 * a match at index 2 gives false.
	 */
	public boolean isFormRefOnPath(FevFormRef formRef,FevDBState dbState)
		{
		if (!formRef.isReferenceSpecified()) return false;
		for (int componentIndex=0;componentIndex<this.components.size();componentIndex++)
			{
			FevMasterFormFormStackPathComponent component =
				this.components.get(componentIndex);
			FevMasterForm masterForm = component.getMasterForm(dbState);
			if (!masterForm.getFormType().equals(formRef.getMasterForm().getFormType()))
				continue;
			int indexInForm = component.getIndexOfReferencedField();
			if (indexInForm != formRef.getIndexInForm()) continue;
			if (componentIndex != this.components.size()-1) return true;
			}

		return false;
		}

	/**
	 * Unspecified references give false; otherwise checks whether the referenced form's type
	 * already appears on this path.
	 */
	public boolean formRefPointsToFormOnPath
		(FevParseContext parseContext,FevFormRef formRef)
		{
		if (!formRef.isReferenceSpecified()) return false;
		FevString formType = formRef.getFormTypeOfReferencedDataEntryForm();
		return formTypeIsOnThisMasterFormFormStackPath(parseContext,formType);
		}

	/**
	 * Checks each component's own master form and, for reference components, the form they point
	 * to as well.
	 */
	private boolean formTypeIsOnThisMasterFormFormStackPath(FevParseContext parseContext,FevString formType)
		{
		for (FevMasterFormFormStackPathComponent component : this.components)
			{
			if (component.getMasterForm(parseContext.getDBState()).getFormType().equals(formType))
				return true;
			if (component.isReference())
				{
				FevMasterForm referencedMasterForm = component.getReferencedMasterForm(parseContext);
				if (referencedMasterForm.getFormType().equals(formType)) return true;
				}
			}

		return false;
		}

	/**
	 * Looks only at the parse context's master form stack and ignores this path's components.
	 */
	public boolean formTypeIsOnMasterFormFormStackPath
		(FevParseContext parseContext,FevString formType)
		{
		Iterator<FevMasterForm> masterFormStackIterator =
			parseContext.masterFormStackIterator();
		while (masterFormStackIterator.hasNext())
			{
			FevMasterForm masterForm = masterFormStackIterator.next();
			if (masterForm.getFormType().equals(formType)) return true;
			}

		return false;
		}

	/**
	 * Public entry point: starts with an empty visited list, and any exception during the search
	 * is logged and counted as false.
	 */
	public boolean formRefLeadsToAnAppropriateFormStack
		(FevParseContext parseContext,FevFormRef formRef)
		{
		try
			{
			ArrayList<FevMasterForm> masterFormsVisited = new ArrayList<FevMasterForm>();
			return formRefLeadsToAnAppropriateFormStack(parseContext,formRef,masterFormsVisited);
			}
		catch (Exception e)
			{
			Log.info("Exception (%s) thrown trying to see if form ref leads to appropriate form stack. False returned.",e);
			return false;
			}

		}
	/**
	 * Resolves the referenced form, stops when it is missing or its type has already been visited,
	 * marks it as visited, and then searches its fields.
	 */
	private boolean formRefLeadsToAnAppropriateFormStack
		(FevParseContext parseContext,FevFormRef formRef,ArrayList<FevMasterForm> masterFormsVisited)
		{
		FevMasterForm referencedMasterForm =
			formRef.getMasterFormOfReferencedDataForm(parseContext.getDBState());
		if (referencedMasterForm == null) return false;


		for (FevMasterForm visitedMasterForm : masterFormsVisited)
			if (visitedMasterForm.getFormType().equals(referencedMasterForm.getFormType()))
				return false;

		// So we do not visit this form again
		masterFormsVisited.add(referencedMasterForm);

		return referencedMasterFormLeadsToAppropriateFormStack(parseContext,
			referencedMasterForm,masterFormsVisited);
		}

	/**
	 * Public entry point for the search that starts from a master form, with a fresh visited list.
	 */
	public boolean referencedMasterFormLeadsToAppropriateFormStack(
		FevParseContext parseContext,FevMasterForm referencedMasterForm)
		{
		ArrayList<FevMasterForm> masterFormsVisited = new ArrayList<FevMasterForm>();

		return referencedMasterFormLeadsToAppropriateFormStack
			(parseContext,referencedMasterForm,masterFormsVisited);
		}

	/**
	 * Returns true at the first field through which a suitable form stack can be reached: a list
	 * field, a definition whose form stack members are on neither the context stack nor this path,
	 * or a FormRef or entity code part whose target does so recursively. If no field qualifies,
	 * backward references decide.
	 */
	private boolean referencedMasterFormLeadsToAppropriateFormStack(
		FevParseContext parseContext,FevMasterForm referencedMasterForm,
		ArrayList<FevMasterForm> masterFormsVisited)
		{
		for (FevField field : referencedMasterForm.getFieldList())
			{
			// Voided fields are never considered.
			if (field.isVoided()) continue;
			if (field.isDefinitionField())
				{
				FevDefinitionField definitionField = (FevDefinitionField)field;
				// A definition that is not a form-stack expression gives no result, and the search
				// moves to the next field.
				if (definitionField.getDefinitionExpression() instanceof  FevFormStackExpression)
					{
					FevFormStackExpression formStackExpression =
						(FevFormStackExpression)definitionField.getDefinitionExpression();
					FevMasterForm masterFormOfFormStackMembers =
						formStackExpression.getMasterFormOfFormStackMembers(parseContext.getDBState());
					FevString formTypeOfFormStackMembers = masterFormOfFormStackMembers.getFormType();
					// A form stack whose members are already on the context stack or on this path
					// would loop back, so it is skipped.
					if (this.formTypeIsOnMasterFormFormStackPath
						(parseContext,formTypeOfFormStackMembers) ||
						this.formTypeIsOnThisMasterFormFormStackPath
						(parseContext,formTypeOfFormStackMembers)) continue;
					return true;
					}
				continue;
				}
			// Any non-voided list field counts at once, with no check of its member form.
			if (field.isListField()) return true;
			if (field.isFormRef())
				{
				FevFormRef formRefField = (FevFormRef)field;
				if (this.formRefLeadsToAnAppropriateFormStack(
					parseContext,formRefField,masterFormsVisited)) return true;
				continue;
				}
			if (field.isCode())
				{
				FevCode code = (FevCode)field;
				ArrayList<FevCodeDataSubComponentSpecification> dataSubComponentSpecifications =
					code.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentSpecifications();
				for (FevCodeDataSubComponentSpecification codeDataSubComponentSpecification :
					dataSubComponentSpecifications)
					{
					// Only entity-reference parts lead to another form; the visited check uses the
					// part's form type before the form is added, so each entity form is searched
					// at most once per top-level call.
					if (codeDataSubComponentSpecification.isEntityReferenceSubComponent())
						{
						// Code sub part references an entity
						FevString formType = codeDataSubComponentSpecification.getEntityPartFormType();
						FevMasterForm entityMasterForm = FevMasterForm.getMasterFormFromFormType
							(formType,parseContext.getDBState());
						boolean alreadyVisited = false;
						for (FevMasterForm visitedMasterForm : masterFormsVisited)
							if (visitedMasterForm.getFormType().equals(formType))
								alreadyVisited = true;
						if (alreadyVisited) continue;
						masterFormsVisited.add(entityMasterForm);
						if (this.referencedMasterFormLeadsToAppropriateFormStack(parseContext,
							entityMasterForm,masterFormsVisited)) return true;
						}
					}
				}
			}

		// For backward reference forms, they should exist - even if only through backward reference
		if (this.referenceHasAppropriateBackwardReferences(parseContext,referencedMasterForm))
			return true;

		return false;
		}

	/**
	 * True if some form that references referencedMasterForm is on neither the context stack nor
	 * this path, since such a form could supply the stack through a backward reference.
	 */
	private boolean referenceHasAppropriateBackwardReferences
		(FevParseContext parseContext,FevMasterForm referencedMasterForm)
		{
		ArrayList<FevString> referencingFormTypes = getFormTypesOfMasterFormsThatReferenceMasterForm
			(parseContext,referencedMasterForm);
		for (FevString referencingFormType : referencingFormTypes)
			{
			if (this.formTypeIsOnMasterFormFormStackPath(parseContext,referencingFormType))
				continue;
			if (this.formTypeIsOnThisMasterFormFormStackPath(parseContext,referencingFormType))
				continue;

			// This one does not match any on the path. So it is appropriate
			return true;
			}

		return false;
		}

	/**
	 * Scans every current master form. Each referencing field, whether a non-voided FormRef or an
	 * entity part of a code field, adds the referencing form's type once, so a form with two such
	 * fields appears twice; callers only test whether any entry qualifies.
	 */
	private ArrayList<FevString> getFormTypesOfMasterFormsThatReferenceMasterForm
		(FevParseContext parseContext,FevMasterForm masterForm)
		{
		ArrayList<FevString> referencesToMasterForm = new ArrayList<FevString>();
		ArrayList<FevMasterForm> masterForms = parseContext.getCurrentMasterForms();
		for (FevMasterForm testMasterForm : masterForms)
			{
			for (int fieldIndex=0;fieldIndex<testMasterForm.getFieldList().size();fieldIndex++)
				{
				FevField field = testMasterForm.getFieldFromForm(fieldIndex);
				if (field.isFormRef() && !field.isVoided())
					{
					FevFormRef referenceField = (FevFormRef)field;
					FevString formType = referenceField.getFormTypeOfReferencedDataEntryForm();
					if (formType.equals(masterForm.getFormType()))
						referencesToMasterForm.add(testMasterForm.getFormType());
					}
				else if (field.isCode())
					{
					FevCode codeField = (FevCode)field;
					ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecifications =
						codeField.getCodeInputSpecification().getSubComponentSpecs();
					for (int subComponentIndex=0;subComponentIndex<codeDataSubComponentSpecifications.size();
						subComponentIndex++)
						{
						FevCodeDataSubComponentSpecification codeDataSubComponentSpecification =
							codeDataSubComponentSpecifications.get(subComponentIndex);
						if (codeDataSubComponentSpecification.isEntityReferenceSubComponent())
							{
							FevString entityFormType = codeDataSubComponentSpecification.getEntityPartFormType();
							if (entityFormType.equals(masterForm.getFormType()))
								referencesToMasterForm.add(testMasterForm.getFormType());
							}
						}
					}
				}
			}

		return referencesToMasterForm;
		}

	/**
	 * An entity part is offered only if this exact code location is not already on the path and
	 * its entity form type is not on the path.
	 */
	public boolean isCodeFieldEntityPartAppropriateToOffer
		(FevParseContext parseContext,FevCode codeField,FevReferenceLocation referenceLocation)
		{
		if (this.isCodePartOnPath(codeField,referenceLocation,parseContext.getDBState()))
			return false;
		if (this.codePointsToFormOnPath(parseContext,codeField,referenceLocation))
			return false;

		return true;
		}

	/**
	 * Unlike isFormRefOnPath, a match on the last component also counts.
	 */
	private boolean isCodePartOnPath(FevCode codeField,
			FevReferenceLocation referenceLocation,FevDBState dbState)
		{
		for (FevMasterFormFormStackPathComponent component : this.components)
			if (component.getMasterForm(dbState).getFormType().equals
				(codeField.getMasterForm().getFormType()))
				{
				if (component.getReferenceLocation().equals(referenceLocation))
					return true;
				}

		return false;
		}

	/**
	 * Looks up the entity form type of the part selected by referenceLocation and checks it
	 * against this path only.
	 */
	public boolean codePointsToFormOnPath
		(FevParseContext parseContext,FevCode code,FevReferenceLocation referenceLocation)
		{
		FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = 
			code.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentSpecifications().
				get(referenceLocation.getSubComponentIndex());
		FevString formType = codeDataSubComponentSpecification.getEntityPartFormType();
		return this.formTypeIsOnThisMasterFormFormStackPath(parseContext,formType);
		}

	/**
	 * Same lookup as codePointsToFormOnPath, but checks the parse context's master form stack.
	 */
	public boolean codeFieldPointsToFormOnParseContextMasterFormPath
		(FevParseContext parseContext,FevCode code,FevReferenceLocation referenceLocation)
		{
		FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = 
			code.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentSpecifications().
				get(referenceLocation.getSubComponentIndex());
		FevString formType = codeDataSubComponentSpecification.getEntityPartFormType();
		return this.formTypeIsOnMasterFormFormStackPath(parseContext,formType);
		}

	private boolean codeLeadsToAnAppropriateFormStack
		(FevParseContext parseContext,FevCode codeField,FevReferenceLocation referenceLocation)
		{
		FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = 
			codeField.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentSpecifications().
				get(referenceLocation.getSubComponentIndex());
		FevString formType = codeDataSubComponentSpecification.getEntityPartFormType();
		FevMasterForm referencedMasterForm = FevMasterForm.getMasterFormFromFormType
			(formType,parseContext.getDBState());

		return this.referencedMasterFormLeadsToAppropriateFormStack(parseContext,referencedMasterForm);
		}

	/**
	 * Decided by the first component's master form alone; an empty path gives false.
	 */
	public boolean isOrganizationFormStack(FevDBState dbState)
		{
		if (this.components.size() == 0) return false;
		return this.components.get(0).getMasterForm(dbState).isOrganizationMasterForm();
		}

	public boolean isBackwardReferenceFormStack()
		{ return getLastComponent().isBackwardReference(); }

	/**
	 * When the last component is a definition, the answer comes from the path inside that
	 * definition's form-stack expression, followed recursively. Otherwise the first component's
	 * flag decides.
	 */
	public boolean isAllButThis(FevDBState dbState)
		{
		if (this.isBasedOnADefinitionFormStack())
			{
			FevField field = this.getTargetMasterFormField(dbState);
			if (!(field instanceof FevDefinitionField))
				Log.fatal("Expecting FevDefinitionField. Found: %s",field.getClassName());
			FevDefinitionField definitionField = (FevDefinitionField)field;
			FevExpression definitionExpression = definitionField.getDefinitionExpression();
			if (!(definitionExpression instanceof FevFormStackExpression))
				Log.fatal("Expecting FevFormStackExpression. Found: %s",definitionExpression.getClassName());
			FevFormStackExpression formStackExpression = (FevFormStackExpression)definitionExpression;
			return formStackExpression.getMasterFormFormStackPath().isAllButThis(dbState);
			}

		return this.components.get(0).isAllButThis();
		}

	public boolean isAttachmentFormStack()
		{
		return this.getLastComponent().isAttachmentListFormStack();
		}

	public boolean isBasedOnADefinitionFormStack()
		{
		return (this.getLastComponent().isDefinition());
		}

	public boolean isViaReference()
		{
		for (FevMasterFormFormStackPathComponent component : this.components)
			if (component.isReference())
				return true;

		return false;
		}

	public boolean isTopLevelFormStack()
		{
		return this.getLastComponent().isTopLevel();
		}

	public boolean isDetailListFormStack()
		{
		return this.getLastComponent().isDetailList();
		}

	/**
	 * Shallow copy: the list is new but holds the same component objects, and the gathered field
	 * path is shared. The version is not copied; the constructor sets it to CURRENT_VERSION.
	 */
	public FevMasterFormFormStackPath copy()
		{
		FevMasterFormFormStackPath copy = new FevMasterFormFormStackPath();
		copy.components = new ArrayList<FevMasterFormFormStackPathComponent>();
		for (FevMasterFormFormStackPathComponent existingComponent : this.components)
			{
			copy.components.add(existingComponent);
			}
		copy.selectionState = this.selectionState;

		copy.gathered = this.gathered;
		copy.gatheredListFieldPath = this.gatheredListFieldPath;

		copy.category = this.category;
		copy.categoryChosen = this.categoryChosen;

		return copy;
		}

	/**
	 * The size prefix keeps paths of different lengths apart. For components with signatures s0
	 * and s1 the result is 2/s0/s1; an empty path gives 0/.
	 */
	public FevString getSignature()
		{
		FevStringBuilder sb = new FevStringBuilder();
		sb.append(this.components.size());
		sb.append(FevChar.SLASH);

		// Here it is important that the order be preserved as a certain path in the database
		// always gets the same signature
		for (int i=0;i<this.components.size();i++)
			{
			FevMasterFormFormStackPathComponent component = this.components.get(i);
			sb.append(component.getSignature());
			if (i < this.components.size()-1)
				sb.append(FevChar.SLASH);
			}

		return sb.toFevString();
		}


	//--------------------------------------------------------------------------------------------------------
	//---------------------------IO--------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------------
	public void write(FevOutputStream out)
		throws FevStreamException
		{
		// Layout: begin marker 12012, version byte, selection state, component count, each
		// component, gathered flag, the gathered field path only when the flag is set, end marker
		// 12011. Category and categoryChosen are not written, so a path read back has -1 and
		// false.
		out.writeMarker((short)12012);
		out.writeByte(this.version);
		out.writeInt(this.selectionState);
		out.writeInt(this.components.size());
		for (FevMasterFormFormStackPathComponent component : this.components)
			{
			component.write(out);
			// This check runs after the component has already been written to the stream.
			if ((component.isVersionUnset()) &&
				 (this.selectionState == FevMasterFormFormStackPath.STATE_SELECTED))
				Log.fatal("Attempt to write out master form form stack path with selected state but unset version");
			}

		out.writeBoolean(this.gathered);
		if (this.gathered)
			this.gatheredListFieldPath.write(out);

		out.writeMarker((short)12011);
		}

	/**
	 * Accepts either begin marker; after loading, the version is reset to CURRENT_VERSION so the
	 * next write uses the current layout.
	 */
	public void read(FevInputStream in)
		throws FevStreamException
		{
		// The old begin marker (12010) is followed directly by version 0 data without a version byte
		short marker = in.readMarker((short)12010,(short)12012);
		if (marker == 12010)
			this.version = 0;
		else
			this.version = in.readByte();
		switch (this.version)
			{
			case 0:
				this.read_V0(in);
				break;
			case CURRENT_VERSION:
				this.read_V1(in);
				break;
			default:
				Log.fatal("Unknown version for FevMasterFormFormStackPath: %d",this.version);
			}
		this.version = CURRENT_VERSION;
		}

	/**
	 * The old layout has no gathered data, so gathered and its field path keep their values from
	 * before the call.
	 */
	public void read_V0(FevInputStream in)
		throws FevStreamException
		{
		this.selectionState = in.readInt();
		int numberComponents = in.readInt();
		this.components = new ArrayList<FevMasterFormFormStackPathComponent>();
		for (int i=0;i<numberComponents;i++)
			{
			FevMasterFormFormStackPathComponent component =
				FevMasterFormFormStackPathComponent.constructMasterFormPathComponentFromInputStream(in);
			this.components.add(component);
			}

		in.readMarker((short)12011);
		}

	/**
	 * Same as the old layout, plus the gathered flag and, only when the flag is set, the gathered
	 * field path.
	 */
	public void read_V1(FevInputStream in)
		throws FevStreamException
		{
		this.selectionState = in.readInt();
		int numberComponents = in.readInt();
		this.components = new ArrayList<FevMasterFormFormStackPathComponent>();
		for (int i=0;i<numberComponents;i++)
			{
			FevMasterFormFormStackPathComponent component =
				FevMasterFormFormStackPathComponent.constructMasterFormPathComponentFromInputStream(in);
			this.components.add(component);
			}

		gathered = in.readBoolean();
		// When the flag is false the gathered field path is not read and keeps its previous value.
		if (gathered)
			gatheredListFieldPath =
				FevMasterFormFieldPath.constructFevMasterFormPathFromInputStream(in);

		in.readMarker((short)12011);
		}

	/**
	 * Builds an empty path and fills it with read, which handles both the old and the current
	 * layout.
	 */
	public static FevMasterFormFormStackPath
			constructFevMasterFormPathFromInputStream(FevInputStream in)
			throws FevStreamException
		{
		FevMasterFormFormStackPath masterFormPath = new FevMasterFormFormStackPath();
		masterFormPath.read(in);
		return masterFormPath;
		}

	/**
	 * Walks from baseFormContainer through every component except the last and returns the
	 * container of the form the stack is based on. Returns null when the base is null, or when a
	 * FormRef's target cannot be found yet. With one component the base container is returned
	 * unchanged; with three, components 0 and 1 are walked.
	 */
	public FevFormContainer getFinalContext
		(FevFormContainer baseFormContainer,FevExecutionContext executionContext)
		throws FevReferenceException
			{
			// Returned FevContainer contains the form on which the FormStack is based
			if (baseFormContainer == null)
				{
				// Without a base form only a single-component path can be handled; central
				// execution returns null here, while other modes log it as fatal.
				if (this.components.size() != 1)
					{
					if (FevMain.getFevMain().isCentralExecution())
						return null;
					Log.fatal("Expecting exactly 1 component in master form stack path as base form is null.");
					}
				FevMasterFormFormStackPathComponent component = this.components.get(0);
				// A null base is only allowed for component types 3, 7 and 6; any other type is
				// logged, and null is returned either way.
				if ((component.getFormStackPathComponentType() != 3) &&
					 (component.getFormStackPathComponentType() != 7) &&
					 (component.getFormStackPathComponentType() != 6))
					{
					if (FevMain.getFevMain().isCentralExecution())
						Log.fatalReportExceptionThrow("Base form is null but component type is form dependent. Type: %s",
							FevMasterFormFormStackPathComponent.getFormStackPathComponentTypeDescription(component.getFormStackPathComponentType()));
					else
						Log.fatal("Base form is null but component type is form dependent. Type: %s",
							FevMasterFormFormStackPathComponent.getFormStackPathComponentTypeDescription(component.getFormStackPathComponentType()));
					}
				return null;
				}
			FevFormContainer finalFormContainer  = baseFormContainer;

			// Each step must be of type 4 and moves the current container one reference further.
			for (int componentIndex=0;componentIndex<this.components.size()-1;componentIndex++)
				{
				FevMasterFormFormStackPathComponent component = this.components.get(componentIndex);
				// We skip the last component as this is the one that picks out the ListField or FormRef
				// field to be evaluated (FormRef is already selected)
				if (component.getFormStackPathComponentType() == 4)
					{
					FevDataEntryForm finalContextForm = finalFormContainer.getDataEntryForm();
					// A whole-form step moves from a sub form up to the top form that contains it,
					// so the current form must have a sub master form.
					if (component.locationIsWholeForm())
						{
						if (!finalContextForm.getMasterForm().isSubMasterForm())
							Log.fatal("Expecting sub master form. Got: %s",
								finalContextForm.getFormType());
						FevDataEntryTopForm wholeForm =
							((FevDataEntrySubForm)finalContextForm).getContainingDataEntryTopFormForm();
						finalFormContainer = new FevFormContainer(wholeForm,null);
						}
					else
						{
						// The FormRef here should simply point to the entity that is being pointed to
						// by the FormStack.
						FevField field = finalContextForm.getFieldFromForm(
							component.getIndexOfReferencedField());
						if (field.isFormRef())
							{
							FevFormRef formRef = (FevFormRef)field;
							FevDataEntryTopForm referencedTopLevelForm =
								formRef.getPossiblyNullReferencedForm(executionContext);
							// Returning null lets the caller tell an unresolved reference apart
							// from a resolved container.
							if (referencedTopLevelForm == null)
								{
								// The referenced form cannot be determined yet
								return null;
								}
							finalFormContainer =
								new FevFormContainer(referencedTopLevelForm,null);
							}
						else if (field.isCode())
							{
							// The code's value for this sub-component is the entity's code, and
							// the input specification gives its form type; together they locate
							// the referenced data form.
							int codeSubComponentIndex = component.getReferenceLocation().getSubComponentIndex();
							FevCode codeField = (FevCode)field;
							FevString entityFormCode = codeField.getSubComponentValue(codeSubComponentIndex);
							FevCodeInputSpecification codeInputSpecification = codeField.getCodeInputSpecification();
							FevString entityFormType = codeInputSpecification.getCodeSubComponentData(codeSubComponentIndex)
								.getEntityPartFormType();
							FevDataFormReference dataFormReference =
								new FevDataFormReference(entityFormType,entityFormCode,
								executionContext.getTopLevelDataEntryFormPanelAssignment());
							FevDataEntryTopForm referencedDataForm =
								dataFormReference.getReferencedDataForm(executionContext.getDBState());
							finalFormContainer = new FevFormContainer(referencedDataForm,null);
							}
						else if (FevMain.getFevMain().isCentralExecution())
							Log.fatalReportExceptionThrow("Expecting FevFormRef or entity code component. Found %s.",
								field.getClass());
						else
							Log.fatal("Expecting FevFormRef or entity code component. Found %s.",
								field.getClass());
						}
					}
				else
					{
					if (FevMain.getFevMain().isCentralExecution())
						Log.fatalReportExceptionThrow("Expecting a reference master form form stack component. Got type: %s",
							FevMasterFormFormStackPathComponent.getFormStackPathComponentTypeDescription(
								component.getFormStackPathComponentType()));
					else
						Log.fatal("Expecting a reference master form form stack component. Got type: %d",
							component.getFormStackPathComponentType());
					}
				}

			return finalFormContainer;
			}

	/**
	 * Evaluates this path by wrapping it in a new form-stack expression whose first argument is
	 * null.
	 */
	public FevFormStack getFormStack(FevExecutionContext executionContext)
		{
		FevFormStackExpression formStackExpression = new FevFormStackExpression(null,this);
		return formStackExpression.evaluateAndReturnFormStack(executionContext);
		}

	/**
	 * Joins the prefixes of every component except the last, each followed by an arrow. For
	 * prefixes p0, p1 and p2 the result is p0->p1->, and a single-component path gives an empty
	 * string.
	 */
	public FevString getPrefixPath(FevDBState dbState)
		{
		FevStringBuilder sb = new FevStringBuilder();

		for (int i=0;i<this.components.size()-1;i++)
			{
			FevMasterFormFormStackPathComponent component = this.components.get(i);
			FevString componentPrefix = component.getPrefixPathComponent(dbState);
			sb.append(componentPrefix);
			sb.append("->");
			}

		return sb.toFevString();
		}

	/**
	 * Builds a label from the last component's type, usually the prefix path plus a kind and a
	 * name. For example, with prefix A-> and a definition field labelled Total, type 0 gives
	 * A->Definition: Total.
	 */
	public FevString getDisplayLabel(FevParseContext parseContext)
		{
		FevDBState dbState = parseContext.getDBState();
		FevMasterFormFormStackPathComponent component =
			this.components.get(this.components.size()-1);

		FevString prefix = this.getPrefixPath(parseContext.getDBState());
		switch (component.getFormStackPathComponentType())
			{
			case 0:
				return 	prefix.concat("Definition: ").
						concat(component.getField(dbState).getDisplayLabel());
			case 1:
				return	prefix.concat("Detail lines: ").
						concat(component.getField(dbState).getDisplayLabel());
			case 2:
				// A postings location gives just the form name, with no prefix and no "Referencing
				// forms" text.
				if (component.getReferenceLocation().locationIsPostings())
					return	(new FevString("")).concat(component.getMasterForm(dbState).getFormName());
				return	prefix.concat(new FevString("Referencing forms: ")).
						concat(this.getMasterFormOfTargetFormStackMembers
							(parseContext.getDBState()).getFormName());
			case 3:
				return	(new FevString('*')).
						concat(this.getMasterFormOfTargetFormStackMembers
							(parseContext.getDBState()).getFormName());
			case 4:
				if (FevMain.getFevMain().isCentralExecution())
					Log.fatalReportExceptionThrow("Master form form stack path is only partially completed. Cannot determine "+
						"the display label of the stack.");
				else
					Log.fatal("Master form form stack path is only partially completed. Cannot determine "+
						"the display label of the stack.");
				return null;
			case 6:
				return	this.getMasterFormOfTargetFormStackMembers(parseContext.getDBState()).
							getFormName();
			case 7:
				return	this.getMasterFormOfTargetFormStackMembers(parseContext.getDBState()).
							getFormName();
			case 9:
				return	FevString.format("All %s forms other than this.",
							this.getMasterFormOfTargetFormStackMembers(parseContext.getDBState()).getFormName());
			// The member form can be null here, and that case gets its own text instead of a form
			// name.
			case 5:
				FevMasterForm masterFormOfTargetFormStackMembers =
					this.getMasterFormOfTargetFormStackMembers(dbState);
				if (masterFormOfTargetFormStackMembers == null)
					return (new FevString("Attachment List:")).concat(" no list attached");
				return (new FevString("Attachment List:")).concat
					(masterFormOfTargetFormStackMembers.getFormName());
			}

		if (FevMain.getFevMain().isCentralExecution())
			Log.fatalReportExceptionThrow("Unknown component type: %d",
				component.getFormStackPathComponentType());
		else
			Log.fatal("Unknown component type: %d",
				component.getFormStackPathComponentType());
		return null;
		}
	/**
	 * Joins each component's database-aware text, putting " + " after each one, the last included.
	 */
	public FevString getDisplayDescription(FevDBState dbState)
		{
		FevStringBuilder sb = new FevStringBuilder();

		for (int i=0;i<this.components.size();i++)
			{
			FevMasterFormFormStackPathComponent component = this.components.get(i);
			sb.append(component.toString(dbState));
			sb.append(" + ");
			}

		return sb.toFevString();
		}

	/**
	 * For a selected path with components c0 and c1 this gives MF_FS_P(SEL): c0 + c1 + ; an
	 * unknown state gets a null label from the helper.
	 */
	public String toString()
		{
		StringBuilder sb = new StringBuilder();
		sb.append(
			String.format("MF_FS_P(%s): ",
			FevMasterFormFormStackPath.getDescriptionOfMasterFormFormStackPathState(this.selectionState)));

		for (int i=0;i<this.components.size();i++)
			{
			FevMasterFormFormStackPathComponent component = this.components.get(i);
			sb.append(component);
			sb.append(" + ");
			}

		return sb.toString();
		}

	/**
	 * Same layout as toString, but each component is rendered with the given database state.
	 */
	public String toString(FevDBState dbState)
		{
		StringBuilder sb = new StringBuilder();
		sb.append(
			String.format("MF_FS_P(%s): ",
			FevMasterFormFormStackPath.getDescriptionOfMasterFormFormStackPathState(this.selectionState)));

		for (int i=0;i<this.components.size();i++)
			{
			FevMasterFormFormStackPathComponent component = this.components.get(i);
			sb.append(component.toString(dbState));
			sb.append(" + ");
			}

		return sb.toString();
		}

	}
