/*
 * Handles block attacks on the server. For the clicked block it scans neighbouring positions
 * through UnderlayManager and removes the first valid underlay found. It then sends a remove
 * packet to every player in that level, drops the matching block item when the player passes the
 * mode check, and plays a break sound. Removal comes first, so the sync and the sound run even
 * when no item can be dropped.
 */
package com.lanvorio.dcnature.server;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.underlay.UnderlayData;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;
import com.lanvorio.dcnature.network.DecocraftPacketHandler;
import com.lanvorio.dcnature.network.server.SSyncUnderlayRemove;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Server-side game event handlers for underlay management.
 * Left-clicking a block breaks the first underlay found on an adjacent position and drops its
 * block item, unless the player is in creative mode.
 */
public class ServerEvents {
    
    /**
     * Each call adds another registration to the callback event, so calling it twice makes every
     * attack run the handler twice.
     */
    public static void register() {
        AttackBlockCallback.EVENT.register(ServerEvents::onLeftClickBlock);
    }
    
    private static class_1269 onLeftClickBlock(class_1657 player, class_1937 level, class_1268 hand, class_2338 clickedPos, class_2350 direction) {
        // On the client nothing is changed, and the same result as the no-underlay case is
        // returned.
        if (level.method_8608()) return class_1269.field_5811;
        
        class_3218 world = (class_3218) level;
        class_3222 serverPlayer = (class_3222) player;
        UnderlayManager manager = UnderlayManager.get(world);
        
        // Check for underlay at adjacent positions
        for (class_2350 dir : class_2350.values()) {
            // Only neighbours are checked, never the clicked position itself. Directions are tried
            // in enum order and the first match returns, so one click breaks at most one underlay.
            class_2338 underlayPos = clickedPos.method_10093(dir);
            UnderlayData underlayData = manager.getUnderlay(underlayPos);
            
            // Entries that exist but fail isValid are skipped like empty positions.
            if (underlayData != null && underlayData.isValid()) {
                // Break underlay immediately on first click
                Decocraft.LOGGER.info("Breaking underlay at {} (clicked block at {})", underlayPos, clickedPos);
                manager.removeUnderlay(underlayPos);
                
                // Sync removal to all players in this level
                SSyncUnderlayRemove packet = new SSyncUnderlayRemove(underlayPos);
                for (class_3222 sp : world.method_18456()) {
                    DecocraftPacketHandler.sendToPlayer(packet, sp);
                }
                
                // Drop underlay item unless in creative mode
                if (!serverPlayer.method_68878()) {
                    String materialId = underlayData.getMaterialId();
                    // A material id with no registered block skips the drop but keeps the removal,
                    // sync and sound.
                    class_2248 block = ModuleBlocks.DECOBLOCKS.get(materialId);
                    if (block != null) {
                        class_1799 itemStack = new class_1799(block);
                        // Adding 0.5 to each coordinate spawns the item at the centre of the
                        // underlay's block, e.g. position (10, 64, -3) gives (10.5, 64.5, -2.5).
                        class_1542 itemEntity = new class_1542(world, 
                            underlayPos.method_10263() + 0.5, 
                            underlayPos.method_10264() + 0.5, 
                            underlayPos.method_10260() + 0.5, 
                            itemStack);
                        itemEntity.method_6988();
                        world.method_8649(itemEntity);
                    }
                }
                
                // Play break sound
                world.method_8396(null, underlayPos, class_3417.field_14983, class_3419.field_15245, 1.0f, 1.0f);
                
                // Returning here, with a result other than the one at the end, stops the scan
                // after the first break.
                return class_1269.field_5814;
            }
        }
        
        return class_1269.field_5811;
    }
}
