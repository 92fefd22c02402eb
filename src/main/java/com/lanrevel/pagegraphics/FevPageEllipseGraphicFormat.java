/*
 * Models an ellipse graphic on a page form: it holds a bounding rectangle, an outline stroke and a
 * fill, paints them, hit-tests mouse clicks against the ellipse and streams the three values. The
 * editor sets it up through isDroppable and setInitialState. It edits it through a layout script
 * whose stroke and fill subordinate layouts are handed to the stroke and fill objects by
 * layoutSubordinate. The panel size is derived from the rectangle size and the stroke width. The
 * stream holds stroke, fill and rectangle in that order between two markers, and reading picks a
 * reader by the inherited version number.
 */
package com.lanrevel.pagegraphics;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevEllipseGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.geom.Ellipse2D;

/**
 * Ellipse-specific page graphic; the other choices, groups and subordinate layouts named in its
 * script are delegated to the superclass.
 */
public class FevPageEllipseGraphicFormat extends FevPageGraphicsFormat {

   /**
    * Gives the same 100 by 100 size the constructor uses for its starting rectangle.
    */
   public static FevDimension getDefaultSize() {
      return new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
   }

   /**
    * Bounds of the ellipse. Paint uses its own x and y, while hit testing takes only its size and
    * places it at the display position.
    */
   private FevRectangle enclosingRectangle;

   /**
    * Outline used by paint and by the panel size; it is replaced by setInitialState and by each
    * read from a stream.
    */
   private FevMutableStroke stroke;

   /**
    * Interior paint source, sized to the rectangle when painting.
    */
   private FevFill fill;

   /**
    * Shared by the constructor and getDefaultSize so a new ellipse and the advertised default size
    * agree.
    */
   private static final int DEFAULT_WIDTH = 100;
   private static final int DEFAULT_HEIGHT = 100;

   public FevPageEllipseGraphicFormat() {
      super(894);
      enclosingRectangle = new FevRectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);

      // Starts with a fresh stroke and fill so that the object is usable before copyData or a
      // stream read replaces them.
      stroke = new FevMutableStroke(new FevStroke(true));
      fill = new FevFill(true, new FevColor(0, 0, 0, 0), 0,
                         new FevColor(0, 0, 0, 0), new FevColor(0, 0, 0, 0));
   }

   @Override
public void setInitialState(FevMasterFormPanel masterFormPanel) {
      super.setInitialState(masterFormPanel);
      // The stroke is reset before the height check so that the subtraction below uses the new
      // stroke's width.
      stroke = new FevMutableStroke(new FevStroke(true));

      // Compares against getPanelSizeFromFormat, which already accounts for the stroke, not
      // against the bare rectangle height.
      if(masterFormPanel.getEditRectangle().getHeight()
         < getPanelSizeFromFormat().getHeight()) {

         // The panel is taller than the editor, so fit it to the editor's height.
         FevPoint displayPosition = getDisplayPosition();
         // Keeps the x position and moves the graphic to the top edge, since it now spans the
         // editor's full height.
         setDisplayPosition(new FevPoint(displayPosition.getX(), 0));

         // Subtracts the truncated stroke width so that the panel height, recomputed from the
         // rectangle and stroke, matches the edit height. For example, an edit height of 80 and a
         // stroke width of 2.0 give a rectangle height of 78.
         enclosingRectangle =
            new FevRectangle(enclosingRectangle.getX(), enclosingRectangle.getY(),
                             enclosingRectangle.getWidth(),
                             masterFormPanel.getEditRectangle().getHeight()
                                - (int)(stroke.getWidth() + 1e-5));
      }
   }

   @Override
public boolean isDroppable(FevPoint position,
                              FevMasterFormPanel masterFormPanel) {
      // A fixed 20 by 20 area anchored at the drop point stands in for the graphic's footprint,
      // whatever its real size.
      FevDimension widgetSize = new FevDimension(20, 20);

      // The drop is accepted only when that area passes the edit rectangle's isSubset test.
      return masterFormPanel.getEditRectangle().isSubset(new FevRectangle(position,
                                                                          widgetSize));
   }

   @Override
public FevGraphicFormatPanel
      createPageGraphicFormatPanel(FevMasterFormPanel parent) {
      // The panel is also kept in the inherited graphicFormatPanel field, so later calls can reach
      // it.
      graphicFormatPanel = new FevEllipseGraphicFormatPanel(parent, this);

      return graphicFormatPanel;
   }

   public FevPageEllipseGraphicFormat
      getCopyWithUpdatedRectangle(FevRectangle rectangle) {
      FevPageEllipseGraphicFormat copy = copy();
      // Only the copy's rectangle reference is replaced, and the original keeps its own.
      copy.enclosingRectangle = rectangle;

      return copy;
   }

   @Override
