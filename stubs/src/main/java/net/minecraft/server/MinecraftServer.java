// Stand-in for Minecraft's MinecraftServer: holds the worlds and runs tasks handed to it
package net.minecraft.server;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import java.util.ArrayList;
import java.util.List;

public class MinecraftServer
{
    private final List<class_3218> worlds = new ArrayList<>();

    // Stand-in only: the host adds its worlds; the first one is the overworld.
    public void addWorld(class_3218 world) { worlds.add(world); }

    public class_3218 method_30002() { return worlds.get(0); }

    // Stand-in only, as PlayerManager.respawnPlayer: the player comes back as a new entity with the
    // same UUID at the world spawn (the origin here), then Fabric's AFTER_RESPAWN runs.
    public class_3222 respawnPlayer(class_3222 player, boolean alive)
    {
        player.method_31472();
        // Only the UUID carries over; Minecraft copies the old player's data too.
        class_3222 fresh = new class_3222(player.method_51469());
        fresh.method_5826(player.method_5667());
        fresh.method_51469().method_8649(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, fresh, alive);
        return fresh;
    }

    // The stand-in has one thread, so a task runs at once.
    public void execute(Runnable task) { task.run(); }
}
