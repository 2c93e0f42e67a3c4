// Stand-in for Fabric API's ServerPlayNetworking (loopback through PayloadTypeRegistry)
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking
{
    /**
     * Returns nothing here, where Fabric API returns whether the handler got registered.
     */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler)
    {
        PayloadTypeRegistry.playC2S().receiver(id, (payload, player) -> handler.receive((T) payload, new Context(player)));
    }

    public static void send(class_3222 player, class_8710 payload)
    {
        PayloadTypeRegistry.playS2C().deliver(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710>
    {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player)
    {
        public MinecraftServer server() { return player.method_51469().method_8503(); }
    }
}
