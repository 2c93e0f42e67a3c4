/*
 * Sends a search string from client to server, where it is handed to search on the sender's open
 * DecobenchScreenHandler.
 */
package com.lanvorio.dcnature.network.client;

import static com.lanvorio.dcnature.mods.Mods.MOD_ID;

import com.lanvorio.dcnature.common.containers.DecobenchScreenHandler;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1703;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CDecobenchSearch(String searchText) implements class_8710 {
    /**
     * The id is decocraft_nature:decobench_search, and it must differ from the other payload ids
     * so the registry can tell them apart.
     */
    public static final class_8710.class_9154<CDecobenchSearch> TYPE = new class_8710.class_9154<>(class_2960.method_60655(MOD_ID, "decobench_search"));
    
    /**
     * A single string field, encoded with field_48554 and rebuilt through the record constructor.
     */
    public static final class_9139<ByteBuf, CDecobenchSearch> STREAM_CODEC = 
        class_9139.method_56434(
            class_9135.field_48554,
            CDecobenchSearch::searchText,
            CDecobenchSearch::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void handle(CDecobenchSearch payload, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_3222 player = context.player();
            // The handler runs through the server's execute. It then drops the packet if there is
            // no player or if the open screen is not a decobench.
            if (player == null) return;
            
            class_1703 screenHandler = player.field_7512;
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) {
                return;
            }
            
            decobench.search(payload.searchText);
        });
    }
}
