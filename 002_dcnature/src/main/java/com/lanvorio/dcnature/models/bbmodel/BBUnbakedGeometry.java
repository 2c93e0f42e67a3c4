package com.lanvorio.dcnature.models.bbmodel;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10419;
import net.minecraft.class_1058;
import net.minecraft.class_10813;
import net.minecraft.class_10817;
import net.minecraft.class_10820;
import net.minecraft.class_1092;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3665;
import net.minecraft.class_4590;
import net.minecraft.class_4730;
import net.minecraft.class_777;
import net.minecraft.class_7775;

import org.joml.Matrix4f;

/**
 * Custom unbaked geometry for blockbench models that bakes cube geometry
 */
@Environment(EnvType.CLIENT)
public class BBUnbakedGeometry implements class_10820 {

    /**
     * Used both as the key into ModuleBlocks.MAT_TO_ENTRY and as the path of the setting id, so it
     * has to be a valid resource path.
     */
    private final String materialName;
    private final BBModel bbModel;

    public BBUnbakedGeometry(String materialName, BBModel bbModel) {
        this.materialName = materialName;
        this.bbModel = bbModel;
    }

    @Override
    public class_10817 bake(class_10419 textureSlots, class_7775 modelBaker, class_3665 modelState, class_10813 modelDebugName) {
        // Determine which texture to use (the entry's material overrides the material name)
        String textureToUse = materialName;
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry e = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            if (e.material != null) {
                textureToUse = e.material;
            }
        }

        // Determine scale from Entry
        float scale = 1.0f;
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry e = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            // A scale of zero or less counts as unset and leaves the default of 1.
            if (e.scale > 0) {
                scale = e.scale;
            }
        }

        // Build texture path
        String texturePath = textureToUse;
        // A name without a namespace is placed under decocraft_nature:block/, so "oak" becomes
        // "decocraft_nature:block/oak"; a name that already has a namespace goes in that
        // namespace's block folder.
        if (texturePath != null && !texturePath.contains(":")) {
            texturePath = "decocraft_nature:block/" + texturePath;
        } else if (texturePath == null) {
            texturePath = "decocraft_nature:block/missingno";
        } else {
            texturePath = texturePath.replaceFirst(":", ":block/");
        }

        // Get sprite for texture
        class_2960 textureId = class_2960.method_60654(texturePath);
        class_4730 textureSlot = new class_4730(class_1092.field_64468, textureId);
        class_1058 sprite = modelBaker.method_65732().method_65739(textureSlot, modelDebugName);
        
        // If that fails, try with just the texture name (without namespace)
        if (sprite == null && textureToUse != null && !textureToUse.contains("/")) {
            textureSlot = new class_4730(class_1092.field_64468, 
                class_2960.method_60655("decocraft_nature", "block/" + textureToUse));
            sprite = modelBaker.method_65732().method_65739(textureSlot, modelDebugName);
        }
        
        // Final fallback to missingno
        if (sprite == null) {
            textureSlot = new class_4730(class_1092.field_64468, 
                class_2960.method_60655("minecraft", "missingno"));
            sprite = modelBaker.method_65732().method_65739(textureSlot, modelDebugName);
        }

        // Create BlockbenchSetting to hold material-specific settings
        BlockbenchLoader.BlockbenchSetting setting = new BlockbenchLoader.BlockbenchSetting(
            class_2960.method_60655("decocraft_nature", materialName), 
            scale, 
            false,
            texturePath
        );

        // Find root node locator
        BBModelParts.Locator rootNode = null;
        for (BBModelParts.ElementBase e : bbModel.elements) {
            // The match ignores case, so "Root_Node" is also accepted; only the first match is
            // used, and a locator with a null name would throw here.
            if (e instanceof BBModelParts.Locator loc && Objects.equals(loc.name.toLowerCase(), "root_node")) {
                rootNode = loc;
                break;
            }
        }

        // Build transform matrix from model state if available
        Matrix4f transformMatrix = new Matrix4f().identity();
        // Without a model state transformation, the quads are baked with the identity matrix.
        if (modelState != null && modelState.method_3509() != null) {
            class_4590 transformation = modelState.method_3509();
            transformMatrix = new Matrix4f(transformation.method_22936());
        }

        // Create baker
        BlockbenchBakery bakery = new BlockbenchBakery();

        // All baked quads go into the unculled list; the per-direction lists stay empty
        List<class_777> allQuads = new ArrayList<>();
        // Filled for every direction so that get(d) below never returns null, even though nothing
        // is ever added to these lists.
        Map<class_2350, List<class_777>> culledQuads = new EnumMap<>(class_2350.class);
        for (class_2350 d : class_2350.values()) {
            culledQuads.put(d, new ArrayList<>());
        }

        // Bake all elements
        for (BBModelParts.ElementBase e : bbModel.elements) {
            // Only cube elements are baked (locators are skipped)
            if (!(e instanceof BBModelParts.Element element)) {
                continue;
            }
            
            if (element.faces == null) {
                continue;
            }

            // Bake each face
            for (Map.Entry<class_2350, BBModelParts.Face> faceEntry : element.faces.entrySet()) {
                class_2350 direction = faceEntry.getKey();
                BBModelParts.Face blockbenchFace = faceEntry.getValue();
                
                if (blockbenchFace.uv == null) {
                    continue; // Skip faces without UV
                }
                
                class_777 quad = bakery.bakeQuad(
                    element, 
                    setting, 
                    rootNode,
                    blockbenchFace.uv, 
                    bbModel.resolution, 
                    sprite,
                            direction, 
                    transformMatrix
                );
                
                // Quads that bakeQuad rejects are dropped without any notice.
                if (quad != null) {
                    allQuads.add(quad);
                }
            }
        }

        // Build the baked model with all quads
        class_10817.class_10818 builder = new class_10817.class_10818();
        for (class_777 quad : allQuads) {
            builder.method_68051(quad);
        }
        
        // Add culled quads to builder
        for (class_2350 d : class_2350.values()) {
            for (class_777 quad : culledQuads.get(d)) {
                builder.method_68053(d, quad);
            }
        }

        return builder.method_68050();
    }
}
