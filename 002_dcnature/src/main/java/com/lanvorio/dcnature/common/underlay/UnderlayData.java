package com.lanvorio.dcnature.common.underlay;

import net.minecraft.class_2350;
import net.minecraft.class_2487;

/**
 * Data class representing underlay information for a single position.
 * Stored in UnderlayManager.
 * 
 * Contains:
 * - modelId: The model identifier
 * - materialId: The material variant name
 * - facing: The direction the underlay faces (for rotation)
 */
public class UnderlayData {
    
    /** Empty underlay instance */
    public static final UnderlayData NONE = new UnderlayData("", "", class_2350.field_11036);
    
    private final String modelId;
    private final String materialId;
    private final class_2350 facing;
    
    public UnderlayData(String modelId, String materialId, class_2350 facing) {
        // Nulls are replaced here, so the getters never return null and isValid can call isEmpty.
        this.modelId = modelId != null ? modelId : "";
        this.materialId = materialId != null ? materialId : "";
        this.facing = facing != null ? facing : class_2350.field_11036;
    }
    
    public String getModelId() {
        return modelId;
    }
    
    public String getMaterialId() {
        return materialId;
    }
    
    public class_2350 getFacing() {
        return facing;
    }
    
    /**
     * Check if this is a valid underlay (non-empty)
     */
    public boolean isValid() {
        // NONE reports false here. Both ids are needed for a valid underlay.
        return !modelId.isEmpty() && !materialId.isEmpty();
    }
    
    /**
     * Save this underlay data to NBT
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("modelId", modelId);
        nbt.method_10582("materialId", materialId);
        nbt.method_10582("facing", facing.method_10151());
        return nbt;
    }
    
    /**
     * Load underlay data from NBT
     */
    public static UnderlayData fromNbt(class_2487 nbt) {
        if (nbt == null) {
            return NONE;
        }
        
        // A missing key, an unknown name, a null result or any exception from method_10168 all
        // fall back to field_11036.
        String facingName = nbt.method_10558("facing").orElse("");
        class_2350 facing = class_2350.field_11036; // Default UP
        try {
            facing = class_2350.method_10168(facingName);
            if (facing == null) {
                facing = class_2350.field_11036;
            }
        } catch (Exception e) {
            facing = class_2350.field_11036;
        }
        
        // Missing ids load as empty strings, giving an instance that isValid rejects.
        return new UnderlayData(
            nbt.method_10558("modelId").orElse(""),
            nbt.method_10558("materialId").orElse(""),
            facing
        );
    }
}
