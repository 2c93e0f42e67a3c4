/*
 * Defines a block that carries a GrowableTileEntity and accepts bonemeal. The static
 * GrowableTileEntity.tick is wired in as the ticker, and the bonemeal checks and the growth itself
 * are handed to that entity, which holds the growth counter and places the grown structure.
 */
package com.lanvorio.decocraft_nature.common.blocks;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.tileentities.GrowableTileEntity;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import net.minecraft.class_1752;
import net.minecraft.class_1937;
import net.minecraft.class_2256;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4538;
import net.minecraft.class_5558;
import net.minecraft.class_5819;

/**
 * Growable block that uses a tile entity to grow over time into a random multi-block structure
 */
public class GrowableBlock extends DecocraftBlock implements class_2256 {

    public GrowableBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new GrowableTileEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // The lambda casts to GrowableTileEntity, which matches the entity that method_10123
        // creates for this block.
        return checkType(type, ModuleTileEntities.GROWABLE, 
            (world1, pos, state1, blockEntity) -> GrowableTileEntity.tick(world1, pos, state1, (GrowableTileEntity) blockEntity));
    }

    /**
     * Always reports the block as a bonemeal target, on client and server alike; whether growth
     * can happen is decided in method_9650.
     */
    @Override
    public boolean method_9651(class_4538 world, class_2338 pos, class_2680 state, boolean isClient) {
        return true;
    }

    @Override
    public boolean method_9650(class_1937 world, class_5819 random, class_2338 pos, class_2680 state) {
        // Bonemeal succeeds only while the block entity is a GrowableTileEntity that is not yet
        // fully grown; any other entity, or none, gives false.
        class_2586 be = world.method_8321(pos);
        if (be instanceof GrowableTileEntity) {
            return !((GrowableTileEntity) be).isFullyGrown();
        }
        return false;
    }

    @Override
    public void method_9652(class_3218 world, class_5819 random, class_2338 pos, class_2680 state) {
        class_2586 be = world.method_8321(pos);
        if (be instanceof GrowableTileEntity) {
            GrowableTileEntity growableEntity = (GrowableTileEntity) be;
            // applyBonemeal itself returns early when there is no clearance above, yet the 15
            // particles below are still spawned in that case.
            growableEntity.applyBonemeal(random);
            // Spawn bonemeal particles
            class_1752.method_7721(world, pos, 15);
        }
    }
}
