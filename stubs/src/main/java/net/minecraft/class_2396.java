// Stand-in for Minecraft's ParticleType (class_2396)
package net.minecraft;

public abstract class class_2396<T extends class_2394>
{
    /**
     * Drops alwaysShow; Minecraft's ParticleType keeps it for shouldAlwaysSpawn.
     */
    protected class_2396(boolean alwaysShow)
    {
    }
}
