/*
 * Asks the server to craft on the player's open decomposer menu and carries one int. It matches
 * the decobench craft packet but tests for DecomposerScreenHandler instead, and it logs nothing.
 * The handler queues its work and returns without effect when there is no player or when another
 * menu is open. Otherwise it calls craft on the decomposer menu with the received value.
 */
package com.lanvorio.decocraft_nature.network.client;

import com.lanvorio.decocraft_nature.common.containers.DecomposerScreenHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CDecomposerCraft(int craft) implements CustomPacketPayload {
    /**
     * The distinct id decomposer_craft keeps this payload apart from decobench_craft, even though
     * both carry a single int.
     */
    public static final CustomPacketPayload.Type<CDecomposerCraft> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "decomposer_craft")
    );

    public static final StreamCodec<ByteBuf, CDecomposerCraft> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, CDecomposerCraft::craft,
            CDecomposerCraft::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final CDecomposerCraft payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            AbstractContainerMenu screenHandler = player.containerMenu;
            if (!(screenHandler instanceof DecomposerScreenHandler decomposer)) return;

            decomposer.craft(payload.craft);
        });
    }
}
