// Stand-in for Minecraft's ClientPlayerEntity (class_746)
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_310 client;

    public class_746(class_310 client, class_638 world) {
        super(world);
        this.client = client;
    }

    // Closing the handler also closes the screen showing it
    @Override
    public void method_7346() {
        super.method_7346();
        client.method_1507(null);
    }
}
