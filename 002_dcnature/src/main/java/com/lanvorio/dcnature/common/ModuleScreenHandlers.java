package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.containers.DecoStorageScreenHandler;
import com.lanvorio.dcnature.common.containers.DecobenchScreenHandler;
import com.lanvorio.dcnature.common.containers.DecomposerScreenHandler;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Screen handler module for Decocraft Nature.
 * Handles registration of screen handlers (cross-environment).
 */
public class ModuleScreenHandlers {

    // Use ExtendedScreenHandlerType for Fabric API screen handler factories
    public static class_3917<DecoStorageScreenHandler> DECO_STORAGE;
    /**
     * DECOBENCH and DECOMPOSER carry no extra opening data, unlike DECO_STORAGE.
     */
    public static class_3917<DecobenchScreenHandler> DECOBENCH;
    public static class_3917<DecomposerScreenHandler> DECOMPOSER;

    // Data attached to screen openings for storage blocks
    public record StorageData(int cols, int rows) {
        /**
         * Writes cols and then rows as ints; the decoder reads them in that same order, so the two
         * must stay in step.
         */
        public static final class_9139<class_9129, StorageData> STREAM_CODEC = 
            class_9139.method_56437(
                (buf, data) -> {
                    // The writer uses the mapped int method but the reader calls readInt; both use
                    // the same 4-byte int layout.
                    buf.method_53002(data.cols);
                    buf.method_53002(data.rows);
                },
                buf -> new StorageData(buf.readInt(), buf.readInt())
            );
    }

    /**
     * Initialize all screen handlers for the mod.
     * Called during Fabric mod initialization.
     */
    public static void initialize() {
        // Register the storage screen handler with Fabric's ExtendedScreenHandlerType
        DECO_STORAGE = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("decocraft_nature", "deco_storage"),
            new ExtendedScreenHandlerType<>(
                (syncId, inventory, data) -> new DecoStorageScreenHandler(syncId, inventory, data.cols(), data.rows()),
                StorageData.STREAM_CODEC
            )
        );
        
        // Register the workbench screen handler
        DECOBENCH = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("decocraft_nature", "decobench"),
            new class_3917<>(DecobenchScreenHandler::new, class_7701.field_40182)
        );
        
        // Register the composter screen handler
        DECOMPOSER = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("decocraft_nature", "decomposer"),
            new class_3917<>(DecomposerScreenHandler::new, class_7701.field_40182)
        );
        
        // All three ids are registered on both sides, so client and server must run this with
        // matching ids.
        Decocraft.LOGGER.info("ModuleScreenHandlers initialized");
    }
}
