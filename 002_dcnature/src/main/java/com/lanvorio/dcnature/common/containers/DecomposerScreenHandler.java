/*
 * Provides the decomposer menu: a hotbar plus input, output and fuel slots backed by the
 * decomposer's block entity, and three integer properties (craft, crafting timer, current fuel)
 * mirrored into crafting and fuel. The block entity is looked up once through the context in the
 * constructor. If none is found, each slot gets its own one-slot inventory and the property
 * getters return 0. Shift-moving moves nothing, and the click types for throwing or dropping
 * outside the panel are ignored.
 */
package com.lanvorio.dcnature.common.containers;

import com.lanvorio.dcnature.common.ModuleScreenHandlers;
import com.lanvorio.dcnature.common.items.DecoBlockItem;
import com.lanvorio.dcnature.common.tileentities.DecomposerTileEntity;
import com.lanvorio.dcnature.mods.Mods;

import java.util.Map;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3914;
import net.minecraft.class_3915;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class DecomposerScreenHandler extends class_1703 {

    private static final int SPACING = 18;
    /**
     * With a negative x the hotbar starts 26 px left of the panel origin, and its ninth slot sits
     * at -26+8*18 = 118.
     */
    private static final int INVENTORY_X = -26;
    private static final int INVENTORY_Y = 117;

    /**
     * Splits on the first colon only, so "a:b:c" becomes namespace "a" and path "b:c". A string
     * without a colon gets the "minecraft" namespace.
     */
    private static class_2960 parseIdentifier(String identifierString) {
        if (identifierString.contains(":")) {
            String[] split = identifierString.split(":", 2);
            return class_2960.method_60655(split[0], split[1]);
        } else {
            return class_2960.method_60655("minecraft", identifierString);
        }
    }
    public final class_2371<class_1799> items = class_2371.method_10211();
    private final class_3914 context;
    public int[] crafting = new int[2];
    public int[] fuel = new int[1];
    private DecomposerTileEntity decomposerTE;
    private class_1937 world;

    public DecomposerScreenHandler(int syncId, class_1661 inventory) {
        this(syncId, inventory, class_3914.field_17304);
    }

    public DecomposerScreenHandler(int syncId, class_1661 inventory, class_3914 context) {
        super(ModuleScreenHandlers.DECOMPOSER, syncId);
        this.context = context;
        // decomposerTE stays null, and world is never set, when the lambda does not run. If the
        // lambda runs but pos holds no DecomposerTileEntity, decomposerTE is null and world is
        // still stored.
        context.method_17393((world, pos) -> {
            class_2586 blockEntity = world.method_8321(pos);
            if (blockEntity instanceof DecomposerTileEntity) {
                decomposerTE = (DecomposerTileEntity) blockEntity;
            } else {
                decomposerTE = null;
            }
            this.world = world;
        });

        // player inventory
        for (int slotIndex = 0; slotIndex < 9; ++slotIndex) {
            // The slots are ordered as hotbar 0-8, input 9, output 10 and fuel 11.
            method_7621(new class_1735(inventory, slotIndex, INVENTORY_X + ( slotIndex * SPACING), INVENTORY_Y ));
        }

        // input inventory
        method_7621(new class_1735(this.decomposerTE == null ? new class_1277(1) : this.decomposerTE.getInput(), 0, 28, 38) {
            @Override
            public boolean method_7680(class_1799 stack) {
                // The stack is compared by identity with field_8037, not by emptiness. A
                // DecoBlockItem is accepted at once. Otherwise each DECOMPOSER_INGREDIENTS key is
                // tried until one matches: a key starting with "#" names an item tag, and any
                // other key names an item id. The Integer values are not read here.
                if (stack == class_1799.field_8037) return false;
                boolean contains = stack.method_7909() instanceof DecoBlockItem;
                if (!contains) {
                    for (Map.Entry<String, Integer> ingredient : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
                        if (ingredient.getKey().startsWith("#")) {
                            class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, parseIdentifier(ingredient.getKey().substring(1)));
                            if (stack.method_31573(tag)) {
                                contains = true;
                                break;
                            }
                        } else {
                            class_1792 targetItem = class_7923.field_41178.method_63535(parseIdentifier(ingredient.getKey()));
                            if (stack.method_7909() == targetItem) {
                                contains = true;
                                break;
                            }
                        }
                    }
                }
                return contains;
            }
        });

        // output inventory
        method_7621(new class_1735(this.decomposerTE == null ? new class_1277(1) : this.decomposerTE.getResult(), 0, 63, 38) {
            @Override
            public boolean method_7680(class_1799 stack) {
                // The output slot rejects every insert, and taking from it calls method_5431 on
                // the block entity after the default handling.
                return false;
            }

            @Override
            public void method_7667(class_1657 player, class_1799 stack) {
                super.method_7667(player, stack);
                if (decomposerTE != null)
                    decomposerTE.method_5431();
            }
        });

        // fuel inventory
        method_7621(new class_1735(this.decomposerTE == null ? new class_1277(1) : this.decomposerTE.getFuel(), 0, 10, 84) {
            @Override
            public boolean method_7680(class_1799 stack) {
                if ("minecraft:bone_meal".equals("")) {
                    return stack.method_7909() == class_1802.field_8713 ||
                            stack.method_7909() == class_1802.field_8665 ||
                            stack.method_7909() == class_1802.field_8894 ||
                            stack.method_7909() == class_1802.field_8187 ||
                            stack.method_7909().toString().contains("log") ||
                            stack.method_7909().toString().contains("plank");
                }
                // The fuel slot accepts only the item the registry returns for
                // minecraft:bone_meal.
                class_1792 targetItem = class_7923.field_41178.method_63535(parseIdentifier("minecraft:bone_meal"));
                return stack.method_7909() == targetItem;
            }
        });

        // crafting timer
        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                // Registered in the order craft, timer, fuel, so these are property indices 0, 1
                // and 2. Each setter writes the synced value into crafting or fuel.
                return decomposerTE != null ? decomposerTE.getCraft() : 0;
            }

            @Override
            public void method_17404(int value) {
                crafting[0] = value;
            }
        });

        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                return decomposerTE != null ? decomposerTE.getCraftingTimer() : 0;
            }

            @Override
            public void method_17404(int value) {
                crafting[1] = value;
            }
        });

        method_17362(new class_3915() {
            @Override
            public int method_17407() {
                return decomposerTE != null ? decomposerTE.getCurrentFuel() : 0;
            }

            @Override
            public void method_17404(int value) {
                fuel[0] = value;
            }
        });

        // Seeds the arrays directly when getTEData's checks pass.
        getTEData();
    }

    private void getTEData() {
        // Returns early when world is null, when world.method_8608() is true, or when no block
        // entity was found.
        if (this.world == null || this.world.method_8608() || this.decomposerTE == null)
            return;

        this.crafting[0] = this.decomposerTE.getCraft();
        this.crafting[1] = this.decomposerTE.getCraftingTimer();
        this.fuel[0] = this.decomposerTE.getCurrentFuel();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Defaults to true when the context supplies no world and pos. Otherwise the player's
        // method_5649 against the block centre must be at most 64.0.
        return context.method_17396((world, pos) -> player.method_5649(pos.method_10263() + .5, (pos.method_10264() + .5), pos.method_10260() + .5) <= 64.0, true);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        if (this.decomposerTE != null)
            this.decomposerTE.method_5431();
    }

    @Override
    public void method_7623() {
        // The arrays are refreshed before the superclass method_7623 runs, the reverse of the
        // bench handler's order.
        getTEData();
        super.method_7623();
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Always returns field_8037, so shift-moving moves nothing.
        return class_1799.field_8037;
    }

    public void craft(int craft) {
        // Sets the craft only when a block entity was resolved in the constructor. There is no
        // second lookup and no method_5431 call here.
        if (this.decomposerTE != null)
            decomposerTE.setCraft(craft);
    }

    public class_3914 getContext() {
        return context;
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
