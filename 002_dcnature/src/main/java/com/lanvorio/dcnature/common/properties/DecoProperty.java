/*
 * Defines shared block-state property constants: named integer properties for bed, seat and three
 * offset axes, a facing property reused from class_2741, and a plain marker string that other code
 * can compare against.
 */
package com.lanvorio.dcnature.common.properties;

import net.minecraft.class_2350;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2758;

public class DecoProperty {
    /**
     * Each property is a static final, so every block that refers to it uses this same instance.
     */
    public static final class_2758 BED = class_2758.method_11867("bed", 0, 2);
    public static final class_2758 SEAT = class_2758.method_11867("seat", 0, 4);
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    // Fine positioning offsets, range 0-4
    public static final class_2758 OFFSET_X = class_2758.method_11867("offset_x", 0, 4);
    public static final class_2758 OFFSET_Y = class_2758.method_11867("offset_y", 0, 4);
    public static final class_2758 OFFSET_Z = class_2758.method_11867("offset_z", 0, 4);

    // Marker string, not an actual block state property
    public static final String ANIMATED_TE_STRING = "animated";
}
