/*
 * Checks how deco blocks seat and bed a player on the shared Launcher world. Each test places a
 * block with place, makes a player with player and right-clicks the block with click, all three
 * taken from DecoBlockJobsTest. The seat tests follow a DecoSeatEntity from mounting through
 * dismounting, check where the player is set down, and check that the seat removes itself. The
 * hammock tests follow sleeping, waking and where respawnPlayer puts the player. Each test works
 * in its own x column (150, 154, 160, 164), which keeps the blocks of different tests apart.
 * Because the world is shared, the hammock test puts method_29199 back to 1000 in a finally block.
 */
package com.lanvorio.dcnature.common.blocks;

import static com.lanvorio.dcnature.common.blocks.DecoBlockJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.entities.DecoSeatEntity;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DecoSeatBedTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    @Test
    void sittingOnASeatAndGettingUp()
    {
        class_3218 world = Launcher.world;
        class_2338 pos = place("log_broken_oak", new class_2338(150, 63, 100));
        class_3222 p = player(150.5, 64, 103.5, 180f);
        assertEquals(class_1269.field_5812, click(p, pos, class_2350.field_11035, class_1799.field_8037));
        // The click returns field_5812 and method_5854 now gives the seat; assertInstanceOf fails
        // the test if it gives null or another type.
        DecoSeatEntity seat = assertInstanceOf(DecoSeatEntity.class, p.method_5854());
        // Node "0" at (4, 8, 0) pixels of an entry without scale, turned to face south
        assertEquals(new class_243(150.25, 64.5, 100.5), seat.method_73189());
        world.method_18471();
        // While someone sits on it the seat survives method_18471; after the rider gets up, the
        // same call is what lets it go.
        assertFalse(seat.method_31481());

        p.method_5848();
        // (151.5, 65, 100.5) is the centre of the cell at x + 1 and two blocks above the seat
        // block at (150, 63, 100), the first spot in the order that seatRules blocks.
        assertEquals(new class_243(151.5, 65, 100.5), p.method_73189());
        world.method_18471();
        assertTrue(seat.method_31481(), "an empty seat removes itself");
    }

    @Test
    void seatRules()
    {
        class_3218 world = Launcher.world;
        class_2338 pos = place("log_broken_oak", new class_2338(154, 63, 100));
        class_3222 p = player(154.5, 64, 103.5, 180f);
        click(p, pos, class_2350.field_11035, class_1799.field_8037);
        DecoSeatEntity seat = (DecoSeatEntity) p.method_5854();
        class_3222 other = player(154.5, 64, 103.5, 180f);
        assertEquals(class_1269.field_5812, click(other, pos, class_2350.field_11035, class_1799.field_8037));
        // A second player clicking the occupied block still gets field_5812 but is not seated.
        assertNull(other.method_5854(), "one seat per block");

        // The first free spot is taken: the next in order is used
        world.method_8652(new class_2338(155, 65, 100), class_2246.field_10223.method_9564(), 3);
        // Here the block going away ends the seat, not the rider getting up: after method_18471
        // the seat is gone and method_5854 gives null.
        world.method_8650(pos, false);
        world.method_18471();
        assertTrue(seat.method_31481(), "the block is gone");
        assertNull(p.method_5854());
        // (153.5, 65, 100.5) is the x - 1 cell at the same height, used because (155, 65, 100),
        // the x + 1 cell for pos (154, 63, 100), was filled.
        assertEquals(new class_243(153.5, 65, 100.5), p.method_73189());
    }

    @Test
    void sleepingInAHammockAndRespawningBesideIt()
    {
        class_3218 world = Launcher.world;
        class_2338 pos = place("garden_hammock", new class_2338(160, 63, 100));
        class_3222 p = player(160.5, 64, 103.5, 180f);
        // 18000 is the value under which a hammock click puts the player to sleep here, while
        // under 1000 in bedRules a click only records the spawn point.
        world.method_29199(18000);
        try
        {
            assertEquals(class_1269.field_5812, click(p, pos, class_2350.field_11035, class_1799.field_8037));
            // method_18398 gives the hammock position and the state's field_12528 flag is set,
            // both before any method_18471 runs.
            assertEquals(java.util.Optional.of(pos), p.method_18398());
            assertTrue(world.method_8320(pos).method_11654(class_2741.field_12528));
            assertEquals(class_2350.field_11043, p.method_18401());
            world.method_18471();
            assertTrue(p.method_6113(), "ALLOW_BED keeps the sleeper in a deco bed");

            // After method_18400 the flag is cleared and the player stands at (159.5, 64, 100.5),
            // the x - 1 cell one block above the hammock at (160, 63, 100).
            p.method_18400();
            assertFalse(world.method_8320(pos).method_11654(class_2741.field_12528));
            assertEquals(new class_243(159.5, 64, 100.5), p.method_73189());
        }
        finally
        {
            // Runs even when an assertion fails, so the other tests on the shared world never
            // start with 18000.
            world.method_29199(1000);
        }

        // Respawning with false keeps the uuid and puts the player at (160.5, 64, 99.5), the
        // centre of the cell at z - 1 one block above the hammock.
        class_3222 respawned = Launcher.server.respawnPlayer(p, false);
        assertEquals(p.method_5667(), respawned.method_5667());
        assertEquals(new class_243(160.5, 64, 99.5), respawned.method_73189());
    }

    @Test
    void bedRules()
    {
        class_3218 world = Launcher.world;
        // Set first so the click below takes the daytime path whichever test ran before.
        world.method_29199(1000);
        class_2338 pos = place("garden_hammock", new class_2338(164, 63, 100));
        class_3222 p = player(164.5, 64, 103.5, 180f);
        // By day a click only records the spawn point
        assertEquals(class_1269.field_5812, click(p, pos, class_2350.field_11035, class_1799.field_8037));
        assertFalse(p.method_6113());
        assertEquals("Respawn point set", p.messages.get(p.messages.size() - 1).getString());
        // With true the hammock is not used and field_1353 comes back; with false the recorded
        // hammock gives (164.5, 64, 99.5).
        assertEquals(class_243.field_1353, Launcher.server.respawnPlayer(p, true).method_73189(), "alive: no redirect");
        p = Launcher.server.respawnPlayer(p, false);
        assertEquals(new class_243(164.5, 64, 99.5), p.method_73189());

        // Bed gone: the record is dropped, even if a bed comes back later
        world.method_8650(pos, false);
        p = Launcher.server.respawnPlayer(p, false);
        assertEquals(class_243.field_1353, p.method_73189());
        place("garden_hammock", new class_2338(164, 63, 100));
        assertEquals(class_243.field_1353, Launcher.server.respawnPlayer(p, false).method_73189());
    }
}
