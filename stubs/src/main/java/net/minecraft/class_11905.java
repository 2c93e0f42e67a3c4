// Stand-in for Minecraft's CharInput event (class_11905, newer than 1.21.3)
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
}
