// Stand-in for Minecraft's ItemScatterer (class_1264)
package net.minecraft;

public final class class_1264
{
    private class_1264() { }

    /** Drops a copy of every stack in the inventory as an item entity at the block's centre. */
    public static void method_5451(class_1937 world, class_2338 pos, class_1263 inventory)
    {
        for (int i = 0; i < inventory.method_5439(); i++)
        {
            class_1799 stack = inventory.method_5438(i);
            // Stacks stay in the inventory here, whereas the game splits each one out and leaves
            // it empty.
            if (!stack.method_7960())
                world.method_8649(new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack.method_7972()));
        }
    }

    /** Drops every stack of the list at the block's centre, as the game does, leaving them empty. */
    public static void method_17349(class_1937 world, class_2338 pos, class_2371<class_1799> stacks)
    {
        stacks.forEach(stack -> method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), stack));
    }

    /** Drops the stack as an item entity in the block at the given point, leaving the stack empty. */
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack)
    {
        if (!stack.method_7960())
            world.method_8649(new class_1542(world, Math.floor(x) + 0.5, Math.floor(y) + 0.5, Math.floor(z) + 0.5, stack.method_7971(stack.method_7947())));
    }
}
