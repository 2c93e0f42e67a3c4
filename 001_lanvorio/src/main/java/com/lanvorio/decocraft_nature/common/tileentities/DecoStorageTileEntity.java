/*
 * Backs a sized storage block: a width×height grid of item slots (3×6 = 18 by default) that opens
 * a DecoStorageScreenHandler menu. It saves each non-empty slot under its own key and pushes its
 * saved data to clients whenever it changes. A static set of block positions lets outside code
 * mark a position as being swapped. While a position is marked, getItems hands out a throwaway
 * empty list and the removal and clear methods leave the real stacks in place. The mark stays
 * until clearSwapping is called, so markSwapping and clearSwapping have to be called as a pair
 * around the swap.
 */
package com.lanvorio.decocraft_nature.common.tileentities;

import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.blocks.DecoStorageBlock;
import com.lanvorio.decocraft_nature.common.containers.DecoStorageScreenHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DecoStorageTileEntity extends BlockEntity implements MenuProvider, ImplementedInventory {

    /**
     * Thread-safe tracking of positions currently being swapped.
     * When a position is in this set:
     * - getItems returns an empty inventory
     */
    private static final Set<BlockPos> SWAPPING_POSITIONS = Collections.synchronizedSet(new HashSet<>());

    /**
     * The set is static and keyed by BlockPos alone, so one mark affects any storage entity at
     * that position until clearSwapping removes it.
     */
    public static void markSwapping(BlockPos pos) { SWAPPING_POSITIONS.add(pos); }
    public static void clearSwapping(BlockPos pos) { SWAPPING_POSITIONS.remove(pos); }
    public static boolean isSwapping(BlockPos pos) { return SWAPPING_POSITIONS.contains(pos); }
    /**
     * Holds width*height slots; loadAdditional rebuilds it at that size, and getItems recreates it
     * if it is null.
     */
    private NonNullList<ItemStack> inventory;
    private int width;
    private int height;
    /**
     * Game time of the first onLoad, where -1 means not yet set; saveAdditional does not write it,
     * so after a reload it is taken again from the load time.
     */
    private long placementTime;

    public DecoStorageTileEntity(BlockPos pos, BlockState state, int width, int height) {
        this(ModuleTileEntities.DECO_STORAGE.get(), pos, state, width, height);
    }

    public DecoStorageTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int width, int height) {
        super(type, pos, state);
        this.width = width;
        this.height = height;
        // The slot count is the product, e.g. width 3 and height 6 give 18 slots; a zero dimension
        // gives an empty list.
        this.inventory = NonNullList.withSize(width * height, ItemStack.EMPTY);
        this.placementTime = -1;
    }

    /**
     * Default constructor for 3x6 storage
     */
    public DecoStorageTileEntity(BlockPos pos, BlockState state) {
        this(ModuleTileEntities.DECO_STORAGE.get(), pos, state, 3, 6);
    }

    public DecoStorageTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(type, pos, state, 3, 6);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the first onLoad that has a level fills in the time, because later calls see a
        // value other than -1.
        if (placementTime == -1 && this.level != null) {
            placementTime = this.level.getGameTime();
        }
    }

    public long getPlacementTime() {
        return placementTime;
    }

    @Override
    public BlockEntityType<?> getType() {
        BlockEntityType<?> currentType = super.getType();
        // Falls back to the registered DECO_STORAGE type when the superclass returns null.
        return currentType != null ? currentType : ModuleTileEntities.DECO_STORAGE.get();
    }

    @Override
    public NonNullList<ItemStack> getItems() {
        // During block swapping or after removal, return a fresh empty inventory
        if (isSwapping(this.getBlockPos()) || isRemoved()) {
            // The fresh list is not kept, so anything written into it during a swap or after
            // removal is discarded and the stored stacks stay as they were.
            return NonNullList.withSize(width * height, ItemStack.EMPTY);
        }
        // Regular inventory handling
        if (this.inventory == null) {
            this.inventory = NonNullList.withSize(width * height, ItemStack.EMPTY);
        }
        return this.inventory;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Storage");
    }

    @Override
    public AbstractContainerMenu createMenu(int syncId, Inventory inv, Player player) {
        // Passes this entity as the container together with its dimensions, so the menu lays out
        // the same grid as the inventory.
        return new DecoStorageScreenHandler(syncId, inv, this, width, height);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // When a key is absent, the dimension set by the constructor stays in place.
        input.getInt("Width").ifPresent(w -> width = w);
        input.getInt("Height").ifPresent(h -> height = h);

        // If width or height is 0, get values from block script
        if ((width == 0 || height == 0) && getBlockState().getBlock() instanceof DecoStorageBlock) {
            // A zero dimension is replaced only when the block's on_use storage array has exactly
            // two entries, read as [width, height]; otherwise the zero stays and the inventory
            // built below has no slots.
            DecoStorageBlock block = (DecoStorageBlock) getBlockState().getBlock();
            if (block.meta != null && block.meta.script != null && block.meta.script.on_use != null && block.meta.script.on_use.storage != null && block.meta.script.on_use.storage.length == 2) {
                width = block.meta.script.on_use.storage[0];
                height = block.meta.script.on_use.storage[1];
            }
        }

        // Initialize inventory with new size
        inventory = NonNullList.withSize(width * height, ItemStack.EMPTY);

        // Load items
        for (int i = 0; i < inventory.size(); i++) {
            // Slots whose Item key is missing stay EMPTY, because saveAdditional skipped them as
            // empty; stored keys at or beyond the new size are not read.
            final int slot = i;
            input.read("Item" + i, ItemStack.OPTIONAL_CODEC).ifPresent(stack -> inventory.set(slot, stack));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Width", width);
        output.putInt("Height", height);

        // Save non-empty items under keys Item0, Item1, Item2, etc.
        for(int i = 0; i < inventory.size(); i++) {
            // Only non-empty stacks are written; loadAdditional relies on an absent key meaning
            // EMPTY.
            if (!inventory.get(i).isEmpty()) {
                output.store("Item" + i, ItemStack.OPTIONAL_CODEC, inventory.get(i));
            }
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();

        // Sync to clients
        if (level != null && !level.isClientSide()) {
            // Only the server sends the update, and the same state is passed as old and new
            // because only the entity data changed.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    private int countNonEmptyItems() {
        if (inventory == null) return 0;
        int count = 0;
        for (ItemStack stack : inventory) {
            if (!stack.isEmpty()) count++;
        }
        return count;
    }

        @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // The client receives the same Width, Height and Item keys that saveAdditional writes,
        // without the id and position metadata.
        return saveWithoutMetadata(registryLookup);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ImplementedInventory.super.removeItem(slot, amount);
    }

    @Override
    public net.minecraft.world.item.ItemStack removeItemNoUpdate(int slot) {
        // During a swap, report the slot as empty
        if (isSwapping(this.getBlockPos())) {
            // Returning EMPTY without touching the slot keeps the real stack in place while the
            // position is marked.
            return ItemStack.EMPTY;
        }
        return ImplementedInventory.super.removeItemNoUpdate(slot);
    }

    // Clear all items from this container
    @Override
    public void clearContent() {
        // Skipping the clear keeps the stored stacks while the position is marked as swapping.
        if (isSwapping(this.getBlockPos())) {
            return;
        }
        if (inventory != null) {
            inventory.clear();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
