package com.lanvorio.dcnature.models.bbmodel;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Fabric ModelLoadingPlugin for BBModel formats.
 * Intercepts model loading for blocks using the "decocraft_nature" namespace
 * and provides BBUnbakedModel instances for registered BBModels.
 */
@Environment(EnvType.CLIENT)
public class BBModelLoadingPlugin implements ModelLoadingPlugin {
    public static final BBModelLoadingPlugin INSTANCE = new BBModelLoadingPlugin();

    private static final class_2960 BLOCK_ATLAS = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

    // Cache of baked models
    private final Map<String, BlockbenchModel> modelCache = new ConcurrentHashMap<>();

    /**
     * Register this plugin with Fabric's ModelLoadingPlugin registry.
     */
    public static void register() {
        Decocraft.LOGGER.info("Registering BBModelLoadingPlugin...");
        ModelLoadingPlugin.register(INSTANCE);
        Decocraft.LOGGER.info("BBModelLoadingPlugin registered successfully");
    }

    @Override
    public void initialize(Context context) {
        Decocraft.LOGGER.info("Initializing BBModelLoadingPlugin...");
        // Runs in the override phase, so the returned BBUnbakedModel replaces whatever model the
        // id would otherwise load.
        context.modifyModelOnLoad().register(ModelModifier.OVERRIDE_PHASE, (model, modelContext) -> {
            class_2960 id = modelContext.id();

            // Check if this is one of our models (using decocraft_nature namespace)
            if (id != null && "decocraft_nature".equals(id.method_12836())) {
                String path = id.method_12832();

                // Check for block models
                if (path.startsWith("block/")) {
                    String blockName = path.substring("block/".length());

                    // Check if it's in our deco models
                    if (ModuleBlocks.MAT_TO_BB_MODEL.containsKey(blockName)) {
                        Decocraft.LOGGER.debug("Providing BBUnbakedModel for: {}", blockName);

                        BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(blockName);

                        // Return our custom unbaked model wrapper
                        return new BBUnbakedModel(blockName, bbModel);
                    }

                    // Also check decoref lookups
                    String decoref = ModuleBlocks.MATERIAL_TO_DECOREF.get(blockName);
                    if (decoref != null && ModuleBlocks.MAT_TO_BB_MODEL.containsKey(decoref)) {
                        Decocraft.LOGGER.debug("Providing BBUnbakedModel for decoref: {} -> {}", blockName, decoref);

                        BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(decoref);

                        return new BBUnbakedModel(decoref, bbModel);
                    }
                }
            }

            // Not ours, keep the original model
            return model;
        });

        Decocraft.LOGGER.info("BBModelLoadingPlugin initialization complete - {} blocks registered",
                ModuleBlocks.MAT_TO_BB_MODEL.size());
    }

    /**
     * Get the baked BlockbenchModel for a given material name.
     * Caches the result for subsequent calls.
     */
    public BlockbenchModel getOrBakeModel(String materialName) {
        // A null result is not stored by computeIfAbsent, so a missing or failing model is retried
        // on every call.
        return modelCache.computeIfAbsent(materialName, this::bakeModelManually);
    }

    /**
     * Manually bake a model for a given material.
     */
    private BlockbenchModel bakeModelManually(String materialName) {
        BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(materialName);
        if (bbModel == null) {
            Decocraft.LOGGER.warn("No BBModel found for material: {}", materialName);
            return null;
        }

        try {
            // Get scale
            float scale = 1.0f;
            if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
                var entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
                // Zero or a negative scale falls back to 1.
                if (entry.scale > 0) {
                    scale = entry.scale;
                }
            }

            // Resolve texture path from the entry's material
            String textureToUse = materialName;
            if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
                var entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
                if (entry.material != null) {
                    textureToUse = entry.material;
                }
            }

            String texturePath = textureToUse;
            // A bare material name is put in this mod's block texture folder: "oak" becomes
            // "decocraft_nature:block/oak"; a name with a namespace goes in that namespace's block folder.
            if (texturePath != null && !texturePath.contains(":")) {
                texturePath = "decocraft_nature:block/" + texturePath;
            } else if (texturePath == null) {
                texturePath = "decocraft_nature:block/missingno";
            } else {
                String[] parts = texturePath.split(":", 2);
                texturePath = parts[0] + ":block/" + parts[1];
            }

            BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
                    class_2960.method_60655("decocraft_nature", materialName),
                    scale,
                    false,
                    texturePath
            );

            // Create sprite lookup from client's block atlas
            Function<class_2960, class_1058> spriteLookup = id -> {
                class_310 client = class_310.method_1551();
                if (client != null && client.method_1531() != null) {
                    class_1059 atlas = (class_1059) client.method_1531().method_4619(BLOCK_ATLAS);
                    if (atlas == null) return null;
                    return atlas.method_4608(id);
                }
                return null;
            };

            // Use the BlockbenchModel constructor for direct baking
            return new BlockbenchModel(settings, bbModel, spriteLookup, null);

        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to bake BBModel for {}: {}", materialName, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Clear the model cache.
     */
    public void clearCache() {
        // Needed after resources reload, since cached models keep the sprites found when they were
        // built.
        modelCache.clear();
    }

    /**
     * Get all texture identifiers used by registered BBModels.
     */
    public static Collection<class_2960> getTextureIdentifiers() {
        Set<class_2960> textures = new HashSet<>();

        for (Map.Entry<String, JsonContainer.Entry> entry : ModuleBlocks.MAT_TO_ENTRY.entrySet()) {
            String material = entry.getValue().material;
            if (material != null) {
                // Only the first colon splits: "ns:a:b" gives namespace "ns" and path "block/a:b".
                // The "block/" prefix is added in both cases.
                if (material.contains(":")) {
                    String[] parts = material.split(":", 2);
                    textures.add(class_2960.method_60655(parts[0], "block/" + parts[1]));
                } else {
                    textures.add(class_2960.method_60655("decocraft_nature", "block/" + material));
                }
            }
        }

        return textures;
    }
}
