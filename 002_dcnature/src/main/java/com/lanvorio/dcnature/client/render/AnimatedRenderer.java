package com.lanvorio.dcnature.client.render;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.dcnature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelParts;
import com.lanvorio.dcnature.models.bbmodel.BlockbenchLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.jspecify.annotations.Nullable;

/**
 * Block entity renderer for animated blocks: the Blockbench model is rebuilt as a tree of
 * {@link AnimatedModelRenderer} parts, posed with the tile entity's current keyframes.
 */
@Environment(EnvType.CLIENT)
public class AnimatedRenderer implements class_827<AnimatedTileEntity, AnimatedRenderer.AnimatedRenderState> {

    /**
     * One atlas id serves both render layers and the sprite lookup, so the sprite always comes
     * from the atlas being drawn.
     */
    private static final class_2960 BLOCK_ATLAS = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

    // full-bright packed light, used while the tile entity has no world
    private static final int FULL_BRIGHT = 15728880;

    public AnimatedRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public AnimatedRenderState method_74335() {
        return new AnimatedRenderState();
    }

    @Override
    public void method_74331(AnimatedTileEntity te, AnimatedRenderState state, float partialTick, class_243 cameraPos, class_11683.@Nullable class_11792 crumblingOverlay) {
        state.tileEntity = te;
        state.meta = te.getMeta();

        // The model is read from the block, as the tile entity does when it is created.
        class_2680 blockState = te.method_11010();
        state.model = blockState.method_26204() instanceof DecoAnimatedBlock animatedBlock ? animatedBlock.model : null;

        // Blocks without a horizontal facing property are treated as facing north.
        state.facing = blockState.method_28498(class_2741.field_12481)
                ? blockState.method_11654(class_2741.field_12481)
                : class_2350.field_11043;

        // getKeyframes hands back the same outer map on every call and clears it on the next, so
        // the state keeps its own copy; the inner maps are created fresh on each call.
        state.keyframes = new HashMap<>(te.getKeyframes());

        class_1937 world = te.method_10997();
        // The light is read at the block's own position.
        state.packedLight = world != null ? class_761.method_23794(world, te.method_11016()) : FULL_BRIGHT;

        // Rendering checks this flag first, so a state missing any of these draws nothing.
        state.isValid = state.meta != null && state.model != null && state.facing != null && state.keyframes != null;
    }

    @Override
    public void method_3569(AnimatedRenderState state, class_4587 pose, class_11659 collector, class_12075 cameraState) {
        // Nothing is drawn until extraction has produced a valid state with metadata and a model.
        if (!state.isValid || state.meta == null || state.model == null) return;

        class_310 mc = class_310.method_1551();
        // Without a client instance or a block atlas, nothing is drawn for this frame.
        if (mc == null) return;
        class_1059 atlas = (class_1059) mc.method_1531().method_4619(BLOCK_ATLAS);
        if (atlas == null) return;

        // The model is parsed again on every frame with the current keyframes, so animation
        // follows the state.
        AnimatedModelRenderer renderer = parseModel(state.meta, state.model, state.keyframes);
        class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        // The entry's transparency flag chooses between the two layer types, both built on the
        // block atlas.
        class_1921 layer = state.meta.transparency
                ? class_12249.method_76000(BLOCK_ATLAS)
                : class_12249.method_75994(BLOCK_ATLAS);
        class_4588 vc = bufferSource.method_73477(layer);

        // Every early return comes before this push, and the pop at the end matches it, so the
        // pose stack stays balanced.
        pose.method_22903();
        // Same placement as JukeboxRenderer: facing rotation, then the two 180 degree flips, then
        // a half-block shift per facing that puts the model origin at the block's bottom centre.
        pose.method_22907(class_7833.field_40715.rotationDegrees(state.facing.method_10144()));
        pose.method_22907(class_7833.field_40713.rotationDegrees(180f));
        pose.method_22907(class_7833.field_40717.rotationDegrees(180f));

        // There is no default branch; any other facing gets the rotations but no half-block shift.
        switch (state.facing) {
            case field_11043:
                pose.method_22904(0.5, 0, 0.5);
                break;
            case field_11035:
                pose.method_22904(-0.5, 0, -0.5);
                break;
            case field_11034:
                pose.method_22904(0.5, 0, -0.5);
                break;
            case field_11039:
                pose.method_22904(-0.5, 0, 0.5);
                break;
        }

        // Entries without a material fall back to the missing texture, as the baked model does.
        String textureName = state.meta.material != null ? state.meta.material : "missingno";
        // For example, material "oak" gives decocraft_nature:block/oak.
        class_2960 texId = class_2960.method_60655("decocraft_nature", "block/" + textureName);
        class_1058 sprite = atlas.method_4608(texId);
        renderer.render(pose, vc, state.packedLight, class_4608.field_21444, sprite);

        pose.method_22909();
    }

