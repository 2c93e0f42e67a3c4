/*
 * Block item for decorative blocks that reads the block's meta entry by reflection when
 * constructed, and derives a crafting color and a material cost from it for the getters. When the
 * block is a DecoWaterBlock, both use and canPlace are replaced. Use aims at water source blocks
 * and places on top of the water column. Placement accepts water, air over water, or a
 * solid-rendering block below. All other blocks keep the inherited BlockItem behavior.
 */
package com.lanvorio.decocraft.common.items;

import com.lanvorio.decocraft.common.JsonContainer;
import com.lanvorio.decocraft.common.blocks.DecoWaterBlock;
import com.lanvorio.decocraft.common.blocks.DecocraftBlock;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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

public class DecoBlockItem extends BlockItem {

	/**
	 * Meta color values are divided by 100 and then scaled by this, so 100 maps to 32 and 50 maps
	 * to 16.
	 */
	private static final float CRAFTING_SCALE = 32.0f;

	/**
	 * A color left at -1 means meta gave no complete crafting color.
	 */
	private int material = -1;
	private int red = -1;
	private int green = -1;
	private int blue = -1;

	public DecoBlockItem(Block block, Item.Properties settings) {
		super(block, settings);

		JsonContainer.Entry meta = null;

		// Find the block's "meta" field, searching up the class hierarchy
		try {
			Field metaField = null;
			Class<?> currentClass = block.getClass();
			// Walks up the superclasses until one declares a field named meta, so a subclass of
			// the block that holds meta still resolves. The loop ends at null, past Object.
			while (currentClass != null && metaField == null) {
				try {
					metaField = currentClass.getDeclaredField("meta");
				} catch (NoSuchFieldException e) {
					currentClass = currentClass.getSuperclass();
				}
			}

			if (metaField != null) {
				metaField.setAccessible(true);
				// Any value that is not a JsonContainer.Entry leaves meta null, which is handled
				// below as the fallback.
				Object metaObj = metaField.get(block);
				if (metaObj instanceof JsonContainer.Entry) {
					meta = (JsonContainer.Entry) metaObj;
				}
			}
		} catch (Exception e) {
		}

		// Without meta there is no crafting color, and the material cost is the minimum of 1.
		if (meta == null) {
			red = -1;
			green = -1;
			blue = -1;
			material = 1;
			return;
		}

		// The color is set only when all three components are non-negative. For example, (100, 50,
		// 0) gives red 32, green 16 and blue 0, while any negative component leaves all three at
		// -1.
		if (meta != null && meta.crafting_color[0] >= 0 && meta.crafting_color[1] >= 0 && meta.crafting_color[2] >= 0) {
			red = Math.round(((float) meta.crafting_color[0] / 100f) * CRAFTING_SCALE);
			green = Math.round(((float) meta.crafting_color[1] / 100f) * CRAFTING_SCALE);
			blue = Math.round(((float) meta.crafting_color[2] / 100f) * CRAFTING_SCALE);
		}

		// Material cost scales with the shape's volume, clamped to 1..10
		if (block instanceof DecocraftBlock decoblock) {
			try {
				AABB bounds = decoblock.getShape()[0].bounds();
				// Takes the volume of the first shape's bounding box in block units, rounds it up
				// and clamps it. A 1x1x1 box gives 1, a 2x1x1.5 box gives 3, and anything above 10
				// gives 10.
				material = Math.min(Math.max((int) Math.ceil((bounds.maxX - bounds.minX) * (bounds.maxY - bounds.minY) * (bounds.maxZ - bounds.minZ)), 1), 10);
			} catch (UnsupportedOperationException e) {
				// VoxelShape.bounds() throws for an empty shape, which falls back to a cost of 1.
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
	public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
		if (this.getBlock() instanceof DecoWaterBlock) {
			ItemStack itemStack = user.getItemInHand(hand);
			
			// SOURCE_ONLY lets the ray stop on water source blocks instead of passing through the
			// fluid.
			HitResult hitResult = getPlayerPOVHitResult(world, user, ClipContext.Fluid.SOURCE_ONLY);
			
			if (hitResult.getType() == HitResult.Type.MISS) {
				return InteractionResultHolder.pass(itemStack);
			} else {
				if (hitResult.getType() == HitResult.Type.BLOCK) {
					BlockHitResult blockHitResult = (BlockHitResult)hitResult;
					BlockPos pos = blockHitResult.getBlockPos();
					
					if (world.getBlockState(pos).is(Blocks.WATER) || world.getFluidState(pos).is(Fluids.WATER)) {
						// Climb to the top of the water column and place on the surface
						BlockPos surfacePos = pos;
						// Climbs while the block above is still water, so placement lands above
						// the topmost water block. Clicking the lowest of three stacked water
						// blocks places into the fourth position.
						while (world.getBlockState(surfacePos.above()).is(Blocks.WATER)) {
							surfacePos = surfacePos.above();
						}
						
						BlockPos placePos = surfacePos.above();
						if (world.getBlockState(placePos).isAir() || world.getBlockState(placePos).canBeReplaced()) {
							// The synthetic hit is on the top face at placePos itself, so place()
							// targets that replaceable spot directly.
							BlockPlaceContext placementContext = new BlockPlaceContext(user, hand, itemStack, new BlockHitResult(Vec3.atCenterOf(placePos), Direction.UP, placePos, false));
							
							InteractionResult result = this.place(placementContext);
							if (result.consumesAction()) {
								return InteractionResultHolder.success(itemStack);
							}
						}
					}
				}
				// A non-water hit, an occupied surface spot or a failed placement falls back to
				// the default use.
				return super.use(world, user, hand);
			}
		}
		return super.use(world, user, hand);
	}

	@Override
	protected boolean canPlace(BlockPlaceContext context, BlockState state) {
		// Water blocks use their own placement rule instead of the inherited check.
		if (this.getBlock() instanceof DecoWaterBlock) {
			return this.canPlaceWaterBlock(context, state);
		}
		return super.canPlace(context, state);
	}

	@Override
	public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
		return context;
	}

	private boolean canPlaceWaterBlock(BlockPlaceContext context, BlockState state) {
		BlockPos targetPos = context.getClickedPos();
		Level world = context.getLevel();
		
		BlockState targetBlockState = world.getBlockState(targetPos);
		// Water at the clicked position is accepted directly.
		if (targetBlockState.is(Blocks.WATER) || world.getFluidState(targetPos).is(Fluids.WATER)) {
			return true;
		}
		
		if (targetBlockState.isAir()) {
			BlockPos belowPos = targetPos.below();
			if (world.getBlockState(belowPos).is(Blocks.WATER) || world.getFluidState(belowPos).is(Fluids.WATER)) {
				return true;
			}
		}
		
		BlockPos belowPos = targetPos.below();
		BlockState belowState = world.getBlockState(belowPos);
		// Otherwise the block below must render as a full solid block, as for ordinary floor
		// placement.
		if (belowState.isSolidRender(world, belowPos)) {
			return true;
		}
		
		return false;
	}
}
