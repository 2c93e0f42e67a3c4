package com.lanvorio.dcnature.client.network;

import com.lanvorio.dcnature.network.server.SSyncAllUnderlays;
import com.lanvorio.dcnature.network.server.SSyncUnderlayAdd;
import com.lanvorio.dcnature.network.server.SSyncUnderlayRemove;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_8710;

/**
 * Handles networking on the client side.
 */
@Environment(EnvType.CLIENT)
public class ClientNetworkHandler {

    /**
     * Registers client-side packet receivers for underlay synchronization.
     */
    public static void registerClientPackets() {
        // Handle incoming sync packets from server
        ClientPlayNetworking.registerGlobalReceiver(
                SSyncUnderlayAdd.TYPE,
                ClientNetworkHandler::handleSyncUnderlayAdd
        );

        // Each receiver is global, so it stays registered for the whole client session, across
        // every server joined, rather than for one connection.
        ClientPlayNetworking.registerGlobalReceiver(
                SSyncUnderlayRemove.TYPE,
                ClientNetworkHandler::handleSyncUnderlayRemove
        );

        ClientPlayNetworking.registerGlobalReceiver(
                SSyncAllUnderlays.TYPE,
                ClientNetworkHandler::handleSyncAllUnderlays
        );
    }

    /**
     * Handles an underlay add sync packet.
     */
    private static void handleSyncUnderlayAdd(SSyncUnderlayAdd payload, ClientPlayNetworking.Context context) {
        // Receivers run on the network thread; execute hands the work to the client main thread,
        // where the world and underlay manager are touched. Payload fields are read inside the
        // task, after the hop.
        context.client().execute(() -> ClientPacketHandler.handleSyncUnderlayAdd(
                payload.pos(),
                payload.modelId(),
                payload.materialId(),
                payload.facing()
        ));
    }

    /**
     * Handles an underlay remove sync packet.
     */
    private static void handleSyncUnderlayRemove(SSyncUnderlayRemove payload, ClientPlayNetworking.Context context) {
        context.client().execute(() -> ClientPacketHandler.handleSyncUnderlayRemove(payload.pos()));
    }

    /**
     * Handles a full underlay sync packet.
     */
    private static void handleSyncAllUnderlays(SSyncAllUnderlays payload, ClientPlayNetworking.Context context) {
        // A full sync only adds or overwrites entries; positions absent from the map keep whatever
        // the client already holds.
        context.client().execute(() -> ClientPacketHandler.handleSyncAllUnderlays(payload.underlays()));
    }

    /**
     * Sends a packet to the server from the client.
     *
     * @param payload The payload to send
     * @param <T> The payload type
     */
    public static <T extends class_8710> void sendToServer(T payload) {
        // The payload type must also be registered for the client-to-server direction, or sending
        // it fails.
        ClientPlayNetworking.send(payload);
    }
}
