/*
 * Evaluates one-dimensional curves and colour gradients at a position t, clamped to 0..1 in most
 * paths. Curves are linear over [time, value] pairs, Bezier over control values, chained Bezier
 * across neighbouring control lists, or Catmull-Rom over evenly spaced values. Gradients turn
 * colours into four-float arrays through parseColor and parseHexColor and blend the two stops
 * around t. Null or empty input yields 0 for curves and opaque white for colours.
 */
package com.lanvorio.dcnature.utils.molang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CurveEvaluator {

   /**
    * Nodes are [time, value] arrays in ascending time order, and the first segment holding t is
    * interpolated. For example, nodes (0,0), (0.5,10), (1,20) at t=0.25 give localT 0.5 and value
    * 5.
    */
   public static float evaluateLinear(List<float[]> nodes, float t) {
      if (nodes == null || nodes.isEmpty()) {
         return 0.0F;
      } else if (nodes.size() == 1) {
         return nodes.get(0)[1];
      } else {
         t = Math.max(0.0F, Math.min(1.0F, t));

         for(int i = 0; i < nodes.size() - 1; ++i) {
            float t0 = nodes.get(i)[0];
            float t1 = nodes.get(i + 1)[0];
            if (t >= t0 && t <= t1) {
               float localT = (t - t0) / (t1 - t0);
               float v0 = nodes.get(i)[1];
               float v1 = nodes.get(i + 1)[1];
               return v0 + (v1 - v0) * localT;
            }
         }

         // Reached when t lies in no segment, for example before the first node's time, and then
         // yields the last node's value.
         return nodes.get(nodes.size() - 1)[1];
      }
   }

   /**
    * Example with values 0, 10, 20 at t=0.5: the first pass gives 5 and 15, the second gives 10,
    * which is returned.
    */
   public static float evaluateBezier(List<Float> nodes, float t) {
      if (nodes == null || nodes.isEmpty()) {
         return 0.0F;
      } else if (nodes.size() == 1) {
         return nodes.get(0);
      } else {
         t = Math.max(0.0F, Math.min(1.0F, t));
         List<Float> points = new ArrayList<>(nodes);

         // De Casteljau: repeatedly interpolate neighbouring points until one remains
         while(points.size() > 1) {
            List<Float> newPoints = new ArrayList<>();

            for(int i = 0; i < points.size() - 1; ++i) {
               float p = points.get(i) + (points.get(i + 1) - points.get(i)) * t;
               newPoints.add(p);
            }

            points = newPoints;
         }

         return points.get(0);
      }
   }

   /**
    * Each inner list holds control values. Segment i joins list i and list i+1 into one Bezier, so
    * that curve's degree grows with the two lists' lengths.
    */
   public static float evaluateBezierChain(List<List<Float>> nodes, float t) {
      if (nodes == null || nodes.isEmpty()) {
         return 0.0F;
      } else if (nodes.size() == 1) {
         return evaluateBezier(nodes.get(0), t);
      } else {
         t = Math.max(0.0F, Math.min(1.0F, t));
         int numSegments = nodes.size() - 1;
         float segmentLength = 1.0F / (float)numSegments;
         // The min keeps t=1 in the last segment. With three lists, t=0.75 gives segmentLength
         // 0.5, index 1 and localT 0.5, while t=1 gives index 1 with localT 1.
         int segmentIndex = Math.min((int)(t / segmentLength), numSegments - 1);
         float localT = (t - (float)segmentIndex * segmentLength) / segmentLength;
         List<Float> segmentPoints = new ArrayList<>();
         segmentPoints.addAll(nodes.get(segmentIndex));
         if (segmentIndex + 1 < nodes.size()) {
            segmentPoints.addAll(nodes.get(segmentIndex + 1));
         }

         return evaluateBezier(segmentPoints, localT);
      }
   }

   public static float evaluateCatmullRom(List<Float> nodes, float t) {
      if (nodes == null || nodes.isEmpty()) {
         return 0.0F;
      } else if (nodes.size() == 1) {
         return nodes.get(0);
      } else if (nodes.size() == 2) {
         // With two values t is not clamped, so inputs outside 0..1 extend the line past its ends.
         return nodes.get(0) + (nodes.get(1) - nodes.get(0)) * t;
      } else {
         t = Math.max(0.0F, Math.min(1.0F, t));
         int numSegments = nodes.size() - 1;
         float scaledT = t * (float)numSegments;
         int segment = Math.min((int)scaledT, numSegments - 1);
         float localT = scaledT - (float)segment;
         float p0 = segment > 0 ? nodes.get(segment - 1) : nodes.get(0);
         float p1 = nodes.get(segment);
         float p2 = nodes.get(Math.min(segment + 1, nodes.size() - 1));
         float p3 = nodes.get(Math.min(segment + 2, nodes.size() - 1));
         float t2 = localT * localT;
         float t3 = t2 * localT;
         // End segments repeat the first or last value as the missing outer neighbour. Example
         // with values 0, 10, 20, 30 at t=0.5: scaledT 1.5, segment 1, localT 0.5, p0..p3 = 0, 10,
         // 20, 30, and the formula gives 0.5 * (20 + 10 + 0 + 0) = 15.
         return 0.5F * (2.0F * p1 + (-p0 + p2) * localT + (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3) * t2 + (-p0 + 3.0F * p1 - 3.0F * p2 + p3) * t3);
      }
   }

   public static float[] evaluateColorGradient(Map<String, Object> gradient, float t) {
      if (gradient != null && !gradient.isEmpty()) {
         // The TreeMap orders stops by numeric time. If two keys parse to the same float, the one
         // the input map yields last is kept.
         TreeMap<Float, float[]> sortedGradient = new TreeMap<>();
         Iterator<Map.Entry<String, Object>> iterator = gradient.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();

            try {
               float time = Float.parseFloat(entry.getKey());
               float[] color = parseColor(entry.getValue());
               sortedGradient.put(time, color);
            } catch (NumberFormatException e) {
               // Keys that are not numeric times are skipped
            }
         }

         if (sortedGradient.isEmpty()) {
            return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
         } else {
            t = Math.max(0.0F, Math.min(1.0F, t));
            Map.Entry<Float, float[]> lower = sortedGradient.floorEntry(t);
            Map.Entry<Float, float[]> upper = sortedGradient.ceilingEntry(t);
            // A null lower means t is before the first stop and a null upper means it is after the
            // last, so the nearest stop's colour is returned.
            if (lower == null) {
               return upper.getValue();
            } else if (upper == null) {
               return lower.getValue();
            } else if (lower.getKey().equals(upper.getKey())) {
               return lower.getValue();
            } else {
               // Example: stops 0 = [0,0,0,1] and 1 = [1,1,1,1] at t=0.25 give [0.25,0.25,0.25,1].
               // parseColor always returns four components, so these indexes stay in range.
               float localT = (t - lower.getKey()) / (upper.getKey() - lower.getKey());
               float[] c1 = lower.getValue();
               float[] c2 = upper.getValue();
               return new float[]{c1[0] + (c2[0] - c1[0]) * localT, c1[1] + (c2[1] - c1[1]) * localT, c1[2] + (c2[2] - c1[2]) * localT, c1[3] + (c2[3] - c1[3]) * localT};
            }
         }
      } else {
         return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
      }
   }

   /**
    * Strings starting with # go to parseHexColor, while other strings and unknown types become
    * opaque white. Lists fill up to four components in order, leaving 1.0 where an entry is
    * missing or not a number, e.g. [0.5, "x"] gives [0.5, 1, 1, 1].
    */
   public static float[] parseColor(Object value) {
      if (value == null) {
         return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
      } else {
         if (value instanceof String) {
            String hex = (String)value;
            if (hex.startsWith("#")) {
               return parseHexColor(hex);
            }
         }

         if (value instanceof List) {
            List<?> list = (List<?>)value;
            float[] color = new float[]{1.0F, 1.0F, 1.0F, 1.0F};

            for(int i = 0; i < Math.min(4, list.size()); ++i) {
               Object v = list.get(i);
               if (v instanceof Number) {
                  color[i] = ((Number)v).floatValue();
               }
            }

            return color;
         } else {
            return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
         }
      }
   }

   /**
    * Drops the first character, then reads 3 or 4 digits (one per channel, divided by 15) or 6 or
    * 8 digits (two per channel, divided by 255). Alpha is 1 unless given. For example #F80 gives r
    * 1, g 8/15 (about 0.53), b 0. Other lengths and bad digits give opaque white.
    */
   public static float[] parseHexColor(String hex) {
      try {
         hex = hex.substring(1);
         float r;
         float g;
         float b;
         float a = 1.0F;
         if (hex.length() == 3) {
            r = (float)Integer.parseInt(hex.substring(0, 1), 16) / 15.0F;
            g = (float)Integer.parseInt(hex.substring(1, 2), 16) / 15.0F;
            b = (float)Integer.parseInt(hex.substring(2, 3), 16) / 15.0F;
         } else if (hex.length() == 4) {
            r = (float)Integer.parseInt(hex.substring(0, 1), 16) / 15.0F;
            g = (float)Integer.parseInt(hex.substring(1, 2), 16) / 15.0F;
            b = (float)Integer.parseInt(hex.substring(2, 3), 16) / 15.0F;
            a = (float)Integer.parseInt(hex.substring(3, 4), 16) / 15.0F;
         } else if (hex.length() == 6) {
            r = (float)Integer.parseInt(hex.substring(0, 2), 16) / 255.0F;
            g = (float)Integer.parseInt(hex.substring(2, 4), 16) / 255.0F;
            b = (float)Integer.parseInt(hex.substring(4, 6), 16) / 255.0F;
         } else {
            if (hex.length() != 8) {
               return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
            }

            r = (float)Integer.parseInt(hex.substring(0, 2), 16) / 255.0F;
            g = (float)Integer.parseInt(hex.substring(2, 4), 16) / 255.0F;
            b = (float)Integer.parseInt(hex.substring(4, 6), 16) / 255.0F;
            a = (float)Integer.parseInt(hex.substring(6, 8), 16) / 255.0F;
         }

         return new float[]{r, g, b, a};
      } catch (Exception e) {
         return new float[]{1.0F, 1.0F, 1.0F, 1.0F};
      }
   }

   /**
    * Smoothstep easing 3t² - 2t³ on the clamped t: 0 and 1 map to themselves, and 0.25 gives
    * 0.15625.
    */
   public static float hermiteBlend(float t) {
      t = Math.max(0.0F, Math.min(1.0F, t));
      return 3.0F * t * t - 2.0F * t * t * t;
   }
}
