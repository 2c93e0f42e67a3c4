/*
 * Creates the two menu types, each from a constructor reference with a registry name, keeps them
 * in static fields and registers both with the given Forge registry. The fields stay null until
 * register runs, and the two container constructors pass them to their superclass, so register has
 * to run before any menu is built.
 */
package com.lanvorio.decocraft_nature.common;

import com.lanvorio.decocraft_nature.common.containers.DecobenchContainer;
import com.lanvorio.decocraft_nature.common.containers.DecomposerContainer;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.IForgeRegistry;

public class ModuleContainers
{
    public static MenuType<DecobenchContainer> DECOBENCH;
    public static MenuType<DecomposerContainer> DECOMPOSER;




    @SuppressWarnings("unchecked")
    public static void register(IForgeRegistry<MenuType<?>> registery)
    {
        DECOBENCH = (MenuType<DecobenchContainer>) new MenuType<DecobenchContainer>(DecobenchContainer::new).setRegistryName("decobench");
        DECOMPOSER = (MenuType<DecomposerContainer>) new MenuType<DecomposerContainer>(DecomposerContainer::new).setRegistryName("decomposer");

        registery.register(DECOBENCH);
        registery.register(DECOMPOSER);
    }
}
