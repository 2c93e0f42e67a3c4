// Stand-in for Minecraft's DyeColor (class_1767)
package net.minecraft;

public enum class_1767
{
    field_7952("white"), field_7946("orange"), field_7958("magenta"), field_7951("light_blue"),
    field_7947("yellow"), field_7961("lime"), field_7954("pink"), field_7944("gray"),
    field_7967("light_gray"), field_7955("cyan"), field_7945("purple"), field_7966("blue"),
    field_7957("brown"), field_7942("green"), field_7964("red"), field_7963("black");

    /**
     * Only the name is kept here, with none of the game's colour values.
     */
    private final String field_7949;

    class_1767(String name)
    {
        this.field_7949 = name;
    }

    public String method_7792()
    {
        return field_7949;
    }
}
