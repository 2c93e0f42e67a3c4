// Stand-in for Minecraft's WorldView (class_4538)
package net.minecraft;

public interface class_4538 extends class_1922
{
    boolean method_8608();

    class_7225.class_7874 method_30349();
}
