/*
 * Checks that client start-up registered the mod's screens, block entity renderers, seat entity
 * renderer, particle factories and Blockbench model loading plugin. It then sends an underlay sync
 * packet to the player and checks that the client world stores the underlay and that rendering a
 * frame draws something. Both tests read state from Launcher, so they rely on the one start in
 * boot.
 */
package com.lanvorio.dcnature;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.client.render.AnimatedRenderer;
import com.lanvorio.dcnature.client.render.JukeboxRenderer;
import com.lanvorio.dcnature.common.ModuleEntities;
import com.lanvorio.dcnature.common.ModuleParticleTypes;
import com.lanvorio.dcnature.common.ModuleScreenHandlers;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;
import com.lanvorio.dcnature.models.bbmodel.BBModelLoadingPlugin;
import com.lanvorio.dcnature.network.DecocraftPacketHandler;
import com.lanvorio.dcnature.network.server.SSyncUnderlayAdd;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2400;
import net.minecraft.class_3929;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_827;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientStartTest
{
    @BeforeAll
    static void boot()
    {
        // Runs once before any test of the class.
        Launcher.start();
    }

    @Test
    void registersScreensRenderersParticlesAndModels()
    {
        assertNotNull(class_3929.method_17540(ModuleScreenHandlers.DECO_STORAGE));
        assertNotNull(class_3929.method_17540(ModuleScreenHandlers.DECOBENCH));
        assertNotNull(class_3929.method_17540(ModuleScreenHandlers.DECOMPOSER));
        // Builds a renderer for each registered block entity renderer factory, keyed by block
        // entity type, so each module type can be looked up.
        Map<?, class_827<?, ?>> renderers = class_5616.method_32146(new class_5614.class_5615());
        assertInstanceOf(AnimatedRenderer.class, renderers.get(ModuleTileEntities.ANIMATED_TE));
        // The jukebox type must get its own renderer class, not the plain animated one.
        assertInstanceOf(JukeboxRenderer.class, renderers.get(ModuleTileEntities.JUKEBOX_TE));
        assertNotNull(EntityRendererRegistry.get(ModuleEntities.SEAT));
        // Each of the five particle types needs a factory on the client's particle manager, or no
        // particle of that type can be spawned.
        for (class_2400 type : List.of(ModuleParticleTypes.FALLING_WATER, ModuleParticleTypes.SMOKE_NORMAL,
            ModuleParticleTypes.SMOKE_SMALL, ModuleParticleTypes.FLAME_NORMAL, ModuleParticleTypes.FLAME_SMALL))
            assertTrue(Launcher.client.field_1713.hasFactory(type));
        // At least one registered model loading plugin must be the Blockbench one.
        assertTrue(ModelLoadingPlugin.REGISTERED.stream().anyMatch(BBModelLoadingPlugin.class::isInstance));
    }

    @Test
    void underlaySentByTheServerReachesTheClientAndIsDrawn()
    {
        class_2338 pos = new class_2338(1, 1, 1);
        // The packet carries the position, a name, the material id and the facing.
        DecocraftPacketHandler.sendToPlayer(
            new SSyncUnderlayAdd(pos, "garden_piece", "pressed_flowers_frame", class_2350.field_11043), Launcher.player);
        // Reading the material id back from the client world's underlay manager shows the packet
        // arrived and was applied.
        assertEquals("pressed_flowers_frame",
            UnderlayManager.get(Launcher.clientWorld).getUnderlay(pos).getMaterialId());

        Launcher.client.field_1769.render(0f);
        // After one frame, the buffer source must have drawn at least one batch.
        assertFalse(Launcher.client.method_22940().method_23000().drawn.isEmpty());
    }
}
