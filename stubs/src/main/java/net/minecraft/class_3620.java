// Stand-in for Minecraft's MapColor (class_3620)
package net.minecraft;

public class class_3620
{
    public static final class_3620 field_16023 = new class_3620(0x707070);

    private final int color;

    private class_3620(int color)
    {
        this.color = color;
    }

    public String toString() { return "MapColor#" + Integer.toHexString(color); }
}
