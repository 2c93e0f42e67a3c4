/*
 * Builds the mod's creative-mode tabs. A static map from tab key to group (label and icon block
 * id) is filled when the class loads, and may gain a paintings group when tabs are registered.
 * registerCreativeTabs then registers one tab per key, in the order MapUtil.sortByKey returns.
 * Each tab's icon and contents are found later, when the game asks for them. To do so, the code
 * reads a field named "meta" from blocks by reflection and looks up the item named by its decoref
 * or material in the item registry. The registration call should come after ModuleBlocks has been
 * populated; otherwise it only prints a warning and registers tabs whose lookups may find nothing.
 */
package com.lanvorio.decocraft_nature.common.groups;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.ModuleItems;
import com.lanvorio.decocraft_nature.utils.MapUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.RegisterEvent;

public class GroupSelector {

    /**
     * Maps tab key to group. The key becomes the path of the tab's identifier and must equal a
     * block's meta.tabs for that block to appear in the tab.
     */
    public static final Map<String, DecocraftGroup> SELECT = new HashMap<>();

    static {
        // The switch value is a literal, so only the decocraft_nature branch runs and fills eleven
        // groups.
        switch ("decocraft_nature") {
            case "decocraft" -> {
                SELECT.put("bathroom", new DecocraftGroup("decocraft.bathroom", "toilet_white"));
                SELECT.put("clutter", new DecocraftGroup("decocraft.clutter", "coin_pile_gold"));
                SELECT.put("comfort", new DecocraftGroup("decocraft.comfort", "rocking_chair_oak"));
                SELECT.put("crafting", new DecocraftGroup("decocraft.crafting", "decobench"));
                SELECT.put("flags", new DecocraftGroup("decocraft.flags", "mexico"));
                SELECT.put("food", new DecocraftGroup("decocraft.food", "bowl_of_cereal_minecraft"));
                SELECT.put("hobby", new DecocraftGroup("decocraft.hobby", "spinning_wheel"));
                SELECT.put("kitchen", new DecocraftGroup("decocraft.kitchen", "toaster_silver"));
                SELECT.put("laundry", new DecocraftGroup("decocraft.laundry", "washer"));
                SELECT.put("lighting", new DecocraftGroup("decocraft.lighting", "stained_glass_table_lamp_popsicle"));
                SELECT.put("medieval", new DecocraftGroup("decocraft.medieval", "medieval_high_canopy_bed_queen_red"));
                SELECT.put("patreon", new DecocraftGroup("decocraft.patreon", "000_dpop_alex"));
                SELECT.put("pets", new DecocraftGroup("decocraft.pets", "cat_tree"));
                SELECT.put("seasonal", new DecocraftGroup("decocraft.seasonal", "papel_picado_white"));
                SELECT.put("shops", new DecocraftGroup("decocraft.shops", "clothes_rack_4"));
                SELECT.put("signs", new DecocraftGroup("decocraft.signs", "hanging_apothecary"));
                SELECT.put("storage", new DecocraftGroup("decocraft.storage", "barrel"));
                SELECT.put("surface", new DecocraftGroup("decocraft.surface", "wooden_table_oak"));
                SELECT.put("tech", new DecocraftGroup("decocraft.tech", "atm"));
                SELECT.put("toys", new DecocraftGroup("decocraft.toys", "stuffed_creeper"));
                SELECT.put("wall_decor", new DecocraftGroup("decocraft.wall_decor", "empire_strikes_back"));
            }
            case "decocraft_nature" -> {
                // Each group holds the translation label (shown as "itemGroup." + label) and a
                // DECOBLOCKS key whose block supplies the tab icon.
                SELECT.put("crafting", new DecocraftGroup("decocraft_nature.crafting", "decobench"));
                SELECT.put("ground_cover", new DecocraftGroup("decocraft_nature.ground_cover", "clovers_1"));
                SELECT.put("climbing_plants", new DecocraftGroup("decocraft_nature.climbing_plants", "ivy_wall_full"));
                SELECT.put("other_plants", new DecocraftGroup("decocraft_nature.other_plants", "venus_flytrap"));
                SELECT.put("flowers", new DecocraftGroup("decocraft_nature.flowers", "foxglove_group_pink"));
                SELECT.put("trees", new DecocraftGroup("decocraft_nature.trees", "log_broken_oak"));
                SELECT.put("potted_plants", new DecocraftGroup("decocraft_nature.potted_plants", "potted_calathea"));
                SELECT.put("cacti_succulents", new DecocraftGroup("decocraft_nature.cacti_succulents", "nopal_3"));
                SELECT.put("fungi", new DecocraftGroup("decocraft_nature.fungi", "fly_agaric_2"));
                SELECT.put("aquatic_plants", new DecocraftGroup("decocraft_nature.aquatic_plants", "lotus_flower"));
                SELECT.put("garden_decor", new DecocraftGroup("decocraft_nature.garden_decor", "bird_house_3"));
            }
        }
    }

