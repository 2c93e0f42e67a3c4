/*
 * Carries an item stack from client to server, where it is stored as the pending craft on the
 * decobench block entity behind the player's open menu. The codec uses the item stack stream
 * codec, which needs registry access, so the buffer type is RegistryFriendlyByteBuf. The handler
 * queues its work and then checks three things in order: that a player exists, that the open menu
 * is a decobench menu, and that the block entity at the menu's position is a decobench tile
 * entity. If any check fails, nothing happens.
 */
package com.lanvorio.decocraft_nature.network.client;

import com.lanvorio.decocraft_nature.common.containers.DecobenchScreenHandler;
import com.lanvorio.decocraft_nature.common.tileentities.DecobenchTileEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CDecobenchClick(ItemStack itemStack) implements CustomPacketPayload {
    /**
     * Payload id decocraft_nature:decobench_click, returned by type() so the network layer can
     * match this payload to its codec and handler.
     */
    public static final CustomPacketPayload.Type<CDecobenchClick> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("decocraft_nature", "decobench_click")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, CDecobenchClick> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, CDecobenchClick::itemStack,
            CDecobenchClick::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final CDecobenchClick payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            AbstractContainerMenu screenHandler = player.containerMenu;
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) return;

            // The world and block position come from the server-side menu's context, not from the
            // packet, and the block entity is looked up there.
            decobench.getContext().execute((world, blockPos) -> {
                BlockEntity blockEntity = world.getBlockEntity(blockPos);
                if (blockEntity instanceof DecobenchTileEntity tileEntity) {
                    tileEntity.setPendingCrafting(payload.itemStack);
                }
            });
        });
    }
}
