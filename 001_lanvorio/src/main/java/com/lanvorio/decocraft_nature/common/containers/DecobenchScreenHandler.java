/*
 * Builds the decobench menu: a hotbar row, an input slot for dyes and raw material, a take-only
 * result slot, and a 4 by 7 grid of display-only block stacks that the player browses by tab, text
 * search and scrolling. getTabItems and search rebuild the items list from
 * ModuleBlocks.BLOCKS_PER_GROUP, and scrollTo copies a 28-stack window of that list into the
 * private container behind the grid. On the server, the block entity found through the level
 * access backs the input and result slots and feeds six data slots; on the client, those data
 * slots write red, green, blue, raw material, craft and timer into the public arrays. Only the
 * server constructor can reach the block entity; the client one uses an empty access, so its slots
 * sit on throwaway one-slot containers.
 */
package com.lanvorio.decocraft_nature.common.containers;

import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.ModuleItems;
import com.lanvorio.decocraft_nature.common.ModuleScreenHandlers;
import com.lanvorio.decocraft_nature.common.tileentities.DecobenchTileEntity;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DecobenchScreenHandler extends AbstractContainerMenu
{
    public static final int ROWS = 4;
    public static final int COLUMNS = 7;
    /**
     * Menu index of the first grid slot: the nine hotbar slots take 0 to 8, input is 9 and result
     * is 10, so the grid occupies 11 to 38.
     */
    public static final int CONTAINER_SLOT_ID = 11;

    // a virtual inventory to fill the decobench screen
    private final SimpleContainer container = new SimpleContainer(ROWS * COLUMNS);
    /**
     * Grid layout: the slot at (row, column) sits at x = 54 + 18 * column, y = 37 + 18 * row, so
     * the last slot is at (162, 91).
     */
    private static final int FIRST_ROW = 37;
    private static final int FIRST_COLUMNS = 54;
    private static final int SPACING = 18;
    private static final int INVENTORY_X = 22;
    private static final int INVENTORY_Y = 147;

    // items to display
    public final NonNullList<ItemStack> items = NonNullList.create();

    // Context
    private final ContainerLevelAccess context;

    // data received
    public int[] colors = new int[3];
    /**
     * On the client only the data slot setters write these; on the server getTEData and
     * syncDataFromTE copy them from the block entity. crafting holds the craft value at 0 and the
     * timer at 1.
     */
    public int[] rawMaterial = new int[1];
    public int[] crafting = new int[2];
    // decobench
    private DecobenchTileEntity decobenchTE;
    // world of the decobench
    private Level world;

    // CLIENT
    public DecobenchScreenHandler(int syncId, Inventory inventory) {
        // The empty access never runs its callback, so decobenchTE and world stay null and the
        // slots below fall back to fresh one-slot containers.
        this(syncId, inventory, ContainerLevelAccess.NULL);
    }

    // SERVER
    public DecobenchScreenHandler(int syncId, Inventory inventory, ContainerLevelAccess context) {
        super(ModuleScreenHandlers.DECOBENCH.get(), syncId);

        this.context = context;

        // decobench tile
        this.context.execute((world, pos) -> {
            // Runs only with a real level access; a block at the position that is not a decobench
            // leaves decobenchTE null, and every later use checks for that.
            BlockEntity blockEntity = world.getBlockEntity(pos);
            if(blockEntity instanceof DecobenchTileEntity entity) {
                decobenchTE = entity;
            }
            else {
                decobenchTE = null;
            }
            this.world = world;
        });

        // player inventory
        for(int i = 0; i < 9; ++i) {
            // Hotbar slots run from x = 22 to 166 in steps of 18.
            this.addSlot(new Slot(inventory, i, INVENTORY_X + i * SPACING, INVENTORY_Y));
        }

        // input
        SimpleContainer inputInventory = decobenchTE != null ? decobenchTE.getInput() : new SimpleContainer(1);
        // Input is menu slot 9, backed by the block entity's input container when one was found.
        this.addSlot(new Slot(inputInventory, 0, 14, 16) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // accepts dyes and raw material items
                return stack.getItem() instanceof DyeItem || stack.getItem() == ModuleItems.RAW_MATERIAL.get();
            }

            @Override
            public void set(ItemStack stack) {
                super.set(stack);
            }
        });

        // result
        SimpleContainer resultInventory = decobenchTE != null ? decobenchTE.getResult() : new SimpleContainer(1);
        // Result is menu slot 10; players can only take from it, and each take marks the block
        // entity changed so the new contents are saved.
        this.addSlot(new Slot(resultInventory,0,175,116) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                super.onTake(player, stack);
                if(decobenchTE != null)
                    decobenchTE.setChanged();
            }
        });

        // items container
        for(int i = 0; i < ROWS; ++i) {
            for(int j = 0; j < COLUMNS; ++j) {
                // Grid slots accept no placing and no pickup, so their stacks change only through
                // scrollTo.
                this.addSlot(new Slot(this.container, j + i * COLUMNS, FIRST_COLUMNS + j * SPACING, FIRST_ROW + i * SPACING){
                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }

        // populate the menu
        getTabItems("all");

        // colors
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // First of six data slots, added in the order red, green, blue, raw material,
                // craft, timer; the server's get value reaches the client, where set stores it in
                // the matching array cell. Without a block entity the server sends 0.
                return decobenchTE != null ? decobenchTE.getColorRed() : 0;
            }

            @Override
            public void set(int value) {
                colors[0] = value;
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return decobenchTE != null ? decobenchTE.getColorGreen() : 0;
            }

            @Override
            public void set(int value) {
                colors[1] = value;
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return decobenchTE != null ? decobenchTE.getColorBlue() : 0;
            }

            @Override
            public void set(int value) {
                colors[2] = value;
            }
        });
        // raw material
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return decobenchTE != null ? decobenchTE.getRawMaterial() : 0;
            }

            @Override
            public void set(int value) {
                rawMaterial[0] = value;
            }
        });
        // craft
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return decobenchTE != null ? decobenchTE.getCraft() : 0;
            }

            @Override
            public void set(int value) {
                crafting[0] = value;
            }
        });
        // timer
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return decobenchTE != null ? decobenchTE.getCraftingTimer() : 0;
            }

            @Override
            public void set(int value) {
                crafting[1] = value;
            }
        });

        // sync data from tile entity
        getTEData();
    }

    /**
     * Each getter first copies live values from the block entity when one is present; on the
     * client decobenchTE is null, so it returns the value last delivered by the data slot.
     */
    public int getColorRed()
    {
        syncDataFromTE();
        return colors[0];
    }
    public int getColorGreen()
    {
        syncDataFromTE();
        return colors[1];
    }
    public int getColorBlue()
    {
        syncDataFromTE();
        return colors[2];
    }
    public int getRawMaterial()
    {
        syncDataFromTE();
        return rawMaterial[0];
    }
    public int getCrafting()
    {
        syncDataFromTE();
        return crafting[0];
    }
    public int getCraftingTimer()
    {
        syncDataFromTE();
        return crafting[1];
    }

    private void syncDataFromTE()
    {
        if(decobenchTE != null)
        {
            colors[0] = decobenchTE.getColorRed();
            colors[1] = decobenchTE.getColorGreen();
            colors[2] = decobenchTE.getColorBlue();
            rawMaterial[0] = decobenchTE.getRawMaterial();
            crafting[0] = decobenchTE.getCraft();
            crafting[1] = decobenchTE.getCraftingTimer();
        }
    }

    /**
     * Turns a scroll fraction into a first visible row: rowMax counts list rows beyond the four
     * shown, and pos * rowMax is rounded to the nearest row. With 50 items there are (50 + 6) / 7
     * = 8 rows, so rowMax = 4, and pos 0.5 gives (int)(2 + 0.5) = 2, so the grid starts at item
     * 14.
     */
    public void scrollTo(float pos)
    {
        // calculate the row
        int rowMax = (items.size() + COLUMNS - 1) / COLUMNS - ROWS;
        int posScrolled = (int)((double) (pos * rowMax) + 0.5D);
        // Lists of 28 items or fewer give a zero or negative rowMax; with 10 items rowMax is -2,
        // and pos 1 gives (int)(-1.5) = -1, which is clamped to row 0.
        if (posScrolled < 0)
        {
            posScrolled = 0;
        }

        // display correct row
        for(int row = 0 ; row < ROWS ; ++row)
        {
            for(int column = 0 ; column < COLUMNS ; ++column)
            {
                int item = column + (row + posScrolled) * COLUMNS;
                // Cells past the end of the list are cleared so stacks from an earlier, longer
                // list don't stay visible.
                if (item >= 0 && item < items.size())
                {
                    container.setItem(column + row * COLUMNS, items.get(item));
                }
                else
                {
                    container.setItem(column + row * COLUMNS, ItemStack.EMPTY);
                }
            }
        }
        // Sends the changed grid slots through the menu's synchronizer; the override below also
        // refreshes the arrays.
        this.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the player is within 8 blocks of the block's center (64
        // is 8 squared); with the empty client access the default true is returned.
        return this.context.evaluate((world, pos) -> player.distanceToSqr(pos.getX()+0.5d, pos.getY()+0.5d, pos.getZ()+0.5d) <= 64d, true);
    }

    /**
     * An unknown tab name falls back to "all", which concatenates every group in the map's
     * iteration order; the view is then reset to the top.
     */
    public void getTabItems(String tabText)
    {
        // clear all items
        this.items.clear();

        // check if the group exists
        if(!ModuleBlocks.BLOCKS_PER_GROUP.containsKey(tabText))
            tabText = "all";

        if("all".equals(tabText))
        {
            for (final List<Block> tab : ModuleBlocks.BLOCKS_PER_GROUP.values())
            {
                fillItemList(tab, this.items);
            }
        }
        else
        {
            fillItemList(ModuleBlocks.BLOCKS_PER_GROUP.get(tabText), this.items);
        }
        scrollTo(0.0F);
    }

    /**
     * A null group adds nothing; each block becomes a one-item stack.
     */
    private void fillItemList(List<Block> tab, NonNullList<ItemStack> pItems)
    {
        if(tab != null)
        {
            tab.forEach( block ->
            {
                pItems.add(new ItemStack(block));
            });
        }
    }

    /**
     * Rebuilds the full list, then keeps the stacks whose display name contains the text, ignoring
     * case. An empty text keeps every stack, and the view returns to the top.
     */
    public void search(String searchText)
    {
        // clear all items
        this.items.clear();

        String search = searchText.toLowerCase();

        for (final List<Block> tab : ModuleBlocks.BLOCKS_PER_GROUP.values())
        {
            fillItemList(tab, this.items);
        }

        this.items.removeIf(stack -> !stack.getHoverName().getString().toLowerCase().contains(search));
        scrollTo(0.0F);
    }

    /**
     * Hands the chosen craft value to the block entity and marks it changed. If none was found at
     * construction, it retries the lookup once through the level access, which does nothing with
     * the empty client access.
     */
    public void craft(int craft) {
        if(this.decobenchTE != null) {
            this.decobenchTE.setCraft(craft);
            this.decobenchTE.setChanged();
        }
        else {
            // there is no decobench tile entity, we can use the context to get the pos and the level
            this.context.execute( (world, pos) -> {
                BlockEntity blockEntity = world.getBlockEntity(pos);
                if(blockEntity instanceof DecobenchTileEntity entity) {
                    this.decobenchTE = entity;
                    this.decobenchTE.setCraft(craft);
                    this.decobenchTE.setChanged();
                }
            } );
        }
    }

    public void scroll(float scrollOffset) {
        this.scrollTo(scrollOffset);
    }


    /**
     * getTabItems already scrolls to the top, so the requested offset is applied afterwards.
     */
    public void selectTab(String tabName, float scrollOffset) {
        this.getTabItems(tabName);
        this.scrollTo(scrollOffset);
    }

    /**
     * True when the list exceeds the 28 grid cells, that is ROWS * COLUMNS.
     */
    public boolean canScroll() {
        return this.items.size() > 28;
    }

    public ContainerLevelAccess getContext() {
        return context;
    }

    public int getItemsSize() {
        return this.items.size();
    }

    /**
     * Copies the block entity values on the server only; world is null on the client, so this does
     * nothing there.
     */
    private void getTEData() {
        if(this.world != null && !this.world.isClientSide() && this.decobenchTE != null) {
            this.colors[0] = this.decobenchTE.getColorRed();
            this.colors[1] = this.decobenchTE.getColorGreen();
            this.colors[2] = this.decobenchTE.getColorBlue();
            this.rawMaterial[0] = this.decobenchTE.getRawMaterial();
            this.crafting[0] = this.decobenchTE.getCraft();
            this.crafting[1] = this.decobenchTE.getCraftingTimer();
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Runs after the base class has sent its changes, keeping the server's arrays current
        // after each broadcast.
        getTEData();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);

        // Marks the block entity changed when the menu closes, so stacks left in input or result
        // are saved.
        if(decobenchTE != null)
            decobenchTE.setChanged();
    }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        // No shift clic
        return ItemStack.EMPTY;
    }

    /**
     * Blocks both ways of dropping stacks into the world: THROW from a slot, and a PICKUP click on
     * -999, the id for clicks outside the window. Every other click goes through the normal
     * handling.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.THROW) {
            return; // No thrown
        }
        if (slotId == -999 && clickType == ClickType.PICKUP) {
            return; // drop click
        }
        super.clicked(slotId, button, clickType, player);
    }
}
