// Stand-in for Minecraft's MinecraftServer: holds the worlds and runs tasks handed to it
package net.minecraft.server;

import net.minecraft.class_3218;

import java.util.ArrayList;
import java.util.List;

public class MinecraftServer
{
    private final List<class_3218> worlds = new ArrayList<>();

    // Stand-in only: the host adds its worlds; the first one is the overworld.
    public void addWorld(class_3218 world) { worlds.add(world); }

    public class_3218 method_30002() { return worlds.get(0); }

    // The stand-in has one thread, so a task runs at once.
    public void execute(Runnable task) { task.run(); }
}
