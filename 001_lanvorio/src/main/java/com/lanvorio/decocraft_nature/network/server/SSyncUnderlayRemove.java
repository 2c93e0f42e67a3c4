/*
 * Tells the client to drop the underlay at one block position. The codec writes only the position,
 * and the handler queues work that passes it to the client packet handler's removal method.
 */
package com.lanvorio.decocraft_nature.network.server;

import com.lanvorio.decocraft_nature.client.network.ClientPacketHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for removing a single underlay
 */
public record SSyncUnderlayRemove(BlockPos pos) implements CustomPacketPayload {
    public static final Type<SSyncUnderlayRemove> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "sync_underlay_remove")
    );

    /**
     * With a single field, the composite reads and writes just the block position and rebuilds the
     * record from it.
     */
    public static final StreamCodec<FriendlyByteBuf, SSyncUnderlayRemove> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SSyncUnderlayRemove::pos,
            SSyncUnderlayRemove::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Create a removal sync packet
     */
    public static SSyncUnderlayRemove createPacket(BlockPos pos) {
        // Equivalent to the canonical constructor. It keeps the same createPacket entry point as
        // the other underlay packets.
        return new SSyncUnderlayRemove(pos);
    }

    public static void handle(final SSyncUnderlayRemove payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncUnderlayRemove(payload.pos);
        });
    }
}
