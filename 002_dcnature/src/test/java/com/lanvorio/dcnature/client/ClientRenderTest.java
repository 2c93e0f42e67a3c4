/*
 * Checks how the mod's blocks are drawn on the client: baked models and their rotation and scale,
 * animated block entities, the gramophone disc overlay, the placement preview outline, underlays
 * sent by packet, and render layers. Most tests set blocks on the server, tick to carry them over,
 * move the client player into view, render one frame and compare the drawn vertices with baked
 * quads. Quads are compared as sets of corner keys on a 1/512 grid, so the order of quads and of
 * vertices within a quad does not matter. After each test, stepBack moves the player back and
 * empties its main hand.
 */
package com.lanvorio.dcnature.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.dcnature.common.tileentities.RecordPlayerTileEntity;
import com.lanvorio.dcnature.network.DecocraftPacketHandler;
import com.lanvorio.dcnature.network.server.SSyncUnderlayAdd;
import com.lanvorio.dcnature.network.server.SSyncUnderlayRemove;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_11515;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import net.minecraft.class_777;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Blocks at x 400-499, set on the server and carried to the client world by a tick; the client player is moved next to them and put back after each test.
class ClientRenderTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    @AfterEach
    void stepBack()
    {
        // Only the client player is moved. Returning it to the origin with zero yaw and pitch
        // gives the next test a known camera.
        place(0, 0, 0, 0, 0);
        // Empties the main hand so a held item, such as the garden gate in the preview test,
        // cannot add outline lines to later frames.
        Launcher.client.field_1724.method_6122(class_1268.field_5808, class_1799.field_8037);
    }

    private static class_2960 id(String path)
    {
        return class_2960.method_60655("decocraft_nature", path);
    }

    private static class_2248 block(String id)
    {
        return class_7923.field_41175.method_63535(id(id));
    }

    private static class_1059 atlas()
    {
        return (class_1059) Launcher.client.method_1531().method_4619(class_1059.field_5275);
    }

    private static class_1058 sprite(String material)
    {
        // Sprites are looked up as decocraft_nature:block/<material> in the block atlas.
        return atlas().method_4608(id("block/" + material));
    }

    private static void place(double x, double y, double z, float yaw, float pitch)
    {
        class_746 player = Launcher.client.field_1724;
        player.method_5814(x, y, z);
        player.method_36456(yaw);
        player.method_36457(pitch);
    }

    // A block set on the server world; the next tick carries it to the client world
    private static void setOnServer(class_2338 pos, class_2680 state)
    {
        Launcher.world.method_8652(pos, state, 3);
        Launcher.tick();
    }

    private static class_2680 facing(class_2248 block, class_2350 facing)
    {
        // The block's default state, with only its facing property replaced.
        return block.method_9564().method_11657(class_2741.field_12481, facing);
    }

    // The model the game baked for the block's state with that facing, from its block-state file
    private static List<class_777> bake(String id, class_2350 facing)
    {
        return Launcher.client.method_1554().getModel(facing(block(id), facing)).getQuads(null);
    }

    // Renders a frame and gives the vertices of the layer, in world coordinates
    private static List<class_287.Vertex> frame(String layer)
    {
        // The buffers of earlier frames are cleared so only this frame's geometry is read.
        List<class_287> drawn = Launcher.client.method_22940().method_23000().drawn;
        drawn.clear();
        Launcher.client.field_1769.render(0f);
        class_243 cam = Launcher.client.field_1773.method_19418().method_19326();
        List<class_287.Vertex> vertices = new ArrayList<>();
        // Only buffers of the named layer are kept, such as "entity_cutout" for block entities or
        // "lines" for outlines.
        for (class_287 buffer : drawn)
            if (buffer.layer.name.equals(layer))
                for (class_287.Vertex v : buffer.vertices)
                {
                    // The vertices are relative to the camera, so adding its position gives world
                    // coordinates. For example, a camera x of 420.5 and a vertex x of -0.5 give
                    // 420.0. The vertex objects are changed in place.
                    v.x += cam.field_1352;
                    v.y += cam.field_1351;
                    v.z += cam.field_1350;
                    vertices.add(v);
                }
        return vertices;
    }

    private static List<class_287.Vertex> near(List<class_287.Vertex> vertices, class_2338 pos)
    {
        class_238 box = new class_238(pos).method_1014(1);
        // All six bounds are inclusive. The tests keep their blocks at least four apart, so a
        // neighbour never falls inside the box.
        return vertices.stream().filter(v -> v.x >= box.field_1323 && v.x <= box.field_1320 && v.y >= box.field_1322
            && v.y <= box.field_1325 && v.z >= box.field_1321 && v.z <= box.field_1324).toList();
    }

    // A point on a grid of 1/32 pixel
    private static String key(double x, double y, double z)
    {
        // 512 steps per block are 16 pixels of 32 steps each. Rounding absorbs float noise, so
        // 0.0625 becomes 32 and 0.9375 becomes 480.
        return Math.round(x * 512) + "," + Math.round(y * 512) + "," + Math.round(z * 512);
    }

    /**
     * Adds at to each corner and keeps the four keys as a set. A quad with repeated corners gives
     * fewer than four keys.
     */
    private static Set<String> corners(class_777 quad, class_2338 at)
    {
        Set<String> corners = new HashSet<>();
        for (int i = 0; i < 4; i++)
            corners.add(key(quad.position(i).x() + at.method_10263(), quad.position(i).y() + at.method_10264(), quad.position(i).z() + at.method_10260()));
        return corners;
    }

    /**
     * Because the result is a set of sets, two quads with the same corners count once.
     */
    private static Set<Set<String>> quads(List<class_777> quads, class_2338 at)
    {
        Set<Set<String>> all = new HashSet<>();
        quads.forEach(q -> all.add(corners(q, at)));
        return all;
    }

    /**
     * Reads the list four vertices at a time as one quad. A count that is not a multiple of four
     * makes subList throw at the end.
     */
    private static Set<Set<String>> quads(List<class_287.Vertex> vertices)
    {
        Set<Set<String>> all = new HashSet<>();
        for (int i = 0; i < vertices.size(); i += 4)
        {
            Set<String> quad = new HashSet<>();
            for (class_287.Vertex v : vertices.subList(i, i + 4))
                quad.add(key(v.x, v.y, v.z));
            all.add(quad);
        }
        return all;
    }

    /**
     * Each vertex's u and v must lie within the sprite's bounds, both ends included. The failure
     * message prints the offending vertex.
     */
    private static void assertOnSprite(List<class_287.Vertex> vertices, class_1058 sprite)
    {
        for (class_287.Vertex v : vertices)
            assertTrue(v.u >= sprite.method_4594() && v.u <= sprite.method_4577() && v.v >= sprite.method_4593() && v.v <= sprite.method_4575(), v.toString());
    }

    @Test
    void staticModelBakesOneQuadPerFaceWithTheMaterialSprite()
    {
        List<class_777> quads = bake("clovers_1", class_2350.field_11043);
        class_1058 sprite = sprite("clovers_1");
        assertEquals(id("block/clovers_1"), sprite.method_45851().method_45816());
        assertEquals(12, quads.size());
        quads.forEach(q -> assertSame(sprite, q.sprite()));
        // The base cube (-6, 0, -6)..(6, 8, 6) centred on the block and moved back by its root node (0, 0, 1):
        // its north face with uv (0, 0)..(12, 8) of 16
        class_777 north = quads.stream().filter(q -> q.face() == class_2350.field_11043).findFirst().orElseThrow();
        class_2338 o = class_2338.field_10980;
        // The cube's x runs from -6 + 8 = 2 to 14 pixels, which is .125 to .875, and its y from 0
        // to 8 pixels, which is 0 to .5. Moving back one pixel puts the north face at z 1 / 16 =
        // .0625.
        assertEquals(Set.of(key(.125, 0, .0625), key(.875, 0, .0625), key(.125, .5, .0625), key(.875, .5, .0625)), corners(north, o));
        Set<Float> us = new HashSet<>(), vs = new HashSet<>();
        for (int i = 0; i < 4; i++)
        {
            // The packed value holds u as float bits in its high 32 bits and v in its low 32 bits.
            us.add(Float.intBitsToFloat((int) (north.packedUV(i) >>> 32)));
            vs.add(Float.intBitsToFloat((int) north.packedUV(i)));
        }
        // A u from 0 to 12 of 16 is 0 to .75 across the sprite, and a v from 0 to 8 of 16 is 0 to
        // .5; both are mapped into the atlas through the sprite.
        assertEquals(Set.of(sprite.method_4580(0), sprite.method_4580(.75f)), us);
        assertEquals(Set.of(sprite.method_4570(0), sprite.method_4570(.5f)), vs);
    }

    @Test
    void bakeTurnsWithTheFacingScalesByTheEntryAndCoversTheHitBox()
    {
        // Facing east the north face turns to the east side, and the quads fill the block's east hit-box
        List<class_777> east = bake("garden_gate", class_2350.field_11034);
        class_777 north = east.stream().filter(q -> q.face() == class_2350.field_11043).findFirst().orElseThrow();
        for (int i = 0; i < 4; i++)
            assertEquals(.9375f, north.position(i).x(), 1e-5);
        // Only the minimum and maximum corners are compared, so the quads' overall extent must
        // equal the hit-box exactly on the 1/512 grid.
        assertEquals(span(hitBox(class_2338.field_10980)), span(bounds(quads(east, class_2338.field_10980))));
        // Scale 2 (garden_crate) doubles the model about the block's bottom centre; the root offset stays one pixel
        class_777 big = bake("garden_crate", class_2350.field_11043).stream()
            .filter(q -> q.face() == class_2350.field_11043).findFirst().orElseThrow();
        // Doubling about the centre .5 takes x out to -.25 and 1.25 and the height to 1. The z
        // value of -.3125 is the expected result of doubling the model with the root offset kept
        // at one pixel.
        assertEquals(Set.of(key(-.25, 0, -.3125), key(1.25, 0, -.3125), key(-.25, 1, -.3125), key(1.25, 1, -.3125)),
            corners(big, class_2338.field_10980));
    }

    // The garden gate's hit-box facing east, at pos
    private static class_238 hitBox(class_2338 pos)
    {
        // The shape's bounds are local to the block, so the next line shifts them by pos into
        // world coordinates.
        class_238 box = facing(block("garden_gate"), class_2350.field_11034).method_26218(Launcher.clientWorld, pos).method_1107();
        return new class_238(box.field_1323 + pos.method_10263(), box.field_1322 + pos.method_10264(), box.field_1321 + pos.method_10260(),
            box.field_1320 + pos.method_10263(), box.field_1325 + pos.method_10264(), box.field_1324 + pos.method_10260());
    }

    private static String span(class_238 box)
    {
        return key(box.field_1323, box.field_1322, box.field_1321) + " " + key(box.field_1320, box.field_1325, box.field_1324);
    }

    private static class_238 bounds(Set<Set<String>> quads)
    {
        // Starting at ±1e9 lets the first corner set both limits. An empty set would give an
        // inverted box.
        double[] min = {1e9, 1e9, 1e9}, max = {-1e9, -1e9, -1e9};
        for (String corner : quads.stream().flatMap(Set::stream).toList())
        {
            String[] c = corner.split(",");
            for (int i = 0; i < 3; i++)
            {
                // Turns each key back into block units by dividing by 512.
                min[i] = Math.min(min[i], Long.parseLong(c[i]) / 512.0);
                max[i] = Math.max(max[i], Long.parseLong(c[i]) / 512.0);
            }
        }
        return new class_238(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    @Test
    void animatedBlockIsDrawnWithItsCurrentKeyframes() throws InterruptedException
    {
        class_2338 pos = new class_2338(420, 64, 420);
        // The player stands 3.5 blocks toward lower z, level with the block and pitched 20, so the
        // block is in view.
        place(420.5, 64, 416.5, 0, 20);
        setOnServer(pos, block("venus_flytrap").method_9564());

        // At time 0 the block entity draws the static bake: 12 quads on the flytrap's sprite
        List<class_287.Vertex> idle = near(frame("entity_cutout"), pos);
        // 48 vertices are 12 quads of four vertices each.
        assertEquals(48, idle.size());
        assertOnSprite(idle, sprite("venus_flytrap"));
        List<class_777> baked = bake("venus_flytrap", class_2350.field_11043);
        // Before any animation, the drawn quads match the static bake at pos exactly.
        assertEquals(quads(baked, pos), quads(idle));

        // Right-clicked on the server: the next tick's update packet starts "snap" on the client, and a few client
        // ticks later the "disc" bone (the top cube) has turned
        Launcher.player.field_13974.method_14262(Launcher.player, Launcher.world, class_1799.field_8037, class_1268.field_5808,
            new class_3965(class_243.method_24953(pos), class_2350.field_11043, pos, false));
        // This tick carries the block entity's update to the client, which starts the "snap"
        // animation.
        Launcher.tick();
        assertEquals("snap", ((AnimatedTileEntity) Launcher.clientWorld.method_8321(pos)).getAnimationName());
        // The animation runs on real time, so 60 ms must pass before the client tick that updates
        // it.
        Thread.sleep(60);
        Launcher.client.method_1574();
        Set<Set<String>> snapping = quads(near(frame("entity_cutout"), pos));
        assertEquals(12, snapping.size());
        for (int i = 0; i < 12; i++)
            assertEquals(i < 6, snapping.contains(corners(baked.get(i), pos)), "quad " + i + " of the body (first 6) or the disc");
    }

    @Test
    void animatedModelLinesUpWithTheStaticBakeForEachFacing()
    {
        place(420.5, 64, 426.5, 0, 20);
        // The x value goes up by four before each use, placing the blocks at 420, 424 and 428.
        // North is left out because the previous test already compares it.
        int x = 416;
        for (class_2350 facing : new class_2350[] {class_2350.field_11034, class_2350.field_11035, class_2350.field_11039})
        {
            class_2338 pos = new class_2338(x += 4, 64, 430);
            setOnServer(pos, facing(block("venus_flytrap"), facing));
            assertEquals(quads(bake("venus_flytrap", facing), pos),
                quads(near(frame("entity_cutout"), pos)), facing.toString());
        }
    }

    @Test
    void jukeboxDrawsTheDiscModelOverItOnlyWithADisc()
    {
        class_2338 pos = new class_2338(440, 64, 420);
        place(440.5, 64, 416.5, 0, 20);
        setOnServer(pos, block("garden_gramophone").method_9564());
        List<class_287.Vertex> empty = near(frame("entity_cutout"), pos);
        assertEquals(48, empty.size());
        assertOnSprite(empty, sprite("garden_gramophone"));

        // A disc goes in on the server; the next tick's update packet reaches the client's block entity
        RecordPlayerTileEntity server = (RecordPlayerTileEntity) Launcher.world.method_8321(pos);
        assertTrue(server.insertDisc(new class_1799(class_1802.field_8075)));
        Launcher.tick();

        List<class_287.Vertex> playing = near(frame("entity_cutout"), pos);
        // 72 vertices are the 48 of the gramophone plus 24, or six quads, for the disc. The base
        // comes first in the buffer.
        assertEquals(72, playing.size());
        assertEquals(quads(empty), quads(playing.subList(0, 48)));
        List<class_287.Vertex> disc = playing.subList(48, 72);
        assertOnSprite(disc, sprite("disc_cat"));
        // The disc lies between 9 and 9.5 pixels above the floor, which is y 64.5625 to 64.59375,
        // with a slack of 1e-4.
        assertTrue(disc.stream().allMatch(v -> v.y >= 64 + 9 / 16f - 1e-4 && v.y <= 64 + 9.5 / 16f + 1e-4));

        // Ejected on the server: the overlay goes with the next tick
        assertFalse(server.ejectDisc().method_7960());
        // The tick carries the removal to the client, after which only the gramophone's 48
        // vertices are drawn.
        Launcher.tick();
        assertEquals(48, near(frame("entity_cutout"), pos).size());
    }

    @Test
    void placementPreviewOutlinesEachElementWhereTheBlockWouldGo()
    {
        // The player faces west looking down at the top of a block, holding a garden gate
        class_2338 target = new class_2338(450, 63, 440), spot = target.method_10084();
        setOnServer(target, block("clovers_1").method_9564());
        // Yaw 90 turns the player west, toward the target; pitch 60 looks down at its top. The
        // preview goes to the block space above it.
        place(451.9, 64, 440.5, 90, 60);
        Launcher.client.field_1724.method_6122(class_1268.field_5808, new class_1799(class_7923.field_41178.method_63535(id("garden_gate"))));

        // One white box of 12 lines per element, facing back east, on the baked model and inside the hit-box
        List<class_287.Vertex> lines = frame("lines");
        // At two vertices per line, 48 vertices are 24 lines.
        assertEquals(48, lines.size());
        // Every line vertex is fully opaque white.
        assertTrue(lines.stream().allMatch(v -> v.red == 255 && v.green == 255 && v.blue == 255 && v.alpha == 255));
        Set<String> ends = new HashSet<>(), corners = new HashSet<>();
        lines.forEach(v -> ends.add(key(v.x, v.y, v.z)));
        quads(bake("garden_gate", class_2350.field_11034), spot).forEach(corners::addAll);
        // The set of line ends must equal the set of corners of the bake facing east at the spot,
        // in both directions.
        assertEquals(corners, ends);
        // All the lines together span exactly the gate's east-facing hit-box at the spot.
        assertEquals(span(hitBox(spot)), span(bounds(Set.of(ends))));

        Launcher.client.field_1724.method_6122(class_1268.field_5808, class_1799.field_8037);
        // With an empty hand, no preview lines are drawn.
        assertTrue(frame("lines").isEmpty());
    }

    @Test
    void underlaysAreDrawnTurnedByTheirFacingUntilRemoved()
    {
        class_2338 north = new class_2338(460, 64, 460), east = new class_2338(464, 64, 460);
        place(462.5, 64, 456.5, 0, 20);
        // No tick is run here: the underlay packets take effect before the next frame.
        DecocraftPacketHandler.sendToPlayer(new SSyncUnderlayAdd(north, "garden_piece", "pressed_flowers_frame", class_2350.field_11043), Launcher.player);
        DecocraftPacketHandler.sendToPlayer(new SSyncUnderlayAdd(east, "garden_piece", "pressed_flowers_frame", class_2350.field_11034), Launcher.player);

        List<class_287.Vertex> drawn = frame("entity_cutout");
        assertEquals(48, near(drawn, north).size());
        assertOnSprite(near(drawn, north), sprite("pressed_flowers_frame"));
        // The north underlay is drawn exactly as the north-facing bake of its model; the east one
        // below must match the east-facing bake.
        assertEquals(quads(bake("pressed_flowers_frame", class_2350.field_11043), north), quads(near(drawn, north)));
        assertEquals(48, near(drawn, east).size());
        assertEquals(quads(bake("pressed_flowers_frame", class_2350.field_11034), east), quads(near(drawn, east)));

        DecocraftPacketHandler.sendToPlayer(new SSyncUnderlayRemove(east), Launcher.player);
        drawn = frame("entity_cutout");
        assertTrue(near(drawn, east).isEmpty());
        assertEquals(48, near(drawn, north).size());
        // The north underlay is removed too, so no later frame draws it near these positions.
        DecocraftPacketHandler.sendToPlayer(new SSyncUnderlayRemove(north), Launcher.player);
    }

    @Test
    void renderLayersFollowTransparencyAndAnimation()
    {
        // clovers_1 has its own layer, while the crate, the animated flytrap and the gramophone
        // all share the other one.
        assertEquals(class_11515.field_60925, BlockRenderLayerMap.get(block("clovers_1")));
        assertEquals(class_11515.field_60926, BlockRenderLayerMap.get(block("garden_crate")));
        assertEquals(class_11515.field_60926, BlockRenderLayerMap.get(block("venus_flytrap")));
        assertEquals(class_11515.field_60926, BlockRenderLayerMap.get(block("garden_gramophone")));
    }
}
