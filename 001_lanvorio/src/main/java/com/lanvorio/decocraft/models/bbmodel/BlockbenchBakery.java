package com.lanvorio.decocraft.models.bbmodel;

import com.lanvorio.decocraft.models.libgdx.Matrix4;
import com.lanvorio.decocraft.models.libgdx.Quaternion;
import com.lanvorio.decocraft.models.libgdx.Vector3;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Turns Blockbench elements into BakedQuads. Positions are in block units (Blockbench pixels /
 * 16). The reusable quaternion, matrix and vector fields are mutable, so one instance must not
 * bake on several threads at once.
 */
public class BlockbenchBakery {

    private final Quaternion reusableQuaternion = new Quaternion();
    private final Matrix4 reusableMatrix = new Matrix4();
    private final Vector3 reusableVector = new Vector3();

    private static final Vector3 MODEL_ROTATION_CENTER = new Vector3(0.5f, 0.5f, 0.5f);


    private static final int MIN_X = 0;
    private static final int MIN_Y = 1;
    private static final int MIN_Z = 2;
    private static final int MAX_X = 3;
    private static final int MAX_Y = 4;
    private static final int MAX_Z = 5;

    /**
     * Swaps left and right corners in the [TL, BL, BR, TR] layout: TL<->TR and BL<->BR.
     */
    private static final int[] FLIP_U = {3, 2, 1, 0};
    /**
     * Swaps top and bottom corners in the same layout: TL<->BL and BR<->TR.
     */
    private static final int[] FLIP_V = {1, 0, 3, 2};

    /**
     * Lightweight vertex index helper.
     * Indices: x in {0,3}, y in {1,4}, z in {2,5} (ordering used by shape array [minX,minY,minZ,maxX,maxY,maxZ])
     */
    private static class VI {
        final int x, y, z;
        VI(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * For a face, return the four vertex indices in the natural face order:
     * V1, V2, V3, V4
     */
    private static VI[] faceVerts(Direction f) {
        switch (f) {
            // Each entry indexes the six-value shape array; for example (0,1,5) is (minX, minY,
            // maxZ).
            case DOWN:  return new VI[] { new VI(0,1,5), new VI(0,1,2), new VI(3,1,2), new VI(3,1,5) };
            case UP:    return new VI[] { new VI(0,4,5), new VI(3,4,5), new VI(3,4,2), new VI(0,4,2) };
            case NORTH: return new VI[] { new VI(3,1,2), new VI(0,1,2), new VI(0,4,2), new VI(3,4,2) };
            case SOUTH: return new VI[] { new VI(0,1,5), new VI(3,1,5), new VI(3,4,5), new VI(0,4,5) };
            case WEST:  return new VI[] { new VI(0,1,2), new VI(0,1,5), new VI(0,4,5), new VI(0,4,2) };
            case EAST:  return new VI[] { new VI(3,1,5), new VI(3,1,2), new VI(3,4,2), new VI(3,4,5) };
        }
        throw new IllegalArgumentException();
    }

    /**
     * Face axes (u,v) used to map world positions to face local coords.
     */
    private static class Axes {
        final Vector3 u, v;
        Axes(Vector3 u, Vector3 v) { this.u = u; this.v = v; }
    }

    private static Axes faceAxes(Direction f) {
        switch (f) {
            case DOWN:  return new Axes(new Vector3(1,0,0), new Vector3(0,0,-1));
            case UP:    return new Axes(new Vector3(1,0,0), new Vector3(0,0,1));
            case NORTH: return new Axes(new Vector3(-1,0,0), new Vector3(0,-1,0));
            case SOUTH: return new Axes(new Vector3(1,0,0), new Vector3(0,-1,0));
            case WEST:  return new Axes(new Vector3(0,0,1), new Vector3(0,-1,0));
            case EAST:  return new Axes(new Vector3(0,0,-1), new Vector3(0,-1,0));
        }
        throw new IllegalArgumentException();
    }

    /**
     * Compute a mapping from natural vertex order (0..3 as in faceVerts)
     * to UV corner ID (0..3 in the layout [TL, BL, BR, TR]).
     *
     * positions: float[6] in shape order (minX,minY,minZ,maxX,maxY,maxZ)
     */
    private static int[] computeCornerMap(Direction direction, float[] positions) {
        // Each vertex is projected onto the face's u/v axes, then sorted into a corner by whether
        // it lies nearer the low or the high end of each axis.
        Axes axes = faceAxes(direction);
        VI[] verts = faceVerts(direction);

        Vector3[] worldPositions = new Vector3[4];
        for (int i = 0; i < 4; i++) {
            VI vi = verts[i];
            worldPositions[i] = new Vector3(positions[vi.x], positions[vi.y], positions[vi.z]);
        }

        float[] uCoords = new float[4];
        float[] vCoords = new float[4];
        for (int i = 0; i < 4; i++) {
            uCoords[i] = worldPositions[i].dot(axes.u);
            vCoords[i] = worldPositions[i].dot(axes.v);
        }

        float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE;
        float minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            minU = Math.min(minU, uCoords[i]); maxU = Math.max(maxU, uCoords[i]);
            minV = Math.min(minV, vCoords[i]); maxV = Math.max(maxV, vCoords[i]);
        }

        int[] cornerMap = new int[4];
        for (int i = 0; i < 4; i++) {
            // A vertex exactly midway counts as not left, and likewise not bottom; on a zero-width
            // face every vertex lands there, so corners repeat.
            boolean isLeft   = Math.abs(uCoords[i] - minU) < Math.abs(uCoords[i] - maxU);
            boolean isBottom = Math.abs(vCoords[i] - minV) < Math.abs(vCoords[i] - maxV);

            // Corner layout: 0=TL, 1=BL, 2=BR, 3=TR
            if (isLeft && isBottom)      cornerMap[i] = 0; // TL
            else if (isLeft && !isBottom) cornerMap[i] = 1; // BL
            else if (!isLeft && !isBottom) cornerMap[i] = 2; // BR
            else cornerMap[i] = 3; // TR
        }

        return cornerMap;
    }

