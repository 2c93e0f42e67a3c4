// Stand-in for Minecraft's ItemEntity (class_1542): a dropped stack with a pickup delay
package net.minecraft;

public class class_1542 extends class_1297
{
    private class_1799 stack = class_1799.field_8037;
    private int field_7202;
    private float health = 5.0F;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world)
    {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack)
    {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983()
    {
        return stack;
    }

    public void method_6988()
    {
        field_7202 = 10;
    }

    /**
     * Only the pickup delay counts down here; the game's item entity also moves, merges with
     * nearby stacks and despawns with age.
     */
    @Override
    public void method_5773()
    {
        if (field_7202 > 0)
        {
            field_7202--;
        }
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder)
    {
    }

    @Override
    protected void method_5749(class_11368 view)
    {
    }

    @Override
    protected void method_5652(class_11372 view)
    {
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount)
    {
        health -= amount;
        if (health <= 0.0F)
        {
            method_31472();
        }
        return true;
    }
}
