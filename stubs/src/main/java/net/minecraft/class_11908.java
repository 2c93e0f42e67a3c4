// Stand-in for Minecraft's KeyInput event (class_11908, newer than 1.21.3)
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
