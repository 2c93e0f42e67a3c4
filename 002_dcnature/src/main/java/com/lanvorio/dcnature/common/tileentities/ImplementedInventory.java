/*
 * Implements the game's inventory interface on top of a list returned by getItems, so an
 * implementer only supplies the list and, if it wants change notifications, overrides the empty
 * dirty hook. Size, reads and writes all go straight to that list, and each write, removal or
 * clear calls the dirty hook afterwards.
 */
package com.lanvorio.dcnature.common.tileentities;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

public interface ImplementedInventory extends class_1263 {

    class_2371<class_1799> getItems();

    @Override
    default int method_5439() {
        return getItems().size();
    }

    /**
     * An inventory with no slots counts as empty.
     */
    @Override
    default boolean method_5442() {
        for(int i = 0; i < method_5439(); i++) {
            class_1799 stack = method_5438(i);

            if(!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    default class_1799 method_5438(int slot) {
        return getItems().get(slot);
    }

    /**
     * Taking at least the whole count returns the stored stack itself and empties the slot; taking
     * fewer splits it, e.g. a stack of 10 with count 4 returns 4 and leaves 6.
     */
    @Override
    default class_1799 method_5434(int slot, int count) {
        final class_1799 stack = method_5438(slot);

        if(stack.method_7960()) {
            return class_1799.field_8037;
        }

        final class_1799 result;
        if(stack.method_7947() <= count) {
            result = stack;
            method_5447(slot, class_1799.field_8037);
        } else {
            result = stack.method_7971(count);

            if(stack.method_7960()) {
                method_5447(slot, class_1799.field_8037);
            }
        }
        method_5431();
        return result;
    }

    /**
     * Returns the stored stack and empties the slot; the dirty hook runs through that write.
     */
    @Override
    default class_1799 method_5441(int slot) {
        final class_1799 result = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return result;
    }

    /**
     * The stack is stored first and then clamped, so the stored object ends up at no more than the
     * per-stack maximum.
     */
    @Override
    default void method_5447(int slot, class_1799 stack) {
        getItems().set(slot, stack);
        if(stack.method_7947() > this.method_5444()) {
            stack.method_7939(this.method_5444());
        }
        method_5431();
    }

    @Override
    default void method_5448() {
        getItems().clear();
        method_5431();
    }

    @Override
    default void method_5431() {
    }

    /**
     * Any player may use this inventory.
     */
    @Override
    default boolean method_5443(class_1657 player) {
        return true;
    }
}
