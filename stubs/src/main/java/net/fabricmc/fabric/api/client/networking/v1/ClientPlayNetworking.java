// Stand-in for Fabric API's ClientPlayNetworking (loopback through PayloadTypeRegistry)
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.playS2C().receiver(id, (payload, player) -> handler.receive((T) payload, new Context(class_310.method_1551())));
    }

    // Delivered to the server as the local client's server-side player
    public static void send(class_8710 payload) {
        // The server receiver runs at once on this thread; a real packet arrives later.
        PayloadTypeRegistry.playC2S().deliver(PayloadTypeRegistry.localPlayer, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
        public class_746 player() {
            return client.field_1724;
        }
    }
}
