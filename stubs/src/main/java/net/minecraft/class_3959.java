// Stand-in for Minecraft's RaycastContext (class_3959): a segment plus which block and fluid shapes it hits
package net.minecraft;

public class class_3959
{
    final class_243 start, end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;

    /**
     * The entity is ignored and shapes are always looked up with the absent shape context, where
     * the game builds the context from the entity when one is given.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity)
    {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    /** The nearest hit of the segment with the block or fluid shape at pos, or null. */
    class_3965 hit(class_1922 world, class_2338 pos)
    {
        class_2680 state = world.method_8320(pos);
        class_265 shape = shapeType == class_3960.field_17558
            ? state.method_26204().method_9549(state, world, pos, class_3726.method_16194())
            : state.method_26204().method_9530(state, world, pos, class_3726.method_16194());
        class_3965 best = hitBoxes(shape, pos);
        class_3610 fluid = world.method_8316(pos);
        if (fluidHandling == class_242.field_1345 && !fluid.method_15769())
        {
            class_3965 f = hitBoxes(class_259.method_1081(0, 0, 0, 1, fluid.method_15763(world, pos), 1), pos);
            if (f != null && (best == null || dist(f) < dist(best)))
                best = f;
        }
        return best;
    }

    double dist(class_3965 hit)
    {
        class_243 p = hit.method_17784();
        double dx = p.field_1352 - start.field_1352, dy = p.field_1351 - start.field_1351, dz = p.field_1350 - start.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    private class_3965 hitBoxes(class_265 shape, class_2338 pos)
    {
        double[] s = {start.field_1352 - pos.method_10263(), start.field_1351 - pos.method_10264(), start.field_1350 - pos.method_10260()};
        double[] d = {end.field_1352 - start.field_1352, end.field_1351 - start.field_1351, end.field_1350 - start.field_1350};
        double bestT = Double.MAX_VALUE;
        class_2350 bestSide = null;
        boolean inside = false;
        for (class_238 b : shape.method_1090())
        {
            double[] min = {b.field_1323, b.field_1322, b.field_1321}, max = {b.field_1320, b.field_1325, b.field_1324};
            double tIn = 0, tOut = 1;
            int axis = -1;
            boolean miss = false;
            for (int i = 0; i < 3 && !miss; i++)
            {
                if (Math.abs(d[i]) < 1.0E-9)
                {
                    miss = s[i] < min[i] || s[i] > max[i];
                    continue;
                }
                double t1 = (min[i] - s[i]) / d[i], t2 = (max[i] - s[i]) / d[i];
                if (Math.min(t1, t2) > tIn)
                {
                    tIn = Math.min(t1, t2);
                    axis = i;
                }
                tOut = Math.min(tOut, Math.max(t1, t2));
                miss = tIn > tOut;
            }
            if (miss || tIn >= bestT)
                continue;
            bestT = tIn;
            inside = axis < 0;
            bestSide = axis < 0 ? facing(-d[0], -d[1], -d[2]) : switch (axis)
            {
                case 0 -> d[0] > 0 ? class_2350.field_11039 : class_2350.field_11034;
                case 1 -> d[1] > 0 ? class_2350.field_11033 : class_2350.field_11036;
                default -> d[2] > 0 ? class_2350.field_11043 : class_2350.field_11035;
            };
        }
        if (bestSide == null)
            return null;
        class_243 at = new class_243(start.field_1352 + d[0] * bestT, start.field_1351 + d[1] * bestT, start.field_1350 + d[2] * bestT);
        return new class_3965(at, bestSide, pos, inside);
    }

    /** The direction closest to the vector (Direction.getFacing). */
    static class_2350 facing(double x, double y, double z)
    {
        class_2350 best = class_2350.field_11043;
        double bestDot = -Double.MAX_VALUE;
        for (class_2350 dir : class_2350.values())
        {
            double dot = x * dir.method_10148() + y * dir.method_10164() + z * dir.method_10165();
            if (dot > bestDot)
            {
                bestDot = dot;
                best = dir;
            }
        }
        return best;
    }

    public enum class_3960
    {
        field_17558, field_17559
    }

    public enum class_242
    {
        field_1348, field_1345
    }
}