    private static Vector3 vec3iToVec3(Vec3i vec3i) {
        return new Vector3(vec3i.getX(), vec3i.getY(), vec3i.getZ());
    }

	public BakedQuad bakeQuad(BBModelParts.Element element, BlockbenchLoader.BlockbenchSetting settings, BBModelParts.Element rootNode,
                              BBModelParts.UVCoordinate uvs,
                              BBModelParts.Resolution resolution, TextureAtlasSprite texture, Direction direc, Matrix4f modelTransform) {
        // The area is measured in texture pixels, so a 0.3 x 0.3 face (0.09) is dropped and the
        // method returns null; callers must handle null.
        float minUVArea = 0.1f;
        float uWidth = Math.abs(uvs.u1 - uvs.u0);
        float vHeight = Math.abs(uvs.v1 - uvs.v0);

        if (uWidth * vHeight < minUVArea) {
            return null;
        }

        // Extract from and to vectors from the element
        Vector3 from = new Vector3(element.from.x, element.from.y, element.from.z);
        Vector3 to = new Vector3(element.to.x, element.to.y, element.to.z);

        // Use direction as-is
        Direction faceDirection = direc;

        // setupShape pads each side by inflate, so the box grows by twice the inflate value on
        // each axis.
        int[] vertices = makeVertices(element, settings, rootNode, uvs, resolution, texture, faceDirection,
                setupShape(from, to, element.inflate), modelTransform);

        // Runs after makeVertices because it overwrites slots 6 and 7 of every vertex with the
        // lightmap value 0 and the packed face normal.
        fillNormals(vertices, faceDirection);

        BakedQuad quad = new BakedQuad(vertices, -1, faceDirection, texture, true);

        return quad;
    }	private int[] makeVertices(BBModelParts.Element element, BlockbenchLoader.BlockbenchSetting setting, BBModelParts.Element rootNode, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution, TextureAtlasSprite texture,
                               Direction direction, float [] positions, Matrix4f transformationMatrix) {
        // The layout is 4 vertices of 8 ints: x, y, z, color, u, v, lightmap, normal. Every offset
        // below relies on this.
        int[] vertices = new int[32]; // 4 vertices * 8 elements each (VERTEX_INT_SIZE)
        int[] cornerMap = computeCornerMap(direction, positions);

        for (int i = 0; i < 4; i++) {
            bakeVertexWithCorner(vertices, i, cornerMap[i], rootNode, direction, setting, uvs, resolution, positions, texture, transformationMatrix, element);
        }

        return vertices;
    }


