/*
 * Represents one definition field of a master form as an item in a form-definitions list, for an
 * editor driven by a layout script. The layout engine calls back into the item to resolve proxy
 * text, group visibility, which expression types may be chosen, and the subordinate expression
 * layout. When the user picks a new expression type, the item swaps the field's expression and
 * moves the expressionChoiceState field between chosen and in-progress;
 * getChosenExpressionTypeHandle reads that same field. Dependency checks scan every master form
 * being edited, reached through the FevLocalMain singleton, for procedures, definitions and field
 * procedures that depend on this field.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIExpressionChooserState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Layout adapter for one definition field; the layout script's proxy names, group IDs, state ID
 * and subordinate ID must match the strings tested in the overrides below.
 */
public class FevDefinitionListItem extends FevLayoutAdapter {

	/**
	 * Holds the translated label shown to the user; the field's own raw label is still used for
	 * index lookups and group checks.
	 */
	private FevStatefulText labelStatefulText;
	private boolean showExpressionChooser = true;
	protected FevDefinitionField definitionField;
	/**
	 * Owning list, used to reach the master form and to hand out unique error message IDs for
	 * newly chosen expressions.
	 */
	private FevFormDefinitionsList formDefinitionsList;

	public FevDefinitionListItem(FevFormDefinitionsList formDefinitionList, FevDefinitionField definitionField) {
		super();

		this.formDefinitionsList = formDefinitionList;
		this.definitionField = definitionField;

		FevString label = definitionField.getLabel();
		FevString translatedLabel = FevFormAndFieldCharacteristics.translateLabel( label );
		// The label is translated once, at construction, and wrapped with a fresh edit state, so
		// later label changes in the field are not picked up here.
		labelStatefulText = new FevStatefulText( translatedLabel, new FevFieldEditState() );
	}
	private FevExpression getExpression() {
		return definitionField.getDefinitionExpression();
	}

	public FevMasterForm getMasterForm() {
		return formDefinitionsList.getMasterForm();
	}

	public FevDefinitionField getDefinitionField() {
		return definitionField;
	}

