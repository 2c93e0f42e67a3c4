/*
 * Declares the menu types for the "decocraft_nature" namespace through one deferred register,
 * MENU_TYPES, whose holders only resolve once that register is attached to a mod event bus. The
 * storage menu is built from a window id, the player inventory and a grid size read from the extra
 * data buffer. The bench and composer menus use plain MenuType factories with the default feature
 * flags.
 */
package com.lanvorio.decocraft_nature.common;

import com.lanvorio.decocraft_nature.Decocraft;
import com.lanvorio.decocraft_nature.common.containers.DecoStorageScreenHandler;
import com.lanvorio.decocraft_nature.common.containers.DecobenchScreenHandler;
import com.lanvorio.decocraft_nature.common.containers.DecomposerScreenHandler;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleScreenHandlers {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "decocraft_nature");
    public record StorageData(int cols, int rows){}

    public static final DeferredHolder<MenuType<?>, MenuType<DecoStorageScreenHandler>> DECO_STORAGE =
            MENU_TYPES.register("deco_storage", () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                // The two ints are read in order, width then height, so whatever writes the buffer
                // must write them in that same order; a grid written as 9 then 3 gives a storage
                // handler 9 wide and 3 high.
                int width = data.readInt();
                int height = data.readInt();
                return new DecoStorageScreenHandler(windowId, inv, width, height);
            }));


    /**
     * Created with the default feature flags; the factory takes only the window id and player inventory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DecobenchScreenHandler>> DECOBENCH =
        MENU_TYPES.register("decobench", () -> new MenuType<>(DecobenchScreenHandler::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<DecomposerScreenHandler>> DECOMPOSER =
        MENU_TYPES.register("decomposer", () -> new MenuType<>(DecomposerScreenHandler::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Only logs, but calling a static method initializes the class, which runs the register calls
     * in the field initializers above.
     */
    public static void initialize() {
        Decocraft.LOGGER.info("ModuleScreenHandlers initialized");
    }
}
