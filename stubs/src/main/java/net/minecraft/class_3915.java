// Stand-in for Minecraft's Property (class_3915)
package net.minecraft;

public abstract class class_3915
{
    private int field_17307;

    public abstract int method_17407();

    public abstract void method_17404(int value);

    public boolean method_17408()
    {
        int value = method_17407();
        boolean changed = value != field_17307;
        field_17307 = value;
        return changed;
    }
}
