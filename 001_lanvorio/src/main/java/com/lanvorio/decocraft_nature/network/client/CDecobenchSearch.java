/*
 * Carries search text from client to server and passes it to the open decobench menu's search
 * method. The codec writes the string as length-prefixed UTF-8, and an empty string is sent and
 * handled like any other value. The handler queues its work and does nothing when there is no
 * player or when the open menu is not a decobench menu.
 */
package com.lanvorio.decocraft_nature.network.client;

import com.lanvorio.decocraft_nature.common.containers.DecobenchScreenHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CDecobenchSearch(String searchText) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CDecobenchSearch> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "decobench_search")
    );

    public static final StreamCodec<ByteBuf, CDecobenchSearch> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, CDecobenchSearch::searchText,
            CDecobenchSearch::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final CDecobenchSearch payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            AbstractContainerMenu screenHandler = player.containerMenu;
            // The pattern match both tests the type and binds decobench. A packet that arrives
            // after the player has switched to another menu fails this test and is dropped.
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) return;

            decobench.search(payload.searchText);
        });
    }
}
