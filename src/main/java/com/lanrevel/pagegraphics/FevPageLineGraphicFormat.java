/*
 * Models a straight-line page graphic made of a start and an end point relative to the graphic's
 * display position, an orientation flag and an editable stroke. The orientation decides whether
 * length, panel size, drawing offset, copies and drop checks work along x or along y. The stroke
 * is created in setInitialState, duplicated in copyData or rebuilt on read. paint,
 * writeSpecializedData and layoutSubordinate use it without a null check. Persistence writes
 * orientation, stroke, start and end between two markers, and reading expects the same order. The
 * layout and message scripts drive the designer panel, whose orientation choice and stroke
 * subordinate call back into this class.
 */
package com.lanrevel.pagegraphics;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevLineSegment;
import com.lanrevel.fevgdi.drawing.FevMutableStroke;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevLineGraphicFormatPanel;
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

public class FevPageLineGraphicFormat extends FevPageGraphicsFormat
{
 public static final int INITIAL_LENGTH = 100;
 /**
  * Half of the panel thickness of 20 used by getPanelSizeFromFormat, so getDrawingPosition centres
  * the line across its panel.
  */
 public final static int BORDER_ALLOWANCE = 10;

 
 // Data members
 private FevMutableStroke stroke;
 private FevPoint start;
 private FevPoint end;
 private boolean vertical;

 
 // Construction
 public FevPageLineGraphicFormat()
 {
  super(893);
  this.start = new FevPoint(0,0);
  this.end = new FevPoint(INITIAL_LENGTH,0);
  this.vertical = false;
 }
 
 
 public static FevDimension getDefaultHorizontalSize()
 {
  return new FevDimension(INITIAL_LENGTH,20);
 }
 public static FevDimension getDefaultVerticlSize()
 {
  return new FevDimension(20,INITIAL_LENGTH);
 }

 @Override
  public void setInitialState(FevMasterFormPanel masterPanel)
 {
  // The stroke is created before the superclass initialisation, so it already exists for anything
  // that step triggers.
  this.stroke = new FevMutableStroke(new FevStroke(true));
  super.setInitialState(masterPanel);
 }

 /**
  * Both ends of the line it would make must fall inside the edit rectangle. Horizontal, that is
  * drop + (0,10) and drop + (100,10); vertical, drop + (10,0) and drop + (10,100).
  */
 public boolean isDroppable (FevPoint dropPoint, FevMasterFormPanel masterPanel)
 {
  FevRectangle r = masterPanel.getEditRectangle();
  final int widthOfLongPlan = 30;
  FevPoint startPoint = null;
  FevPoint endPoint = null;
  
  // For example, a horizontal drop at (5,5) tests (5,15) and (105,15).
  if ( vertical )
  {
   startPoint = dropPoint.translate(getDefaultVerticlSize().getWidth()/2, 0);
   FevPoint translatedPoint = dropPoint.translate(0, getDefaultVerticlSize().getHeight() );
   endPoint = translatedPoint.translate(getDefaultVerticlSize().getWidth()/2, 0);
  }
  else
  {
   startPoint = dropPoint.translate(0, getDefaultHorizontalSize().getHeight()/2);
   endPoint = dropPoint.translate(getDefaultHorizontalSize().getWidth(), 0);
   endPoint = endPoint.translate(0,getDefaultHorizontalSize().getHeight()/2);
  }

  
  boolean startInside = r.contains(startPoint);
  boolean endInside = r.contains(endPoint);
  boolean retVal = startInside == true && endInside == true;
  return (retVal);
 }
 @Override
  public FevGraphicFormatPanel createPageGraphicFormatPanel(FevMasterFormPanel parent)
 {
  this.graphicFormatPanel = new FevLineGraphicFormatPanel(parent, this);
  return this.graphicFormatPanel;
 }

 /**
  * Unsigned length along the orientation: start (0,0) and end (-40,0) give 40 here, while
  * getLength gives -40.
  */
 public int getLineLength ( )
 {
  if ( this.vertical )
  {
   return Math.abs(end.getY() - start.getY());
  }
  else
  {
   return Math.abs(end.getX() - start.getX());
  }
 }

 // This is the length of the line in the direction of the alignment
 // regardless if it is negative
 public int getLength ( )
 {
  int retVal = 0;
  if ( this.vertical )
  {
   retVal = this.end.getY() - this.start.getY();
  }
  else
  {
   retVal = this.end.getX() - this.start.getX();
  }
  return (retVal);
 }

 
 public FevStroke getStroke()
  {return stroke;
 }
 public FevPoint getStart()
  {return start;
 }
 public void setStart(FevPoint start)
 {
  this.start = start;
 }
 public FevPoint getEnd()
  {return end;
 }
 public void setEnd(FevPoint end)
 {
  this.end = end;
 }
 public boolean isVertical()
  {return vertical;
}
 public void setVertical(boolean newOne)
 {
  // The early return matters because each change swaps the end's coordinates, and a repeated call
  // with the same value would otherwise rotate the line again.
  if ( this.vertical == newOne )
   {return;}
  this.vertical = newOne;
  // Only end is swapped and start stays put, so with the default start (0,0) the end (100,0)
  // becomes (0,100). A new point is built so that copies sharing the old end are not changed.
  end = new FevPoint(end.getY(),end.getX() );
 }

