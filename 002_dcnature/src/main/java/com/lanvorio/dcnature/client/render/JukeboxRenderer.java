/*
 * Draws a jukebox-style animated block: a base model with its material's sprite, plus a disc model
 * on top when a different disc is shown. Extraction puts the disc texture name into a
 * JukeboxRenderState. A record player tile entity supplies it; any other tile entity takes the
 * entry's material, or "jukebox". Rendering draws the main model, then loads the composite
 * .bbmodel named by the entry, if any. It draws that model with the disc sprite under the same
 * pose and keyframes. Composite models are read from the classpath once and kept in a shared cache
 * until clearModelCache empties it.
 */
package com.lanvorio.dcnature.client.render;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.dcnature.common.tileentities.RecordPlayerTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelLoader;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class JukeboxRenderer extends AnimatedRenderer {

    /**
     * Used both to fetch the block atlas and to choose the render layer, so every sprite here must
     * come from that atlas.
     */
    private static final class_2960 BLOCK_ATLAS = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

    /**
     * Keyed by composite model name and shared by every renderer instance; a missing or failing
     * model is never stored, so it is looked up again on each frame that needs it.
     */
    private static Map<String, BBModel> COMPOSITE_MODEL_CACHE =
            Collections.synchronizedMap(new HashMap<>());

    /**
     * After this, the next render of each composite reads its .bbmodel from resources again.
     */
    public static void clearModelCache() {
        COMPOSITE_MODEL_CACHE.clear();
    }

    public JukeboxRenderer(class_5614.class_5615 ctx) {
        super(ctx);
    }

    /**
     * Returns null when the resource is absent or loading throws; callers then skip the overlay
     * for that frame.
     */
    private BBModel loadCompositeModel(String modelName) {
        if (COMPOSITE_MODEL_CACHE.containsKey(modelName)) {
            return COMPOSITE_MODEL_CACHE.get(modelName);
        }
        try {
            String modelPath = "assets/decocraft_nature/models/bbmodel/" + modelName + ".bbmodel";
            InputStream stream = this.getClass().getClassLoader().getResourceAsStream(modelPath);
            if (stream == null) return null;
            BBModelLoader loader = new BBModelLoader();
            BBModel model = loader.loadModel(stream);
            stream.close();
            COMPOSITE_MODEL_CACHE.put(modelName, model);
            return model;
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load composite model: " + modelName + ".bbmodel", e);
            return null;
        }
    }

    @Override
    public JukeboxRenderState method_74335() {
        return new JukeboxRenderState();
    }

    @Override
    public void method_74331(AnimatedTileEntity te, AnimatedRenderState state, float partialTick, class_243 cameraPos, class_11683.@Nullable class_11792 crumblingOverlay) {
        super.method_74331(te, state, partialTick, cameraPos, crumblingOverlay);
        // For other tile entities the disc name copies the main texture name, so the overlay check
        // in rendering fails and only the base model is drawn; e.g. material "oak" gives "oak" on
        // both sides.
        if (te instanceof RecordPlayerTileEntity recordPlayer && state instanceof JukeboxRenderState jukeboxState) {
            jukeboxState.discTextureName = recordPlayer.getDiscTextureName();
        } else if (state instanceof JukeboxRenderState jukeboxState && state.meta != null) {
            jukeboxState.discTextureName = state.meta.material != null ? state.meta.material : "jukebox";
        }
    }

    @Override
    public void method_3569(AnimatedRenderState state, class_4587 pose, class_11659 collector, class_12075 cameraState) {
        // An invalid or incomplete state draws nothing rather than a partial model.
        if (!state.isValid || state.meta == null || state.model == null) return;

        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        class_1059 atlas = (class_1059) mc.method_1531().method_4619(BLOCK_ATLAS);
        if (atlas == null) return;

        // The main renderer is rebuilt from the state's entry, model and keyframes on every frame.
        AnimatedModelRenderer mainRenderer = parseModel(state.meta, state.model, state.keyframes);
        class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        // Both the main model and the composite write into this one consumer, so the composite is
        // drawn in whichever layer the main entry's transparency flag picked.
        class_1921 layer = state.meta.transparency
                ? class_12249.method_76000(BLOCK_ATLAS)
                : class_12249.method_75994(BLOCK_ATLAS);
        class_4588 vc = bufferSource.method_73477(layer);

        // Everything pushed from here is popped at the end, so the facing rotation and offsets do
        // not leak into later block entities.
        pose.method_22903();
        // Rotates by the facing's horizontal angle, then flips 180° about two further axes before
        // the per-facing offset is applied.
        pose.method_22907(class_7833.field_40715.rotationDegrees(state.facing.method_10144()));
        pose.method_22907(class_7833.field_40713.rotationDegrees(180f));
        pose.method_22907(class_7833.field_40717.rotationDegrees(180f));

        // Each horizontal facing gets its own half-block shift to bring the flipped model back
        // over the block; any other facing gets no shift.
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

        // With no material the texture is "decocraft_nature:block/jukebox", which also matches the
        // default disc name, so no overlay is drawn.
        String mainTextureName = state.meta.material != null ? state.meta.material : "jukebox";
        class_2960 mainTexId = class_2960.method_60655("decocraft_nature", "block/" + mainTextureName);
        class_1058 mainSprite = atlas.method_4608(mainTexId);
        mainRenderer.render(pose, vc, state.packedLight, class_4608.field_21444, mainSprite);

        // Overlay the disc model when the inserted disc differs from the base texture
        if (state.meta.composite != null && state.meta.composite.model != null
                && state instanceof JukeboxRenderState jukeboxState
                && !jukeboxState.discTextureName.equals(mainTextureName)) {

            BBModel compositeModel = loadCompositeModel(state.meta.composite.model);
            if (compositeModel != null) {
                // A fresh entry carries over only the main scale; the disc name becomes its
                // material, so the composite is built and textured from the disc sprite.
                JsonContainer.Entry compositeMeta = new JsonContainer.Entry();
                compositeMeta.scale = state.meta.scale;
                compositeMeta.transparency = true;
                String compositeTextureName = jukeboxState.discTextureName;
                compositeMeta.material = compositeTextureName;

                AnimatedModelRenderer compositeRenderer = parseModel(compositeMeta, compositeModel, state.keyframes);
                class_2960 compositeTexId = class_2960.method_60655("decocraft_nature", "block/" + compositeTextureName);
                class_1058 compositeSprite = atlas.method_4608(compositeTexId);
                compositeRenderer.render(pose, vc, state.packedLight, class_4608.field_21444, compositeSprite);
            }
        }

        pose.method_22909();
    }

    private AnimatedModelRenderer findElementByName(AnimatedModelRenderer root, String name) {
        return findElementByName(root, name, false);
    }

    /**
     * Depth-first search of descendants in child order; the root itself is tested only when
     * checkRoot is true, so the two-argument form never returns the root. A node named "body/disc"
     * matches the name "disc".
     */
    private AnimatedModelRenderer findElementByName(AnimatedModelRenderer root, String name, boolean checkRoot) {
        if (checkRoot && root.name != null && root.name.endsWith("/" + name)) return root;
        for (AnimatedModelRenderer child : root.children) {
            AnimatedModelRenderer found = findElementByName(child, name, true);
            if (found != null) return found;
        }
        return null;
    }

    @Environment(EnvType.CLIENT)
    public static class JukeboxRenderState extends AnimatedRenderer.AnimatedRenderState {
        /**
         * Starts as "jukebox", the same default as the main texture, so a state that was never
         * filled in shows no disc overlay.
         */
        public String discTextureName = "jukebox";
    }
}
