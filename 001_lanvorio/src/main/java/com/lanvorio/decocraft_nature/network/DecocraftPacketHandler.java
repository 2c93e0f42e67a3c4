/*
 * Registers the mod's custom network payloads with NeoForge and offers two helpers for sending
 * them. register takes the registrar for the decocraft_nature namespace, sets version 1.0 and
 * marks it optional. It then registers six client-to-server payloads handled on the server and
 * three server-to-client underlay payloads handled on the client. Each registration pairs a
 * payload type with its stream codec and forwards received packets to that payload's static handle
 * method.
 */
package com.lanvorio.decocraft_nature.network;

import com.lanvorio.decocraft_nature.network.client.CDecobenchClick;
import com.lanvorio.decocraft_nature.network.client.CDecobenchCraft;
import com.lanvorio.decocraft_nature.network.client.CDecobenchScroll;
import com.lanvorio.decocraft_nature.network.client.CDecobenchSearch;
import com.lanvorio.decocraft_nature.network.client.CDecobenchSelectTab;
import com.lanvorio.decocraft_nature.network.client.CDecomposerCraft;
import com.lanvorio.decocraft_nature.network.server.SSyncAllUnderlays;
import com.lanvorio.decocraft_nature.network.server.SSyncUnderlayAdd;
import com.lanvorio.decocraft_nature.network.server.SSyncUnderlayRemove;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class DecocraftPacketHandler {

    public static void register(RegisterPayloadHandlersEvent event) {
        // versioned and optional return the registrar the payloads are registered on, so both
        // settings cover every payload below; optional lets a connection proceed when the other
        // side lacks these payloads.
        final PayloadRegistrar registrar = event.registrar("decocraft_nature")
                .versioned("1.0")
                .optional();

        registerClientToServer(registrar);
        registerServerToClient(registrar);
    }

    /**
     * Decobench and Decomposer payloads sent by the client; their handlers run on the server.
     */
    private static void registerClientToServer(PayloadRegistrar registrar) {
        // Decobench packets
        registrar.playToServer(
                CDecobenchClick.TYPE,
                CDecobenchClick.STREAM_CODEC,
                (packet, context) -> CDecobenchClick.handle(packet, context)
        );
        registrar.playToServer(
                CDecobenchCraft.TYPE,
                CDecobenchCraft.STREAM_CODEC,
                (packet, context) -> CDecobenchCraft.handle(packet, context)
        );
        registrar.playToServer(
                CDecobenchScroll.TYPE,
                CDecobenchScroll.STREAM_CODEC,
                (packet, context) -> CDecobenchScroll.handle(packet, context)
        );
        registrar.playToServer(
                CDecobenchSearch.TYPE,
                CDecobenchSearch.STREAM_CODEC,
                (packet, context) -> CDecobenchSearch.handle(packet, context)
        );
        registrar.playToServer(
                CDecobenchSelectTab.TYPE,
                CDecobenchSelectTab.STREAM_CODEC,
                (packet, context) -> CDecobenchSelectTab.handle(packet, context)
        );

        // Decomposer packets
        registrar.playToServer(
                CDecomposerCraft.TYPE,
                CDecomposerCraft.STREAM_CODEC,
                (packet, context) -> CDecomposerCraft.handle(packet, context)
        );
    }

    /**
     * Underlay add, remove and full-sync payloads sent by the server and handled on the client.
     */
    private static void registerServerToClient(PayloadRegistrar registrar) {
        // Underlay sync packets
        registrar.playToClient(
                SSyncUnderlayAdd.TYPE,
                SSyncUnderlayAdd.STREAM_CODEC,
                (packet, context) -> SSyncUnderlayAdd.handle(packet, context)
        );
        registrar.playToClient(
                SSyncUnderlayRemove.TYPE,
                SSyncUnderlayRemove.STREAM_CODEC,
                (packet, context) -> SSyncUnderlayRemove.handle(packet, context)
        );
        registrar.playToClient(
                SSyncAllUnderlays.TYPE,
                SSyncAllUnderlays.STREAM_CODEC,
                (packet, context) -> SSyncAllUnderlays.handle(packet, context)
        );
    }

    // Helper method for client-side sending
    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        // Must only be called while the client is connected to a server, because getConnection()
        // returns null otherwise.
        Minecraft.getInstance().getConnection().send(payload);
    }

    // Helper method for server-side sending
    public static <T extends CustomPacketPayload> void sendToPlayer(T payload, ServerPlayer player) {
        // Sends over this player's own connection, so only that player receives the payload.
        player.connection.send(payload);
    }
}
