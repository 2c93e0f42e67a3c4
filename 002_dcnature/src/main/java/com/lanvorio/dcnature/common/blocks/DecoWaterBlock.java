/*
 * Makes a thin floor decoration that can sit in water or rest on it, storing a waterlogged flag
 * next to the horizontal facing. Placement sets the flag from the fluid already at the target
 * position. The fluid-state query then reports still water while the flag is set, and each
 * neighbour update keeps water ticking. A change from below that leaves the placement invalid
 * turns the block into air.
 */
package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import net.minecraft.class_10225;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_4538;
import net.minecraft.class_5321;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

public class DecoWaterBlock extends DecocraftBlock implements class_3737 {
	public static final class_2746 WATERLOGGED = class_2741.field_12508;
	/**
	 * Cuboid coordinates are in pixels, so this is a slab 1.5/16 of a block tall over the whole
	 * footprint. It is used as the outline.
	 */
	private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 1.5, 16.0);

	public DecoWaterBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
		super(meta, model, blockKey);
		// The default state faces north and is not waterlogged. WATERLOGGED must be a registered
		// property, which the builder override below adds on top of the parent's properties.
		this.method_9590(this.method_9564().method_11657(class_2741.field_12481, class_2350.field_11043).method_11657(WATERLOGGED, false));
	}

	public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		super.method_9515(builder);
		builder.method_11667(WATERLOGGED);
	}

	// Can be placed in water or on top of water
	public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
		// Placement is valid with water at pos or directly below it. Without either, it needs the
		// full opaque block below that DecoBlockItem places it on.
		if (world.method_8316(pos).method_39360(class_3612.field_15910)) {
			return true;
		} else {
			return world.method_8316(pos.method_10074()).method_39360(class_3612.field_15910) ? true : world.method_8320(pos.method_10074()).method_26216();
		}
	}

	@Nullable
	public class_2680 method_9605(class_1750 ctx) {
		class_3610 fluid = ctx.method_8045().method_8316(ctx.method_8037());
		// Facing is the opposite of the player's horizontal facing, so the front points back at
		// the placer. Waterlogged is true only when the fluid at the target position is water:
		// placing into a water source gives true, placing into air gives false.
		return this.method_9564().method_11657(class_2741.field_12481, ctx.method_8042().method_10153()).method_11657(WATERLOGGED, fluid.method_39360(class_3612.field_15910));
	}

	public class_3610 method_9545(class_2680 state) {
		// Reporting still water while waterlogged makes the block hold water. Otherwise the parent
		// decides the fluid.
		return state.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(state);
	}

	protected class_2680 method_9559(class_2680 state, class_4538 world, class_10225 tickAccess, class_2338 pos, class_2350 dir, class_2338 neighborPos, class_2680 neighborState, class_5819 random) {
		if (state.method_11654(WATERLOGGED)) {
			// A waterlogged block schedules a water tick at its own position, using water's tick
			// rate, so nearby water keeps updating after a neighbour changes.
			tickAccess.method_64312(pos, class_3612.field_15910, class_3612.field_15910.method_15789(world));
		}

		// Only a change from below re-runs the placement test. If neither water nor a supporting
		// block remains, the block becomes air. For example, removing the water under a block
		// floating on it deletes the block.
		if (dir == class_2350.field_11033 && !this.method_9558(state, world, pos)) {
			return class_2246.field_10124.method_9564();
		} else {
			return super.method_9559(state, world, tickAccess, pos, dir, neighborPos, neighborState, random);
		}
	}
}
