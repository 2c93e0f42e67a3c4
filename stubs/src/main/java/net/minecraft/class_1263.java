// Stand-in for Minecraft's Inventory (class_1263)
package net.minecraft;

import java.util.function.Predicate;

public interface class_1263
{
    int method_5439();

    boolean method_5442();

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    void method_5431();

    boolean method_5443(class_1657 player);

    void method_5448();

    default int method_5444()
    {
        return 99;
    }

    default int method_58350(class_1799 stack)
    {
        return Math.min(method_5444(), stack.method_7914());
    }

    default void method_5435(class_1657 player)
    {
    }

    default void method_5432(class_1657 player)
    {
    }

    default boolean method_5437(int slot, class_1799 stack)
    {
        return true;
    }

    default boolean method_49104(class_1263 hopperInventory, int slot, class_1799 stack)
    {
        return true;
    }

    default boolean method_43256(Predicate<class_1799> predicate)
    {
        for (int i = 0; i < method_5439(); i++)
        {
            if (predicate.test(method_5438(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only checks removal and an 8-block distance; the game also checks the world still holds this
     * block entity and uses the player's reach.
     */
    static boolean method_49105(class_2586 blockEntity, class_1657 player)
    {
        class_2338 pos = blockEntity.method_11016();
        return !blockEntity.method_11015() && player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64.0;
    }
}
