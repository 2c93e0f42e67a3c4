package com.lanvorio.decocraft_nature.common.items;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.blocks.DecoWaterBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecocraftBlock;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayData;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayManager;
import com.lanvorio.decocraft_nature.network.DecocraftPacketHandler;
import com.lanvorio.decocraft_nature.network.server.SSyncUnderlayAdd;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Block item that reads the block's "meta" entry to expose a crafting colour and a material cost,
 * places painting entries as underlays instead of blocks, and lets water blocks be placed on top
 * of a water column.
 */
public class DecoBlockItem extends BlockItem {
	/**
	 * Crafting colour components arrive as percentages and are rescaled to 0..32, e.g. 50 becomes
	 * round(50 / 100 * 32) = 16.
	 */
	private static final float CRAFTING_SCALE = 32f;

	/**
	 * A value of -1 means unset; the constructor always overwrites material, while the colours
	 * stay -1 unless all three crafting_color components are non-negative.
	 */
	private int material = -1;
	private int red      = -1;
	private int green    = -1;
	private int blue      = -1;

	public DecoBlockItem(Block block, Item.Properties settings) {
        super(block, settings);

        // Extract JsonContainer.Entry from block via reflection
        JsonContainer.Entry meta = null;
        try {
            // Search up the class hierarchy for the 'meta' field
            Field metaField = null;
            // Walks up from the concrete block class, because "meta" may be declared on a
            // superclass; getDeclaredField only sees fields of the class it is called on.
            Class<?> currentClass = block.getClass();
            while (currentClass != null && metaField == null) {
                try {
                    metaField = currentClass.getDeclaredField("meta");
                } catch (NoSuchFieldException e) {
                    currentClass = currentClass.getSuperclass();
                }
            }

            if (metaField != null) {
                metaField.setAccessible(true);
                Object metaObj = metaField.get(block);
                if (metaObj instanceof JsonContainer.Entry) {
                    meta = (JsonContainer.Entry) metaObj;
                }
            }
        } catch (Exception e) {
            // Ignore reflection errors, meta will remain null
        }

        // A block without a readable meta gets no colour and the minimum material cost of 1.
        if (meta == null) {
            red = -1;
            green = -1;
            blue = -1;
            material = 1;
            return;
        }

        // All three components must be non-negative, otherwise none is set, so the colour is
        // either whole or entirely -1.
        if (meta != null && meta.crafting_color[0] >= 0 && meta.crafting_color[1] >= 0 && meta.crafting_color[2] >= 0) {
            red  = Math.round(meta.crafting_color[0] / 100f * CRAFTING_SCALE);
            green  = Math.round(meta.crafting_color[1] / 100f * CRAFTING_SCALE);
            blue  = Math.round(meta.crafting_color[2] / 100f * CRAFTING_SCALE);
        }

        if (block instanceof DecocraftBlock decoblock) {
            try {
                // Getting volume from default shape.
                AABB bounds = decoblock.getShape()[0].bounds();
                // Cost is the volume of the first shape's box rounded up and clamped to 1..10,
                // e.g. a 0.5 x 1 x 0.5 box gives ceil(0.25) = 1 and a 2 x 2 x 2 box gives 8.
                material = Math.min(Math.max((int) Math.ceil((bounds.maxX - bounds.minX) * (bounds.maxY - bounds.minY) * (bounds.maxZ - bounds.minZ)),1),10);
            } catch(UnsupportedOperationException e) {
                // Shape has no bounds
                material = 1;
            }
        } else {
            material = 1;
        }
    }

	public int getRed() {
        return red;
    }

	public int getGreen() {
        return green;
    }

	public int getBlue() {
        return blue;
    }

	public int getMaterial() {
        return material;
    }

	@Override
	public InteractionResult useOn(UseOnContext context) {
		// For painting items, place underlay instead of block
		Block block = this.getBlock();

		// Extract JsonContainer.Entry from block via reflection
        JsonContainer.Entry meta = getBlockMeta(block);

		// Only the exact type "painting" turns placement into an underlay, and a null meta falls
		// through to normal placement.
		if (meta != null && "painting".equals(meta.type)) {
			return placeUnderlay(context, meta);
		}

		// Normal block placement
		return super.useOn(context);
	}

