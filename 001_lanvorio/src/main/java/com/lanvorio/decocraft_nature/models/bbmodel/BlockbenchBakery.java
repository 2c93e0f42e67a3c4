/*
 * Converts one face of a parsed Blockbench element into a BakedQuad. bakeQuad drops faces whose UV
 * area is tiny, turns the box into block units, and builds four vertices. Each corner is picked by
 * FaceInfo for the face direction and rotated through the element's rotation and then each
 * ancestor group's. It is then scaled, shifted to the block centre, offset by the root locator and
 * turned by the model transform about (0.5, 0.5, 0.5), and its UV is mapped into the sprite. The
 * quad's facing is then recomputed from the transformed corners. The reusable quaternion, matrix
 * and vector are overwritten for every vertex, so calls on one instance must not overlap.
 */
package com.lanvorio.decocraft_nature.models.bbmodel;

import com.lanvorio.decocraft_nature.models.libgdx.Matrix4;
import com.lanvorio.decocraft_nature.models.libgdx.Quaternion;
import com.lanvorio.decocraft_nature.models.libgdx.Vector3;

import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import net.neoforged.neoforge.client.model.quad.BakedNormals;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

public class BlockbenchBakery {
    /*
     The BlockbenchBakery changes the BBModels (Blockbench Models) into Minecraft's BakedQuad format.
    */

    private final Quaternion reusableQuaternion = new Quaternion();
    /**
     * This matrix is shared by the element rotation and the scale and translate steps in
     * bakeVertex. Each use resets it with a set call before applying it, so no earlier value
     * carries over.
     */
    private final Matrix4 reusableMatrix = new Matrix4();
    private final Vector3 reusableVector = new Vector3();

    /**
     * The pivot for the model transform is the block centre in block units.
     */
    private static final Vector3 MODEL_ROTATION_CENTER = new Vector3(0.5f, 0.5f, 0.5f);

    /**
     * Returns null when the UV rectangle covers under 0.1 square pixels. For example, a 0.2 by 0.4
     * UV gives 0.08, so the face is dropped. A zero-width UV is always dropped.
     */
    public BakedQuad bakeQuad(BBModelParts.Element element, BlockbenchLoader.BlockbenchSetting settings, BBModelParts.Locator rootNode, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution, TextureAtlasSprite texture, Direction direc, Matrix4f modelTransform) {
        float minUVArea = 0.1f;
        float uWidth = Math.abs(uvs.u1 - uvs.u0);
        float vHeight = Math.abs(uvs.v1 - uvs.v0);
        if (uWidth * vHeight < minUVArea) {
            return null;
        }

        // Inflate grows the box by its full amount on each side, then pixel units become block
        // units. Example: from.x 2 with inflate 1 gives 1 / 16 = 0.0625.
        Vector3fc from = new Vector3f(
            (element.from.x - element.inflate) / 16.0f,
            (element.from.y - element.inflate) / 16.0f,
            (element.from.z - element.inflate) / 16.0f);

        Vector3fc to = new Vector3f(
            (element.to.x + element.inflate) / 16.0f,
            (element.to.y + element.inflate) / 16.0f,
            (element.to.z + element.inflate) / 16.0f);

        // Vertex order follows FaceInfo for the original face direction, and fillVertex relies on
        // that order to assign UV corners.
        VertexData[] vertexData = makeVertexData(element, settings, rootNode, uvs, resolution, texture, direc, from, to, modelTransform);
        // The direction comes from the transformed corners, not from direc, so a rotated model
        // reports the side the face now points to.
        Direction direction = calculateFacing(vertexData);

        // Create the BakedQuad directly
        Vector3fc position0 = new Vector3f(vertexData[0].x, vertexData[0].y, vertexData[0].z);
        Vector3fc position1 = new Vector3f(vertexData[1].x, vertexData[1].y, vertexData[1].z);
        Vector3fc position2 = new Vector3f(vertexData[2].x, vertexData[2].y, vertexData[2].z);
        Vector3fc position3 = new Vector3f(vertexData[3].x, vertexData[3].y, vertexData[3].z);

        // Pack UV coordinates into long values (u in upper 32 bits, v in lower 32 bits)
        long packedUV0 = packUV(vertexData[0].u, vertexData[0].v);
        long packedUV1 = packUV(vertexData[1].u, vertexData[1].v);
        long packedUV2 = packUV(vertexData[2].u, vertexData[2].v);
        long packedUV3 = packUV(vertexData[3].u, vertexData[3].v);

        return new BakedQuad(
            position0, position1, position2, position3,
            packedUV0, packedUV1, packedUV2, packedUV3,
            -1, // tintIndex
            direction,
            texture,
            false, // shade
            0, // lightEmission
            BakedNormals.UNSPECIFIED,
            BakedColors.DEFAULT,
            false
        );
    }

