/*
 * Drives the decomposer's client screen end to end. openDecomposer places the block and
 * right-clicks it through ScreenInput. Each test then clicks slots and panel coordinates, runs
 * server ticks, and checks both the block entity and the client handler. sprite() matches the draw
 * calls of a fresh frame against panel-relative positions and texture offsets, so the arrow and
 * gauge widths can be compared with the synced properties. Both tests share one launched world and
 * local player, so each uses its own block position.
 */
package com.lanvorio.dcnature.client.screens;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.containers.DecomposerScreenHandler;
import com.lanvorio.dcnature.common.tileentities.DecomposerTileEntity;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DecomposerScreenTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    /**
     * Calls method_5448 on the local player's inventory before the right-click, so the test fills
     * its slots afterwards. It fails unless the client then shows a DecomposerScreen.
     */
    private static ScreenInput openDecomposer(class_2338 pos)
    {
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("sprouting_table").method_9564(), 3);
        Launcher.player.method_31548().method_5448();
        ScreenInput decomposer = new ScreenInput(pos);
        assertInstanceOf(DecomposerScreen.class, decomposer.screen);
        return decomposer;
    }

    /**
     * Returns null when no draw matches, so a missing sprite fails at the caller's width() call
     * rather than at an assertion.
     */
    private static class_332.Draw sprite(ScreenInput screen, int x, int y, float u, float v)
    {
        return screen.draw().draws.stream().filter(d -> d.x() == screen.left + x && d.y() == screen.top + y && d.u() == u && d.v() == v)
            .findFirst().orElse(null);
    }

    @Test
    void boneMealAndAnIngredientBecomeBiomaterial()
    {
        class_2338 pos = new class_2338(340, 64, 300);
        class_1661 inventory = Launcher.player.method_31548();
        ScreenInput decomposer = openDecomposer(pos);
        DecomposerTileEntity te = (DecomposerTileEntity) Launcher.world.method_8321(pos);
        DecomposerScreenHandler client = (DecomposerScreenHandler) decomposer.screen.method_17577();
        inventory.method_5447(0, new class_1799(class_1802.field_8324));
        inventory.method_5447(1, new class_1799(new class_1799(ModuleBlocks.DECOBLOCKS.get("clovers_1")).method_7909(), 2));

        // Bone meal into the fuel slot, the block into the input, then the craft button
        decomposer.clickSlot(0, false);
        // Each pair is a pickup then a drop: handler slot 0 goes into 11, then slot 1 goes into 9.
        // Both clovers land in the input, as the count of 2 shows.
        decomposer.clickSlot(11, false);
        decomposer.clickSlot(1, false);
        decomposer.clickSlot(9, false);
        assertEquals(2, te.getInput().method_5438(0).method_7947());
        decomposer.click(75, 90);
        assertEquals(1, te.getCraft());
        // After 30 ticks the fuel slot is already emptied while crafting is still under way.
        ScreenInput.ticks(30);
        assertTrue(te.getFuel().method_5442());
        // Arrow and gauge follow the properties the server sent
        assertTrue(client.crafting[1] > 0 && client.fuel[0] > 0 && client.fuel[0] < 1600);
        // The arrow width is progress over 40, scaled to 17 pixels and rounded up: progress 20
        // gives ceil(8.5) = 9. The gauge works the same way over 16000 and 23, so fuel 800 gives
        // ceil(1.15) = 2.
        assertEquals((int) Math.ceil(client.crafting[1] / 40f * 17), sprite(decomposer, 45, 39, 108, 95).width());
        assertEquals((int) Math.ceil(client.fuel[0] / 16000f * 23), sprite(decomposer, 36, 87, 108, 83).width());
        ScreenInput.ticks(30);
        assertSame(ModuleItems.RAW_MATERIAL, te.getResult().method_5438(0).method_7909());
        assertEquals(1, te.getInput().method_5438(0).method_7947());

        decomposer.clickSlot(10, false);
        decomposer.clickSlot(2, false);
        assertSame(ModuleItems.RAW_MATERIAL, inventory.method_5438(2).method_7909());
        // Key code 256 is GLFW's escape key. Closing must clear both the client's current screen
        // and the player's field_7512.
        decomposer.key(256);
        assertNull(Launcher.client.field_1755);
        assertNull(Launcher.player.field_7512);
    }

    @Test
    void clicksOffTheSlotsAreSwallowedAndSlotClicksArePickups()
    {
        class_2338 pos = new class_2338(350, 64, 300);
        ScreenInput decomposer = openDecomposer(pos);
        DecomposerTileEntity te = (DecomposerTileEntity) Launcher.world.method_8321(pos);
        class_1661 inventory = Launcher.player.method_31548();
        inventory.method_5447(0, new class_1799(class_1802.field_8324, 4));

        // Shift-click (quick-move, which this menu refuses) is turned into a pickup
        decomposer.clickSlot(0, true);
        assertEquals(4, Launcher.player.field_7512.method_34255().method_7947());
        assertEquals(4, decomposer.screen.method_17577().method_34255().method_7947());
        // A click on the panel beside the slots takes nothing and drops nothing
        assertTrue(decomposer.click(50, 15));
        assertEquals(4, Launcher.player.field_7512.method_34255().method_7947());
        assertTrue(te.getFuel().method_5442());

        // The craft button toggles
        decomposer.click(72, 87);
        assertEquals(1, te.getCraft());
        decomposer.click(72, 87);
        assertEquals(0, te.getCraft());

        // Closing hands the held stack back
        decomposer.key(256);
        assertNull(Launcher.player.field_7512);
        assertEquals(4, inventory.method_5438(0).method_7947());
    }
}
