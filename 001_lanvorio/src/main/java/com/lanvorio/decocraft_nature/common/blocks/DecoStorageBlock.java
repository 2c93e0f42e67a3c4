package com.lanvorio.decocraft_nature.common.blocks;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class DecoStorageBlock extends DecocraftBlock {

	public DecoStorageBlock(JsonContainer.Entry meta, BBModel model, ResourceKey<Block> blockKey) {
		super(meta, model, blockKey);
	}

	/**
	 * Returning TRY_WITH_EMPTY_HAND makes the game go on to useWithoutItem whatever the player
	 * holds, so the menu and scripts run with any item in hand.
	 */
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	@Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
        if(!level.isClientSide()) {
            ItemStack mainHand = player.getMainHandItem();
            ItemStack offHand = player.getOffhandItem();
            // On the server, holding this same block in either hand returns PASS before any script
            // or menu runs. The client skips this check.
            if (mainHand.getItem() instanceof BlockItem) {
                BlockItem blockItem = (BlockItem) mainHand.getItem();
                if (blockItem.getBlock() == blockState.getBlock()) {
                    return InteractionResult.PASS;
                }
            }

            if (offHand.getItem() instanceof BlockItem) {
                BlockItem blockItem = (BlockItem) offHand.getItem();
                if (blockItem.getBlock() == blockState.getBlock()) {
                    return InteractionResult.PASS;
                }
            }
        }

        // Handle shift+use (crouch+use) action from shift_on_use
        if(player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
            // Crouching with shift_on_use defined runs that script on both sides and takes
            // precedence over on_use.
            script(level, blockPos, blockState, meta.script.shift_on_use);
            return InteractionResult.SUCCESS;
        }

        if(!player.isCrouching() && meta.script != null && meta.script.on_use != null) {
			// Check if this is a storage block
			if(meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
				// The menu path needs on_use.storage to be exactly [width, height]. Any other
				// length falls through to the generic script below.
				if(!level.isClientSide()) {
					// If this block has a link, apply it first
					if(meta.script.on_use.link != null) {
						// The link runs before the block entity and state are read, so the menu,
						// sound and animations use what is at the position afterwards, not the
						// blockState argument.
						scriptLink(level, blockPos, blockState, meta.script.on_use.link);
					}
					
					BlockEntity blockEntity = level.getBlockEntity(blockPos);
					if(blockEntity instanceof DecoStorageTileEntity storage) {
						// Width then height are written as two ints, and the menu's reader must
						// read them in the same order.
						player.openMenu(storage, buf -> {
							buf.writeInt(storage.getWidth());
							buf.writeInt(storage.getHeight());
						});
					}
					
					// Handle sound and animation from on_use
					if(meta.script.on_use.sound != null) {
						scriptSound(level, blockPos, level.getBlockState(blockPos), meta.script.on_use.sound);
					}
					if(meta.script.on_use.animations != null) {
						scriptAnimations(level, blockPos, level.getBlockState(blockPos), meta.script.on_use.animations);
					}
				}
				return InteractionResult.SUCCESS;
			}
			// Otherwise, let the normal script execution handle it (DecocraftBlock)
			script(level, blockPos, blockState, meta.script.on_use);
			return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// The 3 by 6 defaults apply when neither script gives a two-entry storage; on_use wins
		// over shift_on_use. Example: storage [9, 3] gives width 9 and height 3.
		int width = 3;
		int height = 6;
		if(meta.script != null) {
			// Check both on_use and shift_on_use for storage dimensions
			if(meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
				width = meta.script.on_use.storage[0];
				height = meta.script.on_use.storage[1];
			} else if(meta.script.shift_on_use != null && meta.script.shift_on_use.storage != null && meta.script.shift_on_use.storage.length == 2) {
				width = meta.script.shift_on_use.storage[0];
				height = meta.script.shift_on_use.storage[1];
			}
		}
		return new DecoStorageTileEntity(pos, state, width, height);
	}

	@Override
	public boolean hasTileEntity(BlockState state) {
		// Only an on_use storage pair forces a block entity here. Anything else is left to the
		// parent.
		if(meta != null && meta.script != null && meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
			return true;
		}
		return super.hasTileEntity(state);
	}
	
	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// Drop all items from the storage when the block is broken
		if(!level.isClientSide()) {
			// Contents are dropped before super, while the block entity is still present.
			BlockEntity blockEntity = level.getBlockEntity(pos);
			if(blockEntity instanceof DecoStorageTileEntity storage) {
				Containers.dropContents(level, pos, storage);
			}
		}
		return super.playerWillDestroy(level, pos, state, player);
	}
	
	@Override
	public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
		// Nothing to do without a model switch link
		if (meta == null || meta.script == null || meta.script.tool_modelswitch == null || meta.script.tool_modelswitch.link == null) {
			return;
		}
		
		String link = meta.script.tool_modelswitch.link;
		// The target's default state must define HORIZONTAL_FACING, since the current facing is
		// copied onto it with setValue.
		Block target = ModuleBlocks.DECOBLOCKS.get(link);
		if (target == null) {
			// Target block not found
			return;
		}
		
		// Save items from current storage before switching
		NonNullList<ItemStack> savedItems = null;
		// Same defaults as newBlockEntity. They only matter when an old storage entity exists,
		// since otherwise nothing is restored.
		int savedWidth = 3;
		int savedHeight = 6;
		
		BlockEntity oldEntity = level.getBlockEntity(pos);
		if (oldEntity instanceof DecoStorageTileEntity oldStorage) {
			// Copies are taken before setBlock replaces the state, which can discard the old block
			// entity. The swap marker is set only around that setBlock call.
			savedItems = NonNullList.withSize(oldStorage.getContainerSize(), ItemStack.EMPTY);
			for (int i = 0; i < oldStorage.getContainerSize(); i++) {
				savedItems.set(i, oldStorage.getItem(i).copy());
			}
			savedWidth = oldStorage.getWidth();
			savedHeight = oldStorage.getHeight();
		}

		// Mark this position as swapping while the block is replaced
		DecoStorageTileEntity.markSwapping(pos);
		
		// Get the block's horizontal facing direction
		Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		
		// Create the new blockstate with the same facing direction
		BlockState newState = target.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
		
		// Update the block to the new model
		level.setBlock(pos, newState, Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
		
		// Clear the swapping marker
		DecoStorageTileEntity.clearSwapping(pos);
		
		// Restore items to the new storage if it exists
		if (savedItems != null) {
			// The swap marker is already cleared here. If the target is a DecoStorageBlock with no
			// storage entity of its own, one is made with the old width and height.
			BlockEntity newEntity = level.getBlockEntity(pos);
			
			// If the target block is a storage block but doesn't have a TileEntity yet, create it
			if (!(newEntity instanceof DecoStorageTileEntity) && target instanceof DecoStorageBlock) {
				DecoStorageTileEntity storageEntity = new DecoStorageTileEntity(pos, newState, savedWidth, savedHeight);
				level.setBlockEntity(storageEntity);
				newEntity = storageEntity;
			}
			
			if (newEntity instanceof DecoStorageTileEntity newStorage) {
				// Copy items to new storage
				for (int i = 0; i < Math.min(savedItems.size(), newStorage.getContainerSize()); i++) {
					newStorage.setItem(i, savedItems.get(i));
				}
				// Items in slots beyond the new size are dropped at the block
				if (!level.isClientSide()) {
					for (int i = newStorage.getContainerSize(); i < savedItems.size(); i++) {
						Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), savedItems.get(i));
					}
				}
				
				// Mark for update
				newStorage.setChanged();
				// The setBlock above used UPDATE_CLIENTS | UPDATE_IMMEDIATE without neighbour
				// updates. This asks clients to refresh the block after the restore.
				level.sendBlockUpdated(pos, newState, newState, Block.UPDATE_ALL);
			} else if (!level.isClientSide()) {
				// The target has no storage, so the saved items are dropped at the block
				Containers.dropContents(level, pos, savedItems);
			}
		}
		
		// Play sound and animation if defined
		if (meta.script.tool_modelswitch.sound != null && !level.isClientSide()) {
			// Sound plays only on the server, while the animations below run on both sides.
			scriptSound(level, pos, newState, meta.script.tool_modelswitch.sound);
		}
		
		if (meta.script.tool_modelswitch.animations != null) {
			scriptAnimations(level, pos, newState, meta.script.tool_modelswitch.animations);
		}
	}
}
