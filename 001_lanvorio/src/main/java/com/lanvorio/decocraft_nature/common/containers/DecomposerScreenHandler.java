/*
 * Builds the decomposer menu: a hotbar row plus input, output and fuel slots backed by the
 * decomposer block entity found through the level access. The input accepts deco block items or
 * any item listed in Mods.DECOMPOSER_INGREDIENTS, the output only gives, and the fuel slot accepts
 * bone meal resolved from the item registry. Three data slots carry craft, timer and current fuel
 * from the block entity to the client's public arrays, while getTEData keeps the server's copies
 * current on each broadcast. The client constructor passes an empty level access, which leaves the
 * block entity null and the slots on throwaway one-slot containers.
 */
package com.lanvorio.decocraft_nature.common.containers;

import com.lanvorio.decocraft_nature.common.ModuleScreenHandlers;
import com.lanvorio.decocraft_nature.common.items.DecoBlockItem;
import com.lanvorio.decocraft_nature.common.tileentities.DecomposerTileEntity;
import com.lanvorio.mods_nature.Mods;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DecomposerScreenHandler extends AbstractContainerMenu
{
    private static final int SPACING = 18;
    /**
     * The nine hotbar slots span x = -26 to 118 in steps of 18, at y = 117.
     */
    private static final int INVENTORY_X = -26;
    private static final int INVENTORY_Y = 117;

    public final NonNullList<ItemStack> items = NonNullList.create();

    // Context
    private final ContainerLevelAccess context;
    /**
     * crafting[0] is the craft value and crafting[1] the timer; fuel[0] is the current fuel. On
     * the client only the data slot setters write them.
     */
    public int[] crafting = new int[2];
    public int[] fuel = new int[1];
    private DecomposerTileEntity decomposerTE;
    // world of the decomposer
    private Level world;

    // CLIENT
    public DecomposerScreenHandler(int syncId, Inventory inventory) {
        // The empty access never runs its callback, leaving decomposerTE and world null.
        this(syncId, inventory, ContainerLevelAccess.NULL);
    }

    // SERVER
    public DecomposerScreenHandler(int syncId, Inventory inventory, ContainerLevelAccess context) {
        super(ModuleScreenHandlers.DECOMPOSER.get(), syncId);

        this.context = context;

        // decomposer tile
        this.context.execute((world, pos) -> {
            // Stores the level so getTEData can tell the server from the client; a block that is
            // not a decomposer leaves decomposerTE null.
            BlockEntity blockEntity = world.getBlockEntity(pos);
            if(blockEntity instanceof DecomposerTileEntity entity) {
                decomposerTE = entity;
            }
            else {
                decomposerTE = null;
            }
            this.world = world;
        });

        // player inventory
        for(int i = 0; i < 9; ++i) {
            // Hotbar slots take menu indices 0 to 8; input, output and fuel follow as 9, 10 and
            // 11.
            this.addSlot(new Slot(inventory, i, INVENTORY_X + i* SPACING, INVENTORY_Y));
        }
        // input
        this.addSlot(new Slot(decomposerTE == null ? new SimpleContainer(1) : decomposerTE.getInput(), 0, 28, 38) {
            @Override
            public boolean mayPlace(ItemStack stack)
            {
                // The shared empty stack is refused before any lookup.
                if (stack == ItemStack.EMPTY)
                    return false;

                // accept DecoBlocks
                boolean found = stack.getItem() instanceof DecoBlockItem;

                // Check Mods Ingredients
                if(!found)
                {
                    // Keys that start with # name item tags, matched through stack.is after the #
                    // is stripped; other keys are item ids looked up in the registry and compared
                    // by item. The loop stops at the first match, and the map's values are not
                    // read here.
                    for (Map.Entry<String, Integer> entry : Mods.DECOMPOSER_INGREDIENTS.entrySet())
                    {
                        // tags
                        if (entry.getKey().startsWith("#"))
                        {
                            TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(entry.getKey().substring(1)));
                            if (stack.is(tag))
                            {
                                found = true;
                                break;
                            }
                        }
                        else
                        {
                            // An id that is not registered gives an empty Optional and simply
                            // doesn't match.
                            Optional<Holder.Reference<Item>> targetHolder = BuiltInRegistries.ITEM.get(Identifier.parse(entry.getKey()));
                            if (targetHolder.isPresent() && stack.getItem() == targetHolder.get().value())
                            {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                return found;
            }
        });

        // output
        this.addSlot(new Slot(decomposerTE == null ? new SimpleContainer(1) : decomposerTE.getResult(),0,63,38) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Taking from the output marks the decomposer changed so the reduced output is
                // saved.
                super.onTake(player, stack);
                if(decomposerTE != null)
                    decomposerTE.setChanged();
            }
        });

        // fuel
        this.addSlot(new Slot(decomposerTE == null ? new SimpleContainer(1) : decomposerTE.getFuel(), 0, 10, 84) {
            @Override
            public boolean mayPlace(ItemStack stack) {

                if ("minecraft:bone_meal".isEmpty())
                {
                    // allowed fuel
                    return stack.getItem() == Items.COAL || stack.getItem() == Items.CHARCOAL ||
                           stack.getItem() == Items.BLAZE_ROD || stack.getItem() == Items.LAVA_BUCKET ||
                           stack.getItem().toString().contains("log") || stack.getItem().toString().contains("plank");
                }
                else
                {
                    // Looks up bone meal in the item registry; the stack is accepted only if the
                    // lookup succeeds and its item is that same item.
                    Optional<Holder.Reference<Item>> targetHolder = BuiltInRegistries.ITEM.get(Identifier.parse("minecraft:bone_meal"));
                    return targetHolder.isPresent() && stack.getItem() == targetHolder.get().value();
                }
            }
        });

        // craft
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Data slots 0 to 2 send craft, timer and current fuel in that order. Without a
                // block entity the server sends 0; the client setter stores each value in crafting
                // or fuel.
                return decomposerTE != null ? decomposerTE.getCraft() : 0;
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
                return decomposerTE != null ? decomposerTE.getCraftingTimer() : 0;
            }

            @Override
            public void set(int value) {
                crafting[1] = value;
            }
        });
        // fuel
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return decomposerTE != null ? decomposerTE.getCurrentFuel() : 0;
            }

            @Override
            public void set(int value) {
                fuel[0] = value;
            }
        });

        // sync data from tile entity
        getTEData();
    }

    /**
     * Refreshes the arrays on the server only; on the client world is null, so the arrays change
     * only through the data slot setters.
     */
    private void getTEData() {
        if(this.world != null && !this.world.isClientSide() && this.decomposerTE != null) {
            this.crafting[0] = this.decomposerTE.getCraft();
            this.crafting[1] = this.decomposerTE.getCraftingTimer();
            this.fuel[0] = this.decomposerTE.getCurrentFuel();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open within 8 blocks of the block center (64 is 8 squared); the empty
        // client access returns the default true.
        return this.context.evaluate((world, pos) -> player.distanceToSqr(pos.getX()+0.5d, pos.getY()+0.5d, pos.getZ()+0.5d) <= 64d, true);
    }

    /**
     * Marks the decomposer changed on close so the input, output and fuel contents are saved.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);

        // save input
        if(decomposerTE != null)
            decomposerTE.setChanged();
    }

    @Override
    public void broadcastChanges() {
        // Refreshes the server's arrays before the base class sends slot and data changes.
        getTEData();
        super.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        // No shift clic
        return ItemStack.EMPTY;
    }

    /**
     * Passes the craft value on only when a decomposer was found at construction, so it does
     * nothing on the client. Unlike the decobench, it does not mark the block entity changed here.
     */
    public void craft(int craft) {
        if(this.decomposerTE != null) {
            this.decomposerTE.setCraft(craft);
        }
    }

    public ContainerLevelAccess getContext() {
        return context;
    }

    /**
     * Stops stacks leaving the menu by throwing: THROW clicks, and PICKUP clicks on -999, the id
     * for clicks outside the window. Other clicks use the normal handling.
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
