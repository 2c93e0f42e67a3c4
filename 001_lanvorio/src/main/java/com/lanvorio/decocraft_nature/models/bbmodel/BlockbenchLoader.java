/*
 * Reads a model JSON that names a .bbmodel resource, turns its keys into a BlockbenchSetting, and
 * returns a BlockbenchModel cached under that setting. A reload empties the cache and swaps the
 * resource manager, so the next read loads files again. Each model gets a sprite lookup that
 * queries the block atlas when called, trying fallback names before giving the missing-texture
 * sprite.
 */
package com.lanvorio.decocraft_nature.models.bbmodel;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

public class BlockbenchLoader {

    /**
     * Serves as the cache key. equals and hashCode cover all six fields. modelLocation and
     * material must be non-null because equals and hashCode call methods on them. The shorter
     * constructors set flipU and transparency to false.
     */
    public static class BlockbenchSetting {
        public final Identifier modelLocation;
        public final float scale;
        public final boolean flipV;
        public final boolean flipU;
        public final String material;
        public final boolean transparency;

        public BlockbenchSetting(Identifier modelLocation, float scale, boolean flipV, String material) {
            this(modelLocation, scale, flipV, false, material, false);
        }

        public BlockbenchSetting(Identifier modelLocation, float scale, boolean flipV, boolean flipU, String material) {
            this(modelLocation, scale, flipV, flipU, material, false);
        }

        public BlockbenchSetting(Identifier modelLocation, float scale, boolean flipV, boolean flipU, String material, boolean transparency) {
            this.modelLocation = modelLocation;
            this.scale = scale;
            this.flipV = flipV;
            this.flipU = flipU;
            this.material = material;
            this.transparency = transparency;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BlockbenchSetting that = (BlockbenchSetting) o;
            return Float.compare(that.scale, scale) == 0 && flipV == that.flipV && flipU == that.flipU && transparency == that.transparency && modelLocation.equals(that.modelLocation) && material.equals(that.material);
        }

        @Override
        public int hashCode() {
            int result = modelLocation.hashCode();
            result = 31 * result + Float.hashCode(scale);
            result = 31 * result + Boolean.hashCode(flipV);
            result = 31 * result + Boolean.hashCode(flipU);
            result = 31 * result + Boolean.hashCode(transparency);
            result = 31 * result + material.hashCode();
            return result;
        }

    }

    public static BlockbenchLoader INSTANCE = new BlockbenchLoader();
    /**
     * Each get and put is atomic, but the lookup and store in read are separate calls. Two callers
     * that miss at the same moment may each load the file, and the later put replaces the earlier
     * entry.
     */
    private final Map<BlockbenchSetting, BlockbenchModel> modelCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * The manager is taken from the client when INSTANCE is created, so a Minecraft client must
     * exist by then. onResourceManagerReload replaces it.
     */
    private ResourceManager manager = Minecraft.getInstance().getResourceManager();

    public void onResourceManagerReload(ResourceManager resourceManager) {
        modelCache.clear();
        this.manager = resourceManager;
    }

    /**
     * Only "model" is required. "scale" defaults to 1, "flip-v" to false and "material" to
     * "UNKNOWN". Two JSONs with the same values share one cached model.
     */
    public BlockbenchModel read(JsonDeserializationContext deserializationContext, JsonObject modelContents) {
        if (!modelContents.has("model"))
            throw new RuntimeException("Blockbench Loader requires a 'model' key that points to a valid .BBModel.");

        String modelLocation = modelContents.get("model").getAsString();

        float scale = 1f;
        if (modelContents.has("scale")) {
            scale = GsonHelper.getAsFloat(modelContents, "scale");
        }

        boolean flipV = GsonHelper.getAsBoolean(modelContents, "flip-v", false);

        String material = GsonHelper.getAsString(modelContents, "material", "UNKNOWN");

        BlockbenchSetting settings = new BlockbenchSetting(Identifier.parse(modelLocation), scale, flipV, material);
        // A cache hit returns the same BlockbenchModel instance without touching resources.
        BlockbenchModel cachedModel = modelCache.get(settings);
        if (cachedModel != null) {
            return cachedModel;
        }
        try {
            // A missing resource reaches the first catch and becomes "Could not find BBModel". Any
            // other failure, including runtime exceptions from parsing, is wrapped as "Could not
            // read BBModel".
            Resource resource = manager.getResource(settings.modelLocation).orElseThrow(() -> new FileNotFoundException("Could not find BBModel: " + settings.modelLocation));
            try (InputStreamReader lineStream = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                try (BufferedReader lineReader = new BufferedReader(lineStream)) {
                    BBModel model = new BBModelLoader().loadModel(lineReader);
                    // Returns null if the client, texture manager or block atlas is unavailable,
                    // or if the lookup throws. The atlas's missing sprite is compared by identity
                    // to detect a failed lookup. For an id foo:leaf, it tries foo:leaf, then
                    // decocraft_nature:leaf, then foo:blocks/leaf.
                    Function<Identifier, TextureAtlasSprite> spriteGetter = id -> {
                        try {
                            Minecraft client = Minecraft.getInstance();
                            if (client == null) return null;
                            TextureManager textureManager = client.getTextureManager();
                            if (textureManager == null) return null;
                            AbstractTexture abstractTexture = textureManager.getTexture(TextureAtlas.LOCATION_BLOCKS);
                            if (!(abstractTexture instanceof TextureAtlas atlas)) return null;
                            Identifier missingTexture = Identifier.fromNamespaceAndPath("minecraft", "missingno");

                            TextureAtlasSprite sprite = atlas.getSprite(id);
                            TextureAtlasSprite missingSprite = atlas.getSprite(missingTexture);

                            // Try exact ID first
                            if (sprite != missingSprite) {
                                return sprite;
                            }

                            // Try the same path in the mod's own namespace
                            if (! id.getNamespace().equals("decocraft_nature")) {
                                sprite = atlas.getSprite(Identifier.fromNamespaceAndPath("decocraft_nature", id.getPath()));
                                if (sprite != missingSprite) {
                                    return sprite;
                                }
                            }

                            // Try with "blocks/" prefix
                            sprite = atlas.getSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
                            if (sprite != missingSprite) {
                                return sprite;
                            }

                            // If nothing else worked, return the missingno sprite
                            return missingSprite;

                        } catch (Exception e) {
                            return null;
                        }
                    };
                    // The getter is handed to the model here rather than called, so atlas lookups
                    // happen whenever the model calls it.
                    var blockbenchModel = new BlockbenchModel(settings, model, spriteGetter);
                    modelCache.put(settings, blockbenchModel);
                    return blockbenchModel;
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Could not find BBModel", e);
        } catch (Exception e) {
            throw new RuntimeException("Could not read BBModel", e);
        }
    }
}
