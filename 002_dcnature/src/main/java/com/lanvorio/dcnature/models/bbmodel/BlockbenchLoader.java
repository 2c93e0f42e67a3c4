/*
 * Reads the JSON object handed to `read` and turns its "model", "scale", "flip-v" and "material"
 * entries into a `BlockbenchSetting`. That setting is the cache key: an equal key returns the
 * stored `BlockbenchModel` without touching resources. On a miss, the .BBModel is opened through
 * the current `class_3300`, parsed by `BBModelLoader`, and wrapped in a `BlockbenchModel` together
 * with a sprite lookup against the block atlas. `onResourceManagerReload` empties the cache and
 * swaps in the new `class_3300`, so later reads load from the new resources.
 */
package com.lanvorio.dcnature.models.bbmodel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3518;

/**
 * Model provider for .BBModel files.
 */
@Environment(EnvType.CLIENT)
public class BlockbenchLoader {

    /**
     * Creating this shared instance runs the constructor, which fetches the `class_3300` from
     * `class_310.method_1551()` when the class is initialized.
     */
    public static BlockbenchLoader INSTANCE = new BlockbenchLoader();
    
    /**
     * Atlas key that the sprite getter passes to `method_4619` to fetch the `class_1059` it
     * searches.
     */
    private static final class_2960 BLOCK_ATLAS = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

    /**
     * Splits at the first colon only, so "a:b:c" gives namespace "a" and path "b:c". With no colon
     * the namespace is "minecraft", e.g. "stone" becomes minecraft / stone. `BlockbenchModel`
     * keeps the same rule.
     */
    private static class_2960 parseIdentifier(String location) {
        if (location.contains(":")) {
            String[] parts = location.split(":", 2);
            return class_2960.method_60655(parts[0], parts[1]);
        } else {
            return class_2960.method_60655("minecraft", location);
        }
    }

    /**
     * Keys compare by value through `BlockbenchSetting.equals` and `hashCode`, so two JSON objects
     * with the same model, scale, flip-v and material share one baked model.
     */
    private final Map<BlockbenchSetting, BlockbenchModel> modelCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Replaced on each reload, and every cache miss in `read` uses whichever manager is current.
     */
    private class_3300 manager;

    public BlockbenchLoader() {
        this.manager = class_310.method_1551().method_1478();
    }

    /**
     * The cache is cleared as well as the manager swapped, so no model built from the old
     * resources is handed out afterwards.
     */
    public void onResourceManagerReload(class_3300 resourceManager) {
        modelCache.clear();
        manager = resourceManager;
    }

