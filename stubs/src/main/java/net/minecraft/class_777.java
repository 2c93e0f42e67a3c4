// Stand-in for Minecraft's BakedQuad (class_777)
package net.minecraft;

import org.joml.Vector3fc;

public record class_777(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                        int tintIndex, class_2350 face, class_1058 sprite, boolean shade, int lightEmission) {
    public Vector3fc position(int i) {
        return switch (i) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(i);
        };
    }

    public long packedUV(int i) {
        return switch (i) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(i);
        };
    }
}
