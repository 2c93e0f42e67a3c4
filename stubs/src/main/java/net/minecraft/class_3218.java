// Stand-in for Minecraft's ServerWorld (class_3218)
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937
{
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final Map<String, class_2520> savedData;
    private final class_26 persistentStateManager;

    public class_3218(MinecraftServer server)
    {
        this(server, new HashMap<>());
    }

    // Stand-in only: a world over the saved data of an earlier one (the data directory), as a reload
    public class_3218(MinecraftServer server, Map<String, class_2520> savedData)
    {
        super(false);
        this.server = server;
        this.savedData = savedData;
        this.persistentStateManager = new class_26(savedData);
    }

    public Map<String, class_2520> savedData() { return savedData; }

    public MinecraftServer method_8503() { return server; }
    public class_3215 method_14178() { return chunkManager; }
    public void method_29199(long timeOfDay) { time = timeOfDay; }
    public class_26 method_17983() { return persistentStateManager; }

    public List<class_3222> method_18456()
    {
        return entities.stream().filter(e -> e instanceof class_3222 && !e.method_31481()).map(e -> (class_3222) e).toList();
    }

    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { chunkManager.method_14128(pos); }

    // As the game's world tick: the chunk manager sends the changes marked so far, then entities and block entities tick
    @Override
    public void method_18471()
    {
        chunkManager.method_12127(() -> true, true);
        super.method_18471();
    }
}
