/*
 * Defines a decorative block whose behaviour comes from a JsonContainer.Entry and a BBModel. Block
 * properties are derived from the entry's flags before the superclass constructor runs. Hit boxes
 * are parsed lazily and stored in a static cache shared by every instance, and getShape picks one
 * per facing direction. Use, sneak-use, placement and tool model switches run scripted actions
 * through script, which can swap the block for a linked one while carrying its storage contents
 * across. A block entity and ticker exist only when the script defines trigger, on_use or
 * particles.
 */
package com.lanvorio.decocraft_nature.common.blocks;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.ModuleSounds;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.decocraft_nature.common.tileentities.DecocraftTileEntity;
import com.lanvorio.decocraft_nature.models.bbmodel.BBHitBox;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class DecocraftBlock extends Block implements EntityBlock {
    /**
     * Shared by all DecocraftBlock instances and keyed by model, scale and shape name, so blocks
     * with the same combination parse their hit boxes only once.
     */
    private static final Map<String, VoxelShape[]> CACHE_HIT_BOXES = Collections.synchronizedMap(new HashMap<>());

    public final JsonContainer.Entry meta;
    public final BBModel model;

    /**
     * Filled on the first getShape call and kept per instance; getShape reads index 0 as north, 1
     * as south, 2 as east and 3 as west.
     */
    private VoxelShape[] shape;

    public DecocraftBlock(JsonContainer.Entry meta, BBModel model, ResourceKey<Block> blockKey) {
        super(getProperties(meta, blockKey));
        this.meta = meta;
        this.model = model;
        // Block's constructor has already called createBlockStateDefinition, so HORIZONTAL_FACING
        // exists here; new states default to facing north.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    /**
     * Static because it must run before super, when no instance fields exist yet.
     */
    private static BlockBehaviour.Properties getProperties(JsonContainer.Entry meta, ResourceKey<Block> blockKey) {
        BlockBehaviour.Properties settings = BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .setId(blockKey);

        if (meta.passable) {
            settings = settings.noCollision();
        }

        // Occlusion is disabled for every block regardless of the flags, which matches the empty
        // occlusion shape returned below.
        settings = settings.noOcclusion();

        if (meta.lighting > 0) {
            // The lambda ignores the state, so the light is constant; for example, lighting 12
            // emits level 12 in every facing.
            settings = settings.lightLevel(state -> meta.lighting);
        }

        if (meta.transparency) {
            settings = settings.isRedstoneConductor((state, world, pos) -> false)
                    .isSuffocating((state, world, pos) -> false)
                    .isViewBlocking((state, world, pos) -> false);
        }

        return settings;
    }

    /**
     * Runs the parts of an action in a fixed order: link, then sound on the server only, then
     * animations, then storage when it holds exactly two ints. A null action does nothing, so
     * callers such as onPlace can pass script.added unchecked. Because link runs first, the later
     * steps still receive the old blockState after the block has been replaced.
     */
    public static void script(Level level, BlockPos blockPos, BlockState blockState, JsonContainer.Action action) {
        if (action != null) {
            if (action.link != null) {
                scriptLink(level, blockPos, blockState, action.link);
            }

            // On the server, playSound with a null player reaches every nearby player, so one
            // server call is enough.
            if (action.sound != null && !level.isClientSide()) {
                scriptSound(level, blockPos, blockState, action.sound);
            }

            if (action.animations != null) {
                scriptAnimations(level, blockPos, blockState, action.animations);
            }

            if (action.storage != null && action.storage.length == 2) {
                scriptStorage(level, blockPos, blockState, action.storage);
            }
        }
    }

    public static void scriptStorage(Level level, BlockPos blockPos, BlockState blockState, int[] storage) {
    }

    /**
     * Replaces the block at the position with the DECOBLOCKS entry named by link, keeping the
     * facing and moving any storage items into the new block.
     */
    public static void scriptLink(Level level, BlockPos blockPos, BlockState blockState, String link) {
        if (link == null || link.isEmpty()) return;

        Block targetBlock = ModuleBlocks.DECOBLOCKS.get(link);

        if (targetBlock != null) {
            // Save the old storage contents so they survive the block swap
            NonNullList<ItemStack> savedItems = null;
            int savedWidth = 3;
            int savedHeight = 6;
            if (!level.isClientSide()) {
                BlockEntity blockEntity = level.getBlockEntity(blockPos);
                if (blockEntity instanceof DecoStorageTileEntity oldStorage) {
                    savedItems = NonNullList.withSize(oldStorage.getContainerSize(), ItemStack.EMPTY);
                    for (int i = 0; i < oldStorage.getContainerSize(); i++) {
                        // Copies are taken because setBlock discards the old entity together with
                        // its stacks.
                        savedItems.set(i, oldStorage.getItem(i).copy());
                    }
                    savedWidth = oldStorage.getWidth();
                    savedHeight = oldStorage.getHeight();
                }
            }

            // Mark the position as being swapped while the block is replaced
            DecoStorageTileEntity.markSwapping(blockPos);

            Direction facing = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
            BlockState state = targetBlock.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
            // Flag 10 combines UPDATE_CLIENTS and UPDATE_IMMEDIATE without neighbour updates.
            // setBlock also triggers the target block's onPlace, so its added action runs during
            // the swap.
            level.setBlock(blockPos, state, 10);
            
            DecoStorageTileEntity.clearSwapping(blockPos);

            // Re-populate the items into the new storage instance
            if (!level.isClientSide() && savedItems != null) {
                BlockEntity newEntity = level.getBlockEntity(blockPos);

                // If the new block has no storage entity after the swap, create and set one manually.
                if (!(newEntity instanceof DecoStorageTileEntity) && targetBlock instanceof DecoStorageBlock) {
                    DecoStorageTileEntity storageEntity = new DecoStorageTileEntity(blockPos, state, savedWidth, savedHeight);
                    level.setBlockEntity(storageEntity);
                    newEntity = storageEntity;
                }

                if (newEntity instanceof DecoStorageTileEntity newStorage) {
                    // The copy is bounded by the smaller container. For example, 18 saved stacks
                    // moved into a 9-slot container keep the first 9 and drop the rest.
                    for (int i = 0; i < Math.min(savedItems.size(), newStorage.getContainerSize()); i++) {
                        newStorage.setItem(i, savedItems.get(i));
                    }
                    newStorage.setChanged();
                    // UPDATE_ALL resends the block so clients receive the restored contents.
                    level.sendBlockUpdated(blockPos, state, state, Block.UPDATE_ALL);
                }
            }
        } else {
            // An unknown link only logs; the world is left unchanged.
            System.err.println("Block not found for link: " + link);
        }
    }

    public static void scriptSound(Level level, BlockPos blockPos, BlockState blockState, String sound) {
        if (sound != null && !sound.isEmpty()) {
            // Sounds are looked up by name; an unknown name prints every registered key to help
            // spot typos in the data.
            SoundEvent soundEvent = ModuleSounds.SOUNDS.get(sound);
            if (soundEvent != null) {
                level.playSound(null, blockPos, soundEvent, SoundSource.BLOCKS, 1.0F, 1.0F);
            } else {
                System.err.println("Sound not found: " + sound + ". Available sounds: " + ModuleSounds.SOUNDS.keySet());
            }
        }
    }

    public static void scriptAnimations(Level level, BlockPos blockPos, BlockState blockState, List<JsonContainer.Animation> animations) {
        if (!level.isClientSide()) {
        }
    }

    /**
     * Full brightness, no light occlusion and an empty occlusion shape let light pass through and
     * keep neighbouring faces rendered.
     */
    @Override
    public float getShadeBrightness(BlockState state, BlockGetter world, BlockPos pos) {
        return 1.0F;
    }

    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.empty();
    }

    /**
     * Without a model name the block gets a single full cube. Otherwise the result is cached under
     * a key; for example, model "chair" with scale 0 and no shape gives "chair_1_default", since
     * scale 0 is treated as 1. A shape name selects a replacement model from MAT_TO_BB_MODEL. If
     * that name is not found, the block's own model is used, but the key still contains the shape
     * name.
     */
    private VoxelShape[] parseHitBox(JsonContainer.Entry meta, BBModel model) {
        if (meta == null || meta.model == null) {
            return new VoxelShape[] { Shapes.block() };
        }

        String cacheKey = meta.model + "_" + (meta.scale != 0 ? meta.scale : 1) + "_" + (meta.shape != null ? meta.shape : "default");
        if (!CACHE_HIT_BOXES.containsKey(cacheKey)) {
            BBModel hitboxModel = model;
            
            if (meta.shape != null) {
                BBModel customShape = ModuleBlocks.MAT_TO_BB_MODEL.get(meta.shape);
                if (customShape != null) {
                    hitboxModel = customShape;
                }
            }

            float scale = meta.scale != 0 ? meta.scale : 1.0f;
            CACHE_HIT_BOXES.put(cacheKey, BBHitBox.parse(scale, hitboxModel));
        }

        return CACHE_HIT_BOXES.get(cacheKey);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }
    
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces the placing player, because it takes the opposite of the player's
        // horizontal looking direction.
        return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
    }

    public long getSeed(BlockState blockState, BlockPos blockPos) {
        // The seed is the packed position alone, so every state at one position gets the same
        // seed.
        return BlockPos.asLong(blockPos.getX(), blockPos.getY(), blockPos.getZ());
    }

    @Override
    public VoxelShape getShape(BlockState blockState, BlockGetter world, BlockPos blockPos, CollisionContext context) {
        if (shape == null) {
            shape = parseHitBox(this.meta, this.model);
            // The second check covers BBHitBox.parse returning null; that null is kept in the
            // field, so parsing is retried on the next call.
            if (shape == null) {
                return Shapes.block();
            }
        }
        
        Direction direction = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
        
        // Arrays shorter than four fall back to a full cube. For example, a one-element array
        // serves north and full blocks for south, east and west. The default branch cannot be
        // reached with horizontal facings.
        switch (direction) {
            case NORTH: return shape.length > 0 ? shape[0] : Shapes.block();
            case SOUTH: return shape.length > 1 ? shape[1] : Shapes.block();
            case EAST:  return shape.length > 2 ? shape[2] : Shapes.block();
            case WEST:  return shape.length > 3 ? shape[3] : Shapes.block();
            default:    return shape.length > 0 ? shape[0] : Shapes.block();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
        // Sneaking runs shift_on_use and otherwise runs on_use. Each returns SUCCESS when its
        // action exists, and PASS is returned when neither applies.
        if (player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
            script(level, blockPos, blockState, meta.script.shift_on_use);
            return InteractionResult.SUCCESS;
        }
        if (!player.isCrouching() && meta.script != null && meta.script.on_use != null) {
            // The menu opens on the server only, and only when on_use has a two-element storage
            // array and the entity here is a Container.
            if (meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2 && !level.isClientSide()) {
                BlockEntity blockEntity = level.getBlockEntity(blockPos);
                if (blockEntity instanceof Container) {
                    player.openMenu((MenuProvider) blockEntity);
                }
            }
            script(level, blockPos, blockState, meta.script.on_use);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean notify) {
        // Runs on every placement of this block, including placements made by scriptLink.
        if (meta.script != null) {
            script(level, pos, state, meta.script.added);
        }
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Without one of these three script keys, the block has no entity and getTicker returns
        // null as well.
        if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null || meta.script.particles != null)) {
            return new DecocraftTileEntity(ModuleTileEntities.DECOCRAFT.get(), pos, state);
        }
        return null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null || meta.script.particles != null)) {
            // checkType hands back the ticker only when the requested type is exactly DECOCRAFT,
            // otherwise null, which makes the unchecked cast in the lambda hold.
            return checkType(type, ModuleTileEntities.DECOCRAFT.get(), (given0, given1, given2, given3) -> {
                DecocraftTileEntity.tick(given0, given1, given2, (DecocraftTileEntity) given3);
            });
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> checkType(BlockEntityType<A> givenType, BlockEntityType<E> expectedType, BlockEntityTicker<E> ticker) {
        return expectedType == givenType ? (BlockEntityTicker<A>) ticker : null;
    }

    /**
     * Checks only trigger, a narrower condition than the one newBlockEntity uses.
     */
    public boolean hasTileEntity(BlockState state) {
        return this.meta != null && this.meta.script != null && this.meta.script.trigger != null;
    }

    /**
     * Fills the field the same way getShape does, but returns the raw array, which may be null,
     * instead of a per-facing shape.
     */
    public VoxelShape[] getShape() {
        if (this.shape == null) {
            this.shape = parseHitBox(this.meta, this.model);
        }
        return this.shape;
    }

    /**
     * Runs the tool_modelswitch action when the script defines one; otherwise it does nothing.
     */
    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        if (this.meta != null && this.meta.script != null && this.meta.script.tool_modelswitch != null) {
            script(level, pos, state, this.meta.script.tool_modelswitch);
        }
    }
}
