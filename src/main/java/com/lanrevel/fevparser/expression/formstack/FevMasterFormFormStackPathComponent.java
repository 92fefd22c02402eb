/*
 * Describes one step of a path that leads to a form stack: a form type, a step kind drawn from the
 * integer codes below, and a reference location within that form. Most queries first settle which
 * master form to use through getMasterForm, which weighs the form captured at construction against
 * a lookup by spec and database state. getField, getMasterFormOfFormStackMembers,
 * getReferencedMasterForm and getPrefixPathComponent build on that result. The path step can be
 * streamed through write and read, and equality, hashing and signatures are built from the form
 * type and the reference location.
 */
package com.lanrevel.fevparser.expression.formstack;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevMasterFormFormStackPathComponent
	extends FevObject 
	implements FevStreamable
{
	/**
	 * Step kinds. These values are written as plain ints by write and read back by read, so
	 * changing a value would change how stored components are read.
	 */
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION 		= 0 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST 		= 1 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF 	= 2 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL		= 3 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE		= 4 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST	= 5 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_ACCOUNTING_PERIOD = 6 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_FISCAL_YEAR 		= 7 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_GATHER 			= 8 ;
	public final static int FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS		= 9 ;

	/**
	 * The form captured at construction. After read it is null, and after fixMasterFormVersions it
	 * may be null, so getMasterForm then falls back to looking the form up through masterFormSpec.
	 */
	private FevMasterForm masterForm ;
	/**
	 * Holds the form type name and database state used for lookups, equality, hashing, signatures
	 * and streaming.
	 */
	private FevTypeParameterMasterFormSpec masterFormSpec ;
	private int formStackPathComponentType ;
	private FevReferenceLocation referenceLocation ;
	/**
	 * Streamed with the component but not consulted by any method here and not part of equals.
	 */
	private boolean selected ;
	
	/**
	 * Stays -1 until setComponentCategory is called. It is not part of equals or hashCode and is
	 * not streamed, so a component built by read always starts at -1.
	 */
	private int componentCategory = -1 ;
	
	/**
	 * Used only by constructMasterFormPathComponentFromInputStream, which fills the fields through
	 * read and leaves masterForm null.
	 */
	private FevMasterFormFormStackPathComponent()
	{
	}
	
	/**
	 * masterForm must be non-null here because its spec is taken from it straight away.
	 */
	public FevMasterFormFormStackPathComponent(
		FevMasterForm masterForm, 
		final int formStackPathComponentType, 
		final FevReferenceLocation referenceLocation,
		final boolean selected
	)
	{
		this.masterForm = masterForm ;
		this.masterFormSpec = masterForm.getMasterFormSpec() ;
		this.formStackPathComponentType = formStackPathComponentType ;
		this.referenceLocation = referenceLocation ;
		this.selected = selected ;
	}	
	
	/**
	 * Two components are equal when their form type name, step kind and reference location all
	 * match. The form instance, its database version, selected and componentCategory are ignored,
	 * so the same step taken against two versions of a form compares equal.
	 */
	@Override 
	public boolean equals( final Object o )
	{
		if( !( o instanceof FevMasterFormFormStackPathComponent ) ) 
		{
			return false ;
		}
		
		final FevMasterFormFormStackPathComponent comparee = (FevMasterFormFormStackPathComponent)o ;
		if( !masterFormSpec.getParameterName().equals( comparee.masterFormSpec.getParameterName() ) )
		{
			return false ;
		}
		if( formStackPathComponentType != comparee.formStackPathComponentType )
		{
			return false ;
		}
		if( !referenceLocation.equals( comparee.referenceLocation ) )
		{
			return false ;
		}
		
		return true ;
	}
	
	public int getComponentCategory()
	{
		return componentCategory ;
	}
	
	public void setComponentCategory( final int componentCategory )
	{
		this.componentCategory = componentCategory ;
	}
	
	/**
	 * Hashes the form type name joined to the text of the reference location. The step kind is
	 * left out, so components that differ only in kind share a hash while equals still tells them
	 * apart.
	 */
	@Override
	public int hashCode()
	{
		return masterFormSpec.getParameterName().concat(
			referenceLocation.toString()
		).hashCode() ;
	}
	
	/**
	 * Chooses between the stored form and the one found through the spec at dbState, keeping
	 * whichever has the higher database version. For example, stored version 5 and looked-up
	 * version 7 returns the looked-up form, while stored 7 and looked-up 5 returns the stored one.
	 * On a tie the stored form wins. If the lookup finds nothing, the stored form is returned even
	 * when it is null.
	 */
	public FevMasterForm getMasterForm(
		final FevDBState dbState
	)
	{
		FevMasterForm lookedUpMasterForm = masterFormSpec.getMasterForm( dbState ) ;
		
		if( lookedUpMasterForm == null )
		{
			// We're referencing a form that's either deleted or doesn't yet exist.
			return masterForm ;
		}
		
		// We found a master form (perhaps the then-current version of the master form,
		// or a different one (perhaps a newer version)
		if( masterForm == null )
		{
			return lookedUpMasterForm ;
		}
		
		// Both forms are present at this point, so their versions can be compared.
		if( masterForm.getDBState().getDBVersion() >= lookedUpMasterForm.getDBState().getDBVersion() )
		{
			return masterForm ;
		}

		return lookedUpMasterForm ;
	}
	
	public FevString getFormType()
	{
		return masterFormSpec.getParameterName() ;
	}
	
	public int getIndexOfReferencedField()
	{
		return referenceLocation.getFieldIndex() ;
	}
	
	public boolean locationIsWholeForm()
	{
		return referenceLocation.locationIsWholeForm() ;
	}
	
	public FevReferenceLocation getReferenceLocation()
	{
		return referenceLocation ;
	}
	
	public int getFormStackPathComponentType()
	{
		return formStackPathComponentType ;
	}
	
	// This gets the master form referenced by this master form stack path component if and only
	// if it is a reference form stack path component. 
	public FevMasterForm getReferencedMasterForm( final FevParseContext parseContext )
	{
		if( formStackPathComponentType != FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE )
		{
			Log.fatal(
				"Cannot get referenced master form from non-reference master form form stack path component. Type: %d",
				formStackPathComponentType
			) ;
		}
		
		if( referenceLocation.locationIsWholeForm() )
		{
			return masterForm ;
		}
		
		// getField resolves the form through getMasterForm, so the field comes from the newer of
		// the stored and looked-up forms.
		final FevField field = getField( parseContext.getDBState() ) ;
		
		if( field.isFormRef() )
		{
			final FevFormRef formRef = (FevFormRef)field ;
			return formRef.getMasterFormOfReferencedDataForm( parseContext.getDBState() ) ;
		}
		
		if( field.isCode() )
		{
			final FevCode codeField = (FevCode)field ;
			final ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecifications = codeField.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentSpecifications() ;
			final int subComponentIndex = getReferenceLocation().getSubComponentIndex() ;
			// The sub-component index in the reference location selects which part of the code
			// specification names the entity form.
			final FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = codeDataSubComponentSpecifications.get( subComponentIndex ) ;
			final FevString entityFormType = codeDataSubComponentSpecification.getEntityPartFormType() ;
			final ArrayList<FevMasterForm> masterForms = parseContext.getCurrentMasterForms() ;
			// The loop variable shadows the field masterForm, so the comparison is against each
			// form in the parse context, not the stored one.
			for( final FevMasterForm masterForm: masterForms )
			{
				if( masterForm.getFormType().equals( entityFormType ) )
				{
					return masterForm ; 
				}
			}
			// Reached when no current master form has the entity form type.
			Log.fatal( "Shouldn't get here" ) ;
		}
		else
		{
			Log.fatal( 
				"Unexpected field. Expecting code or form ref. Found; %s", 
				field.getClassName() 
			) ;
		}
		
		// Reached only after a fatal log, for a code field with no matching form or for a field of
		// another class.
		return null ;
	}
	
	
	/**
	 * Pins the spec to dbVersion in the current period while keeping the form type name. In tests
	 * the stored form is cleared, so getMasterForm relies only on the lookup. Otherwise the stored
	 * form is replaced with whatever the new spec resolves to, which may be null.
	 */
	public void fixMasterFormVersions(
		final long dbVersion 
	)
	{		
		masterFormSpec = new FevTypeParameterMasterFormSpec(
			masterFormSpec.getParameterName(),
			new FevDBState(
				FevCommonMain.getCommonCentralMain().getCurrentPeriodIndex(),
				dbVersion
			)
		) ;
		if( FevCommonMain.getCommonMain().isTest() )
		{
			// In the test environment the master form is left unset and looked up by version instead.
			masterForm = null ;
		}
		else
		{
			masterForm = masterFormSpec.getPossiblyNullMasterForm() ;
		}
	}
	
	/**
	 * True while the spec's database version still equals FevDBState.UNSET_DBVERSION, that is,
	 * until a version has been fixed, for example through fixMasterFormVersions.
	 */
	public boolean isVersionUnset()
	{
		return 
			masterFormSpec
			.getDBState()
			.getDBVersion() == FevDBState.UNSET_DBVERSION ;
	}
	
	/**
	 * A fieldIndex of -1 matches any field of the form type. Otherwise the referenced field index
	 * must also match. For example, with form type X, (X, -1) and (X, 4) are true for a location
	 * at field 4, and (X, 3) is false.
	 */
	public boolean isDependentOn(
		final FevString formType,
		final int fieldIndex
	)
	{
		final boolean formTypeMatches = masterFormSpec.getParameterName().equals( formType ) ;
		if( fieldIndex == -1 )
		{
			return formTypeMatches ;
		}
		return formTypeMatches && referenceLocation.getFieldIndex() == fieldIndex ;
	}	
	
	public boolean isBackwardReference()
	{
		return this.formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF ;
	}
	
	public boolean isAllButThis()
	{
		return this.formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS ;
	}	
	
	public boolean isAttachmentListFormStack()
	{
		return this.formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST ;
	}
	
	public boolean isTopLevel()
	{
		return this.formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL ;
	}
	
	public boolean isReference()
	{
		return 
			this.formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE ;
	}
	
	/**
	 * Only top-level and reference steps count as part of the path to the stack. Every other kind
	 * describes the stack at its end.
	 */
	public boolean isPartOfPathToFormStack()
	{
		return
			isTopLevel() ||
			isReference() ;
	}
	
	public boolean isDetailList()
	{
		return this.formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST ;
	}
	
	public boolean isDefinition()
	{
		return this.formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION ;
	}
	
	/**
	 * Reads the field at the reference location from the form chosen by getMasterForm.
	 */
	public FevField getField(
		final FevDBState dbState
	)
	{
		return getMasterForm( dbState ).getFieldFromMasterForm( getReferenceLocation() ) ;
	}		
	
	/**
	 * Works out which master form the members of the stack belong to, according to the step kind.
	 * Top-level, all-but-this, accounting period and fiscal year steps return the base form
	 * itself. Detail list and gather steps return the member form of the list field at the
	 * referenced index. A reference step cannot answer, because it only describes part of the
	 * path.
	 */
	public FevMasterForm getMasterFormOfFormStackMembers( final FevDBState dbState )
	{
		switch( getFormStackPathComponentType() )
		{
			case FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION:
				{
					// A definition step points at a field whose expression is itself a form stack,
					// so the answer comes recursively from that expression.
					final FevField field = getMasterForm( dbState ).getFieldFromMasterForm( getReferenceLocation() ) ;
					if( !( field instanceof FevDefinitionField ) )
					{
						Log.fatal( "Expecting FevDefinitionField. Found: %s", field.getClass() ) ;
					}
					
					final FevDefinitionField definitionField = (FevDefinitionField)field ;
					final FevExpression expression = definitionField.getDefinitionExpression() ;
					if( !( expression instanceof FevFormStackExpression ) )
					{
						Log.fatal( "Expecting FevFormStackExpression. Found: %s", expression.getClass() ) ;
					}
					final FevFormStackExpression formStackExpression = (FevFormStackExpression)expression ;
					
					return formStackExpression.getMasterFormOfFormStackMembers( dbState ) ;
				}
				
			case FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL:
				return getMasterForm( dbState ) ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE:
				{
					Log.fatal( "Master form form stack path is only partially completed. Cannot determine the target master form of the stack." ) ;
					return null ;
				}
				
			case FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST:
				{
					final FevMasterForm baseMasterForm = getMasterForm( dbState ) ;
					final int listFieldIndex = getIndexOfReferencedField() ;
					final FevField detailListIndexField = baseMasterForm.getFieldFromForm( listFieldIndex ) ;
					if( !detailListIndexField.isListField() )
					{
						Log.fatal(
							"FevMasterFormFormStackPathComponent is typed as a detail list but does not point to a list field. Field class: %s",
						  detailListIndexField.getClassName() 
						) ;
					}
					
					final FevListField listField = (FevListField)detailListIndexField ;
					return listField.getMemberMasterForm( false ) ;
				}
				
			case FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF:
				{
					// A location in the top-level form or on postings uses the base form. Any
					// other location is read as a field inside a detail list, so listIndex picks
					// the list and fieldIndex picks the form reference field within its member
					// form.
					if( getReferenceLocation().isLocationInTopLevelForm() )
					{
						return getMasterForm( dbState ) ;
					}
					
					if( getReferenceLocation().locationIsPostings() )
					{
						return getMasterForm( dbState ) ;
					}
					
					final FevField subField = getMasterForm( dbState ).getFieldFromForm( getReferenceLocation().getListIndex() ) ;
					if( !subField.isListField() )
					{
						Log.fatal( "Expecting list field. Found: %s", subField.getClassName() ) ;
					}
					final FevListField subListField = (FevListField)subField ;
					final FevMasterForm subMasterForm = subListField.getMemberMasterForm( false ) ;
					// Only checks that the target field is a form reference. The member form of
					// the list is returned, not the form the reference points at.
					if( !subMasterForm.getFieldFromForm( getReferenceLocation().getFieldIndex() ).isFormRef() )
					{
						Log.fatal( 
							"Expecting form ref field. Top MF: %s SubMF: %s ReferenceLocation: %s",
							getMasterForm( dbState ).getFormType(),
							subMasterForm.getFormType(),
							getReferenceLocation()
						) ;
					}
					return subMasterForm ;
				}
				
			case FORM_STACK_PATH_COMPONENT_TYPE_GATHER:
				{
					final FevMasterForm baseMasterForm = getMasterForm( dbState ) ;
					final int listFieldIndex = getIndexOfReferencedField() ;
					final FevField detailListIndexField = baseMasterForm.getFieldFromForm( listFieldIndex ) ;
					if( !detailListIndexField.isListField() )
					{
						Log.fatal(
							"FevMasterFormFormStackPathComponent is typed as a detail list but does not point to a list field. Field class: %s",
						  detailListIndexField.getClassName() 
						) ;
					}
					
					final FevListField listField = (FevListField)detailListIndexField ;
					return listField.getMemberMasterForm( false ) ;
				}
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS:
				{
					return getMasterForm( dbState ) ;
				}
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST:
				{
					// Attachment lists are matched by name against the pairs reported by the base
					// form. The first pair whose name equals the location's list name supplies the
					// form.
					final FevMasterForm masterForm = getMasterForm( dbState ) ;
					
					final ArrayList<FevPair<FevString,FevMasterForm>> attachmentMasterForms 
						= masterForm.getAttachmentMasterForms( 
							dbState
						) ;
					
					final FevString attachmentListName 
						= referenceLocation.getAttachmentListName() ;

					for( final FevPair<FevString,FevMasterForm> item: attachmentMasterForms )
					{
						if( item.getFirst().equals( attachmentListName ) )
						{
							return item.getSecond() ;
						}
					}
					
					// A missing list is logged as a warning rather than a fatal error, and the
					// caller receives null.
					Log.info( 
						"WARNING: Attachment list \"%s\" is not on form: %s",
						attachmentListName,
						masterForm.getFormType()
					) ;
					
					return null ;
				}
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ACCOUNTING_PERIOD:
				return getMasterForm( dbState ) ;			
				
			case FORM_STACK_PATH_COMPONENT_TYPE_FISCAL_YEAR:
				return getMasterForm( dbState ) ;	
				
			default:
				Log.fatal( 
					"Unknown component type: %d", 
					getFormStackPathComponentType() 
				) ;
				return null ;
		}			
	}
	
	/**
	 * Joins form type, numeric step kind and location signature with FevChar.CARET. For a
	 * top-level step on form type X this gives X, the caret, 3, the caret, then the location
	 * signature. The selected flag and category play no part in it.
	 */
	public FevString getSignature()
	{
		return
			this.getFormType()
			.concat( FevChar.CARET )
			.concat( new FevString( this.formStackPathComponentType ) )
			.concat( FevChar.CARET )
			.concat( referenceLocation.getSignature() ) ;
	}
	
	/**
	 * The stream layout is: marker 12010, spec, reference location, selected, step kind as int,
	 * marker 12011. read must consume the fields in this same order. The stored form and
	 * componentCategory are not written.
	 */
	@Override
	public void write( final FevOutputStream out ) throws FevStreamException
	{
		out.writeMarker( (short)12010 ) ;
		
		masterFormSpec.writeData( out ) ;
		referenceLocation.write( out ) ;
		out.writeBoolean( selected ) ;
		
		out.writeInt( this.formStackPathComponentType ) ;
		
		out.writeMarker( (short)12011 ) ;
	}
	
	/**
	 * Mirrors write field for field. masterForm is not restored, so later lookups go through the
	 * spec that was read.
	 */
	@Override
	public void read( final FevInputStream in ) throws FevStreamException
	{
		in.readMarker( (short)12010 ) ;
		
		masterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream( in ) ;
		referenceLocation = FevReferenceLocation.constructFevReferenceLocationFromInputStream( in ) ;
		selected = in.readBoolean() ;
		
		this.formStackPathComponentType = in.readInt() ;
		
		in.readMarker( (short)12011 ) ;
	}
	
	/**
	 * Builds an empty instance and fills it from the stream. The result has no stored form and a
	 * category of -1.
	 */
	public static FevMasterFormFormStackPathComponent constructMasterFormPathComponentFromInputStream(
		final FevInputStream in
	) throws FevStreamException
	{
		final FevMasterFormFormStackPathComponent masterFormPathComponent = new FevMasterFormFormStackPathComponent() ;
		masterFormPathComponent.read( in ) ;
		return masterFormPathComponent ;
	}
	
	/**
	 * Returns the constant name for a step kind. Unknown values log a fatal error and yield null.
	 */
	public static String getFormStackPathComponentTypeDescription(
		final int formStackPathComponentType
	)
	{
		switch( formStackPathComponentType )
		{
			case FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION:
				return "FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST:
				return "FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST" ;
			
			case FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF:
				return "FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL:
				return "FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE:
				return "FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST:
				return "FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ACCOUNTING_PERIOD:
				return "FORM_STACK_PATH_COMPONENT_TYPE_ACCOUNTING_PERIOD" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_FISCAL_YEAR:
				return "FORM_STACK_PATH_COMPONENT_TYPE_FISCAL_YEAR" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_GATHER:
				return "FORM_STACK_PATH_COMPONENT_TYPE_GATHER" ;

			case FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS:
				return "FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS" ;
				

			default:
				Log.fatal(
					"Unknown form stack path component type: %d", 
					formStackPathComponentType
				) ;
				return null ;
		}
	}
	
	/**
	 * Short codes for debug output. Both toString methods place the code inside " (…)" at the
	 * start of their result.
	 */
	private static String getDebugDescriptionOfMasterFormFormStackPathComponentType(
		final int componentState
	)
	{
		switch( componentState )
		{
			case FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION:
				return "DEFN" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST:
				return "LIST" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF:
				return "BACK" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL:
				return "TOPLL" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE:
				return "REFF" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST:
				return "ATTC" ;
			
			case FORM_STACK_PATH_COMPONENT_TYPE_ACCOUNTING_PERIOD:
				return "APER" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_FISCAL_YEAR:
				return "FISY" ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_GATHER:
				return "GATH" ;			
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS:
				return "OTHER" ;
				
			default:
				Log.fatal( 
					"Unknown master form stack path component type: %d", 
					componentState
				) ;
				return null ;
		}
	}	
	
	/**
	 * Text for this step in a path prefix. A reference step gives the name of the form it leads
	 * to, and "Whole Form" when the location resolves to no field. A top-level step gives its own
	 * form name. Every other kind gives an empty string.
	 */
	public FevString getPrefixPathComponent(
		final FevDBState dbState
	)
	{
		// Resolved up front even though only the top-level branch uses it.
		final FevMasterForm masterForm = getMasterForm( dbState ) ;
		
		if( formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE )
		{
			final FevField field = getField( dbState ) ;
			if( field == null )
			{
				return new FevString( "Whole Form" ) ;
			}
			
			if( field instanceof FevFormRef )
			{
				final FevFormRef formRef = (FevFormRef)field ;
				return formRef.getFormNameOfReferencedDataEntryForm() ;
			}
			else if( field.isCode() )
			{
				final FevCode code = (FevCode)field ;
				final FevReferenceLocation referenceLocation = getReferenceLocation() ;
				final int subComponentIndex = referenceLocation.getSubComponentIndex() ;
				// For a code field, the sub-component index picks the part of the code that must
				// refer to an entity. That part's master form supplies the name.
				final FevCodeDataSubComponentSpecification codeDataSubComponentSpecification
					= code.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentSpecifications().get( subComponentIndex ) ;
				if( !codeDataSubComponentSpecification.isEntityReferenceSubComponent() )
				{
					Log.fatal( 
						"Expecting entity code part. Found part %s with type %d",
						codeDataSubComponentSpecification.getSubComponentLabel(),
						codeDataSubComponentSpecification.getSubComponentType()
					) ;
				}
				return codeDataSubComponentSpecification.getMasterForm().getFormName() ;
			}
			else
			{
				Log.fatal( "Expecting FevFormRef or FevCode. Found: %s", field.getClassName() ) ;
				return null ;
			}
		}
		else if( formStackPathComponentType == FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL )
		{
			return masterForm.getFormName() ;
		}
		else
		{
			return FevString.EMPTY ;
		}
	}
		
	/**
	 * Builds text from stored state only, without lookups. Only top-level, attachment list and
	 * all-but-this steps add detail after the code. For example, a top-level step on form type X
	 * gives " (TOPLL)Top: X", with no space after the parenthesis.
	 */
	@Override 
	public String toString()
	{
		final StringBuilder sb = new StringBuilder() ;
		sb.append( 
			String.format( 
				" (%s)",
				getDebugDescriptionOfMasterFormFormStackPathComponentType(
					formStackPathComponentType
				)
			)
		) ;
		
		switch( formStackPathComponentType )
		{
			case FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION:
				{
					sb.append( 
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL:
				{
					sb.append(
						String.format(
							"Top: %s",
							masterFormSpec.getParameterName()
						)
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST:
				{
					sb.append(
						String.format(
							"List: %s",
							referenceLocation.getAttachmentListName()
						)
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ACCOUNTING_PERIOD:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_FISCAL_YEAR:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_GATHER:
				{
					sb.append(
						""
					) ;
				}
				break ;

			case FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS:
				{
					sb.append(
						String.format(
							"Others: %s",
							masterFormSpec.getParameterName()
						)
					) ;
				}
				break ;
				
			default:
				Log.fatal( 
					"Unknown master form stack path component type: %d", 
					formStackPathComponentType
				) ;
				return null ;
		}
		
		return sb.toString() ;
	}
	
	/**
	 * Like toString, except that the definition and backward reference steps resolve data at
	 * dbState. A definition step adds the label of the referenced field in parentheses, and a
	 * backward reference step adds the name of the stack's member form. These lookups can reach
	 * the fatal paths of getField and getMasterFormOfFormStackMembers.
	 */
	public String toString( final FevDBState dbState )
	{
		final StringBuilder sb = new StringBuilder() ;
		sb.append( 
			String.format( 
				" (%s)",
				getDebugDescriptionOfMasterFormFormStackPathComponentType(
					formStackPathComponentType
				)
			)
		) ;
		
		switch( formStackPathComponentType )
		{
			case FORM_STACK_PATH_COMPONENT_TYPE_DEFINITION:
				{
					final FevField field = getField( dbState ) ;
					sb.append( FevString.format( "(%s)", field.getLabel() ) ) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_DETAIL_LIST:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_BACKWARD_REF:
				{
					// Resolves the member form through the backward reference rules, which for a
					// location inside a list returns the list's member form, not the base form.
					final FevMasterForm masterForm = getMasterFormOfFormStackMembers( dbState ) ;
					sb.append( FevString.format( "(%s)", masterForm.getFormName() ) ) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_TOP_LEVEL:
				{
					sb.append(
						String.format(
							"Top: %s",
							masterFormSpec.getParameterName()
						)
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_REFERENCE:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ATTACHMENT_LIST:
				{
					sb.append(
						String.format(
							"List: %s",
							referenceLocation.getAttachmentListName()
						)
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_ACCOUNTING_PERIOD:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_FISCAL_YEAR:
				{
					sb.append(
						""
					) ;
				}
				break ;
				
			case FORM_STACK_PATH_COMPONENT_TYPE_GATHER:
				{
					sb.append(
						""
					) ;
				}
				break ;

			case FORM_STACK_PATH_COMPONENT_TYPE_ALL_BUT_THIS:
				{
					sb.append(
						String.format(
							"Others: %s",
							masterFormSpec.getParameterName()
						)
					) ;
				}
				break ;
				
			default:
				Log.fatal( 
					"Unknown master form stack path component type: %d", 
					formStackPathComponentType
				) ;
				return null ;
		}
		
		return sb.toString() ;
	}
}
