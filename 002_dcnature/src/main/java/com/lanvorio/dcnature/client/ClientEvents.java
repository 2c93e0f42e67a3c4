/*
 * Wires client-side rendering through register: a seat entity renderer, block entity renderers for
 * the animated and jukebox tile entities when those types exist, two END_MAIN world render hooks
 * for underlays and placement previews, and a reload listener that empties the jukebox model
 * cache. It then walks ModuleBlocks.DECOBLOCKS twice. The first pass gives each deco block a
 * render layer from its type and metadata; the second forwards blocks that carry a BBModel to
 * registerBBModelForBlock. The class holds no state of its own.
 */
package com.lanvorio.dcnature.client;

import com.lanvorio.dcnature.client.render.AnimatedRenderer;
import com.lanvorio.dcnature.client.render.DecoPlacementRenderer;
import com.lanvorio.dcnature.client.render.JukeboxRenderer;
import com.lanvorio.dcnature.client.render.UnderlayWorldRenderer;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleEntities;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.dcnature.common.blocks.DecoBedBlock;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_11515;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_5616;
import net.minecraft.class_6344;

@Environment(EnvType.CLIENT)
public class ClientEvents
{
    /**
     * Nothing here guards against a second call, unlike ClientHandler.setup with its flag, so each
     * call repeats every registration below.
     */
    public static void register()
    {
        // Register entity renderers
        EntityRendererRegistry.register(ModuleEntities.SEAT, class_6344::new);
        
        // Register block entity renderers
        if (ModuleTileEntities.ANIMATED_TE != null)
        {
            // A null tile entity type skips its renderer instead of passing null to
            // class_5616.method_32144; the jukebox check below works the same way.
            class_5616.method_32144(ModuleTileEntities.ANIMATED_TE, AnimatedRenderer::new);
        }
        
        if (ModuleTileEntities.JUKEBOX_TE != null)
        {
            class_5616.method_32144(ModuleTileEntities.JUKEBOX_TE, JukeboxRenderer::new);
        }
        
        // Register underlay world renderer
        WorldRenderEvents.END_MAIN.register(UnderlayWorldRenderer::renderUnderlays);
        
        // Register placement preview renderer
        WorldRenderEvents.END_MAIN.register(DecoPlacementRenderer::renderPlacementPreview);
        
        // Register resource reload listener to clear the jukebox model cache
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
            new SimpleSynchronousResourceReloadListener() {
                @Override
                public class_2960 getFabricId() {
                    // The id decocraft_nature:cache_clearer names this listener when it is
                    // registered with ResourceManagerHelper.
                    return class_2960.method_60655("decocraft_nature", "cache_clearer");
                }
                
                @Override
                public void method_14491(class_3300 resourceManager) {
                    // On each reload of the class_3264.field_14188 resources, the listener only
                    // empties the JukeboxRenderer model cache.
                    JukeboxRenderer.clearModelCache();
                }
            }
        );
        
        // Register block render layers
        setupRenderLayers();
        
        // Register BBModels for rendering
        registerBBModels();
    }
    
    /**
     * Only DecocraftBlock, DecoBedBlock and DecoAnimatedBlock get a render layer; other registered
     * blocks keep the default.
     */
    private static void setupRenderLayers()
    {
        // Set render layers for decocraft blocks based on metadata
        for (Map.Entry<String, class_2248> entry : ModuleBlocks.DECOBLOCKS.entrySet())
        {
            // Branches are tested in order, so a block that is a DecocraftBlock takes this branch
            // even if it would also match a later type.
            if (entry.getValue() instanceof DecocraftBlock)
            {
                DecocraftBlock block = (DecocraftBlock) entry.getValue();
                // A non-animated DecocraftBlock picks its layer by meta.transparency: true gives
                // field_60926 and false gives field_60925. The "animated" type always gets
                // field_60926, and a null type counts as non-animated because Objects.equals
                // accepts null.
                if (!Objects.equals(block.meta.type, "animated"))
                {
                    class_11515 layer;
                    if (block.meta.transparency)
                    {
                        layer = class_11515.field_60926;
                    }
                    else
                    {
                        layer = class_11515.field_60925;
                    }
                    BlockRenderLayerMap.putBlock(block, layer);
                }
                else
                {
                    BlockRenderLayerMap.putBlock(block, class_11515.field_60926);
                }
            }
            else if (entry.getValue() instanceof DecoAnimatedBlock)
            {
                // DecoAnimatedBlock gets field_60926 with no metadata check, the same as an
                // animated DecocraftBlock.
                BlockRenderLayerMap.putBlock(entry.getValue(), class_11515.field_60926);
            }
            else if (entry.getValue() instanceof DecoBedBlock)
            {
                DecoBedBlock block = (DecoBedBlock) entry.getValue();
                // Beds always get field_60925, the same layer as an opaque DecocraftBlock,
                // regardless of their metadata.
                BlockRenderLayerMap.putBlock(block, class_11515.field_60925);
            }
        }
    }
    
    /**
     * Only DecocraftBlock and DecoBedBlock entries with a non-null model are forwarded; every
     * other block type, DecoAnimatedBlock included, is skipped in this pass.
     */
    private static void registerBBModels()
    {
        // Register BBModels of blocks that have a model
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
        // A meta.scale of zero is treated as unset and becomes 1.0; any other value, such as 0.5,
        // is kept as it is.
        float scale = (meta.scale != 0) ? meta.scale : 1.0f;
    }
}
