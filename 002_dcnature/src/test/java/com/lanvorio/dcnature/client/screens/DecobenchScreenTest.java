/*
 * Drives the decobench screen through ScreenInput against a bench placed on the server. The tests
 * cover crafting a block from dye and raw material, switching group tabs and searching, scrolling
 * the grid of display slots, and which clicks pick up stacks. Each test opens its own bench at its
 * own position, and openBench clears the player inventory first. server() reads the handler the
 * server player has open, while the screen holds the client's handler, so the assertions check
 * that both sides stay in step.
 */
package com.lanvorio.dcnature.client.screens;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.containers.DecobenchScreenHandler;
import com.lanvorio.dcnature.common.groups.GroupSelector;
import com.lanvorio.dcnature.common.tileentities.DecobenchTileEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DecobenchScreenTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    private static ScreenInput openBench(class_2338 pos, class_1799... hotbar)
    {
        // Places the bench, clears the inventory, fills hotbar slots from index 0 onward, then
        // opens the screen at pos.
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("decobench").method_9564(), 3);
        Launcher.player.method_31548().method_5448();
        for (int i = 0; i < hotbar.length; i++)
            Launcher.player.method_31548().method_5447(i, hotbar[i]);
        ScreenInput bench = new ScreenInput(pos);
        assertInstanceOf(DecobenchScreen.class, bench.screen);
        return bench;
    }

    private static DecobenchScreenHandler server()
    {
        // The server handler is the player's open menu; with no menu open this returns null.
        return (DecobenchScreenHandler) Launcher.player.field_7512;
    }

    private static List<String> texts(class_332 context)
    {
        return context.draws.stream().filter(d -> d.kind().equals("text")).map(d -> (String) d.subject()).toList();
    }

    private static class_332.Draw fill(class_332 context, int color)
    {
        // Takes the first fill draw with exactly this ARGB colour, or null if there is none.
        return context.draws.stream().filter(d -> d.kind().equals("fill") && d.color() == color).findFirst().orElse(null);
    }

    private static int displayed(DecobenchScreenHandler handler, class_2248 block)
    {
        // Scans from the first container slot to the end of the handler and returns the first slot
        // showing the block's item. If none matches, fail throws, so its return value is never
        // used.
        for (int id = DecobenchScreenHandler.CONTAINER_SLOT_ID; id < handler.field_7761.size(); id++)
            if (handler.field_7761.get(id).method_7677().method_7909() == new class_1799(block).method_7909())
                return id;
        return fail(block + " not displayed");
    }

    @Test
    void playerCraftsABlockThroughTheScreen()
    {
        class_2338 pos = new class_2338(300, 64, 300);
        class_1661 inventory = Launcher.player.method_31548();
        ScreenInput bench = openBench(pos, new class_1799(class_1802.field_8446, 5), new class_1799(ModuleItems.RAW_MATERIAL));
        DecobenchTileEntity te = (DecobenchTileEntity) Launcher.world.method_8321(pos);
        // The screen opens with the hotbar already synced
        assertEquals(5, bench.screen.method_17577().field_7761.get(0).method_7677().method_7947());

        // Dye, then raw material, carried from the hotbar into the input slot
        bench.clickSlot(0, false);
        // Slot 9 is the bench's input slot. The dye is clicked there first, and after 60 ticks the
        // raw material follows.
        bench.clickSlot(9, false);
        ScreenInput.ticks(60);
        bench.clickSlot(1, false);
        bench.clickSlot(9, false);
        ScreenInput.ticks(12);
        // After both inputs, each colour stands at 20 and the bench holds one raw material.
        assertEquals(List.of(20, 20, 20, 1), List.of(te.getColorRed(), te.getColorGreen(), te.getColorBlue(), te.getRawMaterial()));
        class_332 drawn = bench.draw();
        // 20 of 256 fills 1 of the bar's 25 pixels
        assertEquals(1, fill(drawn, 0xFFFF0000).height());
        assertTrue(texts(drawn).contains("1"));

        class_2248 clovers = ModuleBlocks.DECOBLOCKS.get("clovers_1");
        // The display slot is looked up in the server handler, and the same index is clicked on
        // the client.
        int slot = displayed(server(), clovers);
        bench.clickSlot(slot, false);
        assertTrue(bench.screen.method_17577().field_7761.get(slot).method_7681());
        // A 22-pixel-wide draw must start 5 pixels left of the selected slot's x on screen.
        assertTrue(bench.draw().draws.stream().anyMatch(d -> d.width() == 22 && d.x() == bench.left + bench.screen.method_17577().field_7761.get(slot).field_7873 - 5));

        // The click at (55, 125) starts the craft on the server right away.
        bench.click(55, 125);
        assertEquals(1, te.getCraft());
        ScreenInput.ticks(20);
        int synced = ((DecobenchScreenHandler) bench.screen.method_17577()).crafting[1];
        assertTrue(synced > 0 && synced <= te.getCraftingTimer());
        // The bar is 60 pixels for 40 units of progress, rounded up, so 20 synced units give 30
        // pixels.
        assertEquals((int) Math.ceil(synced / 40f * 60), fill(bench.draw(), 0xFFFFFF00).width());
        ScreenInput.ticks(25);
        // After 45 ticks in all, the crafted clovers sit in the result slot.
        assertSame(new class_1799(clovers).method_7909(), te.getResult().method_5438(0).method_7909());

        // Output into the third hotbar slot, then Escape
        bench.clickSlot(10, false);
        // Slot 10 is the output, and slot 2 is the third hotbar slot.
        bench.clickSlot(2, false);
        assertSame(new class_1799(clovers).method_7909(), inventory.method_5438(2).method_7909());
        assertTrue(te.getResult().method_5438(0).method_7960());
        bench.key(256);
        // Escape closes both the client screen and the server menu.
        assertNull(Launcher.client.field_1755);
        assertNull(Launcher.player.field_7512);
    }

    @Test
    void tabsWrapAroundAndSearchFiltersOnTheServer()
    {
        ScreenInput bench = openBench(new class_2338(310, 64, 300));
        // The tab names sorted in order, to predict the wrap-around.
        List<String> tabs = new ArrayList<>(new TreeSet<>(GroupSelector.SELECT.keySet()));
        String last = tabs.get(tabs.size() - 1);

        // From the opening "All" tab, the left arrow wraps to the last tab. Its label is drawn
        // with a capital first letter, and the server lists that group's blocks.
        bench.click(50, 25);
        assertTrue(texts(bench.draw()).contains(Character.toUpperCase(last.charAt(0)) + last.substring(1)));
        assertEquals(ModuleBlocks.BLOCKS_PER_GROUP.get(last).size(), server().getItemsSize());
        // The right arrow steps from the last tab to "All", and once more to the first tab, which
        // may have no blocks, hence getOrDefault.
        bench.click(177, 25);
        assertTrue(texts(bench.draw()).contains("All"));
        int all = server().getItemsSize();
        bench.click(177, 25);
        assertEquals(ModuleBlocks.BLOCKS_PER_GROUP.getOrDefault(tabs.get(0), List.of()).size(), server().getItemsSize());

        // The search button shows every item, then each typed character filters both handlers
        bench.click(192, 25);
        assertEquals(all, server().getItemsSize());
        bench.draw();
        // Typing "hollow" leaves only the hollow log on both the server and the client handler.
        bench.type("hollow");
        assertTrue(texts(bench.draw()).contains("hollow"));
        assertEquals(1, server().getItemsSize());
        assertEquals(1, ((DecobenchScreenHandler) bench.screen.method_17577()).getItemsSize());
        assertSame(new class_1799(ModuleBlocks.DECOBLOCKS.get("hollow_log")).method_7909(), server().items.get(0).method_7909());
        bench.click(50, 25); // the tab arrows are hidden while searching
        assertEquals(1, server().getItemsSize());
        "hollow".chars().forEach(c -> bench.key(259));
        assertEquals(all, server().getItemsSize());

        // The click at (193, 8) closes both the screen and the server menu.
        bench.click(193, 8);
        assertNull(Launcher.client.field_1755);
        assertNull(Launcher.player.field_7512);
    }

    @Test
    void scrollingStaysWithinThePage()
    {
        // Enough blocks for more than four rows beyond the page (set before opening: the handlers fill their list then)
        List<class_2248> extra = new ArrayList<>(Collections.nCopies(42, ModuleBlocks.DECOBLOCKS.get("clovers_1")));
        ModuleBlocks.BLOCKS_PER_GROUP.put("zz_more", extra);
        try
        {
            ScreenInput bench = openBench(new class_2338(320, 64, 300));
            // Rows beyond the four shown, with seven items per row and rounded up. For example, 50
            // items give (50 + 6) / 7 - 4 = 4.
            int rows = (server().getItemsSize() + 6) / 7 - 4;
            assertTrue(rows > 3);
            // The cursor track is 42 pixels, so each row scrolled moves the cursor 42 / rows
            // pixels. With 4 rows that is 10.5.
            double step = 42.0 / rows;
            // Wheel up at the top stays at the top; the cursor is drawn at 39 + 9 + offset * 42
            assertTrue(bench.screen.method_25401(0, 0, 0, 1));
            assertCursorAt(bench, 0);
            assertTrue(bench.screen.method_25401(0, 0, 0, -1));
            assertCursorAt(bench, (int) step);
            // Dragging the cursor down one unit moves two steps; the down arrow one step per tick while held
            bench.press(189, 48 + (int) step + 3);
            bench.screen.method_25403(new class_11909(0, 0, 0, 0), 0, 1);
            bench.release(189, 48);
            assertCursorAt(bench, (int) (3 * step));
            // Holding the down arrow at y 100 for rows + 3 ticks is more than enough; the cursor
            // must stop at the bottom, 42.
            bench.press(189, 100);
            ScreenInput.ticks(rows + 3);
            bench.release(189, 100);
            assertCursorAt(bench, 42);
            // At the bottom, the first display slot, 11, shows the item at index rows * 7 of the
            // server list.
            assertEquals(server().items.get(rows * 7).method_7909(), server().field_7761.get(11).method_7677().method_7909());
            bench.key(256);
        }
        finally
        {
            // Removing the extra group even when an assertion fails keeps the normal groups for
            // the other tests.
            ModuleBlocks.BLOCKS_PER_GROUP.remove("zz_more");
        }
        // A single page does not scroll
        ScreenInput bench = openBench(new class_2338(320, 64, 300));
        // With a single page the wheel is not handled and returns false.
        assertFalse(bench.screen.method_25401(0, 0, 0, -1));
        bench.key(256);
    }

    private static void assertCursorAt(ScreenInput bench, int offset)
    {
        // The cursor sprite is taken from texture position (247, 49) and drawn at top + 48 +
        // offset, so offset 0 is y top + 48.
        assertTrue(bench.draw().draws.stream().anyMatch(d -> d.u() == 247 && d.v() == 49 && d.y() == bench.top + 48 + offset),
            "cursor at " + offset);
    }

    @Test
    void clicksBelowTheDisplaySlotsAreForcedPickups()
    {
        ScreenInput bench = openBench(new class_2338(330, 64, 300));
        Launcher.player.method_31548().method_5447(0, new class_1799(class_1802.field_8446, 3));
        // Shift-click would quick-move (which this menu refuses); the screen makes it a pickup
        bench.clickSlot(0, true);
        // Both the server's and the client's handler carry the 3 dye on the cursor.
        assertEquals(3, server().method_34255().method_7947());
        assertEquals(3, bench.screen.method_17577().method_34255().method_7947());
        // A display slot only selects: the stack there and the cursor stay
        class_1799 shown = server().field_7761.get(11).method_7677().method_7972();
        // Slot 11 is a display slot; clicking it only selects, so the cursor keeps its 3 and the
        // shown stack is unchanged.
        bench.clickSlot(11, false);
        assertEquals(3, server().method_34255().method_7947());
        assertTrue(class_1799.method_7973(shown, server().field_7761.get(11).method_7677()));
        // Clicking hotbar slot 0 puts the 3 dye back into inventory slot 0.
        bench.clickSlot(0, false);
        assertEquals(3, Launcher.player.method_31548().method_5438(0).method_7947());
        bench.key(256);
    }
}
