/*
 * A block driven entirely by a JSON entry and a model: the entry sets passability, light level,
 * hit-box source and the scripted actions run on use, sneak-use, placement, removal and toolkit
 * model switches. Every hook hands its action to the static script dispatcher, which runs link,
 * sound, animation and storage steps in a fixed order. A link swaps the block in place for another
 * registered deco block, keeping the horizontal facing and, on the server, carrying block-entity
 * data across. Hit boxes are parsed on the first shape query, shared between blocks through a
 * synchronized cache, and picked per facing.
 */
package com.lanvorio.decocraft.common.blocks;

import com.lanvorio.decocraft.Decocraft;
import com.lanvorio.decocraft.common.JsonContainer;
import com.lanvorio.decocraft.common.ModuleBlocks;
import com.lanvorio.decocraft.common.ModuleSounds;
import com.lanvorio.decocraft.common.ModuleTileEntities;
import com.lanvorio.decocraft.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.decocraft.common.tileentities.DecocraftTileEntity;
import com.lanvorio.decocraft.models.bbmodel.BBHitBox;
import com.lanvorio.decocraft.models.bbmodel.BBModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

public class DecocraftBlock extends Block implements EntityBlock {

	// Use simple caching to avoid re-parsing hit boxes repeatedly
	private static final Map<String, VoxelShape[]> CACHE_HIT_BOXES = Collections.synchronizedMap(new HashMap<>());
	
	public final JsonContainer.Entry meta;
	public final BBModel model;

	/**
	 * Filled on first use by either getShape overload; index 0 to 3 is read for NORTH, SOUTH, EAST
	 * and WEST. It is not synchronized, but a repeated parse just returns the same cached array.
	 */
	private VoxelShape[] shape;

