/*
 * Draws a white line preview of where a DecoBlockItem's block would be placed, during client world
 * rendering. renderPlacementPreview picks the item's stack and target position from the hit result
 * in field_1765, with a separate water rule for DecoWaterBlock. renderOutline then builds a
 * facing-aware block state and either traces each cuboid element of the block's BBModel as a
 * 12-edge box or, for models without elements, the block's shape. Element corners are baked
 * through element and group rotations, scale, centring, a root locator offset and a facing turn.
 * They are kept in a static cache that is rebuilt whenever position, facing, model or scale
 * changes.
 */
package com.lanvorio.dcnature.client.render;

import com.lanvorio.dcnature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.dcnature.common.blocks.DecoWaterBlock;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.common.items.DecoBlockItem;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelParts;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Every member is static, so the cache fields below hold a single preview at a time and persist
 * between frames.
 */
@Environment(EnvType.CLIENT)
public class DecoPlacementRenderer {

    // cache
    private static class_2338 lastPos = null;
    /**
     * Key of the corner cache: cornerCache stays valid only while pos, facing, model (compared by
     * reference) and scale equal these values. cornerCache starts null and is first created on the
     * initial call, where lastPos is null and recalc is therefore true.
     */
    private static class_2350 lastFacing = null;
    private static BBModel lastModel = null;
    private static float lastScale = 0.0f;
    private static Map<BBModelParts.Element, Vector3[]> cornerCache = null;

    /**
     * Width given to every line vertex, in both the shape outline and the model wireframe.
     */
    private static final float LINE_WIDTH = 2.0f;

    public static void renderPlacementPreview(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        class_1799 heldMain = mc.field_1724.method_6047();
        // Uses the stack from method_6047 unless method_7960 is true for it; only then is
        // method_6079's stack checked.
        class_1799 heldStack = heldMain.method_7960() ? mc.field_1724.method_6079() : heldMain;
        if (!(heldStack.method_7909() instanceof DecoBlockItem di)) return;
        // Only a hit whose type is field_1332 continues, which is what makes the cast to
        // class_3965 below valid.
        if (mc.field_1765 == null || mc.field_1765.method_17783() != class_239.class_240.field_1332) return;

        class_3965 hit = (class_3965)mc.field_1765;

        class_2338 pos;
        // DecoWaterBlock items get their own position rule, and a null from it means nothing is
        // drawn; all other items go to the neighbour of the hit position on the hit side.
        if (di.method_7711() instanceof DecoWaterBlock) {
            pos = getWaterBlockPlacementPos(mc.field_1687, hit);
            if (pos == null) return;
        } else {
            pos = hit.method_17777().method_10093(hit.method_17780());
        }

        class_2350 facing = mc.field_1724.method_5735().method_10153();
        class_638 level = mc.field_1687;

        class_4597.class_4598 bufSrc = mc.method_22940().method_23000();
        class_4587 pose = ctx.matrices();

        renderOutline(pose, di, pos, facing, level, ctx.gameRenderer().method_19418(), bufSrc);
        // Runs only after renderOutline has queued every line for this preview into bufSrc.
        bufSrc.method_22993();
    }

    /**
     * Hitting water, by either the block test or the fluid test, climbs to the top of the column
     * and offers the position above it, or null if neither check on that position passes. Hitting
     * anything else returns the neighbour on the hit side.
     */
    private static class_2338 getWaterBlockPlacementPos(class_638 level, class_3965 hit) {
        class_2338 hitPos = hit.method_17777();
        class_2350 side = hit.method_17780();

        boolean hitWater = level.method_8320(hitPos).method_27852(class_2246.field_10382)
                || level.method_8316(hitPos).method_39360(class_3612.field_15910);

        if (hitWater) {
            // find topmost water
            class_2338 topPos = hitPos;
            // The climb uses only the block test, so a fluid-only match stops it. Example: water
            // blocks at y 60, 61 and 62 but not 63, hit at 60, give topPos y 62 and abovePos y 63.
            while (level.method_8320(topPos.method_10084()).method_27852(class_2246.field_10382)) {
                topPos = topPos.method_10084();
            }
            class_2338 abovePos = topPos.method_10084();
            if (level.method_8320(abovePos).method_26215() || level.method_8320(abovePos).method_45474()) {
                return abovePos;
            }
            // Null tells renderPlacementPreview to skip the preview.
            return null;
        } else {
            // check normal placement
            class_2338 normalPos = hitPos.method_10093(side);

            class_2338 belowPos = normalPos.method_10074();
            boolean waterBelow = level.method_8320(belowPos).method_27852(class_2246.field_10382)
                    || level.method_8316(belowPos).method_39360(class_3612.field_15910);

            // Both outcomes return normalPos, so water below does not change the result here.
            if (waterBelow) {
                return normalPos;
            }

            return normalPos;
        }
    }