    /**
     * Builds the renderer tree for a model from its outliner. The root sits at the block's bottom
     * centre, shifted by the "root_node" locator like BlockbenchBakery does; groups and cubes
     * pivot on their origins, scaled by the entry's scale, and groups get their keyframe rotation
     * and position on top. Node names are "parent/name" paths from the root ("root").
     */
    protected AnimatedModelRenderer parseModel(JsonContainer.Entry meta, BBModel model, Map<UUID, Map<BBModelParts.Channel, float[]>> keyframes) {
        // A scale of zero or less counts as unset, as in the baked model.
        float scale = meta.scale > 0 ? meta.scale : 1.0f;
        String material = meta.material != null ? meta.material : "missingno";
        BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
                class_2960.method_60655("decocraft_nature", material), scale, false, material);

        // A missing resolution, or a width or height of zero or less, falls back to 16 texture
        // pixels.
        int textureWidth = model.resolution != null && model.resolution.width > 0 ? model.resolution.width : 16;
        int textureHeight = model.resolution != null && model.resolution.height > 0 ? model.resolution.height : 16;

        AnimatedModelRenderer root = new AnimatedModelRenderer(textureWidth, textureHeight, null, "root", settings);

        // The baked model moves everything by minus the root node position in pixels, unscaled.
        BBModelParts.Locator rootNode = findRootNode(model);
        // Unlike the child pivots, this shift is not multiplied by the scale.
        if (rootNode != null && rootNode.position != null) {
            root.setPivot(-rootNode.position.x, -rootNode.position.y, -rootNode.position.z);
        }

