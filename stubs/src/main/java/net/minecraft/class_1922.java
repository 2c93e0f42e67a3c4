// Stand-in for Minecraft's BlockView (class_1922)
package net.minecraft;

public interface class_1922
{
    class_2680 method_8320(class_2338 pos);
    class_2586 method_8321(class_2338 pos);
    class_3610 method_8316(class_2338 pos);

    /** Tests every block cell the segment's bounds touch and returns the nearest hit, or a miss at the end point. */
    default class_3965 method_17742(class_3959 context)
    {
        class_243 a = context.start, b = context.end;
        class_2338 lo = class_2338.method_49637(Math.min(a.field_1352, b.field_1352), Math.min(a.field_1351, b.field_1351), Math.min(a.field_1350, b.field_1350));
        class_2338 hi = class_2338.method_49637(Math.max(a.field_1352, b.field_1352), Math.max(a.field_1351, b.field_1351), Math.max(a.field_1350, b.field_1350));
        class_3965 best = null;
        // Every cell of the box is tried, so the cost grows with the box's volume, while the game
        // walks only the cells along the ray and stops at the first hit.
        for (int x = lo.method_10263(); x <= hi.method_10263(); x++)
            for (int y = lo.method_10264(); y <= hi.method_10264(); y++)
                for (int z = lo.method_10260(); z <= hi.method_10260(); z++)
                {
                    class_3965 hit = context.hit(this, new class_2338(x, y, z));
                    if (hit != null && (best == null || context.dist(hit) < context.dist(best)))
                        best = hit;
                }
        if (best != null)
            return best;
        class_2350 side = class_3959.facing(a.field_1352 - b.field_1352, a.field_1351 - b.field_1351, a.field_1350 - b.field_1350);
        return class_3965.method_17778(b, side, class_2338.method_49638(b));
    }
}
