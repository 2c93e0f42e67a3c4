/*
 * Exercises deco block behaviour on the server: placement facing and shapes, the floating lotus,
 * scripted use, link, sound and counter actions, the shears' model switch, and the hidden fake
 * block. Its static helpers are also imported by DecoAnimatedJukeboxTest. block() and stack() look
 * up by id. player() spawns a fresh server player. click() puts a stack in the main hand and
 * right-clicks a face centre. place() builds a jukebox base and places an item on top of it. Each
 * test works at its own x coordinate, because all of them share one launched world and its growing
 * list of recorded sounds.
 */
package com.lanvorio.dcnature.common.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.ModuleSounds;
import com.lanvorio.dcnature.common.properties.DecoProperty;
import com.lanvorio.dcnature.common.tileentities.DecoStorageTileEntity;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DecoBlockJobsTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    /**
     * Reads the block straight from ModuleBlocks.DECOBLOCKS, which covers variants such as
     * garden_gate_open that are reached only by link or switch.
     */
    static class_2248 block(String id)
    {
        return ModuleBlocks.DECOBLOCKS.get(id);
    }

    /**
     * Builds a one-item stack by looking the id up in the item registry under the decocraft_nature
     * namespace.
     */
    static class_1799 stack(String id)
    {
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("decocraft_nature", id)));
    }

    /** A fresh player standing at x, y, z and looking along yaw (180 = north). */
    static class_3222 player(double x, double y, double z, float yaw)
    {
        class_3222 p = new class_3222(Launcher.world);
        p.method_5814(x, y, z);
        p.method_36456(yaw);
        Launcher.world.method_8649(p);
        return p;
    }

    /** The player right-clicks the given face of the block at pos with the stack in the main hand. */
    static class_1269 click(class_3222 p, class_2338 pos, class_2350 side, class_1799 stack)
    {
        // The stack is put into the main hand before the interaction, so the held item and the
        // passed stack are the same object and consumption shows on the caller's stack.
        p.method_6122(class_1268.field_5808, stack);
        // The hit vector is the centre of pos, with the given side as the clicked face.
        return p.field_13974.method_14262(p, p.method_73183(), stack, class_1268.field_5808,
            new class_3965(class_243.method_24953(pos), side, pos, false));
    }

    /** Places the deco item on top of a jukebox block at ground, the player standing south of it looking north. */
    static class_2338 place(String id, class_2338 ground)
    {
        Launcher.world.method_8652(ground, class_2246.field_10223.method_9564(), 3);
        class_3222 p = player(ground.method_10263() + 0.5, ground.method_10264() + 1, ground.method_10260() + 3.5, 180f);
        assertTrue(click(p, ground, class_2350.field_11036, stack(id)).method_23665(), id);
        return ground.method_10084();
    }

    @Test
    void placingADecoBlockFacesThePlayerWithShapesFromItsModelAndEntry()
    {
        class_1937 world = Launcher.world;
        class_2338 ground = new class_2338(100, 63, 100);
        world.method_8652(ground, class_2246.field_10223.method_9564(), 3);
        class_3222 p = player(100.5, 64, 103.5, 180f);
        class_1799 clovers = stack("clovers_1");
        // Placement consumes the single clover and the block faces the player.
        assertEquals(class_1269.field_5812, click(p, ground, class_2350.field_11036, clovers));
        class_2338 pos = ground.method_10084();
        class_2680 state = world.method_8320(pos);
        assertSame(block("clovers_1"), state.method_26204());
        assertEquals(class_2350.field_11035, state.method_11654(class_2741.field_12481));
        assertTrue(clovers.method_7960());
        // shape "low_box": the 2-pixel bounding box entry, not the model
        assertEquals(0.125, state.method_26218(world, pos).method_1107().field_1325, 1e-6);
        assertEquals(1.0, state.method_26220(world, pos).method_1107().field_1320, 1e-6);

        // Model shape, one per facing; scale 2 fills the block where scale 1 keeps the 12-pixel base
        DecocraftBlock gate = (DecocraftBlock) block("garden_gate");
        // Index order is north, south, east, west. assertSame shows each facing's state returns
        // the exact cached shape from getShape().
        class_2350[] dirs = {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039};
        for (int i = 0; i < 4; i++)
            assertSame(gate.getShape()[i], gate.method_9564().method_11657(class_2741.field_12481, dirs[i]).method_26218(world, pos));
        // Facing north, the gate spans 2 to 14 pixels in x, 0 to 9 in height and 1 to 13 in z, in
        // sixteenths.
        assertEquals(new net.minecraft.class_238(0.125, 0, 0.0625, 0.875, 0.5625, 0.8125), gate.getShape()[0].method_1107());
        // Turning to face south mirrors z, so the north-facing far edge at 13/16 becomes a bound
        // at 1 - 0.8125 = 0.1875.
        assertEquals(0.1875, gate.getShape()[1].method_1107().field_1321, 1e-6, "turned to face south");
        class_2338 cratePos = place("garden_crate", new class_2338(102, 63, 100));
        class_2680 crate = world.method_8320(cratePos);
        assertEquals(new net.minecraft.class_238(0, 0, 0, 1, 1, 1), crate.method_26218(world, cratePos).method_1107());
        // A full-cube outline that does not suffocate shows the crate's transparency setting.
        assertFalse(crate.method_26228(world, cratePos), "transparency: no suffocation in a full block");

        class_2338 torch = place("garden_torch", new class_2338(104, 63, 100));
        // The placed torch emits light level 14.
        assertEquals(14, world.method_8320(torch).method_26213());
        class_2680 open = block("garden_gate_open").method_9564();
        // The open gate has no collision shape but keeps a non-empty outline, so it can be walked
        // through yet still targeted.
        assertTrue(open.method_26220(world, torch).method_1090().isEmpty(), "passable");
        assertFalse(open.method_26218(world, torch).method_1090().isEmpty());
    }

    @Test
    void lotusHeldOverWaterIsPlacedOnTheSurfaceAndBreaksWithoutSupport()
    {
        class_1937 world = Launcher.world;
        // Water fills y 60 to 62, so the surface the lotus should float on is y 63.
        for (int y = 60; y <= 62; y++)
            world.method_8652(new class_2338(110, y, 100), class_2246.field_10382.method_9564(), 3);
        class_3222 p = player(110.5, 63.5, 101.5, 180f);
        // A 60° downward pitch from 1.5 blocks south aims the use ray at the water column.
        p.method_36457(60f);
        class_1799 lotus = stack("lotus_flower");
        p.method_6122(class_1268.field_5808, lotus);
        // Using the item in the air, not on a block, is what places the lotus on the water
        // surface.
        assertEquals(class_1269.field_5812, p.field_13974.method_14256(p, world, lotus, class_1268.field_5808));
        class_2680 placed = world.method_8320(new class_2338(110, 63, 100));
        assertInstanceOf(DecoWaterBlock.class, placed.method_26204());
        // It sits above the water, not in it, so it is not waterlogged.
        assertFalse(placed.method_11654(DecoWaterBlock.WATERLOGGED));
        assertEquals(class_2350.field_11035, placed.method_11654(class_2741.field_12481));
        assertTrue(lotus.method_7960());
        // The water below drains: the lotus has no support left and breaks
        world.method_8652(new class_2338(110, 62, 100), class_2246.field_10124.method_9564(), 3);
        assertTrue(world.method_8320(new class_2338(110, 63, 100)).method_26215());
        // Looking at the sky there is nothing to place on
        p.method_36457(-90f);
        class_1799 more = stack("lotus_flower");
        p.method_6122(class_1268.field_5808, more);
        assertFalse(p.field_13974.method_14256(p, world, more, class_1268.field_5808).method_23665());
        assertEquals(1, more.method_7947());
    }

    @Test
    void scriptsRunOnUseLinkSoundAddedAndCounterTrigger()
    {
        class_1937 world = Launcher.world;
        class_2338 gate = place("garden_gate", new class_2338(120, 63, 100));
        int sounds = world.sounds.size();
        class_3222 p = player(120.5, 64, 103.5, 180f);
        // An empty-hand use runs the gate's on_use script. It links to garden_gate_open, keeps the
        // facing, and plays exactly one DOORBELL at the gate.
        assertEquals(class_1269.field_5812, click(p, gate, class_2350.field_11035, class_1799.field_8037));
        class_2680 open = world.method_8320(gate);
        assertSame(block("garden_gate_open"), open.method_26204());
        assertEquals(class_2350.field_11035, open.method_11654(class_2741.field_12481));
        assertEquals(sounds + 1, world.sounds.size());
        assertSame(ModuleSounds.DOORBELL, world.sounds.get(sounds).sound());
        assertEquals(gate, world.sounds.get(sounds).pos());

        // Sneaking runs only shift_on_use, which the gate has none of
        p.method_5660(true);
        // The sneaking click passes and leaves the very same state object in place.
        assertEquals(class_1269.field_5811, click(p, gate, class_2350.field_11035, class_1799.field_8037));
        assertSame(open, world.method_8320(gate));
        // Clovers have one: it links them back and forth
        class_2338 clovers = place("clovers_1", new class_2338(126, 63, 100));
        // Clovers link to clovers_2 and back on each sneaking click; p stays sneaking from here
        // on.
        assertEquals(class_1269.field_5812, click(p, clovers, class_2350.field_11036, class_1799.field_8037));
        assertSame(block("clovers_2"), world.method_8320(clovers).method_26204());
        click(p, clovers, class_2350.field_11036, class_1799.field_8037);
        assertSame(block("clovers_1"), world.method_8320(clovers).method_26204());

        sounds = world.sounds.size();
        class_2338 chime = place("wind_chime", new class_2338(122, 63, 100));
        // The chime's added action plays one sound at placement.
        assertEquals(sounds + 1, world.sounds.size(), "added");
        // The counter needs 100 ticks from placement: after 99 only the added sound exists, and
        // the 100th tick adds the second.
        for (int i = 0; i < 99; i++)
            world.method_18471();
        assertEquals(1, world.sounds.stream().filter(s -> s.pos().equals(chime)).count());
        world.method_18471();
        assertEquals(2, world.sounds.stream().filter(s -> s.pos().equals(chime)).count(), "trigger after 100 ticks");
    }

    @Test
    void scriptRulesAndErrorPaths()
    {
        class_1937 world = Launcher.world;
        class_2338 pos = place("clovers_1", new class_2338(124, 63, 100));
        class_2680 state = world.method_8320(pos);
        int sounds = world.sounds.size();
        // An action whose link and sound ids match nothing is ignored without changing the block
        // or recording a sound. A null action is ignored in the same way.
        JsonContainer.Action unknown = new JsonContainer.Action();
        unknown.link = "no_such_block";
        unknown.sound = "no_such_sound";
        DecocraftBlock.script(world, pos, state, unknown);
        DecocraftBlock.script(world, pos, state, null);
        assertSame(state, world.method_8320(pos));
        assertEquals(sounds, world.sounds.size());
        // A plain block without on_use passes the click
        assertEquals(class_1269.field_5811, click(player(124.5, 64, 103.5, 180f), pos, class_2350.field_11035, class_1799.field_8037));
    }

    @Test
    void gardenShearsSwitchTheModelKeepingFacingAndStoredItems()
    {
        class_1937 world = Launcher.world;
        class_3222 p = player(130.5, 64, 103.5, 180f);
        class_2338 clovers = place("clovers_1", new class_2338(130, 63, 100));
        class_1799 shears = new class_1799(ModuleItems.DECOBRUSH);
        // The shears switch clovers_1 to clovers_2, keep the south facing, and answer field_21466
        // rather than the scripted click's result.
        assertEquals(class_1269.field_21466, click(p, clovers, class_2350.field_11036, shears));
        assertSame(block("clovers_2"), world.method_8320(clovers).method_26204());
        assertEquals(class_2350.field_11035, world.method_8320(clovers).method_11654(class_2741.field_12481));

        class_2338 log = place("hollow_log", new class_2338(132, 63, 100));
        ((DecoStorageTileEntity) world.method_8321(log)).method_5447(4, new class_1799(class_1802.field_8144));
        p.method_5660(true);
        click(p, log, class_2350.field_11036, shears);
        assertSame(block("hollow_log_moss"), world.method_8320(log).method_26204());
        assertSame(class_1802.field_8144, ((DecoStorageTileEntity) world.method_8321(log)).method_5438(4).method_7909());

        // Animated and bed blocks take the switch too; a vanilla block passes
        class_2338 trap = place("venus_flytrap", new class_2338(134, 63, 100));
        assertEquals(class_1269.field_21466, click(p, trap, class_2350.field_11036, shears));
        // The jukebox under the flytrap is a vanilla block, so the shears pass on it.
        assertEquals(class_1269.field_5811, click(p, new class_2338(134, 63, 100), class_2350.field_11036, shears));

        // The client only answers success
        class_2338 clientPos = place("clovers_1", new class_2338(136, 63, 100));
        // One tick carries the new clovers to the client world before the client-side use.
        Launcher.tick();
        var clientPlayer = Launcher.client.field_1724;
        clientPlayer.method_6122(class_1268.field_5808, shears);
        // On the client the shears report success but change nothing, since the block there stays
        // clovers_1.
        assertEquals(class_1269.field_5812, ModuleItems.DECOBRUSH.method_7884(new class_1838(clientPlayer, class_1268.field_5808,
            new class_3965(class_243.method_24953(clientPos), class_2350.field_11036, clientPos, false))));
        assertSame(block("clovers_1"), Launcher.clientWorld.method_8320(clientPos).method_26204());
    }

    @Test
    void fakeBlockIsRegisteredHiddenWithCentredOffsets()
    {
        class_2960 id = class_2960.method_60655("decocraft_nature", "decofake");
        class_2248 fake = class_7923.field_41175.method_63535(id);
        assertInstanceOf(DecoFakeBlock.class, fake);
        // The fake block is in the block registry, but no item is registered under its id.
        assertFalse(class_7923.field_41178.method_10250(id));
        class_2680 state = fake.method_9564();
        // Its state carries exactly the facing plus the three offsets. The default y offset is 2.
        assertEquals(java.util.Set.of(class_2741.field_12481, DecoProperty.OFFSET_X, DecoProperty.OFFSET_Y, DecoProperty.OFFSET_Z),
            state.method_11656().keySet());
        assertEquals(2, state.method_11654(DecoProperty.OFFSET_Y));
        class_3222 p = player(140.5, 64, 103.5, 180f);
        // Placement faces the player and resets all three offsets to 2.
        class_2680 placed = fake.method_9605(new class_1750(p, class_1268.field_5808, class_1799.field_8037,
            new class_3965(class_243.method_24953(new class_2338(140, 63, 100)), class_2350.field_11036, new class_2338(140, 63, 100), false)));
        assertEquals(class_2350.field_11035, placed.method_11654(class_2741.field_12481));
        assertEquals(java.util.List.of(2, 2, 2), java.util.List.of(placed.method_11654(DecoProperty.OFFSET_X),
            placed.method_11654(DecoProperty.OFFSET_Y), placed.method_11654(DecoProperty.OFFSET_Z)));
        // An offset of 4 is a valid value for OFFSET_Z.
        assertEquals(4, state.method_11657(DecoProperty.OFFSET_Z, 4).method_11654(DecoProperty.OFFSET_Z));
    }
}
