/*
 * Keeps a scale factor, a rotation, two shear values and a translation, and rebuilds a
 * java.awt.geom AffineTransform from them through calculateAffineTransform whenever one changes.
 * The getCopyWith methods copy this object through the copy constructor and change only the copy,
 * leaving the original as it was; read and restoreTransform change an instance in place. The
 * combined transform maps points, dimensions and rectangles forward and backward. It can be saved
 * as a binary stream or as named properties of a FevComplexProperty, and rebuilt through the two
 * static factory methods.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

 // Combines scale, rotation, shear and translation into a java.awt.geom.AffineTransform.
 public class FevAffineTransform extends FevObject implements FevStreamable {
   /**
    * Derived from the fields below by calculateAffineTransform; getTransform hands out a clone, so
    * changes to the returned object do not reach this one.
    */
   private AffineTransform resultantTransform;
   /**
    * While hasScaleFactorIncrement is true, setScaleFactor rounds scale factors to multiples of
    * the reciprocal of this value, that is to eight decimal places.
    */
   private double scaleFactorIncrementReciprocal = 100000000;
   private boolean hasScaleFactorIncrement = true;
   private double scaleFactor = 1.0;
   /**
    * Held in radians; setRotation takes degrees.
    */
   private double rotation = 0.0;
   private double shearX = 0.0;
   private double shearY = 0.0;
   private double xTranslation;
   private double yTranslation;
   private static String PANEL_SCALE_FACTOR = "PanelScaleFactor";
   private static String PANEL_ROTATION = "PanelRotation";
   private static String PANEL_SHEAR_X = "PanelShearX";
   private static String PANEL_SHEAR_Y = "PanelShearY";
   /**
    * Components closer than this to their identity value are treated as absent when building,
    * testing and printing the transform.
    */
   private static final double TRANSFORM_FUZZ = 5e-09;

   public FevAffineTransform() {
      resultantTransform = new AffineTransform();
   }

   /**
    * Copies the six components and rebuilds the combined transform from them.
    */
   public FevAffineTransform(FevAffineTransform aTran) {
      scaleFactor = aTran.scaleFactor;
      rotation = aTran.rotation;
      shearX = aTran.shearX;
      shearY = aTran.shearY;
      xTranslation = aTran.xTranslation;
      yTranslation = aTran.yTranslation;
      calculateAffineTransform();
   }

   public AffineTransform getTransform() {
      return (AffineTransform) resultantTransform.clone();
   }

   public FevPoint transform(FevPoint pointIn) {
      Point2D.Double pointOut = new Point2D.Double(pointIn.getX(), pointIn.getY());
      resultantTransform.transform(pointOut, pointOut);
      return new FevPoint(pointOut);
   }

   /**
    * The width and height are mapped as if they were a point, so the translation is added as well
    * as the scale applied.
    */
   public FevDimension transform(FevDimension dimIn) {
      Point2D.Double pointOut = new Point2D.Double(dimIn.getWidth(), dimIn.getHeight());
      resultantTransform.transform(pointOut, pointOut);
      return new FevDimension(pointOut.getX(), pointOut.getY());
   }

   /**
    * Maps the top-left and bottom-right corners and truncates the results to int. A width or
    * height that truncates to 0 becomes 1, so a scale of 0.1 on a 5-pixel-wide rectangle yields
    * width 1 rather than 0.
    */
   public FevRectangle transform(FevRectangle rectIn) {
      int w, h;
      Point2D.Double upperLeft = new Point2D.Double(rectIn.getX(), rectIn.getY());
      Point2D.Double lowRight = new Point2D.Double(rectIn.getX() + rectIn.getWidth(), rectIn.getY() + rectIn.getHeight());
      resultantTransform.transform(upperLeft, upperLeft);
      resultantTransform.transform(lowRight, lowRight);
      w = (int) (lowRight.x - upperLeft.x);
      if (w == 0) {
         w++;
      }
      h = (int) (lowRight.y - upperLeft.y);
      if (h == 0) {
         h++;
      }
      return new FevRectangle((int) upperLeft.x, (int) upperLeft.y, w, h);
   }

   // Builds a transform with the reciprocal scale factor and negated translation.
   // Only allowed for rectangular transforms (no rotation or shear).
   public FevAffineTransform reverse() {
      FevAffineTransform thisReversal;
      if (!isRectangularTransform()) {
         Log.fatal("This method 'reverse' cannot be applied to a non-rectangular transform");
      }
      // translate replaces rather than adds to the translation, so the fresh transform gets
      // exactly the value computed below.
      thisReversal = new FevAffineTransform();

      thisReversal.setScaleFactor(1.0 / getScaleFactor());
      // The translation is negated and multiplied by the scale, since the reversal scales before it translates.
      thisReversal.translate(-xTranslation * getScaleFactor(), -yTranslation * getScaleFactor());
      return thisReversal;
   }

   public FevDimension inverseTransform(FevDimension dimIn) {
      Point2D.Double pointOut = new Point2D.Double(dimIn.getWidth(), dimIn.getHeight());
      try {
         resultantTransform.inverseTransform(pointOut, pointOut);
      } catch (NoninvertibleTransformException nie) {
         Log.fatal("Subpanel transform cannot be inverted." + this);
      }
      return new FevDimension(pointOut.getX(), pointOut.getY());
   }

   /**
    * The result is narrowed to float coordinates before the FevPoint is built. A scale of 0 makes
    * the transform singular, and that case is reported through Log.fatal.
    */
   public FevPoint inverseTransform(FevPoint pointIn) {
      Point2D.Double pointOut = new Point2D.Double(pointIn.getX(), pointIn.getY());
      try {
         resultantTransform.inverseTransform(pointOut, pointOut);
      } catch (NoninvertibleTransformException nie) {
         Log.fatal("Subpanel transform cannot be inverted." + this);
      }
      return new FevPoint((float) pointOut.getX(), (float) pointOut.getY());
   }

   public void inverseTransform(Point2D.Double pointIn, Point2D.Double pointOut) {
      try {
         resultantTransform.inverseTransform(pointIn, pointOut);
      } catch (NoninvertibleTransformException nie) {
         Log.fatal("Subpanel transform cannot be inverted." + this);
      }
   }

   /**
    * Uses the same corner mapping and minimum size of 1 as transform(FevRectangle), but with the
    * inverse transform.
    */
   public FevRectangle inverseTransform(FevRectangle rectIn) {
      int w, h;
      Point2D.Double upperLeft = new Point2D.Double(rectIn.getX(), rectIn.getY());
      Point2D.Double lowRight = new Point2D.Double(rectIn.getX() + rectIn.getWidth(), rectIn.getY() + rectIn.getHeight());
      try {
         resultantTransform.inverseTransform(upperLeft, upperLeft);
         resultantTransform.inverseTransform(lowRight, lowRight);
      } catch (NoninvertibleTransformException nie) {
         Log.fatal("Non invertible transform");
      }
      w = (int) (lowRight.x - upperLeft.x);
      if (w == 0) {
         w++;
      }
      h = (int) (lowRight.y - upperLeft.y);
      if (h == 0) {
         h++;
      }
      return new FevRectangle((int) upperLeft.x, (int) upperLeft.y, w, h);
   }

   /**
    * Combines the transforms component by component: scales and shears are multiplied, rotations
    * and translations are added. For example, scales 2 and 3 with translations (10,0) and (5,5)
    * give scale 6 and translation (15,5).
    */
   public FevAffineTransform concatenate(FevAffineTransform B) {
      FevAffineTransform rightXForm = new FevAffineTransform();
      rightXForm.scaleFactor = B.scaleFactor * this.scaleFactor; // Something like this in low rotation--but maybe not exactly
                                                                 // what we're looking for.
      rightXForm.rotation = B.rotation + this.rotation;
      rightXForm.shearX = B.shearX * this.shearX;
      rightXForm.shearY = B.shearY * this.shearY;
      rightXForm.xTranslation = B.xTranslation + this.xTranslation;
      rightXForm.yTranslation = B.yTranslation + this.yTranslation;
      rightXForm.calculateAffineTransform();
      return rightXForm;
   }

   /**
    * Uses the bounding box of the transformed rectangle anchored at the origin, so a 90-degree
    * rotation of a 10 by 20 dimension reports 20 by 10 and the size is never negative.
    */
   public FevDimension getTransformedDimension(FevDimension dim) {
      Rectangle rect = new Rectangle(0, 0, dim.getWidth(), dim.getHeight());
      Shape xTransformedRect = resultantTransform.createTransformedShape(rect);
      return new FevDimension(xTransformedRect.getBounds().getSize());
   }

   public FevPoint getTransformedPoint(FevPoint point) {
      Point2D.Double transformedPoint = new Point2D.Double();
      resultantTransform.transform(point.getPoint2D(), transformedPoint);
      return new FevPoint(transformedPoint);
   }

   /**
    * With rounding on, 0.123456789 becomes (int)(12345678.9 + 0.5) / 1e8 = 0.12345679; adding 0.5
    * before the cast rounds half up for positive values.
    */
   private void setScaleFactor(double sf) {
      if (hasScaleFactorIncrement) {
         int temp = (int) (sf * scaleFactorIncrementReciprocal + .5);
         scaleFactor = temp / scaleFactorIncrementReciprocal;
      } else
         scaleFactor = sf;
      calculateAffineTransform();
   }

   public FevAffineTransform getCopyWithChangedScaleFactor(double sf) {
      FevAffineTransform newTransform = new FevAffineTransform(this);
      newTransform.setScaleFactor(sf);
      return newTransform;
   }

   public FevAffineTransform getCopyWithTranslation(double xTrans, double yTrans) {
      FevAffineTransform newTransform = new FevAffineTransform(this);
      newTransform.translate(xTrans, yTrans);
      return newTransform;
   }

   private void translate(double xTrans, double yTrans) {
      xTranslation = xTrans;
      yTranslation = yTrans;
      calculateAffineTransform();
   }

   /**
    * Adds the given amount to the current scale instead of replacing it, so 1.0 adjusted by 0.25
    * becomes 1.25 before setScaleFactor rounds it.
    */
   private void changeScaleFactor(double sf) {
      setScaleFactor(scaleFactor + sf);
   }

   public FevAffineTransform getCopyWithAdjustedScaleFactor(double sf) {
      FevAffineTransform newTransform = new FevAffineTransform(this);
      newTransform.changeScaleFactor(sf);
      return newTransform;
   }

   public double getScaleFactor() {
      return scaleFactor;
   }

   /**
    * Converts degrees to radians, so 90 becomes PI/2; getRotation returns the radian value.
    */
   private void setRotation(double v) {
      rotation = ((v / 180) * Math.PI);
      calculateAffineTransform();
   }

   public FevAffineTransform getCopyWithChangedRotation(double v) {
      FevAffineTransform newTransform = new FevAffineTransform(this);
      newTransform.setRotation(v);
      return newTransform;
   }

   public double getRotation() {
      return rotation;
   }

   private void setShear(double Sx, double Sy) {
      shearX = Sx;
      shearY = Sy;
      calculateAffineTransform();
   }

   public FevAffineTransform getCopyWithChangedShear(double Sx, double Sy) {
      FevAffineTransform newTransform = new FevAffineTransform(this);
      newTransform.setShear(Sx, Sy);
      return newTransform;
   }

   public double getShearX() {
      return shearX;
   }

   public double getShearY() {
      return shearY;
   }

   /**
    * Starts from identity each time, so earlier values never accumulate. Each AffineTransform call
    * concatenates on the right, so a point is translated first, then sheared, rotated and scaled.
    * With scale 2 and translation (10,0), the point (5,5) maps to (30,10).
    */
   private void calculateAffineTransform() {
      resultantTransform = new AffineTransform();
      if (Math.abs(scaleFactor - 1) > TRANSFORM_FUZZ) {
         resultantTransform.scale(scaleFactor, scaleFactor);
      }
      if (Math.abs(rotation) > TRANSFORM_FUZZ) {
         resultantTransform.rotate(rotation);
      }
      if (Math.abs(shearX) > TRANSFORM_FUZZ || Math.abs(shearY) > TRANSFORM_FUZZ) {
         resultantTransform.shear(shearX, shearY);
      }
      resultantTransform.translate(xTranslation, yTranslation);
   }

   /**
    * Only rotation and shear are checked, because scale and translation keep axis-aligned
    * rectangles axis-aligned, which is what reverse requires.
    */
   public boolean isRectangularTransform() {
      if (Math.abs(rotation) > TRANSFORM_FUZZ) {
         return false;
      }
      if (Math.abs(shearX) > TRANSFORM_FUZZ) {
         return false;
      }
      if (Math.abs(shearY) > TRANSFORM_FUZZ) {
         return false;
      }
      return true;
   }

   /**
    * The order here must match read, which consumes the same seven doubles in sequence.
    */
   public void write(FevOutputStream ddo) throws FevStreamException {
      ddo.writeDouble(xTranslation);
      ddo.writeDouble(yTranslation);
      ddo.writeDouble(scaleFactor);
      ddo.writeDouble(scaleFactor);
      ddo.writeDouble(rotation);
      ddo.writeDouble(shearX);
      ddo.writeDouble(shearY);
   }

   /**
    * Sets the fields directly, skipping the rounding in setScaleFactor, then rebuilds the combined
    * transform.
    */
   public void read(FevInputStream dis) throws FevStreamException {
      xTranslation = dis.readDouble();
      yTranslation = dis.readDouble();
      scaleFactor = dis.readDouble();
      dis.readDouble(); // write stores the scale factor twice
      rotation = dis.readDouble();
      shearX = dis.readDouble();
      shearY = dis.readDouble();
      calculateAffineTransform();
   }

   public static FevAffineTransform constructFevAffineTransformFromInputStream(FevInputStream dis) throws FevStreamException {
      FevAffineTransform newTransform = new FevAffineTransform();
      newTransform.read(dis);
      return newTransform;
   }

   /**
    * Stores the scale, the rotation in radians and the two shears under fixed property names.
    * Translation is not stored, so restoreTransform leaves it unchanged.
    */
   public void storeTransform(FevComplexProperty thisProperty) {
      thisProperty.putPropertyValue(getScaleFactor(), PANEL_SCALE_FACTOR);
      thisProperty.putPropertyValue(getRotation(), PANEL_ROTATION);
      thisProperty.putPropertyValue(getShearX(), PANEL_SHEAR_X);
      thisProperty.putPropertyValue(getShearY(), PANEL_SHEAR_Y);
   }

   /**
    * Missing properties fall back to identity values. The rotation is assigned directly because
    * setRotation would convert it again as if it were in degrees.
    */
   public void restoreTransform(FevComplexProperty thisProperty) {
      double v = thisProperty.getDoubleValue(PANEL_SCALE_FACTOR, 1.0);
      setScaleFactor(v);
      v = thisProperty.getDoubleValue(PANEL_ROTATION, 0.0);
      rotation = v; // stored in radians
      double Sx = thisProperty.getDoubleValue(PANEL_SHEAR_X, 0.0);
      double Sy = thisProperty.getDoubleValue(PANEL_SHEAR_Y, 0.0);
      setShear(Sx, Sy);
      // calls calculateAffineTransform when executed.
   }

   /**
    * The new instance keeps zero translation, since none is read from the property.
    */
   public static FevAffineTransform constructFevAffineTransfromFromProperty(FevComplexProperty thisProperty) {
      FevAffineTransform newTransform = new FevAffineTransform();
      newTransform.restoreTransform(thisProperty);
      return newTransform;
   }

   /**
    * Lists only the components that differ from identity, separated by spaces, then appends the
    * matrix text; when none differ the result is just Identity. Translation is tested against
    * exact zero rather than within the fuzz.
    */
   public FevString toFevString() {
      FevStringBuilder s = new FevStringBuilder();
      boolean isIdentity = true;
      double v = getScaleFactor();
      if (xTranslation != 0 || yTranslation != 0) {
         isIdentity = false;
         s.append("Tx: ");
         s.append(xTranslation);
         s.append(" Ty: ");
         s.append(yTranslation);
      }
      if (Math.abs(v - 1) > TRANSFORM_FUZZ) {
         if (!isIdentity) {
            s.append(FevChar.SPACE);
         }
         isIdentity = false;
         s.append("Scale: ");
         s.append(v);
      }
      v = getRotation();
      if (Math.abs(v) > TRANSFORM_FUZZ) {
         if (!isIdentity) {
            s.append(FevChar.SPACE);
         }
         isIdentity = false;
         s.append("Rotation: ");
         s.append(v);
      }
      v = getShearX();
      if (Math.abs(v) > TRANSFORM_FUZZ) {
         if (!isIdentity) {
            s.append(FevChar.SPACE);
         }
         isIdentity = false;
         s.append("ShearX: ");
         s.append(v);
      }
      v = getShearY();
      if (Math.abs(v) > TRANSFORM_FUZZ) {
         if (!isIdentity) {
            s.append(FevChar.SPACE);
         }
         isIdentity = false;
         s.append("ShearY: ");
         s.append(v);
      }
      if (isIdentity) {
         s.append("Identity");
      } else {
         s.append(FevChar.SPACE);
         s.append(resultantTransform.toString());
      }
      return s.toFevString();
   }

   public String toString() {
      return toFevString().toString();
   }
}
