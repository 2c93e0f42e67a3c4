/*
 * Builds the menu for a deco storage container whose grid is width × height slots, followed by the
 * usual 27 main-inventory slots and 9 hotbar slots. Slot indices run container first, then main
 * inventory, then hotbar, and the shift-click handler relies on that order. The size `cols * rows`
 * splits the two groups: anything below it is container, anything at or above it belongs to the
 * player. Opening calls the inventory's open hook, and closing calls its close hook.
 */
package com.lanvorio.decocraft_nature.common.containers;

import com.lanvorio.decocraft_nature.common.ModuleScreenHandlers;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

/**
 * Universal deco storage screen handler for all deco storage containers.
 */
public class DecoStorageScreenHandler extends class_1703 {
    private final class_1263 inventory;
    private final int rows;
    private final int cols;

    public DecoStorageScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, int width, int height) {
        super(ModuleScreenHandlers.DECO_STORAGE, syncId);
        // The inventory is size-checked against the full grid before any slot is created, so that
        // no slot index can go past its end.
        method_17359(inventory, width * height);
        this.inventory = inventory;
        this.cols = width;
        this.rows = height;

        inventory.method_5435(playerInventory.field_7546);

        // Calculate GUI dimensions
        int guiWidth = Math.max(176, 7 + cols * 18 + 7);
        // Narrow grids are centred in the 176-pixel frame. With 5 columns the grid is 104 wide, so
        // xOffset = (176 - 104) / 2 = 36 and slotX = 44. With 9 or more columns the offset is 0.
        int xOffset = (guiWidth - (7 + cols * 18 + 7)) / 2;

        int slotX = xOffset + 8;
        int slotY = 26;

        // Container slots
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Slots are numbered row by row. With 9 columns, row 1 col 2 is index 11.
                this.method_7621(new class_1735(inventory, col + row * cols, slotX + col * 18, slotY + row * 18));
            }
        }

        // Player inventory slots below the container
        int playerY = 8 + (17 + rows * 18 + 1) + 7;

        // Main inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Using (row + 1) * 9 skips player indices 0–8, because those are the hotbar,
                // which is added below. With rows = 3, playerY is 87, so this block starts at y =
                // 104.
                this.method_7621(new class_1735(playerInventory, col + (row + 1) * 9, 8 + col * 18, playerY + 17 + row * 18));
            }
        }

        // Hotbar
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, playerY + 75));
        }
    }

    public DecoStorageScreenHandler(int syncId, class_1661 playerInventory, int width, int height) {
        // Supplies a fresh empty inventory of exactly width × height slots.
        this(syncId, playerInventory, new class_1277(width * height), width, height);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int invSlot) {
        class_1799 newStack = class_1799.field_8037;
        class_1735 slot = (class_1735) this.field_7761.get(invSlot);
        if (slot != null && slot.method_7681()) {
            class_1799 stack = slot.method_7677();
            newStack = stack.method_7972();
            int size = cols * rows;
            // Container slots move into the player range, trying from the last slot first. Player
            // slots fill the container from its start.
            if (invSlot < size) {
                if (!this.method_7616(stack, size, this.field_7761.size(), true)) {
                    return class_1799.field_8037;
                }
            } else if (!this.method_7616(stack, 0, size, false)) {
                return class_1799.field_8037;
            }
            // A drained source slot is set to the empty stack; otherwise it is just marked as
            // changed.
            if (stack.method_7960()) {
                slot.method_48931(class_1799.field_8037);
            } else {
                slot.method_7668();
            }
            return newStack;
        }
        return newStack;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return inventory.method_5443(player);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5432(player);
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }
}