    public static final Map<String, DeferredHolder<CreativeModeTab, CreativeModeTab>> TABS = new HashMap<>();

    /**
     * Check if paintings category was loaded and register its creative tab dynamically
     * This is done at runtime during creative tab registration, not at class init time
     */
    private static void registerPaintingsTabIfPresent() {
        // Returns at once unless the two literal ids match, so the paintings lookup runs only
        // where the literal is "decocraft".
        if (!"decocraft".equals("decocraft_nature")) {
            return; // Only apply to main Decocraft addon
        }

        // Check if ModuleBlocks has the paintings category loaded
        if (ModuleBlocks.BLOCKS_PER_GROUP.containsKey("paintings") &&
                !ModuleBlocks.BLOCKS_PER_GROUP.get("paintings").isEmpty()) {

            // Get the first painting block to use as the creative tab icon
            List<Block> paintingBlocks = ModuleBlocks.BLOCKS_PER_GROUP.get("paintings");
            Block firstBlock = paintingBlocks.getFirst();

            // Extract the material/icon from the block metadata using reflection
            String iconMaterialId = null;
            try {
                java.lang.reflect.Field metaField = null;
                Class<?> currentClass = firstBlock.getClass();

                // Search through class hierarchy to find 'meta' field
                while (currentClass != null && metaField == null) {
                    try {
                        metaField = currentClass.getDeclaredField("meta");
                    } catch (NoSuchFieldException e) {
                        currentClass = currentClass.getSuperclass();
                    }
                }

                if (metaField != null) {
                    // The field may be private, so access must be forced before reading it.
                    metaField.setAccessible(true);
                    Object metaObj = metaField.get(firstBlock);

                    if (metaObj instanceof JsonContainer.Entry) {
                        JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
                        // decoref wins over material when both are set; the result names the item
                        // used as the icon.
                        iconMaterialId = (meta.decoref != null) ? meta.decoref : meta.material;
                    }
                }
            } catch (Exception e) {
                // Any reflection failure is logged and leaves iconMaterialId null, so no paintings
                // tab is added.
                System.err.println("[GroupSelector] Error getting icon for paintings tab: " + e.getMessage());
            }

            if (iconMaterialId != null) {
                // Register the paintings category with the icon material
                SELECT.put("paintings", new DecocraftGroup("decocraft.paintings", iconMaterialId));
                System.out.println("[GroupSelector] Paintings addon detected - registered paintings creative tab");
            } else {
                System.err.println("[GroupSelector] Could not determine icon for paintings tab - tab not registered");
            }
        }
    }