public FevDimension getPanelSizeFromFormat() {
      // The 1e-5 nudge before the int cast keeps a width stored as 1.9999999 from truncating to 1,
      // so it yields 2. The same expression is used in setInitialState, so the two stay
      // consistent.
      return enclosingRectangle.getDimension()
         .resize((int)(stroke.getWidth() + 1e-5),
                 (int)(stroke.getWidth() + 1e-5));
   }

   public FevRectangle getRectangle() {
      return enclosingRectangle;
   }

   public void setRectangle(FevRectangle rectangle) {
      enclosingRectangle = rectangle;
   }

   public FevRectangle getPositionedRectangle() {
      // Ignores the rectangle's own x and y and places its size at the display position, which is
      // the frame mouse clicks are tested in.
      return new FevRectangle(getDisplayPosition(), enclosingRectangle.getDimension());
   }

   @Override
public FevPageEllipseGraphicFormat copy() {
      // Starts from a default instance, and copyData then overwrites every field it carries.
      FevPageEllipseGraphicFormat pageEllipseGraphicFormat
         = new FevPageEllipseGraphicFormat();

      pageEllipseGraphicFormat.copyData(this);

      return pageEllipseGraphicFormat;
   }

   /**
    * The copy refers to the same rectangle as the source, and gets its own stroke and fill, which
    * their layouts change in place.
    */
   private void copyData(FevPageEllipseGraphicFormat source) {
      // Inherited state is copied first, then the ellipse's own fields.
      super.copyData(source);

      enclosingRectangle = source.enclosingRectangle;
      stroke = new FevMutableStroke(source.stroke);
      fill = source.fill.copy();
   }

   @Override
   public void paint(FevG2D g2d) {
      Ellipse2D ellipse2D = new Ellipse2D.Double(enclosingRectangle.getX(),
                                                 enclosingRectangle.getY(),
                                                 enclosingRectangle.getWidth(),
                                                 enclosingRectangle.getHeight());

      // The fill is painted on every call, and its paint is sized to the rectangle rather than to
      // the whole panel.
      g2d.fill(fill.getPaint(enclosingRectangle.getDimension()), ellipse2D);

      // The outline is drawn after the fill so it sits on top of the interior edge, and it is
      // skipped entirely when the stroke is not visible.
      if(stroke.isVisible()) {
         g2d.draw(stroke, ellipse2D);
      }
   }

   @Override
protected void writeSpecializedData(FevOutputStream out)
      throws FevStreamException {
      // Marker letting us verify correct parsing
      out.writeMarker((short) 12010);
      // The write order stroke, fill, rectangle must match the read order in
      // readSpecializedData_V1_V2_V3_V4_V5_V6, or the closing marker check will fail.
      stroke.write(out);
      fill.write(out);
      enclosingRectangle.write(out);
      out.writeMarker((short) 12011);
   }

   @Override
protected void readSpecializedData(FevInputStream in)
      throws FevStreamException {

      // Marker letting us verify correct parsing
      in.readMarker((short) 12010);

      // Versions 1 through 6 share the same data layout; any other
      // version is reported as fatal.
      switch(getVersion()) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            readSpecializedData_V1_V2_V3_V4_V5_V6(in);
            break;

         default:
            Log.fatal("Unknown version: %d", getVersion());
            break;
      }

      // The closing marker confirms that the version reader consumed exactly the bytes the writer
      // produced.
      in.readMarker((short) 12011);
   } // readSpecializedData

   /**
    * Reads the values back in the order writeSpecializedData wrote them, building new objects
    * rather than updating the existing ones.
    */
   protected void readSpecializedData_V1_V2_V3_V4_V5_V6(FevInputStream in)
      throws FevStreamException {

      stroke = new FevMutableStroke(new FevStroke(in));
      fill = new FevFill(in);
      enclosingRectangle = new FevRectangle(in);
   }

   /**
    * Spells out the same text as LAYOUT_SCRIPT, returned as a new FevString on each call.
    */
   public static FevString getStaticLayoutScript() {

      return new FevString("^layout:EllipseGraphicFormat^" + "^view:init^" +
                           "\n" +
                           "^group:marginGroup:indent;3:backgroundColor;transparent^" +
                           "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
                           "ELLIPSE GRAPHIC DESIGNER^/group^" + "\n" +
                           "^subordinateLayout:stroke^" + "\n" +
                           "\n" +
                           "^subordinateLayout:fill^" + "\n" +
                           "\n" +
                           "\n" +
                           " ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ " +
                           "\n" +
                           "^group:actionInfoGroup^" + "\n" +
                           " ^subordinateLayout:actionInfoLayout^ " + "\n" +
                           "\n" +
                           "^/group^" +
                           "Name of this graphic: ^dataEntry:name:label^" +
                           "\n" +
                           "\n" +
                           "Block name: ^dataEntry:blockName:label^" + "\n" +
                           "\n" +
                           "^group:LayerGroup^" +
                           "Layer order (highest to lowest):\n" +
                           "^group:MoveUpGroup^ " +
                           "^choice:moveUpChoice:move up^ " +
                           "^/group^" +
                           "^group:MoveDownGroup^ " +
                           "^choice:moveDownChoice:move down^ " +
                           "^/group^" + "\n" +
                           "~layerPicture~" + "\n" +
                           "^/group^^/group^" + "^/view^" +
                           "^/layout^");
   }

   @Override
   public FevString getLayoutScript() {
      // Wraps the shared constant in a new FevString on every call.
      return new FevString(FevPageEllipseGraphicFormat.LAYOUT_SCRIPT);
   }

   /**
    * No group here is ellipse-specific, so visibility decisions come entirely from the superclass.
    */
   @Override
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,
                                                         String groupID) {
      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
   }

   /**
    * Choice values such as the mouse-response choice and the layer move choices are resolved by
    * the superclass.
    */
   @Override
   public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
                                                 String stateID) {
      return super.getChoiceValueFromLayoutableObject(parseContext, stateID);
   }

   @Override
