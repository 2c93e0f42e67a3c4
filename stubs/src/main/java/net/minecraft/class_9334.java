// Stand-in for Minecraft's DataComponentTypes (class_9334); the jukebox component holds the song id
package net.minecraft;

public class class_9334
{
    /**
     * Here the component holds the song id itself; in Minecraft it holds a
     * JukeboxPlayableComponent.
     */
    public static final class_9331<class_2960> field_52175 = new class_9331<>("minecraft:jukebox_playable");
}
