// Stand-in for Minecraft's ServerChunkManager (class_3215): collects the positions whose change must reach the players
// and, each tick, sends them to the local client as the game's block and block-entity update packets would
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class class_3215
{
    private final class_3218 field_13945;
    public final Set<class_2338> pendingUpdates = new LinkedHashSet<>();

    public class_3215(class_3218 world)
    {
        this.field_13945 = world;
    }

    public void method_14128(class_2338 pos) { pendingUpdates.add(pos.method_10062()); }

    // The flush of the marked positions: each one's block state, then the update packet of the block entity there, if any
    public void method_12127(BooleanSupplier shouldKeepTicking, boolean tickChunks)
    {
        List<class_2338> updates = List.copyOf(pendingUpdates);
        pendingUpdates.clear();
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || !field_13945.method_18456().contains(PayloadTypeRegistry.localPlayer))
            return;
        for (class_2338 pos : updates)
        {
            client.field_1687.method_41928(pos, field_13945.method_8320(pos), 19);
            class_2586 blockEntity = field_13945.method_8321(pos);
            if (blockEntity != null && blockEntity.method_38235() instanceof class_2622 packet)
                packet.apply(client.field_1687);
        }
    }
}
