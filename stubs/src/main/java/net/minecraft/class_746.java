// Stand-in for Minecraft's ClientPlayerEntity (class_746)
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class class_746 extends class_1657 {
    private final class_310 client;

    public class_746(class_310 client, class_638 world) {
        super(world);
        this.client = client;
    }

    // Closing the handler also closes the screen showing it, and tells the server, which closes its
    // handler (in one JVM: the local server player's)
    @Override
    public void method_7346() {
        class_3222 server = PayloadTypeRegistry.localPlayer;
        // Server handler closed by direct call, not a packet.
        if (field_7512 != null && server != null && server.field_7512 != null && server.field_7512.clientCopy == field_7512) server.method_7346();
        super.method_7346();
        client.method_1507(null);
    }
}