    private void bakeVertexWithCorner(int[] vertices, int index, int uvCorner, BBModelParts.Element rootNode,
                                          Direction direction, BlockbenchLoader.BlockbenchSetting setting, BBModelParts.UVCoordinate uvs,
                                          BBModelParts.Resolution resolution, float[] positions, TextureAtlasSprite texture, Matrix4f transformationMatrix, BBModelParts.Element element) {

        // Get the vertex position based on the direction
        VI vi = faceVerts(direction)[index];
        // Order matters: element rotations, then scale, then the +0.5 X/Z shift, then the root
        // offset, and finally the model-state rotation about the block center.
        Vector3 pos = new Vector3(positions[vi.x], positions[vi.y], positions[vi.z]);

        // Apply element rotation first
        applyElementRotation(pos, element);

        // Apply scale around model origin
        applyTransform(pos, reusableMatrix.setToScaling(setting.scale, setting.scale, setting.scale));

        // Center the model horizontally: translate X and Z by +0.5
        applyTransform(pos, reusableMatrix.setToTranslation(0.5f, 0, 0.5f));

        // Apply position offset translation
        if (rootNode != null) {
            if (rootNode.position != null) {
                // Blockbench positions are in pixels, so dividing by 16 gives block units;
                // position takes precedence over from.
                applyTransform(pos, reusableMatrix.setToTranslation(-rootNode.position.x / 16f, -rootNode.position.y / 16f,
                        -rootNode.position.z / 16f));
            } else if (rootNode.from != null) {
                applyTransform(pos, reusableMatrix.setToTranslation(-rootNode.from.x / 16f, -rootNode.from.y / 16f,
                        -rootNode.from.z / 16f));
            }
        }

        // The model-state rotation pivots on (0.5, 0.5, 0.5) after the shifts, so it turns the
        // model in place within the block.
        applyModelRotation(pos, MODEL_ROTATION_CENTER, transformationMatrix);

        fillVertexWithCorner(vertices, index, uvCorner, direction, setting, pos, texture, uvs, resolution, element);
    }

