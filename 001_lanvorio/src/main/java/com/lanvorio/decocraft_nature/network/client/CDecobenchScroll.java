/*
 * Sends a scroll offset as a float from client to server and applies it to the player's open
 * decobench menu. The handler queues its work and returns without effect when there is no player
 * or when the open menu is of another type. Otherwise it calls the menu's scroll method with the
 * received value.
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

public record CDecobenchScroll(float scrollOffset) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CDecobenchScroll> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "decobench_scroll")
    );

    /**
     * The record has one float field, written and read back in the same order. The value is passed
     * on without any range check here.
     */
    public static final StreamCodec<ByteBuf, CDecobenchScroll> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, CDecobenchScroll::scrollOffset,
            CDecobenchScroll::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final CDecobenchScroll payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            AbstractContainerMenu screenHandler = player.containerMenu;
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) return;

            decobench.scroll(payload.scrollOffset);
        });
    }
}
