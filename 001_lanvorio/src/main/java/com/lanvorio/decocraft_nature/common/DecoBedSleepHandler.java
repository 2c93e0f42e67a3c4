package com.lanvorio.decocraft_nature.common;

import com.lanvorio.decocraft_nature.common.blocks.DecoBedBlock;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

public class DecoBedSleepHandler {

    /**
     * Hooks into Fabric sleep events so deco bed blocks behave as beds.
     */
    public static void register() {
        // Allow sleeping / cancel vanilla bed logic while sleeping
        EntitySleepEvents.ALLOW_BED.register(DecoBedSleepHandler::allowBed);

        // Always sleep along the bed's facing axis
        EntitySleepEvents.MODIFY_SLEEPING_DIRECTION.register(DecoBedSleepHandler::modifySleepDir);

        // Permit advancing to morning for deco bed blocks
        EntitySleepEvents.ALLOW_RESETTING_TIME.register(DecoBedSleepHandler::allowReset);

        // Put player on top of the bed facing the correct side when they wake
        EntitySleepEvents.MODIFY_WAKE_UP_POSITION.register(DecoBedSleepHandler::modifyWakePos);
    }

    private static class_1269 allowBed(class_1309 entity, class_2338 pos, class_2680 state, boolean vanillaResult) {
        // Deco beds are always allowed, whatever vanilla decided.
        if (state.method_26204() instanceof DecoBedBlock) {
            // Claim & cancel vanilla logic
            return class_1269.field_5812;
        }
        // Keep vanilla behavior for everything else
        return vanillaResult ? class_1269.field_5812 : class_1269.field_5811;
    }

    private static class_2350 modifySleepDir(class_1309 entity, class_2338 pos, class_2350 vanillaDir) {
        class_2680 state = entity.method_37908().method_8320(pos);
        if (state.method_26204() instanceof DecoBedBlock) {
            // Deco beds extend toward their FACING; vanilla expects direction towards the HEAD.
            return state.method_11654(class_2741.field_12481).method_10153();
        }
        return vanillaDir;
    }

    private static boolean allowReset(class_1657 player) {
        var sleeping = player.method_18398().orElse(null);
        // Not sleeping means no bed to check, so time reset is refused.
        if (sleeping == null) return false;
        // Permit resetting time for Deco beds and vanilla beds alike
        return true;
    }

    /**
     * For non-deco beds the vanilla wake position is kept unchanged.
     */
    private static class_243 modifyWakePos(class_1309 entity, class_2338 sleepingPos, class_2680 state, class_243 vanillaWakePos) {
        if (!(state.method_26204() instanceof DecoBedBlock)) {
            return vanillaWakePos;
        }

        // Stand on top of the half-block (y + 0.5625), one block opposite the facing direction
        class_2350 facing = state.method_11654(class_2741.field_12481);
        // E.g. a bed at (10, 64, 20) facing north gives (10.5, 64.5625, 21.5): block centre raised
        // 0.5625 and shifted one block against the facing.
        return new class_243(sleepingPos.method_10263() + 0.5, sleepingPos.method_10264() + 0.5625, sleepingPos.method_10260() + 0.5)
                .method_1019(new class_243(facing.method_10153().method_10148(), 0, facing.method_10153().method_10165()));
    }
}
