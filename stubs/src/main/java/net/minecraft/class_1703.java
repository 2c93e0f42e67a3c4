// Stand-in for Minecraft's ScreenHandler (class_1703): slots, cursor stack, clicks and tracked properties
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703
{
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private final class_2371<class_1799> field_7764 = class_2371.method_10211();
    private final List<class_3915> field_17285 = new ArrayList<>();
    private final class_3917<?> field_17493;
    public final int field_7763;
    private class_1799 field_29205 = class_1799.field_8037;
    // Stand-in only: the local client's handler for this server one; content updates are copied
    // into it as the game's slot, cursor and property update packets would be
    public class_1703 clientCopy;

    protected class_1703(class_3917<?> type, int syncId)
    {
        this.field_17493 = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> method_17358()
    {
        return field_17493;
    }

    protected static void method_17359(class_1263 inventory, int expectedSize)
    {
        if (inventory.method_5439() < expectedSize)
        {
            throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + expectedSize);
        }
    }

    protected class_1735 method_7621(class_1735 slot)
    {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        field_7764.add(class_1799.field_8037);
        return slot;
    }

    protected class_3915 method_17362(class_3915 property)
    {
        field_17285.add(property);
        return property;
    }

    public class_1799 method_34255()
    {
        return field_29205;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public abstract boolean method_7597(class_1657 player);

    /**
     * Always offers the cursor stack back to the player's inventory; the game drops it instead
     * when the player is dead or has disconnected.
     */
    public void method_7595(class_1657 player)
    {
        if (!field_29205.method_7960())
        {
            player.method_31548().method_7398(field_29205);
            field_29205 = class_1799.field_8037;
        }
    }

    public void method_7623()
    {
        for (int i = 0; i < field_7761.size(); i++)
        {
            class_1799 stack = field_7761.get(i).method_7677();
            if (!class_1799.method_7973(field_7764.get(i), stack))
            {
                field_7764.set(i, stack.method_7972());
                if (clientCopy != null)
                {
                    clientCopy.field_7761.get(i).method_53512(stack.method_7972());
                }
            }
        }
        for (int i = 0; i < field_17285.size(); i++)
        {
            if (field_17285.get(i).method_17408() && clientCopy != null)
            {
                clientCopy.field_17285.get(i).method_17404(field_17285.get(i).method_17407());
            }
        }
        if (clientCopy != null)
        {
            clientCopy.field_29205 = field_29205.method_7972();
        }
    }

    // On open: every slot, the cursor and every property go to the client at once
    public void method_34252()
    {
        for (int i = 0; i < field_7761.size(); i++)
        {
            field_7764.set(i, field_7761.get(i).method_7677().method_7972());
            if (clientCopy != null)
            {
                clientCopy.field_7761.get(i).method_53512(field_7764.get(i).method_7972());
            }
        }
        for (int i = 0; i < field_17285.size(); i++)
        {
            field_17285.get(i).method_17408();
            if (clientCopy != null)
            {
                clientCopy.field_17285.get(i).method_17404(field_17285.get(i).method_17407());
            }
        }
        if (clientCopy != null)
        {
            clientCopy.field_29205 = field_29205.method_7972();
        }
    }

    /**
     * Only quick move and pickup are handled here and other action types are ignored; any index
     * outside the slot list returns at once, so a click outside the window drops nothing as it
     * would in the game.
     */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player)
    {
        if (slotIndex < 0 || slotIndex >= field_7761.size())
        {
            return;
        }
        class_1735 slot = field_7761.get(slotIndex);
        if (actionType == class_1713.field_7794)
        {
            if (!slot.method_7674(player))
            {
                return;
            }
            class_1799 moved = method_7601(player, slotIndex);
            while (!moved.method_7960() && class_1799.method_7984(slot.method_7677(), moved))
            {
                moved = method_7601(player, slotIndex);
            }
        }
        else if (actionType == class_1713.field_7790)
        {
            pickup(slot, button == 0, player);
        }
    }

    /**
     * Unlike the game, the cursor and slot items get no chance to handle the click themselves
     * before the usual take, place, merge and swap.
     */
    private void pickup(class_1735 slot, boolean left, class_1657 player)
    {
        class_1799 slotStack = slot.method_7677();
        class_1799 cursor = field_29205;
        if (slotStack.method_7960())
        {
            if (!cursor.method_7960())
            {
                field_29205 = slot.method_32755(cursor, left ? cursor.method_7947() : 1);
            }
        }
        else if (slot.method_7674(player))
        {
            if (cursor.method_7960())
            {
                int n = left ? slotStack.method_7947() : (slotStack.method_7947() + 1) / 2;
                slot.method_34264(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    field_29205 = taken;
                    slot.method_7667(player, taken);
                });
            }
            else if (slot.method_7680(cursor))
            {
                if (class_1799.method_31577(slotStack, cursor))
                {
                    field_29205 = slot.method_32755(cursor, left ? cursor.method_7947() : 1);
                }
                else if (cursor.method_7947() <= slot.method_7676(cursor))
                {
                    field_29205 = slotStack;
                    slot.method_53512(cursor);
                }
            }
            else if (class_1799.method_31577(slotStack, cursor))
            {
                slot.method_34264(slotStack.method_7947(), cursor.method_7914() - cursor.method_7947(), player).ifPresent(taken -> {
                    cursor.method_7933(taken.method_7947());
                    slot.method_7667(player, taken);
                });
            }
        }
        slot.method_7668();
    }

    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast)
    {
        boolean inserted = false;
        if (stack.method_7914() > 1)
        {
            for (int i = fromLast ? endIndex - 1 : startIndex; !stack.method_7960() && (fromLast ? i >= startIndex : i < endIndex); i += fromLast ? -1 : 1)
            {
                class_1735 slot = field_7761.get(i);
                class_1799 target = slot.method_7677();
                if (!target.method_7960() && class_1799.method_31577(stack, target))
                {
                    int total = target.method_7947() + stack.method_7947();
                    int max = slot.method_7676(target);
                    if (total <= max)
                    {
                        stack.method_7939(0);
                        target.method_7939(total);
                        slot.method_7668();
                        inserted = true;
                    }
                    else if (target.method_7947() < max)
                    {
                        stack.method_7934(max - target.method_7947());
                        target.method_7939(max);
                        slot.method_7668();
                        inserted = true;
                    }
                }
            }
        }
        if (!stack.method_7960())
        {
            for (int i = fromLast ? endIndex - 1 : startIndex; fromLast ? i >= startIndex : i < endIndex; i += fromLast ? -1 : 1)
            {
                class_1735 slot = field_7761.get(i);
                if (slot.method_7677().method_7960() && slot.method_7680(stack))
                {
                    int max = slot.method_7676(stack);
                    slot.method_53512(stack.method_7971(Math.min(stack.method_7947(), max)));
                    slot.method_7668();
                    inserted = true;
                    break;
                }
            }
        }
        return inserted;
    }
}
