/*
 * Checks the mod's particles on the client side in two ways. In the first test, a scripted block
 * is placed on the server and carried to the client by a tick, and the test checks that it emits
 * flame and smoke at its locator offsets. In the second, flame, smoke and falling-water particles
 * are spawned directly and ticked one step at a time until they end. The helper added reads the
 * particles that the client world recorded, and spawn takes the newest live particle from the
 * particle manager. Each test works in its own x range so these filters keep the tests apart.
 */
package com.lanvorio.dcnature.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.client.particles.ParticleFallingLiquid;
import com.lanvorio.dcnature.client.particles.ParticleFlame;
import com.lanvorio.dcnature.client.particles.ParticleSmoke;
import com.lanvorio.dcnature.common.ModuleParticleTypes;
import java.util.List;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_703;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Blocks (set on the server, carried to the client by a tick) and particles at x 470-489
class ClientParticlesTest
{
    @BeforeAll
    static void boot()
    {
        // Starts the shared server and client before any test runs. Every test here reads their
        // worlds and client through Launcher.
        Launcher.start();
    }

    /**
     * Matches the type by identity (==) and by x within one block, so x 470.5 counts particles
     * with 469.5 < x < 471.5.
     */
    private static List<class_1937.AddedParticle> added(class_2394 type, double x)
    {
        return Launcher.clientWorld.particles.stream().filter(p -> p.parameters() == type && Math.abs(p.x() - x) < 1).toList();
    }

    /**
     * Takes the last live particle, so it relies on the add above placing the new particle at the
     * end of the manager's list; on an empty list get throws.
     */
    private static class_703 spawn(class_2394 type, double x, double y, double z, double vy)
    {
        Launcher.clientWorld.method_8406(type, x, y, z, 0, vy, 0);
        List<class_703> live = Launcher.client.field_1713.getParticles();
        return live.get(live.size() - 1);
    }

    @Test
    void scriptedBlockSpawnsItsParticlesAtItsLocators() throws InterruptedException
    {
        // garden_torch: flame_small at locator "flame" (0, 10, 0) every tick, smoke_small at "smoke" (0, 12, 0) every 10 ticks
        class_2338 pos = new class_2338(470, 64, 470);
        Launcher.world.method_8652(pos, class_7923.field_41175.method_63535(
            class_2960.method_60655("decocraft_nature", "garden_torch")).method_9564(), 3);
        // Without this tick the torch is not yet in the client world and no client tick could emit
        // anything.
        Launcher.tick();
        // Client ticks every 5 ms until the first small smoke appears or 2 s pass. Smoke comes
        // only every 10 ticks, so by then several flames have been emitted too.
        for (long end = System.currentTimeMillis() + 2000; added(ModuleParticleTypes.SMOKE_SMALL, 470.5).isEmpty()
            && System.currentTimeMillis() < end; Thread.sleep(5))
            Launcher.client.method_1574();
        // One more tick well outside the smoke's 25 ms of each 10 ticks (500 ms): a flame without smoke
        while (System.currentTimeMillis() % 500 < 100 || System.currentTimeMillis() % 500 > 400)
            Thread.sleep(5);
        Launcher.client.method_1574();

        class_1937.AddedParticle flame = added(ModuleParticleTypes.FLAME_SMALL, 470.5).get(0);
        // Locator (0, 10, 0) is in pixels, so y is 64 + 10 / 16 = 64.625 and x, z are the block
        // centre. Velocity is widened from the float 0.01f, which is not exactly 0.01.
        assertEquals(List.of(470.5, 64 + 10 / 16.0, 470.5, 0.0, (double) 0.01f, 0.0), List.of(flame.x(), flame.y(), flame.z(), flame.velocityX(), flame.velocityY(), flame.velocityZ()));
        class_1937.AddedParticle smoke = added(ModuleParticleTypes.SMOKE_SMALL, 470.5).get(0);
        // Locator (0, 12, 0) gives y 64 + 12 / 16 = 64.75, and the rising speed is compared as the
        // widened float 0.02f.
        assertEquals(List.of(470.5, 64 + 12 / 16.0, 470.5, (double) 0.02f), List.of(smoke.x(), smoke.y(), smoke.z(), smoke.velocityY()));
        // Flames come every tick and smoke every 10, so the flames outnumber the smoke.
        assertTrue(added(ModuleParticleTypes.FLAME_SMALL, 470.5).size() > added(ModuleParticleTypes.SMOKE_SMALL, 470.5).size());
        List<class_703> live = Launcher.client.field_1713.getParticles();
        // The particle manager built the mod's own particle classes for both types, not some
        // generic particle.
        assertTrue(live.stream().anyMatch(ParticleFlame.class::isInstance));
        assertTrue(live.stream().anyMatch(ParticleSmoke.class::isInstance));
    }