    /**
     * The mask keeps v's sign bits out of the upper half. Without it, a negative v would widen to
     * a long whose top 32 bits are all ones and overwrite u.
     */
    private static long packUV(float u, float v) {
        int uBits = Float.floatToRawIntBits(u);
        int vBits = Float.floatToRawIntBits(v);
        return ((long) uBits << 32) | (vBits & 0xFFFFFFFFL);
    }

    /**
     * Holds one vertex's final position in block units and its UV in atlas space.
     */
    private static class VertexData {
        float x;
        float y;
        float z;
        float u;
        float v;
    }

    private VertexData[] makeVertexData(BBModelParts.Element element, BlockbenchLoader.BlockbenchSetting setting, BBModelParts.Locator rootNode, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution, TextureAtlasSprite texture, Direction direction, Vector3fc from, Vector3fc to, Matrix4f transformationMatrix) {
        VertexData[] vertexData = new VertexData[4];
        for (int i = 0; i < 4; i++) {
            vertexData[i] = new VertexData();
        }

        for (int i = 0; i < 4; i++) {
            bakeVertex(vertexData, i, rootNode, direction, setting, uvs, resolution, from, to, texture, transformationMatrix, element);
        }
        return vertexData;
    }

    /**
     * Steps run in a fixed order: rotations about pixel origins, scaling about (0,0,0), the shift
     * to the block centre, the locator offset, then the model transform. Changing the order moves
     * the pivot of each later step.
     */
    private void bakeVertex(VertexData[] vertexData, int index, BBModelParts.Locator rootNode, Direction direction, BlockbenchLoader.BlockbenchSetting setting, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution, Vector3fc from, Vector3fc to, TextureAtlasSprite texture, Matrix4f transformationMatrix, BBModelParts.Element element) {
        FaceInfo.VertexInfo vertexInfo = FaceInfo.fromFacing(direction).getVertexInfo(index);
        Vector3f selectedPos = vertexInfo.select(from, to);
        Vector3 pos = new Vector3(selectedPos.x, selectedPos.y, selectedPos.z);

        applyElementRotation(pos, element);

        // Scaling is about the model's own (0,0,0), before any shift. With scale 0.5, a corner at
        // (1,1,1) becomes (0.5,0.5,0.5).
        applyTransform(pos, reusableMatrix.setToScaling(setting.scale, setting.scale, setting.scale));
        // This shift moves the model's x/z origin onto the block centre. A corner at (0,0,0)
        // becomes (0.5,0,0.5).
        applyTransform(pos, reusableMatrix.setToTranslation(0.5f, 0f, 0.5f));

        if (rootNode != null && rootNode.position != null) {
            // The locator position is in pixels. A locator at (16,0,0) moves every vertex one
            // block towards negative x.
            applyTransform(pos, reusableMatrix.setToTranslation(-rootNode.position.x / 16f, -rootNode.position.y / 16f, -rootNode.position.z / 16f));
        }

        applyModelRotation(pos, MODEL_ROTATION_CENTER, transformationMatrix);

        fillVertex(vertexData, index, setting, pos, texture, uvs, resolution);
    }

    /**
     * Takes raw pixel UVs and chooses a corner per vertex index. It divides by the resolution, so
     * width and height must be non-zero. For example, u 8 with width 16 gives 0.5, which getU maps
     * to the middle of the sprite.
     */
    private void fillVertex(VertexData[] vertexData, int index, BlockbenchLoader.BlockbenchSetting setting, Vector3 pos, TextureAtlasSprite texture, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution) {
        // Vertex index to (u, v) corner, as uv:
        // When not flipped: 0:00 1:01 2:11 3:10
        // When flipped vertically: 0:01 1:00 2:10 3:11

        float u = -1;
        float v = -1;
        if (!setting.flipV) {
            switch (index) {
                case 0 -> {
                    u = uvs.u0;
                    v = uvs.v0;
                }
                case 1 -> {
                    u = uvs.u0;
                    v = uvs.v1;
                }
                case 2 -> {
                    u = uvs.u1;
                    v = uvs.v1;
                }
                case 3 -> {
                    u = uvs.u1;
                    v = uvs.v0;
                }
            }
        } else {
            switch (index) {
                case 0 -> {
                    u = uvs.u0;
                    v = uvs.v1;
                }
                case 1 -> {
                    u = uvs.u0;
                    v = uvs.v0;
                }
                case 2 -> {
                    u = uvs.u1;
                    v = uvs.v0;
                }
                case 3 -> {
                    u = uvs.u1;
                    v = uvs.v1;
                }
            }
        }

        vertexData[index].x = pos.x;
        vertexData[index].y = pos.y;
        vertexData[index].z = pos.z;

        float normalizedU = u / resolution.width;
        float normalizedV = v / resolution.height;
        vertexData[index].u = texture.getU(normalizedU);
        vertexData[index].v = texture.getV(normalizedV);
    }

