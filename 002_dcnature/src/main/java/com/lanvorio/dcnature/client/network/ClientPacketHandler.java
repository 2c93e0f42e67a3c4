package com.lanvorio.dcnature.client.network;

import com.lanvorio.dcnature.common.underlay.UnderlayData;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;

/**
 * Client-side packet handler for processing network messages.
 */
@Environment(EnvType.CLIENT)
public class ClientPacketHandler {

    /**
     * Handles an underlay add sync packet from the server.
     *
     * @param pos The position
     * @param modelId The model ID
     * @param materialId The material ID
     * @param facing The facing direction
     */
    public static void handleSyncUnderlayAdd(class_2338 pos, String modelId, String materialId, class_2350 facing) {
        class_310 client = class_310.method_1551();
        // Packets can arrive before a world is loaded or after leaving one; such updates are
        // dropped, not queued.
        if (client.field_1687 == null) return;

        // Create underlay data
        UnderlayData data = new UnderlayData(modelId, materialId, facing);

        // Update client-side underlay manager
        UnderlayManager manager = UnderlayManager.get(client.field_1687);
        // Setting at a position that already holds an underlay replaces it, so repeated add
        // packets are harmless.
        manager.setUnderlay(pos, data);
    }

    /**
     * Handles an underlay remove sync packet from the server.
     *
     * @param pos The position
     */
    public static void handleSyncUnderlayRemove(class_2338 pos) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        // Update client-side underlay manager
        UnderlayManager manager = UnderlayManager.get(client.field_1687);
        // The manager is looked up per packet, so the removal goes to whichever world is current
        // when the task runs.
        manager.removeUnderlay(pos);
    }

    /**
     * Handles a full underlay sync packet from the server.
     *
     * @param underlays Map of all underlays
     */
    public static void handleSyncAllUnderlays(Map<class_2338, UnderlayData> underlays) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        // Update all underlays in client-side manager
        UnderlayManager manager = UnderlayManager.get(client.field_1687);
        // An empty map changes nothing. Entries are applied one by one, so the manager sees each
        // set individually.
        for (Map.Entry<class_2338, UnderlayData> entry : underlays.entrySet()) {
            manager.setUnderlay(entry.getKey(), entry.getValue());
        }
    }
}
