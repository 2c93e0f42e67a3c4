/*
 * Draws a white wireframe preview at the spot where the held DecoBlockItem would go, once per
 * world render. renderPlacementPreview picks the target position and hands it to renderOutline.
 * renderOutline builds the preview state and draws either the model wireframe or, as a fallback,
 * the block's shape edges. On the wireframe path, each model element becomes eight transformed
 * corners whose twelve edges are drawn as thin quads. Corners are cached in static fields shared
 * across frames, keyed on the last position, facing, model and scale, and renderOutline resets
 * that cache before the wireframe path reads it.
 */
package com.lanvorio.decocraft_nature.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.lanvorio.decocraft_nature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoWaterBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecocraftBlock;
import com.lanvorio.decocraft_nature.common.items.DecoBlockItem;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;
import com.lanvorio.decocraft_nature.models.libgdx.Matrix4;
import com.lanvorio.decocraft_nature.models.libgdx.Quaternion;
import com.lanvorio.decocraft_nature.models.libgdx.Vector3;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
public class DecoPlacementRenderer {

    /**
     * The four last* fields are the key for cornerCache. renderOutline compares them each frame
     * against the current pos (by equals), facing, model (by identity) and scale, and starts a new
     * cache when any differ.
     */
    private static class_2338 lastPos = null;
    private static class_2350 lastFacing = null;
    private static BBModel lastModel = null;
    private static float lastScale;
    /**
     * Maps each element to its eight baked corners, in block units relative to the target
     * position. It starts null, but lastPos is also null at first, so recalc is true and the map
     * is created before renderElementWireframe reads it.
     */
    private static Map<BBModelParts.Element, Vector3[]> cornerCache;

    /**
     * Returns without drawing when field_1724 or field_1687 is null, or when the stack holds no
     * DecoBlockItem. The stack from method_6047 is tried first, and method_6079 is used only when
     * that one is empty (method_7960).
     */
    public static void renderPlacementPreview(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();

        if (mc.field_1724 == null || mc.field_1687 == null) return;

        class_1799 stack = mc.field_1724.method_6047();

        if (stack.method_7960()) {
            stack = mc.field_1724.method_6079();
        }

        if (!(stack.method_7909() instanceof DecoBlockItem)) {
            return;
        }

        DecoBlockItem item = (DecoBlockItem) stack.method_7909();

        // Water items cast their own ray with fluid handling field_1345, instead of relying only
        // on the shared target field_1765 that other items use.
        if (item.method_7711() instanceof DecoWaterBlock) {
            class_239 fluidHit = raycast(mc.field_1687, mc.field_1724,
                    class_3959.class_242.field_1345);

            if (fluidHit.method_17783() == class_239.class_240.field_1332) {
                class_3965 blockHit = (class_3965) fluidHit;
                class_2338 hitPos = blockHit.method_17777();

                if (mc.field_1687.method_8320(hitPos).method_27852(class_2246.field_10382) ||
                        mc.field_1687.method_8316(hitPos).method_39360(class_3612.field_15910)) {

                    // Climbs while the block above is still field_10382, then takes the spot one
                    // higher; e.g. a hit at y 60 with field_10382 up to y 62 gives pos y 63.
                    class_2338 surfacePos = hitPos;
                    while (mc.field_1687.method_8320(surfacePos.method_10084()).method_27852(class_2246.field_10382)) {
                        surfacePos = surfacePos.method_10084();
                    }

                    class_2338 pos = surfacePos.method_10084();
                    // The surface preview is drawn only when that spot is method_26215 or
                    // method_45474; otherwise control falls through to the field_1765 fallback
                    // below.
                    if (mc.field_1687.method_8320(pos).method_26215() ||
                            mc.field_1687.method_8320(pos).method_45474()) {
                        renderOutline(context, item, pos, mc.field_1724.method_5735().method_10153(), mc.field_1687);
                        return;
                    }
                }
            }

            // Reached when the own ray missed, hit something else, or found the surface spot
            // occupied; the preview then goes against the hit face, as for other items.
            if (mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
                class_3965 hit = (class_3965) mc.field_1765;
                class_2338 pos = hit.method_17777().method_10093(hit.method_17780());
                renderOutline(context, item, pos, mc.field_1724.method_5735().method_10153(), mc.field_1687);
            }
            return;
        }

        // Other items need field_1765 to be a block hit, and the preview goes in the neighbour
        // across the hit face (method_10093 with the hit side).
        if (mc.field_1765 == null || mc.field_1765.method_17783() != class_239.class_240.field_1332) {
            return;
        }

        class_3965 hit = (class_3965) mc.field_1765;
        class_2338 pos = hit.method_17777().method_10093(hit.method_17780());

        renderOutline(context, item, pos, mc.field_1724.method_5735().method_10153(), mc.field_1687);
    }

