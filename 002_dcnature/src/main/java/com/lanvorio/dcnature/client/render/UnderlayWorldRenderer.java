/*
 * Each world render draws the client world's underlays, as kept by UnderlayManager, that are valid
 * and within 64 blocks of the camera. Each one is moved relative to the camera and turned about
 * its block centre by its facing. It is lit from the world light at its position, and its baked
 * quads go into a shared buffer that is flushed once after the loop. Baked models are built from
 * the material maps in ModuleBlocks, textured from the block atlas, and cached per material id
 * together with the sprite they used.
 */
package com.lanvorio.dcnature.client.render;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.underlay.UnderlayData;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BlockbenchLoader;
import com.lanvorio.dcnature.models.bbmodel.BlockbenchModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4722;
import net.minecraft.class_5819;
import net.minecraft.class_761;
import net.minecraft.class_777;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class UnderlayWorldRenderer {

    /**
     * Baked models are kept per material id and rebuilt when the block atlas no longer returns
     * the sprite they were built with, such as after a reload; a material without a model is
     * never cached and is looked up again each frame.
     */
    private static final Map<String, BlockbenchModel> MODEL_CACHE = new HashMap<>();
    /**
     * The sprite each cached model was baked with, compared by identity, so a new sprite instance
     * for the same texture forces a rebake.
     */
    private static final Map<String, class_1058> SPRITE_CACHE = new HashMap<>();
    /**
     * One random source shared by all getQuads calls.
     */
    private static final class_5819 random = class_5819.method_43047();

    /**
     * Returns before any drawing when there is no client world or no underlays.
     */
    public static void renderUnderlays(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        UnderlayManager manager = UnderlayManager.get(client.field_1687);
        Map<class_2338, UnderlayData> underlays = manager.getAllUnderlays();
        if (underlays.isEmpty()) return;

        class_4587 matrices = context.matrices();
        class_4184 camera = context.gameRenderer().method_19418();
        // This one position serves both the distance cull and the camera-relative translation in
        // renderUnderlay.
        class_243 cameraPos = camera.method_19331().method_5836(camera.method_55437());
        class_4597.class_4598 immediate = client.method_22940().method_23000();

        for (Map.Entry<class_2338, UnderlayData> entry : underlays.entrySet()) {
            class_2338 pos = entry.getKey();
            UnderlayData data = entry.getValue();
            if (!data.isValid()) continue;
            // Skip underlays more than 64 blocks away (squared distance)
            if (pos.method_19770(cameraPos) > 4096.0) continue;
            renderUnderlay(matrices, immediate, pos, data, cameraPos);
        }

        // Flushes the shared buffer once after the loop, so every underlay's quads are drawn
        // together.
        immediate.method_22993();
    }

    private static void renderUnderlay(class_4587 matrices, class_4597 consumers, class_2338 pos, UnderlayData data, class_243 cameraPos) {
        String materialId = data.getMaterialId();
        BlockbenchModel model = getBakedModel(materialId);
        // A material missing from either ModuleBlocks map is skipped silently.
        if (model == null) return;

        matrices.method_22903();
        // Places the block's minimum corner relative to the camera position computed in
        // renderUnderlays.
        matrices.method_22904(pos.method_10263() - cameraPos.field_1352, pos.method_10264() - cameraPos.field_1351, pos.method_10260() - cameraPos.field_1350);
        class_2350 facing = data.getFacing();
        applyDirectionRotation(matrices, facing);

        class_310 client = class_310.method_1551();
        // Light is sampled at the underlay's own block position.
        int packedLight = class_761.method_23794(client.field_1687, pos);
        class_4588 buffer = consumers.method_73477(class_4722.method_24074());

        // With no face, getQuads gives every quad of the baked model.
        List<class_777> quads = model.getQuads(null, null, random);
        for (class_777 quad : quads)
            renderQuad(matrices.method_23760(), buffer, quad, 1.0f, 1.0f, 1.0f, 1.0f, packedLight, class_4608.field_21444);

        matrices.method_22909();
    }

    /**
     * The texture comes from the entry's material when set, otherwise from the material id. For
     * example "minecraft:stone" becomes "minecraft:block/stone".
     */
    private static BlockbenchModel getBakedModel(String materialId) {
        BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(materialId);
        if (bbModel == null) return null;
        JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialId);
        if (entry == null) return null;
        String textureToUse = materialId;
        if (entry.material != null) textureToUse = entry.material;
        String texturePath = textureToUse;
        // A bare name like "moss" becomes "decocraft_nature:block/moss"; an id that already has a
        // namespace goes in that namespace's block folder.
        if (!texturePath.contains(":")) texturePath = "decocraft_nature:block/" + texturePath;
        else texturePath = texturePath.replaceFirst(":", ":block/");
        class_310 client = class_310.method_1551();
        String finalTexturePath = texturePath;
        Function<class_2960, class_1058> spriteGetter = id -> ((class_1059) client.method_1531().method_4619(class_1059.field_5275)).method_4608(id);
        class_1058 currentSprite = spriteGetter.apply(class_2960.method_60654(finalTexturePath));
        // A cached model is reused only when it exists and its stored sprite is the very object
        // the atlas returns now.
        if (MODEL_CACHE.containsKey(materialId) && SPRITE_CACHE.get(materialId) == currentSprite) return MODEL_CACHE.get(materialId);
        // A scale of zero or below falls back to 1.0; the model id is the material id in the
        // decocraft_nature namespace.
        BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(class_2960.method_60655("decocraft_nature", materialId), entry.scale > 0 ? entry.scale : 1.0f, false, finalTexturePath);
        BlockbenchModel model = new BlockbenchModel(settings, bbModel, spriteGetter);
        MODEL_CACHE.put(materialId, model);
        SPRITE_CACHE.put(materialId, currentSprite);
        return model;
    }

    /**
     * Moves to the block centre, rotates, and moves back, so the model turns in place. South turns
     * 180°, west 90° and east −90°, while north, up and down are left unrotated.
     */
    private static void applyDirectionRotation(class_4587 matrices, class_2350 facing) {
        matrices.method_22904(0.5, 0.5, 0.5);
        switch (facing) {
            case field_11035 -> matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180)));
            case field_11043 -> {}
            case field_11039 -> matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(90)));
            case field_11034 -> matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(-90)));
            case field_11036, field_11033 -> {}
        }
        matrices.method_22904(-0.5, -0.5, -0.5);
    }

    /**
     * The underlay callers always pass white at full alpha with the default overlay, so quads keep
     * their texture colours.
     */
    private static void renderQuad(class_4587.class_4665 pose, class_4588 buffer, class_777 quad, float red, float green, float blue, float alpha, int packedLight, int packedOverlay) {
        buffer.method_22919(pose, quad, red, green, blue, alpha, packedLight, packedOverlay);
    }
}
