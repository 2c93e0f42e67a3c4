// Stand-in for Minecraft's SoundCategory (class_3419)
package net.minecraft;

public enum class_3419
{
    field_15245, field_15247
}
