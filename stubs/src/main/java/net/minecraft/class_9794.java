// Stand-in for Minecraft's JukeboxManager (class_9794): which song plays at a position and for how long
package net.minecraft;

public final class class_9794
{
    private final class_9795 changeNotifier;
    private final class_2338 pos;
    private class_6880<class_9793> song;
    private long ticksSinceSongStarted;

    public class_9794(class_9795 changeNotifier, class_2338 pos)
    {
        this.changeNotifier = changeNotifier;
        this.pos = pos;
    }

    public boolean method_60754() { return song != null; }
    public class_9793 method_60759() { return song == null ? null : song.comp_349(); }
    public long method_60761() { return ticksSinceSongStarted; }

    public void method_60758(class_6880<class_9793> song, long ticksPlaying)
    {
        if (!song.comp_349().method_60751(ticksPlaying))
        {
            this.song = song;
            this.ticksSinceSongStarted = ticksPlaying;
        }
    }

    /** Starts the song from the beginning; the world hears the disc's sound at the position. */
    public void method_60757(class_1936 world, class_6880<class_9793> song)
    {
        this.song = song;
        this.ticksSinceSongStarted = 0L;
        // Plays the sound directly; the game instead syncs a jukebox-start world event and emits a
        // game event.
        world.method_8396(null, pos, song.comp_349().soundEvent, class_3419.field_15247, 4.0F, 1.0F);
        changeNotifier.notifyChange();
    }

    public void method_60755(class_1936 world, class_2680 state)
    {
        if (song != null)
        {
            // Unlike the game, sends no stop world event or game event.
            song = null;
            ticksSinceSongStarted = 0L;
            changeNotifier.notifyChange();
        }
    }

    public void method_60760(class_1936 world, class_2680 state)
    {
        if (song == null)
            return;
        if (song.comp_349().method_60751(ticksSinceSongStarted))
            method_60755(world, state);
        else
            ticksSinceSongStarted++;
    }

    @FunctionalInterface
    public interface class_9795
    {
        void notifyChange();
    }
}
