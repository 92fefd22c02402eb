/*
 * Stores named rectangles, polygons and points in three separate maps, so one name may be used for
 * a shape of each kind. Names are case-sensitive. Adding under an existing name replaces the
 * earlier shape, and a get for an unknown name returns null.
 */
package com.lanrevel.fevgdi.image;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.object.FevObject;

import java.awt.Polygon;
import java.util.HashMap;

/**
   Metadata associated with an image.
*/

public class FevImageMetadata extends FevObject
{
   private HashMap<String,FevRectangle> rectangles;
   private HashMap<String, Polygon> polygons;
   private HashMap<String,FevPoint> points;

   public FevImageMetadata()
   {
      rectangles = new HashMap<String,FevRectangle>();
      polygons = new HashMap<String, Polygon>();
      points = new HashMap<String,FevPoint>();
   }

   public void addRectangle(String name, FevRectangle rectangle)
   {
      rectangles.put(name, rectangle);
   }

   public FevRectangle getRectangle(String name)
   {
      return rectangles.get(name);
   }

   public void addPolygon(String name, Polygon polygon)
   {
      polygons.put(name, polygon);
   }

   public Polygon getPolygon(String name)
   {
      return polygons.get(name);
   }

   public void addPoint(String name, FevPoint point)
   {
      points.put(name, point);
   }

   public FevPoint getPoint(String name)
   {
      return points.get(name);
   }
}
