/*
 * Draws a tree of box-shaped model parts into a vertex consumer, each part holding a loaded
 * element plus pivot and rotation values. A caller builds the tree with addCuboid and addChild,
 * sets pivots and angles, then calls render on the root part. render saves the matrix stack,
 * applies translateAndRotate, lets each ModelBox emit its faces, recurses into the children and
 * restores the stack, so children inherit their parent's transform. ModelBox turns the element's
 * from, to and origin pixel coordinates into block units and skips faces without UVs or with a
 * tiny UV area. It maps pixel UVs into a sprite's atlas range, or onto 0–1 when no sprite is
 * given, and the down face reuses four per-thread float arrays instead of allocating new ones.
 */
package com.lanvorio.dcnature.client.render;

import com.lanvorio.dcnature.models.bbmodel.BBModelParts;
import com.lanvorio.dcnature.models.bbmodel.BlockbenchLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/**
 * Class for rendering animated entity models
 */
@Environment(EnvType.CLIENT)
public class AnimatedModelRenderer {
    // Model structure information
    public final String name;
    /**
     * Source of every box's geometry and face UVs. When it is null, addCuboid adds nothing and
     * renderCube returns early, but the part still applies its transform and draws its children,
     * so it can act as a pure grouping node.
     */
    public final BBModelParts.Element element;

    // Model properties
    private final int textureWidth;
    /**
     * Texture size in pixels, used to divide face UV pixel coordinates and passed into each
     * ModelBox. A zero here makes those float divisions yield infinity or NaN instead of throwing.
     */
    private final int textureHeight;
    /**
     * Never null after construction, because the constructor substitutes defaults. ModelBox still
     * checks for null itself, since it is public and can be built with null settings.
     */
    private final BlockbenchLoader.BlockbenchSetting settings;
    /**
     * Default mirror flag used by the six-argument addCuboid; it starts false.
     */
    private boolean mirror;

    // Transform properties
    public float pitch, yaw, roll;        // Rotations in degrees
    /**
     * Stored in model pixels. translateAndRotate divides by 16, so a pivot of 8 becomes a
     * translation of 0.5 blocks.
     */
    public float pivotX, pivotY, pivotZ;  // Pivot points in Minecraft units

    // Vertex buffer pool to avoid allocating the down face vertices each frame
    private static final ThreadLocal<float[][]> VERTEX_POOL = ThreadLocal.withInitial(() ->
        new float[][] {
            new float[3], new float[3], new float[3], new float[3]
        }
    );

    /**
     * Returns one of four reusable three-float arrays owned by the calling thread, so threads
     * never share them. The index wraps modulo 4, so index 5 yields the same array as index 1.
     * Values written into a slot last only until the next write to that slot, so a caller must
     * pass the arrays to the vertex consumer before reusing them, as both down-face paths do.
     */
    private static float[] getPooledVertex(int index) {
        return VERTEX_POOL.get()[index % 4];
    }

    // Visibility control
    public boolean visible = true;

    // Hierarchical structure
    public final List<AnimatedModelRenderer> children = new ArrayList<>();

    // Minecraft ModelPart for compatibility
    private final class_630 modelPart;

    // Cube boxes
    private final List<ModelBox> cubes = new ArrayList<>();

