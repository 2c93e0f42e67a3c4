// Stand-in for Minecraft's Properties (class_2741): the shared block-state properties the mod uses
package net.minecraft;

public class class_2741
{
    public static final class_2754<class_2350> field_12481 = class_2754.method_11849("facing", class_2350.class,
        class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2746 field_12528 = class_2746.method_11825("occupied");
    public static final class_2746 field_12544 = class_2746.method_11825("has_record");
}