	public FevString getDisplayLabel() {
		return labelStatefulText.getText();
	}
	public FevStatefulText getLabelStatefulText() {
		return labelStatefulText;
	}
	public void setLabelStatefulText( FevStatefulText labelStatefulText ) {
		this.labelStatefulText = labelStatefulText;
	}
	public boolean isImplemented() {
		return getDefinitionField().getDefinitionExpression().isImplemented();
	}
	/**
	 * Short-circuits: the definition and field-procedure scans run only while the earlier lists
	 * come back empty, and each scan walks every master form being edited.
	 */
	public boolean isReferenced(FevDBState dbState) {
		return getProcedureReferences(dbState).size() != 0
			|| getDefinitionReferences(dbState).size() != 0
			|| getFieldProcedureReferences(dbState).size() != 0;
	}
	/**
	 * Collects form procedures, from all master forms being edited, whose statements depend on
	 * this field, identified by its form type plus the index found by looking up its raw label.
	 */
	private ArrayList<FevProcedureField> getProcedureReferences(FevDBState dbState) {
		ArrayList<FevProcedureField> procedureReferences = new ArrayList<FevProcedureField>();

		FevDefinitionField definitionField = getDefinitionField();
		FevMasterForm masterForm = definitionField.getMasterForm();
		int definitionFieldIndex = masterForm.getFieldIndex( definitionField.getLabel() );
		FevString formType = masterForm.getFormType();

		ArrayList<FevMasterForm> masterFormsBeingEdited = FevLocalMain.getLocalMain().getFevOffice()
				.getMasterFormSetSelectionPage().getMasterFormsBeingEdited();
		for( FevMasterForm masterFormBeingEdited : masterFormsBeingEdited ) {
			ArrayList<FevFormProcedureField> procedureFields = masterFormBeingEdited.getFormProcedures();
			for( FevProcedureField procedureFieldBeingEdited : procedureFields ) {
				FevProcedureStatement procedureStatement = procedureFieldBeingEdited.getProcedureStatement();	
				if ( procedureStatement.isDependentOn( formType, definitionFieldIndex, dbState ) ) {
					procedureReferences.add( procedureFieldBeingEdited );
				}
			}
		}

		return procedureReferences;
	}
	/**
	 * Same scan as getProcedureReferences, but tests each definition field's expression, so a
	 * definition that refers to itself is also counted.
	 */
	private ArrayList<FevDefinitionField> getDefinitionReferences(FevDBState dbState) {
		ArrayList<FevDefinitionField> definitionReferences = new ArrayList<FevDefinitionField>();

		FevDefinitionField definitionField = getDefinitionField();
		FevMasterForm masterForm = definitionField.getMasterForm();
		int definitionFieldIndex = masterForm.getFieldIndex( definitionField.getLabel() );
		FevString formType = masterForm.getFormType();

		ArrayList<FevMasterForm> masterFormsBeingEdited = FevLocalMain.getLocalMain().getFevOffice()
				.getMasterFormSetSelectionPage().getMasterFormsBeingEdited();
		for( FevMasterForm masterFormBeingEdited : masterFormsBeingEdited ) {
			ArrayList<FevDefinitionField> definitionFields = masterFormBeingEdited.getDefinitionFields();
			for( FevDefinitionField definitionFieldBeingEdited : definitionFields ) {
				FevExpression definitionExpression = definitionFieldBeingEdited.getDefinitionExpression();	
				if ( definitionExpression.isDependentOn( formType, definitionFieldIndex, dbState ) ) {
					definitionReferences.add( definitionFieldBeingEdited );
				}
			}
		}

		return definitionReferences;
	}
	/**
	 * Same scan again over all field procedures of each master form being edited.
	 */
	private ArrayList<FevFieldProcedureField> getFieldProcedureReferences(FevDBState dbState) {
		ArrayList<FevFieldProcedureField> fieldProcedureFields = new ArrayList<FevFieldProcedureField>();

		FevDefinitionField definitionField = getDefinitionField();
		FevMasterForm masterForm = definitionField.getMasterForm();
		int definitionFieldIndex = masterForm.getFieldIndex( definitionField.getLabel() );
		FevString formType = masterForm.getFormType();

		ArrayList<FevMasterForm> masterFormsBeingEdited = FevLocalMain.getLocalMain().getFevOffice()
				.getMasterFormSetSelectionPage().getMasterFormsBeingEdited();
		for( FevMasterForm masterFormBeingEdited : masterFormsBeingEdited ) {
			ArrayList<FevFieldProcedureField> masterFormFieldProcedureFields = masterFormBeingEdited.getAllFieldProcedures();
			for( FevFieldProcedureField procedureFieldBeingEdited : masterFormFieldProcedureFields ) {
				FevProcedureStatement procedureStatement = procedureFieldBeingEdited.getProcedureStatement();	
				if ( procedureStatement.isDependentOn( formType, definitionFieldIndex, dbState ) ) {
					fieldProcedureFields.add( procedureFieldBeingEdited );
				}
			}
		}

		return fieldProcedureFields;
	}
	/**
	 * Only the definition field is copied; the copy reuses this item's owning list and label
	 * object, so edits to the label text show in both items.
	 */
	public FevDefinitionListItem copy() {
		FevDefinitionListItem copy = new FevDefinitionListItem( formDefinitionsList, definitionField.copy() );
		copy.expressionChoiceState = expressionChoiceState;
		copy.showExpressionChooser = showExpressionChooser;
		copy.labelStatefulText = labelStatefulText;
		return copy;
	}

	// -1 shows the current expression type; -2 is reported as the chosen handle instead
	private int expressionChoiceState = FevDIExpressionChooserState.EXPRESSION_TYPE_CHOSEN;
	/**
	 * Group and element names here are matched case-insensitively by the overrides below; both
	 * definition-type groups are present, and group visibility decides which one shows.
	 */
	private static String LAYOUT_SCRIPT =
		 "^layout:Definition"
		+ "^^view:init"
			+ "^^group:definition:indent;2"
			+ "^^messageDisplay:errorDisplay"

			+ "^^group:cannotChangeDefinitionType^"
			+ "\nCalculation Type: ~textBlockDefinitionType~\n"
			+ "^/group"
			+ "^^group:canChangeDefinitionType^"
			+ "\nCalculation Type: ^expressionChooser:expressionChooser:no definitionField defined^\n"
			+ "^/group"