    /**
     * Throws when the "model" key is absent. Otherwise the defaults are scale 1.0, flip-v false
     * and material "UNKNOWN". Both lookup and parse failures come out as a `RuntimeException`
     * wrapping the cause.
     */
    public BlockbenchModel read(JsonDeserializationContext deserializationContext, JsonObject modelContents) {
        if (!modelContents.has("model")) {
            throw new RuntimeException("Blockbench Loader requires a 'model' key that points to a valid .BBModel.");
        }

        String modelLocation = modelContents.get("model").getAsString();
        // `method_15259` is only called when the key exists; an absent "scale" gives 1.0F.
        float scale = modelContents.has("scale") ? class_3518.method_15259(modelContents, "scale") : 1.0F;
        boolean flipV = class_3518.method_15258(modelContents, "flip-v", false);
        String material = class_3518.method_15253(modelContents, "material", "UNKNOWN");

        // Uses the four-argument constructor, so `flipU` is false for every model read here.
        BlockbenchSetting settings = new BlockbenchSetting(parseIdentifier(modelLocation), scale, flipV, material);
        // A hit skips the resource lookup, parsing and baking entirely.
        BlockbenchModel cachedModel = modelCache.get(settings);
        if (cachedModel != null) {
            return cachedModel;
        }
        
        try {
            // An absent resource becomes a `FileNotFoundException`, which the first catch below
            // turns into "Could not find BBModel".
            class_3298 resource = manager.method_14486(settings.modelLocation)
                    .orElseThrow(() -> new FileNotFoundException("Could not find BBModel: " + settings.modelLocation));

            // Try-with-resources closes both readers even when `loadModel` throws.
            try (InputStreamReader lineStream = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8);
                    BufferedReader lineReader = new BufferedReader(lineStream)) {

                BBModel model = new BBModelLoader().loadModel(lineReader);
                // The lambda looks up the client, texture manager and atlas on every call. It
                // returns null if any of them is null or if anything throws; `BlockbenchModel`
                // then logs a warning and skips faces.
                Function<class_2960, class_1058> spriteGetter = id -> {
                    try {
                        class_310 client = class_310.method_1551();
                        if (client == null) {
                            return null;
                        }
                        class_1060 textureManager = client.method_1531();
                        if (textureManager == null) {
                            return null;
                        }
                        class_1059 atlas = (class_1059) textureManager
                                .method_4619(BLOCK_ATLAS);
                        if (atlas == null) {
                            return null;
                        }
                        // Get missing texture sprite for comparison
                        class_2960 missingTexture = class_2960.method_60655("minecraft", "missingno");
                        // Sprites are compared by identity with the missingno sprite to detect a
                        // failed lookup.
                        class_1058 sprite = atlas.method_4608(id);
                        class_1058 missingSprite = atlas.method_4608(missingTexture);

                        // If not found, try common variations
                        if (sprite == missingSprite) {
                            // Try the mod's own namespace if the id uses another one
                            if (!id.method_12836().equals("decocraft_nature")) {
                                class_2960 altId = class_2960.method_60655("decocraft_nature",
                                        id.method_12832());
                                sprite = atlas.method_4608(altId);
                                if (sprite != missingSprite) {
                                    return sprite;
                                }
                            }

                            // Try with a "blocks/" prefix
                            class_2960 blocksId = class_2960.method_60655(id.method_12836(),
                                    "blocks/" + id.method_12832());
                            // This retry keeps the id's own namespace, not decocraft_nature.
                            sprite = atlas.method_4608(blocksId);
                            if (sprite != missingSprite) {
                                return sprite;
                            }
                        }

                        // If really not found, return missing sprite instead of null
                        return sprite;
                    } catch (Exception e) {
                        // Return null on error so baking fails gracefully
                        return null;
                    }
                };

                // The constructor bakes immediately and calls `spriteGetter` right away, so the
                // atlas must be usable at this point.
                BlockbenchModel blockbenchModel = new BlockbenchModel(settings, model, spriteGetter);
                // Cache parsed model for reuse
                modelCache.put(settings, blockbenchModel);
                return blockbenchModel;
            }
        } catch (FileNotFoundException e) {
            // This catch must come before the general one, or missing files would be reported as
            // read errors.
            throw new RuntimeException("Could not find BBModel", e);
        } catch (Exception e) {
            throw new RuntimeException("Could not read BBModel", e);
        }
    }

    /**
     * Cache key for `modelCache`. Every field that takes part in `equals` also feeds `hashCode`,
     * which keeps equal keys in the same bucket.
     */
    @Environment(EnvType.CLIENT)
    public static class BlockbenchSetting {
        public final class_2960 modelLocation;
        public final float scale;
        public final boolean flipV;
        /**
         * Only the five-argument constructor can set this to true.
         */
        public final boolean flipU;
        public final String material;

        public BlockbenchSetting(class_2960 modelLocation, float scale, boolean flipV, String material) {
            this.modelLocation = modelLocation;
            this.scale = scale;
            this.flipV = flipV;
            this.flipU = false;
            this.material = material;
        }

        public BlockbenchSetting(class_2960 modelLocation, float scale, boolean flipV, boolean flipU, String material) {
            this.modelLocation = modelLocation;
            this.scale = scale;
            this.flipV = flipV;
            this.flipU = flipU;
            this.material = material;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BlockbenchSetting that = (BlockbenchSetting) o;
            // `Float.compare` treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches `Float.hashCode` below.
            return Float.compare(that.scale, scale) == 0
                    && flipV == that.flipV
                    && flipU == that.flipU
                    && modelLocation.equals(that.modelLocation)
                    && material.equals(that.material);
        }

        @Override
        public int hashCode() {
            // Combines the fields with the usual multiply-by-31 scheme, in the same order `equals`
            // checks them.
            int result = modelLocation.hashCode();
            result = 31 * result + Float.valueOf(scale).hashCode();
            result = 31 * result + Boolean.valueOf(flipV).hashCode();
            result = 31 * result + Boolean.valueOf(flipU).hashCode();
            result = 31 * result + material.hashCode();
            return result;
        }
    }
}
