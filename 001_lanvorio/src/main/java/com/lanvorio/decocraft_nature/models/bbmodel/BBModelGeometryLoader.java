package com.lanvorio.decocraft_nature.models.bbmodel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.block.model.TextureSlots;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.QuadCollection;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.UnbakedGeometry;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.context.ContextMap;
import net.neoforged.neoforge.client.model.UnbakedModelLoader;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Geometry loader for item/block models using Blockbench JSON files.
 * 
 * NOTE: This loader is for MODEL GEOMETRY (item shapes).
 */
public class BBModelGeometryLoader implements 
        UnbakedModelLoader<BBModelGeometryLoader.BBUnbakedModelWrapper>,
        ResourceManagerReloadListener {

    /**
     * A single shared instance serves both as the model loader and as the reload listener.
     */
    public static final BBModelGeometryLoader INSTANCE = new BBModelGeometryLoader();
    public static final Identifier ID = Identifier.fromNamespaceAndPath("decocraft_nature", "bbmodel");

    private BBModelGeometryLoader() {
    }

    /**
     * Called via ResourceManagerReloadListener; nothing to reload here.
     */
    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
    }

    /**
     * Reads the decoref/material from the model JSON and wraps the matching BBModel.
     */
    @Override
    public BBUnbakedModelWrapper read(JsonObject jsonObject, JsonDeserializationContext context) {
        // Extract decoref - this is the preferred way as it matches BlockEntity textures
        String decoref = null;
        // decoref takes priority; material is used only when decoref is absent.
        if (jsonObject.has("decoref")) {
            decoref = jsonObject.get("decoref").getAsString();
        }

        // Extract material as fallback (may be a path like:delamination/varnished_planks)
        String material = null;
        if (jsonObject.has("material")) {
            String fullMaterial = jsonObject.get("material").getAsString();
            // Handle both path (from existing blockstates) and simple ID forms
            if (fullMaterial.contains("/")) {
                material = fullMaterial.substring(fullMaterial.lastIndexOf('/') + 1);
            } else if (fullMaterial.contains(":")) {
                material = fullMaterial.substring(fullMaterial.indexOf(':') + 1);
            } else {
                material = fullMaterial;
            }
            // If no decoref, use material as decoref
            if (decoref == null) {
                decoref = material;
            }
        }

        // Get BBModel for this material from the cache
        BBModel bbModel = null;
        // If neither key exists, the wrapper gets a null name and no model, and baking yields no
        // quads.
        if (decoref != null) {
            bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(decoref);
        }

        // Return a wrapper that provides the UnbakedGeometry for this material
        return new BBUnbakedModelWrapper(decoref != null ? decoref : material, bbModel);
    }

    /**
     * Wrapper that holds the decoref and provides geometry lookup
     */
    public static class BBUnbakedModelWrapper implements UnbakedModel {
        private final String materialName;
        private final BBModel bbModel;
        private final BBGeometry geometry;

        /**
         * The geometry is built once per wrapper, and geometry() returns that same object each
         * time.
         */
        public BBUnbakedModelWrapper(String materialName, BBModel bbModel) {
            this.materialName = materialName;
            this.bbModel = bbModel;
            this.geometry = new BBGeometry(materialName, bbModel);
        }

        @Override
        @Nullable
        public Boolean ambientOcclusion() {
            return false;
        }

        @Override
        public UnbakedModel.@Nullable GuiLight guiLight() {
            return UnbakedModel.GuiLight.SIDE;
        }

        @Override
        @Nullable
        public ItemTransforms transforms() {
            return ItemTransforms.NO_TRANSFORMS;
        }

        @Override
        public TextureSlots.Data textureSlots() {
            // Used for particle texture - return dirt as fallback
            return new TextureSlots.Data.Builder()
                    .addTexture("particle", new Material(
                            ModelManager.BLOCK_OR_ITEM,
                            Identifier.fromNamespaceAndPath("minecraft", "block/dirt")))
                    .build();
        }

        @Override
        @Nullable
        public UnbakedGeometry geometry() {
            return geometry;
        }

        @Override
        @Nullable
        public Identifier parent() {
            return null;
        }

        @Override
        public void fillAdditionalProperties(ContextMap.Builder propertiesBuilder) {
            // No additional properties needed
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // No dependencies needed - geometry is baked from BBModel
        }
    }

    /**
     * The unbaked geometry that handles baking the BBModel into a QuadCollection
     */
    public static class BBGeometry implements UnbakedGeometry {
        private final String materialName;
        private final BBModel bbModel;
        private final BlockbenchBakery bakery = new BlockbenchBakery();

        public BBGeometry(String materialName, BBModel bbModel) {
            this.materialName = materialName;
            this.bbModel = bbModel;
        }

        /**
         * Bakes the BBModel into a QuadCollection
         */
        @Override
        public QuadCollection bake(TextureSlots textureSlots, ModelBaker baker, 
                ModelState modelState, ModelDebugName modelDebugName) {
            // A decoref with no cached model bakes to an empty collection instead of throwing.
            if (bbModel == null || bbModel.elements == null) {
                return QuadCollection.EMPTY;
            }

            // Look up material name from config if decoref was used
            String textureToUse = materialName;
            // Texture lookup uses the config's material name when the key is a configured decoref;
            // otherwise the key itself names the texture.
            if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
                JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
                textureToUse = entry.material;
            }
            
            // Build BlockbenchSetting with scale and transparency
            float scale = 1.0f;
            boolean hasTransparency = false;
            if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
                JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
                // A zero or negative configured scale keeps the default of 1.
                if (entry.scale > 0) scale = entry.scale;
                hasTransparency = entry.transparency;
            }
            
            BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
                    Identifier.fromNamespaceAndPath("decocraft_nature", materialName),
                    scale,   // scale from config or default
                    false,
                    false,
                    textureToUse != null ? textureToUse : materialName,  // material name from config
                    hasTransparency  // transparency from config
            );

            // Get sprite for the material
            Identifier textureId = Identifier.fromNamespaceAndPath(
                    "decocraft_nature", "block/" + (textureToUse != null ? textureToUse : materialName));
            Material mat = new Material(
                    ModelManager.BLOCK_OR_ITEM, textureId);
            // The sprite is always under block/<name> in this namespace; every quad of the model
            // uses this one sprite.
            TextureAtlasSprite sprite = baker.sprites().get(mat, modelDebugName);

            // Build quads using QuadCollection.Builder
            QuadCollection.Builder quadBuilder = new QuadCollection.Builder();

            // Find root_node locator for centering
            BBModelParts.Locator rootNode = null;
            for (BBModelParts.ElementBase elementBase : bbModel.elements) {
                if (elementBase instanceof BBModelParts.Locator locator) {
                    // The first root_node found is used; its position recenters the geometry.
                    if (locator.name != null && locator.name.toLowerCase().equals("root_node")) {
                        rootNode = locator;
                        break;
                    }
                }
            }

            // Iterate through elements
            for (BBModelParts.ElementBase elementBase : bbModel.elements) {
                if (elementBase instanceof BBModelParts.Element element) {
                    if (element.faces == null)
                        continue;

                    for (Direction direction : element.faces.keySet()) {
                        BBModelParts.Face face = element.faces.get(direction);
                        // Faces with a negative texture index or no UV are skipped, and with no
                        // sprite nothing is baked.
                        if (face.texture < 0 || face.uv == null || sprite == null) {
                            continue;
                        }
                        // Bake the quad using the bakery
                        BakedQuad quad = bakery.bakeQuad(
                                element, settings, rootNode, face.uv, bbModel.resolution,
                                sprite, direction, modelState != null ? new Matrix4f(modelState.transformation().getMatrix()) : new Matrix4f());
                        if (quad != null) {
                            // All faces are added unculled, so neighbouring blocks never hide
                            // them.
                            quadBuilder.addUnculledFace(quad);
                        }
                    }
                }
            }

            return quadBuilder.build();
        }
    }
}
