/*
 * Registers client renderers: the seat entity gets a renderer that draws nothing, and the animated
 * block entity gets AnimatedRenderer when its registry holder exists.
 */
package com.lanvorio.decocraft_nature.client;

import com.lanvorio.decocraft_nature.client.render.AnimatedRenderer;
import com.lanvorio.decocraft_nature.common.ModuleEntities;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class ClientEvents {

    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                ModuleEntities.SEAT.get(),
                NoopRenderer::new
        );
        // ANIMATED_TE can be null, so its block entity renderer is registered only when the holder
        // is set.
        if (ModuleTileEntities.ANIMATED_TE != null) {
            event.registerBlockEntityRenderer(
                    ModuleTileEntities.ANIMATED_TE.get(),
                    AnimatedRenderer::new
            );
        }
    }
}
