/*
 * Calls initialize on six module classes in a fixed order, sounds first and screen handlers last.
 */
package com.lanvorio.dcnature.common;

public class CommonEvents {
    public static void initialize() {
        ModuleSounds.initialize();
        ModuleParticleTypes.initialize();
        ModuleItems.initialize();
        ModuleEntities.initialize();
        ModuleTileEntities.initialize();
        ModuleScreenHandlers.initialize();
    }
}
