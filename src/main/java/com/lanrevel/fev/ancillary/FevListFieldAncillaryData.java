/*
 * Holds the settings of a list field whose rows are instances of a member (sub) master form: which
 * form type the rows use, how many rows are visible, an optional header text block, and the colors
 * and fill of the list panel and its add, delete and void controls. Sub-form types are named by
 * appending a suffix and a one-based index to the main form's type, and the static helpers build
 * and take apart those names. The member form is loaded lazily, either as an editable copy or as a
 * plain reference, and its panel size drives the list field's overall size. Streams written by any
 * of eight layouts (v0 to v7) can be read. Older layouts are upgraded by rebuilding the header
 * from stored or default text lines, and writing always uses the v7 layout.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainer;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevListFieldAncillaryData extends FevFieldAncillaryData {

   /**
    * Layout number that writeSpecializedData produces; readSpecializedData resets the version to
    * this after reading any older layout.
    */
   private static final byte LIST_FIELD_ANCILLARY_DATA_VERSION = 7;

   public static final int DEFAULT_WIDTH_OF_HEADER_TEXT_BLOCK = 360;
   /**
    * Used by setDefaultValues and read_v0. setNumberVisibleMembers stores whatever it is given
    * without applying the minimum and maximum below.
    */
   public static final int DEFAULT_NUMBER_VISIBLE_MEMBERS = 4;
   public static final int MINIMUM_NUMBER_VISIBLE_MEMBERS = 1;
   public static final int MAXIMUM_NUMBER_VISIBLE_MEMBERS = 40;
   
   /**
    * Names the member form type and carries its DB state; copy, updateMemberFormType and the
    * edit-mode loader replace it.
    */
   private FevTypeParameterMasterFormSpec memberMasterFormSpec;
   /**
    * Stays null until setDefaultValues or one of the lazy loaders fills it; copies start with it
    * null.
    */
   private FevMasterForm memberMasterForm;
   private int numberVisibleMembers;
   
   /**
    * True only when the suffix occurs after at least one leading character, because indexOf
    * returns 0 for a match at the start and -1 for no match.
    */
   public static boolean isSubFormType(FevString formType) {
      return (formType.indexOf(FevFormAndFieldCharacteristics.SUB_FORM_SUFFIX) > 0);
   }

   /**
    * Inverse of getDetailListFormType: for a type made of a main type, the suffix and "2", the
    * digits after the suffix decode to 2.
    */
   public int getListIndexFormSubFormType(FevString subFormType) {
      int position = subFormType.indexOf(FevFormAndFieldCharacteristics.SUB_FORM_SUFFIX) + FevFormAndFieldCharacteristics.SUB_FORM_SUFFIX.length();
      FevString indexString = subFormType.substring(position);
      try {
         return indexString.decodeToInt();
      }
      catch(NumberFormatException e) {
         // A non-numeric tail is logged and reported as -1 instead of propagating the exception.
         Log.fatal("Bad list index in sub form type: %s", indexString);
         return -1;
      }
   }
   
   /**
    * For example, main type T with index 3 gives T followed by the suffix and then "3".
    */
   public static FevString getDetailListFormType(FevString formType, int newListFieldIndex) {
      return formType.concat(FevFormAndFieldCharacteristics.SUB_FORM_SUFFIX).concat(new FevString(newListFieldIndex));
   }

   /**
    * The GL postings sub-form is mapped to the GL account type explicitly; every other sub-form
    * type is cut back to the text before the suffix.
    */
   public static FevString getMainMasterFormTypeFromSubMasterFormType(FevString subMasterFormType) {
      if(subMasterFormType.equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)) {
         return FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE;
      }
      int suffixIndex = subMasterFormType.indexOf(FevFormAndFieldCharacteristics.SUB_FORM_SUFFIX);
      return subMasterFormType.substring(0, suffixIndex);      
   }
      
   /**
    * Defaults to true. read_v0, and header conversion with no lines or outside a local process,
    * set it to false.
    */
   private boolean hasHeader = true;
   private FevTextBlockExpression headerTextBlockExpression;
   private FevColor scrollBarColor = FevColor.getDataEntryFormPageHeaderColor();
   private FevColor focusStrokeColor = FevColor.Color_Fev_Red;
   private FevFill backgroundFill = new FevFill(new FevColor(0, 0, 0, 0));
   private FevColor addButtonColor = FevColor.getDataEntryFormPageHeaderColor();
   private FevColor addButtonTextColor = FevColor.Color_Fev_White;
   private FevColor voidConfirmationColor = FevColor.getSubFormAddDeletePanelVoidColor();
   private FevColor deleteConfirmationColor = FevColor.getSubFormAddDeletePanelDeleteColor();
   private FevColor unvoidColor = FevColor.getSubFormAddDeletePanelUnvoidColor();
   private FevColor deleteButtonColor = FevColor.Color_Fev_Red;
   private FevColor deleteButtonTextColor = FevColor.Color_Fev_White;
   
   private boolean startWithEmptyItemShowing = false;
   private boolean showVoids = true;

   public static final int HEADER_MEMBER_GAP = 0;
   public static final int HEADER_CONTROL_BAR_GAP = 0;

   /**
    * Edit state paired with the label text; getLabelStatefulText and setLabelStatefulText move the
    * two together.
    */
   private FevFieldEditState labelEditState = new FevFieldEditState();

   /**
    * The layout name in this script is the same ID that getMessageLayoutID returns, which is how
    * getDefaultHeaderTextLines finds the three "Line n" messages.
    */
   private static final String MESSAGE_SCRIPT = 
      "^layout:ListFieldAncillaryDataMessages^" +
      "^view:messages^" +
      "^message:ListField-default header text:List Panel Being Edited^" +
      "^message:ListField-default header text Line 0:Header line 1^" +
      "^message:ListField-default header text Line 1:Header line 2^" +
      "^message:ListField-default header text Line 2:Header line 3^" +
      "^/view^" +
      "^/layout^";
   
   public FevListFieldAncillaryData(FevListField ownerListField) {
      super(ownerListField);
      setVersion(LIST_FIELD_ANCILLARY_DATA_VERSION);
      // Starts with an empty header expression so the field is non-null even when no header has
      // been read or set.
      headerTextBlockExpression = new FevTextBlockExpression(null);
   }

   /**
    * Returns the three localized default header lines in order, looked up by key under this
    * class's message layout; older stream layouts use them to rebuild the header.
    */
   private ArrayList<FevString> getDefaultHeaderTextLines() {
      ArrayList<FevString> defaultHeaderTextLines = new ArrayList<FevString>();
      FevString defaultHeaderTextLine0 = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ListField-default header text Line 0");
      FevString defaultHeaderTextLine1 = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ListField-default header text Line 1");
      FevString defaultHeaderTextLine2 = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ListField-default header text Line 2");
      defaultHeaderTextLines.add(defaultHeaderTextLine0);
      defaultHeaderTextLines.add(defaultHeaderTextLine1);
      defaultHeaderTextLines.add(defaultHeaderTextLine2);
      return defaultHeaderTextLines;
   }
   
   /**
    * Produces one fresh edit state for each of the three default header lines.
    */
   private ArrayList<FevFieldEditState> getDefaultEditStates() {
      ArrayList<FevFieldEditState> editStates = new ArrayList<FevFieldEditState>();
      editStates.add(new FevFieldEditState());
      editStates.add(new FevFieldEditState());
      editStates.add(new FevFieldEditState());
      return editStates;
   }
   
   public FevString getMemberFormType() {
      return memberMasterFormSpec.getParameterName();
   }
      
   public void setMemberMasterFormSpec(FevTypeParameterMasterFormSpec memberMasterFormSpec) {
      this.memberMasterFormSpec = memberMasterFormSpec;
   }
   
   /**
    * Returns a new spec object each time. When the owner has no parent form, the stored DB state
    * is kept; otherwise the DB state comes from the current master form, so the result follows the
    * parent's state.
    */
   public FevTypeParameterMasterFormSpec getMemberMasterFormSpec() {
      if(owner.parentForm == null) {
         return new FevTypeParameterMasterFormSpec(memberMasterFormSpec.getParameterName(), memberMasterFormSpec.getDBState());
      }
      
      return new FevTypeParameterMasterFormSpec(memberMasterFormSpec.getParameterName(), getMasterForm().getDBState());
   }

   /**
    * Initialises a brand-new list field. It names the member type with the next list index,
    * creates a new member master form tied to the owner's top-level form, and gives it a default
    * size of 360 by 40. The header block is set to the same width, 20 pixels high, with a fixed
    * width. The immutability check only logs, then continues.
    */
   public void setDefaultValues(FevString label, FevDBState dbState) {
      if(isImmutable()) {
         Log.fatal("Cannot setDefaultValues in an immutable instance of FevListFieldAncillaryData");
      }
      
      setLabel(label);
      labelEditState = new FevFieldEditState();
      // The name must be built before the spec and form below, since both are created from it.
      FevString memberFormType = constructMemberFormTypeName();
      memberMasterFormSpec = new FevTypeParameterMasterFormSpec(memberFormType, dbState);
      memberMasterForm = new FevMasterForm();
      memberMasterForm.setNewMasterForm(true);
      memberMasterForm.setTopLevelMasterForm(owner.getMasterForm());
      memberMasterForm.setMasterFormKind(3);
      memberMasterForm.setMasterFormSpecialRole(1000);
      memberMasterForm.setFormType(memberFormType);
      
      memberMasterForm.setDBState(dbState);
      
      FevDimension defaultMemberFormSize = new FevDimension(DEFAULT_WIDTH_OF_HEADER_TEXT_BLOCK, 40);
      memberMasterForm.getAncillaryData().setSize(defaultMemberFormSize);
      headerTextBlockExpression.setPixelSize(new FevDimension(defaultMemberFormSize.getWidth(), 20));
      headerTextBlockExpression.setFixedWidth(true);
      // Seeds the new member form with a form-name field carrying the list field's label.
      memberMasterForm.constructAndAddFormNameField(label);
      numberVisibleMembers = DEFAULT_NUMBER_VISIBLE_MEMBERS;
   }
   
   /**
    * Renames the member form after the list field's position changes. It recomputes the index from
    * this field's place among the non-postings list fields and rebuilds the spec with the main
    * form's DB state. It needs memberMasterForm to be non-null.
    */
   public void updateMemberFormType() {
      FevString memberFormType = constructMemberFormTypeNameForNewFormName((FevListField)getMasterFormOwnerField());
      memberMasterForm.setFormType(memberFormType);
      FevDBState dbState = getMasterFormOwnerField().getMasterForm().getDBState();
      memberMasterFormSpec = new FevTypeParameterMasterFormSpec(memberFormType, dbState);
   }

   private FevString constructMemberFormTypeName() {
      FevMasterForm mainMasterForm = getMasterFormOwnerField().getMasterForm();
      FevString mainMasterFormType = mainMasterForm.getFormType();

      // Example: if the main form already reports 2 list fields not counting postings, the new
      // index is 3.
      int numberListFieldsNotCountingPostings = mainMasterForm.getNumberListFieldsNotCountingPostings();
      int newListFieldIndex = numberListFieldsNotCountingPostings + 1;
      return getDetailListFormType(mainMasterFormType, newListFieldIndex);
   }
   
   /**
    * Unlike constructMemberFormTypeName, this asks the main form for the given field's own number
    * instead of the next free index.
    */
   private FevString constructMemberFormTypeNameForNewFormName(FevListField listField) {
      FevMasterForm mainMasterForm = getMasterFormOwnerField().getMasterForm();
      FevString mainMasterFormType = mainMasterForm.getFormType();
      int listFieldNumber = mainMasterForm.getNumberOfListFieldNotCountingPostings(listField);
      return getDetailListFormType(mainMasterFormType, listFieldNumber);
   }

   public int getNumberVisibleMembers() {
      return numberVisibleMembers;
   }
   
   /**
    * The value is stored as given; getSize multiplies it by the row container height.
    */
   public void setNumberVisibleMembers(int numberVisibleMembers) {
      if(isImmutable()) {
         Log.fatal("Cannot setNumberVisibleMembers in an immutable instance of FevListFieldAncillaryData");
      }
      this.numberVisibleMembers = numberVisibleMembers;
   }
   
   public FevStatefulText getLabelStatefulText(){
      return new FevStatefulText(getLabel(), labelEditState);
   }
      
   public void setLabelStatefulText(FevStatefulText statefulText) {
      setLabel(statefulText.getText());
      labelEditState = statefulText.getEditState();
   }

   public FevColor getAddButtonColor() {
      return addButtonColor;
   }

   public void setAddButtonColor(FevColor addButtonColor) {
      this.addButtonColor = addButtonColor;
   }

   public FevColor getAddButtonTextColor() {
      return addButtonTextColor;
   }

   public void setAddButtonTextColor(FevColor addButtonTextColor) {
      this.addButtonTextColor = addButtonTextColor;
   }

   public boolean isHasHeader() {
      return hasHeader;
   }

   public void setHasHeader(boolean hasHeader) {
      this.hasHeader = hasHeader;
   }   

   public void setBackgroundFill(FevFill backgroundFill) {
      this.backgroundFill = backgroundFill;
   }

   public FevColor getDeleteConfirmationColor() {
      return deleteConfirmationColor;
   }

   public void setDeleteConfirmationColor(FevColor deleteConfirmationColor) {
      this.deleteConfirmationColor = deleteConfirmationColor;
   }

   public FevColor getFocusStrokeColor() {
      return focusStrokeColor;
   }

   public void setFocusStrokeColor(FevColor focusStrokeColor) {
      this.focusStrokeColor = focusStrokeColor;
   }

   public boolean isShowVoids() {
      return showVoids;
   }

   public void setShowVoids(boolean showVoids) {
      this.showVoids = showVoids;
   }
   
   public void setScrollBarColor(FevColor scrollBarColor) {
      this.scrollBarColor = scrollBarColor;
   }

   public void setHeaderTextBlockExpression(FevTextBlockExpression headerTextBlockExpression) {
      this.headerTextBlockExpression = headerTextBlockExpression;
   }

   public boolean isStartWithEmptyItemShowing() {
      return startWithEmptyItemShowing;
   }

   public void setStartWithEmptyItemShowing(boolean startWithEmptyItemShowing) {
      this.startWithEmptyItemShowing = startWithEmptyItemShowing;
   }   
   
   public FevColor getUnvoidColor() {
      return unvoidColor;
   }

   public void setUnvoidColor(FevColor unvoidColor) {
      this.unvoidColor = unvoidColor;
   }

   public FevColor getVoidConfirmationColor() {
      return voidConfirmationColor;
   }

   public void setVoidConfirmationColor(FevColor voidConfirmationColor) {
      this.voidConfirmationColor = voidConfirmationColor;
   }    

   public FevColor getDeleteButtonColor() {
      return deleteButtonColor;
   }

   public void setDeleteButtonColor(FevColor deleteButtonColor) {
      this.deleteButtonColor = deleteButtonColor;
   }

   public FevColor getDeleteButtonTextColor() {
      return deleteButtonTextColor;
   }

   public void setDeleteButtonTextColor(FevColor deleteButtonTextColor) {
      this.deleteButtonTextColor = deleteButtonTextColor;
   }

   public boolean hasMemberMasterFormBeenCreated() {
      return (memberMasterForm != null);
   }
   
   /**
    * Loads lazily. With a null form, edit mode builds an editable copy and non-edit mode fetches a
    * reference. In edit mode, a held form whose DB version is still unset is also rebuilt. In
    * non-edit mode, an existing form is returned as it is.
    */
   public FevMasterForm getMemberMasterForm(boolean editMode) {
      if((memberMasterForm == null) || ((memberMasterForm.getDBState().getDBVersion() == FevDBState.UNSET_DBVERSION) && editMode)) {
         if(editMode) {
            constructMemberMasterFormForEditing();
         }
         else {
            getMemberMasterFormForReference();
         }
      }      
      return memberMasterForm;
   }

   /**
    * Logs if an editable form with a valid DB version already exists. The GL postings member form
    * is taken as a reference instead of as an editable copy.
    */
   private void constructMemberMasterFormForEditing() {
      if((memberMasterForm != null) && (memberMasterForm.getDBState().getDBVersion() != FevDBState.UNSET_DBVERSION)) {
         Log.fatal("Constructed a member master form in edit mode when one already exists and has valid version");
      }
      if(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE.equals(getMemberFormType())) {
         getMemberMasterFormForReference();
      }
      else {
         FevMasterForm parentMasterForm = getMasterForm();
         FevDBState dbState = parentMasterForm.getDBState();
         // Fetches the registered form for the member type in the parent's DB state, then replaces
         // it with an editing copy whose DB state is forced to match the parent.
         memberMasterForm = FevCommonMain.getCommonMain().getMasterForm(getMemberFormType(), dbState);
         memberMasterForm = memberMasterForm.getCopyOfMasterFormForEditing();
         memberMasterForm.setDBState(dbState);
         // The spec is refreshed from the copy so that the name and state stay in step with the
         // form now held.
         memberMasterFormSpec = memberMasterForm.getMasterFormSpec();
      }
   }

   /**
    * Fetches the member form for display without taking an editing copy; it logs if a form is
    * already held.
    */
   public void getMemberMasterFormForReference() {
      if(memberMasterForm != null) {
         Log.fatal("Constructed a member master form in display mode when one already exists");
      }
      FevMasterForm parentMasterForm = getMasterForm();
      FevDBState dbState = parentMasterForm.getDBState();
      memberMasterForm = FevCommonMain.getCommonMain().getMasterForm(getMemberFormType(), dbState);
   }

   /**
    * Triggers a reference load if no member form is held yet, so sizing works before any edit
    * session.
    */
   public FevDimension getMemberSize() {
      if(memberMasterForm == null) {
         getMemberMasterFormForReference();
      }
      return memberMasterForm.getPanelSize();
   }
   
   public FevFill getBackgroundFill() {
      return backgroundFill;
   }
   
   public FevTextBlockExpression getHeaderTextBlockExpression() {
      return headerTextBlockExpression;
   }

   public FevColor getScrollBarColor() {
      return scrollBarColor;
   }

   /**
    * Wraps the member form's panel size in whatever margins FevSubFormContainer adds around each
    * row.
    */
   private FevDimension getSubFormContainerSize() {
      FevDimension memberFormSize = getMemberSize();
      return FevSubFormContainer.getSubFormContainerSize(memberFormSize);
   }
   
   /**
    * Example: with row containers of 380 by 50, 4 visible members and a 20-pixel header, the
    * height is 50*4+20+6 = 226 and the width is 380+20+3+6 = 409. Without a header, the header
    * term is 0.
    */
   public FevDimension getSize() {
      FevDimension subFormContainerSize = getSubFormContainerSize();
      int subFormContainerWidth = subFormContainerSize.getWidth();
      int subFormContainerHeight = subFormContainerSize.getHeight();
      
      int headerHeight = 0;
      if(hasHeader) {
         headerHeight = headerTextBlockExpression.getPixelSize().getHeight();
      }
      
      int height = (subFormContainerHeight * numberVisibleMembers) + headerHeight + 6;
      int width =  subFormContainerWidth + 20 + 3 + 6;
      
      return new FevDimension(width, height);
   }
   
   /**
    * Always goes through the edit-mode constructor, which logs if a valid editable form is already
    * present.
    */
   public void setUpCopyForEditing() {
      constructMemberMasterFormForEditing();
   }
   
   public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState) {
      Log.fatal("Method getSizeCalculatedFromSpecAndLayout not implemented yet in class: com.lanrevel.fev.ancillary.FevListFieldAncillaryData");
      return null;
   }

   /**
    * The copy gets a spec in the copy owner's DB state and no member form, so the form is reloaded
    * lazily. The header expression is deep-copied only when a header is present; otherwise the
    * copy keeps the empty one from its constructor. The label edit state, colors and fill are
    * assigned by reference, so both instances share those objects.
    */
   public FevListFieldAncillaryData copy(FevListField copyOwner) {
      FevListFieldAncillaryData copy = new FevListFieldAncillaryData(copyOwner);
      copy.copyData(this);
      copy.memberMasterFormSpec = new FevTypeParameterMasterFormSpec(memberMasterFormSpec.getParameterName(), copyOwner.getDBState());
      copy.numberVisibleMembers = numberVisibleMembers;
      copy.hasHeader = hasHeader;
      if(hasHeader) {
         copy.headerTextBlockExpression = headerTextBlockExpression.copy(null);
      }
      copy.memberMasterForm = null;
      copy.labelEditState = labelEditState;
      copy.showVoids= showVoids;
      copy.scrollBarColor = scrollBarColor;
      copy.backgroundFill = backgroundFill;
      copy.startWithEmptyItemShowing = startWithEmptyItemShowing;
      copy.showVoids = showVoids;
      copy.addButtonColor = addButtonColor;
      copy.addButtonTextColor = addButtonTextColor;
      copy.deleteConfirmationColor = deleteConfirmationColor;
      copy.voidConfirmationColor = voidConfirmationColor;
      copy.unvoidColor = unvoidColor;
      copy.focusStrokeColor = focusStrokeColor;
      copy.deleteButtonColor = deleteButtonColor;
      copy.deleteButtonTextColor = deleteButtonTextColor;
      return copy;
   }
   
   /**
    * The base class reads its part first. The version held afterwards selects the layout reader,
    * and an unknown version is logged with the fields left at their defaults.
    */
   public void readSpecializedData(FevInputStream in) throws FevStreamException {
      super.readSpecializedData(in);
      
      switch(getVersion()) {
         case 0: {
            read_v0(in);
            break;
         }
         case 1: {
            read_v1(in);
            break;
         }
         case 2: {
            read_v2(in);
            break;
         }
         case 3: {
            read_v3(in);
            break;
         }
         case 4: {
            read_v4(in);
            break;
         }
         case 5: {
            read_v5(in);
            break;
         }
         case 6: {
            read_v6(in);
            break;
         }
         case 7: {
            read_v7(in);
            break;
         }
         default: {
            Log.fatal("Unknown version for FevListFieldAncillaryData: %d", getVersion());
            break;
         }
      }
            
      // Marks the instance as v7 after any read so that a later write, which always uses the v7
      // layout, is labelled consistently.
      setVersion(LIST_FIELD_ANCILLARY_DATA_VERSION);
   }   

   /**
    * The v0 layout stored only the member type name. The DB state is borrowed from the containing
    * master form, and the header is switched off.
    */
   public void read_v0(FevInputStream in) throws FevStreamException {
      FevString memberFormType = FevString.constructFevStringFromInputStream(in);
      // I guess we have to get the db state from the containing master form
      FevMasterForm containingMasterForm = getMasterFormOwnerField().getMasterForm();
      FevDBState dbState = containingMasterForm.getDBState();
      memberMasterFormSpec = new FevTypeParameterMasterFormSpec(memberFormType, dbState);
      numberVisibleMembers = DEFAULT_NUMBER_VISIBLE_MEMBERS; 
      headerTextBlockExpression = null;
      hasHeader = false;
   }
   
   /**
    * Reads the visible count before the type name; the header is rebuilt from the default message
    * lines with the default font.
    */
   public void read_v1(FevInputStream in) throws FevStreamException {
      numberVisibleMembers = in.readInt();
      
      FevString memberFormType = FevString.constructFevStringFromInputStream(in);
      // I guess we have to get the db state from the containing master form
      FevMasterForm containingMasterForm = getMasterFormOwnerField().getMasterForm();
      FevDBState dbState = containingMasterForm.getDBState();
      memberMasterFormSpec = new FevTypeParameterMasterFormSpec(memberFormType, dbState);
      headerTextBlockExpression = null;
      
      ArrayList<FevString> headerLines = getDefaultHeaderTextLines();
      getDefaultEditStates();
      
      fixUpHeaderLines(headerLines, FevFont.getFormeverFont());
   }
   
   /**
    * From v2 onward the whole spec is stored. The old text block is read only to advance the
    * stream and is then discarded in favour of the default header lines.
    */
   public void read_v2(FevInputStream in) throws FevStreamException {
      numberVisibleMembers = in.readInt();
      memberMasterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
      
      FevTextBlock.constructFevTextBlockFromInputStream(in, null);

      ArrayList<FevString> headerLines = getDefaultHeaderTextLines();
      getDefaultEditStates();
      
      fixUpHeaderLines(headerLines, FevFont.getFormeverFont());
   }

   /**
    * Same layout and handling as read_v2.
    */
   public void read_v3(FevInputStream in) throws FevStreamException {
      numberVisibleMembers = in.readInt();
      memberMasterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
      
      FevTextBlock.constructFevTextBlockFromInputStream(in, null);

      ArrayList<FevString> headerLines = getDefaultHeaderTextLines();
      getDefaultEditStates();
      
      fixUpHeaderLines(headerLines, FevFont.getFormeverFont());      
   }

   /**
    * v4 stores the header lines themselves: a count, then that many strings, then the same number
    * of edit states. The edit states must be read to keep the stream aligned, but only the lines
    * build the header.
    */
   public void read_v4(FevInputStream in) throws FevStreamException {
      numberVisibleMembers = in.readInt();
      memberMasterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
      
      FevTextBlock.constructFevTextBlockFromInputStream(in, null);
      
      int numberHeaderLines = in.readInt();
      ArrayList<FevString> headerLines = new ArrayList<FevString>();
      for(int i = 0; i < numberHeaderLines; i++) {
         FevString headerTextLine = FevString.constructFevStringFromInputStream(in);
         headerLines.add(headerTextLine);
      }
      
      ArrayList<FevFieldEditState> headerLineEditStates = new ArrayList<FevFieldEditState>();
      for(int i = 0; i < numberHeaderLines; i++) {
         FevFieldEditState headerLineEditState = FevFieldEditState.constructFevEditStateFromInputStream(in);
         headerLineEditStates.add(headerLineEditState);
      }
      
      fixUpHeaderLines(headerLines, FevFont.getFormeverFont());
   }
   
   /**
    * Same layout and handling as read_v4.
    */
   public void read_v5(FevInputStream in) throws FevStreamException {
      numberVisibleMembers = in.readInt();
      memberMasterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
      
      FevTextBlock.constructFevTextBlockFromInputStream(in, null);
      
      int numberHeaderLines = in.readInt();
      
      ArrayList<FevString> headerLines = new ArrayList<FevString>();
      for(int i = 0; i < numberHeaderLines; i++) {
         FevString headerTextLine = FevString.constructFevStringFromInputStream(in);
         headerLines.add(headerTextLine);
      }
      
      ArrayList<FevFieldEditState> headerLineEditStates = new ArrayList<FevFieldEditState>();
      for(int i = 0; i < numberHeaderLines; i++) {
         FevFieldEditState headerLineEditState = FevFieldEditState.constructFevEditStateFromInputStream(in);
         headerLineEditStates.add(headerLineEditState);
      }
      
      fixUpHeaderLines(headerLines, FevFont.getFormeverFont());
   }

   /**
    * v6 brackets its data with markers 12010 and 12011. After the header lines come the scroll bar
    * color and an unused fill, the header font, and an unused stroke, followed by the background
    * fill and the empty-item flag. The stored font, or the default font when it is null, sizes the
    * header.
    */
   public void read_v6(FevInputStream in) throws FevStreamException {
      in.readMarker((short) 12010);
      numberVisibleMembers = in.readInt();
      memberMasterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
      
      FevTextBlock.constructFevTextBlockFromInputStream(in, null);
      
      int numberHeaderLines = in.readInt();
      
      ArrayList<FevString> headerLines = new ArrayList<FevString>();
      for(int i = 0; i < numberHeaderLines; i++) {
         FevString headerTextLine = FevString.constructFevStringFromInputStream(in);
         headerLines.add(headerTextLine);
      }
      
      ArrayList<FevFieldEditState> headerLineEditStates = new ArrayList<FevFieldEditState>();
      for(int i = 0; i < numberHeaderLines; i++) {
         FevFieldEditState headerLineEditState = FevFieldEditState.constructFevEditStateFromInputStream(in);
         headerLineEditStates.add(headerLineEditState);
      }
      
      scrollBarColor = in.readPossiblyNullFevColor();
      in.readPossiblyNullFevFill();
      FevFont headerFont = in.readPossiblyNullFevFont();
      in.readPossiblyNullFevStroke();
      
      backgroundFill = in.readPossiblyNullFevFill();
      startWithEmptyItemShowing = in.readBoolean();
      in.readMarker((short) 12011);
      
      // A stored null scroll bar color falls back to the default header color. read_v7 has no such
      // fallback.
      if(scrollBarColor == null) {
         scrollBarColor = FevColor.getDataEntryFormPageHeaderColor();
      }
      
      fixUpHeaderLines(headerLines, headerFont);
   }
   
   /**
    * Mirrors writeSpecializedData field for field and in the same order, so any change to one must
    * be made to the other. When hasHeader is false no expression is read, and the constructor's
    * empty one remains. Colors may come back null.
    */
   public void read_v7(FevInputStream in) throws FevStreamException {
      in.readMarker((short) 12010);
      numberVisibleMembers = in.readInt();
      memberMasterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
      hasHeader = in.readBoolean();
      if(hasHeader) {
         headerTextBlockExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
      }
      
      scrollBarColor = in.readPossiblyNullFevColor();
      
      backgroundFill = in.readPossiblyNullFevFill();
      startWithEmptyItemShowing = in.readBoolean();
      showVoids = in.readBoolean();
      addButtonColor = in.readPossiblyNullFevColor();
      addButtonTextColor = in.readPossiblyNullFevColor();
      voidConfirmationColor = in.readPossiblyNullFevColor();
      deleteConfirmationColor = in.readPossiblyNullFevColor();
      unvoidColor = in.readPossiblyNullFevColor();
      focusStrokeColor = in.readPossiblyNullFevColor();
      deleteButtonColor = in.readPossiblyNullFevColor();
      deleteButtonTextColor = in.readPossiblyNullFevColor();
            
      in.readMarker((short) 12011);
   }   

   /**
    * Substitutes the default font for a null one, so the converter always receives a font when
    * called from here.
    */
   private void fixUpHeaderLines(ArrayList<FevString> headerLines, FevFont headerFont) {
      if(headerFont == null) {
         headerFont = FevFont.getFormeverFont();
      }
      headerTextBlockExpression = convertHeaderLinesToTextBlockExpression(headerLines, headerFont);
   }
   
   /**
    * Stacks one term per trimmed line at x=0. Each line's width comes from the font's bounding
    * box, or from length*10 without a font. Each line adds the font height to y, or 20 without a
    * font. Example: three lines with a font height of 15 sit at y = 0, 15 and 30, and the block is
    * the widest line by 45 pixels.
    */
   private FevTextBlockExpression convertHeaderLinesToTextBlockExpression(ArrayList<FevString> headerLines, FevFont headerFont) {
      // With no lines, or outside a local process, the header is turned off and the expression
      // becomes null.
      if((headerLines.size() == 0) || (FevCommonMain.isLocalProcess() == false)) {
         hasHeader = false;
         return null;
      }
      
      FevTextBlockExpression textBlockExpression = new FevTextBlockExpression(null);
      float y = 0;
      int maxWidth = 0;
      for(FevString headerLine: headerLines) {
         headerLine = headerLine.trimTrailingWhitespace();
         int width = headerLine.length() * 10;
         if(headerFont != null) {
            width = headerFont.getIntegerBoundingDimensionOfString(headerLine).getWidth();
         }
         
         maxWidth = Math.max(width, maxWidth);
         FevTextBlockTerm textBlockTerm = new FevTextBlockTerm(null, headerLine);
         textBlockTerm.setPosition(new FevPoint(0, y));
         textBlockExpression.addTextBlockTerm(textBlockTerm);
         if(headerFont == null) {
            y += 20;
         }
         else {
            y = y + headerFont.getHeight();
         }
      }
      textBlockExpression.setPixelSize(new FevDimension(maxWidth, (int)y));
      hasHeader = true;
      return textBlockExpression;
   }

   /**
    * Always writes the v7 layout, between markers 12010 and 12011, after the base class's data.
    * The header expression is written only when hasHeader is true, matching the conditional read
    * in read_v7.
    */
   protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {
      super.writeSpecializedData(out);
      out.writeMarker((short) 12010);
      out.writeInt(numberVisibleMembers);
      memberMasterFormSpec.writeData(out);
      out.writeBoolean(hasHeader);
      if(hasHeader) {
         headerTextBlockExpression.write(out);
      }
      out.writePossiblyNullFevColor(scrollBarColor);
      out.writePossiblyNullFevFill(backgroundFill);
      out.writeBoolean(startWithEmptyItemShowing);
      out.writeBoolean(showVoids);
      out.writePossiblyNullFevColor(addButtonColor);
      out.writePossiblyNullFevColor(addButtonTextColor);
      out.writePossiblyNullFevColor(voidConfirmationColor);
      out.writePossiblyNullFevColor(deleteConfirmationColor);
      out.writePossiblyNullFevColor(unvoidColor);
      out.writePossiblyNullFevColor(focusStrokeColor);
      out.writePossiblyNullFevColor(deleteButtonColor);
      out.writePossiblyNullFevColor(deleteButtonTextColor);
      out.writeMarker((short) 12011);
   }
   
   /**
    * Builds a new instance for the owner and fills it through the inherited read of the stream.
    */
   public static FevListFieldAncillaryData constructFevListFieldAncillaryDataFromInputStream(FevListField owner, FevInputStream in) throws FevStreamException {
      FevListFieldAncillaryData ancillaryData = new FevListFieldAncillaryData(owner);
      ancillaryData.read(in);
      return ancillaryData;
   }

   /**
    * Returns the message script that defines the default header texts, wrapped as a FevString.
    */
   public static FevString getStaticMessageScript() {
      return new FevString(MESSAGE_SCRIPT);
   }
   
   public static String getMessageLayoutID() {
      return "ListFieldAncillaryDataMessages";
   }
}
