/*
 * Checks the animated and record-playing deco blocks through the helpers of DecoBlockJobsTest:
 * place() sets a jukebox and puts the deco item on it, player() spawns a player to its south, and
 * click() right-clicks with a given stack. The flytrap tests read the animation name, keyframes,
 * sounds and client particles after uses and ticks. The gramophone tests insert, eject and drop a
 * disc, and call the parrot mixin's redirect directly by reflection. Each test uses its own x
 * position in the shared world, so earlier placements do not collide.
 */
package com.lanvorio.dcnature.common.blocks;

import static com.lanvorio.dcnature.common.blocks.DecoBlockJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.ModuleParticleTypes;
import com.lanvorio.dcnature.common.ModuleSounds;
import com.lanvorio.dcnature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.dcnature.common.tileentities.RecordPlayerTileEntity;
import com.lanvorio.dcnature.mixin.ParrotMixin;
import com.lanvorio.dcnature.models.bbmodel.BBModelParts;
import java.lang.reflect.Method;
import java.util.UUID;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DecoAnimatedJukeboxTest
{
    /**
     * Key of one bone in the flytrap's keyframe map, compared by its three channels below.
     */
    private static final UUID DISC_BONE = UUID.fromString("a0000000-0000-4000-8000-000000000012");

    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    /**
     * Counts every DOORBELL sound recorded at pos since the world started. Callers must therefore
     * use a position no earlier test made sound at.
     */
    private static long doorbells(class_1937 world, class_2338 pos)
    {
        return world.sounds.stream().filter(s -> s.pos().equals(pos) && s.sound() == ModuleSounds.DOORBELL).count();
    }

    @Test
    void flytrapPlaysItsAnimationsAndSnapsOnUse()
    {
        class_2338 pos = place("venus_flytrap", new class_2338(170, 63, 100));
        AnimatedTileEntity trap = (AnimatedTileEntity) Launcher.world.method_8321(pos);
        assertEquals("idle", trap.getAnimationName());
        class_3222 p = player(170.5, 64, 103.5, 180f);
        assertEquals(class_1269.field_21466, click(p, pos, class_2350.field_11035, class_1799.field_8037));
        assertEquals("snap", trap.getAnimationName());
        // The single use produces two doorbells: one from the use itself and one from the start of
        // the snap animation.
        assertEquals(2, doorbells(Launcher.world, pos), "on_use sound, then animation_start sound");
        // Advancing the timer by 0.125 puts the bone at a -30 rotation on its first axis, with
        // position zero and scale one.
        trap.addTimer(0.125f);
        var bone = trap.getKeyframes().get(DISC_BONE);
        assertArrayEquals(new float[] {-30, 0, 0}, bone.get(BBModelParts.Channel.ROTATION), 1e-4f);
        assertArrayEquals(new float[] {0, 0, 0}, bone.get(BBModelParts.Channel.POSITION));
        assertArrayEquals(new float[] {1, 1, 1}, bone.get(BBModelParts.Channel.SCALE));
        // Clicking again steps on: snap -> idle
        click(p, pos, class_2350.field_11035, class_1799.field_8037);
        assertEquals("idle", trap.getAnimationName());
    }

    @Test
    void onTheClientTheFlytrapTicksItsAnimationEndAndSpawnsParticlesAtItsLocator() throws InterruptedException
    {
        // Placed and snapped on the server; the tick carries both to the client
        class_2338 pos = place("venus_flytrap", new class_2338(172, 63, 100));
        click(player(172.5, 64, 103.5, 180f), pos, class_2350.field_11035, class_1799.field_8037);
        Launcher.tick();
        AnimatedTileEntity trap = (AnimatedTileEntity) Launcher.clientWorld.method_8321(pos);
        assertEquals("snap", trap.getAnimationName());
        // Real time must pass before the client runs method_1574, so that the snap animation's end
        // is reached and the flytrap steps back to idle.
        Thread.sleep(600);
        Launcher.client.method_1574();
        assertEquals("idle", trap.getAnimationName(), "animation_end: snap -> idle");
        // The particle sits at the block centre in x and z (172.5, 100.5) and 0.625 above the
        // block's base at y 64, with an upward velocity of 0.01.
        assertTrue(Launcher.clientWorld.particles.stream().anyMatch(a -> a.parameters() == ModuleParticleTypes.FLAME_SMALL
            && a.x() == 172.5 && a.y() == 64.625 && a.z() == 100.5 && Math.abs(a.velocityY() - 0.01) < 1e-6));

        // An animation no transition starts from falls back to the first transition
        trap.setAnimationName("playing");
        trap.cycleAnimation();
        assertEquals("snap", trap.getAnimationName());
    }

    @Test
    void gramophonePlaysAndEjectsADisc()
    {
        class_1937 world = Launcher.world;
        class_2338 pos = place("garden_gramophone", new class_2338(180, 63, 100));
        RecordPlayerTileEntity player = (RecordPlayerTileEntity) world.method_8321(pos);
        class_3222 p = player(180.5, 64, 103.5, 180f);
        class_1799 disc = new class_1799(class_1802.field_8144);
        int sounds = world.sounds.size();
        // Inserting the disc empties the held stack and sets the field_12544 state property. It
        // also switches the animation and the disc texture and starts the song player.
        assertEquals(class_1269.field_5812, click(p, pos, class_2350.field_11035, disc));
        assertTrue(disc.method_7960());
        assertTrue(world.method_8320(pos).method_11654(class_2741.field_12544));
        assertEquals("playing", player.getAnimationName());
        assertEquals("disc_13", player.getDiscTextureName());
        assertTrue(player.getSongPlayer().method_60754());
        // Two world ticks after the click still record the song exactly once among the sounds
        // added since the marker taken before insertion.
        world.method_18471();
        world.method_18471();
        assertEquals(1, world.sounds.subList(sounds, world.sounds.size()).stream()
            .filter(s -> s.sound().comp_3319().method_12832().equals("music_disc.13")).count(), "the song starts once");

        // An empty-hand click ejects the disc, clears the property, stops the song and returns to
        // idle.
        assertEquals(class_1269.field_5812, click(p, pos, class_2350.field_11035, class_1799.field_8037));
        assertFalse(world.method_8320(pos).method_11654(class_2741.field_12544));
        assertFalse(player.getSongPlayer().method_60754());
        assertEquals("idle", player.getAnimationName());
        assertTrue(ejected(world, pos));

        // Writing slot 0 directly, without a click, still updates the texture name. ejectDisc then
        // hands that disc back.
        player.method_5447(0, new class_1799(class_1802.field_8144)); // as a hopper puts a disc in
        assertEquals("disc_13", player.getDiscTextureName());
        assertSame(class_1802.field_8144, player.ejectDisc().method_7909());
    }

    /**
     * Looks for a live, non-removed item entity holding the disc whose block position is
     * pos.method_10084(). That is the same one-block-up offset place() uses from ground to the
     * placed block.
     */
    private static boolean ejected(class_1937 world, class_2338 pos)
    {
        return world.entities.stream().anyMatch(e -> e instanceof class_1542 item && !item.method_31481()
            && item.method_6983().method_7909() == class_1802.field_8144 && item.method_24515().equals(pos.method_10084()));
    }

    @Test
    void breakingTheGramophoneDropsTheDiscAndParrotsDanceWhileItHoldsOne() throws Exception
    {
        class_1937 world = Launcher.world;
        class_2338 pos = place("garden_gramophone", new class_2338(184, 63, 100));
        RecordPlayerTileEntity player = (RecordPlayerTileEntity) world.method_8321(pos);
        class_3222 p = player(184.5, 64, 103.5, 180f);
        class_1799 notADisc = stack("clovers_1");
        // A non-disc stack keeps its count of 1 and leaves the property unset.
        click(p, pos, class_2350.field_11035, notADisc);
        assertEquals(1, notADisc.method_7947());
        assertFalse(world.method_8320(pos).method_11654(class_2741.field_12544));

        click(p, pos, class_2350.field_11035, new class_1799(class_1802.field_8144));
        class_2680 playing = world.method_8320(pos);
        Method redirect = ParrotMixin.class.getDeclaredMethod("redirectJukeboxCheck", class_2680.class, class_2248.class);
        redirect.setAccessible(true);
        // The empty anonymous subclass is only a receiver for invoking the redirect by reflection.
        ParrotMixin parrot = new ParrotMixin() { };
        // The redirect answers true for a playing gramophone or a plain jukebox when the checked
        // block is the jukebox. It answers false once the property is cleared, for clovers, and
        // when the checked block is a different one.
        assertEquals(true, redirect.invoke(parrot, playing, class_2246.field_10223));
        assertEquals(false, redirect.invoke(parrot, playing.method_11657(class_2741.field_12544, false), class_2246.field_10223));
        assertEquals(true, redirect.invoke(parrot, class_2246.field_10223.method_9564(), class_2246.field_10223));
        assertEquals(false, redirect.invoke(parrot, block("clovers_1").method_9564(), class_2246.field_10223));
        assertEquals(false, redirect.invoke(parrot, playing, class_2246.field_10382));

        // Breaking through the player's interaction manager leaves air, stops the song and drops
        // the disc one block up.
        assertTrue(p.field_13974.method_14266(pos));
        assertTrue(world.method_8320(pos).method_26215());
        assertFalse(player.getSongPlayer().method_60754());
        assertTrue(ejected(world, pos));
    }
}
