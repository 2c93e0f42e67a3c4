/*
 * Runs a decomposer with one input slot that burns fuel from its own slot and turns accepted input
 * items into raw material. The three one-slot inventories forward every change to the block
 * entity's dirty mark. Outside of loading, and only on the server, that mark passes the position
 * and state to the world. Each tick first tries to load one fuel item into an integer fuel store.
 * Then, while the craft flag is 1, it advances a 40-tick timer that spends 10 fuel per tick and,
 * when the timer completes, moves output into the result slot. The craft flag, timer, fuel and the
 * three stacks are saved, read back and built into the client data under the same keys.
 */
package com.lanvorio.dcnature.common.tileentities;

import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.items.DecoBlockItem;
import com.lanvorio.dcnature.mods.Mods;

import java.util.Map;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1277;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_6862;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class DecomposerTileEntity extends class_2586 {

    /**
     * Number of fuelled ticks a craft needs; the int timer is compared against this float, so the
     * 40th fuelled tick completes it.
     */
    public static final float CRAFTING_TIME = 40.0f;
    /**
     * Upper bound on stored fuel; a load that would go past it is refused unless the store is
     * empty.
     */
    public static final float FUEL_MAX = 16000.0f;

    /**
     * Each of the three slots forwards its changes to the block entity, so any edit, including one
     * made through the getters below, marks it dirty.
     */
    private final class_1277 input = new class_1277(1) {
        @Override
        public void method_5431() {
            super.method_5431();
            DecomposerTileEntity.this.method_5431();
        }
    };
    
    private final class_1277 result = new class_1277(1) {
        @Override
        public void method_5431() {
            super.method_5431();
            DecomposerTileEntity.this.method_5431();
        }
    };
    
    private final class_1277 fuel = new class_1277(1) {
        @Override
        public void method_5431() {
            super.method_5431();
            DecomposerTileEntity.this.method_5431();
        }
    };
    
    /**
     * Fuel units left; each fuelled crafting tick spends 10, so 1600 units last 160 ticks, which
     * is four crafts.
     */
    private int currentFuel = 0;
    /**
     * Ticks since the last successful fuel load; it is not saved, so it starts again from 0 after
     * a reload.
     */
    private long fuelTimer = 0;
    /**
     * 1 means crafting is requested; the tick sets it back to 0 as soon as the crafting conditions
     * fail.
     */
    private int craft = 0;
    private int craftingTimer = 0;
    /**
     * True while saved data is being read, so the slot writes made there do not trigger world
     * updates.
     */
    private boolean isLoading = false;

    /**
     * Converte una stringa ID in Identifier; senza namespace usa "minecraft".
     */
    private static class_2960 parseIdentifier(String path) {
        // Only the first colon splits, so "a:b:c" gives namespace "a" and path "b:c"; "stone"
        // becomes "minecraft:stone".
        if (path.contains(":")) {
            String[] parts = path.split(":", 2);
            return class_2960.method_60655(parts[0], parts[1]);
        }
        return class_2960.method_60655("minecraft", path);
    }

    public DecomposerTileEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public DecomposerTileEntity(class_2338 pos, class_2680 state) {
        this(ModuleTileEntities.DECOMPOSER, pos, state);
    }

    /**
     * Fuel loading and crafting run in that order on every tick; an early return in the crafting
     * part leaves both the timer and the flag as they were.
     */
    public static void tick(class_1937 world, class_2338 pos, class_2680 state, DecomposerTileEntity blockEntity) {
        // Incrementa il timer del carburante (un fuel ogni 10 tick)
        blockEntity.fuelTimer++;
        
        // Carica il carburante
        if (!blockEntity.fuel.method_5442() && blockEntity.fuelTimer > 10) {
            // A load is tried only when the fuel slot holds something and more than 10 ticks have
            // passed since the last successful load, so at most once every 11 ticks.
            class_1799 fuelStack = blockEntity.fuel.method_5438(0);
            int burnTime = 0;
            
            // This fixed ID has no "#" prefix, so the item is looked up in the registry and only a
            // stack of that item gets a burn time of 1600.
            if (!"minecraft:bone_meal".isEmpty()) {
                if ("minecraft:bone_meal".startsWith("#")) {
                    // È un tag
                    class_6862<class_1792> tag = class_6862.method_40092(
                        class_7924.field_41197,
                        parseIdentifier("minecraft:bone_meal".substring(1))
                    );
                    if (fuelStack.method_31573(tag)) {
                        burnTime = 1600;
                    }
                } else {
                    // È un item singolo
                    var item = class_7923.field_41178.method_63535(parseIdentifier("minecraft:bone_meal"));
                    if (fuelStack.method_7909() == item) {
                        burnTime = 1600;
                    }
                }
            } else {
                // Usa valori di default per vanilla
                if (fuelStack.method_7909() == class_1802.field_20412) {
                    burnTime = 1600;
                } else if (fuelStack.method_7909() == class_1802.field_8713 || fuelStack.method_7909() == class_1802.field_8665) {
                    burnTime = 1600;
                } else if (fuelStack.method_31573(class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("minecraft", "logs")))
                        || fuelStack.method_31573(class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("minecraft", "planks")))) {
                    burnTime = 300;
                } else if (fuelStack.method_7909() == class_1802.field_8317 || fuelStack.method_7909() == class_1802.field_8309 || 
                          fuelStack.method_7909() == class_1802.field_46250 || fuelStack.method_7909() == class_1802.field_46249 ||
                          fuelStack.method_7909() == class_1802.field_8567 || fuelStack.method_7909() == class_1802.field_8179 ||
                          fuelStack.method_7909() == class_1802.field_8116 || fuelStack.method_7909() == class_1802.field_17532 ||
                          fuelStack.method_7909() == class_1802.field_16998 || fuelStack.method_7909() == class_1802.field_28659) {
                    burnTime = 100;
                }
            }
            
            // Worked case: 15000 stored plus 1600 gives 16600, which is above 16000, so the load
            // is refused; the timer is not reset, so the load is tried again on the next tick. An
            // empty store accepts any positive burn time.
            if (burnTime > 0 && (blockEntity.currentFuel + burnTime <= FUEL_MAX || blockEntity.currentFuel == 0)) {
                // For an item with a recipe remainder, the whole slot is replaced by a copy of
                // that remainder; otherwise one item is taken from the stack.
                class_1799 remainder = fuelStack.method_7909().method_7858();
                if (!remainder.method_7960()) {
                    blockEntity.fuel.method_5447(0, remainder.method_7972());
                } else {
                    blockEntity.fuel.method_5434(0, 1);
                }
                blockEntity.fuelTimer = 0;
                blockEntity.currentFuel += burnTime;
            }
        }
        
        // Logica di crafting
        if (blockEntity.craft == 1 && canAddItem(blockEntity.result, new class_1799(ModuleItems.RAW_MATERIAL)) && !blockEntity.input.method_5438(0).method_7960()) {
            // DecoBlockItem inputs are always accepted; any other input must match a configured
            // ingredient.
            boolean isValidItem = blockEntity.input.method_5438(0).method_7909() instanceof DecoBlockItem;
            
            if (!isValidItem) {
                // Controlla ingredienti configurati
                for (Map.Entry<String, Integer> ingredient : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
                    // Keys starting with "#" name item tags and other keys name item IDs; the
                    // value is the minimum count the input stack must hold. The first matching
                    // entry in the map's order wins.
                    class_1799 inputStack = blockEntity.input.method_5438(0);
                    if (ingredient.getKey().startsWith("#")) {
                        // È un tag
                        class_6862<class_1792> tag = class_6862.method_40092(
                            class_7924.field_41197,
                            parseIdentifier(ingredient.getKey().substring(1))
                        );
                        if (inputStack.method_31573(tag) && inputStack.method_7947() >= ingredient.getValue()) {
                            isValidItem = true;
                            break;
                        }
                    } else {
                        // È un item singolo
                        var item = class_7923.field_41178.method_63535(parseIdentifier(ingredient.getKey()));
                        if (inputStack.method_7909() == item && inputStack.method_7947() >= ingredient.getValue()) {
                            isValidItem = true;
                            break;
                        }
                    }
                }
            }
            
            // Input that is not accepted returns without spending fuel or resetting the flag, so
            // the machine stays requested but idle.
            if (!isValidItem) {
                return;
            }
            
            // Controlla limite di stack
            if (blockEntity.input.method_5438(0).method_7909() instanceof DecoBlockItem && 
                ((DecoBlockItem) blockEntity.input.method_5438(0).method_7909()).getMaterial() + blockEntity.result.method_5438(0).method_7947() > 
                new class_1799(ModuleItems.RAW_MATERIAL).method_7914()) {
                // A DecoBlockItem yields its whole material count at once, so the batch must fit:
                // material 10 with 60 already in the result slot gives 70, which is above a stack
                // limit of 64, and the tick stops here.
                return;
            }
            
            // Inizia il crafting se c'è carburante
            if (blockEntity.currentFuel > 0) {
                // The timer only advances on ticks that have fuel; an empty store freezes progress
                // without resetting it.
                blockEntity.craftingTimer++;
                
                if (blockEntity.craftingTimer >= CRAFTING_TIME) {
                    blockEntity.craftingTimer = 0;
                    
                    // Here ingredients are matched by item or tag only, without the count check
                    // above; the matching entry's count is removed from the input and exactly one
                    // raw material is added.
                    if (!(blockEntity.input.method_5438(0).method_7909() instanceof DecoBlockItem)) {
                        // Rimuovi ingredienti configurati
                        for (Map.Entry<String, Integer> ingredient : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
                            class_1799 inputStack = blockEntity.input.method_5438(0);
                            boolean match = false;
                            
                            if (ingredient.getKey().startsWith("#")) {
                                class_6862<class_1792> tag = class_6862.method_40092(
                                    class_7924.field_41197,
                                    parseIdentifier(ingredient.getKey().substring(1))
                                );
                                match = inputStack.method_31573(tag);
                            } else {
                                var item = class_7923.field_41178.method_63535(parseIdentifier(ingredient.getKey()));
                                match = (inputStack.method_7909() == item);
                            }
                            
                            if (match) {
                                blockEntity.input.method_5434(0, ingredient.getValue());
                                addItem(blockEntity.result, new class_1799(ModuleItems.RAW_MATERIAL));
                                break;
                            }
                        }
                    } else {
                        // Rimuovi item DecoBlock
                        class_1799 stack = new class_1799(ModuleItems.RAW_MATERIAL);
                        // The result count equals the item's material value, while only one input
                        // item is consumed.
                        stack.method_7939(((DecoBlockItem) blockEntity.input.method_5438(0).method_7909()).getMaterial());
                        blockEntity.input.method_5434(0, 1);
                        addItem(blockEntity.result, stack);
                    }
                }
                
                // Consuma il carburante
                blockEntity.currentFuel -= 10;
                // Fuel is spent on every fuelled crafting tick, including the one that completes a
                // craft; the clamp leaves a store of 5 at 0 instead of -5.
                blockEntity.currentFuel = class_3532.method_15340(
                    blockEntity.currentFuel, 0, Integer.MAX_VALUE
                );
                // Marks the block entity dirty on each crafting tick so that the new progress and
                // fuel values are passed on.
                blockEntity.method_5431();
            }
        } else {
            // Any failed condition (flag not 1, result slot unable to take one more raw material,
            // or empty input) clears both the progress and the request.
            blockEntity.craftingTimer = 0;
            blockEntity.craft = 0;
        }
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        // The slot writes below call back into the block entity's dirty mark; this flag stops them
        // from updating the world while loading.
        this.isLoading = true;
        this.craft = view.method_71424("craft", 0);
        this.craftingTimer = view.method_71424("crafting_timer", 0);
        this.currentFuel = view.method_71424("current_fuel", 0);
        
        // A missing key falls back to an empty stack, which matches the writers, since they skip
        // empty slots.
        class_1799 resultStack = view.method_71426("result", class_1799.field_49266).orElse(class_1799.field_8037);
        class_1799 inputStack = view.method_71426("input", class_1799.field_49266).orElse(class_1799.field_8037);
        class_1799 fuelStack = view.method_71426("fuel", class_1799.field_49266).orElse(class_1799.field_8037);
        
        this.result.method_5447(0, resultStack);
        this.input.method_5447(0, inputStack);
        this.fuel.method_5447(0, fuelStack);
        this.isLoading = false;
    }

    @Override
    public void method_5431() {
        super.method_5431();
        // Runs only on the server and only once a world is set; it passes the position, and the
        // same state as both old and new with flag 3, to the world.
        if (!isLoading && this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8524(this.field_11867);
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    /**
     * The packet is created from this block entity, so its data comes from method_16887 below.
     */
    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        saveCustom(view);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        // Uses the same keys as saveCustom and encodes stacks with the NBT codec, so reading the
        // data on the client fills the same fields.
        class_2487 nbt = super.method_16887(registryLookup);
        nbt.method_10569("craft", this.craft);
        nbt.method_10569("crafting_timer", this.craftingTimer);
        nbt.method_10569("current_fuel", this.currentFuel);
        
        class_2509 ops = class_2509.field_11560;
        if (!this.result.method_5438(0).method_7960()) {
            class_1799.field_49266.encodeStart(ops, this.result.method_5438(0)).result().ifPresent(t -> nbt.method_10566("result", t));
        }
        if (!this.input.method_5438(0).method_7960()) {
            class_1799.field_49266.encodeStart(ops, this.input.method_5438(0)).result().ifPresent(t -> nbt.method_10566("input", t));
        }
        if (!this.fuel.method_5438(0).method_7960()) {
            class_1799.field_49266.encodeStart(ops, this.fuel.method_5438(0)).result().ifPresent(t -> nbt.method_10566("fuel", t));
        }
        return nbt;
    }

    /**
     * Empty slots are left out; reading a missing key gives an empty stack, so saving and loading
     * agree.
     */
    private void saveCustom(class_11372 view) {
        view.method_71465("craft", this.craft);
        view.method_71465("crafting_timer", this.craftingTimer);
        view.method_71465("current_fuel", this.currentFuel);
        if (!this.result.method_5438(0).method_7960()) {
            view.method_71468("result", class_1799.field_49266, this.result.method_5438(0));
        }
        if (!this.input.method_5438(0).method_7960()) {
            view.method_71468("input", class_1799.field_49266, this.input.method_5438(0));
        }
        if (!this.fuel.method_5438(0).method_7960()) {
            view.method_71468("fuel", class_1799.field_49266, this.fuel.method_5438(0));
        }
    }

    /**
     * Returns the live inventory, so writes made through it mark the block entity dirty.
     */
    public class_1277 getInput() {
        return this.input;
    }

    public class_1277 getResult() {
        return this.result;
    }

    public class_1277 getFuel() {
        return this.fuel;
    }

    public int getCraft() {
        return this.craft;
    }

    /**
     * Setting 1 starts crafting on the next tick if the conditions hold; the tick writes 0 back
     * when they do not.
     */
    public void setCraft(int craft) {
        this.craft = craft;
    }

    public int getCraftingTimer() {
        return this.craftingTimer;
    }

    public int getCurrentFuel() {
        return this.currentFuel;
    }

    /**
     * An empty slot always has room; otherwise the item and components must match and the two
     * counts together must stay within the existing stack's maximum, e.g. 63 + 1 fits 64 but 64 +
     * 1 does not.
     */
    private static boolean canAddItem(class_1277 inventory, class_1799 stack) {
        class_1799 existing = inventory.method_5438(0);
        if (existing.method_7960()) {
            return true;
        }
        return class_1799.method_31577(existing, stack) && 
               existing.method_7947() + stack.method_7947() <= existing.method_7914();
    }

    /**
     * Places the stack in an empty slot or grows a matching stack by its count; a stack that does
     * not match leaves the slot unchanged. No capacity check happens here, so the tick calls
     * canAddItem before this.
     */
    private static void addItem(class_1277 inventory, class_1799 stack) {
        class_1799 existing = inventory.method_5438(0);
        if (existing.method_7960()) {
            inventory.method_5447(0, stack);
        } else if (class_1799.method_31577(existing, stack)) {
            existing.method_7933(stack.method_7947());
        }
    }

    /**
     * Returns the same packet as getUpdatePacket.
     */
    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
