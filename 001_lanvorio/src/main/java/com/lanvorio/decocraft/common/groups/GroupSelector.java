/*
 * Builds the creative-menu tabs for the decoration blocks. The static block fills SELECT with
 * group keys, each tied to a translation label and an icon block name; the two string literals
 * compared in the first condition differ, so only the nature groups are filled in.
 * registerCreativeTabs registers one tab per key under the decocraft_nature namespace, each with a
 * lazy icon supplier and a displayItems callback. Both callbacks find each block's "meta" field by
 * reflection and map it to an item id, so they depend on ModuleBlocks.DECOBLOCKS and
 * DECOBLOCKS_TABS being filled by the time the tab is built or shown.
 */
package com.lanvorio.decocraft.common.groups;

import com.lanvorio.decocraft.Decocraft;
import com.lanvorio.decocraft.common.JsonContainer;
import com.lanvorio.decocraft.common.ModuleBlocks;
import com.lanvorio.decocraft.common.ModuleItems;
import com.lanvorio.decocraft.utils.MapUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
	 * Group key to group; the key is the tab's path and is the exact value compared against each
	 * block's meta.tabs.
	 */
	public final static Map<String, DecocraftGroup> SELECT = new HashMap<>();
	public final static Map<String, DeferredHolder<CreativeModeTab, CreativeModeTab>> TABS = new HashMap<>();

	static {
		// Both arguments are literals, so this test is false and the else-if branch below fills
		// the map.
		if (Objects.equals("decocraft_nature", "decocraft")) {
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
			SELECT.put("patreon", new DecocraftGroup("decocraft.patreon", "000_dpop_creator"));
			SELECT.put("pets", new DecocraftGroup("decocraft.pets", "cat_tree"));
			SELECT.put("seasonal", new DecocraftGroup("decocraft.seasonal", "papel_picado_white"));
			SELECT.put("shops", new DecocraftGroup("decocraft.shops", "clothes_rack_4"));
			SELECT.put("signs", new DecocraftGroup("decocraft.signs", "hanging_apothecary"));
			SELECT.put("storage", new DecocraftGroup("decocraft.storage", "barrel"));
			SELECT.put("surface", new DecocraftGroup("decocraft.surface", "wooden_table_oak"));
			SELECT.put("tech", new DecocraftGroup("decocraft.tech", "atm"));
			SELECT.put("toys", new DecocraftGroup("decocraft.toys", "stuffed_creeper"));
			SELECT.put("wall_decor", new DecocraftGroup("decocraft.wall_decor", "empire_strikes_back"));
		} else if (Objects.equals("decocraft_nature", "decocraft_nature")) {
			// Each key must equal a block's JSON 'tabs' string exactly, with no prefix, for that
			// block to appear in the tab.
			SELECT.put("crafting", new DecocraftGroup("decocraft_nature.crafting", "nature_bench"));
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

	// Registers one creative tab per group
	public static void registerCreativeTabs(RegisterEvent event) {
		// Warn if blocks aren't loaded yet
		if (ModuleBlocks.DECOBLOCKS.isEmpty()) {
			// Only a warning: registration goes on, because the icon and contents lambdas read the
			// block maps later, when the game first builds the tab.
			System.err.println("WARNING: Attempting to register creative tabs before blocks are loaded!");
		}

		for (Map.Entry<String, DecocraftGroup> entry : MapUtil.sortByKey(SELECT).entrySet()) {
			String key = entry.getKey();
			DecocraftGroup group = entry.getValue();

			// The key becomes the tab id, e.g. "flowers" gives decocraft_nature:flowers, and the
			// title key is "itemGroup." plus the label, e.g. itemGroup.decocraft_nature.flowers.
			event.register(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("decocraft_nature", key),
					() -> CreativeModeTab.builder().icon(() -> {
						// group.icon() is a block name; if DECOBLOCKS has no entry for it, the
						// icon drops to stone below.
						Block iconBlock = ModuleBlocks.DECOBLOCKS.get(group.icon());
						if (iconBlock != null) {
							try {
								// Find the meta field, searching up the class hierarchy
								java.lang.reflect.Field metaField = null;
								Class<?> currentClass = iconBlock.getClass();
								// getDeclaredField sees only fields declared on that exact class,
								// so the loop climbs superclasses until it finds "meta" or runs
								// past Object, where getSuperclass returns null.
								while (currentClass != null && metaField == null) {
									try {
										metaField = currentClass.getDeclaredField("meta");
									} catch (NoSuchFieldException e) {
										currentClass = currentClass.getSuperclass();
									}
								}
								if (metaField != null) {
									// Needed because the field may not be public; without it get()
									// throws and the catch falls back to the block item.
									metaField.setAccessible(true);
									Object metaObj = metaField.get(iconBlock);
									if (metaObj instanceof JsonContainer.Entry meta) {
										// decoref wins over material: with decoref "a" and
										// material "b" the lookup is decocraft_nature:a.
										String itemId = meta.decoref != null ? meta.decoref : meta.material;
										if (itemId != null) {
											ResourceLocation identifier = ResourceLocation.fromNamespaceAndPath("decocraft_nature", itemId);
											// The registry check and the air check stop an
											// unregistered id from turning into an empty icon; in
											// either case control falls through to the block's own
											// item.
											if (BuiltInRegistries.ITEM.containsKey(identifier)) {
												Item item = BuiltInRegistries.ITEM.get(identifier);
												if (item != null && !item.equals(Items.AIR)) {
													return new ItemStack(item);
												}
											}
										}
									}
								}
							} catch (Exception e) {
								// Fall through to use block directly
							}
							// Fallback: use block directly
							return new ItemStack(iconBlock);
						}
						// Reached only when the icon name is not a key in DECOBLOCKS.
						return new ItemStack(Items.STONE);
					}).title(Component.translatable("itemGroup." + group.label()))
					.displayItems((parameters, output) -> {
						// Add every visible block whose JSON 'tabs' field matches this tab
						Decocraft.LOGGER.info("Building creative tab '{}' with {} total blocks in DECOBLOCKS_TABS", key, ModuleBlocks.DECOBLOCKS_TABS.size());

						// Single-element arrays let the lambdas below update counts, since
						// captured locals must be effectively final.
						int[] matchCount = {0};
						int[] addedCount = {0};

						// The filter and forEach stages each repeat the same reflective search for
						// "meta", once per block per stage.
						ModuleBlocks.DECOBLOCKS_TABS.stream().filter(f -> {
							// Access the meta field using reflection - check parent classes
							try {
								java.lang.reflect.Field metaField = null;
								Class<?> currentClass = f.getClass();
								while (currentClass != null && metaField == null) {
									try {
										metaField = currentClass.getDeclaredField("meta");
									} catch (NoSuchFieldException e) {
										currentClass = currentClass.getSuperclass();
									}
								}
								// A block without a meta field appears only in a tab whose key is
								// "all".
								if (metaField == null) {
									// No meta field found, only show in an "all" tab
									return "all".equals(key);
								}
								metaField.setAccessible(true);
								Object metaObj = metaField.get(f);
								if (metaObj instanceof JsonContainer.Entry meta) {
									// Hidden entries never show; a null tabs value never matches
									// because key is non-null.
									boolean matches = !meta.hidden && Objects.equals(meta.tabs, key);
									if (matches) {
										// Counts blocks passing the filter with metadata, so the
										// log can compare it against items actually added.
										matchCount[0]++;
									}
									return matches;
								}
							} catch (Exception e) {
								// Reflection failed, use the fallback below
							}
							// No meta or reflection failed, only show in an "all" tab
							return "all".equals(key);
						}).forEach(f -> {
							// Use decoref for lookup, or material if no decoref
							try {
								java.lang.reflect.Field metaField = null;
								Class<?> currentClass = f.getClass();
								while (currentClass != null && metaField == null) {
									try {
										metaField = currentClass.getDeclaredField("meta");
									} catch (NoSuchFieldException e) {
										currentClass = currentClass.getSuperclass();
									}
								}
								if (metaField == null) {
									return;
								}
								metaField.setAccessible(true);
								Object metaObj = metaField.get(f);
								if (metaObj instanceof JsonContainer.Entry meta) {
									// Same decoref-then-material rule as the icon; a block whose
									// id is not a registered item passes the filter but is skipped
									// here, so addedCount can fall below matchCount.
									String itemId = meta.decoref != null ? meta.decoref : meta.material;
									if (itemId != null) {
										ResourceLocation identifier = ResourceLocation.fromNamespaceAndPath("decocraft_nature", itemId);
										if (BuiltInRegistries.ITEM.containsKey(identifier)) {
											Item item = BuiltInRegistries.ITEM.get(identifier);
											if (item != null && !item.equals(Items.AIR)) {
												output.accept(new ItemStack(item));
												addedCount[0]++;
											}
										}
									}
								}
							} catch (Exception e) {
								// Reflection failed, skip this item
							}
						});
						// A gap between the two counts points to blocks whose decoref or material
						// names no registered item.
						Decocraft.LOGGER.info("Tab '{}': {} blocks matched filter, {} items added to tab", key, matchCount[0], addedCount[0]);

						// Also add raw materials and tools to the crafting tab
						if (key.equals("crafting")) {
							// Added after the blocks, so these two items appear at the end of the
							// crafting tab.
							output.accept(new ItemStack(ModuleItems.RAW_MATERIAL.get()));
							// DECOBRUSH is checked for null first, so the tab still builds when
							// that holder is null.
							if (ModuleItems.DECOBRUSH != null) {
								output.accept(new ItemStack(ModuleItems.DECOBRUSH.get()));
							}
						}
					}).build());
		}
	}
}
