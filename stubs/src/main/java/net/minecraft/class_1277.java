// Stand-in for Minecraft's SimpleInventory (class_1277)
package net.minecraft;

public class class_1277 implements class_1263
{
    private final class_2371<class_1799> field_5828;

    public class_1277(int size)
    {
        this.field_5828 = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439()
    {
        return field_5828.size();
    }

    @Override
    public boolean method_5442()
    {
        return field_5828.stream().allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5438(int slot)
    {
        return slot >= 0 && slot < field_5828.size() ? field_5828.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount)
    {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0)
        {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot)
    {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960())
        {
            return class_1799.field_8037;
        }
        field_5828.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack)
    {
        field_5828.set(slot, stack);
        if (stack.method_7947() > method_58350(stack))
        {
            stack.method_7939(method_58350(stack));
        }
        method_5431();
    }

    /**
     * Empty in this stub, so no change listeners are told; the game's simple inventory notifies
     * its listeners here.
     */
    @Override
    public void method_5431()
    {
    }

    @Override
    public boolean method_5443(class_1657 player)
    {
        return true;
    }

    @Override
    public void method_5448()
    {
        field_5828.clear();
        method_5431();
    }
}
