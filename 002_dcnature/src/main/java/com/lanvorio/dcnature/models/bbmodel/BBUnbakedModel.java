package com.lanvorio.dcnature.models.bbmodel;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10419;
import net.minecraft.class_10820;
import net.minecraft.class_1092;
import net.minecraft.class_1100;
import net.minecraft.class_2960;
import net.minecraft.class_4730;
import net.minecraft.class_809;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as a link between the BBModel and the real unbaked geometry. Basically just returns a class_10820.
 */
@Environment(EnvType.CLIENT)
public class BBUnbakedModel implements class_1100 {

    private final String materialName;
    private final BBModel bbModel;
    private final BBUnbakedGeometry geometry;

    /**
     * The geometry is built once here, but the texture lookups read MAT_TO_ENTRY at bake time, so
     * they see the entries as they are then.
     */
    public BBUnbakedModel(String materialName, BBModel bbModel) {
        this.materialName = materialName;
        this.bbModel = bbModel;
        this.geometry = new BBUnbakedGeometry(materialName, bbModel);
    }

    @Nullable
    @Override
    public class_10820 comp_3739() { // geometry
        return geometry;
    }

    /**
     * This has to resolve the texture the same way BBUnbakedGeometry.bake does; otherwise the
     * particle sprite will not match the baked faces.
     */
    @Override
    public class_10419.class_10420 comp_3743() { // textures

        // Determine which texture to use (the entry's material overrides the material name)
        String textureToUse = materialName;
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry e = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            if (e.material != null) {
                textureToUse = e.material;
            }
        }

        // Convert material name to resource location
        String texturePath = textureToUse;
        if (texturePath != null && !texturePath.contains(":")) {
            texturePath = "decocraft_nature:block/" + texturePath;
        } else if (texturePath == null) {
            texturePath = "decocraft_nature:block/missingno";
        } else {
            texturePath = texturePath.replaceFirst(":", ":block/");
        }
        
        class_2960 textureId = class_2960.method_60654(texturePath);
        class_4730 particleMaterial = new class_4730(class_1092.field_64468, textureId);

        // Return texture slots
        return new class_10419.class_10420.class_10421()
                .method_65548("particle", particleMaterial)
                .method_65547();
    }

    @Override
    public class_809 comp_3742() { // transforms
        return class_809.field_4301; // No transformations
    }

    @Override
    public class_1100.class_4751 comp_3740() { // gui light
        return class_1100.class_4751.field_21859;
    }

    /**
     * Always false for these models.
     */
    @Override
    public Boolean comp_3741() {
        return false;
    }

    /**
     * Gets the material name associated with this model.
     */
    public String getMaterialName() {
        return materialName;
    }

    /**
     * Gets the underlying BBModel object.
     */
    public BBModel getBBModel() {
        return bbModel;
    }
}