    /**
     * Reads val in column-major order with w taken as 1 and drops the fourth row, so only affine
     * matrices act correctly. A translation matrix adds val[12], val[13] and val[14].
     */
    private void applyTransform(Vector3 pos, Matrix4 trans) {
        pos.set(trans.val[0] * pos.x + trans.val[4] * pos.y + trans.val[8] * pos.z + trans.val[12] * 1f,
                trans.val[1] * pos.x + trans.val[5] * pos.y + trans.val[9] * pos.z + trans.val[13] * 1f,
                trans.val[2] * pos.x + trans.val[6] * pos.y + trans.val[10] * pos.z + trans.val[14] * 1f);
    }

    /**
     * To rotate about a pivot, this moves the point so the pivot is at zero, applies the matrix,
     * then moves it back.
     */
    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4 mat4) {
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTransform(delta, mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }


    /**
     * The JOML overload computes the matrix times the vector. Because w is 1, any translation in
     * the transform is also applied relative to the pivot, and the resulting w is ignored.
     */
    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4f mat4) {
        Vector4f delta = new Vector4f(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z, 1f);
        delta.mul(mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    private void applyModelRotation(Vector3 pos, Vector3 rot, Matrix4f transformationMatrix) {
        Matrix4f identity = new Matrix4f();
        // An exact comparison with a fresh identity matrix only skips work, because an identity
        // transform would leave pos unchanged anyway.
        if (! transformationMatrix.equals(identity)) {
            rotateVertexBy(pos, rot ,transformationMatrix);
        }
    }

    /**
     * Applies the element's own rotation first, then each ancestor group's rotation moving
     * outward, each about that level's origin. Within a level the axes go X, Y, then Z. The loop
     * ends at the first null parent.
     */
    private void applyElementRotation(Vector3 pos, BBModelParts.Element element) {
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;
        BBModelParts.OutlinerGroup parent = element.parent;

        while (true) {
            // The pivot is converted from pixels to block units, so an origin of (8,0,8) becomes
            // (0.5,0,0.5).
            reusableVector.set(origin.x / 16, origin.y / 16, origin.z / 16);

            if (rotation.x != 0) {
                reusableQuaternion.set(Vector3.X, rotation.x);
                reusableMatrix.set(reusableQuaternion);
                rotateVertexBy(pos, reusableVector, reusableMatrix);
            }
            if (rotation.y != 0) {
                reusableQuaternion.set(Vector3.Y, rotation.y);
                reusableMatrix.set(reusableQuaternion);
                rotateVertexBy(pos, reusableVector, reusableMatrix);
            }
            if (rotation.z != 0) {
                reusableQuaternion.set(Vector3.Z, rotation.z);
                reusableMatrix.set(reusableQuaternion);
                rotateVertexBy(pos, reusableVector, reusableMatrix);
            }

            if (parent == null) break;

            // Keep it going up through the parents to cover each of the rotations
            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        }
    }

    /**
     * Takes the normal from (v2 - v1) × (v0 - v1) and returns the Direction whose axis gives the
     * largest positive dot with it. For example, a normal of (0, 0.8, 0.6) picks UP (0.8) over
     * SOUTH (0.6).
     */
    private Direction calculateFacing(VertexData[] vertexData) {
        // Get the three points (exclude [3]!)
        Vector3 pos1 = new Vector3(vertexData[0].x, vertexData[0].y, vertexData[0].z);
        Vector3 pos2 = new Vector3(vertexData[1].x, vertexData[1].y, vertexData[1].z);
        Vector3 pos3 = new Vector3(vertexData[2].x, vertexData[2].y, vertexData[2].z);

        // Calculate vectors
        Vector3 delta1 = pos1.cpy(); delta1.sub(pos2);
        Vector3 delta2 = pos3.cpy(); delta2.sub(pos2);

        // Cross product
        Vector3 cross = delta2.cpy(); cross.crs(delta1);
        cross.nor();

        Direction direction = null;
        // Because bestDot starts at 0, only a strictly positive dot can win. If every dot is zero
        // or negative, as when a degenerate triangle gives a zero cross product, the result is UP.
        float bestDot = 0f;

        for (Direction dir : Direction.values()) {
            Vector3 normal = new Vector3(dir.getStepX(), dir.getStepY(), dir.getStepZ());
            float dot = cross.dot(normal);

            // Only consider positive dot products (faces pointing toward the normal)
            if (dot >= 0 && dot > bestDot) {
                bestDot = dot;
                direction = dir;
            }
        }

        return direction == null ? Direction.UP : direction;
    }

}
