// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab whose entries are collected on demand
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761
{
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final class_7914 entryCollector;
    private final List<class_1799> displayStacks = new ArrayList<>();

    class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, class_7914 entryCollector)
    {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    public class_1799 method_7747()
    {
        return iconSupplier.get();
    }

    public void method_47306(class_8128 context)
    {
        displayStacks.clear();
        // Stacks are added with no duplicate or feature check, while the game throws when the same
        // stack is added twice.
        entryCollector.accept(context, displayStacks::add);
    }

    public List<class_1799> method_47313()
    {
        return displayStacks;
    }

    public record class_8128(class_7699 comp_1251, boolean comp_1252)
    {
    }

    @FunctionalInterface
    public interface class_7704
    {
        void method_45420(class_1799 stack);
    }

    @FunctionalInterface
    public interface class_7914
    {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    public static class class_7913
    {
        private class_2561 displayName;
        private Supplier<class_1799> iconSupplier = () -> class_1799.field_8037;
        private class_7914 entryCollector = (context, entries) -> {};

        public class_7913 method_47321(class_2561 displayName)
        {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> iconSupplier)
        {
            this.iconSupplier = iconSupplier;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector)
        {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324()
        {
            return new class_1761(displayName, iconSupplier, entryCollector);
        }
    }
}
