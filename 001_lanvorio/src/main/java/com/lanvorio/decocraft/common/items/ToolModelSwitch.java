/*
 * Tool item that asks a clicked decorative block to switch its model. DecocraftBlock,
 * DecoAnimatedBlock and DecoBedBlock are checked in that order, and the first match handles the
 * click. The client only reports SUCCESS, while the server calls the block's onToolModelSwitch and
 * returns CONSUME. Any other block gets PASS.
 */
package com.lanvorio.decocraft.common.items;

import com.lanvorio.decocraft.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft.common.blocks.DecoBedBlock;
import com.lanvorio.decocraft.common.blocks.DecocraftBlock;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class ToolModelSwitch extends Item {

	public ToolModelSwitch(Item.Properties settings) {
		super(settings);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());

		if (state.getBlock() instanceof DecocraftBlock block) {
			// The client returns early so the switch runs only on the server, which owns the world
			// state.
			if (context.getLevel().isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			block.onToolModelSwitch(state, context.getLevel(), context.getClickedPos());
			return InteractionResult.CONSUME;
		}

		if (state.getBlock() instanceof DecoAnimatedBlock animatedBlock) {
			if (context.getLevel().isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			animatedBlock.onToolModelSwitch(state, context.getLevel(), context.getClickedPos());
			return InteractionResult.CONSUME;
		}

		if (state.getBlock() instanceof DecoBedBlock bed) {
			if (context.getLevel().isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			bed.onToolModelSwitch(state, context.getLevel(), context.getClickedPos());
			return InteractionResult.CONSUME;
		}

		return InteractionResult.PASS;
	}
}
