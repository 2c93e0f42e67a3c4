/*
 * Provides the deco bench menu: a hotbar, an input slot and an output slot backed by the bench's
 * block entity, and a 4x7 grid that cannot be taken from or inserted into and shows a scrollable
 * list of block stacks. getTabItems or search build the list in items from
 * ModuleBlocks.BLOCKS_PER_GROUP, and scrollTo copies the visible window into CONTAINER. Six
 * integer properties carry the bench's colour, raw material, craft selection and timer, and their
 * setters fill colors, rawMaterial and crafting. The public getters refresh those arrays from the
 * block entity whenever one was found.
 */
package com.lanvorio.dcnature.common.containers;

import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.ModuleScreenHandlers;
import com.lanvorio.dcnature.common.tileentities.DecobenchTileEntity;

import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2371;
import net.minecraft.class_2586;
import net.minecraft.class_3914;
import net.minecraft.class_3915;

public class DecobenchScreenHandler extends class_1703 {
    public static final int ROWS = 4;
    public static final int COLUMNS = 7;
    /**
     * Index of the first grid slot: the nine hotbar slots take 0-8, input takes 9 and output takes
     * 10, so the grid starts at 11.
     */
    public static final int CONTAINER_SLOT_ID = 11;

    /**
     * Static, so every instance of this handler writes into the same 28-slot inventory in
     * scrollTo.
     */
    private static final class_1277 CONTAINER = new class_1277(ROWS * COLUMNS);
    private static final int FIRST_ROW = 18 + 13 + 6;
    private static final int FIRST_COLUMNS = 54;
    private static final int SPACING = 18;

    private static final int INVENTORY_X = 22;
    private static final int INVENTORY_Y = 147;

    /**
     * Holds the whole filtered block list; only a ROWS by COLUMNS window of it is copied into
     * CONTAINER.
     */
    public final class_2371<class_1799> items = class_2371.method_10211();
    private final class_3914 context;
    public int[]colors = new int[3];
    public int[] rawMaterial = new int[1];
    public int[] crafting = new int[2];
    private DecobenchTileEntity decobenchTE;
    private class_1937 world;

    public DecobenchScreenHandler(int syncId, class_1661 inventory) {
        this(syncId, inventory, class_3914.field_17304);
    }