    @Test
    void flameRisesSmokeKeepsItsMotionAndWaterFallsUntilTheirEnd()
    {
        // Flame: rises on its own motion and negative gravity, ends within 8 / 0.2 ticks
        class_703 flame = spawn(ModuleParticleTypes.FLAME_NORMAL, 480.5, 80, 480.5, 0.01);
        assertInstanceOf(ParticleFlame.class, flame);
        class_703 smoke = spawn(ModuleParticleTypes.SMOKE_NORMAL, 482.5, 80, 480.5, 0.02);
        assertInstanceOf(ParticleSmoke.class, smoke);
        // Loops while either particle's method_3086 is true, with one manager tick per pass.
        for (int tick = 0; flame.method_3086() || smoke.method_3086(); tick++)
        {
            // The cap of 40 ticks is the 8 / 0.2 bound named above.
            assertTrue(tick <= 40, "lives past its lifetime");
            // Boxes are captured before the tick so each check compares exactly one tick of
            // movement.
            class_238 f = flame.method_3064(), s = smoke.method_3064();
            Launcher.client.field_1713.method_3057();
            // While the flame lives, the bottom of its box must go up each tick and its x may
            // shift by less than 0.01.
            if (flame.method_3086())
                assertTrue(flame.method_3064().field_1322 > f.field_1322 && Math.abs(flame.method_3064().field_1323 - f.field_1323) < .01);
            // Smoke drifts only by its random spread around the given motion
            if (smoke.method_3086())
                assertTrue(Math.abs(smoke.method_3064().field_1323 - s.field_1323) < .2 && Math.abs(smoke.method_3064().field_1321 - s.field_1321) < .2);
        }

        // Falling water: falls onto the block below and ends there with a splash
        Launcher.world.method_8652(new class_2338(486, 70, 480), class_7923.field_41175.method_63535(
            class_2960.method_60655("decocraft_nature", "clovers_1")).method_9564(), 3);
        // The clovers block at y 70 must reach the client world so the drop has something to land
        // on.
        Launcher.tick();
        // Starting at y 73 with downward motion, the drop must come to rest on the block space at
        // y 70.
        class_703 drop = spawn(ModuleParticleTypes.FALLING_WATER, 486.5, 73, 480.5, -0.05);
        assertInstanceOf(ParticleFallingLiquid.class, drop);
        for (int tick = 0; drop.method_3086(); tick++)
        {
            // The drop must land within 60 ticks instead of falling forever.
            assertTrue(tick < 60);
            Launcher.client.field_1713.method_3057();
        }
        // The drop ends with the bottom of its box exactly at y 71, within 1e-9.
        assertEquals(71, drop.method_3064().field_1322, 1e-9);
        // Exactly one splash lands at y 71 near x 486.5, so the drop did not splash more than
        // once.
        assertEquals(1, added(class_2398.field_11202, 486.5).stream().filter(p -> Math.abs(p.y() - 71) < 1e-9).count());
    }
}
