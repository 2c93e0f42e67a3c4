// Stand-in for Minecraft's ReadView (class_11368), backed by an NbtCompound
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.Optional;

public class class_11368
{
    private final class_2487 nbt;
    private final class_7225.class_7874 registries;

    public class_11368(class_2487 nbt, class_7225.class_7874 registries)
    {
        this.nbt = nbt;
        this.registries = registries;
    }

    public class_7225.class_7874 method_71414() { return registries; }
    public Optional<String> method_71441(String key) { return nbt.method_10558(key); }
    public Optional<Integer> method_71439(String key) { return nbt.method_10550(key); }
    public Optional<Long> method_71440(String key) { return nbt.method_10537(key); }
    public int method_71424(String key, int fallback) { return nbt.method_10550(key).orElse(fallback); }
    public boolean method_71433(String key, boolean fallback) { return nbt.method_10577(key).orElse(fallback); }

    public <T> Optional<T> method_71426(String key, Codec<T> codec)
    {
        class_2520 element = nbt.method_10580(key);
        // Decodes with plain NBT ops and ignores the registries, where the game's view decodes
        // through registry-aware ops.
        return element == null ? Optional.empty() : codec.parse(class_2509.field_11560, element).result();
    }
}
