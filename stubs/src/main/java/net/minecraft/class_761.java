// Stand-in for Minecraft's WorldRenderer (class_761): a frame updates the crosshair target, renders
// the block entities that have a renderer, runs the end-of-main-pass listeners and draws the entity
// buffers
package net.minecraft;

import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

public class class_761 {
    private final class_310 client;
    private Map<class_2591<?>, class_827<?, ?>> renderers;

    public class_761(class_310 client) {
        this.client = client;
    }

    // Full sky light; block light from the luminance of the block there
    public static int method_23794(class_1937 world, class_2338 pos) {
        // The game uses stored light; luminance 7 gives 0xF00070 here.
        int blockLight = world.method_8320(pos).method_26213();
        return 15 << 20 | blockLight << 4;
    }

    // Renderers are created from the registered factories on the first frame, as on a reload
    public void method_3279() {
        renderers = class_5616.method_32146(new class_5614.class_5615());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(float tickDelta) {
        if (renderers == null) method_3279();
        client.field_1773.method_3190(tickDelta);
        class_4184 camera = client.field_1773.method_19418();
        if (client.field_1724 != null) camera.update(client.field_1724, tickDelta);
        class_243 cam = camera.method_19326();
        class_12075 cameraState = new class_12075();
        cameraState.pos = cam;
        class_11659 queue = new class_11659();
        class_4587 matrices = new class_4587();
        // No frustum or distance culling, unlike the game.
        for (class_2586 be : client.field_1687.getBlockEntities()) {
            class_827 renderer = renderers.get(be.method_11017());
            if (renderer == null) continue;
            Object state = renderer.method_74335();
            renderer.method_74331(be, state, tickDelta, cam, null);
            class_2338 pos = be.method_11016();
            matrices.method_22903();
            matrices.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351, pos.method_10260() - cam.field_1350);
            renderer.method_3569(state, matrices, queue, cameraState);
            matrices.method_22909();
        }
        WorldRenderEvents.END_MAIN.invoker().endMain(new WorldRenderContext(client.field_1773, matrices));
        client.method_22940().method_23000().method_22993();
    }
}
