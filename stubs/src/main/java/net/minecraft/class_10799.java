// Stand-in for Minecraft's RenderPipelines (class_10799, newer than 1.21.3)
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    public static final RenderPipeline field_56883 = new RenderPipeline(class_2960.method_60656("pipeline/gui_textured"));

    private class_10799() {}
}
