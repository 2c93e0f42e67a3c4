/*
 * Builds a chest-style menu over a storage inventory of width by height slots. The constructor
 * adds the storage grid first, then the player's three main rows and then the hotbar, so storage
 * slots take indices 0 to width*height-1 and the player slots follow them. method_7601 relies on
 * that split to decide which way a stack moves. The inventory is told about the player when the
 * menu opens here, and again when it closes in method_7595.
 */
package com.lanvorio.dcnature.common.containers;

import com.lanvorio.dcnature.common.ModuleScreenHandlers;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

public class DecoStorageScreenHandler extends class_1703 {
    private final class_1263 inventory;
    private final int rows;
    private final int cols;

    public DecoStorageScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, int width, int height) {
        super(ModuleScreenHandlers.DECO_STORAGE, syncId);

        // Given the inventory and width*height, which is the number of slots the grid loop below
        // indexes, before any slot is added.
        method_17359(inventory, width * height);
        this.inventory = inventory;
        this.cols = width;
        this.rows = height;

        // Paired with inventory.method_5432 in method_7595, so each player passed here on open is
        // also passed there on close.
        inventory.method_5435(playerInventory.field_7546);

        // The panel is at least 176 wide and grows to a 7 px border, 18 per column and a 7 px
        // border for wide grids. For cols=5 that is 14+90=104, so guiWidth is 176 and xOffset is
        // 36, and the first slot sits at x=44. For cols=9 or more the offset is 0.
        int guiWidth = Math.max(176, 7 + cols * 18 + 7);
        int xOffset = (guiWidth - (7 + cols * 18 + 7)) / 2;

        int slotX = xOffset + 8;
        int slotY = 18 + 8;


        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                method_7621(new class_1735(inventory, col + row * cols, slotX + col * 18, slotY + row * 18));
            }
        }

        // Player inventory (Y = 8 + warehouse height + 7)
        int playerY = 8 + (17 + rows * 18 + 1) + 7;

        // For rows=3, playerY is 8+72+7=87. The three main rows then sit at y 104, 122 and 140 and
        // use player indices 9-35. The hotbar below sits at 87+17+54+4=162 and uses indices 0-8.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(playerInventory, col + (row + 1) * 9, 8 + col * 18, playerY + 17 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, playerY + 17 + 3 * 18 + 4));
        }
    }

    public DecoStorageScreenHandler(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(27), 9, 3);
    }

    public DecoStorageScreenHandler(int syncId, class_1661 playerInventory, int width, int height) {
        this(syncId, playerInventory, new class_1277(width * height), width, height);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int invSlot) {
        class_1799 newStack = class_1799.field_8037;
        class_1735 slot = field_7761.get(invSlot);

        if (slot != null && slot.method_7681()) {
            class_1799 stack = slot.method_7677();
            newStack = stack.method_7972();
            int size = cols * rows;

            // Slots below size are storage slots, and their stacks go into the player range [size,
            // slot count) with the flag true. Player slots go into [0, size). For a 9x3 grid size
            // is 27, so slot 30 moves into storage slots 0-26. A failed move returns field_8037.
            if (invSlot < size) {
                if (!method_7616(stack, size, field_7761.size(), true)) return class_1799.field_8037;
            } else if (!method_7616(stack, 0, size, false)) return class_1799.field_8037;

            // A source slot left empty is reset to field_8037, and otherwise method_7668 is called
            // on it. The copy taken before the move is what gets returned.
            if (stack.method_7960()) slot.method_7673(class_1799.field_8037);
            else slot.method_7668();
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

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (clickType == class_1713.field_7795) {
            return; // ignore throw attempts
        }

        if (slotId == -999 && clickType == class_1713.field_7790) { // Click outside the inventory
            return; // ignore drop outside
        }

        super.method_7593(slotId, button, clickType, player);
    }
}
