// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the mod plays
package net.minecraft;

public class class_3417
{
    public static final class_3414 field_15226 = class_3414.method_47908(class_2960.method_60656("block.wool.place"));
    public static final class_3414 field_14983 = class_3414.method_47908(class_2960.method_60656("block.wool.break"));
}