			+ "^^group:calculation:suppressNewLine"
			+ "^^subordinateLayout:Expression^^/group"
			+ "^^/group"
		+ "^^/view"
	+ "^^/layout^"
	;
	/**
	 * Message IDs are looked up through the layout named by getMessageLayoutID, which must stay
	 * equal to the layout name on the first line of this script.
	 */
	private static final String MESSAGE_SCRIPT =
		"^layout:DefinitionListItemMessages"
		+ "^^view:messages"
			+ "^^message:DefinitionIsUsedElsewhere:" +
				"We are terribly sorry but this definition is referenced in another definition," + "\n" +
				"report or procedure. According to your standing orders it cannot be changed as it may " + "\n" +
				"adversely affect where it is used."
			+ "^^message:CannotChangeGlPostingDescriptionLabel:"
				+ "We are terribly sorry but the G/L posting description label" + "\n"
				+ "cannot be changed."
		+ "^^/view"
	+ "^^/layout^";
	public static FevString getStaticLayoutScript() {
		return new FevString( LAYOUT_SCRIPT );
	}
	@Override
	public FevString getLayoutScript() { return new FevString( LAYOUT_SCRIPT ); }
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Both the definitionName and label proxies resolve to the translated display label.
		if( proxyName.equalsIgnoreCase( "~definitionName~" ) ) {
			return labelStatefulText.getText();
		} else
		if( proxyName.equalsIgnoreCase( "~label~" ) ) {
			return labelStatefulText.getText();
		} else
		if ( proxyName.equalsIgnoreCase( "~textBlockDefinitionType~" ) ) {
			// The fixed type text for the read-only group is the expression name for handle 1015.
			return FevExpression.getExpressionNameFromHandle( 1015 );
		} else {
			// Any other proxy name is reported through Log.fatal; the method's fallthrough value
			// is null.
			Log.fatal("Invalid proxy name: %s", proxyName );
		}
		return null;
	}
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// The calculation group, which holds the subordinate expression layout, shows only when
		// the current expression reports itself as implemented.
		if ( groupID.equalsIgnoreCase( "calculation" ) ) {
			return getExpression().isImplemented();
		} else
		if ( groupID.equalsIgnoreCase( "cannotChangeDefinitionType" ) ) {
			FevDefinitionField definitionField = getDefinitionField();
			// The cannotChange and canChange groups test the same raw-label equality with opposite
			// results, so exactly one of the two is visible.
			return definitionField.getLabel().equals( FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION );
			
		} else
		if ( groupID.equalsIgnoreCase( "canChangeDefinitionType" ) ) {
			FevDefinitionField definitionField = getDefinitionField();
			return ! definitionField.getLabel().equals( FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION );
		} else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}
	@Override
	public boolean isExpressionHandleAppropriate(FevParseContext parseContext, int expressionHandle, String stateID) {
		if ( stateID.equalsIgnoreCase( "expressionChooser" ) ) {
			// Handle -100 is offered only when nothing depends on this field, checked through
			// hasDependencies against the parse context's database state.
			if ( expressionHandle == -100 ) {
				FevDBState dbState = parseContext.getDBState();
				return ! hasDependencies( dbState );
			}
			else {
				FevMasterForm masterForm = getMasterForm();
				// organization master forms only allow these expression types
				if ( masterForm.isOrganizationMasterForm() ) {
					// On organization master forms only these twelve handles are allowed; every
					// handle is allowed on other master forms.
					switch( expressionHandle ) {
						case 1001:
						case 1002:
						case 1006:
						case 1008:
						case 1009:
						case 1010:
						case 1011:
						case 1012:
						case 1015:
						case 1016:
						case 1019:
						case 1026:
							return true;
						default:
							return false;
					}
				} else {
					return true;
				}
			}
		}
		else {
			Log.fatal("Invalid stateID: %s", stateID );
		}
		return false;
	}

	@Override
	public FevEditingMessages handleExpressionSelectedClick(FevParseContext parseContext, FevDIExpressionChooserState expressionChooserState, int expressionHandle) {
		checkID( expressionChooserState, "expressionChooser" );

		// A brand-new expression is built from the handle, so picking a different type discards
		// the old expression's content.
		FevExpression expression = FevExpression.getExpressionFromHandle( null, expressionHandle );

		FevExpression currentDefinitionExpression = definitionField.getDefinitionExpression();
		if ( expression.getHandle() != currentDefinitionExpression.getHandle() ) {
			// The old expression is taken out of editing before it is detached, and the new one is
			// marked as being edited only after it is set up.
			currentDefinitionExpression.setBeingEdited( false, parseContext.getDBState() );
			definitionField.setDefinitionExpression( expression );

			// New expressions are tied to the database version of the current parse context.
			expression.fixMasterFormVersions( parseContext.getDBState().getDBVersion() );
			
			// Each newly chosen expression gets the list's next error message ID, keeping its
			// messages apart from those of other list items.
			int uniqueErrorMessageID = formDefinitionsList.getNextListItemUniqueErrorMessageID();
			expression.setUniqueErrorMessageID( uniqueErrorMessageID );
			expression.setExpanded( true );
			expression.setBeingEdited( true, parseContext.getDBState() );
		}

		// Choice state toggles on each click: in progress goes to chosen; otherwise it goes to in
		// progress unless the field has dependencies. Example: chosen with no dependencies, one
		// click gives in progress and a second click gives chosen; with dependencies every click
		// leaves it chosen.
		if ( expressionChoiceState == FevDIExpressionChooserState.EXPRESSION_TYPE_CHOICE_IN_PROGRESS ) {
			expressionChoiceState = FevDIExpressionChooserState.EXPRESSION_TYPE_CHOSEN;
		}
		else {
			FevDBState dbState = parseContext.getDBState();
			if ( hasDependencies( dbState) ) {
				expressionChoiceState = FevDIExpressionChooserState.EXPRESSION_TYPE_CHOSEN;
			}
			else {
				expressionChoiceState = FevDIExpressionChooserState.EXPRESSION_TYPE_CHOICE_IN_PROGRESS;
			}
		}

		return FevEditingMessages.NO_MESSAGE;
	}
	/**
	 * True when the field's own master form or anything reachable from FevLocalMain depends on it;
	 * the index comes from getIndexInForm, not from a label lookup.
	 */
	private boolean hasDependencies(FevDBState dbState) {
		FevDefinitionField definitionField = getDefinitionField();
		FevMasterForm masterForm = definitionField.getMasterForm();
		FevString formType = masterForm.getFormType();
		int definitionFieldIndex = definitionField.getIndexInForm();
		if ( masterForm.isDependentOn( formType, definitionFieldIndex, dbState )
			|| FevLocalMain.getLocalMain().hasDependencies( formType, definitionFieldIndex, dbState) ) {
			return true;
		}
		else {
			return false;
		}
	}
	@Override
	public int getChosenExpressionTypeHandle(FevParseContext parseContext, FevDIExpressionChooserState expressionChooserState) {
		// While a choice is in progress the state constant itself is returned in place of a real
		// handle.
		if ( expressionChoiceState == FevDIExpressionChooserState.EXPRESSION_TYPE_CHOICE_IN_PROGRESS ) {
			return expressionChoiceState;
		}
		else {
			// Otherwise the handle of the field's current expression is reported, so it always
			// follows the latest swap.
			return getDefinitionField().getDefinitionExpression().getHandle();
		}
	}
	@Override
	public FevEditingMessages layoutSubordinate( FevDirectLayout layout, String subordinateID ) {
		checkID( subordinateID, "expression" );
			definitionField.getDefinitionExpression().addStateToLayout( layout );
		return FevEditingMessages.NO_MESSAGE;
	}

	public void cancel() {
	}

	@Override
	public FevString toFevString() {
		// Returns a fixed text that does not include the label.
		return new FevString( " Form Definition List Item: " );
	}
	@Override
	public String toString() { return toFevString().toString(); }
	
	public static FevString getStaticMessageScript() { return new FevString( MESSAGE_SCRIPT ); }
	/**
	 * Must match the layout name declared at the top of MESSAGE_SCRIPT.
	 */
	public static String getMessageLayoutID() { return "DefinitionListItemMessages"; }

}
