// Stand-in for Minecraft's PersistentStateType (class_10741): id, constructor and codec of saved data
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public final class class_10741<T extends class_18>
{
    final String id;
    final Supplier<T> constructor;
    final Codec<T> codec;

    /**
     * The data fix type is dropped here; the game keeps it for data fixing.
     */
    public class_10741(String id, Supplier<T> constructor, Codec<T> codec, class_4284 dataFixType)
    {
        this.id = id;
        this.constructor = constructor;
        this.codec = codec;
    }
}