	public DecocraftBlock(JsonContainer.Entry meta, BBModel model) {
		super(getProperties(meta));
		this.meta = meta;
		this.model = model;
		// Setting HORIZONTAL_FACING here works only because createBlockStateDefinition has already
		// added that property while the superclass constructor built stateDefinition.
		this.registerDefaultState(this.stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
	}

	/**
	 * Static because it runs before the superclass constructor. Passable entries lose collision
	 * entirely; others keep collision but skip occlusion. With lighting 12, every state emits
	 * light level 12; zero or negative means no light.
	 */
	private static Properties getProperties(JsonContainer.Entry meta) {
		Properties settings;
		if (meta.passable)
			settings = BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission();
		else
			settings = BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noOcclusion();

		if (meta.lighting > 0)
			settings = settings.lightLevel(state -> meta.lighting);
		return settings;
	}
	
	/**
	 * Order matters: the link runs first and may replace the block, yet sound and animations still
	 * receive the original blockState passed in. Storage runs last and only for a two-element size
	 * array.
	 */
	public static void script(Level level, BlockPos blockPos, BlockState blockState, JsonContainer.Action action) {		
		if (action == null)
			return;

		if (action.link != null)
			scriptLink(level, blockPos, blockState, action.link);
		if (action.sound != null)
			scriptSound(level, blockPos, blockState, action.sound);
		if (action.animations != null)
			scriptAnimations(level, blockPos, blockState, action.animations);
		if (action.storage != null && action.storage.length == 2)
			scriptStorage(level, blockPos, blockState, action.storage);
	}

	public static void scriptStorage(final Level level, final BlockPos blockPos, final BlockState blockState, final int[] storage) {
		// No-op: storage menus are opened by the blocks' use handlers
	}

	/**
	 * An empty link does nothing, and a name missing from DECOBLOCKS only logs to stderr, so the
	 * block stays as it is.
	 */
	public static void scriptLink(final Level level, final BlockPos blockPos, final BlockState blockState, final String link) {
		if (link == null || link.isEmpty()) return;
		
		Block targetBlock = ModuleBlocks.DECOBLOCKS.get(link);
		if (targetBlock == null) {
			System.err.println("Block not found for link: " + link);
			return;
		}
		
		// Save the tile entity data of the current block
		CompoundTag tileEntityData = null;
		// Data is captured only on the server and before setBlock, because setBlock discards the
		// old block entity. Storage entities save just their own fields with saveAdditional; other
		// entities keep full metadata.
		if (!level.isClientSide) {
			BlockEntity blockEntity = level.getBlockEntity(blockPos);
			if (blockEntity != null) {
				// Try DecoStorageTileEntity first (for storage blocks)
				if (blockEntity instanceof DecoStorageTileEntity storage) {
					tileEntityData = new CompoundTag();
					storage.saveAdditional(tileEntityData, level.registryAccess());
				} else {
					// For non-storage blocks, save the full tile entity data
					tileEntityData = blockEntity.saveWithFullMetadata(level.registryAccess());
				}
			}
		}
		
		// Keep the current state's facing
		Direction facing = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
		
		// The target block must declare HORIZONTAL_FACING, since setValue on a property the state
		// lacks fails.
		BlockState newState = targetBlock.defaultBlockState()
				.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
		// UPDATE_ALL notifies neighbours and sends the change to clients; the new block creates
		// its own block entity through newBlockEntity.
		level.setBlock(blockPos, newState, Block.UPDATE_ALL);
		
		// Restore the saved data into the new tile entity
		if (!level.isClientSide && tileEntityData != null) {
			BlockEntity newBlockEntity = level.getBlockEntity(blockPos);
			if (newBlockEntity != null) {
				// Data goes back through the method that matches the new entity's kind, and
				// setChanged marks the chunk for saving so the restored contents persist.
				if (newBlockEntity instanceof DecoStorageTileEntity storage) {
					storage.loadAdditional(tileEntityData, level.registryAccess());
					storage.setChanged();
				} else {
					// For non-storage blocks, restore the full tile entity data
					newBlockEntity.loadWithComponents(tileEntityData, level.registryAccess());
					newBlockEntity.setChanged();
				}
			}
		}
	}

	public static void scriptSound(final Level level, final BlockPos blockPos, final BlockState blockState,
								   final String sound) {
		// A null or empty name plays nothing. A null player means no one is excluded from hearing
		// the sound; volume and pitch are both 1.
		if (sound == null || sound.isEmpty()) return;

		// Try to get sound from ModuleSounds registry
		SoundEvent soundEvent = ModuleSounds.SOUNDS.get(sound);
		// An unregistered name plays nothing; the stderr message lists every registered key to
		// help spot a misspelling.
		if (soundEvent != null) {
			level.playSound(null, blockPos, soundEvent, SoundSource.BLOCKS, 1.0f, 1.0f);
		} else {
			// Log warning for debugging
			System.err.println("Sound not found: " + sound + ". Available sounds: " + ModuleSounds.SOUNDS.keySet());
		}
	}

	public static void scriptAnimations(final Level level, final BlockPos blockPos, final BlockState blockState, final List<JsonContainer.Animation> animations) {
		if (!level.isClientSide) {
		}
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public float getShadeBrightness(BlockState state, BlockGetter world, BlockPos pos) {
		// Full brightness here stops ambient occlusion from darkening faces next to this block.
		return 1.0F;
	}

	@Override
	public boolean useShapeForLightOcclusion(BlockState state) {
		// Returning false keeps the hit-box shape from blocking light passing through the block.
		return false;
	}

	@Override
	public VoxelShape getOcclusionShape(BlockState state, BlockGetter world, BlockPos pos) {
		// Empty occlusion shape: neighbouring faces are never culled against this block
		return Shapes.empty();
	}

	/**
	 * Because this delegates to getShape, the outline follows facing exactly as collision does.
	 */
	@Override
	public VoxelShape getVisualShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		// Return the shape for visual purposes (same as collision)
		return getShape(state, world, pos, context);
	}

	/**
	 * Without an entry or a model name, a full cube is returned and nothing is cached. Example
	 * key: model "chair", scale 0, no shape gives "chair_1_default", so scale 0 and 1 share one
	 * entry.
	 */
	private VoxelShape[] parseHitBox(JsonContainer.Entry meta, BBModel model) {
		if (meta == null || meta.model == null) {
			return new VoxelShape[] { Shapes.block() };
		}
		
		String cacheKey = meta.model + "_" + (meta.scale != 0 ? meta.scale : 1) + "_" + (meta.shape != null ? meta.shape : "default");
		// The check and the put are separate calls, so two first calls at once may both parse; the
		// later put is the one kept.
		if (!CACHE_HIT_BOXES.containsKey(cacheKey)) {
			BBModel hitboxModel = null;
			if (meta.shape != null) {
				hitboxModel = ModuleBlocks.MAT_TO_BB_MODEL.get(meta.shape);
			}
			// A shape name with no entry in MAT_TO_BB_MODEL, or no shape name at all, caches a
			// single full cube for that key.
			if (hitboxModel == null) {
				// Fallback: without a material model, use default block shape
				VoxelShape[] defaultShape = {Shapes.block()};
				CACHE_HIT_BOXES.put(cacheKey, defaultShape);
				return defaultShape;
			}
			
			CACHE_HIT_BOXES.put(cacheKey, BBHitBox.parse(meta.scale, hitboxModel));
		}
		return CACHE_HIT_BOXES.get(cacheKey);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BlockStateProperties.HORIZONTAL_FACING);
	}

	@Override
	@Nullable
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The block faces back toward the player: someone looking north places it facing south.
		return this.defaultBlockState()
		           .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public long getSeed(BlockState blockState, BlockPos blockPos) {
		// Packing the position into a long ties any random model variation to the location alone,
		// not to the block state.
		return BlockPos.asLong(blockPos.getX(), blockPos.getY(), blockPos.getZ());
	}

