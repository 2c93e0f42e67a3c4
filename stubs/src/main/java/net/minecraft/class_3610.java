// Stand-in for Minecraft's FluidState (class_3610): a fluid and whether it is falling (source blocks only)
package net.minecraft;

public final class class_3610
{
    private final class_3611 fluid;
    private final boolean falling;

    class_3610(class_3611 fluid, boolean falling)
    {
        this.fluid = fluid;
        this.falling = falling;
    }

    public class_3611 method_15772() { return fluid; }
    public boolean method_39360(class_3611 fluid) { return this.fluid == fluid; }
    public boolean method_15769() { return fluid == class_3612.field_15906; }

    /**
     * Every non-empty state is taken as level 8, giving 8/9, where the game divides the state's
     * own level by 9.
     */
    public float method_15763(class_1922 world, class_2338 pos)
    {
        if (method_15769())
            return 0.0F;
        return world.method_8316(pos.method_10084()).method_39360(fluid) ? 1.0F : 8.0F / 9.0F;
    }

    public String toString() { return fluid + (falling ? "[falling=true]" : ""); }
}
