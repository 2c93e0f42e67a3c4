// Stand-in for Minecraft's DyeItem (class_1769)
package net.minecraft;

public class class_1769 extends class_1792
{
    private final class_1767 field_7933;

    public class_1769(class_1767 color, class_1792.class_1793 settings)
    {
        super(settings);
        this.field_7933 = color;
    }

    /**
     * Only the colour is kept here, with none of the game's sheep or sign dyeing.
     */
    public class_1767 method_7802()
    {
        return field_7933;
    }
}
