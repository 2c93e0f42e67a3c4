// Stand-in for Minecraft's VoxelShape (class_265): a plain list of boxes in block-local coordinates
package net.minecraft;

import java.util.List;

public final class class_265
{
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    public List<class_238> method_1090() { return boxes; }

    public class_238 method_1107()
    {
        if (boxes.isEmpty())
            throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, z1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE, z2 = -Double.MAX_VALUE;
        for (class_238 b : boxes)
        {
            x1 = Math.min(x1, b.field_1323); y1 = Math.min(y1, b.field_1322); z1 = Math.min(z1, b.field_1321);
            x2 = Math.max(x2, b.field_1320); y2 = Math.max(y2, b.field_1325); z2 = Math.max(z2, b.field_1324);
        }
        return new class_238(x1, y1, z1, x2, y2, z2);
    }

    /** Calls the consumer once for each of the 12 edges of every box. */
    public void method_1104(class_259.class_260 consumer)
    {
        // Each box reports all twelve of its edges, so an edge shared by touching boxes comes out
        // twice, unlike the game's shape, which walks its voxel grid.
        for (class_238 b : boxes)
        {
            double[] xs = {b.field_1323, b.field_1320}, ys = {b.field_1322, b.field_1325}, zs = {b.field_1321, b.field_1324};
            for (double y : ys)
                for (double z : zs)
                    consumer.consume(xs[0], y, z, xs[1], y, z);
            for (double x : xs)
                for (double z : zs)
                    consumer.consume(x, ys[0], z, x, ys[1], z);
            for (double x : xs)
                for (double y : ys)
                    consumer.consume(x, y, zs[0], x, y, zs[1]);
        }
    }

    boolean isFullCube() { return boxes.contains(class_259.FULL); }

    public String toString() { return "VoxelShape" + boxes; }
}
