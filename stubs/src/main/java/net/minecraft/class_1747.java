// Stand-in for Minecraft's BlockItem (class_1747)
package net.minecraft;

public class class_1747 extends class_1792
{
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings)
    {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.put(block, this);
    }

    public class_2248 method_7711()
    {
        return block;
    }

    @Override
    public class_1269 method_7884(class_1838 context)
    {
        return method_7712(new class_1750(context));
    }

    public class_1269 method_7712(class_1750 context)
    {
        class_1750 ctx = method_16356(context);
        if (ctx == null || !ctx.method_7716())
        {
            return class_1269.field_5814;
        }
        class_2680 state = block.method_9605(ctx);
        if (state == null || !method_7709(ctx, state))
        {
            return class_1269.field_5814;
        }
        class_1937 world = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        // Flag 11 matches the game, but unlike the game's BlockItem, no place sound, onPlaced call
        // or game event follows a successful set.
        if (!world.method_8652(pos, state, 11))
        {
            return class_1269.field_5814;
        }
        class_1657 player = ctx.method_8036();
        class_1799 stack = ctx.method_8041();
        if (player == null || !player.method_68878())
        {
            stack.method_7934(1);
        }
        return class_1269.field_5812;
    }

    public class_1750 method_16356(class_1750 context)
    {
        return context;
    }

    protected boolean method_7709(class_1750 context, class_2680 state)
    {
        // Only canPlaceAt decides here, while the game also checks the spot for entity collision.
        return state.method_26184(context.method_8045(), context.method_8037());
    }

    @Override
    protected String method_7876()
    {
        class_5321<class_1792> key = registryKey();
        return key == null ? "block.unregistered" : "block." + key.method_29177().method_12836() + "." + key.method_29177().method_12832();
    }
}
