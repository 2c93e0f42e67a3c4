package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3965;
import net.minecraft.class_5321;

public class DecoStorageBlock extends DecocraftBlock {

	public DecoStorageBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
		super(meta, model, blockKey);
	}

	@Override
	protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hitResult) {
		// Every held item gets the same result here. Checks on the held item are done in
		// method_55766.
		return class_1269.field_52423;
	}

	@Override
	protected class_1269 method_55766(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_3965 blockHitResult) {
		if (!level.method_8608()) {
			// Check if player is holding this block in either hand - cancel GUI if so
			class_1799 mainHand = player.method_6047();
			class_1799 offHand = player.method_6079();
			
			// These checks run only when method_8608 is false. On the other side, execution
			// continues into the script branches below.
			if (mainHand.method_7909() instanceof class_1747 blockItem && blockItem.method_7711() == blockState.method_26204()) {
				return class_1269.field_5811;
			}
			if (offHand.method_7909() instanceof class_1747 blockItem && blockItem.method_7711() == blockState.method_26204()) {
				return class_1269.field_5811;
			}
		}
		
		// Handle shift-on-use script
		if (player.method_18276() && meta.script != null && meta.script.shift_on_use != null) {
			script(level, blockPos, blockState, meta.script.shift_on_use);
			return class_1269.field_5812;
		}
		
		// Handle regular on-use script
		if (!player.method_18276() && meta.script != null && meta.script.on_use != null) {
			// Check if on_use has storage capability
			if (meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
				// Link, open, sound and animations all run on one side only. The other side just
				// returns field_5812.
				if (!level.method_8608()) {
					// Handle link first
					if (meta.script.on_use.link != null) {
						scriptLink(level, blockPos, blockState, meta.script.on_use.link);
					}
					
					// Open storage
					class_2586 blockEntity = level.method_8321(blockPos);
					if (blockEntity instanceof DecoStorageTileEntity storage) {
						player.method_17355(storage);
					}
					
					// Handle sound and animations
					if (meta.script.on_use.sound != null) {
						// This passes the state now at blockPos rather than the blockState
						// argument, since scriptLink ran in between.
						scriptSound(level, blockPos, level.method_8320(blockPos), meta.script.on_use.sound);
					}
					if (meta.script.on_use.animations != null) {
						scriptAnimations(level, blockPos, level.method_8320(blockPos), meta.script.on_use.animations);
					}
				}
				return class_1269.field_5812;
			} else {
				// No storage, handle as regular script
				script(level, blockPos, blockState, meta.script.on_use);
				return class_1269.field_5812;
			}
		}
		
		return class_1269.field_5811;
	}

	/**
	 * Create the tile entity for this storage block
	 * Inventory size is determined by the script's on_use.storage field or shift_on_use.storage field
	 */
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		// These defaults apply when neither script declares storage. storage[0] is the width and
		// storage[1] the height, passed on unchecked, so zero or negative values go through as
		// they are.
		int width = 3;
		int height = 6;
		
		// Get inventory size from script if available - prefer on_use, fallback to shift_on_use
		if (meta.script != null) {
			// on_use is preferred. shift_on_use is used only when on_use has no two-entry storage.
			if (meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
				width = meta.script.on_use.storage[0];
				height = meta.script.on_use.storage[1];
			} else if (meta.script.shift_on_use != null && meta.script.shift_on_use.storage != null && meta.script.shift_on_use.storage.length == 2) {
				width = meta.script.shift_on_use.storage[0];
				height = meta.script.shift_on_use.storage[1];
			}
		}
		
		return new DecoStorageTileEntity(pos, state, width, height);
	}
	
	/**
	 * Check if this block should have a tile entity
	 * Returns true if the script has a valid storage configuration in on_use
	 */
	@Override
	public boolean hasTileEntity(class_2680 state) {
		// Only on_use counts here. Storage declared only under shift_on_use leaves the answer to
		// super, even though method_10123 would size from it.
		if (meta != null && meta.script != null) {
			// Check on_use for storage
			if (meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
				return true;
			}
		 }
		return super.hasTileEntity(state);
	}
	
	/**
	 * Drops the items stored in the tile entity when a player breaks the block.
	 */
	@Override
	public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
		if (!level.method_8608()) {
			class_2586 blockEntity = level.method_8321(pos);
			if (blockEntity instanceof DecoStorageTileEntity storage) {
				// Drop contents before block is removed
				class_1264.method_5451(level, pos, storage);
			}
		}
		
		return super.method_9576(level, pos, state, player);
	}
	
	/**
	 * Override onToolModelSwitch to transfer inventory when swapping between storage models.
	 */
	@Override
	public void onToolModelSwitch(class_2680 state, class_1937 level, class_2338 pos) {
		// Any missing step in the chain ends the call before the world is touched.
		if (meta == null || meta.script == null || meta.script.tool_modelswitch == null || meta.script.tool_modelswitch.link == null) {
			return;
		}
		
		String link = meta.script.tool_modelswitch.link;
		class_2248 target = ModuleBlocks.DECOBLOCKS.get(link);
		// An unregistered link changes nothing.
		if (target == null) {
			return;
		}
		
		// Get old storage contents BEFORE creating the new block
		class_2371<class_1799> savedItems = null;
		// These defaults never reach a new entity. savedItems is only non-null when the old entity
		// has overwritten both values.
		int savedWidth = 3;
		int savedHeight = 6;
		
		// Contents are read here because the old entity is replaced by method_8652 below.
		class_2586 oldEntity = level.method_8321(pos);
		if (oldEntity instanceof DecoStorageTileEntity oldStorage) {
			savedItems = class_2371.method_10213(oldStorage.method_5439(), class_1799.field_8037);
			for (int i = 0; i < oldStorage.method_5439(); i++) {
				savedItems.set(i, oldStorage.method_5438(i).method_7972());
			}
			savedWidth = oldStorage.getWidth();
			savedHeight = oldStorage.getHeight();
		}
		
		// Mark the position as swapping while the block is replaced
		DecoStorageTileEntity.markSwapping(pos);
		
		// The facing is carried over. The target's default state must have the facing property for
		// method_11657 to accept it.
		class_2350 facing = state.method_11654(class_2741.field_12481);
		class_2680 newState = target.method_9564().method_11657(class_2741.field_12481, facing);
		
		// Set the new state (flags 10 = notify listeners | redraw on main thread)
		level.method_8652(pos, newState, 10);
		// The swap mark is cleared right after method_8652, so it only covers the replacement
		// call.
		DecoStorageTileEntity.clearSwapping(pos);
		
		// Force creation of new tile entity and restore items
		if (savedItems != null) {
			// First check if entity already exists (Minecraft may have created it automatically)
			class_2586 newEntity = level.method_8321(pos);
			
			// If no entity exists and this is a DecoStorageBlock, create it
			if (!(newEntity instanceof DecoStorageTileEntity) && target instanceof DecoStorageBlock) {
				// The new entity takes the old width and height, not the target's script sizes.
				DecoStorageTileEntity storageEntity = new DecoStorageTileEntity(pos, newState, savedWidth, savedHeight);
				level.method_8438(storageEntity);
				newEntity = storageEntity;
			}
			
			if (newEntity instanceof DecoStorageTileEntity newStorage) {
				// Only the overlap is restored. For example, 18 saved stacks going into a 9-slot
				// target keep stacks 0 to 8 there.
				for (int i = 0; i < Math.min(savedItems.size(), newStorage.method_5439()); i++) {
					newStorage.method_5447(i, savedItems.get(i));
				}
				// Items in slots beyond the new size are dropped at the block
				if (!level.method_8608()) {
					for (int i = newStorage.method_5439(); i < savedItems.size(); i++) {
						class_1264.method_5449(level, pos.method_10263(), pos.method_10264(), pos.method_10260(), savedItems.get(i));
					}
				}
				newStorage.method_5431();
				
				// Force block update to sync the entity data to clients
				level.method_8413(pos, newState, newState, 3);
			} else if (!level.method_8608()) {
				// The target has no storage, so the saved items are dropped at the block
				class_1264.method_17349(level, pos, savedItems);
			}
		}
		
		// Trigger animations/sound AFTER block change
		if (meta.script.tool_modelswitch.sound != null) {
			// The sound and animations come from this block's meta, not from the target's.
			scriptSound(level, pos, newState, meta.script.tool_modelswitch.sound);
		}
		if (meta.script.tool_modelswitch.animations != null) {
			scriptAnimations(level, pos, newState, meta.script.tool_modelswitch.animations);
		}
	}

}
