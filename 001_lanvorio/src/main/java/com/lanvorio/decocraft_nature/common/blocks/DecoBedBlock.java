package com.lanvorio.decocraft_nature.common.blocks;

import com.lanvorio.decocraft_nature.Decocraft;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.properties.DecoProperty;
import com.lanvorio.decocraft_nature.common.tileentities.DecocraftTileEntity;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class DecoBedBlock extends DecocraftBlock {

    public DecoBedBlock(JsonContainer.Entry meta, BBModel model, ResourceKey<Block> blockKey) {
        super(meta, model, blockKey);

        this.registerDefaultState(this.stateDefinition.any()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.OCCUPIED, false)
                .setValue(DecoProperty.BED, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.OCCUPIED);
        builder.add(DecoProperty.BED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState baseState = super.getStateForPlacement(ctx);
        if (baseState != null) {
            return baseState.setValue(DecoProperty.BED, 0);
        }
        return null;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Logs every click at info level on both sides.
        Decocraft.LOGGER.info("DecoBedBlock.useWithoutItem called! isClientSide={}", level.isClientSide());

        // The client stops here; sleeping, spawn points and explosions are decided on the server.
        if (level.isClientSide()) {
            return InteractionResult.CONSUME;
        }

        // Run on_use script if present
        if (meta.script != null && meta.script.on_use != null) {
            // The script runs before the sleep checks, so it still fires when the dimension makes
            // the bed explode.
            DecocraftBlock.script(level, pos, state, meta.script.on_use);
        }

        // Check if the dimension allows sleeping
        BedRule bedRule = level.environmentAttributes().getValue(EnvironmentAttributes.BED_RULE, pos);

        Decocraft.LOGGER.info("BedRule: explodes={}, canSleep={}", bedRule.explodes(), bedRule.canSleep(level));

        // If bed rule explodes, explode and remove block - don't save spawn point
        if (bedRule.explodes()) {
            level.removeBlock(pos, false);
            // Power 5 centred on the block, with fire, breaking blocks.
            level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5.0F, true, Level.ExplosionInteraction.BLOCK);
            return InteractionResult.SUCCESS;
        }

        // If we can't sleep, set spawn point instead
        if (player instanceof ServerPlayer serverPlayer && !bedRule.canSleep(level)) {
            Decocraft.setDecoBedSpawnPoint(serverPlayer.getUUID(), pos);
            serverPlayer.sendSystemMessage(Component.translatable("message.decocraft.bed.spawn_set"));
            return InteractionResult.SUCCESS;
        }

        Decocraft.LOGGER.info("Attempting to start sleep in bed at {}", pos);

        // Try to start sleeping - this returns Either<BedSleepingProblem, Unit>
        var result = player.startSleepInBed(pos);

        Decocraft.LOGGER.info("Sleep result: left={}, right={}", result.left().orElse(null), result.right().orElse(null));

        // Handle any problem (like "not night time")
        if (result.left().isPresent()) {
            // A failed sleep, such as during daytime, shows the reason above the hotbar and sets
            // no spawn point.
            var problem = result.left().get();
            Decocraft.LOGGER.info("Sleep problem: {}", problem);
            player.displayClientMessage(problem.message(), true);
        } else if (player instanceof ServerPlayer serverPlayerInBed) {
            // The spawn point is recorded only after sleep starts successfully.
            Decocraft.setDecoBedSpawnPoint(serverPlayerInBed.getUUID(), pos);
        }

        return InteractionResult.SUCCESS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only create a block entity if the bed has scripts (trigger or on_use)
        if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null)) {
            return new DecocraftTileEntity(ModuleTileEntities.DECOCRAFT.get(), pos, state);
        }
        return null;
    }

    @Override
    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
            DecocraftBlock.script(level, pos, state, meta.script.tool_modelswitch);
        }
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Bed is 9/16 (0.5625) blocks tall - lower than standard block
        return Shapes.box(0, 0, 0, 1, 9.0/16.0, 1);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Bed is 9/16 (0.5625) blocks tall - lower than standard block
        return Shapes.box(0, 0, 0, 1, 9.0/16.0, 1);
    }

    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        // Together with full shade brightness and an empty occlusion shape, the bed never darkens
        // or hides neighbouring blocks.
        return false;
    }

    @Override
    public float getShadeBrightness(BlockState state, BlockGetter world, BlockPos pos) {
        return 1.0F;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.empty();
    }

    // --- Bed interface methods (like vanilla BedBlock) ---

    public boolean isBed(BlockState state, BlockGetter world, BlockPos pos, LivingEntity entity) {
        return true;
    }

    public Direction getBedDirection(BlockState state, LevelReader world, BlockPos pos) {
        // Beds face the player at placement; this returns the opposite of facing so the head
        // points away from the player.
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
    }

    public Optional<ServerPlayer.RespawnPosAngle> getRespawnPosition(BlockState state, EntityType<?> type, LevelReader levelReader, BlockPos pos, float yRot) {
        if (levelReader instanceof Level level) {
            Direction facing = getBedDirection(state, level, pos);
            BlockPos.MutableBlockPos mutablePos = pos.mutable();

            // Try to find a safe position around the bed
            for (int i = 0; i < 4; i++) {
                Direction checkDir = Direction.from2DDataValue((facing.get2DDataValue() + i) % 4);
                mutablePos.set(pos).move(checkDir);

                // A spot needs two air blocks for the player's height.
                if (level.getBlockState(mutablePos).isAir() && level.getBlockState(mutablePos.above()).isAir()) {
                    Vec3 result = new Vec3(mutablePos.getX() + 0.5, mutablePos.getY(), mutablePos.getZ() + 0.5);
                    return Optional.of(ServerPlayer.RespawnPosAngle.of(result, pos, yRot));
                }
            }

            // Fallback to top of bed
            Vec3 fallback = new Vec3(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5);
            return Optional.of(ServerPlayer.RespawnPosAngle.of(fallback, pos, yRot));
        }
        // Readers that are not a full Level give no respawn position.
        return Optional.empty();
    }
}