    public DecobenchScreenHandler(int syncId, class_1661 inventory, class_3914 context) {
        super(ModuleScreenHandlers.DECOBENCH, syncId);
        this.context = context;
        // Resolves the block entity once, during construction. If the lambda does not run or pos
        // holds no DecobenchTileEntity, decobenchTE stays null and the input and output slots
        // below fall back to fresh one-slot inventories that are not tied to any bench.
        context.method_17393((world, pos) -> {
            class_2586 blockEntity = world.method_8321(pos);
            if (blockEntity instanceof DecobenchTileEntity) {
                decobenchTE = (DecobenchTileEntity) blockEntity;
            } else {
                decobenchTE = null;
            }
            this.world = world;
        });
        // player inventory
        for (int slotIndex = 0; slotIndex < 9; ++slotIndex) {
            method_7621(new class_1735(inventory, slotIndex, INVENTORY_X + ( slotIndex * SPACING), INVENTORY_Y ));
        }

        // input inventory
        class_1277 in = this.decobenchTE != null ? this.decobenchTE.getInput() : new class_1277(1);
        // The input slot accepts only class_1769 items or ModuleItems.RAW_MATERIAL.
        method_7621(new class_1735(in, 0, 14, 16) {
            @Override
            public boolean method_7680(class_1799 stack) {
                if (stack.method_7909() instanceof class_1769 || stack.method_7909() == ModuleItems.RAW_MATERIAL) return true;
                return false;
            }

            @Override
            public void method_7673(class_1799 stack) {
                super.method_7673(stack);
            }
        });

        // output inventory
        class_1277 out = this.decobenchTE != null ? this.decobenchTE.getResult() : new class_1277(1);
        // The output slot rejects every insert, and taking from it calls method_5431 on the bench
        // after the default handling.
        method_7621(new class_1735(out, 0, 107 + 68, 76 + 40) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return false;
            }

            @Override
            public void method_7667(class_1657 player, class_1799 stack) {
                super.method_7667(player, stack);
                if (decobenchTE != null)
                    decobenchTE.method_5431();
            }
        });

        // full with block items inventory
        for(int row = 0; row< ROWS; ++row) {
            for(int column = 0; column < COLUMNS; ++column) {
                // Grid slots refuse both taking and inserting, so their contents change only
                // through scrollTo.
                method_7621(new class_1735(CONTAINER, column + row * COLUMNS, FIRST_COLUMNS + column * SPACING, FIRST_ROW + row * SPACING) {
                    @Override
                    public boolean method_7674(class_1657 playerEntity) {
                        return false;
                    }

                    @Override
                    public boolean method_7680(class_1799 stack) {
                        return false;
                    }
                });
            }
        }
        // Fills items from every group and shows the top rows before the properties are
        // registered.
        getTabItems("all");

        // colour, raw material and crafting properties
        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                // The six properties are registered as red, green, blue, raw material, craft and
                // timer, so their indices run 0 to 5. Each getter reads the bench, or 0 when there
                // is none, and each setter stores into the matching array cell.
                return decobenchTE != null ? decobenchTE.getColorRed() : 0;
            }

            @Override
            public void method_17404(int value) {
                colors[0] = value;
            }
        });

        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                return decobenchTE != null ? decobenchTE.getColorGreen() : 0;
            }

            @Override
            public void method_17404(int value) {
                colors[1] = value;
            }
        });

        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                return decobenchTE != null ? decobenchTE.getColorBlue() : 0;
            }

            @Override
            public void method_17404(int value) {
                colors[2] = value;
            }
        });

        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                return decobenchTE != null ? decobenchTE.getRawMaterial() : 0;
            }

            @Override
            public void method_17404(int value) {
                rawMaterial[0] = value;
            }
        });

        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                return decobenchTE != null ? decobenchTE.getCraft() : 0;
            }

            @Override
            public void method_17404(int value) {
                crafting[0] = value;
            }
        });

        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                return decobenchTE != null ? decobenchTE.getCraftingTimer() : 0;
            }

            @Override
            public void method_17404(int value) {
                crafting[1] = value;
            }
        });

        // Seeds the arrays directly when getTEData's checks pass.
        getTEData();
    }

    /**
     * Each getter calls syncDataFromTE first, so with a bench present the value is read live;
     * without one it is whatever the property setter last stored.
     */
    public int getColorRed() {
        syncDataFromTE();
        return colors[0];
    }

    public int getColorGreen() {
        syncDataFromTE();
        return colors[1];
    }

    public int getColorBlue() {
        syncDataFromTE();
        return colors[2];
    }

    public int getRawMaterial() {
        syncDataFromTE();
        return rawMaterial[0];
    }

    public int getCrafting() {
        syncDataFromTE();
        return crafting[0];
    }

    public int getCraftingTimer() {
        syncDataFromTE();
        return crafting[1];
    }

    private void syncDataFromTE() {
        if (decobenchTE != null) {
            this.colors[0] = this.decobenchTE.getColorRed();
            this.colors[1] = this.decobenchTE.getColorGreen();
            this.colors[2] = this.decobenchTE.getColorBlue();
            this.rawMaterial[0] = this.decobenchTE.getRawMaterial();
            this.crafting[0] = this.decobenchTE.getCraft();
            this.crafting[1] = this.decobenchTE.getCraftingTimer();
        }
    }

    public void scrollTo(float position) {
        // rowMax counts rows beyond the visible four, with a partial row of seven rounded up. With
        // 60 items, (60+6)/7 is 9 rows and rowMax is 5, and position 0.5 gives 2.5+0.5 = 3, so the
        // top-left cell shows item 21. With 28 items or fewer rowMax is 0 or negative, and the
        // clamp below keeps posScrolled at 0.
        int rowMax = (items.size() + COLUMNS - 1) / COLUMNS - ROWS;
        int posScrolled = (int)((double)(position * (float)rowMax) + 0.5);
        if (posScrolled < 0) {
            posScrolled = 0;
        }

        for(int row = 0; row < ROWS; ++row) {
            for(int column = 0; column < COLUMNS; ++column) {
                int item = column + (row + posScrolled) * COLUMNS;
                // Indices past the end of items blank the cell with field_8037, which covers a
                // last partial row and lists shorter than the grid.
                if (item >= 0 && item < items.size()) {
                    CONTAINER.method_5447(column + row * COLUMNS, items.get(item));
                } else {
                    CONTAINER.method_5447(column + row * COLUMNS, class_1799.field_8037);
                }
            }
        }

        // Calls the overridden method_7623, which runs the superclass version and then getTEData.
        method_7623();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Defaults to true when the context supplies no world and pos. Otherwise the player's
        // method_5649 against the block centre must be at most 64.0.
        return context.method_17396((world, pos) -> player.method_5649(pos.method_10263() + .5, (pos.method_10264() + .5), pos.method_10260() + .5) <= 64.0, true);
    }

    public void getTabItems(String tab) {
        items.clear();
        // An unknown tab name falls back to "all", which joins every group's list in the map's
        // iteration order. A block listed in two groups therefore appears twice.
        if (!ModuleBlocks.BLOCKS_PER_GROUP.containsKey(tab)) {
            tab = "all";
        }
        if ("all".equals(tab)) {
           for (List<class_2248> value : ModuleBlocks.BLOCKS_PER_GROUP.values()) {
               fillItemList(value, items);
           }
        } else {
            fillItemList(ModuleBlocks.BLOCKS_PER_GROUP.get(tab), items);
        }
        // A freshly built list always starts at the top.
        scrollTo(0);
    }

    private void fillItemList(List<class_2248> tab, class_2371<class_1799> pItems) {
        if (tab != null)
            tab.forEach (block -> pItems.add(new class_1799(block)));
    }

    public void search(String searchFor) {
        items.clear();
        String search = searchFor.toLowerCase();
        for (List<class_2248> value : ModuleBlocks.BLOCKS_PER_GROUP.values()) {
            fillItemList(value, items);
        }
        // Matches the stack's display string without regard to case, and an empty search keeps
        // every stack.
        items.removeIf(stack -> !stack.method_7964().getString().toLowerCase().contains(search));
        scrollTo(0);
    }

    public void craft(int craft) {
        // With no bench cached, the else branch looks it up again through the context and sets the
        // craft only if one is found. In both branches method_5431 follows setCraft.
        if (this.decobenchTE != null) {
            decobenchTE.setCraft(craft);
            decobenchTE.method_5431();
        }
        else {
            context.method_17393((world, pos) -> {
                class_2586 blockEntity = world.method_8321(pos);
                if (blockEntity instanceof DecobenchTileEntity) {
                    this.decobenchTE = (DecobenchTileEntity) blockEntity;
                    this.decobenchTE.setCraft(craft);
                    this.decobenchTE.method_5431();
                }
            });
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Always returns field_8037, so shift-moving does nothing in this menu.
        return class_1799.field_8037;
    }

    public void scroll(float amount) {
        scrollTo(amount);
    }

    public void selectTab(String name, float scrollOffset) {
        getTabItems(name);
        // getTabItems has already scrolled to 0, and this then moves to the requested offset.
        scrollTo(scrollOffset);
    }

    public boolean canScroll() {
        // True only when the list holds more than the 28 visible cells.
        return items.size() > ROWS * COLUMNS;
    }

    public class_3914 getContext() {
        return context;
    }

    public int getItemsSize() {
        return items.size();
    }

    private void getTEData() {
        // Returns early when world is null, when world.method_8608() is true, or when no bench was
        // found.
        if (world == null || world.method_8608() || this.decobenchTE == null)
            return;

        this.colors[0] = this.decobenchTE.getColorRed();
        this.colors[1] = this.decobenchTE.getColorGreen();
        this.colors[2] = this.decobenchTE.getColorBlue();
        this.rawMaterial[0] = this.decobenchTE.getRawMaterial();
        this.crafting[0] = this.decobenchTE.getCraft();
        this.crafting[1] = this.decobenchTE.getCraftingTimer();
    }

    @Override
    public void method_7623() {
        // The superclass runs first and the arrays are copied from the bench afterwards.
        super.method_7623();
        getTEData();
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        if (this.decobenchTE != null)
            decobenchTE.method_5431();

    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (clickType == class_1713.field_7795) {
            return; // ignore throw attempts
        }

        if (slotId == -999 && clickType == class_1713.field_7790) { // Click outside the inventory
            return; // ignore drop outside
        }

        // Every other click goes through the default handling.
        super.method_7593(slotId, button, clickType, player);
    }
}
