/*
 * Asks the server to run a craft, with one int argument, on the player's open decobench menu. The
 * codec writes the int as a fixed four-byte value. The handler runs as queued work and prints a
 * trace line to standard output at each step. It returns early when there is no player or when the
 * open menu is not a decobench menu. Otherwise it passes the value unchanged to the menu's craft
 * method.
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

public record CDecobenchCraft(int craft) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CDecobenchCraft> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "decobench_craft")
    );

    public static final StreamCodec<ByteBuf, CDecobenchCraft> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, CDecobenchCraft::craft,
            CDecobenchCraft::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final CDecobenchCraft payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // This is printed before any check, so every received packet is logged, even one that
            // is then ignored.
            System.out.println("SERVER: Received craft packet with value: " + payload.craft);

            if (player == null) {
                System.out.println("SERVER: Player is null!");
                return;
            }

            AbstractContainerMenu screenHandler = player.containerMenu;
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) {
                // Prints the runtime class of whatever menu is open, which shows what screen the
                // player had when the packet arrived.
                System.out.println("SERVER: Wrong screen handler type: " + screenHandler.getClass());
                return;
            }

            System.out.println("SERVER: Calling craft(" + payload.craft + ") on screen handler");
            decobench.craft(payload.craft);
        });
    }
}
