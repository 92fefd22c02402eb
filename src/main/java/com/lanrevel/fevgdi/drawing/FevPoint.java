package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Point;
import java.awt.geom.Point2D;

// A 2D point with integer x and y values.
public final class FevPoint extends FevObject implements FevStreamable {
  /**
   * x and y change only in read, so ORIGIN must never be passed to read.
   */
  public static final FevPoint ORIGIN               = new FevPoint (0, 0);

  /**
   * Exclusive bound for reasonablenessCheck and isReasonable, and the offset used by hashCode.
   */
  private static final int     MAX_COORDINATE_VALUE = 20000;

  private int                  x;
  private int                  y;

  // Constructors
  public FevPoint (int x, int y) {
    this.x = x;
    this.y = y;
  }

  public FevPoint (float x, float y) {
    // Casts truncate toward zero: 2.7 becomes 2, -2.7 becomes -2.
    this ((int) x, (int) y);
  }

  /**
   * Used only by constructFevPointFromInputStream.
   */
  private FevPoint () {
    // Coordinates are initialized in the read (FevInputStream) method
  }

  public FevPoint (Point p) {
    this ((int) p.getX (), (int) p.getY ());
  }

  public FevPoint (Point2D.Double p) {
    this ((int) p.getX (), (int) p.getY ());
  }

  /**
   * Constructors do not call this, so callers must. 19999 passes, 20000 fails.
   */
  public void reasonablenessCheck () {
      if ((Math.abs(x) >= MAX_COORDINATE_VALUE)|| (Math.abs(y) >= MAX_COORDINATE_VALUE)) {
        Log.fatal("Unreasonably large co-ordinates being set in point: (%d,%d)",x,y);
      }
  }
  public static boolean isReasonable ( int x, int y) {
    if ((Math.abs(x) >= MAX_COORDINATE_VALUE)|| (Math.abs(y) >= MAX_COORDINATE_VALUE)) return(false); else return(true);
  }

  public FevPoint copy () {
    return (new FevPoint (x, y));
  }

  public Point2D.Double getPoint2D () {
    return (new Point2D.Double (x, y));
  }

  public boolean isOrigin () {
    if ((x == 0) && (y == 0)) return (true);
    return (false);
  } // isOrigin ()

  // Finds the distance between two points
  public double distance (FevPoint p) {
    // Differences are widened to double before squaring so large coordinates cannot overflow int.
    return (Math.sqrt ((double) (p.y - y) * (p.y - y) + (double) (p.x - x) * (p.x - x)));

  } // distance (FevPoint p)

  public FevPoint translate (int dx, int dy) {
    return (new FevPoint (x + dx, y + dy));
  }

  public FevPoint translate (FevPoint delta) {
    return (new FevPoint (x + delta.x, y + delta.y));
  }

  public FevPoint scale (int sx, int sy) {
    return (new FevPoint (x * sx, y * sy));
  }

  public FevPoint scale (double sx, double sy) {
    // The scaled values are truncated, e.g. 3 * 0.5 gives 1.
    return (new FevPoint ((int) (x * sx), (int) (y * sy)));
  }

  public java.awt.Point getPoint () {
    return (new java.awt.Point (x, y));
  }

  public int getX () {
    return (x);
  }

  public int getY () {
    return (y);
  }

  /**
   * point must not be null.
   */
  public boolean equals (FevPoint point) {
    return (point.x == x && point.y == y);
  }

  // Almost equal if different by at most 1 fev unit in each coordinate.
  // Relaxing equality this way is helpful when dealing with downscaling points to a much smaller magnitude or
  // points that have been rotated so that they must be represented with rounded values.
  public boolean almostEquals (FevPoint point) {
    // (5,5) and (6,4) are almost equal; (5,5) and (7,5) are not.
    return (Math.abs (point.x - x) <= 1 && Math.abs (point.y - y) <= 1);
  }

  /**
   * If this method is modified, hashCode should probably also be modified so that the two methods are consistent
   * with each other.
   */
  @Override
  public boolean equals (Object o) {
    if (!(o instanceof FevPoint)) {
      return (false);
    }
    return (equals ((FevPoint) o));
  }

  /**
   * The origin hashes to 20000 * 40000 + 20000 = 800,020,000. In range the largest is
   * 1,599,999,999, below Integer.MAX_VALUE.
   */
  @Override
  public int hashCode () {
    // The hash is a function of x and y only; it is collision free for coordinates
    // with an absolute value below MAX_COORDINATE_VALUE.
    return ((x + MAX_COORDINATE_VALUE) * 40000 + (y + MAX_COORDINATE_VALUE));
  }

  @Override
  public FevString toFevString () {
    return (FevString.format ("x: %d y: %d", x, y));
  }

  @Override
  public String toString () {
    return (toFevString ().toString ());
  }

  // FevStreamable Specification

  @Override
  public void write (FevOutputStream out) throws FevStreamException {
    out.writeInt (x);
    out.writeInt (y);
  }

  @Override
  public void read (FevInputStream in) throws FevStreamException {
    // Fields are read in the order write emits them, x then y.
    x = in.readInt ();
    y = in.readInt ();
  }

  // Static creation of FevPoint from an input stream
  public static FevPoint constructFevPointFromInputStream (FevInputStream in) throws FevStreamException {
    FevPoint point = new FevPoint ();

    point.read (in);

    return (point);
  }

} // FevPoint
