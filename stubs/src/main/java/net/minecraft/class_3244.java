// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): the connection of one player
package net.minecraft;

public class class_3244
{
    private final class_3222 player;

    public class_3244(class_3222 player)
    {
        this.player = player;
    }

    public class_3222 method_32311() { return player; }
}
