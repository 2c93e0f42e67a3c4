// Stand-in for Minecraft's VertexConsumer (class_4588)
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_60796(int u, int v);

    class_4588 method_22921(int u, int v);

    class_4588 method_22914(float x, float y, float z);

    class_4588 method_75298(float width);

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    default class_4588 method_22922(int uv) {
        return method_60796(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    default class_4588 method_60803(int uv) {
        return method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(v.x, v.y, v.z);
    }

    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.method_23762().transform(x, y, z, new Vector3f()).normalize();
        return method_22914(n.x, n.y, n.z);
    }

    default void method_22919(class_4587.class_4665 entry, class_777 quad, float red, float green, float blue, float alpha, int light, int overlay) {
        class_2350 face = quad.face();
        for (int i = 0; i < 4; i++) {
            Vector3fc p = quad.position(i);
            long uv = quad.packedUV(i);
            method_56824(entry, p.x(), p.y(), p.z())
                    .method_22915(red, green, blue, alpha)
                    .method_22913(Float.intBitsToFloat((int) (uv >>> 32)), Float.intBitsToFloat((int) uv))
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_60831(entry, face.method_10148(), face.method_10164(), face.method_10165());
        }
    }
}
