/*
 * Draws a tree of Blockbench bones through a PoseStack. Each AnimatedModelRenderer holds public
 * per-frame state: a visibility flag, rotation angles in degrees, a pivot in pixels, the ModelBox
 * cubes built from its element, and its child bones. render pushes a pose and applies
 * translateAndRotate (pivot divided by 16, then Z, Y and X rotations). It then draws the bone's
 * cubes and recurses into its children before popping, so each child works in its parent's rotated
 * frame. Each ModelBox converts its element's from/to corners, taken relative to the element
 * origin, into block units times the settings scale. It emits every face that has UVs as a
 * double-sided quad of eight vertices: the front corners with the transformed normal, then the
 * same corners reversed with the negated normal.
 */
package com.lanvorio.decocraft_nature.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;
import com.lanvorio.decocraft_nature.models.bbmodel.BlockbenchLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * An animated model renderer that draws a bone of Blockbench elements and its child bones.
 */
public class AnimatedModelRenderer {
    public final String name;
    /**
     * Blockbench element whose from, to, origin and faces define this bone's geometry; when it is
     * null, addCuboid adds nothing and renderCube returns at once, so the bone draws only its
     * children.
     */
    public final BBModelParts.Element element;
    /**
     * Texture size in pixels; face UVs are divided by these values to get 0..1 coordinates, so a
     * zero size turns every UV into infinity or NaN.
     */
    private final int textureWidth;
    private final int textureHeight;
    /**
     * Never null after construction, because the constructor replaces a null argument with
     * createDefaultSettings; every ModelBox of this bone shares this object and reads its scale.
     */
    private final BlockbenchLoader.BlockbenchSetting settings;
    /**
     * Starts false and is handed to each cube added through the short addCuboid overload.
     */
    private boolean mirror;
    /**
     * Rotation angles in degrees; translateAndRotate applies pitch about X, yaw about Y and roll
     * about Z, and skips any angle that is exactly zero.
     */
    public float pitch;
    public float yaw;
    public float roll;
    /**
     * Pivot in Blockbench pixels; translateAndRotate divides by 16, so a pivotY of 8 moves the
     * bone half a block up.
     */
    public float pivotX;
    public float pivotY;
    public float pivotZ;
    
    // Thread-local pool for vertex arrays to reduce GC pressure
    private static final ThreadLocal<float[][]> VERTEX_POOL = ThreadLocal.withInitial(() -> new float[][]{
        new float[3], new float[3], new float[3], new float[3]
    });
    
    /**
     * Returns one of four arrays owned by the calling thread, chosen by index % 4, so index 4
     * returns the same array as index 0 and a negative index such as -1 throws
     * ArrayIndexOutOfBoundsException. The arrays are shared by every call on that thread, so a
     * caller must finish reading a slot before it is filled again.
     */
    private static float[] getPooledVertex(int index) {
        return VERTEX_POOL.get()[index % 4];
    }
    /**
     * When false, render returns before pushing a pose, so neither this bone's cubes nor any
     * descendant is drawn.
     */
    public boolean visible;
    /**
     * Child bones are drawn after this bone's cubes and inside this bone's pushed pose, so their
     * pivots and rotations are relative to this bone's transformed frame.
     */
    public final List<AnimatedModelRenderer> children;
    /**
     * Vanilla ModelPart with no cubes and no children; setPivot copies the pivot into it and the
     * short addCuboid returns it, but render never draws it.
     */
    private final ModelPart modelPart;
    /**
     * Cubes are drawn in insertion order on each render call.
     */
    private final List<ModelBox> cubes;

