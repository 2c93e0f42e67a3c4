// Stand-in for Minecraft's Sprite (class_1058)
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_7764 contents;
    private final float minU, maxU, minV, maxV;

    public class_1058(class_2960 atlasId, class_7764 contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlasId = atlasId;
        this.contents = contents;
        this.minU = (float) x / atlasWidth;
        this.maxU = (float) (x + contents.width()) / atlasWidth;
        this.minV = (float) y / atlasHeight;
        this.maxV = (float) (y + contents.height()) / atlasHeight;
    }

    public class_7764 method_45851() { return contents; }
    public float method_4594() { return minU; }
    public float method_4577() { return maxU; }
    public float method_4593() { return minV; }
    public float method_4575() { return maxV; }
    public float method_4580(float frame) { return minU + (maxU - minU) * frame; }
    public float method_4570(float frame) { return minV + (maxV - minV) * frame; }

    public String toString() {
        return "Sprite{" + contents.method_45816() + " in " + atlasId + "}";
    }
}
