// Stand-in for Minecraft's BedBlock (class_2244)
package net.minecraft;

public class class_2244 extends class_2248
{
    public class_2244(class_4970.class_2251 settings) { super(settings); }

    /** Beds work where the dimension allows; every world of the stand-in is an overworld, where they do. */
    public static boolean method_27352(class_1937 world) { return true; }
}
