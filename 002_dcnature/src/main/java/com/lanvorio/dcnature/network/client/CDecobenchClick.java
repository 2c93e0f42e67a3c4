/*
 * Carries one item stack from client to server. The handler finds the block entity behind the
 * player's open DecobenchScreenHandler and records the stack there through setPendingCrafting.
 */
package com.lanvorio.dcnature.network.client;

import static com.lanvorio.dcnature.mods.Mods.MOD_ID;

import com.lanvorio.dcnature.common.containers.DecobenchScreenHandler;
import com.lanvorio.dcnature.common.tileentities.DecobenchTileEntity;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CDecobenchClick(class_1799 itemStack) implements class_8710 {
    /**
     * The id resolves to decocraft_nature:decobench_click through MOD_ID, and it must match on
     * both sides for the packet to be recognized.
     */
    public static final class_8710.class_9154<CDecobenchClick> TYPE = new class_8710.class_9154<>(class_2960.method_60655(MOD_ID, "decobench_click"));
    
    /**
     * Encoded with the stack codec field_48349 and rebuilt through the record constructor, so the
     * stack is the only data sent.
     */
    public static final class_9139<class_9129, CDecobenchClick> STREAM_CODEC = 
        class_9139.method_56434(
            class_1799.field_48349,
            CDecobenchClick::itemStack,
            CDecobenchClick::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void handle(CDecobenchClick payload, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_3222 player = context.player();
            if (player == null) return;
            
            class_1703 screenHandler = player.field_7512;
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) {
                return;
            }
            
            // The position comes from the screen handler's context, not from the packet. The stack
            // is stored only if that spot holds a DecobenchTileEntity; otherwise the click is
            // ignored without any error.
            decobench.getContext().method_17393((world, blockPos) -> {
                class_2586 blockEntity = world.method_8321(blockPos);
                if (blockEntity instanceof DecobenchTileEntity tileEntity) {
                    tileEntity.setPendingCrafting(payload.itemStack);
                }
            });
        });
    }
}