    /**
     * The bone starts visible, with zero angles, a zero pivot, no cubes and no children; the
     * texture size and element given here are shared with every ModelBox later created by
     * addCuboid.
     */
    public AnimatedModelRenderer(int textureWidth, int textureHeight, BBModelParts.Element element, String name, BlockbenchLoader.BlockbenchSetting settings) {
        this.visible = true;
        this.children = new ArrayList<>();
        this.cubes = new ArrayList<>();
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.element = element;
        this.name = name;
        // A null argument is replaced here, which lets ModelBox and later code read settings
        // without a null check of their own.
        this.settings = settings != null ? settings : createDefaultSettings();
        this.mirror = false;
        this.pitch = 0.0F;
        this.yaw = 0.0F;
        this.roll = 0.0F;
        this.pivotX = 0.0F;
        this.pivotY = 0.0F;
        this.pivotZ = 0.0F;
        
        // Empty ModelPart that mirrors this bone's pivot
        this.modelPart = new ModelPart(Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * Delegates with null settings, so the fallback from createDefaultSettings is used.
     */
    public AnimatedModelRenderer(int textureWidth, int textureHeight, BBModelParts.Element element, String name) {
        this(textureWidth, textureHeight, element, name, null);
    }

    /**
     * Builds the fallback settings for a renderer created without any; both the namespace and the
     * path of its identifier are the literal "default".
     */
    private static BlockbenchLoader.BlockbenchSetting createDefaultSettings() {
        return new BlockbenchLoader.BlockbenchSetting(
            Identifier.fromNamespaceAndPath("default", "default"),
            1.0F,
            false,
            false,
            "default"
        );
    }

    /**
     * Adds a cube with zero extra size and the current mirror flag, then returns the shared empty
     * ModelPart rather than anything holding the new cube.
     */
    public ModelPart addCuboid(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        this.addCuboid(x, y, z, sizeX, sizeY, sizeZ, 0.0F, 0.0F, 0.0F, this.mirror);
        return this.modelPart;
    }

    /**
     * Creates a ModelBox only when this bone has an element, so the call has no effect on a bone
     * built with a null element. ModelBox builds its box from the element and settings passed
     * here.
     */
    public void addCuboid(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float sizeExtraX, float sizeExtraY, float sizeExtraZ, boolean mirror) {
        if (element != null) {
            cubes.add(new ModelBox(x, y, z, sizeX, sizeY, sizeZ, sizeExtraX, sizeExtraY, sizeExtraZ, mirror, textureWidth, textureHeight, element, settings));
        }
    }

    /**
     * Appends without any check, so a bone added twice is drawn twice per frame; a bone added
     * below itself would make render recurse until the stack overflows.
     */
    public void addChild(AnimatedModelRenderer renderer) {
        this.children.add(renderer);
    }

    /**
     * Updates both the public pivot fields that translateAndRotate reads and the ModelPart
     * position. Assigning pivotX and the other fields directly changes only the fields.
     */
    public void setPivot(float x, float y, float z) {
        this.pivotX = x;
        this.pivotY = y;
        this.pivotZ = z;
        this.modelPart.setPos(x, y, z);
    }

    /**
     * The packed color argument is not passed on; render always draws cubes in white (1, 1, 1, 1),
     * so the texture shows its own colors.
     */
    public void render(PoseStack matrixStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        this.render(matrixStack, vertexConsumer, packedLight, packedOverlay);
    }

    /**
     * Draws with no sprite, so ModelBox uses each face's UVs divided by the texture size directly
     * as 0..1 texture coordinates.
     */
    public void render(PoseStack matrixStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
        this.render(matrixStack, vertexConsumer, packedLight, packedOverlay, (TextureAtlasSprite) null);
    }

    /**
     * Draws this bone and its whole subtree with one vertex consumer and one sprite. The push and
     * pop around the work keep this bone's pivot and rotation away from its siblings and from the
     * caller's later drawing.
     */
    public void render(PoseStack matrixStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, TextureAtlasSprite sprite) {
        // Hiding a bone hides its entire subtree, because children are drawn only from inside this
        // method.
        if (!this.visible) {
            return;
        }

        // Must come before translateAndRotate, which changes the top pose in place and does not
        // push a pose of its own.
        matrixStack.pushPose();

        // Apply transformations in this order:
        // 1. Translate to pivot position
        // 2. Apply roll (Z axis)
        // 3. Apply yaw (Y axis) 
        // 4. Apply pitch (X axis)
        this.translateAndRotate(matrixStack);

        // Render this bone's cubes
        for (ModelBox cube : this.cubes) {
            // Use white color (full ARGB) so texture renders with correct pixel colors
            cube.render(matrixStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F, sprite);
        }

        // Render child bones
        for (AnimatedModelRenderer child : this.children) {
            // The child receives the same sprite and light values, and it pushes its own pose on
            // top of this one, so transforms combine from root to leaf.
            child.render(matrixStack, vertexConsumer, packedLight, packedOverlay, sprite);
        }

        // Restores the caller's pose; without this pop the transform would pile up across siblings
        // and later frames, and the pose stack would end the frame unbalanced.
        matrixStack.popPose();
    }

    /**
     * Draws the element box in block units (pixels relative to the origin divided by 16, without
     * the settings scale) and draws each face that has UVs through the outer renderForgeQuad. UVs
     * are mapped linearly from pixels into the sprite's U0..U1 and V0..V1 range, or into 0..1 when
     * no sprite is given.
     */
    private void renderCube(PoseStack matrixStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                           float red, float green, float blue, float alpha, TextureAtlasSprite sprite) {
        // A bone with no element has no box to draw.
        if (element == null) return;
        
        // Example: from.x 4 and origin.x 8 give x = -0.25, and to.x 12 gives xMax = 0.25, a box
        // half a block wide centred on the origin.
        float x = (element.from.x - element.origin.x) / 16.0F;
        float y = (element.from.y - element.origin.y) / 16.0F;
        float z = (element.from.z - element.origin.z) / 16.0F;
        float xMax = (element.to.x - element.origin.x) / 16.0F;
        float yMax = (element.to.y - element.origin.y) / 16.0F;
        float zMax = (element.to.z - element.origin.z) / 16.0F;

        // Get face UV mappings - faces may be missing
        BBModelParts.Face faceDown = element.faces.get(Direction.DOWN);
        // A face missing from the map, or present without UVs, is skipped by its branch below, so
        // partial elements such as a single plane are allowed.
        BBModelParts.Face faceUp = element.faces.get(Direction.UP);
        BBModelParts.Face faceNorth = element.faces.get(Direction.NORTH);
        BBModelParts.Face faceSouth = element.faces.get(Direction.SOUTH);
        BBModelParts.Face faceEast = element.faces.get(Direction.EAST);
        BBModelParts.Face faceWest = element.faces.get(Direction.WEST);
        
        // Handle null sprite - use default UV coordinates
        float minU = sprite != null ? sprite.getU0() : 0f;
        // Without a sprite the full 0..1 range stands in for the sprite bounds, so a face whose
        // UVs span the whole texture maps to 0..1.
        float maxU = sprite != null ? sprite.getU1() : 1f;
        float minV = sprite != null ? sprite.getV0() : 0f;
        float maxV = sprite != null ? sprite.getV1() : 1f;
        
        // Calculate UV ranges once
        float uRange = maxU - minU;
        // The two ranges are computed once and reused by all six faces.
        float vRange = maxV - minV;

        // Render each face with proper UV mapping (only if faces exist)
        // Bottom face
        if (faceDown != null && faceDown.uv != null) {
            // Each face maps its pixel UV into the sprite as min + (pixel / texture size) * range;
            // the same formula repeats for every face below.
            float u1 = minU + (faceDown.uv.u0 / textureWidth) * uRange;
            float v1 = minV + (faceDown.uv.v0 / textureHeight) * vRange;
            float u2 = minU + (faceDown.uv.u1 / textureWidth) * uRange;
            float v2 = minV + (faceDown.uv.v1 / textureHeight) * vRange;
            // The bottom face fills the four pooled arrays instead of allocating new ones.
            // renderForgeQuad reads them before returning, so they are free again afterwards; the
            // other five faces allocate fresh arrays.
            float[] v1_arr = getPooledVertex(0);
            v1_arr[0] = xMax; v1_arr[1] = y; v1_arr[2] = zMax;
            float[] v2_arr = getPooledVertex(1);
            v2_arr[0] = x; v2_arr[1] = y; v2_arr[2] = zMax;
            float[] v3_arr = getPooledVertex(2);
            v3_arr[0] = x; v3_arr[1] = y; v3_arr[2] = z;
            float[] v4_arr = getPooledVertex(3);
            v4_arr[0] = xMax; v4_arr[1] = y; v4_arr[2] = z;
            // Bottom face lies on the minimum-y plane with normal (0, -1, 0); its corners run
            // (xMax, zMax), (x, zMax), (x, z), (xMax, z).
            renderForgeQuad(matrixStack, vertexConsumer, v1_arr, v2_arr, v3_arr, v4_arr, 
                          u1, v1, u2, v2, 0.0f, -1.0f, 0.0f, packedLight, packedOverlay,
                          red, green, blue, alpha);
        }

        // Top face
        if (faceUp != null && faceUp.uv != null) {
            float u1 = minU + (faceUp.uv.u0 / textureWidth) * uRange;
            float v1 = minV + (faceUp.uv.v0 / textureHeight) * vRange;
            float u2 = minU + (faceUp.uv.u1 / textureWidth) * uRange;
            float v2 = minV + (faceUp.uv.v1 / textureHeight) * vRange;
            // Top face lies on the yMax plane with normal +Y; its corners start at (x, z) and run
            // through (x, zMax) and (xMax, zMax) to (xMax, z).
            renderForgeQuad(matrixStack, vertexConsumer, new float[]{x, yMax, z}, new float[]{x, yMax, zMax}, 
                          new float[]{xMax, yMax, zMax}, new float[]{xMax, yMax, z},
                          u1, v1, u2, v2, 0.0f, 1.0f, 0.0f, packedLight, packedOverlay,
                          red, green, blue, alpha);
        }

        // West face
        if (faceWest != null && faceWest.uv != null) {
            float u1 = minU + (faceWest.uv.u0 / textureWidth) * uRange;
            float v1 = minV + (faceWest.uv.v0 / textureHeight) * vRange;
            float u2 = minU + (faceWest.uv.u1 / textureWidth) * uRange;
            float v2 = minV + (faceWest.uv.v1 / textureHeight) * vRange;
            // West face lies on the minimum-x plane with normal -X, starting at the top of the
            // zMax edge and ending at the bottom of it.
            renderForgeQuad(matrixStack, vertexConsumer, new float[]{x, yMax, zMax}, new float[]{x, yMax, z},
                          new float[]{x, y, z}, new float[]{x, y, zMax},
                          u1, v1, u2, v2, -1.0f, 0.0f, 0.0f, packedLight, packedOverlay,
                          red, green, blue, alpha);
        }

        // North face
        if (faceNorth != null && faceNorth.uv != null) {
            float u1 = minU + (faceNorth.uv.u0 / textureWidth) * uRange;
            float v1 = minV + (faceNorth.uv.v0 / textureHeight) * vRange;
            float u2 = minU + (faceNorth.uv.u1 / textureWidth) * uRange;
            float v2 = minV + (faceNorth.uv.v1 / textureHeight) * vRange;
            // North face lies on the minimum-z plane with normal -Z; its first two corners are the
            // top edge, from x to xMax.
            renderForgeQuad(matrixStack, vertexConsumer, new float[]{x, yMax, z}, new float[]{xMax, yMax, z},
                          new float[]{xMax, y, z}, new float[]{x, y, z},
                          u1, v1, u2, v2, 0.0f, 0.0f, -1.0f, packedLight, packedOverlay,
                          red, green, blue, alpha);
        }

        // East face
        if (faceEast != null && faceEast.uv != null) {
            float u1 = minU + (faceEast.uv.u0 / textureWidth) * uRange;
            float v1 = minV + (faceEast.uv.v0 / textureHeight) * vRange;
            float u2 = minU + (faceEast.uv.u1 / textureWidth) * uRange;
            float v2 = minV + (faceEast.uv.v1 / textureHeight) * vRange;
            // East face lies on the xMax plane with normal +X; its first two corners are the top
            // edge, from z to zMax.
            renderForgeQuad(matrixStack, vertexConsumer, new float[]{xMax, yMax, z}, new float[]{xMax, yMax, zMax},
                          new float[]{xMax, y, zMax}, new float[]{xMax, y, z},
                          u1, v1, u2, v2, 1.0f, 0.0f, 0.0f, packedLight, packedOverlay,
                          red, green, blue, alpha);
        }

        // South face
        if (faceSouth != null && faceSouth.uv != null) {
            float u1 = minU + (faceSouth.uv.u0 / textureWidth) * uRange;
            float v1 = minV + (faceSouth.uv.v0 / textureHeight) * vRange;
            float u2 = minU + (faceSouth.uv.u1 / textureWidth) * uRange;
            float v2 = minV + (faceSouth.uv.v1 / textureHeight) * vRange;
            // South face lies on the zMax plane with normal +Z; its first two corners are the top
            // edge, from xMax to x.
            renderForgeQuad(matrixStack, vertexConsumer, new float[]{xMax, yMax, zMax}, new float[]{x, yMax, zMax},
                          new float[]{x, y, zMax}, new float[]{xMax, y, zMax},
                          u1, v1, u2, v2, 0.0f, 0.0f, 1.0f, packedLight, packedOverlay,
                          red, green, blue, alpha);
        }
    }

    /**
     * Emits eight vertices: the four corners in the given order with the pose-transformed normal,
     * then the same corners in reverse order with the negated normal, so the face can be seen from
     * both sides. UVs are paired as v1 (u1, v1_tex), v2 (u2, v1_tex), v3 (u2, v2_tex), v4 (u1,
     * v2_tex), so U changes along the first edge.
     */
    private void renderForgeQuad(PoseStack matrixStack, VertexConsumer vertexConsumer,
                                  float[] v1, float[] v2, float[] v3, float[] v4,
                                  float u1, float v1_tex, float u2, float v2_tex,
                                  float nx, float ny, float nz, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // Only the top of the stack is read; the caller's push and translateAndRotate decide which
        // transform applies to these corners.
        PoseStack.Pose poseEntry = matrixStack.last();
        
        // Transform normal
        Vector3f normal = new Vector3f(nx, ny, nz);
        // The normal matrix carries the bone rotations into the normal, and normalizing afterwards
        // restores unit length if the pose includes scaling.
        normal.mul(poseEntry.normal());
        normal.normalize();
        
        // Render front face
        vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
            .setColor(red, green, blue, alpha)
            .setUv(u1, v1_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(normal.x, normal.y, normal.z);
        
        vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
            .setColor(red, green, blue, alpha)
            .setUv(u2, v1_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(normal.x, normal.y, normal.z);
        
        vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
            .setColor(red, green, blue, alpha)
            .setUv(u2, v2_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(normal.x, normal.y, normal.z);
        
        // This fourth vertex closes the front quad; the vertex consumer expects corners in groups
        // of four, so adding or removing a vertex here would shift every later quad.
        vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
            .setColor(red, green, blue, alpha)
            .setUv(u1, v2_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(normal.x, normal.y, normal.z);
        
        // Render back face (reversed winding)
        vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
            .setColor(red, green, blue, alpha)
            .setUv(u1, v2_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(-normal.x, -normal.y, -normal.z);
        
        // The back side keeps the same UV on each corner, so from behind the texture shows
        // mirrored left to right.
        vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
            .setColor(red, green, blue, alpha)
            .setUv(u2, v2_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(-normal.x, -normal.y, -normal.z);
        
        vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
            .setColor(red, green, blue, alpha)
            .setUv(u2, v1_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(-normal.x, -normal.y, -normal.z);
        
        vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
            .setColor(red, green, blue, alpha)
            .setUv(u1, v1_tex)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(-normal.x, -normal.y, -normal.z);
    }

    /**
     * Draws one axis-aligned face of the box spanning (x1, y1, z1) to (x2, y2, z2) as a
     * double-sided quad of eight vertices. The face is chosen by the first nonzero normal
     * component tested in the order nz, nx, ny, and only the matching plane coordinate is used: z1
     * for -Z, z2 for +Z, x1 for -X, x2 for +X, y1 for -Y and y2 for +Y. A zero normal matches no
     * branch and emits nothing.
     */
    private void renderQuad(PoseStack matrixStack, VertexConsumer vertexConsumer,
                           float x1, float y1, float z1, float x2, float y2, float z2,
                           float u1, float v1, float u2, float v2,
                           float nx, float ny, float nz, int packedLight, int packedOverlay, 
                           float red, float green, float blue, float alpha) {
        PoseStack.Pose poseEntry = matrixStack.last();
        Vector3f normal = new Vector3f(nx, ny, nz);
        normal.mul(poseEntry.normal());
        normal.normalize();

        // Because nz is tested first, a normal of (1, 0, 1) takes the +Z branch, not +X.
        if (nz < 0) {
            // Face pointing -Z
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z1).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z1).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            // back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z1).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z1).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
        } else if (nz > 0) {
            // Face pointing +Z
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z2).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z2).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            // back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z2).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z2).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
        } else if (nx < 0) {
            // Face pointing -X (left face)
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z1).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z2).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            // back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z2).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z1).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
        } else if (nx > 0) {
            // Face pointing +X (right face)
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z1).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z2).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            // back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z2).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z1).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
        } else if (ny < 0) {
            // Face pointing -Y (bottom face)
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            // back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y1, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y1, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
        } else if (ny > 0) {
            // Face pointing +Y (top face)
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
            // back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z1).setColor(red, green, blue, alpha).setUv(u2, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x2, y2, z2).setColor(red, green, blue, alpha).setUv(u2, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z2).setColor(red, green, blue, alpha).setUv(u1, v2).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
            vertexConsumer.addVertex(poseEntry.pose(), x1, y2, z1).setColor(red, green, blue, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
        }
    }

    /**
     * Applies this bone's local transform to the top pose without pushing, so callers must push
     * before and pop after. The matrices multiply in the order translate, Z, Y, X, so a vertex is
     * rotated about X first, then Y, then Z, and is then moved to the pivot. Example: a pivot of
     * (0, 24, 0) moves the bone 1.5 blocks up.
     */
    public void translateAndRotate(PoseStack stack) {
        // 1. Translate to pivot position (convert from pixel coordinates)
        stack.translate(this.pivotX / 16.0F, this.pivotY / 16.0F, this.pivotZ / 16.0F);
        
        // 2. Apply roll first (Z-axis)
        if (this.roll != 0.0F) {
            // Each zero angle skips its multiply, which gives the same matrix as a zero-degree
            // rotation.
            stack.mulPose(Axis.ZP.rotationDegrees(this.roll));
        }
        
        // 3. Apply yaw (Y-axis)
        if (this.yaw != 0.0F) {
            // Yaw is applied after roll in the matrix product, so it acts on vertices before the
            // roll does.
            stack.mulPose(Axis.YP.rotationDegrees(this.yaw));
        }
        
        // 4. Apply pitch (X-axis)
        if (this.pitch != 0.0F) {
            // Pitch is multiplied last, so it is the first rotation a vertex receives.
            stack.mulPose(Axis.XP.rotationDegrees(this.pitch));
        }
    }

    /**
     * One drawable box backed by a Blockbench element. It precomputes nothing and reads the
     * element's from, to, origin and faces on every render call, so the drawn box always follows
     * the element's current values.
     */
    public static class ModelBox {
        private final BBModelParts.Element element;
        private final BlockbenchLoader.BlockbenchSetting settings;
        /**
         * Texture size in pixels, copied from the owning renderer; face UVs are divided by it.
         */
        private final int textureWidth;
        private final int textureHeight;

        /**
         * Stores the element, settings and texture size; render derives the box's position and
         * size from the element's from, to and origin.
         */
        public ModelBox(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float sizeExtraX, float sizeExtraY, float sizeExtraZ, boolean mirror, int textureWidth, int textureHeight, BBModelParts.Element element, BlockbenchLoader.BlockbenchSetting settings) {
            this.element = element;
            this.settings = settings;
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
        }
        
        /**
         * Returns a fixed brightness factor for the dominant axis of the given normal:
         * top 1.0, bottom 0.5, Z sides 0.8, X sides 0.6.
         */
        private float getDiffuseLighting(float nx, float ny, float nz) {
            // The checks run in order, so y wins over z and z over x: a normal of (0, 0.6, 0.7)
            // returns 1.0 as a top face.
            if (ny > 0.5F) {
                return 1.0F;
            }
            if (ny < -0.5F) {
                return 0.5F;
            }
            // A side normal such as (0, 0, -1) gives 0.8, and (1, 0, 0) reaches the next check and
            // gives 0.6.
            if (Math.abs(nz) > 0.5F) {
                return 0.8F;
            }
            if (Math.abs(nx) > 0.5F) {
                return 0.6F;
            }
            // Reached only when no component exceeds 0.5 in size; for example (0.5, 0.5, 0.5) or a
            // zero normal returns 1.0.
            return 1.0F;
        }

        /**
         * Converts the element box to block units times the settings scale and walks all six
         * directions. It draws each face that has UVs and a UV area of at least 0.1 square pixels,
         * through renderFaceWithFaceInfo. It neither pushes nor pops; the owning renderer has
         * already set up the bone transform.
         */
        public void render(PoseStack matrixStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha, TextureAtlasSprite sprite) {
            // A box without an element draws nothing.
            if (element == null) return;

            // Blockbench coordinates are in pixels, convert relative to the element origin
            float scale = this.settings != null && this.settings.scale > 0 ? this.settings.scale : 1.0F;
            // Example: from (4, 0, 4), origin (8, 0, 8) and scale 2 give (-0.5, 0, -0.5), because
            // each axis is (4 - 8) / 16 * 2.
            Vector3fc from = new Vector3f(
                    (element.from.x - element.origin.x) / 16.0F * scale,
                    (element.from.y - element.origin.y) / 16.0F * scale,
                    (element.from.z - element.origin.z) / 16.0F * scale
            );
            Vector3fc to = new Vector3f(
                    (element.to.x - element.origin.x) / 16.0F * scale,
                    (element.to.y - element.origin.y) / 16.0F * scale,
                    (element.to.z - element.origin.z) / 16.0F * scale
            );

            // Directional shading is disabled
            boolean shade = false;
            
            // Render each face
            for (Direction dir : Direction.values()) {
                // Faces are drawn in the order of Direction.values(); directions with no entry in
                // the map are skipped.
                BBModelParts.Face face = element.faces.get(dir);
                if (face == null || face.uv == null) continue;  // Skip missing faces
                
                // Skip faces with too small UV area
                float minUVSize = 0.1f;
                // The area test uses absolute spans, so UVs given right to left or bottom to top
                // still count. A face spanning u 0 to 4 and v 3 to 3 has area 0 and is skipped,
                // while a 1 by 1 pixel face has area 1 and is drawn.
                float uSize = Math.abs(face.uv.u1 - face.uv.u0);
                float vSize = Math.abs(face.uv.v1 - face.uv.v0);
                if (uSize * vSize < minUVSize) continue;

                // Calculate shading factor
                float shadeFactor = shade ? getDiffuseLighting(dir.getStepX(), dir.getStepY(), dir.getStepZ()) : 1f;
                float finalRed = red * shadeFactor;
                float finalGreen = green * shadeFactor;
                float finalBlue = blue * shadeFactor;

                // Get FaceInfo for proper vertex positioning
                FaceInfo faceInfo = FaceInfo.fromFacing(dir);
                
                // UV coordinates in pixel space
                float u0 = face.uv.u0;
                // These values are still in pixels; renderFaceWithFaceInfo divides them by the
                // texture size.
                float v0 = face.uv.v0;
                float u1 = face.uv.u1;
                float v1 = face.uv.v1;

                // Each face becomes eight vertices, a front quad and a reversed back quad.
                renderFaceWithFaceInfo(matrixStack, vertexConsumer, faceInfo, from, to, 
                                     u0, v0, u1, v1, textureWidth, textureHeight, sprite,
                                     dir, packedLight, packedOverlay, finalRed, finalGreen, finalBlue, alpha);
            }
        }
        
        /**
         * Renders a double-sided face using the FaceInfo corner layout.
         */
        private void renderFaceWithFaceInfo(PoseStack matrixStack, VertexConsumer vertexConsumer, 
                                          FaceInfo faceInfo, Vector3fc from, Vector3fc to,
                                          float u0, float v0, float u1, float v1, 
                                          int textureWidth, int textureHeight, TextureAtlasSprite sprite,
                                          Direction direction, int packedLight, int packedOverlay, 
                                          float red, float green, float blue, float alpha) {
            
            PoseStack.Pose poseEntry = matrixStack.last();
            
            // Get the 4 corners using FaceInfo
            Vector3f v0Pos = faceInfo.getVertexInfo(0).select(from, to);
            // FaceInfo chooses, for each corner, each coordinate from either from or to, which
            // gives the four corners of this direction's face in the vanilla block-model corner
            // order.
            Vector3f v1Pos = faceInfo.getVertexInfo(1).select(from, to);
            Vector3f v2Pos = faceInfo.getVertexInfo(2).select(from, to);
            Vector3f v3Pos = faceInfo.getVertexInfo(3).select(from, to);
            
            // Convert UV coordinates to normalized space
            float normalizedU0 = u0 / textureWidth;
            // Example: u0 16 on a 64-pixel-wide texture gives 0.25, and u1 32 gives 0.5.
            float normalizedV0 = v0 / textureHeight;
            float normalizedU1 = u1 / textureWidth;
            float normalizedV1 = v1 / textureHeight;

            // Transform UV from normalized space to sprite space; without a sprite the normalized UVs are used
            float spriteU0 = sprite != null ? sprite.getU(normalizedU0) : normalizedU0;
            // With a sprite, the 0..1 value goes through getU or getV to land inside the sprite's
            // region of the atlas; without one, the 0..1 value is used as is.
            float spriteV0 = sprite != null ? sprite.getV(normalizedV0) : normalizedV0;
            float spriteU1 = sprite != null ? sprite.getU(normalizedU1) : normalizedU1;
            float spriteV1 = sprite != null ? sprite.getV(normalizedV1) : normalizedV1;
            
            // Calculate normal for lighting
            Vector3f normal = new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
            // The face direction's unit step becomes the normal, so lighting follows the bone's
            // rotation once the normal matrix is applied.
            normal.mul(poseEntry.normal());
            normal.normalize();

            // front face
            vertexConsumer.addVertex(poseEntry.pose(), v0Pos.x, v0Pos.y, v0Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU0, spriteV0).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);

            // Corners pair with UVs as 0 (U0, V0), 1 (U0, V1), 2 (U1, V1), 3 (U1, V0), so V
            // changes from corner 0 to corner 1 and U from corner 1 to corner 2.
            vertexConsumer.addVertex(poseEntry.pose(), v1Pos.x, v1Pos.y, v1Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU0, spriteV1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);

            vertexConsumer.addVertex(poseEntry.pose(), v2Pos.x, v2Pos.y, v2Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU1, spriteV1).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);

            vertexConsumer.addVertex(poseEntry.pose(), v3Pos.x, v3Pos.y, v3Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU1, spriteV0).setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);

            // back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), v3Pos.x, v3Pos.y, v3Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU1, spriteV0).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);

            // The back side repeats each corner's UV in reverse order with the negated normal, so
            // the face also shows from inside the box.
            vertexConsumer.addVertex(poseEntry.pose(), v2Pos.x, v2Pos.y, v2Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU1, spriteV1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);

            vertexConsumer.addVertex(poseEntry.pose(), v1Pos.x, v1Pos.y, v1Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU0, spriteV1).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);

