// Stand-in for Minecraft's BlockRenderLayer (class_11515, newer than 1.21.3): cutout and translucent
package net.minecraft;

public enum class_11515 {
    field_60925,
    field_60926
}