    /**
     * Only blocks that are a DecocraftBlock or a DecoAnimatedBlock get a preview. The preview
     * state takes the given facing in field_12481.
     */
    private static void renderOutline(WorldRenderContext context, DecoBlockItem item, class_2338 pos,
                                      class_2350 facing, class_1937 world) {
        if (!(item.method_7711() instanceof DecocraftBlock) && !(item.method_7711() instanceof DecoAnimatedBlock)) {
            return;
        }

        BBModel model = null;
        class_2680 previewState;

        if (item.method_7711() instanceof DecocraftBlock) {
            DecocraftBlock block = (DecocraftBlock) item.method_7711();
            previewState = block.method_9564().method_11657(class_2741.field_12481, facing);

            // WATERLOGGED follows whether pos already holds field_15910.
            if (block instanceof DecoWaterBlock) {
                boolean inWater = world.method_8316(pos).method_39360(class_3612.field_15910);
                previewState = previewState.method_11657(DecoWaterBlock.WATERLOGGED, inWater);
            }

            model = block.model;
        } else {
            DecoAnimatedBlock animatedBlock = (DecoAnimatedBlock) item.method_7711();
            previewState = animatedBlock.method_9564().method_11657(class_2741.field_12481, facing);
            model = animatedBlock.model;
        }

        class_4587 matrices = context.matrixStack();
        class_4184 camera = context.camera();
        class_243 cameraPos = camera.method_19326();

        // method_22903 pairs with method_22909 at the end, so the camera-relative translation
        // stays local to this preview. The offset is pos minus the camera position, e.g. block x
        // 10 with camera x 8.5 translates by 1.5.
        matrices.method_22903();
        matrices.method_22904(
                pos.method_10263() - cameraPos.field_1352,
                pos.method_10264() - cameraPos.field_1351,
                pos.method_10260() - cameraPos.field_1350
        );

        if (model != null && model.elements != null && !model.elements.isEmpty()) {
            // The first element named root_node (in any case) with type locator becomes the pivot.
            // Without one, rootNode stays null and the corners get no root offset.
            BBModelParts.Element rootNode = null;
            for (BBModelParts.Element element : model.elements) {
                if (element.name != null && element.name.toLowerCase().equals("root_node") &&
                        Objects.equals(element.type, "locator")) {
                    rootNode = element;
                    break;
                }
            }

            float scale = 1.0f;
            if (item.method_7711() instanceof DecocraftBlock) {
                DecocraftBlock block = (DecocraftBlock) item.method_7711();
                // A missing meta or a scale of zero both give 1, so the model never collapses to a
                // point.
                scale = (block.meta != null && block.meta.scale != 0) ? block.meta.scale : 1.0f;
            } else if (item.method_7711() instanceof DecoAnimatedBlock) {
                DecoAnimatedBlock animatedBlock = (DecoAnimatedBlock) item.method_7711();
                scale = (animatedBlock.meta != null && animatedBlock.meta.scale != 0) ? animatedBlock.meta.scale : 1.0f;
            }

            // Any change in the key discards every cached corner; an unchanged key lets
            // renderElementWireframe reuse them.
            boolean recalc = (lastPos == null ||
                    !lastPos.equals(pos) ||
                    lastFacing != facing ||
                    lastModel != model ||
                    lastScale != scale);

            if (recalc) {
                lastPos = pos;
                lastFacing = facing;
                lastModel = model;
                lastScale = scale;

                cornerCache = new HashMap<>();
            }

            renderModelWireframe(matrices, model, facing, cameraPos, scale, rootNode, previewState, recalc);
        } else {
            // With no model elements, only a DecocraftBlock gets a fallback; a DecoAnimatedBlock
            // draws nothing.
            if (item.method_7711() instanceof DecocraftBlock) {
                DecocraftBlock block = (DecocraftBlock) item.method_7711();
                renderSimpleOutline(matrices, block, previewState, world, pos);
            }
        }

        matrices.method_22909();
    }

