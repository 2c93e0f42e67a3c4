// Stand-in for Minecraft's ModelCommandRenderer (class_11683, newer than 1.21.3)
package net.minecraft;

public final class class_11683 {
    private class_11683() {}

    // A block-breaking overlay to draw over a model
    public record class_11792(int progress, class_4587.class_4665 entry) {
    }
}
