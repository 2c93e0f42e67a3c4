// Stand-in for Minecraft's ItemPlacementContext (class_1750)
package net.minecraft;

public class class_1750 extends class_1838
{
    private final class_2338 placementPos;
    private final boolean canReplaceExisting;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit)
    {
        this(player.method_73183(), player, hand, stack, hit);
    }

    public class_1750(class_1838 context)
    {
        this(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.method_30344());
    }

    protected class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit)
    {
        super(world, player, hand, stack, hit);
        // Only the state's replaceable flag decides here, while the game asks canReplace with this
        // context so that a held item can also count.
        this.canReplaceExisting = world.method_8320(hit.method_17777()).method_45474();
        this.placementPos = canReplaceExisting ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
    }

    @Override
    public class_2338 method_8037()
    {
        return placementPos;
    }

    public boolean method_7716()
    {
        return canReplaceExisting || method_8045().method_8320(placementPos).method_45474();
    }
}
