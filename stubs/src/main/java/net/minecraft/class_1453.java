// Stand-in for Minecraft's ParrotEntity (class_1453): dances while a jukebox near it plays
package net.minecraft;

public class class_1453 extends class_1309
{
    private class_2338 field_6820;
    private boolean field_6823;

    public class_1453(class_1299<? extends class_1453> type, class_1937 world)
    {
        super(type, world);
    }

    public void method_6006(class_2338 songPosition, boolean playing)
    {
        this.field_6820 = songPosition;
        this.field_6823 = playing;
    }

    @Override
    public void method_6007()
    {
        // Unlike Minecraft, super is never called here.
        if (field_6820 == null
            || method_5649(field_6820.method_10263() + 0.5, field_6820.method_10264() + 0.5, field_6820.method_10260() + 0.5) > 3.46 * 3.46
            || !method_73183().method_8320(field_6820).method_27852(class_2246.field_10223))
        {
            field_6823 = false;
            field_6820 = null;
        }
    }
}
