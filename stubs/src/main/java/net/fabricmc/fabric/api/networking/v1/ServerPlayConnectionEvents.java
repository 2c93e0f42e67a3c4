// Stand-in for Fabric API's ServerPlayConnectionEvents
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * Only JOIN is here, so Fabric API's INIT and DISCONNECT have no counterpart.
 */
public final class ServerPlayConnectionEvents
{
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class, listeners -> (handler, sender, server) -> {
        for (Join listener : listeners)
            listener.onPlayReady(handler, sender, server);
    });

    @FunctionalInterface
    public interface Join
    {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }
}
