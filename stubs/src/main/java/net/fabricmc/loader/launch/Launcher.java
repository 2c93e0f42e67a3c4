// Stand-in for the game's start under Fabric Loader: reads fabric.mod.json, runs the mod's entry
// points, then does what the game does at start for the mod (resource reload, model loading, a
// player joining a world, ticks and a rendered frame). The mod's log goes to standard error.
package net.fabricmc.loader.launch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3264;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Launcher
{
    public static MinecraftServer server;
    public static class_3218 world;
    public static class_3222 player;
    public static class_310 client;
    public static class_638 clientWorld;
    private static boolean started;

    public static void main(String[] args)
    {
        start();
        for (int i = 0; i < 20; i++)
            tick();
        client.field_1769.render(0f);
        System.err.println("[launcher] started, ticked 20 times and rendered one frame");
    }

    // Boots the mod once per JVM, as the game does; later calls return at once.
    public static synchronized void start()
    {
        if (started)
            return;
        started = true;
        JsonObject mod;
        try (var in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json"))
        {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("No readable fabric.mod.json on the class path", e);
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // A mod with no main list fails here; Fabric Loader treats a missing entry point list as
        // empty.
        for (var name : entrypoints.getAsJsonArray("main"))
            ((ModInitializer) create(name.getAsString())).onInitialize();
        client = new class_310();
        if (entrypoints.has("client"))
            for (var name : entrypoints.getAsJsonArray("client"))
                ((ClientModInitializer) create(name.getAsString())).onInitializeClient();

        server = new MinecraftServer();
        world = new class_3218(server);
        server.addWorld(world);
        clientWorld = new class_638(client);
        client.joinWorld(clientWorld, new class_746(client, clientWorld));
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());
        client.method_1554().reload();
        ParticleFactoryRegistry.getInstance().applyTo(client.field_1713);

        player = new class_3222(world);
        world.method_8649(player);
        PayloadTypeRegistry.localPlayer = player;
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() { }, server);
    }

    // One game tick: the server world, then the client.
    public static void tick()
    {
        world.method_18471();
        client.method_1574();
    }

    private static Object create(String className)
    {
        try
        {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create entry point " + className, e);
        }
    }
}
