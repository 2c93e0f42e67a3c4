// Stand-in for Minecraft's OrderedRenderCommandQueue (class_11659, newer than 1.21.3)
package net.minecraft;

public class class_11659 {
}
