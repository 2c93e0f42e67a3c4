/*
 * Server-side entry point. onInitialize registers the mod's content modules, creative tabs and
 * server packets, then hooks a player-join sync, the DecoBed sleep handler and the server events.
 * A static map from player UUID to the last stored DecoBed position is filled by
 * setDecoBedSpawnPoint and read by handleDecoBedRespawn. That method checks the block at the
 * stored position is still a DecoBedBlock and picks a nearby spot through findSafeRespawnPosition.
 * getResource builds resource ids under the "decocraft_nature" namespace.
 */
package com.lanvorio.dcnature;

import com.mojang.logging.LogUtils;
import com.lanvorio.dcnature.common.DecoBedSleepHandler;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleEntities;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.ModuleParticleTypes;
import com.lanvorio.dcnature.common.ModuleScreenHandlers;
import com.lanvorio.dcnature.common.ModuleSounds;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.blocks.DecoBedBlock;
import com.lanvorio.dcnature.common.groups.GroupSelector;
import com.lanvorio.dcnature.common.underlay.UnderlayData;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;
import com.lanvorio.dcnature.network.DecocraftPacketHandler;
import com.lanvorio.dcnature.network.server.SSyncAllUnderlays;
import com.lanvorio.dcnature.server.ServerEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;

public class Decocraft implements ModInitializer
{
    public static final Logger LOGGER = LogUtils.getLogger();
    
    // Store beds where each player last slept (for proper respawn)
    private static final Map<UUID, class_2338> DECOBED_SPAWN_POINTS = new HashMap<>();
    
    @Override
    public void onInitialize()
    {
        LOGGER.info("Initializing Decocraft mod");
        
        // Every module is initialised in this order before the join handler and the other event
        // hooks below are registered.
        ModuleBlocks.initialize();
        ModuleItems.initialize();
        ModuleEntities.initialize();
        ModuleTileEntities.initialize();
        ModuleSounds.initialize();
        ModuleScreenHandlers.initialize();
        ModuleParticleTypes.initialize();
        GroupSelector.registerCreativeTabs();
        DecocraftPacketHandler.registerServerPackets();
        
        // Register player join event to sync underlays
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
        {
            // The manager comes from the joining player's own world, obtained via method_51469, so
            // the sync covers the underlays of that world.
            class_3222 player = handler.method_32311();
            class_3218 world = player.method_51469();
            UnderlayManager manager = UnderlayManager.get(world);
            Map<class_2338, UnderlayData> underlays = manager.getAllUnderlays();
            
            // An empty map sends nothing; otherwise the whole map goes out in a single
            // SSyncAllUnderlays packet to this player alone.
            if (!underlays.isEmpty())
            {
                SSyncAllUnderlays packet = SSyncAllUnderlays.createPacket(underlays);
                DecocraftPacketHandler.sendToPlayer(packet, player);
            }
        });
        
        // Register DecoBed sleep handler
        DecoBedSleepHandler.register();
        
        // Register server event handlers
        ServerEvents.register();
    }
    
    /**
     * Set the spawn point for a player who slept in a DecoBed
     */
    public static void setDecoBedSpawnPoint(UUID playerId, class_2338 bedPos)
    {
        // A later call with the same UUID replaces the stored position, so there is one entry per
        // player.
        DECOBED_SPAWN_POINTS.put(playerId, bedPos);
    }
    
    /**
     * Handle respawn at last slept DecoBed position
     */
    public static void handleDecoBedRespawn(class_3222 player)
    {
        // With no stored entry for this UUID the method returns without touching the player.
        UUID playerId = player.method_5667();
        class_2338 bedPos = DECOBED_SPAWN_POINTS.get(playerId);
        
        if (bedPos != null)
        {
            class_1937 level = player.method_51469();
            // Verify bed still exists
            if (level.method_8320(bedPos).method_26204() instanceof DecoBedBlock)
            {
                // Find safe respawn position near bed
                class_243 respawnPos = findSafeRespawnPosition(level, bedPos);
                if (respawnPos != null)
                {
                    // The three fields of the chosen position are passed straight to
                    // player.method_5859.
                    player.method_5859(respawnPos.field_1352, respawnPos.field_1351, respawnPos.field_1350);
                }
            }
            else
            {
                // Bed was destroyed, remove from map
                DECOBED_SPAWN_POINTS.remove(playerId);
            }
        }
    }
    
    /**
     * The five candidates are tried in array order. The first one where both its own block state
     * and the state at its method_10084 position pass method_26215 is returned. If none pass, the
     * method_10084 position of the bed itself is returned with no check.
     */
    private static class_243 findSafeRespawnPosition(class_1937 level, class_2338 bedPos)
    {
        // Try to find a safe spot around the bed
        class_2338[] tryPositions = {
            bedPos.method_10095(),
            bedPos.method_10072(),
            bedPos.method_10078(),
            bedPos.method_10067(),
            bedPos.method_10084()
        };
        
        for (class_2338 pos : tryPositions)
        {
            if (level.method_8320(pos).method_26215() && 
                level.method_8320(pos.method_10084()).method_26215())
            {
                return class_243.method_24955(pos);
            }
        }
        
        // Fallback to the position above the bed
        return class_243.method_24955(bedPos.method_10084());
    }

    public static class_2960 getResource(String name)
    {
        // The namespace is fixed and name becomes the path; for example, getResource("lamp") pairs
        // "decocraft_nature" with "lamp".
        return class_2960.method_60655("decocraft_nature", name);
    }
}
