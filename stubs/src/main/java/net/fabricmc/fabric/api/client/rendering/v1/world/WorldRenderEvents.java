// Stand-in for Fabric API's WorldRenderEvents
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class, listeners -> context -> {
        for (EndMain listener : listeners) listener.endMain(context);
    });

    private WorldRenderEvents() {}

    @FunctionalInterface
    public interface EndMain {
        void endMain(WorldRenderContext context);
    }
}
