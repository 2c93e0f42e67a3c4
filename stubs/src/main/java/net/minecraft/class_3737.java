// Stand-in for Minecraft's Waterloggable (class_3737): marks blocks that can hold water
package net.minecraft;

public interface class_3737
{
}
