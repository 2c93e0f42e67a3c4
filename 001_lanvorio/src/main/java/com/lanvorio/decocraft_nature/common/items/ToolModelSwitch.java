package com.lanvorio.decocraft_nature.common.items;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoBedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecocraftBlock;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayData;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayManager;
import com.lanvorio.decocraft_nature.network.DecocraftPacketHandler;
import com.lanvorio.decocraft_nature.network.server.SSyncUnderlayAdd;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tool that cycles the model of underlays or supported decoration blocks when used on them.
 */
public class ToolModelSwitch extends Item {
	public ToolModelSwitch(Item.Properties settings) {
		super(settings);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level world = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockState state = world.getBlockState(pos);

		// Check for underlay at clicked position OR adjacent position
		UnderlayManager underlayManager = UnderlayManager.get(world);

		// Calculate where underlay would be based on clicked face
		Direction clickedSide = context.getClickedFace();
		// This is checked before the clicked position, because clicking the wall an underlay hangs
		// on hits the wall while the underlay sits in the next cell.
		BlockPos underlayPos = pos.relative(clickedSide);

		// Check underlay at adjacent position (when clicking on wall where underlay was placed)
		if (underlayManager.hasUnderlay(underlayPos)) {
			// The client reports success without changing anything, and the server performs the
			// switch and syncs it.
			if (world.isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			return switchUnderlayUsingScript(world, underlayPos, underlayManager);
		}

		// Check underlay at same position (when clicking on the underlay itself)
		if (underlayManager.hasUnderlay(pos)) {
			if (world.isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			return switchUnderlayUsingScript(world, pos, underlayManager);
		}

		// Check block
		if (state.getBlock() instanceof DecocraftBlock block) {
			if (world.isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			block.onToolModelSwitch(state, world, pos);
			return InteractionResult.CONSUME;
		}

		if (state.getBlock() instanceof DecoAnimatedBlock block) {
			if (world.isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			block.onToolModelSwitch(state, world, pos);
			return InteractionResult.CONSUME;
		}

		if (state.getBlock() instanceof DecoBedBlock block) {
			if (world.isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			block.onToolModelSwitch(state, world, pos);
			return InteractionResult.CONSUME;
		}

		return InteractionResult.PASS;
	}

	/**
	 * Switch underlay material using script.tool_modelswitch.link
	 */
	private InteractionResult switchUnderlayUsingScript(Level world, BlockPos pos, UnderlayManager manager) {
		UnderlayData current = manager.getUnderlay(pos);
		// If the stored data is invalid, the action passes without changing anything.
		if (!current.isValid()) {
			return InteractionResult.PASS;
		}

		// Look up current material's JsonContainer.Entry
		String currentMaterial = current.getMaterialId();
		// Materials missing from MAT_TO_ENTRY, or entries with no tool_modelswitch link, leave the
		// underlay unchanged.
		JsonContainer.Entry currentEntry = ModuleBlocks.MAT_TO_ENTRY.get(currentMaterial);

		if (currentEntry == null) {
			return InteractionResult.PASS;
		}

		// Check for script.tool_modelswitch.link
		if (currentEntry.script == null || currentEntry.script.tool_modelswitch == null
				|| currentEntry.script.tool_modelswitch.link == null) {
			// No toolswitch defined for this material
			return InteractionResult.PASS;
		}

		String nextMaterialId = currentEntry.script.tool_modelswitch.link;

		// Verify the linked material exists
		if (!ModuleBlocks.MAT_TO_ENTRY.containsKey(nextMaterialId)) {
			// A link to an unknown material is ignored, so a broken link never writes an underlay
			// with no entry.
			return InteractionResult.PASS;
		}

		// Get the next entry
		JsonContainer.Entry nextEntry = ModuleBlocks.MAT_TO_ENTRY.get(nextMaterialId);

		// Create new underlay with new model and material
		UnderlayData newUnderlay = new UnderlayData(
			nextEntry.model,
			nextMaterialId,
			current.getFacing()
		);

		// This replaces the existing entry at the same position rather than adding a second one.
		manager.setUnderlay(pos, newUnderlay);

		// Sync to all players in this level
		if (world instanceof ServerLevel serverWorld) {
			SSyncUnderlayAdd packet = SSyncUnderlayAdd.createPacket(pos, newUnderlay);
			for (ServerPlayer player : serverWorld.players()) {
				DecocraftPacketHandler.sendToPlayer(packet, player);
			}
		}

		// Play sound
		world.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.5f, 1.2f);

		return InteractionResult.CONSUME;
	}
}
