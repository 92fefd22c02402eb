/*
 * Declares the callbacks a layout owner supplies to the layout states. The states query it for
 * counts, text, values, fonts, colors, images and chooser contents, mostly by parse context and
 * state id, and report edits and clicks back to it; most handlers return FevEditingMessages. In
 * the list code, FevDIListState calls getNumberInList to size a list and
 * handleStateEventListItemClick to forward a member click. FevDIListItemState calls
 * layoutItemInList for each member laid out.
 */
package com.lanrevel.fevgdi.layout.layoutable;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategorization;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIFileChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIPageGraphicsState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDISubordinateLayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIAssetChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIExpressionChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIStatementChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

import java.util.ArrayList;

public interface FevLayoutable
{	
	public FevString getLayoutScript();
	public void dictionaryChange();
	public String getCurrentView();
	public boolean isSizedDynamically();
	/**
	 * Takes one id followed by zero or more sub-ids through varargs.
	 */
	public void checkID(String id, String ... subids);
	/**
	 * Two overloads lay the object out onto a layout surface and return a FevDimension; this one
	 * also receives a grid width and height.
	 */
	public FevDimension layoutLayoutableObjectOntoLayoutSurface(FevDirectLayout layout, int gridWidth, int gridHeight);
	public void addStateToLayout(FevDirectLayout directLayout);
	public FevDimension layoutLayoutableObjectOntoLayoutSurface(FevDirectLayout directLayout);
	public void doSpecializedPreLayoutProcessing(FevParseContext parseContext);
	/**
	 * The post-layout hook receives a required size of the same FevDimension type the layout
	 * methods return, while the pre-layout hook receives only the parse context.
	 */
	public void doSpecializedPostLayoutProcessing(FevDimension requiredSize);
	/**
	 * Push and pop take matching parameters, a state id and a parse context, in the same way
	 * FevDIListState pushes and pops a member index around each member.
	 */
	public void pushStateIntoParseContext(String stateID, FevParseContext parseContext);
	public void popStateFromParseContext(String stateID, FevParseContext parseContext);
	/**
	 * Validity is reported as FevEditingMessages for a candidate string and a state id, not as a
	 * boolean.
	 */
	public FevEditingMessages isValid(String stateID, FevParseContext parseContext, FevString candidate);
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String id);
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String id);
	/**
	 * Elements use the nested FevChoiceListElement type of FevDIChoiceListState.
	 * getChoiceValueFromLayoutableObject above returns an int for the same kind of id, and
	 * handleStateEventChoiceListClick below receives a chosen int index.
	 */
	public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String id);
	public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String id);
	public FevColor getDynamicFontColorFromLayoutableObject(FevParseContext parseContext, String id);
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String id);
	public FevFont getLayoutFont(FevParseContext parseContext, String id);
	public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String id);
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String id);
	/**
	 * These getters return an int handle or type id for a chooser state. The matching
	 * SelectedClick handler below receives the same kind of int when a choice is made.
	 */
	public int getChosenExpressionTypeHandle(FevParseContext parseContext, FevDIExpressionChooserState expressionChooserState);
	public int getChosenStatementTypeHandle(FevParseContext parseContext, FevDIStatementChooserState statementChooserState);
	public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState);
	public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState);
	public FevAssetCategorization getAssetCategorization(FevParseContext parseContext, FevDIAssetChooserState assetChooserState);
	/**
	 * Of the path getters, only getCurrentMasterFormFieldPath takes a parse context; the others
	 * look up by id alone.
	 */
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String id);
	public FevMasterFormPath getCurrentMasterFormPath(String id);
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String id);
	public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String id);
	public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String id);
	/**
	 * The stateful getters pair with the text, attributed text and value change handlers below,
	 * which receive the same FevStatefulText, FevStatefulAttributedText and FevStatefulValue
	 * types.
	 */
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String id);
	public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(FevParseContext parseContext, String id);
	public FevStatefulValue getStatefulValueFromLayoutableObject(FevParseContext parseContext, String id);
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String id);
	public FevValueEditSpec getValueEditSpecFromLayoutableObject(FevParseContext parseContext, String id);
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryState, FevStatefulText statefulText);
	public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext parseContext, FevDINoteDataEntryState noteDataEntryState, FevStatefulAttributedText statefulAttributedText);
	public FevEditingMessages handleStateEventValueChange(FevParseContext parseContext, FevDIValueEntryState valueEntryState, FevStatefulValue statefulValue);
	/**
	 * FevDIListState.handleClickEvent calls this with the clicked state's id and the member index
	 * read from the input panel's parse context, and it ignores the returned messages.
	 */
	public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState fevDIListState, String id, int index);
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceState, FevPoint mousePoint);
	public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceListState, int index);
	/**
	 * A number entry change arrives with the selected value and the minimum and maximum as
	 * separate ints.
	 */
	public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, FevDINumberEntryState numberEntryState, int selectedValue, int minimumValue, int maximumValue);
	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fevDIFieldChooserState, FevMasterFormFieldPath formFieldPath);
	public FevEditingMessages handleMasterFormSelectedClick(FevParseContext parseContext, FevDIMasterFormChooserState fevDIMasterFormChooserState, FevMasterFormPath formPath);
	public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext, FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath formStackPath);
	public FevEditingMessages handleStatementSelectedClick(FevParseContext parseContext, FevDIStatementChooserState fevDIStatementChooserState, int statementType);
	public FevEditingMessages handleExpressionSelectedClick(FevParseContext parseContext, FevDIExpressionChooserState fevDIExpressionChooserState, int expressionType);
	public FevEditingMessages handleCurrencySelectedClick(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState, int currencyTypeID);
	public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext, FevDIUnitChooserState unitChooserState, int unitTypeID);
	public FevEditingMessages handleAssetSelectedClick(FevParseContext parseContext, FevDIAssetChooserState assetChooserState, int assetCategorizationID);
	/**
	 * FevDIListState treats 0 as an empty list and lays out only its empty-list state. Any other
	 * value brackets the member loop with the before-first and after-last states; a negative value
	 * runs no members but still lays out those two.
	 */
	public int getNumberInList(FevParseContext parseContext, FevDIListState listState);
	/**
	 * FevDIListState numbers members from 0, pushing 0 up to the laid-out count minus 1 onto the
	 * parse context.
	 */
	public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int memberIndex);
	public boolean[] getOperatorOverrideFlags(FevDIListState listState, int memberIndex, FevParseContext parseContext, boolean[] noOverrideFlags);
	public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int index);
	public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int index);
	public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int index);
	public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int index);
	public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int index);
	/**
	 * FevDIListItemState calls this during layout with its owner list state and the member index
	 * current on the layout's parse context; it discards the returned messages.
	 */
	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState fevDIListState, int listMemberIndex);
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String id);
	public FevEditingMessages layoutDynamicSubordinate(FevDirectLayout layout, FevDISubordinateLayoutState subordinateLayoutState);
	public FevEditingMessages handleDynamicStateClick(FevParseContext parseContext, FevDISubordinateLayoutState subordinateLayoutState, FevPoint dynamicPoint);
	/**
	 * These predicates take a candidate, such as a handle, unit id, form stack path, field or
	 * master form, and return whether it is appropriate; most also take an id.
	 */
	public boolean isExpressionHandleAppropriate(FevParseContext parseContext, int exprHandle, String id);
	public boolean isStatementHandleAppropriate(FevParseContext parseContext, int statementHandle);
	public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext, String id);
	public int getCurrentCurrencyPageIndex();
	public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String id);
	public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String id);
	public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String id, FevMasterFormFormStackPath formStackPath);
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField masterFormField, String id);
	public ArrayList<FevString> getChoiceListOfSpecialFields(FevParseContext parseContext, String id);
	public boolean isMasterFormAppropriateForChoosing(FevParseContext parseContext, FevMasterForm masterForm, String id);
	public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String id);
	public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String id);
	public boolean isReferenceSuitableForFollowing(FevParseContext parseContext, String id, FevMasterFormFormStackPath formStackPath);
	public boolean offerOrganizationFieldChoices(FevParseContext parseContext, String id);
	public FevImage getImage(FevParseContext parseContext, String imageID, String imageType);
	/**
	 * Context help comes in two forms: text for a state and an event, or a memo built from an
	 * input panel.
	 */
	public FevString getContextHelpText(FevDIState currentState, FevEvent inputEvent);
	public FevLayoutMemo getContextHelpMemo(FevInputPanel inputPanel);
	/**
	 * Color, file path and page graphics each have a getter that takes a state and a click handler
	 * that takes the chooser state with the proposed or selected value. Unlike most handlers here,
	 * those three handlers take no parse context.
	 */
	public FevColor getColor(FevParseContext parseContext, FevDIState state);
	public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor proposedColor);
	public FevString getFilePath(FevParseContext parseContext, FevDIState currentState);
	public FevEditingMessages handleFileSelectedClick(FevDIFileChooserState currentState, FevString filePath);
	public FevPageGraphics getPageGraphics(FevParseContext parseContext, FevDIState state);
	public FevEditingMessages handlePageGraphicsClick(FevDIPageGraphicsState currentState, FevPageGraphics pageGraphics);
	public int getDynamicIndent(FevParseContext parseContext, FevDIState state);
	/**
	 * Unlike the other dynamic getters, getDynamicTabStop takes the whole FevDirectLayout rather
	 * than a parse context.
	 */
	public int getDynamicTabStop(FevDirectLayout layout, FevDIState state);
	public FevString getDynamicURL(FevParseContext parseContext, FevDIState state);
	public boolean useCurrentLayoutCharacteristics();
}
