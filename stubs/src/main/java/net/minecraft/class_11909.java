// Stand-in for Minecraft's Click mouse event (class_11909, newer than 1.21.3)
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button, int modifiers) {
    public boolean hasShift() {
        return (modifiers & 1) != 0;
    }
}
