package com.lanvorio.decocraft.common.blocks;

import com.lanvorio.decocraft.Decocraft;
import com.lanvorio.decocraft.common.JsonContainer;
import com.lanvorio.decocraft.common.ModuleBlocks;
import com.lanvorio.decocraft.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.decocraft.models.bbmodel.BBModel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Storage variant: every instance gets a DecoStorageTileEntity, and a plain right-click opens its
 * menu instead of only running scripts.
 */
public class DecoStorageBlock extends DecocraftBlock {
    public DecoStorageBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
    }
    
    /**
     * Always defers to useWithoutItem, so holding any item still opens or scripts the block. The
     * info log fires only server-side, for decorefs containing "locker".
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Debug: Check if this is being called
        if (!level.isClientSide && meta.decoref != null && meta.decoref.contains("locker")) {
            Decocraft.LOGGER.info("useItemOn called for locker: {}, stack: {}", meta.decoref, stack.getItem());
        }
        // Let the block handle the interaction (storage blocks need right-click to open GUI/interact)
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
    
    @Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
        // Pass if the player is holding this same block in either hand
        if (!level.isClientSide) {
            // Server-side only: holding this same block in either hand returns PASS, so the held
            // item can be used instead of opening the block. The client side skips this check.
            ItemStack mainHand = player.getMainHandItem();
            ItemStack offHand = player.getOffhandItem();
            
            if (mainHand.getItem() instanceof BlockItem) {
                BlockItem blockItem = (BlockItem) mainHand.getItem();
                Block blockInHand = blockItem.getBlock();
                if (blockInHand == blockState.getBlock()) {
                    return InteractionResult.PASS;
                }
            }
            
            if (offHand.getItem() instanceof BlockItem) {
                BlockItem blockItem = (BlockItem) offHand.getItem();
                Block blockInHand = blockItem.getBlock();
                if (blockInHand == blockState.getBlock()) {
                    return InteractionResult.PASS;
                }
            }
        }
        
        // Handle shift+right click (shift_on_use) - same as DecocraftBlock
        if (player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
            // Crouching runs shift_on_use through the parent script, which never opens a menu
            // because scriptStorage is a no-op.
            script(level, blockPos, blockState, meta.script.shift_on_use);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        
        if (!player.isCrouching() && meta.script != null && meta.script.on_use != null) {
            // Blocks with an on_use storage script open the storage GUI
            if (meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                // A storage array must have exactly two entries, width then height. Any other
                // length falls through to the plain script path below.
                if (!level.isClientSide) {
                    // Handle link script (can be in same on_use) - execute before opening GUI
                    if (meta.script.on_use.link != null) {
                        // Link runs first and may replace the block at pos. The block entity and
                        // the state given to sound and animations are therefore read back from the
                        // level afterwards, not taken from blockState.
                        scriptLink(level, blockPos, blockState, meta.script.on_use.link);
                    }
                    
                    // Get the tile entity that was created by newBlockEntity() - no creation needed
                    BlockEntity blockEntity = level.getBlockEntity(blockPos);
                    if (blockEntity instanceof DecoStorageTileEntity storage) {
                        // Width is written before height; whatever reads this buffer must take
                        // them in the same order.
                        player.openMenu((MenuProvider) blockEntity, buf -> {
                            // Send the storage dimensions to the client
                            buf.writeInt(storage.getWidth());
                            buf.writeInt(storage.getHeight());
                        });
                    }
                    
                    // Handle sound script (can be in same on_use)
                    if (meta.script.on_use.sound != null) {
                        scriptSound(level, blockPos, level.getBlockState(blockPos), meta.script.on_use.sound);
                    }
                    // Handle animations (can be in same on_use)
                    if (meta.script.on_use.animations != null) {
                        scriptAnimations(level, blockPos, level.getBlockState(blockPos), meta.script.on_use.animations);
                    }
                }
                // The client returns success without doing any of the above; the server does the
                // work.
                return InteractionResult.sidedSuccess(level.isClientSide);
            } else {
                // Not a storage block, use parent class behavior (handles link, sound, animations)
                script(level, blockPos, blockState, meta.script.on_use);
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        
        return InteractionResult.PASS;
    }
    
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Default size is 3x6
        int width = 3;
        // Size comes from on_use first, then shift_on_use, else 3x6. Example: on_use.storage [4,
        // 2] gives a 4-wide, 2-high inventory.
        int height = 6;
        // Try to get size from config
        if (meta.script != null) {
            if (meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                width = meta.script.on_use.storage[0];
                height = meta.script.on_use.storage[1];
            } else if (meta.script.shift_on_use != null && meta.script.shift_on_use.storage != null && meta.script.shift_on_use.storage.length == 2) {
                width = meta.script.shift_on_use.storage[0];
                height = meta.script.shift_on_use.storage[1];
            }
        }
        // Returned for every block of this class, even one with no storage script.
        return new DecoStorageTileEntity(pos, state, width, height);
    }
    
    @Override
    public boolean hasTileEntity(BlockState state) {
        // Blocks with an on_use storage script always have tile entities
        if (meta != null && meta.script != null && meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
            return true;
        }
        return super.hasTileEntity(state);
    }
    
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only drop items if the block is actually being removed (newState is AIR or a different block)
        if (moved || state.is(newState.getBlock())) {
            // Same block or moved - not actually being removed, just a state update
            super.onRemove(state, level, pos, newState, moved);
            return;
        }
        
        // Extract base name (remove _open suffix)
        String block1 = state.getBlock().toString().replace("_open", "");
        String block2 = newState.getBlock().toString().replace("_open", "");
        
        // Don't drop items when switching between open/closed or to another storage block
        if (!block1.equals(block2) && !(newState.getBlock() instanceof DecoStorageBlock)) {
            // Actually being removed - drop items
            if (!level.isClientSide) {
                // Items are read before super.onRemove, which removes the block entity when the
                // block changes.
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity instanceof DecoStorageTileEntity storage) {
                    for (ItemStack stack : storage.getItems()) {
                        if (!stack.isEmpty()) {
                            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
                        }
                    }
                }
            }
        }
        // Always reached, so the parent's removed script runs on every call, including open/closed
        // swaps.
        super.onRemove(state, level, pos, newState, moved);
    }
    
    /**
     * Replaces the parent's full script run: only link, sound and animations of tool_modelswitch
     * are applied, and an unknown target is ignored without logging.
     */
    @Override
    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        if (meta == null || meta.script == null || meta.script.tool_modelswitch == null) {
            return;
        }
        
        String link = meta.script.tool_modelswitch.link;
        if (link == null) {
            return;
        }
        
        // Get the target block
        Block targetBlock = ModuleBlocks.DECOBLOCKS.get(link);
        if (targetBlock == null) {
            return;
        }
        
        // Save the storage inventory of the current block
        CompoundTag tileEntityData = null;
        // The inventory must be captured before setBlock, which replaces the block entity.
        // onRemove skips drops when the target is a storage block, so this copy is what carries
        // the items across.
        if (!level.isClientSide) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof DecoStorageTileEntity storage) {
                tileEntityData = new CompoundTag();
                storage.saveAdditional(tileEntityData, level.registryAccess());
            }
        }
        
        // Keep the current state's facing
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        
        // The target block must define HORIZONTAL_FACING, or setValue throws.
        BlockState newState = targetBlock.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        level.setBlock(pos, newState, Block.UPDATE_ALL);
        
        // Restore storage data if both were storage blocks
        if (!level.isClientSide && tileEntityData != null) {
            // Restored only when the new block also has a storage entity; otherwise the snapshot
            // is discarded.
            BlockEntity newBlockEntity = level.getBlockEntity(pos);
            if (newBlockEntity instanceof DecoStorageTileEntity storage) {
                storage.loadAdditional(tileEntityData, level.registryAccess());
                storage.setChanged();
            }
        }
        
        // Handle sound
        if (meta.script.tool_modelswitch.sound != null) {
            // Sound and animations come from this block's script but are given the new state.
            scriptSound(level, pos, newState, meta.script.tool_modelswitch.sound);
        }
        
        // Handle animations
        if (meta.script.tool_modelswitch.animations != null) {
            scriptAnimations(level, pos, newState, meta.script.tool_modelswitch.animations);
        }
    }
}
