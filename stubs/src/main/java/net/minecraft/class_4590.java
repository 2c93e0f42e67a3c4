// Stand-in for Minecraft's AffineTransformation (class_4590)
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class class_4590 {
    public static final class_4590 field_20906 = new class_4590(new Matrix4f());
    private final Matrix4f matrix;

    /**
     * A null matrix throws here, where the game treats it as the identity.
     */
    public class_4590(Matrix4fc matrix) {
        this.matrix = new Matrix4f(matrix);
    }

    public Matrix4f method_22936() {
        return new Matrix4f(matrix);
    }
}
