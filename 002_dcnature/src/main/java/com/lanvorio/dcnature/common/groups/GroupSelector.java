/*
 * Builds and registers the creative-menu tabs for the block groups. A static initializer fills
 * SELECT with one DecocraftGroup per tab key. registerCreativeTabs may first add a paintings
 * entry, then walks SELECT in key-sorted order and builds one tab per entry. It registers each tab
 * under the decocraft_nature namespace and records it in TABS. A tab's icon and contents come from
 * lambdas that find each block's "meta" field by reflection and turn its decoref, or else its
 * material, into an item id. The block maps in ModuleBlocks are expected to be filled before
 * registerCreativeTabs runs, but an empty DECOBLOCKS only prints a warning.
 */
package com.lanvorio.dcnature.common.groups;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.utils.MapUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class GroupSelector {

	/**
	 * Maps each tab key to its label and icon name; the key becomes the tab's registry path and is
	 * the value compared with each block's meta.tabs.
	 */
	public static final Map<String, DecocraftGroup> SELECT = new HashMap<>();
	/**
	 * Filled by registerCreativeTabs with each built tab under the same key as SELECT, so it stays
	 * empty until that method has run.
	 */
	public static final Map<String, class_1761> TABS = new HashMap<>();

	static {
		// Each label is later prefixed with "itemGroup." to form the tab title key. Each icon is a
		// block name looked up in ModuleBlocks.DECOBLOCKS when the icon is built, e.g. "clovers_1"
		// for ground_cover.
		if(Objects.equals("decocraft_nature", "decocraft")) {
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
			SELECT.put("patreon", new DecocraftGroup("decocraft.patreon", "000_dpop_razz"));
			SELECT.put("pets", new DecocraftGroup("decocraft.pets", "cat_tree"));
			SELECT.put("seasonal", new DecocraftGroup("decocraft.seasonal", "papel_picado_white"));
			SELECT.put("shops", new DecocraftGroup("decocraft.shops", "clothes_rack_4"));
			SELECT.put("signs", new DecocraftGroup("decocraft.signs", "hanging_apothecary"));
			SELECT.put("storage", new DecocraftGroup("decocraft.storage", "barrel"));
			SELECT.put("surface", new DecocraftGroup("decocraft.surface", "wooden_table_oak"));
			SELECT.put("tech", new DecocraftGroup("decocraft.tech", "atm"));
			SELECT.put("toys", new DecocraftGroup("decocraft.toys", "stuffed_creeper"));
			SELECT.put("wall_decor", new DecocraftGroup("decocraft.wall_decor", "empire_strikes_back"));
		} else if(Objects.equals("decocraft_nature", "decocraft_nature")) {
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

	/**
	 * Adds a "paintings" entry to SELECT only when that group has blocks and an icon id can be
	 * read from the first block's meta. Otherwise it prints to stderr and leaves SELECT unchanged,
	 * so no paintings tab is built.
	 */
	private static void registerPaintingsTabIfPresent() {
		// Only register paintings tab for Decocraft
		if(Objects.equals("decocraft_nature", "decocraft") &&
				ModuleBlocks.BLOCKS_PER_GROUP.containsKey("paintings") &&
				!ModuleBlocks.BLOCKS_PER_GROUP.get("paintings").isEmpty()) {

			// Get the first painting block
			List<class_2248> paintingBlocks = ModuleBlocks.BLOCKS_PER_GROUP.get("paintings");
			// The first block stands for the whole group's icon; the isEmpty check above keeps
			// get(0) in range.
			class_2248 firstBlock = paintingBlocks.get(0);

			// Use reflection to read the 'meta' field
			String iconMaterialId = null;
			try {
				Field metaField = null;
				Class<?> currentClass = firstBlock.getClass();

				// Walk up the class hierarchy to find the 'meta' field
				while(currentClass != null && metaField == null) {
					try {
						metaField = currentClass.getDeclaredField("meta");
					} catch(NoSuchFieldException e) {
						currentClass = currentClass.getSuperclass();
					}
				}

				if(metaField != null) {
					// Needed so a non-public field can be read.
					metaField.setAccessible(true);
					Object metaObj = metaField.get(firstBlock);

					if(metaObj instanceof JsonContainer.Entry) {
						JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
						// Use decoref if present, otherwise fall back to material
						iconMaterialId = (meta.decoref != null) ? meta.decoref : meta.material;
					}
				}
			} catch(Exception e) {
				// A reflection failure leaves iconMaterialId null, which the check below turns
				// into the not-registered message.
				System.err.println("[GroupSelector] Error getting icon for paintings tab: " + e.getMessage());
			}

			// Only add the tab if we successfully got a valid material ID
			if(iconMaterialId != null) {
				// The id read from meta is stored as the icon name, which the icon supplier later
				// looks up in ModuleBlocks.DECOBLOCKS like any other block name.
				SELECT.put("paintings", new DecocraftGroup("decocraft.paintings", iconMaterialId));
				System.out.println("[GroupSelector] Paintings addon detected - registered paintings creative tab");
			} else {
				System.err.println("[GroupSelector] Could not determine icon for paintings tab - tab not registered");
			}
		}
	}

	/**
	 * Must run after the block maps are filled and after every SELECT entry is in place, since
	 * only the entries present now get tabs.
	 */
	public static void registerCreativeTabs() {
		if(ModuleBlocks.DECOBLOCKS.isEmpty()) {
			System.err.println("WARNING: Attempting to register creative tabs before blocks are loaded!");
		}

		// Check for and register paintings tab if the addon is present
		registerPaintingsTabIfPresent();

		// Register the tabs in alphabetical order of their keys
		for(Map.Entry<String, DecocraftGroup> entry : MapUtil.sortByKey(SELECT).entrySet()) {
			String key = entry.getKey();
			DecocraftGroup group = entry.getValue();

			// The icon supplier prefers the registered item decocraft_nature:<decoref or material>
			// of the icon block. Failing that it uses the icon block itself, and it uses the fixed
			// class_1802.field_20391 item when the name is missing from DECOBLOCKS.
			class_1761 tab = FabricItemGroup.builder().method_47321(class_2561.method_43471("itemGroup." + group.label()))
					.method_47320(() -> {
						// Look up the icon block by its name
						class_2248 iconBlock = ModuleBlocks.DECOBLOCKS.get(group.icon());
						if(iconBlock != null) {
							// Use reflection to access the meta field
							try {
								Field metaField = null;
								Class<?> currentClass = iconBlock.getClass();

								while(currentClass != null && metaField == null) {
									try {
										metaField = currentClass.getDeclaredField("meta");
									} catch(NoSuchFieldException e) {
										currentClass = currentClass.getSuperclass();
									}
								}

								if(metaField != null) {
									metaField.setAccessible(true);
									Object metaObj = metaField.get(iconBlock);

									// A meta of any other type falls through to the block
									// fallback, as do reflection errors caught below.
									if(metaObj instanceof JsonContainer.Entry) {
										JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
										String itemId = (meta.decoref != null) ? meta.decoref : meta.material;
										if(itemId != null) {
											// For example, a meta with decoref null and material
											// "x" resolves to decocraft_nature:x.
											class_2960 identifier = class_2960.method_60655("decocraft_nature", itemId);
											// The id is checked against the registry before the
											// lookup, and a result equal to class_1802.field_8162
											// is rejected as well.
											if(class_7923.field_41178.method_10250(identifier)) {
												class_1792 item = class_7923.field_41178.method_63535(identifier);
												if(item != null && !item.equals(class_1802.field_8162)) {
													return new class_1799(item);
												}
											}
										}
									}
								}
							} catch(Exception e) {
								// Fall back to block item
							}
							// Fallback to block item
							return new class_1799(iconBlock);
						}
						// Fallback if everything fails
						return new class_1799(class_1802.field_20391);
					}).method_47317((parameters, output) -> {
						// Add blocks from DECOBLOCKS_TABS that match this tab
						ModuleBlocks.DECOBLOCKS_TABS.stream().filter(block -> {
							// Use reflection to access meta.tabs
							try {
								Field metaField = null;
								Class<?> currentClass = block.getClass();

								while(currentClass != null && metaField == null) {
									try {
										metaField = currentClass.getDeclaredField("meta");
									} catch(NoSuchFieldException e) {
										currentClass = currentClass.getSuperclass();
									}
								}

								if(metaField == null) {
									// A block whose meta cannot be read goes only to a tab keyed
									// "all". None of the keys put into SELECT is "all", so such a
									// block appears in no tab.
									return "all".equals(key); // Default to all if we can't access meta
								}

								metaField.setAccessible(true);
								Object metaObj = metaField.get(block);

								if(metaObj instanceof JsonContainer.Entry) {
									JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
									// A block lands only in the tab whose key equals its
									// meta.tabs, and in none when it is hidden. A null tabs
									// matches no key, since every key is a non-null string.
									return !meta.hidden && Objects.equals(meta.tabs, key);
								}
							} catch(Exception e) {
								// Ignore
							}
							return "all".equals(key);
						}).forEach(block -> {
							// The reflection walk is repeated per block to find its item id. A
							// block whose id is null or not registered adds nothing, and any
							// exception is swallowed so one bad block cannot stop the tab from
							// filling.
							try {
								Field metaField = null;
								Class<?> currentClass = block.getClass();

								while(currentClass != null && metaField == null) {
									try {
										metaField = currentClass.getDeclaredField("meta");
									} catch(NoSuchFieldException e) {
										currentClass = currentClass.getSuperclass();
									}
								}

								if(metaField == null) {
									return;
								}

								metaField.setAccessible(true);
								Object metaObj = metaField.get(block);

								if(metaObj instanceof JsonContainer.Entry) {
									JsonContainer.Entry meta = (JsonContainer.Entry) metaObj;
									// Use decoref if available, otherwise fall back to material
									String itemId = (meta.decoref != null) ? meta.decoref : meta.material;
									if(itemId != null) {
										class_2960 identifier = class_2960.method_60655("decocraft_nature", itemId);
										if(class_7923.field_41178.method_10250(identifier)) {
											class_1792 item = class_7923.field_41178.method_63535(identifier);
											if(item != null && !item.equals(class_1802.field_8162)) {
												output.method_45420(new class_1799(item));
											}
										}
									}
								}
							} catch(Exception ignored) {
							}
						});

						// Add the raw material and Decobrush to the crafting tab
						if(key.equals("crafting")) {
							// These items are added after the blocks, so they come last in the
							// crafting tab. RAW_MATERIAL is added unconditionally, while DECOBRUSH
							// is skipped when null.
							output.method_45420(new class_1799(ModuleItems.RAW_MATERIAL));
							if(ModuleItems.DECOBRUSH != null)
								output.method_45420(new class_1799(ModuleItems.DECOBRUSH));
						}
					}).method_47324();

			// The tab is registered as decocraft_nature:<key>, e.g. decocraft_nature:fungi, and
			// kept in TABS under the same key.
			class_2378.method_10230(class_7923.field_44687, class_2960.method_60655("decocraft_nature", key), tab);
			TABS.put(key, tab);
		}
	}
}
