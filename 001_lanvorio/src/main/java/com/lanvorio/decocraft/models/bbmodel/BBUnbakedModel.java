/*
 * Bakes one Blockbench model into a BlockbenchModel for a given material name. The name is first
 * looked up in ModuleBlocks.MAT_TO_ENTRY, which can replace the texture and supply a scale. The
 * texture path, scale and a decocraft_nature location built from the material name go into a
 * BlockbenchSetting. A sprite-lookup function is handed to the model along with them; it tries
 * several block-atlas locations in turn and falls back to minecraft:missingno.
 */
package com.lanvorio.decocraft.models.bbmodel;

import com.lanvorio.decocraft.common.JsonContainer;
import com.lanvorio.decocraft.common.ModuleBlocks;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.jetbrains.annotations.Nullable;

public class BBUnbakedModel implements UnbakedModel {

    private final String materialName;
    private final BBModel bbModel;

    public BBUnbakedModel(String materialName, BBModel bbModel) {
        this.materialName = materialName;
        this.bbModel = bbModel;
    }

    @Override
    public Collection<ResourceLocation> getDependencies() {
        // No dependencies are reported, so the model loader has no other models to load or resolve
        // for this one; baking uses only the stored bbModel.
        return Collections.emptySet();
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter) {
        // No parents to resolve
    }

    @Nullable
    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState rotationContainer) {
        // Defaults to the material name itself. It is replaced only when the map has an entry, and
        // that entry's material may be null, which the null check further down turns into
        // decocraft_nature:missingno.
        String textureToUse = materialName;
        
        // Check if this material is in the Map of Wrapped Objects
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            textureToUse = entry.material;
        }
        
        String finalTexture = textureToUse; // effectively final for lambda
        
        // Create a sprite getter that uses sprites from block atlas using spriteGetter function
        Function<ResourceLocation, TextureAtlasSprite> spriteLookup = id -> {
            // Candidates are tried in a fixed order, and a null sprite moves on to the next one.
            // For id decocraft_nature:wood/oak, it tries decocraft_nature:block/wood/oak, then
            // decocraft_nature:wood/oak, then skips the third try because the namespace already
            // matches, then decocraft_nature:block/oak, and finally minecraft:missingno.
            try {
                // First try the requested ID with the block prefix
                Material material = new Material(InventoryMenu.BLOCK_ATLAS, 
                        ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
                TextureAtlasSprite sprite = spriteGetter.apply(material);
                
                if (sprite != null) {
                    return sprite;
                }
                
                // If using the block prefix fails, try without it
                material = new Material(InventoryMenu.BLOCK_ATLAS, id);
                sprite = spriteGetter.apply(material);
                
                if (sprite != null) {
                    return sprite;
                }
                
                // If both fail, try with the mod's namespace if not already using it
                if (!id.getNamespace().equals("decocraft_nature")) {
                    material = new Material(InventoryMenu.BLOCK_ATLAS, 
                            ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/" + id.getPath()));
                    sprite = spriteGetter.apply(material);
                    
                    if (sprite != null) {
                        return sprite;
                    }
                }
                
                // Try with just the last part of the path if it contains a /
                if (id.getPath().contains("/")) {
                    // Keeps only the text after the last slash, so a/b/c becomes c. The result is
                    // always looked up under decocraft_nature, whatever the id's namespace.
                    String simplePath = id.getPath().substring(id.getPath().lastIndexOf("/") + 1);
                    material = new Material(InventoryMenu.BLOCK_ATLAS, 
                            ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/" + simplePath));
                    sprite = spriteGetter.apply(material);
                    
                    if (sprite != null) {
                        return sprite;
                    }
                }
                
                // If all attempts fail, return missing texture
                material = new Material(InventoryMenu.BLOCK_ATLAS, 
                        ResourceLocation.fromNamespaceAndPath("minecraft", "missingno"));
                return spriteGetter.apply(material);
            } catch (Exception e) {
                // Fallback to missing texture
                Material material = new Material(InventoryMenu.BLOCK_ATLAS, 
                        ResourceLocation.fromNamespaceAndPath("minecraft", "missingno"));
                return spriteGetter.apply(material);
            }
        };
        
        // Construct the proper texture path with namespace

        String texturePath = finalTexture;
        // A bare name gets the decocraft_nature namespace, so oak_leaves becomes
        // decocraft_nature:oak_leaves. A name that already has a colon, such as minecraft:stone,
        // is left unchanged.
        if (texturePath != null && !texturePath.contains(":")) {
            texturePath = "decocraft_nature:" + texturePath;
        } else if (texturePath == null) {
            texturePath = "decocraft_nature:missingno";
        }
        
        float scale = 1.0f; // Default full scale
        
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            // Only a positive entry scale is used. A zero or negative value keeps the default of
            // 1.0, so a missing scale in the data never collapses the geometry.
            if (entry.scale > 0.0f) {
                scale = entry.scale;
            }
        }
        
        // materialName becomes the path of a decocraft_nature location, so it has to be a valid
        // resource path here.
        BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
            ResourceLocation.fromNamespaceAndPath("decocraft_nature", materialName),
            scale,
            false,
            texturePath);

            // The model state is passed through unchanged, so any block-state rotation is applied
            // inside BlockbenchModel rather than here.
            return new BlockbenchModel(settings, bbModel, spriteLookup, rotationContainer);
    }
}
