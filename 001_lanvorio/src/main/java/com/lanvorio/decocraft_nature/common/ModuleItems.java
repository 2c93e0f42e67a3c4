/*
 * Declares the mod's two standalone items on the Decocraft.ITEMS deferred register: a plain
 * biomaterial item and a ToolModelSwitch registered as garden_shears. Each item's Properties
 * carries a ResourceKey whose path matches its registration name.
 */
package com.lanvorio.decocraft_nature.common;

import com.lanvorio.decocraft_nature.Decocraft;
import com.lanvorio.decocraft_nature.common.items.ToolModelSwitch;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class ModuleItems {
    
    // Resource keys for items
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item> RAW_MATERIAL_KEY = net.minecraft.resources.ResourceKey.create(
        net.minecraft.core.registries.Registries.ITEM,
        Identifier.fromNamespaceAndPath("decocraft_nature", "biomaterial")
    );
    
    // Register static item fields using DeferredRegister
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> RAW_MATERIAL = 
        Decocraft.ITEMS.register("biomaterial", () -> new Item(new Item.Properties().setId(RAW_MATERIAL_KEY)));
    
    /**
     * This path must equal the name passed to register below, so the item's id matches its
     * registry entry.
     */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item> TOOL_ITEM_KEY = net.minecraft.resources.ResourceKey.create(
        net.minecraft.core.registries.Registries.ITEM,
        Identifier.fromNamespaceAndPath("decocraft_nature", "garden_shears")
    );
    
    /**
     * The field name differs from the registry name; lookups by id must use garden_shears.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> DECOBRUSH = Decocraft.ITEMS.register("garden_shears", () -> new ToolModelSwitch(
        new Item.Properties().setId(TOOL_ITEM_KEY)
    ));
    
    /**
     * Initialize the items module.
     * Items are registered via DeferredRegister in the static field declarations above.
     */
    public static void initialize() {
        // Calling this static method loads the class, which runs the static field initializers and
        // so queues both registrations.
        Decocraft.LOGGER.info("ModuleItems initialized");
    }
}
