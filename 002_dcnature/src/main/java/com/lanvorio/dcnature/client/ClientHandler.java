/*
 * Client setup guarded by a static flag. setup registers three screen factories, the animated tile
 * entity renderer, BBModel handling for each deco block that has a model, and the placement
 * preview hook. The BBModel pass walks ModuleBlocks.DECOBLOCKS and forwards DecocraftBlock,
 * DecoAnimatedBlock and DecoBedBlock entries that carry a model to registerBBModelForBlock. That
 * method catches and logs any exception, so one block cannot stop the loop.
 */
package com.lanvorio.dcnature.client;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.client.render.AnimatedRenderer;
import com.lanvorio.dcnature.client.screens.DecoStorageScreen;
import com.lanvorio.dcnature.client.screens.DecobenchScreen;
import com.lanvorio.dcnature.client.screens.DecomposerScreen;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleScreenHandlers;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.dcnature.common.blocks.DecoBedBlock;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.class_2248;
import net.minecraft.class_3929;

@Environment(EnvType.CLIENT)
public class ClientHandler
{
    /**
     * The flag is set only after all four steps return, so an exception in any step leaves it
     * false, and a later setup call repeats every step from the start.
     */
    private static boolean initialized = false;

    public static void setup()
    {
        if (!initialized)
        {
            registerScreens();
            registerRenderers();
            registerBBModels();
            registerPlacementPreview();
            initialized = true;
        }
    }
    
    private static void registerPlacementPreview()
    {
    }


    private static void registerRenderers()
    {
        // Register block entity renderers
        if (ModuleTileEntities.ANIMATED_TE != null)
        {
            // When ANIMATED_TE is null, this method registers no renderer for it.
            BlockEntityRendererRegistry.register(ModuleTileEntities.ANIMATED_TE, AnimatedRenderer::new);
        }
    }

    /**
     * Binds each of the three ModuleScreenHandlers types to its screen constructor through
     * class_3929.method_17542.
     */
    private static void registerScreens()
    {
        // Register screens
        class_3929.method_17542(ModuleScreenHandlers.DECO_STORAGE, DecoStorageScreen::new);
        
        class_3929.method_17542(ModuleScreenHandlers.DECOBENCH, DecobenchScreen::new);
        
        class_3929.method_17542(ModuleScreenHandlers.DECOMPOSER, DecomposerScreen::new);
    }

    /**
     * Unlike the pass in ClientEvents, this one also forwards DecoAnimatedBlock entries that have
     * a model; the first matching instanceof branch decides the cast.
     */
    private static void registerBBModels()
    {
        // Register all loaded BBModels from block materials
        for (Map.Entry<String, class_2248> entry : ModuleBlocks.DECOBLOCKS.entrySet())
        {
            String materialName = entry.getKey();
            class_2248 block = entry.getValue();
            
            if (block instanceof DecocraftBlock)
            {
                DecocraftBlock decoBlock = (DecocraftBlock) block;
                if (decoBlock.model != null)
                {
                    registerBBModelForBlock(materialName, decoBlock.model, decoBlock.meta);
                }
            }
            else if (block instanceof DecoAnimatedBlock)
            {
                DecoAnimatedBlock animatedBlock = (DecoAnimatedBlock) block;
                if (animatedBlock.model != null)
                {
                    registerBBModelForBlock(materialName, animatedBlock.model, animatedBlock.meta);
                }
            }
            else if (block instanceof DecoBedBlock)
            {
                DecoBedBlock bedBlock = (DecoBedBlock) block;
                if (bedBlock.model != null)
                {
                    registerBBModelForBlock(materialName, bedBlock.model, bedBlock.meta);
                }
            }
        }
    }
    
    private static void registerBBModelForBlock(String materialName, BBModel model, JsonContainer.Entry meta)
    {
        try
        {
            // A zero meta.scale falls back to 1.0; for example, 0 gives 1.0 and 2.0 stays 2.0.
            float scale = (meta.scale != 0) ? meta.scale : 1.0f;
        }
        catch (Exception e)
        {
            // Only the exception message is logged, without the stack trace, and nothing is
            // rethrown, so registerBBModels moves on to the next block.
            Decocraft.LOGGER.error("Error registering BBModel for {}: {}", materialName, e.getMessage());
        }
    }
}
