/*
 * Hooks Fabric sleep and respawn events so that blocks whose block is a DecoBedBlock work as beds.
 * Most handlers read the block state at sleepingPos and act only for a DecoBedBlock, otherwise
 * passing the vanilla value through. Starting sleep sets a boolean bed property to true and, for
 * class_3222 players, hands the position to Decocraft; stopping sleep sets the property back to
 * false. A later respawn with alive false passes the new player to Decocraft.handleDecoBedRespawn,
 * which pairs with that stored position.
 */
package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.blocks.DecoBedBlock;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3222;

public class DecoBedSleepHandler {

    public static void register() {
        // Allow players to sleep in our beds
        EntitySleepEvents.ALLOW_BED.register((entity, sleepingPos, state, vanillaResult) -> {
            // For a DecoBedBlock the first constant replaces vanillaResult; for any other block
            // the second constant leaves the vanilla check to decide.
            if (state.method_26204() instanceof DecoBedBlock) {
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });

        // Track when player starts sleeping
        EntitySleepEvents.START_SLEEPING.register((entity, sleepingPos) -> {
            if (entity instanceof class_1657 player) {
                class_1937 level = player.method_73183();
                class_2680 state = level.method_8320(sleepingPos);
                if (state.method_26204() instanceof DecoBedBlock) {
                    // Update flag 3 is used both here and in STOP_SLEEPING, so the property is set
                    // on start and cleared on stop.
                    level.method_8652(sleepingPos, state.method_11657(class_2741.field_12528, true), 3);
                    if (player instanceof class_3222 serverPlayer) {
                        // Only class_3222 players are recorded, keyed by method_5667's result;
                        // other players still change the bed state but store nothing.
                        Decocraft.setDecoBedSpawnPoint(serverPlayer.method_5667(), sleepingPos);
                    }
                }
            }
        });

        // Clean up after sleep
        EntitySleepEvents.STOP_SLEEPING.register((entity, sleepingPos) -> {
            if (entity instanceof class_1657 player) {
                class_1937 level = player.method_73183();
                class_2680 state = level.method_8320(sleepingPos);
                if (state.method_26204() instanceof DecoBedBlock) {
                    // Nothing stored with Decocraft is cleared here, so the position from
                    // START_SLEEPING stays after waking.
                    level.method_8652(sleepingPos, state.method_11657(class_2741.field_12528, false), 3);
                }
            }
        });

        // Handle respawn
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Respawns with alive true skip the deco bed handling entirely.
            if (!alive) {
                Decocraft.handleDecoBedRespawn(newPlayer);
            }
        });

        // Modify sleeping direction — opposite of the bed's facing
        EntitySleepEvents.MODIFY_SLEEPING_DIRECTION.register((entity, sleepingPos, sleepingDirection) -> {
            class_1937 level = entity.method_73183();
            class_2680 state = level.method_8320(sleepingPos);
            if (state.method_26204() instanceof DecoBedBlock) {
                class_2350 bedFacing = state.method_11654(class_2741.field_12481);
                // Example: a bed facing north yields south as the sleeping direction.
                return bedFacing.method_10153();
            }
            return sleepingDirection;
        });

        // Allow sleeping
        EntitySleepEvents.ALLOW_SLEEPING.register((player, sleepingPos) -> {
            class_2680 state = player.method_73183().method_8320(sleepingPos);
            // Both branches return null, so this handler never blocks sleep for any block.
            if (state.method_26204() instanceof DecoBedBlock) {
                return null; // allow
            }
            return null;
        });

        // Modify wake up position — find a valid spot adjacent to the bed
        EntitySleepEvents.MODIFY_WAKE_UP_POSITION.register((entity, sleepingPos, bedDirection, wakeUpPos) -> {
            class_1937 level = entity.method_73183();
            class_2680 state = level.method_8320(sleepingPos);
            if (state.method_26204() instanceof DecoBedBlock) {
                // The two side directions are tried first, then the facing, then its opposite; the
                // first hit wins.
                class_2350 facing = state.method_11654(class_2741.field_12481);
                // Try the four cardinal directions adjacent to the bed
                class_2350[] tryDirs = {
                    facing.method_10170(),
                    facing.method_10160(),
                    facing,
                    facing.method_10153()
                };
                for (class_2350 dir : tryDirs) {
                    class_2338 tryPos = sleepingPos.method_10093(dir);
                    // A spot qualifies only if both it and the block above it pass method_26215.
                    if (level.method_8320(tryPos).method_26215() && level.method_8320(tryPos.method_10084()).method_26215()) {
                        return class_243.method_24955(tryPos);
                    }
                }
                // Fallback: the block above the bed
                return class_243.method_24955(sleepingPos.method_10084());
            }
            return wakeUpPos;
        });
    }
}
