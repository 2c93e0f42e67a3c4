// Stand-in for Minecraft's ClientWorld (class_638): a client-side world whose particles go to the
// client's particle manager
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_310 client;

    public class_638(class_310 client) {
        super(true);
        this.client = client;
    }

    // The server's block update: the state is set as the server's, its block entity made or removed with it
    public void method_41928(class_2338 pos, class_2680 state, int flags) {
        method_8652(pos, state, flags);
    }

    @Override
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super.method_8406(parameters, x, y, z, velocityX, velocityY, velocityZ);
        // No distance or particle-setting check, unlike the game.
        client.field_1713.method_3056(parameters, x, y, z, velocityX, velocityY, velocityZ);
    }
}
