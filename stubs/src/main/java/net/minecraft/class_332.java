// Stand-in for Minecraft's DrawContext (class_332): records what is drawn
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    // kind: texture, fill, text, tooltip or item; subject: texture id, text, tooltip lines or stack
    public record Draw(String kind, Object subject, int x, int y, int width, int height, float u, float v, int color) {
    }

    public final List<Draw> draws = new ArrayList<>();

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        // Recorded only: the pipeline and texture size are ignored, where the game samples that
        // texture to draw.
        draws.add(new Draw("texture", texture, x, y, width, height, u, v, 0xFFFFFFFF));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), 0, 0, color));
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        // Like the game, text whose colour has no alpha is not drawn
        if (color >>> 24 != 0)
            draws.add(new Draw("text", text, x, y, textRenderer.method_1727(text), textRenderer.field_2000, 0, 0, color));
    }

    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        List<String> strings = lines.stream().map(class_2561::getString).toList();
        int width = strings.stream().mapToInt(textRenderer::method_1727).max().orElse(0);
        // Recorded only, at a fixed 10 px per line, where the game draws a framed tooltip box.
        draws.add(new Draw("tooltip", strings, x, y, width, lines.size() * 10, 0, 0, 0));
    }

    public void method_51427(class_1799 stack, int x, int y) {
        draws.add(new Draw("item", stack, x, y, 16, 16, 0, 0, 0xFFFFFFFF));
    }
}