    /**
     * Constructor with complete parameters
     */
    public AnimatedModelRenderer(int textureWidth, int textureHeight, BBModelParts.Element element, String name, BlockbenchLoader.BlockbenchSetting settings) {
        // Angles and pivot start at zero, so a new part draws at its parent's origin with no
        // rotation until setPivot or the public fields change them.
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.element = element;
        this.name = name;
        // A null settings argument is replaced here; the four-argument constructor relies on this.
        this.settings = settings != null ? settings : createDefaultSettings();
        this.mirror = false;

        // Initialize transforms
        this.pitch = 0.0F;
        this.yaw = 0.0F;
        this.roll = 0.0F;

        // Initialize pivot point
        this.pivotX = 0.0F;
        this.pivotY = 0.0F;
        this.pivotZ = 0.0F;

        // Create Minecraft ModelPart for compatibility
        this.modelPart = new class_630(Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * Constructor with default settings
     */
    public AnimatedModelRenderer(int textureWidth, int textureHeight, BBModelParts.Element element, String name) {
        // Same as passing null settings, which the main constructor turns into the defaults.
        this(textureWidth, textureHeight, element, name, null);
    }

    /**
     * Create default settings if none provided
     */
    private static BlockbenchLoader.BlockbenchSetting createDefaultSettings() {
        // The default settings carry a scale of 1.0, which ModelBox.render multiplies into every
        // coordinate, so parts with default settings draw at the element's own size.
        return new BlockbenchLoader.BlockbenchSetting(
            class_2960.method_60655("default", "default"),
            1.0F, false, false, "default"
        );
    }

    /**
     * Maintain compatibility with Minecraft's model system
     */
    public class_630 addCuboid(float x, float y, float z, float width, float height, float depth) {
        // Uses the part's current mirror flag and zero stretch. The returned object is the
        // compatibility part, which receives no cuboid of its own from this call.
        this.addCuboid(x, y, z, width, height, depth, 0.0F, 0.0F, 0.0F, this.mirror);
        return modelPart;
    }

    /**
     * Add cube with extended parameters
     */
    public void addCuboid(float x, float y, float z, float width, float height, float depth,
                         float stretchX, float stretchY, float stretchZ, boolean mirror) {
        if (this.element != null) {
            // Each box stores the same element, texture size and settings as this part, so its
            // corners and UVs are read from the element when it is drawn. Nothing is added when
            // the part has no element.
            this.cubes.add(new ModelBox(x, y, z, width, height, depth,
                    stretchX, stretchY, stretchZ, mirror,
                    this.textureWidth, this.textureHeight, this.element, this.settings));
        }
    }

    /**
     * Hierarchy management
     */
    public void addChild(AnimatedModelRenderer child) {
        // There is no check for duplicates or cycles. Adding the same child twice draws it twice,
        // and making a part its own descendant makes render recurse without end.
        children.add(child);
    }

    /**
     * Set pivot point (Minecraft units /16)
     */
    public void setPivot(float x, float y, float z) {
        // Updates both the fields read by translateAndRotate and the compatibility part, which
        // keeps the two pivots equal. Writing pivotX directly changes only the first.
        this.pivotX = x;
        this.pivotY = y;
        this.pivotZ = z;
        this.modelPart.method_2851(x, y, z);
    }

    /**
     * Main render method
     */
    public void render(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, int color) {
        // Takes a packed color but delegates to the sprite-less path, where every box is drawn
        // with color multipliers of 1.0.
        render(matrices, vertexConsumer, light, overlay);
    }
    public void render(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay) {
        // Passing null makes UVs map onto the whole 0–1 texture instead of an atlas region.
        render(matrices, vertexConsumer, light, overlay, null);
    }

    /**
     * Recursive draw. The visibility test runs first, so hiding a part also hides all its
     * children. The save and restore around the body mean the transforms applied here reach this
     * part's boxes and children but not its siblings.
     */
    public void render(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, class_1058 sprite) {
        if (!visible) return;

        // Saving the stack here lets translateAndRotate change it freely; the matching restore is
        // the last step of this method.
        matrices.method_22903();

        // Apply transforms
        translateAndRotate(matrices);

        // Render cube boxes
        for (ModelBox cube : cubes) {
            // Boxes get white multipliers of 1.0, so only the texture, light and overlay decide
            // the final color.
            cube.render(matrices, vertexConsumer, light, overlay, 1.0f, 1.0f, 1.0f, 1.0f, sprite);
        }

        // Render children
        for (AnimatedModelRenderer child : children) {
            // Children receive the stack after this part's translation and rotation, so a child's
            // pivot is measured from its parent's pivot, not from the model origin.
            child.render(matrices, vertexConsumer, light, overlay, sprite);
        }

        // Returns the stack to the state the caller passed in, which sibling parts drawn
        // afterwards depend on.
        matrices.method_22909();
    }

    /**
     * Render this cube
     */
    private void renderCube(class_4587 matrices, class_4588 vertexConsumer,
                           int light, int overlay, float red, float green, float blue, float alpha,
                           class_1058 sprite) {
        // Per-element drawing path of the outer class. Unlike ModelBox.render, it applies no
        // settings scale, no padding for flat boxes and no UV-area filter, and it maps UVs into
        // the sprite range itself before calling renderForgeQuad.
        if (element == null) return;

        // Convert coordinates to normalized space
        float x1 = (element.from.x - element.origin.x) / 16.0F;
        float y1 = (element.from.y - element.origin.y) / 16.0F;
        float z1 = (element.from.z - element.origin.z) / 16.0F;
        float x2 = (element.to.x - element.origin.x) / 16.0F;
        float y2 = (element.to.y - element.origin.y) / 16.0F;
        float z2 = (element.to.z - element.origin.z) / 16.0F;

        // Get UV mappings
        BBModelParts.Face downFace = element.faces.get(class_2350.field_11033);
        BBModelParts.Face upFace = element.faces.get(class_2350.field_11036);
        BBModelParts.Face northFace = element.faces.get(class_2350.field_11043);
        BBModelParts.Face southFace = element.faces.get(class_2350.field_11035);
        BBModelParts.Face eastFace = element.faces.get(class_2350.field_11034);
        BBModelParts.Face westFace = element.faces.get(class_2350.field_11039);

        // Default UV if no sprite provided
        float defaultMinU = sprite != null ? sprite.method_4594() : 0f;
        float defaultMaxU = sprite != null ? sprite.method_4577() : 1f;
        float defaultMinV = sprite != null ? sprite.method_4593() : 0f;
        float defaultMaxV = sprite != null ? sprite.method_4575() : 1f;

        // UV pixel positions are scaled into this range. With a 64-pixel-wide texture, u0 of 16
        // and a sprite spanning U 0.5 to 0.75, the result is 0.5 + 16/64 × 0.25 = 0.5625.
        float defaultURange = defaultMaxU - defaultMinU;
        float defaultVRange = defaultMaxV - defaultMinV;

        // Down face
        if (downFace != null && downFace.uv != null) {
            float u1 = defaultMinU + (downFace.uv.u0 / (float) textureWidth * defaultURange);
            float v1 = defaultMinV + (downFace.uv.v0 / (float) textureHeight * defaultVRange);
            float u2 = defaultMinU + (downFace.uv.u1 / (float) textureWidth * defaultURange);
            float v2 = defaultMinV + (downFace.uv.v1 / (float) textureHeight * defaultVRange);

            // The down face writes into the per-thread pooled arrays, and renderForgeQuad reads
            // all four before anything else writes to them.
            float[] v1pos = getPooledVertex(0); v1pos[0] = x2; v1pos[1] = y1; v1pos[2] = z2;
            float[] v2pos = getPooledVertex(1); v2pos[0] = x1; v2pos[1] = y1; v2pos[2] = z2;
            float[] v3pos = getPooledVertex(2); v3pos[0] = x1; v3pos[1] = y1; v3pos[2] = z1;
            float[] v4pos = getPooledVertex(3); v4pos[0] = x2; v4pos[1] = y1; v4pos[2] = z1;
            // Corners run (x2,z2), (x1,z2), (x1,z1), (x2,z1) on the bottom plane y1.
            // renderForgeQuad pairs them with the UV corners (u1,v1), (u2,v1), (u2,v2), (u1,v2).
            renderForgeQuad(matrices, vertexConsumer, v1pos, v2pos, v3pos, v4pos, u1, v1, u2, v2, 0, -1, 0, light, overlay, red, green, blue, alpha);
        }

        // Up face
        if (upFace != null && upFace.uv != null) {
            float u1 = defaultMinU + (upFace.uv.u0 / (float) textureWidth * defaultURange);
            float v1 = defaultMinV + (upFace.uv.v0 / (float) textureHeight * defaultVRange);
            float u2 = defaultMinU + (upFace.uv.u1 / (float) textureWidth * defaultURange);
            float v2 = defaultMinV + (upFace.uv.v1 / (float) textureHeight * defaultVRange);
            // The up face allocates four new arrays on each draw; its corners sit on the top plane
            // y2, starting from (x1,z1).
            renderForgeQuad(matrices, vertexConsumer, new float[]{x1, y2, z1}, new float[]{x2, y2, z1}, new float[]{x2, y2, z2}, new float[]{x1, y2, z2}, u1, v1, u2, v2, 0, 1, 0, light, overlay, red, green, blue, alpha);
        }

        // West face (-X)
        if (westFace != null && westFace.uv != null) {
            float u1 = defaultMinU + (westFace.uv.u0 / (float) textureWidth * defaultURange);
            float v1 = defaultMinV + (westFace.uv.v0 / (float) textureHeight * defaultVRange);
            float u2 = defaultMinU + (westFace.uv.u1 / (float) textureWidth * defaultURange);
            float v2 = defaultMinV + (westFace.uv.v1 / (float) textureHeight * defaultVRange);
            // The west face lies on x1 with normal (-1,0,0). Its first corner is the top corner at
            // z2, so the face's v0 maps to the top edge.
            renderForgeQuad(matrices, vertexConsumer, new float[]{x1, y2, z2}, new float[]{x1, y2, z1}, new float[]{x1, y1, z1}, new float[]{x1, y1, z2}, u1, v1, u2, v2, -1, 0, 0, light, overlay, red, green, blue, alpha);
        }

        // North face (-Z)
        if (northFace != null && northFace.uv != null) {
            float u1 = defaultMinU + (northFace.uv.u0 / (float) textureWidth * defaultURange);
            float v1 = defaultMinV + (northFace.uv.v0 / (float) textureHeight * defaultVRange);
            float u2 = defaultMinU + (northFace.uv.u1 / (float) textureWidth * defaultURange);
            float v2 = defaultMinV + (northFace.uv.v1 / (float) textureHeight * defaultVRange);
            // The north face lies on z1. Its corner order is (x1,y2), (x2,y2), (x2,y1), (x1,y1),
            // so u0 falls at x1 and v0 at the top.
            renderForgeQuad(matrices, vertexConsumer, new float[]{x1, y2, z1}, new float[]{x2, y2, z1}, new float[]{x2, y1, z1}, new float[]{x1, y1, z1}, u1, v1, u2, v2, 0, 0, -1, light, overlay, red, green, blue, alpha);
        }

        // East face (+X)
        if (eastFace != null && eastFace.uv != null) {
            float u1 = defaultMinU + (eastFace.uv.u0 / (float) textureWidth * defaultURange);
            float v1 = defaultMinV + (eastFace.uv.v0 / (float) textureHeight * defaultVRange);
            float u2 = defaultMinU + (eastFace.uv.u1 / (float) textureWidth * defaultURange);
            float v2 = defaultMinV + (eastFace.uv.v1 / (float) textureHeight * defaultVRange);
            // The east face lies on x2 and starts from the top corner at z1.
            renderForgeQuad(matrices, vertexConsumer, new float[]{x2, y2, z1}, new float[]{x2, y2, z2}, new float[]{x2, y1, z2}, new float[]{x2, y1, z1}, u1, v1, u2, v2, 1, 0, 0, light, overlay, red, green, blue, alpha);
        }

        // South face (+Z)
        if (southFace != null && southFace.uv != null) {
            float u1 = defaultMinU + (southFace.uv.u0 / (float) textureWidth * defaultURange);
            float v1 = defaultMinV + (southFace.uv.v0 / (float) textureHeight * defaultVRange);
            float u2 = defaultMinU + (southFace.uv.u1 / (float) textureWidth * defaultURange);
            float v2 = defaultMinV + (southFace.uv.v1 / (float) textureHeight * defaultVRange);
            // The south face lies on z2 and starts from the top corner at x2.
            renderForgeQuad(matrices, vertexConsumer, new float[]{x2, y2, z2}, new float[]{x1, y2, z2}, new float[]{x1, y1, z2}, new float[]{x2, y1, z2}, u1, v1, u2, v2, 0, 0, 1, light, overlay, red, green, blue, alpha);
        }
    }

    /**
     * Emit a single quad from four vertex positions in order v1 → v2 → v3 → v4.
     * UVs: v1 = (u1, v1_coord), v2 = (u2, v1_coord), v3 = (u2, v2_coord), v4 = (u1, v2_coord)
     */
    private void renderForgeQuad(class_4587 matrices, class_4588 vertexConsumer,
                             float[] v1, float[] v2, float[] v3, float[] v4,
                             float u1, float v1_coord, float u2, float v2_coord,
                             float nx, float ny, float nz,
                             int light, int overlay,
                             float red, float green, float blue, float alpha) {

        // Emits exactly four vertices for one quad, all sharing the same color, overlay, light and
        // normal. The texture coordinates go around the rectangle, so the opposite corners v1 and
        // v3 get opposite UV corners.
        class_4587.class_4665 last = matrices.method_23760();

        // Transform the normal by the current normal matrix
        Vector3f normal = new Vector3f(nx, ny, nz);
        // The unit face normal is passed through the current normal matrix and then renormalized,
        // so a rotated or scaled stack still gives a unit-length normal for lighting.
        normal.mul(last.method_23762());
        normal.normalize();

        // Vertex 1: (u1, v1_coord) - Start vertex
        vertexConsumer.method_22918(last.method_23761(), v1[0], v1[1], v1[2])
                .method_22915(red, green, blue, alpha)
                .method_22913(u1, v1_coord)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(normal.x, normal.y, normal.z);

        // Vertex 2: (u2, v1_coord)
        vertexConsumer.method_22918(last.method_23761(), v2[0], v2[1], v2[2])
                .method_22915(red, green, blue, alpha)
                .method_22913(u2, v1_coord)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(normal.x, normal.y, normal.z);

        // Vertex 3: (u2, v2_coord) - Diagonal vertex (opposite to start)
        vertexConsumer.method_22918(last.method_23761(), v3[0], v3[1], v3[2])
                .method_22915(red, green, blue, alpha)
                .method_22913(u2, v2_coord)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(normal.x, normal.y, normal.z);

        // Vertex 4: (u1, v2_coord)
        vertexConsumer.method_22918(last.method_23761(), v4[0], v4[1], v4[2])
                .method_22915(red, green, blue, alpha)
                .method_22913(u1, v2_coord)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(normal.x, normal.y, normal.z);
    }

    /**
     * Render an axis-aligned quad, choosing the vertex order from the normal's direction
     */
    private void renderQuad(class_4587 matrices, class_4588 vertexConsumer,
                           float x1, float y1, float z1,
                           float x2, float y2, float z2,
                           float u1, float v1, float u2, float v2,
                           float nx, float ny, float nz,
                           int light, int overlay,
                           float red, float green, float blue, float alpha) {

        // Takes two opposite corners instead of four points and picks the corners and UVs from the
        // sign of the normal. nz is tested first, then nx, then ny, so a normal such as (1,0,1) is
        // drawn as the south face, and an all-zero normal emits no vertices.
        class_4587.class_4665 last = matrices.method_23760();

        // Transform the normal by the current normal matrix
        Vector3f normal = new Vector3f(nx, ny, nz);
        normal.mul(last.method_23762());
        normal.normalize();

        // The north face lies at z1 and starts from the bottom corner at x2, with texture corner
        // (u2,v2).
        if (nz < 0) { // North face (-Z)
            // (x2,y1,z1) → (x1,y1,z1) → (x1,y2,z1) → (x2,y2,z1)
            vertexConsumer.method_22918(last.method_23761(), x2, y1, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x1, y1, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x1, y2, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y2, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

        } else if (nz > 0) { // South face (+Z)
            // (x1,y1,z2) → (x2,y1,z2) → (x2,y2,z2) → (x1,y2,z2)
            vertexConsumer.method_22918(last.method_23761(), x1, y1, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // On the south face x1 gets u2 and x2 gets u1, which is the reverse of the north
            // face's pairing of x with u.
            vertexConsumer.method_22918(last.method_23761(), x2, y1, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y2, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x1, y2, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

        } else if (nx < 0) { // West face (-X)
            // (x1,y1,z1) → (x1,y1,z2) → (x1,y2,z2) → (x1,y2,z1)
            vertexConsumer.method_22918(last.method_23761(), x1, y1, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // The west face at x1 pairs z1 with u1 and z2 with u2; v2 sits at the bottom edge y1.
            vertexConsumer.method_22918(last.method_23761(), x1, y1, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x1, y2, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x1, y2, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

        } else if (nx > 0) { // East face (+X)
            // (x2,y1,z2) → (x2,y1,z1) → (x2,y2,z1) → (x2,y2,z2)
            vertexConsumer.method_22918(last.method_23761(), x2, y1, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // The east face at x2 pairs z2 with u1 and z1 with u2, which is the reverse of the
            // west face.
            vertexConsumer.method_22918(last.method_23761(), x2, y1, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y2, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y2, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

        } else if (ny < 0) { // Down face (-Y)
            // (x1,y1,z2) → (x1,y1,z1) → (x2,y1,z1) → (x2,y1,z2)
            vertexConsumer.method_22918(last.method_23761(), x1, y1, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // The down and up faces share the same pairing, x1 with u1 and z1 with v1, and differ
            // only in the order their corners are sent.
            vertexConsumer.method_22918(last.method_23761(), x1, y1, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y1, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y1, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

        } else if (ny > 0) { // Up face (+Y)
            // (x1,y2,z1) → (x1,y2,z2) → (x2,y2,z2) → (x2,y2,z1)
            vertexConsumer.method_22918(last.method_23761(), x1, y2, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x1, y2, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u1, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y2, z2)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), x2, y2, z1)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u2, v1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);
        }
    }

    /**
     * Apply transform to matrix stack - with roll support
     */
    public void translateAndRotate(class_4587 matrixIn) {
        // Moves the origin to the pivot first, so the rotations that follow turn the part about
        // its pivot. A pivot of (0, 24, 0) shifts the stack 1.5 blocks up.
        matrixIn.method_22904(this.pivotX / 16.0F, this.pivotY / 16.0F, this.pivotZ / 16.0F);

        // Apply roll rotation if present (Z-axis)
        if (this.roll != 0.0F) {
            // Rotations are multiplied onto the stack as Z, then Y, then X. Each later
            // multiplication acts on a vertex first, so a vertex is turned by pitch, then yaw,
            // then roll. Reordering these steps changes the pose of any part with two or more
            // non-zero angles.
            matrixIn.method_22907(class_7833.field_40718.rotationDegrees(this.roll));
        }

        // Apply yaw rotation if present (Y-axis)
        if (this.yaw != 0.0F) {
            // Skipping a zero angle leaves the stack exactly as multiplying by an identity
            // rotation would.
            matrixIn.method_22907(class_7833.field_40716.rotationDegrees(this.yaw));
        }

        // Apply pitch rotation if present (X-axis)
        if (this.pitch != 0.0F) {
            // Pitch is multiplied last, so it is the first rotation a vertex meets.
            matrixIn.method_22907(class_7833.field_40714.rotationDegrees(this.pitch));
        }
    }

    /**
     * Internal class to store cube model information
     */
    @Environment(EnvType.CLIENT)
    public static class ModelBox {
        private final BBModelParts.Element element;
        private final BlockbenchLoader.BlockbenchSetting settings;
        private final int textureWidth;
        private final int textureHeight;

        /**
         * Stores what render needs on each frame: the element for corners and UVs, the settings
         * for scale, and the texture size for dividing UVs.
         */
        public ModelBox(float posX, float posY, float posZ, float width, float height, float depth,
                       float offsetX, float offsetY, float offsetZ, boolean mirror,
                       int textureWidth, int textureHeight, BBModelParts.Element element,
                       BlockbenchLoader.BlockbenchSetting settings) {
            // Store element and settings for coordinate transformation
            this.element = element;
            this.settings = settings;
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
        }

        /**
         * Simple diffuse lighting similar to vanilla Minecraft
         */
        private float getDiffuseLighting(float normalX, float normalY, float normalZ) {
            // Top faces are brightest
            if (normalY > 0.5f) {
                // Returns a shade factor from the normal. A Y above 0.5 gives 1.0 and a Y below
                // -0.5 gives 0.5; otherwise a |Z| above 0.5 gives 0.8 and a |X| above 0.5 gives
                // 0.6. A tilted normal such as (0.4, 0.3, 0.4) matches none of these and falls
                // back to 1.0.
                return 1.0f;
            }

            // Bottom faces are darkest
            if (normalY < -0.5f) {
                return 0.5f;
            }

            // Side faces have medium brightness with some variation
            float horizontalComponent = Math.abs(normalZ);
            // Z is tested before X, so a diagonal normal such as (0.6, 0, 0.6) gets the
            // north/south value 0.8.
            if (horizontalComponent > 0.5f) {
                return 0.8f; // North/South faces
            }

            float sideComponent = Math.abs(normalX);
            if (sideComponent > 0.5f) {
                return 0.6f; // East/West faces
            }

            // Default brightness for angled surfaces
            return 1.0f;
        }

        /**
         * Draws the element's faces in three stages. It computes corners in block units times the
         * settings scale, then pads flat boxes, then hands each face that has UVs and enough UV
         * area to renderForgeTexturedQuad with the sprite, which maps the pixel UVs into it.
         */
        public void render(class_4587 matrixStack, class_4588 vertexConsumer,
                         int light, int overlay, float red, float green, float blue, float alpha, class_1058 sprite) {
            // Render this model box with dynamic coordinates and UV from element
            if (element == null) return;

            // Convert coordinates to normalized space with BBModel scale applied
            float scale = (settings != null && settings.scale > 0) ? settings.scale : 1.0F;
            // A missing or non-positive scale falls back to 1.0. With scale 2, from.x of 4 and
            // origin.x of 8 give (4 - 8) / 16 × 2 = -0.5.
            float x1 = (element.from.x - element.origin.x) / 16.0F * scale;
            float y1 = (element.from.y - element.origin.y) / 16.0F * scale;
            float z1 = (element.from.z - element.origin.z) / 16.0F * scale;
            float x2 = (element.to.x - element.origin.x) / 16.0F * scale;
            float y2 = (element.to.y - element.origin.y) / 16.0F * scale;
            float z2 = (element.to.z - element.origin.z) / 16.0F * scale;

            // Z-Fighting prevention for zero-dimension cubes
            float epsilon = 0.001f; // Small threshold to detect near-zero dimensions
            // Flat elements get a small thickness. A dimension under 0.001 blocks is widened by
            // 0.0005 on each side, so a plane with from.z = to.z = 0 ends up spanning z from
            // -0.0005 to 0.0005, and its front and back faces no longer lie in one plane.
            float offset = 0.0005f; // Small offset to prevent Z-fighting

            // Check if any dimension is nearly zero (plane cubes)
            boolean hasZeroX = Math.abs(x2 - x1) < epsilon;
            // The test uses the scaled size, so a very small scale can also push a thin but not
            // flat element under the threshold.
            boolean hasZeroY = Math.abs(y2 - y1) < epsilon;
            boolean hasZeroZ = Math.abs(z2 - z1) < epsilon;

            // Apply small offset to create thickness for plane cubes
            if (hasZeroX) {
                // Both ends move by the same amount, so the widened box stays centred on its
                // original plane.
                x1 -= offset;
                x2 += offset;
            }
            if (hasZeroY) {
                y1 -= offset;
                y2 += offset;
            }
            if (hasZeroZ) {
                z1 -= offset;
                z2 += offset;
            }

            // Get UV mappings from element
            BBModelParts.Face downFace = element.faces.get(class_2350.field_11033);
            // A face missing from the element's map is skipped, which leaves that side open.
            BBModelParts.Face upFace = element.faces.get(class_2350.field_11036);
            BBModelParts.Face northFace = element.faces.get(class_2350.field_11043);
            BBModelParts.Face southFace = element.faces.get(class_2350.field_11035);
            BBModelParts.Face eastFace = element.faces.get(class_2350.field_11034);
            BBModelParts.Face westFace = element.faces.get(class_2350.field_11039);

            // Prepare UV mapping with optional Sprite atlas
            float defaultMinU = sprite != null ? sprite.method_4594() : 0f;
            float defaultMaxU = sprite != null ? sprite.method_4577() : 1f;
            float defaultMinV = sprite != null ? sprite.method_4593() : 0f;
            float defaultMaxV = sprite != null ? sprite.method_4575() : 1f;

            float defaultURange = defaultMaxU - defaultMinU;
            float defaultVRange = defaultMaxV - defaultMinV;

            // Use simple lighting approach - let Minecraft handle the lighting
            boolean useCustomLighting = false; // Set to true to enable custom lighting

            // Render each face only if UV data exists
            // Down face
            if (downFace != null && downFace.uv != null) {
                // Skip faces whose UV area is too small
                float uvAreaMin = 0.1F;
                // Faces are filtered by the area of their UV rectangle in texture pixels, and
                // absolute values let reversed UVs count. A face mapped u 0 to 0.2 and v 0 to 0.4
                // has area 0.08 and is skipped, while a face one pixel square, with area 1, is
                // drawn.
                float uvWidth = Math.abs(downFace.uv.u1 - downFace.uv.u0);
                float uvHeight = Math.abs(downFace.uv.v1 - downFace.uv.v0);
                if (uvWidth * uvHeight >= uvAreaMin) {
                    // With useCustomLighting false, brightness is 1.0 and the color multipliers
                    // pass through unchanged. With it on, getDiffuseLighting would halve this
                    // face's color.
                    float brightness = useCustomLighting ? getDiffuseLighting(0, -1, 0) : 1.0f;
                    // The down face writes into the per-thread pooled arrays, and
                    // renderForgeTexturedQuad reads all four before any later face can overwrite a
                    // slot.
                    float[] v1pos = getPooledVertex(0); v1pos[0] = x2; v1pos[1] = y1; v1pos[2] = z2;
                    float[] v2pos = getPooledVertex(1); v2pos[0] = x1; v2pos[1] = y1; v2pos[2] = z2;
                    float[] v3pos = getPooledVertex(2); v3pos[0] = x1; v3pos[1] = y1; v3pos[2] = z1;
                    float[] v4pos = getPooledVertex(3); v4pos[0] = x2; v4pos[1] = y1; v4pos[2] = z1;

                    // Raw pixel UVs go in together with the texture size and sprite. With mirror
                    // false, renderForgeTexturedQuad swaps the U ends for the down face.
                    renderForgeTexturedQuad(matrixStack, vertexConsumer,
                        v1pos, v2pos, v3pos, v4pos,
                        downFace.uv.u0, downFace.uv.v0, downFace.uv.u1, downFace.uv.v1,
                        textureWidth, textureHeight, sprite, 0, -1, 0, light, overlay,
                        red * brightness, green * brightness, blue * brightness, alpha, false);
                }
            }

            // Up face
            if (upFace != null && upFace.uv != null) {
                // Skip faces whose UV area is too small
                float uvAreaMin = 0.1F;
                float uvWidth = Math.abs(upFace.uv.u1 - upFace.uv.u0);
                float uvHeight = Math.abs(upFace.uv.v1 - upFace.uv.v0);
                if (uvWidth * uvHeight >= uvAreaMin) {
                    float brightness = useCustomLighting ? getDiffuseLighting(0, 1, 0) : 1.0f;
                    // With mirror false the up face swaps neither U nor V, so pixel u0 and v0 land
                    // on the (x1,z1) corner.
                    renderForgeTexturedQuad(matrixStack, vertexConsumer,
                        new float[]{x1, y2, z1}, new float[]{x2, y2, z1}, new float[]{x2, y2, z2}, new float[]{x1, y2, z2},
                        upFace.uv.u0, upFace.uv.v0, upFace.uv.u1, upFace.uv.v1,
                        textureWidth, textureHeight, sprite, 0, 1, 0, light, overlay,
                        red * brightness, green * brightness, blue * brightness, alpha, false);
                }
            }

            // West face
            if (westFace != null && westFace.uv != null) {
                // Skip faces whose UV area is too small
                float uvAreaMin = 0.1F;
                float uvWidth = Math.abs(westFace.uv.u1 - westFace.uv.u0);
                float uvHeight = Math.abs(westFace.uv.v1 - westFace.uv.v0);
                if (uvWidth * uvHeight >= uvAreaMin) {
                    float brightness = useCustomLighting ? getDiffuseLighting(-1, 0, 0) : 1.0f;
                    // All side faces follow the same flip rule. With mirror false, U is swapped,
                    // so the first corner listed, the top corner at z2, gets pixel u1 instead of
                    // u0.
                    renderForgeTexturedQuad(matrixStack, vertexConsumer,
                        new float[]{x1, y2, z2}, new float[]{x1, y2, z1}, new float[]{x1, y1, z1}, new float[]{x1, y1, z2},
                        westFace.uv.u0, westFace.uv.v0, westFace.uv.u1, westFace.uv.v1,
                        textureWidth, textureHeight, sprite, -1, 0, 0, light, overlay,
                        red * brightness, green * brightness, blue * brightness, alpha, false);
                }
            }

            // North face
            if (northFace != null && northFace.uv != null) {
                // Skip faces whose UV area is too small
                float uvAreaMin = 0.1F;
                float uvWidth = Math.abs(northFace.uv.u1 - northFace.uv.u0);
                float uvHeight = Math.abs(northFace.uv.v1 - northFace.uv.v0);
                if (uvWidth * uvHeight >= uvAreaMin) {
                    float brightness = useCustomLighting ? getDiffuseLighting(0, 0, -1) : 1.0f;
                    // The north face lies on z1 with normal (0,0,-1). Its first two corners are at
                    // the top y2, so v0 maps to the top edge.
                    renderForgeTexturedQuad(matrixStack, vertexConsumer,
                        new float[]{x1, y2, z1}, new float[]{x2, y2, z1}, new float[]{x2, y1, z1}, new float[]{x1, y1, z1},
                        northFace.uv.u0, northFace.uv.v0, northFace.uv.u1, northFace.uv.v1,
                        textureWidth, textureHeight, sprite, 0, 0, -1, light, overlay,
                        red * brightness, green * brightness, blue * brightness, alpha, false);
                }
            }

            // East face
            if (eastFace != null && eastFace.uv != null) {
                // Skip faces whose UV area is too small
                float uvAreaMin = 0.1F;
                float uvWidth = Math.abs(eastFace.uv.u1 - eastFace.uv.u0);
                float uvHeight = Math.abs(eastFace.uv.v1 - eastFace.uv.v0);
                if (uvWidth * uvHeight >= uvAreaMin) {
                    float brightness = useCustomLighting ? getDiffuseLighting(1, 0, 0) : 1.0f;
                    // The east face lies on x2 and starts from the top corner at z1, with the same
                    // U swap as the other sides.
                    renderForgeTexturedQuad(matrixStack, vertexConsumer,
                        new float[]{x2, y2, z1}, new float[]{x2, y2, z2}, new float[]{x2, y1, z2}, new float[]{x2, y1, z1},
                        eastFace.uv.u0, eastFace.uv.v0, eastFace.uv.u1, eastFace.uv.v1,
                        textureWidth, textureHeight, sprite, 1, 0, 0, light, overlay,
                        red * brightness, green * brightness, blue * brightness, alpha, false);
                }
            }

            // South face
            if (southFace != null && southFace.uv != null) {
                // Skip faces whose UV area is too small
                float uvAreaMin = 0.1F;
                float uvWidth = Math.abs(southFace.uv.u1 - southFace.uv.u0);
                float uvHeight = Math.abs(southFace.uv.v1 - southFace.uv.v0);
                if (uvWidth * uvHeight >= uvAreaMin) {
                    float brightness = useCustomLighting ? getDiffuseLighting(0, 0, 1) : 1.0f;
                    // The south face lies on z2 and starts from the top corner at x2. It is the
                    // last face drawn, and its arrays are newly allocated.
                    renderForgeTexturedQuad(matrixStack, vertexConsumer,
                        new float[]{x2, y2, z2}, new float[]{x1, y2, z2}, new float[]{x1, y1, z2}, new float[]{x2, y1, z2},
                        southFace.uv.u0, southFace.uv.v0, southFace.uv.u1, southFace.uv.v1,
                        textureWidth, textureHeight, sprite, 0, 0, 1, light, overlay,
                        red * brightness, green * brightness, blue * brightness, alpha, false);
                }
            }
        }

        /**
         * Render a quad with optional horizontal and vertical UV mirroring
         */
        private void renderBlockbenchQuad(class_4587 matrices, class_4588 vertexConsumer,
                                           float[] v1, float[] v2, float[] v3, float[] v4,
                                           float u1, float v1_coord, float u2, float v2_coord,
                                           float nx, float ny, float nz,
                                           int light, int overlay,
                                           float red, float green, float blue, float alpha,
                                           boolean horizontalMirror, boolean verticalMirror) {
            // Quad emitter with separate U and V swaps: horizontalMirror exchanges the two U
            // values and verticalMirror the two V values before any vertex is written. The corners
            // receive (U1,V1), (U1,V2), (U2,V2), (U2,V1), so V changes between the first two
            // vertices, whereas in renderForgeTexturedQuad U does.
            class_4587.class_4665 last = matrices.method_23760();

            // Calculate normal vector
            Vector3f normal = new Vector3f(nx, ny, nz);
            normal.mul(last.method_23762());
            normal.normalize();

            // Apply UV mirror transformations
            float finalU1 = horizontalMirror ? u2 : u1;
            // With horizontalMirror set, u1 = 0.2 and u2 = 0.4, the first two vertices get U 0.4
            // and the last two get 0.2.
            float finalU2 = horizontalMirror ? u1 : u2;
            float finalV1 = verticalMirror ? v2_coord : v1_coord;
            float finalV2 = verticalMirror ? v1_coord : v2_coord;

            // Vertex 1: (finalU1, finalV1)
            vertexConsumer.method_22918(last.method_23761(), v1[0], v1[1], v1[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(finalU1, finalV1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // Vertex 2: (finalU1, finalV2)
            vertexConsumer.method_22918(last.method_23761(), v2[0], v2[1], v2[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(finalU1, finalV2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // Vertex 3: (finalU2, finalV2)
            vertexConsumer.method_22918(last.method_23761(), v3[0], v3[1], v3[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(finalU2, finalV2)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // Vertex 4: (finalU2, finalV1)
            vertexConsumer.method_22918(last.method_23761(), v4[0], v4[1], v4[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(finalU2, finalV1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);
        }

        /**
         * Render a quad with selectable vertex order and UV mapping
         * verticalFlip: false = v1→v2→v3→v4, true = v3→v4→v1→v2
         */
        private void renderForgeQuadWithUV(class_4587 matrices, class_4588 vertexConsumer,
                                         float[] v1, float[] v2, float[] v3, float[] v4,
                                         float u1, float v1_coord, float u2, float v2_coord,
                                         float nx, float ny, float nz,
                                         int light, int overlay,
                                         float red, float green, float blue, float alpha,
                                         boolean verticalFlip) {
            // With verticalFlip false, the corners get (u1,v1), (u1,v2), (u2,v2), (u2,v1). With it
            // true, emission starts at v3, and the positions receive v3 (u2,v1), v4 (u2,v2), v1
            // (u1,v2), v2 (u1,v1), which swaps V on every corner while each keeps its U.
            class_4587.class_4665 last = matrices.method_23760();

            // Calculate normal vector
            Vector3f normal = new Vector3f(nx, ny, nz);
            normal.mul(last.method_23762());
            normal.normalize();

            // Both branches emit the same four positions; only the starting corner and the V
            // values change, so the quad covers the same area.
            if (!verticalFlip) {
                // Standard vertex order: v1 → v2 → v3 → v4
                // v1: (u1, v1_coord) - Start vertex
                vertexConsumer.method_22918(last.method_23761(), v1[0], v1[1], v1[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u1, v1_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);

                // v2: (u1, v2_coord) - Second vertex
                vertexConsumer.method_22918(last.method_23761(), v2[0], v2[1], v2[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u1, v2_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);

                // v3: (u2, v2_coord) - Third vertex
                vertexConsumer.method_22918(last.method_23761(), v3[0], v3[1], v3[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u2, v2_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);

                // v4: (u2, v1_coord) - Fourth vertex
                vertexConsumer.method_22918(last.method_23761(), v4[0], v4[1], v4[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u2, v1_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);
            } else {
                // Vertical flip: v3 → v4 → v1 → v2
                // v3: (u2, v1_coord) - Start vertex
                vertexConsumer.method_22918(last.method_23761(), v3[0], v3[1], v3[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u2, v1_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);

                // v4: (u2, v2_coord) - Second vertex
                vertexConsumer.method_22918(last.method_23761(), v4[0], v4[1], v4[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u2, v2_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);

                // v1: (u1, v2_coord) - Third vertex
                vertexConsumer.method_22918(last.method_23761(), v1[0], v1[1], v1[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u1, v2_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);

                // v2: (u1, v1_coord) - Fourth vertex
                vertexConsumer.method_22918(last.method_23761(), v2[0], v2[1], v2[2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(u1, v1_coord)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);
            }
        }

        /**
         * Textured quad rendering with face-dependent UV flipping, mapping pixel UVs into the sprite
         */
        private void renderForgeTexturedQuad(class_4587 matrices, class_4588 vertexConsumer,
                                            float[] v1, float[] v2, float[] v3, float[] v4,
                                            float u0, float v0, float u1, float v1_coord,
                                            int textureWidth, int textureHeight, class_1058 sprite,
                                            float nx, float ny, float nz,
                                            int light, int overlay,
                                            float red, float green, float blue, float alpha,
                                            boolean mirror) {
            // Turns pixel UVs into final texture coordinates in three steps. It decides from the
            // face direction and the mirror flag whether to swap the U and V ends, divides by the
            // texture size to get 0–1, and then maps into the sprite's bounds, or keeps 0–1 when
            // there is no sprite.
            class_4587.class_4665 last = matrices.method_23760();

            // Face-specific UV flip logic
            boolean flipU = false;
            boolean flipV = false;

            // Down/up faces
            if (Math.abs(ny) > 0.5f) {
                // Faces are classed by their dominant normal component. Y is tested first, so any
                // normal with |ny| above 0.5 is treated as top or bottom whatever its other
                // components are.
                if (ny > 0) {
                    // Up face: no horizontal flip
                    flipU = false;
                    // Mirror flips V on the up face only; when it is false, the up face keeps its
                    // UVs as given.
                    flipV = mirror; // Use mirror for V flip on up face
                } else {
                    // Down face: horizontal flip
                    flipU = !mirror;
                    // For the down face the mirror flag inverts the default U swap: mirror false
                    // swaps U, and mirror true leaves it as given.
                    flipV = false;
                }
            } else if (Math.abs(nx) > 0.5f || Math.abs(nz) > 0.5f) {
                // Side faces (west/east/north/south)
                flipU = !mirror;
                // Side faces follow the same rule as the down face: U is swapped unless mirror is
                // set, and V is never swapped.
                flipV = false;
            } else {
                // Default case
                flipU = mirror;
                // Reached only when no normal component exceeds 0.5 in magnitude, as with a zero
                // normal. Here U is swapped only when mirror is set.
                flipV = false;
            }

            // Apply face-specific mirror transformations
            float finalU0 = flipU ? u1 : u0;
            // With u0 = 4, u1 = 12 and flipU set, finalU0 becomes 12 and finalU1 becomes 4, so the
            // first vertex samples pixel column 12.
            float finalU1 = flipU ? u0 : u1;
            float finalV0 = flipV ? v1_coord : v0;
            float finalV1 = flipV ? v0 : v1_coord;

            // Convert pixel coordinates to normalized UV coordinates using the texture size
            float normalizedU0 = finalU0 / (float)textureWidth;
            // Division by the texture size: with a width of 32, finalU0 of 12 becomes 0.375.
            float normalizedV0 = finalV0 / (float)textureHeight;
            float normalizedU1 = finalU1 / (float)textureWidth;
            float normalizedV1 = finalV1 / (float)textureHeight;

            // Scale UV coordinates for texture atlas if sprite is provided, otherwise keep the 0-1 range
            float spriteMinU = sprite != null ? sprite.method_4594() : 0f;
            float spriteMaxU = sprite != null ? sprite.method_4577() : 1f;
            float spriteMinV = sprite != null ? sprite.method_4593() : 0f;
            float spriteMaxV = sprite != null ? sprite.method_4575() : 1f;
            // Linear map into the sprite: with minU 0.25 and maxU 0.5, 0.375 becomes 0.25 + 0.25 ×
            // 0.375 = 0.34375.
            float spriteU0 = spriteMinU + (spriteMaxU - spriteMinU) * normalizedU0;
            float spriteV0 = spriteMinV + (spriteMaxV - spriteMinV) * normalizedV0;
            float spriteU1 = spriteMinU + (spriteMaxU - spriteMinU) * normalizedU1;
            float spriteV1 = spriteMinV + (spriteMaxV - spriteMinV) * normalizedV1;

            // Calculate normal vector
            Vector3f normal = new Vector3f(nx, ny, nz);
            // The normal depends only on the stack and the face direction, not on the flip choices
            // made above.
            normal.mul(last.method_23762());
            normal.normalize();

            // Render vertices in order v1, v2, v3, v4
            vertexConsumer.method_22918(last.method_23761(), v1[0], v1[1], v1[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(spriteU0, spriteV0)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            // Vertices are paired as v1 with (U0,V0), v2 with (U1,V0), v3 with (U1,V1) and v4 with
            // (U0,V1). Callers must therefore list the corners so that the step from v1 to v2 runs
            // along the texture's U direction.
            vertexConsumer.method_22918(last.method_23761(), v2[0], v2[1], v2[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(spriteU1, spriteV0)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), v3[0], v3[1], v3[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(spriteU1, spriteV1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);

            vertexConsumer.method_22918(last.method_23761(), v4[0], v4[1], v4[2])
                    .method_22915(red, green, blue, alpha)
                    .method_22913(spriteU0, spriteV1)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_22914(normal.x, normal.y, normal.z);
        }

        /**
         * Render a quad in standard vertex order
         */
        private void renderForgeQuad(class_4587 matrices, class_4588 vertexConsumer,
                                   float[] v1, float[] v2, float[] v3, float[] v4,
                                   float u1, float v1_coord, float u2, float v2_coord,
                                   float nx, float ny, float nz,
                                   int light, int overlay,
                                   float red, float green, float blue, float alpha) {
            // Fixed-order shortcut that always calls renderForgeQuadWithUV with verticalFlip
            // false, giving the corners (u1,v1), (u1,v2), (u2,v2), (u2,v1).
            renderForgeQuadWithUV(matrices, vertexConsumer, v1, v2, v3, v4, u1, v1_coord, u2, v2_coord,
                                nx, ny, nz, light, overlay, red, green, blue, alpha, false);
        }
    }
}
