/*
 * Sets up the mod's networking on the server side. Six client-to-server payload types and three
 * server-to-client types are registered with their codecs. Each client-to-server type then gets a
 * global receiver that passes the decoded payload to that record's static handle method.
 * registerServerPackets must run before any of these payloads are sent or received, and
 * sendToPlayer delivers one payload to one player.
 */
package com.lanvorio.dcnature.network;

import com.lanvorio.dcnature.network.client.CDecobenchClick;
import com.lanvorio.dcnature.network.client.CDecobenchCraft;
import com.lanvorio.dcnature.network.client.CDecobenchScroll;
import com.lanvorio.dcnature.network.client.CDecobenchSearch;
import com.lanvorio.dcnature.network.client.CDecobenchSelectTab;
import com.lanvorio.dcnature.network.client.CDecomposerCraft;
import com.lanvorio.dcnature.network.server.SSyncAllUnderlays;
import com.lanvorio.dcnature.network.server.SSyncUnderlayAdd;
import com.lanvorio.dcnature.network.server.SSyncUnderlayRemove;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public class DecocraftPacketHandler {
    
    /**
     * Both registries are keyed by each record's TYPE, so every TYPE id here must be distinct. The
     * codecs are registered before the receivers so that each receiver refers to a type that
     * already has a codec.
     */
    public static void registerServerPackets() {
        //client2server
        PayloadTypeRegistry.playC2S().register(CDecobenchClick.TYPE, CDecobenchClick.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(CDecobenchCraft.TYPE, CDecobenchCraft.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(CDecobenchScroll.TYPE, CDecobenchScroll.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(CDecobenchSearch.TYPE, CDecobenchSearch.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(CDecobenchSelectTab.TYPE, CDecobenchSelectTab.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(CDecomposerCraft.TYPE, CDecomposerCraft.STREAM_CODEC);
        
        //server2client
        PayloadTypeRegistry.playS2C().register(SSyncUnderlayAdd.TYPE, SSyncUnderlayAdd.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SSyncUnderlayRemove.TYPE, SSyncUnderlayRemove.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SSyncAllUnderlays.TYPE, SSyncAllUnderlays.STREAM_CODEC);

        // Each lambda only forwards to handle. Every handle method checks the player and the open
        // screen itself, so a payload that arrives while the wrong screen is open is dropped there
        // and not here.
        ServerPlayNetworking.registerGlobalReceiver(CDecobenchClick.TYPE, (payload, context) -> CDecobenchClick.handle(payload, context));
        ServerPlayNetworking.registerGlobalReceiver(CDecobenchCraft.TYPE, (payload, context) -> CDecobenchCraft.handle(payload, context));
        ServerPlayNetworking.registerGlobalReceiver(CDecobenchScroll.TYPE, (payload, context) -> CDecobenchScroll.handle(payload, context));
        ServerPlayNetworking.registerGlobalReceiver(CDecobenchSearch.TYPE, (payload, context) -> CDecobenchSearch.handle(payload, context));
        ServerPlayNetworking.registerGlobalReceiver(CDecobenchSelectTab.TYPE, (payload, context) -> CDecobenchSelectTab.handle(payload, context));
        ServerPlayNetworking.registerGlobalReceiver(CDecomposerCraft.TYPE, (payload, context) -> CDecomposerCraft.handle(payload, context));
    }

    /**
     * Accepts any class_8710 payload, but the payload's TYPE must have been registered through
     * playS2C above so it has a codec for the way out.
     */
    public static <T extends class_8710> void sendToPlayer(T payload, class_3222 player) {
        ServerPlayNetworking.send(player, payload);
    }
}
