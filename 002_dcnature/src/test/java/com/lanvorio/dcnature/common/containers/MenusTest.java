/*
 * Drives the mod's three block menus and its creative tabs the way a player would. A player made
 * by playerAt right-clicks the block through use, moves stacks with handler slot clicks and sends
 * client packets with ClientPlayNetworking.send, while Launcher.tick steps the server so timed
 * work and the client copies of the handlers catch up. The tests read state back from both the
 * server tile entity and the handler on Launcher.client. The storage test also saves its tile
 * entity to a tag and loads it back. playerAt swaps PayloadTypeRegistry.localPlayer and keeps the
 * old one in previousLocal, which leave restores after each test. Tick counts in the assertions
 * are exact, so changing a period or a cost in the tile entities moves them.
 */
package com.lanvorio.dcnature.common.containers;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.groups.GroupSelector;
import com.lanvorio.dcnature.common.items.DecoBlockItem;
import com.lanvorio.dcnature.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.dcnature.common.tileentities.DecobenchTileEntity;
import com.lanvorio.dcnature.common.tileentities.DecomposerTileEntity;
import com.lanvorio.dcnature.network.client.CDecobenchClick;
import com.lanvorio.dcnature.network.client.CDecobenchCraft;
import com.lanvorio.dcnature.network.client.CDecobenchScroll;
import com.lanvorio.dcnature.network.client.CDecobenchSearch;
import com.lanvorio.dcnature.network.client.CDecobenchSelectTab;
import com.lanvorio.dcnature.network.client.CDecomposerCraft;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_11368;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MenusTest
{
    /**
     * The local player that playerAt replaced, kept so leave can put it back; null when the
     * current test made no player.
     */
    private static class_3222 previousLocal;

    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    // The player leaves the menu (closing the client screen closes the server handler too) and the
    // local client stands for the launcher's player again.
    @AfterEach
    void leave()
    {
        Launcher.client.field_1724.method_7346();
        // Restored only when this test made a player, then cleared so a later test without
        // playerAt does not restore a stale one.
        if (previousLocal != null)
            PayloadTypeRegistry.localPlayer = previousLocal;
        previousLocal = null;
    }

    private static class_1792 item(String path)
    {
        // Resolves decocraft_nature:path in class_7923.field_41178, so tests can compare mod items
        // without holding fields for them.
        return class_7923.field_41178.method_63535(class_2960.method_60655("decocraft_nature", path));
    }

    // A fresh player in front of the block, connected as the local client, with an empty hand selected.
    private static class_3222 playerAt(class_2338 pos)
    {
        class_3222 player = new class_3222(Launcher.world);
        // Centred on x, 2.5 blocks along z from the block's corner, at the block's own y.
        player.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 2.5);
        // The tests fill only hotbar slots 0 to 3, so slot 8 stays empty unless the storage test
        // puts a block there on purpose.
        player.method_31548().field_7545 = 8;
        Launcher.world.method_8649(player);
        // The old value is saved before the swap so leave can restore it after the test.
        previousLocal = PayloadTypeRegistry.localPlayer;
        PayloadTypeRegistry.localPlayer = player;
        return player;
    }

    private static class_1269 use(class_3222 player, class_2338 pos)
    {
        // Aims at the block centre on face field_11036 with the main hand and the selected stack;
        // the result lets tests check for field_5812.
        return player.field_13974.method_14262(player, Launcher.world, player.method_6047(), class_1268.field_5808,
            new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    // Left clicks on handler slots, as the client's click packets make the server handler do.
    private static void click(class_3222 player, int... slots)
    {
        // Each slot gets one click in turn, so click(player, 0, 9) picks up the stack in slot 0
        // and puts it down in slot 9.
        for (int slot : slots)
            player.field_7512.method_7593(slot, 0, class_1713.field_7790, player);
    }

    private static void ticks(int n)
    {
        // One Launcher.tick per step; the timed assertions count these calls.
        for (int i = 0; i < n; i++)
            Launcher.tick();
    }

    private static class_1792 slotItem(class_1703 handler, int slot)
    {
        // The decobench test expects class_1802.field_8162 from a display cell with nothing in it.
        return handler.field_7761.get(slot).method_7677().method_7909();
    }

    @Test
    void storageOpensItsGridMovesStacksSavesAndDropsThem()
    {
        class_2338 pos = new class_2338(200, 64, 0);
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("hollow_log").method_9564(), 3);
        class_3222 player = playerAt(pos);
        class_1661 inventory = player.method_31548();
        inventory.method_5447(0, new class_1799(class_1802.field_20412, 10));

        assertEquals(class_1269.field_5812, use(player, pos));
        DecoStorageScreenHandler handler = assertInstanceOf(DecoStorageScreenHandler.class, player.field_7512);
        // 27 grid slots of the 9 by 3 hollow_log storage plus the player's 36 make 63: grid 0 to
        // 26, main inventory 27 to 53, hotbar 54 to 62.
        assertEquals(9 * 3 + 36, handler.field_7761.size());
        DecoStorageTileEntity storage = (DecoStorageTileEntity) Launcher.world.method_8321(pos);

        click(player, 54, 4); // hotbar slot 0 (after 27 grid and 27 main slots) into grid slot 4
        assertEquals(10, storage.method_5438(4).method_7947());
        handler.method_7593(4, 0, class_1713.field_7794, player); // shift-click: to the player's last free slot
        assertTrue(storage.method_5438(4).method_7960());
        assertEquals(10, inventory.method_5438(8).method_7947());
        // 62 is 54 + 8, the hotbar slot the stack was just moved into.
        handler.method_7593(62, 0, class_1713.field_7794, player); // and back into the first grid slot
        assertEquals(10, storage.method_5438(0).method_7947());

        // One tick passes before the client handler shows the grid layout and its stacks.
        ticks(1);
        DecoStorageScreenHandler client = assertInstanceOf(DecoStorageScreenHandler.class, Launcher.client.field_1724.field_7512);
        assertEquals(List.of(9, 3), List.of(client.getCols(), client.getRows()));
        assertEquals(class_1802.field_20412, slotItem(client, 0));

        // The saved tag carries the grid size as Width and Height beside the stacks, and a fresh
        // tile entity reading it gets 27 slots back with the 10 items in slot 0.
        class_2487 saved = storage.method_38244(Launcher.world.method_30349());
        assertEquals(9, saved.method_10550("Width").orElseThrow());
        assertEquals(3, saved.method_10550("Height").orElseThrow());
        DecoStorageTileEntity reloaded = new DecoStorageTileEntity(pos, storage.method_11010());
        reloaded.method_58690(new class_11368(saved, Launcher.world.method_30349()));
        assertEquals(27, reloaded.method_5439());
        assertEquals(10, reloaded.method_5438(0).method_7947());

        // Closing the client screen leaves player.field_7512 null on the server as well.
        Launcher.client.field_1724.method_7346();
        assertNull(player.field_7512);
        inventory.method_5447(8, new class_1799(item("hollow_log")));
        inventory.field_7545 = 8;
        use(player, pos); // holding the storage block itself: no menu, the block is placed on top
        assertNull(player.field_7512);
        assertSame(ModuleBlocks.DECOBLOCKS.get("hollow_log"), Launcher.world.method_8320(pos.method_10084()).method_26204());

        // Breaking the storage with method_14266 drops its contents: an item entity with all 10
        // items lies inside the block's box.
        player.field_13974.method_14266(pos);
        assertTrue(Launcher.world.method_18467(class_1542.class, new class_238(pos)).stream()
            .anyMatch(drop -> drop.method_6983().method_7909() == class_1802.field_20412 && drop.method_6983().method_7947() == 10));
    }

    @Test
    void decobenchTakesDyeAndBiomaterialPagesItsBlocksAndCraftsThePickedOne()
    {
        class_2338 pos = new class_2338(210, 64, 0);
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("decobench").method_9564(), 3);
        class_3222 player = playerAt(pos);
        // Five of class_1802.field_8446, the white dye of the click comment, in hotbar 0 and two
        // RAW_MATERIAL in hotbar 1.
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8446, 5));
        player.method_31548().method_5447(1, new class_1799(ModuleItems.RAW_MATERIAL, 2));
        use(player, pos);
        DecobenchScreenHandler handler = assertInstanceOf(DecobenchScreenHandler.class, player.field_7512);
        DecobenchTileEntity bench = (DecobenchTileEntity) Launcher.world.method_8321(pos);

        // In this handler slots 0 to 8 are the hotbar, 9 the input and 10 the result.
        click(player, 0, 9); // white dye into the input slot, one eaten every 10 ticks
        // Five dyes at one per 10 ticks take 50 ticks.
        ticks(50);
        click(player, 1, 9);
        ticks(21); // the last one eaten on tick 70 reaches the client on the next tick
        // Each white dye added 4 to red, green and blue, so 5 × 4 = 20 apiece; each raw material
        // counts 1.
        assertEquals(List.of(20, 20, 20, 2), List.of(bench.getColorRed(), bench.getColorGreen(), bench.getColorBlue(), bench.getRawMaterial()));
        assertTrue(bench.getInput().method_5438(0).method_7960());
        // The client handler mirrors the bench through its colors and rawMaterial arrays.
        DecobenchScreenHandler client = assertInstanceOf(DecobenchScreenHandler.class, Launcher.client.field_1724.field_7512);
        assertEquals(List.of(20, 20, 20, 2), List.of(client.colors[0], client.colors[1], client.colors[2], client.rawMaterial[0]));

        // The handler slot of the first display cell; the other cells of the page follow it.
        int first = DecobenchScreenHandler.CONTAINER_SLOT_ID;
        // No tick runs before the slots are checked, so in this setup the search already shows on
        // the server handler when send returns.
        ClientPlayNetworking.send(new CDecobenchSearch("Pressed Flowers"));
        assertEquals(List.of(item("pressed_flowers_frame"), item("pressed_flowers_frame_2"), class_1802.field_8162),
            List.of(slotItem(handler, first), slotItem(handler, first + 1), slotItem(handler, first + 2)));
        ClientPlayNetworking.send(new CDecobenchSelectTab("ground_cover", 0f));
        ClientPlayNetworking.send(new CDecobenchScroll(1f)); // two entries fit one page: it stays on the first
        assertEquals(List.of(item("clovers_1"), item("clovers_2"), class_1802.field_8162),
            List.of(slotItem(handler, first), slotItem(handler, first + 1), slotItem(handler, first + 2)));

        // clovers_1: crafting colour 10/60/10 % of 32 and a low box of one material
        ClientPlayNetworking.send(new CDecobenchClick(handler.field_7761.get(first).method_7677()));
        ClientPlayNetworking.send(new CDecobenchCraft(1));
        // The picked display stack chose the block and one craft takes 40 ticks: the result is
        // still empty after 39 and filled on the 40th.
        ticks(39);
        assertTrue(bench.getResult().method_5438(0).method_7960());
        ticks(1);
        assertEquals(item("clovers_1"), bench.getResult().method_5438(0).method_7909());
        // Worked cost: 10 % of 32 is 3.2 and 60 % is 19.2, taken as 3 and 19, so 20/20/20 becomes
        // 17/1/17; the low box of one material takes raw material from 2 to 1.
        assertEquals(List.of(17, 1, 17, 1), List.of(bench.getColorRed(), bench.getColorGreen(), bench.getColorBlue(), bench.getRawMaterial()));
        // Result slot 10 into hotbar slot 2.
        click(player, 10, 2);
        assertEquals(item("clovers_1"), player.method_31548().method_5438(2).method_7909());

        ClientPlayNetworking.send(new CDecobenchCraft(1)); // not enough green left: cancelled
        ticks(41);
        // After 41 ticks the craft counter is back at 0, nothing was made and the 1 green was not
        // spent, since 19 were needed.
        assertEquals(0, bench.getCraft());
        assertTrue(bench.getResult().method_5438(0).method_7960());
        assertEquals(1, bench.getColorGreen());
        click(player, 2, first + 2); // an empty display cell does not take the carried stack
        // handler.method_34255 still holds the clovers picked up from hotbar 2.
        assertSame(item("clovers_1"), handler.method_34255().method_7909());
    }

    @Test
    void decobenchRefusesBlackDyeAndStopsAtItsLimits()
    {
        class_2338 pos = new class_2338(212, 64, 0);
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("decobench").method_9564(), 3);
        DecobenchTileEntity bench = (DecobenchTileEntity) Launcher.world.method_8321(pos);

        // The bench is fed straight through getInput, with no player or menu; ticks alone drive
        // it.
        bench.getInput().method_5447(0, new class_1799(class_1802.field_8226, 1));
        ticks(10);
        // A full 10-tick period passed and the single item is still there, so it was refused, not
        // eaten.
        assertEquals(1, bench.getInput().method_5438(0).method_7947());
        bench.getInput().method_5447(0, new class_1799(class_1802.field_8264, 22)); // 12 red each: the 22nd would pass 256
        ticks(220);
        // 21 dyes × 12 = 252; the 22nd would make 264, so it stays in the slot even after the 220
        // ticks that 22 periods take.
        assertEquals(252, bench.getColorRed());
        assertEquals(1, bench.getInput().method_5438(0).method_7947());
        for (int count : new int[] {64, 64, 1})
        {
            // Each call replaces the slot with a new stack and waits 10 ticks per item: 64 + 64
            // reach 128, and the final single item is left over, so 128 is the most the bench
            // holds.
            bench.getInput().method_5447(0, new class_1799(ModuleItems.RAW_MATERIAL, count));
            ticks(count * 10);
        }
        assertEquals(128, bench.getRawMaterial());
        assertEquals(1, bench.getInput().method_5438(0).method_7947());
    }

    @Test
    void decomposerBurnsBoneMealAndTurnsListedIngredientsIntoBiomaterial()
    {
        class_2338 pos = new class_2338(220, 64, 0);
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("sprouting_table").method_9564(), 3);
        class_3222 player = playerAt(pos);
        // Two bone meal, four oak logs and one stone, as the click comments name them, in hotbar 0
        // to 2.
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8324, 2));
        player.method_31548().method_5447(1, new class_1799(class_1802.field_8583, 4));
        player.method_31548().method_5447(2, new class_1799(class_1802.field_20391));
        use(player, pos);
        DecomposerScreenHandler handler = assertInstanceOf(DecomposerScreenHandler.class, player.field_7512);
        DecomposerTileEntity decomposer = (DecomposerTileEntity) Launcher.world.method_8321(pos);

        // Here slot 9 is the input, 10 the result and 11 the fuel slot.
        click(player, 0, 11); // bone meal into the fuel slot
        click(player, 2, 9); // stone is no ingredient: the input slot refuses it
        // The refused stone stays on the cursor, which is why the next click starts by putting it
        // back into slot 2.
        assertSame(class_1802.field_20391, handler.method_34255().method_7909());
        click(player, 2, 1, 9); // stone back, oak logs (#minecraft:logs, 2 a craft) in
        // Eleven ticks load one bone meal into the fuel store, worth 1600.
        ticks(11);
        assertEquals(1600, decomposer.getCurrentFuel());

        // One craft of 2 logs takes 40 ticks and burns 10 fuel a tick.
        ClientPlayNetworking.send(new CDecomposerCraft(1));
        ticks(40);
        assertSame(ModuleItems.RAW_MATERIAL, decomposer.getResult().method_5438(0).method_7909());
        // Four logs less the 2 that one craft eats.
        assertEquals(2, decomposer.getInput().method_5438(0).method_7947());
        assertEquals(1600 + 1600 - 40 * 10, decomposer.getCurrentFuel()); // the second bone meal loaded on tick 22
        DecomposerScreenHandler client = assertInstanceOf(DecomposerScreenHandler.class, Launcher.client.field_1724.field_7512);
        // After the same ticks the client handler's crafting and fuel arrays mirror the tile.
        assertEquals(1, client.crafting[0]);
        assertTrue(client.fuel[0] > 0);
        click(player, 10, 3);
        assertSame(ModuleItems.RAW_MATERIAL, player.method_31548().method_5438(3).method_7909());
    }

    @Test
    void decomposerCapsFuelAndWantsTheListedCountOrTakesADecoBlock()
    {
        class_2338 pos = new class_2338(222, 64, 0);
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("sprouting_table").method_9564(), 3);
        DecomposerTileEntity decomposer = (DecomposerTileEntity) Launcher.world.method_8321(pos);

        decomposer.getFuel().method_5447(0, new class_1799(class_1802.field_8324, 12));
        // Twelve bone meal at 11 ticks each would give 19200, but the store stops at 16000, ten
        // loads, and the last 2 stay in the slot.
        ticks(12 * 11);
        assertEquals(16000, decomposer.getCurrentFuel());
        assertEquals(2, decomposer.getFuel().method_5438(0).method_7947());

        // setCraft starts crafting directly, without a packet.
        decomposer.setCraft(1);
        decomposer.getInput().method_5447(0, new class_1799(class_1802.field_8583, 1)); // logs want 2
        // A full craft time passes with one log and nothing comes out.
        ticks(40);
        assertTrue(decomposer.getResult().method_5438(0).method_7960());
        DecoBlockItem clovers = (DecoBlockItem) item("clovers_1");
        decomposer.getInput().method_5447(0, new class_1799(clovers));
        ticks(40);
        // A deco block item needs no listed count: one clovers_1 becomes getMaterial() biomaterial
        // and empties the input.
        assertEquals(clovers.getMaterial(), decomposer.getResult().method_5438(0).method_7947());
        assertTrue(decomposer.getInput().method_5438(0).method_7960());
        ticks(1); // with the input used up it switches itself off
        assertEquals(0, decomposer.getCraft());
    }

    @Test
    void creativeTabsFollowTheirKeysWithTheirIcons()
    {
        List<String> registered = new ArrayList<>();
        // Collects the paths of the decocraft_nature tabs in the registry's own iteration order.
        for (class_1761 tab : class_7923.field_44687)
        {
            class_2960 id = class_7923.field_44687.method_10221(tab);
            if (id.method_12836().equals("decocraft_nature"))
                registered.add(id.method_12832());
        }
        // The TreeSet sorts SELECT's keys, so the tabs must be registered once per key and in
        // sorted key order.
        assertEquals(new ArrayList<>(new TreeSet<>(GroupSelector.SELECT.keySet())), registered);

        class_1761 crafting = GroupSelector.TABS.get("crafting");
        assertSame(item("decobench"), crafting.method_7747().method_7909());
        assertSame(item("clovers_1"), GroupSelector.TABS.get("ground_cover").method_7747().method_7909());
        assertSame(item("bird_house_3"), GroupSelector.TABS.get("garden_decor").method_7747().method_7909());
        assertSame(class_1802.field_20391, GroupSelector.TABS.get("climbing_plants").method_7747().method_7909()); // no such block
        // method_47306(null) runs before method_47313 is read; the crafting tab then lists exactly
        // these four items in this order.
        crafting.method_47306(null);
        List<class_1792> entries = crafting.method_47313().stream().map(class_1799::method_7909).toList();
        assertEquals(List.of(item("decobench"), item("sprouting_table"), ModuleItems.RAW_MATERIAL, ModuleItems.DECOBRUSH), entries);
    }
}
