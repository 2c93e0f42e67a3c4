// Stand-in for Minecraft's BlockEntity (class_2586)
package net.minecraft;

public abstract class class_2586
{
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    protected boolean field_11865;
    private class_2680 cachedState;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state)
    {
        // As the game does: a type only makes block entities for the blocks it lists.
        if (!type.method_20526(state))
            throw new IllegalStateException("Invalid block entity " + type + " state at " + pos + ", got " + state);
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_1937 method_10997() { return field_11863; }
    public void method_31662(class_1937 world) { this.field_11863 = world; }
    public class_2338 method_11016() { return field_11867; }
    public class_2680 method_11010() { return cachedState; }
    public void method_31664(class_2680 state) { this.cachedState = state; }
    public class_2591<?> method_11017() { return type; }
    public boolean method_11015() { return field_11865; }
    public void method_11012() { field_11865 = true; }
    public void method_10996() { field_11865 = false; }

    /**
     * The game also updates neighbouring comparators here when the cached state is not air; this
     * stub only calls the world's method_8524.
     */
    public void method_5431()
    {
        if (field_11863 != null)
            field_11863.method_8524(field_11867);
    }

    protected void method_11014(class_11368 view) { }
    protected void method_11007(class_11372 view) { }

    /** Loads the saved data, e.g. from an update packet's NBT. */
    public final void method_58690(class_11368 view) { method_11014(view); }

    public class_2487 method_38244(class_7225.class_7874 registries)
    {
        class_2487 nbt = new class_2487();
        method_11007(new class_11372(nbt));
        return nbt;
    }

    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }

    public class_2596<?> method_38235() { return null; }
}