 // Keeps the signed length along the orientation, measured from the given start
 public FevPoint getEndRelativeToStartPosition(FevPoint startPosition )
 {
  FevPoint retVal = null;
  if ( this.vertical )
  {
   int endPortion = end.getY() - start.getY();
   retVal = new FevPoint(startPosition.getX(), startPosition.getY() + endPortion);
  }
  else
  {
   // The off-axis part of end is dropped: horizontal start (10,0), end (60,3) and startPosition
   // (5,7) give (55,7).
   int endPortion = end.getX() - start.getX();
   retVal = new FevPoint(startPosition.getX() + endPortion, startPosition.getY() );
  }
  return (retVal);
 }
 
 @Override
  public FevString getDefaultNamePrefix()
 {
  // The key is looked up in the message layout named by getMessageLayoutID, where MESSAGE_SCRIPT
  // maps it to LINE.
  return FevLayoutScriptManager.getMessageText(FevPageLineGraphicFormat.getMessageLayoutID(), "defaultNamePrefix");
 }

 // A vertical copy gets the new height as its length; a horizontal copy
 // is moved down by it
 public FevPageLineGraphicFormat getCopyWithUpdatedHeight(int newHeight)
 {
  FevPageLineGraphicFormat copy = this.copy();
  if (this.vertical) {
   // The end is rebuilt straight below start, so any x offset the old end had is discarded. With
   // start (0,0) and newHeight 50, the end becomes (0,50).
   copy.end = new FevPoint(this.start.getX(), this.start.getY() + newHeight);
  }
  else {
   FevPoint position = this.getDisplayPosition();
   position = position.translate(0, newHeight);
   copy.setDisplayPosition(position);
  }
  return (copy);
 }

 public FevLineSegment getLineSegment()
 {
  FevLineSegment retVal = null;
  FevPoint position = this.getDisplayPosition();
  // start and end are local to the display position; translating both gives page coordinates.
  // Display position (30,40) with end (100,0) gives (130,40).
  FevPoint line1Start = position.translate(this.start);
  FevPoint line1End = position.translate(this.end);
  retVal = new FevLineSegment(line1Start,line1End);
  return (retVal);
 }
 
 @Override
  public FevPoint getDrawingPosition()
 {
  FevPoint retVal = null;
  if (this.isVertical() == true ) {
   // The 10-unit shift across the line puts it in the middle of the 20-thick panel that
   // getPanelSizeFromFormat reports.
   retVal = super.getDisplayPosition().translate(BORDER_ALLOWANCE, 0);
  } else {
   retVal = super.getDisplayPosition().translate(0, BORDER_ALLOWANCE);
  }
  return (retVal);
 }

 @Override
  public FevDimension getPanelSizeFromFormat ( )
 {
  if (vertical) {
   return new FevDimension(20, this.getLineLength());
  }
  else {
   return new FevDimension(this.getLineLength(), 20);
  }
 }
 
 public FevActionInfo handleMouseClick(FevPoint relativeMousePoint)
 {
  // A line carries no clickable action, so callers always receive null.
  return null;
 }


 @Override
 public FevPageLineGraphicFormat copy()
 {
  FevPageLineGraphicFormat retVal = new FevPageLineGraphicFormat();
  // copyData overwrites the start, end and orientation that the constructor set, so the copy ends
  // up matching the source.
  retVal.copyData(this);
  return retVal;
 }

 /**
  * The stroke, which its layout edits in place, is duplicated. Start and end are assigned, not
  * cloned, so copy and source hold the same points; setVertical and getCopyWithUpdatedHeight give
  * a copy a new end instead of changing the shared one.
  */
 private void copyData(FevPageLineGraphicFormat source)
 {
  super.copyData(source);
  this.vertical = source.vertical;
  this.stroke = source.stroke == null ? null : new FevMutableStroke(source.stroke);
  this.start = source.start;
  this.end = source.end;
 }

 public void paint(FevG2D g2d)
 {
  g2d.drawLine(stroke, new FevLineSegment(start,end));
 }
 
 
 
 //
 // PERSISTENCE
 // 
 
 @Override
 protected void writeSpecializedData ( FevOutputStream outputStream )
  throws FevStreamException
 {
  // The field order here must match readSpecializedData_V1_V2_V3_V4_V5_V6, and the closing marker
  // lets the reader check that it consumed exactly these fields.
  outputStream.writeMarker((short) 12010);
  outputStream.writeBoolean(this.vertical);
  this.stroke.write(outputStream);
  this.start.write(outputStream);
  this.end.write(outputStream);
  outputStream.writeMarker((short) 12011);
 }

