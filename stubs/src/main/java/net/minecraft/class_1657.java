// Stand-in for Minecraft's PlayerEntity (class_1657): inventory, creative flag and the open screen handler
package net.minecraft;

import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309
{
    private final class_1661 inventory = new class_1661(this);
    public class_1703 field_7512;
    private boolean creative;
    private int syncId;
    public final List<class_2561> messages = new ArrayList<>();

    protected class_1657(class_1937 world)
    {
        super(class_1299.field_6097, world);
    }

    public class_1661 method_31548()
    {
        return inventory;
    }

    public boolean method_68878()
    {
        return creative;
    }

    public void setCreative(boolean creative)
    {
        this.creative = creative;
    }

    public boolean method_21823()
    {
        return method_5715();
    }

    /**
     * Fixed at 4.5 here; the game reads the block interaction range attribute, whose default is
     * 4.5.
     */
    public double method_55754()
    {
        return 4.5;
    }

    @Override
    public class_1799 method_6047()
    {
        return inventory.method_7391();
    }

    @Override
    public class_1799 method_6079()
    {
        return inventory.method_5438(class_1661.field_30639);
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack)
    {
        inventory.method_5447(hand == class_1268.field_5808 ? inventory.field_7545 : class_1661.field_30639, stack);
    }

    /**
     * Ignores the overlay flag and only keeps each message in the list.
     */
    public void method_7353(class_2561 message, boolean overlay)
    {
        messages.add(message);
    }

    /**
     * Always succeeds here; the game refuses when it is day, monsters are near or the bed is too
     * far.
     */
    public Either<class_1658, class_3902> method_7269(class_2338 pos)
    {
        method_18403(pos);
        return Either.right(class_3902.field_17274);
    }

    public OptionalInt method_17355(class_3908 factory)
    {
        if (factory == null)
        {
            return OptionalInt.empty();
        }
        if (field_7512 != null)
        {
            method_7346();
        }
        syncId = syncId % 100 + 1;
        class_1703 handler = factory.createMenu(syncId, inventory, this);
        if (handler == null)
        {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        return OptionalInt.of(syncId);
    }

    public void method_7346()
    {
        if (field_7512 != null)
        {
            field_7512.method_7595(this);
            field_7512 = null;
        }
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership)
    {
        if (stack.method_7960())
        {
            return null;
        }
        class_1542 item = new class_1542(method_73183(), method_23317(), method_23318() + method_5751() - 0.3, method_23321(), stack);
        item.method_6988();
        method_73183().method_8649(item);
        return item;
    }

    public enum class_1658
    {
        field_7529(class_2561.method_43471("block.minecraft.bed.no_sleep"));

        private final class_2561 field_18593;

        class_1658(class_2561 message)
        {
            this.field_18593 = message;
        }

        public class_2561 method_19206()
        {
            return field_18593;
        }
    }
}
