/*
 * Runs a bench that turns dyes and raw material into stored colour and material points, then
 * spends them to produce a chosen DecoBlockItem after a fixed delay. The static tick runs only on
 * the server. Every 10 ticks it takes one item from the input slot into the red, green, blue and
 * material counters. It then moves the pending selection into the current craft and advances the
 * crafting timer while the craft flag is 1 and the result slot is empty. Both one-slot containers
 * forward their changes to this entity's setChanged, which resyncs clients, and a loading flag
 * suppresses that resync while saved data is read.
 */
package com.lanvorio.decocraft_nature.common.tileentities;

import com.lanvorio.decocraft_nature.common.ModuleItems;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.items.DecoBlockItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DecobenchTileEntity extends BlockEntity {
    /**
     * tick checks these caps before it consumes a dye or raw material item; CRAFTING_TIME is the
     * number of qualifying ticks before a result appears.
     */
    public static final float COLORS_MAX = 256;
    public static final float RAW_MATERIAL_MAX = 128;
    public static final float CRAFTING_TIME = 40;

    // Use SimpleContainer (Minecraft's built-in inventory)
    private final SimpleContainer result = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecobenchTileEntity.this.setChanged();
        }
    };

    private final SimpleContainer input = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecobenchTileEntity.this.setChanged();
        }
    };

    /**
     * Set from outside through setPendingCrafting, and tick copies it into currentCrafting
     * whenever that is EMPTY. tick never clears it, so the same selection is picked up again after
     * each finished or cancelled craft. Only currentCrafting is saved.
     */
    private ItemStack pendingCrafting = ItemStack.EMPTY;
    private ItemStack currentCrafting = ItemStack.EMPTY;

    private int colorRed = 0;
    private int colorGreen = 0;
    private int colorBlue = 0;
    private int rawMaterial = 0;

    /**
     * Counts ticks for the input intake and is reset to 0 at each multiple of 10, so the intake
     * runs on every tenth server tick.
     */
    private int timer = 0;

    /**
     * 1 means a craft was requested through setCraft; tick resets it to 0 when a craft finishes or
     * cannot go on.
     */
    private int craft = 0;
    private int craftingTimer = 0;

    // Flag to prevent setChanged() during NBT loading
    private boolean isLoading = false;

    /**
     * Maps a dye name to the points one dye adds per channel, e.g. RED adds 12 red, and ORANGE
     * adds 6 red, 3 green and 1 blue.
     */
    private enum Color {
        WHITE(0, "white", 4, 4, 4),
        GRAY(7, "gray", 2, 2, 2),
        LIGHT_GRAY(8, "light_gray", 1, 1, 1),
        BLACK(15, "black", 0, 0, 0),
        ORANGE(1, "orange", 6, 3, 1),
        MAGENTA(2, "magenta", 6, 0, 6),
        LIGHT_BLUE(3, "light_blue", 1, 3, 6),
        YELLOW(4, "yellow", 6, 6, 0),
        LIME(5, "lime", 1, 6, 0),
        PINK(6, "pink", 6, 1, 3),
        CYAN(9, "cyan", 0, 6, 6),
        PURPLE(10, "purple", 3, 0, 3),
        BROWN(12, "brown", 1, 1, 0),
        BLUE(11, "blue", 0, 0, 12),
        GREEN(13, "green", 0, 12, 0),
        RED(14, "red", 12, 0, 0);

        private final int id;
        private final String name;
        private final int red;
        private final int green;
        private final int blue;

        Color(int id, String name, int r, int g, int b) {
            this.id = id;
            this.name = name;
            this.red = r;
            this.green = g;
            this.blue = b;
        }

        /**
         * Searches the values in order by name; an unknown name returns the given default, which
         * tick passes as BLACK and then ignores.
         */
        public static Color byName(String color, Color defaultColor) {
            for (var c : values()) {
                if (c.name.equals(color)) {
                    return c;
                }
            }
            return defaultColor;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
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
    }

    public DecobenchTileEntity(BlockPos pos, BlockState state) {
        this(ModuleTileEntities.DECOBENCH.get(), pos, state);
    }

    public DecobenchTileEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state) {
        super(blockEntityType, pos, state);
    }

    public static void tick(Level world, BlockPos pos, BlockState state, DecobenchTileEntity be) {
        if (world.isClientSide()) return;

        be.timer++;
        if (be.timer % 10 == 0) {
            be.timer = 0;
            // Add color from dyes or raw material from the input slot
            ItemStack dyeStack = be.input.getItem(0);
            // At most one item is consumed per intake, and only when every channel stays within
            // COLORS_MAX; e.g. with 250 red, a red dye (12) would reach 262, so it stays in the
            // slot.
            if (dyeStack.getItem() instanceof DyeItem) {
                // Black dyes and unknown names both map to BLACK, which is skipped, so they are
                // never consumed.
                Color color = Color.byName(((DyeItem)dyeStack.getItem()).getDyeColor().getName(), Color.BLACK);
                if (color != Color.BLACK) {
                    if (be.colorRed + color.getRed() <= COLORS_MAX &&
                        be.colorGreen + color.getGreen() <= COLORS_MAX &&
                        be.colorBlue + color.getBlue() <= COLORS_MAX) {
                        // setItem fires the container's setChanged, which forwards to this entity
                        // for saving and client sync.
                        dyeStack.setCount(dyeStack.getCount() - 1);
                        be.input.setItem(0, dyeStack);
                        be.colorRed += color.getRed();
                        be.colorGreen += color.getGreen();
                        be.colorBlue += color.getBlue();
                    }
                }
            }
            else if (dyeStack.getItem() == ModuleItems.RAW_MATERIAL.get()) {
                // Raw material adds one point per item, so once the counter is at 128 further
                // items stay in the slot.
                if (be.rawMaterial + 1 <= RAW_MATERIAL_MAX) {
                    dyeStack.setCount(dyeStack.getCount() - 1);
                    be.input.setItem(0, dyeStack);
                    be.rawMaterial += 1;
                }
            }
        }

        // The check is by reference to ItemStack.EMPTY, which setPendingCrafting substitutes for
        // null.
        if (be.currentCrafting == ItemStack.EMPTY &&
            be.pendingCrafting != ItemStack.EMPTY) {
            be.currentCrafting = be.pendingCrafting;
        }

        // All four conditions must hold on the same tick, including an empty result slot, so a
        // finished item must be taken out before the next craft can start.
        if (be.craft == 1 &&
            be.currentCrafting != ItemStack.EMPTY &&
            be.currentCrafting.getItem() instanceof DecoBlockItem &&
            be.result.getItem(0).isEmpty()) {

            DecoBlockItem item = (DecoBlockItem)be.currentCrafting.getItem();
            // Each required amount must be non-negative and covered by the stored points; e.g. an
            // item needing 10 red, 0 green, 0 blue and 2 material can be crafted with 12 red and 2
            // material.
            if (item.getRed() <= be.colorRed && item.getRed() >= 0 &&
                item.getGreen() <= be.colorGreen && item.getGreen() >= 0 &&
                item.getBlue() <= be.colorBlue && item.getBlue() >= 0 &&
                item.getMaterial() <= be.rawMaterial) {
                be.craftingTimer++;
                // After 40 qualifying ticks the costs are deducted, both flags are reset and a
                // copy of the selection goes into the result slot.
                if (be.craftingTimer >= CRAFTING_TIME) {
                    be.colorRed -= item.getRed();
                    be.colorGreen -= item.getGreen();
                    be.colorBlue -= item.getBlue();
                    be.rawMaterial -= item.getMaterial();

                    be.craftingTimer = 0;
                    be.craft = 0;

                    // Placing a copy keeps the result separate from the selection stack, which
                    // pendingCrafting may still reference.
                    be.result.setItem(0, be.currentCrafting.copy());
                    be.currentCrafting = ItemStack.EMPTY;
                    be.setChanged();
                }
            } else {
                // Missing or negative requirements cancel the craft and lose its progress instead
                // of waiting for more points.
                be.currentCrafting = ItemStack.EMPTY;
                be.craftingTimer = 0;
                be.craft = 0;
            }
        } else {
            // A tick without a requested craft, a DecoBlockItem selection and an empty result slot
            // clears progress, so the timer counts only consecutive qualifying ticks.
            be.currentCrafting = ItemStack.EMPTY;
            be.craftingTimer = 0;
            be.craft = 0;
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // Set loading flag to prevent setChanged() during loading
        isLoading = true;

        // Missing keys default to 0, the same values a new bench starts with.
        colorRed = input.getIntOr("color_red", 0);
        colorGreen = input.getIntOr("color_green", 0);
        colorBlue = input.getIntOr("color_blue", 0);
        rawMaterial = input.getIntOr("raw_material", 0);
        craft = input.getIntOr("craft", 0);
        craftingTimer = input.getIntOr("crafting_timer", 0);

        // Load current crafting item
        currentCrafting = input.read("current_crafting", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);

        // Load items in input and result
        ItemStack resultItem = input.read("result", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        ItemStack inputItem = input.read("input", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);

        // These setItem calls fire the containers' setChanged, which reaches this entity's
        // setChanged while isLoading is still set.
        result.setItem(0, resultItem);
        this.input.setItem(0, inputItem);

        // Clear loading flag
        isLoading = false;
    }

    @Override
    public void setChanged() {
        super.setChanged();

        // Skip update packet during loading
        if (isLoading) {
            // super.setChanged has already run, so the entity is still marked as changed, but no
            // client update is sent while data is being loaded.
            return;
        }

        // Sync to clients
        if (level != null && !level.isClientSide()) {
            // Marks this position as changed for saving and asks the level to resend the unchanged
            // state, so clients get the new entity data.
            level.blockEntityChanged(worldPosition);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        saveCustom(output);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // The client tag holds only the custom data: the counters, the craft state and both slots,
        // with no id or position.
        return saveCustomOnly(registryLookup);
    }

    /**
     * Shared writer for saving; empty stacks are left out, and loadAdditional reads an absent key
     * as EMPTY.
     */
    private void saveCustom(ValueOutput output) {
        output.putInt("color_red", colorRed);
        output.putInt("color_green", colorGreen);
        output.putInt("color_blue", colorBlue);
        output.putInt("raw_material", rawMaterial);
        output.putInt("craft", craft);
        output.putInt("crafting_timer", craftingTimer);

        // Save current crafting item
        if (!currentCrafting.isEmpty()) {
            output.store("current_crafting", ItemStack.OPTIONAL_CODEC, currentCrafting);
        }

        // Save items in input and result
        if (!result.getItem(0).isEmpty()) {
            output.store("result", ItemStack.OPTIONAL_CODEC, result.getItem(0));
        }
        if (!input.getItem(0).isEmpty()) {
            output.store("input", ItemStack.OPTIONAL_CODEC, input.getItem(0));
        }
    }

    public int getColorRed() { return colorRed; }
    public int getColorGreen() { return colorGreen; }
    public int getColorBlue() { return colorBlue; }
    public int getRawMaterial() { return rawMaterial; }
    public SimpleContainer getInput() { return input; }
    public SimpleContainer getResult() { return result; }
    /**
     * Replaces the result stack through the container, so the change is forwarded to this entity's
     * setChanged.
     */
    public void setResult(ItemStack stack) { result.setItem(0, stack); }
    public int getCraft() { return craft; }
    /**
     * Setting 1 requests a craft of the current selection from the next tick on; tick resets it to
     * 0.
     */
    public void setCraft(int craft) { this.craft = craft; }
    public int getCraftingTimer() { return craftingTimer; }
    /**
     * Null is stored as EMPTY, so the reference check in tick treats it as no selection.
     */
    public void setPendingCrafting(ItemStack stack) { pendingCrafting = stack == null ? ItemStack.EMPTY : stack; }
}
