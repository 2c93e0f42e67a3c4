/*
 * Client-side setup: the menu-screen event maps each of three menu types to its screen factory,
 * and a one-time setup pass walks the deco block map, handing each recognised block's model and
 * metadata to a per-block step. A static flag makes setup run its steps at most once.
 */
package com.lanvorio.decocraft_nature.client;

import com.lanvorio.decocraft_nature.Decocraft;
import com.lanvorio.decocraft_nature.client.screens.DecoStorageScreen;
import com.lanvorio.decocraft_nature.client.screens.DecobenchScreen;
import com.lanvorio.decocraft_nature.client.screens.DecomposerScreen;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.ModuleScreenHandlers;
import com.lanvorio.decocraft_nature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoBedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecocraftBlock;
import com.lanvorio.decocraft_nature.common.containers.DecoStorageScreenHandler;
import com.lanvorio.decocraft_nature.common.containers.DecobenchScreenHandler;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class ClientHandler {
    /**
     * Plain static flag with no synchronization; it is shared by every call to setup.
     */
    private static boolean initialized = false;

    public static void setup() {
        if (!initialized) {
            registerScreens();
            registerBBModels();
            registerPlacementPreview();
            // Set only after all three steps return, so if one throws, the flag stays false and a
            // later call runs every step again.
            initialized = true;
        }
    }

    /**
     * The first two factories cast the generic menu to its concrete handler type because those
     * screen constructors need it; the decomposer screen's constructor reference fits the factory
     * shape directly.
     */
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(
                ModuleScreenHandlers.DECO_STORAGE.get(),
                (menu, inv, title) -> new DecoStorageScreen((DecoStorageScreenHandler) menu, inv, title)
        );
        event.register(
                ModuleScreenHandlers.DECOBENCH.get(),
                (menu, inv, title) -> new DecobenchScreen((DecobenchScreenHandler) menu, inv, title)
        );
        event.register(
                ModuleScreenHandlers.DECOMPOSER.get(),
                DecomposerScreen::new
        );
    }

    private static void registerPlacementPreview() {
    }

    private static void registerScreens() {
    }

    /**
     * Only three block classes are recognised; any other block in the map, and recognised ones
     * with a null model, are skipped. The map key travels on as the name used in log messages.
     */
    private static void registerBBModels() {
        for (Map.Entry<String, Block> entry : ModuleBlocks.DECOBLOCKS.entrySet()) {
            String materialName = entry.getKey();
            Block block = entry.getValue();

            if (block instanceof DecocraftBlock decoBlock) {
                if (decoBlock.model != null) {
                    registerBBModelForBlock(materialName, decoBlock.model, decoBlock.meta);
                }
            } else if (block instanceof DecoAnimatedBlock animatedBlock) {
                if (animatedBlock.model != null) {
                    registerBBModelForBlock(materialName, animatedBlock.model, animatedBlock.meta);
                }
            } else if (block instanceof DecoBedBlock bedBlock) {
                if (bedBlock.model != null) {
                    registerBBModelForBlock(materialName, bedBlock.model, bedBlock.meta);
                }
            }
        }
    }

    private static void registerBBModelForBlock(String materialName, BBModel model, JsonContainer.Entry meta) {
        try {
            // A scale of exactly 0 counts as unset and becomes 1.0, so 0.5 stays 0.5 while 0 gives
            // 1.0; a null meta throws here and is logged, not rethrown.
            float scale = (meta.scale != 0f) ? meta.scale : 1.0f;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            Decocraft.LOGGER.error("Error registering BBModel for {}: {}", materialName, e.getMessage());
        }
    }
}
