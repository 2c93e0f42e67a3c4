// Stand-in for Minecraft's SingleStackInventory (class_8181)
package net.minecraft;

public interface class_8181 extends class_1263
{
    class_1799 method_54079();

    void method_54077(class_1799 stack);

    default class_1799 method_54078(int count)
    {
        return method_54079().method_7971(count);
    }

    default class_1799 method_54076()
    {
        return method_54078(method_5444());
    }

    @Override
    default int method_5439()
    {
        return 1;
    }

    @Override
    default boolean method_5442()
    {
        return method_54079().method_7960();
    }

    @Override
    default void method_5448()
    {
        method_54076();
    }

    @Override
    default class_1799 method_5438(int slot)
    {
        return slot == 0 ? method_54079() : class_1799.field_8037;
    }

    @Override
    default class_1799 method_5434(int slot, int amount)
    {
        return slot == 0 ? method_54078(amount) : class_1799.field_8037;
    }

    @Override
    default class_1799 method_5441(int slot)
    {
        return slot == 0 ? method_54076() : class_1799.field_8037;
    }

    @Override
    default void method_5447(int slot, class_1799 stack)
    {
        if (slot == 0)
        {
            method_54077(stack);
        }
    }

    interface class_9210 extends class_8181
    {
        class_2586 method_54080();

        @Override
        default boolean method_5443(class_1657 player)
        {
            return class_1263.method_49105(method_54080(), player);
        }
    }
}
