/*
 * Opens the hollow log's storage screen through ScreenInput and checks the client handler's size
 * and the drawn cells and labels. It then clicks stacks between the player's inventory and the
 * cells, confirming the server's block entity and the client handler agree after each move. At the
 * end Escape must close the menu on the server.
 */
package com.lanvorio.dcnature.client.screens;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.containers.DecoStorageScreenHandler;
import com.lanvorio.dcnature.common.tileentities.DecoStorageTileEntity;
import java.util.List;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DecoStorageScreenTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    @Test
    void storageScreenMovesStacksOnTheServer()
    {
        class_2338 pos = new class_2338(360, 64, 300);
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("hollow_log").method_9564(), 3);
        class_1661 inventory = Launcher.player.method_31548();
        // The inventory is cleared first so the two test stacks are the only items and the slot
        // numbers are known.
        inventory.method_5448();
        inventory.method_5447(0, new class_1799(class_1802.field_8324, 10));
        inventory.method_5447(1, new class_1799(class_1802.field_8317, 5));
        ScreenInput storage = new ScreenInput(pos);

        // The client handler was built from the opening data: 9 by 3 cells drawn, then the title and label
        DecoStorageScreenHandler client = assertInstanceOf(DecoStorageScreen.class, storage.screen).method_17577();
        assertEquals(List.of(9, 3), List.of(client.getCols(), client.getRows()));
        class_332 drawn = storage.draw();
        // 27 drawn cells of 18 by 18 pixels from texture position (7, 17) match the 9 by 3 grid.
        assertEquals(27, drawn.draws.stream().filter(d -> d.width() == 18 && d.height() == 18 && d.u() == 7 && d.v() == 17).count());
        List<String> texts = drawn.draws.stream().filter(d -> d.kind().equals("text")).map(d -> (String) d.subject()).toList();
        assertTrue(texts.containsAll(List.of("Storage", "Inventory")));

        // Pick up the hotbar's bone meal, put it in the first cell; shift-click the seeds across
        int hotbar = 27 + 27;
        // Slot numbers run over the 27 cells first, then the 27 main inventory slots, so the first
        // hotbar slot is 54.
        storage.clickSlot(hotbar, false);
        storage.clickSlot(0, false);
        storage.clickSlot(hotbar + 1, true);
        DecoStorageTileEntity te = (DecoStorageTileEntity) Launcher.world.method_8321(pos);
        // The whole stack of 10 was placed in the first cell of the server's block entity.
        assertEquals(10, te.method_5438(0).method_7947());
        assertSame(class_1802.field_8317, te.method_5438(1).method_7909());
        assertTrue(inventory.method_5438(0).method_7960() && inventory.method_5438(1).method_7960());
        // The client handler's second cell shows 5 too, so the server's change was synced back.
        assertEquals(5, client.field_7761.get(1).method_7677().method_7947());

        // Shift-click back out of the cell into the player's slots
        storage.clickSlot(0, true);
        assertTrue(te.method_5438(0).method_7960());
        // Shift-clicking back out puts the 10 in player inventory slot 8.
        assertEquals(10, inventory.method_5438(8).method_7947());
        // Key code 256 is Escape; afterwards the server player has no open menu.
        storage.key(256);
        assertNull(Launcher.player.field_7512);
    }
}