public FevEditingMessages
      handleStateEventChoiceClick(FevParseContext parseContext,
                                  FevDIState choiceStateObject,
                                  FevPoint clickedCharacterPoint) {
      // Clicks on choices are handled entirely by the superclass.
      return super.handleStateEventChoiceClick(parseContext,
                                               choiceStateObject,
                                               clickedCharacterPoint);
   }

   @Override
public FevEditingMessages layoutSubordinate(FevDirectLayout layout,
                                               String subordinateID) {
      // The IDs are matched without regard to case against the stroke and fill names in the layout
      // script, and any other ID, such as actionInfoLayout, falls through to the superclass.
      if(subordinateID.equalsIgnoreCase("stroke")) {
         stroke.addStateToLayout(layout);
      }
      else if(subordinateID.equalsIgnoreCase("fill")) {
         fill.addStateToLayout(layout);
      }
      else {
         super.layoutSubordinate(layout, subordinateID);
      }
      // Every branch ends by returning NO_MESSAGE.
      return FevEditingMessages.NO_MESSAGE;
   }

   @Override
   public FevString getDefaultNamePrefix() {
      // The key and layout ID match those declared in MESSAGE_SCRIPT, which gives ELLIPSE as the
      // prefix.
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "defaultNamePrefix");
   }

   @Override
   public FevActionInfo handleMouseClick(FevPoint relativeMousePoint) {

      // Use a shape to allow for fractional values
      Ellipse2D.Float ellipse2D = new Ellipse2D.Float(getPositionedRectangle().getX(),
                                                      getPositionedRectangle().getY(),
                                                      getPositionedRectangle().getWidth(),
                                                      getPositionedRectangle().getHeight());
      // The test is against the ellipse itself, not its bounding box. For example, with a 100 by
      // 100 box at the origin, the point (5, 5) lies about 63.6 from the centre (50, 50), beyond
      // the radius of 50, so it returns null.
      if(ellipse2D.contains(relativeMousePoint.getX(), relativeMousePoint.getY()))
         return getActionInfo();
      else
         return null; // No action info

   }

   /**
    * The stroke and fill subordinate layouts named here are resolved by layoutSubordinate. The
    * choice and group IDs are resolved through the superclass overrides above.
    */
   private static final String LAYOUT_SCRIPT =
         "^layout:EllipseGraphicFormat^" + "^view:init^" +
         "\n" +
         "^group:marginGroup:indent;3:backgroundColor;transparent^" +
         "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
         "ELLIPSE GRAPHIC DESIGNER^/group^" + "\n" +
         "^subordinateLayout:stroke^" + "\n" + "\n" +
         "^subordinateLayout:fill^" + "\n" + "\n" + "\n" +
         " ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ " +
         "\n" +
         "^group:actionInfoGroup^" + "\n" +
         " ^subordinateLayout:actionInfoLayout^ " + "\n" + "\n" +
         "^/group^" + "Name of this graphic: ^dataEntry:name:label^" +
         "\n" + "\n" +
         "Block name: ^dataEntry:blockName:label^" + "\n" + "\n" +
         "^group:LayerGroup^" +
         "Layer order (highest to lowest):\n" +
         "^group:MoveUpGroup^ " + "^choice:moveUpChoice:move up^ " +
         "^/group^" + "^group:MoveDownGroup^ " +
         "^choice:moveDownChoice:move down^ " + "^/group^" + "\n" +
         "~layerPicture~" + "\n" + "^/group^^/group^" + "^/view^" +
         "^/layout^";

   /**
    * Declares the messages looked up under the ID returned by getMessageLayoutID.
    */
   private static final String MESSAGE_SCRIPT =
         "^layout:EllipseGraphicFormatMessages^" + "^view:messages^" +
         "^message:testMessage:TEST^" +
         "^message:defaultNamePrefix:ELLIPSE^" + "^/view^" +
         "^/layout^";

   public static FevString getStaticMessageScript() {
      return new FevString(MESSAGE_SCRIPT);
   }

   /**
    * Must equal the layout name in MESSAGE_SCRIPT for getDefaultNamePrefix to find its text.
    */
   public static String getMessageLayoutID() {
      return "EllipseGraphicFormatMessages";
   }
}
