// Stand-in for Minecraft's FlowableFluid (class_3609)
package net.minecraft;

public class class_3609 extends class_3611
{
    private final class_3610 still, stillFalling;

    class_3609(String name, int tickRate)
    {
        super(name, tickRate);
        this.still = method_15785();
        this.stillFalling = new class_3610(this, true);
    }

    public class_3610 method_15729(boolean falling) { return falling ? stillFalling : still; }
}
