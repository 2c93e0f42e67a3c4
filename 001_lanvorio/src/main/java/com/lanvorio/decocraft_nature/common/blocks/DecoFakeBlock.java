package com.lanvorio.decocraft_nature.common.blocks;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.properties.DecoProperty;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

public class DecoFakeBlock extends DecocraftBlock {

    public DecoFakeBlock(JsonContainer.Entry meta, BBModel model, ResourceKey<Block> blockKey) {
        super(meta, model, blockKey);

        // Each offset defaults to 2, read here as the centre of the offset range, meaning no
        // displacement.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
            .setValue(DecoProperty.OFFSET_X, 2)
            .setValue(DecoProperty.OFFSET_Y, 2)
            .setValue(DecoProperty.OFFSET_Z, 2));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Does not call super, so this block has only facing and the three offsets and none of the
        // parent's other properties.
        builder.add(BlockStateProperties.HORIZONTAL_FACING, DecoProperty.OFFSET_X, DecoProperty.OFFSET_Y, DecoProperty.OFFSET_Z);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Always placed centred; offsets are changed by the code that sets up the multi-block, not
        // at placement.
        return this.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, ctx.getHorizontalDirection().getOpposite())
            .setValue(DecoProperty.OFFSET_X, 2)
            .setValue(DecoProperty.OFFSET_Y, 2)
            .setValue(DecoProperty.OFFSET_Z, 2);
    }
}
