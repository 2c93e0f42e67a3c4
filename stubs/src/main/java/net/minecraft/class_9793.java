// Stand-in for Minecraft's JukeboxSong (class_9793): the vanilla disc songs, found by a stack's jukebox component id
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class class_9793
{
    private static final Map<class_2960, class_6880<class_9793>> SONGS = new HashMap<>();

    static
    {
        Object[] table = {"13", 178, "cat", 185, "blocks", 345, "chirp", 185, "far", 174, "mall", 197, "mellohi", 96,
            "stal", 150, "strad", 188, "ward", 251, "11", 71, "wait", 238, "otherside", 195, "5", 178, "pigstep", 149,
            "relic", 218, "creator", 176, "creator_music_box", 73, "precipice", 299, "tears", 175, "lava_chicken", 134};
        for (int i = 0; i < table.length; i += 2)
        {
            class_3414 sound = class_3414.method_47908(class_2960.method_60656("music_disc." + table[i]));
            SONGS.put(class_2960.method_60656((String) table[i]), class_6880.method_40223(new class_9793(sound, (Integer) table[i + 1])));
        }
    }

    final class_3414 soundEvent;
    private final float lengthInSeconds;

    private class_9793(class_3414 soundEvent, float lengthInSeconds)
    {
        this.soundEvent = soundEvent;
        this.lengthInSeconds = lengthInSeconds;
    }

    public int method_60750() { return (int) Math.ceil(lengthInSeconds * 20.0F); }
    public boolean method_60751(long ticksSinceStart) { return ticksSinceStart >= method_60750() + 20L; }

    /**
     * The registries argument is ignored and only a fixed table of vanilla songs is searched,
     * unlike the game, which resolves the stack's song through the registries.
     */
    public static Optional<class_6880<class_9793>> method_60753(class_7225.class_7874 registries, class_1799 stack)
    {
        class_2960 id = stack.method_57824(class_9334.field_52175);
        return id == null ? Optional.empty() : Optional.ofNullable(SONGS.get(id));
    }

    public String toString() { return "JukeboxSong[" + soundEvent.comp_3319() + ", " + lengthInSeconds + "s]"; }
}