    /**
     * Draws the edges of the shape returned by method_9530 as white lines. method_1104 hands each
     * edge's two endpoints to the lambda, which adds one vertex per endpoint in mode field_29344.
     * Depth function 515 is set both before and after the draw.
     */
    private static void renderSimpleOutline(class_4587 matrices, DecocraftBlock block,
                                            class_2680 previewState, class_1937 world,
                                            class_2338 pos) {
        class_265 shape = block.method_9530(previewState, world, pos,
                class_3726.method_16194());

        RenderSystem.enableDepthTest();
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.lineWidth(1.0F);
        RenderSystem.depthFunc(515);

        class_289 tessellator = class_289.method_1348();
        class_287 buffer = tessellator.method_1349();
        buffer.method_1328(class_293.class_5596.field_29344, class_290.field_1576);

        final int red = 255;
        final int green = 255;
        final int blue = 255;
        final int alpha = 255;

        shape.method_1104((x1, y1, z1, x2, y2, z2) -> {
            buffer.method_22918(matrices.method_23760().method_23761(), (float) x1, (float) y1, (float) z1)
                    .method_1336(red, green, blue, alpha)
                    .method_1344();
            buffer.method_22918(matrices.method_23760().method_23761(), (float) x2, (float) y2, (float) z2)
                    .method_1336(red, green, blue, alpha)
                    .method_1344();
        });

        class_286.method_43433(buffer.method_1326());

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.lineWidth(1.0F);
        RenderSystem.depthFunc(515);
    }

    /**
     * Facing rotations that getRotationMatrix indexes into. Index 0 is identity and index 1
     * negates x and z. Index 2 sends (x, z) to (-z, x) and index 3 sends it to (z, -x). None of
     * them changes y.
     */
    private static final Matrix4[] ROTATION_TRANSFORMS = {
            new Matrix4(new float[]{
                    1.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f
            }),
            new Matrix4(new float[]{
                    -1.0f, 0.0f, 8.742278E-8f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f,
                    -8.742278E-8f, 0.0f, -1.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f
            }),
            new Matrix4(new float[]{
                    5.9604645E-8f, 0.0f, 0.99999994f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f,
                    -0.99999994f, 0.0f, 5.9604645E-8f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f
            }),
            new Matrix4(new float[]{
                    5.9604645E-8f, 0.0f, -0.99999994f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f,
                    0.99999994f, 0.0f, 5.9604645E-8f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f
            })
    };

    /**
     * Adds every element that has both from and to into one buffer in mode field_27382 and issues
     * a single draw. Depth function 519 is in effect only during this draw, and 515 is restored
     * afterwards.
     */
    private static void renderModelWireframe(class_4587 matrices, BBModel model,
                                             class_2350 facing, class_243 cameraPos,
                                             float scale, BBModelParts.Element rootNode, class_2680 blockState, boolean recalculate) {
        if (model == null || model.elements == null) return;

        Vector3 modelCenter = null;
        // The bounds-based center is computed only when there is no root node.
        if (rootNode == null) {
            modelCenter = calculateModelCenter(model);
        }

        RenderSystem.enableDepthTest();
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.lineWidth(1.0f);
        RenderSystem.depthFunc(519);

        class_289 tessellator = class_289.method_1348();
        class_287 buffer = tessellator.method_1349();

        int red = 255;
        int green = 255;
        int blue = 255;
        int alpha = 255;

        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);

        Matrix4 rotationMatrix = getRotationMatrix(facing);

        for (BBModelParts.Element element : model.elements) {
            if (element.from == null || element.to == null) continue;

            renderElementWireframe(matrices, buffer, element, rotationMatrix, rootNode, modelCenter,
                    scale, red, green, blue, alpha, blockState,
                    recalculate);
        }

