// Stand-in for Minecraft's BufferBuilder (class_287): records every vertex it is given
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertices are kept as objects, not written to a buffer or checked against a vertex format, so an
 * element never set keeps its default below instead of raising the game's missing-element error.
 */
public class class_287 implements class_4588 {
    public final class_1921 layer;
    public final List<Vertex> vertices = new ArrayList<>();

    public class_287(class_1921 layer) {
        this.layer = layer;
    }

    public static final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ, lineWidth;
        public int red = 255, green = 255, blue = 255, alpha = 255, overlay, light;

        public String toString() {
            return "(" + x + ", " + y + ", " + z + ") uv(" + u + ", " + v + ") rgba(" + red + "," + green + "," + blue + "," + alpha
                    + ") light " + Integer.toHexString(light) + " normal(" + normalX + ", " + normalY + ", " + normalZ + ")";
        }
    }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("no vertex started");
        return vertices.get(vertices.size() - 1);
    }

    public class_4588 method_22912(float x, float y, float z) {
        Vertex v = new Vertex();
        v.x = x;
        v.y = y;
        v.z = z;
        vertices.add(v);
        return this;
    }

    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        Vertex v = current();
        v.red = red;
        v.green = green;
        v.blue = blue;
        v.alpha = alpha;
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    public class_4588 method_60796(int u, int v) {
        current().overlay = u | v << 16;
        return this;
    }

    public class_4588 method_22921(int u, int v) {
        current().light = u | v << 16;
        return this;
    }

    public class_4588 method_22914(float x, float y, float z) {
        Vertex v = current();
        v.normalX = x;
        v.normalY = y;
        v.normalZ = z;
        return this;
    }

    public class_4588 method_75298(float width) {
        current().lineWidth = width;
        return this;
    }
}
