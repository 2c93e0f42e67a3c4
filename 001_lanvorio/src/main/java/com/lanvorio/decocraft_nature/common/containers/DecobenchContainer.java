/*
 * Builds the menu for a bench block. It has the first nine player inventory slots, an input slot
 * that takes dyes or the mod's raw material, a result slot that refuses placed stacks, and a 4 by
 * 7 grid. The grid shows a scrolling window over a list of stacks gathered from GroupSelector's
 * tabs. getTabItems or search fills items, and scrollTo copies the visible window into the static
 * CONTAINER, which all bench menus share. When a world is present, getTEData copies colour,
 * raw-material and crafting values from the tile entity into int arrays tracked by DataSlots, and
 * it runs again on every m_38946_ call.
 */
package com.lanvorio.decocraft_nature.common.containers;

import com.lanvorio.decocraft_nature.common.ModuleContainers;
import com.lanvorio.decocraft_nature.common.ModuleItems;
import com.lanvorio.decocraft_nature.common.groups.GroupSelector;
import com.lanvorio.decocraft_nature.common.tileentities.DecobenchTileEntity;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DecobenchContainer extends AbstractContainerMenu
{
    public static final int ROWS = 4;
    public static final int COLUMNS = 7;
    /**
     * The first grid slot lands at index 11 because the nine inventory slots, the input slot and
     * the result slot are added ahead of the grid.
     */
    public static final int CONTAINER_SLOT_ID = 11;


    /**
     * This container is static, so every DecobenchContainer shares one 28-slot grid, and each
     * scrollTo call overwrites it.
     */
    private static final SimpleContainer CONTAINER = new SimpleContainer(ROWS*COLUMNS);

    private static final int FIRST_ROW = 37;
    private static final int FIRST_COLUMNS = 54;
    private static final int SPACING = 18;
    private static final int INVENTORY_X = 22;
    private static final int INVENTORY_Y = 147;
    /**
     * Full list of stacks the grid scrolls over; only a window of 28 is copied into CONTAINER at a
     * time.
     */
    public final NonNullList<ItemStack> items;
    public final ContainerLevelAccess access;

    /**
     * Red, green and blue values, copied from the tile entity by getTEData.
     */
    public int[] colors = new int[3];
    public int[] rawMaterial = new int[1];
    /**
     * Index 0 holds getCraft and index 1 holds getCraftingTimer.
     */
    public int[] crafting = new int[2];

    private DecobenchTileEntity decobenchTE;
    private Level world;


    //PART OF CLIENT -----------------------------------------------------------------------------------------------------------------------------------------------------------
    public DecobenchContainer(int containerId, Inventory inventory)
    {
        // Delegates using the static f_39287_ access rather than one built from a world and
        // position.
        this(containerId, inventory, ContainerLevelAccess.f_39287_);
    }

    //PART OF SERVER -----------------------------------------------------------------------------------------------------------------------------------------------------------
    public DecobenchContainer(int containerId, Inventory inventory, ContainerLevelAccess access)
    {
        super(ModuleContainers.DECOBENCH, containerId);

        this.items = NonNullList.m_122779_();
        this.access = access;

        // If this access does not run the lambda, decobenchTE and world stay null, and the input
        // and result slots below fall back to fresh one-slot containers.
        access.m_39292_((world, pos) ->
        {
            decobenchTE = (DecobenchTileEntity) world.m_7702_(pos);
            this.world = world;
        });

        //player inventory
        for (int i = 0; i < 9; i++)
        {
            this.m_38897_(new Slot(inventory, i, INVENTORY_X + i * SPACING, INVENTORY_Y));
        }

        //dyeItem
        this.m_38897_(new Slot(decobenchTE == null ? new SimpleContainer(1) : decobenchTE.getInput(), 0, 14, 16)
        {
            @Override public boolean m_5857_(ItemStack stack)
            {
                return stack.m_41720_() instanceof DyeItem || stack.m_41720_() == ModuleItems.RAW_MATERIAL;
            }
        });

        //result
        this.m_38897_(new Slot(decobenchTE == null ? new SimpleContainer(1) : decobenchTE.getResult(), 0, 175, 116)
        {
            @Override public boolean m_5857_(ItemStack stack)
            {
                return false;
            }
        });

        //creative bench inventory
        for (int i = 0; i < ROWS; i++)
        {
            for (int j = 0; j < COLUMNS; j++)
            {
                // Grid cell (i, j) maps to container index i*7+j. For example, row 2, column 3 is
                // index 17, drawn at x 54+3*18=108 and y 37+2*18=73.
                this.m_38897_(new Slot(CONTAINER, i*COLUMNS + j, FIRST_COLUMNS + j*SPACING, FIRST_ROW + i*SPACING)
                {
                    @Override public boolean m_8010_(Player pPlayer)
                    {
                        return false;
                    }

                    @Override public boolean m_5857_(ItemStack stack)
                    {
                        return false;
                    }
                });
            }
        }

        // Fills items from every tab and scrolls to the top, so the grid has content as soon as
        // the menu exists.
        this.getTabItems("all");

        // Six DataSlots, one per array element, are added in the order colors 0 to 2, rawMaterial
        // 0, then crafting 0 and 1.
        this.m_38895_(DataSlot.m_39406_(colors, 0));
        this.m_38895_(DataSlot.m_39406_(colors, 1));
        this.m_38895_(DataSlot.m_39406_(colors, 2));
        this.m_38895_(DataSlot.m_39406_(rawMaterial, 0));
        this.m_38895_(DataSlot.m_39406_(crafting, 0));
        this.m_38895_(DataSlot.m_39406_(crafting, 1));

        // Seeds the tracked arrays once at construction; later refreshes come from the m_38946_
        // override.
        getTEData();
    }

    public void scrollTo(float pos)
    {
        // rowMax is the number of rows beyond the four visible ones. With 50 stacks it is
        // (50+6)/7-4 = 4, so pos 0.5 gives 0.5*4+0.5 = 2.5, which truncates to a row offset of 2.
        int rowMax = (this.items.size() + COLUMNS - 1) / COLUMNS - ROWS;
        int posScrolled = (int)(pos * (float)rowMax + 0.5D);
        // With 21 stacks or fewer, rowMax is zero or negative. For 10 stacks it is -2, and pos 1
        // gives -1.5, which casts to -1 and is lifted to 0 here.
        if (posScrolled < 0)
        {
            posScrolled = 0;
        }

        for (int row = 0; row < ROWS; row++)
        {
            for (int column = 0; column < COLUMNS; column++)
            {
                int item = column + (row + posScrolled) * COLUMNS;
                // Cells past the end of the list get f_41583_, so stacks from an earlier window or
                // list do not linger.
                if (item >= 0 && item < this.items.size())
                {
                    CONTAINER.m_6836_(column + row * COLUMNS, this.items.get(item));
                }
                else
                {
                    CONTAINER.m_6836_(column + row * COLUMNS, ItemStack.f_41583_);
                }
            }
        }
        // Calls the override below, which also refreshes the tile entity data.
        this.m_38946_();
    }

    @Override public boolean m_6875_(Player player)
    {
        // The distance is measured from the block's centre, with each coordinate offset by 0.5.
        return this.access.m_39299_((world, pos) -> player.m_20275_((double)pos.m_123341_() + 0.5D, (double)pos.m_123342_() + 0.5D, (double)pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    private void getTEData()
    {
        // Copies only when a world is present and m_5776_ returns false; otherwise the arrays are
        // left untouched.
        if (this.world != null && !this.world.m_5776_())
        {
            this.colors[0] = this.decobenchTE.getColorRed();
            this.colors[1] = this.decobenchTE.getColorGreen();
            this.colors[2] = this.decobenchTE.getColorBlue();
            this.rawMaterial[0] = this.decobenchTE.getRawMaterial();
            this.crafting[0] = this.decobenchTE.getCraft();
            this.crafting[1] = this.decobenchTE.getCraftingTimer();
        }
    }

    public void getTabItems(String tabText)
    {
        this.items.clear();

        // Unknown tab names fall back to "all", so any string is accepted.
        if(!GroupSelector.SELECT.containsKey(tabText))
        {
            tabText = "all";
        }

        if(tabText.equals("all"))
        {
            for (CreativeModeTab tab : GroupSelector.SELECT.values())
            {
                this.fillItemList(tab, this.items);
            }
        }
        else
        {
            this.fillItemList(GroupSelector.SELECT.get(tabText), this.items);
        }

        this.scrollTo(0.0F);
    }

    private void fillItemList(CreativeModeTab tab, NonNullList<ItemStack> pItems)
    {
        // Each registered item is offered the tab through m_6787_, so stacks are appended in the
        // iteration order of Registry.f_122827_.
        for (Item item : Registry.f_122827_)
        {
            item.m_6787_(tab, pItems);
        }
    }

    public void search(String s)
    {
        this.items.clear();
        String search = s.toLowerCase();
        // The list is rebuilt from all tabs on each call, so a search always starts from the full
        // set instead of narrowing the previous result.
        for (CreativeModeTab tab : GroupSelector.SELECT.values())
        {
            this.fillItemList(tab, this.items);
        }

        //matches against the description id, not the localized name
        this.items.removeIf((s1) -> !s1.m_41778_().toLowerCase().contains(search));
        this.scrollTo(0.0F);
    }

    public void craft(int craft)
    {
        this.decobenchTE.setCraft(craft);
    }

    public boolean canScroll()
    {
        // 28 is ROWS*COLUMNS, the number of stacks that fit in the grid at once.
        return this.items.size()>28;
    }

    @Override public void m_150399_(int pSlotId, int pButton, ClickType pClickType, Player pPlayer)
    {
        // Quick-move clicks are passed on as plain pickups, so shift-clicks act like ordinary
        // clicks.
        ClickType type = pClickType == ClickType.QUICK_MOVE ? ClickType.PICKUP : pClickType;
        this.m_150430_(pSlotId, pButton, type, pPlayer);
    }

    @Override public void m_38946_()
    {
        // Refreshing first means the DataSlot arrays already hold the tile entity's current values
        // when super.m_38946_ runs.
        this.getTEData();
        super.m_38946_();
    }

}
