/*
 * Tells the client that one underlay now exists at a block position, giving its model id, material
 * id and facing. The packet holds these four values as flat fields rather than as an UnderlayData,
 * and createPacket unpacks an UnderlayData into them. On receipt, the handler queues work that
 * passes the four values to the client packet handler's add method.
 */
package com.lanvorio.decocraft_nature.network.server;

import com.lanvorio.decocraft_nature.client.network.ClientPacketHandler;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for adding a single underlay
 */
public record SSyncUnderlayAdd(
        BlockPos pos,
        String modelId,
        String materialId,
        Direction facing
) implements CustomPacketPayload {
    public static final Type<SSyncUnderlayAdd> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "sync_underlay_add")
    );

    /**
     * Fields go on the wire in this order: position, model id, material id, facing. The two string
     * codecs are built inline from FriendlyByteBuf's writeUtf and readUtf, so each string is
     * length-prefixed UTF-8 and subject to that method's default length limit.
     */
    public static final StreamCodec<FriendlyByteBuf, SSyncUnderlayAdd> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SSyncUnderlayAdd::pos,
            StreamCodec.of((buf, str) -> buf.writeUtf(str), buf -> buf.readUtf()), SSyncUnderlayAdd::modelId,
            StreamCodec.of((buf, str) -> buf.writeUtf(str), buf -> buf.readUtf()), SSyncUnderlayAdd::materialId,
            Direction.STREAM_CODEC, SSyncUnderlayAdd::facing,
            SSyncUnderlayAdd::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Create a packet from UnderlayData
     */
    public static SSyncUnderlayAdd createPacket(BlockPos pos, UnderlayData data) {
        // Copies the three fields out of the UnderlayData, so the packet carries plain values
        // rather than the data object.
        return new SSyncUnderlayAdd(pos, data.getModelId(), data.getMaterialId(), data.getFacing());
    }

    public static void handle(final SSyncUnderlayAdd payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncUnderlayAdd(payload.pos, payload.modelId, payload.materialId, payload.facing);
        });
    }
}
