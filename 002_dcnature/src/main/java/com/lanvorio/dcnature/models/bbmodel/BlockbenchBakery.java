package com.lanvorio.dcnature.models.bbmodel;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_777;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * Baking class for Blockbench models
 * This class is responsible for converting model elements into {@link class_777}
 */
@Environment(EnvType.CLIENT)
public class BlockbenchBakery {
    // Reusable math objects to avoid allocations
    private final Quaternion reusableQuaternion = new Quaternion();
    private final Matrix4 reusableMatrix = new Matrix4();
    private final Vector3 reusableVector = new Vector3();

    // Static constants
    private static final Vector3 MODEL_ROTATION_CENTER = new Vector3(0.5f, 0.5f, 0.5f);

    // Vertex array indices (for shape array)
    private static final int MIN_X = 0;
    private static final int MIN_Y = 1;
    private static final int MIN_Z = 2;
    private static final int MAX_X = 3;
    private static final int MAX_Y = 4;
    private static final int MAX_Z = 5;

    // UV corner flip mapping
    private static final int[] FLIP_U = new int[]{
            3, 2, 1, 0
    };
    private static final int[] FLIP_V = new int[]{
            1, 0, 3, 2
    };

    /**
     * Vertex index representation into the shape array
     */
    @Environment(EnvType.CLIENT)
    private static class VertexIndex {
        final int x, y, z; // Indices into shape array

