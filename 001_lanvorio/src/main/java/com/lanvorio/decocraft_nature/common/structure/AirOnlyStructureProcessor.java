package com.lanvorio.decocraft_nature.common.structure;

import com.mojang.serialization.Codec;

import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3491;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3828;
import net.minecraft.class_4538;

/**
 * Structure processor that only places blocks in air or replaces leaves
 * Used for growable blocks to prevent overwriting existing structures
 */
public class AirOnlyStructureProcessor extends class_3491 {
    
    /**
     * Single shared instance. The codec always decodes to it because the processor has no state.
     */
    public static final AirOnlyStructureProcessor INSTANCE = new AirOnlyStructureProcessor();
    public static final Codec<AirOnlyStructureProcessor> CODEC = Codec.unit(() -> INSTANCE);
    public static class_3828<AirOnlyStructureProcessor> TYPE;
    
    private AirOnlyStructureProcessor() {
        // Singleton pattern
    }
    
    /**
     * Returns the block info to place it, or null to drop that one block. Air and leaves at the
     * target are replaced. Any other existing block is kept.
     */
    @Override
    public class_3499.class_3501 method_15110(class_4538 world, class_2338 pos, class_2338 pivot,
                                              class_3499.class_3501 originalBlockInfo,
                                              class_3499.class_3501 currentBlockInfo,
                                              class_3492 data) {
        class_2338 targetPos = currentBlockInfo.comp_1341();
        class_2680 worldBlock = world.method_8320(targetPos);
        class_2680 structureBlock = currentBlockInfo.comp_1342();
        
        // If the world position is air, allow placement
        if (worldBlock.method_26215()) {
            return currentBlockInfo;
        }
        
        // If the target position currently has leaves, allow the structure to replace them
        if (isLeaves(worldBlock)) {
            // Structure leaves replace the leaves
            if (isLeaves(structureBlock)) {
                return currentBlockInfo;
            }
            // Otherwise still place the non-leaf structure block
            return currentBlockInfo;
        }
        
        // Otherwise, skip placement (don't overwrite existing solid blocks)
        return null;
    }
    
    private boolean isLeaves(class_2680 state) {
        // Blocks tagged as leaves or that are leaves blocks count as leaves
        return state.method_26164(class_3481.field_15503) || state.method_26204() instanceof class_2397;
    }
    
    @Override
    protected class_3828<?> method_16772() {
        // TYPE is null until Decofabric registers it, so this must not run before mod
        // initialization.
        return TYPE;
    }
}
