// Stand-in for Minecraft's PacketByteBuf (class_2540): a growable heap byte buffer with Minecraft's helpers
package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class class_2540 extends UnpooledHeapByteBuf
{
    public class_2540()
    {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public class_2540 method_53002(int value)
    {
        writeInt(value);
        return this;
    }

    public class_2540 method_10814(String value)
    {
        class_9135.field_48554.encode(this, value);
        return this;
    }

    public String method_19772() { return class_9135.field_48554.decode(this); }

    public class_2540 method_10807(class_2338 pos)
    {
        class_2338.field_48404.encode(this, pos);
        return this;
    }

    public class_2338 method_10811() { return class_2338.field_48404.decode(this); }

    /**
     * Writes the ordinal as a fixed four-byte int, where the game's buffer writes a VarInt, so the
     * bytes differ.
     */
    public class_2540 method_10817(Enum<?> value)
    {
        writeInt(value.ordinal());
        return this;
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) { return type.getEnumConstants()[readInt()]; }
}