        VertexIndex(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Get vertex indices for each face
     */
    private static VertexIndex[] faceVerts(class_2350 face) {
        // These indices reference the shape array directly
        // shape[MIN_X], shape[MIN_Y], shape[MIN_Z] = (float)element.from
        // shape[MAX_X], shape[MAX_Y], shape[MAX_Z] = (float)element.to
        return switch (face) {
            case field_11033 -> new VertexIndex[]{ // DOWN
                    new VertexIndex(MIN_X, MIN_Y, MAX_Z),
                    new VertexIndex(MIN_X, MIN_Y, MIN_Z),
                    new VertexIndex(MAX_X, MIN_Y, MIN_Z),
                    new VertexIndex(MAX_X, MIN_Y, MAX_Z)
            };
            case field_11036 -> new VertexIndex[]{ // UP
                    new VertexIndex(MIN_X, MAX_Y, MAX_Z),
                    new VertexIndex(MAX_X, MAX_Y, MAX_Z),
                    new VertexIndex(MAX_X, MAX_Y, MIN_Z),
                    new VertexIndex(MIN_X, MAX_Y, MIN_Z)
            };
            case field_11043 -> new VertexIndex[]{ // NORTH
                    new VertexIndex(MAX_X, MIN_Y, MIN_Z),
                    new VertexIndex(MIN_X, MIN_Y, MIN_Z),
                    new VertexIndex(MIN_X, MAX_Y, MIN_Z),
                    new VertexIndex(MAX_X, MAX_Y, MIN_Z)
            };
            case field_11035 -> new VertexIndex[]{ // SOUTH
                    new VertexIndex(MIN_X, MIN_Y, MAX_Z),
                    new VertexIndex(MAX_X, MIN_Y, MAX_Z),
                    new VertexIndex(MAX_X, MAX_Y, MAX_Z),
                    new VertexIndex(MIN_X, MAX_Y, MAX_Z)
            };
            case field_11039 -> new VertexIndex[]{ // WEST
                    new VertexIndex(MIN_X, MIN_Y, MIN_Z),
                    new VertexIndex(MIN_X, MIN_Y, MAX_Z),
                    new VertexIndex(MIN_X, MAX_Y, MAX_Z),
                    new VertexIndex(MIN_X, MAX_Y, MIN_Z)
            };
            case field_11034 -> new VertexIndex[]{ // EAST
                    new VertexIndex(MAX_X, MIN_Y, MAX_Z),
                    new VertexIndex(MAX_X, MIN_Y, MIN_Z),
                    new VertexIndex(MAX_X, MAX_Y, MIN_Z),
                    new VertexIndex(MAX_X, MAX_Y, MAX_Z)
            };
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * Face axis definitions for each direction
     * These define the U and V axes for UV mapping on each face
     */
    @Environment(EnvType.CLIENT)
    private static class Axes {
        final Vector3 u, v;

        Axes(Vector3 u, Vector3 v) {
            this.u = u;
            this.v = v;
        }
    }

    /**
     * Get the U and V axes for a face - defines UV space orientation
     */
    private static Axes faceAxes(class_2350 face) {
        return switch (face) {
            case field_11033 -> // DOWN - viewing from below
                    new Axes(new Vector3(1, 0, 0), new Vector3(0, 0, -1));
            case field_11036 -> // UP - viewing from above
                    new Axes(new Vector3(1, 0, 0), new Vector3(0, 0, 1));
            case field_11043 -> // NORTH - viewing from north
                    new Axes(new Vector3(-1, 0, 0), new Vector3(0, -1, 0));
            case field_11035 -> // SOUTH - viewing from south
                    new Axes(new Vector3(1, 0, 0), new Vector3(0, -1, 0));
            case field_11039 -> // WEST - viewing from west
                    new Axes(new Vector3(0, 0, 1), new Vector3(0, -1, 0));
            case field_11034 -> // EAST - viewing from east
                    new Axes(new Vector3(0, 0, -1), new Vector3(0, -1, 0));
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * Compute corner mapping for UV coordinates
     * Maps each vertex to UV corners (0,0), (0,1), (1,1), or (1,0)
     */
    private static int[] computeCornerMap(class_2350 direction, float[] positions) {
        Axes axes = faceAxes(direction);
        VertexIndex[] verts = faceVerts(direction);

        // Get world space positions of the 4 vertices
        Vector3[] worldPositions = new Vector3[4];
        // The four vertices come in faceVerts order, so cornerMap[i] always refers to the i-th
        // vertex that createVertexData will build.
        for (int i = 0; i < 4; i++) {
            VertexIndex v = verts[i];
            worldPositions[i] = new Vector3(
                    positions[v.x],
                    positions[v.y],
                    positions[v.z]
            );
        }

        // Project onto the U and V axes to find which corner each vertex should map to
        float[] uCoords = new float[4];
        float[] vCoords = new float[4];
        for (int i = 0; i < 4; i++) {
            uCoords[i] = worldPositions[i].dot(axes.u);
            vCoords[i] = worldPositions[i].dot(axes.v);
        }

        // Find the bounds of the projected U and V values
        float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE;
        float minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;

        for (int i = 0; i < 4; i++) {
            minU = Math.min(minU, uCoords[i]);
            maxU = Math.max(maxU, uCoords[i]);
            minV = Math.min(minV, vCoords[i]);
            maxV = Math.max(maxV, vCoords[i]);
        }

        // Assign corner indices based on proximity to bounds
        int[] cornerMap = new int[4];
        // The result is the UV corner for each vertex in faceVerts order, using the numbering
        // 0=(0,0), 1=(0,1), 2=(1,1), 3=(1,0). For an ordinary NORTH face the vertices map to
        // corners 0, 3, 2, 1, because U runs along -X.
        for (int i = 0; i < 4; i++) {
            // A vertex is on the left only if it is strictly closer to the minimum. Ties go to the
            // right, so a zero-width projection puts every vertex in corner 2 or 3.
            boolean isLeft = Math.abs(uCoords[i] - minU) < Math.abs(uCoords[i] - maxU);
            boolean isBottom = Math.abs(vCoords[i] - minV) < Math.abs(vCoords[i] - maxV);

            // Map to corner: 0=(0,0), 1=(0,1), 2=(1,1), 3=(1,0)
            if (isLeft && isBottom) {
                cornerMap[i] = 0; // bottom-left
            } else if (isLeft && !isBottom) {
                cornerMap[i] = 1; // top-left
            } else if (!isLeft && !isBottom) {
                cornerMap[i] = 2; // top-right
            } else {
                cornerMap[i] = 3; // bottom-right
            }
        }

        return cornerMap;
    }

    /**
     * Helper to convert Vec3i to Vector3
     */
    private static Vector3 vec3iToVec3(class_2382 vec3i) {
        return new Vector3(vec3i.method_10263(), vec3i.method_10264(), vec3i.method_10260());
    }

    /**
     * Bake a quad from Blockbench element data
     *
     * @param element         Element data from bbmodel
     * @param settings        Settings for baking
     * @param rootNode        Root node for positioning, does not need to be the actual root node
     * @param uvs             UV coordinates for the face
     * @param resolution      Resolution of the texture
     * @param texture         Texture atlas for sprite mapping
     * @param direction       Face direction
     * @param modelTransformation Model transformation for root node
     * @return Baked quad or null if invalid size
     */
    public class_777 bakeQuad(
            BBModelParts.Element element,
            BlockbenchLoader.BlockbenchSetting settings,
            BBModelParts.Locator rootNode,
            BBModelParts.UVCoordinate uvs,
            BBModelParts.Resolution resolution,
            class_1058 texture,
            class_2350 direction,
            Matrix4f modelTransformation) {

        // Check if UV coordinates are too close
        float uWidth = Math.abs(uvs.u1 - uvs.u0);
        float vHeight = Math.abs(uvs.v1 - uvs.v0);
        // Faces with a UV span under 0.001 pixels in either direction are skipped. Callers must
        // handle a null result.
        if (uWidth < 0.001f || vHeight < 0.001f) {
            return null;
        }

        // Convert points to Vector3
        Vector3 geometryFrom = new Vector3(element.from.x, element.from.y, element.from.z);
        Vector3 geometryTo = new Vector3(element.to.x, element.to.y, element.to.z);

        // Calculate shape array
        // The six entries follow the MIN_X..MAX_Z layout that faceVerts refers to.
        float[] positions = this.setupShape(geometryFrom, geometryTo, element.inflate);

        // Get vertex data
        VertexData[] vertexData = this.makeVertexData(
                element,
                settings,
                rootNode,
                uvs,
                resolution,
                texture,
                direction,
                positions,
                modelTransformation);

        // Create quad vertices
        long packedUV0 = packUV(vertexData[0].u, vertexData[0].v);
        long packedUV1 = packUV(vertexData[1].u, vertexData[1].v);
        long packedUV2 = packUV(vertexData[2].u, vertexData[2].v);
        long packedUV3 = packUV(vertexData[3].u, vertexData[3].v);

        // The vertices are passed in faceVerts order, so the winding depends on those tables.
        return new class_777(
                vertexData[0].position,  // v0
                vertexData[1].position,  // v1
                vertexData[2].position,  // v2
                vertexData[3].position,  // v3
                packedUV0,               // pu0
                packedUV1,               // pu1
                packedUV2,               // pu2
                packedUV3,               // pu3
                -1,
                direction,
                texture,
                false,
                0
        );
    }

    /**
     * Pack UV coordinates into a long value
     */
    private static long packUV(float u, float v) {
        int uBits = Float.floatToRawIntBits(u);
        int vBits = Float.floatToRawIntBits(v);
        // Here u goes in the high 32 bits and v in the low 32 bits. The mask keeps v's sign bit
        // from filling the high half.
        return ((long) uBits << 32) | ((long) vBits & 0xFFFFFFFFL);
    }

    /**
     * Vertex data structure
     */
    @Environment(EnvType.CLIENT)
    private static class VertexData {
        final Vector3fc position;
        final float u, v;

        VertexData(Vector3fc position, float u, float v) {
            this.position = position;
            this.u = u;
            this.v = v;
        }
    }

    /**
     * Make vertices for the quad
     */
    private VertexData[] makeVertexData(
            BBModelParts.Element element,
            BlockbenchLoader.BlockbenchSetting setting,
            BBModelParts.Locator rootNode,
            BBModelParts.UVCoordinate uvs,
            BBModelParts.Resolution resolution,
            class_1058 texture,
            class_2350 direction,
            float[] positions,
            Matrix4f transformationMatrix) {

        VertexData[] vertexData = new VertexData[4];

        // Compute corner mapping for this face
        int[] cornerMap = computeCornerMap(direction, positions);

        for (int i = 0; i < 4; i++) {
            vertexData[i] = createVertexData(i, cornerMap[i],
                    rootNode, direction, setting, uvs, resolution, positions, texture, transformationMatrix, element);
        }

        return vertexData;
    }

    /**
     * Create vertex data for one corner with corner mapping
     */
    private VertexData createVertexData(
            int index, int uvCorner,
            BBModelParts.Locator rootNode,
            class_2350 direction, BlockbenchLoader.BlockbenchSetting setting,
            BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution,
            float[] positions, class_1058 texture, Matrix4f transformationMatrix,
            BBModelParts.Element element) {
        // Get vertex position from the shape array
        VertexIndex vertexIndex = faceVerts(direction)[index];
        Vector3 pos = new Vector3(
                positions[vertexIndex.x],
                positions[vertexIndex.y],
                positions[vertexIndex.z]
        );

        // Apply element rotation first (rotate around the element's origin)
        this.applyElementRotation(pos, element);

        // The order is element rotations, then scale, then a shift of half a block on X and Z,
        // then the root offset, then the model rotation. Changing this order moves the pivots the
        // later steps rotate around.
        this.applyTransform(pos, reusableMatrix.setToScaling(setting.scale, setting.scale, setting.scale)); // Scale model at specific spot
        // Y is left unshifted, so scaled models stay resting on the block floor while being
        // centred horizontally.
        this.applyTransform(pos, reusableMatrix.setToTranslation(0.5f, 0f, 0.5f)); // Center model at right spot

        if (rootNode != null && rootNode.position != null) {
            // move model relative to the root node position
            this.applyTransform(pos, reusableMatrix.setToTranslation(-(rootNode.position.x / 16f), -(rootNode.position.y / 16f),
                    -(rootNode.position.z / 16f)));
        }

        // Apply model rotation around the block center if needed
        this.applyModelRotation(pos, MODEL_ROTATION_CENTER, transformationMatrix);

        float[] uvResult = this.calculateUV(uvCorner, direction, setting, uvs, resolution, texture, element);

        Vector3fc positionVec = new Vector3f(pos.x, pos.y, pos.z);
        return new VertexData(positionVec, uvResult[0], uvResult[1]);
    }

    /**
     * Calculate UV coordinate for a given corner index
     */
    private float[] calculateUV(
            int uvCorner,
            class_2350 faceDirection,
            BlockbenchLoader.BlockbenchSetting setting,
            BBModelParts.UVCoordinate uvs,
            BBModelParts.Resolution resolution,
            class_1058 texture,
            BBModelParts.Element element) {

        boolean flipU = uvs.u0 > uvs.u1;
        boolean flipV = (uvs.v0 > uvs.v1) ^ setting.flipV;

        // Get the face's normal direction to know its outward-pointing axis
        class_2382 normal = faceDirection.method_62675();
        float nx = normal.method_10263(); // -1, 0, or 1
        float ny = normal.method_10264();
        float nz = normal.method_10260();

        // Check which axes of the element are inverted (geometric mirror)
        // X is inverted if to.x < from.x
        // Z is inverted if to.z < from.z
        boolean hasNegativeX = element.to.x < element.from.x;
        boolean hasNegativeY = element.to.y < element.from.y;
        boolean hasNegativeZ = element.to.z < element.from.z;

        // Count how many axes are inverted
        int negativeAxesCount = (hasNegativeX ? 1 : 0) + (hasNegativeY ? 1 : 0) + (hasNegativeZ ? 1 : 0);

        // Element geometry is inverted if odd number of axes are negative
        // (like a mirror through an odd number of planes)
        boolean isInvertedGeometry = (negativeAxesCount % 2 == 1);

        // Horizontal faces (North/South/West/East) - U flip handling
        if (Math.abs(nx) > 0.5f || Math.abs(nz) > 0.5f) {
            // Start from false and toggle if needed
            boolean shouldMirror = false;

            // This applies when an odd number of the element's axes have to below from. In that
            // case the face winding is mirrored, so the default U flip may need to be cancelled.
            // If none of the branches below matches, shouldMirror stays false and U is still
            // flipped.
            if (isInvertedGeometry) {
                // Element geometry is inverted (horizontal mirror/scale)
                // Check each face type individually:
                if (faceDirection == class_2350.field_11043 || faceDirection == class_2350.field_11035) {
                    if (hasNegativeX && !hasNegativeY) {
                        shouldMirror = true;
                    } else if (hasNegativeY && !hasNegativeX) {
                        shouldMirror = false;
                    }
                } else if (faceDirection == class_2350.field_11034 || faceDirection == class_2350.field_11039) {
                    if (hasNegativeY) {
                        shouldMirror = false;
                    } else if (hasNegativeZ && !hasNegativeY) {
                        shouldMirror = true;
                    }
                }
            } else {
                // Normal faces
                shouldMirror = !shouldMirror;
            }

            // Apply inversion only if shouldMirror is false
            if (!shouldMirror) {
                flipU = !flipU;
            }
        }

        // Flip V when the inverted geometry includes the Y axis
        if (isInvertedGeometry && hasNegativeY) {
            flipV = !flipV;
        }

        // Apply UV corner corrections based on flip flags
        if (flipU) {
            uvCorner = FLIP_U[uvCorner];
        }
        if (flipV) {
            uvCorner = FLIP_V[uvCorner];
        }

        // Convert corner index to actual UV coordinates
        float uMin = Math.min(uvs.u0, uvs.u1);
        float uMax = Math.max(uvs.u0, uvs.u1);
        float vMin = Math.min(uvs.v0, uvs.v1);
        float vMax = Math.max(uvs.v0, uvs.v1);

        // Map corner index to UV coordinate
        // 0 = (0,0) bottom-left, 1 = (0,1) top-left, 2 = (1,1) top-right, 3 = (1,0) bottom-right
        float u, v;
        // These arrays are indexed by corner number, so each entry has to match the 0..3 layout
        // used by FLIP_U, FLIP_V and computeCornerMap.
        float[] cornerU = {uMin, uMin, uMax, uMax};
        float[] cornerV = {vMin, vMax, vMax, vMin};

        u = cornerU[uvCorner];
        v = cornerV[uvCorner];

        // Normalize UV based on resolution
        float normalizedU = u / resolution.width;
        float normalizedV = v / resolution.height;

        // Clamp UV's within [0, 1]
        normalizedU = Math.max(0f, Math.min(1f, normalizedU));
        normalizedV = Math.max(0f, Math.min(1f, normalizedV));

        // Get sprite coordinates
        float atlasU = texture.method_4580(normalizedU);
        float atlasV = texture.method_4570(normalizedV);

        return new float[]{atlasU, atlasV};
    }

    /*
     * Everything under this point is the older int-array way of baking a quad
     */


    /**
     * Creates the vertices of a quad as packed int data
     */
    @Deprecated
    private int[] makeVertices(
            BBModelParts.Element element,
            BlockbenchLoader.BlockbenchSetting setting,
            BBModelParts.Locator rootNode,
            BBModelParts.UVCoordinate uvs,
            BBModelParts.Resolution resolution,
            class_1058 texture,
            class_2350 direction,
            float[] positions,
            Matrix4f transformationMatrix) {

        // Each vertex uses 8 ints: x, y, z, colour, u, v, and two more ints. Offsets are index *
        // 8.
        int[] vertices = new int[32]; // 4 vertices * 8 integers each

        // Compute corner mapping for this face
        int[] cornerMap = computeCornerMap(direction, positions);

        for (int i = 0; i < 4; i++) {
            bakeVertexWithCorner(vertices, i, cornerMap[i],
                    rootNode, direction, setting, uvs, resolution, positions, texture, transformationMatrix, element);
        }

        return vertices;
    }

    /**
     * Bake vertex data with corner mapping
     * <p>
     * This computes the transformed position (with rotations applied) and stores it
     * into the vertex array.
     */
    private void bakeVertexWithCorner(
            int[] vertices, int index, int uvCorner,
            BBModelParts.Locator rootNode,
            class_2350 direction, BlockbenchLoader.BlockbenchSetting setting,
            BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution,
            float[] positions, class_1058 texture, Matrix4f transformationMatrix,
            BBModelParts.Element element) {
        // Get vertex position from the shape array
        VertexIndex vertexIndex = faceVerts(direction)[index];
        Vector3 pos = new Vector3(
                positions[vertexIndex.x],
                positions[vertexIndex.y],
                positions[vertexIndex.z]
        );

        // Apply element rotation (rotate around the element's origin)
        this.applyElementRotation(pos, element);


        this.applyTransform(pos, reusableMatrix.setToScaling(setting.scale, setting.scale, setting.scale)); // Scale model at specific spot
        this.applyTransform(pos, reusableMatrix.setToTranslation(0.5f, 0, 0.5f)); // Center model at right spot

        if (rootNode != null && rootNode.position != null) {
            // move model relative to the root node position
            this.applyTransform(pos, reusableMatrix.setToTranslation(-(rootNode.position.x / 16f), -(rootNode.position.y / 16f),
                    -(rootNode.position.z / 16f)));
        }

        // Apply model rotation around the block center if needed
        this.applyModelRotation(pos, MODEL_ROTATION_CENTER, transformationMatrix);

        // At this point, position is fully transformed
        this.fillVertexWithCorner(vertices, index, uvCorner, direction, setting, pos, texture, uvs, resolution, element);
    }

    /**
     * Helper to apply a transformation to a position
     */
    private void applyTransform(Vector3 pos, Matrix4 trans) {
        pos.set(
                trans.val[0] * pos.x + trans.val[4] * pos.y + trans.val[8] * pos.z + trans.val[12] * 1f,
                trans.val[1] * pos.x + trans.val[5] * pos.y + trans.val[9] * pos.z + trans.val[13] * 1f,
                trans.val[2] * pos.x + trans.val[6] * pos.y + trans.val[10] * pos.z + trans.val[14] * 1f
        );
    }

    /**
     * Rotate a vertex by the given matrix
     */
    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4 mat4) {
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        this.applyTransform(delta, mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    /**
     * Rotate a vertex by the given matrix
     */
    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4f mat4) {
        Vector4f delta = new Vector4f(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z, 1.0f);
        // This treats the offset as a point (w = 1), so any translation in the matrix is added as
        // well.
        delta.mul(mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    /**
     * Apply model to vertex
     */
    private void applyModelRotation(Vector3 pos, Vector3 pivot, Matrix4f transformationMatrix) {
        Matrix4f identity = new Matrix4f();
        // A transform equal to identity is skipped. Any other matrix, including one with a
        // translation, is applied around the pivot.
        if (!transformationMatrix.equals(identity)) {
            this.rotateVertexBy(pos, pivot, transformationMatrix);
        }
    }

    /**
     * Apply element rotation to the vertex position
     * - The element's rotation is applied around its own origin, followed by the
     *   rotations of each parent group around their origins.
     */
    private void applyElementRotation(Vector3 pos, BBModelParts.Element element) {
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;
        BBModelParts.OutlinerGroup parent = element.parent;

        // Get all the rotations
        while (true) {
            // Rotation pivot in block units
            this.reusableVector.set(origin.x / 16, origin.y / 16, origin.z / 16);

            // Apply rotation on a quaternion
            if (rotation.x != 0) {
                // This overwrites the shared quaternion and matrix fields. The same matrix is used
                // by the scaling and translation calls in createVertexData, so one instance cannot
                // bake two quads at the same time on different threads.
                this.reusableQuaternion.set(Vector3.X, rotation.x);
                this.reusableMatrix.set(this.reusableQuaternion);
                this.rotateVertexBy(pos, this.reusableVector, this.reusableMatrix);
            }
            if (rotation.y != 0) {
                this.reusableQuaternion.set(Vector3.Y, rotation.y);
                this.reusableMatrix.set(this.reusableQuaternion);
                this.rotateVertexBy(pos, this.reusableVector, this.reusableMatrix);
            }
            if (rotation.z != 0) {
                this.reusableQuaternion.set(Vector3.Z, rotation.z);
                this.reusableMatrix.set(this.reusableQuaternion);
                this.rotateVertexBy(pos, this.reusableVector, this.reusableMatrix);
            }

            if (parent == null) {
                break; // No more parents
            }

            // On later passes the pivot is the group's origin in model units. It is divided by 16
            // at the top of the loop, just like the element's own origin.
            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        }
    }

    /**
     * Fill vertex with baked data using corner mapping
     */
    private void fillVertexWithCorner(
            int[] vertices, int index, int uvCorner,
            class_2350 faceDirection, BlockbenchLoader.BlockbenchSetting setting,
            Vector3 pos, class_1058 texture, BBModelParts.UVCoordinate uvs,
            BBModelParts.Resolution resolution, BBModelParts.Element element) {
        int i = index * 8;

        // Determine if UVs are flipped
        boolean flipU = uvs.u0 > uvs.u1;
        boolean flipV = (uvs.v0 > uvs.v1) ^ setting.flipV; // XOR with model-specific flip

        // --- GEOMETRIC INVERSION CHECK ---
        // Get the face's normal direction
        class_2382 normal = faceDirection.method_62675();
        float nx = normal.method_10263(), ny = normal.method_10264(), nz = normal.method_10260();

        boolean hasNegativeX = element.to.x < element.from.x;
        boolean hasNegativeY = element.to.y < element.from.y;
        boolean hasNegativeZ = element.to.z < element.from.z;
        int negativeAxesCount = (hasNegativeX ? 1 : 0) + (hasNegativeY ? 1 : 0) + (hasNegativeZ ? 1 : 0);
        boolean isInvertedGeometry = (negativeAxesCount % 2 == 1);
        // Horizontal faces (North/South/West/East) | U flip handling
        if (Math.abs(nx) > 0.5f || Math.abs(nz) > 0.5f) {
            // Start from false and toggle if needed
            boolean shouldMirror = false;

            if (isInvertedGeometry) {
                // Element geometry is inverted (horizontal mirror/scale)
                // Check each face type individually:

                if (faceDirection == class_2350.field_11043 || faceDirection == class_2350.field_11035) {
                    if (hasNegativeX && !hasNegativeY) {
                        shouldMirror = true;
                    } else if (hasNegativeY && !hasNegativeX) {
                        shouldMirror = false;
                    }
                } else if (faceDirection == class_2350.field_11034 || faceDirection == class_2350.field_11039) {
                    if (hasNegativeY) {
                        shouldMirror = false;
                    } else if (hasNegativeZ && !hasNegativeY) {
                        shouldMirror = true;
                    }
                }
            } else {
                // Normal faces
                shouldMirror = !shouldMirror;
            }

            // Apply inversion only if shouldMirror is false
            if (!shouldMirror) {
                flipU = !flipU;
            }
        }

        // Flip V when the inverted geometry includes the Y axis
        if (isInvertedGeometry && hasNegativeY) {
            flipV = !flipV;
        }
// --- END OF INVERSION CHECK ---

        // Apply UV corner corrections based on flip flags
        if (flipU) {
            uvCorner = FLIP_U[uvCorner];
        }
        if (flipV) {
            uvCorner = FLIP_V[uvCorner];
        }

        // Convert corner index to actual UV coordinates
        float uMin = Math.min(uvs.u0, uvs.u1);
        float uMax = Math.max(uvs.u0, uvs.u1);
        float vMin = Math.min(uvs.v0, uvs.v1);
        float vMax = Math.max(uvs.v0, uvs.v1);

        // Map corner index to UV coordinate
        // 0 = (0,0) bottom-left, 1 = (0,1) top-left, 2 = (1,1) top-right, 3 = (1,0) bottom-right
        float u, v;
        float[] cornerU = {uMin, uMin, uMax, uMax};
        float[] cornerV = {vMin, vMax, vMax, vMin};

        u = cornerU[uvCorner];
        v = cornerV[uvCorner];

        // Normalize UV based on resolution
        float normalizedU = u / resolution.width;
        float normalizedV = v / resolution.height;

        // Clamp UV's within [0, 1]
        normalizedU = Math.max(0f, Math.min(1f, normalizedU));
        normalizedV = Math.max(0f, Math.min(1f, normalizedV));

        // Get sprite coordinates
        float spriteU = texture.method_4580(normalizedU);
        float spriteV = texture.method_4570(normalizedV);

        vertices[i] = Float.floatToRawIntBits(pos.x);
        vertices[i + 1] = Float.floatToRawIntBits(pos.y);
        vertices[i + 2] = Float.floatToRawIntBits(pos.z);

        // A value of -1 sets every colour channel to full, so the texture is left untinted.
        vertices[i + 3] = -1;

        // UV
        vertices[i + 4] = Float.floatToRawIntBits(spriteU);
        vertices[i + 5] = Float.floatToRawIntBits(spriteV);

        vertices[i + 6] = 0;
        vertices[i + 7] = 0;
    }

    /**
     * Set up the shape array
     */
    private float[] setupShape(Vector3 from, Vector3 to, float inflate) {
        // The array length comes from the number of directions, which is six here and matches the
        // six MIN/MAX indices.
        float[] bounds = new float[class_2350.values().length];

        // Min values (using from coordinates)
        bounds[MIN_X] = (from.x - inflate) / 16f;
        bounds[MIN_Y] = (from.y - inflate) / 16f;
        bounds[MIN_Z] = (from.z - inflate) / 16f;

        // Max values (using to coordinates)
        bounds[MAX_X] = (to.x + inflate) / 16f;
        bounds[MAX_Y] = (to.y + inflate) / 16f;
        bounds[MAX_Z] = (to.z + inflate) / 16f;

        return bounds;
    }


    /**
     * Calculate the face based on the vertices/position of the quad
     */
    private class_2350 calculateFacing(int[] vertices) {
        // Get the vertex positions
        Vector3 pos1 = new Vector3(Float.intBitsToFloat(vertices[0]),  Float.intBitsToFloat(vertices[1]),  Float.intBitsToFloat(vertices[2]));
        Vector3 pos2 = new Vector3(Float.intBitsToFloat(vertices[8]),  Float.intBitsToFloat(vertices[9]),  Float.intBitsToFloat(vertices[10]));
        Vector3 pos3 = new Vector3(Float.intBitsToFloat(vertices[16]), Float.intBitsToFloat(vertices[17]), Float.intBitsToFloat(vertices[18]));

        // Calculate edge vectors for finding the normal
        Vector3 delta1 = pos1.cpy();
        delta1.sub(pos2);
        Vector3 delta2 = pos3.cpy();
        delta2.sub(pos2);

        // Cross product is perpendicular to the plane
        Vector3 cross = delta2.cpy();
        // The normal is computed as (v2 - v1) × (v0 - v1) and compared with each direction. Only a
        // positive alignment is accepted, and if none is positive the result falls back to UP.
        cross.crs(delta1);
        cross.nor(); // Normalise the vector
        class_2350 direction = null;
        float maxDot = 0;

        // Use this to find the best direction
        for (class_2350 candidate : class_2350.values()) {
            // Compare the normal with the direction  vector
            Vector3 normal = vec3iToVec3(candidate.method_62675());
            float dot = cross.dot(normal);

            if (dot >= 0 && dot > maxDot) {
                maxDot = dot;
                direction = candidate;
            }
        }

        // Fallback
        if (direction == null) {
            direction = class_2350.field_11036; // UP as default
        }

        return direction;
    }

    /**
     * Pack normal vector into int
     */
    private int packNormal(float x, float y, float z) {
        // Each component is scaled to a signed byte. For example, -1 becomes -127, which is stored
        // as 0x81 after masking. X goes in bits 0–7, Y in 8–15, and Z in 16–23.
        int nx = (int) (x * 127) & 0xFF;
        int ny = (int) (y * 127) & 0xFF;
        int nz = (int) (z * 127) & 0xFF;
        return nx | (ny << 8) | (nz << 16);
    }

    /**
     * Fill normals based on face direction
     */
    private void fillNormals(int[] vertices, class_2350 direction) {
        class_2382 normal = direction.method_62675();
        int packedNormal = packNormal(normal.method_10263(), normal.method_10264(), normal.method_10260());

        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            vertices[offset + 6] = 0;
            vertices[offset + 7] = packedNormal; // Normal
        }
    }

    /**
     * Pack lightmap coordinates
     */
    private int packLightmapCoords(int blockLight, int skyLight) {
        // Sky light goes in the upper 16 bits and block light in the lower 16. Block light is not
        // masked, so it must fit in 16 bits or it will corrupt the sky value.
        return (skyLight << 16) | blockLight;
    }
}