    /**
     * Register all creative tabs for the addon
     */
    public static void registerCreativeTabs(RegisterEvent event) {
        // Warn if blocks are not loaded yet
        if (ModuleBlocks.DECOBLOCKS.isEmpty()) {
            // Only a warning; registration continues even when no blocks are loaded yet.
            System.err.println("WARNING: Attempting to register creative tabs before blocks are loaded!");
        }

        // Check for paintings category and register tab if present (only for main Decocraft)
        registerPaintingsTabIfPresent();

        // Now register creative tabs
        for (Map.Entry<String, DecocraftGroup> entry : MapUtil.sortByKey(SELECT).entrySet()) {
            final String key = entry.getKey();
            final DecocraftGroup group = entry.getValue();

            // The tab is built by a supplier. The icon supplier and the display callback read
            // ModuleBlocks when the game calls them, not at this point.
            event.register(Registries.CREATIVE_MODE_TAB,
                    Identifier.fromNamespaceAndPath("decocraft_nature", key),
                    () -> CreativeModeTab.builder()
                            .icon(() -> {
                                // Get icon item from the icon block's JSON metadata
                                Block iconBlock = ModuleBlocks.DECOBLOCKS.get(group.icon());
                                if (iconBlock != null) {
                                    // Get the JsonContainer.Entry using reflection
                                    try {
                                        java.lang.reflect.Field metaField = null;
                                        Class<?> currentClass = iconBlock.getClass();

                                        // Search through class hierarchy to find 'meta' field
                                        while (currentClass != null && metaField == null) {
                                            try {
                                                metaField = currentClass.getDeclaredField("meta");
                                            } catch (NoSuchFieldException e) {
                                                currentClass = currentClass.getSuperclass();
                                            }
                                        }

                                        if (metaField != null) {
                                            metaField.setAccessible(true);
                                            Object metaObj = metaField.get(iconBlock);

                                            if (metaObj instanceof JsonContainer.Entry) {
                                                JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
                                                // For example, decoref null and material "decobench"
                                                // gives item id decocraft_nature:decobench.
                                                String itemId = meta.decoref != null ? meta.decoref : meta.material;

                                                if (itemId != null) {
                                                    // Create the Identifier for the item
                                                    Identifier identifier = Identifier.fromNamespaceAndPath("decocraft_nature", itemId);

                                                    // Get the item from the registry directly
                                                    Optional<Holder.Reference<Item>> itemHolder = BuiltInRegistries.ITEM.get(identifier);
                                                    if (itemHolder.isPresent()) {
                                                        Item item = itemHolder.get().value();
                                                        // An absent registry entry or AIR falls through to
                                                        // the block's own item below.
                                                        if (!item.equals(Items.AIR)) {
                                                            return new ItemStack(item);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // If metadata extraction fails, use the block itself as the item
                                    }

                                    // Fallback: use block as item icon
                                    return new ItemStack(iconBlock.asItem());
                                }
                                // Stone is shown when the group's icon id is not a key in
                                // DECOBLOCKS.
                                return new ItemStack(Items.STONE);
                            })
                            .title(Component.translatable("itemGroup." + group.label()))
                            .displayItems((parameters, output) -> {
                                // Add items based on JSON metadata
                                ModuleBlocks.DECOBLOCKS_TABS.stream()
                                        .filter(f -> {
                                            // Get the metadata from the block
                                            try {
                                                java.lang.reflect.Field metaField = null;
                                                Class<?> currentClass = f.getClass();

                                                // Search through class hierarchy to find 'meta' field
                                                while (currentClass != null && metaField == null) {
                                                    try {
                                                        metaField = currentClass.getDeclaredField("meta");
                                                    } catch (NoSuchFieldException e) {
                                                        currentClass = currentClass.getSuperclass();
                                                    }
                                                }

                                                // A block without a meta field appears only in a tab
                                                // whose key is "all".
                                                if (metaField == null) {
                                                    // Without metadata, show only in an "all" tab
                                                    return "all".equals(key);
                                                }

                                                metaField.setAccessible(true);
                                                Object metaObj = metaField.get(f);

                                                if (metaObj instanceof JsonContainer.Entry) {
                                                    JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
                                                    // A block is shown only when it is not hidden and
                                                    // its tabs value equals this key exactly.
                                                    // Objects.equals makes a null tabs simply fail the
                                                    // match.
                                                    return !meta.hidden && Objects.equals(meta.tabs, key);
                                                }
                                            } catch (Exception e) {
                                                // If we can't access metadata, show only in an "all" tab
                                                return "all".equals(key);
                                            }
                                            // A meta field holding some other type is treated like
                                            // missing metadata.
                                            return "all".equals(key);
                                        })
                                        .forEach(f -> {
                                            // Get the item through reflection
                                            try {
                                                // The field search is repeated here because the
                                                // filter keeps no result for each block.
                                                java.lang.reflect.Field metaField = null;
                                                Class<?> currentClass = f.getClass();

                                                // Search through class hierarchy to find 'meta' field
                                                while (currentClass != null && metaField == null) {
                                                    try {
                                                        metaField = currentClass.getDeclaredField("meta");
                                                    } catch (NoSuchFieldException e) {
                                                        currentClass = currentClass.getSuperclass();
                                                    }
                                                }

                                                // Returning from the lambda skips only this block;
                                                // the stream goes on to the next one.
                                                if (metaField == null) return;

                                                metaField.setAccessible(true);
                                                Object metaObj = metaField.get(f);

                                                if (metaObj instanceof JsonContainer.Entry) {
                                                    JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
                                                    String itemId = meta.decoref != null ? meta.decoref : meta.material;
                                                    if (itemId != null) {
                                                        Identifier identifier = Identifier.fromNamespaceAndPath("decocraft_nature", itemId);
                                                        Optional<Holder.Reference<Item>> itemHolder = BuiltInRegistries.ITEM.get(identifier);
                                                        if (itemHolder.isPresent()) {
                                                            Item item = itemHolder.get().value();
                                                            if (!item.equals(Items.AIR)) {
                                                                // The stack added is the item named by decoref or
                                                                // material, not the block's own item, so a block
                                                                // whose id is not registered adds nothing.
                                                                output.accept(new ItemStack(item));
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Skip this item if we can't access it
                                            }
                                        });

                                // Add special items only to crafting tab
                                if (key.equals("crafting")) {
                                    output.accept(new ItemStack(ModuleItems.RAW_MATERIAL.get()));
                                    if (ModuleItems.DECOBRUSH != null) {
                                        output.accept(new ItemStack(ModuleItems.DECOBRUSH.get()));
                                    }
                                }
                            })
                            .build());
        }
    }


}
