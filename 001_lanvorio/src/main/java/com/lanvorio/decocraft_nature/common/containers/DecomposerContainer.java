/*
 * Builds the menu for a decomposer block. It has the first nine player inventory slots, an
 * ingredient slot, a result slot that refuses placed stacks, and a fuel slot. The last three are
 * backed by the tile entity's containers when one is found. The ingredient slot accepts
 * DecoBlockItem stacks or items named, by id or by tag, in Mods.DECOMPOSER_INGREDIENTS. getTEData
 * copies crafting state and fuel from the tile entity into int arrays tracked by DataSlots, once
 * at construction and again on every m_38946_ call.
 */
package com.lanvorio.decocraft_nature.common.containers;

import com.lanvorio.decocraft_nature.common.ModuleContainers;
import com.lanvorio.decocraft_nature.common.items.DecoBlockItem;
import com.lanvorio.decocraft_nature.common.tileentities.DecomposerTileEntity;
import com.lanvorio.mods_nature.Mods;

import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class DecomposerContainer extends AbstractContainerMenu
{
    private static final int SPACING = 18;
    /**
     * The negative x starts the inventory row left of the menu origin: slot i sits at -26+18i, so
     * the ninth slot is at 118.
     */
    private static final int INVENTORY_X = -26;
    private static final int INVENTORY_Y = 117;

    public final NonNullList<ItemStack> items;
    public final ContainerLevelAccess access;
    /**
     * crafting holds getCraft at index 0 and getCraftingTimer at index 1; fuel[0] holds
     * getCurrentFuel.
     */
    public int[] crafting = new int[2];
    public int[] fuel = new int[1];

    private DecomposerTileEntity decomposerTE;
    private Level world;


    public DecomposerContainer(int containerId, Inventory inventory)
    {
        // Delegates using the static f_39287_ access rather than one built from a world and
        // position.
        this(containerId, inventory, ContainerLevelAccess.f_39287_);
    }

    public DecomposerContainer(int containerId, Inventory inventory, ContainerLevelAccess access)
    {
        super(ModuleContainers.DECOMPOSER, containerId);

        this.items = NonNullList.m_122779_();
        this.access = access;

        // If this access does not run the lambda, decomposerTE and world stay null, and the
        // ingredient, result and fuel slots use fresh one-slot containers.
        access.m_39292_((world, pos) ->
        {
            this.decomposerTE = (DecomposerTileEntity) world.m_7702_(pos);
            this.world = world;
        });

        //player inventory
        for (int i = 0; i < 9; i++)
        {
            this.m_38897_(new Slot(inventory, i, INVENTORY_X + i * SPACING, INVENTORY_Y));
        }

        //ingredient slot
        this.m_38897_(new Slot(this.decomposerTE == null ? new SimpleContainer(1) : this.decomposerTE.getInput(), 0, 28, 38)
        {
            @Override public boolean m_5857_(ItemStack stack)
            {
                // Rejects the f_41583_ instance itself, compared by reference.
                if(stack == ItemStack.f_41583_)
                {
                    return false;
                }
                boolean found = stack.m_41720_() instanceof DecoBlockItem;

                if(!found)
                {
                    //check mods for ingredients
                    for(Map.Entry<String, Integer> entry : Mods.DECOMPOSER_INGREDIENTS.entrySet())
                    {
                        if(stack.m_150930_(ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.getKey()))) || stack.m_204117_(new TagKey<>(ForgeRegistries.Keys.ITEMS, new ResourceLocation(entry.getKey()))))
                        {
                            found = true;
                            break;
                        }
                    }
                }

                return found;
            }
        });

        //result
        this.m_38897_(new Slot(this.decomposerTE==null ? new SimpleContainer(1) : this.decomposerTE.getResult(), 0, 63, 38)
        {
            @Override public boolean m_5857_(ItemStack stack)
            {
                return false;
            }
        });

        //fuel slot
        this.m_38897_(new Slot(this.decomposerTE==null ? new SimpleContainer(1) : this.decomposerTE.getFuel(), 0, 10, 84)
        {
            @Override public boolean m_5857_(ItemStack stack)
            {
                // Only stacks of the item registered under this id are accepted as fuel.
                String fuelItem = "minecraft:bone_meal";
                if(fuelItem.equals(""))
                {
                    return ForgeHooks.getBurnTime(stack, null) > 0;
                }

                return stack.m_150930_(ForgeRegistries.ITEMS.getValue(new ResourceLocation(fuelItem)));
            }
        });

        // Three DataSlots, added in the order crafting 0, crafting 1, fuel 0.
        this.m_38895_(DataSlot.m_39406_(crafting, 0));
        this.m_38895_(DataSlot.m_39406_(crafting, 1));
        this.m_38895_(DataSlot.m_39406_(fuel, 0));

        this.getTEData();
    }

    private void getTEData()
    {
        // Copies only when a world is present and m_5776_ returns false; otherwise the arrays keep
        // their current values.
        if(this.world != null && !this.world.m_5776_())
        {
            this.crafting[0] = this.decomposerTE.getCraft();
            this.crafting[1] = this.decomposerTE.getCraftingTimer();
            this.fuel[0] = this.decomposerTE.getCurrentFuel();
        }
    }

    @Override public boolean m_6875_(Player player)
    {
        return this.access.m_39299_((world, pos) -> player.m_20275_((double)pos.m_123341_() + 0.5D, (double)pos.m_123342_() + 0.5D, (double)pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    @Override public void m_38946_()
    {
        // Refreshing first means the tracked arrays hold current tile entity values before
        // super.m_38946_ runs.
        this.getTEData();
        super.m_38946_();
    }

    @Override public void m_150399_(int pSlotId, int pButton, ClickType pClickType, Player pPlayer)
    {
        // Quick-move clicks are passed on as plain pickups, so shift-clicks act like ordinary
        // clicks.
        ClickType type = pClickType == ClickType.QUICK_MOVE ? ClickType.PICKUP : pClickType;
        this.m_150430_(pSlotId, pButton, type, pPlayer);
    }

    public void craft(int craft)
    {
        // Forwards the choice straight to the tile entity without storing it in the menu.
        this.decomposerTE.setCraft(craft);
    }
}
