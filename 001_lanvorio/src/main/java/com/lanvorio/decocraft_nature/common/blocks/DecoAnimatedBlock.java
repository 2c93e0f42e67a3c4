package com.lanvorio.decocraft_nature.common.blocks;

import com.mojang.serialization.MapCodec;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class DecoAnimatedBlock extends Block implements EntityBlock {
    /**
     * The block is built only from JSON metadata and a model, which a codec cannot supply, so
     * decoding always fails.
     */
    public static final MapCodec<DecoAnimatedBlock> CODEC = MapCodec.unit(() -> {
        throw new UnsupportedOperationException("DecoAnimatedBlock cannot be created from codec");
    });

    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    public final JsonContainer.Entry meta;
    public final BBModel model;

    public DecoAnimatedBlock(JsonContainer.Entry meta, BBModel model, ResourceKey<Block> blockKey) {
        super(getProperties(meta, blockKey));

        this.meta = meta;
        this.model = model;
        this.registerDefaultState(this.stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    /**
     * Passable blocks get no collision; solid ones keep collision but do not hide neighbouring
     * faces.
     */
    private static Properties getProperties(JsonContainer.Entry meta, ResourceKey<Block> blockKey) {
        Properties settings = Properties.of().mapColor(MapColor.STONE).setId(blockKey);
        if (meta.passable) {
            settings = settings.noCollision();
        } else {
            settings = settings.noOcclusion();
        }
        // Light level is constant for all states; a value of 0 or less leaves the default (no
        // light).
        if (meta.lighting > 0) {
            settings = settings.lightLevel(state -> meta.lighting);
        }
        return settings;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The block faces back toward the placing player, e.g. a player looking north places it
        // facing south.
        return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AnimatedTileEntity(ModuleTileEntities.ANIMATED_TE.get(), pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The vanilla model renderer draws nothing; the block entity renderer draws the animated
        // model.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Shift + right click triggers shift_on_use script
        if (player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
            DecocraftBlock.script(level, pos, state, meta.script.shift_on_use);
            return InteractionResult.SUCCESS;
        }

        // Regular click on a linked block triggers the on_use script
        if (!player.isCrouching() && meta.script != null && meta.script.on_use != null && meta.script.on_use.link != null) {
            DecocraftBlock.script(level, pos, state, meta.script.on_use);
            return InteractionResult.SUCCESS;
        }

        // Otherwise with an on_use script: cycle animation on the server
        if (meta.script != null && meta.script.on_use != null) {
            // The animation state changes only on the server; the client just reports success so
            // the hand swings.
            if (!level.isClientSide()) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity instanceof AnimatedTileEntity animatedTileEntity) {
                    animatedTileEntity.cycleAnimation();
                }
            }
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only register ticker on client
        return level.isClientSide() ? checkType(type, ModuleTileEntities.ANIMATED_TE.get(), (lvl, pos, st, te) -> te.tick()) : null;
    }

    private static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> checkType(
            BlockEntityType<A> givenType, BlockEntityType<E> expectedType, BlockEntityTicker<E> ticker) {
        // Returns null for any other block entity type, so the lambda's cast to the tile entity is
        // only reached for matching types.
        return expectedType == givenType ? (BlockEntityTicker<A>) ticker : null;
    }

    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
            DecocraftBlock.script(level, pos, state, meta.script.tool_modelswitch);
        }
    }
}
