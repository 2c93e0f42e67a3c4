// Stand-in for Minecraft's ParticleType (class_2396)
package net.minecraft;

public abstract class class_2396<T extends class_2394>
{
    private final boolean field_11195;

    protected class_2396(boolean alwaysShow)
    {
        this.field_11195 = alwaysShow;
    }

    public boolean method_10299()
    {
        return field_11195;
    }
}
