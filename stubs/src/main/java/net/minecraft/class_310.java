// Stand-in for Minecraft's MinecraftClient (class_310): the client singleton with its world, player,
// screen, textures, buffers, particles and models; tasks from other threads wait for the next tick
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 field_1700;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_239 field_1765;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757(this);
    public final class_761 field_1769 = new class_761(this);
    public final class_702 field_1713;
    private final class_1060 field_1764 = new class_1060();
    private final class_1092 field_1763 = new class_1092(field_1764);
    private final class_4599 field_20909 = new class_4599();
    private final class_3300 resourceManager = new class_3300(class_3264.field_14188);
    private final Thread field_1696 = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public int scaledWidth = 427, scaledHeight = 240;

    public class_310() {
        field_1713 = new class_702(null, field_1764);
        field_1700 = this;
    }

    public static class_310 method_1551() {
        return field_1700;
    }

    public class_1060 method_1531() { return field_1764; }
    public class_1092 method_1554() { return field_1763; }
    public class_4599 method_22940() { return field_20909; }
    public class_3300 method_1478() { return resourceManager; }

    // Joins a client world: a fresh world with the given player in it
    public void joinWorld(class_638 world, class_746 player) {
        field_1687 = world;
        field_1724 = player;
        field_1713.method_3045(world);
        world.method_8649(player);
    }

    /**
     * The replaced screen's removed() is not called here, as the game does before switching
     * screens.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, scaledWidth, scaledHeight);
    }

    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == field_1696) task.run();
        else tasks.add(task);
    }

    // One client tick: queued tasks, the screen, the world's block entities and the particles
    public void method_1574() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1687 != null) field_1687.method_18471();
        field_1713.method_3057();
    }
}
