// Stand-in for Fabric API's ServerPlayerEvents
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

/**
 * Only AFTER_RESPAWN is here, so Fabric API's COPY_FROM has no counterpart.
 */
public final class ServerPlayerEvents
{
    public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class, listeners -> (oldPlayer, newPlayer, alive) -> {
        for (AfterRespawn listener : listeners)
            listener.afterRespawn(oldPlayer, newPlayer, alive);
    });

    public interface AfterRespawn
    {
        void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
    }
}