    /**
     * Builds the preview state and model from the item's block, moves the pose to the block
     * relative to the camera, and chooses between the model wireframe and the shape outline.
     * Blocks that are neither DecocraftBlock nor DecoAnimatedBlock draw nothing.
     */
    private static void renderOutline(class_4587 pose, DecoBlockItem item, class_2338 pos,
                                      class_2350 facing, class_638 level, class_4184 cam,
                                      class_4597 bufSrc) {
        if (!(item.method_7711() instanceof DecocraftBlock) && !(item.method_7711() instanceof DecoAnimatedBlock)) {
            return;
        }

        DecocraftBlock db = null;
        DecoAnimatedBlock dab = null;
        BBModel model = null;

        // Handle DecocraftBlock vs DecoAnimatedBlock state creation
        class_2680 state;
        if (item.method_7711() instanceof DecocraftBlock) {
            db = (DecocraftBlock) item.method_7711();
            // For regular DecocraftBlock, use method_9564()
            state = db.method_9564().method_11657(class_2741.field_12481, facing);
            // Only DecoWaterBlock sets WATERLOGGED, taken from the fluid test at the target
            // position, so the preview state matches the fluid already there.
            if (db instanceof DecoWaterBlock) {
                boolean hasWater = level.method_8316(pos).method_39360(class_3612.field_15910);
                state = state.method_11657(DecoWaterBlock.WATERLOGGED, hasWater);
            }
            model = db.model;
        } else {
            dab = (DecoAnimatedBlock) item.method_7711();
            state = dab.method_9564().method_11657(class_2741.field_12481, facing);
            model = dab.model;
        }

        // Translating by pos minus cp puts the pose origin at the block's minimum corner relative
        // to the camera, the frame in which every corner and shape coordinate below is expressed.
        class_243 cp = cam.method_19331().method_5836(cam.method_55437());

        // Paired with the pose.method_22909 call at the end of this method; keep both when
        // changing the branches between them.
        pose.method_22903();
        pose.method_22904(pos.method_10263() - cp.field_1352, pos.method_10264() - cp.field_1351, pos.method_10260() - cp.field_1350);

        if (model != null && model.elements != null && !model.elements.isEmpty()) {
            // The first Locator named root_node in any letter case is used; its position later
            // shifts every corner, and without one root stays null.
            BBModelParts.Locator root = null;
            for (BBModelParts.ElementBase e : model.elements) {
                if (e instanceof BBModelParts.Locator el) {
                    // The match on the name ignores case.
                    if (el.name != null && el.name.toLowerCase().equals("root_node")) {
                        root = el;
                        break;
                    }
                }
            }

            // A missing meta or a scale of exactly 0 falls back to 1.0, so a zero scale never
            // collapses the model to a point; a meta scale of 2.0 is used as is.
            float scale = 1.0f;
            if (item.method_7711() instanceof DecocraftBlock) {
                DecocraftBlock block = (DecocraftBlock) item.method_7711();
                scale = (block.meta != null && block.meta.scale != 0.0f) ? block.meta.scale : 1.0f;
            } else if (item.method_7711() instanceof DecoAnimatedBlock) {
                DecoAnimatedBlock block = (DecoAnimatedBlock) item.method_7711();
                scale = (block.meta != null && block.meta.scale != 0.0f) ? block.meta.scale : 1.0f;
            }

            // cache wireframe
            boolean recalc = (lastPos == null || !lastPos.equals(pos) || lastFacing != facing ||
                    lastModel != model || lastScale != scale);

            // The fresh map drops all old corners, and recalc is passed down so that every element
            // is rebaked this frame.
            if (recalc) {
                lastPos = pos;
                lastFacing = facing;
                lastModel = model;
                lastScale = scale;
                cornerCache = new HashMap<>();
            }

            renderModelWireframe(pose, model, facing, cp, scale, root, state, recalc, bufSrc);
        } else {
            // Models without elements fall back to the block's shape, but only for DecocraftBlock;
            // a DecoAnimatedBlock without elements draws nothing.
            if (item.method_7711() instanceof DecocraftBlock) {
                DecocraftBlock db1 = (DecocraftBlock) item.method_7711();
                renderSimpleOutline(pose, db1, state, level, pos, bufSrc);
            }
        }

        pose.method_22909();
    }

