package com.lanvorio.decocraft_nature.models.bbmodel;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1100;
import net.minecraft.class_1723;
import net.minecraft.class_2960;
import net.minecraft.class_3665;
import net.minecraft.class_4730;
import net.minecraft.class_7775;

import org.jetbrains.annotations.Nullable;

/**
 * Unbaked model for one Blockbench model; it has no parent or child models, so dependency lookups
 * return nothing.
 */
public class BBUnbakedModel implements class_1100 {
    private final String materialName;
    private final BBModel bbModel;

    public BBUnbakedModel(String materialName, BBModel bbModel) {
        this.materialName = materialName;
        this.bbModel = bbModel;
    }

    @Override
    public Collection<class_2960> method_4755() {
        return Collections.emptySet();
    }

    @Override
    public void method_45785(Function<class_2960, class_1100> modelLoader) {
        // No child models to load
    }

    @Nullable
    @Override
    public class_1087 method_4753(class_7775 baker, Function<class_4730, class_1058> textureGetter, 
            class_3665 rotationContainer, class_2960 modelId) {
        
        // Get the material name for texture lookup
        String textureToUse = materialName;
        
        // If this material is mapped to an entry, use that entry's material for the texture
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            // The entry's material replaces the block's own name, so several blocks can share one
            // texture.
            textureToUse = entry.material;
            
            // Debug print
            if (materialName.contains("lounge_chair")) {
                System.out.println("BBUnbakedModel: Using material texture: " + textureToUse + " for block ID: " + materialName);
            }
        }
        
        final String finalTexture = textureToUse;
        
        // Try multiple texture resolution approaches
        Function<class_2960, class_1058> spriteGetter = id -> {
            try {
                if (id.toString().contains("lounge_chair")) {
                    System.out.println("BBUnbakedModel: Attempting to resolve texture: " + id);
                }
                
                // First try with block/ directory
                class_4730 spriteId = new class_4730(class_1723.field_21668, 
                    new class_2960(id.method_12836(), "block/" + id.method_12832()));
                class_1058 sprite = textureGetter.apply(spriteId);
                
                // A null sprite means this candidate did not resolve, so the next candidate is
                // tried.
                if (sprite != null) return sprite;
                
                // If that fails, try the id as given
                spriteId = new class_4730(class_1723.field_21668, id);
                sprite = textureGetter.apply(spriteId);
                
                if (sprite != null) return sprite;
                
                // Try with decocraft_nature namespace if not already using it
                if (!id.method_12836().equals("decocraft_nature")) {
                    spriteId = new class_4730(class_1723.field_21668, 
                        new class_2960("decocraft_nature", "block/" + id.method_12832()));
                    sprite = textureGetter.apply(spriteId);
                    if (sprite != null) return sprite;
                }
                
                // Try with just the last part of the path (material name)
                if (id.method_12832().contains("/")) {
                    // For example, "decocraft_nature:wood/oak" becomes "oak", which is then looked
                    // up as "decocraft_nature:block/oak".
                    String simplePath = id.method_12832().substring(id.method_12832().lastIndexOf("/") + 1);
                    spriteId = new class_4730(class_1723.field_21668, 
                        new class_2960("decocraft_nature", "block/" + simplePath));
                    sprite = textureGetter.apply(spriteId);
                    if (sprite != null) return sprite;
                }
                
                // If nothing works, return the missing texture
                spriteId = new class_4730(class_1723.field_21668, 
                    new class_2960("minecraft", "missingno"));
                return textureGetter.apply(spriteId);
            } catch (Exception e) {
                // Return missing texture as fallback
                class_4730 spriteId = new class_4730(class_1723.field_21668, 
                    new class_2960("minecraft", "missingno"));
                return textureGetter.apply(spriteId);
            }
        };
        
        // Check if texture string already has namespace, if not, add default
        String texturePath = finalTexture;
        // A bare name gets this mod's namespace, so "oak" becomes "decocraft_nature:oak"; a name
        // that already has a namespace is kept as it is.
        if (!texturePath.contains(":")) {
            texturePath = "decocraft_nature:" + texturePath;
        }
        
        // Check if we have an entry for this material to get the scale
        float scale = 1.0f;
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            // A scale of zero or below is ignored and 1.0 is kept, so a missing or bad scale in
            // the entry cannot shrink or flip the model.
            if (entry.scale > 0) {
                scale = entry.scale;
            }
        }
        
        // The block id uses the original material name, not the texture name swapped in from the
        // entry.
        BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
            new class_2960("decocraft_nature", materialName),
            scale,
            false,  // isInventory
            texturePath);
            
        // Create the model directly here
        return new BlockbenchModel(settings, bbModel, spriteGetter, rotationContainer);
    }
}