            vertexConsumer.addVertex(poseEntry.pose(), v0Pos.x, v0Pos.y, v0Pos.z)
                .setColor(red, green, blue, alpha).setUv(spriteU0, spriteV0).setOverlay(packedOverlay).setLight(packedLight).setNormal(-normal.x, -normal.y, -normal.z);
        }
        
        /**
         * Renders a double-sided quad with optional U and V flipping.
         */
        private void renderBlockbenchQuad(PoseStack matrixStack, VertexConsumer vertexConsumer,
                                        float[] v1, float[] v2, float[] v3, float[] v4,
                                        float u1, float v1_tex, float u2, float v2_tex,
                                        float nx, float ny, float nz,
                                        int packedLight, int packedOverlay,
                                        float red, float green, float blue, float alpha,
                                        boolean flipU, boolean flipV) {
            // Draws a double-sided quad whose UV pairing is v1 (U1, V1), v2 (U1, V2), v3 (U2, V2),
            // v4 (U2, V1). Unlike the outer renderForgeQuad, V changes along the first edge. flipU
            // and flipV swap the two U or two V values before any vertex is written.
            PoseStack.Pose poseEntry = matrixStack.last();
            
            // Transform normal
            Vector3f normal = new Vector3f(nx, ny, nz);
            normal.mul(poseEntry.normal());
            normal.normalize();
            
            // Apply optional UV flipping
            float finalU1 = flipU ? u2 : u1;
            // Example: with flipU, u1 0.2 and u2 0.4, corners v1 and v2 get U 0.4 and corners v3
            // and v4 get U 0.2, which mirrors the texture across the quad.
            float finalU2 = flipU ? u1 : u2;
            float finalV1 = flipV ? v2_tex : v1_tex;
            float finalV2 = flipV ? v1_tex : v2_tex;
            
            // Front face with potentially flipped UVs
            vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU1, finalV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            // The second corner keeps the first U and takes the second V.
            vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU1, finalV2)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU2, finalV2)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU2, finalV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            // Back face with potentially flipped UVs
            vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU2, finalV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
            
            // The back side keeps each corner's flipped UV, so both sides show the same
            // orientation relative to the corners.
            vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU2, finalV2)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU1, finalV2)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                .setColor(red, green, blue, alpha)
                .setUv(finalU1, finalV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
        }

        /**
         * Renders a double-sided quad; when flipV is set the vertices are emitted
         * starting from v3 with the V coordinates swapped.
         */
        private void renderForgeQuadWithUV(PoseStack matrixStack, VertexConsumer vertexConsumer,
                                       float[] v1, float[] v2, float[] v3, float[] v4,
                                       float u1, float v1_tex, float u2, float v2_tex,
                                       float nx, float ny, float nz, int packedLight, int packedOverlay,
                                       float red, float green, float blue, float alpha,
                                       boolean flipV) {
            // Draws a double-sided quad. Without flipV the UV pairing is v1 (u1, v1_tex), v2 (u1,
            // v2_tex), v3 (u2, v2_tex), v4 (u2, v1_tex); with flipV each corner keeps its U but
            // takes the other V.
            PoseStack.Pose poseEntry = matrixStack.last();
            
            // Transform normal
            Vector3f normal = new Vector3f(nx, ny, nz);
            normal.mul(poseEntry.normal());
            normal.normalize();
            
            // This branch matches renderBlockbenchQuad called with both flips off.
            if (!flipV) {
                // Front face
                vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u1, v1_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u1, v2_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u2, v2_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u2, v1_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                // Back face
                vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u2, v1_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u2, v2_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u1, v2_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(u1, v1_tex)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
            } else {
                // The flipped copies hold the inputs unchanged. The flip comes from the order
                // below: starting at v3 gives v1 (u1, v2_tex) and v3 (u2, v1_tex), which turns the
                // texture upside down, and the cycle v3, v4, v1, v2 keeps the original winding.
                float flippedU1 = u1;
                float flippedU2 = u2;
                float flippedV1 = v1_tex;
                float flippedV2 = v2_tex;
                
                // Front face, starting from v3
                vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU2, flippedV1) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                // v4 now receives the second V, which the unflipped branch gives to v3.
                vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU2, flippedV2) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU1, flippedV2) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU1, flippedV1) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(normal.x, normal.y, normal.z);
                
                // Back face (reverse winding)
                vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU1, flippedV1) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
                
                // The back side lists the corners in reverse, v2 to v3, with the negated normal
                // and the same flipped UVs per corner.
                vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU1, flippedV2) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU2, flippedV2) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
                
                vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(flippedU2, flippedV1) 
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(-normal.x, -normal.y, -normal.z);
            }
        }

        /**
         * Renders a textured quad with potential UV mirroring.
         * @param matrixStack The PoseStack to transform
         * @param vertexConsumer The vertex consumer to render to
         * @param v1-v4 The four corner vertices
         * @param u0,v0,u1,v1 UV coordinates in pixel space
         * @param textureWidth Width of the texture in pixels
         * @param textureHeight Height of the texture in pixels
         * @param sprite Texture sprite for UV mapping
         * @param nx,ny,nz Normal vector components
         * @param packedLight Packed light value
         * @param packedOverlay Packed overlay value
         * @param red,green,blue,alpha Color components
         * @param mirror Whether to mirror the UV mapping
         */
        private void renderForgeTexturedQuad(PoseStack matrixStack, VertexConsumer vertexConsumer,
                                            float[] v1, float[] v2, float[] v3, float[] v4,
                                            float u0, float v0, float u1, float v1_coord, 
                                            int textureWidth, int textureHeight, TextureAtlasSprite sprite,
                                            float nx, float ny, float nz, int packedLight, int packedOverlay,
                                            float red, float green, float blue, float alpha,
                                            boolean mirror) {
            PoseStack.Pose poseEntry = matrixStack.last();
            
            // Calculate UV mirroring based on face orientation
            boolean actualMirrorU = false;
            // Starts false, so up faces never swap U and down faces never swap V.
            boolean actualMirrorV = false;
            
            // Picks the UV axes to swap from the normal's dominant axis. Up faces swap V only when
            // mirror is true. Down faces and side faces swap U when mirror is false, and a normal
            // with no component above 0.5 in size swaps U when mirror is true. Example: a north
            // face (0, 0, -1) with mirror false swaps u0 and u1.
            if (Math.abs(ny) > 0.5f) { // up/down faces
                if (ny > 0) { // UP face (top)
                    actualMirrorU = false;  // Don't mirror horizontally
                    actualMirrorV = mirror; // Use mirror parameter for vertical flip
                } else { // DOWN face (bottom)
                    actualMirrorU = !mirror; // Invert horizontal mirroring for bottom
                }
            } else {
                if (Math.abs(nx) > 0.5f || Math.abs(nz) > 0.5f) { // East, West, North, South
                    actualMirrorU = !mirror; // Invert horizontal mirroring for side faces
                } else { // no dominant axis
                    actualMirrorU = mirror;  // Use mirror parameter for horizontal flip
                }
            }
            
            // Apply mirroring flags to UV coordinates
            float uu0 = actualMirrorU ? u1 : u0;
            // Example: u0 4 and u1 12 with the U swap give uu0 12 and uu1 4, so the texture runs
            // right to left across the quad.
            float uu1 = actualMirrorU ? u0 : u1;
            float vv0 = actualMirrorV ? v1_coord : v0;
            float vv1 = actualMirrorV ? v0 : v1_coord;
            
            // Convert UV coordinates to normalized space
            float normalizedU0 = uu0 / textureWidth;
            // These divisions turn the possibly swapped pixel UVs into 0..1 coordinates before the
            // sprite lookup.
            float normalizedV0 = vv0 / textureHeight;
            float normalizedU1 = uu1 / textureWidth;
            float normalizedV1 = vv1 / textureHeight;
            
            // Transform UV from normalized space to sprite space
            float spriteU0 = sprite.getU(normalizedU0);
            // Unlike renderFaceWithFaceInfo, this method does not check for null, so it needs a
            // non-null sprite.
            float spriteV0 = sprite.getV(normalizedV0);
            float spriteU1 = sprite.getU(normalizedU1);
            float spriteV1 = sprite.getV(normalizedV1);
            
            // Transform normal
            Vector3f normal = new Vector3f(nx, ny, nz);
            normal.mul(poseEntry.normal());
            normal.normalize();
            
            // Front face
            vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU0, spriteV0)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            // The pairing is v1 (U0, V0), v2 (U1, V0), v3 (U1, V1), v4 (U0, V1), so U changes
            // along the first edge, as in the outer renderForgeQuad.
            vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU1, spriteV0)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU1, spriteV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU0, spriteV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x, normal.y, normal.z);
            
            // Back face (reverse winding)
            vertexConsumer.addVertex(poseEntry.pose(), v4[0], v4[1], v4[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU0, spriteV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
            
            // The back side reuses each corner's sprite UV with the negated normal, in reverse
            // corner order.
            vertexConsumer.addVertex(poseEntry.pose(), v3[0], v3[1], v3[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU1, spriteV1)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v2[0], v2[1], v2[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU1, spriteV0)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
            
            vertexConsumer.addVertex(poseEntry.pose(), v1[0], v1[1], v1[2])
                .setColor(red, green, blue, alpha)
                .setUv(spriteU0, spriteV0)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(-normal.x, -normal.y, -normal.z);
        }

        // Renders a quad without V flipping
        private void renderForgeQuad(PoseStack matrixStack, VertexConsumer vertexConsumer,
                                    float[] v1, float[] v2, float[] v3, float[] v4,
                                    float u1, float v1_tex, float u2, float v2_tex,
                                    float nx, float ny, float nz, int packedLight, int packedOverlay,
                                    float red, float green, float blue, float alpha) {
            // Forwards to renderForgeQuadWithUV with flipV false. Its UV pairing puts u1 on v2,
            // while the outer class's renderForgeQuad of the same name puts u2 there, so the two
            // are not interchangeable.
            renderForgeQuadWithUV(matrixStack, vertexConsumer, v1, v2, v3, v4, 
                                 u1, v1_tex, u2, v2_tex, nx, ny, nz, 
                                 packedLight, packedOverlay, red, green, blue, alpha, false);
        }
    }
}
