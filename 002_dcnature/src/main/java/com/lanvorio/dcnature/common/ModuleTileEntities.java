/*
 * Builds and registers one block entity type for each of six block groups listed in ModuleBlocks,
 * storing each registered type in a public static field. Each builder is given a factory and then
 * every block from its matching ModuleBlocks collection, so initialize() must run after those
 * collections are filled. The factories read the static fields only when a block entity is
 * created, not when the lambda is made, so the fields must be assigned before any such block
 * entity exists.
 */
package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.common.blocks.DecoStorageBlock;
import com.lanvorio.dcnature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.dcnature.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.dcnature.common.tileentities.DecobenchTileEntity;
import com.lanvorio.dcnature.common.tileentities.DecocraftTileEntity;
import com.lanvorio.dcnature.common.tileentities.DecomposerTileEntity;
import com.lanvorio.dcnature.common.tileentities.RecordPlayerTileEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModuleTileEntities {
    /**
     * Each field stays null until initialize() assigns it from the registration call.
     */
    public static class_2591<DecocraftTileEntity> DECOCRAFT;
    public static class_2591<AnimatedTileEntity> ANIMATED_TE;
    public static class_2591<RecordPlayerTileEntity> JUKEBOX_TE;
    public static class_2591<DecoStorageTileEntity> DECO_STORAGE;
    public static class_2591<DecobenchTileEntity> DECOBENCH;
    public static class_2591<DecomposerTileEntity> DECOMPOSER;

    /**
     * Registers the types in a fixed order, one after another, each with its own id under the
     * "decocraft_nature" namespace.
     */
    public static void initialize() {
        // DECOCRAFT tile entities
        FabricBlockEntityTypeBuilder<DecocraftTileEntity> decocraftBuilder = FabricBlockEntityTypeBuilder.create(
            (pos, state) -> new DecocraftTileEntity(DECOCRAFT, pos, state)
        );
        // Only blocks present in this collection at this moment are bound to the type; blocks
        // added later are not.
        for (var block : ModuleBlocks.SCRIPT_FLIPBOOK_TE_NEEDED) {
            decocraftBuilder.addBlock(block);
        }
        // The registered id "decocraft_nature:decocraft_nature" identifies the type; the field
        // name plays no part in it.
        DECOCRAFT = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("decocraft_nature", "decocraft_nature"),
            decocraftBuilder.build()
        );

        // ANIMATED tile entities
        FabricBlockEntityTypeBuilder<AnimatedTileEntity> animatedBuilder = FabricBlockEntityTypeBuilder.create(
            (pos, state) -> new AnimatedTileEntity(ANIMATED_TE, pos, state)
        );
        for (var block : ModuleBlocks.ANIMATED_TE_NEEDED) {
            animatedBuilder.addBlock(block);
        }
        ANIMATED_TE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("decocraft_nature", "animated"),
            animatedBuilder.build()
        );

        // JUKEBOX tile entities
        FabricBlockEntityTypeBuilder<RecordPlayerTileEntity> jukeboxBuilder = FabricBlockEntityTypeBuilder.create(
            (pos, state) -> new RecordPlayerTileEntity(JUKEBOX_TE, pos, state)
        );
        for (var block : ModuleBlocks.JUKEBOX_TE_NEEDED) {
            jukeboxBuilder.addBlock(block);
        }
        JUKEBOX_TE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("decocraft_nature", "jukebox"),
            jukeboxBuilder.build()
        );

        // DECO_STORAGE tile entities; size comes from the block's script, else 3x7
        FabricBlockEntityTypeBuilder<DecoStorageTileEntity> storageBuilder = FabricBlockEntityTypeBuilder.create(
            (pos, state) -> {
                // Blocks of another class bound to this type skip the script lookup and get the
                // default.
                if (state.method_26204() instanceof DecoStorageBlock) {
                    DecoStorageBlock block = (DecoStorageBlock) state.method_26204();
                    // Every link is checked for null, and only a pair is accepted; storage {5, 9}
                    // yields 5 and 9, while a null or three-element array falls back.
                    if (block.meta != null && block.meta.script != null &&
                        block.meta.script.on_use != null && block.meta.script.on_use.storage != null &&
                        block.meta.script.on_use.storage.length == 2) {
                        // The two values are passed through unchecked, so zero or negative entries
                        // reach the constructor as they are.
                        return new DecoStorageTileEntity(
                            DECO_STORAGE, pos, state,
                            block.meta.script.on_use.storage[0],
                            block.meta.script.on_use.storage[1]
                        );
                    }
                }
                // Default dimensions used whenever the script does not give exactly two storage
                // values.
                return new DecoStorageTileEntity(DECO_STORAGE, pos, state, 3, 7);
            }
        );
        for (var block : ModuleBlocks.STORAGE_TE_NEEDED) {
            storageBuilder.addBlock(block);
        }
        DECO_STORAGE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("decocraft_nature", "deco_storage"),
            storageBuilder.build()
        );

        // DECOBENCH tile entities
        FabricBlockEntityTypeBuilder<DecobenchTileEntity> decobenchBuilder = FabricBlockEntityTypeBuilder.create(
            (pos, state) -> new DecobenchTileEntity(pos, state)
        );
        // The factory passes no type to this constructor, unlike the other factories in this
        // method.
        for (var block : ModuleBlocks.DECOBENCH_TE_NEEDED) {
            decobenchBuilder.addBlock(block);
        }
        // The id "nature_bench" differs from the field name DECOBENCH.
        DECOBENCH = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("decocraft_nature", "nature_bench"),
            decobenchBuilder.build()
        );

        // DECOMPOSER tile entities
        FabricBlockEntityTypeBuilder<DecomposerTileEntity> decomposerBuilder = FabricBlockEntityTypeBuilder.create(
            DecomposerTileEntity::new
        );
        // The constructor reference matches the builder's (pos, state) factory shape, so no
        // registered type is passed in.
        for (var block : ModuleBlocks.DECOMPOSER_TE_NEEDED) {
            decomposerBuilder.addBlock(block);
        }
        // Registered last, under the id "sprouting_table".
        DECOMPOSER = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("decocraft_nature", "sprouting_table"),
            decomposerBuilder.build()
        );
    }
}