	@Override
	public VoxelShape getShape(BlockState blockState, BlockGetter world, BlockPos blockPos, CollisionContext context) {
		// Facings beyond the array's length fall back to a full cube; a one-element array gives
		// NORTH its parsed box and every other facing a plain block.
		if (shape == null) {
			shape = parseHitBox(meta, model);
			if (shape == null) {
				return Shapes.block();
			}
		}
		
		Direction dir = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
		switch (dir) {
			case NORTH:
				return shape.length > 0 ? shape[0] : Shapes.block();
			case SOUTH:
				return shape.length > 1 ? shape[1] : Shapes.block();
			case EAST:
				return shape.length > 2 ? shape[2] : Shapes.block();
			case WEST:
				return shape.length > 3 ? shape[3] : Shapes.block();
			default:
				return shape.length > 0 ? shape[0] : Shapes.block();
		}
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState blockState, Level world, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
		// Sneaking with no shift_on_use falls through to PASS, because on_use is only tried when
		// the player is not crouching.
		if (player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
			script(world, blockPos, blockState, meta.script.shift_on_use);
			return InteractionResult.sidedSuccess(world.isClientSide);
		}
		if (!player.isCrouching() && meta.script != null && meta.script.on_use != null) {
			// If this block has storage, open the container GUI
			// Storage blocks handle this in DecoStorageBlock.useWithoutItem()
			if (meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
				// The menu opens only on the server and only for an entity that is a Container,
				// which is then cast to MenuProvider. Afterwards script runs the same action,
				// whose storage step does nothing.
				if (!world.isClientSide) {
					// Try to get tile entity if it exists
					BlockEntity blockEntity = world.getBlockEntity(blockPos);
					if (blockEntity instanceof Container) {
						player.openMenu((MenuProvider) blockEntity);
					}
				}
			}
			// Handle all script actions including storage, link, sound, etc.
			script(world, blockPos, blockState, meta.script.on_use);
			return InteractionResult.sidedSuccess(world.isClientSide);
		}
		return InteractionResult.PASS;
	}

	/**
	 * The added action runs every time the engine calls onPlace for this block, including when a
	 * link places it.
	 */
	@Override
	public void onPlace(BlockState state, Level world, BlockPos pos, BlockState oldState, boolean notify) {
		// Debug: Log block placement
		if (meta != null && meta.decoref != null && meta.decoref.contains("locker") && !world.isClientSide) {
			Decocraft.LOGGER.info("Block placed: decoref={}, model={}, hidden={}", 
					meta.decoref, meta.model, meta.hidden);
		}
		// Handle block added script
		script(world, pos, state, meta.script != null ? meta.script.added : null);
	}

	@Override
	public void onRemove(BlockState state, Level world, BlockPos pos, BlockState newState, boolean moved) {
		// The base call runs first, so the removed action fires after the engine has handled the
		// old block entity, and it still receives the old state.
		super.onRemove(state, world, pos, newState, moved);
		script(world, pos, state, meta.script != null ? meta.script.removed : null);
	}

	@Override
	public RenderShape getRenderShape(BlockState blockState) {
		return RenderShape.MODEL;
	}

	/**
	 * An entity exists only for entries with a trigger or an on_use action; null means the block
	 * has no entity.
	 */
	@Override
	public BlockEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
		// Create tile entity if block has script with trigger or on_use
		if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null)) {
			return new DecocraftTileEntity((BlockEntityType)ModuleTileEntities.DECOCRAFT.get(), blockPos, blockState);
		}
		return null;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
		// Same condition as newBlockEntity, so a ticker exists exactly when a DecocraftTileEntity
		// can be present.
		if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null)) {
			return checkType(blockEntityType, (BlockEntityType)ModuleTileEntities.DECOCRAFT.get(), 
				(tickLevel, tickPos, tickState, tickBlockEntity) -> DecocraftTileEntity.tick(tickLevel, tickPos, tickState, (DecocraftTileEntity)tickBlockEntity));
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> checkType(
			BlockEntityType<A> givenType, BlockEntityType<E> expectedType,
			BlockEntityTicker<E> ticker) {
		// Types are compared by identity; a mismatch returns null so an entity of another type is
		// never cast and ticked here.
		return expectedType == givenType ? (BlockEntityTicker<A>) ticker : null;
	}

	/**
	 * Only trigger counts here, whereas newBlockEntity also creates an entity for on_use.
	 */
	public boolean hasTileEntity(BlockState state) {
		// Return true if block has script with trigger
		return meta != null && meta.script != null && meta.script.trigger != null;
	}

	/**
	 * Returns the array held in the shared cache, so changing its elements changes the shape of
	 * every block using the same key.
	 */
	public VoxelShape[] getShape() {
		// Return the shape for toolkit use
		if (shape == null) {
			shape = parseHitBox(meta, model);
		}
		return shape;
	}

	public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
		// Handle model_switch trigger from toolkit
		if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
			// The whole action runs through script, so a link here swaps the block just as on use.
			script(level, pos, state, meta.script.tool_modelswitch);
		}
	}
}
