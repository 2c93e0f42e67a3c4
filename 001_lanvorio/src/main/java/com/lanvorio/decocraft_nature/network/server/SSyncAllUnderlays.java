/*
 * Sends a whole map of underlays, keyed by block position, from server to client. The client
 * handler passes the decoded map to the client packet handler's bulk sync method. The codec is
 * written by hand: an int count, then for each entry the position, model id, material id and
 * facing. Decoding rebuilds a HashMap by reading the same fields in the same order, so a change to
 * either side must be made to the other as well.
 */
package com.lanvorio.decocraft_nature.network.server;

import com.lanvorio.decocraft_nature.client.network.ClientPacketHandler;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for syncing a set of underlays to a player
 */
public record SSyncAllUnderlays(Map<BlockPos, UnderlayData> underlays) implements CustomPacketPayload {
    public static final Type<SSyncAllUnderlays> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "sync_all_underlays")
    );

    public static final StreamCodec<FriendlyByteBuf, SSyncAllUnderlays> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, SSyncAllUnderlays payload) {
            // The count goes first so decode knows how many entries follow. An empty map writes
            // just 0 and decodes to an empty map.
            buf.writeInt(payload.underlays.size());
            for (Map.Entry<BlockPos, UnderlayData> entry : payload.underlays.entrySet()) {
                BlockPos pos = entry.getKey();
                UnderlayData data = entry.getValue();
                buf.writeBlockPos(pos);
                buf.writeUtf(data.getModelId());
                buf.writeUtf(data.getMaterialId());
                // Facing is written by enum ordinal, so decode gets back the same Direction only
                // while both sides share the enum.
                buf.writeEnum(data.getFacing());
            }
        }

        @Override
        public SSyncAllUnderlays decode(FriendlyByteBuf buf) {
            int count = buf.readInt();
            Map<BlockPos, UnderlayData> underlays = new HashMap<>();

            for (int i = 0; i < count; i++) {
                BlockPos pos = buf.readBlockPos();
                String modelId = buf.readUtf();
                String materialId = buf.readUtf();
                Direction facing = buf.readEnum(Direction.class);
                // Positions are unique keys on the sending side, so each put adds a new entry. If
                // a position were repeated in the stream, only its last entry would be kept.
                underlays.put(pos, new UnderlayData(modelId, materialId, facing));
            }

            return new SSyncAllUnderlays(underlays);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Create a sync packet from the given underlay map
     */
    public static SSyncAllUnderlays createPacket(Map<BlockPos, UnderlayData> underlays) {
        // The record keeps the given map itself, not a copy.
        return new SSyncAllUnderlays(underlays);
    }

    public static void handle(final SSyncAllUnderlays payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncAllUnderlays(payload.underlays);
        });
    }
}
