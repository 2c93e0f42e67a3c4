/*
 * Serves as the mod's entry point: on load it registers the air-only structure processor type,
 * then runs each module's initialize step in a fixed order, hooks up server packet receivers and
 * the bed sleep handler, and runs client setup only in a client environment. It also offers a
 * helper that builds identifiers in the mod's namespace.
 */
package com.lanvorio.decocraft_nature;

import com.lanvorio.decocraft_nature.client.ClientHandler;
import com.lanvorio.decocraft_nature.common.DecoBedSleepHandler;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.ModuleEntities;
import com.lanvorio.decocraft_nature.common.ModuleItems;
import com.lanvorio.decocraft_nature.common.ModuleScreenHandlers;
import com.lanvorio.decocraft_nature.common.ModuleSounds;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.groups.GroupSelector;
import com.lanvorio.decocraft_nature.common.structure.AirOnlyStructureProcessor;
import com.lanvorio.decocraft_nature.network.DecocraftPacketHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3828;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decofabric implements ModInitializer {
    public static final String MOD_ID = "decocraft_nature";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    // Player UUID -> spawn position
    private static final Map<UUID, class_2338> DECOCRAFT_SPAWN_POINTS = new HashMap<>();

    /**
     * AirOnlyStructureProcessor.TYPE is assigned first here, and that processor reports TYPE as
     * its own type, so the field stays null until this method has run.
     */
    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Decocraft mod");
        
        // Register custom structure processor
        AirOnlyStructureProcessor.TYPE = class_2378.method_10230(class_7923.field_41161,
            new class_2960(MOD_ID, "air_only"),
            (class_3828<AirOnlyStructureProcessor>) () -> AirOnlyStructureProcessor.CODEC);
        
        // Register common mod components
        ModuleBlocks.initialize();
        // Items are initialized right after blocks, and GroupSelector runs only after both of
        // these calls.
        ModuleItems.initialize();
        GroupSelector.onCreativeModeTabRegister();
        ModuleEntities.initialize();
        ModuleTileEntities.initialize();
        ModuleSounds.initialize();
        ModuleScreenHandlers.initialize();
        
        // Register packet handlers (server side)
        DecocraftPacketHandler.registerServerReceivers();
        
        // Register bed sleep handler
        DecoBedSleepHandler.register();
        
        // Register client-side handlers if on client
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            // Only a client environment reaches initializeClient, which is annotated as
            // client-only.
            initializeClient();
        }
        
        LOGGER.info("Decocraft mod initialization complete");
    }

    @Environment(EnvType.CLIENT)
    private void initializeClient() {
        // Register client-side components
        ClientHandler.setup();
    }

    /**
     * Builds an identifier in this mod's namespace; for example getResource("air_only") gives
     * decocraft_nature:air_only, the same id used for the processor above.
     */
    public static class_2960 getResource(String name) {
        return new class_2960(MOD_ID, name);
    }
}