	/**
	 * Extracts the JsonContainer.Entry from a block via reflection
	 */
	private JsonContainer.Entry getBlockMeta(Block block) {
		// This repeats the constructor's hierarchy search but returns null on any failure, so
		// callers must handle a missing meta.
		try {
			Field metaField = null;
			Class<?> currentClass = block.getClass();
			while (currentClass != null && metaField == null) {
				try {
					metaField = currentClass.getDeclaredField("meta");
				} catch (NoSuchFieldException e) {
					currentClass = currentClass.getSuperclass();
				}
			}

			if (metaField == null) return null;

			metaField.setAccessible(true);
			Object metaObj = metaField.get(block);

			if (!(metaObj instanceof JsonContainer.Entry)) return null;

			return (JsonContainer.Entry) metaObj;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Places a paintable underlay instead of the block proper
	 */
	private InteractionResult placeUnderlay(UseOnContext context, JsonContainer.Entry meta) {
		Level world = context.getLevel();
		BlockPos clickedPos = context.getClickedPos();
		Player player = context.getPlayer();

		Direction side = context.getClickedFace();

		// For UP/DOWN hits use the horizontal facing
		Direction facing;
		if (side == Direction.UP || side == Direction.DOWN) {
			// For floor or ceiling clicks the underlay faces the player, the opposite of the
			// direction they are looking.
			facing = context.getHorizontalDirection().getOpposite();
		} else {
			facing = side;
		}

		UnderlayManager manager = UnderlayManager.get(world);

		BlockState clickedState = world.getBlockState(clickedPos);
		// The underlay sits in the cell next to the clicked face, not in the clicked block.
		BlockPos placementPos = clickedPos.relative(side);

		// This is checked after placementPos is computed but before anything is stored, so a
		// failed click leaves the manager untouched.
		if (clickedState.isAir()) {
			// Cannot place painted block on air
			return InteractionResult.FAIL;
		}

		// Get rendering model and material
		String modelId = meta.model;

		// Prefer decoref, fall back to material
		String materialId = meta.decoref != null ? meta.decoref : meta.material;

		UnderlayData underlayData = new UnderlayData(modelId, materialId, facing);
		// This runs on both sides, so the client's manager updates at once while the packet below
		// informs the other players.
		manager.setUnderlay(placementPos, underlayData);

		// Server-side only operations
		if (!world.isClientSide() && world instanceof ServerLevel serverWorld) {
			// Sync to all players in this level
			SSyncUnderlayAdd packet = SSyncUnderlayAdd.createPacket(placementPos, underlayData);
			for (ServerPlayer serverPlayer : serverWorld.players()) {
				DecocraftPacketHandler.sendToPlayer(packet, serverPlayer);
			}
		}

		// Play placement sound on the server
		if (!world.isClientSide()) {
			// The null player makes the server send the sound to every nearby player, including
			// the one placing.
			world.playSound(null, placementPos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
		}

		// Consume item unless creative
		if (player != null && !player.isCreative()) {
			context.getItemInHand().shrink(1);
		}

		// Return SUCCESS on both sides
		return InteractionResult.SUCCESS;
	}

	/**
	 * Override use() to handle placement on top of water for DecoWaterBlock.
	 *
	 * Ray traces with SOURCE_ONLY fluid mode; if a water block is hit,
	 * the block is placed above the top of the water column.
	 */
	@Override
	public InteractionResult use(Level world, Player player, InteractionHand hand) {
		// Apply same results as normal item except for DecoWaterBlock
		if (!(this.getBlock() instanceof DecoWaterBlock)) {
			return super.use(world, player, hand);
		}

		ItemStack itemStack = player.getItemInHand(hand);

		// SOURCE_ONLY lets the ray stop on a water source instead of passing through to the
		// bottom.
		HitResult hitResult = getPlayerPOVHitResult(world, player, ClipContext.Fluid.SOURCE_ONLY);
		if(hitResult.getType() == HitResult.Type.MISS) {
			return InteractionResult.PASS;
		}

		if(hitResult.getType() == HitResult.Type.BLOCK) {
			BlockHitResult blockHitResult = (BlockHitResult)hitResult;
			BlockPos pos = blockHitResult.getBlockPos();
			// Check if we're clicking on water (or fluid-filled block)
			if(world.getBlockState(pos).is(Blocks.WATER)
					|| world.getFluidState(pos).is(Fluids.WATER)) {

				// Move the position to the top of the water column
				BlockPos surfacePos = pos;
				// Climbs only through plain water blocks; a waterlogged block does not count as
				// part of the column here.
				while (world.getBlockState(surfacePos.above()).is(Blocks.WATER)) {
					surfacePos = surfacePos.above();
				}

				BlockPos placePos = surfacePos.above();
				// Placement happens only if the cell above the surface is empty or replaceable;
				// otherwise control falls through to the default use.
				if (world.getBlockState(placePos).isAir()
						|| world.getBlockState(placePos).canBeReplaced()) {

					// Calling place with known approved position
					BlockPlaceContext placementContext = new BlockPlaceContext(player, hand, itemStack,
							new BlockHitResult(Vec3.atCenterOf(placePos), Direction.UP, placePos, false));
					// This goes through canPlace, so the check in canPlaceWaterBlock also applies
					// here and accepts air above water.
					InteractionResult result = this.place(placementContext);

					if(result.consumesAction()) {
						return InteractionResult.SUCCESS;
					}
				}
			}
		}
		// If all else fails over to default behavior
		return super.use(world, player, hand);
	}

	/**
	 * Override canPlace to allow water block placement in air above water.
	 */
	@Override
	protected boolean canPlace(BlockPlaceContext context, BlockState state) {
		if (this.getBlock() instanceof DecoWaterBlock) {
			return canPlaceWaterBlock(context, state);
		}
		return super.canPlace(context, state);
	}


	/**
	 * Returns the context unchanged, so the clicked position is never redirected before placement.
	 */
	public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }


	/**
	 * Checks if a water block can be placed at the given context.
	 * Returns true if:
	 * - The target position is water or fluid-filled
	 * - The target position is air and below is water or fluid-filled
	 * - The block below renders solid
	 */
	private boolean canPlaceWaterBlock(BlockPlaceContext context, BlockState state) {
		BlockPos targetPos = context.getClickedPos();
		Level world = context.getLevel();
		BlockState targetBlockState = world.getBlockState(targetPos);

		// Position itself is water or fluid-filled - normal water placement
		if (targetBlockState.is(Blocks.WATER) || world.getFluidState(targetPos).is(Fluids.WATER)) {
			return true;
		}

		// Position is air - check for water below
		if(targetBlockState.isAir()) {
			// Check below - allow placement when targetPos.below() is water or fluid-filled
			BlockPos belowPos = targetPos.below();
			if (world.getBlockState(belowPos).is(Blocks.WATER)
					|| world.getFluidState(belowPos).is(Fluids.WATER)) {
				return true;
			}
		}

		// Default - check underlying block
		BlockPos belowPos = targetPos.below();
		BlockState belowState = world.getBlockState(belowPos);

		// Placement away from water needs a solid-rendering block directly below.
		if (belowState.isSolidRender()) {
			return true;
		}
		return false;
	}

}
