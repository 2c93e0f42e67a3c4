// Stand-in for Minecraft's GameRenderer (class_757)
package net.minecraft;

public class class_757 {
    private static final double STEP = 0.01;
    private final class_310 client;
    private final class_4184 camera = new class_4184();

    public class_757(class_310 client) {
        this.client = client;
    }

    public class_4184 method_19418() {
        return camera;
    }

    // Finds the block outline the player looks at within reach, stepping along the look vector;
    // the hit side is the outline face the ray came through
    public void method_3190(float tickDelta) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;
        class_243 start = player.method_5836(tickDelta), dir = player.method_5828(tickDelta);
        double reach = player.method_55754();
        // Minecraft casts the ray exactly against block shapes and also checks entities; this stub
        // only samples points every 0.01 blocks and never targets an entity.
        for (double t = 0; t <= reach; t += STEP) {
            double x = start.field_1352 + dir.field_1352 * t, y = start.field_1351 + dir.field_1351 * t, z = start.field_1350 + dir.field_1350 * t;
            class_2338 pos = class_2338.method_49637(x, y, z);
            class_2680 state = client.field_1687.method_8320(pos);
            if (state.method_26215()) continue;
            double lx = x - pos.method_10263(), ly = y - pos.method_10264(), lz = z - pos.method_10260();
            double px = lx - dir.field_1352 * STEP, py = ly - dir.field_1351 * STEP, pz = lz - dir.field_1350 * STEP;
            for (class_238 box : state.method_26204().method_9530(state, client.field_1687, pos, class_3726.method_16194()).method_1090()) {
                if (lx < box.field_1323 || lx > box.field_1320 || ly < box.field_1322 || ly > box.field_1325 || lz < box.field_1321 || lz > box.field_1324) continue;
                class_2350 side = px < box.field_1323 ? class_2350.field_11039 : px > box.field_1320 ? class_2350.field_11034
                        : py < box.field_1322 ? class_2350.field_11033 : py > box.field_1325 ? class_2350.field_11036
                        : pz < box.field_1321 ? class_2350.field_11043 : class_2350.field_11035;
                client.field_1765 = new class_3965(new class_243(x, y, z), side, pos, t == 0);
                return;
            }
        }
        class_243 end = start.method_1031(dir.field_1352 * reach, dir.field_1351 * reach, dir.field_1350 * reach);
        client.field_1765 = class_3965.method_17778(end, player.method_5735(), class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350));
    }
}
