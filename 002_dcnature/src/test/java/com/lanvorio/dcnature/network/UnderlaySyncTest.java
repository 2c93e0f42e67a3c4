/*
 * Checks underlays, the records that UnderlayManager keeps per world and block position, on
 * Launcher.world and Launcher.clientWorld side by side. playerAtWall sets up a block and a player
 * holding a stack, use clicks one of its faces, and onServer and onClient read the underlay at the
 * same position on each side. The tests follow an underlay from placement through a decobrush
 * switch and a left-click that removes it. They also cover a save and reload of the world, and a
 * join that must resend the underlay to a client lacking it. No ticks run between an action and
 * the client check, so in this setup syncing completes inside the action.
 */
package com.lanvorio.dcnature.network;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.underlay.UnderlayData;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UnderlaySyncTest
{

    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    private static class_1792 item(String path)
    {
        return class_7923.field_41178.method_63535(class_2960.method_60655("decocraft_nature", path));
    }

    // A wall block (any solid vanilla block) and a player in front of it holding the given stack.
    private static class_3222 playerAtWall(class_2338 wall, class_1799 held)
    {
        Launcher.world.method_8652(wall, class_2246.field_10223.method_9564(), 3);
        class_3222 player = new class_3222(Launcher.world);
        // The player stands 2.5 blocks along negative z from the wall, centred on x.
        player.method_5814(wall.method_10263() + 0.5, wall.method_10264(), wall.method_10260() - 2.5);
        // Put in the main hand, where use reads it back through method_6047.
        player.method_6122(class_1268.field_5808, held);
        Launcher.world.method_8649(player);
        return player;
    }

    private static void use(class_3222 player, class_2338 pos, class_2350 side)
    {
        player.field_13974.method_14262(player, Launcher.world, player.method_6047(), class_1268.field_5808,
            new class_3965(class_243.method_24953(pos), side, pos, false));
    }

    /**
     * onServer and onClient use the same lookup on the two worlds, so a test can compare both at
     * one position.
     */
    private static UnderlayData onServer(class_2338 pos) { return UnderlayManager.get(Launcher.world).getUnderlay(pos); }

    private static UnderlayData onClient(class_2338 pos) { return UnderlayManager.get(Launcher.clientWorld).getUnderlay(pos); }

    @Test
    void paintingPlacedOnAWallIsSyncedSwitchedByShearsAndBrokenByALeftClick()
    {
        class_2338 wall = new class_2338(230, 64, 0);
        // The underlay lands in the cell beside the wall on the clicked face, not in the wall
        // block.
        class_2338 at = wall.method_10093(class_2350.field_11043);
        class_3222 player = playerAtWall(wall, new class_1799(item("pressed_flowers_frame"), 2));

        use(player, wall, class_2350.field_11043);
        assertEquals("pressed_flowers_frame", onServer(at).getMaterialId());
        assertEquals(class_2350.field_11043, onServer(at).getFacing());
        assertEquals("pressed_flowers_frame", onClient(at).getMaterialId());
        assertEquals(class_2350.field_11043, onClient(at).getFacing());
        // Placing used one of the two frames.
        assertEquals(1, player.method_6047().method_7947());

        player.method_6122(class_1268.field_5808, new class_1799(ModuleItems.DECOBRUSH));
        // The decobrush on the same face steps the frame to its _2 variant on both sides.
        use(player, wall, class_2350.field_11043);
        assertEquals("pressed_flowers_frame_2", onServer(at).getMaterialId());
        assertEquals("pressed_flowers_frame_2", onClient(at).getMaterialId());

        assertSame(class_1269.field_5814, player.field_13974.attackBlock(wall, class_2350.field_11043)); // the hit is cancelled
        assertFalse(UnderlayManager.get(Launcher.world).hasUnderlay(at));
        assertFalse(UnderlayManager.get(Launcher.clientWorld).hasUnderlay(at));
        // The drop is the current variant, pressed_flowers_frame_2, not the item first placed.
        assertTrue(Launcher.world.method_18467(class_1542.class, new class_238(at)).stream()
            .anyMatch(drop -> drop.method_6983().method_7909() == item("pressed_flowers_frame_2")));
    }

    @Test
    void creativeHitIsCancelledWithoutDropAndUnderlaysOutliveReloadAndReachJoiningPlayers()
    {
        class_2338 wall = new class_2338(232, 64, 0);
        class_2338 at = wall.method_10093(class_2350.field_11034);
        class_3222 player = playerAtWall(wall, new class_1799(item("pressed_flowers_frame"), 1));
        player.setCreative(true);
        use(player, wall, class_2350.field_11034);
        // In creative, placing leaves the stack at 1.
        assertEquals(1, player.method_6047().method_7947());

        // method_125 runs before a new class_3218 is built from savedData, so the reloaded world
        // reads back the underlay written there, facing included.
        Launcher.world.method_17983().method_125();
        class_3218 reloaded = new class_3218(Launcher.server, Launcher.world.savedData());
        assertEquals("pressed_flowers_frame", UnderlayManager.get(reloaded).getUnderlay(at).getMaterialId());
        assertEquals(class_2350.field_11034, UnderlayManager.get(reloaded).getUnderlay(at).getFacing());

        UnderlayManager.get(Launcher.clientWorld).removeUnderlay(at); // a client that has not seen it yet
        class_3222 joining = new class_3222(Launcher.world);
        Launcher.world.method_8649(joining);
        // Firing JOIN for the new player is what brings the underlay back to the client.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(joining), new PacketSender() { }, Launcher.server);
        assertEquals("pressed_flowers_frame", onClient(at).getMaterialId());

        // Drops at at are counted before the hit, so the check afterwards shows the creative hit
        // added none.
        int drops = Launcher.world.method_18467(class_1542.class, new class_238(at)).size();
        assertSame(class_1269.field_5814, player.field_13974.attackBlock(wall, class_2350.field_11034));
        assertSame(class_2246.field_10223, Launcher.world.method_8320(wall).method_26204()); // the hit did not break the wall
        assertFalse(UnderlayManager.get(Launcher.world).hasUnderlay(at));
        assertEquals(drops, Launcher.world.method_18467(class_1542.class, new class_238(at)).size());
    }
}
