/*
 * An item that acts on the block it is used on. It reads that block's state and checks the block
 * against three deco block types in turn. For the first type that matches, it either returns early
 * when the world's method_8608 is true, or calls that block's onToolModelSwitch and returns
 * field_21466. Any other block falls through to field_5811.
 */
package com.lanvorio.decocraft_nature.common.items;

import com.lanvorio.decocraft_nature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoBedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecocraftBlock;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2680;

/**
 * Switches the model of decoblocks it is used on
 */
public class HedgeClippers extends class_1792 {

	public HedgeClippers(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		// The state is read once, from the context's world at the clicked position, and reused for
		// all three type checks.
		class_2680 state = context.method_8045().method_8320(context.method_8037());
		if (state.method_26204() instanceof DecocraftBlock) {
			DecocraftBlock block = (DecocraftBlock) state.method_26204();
			// When method_8608 is true, the block is left untouched and field_5812 is returned.
			if (context.method_8045().method_8608()) {
				return class_1269.field_5812;
			} else {
				block.onToolModelSwitch(state, context.method_8045(), context.method_8037());
				return class_1269.field_21466;
			}
		}
		if (state.method_26204() instanceof DecoAnimatedBlock) {
			DecoAnimatedBlock block = (DecoAnimatedBlock) state.method_26204();
			if (context.method_8045().method_8608()) {
				return class_1269.field_5812;
			} else {
				block.onToolModelSwitch(state, context.method_8045(), context.method_8037());
				return class_1269.field_21466;
			}
		}
		if (state.method_26204() instanceof DecoBedBlock) {
			DecoBedBlock block = (DecoBedBlock) state.method_26204();
			if (context.method_8045().method_8608()) {
				return class_1269.field_5812;
			} else {
				block.onToolModelSwitch(state, context.method_8045(), context.method_8037());
				return class_1269.field_21466;
			}
		}
		// Reached only for blocks of none of the three types.
		return class_1269.field_5811;
	}
}
