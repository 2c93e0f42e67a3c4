// Stand-in for Minecraft's Direction (class_2350)
package net.minecraft;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;

public enum class_2350
{
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    /**
     * An unknown name decodes to null here, where the game's direction codec reports an error.
     */
    public static final Codec<class_2350> field_29502 = Codec.STRING.xmap(class_2350::method_10168, class_2350::method_10151);
    public static final class_9139<ByteBuf, class_2350> field_48450 = class_9139.method_56437(
        (buf, dir) -> buf.writeByte(dir.ordinal()), buf -> values()[buf.readByte()]);

    private final String name;
    private final int x, y, z;

    class_2350(String name, int x, int y, int z)
    {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2350 method_10168(String name)
    {
        for (class_2350 d : values())
            if (d.name.equals(name))
                return d;
        return null;
    }

    public String method_10151() { return name; }
    public String toString() { return name; }
    public int method_10148() { return x; }
    public int method_10164() { return y; }
    public int method_10165() { return z; }
    public class_2382 method_62675() { return new class_2382(x, y, z); }

    public class_2350 method_10153()
    {
        return switch (this)
        {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** Clockwise seen from above: north, east, south, west. */
    public class_2350 method_10170()
    {
        return switch (this)
        {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public class_2350 method_10160()
    {
        return method_10170().method_10153();
    }

    /** Yaw in degrees: south 0, west 90, north 180, east (and vertical) 270. */
    public float method_10144()
    {
        return switch (this)
        {
            case field_11035 -> 0f;
            case field_11039 -> 90f;
            case field_11043 -> 180f;
            default -> 270f;
        };
    }
}
