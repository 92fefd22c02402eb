package com.lanrevel.pagegraphics;

import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevTextGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

public class FevPageTextGraphicFormat extends FevPageGraphicsFormat {

   public static FevDimension getDefaultSize() {
      return new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
   }
   
   private FevMutableFont textFont;
   private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
   private FevFieldEditState fevFieldEditState = new FevFieldEditState(0);
   private FevRectangle enclosingRectangle = new FevRectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);

   private static final int DEFAULT_WIDTH = 100;
   private static final int DEFAULT_HEIGHT = 100;

   public FevPageTextGraphicFormat() {
      super(890);
      
      // Without this font the graphic keeps the 100x100 default rectangle, no text and a null
      // textFont.
      if (FevFont.getFormeverFont() == null) {
         return;
      }
      setText(FevLocale.getUSEnglish(), new FevString("TEXT"));
      textFont = new FevMutableFont(FevFont.getFormeverFont());

      FevDimension textRectangleSize;

      // The initial rectangle is just large enough for "TEXT" in the default font.
      textRectangleSize = textFont.getIntegerBoundingDimensionOfSingleLineString(getTextStatefulText().getText());

         // The 0x0 origin is an arbitrary choice.
      enclosingRectangle = new FevRectangle(new FevPoint(0, 0), textRectangleSize);
   }

   /**
    * A new wrapper is built on each call from the active locale's text, with US English as the
    * fallback.
    */
   public FevStatefulText getTextStatefulText() {
      FevLocale currentLocale = FevCommonMain.getCommonCentralMain().getCurrentlyActiveLocale();
      FevString currentText = getText(currentLocale);
      return new FevStatefulText(currentText, fevFieldEditState);
   }

   public void setTextStatefulText(FevStatefulText updatedStatefulText) {
      fevFieldEditState = updatedStatefulText.getEditState();

      setText(updatedStatefulText.getText());
   }

   /**
    * Falls back to US English when the locale has no text. The result is null only if neither is
    * set.
    */
   public FevString getText(FevLocale myLocale) {
      FevString myText = localeMappedText.getText(myLocale);
      if (myText == null) {
         myText = localeMappedText.getText(FevLocale.getUSEnglish());
      }

      return myText;
   }

   public void lockTranslatedText(FevLocale locale, boolean lock) {
      FevPair<Boolean, FevLocaleMappedText> results = localeMappedText.lockText(locale, lock);
      // The map is replaced only when lockText reports a change.
      if (results.getFirst()) {
         localeMappedText = results.getSecond();
      }
   }

   public boolean isLocked(FevLocale locale) {
      return localeMappedText.isLocked(locale);
   }

   public void setText(FevString text) {
      // The text is stored under the currently active locale, not US English.
      localeMappedText = localeMappedText.addLocaleText(FevCommonMain.getCommonCentralMain().getCurrentlyActiveLocale(), text);
   }

   public void setText(FevLocale myLocale, FevString text) {
      localeMappedText = localeMappedText.addLocaleText(myLocale, text);
   }

   public  void setInitialState(FevMasterFormPanel masterFormPanel) {
      super.setInitialState(masterFormPanel);
         // Adjust the height of the panel initially if the enclosing rectangle won't fit inside the master form panel.
      if (masterFormPanel.getEditRectangle().getHeight() < getPanelSizeFromFormat().getHeight()) {

         FevPoint currentDisplayPosition = getDisplayPosition();
         setDisplayPosition(new FevPoint(currentDisplayPosition.getX(), 0));

         enclosingRectangle = new FevRectangle(enclosingRectangle.getX(), enclosingRectangle.getY(), enclosingRectangle.getWidth(), masterFormPanel.getEditRectangle().getHeight());
      }
   }

   public boolean isDroppable(FevPoint editCanvasDropPoint, FevMasterFormPanel masterFormPanel) {
      // A drop is judged on a 50x20 minimum rectangle at the drop point, tested against the edit
      // rectangle.
      FevDimension minimumSize = new FevDimension(50, 20);
      FevRectangle droppedPanelRectangle = new FevRectangle(editCanvasDropPoint, minimumSize);
      return (masterFormPanel.getEditRectangle().isSubset(droppedPanelRectangle));
   }

   public FevGraphicFormatPanel createPageGraphicFormatPanel(FevMasterFormPanel masterFormPanel) {

      graphicFormatPanel = new FevTextGraphicFormatPanel(masterFormPanel, this);
      return (graphicFormatPanel);
   }

   public FevString getDefaultNamePrefix() {
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "defaultNamePrefix");
   }


   public FevPageTextGraphicFormat getCopyWithUpdatedVerticalPosition(int verticalPositionIncrement) {
      // Only the copy moves, and only vertically. The original keeps its position.
      FevPageTextGraphicFormat copy = copy();

      FevPoint originalDisplayPosition = getDisplayPosition();
      FevPoint newDisplayPosition = originalDisplayPosition.translate(0, verticalPositionIncrement);

      copy.setDisplayPosition(newDisplayPosition);

      return (copy);
   }

   public FevActionInfo handleMouseClick(FevPoint mouseClickPoint) {
      // Clicks are tested against the displayed position, since enclosingRectangle always has its
      // origin at 0,0 here.
      FevRectangle displayRectangle = this.getPositionedRectangle();
      if (displayRectangle.contains(mouseClickPoint.getX(), mouseClickPoint.getY())) {
         return getActionInfo();
      } else {
         return null;
      }
   }

   public FevDimension getPanelSizeFromFormat() {
      return enclosingRectangle.getDimension();
   }

   public FevRectangle getRectangle() {
      return (enclosingRectangle);
   }

   /**
    * The rectangle is stored before the font is rescaled to fit it.
    */
   public void setRectangle(FevRectangle updatedRectangle) {

      enclosingRectangle = updatedRectangle;

      // The text is measured with the current font, so multiplying by the current scale factor
      // gives an absolute scale. For text 200x40 in a 100x40 rectangle, widthFactor is 0.5 and
      // heightFactor is 1.0. The font shrinks by 0.5, keeping its aspect ratio so the text fits
      // both ways.
      FevDimension originalTextDimensions = textFont.getIntegerBoundingDimensionOfString(getTextStatefulText().getText());

      float widthFactor = ((float) updatedRectangle.getWidth()) / originalTextDimensions.getWidth();
      float heightFactor = ((float) updatedRectangle.getHeight()) / originalTextDimensions.getHeight();

      float scaleFactor = Math.min(widthFactor, heightFactor);

      textFont = new FevMutableFont(textFont.getCopyWithChangedScaleFactor(scaleFactor * textFont.getFontScaleFactor()));
   }

   public FevRectangle getPositionedRectangle() {
      return (new FevRectangle(getDisplayPosition(), enclosingRectangle.getDimension()));
   }

   public FevPageTextGraphicFormat copy() {
      // The constructor sets "TEXT" and a default font, and copyData then overwrites them.
      FevPageTextGraphicFormat copiedFormat = new FevPageTextGraphicFormat();
      copiedFormat.copyData(this);

      return (copiedFormat);
   }

   private void copyData(FevPageTextGraphicFormat original) {
      super.copyData(original);

      // The copy shares this rectangle object with the original. This class always replaces
      // enclosingRectangle rather than changing it in place.
      enclosingRectangle = original.enclosingRectangle;
      fevFieldEditState = original.fevFieldEditState.copy();
      localeMappedText = original.localeMappedText.copy();

      // Writes the original's text for the currently active locale, or its US English fallback,
      // into the copy's map under the active locale. The copy keeps its own edit state.
      setText(original.getTextStatefulText().getText());

      if (original.textFont == null) {
         textFont = null;
      } else {
         textFont = new FevMutableFont(original.textFont);
      }
   }

   public void paint(FevG2D g2D) {

      // The baseline sits at the ascent so the top of the text lines up with the panel's top edge.
      g2D.drawString(getTextStatefulText().getText(), this.textFont, 0, this.textFont.getAscent());
   }

   protected void writeSpecializedData(FevOutputStream fevOutputStream)  throws FevStreamException {
      // The field order between the markers must match readSpecializedData_V5_V6: locale text,
      // font, then rectangle.
      fevOutputStream.writeMarker((short) 12010);

         // Text items
      localeMappedText.write(fevOutputStream);
      textFont.write(fevOutputStream);

      enclosingRectangle.write(fevOutputStream);

      fevOutputStream.writeMarker((short) 12011);
   }

   protected void readSpecializedData(FevInputStream fevInputStream)  throws FevStreamException {
      // Both markers are read around the version-specific data, so every reader must consume
      // exactly what the writer produced.
      fevInputStream.readMarker((short) 12010);

      switch (getVersion()) {
         case 1:
         case 2:
         case 3:
         case 4:
            readSpecializedData_V1_V2_V3_V4(fevInputStream);
            break;
         case 5:
         case 6:
            readSpecializedData_V5_V6(fevInputStream);
            break;
         default:
            Log.fatal("Unknown version: %d", getVersion());
          }

      fevInputStream.readMarker((short) 12011);
   }

   protected void readSpecializedData_V1_V2_V3_V4(FevInputStream fevInputStream) throws FevStreamException {
      // Stores have one text per graphic up to version 4. It goes into the locale active at load
      // time and replaces the edit state.
      setTextStatefulText(FevStatefulText.constructFevStatefulTextFromInputStream(fevInputStream));

      textFont = new FevMutableFont(FevFont.constructFevFontFromInputStream(fevInputStream));

      enclosingRectangle = new FevRectangle(fevInputStream);
   }

   protected void readSpecializedData_V5_V6(FevInputStream fevInputStream) throws FevStreamException {

         // Create the locale mapped text
      localeMappedText = new FevLocaleMappedText(fevInputStream);
      textFont = new FevMutableFont(FevFont.constructFevFontFromInputStream(fevInputStream));

      enclosingRectangle = new FevRectangle(fevInputStream);
   }

   private static final String LAYOUT_SCRIPT = "^layout:TextGraphicFormat^" +
      "^view:init^" +
         "\n^group:marginGroup:indent;3:backgroundColor;transparent^" +
         "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
            "TEXT GRAPHIC DESIGNER" +
         "^/group^" +
         "\nText: ^dataEntry:attributedText:textValue^" +
         "\n\nFont: ^subordinateLayout:textFont^" +

         "\n\n\n ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ " +
         "\n" +
         "^group:actionInfoGroup^" +
            "\n ^subordinateLayout:actionInfoLayout^ " +
         "\n\n" +
         "^/group^" +

         "Name of this graphic: ^dataEntry:name:label^" +

         "\n\nBlock name: ^dataEntry:blockName:label^" +

         "\n\n^group:LayerGroup^Layer order (highest to lowest):\n" +
            "^group:MoveUpGroup^ ^choice:moveUpChoice:move up^ ^/group^" +
            "^group:MoveDownGroup^ ^choice:moveDownChoice:move down^ ^/group^" +
            "\n~layerPicture~\n" +
         "^/group^" +

         "\n ^subordinateLayout:actionInfoLayout^ " +
      "^/group^" +
      "^/view^" +
   "^/layout^";

   public static FevString getStaticLayoutScript() {
      return (new FevString(LAYOUT_SCRIPT));
   }

   /**
    * Get the layout script for this Layoutable Object.
    */
   public FevString getLayoutScript() {
      return (new FevString(LAYOUT_SCRIPT));
   }

   /**
    * Get the visibility of the requested group from the Layoutable Object.
    *
    * @param groupID The ID of the group requested.
    * @return true if the group should be enabled; false otherwise.
    */
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
   }

   /**
    * Get the value of the requested choice from the Layoutable Object.
    *
    * @param choiceID The ID of the choice requested.
    * @return the value of the choice.
    */
   public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String choiceID) {

      return super.getChoiceValueFromLayoutableObject(parseContext, choiceID);
   }

   /**
    * Handle a state event resulting from changing the value of a
    * choice state.
    *
    * @param choiceStateObject
    * @param characterPosition
    * @return FevEditingMessages to give feedback to the user, if necessary.
    */
   public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint characterPosition) {
      choiceStateObject.getID();

      return super.handleStateEventChoiceClick(parseContext, choiceStateObject, characterPosition);
   }

   /**
    * Get the <code>StatefulText</code> from the Layoutable Object.
    * The view certainly does not want the real text, but an
    * idea of the text for size and font features. Also, you may
    * want to view the contents of the text when selecting it for
    * editing. A <code>StatefulText</code> is a simple object composed of the
    * <code>FevString</code> and a <code>FevFieldEditState</code>.
    *
    * The view should not modify the <code>StatefulText</code> except to take
    * a copy of the text. The changed text should be passed back
    * using the stateEventTextChange() method.
    *
    * @param stateID The ID of the data entry state from which the stateful text is requested.
    * @return The <code>StatefulText</code> of this Layoutable Object.
    */
   public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)   {
      // "attributedText" is the dataEntry ID in LAYOUT_SCRIPT, matched without regard to case.
      if (stateID.equalsIgnoreCase("attributedText"))   {
         return getTextStatefulText();
      } else {
         return super.getStatefulTextFromLayoutableObject(parseContext, stateID);
      }
   }

   /**
    * Handle a state event resulting from a change in the text
    * of a data entry state.
    *
    * @param dataEntryStateObject The data entry state whose text has changed.
    * @param statefulText The resulting FevStatefulText, containing the new text and
    *       edit state information.
    * @return FevEditingMessages to give feedback to the user, if necessary.
    */
   public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
      String stateID = dataEntryStateObject.getID();

      if (stateID.equalsIgnoreCase("attributedText"))   {
         // This graphics context exists only to measure the text. It is disposed before the width
         // check, so neither return path leaks it.
         FevG2D g2D = new FevG2D(FevLocalMain.getLocalMain().getFevCanvas().getGraphics());

         FevDimension originalTextDimensions = textFont.getIntegerBoundingDimensionOfSingleLineString(statefulText.getText(), g2D);

         g2D.dispose();

         // Text wider than the master form outline is rejected, and the text and rectangle stay
         // unchanged.
         if (originalTextDimensions.getWidth() > getGraphicFormatPanel().getMasterFormPanel().getOutlineRectangle().getWidth()) {
            return (new FevEditingMessages(getMessageLayoutID(), "textTooLong"));
         }

            // The 0x0 origin is an arbitrary choice.
         enclosingRectangle = new FevRectangle(new FevPoint(0, 0), originalTextDimensions);


         setTextStatefulText(statefulText);
         return FevEditingMessages.NO_MESSAGE;

      } else {
         return super.handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
      }
   }

   /**
    * Layout a subordinate Layoutable Object in the current parent layout.
    *
    * @param layout The parent layout in which the subordinate layout is to be added.
    * @param layoutStateID The state ID that defines the current subordinate layout state.
    * @return FevEditingMessages to give feedback to the user.
    */
   public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String layoutStateID) {
      // "textFont" is the subordinateLayout ID in LAYOUT_SCRIPT.
      if (layoutStateID.equalsIgnoreCase("textFont")) {
         textFont.addStateToLayout(layout);
      } else {
         super.layoutSubordinate(layout, layoutStateID);
      }
      // NO_MESSAGE is returned on both branches, so the superclass result is not passed on.
      return FevEditingMessages.NO_MESSAGE;
   }

   /**
    * defaultNamePrefix and textTooLong are looked up by ID, and the layout name must equal
    * getMessageLayoutID.
    */
   private static final String MESSAGE_SCRIPT = "^layout:TextGraphicFormatMessages^" +
      "^view:messages^" +
         "^message:testMessage:TEST^" +
         "^message:defaultNamePrefix:TEXT^" +
         "^message:textTooLong:The attributedText cannot be wider than the form.^" +
      "^/view^" +
   "^/layout^";

   public static FevString getStaticMessageScript() {
      return (new FevString(MESSAGE_SCRIPT));
   }

   public static String getMessageLayoutID() {
      return ("TextGraphicFormatMessages");
   }
}
