// Stand-in for Minecraft's Fluid (class_3611)
package net.minecraft;

public class class_3611
{
    private final String name;
    private final int tickRate;
    private final class_3610 defaultState;

    class_3611(String name, int tickRate)
    {
        this.name = name;
        this.tickRate = tickRate;
        this.defaultState = new class_3610(this, false);
    }

    public class_3610 method_15785() { return defaultState; }
    public int method_15789(class_4538 world) { return tickRate; }
    public String toString() { return name; }
}
