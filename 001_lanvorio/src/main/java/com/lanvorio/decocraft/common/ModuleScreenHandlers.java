/*
 * Declares a menu-type deferred register for the decocraft_nature namespace with three menus. The
 * storage menu is built through IMenuTypeExtension, so its client-side factory reads an extra data
 * buffer to learn the grid size. The decobench and decomposer menus use plain MenuType with
 * default feature flags. Their handlers are constructed from just the window id and player
 * inventory.
 */
package com.lanvorio.decocraft.common;

import com.lanvorio.decocraft.Decocraft;
import com.lanvorio.decocraft.common.containers.DecoStorageScreenHandler;
import com.lanvorio.decocraft.common.containers.DecobenchScreenHandler;
import com.lanvorio.decocraft.common.containers.DecomposerScreenHandler;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleScreenHandlers {
    /**
     * Each menu type is added to this register. Its ids (deco_storage, decobench, decomposer) are
     * in the decocraft_nature namespace.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = 
        DeferredRegister.create(Registries.MENU, "decocraft_nature");
    
    // Storage data for extended menu
    public record StorageData(int cols, int rows) {}
    
    // Storage menu type; width and height are read from the extra data
    public static final DeferredHolder<MenuType<?>, MenuType<DecoStorageScreenHandler>> DECO_STORAGE = 
        MENU_TYPES.register("deco_storage", () -> 
            IMenuTypeExtension.create((windowId, inv, data) -> {
                // Two ints are read in a fixed order, width then height, so the opening side must
                // write them in that same order. For example, writing 9 then 3 yields a 9-wide,
                // 3-high handler; swapping them would transpose the grid.
                int width = data.readInt();
                int height = data.readInt();
                return new DecoStorageScreenHandler(windowId, inv, width, height);
            })
        );
    
    // Decobench menu
    public static final DeferredHolder<MenuType<?>, MenuType<DecobenchScreenHandler>> DECOBENCH = 
        MENU_TYPES.register("decobench", () -> 
            new MenuType<>(DecobenchScreenHandler::new, FeatureFlags.DEFAULT_FLAGS)
        );
    
    // Decomposer menu
    public static final DeferredHolder<MenuType<?>, MenuType<DecomposerScreenHandler>> DECOMPOSER = 
        MENU_TYPES.register("decomposer", () -> 
            new MenuType<>(DecomposerScreenHandler::new, FeatureFlags.DEFAULT_FLAGS)
        );
    
    /**
     * Calling this loads the class, so the three registrations are queued.
     */
    public static void initialize() {
        // Just trigger static initialization
        Decocraft.LOGGER.info("ModuleScreenHandlers initialized");
    }
}