        if (model.outliner != null) {
            // Top-level nodes pass a null parent group, so their pivots are measured from origin
            // 0, 0, 0.
            for (BBModelParts.OutlinerNode node : model.outliner) {
                addNode(root, null, node, model, keyframes, settings, scale, textureWidth, textureHeight);
            }
        }
        return root;
    }

    /**
     * First locator named "root_node" in any letter case, the one the baked model uses.
     */
    private static BBModelParts.Locator findRootNode(BBModel model) {
        // A model with no element list has no root node, and the root keeps its default pivot.
        if (model.elements == null) return null;
        for (BBModelParts.ElementBase e : model.elements) {
            if (e instanceof BBModelParts.Locator loc && loc.name != null
                    && Objects.equals(loc.name.toLowerCase(), "root_node")) {
                return loc;
            }
        }
        return null;
    }

    /**
     * Adds one outliner node under parent. parentGroup is the enclosing group (null at the top
     * level), whose origin the node's pivot is taken relative to. Locators draw nothing and are
     * skipped.
     */
    private void addNode(AnimatedModelRenderer parent, BBModelParts.OutlinerGroup parentGroup, BBModelParts.OutlinerNode node,
                         BBModel model, Map<UUID, Map<BBModelParts.Channel, float[]>> keyframes,
                         BlockbenchLoader.BlockbenchSetting settings, float scale, int textureWidth, int textureHeight) {
        // At the top level, pivots are taken from 0, 0, 0.
        float parentX = parentGroup != null ? parentGroup.origin.x : 0f;
        float parentY = parentGroup != null ? parentGroup.origin.y : 0f;
        float parentZ = parentGroup != null ? parentGroup.origin.z : 0f;

        if (node instanceof BBModelParts.OutlinerGroup outlinerGroup) {
            // The group's data (name, origin, rotation) is looked up by UUID, since newer files
            // keep it in the groups list and the outliner entry only carries the children.
            BBModelParts.ElementBase registered = model.uuidMap != null ? model.uuidMap.get(outlinerGroup.uuid) : null;
            // If the UUID is not in the map, or maps to something other than a group, the outliner
            // entry's own data is used.
            BBModelParts.OutlinerGroup group = registered instanceof BBModelParts.OutlinerGroup g ? g : outlinerGroup;

            AnimatedModelRenderer part = new AnimatedModelRenderer(textureWidth, textureHeight, null,
                    parent.name + "/" + group.name, settings);

            // Worked example: origin y 12 under a parent group at y 4 gives a pivot y of 8, then 8
            // * scale.
            float pivotX = group.origin.x - parentX;
            float pivotY = group.origin.y - parentY;
            float pivotZ = group.origin.z - parentZ;
            float pitch = group.rotation.x;
            float yaw = group.rotation.y;
            float roll = group.rotation.z;

            // Keyframes follow Blockbench's display rule: X and Y of rotation and X of position
            // are subtracted, the rest added.
            Map<BBModelParts.Channel, float[]> channels = keyframes != null ? keyframes.get(group.uuid) : null;
            if (channels != null) {
                float[] rotation = channels.get(BBModelParts.Channel.ROTATION);
                if (rotation != null) {
                    // For example, a base pitch of 10 with a keyframe X of 30 gives -20.
                    pitch -= rotation[0];
                    yaw -= rotation[1];
                    roll += rotation[2];
                }
                float[] position = channels.get(BBModelParts.Channel.POSITION);
                if (position != null) {
                    pivotX -= position[0];
                    pivotY += position[1];
                    pivotZ += position[2];
                }
            }

            // Pivots are scaled, but rotations are used as they are.
            part.setPivot(pivotX * scale, pivotY * scale, pivotZ * scale);
            part.pitch = pitch;
            part.yaw = yaw;
            part.roll = roll;
            parent.addChild(part);

            // Children of the registered group take priority, and the outliner entry's children
            // are the fallback.
            List<BBModelParts.OutlinerNode> children = group.children != null ? group.children : outlinerGroup.children;
            if (children != null) {
                for (BBModelParts.OutlinerNode child : children) {
                    addNode(part, group, child, model, keyframes, settings, scale, textureWidth, textureHeight);
                }
            }
        } else if (node instanceof BBModelParts.OutlinerCube cube) {
            BBModelParts.ElementBase base = model.uuidMap != null ? model.uuidMap.get(cube.uuid) : null;
            // Cubes missing from the UUID map, or lacking from or to, are skipped without a part.
            if (!(base instanceof BBModelParts.Element element) || element.from == null || element.to == null) return;

            AnimatedModelRenderer part = new AnimatedModelRenderer(textureWidth, textureHeight, element,
                    parent.name + "/" + element.name, settings);
            // The box is drawn relative to the element's origin, which is also its rotation pivot.
            part.setPivot((element.origin.x - parentX) * scale, (element.origin.y - parentY) * scale,
                    (element.origin.z - parentZ) * scale);
            part.pitch = element.rotation.x;
            part.yaw = element.rotation.y;
            part.roll = element.rotation.z;
            // The box is given in unscaled model units as a start and a size. For example, from 2
            // to 6 on an axis gives a size of 4.
            part.addCuboid(element.from.x, element.from.y, element.from.z,
                    element.to.x - element.from.x, element.to.y - element.from.y, element.to.z - element.from.z);
            parent.addChild(part);
        }
    }

    @Environment(EnvType.CLIENT)
    public static class AnimatedRenderState {
        public AnimatedTileEntity tileEntity;
        public class_2350 facing;
        public JsonContainer.Entry meta;
        public BBModel model;
        /**
         * Keyed by part UUID, then by animation channel, to that channel's float values.
         */
        public Map<UUID, Map<BBModelParts.Channel, float[]>> keyframes;
        // full-bright packed light
        public int packedLight = FULL_BRIGHT;
        /**
         * Set by extraction once meta, model, facing and keyframes are all present.
         */
        public boolean isValid;
    }
}
