/*
 * Client entry point. It registers the BBModel loading plugin, binds five custom particle types to
 * their provider constructors and registers the client packet handlers. It then calls
 * ClientHandler.setup and ClientEvents.register. Each stage logs through the shared Decocraft
 * logger, so a missing log line shows which stage did not finish.
 */
package com.lanvorio.dcnature;

import com.lanvorio.dcnature.client.ClientEvents;
import com.lanvorio.dcnature.client.ClientHandler;
import com.lanvorio.dcnature.client.network.ClientNetworkHandler;
import com.lanvorio.dcnature.client.particles.ParticleFallingLiquid;
import com.lanvorio.dcnature.client.particles.ParticleFlame;
import com.lanvorio.dcnature.client.particles.ParticleSmoke;
import com.lanvorio.dcnature.common.ModuleParticleTypes;
import com.lanvorio.dcnature.models.bbmodel.BBModelLoadingPlugin;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

@Environment(EnvType.CLIENT)
public class DecocraftClient implements ClientModInitializer
{
    @Override
    public void onInitializeClient()
    {
        Decocraft.LOGGER.info("Decocraft client mod initializing");
        
        // Register BBModel loading plugin
        Decocraft.LOGGER.info("Registering BBModel loading plugin...");
        BBModelLoadingPlugin.register();
        
        // Register particle providers
        Decocraft.LOGGER.info("Registering particle providers...");
        
        // Each registration maps one ModuleParticleTypes entry to a provider constructor
        // reference. Water uses the random falling-liquid factory, while smoke and flame each get
        // a normal and a small variant.
        ParticleFactoryRegistry.getInstance().register(
            ModuleParticleTypes.FALLING_WATER, 
            ParticleFallingLiquid.FactoryWaterRandom::new
        );
        
        ParticleFactoryRegistry.getInstance().register(
            ModuleParticleTypes.SMOKE_NORMAL,
            ParticleSmoke.ProviderNormal::new
        );
        
        ParticleFactoryRegistry.getInstance().register(
            ModuleParticleTypes.SMOKE_SMALL,
            ParticleSmoke.ProviderSmall::new
        );
        
        ParticleFactoryRegistry.getInstance().register(
            ModuleParticleTypes.FLAME_NORMAL,
            ParticleFlame.ProviderNormal::new
        );
        
        ParticleFactoryRegistry.getInstance().register(
            ModuleParticleTypes.FLAME_SMALL,
            ParticleFlame.ProviderSmall::new
        );
        
        Decocraft.LOGGER.info("Particle providers registered successfully");
        
        // Packet handlers are registered after the particle factories and before the screens,
        // renderers and event hooks that the next two calls set up.
        ClientNetworkHandler.registerClientPackets();
        
        // Client-side setup (renderers, screens, etc.)
        ClientHandler.setup();
        
        // Register other client event handlers
        ClientEvents.register();
        
        Decocraft.LOGGER.info("Decocraft client mod initialization complete");
    }
}
