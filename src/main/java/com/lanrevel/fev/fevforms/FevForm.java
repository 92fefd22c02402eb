/*
 * Abstract base for a form: an ordered list of fields, plus a per-instance property bag that holds
 * edit state, editing messages and named values. A field's position in the list is its index, and
 * every lookup builds on that. Lookups go by label, by index, or by a field path whose first node
 * picks a field here and whose remaining nodes are resolved by that field. Label searches can also
 * recurse into forms reached through referencing fields. Serialization writes each persisted field
 * between markers, then the form edit state and the instance properties, and reading must consume
 * them in that same order.
 */
package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.FevAncillaryData;
import com.lanrevel.fev.ancillary.FevFormAncillaryData;
import com.lanrevel.fev.editor.FevFormEditState;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class FevForm extends FevFormElement {

   public static final int      MAX_NUMBER_FIELDS_IN_FORM            = 700;

   public static final int      MAX_NUMBER_DATA_ENTRY_FIELDS_IN_FORM = 300;

   public static final int      UNSET_FIELD_INDEX                    = -1;

   /**
    * This is the primary method for allocating Forms.
    */
   public static FevForm constructFormFromType( FevType type ) {
      // Only a type whose parameter handle equals 1000 may build a form here, because the
      // parameter is then cast to a master form spec.
      if ( type.getTypeParameter().getParameterHandle() != 1000 ) {
         Log.fatal( "Type of form must have a master form spec as its type parameter" );
      }

      FevTypeParameterMasterFormSpec fevTypeParameterMasterFormSpec = (FevTypeParameterMasterFormSpec) type
            .getTypeParameter();
      FevMasterForm masterForm = null;

      // The master form is resolved only on the local execution branch. That master form then
      // allocates the new top-level instance returned below.
      if ( FevMain.getFevMain().isLocalExecution() ) {
         masterForm = FevLocalMain.getLocalMain().getMasterForm( fevTypeParameterMasterFormSpec );
      } else {
         Log.fatal( "Unknown execution type" );

      }

      return masterForm.getNewTopLevelForm();
   }

   /* Main field list */
   protected ArrayList<FevField> fieldList = new ArrayList<>();

   private FevComplexProperty    formInstanceProperties;

   private FevFormEditState      formEditState;

   private FevFormAncillaryData  formAncillaryData;

   public FevFormAncillaryData getFormAncillaryData() {
      return this.formAncillaryData;
   }

   @Override
   public FevAncillaryData getAncillaryData() {
      return getFormAncillaryData();
   }

   public void setFormAncillaryData( FevFormAncillaryData formAncillaryData ) {
      this.formAncillaryData = formAncillaryData;
   }

   @Override
   public FevTyped copy() {
      Log.fatal( "Not implmented" );
      return null;
   }

   @Override
   public FevForm getContainingFevForm() {
      // A form is its own containing form but has no strictly containing one at this level; the
      // path from this form to itself is the empty path built in getFieldPath.
      return this;
   }

   @Override
   public FevForm getStrictlyContainingFevForm() {
      return null;
   }

   @Override
   public abstract FevDBState getDBState();

   public boolean isTopLevel() {
      // Returns true here; subclasses return false when the form is not a top-level form.
      return true; // only override if necessary
   }

   public abstract int getMasterFormKind();

   protected void storeDefaultProperties() {
   }

   @Override
   public FevDimension getAncillarySize() {
      return getFormAncillaryData().getSize();
   }

   @Override
   public FevFieldPath getFieldPath() {
      return new FevFieldPath();
   }

   /**
    * Compares labels with equals and returns the first match, voided fields included. When nothing
    * matches it returns -1, which equals UNSET_FIELD_INDEX.
    */
   public int getFieldIndex( FevString fieldLabel ) {
      for ( int i = 0; i < fieldList.size(); i++ ) {
         FevField field = fieldList.get( i );
         if ( field.getLabel().equals( fieldLabel ) ) {
            return i;
         }
      }
      return -1;
   }

   public abstract FevString getFormType();

   public FevString getPanelID() {
      // Builds an ID from the form type and code, so type T with code 7 gives "Form:T:7".
      return new FevString( "Form:" + getFormType() + ":" + getFormCode() );
   }

   public FevString getLabelOfFirstFocusField() {
      // The first-focus index lives in the ancillary data, not in the instance edit state. An
      // unset value is reported before the list lookup.
      int firstFieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();
      if ( firstFieldIndex == UNSET_FIELD_INDEX ) {
         Log.fatal( "Attempt to get first field index that is not set" );
      }
      return fieldList.get( firstFieldIndex ).getLabel();
   }

   public int getFirstFocusFieldIndex() {
      return getFormAncillaryData().getFirstFocusFieldIndex();
   }

   public void setFirstFocus( FevField fevField ) {
      FevString firstLabel = fevField.getLabel();
      // Resolves the field to its position by label. A label absent from this form stores -1,
      // which reads back as UNSET_FIELD_INDEX.
      int index = getFieldIndex( firstLabel );
      getFormAncillaryData().setFirstFocusFieldIndex( index );
   }

   public Iterator<FevField> fieldIterator() {
      return fieldList.iterator();
   }

   public ArrayList<FevField> getFieldList() {
      // Returns the live list, not a copy, so callers that change it change this form's field
      // indices.
      return fieldList;
   }

   public void setFieldList( ArrayList<FevField> fieldList ) {
      // Replaces the list by reference, so the caller and this form share it afterwards.
      this.fieldList = fieldList;
   }

   public Iterator<FevField> getFieldIterator() {
      return fieldList.iterator();
   }

   public int getNumberFields() {
      return fieldList.size();
   }

   public int getNumberDataEntryFields() {
      int numberDataFields = 0;
      for ( FevField field : fieldList ) {
         // Both data entry fields and list fields count; for fields [data entry, list, static
         // label] the result is 2.
         if ( !field.isDataEntryField() && !field.isListField() ) {
            continue;
         }
         numberDataFields++;
      }
      return numberDataFields;
   }

   public void addFieldReferenceToForm( FevField field ) {
      // Appends, so the new field's index equals the list size before the call.
      fieldList.add( field );
   }

   public void replaceFieldReferencInForm( int fieldIndex, FevField field ) {
      fieldList.set( fieldIndex, field );
   }

   @Override
   public FevField getField( FevFieldPath path ) {
      // The first node selects a field of this form, and pop yields the rest of the path. For path
      // [2,0,4], field 2 is taken and asked for [0,4]. A one-node path ends at the field itself.
      int index = path.getNodeIndex( 0 );
      if ( index < 0 || index >= fieldList.size() ) {
         Log.fatal( "Invalid field index in path: %d for form %s", index, this );
      }

      FevField fevField = fieldList.get( index );
      FevFieldPath next = path.pop();
      if ( next.length() == 0 ) {
         return fevField;
      } else {
         return fevField.getField( next );
      }
   }

   @Override
   public FevForm getForm( FevFieldPath path ) {
      int index = path.getNodeIndex( 0 );
      if ( index < 0 || index >= fieldList.size() ) {
         Log.fatal( "Invalid field index in path: %d for form %s", index, this );
      }

      FevField fevField = fieldList.get( index );
      FevFieldPath next = path.pop();
      // A path naming a form must go past the field, because only a field holding forms, such as a
      // list, can resolve the remaining nodes to a form.
      if ( next.length() == 0 ) {
         Log.fatal( "GetForm failed as the path terminated on a field" );
         return null;
      } else {
         return fevField.getForm( next );
      }
   }

   public FevDataEntrySubForm getSubForm( FevFieldPath path ) {
      int index = path.getNodeIndex( 0 );
      if ( index < 0 || index >= fieldList.size() ) {
         Log.fatal( "Invalid field index in path: %d for form %s", index, this );
      }

      FevField fevField = fieldList.get( index );
      // The first node must name a list field, since only its member sub-forms can be reached by
      // the rest of the path.
      if ( fevField instanceof FevListField == false ) {
         Log.fatal( "Attempt to get sub from from no list field. Field is: %s", fevField.getClass() );
      }

      FevListField listField = (FevListField) fevField;
      FevFieldPath next = path.pop();
      if ( next.length() == 0 ) {
         Log.fatal( "GetSubForm failed as the path terminated on a field" );
         return null;
      } else {
         return listField.getSubForm( next );
      }
   }

   public FevField getField( FevString inFieldName, FevDBState dbState ) {
      FevField fevField = null;
      // Looks locally first, then through referenced forms. A name found nowhere is reported, so
      // this variant is for names that must exist.
      fevField = getFieldFromCRHierarchy( inFieldName, dbState );
      if ( fevField != null ) {
         return fevField;
      }
      if ( fevField == null ) {
         Log.fatal( "Field name passed to evaluateToField \"" + inFieldName
               + "\" is not the name of a field in this FevForm. Form type: " + getFormType() );
      }

      return fevField;
   }

   public FevField getFieldFromCRHierarchy( FevString fieldName, FevDBState dbState ) {
      FevField result = null;
      // A local hit wins over any field of the same name reachable through references. Because the
      // local lookup maps a voided match to null, a voided local field lets the search fall
      // through to referenced forms.
      result = getPossiblyNullFieldFromForm( fieldName );
      if ( result != null ) {
         return result;
      }

      result = searchReferencesForField( fieldName, dbState );
      return result;
   }

   public FevField getPossiblyNullRawFieldFromForm( FevString fieldName ) {
      Iterator<FevField> it = fieldList.iterator();
      FevField fevField;
      while ( it.hasNext() ) {
         fevField = it.next();

         // Uses matchesLabel rather than label equality, and returns voided fields as they are.
         if ( fevField.matchesLabel( fieldName ) ) {
            return fevField;
         }
      }
      return null;
   }

   public FevField getRawFieldFromForm( FevString fieldName ) {
      FevField field = getPossiblyNullRawFieldFromForm( fieldName );
      if ( field == null ) {
         Log.fatal( "Field not found in form: %s", fieldName );
      }
      return field;
   }

   public FevField getPossiblyNullFieldFromForm( FevString fieldName ) {
      Iterator<FevField> it = fieldList.iterator();
      FevField fevField;
      while ( it.hasNext() ) {
         fevField = it.next();

         if ( fevField.getLabel().equals( fieldName ) ) {
            // Stops at the first label match even if it is voided and returns null then, so a
            // later field with the same label is not considered.
            return fevField.isVoided() ? null : fevField;

         }
      }
      return null;
   }

   public FevField getPossiblyNullFieldFromFormForImporting( FevString fieldName ) {
      Iterator<FevField> it = fieldList.iterator();
      FevField fevField;
      while ( it.hasNext() ) {
         fevField = it.next();
         // Uses humanEquals for the label comparison instead of equals; otherwise it behaves like
         // getPossiblyNullFieldFromForm, including the null for a voided match.
         if ( fevField.getLabel().humanEquals( fieldName ) ) {
            return fevField.isVoided() ? null : fevField;
         }
      }
      return null;
   }

   public FevField getPossiblyNullOrVoidedFieldFromForm( FevString fieldName ) {
      Iterator<FevField> it = fieldList.iterator();
      FevField fevField;
      while ( it.hasNext() ) {
         fevField = it.next();

         // Same matching as getPossiblyNullRawFieldFromForm: matchesLabel, with voided fields
         // kept.
         if ( fevField.matchesLabel( fieldName ) ) {
            return fevField;

         }
      }
      return null;
   }

   public boolean doesFieldIndexExist( int index ) {
      return 0 <= index && index < fieldList.size();
   }

   public FevField getFieldFromForm( int index ) {
      if ( index < 0 || index >= fieldList.size() ) {
         // Out-of-range indices go through the database-error path, unlike the other lookups here,
         // which use Log.fatal.
         Log.fatalDBErrorThrow( "Field index out of bounds [0,%d]. %d in form: %s", fieldList.size(), index,
               getFormType() );
      }

      return fieldList.get( index );
   }

   public FevFormRef getFormRefInForm( FevReferenceLocation referenceLocation ) {
      // The reference location records only a field index in this form. The field at that index
      // must be a form reference.
      int fieldIndex = referenceLocation.getFieldIndex();
      FevField field = getFieldFromForm( fieldIndex );
      if ( field instanceof FevFormRef == false ) {
         Log.fatal( "Expecting FevFormRef. Found: %s", field.getClassName() );
      }

      return (FevFormRef) field;
   }

   public FevField getFieldFromForm( FevString fieldName ) {
      FevField fevField = getPossiblyNullFieldFromForm( fieldName );
      if ( fevField == null ) {
         Log.fatal( "Can't find field " + "\"" + fieldName + "\"" + " in form : " + getFormType() );
      }

      return fevField;
   }

   public FevField getFieldFromFormForImporting( FevString fieldName ) {
      FevField fevField = getPossiblyNullFieldFromFormForImporting( fieldName );
      if ( fevField == null ) {
         Log.fatal( "Can't find field " + "\"" + fieldName + "\"" + " in form : " + getFormType() );
      }

      return fevField;
   }

   public FevField getPossiblyVoidedFieldFromForm( FevString fieldName ) {
      FevField fevField = getPossiblyNullOrVoidedFieldFromForm( fieldName );
      if ( fevField == null ) {
         Log.fatal( "Can't find field " + "\"" + fieldName + "\"" + " in form : " + getFormType() );
      }

      return fevField;
   }

   public FevString getFieldLabelFromForm( int fieldIndex ) {
      // UNSET_FIELD_INDEX maps to the empty string, so an unset first-focus or current-focus index
      // gives an empty label instead of a list lookup.
      if ( fieldIndex == UNSET_FIELD_INDEX ) {
         return FevString.EMPTY;
      }
      return fieldList.get( fieldIndex ).getLabel();
   }

   public int getIndexOfFieldFromForm( FevString fieldName ) {
      int index = getPossiblyInvalidIndexOfFieldFromForm( fieldName );
      if ( index == UNSET_FIELD_INDEX ) {
         Log.fatal( "Can't find field " + "\"" + fieldName + "\"" + " in form : " + getFormType() );
      }

      return index;
   }

   public int getPossiblyInvalidIndexOfFieldFromForm( FevString fieldName ) {
      FevField fevField;
      for ( int i = 0; i < fieldList.size(); i++ ) {
         fevField = fieldList.get( i );

         // Exact label equality, voided fields included; same result as getFieldIndex.
         if ( fevField.getLabel().equals( fieldName ) ) {
            return i;
         }
      }
      return UNSET_FIELD_INDEX;
   }

   public boolean isFieldOnForm( FevField field ) {
      Iterator<FevField> it = fieldList.iterator();

      while ( it.hasNext() ) {
         FevField formField = it.next();
         // Identity is by field ID, not label, so two fields with the same label but different IDs
         // are treated as different.
         if ( formField.getFieldID() == field.getFieldID() ) {
            return true;
         }
      }

      return false;
   }

   protected FevField searchReferencesForField( FevString fieldName, FevDBState dbState ) {
      // Hook for subclasses to widen the reference search; here it searches only this form's own
      // referencing fields.
      return searchReferencesInThisFormForField( fieldName, dbState );
   }

   protected FevField searchReferencesInThisFormForField( FevString fieldName, FevDBState dbState ) {
      Iterator<FevField> it = fieldList.iterator();
      FevField result = null;
      FevField fevField;
      while ( it.hasNext() ) {
         fevField = it.next();
         // Every referencing field is cast to FevFormRef. Fields whose referenced form is not
         // resolved are skipped.
         if ( !fevField.isReferencingField() ) {
            continue;
         }
         FevFormRef ref = (FevFormRef) fevField;
         FevForm referencedForm = ref.getPossiblyNullReferencedForm();
         if ( referencedForm == null ) {
            continue;
         }
         // Recurses through getFieldFromCRHierarchy, so the search is depth-first. Referenced
         // forms are tried in field order, and a field local to a referenced form is found before
         // anything that form references in turn.
         result = referencedForm.getFieldFromCRHierarchy( fieldName, dbState );
         if ( result != null ) {
            break;
         }
      }
      return result;
   }

   public FevChoice getChoiceFieldContainingChoiceName( FevString choiceNameIn, FevDBState dbState ) {

      Iterator<FevField> it = fieldList.iterator();
      FevField fevField;

      while ( it.hasNext() ) {
         fevField = it.next();
         // Returns the first choice field that lists the given choice name, or null when no choice
         // field has it.
         if ( fevField.isChoice() ) {
            FevChoice choiceField = (FevChoice) fevField;
            if ( choiceField.isChoice( choiceNameIn ) ) {
               return choiceField;
            }
         }
      }
      return null;
   }

   // This function searches the form for the field, which is a
   // List Field containing lists of the given form type. The
   // first match is the only possible match
   public FevFieldPath getPathToList( FevString formType ) {
      boolean found = false;
      FevFieldPath fieldPath = new FevFieldPath();
      // count is raised only after the test and break, so it equals the matching field's position.
      // A list of the requested member type at position 2 yields the path [2].
      int count = 0;
      for ( FevField fevField : fieldList ) {
         if ( fevField.isInstanceOfListField() ) {
            FevListField list = (FevListField) fevField;
            if ( list.getMemberFormType().equals( formType ) ) {
               fieldPath = fieldPath.addNode( count );
               found = true;
               break;
            }
         }
         count++;
      }
      // Returns null rather than an empty path when no list matches, because an empty path would
      // name the form itself.
      if ( found == false ) {
         return null;
      }

      return fieldPath;
   }

   public FevFieldPath getPathToSubForm( FevForm subForm ) {
      FevFieldPath fieldPath = new FevFieldPath();
      for ( int fieldIndex = 0; fieldIndex < getNumberFields(); fieldIndex++ ) {
         FevField fevField = fieldList.get( fieldIndex );
         if ( fevField.isInstanceOfListField() ) {
            FevListField list = (FevListField) fevField;
            // Only the list field whose index equals the sub-form's parent list index is asked.
            // The sub-form is cast to FevDataEntrySubForm, so only data entry sub-forms are
            // accepted.
            if ( ((FevDataEntrySubForm) subForm).getParentListField().getIndexInForm() == fieldIndex ) {
               fieldPath = list.getPathToSubForm( subForm );
               if ( fieldPath != null ) {
                  FevFieldPath returnedFieldPath = new FevFieldPath();
                  // Prefixes the list's own index to the path the list returned, so a parent list
                  // at 3 returning [5] gives [3,5].
                  returnedFieldPath = returnedFieldPath.addNode( fieldIndex );
                  returnedFieldPath = returnedFieldPath.append( fieldPath );
                  return returnedFieldPath;

               }
            }
         }
      }

      return null;
   }

   public FevListField getListFromMemberFormType( FevString memberFormType ) {
      FevFieldPath fieldPath = getPathToList( memberFormType );
      if ( fieldPath == null ) {
         Log.fatal( "List of form types not found.  Member form type: " + memberFormType + " in form " + getFormType()
               + " " + getFormCode() );
      }

      // The path from getPathToList has a single node, so getField returns the list field itself.
      return (FevListField) getField( fieldPath );
   }

   // Other methods
   @Override
   public void writeSpecializedData( FevOutputStream out ) throws FevStreamException {
      try {
         // Marker 2450 opens the form block and 2451 closes it. Each persisted field is wrapped in
         // 2320 and 2321, and readSpecializedData expects exactly this layout.
         out.writeMarker( (short) 2450 );
         FevField fevField;
         Iterator<FevField> it = fieldList.iterator();
         while ( it.hasNext() ) {
            fevField = it.next();
            // Fields that persist only with the master form are left out here, and
            // readSpecializedData skips the same fields, so both sides walk the same sequence.
            if ( fevField.isOnlyPersistWithMasterForm() ) {
               continue;
            }
            out.writeMarker( (short) 2320 );
            // The order of data, then field edit state, then instance properties must match the
            // read order in readSpecializedData.
            fevField.writeData( out );
            fevField.writeFieldEditState( out );
            fevField.writeFieldInstanceProperties( out );
            out.writeMarker( (short) 2321 );
         }
         writeFormEditState( out );
         writeFormInstanceProperties( out );
         out.writeMarker( (short) 2451 );
      } catch ( FevStreamException e ) {
         Log.fatal( e, "Error writing to output stream" );
      }
   }

   @Override
   public void readSpecializedData( FevInputStream in ) throws FevStreamException {
      FevField fevField = null;
      try {
         in.readMarker( (short) 2450 );

         Iterator<FevField> it = fieldList.iterator();
         while ( it.hasNext() ) {
            fevField = it.next();
            // This block only logs multi-line text fields that persist only with the master form,
            // on forms whose master form kind is not 4 and whose master form is neither special
            // nor system. It does not change what is read.
            if ( fevField.isMultiLineText() ) {
               if ( fevField.isOnlyPersistWithMasterForm() && getMasterFormKind() != 4
                     && !fevField.getMasterForm().isSpecialMasterForm()
                     && !fevField.getMasterForm().isSystemMasterForm() ) {
                  Log.info( "Field : %s in %s Data entry allowed: %s Only on MF: %s", fevField.getLabel(),
                        getFormType(), fevField.isDataEntryAllowed(), fevField.getAncillaryData()
                              .actualisOnlyPersistsWithMasterForm() );

               }
            }
            if ( fevField.isOnlyPersistWithMasterForm() ) {
               continue;
            }
            // Besides a field-start marker, this accepts the markers that begin the form edit
            // state or the instance properties. Meeting one of them means the stream holds fewer
            // field blocks than the form has fields.
            short marker = in.readMarker( (short) 2320, (short) 2264, (short) 2266, (short) 2225 );
            if ( marker == 2264 || marker == 2266 || marker == 2225 ) {
               // The stream holds fewer fields than the form: the remaining fields are new
               in.putBackMarker();
               // The field that met the marker is flagged new, and every remaining persisted field
               // gets only its after-input processing, with no data read for it.
               fevField.setNewField( true );
               fevField.doAfterInputProcessing();
               while ( it.hasNext() ) {
                  fevField = it.next();
                  if ( fevField.isOnlyPersistWithMasterForm() ) {
                     continue;
                  }
                  fevField.doAfterInputProcessing();
               }
               break;
            }
            fevField.readData( in );
            fevField.readFieldEditState( in );
            fevField.readFieldInstanceProperties( in );
            in.readMarker( (short) 2321 );
            // Each field finishes its input processing only after its whole block, closing marker
            // included, has been consumed.
            fevField.doAfterInputProcessing();
         }
         // The form edit state block is optional, because writeFormEditState emits it only when an
         // edit state object is held. readFormEditState then reads the marker itself.
         if ( in.testMarker( (short) 2225 ) ) {
            readFormEditState( in );
         }
         // Either instance-property marker leads to readFormInstanceProperties, which reads the
         // marker itself and handles both the present and the absent case.
         if ( in.testMarker( (short) 2264, (short) 2266 ) ) {
            readFormInstanceProperties( in );
         }
         in.readMarker( (short) 2451 );
      } catch ( FevStreamException e ) {
         Log.fatal( e, "error reading from input stream" );
      }
   }

   public FevComplexProperty getFormInstanceProperties() {
      return formInstanceProperties;
   }

   public FevComplexProperty getOrCreateFormInstanceProperties() {
      // Creates an empty property bag on first use. Callers that write edit state, messages or
      // named values go through here so that they never write into null.
      if ( formInstanceProperties == null ) {
         setFormInstanceProperties( new FevComplexProperty() );
      }
      return formInstanceProperties;
   }

   public void setFormInstanceProperties( FevComplexProperty formInstanceProperties ) {
      this.formInstanceProperties = formInstanceProperties;
   }

   public int getCurrentFocusIndex() {
      return getFormEditState().getCurrentFocusFieldIndex();
   }

   public void setCurrentFocusIndex( int currentFocusIndex ) {
      FevFormEditState formEditState = getFormEditState();
      // The state read from the property is written back by storeFormEditState. Without that step
      // the stored property keeps the old focus index, since getFormEditState rebuilds from the
      // property on each call.
      formEditState = formEditState.updateCurrentFocusFieldIndex( currentFocusIndex );
      storeFormEditState( formEditState );
   }

   public FevFormEditState getFormEditState() {

      // Makes sure the property bag exists before checking it for a stored edit state.
      getOrCreateFormInstanceProperties();
      if ( FevFormEditState.isFormEditStateStoredInProperty( getFormInstanceProperties() ) ) {
         return FevFormEditState.constructFevFormEditStateFromProperty( this );
      } else {
         // When no edit state is stored yet, the default is written into the properties, so the
         // first call has the side effect of persisting a default state.
         FevFormEditState defaultFormEditState = getDefaultFormEditState();
         storeFormEditState( defaultFormEditState );
         return defaultFormEditState;
      }
   }

   protected FevFormEditState getDefaultFormEditState() {
      FevFormEditState formEditState;
      formEditState = new FevFormEditState();
      return formEditState;
   }

   public void storeFormEditState( FevFormEditState formEditState ) {
      // The edit state lives inside the form's instance properties, not in the formEditState
      // field.
      formEditState.writeToProperty( this );
   }

   @Override
   public FevEditingMessages getEditingMessagesFromInstanceProperties() {

      return FevEditingMessages.decodeFromComplexProperty( formInstanceProperties );
   }

   public void clearEditingMessages() {
      FevEditingMessages.clearEditingMessagesFromComplexProperty( formInstanceProperties );
   }

   private void replaceEditingMessagesIntoInstanceProperties( FevEditingMessages editingMessages ) {
      // A message set without errors writes nothing, so existing encoded messages stay in place in
      // that case.
      if ( editingMessages.hasError() ) {
         FevComplexProperty fieldInstanceProperties = getOrCreateFormInstanceProperties();
         editingMessages.replaceEncodedEditingMessagesToComplexProperty( fieldInstanceProperties );
      }
   }

   public void clearEditingMessage( String editingMessageID ) {

      FevEditingMessages editingMessages = getEditingMessagesFromInstanceProperties();

      FevEditingMessages editingMessagesWithMessageRemoved = editingMessages
            .getCopyWithMessageRemoved( editingMessageID );
      // If removing the message leaves errors, the remaining set replaces the stored encoding;
      // otherwise all stored messages are cleared.
      if ( editingMessagesWithMessageRemoved.hasError() ) {
         replaceEditingMessagesIntoInstanceProperties( editingMessagesWithMessageRemoved );
      } else {

         clearEditingMessages();
      }
   }

   @Override
   public void putEditingMessagesIntoInstanceProperties( FevEditingMessages editingMessages ) {
      // Adds to any messages already encoded rather than replacing them, and does nothing when the
      // set has no error.
      if ( editingMessages.hasError() ) {
         FevComplexProperty formInstanceProperties = getOrCreateFormInstanceProperties();
         editingMessages.addEncodedEditingMessagesToComplexProperty( formInstanceProperties );
      }
   }

   public void replaceOrAddEditingMessagesIntoInstanceProperties( FevEditingMessages editingMessages ) {
      if ( editingMessages.hasError() ) {
         FevComplexProperty formInstanceProperties = getOrCreateFormInstanceProperties();
         FevEditingMessages existingEditingMessages = getEditingMessagesFromInstanceProperties();
         // Merges the new messages into those already stored, then replaces the whole encoding
         // with the merged set.
         FevEditingMessages updatedEditingMessages = existingEditingMessages.addOrReplaceEditingMessages( editingMessages );

         updatedEditingMessages.replaceEncodedEditingMessagesToComplexProperty( formInstanceProperties );
      }
   }

   public void setErrorMessageAgainstForm( FevEditingMessage editingMessage ) {
      FevEditingMessages editingMessages = getEditingMessagesFromInstanceProperties();
      // A message whose ID is already stored is not added a second time.
      if ( editingMessages.hasMessageWithGivenID( editingMessage.getErrorMessageID() ) ) {
         return; // already has it
      }
      editingMessages = editingMessages.addEditingMessage( editingMessage );

      replaceEditingMessagesIntoInstanceProperties( editingMessages );
   }

   public void removeErrorMessageFromForm( int elementErrorMessageID ) {

      FevEditingMessages editingMessages = getEditingMessagesFromInstanceProperties();

      editingMessages = editingMessages.getCopyWithMessageRemoved( elementErrorMessageID );
      if ( editingMessages.hasError() ) { // No need to re-write if empty
         // Clearing before putting makes the add-style put act as a replacement, so the removed
         // message does not survive in the property.
         clearEditingMessages();

         putEditingMessagesIntoInstanceProperties( editingMessages );
      } else {
         clearEditingMessages();

      }
   }

   private void readFormEditState( FevInputStream in ) throws FevStreamException {
      in.readMarker( (short) 2225 );
      // Fills the formEditState field from the stream. This is the field that writeFormEditState
      // serializes, separate from the edit state kept in the properties.
      formEditState = FevFormEditState.constructFevFormEditStateFromInputStream( in );
      in.readMarker( (short) 2226 );
   }

   private void writeFormEditState( FevOutputStream out ) throws FevStreamException {
      if ( formEditState != null ) {
         out.writeMarker( (short) 2225 );
         formEditState.write( out );
         out.writeMarker( (short) 2226 );
      }
   }

   protected void writeFormInstanceProperties( FevOutputStream out ) throws FevStreamException {

      if ( formInstanceProperties == null ) {
         // Absent properties are written as the single marker 2266. Present ones are written as
         // 2264, then the property data, then 2265.
         out.writeMarker( (short) 2266 );
      } else {
         out.writeMarker( (short) 2264 );
         formInstanceProperties.write( out );
         out.writeMarker( (short) 2265 );
      }
   }

   protected void readFormInstanceProperties( FevInputStream in ) throws FevStreamException {

      // Reset first so that reading the absent marker leaves the form with no properties, not
      // stale ones.
      formInstanceProperties = null;
      short marker = in.readMarker( (short) 2264, (short) 2266 );
      if ( marker == 2264 ) {
         formInstanceProperties = new FevComplexProperty();
         formInstanceProperties.read( in );
         in.readMarker( (short) 2265 );
      }
   }

   public FevString getNamedValue( String valueName ) {
      FevComplexProperty fieldInstanceProperties = getOrCreateFormInstanceProperties();
      // Named values sit under the "Named Values" sub-property, keyed by name. A missing name is
      // reported rather than returned as null.
      if ( fieldInstanceProperties.contains( "Named Values", valueName ) ) {
         FevComplexProperty namedValues = fieldInstanceProperties
               .getComplexProperty( "Named Values" );
         return namedValues.getStringValue( valueName );
      } else {
         Log.fatal( "Expecting named value to exist in %s. Name: %s", getFormType(), valueName );
         return null;
      }
   }

   public void clearNamedValue( String valueName ) {
      FevComplexProperty fieldInstanceProperties = getOrCreateFormInstanceProperties();
      // Clearing a name that is not stored does nothing.
      if ( fieldInstanceProperties.contains( "Named Values", valueName ) ) {
         FevComplexProperty namedValues = fieldInstanceProperties
               .getComplexProperty( "Named Values" );
         namedValues.removeProperty( valueName );
      }
   }

   public void storeNamedValue( String valueName, FevString value ) {
      FevComplexProperty fieldInstanceProperties = getOrCreateFormInstanceProperties();

      // Writes through the two-level key, so "Named Values" and valueName together address the
      // stored string.
      fieldInstanceProperties.putPropertyValue( value, new String[] { "Named Values", valueName } );
   }

   public FevCode getFevCodeField() {

      boolean found = false;
      FevField fevField = null;
      Iterator<FevField> it = fieldList.iterator();
      while ( it.hasNext() ) {
         fevField = it.next();
         // Returns the first code field in list order, or null if the form has none.
         if ( fevField.isInstanceOfCode() ) {
            found = true;
            break;
         }

      }
      if ( found == false ) {
         return null;
      }

      return (FevCode) fevField;
   }

   public void setPatternTextWithSequencePartToNoDataEntry() {

      FevField fevField = null;
      Iterator<FevField> it = fieldList.iterator();
      while ( it.hasNext() ) {
         fevField = it.next();
         if ( fevField.isPatternText() ) {
            FevPatternText patternText = (FevPatternText) fevField;
            // Only completed pattern texts with sequential sub-components are locked against data
            // entry. Incomplete ones stay editable.
            if ( patternText.getPatternTextInputSpecification().hasSequentialSubComponents()
                  && patternText.isComplete() ) {
               patternText.setDataEntryAllowed( false );
            }

         }
      }
   }

   // Abstract methods for allowing sub-classes to provide different behaviour
   /******************************* Abstract methods *******************************************/

   public abstract FevString getFormCode();

   public FevString getUniqueID() {
      // The form code serves as the unique ID, so two forms with the same code share an ID.
      return getFormCode();
   }

   @Override
   public void generateTestData() {
      FevField field;
      Iterator<FevField> it = fieldList.iterator();
      while ( it.hasNext() ) {
         field = it.next();
         // Test data is generated field by field in list order.
         field.generateTestData();
      }

   }

   // Debugging
   @Override
   public void dump( PrintStream ps, FevString indent ) {
      // Each field's label goes three spaces deeper than the given indent, and the field's own
      // dump is indented one tab further again.
      String newIndent = indent + "   ";
      FevField field;
      Iterator<FevField> it = fieldList.iterator();

      while ( it.hasNext() ) {
         field = it.next();
         ps.print( newIndent + field.getLabel() + " :" );
         field.dump( ps, new FevString( newIndent + "\t" ) );
         ps.println();

      }
   }

   @Override
   public String toString() {
      String s;
      try {
         // If getFormCode throws, the string falls back to the form type alone, so toString still
         // works on a form without a code.
         s = "Form: " + getFormType() + "/" + getFormCode();
      } catch ( Exception e ) {
         s = "Form: " + getFormType();
      }
      return s;
   }

   public abstract FevJSONObjectValue getJSONEncodingOfFormData();

}
