// Stand-in for Minecraft's SpriteContents (class_7764)
package net.minecraft;

public record class_7764(class_2960 id, int width, int height) {
    public class_2960 method_45816() {
        return id;
    }
}
