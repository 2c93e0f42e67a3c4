// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0..8 hotbar), 4 armor, offhand at 40
package net.minecraft;

public class class_1661 implements class_1263
{
    public static final int field_30639 = 40;
    public final class_1657 field_7546;
    public int field_7545;
    private final class_2371<class_1799> stacks = class_2371.method_10213(41, class_1799.field_8037);

    public class_1661(class_1657 player)
    {
        this.field_7546 = player;
    }

    public class_1799 method_7391()
    {
        return stacks.get(field_7545);
    }

    /**
     * Merges only into main slots 0 to 35 in order; the game first tries the selected slot and the
     * offhand.
     */
    public void method_7398(class_1799 stack)
    {
        for (int i = 0; i < 36 && !stack.method_7960(); i++)
        {
            class_1799 current = stacks.get(i);
            if (!current.method_7960() && class_1799.method_31577(current, stack))
            {
                int n = Math.min(stack.method_7947(), method_58350(current) - current.method_7947());
                if (n > 0)
                {
                    current.method_7933(n);
                    stack.method_7934(n);
                }
            }
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++)
        {
            if (stacks.get(i).method_7960())
            {
                stacks.set(i, stack.method_7971(method_58350(stack)));
            }
        }
        if (!stack.method_7960())
        {
            field_7546.method_7328(stack, false);
        }
    }

    @Override
    public int method_5439()
    {
        return stacks.size();
    }

    @Override
    public boolean method_5442()
    {
        return stacks.stream().allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5438(int slot)
    {
        return stacks.get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount)
    {
        class_1799 stack = stacks.get(slot);
        if (stack.method_7960() || amount <= 0)
        {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960())
        {
            stacks.set(slot, class_1799.field_8037);
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot)
    {
        class_1799 stack = stacks.get(slot);
        stacks.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack)
    {
        stacks.set(slot, stack);
    }

    /**
     * Empty here; the game's version bumps a change counter.
     */
    @Override
    public void method_5431()
    {
    }

    @Override
    public boolean method_5443(class_1657 player)
    {
        return player == field_7546 || player.method_5649(field_7546.method_23317(), field_7546.method_23318(), field_7546.method_23321()) <= 64.0;
    }

    @Override
    public void method_5448()
    {
        stacks.clear();
    }
}