    /**
     * Draws each edge of the block's shape for this state and position as a white line, in
     * coordinates local to the block.
     */
    private static void renderSimpleOutline(class_4587 pose, DecocraftBlock block, class_2680 state,
                                            class_638 level, class_2338 pos, class_4597 bufSrc) {
        class_265 shape = block.method_9530(state, level, pos, class_3726.method_16194());
        class_4588 bfr = bufSrc.method_73477(class_12249.method_76015());

        // The normal is the edge direction at unit length, so an edge from (0,0,0) to (0,1,0)
        // gives (0,1,0); a zero-length edge keeps (0,0,0) because the division is skipped.
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> {
            float nx = (float)(x2 - x1);
            float ny = (float)(y2 - y1);
            float nz = (float)(z2 - z1);
            float len = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len > 0) {
                nx /= len; ny /= len; nz /= len;
            }

            bfr.method_56824(pose.method_23760(), (float)x1, (float)y1, (float)z1)
                    .method_1336(255, 255, 255, 255)
                    .method_60831(pose.method_23760(), nx, ny, nz)
                    .method_75298(LINE_WIDTH);

            bfr.method_56824(pose.method_23760(), (float)x2, (float)y2, (float)z2)
                    .method_1336(255, 255, 255, 255)
                    .method_60831(pose.method_23760(), nx, ny, nz)
                    .method_75298(LINE_WIDTH);
        });
    }

    /**
     * Chosen by getRotMat from the facing; libGDX reads each 16-value array in column-major order.
     */
    private static final Matrix4[] ROT_MATS = {
            new Matrix4(new float[]{1f,0f,0f,0f, 0f,1f,0f,0f, 0f,0f,1f,0f, 0f,0f,0f,1f}),  // none
            new Matrix4(new float[]{-1f,0f,8.742278E-8f,0f, 0f,1f,0f,0f, -8.742278E-8f,0f,-1f,0f, 0f,0f,0f,1f}), // south
            new Matrix4(new float[]{5.9604645E-8f,0f,0.99999994f,0f, 0f,1f,0f,0f, -0.99999994f,0f,5.9604645E-8f,0f, 0f,0f,0f,1f}), // east
            new Matrix4(new float[]{5.9604645E-8f,0f,-0.99999994f,0f, 0f,1f,0f,0f, 0.99999994f,0f,5.9604645E-8f,0f, 0f,0f,0f,1f})  // west
    };

    /**
     * Draws one box per cuboid element, skipping entries that are not Element or lack from or to;
     * one builder from bufSrc serves all of them.
     */
    private static void renderModelWireframe(class_4587 pose, BBModel model, class_2350 facing,
                                             class_243 cam, float scale, BBModelParts.Locator root,
                                             class_2680 state, boolean recalc, class_4597 bufSrc) {
        if (model == null || model.elements == null) return;

        Vector3 center = null;
        if (root == null) center = calcCenter(model);

        class_4588 builder = bufSrc.method_73477(class_12249.method_76015());
        Matrix4 rotMat = getRotMat(facing);

        for (BBModelParts.ElementBase elBase : model.elements) {
            if (!(elBase instanceof BBModelParts.Element el)) continue;
            if (el.from == null || el.to == null) continue;

            renderElemWireframe(pose, builder, el, rotMat, root, center, scale, state, recalc);
        }
    }

    /**
     * Bounds every element's from and to in model units, then returns the x and z midpoints and
     * the lowest y, each divided by 16. Example: x spanning 0 to 16 with a minimum y of 4 gives x
     * (0 + 16) / 32 = 0.5 and y 4 / 16 = 0.25.
     */
    private static Vector3 calcCenter(BBModel model) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        for (BBModelParts.ElementBase elBase : model.elements) {
            if (!(elBase instanceof BBModelParts.Element el)) continue;
            if (el.from == null || el.to == null) continue;

            minX = Math.min(minX, Math.min(el.from.x, el.to.x));
            minY = Math.min(minY, Math.min(el.from.y, el.to.y));
            minZ = Math.min(minZ, Math.min(el.from.z, el.to.z));
            maxX = Math.max(maxX, Math.max(el.from.x, el.to.x));
            maxY = Math.max(maxY, Math.max(el.from.y, el.to.y));
            maxZ = Math.max(maxZ, Math.max(el.from.z, el.to.z));
        }

        return new Vector3((minX + maxX) / 32f, minY / 16f, (minZ + maxZ) / 32f);
    }

    private static void renderElemWireframe(class_4587 pose, class_4588 builder, BBModelParts.Element el,
                                            Matrix4 rotMat, BBModelParts.Locator root, Vector3 center,
                                            float scale, class_2680 state, boolean recalc) {
        if (el.from == null || el.to == null) return;

        Vector3[] corners;
        // Rebakes when the cache was just reset or this element has no entry yet; otherwise the
        // stored corners are reused and the matrix work in getBakedCorners is skipped.
        if (recalc || !cornerCache.containsKey(el)) {
            corners = getBakedCorners(el, root, scale, state);    cornerCache.put(el, corners);
        } else {
            corners = cornerCache.get(el);
        }

        drawBox(pose, builder, corners);
    }

    /**
     * Turns an element's eight corners into block-local positions; the facing is read from the
     * state, so the same element bakes differently for each facing.
     */
    private static Vector3[] getBakedCorners(BBModelParts.Element el, BBModelParts.Locator root,
                                             float scale, class_2680 state) {
        Matrix4f tfm = getTransformMat(state);

        Vector3[] corners = createCorners(el);

        for (Vector3 corner : corners) {
            applyBakeryTransform(corner, el, root, scale, tfm);
        }

        return corners;
    }

    /**
     * Order matters: rotations act in model space, then scale about the model origin, then the
     * half-block x/z shift and the root offset, and last the facing turn about the block centre.
     * Example with scale 1 and no root: a corner at (-8, 0, -8) model units becomes (-0.5, 0,
     * -0.5), then (0, 0, 0) after the shift.
     */
    private static void applyBakeryTransform(Vector3 pos, BBModelParts.Element el, BBModelParts.Locator root,
                                             float scale, Matrix4f tfm) {
        applyElemRot(pos, el);

        Matrix4 s = new Matrix4();
        s.setToScaling(scale, scale, scale);
        applyTrans(pos, s);

        Matrix4 t1 = new Matrix4();
        // setToTranslation resets t1, so reusing it for the root offset below does not carry this
        // half-block shift along.
        t1.setToTranslation(0.5f, 0.0f, 0.5f);
        applyTrans(pos, t1);

        // The root position is in model units, so dividing by 16 gives blocks; subtracting it
        // moves the root locator to where the model origin would be.
        if (root != null && root.position != null) {
            t1.setToTranslation(-root.position.x / 16f, -root.position.y / 16f, -root.position.z / 16f);
            applyTrans(pos, t1);
        }

        rotByMat4f(pos, new Vector3(0.5f, 0.5f, 0.5f), tfm);
    }

    /**
     * Corners 0 to 3 lie on the from.z face and 4 to 7 on the to.z face, each ring ordered so that
     * neighbouring indices share an edge, which drawBox relies on; dividing by 16 turns model
     * units into blocks.
     */
    private static Vector3[] createCorners(BBModelParts.Element el) {
        float x1 = el.from.x / 16f;
        float y1 = el.from.y / 16f;
        float z1 = el.from.z / 16f;
        float x2 = el.to.x / 16f;
        float y2 = el.to.y / 16f;
        float z2 = el.to.z / 16f;

        return new Vector3[] {
                new Vector3(x1, y1, z1), new Vector3(x2, y1, z1),
                new Vector3(x2, y2, z1), new Vector3(x1, y2, z1),
                new Vector3(x1, y1, z2), new Vector3(x2, y1, z2),
                new Vector3(x2, y2, z2), new Vector3(x1, y2, z2)
        };
    }

    /**
     * Builds the Y rotation applied to each corner: field_11034 turns -90 degrees, field_11035 180
     * and field_11039 90, and any other value leaves identity. JOML's rotateY takes radians, hence
     * toRadians.
     */
    private static Matrix4f getTransformMat(class_2680 state) {
        Matrix4f tfm = new Matrix4f();

        class_2350 facing = state.method_11654(class_2741.field_12481);

        switch (facing) {
            case field_11034:
                tfm.rotateY((float)Math.toRadians(-90));
                break;
            case field_11035:
                tfm.rotateY((float)Math.toRadians(180));
                break;
            case field_11039:
                tfm.rotateY((float)Math.toRadians(90));
                break;
            default:
                break;
        }

        return tfm;
    }

    /**
     * Twelve edges: the four of the from.z ring, the four of the to.z ring, and the four joining
     * matching corners of the two rings.
     */
    private static void drawBox(class_4587 pose, class_4588 builder, Vector3[] c) {
        addLine(pose, builder, c[0], c[1]);
        addLine(pose, builder, c[1], c[2]);
        addLine(pose, builder, c[2], c[3]);
        addLine(pose, builder, c[3], c[0]);

        addLine(pose, builder, c[4], c[5]);
        addLine(pose, builder, c[5], c[6]);
        addLine(pose, builder, c[6], c[7]);
        addLine(pose, builder, c[7], c[4]);

        addLine(pose, builder, c[0], c[4]);
        addLine(pose, builder, c[1], c[5]);
        addLine(pose, builder, c[2], c[6]);
        addLine(pose, builder, c[3], c[7]);
    }

    /**
     * Writes two white vertices that share the line's unit direction as their normal; a
     * zero-length line keeps the normal (0,0,0).
     */
    private static void addLine(class_4587 pose, class_4588 builder, Vector3 start, Vector3 end) {
        float nx = end.x - start.x;
        float ny = end.y - start.y;
        float nz = end.z - start.z;
        float len = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len > 0) {
            nx /= len; ny /= len; nz /= len;
        }

        builder.method_56824(pose.method_23760(), start.x, start.y, start.z)
                .method_1336(255, 255, 255, 255)
                .method_60831(pose.method_23760(), nx, ny, nz)
                .method_75298(LINE_WIDTH);

        builder.method_56824(pose.method_23760(), end.x, end.y, end.z)
                .method_1336(255, 255, 255, 255)
                .method_60831(pose.method_23760(), nx, ny, nz)
                .method_75298(LINE_WIDTH);
    }

    /**
     * Any facing other than field_11034, field_11035 and field_11039 maps to the first matrix.
     */
    private static Matrix4 getRotMat(class_2350 facing) {
        // pre-computed matrices
        switch (facing) {
            case field_11034: return ROT_MATS[2];    // east
            case field_11035: return ROT_MATS[1];    // south
            case field_11039: return ROT_MATS[3];    // west
            case field_11043: return ROT_MATS[0];    // north
            default: return ROT_MATS[0];
        }
    }

    /**
     * Multiplies pos by mat as a point with w of 1, reading libGDX's column-major val, so entries
     * 12 to 14 add translation.
     */
    private static void applyTrans(Vector3 pos, Matrix4 mat) {
        float x = mat.val[0] * pos.x + mat.val[4] * pos.y + mat.val[8] * pos.z + mat.val[12];
        float y = mat.val[1] * pos.x + mat.val[5] * pos.y + mat.val[9] * pos.z + mat.val[13];
        float z = mat.val[2] * pos.x + mat.val[6] * pos.y + mat.val[10] * pos.z + mat.val[14];
        pos.set(x, y, z);
    }

    /**
     * Applies mat around origin by shifting pos there, transforming it, and shifting back.
     */
    private static void rotBy(Vector3 pos, Vector3 origin, Matrix4 mat) {
        Vector3 relative = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTrans(relative, mat);
        pos.set(relative.x + origin.x, relative.y + origin.y, relative.z + origin.z);
    }

    /**
     * Same as rotBy but with a JOML matrix; JOML's Vector4f.mul(matrix) computes matrix times
     * vector, and w of 1 means any translation in mat would apply.
     */
    private static void rotByMat4f(Vector3 pos, Vector3 origin, Matrix4f mat) {
        Vector4f relative = new Vector4f(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z, 1.0f);
        relative.mul(mat);
        pos.set(relative.x + origin.x, relative.y + origin.y, relative.z + origin.z);
    }

    /**
     * Rotates pos by the element's own rotation, then by each enclosing group's, following parent
     * links until one is null. At each level x, then y, then z is applied about that level's
     * origin divided by 16, with libGDX's Quaternion.set reading the angle in degrees. The element
     * and every group on the chain need a non-null origin and rotation.
     */
    private static void applyElemRot(Vector3 pos, BBModelParts.Element el) {
        Vector3 gOrigin = new Vector3(el.origin.x, el.origin.y, el.origin.z);
        Vector3 gRot = el.rotation;
        BBModelParts.OutlinerGroup parent = el.parent;

        Quaternion q = new Quaternion();

        while (true) {
            Vector3 normOrigin = new Vector3(gOrigin.x / 16f, gOrigin.y / 16f, gOrigin.z / 16f);

            // Zero angles are skipped, so an unrotated level builds no matrix.
            if (gRot.x != 0) {
                q.set(Vector3.X, gRot.x);
                rotBy(pos, normOrigin, new Matrix4(q));
            }
            if (gRot.y != 0) {
                q.set(Vector3.Y, gRot.y);
                rotBy(pos, normOrigin, new Matrix4(q));
            }
            if (gRot.z != 0) {
                q.set(Vector3.Z, gRot.z);
                rotBy(pos, normOrigin, new Matrix4(q));
            }

            if (parent == null) {
                break;
            } else {
                gOrigin = parent.origin;
                gRot = parent.rotation;
                parent = parent.parent;
            }
        }
    }
}