        class_286.method_43433(buffer.method_1326());

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.lineWidth(1.0f);
        RenderSystem.depthFunc(515);
    }

    /**
     * Returns the x and z midpoints and the lowest y of the union of all element boxes, divided by
     * 16 into block units. E.g. boxes spanning x 0..16, y 2..10 and z 4..12 give (0.5, 0.125,
     * 0.5). If no element has both from and to, x and z come out 0 because the extremes cancel,
     * while y is Float.MAX_VALUE / 16.
     */
    private static Vector3 calculateModelCenter(BBModel model) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        for (BBModelParts.Element element : model.elements) {
            if (element.from == null || element.to == null) continue;

            minX = Math.min(minX, Math.min(element.from.x, element.to.x));
            minY = Math.min(minY, Math.min(element.from.y, element.to.y));
            minZ = Math.min(minZ, Math.min(element.from.z, element.to.z));

            maxX = Math.max(maxX, Math.max(element.from.x, element.to.x));
            maxY = Math.max(maxY, Math.max(element.from.y, element.to.y));
            maxZ = Math.max(maxZ, Math.max(element.from.z, element.to.z));
        }

        float centerX = (minX + maxX) / 2.0f / 16.0f;
        float bottomY = minY / 16.0f;
        float centerZ = (minZ + maxZ) / 2.0f / 16.0f;

        return new Vector3(centerX, bottomY, centerZ);
    }

    /**
     * Cached corners are used unless recalc is set or the element has no entry yet; in those cases
     * the corners are baked and stored, replacing any earlier entry.
     */
    private static void renderElementWireframe(class_4587 matrices, class_287 buffer,
                                               BBModelParts.Element element,
                                               Matrix4 rotationMatrix,
                                               BBModelParts.Element rootNode,
                                               Vector3 modelCenter,
                                               float scale,
                                               int red, int green, int blue, int alpha, class_2680 blockState,
                                               boolean recalc) {
        if (element.from == null || element.to == null) return;

        Vector3[] corners;

        if (!recalc && cornerCache.containsKey(element)) {
            corners = cornerCache.get(element);
        } else {
            corners = getBakedElementCorners(element, rootNode, scale, blockState);

            cornerCache.put(element, corners);
        }

        drawBoxEdges(matrices, buffer, corners, red, green, blue, alpha);
    }

    /**
     * The facing matrix is built once per element, then each of the eight corners is transformed
     * in place; this same array is what gets cached.
     */
    private static Vector3[] getBakedElementCorners(BBModelParts.Element element,
                                                    BBModelParts.Element rootNode,
                                                    float scale,
                                                    class_2680 blockState) {
        Matrix4f transformationMatrix = getTransformationMatrixFromBlockState(blockState);

        Vector3[] corners = createElementCorners(element);

        for (Vector3 corner : corners) {
            applyExactBakeryTransformation(corner, element, rootNode, scale, transformationMatrix);
        }

        return corners;
    }

    /**
     * The order matters. Element and group rotations come first, about their own origins. Then
     * come scaling about the model origin, a half-block shift in x and z, and the root offset.
     * Last comes the facing turn about the block center (0.5, 0.5, 0.5). E.g. with scale 1, no
     * rotation, no root node and a 180 degree facing, a corner at model x 16 (1.0) becomes 1.5
     * after the shift and -0.5 after the turn.
     */
    private static void applyExactBakeryTransformation(Vector3 pos,
                                                       BBModelParts.Element element,
                                                       BBModelParts.Element rootNode,
                                                       float scale,
                                                       Matrix4f transform) {
        applyElementRotation(pos, element);

        Matrix4 step = new Matrix4();
        step.setToScaling(scale, scale, scale);
        applyTransform(pos, step);

        step.setToTranslation(0.5f, 0, 0.5f);
        applyTransform(pos, step);

        // The locator's position is subtracted in block units, falling back to its from when
        // position is null. With scale 1, a point at the locator ends at (0.5, 0, 0.5).
        if (rootNode != null) {
            if (rootNode.position != null) {
                step.setToTranslation(-rootNode.position.x/16.0f, -rootNode.position.y/16.0f, -rootNode.position.z/16.0f);
            } else if (rootNode.from != null) {
                step.setToTranslation(-rootNode.from.x/16.0f, -rootNode.from.y/16.0f, -rootNode.from.z/16.0f);
            }
            applyTransform(pos, step);
        }

        rotateVertexByMatrix4f(pos, new Vector3(0.5f, 0.5f, 0.5f), transform);
    }

    /**
     * Corners 0 to 3 go around the z0 face in x and y, and corners 4 to 7 repeat that order on the
     * z1 face; drawBoxEdges relies on this order.
     */
    private static Vector3[] createElementCorners(BBModelParts.Element element) {
        float x0 = element.from.x/16.0f, y0 = element.from.y/16.0f, z0 = element.from.z/16.0f;
        float x1 = element.to.x/16.0f, y1 = element.to.y/16.0f, z1 = element.to.z/16.0f;

        return new Vector3[] {
                new Vector3(x0, y0, z0),
                new Vector3(x1, y0, z0),
                new Vector3(x1, y1, z0),
                new Vector3(x0, y1, z0),
                new Vector3(x0, y0, z1),
                new Vector3(x1, y0, z1),
                new Vector3(x1, y1, z1),
                new Vector3(x0, y1, z1)
        };
    }

    /**
     * Only the field_12481 value is read. field_11034 turns -90 degrees about y, field_11035 turns
     * 180, field_11039 turns 90, and any other value keeps the identity.
     */
    private static Matrix4f getTransformationMatrixFromBlockState(class_2680 state) {
        Matrix4f mat = new Matrix4f();

        class_2350 facing = state.method_11654(class_2741.field_12481);
        switch (facing) {
            case field_11034:
                mat.rotateY((float)Math.toRadians(-90));
                break;
            case field_11035:
                mat.rotateY((float)Math.toRadians(180));
                break;
            case field_11039:
                mat.rotateY((float)Math.toRadians(90));
                break;
            default:
                break;
        }

        return mat;
    }

    /**
     * Draws twelve edges: four around the z0 face, four around the z1 face, and four joining
     * matching corners, each 0.005 blocks wide.
     */
    private static void drawBoxEdges(class_4587 matrices, class_287 buffer,
                                     Vector3[] corners, int r, int g, int b, int a) {
        float thickness = 0.005f;

        addThickLine(matrices, buffer, corners[0], corners[1], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[1], corners[2], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[2], corners[3], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[3], corners[0], thickness, r, g, b, a);

        addThickLine(matrices, buffer, corners[4], corners[5], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[5], corners[6], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[6], corners[7], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[7], corners[4], thickness, r, g, b, a);

        addThickLine(matrices, buffer, corners[0], corners[4], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[1], corners[5], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[2], corners[6], thickness, r, g, b, a);
        addThickLine(matrices, buffer, corners[3], corners[7], thickness, r, g, b, a);
    }

    /**
     * Emits one flat quad per edge by offsetting both ends half the thickness to each side along a
     * unit perpendicular. For edges that are not near vertical, the perpendicular is horizontal,
     * (-dz, 0, dx). E.g. an edge along x gives (0, 0, 1), so the quad spans 0.0025 either side in
     * z. When |dy| is at least 0.9, the perpendicular is (1, -dx, 0) instead. Edges shorter than
     * 0.001 are skipped, which also avoids dividing by zero.
     */
    private static void addThickLine(class_4587 matrices, class_287 buffer,
                                     Vector3 from, Vector3 to, float thickness,
                                     int r, int g, int b, int a) {
        Vector3 dir = new Vector3(to.x - from.x, to.y - from.y, to.z - from.z);
        float len = (float)Math.sqrt(dir.x*dir.x + dir.y*dir.y + dir.z*dir.z);
        if (len < 0.001f) return;

        dir.x /= len;
        dir.y /= len;
        dir.z /= len;

        Vector3 perp = Math.abs(dir.y) < 0.9f
                ? new Vector3(-dir.z, 0, dir.x)
                : new Vector3(1, -dir.x, 0);

        float perpLen = (float)Math.sqrt(perp.x*perp.x + perp.y*perp.y + perp.z*perp.z);
        // For a unit dir, the horizontal branch has length sqrt(1 - dy²), which is above 0.43 when
        // |dy| < 0.9, and the other branch has length at least 1.
        if (perpLen > 0.001f) {
            perp.x /= perpLen;
            perp.y /= perpLen;
            perp.z /= perpLen;
        }

        perp.x *= thickness * 0.5f;
        perp.y *= thickness * 0.5f;
        perp.z *= thickness * 0.5f;

        Vector3 p1 = new Vector3(from.x - perp.x, from.y - perp.y, from.z - perp.z);
        Vector3 p2 = new Vector3(from.x + perp.x, from.y + perp.y, from.z + perp.z);
        Vector3 p3 = new Vector3(to.x + perp.x, to.y + perp.y, to.z + perp.z);
        Vector3 p4 = new Vector3(to.x - perp.x, to.y - perp.y, to.z - perp.z);

        Matrix4f mat = matrices.method_23760().method_23761();

        buffer.method_22918(mat, p1.x, p1.y, p1.z).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(mat, p2.x, p2.y, p2.z).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(mat, p3.x, p3.y, p3.z).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(mat, p4.x, p4.y, p4.z).method_1336(r, g, b, a).method_1344();
    }

    /**
     * field_11043 and any value not listed both map to the identity at index 0.
     */
    private static Matrix4 getRotationMatrix(class_2350 facing) {
        switch (facing) {
            case field_11034:
                return ROTATION_TRANSFORMS[2];
            case field_11035:
                return ROTATION_TRANSFORMS[1];
            case field_11039:
                return ROTATION_TRANSFORMS[3];
            case field_11043:
                return ROTATION_TRANSFORMS[0];
            default:
                return ROTATION_TRANSFORMS[0];
        }
    }

    /**
     * Reads val as column-major: indices 12 to 14 add the translation and the bottom row is
     * ignored, so only affine matrices give exact results. pos is overwritten.
     */
    private static void applyTransform(Vector3 pos, Matrix4 trans) {
        float x = trans.val[0] * pos.x + trans.val[4] * pos.y + trans.val[8] * pos.z + trans.val[12];
        float y = trans.val[1] * pos.x + trans.val[5] * pos.y + trans.val[9] * pos.z + trans.val[13];
        float z = trans.val[2] * pos.x + trans.val[6] * pos.y + trans.val[10] * pos.z + trans.val[14];
        pos.set(x, y, z);
    }

    /**
     * Moves pos so that origin is at zero, applies mat4, then moves it back, changing pos in
     * place.
     */
    private static void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4 mat4) {
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTransform(delta, mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    /**
     * Same as rotateVertexBy but with a JOML Matrix4f; w is 1, so any translation in the matrix
     * also applies.
     */
    private static void rotateVertexByMatrix4f(Vector3 pos, Vector3 origin, Matrix4f mat4) {
        Vector4f delta = new Vector4f(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z, 1.0f);
        delta.mul(mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    /**
     * Walks from the element up through each parent group. At each level it applies the x, then y,
     * then z rotation about that level's origin divided by 16, so the innermost rotation comes
     * first. Zero components are skipped, and the loop ends at the first null parent.
     */
    private static void applyElementRotation(Vector3 pos, BBModelParts.Element element) {
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;

        BBModelParts.OutlinerGroup parent = element.parent;
        Quaternion quaternion = new Quaternion();

        while (true) {
            Vector3 originScaled = new Vector3(origin.x/16.0f, origin.y/16.0f, origin.z/16.0f);

            if (rotation.x != 0) {
                quaternion.set(Vector3.X, rotation.x);
                rotateVertexBy(pos, originScaled, new Matrix4(quaternion));
            }
            if (rotation.y != 0) {
                quaternion.set(Vector3.Y, rotation.y);
                rotateVertexBy(pos, originScaled, new Matrix4(quaternion));
            }
            if (rotation.z != 0) {
                quaternion.set(Vector3.Z, rotation.z);
                rotateVertexBy(pos, originScaled, new Matrix4(quaternion));
            }

            if (parent == null) {
                break;
            }

            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        }
    }

    /**
     * Casts from method_5836 along the look direction with tickDelta fixed at 1. The ray length is
     * 5.0 or 4.5 depending on method_7337. The shape mode field_17559 is fixed, while fluid
     * handling comes from the caller.
     */
    private static class_239 raycast(class_1937 world, class_1657 player, class_3959.class_242 fluidHandling) {
        float tickDelta = 1.0F;
        class_243 start = player.method_5836(tickDelta);

        float pitch = player.method_5695(tickDelta);
        float yaw = player.method_5705(tickDelta);

        // Degrees become radians through 0.017453292 (pi / 180). Yaw 0 with pitch 0 gives look (0,
        // 0, 1), and pitch 90 gives (0, -1, 0).
        float cosYaw = class_3532.method_15362(-yaw * 0.017453292F - 3.1415927F);
        float sinYaw = class_3532.method_15374(-yaw * 0.017453292F - 3.1415927F);
        float negCosPitch = -class_3532.method_15362(-pitch * 0.017453292F);
        float sinPitch = class_3532.method_15374(-pitch * 0.017453292F);

        float lookX = sinYaw * negCosPitch;
        float lookY = sinPitch;
        float lookZ = cosYaw * negCosPitch;

        double reach = player.method_7337() ? 5.0 : 4.5;
        class_243 end = start.method_1031(lookX * reach, lookY * reach, lookZ * reach);

        return world.method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17559, fluidHandling, player));
    }
}