 @Override
 protected void readSpecializedData (FevInputStream inputStream)
  throws FevStreamException
  
 {
  inputStream.readMarker((short) 12010);
  // The version comes from getVersion rather than from this stream section. Versions 1 to 6 share
  // one layout; for any other version Log.fatal is called and no fields are read before the
  // closing marker check.
  byte version = this.getVersion();
  switch ( version )
  {
  case 1:
  case 2:
  case 3:
  case 4:
  case 5:
  case 6:
   readSpecializedData_V1_V2_V3_V4_V5_V6 (inputStream);
   break;

  default:
   Log.fatal("Unknown version: %d", version);
  }
  inputStream.readMarker((short) 12011);
 }

 protected void readSpecializedData_V1_V2_V3_V4_V5_V6 (
   FevInputStream inputStream)
  throws FevStreamException
 {
  this.vertical = inputStream.readBoolean();
  // The stored stroke is wrapped in a fresh mutable stroke so that the layout can edit it in
  // place.
  this.stroke = new FevMutableStroke(new FevStroke(inputStream));
  this.start = FevPoint.constructFevPointFromInputStream(inputStream);
  this.end = FevPoint.constructFevPointFromInputStream(inputStream);
 }

 
 // LAYOUT/DIRECT INTERACTION
  
 private static final String LAYOUT_SCRIPT =
   "^layout:LineGraphicFormat^"
   + "^view:init^\n"
   + "^group:marginGroup:indent;3:backgroundColor;transparent^"
   + "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^LINE GRAPHIC DESIGNER^/group^\n"
   + "^choice:orientation:horizontal;vertical^\n" 
   + "\n"
   + "^subordinateLayout:stroke^\n"  + "\n"
   + "Name of this graphic: ^dataEntry:name:label^" + "\n"
   + "\n" 
   + "Block name: ^dataEntry:blockName:label^" + "\n"
   + "\n"
   + "^group:LayerGroup^Layer order (highest to lowest):\n"
   + "^group:MoveUpGroup^ ^choice:moveUpChoice:move up^ ^/group^"
   + "^group:MoveDownGroup^ ^choice:moveDownChoice:move down^ ^/group^"
   + "\n~layerPicture~\n"
   + "^/group^"
   + "^/group^"
   + "^/view^"
   + "^/layout^";
  
 public static FevString getStaticLayoutScript()
 {
  // A new FevString is built on every call from the constant script.
  return new FevString(LAYOUT_SCRIPT);
 }
 public FevString getLayoutScript()
 {
  FevString retVal = null;
  retVal = getStaticLayoutScript();
  return (retVal);
 }

 public FevEditingMessages layoutSubordinate(
   FevDirectLayout directLayout,
   String subordinateID)
 {
  FevEditingMessages retVal = FevEditingMessages.NO_MESSAGE;
  // "stroke" is the only subordinate this layout declares; any other ID goes to Log.fatal, and
  // NO_MESSAGE is returned either way.
  if ( subordinateID.equalsIgnoreCase("stroke") )
  {
   this.stroke.addStateToLayout(directLayout);
  }
  else
  {
   Log.fatal("Unknown subordinate ID: %s", subordinateID);
  }
  return retVal;
 }

 public int getChoiceValueFromLayoutableObject(
  FevParseContext parseContext,
  String stateID)
 {
  int retVal = 0;
  if ( stateID.equalsIgnoreCase("orientation"))
  {
   // 0 and 1 are positions in the orientation choice of LAYOUT_SCRIPT; other state IDs are
   // answered by the superclass.
   retVal = this.vertical ? 1 : 0;
  }
  else
  {
   retVal = super.getChoiceValueFromLayoutableObject(parseContext, stateID);
  }
  return (retVal);
 }

 @Override
 public FevEditingMessages handleStateEventChoiceClick (
  FevParseContext parseContext,
  FevDIState choiceStateObject,
  FevPoint clickedCharacterPoint
  )
 {
  FevEditingMessages retVal = FevEditingMessages.NO_MESSAGE;
  String stateID = choiceStateObject.getID();
  if ( stateID.equalsIgnoreCase("orientation"))
  {
   // The click point is not examined, so a click on the orientation choice flips the orientation
   // through setVertical, which also swaps the end's coordinates.
   this.setVertical(!this.vertical);
  }
  else
  {
   retVal = super.handleStateEventChoiceClick(parseContext, choiceStateObject, clickedCharacterPoint);
  }
  return (retVal);
 }

 
 //
 // EDITING MESSAGES
 //
 
 private final static String MESSAGE_SCRIPT =
   "^layout:LineGraphicFormatMessages^"
   + "^view:messages^"
   + "^message:testMessage:TEST^"
   + "^message:defaultNamePrefix:LINE^"
   + "^/view^"
   + "^/layout^";
 
 public static FevString getStaticMessageScript()
 {
  return new FevString ( MESSAGE_SCRIPT );
 }
 public static String getMessageLayoutID()
 {
  return "LineGraphicFormatMessages";
 }
}