    /**
     * Applies only the affine 3x4 part of the column-major matrix; w is taken as 1 and the
     * projective row is ignored.
     */
    private void applyTransform(Vector3 pos, Matrix4 trans) {
        pos.set(
                trans.val[0] * pos.x + trans.val[4] * pos.y + trans.val[8] * pos.z + trans.val[12] * 1,
                trans.val[1] * pos.x + trans.val[5] * pos.y + trans.val[9] * pos.z + trans.val[13] * 1,
                trans.val[2] * pos.x + trans.val[6] * pos.y + trans.val[10] * pos.z + trans.val[14] * 1
        );
    }

    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4 mat4) {
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTransform(delta, mat4);
        pos.set(delta.x + origin.x,
                delta.y + origin.y,
                delta.z + origin.z);
    }

    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4f mat4) {
        // w=1, so the translation part of mat4 also moves the vector.
        Vector4f delta = new Vector4f(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z, 1);
        delta.mul(mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    private void applyModelRotation(Vector3 pos, Vector3 rot, Matrix4f transformationMatrix) {
        Matrix4f identity = new Matrix4f();
        // A quick skip: with an identity model state the vertex stays unchanged.
        if (!transformationMatrix.equals(identity)) {
            rotateVertexBy(pos, rot, transformationMatrix);
        }
    }

    /**
     * Rotates about the element origin on X, then Y, then Z, then repeats for each parent group up
     * to the root. Origins are converted from pixels to blocks on every pass.
     */
    private void applyElementRotation(Vector3 pos, BBModelParts.Element element) {
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;

        BBModelParts.OutlinerGroup parent = element.parent;

        // Apply the element's rotation, then each parent group's rotation up the hierarchy
        while (true) {
            reusableVector.set(origin.x / 16.0f, origin.y / 16.0f, origin.z / 16.0f);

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

            if (parent == null) {
                break;
            }

            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        }
    }

    private void fillVertexWithCorner(int[] vertices, int index, int uvCorner, Direction faceDirection,
                                              BlockbenchLoader.BlockbenchSetting setting,
                                              Vector3 pos, TextureAtlasSprite texture, BBModelParts.UVCoordinate uvs,
                                              BBModelParts.Resolution resolution, BBModelParts.Element element) {
        // Start of this vertex's 8-int block.
        int i = index * 8; // VERTEX_INT_SIZE is 8

        // Determine if this face should have flipped UVs using flip booleans
        boolean flipU = uvs.u0 > uvs.u1;  // If u0 > u1, flip horizontally
        boolean flipV = uvs.v0 > uvs.v1 ^ setting.flipV;   // If exactly one of v0 > v1 and setting.flipV holds, flip vertically

        Vec3i normal = faceDirection.getNormal();
        float nx = normal.getX();
        float ny = normal.getY();
        float nz = normal.getZ();

        // Detect negative from/to to determine if geometry is inverted (like corners)
        boolean hasNegativeX = element.to.x < element.from.x;
        boolean hasNegativeY = element.to.y < element.from.y;
        boolean hasNegativeZ = element.to.z < element.from.z;
        int negativeAxesCount = (hasNegativeX ? 1 : 0) + (hasNegativeY ? 1 : 0) + (hasNegativeZ ? 1 : 0);
        // Odd count only: a box inverted on two axes counts as not inverted.
        boolean isInvertedGeometry = (negativeAxesCount % 2) == 1;

        // Horizontal faces (north, south, east, west)
        if (Math.abs(nx) > 0.5f || Math.abs(nz) > 0.5f) {
            // When shouldMirror stays false, U is flipped
            boolean shouldMirror = false;

            if (isInvertedGeometry) {
                // Inverted geometry: specific cases determined by negative axes
                if (faceDirection == Direction.NORTH || faceDirection == Direction.SOUTH) {
                    if (hasNegativeX && !hasNegativeY) {
                        shouldMirror = true;
                    } else if (hasNegativeY && !hasNegativeX) {
                        shouldMirror = false;
                    }
                } else if (faceDirection == Direction.EAST || faceDirection == Direction.WEST) {
                    if (hasNegativeY) {
                        // Keep as-is for negative Y
                        shouldMirror = false;
                    } else if (hasNegativeZ && !hasNegativeY) {
                        shouldMirror = true;
                    }
                }
            } else {
                // Normal (non-inverted) geometry: default case needs opposite result as inverted
                shouldMirror = !shouldMirror;
            }

            // Non-inverted side faces always flip U here; inverted faces flip unless one of the
            // mirror cases above matched.
            if (!shouldMirror) {
                flipU = !flipU;
            }
        }

        // Determine if we need a mirroring flip on V axis for specific faces
        if (isInvertedGeometry && hasNegativeY) {
            flipV = !flipV;
        }

        // Apply flips to the corner before lookup
        if (flipU) {
            uvCorner = FLIP_U[uvCorner];
        }

        if (flipV) {
            uvCorner = FLIP_V[uvCorner];
        }

        // Get minimum and maximum UV coordinates for rectangularity
        float uMin = Math.min(uvs.u0, uvs.u1);
        float uMax = Math.max(uvs.u0, uvs.u1);
        float vMin = Math.min(uvs.v0, uvs.v1);
        float vMax = Math.max(uvs.v0, uvs.v1);

        // Corner mapping: 0=TL(top-left), 1=BL(bottom-left), 2=BR(bottom-right), 3=TR(top-right)
        float[] cornerU = {uMin, uMin, uMax, uMax};
        float[] cornerV = {vMin, vMax, vMax, vMin};

        float u = cornerU[uvCorner];
        float v = cornerV[uvCorner];

        // Divides by the texture resolution to get a 0..1 fraction for the sprite, for example u=8
        // on a width of 16 gives 0.5.
        float normalizedU = u / resolution.width;
        float normalizedV = v / resolution.height;
        float spriteU = texture.getU(normalizedU);
        float spriteV = texture.getV(normalizedV);

        vertices[i] = Float.floatToRawIntBits(pos.x);
        vertices[i + 1] = Float.floatToRawIntBits(pos.y);
        vertices[i + 2] = Float.floatToRawIntBits(pos.z);
        // -1 is opaque white (0xFFFFFFFF), which leaves the texture colors untouched.
        vertices[i + 3] = -1; // No color modification
        vertices[i + 4] = Float.floatToRawIntBits(spriteU);
        vertices[i + 5] = Float.floatToRawIntBits(spriteV);
        vertices[i + 6] = 0; // Lightmap UV
        vertices[i + 7] = 0; // Normal integer
    }

    private float[] setupShape(Vector3 from, Vector3 to, float inflate) {
        // Direction.values().length is 6, which matches the six shape slots.
        float[] afloat = new float[Direction.values().length];

        // Shape ordering: minX/Y/Z, maxX/Y/Z
        afloat[BlockbenchBakery.MIN_X] = (from.x - inflate) / 16f;
        afloat[BlockbenchBakery.MIN_Y] = (from.y - inflate) / 16f;
        afloat[BlockbenchBakery.MIN_Z] = (from.z - inflate) / 16f;
        afloat[BlockbenchBakery.MAX_X] = (to.x + inflate) / 16f;
        afloat[BlockbenchBakery.MAX_Y] = (to.y + inflate) / 16f;
        afloat[BlockbenchBakery.MAX_Z] = (to.z + inflate) / 16f;

        return afloat;
    }

    private Direction calculateFacing(int[] vertices) {
        Vector3 pos1 = new Vector3(
                Float.intBitsToFloat(vertices[0]),
                Float.intBitsToFloat(vertices[1]),
                Float.intBitsToFloat(vertices[2])
        );

        Vector3 pos2 = new Vector3(
                Float.intBitsToFloat(vertices[8]),
                Float.intBitsToFloat(vertices[9]),
                Float.intBitsToFloat(vertices[10])
        );

        Vector3 pos3 = new Vector3(
                Float.intBitsToFloat(vertices[16]),
                Float.intBitsToFloat(vertices[17]),
                Float.intBitsToFloat(vertices[18])
        );

        Vector3 edge1 = pos1.cpy();
        edge1.sub(pos2);

        Vector3 edge2 = pos3.cpy();
        edge2.sub(pos2);

        // Calculate cross product
        Vector3 normal = edge2.cpy();
        normal.crs(edge1);
        normal.nor(); // Normalize

        // Get the direction that most closely aligns with this normal
        Direction facing = null;
        float maxDot = 0;

        for (Direction direc : Direction.values()) {
            Vector3 faceNormal = vec3iToVec3(direc.getNormal());
            float dot = normal.dot(faceNormal);

            if (dot >= 0 && dot > maxDot) {
                maxDot = dot;
                facing = direc;
            }
        }

        return facing != null ? facing : Direction.UP;
    }

    /**
     * Packs normal components using proper masks
     * @param nx Normal X component (-1 to 1)
     * @param ny Normal Y component (-1 to 1)
     * @param nz Normal Z component (-1 to 1)
     * @return Packed normal as integer
     */
    private int packNormal(float nx, float ny, float nz) {
        // Apply proper masks for signed 8-bit values
        int x = ((int)(nx * 127) & 0xFF);
        int y = ((int)(ny * 127) & 0xFF);
        int z = ((int)(nz * 127) & 0xFF);
        return x | (y << 8) | (z << 16);
    }

    /**
     * Fills normals for all vertices of a quad
     * @param vertices Vertex array to fill
     * @param direction Face direction to use for normal
     */
    private void fillNormals(int[] vertices, Direction direction) {
        Vec3i normal = direction.getNormal();
        int packedNormal = packNormal(normal.getX(), normal.getY(), normal.getZ());

        // Apply the normal to all four vertices
        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            vertices[offset + 6] = 0; // Lightmap UV
            vertices[offset + 7] = packedNormal;
        }
    }

    /**
     * Packs lightmap coordinates
     * @param blockLight Block light value
     * @param skyLight Sky light value
     * @return Packed lightmap coordinates
     */
    private int packLightmapCoords(int blockLight, int skyLight) {
        // Block light in the low bits, sky light shifted into the upper 16 bits
        return (skyLight << 16) | blockLight;
    }
}
